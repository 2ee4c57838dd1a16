package za.co.melsania.standalonetill.control;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.control.printers.PrintJobManager;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.widgets.MyAppActivity;

/**
 * Builds receipt text for slip printers and hands it to PrintJobManager. The Print, PrintJobs and
 * OpenDrawer methods return a SparseArray where key 0 holds a status code and key 1 holds a
 * message for the user.
 */
public class PrintUtil {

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
