package za.co.melsania.standalonetill.control;
import android.graphics.Bitmap;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.printers.EscPosPrinterCommands;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.TempPayments;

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

}
