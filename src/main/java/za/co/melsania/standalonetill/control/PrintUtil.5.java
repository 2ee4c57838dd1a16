package za.co.melsania.standalonetill.control;
import android.graphics.Bitmap;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;

public class PrintUtil {
  /**
   * Builds the printer text for a stock-take summary slip: header, item rows for report type 2 or
   * 3, value totals, barcode, print time, padding and an optional cut. Returns an empty buffer
   * when loHead is null. Settings read are 310 row limit, 308 trailing blank lines, 309 encoding
   * for printer command bytes, 304 receipt mode, 307 auto cut, 41 line width and 42 separator
   * text.
   */
  public static StringBuilder STKTAKE_SUMMARY_Slip(Bitmap bmpLogo, SysBranch oBranch, STKSTakeHead loHead, SYSWH loWH,
                                                   List<STKSTakeSummary> loDetail, String psReportType){
    StringBuilder loStrBuff = new StringBuilder(4096);

    int iNumofLines     = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 310));
    // A padding of 0 or below becomes 5 blank lines.
    int iLinePadding    = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));if (iLinePadding <= 0 ) iLinePadding = 5;
    String sEncoding    = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
    // Receipt mode ("Y") leaves out bold, alignment and barcode commands. RESET and the paper cut
    // are still sent.
    boolean bIsReceipt  = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");
    boolean bAutoCut  = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");

    if (loHead != null) try {
      String sStars = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
      // An empty separator setting falls back to "*".
      if (sStars.isEmpty()) sStars = "*";
      int iNumofChars = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));

      loStrBuff.append(PrinterCommands.RESET());   //INITIALIZATION
      loStrBuff.append(MySlipTitle("*** STOCK TAKING ***", loHead.Details,  bmpLogo));
      if (oBranch != null) loStrBuff.append(MyBranchInfo(oBranch));

      if (loHead.BatchNo>0) {
        loStrBuff.append("No. :");
        // Bold is switched off right after the value, so the next label prints normal.
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOn())); //BOLD ON
        loStrBuff.append(loHead.BatchNo);
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOff())); //BOLD OFF
        loStrBuff.append("\n");
      }


      if (!loHead.WH.isEmpty()) {
        loStrBuff.append("Warehouse :");
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOn())); //BOLD ON
        // The name with the code in brackets is used only when loWH carries a non-empty code.
        // Otherwise the slip shows just the code from loHead.
        if (loWH!=null && loWH.WH != null && !loWH.WH.isEmpty()) {
          loStrBuff.append(loWH.WHNAME)
                   .append(" [")
                   .append(loHead.WH)
                   .append("]");
        } else {
          loStrBuff.append(loHead.WH);
        }
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOff())); //BOLD OFF
        loStrBuff.append("\n");
      }

      if (!loHead.BatchDate.isEmpty()) {
        loStrBuff.append("Date  :");
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOn())); //BOLD ON
        loStrBuff.append(loHead.BatchDate).append(" ");
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOff())); //BOLD OFF
        loStrBuff.append("\n");
      }

      /* STATUS = O - Open; C - Counting; P - Pending adjustment; A - Adjusted(Closed)*/
      loStrBuff.append("Status: ");
      if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOn())); //BOLD ON
      switch (loHead.Status) {
        case "O": loStrBuff.append("Open"); break;
        case "C": loStrBuff.append("Counting"); break;
        case "P": loStrBuff.append("Pending Adjustment"); break;
        case "A": loStrBuff.append("Adjusted (Closed)"); break;
        // Any status code outside O, C, P and A prints this placeholder text.
        default:  loStrBuff.append("Even me i don't know!"); break;
      }
      if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOff())); //BOLD Off
      loStrBuff.append("\n");

      // Every centred block is followed by a return to left, so later lines start left aligned.
      if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(1));   // set center align
      loStrBuff.append(Utils.CharReplicate(sStars, iNumofChars));
      loStrBuff.append("\n");
      if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));     // set left align

            /* MAIN INFO */
      int iRowCounter = 0;
      double dCountQty = 0.00;

      switch (psReportType.trim().toUpperCase()) {
        case "3":
            if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(1));   // set center align
            loStrBuff.append("I T E M   D E T A I L S ::-\n");
            if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));     // set left align
            for ( STKSTakeSummary loSlip : loDetail ) {
              iRowCounter++;
              // The counter is raised before the test. With a limit of 10, the eleventh row stops
              // the loop at a counter of 11, so 10 rows are printed. A limit of 0 or below lists
              // every row.
              if (iRowCounter > iNumofLines && iNumofLines > 0) break;

              String sDescrip = loSlip.Description1;
              String sStockCd = loSlip.StockCode;
              double dCountx  = loSlip.TotalCount;
              // COUNT QTY sums only the rows printed. Totals are skipped whenever the limit stops
              // the loop, so a printed total always covers the whole list.
              dCountQty += dCountx;
              loStrBuff.append(sDescrip).append("\n")
                       .append("Item Code: ").append(sStockCd).append("\n")
              ;
              // The count and on-hand lines are right aligned, then the divider is centred, then
              // alignment goes back to left for the next item.
              if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(2));   // set align
              loStrBuff.append("Count: ").append(Utils.formatWeight(dCountx))
                       .append(" @ ").append(Utils.formatDecimal(loSlip.CostExcl)).append(" \n")
                       .append("OnHand Before: ").append(Utils.formatWeight(loSlip.Onhand))
                       .append(" |  Adjust Qty.: ").append(Utils.formatWeight(loSlip.AdjustQty))
                       .append("\n")
              ;
              if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(1));   // set center align
              loStrBuff.append(Utils.CharReplicate("-", iNumofChars)).append("\n");
              if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));     // set left align
            }
            break;
        // Report type 2 centres the on-hand/adjust line and the divider together and prints no
        // cost line.
        case "2":
            if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(1));   // set center align
            loStrBuff.append("I T E M   D E T A I L S ::-\n");
            if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));     // set left align
            for ( STKSTakeSummary loSlip : loDetail ) {
              iRowCounter++;
              if (iRowCounter > iNumofLines && iNumofLines > 0) break;

              String sDescrip = loSlip.Description1;
              String sStockCd = loSlip.StockCode;
              double dCountx  = loSlip.TotalCount;
              dCountQty += dCountx;
              loStrBuff.append(sDescrip).append("\n");
              loStrBuff.append("Item Code: ").append(sStockCd).append("\n");
              if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(1));   // set center align
              loStrBuff.append("OnHand Before: ").append(Utils.formatWeight(loSlip.Onhand))
                       .append(" |  Adjust Qty.: ").append(Utils.formatWeight(loSlip.AdjustQty))
                       .append("\n");
              loStrBuff.append(Utils.CharReplicate("-", iNumofChars)).append("\n");
              if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));     // set left align
             }
            break;
      }


      // Totals are right aligned. Alignment returns to left before the barcode block.
      if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(2));

      // Each amount is filled out to 12 characters with dots, and the whole line is then filled to
      // the line width with spaces, so the three values line up.
      loStrBuff.append(Utils.FullSizeString("ADJUSTMENT VALUE:" + Utils.FullSizeString(Utils.format2Decimal(loHead.AdjustValue), ".",12), " ", iNumofChars)).append("\n");
      loStrBuff.append(Utils.FullSizeString("STOCK VALUE:" + Utils.FullSizeString(Utils.format2Decimal(loHead.StockValue), ".",12), " ", iNumofChars)).append("\n");
      loStrBuff.append(Utils.FullSizeString("COUNT VALUE:" + Utils.FullSizeString(Utils.format2Decimal(loHead.CountValue), ".",12), " ", iNumofChars)).append("\n");
      loStrBuff.append(Utils.CharReplicate("-", iNumofChars)).append("\n");

      // Totals appear only when the row count stayed below the limit or no limit is set. Reaching
      // the limit, even with exactly that many rows, leaves them out. A negative limit never stops
      // the loop but also never prints them. With a report type other than 2 or 3 no rows are
      // listed, so COUNT QTY shows 0 while COUNT LINES still shows the full list size.
      if (iRowCounter < iNumofLines || iNumofLines == 0) {
        loStrBuff.append(Utils.FullSizeString("COUNT LINES:" + Utils.FullSizeString(loDetail.size() +"", ".",12), " ", iNumofChars)).append("\n");
        loStrBuff.append(Utils.FullSizeString("COUNT QTY:" + Utils.FullSizeString(Utils.formatWeight(dCountQty), ".",12), " ", iNumofChars)).append("\n");
      }
      loStrBuff.append("\n");

      if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));

      if (!bIsReceipt) {
        loStrBuff.append(PrinterCommands.V_ALIGN(1));
        // The barcode data is "61" followed by the batch number filled out with "0" to 10
        // characters. For batch 123 that gives 12 characters in all.
        String sBarcode = "61" + Utils.FullSizeString(String.valueOf(loHead.BatchNo), "0", 10); //#BARCODE
        loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.getPrintBarCode(sBarcode, 4, 80, 3, 2)));
        loStrBuff.append("\n");
        loStrBuff.append(PrinterCommands.V_ALIGN(0));
      }

      loStrBuff.append("PRINT TIME: ").append(GENESIS.DTO.format(new Date()))
               .append(" [").append(GENESIS.CURRENT_USERCODE).append("]")
               .append("[V:").append(GENESIS.APP_VERSION).append("]\n");

      // Padding is added whether or not a cut follows.
      loStrBuff.append(Utils.CharReplicate("\n", iLinePadding));
      if (bAutoCut)
        return loStrBuff.append(PrinterCommands.CUT_PAPER());        //CUT PAPER
      else
        return loStrBuff;
    } catch (Exception e) { e.fillInStackTrace(); }
    return loStrBuff;
  }



  /**
   * Same layout and the same settings, null handling and exception handling as
   * STKTAKE_SUMMARY_Slip. Here rows come from STKSTakeCounts and also show count name and page
   * number.
   */
  public static StringBuilder STKTAKE_COUNT_Slip(Bitmap bmpLogo, SysBranch oBranch, STKSTakeHead loHead, SYSWH loWH,
                                                   List<STKSTakeCounts> loDetail, String psReportType){
    StringBuilder loStrBuff = new StringBuilder(4096);

    int iNumofLines     = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 310));
    int iLinePadding    = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));if (iLinePadding <= 0 ) iLinePadding = 5;
    String sEncoding    = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
    boolean bIsReceipt  = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");
    boolean bAutoCut  = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");

    if (loHead != null) try {
      String sStars = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
      if (sStars.isEmpty()) sStars = "*";
      int iNumofChars = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));

      loStrBuff.append(PrinterCommands.RESET());   //INITIALIZATION
      loStrBuff.append(MySlipTitle("* STOCK TAKING COUNTS *", loHead.Details,  bmpLogo));
      if (oBranch != null) loStrBuff.append(MyBranchInfo(oBranch));

      if (loHead.BatchNo>0) {
        loStrBuff.append("No. :");
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOn())); //BOLD ON
        loStrBuff.append(loHead.BatchNo);
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOff())); //BOLD OFF
        loStrBuff.append("\n");
      }


      if (!loHead.WH.isEmpty()) {
        loStrBuff.append("Warehouse :");
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOn())); //BOLD ON
        if (loWH!=null && loWH.WH != null && !loWH.WH.isEmpty()) {
          loStrBuff.append(loWH.WHNAME)
                   .append(" [")
                   .append(loHead.WH)
                   .append("]");
        } else {
          loStrBuff.append(loHead.WH);
        }
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOff())); //BOLD OFF
        loStrBuff.append("\n");
      }

      if (!loHead.BatchDate.isEmpty()) {
        loStrBuff.append("Date  :");
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOn())); //BOLD ON
        loStrBuff.append(loHead.BatchDate).append(" ");
        if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOff())); //BOLD OFF
        loStrBuff.append("\n");
      }

      /* STATUS = O - Open; C - Counting; P - Pending adjustment; A - Adjusted(Closed)*/
      loStrBuff.append("Status: ");
      if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOn())); //BOLD ON
      switch (loHead.Status) {
          case "O": loStrBuff.append("Open"); break;
          case "C": loStrBuff.append("Counting"); break;
          case "P": loStrBuff.append("Pending Adjustment"); break;
          case "A": loStrBuff.append("Adjusted (Closed)"); break;
          default:  loStrBuff.append("Even me i don't know!"); break;
      }
      if (!bIsReceipt) loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.boldOff())); //BOLD Off
      loStrBuff.append("\n");

      if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(1));   // set center align
      loStrBuff.append(Utils.CharReplicate(sStars, iNumofChars));
      loStrBuff.append("\n");
      if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));     // set left align

      /* MAIN INFO */
      int iRowCounter = 0;
      double dCountQty = 0.00;

      switch (psReportType.trim().toUpperCase()) {
          case "3":
              if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(1));   // set center align
              loStrBuff.append("I T E M   D E T A I L S ::-\n");
              if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));     // set left align
              for ( STKSTakeCounts loCount : loDetail ) {
                  iRowCounter++;
                  if (iRowCounter > iNumofLines && iNumofLines > 0) break;

                  String sDescrip = loCount.Description1;
                  String sStockCd = loCount.StockCode;
                  // COUNT QTY sums CountLinkQty, not CountQty.
                  double dCountx  =  loCount.CountLinkQty;
                  dCountQty += dCountx;
                  loStrBuff.append(sDescrip).append("\n")
                           .append("Item Code: ").append(sStockCd).append("\n")
                  ;
                  if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(2));   // set align
                  // Report type 3 adds the cost line. Type 2 below leaves it out and centres the
                  // count lines with the divider.
                  loStrBuff.append("Cost: ").append(Utils.formatDecimal(loCount.CostExcl)).append(" \n")
                           .append("Count Qty: ").append(Utils.formatWeight(loCount.CountQty))
                           .append(" |  Count Link.Qty.: ").append(Utils.formatWeight(loCount.CountLinkQty))
                           .append("\n")
                           .append("Count Name: ").append(loCount.CountName)
                           .append("\n")
                           .append("Page No: ").append(loCount.PageNo)
                           .append("\n")
                  ;
                  if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(1));   // set center align
                  loStrBuff.append(Utils.CharReplicate("-", iNumofChars)).append("\n");
                  if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));     // set left align
              }
              break;
          case "2":
              if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(1));   // set center align
              loStrBuff.append("I T E M   D E T A I L S ::-\n");
              if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));     // set left align
              for ( STKSTakeCounts loCount : loDetail ) {
                  iRowCounter++;
                  // Same row limit rule as type 3: the counter passes the limit before the loop
                  // stops.
                  if (iRowCounter > iNumofLines && iNumofLines > 0) break;

                  String sDescrip = loCount.Description1;
                  String sStockCd = loCount.StockCode;
                  double dCountx  = loCount.CountLinkQty;
                  dCountQty += dCountx;
                  loStrBuff.append(sDescrip).append("\n");
                  loStrBuff.append("Item Code: ").append(sStockCd).append("\n");
                  if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(1));   // set center align
                  loStrBuff.append("Count Qty: ").append(Utils.formatWeight(loCount.CountQty))
                           .append(" |  Count Link.Qty.: ").append(Utils.formatWeight(loCount.CountLinkQty))
                           .append("\n")
                           .append("Count Name: ").append(loCount.CountName)
                           .append("\n")
                           .append("Page No: ").append(loCount.PageNo)
                           .append("\n");
                  loStrBuff.append(Utils.CharReplicate("-", iNumofChars)).append("\n");
                  if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));     // set left align
              }
              break;
      }


      if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(2));

      loStrBuff.append(Utils.FullSizeString("ADJUSTMENT VALUE:" + Utils.FullSizeString(Utils.format2Decimal(loHead.AdjustValue), ".",12), " ", iNumofChars)).append("\n");
      loStrBuff.append(Utils.FullSizeString("STOCK VALUE:" + Utils.FullSizeString(Utils.format2Decimal(loHead.StockValue), ".",12), " ", iNumofChars)).append("\n");
      loStrBuff.append(Utils.FullSizeString("COUNT VALUE:" + Utils.FullSizeString(Utils.format2Decimal(loHead.CountValue), ".",12), " ", iNumofChars)).append("\n");
      loStrBuff.append(Utils.CharReplicate("-", iNumofChars)).append("\n");

      if (iRowCounter < iNumofLines || iNumofLines == 0) {
          loStrBuff.append(Utils.FullSizeString("COUNT LINES:" + Utils.FullSizeString(loDetail.size() +"", ".",12), " ", iNumofChars)).append("\n");
          loStrBuff.append(Utils.FullSizeString("COUNT QTY:" + Utils.FullSizeString(Utils.formatWeight(dCountQty), ".",12), " ", iNumofChars)).append("\n");
      }
      loStrBuff.append("\n");

      if (!bIsReceipt) loStrBuff.append(PrinterCommands.V_ALIGN(0));

      if (!bIsReceipt) {
          loStrBuff.append(PrinterCommands.V_ALIGN(1));
          String sBarcode = "61" + Utils.FullSizeString(String.valueOf(loHead.BatchNo), "0", 10); //#BARCODE
          loStrBuff.append(Utils.ByteString(sEncoding, PrinterCommands.getPrintBarCode(sBarcode, 4, 80, 3, 2)));
          loStrBuff.append("\n");
          loStrBuff.append(PrinterCommands.V_ALIGN(0));
      }

      loStrBuff.append("PRINT TIME: ").append(GENESIS.DTO.format(new Date()))
               .append(" [").append(GENESIS.CURRENT_USERCODE).append("]")
               .append("[V:").append(GENESIS.APP_VERSION).append("]\n");

      loStrBuff.append(Utils.CharReplicate("\n", iLinePadding));
      if (bAutoCut)
          return loStrBuff.append(PrinterCommands.CUT_PAPER());        //CUT PAPER
      else
          return loStrBuff;
    } catch (Exception e) { e.fillInStackTrace(); }
    return loStrBuff;
  }




}
