package za.co.melsania.standalonetill.control;
import android.graphics.Bitmap;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.printers.EscPosPrinterCommands;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTender;

/**
 * Builds receipt and slip output as one text stream, with printer control codes placed inline
 * between the printed text.
 */
public class PrintUtil {

    /**
     * Returns the command text for one document. The header and the detail list must be non-null,
     * and so must the header's string fields, because they are read without checks. A failure
     * inside the try ends building early and returns what was appended so far. myBranch,
     * myPOSTill1 and accountdb may be null. stockdb is read only for kit lines, and hubdb only
     * when TenderAmount1 to TenderAmount4 are set.
     */
    public static StringBuilder Sale_Slip(hubDB hubdb, accountDB accountdb, stockDB stockdb, Bitmap header_logo, String reprint, DOCHeader docHDR, List<DOCDetails> docDET, POSTillMaster myPOSTill1, SysBranch myBranch, DEBMaster debMaster, DEBBalance debBalance, String printerType) {
        StringBuilder printerCMD = new StringBuilder(4096);

        int logoHeight = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 310));
        // Copies is used only as the number of line feeds added at the very end, before the
        // optional cut.
        int Copies = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));

        // A zero, negative or unparsed setting falls back to 5 feed lines, so the slip never ends
        // with no trailing feed.
        if (Copies <= 0) {
            Copies = 5;
        }

        // This encoding turns the byte-array printer commands into characters, so they can sit in
        // the StringBuilder next to text.
        String ByteEncoding = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);

        boolean cutter = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");

        // These settings reads happen outside the try, so a failure there reaches the caller.
        // Everything below is caught and gives back a partial buffer.
        try {

            // When set, no alignment, bold, text size or barcode commands are added, and the slip
            // is plain text.
            boolean NoStyle = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");
            String Footer_Str = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 303);
            String Header_Str = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 302);

            boolean splitByComa = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 961).equalsIgnoreCase("Y");
            // Slip width in characters. It sets the length of separator rows and the padding of
            // every aligned line.
            int MaxC_FS = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));

            String fSplit = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);

            // Any transaction type not matched below keeps the generic "Receipt" title.
            String DOC_TYPE_Str = "Receipt";

            // A sale is titled TAX INVOICE only when the branch has a non-empty VAT number. A
            // missing branch or a null VAT number gives plain INVOICE.
            if (docHDR.TXTP.equalsIgnoreCase("POSCSH") || docHDR.TXTP.equalsIgnoreCase("POSASL")) {
                if (myBranch != null) {
                    if (myBranch.BRVATNo != null) {
                        DOC_TYPE_Str = (myBranch.BRVATNo.isEmpty() ? "INVOICE" : "TAX INVOICE");
                    } else {
                        DOC_TYPE_Str = ("INVOICE");
                    }
                } else {
                    DOC_TYPE_Str = ("INVOICE");
                }

            } else if (docHDR.TXTP.equalsIgnoreCase("DEBPMX") || docHDR.TXTP.equalsIgnoreCase("DEBPMT")) {
                DOC_TYPE_Str = "ACCOUNT PAYMENT";
            } else if (docHDR.TXTP.equalsIgnoreCase("DEBPMR")) {
                DOC_TYPE_Str = "ACCOUNT REFUND";
            } else if (docHDR.TXTP.equalsIgnoreCase("POSCSR") || docHDR.TXTP.equalsIgnoreCase("POSART")) {
                if (myBranch != null) {
                    if (myBranch.BRVATNo != null) {
                        DOC_TYPE_Str = (myBranch.BRVATNo.isEmpty() ? "*CREDIT-NOTE*" : "*TAX CREDIT-NOTE*");
                    } else {
                        DOC_TYPE_Str = ("*CREDIT-NOTE*");
                    }
                } else {
                    DOC_TYPE_Str = ("*CREDIT-NOTE*");
                }

            } else if (docHDR.TXTP.equalsIgnoreCase("DEBSOR")) {
                DOC_TYPE_Str = "Sales Order";
            } else if (docHDR.TXTP.equalsIgnoreCase("DEBQOT")) {
                // A quotation is titled a cutting table when UField3 is CUTTING, in any letter
                // case.
                DOC_TYPE_Str = docHDR.UField3.equalsIgnoreCase("CUTTING") ? "Cutting Table" : "Customer Quotation";
            }

            String ReprintStr = reprint.equalsIgnoreCase("Y") ? " RE-PRINT" : "";

            // The reset comes first, so no alignment or style left over from an earlier job
            // applies to this slip.
            printerCMD.append(PrinterCommands.RESET());
            printerCMD.append(MySlipTitle(DOC_TYPE_Str, ReprintStr, header_logo));
            // Each styled block is wrapped in a centre/left or bold-on/bold-off pair, so the text
            // after it goes back to normal. New fields need the same pair.
            if (!Header_Str.isEmpty()) {
                if (!NoStyle) {
                    printerCMD.append(PrinterCommands.V_ALIGN(1));
                }
                printerCMD.append(Header_Str);
                printerCMD.append("\n");
                if (!NoStyle) {
                    printerCMD.append(PrinterCommands.V_ALIGN(0));
                }
            }

            if (myBranch != null) {
                printerCMD.append(MyBranchInfo(myBranch));
            }
            if (!docHDR.DocNo.isEmpty()) {
                printerCMD.append("Document No. : ");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }
                printerCMD.append(docHDR.DocNo);
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }
                printerCMD.append("\n");
            }
            if (!docHDR.TranDate.isEmpty()) {
                printerCMD.append("Time : ");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }
                printerCMD.append(docHDR.TranDate);
                printerCMD.append(" ");
                printerCMD.append(docHDR.TranTime);
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }
                printerCMD.append("\n");
            }

            if (!docHDR.Reference.isEmpty()) {
                printerCMD.append("Reference : ");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }
                printerCMD.append(docHDR.Reference);
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }
                printerCMD.append("\n");
            }

            // The till line needs both a till record and a till number, and prints as TillNo/NAME.
            if (myPOSTill1 != null && !docHDR.TillNo.isEmpty()) {
                printerCMD.append("Till : ");

                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }

                printerCMD.append(docHDR.TillNo);
                printerCMD.append("/");
                printerCMD.append(myPOSTill1.NAME);
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }

                printerCMD.append("\n");
            }

            // The customer line is shown whenever a name is present, and it prints the account
            // code followed by the name in brackets.
            if (!docHDR.Name.isEmpty()) {
                printerCMD.append("Customer : ");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }
                printerCMD.append(docHDR.Account);
                printerCMD.append("[");
                printerCMD.append(docHDR.Name);
                printerCMD.append("]");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }
                printerCMD.append("\n");
            }
            if (!docHDR.RegNo.isEmpty()) {
                printerCMD.append("Reg No. : ");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }
                printerCMD.append(docHDR.RegNo);
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }
                printerCMD.append("\n");
            }
            if (!docHDR.VATNumber.isEmpty()) {
                printerCMD.append("VAT No. : ");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }
                printerCMD.append(docHDR.VATNumber);
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }
                printerCMD.append("\n");
            }

            String AddressStr = docHDR.DeliveryAddress1;

            if (!docHDR.DeliveryAddress2.isEmpty()) {
                if (!AddressStr.isEmpty()) {
                    AddressStr += (splitByComa ? ", " : "\n");
                }
                AddressStr += docHDR.DeliveryAddress2;
            }
            if (!docHDR.DeliveryAddress3.isEmpty()) {
                if (!AddressStr.isEmpty()) {
                    AddressStr += (splitByComa ? ", " : "\n");
                }
                AddressStr += docHDR.DeliveryAddress3;
            }
            if (!docHDR.DeliveryAddress4.isEmpty()) {
                if (!AddressStr.isEmpty()) {
                    AddressStr += (splitByComa ? ", " : "\n");
                }
                AddressStr += docHDR.DeliveryAddress4;
            }
            if (!AddressStr.isEmpty()) {
                printerCMD.append("Address : ");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }
                printerCMD.append(AddressStr);
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }
                printerCMD.append("\n");
            }

            if (!docHDR.Contact.isEmpty()) {
                printerCMD.append("Contact : ");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }
                printerCMD.append(docHDR.Contact);
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }
                printerCMD.append("\n");
            }
            if (!docHDR.Telephone.isEmpty()) {
                printerCMD.append("Telephone : ");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }
                printerCMD.append(docHDR.Telephone);
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }
                printerCMD.append("\n");
            }

            if (!docHDR.DeliveryDate.isEmpty()) {
                printerCMD.append("Delivery Date : ");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }
                printerCMD.append(docHDR.DeliveryDate);
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }
                printerCMD.append("\n");
            }

            // Separator row below the header, made from fSplit repeated to the slip width.
            if (!NoStyle) {
                printerCMD.append(PrinterCommands.V_ALIGN(1));
            }
            printerCMD.append(Utils.CharReplicate(fSplit, MaxC_FS));
            printerCMD.append("\n");
            if (!NoStyle) {
                printerCMD.append(PrinterCommands.V_ALIGN(0));
            }

            List<String> comboPacks = new ArrayList<>();
            // Running totals for the summary. total_NoItems is the full-price value of the goods,
            // quantity times BasePrice, and is used later for the savings banner.
            double total_Qty = 0;
            double total_Wht = 0;
            double total_NoItems = 0;
            double total_DealItem = 0;

            for (DOCDetails myDet : docDET) {

                total_Qty += myDet.Quantity;
                total_Wht += myDet.Weight;
                total_NoItems += (myDet.Quantity * myDet.BasePrice);

                String detLine1 = myDet.Description1;
                String detCode = myDet.StockCode;

                // A link code, when present, is printed in place of the stock code.
                if (!myDet.LinkCode.isEmpty()) {
                    detCode = myDet.LinkCode;
                }

                double detLineTotal = myDet.LineTotal;
                double detLineDisc = myDet.LineDiscount;

                // With till setting 82 on, stock type E lines on a sale print with their line
                // total and discount signs flipped. The header totals are not touched.
                boolean doReverse = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 82).equalsIgnoreCase("Y") && (myDet.TXTP.equalsIgnoreCase("POSCSH") || myDet.TXTP.equalsIgnoreCase("POSASL")) && myDet.StockType.equalsIgnoreCase("E");

                if (doReverse) {
                    detLineTotal = detLineTotal * -1;
                    detLineDisc = detLineDisc * -1;
                }

                // Uses the default-locale number format with exactly two decimals, so grouping and
                // decimal marks follow the device locale.
                NumberFormat NF_Amount = NumberFormat.getNumberInstance();
                NF_Amount.setMinimumFractionDigits(2);
                NF_Amount.setMaximumFractionDigits(2);

                String Discount = "";

                // The discount shows only when it is positive. A discount made negative by the
                // reversal above is therefore hidden.
                if (detLineDisc > 0.0) {
                    Discount = "-" + NF_Amount.format(detLineDisc) + " ";
                }

                // VAT-exclusive documents show exclusive amounts, both here and in the unit price
                // on the sub-line.
                if (docHDR.VATIndicator.equalsIgnoreCase("E")) {
                    Discount += NF_Amount.format(myDet.LineTotalExcl);
                } else {
                    Discount += NF_Amount.format(detLineTotal);
                }

                //If Is A Promotion Item Add A P To Show This
                if (myDet.Promotion.equalsIgnoreCase("Y")) {
                    //Combo pack items are marked and counted per pack
                    if (myDet.PromotionType.equalsIgnoreCase("G")) {
                        // Combo items are counted once per distinct Text1 value, not per line.
                        // Three lines sharing one Text1 count as a single pack.
                        Discount += " *C";
                        if (!comboPacks.contains(myDet.Text1)) {
                            comboPacks.add(myDet.Text1);
                        }
                    } else {
                        // Other promotion lines add their quantity to the deal-item count.
                        total_DealItem += myDet.Quantity;

                        if (myDet.PromotionCode.startsWith("VAR")) {
                            Discount += " *V";//varible
                        } else {
                            Discount += " *P";//promotion
                        }
                    }

                }

                // The sub-line reads " | *qty* @ price  [-discount ]amount" with an optional
                // promotion marker at the end.
                final String SubLine = (docHDR.VATIndicator.equalsIgnoreCase("E") ? " | *" + Utils.formatWeight(myDet.Quantity) + "* @ " + Utils.format2Decimal(myDet.PriceExcl) + "  " + Discount
                        : " | *" + Utils.formatWeight(myDet.Quantity) + "* @ " + Utils.format2Decimal(myDet.Price) + "  " + Discount);

                printerCMD.append(Utils.FullSizeString_END(detLine1, " ", MaxC_FS));
                printerCMD.append("\n");
                printerCMD.append("Item Code: ");
                printerCMD.append(detCode);
                printerCMD.append("\n");

                // The split code prints only when it is positive.
                if (myDet.SplitCode > 0) {
                    printerCMD.append("Split: ");
                    printerCMD.append(myDet.SplitCode);
                    printerCMD.append("\n");
                }

                if (!myDet.BarCode.isEmpty()) {
                    printerCMD.append("Barcode: ");
                    printerCMD.append(myDet.BarCode);
                    printerCMD.append("\n");
                }

                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                }

                printerCMD.append(Utils.FullSizeString(SubLine, " ", MaxC_FS));
                printerCMD.append("\n");
                if (!NoStyle) {
                    printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                }

                // A failed kit lookup is swallowed here, so the line still prints without its
                // breakdown and the slip carries on.
                try {
                    if (myDet.StockType.equalsIgnoreCase("K")) {
                        List<STKKitMaster> listKit = stockdb.searchSTKKitMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, myDet.StockCode, "", 1, 0);
                        if (!listKit.isEmpty()) {
                            printerCMD.append(Utils.FullSizeString_CENTER("------------------------", " ", MaxC_FS));
                            printerCMD.append("\n");
                            printerCMD.append(Utils.FullSizeString_CENTER("*> KIT ITEM BREAKDOWN <*", " ", MaxC_FS));
                            printerCMD.append("\n");
                            printerCMD.append(Utils.FullSizeString_CENTER("------------------------", " ", MaxC_FS));
                            printerCMD.append("\n");
                            
                            for (STKKitMaster myKK : listKit) {
                                printerCMD.append(Utils.FullSizeString_END(myKK.DESCRIPTION1, " ", MaxC_FS));
                                printerCMD.append("\n");
                                // The component quantity is scaled by the sold quantity. A kit
                                // holding 2 of an item, sold 3 times, prints 6.
                                printerCMD.append(Utils.FullSizeString_CENTER(Utils.formatWeight(myKK.KITQTY * myDet.Quantity) + " @ " + Utils.format2Decimal(myKK.KITPRICEINCL), " ", MaxC_FS));
                                printerCMD.append("\n");
                            }                            
                        }
                    }                    
                } catch (Exception ignored) {
                    ignored.fillInStackTrace();
                }                

                if (!NoStyle) {
                    printerCMD.append(PrinterCommands.V_ALIGN(1));
                }
                printerCMD.append(Utils.CharReplicate("-", MaxC_FS));
                printerCMD.append("\n");
                if (!NoStyle) {
                    printerCMD.append(PrinterCommands.V_ALIGN(0));
                }

            }

            if (!NoStyle) {
                printerCMD.append(PrinterCommands.V_ALIGN(1));
            }

            // Account payments print only the amount received. Every other type prints the final
            // total, optionally with the exclusive subtotal and VAT.
            if (docHDR.TXTP.equalsIgnoreCase("DEBPMX") || (docHDR.TXTP.equalsIgnoreCase("DEBPMT"))) {
                printerCMD.append(Utils.FullSizeString("A M O U N T: " + Utils.FullSizeString(Utils.format2Decimal(docHDR.TotalIncl), " ", 12), " ", MaxC_FS));
                printerCMD.append("\n");
            } else {

                boolean showExtraInfo = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 943).equalsIgnoreCase("Y");//VAT

                if (showExtraInfo) {
                    printerCMD.append(Utils.FullSizeString("Sub Total: " + Utils.FullSizeString(Utils.format2Decimal(docHDR.TotalExcl), " ", 12), " ", MaxC_FS));
                    printerCMD.append("\n");

                    printerCMD.append(Utils.FullSizeString("V.A.T: " + Utils.FullSizeString(Utils.format2Decimal(docHDR.TotalVAT), " ", 12), " ", MaxC_FS));
                    printerCMD.append("\n");
                }

                if (docHDR.TXTP.equalsIgnoreCase("DEBPMR")) {
                    printerCMD.append(Utils.FullSizeString("Final Total: " + Utils.FullSizeString(Utils.format2Decimal(docHDR.TotalIncl), " ", 12), " ", MaxC_FS));

                } else {
                    printerCMD.append(Utils.FullSizeString("Final Total: " + Utils.FullSizeString(Utils.format2Decimal(docHDR.TotalIncl), " ", 12), " ", MaxC_FS));
                }
                printerCMD.append("\n");
            }

            // Tenders
            printerCMD.append("\n");

            // WHEN VOUCHERS, CARDS ARE USED THEN CASH GETS CHANGE
            if (docHDR.Cash > 0) {
                // When cash is the only tender, the full amount handed over is shown. With mixed
                // tenders, cash plus change is shown instead. For example, 50.00 on card, Cash
                // 30.00 and change 20.00 prints CASH 50.00.
                if (docHDR.Vouchers == 0 && docHDR.CreditCards == 0 && docHDR.TenderAmount1 == 0 && docHDR.TenderAmount2 == 0 && docHDR.TenderAmount3 == 0 && docHDR.TenderAmount4 == 0 && docHDR.Wallets == 0 && docHDR.Cheques == 0 && docHDR.Transfers == 0) {
                    printerCMD.append(Utils.FullSizeString("CASH: " + Utils.FullSizeString(Utils.format2Decimal(docHDR.Tendered), " ", 12), " ", MaxC_FS));
                    printerCMD.append("\n");
                } else {
                    printerCMD.append(Utils.FullSizeString("CASH: " + Utils.FullSizeString(Utils.format2Decimal(docHDR.Cash + docHDR.TenderChange), " ", 12), " ", MaxC_FS));
                    printerCMD.append("\n");
                }
            }

            if (docHDR.Cheques > 0) {
                printerCMD.append(Utils.FullSizeString("Manual Cards: " + Utils.FullSizeString(Utils.format2Decimal(docHDR.Cheques), " ", 12), " ", MaxC_FS));
                printerCMD.append("\n");
            }

            if (docHDR.CreditCards > 0) {
                printerCMD.append(Utils.FullSizeString("Cards: " + Utils.FullSizeString(Utils.format2Decimal(docHDR.CreditCards), " ", 12), " ", MaxC_FS));
                printerCMD.append("\n");
            }

            if (docHDR.Vouchers > 0) {
                printerCMD.append(Utils.FullSizeString("Vouchers: " + Utils.FullSizeString(Utils.format2Decimal(docHDR.Vouchers), " ", 12), " ", MaxC_FS));
                printerCMD.append("\n");
            }

            if (docHDR.Transfers > 0) {
                printerCMD.append(Utils.FullSizeString("EFT : " + Utils.FullSizeString(Utils.format2Decimal(docHDR.Transfers), " ", 12), " ", MaxC_FS));
                printerCMD.append("\n");
            }

            if (docHDR.Wallets > 0) {
                printerCMD.append(Utils.FullSizeString("Wallets : " + Utils.FullSizeString(Utils.format2Decimal(docHDR.Wallets), " ", 12), " ", MaxC_FS));
                printerCMD.append("\n");
            }
            
            // Tenders 1 to 4 take their labels from tender records named by branch settings 10 to
            // 13. The lookup runs only when that amount is positive. A missing record falls back
            // to a numbered label.
            if (docHDR.TenderAmount1 > 0) {
                SysTender myTender1 = hubdb.getSysTender(docHDR.CO, Utils.Number_Map_String(GENESIS.BR_Param, 10));
                final String myTender1Str = (myTender1 != null ? myTender1.TENDERDESC : "TENDER #1 :-").toUpperCase();
                printerCMD.append(Utils.FullSizeString(myTender1Str + " : " + Utils.FullSizeString(Utils.format2Decimal(docHDR.TenderAmount1), " ", 12), " ", MaxC_FS));
                printerCMD.append("\n");
            }

            if (docHDR.TenderAmount2 > 0) {
                SysTender myTender2 = hubdb.getSysTender(docHDR.CO, Utils.Number_Map_String(GENESIS.BR_Param, 11));
                final String myTender2Str = (myTender2 != null ? myTender2.TENDERDESC : "TENDER #2 :-").toUpperCase();
                printerCMD.append(Utils.FullSizeString(myTender2Str + " : " + Utils.FullSizeString(Utils.format2Decimal(docHDR.TenderAmount2), " ", 12), " ", MaxC_FS));
                printerCMD.append("\n");
            }

            if (docHDR.TenderAmount3 > 0) {
                SysTender myTender3 = hubdb.getSysTender(docHDR.CO, Utils.Number_Map_String(GENESIS.BR_Param, 12));
                final String myTender3Str = (myTender3 != null ? myTender3.TENDERDESC : "TENDER #3 :-").toUpperCase();
                printerCMD.append(Utils.FullSizeString(myTender3Str + " : " + Utils.FullSizeString(Utils.format2Decimal(docHDR.TenderAmount3), " ", 12), " ", MaxC_FS));
                printerCMD.append("\n");
            }

            if (docHDR.TenderAmount4 > 0) {
                SysTender myTender4 = hubdb.getSysTender(docHDR.CO, Utils.Number_Map_String(GENESIS.BR_Param, 13));
                final String myTender4Str = (myTender4 != null ? myTender4.TENDERDESC : "TENDER #4 :-").toUpperCase();
                printerCMD.append(Utils.FullSizeString(myTender4Str + " : " + Utils.FullSizeString(Utils.format2Decimal(docHDR.TenderAmount4), " ", 12), " ", MaxC_FS));
                printerCMD.append("\n");
            }

            if (docHDR.TenderChange > 0) {
                printerCMD.append(Utils.FullSizeString("C H A N G E : " + Utils.FullSizeString(Utils.format2Decimal(docHDR.TenderChange), " ", 12), " ", MaxC_FS));
                printerCMD.append("\n");
            }

            // The account block from MyDEBBalanceInfo appears only on first prints of account
            // sales, returns, payments and refunds, never on reprints.
            if (!reprint.equalsIgnoreCase("Y") && (docHDR.TXTP.equalsIgnoreCase("POSART") || (docHDR.TXTP.equalsIgnoreCase("POSASL") || docHDR.TXTP.equalsIgnoreCase("DEBPMR"))
                    || (docHDR.TXTP.equalsIgnoreCase("DEBPMX") || docHDR.TXTP.equalsIgnoreCase("DEBPMT")))) {
                printerCMD.append(MyDEBBalanceInfo(debMaster, debBalance, true));
            }

            // Payment and refund documents skip the item totals, pack count and savings section.
            if (!docHDR.TXTP.equalsIgnoreCase("DEBPMR")
                    && !docHDR.TXTP.equalsIgnoreCase("DEBPMX")
                    && !docHDR.TXTP.equalsIgnoreCase("DEBPMT")) {

                if (!NoStyle) {
                    printerCMD.append(PrinterCommands.V_ALIGN(0));
                    printerCMD.append(PrinterCommands.V_ALIGN(1));
                }
                printerCMD.append(Utils.CharReplicate(fSplit, MaxC_FS));
                printerCMD.append("\n");
                if (!NoStyle) {
                    printerCMD.append(PrinterCommands.V_ALIGN(0));
                }

                // Each total line appears only when its value is above zero. Returns with negative
                // quantities therefore print no item count.
                if (total_Qty > 0) {
                    printerCMD.append("Total Items       : ");
                    if (!NoStyle) {
                        printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                    }
                    printerCMD.append(Utils.FullSizeString("*" + Utils.formatWeight(total_Qty) + "*", " ", 12));

                    if (!NoStyle) {
                        printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                    }
                    printerCMD.append("\n");
                }

                if (total_DealItem > 0) {
                    printerCMD.append("Total Deal Items  : ");
                    if (!NoStyle) {
                        printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                    }
                    printerCMD.append(Utils.FullSizeString(Utils.formatWeight(total_DealItem), " ", 12));

                    if (!NoStyle) {
                        printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                    }
                    printerCMD.append("\n");
                }

                if (total_Wht > 0) {
                    printerCMD.append("Total Weight      : ");
                    if (!NoStyle) {
                        printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                    }
                    printerCMD.append(Utils.FullSizeString(Utils.formatWeight(total_Wht), " ", 12));

                    if (!NoStyle) {
                        printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                    }
                    printerCMD.append("\n");
                    if (!NoStyle) {
                        printerCMD.append(PrinterCommands.V_ALIGN(1));
                    }
                }

                final int packCount = comboPacks.size();

                if (packCount > 0) {
                    printerCMD.append("Combo Packs       : ");
                    if (!NoStyle) {
                        printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()));
                    }
                    printerCMD.append(Utils.FullSizeString(Utils.formatWeight(packCount), " ", 12));

                    if (!NoStyle) {
                        printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()));
                    }
                    printerCMD.append("\n");
                }

                printerCMD.append(Utils.CharReplicate(fSplit, MaxC_FS));
                printerCMD.append("\n");

                if (!NoStyle) {
                    printerCMD.append(PrinterCommands.V_ALIGN(1));
                }

                // Savings are the full-price value minus the amount charged. For example, 3 ×
                // 10.00 at base price with TotalIncl 25.50 saves 4.50.
                double savedAmt = total_NoItems - docHDR.TotalIncl;
                // Rounding to cents before the > 0 test keeps a tiny floating-point remainder from
                // triggering the banner.
                savedAmt = Utils.sg_RoundTo(savedAmt, 2);

                //Only For Tendered Sales
                if ((docHDR.TXTP.equalsIgnoreCase("POSCSH") || docHDR.TXTP.equalsIgnoreCase("POSASL")) && savedAmt > 0) {
                    printerCMD.append(Utils.FullSizeString_CENTER("***  Today you have SAVED " + Utils.format2Decimal(savedAmt) + "  ***", " ", MaxC_FS));
                    printerCMD.append("\n");
                    printerCMD.append(Utils.FullSizeString_CENTER("on our GREAT In-Store DEALS", " ", MaxC_FS));
                    printerCMD.append("\n");
                }

                if (!NoStyle) {
                    printerCMD.append(PrinterCommands.V_ALIGN(0));
                }
            }

            if (!NoStyle) {
                printerCMD.append(PrinterCommands.V_ALIGN(0));
            }
            printerCMD.append("\n");

            // Account sales and returns get a signature line. All types still get the line feed
            // after it.
            if (docHDR.TXTP.equalsIgnoreCase("POSASL") || docHDR.TXTP.equalsIgnoreCase("POSART")) {
                printerCMD.append("Signature : _____________________");
            }
            printerCMD.append("\n");

            // Point value is points times setting 2 of the VIP parameters taken as a percent. For
            // example, 5 gives 0.05 per point, and 200 points are worth 10.00. Dividing by 100.0
            // keeps this out of integer division.
            if (docHDR.LoyaltyPnts > 0) {
                final int VIP_Prec = Utils.String2Int(Utils.Number_Map_String(GENESIS.VIP_Param, 2));
                final double ptm_Per = VIP_Prec / 100.0;
                final double pt_Value = docHDR.LoyaltyPnts * ptm_Per;

                if (accountdb != null && !docHDR.UField4.isEmpty()) {
                    // The member number is the first run of digits after "MemberNo-" in UField4.
                    // Without a match, value stays empty and the "could have earned" prompt is
                    // used.
                    Pattern pattern = Pattern.compile("MemberNo-(\\d+)");
                    Matcher matcher = pattern.matcher(docHDR.UField4);

                    // Extract the value
                    String value = "";
                    if (matcher.find()) {
                        value = matcher.group(1);
                    }

                    // An empty heading setting falls back to "Loyalty Program".
                    String Heading = (!Utils.Number_Map_String(GENESIS.VIP_Param, 1).isEmpty() ? Utils.Number_Map_String(GENESIS.VIP_Param, 1) : "Loyalty Program");
                    if (!NoStyle) {
                        printerCMD.append(Utils.ByteString(ByteEncoding, EscPosPrinterCommands.TEXT_SIZE_BIG));
                        printerCMD.append(PrinterCommands.V_ALIGN(1));
                    }
                    printerCMD.append("*");
                    printerCMD.append(Heading);
                    printerCMD.append("*");
                    printerCMD.append("\n\n");

                    if (!NoStyle) {
                        printerCMD.append(PrinterCommands.V_ALIGN(0));
                        printerCMD.append(Utils.ByteString(ByteEncoding, EscPosPrinterCommands.TEXT_SIZE_NORMAL));
                    }

                    if (value != null && !value.isEmpty()) {
                        // The balance is read before any lines are printed, so it is ready when
                        // VIP setting 23 asks for it.
                        long memberPoints = accountdb.getVIPMemberPoints(docHDR.CO, Utils.String2Int(value));
                        printerCMD.append(Utils.FullSizeString_END("NO.: " + value, " ", MaxC_FS));
                        printerCMD.append("\n");

                        if (Utils.Number_Map_String(GENESIS.VIP_Param, 21).equalsIgnoreCase("Y")) {
                            // VIP setting 15 picks the wording. B shows points with their value, V
                            // shows the value only, and anything else shows points only.
                            if (Utils.Number_Map_String(GENESIS.VIP_Param, 15).equalsIgnoreCase("B")) {

                                // Credit notes report points lost. Every other type reports points
                                // earned.
                                if (docHDR.TXTP.equalsIgnoreCase("POSCSR") || docHDR.TXTP.equalsIgnoreCase("POSART")) {
                                    printerCMD.append(Utils.FullSizeString_END("You Have Lost: " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + docHDR.LoyaltyPnts + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " Point" + (docHDR.LoyaltyPnts > 1 ? "(S)" : "") + " (Value: " + Utils.format2Decimal(pt_Value) + ") On This Transaction", " ", MaxC_FS));
                                    printerCMD.append("\n");
                                } else {
                                    printerCMD.append(Utils.FullSizeString_END("You Have Earned: " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + docHDR.LoyaltyPnts + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " Point" + (docHDR.LoyaltyPnts > 1 ? "(S)" : "") + " (Value: " + Utils.format2Decimal(pt_Value) + ") On This Sale", " ", MaxC_FS));
                                    printerCMD.append("\n");
                                }

                            } else if (Utils.Number_Map_String(GENESIS.VIP_Param, 15).equalsIgnoreCase("V")) {

                                if (docHDR.TXTP.equalsIgnoreCase("POSCSR") || docHDR.TXTP.equalsIgnoreCase("POSART")) {
                                    printerCMD.append(Utils.FullSizeString_END("You Have Lost: " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + pt_Value + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " On This Transaction", " ", MaxC_FS));
                                    printerCMD.append("\n");
                                } else {
                                    printerCMD.append(Utils.FullSizeString_END("You Have Earned: " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + pt_Value + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " On This Sale", " ", MaxC_FS));
                                    printerCMD.append("\n");
                                }
                            } else {
                                if (docHDR.TXTP.equalsIgnoreCase("POSCSR") || docHDR.TXTP.equalsIgnoreCase("POSART")) {
                                    printerCMD.append(Utils.FullSizeString_END("You Have Lost: " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + docHDR.LoyaltyPnts + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " Point" + (docHDR.LoyaltyPnts > 1 ? "(S)" : "") + " On This Transaction", " ", MaxC_FS));
                                    printerCMD.append("\n");
                                } else {
                                    printerCMD.append(Utils.FullSizeString_END("You Have Earned: " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + docHDR.LoyaltyPnts + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " Point" + (docHDR.LoyaltyPnts > 1 ? "(S)" : "") + " On This Sale", " ", MaxC_FS));
                                    printerCMD.append("\n");
                                }
                            }
                        }

                        if (Utils.Number_Map_String(GENESIS.VIP_Param, 23).equalsIgnoreCase("Y")) {
                            double itmValue = memberPoints * ptm_Per;
                            if (Utils.Number_Map_String(GENESIS.VIP_Param, 15).equalsIgnoreCase("B")) {
                                printerCMD.append(Utils.FullSizeString_END("YOU NOW HAVE: " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + memberPoints + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " Point" + (memberPoints > 1 ? "(S)" : "") + " (Value: " + Utils.format2Decimal(itmValue) + ")", " ", MaxC_FS));
                            } else if (Utils.Number_Map_String(GENESIS.VIP_Param, 15).equalsIgnoreCase("V")) {
                                printerCMD.append(Utils.FullSizeString_END("YOU NOW HAVE: " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + Utils.format2Decimal(itmValue) + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " ", " ", MaxC_FS));
                            } else {
                                printerCMD.append(Utils.FullSizeString_END("YOU NOW HAVE: " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + memberPoints + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " Point" + (memberPoints > 1 ? "(S)" : ""), " ", MaxC_FS));
                            }
                        }
                        printerCMD.append("\n\n");
                    } else {

                        if (Utils.Number_Map_String(GENESIS.VIP_Param, 22).equalsIgnoreCase("Y")) {

                            if (Utils.Number_Map_String(GENESIS.VIP_Param, 15).equalsIgnoreCase("B")) {
                                printerCMD.append(Utils.FullSizeString_CENTER("You Could Have Earned " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + docHDR.LoyaltyPnts + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " Point" + (docHDR.LoyaltyPnts > 1 ? "(S)" : "") + " (Value: " + Utils.format2Decimal(pt_Value) + ") On This Sale", " ", MaxC_FS));
                                printerCMD.append("\n");
                            } else if (Utils.Number_Map_String(GENESIS.VIP_Param, 15).equalsIgnoreCase("V")) {
                                printerCMD.append(Utils.FullSizeString_CENTER("You Could Have Earned " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + pt_Value + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " On This Sale", " ", MaxC_FS));
                                printerCMD.append("\n");
                            } else {
                                printerCMD.append(Utils.FullSizeString_CENTER("You Could Have Earned " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + docHDR.LoyaltyPnts + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " Point" + (docHDR.LoyaltyPnts > 1 ? "(S)" : "") + " On This Sale", " ", MaxC_FS));
                                printerCMD.append("\n");
                            }
                        }

                    }

                    printerCMD.append(Utils.CharReplicate(fSplit, MaxC_FS));
                    printerCMD.append("\n");
                } else {
                    if (Utils.Number_Map_String(GENESIS.VIP_Param, 22).equalsIgnoreCase("Y")) {
                        if (Utils.Number_Map_String(GENESIS.VIP_Param, 15).equalsIgnoreCase("B")) {
                            printerCMD.append(Utils.FullSizeString_CENTER("You Could Have Earned " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + docHDR.LoyaltyPnts + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " Point" + (docHDR.LoyaltyPnts > 1 ? "(S)" : "") + " (Value: " + Utils.format2Decimal(pt_Value) + ") On This Sale", " ", MaxC_FS));
                            printerCMD.append("\n");
                        } else if (Utils.Number_Map_String(GENESIS.VIP_Param, 15).equalsIgnoreCase("V")) {
                            printerCMD.append(Utils.FullSizeString_CENTER("You Could Have Earned " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + pt_Value + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " On This Sale", " ", MaxC_FS));
                            printerCMD.append("\n");
                        } else {
                            printerCMD.append(Utils.FullSizeString_CENTER("You Could Have Earned " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOn()) + " " + docHDR.LoyaltyPnts + " " + Utils.ByteString(ByteEncoding, PrinterCommands.boldOff()) + " Point" + (docHDR.LoyaltyPnts > 1 ? "(S)" : "") + " On This Sale", " ", MaxC_FS));
                            printerCMD.append("\n");
                        }
                    }

                    printerCMD.append(Utils.CharReplicate(fSplit, MaxC_FS));
                    printerCMD.append("\n");
                }
            }

            // The barcode is a printer command, so it appears only when styling is on and a
            // document number exists.
            if (!NoStyle) {
                printerCMD.append(PrinterCommands.V_ALIGN(1));

                if (!docHDR.DocNo.isEmpty()) {
                    String BarCodeStr = docHDR.DocNo;
                    // Sunmi printers get a symbology chosen from the document number itself. All
                    // other printers use a fixed symbology.
                    if (printerType.equalsIgnoreCase("SUNMI")) {
                        printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.getPrintBarCode(BarCodeStr, Utils.getSumniBarcodeSymbology(docHDR.DocNo), 80, 3, 2)));
                        printerCMD.append("\n");
                    } else {
                        printerCMD.append(Utils.ByteString(ByteEncoding, PrinterCommands.getPrintBarCode(BarCodeStr, 4, 80, 3, 2)));
                        printerCMD.append("\n");
                    }
                }
                printerCMD.append(PrinterCommands.V_ALIGN(0));
            }

            // The footer text is centred like the header and printed after the barcode.
            if (!Footer_Str.isEmpty()) {
                if (!NoStyle) {
                    printerCMD.append(PrinterCommands.V_ALIGN(1));
                }
                printerCMD.append(Footer_Str);
                printerCMD.append("\n");
                if (!NoStyle) {
                    printerCMD.append(PrinterCommands.V_ALIGN(0));
                }
            }

            // The print time, user code and app version mark every print. This is how separate
            // reprints of one document can be told apart.
            printerCMD.append("PRINT TIME: ");
            printerCMD.append(GENESIS.DTO.format(new Date()));
            printerCMD.append(" [");
            printerCMD.append(GENESIS.CURRENT_USERCODE);
            printerCMD.append("][V:");
            printerCMD.append(GENESIS.APP_VERSION);
            printerCMD.append("]\n");

            // The feed lines are added before the cut command, so the cut comes after the trailing
            // paper feed.
            printerCMD.append(Utils.CharReplicate("\n", Copies));
            if (cutter) {
                printerCMD.append(PrinterCommands.CUT_PAPER());
            }

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        return printerCMD;
    }
}
