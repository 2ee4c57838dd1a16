package za.co.melsania.standalonetill.control;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.printers.EscPosPrinterCommands;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.BlueMeterStock;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.SysBranch;

@SuppressWarnings("ConstantConditions")
public class PrintUtil {
    /**
     * Builds a meter payment receipt as one string of text and embedded printer commands, in this
     * order: heading, branch, document and meter fields, tokens, amount, messages, barcode,
     * footer, feeds and an optional cut. It does not send anything to the printer.
     */
    public static StringBuilder MyMeter(DOCHeader myDoc, SysBranch tempBranch, BlueMeterStock stock){
        StringBuilder builder = new StringBuilder(4096);
        //blank lines fed at the bottom of the receipt
        int Feeds = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308)) ;
        // A zero or negative setting falls back to five blank lines at the bottom.
        if (Feeds <= 0){
            Feeds = 5;
        }
        String lang = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
        // Only "Y", in any letter case, enables the paper cut. Any other value leaves the receipt
        // uncut.
        boolean CutOnPrint = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");
        try {
            int linelen = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));
            String RepeatChar = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
            // Resetting first stops modes left over from an earlier job from affecting this
            // receipt.
            builder.append(PrinterCommands.RESET());
            builder.append(Utils.ByteString(lang, EscPosPrinterCommands.TEXT_SIZE_BIG));
            builder.append(PrinterCommands.BACKGROUND_MODE(1));
            builder.append(PrinterCommands.V_ALIGN(1));

            // An empty heading falls back to the fixed title "Meter Payment", centred over the
            // configured line width.
            if (!stock.ReceiptHeading.isEmpty()){
                builder.append(Utils.FullSizeString_CENTER(stock.ReceiptHeading, " ", linelen));
            }else {
                builder.append(Utils.FullSizeString_CENTER("Meter Payment", " ", linelen));
            }
            builder.append("\n");
            // Printer modes stay in effect until changed, so centring, reverse print and big text
            // are turned off here, before the body lines. Otherwise every following line would
            // inherit them.
            builder.append(PrinterCommands.V_ALIGN(0));
            builder.append(PrinterCommands.BACKGROUND_MODE(0));
            builder.append(Utils.ByteString(lang, EscPosPrinterCommands.TEXT_SIZE_NORMAL));
            builder.append("\n");

            // The branch block is optional. With no branch, the document fields follow the heading
            // directly.
            if (tempBranch != null){
                builder.append(MyBranchInfo(tempBranch));
            }
            // Without a document, none of the labelled fields print, not even those taken from
            // stock. The token, amount and footer sections still print.
            if (myDoc != null){
                if (!myDoc.DocNo.isEmpty()){
                    builder.append("Document No. : ");
                     builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(myDoc.DocNo);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }
                if (!myDoc.TranDate.isEmpty()){
                    builder.append("Transaction Date : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(myDoc.TranDate);
                    builder.append(" ");
                    builder.append(myDoc.TranTime);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }
                if (!stock.TaxInvoiceNumber.isEmpty()){
                    builder.append("Tax Invoice Number : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.TaxInvoiceNumber);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }

                // A TransRef of zero counts as absent. The same test decides below whether a
                // barcode is printed.
                if (stock.TransRef!=0){
                    builder.append("Transaction Reference : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.TransRef);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }
                if (!stock.Reference.isEmpty()){
                    builder.append("Reference : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.Reference);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }


                if (!stock.ReceiptNumber.isEmpty()){
                    builder.append("Receipt Number : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.ReceiptNumber);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }
                if (!stock.AccountNumber.isEmpty()){
                    builder.append("Account Number : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.AccountNumber);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }
                if (!stock.MeterNum.isEmpty()){
                    builder.append("Meter Number : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.MeterNum);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }
                // CustomerName takes priority. CustomerDetails_Name is printed only when it is
                // empty. Address, reason, receipt and tariff description below follow the same
                // rule: the first field if present, else the second.
                if (!stock.CustomerName.isEmpty()){
                    builder.append("Customer : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.CustomerName);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }else {
                    if (!stock.CustomerDetails_Name.isEmpty()){
                        builder.append("Customer : ");
                        builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                        builder.append(stock.CustomerDetails_Name);
                        builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                        builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                    }
                }

                if (!stock.CustomerAddress.isEmpty()){
                    builder.append("Customer Adr: ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.CustomerAddress);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }else {
                    if (!stock.CustomerDetails_Address.isEmpty()){
                        builder.append("Customer Adr: ");
                        builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                        builder.append(stock.CustomerDetails_Address);
                        builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                        builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                    }
                }
                if (!stock.Utility.isEmpty()){
                    builder.append("Utility : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.Utility);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }
                if (!stock.TariffName.isEmpty()){
                    builder.append("Tariff Name : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.TariffName);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }

                if (stock.TransactionTypeId!=0){
                    builder.append("Transaction TypeId : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.TransactionTypeId);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }

                if (!stock.VatNo.isEmpty()){
                    builder.append("Vat No : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.VatNo);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }
                if (!stock.DateTime.isEmpty()){
                    builder.append("Date Time : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.DateTime);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }
                if (!stock.Debt_Reason.isEmpty()){
                    builder.append("Reason : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.Debt_Reason);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }else {
                    if (!stock.Fixed_Reason.isEmpty()){
                        builder.append("Reason : ");
                        builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                        builder.append(stock.Fixed_Reason);
                        builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                        builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                    }
                }
                if (!stock.Debt_Remain.isEmpty()){
                    builder.append("Remain : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.Debt_Remain);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }
                if (!stock.Debt_Receipt.isEmpty()){
                    builder.append("Receipt : ");
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                    builder.append(stock.Debt_Receipt);
                    builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                    builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                }else {
                    if (!stock.Fixed_Reason.isEmpty()){
                        builder.append("Receipt : ");
                        builder.append(Utils.ByteString(lang, PrinterCommands.boldOn()));
                        builder.append(stock.Fixed_Receipt);
                        builder.append(Utils.ByteString(lang, PrinterCommands.boldOff()));
                        builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
                    }
                }

            }

            builder.append(PrinterCommands.V_ALIGN(1));
            // The divider is the configured repeat character copied to the full line length, so
            // "-" with a line length of 32 gives 32 dashes.
            builder.append(Utils.CharReplicate(RepeatChar, linelen));
            builder.append("\n");
            // Only one tariff description line is printed. The debt one wins over the fixed one.
            if (!stock.Debt_Tariff_Desc.isEmpty()){
                builder.append(stock.Debt_Tariff_Desc);
                builder.append("\n");
            }else {
                if (!stock.Fixed_Tariff_Desc.isEmpty()){
                    builder.append(stock.Fixed_Tariff_Desc);
                    builder.append("\n");
                }
            }
            builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
            if (!stock.Token_Desc.isEmpty()){
                builder.append(stock.Token_Desc);
                builder.append("\n");
                }
             if (!stock.Token_Tariff.isEmpty()){
                builder.append(stock.Token_Tariff);
                builder.append("\n");
                }
            // Big text and reverse print are switched on only around the token. Both are switched
            // back off before the next line, so the lines after it print normally.
            if (!stock.Token_Number.isEmpty()){
                builder.append(Utils.ByteString(lang, EscPosPrinterCommands.TEXT_SIZE_BIG));
                builder.append("Token");
                builder.append("\n");

                builder.append("\n");
                builder.append(PrinterCommands.BACKGROUND_MODE(1));
                builder.append(stock.Token_Number);
                builder.append("\n");
                builder.append(PrinterCommands.BACKGROUND_MODE(0));
                builder.append(Utils.ByteString(lang, EscPosPrinterCommands.TEXT_SIZE_NORMAL));
                builder.append("\n");
            }

            // The BSST token has its own description and number and prints after the main token. A
            // receipt can carry both, one or neither.
            if (!stock.BSSTToken_Desc.isEmpty()){
                builder.append(stock.BSSTToken_Desc);
                builder.append("\n");}
            if (!stock.BSSTToken_Number.isEmpty()){
                builder.append(Utils.ByteString(lang, EscPosPrinterCommands.TEXT_SIZE_BIG));
                builder.append("Token");
                builder.append("\n");
                builder.append(PrinterCommands.BACKGROUND_MODE(1));
                builder.append(stock.BSSTToken_Number);
                builder.append("\n");
                builder.append(PrinterCommands.BACKGROUND_MODE(0));
                builder.append(Utils.ByteString(lang, EscPosPrinterCommands.TEXT_SIZE_NORMAL));
                builder.append("\n");
            }
            builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));

            builder.append(Utils.CharReplicate(RepeatChar, linelen));
            builder.append("\n");


            builder.append(PrinterCommands.V_ALIGN(1));
           builder.append(PrinterCommands.V_ALIGN(0));
        builder.append(PrinterCommands.V_ALIGN(1));

            // The amount is fitted to a 12-character field, and the whole line is then fitted to
            // the configured line length.
            builder.append(Utils.FullSizeString("Tender Amount..: " + Utils.FullSizeString(Utils.formatDecimal(stock.Amount), " ", 12), " ", linelen));
        builder.append("\n");
            builder.append(PrinterCommands.V_ALIGN(1));
        builder.append(Utils.CharReplicate(RepeatChar, linelen));
            builder.append("\n");
            if (!stock.CustMsg.isEmpty()){
                builder.append(stock.CustMsg);
                builder.append("\n");
            }

            if (!stock.Notes.isEmpty()){
                builder.append(stock.Notes);
                builder.append("\n");
            }

            builder.append(Utils.ByteString(lang, PrinterCommands.nextLine(1)));
            builder.append(PrinterCommands.V_ALIGN(0));
            builder.append(PrinterCommands.V_ALIGN(1));
            // The barcode carries TransRef as its decimal digits, so a reference of 12345 encodes
            // the text "12345".
            if (stock.TransRef != 0){
                builder.append(Utils.ByteString(lang, PrinterCommands.getPrintBarCode(String.valueOf(stock.TransRef), 4, 80, 3, 2)));
                builder.append("\n");
            }
            builder.append(PrinterCommands.V_ALIGN(0));
            builder.append("PRINT TIME: ");
            // This is the time of printing, not the transaction time. A reprint therefore shows a
            // later time than the Transaction Date line.
            builder.append(GENESIS.DTO.format(new Date()));
            builder.append(" [");
            builder.append(GENESIS.CURRENT_USERCODE);
            builder.append("][V:");
            builder.append(GENESIS.APP_VERSION);
            builder.append("]\n");

            // Feeds come before the optional cut, so the trailing blank lines belong to this
            // receipt rather than the next one.
            builder.append(Utils.CharReplicate("\n", Feeds));
            if (CutOnPrint){
                builder.append(PrinterCommands.CUT_PAPER());
            }
            return builder;
        }catch (Exception x){
            x.fillInStackTrace();
            return builder;
        }
    }

}
