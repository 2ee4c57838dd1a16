package za.co.melsania.standalonetill.views.widgets;

import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Shared base for till screens. It holds the database handles, printer and dialog that subclasses
 * set up, and it routes all UI work through curActivity. Every Rx subscription made here is added
 * to disposables, so disposing that container stops any pending background work.
 */
public class GlobalActivity extends MyAppActivity {
    public MyAppActivity curActivity;
    // ---------------- DB ----------------
    public hubDB myDB;
    public stockDB STKDB;
    public documentDB DOCDB;

    // ---------------- Dialogs ----------------
    public GenesisDialog                  dialog_query;

    // ---------------- Printer ----------------
    public MyPrinter                myPrinter;

    // RxJava: global disposable container
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shows a send dialog for a till cashup. On Send, the cashup PDF is built and sent in the
     * background, and the result map is handed to callback. Closing the dialog reports code "X"
     * instead. Any exception while building the dialog, including a null branch record, is logged
     * and passed to onActionError.
     */
    public void WhatsApp_Document_Till(@NonNull POSTillMaster myDOC, ActionListenerCallback callback) {
        try {
            // The branch is used twice: its BRTel fills the default recipient, and the background
            // job uses its name and data for the report and sender.
            SysBranch mySysBranch = myDB.getSysBranch(myDOC.CO, myDOC.Branch);
            final GenesisDialog dialog_confirm = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_confirm.setContentView(R.layout.dialog_send_message);
            TextView Textview_main_title = dialog_confirm.findViewById(R.id.title);
            TextView Textview_main_text = dialog_confirm.findViewById(R.id.message);
            ImageButton btnClose = dialog_confirm.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> {
                SparseArray<String> map = new SparseArray<>();
                // "X" at key 0 lets the caller tell a cancel apart from "0" (success) and the "E-"
                // error codes.
                map.put(0, "X");
                map.put(1, "Cancelled");
                callback.onActionComplete(map);
                dialog_confirm.dismiss();
            });
            final NoImeEditText txtTo = dialog_confirm.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> map) {
                            String Err_Code = Utils.Number_Map_String(map, 0);
                            String Err_Title = Utils.Number_Map_String(map, 1);
                            String Err_Text = Utils.Number_Map_String(map, 2);
                            // The keyboard returns "0" at key 0 when text is accepted, with the
                            // text at key 2. Any other code shows its title at key 1 as an error.
                            if (Err_Code.equalsIgnoreCase("0")) {
                                txtTo.setText(Err_Text);
                            }else{
                                curActivity.dlg.ErrorDialog(Err_Title);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {

                        }
                    });
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
            });
            final NoImeEditText txtMessage = dialog_confirm.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> map) {
                            String Err_Code = Utils.Number_Map_String(map, 0);
                            String Err_Title = Utils.Number_Map_String(map, 1);
                            String Err_Text = Utils.Number_Map_String(map, 2);
                            if (Err_Code.equalsIgnoreCase("0")) {
                                txtMessage.setText(Err_Text);
                            }else{
                                curActivity.dlg.ErrorDialog(Err_Title);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {

                        }
                    });
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
            });
            Button btnSend = dialog_confirm.findViewById(R.id.button);

            StringBuilder sb = new StringBuilder();
            sb.append("<b>").append(myDOC.NAME).append("</b><br>");
            sb.append("Till Number: <b>").append(myDOC.TILLNO).append("</b><br>");
            // This first optional line has no leading break. Each later tender line starts with
            // "<br>", so each one lands on its own row after whatever came before.
            if(myDOC.CASHUPNO>0) sb.append("Cashup Number: <b>").append(myDOC.CASHUPNO).append("</b>");
            if(myDOC.CASH>0) sb.append("<br>Tendered Cash: <b>").append(Utils.format2Decimal(myDOC.CASH)).append("</b>");
            if(myDOC.CREDITCARDS>0) sb.append("<br>Tendered Cards: <b>").append(Utils.format2Decimal(myDOC.CREDITCARDS)).append("</b>");
            if(myDOC.VOUCHERS>0) sb.append("<br>Tendered Vouchers: <b>").append(Utils.format2Decimal(myDOC.VOUCHERS)).append("</b>");
            if(myDOC.CHEQUES>0) sb.append("<br>Tendered Cheques: <b>").append(Utils.format2Decimal(myDOC.CHEQUES)).append("</b>");
            if(myDOC.TRANSFERS>0) sb.append("<br>Tendered Transfers: <b>").append(Utils.format2Decimal(myDOC.TRANSFERS)).append("</b>");
            // The four extra tender amounts are shown as one combined "Other" line. For example,
            // 10 + 0 + 5 + 0 gives 15. The line appears only when the sum is positive, so amounts
            // that cancel out hide it.
            double otherTenders = (myDOC.TENDERAMOUNT1 + myDOC.TENDERAMOUNT2 + myDOC.TENDERAMOUNT3 + myDOC.TENDERAMOUNT4);
            if(otherTenders>0) sb.append("<br>Tendered Other: <b>").append(Utils.format2Decimal(otherTenders)).append("</b>");

            Textview_main_text.setText(Utils.fromHtml(sb.toString()));
            Textview_main_text.setVisibility(View.VISIBLE);

            txtTo.setText(mySysBranch.BRTel);
            txtMessage.setText("Please find attached document.");
            btnSend.setOnClickListener(view -> {
                // Both fields are read here on the main thread, before the background job starts.
                // The job only uses these copied strings and never touches the views.
                String StrTo = Objects.requireNonNull(txtTo.getText()).toString();
                String StrMEssage = Objects.requireNonNull(txtMessage.getText()).toString();
                // RxJava: Send document in background
                curActivity.dlg.StatusFullView(true, "Sending...");
                Observable
                        .fromCallable(() -> {
                            @NonNull SparseArray<String> map = new SparseArray<>();
                            try {
                                // The checks run in this order: registration, then account, then
                                // balance. Each failure returns E-0006 with a message at key 1,
                                // and no PDF is generated.
                                if(GENESIS.CurrentProfile==null){
                                    map.put(0, "E-0006");
                                    map.put(1, "Sorry, App is Not Registered!");
                                    return map;
                                }
                                genChatPrepaid myACCOUNT = GenChatUtil.getAccount();
                                if(myACCOUNT==null || myACCOUNT.ACCOUNT.isEmpty()){
                                    map.put(0, "E-0006");
                                    map.put(1, "Sorry, genChat Account not found!");
                                    return map;
                                }else{
                                    // This passes only when the balance covers two chat rates. For
                                    // example, with a rate of 1.50, a balance of 2.90 leaves 1.40
                                    // and is refused, while 3.00 leaves 1.50 and passes.
                                    if(myACCOUNT.BALANCE - myACCOUNT.CHAT_RATE< myACCOUNT.CHAT_RATE){
                                        map.put(0, "E-0006");
                                        map.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                        return map;
                                    }
                                }

                                // The file name depends only on the cashup number, so resending
                                // the same cashup reuses the same path.
                                String File_name="CASHUP_"+myDOC.CASHUPNO+".pdf";
                                String Title="Cashup Report #"+myDOC.CASHUPNO;
                                double CashFee = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[0], new String[0]);
                                // Both payout lists are filtered by these type codes for the same
                                // till and cashup, and both are passed to the report generator.
                                List<POSPayout> myCashbackDeposits = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                                List<POSPayout> myDailySales = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDSR", new HashMap<>(), "", 0, 0);

                                final File File_Output = new File(GENESIS.PDF_DIR, File_name);
                                try {
                                    // Any earlier file at that path is removed so the report is
                                    // written fresh. If the delete fails, the error is logged and
                                    // generation still goes ahead.
                                    if (File_Output.exists()) File_Output.delete();
                                } catch (Exception ignored) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ignored);
                                }
                                double CashBack = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[0], new String[0]);
                                //--- create a pdf
                                File myFile = ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, File_Output.getPath() , mySysBranch, myDOC, myCashbackDeposits, myDailySales, CashBack,CashFee);
                                // The map from SendPrepaidPDF goes straight to the callback. The
                                // caller reads its codes the same way as the error maps above.
                                return GenChatUtil.SendPrepaidPDF( mySysBranch.BRName, StrTo,Title, StrMEssage,myFile);
                            } catch (Exception ex) {
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                                map.put(0, "E-0006");
                                map.put(1, UserMessage.friendly(ex));
                                map.put(2, "");
                                return map;
                            }
                        })
                        .subscribeOn(Schedulers.io()) .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }
                            @Override
                            public void onNext(@NonNull SparseArray<String> result) {
                                try {
                                    curActivity.dlg.StatusFullView(false, "");
                                    callback.onActionComplete(result);
                                } catch (Exception e) {
                                    callback.onActionError(e);
                                }
                            }
                            @Override
                            public void onError(@NonNull Throwable e) {
                                callback.onActionError(e);
                            }
                            @Override
                            public void onComplete() {}
                        });
                // The dialog closes as soon as the job is subscribed, not when the send finishes.
                // The outcome arrives later through callback.
                dialog_confirm.dismiss();
            });
            Textview_main_title.setText(Utils.fromHtml("WhatsApp <b>#"+myDOC.CASHUPNO+"</b>"));
            dialog_confirm.show();
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
            callback.onActionError(e);
        }
    }
    /**
     * Builds the till report in the background and prints it on the main thread. A null myDOC, or
     * an exception while building the report, leaves the message empty and is reported as "Nothing
     * to print".
     */
    public void PrintingTIllReport(POSTillMaster myDOC, ActionListenerCallback callback) {
        curActivity.dlg.StatusFullView(true, "Printing Till Report...");
        // RxJava: Print Till Report in background
        Observable
                .fromCallable(() -> {
                    StringBuilder MyMessage = new StringBuilder();
                    if (myDOC != null) {
                        try {
                            SysBranch mySysBranch = myDB.getSysBranch(myDOC.CO,myDOC.Branch);
                            double CashBack = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[0], new String[0]);
                            double CashFee = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[0], new String[0]);
                            List<POSPayout> myCashbackDeposits = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                            List<POSPayout> myDailySales = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDSR", new HashMap<>(), "", 0, 0);
                            // Unlike the PDF path, the printed report also includes till pickups.
                            List<POSTillPickup> myTillPickups = myDB.getPOSTillPickups( myDOC.CO,myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO);
                            MyMessage = myPrinter.MyTillReport(myDB, DOCDB, STKDB, null, myDOC, mySysBranch,myCashbackDeposits, myDailySales, myTillPickups, CashBack,CashFee);
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                    }
                    return MyMessage;
                })
                .subscribeOn(Schedulers.io()) .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StringBuilder>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(@NonNull StringBuilder MyMessage) {
                        curActivity.dlg.StatusFullView(false, "");
                        try {
                            // An empty report is reported with code "0", so callers treat it as a
                            // success and show no error.
                            if (MyMessage == null || MyMessage.toString().isEmpty()) {
                                @NonNull SparseArray<String> map = new SparseArray<>();
                                map.put(0, "0");
                                map.put(1, "Nothing to print");
                                callback.onActionComplete(map);
                                return;
                            }
                            // myDOC is never null here, because a null document always produces an
                            // empty message and returns above. The print result goes to
                            // onActionComplete whatever its code, so the caller must check key 0.
                            @NonNull SparseArray<String> res = PrintUtil.Print(curActivity, myPrinter, MyMessage, myDOC.TILLNO);
                            String Err_Code = Utils.Number_Map_String(res, 0);
                            if(Err_Code.equalsIgnoreCase("0")){
                                callback.onActionComplete(res);
                            }else{
                                callback.onActionComplete(res);
                            }
                        } catch (Exception e) {
                            callback.onActionError(e);
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.onActionError(e);
                    }
                    @Override
                    public void onComplete() {}
                });
    }
    /**
     * Opens the cash drawer first, on the calling thread, and then prints the till check only when
     * system setting 988 is "Y". If the drawer fails to open, the error is logged and printing
     * still goes ahead. Errors are shown as toasts, since there is no callback.
     */
    public void PrintingTIllOpen(POSTillMaster myDOC) {
        curActivity.dlg.StatusFullView(true, "Printing Till Check...");
        try {
            TILL_UTIL.OpenDrawer_ACTION(curActivity,myPrinter);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        // RxJava: Print Till Check in background
        Observable
                .fromCallable(() -> {
                    StringBuilder MyMessage = new StringBuilder();
                    try {
                        // Any value other than "Y" skips the slip. The message stays empty and
                        // only the status view is cleared.
                        String isPrintOut = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 988);
                        if (isPrintOut.equalsIgnoreCase("Y")) {
                            if (myDOC != null) {
                                SysBranch mySysBranch = myDB.getSysBranch(myDOC.CO,myDOC.Branch);
                                MyMessage = myPrinter.MyTillCheck(myDB, null, myDOC, mySysBranch);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }
                    return MyMessage;
                })
                .subscribeOn(Schedulers.io()) .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StringBuilder>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull StringBuilder MyMessage) {
                        try {
                            // The drawer has already been opened at this point, so an empty
                            // message only needs to hide the status view.
                            if (MyMessage == null || MyMessage.toString().isEmpty()) {
                                curActivity.dlg.StatusFullView(false, "");
                                return;
                            }
                            // myDOC is non-null here, because a null document leaves the message
                            // empty and returns above.
                            SparseArray<String> res = PrintUtil.Print(curActivity, myPrinter, MyMessage, myDOC.TILLNO);

                            String Err_Code = Utils.Number_Map_String(res, 0);
                            // Only a non-zero code is surfaced, using the text at key 1. A
                            // successful print stays silent.
                            if (!Err_Code.equalsIgnoreCase("0")) {
                                String Err_Text = Utils.Number_Map_String(res, 1);
                                Toast.makeText(curActivity, "Whoops.." + Err_Text, Toast.LENGTH_LONG).show();
                            }
                            curActivity.dlg.StatusFullView(false, "");
                        } catch (Exception e) {
                            curActivity.dlg.StatusFullView(false, "");
                            Toast.makeText(curActivity, UserMessage.friendly(e),Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        curActivity.dlg.StatusFullView(false, "");
                        Toast.makeText(curActivity, UserMessage.friendly(e),Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * When system setting 911 is "Y", asks whether to print a slip, open other options, or skip.
     * Otherwise it goes straight to PrintExpenseOptions. Errors are shown to the user and nothing
     * is returned.
     */
    public void PromptPrintExpense(POSPayout myDOC, CRDTxan myTXAN, CRDMaster myCUST) {
        try {
            String isPrintOut = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,911);
            if(isPrintOut.equalsIgnoreCase("Y")){
                final GenesisDialog dialog_confirm = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_confirm.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
                TextView Textview_main_title = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.title);
                TextView Textview_main_text = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.message);
                ImageButton btnClose = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                btnClose.setOnClickListener(view -> dialog_confirm.dismiss());
                Button btnYES = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                Button btnNo = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.btnNo);
                Button btnMore = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.btnMore);
                btnNo.setOnClickListener(view -> dialog_confirm.dismiss());
                btnYES.setOnClickListener(view -> {
                    try{
                        PrintingExpense(myDOC, myTXAN, myCUST, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> map) {
                                String Err_Code = Utils.Number_Map_String(map, 0);
                                String Err_Title = Utils.Number_Map_String(map, 1);
                                // A missing code counts as a failure and shows the title, which
                                // may be empty. Code "0" shows nothing.
                                if (!Err_Code.isEmpty()) {
                                    if (!Err_Code.equalsIgnoreCase("0")) {
                                        curActivity.dlg.ErrorDialog(Err_Title);
                                    }
                                }else{
                                    curActivity.dlg.ErrorDialog(Err_Title);
                                }
                            }
                            @Override
                            public void onActionError(Throwable t) {
                                // A null throwable is ignored, so no empty error dialog appears.
                                if(t!=null) curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                            }
                        });
                    }catch (Exception e){
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                    // The prompt closes after printing starts, whether or not the print succeeds.
                    // Later results show up as separate error dialogs.
                    dialog_confirm.dismiss();
                });
                btnMore.setOnClickListener(view -> {
                    try {
                        PrintExpenseOptions(myDOC, myTXAN, myCUST, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> map) {
                                String Err_Code = Utils.Number_Map_String(map, 0);
                                String Err_Title = Utils.Number_Map_String(map, 1);
                                if(!Err_Code.isEmpty()){
                                    if (!Err_Code.equalsIgnoreCase("0")) {
                                        curActivity.dlg.ErrorDialog(Err_Title);
                                    }
                                }else{
                                    curActivity.dlg.ErrorDialog(Err_Title);
                                }
                            }

                            @Override
                            public void onActionError(Throwable t) {
                                if(t!=null) curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                            }
                        });
                    } catch (Exception e){
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                    dialog_confirm.dismiss();
                });
                btnNo.setText("No");
                btnYES.setText("Slip");
                btnMore.setText("Other");
                btnMore.setVisibility(View.VISIBLE);
                btnMore.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.view_more_30),null,null);
                btnNo.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.no_print_32),null,null);
                btnYES.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.print_32),null,null);
                Textview_main_title.setText(Utils.fromHtml("Receipt"));
                Textview_main_text.setText(Utils.fromHtml("Do you want receipt <strong>Print-Out</strong>?"));
                dialog_confirm.show();
            } else {
                // With the prompt turned off, the options path is taken directly, and its result
                // handling matches the "Other" button.
                PrintExpenseOptions(myDOC, myTXAN, myCUST, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> map) {
                        String Err_Code = Utils.Number_Map_String(map, 0);
                        String Err_Title = Utils.Number_Map_String(map, 1);
                        if(!Err_Code.isEmpty()){
                            if (!Err_Code.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(Err_Title);
                            }
                        }else{
                            curActivity.dlg.ErrorDialog(Err_Title);
                        }
                    }

                    @Override
                    public void onActionError(Throwable t) {
                        if(t!=null) curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                    }
                });
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }
}
