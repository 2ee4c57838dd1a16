package za.co.melsania.standalonetill.views.widgets;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Base activity for till screens. It holds the database handles, the shared dialogs, the printer
 * and the slip buffer. Every Rx subscription made here goes into disposables, so onDestroy can
 * cancel callbacks that have not yet run.
 */
public class GlobalActivity extends MyAppActivity {
    // ===========================
    // DATABASE AND UTILS
    // ===========================
    public hubDB myDB;
    public stockDB STKDB;
    public accountDB ACCDB;
    public documentDB DOCDB;
    public SysBranch curBranch;

    // ===========================
    // COMMONS
    // ===========================
    public MyAppActivity curActivity;

    public GenesisDialog dialog_main;
    public GenesisDialog dialog_browser;
    public GenesisDialog dialog_view_doc;
    public GenesisDialog dialog_out;
    public GenesisDialog dialog_query;
    public GenesisDialog dialog_print_option;
    public GenesisDialog dialog_menu;
    public GenesisDialog dialog_sub_menu;
    public GenesisDialog dialog_new;
    public final BroadcastReceiver networkStatusReceiver;
    public MyPrinter myPrinter;
    /**
     * Slip bodies keyed by print job id. Each print run clears this map, fills it on the io
     * thread, and then PrintLoop prints whatever it holds at that moment.
     */
    public final HashMap<String, StringBuilder> mySlips;
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public void RefreshWindow() {

    }

    public void Out() {
    }

    public void DisplayNoti() {
    }

    /**
     * Shows the print options for an expense: Slip, PDF, eMail and WhatsApp. Any dialog already
     * open is replaced. Buttons missing from the layout are skipped, and any exception during
     * setup is passed to callback.onActionError.
     */
    public void PrintExpenseOptions(POSPayout curExpense, CRDTxan curTxan,
                                    CRDMaster curMaster, ActionListenerCallback callback) {
        try {
            //-------------------------------
            // close if currently open
            if (dialog_print_option != null && dialog_print_option.isShowing()) {
                dialog_print_option.dismiss();
            }
            // create new print option dialog
            dialog_print_option = new GenesisDialog(this.curActivity, Gravity.CENTER);
            dialog_print_option.setContentView(R.layout.dlg_profile_tasks); // sub menu
            //---------------------------------------
            //  HEADER
            //---------------------------------------
            TextView lblHeader = dialog_print_option.findViewById(R.id.title);
            ImageButton btnClose = dialog_print_option.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog_print_option.dismiss());
            //------------------------------
            Button btnPrint = dialog_print_option.findViewById(R.id.btn1);
            Button btnPDF = dialog_print_option.findViewById(R.id.btn2);
            Button btnMail = dialog_print_option.findViewById(R.id.btn3);
            Button btnWhatsApp = dialog_print_option.findViewById(R.id.btn4);
            //------------------------------
            if (btnPrint != null) {
                btnPrint.setVisibility(View.VISIBLE);
                btnPrint.setText(Utils.fromHtml("Slip"));
            }
            if (btnPDF != null) {
                btnPDF.setVisibility(View.VISIBLE);
                btnPDF.setText(Utils.fromHtml("PDF"));
            }
            if (btnMail != null) {
                // eMail is offered only when company parameter 58 is non-empty.
                btnMail.setVisibility(Utils.Number_Map_String(GENESIS.CO_Param, 58).isEmpty() ? View.GONE : View.VISIBLE);
                btnMail.setText(Utils.fromHtml("eMail"));
            }
            if (btnWhatsApp != null) {
                // WhatsApp is offered only when system parameter 197 is "Y", compared
                // case-insensitively.
                btnWhatsApp.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
                btnWhatsApp.setText(Utils.fromHtml("Whatsapp"));
            }
            //---------------------------
            if (btnPrint != null) {
                btnPrint.setCompoundDrawablesWithIntrinsicBounds(null,
                        Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            }
            if (btnPDF != null) {
                btnPDF.setCompoundDrawablesWithIntrinsicBounds(null,
                        Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            }
            if (btnMail != null) {
                btnMail.setCompoundDrawablesWithIntrinsicBounds(null,
                        Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            }
            if (btnWhatsApp != null) {
                btnWhatsApp.setCompoundDrawablesWithIntrinsicBounds(null,
                        Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);
            }
            //--------------------------------------
            if (btnPrint != null) {
                btnPrint.setOnClickListener(view -> {
                    PrintingExpense(curExpense, curTxan, curMaster, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            callback.onActionComplete(result);
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            callback.onActionError(error);
                        }
                    });
                    // PrintingExpense returns as soon as its background work is queued, so the
                    // dialog closes straight away while printing continues.
                    dialog_print_option.dismiss();
                });
            }
            if (btnPDF != null) {
                btnPDF.setOnClickListener(view -> {
                    // The PDF path keeps the options dialog open and never calls the callback. The
                    // status overlay is cleared in both onNext and onError.
                    this.curActivity.dlg.StatusFullView(true, "Generating file...");
                    // In RxJava 3 a null return from fromCallable reaches onError as a
                    // NullPointerException. A failed PDF therefore shows "Failed to generate file"
                    // rather than passing a null file to onNext.
                    Observable.fromCallable(() -> {
                        try {
                            // This lookup takes company, branch and till only, while
                            // PrintingExpense also passes CASHUPNO.
                            POSTillMaster curTill = myDB.getPOSTillMaster(curExpense.CO, curExpense.BRANCH, curExpense.TILLNO);
                            return PrintUtil.GenerateExpense_PDF(curActivity, curBranch, "", curTill, curExpense);
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                            return null;
                        }
                    })
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull File file) {
                                curActivity.dlg.StatusFullView(false, "");
                                if (file != null) {
                                    try {
                                        Utils.OpenPDF(curActivity, file);
                                    } catch (Exception e) {
                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                curActivity.dlg.StatusFullView(false, "");
                                dlg.ErrorDialog("Failed to generate file");
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                });
            }
            //--------------------------------------
            if (btnMail != null) {
                btnMail.setOnClickListener(view -> {
                    dialog_print_option.dismiss();
                    Email_Document_Expense(curExpense, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            callback.onActionComplete(result);
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            callback.onActionError(error);
                        }
                    });
                });
            }//---------------------------------------
            if (btnWhatsApp != null) {
                btnWhatsApp.setOnClickListener(view -> {
                    dialog_print_option.dismiss();
                    WhatsApp_Document_Expense(curExpense, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            callback.onActionComplete(result);
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            callback.onActionError(error);
                        }
                    });
                });
            }
            //-------------------------------
            lblHeader.setText(Utils.fromHtml("Print <b>#" + curExpense.TXTP + "/" + curExpense.DocNo + "</b>"));
            dialog_print_option.show();
        } catch (Exception ex) {
            callback.onActionError(ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Drop any slips that were built but never printed.
        mySlips.clear();
        dismissDialog(dialog_main);
        dismissDialog(dialog_browser);
        dismissDialog(dialog_view_doc);
        dismissDialog(dialog_query);
        dismissDialog(dialog_out);
        dismissDialog(dialog_print_option);
        dismissDialog(dialog_menu);
        dismissDialog(dialog_sub_menu);
        dismissDialog(dialog_new);
        //------------------------------------
        disposables.dispose();
        try {
            // unregisterReceiver throws if the receiver was never registered. The exception is
            // swallowed so the rest of the teardown still runs.
            unregisterReceiver(networkStatusReceiver);
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    /**
     * Dismisses a dialog only if it exists and is showing. Errors from dismiss are ignored so one
     * failing dialog does not stop the rest of onDestroy.
     */
    private static void dismissDialog(GenesisDialog d) {
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens the cash drawer and then builds two copies of the expense slip off the main thread.
     * Supplier payment slips are added only when both curTxan0 and curMaster0 are given. A drawer
     * failure is only logged, and the slips are still printed.
     */
    public void PrintingExpense(POSPayout curExpense0, CRDTxan curTxan0, CRDMaster curMaster0, ActionListenerCallback callback) {
        curActivity.dlg.StatusFullView(true, "Printing The Slip...");
        try {
            // The drawer is opened before any slip is built, so it opens even if slip preparation
            // later fails.
            TILL_UTIL.OpenDrawer_ACTION(curActivity, myPrinter); // open drawer
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        // Clear first so slips from an earlier run are not printed again.
        mySlips.clear();
        Observable.fromCallable(() -> {
            SparseArray<String> out = new SparseArray<>();
            try {
                if (curExpense0 != null) {
                    SysBranch curBranch0 = myDB.getSysBranch(curExpense0.CO, curExpense0.BRANCH);
                    POSTillMaster curTill = myDB.getPOSTillMaster(curExpense0.CO, curExpense0.BRANCH, curExpense0.TILLNO, curExpense0.CASHUPNO);
                    //----------- SLIPS
                    for (int i = 0; i < 2; i++) {
                        String docNo = "";
                        // PRINT SLIPS
                        StringBuilder slipBody = PrintUtil.Expense_Slip(null, docNo, curBranch0, curTill, curExpense0);
                        // mySlips is a HashMap, so PrintLoop sends jobs in hash order, not
                        // insertion order. Copies and the supplier payment slips can come out
                        // interleaved.
                        mySlips.put(curExpense0.TXTP + curExpense0.DocNo + "_" + i, slipBody);
                        //--------- PRINT SUPP PAYMENT
                        if (curTxan0 != null && curMaster0 != null) {
                            StringBuilder supPayment = PrintUtil.CRDPayment_Slip(null, "N", curBranch0, curTxan0, curMaster0);
                            mySlips.put("SUP_" + curTxan0.TxTp + curTxan0.TxNo + curTxan0.DocNo + "_" + i, supPayment);
                        }
                    }
                }
                // UPDATE CALLBACK RESPONSE
                out.put(0, "0");
                out.put(1, "Ready");
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                // Failures during preparation are turned into a result ("E-PRINT" plus the
                // message) instead of an Rx error, so onError is reached only if the pipeline
                // itself fails.
                out.put(0, "E-PRINT");
                out.put(1, "Exception: " + e.getMessage());
            }
            return out;
        })
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull SparseArray<String> result) {
                    curActivity.dlg.StatusFullView(false, "");
                    try {
                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result1) {
                                callback.onActionComplete(result);
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                callback.onActionError(error);
                            }
                        });
                    } catch (Exception ex) {
                        callback.onActionError(ex);
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    callback.onActionError(e);
                }

                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * Turns every buffered slip into a job for the slip printer's device code and prints them in a
     * single call. The printer is created on first use. The callback receives the PrintJobs result
     * whether or not its code is "0", and exceptions go to onActionError.
     */
    public void PrintLoop(ActionListenerCallback callback) {
        try {
            if (myPrinter == null) {
                myPrinter = new MyPrinter(this.curActivity);
            }
            // ---------------------------
            List<MyPrintJob> jobs = new ArrayList<>();
            for (Map.Entry<String, StringBuilder> entry : mySlips.entrySet()) {
                MyPrintJob printJob = new MyPrintJob();
                printJob.JOB_ID = entry.getKey();
                printJob.PRINT_BODY = entry.getValue().toString();
                printJob.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                jobs.add(printJob);
            }
            SparseArray<String> out = PrintUtil.PrintJobs(curActivity, myDB, jobs);
            // ---------------------------
            if (Utils.Number_Map_String(out, 0).equalsIgnoreCase("0")) {
                callback.onActionComplete(out);
            } else {
                callback.onActionComplete(out);
            }
        } catch (Exception ex) {
            callback.onActionError(ex);
        }
    }

    /**
     * Builds a single sale slip, with an optional logo, and prints it. The printer is created
     * before the background work starts because Sale_Slip reads SLIP_PRINTER.COM_TYPE on the io
     * thread.
     */
    public void PrintingSale(DOCHeader curDOC0, ActionListenerCallback callback) {
        if (myPrinter == null) {
            myPrinter = new MyPrinter(this.curActivity);
        }
        curActivity.dlg.StatusFullView(true, "Printing The Slip...");
        mySlips.clear();
        Observable.fromCallable(() -> {
            SparseArray<String> result = new SparseArray<>();
            try {
                Bitmap posLogo = null;
                try {
                    // The logo is fetched only when system setting 956 is "Y". A fetch failure
                    // leaves posLogo null and the slip is printed without it.
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                        // ADD LOGO
                        String imageURL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                        imageURL = imageURL + "&client=" + GENESIS.CurrentProfile.ServerCode +
                            "&co=" + GENESIS.CurrentProfile.CO +
                            "&branch=" + GENESIS.CurrentProfile.BRANCH;
                        posLogo = Utils.getBitmapFromURL(imageURL);
                    }
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
                //------------------------------
                if (curDOC0 != null) {
                    // The branch shown on the slip comes from SourceBranch, while the till and the
                    // detail lines are looked up by BRANCH.
                    SysBranch curBranch = myDB.getSysBranch(curDOC0.CO, curDOC0.SourceBranch);
                    POSTillMaster curTill = myDB.getPOSTillMaster(curDOC0.CO, curDOC0.BRANCH, curDOC0.TillNo);
                    List<DOCDetails> curDetails = DOCDB.getDOCDetails(curDOC0.CO, curDOC0.BRANCH, curDOC0.TXTP, curDOC0.DocNo);
                    // PRINT SLIPS
                    StringBuilder slipBody = PrintUtil.Sale_Slip(myDB, ACCDB, STKDB, posLogo, "Y", curDOC0, curDetails, curTill, curBranch, null, null, myPrinter.SLIP_PRINTER.COM_TYPE);
                    mySlips.put(curDOC0.TXTP + curDOC0.DocNo + "_0", slipBody);
                }
                // UPDATE CALLBACK RESPONSE
                result.put(0, "0");
                result.put(1, "Ready");
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                result.put(0, "E-PRINT");
                result.put(1, "Exception: " + e.getMessage());
            }
            return result;
        })
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull SparseArray<String> result) {
                    curActivity.dlg.StatusFullView(false, "");
                    //---------------------------------
                    try {
                        // PrintLoop runs only when preparation returned "0". Otherwise the
                        // preparation result goes straight to the callback.
                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                            PrintLoop(new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    callback.onActionComplete(result);
                                }

                                @Override
                                public void onActionError(Throwable error) {
                                    callback.onActionError(error);
                                }
                            });
                        } else {
                            // failed to prepare printing
                            callback.onActionComplete(result);
                        }
                    } catch (Exception ex) {
                        callback.onActionError(ex);
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    callback.onActionError(e);
                }

                @Override
                public void onComplete() {
                }
            });
    }

}
