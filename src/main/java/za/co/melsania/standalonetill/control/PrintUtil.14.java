package za.co.melsania.standalonetill.control;

import android.graphics.Bitmap;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TempPayments;

public class PrintUtil {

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

}
