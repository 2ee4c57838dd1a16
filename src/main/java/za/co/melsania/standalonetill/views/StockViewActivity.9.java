package za.co.melsania.standalonetill.views;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKImage;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.Samba2FileSystem;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.AltCodesAdapter;
import za.co.melsania.standalonetill.views.widgets.BarcodeAdapter;
import za.co.melsania.standalonetill.views.widgets.ImageAdapter;

/**
 * Screen for a single stock item held in STOCK, showing its alternative codes, barcodes and
 * images. Background work runs on the RxJava io scheduler, and every subscription joins
 * disposables so onDestroy can cancel it.
 */
public class StockViewActivity extends MyAppActivity {

    private MyAppActivity curActivity = null; //Current Actvity
    private LOCAL_SESSION session;
    hubDB myDB;
    sysimgDB img_DB;
    accountDB ACCDB;
    stockDB stockDB_2;
    private STKMaster STOCK;
    private Handler mainHandler;
    private ListView lstAltCodes;
    private View pnlAltCodes;
    private ListView lstBarcodes;
    private View pnlBarcodes;
    List<STKAltStockCode> altStockCodes = new ArrayList<>();
    List<STKAltBarcode> barcodes = new ArrayList<>();
    List<SysCodeMaster> price_codes = new ArrayList<>();

    /**
     * Fetches image URLs at size 800 off the main thread. When setting 987 is "Y", each image is
     * also downloaded and stored through img_DB against the current STOCK keys, not the stockcode
     * and linkcode arguments. Every stored image gets IMAGENO 1.
     */
    private void ViewStockImages(final String stockcode, final String linkcode) {
        dlg.StatusView(true, "Loading <b>Images</b>...");
        io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
            List<String> IMAGE_URLS = new ArrayList<>();
            // Any failure here is swallowed and whatever list exists is returned. If
            // GetStockImages_URL itself throws, the list stays empty and onNext shows "No Images
            // Found!!". If a later download fails, the URLs already fetched are still shown.
            try {
                IMAGE_URLS = GENESIS.connection.GetStockImages_URL(stockcode, linkcode, 800);
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 987).equalsIgnoreCase("Y")) {
                    for (String URL : IMAGE_URLS) {
                        STKImage img = new STKImage();
                        img.CO = STOCK.CO;
                        img.BRANCH = STOCK.BRANCH;
                        img.STOCKCODE = STOCK.STOCKCODE;
                        img.LINKCODE = STOCK.LINKCODE;
                        img.IMAGENO = 1;
                        img.IMAGEDATA = Utils.downloadFileAsync(URL);
                        img_DB.updateSTKImage(img);
                    }
                }
                return IMAGE_URLS;
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
            return IMAGE_URLS;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<String>>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Registering the subscription lets onDestroy dispose it, so a late result never
                // builds a dialog on a destroyed activity.
                disposables.add(d);
            }

            @Override
            public void onNext(List<String> IMAGE_URLS) {
                dlg.StatusView(false, "");
                try {
                    // prepare the list of IMAGES for display
                    if (!IMAGE_URLS.isEmpty()) {
                        // prepare the dialog box
                        final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog.setContentView(R.layout.dialog_imageslider);
                        // set the custom dialog components - text, image and button
                        final TextView title = (TextView) dialog.findViewById(R.id.title);
                        final ViewPager imageSlider = (ViewPager) dialog.findViewById(R.id.viewPage);
                        // if button is clicked, close the custom dialog
                        ((ImageButton) dialog.findViewById(R.id.btnClose)).setOnClickListener((IView) -> {
                            dialog.dismiss();
                        });
                        ImageAdapter imgsliderAdapter = new ImageAdapter(curActivity, IMAGE_URLS);
                        imageSlider.setAdapter(imgsliderAdapter);
                        // The title prefers linkcode and falls back to stockcode when it is empty.
                        // A null linkcode throws here and reaches the catch, which shows an error
                        // instead of the slider.
                        if (!linkcode.isEmpty()) {
                            title.setText(Utils.fromHtml("CODE: " + linkcode));
                        } else {
                            title.setText(Utils.fromHtml("CODE: " + stockcode));
                        }
                        dialog.show();
                    } else {
                        dlg.ErrorDialog("No Images Found!!");
                    }
                } catch (Exception ex) {
                    dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            }

            @Override
            public void onError(@NonNull Throwable excptn) {
                dlg.ErrorDialog(UserMessage.friendly(excptn));
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Reloads the barcodes from the local stock DB and rebuilds the adapter each time. The panel
     * is hidden when no barcodes remain.
     */
    void RefreshBarcodes() {
        barcodes = stockDB_2.getSTKAltBarcodes(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, STOCK.LINKCODE);
        if (!barcodes.isEmpty()) {
            final BarcodeAdapter adapter = new BarcodeAdapter(curActivity, barcodes);
            lstBarcodes.setAdapter(adapter);
            adapter.setOnBtnClickListener((view, position) -> {
                try {
                    // The click handler reads the barcodes field at click time, and that field
                    // always matches the adapter because both are replaced together.
                    STKAltBarcode code = barcodes.get(position);
                    if (code != null) {
                        // Rows with a blank barcode are never deleted and write no trigger.
                        if (!code.BARCODE.isEmpty()) {
                            // The order is: delete the row, record a DELETE app trigger for that
                            // barcode, then refresh. The refresh reruns this method, so the list
                            // and panel reflect the removal.
                            stockDB_2.deleteSTKAltBarcodes(code.RECID);
                            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKALTBAR", "DELETE", "", code.BARCODE, code.STOCKCODE, code.LINKCODE, "", "", "");
                            RefreshBarcodes();
                        }
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    dlg.ErrorDialog("Whoops, failed to remove alternative barcode!");
                }
            });
            pnlBarcodes.setVisibility(View.VISIBLE);
        } else {
            pnlBarcodes.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as RefreshBarcodes, for alternative stock codes and the "STKALTCODE" trigger.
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
                        if (!code.ALTCODE.isEmpty()) {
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

    GenesisDialog dialog_;

    /**
     * Shows the PFI network folder dialog, pre-filled from system settings 60 to 64, which are
     * host, user, password, domain and folder; missing values become "". dialog_ is reused between
     * calls, but setContentView replaces its views, so the listeners below are bound fresh each
     * time.
     */
    void actSettingPFI() {
        CloseTools();
        final String G_HOST = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 60), "");
        final String G_USER = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 61), "");
        final String G_PASS = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 62), "");
        final String G_DOM = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 63), "");
        final String G_FOL = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 64), "");
        if (dialog_ == null) {
            dialog_ = new GenesisDialog(curActivity, Gravity.CENTER);
        }
        dialog_.setContentView(R.layout.dialog_samba_setup);
        // set the custom dialog components - text, image and button
        final TextView dialogTitle = (TextView) dialog_.findViewById(R.id.title);
        final TextInputEditText edtHostName = dialog_.findViewById(R.id.txtHost);
        final TextInputEditText edtFolder = dialog_.findViewById(R.id.txtShareName);
        final TextInputEditText edtUserName = dialog_.findViewById(R.id.txtUsername);
        final TextInputEditText edtPassWord = dialog_.findViewById(R.id.txtPassword);
        final TextInputEditText edtDomain = dialog_.findViewById(R.id.txtDomain);
        final TextView dialogMessage = (TextView) dialog_.findViewById(R.id.message);
        // if button is clicked, close the custom dialog
        dialog_.findViewById(R.id.btnClose).setOnClickListener((IView) -> {
            dialog_.dismiss();
        });
        dialogMessage.setText(Utils.fromHtml("Setup PFI Network Folder:"));
        Button btnSync = dialog_.findViewById(R.id.button);
        edtHostName.setText(G_HOST);
        edtFolder.setText(G_FOL);
        edtUserName.setText(G_USER);
        edtPassWord.setText(G_PASS);
        edtDomain.setText(G_DOM);
        btnSync.setOnClickListener((IView) -> {
            try {
                // The field values are read on the main thread before the background call, because
                // views must not be touched from the io thread. A null text throws, and the outer
                // catch shows the error and dismisses the dialog.
                final String HOST = Objects.requireNonNull(edtHostName.getText()).toString();
                final String USER = Objects.requireNonNull(edtUserName.getText()).toString();
                final String PASS = Objects.requireNonNull(edtPassWord.getText()).toString();
                final String DOM = Objects.requireNonNull(edtDomain.getText()).toString();
                final String FOL = Objects.requireNonNull(edtFolder.getText()).toString();
                dlg.StatusView(true, "Testing Connections..");
                io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
                    SparseArray result = new SparseArray<>();
                    try {
                        // Opening and then closing the share is the connection test. The settings
                        // are written only if both steps succeed. Any exception leaves settings 60
                        // to 64 unchanged and returns code "E-0006".
                        Samba2FileSystem fileSystem = new Samba2FileSystem(HOST, DOM, USER, PASS, FOL);
                        fileSystem.open();
                        fileSystem.close();
                        // now update the settings
                        myDB.updateAppParam("SYS", "SYS", 60, HOST);
                        myDB.updateAppParam("SYS", "SYS", 61, USER);
                        myDB.updateAppParam("SYS", "SYS", 62, PASS);
                        myDB.updateAppParam("SYS", "SYS", 63, DOM);
                        myDB.updateAppParam("SYS", "SYS", 64, FOL);
                        // This runs after the five writes, so re-initialisation happens with the
                        // saved values already in place.
                        GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                        // Result map: key 0 holds the code, where "0" means success; key 1 holds
                        // the message. onNext dismisses the dialog only on "0", so a failed test
                        // keeps it open for another try.
                        result.put(0, "0");
                        result.put(1, "Ready For " + G_HOST + "/" + G_FOL);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        result.put(0, "E-0006");
                        result.put(1, UserMessage.friendly(ex));
                    }
                    return result;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray Q) {
                        dlg.StatusView(false, "");
                        try {
                            String CODE = Utils.Number_Map_String(Q, 0);
                            String MESSAGE = Utils.Number_Map_String(Q, 1);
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
                    public void onError(@NonNull Throwable excptn) {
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

    List<STKMstSize> stocksize = new ArrayList<>();
    List<STKBalance> balance = new ArrayList<>();
    private String cost_parameter = "A";
    private final CompositeDisposable disposables = new CompositeDisposable();
    double VATRATE = 0.0;

    /**
     * Loads the VAT rate, balances, sizes, cost parameter and price codes off the main thread.
     * These fields are assigned on the io thread. RefreshMethod runs only after onNext reports
     * code "0", so it sees them populated.
     */
    protected void SetupPage() {
        dlg.StatusView(true, "Please Wait...");
        io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
            SparseArray result = new SparseArray<>();
            try {
                {
                    VATRATE = Utils.sld_GetVATRate(myDB, STOCK.VATCODE);
                    balance = stockDB_2.getSTKBalances(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE);
                    stocksize = stockDB_2.getSTKMstSizes(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, STOCK.LINKCODE);
                    cost_parameter = Utils.Number_Map_String(GENESIS.CO_Param, 3);
                    price_codes = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO, "SYSPRC");
                    // no local price codes, so try to fetch them from the server
                    if (price_codes.isEmpty()) {
                        String LocalURL = Utils.CombineURL(GENESIS.connection.ServerURL + "V2", "LOCAL-GET/CODEMASTER"); //GET LATEST PRICE CODES
                        ArrayListMultimap<String, String> globalParams = ArrayListMultimap.create();
                        ListMultimap<String, String> params = GENESIS.connection.AddGlobalParams(globalParams, false);
                        params.put("co", GENESIS.CurrentProfile.CO);
                        params.put("branch", GENESIS.CurrentProfile.BRANCH);
                        params.put("max_records", "1000");
                        JsonObject CALLPARAMS = GENESIS.connection.web.HttpRequestJsonObject(LocalURL, params, "");
                        // A null response, a CODE other than "0", or a RESULT that is not an array
                        // leaves the local DB untouched. The reload below then finds nothing, and
                        // the default further on applies.
                        if (CALLPARAMS != null) {
                            if (ObjectJsonUtils.JSON_String(CALLPARAMS, "CODE").equalsIgnoreCase("0")) {
                                if (CALLPARAMS.get("RESULT") instanceof JsonArray) {
                                    JsonArray CODES = CALLPARAMS.getAsJsonArray("RESULT");
                                    Log.e("NEW CODES", "" + CODES.size());
                                    for (int i = 0; i < CODES.size(); i++) { // loop through all items and update local DB
                                        JsonObject OBJ = CODES.get(i).getAsJsonObject();
                                        if (OBJ != null) {
                                            SysCodeMaster CODE = JSONObjectConvert.JSON2CODEMASTER(OBJ);
                                            // Records with an empty CODE are skipped.
                                            if (!CODE.CODE.isEmpty()) {
                                                // make sure we always have our current co code in each record
                                                if (CODE.CO.isEmpty()) {
                                                    CODE.CO = GENESIS.CurrentProfile.CO;
                                                }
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
                    // This guarantees at least one price code. The default "01" / "Default" is
                    // only added to the in-memory list; nothing here writes it to the DB.
                    if (price_codes.isEmpty()) {
                        SysCodeMaster A = new SysCodeMaster(GENESIS.CurrentProfile.CO, "SYSPRC", "01");
                        A.DESCRIPTION = "Default";
                        price_codes.add(A);
                    }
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
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray Q) {
                        dlg.StatusView(false, "");
                        try {
                            String CODE = Utils.Number_Map_String(Q, 0);
                            String MESSAGE = Utils.Number_Map_String(Q, 1);
                            // An empty code is treated as a failure, the same as any code other
                            // than "0".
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
                    public void onError(@NonNull Throwable excptn) {
                        dlg.ErrorDialog(UserMessage.friendly(excptn));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Closes the floating tools menu with animation before another action takes over the screen.
     */
    void CloseTools() {
        vwTools.close(true);
    }

    private FloatingActionMenu vwTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_view);
        try {
            // Binding runs first so that views such as vwTools exist before anything uses them.
            Binding();
            curActivity = this;
            session = new LOCAL_SESSION(this);
            myDB = hubDB.getInstance(StockViewActivity.this);
            stockDB_2 = stockDB.getInstance(StockViewActivity.this);
            ACCDB = accountDB.getInstance(StockViewActivity.this);
            // This line uses curActivity, so it must come after curActivity is assigned.
            img_DB = sysimgDB.getInstance(curActivity);
            mainHandler = new Handler(Looper.getMainLooper());
            // DB_INI and the control loaders run only after all DB handles are set. Any failure
            // shows an error dialog instead of crashing the activity.
            DB_INI();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back is routed through Out() instead of the default finish.
        Out();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RegisterNetworkCheck();
    }

    /**
     * The receiver and the NetworkCheckService are used only when setting 70 is "Y". Failures are
     * swallowed so onResume always completes.
     */
    void RegisterNetworkCheck() {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                IntentFilter filter = new IntentFilter("network_status");
                // API 33 added the exported/not-exported flag to registerReceiver; older versions
                // only have the two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    this.registerReceiver(networkStatusReceiver, filter);
                }
                Intent intent = new Intent(this, NetworkCheckService.class);
                startService(intent);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // This repeats the onResume check so the unregister and stop calls only happen when
            // registration did. If setting 70 changes in between, unregisterReceiver throws and
            // the catch absorbs it.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                this.unregisterReceiver(this.networkStatusReceiver);
                Intent intent = new Intent(this, NetworkCheckService.class);
                this.stopService(intent);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending background work is disposed before the activity is torn down, so no onNext runs
        // against destroyed views.
        disposables.dispose();
        super.onDestroy();
    }

}
