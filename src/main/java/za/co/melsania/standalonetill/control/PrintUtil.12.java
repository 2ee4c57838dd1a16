package za.co.melsania.standalonetill.control;
import android.graphics.Bitmap;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysSalesRep;

public class PrintUtil {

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

}
