package za.co.melsania.standalonetill.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.textfield.TextInputEditText;
import org.jetbrains.annotations.NotNull;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PriceGrid;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.model.TrolleyItemSubs;
import za.co.melsania.genesissystems.views.SettingsActivity;
import za.co.melsania.genesissystems.views.selects.SelectDebtorActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectDocumentActivity;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.TerminalDisplayActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerComboItemsAdapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerTrolleyAdapter;
import za.co.melsania.standalonetill.views.widgets.StockItemAdapter2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.model.TrolleyImports;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import za.co.melsania.standalonetill.views.widgets.GridQuickMenuAdapter;
import za.co.melsania.genesissystems.model.STKQuickScan;
import android.widget.GridView;

/**
 * The sale screen: sales, returns, account sales and returns, orders and quotes, quick and cutting
 * sales. Items scanned, typed or picked go into the trolley (temp.db my_trolley) through
 * ValidateTrolleyStock, which prices them with TILL_UTIL; the lines can be edited, deleted, parked
 * and recalled, documents imported, and DocDone hands the document to PayTerminalActivity. Its
 * "CODE" result comes back through ActivityResultHandler to SaveDocument, which saves the sale
 * with DocumentUtil.SaveSale and prints it through SaleReceiptPrinter, then EndSale starts the
 * next sale.
 * Extras: POSTILL, USERGROUP, USER, ACCOUNT (DEBMaster), TXTP (SysTxTp), DOCHEADER (a document to
 * resume or import), PROCESS_TYPE (QUICK, CUTTING), UPDATEORDER, IMPORTCSV, UNALLOCATE (a return
 * without an invoice), REP, WH, BRANCH, COMPANY, SUPERVISOR and TILLUSER.
 */
public class TerminalActivity extends GlobalTerminal {
    private static final String TAG = "TERMINAL";

    public DEBMaster curDebtor;
    public DEBBalance curDEBBalance;
    public DOCHeader curDocument;
    /** The company's cash account (CO_Param 76); it skips the debtor status checks. */
    public String DEF_CASH_ACCOUNT = "";
    /** Print jobs that carry their own printer (cage slips), sent by SaleReceiptPrinter.PrintLoop. */
    public final List<MyPrintJob> GENERIC_PRINT_JOBS = new ArrayList<>();

    /** The invoice a return is made against, its type, and whether the return is unallocated. */
    public String gHReturnInvoice = "";
    public String gHReturnTxTp = "";
    public boolean gHUnAllocated = false;

    private RecyclerView listDoc;
    private View HeaderView;
    private TextView lblDebtorInfo;

    boolean new_doc = true;
    private String TillUser = "";
    private String gHSupervisor = "";
    private String gDSupervisor2 = "";
    private String query = "";

    private final List<String> transSales = new ArrayList<>();
    private final List<String> transReturns = new ArrayList<>();

    private boolean ForceLineInput;
    private boolean ForceValidateInputs;
    private boolean UPDATEORDER = false;
    private boolean IMPORTCSV = false;
    private String PROCESS_TYPE = "";
    /** A document passed in DOCHEADER: a parked sale, an order or an invoice to continue. */
    private DOCHeader startHeader;
    private SaleReceiptPrinter receiptPrinter;

    /**
     * Registered as a field initializer so it exists before the activity starts. Every screen this
     * one opens reports back to ActivityResultHandler.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this));

    /**
     * Status "0" tells the caller the screen was left without completing a sale.
     */
    @Override
    public void Out(){
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        setResult(Activity.RESULT_OK, intent);
        curActivity.finish();
    }

    void DB_INI(){
        // Both lists are cleared first so a later DB_INI call from the "xx" result does not add
        // duplicates.
        transSales.clear();
        transSales.addAll(Arrays.asList("POSCSH", "POSASL"));
        transReturns.clear();
        transReturns.addAll(Arrays.asList("POSCSR", "POSART"));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras of an unexpected type are ignored, and the field keeps its previous value.
            if (extras.containsKey("POSTILL")) {
                Object obj = extras.get("POSTILL");
                if (obj instanceof POSTillMaster) {
                    curPOSTill = (POSTillMaster) obj;
                }
            }
            if (extras.containsKey("USERGROUP")) {
                Object obj = extras.get("USERGROUP");
                if (obj instanceof SysUserGroup) {
                    curUserGroup = (SysUserGroup) obj;
                }
            }
            if (extras.containsKey("USER")) {
                Object obj = extras.get("USER");
                if (obj instanceof SysUser) {
                    curUser = (SysUser) obj;
                }
            }
            if (extras.containsKey("DOCHEADER")) {
                Object obj = extras.get("DOCHEADER");
                if (obj instanceof DOCHeader) {
                    startHeader = (DOCHeader) obj;
                }
            }
            if (extras.containsKey("DOCUMENT")) {
                Object obj = extras.get("DOCUMENT");
                if (obj instanceof DOCHeader) {
                    startHeader = (DOCHeader) obj;
                }
            }
            if (extras.containsKey("ACCOUNT")) {
                Object obj = extras.get("ACCOUNT");
                if (obj instanceof DEBMaster) {
                    curDebtor = (DEBMaster) obj;
                }
            }
            if (extras.containsKey("REP")) {
                Object obj = extras.get("REP");
                if (obj instanceof SysSalesRep) {
                    curRep = (SysSalesRep) obj;
                }
            }
            if (extras.containsKey("WH")) {
                Object obj = extras.get("WH");
                if (obj instanceof SYSWH) {
                    curWH = (SYSWH) obj;
                }
            }
            if (extras.containsKey("TXTP")) {
                Object obj = extras.get("TXTP");
                if (obj instanceof SysTxTp) {
                    curTxTp = (SysTxTp) obj;
                }
            }
            if (extras.containsKey("BRANCH")) {
                Object obj = extras.get("BRANCH");
                if (obj instanceof SysBranch) {
                    curBranch = (SysBranch) obj;
                }
            }
            if (extras.containsKey("COMPANY")) {
                Object obj = extras.get("COMPANY");
                if (obj instanceof SysCompany) {
                    curCompany = (SysCompany) obj;
                }
            }
            if (extras.containsKey("PROCESS_TYPE")) {
                String process = extras.getString("PROCESS_TYPE");
                PROCESS_TYPE = process == null ? "" : process;
            }
            UPDATEORDER = extras.getBoolean("UPDATEORDER", false);
            IMPORTCSV = extras.getBoolean("IMPORTCSV", false);
            gHUnAllocated = extras.getBoolean("UNALLOCATE", false);
            if (extras.containsKey("SUPERVISOR")) {
                gHSupervisor = extras.getString("SUPERVISOR");
            }
            if (extras.containsKey("TILLUSER")) {
                TillUser = extras.getString("TILLUSER");
            }
        }
        // Global parameters are reloaded only when GENESIS reports a restart is needed. With no
        // current profile the screen closes with Status "0".
        if(GENESIS.NeedsRestart()){
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }
        if(GENESIS.CurrentProfile == null){
           Out();
           return;
        }
        // The default price code comes from BR_Param 6, falling back to "01" when empty.
        PRICECODE = Utils.Number_Map_String(GENESIS.BR_Param, 6);
        if(PRICECODE.isEmpty()){
            PRICECODE = "01";
        }
        COST_METHOD = Utils.Number_Map_String(GENESIS.CO_Param, 3);
        DEF_CASH_ACCOUNT = Utils.Number_Map_String(GENESIS.CO_Param, 76);
        if (PROCESS_TYPE.isEmpty()) {
            PROCESS_TYPE = session.PROCESS_TYPE;
        }
    }

    void loadHeader_Controls(){
        HeaderView = findViewById(R.id.mainTop);
        txtLogo = findViewById(R.id.txtHeader);
        lblPageTitle = findViewById(R.id.lblPageTitle);
        lblDebtorInfo = findViewById(R.id.lblDebtorInfo);

        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(v -> DocDone());

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> Out());
    }

    /** Return types colour the header red and sale types green; other types keep the layout colour. */
    void HeaderColours(){
        if (curDocument == null || HeaderView == null) {
            return;
        }
        if(transReturns.contains(curDocument.TXTP.toUpperCase())){
            HeaderView.setBackgroundColor(getResources().getColor(R.color.colorRed));
            txtLogo.setTextColor(getResources().getColor(R.color.colorWhite));
        }else if(transSales.contains(curDocument.TXTP.toUpperCase())){
            HeaderView.setBackgroundColor(getResources().getColor(R.color.colorGreen));
            txtLogo.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty);
        Utils.DisplayImage(curActivity, GENESIS.Full_IMAGE_URL_360, imgEmpty);
    }

    private void ShowRecords(boolean show_list) {
        MessageEmpty.setText(Utils.fromHtml("No Items In Trolley"));
        if (show_list) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    void loadMain_Controls(){
        Button btnEdit = findViewById(R.id.btnEdit);
        FloatingActionButton btnScanner = findViewById(R.id.btnScanner);
        FloatingActionButton btnQuickMenu = findViewById(R.id.btnQuickMenu);
        vwStockcode = findViewById(R.id.vwStockcode);
        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);
        txtTotal = findViewById(R.id.txtTotal);
        txtSubTotal = findViewById(R.id.txtSubTotal);

        btnEdit.setOnClickListener(view -> DocMenu());
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        edtStockcode.setOnKeyListener((v, keyCode, event) -> {
            // ENTER or SEARCH on key-down only, so the action is not fired twice.
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
                edtStockcode.setText("");
                if (!query.isEmpty()) {
                    // "?" or "." opens the stock selector instead of searching.
                    if (query.equalsIgnoreCase("?") || query.equalsIgnoreCase(".")) {
                        OpenStockSelect();
                    } else {
                        ScanRecords(curWH.WH, query);
                    }
                }
                return true;
            }
            return false;
        });
        btnScanner.setOnClickListener(v -> OpenScanner());
        btnQuickMenu.setOnClickListener(v -> OpenStockSelect());

        SetupPage();
    }

    /** Opens the stock selector; a single pick returns STKMASTER, a checklist STKMASTERS. */
    void OpenStockSelect(){
        try {
            Intent openSelect = new Intent(curActivity, SelectStockActivity.class);
            openSelect.putExtra("USERCODE", session.USERCODE);
            openSelect.putExtra("SELECTABLE", true);
            openSelect.putExtra("PRICECODE", PRICECODE);
            openSelect.putExtra("WH", curWH.WH);
            launchActivity.launch(openSelect);
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Starts one scan. The volume keys and the floating button both come here. As on the payment
     * screen, a device with a camera scans on the camera-scan sale screen (its DONE comes back to
     * ActivityResultHandler, which finishes the sale); otherwise thirdPartyUtil scans once.
     */
    void OpenScanner(){
        if (Utils.isCameraAvailable(curActivity)) {
            launchActivity.launch(saleIntent(ScanTerminalActivity.class));
            return;
        }
        thirdPartyUtil.stopScanning();
        thirdPartyUtil.scanCode(result -> runOnUiThread(() -> {
            thirdPartyUtil.stopScanning();
            if (result != null && result.code() != null && !result.code().isEmpty()) {
                query = result.code();
                edtStockcode.setText("");
                ScanRecords(curWH.WH, query);
            }
        }));
    }


    /**
     * Fills the quick-menu grid beside the trolley with the quick-scan buttons (a submenu's when
     * SubmenuCode is set). A button with no stock code opens its submenu; an item button adds its
     * stock item as a scan does. The empty view shows when there are no buttons.
     */
    void LoadQuickMenu(final String SubmenuCode){
        try {
            GridView lstMenu = findViewById(R.id.lstMenu);
            View EmptyGridForm = findViewById(R.id.EmptyGridForm);
            TextView txtGridEmpty = findViewById(R.id.txtGridEmpty);
            List<STKQuickScan> items;
            if (SubmenuCode.isEmpty()) {
                items = STKDB.searchSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH, "", 0, 0);
            } else {
                items = STKDB.searchSTKQuickScanSubMenu(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH, SubmenuCode, "", 0, 0);
            }
            txtGridEmpty.setText(Utils.fromHtml("No Quick Menu Items"));
            lstMenu.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            EmptyGridForm.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            final GridQuickMenuAdapter adapter = new GridQuickMenuAdapter(curActivity, items);
            lstMenu.setAdapter(adapter);
            lstMenu.setOnItemClickListener((parent, view, position, id) -> {
                final STKQuickScan item = adapter.getItem(position);
                if (item == null) {
                    return;
                }
                if (item.ITEMTYPE.equalsIgnoreCase("M") && item.STOCKCODE.isEmpty()) {
                    LoadQuickMenu(item.MENUCODE);
                    return;
                }
                STKMaster master = STKDB.getSTKMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE, session.DEFWH, curWH.WH, item.STOCKCODE, item.LINKCODE);
                if (master == null) {
                    dlg.ErrorDialog("Sorry, Product[" + item.STOCKCODE + "] Not Found!!");
                    return;
                }
                // The item goes through the same checks as a typed code of it.
                ScanRecords(curWH.WH, master.LINKCODE.isEmpty() ? master.STOCKCODE : master.LINKCODE);
            });
            // A long press anywhere on the grid goes back to the top menu.
            lstMenu.setOnItemLongClickListener((parent, view, position, id) -> {
                LoadQuickMenu("");
                return true;
            });
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * Builds a new document for the current debtor and transaction type, numbered with a
     * temporary "-" number until SaveSale gives it its final one.
     */
    DOCHeader NewDocument(){
        DOCHeader doc = new DOCHeader();
        doc.CO = curBranch.CO;
        doc.BRANCH = curBranch.Branch;
        doc.SourceBranch = curBranch.Branch;
        doc.DispatchBranch = "";
        doc.TXTP = curTxTp.TxTp;
        doc.DocNo = "-" + (System.currentTimeMillis() / 1000);
        doc.TillNo = curPOSTill.TILLNO;
        doc.CashUpnumber = curPOSTill.CASHUPNO;
        doc.AP = Utils.String2Int(GENESIS.APFormat.format(TODAY_DATE));
        doc.TranDate = GENESIS.dateFormat.format(TODAY_DATE);
        doc.TranTime = GENESIS.timeFormat.format(TODAY_DATE);
        doc.PaymentDate = GENESIS.dateFormat.format(TODAY_DATE);
        doc.DeliveryDate = GENESIS.dateFormat.format(TODAY_DATE);
        doc.Details = curTxTp.TxTpDesc;
        doc.DrCr = curTxTp.DrCr;
        doc.SalesRep = curRep != null ? curRep.RepCode : SALE_REP;
        doc.WH = curWH.WH;
        doc.DocOrigin = "ANDROID";
        doc.UField4 = PROCESS_TYPE;
        doc.UnAllocated = gHUnAllocated ? "Y" : "N";
        doc.ReturnInvoice = gHReturnInvoice;
        doc.Dispatch = "N";
        doc.OnlineAccount = "N";
        doc.DTOMacID = GENESIS.DEVICE_ID;
        doc.DTOUser = TillUser.isEmpty() ? session.USERCODE : TillUser;
        doc.DTODate = GENESIS.dateFormat.format(TODAY_DATE);
        doc.DTOTime = GENESIS.timeFormat.format(TODAY_DATE);
        doc.Version = Utils.getMyVersion(curActivity);
        doc.VATIndicator = "I";
        if (curDebtor != null) {
            doc.Account = curDebtor.Account;
            doc.Name = curDebtor.Name;
            doc.Contact = curDebtor.Contact;
            doc.Telephone = curDebtor.Telephone;
            doc.CellPhone = curDebtor.CellPhone;
            doc.Fax = curDebtor.Fax;
            doc.VATNumber = curDebtor.VATNumber;
            doc.RegNo = curDebtor.CORegNo;
            if (!curDebtor.VATIndicator.isEmpty()) {
                doc.VATIndicator = curDebtor.VATIndicator;
            }
            doc.DeliveryAddress1 = curDebtor.BusAddress1;
            doc.DeliveryAddress2 = curDebtor.BusAddress2;
            doc.DeliveryAddress3 = curDebtor.BusAddress3;
            doc.DeliveryAddress4 = curDebtor.BusAddress4;
        }
        doc.Address1 = curBranch.BRPostAddress1;
        doc.Address2 = curBranch.BRPostAddress2;
        doc.Address3 = curBranch.BRPostAddress3;
        doc.Address4 = curBranch.BRPostAddress4;
        return doc;
    }

    /**
     * Keeps the session's open-document keys (CURRENT_DOCNO, CURRENT_TXTP, CURRENT_MOD, ACCOUNT,
     * CURRENT_VIPNO, PROCESS_TYPE) in line with the document on screen, as the launchers write
     * them, so the main screen can reopen it.
     */
    void ValidateTokens(){
        try {
            if (curDocument == null) {
                return;
            }
            SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editor.putString("CURRENT_VIPNO", curDocument.Vipno);
            editor.putString("CURRENT_DOCNO", curDocument.DocNo);
            editor.putString("CURRENT_TXTP", curDocument.TXTP);
            editor.putString("CURRENT_MOD", Utils.StripModuleCode(curDocument.TXTP));
            editor.putString("ACCOUNT", curDocument.Account);
            editor.putString("PROCESS_TYPE", PROCESS_TYPE);
            editor.apply();
            session = new LOCAL_SESSION(curActivity);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * Rebuilds the header and the trolley list. Without a sales rep the screen closes with Status
     * "1" and a message instead.
     */
    protected void RefreshMethod(){
        if(curRep != null && curDocument != null) {
            txtLogo.setText(Utils.fromHtml("<b>" + curDocument.Details + "</b> #" + curDocument.DocNo));
            if (lblPageTitle != null) {
                lblPageTitle.setText(Utils.fromHtml(curPOSTill.TILLNO + " / " + curPOSTill.NAME));
            }
            if (lblDebtorInfo != null) {
                lblDebtorInfo.setText(Utils.fromHtml(curDocument.Account + " [" + curDocument.Name + "]"));
            }
            // A transaction type described as a return sets the document type used for return
            // lookups in ScanRecords, unless an invoice was already named.
            if(curTxTp.TxTpDesc.toUpperCase().contains("RETURN") && gHReturnTxTp.isEmpty()){
                gHReturnTxTp = "POSCSH";
            }
            HeaderColours();
            TrolleyLoad();
        }else{
            Intent intent = new Intent();
            intent.putExtra("Status", "1");
            intent.putExtra("MSG", "Please Select Valid Rep.");
            setResult(Activity.RESULT_OK, intent);
            curActivity.finish();
        }
    }

    /**
     * Reloads the trolley lines, totals and the customer display from temp.db.
     */
    void TrolleyLoad(){
        double gTotal = 0;
        double gExcl = 0;
        List<TrolleyItem> myRecords = sDB.getTrolleyItems("DESC", false);
        for (TrolleyItem record : myRecords){
            gTotal = gTotal + record.LineTotal;
            gExcl = gExcl + record.LineTotalExcl;
        }
        txtTotal.setText(Utils.formatDecimal(gTotal));
        if (txtSubTotal != null) {
            txtSubTotal.setText(Utils.fromHtml("Items: <b>" + myRecords.size() + "</b>  Excl: <b>" + Utils.formatDecimal(gExcl) + "</b>"));
        }
        if (presentation != null) {
            try {
                presentation.updateTitle(Utils.fromHtml(curDocument.Details));
                presentation.updateTotal(Utils.fromHtml(Utils.formatDecimal(gTotal)));
                // The change of the last sale stays on show until the next sale has a line.
                if (!myRecords.isEmpty()) presentation.hideChange();
                // The display takes the lines oldest first and shows the newest on top.
                presentation.updateLastItems(sDB.getTrolleyItems("ASC", false));
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        }

        RecyclerTrolleyAdapter trolleyAdapter = new RecyclerTrolleyAdapter(curActivity, myRecords, curDocument.TXTP, curDocument.VATIndicator, PROCESS_TYPE, ForceLineInput, ForceValidateInputs, new_doc);
        listDoc.setAdapter(trolleyAdapter);

        trolleyAdapter.setOnItemClickListener(new RecyclerTrolleyAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, TrolleyItem item) {
                if(item == null){
                    return;
                }
                // Lines of type "H" and voucher lines, those with a Pin, cannot be edited from
                // the list. When ForceValidateInputs is on, other lines must be rescanned
                // instead of tapped.
                if(!item.StockCode.isEmpty()){
                    if (item.StockType.equalsIgnoreCase("H")) {
                        dlg.ErrorDialog("Item Cannot be Edited!!");
                    } else {
                        if (item.Pin.isEmpty()) {
                            if (!ForceValidateInputs) {
                                EditItem(item, true, false);
                            } else {
                                dlg.ErrorDialog("Scan Item Barcode!");
                            }
                        } else {
                            dlg.ErrorDialog("You can not edit Voucher!!");
                        }
                    }
                }
            }

            @Override
            public void onUpdateClick(View v, TrolleyItem item, double quantity, int box) {
                try {
                    if (item != null && !item.StockCode.isEmpty()) {
                        // Inline list changes set quantity and boxes directly and are saved as
                        // edits, without the quantity dialog.
                        item.Quantity = quantity;
                        item.NOOFBOX = box;
                        ValidateTrolleyStock(item, true, true);
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onDeleteClick(View v, TrolleyItem item) {
                try {
                    if (item != null && !item.StockCode.isEmpty()) {
                        DeleteTrolley(item);
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onInfoClick(View v, TrolleyItem item) {
                if(item != null) {
                    try {
                        ComboDialog(item);
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                }
            }
        });

        // The empty view is shown when the trolley has no lines.
        ShowRecords(!myRecords.isEmpty());
    }

    /**
     * Done: an empty trolley is refused; otherwise the document totals are taken from the
     * trolley and the choice of pay, pay without slip, park or cancel is offered.
     */
    void DocDone(){
        try {
            final List<TrolleyItem> items = sDB.getTrolleyItems("DESC", false);
            if (items.isEmpty()) {
                dlg.ErrorDialog("The Trolley Is Empty!!");
                return;
            }
            CalculateTotals(items);
            GenesisDialog dialog_doc_done = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_done = dialog_doc_done;
            dialog_doc_done.setContentView(R.layout.dialog_terminal_done);
            TextView title = dialog_doc_done.findViewById(R.id.title);
            TextView txtContent = dialog_doc_done.findViewById(R.id.message);
            ImageButton btnClose = dialog_doc_done.findViewById(R.id.btnClose);
            Button btnPay = dialog_doc_done.findViewById(R.id.btnPay);
            Button btnNoSlipPay = dialog_doc_done.findViewById(R.id.btnNoSlipPay);
            Button btnPark = dialog_doc_done.findViewById(R.id.btnPark);
            Button btnCancel = dialog_doc_done.findViewById(R.id.btnCancel);
            Button btnAccount = dialog_doc_done.findViewById(R.id.btnAccount);
            Button btnPrintPicking = dialog_doc_done.findViewById(R.id.btnPrintPicking);
            TextInputEditText txtRef = dialog_doc_done.findViewById(R.id.txtRef);

            btnClose.setOnClickListener(v -> dialog_doc_done.dismiss());
            btnCancel.setOnClickListener(v -> dialog_doc_done.dismiss());
            // An account sale or return is charged to the debtor's account as it stands: saved
            // without tenders, its debtor transaction posted by SaveSale. Orders and quotes are
            // saved as they stand (SaveOrder); they are not paid here.
            final boolean order = curDocument.TXTP.equalsIgnoreCase("DEBSOR") || curDocument.TXTP.equalsIgnoreCase("DEBQOT");
            final boolean onAccount = order || curDocument.TXTP.equalsIgnoreCase("POSASL") || curDocument.TXTP.equalsIgnoreCase("POSART");
            btnAccount.setVisibility(onAccount ? View.VISIBLE : View.GONE);
            btnPay.setVisibility(order ? View.GONE : View.VISIBLE);
            btnNoSlipPay.setVisibility(order ? View.GONE : View.VISIBLE);
            btnAccount.setOnClickListener(v -> {
                curDocument.Reference = Objects.requireNonNull(txtRef.getText()).toString();
                dialog_doc_done.dismiss();
                SaveDocument(curDocument, false);
            });
            btnPrintPicking.setVisibility(View.GONE);
            // Parking is offered only for sales and returns, with USER_MOD_Access 48.
            btnPark.setVisibility(Utils.Number_Map_String(GENESIS.USER_MOD_Access, 48).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            txtRef.setText(curDocument.Reference);

            btnPay.setOnClickListener(v -> {
                curDocument.Reference = Objects.requireNonNull(txtRef.getText()).toString();
                dialog_doc_done.dismiss();
                OpenPayTerminal(false);
            });
            btnNoSlipPay.setOnClickListener(v -> {
                curDocument.Reference = Objects.requireNonNull(txtRef.getText()).toString();
                dialog_doc_done.dismiss();
                OpenPayTerminal(true);
            });
            btnPark.setOnClickListener(v -> {
                curDocument.Reference = Objects.requireNonNull(txtRef.getText()).toString();
                dialog_doc_done.dismiss();
                ParkDocument();
            });

            StringBuilder sb = new StringBuilder();
            sb.append("Account: <b>").append(curDocument.Account).append(" [").append(curDocument.Name).append("]</b><br>");
            sb.append("Lines: <b>").append(items.size()).append("</b><br>");
            sb.append("VAT: <b>").append(Utils.formatDecimal(curDocument.TotalVAT)).append("</b><br>");
            sb.append("<h2>Total: <b>").append(Utils.formatDecimal(curDocument.TotalIncl)).append("</b></h2>");
            txtContent.setText(Utils.fromHtml(sb.toString()));
            txtContent.setVisibility(View.VISIBLE);
            title.setText(Utils.fromHtml("<b>" + curDocument.Details + "</b>"));
            dialog_doc_done.show();
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /** Sums the trolley lines into the document totals. */
    void CalculateTotals(List<TrolleyItem> items){
        double incl = 0, excl = 0, vat = 0, costExcl = 0, costIncl = 0;
        int points = 0;
        for (TrolleyItem item : items) {
            incl += item.LineTotal;
            excl += item.LineTotalExcl;
            vat += item.LineVAT;
            costExcl += item.LineTotalCostExcl;
            costIncl += item.LineTotalCostIncl;
            points += item.LoyaltyPnts;
        }
        curDocument.TotalIncl = Utils.sg_RoundTo(incl, sell_decimal);
        curDocument.TotalExcl = Utils.sg_RoundTo(excl, sell_decimal);
        curDocument.TotalVAT = Utils.sg_RoundTo(vat, sell_decimal);
        curDocument.TotalCostExcl = Utils.sg_RoundTo(costExcl, cost_decimal);
        curDocument.TotalCostIncl = Utils.sg_RoundTo(costIncl, cost_decimal);
        curDocument.Profit = Utils.sg_RoundTo(excl - costExcl, cost_decimal);
        curDocument.LoyaltyPnts = points;
        curDocument.DetailLines = items.size();
        curDocument.Balance = curDocument.TotalIncl;
    }

    /** A screen opened on this sale, with the sale's till, user, account, type, document and branch. */
    Intent saleIntent(Class<?> screen) {
        Intent intent = new Intent(curActivity, screen);
        intent.putExtra("POSTILL", curPOSTill);
        intent.putExtra("USERGROUP", curUserGroup);
        intent.putExtra("USER", curUser);
        intent.putExtra("ACCOUNT", curDebtor);
        intent.putExtra("REP", curRep);
        intent.putExtra("WH", curWH);
        intent.putExtra("TXTP", curTxTp);
        intent.putExtra("DOCUMENT", curDocument);
        intent.putExtra("BRANCH", curBranch);
        intent.putExtra("COMPANY", curCompany);
        intent.putExtra("SUPERVISOR", gHSupervisor);
        intent.putExtra("TILLUSER", TillUser);
        return intent;
    }

    /** Hands the document to PayTerminalActivity; its result returns through ActivityResultHandler. */
    void OpenPayTerminal(boolean ignore_slip){
        try {
            Intent intent = saleIntent(PayTerminalActivity.class);
            intent.putExtra("IGNORE_SLIP", ignore_slip);
            // The loyalty member the document carries (an imported order or parked sale), for the VIP points tender.
            VIPMember vipMember = ACCDB.getVIPMember(curDocument.CO, curDocument.Vipno);
            if (vipMember != null) intent.putExtra("VIPMEMBER", vipMember);
            launchActivity.launch(intent);
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Parks the trolley as a POSPRK document (DocumentUtil.SaveParkSale), prints or sends the
     * park slip, then starts a new sale.
     */
    void ParkDocument(){
        dlg.StatusView(true, "Parking...");
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            try {
                List<TrolleyItem> items = sDB.getTrolleyItems("ASC", false);
                // A parked sale keeps its own type; the main screen reads its process type back
                // from UField3 when it is resumed.
                DOCHeader park = curDocument;
                park.DocNo = "";
                park.UField3 = PROCESS_TYPE;
                park.Status = "A";
                results = docUtil.SaveParkSale(myDB, DOCDB, park, items, new ArrayList<>(), sDB.getTrolleyImports(), new ArrayList<>(),
                        curDebtor != null ? curDebtor.GroupCode : "", 0, "N", Utils.getMyVersion(curActivity), session.USERCODE);
            } catch (Exception e) {
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(@NotNull SparseArray<String> result) {
                dlg.StatusView(false, "");
                if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                    final DOCHeader parked = curDocument;
                    final List<DOCDetails> lines = DOCDB.getParkDOCDetails(parked.CO, parked.BRANCH, parked.TXTP, parked.DocNo);
                    receiptPrinter.PrintOptions_Park(parked, lines, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            EndSale("<h2>Sale Parked #" + parked.DocNo + "</h2>", "", false);
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            EndSale("<h2>Sale Parked #" + parked.DocNo + "</h2>", "", false);
                        }
                    });
                } else {
                    // The document gets a temporary number again so it can still be paid.
                    curDocument.DocNo = "-" + (System.currentTimeMillis() / 1000);
                    dlg.ErrorDialog(Utils.Number_Map_String(result, 1));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.StatusView(false, "");
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });
    }

    /**
     * Saves the paid document with DocumentUtil.SaveSale: the trolley lines, the payments taken
     * under the temporary number and the imports. On success the saved document is re-read and
     * its slip offered (skipped with ignore_slip), and EndSale starts the next sale.
     */
    void SaveDocument(final DOCHeader myDOC, final boolean ignore_slip){
        dlg.StatusView(true, "Saving...");
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            final String OLD_DOCNO = myDOC.DocNo;
            try {
                if (myDOC.DocNo.isEmpty() || myDOC.DocNo.startsWith("-")) {
                    myDOC.DocNo = "";
                }
                myDOC.SourceBranch = myDOC.BRANCH;
                final boolean order = myDOC.TXTP.equalsIgnoreCase("DEBSOR") || myDOC.TXTP.equalsIgnoreCase("DEBQOT");
                final List<TrolleyItem> items = sDB.getTrolleyItems("ASC", false);
                final List<TempPayments> payments = DOCDB.getDOCPayments(myDOC.CO, myDOC.BRANCH, myDOC.TXTP, OLD_DOCNO);
                final List<TrolleyImports> imports = sDB.getTrolleyImports();
                // Orders and quotes are kept in the order tables (SaveOrder); sales, returns and
                // account documents are posted with their payments (SaveSale).
                if (myDOC.TXTP.equalsIgnoreCase("DEBSOR") || myDOC.TXTP.equalsIgnoreCase("DEBQOT")) {
                    results = docUtil.SaveOrder(true, myDB, DOCDB, STKDB, ACCDB, curDebtor, myDOC, items, new ArrayList<TempSerials>(), imports, new ArrayList<DOCSizes>(),
                            curDebtor != null ? curDebtor.GroupCode : "", 0L, "N", Utils.getMyVersion(curActivity), session.USERCODE);
                } else {
                    results = docUtil.SaveSale(true, myDB, DOCDB, STKDB, ACCDB, curDebtor, myDOC, items, payments, new ArrayList<TempSerials>(), imports, new ArrayList<DOCSizes>(),
                            curDebtor != null ? curDebtor.GroupCode : "", 0L, "N", Utils.getMyVersion(curActivity), session.USERCODE);
                }
                // SaveSale looks a recalled parked sale up under POSPRK, but it is kept under its
                // sale type (INVTxTp): it is marked "I" here, so it is no longer offered.
                for (TrolleyImports imp : imports) {
                    DOCHeader parked = Utils.Number_Map_String(results, 0).equalsIgnoreCase("0") && imp.TxTp.equalsIgnoreCase("POSPRK") ? DOCDB.getParkDOCHeader_DOCNO(myDOC.CO, myDOC.BRANCH, imp.INVTxTp, imp.INVDocno) : null;
                    if (parked != null) {
                        parked.Status = "I";
                        DOCDB.updateParkDOCHeader(parked, false);
                        myDB.createAppTrigger(parked.CO, parked.BRANCH, "PARKSALES", "UPDATE", parked.TXTP, parked.DocNo, "", "", "", "", "");
                    }
                }
                if (!Utils.Number_Map_String(results, 0).equalsIgnoreCase("0")) {
                    myDOC.DocNo = OLD_DOCNO;
                } else if (curDebtor != null) {
                    curDEBBalance = ACCDB.GenerateDEBBalance(curDebtor.CO, curDebtor.Branch, curDebtor.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                }
            } catch (Exception e) {
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
                myDOC.DocNo = OLD_DOCNO;
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(@NotNull SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    final String code = Utils.Number_Map_String(result, 0);
                    if (!code.equalsIgnoreCase("0")) {
                        dlg.ErrorDialog(Utils.Number_Map_String(result, 1));
                        return;
                    }
                    final boolean order = myDOC.TXTP.equalsIgnoreCase("DEBSOR") || myDOC.TXTP.equalsIgnoreCase("DEBQOT");
                    DOCHeader saved = order ? DOCDB.getORDHeader_DOCNO(myDOC.CO, myDOC.BRANCH, myDOC.TXTP, myDOC.DocNo) : DOCDB.getDOCHeader_DOCNO(myDOC.CO, myDOC.BRANCH, myDOC.TXTP, myDOC.DocNo);
                    if (saved != null) {
                        curDocument = saved;
                    }
                    final StringBuilder Message = new StringBuilder();
                    final StringBuilder speech_message = new StringBuilder();
                    if (curDocument.TenderChange > 0) {
                        Message.append("<h1>Change: ").append(Utils.formatDecimal(curDocument.TenderChange)).append("</h1><br/>");
                        speech_message.append("Your change is ").append(Utils.formatDecimal(curDocument.TenderChange));
                    }
                    Message.append("<h2>").append(curDocument.Details).append(" #").append(curDocument.DocNo).append("</h2>");
                    if (ignore_slip) {
                        EndSale(Message.toString(), speech_message.toString(), curDocument.TenderChange > 0);
                        return;
                    }
                    final List<DOCDetails> lines = order ? DOCDB.getORDDetails(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo) : DOCDB.getDOCDetails(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                    receiptPrinter.PrintOptions(curDocument, Message.toString(), speech_message.toString(), lines, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            EndSale(Message.toString(), speech_message.toString(), curDocument.TenderChange > 0);
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            EndSale(Message.toString(), speech_message.toString(), curDocument.TenderChange > 0);
                        }
                    });
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.StatusView(false, "");
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });
    }

    /**
     * Ends the sale: the trolley and its imports are cleared, the session's open-document keys
     * are dropped and the message (with the change, when there is some) is shown. A quick sale
     * returns to the caller; otherwise a new document is started on the same screen.
     */
    void EndSale(String Message, String speech_message, boolean show_change){
        try {
            sDB.clearTrolley();
            sDB.clearTrolleySub();
            sDB.clearTrolleyImports();
            sDB.clearCheckedItems();
            SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
            editor.putString("CURRENT_VIPNO", "");
            editor.putString("CURRENT_DOCNO", "");
            editor.putString("CURRENT_TXTP", "");
            editor.putString("PROCESS_TYPE", "");
            editor.apply();
            session = new LOCAL_SESSION(curActivity);
            if (presentation != null) {
                try {
                    presentation.updateTitle(Utils.fromHtml(Message));
                    presentation.updateTotal(Utils.fromHtml(Utils.formatDecimal(0)));
                    if (show_change) {
                        presentation.updateChange(Utils.fromHtml(Utils.formatDecimal(curDocument.TenderChange)));
                    } else {
                        presentation.hideChange();
                    }
                    presentation.updateLastItems(new ArrayList<>());
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
            }
            if (PROCESS_TYPE.equalsIgnoreCase("QUICK")) {
                Intent intent = new Intent();
                intent.putExtra("Status", "0");
                intent.putExtra("MSG", Message);
                setResult(Activity.RESULT_OK, intent);
                curActivity.finish();
                return;
            }
            gHReturnInvoice = "";
            startHeader = null;
            curDocument = NewDocument();
            RefreshMethod();
            if (!Message.isEmpty()) {
                dlg.SuccessDialog(Message);
            }
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Copies a parked sale, order, quote or invoice into the trolley (GlobalActivity's import),
     * records the import, and carries its header fields onto the current document.
     */
    void ImportDocument(final DOCHeader hd, final String ImportDocNo, final String ImportType){
        ImportDocument(hd, ImportDocNo, ImportType, true);
    }

    /**
     * record false loads the lines of the document being continued (an order opened as it
     * stands) without recording it as an import.
     */
    private void ImportDocument(final DOCHeader hd, final String ImportDocNo, final String ImportType, final boolean record){
        dlg.StatusView(true, "Importing...");
        Observable.fromCallable(() -> {
            SparseArray<String> spResults = new SparseArray<>();
            try {
                DOCHeader myImportDOC = hd;
                List<DOCDetails> myDetails;
                if (ImportType.trim().equalsIgnoreCase("POSASL") || ImportType.trim().equalsIgnoreCase("POSCSR")
                        || ImportType.trim().equalsIgnoreCase("POSCSH") || ImportType.trim().equalsIgnoreCase("POSART")) {
                    myImportDOC = DOCDB.getDOCHeader_DOCNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo);
                    myDetails = DOCDB.getDOCDetails(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo);
                } else if (ImportType.trim().equalsIgnoreCase("POSPRK") || ImportType.trim().equalsIgnoreCase("ICOCRN")) {
                    myDetails = DOCDB.getParkDOCDetails(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, hd.TXTP, hd.DocNo);
                } else if (ImportType.trim().equalsIgnoreCase("DEBQOT") || ImportType.trim().equalsIgnoreCase("DEBSOR")) {
                    myImportDOC = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo);
                    myDetails = DOCDB.getORDDetails(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo);
                } else {
                    spResults.put(0, "E-0004");
                    spResults.put(1, "Document Not Supported!!");
                    return spResults;
                }
                if (myImportDOC != null && record) {
                    curDocument.BaseType = myImportDOC.BaseType;
                    curDocument.BaseRef = myImportDOC.BaseRef;
                    curDocument.Reference = myImportDOC.Reference;
                    curDocument.Notes = myImportDOC.Notes;
                    curDocument.DeliveryMethod = myImportDOC.DeliveryMethod;
                    curDocument.DeliveryDate = myImportDOC.DeliveryDate;
                    curDocument.UField1 = myImportDOC.UField1;
                    curDocument.UField2 = myImportDOC.UField2;
                    curDocument.Vipno = myImportDOC.Vipno;
                }
                for (DOCDetails myLine : myDetails) {
                    if (myLine.PromotionCode.equalsIgnoreCase("FREEC")) continue;
                    STKMaster STK = STKDB.getSTKMaster(myLine.CO, myLine.BRANCH, myLine.StockCode, myLine.LinkCode);
                    TrolleyItem myItem = TILL_UTIL.GetTrolleyItem(STKDB, myLine, curTxTp.DrCr);
                    if (STK != null) {
                        myItem.ScaleItem = STK.SCALEITEM;
                        myItem.SizeItem = STK.SIZEITEM;
                        myItem.TileItem = STK.TILEITEM;
                        myItem.DispatchItem = STK.DISPATCHITEM;
                    }
                    myItem.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                    if (curDocument.VATIndicator.equalsIgnoreCase("E")) {
                        myItem.Price = myItem.Excl;
                    } else {
                        myItem.Price = myItem.Incl;
                    }
                    TILL_UTIL.CalculatePrice(myItem);
                    Utils.CalculateLineTotal_LITE(myItem);
                    sDB.updateTrolleyItemLine(myItem, true, true);
                }
                if (record) {
                    TrolleyImports myImport = new TrolleyImports();
                    myImport.TxTp = ImportType;
                    myImport.DocNo = ImportDocNo;
                    if (myImportDOC != null) {
                        myImport.INVTxTp = myImportDOC.TXTP;
                        myImport.INVDocno = myImportDOC.DocNo;
                        myImport.Account = myImportDOC.Account;
                        myImport.TillNo = myImportDOC.TillNo;
                    }
                    sDB.updateTrolleyImport(myImport);
                }
                spResults.put(0, "0");
                spResults.put(1, "Done");
            } catch (Exception ex) {
                spResults.put(0, "E-0006");
                spResults.put(1, UserMessage.friendly(ex));
            }
            return spResults;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(@NotNull SparseArray<String> result) {
                dlg.StatusView(false, "");
                if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                    RefreshMethod();
                } else {
                    dlg.ErrorDialog(Utils.Number_Map_String(result, 1));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.StatusView(false, "");
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });
    }

    /**
     * Names the invoice a return is made against: scanned items are then checked against its
     * lines (ScanRecords), and the return document records it.
     */
    void ImportReturnDocument(final String DocNo, final String TxTp){
        gHReturnInvoice = DocNo;
        gHReturnTxTp = TxTp;
        gHUnAllocated = false;
        if (curDocument != null) {
            curDocument.ReturnInvoice = DocNo;
            curDocument.UnAllocated = "N";
            curDocument.BaseType = TxTp;
            curDocument.BaseRef = DocNo;
        }
        RefreshMethod();
    }

    /**
     * Loads the parameters and the till's branch, company, rep, warehouse and debtor, then starts
     * the document: a passed DOCHEADER is resumed (its trolley imported), else a new one is made.
     */
    private void SetupPage() {
        dlg.StatusView(true, "Please Wait...");

        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            try {
                dlg.publishStatus("Getting Parameters...");
                // The parameter loader's own result map becomes the result, so its key 0 must be
                // "0" for the page to continue.
                results = GENESIS.LoadLocalParameters(curActivity);

                ForceLineInput = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 900).equalsIgnoreCase("Y"));
                ForceValidateInputs = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 901).equalsIgnoreCase("Y"));

                if (curUserGroup == null) {
                    curUserGroup = myDB.getSysUserGroup(GENESIS.CurrentProfile.CO, session.USERGROUP);
                }
                if (curUser == null) {
                    curUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.USERCODE);
                }
                // Launchers that hold no till (GlobalActivity's order view from the dashboard) pass none: the user's till, as GlobalActivity finds it.
                if (curPOSTill == null) {
                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser != null ? curUser.DEFTILLNO : session.TILLNO);
                }
                // A user code shorter than 2 characters gets the till number appended.
                if (TillUser == null || TillUser.isEmpty()) {
                    TillUser = session.USERCODE;
                    if (curPOSTill != null && TillUser.length() < 2) {
                        TillUser += curPOSTill.TILLNO;
                    }
                }
                if (curBranch == null) {
                    curBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                }
                if (curCompany == null) {
                    curCompany = myDB.getSysCompany(GENESIS.CurrentProfile.CO);
                }
                // The rep is the user's default rep, looked up locally, then through the
                // connection, else made locally, as DebtorPaymentActivity does.
                if (curRep == null && curUser != null) {
                    curRep = myDB.getSalesRep(GENESIS.CurrentProfile.CO, session.BRANCH, curUser.DEFSALESREP);
                    if (curRep == null) {
                        curRep = GENESIS.connection.GetSaleRep(myDB, curUser.DEFSALESREP);
                    }
                    if (curRep == null) {
                        curRep = new SysSalesRep();
                        curRep.CO = GENESIS.CurrentProfile.CO;
                        curRep.Branch = GENESIS.CurrentProfile.BRANCH;
                        curRep.RepCode = curUser.DEFSALESREP;
                        myDB.updateSalesRep(curRep);
                    }
                }
                if (curRep != null) {
                    SALE_REP = curRep.RepCode;
                }
                // The warehouse comes from the user's default or, failing that, branch parameter 1.
                if (curWH == null) {
                    String DefaultWH = curUser != null ? curUser.DEFWH : "";
                    if (DefaultWH.isEmpty()) {
                        DefaultWH = Utils.Number_Map_String(GENESIS.BR_Param, 1);
                    }
                    curWH = myDB.getSysWH(GENESIS.CurrentProfile.CO, session.BRANCH, DefaultWH);
                    if (curWH == null) {
                        curWH = new SYSWH();
                        curWH.CO = GENESIS.CurrentProfile.CO;
                        curWH.Branch = GENESIS.CurrentProfile.BRANCH;
                        curWH.WH = DefaultWH;
                    }
                }
                if (curDebtor == null) {
                    curDebtor = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, DEF_CASH_ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                }
                if (curDebtor != null) {
                    curDEBBalance = ACCDB.getDEBBalance(curDebtor.CO, curDebtor.Branch, curDebtor.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                }
                if (curTxTp == null && startHeader != null) {
                    curTxTp = myDB.getSysTxtp(Utils.StripModuleCode(startHeader.TXTP), startHeader.TXTP);
                }
                if (curBranch == null || curTxTp == null || curWH == null || curPOSTill == null) {
                    results.put(0, "E-0004");
                    results.put(1, "The till, branch, warehouse or transaction type is not set up.");
                    return results;
                }
                if (startHeader != null && startHeader.DocOrigin != null
                        && !startHeader.DocOrigin.isEmpty() && !startHeader.DocOrigin.equalsIgnoreCase("ANDROID")) {
                    // Documents whose origin is set and is not "ANDROID" are marked as not new,
                    // and the trolley adapter receives this flag.
                    new_doc = false;
                }
            } catch (Exception e) {
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(@NotNull SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    final String err_code = Utils.Number_Map_String(result, 0);
                    final String err_descr = Utils.Number_Map_String(result, 1);
                    if (err_code.equalsIgnoreCase("0")) {
                        LoadQuickMenu("");
                        curDocument = NewDocument();
                        if (startHeader != null) {
                            if (startHeader.DocNo.isEmpty()) {
                                // Already imported into the trolley by the caller (a parked sale
                                // or an imported document): its header fields carry over.
                                curDocument.BaseType = startHeader.BaseType;
                                curDocument.BaseRef = startHeader.BaseRef;
                                curDocument.Reference = startHeader.Reference;
                                curDocument.Notes = startHeader.Notes;
                                curDocument.DeliveryMethod = startHeader.DeliveryMethod;
                                curDocument.UField1 = startHeader.UField1;
                                curDocument.UField2 = startHeader.UField2;
                                curDocument.Vipno = startHeader.Vipno;
                                RefreshMethod();
                            } else if (startHeader.TXTP.equalsIgnoreCase(curTxTp.TxTp)
                                    && (startHeader.TXTP.equalsIgnoreCase("DEBSOR") || startHeader.TXTP.equalsIgnoreCase("DEBQOT"))) {
                                // An order or quote opened as it stands is continued under its
                                // own number, its lines loaded into an empty trolley.
                                curDocument = startHeader;
                                sDB.clearTrolley();
                                sDB.clearTrolleyImports();
                                ImportDocument(startHeader, startHeader.DocNo, startHeader.TXTP, false);
                            } else {
                                // Any other document is imported into the new one.
                                ImportDocument(startHeader, startHeader.DocNo, startHeader.TXTP);
                            }
                        } else {
                            RefreshMethod();
                        }
                        ValidateTokens();
                    } else {
                        dlg.ErrorDialog(err_descr, new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                Intent intent = new Intent();
                                intent.putExtra("Status", "1");
                                intent.putExtra("MSG", err_descr);
                                intent.putExtra("DEBMASTER", new DEBMaster());
                                curActivity.setResult(Activity.RESULT_OK, intent);
                                curActivity.finish();
                            }

                            @Override
                            public void onError(Throwable error) { }
                        });
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.StatusView(false, "");
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terminal_tablet);

        try {
            Binding();
            // curActivity and session must exist before DB_INI, which uses both.
            curActivity = this;
            session = new LOCAL_SESSION(this);
            sDB = SQLliteDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            img_db = sysimgDB.getInstance(curActivity);
            docUtil = new DocumentUtil();
            myPrinter = new MyPrinter(curActivity);
            thirdPartyUtil = new ThirdPartyUtil(curActivity);
            receiptPrinter = new SaleReceiptPrinter(this);
            DB_INI();
            if (GENESIS.CurrentProfile == null) {
                return;
            }

            // The secondary display is set up only when SYSTEM_SETTINGS 904 is "Y".
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();

            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys trigger the scanner.
        try {
            final int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    OpenScanner();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        } catch (Exception e) {
            Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // IN_TRANSACTION stays true while this screen is alive and is cleared in onDestroy.
            SharedPreferences.Editor pref = (getSharedPreferences(curActivity.getResources().getString(R.string.app_name), 0)).edit();
            pref.putBoolean("IN_TRANSACTION", true);
            pref.apply();
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        try{
            if(GENESIS.NeedsRestart()){
                GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                GENESIS.LoadLocalParameters(curActivity);
            }
            if(presentation != null){
                presentation.show();
            }
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(presentation != null){
            presentation.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            SharedPreferences.Editor pref = (getSharedPreferences(curActivity.getResources().getString(R.string.app_name), 0)).edit();
            pref.putBoolean("IN_TRANSACTION", false);
            pref.apply();
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        try { if (thirdPartyUtil != null) thirdPartyUtil.Release(); } catch (Exception e) { Log.e("GENESIS-SYSTEMS", "Error", e); }
        try { if (myPrinter != null) myPrinter.closeAll(); } catch (Exception e) { Log.e("GENESIS-SYSTEMS", "Error", e); }
    }

    protected void ComboDialog(TrolleyItem master) {
        try {
            GenesisDialog dialog_product_spec = new GenesisDialog(curActivity, Gravity.CENTER);

            dialog_product_spec.setContentView(R.layout.dialog_combo_items);
            TextView title = dialog_product_spec.findViewById(R.id.title);
            Button btnClose = dialog_product_spec.findViewById(R.id.button);
            TextView txtContent = dialog_product_spec.findViewById(R.id.message);
            ListView lstItems = dialog_product_spec.findViewById(R.id.lstItems);

            txtContent.setText(Utils.fromHtml(TextUtils.htmlEncode(master.Description1)));

            List<PROMO_COMBO_PRICE> lstDetails = STKDB.getPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, master.PromotionNo);

            RecyclerComboItemsAdapter adapter = new RecyclerComboItemsAdapter(dialog_product_spec.getContext(), lstDetails, curDocument.VATIndicator);
            lstItems.setAdapter(adapter);

            ImageButton btnCancel = dialog_product_spec.findViewById(R.id.btnClose);
            btnCancel.setOnClickListener(v -> dialog_product_spec.dismiss());

            btnClose.setOnClickListener(v->{
                try {
                    DeleteTrolleyCombo(master, null);
                    dialog_product_spec.dismiss();
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                    dialog_product_spec.dismiss();
                }
            });

            adapter.setOnManipulationClickListner(new RecyclerComboItemsAdapter.ManipulationClickListener() {
                @Override
                public void onDeleteClick(View v, int position) {

                    try{
                        PROMO_COMBO_PRICE item;
                        try {
                            // An out-of-range position shows the error and leaves the combo
                            // unchanged.
                            item = lstDetails.get(position);
                        }catch (Exception e){
                            dlg.ErrorDialog(UserMessage.friendly(e));
                            return;
                        }

                        try {
                            if(item == null){
                                dlg.ErrorDialog("Combo Item Can Not be Zero!!");
                                return;
                            }

                            DeleteTrolleyCombo(master, item);
                            dialog_product_spec.dismiss();
                        } catch (Exception e) {
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                    }catch (Exception e){
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

            });

            title.setText(Utils.fromHtml("Combo: <b>"+master.PromotionNo+"</b>"));

            Objects.requireNonNull(dialog_product_spec.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog_product_spec.setOnDismissListener(dialog1 -> { });
            dialog_product_spec.show();

        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    protected void DocMenu() {
        try {
            CalculatePoints();
            GenesisDialog dialog_doc_menu = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_doc_menu.setContentView(R.layout.dialog_terminal_menu);
            TextView title = dialog_doc_menu.findViewById(R.id.title);
            TextView txtContent = dialog_doc_menu.findViewById(R.id.message);
            ImageButton btnCancel = dialog_doc_menu.findViewById(R.id.btnClose);
            btnCancel.setOnClickListener(v -> dialog_doc_menu.dismiss());
            Button btnAccount = dialog_doc_menu.findViewById(R.id.btnAccount);
            Button btnSettings = dialog_doc_menu.findViewById(R.id.btnSettings);
            Button btnImport = dialog_doc_menu.findViewById(R.id.btnImport);

            Button btnVoid = dialog_doc_menu.findViewById(R.id.btnVoid);
            Button btnPrintLast = dialog_doc_menu.findViewById(R.id.btnPrintLast);
            Button btnVIP = dialog_doc_menu.findViewById(R.id.btnVIP);
            btnVIP.setVisibility(View.GONE);

            // The account can be changed only on account documents; the pick returns DEBMASTER.
            btnAccount.setVisibility(curDocument.TXTP.equalsIgnoreCase("POSASL") || curDocument.TXTP.equalsIgnoreCase("POSART") ? View.VISIBLE : View.GONE);

            btnAccount.setOnClickListener(v -> {
                try {
                    dialog_doc_menu.dismiss();
                    Intent i = new Intent(curActivity, SelectDebtorActivity.class);
                    i.putExtra("POSTILL", curPOSTill);
                    i.putExtra("USERGROUP", curUserGroup);
                    i.putExtra("TXTP", curTxTp);
                    launchActivity.launch(i);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });

            // Void empties the trolley and counts a voided sale on the till.
            btnVoid.setOnClickListener(v -> {
                dialog_doc_menu.dismiss();
                if (sDB.getTrolleyItems("DESC", false).isEmpty()) {
                    return;
                }
                GENESIS.UpdateTillVoid(myDB, curPOSTill);
                EndSale("", "", false);
            });

            // Reprints the till's last document.
            btnPrintLast.setOnClickListener(v -> {
                dialog_doc_menu.dismiss();
                DOCHeader last = DOCDB.getDOCHeader_DOCNO(curPOSTill.CO, curPOSTill.Branch, curPOSTill.LASTTXTP, curPOSTill.LASTDOCNO);
                if (last == null) {
                    dlg.ErrorDialog("No Last Document Found!");
                    return;
                }
                receiptPrinter.PrintingSaleReprint(last, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        dlg.StatusView(false, "");
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        dlg.StatusView(false, "");
                    }
                });
            });

            btnSettings.setOnClickListener(v -> {
                try {
                    dialog_doc_menu.dismiss();
                    final Intent i = new Intent(curActivity, SettingsActivity.class);
                    i.putExtra("USERCODE", session.USERCODE);
                    i.putExtra("SHOW_RESET", true);
                    launchActivity.launch(i);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });
            btnImport.setOnClickListener(v -> {
                try {
                    dialog_doc_menu.dismiss();
                    DocImport();
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });

            StringBuilder sb = new StringBuilder();

            sb.append("Till No / Cashier: ").append("<b>").append(curDocument.TillNo).append(" / ").append(curPOSTill.NAME).append("</b><br>");
            sb.append("Document No: ").append("<b>").append(curDocument.DocNo).append("</b><br>");
            sb.append("Account: ").append("<b>").append(curDocument.Account).append(" [").append(curDocument.Name).append("]</b><br>");

            // Account-sale and account-return documents show an Open To Buy line, always formatted
            // from 0 here.
            if(curDocument.TXTP.equalsIgnoreCase("POSASL") || curDocument.TXTP.equalsIgnoreCase("POSART")){
                sb.append("Open To Buy: ").append("<b>").append(Utils.formatDecimal(0)).append("</b><br>");
            }

            txtContent.setText(Utils.fromHtml(sb.toString()));
            txtContent.setVisibility(View.VISIBLE);
            title.setText(Utils.fromHtml("<b>"+curDocument.Details+"</b>"));

            dialog_doc_menu.show();

        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    protected void DocImport() {
        try {
            GenesisDialog dialog_doc_import = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_doc_import.setContentView(R.layout.dialog_import_headers);

            TextView title = dialog_doc_import.findViewById(R.id.title);
            TextView txtContent = dialog_doc_import.findViewById(R.id.message);
            ImageButton btnCancel = dialog_doc_import.findViewById(R.id.btnClose);
            btnCancel.setOnClickListener(v -> dialog_doc_import.dismiss());
            Button btnOrder = dialog_doc_import.findViewById(R.id.btnOrder);
            Button btnPack = dialog_doc_import.findViewById(R.id.btnPackSale);
            Button btnInvoice = dialog_doc_import.findViewById(R.id.btnInvoice);

            // The park-sale import is offered only when USER_MOD_Access 48 is "Y".
            if(Utils.Number_Map_String(GENESIS.USER_MOD_Access, 48).equalsIgnoreCase("Y")){
                btnPack.setVisibility(View.VISIBLE);
                btnPack.setEnabled(true);
            }else{
                btnPack.setVisibility(View.GONE);
                btnPack.setEnabled(false);
            }

            btnOrder.setOnClickListener(v -> {
                try {
                    dialog_doc_import.dismiss();
                    final Intent i = new Intent(curActivity, SelectDocumentActivity.class);
                    i.putExtra("USERCODE", session.USERCODE);
                    i.putExtra("SHOW_RESET", true);
                    // DOC_TYPE tells SelectDocumentActivity which documents to list: "ORDER_QUOT",
                    // "PARK" or "INVOICE".
                    i.putExtra("DOC_TYPE", "ORDER_QUOT");
                    launchActivity.launch(i);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });
            btnPack.setOnClickListener(v -> {
                try {
                    dialog_doc_import.dismiss();
                    final Intent i = new Intent(curActivity, SelectDocumentActivity.class);
                    i.putExtra("USERCODE", session.USERCODE);
                    i.putExtra("SHOW_RESET", true);
                    i.putExtra("DOC_TYPE", "PARK");
                    launchActivity.launch(i);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });
            btnInvoice.setOnClickListener(v -> {
                try {
                    dialog_doc_import.dismiss();
                    final Intent i = new Intent(curActivity, SelectDocumentActivity.class);
                    i.putExtra("USERCODE", session.USERCODE);
                    i.putExtra("SHOW_RESET", true);
                    // On a return the invoice picked is the one returned against (FOR_RETURN);
                    // on a sale it is imported.
                    i.putExtra("DOC_TYPE", transReturns.contains(curDocument.TXTP.toUpperCase()) ? "FOR_RETURN" : "INVOICE");
                    launchActivity.launch(i);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            });

            StringBuilder sb = new StringBuilder();
            sb.append("Till No / Cashier: ").append("<b>").append(curDocument.TillNo).append(" / ").append(curPOSTill.NAME).append("</b><br>");
            txtContent.setText(Utils.fromHtml(sb.toString()));
            txtContent.setVisibility(View.VISIBLE);
            title.setText(Utils.fromHtml("<b>Import Document</b>"));
            dialog_doc_import.show();

        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    /**
     * Loads current pricing for the item on the io scheduler, then opens the quantity/box dialog.
     * EDITING true means the item is an existing trolley row and is saved through the editable-row
     * update. QUICK true adds one unit to the line without the dialog (a scan, unless setting 900
     * forces line input); scale and tile items always get the dialog.
     */
    protected void EditItem(final TrolleyItem stk_temp, final boolean EDITING, final boolean QUICK){
        dlg.StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();

            try {

                if (curWH != null) {
                    if (!curWH.WH.isEmpty()) {
                        stk_temp.WH = curWH.WH;
                    }
                }
                GENESIS.LoadStockPrice(curActivity, myDB, STKDB, stk_temp, curDebtor);

                results.put(0, "0");
                results.put(1, "Done!!");

            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    final String err_code = Utils.Number_Map_String(result, 0);
                    final String err_descr = Utils.Number_Map_String(result, 1);
                    if (!err_code.isEmpty()){
                        if(err_code.equalsIgnoreCase("0")){
                            new Handler(Looper.getMainLooper()).post(() -> {
                                try {
                                    if(stk_temp == null){
                                        dlg.ErrorDialog("Invalid Stock Selected");
                                        dlg.StatusView(false, "");
                                        return;
                                    }

                                    // PRICEGRID is checked only after LoadStockPrice has run. If
                                    // it is empty the dialog is not shown and the item is not
                                    // added.
                                    if(!GENESIS.PRICEGRID.isEmpty()){

                                        final TrolleyItem trolley_temp = TILL_UTIL.UpdatePricing(sDB, stk_temp, curDocument.VATIndicator);

                                        if (QUICK && !trolley_temp.ScaleItem.equalsIgnoreCase("Y") && !trolley_temp.TileItem.equalsIgnoreCase("Y")) {
                                            trolley_temp.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                            trolley_temp.Quantity = trolley_temp.Quantity + 1;
                                            TILL_UTIL.CalculatePrice(trolley_temp);
                                            TILL_UTIL.CalculateLineTotal(trolley_temp);
                                            if (trolley_temp.Price > 0 || trolley_temp.StockType.equalsIgnoreCase("E")) {
                                                ValidateTrolleyStock(trolley_temp, EDITING, true);
                                            } else {
                                                dlg.ErrorDialog("Price Can Not Be ZERO!");
                                            }
                                            return;
                                        }

                                        // This grid entry feeds only the deal text below; it is
                                        // not applied to the item's price.
                                        final PriceGrid spg = Utils.spg_PickLowestPrice(-1, 0);
                                        String stockCode = trolley_temp.StockCode;
                                        if(trolley_temp.LinkCode != null && !trolley_temp.LinkCode.isEmpty()) { stockCode = trolley_temp.LinkCode; }

                                        StringBuilder sb = new StringBuilder();
                                        sb.append("<b>").append(TextUtils.htmlEncode(trolley_temp.Description1)).append("</b>").append("<br>");
                                        GenesisDialog dialog_item = new GenesisDialog(curActivity, Gravity.CENTER);
                                        dialog_item.setContentView(R.layout.dialog_qty_box);

                                        TextView title = dialog_item.findViewById(R.id.title);
                                        final EditText edtQty = dialog_item.findViewById(R.id.txtQty);
                                        final EditText edtBox = dialog_item.findViewById(R.id.txtBox);
                                        ImageButton btnBoxAdd = dialog_item.findViewById(R.id.btnBoxAdd);
                                        ImageButton btnBoxMinus = dialog_item.findViewById(R.id.btnBoxMinus);
                                        ImageButton btnQtyAdd = dialog_item.findViewById(R.id.btnQtyAdd);
                                        ImageButton btnQtyMinus = dialog_item.findViewById(R.id.btnQtyMinus);
                                        View vwBox = dialog_item.findViewById(R.id.vwBox);
                                        View vwNotes = dialog_item.findViewById(R.id.vwNotes);
                                        View vwDesc = dialog_item.findViewById(R.id.vwDesc);
                                        TextView txtContent = dialog_item.findViewById(R.id.message);
                                        TextInputEditText edtNotes = dialog_item.findViewById(R.id.edtNotes);
                                        TextInputEditText edtDesc = dialog_item.findViewById(R.id.edtDesc);

                                        if(!trolley_temp.Barcode.isEmpty()){
                                            sb.append("<br/>").append("Barcode").append(" ").append("<b>").append(TextUtils.htmlEncode(trolley_temp.Barcode)).append("</b>");
                                        }

                                        sb.append("<br/>").append("On Hand: ").append("<b>").append(Math.round(trolley_temp.onHand)).append("</b>").append(" ").append("[").append(curWH.WHNAME).append("]").append("<br/>");
                                        sb.append("Price:").append(" ").append("<b>").append(Utils.formatDecimal(trolley_temp.Price)).append("</b>");
                                        if(spg != null){
                                            sb.append("<h2>").append("<b>").append(spg.Description).append("</b>").append("</h2>");
                                            if(!spg.PromoNo.isEmpty()){
                                                // Equal from and to quantities describe a bundle,
                                                // shown as a total price. With ToQty 3 and PriceIncl
                                                // 10 the text reads "Qty. 3 For 30". Otherwise a
                                                // range is shown with a per-item price.
                                                if(spg.FromQty == spg.ToQty){
                                                    sb.append("Deal:").append(" ").append("Qty.").append(" ").append("<b>").append(Math.round(spg.ToQty)).append("</b>").append(" ").append("For").append(" ").append("<b>").append(Utils.formatDecimal(spg.ToQty * spg.PriceIncl)).append("<b>");
                                                }else{
                                                    sb.append("Deal:").append(" ").append("Qty").append(" ").append("<b>").append(Math.round(spg.FromQty)).append("</b>").append(" ").append("-").append(" ").append("<b>").append(Math.round(spg.ToQty)).append("</b>").append(" ").append("For").append(" ").append("<b>").append(Utils.formatDecimal(spg.PriceIncl)).append("<b>").append(" ").append("each.");
                                                }
                                            }
                                        }

                                        if(trolley_temp.TileItem.equalsIgnoreCase("Y")){
                                            vwBox.setVisibility(View.VISIBLE);
                                            if(trolley_temp.NOOFBOX > 0) {
                                                sb.append("<br/>").append("<h2>").append("Trolley No. Of Box").append(" ").append("<b>").append(trolley_temp.NOOFBOX).append("</b>").append("</h2>");
                                            }
                                            edtBox.setText(String.valueOf(trolley_temp.NOOFBOX));
                                        }else{
                                            vwBox.setVisibility(View.GONE);
                                        }

                                        ImageButton btnClose = dialog_item.findViewById(R.id.btnClose);
                                        btnClose.setOnClickListener(v -> dialog_item.dismiss());

                                        txtContent.setText(Utils.fromHtml(sb.toString()));

                                        final Button btnConfirm = dialog_item.findViewById(R.id.button);

                                        edtDesc.setText(stk_temp.Description1);
                                        edtNotes.setText(stk_temp.LineNotes);

                                        if (trolley_temp.StockType.equalsIgnoreCase("S") || trolley_temp.StockType.equalsIgnoreCase("M")) {
                                            vwDesc.setVisibility(View.VISIBLE);
                                        } else {
                                            vwDesc.setVisibility(View.GONE);
                                        }

                                        // A new line opens at quantity 1; an existing line opens
                                        // at its current quantity.
                                        double quantity = 1;
                                        if (trolley_temp.Quantity > 0) {
                                            quantity = trolley_temp.Quantity;
                                        }

                                        String temp_qty = Utils.formatWeight(quantity);
                                        edtQty.setText(temp_qty);
                                        edtQty.setSelectAllOnFocus(true);

                                        edtQty.setOnFocusChangeListener((v, hasFocus) -> {
                                            if (hasFocus) {
                                                edtQty.selectAll();
                                            }
                                        });

                                        // The steppers do not clamp, so they can go to zero or
                                        // below. The confirm step rejects any quantity not above
                                        // zero.
                                        btnQtyAdd.setOnClickListener(v->{
                                            try{
                                                double newQty = Utils.String2Float(Objects.requireNonNull(edtQty.getText()).toString())+1.0;
                                                String temp_qty1 = newQty+"";
                                                edtQty.setText(temp_qty1);
                                            }catch (Exception e){
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        });
                                        btnQtyMinus.setOnClickListener(v->{
                                            try{
                                                double newQty = Utils.String2Float(Objects.requireNonNull(edtQty.getText()).toString())-1.0;
                                                String temp_qty2 = newQty+"";
                                                edtQty.setText(temp_qty2);
                                            }catch (Exception e){
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        });

                                        btnBoxAdd.setOnClickListener(v->{
                                            try{
                                                double newQty = Utils.String2Float(Objects.requireNonNull(edtBox.getText()).toString())+1.0;
                                                String temp_qty3 = newQty+"";
                                                edtBox.setText(temp_qty3);
                                            }catch (Exception e){
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        });
                                        btnBoxMinus.setOnClickListener(v->{
                                            try{
                                                double newQty = Utils.String2Float(Objects.requireNonNull(edtBox.getText()).toString())-1.0;
                                                String temp_qty4 = newQty+"";
                                                edtBox.setText(temp_qty4);
                                            }catch (Exception e){
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        });

                                        txtContent.setText(Utils.fromHtml(sb.toString()));

                                        btnConfirm.setOnClickListener(v-> {
                                            try{
                                                trolley_temp.LineNotes = Objects.requireNonNull(edtNotes.getText()).toString();
                                                trolley_temp.Description1 = Objects.requireNonNull(edtDesc.getText()).toString();
                                                double quantity1 = Utils.String2Float(edtQty.getText().toString());
                                                int box_temp = Utils.String2Int(edtBox.getText().toString());

                                                if (trolley_temp.TileItem.equalsIgnoreCase("Y")) {
                                                    double var = 0;
                                                    double sqm = trolley_temp.SQMBOX;
                                                    if (quantity1 != var) {
                                                        // Tile quantity is rounded up to whole boxes and
                                                        // then re-derived from the box count, to 3 decimals.
                                                        // With quantity 2.5 and SQMBOX 1.44: 2.5 × 1.44 =
                                                        // 3.6, so 4 boxes, and 4 / 1.44 gives a quantity of
                                                        // 2.778.
                                                        box_temp = (int) Math.ceil(quantity1 * sqm);
                                                        quantity1 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                    } else {
                                                        // A quantity of zero makes the box count the input
                                                        // instead. With 3 boxes and SQMBOX 1.44 the quantity
                                                        // becomes 2.083. If both are zero the quantity stays
                                                        // 0 and the check below rejects it.
                                                        if (box_temp != 0) {
                                                            quantity1 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                        }
                                                    }
                                                }

                                                // An account price code takes precedence. Otherwise
                                                // the branch price code from DB_INI is used,
                                                // defaulting to "01".
                                                trolley_temp.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                                trolley_temp.Quantity = quantity1;
                                                trolley_temp.NOOFBOX = box_temp;
                                                // The dialog closes only after a positive quantity
                                                // and a positive price. Otherwise it stays open for
                                                // correction.
                                                if (trolley_temp.Quantity > 0) {

                                                    TILL_UTIL.CalculatePrice(trolley_temp);
                                                    TILL_UTIL.CalculateLineTotal(trolley_temp);
 /*Important --> Validate Stock Items*/
                                                    if (trolley_temp.Price > 0) {
                                                        dlg.StatusView(true, "Re-Valuate Trolley");
                                                        ValidateTrolleyStock(trolley_temp, EDITING, true);
                                                        dialog_item.dismiss();
                                                    } else {
                                                        dlg.ErrorDialog("Price Can Not Be ZERO!");
                                                    }

                                                } else {
                                                    edtQty.setError("Please Enter Quantity!");
                                                }
                                            }catch (Exception e){
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                                dialog_item.dismiss();
                                            }

                                        });

                                        // Keyboard submit is bound to the box field for tile items
                                        // and to the quantity field for others. Both copies repeat
                                        // the confirm steps, so a change must be made in all three
                                        // places.
                                        if (trolley_temp.TileItem.equalsIgnoreCase("Y")) {
                                            edtBox.setOnEditorActionListener((v, actionId, event) ->{
                                                if(actionId == EditorInfo.IME_ACTION_DONE) {
                                                    try{
                                                        trolley_temp.LineNotes = Objects.requireNonNull(edtNotes.getText()).toString();
                                                        trolley_temp.Description1 = Objects.requireNonNull(edtDesc.getText()).toString();
                                                        double quantity2 = Utils.String2Float(edtQty.getText().toString());
                                                        int box_temp = Utils.String2Int(edtBox.getText().toString());

                                                        if (trolley_temp.TileItem.equalsIgnoreCase("Y")) {
                                                            double var = 0;
                                                            double sqm = trolley_temp.SQMBOX;
                                                            if (quantity2 != var) {
                                                                box_temp = (int) Math.ceil(quantity2 * sqm);
                                                                quantity2 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                            } else {
                                                                if (box_temp != 0) {
                                                                    quantity2 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                                }
                                                            }
                                                        }

                                                        trolley_temp.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                                        trolley_temp.Quantity = quantity2;
                                                        trolley_temp.NOOFBOX = box_temp;
                                                        if (trolley_temp.Quantity > 0) {
                                                            TILL_UTIL.CalculatePrice(trolley_temp);
                                                            TILL_UTIL.CalculateLineTotal(trolley_temp);
 /*Important --> Validate Stock Items*/
                                                            if (trolley_temp.Price > 0) {
                                                                dlg.StatusView(true, "Re-Valuate Trolley");
                                                                ValidateTrolleyStock(trolley_temp, EDITING, true);
                                                                dialog_item.dismiss();
                                                            } else {
                                                                dlg.ErrorDialog("Price Can Not Be ZERO!");
                                                            }
                                                        } else {
                                                            edtQty.setError("Please Enter Quantity!");
                                                        }
                                                        return true;
                                                    }catch (Exception e){
                                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                                        dialog_item.dismiss();
                                                        return true;
                                                    }
                                                }

                                                return false;
                                            });
                                        } else {
                                            edtQty.setOnEditorActionListener((v, actionId, event) -> {
                                                if(actionId == EditorInfo.IME_ACTION_DONE) {
                                                    try{
                                                        trolley_temp.LineNotes = Objects.requireNonNull(edtNotes.getText()).toString();
                                                        trolley_temp.Description1 = Objects.requireNonNull(edtDesc.getText()).toString();
                                                        double quantity2 = Utils.String2Float(edtQty.getText().toString());
                                                        int box_temp = Utils.String2Int(edtBox.getText().toString());

                                                        if (trolley_temp.TileItem.equalsIgnoreCase("Y")) {
                                                            double var = 0;
                                                            double sqm = trolley_temp.SQMBOX;
                                                            if (quantity2 != var) {
                                                                box_temp = (int) Math.ceil(quantity2 * sqm);
                                                                quantity2 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                            } else {
                                                                if (box_temp != 0) {
                                                                    quantity2 = Utils.sg_RoundTo(box_temp / sqm, 3);
                                                                }
                                                            }
                                                        }

                                                        trolley_temp.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                                        trolley_temp.Quantity = quantity2;
                                                        trolley_temp.NOOFBOX = box_temp;
                                                        if (trolley_temp.Quantity > 0) {
                                                            TILL_UTIL.CalculatePrice(trolley_temp);
                                                            TILL_UTIL.CalculateLineTotal(trolley_temp);
 /*Important --> Validate Stock Items*/
                                                            if (trolley_temp.Price > 0) {
                                                                dlg.StatusView(true, "Re-Valuate Trolley");
                                                                ValidateTrolleyStock(trolley_temp, EDITING, true);
                                                                dialog_item.dismiss();
                                                            } else {
                                                                dlg.ErrorDialog("Price Can Not Be ZERO!");
                                                            }
                                                        } else {
                                                            edtQty.setError("Please Enter Quantity!");
                                                        }
                                                        return true;
                                                    }catch (Exception e){
                                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                                        dialog_item.dismiss();
                                                        return true;
                                                    }
                                                }
                                                return false;
                                            });

                                        }

                                        title.setText(Utils.fromHtml("CODE: " + TextUtils.htmlEncode(stockCode)));
                                        dlg.StatusView(false, "");
                                        dialog_item.setOnShowListener(dialogInterface -> Utils.showKeyboardFrom(curActivity, edtQty));
                                        dialog_item.show();

                                    }else{
                                        dlg.ErrorDialog("Invalid Stock Prices");
                                        dlg.StatusView(false, "");
                                    }

                                } catch (Exception e) {
                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                    dlg.StatusView(false, "");
                                }
                            });

                        }else{
                            dlg.ErrorDialog(err_descr);
                        }
                    }else{
                        dlg.ErrorDialog(err_descr);
                    }

                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });


    }

    /**
     * Shows a pickable list when a search returns several items. A pick passes the same status,
     * airtime and scale checks as a single scan, then opens the quantity dialog.
     */
    protected void StockBrowser(final List<STKMaster> lst_Stock, final String searchWord) {

        try {
            // Browsing is allowed only when USER_TIL_Param 40 is "Y" or the user's SUPERCARDNO is
            // "&&SUPER&&". Other users must enter a code that matches exactly one item.
            if (Utils.Number_Map_String(GENESIS.USER_TIL_Param, 40).equalsIgnoreCase("Y") || curUser.SUPERCARDNO.equalsIgnoreCase("&&SUPER&&")) {
                // One dialog instance is kept and its content view reset on each call, so
                // listeners from the previous list are replaced.
                if(dialog_browser == null) {
                    dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
                }
                dialog_browser.setContentView(R.layout.dialog_list);
                TextView title = dialog_browser.findViewById(R.id.title);
                ListView lstResults = dialog_browser.findViewById(R.id.lstResults);

                ImageButton btnCancel = dialog_browser.findViewById(R.id.btnClose);
                btnCancel.setOnClickListener(v -> dialog_browser.dismiss());

                final StockItemAdapter2 mAdapter = new StockItemAdapter2(curActivity, myDB, STKDB, curWH.WH, lst_Stock, false, true);
                lstResults.setAdapter(mAdapter);

                mAdapter.setOnBtnClickListener((v, pos) -> {
                    try {
                        STKMaster master = lst_Stock.get(pos);
                        if (master != null) {
                            if (!master.STOCKCODE.isEmpty()) {


                                // Every check runs even after one fails, so several error dialogs
                                // can be raised for one item.
                                boolean passfail = true;

                                if (master.STATUS.equalsIgnoreCase("H")) {
                                    dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                                    passfail = false;
                                }

                                if (master.STATUS.equalsIgnoreCase("X")) {
                                    dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                                    passfail = false;
                                }

                                if (!master.SaleGroup.equalsIgnoreCase(curUserGroup.AllowSaleGroup) && !curUserGroup.AllowSaleGroup.isEmpty()) {
                                    dlg.ErrorDialog("Sales to this Sale Group is BLOCKED'+#13+'Allowed Sales Only to Group : " + curUserGroup.AllowSaleGroup + "!!");
                                    passfail = false;
                                }

                                if (!gHUnAllocated && !gHReturnInvoice.isEmpty() && (curDocument.TXTP.equalsIgnoreCase("POSCSR") || curDocument.TXTP.equalsIgnoreCase("POSART"))) {
                                    DOCDetails doc_det = DOCDB.getDOCDetail(session.CO, session.BRANCH, gHReturnTxTp, gHReturnInvoice, (master.LINKCODE.isEmpty()) ? master.STOCKCODE : master.LINKCODE);
                                    if (doc_det == null) {
                                        dlg.ErrorDialog("Stock [" + master.STOCKCODE + "/" + master.LINKCODE + "] Not Found On Document[" + gHReturnInvoice + "/" + gHReturnTxTp + "]!!");
                                        passfail = false;
                                    }
                                }

                                if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")) {
                                    if (Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(master.STOCKCODE)) {
                                        dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                        passfail = false;
                                    }
                                }

                                if (master.SCALEITEM.equalsIgnoreCase("Y") && master.SCALETYPE.equalsIgnoreCase("P")) {
                                    dlg.ErrorDialog("The Item is Marked As a SCALE Item, Please SCAN its Barcode!!");
                                    passfail = false;
                                }

                                if (master.SCALEITEM.equalsIgnoreCase("Y") && (master.SCALETYPE.equalsIgnoreCase("P") || master.SCALETYPE.equalsIgnoreCase("W"))) {
                                    final Intent i = saleIntent(TrolleyScaleActivity.class);
                                    i.putExtra("UPDATEORDER", false);
                                    i.putExtra("IMPORTCSV", false);
                                    i.putExtra("STKMaster", master);
                                    launchActivity.launch(i);
                                    passfail = false;
                                }

                                if (passfail) {
                                    double quantity = 0;
                                    TrolleyItem trolley_item_edit = null;
                                    if (master.SCALEITEM.equalsIgnoreCase("Y")) {

                                    } else {
                                        // The browser looks up the existing line with split code
                                        // 0. ScanRecords passes the item's SplitCode.
                                        trolley_item_edit = sDB.getTrolleyItemEditable(master.STOCKCODE, master.LINKCODE, master.BARCODE, 0, "");
                                        if (trolley_item_edit != null) {
                                            if (trolley_item_edit.recID > 0) {
                                                quantity = trolley_item_edit.Quantity;
                                            }
                                        }

                                    }
                                    final TrolleyItem trolleyItem = Utils.GetTrolleyItem(myDB, master, Utils.Number_Map_String(GENESIS.CO_Param, 3), curDocument.VATIndicator, curTxTp.TxTp, quantity);
                                    if (trolley_item_edit != null) {
                                        if (trolley_item_edit.recID > 0) {
                                            trolleyItem.Editable = trolley_item_edit.Editable;
                                        }
                                    }
                                    trolleyItem.Quantity = quantity;
                                    trolleyItem.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                    trolleyItem.OldIncl = master.DEFAULT_INCL;
                                    trolleyItem.OldExcl = master.DEFAULT_EXCL;
                                    trolleyItem.Incl01 = master.DEFAULT_INCL;
                                    trolleyItem.Excl01 = master.DEFAULT_EXCL;
                                    dialog_browser.dismiss();

                                    EditItem(trolleyItem, false, !ForceLineInput);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                title.setText(Utils.fromHtml("Stocks: <b>" + searchWord + "</b>"));
                dlg.StatusView(false, "");
                dialog_browser.show();
            } else {
                dlg.ErrorDialog("Multiple Result Found With '" + searchWord + "', Please enter full stock/link code, you are not allowed to browse Stock.");
            }
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
            dlg.StatusView(false, "");
        }
    }

    /**
     * Looks up a scanned or typed code in the given warehouse and routes the result to the item
     * dialog, the stock browser, or an error.
     */
    private void ScanRecords(final String wh, final String Word) {
        dlg.StatusView(true, "Please Wait...");
        final long start_time = System.currentTimeMillis();
        Observable.fromCallable(() -> {
            List<STKMaster> result = new ArrayList<>();
            try {
                dlg.publishStatus("Searching '" + Word + "'...");
                HashMap<String, String> filters = new HashMap<>();
                result = STKDB.searchSTKMasters(new String[0], false, false, false, session.CO, session.BRANCH, PRICECODE, session.DEFWH, curWH.WH, filters, Word, new String[0],0, 0);
            } catch (Exception e) {
                throw e;
            }
            return result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<STKMaster>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(List<STKMaster> result) {
                dlg.StatusView(false, "");
                try {
                    if (result==null){
                        ShowRecords(false);
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog("Oops, that record could not be found.<br/><br/>Please refresh and try again.");
                        return;
                    }

                    int rowCount = result.size();

                    // One match goes straight to the checks. Several open the browser, and none
                    // reports not found. A failed search is reported through onError instead.
                    if (rowCount == 1){

                        final STKMaster master = result.get(0);
                        boolean passfail = true;

                        if (master.STATUS.equalsIgnoreCase("H")) {
                            dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                            passfail = false;
                        }

                        if (master.STATUS.equalsIgnoreCase("X")) {
                            dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                            passfail = false;
                        }

                        // An empty AllowSaleGroup on the user group allows every sale group.
                        // Otherwise the item's group must match it, ignoring case.
                        if (!master.SaleGroup.equalsIgnoreCase(curUserGroup.AllowSaleGroup) && !curUserGroup.AllowSaleGroup.isEmpty()) {
                            dlg.ErrorDialog("Sales to this Sale Group is BLOCKED'+#13+'Allowed Sales Only to Group : " + curUserGroup.AllowSaleGroup + "!!");
                            passfail = false;
                        }

                        // When BR_Param 101 is "Y", the code in BR_Param 107 is kept out of normal
                        // sales.
                        if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")) {
                            if (Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(master.STOCKCODE)) {
                                dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                passfail = false;
                            }
                        }

                        // Scale items of type "P" show this error and are also sent to the scale
                        // screen below. Type "W" goes there without an error.
                        if (master.SCALEITEM.equalsIgnoreCase("Y") && master.SCALETYPE.equalsIgnoreCase("P")) {
                            dlg.ErrorDialog("The Item is Marked As a SCALE Item, Please SCAN its Barcode!!");
                            passfail = false;
                        }

                        // Scale items leave this flow. Their trolley line is made by
                        // TrolleyScaleActivity, whose result comes back through launchActivity.
                        if (master.SCALEITEM.equalsIgnoreCase("Y") && (master.SCALETYPE.equalsIgnoreCase("P") || master.SCALETYPE.equalsIgnoreCase("W"))) {
                            final Intent i = saleIntent(TrolleyScaleActivity.class);
                            i.putExtra("UPDATEORDER", false);
                            i.putExtra("IMPORTCSV", false);
                            i.putExtra("STKMaster", master);
                            launchActivity.launch(i);
                            passfail = false;

                        }

                        // On return documents the scanned item must exist on a document of type
                        // gHReturnTxTp. The link code is used when present, otherwise the stock
                        // code.
                        if (!gHUnAllocated && !gHReturnInvoice.isEmpty() && (curDocument.TXTP.equalsIgnoreCase("POSCSR") || curDocument.TXTP.equalsIgnoreCase("POSART"))) {
                            DOCDetails doc_det;
                            // Blocks the main thread until the lookup finishes, so the result must not be posted back to it
                            doc_det = Observable.fromCallable(() -> {
                                dlg.publishStatus("Searching '" + Word + "'...");
                                return DOCDB.getDOCDetail(session.CO, session.BRANCH, gHReturnTxTp, gHReturnInvoice, (master.LINKCODE.isEmpty()) ? master.STOCKCODE : master.LINKCODE);
                            }).subscribeOn(Schedulers.io()).blockingLast();
                            if (doc_det == null) {
                                dlg.ErrorDialog("Stock [" + master.STOCKCODE + "/" + master.LINKCODE + "] Not Found On Document[" + gHReturnInvoice + "/" + gHReturnTxTp + "]!!");
                                passfail = false;
                            }
                        }

                        if (passfail) {
                            double quantity = 0;
                            TrolleyItem trolley_item_edit = null;
                            // Scale items always start at quantity 0. Other items take the
                            // quantity of their existing editable trolley line, if one is found
                            // with a positive recID.
                            if (master.SCALEITEM.equalsIgnoreCase("Y")) {

                            } else {
                                trolley_item_edit = sDB.getTrolleyItemEditable(master.STOCKCODE, master.LINKCODE, master.BARCODE, master.SplitCode, "");
                                if (trolley_item_edit != null) {
                                    if (trolley_item_edit.recID > 0) {
                                        quantity = trolley_item_edit.Quantity;
                                    }
                                }
                            }
                            final TrolleyItem trolleyItem = Utils.GetTrolleyItem(myDB, master, Utils.Number_Map_String(GENESIS.CO_Param, 3), "I", curTxTp.TxTp, quantity);
                            if (trolley_item_edit != null) {
                                if (trolley_item_edit.recID > 0) {
                                    trolleyItem.Editable = trolley_item_edit.Editable;
                                }
                            }
                            trolleyItem.Quantity = quantity;
                            trolleyItem.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                            trolleyItem.OldIncl = master.DEFAULT_INCL;
                            trolleyItem.OldExcl = master.DEFAULT_EXCL;
                            trolleyItem.Incl01 = master.DEFAULT_INCL;
                            trolleyItem.Excl01 = master.DEFAULT_EXCL;
                            EditItem(trolleyItem, false, !ForceLineInput);

                        }

                    } else {
                        if (rowCount > 1){
                            StockBrowser(result, Word);
                        }else {
                            dlg.ErrorDialog("Sorry, Product[" + Word + "] Not Found!!");
                        }

                    }

                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.StatusView(false, "");
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });


    }

    /**
     * Prices, stock-checks and stores one trolley line on the io scheduler, then refreshes the
     * list on success. Key 0 of the result is "0" on success and E-0006 otherwise; key 1 holds the
     * message.
     */
    void ValidateTrolleyStock(final TrolleyItem temp_, final boolean EDITING, final boolean RELOAD){
        dlg.StatusView(true, "Please Wait...");

        final long start_time = System.currentTimeMillis();
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            try {
                if(temp_.StockType.equalsIgnoreCase("K")){
                    Utils.isNetworkConnected(curActivity);
                }

                TILL_UTIL.Revalue_MultiContractLines(sDB, temp_, "I");
                TILL_UTIL.UpdatePricing(sDB, temp_, curDocument.VATIndicator);

                // These four document types never block on stock level, whatever the other
                // settings say.
                final boolean rv81 = (curDocument.TXTP.equalsIgnoreCase("POSCSR") || curDocument.TXTP.equalsIgnoreCase("POSART") || curDocument.TXTP.equalsIgnoreCase("DEBQOT") || curDocument.TXTP.equalsIgnoreCase("DEBSOR"));
                final boolean rv_grvqty = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 13).equalsIgnoreCase("N");
                final boolean rv_stkneg = temp_.NegativeQty.equalsIgnoreCase("N");

                final double on_hand = temp_.onHand;
                // Stock use counts Quantity times Units, not bare Quantity, so pack lines consume
                // several units each.
                final double on_check = temp_.Quantity * temp_.Units;

                double remaining = on_hand - on_check;
                // The line is refused only when all four conditions hold. The document type is not
                // one of the four exempt types, USER_TIL_Param 13 is "N", the item's NegativeQty
                // is "N", and stock would go below zero. With onHand 5, Quantity 3 and Units 2 the
                // check is 6, leaving −1, so the line is refused.
                if (!rv81 && rv_grvqty && rv_stkneg && remaining < 0) {
                    results.put(0, "E-0006");
                    results.put(1, "The Net Result of the Quantity is not Allowed to be Negative.");
                    return results;
                }
                TILL_UTIL.CalculatePrice(temp_);
                Utils.CalculateLineTotal_LITE(temp_);

                results.put(0, "0");
                results.put(1, "Done!!");

                // This runs after the success code is stored. An exception here or below still
                // overwrites keys 0 and 1 with E-0006 through the catch.
                temp_.SalesRep = curRep.RepCode;

                // Only a limit from 1 up to 999998 locks the line. Zero or less, and 999999 or
                // more, leave it editable. With a limit of 5, a quantity of 5 or more sets
                // Editable to "N".
                if(temp_.PromoMaxQuantity > 0 && temp_.PromoMaxQuantity < 999999){
                    if(temp_.Quantity >= temp_.PromoMaxQuantity){
                        temp_.Editable = "N";
                    }
                }

            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
                return results;
            }

            // Persisting runs in its own try, so a failed write replaces the "0" set above with
            // E-0006 while keeping the earlier pricing changes on the item.
            try {
                // Lines edited from the list carry EDITING true and go through the editable-row
                // update. New scans and browser picks go through updateTrolleyItem.
                if (EDITING) {
                    sDB.updateTrolleyItem_Editable(temp_);
                } else {
                    sDB.updateTrolleyItem(temp_, true, true);
                }

                // Variant promotion rework is skipped for DDEAL lines and for lines with a manual
                // price change, so those prices are left alone.
                if (temp_.Variant.isEmpty() == false){
                    if (!temp_.PromotionCode.equalsIgnoreCase("DDEAL") && !temp_.PriceChange.equalsIgnoreCase("Y")){
                        TILL_UTIL.svp_Process_VariantPromo("PLUS", temp_, sDB, STKDB, curDocument.VATIndicator);
                    }

                }

                // Combo lines are re-evaluated after every single-line change, because adding or
                // editing one component can complete or break a combo.
                TILL_UTIL.Process_ComboLines(sDB, STKDB, curDocument.VATIndicator);

            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    if (result != null) {
                        final String err_code = Utils.Number_Map_String(result, 0);
                        if (err_code.equalsIgnoreCase("0")) {
                            dlg.StatusView(false, "");
                            // A bulk add stores every line first and reloads the list once.
                            if (RELOAD) {
                                RefreshMethod();
                            }
                        }else{
                            // On any failure the edit dialog is reopened for the same item, with
                            // the values already entered, so the cashier can correct the quantity.
                            dlg.ErrorDialog(Utils.Number_Map_String(result, 1) , new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    EditItem(temp_, EDITING, false);
                                }

                                @Override
                                public void onError(Throwable error) { }
                            });
                            dlg.StatusView(false, "");
                        }
                    }else{
                        dlg.ErrorDialog("Whoops, the till got no answer back. Please try again.");
                        dlg.StatusView(false, "");
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });


    }

    private void DeleteTrolley(final TrolleyItem item){
        dlg.StatusView(true, "Please Wait...");
        final long start_time = System.currentTimeMillis();
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            try {
                // The price is reloaded before the decrement so the repriced line reflects the
                // new, lower quantity.
                GENESIS.LoadStockPrice(curActivity, myDB, STKDB, item, curDebtor);

                item.Editable = "Y";
                // Delete takes one unit off the line. At quantity 1 the line reaches 0 and the row
                // is deleted; above that, the row is updated by its ID.
                item.Quantity = item.Quantity - 1;

                TILL_UTIL.UpdatePricing(sDB, item, curDocument.VATIndicator);
                TILL_UTIL.CalculatePrice(item);
                Utils.CalculateLineTotal_LITE(item);

            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
                return results;
            }
            try {
                if (item.Quantity > 0){
                    sDB.updateTrolleyItem_ID(item, true, true);
                }else{
                    sDB.deleteTrolley(item.recID);
                }

                TILL_UTIL.Revalue_MultiContractLines(sDB, item, curDocument.VATIndicator);

                if (item.Variant.isEmpty() == false) {
                    if (!item.PromotionCode.equalsIgnoreCase("DDEAL") && !item.PriceChange.equalsIgnoreCase("Y")) {

                        // "MINUS" mirrors the "PLUS" used when adding, with the same DDEAL and
                        // price-change exclusions.
                        TILL_UTIL.svp_Process_VariantPromo("MINUS", item, sDB, STKDB, curDocument.VATIndicator);
                    }
                }
                TILL_UTIL.Process_ComboLines(sDB, STKDB, curDocument.VATIndicator);

                // Success is set only after every step. Any exception above leaves E-0006, and the
                // list is not refreshed.
                results.put(0, "0");

            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    if (result != null) {
                        final String err_code = Utils.Number_Map_String(result, 0);
                        if (err_code.equalsIgnoreCase("0")){
                            dlg.StatusView(false, "");
                            RefreshMethod();
                        }else{
                            dlg.ErrorDialog(Utils.Number_Map_String(result, 1));
                            dlg.StatusView(false, "");
                        }
                    }else{
                        dlg.ErrorDialog("Whoops, the till got no answer back. Please try again.");
                        dlg.StatusView(false, "");
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });


    }

    /**
     * Removes a combo line from the trolley. A null second argument deletes the combo only.
     * Otherwise every component except the given one is turned back into its own priced line
     * first. The result uses "0" for success, E-0003 for a delete or collected failure, and E-0006
     * for an exception.
     */
    private void DeleteTrolleyCombo(final TrolleyItem comboMaster, final PROMO_COMBO_PRICE comboMaster_ID){
        dlg.StatusView(true, "Deleting Combo: <b>"+comboMaster.PromotionNo+"</b>...");
        Observable.fromCallable(() -> {
            SparseArray<String> results = new SparseArray<>();
            String err = "";
            try {
                if (comboMaster_ID != null) {

                    List<TrolleyItem> lst_return = new ArrayList<>();
                    List<PROMO_COMBO_PRICE> lst_combo_details = STKDB.getPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, comboMaster.PromotionNo);
                    List<STKMaster> LookUp = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();

                    for (PROMO_COMBO_PRICE itm: lst_combo_details){
                        // The empty branch skips the component the cashier chose to remove. Every
                        // other component of the combo is re-added below as an ordinary trolley
                        // line.
                        if(itm.LINKCODE.equalsIgnoreCase(comboMaster_ID.LINKCODE) && itm.STOCKCODE.equalsIgnoreCase(comboMaster_ID.STOCKCODE) && itm.VARIANTCODE.equalsIgnoreCase(comboMaster_ID.VARIANTCODE)){
                        }else{

                            String stockCode = itm.STOCKCODE;
                            String linkCode = itm.LINKCODE;

                            // A component with neither stock code nor link code is a variant slot.
                            // The actual item is resolved from the trolley sub-lines stored under
                            // this combo's UUID and the variant code.
                            if(stockCode.isEmpty() && linkCode.isEmpty()){
                                TrolleyItemSubs ivr = sDB.getTrolleyItemSub_UUID(comboMaster.UUID, itm.VARIANTCODE);
                                if(ivr != null){
                                    stockCode = ivr.STOCKCODE;
                                    linkCode = ivr.LINKCODE;
                                }else{
                                    sb.append("Failed To Find Variant Item: ").append("<b>").append(itm.VARIANTCODE).append(" On ").append(itm.COMBONO).append(" ").append("</b>").append("<br>");
                                }
                            }

                            STKMaster st_det = STKDB.getSTKMaster(session.CO, session.BRANCH, stockCode, linkCode);
                            if(st_det != null){
                                TrolleyItem trolley_item_edit = null;
                                double quantity = 0;
                                if (st_det.SCALEITEM.equalsIgnoreCase("Y")) {

                                } else {
                                    trolley_item_edit = sDB.getTrolleyItemEditable(st_det.STOCKCODE, st_det.LINKCODE, st_det.BARCODE, 0, "");
                                    if (trolley_item_edit != null) {
                                        if (trolley_item_edit.recID > 0) {
                                            quantity = trolley_item_edit.Quantity;
                                        }
                                    }
                                }

                                if (st_det.SCALEITEM.equalsIgnoreCase("Y")) {

                                } else {
                                    trolley_item_edit = sDB.getTrolleyItemEditable(st_det.STOCKCODE, st_det.LINKCODE, st_det.BARCODE, 0, "");
                                    if (trolley_item_edit != null) {
                                        if (trolley_item_edit.recID > 0) {
                                            quantity = trolley_item_edit.Quantity;
                                        }
                                    }
                                }
                                quantity = quantity + itm.QUANTITY;
                                final TrolleyItem t_temp = Utils.GetTrolleyItem(myDB, st_det, Utils.Number_Map_String(GENESIS.CO_Param, 3), curDocument.VATIndicator, curTxTp.TxTp, quantity);
                                if (trolley_item_edit != null) {
                                    if (trolley_item_edit.recID > 0) {
                                        t_temp.Editable = trolley_item_edit.Editable;
                                    }
                                }
                                t_temp.Quantity = quantity;
                                t_temp.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                                t_temp.OldIncl = st_det.DEFAULT_INCL;
                                t_temp.OldExcl = st_det.DEFAULT_EXCL;
                                t_temp.Incl01 = st_det.DEFAULT_INCL;
                                t_temp.Excl01 = st_det.DEFAULT_EXCL;

                                GENESIS.LoadStockPrice(curActivity, myDB, STKDB, t_temp, curDebtor);

                                final double tA = sDB.svp_Sum_Item_Quantity(t_temp);
                                final double tB = t_temp.Quantity;
                                // The price grid sees the total quantity the trolley will hold.
                                // With 4 already in the trolley and 2 on this line, 6 is passed.
                                final double QtyAfterTrans = tA + tB;

                                final PriceGrid spg2 = Utils.spg_PickLowestPrice(t_temp.Quantity, QtyAfterTrans);

                                if (spg2 != null) {
                                    t_temp.Incl = spg2.PriceIncl;
                                    t_temp.Excl = spg2.PriceExcl;

                                    // VAT indicator "E" prices the line exclusive; any other value
                                    // prices it inclusive.
                                    if (curDocument.VATIndicator.equalsIgnoreCase("E")) {
                                        t_temp.Price = t_temp.Excl;
                                    } else {
                                        t_temp.Price = t_temp.Incl;
                                    }

                                    t_temp.DEBDeal = spg2.DebDeal;
                                    t_temp.PromotionNo = spg2.PromoNo;
                                    t_temp.PromotionCode = spg2.Code;

                                    t_temp.FreeStockCode = spg2.FreeStCode;
                                    t_temp.FreeLinkCode = spg2.FreeLCode;
                                    t_temp.FreeDescription01 = spg2.FreeDescr;
                                    t_temp.FreePerQty = spg2.FreePer;
                                    t_temp.FreeQuantity = spg2.FreeQty;
                                    t_temp.Promotion = "N";

                                    // Each matching prefix sets the promotion type and flags the
                                    // line. A code matching none keeps Promotion "N" from above.
                                    if (t_temp.PromotionCode.equalsIgnoreCase("DDEAL")) {
                                        t_temp.PromotionType = "D";
                                        t_temp.Promotion = "Y";
                                        // The first deal's user is kept as the second supervisor;
                                        // later deals do not replace it.
                                        if (gDSupervisor2.isEmpty()) {
                                            gDSupervisor2 = spg2.DealUser;
                                        }
                                    }

                                    if (t_temp.PromotionCode.regionMatches(true, 0, "CONT", 0, 4)) {
                                        t_temp.PromotionType = "C";
                                        t_temp.Promotion = "Y";
                                    }

                                    if (t_temp.PromotionCode.equalsIgnoreCase("PROMO")) {
                                        t_temp.PromotionType = "P";
                                        t_temp.Promotion = "Y";
                                    }

                                    if (t_temp.PromotionCode.regionMatches(true, 0, "SELL", 0, 4)) {
                                        t_temp.PromotionType = "S";
                                        t_temp.Promotion = "Y";
                                    }

                                    if (t_temp.PromotionCode.regionMatches(true, 0, "CSTP", 0, 4)) {
                                        t_temp.PromotionType = "T";
                                        t_temp.Promotion = "Y";
                                    }

                                    if (t_temp.PromotionCode.regionMatches(true, 0, "DEP", 0, 3)) {
                                        t_temp.PromotionType = "E";
                                        t_temp.Promotion = "Y";
                                    }

                                    if (t_temp.PromotionCode.regionMatches(true, 0, "ITM", 0, 3)) {
                                        t_temp.PromotionType = "I";
                                        t_temp.Promotion = "Y";
                                    }

                                }else{
                                    t_temp.Incl = 0;
                                    t_temp.Excl = 0;
                                    t_temp.Price = 0;
                                }

                                TILL_UTIL.CalculatePrice(t_temp);
                                TILL_UTIL.CalculateLineTotal(t_temp);

                                lst_return.add(t_temp);

                            }else{
                                sb.append("Failed To Find Stock Item: ").append("<b>").append(itm.DESCRIPTION).append(" ").append("</b>").append("<br>");
                            }

                        }

                    }

                    // All re-added component lines are written before any error is judged. Write
                    // failures are appended to the same message as the lookup failures.
                    SparseArray<String> resus;
                    for (TrolleyItem itm: lst_return){
                        resus = sDB.updateTrolleyItem(itm, true, true);
                        if (!Utils.Number_Map_String(resus, 0).equalsIgnoreCase("0")) {
                            sb.append("ERR| ").append(Utils.Number_Map_String(resus, 1)).append("<br>");
                        }
                    }

                    err = sb.toString();
                    // Combo rows are reset and the combo line deleted only when no lookup or write
                    // produced a message. Otherwise E-0003 carries the collected text.
                    if(err.isEmpty()){

                        for (PROMO_COMBO_PRICE itm: lst_combo_details){
                            // All rows of the combo are reset, including the component that was
                            // removed.
                            itm.GRIDQTY = 0;
                            itm.STATUS = "";
                            STKDB.updatePROMO_COMBO_PRICE(itm);
                        }
                        if (sDB.deleteTrolley(comboMaster.recID) > 0){
                            results.put(0, "0");
                            results.put(1, "Done!!");
                        }else{
                            results.put(0, "E-0003");
                            results.put(1, "Failed To Delete Combo!!");
                        }

                    }else{
                        results.put(0, "E-0003");
                        results.put(1, err);
                    }

                }else{
                    if (sDB.deleteTrolley(comboMaster.recID) > 0){
                        results.put(0, "0");
                        results.put(1, "Done!!");
                    }else{
                        results.put(0, "E-0003");
                        results.put(1, "Failed To Delete Combo!!");
                    }
                }

            } catch (Exception e) {
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, UserMessage.friendly(e));
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NotNull Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    final String err_code = Utils.Number_Map_String(result, 0);
                    final String err_descr = Utils.Number_Map_String(result, 1);
                    if (!err_code.isEmpty()){
                        if(err_code.equalsIgnoreCase("0")){
                            // Variant and combo recalculation run only after a successful delete.
                            // They run on the main thread, since this observer runs there.
                            if (!comboMaster.Variant.isEmpty() && !comboMaster.PromotionCode.equalsIgnoreCase("DDEAL") && !comboMaster.PriceChange.equalsIgnoreCase("Y")){
                                TILL_UTIL.svp_Process_VariantPromo("MINUS", comboMaster, sDB, STKDB, curDocument.VATIndicator);
                            }
                            TILL_UTIL.Process_ComboLines(sDB, STKDB, curDocument.VATIndicator);
                            RefreshMethod();
                        }else{
                            dlg.ErrorDialog(err_descr);
                        }
                    }else{
                        dlg.ErrorDialog(err_descr);
                    }

                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                dlg.ErrorDialog(UserMessage.friendly(throwable));
            }

            @Override
            public void onComplete() { }
        });


    }

    private void CalculatePoints(){
    }
}

