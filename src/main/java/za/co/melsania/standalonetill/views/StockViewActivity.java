/*
 * Shows one stock item, passed in under the STKMASTER extra. A permitted user can change its
 * prices, costs, details and alternative codes, pull the item's records from the server, and send
 * one price to a network share as a pair of PFI files. onCreate runs DB_INI, loadHeader_Controls
 * and loadMain_Controls in that order; the last starts SetupPage, which loads the VAT rate,
 * balances, sizes, cost basis and price codes on an io thread and then calls RefreshMethod on the
 * main thread to draw every panel. STOCK is the shared state: dialogs change it in memory, save it
 * through stockDB_2, record audit rows and app triggers through myDB, then redraw. Every RxJava
 * subscription goes into disposables, which onDestroy disposes.
 */
package za.co.melsania.standalonetill.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKImage;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.adapter.SpSysWHAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spCRDMasterAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKBrandsAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory0Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory1Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory2Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKDEPTAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKSUBDEPTAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spVATadapter;
import za.co.melsania.standalonetill.control.Samba2FileSystem;
import za.co.melsania.standalonetill.views.stk.KitItemsActivity;
import za.co.melsania.standalonetill.views.stk.SplitCodesActivity;
import za.co.melsania.standalonetill.views.ui.STKTransactionsActivity;
import za.co.melsania.standalonetill.views.widgets.AltCodesAdapter;
import za.co.melsania.standalonetill.views.widgets.BarcodeAdapter;
import za.co.melsania.standalonetill.views.widgets.ImageAdapter;
import za.co.melsania.standalonetill.views.widgets.STKPriceItemAdapter;
import za.co.melsania.standalonetill.views.widgets.StkPriceAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSysCodeMasterAdapter;

/**
 * The dlg field inherited from MyAppActivity supplies the status, error and success dialogs used
 * throughout. curActivity is set to this in onCreate and serves as the Context for dialogs,
 * keypads and database helpers, so it must be assigned before any of them run.
 */
public class StockViewActivity extends MyAppActivity {
    /**
     * One dialog object shared by the price, cost, barcode, alternative code, share setup and
     * edit-details screens. Each of those calls setContentView on it, which replaces the previous
     * layout with its views and listeners. Only one of these screens can be showing at a time, and
     * whichever screen first finds it null decides its size and gravity.
     */
    GenesisDialog dialog_;
    private LOCAL_SESSION session;
    /**
     * Every subscription made in this class is added here in onSubscribe; disposing the container
     * in onDestroy stops results from being delivered to a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Letter that picks the cost CalcPrice works from: L last, A average, S list, B buy, compared
     * without case. Any other letter leaves the cost at zero, so markup and GP are then not
     * recomputed. Starts as A and is replaced with entry 3 of GENESIS.CO_Param each time SetupPage
     * runs.
     */
    private String cost_parameter = "A";
    /**
     * The item on show. DB_INI reads it from the STKMASTER extra; nearly every method reads it,
     * and actChangeCost and actEditDetails write form values into its fields before saving the
     * whole record with updateSTKMaster.
     */
    private STKMaster STOCK;
    /**
     * Set to this in onCreate; it stays null until then, so nothing that uses it may run earlier.
     */
    private MyAppActivity curActivity = null;

    private ImageView imgLogo, picMain;
    private ListView lstAltCodes, lstBarcodes, lstPrices;
    private View pnlAltCodes, pnlBarcodes, pnlBalances, pnlPrices, pnlSize;
    private TextView lblInfo, lblBalances, lblPrices, lblSize;
    /**
     * SYSPRC price codes behind the price code spinner in actEditPrice. SetupPage loads them
     * locally, fetches them from the server when none exist, and as a last step adds a single code
     * 01 named Default, so after a successful SetupPage the list has at least one entry.
     */
    List<SysCodeMaster> price_codes = new ArrayList<>();
    /**
     * Cached thread pool used only by RefreshMethod to download the item's picture when images are
     * kept in the local image table.
     */
    private Executor bgExecutor = Executors.newCachedThreadPool();
    /**
     * Size rows for this item, loaded by SetupPage and drawn as the size grid in RefreshMethod.
     */
    List<STKMstSize> stocksize = new ArrayList<>();
    /**
     * Replaced by RefreshBarcodes on each call; the delete handler looks rows up here by the
     * adapter position, so it must be the same list the adapter was built from.
     */
    List<STKAltBarcode> barcodes = new ArrayList<>();
    /**
     * Replaced by RefreshAltCodes; the delete handler indexes it by adapter position in the same
     * way as barcodes.
     */
    List<STKAltStockCode> altStockCodes = new ArrayList<>();

    /**
     * Balance rows per warehouse, loaded by SetupPage and turned into the stock level text in
     * RefreshMethod.
     */
    List<STKBalance> balance = new ArrayList<>();
    /**
     * Prices reloaded by RefreshPrices. The price list rows and the PFI price picker both index
     * into this list by position, so it must not be replaced while either list is open without
     * rebuilding its adapter.
     */
    List<STKPrice> prices = new ArrayList<>();
    /**
     * Promotion contract prices for the item, reloaded by RefreshPrices and listed under the
     * Promotions heading.
     */
    List<STKCprDet> promos_CPR = new ArrayList<>();
    /**
     * VAT percentage for STOCK.VATCODE, loaded in SetupPage; the arithmetic divides it by 100, so
     * 15 means 15% and excl 100 becomes incl 115. It is 0 until SetupPage has finished, so a price
     * calculated before then has incl equal to excl.
     */
    double VATRATE = 0;
    /**
     * Shared hub database, used for audit rows, app triggers, app parameters, code masters,
     * warehouses and tax codes.
     */
    hubDB myDB;
    /**
     * Stock database used for every read and write of this item's master, prices, codes, balances,
     * transactions and stats.
     */
    stockDB stockDB_2;
    /**
     * Header title; loadHeader_Controls sets a generic title and RefreshMethod replaces it with
     * the item's encoded description.
     */
    TextView txtHeader;
    /**
     * Two floating menus; CloseActions and CloseTools collapse them before an action opens its own
     * dialog or screen.
     */
    private FloatingActionMenu vwActions, vwTools;
    /**
     * Main-thread handler used to post the downloaded picture back from bgExecutor, since views
     * may only be touched on the main thread.
     */
    private Handler mainHandler;

    /**
     * Checks connectivity once on an io thread and sets imgLogo to one of three cloud icons. The
     * callable returns 2 when the device has a network and GENESIS.connection reports online, 1
     * when there is a network but no online connection, 0 with no network, and -1 when the check
     * throws. onNext maps 0, 1 and 2 to an icon, and any other code keeps the error icon.
     */
    void NetStatus() {
        // Does nothing while imgLogo is null; loadHeader_Controls finds the view just before it
        // calls here.
        if (imgLogo != null) {
            Observable.fromCallable(
                            () -> {
                                try {
                                    // BACKGROUND THREAD
                                    if (Utils.isNetworkConnected(curActivity)) {
                                        // A null connection is treated as offline, so a device
                                        // with a network but no connection object yet gives code 1
                                        // instead of an exception.
                                        if ((GENESIS.connection != null) && (GENESIS.connection.IsOnline())) {
                                            return 2;
                                        } else {
                                            return 1;
                                        }
                                    } else {
                                        // No network at all; the server is not asked.
                                        return 0;
                                    }
                                } catch (Exception ex) {
                                    // Any exception becomes -1. No case in onNext matches -1, so
                                    // the error icon chosen before the switch stays.
                                    ex.fillInStackTrace();
                                    return -1;
                                }

                            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull Integer response_code) {
                            // MAIN THREAD
                            curActivity.dlg.StatusView(false, "");
                            try {
                                // Starts with the error icon so that codes outside 0 to 2 still
                                // show something.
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

                        // Left empty because the callable catches its own exceptions and reports
                        // them as -1, so the stream is not expected to fail.
                        @Override
                        public void onError(@NonNull Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Finishes this screen without setting a result. The power button, the back press and DB_INI
     * (when no item was passed) all call it.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * Takes the item from the launching Intent and, when GENESIS.NeedsRestart says so,
     * reinitialises GENESIS with the session's app id and module and reloads local parameters. It
     * reads session, so onCreate creates session first. The result callback also calls it for
     * status xx, which reads the same Intent again.
     */
    void DB_INI() {
        // 1. Load Correct Data;
        Bundle extras = getIntent().getExtras();
        // No extras and no STKMASTER key both leave STOCK as it was, which on first start is null.
        if (extras != null) {
            if (extras.containsKey("STKMASTER")) {
                STOCK = (STKMaster) extras.get("STKMASTER");
            }
        }
        // Out only asks the activity to finish; control returns here, and onCreate goes on to the
        // next steps.
        if (STOCK == null) {
            Out();
        }

        // The reinitialisation passes the session's own app id and module, so this screen restores
        // the same app state the session belongs to.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }

    }

    /**
     * Header setup: the title names the screen and the app, the power button closes the screen,
     * and the logo shows network state and opens the About screen when tapped.
     */
    void loadHeader_Controls() {
        // HEADER
        ImageButton btnPower = findViewById(za.co.melsania.standalonetill.R.id.btnPower);
        txtHeader = findViewById(za.co.melsania.standalonetill.R.id.txtHeader);
        // The title is built as HTML so the two names render in bold; RefreshMethod replaces it
        // later with the item description.
        txtHeader.setText(Utils.fromHtml("<b>Stock</b> - <b>" + getResources().getString(za.co.melsania.standalonetill.R.string.app_name) + "</b>"));
        btnPower.setOnClickListener(v -> Out());
        imgLogo = findViewById(za.co.melsania.standalonetill.R.id.imgLogo);
        // Runs after imgLogo is found, since NetStatus does nothing while that field is null.
        NetStatus();
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
    }

    /**
     * Finds the detail views and the floating action buttons, binds each button to its action, and
     * hides buttons by the user's access entries in GENESIS.USER_STK_Access. It ends by starting
     * SetupPage to load and draw the data. STOCK must already be set, because the kit check reads
     * STOCK.STOCKTYPE.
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
        // The history button in the actions menu only collapses the menu.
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

        // Tools menu; its only shown entry here is the shared PFI folder setup.
        vwTools = findViewById(za.co.melsania.standalonetill.R.id.vwTools);
        FloatingActionButton SharedPFIFolder = findViewById(za.co.melsania.standalonetill.R.id.subSharedPFIFolder);

        // These three open other screens through launchActivity, whose callback reads their Status
        // extra to refresh, reload or close this one.
        subTransactions.setOnClickListener(v -> ViewSTKTxan());
        subSplitCodes.setOnClickListener(v -> ViewSTKSplits());
        subKitItems.setOnClickListener(v -> ViewSTKKits());
        // A short tap imports with importAll false, updating rows one at a time.
        subSync.setOnClickListener(v -> actImportRecord(false));
        // A long tap imports with importAll true, which saves each page with one bulk create call
        // and adds mem-reset=Y to the transaction request.
        subSync.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actImportRecord(true);
                // Returning true consumes the long press, so the short-tap listener is not also
                // run for the same touch.
                return true;
            }
        });
        subAddAltBarcode.setOnClickListener(v -> actNewAltBarcode());
        subAddAltStockCode.setOnClickListener(v -> actNewAltStockCode());
        SharedPFIFolder.setOnClickListener(v -> actSettingPFI());
        // Passing null makes actEditPrice open the dialog for a new price rather than an existing
        // one.
        subChangePrice.setOnClickListener(v -> actEditPrice(null));
        // Cost editing has no access check of its own; visibility by entry 84 below is its only
        // gate.
        subChangeCost.setOnClickListener(v -> actChangeCost());
        // The edit button is also gated by entry 84 here, and actEditDetails checks entry 84 again
        // when it runs.
        btnEdit.setOnClickListener(v -> actEditDetails());
        // Exports one of the item's prices to the configured share, asking for the share settings
        // first when they are missing.
        subPFIFile.setOnClickListener(v -> actExtractPFIFile());
        // Tapping the history button simply closes the actions menu.
        btnHistory.setOnClickListener(v -> CloseActions());

        // Show or hide controls by the user's stock access rights.
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 84).equalsIgnoreCase("Y") ||
                Utils.Number_Map_String(GENESIS.USER_STK_Access, 84).equalsIgnoreCase("S")) {
            // Both Y and S show a control. S still shows it because the action itself then asks
            // for a supervisor sign-in, as actEditPrice and actEditDetails do.
            btnEdit.setVisibility(View.VISIBLE);
            subChangePrice.setVisibility(View.VISIBLE);
            subChangeCost.setVisibility(View.VISIBLE);
        } else {
            btnEdit.setVisibility(View.GONE);
            subChangePrice.setVisibility(View.GONE);
            subChangeCost.setVisibility(View.GONE);
        }
        // Entry 72 is checked after entry 84, so it alone decides the price button: with 84 at Y
        // and 72 at N the edit and cost buttons show but the price button is hidden.
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 72).equalsIgnoreCase("Y") ||
                Utils.Number_Map_String(GENESIS.USER_STK_Access, 72).equalsIgnoreCase("S")) {
            subChangePrice.setVisibility(View.VISIBLE);
        } else {
            subChangePrice.setVisibility(View.GONE);
        }
        // Split codes are shown by entry 102; the split codes screen itself gets the item under
        // STKMASTER.
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 102).equalsIgnoreCase("Y") ||
                Utils.Number_Map_String(GENESIS.USER_STK_Access, 102).equalsIgnoreCase("S")) {
            subSplitCodes.setVisibility(View.VISIBLE);
        } else {
            subSplitCodes.setVisibility(View.GONE);
        }
        // The kit items button depends on the item, not on access: only stock type K shows it,
        // compared without case.
        if (STOCK.STOCKTYPE.equalsIgnoreCase("K")) {
            subKitItems.setVisibility(View.VISIBLE);
        } else {
            subKitItems.setVisibility(View.GONE);
        }
        // Entry 119 shows or hides the transactions button.
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 119).equalsIgnoreCase("Y") ||
                Utils.Number_Map_String(GENESIS.USER_STK_Access, 119).equalsIgnoreCase("S")) {
            subTransactions.setVisibility(View.VISIBLE);
        } else {
            subTransactions.setVisibility(View.GONE);
        }
        // Entry 123 controls both add-code buttons together; the delete buttons in the code lists
        // are not affected by it.
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 123).equalsIgnoreCase("Y") ||
                Utils.Number_Map_String(GENESIS.USER_STK_Access, 123).equalsIgnoreCase("S")) {
            subAddAltBarcode.setVisibility(View.VISIBLE);
            subAddAltStockCode.setVisibility(View.VISIBLE);
        } else {
            subAddAltBarcode.setVisibility(View.GONE);
            subAddAltStockCode.setVisibility(View.GONE);
        }
        // Started last, so every view that RefreshMethod draws into has been found before
        // SetupPage's result arrives.
        SetupPage();
    }

    /**
     * Collapses the actions menu with animation; each action calls it before opening its own
     * dialog or screen.
     */
    void CloseActions() {
        vwActions.close(true);
    }

    /**
     * Receives the network_status broadcasts that RegisterNetworkCheck registers for and sets
     * imgLogo from two extras. connected alone picks the plain cloud, connected with
     * server_reachable picks the OK cloud, and anything else the error cloud; server_reachable
     * without connected still shows the error icon.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts without an Intent or action, or with a different action, are ignored.
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equalsIgnoreCase("network_status")) {
                        // Both extras default to false, so a broadcast without them shows the
                        // error icon.
                        boolean online = intent.getBooleanExtra("server_reachable", false);
                        boolean connected = intent.getBooleanExtra("connected", false);
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.cloud_error_32);

                        if (connected) {
                            drawable = ContextCompat.getDrawable(context, R.drawable.cloud_32);
                            if (online) {
                                drawable = ContextCompat.getDrawable(context, R.drawable.cloud_ok_32);
                            }
                        }
                        // imgLogo is found in loadHeader_Controls during onCreate, before onResume
                        // registers this receiver.
                        imgLogo.setImageDrawable(drawable);
                    }
                }
            } catch (Exception ex) {
                // Any failure here is recorded on the exception and otherwise ignored, leaving the
                // icon as it was.
                ex.fillInStackTrace();
            }
        }
    };

    /**
     * Handles results from the transactions, split codes and kit items screens. Only RESULT_OK is
     * acted on. The Status extra picks the branch; Message and then MSG are read in that order, so
     * MSG wins when both are present.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The session is rebuilt for every result, whatever the result code, so later
                    // access messages show the current user.
                    session = new LOCAL_SESSION(curActivity);
                    Intent data = result.getData();
                    // Cancelled or other non-OK results do nothing beyond rebuilding the session.
                    if (result.getResultCode() == RESULT_OK) {
                        session = new LOCAL_SESSION(curActivity);
                        String retStatus = "", retMsg = "";

                        // requireNonNull throws when an OK result carries no Intent, and the
                        // extras are then never read.
                        Bundle extras = Objects.requireNonNull(data).getExtras();
                        if (extras != null) {
                            // Status defaults to the empty string, which matches none of the cases
                            // below.
                            if (extras.containsKey("Status")) {
                                retStatus = extras.getString("Status");
                            }
                            if (extras.containsKey("Message")) {
                                retMsg = extras.getString("Message");
                            }
                            // MSG is read after Message, so when a screen sends both, MSG is the
                            // one shown.
                            if (extras.containsKey("MSG")) {
                                retMsg = extras.getString("MSG");
                            }
                        }

                        // Status is lowercased before matching, so X-1 and x-1 lead to the same
                        // branch; any other value does nothing.
                        switch (Objects.requireNonNull(retStatus).toLowerCase()) {
                            // An error with an empty message shows no dialog at all.
                            case "1":
                                // -ERROR-
                                if (!Objects.requireNonNull(retMsg).isEmpty()) {
                                    dlg.ErrorDialog(retMsg);
                                }
                                break;

                            // Passes the close request on: this screen returns OK with Status 0
                            // and the message to its own caller and finishes.
                            case "x-1":
                                // Pass the result back to the caller and close.
                                Intent retLoff = new Intent();
                                retLoff.putExtra("Status", "0");
                                retLoff.putExtra("MSG", retMsg);
                                StockViewActivity.this.setResult(RESULT_OK, retLoff);
                                curActivity.finish();
                                break;

                            // Reloads from this activity's own Intent, not from the result, and
                            // reinitialises GENESIS when needed; the panels are not redrawn here.
                            case "xx":
                                // Reload DB.
                                DB_INI();
                                break;

                            // Closes this screen without setting a result.
                            case "x":
                                // Close
                                curActivity.finish();
                                break;

                            // A success message is shown only when non-empty; the page is redrawn
                            // either way from the data already loaded.
                            case "0":
                                // -OK-
                                if (!Objects.requireNonNull(retMsg).isEmpty()) {
                                    dlg.SuccessDialog(retMsg);
                                }
                                RefreshMethod();
                                break;
                        }
                    }
                }
            });

	/**
	 * Opens the price dialog for old_price, or for a new price when it is null, after an access
	 * check on entry 72. A user or signed-in supervisor with Y goes through; a user with S is sent
	 * to SupervisorSignIn, whose success callback calls this method again so the Y branch then
	 * passes; anyone else sees an access error. Keypads recalculate the other fields through
	 * CalcPrice, and Save writes the price, two audit rows and an app trigger.
	 */
	void actEditPrice(final STKPrice old_price )
	{
		CloseActions();

		// The supervisor's rights count here, so the recursive call made after a successful
		// sign-in passes this test.
		if(Utils.Number_Map_String(GENESIS.USER_STK_Access, 72 ).equalsIgnoreCase( "Y" ) ||
		   Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 72 ).equalsIgnoreCase( "Y" ) )
		{
			//	USER HAS ACCESS
			//	WE RESET THE SYSTEM LOGGED IN SUPERVISOR
			GENESIS.ResetSupervisor();
		}
		else if(Utils.Number_Map_String(GENESIS.USER_STK_Access, 72 ).equalsIgnoreCase( "S" ) )
		{
			//	USER NEEDS SUPERVISOR ACCESS
			GENESIS.SupervisorSignIn(this, myDB, "", "STK", 72, null, new ActionListenerCallback() {
				@Override
				public void onActionComplete(SparseArray<String> status) {
					// Index 0 of the sign-in result is 0 on success; index 1 carries the reason on
					// failure.
					if(Utils.Number_Map_String(status,0).equalsIgnoreCase( "0" ))
					{
						// The retry happens only when the supervisor who signed in has Y for entry
						// 72; a supervisor with S or N ends the action silently.
						if(Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 72 ).equalsIgnoreCase( "Y" ))
							actEditPrice( old_price );
					}
					else {
						// The failure reason from index 1 is passed through UserMessage.friendly
						// before it is shown.
						dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(status, 1)));
					}
				}

				@Override
				public void onActionError(Throwable e) {
					dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
				}
			});
			// The dialog is not opened in this branch; it opens later, if at all, from the sign-in
			// callback.
			curActivity.dlg.StatusFullView(false, "" );
			return;
		}
		else
		{
			// The message names the user group, user code, module and access number, so whoever
			// manages rights can see which entry to grant.
			String msg = "You Don't Have Access Rights For Task<br/>" +
					"<h2>Access Error</h2>"+
					"Usergroup: <strong>"+ session.USERGROUP +"</strong><br/>" +
					"Usercode: <strong>"+ session.USERCODE +"</strong><br/>" +
					"Module: <strong>STK</strong><br/>" +
					"Number: <strong>72</strong><br/>";
			dlg.ErrorDialog(msg);
			curActivity.dlg.StatusFullView(false, "" );
			return;
		}

		// Reuses the shared dialog when another screen already created it, keeping that screen's
		// size and gravity.
		if(this.dialog_ == null )
			this.dialog_ = new GenesisDialog(curActivity,  Gravity.CENTER);

		// HTML summary shown above the fields: current GP and markup for an existing price, or New
		// Price.
		final StringBuilder msg = new StringBuilder();
		// The keypads and the save change old_price in place, so the audit's previous price is kept here.
		final double oldIncl = old_price != null ? old_price.INCL : 0.0, oldExcl = old_price == null ? 0.0 : old_price.EXCL;

		// Loading the layout discards whatever content the shared dialog held before, including
		// listeners from another screen.
		dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_change_price);
		TextView title = (TextView) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);

		final TextInputEditText txtIncl = (TextInputEditText) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtIncl);
		final TextInputEditText txtExcl = (TextInputEditText) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtExcl);

		final TextInputEditText txtMUP = (TextInputEditText) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtMUP);
		final TextInputEditText txtGP = (TextInputEditText) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtGP);

		final TextInputEditText txtDEFMUP = (TextInputEditText) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtDEFMUP);
		final TextInputEditText txtDEFGP = (TextInputEditText) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtDEFGP);

		final View l_MUP = this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.vwMUP);
		final View l_GP = this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.vwGP);

		final View l_DEFMUP = this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.vwDEFMUP);
		final View l_DEFGP = this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.vwDEFGP);

		final View l_PricingRule = this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.vwPriceRule);
		// Margin and rule rows are made visible here; actChangeCost loads the same layout and
		// leaves these rows as the layout defines them.
		l_MUP.setVisibility(View.VISIBLE);
		l_GP.setVisibility(View.VISIBLE);
		l_DEFMUP.setVisibility(View.VISIBLE);
		l_DEFGP.setVisibility(View.VISIBLE);
		l_PricingRule.setVisibility(View.VISIBLE);

		// The rule spinner's rows are expected in the order empty, E, M, G, matching the selection
		// switch below.
		final Spinner spPriceCode = (Spinner) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.spPriceCode);
		final Spinner spPriceRule = (Spinner) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.spPriceRule);

		TextView tv = (TextView) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.message);
		ImageButton b = (ImageButton) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
		b.setOnClickListener(v -> dialog_.dismiss());
		tv.setText(Utils.fromHtml(""));



		Button button = (Button) this.dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);

		// Built from price_codes as SetupPage left it, so the list reflects the last time the page
		// was set up.
		spPriceCode.setAdapter(new spSysCodeMasterAdapter(curActivity, za.co.melsania.standalonetill.R.layout.combo_item, za.co.melsania.standalonetill.R.id.txtTitle, price_codes));


		// An existing price fills every field from the stored values; a new price leaves them as
		// the layout defines them.
		if(old_price != null) {
			msg.append("GP <strong>");
			msg.append(Utils.formatDecimal(old_price.GP));
			msg.append("%</strong>");
			msg.append("<br/>");
			msg.append("Mark Up <strong>");
			msg.append(Utils.formatDecimal(old_price.MUP));
			msg.append("%</strong>");

			txtIncl.setText(Utils.formatDecimal(old_price.INCL));
			txtExcl.setText(Utils.formatDecimal( old_price.EXCL));
			txtGP.setText(Utils.formatDecimal(old_price.GP));
			txtMUP.setText(Utils.formatDecimal(old_price.MUP));

			txtDEFGP.setText(Utils.formatDecimal(old_price.DEFAULTGP));
			txtDEFMUP.setText(Utils.formatDecimal(old_price.DEFAULTMUP));

			// Selects the price code by building a SysCodeMaster with the profile's company, type
			// SYSPRC and this code and looking it up with indexOf. The lookup depends on
			// SysCodeMaster equality, and gives -1 when no listed code matches.
			spPriceCode.setSelection( this.price_codes.indexOf( new SysCodeMaster(GENESIS.CurrentProfile.CO, "SYSPRC", old_price.PRICECODE) ) );

			// Maps the stored rule letter to a spinner row: E to 1, M to 2, G to 3, empty or
			// anything else to 0. Save stores Utils.StripCode of the selected row's text, so the
			// rows must stay in this order for the same letter to come back.
			switch (old_price.PriceRule.toUpperCase()) {
				case "E":
					spPriceRule.setSelection(1);
					break;
				case "M":
					spPriceRule.setSelection(2);
					break;
				case "G":
					spPriceRule.setSelection(3);
					break;
				case "":
				default:
					spPriceRule.setSelection(0);
					break;
			}
		}
		else
		{
			// A new price starts at rule row 0; the rule and rounding defaults from STK_Param are
			// applied at save time.
			msg.append("New Price");
			spPriceRule.setSelection(0);
		}

		// The summary is set after the branch above has built it, replacing the empty text set
		// earlier.
		tv.setText(Utils.fromHtml(msg.toString()));

		// Aliases used inside the keypad callbacks; the fields are already final, so these only
		// give them second names.
		final TextInputEditText txtExcl_ = txtExcl;
		final TextInputEditText txtIncl_ = txtIncl;



		// Opens a number keypad seeded with the current Incl text. On result 0 the value becomes
		// INCL and EXCL is zeroed, so CalcPrice derives EXCL from INCL and recomputes markup and
		// GP from the cost. With VATRATE 15, typing 115.00 gives 100.00 excl, before the price's
		// rounding rule adjusts incl.
		txtIncl.setOnClickListener(V -> {

			try {

				// The hint text doubles as the keypad's title, and requireNonNull throws if the
				// field has no hint.
				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtIncl_.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtIncl_.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								// Keypad results arrive as a SparseArray: index 0 is the result
								// code, 1 the error text and 2 the entered value.
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								// Any code other than 0 shows the keypad's error text and leaves
								// the fields unchanged.
								if (result.equalsIgnoreCase("0"))
								{
									STKPrice new_price = old_price;
									if(new_price == null )
										new_price = new STKPrice();


									// The selected price code is copied in before calculating, so
									// a later save with the same selection keeps it.
									SysCodeMaster p = (SysCodeMaster) spPriceCode.getSelectedItem();

									if( p != null)
										new_price.PRICECODE = p.CODE;
									
									// Zeroing EXCL makes sure the INCL step in CalcPrice is the
									// one that runs.
									new_price.INCL = Utils.String2Float(val);
									new_price.EXCL = 0;

									// CalcPrice returns the same object it was given, or null if
									// it throws.
									new_price = CalcPrice(new_price);

									// All four fields are refreshed, because CalcPrice may change
									// incl through rounding and recomputes markup and GP.
									txtIncl_.setText(Utils.formatDecimal(new_price.INCL));
									txtExcl_.setText(Utils.formatDecimal(new_price.EXCL));
									txtGP.setText(Utils.formatDecimal(new_price.GP));
									txtMUP.setText(Utils.formatDecimal(new_price.MUP));
								}
								else
								{
									// A failed keypad entry shows its error and keeps the previous
									// values.
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});


		// Mirror of the Incl keypad: INCL is zeroed so CalcPrice's second step derives INCL from
		// EXCL. With VATRATE 15, typing 100.00 gives 115.00 incl; after the rounding rule, EXCL is
		// computed again from the final incl.
		txtExcl.setOnClickListener(V -> {

			try {

				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtExcl_.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtExcl_.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								if (result.equalsIgnoreCase("0"))
								{
									// Like the Incl keypad, this writes into old_price itself when
									// editing an existing price.
									STKPrice new_price = old_price;
									if(new_price == null )
										new_price = new STKPrice();


									SysCodeMaster p = (SysCodeMaster) spPriceCode.getSelectedItem();

									if( p != null)
										new_price.PRICECODE = p.CODE;

									// With INCL set to 0, CalcPrice skips its first step and takes
									// EXCL as the starting value.
									new_price.INCL = 0;
									new_price.EXCL = Utils.String2Float(val);

									// Shares the same calculation path as the Incl keypad after
									// its first step.
									new_price = CalcPrice(new_price);

									txtIncl_.setText(Utils.formatDecimal(new_price.INCL));
									txtExcl_.setText(Utils.formatDecimal(new_price.EXCL));
									txtGP.setText(Utils.formatDecimal(new_price.GP));
									txtMUP.setText(Utils.formatDecimal(new_price.MUP));
								}
								else
								{
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});



		// Only the text changes here. The markup is read at save, and CalcPrice uses it as an
		// input only when both incl and excl are zero; otherwise it is recomputed from price and
		// cost.
		txtMUP.setOnClickListener(V -> {

			try {

				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtMUP.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtMUP.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								if (result.equalsIgnoreCase("0"))
								{
									// The raw keypad text is shown as typed, without
									// formatDecimal.
									txtMUP.setText( val );

								}
								else
								{
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});


		// GP entered here is used at save only when incl, excl and markup are all zero; otherwise
		// CalcPrice overwrites it from price and cost.
		txtGP.setOnClickListener(V -> {

			try {

				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtGP.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtGP.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								if (result.equalsIgnoreCase("0"))
								{
									// As with markup, the raw text is kept and parsed again at
									// save.
									txtGP.setText( val );

								}
								else
								{
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});






		/* Default Prices */
		txtDEFMUP.setOnClickListener(V -> {

			// Default markup and default GP are stored as typed into DEFAULTMUP and DEFAULTGP when
			// saving; CalcPrice does not read either of them.
			try {

				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtDEFMUP.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtDEFMUP.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								if (result.equalsIgnoreCase("0"))
								{
									// The default markup keypad only updates the field text.
									txtDEFMUP.setText( val );

								}
								else
								{
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});


		// Default GP keypad, same pattern as the default markup one.
		txtDEFGP.setOnClickListener(V -> {

			try {

				Utils.OpenNumberKeyboard(curActivity, 18,
						Objects.requireNonNull(txtDEFGP.getHint()).toString(), true,
						Utils.String2Float(Objects.requireNonNull(txtDEFGP.getText()).toString()), new ActionListenerCallback() {
							@Override
							public void onActionComplete(SparseArray<String> status) {
								String result = Utils.Number_Map_String(status,0);
								String error = Utils.Number_Map_String(status,1);
								String val = Utils.Number_Map_String(status,2);

								if (result.equalsIgnoreCase("0"))
								{
									// The default GP keypad only updates the field text.
									txtDEFGP.setText( val );

								}
								else
								{
									curActivity.dlg.ErrorDialog(error);
								}
							}

							@Override
							public void onActionError(Throwable e) {
								curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
							}
						});

			}
			catch (Exception ex) {
				curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
			}

		});






		// Builds the price to save from old_price, or from a fresh STKPrice, then from the form.
		// For a new price the STK_Param defaults go in first; the form then overwrites price,
		// margins and defaults; the spinner rule overwrites the rule; empty date, rule and
		// rounding fall back to today and the parameters; and only then does CalcPrice run on the
		// final values.
		button.setOnClickListener( V -> {

			// Editing saves the same object that is shown in the price list, so the list reflects
			// the new values even before it is reloaded.
			STKPrice new_price = old_price; //set to old price

			try {
				if(new_price == null )
					new_price = new STKPrice();


				// Price code and description come from the spinner; with no selection an existing
				// price keeps its own code.
				SysCodeMaster p = (SysCodeMaster) spPriceCode.getSelectedItem();

				if( p != null) {
					new_price.PRICECODE = p.CODE;
					new_price.DESCRIPTION = p.DESCRIPTION;
				}

				if(old_price == null )
				{
					//new price
					//set prices from params
					/*
					193	Pricing rule (M/G/E)

					194	Price rounding

					195	Default mark-up

					196	Default GP%

					 */

					new_price.PriceRule = Utils.Number_Map_String(GENESIS.STK_Param, 193);
					// Parameters 193 and 194 give the default rule and rounding, and 195 and 196
					// the default markup and GP, read as text and parsed to double.
					new_price.Rounding = Utils.Number_Map_String(GENESIS.STK_Param, 194);
					new_price.MUP = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 195));
					new_price.GP = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 196));

					// These copies are overwritten from the default fields a few lines below;
					// after that, only PriceRule and Rounding can still hold the parameter values,
					// and only when the spinner and the fields leave them empty.
					new_price.DEFAULTGP = new_price.GP ;
					new_price.DEFAULTMUP = new_price.MUP ;
				}

				// Keys come from STOCK, so the saved price always belongs to this item's company,
				// branch, stock code and link code.
				new_price.CO = STOCK.CO;
				new_price.BRANCH = STOCK.BRANCH;
				new_price.STOCKCODE = STOCK.STOCKCODE;
				new_price.LINKCODE = STOCK.LINKCODE;

				// Both amounts are read from the fields. Whenever incl is above zero, CalcPrice
				// recomputes excl from it, so incl wins when the two disagree.
				new_price.EXCL = Utils.String2Float(Objects.requireNonNull(txtExcl.getText()).toString());
				new_price.INCL = Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString());

				// Typed margins are stored here, but CalcPrice recomputes both whenever there is a
				// positive cost and a non-zero profit.
				new_price.GP = Utils.String2Float(Objects.requireNonNull(txtGP.getText()).toString());
				new_price.MUP = Utils.String2Float(Objects.requireNonNull(txtMUP.getText()).toString());

				// Defaults are saved as typed and play no part in the calculation.
				new_price.DEFAULTGP = Utils.String2Float(Objects.requireNonNull(txtDEFGP.getText()).toString());
				new_price.DEFAULTMUP = Utils.String2Float(Objects.requireNonNull(txtDEFMUP.getText()).toString());

				// StripCode takes the rule letter from the selected row; row 0 is expected to give
				// an empty rule, which the fallback below then fills.
				if(spPriceRule.getSelectedItem() != null )
					new_price.PriceRule = Utils.StripCode(spPriceRule.getSelectedItem().toString());


				// A price with no start date gets today's date in GENESIS.dateFormat; a price that
				// already has one keeps it.
				if(new_price.FROMDATE.isEmpty())
					new_price.FROMDATE = GENESIS.dateFormat.format(new Date());

				// An empty rule, for example from spinner row 0, falls back to parameter 193.
				if(new_price.PriceRule.isEmpty())
					new_price.PriceRule = Utils.Number_Map_String(GENESIS.STK_Param, 193);

				// Rounding is never set from the form; it is either the stored value or parameter
				// 194.
				if(new_price.Rounding.isEmpty())
					new_price.Rounding = Utils.Number_Map_String(GENESIS.STK_Param, 194);

				//CALCULATE THE PRICE
				new_price = CalcPrice(new_price);

				// Audits, trigger and refresh happen only when updateSTKPrice reports success; a
				// false result keeps the dialog open and shows an error.
				if (stockDB_2.updateSTKPrice(new_price)) {
					// First audit records the incl change under field SELLPRICE; for a new price
					// the previous value is 0.
					myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKPRC", new_price.PRICECODE, new_price.STOCKCODE, new_price.LINKCODE, new_price.DESCRIPTION, "SELLPRICE", "Update Selling Price (INCL) PR/Code: " + new_price.PRICECODE, "Previous Price : " + Utils.format2Decimal(oldIncl), "Updated Price : " + Utils.format2Decimal(new_price.INCL), Double.valueOf(oldIncl), Double.valueOf(new_price.INCL));
					// Second audit records the excl side with oldExcl and the new EXCL, and its
					// description names the price rule used.
					SysAudit sysAudit = new SysAudit();
					sysAudit.CO = new_price.CO;
					sysAudit.BRANCH = new_price.BRANCH;
					sysAudit.ModCode = "STK";

					sysAudit.FormCode = "STKPRC";
					sysAudit.Account = new_price.PRICECODE;
					sysAudit.FieldName = "SELLPRICE";
					// The rule text lets the audit show whether the price came from the E, M or G
					// rule.
					sysAudit.FieldDesc = "Price Rule [" + new_price.PriceRule + "] AUTO Update Price - " +  new_price.PRICECODE;
					sysAudit.StockCode = new_price.STOCKCODE;
					sysAudit.LinkCode = new_price.LINKCODE;
					//AUX DATA
					sysAudit.Description1 = STOCK.DESCRIPTION1;

					// Fixed texts; the numeric old and new values below carry the actual change.
					sysAudit.OldText = "Price Changes";
					sysAudit.NewText = "Prices Shown: Inclusive";
					sysAudit.OldValue =  oldExcl;
					sysAudit.NewValue = new_price.EXCL;

					myDB.createSysAudit(sysAudit);
					// The dialog is closed before the trigger and refresh, so a failure after this
					// point shows an error over the main screen.
					dialog_.dismiss();

					// The app trigger marks this price as updated; the RegisterOnceServerWork call
					// below registers one-off server work named from the current app id.
					myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKPRICE", "UPDATE", "", new_price.PRICECODE, new_price.STOCKCODE, new_price.LINKCODE, "", "", "");
					// Reloads prices and redraws the costs and price list, without reloading
					// balances or sizes.
					RefreshPrices();
					// The work name is the same for every save, built from the current app id.
					Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

				} else
				{
					// The dialog stays open so the values can be corrected and saved again.
					dlg.ErrorDialog("Whoops, Failed to save price");
				}
			}catch (Exception e)
			{
				// Any exception shows a readable message and closes the dialog.
				dlg.ErrorDialog(UserMessage.friendly(e));
				dialog_.dismiss();
			}
		});


		// Title and status are set last, just before showing.
		title.setText(Utils.fromHtml( "Edit Price:"));


		// Clears a busy indicator that another step may have left on screen.
		dlg.StatusView(false, "" );
		dialog_.show();
	}

    /**
     * Deletes one price after confirmation, with the same entry-72 access rules as actEditPrice,
     * including the supervisor retry through a recursive call. The delete goes by RECID; an audit
     * then records the old incl price falling to zero, and a DELETE app trigger is written before
     * the price list is reloaded.
     */
    void actDeletePrice(final STKPrice old_price) {
        // Y for the user or the signed-in supervisor lets the delete go ahead and resets the
        // supervisor first.
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 72).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 72).equalsIgnoreCase("Y")) {
            GENESIS.ResetSupervisor();

            // A separate dialog is used here, so the shared dialog_ is left alone.
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_query);

            TextView title = dialog.findViewById(R.id.title);
            TextView message = dialog.findViewById(R.id.message);

            ImageButton closeButton = dialog.findViewById(R.id.btnClose);
            closeButton.setOnClickListener(v -> dialog.dismiss());

            final Button btnYes = dialog.findViewById(R.id.btnYes);
            final Button btnNo = dialog.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(v -> dialog.dismiss());
            // Yes deletes; No and the close button only dismiss.
            btnYes.setOnClickListener(v -> {
                try {
                    // Dismissed first, so the question is gone even if the delete below throws.
                    dialog.dismiss();
                    // Deleting by RECID removes exactly the row that was tapped, even if other
                    // rows share its price code.
                    stockDB_2.deleteSTKPrice(old_price.RECID);
                    // The audit stores the old incl price and 0 as the new value, under the same
                    // SELLPRICE field as price edits.
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKPRC", old_price.PRICECODE, old_price.STOCKCODE, old_price.LINKCODE, old_price.DESCRIPTION, "SELLPRICE", "Remove Selling Price (INCL) PR/Code: " + old_price.PRICECODE, "Previous Price : " + Utils.format2Decimal(old_price.INCL), "Updated Price : " + Utils.format2Decimal(0.0F), Double.valueOf(old_price.INCL), Double.valueOf(0.0));
                    // Same trigger shape as a price update but with action DELETE.
                    myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKPRICE", "DELETE", "", old_price.PRICECODE, old_price.STOCKCODE, old_price.LINKCODE, "", "", "");

                    RefreshPrices();

                } catch (Exception ex) {
                    // A failure shows a long toast instead of a dialog, suggesting the screen be
                    // closed.
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                }
            });
            btnNo.setText(za.co.melsania.standalonetill.R.string.no);
            btnYes.setText(za.co.melsania.standalonetill.R.string.yes);
            title.setText(Utils.fromHtml("Delete"));

            // The price code and description in the question are not HTML-encoded before
            // rendering.
            message.setText(Utils.fromHtml("Are you sure you want to delete Price <b>" + old_price.PRICECODE + " - " + old_price.DESCRIPTION + "</b>?"));

            dialog.show();
        } else {
            // S sends the user to a supervisor sign-in; any other value shows the access error.
            if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 72).equalsIgnoreCase("S")) {
                // On success with supervisor Y for entry 72, the callback calls actDeletePrice
                // again, which then passes the first branch.
                GENESIS.SupervisorSignIn(this, myDB, "", "STK", 72, null, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                            // A supervisor without Y ends the action silently.
                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 72).equalsIgnoreCase("Y"))
                                actDeletePrice(old_price);
                        } else {
                            dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(error));
                    }
                });
                curActivity.dlg.StatusFullView(false, "");
            } else {
                // Same access message as actEditPrice, naming module STK and number 72.
                String sAccessError = "You Don't Have Access Rights For Task<br/>" + "<h2>Access Error</h2>" + "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" + "Usercode: <strong>" + session.USERCODE + "</strong><br/>" + "Module: <strong>STK</strong><br/>" + "Number: <strong>72</strong><br/>";
                dlg.ErrorDialog(sAccessError);
                curActivity.dlg.StatusFullView(false, "");
            }
        }
    }

    // Fills in the missing EXCL/INCL/MUP/GP values of a price from the chosen cost basis and VAT rate.
    STKPrice CalcPrice(STKPrice ONEPRICE) {
        // Fills in and normalises a price in place and returns the same object, or null if
        // anything throws. Which value drives the result depends on which fields are non-zero:
        // incl first, then excl, then markup, then GP.
        try {
            // The cost stays 0.00 unless cost_parameter is L, A, S or B, compared without case.
            double cost = 0.00;

            if (cost_parameter.equalsIgnoreCase("L"))
                cost = STOCK.LastCostExcl;
            if (cost_parameter.equalsIgnoreCase("A"))
                cost = STOCK.AvgCostExcl;
            if (cost_parameter.equalsIgnoreCase("S"))
                cost = STOCK.ListCostExcl;
            if (cost_parameter.equalsIgnoreCase("B"))
                cost = STOCK.BuyCostExcl;

            // 100 is the base of the GP formula: price = cost / (100 - GP) * 100.
            double gp_foot = 100.00;

            // Step order decides which input wins: a positive INCL always sets EXCL, so an excl,
            // markup or GP given alongside it is not used as input. With VATRATE 15, incl 115
            // gives 115 / 1.15 = 100 excl, rounded to SELLDECIMAL places.
            if (ONEPRICE.INCL > 0)
                ONEPRICE.EXCL = Utils.sg_RoundTo(ONEPRICE.INCL / ((VATRATE / 100) + 1), STOCK.SELLDECIMAL);

            // Runs only when INCL was zero: excl 100 with VATRATE 15 gives 100 * 1.15 = 115 incl.
            if (ONEPRICE.EXCL > 0 && ONEPRICE.INCL == 0)
                ONEPRICE.INCL = Utils.sg_RoundTo(ONEPRICE.EXCL * ((VATRATE / 100) + 1), STOCK.SELLDECIMAL);

            // With no price given, markup on cost sets it: cost 80 and markup 25 give 80 * 1.25 =
            // 100.00 excl and 115.00 incl at 15% VAT. With a zero cost the excl result is 0.
            if (ONEPRICE.EXCL == 0 && ONEPRICE.INCL == 0 && ONEPRICE.MUP > 0) {
                ONEPRICE.EXCL = cost * (((ONEPRICE.MUP + 100) / 100));
                // Excl is rounded to 2 places on this path, not to SELLDECIMAL.
                ONEPRICE.EXCL = Utils.sg_RoundTo(ONEPRICE.EXCL, 2);
                ONEPRICE.INCL = Utils.sg_RoundTo(ONEPRICE.EXCL * ((VATRATE / 100) + 1), STOCK.SELLDECIMAL);
            }

            // Only when markup is also zero does GP set the price: cost 80 and GP 20 give 80 /
            // (100 - 20) * 100 = 100.00 excl.
            if (ONEPRICE.EXCL == 0 && ONEPRICE.INCL == 0 && ONEPRICE.MUP == 0 && ONEPRICE.GP > 0) {
                ONEPRICE.EXCL = cost / (gp_foot - ONEPRICE.GP) * 100;
                ONEPRICE.EXCL = Utils.sg_RoundTo(ONEPRICE.EXCL, 2);
                ONEPRICE.INCL = Utils.sg_RoundTo(ONEPRICE.EXCL * ((VATRATE / 100) + 1), STOCK.SELLDECIMAL);
            }

            // Incl is rounded to 2 places and then through the price's Rounding rule; excl is then
            // worked out again from that final incl, so the incl price drives both. With every
            // input zero, both stay 0.
            ONEPRICE.INCL = Utils.sld_Price_Rounding(Utils.sg_RoundTo(ONEPRICE.INCL, 2), ONEPRICE.Rounding);
            // Recomputing excl here means an excl typed earlier may change slightly if the
            // rounding rule moved incl.
            ONEPRICE.EXCL = Utils.sg_RoundTo(ONEPRICE.INCL / ((VATRATE / 100) + 1), STOCK.SELLDECIMAL);

            // Profit is measured on the excl price against the chosen cost.
            double gross_profit = ONEPRICE.EXCL - cost;

            // Markup needs a positive cost; with a zero cost, or a price equal to cost, the
            // existing MUP stays. Excl 100 on cost 80 gives 25.
            if (cost > 0 && gross_profit != 0)
                ONEPRICE.MUP = Utils.sg_RoundTo(gross_profit / cost * 100, STOCK.SELLDECIMAL);

            // GP is profit over the excl price: 20 / 100 * 100 = 20. A price below cost gives
            // negative figures; excl 80 on cost 100 gives GP -25 and markup -20.
            if (gross_profit != 0 && ONEPRICE.EXCL > 0)
                ONEPRICE.GP = Utils.sg_RoundTo(gross_profit / ONEPRICE.EXCL * 100, STOCK.SELLDECIMAL);

            // The caller receives the very object it passed in, now updated.
            return ONEPRICE;
        } catch (Exception e) {
            // Any exception returns null in place of the price.
            return null;
        }
    }

    /**
     * Each of these three screens gets the item under STKMASTER and reports back through
     * launchActivity, whose Status extra decides whether this screen refreshes, reloads or closes.
     */
    void ViewSTKTxan() {
        CloseActions();
        Intent intent = new Intent(curActivity, STKTransactionsActivity.class);
        // The item goes as an Intent extra, so STKMaster must be a type that Intent extras can
        // carry.
        intent.putExtra("STKMASTER", STOCK);
        launchActivity.launch(intent);
    }

    /**
     * Opens the split codes screen for this item, after collapsing the actions menu.
     */
    void ViewSTKSplits() {
        CloseActions();
        Intent intent = new Intent(curActivity, SplitCodesActivity.class);
        intent.putExtra("STKMASTER", STOCK);
        launchActivity.launch(intent);
    }

    /**
     * Opens the kit items screen, reachable only for stock type K because of the visibility rule
     * in loadMain_Controls.
     */
    void ViewSTKKits() {
        CloseActions();
        Intent intent = new Intent(curActivity, KitItemsActivity.class);
        intent.putExtra("STKMASTER", STOCK);
        launchActivity.launch(intent);
    }


    /**
     * Pulls this item's data from the server in eight sections: master, prices, sizes, kit master,
     * alternative barcodes, alternative stock codes, transaction summary and daily stats. Each is
     * paged 1000 rows at a time. It then rebuilds the item's transaction summary and balances
     * locally. The io callable returns a SparseArray with 0, X or E-0006 at index 0 and the
     * message at index 1.
     */
    void actImportRecord(final boolean importAll) {

        // The menu is closed before the busy view appears over the screen.
        CloseActions();

        try {
            // The busy view stays up until onNext clears it on the main thread.
            curActivity.dlg.StatusView(true, "Please wait...");

            // All network and database work runs inside this callable on Schedulers.io; only
            // onNext touches the dialogs afterwards.
            Observable.fromCallable(() -> {


                // Result holder: index 0 is the code, index 1 the message, and the exception path
                // also sets index 2 to empty.
                SparseArray<String> rltArr = new SparseArray<>();
                try {

                    // Without a registered profile nothing is fetched, and E-0006 is returned at
                    // once.
                    if (GENESIS.CurrentProfile == null) {
                        rltArr.put(0, "E-0006");
                        rltArr.put(1, "Sorry, App is Not Registered!");
                        return rltArr;
                    }

                    // License skipping is turned on for the whole import and restored from
                    // oldSkipAction once the last section has run.
                    String oldSkipAction = GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP = "Y";

                    // Upper-cased company and branch go into every request and fill rows that
                    // arrive with an empty CO.
                    String stkco = GENESIS.CurrentProfile.CO.toUpperCase();
                    String stkbranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();


                    Date CustSyncDateFrom;

                    // Days of transaction history from setting 250, with a floor of 3: values of 2
                    // or less, negatives included, become 3, while 7 stays 7. The same count is
                    // later passed to sumSTKTxanSTK.
                    int TransactionHistory = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
                    // The floor keeps at least three days of history in the request.
                    if (TransactionHistory <= 2) { //fetch latest 3 days
                        TransactionHistory = 3;
                    }
                    // Start date for the transaction request: today minus that many days, so 3
                    // means three days back.
                    CustSyncDateFrom = Utils.IncrementDay(new Date(), -1 * TransactionHistory);

                    // Section errors are collected here with a tag per section, while successful
                    // counts go to rltStringBuilder.
                    StringBuilder errorStringBuilder = new StringBuilder();
                    StringBuilder rltStringBuilder = new StringBuilder();

                    // Every section calls a method under the V2 path of the server URL.
                    String strURL = GENESIS.connection.ServerURL + "V2";
                    GENESIS.connection.getMainPostObject();
                    String strMethod = "";
                    JsonObject apiRequest;

                    // Page size sent with every request; the status text shows the same 1000.
                    String pageMax = String.valueOf(1000);
                    // Paging state shared by the sections; each later section resets CPage,
                    // totalPages, RecordsFound and ImportError before its loop.
                    int CPage = 1;
                    // Set when a page fails for any reason, which ends that section's loop.
                    boolean ImportError = false;
                    // Starts at 1, so the first request is made even before the server has
                    // reported a page count.
                    int totalPages = CPage;
                    // Holds the server's RESULT_TOTAL for the last successful page of the current
                    // section.
                    int RecordsFound = 0;
                    // Always true here, so every request asks for pagination Y.
                    boolean pagination = true;

                    //do check for connection
                    Boolean mConnected = Utils.isNetworkConnected(curActivity);
                    // Checked before any request is made; with no connection the import returns
                    // E-0006 at once.
                    if (!mConnected) {
                        rltArr.put(0, "E-0006");
                        rltArr.put(1, "Sorry, No Network Connection Found!");
                        return rltArr;
                    }



                    // Master section. Each pass requests page CPage, and on success takes
                    // TOTAL_PAGES, RESULT_TOTAL and PAGE from the reply, sets CPage to the page
                    // the server returned and adds one. The loop stops when CPage passes
                    // totalPages or a page fails; a reply with TOTAL_PAGES 3 leads to pages 1, 2
                    // and 3 being requested.
                    if (true) {
                        //STOCK MASTER
                        do {

                            // Shows the page number, and the total once the server has reported
                            // more than one page.
                            dlg.StatusView(true, "Importing <strong>Stocks[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");


                            // Server method for full master records of one stock code.
                            strMethod = "LOCAL-STOCK/FULL-STKMASTERS";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            // A multimap is used for the parameters, so the same key could carry
                            // several values.
                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            // Every section filters by this one stock code, so only this item's
                            // rows come back.
                            Params.put("stockcode", STOCK.STOCKCODE);

                            // Page number and size go as text parameters with each request.
                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            // AddGlobalParams adds the connection's shared parameters, and the map
                            // it returns replaces Params.
                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            // Synchronous HTTP request; it runs on the io thread, so the UI is not
                            // blocked.
                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            // A null reply, a non-zero CODE and a RESULT that is not an array all
                            // end this section. Only a non-zero CODE adds the server's MESSAGE to
                            // errorStringBuilder; the other two stop the section without a
                            // message, so the final code can still be 0.
                            if (apiRequest != null) {
                                // CODE 0 marks a successful reply; anything else is reported with
                                // its MESSAGE under the section tag.
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    // The page data must be a JSON array under RESULT.
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        // Page count, total and current page are taken from each
                                        // reply, so the server can change them between pages.
                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        // CPage follows the page the server says it returned, then
                                        // moves one past it below.
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");

                                        // Rows for one page collected for a single bulk create
                                        // when importAll is true.
                                        List<STKMaster> lastItems = new ArrayList<>();
                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                // Converts one JSON row to a master record; the
                                                // converter decides field defaults.
                                                STKMaster itm = JSONObjectConvert.JSON2STOCK(item);

                                                // Rows without a stock code are skipped.
                                                if (!itm.STOCKCODE.isEmpty()) {

                                                    // Company and branch are filled together only when
                                                    // CO is empty; a row with a CO but no BRANCH keeps
                                                    // its empty branch.
                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    // importAll chooses a bulk create per page;
                                                    // otherwise each row goes through updateSTKMaster on
                                                    // its own.
                                                    if (importAll) {
                                                        lastItems.add(itm);
                                                    } else {
                                                        stockDB_2.updateSTKMaster(itm);
                                                    }

                                                }


                                            }

                                        }// end loop
                                        // One create call for the whole page, made even when the
                                        // page had no usable rows.
                                        if (importAll) {
                                            stockDB_2.createSTKMasters(lastItems);
                                        }

                                        // Moves one past the page the server reported.
                                        CPage++;

                                    } else {
                                        // A successful CODE without a RESULT array ends the
                                        // section without adding an error message.
                                        ImportError = true;
                                    }
                                } else {
                                    // The tag in brackets names the section in the combined error
                                    // text.
                                    errorStringBuilder.append("[FULL-STKMASTERS]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                // No reply at all ends the section without an error message.
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);


                        // The count shown is RESULT_TOTAL from the last successful page, as
                        // reported by the server, not a count of rows saved.
                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stocks <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }



                    // Price section, paged like the master section; rows need a PRICECODE to be
                    // kept.
                    if (true) {

                        //STOCK PRICES
                        CPage = 1;
                        // Paging state is reset so this section starts from page 1 no matter how
                        // the previous one ended.
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Stock Prices[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");

                            // Server method for this item's prices.
                            strMethod = "LOCAL-STOCK/STKPRICE";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            // Same failure handling as the master section, tagged STKPRICE.
                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");

                                        List<STKPrice> lastItems = new ArrayList<>();
                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                // Converts one JSON row to a price.
                                                STKPrice itm = JSONObjectConvert.JSON2STOCKPRICE(item);

                                                // Rows without a price code are skipped.
                                                if (!itm.PRICECODE.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    if (importAll) {
                                                        lastItems.add(itm);
                                                    } else {
                                                        stockDB_2.updateSTKPrice(itm);
                                                    }

                                                }


                                            }

                                        }// end loop
                                        if (importAll) {
                                            // With importAll, each page's prices are created in
                                            // one bulk call.
                                            stockDB_2.createSTKPrice(lastItems);
                                        }


                                        CPage++;

                                    } else {
                                        ImportError = true;
                                    }
                                } else {
                                    errorStringBuilder.append("[STKPRICE]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);





                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stock Prices <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }




                    // Size section; sizes are updated row by row whatever importAll says.
                    if (true) {

                        //STOCK SIZES
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Stock Sizes[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");

                            // Server method for this item's size records.
                            strMethod = "LOCAL-STOCK/STKMSTSIZES";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                // Converts one JSON row to a size record.
                                                STKMstSize itm = JSONObjectConvert.JSON2STOCKSIZE(item);

                                                // Rows without a size code are skipped.
                                                if (!itm.SIZECODE.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    // Per-row update, the only save path in this
                                                    // section.
                                                    stockDB_2.updateSTKMstSizes(itm);

                                                }


                                            }

                                        }// end loop

                                        CPage++;

                                    } else {
                                        ImportError = true;
                                    }
                                } else {
                                    errorStringBuilder.append("[STKMSTSIZES]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);





                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stock Sizes <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }






                    // Kit master section; like sizes, it always saves row by row.
                    if (true) {

                        //STOCK KITS
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Stock Kit Master[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");


                            // Server method for this item's kit master rows.
                            strMethod = "LOCAL-STOCK/STKKITMASTER";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                // Converts one JSON row to a kit master record.
                                                STKKitMaster itm = JSONObjectConvert.JSON2KITMST(item);

                                                // Rows without a stock code are skipped.
                                                if (!itm.STOCKCODE.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    // Per-row update, whatever importAll says.
                                                    stockDB_2.updateSTKKitMaster(itm);

                                                }


                                            }

                                        }// end loop

                                        CPage++;

                                    } else {
                                        ImportError = true;
                                    }
                                } else {
                                    errorStringBuilder.append("[STKKITMASTER]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);





                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stock Kits <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }


                    }




                    // Alternative barcode section; rows need a BARCODE, and importAll switches to
                    // a bulk create per page.
                    if (true) {

                        //ALT BARCODE
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Alternative Barcodes[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");


                            // Server method for this item's alternative barcodes.
                            strMethod = "LOCAL-STOCK/STKALTBARCODES";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        List<STKAltBarcode> lastItems = new ArrayList<>();
                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                // Converts one JSON row to an alternative barcode.
                                                STKAltBarcode itm = JSONObjectConvert.JSON2ALTBARCDOE(item);

                                                // Rows without a barcode are skipped.
                                                if (!itm.BARCODE.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    if (importAll) {
                                                        lastItems.add(itm);
                                                    } else {
                                                        stockDB_2.updateSTKAltBarcodes(itm);
                                                    }

                                                }


                                            }

                                        }// end loop
                                        if (importAll) {
                                            // Bulk create for the page when importAll is set.
                                            stockDB_2.createSTKAltBarcodes(lastItems);
                                        }

                                        CPage++;

                                    } else {
                                        ImportError = true;
                                    }
                                } else {
                                    errorStringBuilder.append("[STKALTBARCODES]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);




                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Alternative Barcodes <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }





                    // Alternative stock code section; rows need an ALTCODE, and importAll switches
                    // to a bulk create per page.
                    if (true) {

                        //ALT STOCK CODES
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Alternative Stock Codes[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");


                            // Server method for this item's alternative stock codes.
                            strMethod = "LOCAL-STOCK/STKALTSTOCKCODES";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        List<STKAltStockCode> lastItems = new ArrayList<>();
                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                // Converts one JSON row to an alternative stock
                                                // code.
                                                STKAltStockCode itm = JSONObjectConvert.JSON2ALTCDOE(item);

                                                // Rows without an alternative code are skipped.
                                                if (!itm.ALTCODE.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    if (importAll) {
                                                        lastItems.add(itm);
                                                    } else {
                                                        stockDB_2.updateSTKAltStockCodes(itm);
                                                    }

                                                }


                                            }

                                        }// end loop
                                        if (importAll) {
                                            // Bulk create for the page when importAll is set.
                                            stockDB_2.createSTKAltStockCodes(lastItems);
                                        }

                                        CPage++;

                                    } else {
                                        ImportError = true;
                                    }
                                } else {
                                    errorStringBuilder.append("[STKALTSTOCKCODES]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);






                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Alternative Stock Codes<strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }




                    // Transaction summary from CustSyncDateFrom onward. With importAll, the
                    // request also carries mem-reset=Y. Rows are always saved one at a time, and
                    // existing local transactions for the item are removed when the first page
                    // arrives.
                    if (true) {

                        //STOCK TRANSACTIONS
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {


                            // Logs the start date sent to the server.
                            Log.d("HISTORY-DATE", GENESIS.dateFormat.format(CustSyncDateFrom));
                            // This section reports progress through publishStatus instead of
                            // StatusView.
                            dlg.publishStatus("Importing <strong>Stock Transactions[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");

                            // Server method for the summarised transactions.
                            strMethod = "LOCAL-STOCK/STKTXAN-SUMMARY";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);
                            // Formatted with GENESIS.dateFormat, the same format used for price
                            // start dates.
                            Params.put("fromdate", GENESIS.dateFormat.format(CustSyncDateFrom));

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");

                            // Only the long-tap import sends this flag.
                            if (importAll) {
                                Params.put("mem-reset", "Y");
                            }

                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        // The slice balance is read only for the debug log below;
                                        // nothing else uses it.
                                        double SliceBalance = ObjectJsonUtils.JSON_Double(apiRequest, "BALANCE");

                                        // Debug log of the balance the server reported for this
                                        // page.
                                        Log.d("BALANCE", "" + SliceBalance);

                                        // This delete runs on the first page that comes back with a
                                        // RESULT array, before that page's rows are saved. It uses
                                        // STOCK.CO and STOCK.BRANCH rather than the upper-cased
                                        // profile values that the rows below fall back to.
                                        if (CPage == 1)
                                            stockDB_2.deleteSTKTxan(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE);

                                        // Each row is saved, and then its warehouse balance may be
                                        // recalculated, before the next row.
                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                // LINE is read from the raw JSON before conversion.
                                                String old_txan = ObjectJsonUtils.JSON_String(item, "LINE");

                                                // Converts one JSON row to a transaction.
                                                STKTxan itm = JSONObjectConvert.JSON2STOCKTXAN(item);

                                                // Rows need both a stock code and a warehouse,
                                                // because the balance step below works per
                                                // warehouse.
                                                if (!itm.STOCKCODE.isEmpty() && !itm.WH.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    // A row with a non-empty LINE value is marked
                                                    // OldTxan Y, any other row N.
                                                    itm.OldTxan = old_txan.isEmpty() ? "N" : "Y";


                                                    // When the server sends no debit/credit flag it is
                                                    // derived from the type: POSCSH, POSASL and STKRTD
                                                    // become C; STKGRV, POSCSR and POSART become D; any
                                                    // other type stays empty.
                                                    if (itm.DRCR.isEmpty()) {
                                                        if (itm.TXTP.equalsIgnoreCase("POSCSH") || itm.TXTP.equalsIgnoreCase("POSASL") || itm.TXTP.equalsIgnoreCase("STKRTD")) {
                                                            itm.DRCR = "C";//credit
                                                        } else if (itm.TXTP.equalsIgnoreCase("STKGRV") || itm.TXTP.equalsIgnoreCase("POSCSR") || itm.TXTP.equalsIgnoreCase("POSART")) {
                                                            itm.DRCR = "D";//debit
                                                        }
                                                    }

                                                    // Transactions are always saved one at a time;
                                                    // importAll does not change this.
                                                    stockDB_2.updateSTKTxan(itm);

                                                    // balance failures are only logged, the import goes on
                                                    try {
                                                        // With setting 948 at Y, each row's warehouse
                                                        // balance is recalculated. If CalcSTKBalances
                                                        // returns null, a blank balance row is saved for
                                                        // that warehouse under the upper-cased profile
                                                        // company and branch.
                                                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {

                                                            // CalcSTKBalances uses the row's own company and
                                                            // branch.
                                                            if (stockDB_2.CalcSTKBalances(itm.CO, itm.BRANCH, itm.STOCKCODE, itm.WH) == null) {
                                                                STKBalance balance = new STKBalance();
                                                                balance.STOCKCODE = itm.STOCKCODE;
                                                                balance.CO = stkco;
                                                                balance.BRANCH = stkbranch;
                                                                balance.WH = itm.WH;

                                                                // Creates a balance row with only the key fields
                                                                // set.
                                                                stockDB_2.updateSTKBalance(balance);
                                                            }

                                                        }
                                                    } catch (Exception ex) {

                                                        Log.e("IMPORT", "{STKBALANCE}" + ex.getMessage());

                                                    }


                                                }


                                            }

                                        }// end loop


                                        CPage++;

                                    } else {
                                        ImportError = true;
                                    }
                                } else {
                                    errorStringBuilder.append("[STKTXAN-SUMMARY]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);



                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stock Transactions <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }


                    // Daily stats section; rows need a StockCode, and importAll switches to a bulk
                    // create per page.
                    if (true) {

                        //STK DAILY STATS
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Stock Daily Stats[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");


                            // Server method for the item's daily stats.
                            strMethod = "LOCAL-STOCK/STKDAILYSTATS";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        List<STKDailyStats> lastItems = new ArrayList<>();
                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                // Converts one JSON row to a daily stats record.
                                                STKDailyStats itm = JSONObjectConvert.JSON2DAILYSTATS(item);

                                                // This model spells the fields StockCode and Branch,
                                                // unlike the upper-case names of the other models.
                                                if (!itm.StockCode.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        // Branch is filled together with CO, as in the other
                                                        // sections.
                                                        itm.Branch = stkbranch;
                                                    }

                                                    if (importAll) {
                                                        lastItems.add(itm);
                                                    } else {
                                                        // The false passed here is forwarded to
                                                        // updateSTKDailyStats as is.
                                                        stockDB_2.updateSTKDailyStats(itm, false);
                                                    }

                                                }


                                            }

                                        }// end loop
                                        if (importAll) {
                                            // Bulk create for the page when importAll is set.
                                            stockDB_2.createSTKDailyStats(lastItems);
                                        }

                                        CPage++;

                                    } else {
                                        ImportError = true;
                                    }
                                } else {
                                    errorStringBuilder.append("[STKDAILYSTATS]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);





                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stock Daily Stats <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }



                    // Rebuilds the item's local transaction summary over the same number of days
                    // used for the fetch.
                    stockDB_2.sumSTKTxanSTK(stkco, stkbranch, STOCK.STOCKCODE, TransactionHistory);


                    // Balances are recalculated only for stock types listed in
                    // stockDB.BALANCE_STOCK_SET, compared upper-cased.
                    if (stockDB.BALANCE_STOCK_SET.contains(STOCK.STOCKTYPE.toUpperCase())) {

                        //recalculate balances for the default and branch warehouses
                        stockDB_2.CalcSTKBalances(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, STOCK.DEFAULTWH);
                        // The branch warehouse from BR_Param 1 is also recalculated unless it
                        // matches the item's default warehouse, so the same warehouse is not done
                        // twice.
                        if (!Utils.Number_Map_String(GENESIS.BR_Param, 1).equalsIgnoreCase(STOCK.DEFAULTWH)) {
                            stockDB_2.CalcSTKBalances(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, Utils.Number_Map_String(GENESIS.BR_Param, 1));
                        }


                    }


                    // Restores the license skip flag saved at the start.
                    GENESIS.API_LICENSE_SKIP = oldSkipAction;


                    // Any collected section error makes the whole result X with all the messages.
                    // Otherwise the code is 0 with the per-section counts, or a nothing-found
                    // message when no section reported rows.
                    if (errorStringBuilder.toString().isEmpty()) {
                        rltArr.put(0, "0");
                        // No counts means every section finished with RESULT_TOTAL 0 or ended
                        // without a successful page.
                        if (rltStringBuilder.toString().isEmpty()) {
                            rltArr.put(1, "Done, nothing Found To Imported");
                        } else {
                            rltArr.put(1, rltStringBuilder.toString());
                        }
                        return rltArr;
                    } else {
                        // X carries every tagged server message joined with line breaks.
                        rltArr.put(0, "X");
                        rltArr.put(1, errorStringBuilder.toString());
                        return rltArr;
                    }


                } catch (Exception ex) {
                    ex.fillInStackTrace();

                    // An exception in any section stops the import and returns E-0006 with a
                    // readable message.
                    rltArr.put(0, "E-0006");
                    rltArr.put(1, UserMessage.friendly(ex));
                    rltArr.put(2, "");


                }


                // Reached after the catch; the normal paths return earlier.
                return rltArr;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so onDestroy can dispose a running import.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> rslt) {
                            try {
                                // Clears the busy view before any dialog is shown.
                                curActivity.dlg.StatusView(false, "");

                                // An empty code shows the message as an error. Code 0 shows
                                // success and redraws the page through SetupPage when that dialog
                                // closes or fails. Any other code, such as X or E-0006, shows an
                                // error.
                                String Response_Code = Utils.Number_Map_String(rslt, 0);
                                String RltMessage = Utils.Number_Map_String(rslt, 1);

                                // Guards a result holder with no code at index 0.
                                if (Response_Code.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(RltMessage);
                                } else if (Response_Code.equalsIgnoreCase("0")) {


                                    // SetupPage reloads balances, sizes and price codes, so the
                                    // imported data appears on screen.
                                    curActivity.dlg.SuccessDialog(RltMessage, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            SetupPage();
                                        }

                                        @Override
                                        public void onError(Throwable ex) {
                                            SetupPage();
                                        }
                                    });


                                } else {
                                    // Covers X and E-0006 alike.
                                    curActivity.dlg.ErrorDialog(RltMessage);
                                }


                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Stream errors, outside the callable's own catch, still reach the
                            // user as a message.
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                        }
                    });


        } catch (Exception ex) {
            // Catches failures while building the stream itself.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }


    }


    /**
     * Opens the code dialog to add an alternative barcode for this item. Tapping the field opens
     * the full keyboard; an accepted entry is written into the field and Save is pressed at once,
     * so the barcode is saved without a second tap.
     */
    void actNewAltBarcode() {
        CloseActions();
        // Reuses the shared dialog if another screen created it.
        if (dialog_ == null) {
            dialog_ = new GenesisDialog(curActivity, Gravity.CENTER);
        }
        // Summary shown above the field.
        StringBuilder MsgDesc = new StringBuilder();
        // The description is HTML-encoded because the text is rendered through Utils.fromHtml.
        MsgDesc.append("<b>").append(TextUtils.htmlEncode(STOCK.DESCRIPTION1)).append("</b><br>");
        // The same layout serves alternative stock codes in actNewAltStockCode.
        dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_change_barcode);
        TextView title = dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);
        TextInputEditText txtCode = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtCode);
        TextView message = dialog_.findViewById(za.co.melsania.standalonetill.R.id.message);

        ImageButton btnClose = dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_.dismiss());

        message.setText(Utils.fromHtml(MsgDesc.toString()));
        Button btnSubmit = dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);
        message.setText(Utils.fromHtml(MsgDesc.toString()));
        // The field opens the app's full keyboard instead of the system one.
        txtCode.setOnClickListener(v -> {
            try {
                // The keyboard fills the field itself; on success the callback also sets the
                // returned text.
                Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                    public void onActionComplete(SparseArray<String> msg) {
                        String result = Utils.Number_Map_String(msg, 0);
                        String resultwhy = Utils.Number_Map_String(msg, 1);
                        String resultdata = Utils.Number_Map_String(msg, 2);

                        // Keyboard result 0 means accepted; any other code shows the returned
                        // reason.
                        if (result.equalsIgnoreCase("0")) {
                            txtCode.setText(resultdata);
                            // Submits straight away with the entered code.
                            btnSubmit.performClick();
                        } else {
                            curActivity.dlg.ErrorDialog(resultwhy);
                        }
                    }

                    public void onActionError(Throwable msg) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(msg));
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        // The barcode takes company, branch, stock code, link code and description from STOCK;
        // only the code itself comes from the field, and it is saved as typed.
        btnSubmit.setOnClickListener(view -> {
            try {
                STKAltBarcode barCode = new STKAltBarcode();
                barCode.CO = STOCK.CO;
                barCode.BRANCH = STOCK.BRANCH;
                // requireNonNull throws if the field holds no Editable, which the catch below
                // reports.
                barCode.BARCODE = Objects.requireNonNull(txtCode.getText()).toString();
                barCode.STOCKCODE = STOCK.STOCKCODE;
                barCode.LINKCODE = STOCK.LINKCODE;
                barCode.DESCRIPTION1 = STOCK.DESCRIPTION1;

                // On success the dialog closes, an UPDATE trigger is written and the barcode list
                // is reloaded.
                if (stockDB_2.updateSTKAltBarcodes(barCode)) {
                    dialog_.dismiss();
                    // The trigger uses the profile's company and branch, not the item's.
                    myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKALTBAR", "UPDATE",
                            "", barCode.BARCODE, barCode.STOCKCODE, barCode.LINKCODE, "", "", "");
                    // Redraws the barcode panel, which becomes visible once the list is non-empty.
                    RefreshBarcodes();

                } else
                    dlg.ErrorDialog("Whoops, Failed to save barcode");

            } catch (final Exception ex) {
                // Errors are shown and the dialog is closed.
                dlg.ErrorDialog(UserMessage.friendly(ex));
                dialog_.dismiss();
            }
        });

        // Fixed title, rendered as HTML.
        String dTitle = "New Barcode:";
        String finalDTitle = dTitle;
        title.setText(Utils.fromHtml(finalDTitle));
        dlg.StatusView(false, "");
        dialog_.show();
    }

    /**
     * Same flow as actNewAltBarcode, but saves an alternative stock code and writes a STKALTCODE
     * trigger.
     */
    void actNewAltStockCode() {
        CloseActions();
        if (dialog_ == null) {
            dialog_ = new GenesisDialog(curActivity, Gravity.CENTER);
        }
        StringBuilder MsgDesc = new StringBuilder();
        // Description encoded for HTML, as in the barcode dialog.
        MsgDesc.append("<b>").append(TextUtils.htmlEncode(STOCK.DESCRIPTION1)).append("</b><br>");
        // Reuses the barcode layout; only the title and save target differ.
        dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_change_barcode);
        TextView title = dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);
        TextInputEditText txtCode = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtCode);
        TextView message = dialog_.findViewById(za.co.melsania.standalonetill.R.id.message);
        ImageButton btnClose = dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_.dismiss());

        message.setText(Utils.fromHtml(MsgDesc.toString()));
        Button btnSubmit = dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);
        // Full keyboard; an accepted entry submits straight away.
        txtCode.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                    public void onActionComplete(SparseArray<String> msg) {
                        String result = Utils.Number_Map_String(msg, 0);
                        String resultwhy = Utils.Number_Map_String(msg, 1);
                        String resultdata = Utils.Number_Map_String(msg, 2);

                        if (result.equalsIgnoreCase("0")) {
                            txtCode.setText(resultdata);
                            // Submits with the code just entered.
                            btnSubmit.performClick();
                        } else
                            curActivity.dlg.ErrorDialog(resultwhy);
                    }

                    public void onActionError(Throwable msg) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(msg));
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        message.setText(Utils.fromHtml(MsgDesc.toString()));
        // Builds the alternative code from STOCK plus the typed code.
        btnSubmit.setOnClickListener(view -> {
            try {
                STKAltStockCode altCode = new STKAltStockCode();
                altCode.CO = STOCK.CO;
                altCode.BRANCH = STOCK.BRANCH;
                // The typed text is stored as the alternative code.
                altCode.ALTCODE = Objects.requireNonNull(txtCode.getText()).toString();
                altCode.STOCKCODE = STOCK.STOCKCODE;
                altCode.LINKCODE = STOCK.LINKCODE;
                altCode.DESCRIPTION1 = STOCK.DESCRIPTION1;

                // On success the dialog closes, a trigger is written and the list is reloaded.
                if (stockDB_2.updateSTKAltStockCodes(altCode)) {
                    dialog_.dismiss();
                    // The trigger uses the profile's company and branch.
                    myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKALTCODE", "UPDATE",
                            "", altCode.ALTCODE, altCode.STOCKCODE, altCode.LINKCODE, "", "", "");
                    // Redraws the alternative codes panel.
                    RefreshAltCodes();

                } else
                    dlg.ErrorDialog("Whoops, Failed to save alternative code");

            } catch (final Exception ex) {
                dlg.ErrorDialog(UserMessage.friendly(ex));
                dialog_.dismiss();
            }
        });

        String dTitle = "New Alternative Code:";
        String finalDTitle = dTitle;
        title.setText(Utils.fromHtml(finalDTitle));
        dlg.StatusView(false, "");
        dialog_.show();
    }


    /**
     * Reuses the price dialog layout to edit one of four stored costs. The first letter of the
     * spinner row picks the pair of STOCK fields shown and saved: B buy, C last, S list, A
     * average. Keypads keep incl and excl in step through the VAT rate, and Save audits a changed
     * excl cost, stores both values on STOCK and saves the whole master record.
     */
    void actChangeCost() {
        CloseActions();
        if (dialog_ == null) {
            dialog_ = new GenesisDialog(curActivity, Gravity.CENTER);
        }
        StringBuilder MsgDesc = new StringBuilder();
        MsgDesc.append("<b>").append(TextUtils.htmlEncode(STOCK.DESCRIPTION1)).append("</b><br>");
        // The price code spinner and its label are repurposed to choose the cost type.
        dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_change_price);
        TextView title = dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);
        TextInputEditText txtIncl = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtIncl);
        TextInputEditText txtExcl = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtExcl);


        // Only the label text changes; the margin rows are left as the layout defines them.
        TextView lblpricecode = dialog_.findViewById(za.co.melsania.standalonetill.R.id.lblPriceCode);
        Spinner spnpricecode = dialog_.findViewById(za.co.melsania.standalonetill.R.id.spPriceCode);
        TextView message = dialog_.findViewById(za.co.melsania.standalonetill.R.id.message);
        // Relabels the spinner for this dialog.
        lblpricecode.setText("Cost Type");

        ImageButton btnClose = dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_.dismiss());

        message.setText(Utils.fromHtml(MsgDesc.toString()));
        Button button = dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);
        message.setText(Utils.fromHtml(MsgDesc.toString()));

        // Spinner rows. The selection listener and the save both switch on the letter stripped
        // from these texts, so a new row needs a matching case in each.
        final String[] arrayCosts = {"B - BUY COST", "C - LAST COST", "S - SUPPLIER LIST COST", "A - AVERAGE COST"};
        // A plain string adapter, so getSelectedItem returns one of these strings.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayCosts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnpricecode.setAdapter(adapter);
        // Android normally calls this once for the initial row as well as on user changes, so the
        // fields start with the buy cost of row 0.
        spnpricecode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id_code) {
                // The row text is taken from the array by position, not from the spinner.
                String costType = arrayCosts[position];
                if (costType != null) {
                    // Each letter loads its own incl and excl pair from STOCK into the two fields.
                    switch (Utils.StripCode(costType)) {
                        case "A":
                            txtIncl.setText(Utils.formatDecimal(STOCK.AvgCostIncl));
                            txtExcl.setText(Utils.formatDecimal(STOCK.AvgCostExcl));
                            break;
                        case "B":
                            txtIncl.setText(Utils.formatDecimal(STOCK.BuyCostIncl));
                            txtExcl.setText(Utils.formatDecimal(STOCK.BuyCostExcl));
                            break;
                        case "C":
                            txtIncl.setText(Utils.formatDecimal(STOCK.LastCostIncl));
                            txtExcl.setText(Utils.formatDecimal(STOCK.LastCostExcl));
                            break;
                        case "S":
                            txtIncl.setText(Utils.formatDecimal(STOCK.ListCostIncl));
                            txtExcl.setText(Utils.formatDecimal(STOCK.ListCostExcl));
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Incl keypad; the excl value follows from it.
        txtIncl.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtIncl.getHint()).toString(), true,
                        Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), new ActionListenerCallback() {
                            public void onActionComplete(SparseArray<String> msg) {
                                String result = Utils.Number_Map_String(msg, 0);
                                String resultwhy = Utils.Number_Map_String(msg, 1);
                                String resultdata = Utils.Number_Map_String(msg, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    // The entry is applied only when VATRATE is non-zero or the
                                    // VAT code is Z; with a zero rate on any other code the keypad
                                    // result is dropped and both fields keep their old text.
                                    if (VATRATE != 0.00 || STOCK.VATCODE.equalsIgnoreCase("Z")) {
                                        double incl = Utils.String2Float(resultdata);
                                        // Utils.CalculateExcl derives excl from the entered incl
                                        // and VATRATE.
                                        double excl = Utils.CalculateExcl(incl, VATRATE);
                                        txtIncl.setText(Utils.formatDecimal(incl));
                                        txtExcl.setText(Utils.formatDecimal(excl));
                                    }

                                } else
                                    curActivity.dlg.ErrorDialog(resultwhy);

                            }

                            public void onActionError(Throwable msg) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(msg));
                            }
                        });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        // Excl keypad; the incl value follows from it.
        txtExcl.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtExcl.getHint()).toString(), true,
                        Utils.String2Float(Objects.requireNonNull(txtExcl.getText()).toString()), new ActionListenerCallback() {
                            public void onActionComplete(SparseArray<String> msg) {
                                String result = Utils.Number_Map_String(msg, 0);
                                String resultwhy = Utils.Number_Map_String(msg, 1);
                                String resultdata = Utils.Number_Map_String(msg, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    // Same VAT condition as the incl keypad.
                                    if (VATRATE != 0.00 || STOCK.VATCODE.equalsIgnoreCase("Z")) {
                                        double excl = Utils.String2Float(resultdata);
                                        // Utils.CalculateIncl derives incl from the entered excl
                                        // and VATRATE.
                                        double incl = Utils.CalculateIncl(excl, VATRATE);
                                        txtExcl.setText(Utils.formatDecimal(excl));
                                        txtIncl.setText(Utils.formatDecimal(incl));
                                    }
                                } else
                                    curActivity.dlg.ErrorDialog(resultwhy);
                            }

                            public void onActionError(Throwable msg) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(msg));
                            }
                        });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        // Saves the cost pair for the selected type into STOCK and then the whole master record.
        button.setOnClickListener(view -> {
            try {
                // Nothing is saved when no cost type is selected.
                String selectedCost1 = (String) spnpricecode.getSelectedItem();
                if (selectedCost1 != null) {
                    // Both values are read back from the field text, as formatted.
                    double Incl = Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString());
                    double Excl = Utils.String2Float(Objects.requireNonNull(txtExcl.getText()).toString());

                    // Each case writes one pair of STOCK fields; the letters match the rows in
                    // arrayCosts.
                    switch (Utils.StripCode(selectedCost1)) {
                        case "A":
                            // An audit row is written only when the excl cost changes; a change to
                            // incl alone is saved without one.
                            if (STOCK.AvgCostExcl != Excl) {
                                myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKMSU",
                                        "", STOCK.STOCKCODE, STOCK.LINKCODE, STOCK.DESCRIPTION1,
                                        "AvgCostExcl", "Avg Cost Excl", "Old Cost:" + Utils.format2Decimal(STOCK.AvgCostExcl),
                                        "New Cost:" + Utils.format2Decimal(Excl), STOCK.AvgCostExcl, Excl);
                            }
                            // STOCK changes in memory before the save, so it holds the new cost
                            // even if the save below fails.
                            STOCK.AvgCostExcl = Excl;
                            STOCK.AvgCostIncl = Incl;
                            break;
                        case "B":
                            if (STOCK.BuyCostExcl != Excl) {
                                myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKMSU",
                                        "", STOCK.STOCKCODE, STOCK.LINKCODE, STOCK.DESCRIPTION1,
                                        "BuyCostExcl", "Buy Cost Excl", "Old Cost:" + Utils.format2Decimal(STOCK.BuyCostExcl),
                                        "New Cost:" + Utils.format2Decimal(Excl), STOCK.BuyCostExcl, Excl);
                            }
                            STOCK.BuyCostExcl = Excl;
                            STOCK.BuyCostIncl = Incl;
                            break;
                        case "C":
                            if (STOCK.LastCostExcl != Excl) {
                                myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKMSU",
                                        "", STOCK.STOCKCODE, STOCK.LINKCODE, STOCK.DESCRIPTION1,
                                        "LastCostExcl", "Last Cost Excl", "Old Cost:" + Utils.format2Decimal(STOCK.LastCostExcl),
                                        "New Cost:" + Utils.format2Decimal(Excl), STOCK.LastCostExcl, Excl);
                            }
                            STOCK.LastCostExcl = Excl;
                            STOCK.LastCostIncl = Incl;
                            break;
                        case "S":
                            if (STOCK.ListCostExcl != Excl) {
                                myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKMSU",
                                        "", STOCK.STOCKCODE, STOCK.LINKCODE, STOCK.DESCRIPTION1,
                                        "ListCostExcl", "List Cost Excl", "Old Cost:" + Utils.format2Decimal(STOCK.ListCostExcl),
                                        "New Cost:" + Utils.format2Decimal(Excl), STOCK.ListCostExcl, Excl);
                            }
                            STOCK.ListCostExcl = Excl;
                            STOCK.ListCostIncl = Incl;
                            break;
                    }

                    // Saves the whole STOCK record, so other in-memory changes to it are saved
                    // too.
                    if (stockDB_2.updateSTKMaster(STOCK)) {
                        // The trigger's last two values are DEFAULT_INCL and LastCostIncl,
                        // whichever cost type changed.
                        myDB.createAppTrigger(STOCK.CO, STOCK.BRANCH, "STKMST", "UPDATE", "STKMST",
                                "", STOCK.STOCKCODE, STOCK.LINKCODE, STOCK.DESCRIPTION1,
                                String.valueOf(STOCK.DEFAULT_INCL), String.valueOf(STOCK.LastCostIncl));
                        dialog_.dismiss();
                        RefreshPrices();

                    } else
                        dlg.ErrorDialog("Whoops, Failed to save cost");

                    // Closes the dialog after a failed save as well as after a successful one.
                    dialog_.dismiss();
                } else
                    dlg.ErrorDialog("Please Select Valid Cost Type");

            } catch (final Exception ex) {
                dlg.ErrorDialog(UserMessage.friendly(ex));
                dialog_.dismiss();
            }
        });

        String dTitle = "Change Cost:";
        String finalDTitle = dTitle;
        title.setText(Utils.fromHtml(finalDTitle));
        dlg.StatusView(false, "");
        dialog_.show();
    }

    /**
     * Sends one price of this item to a network share as a pair of PFI files. Without a host or
     * share name in settings 60 and 64 it first shows the share setup form; a passing connection
     * test there saves all five settings, reinitialises GENESIS and calls this method again. With
     * settings present it lists the item's prices, and tapping one builds an I1 item file and an
     * M1 control file locally, then copies both to the share.
     */
    void actExtractPFIFile(){
        CloseActions();
        // Settings 60 to 64 hold host, user name, password, domain and share name, each passed
        // through ValidateValue with an empty fallback.
        String host = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 60), "");
        String username = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 61), "");
        String password = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 62), "");
        String domain = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 63), "");
        String shareName = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 64), "");

        // User name, password and domain may be empty; only host and share name are required.
        if(host.isEmpty() || shareName.isEmpty()){
            if(dialog_ == null){
                dialog_ = new GenesisDialog(curActivity, Gravity.CENTER);
            }
            // Setup form, shown in the shared dialog.
            dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_samba_setup);

            TextView txtTitle = dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);
            TextInputEditText txtHost = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtHost);
            TextInputEditText txtShareName = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtShareName);
            TextInputEditText txtUsername = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtUsername);
            TextInputEditText txtPassword = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtPassword);
            TextInputEditText txtDomain = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtDomain);
            TextView txtMsg = dialog_.findViewById(za.co.melsania.standalonetill.R.id.message);
            ImageButton btnClose = dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog_.dismiss());
            txtMsg.setText(Utils.fromHtml("Setup PFI Network Folder:"));
            Button button = dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);

            // The form is pre-filled with whatever is stored, including partial settings.
            txtHost.setText(host);
            txtShareName.setText(shareName);
            txtUsername.setText(username);
            txtPassword.setText(password);
            txtDomain.setText(domain);
            // Tests the typed settings and saves them only when the test passes.
            button.setOnClickListener(vce -> {
                try {
                    String vHost = Objects.requireNonNull(txtHost.getText()).toString();
                    String vUserName = Objects.requireNonNull(txtUsername.getText()).toString();
                    String vPassword = Objects.requireNonNull(txtPassword.getText()).toString();
                    String vDomain = Objects.requireNonNull(txtDomain.getText()).toString();
                    String vShareName = Objects.requireNonNull(txtShareName.getText()).toString();

                    // Busy view while the connection test runs.
                    dlg.StatusView(true,"Testing Connections..");

                    // Opening and closing a connection is the test. Settings are written only
                    // after it passes, so a failed test keeps the old ones.
                    Observable.fromCallable(() -> {
                        SparseArray<String> RESULT = new SparseArray<>();
                        try {
                            // Connection to the share with the typed values.
                            Samba2FileSystem sambaFS = new Samba2FileSystem(vHost, vDomain, vUserName, vPassword, vShareName);
                            sambaFS.open();
                            sambaFS.close();

                            // Stored as app parameters under SYS/SYS with the same numbers that
                            // are read above.
                            myDB.updateAppParam("SYS", "SYS", 60, vHost);
                            myDB.updateAppParam("SYS", "SYS", 61, vUserName);
                            myDB.updateAppParam("SYS", "SYS", 62, vPassword);
                            myDB.updateAppParam("SYS", "SYS", 63, vDomain);
                            myDB.updateAppParam("SYS", "SYS", 64, vShareName);
                            // GENESIS is reinitialised before the retry below reads
                            // SYSTEM_SETTINGS again.
                            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                            RESULT.put(0, "0");
                            // The ready text is built from host and shareName read when this
                            // method started, not from the typed values.
                            RESULT.put(1, "Ready For " + host + "/" + shareName);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            RESULT.put(0, "E-0006");
                            RESULT.put(1, UserMessage.friendly(e));
                        }
                        return RESULT;
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> sparseArray) {
                            dlg.StatusView(false, "");
                            try {
                                String RESULT = Utils.Number_Map_String(sparseArray, 0);
                                String MSG = Utils.Number_Map_String(sparseArray, 1);

                                // On success the form closes and the method runs again.
                                if (RESULT.equalsIgnoreCase("0")) {
                                    dialog_.dismiss();
                                    // Runs this method again: it shows the price list once
                                    // settings 60 and 64 read back non-empty, and the setup form
                                    // again otherwise.
                                    actExtractPFIFile();
                                } else {
                                    dlg.ErrorDialog(MSG);
                                }
                            } catch (Exception e) {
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

                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                    dialog_.dismiss();
                }
            });
            txtTitle.setText(Utils.fromHtml("PFI Folder:"));
            dlg.StatusView(false, "");
            dialog_.show();
        }else{
            // Local staging folder for the two files, in the app's private genesis_logs directory.
            String locationDir = curActivity.getDir("genesis_logs", Context.MODE_PRIVATE).getAbsolutePath();
            // Checked here and again inside the background step.
            Utils.check_dir(locationDir, true);
            // A separate dialog, so the shared dialog_ stays free.
            GenesisDialog dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_browser.setContentView(za.co.melsania.standalonetill.R.layout.dialog_list);

            TextView txtTitle = dialog_browser.findViewById(za.co.melsania.standalonetill.R.id.title);
            ListView lstResults = dialog_browser.findViewById(za.co.melsania.standalonetill.R.id.lstResults);
            ImageButton btnClose = dialog_browser.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog_browser.dismiss());
            // Lists the prices loaded by the last RefreshPrices; a tap passes the row's position.
            StkPriceAdapter adapter = new StkPriceAdapter(curActivity, prices);
            lstResults.setAdapter(adapter);
            // The button callback receives a text and a position; only the position is used.
            adapter.setOnBtnClickListener((text, position) -> {
                try {
                    // The position indexes prices, the list the adapter was built from.
                    STKPrice lastPrice = prices.get(position);

                    // A null entry does nothing.
                    if(lastPrice != null){
                        Date current = new Date();
                        // The file names share a stem: PS, the current time in seconds padded with
                        // 0 to six characters, then the extension. If getTimeInSeconds gives
                        // 36000, the names are PS036000.M1, PS036000.I1 and PS036000.R1; two
                        // exports in the same second reuse the same names.
                        String timeText = Utils.FullSizeString( String.valueOf(Utils.getTimeInSeconds(GENESIS.timeFormat.format(current))), "0", 6);
                        // M1 is the control file, copied to the share after the I1 file.
                        String mFileName = "PS" + timeText + "." + "M1";
                        String iFileName = "PS" + timeText + "." + "I1";
                        // The R1 name is only written into the M1 line, as the file named under
                        // the result folder; it is not created here.
                        String rFileName = "PS" + timeText + "." + "R1";
                        // Busy view until onNext clears it.
                        dlg.StatusView(true, "Please Wait...");

                        // Reading on-hand, numbering, writing files and copying run on an io
                        // thread.
                        Observable.fromCallable(() -> {
                            SparseArray<String> RESULT = new SparseArray<>();
                            try {
                                // quotes are doubled so the values stay inside their SQL string literals
                                String sCO = String.valueOf(STOCK.CO).replace("'", "''");
                                String sBranch = String.valueOf(STOCK.BRANCH).replace("'", "''");
                                String sCode = String.valueOf(STOCK.STOCKCODE).replace("'", "''");

                                // Total on-hand is summed on the server across every warehouse row
                                // for this company, branch and stock code.
                                dlg.publishStatus("Getting Onhand...");
                                // Sums each quantity column, though only Onhand is used below.
                                String sql = "SELECT " +
                                        " SUM(Onhand) AS Onhand, " +
                                        " SUM(PurOrder) AS PurOrder, " +
                                        " SUM(SalesOrder) AS SalesOrder, " +
                                        " SUM(Dispatch) AS Dispatch, " +
                                        " SUM(Laybye) AS Laybye ";
                                // The NOLOCK hint reads the table without waiting on other
                                // writers' locks.
                                sql += " FROM STKBalance WITH (NOLOCK) ";
                                sql += " WHERE CO = '" + sCO + "' ";
                                sql += " AND Branch = '" + sBranch + "' ";
                                sql += " AND StockCode = '" + sCode + "'";
                                // The query runs on the server under the current user code.
                                JSONObject RS = GENESIS.connection.GetSQLResult(sql, session.USERCODE);
                                double iRESULT = 0;
                                // A missing reply, a non-zero CODE or a non-array RESULT leaves
                                // on-hand at 0.
                                if (RS != null) {
                                    if (RS.getString("CODE").equalsIgnoreCase("0")) {
                                        if (RS.get("RESULT") instanceof JSONArray) {
                                            JSONArray jRS = RS.getJSONArray("RESULT");

                                            // With several result rows the last one wins; the SUM
                                            // query normally returns one.
                                            for (int i = 0; i < jRS.length(); i++) {
                                                JSONObject jItem = jRS.getJSONObject(i);

                                                if (jItem != null)
                                                    iRESULT = ObjectJsonUtils.JSON_Float(jItem, "Onhand");
                                            }
                                        }
                                    }
                                }
                                // A negative total is sent as 0.
                                if (iRESULT < 0) iRESULT = 0;

                                dlg.publishStatus("Getting Paths...");

                                Utils.check_dir(locationDir, true);

                                // Default source and result folders, replaced by BR_Param 125 and
                                // 126 when set; they are written into the M1 line as text and are
                                // not opened here.
                                String sourceDir = "C:\\Pricer\\PFIFiles\\DataFiles\\";
                                if (!Utils.Number_Map_String(GENESIS.BR_Param, 125).isEmpty())
                                    sourceDir = Utils.Number_Map_String(GENESIS.BR_Param, 125);
                                // The result folder holds the R1 file named in the M1 line.
                                String resultDir = "C:\\Pricer\\PFIFiles\\Resultfiles\\";
                                if (!Utils.Number_Map_String(GENESIS.BR_Param, 126).isEmpty())
                                    resultDir = Utils.Number_Map_String(GENESIS.BR_Param, 126);

                                dlg.publishStatus("Getting PFI Sign...");
                                // Next number from the STKPFI counter. Above 9999 the counter row
                                // is reset to 0 on the server and this export uses 1, which keeps
                                // the number at four padded characters: 42 becomes 0042, and 10000
                                // resets to 0001.
                                int CheckNum = Utils.String2Int(GENESIS.connection.GENERATE_NUMBER
                                        (myDB, STOCK.CO, STOCK.BRANCH, "STK", "STKPFI"));
                                // Only numbers above 9999 trigger the reset.
                                if(CheckNum > 9999){
                                    sql = "UPDATE SysNumbers SET ";
                                    sql += " [Number] = 0 ";
                                    sql += " WHERE CO = '" + sCO + "' ";
                                    sql += " AND Branch = '" + sBranch + "' ";
                                    sql += " AND ModCode = 'STK'";
                                    sql += " AND TxTp = 'STKPFI'";
                                    GENESIS.connection.ExecuteSQLResult(sql, session.USERCODE, "");
                                    CheckNum = 1;
                                }

                                // Full local paths for the two files in the staging folder.
                                String mFileLogDir = new File(locationDir, mFileName).getAbsolutePath();
                                String iFileLogDir = new File(locationDir, iFileName).getAbsolutePath();
                                // Collects copy failures; an empty builder at the end means
                                // success.
                                StringBuilder ErrorMsg = new StringBuilder();

                                dlg.publishStatus("Getting Pricer Contents...");
                                // Holds the single I1 record.
                                StringBuilder fPCntnts = new StringBuilder();

                                // Amounts go out as cents, rounded to two decimals first. A price
                                // of 12.35 becomes 1235; the text is that product rounded to a
                                // whole number.
                                String sTampPrice1 = String.valueOf(Math.round(Utils.sg_RoundTo(lastPrice.EXCL,2)*100));
                                // Incl in cents, by the same rule as excl above.
                                String sTampPrice2 = String.valueOf(Math.round(Utils.sg_RoundTo(lastPrice.INCL,2)*100));
                                // VAT in cents is incl minus excl: incl 115.00 and excl 100.00
                                // give 11500, 10000 and 1500.
                                String sVAT = String.valueOf(Math.round(Utils.sg_RoundTo(lastPrice.INCL - lastPrice.EXCL,2)*100));

                                // The link code, when the item has one, replaces the stock code in
                                // the record.
                                String sStockCode = STOCK.STOCKCODE;
                                // An empty link code keeps STOCK.STOCKCODE.
                                if(!STOCK.LINKCODE.isEmpty()) sStockCode = STOCK.LINKCODE;

                                // One record: the padded check number, the code, then numbered
                                // field pairs with the values between pipes, ending with a comma.
                                // Description, barcode, department and pack size are trimmed,
                                // on-hand is rounded to a whole number, and the start date is sent
                                // as stored.
                                fPCntnts.append(Utils.FullSizeString( String.valueOf(CheckNum), "0", 4) + " " +
                                        sStockCode + " " +
                                        " 7 0 |" + STOCK.DESCRIPTION1.trim() + "|" +
                                        " 4 0 |" + STOCK.BARCODE.trim() + "|" +
                                        " 6 0 |" + STOCK.DEPTCODE.trim() + "|" +
                                        " 12 0 |" + STOCK.PACKSIZE.trim() + "|" +
                                        " 44 0 |" + Math.round(iRESULT) + "|" +
                                        " 23 0 |" + sTampPrice2 + "|" +
                                        " 28 0 |" + sVAT + "|" +
                                        " 81 0 |" + lastPrice.FROMDATE + "|" +
                                        " 85 0 |" + sTampPrice1 + "|" +
                                        " 121 0 |NORMAL|" +
                                        " ,");

                                // The local I1 file is replaced, not appended to.
                                dlg.publishStatus("Writing I1 File...");
                                File iFileLog = new File(iFileLogDir);
                                // An existing file of the same name is deleted first.
                                if (iFileLog.exists()) iFileLog.delete();
                                FileOutputStream fos = new FileOutputStream(iFileLog);
                                PrintWriter pw = new PrintWriter(fos);
                                pw.write(fPCntnts.toString());
                                pw.flush();
                                pw.close();
                                fos.close();

                                // The M1 file is written after the I1 file.
                                dlg.publishStatus("Writing M1 File...");
                                File mFileLog = new File(mFileLogDir);
                                if (mFileLog.exists()) mFileLog.delete();

                                fos = new FileOutputStream(mFileLog);
                                pw = new PrintWriter(fos);
                                // Control line: UPDATE, the check number, an empty field, the I1
                                // path under sourceDir and the R1 path under resultDir, e.g.
                                // UPDATE,0042,,<sourceDir>PS036000.I1,<resultDir>PS036000.R1, with
                                // the folders as stored.
                                pw.write("UPDATE,"+Utils.FullSizeString( String.valueOf(CheckNum), "0", 4)+","+
                                        ","+sourceDir+
                                        iFileName+","+resultDir+rFileName+","
                                );
                                pw.flush();
                                pw.close();
                                fos.close();
                                // Both files are read back from local storage and copied to the
                                // share; the M1 file is written only after the I1 copy has been
                                // made.
                                Samba2FileSystem sambaFS = new Samba2FileSystem(host, domain, username, password, shareName);
                                sambaFS.open();
                                // Tracks the open share stream so the finally block can close it.
                                OutputStream os = null;
                                try {

                                // Local I1 content is copied as text.
                                String cnts = Utils.getFileContent(new File(iFileLogDir),"");
                                os = sambaFS.createFile(iFileName);
                                pw = new PrintWriter(os);
                                pw.write(cnts);
                                pw.flush();
                                pw.close();
                                os.close();
                                // Each file's presence on the share is checked after writing; a
                                // missing one adds a message.
                                if(!sambaFS.exists(iFileName)) ErrorMsg.append("Failed To Create File[").append(iFileName).append("].<br/>");

                                cnts = Utils.getFileContent(new File(mFileLogDir),"");
                                os = sambaFS.createFile(mFileName);
                                pw = new PrintWriter(os);
                                pw.write(cnts);
                                pw.flush();
                                pw.close();
                                os.close();
                                // Same check for the M1 file.
                                if(!sambaFS.exists(mFileName)) ErrorMsg.append("Failed To Create File[").append(mFileName).append("].<br/>");

                                } finally {
                                    // Closes the last stream again and then the share connection,
                                    // even when a copy throws.
                                    try {
                                        if (os != null) os.close();
                                    } finally {
                                        sambaFS.close();
                                    }
                                }

                                // Result 0 when both files were found on the share.
                                if(ErrorMsg.toString().isEmpty()){
                                    RESULT.put(0, "0");
                                    RESULT.put(1, "PFI Files Extracted To " + host + "/" +shareName);
                                }else{
                                    // Lists which files could not be created.
                                    RESULT.put(0, "E-0006");
                                    RESULT.put(1, ErrorMsg.toString());
                                }
                            }catch (Exception e){
                                // Any exception here, including SQL and file errors, returns
                                // E-0006.
                                e.fillInStackTrace();
                                RESULT.put(0, "E-0006");
                                RESULT.put(1, UserMessage.friendly(e));
                            }
                            return RESULT;
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> sparseArray) {
                                dlg.StatusView(false,"");
                                try {
                                    String RESULT = Utils.Number_Map_String(sparseArray, 0);
                                    String MSG = Utils.Number_Map_String(sparseArray, 1);

                                    // On success the price list closes and the share location is
                                    // shown.
                                    if (RESULT.equalsIgnoreCase("0")) {
                                        dialog_browser.dismiss();
                                        dlg.SuccessDialog(MSG);
                                    } else {
                                        dlg.ErrorDialog(MSG);
                                    }
                                } catch (Exception e) {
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
                }catch (Exception e){
                    // Errors outside the stream are recorded on the exception and otherwise
                    // ignored.
                    e.fillInStackTrace();
                }
            });
            // Title of the price picker.
            txtTitle.setText(Utils.fromHtml("Prices:"));
            dlg.StatusView(false, "");
            dialog_browser.show();
        }
    }

    // Opens the edit-details dialog for the current stock item and saves the changes back.
    void actEditDetails()
    {
        // Opens the edit dialog for the item's details after an access check on entry 84, and
        // saves the form back into STOCK.
        CloseActions();

        // Access mirrors actEditPrice for entry 84: Y for the user or the signed-in supervisor
        // goes on, S asks for a supervisor and calls this method again on success, anything else
        // shows the access error.
        if(!Utils.Number_Map_String(GENESIS.USER_STK_Access,84).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access,84).equalsIgnoreCase("Y")){
            // The dialog opens only through the later recursive call.
            if(Utils.Number_Map_String(GENESIS.USER_STK_Access,84).equalsIgnoreCase("S")){
                GENESIS.SupervisorSignIn(StockViewActivity.this , myDB, "", "STK", 84, null, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                            // A supervisor without Y ends the action silently.
                            if(Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access,84).equalsIgnoreCase("Y")){
                                actEditDetails();
                            }
                        } else {
                            dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(response, 1)));
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(error));
                    }
                });
                curActivity.dlg.StatusFullView(false,"");
                return;
            }else {
                // Access error naming module STK and number 84.
                String msg = ("<h2>Access Error</h2>" +
                        "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                        "Module: <strong>" + "STK" + "</strong><br/>" +
                        "Number: <strong>" + "84" + "</strong><br/>");

                String html = ("You Don't Have Access Rights For Task<br/>" + msg);
                dlg.ErrorDialog(html);
                curActivity.dlg.StatusFullView(false,"");
                return;
            }
        }

        // Reached only with Y access, for the user or a supervisor.
        GENESIS.ResetSupervisor();

        // Full-screen only when no shared dialog exists yet; if an earlier screen created dialog_
        // centred at default size, this one reuses it.
        if(dialog_==null) {
            // Created to fill the screen.
            dialog_ = new GenesisDialog(curActivity, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Loading the layout also clears any tabs and listeners left from an earlier open.
        dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_edit_stock);

        TextView title = (TextView) dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);

        TextInputEditText txtBarcode = (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtBarcode);
        TextInputEditText txtDesc= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtDesc);
        TextInputEditText txtVariant= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtVariant);
        TextInputEditText txtPackSize= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtPackSize);
        TextInputEditText txtUnits= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtUnits);
        TextInputEditText txtWeight= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtWeight);
        TextInputEditText txtMinQty= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtMinQty);
        TextInputEditText txtMaxQty= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtMaxQty);

        TextInputEditText txtQuantityDecimal= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtQuantityDecimal);
        TextInputEditText txtCostDecimal= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtCostDecimal);
        TextInputEditText txtSellDecimal= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtSellDecimal);

        TextInputEditText txtCasePall= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtCasePall);
        TextInputEditText txtPackCase= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtPackCase);
        TextInputEditText txtSingles= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtSingles);
        TextInputEditText txtPalletQuantity= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtPalletQuantity);

        // Status rows are expected in the order active, then X.
        Spinner spStatus = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spStatus);
        Spinner spVAT = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spVAT);

        Spinner spDepartment = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spDepartment);
        Spinner spSubDepartment = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spSubDepartment);
        Spinner spCategory0 = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spCategory0);
        Spinner spCategory1 = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spCategory1);
        Spinner spCategory2 = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spCategory2);
        Spinner spBrand = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spBrand);
        Spinner spSupplier = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spSupplier);

        Spinner spScaleType = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spScaleType);
        // The warehouse spinner's ID comes from the shared R class, unlike the others.
        Spinner spDefWH = (Spinner) dialog_.findViewById(R.id.spDefWH);

        // Row shown only while the scale item switch is on.
        View vwScaleType = dialog_.findViewById(za.co.melsania.standalonetill.R.id.vwScaleType);
        Switch swtScaleItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtScaleItem);
        Switch swtNegativeQty = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtNegativeQty);
        Switch swtFabricItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtFabricItem);
        Switch swtWeightedItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtWeightedItem);
        Switch swtAllowReturns = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtAllowReturns);
        Switch swtSaleItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtSALEITEM);
        Switch swtTileItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtTILEITEM);
        Switch swtSizeItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtSIZEITEM);
        Switch swtDispatchItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtDispatchItem);
        Switch swtSellBelowCost = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtSellBelowCost);

        ImageButton btnClose = (ImageButton) dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_.dismiss());

        LinearLayout tabGeneral = (LinearLayout)dialog_. findViewById(za.co.melsania.standalonetill.R.id.tabGeneral);
        LinearLayout tabCategories = (LinearLayout) dialog_.findViewById(za.co.melsania.standalonetill.R.id.tabCategories);
        LinearLayout tabStock = (LinearLayout) dialog_.findViewById(za.co.melsania.standalonetill.R.id.tabStock);

        // Three tabs switch between the general, categories and stock panels.
        TabLayout tabLayout = (TabLayout) dialog_.findViewById(za.co.melsania.standalonetill.R.id.tabLayout);

        // Tabs are added to the freshly inflated layout on each open.
        tabLayout.addTab(tabLayout.newTab().setText("General"));
        tabLayout.addTab(tabLayout.newTab().setText("Categories"));
        tabLayout.addTab(tabLayout.newTab().setText("Stock"));

        // Selecting a tab shows its panel and hides the other two.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabGeneral.setVisibility(tab.getPosition()==0?View.VISIBLE:View.GONE);
                tabCategories.setVisibility(tab.getPosition()==1?View.VISIBLE:View.GONE);
                tabStock.setVisibility(tab.getPosition()==2?View.VISIBLE:View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Warehouse choices: with setting 948 not at Y, or for an ADM user, every branch warehouse
        // after an All entry with an empty code; otherwise only the user's default warehouse.
        List<SYSWH> syswHList = new ArrayList<>();
        // Setting 948 at Y limits the list for users outside group ADM.
        if(!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {
            syswHList = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            syswHList.add(0, new SYSWH("", "All"));
        }else{
            // Non-ADM users see only their own default warehouse.
            if(!session.USERGROUP.equalsIgnoreCase("ADM")) {
                syswHList.add(0, new SYSWH(session.DEFWH, "My Warehouse(" + session.DEFWH + ")"));
            }else{
                syswHList = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                syswHList.add(0, new SYSWH("", "All"));
            }
        }

        // The adapter is built on syswHList itself.
        spDefWH.setAdapter(new SpSysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, syswHList));

        // The item's current default warehouse is appended when missing, so it can still be
        // chosen; SYSWH equality decides what counts as present.
        SYSWH dflt = new SYSWH(STOCK.DEFAULTWH, STOCK.DEFAULTWH);

        // Appending after setAdapter changes the list object the adapter holds.
        if (!syswHList.contains(dflt)) {
            syswHList.add(dflt);
        }

        // Selects the item's current default warehouse.
        int pos = syswHList.indexOf(dflt);
        spDefWH.setSelection(pos);

        // Text fields open the full keyboard and copy an accepted result back; numeric fields
        // below use the number keypad, passing 10 for units and pack counts and 18 for the rest.
        txtBarcode.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtBarcode, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code = Utils.Number_Map_String(response, 0);
                        String message = Utils.Number_Map_String(response, 1);
                        String data = Utils.Number_Map_String(response, 2);

                        // Code 0 copies the keyboard result into the field.
                        if (code.equalsIgnoreCase("0")) {
                            txtBarcode.setText(data);
                        } else {
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        // Description is entered through the full keyboard.
        txtDesc.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code = Utils.Number_Map_String(response, 0);
                        String message = Utils.Number_Map_String(response, 1);
                        String data = Utils.Number_Map_String(response, 2);

                        if (code.equalsIgnoreCase("0")) {
                            txtDesc.setText(data);
                        } else {
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtVariant.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtVariant, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code = Utils.Number_Map_String(response, 0);
                        String message = Utils.Number_Map_String(response, 1);
                        String data = Utils.Number_Map_String(response, 2);

                        if (code.equalsIgnoreCase("0")) {
                            txtVariant.setText(data);
                        } else {
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtPackSize.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtPackSize, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code = Utils.Number_Map_String(response, 0);
                        String message = Utils.Number_Map_String(response, 1);
                        String data = Utils.Number_Map_String(response, 2);

                        if (code.equalsIgnoreCase("0")) {
                            txtPackSize.setText(data);
                        } else {
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        // Numeric fields share one pattern: keypad seeded with the field value, result copied back
        // on code 0.
        txtUnits.setOnClickListener(v -> {
            try {
                // getHint and getText are not null-checked here, unlike the price dialog.
                Utils.OpenNumberKeyboard(curActivity,10,txtUnits.getHint().toString() ,true,Utils.String2Float(txtUnits.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtUnits.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        // Case per pallet count.
        txtCasePall.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,10,txtCasePall.getHint().toString() ,true,Utils.String2Float(txtCasePall.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtCasePall.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtPackCase.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,10,txtPackCase.getHint().toString() ,true,Utils.String2Float(txtPackCase.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtPackCase.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtSingles.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,10,txtSingles.getHint().toString() ,true,Utils.String2Float(txtSingles.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtSingles.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtPalletQuantity.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,10,txtPalletQuantity.getHint().toString() ,true,Utils.String2Float(txtPalletQuantity.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtPalletQuantity.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        // Weight uses 18 as the keypad's first argument.
        txtWeight.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtWeight.getHint().toString() ,true,Utils.String2Float(txtWeight.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtWeight.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtMinQty.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtMinQty.getHint().toString() ,true,Utils.String2Float(txtMinQty.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtMinQty.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtMaxQty.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtMaxQty.getHint().toString() ,true,Utils.String2Float(txtMaxQty.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtMaxQty.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }

                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        // Decimal places are entered as numbers and parsed as integers at save.
        txtQuantityDecimal.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtQuantityDecimal.getHint().toString() ,true,Utils.String2Float(txtQuantityDecimal.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtQuantityDecimal.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtCostDecimal.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtCostDecimal.getHint().toString() ,true,Utils.String2Float(txtCostDecimal.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtCostDecimal.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtSellDecimal.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtSellDecimal.getHint().toString() ,true,Utils.String2Float(txtSellDecimal.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtSellDecimal.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        // Save button; its handler copies the form into STOCK.
        Button button = (Button) dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);

        // Fields are filled after their listeners are set; numbers pass through formatWeight,
        // including the decimal counts.
        txtBarcode.setText(STOCK.BARCODE);
        txtDesc.setText(STOCK.DESCRIPTION1);
        txtVariant.setText(STOCK.VARIANT);
        txtPackSize.setText(STOCK.PACKSIZE);
        // Units, pack counts and decimals are shown with formatWeight even though they are saved
        // as integers.
        txtUnits.setText(Utils.formatWeight(STOCK.UNITS));
        txtCasePall.setText(Utils.formatWeight(STOCK.CasePall));
        txtPackCase.setText(Utils.formatWeight(STOCK.PackCase));
        txtSingles.setText(Utils.formatWeight(STOCK.Singles));
        txtPalletQuantity.setText(Utils.formatWeight(STOCK.PalletQuantity));
        txtWeight.setText(Utils.formatWeight(STOCK.WEIGHT));
        txtMinQty.setText(Utils.formatWeight(STOCK.MinQty));
        txtMaxQty.setText(Utils.formatWeight(STOCK.MaxQty));
        // The decimal counts are filled from the item's current settings.
        txtQuantityDecimal.setText(Utils.formatWeight(STOCK.QTYDECIMAL));
        txtCostDecimal.setText(Utils.formatWeight(STOCK.COSTDECIMAL));
        txtSellDecimal.setText(Utils.formatWeight(STOCK.SELLDECIMAL));

        // When setChecked turns the switch on for a scale item, this listener shows the scale type
        // row.
        swtScaleItem.setOnCheckedChangeListener((buttonView, isChecked) -> vwScaleType.setVisibility(isChecked?View.VISIBLE:View.GONE));


        // Each Y/N flag is compared without case; anything other than Y leaves the switch off.
        swtNegativeQty.setChecked(STOCK.NegativeQty.equalsIgnoreCase("Y"));
        swtScaleItem.setChecked(STOCK.SCALEITEM.equalsIgnoreCase("Y"));
        swtFabricItem.setChecked(STOCK.FABRICITEM.equalsIgnoreCase("Y"));
        swtWeightedItem.setChecked(STOCK.WEIGHTEDITEM.equalsIgnoreCase("Y"));
        swtAllowReturns.setChecked(STOCK.ALLOWRETURNS.equalsIgnoreCase("Y"));
        swtSaleItem.setChecked(STOCK.SALEITEM.equalsIgnoreCase("Y"));
        swtTileItem.setChecked(STOCK.TILEITEM.equalsIgnoreCase("Y"));
        swtSizeItem.setChecked(STOCK.SIZEITEM.equalsIgnoreCase("Y"));
        swtDispatchItem.setChecked(STOCK.DISPATCHITEM.equalsIgnoreCase("Y"));
        swtSellBelowCost.setChecked(STOCK.SellBelowCost.equalsIgnoreCase("Y"));

        // Maps the letter to a spinner row: N 0, P 1, Q 2, R 3, W 4, S 5, V 6, U 7, anything else
        // 0. The save strips the letter back from the row text, so the rows must stay in this
        // order.
        switch(STOCK.SCALETYPE) {
            case "N":
                spScaleType.setSelection(0);
                break;
            case "P":
                spScaleType.setSelection(1);
                break;
            case "Q":
                spScaleType.setSelection(2);
                break;
            case "R":
                spScaleType.setSelection(3);
                break;
            case "W":
                spScaleType.setSelection(4);
                break;
            case "S":
                spScaleType.setSelection(5);
                break;
            case "V":
                spScaleType.setSelection(6);
                break;
            case "U":
                spScaleType.setSelection(7);
                break;
            default:
                spScaleType.setSelection(0);
                break;

        }

        // X selects row 1; every other status shows row 0.
        if(STOCK.STATUS.equalsIgnoreCase("X")){
            spStatus.setSelection(1);
        }else{
            spStatus.setSelection(0);
        }

        // Tax codes Z, S and C, with a blank entry added in front.
        List<SysTax> sysTaxes=myDB.getSysTAXes(new String[]{"Z","S","C"});
        // The blank first row lets the save leave the VAT code unchanged.
        sysTaxes.add(0,new SysTax(""));
        spVATadapter sp1=new spVATadapter(curActivity,R.layout.combo_item,R.id.txtTitle,sysTaxes);
        spVAT.setAdapter(sp1);
        // indexOf gives -1 when the item's VAT code is not in the list.
        int posTax = sysTaxes.indexOf(new SysTax(STOCK.VATCODE));
        spVAT.setSelection(posTax);

        // Supplier accounts, searched for the profile's company and branch and the current
        // accounting period from GENESIS.APFormat.
        List<CRDMaster> suppliers= ACCDB.searchCRDMasters(false,GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,new String[]{},new String[]{},Utils.String2Int(GENESIS.APFormat.format(new Date())),"",0,0);
        suppliers.add(0,new CRDMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,""));
        // Looks up the item's supplier through CRDMaster equality.
        int curSupplier=suppliers.indexOf(new CRDMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,STOCK.SUPPLIER));
        // An unlisted supplier is appended so it can still be selected; an empty supplier keeps
        // the blank first row.
        if(curSupplier<0 && !STOCK.SUPPLIER.isEmpty()){
            suppliers.add(new CRDMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,STOCK.SUPPLIER));
            curSupplier=suppliers.indexOf(new CRDMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,STOCK.SUPPLIER));
        }
        // Supplier spinner built from the finished list.
        spCRDMasterAdapter sp2=new spCRDMasterAdapter(curActivity,R.layout.combo_item,R.id.txtTitle,suppliers);
        spSupplier.setAdapter(sp2);
        spSupplier.setSelection(curSupplier);

        // Departments for the profile's company, with a blank entry first.
        List<STKDEPT> stkdept=stockDB_2.searchSTKDEPT(GENESIS.CurrentProfile.CO,"",0,0);
        stkdept.add(0,new STKDEPT(GENESIS.CurrentProfile.CO,""));
        // An unlisted department code is appended, as with suppliers.
        int curDept=stkdept.indexOf(new STKDEPT(GENESIS.CurrentProfile.CO,STOCK.DEPTCODE));
        if(curDept<0 && !STOCK.DEPTCODE.isEmpty()){
            stkdept.add(new STKDEPT(GENESIS.CurrentProfile.CO,STOCK.DEPTCODE));
            curDept=stkdept.indexOf(new STKDEPT(GENESIS.CurrentProfile.CO,STOCK.DEPTCODE));
        }
        spSTKDEPTAdapter sp3=new spSTKDEPTAdapter(curActivity,R.layout.combo_item,R.id.txtTitle,stkdept);
        spDepartment.setAdapter(sp3);
        // Each department choice rebuilds the sub-department list for that department, keeping the
        // item's current sub-department selectable; setSelection(curDept) below triggers it for
        // the initial department.
        spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    STKDEPT department = (STKDEPT) spDepartment.getSelectedItem();
                    if (department != null) {
                        // Sub-departments are searched under the selected department.
                        List<STKSUBDEPT> stkSUBDEPTS = stockDB_2.searchSTKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, "", 0, 0);
                        stkSUBDEPTS.add(0, new STKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, ""));
                        // Selects the item's own sub-department within the new list.
                        int curSub = stkSUBDEPTS.indexOf(new STKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, STOCK.SUBDEPT));
                        // An unlisted sub-department is appended so it stays selectable.
                        if (curSub < 0 && !STOCK.SUBDEPT.isEmpty()) {
                            stkSUBDEPTS.add(new STKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, STOCK.SUBDEPT));
                            curSub = stkSUBDEPTS.indexOf(new STKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, STOCK.SUBDEPT));
                        }
                        spSTKSUBDEPTAdapter spsub = new spSTKSUBDEPTAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, stkSUBDEPTS);
                        spSubDepartment.setAdapter(spsub);
                        spSubDepartment.setSelection(curSub);
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Set after the listener so the sub-department list is filled for the item's department.
        spDepartment.setSelection(curDept);

        // Top category level, listed the same way as departments.
        List<STKCategory0> stkCategory0 = stockDB_2.searchSTKCategory0(GENESIS.CurrentProfile.CO, "", 0, 0);
        stkCategory0.add(0,new STKCategory0(GENESIS.CurrentProfile.CO,""));
        int curCat0 = stkCategory0.indexOf(new STKCategory0(GENESIS.CurrentProfile.CO, STOCK.CATEGORY0));
        if(curCat0<0 && !STOCK.CATEGORY0.isEmpty()){
            stkCategory0.add(new STKCategory0(GENESIS.CurrentProfile.CO, STOCK.CATEGORY0));
            curCat0 = stkCategory0.indexOf(new STKCategory0(GENESIS.CurrentProfile.CO, STOCK.CATEGORY0));
        }
        spSTKCategory0Adapter spSTKCategory0Adapter = new spSTKCategory0Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, stkCategory0);
        spCategory0.setAdapter(spSTKCategory0Adapter);
        // Setting category 0 below cascades: its listener fills category 1, whose listener in turn
        // fills category 2.
        spCategory0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    STKCategory0 category0 = (STKCategory0) spCategory0.getSelectedItem();
                    if (category0 != null) {
                        // Category 1 rows are searched under the selected category 0.
                        List<STKCategory1> stkCategory1 = stockDB_2.searchSTKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, "", 0, 0);
                        stkCategory1.add(0, new STKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, ""));
                        int curCat1 = stkCategory1.indexOf(new STKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, STOCK.CATEGORY1));
                        if (curCat1 < 0 && !STOCK.CATEGORY1.isEmpty()) {
                            stkCategory1.add(new STKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, STOCK.CATEGORY1));
                            curCat1 = stkCategory1.indexOf(new STKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, STOCK.CATEGORY1));
                        }
                        spSTKCategory1Adapter spsub = new spSTKCategory1Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, stkCategory1);
                        spCategory1.setAdapter(spsub);
                        spCategory1.setSelection(curCat1);
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Registered before category 0's selection is set, so the cascade reaches category 2.
        spCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    STKCategory1 category1 = (STKCategory1) spCategory1.getSelectedItem();
                    if (category1 != null) {
                        // Category 2 rows are searched under the selected category 1.
                        List<STKCategory2> stkCategory2 = stockDB_2.searchSTKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, "", 0, 0);
                        stkCategory2.add(0, new STKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, ""));
                        int curCat2 = stkCategory2.indexOf(new STKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, STOCK.CATEGORY2));
                        if (curCat2 < 0 && !STOCK.CATEGORY2.isEmpty()) {
                            stkCategory2.add(new STKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, STOCK.CATEGORY2));
                            curCat2 = stkCategory2.indexOf(new STKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, STOCK.CATEGORY2));
                        }
                        spSTKCategory2Adapter spsub = new spSTKCategory2Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, stkCategory2);
                        spCategory2.setAdapter(spsub);
                        spCategory2.setSelection(curCat2);
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts the cascade down both lower category levels.
        spCategory0.setSelection(curCat0);

        // Brands, listed the same way, with the item's brand appended when missing.
        List<STKBrand> stkBrands=stockDB_2.searchSTKBrands(GENESIS.CurrentProfile.CO,"",0,0);
        stkBrands.add(0,new STKBrand(GENESIS.CurrentProfile.CO,""));
        int curBrand=stkBrands.indexOf(new STKBrand(GENESIS.CurrentProfile.CO,STOCK.BRANDID));
        if(curBrand<0 && !STOCK.BRANDID.isEmpty()){
            stkBrands.add(new STKBrand(GENESIS.CurrentProfile.CO,STOCK.BRANDID));
            curBrand=stkBrands.indexOf(new STKBrand(GENESIS.CurrentProfile.CO,STOCK.BRANDID));
        }
        spSTKBrandsAdapter sp8=new spSTKBrandsAdapter(curActivity,R.layout.combo_item,R.id.txtTitle,stkBrands);
        spBrand.setAdapter(sp8);
        spBrand.setSelection(curBrand);

        // Copies the form into STOCK and saves it. A picker value overwrites STOCK only when the
        // chosen entry has a non-empty code, so the blank first entry keeps the current
        // department, category, brand, supplier or VAT code. Status, barcode, description, pack
        // size, units, weight and min and max levels are audited before being overwritten when
        // they differ.
        button.setOnClickListener(v -> {
            try {
                // Scale type letter from the selected row text.
                String scale=Utils.StripCode(spScaleType.getSelectedItem().toString());
                // With the switch off the type is saved as N, whatever the spinner shows.
                if(!swtScaleItem.isChecked()){scale="N";}

                // Same pattern for every picker: a null or blank selection leaves the field as it
                // was.
                STKDEPT department = (STKDEPT) spDepartment.getSelectedItem();
                if (department != null) {
                    if(!department.DEPTCODE.isEmpty()) {
                        STOCK.DEPTCODE = department.DEPTCODE;
                    }
                }

                // Sub-department follows the same rule.
                STKSUBDEPT subdept = (STKSUBDEPT) spSubDepartment.getSelectedItem();
                if (subdept != null) {
                    if(!subdept.SUBDEPT.isEmpty()) {
                        STOCK.SUBDEPT = subdept.SUBDEPT;
                    }
                }

                STKCategory0 category0 = (STKCategory0) spCategory0.getSelectedItem();
                if (category0 != null) {
                    if(!category0.Category0.isEmpty()) {
                        STOCK.CATEGORY0 = category0.Category0;
                    }
                }

                STKCategory1 category1 = (STKCategory1) spCategory1.getSelectedItem();
                if (category1 != null) {
                    if(!category1.Category1.isEmpty()) {
                        STOCK.CATEGORY1 = category1.Category1;
                    }
                }

                STKCategory2 category2 = (STKCategory2) spCategory2.getSelectedItem();
                if (category2 != null) {
                    if(!category2.Category2.isEmpty()) {
                        STOCK.CATEGORY2 = category2.Category2;
                    }
                }

                STKBrand brand= (STKBrand) spBrand.getSelectedItem();
                if (brand != null) {
                    if(!brand.BrandID.isEmpty()) {
                        STOCK.BRANDID = brand.BrandID;
                    }
                }

                // Supplier account from the picker, or unchanged when blank.
                CRDMaster supplier= (CRDMaster) spSupplier.getSelectedItem();
                if (supplier != null) {
                    if(!supplier.Account.isEmpty()) {
                        STOCK.SUPPLIER = supplier.Account;
                    }
                }

                // VAT code from the picker, or unchanged when blank.
                SysTax sysTax= (SysTax) spVAT.getSelectedItem();
                if (sysTax != null) {
                    if(!sysTax.taxCode.isEmpty()) {
                        STOCK.VATCODE = sysTax.taxCode;
                    }
                }

                // Audits a status change before the new value is stored.
                if(!STOCK.STATUS.equalsIgnoreCase(Utils.StripCode(spStatus.getSelectedItem().toString()))){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"STATUS","STATUS",STOCK.STATUS,Utils.StripCode(spStatus.getSelectedItem().toString()));
                }

                // Status letter from the selected row.
                STOCK.STATUS=Utils.StripCode(spStatus.getSelectedItem().toString());
                // An empty letter from the status spinner is saved as A.
                if(STOCK.STATUS.isEmpty()){STOCK.STATUS="A";}

                // Barcode changes are compared without case.
                if(!STOCK.BARCODE.equalsIgnoreCase(txtBarcode.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"BARCODE","BARCODE",STOCK.BARCODE,txtBarcode.getText().toString());
                }

                STOCK.BARCODE=txtBarcode.getText().toString();

                // The audit row carries the old description as its description field.
                if(!STOCK.DESCRIPTION1.equalsIgnoreCase(txtDesc.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"Description1","Description Line 1",STOCK.DESCRIPTION1,txtDesc.getText().toString());
                }

                STOCK.DESCRIPTION1=txtDesc.getText().toString();
                // Variant is saved without an audit.
                STOCK.VARIANT=txtVariant.getText().toString();

                // Pack size change audited before storing.
                if(!STOCK.PACKSIZE.equalsIgnoreCase(txtPackSize.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"PACKSIZE","PACKSIZE",STOCK.PACKSIZE,txtPackSize.getText().toString());
                }

                STOCK.PACKSIZE=txtPackSize.getText().toString();

                // Units are stored as an integer from String2Int, while the audit's numeric new
                // value uses String2Double of the same text.
                if(STOCK.UNITS!=Utils.String2Int(txtUnits.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"UNITS","Units",""+STOCK.UNITS,""+Utils.String2Int(txtUnits.getText().toString()),Double.valueOf(STOCK.UNITS),Double.valueOf(Utils.String2Double(txtUnits.getText().toString())));
                }

                // Units saved as an integer.
                STOCK.UNITS=Utils.String2Int(txtUnits.getText().toString());

                // Weight is compared as a double and stored through String2Float.
                if(STOCK.WEIGHT!=Utils.String2Double(txtWeight.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"WEIGHT","WEIGHT",""+STOCK.WEIGHT,""+Utils.String2Double(txtWeight.getText().toString()),Double.valueOf(STOCK.WEIGHT),Double.valueOf(Utils.String2Double(txtWeight.getText().toString())));
                }

                // Weight saved after the audit check.
                STOCK.WEIGHT=Utils.String2Float(txtWeight.getText().toString());

                if(STOCK.MinQty!=Utils.String2Double(txtMinQty.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"MinQty","MinQty",""+STOCK.MinQty,""+Utils.String2Double(txtMinQty.getText().toString()),Double.valueOf(STOCK.MinQty),Double.valueOf(Utils.String2Double(txtMinQty.getText().toString())));
                }

                STOCK.MinQty=Utils.String2Float(txtMinQty.getText().toString());

                if(STOCK.MaxQty!=Utils.String2Double(txtMaxQty.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"MaxQty","MaxQty",""+STOCK.MaxQty,""+Utils.String2Double(txtMaxQty.getText().toString()),Double.valueOf(STOCK.MaxQty),Double.valueOf(Utils.String2Double(txtMaxQty.getText().toString())));
                }

                STOCK.MaxQty=Utils.String2Float(txtMaxQty.getText().toString());

                // Decimal counts are saved without an audit.
                STOCK.SELLDECIMAL=Utils.String2Int(txtSellDecimal.getText().toString());
                STOCK.COSTDECIMAL=Utils.String2Int(txtCostDecimal.getText().toString());
                STOCK.QTYDECIMAL=Utils.String2Int(txtQuantityDecimal.getText().toString());

                // Pack counts are saved as integers without an audit.
                STOCK.CasePall=Utils.String2Int(txtCasePall.getText().toString());
                STOCK.PackCase=Utils.String2Int(txtPackCase.getText().toString());
                STOCK.Singles=Utils.String2Int(txtSingles.getText().toString());
                STOCK.PalletQuantity=Utils.String2Int(txtPalletQuantity.getText().toString());

                // Each switch is saved as Y or N.
                STOCK.SCALEITEM=swtScaleItem.isChecked()?"Y":"N";;
                STOCK.NegativeQty=swtNegativeQty.isChecked()?"Y":"N";;
                STOCK.FABRICITEM=swtFabricItem.isChecked()?"Y":"N";;
                STOCK.WEIGHTEDITEM=swtWeightedItem.isChecked()?"Y":"N";;
                STOCK.ALLOWRETURNS=swtAllowReturns.isChecked()?"Y":"N";;
                STOCK.SALEITEM=swtSaleItem.isChecked()?"Y":"N";;
                STOCK.TILEITEM=swtTileItem.isChecked()?"Y":"N";;
                STOCK.SIZEITEM=swtSizeItem.isChecked()?"Y":"N";;
                STOCK.DISPATCHITEM=swtDispatchItem.isChecked()?"Y":"N";;
                STOCK.SellBelowCost=swtSellBelowCost.isChecked()?"Y":"N";;

                // Stores the scale letter worked out at the start of the handler.
                STOCK.SCALETYPE=scale;

                // Units of 0 or less are saved as 1, so the balance figures in RefreshMethod never
                // divide by zero units.
                if(STOCK.UNITS<=0){STOCK.UNITS=1;}
                // A sell decimal of 2 or less becomes 2: 0 or 1 become 2, while 3 stays 3.
                if(STOCK.SELLDECIMAL<=2){STOCK.SELLDECIMAL=2;}
                // An empty pack size is saved as EACH.
                if(STOCK.PACKSIZE.isEmpty()){STOCK.PACKSIZE="EACH";}
                // An empty description stops here with an error; the values already copied into
                // STOCK above remain in memory but are not saved.
                if(STOCK.DESCRIPTION1.isEmpty()){
                    dlg.ErrorDialog("Whoops, Description Is Required!");
                    return;
                }

                // The default warehouse is taken from the spinner, which may be the All entry with
                // an empty code.
                if(spDefWH.getSelectedItem()!=null) {
                    SYSWH syswh = (SYSWH) spDefWH.getSelectedItem();
                    if (syswh != null) {
                        STOCK.DEFAULTWH = syswh.WH;
                    }
                }

                // Saves the whole master record.
                Boolean saved=stockDB_2.updateSTKMaster(STOCK);
                if(saved){
                    // The trigger carries DEFAULT_INCL and LastCostIncl as its last two values.
                    myDB.createAppTrigger(STOCK.CO,STOCK.BRANCH,"STKMST","UPDATE","STKMST","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,String.valueOf(STOCK.DEFAULT_INCL),String.valueOf(STOCK.LastCostIncl));
                    dialog_.dismiss();
                    // Quick menu entries are updated from the saved item.
                    stockDB_2.updateQuickMenuStocks(STOCK);
                    // Registers the same one-off server work as a price save.
                    Utils.RegisterOnceServerWork(curActivity,"ONCE_GENESIS-SYSTEMS-"+GENESIS.CURRENT_APPID);
                    // Reloads and redraws the page.
                    SetupPage();
                }else{
                    dlg.ErrorDialog("Whoops, failed to save stock!");
                }

            }catch(Exception ex){
                dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        title.setText(Utils.fromHtml("Edit Details:"));

        dlg.StatusView(false,"");

        dialog_.show();
    }


    //Page Connections
    stockDB stockDB; sysimgDB img_DB; accountDB ACCDB;

    /**
     * Redraws the page from STOCK and the lists SetupPage loaded. All five panels are hidden
     * first, and each is shown again only when it has content. It sets the header, picture, info
     * text and size and balance grids, then calls RefreshBarcodes, RefreshAltCodes and
     * RefreshPrices, which query the database themselves.
     */
    void RefreshMethod(){
        // Hiding first means a panel whose data became empty disappears on redraw.
        pnlBarcodes.setVisibility(View.GONE);
        pnlPrices.setVisibility(View.GONE);
        pnlBalances.setVisibility(View.GONE);
        pnlSize.setVisibility(View.GONE);
        pnlAltCodes.setVisibility(View.GONE);
        // With no item nothing is drawn and every panel stays hidden.
        if (STOCK != null) {
            StringBuilder sb = new StringBuilder();

            // Description is HTML-encoded for the header.
            txtHeader.setText(Utils.fromHtml("<b>" + TextUtils.htmlEncode(STOCK.DESCRIPTION1) + "</b>"));
            // Tapping the picture opens the image slider for this item.
            picMain.setOnClickListener(view -> ViewStockImages(STOCK.STOCKCODE,STOCK.LINKCODE));
            // With setting 987 at Y the picture comes from the local image table, falling back to
            // a download that is stored and then shown; otherwise Utils.DisplayImage loads the
            // image URL every time.
            if( Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,987).equalsIgnoreCase("Y"))
            {
                // The logo is set first as a placeholder.
                picMain.setImageDrawable(Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.power_logo_64));
                // Looks up the stored picture by company, branch, stock code and link code.
                STKImage img_code = img_DB.getSTKImages( STOCK.CO,STOCK.BRANCH,STOCK.STOCKCODE,STOCK.LINKCODE);
                // A stored image with data is shown directly.
                if (img_code != null && img_code.IMAGEDATA.length > 0 ) {
                    picMain.setImageBitmap(Utils.getImage(img_code.IMAGEDATA));
                }
                else {
                    // Record to fill with the downloaded image, stored as image number 1.
                    STKImage dloadable = new STKImage();
                    dloadable.CO = STOCK.CO;
                    dloadable.BRANCH= STOCK.BRANCH;
                    dloadable.STOCKCODE = STOCK.STOCKCODE;
                    dloadable.LINKCODE=STOCK.LINKCODE;
                    dloadable.IMAGENO=1;
                    // Without a registered profile no download is attempted and the placeholder
                    // stays.
                    if (GENESIS.CurrentProfile != null) {
                        // The view reference is captured for the callback posted later.
                        ImageView currentImageView = picMain;
                        // The download and database write run on bgExecutor; only setting the
                        // bitmap is posted to the main thread through mainHandler.
                        bgExecutor.execute(() -> {
                            try {
                                // Image request with h=300, branch_image from setting 960
                                // upper-cased, the profile's server code, and the item's company
                                // and branch.
                                String url = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/STK/"+dloadable.STOCKCODE+"/"+dloadable.LINKCODE+"?h=300" +
                                        "&branch_image="+Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,960).toUpperCase();
                                url +="&client="+GENESIS.CurrentProfile.ServerCode;
                                url +="&co="+dloadable.CO+"&branch="+dloadable.BRANCH;
                                // The downloaded bytes are stored even when empty.
                                dloadable.IMAGEDATA = Utils.downloadFileAsync(url);
                                // Saved before display, so the next visit reads it locally.
                                img_DB.updateSTKImage(dloadable);
                                // The bitmap is set only when data arrived.
                                mainHandler.post(() -> {
                                    if (dloadable.IMAGEDATA != null && dloadable.IMAGEDATA.length > 0)
                                        currentImageView.setImageBitmap(Utils.getImage(dloadable.IMAGEDATA));
                                });
                            } catch (Exception ex) {
                                Log.e("IMAGE_ERROR", String.valueOf(ex.getMessage()));
                            }
                        });
                    }
                }
            } else {
                // Same request as above, but with the profile's company and branch.
                String url = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/STK/"+STOCK.STOCKCODE+"/"+STOCK.LINKCODE+"?h=300" +
                        "&branch_image="+Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,960).toUpperCase();
                // now add client information!
                url +="&client="+GENESIS.CurrentProfile.ServerCode;
                url +="&co="+GENESIS.CurrentProfile.CO+"&branch="+GENESIS.CurrentProfile.BRANCH;
                // Utils.DisplayImage loads the URL into picMain itself.
                Utils.DisplayImage(curActivity, url, picMain);
            }

            //BUILD INFO GRID
            if (!STOCK.STOCKTYPE.isEmpty()) {
                // Each line is added only when its field is non-empty, with a line break before
                // every entry except the first.
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                // Known type letters get a name; any other letter is shown as is.
                switch (STOCK.STOCKTYPE) {
                    case "C":
                        sb.append("Stock Type:<br>  \t\t<b>CHILD</b>");
                        break;
                    case "E":
                        sb.append("Stock Type:<br>  \t\t<b>EMPTIES</b>");
                        break;
                    case "K":
                        sb.append("Stock Type:<br>  \t\t<b>KIT</b>");
                        break;
                    case "M":
                        sb.append("Stock Type:<br>  \t\t<b>MISCELLANEOUS</b>");
                        break;
                    case "N":
                        sb.append("Stock Type:<br>  \t\t<b>NORMAL</b>");
                        break;
                    case "P":
                        sb.append("Stock Type:<br>  \t\t<b>PARENT</b>");
                        break;
                    case "X":
                        sb.append("Stock Type:<br>  \t\t<b>SERVICE</b>");
                        break;
                    default:
                        // Unlisted types show the raw letter.
                        sb.append("Stock Type:<br>  \t\t<b>").append(STOCK.STOCKTYPE).append("</b>");
                        break;
                }
            }

            // Codes are HTML-encoded before display.
            if (!STOCK.STOCKCODE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Stock Code:<br>  \t\t<b>").append(TextUtils.htmlEncode(STOCK.STOCKCODE)).append("</b>");
            }
            if (!STOCK.LINKCODE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Link Code:<br>  \t\t<b>").append(TextUtils.htmlEncode(STOCK.LINKCODE)).append("</b>");
            }
            if (!STOCK.BARCODE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Barcode:<br>  \t\t<b>").append(TextUtils.htmlEncode(STOCK.BARCODE)).append("</b>");
            }
            if (!STOCK.DESCRIPTION1.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Description #01:<br>  \t\t<b>").append(TextUtils.htmlEncode(STOCK.DESCRIPTION1)).append("</b>");
            }
            if (!STOCK.DESCRIPTION2.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Description #02:<br>  \t\t<b>").append(TextUtils.htmlEncode(STOCK.DESCRIPTION2)).append("</b>");
            }
            // The supplier is shown by name and account when it can be found locally, by account
            // alone otherwise.
            if (!STOCK.SUPPLIER.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                // The lookup uses the current accounting period from GENESIS.APFormat.
                CRDMaster supp = ACCDB.getCRDMaster(STOCK.CO, STOCK.BRANCH, STOCK.SUPPLIER, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                if (supp != null)
                    sb.append("Supplier:<br>  \t\t<b>").append(supp.Name).append(" [").append(supp.Account).append("]</b>");
                else
                    sb.append("Supplier:<br>  \t\t<b>").append(STOCK.SUPPLIER).append("</b>");
            }
            if (!STOCK.SUPPCODE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Supplier Code:<br>  \t\t<b>").append(STOCK.SUPPCODE).append("</b>");
            }
            if (!STOCK.VARIANT.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Variant Code:<br>  \t\t<b>").append(STOCK.VARIANT).append("</b>");
            }
            if (!STOCK.STOCKTAKEDATE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Last Stock Take Date:<br>  \t\t<b>").append(STOCK.STOCKTAKEDATE).append("</b>");
            }
            if (!STOCK.PACKSIZE.isEmpty()) {
                if (!sb.toString().isEmpty()) sb.append("<br/>");
                sb.append("Pack Size:<br>  \t\t<b>").append(STOCK.PACKSIZE).append("</b>");
            }
            // Tile lines are appended with their own break, without the first-line check.
            if (!STOCK.TILESIZE.isEmpty()) {
                sb.append("<br>Tile Size: <br>  \t\t<b>").append(STOCK.TILESIZE).append("</b>");
                // Estimated tiles per box from square metres per box and tile size; shown only
                // when above zero.
                int tiles = Utils.NumberOfTiles(STOCK.SQMBOX, STOCK.TILESIZE, "");
                if( tiles > 0 ) sb.append("<br>Est. Tiles Per Box: <br>  \t\t<b>").append(tiles).append("</b>");
            }
            // Square metres, units and weight appear only when above zero.
            if (STOCK.SQMBOX > 0) sb.append("<br>Sqm. Box: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.SQMBOX)).append("</b>");
            if (STOCK.UNITS > 0) sb.append("<br>Units: <br>  \t\t<b>").append(STOCK.UNITS).append("</b>");
            if (STOCK.WEIGHT > 0) sb.append("<br>Weight: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.WEIGHT)).append("</b>");
            // Any non-empty flag other than Y shows NO.
            if (!STOCK.SCALEITEM.isEmpty()) {
                sb.append("<br>Scale Item: <br>  \t\t<b>").append(STOCK.SCALEITEM.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b>");
            }
            // Known scale letters get a description; others are shown as stored.
            if (!STOCK.SCALETYPE.isEmpty()) {
                String sc = STOCK.SCALETYPE;
                switch (STOCK.SCALETYPE) {
                    case "N": sc = "Non-Scale Item"; break;
                    case "P": sc = "Price Embedded [Calc.Price]"; break;
                    case "Q": sc = "Price Embedded [Fixed.Price]"; break;
                    case "R": sc = "Price Embedded [Pre-Pack]"; break;
                    case "S": sc = "Weight Embedded [Pre-Pack]"; break;
                    case "U": sc = "Variable Weight by Cases"; break;
                    case "V": sc = "Fixed Weight by Cases"; break;
                    case "W": sc = "Weight Embedded [Calc.Price]"; break;
                }
                sb.append("<br>Scale Type: <br>  \t\t<b>").append(sc).append("</b>");
            }

            //OTHER FIELDS
            sb.append("<br>Allow Negative Qty.: <br>  \t\t<b>").append(STOCK.NegativeQty.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b>")
                    .append("<br>Sell Below Cost: <br>  \t\t<b>").append(STOCK.SellBelowCost.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b>")
                    .append("<br>Min Level: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.MinQty)).append("</b>")
                    .append("<br>Max Level: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.MaxQty)).append("</b>")
                    .append("<br>Qty Decimal: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.QTYDECIMAL)).append("</b>")
                    .append("<br>Sell Decimal: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.SELLDECIMAL)).append("</b>")
                    .append("<br>Cost Decimal: <br>  \t\t<b>").append(Utils.formatWeight(STOCK.COSTDECIMAL)).append("</b>");
            // The info panel's text is replaced with the HTML just built.
            lblInfo.setText(Utils.fromHtml(sb.toString()));

            //BUILD SIZE GRID
            if (!stocksize.isEmpty()) {
                // A fresh builder for the size grid.
                sb = new StringBuilder();
                // One block per size with quantity and prices.
                for (STKMstSize sm : stocksize) {
                    // The break goes in before the empty-code check, so a skipped size still adds
                    // a line break.
                    if (!sb.toString().isEmpty()) sb.append("<br/>");
                    // Sizes with an empty code are left out.
                    if (sm.SIZECODE.isEmpty()) continue;

                    sb.append("<b>").append(sm.SIZECODE).append("</b>")
                            .append("<br/>\t\t Quantity    \t:  \t\t<b>").append(Utils.formatWeight(sm.Quantity)).append("</b>")
                            .append("<br/>\t\t Sell Incl.  \t:  \t\t<b>").append(Utils.formatDecimal(sm.SellIncl)).append("</b>")
                            .append("<br/>\t\t Sell Excl.  \t:  \t\t<b>").append(Utils.formatDecimal(sm.SellExcl)).append("</b>")
                            .append("<br/>\t\t Cost Incl.  \t:  \t\t<b>").append(Utils.formatDecimal(sm.CostIncl)).append("</b>")
                            .append("<br/>\t\t Cost Excl.  \t:  \t\t<b>").append(Utils.formatDecimal(sm.CostExcl)).append("</b>");
                }
                // The size panel is shown only when there are size rows.
                lblSize.setText(Utils.fromHtml(sb.toString()));
                pnlSize.setVisibility(View.VISIBLE);
            }

            //ALTERNATIVE CODES
            RefreshBarcodes();
            RefreshAltCodes();

            //BUILD STOCK LEVELS
            if (!STOCK.STOCKTYPE.equalsIgnoreCase("K") &&
                    !STOCK.STOCKTYPE.equalsIgnoreCase("X") &&
                    !STOCK.STOCKTYPE.equalsIgnoreCase("M") &&
                    !STOCK.STOCKTYPE.equalsIgnoreCase("S") &&
                    !balance.isEmpty()) {
                // Balances are drawn only for stock types other than K, X, M and S, and only when
                // balance rows exist.
                sb = new StringBuilder();

                // One block per warehouse.
                for (STKBalance bal : balance) {
                    if (!sb.toString().isEmpty()) sb.append("<br/>");
                    // Rows with an empty warehouse are left out, though the break above has
                    // already been added.
                    if (bal.WH.isEmpty()) continue;

                    // On-hand and sales orders are shown in units of UNITS, rounded to QTYDECIMAL
                    // places.
                    sb.append("<b>Warehouse - ").append(bal.WH).append("</b>")
                            .append("<br/>\t OnHand        \t :  \t\t<b>").append(Utils.formatWeight(Utils.sg_RoundTo((bal.Onhand / STOCK.UNITS), STOCK.QTYDECIMAL))).append("</b>")
                            .append("<br/>\t Sales Order:  \t\t<b>").append(Utils.formatWeight(Utils.sg_RoundTo((bal.SalesOrder / STOCK.UNITS), STOCK.QTYDECIMAL))).append("</b>");

                    // Available starts from on-hand over UNITS and subtracts sales orders,
                    // lay-byes, in-transit and dispatch quantities when STK_Param 138, 139, 140
                    // and 142 are Y. With on-hand 24, UNITS 12 and only 138 set, sales orders of 6
                    // give 2 - 0.5 = 1.5.
                    double avail =  Utils.sg_RoundTo((bal.Onhand / STOCK.UNITS), STOCK.QTYDECIMAL);
                    // Subtracted quantities are divided by UNITS too but are not rounded before
                    // subtracting.
                    if(Utils.Number_Map_String(GENESIS.STK_Param,138).equalsIgnoreCase("Y")) avail -= (bal.SalesOrder/STOCK.UNITS );
                    if(Utils.Number_Map_String(GENESIS.STK_Param,139).equalsIgnoreCase("Y")) avail -= (bal.Laybye/STOCK.UNITS );
                    if(Utils.Number_Map_String(GENESIS.STK_Param,140).equalsIgnoreCase("Y")) avail -= (bal.Intransit/STOCK.UNITS );
                    if(Utils.Number_Map_String(GENESIS.STK_Param,142).equalsIgnoreCase("Y")) avail -= (bal.Dispatch/STOCK.UNITS );

                    // Zero or less is shown in one colour, anything above zero in the other.
                    if( avail <= 0)
                        sb.append("<br/><h3><font color='#EB6E45'>Available\t\t:  \t\t<b>")
                                .append(Utils.formatWeight(Utils.sg_RoundTo(avail, STOCK.QTYDECIMAL))).append("</b></font></h3>");
                    else
                        sb.append("<br/><h3><font color='#57B455'>Available\t\t:  \t\t<b>")
                                .append(Utils.formatWeight(Utils.sg_RoundTo(avail, STOCK.QTYDECIMAL))).append("</b></font></h3>");

                }

                // Replaces the balances text and shows the panel.
                lblBalances.setText(Utils.fromHtml(sb.toString()));
                pnlBalances.setVisibility(View.VISIBLE);
            }

            // Reloads prices last, after the barcode and code lists.
            RefreshPrices();

        }
    }

    /**
     * Reloads the item's prices and promotion contract prices and rebuilds the costs text,
     * promotions and price list. The costs heading is always written, so the prices panel is shown
     * on every call; the price list itself is hidden when there are no prices.
     */
    void RefreshPrices(){
        // Replaces the prices field, so any open list built on the old list keeps the old rows.
        prices = stockDB_2.getSTKPrices(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, STOCK.LINKCODE);
        // Promotion contract prices for this item.
        promos_CPR = stockDB_2.getPROMO_CONTRACT_PRICE( STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, STOCK.LINKCODE);

        // Average and last cost are always listed.
        StringBuilder sb = new StringBuilder();
        sb.append("<h3><font color='#0A2645'>Costs:</font></h3>")
                .append("AVG. COST         \t:<br>  \t\t<b>").append(Utils.formatDecimal(STOCK.AvgCostExcl)).append("</b> excl. <font color='#57B455'><b>").append(Utils.formatDecimal(STOCK.AvgCostIncl)).append("</b> incl.</font><br/> ")
                .append("LAST COST         \t:<br>  \t\t<b>").append(Utils.formatDecimal(STOCK.LastCostExcl)).append("</b> excl. <font color='#57B455'><b>").append(Utils.formatDecimal(STOCK.LastCostIncl)).append("</b> incl.</font><br/> ");
        // Buy and list costs appear only when their incl value is above zero.
        if( STOCK.BuyCostIncl > 0)
            sb.append("BUY COST         \t:<br>  \t\t<b>").append(Utils.formatDecimal(STOCK.BuyCostExcl)).append("</b> excl. <font color='#57B455'><b>").append(Utils.formatDecimal(STOCK.BuyCostIncl)).append("</b> incl.</font><br/> ");
        if( STOCK.ListCostIncl > 0)
            sb.append("LIST COST         \t:<br>  \t\t<b>").append(Utils.formatDecimal(STOCK.ListCostExcl)).append("</b> excl. <font color='#57B455'><b>").append(Utils.formatDecimal(STOCK.ListCostIncl)).append("</b> incl.</font><br/> ");

        //PROMOTIONS
        if( !promos_CPR.isEmpty() ){
            sb.append("<h3><font color='#EB6E45'>Promotions:</font></h3>");
            for(STKCprDet mcpr:promos_CPR){
                // A promotion is labelled by its name, or by its number when the name is empty.
                sb.append((mcpr.CPRNONAME.isEmpty()?mcpr.CPRNO:mcpr.CPRNONAME)).append(":<br> \t\t<b>")
                        .append(Utils.formatDecimal(mcpr.PRICEEXCL)).append("</b> excl. ")
                        .append("<b>").append(Utils.formatDecimal(mcpr.PRICEINCL)).append("</b> incl. <br/>");
            }
        }

        // The adapter and its listener are rebuilt on each reload.
        if (!prices.isEmpty()) {
            // Logs how many prices were loaded.
            Log.d("PRICES", "" + prices.size());
            // Adapter over the freshly loaded prices.
            STKPriceItemAdapter adapter = new STKPriceItemAdapter(curActivity, prices);
            lstPrices.setAdapter(adapter);
            // The row button deletes the price through actDeletePrice; a tap on the row edits it
            // through actEditPrice.
            adapter.setOnBtnClickListener(new STKPriceItemAdapter.BtnClickListener() {
                @Override
                public void OnBtnClickListener(View view, int position) {
                    try {
                        STKPrice oldp = prices.get(position);
                        // Rows without a price code are ignored.
                        if (oldp == null || oldp.PRICECODE.isEmpty()) return;

                        // Starts the access check and confirmation for the delete.
                        actDeletePrice(oldp);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        dlg.ErrorDialog("Whoops, failed to remove price!");
                    }
                }

                @Override
                public void OnItemClickListener(View view, int position) {
                    try {
                        // Same position lookup as for delete.
                        STKPrice oldp = prices.get(position);
                        if (oldp == null || oldp.PRICECODE.isEmpty()) return;

                        // Opens the price dialog on this stored price.
                        actEditPrice(oldp);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        dlg.ErrorDialog("Whoops, failed to remove price!");
                    }
                }
            });
            // The list is shown only when there are prices.
            lstPrices.setVisibility(View.VISIBLE);
        } else lstPrices.setVisibility(View.GONE);

        // The builder always holds the costs heading, so this branch runs every time.
        if (!sb.toString().isEmpty()) {
            lblPrices.setText(Utils.fromHtml(sb.toString()));
            pnlPrices.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches the item's image URLs on an io thread and shows them in a sliding dialog titled with
     * the link code, or with the stock code when there is none. With setting 987 at Y, each image
     * is also downloaded and stored as image number 1 for this item. An empty list, including one
     * left after an exception, shows No Images Found.
     */
    private void ViewStockImages(final String stockcode, final String linkcode) {
        // Busy view until onNext clears it.
        dlg.StatusView(true, "Loading <b>Images</b>...");
        // Fetching runs on Schedulers.io.
        io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
            List<String> IMAGE_URLS = new ArrayList<>();
            try {
                // The 800 is passed to GetStockImages_URL as given.
                IMAGE_URLS = GENESIS.connection.GetStockImages_URL(stockcode, linkcode, 800);
                // Local storage of the images follows the same setting as RefreshMethod.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 987).equalsIgnoreCase("Y")) {
                    for (String URL : IMAGE_URLS) {
                        STKImage img = new STKImage();
                        img.CO = STOCK.CO;
                        img.BRANCH = STOCK.BRANCH;
                        img.STOCKCODE = STOCK.STOCKCODE;
                        img.LINKCODE = STOCK.LINKCODE;
                        // Every downloaded image is stored with IMAGENO 1.
                        img.IMAGENO = 1;
                        img.IMAGEDATA = Utils.downloadFileAsync(URL);
                        img_DB.updateSTKImage(img);
                    }
                }
                // The URL list is returned whether or not local storage ran.
                return IMAGE_URLS;
            } catch (Exception ex) {
                // On failure the list gathered so far, possibly empty, is returned.
                ex.fillInStackTrace();
            }
            return IMAGE_URLS;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<String>>() {

            @Override
            public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(List<String> IMAGE_URLS) {
                // Clears the busy view before anything is shown.
                dlg.StatusView(false, "");
                try {
                    // prepare the list of IMAGES for display
                    if (!IMAGE_URLS.isEmpty()) {
                        // prepare the dialog box
                        final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_imageslider);
                        // set the custom dialog components - text, image and button
                        final TextView title = (TextView) dialog.findViewById(za.co.melsania.standalonetill.R.id.title);
                        final ViewPager imageSlider = (ViewPager) dialog.findViewById(za.co.melsania.standalonetill.R.id.viewPage);
                        // if button is clicked, close the custom dialog
                        ((ImageButton) dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose)).setOnClickListener((IView) -> {
                            dialog.dismiss();
                        });
                        // The slider loads the images from the URLs themselves.
                        ImageAdapter imgsliderAdapter = new ImageAdapter(curActivity, IMAGE_URLS);
                        imageSlider.setAdapter(imgsliderAdapter);
                        // Titled with the link code when there is one, otherwise the stock code,
                        // HTML-encoded.
                        if (!linkcode.isEmpty()) {
                            title.setText(Utils.fromHtml("CODE: " + TextUtils.htmlEncode(linkcode)));
                        } else {
                            title.setText(Utils.fromHtml("CODE: " + TextUtils.htmlEncode(stockcode)));
                        }
                        dialog.show();
                    } else {
                        // Shown for an empty list.
                        dlg.ErrorDialog("No Images Found!!");
                    }
                } catch (Exception ex) {
                    dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            }

            @Override
            public void onError(@androidx.annotation.NonNull Throwable excptn) {
                dlg.ErrorDialog(UserMessage.friendly(excptn));
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Reloads the alternative barcodes and rebinds the list. The delete button removes the row at
     * that position by RECID, writes a DELETE app trigger and calls this method again, so the list
     * is rebuilt from the database after each delete.
     */
    void RefreshBarcodes() {
        // Replaces the barcodes field that the delete handler indexes into.
        barcodes = stockDB_2.getSTKAltBarcodes(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, STOCK.LINKCODE);
        if (!barcodes.isEmpty()) {
            final BarcodeAdapter adapter = new BarcodeAdapter(curActivity, barcodes);
            lstBarcodes.setAdapter(adapter);
            // The delete has no confirmation step.
            adapter.setOnBtnClickListener((view, position) -> {
                try {
                    STKAltBarcode code = barcodes.get(position);
                    // A null row or empty barcode does nothing.
                    if (code != null) {
                        if (!code.BARCODE.isEmpty()) {
                            // Deletes by record id.
                            stockDB_2.deleteSTKAltBarcodes(code.RECID);
                            // Trigger uses the profile's company and branch, action DELETE.
                            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKALTBAR", "DELETE", "", code.BARCODE, code.STOCKCODE, code.LINKCODE, "", "", "");
                            // Rebuilds the list and hides the panel when the last code is gone.
                            RefreshBarcodes();
                        }
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    dlg.ErrorDialog("Whoops, failed to remove alternative barcode!");
                }
            });
            // The panel is shown only when codes exist.
            pnlBarcodes.setVisibility(View.VISIBLE);
        } else {
            pnlBarcodes.setVisibility(View.GONE);
        }
    }

    /**
     * Same reload and delete pattern as RefreshBarcodes, for alternative stock codes.
     */
    void RefreshAltCodes() {
        altStockCodes = stockDB_2.getSTKAltStockCodes(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, STOCK.LINKCODE);
        if (!altStockCodes.isEmpty()) {
            final AltCodesAdapter adapter = new AltCodesAdapter(curActivity, altStockCodes);
            lstAltCodes.setAdapter(adapter);
            adapter.setOnBtnClickListener((view, position) -> {
                try {
                    STKAltStockCode code = altStockCodes.get(position);
                    if (code != null) {
                        // Rows without an alternative code are not deleted.
                        if (!code.ALTCODE.isEmpty()) {
                            // Deletes by record id, then writes a STKALTCODE DELETE trigger and
                            // reloads.
                            stockDB_2.deleteSTKAltStockCodes(code.RECID);
                            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKALTCODE", "DELETE", "", code.ALTCODE, code.STOCKCODE, code.LINKCODE, "", "", "");
                            RefreshAltCodes();
                        }
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    dlg.ErrorDialog("Whoops, failed to remove alternative code!");
                }
            });
            pnlAltCodes.setVisibility(View.VISIBLE);
        } else {
            pnlAltCodes.setVisibility(View.GONE);
        }
    }

    /**
     * Same share setup form and connection test as the first branch of actExtractPFIFile, opened
     * from the tools menu; a passing test saves settings 60 to 64, reinitialises GENESIS and shows
     * the ready message without starting an export.
     */
    void actSettingPFI() {
        // Collapses the tools menu before the form opens.
        CloseTools();
        final String G_HOST = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 60), "");
        final String G_USER = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 61), "");
        final String G_PASS = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 62), "");
        final String G_DOM = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 63), "");
        final String G_FOL = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 64), "");
        if (dialog_ == null) {
            dialog_ = new GenesisDialog(curActivity, Gravity.CENTER);
        }
        // Loads the setup layout into the shared dialog.
        dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_samba_setup);
        // set the custom dialog components - text, image and button
        final TextView dialogTitle = (TextView) dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);
        final TextInputEditText edtHostName = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtHost);
        final TextInputEditText edtFolder = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtShareName);
        final TextInputEditText edtUserName = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtUsername);
        final TextInputEditText edtPassWord = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtPassword);
        final TextInputEditText edtDomain = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtDomain);
        final TextView dialogMessage = (TextView) dialog_.findViewById(za.co.melsania.standalonetill.R.id.message);
        // if button is clicked, close the custom dialog
        dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose).setOnClickListener((IView) -> {
            dialog_.dismiss();
        });
        dialogMessage.setText(Utils.fromHtml("Setup PFI Network Folder:"));
        Button btnSync = dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);
        edtHostName.setText(G_HOST);
        edtFolder.setText(G_FOL);
        edtUserName.setText(G_USER);
        edtPassWord.setText(G_PASS);
        edtDomain.setText(G_DOM);
        // Reads the form and tests it on an io thread.
        btnSync.setOnClickListener((IView) -> {
            try {
                final String HOST = Objects.requireNonNull(edtHostName.getText()).toString();
                final String USER = Objects.requireNonNull(edtUserName.getText()).toString();
                final String PASS = Objects.requireNonNull(edtPassWord.getText()).toString();
                final String DOM = Objects.requireNonNull(edtDomain.getText()).toString();
                final String FOL = Objects.requireNonNull(edtFolder.getText()).toString();
                dlg.StatusView(true, "Testing Connections..");
                // Settings are written only after the test connection opens and closes.
                io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
                    SparseArray result = new SparseArray<>();
                    try {
                        // Test connection with the typed values.
                        Samba2FileSystem fileSystem = new Samba2FileSystem(HOST, DOM, USER, PASS, FOL);
                        fileSystem.open();
                        fileSystem.close();
                        // now update the settings
                        myDB.updateAppParam("SYS", "SYS", 60, HOST);
                        myDB.updateAppParam("SYS", "SYS", 61, USER);
                        myDB.updateAppParam("SYS", "SYS", 62, PASS);
                        myDB.updateAppParam("SYS", "SYS", 63, DOM);
                        myDB.updateAppParam("SYS", "SYS", 64, FOL);
                        // Reinitialises GENESIS after the settings are saved.
                        GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                        result.put(0, "0");
                        result.put(1, "Ready For " + HOST + "/" + FOL);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        result.put(0, "E-0006");
                        result.put(1, UserMessage.friendly(ex));
                    }
                    return result;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray>() {

                    @Override
                    public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray Q) {
                        // Clears the busy view, then shows success or the error.
                        dlg.StatusView(false, "");
                        try {
                            String CODE = Utils.Number_Map_String(Q, 0);
                            String MESSAGE = Utils.Number_Map_String(Q, 1);
                            // Success closes the form; a failure leaves it open with its values.
                            if (CODE.equalsIgnoreCase("0")) {
                                dialog_.dismiss();
                                dlg.SuccessDialog(MESSAGE);
                            } else {
                                dlg.ErrorDialog(MESSAGE);
                            }
                        } catch (Exception ex) {
                            dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable excptn) {
                        dlg.ErrorDialog(UserMessage.friendly(excptn));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } catch (Exception ex) {
                dlg.ErrorDialog(UserMessage.friendly(ex));
                dialog_.dismiss();
            }
        });
        dialogTitle.setText(Utils.fromHtml("PFI Folder:"));
        dlg.StatusView(false, "");
        dialog_.show();
    }

    /**
     * Loads what RefreshMethod needs on an io thread: the VAT rate for the item's VAT code,
     * balances, sizes, the cost basis from CO_Param 3 and the SYSPRC price codes. Code 0 then
     * redraws the page on the main thread; anything else shows the message. It runs at start,
     * after a successful import and after details are saved.
     */
    protected void SetupPage() {
        // Busy view until onNext clears it.
        dlg.StatusView(true, "Please Wait...");
        io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
            SparseArray result = new SparseArray<>();
            try {
                {
                    // VAT rate for the item's code, through the hub database.
                    VATRATE = Utils.sld_GetVATRate(myDB, STOCK.VATCODE);
                    // Replaces the balance list used by the balance grid.
                    balance = stockDB_2.getSTKBalances(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE);
                    stocksize = stockDB_2.getSTKMstSizes(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, STOCK.LINKCODE);
                    // Cost basis for CalcPrice, refreshed on every setup.
                    cost_parameter = Utils.Number_Map_String(GENESIS.CO_Param, 3);
                    // Local price codes first.
                    price_codes = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO, "SYSPRC");
                    // no local price codes, so try to fetch them from the server
                    if (price_codes.isEmpty()) {
                        // Price codes are fetched from the server only when none exist locally.
                        String LocalURL = Utils.CombineURL(GENESIS.connection.ServerURL + "V2", "LOCAL-GET/CODEMASTER"); //GET LATEST PRICE CODES
                        ArrayListMultimap<String, String> globalParams = ArrayListMultimap.create();
                        // Global parameters are added first, then company, branch and a
                        // 1000-record cap.
                        ListMultimap<String, String> params = GENESIS.connection.AddGlobalParams(globalParams, false);
                        params.put("co", GENESIS.CurrentProfile.CO);
                        params.put("branch", GENESIS.CurrentProfile.BRANCH);
                        // At most 1000 code records are asked for.
                        params.put("max_records", "1000");
                        // Synchronous request on the io thread.
                        JsonObject CALLPARAMS = GENESIS.connection.web.HttpRequestJsonObject(LocalURL, params, "");
                        if (CALLPARAMS != null) {
                            if (ObjectJsonUtils.JSON_String(CALLPARAMS, "CODE").equalsIgnoreCase("0")) {
                                if (CALLPARAMS.get("RESULT") instanceof JsonArray) {
                                    JsonArray CODES = CALLPARAMS.getAsJsonArray("RESULT");
                                    Log.e("NEW CODES", "" + CODES.size());
                                    // Each returned code with a CODE value is saved locally, and
                                    // an empty CO is filled with the profile's company.
                                    for (int i = 0; i < CODES.size(); i++) { // loop through all items and update local DB
                                        JsonObject OBJ = CODES.get(i).getAsJsonObject();
                                        if (OBJ != null) {
                                            SysCodeMaster CODE = JSONObjectConvert.JSON2CODEMASTER(OBJ);
                                            if (!CODE.CODE.isEmpty()) {
                                                // make sure we always have our current co code in each record
                                                if (CODE.CO.isEmpty()) {
                                                    CODE.CO = GENESIS.CurrentProfile.CO;
                                                }
                                                // Updates or adds the code in the local database.
                                                myDB.updateSysCodeMaster(CODE);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // reload the price codes from the local DB
                        price_codes = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO, "SYSPRC");
                    }
                    // Still nothing after the server attempt: a single code 01 named Default is
                    // added in memory only, not saved.
                    if (price_codes.isEmpty()) {
                        SysCodeMaster A = new SysCodeMaster(GENESIS.CurrentProfile.CO, "SYSPRC", "01");
                        A.DESCRIPTION = "Default";
                        price_codes.add(A);
                    }
                    // Code 0 tells onNext to redraw.
                    result.put(0, "0");
                    result.put(1, "Ready!!");
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
                result.put(0, "E-0006");
                result.put(1, UserMessage.friendly(ex));
            }
            return result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray>() {

                    @Override
                    public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray Q) {
                        // Clears the busy view first.
                        dlg.StatusView(false, "");
                        try {
                            String CODE = Utils.Number_Map_String(Q, 0);
                            String MESSAGE = Utils.Number_Map_String(Q, 1);
                            // An empty or non-zero code shows the message; only 0 redraws.
                            if (!CODE.isEmpty()) {
                                if (CODE.equalsIgnoreCase("0")) {
                                    RefreshMethod();
                                } else {
                                    dlg.ErrorDialog(MESSAGE);
                                }
                            } else {
                                dlg.ErrorDialog(MESSAGE);
                            }
                        } catch (Exception ex) {
                            dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable excptn) {
                        dlg.ErrorDialog(UserMessage.friendly(excptn));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Collapses the tools menu with animation.
     */
    void CloseTools() {
        vwTools.close(true);
    }

    /**
     * Order matters: session must exist before DB_INI reads it, the database helpers must exist
     * before loadMain_Controls starts SetupPage, and imgLogo is found in loadHeader_Controls
     * before the receiver can use it. Any failure shows an error and leaves the screen open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_stock_view);
        try {
            // Binding runs before curActivity is set.
            Binding();
            // Set before the helpers below, which use it as their Context.
            curActivity = this;
            // DB_INI reads APP_ID and APP_MODULE from this session.
            session = new LOCAL_SESSION(this);
            // Database helpers are obtained through getInstance.
            myDB = hubDB.getInstance(StockViewActivity.this);
            stockDB_2 = stockDB.getInstance(StockViewActivity.this);
            ACCDB = accountDB.getInstance(StockViewActivity.this);
            img_DB = sysimgDB.getInstance(curActivity);
            // Handler bound to the main looper, for posting work from bgExecutor.
            mainHandler = new Handler(Looper.getMainLooper());
            // Reads STOCK from the Intent before any view uses it.
            DB_INI();
            // Header first, so imgLogo exists for NetStatus and the receiver.
            loadHeader_Controls();
            // Main controls last; they start SetupPage.
            loadMain_Controls();
        } catch (Exception ex) {
            // Failures are recorded on the exception and reported to the user.
            ex.fillInStackTrace();
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }
    
    /**
     * Back closes the screen through Out, without setting a result.
     */
    @Override
    public void onBackPressed() {
        Out();
    }

    /**
     * Registers the network check each time the screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause.
        RegisterNetworkCheck();
    }

    /**
     * Only with setting 70 at Y: registers the receiver for network_status broadcasts and starts
     * NetworkCheckService. On TIRAMISU and later the call passes an explicit RECEIVER_EXPORTED
     * flag.
     */
    void RegisterNetworkCheck() {
        try {
            // Setting 70 switches the live network check on or off.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                IntentFilter filter = new IntentFilter("network_status");
                // Newer Android versions take the export flag as a third argument.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    this.registerReceiver(networkStatusReceiver, filter);
                }
                // The service is expected to send the network_status broadcasts this receiver
                // handles.
                Intent intent = new Intent(this, NetworkCheckService.class);
                startService(intent);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Undoes onResume under the same setting 70 check; if the setting changes between the two
     * calls, unregisterReceiver can throw, and the catch absorbs it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                // Unregistered while paused, so no icon updates arrive in the background.
                this.unregisterReceiver(this.networkStatusReceiver);
                Intent intent = new Intent(this, NetworkCheckService.class);
                this.stopService(intent);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Disposes every running subscription before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        // Disposing stops results from imports, exports and setup reaching a destroyed screen.
        disposables.dispose();
        super.onDestroy();
    }
}
