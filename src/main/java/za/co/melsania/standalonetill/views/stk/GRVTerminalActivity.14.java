package za.co.melsania.standalonetill.views.stk;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;

public class GRVTerminalActivity extends GlobalTerminal {

    //region >> Common Functions
    private void WhatsApp_Document(STKGRVHEAD myGRV, ActionListenerCallback Response) {
        // Shows a dialog with a summary of the GRV and a recipient prefilled from the creditor's
        // cellphone. Closing reports "X"/"Cancelled"; sending reports the send result. Setup
        // failures go to onActionError.
        try {

            // The creditor record is read once here and used both for the recipient number and for
            // the PDF built at send time.
            CRDMaster myCrd = ACCDB.getCRDMaster(myGRV.CO, myGRV.Branch, myGRV.Account, myGRV.AP);

            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);

            final TextView title = dlg.findViewById(za.co.melsania.genesissystems.R.id.title);

            final TextView txtDets = dlg.findViewById(za.co.melsania.genesissystems.R.id.message);

            final ImageButton btnClose = dlg.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(view -> {
                // Index 0 "X" marks a user cancel, distinct from "0" and the "E-" error codes.
                SparseArray<String> CompleteResult = new SparseArray<>();
                CompleteResult.put(0, "X");
                CompleteResult.put(1, "Cancelled");

                Response.onActionComplete(CompleteResult);

                dlg.dismiss();
            });

            final NoImeEditText txtTo = dlg.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> CompleteResult) {
                            // The keyboard reports "0" at index 0 on success, with the typed text
                            // at index 2. Any other code shows index 1 as an error and leaves the
                            // field unchanged.
                            String ErrorNumber = Utils.Number_Map_String(CompleteResult, 0);
                            String ErrorMessage = Utils.Number_Map_String(CompleteResult, 1);
                            String DialogResult = Utils.Number_Map_String(CompleteResult, 2);

                            if (ErrorNumber.equalsIgnoreCase("0")) {
                                txtTo.setText(DialogResult);
                            } else {
                                curActivity.dlg.ErrorDialog(ErrorMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText txtMessage = dlg.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> CompleteResult) {
                            String ErrorNumber = Utils.Number_Map_String(CompleteResult, 0);
                            String ErrorMessage = Utils.Number_Map_String(CompleteResult, 1);
                            String DialogResult = Utils.Number_Map_String(CompleteResult, 2);

                            if (ErrorNumber.equalsIgnoreCase("0")) {
                                txtMessage.setText(DialogResult);
                            } else {
                                curActivity.dlg.ErrorDialog(ErrorMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            final Button button = dlg.findViewById(za.co.melsania.genesissystems.R.id.button);

            StringBuilder sb = new StringBuilder();

            // Only STKGRV and STKRTD get a Type line. Any other TXTP shows no type.
            if (myGRV.TXTP.equalsIgnoreCase("STKGRV")) {
                String myGreen = Utils.getColorHex(curActivity, R.color.colorGreen);
                sb.append("Type: ")
                        .append("<font color='").append(myGreen).append("'>")
                        .append("<b>").append("Receiving").append("</b>")
                        .append("</font>")
                        .append("<br>");
            } else if (myGRV.TXTP.equalsIgnoreCase("STKRTD")) {
                String myRed = Utils.getColorHex(curActivity, R.color.colorRed);
                sb.append("Type: ")
                        .append("<font color='").append(myRed).append("'>")
                        .append("<b>").append("Return").append("</b>")
                        .append("</font>")
                        .append("<br>");
            }

            sb.append("Account: ")
                    .append("<b>").append(myGRV.Account).append("</b>")
                    .append("<br>");

            if (!myGRV.DocNo.isEmpty()) {
                String myGreen = Utils.getColorHex(curActivity, R.color.colorAccentText);
                sb.append("Invoice No.: ")
                        .append("<font color='").append(myGreen).append("'>")
                        .append("<b>").append(myGRV.DocNo).append("</b>")
                        .append("</font>")
                        .append("<br>");
            }

            if (!myGRV.DOCDATE.isEmpty()) {
                sb.append("Invoice Date: ")
                        .append("<b>").append(myGRV.DOCDATE).append("</b>")
                        .append("<br>");
            }

            if (!myGRV.DOCREFERENCE.isEmpty()) {
                sb.append("Invoice Ref.: ")
                        .append("<b>").append(myGRV.DOCREFERENCE).append("</b>")
                        .append("<br>");
            }

            sb.append("Line(s): ")
                    .append("<b>").append(myGRV.DETAILLINES).append("</b>");

            // "E" shows the exclusive total; any other indicator, including empty, shows the
            // inclusive one.
            if (myGRV.TAXINDICATOR.equalsIgnoreCase("E")) {
                sb.append("<br>Total Excl.: ")
                        .append("<b>").append(myGRV.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(myGRV.GRVTOTALEXCL)).append("</b>");
            } else {
                sb.append("<br>Total Incl.: ")
                        .append("<b>").append(myGRV.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(myGRV.GRVTOTALINCL)).append("</b>");
            }

            // Upper-casing lets lower-case codes match. An unknown code is shown as stored.
            switch (myGRV.GRVSTATUS.toUpperCase()) {
                case "S":
                    sb.append("<br>Status: ")
                            .append("<b>").append("SCANNING").append("</b>");
                    break;

                case "T":
                    sb.append("<br>Status: ")
                            .append("<b>").append("SCAN DONE/OPEN").append("</b>");
                    break;

                case "W":
                    sb.append("<br>Status: ")
                            .append("<b>").append("WAITING PINS").append("</b>");
                    break;

                case "V":
                    sb.append("<br>Status: ")
                            .append("<b>").append("PIN VERIFIED").append("</b>");
                    break;

                case "O":
                    sb.append("<br>Status: ")
                            .append("<b>").append("OPEN").append("</b>");
                    break;

                case "P":
                    sb.append("<br>Status: ")
                            .append("<b>").append("PIN IMPORTED").append("</b>");
                    break;

                case "C":
                    sb.append("<br>Status: ")
                            .append("<b>").append("AUTHORIZED").append("</b>");
                    break;

                case "R":
                    sb.append("<br>Status: ")
                            .append("<b>").append("READY.Auth").append("</b>");
                    break;

                case "X":
                    sb.append("<br>Status: ")
                            .append("<b>").append("PARKED").append("</b>");
                    break;

                default:
                    sb.append("<br>Status: ")
                            .append("<b>").append(myGRV.GRVSTATUS).append("</b>");
                    break;

            }

            // Auth time and user appear only when AUTHDATE is set.
            if (!myGRV.AUTHDATE.isEmpty()) {
                sb.append("<br>Auth Time: ")
                        .append("<b>").append(myGRV.AUTHDATE).append(" ").append(myGRV.AUTHTIME)
                        .append(" BY: ").append(myGRV.AUTHUSER)
                        .append("</b>")
                        .append("<br>");
            }

            txtDets.setText(Utils.fromHtml(sb.toString()));
            txtDets.setVisibility(View.VISIBLE);

            txtTo.setText(myCrd.CellPhone);
            txtMessage.setText("Please find attached document.");

            button.setOnClickListener(v -> {

                String DocTo = Objects.requireNonNull(txtTo.getText()).toString();
                String DocReference = Objects.requireNonNull(txtMessage.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");

                // The PDF build and send run on the io thread, and the result is handled on the
                // main thread, where views may be touched.
                Observable.fromCallable(() -> {
                    //Let do some work in the thread
                    SparseArray<String> CompleteResult = new SparseArray<>();

                    try {

                        // "GRV #" stays as the name for any TXTP other than STKGRV or STKRTD.
                        String DocName = "GRV #" + myGRV.GRVNO;
                        if (myGRV.TXTP.equalsIgnoreCase("STKGRV")) {
                            DocName = "Receiving #" + myGRV.GRVNO;
                        } else if (myGRV.TXTP.equalsIgnoreCase("STKRTD")) {
                            DocName = "Stock Return #" + myGRV.GRVNO;
                        }

                        // Every failure on this path is reported as "E-0006", with the reason at
                        // index 1.
                        if (GENESIS.CurrentProfile != null) {

                            genChatPrepaid myChat = GenChatUtil.getAccount();

                            if (myChat != null && !myChat.ACCOUNT.isEmpty()) {

                                // A send is refused unless the balance covers two sends, so one
                                // send always leaves at least one more in reserve. With a rate of
                                // 0.50, a balance of 0.90 is refused (0.40 < 0.50) and a balance
                                // of 1.00 is allowed (0.50 is not < 0.50).
                                if (myChat.BALANCE - myChat.CHAT_RATE < myChat.CHAT_RATE) {
                                    CompleteResult.put(0, "E-0006");
                                    CompleteResult.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                } else {

                                    SysBranch myBranch = myDB.getSysBranch(myGRV.CO, myGRV.Branch);
                                    List<STKGRVDETL> GRVDetails = DOCDB.getSTKGRVDETLs(myGRV.CO, myGRV.Branch, myGRV.TXTP, myGRV.GRVNO);

                                    // The name comes only from TXTP and GRVNO, so resending the
                                    // same document reuses and replaces one file in PDF_DIR.
                                    String GRVSlip_FileNae = myGRV.TXTP + "_" + myGRV.GRVNO + ".pdf";

                                    File tmpFile = new File(GENESIS.PDF_DIR, GRVSlip_FileNae);

                                    try {
                                        // An earlier PDF with the same name is removed so the file
                                        // is regenerated from current data. If deletion fails, the
                                        // error is swallowed and generation goes ahead anyway.
                                        if (tmpFile.exists()) {
                                            tmpFile.delete();
                                        }
                                    } catch (Exception ex) {
                                        ex.fillInStackTrace();
                                    }

                                    File PDF_FILE = PrintUtil.GenerateGRV_PDF(curActivity, myBranch, tmpFile.getPath(), myCrd, myGRV, GRVDetails);

                                    CompleteResult = GenChatUtil.SendPrepaidPDF(myBranch.BRName, DocTo, DocName, DocReference, PDF_FILE);
                                }
                            } else {
                                CompleteResult.put(0, "E-0006");
                                CompleteResult.put(1, "Sorry, genChat Account not found!");
                            }
                        } else {
                            CompleteResult.put(0, "E-0006");
                            CompleteResult.put(1, "Sorry, App is Not Registered!");
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        // Index 2 is set empty so callers reading it get "" rather than a missing
                        // entry.
                        CompleteResult.put(0, "E-0006");
                        CompleteResult.put(1, UserMessage.friendly(e));
                        CompleteResult.put(2, "");
                    }

                    return CompleteResult;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> Response2) {

                                try {
                                    // The status view is cleared before the result is passed on,
                                    // whether the send succeeded or not.
                                    curActivity.dlg.StatusView(false, "");

                                    Response.onActionComplete(Response2);

                                } catch (Exception e) {
                                    // An exception thrown by the caller's own onActionComplete is
                                    // routed to its onActionError.
                                    Response.onActionError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Response.onActionError(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                // The dialog closes as soon as the send starts, not when it finishes. The outcome
                // reaches the caller later through Response, and only the status view shows
                // progress meanwhile.
                dlg.dismiss();
            });

            // The title shows the document as TXTP/GRVNO, for example "STKGRV/15".
            title.setText(Utils.fromHtml("WhatsApp <b>#" + myGRV.TXTP + "/" + myGRV.GRVNO + "</b>"));
            dlg.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            Response.onActionError(e);
        }
    }

    //endregion

    private void PrintingSale(STKGRVHEAD currentGRV, ActionListenerCallback Response) {
        // Builds the slip for one GRV off the main thread, then hands it to PrintLoop. Response
        // gets either the print result or the preparation error.
        curActivity.dlg.StatusView(true, "Printing The Slip...");

        // PrintLoop prints every entry in mySlips, so clearing it here means only the slip built
        // below is printed.
        mySlips.clear();

        Observable.fromCallable(() -> {
            SparseArray<String> CompleteResult = new SparseArray<>();

            try {
                // A null GRV still reports "0", so PrintLoop then runs with an empty mySlips and
                // no jobs.
                if (currentGRV != null) {

                    Bitmap myBMP = null;

                    try {
                        // The logo is fetched only when system setting 956 is "Y". If the fetch
                        // fails, myBMP stays null and the slip is still built.
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                            // Create bitmap from URL
                            String LogoImage = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                            LogoImage += "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;

                            myBMP = Utils.getBitmapFromURL(LogoImage);
                        }
                    } catch (Exception BMX) {
                        BMX.fillInStackTrace();
                    }

                    SysBranch myBranch = myDB.getSysBranch(currentGRV.CO, currentGRV.Branch);
                    List<STKGRVDETL> GRVDetails = DOCDB.getSTKGRVDETLs(currentGRV.CO, currentGRV.Branch, currentGRV.TXTP, currentGRV.GRVNO);
                    StringBuilder WP_T = PrintUtil.GRV_Slip(myBMP, "N", myBranch, currentGRV, GRVDetails, "3");
                    // This key becomes the print job ID in PrintLoop. For TXTP "STKGRV" and GRVNO
                    // 15 it is "STKGRV15_0".
                    mySlips.put(currentGRV.TXTP + currentGRV.GRVNO + "_0", WP_T);
                }

                CompleteResult.put(0, "0");
                CompleteResult.put(1, "GRV slip prepared, sending to printer...");
            } catch (Exception e) {
                e.fillInStackTrace();
                CompleteResult.put(0, "E-PRINT");
                CompleteResult.put(1, "Failed to prepare GRV print: " + e.getMessage());
            }

            return CompleteResult;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> CompleteResult) {
                        // The status view is hidden before the print step, which shows no status
                        // of its own here.
                        curActivity.dlg.StatusView(false, "");

                        try {
                            // Printing runs only when preparation returned "0". Any other result
                            // goes straight back to the caller, without printing.
                            if (Utils.Number_Map_String(CompleteResult, 0).equalsIgnoreCase("0")) {
                                PrintLoop(new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> CompleteResult) {
                                        Response.onActionComplete(CompleteResult);
                                    }

                                    @Override
                                    public void onActionError(Throwable e) {
                                        Response.onActionError(e);
                                    }
                                });
                            } else {
                                Response.onActionComplete(CompleteResult);
                            }
                        } catch (Exception e) {
                            Response.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Turns every entry in mySlips into a print job and prints them in one call. Response receives
     * the result of PrintJobs.
     */
    private void PrintLoop(ActionListenerCallback Response) {
        Observable.fromCallable(() -> {
            // The printer is created lazily on the io thread and then reused by later calls.
            if (myPrinter == null) {
                myPrinter = new MyPrinter(curActivity);
            }

            List<MyPrintJob> Jobs = new ArrayList<>();

            for (Map.Entry<String, StringBuilder> entry : mySlips.entrySet()) {
                MyPrintJob job = new MyPrintJob();
                job.JOB_ID = entry.getKey();
                job.PRINT_BODY = entry.getValue().toString();
                // Every job goes to the slip printer, whatever its key.
                job.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                Jobs.add(job);
            }

            return PrintUtil.PrintJobs(curActivity, myDB, Jobs);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> Response2) {
                try {
                    // An exception from the caller's handler is passed to its onActionError.
                    Response.onActionComplete(Response2);
                } catch (Exception e) {
                    Response.onActionError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                Response.onActionError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
