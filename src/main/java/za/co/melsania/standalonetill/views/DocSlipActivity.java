/*
 * Shows a read-only slip for one document. The DOCHeader passed in the "RECORD" extra supplies the
 * header lines, and the trolley items read from SQLliteDB supply the item lines and totals; all of
 * it is built as HTML with fixed-width padding and rendered into txtDisplay. onCreate sets things
 * up in a fixed order: Binding, session, DB_INI, the database handle, then the header and main
 * controls. A cloud icon shows connectivity, first through a one-off check in NetStatus, then,
 * when system setting 70 is "Y", through "network_status" broadcasts while NetworkCheckService is
 * started between onResume and onPause. Without a RECORD the activity finishes itself.
 */
package za.co.melsania.standalonetill.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.NumberFormat;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.UserMessage;

public class DocSlipActivity extends MyAppActivity {

    private SQLliteDB sDB; // DB HANDLE
    private LOCAL_SESSION session;
    private TextView txtDisplay;

    private ImageView imgLogo;
    /**
     * Null means there is nothing to show; RefreshMethod then calls Out.
     */
    private DOCHeader RECORD = null;

    /**
     * Collects the NetStatus subscription so onDestroy can cancel a check still in flight.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set in onCreate before DB_INI and the load methods, which all call through it.
     */
    private MyAppActivity curActivity = null;

    /**
     * The check runs on an io thread and yields 0 for no network, 1 for network without an online
     * server connection (including a null connection), 2 for online and -1 when it throws; on the
     * main thread every value except 1 and 2 shows the error cloud.
     */
    void NetStatus() {
        // Returns early until loadHeader_Controls has found imgLogo.
        if (imgLogo == null) return;

        Observable.fromCallable(() -> {
            try {
                if (Utils.isNetworkConnected(curActivity)) {
                    return (GENESIS.connection != null && GENESIS.connection.IsOnline()) ? 2 : 1;
                }
                return 0;
            } catch (Exception e) {
                e.fillInStackTrace();
                return -1;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Integer status) {
                curActivity.dlg.StatusView(false, "");
                try {
                    Drawable drawable = ContextCompat.getDrawable(curActivity, R.drawable.cloud_error_32);
                    switch (status) {
                        case 1:
                            drawable = ContextCompat.getDrawable(curActivity, R.drawable.cloud_32);
                            break;
                        case 2:
                            drawable = ContextCompat.getDrawable(curActivity, R.drawable.cloud_ok_32);
                            break;
                        default:
                            break;
                    }
                    imgLogo.setImageDrawable(drawable);
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

    }

    void Out() {
        curActivity.finish();
    }

    /**
     * Needs session to be set already, which is why onCreate creates LOCAL_SESSION before calling
     * this.
     */
    void DB_INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("RECORD")) {
            RECORD = (DOCHeader) extras.get("RECORD");
        }
        // GENESIS is initialised again with this session's app id and module, and local parameters
        // reloaded, only when it reports that it needs a restart.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }
    }

    void loadHeader_Controls() {
        TextView txtHeader = (TextView) findViewById(za.co.melsania.standalonetill.R.id.txtHeader);
        if (RECORD != null) txtHeader.setText(Utils.fromHtml(RECORD.Details));

        ImageButton btnPower = (ImageButton) findViewById(za.co.melsania.standalonetill.R.id.btnPower);
        // The power button and the back key both end the activity through Out.
        btnPower.setOnClickListener(view -> Out());

        imgLogo = (ImageView) findViewById(za.co.melsania.standalonetill.R.id.imgLogo);

        NetStatus();
    }

    void loadMain_Controls() {
        txtDisplay = (TextView) findViewById(za.co.melsania.standalonetill.R.id.txtDisplay);
        RefreshMethod();
    }

    /**
     * Totals are float sums of the stored LineTotalExcl, LineVAT and LineTotalIncl of each item,
     * not recomputed from price and quantity; every header and item line is padded toward a
     * 55-character width.
     */
    void RefreshMethod() {
        List<TrolleyItem> trolley = sDB.getTrolleyItems("ASC", false);
        StringBuilder theText = new StringBuilder();
        float subtotal = 0;
        float vat = 0;
        float total = 0;
        if (RECORD != null) {

            // &nbsp; is used as padding so the fixed widths survive HTML rendering in fromHtml.
            theText.append(Utils.FullSizeString_END("Number: <b>" + RECORD.DocNo + "</b>", "&nbsp;", 55));
            theText.append("<br/>");
            theText.append(Utils.FullSizeString_END("Cash Up: <b>" + RECORD.CashUpnumber + "</b>", "&nbsp;", 55));
            theText.append("<br/>");
            theText.append(Utils.FullSizeString_END("Time: <b>" + RECORD.TranDate + " " + RECORD.TranTime + "</b>", "&nbsp;", 55));
            theText.append("<br/>");
            theText.append(Utils.FullSizeString_END("Till: <b>" + RECORD.TillNo + "</b>", "&nbsp;", 55));
            theText.append("<br/>");
            theText.append(Utils.FullSizeString_END("Till User: <b>" + RECORD.DTOUser + "</b>", "&nbsp;", 55));
            theText.append("<br/>");
            theText.append(Utils.FullSizeString_END("Account: <b>" + RECORD.Account + " - " + RECORD.Name + "</b>", "&nbsp;", 55));
            theText.append("<br/>");
            // The loyalty line appears only when Vipno is non-empty.
            if (!RECORD.Vipno.isEmpty()) {
                theText.append(Utils.FullSizeString_END("Loyalty: <b>" + RECORD.Vipno + "</b>", "&nbsp;", 55));
                theText.append("<br/>");
            }
            theText.append(Utils.CharReplicate("-", 55));
            theText.append("<br/>");

            for (TrolleyItem item : trolley) {

                String text_1 = "";
                String text_2 = "";
                String text_3 = "";
                double qty = item.Quantity;
                double weight = item.WEIGHT;

                subtotal = subtotal + (float) item.LineTotalExcl;
                vat = vat + (float) item.LineVAT;
                total = total + (float) item.LineTotalIncl;

                text_1 = item.Description1;
                text_2 = item.StockCode;
                // A non-empty LinkCode replaces StockCode in the code shown.
                if (!item.LinkCode.isEmpty()) text_2 = item.LinkCode;

                // The shown line amount is quantity times price, for example 2 at 3.5 gives "7.00"
                // with two fixed decimals and the default locale's grouping, independent of the
                // stored line totals.
                double desired_total = item.Quantity * item.Price;
                NumberFormat _formatter = NumberFormat.getNumberInstance();
                _formatter.setMinimumFractionDigits(2);
                _formatter.setMaximumFractionDigits(2);
                text_3 = "Code: " + text_2 + "/" + item.Barcode;


                // Math.round shows the quantity as a whole number, so 1.5 prints as 2.
                String pff = " | " + Math.round(item.Quantity) + " @ " + Utils.format2Decimal(item.Price) + "  " + _formatter.format(desired_total);
                theText.append(text_1);
                theText.append("<br/>");
                // Up to 45 combined characters fit on one line: a code text of at most 29 is
                // padded to 29 and the price part to 16, for example 20 and 14 characters; with a
                // longer code, such as 35 characters and a 10-character price part, the code stays
                // as is and the price part is padded to 55 minus its length. Anything longer goes
                // on two lines.
                if (text_3.length() + pff.length() <= 45) {
                    if (text_3.length() <= 29) {
                        theText.append(Utils.FullSizeString_END(text_3, " ", 29));
                        theText.append(Utils.FullSizeString(pff, " ", 16));
                        theText.append("<br/>");

                    } else {

                        theText.append(text_3);
                        theText.append(Utils.FullSizeString(pff, " ", 55 - text_3.length()));
                        theText.append("<br/>");
                    }


                } else {

                    theText.append(text_3);
                    theText.append("<br/>\n");
                    theText.append(pff);
                    theText.append("<br/>");
                }
                theText.append(Utils.CharReplicate("-", 55));
                theText.append("<br/>");
            }
            theText.append("<br/>");
            // Each amount and its closing tag are padded to 15, then the whole labelled line to
            // 55.
            theText.append(Utils.FullSizeString("Sub Total....: <b>" + Utils.FullSizeString(Utils.format2Decimal(subtotal) + "</b>", "&nbsp;", 15), "&nbsp;", 55));
            theText.append("<br/>");
            theText.append(Utils.FullSizeString("V.A.T........: <b>" + Utils.FullSizeString(Utils.format2Decimal(vat) + "</b>", "&nbsp;", 15), "&nbsp;", 55));
            theText.append("<br/>");
            theText.append(Utils.FullSizeString("Final Total..: <b>" + Utils.FullSizeString(Utils.format2Decimal(total) + "</b>", "&nbsp;", 15), "&nbsp;", 55));
            theText.append("<br/><br/>");
            theText.append(Utils.CharReplicate("-", 55));
            theText.append("<br/>");
        } else {
            // Out finishes the activity, but the empty text is still set on txtDisplay below.
            Out();
        }
        txtDisplay.setText(Utils.fromHtml(theText.toString()));
    }


    /**
     * curActivity must be set before DB_INI and the load methods, and sDB before loadMain_Controls
     * reads the trolley; any exception here is shown through dlg as a friendly message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_doc_slip);

        try {
            Binding();
            curActivity = this;
            session = new LOCAL_SESSION(this);
            DB_INI();
            sDB = SQLliteDB.getInstance(curActivity);
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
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

    /**
     * Registration happens only when system setting 70 is "Y". From Android 13 (TIRAMISU) a
     * registration must declare whether it is exported, and RECEIVER_EXPORTED lets broadcasts from
     * outside the app reach it. NetworkCheckService is started alongside.
     */
    void RegisterNetworkCheck() {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                IntentFilter filter = new IntentFilter("network_status");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(networkStatusReceiver, filter);
                }
                startService(new Intent(this, NetworkCheckService.class));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The same setting is checked so this unregisters what onResume registered; if the
            // setting changed in between, unregisterReceiver throws IllegalArgumentException,
            // which is caught here.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                unregisterReceiver(networkStatusReceiver);
                stopService(new Intent(this, NetworkCheckService.class));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Uses the same mapping as NetStatus: connected and reachable give the ok cloud, connected
     * only the plain cloud, anything else the error cloud; missing extras default to false, which
     * gives the error cloud.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equalsIgnoreCase("network_status")) {
                        boolean serverReachable = intent.getBooleanExtra("server_reachable", false);
                        boolean isConnected = intent.getBooleanExtra("connected", false);

                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.cloud_error_32);
                        if (isConnected) {
                            if (serverReachable) {
                                drawable = ContextCompat.getDrawable(context, R.drawable.cloud_ok_32);
                            } else {
                                drawable = ContextCompat.getDrawable(context, R.drawable.cloud_32);
                            }
                        }
                        imgLogo.setImageDrawable(drawable);
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Disposing first stops a pending NetStatus result from touching views after destruction.
        disposables.dispose();
        super.onDestroy();
        try {
            // The catch also covers sDB being null when onCreate failed before it was assigned.
            sDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }


}
