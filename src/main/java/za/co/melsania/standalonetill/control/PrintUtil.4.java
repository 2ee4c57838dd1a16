package za.co.melsania.standalonetill.control;

import android.graphics.Bitmap;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.SysBranch;

public class PrintUtil {

    /**
     * Builds the printable text for a stock document slip. A null dochdr returns an empty builder.
     * Any exception stops building and returns whatever was appended up to that point.
     */
    public static StringBuilder STKDOC_Slip(Bitmap bm, SysBranch sysBranch, STKDocHdr dochdr, List<STKDocDet> lststpDouments, String printUnchanged) {
        StringBuilder sb = new StringBuilder(4096);
        // _doc_ttlSlipLines <= 0 prints every detail line
        int mywidth = 42, _doc_ttlSlipLines = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 310)), advanceLines = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));
        // charsetName (setting 309) is the charset used to turn printer command bytes into string
        // content.
        String myDivsymbol = "*", lineDivsymbol = "-", charsetName = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309), strTitleTxt = "STOCK DOCUMENT";
        boolean _doc_PrintVat = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y"),
                _cutPaper = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");

        if(dochdr != null) {
            try {
                // A zero, negative or unparsable feed setting falls back to 5 blank lines at the
                // end of the slip.
                if (advanceLines <= 0) {
                    advanceLines = 5;
                }
                // The divider character comes from setting 42, and an empty setting reverts to
                // "*".
                myDivsymbol = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
                if (myDivsymbol.isEmpty()) {
                    myDivsymbol = "*";
                }
                mywidth = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));
                // Both dividers are built to the configured paper width so they span a full
                // printed line.
                myDivsymbol = divider(myDivsymbol, mywidth);
                lineDivsymbol = divider(lineDivsymbol, mywidth);

                if(dochdr.TxTp.equalsIgnoreCase("STKADJ")){
                    strTitleTxt = "STOCK ADJUSTMENT";

                } else if(dochdr.TxTp.equalsIgnoreCase("STKIBI") || dochdr.TxTp.equalsIgnoreCase("STKIBO")){
                    strTitleTxt = "IBT";
                } else if(dochdr.TxTp.equalsIgnoreCase("STKWHT")){
                    strTitleTxt = "WAREHOUSE TRANSFER";
                }

                sb.append(PrinterCommands.RESET());
                sb.append(MySlipTitle("*** " + strTitleTxt + " ***", dochdr.Details, bm));

                if(sysBranch !=null){
                    sb.append(MyBranchInfo(sysBranch));
                }

                // A DocNo of 0 or less omits the number line entirely.
                if(dochdr.DocNo > 0) {
                    sb.append("No. :");
                    // Setting 304 = "Y" suppresses all printer control codes: bold, alignment and
                    // the barcode. Only plain text is emitted in that mode.
                    if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOn())); }
                    sb.append(dochdr.DocNo);
                    if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOff())); }
                    sb.append("\n");
                }
                if (!dochdr.TranDate.isEmpty()) {
                    sb.append("Date  :");
                    if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOn())); }
                    sb.append(dochdr.TranDate);sb.append(" ");
                    if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOff())); }
                    sb.append("\n");
                }

                if (!dochdr.Reference.isEmpty()) {
                    sb.append("Document Ref: ");
                    if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOn())); }
                    sb.append(dochdr.Reference);
                    if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOff())); }
                    sb.append("\n");
                }

                // When both warehouses match, ignoring case, a single "WH:" line is printed. If
                // both are empty, this still prints "WH: " with no value.
                if (dochdr.ToWH.equalsIgnoreCase(dochdr.FromWH)){
                    sb.append("WH: ");
                    if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOn())); }
                    sb.append(dochdr.ToWH);
                    if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOff())); }
                    sb.append("\n");
                } else {
                    // The From and To lines are printed independently, so a transfer with only one
                    // side filled shows just that side.
                    if (!dochdr.FromWH.isEmpty()) {
                        sb.append("From WH: ");
                        if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOn())); }
                        sb.append(dochdr.FromWH);
                        if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOff())); }
                        sb.append("\n");
                    }
                    if (!dochdr.ToWH.isEmpty()) {
                        sb.append("To WH: ");
                        if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOn())); }
                        sb.append(dochdr.ToWH);
                        if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOff())); }
                        sb.append("\n");
                    }
                }

                if (!dochdr.AdjReason.isEmpty()) {
                    sb.append("Adj. Reason: ");
                    if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOn())); }
                    sb.append(dochdr.AdjReason);
                    if(!_doc_PrintVat) { sb.append(Utils.ByteString(charsetName, PrinterCommands.boldOff())); }
                    sb.append("\n");
                }
                if(!_doc_PrintVat) { sb.append(PrinterCommands.V_ALIGN(1)); }
                sb.append(myDivsymbol);sb.append("\n");
                if(!_doc_PrintVat) { sb.append(PrinterCommands.V_ALIGN(0)); }

                double totI = 0, totD = 0, totA = 0, totN = 0,  totU = 0, totUVal = 0, totWeightR = 0, totAmountR = 0;
                // Every branch of the adjust-type switch reassigns adjTxt, so no value carries
                // over from the previous detail line.
                String adjTxt = "";
                // Layout "3" prints the detail lines with the VAT/price line, and "2" prints them
                // without it. Any other value prints no detail lines, but the header and summary
                // still print with zero totals.
                switch(printUnchanged.trim().toUpperCase()){
                    case "3" : // detail lines including the VAT / price line
                        if(!_doc_PrintVat) { sb.append(PrinterCommands.V_ALIGN(1)); }
                        sb.append("I T E M   D E T A I L S :--\n");
                        if(!_doc_PrintVat) { sb.append(PrinterCommands.V_ALIGN(0)); }

                        for (int intCounter = 0; intCounter < lststpDouments.size(); intCounter++) {
                            if (intCounter + 1 > _doc_ttlSlipLines && _doc_ttlSlipLines > 0) {
                                break;
                            }
                            STKDocDet stpDet = lststpDouments.get(intCounter);

                            String myItemDesc1 = stpDet.Description1;
                            String mystockcode = resolveItemCode(stpDet.StockCode, stpDet.LinkCode);
                            double mybalance = stpDet.Onhand;
                            switch(stpDet.AdjustType){
                                case "A" : //Add to OnHand
                                    adjTxt = "Add to Onhand";
                                    totA = totA + stpDet.Quantity; totI = totI + stpDet.TotalExcl;
                                    mybalance = mybalance  + stpDet.Quantity;
                                    break;
                                case "R" :
                                    adjTxt = "Replace Onhand";
                                    // When the captured quantity equals on hand, the line counts
                                    // toward ADD, because only a strictly higher on hand is
                                    // treated as a reduction.
                                    if(stpDet.Onhand > stpDet.CaptureQty){// replacement lowers on hand
                                        totN = totN + stpDet.Quantity; totD = totD + stpDet.TotalExcl;
                                    } else { // replacement raises on hand
                                        totA = totA + stpDet.Quantity; totI = totI + stpDet.TotalExcl;
                                    }
                                    // Replace sets the after-balance to the captured quantity
                                    // regardless of the previous on hand.
                                    mybalance = stpDet.CaptureQty;
                                    break;
                                case "S" :
                                    adjTxt = "Subtract from Onhand";
                                    mybalance = mybalance - stpDet.Quantity;
                                    totN = totN + stpDet.Quantity; totD = totD + stpDet.TotalExcl;
                                    break;
                                case "U" :
                                    adjTxt = "Unchanged";
                                    totU = totU + stpDet.Quantity; totUVal = totUVal + stpDet.TotalExcl;
                                    break;
                                // Unknown adjust types print as "Unchanged" but, unlike "U", add
                                // nothing to any total.
                                default: adjTxt = "Unchanged"; break;
                            }
                            sb.append(myItemDesc1); sb.append("\n");
                            sb.append("Item Code: "); sb.append(mystockcode); sb.append(" | "); sb.append(stpDet.BarCode); sb.append("\n");
                            if(!_doc_PrintVat) { sb.append(PrinterCommands.V_ALIGN(2)); }
                            sb.append(Math.round(stpDet.VATRate)); sb.append("%  "); sb.append(Utils.formatWeight(stpDet.Quantity)); sb.append(" @ "); sb.append(Utils.formatDecimal(stpDet.Price)); sb.append("    "); sb.append(Utils.formatDecimal(stpDet.TotalExcl)); sb.append("\n");
                            sb.append("Adjustment: "); sb.append(adjTxt); sb.append("\n");
                            sb.append("Units: "); sb.append(Utils.formatWeight(stpDet.Units)); sb.append("\n");
                            sb.append("Captured Qty.: "); sb.append(Utils.formatWeight(stpDet.CaptureQty)); sb.append("\n");
                            sb.append("OnHand Before: "); sb.append(Utils.formatWeight(stpDet.Onhand)); sb.append(" |  OnHand After: "); sb.append(Utils.formatWeight(mybalance));sb.append("\n");
                            if(!_doc_PrintVat) {sb.append(PrinterCommands.V_ALIGN(1));sb.append(PrinterCommands.V_ALIGN(2));}
                            sb.append(lineDivsymbol); sb.append("\n");
                            if(!_doc_PrintVat) { sb.append(PrinterCommands.V_ALIGN(0)); }
                        }//for loop
                        break;
                    case "2" : // detail lines without the VAT / price line
                        if(!_doc_PrintVat) { sb.append(PrinterCommands.V_ALIGN(1)); }
                        sb.append("I T E M   D E T A I L S :--\n");
                        if(!_doc_PrintVat) { sb.append(PrinterCommands.V_ALIGN(0)); }

                        for (int intCounter = 0; intCounter < lststpDouments.size(); intCounter++) {
                            if (intCounter + 1 > _doc_ttlSlipLines && _doc_ttlSlipLines > 0) {
                                break;
                            }
                            STKDocDet stpDet = lststpDouments.get(intCounter);

                            String myItemDesc1 = stpDet.Description1;
                            String mystockcode = resolveItemCode(stpDet.StockCode, stpDet.LinkCode);
                            double mybalance = stpDet.Onhand;
                            switch(stpDet.AdjustType){
                                case "A" : //Add to OnHand
                                    adjTxt = "Add to Onhand";
                                    totA = totA + stpDet.CaptureQty; totI = totI + stpDet.TotalExcl;
                                    mybalance = mybalance  + stpDet.Quantity;
                                    break;
                                case "R" :
                                    adjTxt = "Replace Onhand";
                                    if(stpDet.Onhand > stpDet.CaptureQty){// replacement lowers on hand
                                        totN = totN + stpDet.Quantity; totD = totD + stpDet.TotalExcl;
                                    } else { // replacement raises on hand
                                        totA = totA + stpDet.Quantity; totI = totI + stpDet.TotalExcl;
                                    }
                                    mybalance = stpDet.CaptureQty;
                                    break;
                                case "S" :
                                    adjTxt = "Subtract from Onhand";
                                    mybalance = mybalance - stpDet.Quantity;
                                    totN = totN + stpDet.CaptureQty; totD = totD + stpDet.TotalExcl;
                                    break;
                                case "U" :
                                    adjTxt = "Unchanged";
                                    totU = totU + stpDet.Quantity; totUVal = totUVal + stpDet.TotalExcl;
                                    break;
                                default: adjTxt = "Unchanged"; break;
                            }
                            sb.append(myItemDesc1); sb.append("\n");
                            sb.append("Item Code: "); sb.append(mystockcode); sb.append(" | "); sb.append(stpDet.BarCode); sb.append("\n");
                            if(!_doc_PrintVat) { sb.append(PrinterCommands.V_ALIGN(1)); }
                            sb.append("Adjustment: "); sb.append(adjTxt); sb.append("\n");
                            sb.append("Units: "); sb.append(Utils.formatWeight(stpDet.Units)); sb.append("\n");
                            sb.append("Captured Qty.: "); sb.append(Utils.formatWeight(stpDet.CaptureQty)); sb.append("\n");
                            sb.append("OnHand Before: "); sb.append(Utils.formatWeight(stpDet.Onhand)); sb.append(" |  OnHand After: "); sb.append(Utils.formatWeight(mybalance));sb.append("\n");
                            sb.append(lineDivsymbol); sb.append("\n");
                            if(!_doc_PrintVat) { sb.append(PrinterCommands.V_ALIGN(0)); }
                        }//for loop
                        break;

                }

                double totQty = (totU + totWeightR + totA + totN);
                double totQtyVal = (totUVal + totAmountR + totI + totD);
                if(!_doc_PrintVat) {sb.append(PrinterCommands.V_ALIGN(2));}
                // The summary is split into three equal columns. A width of 42 gives 14 each,
                // while 40 gives 13 each with one column left unused at the end.
                int fieldBoundaryComms = (int) Math.floor(mywidth/3.0);
                sb.append(Utils.FullSizeString(" SUMMARY ", " ", fieldBoundaryComms)); sb.append(Utils.FullSizeString(" QTY ", " ", fieldBoundaryComms)); sb.append(Utils.FullSizeString(" VALUE ", " ", fieldBoundaryComms));sb.append("\n");
                sb.append(divider("_",mywidth)); sb.append("\n");
                // Labels use FullSizeString_END while the numbers use FullSizeString, so the label
                // column is padded differently from the value columns.
                sb.append(Utils.FullSizeString_END("ADD", " ", fieldBoundaryComms));  sb.append(Utils.FullSizeString(Utils.formatWeight(totA), " ", fieldBoundaryComms)); sb.append(Utils.FullSizeString(Utils.format2Decimal(totI), " ", fieldBoundaryComms)); sb.append("\n");
                sb.append(Utils.FullSizeString_END("MINUS", " ", fieldBoundaryComms)); sb.append(Utils.FullSizeString(Utils.formatWeight(totN), " ", fieldBoundaryComms)); sb.append(Utils.FullSizeString(Utils.format2Decimal(totD), " ", fieldBoundaryComms)); sb.append("\n");
                sb.append("\n");
                sb.append(Utils.FullSizeString("NETT ADJUSTMENT", " ", fieldBoundaryComms)); sb.append(Utils.FullSizeString(Utils.formatWeight(totQty), " ", fieldBoundaryComms)); sb.append(Utils.FullSizeString(Utils.format2Decimal(totQtyVal), " ", fieldBoundaryComms)); sb.append("\n");
                sb.append("\n");
                if(!_doc_PrintVat) {
                    sb.append(PrinterCommands.V_ALIGN(0));sb.append(PrinterCommands.V_ALIGN(1));
                    // The barcode content is "61" followed by DocNo padded with "0" to a width of
                    // 10 by FullSizeString.
                    sb.append(Utils.ByteString(charsetName, PrinterCommands.getPrintBarCode("61" + Utils.FullSizeString(String.valueOf(dochdr.DocNo), "0", 10), 4, 80, 3, 2)));sb.append("\n");
                    sb.append(PrinterCommands.V_ALIGN(0));
                }
                sb.append("PRINT TIME: "); sb.append(GENESIS.DTO.format(new Date())); sb.append(" ["); sb.append(GENESIS.CURRENT_USERCODE); sb.append("][V:"); sb.append(GENESIS.APP_VERSION); sb.append("]");sb.append("\n");
                // The trailing blank lines are appended before the optional paper cut, so the cut
                // command comes after them.
                sb.append(Utils.CharReplicate("\n", advanceLines));
                // The cut command is sent only when setting 307 is "Y".
                if (_cutPaper) {
                    sb.append(PrinterCommands.CUT_PAPER());
                }
            } catch (Exception e) {
                // Exceptions are swallowed here, so a null header field (for example TxTp or
                // TranDate) yields a partial slip, not an error to the caller.
                e.fillInStackTrace();
            }

        }
        return  sb;
    }
}
