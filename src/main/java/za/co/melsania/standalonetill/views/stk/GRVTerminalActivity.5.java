package za.co.melsania.standalonetill.views.stk;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.UIUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import za.co.melsania.standalonetill.views.widgets.RecyclerTrolleyGRVAdapter;

public class GRVTerminalActivity extends GlobalTerminal {

    private String query;
    private boolean ForceLineInput;
    private List<STKGRVDETL> resultItems;

    private RecyclerView listDoc;
    Button btnDone;
    private STKGRVHEAD curHEADER;

    /**
     * Any scan already running is stopped before a new one starts. The result is handled on the UI
     * thread because it updates views and dialogs.
     */
    void OpenScanner() {
        thirdPartyUtil.stopScanning();
        thirdPartyUtil.scanCode(result -> {
            runOnUiThread(() -> {
                // Only process if scan was NOT cancelled
                thirdPartyUtil.stopScanning();
                // A null result or an empty code is ignored, so a cancelled scan leaves the screen
                // and the stock code field unchanged.
                if (result != null) {
                    if (result.code() != null && !result.code().isEmpty()) {
                        query = result.code();
                        edtStockcode.setText("");
                        dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                        ScanRecords(query);
                    }
                }
           });
        });
    }

    protected void RefreshMethod() {
        try {
            // The header is loaded only once, using the session's GRV type and number. Later
            // refreshes reuse the cached header and reload only the lines.
            if (curHEADER == null) {
                curHEADER = DOCDB.getSTKGRVHEAD(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.GRV_TXTP, session.GRV_NO);
            }
            // Without a header nothing can be shown, so the activity closes whether the dialog is
            // closed or fails.
            if (curHEADER == null) {
                dlg.ErrorDialog("Document Header Missing", new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        GRVTerminalActivity.this.curActivity.finish();
                    }
                    @Override
                    public void onError(Throwable e) {
                        GRVTerminalActivity.this.curActivity.finish();
                    }
                });
            } else {

                // Build the account caption
                String accName;
                // The account is appended only when it differs from the name, ignoring case. For
                // example, Name "Acme" and Account "AC01" gives "Acme[AC01]".
                if (curHEADER.Name.equalsIgnoreCase(curHEADER.Account)) {
                    accName = curHEADER.Name;
                } else {
                    accName = curHEADER.Name + "[" + curHEADER.Account + "]";
                }

                // Only the STKRTD type is styled as a red return. Every other type gets the green
                // receiving layout.
                if (curHEADER.TXTP.equalsIgnoreCase("STKRTD")) {
                    txtLogo.setText(Utils.fromHtml(accName + "'s Stock Return: <strong>#" + curHEADER.GRVNO + "</strong>"));
                    UIUtils.StatusTextColor(curActivity, Utils.getColorHex(curActivity, R.color.colorRed));
                    txtLogo.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                    txtLogo.setTextColor(ContextCompat.getColor(curActivity, R.color.colorWhite));
                    btnDone.setText(Utils.fromHtml("Complete Return"));
                } else {
                    txtLogo.setText(Utils.fromHtml(accName + "'s Stock Receiving: <strong>#" + curHEADER.GRVNO + "</strong>"));
                    UIUtils.StatusTextColor(curActivity, Utils.getColorHex(curActivity, R.color.colorGreen));
                    txtLogo.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                    txtLogo.setTextColor(ContextCompat.getColor(curActivity, R.color.colorWhite));
                    btnDone.setText(Utils.fromHtml("Complete Receiving"));
                }

                // Get Trolley items
                resultItems = DOCDB.getSTKGRVDETLs(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO);
                updateDisplays();

                // Set Up Recycler View
                RecyclerTrolleyGRVAdapter adapter = new RecyclerTrolleyGRVAdapter(curActivity, STKDB, resultItems, curHEADER.TAXINDICATOR, ForceLineInput, false);
                listDoc.setAdapter(adapter);
                adapter.setOnItemClickListener(new RecyclerTrolleyGRVAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                            STKGRVDETL temp = resultItems.get(position);
                            if (temp != null) {
                                // Lines with STOCKTYPE "H" can never be opened for editing.
                                if (!temp.STOCKTYPE.equalsIgnoreCase("H")) {
                                    EditItem(temp, true);
                                } else {
                                    dlg.ErrorDialog("Item Cannot be Edited!!");
                                }
                            }
                    }
                    @Override
                    public void onUpdateClick(View view, int position, double num, int numPos) {
                        try {
                            STKGRVDETL data = resultItems.get(position);
                            if (data != null) {
                                // Lines with no stock code are ignored for quantity changes and
                                // deletes.
                                if (data.STOCKCODE.isEmpty()) {
                                    return;
                                }
                                // A positive quantity replaces RECVQTY and is then validated. Zero
                                // or a negative value removes the line instead.
                                if (num > 0) {
                                    data.RECVQTY = num;
                                    ValidateTrolleyStock(data);
                                }else {
                                    DeleteTrolley(data, true);
                                }
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    @Override
                    public void onDeleteClick(View view, int position) {
                        try {
                            STKGRVDETL data = resultItems.get(position);
                            if (data != null) {
                                if (data.STOCKCODE.isEmpty()) {
                                    return;
                                }
                                DeleteTrolley(data, false);
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    @Override
                    public void onInfoClick(View view, int position) {
                        // Errors from the info action are dropped without a message to the user.
                        try {
                            STKGRVDETL data = resultItems.get(position);
                            AutoEnrollment(data);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }
                });

                ShowRecords(!resultItems.isEmpty());
                edtStockcode.findFocus();

            }
        } catch (Exception e) {
            Log.e("RefreshMethod", Objects.requireNonNull(e.getMessage()));
            dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                @Override
                public void onClose() {
                    GRVTerminalActivity.this.curActivity.finish();
                }
                @Override
                public void onError(Throwable e) {
                    GRVTerminalActivity.this.curActivity.finish();
                }
            });
        }
    }

    void AutoEnrollment(STKGRVDETL DELT) {
    // Search by stock code, supplier code, then barcode (falling back to GSM)
    if(serverSTKConnection==null) serverSTKConnection = new ServerSTKConnection();
    if(DELT!=null){
        curActivity.dlg.StatusView(true, "Looking For Stock <strong>" + DELT.DESCRIPTION1 + "</strong>");
        Observable.fromCallable(() -> {
            STKMaster master = null;
            try {
                // The license-skip flag and the current user are global. They are saved here,
                // overridden for the server lookups, and put back only after the lookups finish
                // without an exception.
                String stPrev = GENESIS.API_LICENSE_SKIP;

                GENESIS.API_LICENSE_SKIP = "Y"; // Disable LICENSE Validation
                String STOCKUSER = GENESIS.CURRENT_USERCODE;
                if (GENESIS.CURRENT_USERCODE.isEmpty()) {
                    GENESIS.CURRENT_USERCODE = "T";
                }

                if (!DELT.STOCKCODE.isEmpty()) {
                    master = serverSTKConnection.SearchStkMaster(STKDB, DELT.STOCKCODE, DELT.LINKCODE);
                }

                if (master==null) {
                    if (!DELT.SUPPCODE.isEmpty()) {
                        master = serverSTKConnection.SearchStkMasterSuppcode(STKDB, DELT.SUPPCODE, DELT.Account);
                    }
                }

                if (master == null && !DELT.BARCODE.isEmpty()){
                    master = serverSTKConnection.SearchStkMaster(DELT.BARCODE, PRICECODE);
                    if (master == null) {
                        master = serverSTKConnection.SearchGSMMaster(DELT.BARCODE, PRICECODE);
                        // Only a GSM hit is flagged. onNext then enrolls it as new stock instead
                        // of updating an existing record.
                        if(master!=null) {master.GSM = true;}
                    }
                }

                if (master != null) {
                    // A positive received price replaces the master's last cost. The inclusive
                    // cost is then worked out from the master's VAT code rate.
                    if (DELT.RECVPRICE>0) {
                        double vatRate = Utils.sld_GetVATRate(myDB, master.VATCODE);
                        master.LastCostExcl = DELT.RECVPRICE;
                        master.LastCostIncl = Utils.CalculateIncl(master.LastCostExcl, vatRate);
                    }
                }

                GENESIS.API_LICENSE_SKIP = stPrev; // Restore Server Status
                GENESIS.CURRENT_USERCODE = STOCKUSER;
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return master;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<STKMaster>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is kept in the activity's disposables so it can be disposed
                // together with the others.
                disposables.add(d);
            }

            @Override
            public void onNext(STKMaster master) {
                curActivity.dlg.StatusView(false,"");
                try {
                    if (master != null) {
                        // The found master is stamped with the current profile's company and
                        // branch. Its identity is copied onto the line and saved before
                        // enrollment.
                        master.CO = GENESIS.CurrentProfile.CO;
                        master.BRANCH = GENESIS.CurrentProfile.BRANCH;
                        DELT.STOCKCODE = master.STOCKCODE;
                        DELT.LINKCODE = master.LINKCODE;
                        DELT.BARCODE = master.BARCODE;
                        DELT.DESCRIPTION1 = master.DESCRIPTION1;
                        DOCDB.updateSTKGRVDETL_ID(DELT);

                        // If New Stock Enroll
                        if (master.GSM) {
                            NewStock(false, master);
                        } else {
                            UpdateStock(false, master, "STKMST",false);
                        }
                    } else {
                        // Only a line without a barcode falls back to manual entry. A barcode that
                        // matched nothing must be ranged centrally.
                        if (DELT.BARCODE.isEmpty()) {
                            ManualEnrollment(DELT);
                        } else {
                            dlg.ErrorDialog("Please range stock from GLOBAL");
                        }
                    }
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            // In RxJava 3 a callable that returns null is delivered as a NullPointerException
            // through onError. A lookup that found nothing therefore ends here, taking the same
            // fallback as onNext.
            @Override
            public void onError(Throwable e) {
                curActivity.dlg.StatusView(false,"");
                if (DELT.BARCODE.isEmpty()) {
                    ManualEnrollment(DELT);
                }else {
                    dlg.ErrorDialog("Please range stock from GLOBAL");
                }
            }
            @Override
            public void onComplete() {
            }
        });
    }
}

}
