/*
 * Shows and edits the app's SYS/SYS application parameters as switches, spinners and text fields,
 * split into three forms that are saved by separate buttons. Once the view is built, reset() reads
 * each parameter on a single background executor and posts the widget updates to the main thread.
 * The three save methods read the widgets back on the main thread and write each value with
 * myDB.updateAppParam, stopping at the first failed write. They then record one APP_PARAM UPDATE
 * trigger per value and reload global settings through GENESIS.ini. A reset button restores listed
 * parameters from a bundled XML asset, and two further routines upload or download shop
 * parameters.
 */
package za.co.melsania.genesissystems.views.ui.generalsettings;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.model.SysPrintTemplate;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.SysPrintTemplateAdapter;

/**
 * Fragment that keeps every settings widget as a field, so that reset() can fill them and the save
 * methods can read them back later. The fields stay null until SetupControls runs inside
 * onCreateView, so reset() and the save methods must not run before the view exists. curActivity
 * and myDB are not declared here and so are inherited from CoreFragment; both are assigned in
 * onCreateView before any widget is bound.
 */
public class UISettingsFragment extends CoreFragment {

    /**
     * Parameter numbers that the reset button may overwrite from the bundled XML. Any TEMP_PARAMS
     * row whose num attribute is not in this array is ignored. Lookup goes through
     * Utils.containsValue, so the order of the entries does not matter. Adding a number here makes
     * that parameter resettable, provided the XML carries a row for it. For example, a row with
     * num="930" is applied, while a row with num="106" is skipped.
     */
    private final static int[] RESET_ALLOWED_PARAMS = new int[]{
            900, 901, 902, 903, 904, 905, 906, 907, 908,
            909, 910, 911, 912, 913, 914, 915, 916, 917, 918,
            919, 920, 921, 922, 923, 924, 925, 926, 955,
            927, 928, 929, 930, 931, 932, 933, 934, 935,
            936, 937, 938, 939, 940, 941, 942, 943, 944,
            945, 946, 947, 948, 949, 950, 951, 952, 960,
            961, 962, 963, 964
    };
    /**
     * Each switch field maps onto one stored parameter. reset() turns a switch on when its
     * ParamValue equals "Y" ignoring case, and the save methods write "Y" when it is checked and
     * "N" otherwise. A stored "y" therefore shows as on and is rewritten as "Y" on the next save.
     * Any other value, including an empty one, shows as off and is saved back as "N".
     */
    private Switch swtKeyboard;
    private Switch swtForceLineInput;
    private Switch swtAddItemOn3rdPartyOrder;
    private Switch swtListNewTerminalItemOnTop;
    private Switch swtForceQuickButtonLineInput;
    private Switch swtForceLineScanItem;
    private Switch swtShowParentItems;
    private Switch swtShowGridImages;
    private Switch swtEnableSecondaryScreen;
    private Switch swtUseStoreImage;
    private Switch swtShowOnlyItemsWithPricesOnBrowser;
    private Switch swtUseGIFAnimationOnStatusProgress;
    /**
     * spEOD and spSOD are filled from the semicolon-separated FieldDetails of parameters 934 and
     * 971 in reset(). DeviceSave stores the selected entry as returned by Utils.StripCode, and
     * reset() later looks that stored value up among the FieldDetails entries to restore the
     * selection.
     */
    private Spinner spEOD;
    private Spinner spSOD;
    private Switch swtAllowVAS;
    private Switch swtAllowDynamicBestSellerMenu;
    private Switch swtAllowDynamicPromotionMenu;
    private Switch swtAllowDynamicNewStockMenu;
    private Switch swtPromptToPrintSlip;
    private Switch swtAllowCashSale;
    private Switch swtAllowAccountSale;
    private Switch swtAllowCreditNote;
    private Switch swtAllowGRV;
    private Switch swtAllowExpenses;
    private Switch swtAllowPickups;
    private Switch swtAllowPurchasing;
    private Switch swtAccountSaleReturnArea;
    private Switch swtViewStockByDefaultWH;
    private Switch swtKeepScreenOn;
    private Switch swtEODReport;
    private Switch swtAllowDebtorPayment;
    private Switch swtAllowQuickSale;
    private Switch swtAllowSupplierPayment;
    private Switch swtPlaySoundOnNewOrder;
    private Switch swtPlaySoundOnNewGRV;
    private Switch swtPlaySoundOnNewParkSales;

    private Switch swtEnrollProductOnTransactionIfNotExist;
    private Switch swtAutoCashUp;
    private Switch swtBlindCashUp;
    private Switch swtAllowAllocatedReturns;
    private Switch swtAllowAccountReturns;
    private Switch swtUseTAX;
    private Switch swtAllowHomeMap;
    private Switch swtAllowAdsDisplay;
    private Switch swtUseAmountValuesCashup;
    private Switch swtAllowStockTake;
    private Switch swtAllowStockAdj;
    private Switch swtByPassCashierAsTillMaster;
    private Switch swtForceNewCashUpPerDay;
    private Switch swtPromptCashupSummary;
    private Switch swtAllowOrderPicking;
    private Switch swtBackToMenuTrans;
    private Switch swtPlaySoundOnSuccess;
    private Switch swtPlaySoundOnError;
    private Switch swtPlaySoundOnKeyPress;
    private Switch swtVibrateOnKeyPress;
    private Switch swtAllowOrder;
    private Switch swtRequestLoyaltyNumberBeforeTransaction;
    private Switch swtAllowTenderMoreThanTransactionAmount;
    private Switch swtAllowFuzzySearch;
    private Switch swtForceCostOnItem;
    private Switch swtPrintOpenTillSlip;
    private Switch swtForceCloudBalance;
    private Switch swtForceSafeModeOnAdminTills;
    private Switch swtAllowSystemTipsNotifications;
    /**
     * spTerminalWindowStockMenu and spTerminalQuickSaleMenu work like spEOD. Their entries come
     * from the FieldDetails of parameters 905 and 919, and BehaviorSave stores the StripCode form
     * of each selection.
     */
    private Spinner spTerminalWindowStockMenu;
    /**
     * The six tone spinners list the names returned by Utils.getRawResourceSoundNames. Unlike the
     * menu spinners, their selected text is stored unchanged, with no StripCode step, and reset()
     * finds it again with Utils.getListIndex.
     */
    private Spinner spSalesOrderTone;
    private Spinner spParkSalesTone;
    private Spinner spParkGRVTone;
    private Spinner spInfoAlertTone;
    private Spinner spErrorAlertTone;
    private Spinner spSuccessAlertTone;
    private Spinner spTerminalQuickSaleMenu;
    /**
     * Holds SysPrintTemplate objects rather than strings. reset() gives it a
     * SysPrintTemplateAdapter over the LABEL templates. GeneralSave stores the CODE of the
     * selected template as parameter 1500, or an empty string when nothing is selected.
     */
    private Spinner spPriceLabelTemplate;
    private Switch swtSaveImagesOnDevices;
    private Switch swtUseBranchImages;
    private Switch swtAccountSaleReturnRep;
    private Switch swtShowBubbleCounts;
    private Switch swtAddStoreLogoOnPrint;
    private Switch swtCompressAddressLinesOnPrint;
    private Switch swtPrintCashUpBlind;
    private Switch swtAllowDashboardStockEnroll;
    private Switch swtAllowNewsArticles;
    private Switch swtAllowOrderMonitoringScreen;
    private Switch swtLogoutOnClose;
    private Switch swtLogoutOnTillClose;
    private Switch swtPrintPickingSlipBeforeTender;
    /**
     * The LCD size fields are text inputs whose input type reset() sets from FieldDetails.
     * DeviceSave converts their text through Utils.String2Int before storing it as parameters 912
     * (width) and 913 (height).
     */
    private TextInputEditText edtLCDheight;
    private TextInputEditText edtLCDwidth;
    /**
     * Numeric text that GeneralSave saves as parameter 933 after a round trip through
     * Utils.String2Int and String.valueOf. The stored value is therefore the decimal form of the
     * parsed integer, so "25" is stored as "25".
     */
    private TextInputEditText edtDynamicMaxItems;
    private Switch swtAllowPayOut;
    private Switch swtAllowPayIn;
    private Switch swtAllowCuttingTable;
    private Switch swtAllowDeliveryTracking;
    /**
     * Carries results from the background executor back to the UI thread, where reset() and the
     * reset button update widgets and show dialogs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single-threaded, so reset() loads and reset-button imports run one at a time in the order
     * they are submitted, and two reset() calls never read the database at the same time. The
     * field is not final because onDestroyView replaces it after shutting it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Switch swtAllowGeneratingVoucher;

    /**
     * Adds nothing to the superclass. All setup happens in onCreateView, because the widgets it
     * binds belong to the inflated view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the settings layout and, when the fragment is attached to a MyAppActivity, prepares
     * the shared dialog helper and the database before binding widgets. The inflated view is
     * returned even when the activity is missing; in that case its widgets stay unbound and only a
     * toast is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_u_i_settings, container, false);
        //Now we instantiate controls
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle("App Settings");
            // Replaces the activity's DialogUtils with one bound to it. Every ErrorDialog,
            // SuccessDialog and StatusView call in this fragment goes through curActivity.dlg, so
            // this assignment must happen before SetupControls ends by calling reset().
            curActivity.dlg = new DialogUtils(curActivity);
            // myDB must be set before SetupControls, because SetupControls ends with reset(),
            // which reads parameters from it on the executor. onDestroy later closes this same
            // instance.
            myDB = hubDB.getInstance(curActivity);
            loadHeader_Controls(view);
            SetupControls(view);
        } else {
            // Without an activity, no field is bound and no listener is attached, so the screen
            // shows its layout defaults and the buttons do nothing.
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        }

        return view;
    }


    /**
     * Binds every widget field from the view, wires the three save buttons and the reset button,
     * and applies visibility rules that depend on global user and company state. It finishes by
     * calling reset() to load the stored values. Binding must come first, because the listeners
     * and reset() dereference these fields. A layout without one of these ids leaves that field
     * null, which raises a NullPointerException wherever the field is used.
     */
    void SetupControls(View view) {

        swtForceSafeModeOnAdminTills = view.findViewById(R.id.swtForceSafeModeOnAdminTills);
        swtForceCloudBalance = view.findViewById(R.id.swtForceCloudBalance);
        swtLogoutOnClose = view.findViewById(R.id.swtLogoutOnClose);
        swtLogoutOnTillClose = view.findViewById(R.id.swtLogoutOnTillClose);
        swtPrintPickingSlipBeforeTender = view.findViewById(R.id.swtPrintPickingSlipBeforeTender);
        swtPlaySoundOnNewOrder = view.findViewById(R.id.swtPlaySoundOnNewOrder);
        swtPlaySoundOnNewParkSales = view.findViewById(R.id.swtPlaySoundOnNewParkSales);
        swtPlaySoundOnNewGRV = view.findViewById(R.id.swtPlaySoundOnNewGRV);
        swtAddStoreLogoOnPrint = view.findViewById(R.id.swtAddStoreLogoOnPrint);
        swtCompressAddressLinesOnPrint = view.findViewById(R.id.swtCompressAddressLinesOnPrint);
        swtPrintCashUpBlind = view.findViewById(R.id.swtPrintCashUpBlind);
        swtShowBubbleCounts = view.findViewById(R.id.swtShowBubbleCounts);
        swtAccountSaleReturnRep = view.findViewById(R.id.swtAccountSaleReturnRep);
        swtUseBranchImages = view.findViewById(R.id.swtUseBranchImages);
        swtSaveImagesOnDevices = view.findViewById(R.id.swtSaveImagesOnDevices);
        swtAllowSystemTipsNotifications = view.findViewById(R.id.swtAllowSystemTipsNotifications);

        // Container for the permissions section. It is kept local because only the visibility
        // check below uses it.
        View appPermissionsView = view.findViewById(R.id.vwAppPermissions);

        edtLCDheight = view.findViewById(R.id.edtLCDheight);
        edtLCDwidth = view.findViewById(R.id.edtLCDwidth);
        edtDynamicMaxItems = view.findViewById(R.id.edtDynamicMaxItems);
        spPriceLabelTemplate = view.findViewById(R.id.spPriceLabelTemplate);
        swtAllowVAS = view.findViewById(R.id.swtAllowVAS);
        swtAllowDynamicBestSellerMenu = view.findViewById(R.id.swtAllowDynamicBestSellerMenu);
        swtAllowDynamicPromotionMenu = view.findViewById(R.id.swtAllowDynamicPromotionMenu);
        swtAllowDynamicNewStockMenu = view.findViewById(R.id.swtAllowDynamicNewStockMenu);
        swtAllowAccountReturns = view.findViewById(R.id.swtAllowAccountReturns);
        swtAllowAllocatedReturns = view.findViewById(R.id.swtAllowAllocatedReturns);
        swtRequestLoyaltyNumberBeforeTransaction = view.findViewById(R.id.swtRequestLoyaltyNumberBeforeTransaction);
        swtAllowOrder = view.findViewById(R.id.swtAllowOrder);
        swtAllowOrderPicking = view.findViewById(R.id.swtAllowOrderPicking);
        swtAllowDeliveryTracking = view.findViewById(R.id.swtAllowDeliveryTracking);
        swtEnrollProductOnTransactionIfNotExist = view.findViewById(R.id.swtEnrollProductOnTransactionIfNotExist);
        swtKeyboard = view.findViewById(R.id.swtKeyboard);
        swtAllowStockTake = view.findViewById(R.id.swtAllowStockTake);
        swtAllowStockAdj = view.findViewById(R.id.swtAllowStockAdj);
        swtUseTAX = view.findViewById(R.id.swtUseTAX);
        swtForceCostOnItem = view.findViewById(R.id.swtForceCostOnItem);
        swtPrintOpenTillSlip = view.findViewById(R.id.swtPrintOpenTillSlip);
        swtAllowFuzzySearch = view.findViewById(R.id.swtAllowFuzzySearch);
        swtBlindCashUp = view.findViewById(R.id.swtBlindCashUp);
        swtUseAmountValuesCashup = view.findViewById(R.id.swtUseAmountValuesCashup);
        swtByPassCashierAsTillMaster = view.findViewById(R.id.swtByPassCashierAsTillMaster);
        swtForceNewCashUpPerDay = view.findViewById(R.id.swtForceNewCashUpPerDay);
        swtPromptCashupSummary = view.findViewById(R.id.swtPromptCashupSummary);
        swtAllowTenderMoreThanTransactionAmount = view.findViewById(R.id.swtAllowTenderMoreThanTransactionAmount);
        swtAutoCashUp = view.findViewById(R.id.swtAutoCashUp);
        swtAllowAdsDisplay = view.findViewById(R.id.swtAllowAdsDisplay);
        swtAllowHomeMap = view.findViewById(R.id.swtAllowHomeMap);
        swtAllowDashboardStockEnroll = view.findViewById(R.id.swtAllowDashboardStockEnroll);
        swtAllowNewsArticles = view.findViewById(R.id.swtAllowNewsArticles);
        swtAllowOrderMonitoringScreen = view.findViewById(R.id.swtAllowOrderMonitoringScreen);

        swtAllowGeneratingVoucher = view.findViewById(R.id.swtAllowGeneratingVoucher);
        swtAllowPayOut = view.findViewById(R.id.swtAllowPayOut);
        swtAllowPayIn = view.findViewById(R.id.swtAllowPayIn);
        swtAllowCuttingTable = view.findViewById(R.id.swtAllowCuttingTable);

        swtBackToMenuTrans = view.findViewById(R.id.swtBackToMenuTrans);
        swtPlaySoundOnSuccess = view.findViewById(R.id.swtPlaySoundOnSuccess);
        swtPlaySoundOnError = view.findViewById(R.id.swtPlaySoundOnError);
        swtPlaySoundOnKeyPress = view.findViewById(R.id.swtPlaySoundOnKeyPress);
        swtVibrateOnKeyPress = view.findViewById(R.id.swtVibrateOnKeyPress);

        swtForceLineInput = view.findViewById(R.id.swtForceLineInput);
        swtAddItemOn3rdPartyOrder = view.findViewById(R.id.swtAddItemOn3rdPartyOrder);
        swtListNewTerminalItemOnTop = view.findViewById(R.id.swtListNewTerminalItemOnTop);
        swtForceQuickButtonLineInput = view.findViewById(R.id.swtForceQuickButtonLineInput);
        swtForceLineScanItem = view.findViewById(R.id.swtForceLineScanItem);
        swtShowParentItems = view.findViewById(R.id.swtShowParentItems);
        swtShowGridImages = view.findViewById(R.id.swtShowGridImages);
        swtEnableSecondaryScreen = view.findViewById(R.id.swtEnableSecondaryScreen);
        swtUseStoreImage = view.findViewById(R.id.swtUseStoreImage);
        spTerminalWindowStockMenu = view.findViewById(R.id.spTerminalWindowStockMenu);
        spSalesOrderTone = view.findViewById(R.id.spSalesOrderTone);
        spParkSalesTone = view.findViewById(R.id.spParkSalesTone);
        spParkGRVTone = view.findViewById(R.id.spParkGRVTone);
        spInfoAlertTone = view.findViewById(R.id.spInfoAlertTone);
        spErrorAlertTone = view.findViewById(R.id.spErrorAlertTone);
        spSuccessAlertTone = view.findViewById(R.id.spSuccessAlertTone);
        swtShowOnlyItemsWithPricesOnBrowser = view.findViewById(R.id.swtShowOnlyItemsWithPricesOnBrowser);
        swtAllowCashSale = view.findViewById(R.id.swtAllowCashSale);
        swtAllowAccountSale = view.findViewById(R.id.swtAllowAccountSale);
        swtAllowCreditNote = view.findViewById(R.id.swtAllowCreditNote);
        swtAllowGRV = view.findViewById(R.id.swtAllowGRV);
        swtAllowExpenses = view.findViewById(R.id.swtAllowExpenses);
        swtAllowPickups = view.findViewById(R.id.swtAllowPickups);
        swtUseGIFAnimationOnStatusProgress = view.findViewById(R.id.swtUseGIFAnimationOnStatusProgress);
        swtPromptToPrintSlip = view.findViewById(R.id.swtPromptToPrintSlip);
        swtAccountSaleReturnArea = view.findViewById(R.id.swtAccountSaleReturnArea);
        swtViewStockByDefaultWH = view.findViewById(R.id.swtViewStockByDefaultWH);
        swtAllowPurchasing = view.findViewById(R.id.swtAllowPurchasing);
        swtKeepScreenOn = view.findViewById(R.id.swtKeepScreenOn);
        swtEODReport = view.findViewById(R.id.swtEODReport);
        swtAllowDebtorPayment = view.findViewById(R.id.swtAllowDebtorPayment);
        swtAllowQuickSale = view.findViewById(R.id.swtAllowQuickSale);
        spTerminalQuickSaleMenu = view.findViewById(R.id.spTerminalQuickSaleMenu);
        swtAllowSupplierPayment = view.findViewById(R.id.swtAllowSupplierPayment);
        spEOD = view.findViewById(R.id.spEOD);
        spSOD = view.findViewById(R.id.spSOD);

        // The three save buttons split the parameters into groups. btnOkParam saves the permission
        // switches through GeneralSave, btnOk_Device saves the device options through DeviceSave,
        // and btnOk_Behavior saves the behaviour options through BehaviorSave. Each save runs
        // synchronously on the UI thread and writes only the parameters of its own group.
        Button btnOkDevice = view.findViewById(R.id.btnOk_Device);
        Button btnOkBehavior = view.findViewById(R.id.btnOk_Behavior);
        Button btnOk = view.findViewById(R.id.btnOkParam);
        btnOk.setOnClickListener(view1 -> GeneralSave());
        btnOkDevice.setOnClickListener(view1 -> DeviceSave());
        btnOkBehavior.setOnClickListener(view1 -> BehaviorSave());

        Button btnReset = view.findViewById(R.id.btnReset);
        // The restore runs on the executor because it opens and parses an XML asset and performs
        // one database update per matching row. All dialog work is posted back through
        // mainHandler.
        btnReset.setOnClickListener(v -> executor.execute(() -> {
            try {
                AssetManager assetManager = curActivity.getAssets();
                // The asset is parsed into a full DOM inside try-with-resources, so the stream is
                // closed as soon as parsing ends and before the tree is walked. A missing asset or
                // malformed XML throws and is reported by the catch below.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                Document document;
                try (InputStream inputStream = assetManager.open("db/coredb.xml")) {
                    document = documentBuilder.parse(inputStream);
                }
                XPathFactory xpathFactory = XPathFactory.newInstance();
                XPath xpath = xpathFactory.newXPath();

                // Selects every RECORDS element that is a direct child of a DATABASE element
                // anywhere in the document. An asset without that structure yields an empty list;
                // the loops below then do nothing, yet GENESIS.ini still runs and the success
                // dialog still appears.
                NodeList records = (NodeList) xpath.evaluate("//DATABASE/RECORDS", document, XPathConstants.NODESET);

                for (int i = 0; i < records.getLength(); i++) {
                    Node recordsNode = records.item(i);
                    // Children of RECORDS are tables, and their children are rows. getChildNodes
                    // also returns whitespace text nodes, which the ELEMENT_NODE checks skip. The
                    // element name serves as the table name: rows under a TEMP_PARAMS element are
                    // applied, and rows under any other element name are walked but ignored.
                    NodeList table = recordsNode.getChildNodes();

                    for (int j = 0; j < table.getLength(); j++) {
                        Node tableNode = table.item(j);
                        if (tableNode != null && tableNode.getNodeType() == Node.ELEMENT_NODE) {
                            String tableName = tableNode.getNodeName();
                            if (tableName != null) {
                                NodeList rows = tableNode.getChildNodes();

                                for (int l = 0; l < rows.getLength(); l++) {
                                    Node rowNode = rows.item(l);
                                    if (rowNode != null && rowNode.getNodeType() == Node.ELEMENT_NODE) {

                                        Element rowElement = (Element) rowNode;
                                        if (tableName.equals("TEMP_PARAMS")) {
                                            // getAttribute returns an empty string for an absent
                                            // attribute, so a row without a value attribute resets
                                            // ParamValue to an empty string. The num attribute is
                                            // converted with Utils.String2Int before the
                                            // allow-list check.
                                            int paramID = Utils.String2Int(rowElement.getAttribute("num"));
                                            String paramName = rowElement.getAttribute("name");
                                            String paramValue = rowElement.getAttribute("value");
                                            String fieldType = rowElement.getAttribute("fieldtype");
                                            String fieldDetails = rowElement.getAttribute("fielddetails");
                                            String isSystem = rowElement.getAttribute("issystem");

                                            // Only allow-listed numbers are touched. The current
                                            // record is fetched first, so any AppParam fields not
                                            // set below keep their stored values. Name, value,
                                            // field type, field details and system flag are then
                                            // overwritten together and written in a single update
                                            // per row.
                                            if (Utils.containsValue(RESET_ALLOWED_PARAMS, paramID)) {
                                                AppParam rec = myDB.getAppParam("SYS", "SYS", paramID);
                                                rec.ParamValue = paramValue;
                                                rec.ParamName = paramName;
                                                rec.FieldType = fieldType;
                                                rec.FieldDetails = fieldDetails;
                                                rec.IsSystem = isSystem;
                                                myDB.updateAppParam(rec, "");
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }

                // GENESIS.ini runs after all rows are written, so the settings it loads include
                // the restored values. It runs on the executor thread here, whereas the save
                // methods call it on the UI thread.
                GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                // Both callbacks call reset(), so the widgets reload from the database once the
                // dialog closes or reports an error. Without this, the screen would keep showing
                // the values from before the restore.
                mainHandler.post(() -> curActivity.dlg.SuccessDialog("Reset complete.", new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        reset();
                    }

                    @Override
                    public void onError(Throwable e) {
                        reset();
                    }
                }));
            } catch (Exception ex) {
                // Any failure while parsing or updating stops the walk at that point. Rows already
                // updated stay updated, GENESIS.ini is not run, and the exception message is shown
                // on the UI thread.
                ex.fillInStackTrace();
                mainHandler.post(() -> curActivity.dlg.ErrorDialog(ex.getMessage()));
            }
        }));

        // The reset button is visible only when the current user code matches an entry of
        // GENESIS.bad_user, compared ignoring case. The click listener above is attached whether
        // or not the button is visible.
        if (Arrays.stream(GENESIS.bad_user).anyMatch(u -> u.equalsIgnoreCase(GENESIS.CURRENT_USERCODE))) {
            btnReset.setVisibility(View.VISIBLE);
        } else {
            btnReset.setVisibility(View.GONE);
        }

        // Entry 73 of GENESIS.CO_Param must equal "Y", ignoring case, for the loyalty-number
        // switch to show. While it is hidden, the switch still receives its stored value in
        // reset(), and GeneralSave still writes its checked state as parameter 936.
        boolean isLoyaltyEnabled = Utils.Number_Map_String(GENESIS.CO_Param, 73).equalsIgnoreCase("Y");
        if (isLoyaltyEnabled) {
            swtRequestLoyaltyNumberBeforeTransaction.setVisibility(View.VISIBLE);
        } else {
            swtRequestLoyaltyNumberBeforeTransaction.setVisibility(View.GONE);
        }

        // The permissions section is shown when access entry 3 is "Y", or when the current system
        // user matches one of three fixed user codes, ignoring case. Hiding the section changes
        // only what is visible. GeneralSave still reads and writes every permission switch, so
        // their stored values are rewritten with whatever reset() last loaded.
        boolean isSysAdmin = Utils.Number_Map_String(GENESIS.USER_APP_Access, 3).equalsIgnoreCase("Y") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("JDOE") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("ROOT") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("SYSADMIN");
        if (isSysAdmin) {
            appPermissionsView.setVisibility(View.VISIBLE);
        } else {
            appPermissionsView.setVisibility(View.GONE);
        }

        // Pay In and Pay Out are shown only while expenses are allowed. The listener is registered
        // before reset() is called, so the checked state that reset() applies to swtAllowExpenses
        // drives the visibility. Android fires this listener only when the checked state actually
        // changes, so a stored value that matches the layout's initial state leaves both switches
        // at their layout visibility. Hidden switches still have their states saved by
        // GeneralSave.
        swtAllowExpenses.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                swtAllowPayIn.setVisibility(View.VISIBLE);
                swtAllowPayOut.setVisibility(View.VISIBLE);
            } else {
                swtAllowPayIn.setVisibility(View.GONE);
                swtAllowPayOut.setVisibility(View.GONE);
            }
        });

        // reset() is called last, so every field it touches is already bound. It returns at once
        // and fills the widgets later from the executor.
        reset();
    }

    /**
     * Uploads the local system parameters and SYS/SYS app parameters for the current profile's
     * company and branch. The database and network work runs on an RxJava io thread. The
     * SparseArray result, holding a code under key 0 and a message under key 1, is handled on the
     * main thread: code "0" means success, and any other code, including an empty one, is shown as
     * an error.
     */
    void UpdateProfileParameters() {
        // The wait indicator shown here is hidden at the start of onNext, which runs on the main
        // thread after the upload returns.
        curActivity.dlg.StatusView(true, "Please wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> result = new SparseArray<>();
            try {

                // An unregistered app yields code E-0006 before any database or network access, so
                // onNext shows the registration message as an error.
                if (GENESIS.CurrentProfile == null) {
                    result.put(0, "E-0006");
                    result.put(1, "This app is not registered.");
                    return result;
                }

                // API_LICENSE_SKIP is a shared static on GENESIS. It is switched to "Y" while the
                // parameters are read and uploaded, and set back to its earlier value after
                // UpdateShopParameters returns. Any other thread that reads it during that time
                // sees "Y".
                String oldskip = GENESIS.API_LICENSE_SKIP;
                GENESIS.API_LICENSE_SKIP = "Y";
                String companyCode = GENESIS.CurrentProfile.CO.toUpperCase();
                String branchCode = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                // The local lookups use the upper-cased company and branch codes, while the upload
                // call receives them as stored on the profile. The SparseArray returned by the
                // connection replaces the empty result created above.
                List<SysParameter> sysParameters = myDB.getSysParameters(companyCode, branchCode);
                List<AppParam> appParameters = myDB.getAppParams("SYS", "SYS");
                result = GENESIS.connection.UpdateShopParameters(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, sysParameters, appParameters);
                GENESIS.API_LICENSE_SKIP = oldskip;

            } catch (Exception ex) {
                ex.fillInStackTrace();
                result.put(0, "E-0006");
                result.put(1, ex.getMessage());
                result.put(2, "");
            }
            return result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SparseArray<String> sparseArray) {
                String code = "";
                String message = "";
                try {
                    curActivity.dlg.StatusView(false, "");
                    // Utils.Number_Map_String reads each key from the SparseArray. An empty code
                    // leads to an error dialog with the message, a code of "0" (ignoring case) to
                    // a success dialog, and any other code, such as "E-0006", to an error dialog.
                    code = Utils.Number_Map_String(sparseArray, 0);
                    message = Utils.Number_Map_String(sparseArray, 1);

                    if (code.isEmpty()) {
                        curActivity.dlg.ErrorDialog(message);
                        return;
                    }

                    boolean isOk = code.equalsIgnoreCase("0");

                    if (isOk) {
                        // Closing the success dialog, or a dialog error, reloads the widgets
                        // through reset() so that they show the parameters as now stored.
                        curActivity.dlg.SuccessDialog(message, new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                reset();
                            }

                            @Override
                            public void onError(Throwable e) {
                                reset();
                            }
                        });
                    } else {
                        curActivity.dlg.ErrorDialog(message);
                    }
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            }

            // The callable catches its own exceptions, so failures normally arrive through onNext.
            // This path shows the message directly, without the code check.
            @Override
            public void onError(Throwable e) {
                curActivity.dlg.ErrorDialog(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Downloads the shop parameters for the current profile and applies them locally. Entries of
     * the APP module update SYS/SYS app parameters, and entries of every other module update
     * system parameters. The request and the writes run on an RxJava io thread and return a
     * SparseArray whose key 0 is "0" when the failure text stayed empty and "X" when it did not.
     * onNext then shows either the success summary or the failure text as an error.
     */
    void restoreProfileParameters() {
        curActivity.dlg.StatusView(true, "Please wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> result = new SparseArray<>();
            try {

                if (GENESIS.CurrentProfile == null) {
                    result.put(0, "E-0006");
                    result.put(1, "This app is not registered.");
                    return result;
                }

                // As in UpdateProfileParameters, the shared license-skip flag is held at "Y" for
                // the duration of the request and the local writes.
                String oldskip = GENESIS.API_LICENSE_SKIP;
                GENESIS.API_LICENSE_SKIP = "Y";
                String companyCode = GENESIS.CurrentProfile.CO.toUpperCase();
                String branchCode = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                // The two builders split the outcome. sysParamResults collects failure text and
                // alone decides the result code, while sysParamRestored only supplies the success
                // message.
                StringBuilder sysParamResults = new StringBuilder();
                StringBuilder sysParamRestored = new StringBuilder();
                // The endpoint is ServerURL with "V2" appended, then joined by Utils.CombineURL
                // with the GET-APPSTORE/SHOP-PARAMETERS path. The String.format call only inserts
                // the fixed SHOP-PARAMETERS segment.
                String targetURL = GENESIS.connection.ServerURL + "V2";
                ListMultimap<String, String> postData = ArrayListMultimap.create();
                // The JSON text of the main post object is sent as the request body, while the
                // global parameters plus co_code and branch_code are sent as the parameter map.
                JSONObject appSysJSON = GENESIS.connection.getMainPostObject();
                // The status text carries HTML tags in the same style as the result messages built
                // below.
                curActivity.dlg.publishStatus("Importing <strong>Shop Parameters</strong>...");
                targetURL = Utils.CombineURL(targetURL, String.format("GET-APPSTORE/%s", "SHOP-PARAMETERS"));
                ArrayListMultimap<String, String> globalParams = ArrayListMultimap.create();
                // AddGlobalParams is given a fresh multimap, and its return value becomes the
                // parameter map to which the upper-cased company and branch codes are added.
                ListMultimap<String, String> paramData = GENESIS.connection.AddGlobalParams(globalParams, false);
                paramData.put("co_code", companyCode);
                paramData.put("branch_code", branchCode);
                // A null response is treated as a network failure. A response whose CODE is
                // anything other than "0" adds its MESSAGE to the failure text.
                JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(targetURL, paramData, appSysJSON.toString());
                if (jsonObject != null) {
                    if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                        // When CODE is "0" but RESULT is not a JSON array, neither builder is
                        // touched, so the call ends with code "0" and the message "Done".
                        if (jsonObject.get("RESULT") instanceof JsonArray) {
                            JsonArray startJsonArray = jsonObject.getAsJsonArray("RESULT");
                            // An empty array counts as a failure: "No Shop Parameters Found" goes
                            // into the failure text, so the result code becomes "X".
                            if (!startJsonArray.isEmpty()) {
                                for (int i = 0; i < startJsonArray.size(); i++) {
                                    // Gson's getAsJsonObject throws for an element that is not an
                                    // object. That aborts the rest of the import through the outer
                                    // catch with code E-0006, and entries applied before it stay
                                    // written.
                                    JsonObject subObject = startJsonArray.get(i).getAsJsonObject();
                                    if (subObject != null) {
                                        String modCode = ObjectJsonUtils.JSON_String(subObject, "MODCODE");
                                        int paramNO = ObjectJsonUtils.JSON_Int(subObject, "PARAMNO");
                                        String paramValue = ObjectJsonUtils.JSON_String(subObject, "PARAMVALUE");
                                        String paramName = ObjectJsonUtils.JSON_String(subObject, "PARAMNAME");
                                        // An APP entry is skipped when its number appears in
                                        // GENESIS.bad_app_param, or when the local record's
                                        // IsSystem is "Y", so the download cannot change
                                        // parameters marked as system. For the other entries only
                                        // ParamValue is updated. For example, an APP entry with
                                        // PARAMNO 930, not listed in bad_app_param and with a
                                        // local IsSystem of "N", gets the downloaded PARAMVALUE.
                                        if (modCode.equalsIgnoreCase("APP")) {
                                            if (Arrays.stream(GENESIS.bad_app_param).noneMatch(p -> p == paramNO)) {

                                                boolean isSystem = myDB.getAppParam("SYS", "SYS", paramNO).IsSystem.equalsIgnoreCase("Y");
                                                if (!isSystem) {
                                                    myDB.updateAppParam("SYS", "SYS", paramNO, paramValue);
                                                }
                                            }
                                        } else {
                                            // An entry of any other module becomes a SysParameter
                                            // record. Its company and branch come from the entry
                                            // itself rather than from the profile, and it is saved
                                            // only when PARAMNO is above zero, so an entry with
                                            // PARAMNO 0 is dropped.
                                            SysParameter srec = new SysParameter();
                                            srec.CO = ObjectJsonUtils.JSON_String(subObject, "CO");
                                            srec.Branch = ObjectJsonUtils.JSON_String(subObject, "BRANCH");
                                            srec.MODCODE = modCode;
                                            srec.paramNO = paramNO;
                                            srec.paramValue = paramValue;
                                            srec.paramName = paramName;
                                            if (srec.paramNO > 0) {
                                                myDB.updateSysParameter(srec);
                                            }
                                        }
                                    }
                                }
                                // The summary counts the elements of RESULT as received. With
                                // three elements it reads System Parameters <strong>3</strong>
                                // Imported! followed by a <br/>.
                                sysParamRestored.append("System Parameters ").append("<strong>").append(startJsonArray.size()).append("</strong>").append(" Imported!").append("<br/>");
                            } else {
                                sysParamResults.append("No Shop Parameters Found").append("<br/>");
                            }
                        }


                    } else {
                        sysParamResults.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                        sysParamResults.append("<br/>");
                    }

                } else {
                    sysParamResults.append("[NETWORK-CONNECTION-ERROR]").append(" No Shop Parameters Found").append("<br/>");
                }

                // The shared license-skip flag is restored once all local writes are done and
                // before the result is built.
                GENESIS.API_LICENSE_SKIP = oldskip;
                // An empty failure text means success: code "0" with the import summary, or "Done"
                // when no summary was built. Otherwise code "X" carries the collected failure
                // text, which onNext shows as an error.
                if (sysParamResults.toString().isEmpty()) {
                    result.put(0, "0");
                    result.put(1, sysParamRestored.toString().isEmpty() ? "Done" : sysParamRestored.toString());
                } else {
                    result.put(0, "X");
                    result.put(1, sysParamResults.toString());
                }

            } catch (Exception ex) {
                ex.fillInStackTrace();
                result.put(0, "E-0006");
                result.put(1, ex.getMessage());
                result.put(2, "");
            }
            return result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SparseArray<String> sparseArray) {
                String code = "";
                String message = "";
                try {
                    curActivity.dlg.StatusView(false, "");
                    code = Utils.Number_Map_String(sparseArray, 0);
                    message = Utils.Number_Map_String(sparseArray, 1);

                    if (code.isEmpty()) {
                        curActivity.dlg.ErrorDialog(message);
                        return;
                    }

                    boolean isOk = code.equalsIgnoreCase("0");

                    if (isOk) {
                        // After a success the widgets reload through reset(), so the downloaded
                        // values appear without reopening the screen.
                        curActivity.dlg.SuccessDialog(message, new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                reset();
                            }

                            @Override
                            public void onError(Throwable e) {
                                reset();
                            }
                        });
                    } else {
                        curActivity.dlg.ErrorDialog(message);
                    }
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                curActivity.dlg.ErrorDialog(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Loads every parameter this screen displays and pushes the values into the widgets. The
     * database reads happen on the executor, and a single runnable posted to the main thread then
     * sets each widget. Any parameter whose record is null is skipped, so its widget keeps its
     * current state. Restore and reset paths call this again when they finish, so it has to cope
     * with running after the view has gone.
     */
    void reset() {
        executor.execute(() -> {
            try {

                // Every record is read up front on the executor, so the posted runnable does no
                // database work. The order of these reads does not matter, because each record is
                // used only by the widget block that checks it. The variables are effectively
                // final, which the lambda below requires.
                AppParam rec962 = myDB.getAppParam("SYS", "SYS", 962);
                AppParam rec900 = myDB.getAppParam("SYS", "SYS", 900);
                AppParam rec979 = myDB.getAppParam("SYS", "SYS", 979);
                AppParam rec901 = myDB.getAppParam("SYS", "SYS", 901);
                AppParam rec902 = myDB.getAppParam("SYS", "SYS", 902);
                AppParam rec903 = myDB.getAppParam("SYS", "SYS", 903);
                AppParam rec904 = myDB.getAppParam("SYS", "SYS", 904);
                AppParam rec905 = myDB.getAppParam("SYS", "SYS", 905);
                AppParam rec919 = myDB.getAppParam("SYS", "SYS", 919);
                AppParam rec906 = myDB.getAppParam("SYS", "SYS", 906);
                AppParam rec907 = myDB.getAppParam("SYS", "SYS", 907);
                AppParam rec910 = myDB.getAppParam("SYS", "SYS", 910);
                AppParam rec911 = myDB.getAppParam("SYS", "SYS", 911);
                AppParam rec947 = myDB.getAppParam("SYS", "SYS", 947);
                AppParam rec948 = myDB.getAppParam("SYS", "SYS", 948);
                AppParam rec912 = myDB.getAppParam("SYS", "SYS", 912);
                AppParam rec913 = myDB.getAppParam("SYS", "SYS", 913);
                AppParam rec914 = myDB.getAppParam("SYS", "SYS", 914);
                AppParam rec915 = myDB.getAppParam("SYS", "SYS", 915);
                AppParam rec916 = myDB.getAppParam("SYS", "SYS", 916);
                AppParam rec917 = myDB.getAppParam("SYS", "SYS", 917);
                AppParam rec918 = myDB.getAppParam("SYS", "SYS", 918);
                AppParam rec921 = myDB.getAppParam("SYS", "SYS", 921);
                AppParam rec922 = myDB.getAppParam("SYS", "SYS", 922);
                AppParam rec923 = myDB.getAppParam("SYS", "SYS", 923);
                AppParam rec924 = myDB.getAppParam("SYS", "SYS", 924);
                AppParam rec925 = myDB.getAppParam("SYS", "SYS", 925);
                AppParam rec926 = myDB.getAppParam("SYS", "SYS", 926);
                AppParam rec927 = myDB.getAppParam("SYS", "SYS", 927);
                AppParam rec928 = myDB.getAppParam("SYS", "SYS", 928);
                AppParam rec949 = myDB.getAppParam("SYS", "SYS", 949);
                AppParam rec960 = myDB.getAppParam("SYS", "SYS", 960);
                AppParam rec987 = myDB.getAppParam("SYS", "SYS", 987);
                AppParam rec920 = myDB.getAppParam("SYS", "SYS", 920);
                AppParam rec909 = myDB.getAppParam("SYS", "SYS", 909);
                AppParam rec933 = myDB.getAppParam("SYS", "SYS", 933);
                AppParam rec929 = myDB.getAppParam("SYS", "SYS", 929);
                AppParam rec930 = myDB.getAppParam("SYS", "SYS", 930);
                AppParam rec931 = myDB.getAppParam("SYS", "SYS", 931);
                AppParam rec932 = myDB.getAppParam("SYS", "SYS", 932);
                AppParam rec934 = myDB.getAppParam("SYS", "SYS", 934);
                AppParam rec971 = myDB.getAppParam("SYS", "SYS", 971);
                AppParam rec955 = myDB.getAppParam("SYS", "SYS", 955);
                AppParam rec935 = myDB.getAppParam("SYS", "SYS", 935);
                AppParam rec936 = myDB.getAppParam("SYS", "SYS", 936);
                AppParam rec937 = myDB.getAppParam("SYS", "SYS", 937);
                AppParam rec938 = myDB.getAppParam("SYS", "SYS", 938);
                AppParam rec939 = myDB.getAppParam("SYS", "SYS", 939);
                AppParam rec940 = myDB.getAppParam("SYS", "SYS", 940);
                AppParam rec941 = myDB.getAppParam("SYS", "SYS", 941);
                AppParam rec942 = myDB.getAppParam("SYS", "SYS", 942);
                AppParam rec944 = myDB.getAppParam("SYS", "SYS", 944);
                AppParam rec945 = myDB.getAppParam("SYS", "SYS", 945);
                AppParam rec946 = myDB.getAppParam("SYS", "SYS", 946);
                AppParam rec106 = myDB.getAppParam("SYS", "SYS", 106);
                AppParam rec950 = myDB.getAppParam("SYS", "SYS", 950);
                AppParam rec951 = myDB.getAppParam("SYS", "SYS", 951);
                AppParam rec952 = myDB.getAppParam("SYS", "SYS", 952);
                AppParam rec953 = myDB.getAppParam("SYS", "SYS", 953);
                AppParam rec103 = myDB.getAppParam("SYS", "SYS", 103);
                AppParam rec104 = myDB.getAppParam("SYS", "SYS", 104);
                AppParam rec105 = myDB.getAppParam("SYS", "SYS", 105);
                AppParam rec982 = myDB.getAppParam("SYS", "SYS", 982);
                AppParam rec954 = myDB.getAppParam("SYS", "SYS", 954);
                AppParam rec956 = myDB.getAppParam("SYS", "SYS", 956);
                AppParam rec957 = myDB.getAppParam("SYS", "SYS", 957);
                AppParam rec958 = myDB.getAppParam("SYS", "SYS", 958);
                AppParam rec959 = myDB.getAppParam("SYS", "SYS", 959);
                AppParam rec961 = myDB.getAppParam("SYS", "SYS", 961);
                AppParam rec964 = myDB.getAppParam("SYS", "SYS", 964);
                AppParam rec963 = myDB.getAppParam("SYS", "SYS", 963);
                AppParam rec965 = myDB.getAppParam("SYS", "SYS", 965);
                AppParam rec966 = myDB.getAppParam("SYS", "SYS", 966);
                AppParam rec967 = myDB.getAppParam("SYS", "SYS", 967);
                AppParam rec968 = myDB.getAppParam("SYS", "SYS", 968);
                AppParam rec969 = myDB.getAppParam("SYS", "SYS", 969);
                AppParam rec970 = myDB.getAppParam("SYS", "SYS", 970);
                AppParam rec972 = myDB.getAppParam("SYS", "SYS", 972);
                AppParam rec973 = myDB.getAppParam("SYS", "SYS", 973);
                AppParam rec974 = myDB.getAppParam("SYS", "SYS", 974);
                AppParam rec975 = myDB.getAppParam("SYS", "SYS", 975);
                AppParam rec976 = myDB.getAppParam("SYS", "SYS", 976);
                AppParam rec977 = myDB.getAppParam("SYS", "SYS", 977);
                AppParam rec978 = myDB.getAppParam("SYS", "SYS", 978);
                AppParam rec980 = myDB.getAppParam("SYS", "SYS", 980);
                AppParam rec981 = myDB.getAppParam("SYS", "SYS", 981);
                AppParam rec1500 = myDB.getAppParam("SYS", "SYS", 1500);
                AppParam rec943 = myDB.getAppParam("SYS", "SYS", 943);
                AppParam rec989 = myDB.getAppParam("SYS", "SYS", 989);
                AppParam rec990 = myDB.getAppParam("SYS", "SYS", 990);
                AppParam rec983 = myDB.getAppParam("SYS", "SYS", 983);
                AppParam rec988 = myDB.getAppParam("SYS", "SYS", 988);
                AppParam rec984 = myDB.getAppParam("SYS", "SYS", 984);
                AppParam rec985 = myDB.getAppParam("SYS", "SYS", 985);
                AppParam rec986 = myDB.getAppParam("SYS", "SYS", 986);

                // The sound names and label templates are also fetched here, off the UI thread,
                // because the spinners need them. Templates are loaded only when parameter 1500
                // exists, since only that case builds the label spinner.
                List<String> soundNames = Utils.getRawResourceSoundNames();
                List<SysPrintTemplate> labelTemplates = new ArrayList<>();
                if (rec1500 != null) {
                    labelTemplates = myDB.getSysPrintTemplates("LABEL");
                }

                // labelTemplates may be reassigned above, so a final copy is needed for capture by
                // the posted lambda.
                List<SysPrintTemplate> finalLabelTemplates = labelTemplates;
                mainHandler.post(() -> {
                    // The runnable can run after the user has left the screen, for example when
                    // reset() is queued from a dialog callback. Returning early avoids touching
                    // the widgets of a detached fragment.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }

                    // One try block covers all widget updates, so an exception in one block, such
                    // as a null ParamValue or FieldDetails, skips every later block and is only
                    // logged.
                    try {

                        // A switch turns on only when ParamValue is "Y" ignoring case. A record
                        // holding "N", an empty string or any other text turns it off, and a null
                        // record leaves the switch untouched.
                        if (rec985 != null) {
                            swtAllowFuzzySearch.setChecked(rec985.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec969 != null) {
                            swtAllowDashboardStockEnroll.setChecked(rec969.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec972 != null) {
                            swtAllowOrderMonitoringScreen.setChecked(rec972.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec981 != null) {
                            swtAllowGeneratingVoucher.setChecked(rec981.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec970 != null) {
                            swtAllowNewsArticles.setChecked(rec970.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec965 != null) {
                            swtAllowPayOut.setChecked(rec965.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec966 != null) {
                            swtAllowPayIn.setChecked(rec966.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec967 != null) {
                            swtAllowCuttingTable.setChecked(rec967.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec964 != null) {
                            swtPrintPickingSlipBeforeTender.setChecked(rec964.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec984 != null) {
                            swtLogoutOnTillClose.setChecked(rec984.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec963 != null) {
                            swtLogoutOnClose.setChecked(rec963.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec960 != null) {
                            swtUseBranchImages.setChecked(rec960.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec987 != null) {
                            swtSaveImagesOnDevices.setChecked(rec987.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec959 != null) {
                            swtAccountSaleReturnRep.setChecked(rec959.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec958 != null) {
                            swtShowBubbleCounts.setChecked(rec958.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec956 != null) {
                            swtAddStoreLogoOnPrint.setChecked(rec956.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec961 != null) {
                            swtCompressAddressLinesOnPrint.setChecked(rec961.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec957 != null) {
                            swtPrintCashUpBlind.setChecked(rec957.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec954 != null) {
                            swtAllowHomeMap.setChecked(rec954.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec951 != null) {
                            swtAllowAdsDisplay.setChecked(rec951.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec949 != null) {
                            swtAllowSupplierPayment.setChecked(rec949.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec944 != null) {
                            swtPlaySoundOnNewOrder.setChecked(rec944.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec945 != null) {
                            swtPlaySoundOnNewGRV.setChecked(rec945.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec946 != null) {
                            swtPlaySoundOnNewParkSales.setChecked(rec946.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec942 != null) {
                            swtEnrollProductOnTransactionIfNotExist.setChecked(rec942.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec943 != null) {
                            swtUseTAX.setChecked(rec943.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec989 != null) {
                            swtForceCloudBalance.setChecked(rec989.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec990 != null) {
                            swtForceSafeModeOnAdminTills.setChecked(rec990.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec983 != null) {
                            swtForceCostOnItem.setChecked(rec983.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec988 != null) {
                            swtPrintOpenTillSlip.setChecked(rec988.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec986 != null) {
                            swtAllowSystemTipsNotifications.setChecked(rec986.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec950 != null) {
                            swtBlindCashUp.setChecked(rec950.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec953 != null) {
                            swtUseAmountValuesCashup.setChecked(rec953.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec103 != null) {
                            swtByPassCashierAsTillMaster.setChecked(rec103.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec104 != null) {
                            swtForceNewCashUpPerDay.setChecked(rec104.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec105 != null) {
                            swtPromptCashupSummary.setChecked(rec105.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec982 != null) {
                            swtAllowTenderMoreThanTransactionAmount.setChecked(rec982.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec106 != null) {
                            swtAutoCashUp.setChecked(rec106.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec939 != null) {
                            swtKeyboard.setChecked(rec939.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec940 != null) {
                            swtAllowStockAdj.setChecked(rec940.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec941 != null) {
                            swtAllowStockTake.setChecked(rec941.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec938 != null) {
                            swtAllowAllocatedReturns.setChecked(rec938.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec937 != null) {
                            swtAllowAccountReturns.setChecked(rec937.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec968 != null) {
                            swtAllowDeliveryTracking.setChecked(rec968.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec955 != null) {
                            swtAllowOrderPicking.setChecked(rec955.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec935 != null) {
                            swtAllowOrder.setChecked(rec935.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec936 != null) {
                            swtRequestLoyaltyNumberBeforeTransaction.setChecked(rec936.ParamValue.equalsIgnoreCase("Y"));
                        }

                        // Choice parameters keep their options in FieldDetails, separated by
                        // semicolons. For example, FieldDetails "A;B;C" gives a three-entry
                        // spinner, and Utils.getIndex finds ParamValue among those entries to
                        // choose the selection.
                        if (rec934 != null) {
                            String[] array = rec934.FieldDetails.split(";");
                            Utils.SetInputType(curActivity, spEOD, array);
                            int index = Utils.getIndex(array, rec934.ParamValue);
                            spEOD.setSelection(index);
                        }

                        if (rec971 != null) {
                            String[] array = rec971.FieldDetails.split(";");
                            Utils.SetInputType(curActivity, spSOD, array);
                            int index = Utils.getIndex(array, rec971.ParamValue);
                            spSOD.setSelection(index);
                        }

                        // Text parameters get their input type from FieldDetails through
                        // Utils.SetInputType before the stored value is placed in the field.
                        // String.valueOf turns a null ParamValue into the text "null".
                        if (rec933 != null) {
                            Utils.SetInputType(edtDynamicMaxItems, rec933.FieldDetails);
                            edtDynamicMaxItems.setText(String.valueOf(rec933.ParamValue));
                        }

                        // The label spinner gets a new adapter each time reset() runs. The stored
                        // template CODE is matched by building a SysPrintTemplate from it and
                        // searching with indexOf, which relies on SysPrintTemplate.equals.
                        if (rec1500 != null) {
                            SysPrintTemplateAdapter adapter = new SysPrintTemplateAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, finalLabelTemplates);
                            spPriceLabelTemplate.setAdapter(adapter);
                            try {
                                // Failures in matching the stored template are caught here, so the
                                // widgets set after this block still load.
                                spPriceLabelTemplate.setSelection(finalLabelTemplates.indexOf(new SysPrintTemplate(rec1500.ParamValue)));
                            } catch (Exception ex) {
                                ex.fillInStackTrace();
                            }
                        }

                        if (rec929 != null) {
                            swtAllowVAS.setChecked(rec929.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec930 != null) {
                            swtAllowDynamicBestSellerMenu.setChecked(rec930.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec931 != null) {
                            swtAllowDynamicPromotionMenu.setChecked(rec931.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec932 != null) {
                            swtAllowDynamicNewStockMenu.setChecked(rec932.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec909 != null) {
                            swtBackToMenuTrans.setChecked(rec909.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec920 != null) {
                            swtAllowQuickSale.setChecked(rec920.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec918 != null) {
                            swtKeepScreenOn.setChecked(rec918.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec952 != null) {
                            swtEODReport.setChecked(rec952.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec917 != null) {
                            swtPlaySoundOnSuccess.setChecked(rec917.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec914 != null) {
                            swtVibrateOnKeyPress.setChecked(rec914.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec915 != null) {
                            swtPlaySoundOnKeyPress.setChecked(rec915.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec916 != null) {
                            swtPlaySoundOnError.setChecked(rec916.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec928 != null) {
                            swtAllowDebtorPayment.setChecked(rec928.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec921 != null) {
                            swtAllowCashSale.setChecked(rec921.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec922 != null) {
                            swtAllowAccountSale.setChecked(rec922.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec923 != null) {
                            swtAllowCreditNote.setChecked(rec923.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec924 != null) {
                            swtAllowGRV.setChecked(rec924.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec925 != null) {
                            // Setting this switch can fire the listener registered in
                            // SetupControls, which shows or hides Pay In and Pay Out to match.
                            swtAllowExpenses.setChecked(rec925.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec926 != null) {
                            swtAllowPickups.setChecked(rec926.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec927 != null) {
                            swtAllowPurchasing.setChecked(rec927.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec900 != null) {
                            swtForceLineInput.setChecked(rec900.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec979 != null) {
                            swtAddItemOn3rdPartyOrder.setChecked(rec979.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec980 != null) {
                            swtListNewTerminalItemOnTop.setChecked(rec980.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec962 != null) {
                            swtForceQuickButtonLineInput.setChecked(rec962.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec901 != null) {
                            swtForceLineScanItem.setChecked(rec901.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec902 != null) {
                            swtShowParentItems.setChecked(rec902.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec903 != null) {
                            swtShowGridImages.setChecked(rec903.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec904 != null) {
                            swtEnableSecondaryScreen.setChecked(rec904.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec910 != null) {
                            swtUseStoreImage.setChecked(rec910.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec906 != null) {
                            swtShowOnlyItemsWithPricesOnBrowser.setChecked(rec906.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec907 != null) {
                            swtUseGIFAnimationOnStatusProgress.setChecked(rec907.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec911 != null) {
                            swtPromptToPrintSlip.setChecked(rec911.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec947 != null) {
                            swtAccountSaleReturnArea.setChecked(rec947.ParamValue.equalsIgnoreCase("Y"));
                        }

                        if (rec948 != null) {
                            swtViewStockByDefaultWH.setChecked(rec948.ParamValue.equalsIgnoreCase("Y"));
                        }

                        // The stock-menu spinner lists the FieldDetails entries. BehaviorSave
                        // stores the StripCode form of the selection, and the selection comes back
                        // only if getIndex finds that stored value among these entries.
                        if (rec905 != null) {
                            String[] array = rec905.FieldDetails.split(";");
                            Utils.SetInputType(curActivity, spTerminalWindowStockMenu, array);
                            int index = Utils.getIndex(array, rec905.ParamValue);
                            spTerminalWindowStockMenu.setSelection(index);
                        }

                        // Each tone spinner gets the same list of sound names. getListIndex finds
                        // the stored name, which BehaviorSave writes as the selected text without
                        // changing it.
                        if (rec973 != null) {
                            Utils.SetInputType(curActivity, spSalesOrderTone, soundNames);
                            int index = Utils.getListIndex(soundNames, rec973.ParamValue);
                            spSalesOrderTone.setSelection(index);
                        }

                        if (rec974 != null) {
                            Utils.SetInputType(curActivity, spParkSalesTone, soundNames);
                            int index = Utils.getListIndex(soundNames, rec974.ParamValue);
                            spParkSalesTone.setSelection(index);
                        }

                        if (rec975 != null) {
                            Utils.SetInputType(curActivity, spParkGRVTone, soundNames);
                            int index = Utils.getListIndex(soundNames, rec975.ParamValue);
                            spParkGRVTone.setSelection(index);
                        }

                        if (rec976 != null) {
                            Utils.SetInputType(curActivity, spInfoAlertTone, soundNames);
                            int index = Utils.getListIndex(soundNames, rec976.ParamValue);
                            spInfoAlertTone.setSelection(index);
                        }

                        if (rec977 != null) {
                            Utils.SetInputType(curActivity, spErrorAlertTone, soundNames);
                            int index = Utils.getListIndex(soundNames, rec977.ParamValue);
                            spErrorAlertTone.setSelection(index);
                        }

                        if (rec978 != null) {
                            Utils.SetInputType(curActivity, spSuccessAlertTone, soundNames);
                            int index = Utils.getListIndex(soundNames, rec978.ParamValue);
                            spSuccessAlertTone.setSelection(index);
                        }

                        if (rec919 != null) {
                            String[] array = rec919.FieldDetails.split(";");
                            Utils.SetInputType(curActivity, spTerminalQuickSaleMenu, array);
                            int index = Utils.getIndex(array, rec919.ParamValue);
                            spTerminalQuickSaleMenu.setSelection(index);
                        }

                        // 912 and 913 fill the width and height fields, which DeviceSave writes
                        // back as integers.
                        if (rec912 != null) {
                            Utils.SetInputType(edtLCDwidth, rec912.FieldDetails);
                            edtLCDwidth.setText(String.valueOf(rec912.ParamValue));
                        }

                        if (rec913 != null) {
                            Utils.SetInputType(edtLCDheight, rec913.FieldDetails);
                            edtLCDheight.setText(String.valueOf(rec913.ParamValue));
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        Log.e("PARAMETES_RESET", ex.getMessage());
                    }


                });


            } catch (Exception ex) {
                // If reading the records fails on the executor, the failure is logged and no
                // widget update is posted.
                ex.fillInStackTrace();
                Log.e("PARAMETES_RESET", ex.getMessage());
            }
        });
    }

    //Save parameters and settings
    void DeviceSave() {
        // Saves the device group: the LCD size fields, the secondary-screen, image, sound,
        // vibration, keyboard and keep-screen-on switches, and the EOD and SOD spinners. All
        // values are read from the widgets first and then written one by one. The first write that
        // fails shows its own message and returns, leaving earlier writes stored but creating no
        // triggers and skipping GENESIS.ini. Only after all eighteen writes succeed is a trigger
        // created for each number and the global settings reloaded.
        try {

            // Objects.requireNonNull throws when a field has no Editable, and the catch turns that
            // into an error dialog. Otherwise the text goes through Utils.String2Int, and
            // String.valueOf of the result is what gets stored, so "1024" is written as "1024".
            int width = Utils.String2Int(Objects.requireNonNull(edtLCDwidth.getText()).toString());
            int height = Utils.String2Int(Objects.requireNonNull(edtLCDheight.getText()).toString());

            // Every switch state becomes a "Y" or "N" string before any write, so all stored
            // values reflect the form at one moment.
            String swtShowGridImagesRec = swtShowGridImages.isChecked() ? "Y" : "N";
            String swtEnableSecondaryScreenRec = swtEnableSecondaryScreen.isChecked() ? "Y" : "N";
            String swtUseStoreImageRec = swtUseStoreImage.isChecked() ? "Y" : "N";
            String swtUseGIFAnimationOnStatusProgressRec = swtUseGIFAnimationOnStatusProgress.isChecked() ? "Y" : "N";
            String swtVibrateOnKeyPressRec = swtVibrateOnKeyPress.isChecked() ? "Y" : "N";
            String swtPlaySoundOnKeyPressRec = swtPlaySoundOnKeyPress.isChecked() ? "Y" : "N";
            String swtPlaySoundOnErrorRec = swtPlaySoundOnError.isChecked() ? "Y" : "N";
            String swtPlaySoundOnSuccessRec = swtPlaySoundOnSuccess.isChecked() ? "Y" : "N";
            String swtKeepScreenOnRec = swtKeepScreenOn.isChecked() ? "Y" : "N";
            String swtEODReportRec = swtEODReport.isChecked() ? "Y" : "N";
            // getSelectedItem returns null for a spinner with no entries, for example when reset()
            // found no 934 or 971 record. toString then throws into the catch below, and because
            // this happens before the writes, nothing in this group is saved.
            String spEODRec = spEOD.getSelectedItem().toString();
            spEODRec = Utils.StripCode(spEODRec);
            String spSODRec = spSOD.getSelectedItem().toString();
            spSODRec = Utils.StripCode(spSODRec);
            String swtKeyboardRec = swtKeyboard.isChecked() ? "Y" : "N";
            String swtPlaySoundOnNewOrderRec = swtPlaySoundOnNewOrder.isChecked() ? "Y" : "N";
            String swtPlaySoundOnNewGRVRec = swtPlaySoundOnNewGRV.isChecked() ? "Y" : "N";
            String swtPlaySoundOnNewParkSalesRec = swtPlaySoundOnNewParkSales.isChecked() ? "Y" : "N";

            // updateAppParam returns false when a write fails. Each write is checked on its own,
            // so the message names the setting that could not be saved.
            if (!myDB.updateAppParam("SYS", "SYS", 912, String.valueOf(width))) {//width
                curActivity.dlg.ErrorDialog("Couldn't save LCD Width. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 913, String.valueOf(height))) {//height
                curActivity.dlg.ErrorDialog("Couldn't save LCD Height. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 904, swtEnableSecondaryScreenRec)) {//screen secondary
                curActivity.dlg.ErrorDialog("Couldn't save Enable Secondary Screen. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 903, swtShowGridImagesRec)) {//grid images
                curActivity.dlg.ErrorDialog("Couldn't save Show Grid Images. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 910, swtUseStoreImageRec)) {//use store images
                curActivity.dlg.ErrorDialog("Couldn't save Use Store Image. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 914, swtVibrateOnKeyPressRec))//on key press vibration
            {
                curActivity.dlg.ErrorDialog("Couldn't save Vibrate On Key Press. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 939, swtKeyboardRec))//keyboard
            {
                curActivity.dlg.ErrorDialog("Couldn't save Activate Internal Keyboard. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 915, swtPlaySoundOnKeyPressRec))//on key press sound
            {
                curActivity.dlg.ErrorDialog("Couldn't save Play Sound On Key Press. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 916, swtPlaySoundOnErrorRec))//sound on error
            {
                curActivity.dlg.ErrorDialog("Couldn't save Play Sound On Error. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 917, swtPlaySoundOnSuccessRec))//sound on success
            {
                curActivity.dlg.ErrorDialog("Couldn't save Play Sound On Success. Please try again.");
                return;
            }


            if (!myDB.updateAppParam("SYS", "SYS", 944, swtPlaySoundOnNewOrderRec))//sound on new order
            {
                curActivity.dlg.ErrorDialog("Couldn't save Play Sound On New Order. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 945, swtPlaySoundOnNewGRVRec))//sound on new GRV
            {
                curActivity.dlg.ErrorDialog("Couldn't save Play Sound On New GRV. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 946, swtPlaySoundOnNewParkSalesRec))//sound on new park sales
            {
                curActivity.dlg.ErrorDialog("Couldn't save Play Sound On New Park Sales. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 907, swtUseGIFAnimationOnStatusProgressRec))//status progress animation
            {
                curActivity.dlg.ErrorDialog("Couldn't save the progress animation setting. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 918, swtKeepScreenOnRec))//keep screen on
            {
                curActivity.dlg.ErrorDialog("Couldn't save the keep-screen-on setting. Please try again.");
                return;
            }

            // 934 and 971 store the StripCode text of the EOD and SOD selections rather than "Y"
            // or "N".
            if (!myDB.updateAppParam("SYS", "SYS", 934, spEODRec))//auto eod
            {
                curActivity.dlg.ErrorDialog("Couldn't save EOD. Please try again.");
                return;
            }


            if (!myDB.updateAppParam("SYS", "SYS", 971, spSODRec))//auto sod
            {
                curActivity.dlg.ErrorDialog("Couldn't save SOD. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 952, swtEODReportRec))//auto eod report
            {
                curActivity.dlg.ErrorDialog("Couldn't save EOD Report. Please try again.");
                return;
            }


            // Triggers are created for every parameter written above, in a different order from
            // the writes. Each one carries the profile's company and branch, the table name
            // APP_PARAM, the action UPDATE and the parameter number as text. If
            // GENESIS.CurrentProfile is null, this step throws after all values are stored, and
            // the catch shows an error even though the writes took effect.
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(971), "");//auto sod
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(952), "");//auto eod report
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(939), "");//keyboard
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(934), "");//auto eod
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(904), "");//screen secondary
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(912), "");//width
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(913), "");//height
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(903), "");//grid images
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(910), "");//use store images
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(914), "");//on key press vibration
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(915), "");//on key press sound
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(916), "");//sound on error
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(917), "");//sound on success
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(907), "");//status animation
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(918), "");//keep screen on
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(944), "");//sound on new order
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(945), "");//sound on new GRV
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(946), "");//sound on new park sales

            // Reloads global settings through GENESIS.ini on the UI thread, once every value and
            // trigger is stored.
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
            curActivity.dlg.SuccessDialog("Device Settings saved.");

        } catch (Exception e) {
            // Any exception, including one from a trigger or from GENESIS.ini after the writes, is
            // reported by its message only. Values already written stay stored.
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Saves the behaviour group of forty-three parameters in the same way DeviceSave saves the
     * device group: read all widgets, write each value, stop at the first failed write, then
     * create one APP_PARAM UPDATE trigger per parameter and reload GENESIS. Most failures share
     * one generic message, so the dialog names the failed setting only for the writes that have
     * their own text.
     */
    void BehaviorSave() {
        try {

            String enrollProduct = swtEnrollProductOnTransactionIfNotExist.isChecked() ? "Y" : "N";
            String swtUseTAXRec = swtUseTAX.isChecked() ? "Y" : "N";
            String forceCloudBalance = swtForceCloudBalance.isChecked() ? "Y" : "N";
            String forceSafeModeOnAdminTills = swtForceSafeModeOnAdminTills.isChecked() ? "Y" : "N";
            String swtPrintOpenTillSlipRec = swtPrintOpenTillSlip.isChecked() ? "Y" : "N";
            String swtForceCostOnItemRec = swtForceCostOnItem.isChecked() ? "Y" : "N";
            String swtAllowFuzzySearchRec = swtAllowFuzzySearch.isChecked() ? "Y" : "N";
            String swtAllowSystemTipsNotificationsRec = swtAllowSystemTipsNotifications.isChecked() ? "Y" : "N";
            String swtBlindCashUpRec = swtBlindCashUp.isChecked() ? "Y" : "N";
            String swtUseAmountValuesCashupRec = swtUseAmountValuesCashup.isChecked() ? "Y" : "N";
            String swtByPassCashierAsTillMasterRec = swtByPassCashierAsTillMaster.isChecked() ? "Y" : "N";
            String swtForceNewCashUpPerDayRec = swtForceNewCashUpPerDay.isChecked() ? "Y" : "N";
            String swtPromptCashupSummaryRec = swtPromptCashupSummary.isChecked() ? "Y" : "N";
            String swtAllowTenderMoreThanTransactionAmountRec = swtAllowTenderMoreThanTransactionAmount.isChecked() ? "Y" : "N";
            String swtForceLineInputRec = swtForceLineInput.isChecked() ? "Y" : "N";
            String swtAddItemOn3rdPartyOrderRec = swtAddItemOn3rdPartyOrder.isChecked() ? "Y" : "N";
            String swtListNewTerminalItemOnTopRec = swtListNewTerminalItemOnTop.isChecked() ? "Y" : "N";
            String swtForceQuickButtonLineInputRec = swtForceQuickButtonLineInput.isChecked() ? "Y" : "N";
            String swtForceLineScanItemRec = swtForceLineScanItem.isChecked() ? "Y" : "N";
            String swtShowParentItemsRec = swtShowParentItems.isChecked() ? "Y" : "N";
            String swtShowOnlyItemsWithPricesOnBrowserRec = swtShowOnlyItemsWithPricesOnBrowser.isChecked() ? "Y" : "N";
            // The two menu spinners store the StripCode form of their selection, while the six
            // tone spinners read below store their selected names unchanged. Any of these spinners
            // with no entries makes getSelectedItem return null, which aborts the save before any
            // write.
            String spTerminalWindowStockMenuRec = spTerminalWindowStockMenu.getSelectedItem().toString();
            spTerminalWindowStockMenuRec = Utils.StripCode(spTerminalWindowStockMenuRec);
            String swtBackToMenuTransRec = swtBackToMenuTrans.isChecked() ? "Y" : "N";
            String swtPromptToPrintSlipRec = swtPromptToPrintSlip.isChecked() ? "Y" : "N";
            String swtAccountSaleReturnAreaRec = swtAccountSaleReturnArea.isChecked() ? "Y" : "N";
            String swtViewOnStockByDefaultRec = swtViewStockByDefaultWH.isChecked() ? "Y" : "N";
            String spTerminalQuickSaleMenuRec = spTerminalQuickSaleMenu.getSelectedItem().toString();
            spTerminalQuickSaleMenuRec = Utils.StripCode(spTerminalQuickSaleMenuRec);
            String blindCashUpRec = swtPrintCashUpBlind.isChecked() ? "Y" : "N";
            String addStoreLogoOnPrintRec = swtAddStoreLogoOnPrint.isChecked() ? "Y" : "N";
            String showBubbleCountsRec = swtShowBubbleCounts.isChecked() ? "Y" : "N";
            String accountSaleReturnRepRec = swtAccountSaleReturnRep.isChecked() ? "Y" : "N";
            String useBranchImagesRec = swtUseBranchImages.isChecked() ? "Y" : "N";
            String saveImagesOnDevicesRec = swtSaveImagesOnDevices.isChecked() ? "Y" : "N";
            String compressAddressLinesOnPrintRec = swtCompressAddressLinesOnPrint.isChecked() ? "Y" : "N";
            String swtPrintPickingSlipBeforeTenderRec = swtPrintPickingSlipBeforeTender.isChecked() ? "Y" : "N";
            String swtLogoutOnCloseRec = swtLogoutOnClose.isChecked() ? "Y" : "N";
            String swtLogoutOnTillCloseRec = swtLogoutOnTillClose.isChecked() ? "Y" : "N";
            String spSalesOrderToneRec = spSalesOrderTone.getSelectedItem().toString();
            String spParkSalesToneRec = spParkSalesTone.getSelectedItem().toString();
            String spParkGRVToneRec = spParkGRVTone.getSelectedItem().toString();
            String spInfoToneRec = spInfoAlertTone.getSelectedItem().toString();
            String spErrorToneRec = spErrorAlertTone.getSelectedItem().toString();
            String spSuccessToneRec = spSuccessAlertTone.getSelectedItem().toString();

            // The writes start with the highest-numbered switches. Because a failure returns at
            // once, this order decides which settings are already stored when a write fails.
            if (!myDB.updateAppParam("SYS", "SYS", 990, forceSafeModeOnAdminTills)) {//forceSafeModeOnAdminTills
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 989, forceCloudBalance)) {//forceCloudBalance
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 988, swtPrintOpenTillSlipRec)) {//print open till slip
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 987, saveImagesOnDevicesRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 103, swtByPassCashierAsTillMasterRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 104, swtForceNewCashUpPerDayRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 105, swtPromptCashupSummaryRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 986, swtAllowSystemTipsNotificationsRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 985, swtAllowFuzzySearchRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 984, swtLogoutOnTillCloseRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 983, swtForceCostOnItemRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 982, swtAllowTenderMoreThanTransactionAmountRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 980, swtListNewTerminalItemOnTopRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 979, swtAddItemOn3rdPartyOrderRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            // The tone parameters 973 to 978 are written from the spinner text read above and
            // later matched by reset() against the current sound name list.
            if (!myDB.updateAppParam("SYS", "SYS", 976, spInfoToneRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 977, spErrorToneRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 978, spSuccessToneRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 973, spSalesOrderToneRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 974, spParkSalesToneRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 975, spParkGRVToneRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }


            if (!myDB.updateAppParam("SYS", "SYS", 963, swtLogoutOnCloseRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 964, swtPrintPickingSlipBeforeTenderRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 959, accountSaleReturnRepRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 961, compressAddressLinesOnPrintRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }


            if (!myDB.updateAppParam("SYS", "SYS", 960, useBranchImagesRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 943, swtUseTAXRec))//VAT
            {
                curActivity.dlg.ErrorDialog("Couldn't save the VAT setting. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 950, swtBlindCashUpRec))//blind cash-up
            {
                curActivity.dlg.ErrorDialog("Couldn't save Blind Cash-Up. Please try again.");
                return;
            }


            if (!myDB.updateAppParam("SYS", "SYS", 956, addStoreLogoOnPrintRec))//add logo on print
            {
                curActivity.dlg.ErrorDialog("Couldn't save Add Logo On Print. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 957, blindCashUpRec))//print on blind cash-up
            {
                curActivity.dlg.ErrorDialog("Couldn't save Print On Blind Cash-Up. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 958, showBubbleCountsRec))//show bubble counts
            {
                curActivity.dlg.ErrorDialog("Couldn't save Show Bubble. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 953, swtUseAmountValuesCashupRec))//use cash-up values
            {
                curActivity.dlg.ErrorDialog("Couldn't save Use Cash-Up Values. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 942, enrollProduct)) {
                curActivity.dlg.ErrorDialog("Couldn't save the product enrollment setting. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 909, swtBackToMenuTransRec))//back to menu transaction
            {
                curActivity.dlg.ErrorDialog("Couldn't save the back-to-menu setting. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 900, swtForceLineInputRec))//force line input
            {
                curActivity.dlg.ErrorDialog("Couldn't save Force Line Input. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 962, swtForceQuickButtonLineInputRec))//force quick button line input
            {
                curActivity.dlg.ErrorDialog("Couldn't save Force Quick Button Line Input. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 901, swtForceLineScanItemRec))//ForceLineScanItem
            {
                curActivity.dlg.ErrorDialog("Couldn't save Force Line Scan Item. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 902, swtShowParentItemsRec))//ShowParentItems
            {
                curActivity.dlg.ErrorDialog("Couldn't save Show Parent Items. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 905, spTerminalWindowStockMenuRec))//Terminal Window Stock Menu
            {
                curActivity.dlg.ErrorDialog("Couldn't save Terminal Window Stock Menu. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 947, swtAccountSaleReturnAreaRec))//Account Sale Return Area
            {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 948, swtViewOnStockByDefaultRec))//View stock by default warehouse
            {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 906, swtShowOnlyItemsWithPricesOnBrowserRec))//ShowOnlyItemsWithPricesOnBrowser
            {
                curActivity.dlg.ErrorDialog("Couldn't save the priced-items-only setting. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 911, swtPromptToPrintSlipRec))//PromptToPrintSlip
            {
                curActivity.dlg.ErrorDialog("Couldn't save Prompt To Print Slip. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 919, spTerminalQuickSaleMenuRec))//Quick Sale Menu
            {
                curActivity.dlg.ErrorDialog("Couldn't save Quick Sale Menu. Please try again.");
                return;
            }


            // One trigger per parameter written above, forty-three in all, created only after
            // every write has succeeded. A null CurrentProfile throws here after all values are
            // stored, and the catch then shows an error.
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(942), "");//Enroll Product
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(943), "");//VAT
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(988), "");//print open till slip
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(901), "");//ForceLineScanItem
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(902), "");//ShowParentItems
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(905), "");//Terminal Window Stock Menu
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(906), "");//ShowOnlyItemsWithPricesOnBrowser
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(900), "");//force line input
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(911), "");//PromptToPrintSlip
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(919), "");//Quick Sale Menu
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(909), "");//back to menu transaction
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(947), "");//account sale return area
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(948), "");//view stock by default warehouse
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(950), "");//blind cash up
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(953), "");//cash up values
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(956), "");//add logo on print
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(957), "");//print on blind cash-up
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(958), "");//show bubble
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(959), "");//account sale return rep
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(960), "");//use branch images
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(961), "");//compress address lines on print
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(962), "");//quick line input
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(963), "");//logout on close
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(964), "");//print picking slip before tender
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(973), "");//orderTone
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(974), "");//parkSalesTone
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(975), "");//parkGrvTone
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(976), "");//infoTone
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(977), "");//errorTone
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(978), "");//successTone
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(979), "");//addItemOn3rdPartyOrder
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(980), "");//listNewTerminalItemOnTop
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(982), "");//tender more than transaction amount
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(983), "");//force cost on item
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(984), "");//logout on till close
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(985), "");//fuzzy search
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(989), "");//force cloud balance
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(990), "");//force safe mode on admin tills
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(986), "");//system tips notifications
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(987), "");//save images on devices
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(103), "");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(104), "");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(105), "");
            // Reloads global settings through GENESIS.ini once all values and triggers are stored,
            // before the success message is shown.
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);

            curActivity.dlg.SuccessDialog("App behavior settings saved.");

        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Saves the permission group of thirty-four parameters, including the dynamic max item count
     * and the price label template. It uses the same steps as the other save methods: read, write
     * until the first failure, then create triggers and reload. It is bound to btnOkParam and
     * writes every switch in the group, even when the permissions section is hidden.
     */
    void GeneralSave() {
        try {


            String swtAutoCashUpRec = swtAutoCashUp.isChecked() ? "Y" : "N";
            String swtAllowQuickSaleRec = swtAllowQuickSale.isChecked() ? "Y" : "N";
            String swtAllowCashSaleRec = swtAllowCashSale.isChecked() ? "Y" : "N";
            String swtAllowAccountSaleRec = swtAllowAccountSale.isChecked() ? "Y" : "N";
            String swtAllowCreditNoteRec = swtAllowCreditNote.isChecked() ? "Y" : "N";
            String swtAllowGRVRec = swtAllowGRV.isChecked() ? "Y" : "N";
            String swtAllowExpensesRec = swtAllowExpenses.isChecked() ? "Y" : "N";
            String swtAllowPickupsRec = swtAllowPickups.isChecked() ? "Y" : "N";
            String swtAllowPurchasingRec = swtAllowPurchasing.isChecked() ? "Y" : "N";
            String swtAllowDebtorPaymentRec = swtAllowDebtorPayment.isChecked() ? "Y" : "N";
            String swtAllowSupplierPaymentRec = swtAllowSupplierPayment.isChecked() ? "Y" : "N";
            String swtAllowVASRec = swtAllowVAS.isChecked() ? "Y" : "N";
            String swtAllowDynamicBestSellerMenuRec = swtAllowDynamicBestSellerMenu.isChecked() ? "Y" : "N";
            String swtAllowDynamicPromotionMenuRec = swtAllowDynamicPromotionMenu.isChecked() ? "Y" : "N";
            String swtAllowDynamicNewStockMenuRec = swtAllowDynamicNewStockMenu.isChecked() ? "Y" : "N";
            String swtRequestLoyaltyNumberBeforeTransactionRec = swtRequestLoyaltyNumberBeforeTransaction.isChecked() ? "Y" : "N";
            String swtAllowOrderRec = swtAllowOrder.isChecked() ? "Y" : "N";
            // A null Editable makes requireNonNull throw before any write. Otherwise the text goes
            // through Utils.String2Int and is stored under 933 as the decimal text of the integer.
            int dynamicMaxItems = Utils.String2Int(Objects.requireNonNull(edtDynamicMaxItems.getText()).toString());
            // The spinner items here are SysPrintTemplate objects, so the cast is needed to reach
            // CODE. An empty spinner gives null, and the template is then stored as an empty
            // string under 1500.
            String priceLabelTemplate = spPriceLabelTemplate.getSelectedItem() != null ? ((SysPrintTemplate) spPriceLabelTemplate.getSelectedItem()).CODE : "";
            String swtAllowAccountReturnsRec = swtAllowAccountReturns.isChecked() ? "Y" : "N";
            String swtAllowAllocatedReturnsRec = swtAllowAllocatedReturns.isChecked() ? "Y" : "N";
            String swtAllowStockAdjRec = swtAllowStockAdj.isChecked() ? "Y" : "N";
            String swtAllowStockTakeRec = swtAllowStockTake.isChecked() ? "Y" : "N";
            String swtAllowAdsDisplayRec = swtAllowAdsDisplay.isChecked() ? "Y" : "N";
            String swtAllowHomeMapRec = swtAllowHomeMap.isChecked() ? "Y" : "N";
            String swtAllowOrderPickingRec = swtAllowOrderPicking.isChecked() ? "Y" : "N";
            String swtAllowPayOutRec = swtAllowPayOut.isChecked() ? "Y" : "N";
            String swtAllowPayInRec = swtAllowPayIn.isChecked() ? "Y" : "N";
            String swtAllowCuttingTableRec = swtAllowCuttingTable.isChecked() ? "Y" : "N";
            String allowDeliveryTracking = swtAllowDeliveryTracking.isChecked() ? "Y" : "N";
            String allowDashboardStockEnroll = swtAllowDashboardStockEnroll.isChecked() ? "Y" : "N";
            String allowNewsArticles = swtAllowNewsArticles.isChecked() ? "Y" : "N";
            String allowOrderMonitoringScreen = swtAllowOrderMonitoringScreen.isChecked() ? "Y" : "N";
            String allowGeneratingVoucher = swtAllowGeneratingVoucher.isChecked() ? "Y" : "N";

            // Writes start with the voucher and template parameters and end with delivery
            // tracking. A failed write returns at once, so the later parameters keep their old
            // values and no trigger is raised for any of them.
            if (!myDB.updateAppParam("SYS", "SYS", 981, allowGeneratingVoucher))//generating voucher
            {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 1500, priceLabelTemplate))//price label template
            {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 972, allowOrderMonitoringScreen))//order monitoring screen
            {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }


            if (!myDB.updateAppParam("SYS", "SYS", 969, allowDashboardStockEnroll))//stock enrollment on dashboard
            {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }


            if (!myDB.updateAppParam("SYS", "SYS", 970, allowNewsArticles))//news articles
            {
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }
            // Pay Out and Pay In are saved even while they are hidden because expenses are off,
            // keeping whatever state reset() last gave them.
            if (!myDB.updateAppParam("SYS", "SYS", 965, swtAllowPayOutRec))//pay out
            {
                curActivity.dlg.ErrorDialog("Couldn't save Pay Out. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 966, swtAllowPayInRec))//pay in
            {
                curActivity.dlg.ErrorDialog("Couldn't save Pay In. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 967, swtAllowCuttingTableRec))//cutting table
            {
                curActivity.dlg.ErrorDialog("Couldn't save Cutting Table. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 106, swtAutoCashUpRec))//auto cash-up
            {
                curActivity.dlg.ErrorDialog("Couldn't save Auto Cashup. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 920, swtAllowQuickSaleRec))//quick sale
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Quick Sale. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 921, swtAllowCashSaleRec))//cash sale
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Cash Sale. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 922, swtAllowAccountSaleRec))//account sale
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Account Sale. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 923, swtAllowCreditNoteRec))//cash sale return
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Cash Returns. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 937, swtAllowAccountReturnsRec))//account returns
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Account Returns. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 924, swtAllowGRVRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save Allow GRV. Please try again.");
                return; //grv
            }

            if (!myDB.updateAppParam("SYS", "SYS", 940, swtAllowStockAdjRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Stock Adjustment. Please try again.");
                return; //stock adjustment
            }

            if (!myDB.updateAppParam("SYS", "SYS", 941, swtAllowStockTakeRec)) {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Stock Take. Please try again.");
                return; //stock take
            }

            if (!myDB.updateAppParam("SYS", "SYS", 925, swtAllowExpensesRec)) {//expenses
                curActivity.dlg.ErrorDialog("Couldn't save Allow Expenses. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 926, swtAllowPickupsRec))//pick ups
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Pickups. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 927, swtAllowPurchasingRec)) {//purchasing
                curActivity.dlg.ErrorDialog("Couldn't save Allow Purchasing. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 928, swtAllowDebtorPaymentRec)) {//debtor payment
                curActivity.dlg.ErrorDialog("Couldn't save Allow Debtor Payment. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 949, swtAllowSupplierPaymentRec)) {//supplier payment
                curActivity.dlg.ErrorDialog("Couldn't save Allow Supplier Payment. Please try again.");
                return;
            }


            if (!myDB.updateAppParam("SYS", "SYS", 935, swtAllowOrderRec)) {//order
                curActivity.dlg.ErrorDialog("Couldn't save Allow Order on Till. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 955, swtAllowOrderPickingRec))//order picking
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Order Picking. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 936, swtRequestLoyaltyNumberBeforeTransactionRec))//loyalty number
            {
                curActivity.dlg.ErrorDialog("Couldn't save the loyalty number setting. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 929, swtAllowVASRec))//vas
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow VAS. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 930, swtAllowDynamicBestSellerMenuRec))//best seller menu
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Dynamic Best Seller Menu. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 931, swtAllowDynamicPromotionMenuRec))//promotion menu
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Dynamic Promotion Menu. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 932, swtAllowDynamicNewStockMenuRec))//new stock menu
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Dynamic New Stock Menu. Please try again.");
                return;
            }


            if (!myDB.updateAppParam("SYS", "SYS", 951, swtAllowAdsDisplayRec))//ads display
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Ads Display. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 954, swtAllowHomeMapRec))//home map
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Home Map. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 938, swtAllowAllocatedReturnsRec))//invoice allocated returns
            {
                curActivity.dlg.ErrorDialog("Couldn't save Allow Invoice Allocated Returns. Please try again.");
                return;
            }

            // 933 is written as String.valueOf of the parsed integer read before the writes began.
            if (!myDB.updateAppParam("SYS", "SYS", 933, String.valueOf(dynamicMaxItems))) {//dynamic max items
                curActivity.dlg.ErrorDialog("Couldn't save Dynamic Max Items. Please try again.");
                return;
            }

            if (!myDB.updateAppParam("SYS", "SYS", 968, allowDeliveryTracking)) {//delivery tracking
                curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");
                return;
            }

            // One trigger per written parameter, each tagged with the profile's company and
            // branch. A null CurrentProfile throws here after all values are stored.
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(106), "");//auto cash-up
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(940), "");//stock adjustment
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(941), "");//stock take
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(938), "");//invoice allocated returns
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(937), "");//account returns
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(934), "");//auto eod
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(935), "");//order
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(936), "");//loyalty number
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(929), "");//vas
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(930), "");//best seller menu
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(931), "");//promotion menu
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(932), "");//new stock menu
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(933), "");//dynamic max items
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(920), "");//quick sale
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(921), "");//cash sale
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(922), "");//account sale
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(923), "");//cash sale return
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(928), "");//debtor payment
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(927), "");//purchasing
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(926), "");//pick up
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(925), "");//expenses
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(924), "");//grv
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(949), "");//supplier payment
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(951), "");//ads display
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(954), "");//home map
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(955), "");//order picking
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(965), "");//pay out
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(966), "");//pay in
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(967), "");//cutting table
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(968), "");//delivery tracking
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(969), "");//stock enrollment on dashboard
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(970), "");//news articles
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(972), "");//order monitoring screen
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(1500), "");//price label template
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", String.valueOf(981), "");//generating voucher

            // GENESIS.ini runs before the success message, so a failure there shows an error even
            // though every value and trigger is already stored.
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);

            curActivity.dlg.SuccessDialog("App permissions saved.");

        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Stops the executor when the view goes away and installs a fresh one. The fragment instance
     * can outlive its view and build a new one later, and that view's reset() needs a working
     * executor.
     */
    @Override
    public void onDestroyView() {
        try {
            // shutdownNow discards queued tasks, such as a pending reset(), and interrupts the
            // running task, which stops only if that task responds to interruption. Rows an XML
            // restore has already written stay written.
            executor.shutdownNow();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // Replaced before calling super, so later reset() calls on this instance go to a live
        // executor instead of being rejected with RejectedExecutionException by a shut-down one.
        executor = Executors.newSingleThreadExecutor();
        super.onDestroyView();
    }

    /**
     * Final cleanup: shuts down the executor installed in onDestroyView and closes the database
     * helper taken in onCreateView. Each step has its own try block, so a failure in one does not
     * stop the other or the superclass call.
     */
    @Override
    public void onDestroy() {
        try {
            executor.shutdownNow();
        } catch (Exception e) {
            e.fillInStackTrace();
        }


        try {
            // If onCreateView found no activity, myDB was not assigned there, and any exception
            // from closing it is caught below.
            myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        super.onDestroy();
    }


}
