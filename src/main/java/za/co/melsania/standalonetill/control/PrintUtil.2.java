package za.co.melsania.standalonetill.control;

import android.graphics.Bitmap;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.printers.EscPosPrinterCommands;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.BlueStock;
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.SysBranch;

/**
 * Builds printable receipt text for debtor balances, QR code slips, vouchers and PIN slips.
 */
public class PrintUtil {

    /**
     * This builds the debtor balance block. When either argument is null, the result holds only
     * the printer reset. showAges controls only the per-bucket lines, not the totals.
     */
    public static StringBuilder MyDEBBalanceInfo(DEBMaster debMaster,DEBBalance debBalance,boolean showAges) {
        StringBuilder msgBuilder = new StringBuilder(4096);
        try {
            // Setting 309 names the character set that ByteString uses to turn printer command
            // bytes into text that can be appended to the builder.
            String charSet = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
            int LinePrintLength = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));
            String printLineString = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
            boolean plainBackground = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");

//--- Print Settings
            msgBuilder.append(PrinterCommands.RESET());
//---- Document Information
            if (debMaster != null && debBalance != null) {
                msgBuilder.append("\n");
                msgBuilder.append(PrinterCommands.V_ALIGN(1));
                msgBuilder.append(Utils.CharReplicate(printLineString, LinePrintLength));
                msgBuilder.append("\n");
                msgBuilder.append(PrinterCommands.V_ALIGN(0));
                msgBuilder.append(PrinterCommands.V_ALIGN(1));
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                msgBuilder.append("B A L A N C E\n");
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                msgBuilder.append("\n");
                msgBuilder.append(PrinterCommands.V_ALIGN(0));
                if (showAges) {
                    msgBuilder.append("Current : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(Utils.format2Decimal(debBalance.DCurr).trim());
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                    msgBuilder.append("30 Days : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(Utils.format2Decimal(debBalance.D030).trim());
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                    msgBuilder.append("60 Days : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(Utils.format2Decimal(debBalance.D060).trim());
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                    msgBuilder.append("90 Days : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(Utils.format2Decimal(debBalance.D090).trim());
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                    msgBuilder.append("120 Days : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(Utils.format2Decimal(debBalance.D120).trim());
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                    msgBuilder.append("150 Days : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(Utils.format2Decimal(debBalance.D150).trim());
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                    msgBuilder.append("180 Days : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(Utils.format2Decimal(debBalance.D180).trim());
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                    msgBuilder.append("Over 180 Days : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(Utils.format2Decimal(debBalance.DOver).trim());
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                }

                // The total is the sum of all eight age buckets and is computed even when showAges
                // is false, so the printed total never depends on whether the breakdown was shown.
                // For example, DCurr 100 and D030 50 with the rest at 0 gives 150.
                double creditBalance = debBalance.DCurr + debBalance.D030 + debBalance.D060 + debBalance.D090 + debBalance.D120 + debBalance.D150 + debBalance.D180 + debBalance.DOver;
                double OpenToBuy = debMaster.CreditLimit - creditBalance;
                // Open to buy is CreditLimit minus the total, floored at zero. A limit of 500
                // against 150 prints 350, while a limit of 100 against 150 prints 0.00 rather than
                // -50.00.
                if (OpenToBuy < 0) { OpenToBuy = (double) 0; }
                msgBuilder.append("Total Balance : ");
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                msgBuilder.append(Utils.format2Decimal(creditBalance).trim());
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                msgBuilder.append(PrinterCommands.V_ALIGN(1));
                msgBuilder.append(Utils.CharReplicate(printLineString, LinePrintLength));
                msgBuilder.append("\n");
                msgBuilder.append(PrinterCommands.V_ALIGN(0));
                msgBuilder.append("OPEN TO BUY : ");
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                msgBuilder.append(Utils.format2Decimal(OpenToBuy).trim());
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
            }
            return msgBuilder;
        }catch (Exception e){e.fillInStackTrace();}
        return msgBuilder;
    }

    /**
     * This builds a slip with a title, optional branch info, optional pre-title line, a centred QR
     * code and a footer holding the print time, user code and app version.
     */
    public static StringBuilder QR_CODE_Slip(Bitmap logo,SysBranch sysBranch,String QRCode_Data,String SlipTitle,String PreTitle) {
        StringBuilder msgBuilder = new StringBuilder(4096);
        try {
            int LinesAtEnd = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));
            // A setting 308 value of zero or less falls back to 5 trailing blank lines before the
            // optional cut.
            if (LinesAtEnd <= 0) { LinesAtEnd = 5; }
            String charSet = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
            boolean cutslip = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");
            boolean plainBackground = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");
            // Empty QR data returns an empty builder with no reset and no cut. Null data throws
            // and is caught, which gives the same empty result.
            if (!QRCode_Data.isEmpty()) {
                msgBuilder.append(PrinterCommands.RESET());
                msgBuilder.append(MySlipTitle(SlipTitle, "", logo));
                if (sysBranch != null) { msgBuilder.append(MyBranchInfo(sysBranch)); }
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                // A null PreTitle throws and is caught, so only the title and branch part of the
                // slip is returned.
                if (!PreTitle.isEmpty()) {
                    msgBuilder.append(PreTitle);
                    msgBuilder.append("\n");
                }
                msgBuilder.append(PrinterCommands.V_ALIGN(1));
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.getPrintQRCode(QRCode_Data, 16, 0)));
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                msgBuilder.append(PrinterCommands.V_ALIGN(0));
                msgBuilder.append("PRINT TIME: ");
                // The footer stamps the current time, user code and app version on every slip,
                // using the same layout in all three slip methods.
                msgBuilder.append(GENESIS.DTO.format(new Date()));
                msgBuilder.append(" [");
                msgBuilder.append(GENESIS.CURRENT_USERCODE);
                msgBuilder.append("][V:");
                msgBuilder.append(GENESIS.APP_VERSION);
                msgBuilder.append("]\n");
                // The feed lines are appended before CUT_PAPER, so the footer is advanced before
                // any cut.
                msgBuilder.append(Utils.CharReplicate("\n", LinesAtEnd));
                if (cutslip) { msgBuilder.append(PrinterCommands.CUT_PAPER()); }
            }
            return msgBuilder;
        }catch (Exception e){e.fillInStackTrace();}
        return msgBuilder;
    }

    /**
     * This builds a voucher slip from a detail line: Description1 as the title, Text2 as the PIN,
     * Text4 as the call centre number, optional LineNotes and a QR code of Text3.
     */
    public static StringBuilder VOUCHER_Slip(Bitmap logo,SysBranch sysBranch,DOCDetails dDetails){
        StringBuilder msgBuilder = new StringBuilder(4096);
        // In this method and in MyPin, the settings are read outside the try block, so a failure
        // while reading them reaches the caller. The other two slip methods swallow it instead.
        int LinesAtEnd = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));
        if(LinesAtEnd<=0){LinesAtEnd=5;}
        String charSet = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
        boolean cutslip = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");
        boolean plainBackground = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");
        // A null dDetails returns an empty builder without even the reset command.
        if (dDetails != null) {
            try {
                int LinePrintLength = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));

                msgBuilder.append(PrinterCommands.RESET());
                msgBuilder.append(MySlipTitle(dDetails.Description1, "", logo));
                if(sysBranch!=null) {msgBuilder.append(MyBranchInfo(sysBranch));}
                // When the plain background setting is on, the big text size and reversed
                // background are skipped, but the "PIN" label and value still print.
                if(!plainBackground){
                    msgBuilder.append(PrinterCommands.V_ALIGN(1));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                    msgBuilder.append(Utils.ByteString(charSet, EscPosPrinterCommands.TEXT_SIZE_BIG));
                }
                msgBuilder.append("PIN"); msgBuilder.append("\n");
                if(!plainBackground){msgBuilder.append(PrinterCommands.BACKGROUND_MODE(1));}
                msgBuilder.append(dDetails.Text2);
                msgBuilder.append("\n");
                // Background and text size are restored only under the same condition that changed
                // them, so the two blocks must stay paired.
                if(!plainBackground){msgBuilder.append(PrinterCommands.BACKGROUND_MODE(0));
                    msgBuilder.append(Utils.ByteString(charSet, EscPosPrinterCommands.TEXT_SIZE_NORMAL));}
                msgBuilder.append("\n");
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                msgBuilder.append(PrinterCommands.V_ALIGN(0));
                String CallCenter = "Call Center: "+dDetails.Text4;
                // The call centre line is padded to the configured line length (setting 41) so
                // that it sits centred without depending on the alignment command.
                msgBuilder.append(Utils.FullSizeString_CENTER(CallCenter, " ", LinePrintLength)); msgBuilder.append("\n");
                // A null LineNotes throws here. The catch then returns the slip without the QR
                // code and footer.
                if(!dDetails.LineNotes.isEmpty()){
                    msgBuilder.append(PrinterCommands.V_ALIGN(1));
                    msgBuilder.append(dDetails.LineNotes); msgBuilder.append("\n");
                    msgBuilder.append(PrinterCommands.V_ALIGN(0));
                }
                msgBuilder.append(PrinterCommands.V_ALIGN(1));
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                // The QR code encodes Text3, while Text2 is the value printed as the PIN above.
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.getPrintQRCode(dDetails.Text3, 16, 0)));
                msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(2)));
                msgBuilder.append(PrinterCommands.V_ALIGN(0));
                msgBuilder.append("PRINT TIME: ");
                msgBuilder.append(GENESIS.DTO.format(new Date()));
                msgBuilder.append(" [");
                msgBuilder.append(GENESIS.CURRENT_USERCODE);
                msgBuilder.append("][V:");
                msgBuilder.append(GENESIS.APP_VERSION);
                msgBuilder.append("]\n");
                msgBuilder.append(Utils.CharReplicate("\n", LinesAtEnd));
                if(cutslip) {msgBuilder.append(PrinterCommands.CUT_PAPER());}
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
        return msgBuilder;
    }

    /**
     * blueStock is dereferenced without a null check. If it is null, the catch below returns the
     * text built so far, which already holds the reset, big-size, reversed-background and centre
     * commands.
     */
    public static StringBuilder MyPin(DOCHeader docHeader,SysBranch sysBranch,BlueStock blueStock){
        StringBuilder msgBuilder = new StringBuilder(4096);
        int LinesAtEnd = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));
        if(LinesAtEnd<=0){LinesAtEnd=5;}
        String charSet = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
        boolean cutslip = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");
        try {
            int LinePrintLength = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));
            String printLineString = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);

            msgBuilder.append(PrinterCommands.RESET());
//--- Text header
            msgBuilder.append(Utils.ByteString(charSet, EscPosPrinterCommands.TEXT_SIZE_BIG));
            msgBuilder.append(PrinterCommands.BACKGROUND_MODE(1));
            msgBuilder.append(PrinterCommands.V_ALIGN(1));
            // Header text uses "||" as a line break. split drops trailing empty entries, so
            // "A||B||" yields two lines, "A" and "B". Unlike the body loops, no newline is
            // appended between the centred header lines here.
            String[] Lines = blueStock.TextHeader.replace("||", "\n").split("\n");
            for(String Str:Lines){
                msgBuilder.append(Utils.FullSizeString_CENTER(Str,  " ", LinePrintLength)); }
            msgBuilder.append("\n");
            msgBuilder.append(PrinterCommands.V_ALIGN(0));
            msgBuilder.append(PrinterCommands.BACKGROUND_MODE(0));
            msgBuilder.append("\n");
            msgBuilder.append(Utils.ByteString(charSet, EscPosPrinterCommands.TEXT_SIZE_NORMAL));
            // Branch info is appended after the text size is set back to normal, so it prints at
            // normal size.
            if(sysBranch!=null) {msgBuilder.append(MyBranchInfo(sysBranch));}
//---Document Information
            if(docHeader!=null)
            {
                // A null DocNo or TranDate throws here. The catch then returns text that stops in
                // the document information section.
                if (!docHeader.DocNo.isEmpty())
                {
                    msgBuilder.append("Document No. : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(docHeader.DocNo);
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                }
                if (!docHeader.TranDate.isEmpty())
                {
                    msgBuilder.append("Transaction Date : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(docHeader.TranDate);
                    msgBuilder.append(" ");
                    msgBuilder.append(docHeader.TranTime);
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                }
                // These stock fields print only when docHeader is non-null, even though they come
                // from blueStock.
                if (!blueStock.StockID.isEmpty())
                {
                    msgBuilder.append("Stock ID : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(blueStock.StockID);
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                }
                // A TransRef of zero is treated as absent, and Ref below follows the same rule.
                if (blueStock.TransRef !=0)
                {
                    msgBuilder.append("Transaction Reference : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(blueStock.TransRef);
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                }
                if (blueStock.Ref !=0)
                {
                    msgBuilder.append("Reference : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(blueStock.Ref);
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                }
                if (!blueStock.Serial.isEmpty())
                {
                    msgBuilder.append("Serial : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(blueStock.Serial);
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                }
                if (!blueStock.BarCode.isEmpty())
                {
                    msgBuilder.append("Barcode : ");
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOn()));
                    msgBuilder.append(blueStock.BarCode);
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.boldOff()));
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
                }
            }
            msgBuilder.append(PrinterCommands.V_ALIGN(1));
            msgBuilder.append(Utils.CharReplicate(printLineString, LinePrintLength));
            msgBuilder.append("\n");
            msgBuilder.append(Utils.ByteString(charSet, EscPosPrinterCommands.TEXT_SIZE_BIG));
            msgBuilder.append("PIN");
            msgBuilder.append("\n");
            msgBuilder.append("\n");
            msgBuilder.append(PrinterCommands.BACKGROUND_MODE(1));
            msgBuilder.append(blueStock.PIN);
            msgBuilder.append("\n");
            msgBuilder.append(PrinterCommands.BACKGROUND_MODE(0));
            msgBuilder.append(Utils.ByteString(charSet, EscPosPrinterCommands.TEXT_SIZE_NORMAL));
            msgBuilder.append("\n");
            // Body, help and footer texts follow the same "||" line-break rule as the header. Each
            // resulting line is printed left as given, followed by its own newline.
            Lines = blueStock.TextBody.replace("||", "\n").split("\n");
            for(String Str:Lines){
                msgBuilder.append(Str);msgBuilder.append("\n"); }
            Lines = blueStock.TextHelp.replace("||", "\n").split("\n");
            for(String Str:Lines){
                msgBuilder.append(Str);msgBuilder.append("\n"); }
            Lines = blueStock.TextFooter.replace("||", "\n").split("\n");
            for(String Str:Lines){
                msgBuilder.append(Str);msgBuilder.append("\n"); }
            msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.nextLine(1)));
            msgBuilder.append(PrinterCommands.V_ALIGN(0));

            msgBuilder.append(PrinterCommands.V_ALIGN(1));
            // A barcode prints only when TransRef is non-zero. A non-empty BarCode takes
            // precedence, and otherwise the TransRef number is encoded as its decimal string.
            if (blueStock.TransRef != 0) {
                if (blueStock.BarCode.isEmpty()) {
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.getPrintBarCode(String.valueOf(blueStock.TransRef), 4, 80, 3, 2)));
                    msgBuilder.append("\n");
                } else {
                    msgBuilder.append(Utils.ByteString(charSet, PrinterCommands.getPrintBarCode(blueStock.BarCode, 4, 80, 3, 2)));
                    msgBuilder.append("\n");
                }
            }
            msgBuilder.append(PrinterCommands.V_ALIGN(0));
            msgBuilder.append("PRINT TIME: ");
            msgBuilder.append(GENESIS.DTO.format(new Date()));
            msgBuilder.append(" [");
            msgBuilder.append(GENESIS.CURRENT_USERCODE);
            msgBuilder.append("][V:");
            msgBuilder.append(GENESIS.APP_VERSION);
            msgBuilder.append("]\n");
            msgBuilder.append(Utils.CharReplicate("\n", LinesAtEnd));
            if (cutslip) { msgBuilder.append(PrinterCommands.CUT_PAPER()); }
        }catch (Exception e) {
            e.fillInStackTrace();
        }
        return msgBuilder;
    }
}
