package za.co.melsania.standalonetill.views.widgets;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.TrolleyImports;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.TerminalActivity;

/**
 * Base activity shared by till screens. It holds the database handles, the session, and the
 * current user, branch, till and debtor, plus the shared document import and till print flows.
 */
public class GlobalActivity extends MyAppActivity {

    protected final CompositeDisposable disposables = new CompositeDisposable();
    public hubDB myDB;
    public SQLliteDB sDB;
    public documentDB DOCDB;
    public stockDB STKDB;
    public accountDB ACCDB;
    public StatsUtils STATS;

    public LOCAL_SESSION session; //Local Session Config

    public MyAppActivity curActivity;
    //user
    public SysUser curUser;
    public SysUserGroup curUserGroup;

    //Current branch
    public SysBranch curBranch;
    public POSTillMaster curPOSTill;
    public DEBMaster curDebtor;
    //Pricecode
    public String PRICECODE="01";
    //Sales rep
    public String SALE_REP="";
    public GenesisDialog dialog_print_option;

    /**
     * Copies an existing document's totals and lines into the local trolley, records the import,
     * then opens TerminalActivity on the result. The database work runs on the io scheduler and
     * all UI changes run on the main thread.
     */
    public void ImportDocument(DOCHeader hd, String ImportDocNo, String ImportType, String curTillNo, String curMOD, String curTXTP) {

        // With no current profile the method returns at once, before the status view is shown, so
        // there is nothing to hide.
        if (GENESIS.CurrentProfile == null) return;

        DOCHeader curDoc = new DOCHeader();

        // The full-screen status is shown on the main thread here and hidden when the result
        // arrives in onNext.
        dlg.StatusFullView(true, "Please Wait...");
        // curDoc and spResults are filled on the io thread. They are read only in onNext, after
        // observeOn has moved delivery to the main thread.
        Observable.fromCallable(() -> {
            DOCHeader myImportDOC = hd;
            SparseArray<String> spResults = new SparseArray<>();
            try {
                boolean bValid = false;
                List<DOCDetails> myDetails = new ArrayList<>();
                // Each supported type group loads its header and lines from a different source.
                // POS sales types read DOC tables by ImportType and ImportDocNo. Parked and ICOCRN
                // documents read park lines by hd.TXTP and hd.DocNo and keep hd itself as the
                // header. Quote and order types read the ORD tables.
                if (ImportType.trim().equalsIgnoreCase("POSASL") || ImportType.trim().equalsIgnoreCase("POSCSR")
                        || ImportType.trim().equalsIgnoreCase("POSCSH") || ImportType.trim().equalsIgnoreCase("POSART")) {
                    bValid = true;
                    dlg.publishStatus("Getting Header..."); //publish status
                    myImportDOC = DOCDB.getDOCHeader_DOCNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo); //DOCHeader
                    dlg.publishStatus("Getting Lines..."); //publish status
                    myDetails = DOCDB.getDOCDetails(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo); //DOCDetails
                } else if (ImportType.trim().equalsIgnoreCase("POSPRK") || ImportType.trim().equalsIgnoreCase("ICOCRN")) {
                    bValid = true;
                    myDetails = DOCDB.getParkDOCDetails(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, hd.TXTP, hd.DocNo);   //DOCDetails
                } else if (ImportType.trim().equalsIgnoreCase("DEBQOT") || ImportType.trim().equalsIgnoreCase("DEBSOR")) {
                    bValid = true;
                    dlg.publishStatus("Getting Header..."); //publish status
                    myImportDOC = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo); //ORDHeader
                    dlg.publishStatus("Getting Lines..."); //publish status
                    myDetails = DOCDB.getORDDetails(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo); //ORDDetails
                } else {
                    // For an unsupported type bValid stays false and no lines are loaded. No
                    // import record is saved, and the caller sees error E-0004.
                    spResults.put(0, "E-0004");
                    spResults.put(1, "Document Not Supported!!");
                }

                // curDoc starts as a fresh header and only receives the fields listed below.
                // UnAllocated is always forced to "N" rather than copied.
                if (myImportDOC != null) {
                    //TILL VARIABLES
                    curDoc.BaseType = myImportDOC.BaseType;
                    curDoc.BaseRef = myImportDOC.BaseRef;
                    curDoc.DocDiscount = myImportDOC.DocDiscount;
                    curDoc.TotalVAT = myImportDOC.TotalVAT;
                    curDoc.TotalExcl = myImportDOC.TotalExcl;
                    curDoc.TotalIncl = myImportDOC.TotalIncl;
                    curDoc.TotalTaxable = myImportDOC.TotalTaxable;
                    curDoc.TotalExempt = myImportDOC.TotalExempt;
                    curDoc.TotalCostExcl = myImportDOC.TotalCostExcl;
                    curDoc.TotalCostIncl = myImportDOC.TotalCostIncl;
                    curDoc.Profit = myImportDOC.Profit;
                    curDoc.WH = myImportDOC.WH;
                    curDoc.Details = myImportDOC.Details;
                    curDoc.Notes = myImportDOC.Notes;
                    curDoc.DeliveryMethod = myImportDOC.DeliveryMethod;
                    curDoc.DeliveryDate = myImportDOC.DeliveryDate;
                    curDoc.Dispatch = myImportDOC.Dispatch;
                    curDoc.UField1 = myImportDOC.UField1;
                    curDoc.UField2 = myImportDOC.UField2;
                    curDoc.UField3 = myImportDOC.UField3;
                    curDoc.UField4 = myImportDOC.UField4;
                    curDoc.UnAllocated = "N";
                    curDoc.DocDiscVAT = myImportDOC.DocDiscVAT;
                    curDoc.Weight = myImportDOC.Weight;
                    curDoc.Cases = myImportDOC.Cases;
                    curDoc.Pallets = myImportDOC.Pallets;
                    curDoc.Dimensions = myImportDOC.Dimensions;
                    curDoc.DrCr = myImportDOC.DrCr;
                    curDoc.DetailLines = myImportDOC.DetailLines;
                }


                // Lines with promotion code "FREEC" are skipped here, so they never reach the
                // trolley. Every other line is rebuilt as a trolley item and written with
                // updateTrolleyItemLine.
                for (DOCDetails myLine : myDetails) {
                    if (myLine.PromotionCode.equalsIgnoreCase("FREEC")) continue;

                    STKMaster STK = STKDB.getSTKMaster(myLine.CO, myLine.BRANCH, myLine.StockCode, myLine.LinkCode);
                    TrolleyItem myItem = TILL_UTIL.GetTrolleyItem(STKDB, myLine, curTillNo);
                    if (STK != null) {
                        myItem.ScaleItem = STK.SCALEITEM;
                        myItem.SizeItem = STK.SIZEITEM;
                        myItem.TileItem = STK.TILEITEM;
                        myItem.DispatchItem = STK.DISPATCHITEM;
                    }
                    // The account's own price code wins whenever it is non-empty. Otherwise the
                    // activity default PRICECODE ("01" unless changed) is used.
                    myItem.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                    // The base price must be set before CalculatePrice and CalculateLineTotal_LITE
                    // run, because both work from it. An "E" indicator takes the exclusive price,
                    // and any other value takes the inclusive one.
                    if (curDoc.VATIndicator.equalsIgnoreCase("E")) {
                        myItem.Price = myItem.Excl;
                    } else {
                        myItem.Price = myItem.Incl;
                    }
                    TILL_UTIL.CalculatePrice(myItem);
                    Utils.CalculateLineTotal_LITE(myItem);

                    sDB.updateTrolleyItemLine(myItem, true, true); //update
                }
                //Insert / Update import record
                if (bValid) {
                    // The chat notice has its own try, so a failure there is only logged. The
                    // import record and the success result are still written.
                    try {
                        //Order from chat?
                        if ((ImportType.trim().equalsIgnoreCase("DEBQOT") || ImportType.trim().equalsIgnoreCase("DEBSOR")) &&
                                hd.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                            //post order status to the chat
                            String msg = "[" + curUser.USERNAME + "] has imported your order for invoicing.";
                            GenChatUtil.PostOrderStatus(curBranch, hd.DocOriginRef, "I", msg, "", "", "");
                        }
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }

                    // The import record is saved even when no header was found. In that case only
                    // TxTp and DocNo are filled.
                    TrolleyImports myImport = new TrolleyImports();
                    myImport.TxTp = ImportType;
                    myImport.DocNo = ImportDocNo;

                    if (myImportDOC != null) {
                        myImport.INVTxTp = myImportDOC.TXTP;
                        myImport.INVDocno = myImportDOC.DocNo;
                        myImport.Account = myImportDOC.Account;
                        myImport.TillNo = myImportDOC.TillNo;
                    }

                    sDB.updateTrolleyImport(myImport); //save
                    //Success
                    spResults.put(0, "0");
                    spResults.put(1, "Done");
                }

            } catch (Exception ex) {
                // Any failure while loading or writing lines replaces earlier results with E-0006.
                // Trolley lines already written before the failure stay written.
                spResults.put(0, "E-0006");
                spResults.put(1, UserMessage.friendly(ex));
            }
            return spResults;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Each subscription is added to disposables so all pending background work
                        // of this activity can be cancelled together.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> sparseArray) {
                        dlg.StatusFullView(false, "");
                        try {
                            String code = Utils.Number_Map_String(sparseArray, 0);
                            String msg = Utils.Number_Map_String(sparseArray, 1);

                            // The result code follows a fixed rule: "0" means success, and any
                            // other non-empty code is an error whose text is in slot 1.
                            if (code.isEmpty()) { //Error
                                dlg.ErrorDialog(msg);
                            } else {
                                boolean bSuccess = code.equalsIgnoreCase("0");
                                if (bSuccess) {
                                    //Save values
                                    SharedPreferences prefs_ = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs_.edit();
                                    editor.putString("CURRENT_VIPNO", curDoc.Vipno);
                                    editor.putString("CURRENT_DOCNO", curDoc.DocNo);
                                    editor.putString("CURRENT_TXTP", curTXTP);
                                    editor.putString("CURRENT_MOD", curMOD);
                                    editor.putString("ACCOUNT", curDoc.Account);
                                    editor.putString("PROCESS_TYPE", curDoc.UField4);
                                    editor.apply();

                                    Intent gIntent = new Intent(curActivity, TerminalActivity.class);
                                    gIntent.putExtra("POSTILL", curPOSTill);
                                    gIntent.putExtra("USERGROUP", curUserGroup);
                                    gIntent.putExtra("DOCHEADER", curDoc);
                                    gIntent.putExtra("PROCESS_TYPE", curDoc.UField4);

                                    SysTxTp CURTXTP = myDB.getSysTxtp(Utils.StripModuleCode(curDoc.TXTP), curDoc.TXTP);
                                    // The debtor lookup takes today's date as an integer produced
                                    // by formatting it with GENESIS.APFormat.
                                    curDebtor = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curDoc.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                                    gIntent.putExtra("ACCOUNT", curDebtor);
                                    gIntent.putExtra("TXTP", CURTXTP);
                                    gIntent.putExtra("UPDATEORDER", false);
                                    gIntent.putExtra("IMPORTCSV", false);
                                    launchGActivity.launch(gIntent);
                                } else {
                                    dlg.ErrorDialog(msg);
                                }
                            }
                        } catch (Exception ex) {
                            dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    protected final ActivityResultLauncher<Intent> launchGActivity;

    /**
     * Each handle is closed in its own try, so one failing close does not stop the rest. Handles
     * that were never opened are skipped.
     */
    public void CloseAllDB() {
        try {
            if (sDB != null) {
                sDB.close();
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }

        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }

        try {
            if (DOCDB != null) {
                DOCDB.close();
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }

        try {
            if (STKDB != null) {
                STKDB.close();
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }

        try {
            if (ACCDB != null) {
                ACCDB.close();
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    /**
     * Shows the till output choices: slip, PDF, email, WhatsApp and Excel. Outcomes go back
     * through action, except on the PDF path, which only opens the file and never calls action.
     */
    public void Print_TILL_Options(final POSTillMaster myTill, final ActionListenerCallback action) {
        try {
            // Any dialog still showing is dismissed first, so at most one options dialog is open
            // at a time.
            if (dialog_print_option != null)
                if (dialog_print_option.isShowing()) dialog_print_option.dismiss();
            dialog_print_option = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_print_option.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dialog_print_option.findViewById(R.id.title);
            ImageButton btnClose = dialog_print_option.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                // Closing reports code "0", the same code as success, so callers must tell a
                // cancel apart by the "Cancelled" message.
                SparseArray<String> ret = new SparseArray<>();
                ret.put(0, "0");
                ret.put(1, "Cancelled");
                action.onActionComplete(ret);
                dialog_print_option.dismiss();
            });
            Button btnPRINT = dialog_print_option.findViewById(R.id.btn1); //Slip
            Button btnPDF = dialog_print_option.findViewById(R.id.btn2);
            Button btnEmail = dialog_print_option.findViewById(R.id.btn3);
            Button btnWhatsapp = dialog_print_option.findViewById(R.id.btn4);
            Button btnExcel = dialog_print_option.findViewById(R.id.btn5);
            //
            btnPRINT.setVisibility(View.VISIBLE);
            btnPDF.setVisibility(View.VISIBLE);
            btnEmail.setVisibility(View.VISIBLE);

            // The WhatsApp option appears only when system parameter 197 is "Y"; for any other
            // value it is hidden.
            btnWhatsapp.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);


            btnExcel.setVisibility(View.VISIBLE);

            btnPRINT.setText(Utils.fromHtml("Slip"));
            btnPDF.setText(Utils.fromHtml("PDF"));
            btnEmail.setText(Utils.fromHtml("eMail"));
            btnWhatsapp.setText(Utils.fromHtml("Whatsapp"));
            btnExcel.setText(Utils.fromHtml("Excel"));
            btnPRINT.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btnPDF.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btnEmail.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            btnWhatsapp.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);
            btnExcel.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.excel_50), null, null);
            //
            btnPRINT.setOnClickListener(v -> {
                PrintingTIllReport(myTill, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        action.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        action.onActionError(e);
                    }
                });
                // The slip report is started first and the dialog is dismissed after it. Email and
                // WhatsApp do the reverse.
                dialog_print_option.dismiss();
            });
            btnPDF.setOnClickListener(v -> {
                curActivity.dlg.StatusFullView(true, "Generating file...");
                // The PDF path leaves the options dialog open. In RxJava 3 a null return from
                // fromCallable is delivered to onError, which shows the fixed failure message.
                Observable.fromCallable(() -> {
                    try {
                        SysBranch branch = myDB.getSysBranch(myTill.CO, myTill.Branch);
                        //
                        double tillcashDSR = DOCDB.Total_DOCHeaders_Till_Cashback(myTill.CO, myTill.Branch, myTill.TILLNO, myTill.CASHUPNO, new String[]{}, new String[]{});
                        double tillcashfeeDSR = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myTill.CO, myTill.Branch, myTill.TILLNO, myTill.CASHUPNO, new String[]{}, new String[]{});
                        //
                        List<POSPayout> DBP = DOCDB.searchPOSPayouts(myTill.CO, myTill.Branch, myTill.TILLNO, myTill.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                        List<POSPayout> DSR = DOCDB.searchPOSPayouts(myTill.CO, myTill.Branch, myTill.TILLNO, myTill.CASHUPNO, "POSDSR", new HashMap<>(), "", 0, 0);
                        //Generate
                        return ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, "", branch, myTill, DBP, DSR, tillcashDSR, tillcashfeeDSR);

                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull File f) {
                                curActivity.dlg.StatusFullView(false, "");
                                if (f != null) {
                                    try {
                                        Utils.OpenPDF(curActivity, f);
                                    } catch (Exception ex) {
                                        dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                dlg.ErrorDialog("Failed to generate file");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
            btnEmail.setOnClickListener(v -> {
                dialog_print_option.dismiss();
                Email_Document_Till(myTill, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        action.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        action.onActionError(e);
                    }
                });
            });

            btnWhatsapp.setOnClickListener(v -> {
                dialog_print_option.dismiss();
                WhatsApp_Document_Till(myTill, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        action.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        action.onActionError(e);
                    }
                });

            });
            btnExcel.setOnClickListener(v -> {
                dialog_print_option.dismiss();
                curActivity.dlg.StatusFullView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        // The stats helper is created on first use, on the io thread, and reused
                        // after that.
                        if (STATS == null) {
                            STATS = new StatsUtils(curActivity, myDB, DOCDB, STKDB, ACCDB);
                        }
                        // Returns null on any failure. In RxJava 3 that null reaches onError,
                        // which passes the error to action.onActionError.
                        return ReportUtils.GenerateTill_Report_Excel(curActivity, STATS, myDB, DOCDB, STKDB, "", myTill);
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull File f) {
                                curActivity.dlg.StatusFullView(false, "");
                                try {
                                    if (f != null) {
                                        final SparseArray<String> ret = new SparseArray<>();
                                        String errorResp = Utils.OpenFile(curActivity, f);
                                        if (!errorResp.isEmpty()) { //error
                                            // Code "X" marks a failure, with the text in slot 1.
                                            // "0" means the file was opened.
                                            ret.put(0, "X");
                                            ret.put(1, errorResp);
                                        } else {
                                            //
                                            ret.put(0, "0");
                                            ret.put(1, "Done");
                                        }
                                        action.onActionComplete(ret);
                                    } else {
                                        final SparseArray<String> ret = new SparseArray<>();
                                        ret.put(0, "X");
                                        ret.put(1, "Whoops, the file could not be created. Please try again.");
                                        action.onActionComplete(ret);
                                    }
                                    dialog_print_option.dismiss();
                                } catch (Exception ex) {
                                    action.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                action.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
            //
            final String str = "Print <b>#" + myTill.NAME + "</b>";
            title.setText(Utils.fromHtml(str));
            dialog_print_option.show();
        } catch (Exception ex) {
            action.onActionError(ex);
        }
    }
}
