package za.co.melsania.standalonetill.views;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.POSTillCount;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.views.TillPickUpsActivity;
import za.co.melsania.genesissystems.views.TillStatsActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Till closing screen: counts cash and other tenders, shows the till
 * difference and offers the till statistics options.
 */
public class CloseTillActivity
        extends MyAppActivity {

    private TextInputEditText edt100Rands, edt200Rands, edtCashCount, edtChequesCount, edtCardsCount,
            edt50Rands, edt10Rands, edt5Rands, edt2Rands, edt1Rand,
            edt10Cents, edt20Cents, edt50Cents,
            edtTender1Count, edtTender2Count, edtTender3Count, edtTender4Count, edtWalletCount,
            edtVoucherCount, edtTransferCount, edt20Rands, edtCloseFloat;
    private TextView lblTotalCount,  lblTotalDif;
    private POSTillCount R100, R200, R50, R10, R5, R2, R1, C10, C20, C50, R20;
    accountDB ACCDB;
    hubDB myDB;
    documentDB DOCDB;
    stockDB STKDB;
    private MyAppActivity curActivity;
    private final CompositeDisposable disposables = new CompositeDisposable();
    public StatsUtils STATS;
    private MyPrinter myPrinter;
    private POSTillMaster curPOSTill;
    private double CASHBACK = 0.0;

    void ReCalc() {
        // Runs on the UI thread because it reads the EditTexts and writes the labels, so it can be
        // called from any thread.
        runOnUiThread(() -> {
            curPOSTill.CLOSEFLOAT = Utils.String2Double(edtCloseFloat.getText().toString());
            curPOSTill.CREDITCARDSCOUNT = Utils.String2Float(edtCardsCount.getText().toString());
            curPOSTill.VOUCHERSCOUNT = Utils.String2Float(edtVoucherCount.getText().toString());
            curPOSTill.CHEQUESCOUNT = Utils.String2Float(edtChequesCount.getText().toString());
            curPOSTill.TRANSFERSCOUNT = Utils.String2Float(edtTransferCount.getText().toString());
            curPOSTill.TENDER1COUNT = Utils.String2Float(edtTender1Count.getText().toString());
            curPOSTill.TENDER2COUNT = Utils.String2Float(edtTender2Count.getText().toString());
            curPOSTill.TENDER3COUNT = Utils.String2Float(edtTender3Count.getText().toString());
            curPOSTill.TENDER4COUNT = Utils.String2Float(edtTender4Count.getText().toString());
            curPOSTill.WalletsCount = Utils.String2Float(edtWalletCount.getText().toString());
            // Setting 953 set to "Y" takes one cash total from edtCashCount, and the denomination
            // fields are not read. Otherwise the total is rebuilt from the denomination counts.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 953).equalsIgnoreCase("Y")) {
                curPOSTill.CASHCOUNT = Utils.String2Double(edtCashCount.getText().toString());
            } else {
                R1.COIN_COUNT = Utils.String2Double(edt1Rand.getText().toString());
                C10.COIN_COUNT = Utils.String2Double(edt10Cents.getText().toString());
                C20.COIN_COUNT = Utils.String2Double(edt20Cents.getText().toString());
                C50.COIN_COUNT = Utils.String2Double(edt50Cents.getText().toString());

                R2.COIN_COUNT = Utils.String2Double(edt2Rands.getText().toString());
                R5.COIN_COUNT = Utils.String2Double(edt5Rands.getText().toString());
                R10.COIN_COUNT = Utils.String2Double(edt10Rands.getText().toString());
                R20.COIN_COUNT = Utils.String2Double(edt20Rands.getText().toString());
                R50.COIN_COUNT = Utils.String2Double(edt50Rands.getText().toString());
                R100.COIN_COUNT = Utils.String2Double(edt100Rands.getText().toString());
                R200.COIN_COUNT = Utils.String2Double(edt200Rands.getText().toString());

                // With setting 953 not "Y", the cash count is built from the denomination fields.
                // For example, 3 R5 coins and 4 50c coins give 15.0 + 2.0 = 17.0. The cent values
                // go through a float cast before they are added.
                curPOSTill.CASHCOUNT = (float) (C10.COIN_COUNT * 0.1);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (float) (C20.COIN_COUNT * 0.2);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (float) (C50.COIN_COUNT * 0.5);

                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R1.COIN_COUNT * 1.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R2.COIN_COUNT * 2.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R5.COIN_COUNT * 5.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R10.COIN_COUNT * 10.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R20.COIN_COUNT * 20.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R50.COIN_COUNT * 50.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R100.COIN_COUNT * 100.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R200.COIN_COUNT * 200.0);
            }

            double xDif;
            // Expected takings are the sales per tender plus the opening float, less payouts.
            // Pick-ups are taken off on the next line.
            double xCASH = Utils.FixNegZERO(curPOSTill.CASH +
                    curPOSTill.OPENFLOAT -
                    curPOSTill.PAYOUTS +
                    curPOSTill.CHEQUES +
                    curPOSTill.CREDITCARDS +
                    curPOSTill.Wallets +
                    curPOSTill.VOUCHERS +
                    curPOSTill.TENDERAMOUNT1 +
                    curPOSTill.TENDERAMOUNT2 +
                    curPOSTill.TENDERAMOUNT3 +
                    curPOSTill.TENDERAMOUNT4);

            xCASH = xCASH - curPOSTill.PICKUPS;
            // Rounded to two decimals so that a till that balances gives exactly zero, which the
            // colour test below depends on. Counted tenders plus the closing float, minus the
            // expected amount with pick-ups and CASHBACK added back. For example, 1000.00 counted
            // plus 50.00 float against 1050.00 expected gives 0.00.
            xDif = Utils.FixNegZERO(Utils.sg_RoundTo(Utils.FixNegZERO(curPOSTill.CASHCOUNT +
                            curPOSTill.CHEQUESCOUNT +
                            curPOSTill.CREDITCARDSCOUNT +
                            curPOSTill.WalletsCount +
                            curPOSTill.VOUCHERS +
                            curPOSTill.TENDER1COUNT +
                            curPOSTill.TENDER2COUNT +
                            curPOSTill.TENDER3COUNT +
                            curPOSTill.TENDER4COUNT) + curPOSTill.CLOSEFLOAT -
                    (xCASH - (curPOSTill.PICKUPS + CASHBACK)), 2));

            String xCol = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText);
            // Negative shows red, exactly zero shows green, and any positive difference keeps the
            // accent colour.
            if (xDif < 0) {
                xCol = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed);
            } else if (xDif == 0) {
                xCol = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorGreen);
            }
            // The displayed till count includes the closing float but no other tender.
            lblTotalCount.setText(Utils.fromHtml("Till Count:   <font><b>" + Utils.format2Decimal(curPOSTill.CASHCOUNT + curPOSTill.CLOSEFLOAT) + "</strong></font>"));
            lblTotalDif.setText(Utils.fromHtml("Till Dif. :   <font color='" + xCol + "'><b>" + Utils.format2Decimal(xDif) + "</strong></font>"));

        });
    }

    void actImportRecord() {
        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            // Work runs on the io scheduler and the result comes back on the main thread, because
            // dialogs are shown there.
            Observable.fromCallable(() -> {
                        SparseArray<String> result = new SparseArray<>();
                        try {
                            if (GENESIS.CurrentProfile != null) {
                                String xAPI;
                                xAPI = GENESIS.API_LICENSE_SKIP;
                                // The previous API_LICENSE_SKIP value is kept in xAPI and put back
                                // after the profile checks.
                                GENESIS.API_LICENSE_SKIP = "Y";
                                // throws when the profile has no company or branch
                                GENESIS.CurrentProfile.CO.toUpperCase();
                                GENESIS.CurrentProfile.BRANCH.toUpperCase();
                                GENESIS.API_LICENSE_SKIP = xAPI;
                                // Result map: key 0 holds a code, where "0" means success and
                                // anything else is an error. Key 1 holds the message for the
                                // dialog.
                                result.put(0, "0");
                                result.put(1, "Done, nothing Found To Imported");
                                return result;
                            } else {
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, App is Not Registered!");
                                return result;
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            result.put(0, "E-0006");
                            result.put(1, UserMessage.friendly(e));
                            result.put(2, "");
                            return result;

                        }


                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            // Kept so that onDestroy can dispose a subscription that is still
                            // running.
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(SparseArray<String> result) {
                            try {
                                // The status view shown before the call is hidden here. onError
                                // does not hide it.
                                curActivity.dlg.StatusView(false, "");
                                String key = Utils.Number_Map_String(result, 0);
                                String message = Utils.Number_Map_String(result, 1);
                                // A missing code counts as a failure and shows the message as an
                                // error.
                                if (key.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(message);
                                    return;
                                }
                                if (key.equalsIgnoreCase("0")) {
                                    curActivity.dlg.SuccessDialog(message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            // Both closing and a dialog error refresh the window,
                                            // so the screen is reloaded after a successful import
                                            // either way.
                                            RefreshWindow();
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            RefreshWindow();
                                        }
                                    });
                                } else {
                                    curActivity.dlg.ErrorDialog(message);
                                }
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    protected void DocOptions(POSTillMaster mst) {
        try {
            GenesisDialog btdlg = new GenesisDialog(curActivity, Gravity.CENTER);
            // Reuses the profile tasks layout. btn1 to btn5 are relabelled as the statistics
            // options.
            btdlg.setContentView(R.layout.dlg_profile_tasks);
            TextView title = (TextView) btdlg.findViewById(R.id.title);
            ImageButton CLOSEBTN = (ImageButton) btdlg.findViewById(R.id.btnClose);
            CLOSEBTN.setOnClickListener(v -> btdlg.dismiss());
            final Button btnUserChange = (Button) btdlg.findViewById(R.id.btn1);
            final Button btnNews = (Button) btdlg.findViewById(R.id.btn2);
            final Button btnAbout = (Button) btdlg.findViewById(R.id.btn3);
            final Button btnOwn = (Button) btdlg.findViewById(R.id.btn4);
            final Button btnExit = (Button) btdlg.findViewById(R.id.btn5);

            btnUserChange.setVisibility(View.VISIBLE);
            btnNews.setVisibility(View.VISIBLE);
            btnAbout.setVisibility(View.VISIBLE);

            // Pick-ups are offered only when setting 926 is "Y". The report button is always
            // hidden here.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 926).equalsIgnoreCase("Y")) {
                btnOwn.setVisibility(View.VISIBLE);
            } else {
                btnOwn.setVisibility(View.GONE);
            }
            btnExit.setVisibility(View.GONE);

            btnUserChange.setText(Utils.fromHtml("Sales Stats"));
            btnNews.setText(Utils.fromHtml("Pay-out Stats"));
            btnAbout.setText(Utils.fromHtml("Pay-in Stats"));
            btnOwn.setText(Utils.fromHtml("Pick Ups"));
            btnExit.setText(Utils.fromHtml("Report"));

            btnUserChange.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnNews.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnAbout.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnOwn.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnExit.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);

            btnUserChange.setOnClickListener(v -> {
                btdlg.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                // Every option passes the same till master under "POSTILLMASTER". The three stats
                // buttons differ only in their TYPE value.
                intent.putExtra("POSTILLMASTER", mst);
                intent.putExtra("TYPE", "SALES");
                launchActivity.launch(intent);
            });
            btnNews.setOnClickListener(v -> {
                btdlg.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                intent.putExtra("POSTILLMASTER", mst);
                intent.putExtra("TYPE", "PAYOUTS");
                launchActivity.launch(intent);
            });
            btnAbout.setOnClickListener(v -> {
                btdlg.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                intent.putExtra("POSTILLMASTER", mst);
                intent.putExtra("TYPE", "PAYINS");
                launchActivity.launch(intent);
            });
            btnOwn.setOnClickListener(v -> {
                btdlg.dismiss();
                Intent intent = new Intent(curActivity, TillPickUpsActivity.class);
                intent.putExtra("POSTILLMASTER", mst);
                launchActivity.launch(intent);
            });
            btnExit.setOnClickListener(v -> {
                btdlg.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                intent.putExtra("POSTILLMASTER", mst);
                intent.putExtra("TYPE", "REPORT");
                launchActivity.launch(intent);
            });
            // Title shows the till number of the master passed in, not curPOSTill.
            title.setText(Utils.fromHtml("<b>Till: #" + mst.TILLNO + "</b>"));
            btdlg.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set outside the try, so the activity always has its content view even if
        // setup fails.
        setContentView(za.co.melsania.standalonetill.R.layout.activity_close_till);
        try {
            curActivity = this;
            myDB = hubDB.getInstance(this);
            myPrinter = new MyPrinter(curActivity);

            DOCDB = documentDB.getInstance(curActivity);
            if (STKDB == null) {
                STKDB = stockDB.getInstance(curActivity);
            }
            if (ACCDB == null) {
                ACCDB = accountDB.getInstance(curActivity);
            }

            // Built only after all four database handles have been obtained.
            STATS = new StatsUtils(curActivity, myDB, DOCDB, STKDB, ACCDB);


            Binding();
            INI();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (final Exception e) {
            // A setup failure shows an error dialog, but the activity stays open.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
        try {
            // From Android 13 the back gesture goes through OnBackInvokedDispatcher. Older
            // versions reach Out through onBackPressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        this::Out);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Out();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RegisterNetworkCheck();
    }

    void RegisterNetworkCheck() {
        try {
            // Only active when setting 70 is "Y". onPause checks the same setting to undo this.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                IntentFilter filter = new IntentFilter("network_status");
                // The form of registerReceiver that takes an export flag exists only from API 33.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(networkStatusReceiver, filter, RECEIVER_EXPORTED);
                } else {
                    registerReceiver(networkStatusReceiver, filter);
                }
                Intent wifiCheckService = new Intent(this, NetworkCheckService.class);
                startService(wifiCheckService);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If setting 70 changed between resume and pause, unregistering a receiver that was
            // never registered throws IllegalArgumentException. The catch below absorbs it.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                unregisterReceiver(networkStatusReceiver);
                Intent wifiCheckService = new Intent(this, NetworkCheckService.class);
                stopService(wifiCheckService);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy so that no pending import result reaches a finished
        // activity.
        disposables.dispose();
        super.onDestroy();
        try {
            // The hub database is closed last, after the subscriptions are gone.
            myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

}
