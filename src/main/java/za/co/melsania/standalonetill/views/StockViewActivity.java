package za.co.melsania.standalonetill.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Shows one stock item, passed in as the "STKMASTER" intent extra. Child screens report back
 * through launchActivity.
 */
public class StockViewActivity extends MyAppActivity {
    GenesisDialog dialog_;
    private LOCAL_SESSION session;
    sysimgDB img_DB;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private String cost_parameter = "A";
    private STKMaster STOCK;
    private MyAppActivity curActivity = null;

    private ImageView imgLogo, picMain;
    private ListView lstAltCodes, lstBarcodes, lstPrices;
    private View pnlAltCodes, pnlBarcodes, pnlBalances, pnlPrices, pnlSize;
    private TextView lblInfo, lblBalances, lblPrices, lblSize;
    List<SysCodeMaster> price_codes = new ArrayList<>();
    private Executor bgExecutor = Executors.newCachedThreadPool();
    List<STKMstSize> stocksize = new ArrayList<>();
    List<STKAltBarcode> barcodes = new ArrayList<>();
    List<STKAltStockCode> altStockCodes = new ArrayList<>();

    List<STKBalance> balance = new ArrayList<>();
    List<STKPrice> prices = new ArrayList<>();
    List<STKCprDet> promos_CPR = new ArrayList<>();
    double VATRATE = 0;
    hubDB myDB;
    accountDB ACCDB;
    stockDB stockDB_2;
    TextView txtHeader;
    private FloatingActionMenu vwActions, vwTools;
    private Handler mainHandler;

    /**
     * Checks connectivity off the main thread and sets the cloud icon. It does nothing until
     * imgLogo is bound, so loadHeader_Controls must bind imgLogo before calling this.
     */
    void NetStatus() {
        if (imgLogo != null) {
            Observable.fromCallable(
                            () -> {
                                try {
                                    // BACKGROUND THREAD
                                    if (Utils.isNetworkConnected(curActivity)) {
                                        // The null check comes first because a network can be
                                        // present before GENESIS.connection exists; that case
                                        // reports 1, not 2.
                                        if ((GENESIS.connection != null) && (GENESIS.connection.IsOnline())) {
                                            return 2;
                                        } else {
                                            return 1;
                                        }
                                    } else {
                                        return 0;
                                    }
                                } catch (Exception ex) {
                                    // Any failure becomes -1. No case matches -1, so the default
                                    // error icon is shown.
                                    ex.fillInStackTrace();
                                    return -1;
                                }

                            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            // Adding the subscription to disposables lets it be cleared along with
                            // the activity's other subscriptions.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull Integer response_code) {
                            // MAIN THREAD
                            curActivity.dlg.StatusView(false, "");
                            try {
                                // This default covers -1 and any other unlisted code, so an
                                // unknown result always shows the error icon.
                                Drawable cloudxDrawable = ContextCompat.getDrawable(curActivity, R.drawable.cloud_error_32);
                                switch (response_code) {
                                    case 0:
                                        // No Network
                                        cloudxDrawable = ContextCompat.getDrawable(curActivity, R.drawable.cloud_error_32);
                                        break;

                                    case 1:
                                        // Connected
                                        cloudxDrawable = ContextCompat.getDrawable(curActivity, R.drawable.cloud_32);
                                        break;

                                    case 2:
                                        // Server OK
                                        cloudxDrawable = ContextCompat.getDrawable(curActivity, R.drawable.cloud_ok_32);
                                        break;
                                }
                                imgLogo.setImageDrawable(cloudxDrawable);
                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    void Out() {
        curActivity.finish();
    }

    /**
     * Reads the stock item from the intent and re-initialises GENESIS if it needs a restart. The
     * session must already be set, because session.APP_ID and session.APP_MODULE are read here.
     */
    void DB_INI() {
        // 1. Load Correct Data;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("STKMASTER")) {
                STOCK = (STKMaster) extras.get("STKMASTER");
            }
        }
        // Out() only asks the activity to finish and does not leave this method. The restart check
        // below still runs, and so does any caller that reads STOCK afterwards.
        if (STOCK == null) {
            Out();
        }

        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }

    }

    /**
     * Binds the header. imgLogo is assigned before NetStatus() runs, so the first status check is
     * not skipped.
     */
    void loadHeader_Controls() {
        // HEADER
        ImageButton btnPower = findViewById(za.co.melsania.standalonetill.R.id.btnPower);
        txtHeader = findViewById(za.co.melsania.standalonetill.R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("<b>Stock</b> - <b>" + getResources().getString(za.co.melsania.standalonetill.R.string.app_name) + "</b>"));
        btnPower.setOnClickListener(v -> Out());
        imgLogo = findViewById(za.co.melsania.standalonetill.R.id.imgLogo);
        NetStatus();
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
    }

    /**
     * Binds the stock views, wires the action buttons and applies the user's access rights, then
     * builds the page. STOCK must be non-null here because STOCKTYPE is read.
     */
    void loadMain_Controls() {

        // Stock Details
        lblInfo = findViewById(za.co.melsania.standalonetill.R.id.lblInfo);

        picMain = findViewById(za.co.melsania.standalonetill.R.id.picMain);
        pnlAltCodes = findViewById(za.co.melsania.standalonetill.R.id.pnlAltCodes);
        lstAltCodes = findViewById(za.co.melsania.standalonetill.R.id.lstAltCodes);
        pnlBarcodes = findViewById(za.co.melsania.standalonetill.R.id.pnlBarcodes);
        lstBarcodes = findViewById(za.co.melsania.standalonetill.R.id.lstBarcodes);
        pnlBalances = findViewById(za.co.melsania.standalonetill.R.id.pnlBalances);
        lblBalances = findViewById(za.co.melsania.standalonetill.R.id.lblBalances);
        pnlPrices = findViewById(za.co.melsania.standalonetill.R.id.pnlPrices);
        lblPrices = findViewById(za.co.melsania.standalonetill.R.id.lblPrices);
        lstPrices = findViewById(za.co.melsania.standalonetill.R.id.lstPrices);
        Button btnEdit = findViewById(za.co.melsania.standalonetill.R.id.btnEdit);
        pnlSize = findViewById(za.co.melsania.standalonetill.R.id.pnlSize);
        lblSize = findViewById(za.co.melsania.standalonetill.R.id.lblSize);

        // STOCKVIEW
        vwActions = findViewById(za.co.melsania.standalonetill.R.id.vwActions);
        FloatingActionButton btnHistory = findViewById(za.co.melsania.standalonetill.R.id.btnHistory);
        FloatingActionButton subChangePrice = findViewById(za.co.melsania.standalonetill.R.id.subChangePrice);
        FloatingActionButton subChangeCost = findViewById(za.co.melsania.standalonetill.R.id.subChangeCost);
        FloatingActionButton subPFIFile = findViewById(za.co.melsania.standalonetill.R.id.subPFIFile);
        FloatingActionButton subTransactions = findViewById(za.co.melsania.standalonetill.R.id.subTransactions);
        FloatingActionButton subSplitCodes = findViewById(za.co.melsania.standalonetill.R.id.subSplitCodes);
        FloatingActionButton subKitItems = findViewById(za.co.melsania.standalonetill.R.id.subKitItems);
        FloatingActionButton subSync = findViewById(za.co.melsania.standalonetill.R.id.subSync);
        FloatingActionButton subAddAltBarcode = findViewById(za.co.melsania.standalonetill.R.id.subAddAltBarcode);
        FloatingActionButton subAddAltStockCode = findViewById(za.co.melsania.standalonetill.R.id.subAddAltStockCode);

        vwTools = findViewById(za.co.melsania.standalonetill.R.id.vwTools);
        FloatingActionButton SharedPFIFolder = findViewById(za.co.melsania.standalonetill.R.id.subSharedPFIFolder);

        subTransactions.setOnClickListener(v -> ViewSTKTxan());
        subSplitCodes.setOnClickListener(v -> ViewSTKSplits());
        subKitItems.setOnClickListener(v -> ViewSTKKits());
        subSync.setOnClickListener(v -> actImportRecord(false));
        // Long press imports with true, short press with false. Returning true consumes the press
        // so the short-click import does not also run.
        subSync.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actImportRecord(true);
                return true;
            }
        });
        subAddAltBarcode.setOnClickListener(v -> actNewAltBarcode());
        subAddAltStockCode.setOnClickListener(v -> actNewAltStockCode());
        SharedPFIFolder.setOnClickListener(v -> actSettingPFI());
        subChangePrice.setOnClickListener(v -> actEditPrice(null));
        subChangeCost.setOnClickListener(v -> actChangeCost());
        btnEdit.setOnClickListener(v -> actEditDetails());
        subPFIFile.setOnClickListener(v -> actExtractPFIFile());
        // The history button only closes the action menu, with animation.
        btnHistory.setOnClickListener(v -> CloseActions());

        // Show or hide controls by the user's stock access rights.
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 84).equalsIgnoreCase("Y") ||
                Utils.Number_Map_String(GENESIS.USER_STK_Access, 84).equalsIgnoreCase("S")) {
            btnEdit.setVisibility(View.VISIBLE);
            subChangePrice.setVisibility(View.VISIBLE);
            subChangeCost.setVisibility(View.VISIBLE);
        } else {
            btnEdit.setVisibility(View.GONE);
            subChangePrice.setVisibility(View.GONE);
            subChangeCost.setVisibility(View.GONE);
        }
        // This runs after the position 84 check, so position 72 alone decides the price button.
        // For example, 84 = "Y" and 72 = "N" shows edit and cost but hides price.
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 72).equalsIgnoreCase("Y") ||
                Utils.Number_Map_String(GENESIS.USER_STK_Access, 72).equalsIgnoreCase("S")) {
            subChangePrice.setVisibility(View.VISIBLE);
        } else {
            subChangePrice.setVisibility(View.GONE);
        }
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 102).equalsIgnoreCase("Y") ||
                Utils.Number_Map_String(GENESIS.USER_STK_Access, 102).equalsIgnoreCase("S")) {
            subSplitCodes.setVisibility(View.VISIBLE);
        } else {
            subSplitCodes.setVisibility(View.GONE);
        }
        // Kit items appear only for stock type "K", in either case.
        if (STOCK.STOCKTYPE.equalsIgnoreCase("K")) {
            subKitItems.setVisibility(View.VISIBLE);
        } else {
            subKitItems.setVisibility(View.GONE);
        }
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 119).equalsIgnoreCase("Y") ||
                Utils.Number_Map_String(GENESIS.USER_STK_Access, 119).equalsIgnoreCase("S")) {
            subTransactions.setVisibility(View.VISIBLE);
        } else {
            subTransactions.setVisibility(View.GONE);
        }
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 123).equalsIgnoreCase("Y") ||
                Utils.Number_Map_String(GENESIS.USER_STK_Access, 123).equalsIgnoreCase("S")) {
            subAddAltBarcode.setVisibility(View.VISIBLE);
            subAddAltStockCode.setVisibility(View.VISIBLE);
        } else {
            subAddAltBarcode.setVisibility(View.GONE);
            subAddAltStockCode.setVisibility(View.GONE);
        }
        // Called last, after every view on the page has been bound.
        SetupPage();
    }

    void CloseActions() {
        vwActions.close(true);
    }

    /**
     * Updates the cloud icon from "network_status" broadcasts. A missing extra counts as false.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equalsIgnoreCase("network_status")) {
                        boolean online = intent.getBooleanExtra("server_reachable", false);
                        boolean connected = intent.getBooleanExtra("connected", false);
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.cloud_error_32);

                        if (connected) {
                            drawable = ContextCompat.getDrawable(context, R.drawable.cloud_32);
                            // The server flag only matters when connected. For example, connected
                            // = false and server_reachable = true still shows the error icon.
                            if (online) {
                                drawable = ContextCompat.getDrawable(context, R.drawable.cloud_ok_32);
                            }
                        }
                        // If a broadcast arrives before imgLogo is bound, the failure here is
                        // caught and the icon stays unchanged.
                        imgLogo.setImageDrawable(drawable);
                    }
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        }
    };

    /**
     * Registered as a field initialiser because result launchers must be registered before the
     * activity starts.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    session = new LOCAL_SESSION(curActivity);
                    Intent data = result.getData();
                    if (result.getResultCode() == RESULT_OK) {
                        session = new LOCAL_SESSION(curActivity);
                        String retStatus = "", retMsg = "";

                        // A RESULT_OK reply that has no intent throws here.
                        Bundle extras = Objects.requireNonNull(data).getExtras();
                        if (extras != null) {
                            if (extras.containsKey("Status")) {
                                retStatus = extras.getString("Status");
                            }
                            if (extras.containsKey("Message")) {
                                retMsg = extras.getString("Message");
                            }
                            // "MSG" is read after "Message", so it wins when both are present.
                            if (extras.containsKey("MSG")) {
                                retMsg = extras.getString("MSG");
                            }
                        }

                        // Statuses are matched in lower case, so "X" acts like "x". A reply with
                        // no "Status" extra leaves retStatus empty, matches no case and does
                        // nothing.
                        switch (Objects.requireNonNull(retStatus).toLowerCase()) {
                            case "1":
                                // -ERROR-
                                if (!Objects.requireNonNull(retMsg).isEmpty()) {
                                    dlg.ErrorDialog(retMsg);
                                }
                                break;

                            case "x-1":
                                // Pass the result back to the caller and close.
                                Intent retLoff = new Intent();
                                // The caller of this screen gets status "0" together with the
                                // child's message.
                                retLoff.putExtra("Status", "0");
                                retLoff.putExtra("MSG", retMsg);
                                StockViewActivity.this.setResult(RESULT_OK, retLoff);
                                curActivity.finish();
                                break;

                            case "xx":
                                // Reload DB.
                                DB_INI();
                                break;

                            case "x":
                                // Close
                                curActivity.finish();
                                break;

                            case "0":
                                // -OK-
                                if (!Objects.requireNonNull(retMsg).isEmpty()) {
                                    dlg.SuccessDialog(retMsg);
                                }
                                // The page is reloaded only on status "0", after any success
                                // message.
                                RefreshMethod();
                                break;
                        }
                    }
                }
            });
}
