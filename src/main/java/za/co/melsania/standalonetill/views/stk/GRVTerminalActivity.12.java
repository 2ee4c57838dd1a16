package za.co.melsania.standalonetill.views.stk;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;

/**
 * Goods-received (GRV) screen. Stock is looked up by barcode, lines are filled from the current
 * GRV header and saved, and a print choice follows. Database work runs on the io scheduler and
 * results come back on the main thread.
 */
public class GRVTerminalActivity extends GlobalTerminal {

    /**
     * Header whose fields ValidateTrolleyStock copies onto every line, so it must be set before
     * any line is validated.
     */
    private STKGRVHEAD curHEADER;

    /**
     * Looks up a scanned barcode, first in the stock master and then in the GSM master, and routes
     * the hit to NewStock or UpdateStock. A barcode found in neither, or a search that fails, goes
     * to manual enrollment.
     */
    void CheckGlobal(String Barcode){
        curActivity.dlg.StatusView(true,"Looking For Stock <strong>" + Barcode + "</strong>");
        Observable.fromCallable(() -> {
            STKMaster tmp = null;
            // Both globals are captured before they are overridden, so the finally block can put
            // back exactly what was there.
            String ApiSkip = GENESIS.API_LICENSE_SKIP;
            String Usercode = GENESIS.CURRENT_USERCODE;
            try{
                //skip the API license check while searching
                GENESIS.API_LICENSE_SKIP = "Y";
                // An empty user code is replaced with "T" only for this search. The finally block
                // restores the empty value.
                if (Usercode.isEmpty()) GENESIS.CURRENT_USERCODE = "T";
                tmp = serverSTKConnection.SearchStkMaster(Barcode,PRICECODE);
                if (tmp== null){
                    tmp = serverSTKConnection.SearchGSMMaster(Barcode,PRICECODE);
                    // The flag records that the hit came from the GSM master, which later sends it
                    // to NewStock instead of UpdateStock.
                    tmp.GSM = true;
                }
            }catch (Exception e){
                // Any failure in the search leaves tmp null, so it is handled the same as a
                // barcode that was not found.
                e.fillInStackTrace();
            }finally {
                //restore the API license skip and user code
                GENESIS.API_LICENSE_SKIP = ApiSkip;
                // This runs on success and on exception alike, so the license skip and user code
                // never stay overridden after the search.
                GENESIS.CURRENT_USERCODE = Usercode;
            }
            // fromCallable treats a null return as an error. A miss therefore reaches onError and
            // ManualEnrollment_Code there, not the null check in onNext.
            return tmp;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<STKMaster>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked in disposables like every subscription in this class.
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(STKMaster tmpStkMaster) {
                        STKMaster stkMaster = tmpStkMaster;
                        String Barcode01 = Barcode;
                        curActivity.dlg.StatusView(false,"");
                        try {
                            if (tmpStkMaster == null){
                                ManualEnrollment_Code(Barcode01);
                                return;
                            }
                            // Company, branch and barcode are always taken from the current
                            // profile and the scan, overriding whatever the server record held.
                            stkMaster.CO = GENESIS.CurrentProfile.CO;
                            stkMaster.BRANCH = GENESIS.CurrentProfile.BRANCH;
                            stkMaster.BARCODE = Barcode01;
                            if (tmpStkMaster.GSM){
                                NewStock(true,stkMaster);
                            }else{
                                // Only stock-master hits reach this branch. "STKMST" names that
                                // source.
                                UpdateStock(true,stkMaster,"STKMST",false);
                            }
                        }catch (Exception e){
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        curActivity.dlg.StatusView(false,"");
                        // This is where a not-found or failed search ends up, so it also opens
                        // manual enrollment.
                        ManualEnrollment_Code(Barcode);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Completes a GRV line from curHEADER, fills defaults, recalculates totals off the main
     * thread, then saves and refreshes on the main thread. The result map holds the code at key 0
     * ("0" on success, "E-0006" on failure) and the message at key 1.
     */
    private void ValidateTrolleyStock(STKGRVDETL temp){
        Observable.fromCallable(() -> {
            SparseArray<String> Result = new SparseArray<>();
            try {
                //fill the line from the GRV header
                temp.CO = curHEADER.CO;
                temp.Branch = curHEADER.Branch;
                temp.TXTP = curHEADER.TXTP;
                temp.GRVNO = curHEADER.GRVNO;
                temp.TAXINDICATOR = curHEADER.TAXINDICATOR;
                temp.GRVDATE = curHEADER.GRVDATE;
                // Lines added here are never return lines.
                temp.ReturnLine = "N";
                // A null or empty tile flag becomes "N".
                if (temp.TileItem == null || temp.TileItem.isEmpty()) temp.TileItem = "N";
                // With no order on the header (ORDERNO 0), the line is detached from any order
                // line. Otherwise its OrderLineNo is kept.
                if(curHEADER.ORDERNO == 0)temp.OrderLineNo = 0;
                temp.AP = curHEADER.AP;
                // Invoice values default to the received ones when not positive, e.g. INVPRICE 0
                // with RECVPRICE 12.50 gives INVPRICE 12.50. These defaults must be set before the
                // recalculation below, which works from them.
                if(temp.INVPRICE <= 0)temp.INVPRICE = temp.RECVPRICE;
                if(temp.INVQTY <= 0)temp.INVQTY = temp.RECVQTY;

                //recalculate net, tax vat
                TILL_UTIL.CalculateLineTotal(temp,curHEADER,STKDB);

                Result.put(0,"0");
                Result.put(1,"Done!!");
            }catch (Exception e){
                e.fillInStackTrace();
                Result.put(0,"E-0006");
                Result.put(1,UserMessage.friendly(e));
            }
            return Result;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> stringSparseArray) {
                        // This method shows no status of its own. This only clears one left by the
                        // caller.
                        dlg.StatusView(false,"");
                        try {
                            String resultCode = stringSparseArray.get(0);
                            String msg = stringSparseArray.get(1);
                            // Key 0 is set on both paths of the callable, so the code is never
                            // null here.
                            if (resultCode.equalsIgnoreCase("0")){
                                //save the line
                                DOCDB.updateSTKGRVDETL_ID(temp);
                                //refresh
                                RefreshMethod();
                            }else {
                                //show error
                                dlg.ErrorDialog(msg);
                            }
                        }catch (Exception e){
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Deletes a GRV line by its recID off the main thread, then refreshes the trolley on success.
     * On success key 1 is not set, so only the code is read.
     */
    private void DeleteTrolley(STKGRVDETL temp,boolean update){
        dlg.StatusView(true,"Removing Item from GRV...");
        Observable.fromCallable(() -> {
            SparseArray<String> Result = new SparseArray<>();
            try {
                //remove the line
                DOCDB.deleteSTKGRVDETL(temp.recID);
                Result.put(0,"0");
            }catch (Exception e){
                e.fillInStackTrace();
                Result.put(0,"E-0006");
                Result.put(1,UserMessage.friendly(e));
            }
            return Result;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> stringSparseArray) {
                        dlg.StatusView(false,"");
                        try {
                            if (stringSparseArray == null){
                                dlg.ErrorDialog("Whoops, the till got no answer back. Please try again.");
                                dlg.StatusView(false,"");
                                return;
                            }
                            String resultCode = Utils.Number_Map_String(stringSparseArray,0);
                            // Only code "0" refreshes. Anything else shows the message from key 1.
                            if (resultCode.equalsIgnoreCase("0")){
                                //refresh trolley
                                dlg.StatusView(false,"");
                                RefreshMethod();
                            }else{
                                //show error
                                dlg.ErrorDialog(Utils.Number_Map_String(stringSparseArray,1));
                                dlg.StatusView(false,"");
                            }
                        }catch (Exception e){
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Offers printing for a finished GRV. Every path ends with the activity finishing: close, No,
     * success, error dialogs and exceptions.
     */
    void PromptPrint(STKGRVHEAD Doc){
        try {
            // When system setting 911 is "Y", the Slip/No/Other prompt is shown. Otherwise
            // printing goes straight to PrintOptions with no question.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,911).equalsIgnoreCase("Y")) {
                GenesisDialog newTransaction = new GenesisDialog(curActivity, Gravity.CENTER);
                newTransaction.setContentView(R.layout.dialog_query);
                TextView title = (TextView) newTransaction.findViewById(R.id.title);
                TextView message = (TextView) newTransaction.findViewById(R.id.message);
                ImageButton btnClose = (ImageButton) newTransaction.findViewById(R.id.btnClose);
                // Closing the prompt behaves like No: the screen finishes without printing.
                btnClose.setOnClickListener(view -> {
                    newTransaction.dismiss();
                    curActivity.finish();
                });
                Button btnYes = (Button) newTransaction.findViewById(R.id.btnYes);
                Button btnNo = (Button) newTransaction.findViewById(R.id.btnNo);
                Button btnMore = (Button) newTransaction.findViewById(R.id.btnMore);
                btnNo.setOnClickListener(v -> {
                    newTransaction.dismiss();
                    curActivity.finish();
                });
                btnYes.setOnClickListener(v -> {
                    try {
                        PrintingSale(Doc, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> $Result) {
                                String resultCode = Utils.Number_Map_String($Result, 0);
                                String resultMsg = Utils.Number_Map_String($Result, 1);
                                // An empty result code counts as failure. The message is shown,
                                // then the screen finishes.
                                if (!resultCode.isEmpty()) {
                                    // Any non-"0" code shows its message, and the screen finishes
                                    // when that dialog closes or fails.
                                    if (!resultCode.equalsIgnoreCase("0")) {
                                        curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                curActivity.finish();
                                            }
                                        });
                                    } else {
                                        //success
                                        curActivity.finish();
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                // A null throwable finishes the screen without showing a dialog.
                                if (e != null) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }
                                    });
                                } else {
                                    curActivity.finish();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // If printing cannot even be started, a toast replaces the dialog and the
                        // screen finishes at once.
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                        curActivity.finish();
                    }
                    // The prompt is dismissed as soon as printing is started, before its callback
                    // runs. Finishing is left to the callback.
                    newTransaction.dismiss();
                });
                // "Other" uses the same result handling as the slip print, but lets PrintOptions
                // choose the output.
                btnMore.setOnClickListener(v -> {
                    try {
                        PrintOptions(Doc, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> $Result) {
                                String resultCode = Utils.Number_Map_String($Result, 0);
                                String resultMsg = Utils.Number_Map_String($Result, 1);
                                // An empty result code is treated as failure, as in the slip path.
                                if (!resultCode.isEmpty()) {
                                    if (!resultCode.equalsIgnoreCase("0")) {
                                        curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                curActivity.finish();
                                            }
                                        });
                                    } else {
                                        //success
                                        curActivity.finish();
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                if (e != null) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }
                                    });
                                } else {
                                    curActivity.finish();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                        curActivity.finish();
                    }

                    newTransaction.dismiss();
                });
                btnNo.setText(this.getString(R.string.no));
                btnYes.setText(this.getString(R.string.slip));
                btnMore.setText(this.getString(R.string.other));
                btnMore.setVisibility(View.VISIBLE);
                btnNo.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.no_print_32), null, null);
                btnYes.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_32), null, null);
                btnMore.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.view_more_30), null, null);
                title.setText(Utils.fromHtml("Receipt"));
                message.setText(Utils.fromHtml("Do you want receipt <strong>Print-Out</strong>?"));
                newTransaction.show();
            }else{
                //no prompt, go straight to the print options
                PrintOptions(Doc, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> $Result) {
                        String resultCode = Utils.Number_Map_String($Result, 0);
                        String resultMsg = Utils.Number_Map_String($Result, 1);
                        // An empty code is treated as failure and the message is shown before
                        // finishing.
                        if (!resultCode.isEmpty()) {
                            if (!resultCode.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        curActivity.finish();
                                    }
                                });
                            } else {
                                //success
                                curActivity.finish();
                            }
                        } else {
                            curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    curActivity.finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    curActivity.finish();
                                }
                            });

                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        if (e != null) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    curActivity.finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    curActivity.finish();
                                }
                            });
                        } else {
                            curActivity.finish();
                        }
                    }
                });
            }
        }catch (Exception e){
            // Any failure while building the prompt or starting print still finishes the screen,
            // so it is never left open.
            e.fillInStackTrace();
            curActivity.finish();
        }
    }

}
