package za.co.melsania.standalonetill.control;
import android.graphics.Bitmap;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.printers.EscPosPrinterCommands;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.TempPayments;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.control.printers.PrintJobManager;
import za.co.melsania.genesissystems.model.BlueMeterStock;
import za.co.melsania.genesissystems.model.BlueStock;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.MyAppActivity;

@SuppressWarnings("ConstantConditions")
public class PrintUtil {
    /*
    this class purpose is help to generate pos print slip for different slips
     */

    private static final int DEFAULT_SLIP_CAPACITY = 4096;
    private static final int DEFAULT_HTML_CAPACITY = 16384;

    private static String divider(String separator, int width) {
        return Utils.CharReplicate(separator, width);
    }

    private static String resolveItemCode(String plu, String ean) {
        // Prefer EAN when available; otherwise fall back to PLU.
        if (ean.isEmpty()) {
            return plu;
        }
        return ean;
    }

    public static StringBuilder MySlipTitle(String title, String subtitle, Bitmap logo){
        StringBuilder myslip = new StringBuilder(DEFAULT_SLIP_CAPACITY);
        try
        {
            // System parameters have value
            String pos_seperator = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
            String pos_om = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
            String PR_PAPER_WIDTH = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41);
            int number_pos_print_length = Utils.String2Int(PR_PAPER_WIDTH);
            
            // if Simple print
            boolean simpleset = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");

            // Receipt title append
            if (!simpleset)
            myslip.append(PrinterCommands.V_ALIGN(1));
            if (!simpleset)
            myslip.append(Utils.ByteString(pos_om, EscPosPrinterCommands.TEXT_SIZE_BIG));
            myslip.append(title);myslip.append("\n");
            if (!simpleset)
            myslip.append(Utils.ByteString(pos_om, EscPosPrinterCommands.TEXT_SIZE_NORMAL));
            
            if (!simpleset)
            myslip.append(PrinterCommands.V_ALIGN(0)); // Reset alignment

            // Subtitle append
            if (!subtitle.isEmpty()) {
                if (!simpleset)
                myslip.append(PrinterCommands.V_ALIGN(1));
                if (!simpleset)
                myslip.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                myslip.append(Utils.FullSizeString_CENTER(subtitle, " ", number_pos_print_length));
                if (!simpleset)
                myslip.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                if (!simpleset)
                myslip.append(PrinterCommands.V_ALIGN(0)); // Reset alignment
                myslip.append("\n");
            }

            // header bottom seperator
            myslip = myslip.append(divider(pos_seperator, number_pos_print_length));
            myslip = myslip.append("\n");


            // if show logo on pos receipt
            if (!simpleset && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                if (logo != null) {
                    myslip.append(Utils.ByteString(pos_om, EscPosPrinterCommands.bitmapToBytes(logo, false)));
                    myslip.append("\n");
                }
            }
        }
        catch (Exception ex) {
            ex.fillInStackTrace();
        }
        return myslip;
    }

    public static StringBuilder MyBranchInfo(SysBranch sys_branch){
        StringBuilder myslip = new StringBuilder(DEFAULT_SLIP_CAPACITY);
        try
        {
            // System parameters have value
            String pos_seperator = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
            String PR_PAPER_WIDTH = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41);
            int number_pos_print_length = Utils.String2Int(PR_PAPER_WIDTH);
            // check if simply set print on receipts in genesis
            boolean simpleset = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");

            // join address parts with ", " instead of new lines
            boolean 	n_Config_BS_ADDRESS = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 961).equalsIgnoreCase("Y");

            if (sys_branch != null) {
                if (!simpleset) myslip.append(PrinterCommands.V_ALIGN(1));
                // Branch address
                // name
                String BusAddress = "";
                if (!sys_branch.BRName.trim().isEmpty()) {
                    BusAddress += sys_branch.BRName;
                }
                // line 1
                if (!sys_branch.BRBusAddress1.trim().isEmpty()) {
                    if ((BusAddress.length() + (sys_branch.BRBusAddress1).length()) > number_pos_print_length) {
                        myslip.append(Utils.FullSizeString_END(BusAddress.trim(), " ", number_pos_print_length));
                        myslip.append("\n");
                        BusAddress = "";
                    }
                    if (BusAddress.trim().isEmpty()) {
                        BusAddress += sys_branch.BRBusAddress1.trim();
                    }
                    else BusAddress += ((n_Config_BS_ADDRESS) ? ", " : "\n") + sys_branch.BRBusAddress1.trim();
                }
                // line 2
                if (!sys_branch.BRBusAddress2.trim().isEmpty()) {
                    if ((BusAddress.length() + (sys_branch.BRBusAddress2).length()) > number_pos_print_length) {
                        myslip.append(Utils.FullSizeString_END(BusAddress.trim(), " ", number_pos_print_length));
                        myslip.append("\n");
                        BusAddress = "";
                    }
                    if (BusAddress.trim().isEmpty()) {
                        BusAddress += sys_branch.BRBusAddress2.trim();
                    }
                    else BusAddress += ((n_Config_BS_ADDRESS) ? ", " : "\n") + sys_branch.BRBusAddress2.trim();
                }
                // line 3
                if (!sys_branch.BRBusAddress3.trim().isEmpty()) {
                    if ((BusAddress.length() + (sys_branch.BRBusAddress3).length()) > number_pos_print_length) {
                        myslip.append(Utils.FullSizeString_END(BusAddress.trim(), " ", number_pos_print_length));
                        myslip.append("\n");
                        BusAddress = "";
                    }
                    if (BusAddress.trim().isEmpty()) {
                        BusAddress += sys_branch.BRBusAddress3.trim();
                    }
                    else BusAddress += ((n_Config_BS_ADDRESS) ? ", " : "\n") + sys_branch.BRBusAddress3.trim();
                }
                // line 4
                if (!sys_branch.BRBusAddress4.trim().isEmpty()) {
                    if ((BusAddress.length() + (sys_branch.BRBusAddress4).length()) > number_pos_print_length) {
                        myslip.append(Utils.FullSizeString_END(BusAddress.trim(), " ", number_pos_print_length));
                        myslip.append("\n");
                        BusAddress = "";
                    }
                    if (BusAddress.trim().isEmpty()) {
                        BusAddress += sys_branch.BRBusAddress4.trim();
                    }
                    else BusAddress += ((n_Config_BS_ADDRESS) ? ", " : "\n") + sys_branch.BRBusAddress4.trim();

                }

                if (!BusAddress.trim().isEmpty()) {
                    myslip.append(Utils.FullSizeString_END(BusAddress.trim(), " ", number_pos_print_length));
                    myslip.append("\n");
                }

                // Business Phone
                if (!sys_branch.BRTel.trim().isEmpty()) {
                    myslip.append(Utils.FullSizeString_END("Phone : ".concat(sys_branch.BRTel.trim()), " ", number_pos_print_length));
                    myslip.append("\n");
                }// Business Fax
                if (!sys_branch.BRFax.trim().isEmpty()) {
                    myslip.append(Utils.FullSizeString_END("Fax : ".concat(sys_branch.BRFax.trim()), " ", number_pos_print_length));
                    myslip.append("\n");
                }// Business Email
                if (!sys_branch.BREmail.trim().isEmpty()) {
                    myslip.append(Utils.FullSizeString_END("Email : ".concat(sys_branch.BREmail.trim()), " ", number_pos_print_length));
                    myslip.append("\n");
                }

                // Other Company Information
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 943).equalsIgnoreCase("Y")) {
                    if (!sys_branch.BRRegNo.trim().isEmpty()) {
                        myslip.append(Utils.FullSizeString_END("Reg No : ".concat(sys_branch.BRRegNo.trim()), " ", number_pos_print_length));
                        myslip.append("\n");
                    }
                    if (!sys_branch.BRVATNo.trim().isEmpty()) {
                        myslip.append(Utils.FullSizeString_END("VAT No : ".concat(sys_branch.BRVATNo.trim()), " ", number_pos_print_length));
                        myslip.append("\n");
                    }
                }// Other Company Information

                if (!simpleset) myslip.append(PrinterCommands.V_ALIGN(0)); // Reset alignment
            }// Branch address
            myslip = myslip.append(divider(pos_seperator, number_pos_print_length));
            myslip = myslip.append("\n");

        }
        catch (Exception ex) {
            ex.fillInStackTrace();
        }
        return myslip;
    }

    public static StringBuilder MyPaymentInfo(String TRANTYPE,String TRN,String FIX,TempPayments tempPayments){
        StringBuilder sb = new StringBuilder(DEFAULT_SLIP_CAPACITY);
        try
        {
            String pos_om = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
            String PR_PAPER_WIDTH = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41);
            int number_pos_print_length = Utils.String2Int(PR_PAPER_WIDTH);
            String pos_seperator = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);

            // if Simple print
            boolean simpleset = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");

            // add payment info
            // pos Entry
            if (!tempPayments.CCPOSEntry.isEmpty()) {

                if(TRANTYPE.equalsIgnoreCase("shop2shop")){
                    sb.append("ShopName : ");
                }
                else sb.append("POS Entry : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCPOSEntry.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");

            }
            
            // MerchantID
            if (!tempPayments.CCMerchantID.isEmpty()) {
                if(TRANTYPE.equalsIgnoreCase("shop2shop")){
                    sb.append("ShopCode : ");
                }
                else sb.append("Merchant ID : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCMerchantID.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // TerminalID
            if (!tempPayments.CCTerminalID.isEmpty()) {
                sb.append("Terminal ID : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCTerminalID.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CARDNO
            if (!tempPayments.CARDNO.isEmpty()) {
                sb.append("Card No: ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CARDNO.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CARDNAME
            if (!tempPayments.CARDNAME.isEmpty()) {
                sb.append("Card Name : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CARDNAME.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CARDCVC
            if (!tempPayments.CARDCVC.isEmpty()) {
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CARDCVC.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCSessionID
            if (!tempPayments.CCSessionID.isEmpty()) {
                sb.append("Session ID : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCSessionID.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCAcceptorID
            if (!tempPayments.CCAcceptorID.isEmpty()) {
                sb.append("Acceptor ID : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCAcceptorID.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCRRN
            if (!tempPayments.CCRRN.isEmpty()) {
                sb.append("RRN : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCRRN.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCUUID
            if (!tempPayments.CCUUID.isEmpty()) {
                sb.append("UUID : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCUUID.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCEMVAppLabel
            if (!tempPayments.CCEMVAppLabel.isEmpty() && !TRANTYPE.equalsIgnoreCase("shop2shop")) {
                sb.append("App Label : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCEMVAppLabel.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCEMVAID
            if (!tempPayments.CCEMVAID.isEmpty()) {
                sb.append("AID : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCEMVAID.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCEMVTVR
            if (!tempPayments.CCEMVTVR.isEmpty()) {
                sb.append("TVR : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCEMVTVR.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCEMVTSI
            if (!tempPayments.CCEMVTSI.isEmpty()) {
                sb.append("TSI : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCEMVTSI.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCEMVTC
            if (!tempPayments.CCEMVTC.isEmpty()) {
                sb.append("TC : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCEMVTC.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCAuthID
            if (!tempPayments.CCAuthID.isEmpty()) {
                sb.append("Auth ID : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCAuthID.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCPinStatement
            if (!tempPayments.CCPinStatement.isEmpty()) {
                sb.append("Pin Statement : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCPinStatement.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }

            // CCMerchantRef
            if (!tempPayments.CCMerchantRef.isEmpty()) {
                sb.append("Ref : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CCMerchantRef.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }


            // Time
            if (!tempPayments.CASHUPDATE.isEmpty()) {
                sb.append("Time : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.CASHUPDATE.trim()); sb.append(" "); sb.append(tempPayments.CASHUPTIME.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");

            }
            else if (!tempPayments.TRANDATE.isEmpty()) {
                sb.append("Date : ");
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
                sb.append(tempPayments.TRANDATE.trim());
                if (!simpleset)
                sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
                sb.append("\n");
            }


            // start append total
            if (!simpleset)
            sb.append(PrinterCommands.V_ALIGN(1));
            sb = sb.append(divider(pos_seperator, number_pos_print_length));
            sb.append("\n");
            if (!simpleset)
            sb.append(PrinterCommands.V_ALIGN(0)); // Reset alignment

            sb.append("TOTAL : ");
            if (!simpleset)
            sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOn()));
            sb.append(Utils.format2Decimal(tempPayments.AMOUNT));
            if (!simpleset)
            sb.append(Utils.ByteString(pos_om, PrinterCommands.boldOff()));
            sb.append("\n");

            // receipt bottom seperator
            if (!simpleset)
            sb.append(PrinterCommands.V_ALIGN(1));
            sb = sb.append(divider(pos_seperator, number_pos_print_length));
            sb.append("\n");
            if (!simpleset)
            sb.append(PrinterCommands.V_ALIGN(0)); // Reset alignment



        // if footer is not empty then fill and print
            if (!TRN.isEmpty()) {

                // justif center
                if (!simpleset)
                sb.append(PrinterCommands.V_ALIGN(1));

                // footer upper line
                sb.append(TRN);sb.append("\n");

                // add footer lower line
                if (!FIX.isEmpty()) {
                    sb.append(FIX);sb.append("\n");
                }

                // reset justify
                if (!simpleset)
                sb.append(PrinterCommands.V_ALIGN(0)); // Reset alignment
            }

        }
        catch (Exception ex) {
            ex.fillInStackTrace();
        }

        return sb;
    }

    /**
     * Builds printable receipt text for debtor balances, QR code slips, vouchers and PIN slips.
     */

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
                    if (!stock.Fixed_Receipt.isEmpty()){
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
                                    totA = totA + stpDet.Quantity; totI = totI + stpDet.TotalExcl;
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
                                    totN = totN + stpDet.Quantity; totD = totD + stpDet.TotalExcl;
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

    /**
     * Builds the printable output for the till: a picking slip as a string of text and printer
     * commands, and a stock receiving or return document as HTML that is turned into a PDF.
     */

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

    /**
     * Static helpers that build a document as one HTML string and hand it to ReportUtils to render as
     * a PDF file. They hold no state, and every call builds its HTML from scratch.
     */

        /**
         * Builds the picking slip PDF. details must be non-null, because the for-each loop
         * dereferences it. An empty list gives the column headings with no rows. The header blocks
         * tolerate a null head, but naming the file does not (see below).
         */
        public static File GeneratePICKSLIP_PDF(Context context, SysBranch sysBranch_Current,String Path ,DEBMaster debmast, ORDPickSlipHdr head, List<ORDPickSlipDet> details){

            // Initial capacity of 16 * 1024 = 16384 chars avoids early regrowth for typical slips.
            // The builder still grows past this when needed.
            StringBuilder sb_html = new StringBuilder(1024*16);

            // One outer table holds everything. thead carries the branch header and the
            // customer/slip block, tbody carries the line items, and tfoot follows. Opening and
            // closing tags are appended in matching order, so any new block must close its own
            // tags before the next section starts.
            sb_html.append("<table style='width:100%'>");
            sb_html.append("<thead>");
            sb_html.append("<tr>");
            sb_html.append("<td>");
            sb_html.append(ReportUtils.Get_FILE_HEADER(sysBranch_Current, "ORDER PICKING",""));
            sb_html.append("</td>");
            sb_html.append("</tr>");
            // The customer and slip block is only written when head is present. Its row and cell
            // are closed again at the end of this if.
            if(head!=null){
                sb_html.append("<tr>");
                sb_html.append("<td>");
                //LEFT RIGHT Side
                sb_html.append("<table style='width:100%'>");
                sb_html.append("<tr >");
                sb_html.append("<td class='col-6  left  p-1'>");
                //LEFT
                try {
                    // Any exception while building the barcode is swallowed so the rest of the PDF
                    // is still produced. The <br/> is inside the try, so it is skipped together
                    // with the barcode. The slip number goes through Utils.FullSizeString with "0"
                    // and 10, and "61" is put in front of the result.
                    sb_html.append(ReportUtils.GenerateBarcode("61" + Utils.FullSizeString(head.PickSlipNo + "", "0", 10), 200, 50));
                    sb_html.append("<br/>");
                }catch(Exception e){e.fillInStackTrace();}

                if(debmast != null) {
                    // Every debtor field is dereferenced with isEmpty(), so each must be a
                    // non-null string. An empty field drops its whole line, label included,
                    // instead of printing a blank value.
                    if (!debmast.Name.isEmpty()) {
                        sb_html.append("<b>");
                        sb_html.append(debmast.Name);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.Account.isEmpty()) {
                        sb_html.append("Account: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.Account);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.BusAddress1.isEmpty()) {
                        sb_html.append("<b>");
                        sb_html.append(debmast.BusAddress1);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.BusAddress2.isEmpty()) {
                        sb_html.append("<b>");
                        sb_html.append(debmast.BusAddress2);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.BusAddress3.isEmpty()) {
                        sb_html.append("<b>");
                        sb_html.append(debmast.BusAddress3);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.BusPostCode.isEmpty()) {
                        sb_html.append("<b>");
                        sb_html.append(debmast.BusPostCode);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.Telephone.isEmpty()) {
                        sb_html.append("Telephone: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.Telephone);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.Fax.isEmpty()) {
                        sb_html.append("Fax: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.Fax);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.Email.isEmpty()) {
                        sb_html.append("Email: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.Email);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.CORegNo.isEmpty()) {
                        sb_html.append("Reg No: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.CORegNo);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                    if (!debmast.VATNumber.isEmpty()) {
                        sb_html.append("VAT Number: ");
                        sb_html.append("<b>");
                        sb_html.append(debmast.VATNumber);
                        sb_html.append("</b>");
                        sb_html.append("<br/>");
                    }
                }
                sb_html.append("</td>");
                sb_html.append("<td class='col-6 right p-1'>");
                //RIGHT
                sb_html.append("<table class='bordered' style='width:100%'>");
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Slip No. :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.PickSlipNo);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");

                // DocNo must be non-null. When it is empty the Invoice No. row is left out
                // entirely.
                if(!head.DocNo.isEmpty()) {
                    sb_html.append("<tr >");
                    sb_html.append("<td class='right'>Invoice No. :</td>");
                    sb_html.append("<td class='right'><b>");
                    sb_html.append(head.DocNo);
                    sb_html.append("</b></td>");
                    sb_html.append("</tr>");
                }
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Created :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.CreateDate);
                sb_html.append(" ");
                sb_html.append(head.CreateTime);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");

                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Print DTO :</td>");
                sb_html.append("<td class='right'><b>");
                // The print timestamp and user code come from the moment of printing, not from the
                // slip, so two prints of the same slip differ here.
                sb_html.append(GENESIS.DTO.format(new Date()));
                sb_html.append(" U: ");
                sb_html.append(GENESIS.CURRENT_USERCODE);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");

                sb_html.append("</table>");

                sb_html.append("</td>");
                sb_html.append("</tr>");
                sb_html.append("</table>");
                sb_html.append("</td>");
                sb_html.append("</tr>");
            }

            sb_html.append("</thead>");
            sb_html.append("<tbody>");
            sb_html.append("<tr>");
            sb_html.append("<td>");
            sb_html.append("<table class='bordered' style='width:100%'>");
            sb_html.append("<thead class='border'>");
            sb_html.append("<tr >");
            sb_html.append("<th class='left bg-light-gray p-1'>Stock Code</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Description</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Units</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Order Qty.</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Already Picked</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Picked Qty</th>");
            sb_html.append("</tr>");
            sb_html.append("</thead>");
            sb_html.append("<tbody>");

            for(ORDPickSlipDet det : details){

                String stockcode = det.StockCode;
                // A non-empty LinkCode replaces StockCode in the printed code column. An empty
                // LinkCode keeps StockCode.
                if(!det.LinkCode.isEmpty())stockcode = det.LinkCode;

                String description = det.Description1;

                // Order, unit, already-picked and pick quantities all go through
                // Utils.formatWeight, so every quantity column uses the same number format.
                String qty = Utils.formatWeight(det.OrdQty);

                sb_html.append("<tr >");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(stockcode );
                sb_html.append("</td>");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(description );
                sb_html.append("</td>");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(Utils.formatWeight( det.Unit) );
                sb_html.append("</td>");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(qty );
                sb_html.append("</td>");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(Utils.formatWeight( det.AlreadyPicked) );
                sb_html.append("</td>");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(Utils.formatWeight( det.PickQty) );
                sb_html.append("</td>");
                sb_html.append("</tr>");
            }

            sb_html.append("</tbody>");
            sb_html.append("</table>");
            sb_html.append("</td>");
            sb_html.append("</tr>");

            sb_html.append("</tbody>");
            // The footer row is only added when head is present, and it is written with an empty
            // cell.
            if(head!=null) {
                sb_html.append("<tfoot>");

                sb_html.append("<tr>");
                sb_html.append("<td>");

                sb_html.append("</td>");
                sb_html.append("</tr>");

                sb_html.append("</tfoot>");
            }
            sb_html.append("</table>");

            // A null or empty Path falls through to the overload without a path, so ReportUtils
            // decides the location. Both branches pass the same name and HTML.
            if(Path != null && !Path.isEmpty()){
                // head is required here even though the blocks above skip it when null.
                // Objects.requireNonNull throws NullPointerException for a null head, and only
                // after the whole HTML has been built. The file name is "PICK_" followed by the
                // slip number.
                return ReportUtils.createPdfFromHtml_file(context,"PICK_"+ Objects.requireNonNull(head).PickSlipNo, Path, sb_html.toString());
            }else{
                return ReportUtils.createPdfFromHtml_file(context,"PICK_"+ Objects.requireNonNull(head).PickSlipNo, sb_html.toString());
            }
        }
    
    
        /**
         * Builds the park sale PDF. head must be non-null, because it is dereferenced from the
         * barcode step onward with no check. till, debmast and rep may each be null, in which case
         * the matching values from head are printed instead. details must be non-null.
         */
        public static File GenerateParkSales_PDF(Context context,SysBranch sysBranch_Current,String Path ,POSTillMaster till,DEBMaster debmast,SysSalesRep rep,DOCHeader head,List<DOCDetails> details){
            
            StringBuilder sb_html = new StringBuilder(1024*16);

            sb_html.append("<table style='width:100%'>");
            sb_html.append("<thead>");
            sb_html.append("<tr>");
            sb_html.append("<td>");
            sb_html.append(ReportUtils.Get_FILE_HEADER(sysBranch_Current, "PARK SALE",""));
            sb_html.append("</td>");
            sb_html.append("</tr>");

            sb_html.append("<tr>");
            sb_html.append("<td>");
            //LEFT RIGHT Side
            sb_html.append("<table style='width:100%'>");
            sb_html.append("<tr >");
            sb_html.append("<td class='col-6  left  p-1'>");

            //LEFT
            try {
                // The same swallow-and-continue rule as the picking slip barcode applies here.
                // DocNo is passed to FullSizeString directly, so it must be a String.
                sb_html.append(ReportUtils.GenerateBarcode("61" + Utils.FullSizeString(head.DocNo,"0",10), 200, 50));
                sb_html.append("<br/>");
            }catch(Exception e){e.fillInStackTrace();}

            // The debtor record takes priority over the header's own customer fields. Only one of
            // the two sets is ever printed.
            if (debmast != null) {
                if (!debmast.Name.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(debmast.Name);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.Account.isEmpty()) {
                    sb_html.append("Account: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.Account);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.BusAddress1.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(debmast.BusAddress1);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.BusAddress2.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(debmast.BusAddress2);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.BusAddress3.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(debmast.BusAddress3);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.BusPostCode.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(debmast.BusPostCode);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.Telephone.isEmpty()) {
                    sb_html.append("Telephone: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.Telephone);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.Fax.isEmpty()) {
                    sb_html.append("Fax: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.Fax);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.Email.isEmpty()) {
                    sb_html.append("Email: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.Email);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if(!debmast.CORegNo.isEmpty()) {
                    sb_html.append("Reg No: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.CORegNo);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!debmast.VATNumber.isEmpty()) {
                    sb_html.append("VAT Number: ");
                    sb_html.append("<b>");
                    sb_html.append(debmast.VATNumber);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
            }else{
                //No debtor: use the details stored on the document header
                if (!head.Name.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(head.Name);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Account.isEmpty()) {
                    sb_html.append("Account: ");
                    sb_html.append("<b>");
                    sb_html.append(head.Account);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Address1.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(head.Address1);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Address2.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(head.Address2);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Address3.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(head.Address3);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Address4.isEmpty()) {
                    sb_html.append("<b>");
                    sb_html.append(head.Address4);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Telephone.isEmpty()) {
                    sb_html.append("Telephone: ");
                    sb_html.append("<b>");
                    sb_html.append(head.Telephone);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if (!head.Fax.isEmpty()) {
                    sb_html.append("Fax: ");
                    sb_html.append("<b>");
                    sb_html.append(head.Fax);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
                if(!head.RegNo.isEmpty()) {
                    sb_html.append("Reg No: ");
                    sb_html.append("<b>");
                    sb_html.append(head.RegNo);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }

                if(!head.VATNumber.isEmpty()) {
                    sb_html.append("VAT Number: ");
                    sb_html.append("<b>");
                    sb_html.append(head.VATNumber);
                    sb_html.append("</b>");
                    sb_html.append("<br/>");
                }
            }

            sb_html.append("</td>");
            sb_html.append("<td class='col-6 right p-1'>");
            //RIGHT
            sb_html.append("<table class='bordered' style='width:100%'>");
            sb_html.append("<tr >");
            sb_html.append("<td class='right'>Document No. :</td>");
            sb_html.append("<td class='right'><b>");
            sb_html.append(head.DocNo);
            sb_html.append("</b></td>");
            sb_html.append("</tr>");

            // This row shows head.TillNo whenever it is non-empty, regardless of till. When till
            // is null, the same value appears again in the Till row below.
            if(!head.TillNo.isEmpty()) {
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Till No. :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.TillNo);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");
            }

            // A supplied rep prints as code plus name in brackets. Without a rep, head.SalesRep is
            // printed alone, and nothing is printed if that is empty.
            if(rep != null){
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Rep :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(rep.RepCode);
                sb_html.append(" [");
                sb_html.append(rep.RepName );
                sb_html.append("]</b></td>");
                sb_html.append("</tr>");
            }else{
                if(!head.SalesRep.isEmpty()) {
                    sb_html.append("<tr >");
                    sb_html.append("<td class='right'>Rep :</td>");
                    sb_html.append("<td class='right'><b>");
                    sb_html.append(head.SalesRep);
                    sb_html.append("</b></td>");
                    sb_html.append("</tr>");
                }
            }

            // A supplied till prints as TILLNO plus NAME in brackets. Otherwise head.TillNo is
            // used if non-empty.
            if(till!=null) {
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Till :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(till.TILLNO);
                sb_html.append(" [");
                sb_html.append(till.NAME);
                sb_html.append("]</b></td>");
                sb_html.append("</tr>");
            }else{
                if(!head.TillNo.isEmpty()) {
                    sb_html.append("<tr >");
                    sb_html.append("<td class='right'>Till :</td>");
                    sb_html.append("<td class='right'><b>");
                    sb_html.append(head.TillNo);
                    sb_html.append("</b></td>");
                    sb_html.append("</tr>");
                }
            }
            
            // Only positive cash-up numbers are shown. Zero and negatives leave the row out.
            if(head.CashUpnumber>0) {
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Cash-Np Number :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.CashUpnumber);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");
            }
            
            if(!head.Reference.isEmpty()) {
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Reference :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.Reference);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");
            }

            if(!head.Details.isEmpty()) {
                sb_html.append("<tr >");
                sb_html.append("<td class='right'>Details :</td>");
                sb_html.append("<td class='right'><b>");
                sb_html.append(head.Details);
                sb_html.append("</b></td>");
                sb_html.append("</tr>");
            }


            sb_html.append("<tr >");
            sb_html.append("<td class='right'>Date :</td>");
            sb_html.append("<td class='right'><b>");
            // TranDate is printed exactly as stored on the header, while the print time below is
            // formatted with GENESIS.DTO.
            sb_html.append(head.TranDate);
            sb_html.append("</b></td>");
            sb_html.append("</tr>");

            sb_html.append("<tr >");
            sb_html.append("<td class='right'>Print DTO :</td>");
            sb_html.append("<td class='right'><b>");
            sb_html.append(GENESIS.DTO.format(new Date()));
            sb_html.append(" U: ");
            sb_html.append(GENESIS.CURRENT_USERCODE);
            sb_html.append("</b></td>");
            sb_html.append("</tr>");


            sb_html.append("</table>");

            sb_html.append("</td>");
            sb_html.append("</tr>");
            sb_html.append("</table>");
            sb_html.append("</td>");
            sb_html.append("</tr>");

            sb_html.append("</thead>");
            sb_html.append("<tbody>");
            sb_html.append("<tr>");
            sb_html.append("<td>");

            sb_html.append("<table class='bordered' style='width:100%'>");

            sb_html.append("<thead class='border'>");
            sb_html.append("<tr >");
            sb_html.append("<th class='left bg-light-gray p-1'>Stock Code</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Description</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Units</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Qty</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>Price</th>");
            sb_html.append("<th class='font-size-9 left bg-light-gray p-1'>VAT</th>");
            sb_html.append("<th class='font-size-9 right bg-light-gray p-1'>Total</th>");
            sb_html.append("</tr>");
            sb_html.append("</thead>");
            sb_html.append("<tbody>");

            for(DOCDetails det : details){

                String stockcode = det.StockCode;
                if(!det.LinkCode.isEmpty())stockcode = det.LinkCode;

                String description = det.Description1;
                // The barcode goes into the description cell on its own line, so no extra column
                // is needed.
                if(!det.BarCode.isEmpty()){
                    description += "<br>Barcode: <b>"+det.BarCode+"</b>";
                }
                String qty = Utils.formatWeight(det.Quantity);

                sb_html.append("<tr >");
                sb_html.append("<td class='left p-1'>");
                sb_html.append(stockcode );
                sb_html.append("</td>");

                sb_html.append("<td class='left p-1'>");
                sb_html.append(description );
                sb_html.append("</td>");

                sb_html.append("<td class='left p-1'>");
                sb_html.append(Utils.formatWeight( det.Units) );
                sb_html.append("</td>");

                sb_html.append("<td class='left p-1'>");
                sb_html.append(qty );
                sb_html.append("</td>");

                // "E" (any case) selects exclusive figures: PriceExcl and LineTotalExcl. Any other
                // value, including empty, prints Price and LineTotal. LineVAT is printed the same
                // way in both branches. VATIndicator must be non-null.
                if(head.VATIndicator.equalsIgnoreCase("E")) {
                    sb_html.append("<td class='left p-1'>");
                    sb_html.append(Utils.format2Decimal(det.PriceExcl));
                    sb_html.append("</td>");

                    sb_html.append("<td class='left p-1'>");
                    sb_html.append(Utils.format2Decimal( det.LineVAT) );
                    sb_html.append("</td>");

                    sb_html.append("<td class='right p-1'>");
                    sb_html.append(Utils.format2Decimal( det.LineTotalExcl) );
                    sb_html.append("</td>");

                }else{
                    sb_html.append("<td class='left p-1'>");
                    sb_html.append(Utils.format2Decimal( det.Price) );
                    sb_html.append("</td>");

                    sb_html.append("<td class='left p-1'>");
                    sb_html.append(Utils.format2Decimal( det.LineVAT) );
                    sb_html.append("</td>");

                    sb_html.append("<td class='right p-1'>");
                    sb_html.append(Utils.format2Decimal( det.LineTotal) );
                    sb_html.append("</td>");
                }
                sb_html.append("</tr>");

                // Line notes get their own row under the item row they belong to. Items without
                // notes add no row.
                if(!det.LineNotes.isEmpty()){
                    sb_html.append("<tr >");
                    sb_html.append("<td class='left p-1' colspan='6'>");
                    sb_html.append(det.LineNotes);
                    sb_html.append("</td>");
                    sb_html.append("</tr>");
                }
            }

            sb_html.append("</tbody>");
            sb_html.append("</table>");
            sb_html.append("</td>");
            sb_html.append("</tr>");

            sb_html.append("</tbody>");


            // The outer footer wraps a nested totals table that has its own tfoot.
            sb_html.append("<tfoot>");

            sb_html.append("<tr>");
            sb_html.append("<td>");

            sb_html.append("<table class='bordered' style='width:100%'>");

            sb_html.append("<tfoot>");

            // When system setting 943 reads "Y" (any case), Sub-Total (TotalExcl) and V.A.T
            // (TotalVAT) rows are shown above the Total. Otherwise only TotalIncl is shown.
            // Number_Map_String must return a non-null string for the comparison.
            if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 943).equalsIgnoreCase("Y")){
                sb_html.append("<tr >");
                sb_html.append("<th class='left bg-light-gray p-1'>Sub-Total</th>");
                sb_html.append("<th class='right p-1'>");
                sb_html.append(Utils.format2Decimal(head.TotalExcl));
                sb_html.append("</th>");
                sb_html.append("</tr>");
                sb_html.append("<tr >");
                sb_html.append("<th class='left bg-light-gray  p-1'>V.A.T</th>");
                sb_html.append("<th class='right  p-1'>");
                sb_html.append(Utils.format2Decimal(head.TotalVAT));
                sb_html.append("</th>");
                sb_html.append("</tr>");
            }
            // TotalIncl is always printed, whatever the setting above.
            sb_html.append("<tr >");
            sb_html.append("<th class='left bg-light-gray p-1'>Total</th>");
            sb_html.append("<th class='right p-1'>");
            sb_html.append(Utils.format2Decimal(head.TotalIncl));
            sb_html.append("</th>");
            sb_html.append("</tr>");
            sb_html.append("</tfoot>");

            sb_html.append("</table>");

            sb_html.append("</td>");
            sb_html.append("</tr>");

            sb_html.append("</tfoot>");

            sb_html.append("</table>");

            // The file name is head.TXTP, an underscore, then DocNo. A DocNo of 1001 gives a name
            // ending in "_1001". A null or empty Path uses the overload without a path, as for
            // picking slips.
            if(Path != null && !Path.isEmpty()){
                return ReportUtils.createPdfFromHtml_file(context,head.TXTP+"_"+head.DocNo, Path, sb_html.toString());
            }else{
                return ReportUtils.createPdfFromHtml_file(context,head.TXTP+"_"+head.DocNo, sb_html.toString());
            }
            
        }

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

    /**
     * Turns stock documents, expense payouts and stock take batches into HTML
     * and hands that HTML to the report helpers to produce a PDF file.
     */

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

    /**
     * Builds printable slips and payment documents.
     */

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
        if (!Master.BusAddress2.isEmpty()) {
            htmlString.append("<b>").append(Master.BusAddress2).append("</b><br/>");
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

    /**
     * Builds a park-sale slip as one string mixing text and printer command sequences, ready to
     * send to the printer. The parameters Branch, TillMaster and Rep may each be null, and their
     * sections are then reduced or skipped.
     */
    public static StringBuilder Park_Slip(Bitmap Logo,
                                          SysBranch Branch,
                                          POSTillMaster TillMaster,
                                          SysSalesRep Rep,
                                          DOCHeader HDR, List<DOCDetails> dets,
                                          String sliptype) {

        StringBuilder ByteStream = new StringBuilder(4096);

        int ShowItems = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 310));
        int ft = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));
        // A missing or non-positive feed count falls back to 5 blank lines before the optional
        // cut.
        if (ft <= 0) ft = 5;
        String PrinterCode = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
        // Paper is cut only when setting 307 is "Y", compared case-insensitively.
        boolean FullCut = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y") ? true : false);

        // With no header nothing is printed and the empty builder is returned. The settings above
        // have already been read by then.
        if (HDR == null)
            return ByteStream;

        try {


            // When setting 304 is "Y", every bold and alignment command is left out, so the slip
            // carries plain text only. The barcode and its alignment are skipped too.
            boolean SLIP_NOFORMAT = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y") ? true : false);
            String SLIP_SEPARATOR = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
            // An empty separator setting falls back to "*", so the separator line is never blank.
            if (SLIP_SEPARATOR.isEmpty()) SLIP_SEPARATOR = "*";

            // LineWidth sets how many characters each separator and dash line repeats.
            int LineWidth = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));


            // The reset comes first so that bold or alignment left over from an earlier job does
            // not carry into this slip.
            ByteStream = ByteStream.append(PrinterCommands.RESET());
            ByteStream = ByteStream.append(MySlipTitle("*** PARK SALE ***", "", Logo));

            //Branch Info
            if (Branch != null) {
                ByteStream = ByteStream.append(MyBranchInfo(Branch));
            }

            if (!HDR.DocNo.isEmpty()) {
                ByteStream = ByteStream.append("Park No. :");
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(HDR.DocNo);
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }
            if (!HDR.TranDate.isEmpty()) {
                ByteStream = ByteStream.append("Park Date  :");
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(HDR.TranDate);
                ByteStream = ByteStream.append(" ");
                ByteStream = ByteStream.append(HDR.TranTime);
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }

            if (!HDR.TillNo.isEmpty()) {
                ByteStream = ByteStream.append("Till: ");
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(HDR.TillNo);
                ByteStream = ByteStream.append("/");
                // The till name is left blank when no till master is given.
                ByteStream = ByteStream.append((TillMaster != null ? TillMaster.NAME : ""));

                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }

            // When there is no Rep object or its code is empty, the rep code stored on the header
            // is printed instead, without a bracketed name.
            if(Rep!=null && !Rep.RepCode.isEmpty()){
                ByteStream = ByteStream.append("Rep: ");
                if(!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(Rep.RepCode);
                ByteStream = ByteStream.append("[");
                ByteStream = ByteStream.append(Rep.RepName);
                ByteStream = ByteStream.append("]");
                if(!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }else{
                ByteStream = ByteStream.append("Rep: ");
                if(!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(HDR.SalesRep);
                if(!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }

            // Customer output depends on Name alone. Account is printed in front of the bracketed
            // name even if it is empty.
            if (!HDR.Name.isEmpty()) {
                ByteStream = ByteStream.append("Customer: ");
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(HDR.Account);
                ByteStream = ByteStream.append("[");
                ByteStream = ByteStream.append(HDR.Name);
                ByteStream = ByteStream.append("]");
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }

            if (!HDR.RegNo.isEmpty()) {
                ByteStream = ByteStream.append("Reg No. : ");
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(HDR.RegNo);
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }

            if (!HDR.VATNumber.isEmpty()) {
                ByteStream = ByteStream.append("VAT No. : ");
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(HDR.VATNumber);
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }

            // The four delivery address parts are joined with ", " and empty parts are skipped.
            // Parts "1 Main Rd", "", "Town", "" give "1 Main Rd, Town". If every part is empty, no
            // Address line is printed.
            String AddressLine = HDR.DeliveryAddress1;
            if (!HDR.DeliveryAddress2.isEmpty()) {
                if (!AddressLine.isEmpty())
                    AddressLine += ", ";
                AddressLine += HDR.DeliveryAddress2;
            }
            if (!HDR.DeliveryAddress3.isEmpty()) {
                if (!AddressLine.isEmpty())
                    AddressLine += ", ";
                AddressLine += HDR.DeliveryAddress3;
            }
            if (!HDR.DeliveryAddress4.isEmpty()) {
                if (!AddressLine.isEmpty())
                    AddressLine += ", ";
                AddressLine += HDR.DeliveryAddress4;
            }
            if (!AddressLine.isEmpty()) {
                ByteStream = ByteStream.append("Address : ");
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(AddressLine);
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }
            if (!HDR.Contact.isEmpty()) {
                ByteStream = ByteStream.append("Contact : ");
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(HDR.Contact);
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }
            if (!HDR.Telephone.isEmpty()) {
                ByteStream = ByteStream.append("Telephone : ");
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(HDR.Telephone);
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }

            if (!HDR.Details.isEmpty()) {
                ByteStream = ByteStream.append("Details: ");
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOn()));
                ByteStream = ByteStream.append(HDR.Details);
                if (!SLIP_NOFORMAT)
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.boldOff()));
                ByteStream = ByteStream.append("\n");
            }


            // alignment: 0 = left, 1 = centre, 2 = right
            if (!SLIP_NOFORMAT)
                ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(1));
            // The separator line is centred and then left alignment is restored, so the following
            // text does not inherit centring.
            ByteStream = ByteStream.append(Utils.CharReplicate(SLIP_SEPARATOR, LineWidth));
            ByteStream = ByteStream.append("\n");
            if (!SLIP_NOFORMAT)
                ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(0));

            // Slip type "1" prints the header only. Type "2" adds description and code lines per
            // item, and type "3" also adds quantity, price and amount. Any other value prints no
            // item section, but the summary still follows.
            switch (sliptype.trim().toUpperCase()) {
                case "1":
                    break;
                case "2":
                    //Item Details
                    if (sliptype.trim().toUpperCase().equals("2")) {
                        if (!SLIP_NOFORMAT)
                            ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(1));
                        ByteStream = ByteStream.append("I T E M   D E T A I L S");
                        ByteStream = ByteStream.append("\n");
                        if (!SLIP_NOFORMAT)
                            ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(0));

                        long i = 0;
                        for (DOCDetails D : dets) {
                            i += 1;
                            // A ShowItems value of zero or less means no limit. With ShowItems =
                            // 3, the counter reaches 4 on the fourth line and the loop stops after
                            // printing three items.
                            if (i > ShowItems && ShowItems > 0)
                                break;

                            //Line 1
                            String ItemLine1 = D.Description1;
                            String ItemCode = D.StockCode;
                            // A non-empty LinkCode is printed in place of StockCode.
                            if (!D.LinkCode.isEmpty())
                                ItemCode = D.LinkCode;

                            ByteStream = ByteStream.append(ItemLine1);
                            ByteStream = ByteStream.append("\n");

                            //Line 2
                            ByteStream = ByteStream.append("Item Code: ");
                            ByteStream = ByteStream.append(ItemCode);
                            ByteStream = ByteStream.append(" | ");
                            ByteStream = ByteStream.append(D.BarCode);
                            ByteStream = ByteStream.append("\n");

                            // The dash line between items is centred like the separator above it,
                            // then left alignment is restored.
                            if (!SLIP_NOFORMAT)
                                ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(1));
                            ByteStream = ByteStream.append(Utils.CharReplicate("-", LineWidth));
                            ByteStream = ByteStream.append("\n");
                            if (!SLIP_NOFORMAT)
                                ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(0));

                        }
                    }

                    break;
                case "3":
                    //Item Details
                    if (sliptype.trim().toUpperCase().equals("3")) {
                        if (!SLIP_NOFORMAT)
                            ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(1));
                        ByteStream = ByteStream.append("I T E M   D E T A I L S");
                        ByteStream = ByteStream.append("\n");
                        if (!SLIP_NOFORMAT)
                            ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(0));
                        long i = 0;
                        for (DOCDetails D : dets) {
                            i += 1;
                            if (i > ShowItems && ShowItems > 0)
                                break;

                            String ItemLine1 = D.Description1;

                            String ItemCode = D.StockCode;
                            if (!D.LinkCode.isEmpty())
                                ItemCode = D.LinkCode;

                            double LineAmt = D.LineTotal;
                            // When till parameter 82 is "Y", lines of stock type "E" on POSCSH or
                            // POSASL transactions print with the sign flipped. A LineTotal of
                            // 25.00 prints as -25.00. Only the printed amount changes; D.LineTotal
                            // is left as it is.
                            if (Utils.Number_Map_String(GENESIS.USER_TIL_Param, 82).equalsIgnoreCase("Y")) {
                                if (D.TXTP.equalsIgnoreCase("POSCSH") || D.TXTP.equalsIgnoreCase("POSASL")) {
                                    if (D.StockType.equalsIgnoreCase("E")) {
                                        LineAmt = -1.00 * LineAmt;
                                    }
                                }
                            }

                            //Line 1
                            ByteStream = ByteStream.append(ItemLine1);

                            ByteStream = ByteStream.append("\n");
                            //Line 2
                            ByteStream = ByteStream.append("Item Code: ");
                            ByteStream = ByteStream.append(ItemCode);
                            ByteStream = ByteStream.append(" | ");
                            ByteStream = ByteStream.append(D.BarCode);
                            ByteStream = ByteStream.append("\n");

                            // The quantity, price and amount line is right-aligned. Left alignment
                            // is restored after the dash line below.
                            if (!SLIP_NOFORMAT)
                                ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(2));
                            // When setting 943 is "Y", the VAT rate is added in front, rounded to
                            // a whole percent, so 15.0 prints as "15%".
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 943).equalsIgnoreCase("Y"))
                                ByteStream = ByteStream.append(Math.round(D.VATRate) + "%  " + Utils.formatWeight(D.Quantity) + " @ " + Utils.format2Decimal(D.Price) + "    " + Utils.format2Decimal(LineAmt)).append("\n");
                            else
                                ByteStream = ByteStream.append(Utils.formatWeight(D.Quantity) + " @ " + Utils.format2Decimal(D.Price) + "    " + Utils.format2Decimal(LineAmt)).append("\n");


                            if (!SLIP_NOFORMAT)
                                ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(1));
                            ByteStream = ByteStream.append(Utils.CharReplicate("-", LineWidth));
                            ByteStream = ByteStream.append("\n");
                            if (!SLIP_NOFORMAT)
                                ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(0));

                        }
                    }
                    break;
            }

            //Summary
            if (!SLIP_NOFORMAT)
                ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(2));
            String Temp = Utils.format2Decimal(HDR.TotalIncl);
            ByteStream = ByteStream.append("Park Value: ").append(Utils.FullSizeString(Temp, " ", 12)).append("\n");


            ByteStream = ByteStream.append("\n");

            //Barcode
            if (!SLIP_NOFORMAT) {
                ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(0));
                // The barcode is centred, and left alignment is restored after it so the footer
                // starts at the margin.
                ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(1));
                if (!HDR.DocNo.isEmpty()) {
                    // The barcode value is the literal prefix "61" followed by DocNo, brought to
                    // 10 characters with '0' fill by FullSizeString. It is printed only when there
                    // is a park number.
                    ByteStream = ByteStream.append(Utils.ByteString(PrinterCode, PrinterCommands.getPrintBarCode("61" + Utils.FullSizeString(HDR.DocNo, "0", 10), 4, 80, 3, 2))).append("\n");
                }
                ByteStream = ByteStream.append(PrinterCommands.V_ALIGN(0));
            }

            // The footer records the print time, the current user code and the app version on
            // every slip.
            ByteStream = ByteStream.append("PRINT TIME: ").append(GENESIS.DTO.format(new Date())).append(" [").append(GENESIS.CURRENT_USERCODE).append("][V:").append(GENESIS.APP_VERSION).append("]\n");

            // Feeds ft blank lines so the footer moves clear of the print head before any cut.
            ByteStream = ByteStream.append(Utils.CharReplicate("\n", ft));


            // The cut command is the last thing added, so every preceding line is printed before
            // the paper is cut.
            if (FullCut)
                ByteStream = ByteStream.append(PrinterCommands.CUT_PAPER());

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        return ByteStream;
    }

    /**
     * Builds receipt and slip output as one text stream, with printer control codes placed inline
     * between the printed text.
     */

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

    public static StringBuilder Payment_Slip(hubDB myHubDB, Bitmap logo, DOCHeader aHeader, TempPayments aPAYMENT, String encoding, String dividerChar) {
        StringBuilder myRetunStr = new StringBuilder(4096);
        //new line at the end
        int endLines = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));
        // A line-feed count of zero or less from setting 308 falls back to 5, so there is always
        // blank paper after the footer before a cut.
        if (endLines <= 0) {
            endLines = 5;
        }
        //cut after print
        boolean printCut = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");
        // When setting 304 is "Y", no V_ALIGN codes are sent. In Voucher_Slip the same flag also
        // drops the bold codes and the barcode, leaving plain text only.
        boolean skipVAlign = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");
        try {
            int MAXCHARS = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));
            String MyTitle = "Payment";
            // The title stays "Payment" when no tender is found for this company and pay code.
            // "EFT" is used for tender type "TR", but only when the tender also has a non-empty
            // description.
            SysTender myTender = myHubDB.getSysTender(aHeader.CO, aPAYMENT.PAYCODE);
            if (myTender != null) {
                if ((myTender.TENDERDESC != null) && (!myTender.TENDERDESC.isEmpty())) {
                    if (myTender.TENDERTYPE.equalsIgnoreCase("TR")) {
                        MyTitle = "EFT";
                    } else {
                        MyTitle = myTender.TENDERDESC;
                    }
                } else {
                    MyTitle = "Payment";
                }
            }
            myRetunStr.append(PrinterCommands.RESET());
            // Payment slips pass an empty description to the title, unlike voucher slips, which
            // pass the voucher description.
            myRetunStr.append(MySlipTitle(MyTitle, "", logo));

            if (!skipVAlign) {
                myRetunStr.append(PrinterCommands.V_ALIGN(1));
            }

            myRetunStr.append(Utils.FullSizeString_CENTER("SLIP", " ", MAXCHARS)).append("\n");
            if (!skipVAlign) {
                myRetunStr.append(PrinterCommands.V_ALIGN(0));
            }
            myRetunStr.append(MyPaymentInfo(MyTitle, encoding, dividerChar, aPAYMENT));

            if (!skipVAlign) {
                myRetunStr.append(PrinterCommands.V_ALIGN(0));
            }

        } catch (Exception ex) {
            ex.fillInStackTrace();
        } finally {
            // This runs in finally, so the footer, feeds and cut are appended even when the tender
            // lookup or body formatting throws part-way.
            myRetunStr.append("PRINT TIME: ").append(GENESIS.DTO.format(new Date())).append(" [").append(GENESIS.CURRENT_USERCODE).append("][V:").append(GENESIS.APP_VERSION).append("]").append("\n");
            myRetunStr.append(Utils.CharReplicate("\n", endLines));
            if (printCut) {
                myRetunStr.append(PrinterCommands.CUT_PAPER());
            }
        }
        return myRetunStr;
    }

    public static StringBuilder Voucher_Slip(Bitmap logo, POSVoucher aVoucher) {
        // A null voucher returns an empty builder with no reset, footer, feed or cut, so nothing
        // at all reaches the printer.
        if (aVoucher == null) {
            return new StringBuilder();
        }
        // When setting 304 is "Y", all bold and alignment codes and the barcode are left out.
        boolean skipVAlign = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");

        StringBuilder myRetunStr = new StringBuilder(4096);
        //new line at the end
        int endLines = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));
        // A line-feed count of zero or less from setting 308 falls back to 5, as in Payment_Slip.
        if (endLines <= 0) {
            endLines = 5;
        }
        // Setting 309 gives the character encoding used to turn the bold and barcode byte commands
        // into string text.
        String encoding = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
        //cut after print
        boolean printCut = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");
        try {
            int MAXCHARS = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));
            String dividerChar = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
            String MyTitle = "Voucher";
            // For YOYO vouchers the title comes from setting 755, with "Yoyo Rewards" used when
            // that setting is empty.
            if (aVoucher.VOUCHERTXTP.equalsIgnoreCase("YOYO")) {
                MyTitle = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 755);
                if (MyTitle.isEmpty()) {
                    MyTitle = "Yoyo Rewards";
                }
            }
            myRetunStr.append(PrinterCommands.RESET());
            myRetunStr.append(MySlipTitle(MyTitle, aVoucher.DESCRIPTION, logo));

            // Each detail line is printed only when its field is non-empty. When bold is in use it
            // wraps the value only, not the label.
            if (!aVoucher.DOCNO.isEmpty()) {
                myRetunStr.append("Document No. : ");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                }
                myRetunStr.append(aVoucher.DOCNO);
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                }
                myRetunStr.append("\n");
            }
            if (!aVoucher.VOUCHERNO.isEmpty()) {
                myRetunStr.append("Voucher No. : ");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                }
                myRetunStr.append(aVoucher.VOUCHERNO);
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                }
                myRetunStr.append("\n");
            }
            if (!aVoucher.STATUS.isEmpty()) {
                myRetunStr.append("Status : ");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                }
                myRetunStr.append(aVoucher.STATUS);
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                }
                myRetunStr.append("\n");
            }
            if (!aVoucher.TILLNO.isEmpty()) {
                myRetunStr.append("Till : ");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                }
                myRetunStr.append(aVoucher.TILLNO);
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                }
                myRetunStr.append("\n");
            }
            if (!aVoucher.ACCOUNT.isEmpty()) {
                myRetunStr.append("Account : ");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                }
                myRetunStr.append(aVoucher.ACCOUNT);
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                }
                myRetunStr.append("\n");
            }
            if (!aVoucher.NAME.isEmpty()) {
                myRetunStr.append("Name : ");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                }
                myRetunStr.append(aVoucher.NAME);
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                }
                myRetunStr.append("\n");
            }
            if (!aVoucher.DATECREATED.isEmpty()) {
                myRetunStr.append("Date Created : ");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                }
                myRetunStr.append(aVoucher.DATECREATED);
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                }
                myRetunStr.append("\n");
            }
            // YOYO is checked first, so a YOYO voucher never prints the pension, issuer or auth
            // lines, whatever its VOUCHERTYPE.
            if (aVoucher.VOUCHERTXTP.equalsIgnoreCase("YOYO")) {
                if (!aVoucher.IDNO.isEmpty()) {
                    myRetunStr.append("wiCode : ");
                    if (!skipVAlign) {
                        myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                    }
                    myRetunStr.append(aVoucher.IDNO);
                    if (!skipVAlign) {
                        myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                    }
                    myRetunStr.append("\n");
                }
                if (!aVoucher.VOUCHERKEY.isEmpty()) {
                    myRetunStr.append("ID : ");
                    if (!skipVAlign) {
                        myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                    }
                    myRetunStr.append(aVoucher.VOUCHERKEY);
                    if (!skipVAlign) {
                        myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                    }
                    myRetunStr.append("\n");
                }
                if (!aVoucher.ReferenceNo.isEmpty()) {
                    myRetunStr.append("Reference : ");
                    if (!skipVAlign) {
                        myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                    }
                    myRetunStr.append(aVoucher.ReferenceNo);
                    if (!skipVAlign) {
                        myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                    }
                    myRetunStr.append("\n");
                }
            } else if (aVoucher.VOUCHERTYPE.equalsIgnoreCase("P")) {
                // The pension card value is always printed as asterisks; no voucher field is read
                // here.
                myRetunStr.append("Pension Card : ");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                }
                myRetunStr.append("**********");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                }
                myRetunStr.append("\n");
            } else if (aVoucher.VOUCHERTYPE.equalsIgnoreCase("G")) {
                // The issuer name is always printed as asterisks; no voucher field is read here.
                myRetunStr.append("Issuer Name : ");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                }
                myRetunStr.append("**********");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                }
                myRetunStr.append("\n");
            } else if (aVoucher.VOUCHERTYPE.equalsIgnoreCase("A")) {
                myRetunStr.append("Auth No : ");
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                }
                myRetunStr.append(aVoucher.EXTERNALNO);
                if (!skipVAlign) {
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                }
                myRetunStr.append("\n");
            }
            if (!skipVAlign) {
                myRetunStr.append(PrinterCommands.V_ALIGN(1));
            }
            myRetunStr.append(Utils.CharReplicate(dividerChar, MAXCHARS)).append("\n");
            if (!skipVAlign) {
                myRetunStr.append(PrinterCommands.V_ALIGN(0));
                myRetunStr.append(PrinterCommands.V_ALIGN(1));
                myRetunStr.append(PrinterCommands.V_ALIGN(0));

                myRetunStr.append(PrinterCommands.V_ALIGN(1));
            }
            // The amount has two decimals and is padded to 12 characters. The whole line is then
            // padded to the MAXCHARS width from setting 41.
            myRetunStr.append(Utils.FullSizeString("Amount..: " + Utils.FullSizeString(Utils.format2Decimal(aVoucher.AMOUNT), " ", 12), " ", MAXCHARS)).append("\n");
            if (!skipVAlign) {
                myRetunStr.append(PrinterCommands.V_ALIGN(1));
            }

            myRetunStr.append(Utils.CharReplicate(dividerChar, MAXCHARS)).append("\n");
            if (!skipVAlign) {
                myRetunStr.append(PrinterCommands.V_ALIGN(0));
            }

            // Pension vouchers get no reason, authorisation or signature block. Every other type
            // gets the signature lines even when DESCRIPTION is empty.
            if (!aVoucher.VOUCHERTYPE.equalsIgnoreCase("P")) {
                if (!aVoucher.DESCRIPTION.isEmpty()) {
                    myRetunStr.append("\n\n");
                    myRetunStr.append("Reason : ");
                    if (!skipVAlign) {
                        myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOn()));
                    }
                    myRetunStr.append(aVoucher.DESCRIPTION);
                    if (!skipVAlign) {
                        myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.boldOff()));
                    }
                    myRetunStr.append("\n");
                }
                myRetunStr.append("\n\n\n");
                myRetunStr.append("Authorised by : ______________________");
                myRetunStr.append("\n\n\n");
                myRetunStr.append("Signature : ______________________");
                myRetunStr.append("\n\n\n");
            }

            if (!skipVAlign) {
                myRetunStr.append(PrinterCommands.V_ALIGN(0));
                myRetunStr.append(PrinterCommands.V_ALIGN(1));

                // The barcode is only printed when skipVAlign is off, because it sits inside the
                // same setting-304 guard as the alignment codes.
                if (!aVoucher.VOUCHERNO.isEmpty()) {
                    // barcode of the voucher number: at most 12 digits, short numbers padded with a "61" prefix and zeros
                    String myVouchNo = aVoucher.VOUCHERNO.replace("-", "").trim();
                    if (myVouchNo.length() >= 12) {
                        myVouchNo = myVouchNo.substring(0, 12);
                    }
                    if (myVouchNo.length() < 12) {
                        myVouchNo = "61" + Utils.CharReplicate("0", (12 - myVouchNo.length())) + myVouchNo;
                    }
                    // The barcode value is derived from VOUCHERNO with dashes removed. Twelve or
                    // more characters are cut to the first 12. Shorter values get "61" plus enough
                    // zeros to make the number part 12 long, so the result is 14 characters:
                    // "1234-5678" becomes "12345678", then "61" + "0000" + "12345678" =
                    // "61000012345678".
                    myRetunStr.append(Utils.ByteString(encoding, PrinterCommands.getPrintBarCode(myVouchNo, 4, 80, 3, 2)));
                    myRetunStr.append("\n");
                }

                myRetunStr.append(PrinterCommands.V_ALIGN(0));
            }
            myRetunStr.append("\n\n\n");
        } catch (Exception ex) {
            ex.fillInStackTrace();
        } finally {
            // This runs in finally, so the print time, trailing feeds and optional cut are added
            // even when building the body throws. The caller then gets a partial slip that still
            // ends cleanly.
            myRetunStr.append("PRINT TIME: ").append(GENESIS.DTO.format(new Date())).append(" [").append(GENESIS.CURRENT_USERCODE).append("][V:").append(GENESIS.APP_VERSION).append("]").append("\n");
            myRetunStr.append(Utils.CharReplicate("\n", endLines));
            if (printCut) {
                myRetunStr.append(PrinterCommands.CUT_PAPER());
            }
        }
        return myRetunStr;
    }

    /**
     * Builds receipt text for slip printers and hands it to PrintJobManager. The Print, PrintJobs and
     * OpenDrawer methods return a SparseArray where key 0 holds a status code and key 1 holds a
     * message for the user.
     */

    /**
     * Builds a pay-in or pay-out slip. When TXTP is "POSDBR" the slip reads "PAY IN" and "Payer";
     * any other type reads "PAY OUT" and "Payee". When MyPayin is null the builder comes back
     * empty. If an exception is thrown, the text built up to that point is returned and the
     * exception is not rethrown.
     */
    public static StringBuilder Expense_Slip(Bitmap Logo, String Reprint, SysBranch Branch, POSTillMaster MyTill, POSPayout MyPayin) {
        StringBuilder SLIP = new StringBuilder(4096);
        // A setting of zero or less falls back to 5 blank lines fed at the end of the slip.
        int paragraphSpace = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308)); //Number of paragraphSpace (new lines)
        if (paragraphSpace <= 0) {
            paragraphSpace = 5;
        }
        String DEFAULT_CHAR_TYPE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);//Character Set
        // When this is "Y", PrintMode is true and every bold, alignment and barcode command is
        // left out, so the slip is plain text only.
        boolean PRINT_LINE_PER_ITEM = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y"); // When set, printer control codes are left out
        boolean ABSOLUTE_CUTTER = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");  // Auto Cutter enable?

        if (MyPayin != null) {
            try {

                String SLIP_DELIMITER;
                int SLIP_WIDTH;
                boolean PrintMode;
                SLIP_DELIMITER = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
                // An empty delimiter would make the rule lines print as blank lines, so "*" is
                // used instead.
                if (SLIP_DELIMITER.isEmpty()) {
                    SLIP_DELIMITER = "*";
                }

                // The width is used as configured. It sets both the length of the rule lines and
                // the width that the total lines are padded to.
                SLIP_WIDTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));
                PrintMode = PRINT_LINE_PER_ITEM;

                String SlipHeader = Reprint.equalsIgnoreCase("Y") ? (" RE-PRINT") : "";

                // Starting with RESET stops styling left over from an earlier job from carrying
                // into this slip.
                SLIP.append(PrinterCommands.RESET());
                if (MyPayin.TXTP.equalsIgnoreCase("POSDBR")) {
                    SLIP.append(MySlipTitle("*** PAY IN ***", SlipHeader, Logo));
                } else {
                    SLIP.append(MySlipTitle("*** PAY OUT ***", SlipHeader, Logo));
                }

                if (Branch != null) SLIP.append(MyBranchInfo(Branch));

                if (!MyPayin.DocNo.isEmpty()) {
                    if (MyPayin.TXTP.equalsIgnoreCase("POSDBR")) {
                        SLIP.append("Payin No. :");
                    } else {
                        SLIP.append("Payout No. :");
                    }
                    // Each boldOn must be matched by a boldOff before the newline. An unmatched
                    // boldOn would leave every following line bold.
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                    }
                    SLIP.append(MyPayin.DocNo);
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                    }
                    SLIP.append("\n");
                }
                if (!MyPayin.PAYDATE.isEmpty()) {
                    SLIP.append("Time  :");
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                    }
                    SLIP.append(MyPayin.PAYDATE).append(" ").append(MyPayin.PAYTIME);
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                    }
                    SLIP.append("\n");
                }

                if (!MyPayin.TILLNO.isEmpty()) {
                    SLIP.append("Till: ");
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                    }
                    SLIP.append(MyPayin.TILLNO).append("/").append(MyTill != null ? MyTill.NAME : "");
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                    }
                    SLIP.append("\n");
                }

                if (!MyPayin.TILLNO.isEmpty()) {
                    SLIP.append("Cashup: ");
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                    }
                    SLIP.append(MyPayin.CASHUPNO);
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                    }
                    SLIP.append("\n");
                }

                // The alignment for the rule line is switched on and then restored to 0 straight
                // after. Without the restore, every later line would keep the rule's alignment.
                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(1));
                }
                SLIP.append(Utils.CharReplicate(SLIP_DELIMITER, SLIP_WIDTH)).append("\n");
                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(0));
                }

                if (!MyPayin.PAYEE.isEmpty()) {
                    if (MyPayin.TXTP.equalsIgnoreCase("POSDBR")) {
                        SLIP.append("Payer: ");
                    } else {
                        SLIP.append("Payee: ");
                    }
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                    }
                    SLIP.append(MyPayin.PAYEE);
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                    }
                    SLIP.append("\n");
                }

                if (!MyPayin.REFERENCE.isEmpty()) {
                    SLIP.append("Reference: ");
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                    }
                    SLIP.append(MyPayin.REFERENCE);
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                    }
                    SLIP.append("\n");
                }

                if (!MyPayin.DETAILS.isEmpty()) {
                    SLIP.append("Details: ");
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                    }
                    SLIP.append(MyPayin.DETAILS);
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                    }
                    SLIP.append("\n");
                }

                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(1));
                }
                SLIP.append(Utils.CharReplicate(SLIP_DELIMITER, SLIP_WIDTH)).append("\n");
                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(0));
                }

                // Alignment 2 is set here and stays in force through the totals and the signature
                // line. It is only changed again in the control-code block below.
                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(2));
                }
                // The amount is padded to 12 characters so totals line up in a column, then the
                // whole line is sized to SLIP_WIDTH. "Final Total: " is 13 characters, so the
                // label and amount take 25 before the padding to the slip width.
                SLIP.append(Utils.FullSizeString("Final Total: " + Utils.FullSizeString(Utils.format2Decimal(MyPayin.AMOUNT), " ", 12), " ", SLIP_WIDTH)).append("\n");
                SLIP.append("\n");
                // Tendered cash always equals AMOUNT on this slip, so payins and payouts are shown
                // as settled in full in cash.
                SLIP.append(Utils.FullSizeString("TENDERED CASH: " + Utils.FullSizeString(Utils.format2Decimal(MyPayin.AMOUNT), " ", 12), " ", SLIP_WIDTH)).append("\n");


                SLIP.append("\n").append("\n");
                SLIP.append("Signature : _____________________");
                SLIP.append("\n");

                // Alignment is set back to 0 and then to 1 before the barcode. After the barcode
                // it returns to 0, so the print-time footer is not affected.
                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(0));
                    SLIP.append(PrinterCommands.V_ALIGN(1));

                    if (!MyPayin.DocNo.isEmpty()) {
                        // The document number is padded with "0" to 10 characters and then
                        // prefixed with "61". A DocNo of up to 10 characters therefore always
                        // gives 12 characters of barcode data, for example a 4-character DocNo
                        // plus 6 zeros plus "61".
                        String DocNO = Utils.FullSizeString(MyPayin.DocNo, "0", 10);
                        // The barcode is printed only when control codes are enabled, because it
                        // is itself a printer command sequence.
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.getPrintBarCode("61" + DocNO, 4, 80, 3, 2)));
                        SLIP.append("\n");
                    }
                    SLIP.append(PrinterCommands.V_ALIGN(0));
                }


                SLIP.append("PRINT TIME: ");
                SLIP.append(GENESIS.DTO.format(new Date()));
                SLIP.append(" [").append(GENESIS.CURRENT_USERCODE).append("]");
                SLIP.append("[V:").append(GENESIS.APP_VERSION).append("]");
                SLIP.append("\n");

                // The blank lines are fed before the optional cut so the last printed lines move
                // past the cutter.
                SLIP.append(Utils.CharReplicate("\n", paragraphSpace));
                if (ABSOLUTE_CUTTER) {
                    // append returns the same builder, so this assignment does not replace SLIP.
                    SLIP = SLIP.append(PrinterCommands.CUT_PAPER());
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        }
        return SLIP;
    }


    /**
     * Builds a supplier payment slip. When MyTxan is null the builder comes back empty. Without
     * MyMaster, only the account from MyTxan is printed and no name line appears. If an exception
     * is thrown, the partly built text is returned.
     */
    public static StringBuilder CRDPayment_Slip(Bitmap Logo, String Reprint, SysBranch Branch, CRDTxan MyTxan, CRDMaster MyMaster) {
        StringBuilder SLIP = new StringBuilder(4096);
        int paragraphSpace = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308)); //Number of paragraphSpace (new lines)
        if (paragraphSpace <= 0) {
            paragraphSpace = 5;
        }
        String DEFAULT_CHAR_TYPE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);//Character Set
        boolean PRINT_LINE_PER_ITEM = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y"); // When set, printer control codes are left out
        boolean ABSOLUTE_CUTTER = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");  // Auto Cutter enable?

        if (MyTxan != null) {
            try {

                String SLIP_DELIMITER;
                int SLIP_WIDTH;
                boolean PrintMode;
                SLIP_DELIMITER = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
                if (SLIP_DELIMITER.isEmpty()) {
                    SLIP_DELIMITER = "*";
                }

                SLIP_WIDTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));
                PrintMode = PRINT_LINE_PER_ITEM;

                String SlipHeader = Reprint.equalsIgnoreCase("Y") ? (" RE-PRINT") : "";

                SLIP.append(PrinterCommands.RESET());
                SLIP.append(MySlipTitle("*** SUPPLIER PAYMENT ***", SlipHeader, Logo));

                if (Branch != null) {
                    SLIP.append(MyBranchInfo(Branch));
                }

                if (!MyTxan.DocNo.isEmpty()) {
                    SLIP.append("Document No. :");

                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                    }
                    SLIP.append(MyTxan.DocNo);
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                    }
                    SLIP.append("\n");
                }
                if (!MyTxan.TranDate.isEmpty()) {
                    SLIP.append("Date  :");
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                    }
                    SLIP.append(MyTxan.TranDate);
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                    }
                    SLIP.append("\n");
                }

                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(1));
                }
                SLIP.append(Utils.CharReplicate(SLIP_DELIMITER, SLIP_WIDTH)).append("\n");
                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(0));
                }

                if (MyMaster != null) {

                    if (!MyMaster.Account.isEmpty()) {
                        SLIP.append("Account: ");
                        if (!PrintMode) {
                            SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                        }
                        SLIP.append(MyMaster.Account);
                        if (!PrintMode) {
                            SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                        }
                        SLIP.append("\n");
                    }

                    if (!MyMaster.Name.isEmpty()) {
                        SLIP.append("Name: ");
                        if (!PrintMode) {
                            SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                        }
                        SLIP.append(MyMaster.Name);

                        if (!PrintMode) {
                            SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                        }
                        SLIP.append("\n");
                    }

                }
                else {

                    if (!MyTxan.Account.isEmpty()) {
                        SLIP.append("Account: ");
                        if (!PrintMode) {
                            SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                        }
                        SLIP.append(MyTxan.Account);
                        if (!PrintMode) {
                            SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                        }
                        SLIP.append("\n");
                    }
                }


                if (!MyTxan.Reference.isEmpty()) {
                    SLIP.append("Reference: ");
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                    }
                    SLIP.append(MyTxan.Reference);
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                    }
                    SLIP.append("\n");
                }

                if (!MyTxan.Details.isEmpty()) {
                    SLIP.append("Details: ");
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOn()));
                    }
                    SLIP.append(MyTxan.Details);
                    if (!PrintMode) {
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.boldOff()));
                    }
                    SLIP.append("\n");
                }

                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(1));
                }
                SLIP.append(Utils.CharReplicate(SLIP_DELIMITER, SLIP_WIDTH)).append("\n");
                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(0));
                }

                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(2));
                }
                SLIP.append(Utils.FullSizeString("Final Total: " + Utils.FullSizeString(Utils.format2Decimal(MyTxan.Amount), " ", 12), " ", SLIP_WIDTH)).append("\n");
                SLIP.append("\n");
                // Only these two transaction types print a tendered line. Any other TxTp prints
                // the total alone.
                if (MyTxan.TxTp.equalsIgnoreCase("CRDPMC")) {
                    SLIP.append(Utils.FullSizeString("TENDERED CASH: " + Utils.FullSizeString(Utils.format2Decimal(MyTxan.Amount), " ", 12), " ", SLIP_WIDTH)).append("\n");
                } else if (MyTxan.TxTp.equalsIgnoreCase("CRDPMT")) {
                    SLIP.append(Utils.FullSizeString("TENDERED: " + Utils.FullSizeString(Utils.format2Decimal(MyTxan.Amount), " ", 12), " ", SLIP_WIDTH)).append("\n");
                }
                SLIP.append("\n").append("\n").append("\n");
                SLIP.append("Signature : _____________________");
                SLIP.append("\n");

                if (!PrintMode) {
                    SLIP.append(PrinterCommands.V_ALIGN(0));
                    SLIP.append(PrinterCommands.V_ALIGN(1));

                    if (!MyTxan.DocNo.isEmpty()) {
                        String DocNO = Utils.FullSizeString(MyTxan.DocNo, "0", 10);
                        SLIP.append(Utils.ByteString(DEFAULT_CHAR_TYPE, PrinterCommands.getPrintBarCode("61" + DocNO, 4, 80, 3, 2)));
                        SLIP.append("\n");
                    }
                    SLIP.append(PrinterCommands.V_ALIGN(0));
                }


                SLIP.append("PRINT TIME: ");
                SLIP.append(GENESIS.DTO.format(new Date()));
                SLIP.append(" [").append(GENESIS.CURRENT_USERCODE).append("]");
                SLIP.append("[V:").append(GENESIS.APP_VERSION).append("]");
                SLIP.append("\n");

                SLIP.append(Utils.CharReplicate("\n", paragraphSpace));
                if (ABSOLUTE_CUTTER) {
                    SLIP = SLIP.append(PrinterCommands.CUT_PAPER());
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        }
        return SLIP;
    }


    /**
     * Queues the slip for printing and does not wait for it to print, so "0"/"Send" means the job
     * was queued, not printed. A MyPrinter is created when none is passed in, because its
     * SLIP_PRINTER.COM_TYPE picks the connection. Any failure returns "EX" with a message for the
     * user.
     */
    public static SparseArray<String> Print(MyAppActivity activity, MyPrinter MyDevice, StringBuilder SLIP, String JOB) {
        try {
            if (MyDevice == null) {
                MyDevice = new MyPrinter(activity);
            }
            PrintJobManager.enqueuePrintJob(activity, SLIP.toString(), JOB, MyDevice.SLIP_PRINTER.COM_TYPE);
            SparseArray<String> POD = new SparseArray<>();
            POD.put(0, "0");
            POD.put(1, "Send");
            return POD;
        } catch (Exception ex) {
            SparseArray<String> POD = new SparseArray<>();
            POD.put(0, "EX");
            POD.put(1, UserMessage.friendly(ex));
            return POD;
        }
    }

    /**
     * Queues a batch of print jobs with an empty job name. A null PrintData fails at size() and is
     * reported as "EX" rather than thrown.
     */
    public static SparseArray<String> PrintJobs(MyAppActivity activity, hubDB conn, List<MyPrintJob> PrintData) {
        try {
            // This is logged at error level so the batch size shows up in the log even when lower
            // levels are filtered out.
            Log.e("PRINT_JOB", "TOTAL PRINT:" + PrintData.size());
            PrintJobManager.enqueuePrintJobs(activity, conn, PrintData, "");
            SparseArray<String> POD = new SparseArray<>();
            POD.put(0, "0");
            POD.put(1, "Send");
            return POD;
        } catch (Exception ex) {
            SparseArray<String> POD = new SparseArray<>();
            POD.put(0, "EX");
            POD.put(1, UserMessage.friendly(ex));
            return POD;
        }
    }


    /**
     * Opens the cash drawer through the slip printer's connection. On failure it returns "x", not
     * the "EX" the print methods use, so callers that check the status must allow for both.
     */
    public static SparseArray<String> OpenDrawer(MyAppActivity activity, MyPrinter MyDevice, boolean Try) {
        try {
            if (MyDevice == null) {
                MyDevice = new MyPrinter(activity);
            }
            MyDevice.OpenCashBox(MyDevice.SLIP_PRINTER.COM_TYPE);
            SparseArray<String> POD = new SparseArray<>();
            POD.put(0, "0");
            POD.put(1, "Done");
            return POD;
        } catch (Exception e) {
            // The Toast is shown straight from this method, so it must be called on a thread with
            // a Looper, normally the UI thread.
            Toast.makeText(activity, UserMessage.friendly(e), Toast.LENGTH_SHORT).show();
            SparseArray<String> POD = new SparseArray<>();
            POD.put(0, "x");
            POD.put(1, UserMessage.friendly(e));
            return POD;
        }
    }
}
