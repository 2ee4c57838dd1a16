package za.co.melsania.standalonetill.views;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillCount;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Screen for closing a till. It loads the till's payout and pickup totals, its per-denomination
 * counts and the four tender types, then fills the count fields. The print options offer slip,
 * PDF, email, WhatsApp and Excel output of the till report.
 */
public class CloseTillActivity extends MyAppActivity {
    private TextInputLayout vwTender1Count, vwTender2Count, vwTender3Count, vwTender4Count;
    private POSTillMaster curPOSTill;
    /**
     * EXPENSE_OUT sums "POSDBP" payouts and EXPENSE_IN sums "POSDBR" payouts for the current
     * cashup. PAYOUTS is stored as out minus in.
     */
    private double EXPENSE_OUT, EXPENSE_IN, PICK_PICKUPS;
    /**
     * One count record per denomination code, from "10C" up to "R200", all read for the same
     * company, branch, till and cashup number.
     */
    private POSTillCount C10, C20, C50, R1, R2, R5, R10, R20, R50, R100, R200;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private MyAppActivity curActivity;
    hubDB myDB;
    stockDB STKDB;
    accountDB ACCDB;
    documentDB DOCDB;
    TemplateStore mTEMPLATE;
    SysTender tender1, tender2, tender3, tender4;
    public StatsUtils STATS;
    /**
     * When true, the print options dialog is bypassed unless system setting 957 allows it.
     */
    private boolean BLIND_CASHUP = false;


    //region SETUP

    private void SetupPage() {
        //setup tender count
        curActivity.dlg.StatusFullView(true, "Please wait...");
        // Posting to the main looper defers the load until the current main-thread work, such as
        // view setup, has finished. The actual queries still run on the io scheduler below.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            Observable<SparseArray<String>> mLoadStock = Observable.fromCallable(() -> {
                SparseArray<String> result = new SparseArray<>();
                try {
                    curActivity.dlg.StatusFullView(true, "Please wait...");
                    // Without a till every query below would have nothing to key on. The load
                    // stops early with an error code, and onNext turns that into an error dialog
                    // that closes the screen.
                    if (curPOSTill == null) {
                        result.put(0, "E-0006");
                        result.put(1, "Invalid POS Till Masters");
                        return result;
                    }
                    EXPENSE_OUT = DOCDB.Sum_POSPayouts_Value(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "POSDBP");
                    EXPENSE_IN = DOCDB.Sum_POSPayouts_Value(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "POSDBR");
                    PICK_PICKUPS = myDB.Sum_POSTillPickup(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "");

                    C10 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "10C");
                    C20 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "20C");
                    C50 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "50C");
                    R1 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R1");
                    R2 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R2");
                    R5 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R5");
                    R10 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R10");
                    R20 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R20");
                    R50 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R50");
                    R100 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R100");
                    R200 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R200");
                    mTEMPLATE = myDB.getTemplateStore(GENESIS.CurrentProfile.TEMPLATE_CO, GENESIS.CurrentProfile.TEMPLATE_BRANCH);
                    // Tender types come from the profile's template store when one exists.
                    // Otherwise they come from branch parameters 10 to 13, one per tender slot.
                    if (mTEMPLATE != null) {
                        tender1 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender1Type);
                        tender2 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender2Type);
                        tender3 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender3Type);
                        tender4 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender4Type);
                    } else {
                        tender1 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 10));
                        tender2 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 11));
                        tender3 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 12));
                        tender4 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 13));
                    }

                    // A till with zero cash is rebuilt from its documents before display. If the
                    // rebuild returns null, the loaded record is kept rather than replaced.
                    if (curPOSTill.CASH == 0.0) {
                        POSTillMaster NewTill = myDB.recalcPOSTillMasters(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, DOCDB, true);
                        if (NewTill != null) {
                            curPOSTill = NewTill;
                        }
                    }
                    // These are assigned after any recalculation, so the freshly summed pickups
                    // and payouts always win over whatever the recalculated record carried. For
                    // example, payouts out of 150 and payouts in of 40 give PAYOUTS = 110.
                    curPOSTill.PICKUPS = PICK_PICKUPS;
                    curPOSTill.PAYOUTS = EXPENSE_OUT - EXPENSE_IN;

                    result.put(0, "0");
                    result.put(1, "Ready");
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    result.put(0, "E-0006");
                    result.put(1, UserMessage.friendly(ex));
                }
                return result;

            });
            // The work runs on the io scheduler and the result is delivered on the main thread, so
            // only onNext and onError touch the views and dialogs.
            mLoadStock.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Each subscription is kept in the composite so it can be disposed
                            // along with the others.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> results) {
                            dlg.StatusView(false, "");
                            try {
                                String result = results.get(0);
                                String message = results.get(1);
                                // An empty status code is treated as failure. "0" is the only
                                // success code. Any other code, such as "E-0006", shows its
                                // message and leaves the screen through Out().
                                boolean success = !result.isEmpty();

                                if (!success) {
                                    dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Out();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Out();
                                        }
                                    });

                                } else {
                                    if (result.equalsIgnoreCase("0")) {
                                        // A tender that could not be loaded still gets a numbered
                                        // placeholder hint, so all four count fields stay
                                        // labelled.
                                        vwTender1Count.setHint((tender1 != null ? tender1.TENDERDESC : "Tender #1") + " Count");
                                        vwTender2Count.setHint((tender2 != null ? tender2.TENDERDESC : "Tender #2") + " Count");
                                        vwTender3Count.setHint((tender3 != null ? tender3.TENDERDESC : "Tender #3") + " Count");
                                        vwTender4Count.setHint((tender4 != null ? tender4.TENDERDESC : "Tender #4") + " Count");
                                        // Counts are filled before the refresh so the refreshed
                                        // window reflects the loaded denomination values.
                                        AutoFillCount();
                                        RefreshWindow();
                                    } else {
                                        dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                Out();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Out();
                                            }
                                        });
                                    }
                                }
                            } catch (Exception ex) {
                                // Any failure while applying the result also ends in an error
                                // dialog that leaves the screen, whether the dialog is closed or
                                // itself fails.
                                dlg.ErrorDialog(UserMessage.friendly(ex), new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        Out();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Out();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    Out();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Out();
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        });
    }

    //endregion
    //region PRINTING

    /**
     * Show print options Dialog
     *
     * @param myDOC document to print
     */
    protected void Print_TILL_Options(POSTillMaster myDOC, ActionListenerCallback callback) {
        try {
            // In a blind cashup the report options are skipped and the caller gets the same
            // "0"/"Done" result as closing the dialog. The exception is when system setting 957 is
            // "Y".
            if (BLIND_CASHUP && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 957).equalsIgnoreCase("Y") == false) {
                SparseArray<String> result = new SparseArray<>();
                result.put(0, "0");
                result.put(1, "Done");
                callback.onActionComplete(result);
                return;
            }
            final GenesisDialog dlg_ = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg_.setContentView(R.layout.dlg_profile_tasks);
            final TextView title = dlg_.findViewById(R.id.title);
            ImageButton btnClose = dlg_.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                SparseArray<String> result = new SparseArray<>();
                result.put(0, "0");
                result.put(1, "Done");
                callback.onActionComplete(result);
                dlg_.dismiss();
            });
            Button button1 = dlg_.findViewById(R.id.btn1);
            Button button2 = dlg_.findViewById(R.id.btn2);
            Button button3 = dlg_.findViewById(R.id.btn3);
            Button button4 = dlg_.findViewById(R.id.btn4);
            Button button5 = dlg_.findViewById(R.id.btn5);
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            // Email is offered only when company parameter 58 is set. WhatsApp is offered only
            // when system parameter 197 is "Y". Slip, PDF and Excel are always shown.
            button3.setVisibility(Utils.Number_Map_String(GENESIS.CO_Param, 58).isEmpty() ? View.GONE : View.VISIBLE);
            button4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            button5.setVisibility(View.VISIBLE);
            button1.setText(Utils.fromHtml("Slip"));
            button2.setText(Utils.fromHtml("PDF"));
            button3.setText(Utils.fromHtml("eMail"));
            button4.setText(Utils.fromHtml("Whatsapp"));
            button5.setText(Utils.fromHtml("Excel"));
            button1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            button2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            button3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            button4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);
            button5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.excel_50), null, null);

            //region OPTION 1: Slip
            button1.setOnClickListener(v -> {
                // The slip result is forwarded unchanged to the caller. The options dialog is
                // dismissed right after the print starts, not when it finishes.
                PrintingTIllReport(myDOC, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        callback.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
                dlg_.dismiss();
            });
            //endregion
            //region OPTION 2: PDF
            button2.setOnClickListener(v -> {
                curActivity.dlg.StatusView(true, "Generating file...");

                // In RxJava 3 a null return from fromCallable is delivered as onError, not onNext.
                // So a failed generation here ends in the "Failed to generate file" dialog.
                Observable<File> mLoad = Observable.fromCallable(() -> {
                    try {
                        SysBranch mBranch = myDB.getSysBranch(myDOC.CO, myDOC.Branch);
                        // Cashback and its fee are totalled for this till and cashup with empty
                        // filter arrays. The paid and received payout lists are passed to the
                        // report separately.
                        double CASHBACK = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                        double CASHBACK_FEE = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                        List<POSPayout> EXPENSES_P = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                        List<POSPayout> EXPENSES_R = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0);
                        return ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, "", mBranch, myDOC, EXPENSES_P, EXPENSES_R, CASHBACK, CASHBACK_FEE);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        return null;
                    }
                });

                mLoad.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(File pdfFile) {
                                curActivity.dlg.StatusView(false, "");
                                if (pdfFile != null) {
                                    try {
                                        Utils.OpenPDF(curActivity, pdfFile);
                                    } catch (Exception ex) {
                                        dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                dlg.ErrorDialog("Failed to generate file");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            });

            //endregion
            //region OPTION 3: eMail
            button3.setOnClickListener(v -> {
                // The dialog is closed before sending so the send flow is not shown behind it. Its
                // result is relayed to the caller as is.
                dlg_.dismiss();
                Email_Document(myDOC, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        callback.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
            });
            //endregion
            //region OPTION 4: Whatsapp
            button4.setOnClickListener(v -> {
                dlg_.dismiss();
                WhatsApp_Document(myDOC, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        callback.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
            });
            //endregion
            //region OPTION 5: Excel
            button5.setOnClickListener(v -> {
                dlg_.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");

                // Returning null from this callable reaches onError below, which passes the
                // failure to the caller's onActionError rather than through onNext.
                Observable<File> mLoad = Observable.fromCallable(() -> {
                    try {
                        // The stats helper is created on first use and kept in STATS, so later
                        // exports reuse the same instance.
                        StatsUtils util = STATS;
                        if (util == null) {
                            util = new StatsUtils(curActivity, myDB, DOCDB, STKDB, ACCDB);
                            STATS = util;
                        }

                        return ReportUtils.GenerateTill_Report_Excel(curActivity, util, myDB, DOCDB, STKDB, "", myDOC);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        return null;
                    }
                });

                mLoad.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(File pdfFile) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    if (pdfFile != null) {
                                        SparseArray<String> result = new SparseArray<>();
                                        // The open attempt reports failure as a non-empty message.
                                        // That message goes back with code "X", and success goes
                                        // back as "0"/"Done".
                                        String ErrMsg_ = Utils.OpenFile(curActivity, pdfFile);
                                        if (!ErrMsg_.isEmpty()) {
                                            result.put(0, "X");
                                            result.put(1, ErrMsg_);
                                        } else {
                                            result.put(0, "0");
                                            result.put(1, "Done");
                                        }
                                        callback.onActionComplete(result);
                                    } else {
                                        SparseArray<String> result = new SparseArray<>();
                                        result.put(0, "X");
                                        result.put(1, "Whoops, the file could not be created. Please try again.");
                                        callback.onActionComplete(result);
                                    }
                                    // The options dialog was already dismissed when the export
                                    // started. Dismissing it again here has no further visible
                                    // effect on the options.
                                    dlg_.dismiss();
                                } catch (Exception ex) {
                                    callback.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                callback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            });
            //endregion

            title.setText(Utils.fromHtml("Print <b>#" + myDOC.NAME + "</b>"));
            dlg_.show();
        } catch (Exception e) {
            callback.onActionError(e);
        }
    }

    //endregion

}
