package za.co.melsania.genesissystems.views;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import java.util.Date;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.window.OnBackInvokedDispatcher;
import com.google.common.collect.ArrayListMultimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.CRDContact;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.CommonSysParams;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBMstAddresses;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.FLTVehicles;
import za.co.melsania.genesissystems.model.GLGAccCategory;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGAccSubMaster;
import za.co.melsania.genesissystems.model.GLGAccTxans;
import za.co.melsania.genesissystems.model.GLGBankMaster;
import za.co.melsania.genesissystems.model.GLGTxTpLinks;
import za.co.melsania.genesissystems.model.POSCashier;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSVIPProgress;
import za.co.melsania.genesissystems.model.POSVIPProgressSub;
import za.co.melsania.genesissystems.model.POSVIPRewardDet;
import za.co.melsania.genesissystems.model.POSVIPRewardHdr;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKAdjReason;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKAltSuppliers;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKGLOG;
import za.co.melsania.genesissystems.model.STKGRVDAvgCosts;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKMstSplitCode;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.STKVARIANT;
import za.co.melsania.genesissystems.model.SVMJobDetails;
import za.co.melsania.genesissystems.model.SVMJobHeader;
import za.co.melsania.genesissystems.model.SVMJobImages;
import za.co.melsania.genesissystems.model.SVMJobTeam;
import za.co.melsania.genesissystems.model.SVMLineOfBusMst;
import za.co.melsania.genesissystems.model.SVMProjectMst;
import za.co.melsania.genesissystems.model.SVMTechBillCodes;
import za.co.melsania.genesissystems.model.SVMTechMaster;
import za.co.melsania.genesissystems.model.SVMTimeSheetCats;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SYSCRDPAYMTHD;
import za.co.melsania.genesissystems.model.SYSDIARY;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysModule;
import za.co.melsania.genesissystems.model.SysNumbers;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.model.VIPCategory;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPTxan;
import za.co.melsania.genesissystems.widgets.adapter.SpAppProfiles;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

@SuppressWarnings("unchecked")
public class ServerImportActivity extends CoreActivity {
    private Drawable success;
    private Drawable error;

    private TextView lblInfo, vwCompany, vwUsers, vwAccess, vwOthers, vwAccounts, vwStocks;
    TextView lblSubTitle;
    /**
     * Read once when the activity object is built, so a later change to setting 902 does not take
     * effect until the activity is recreated. Any casing of "Y" counts as on.
     */
    final boolean show_parent_items = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 902).equalsIgnoreCase("Y");

    /**
     * Captured at construction, so it keeps the value GENESIS held before this screen could change
     * it.
     */
    final String OLD_SKIP = GENESIS.API_LICENSE_SKIP;
    final String USERCODE = "SYS";
    /**
     * Fixed when the activity is constructed, so an import that runs past midnight still uses the
     * start date.
     */
    final String today = GENESIS.dateFormat.format(new Date());
    StringBuilder import_errors = new StringBuilder(), import_success = new StringBuilder();
    /**
     * Nothing is inserted between the two parts, so ServerURL must already end with its separator.
     * For example, "host/api/" becomes "host/api/V2".
     */
    final String API_URL = GENESIS.connection.ServerURL + "V2";

    String company_error_msg,
            user_error_msg,
            access_error_msg,
            other_error_msg,
            accounts_error_msg,
            stocks_error_msg,

    company_success_msg,
            access_success_msg,
            other_success_msg,
            accounts_success_msg,
            stocks_success_msg;

    String FullURL, WHERE, TABLES;
    private String CO, BRANCH;
    ListMultimap<String, String> params;
    JSONObject MainPost;
    String mainPostBody = "";

    /**
     * Page size for paged fetches. PAGE_MAX_STR is the same number as text, for request
     * parameters.
     */
    final int PAGE_MAX = 1000;
    final String PAGE_MAX_STR = String.valueOf(PAGE_MAX);
    int TOTAL_REC = 0;
    int page_no = 1;
    int TOTAL_PAGES = 1;
    int RESULT_TOTAL = 0;
    boolean has_erros = false;
    JsonObject obj_result_totals, obj_result, jsonObj;
    JsonArray RESULT;
    StringBuilder query;
    int total_pages;
    /**
     * Setting 250 is a count of days. This field must stay above VALID_HISTORY, because Java runs
     * field initializers in textual order.
     */
    int old_days = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
    /**
     * Cut-off date that lies old_days before now. For example, 90 gives the date 90 days ago, and
     * 0 gives the current moment.
     */
    final Date VALID_HISTORY = Utils.IncrementDay(new Date(), (old_days * -1));

    private String[] import_items = new String[]{
            "Company And Branches",
            "Users",
            "Parameters And Access",
            "GL",
            "GL History",
            "VIP",
            "VIP History",
            "Debtors",
            "Debtor History",
            "Creditors",
            "Creditor History",
            "Stocks",
            "Stock History",
            "Warehouse",
            "Stock Quick Menu",
            "Transaction Types",
            "Tax",
            "Tenders",
            "Card Devices",
            "Code Master",
            "Sales Reps.",
            "Cashiers",
            "Till Masters",
            "Documents"
    };

    private String[] import_items_ignores = new String[]{
            "Documents"
    };

    /**
     * Sized once from the 24 entries above. Replacing import_items later in loadMain_Controls does
     * not resize this array.
     */
    private boolean[] checked_imports = new boolean[import_items.length];
    private boolean isAllChecked = true;
    boolean optTillMasters = false, optCompanyAndBranches,
            optUsers,
            optParametersAndAccess,
            optGL,
            optGLHistory,
            optVIP,
            optVIPHistory,
            optDebtors,
            optDebtorHistory,
            optCreditors,
            optCreditorHistory,
            optStocks,
            optStockHistory,
            optWarehouse,
            optStockQuickMenu,
            optTransactionTypes,
            optTax,
            optTenders,
            optCodeMaster,
            optSalesReps,
            optFleet,
            optDocuments;
    boolean remove_old_data = false,
            close_after_import = false,
            busy_importing = false;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean mem_reset = false;

    @Override
    public void Out() {
        Intent vwIntent = new Intent();
        vwIntent.putExtra("Status", "707");
        // The caller receives RESULT_OK with Status "707" whenever the power button closes this
        // screen.
        curActivity.setResult(Activity.RESULT_OK, vwIntent);
        curActivity.finish();
    }

    String user_success_msg = "";
    boolean has_errors = false;

    /**
     * Each extra overrides its field only when the key is present. Otherwise the field defaults
     * stay, which are false for both flags.
     */
    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("CLOSE_AFTER_IMPORT")) {
                close_after_import = extras.getBoolean("CLOSE_AFTER_IMPORT");
            }
            if (extras.containsKey("IMPORT_ALL_BRANCHES")) {
                IMPORT_ALL_BRANCHES = extras.getBoolean("IMPORT_ALL_BRANCHES");
            }
        }

        // Global state is re-initialised before parameters are reloaded, so the reload works on a
        // fresh GENESIS setup.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }

        if (GENESIS.NeedsParamRestart()) {
            GENESIS.ReLoadLocalParameters(myDB, session);
        }
    }

    @Override
    public void loadHeader_Controls() {
        final ImageView btnOut = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        lblSubTitle = findViewById(R.id.lblSubTitle);
        txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));


        btnOut.setOnClickListener(view -> Out());

        if (GENESIS.CurrentProfile != null) {
            final String profBranch = GENESIS.CurrentProfile.BRANCH;
            String comName = GENESIS.CurrentProfile.Name;
            // Assumes BRANCH is non-null whenever a profile exists.
            if (!profBranch.isEmpty()) {
                comName += "[" + profBranch + "]";
            }

            // The trailing "*" marks an import that covers every branch. This applies to the
            // GENESIS group or when IMPORT_ALL_BRANCHES was passed in. The flag is read at the
            // moment this runs, so INI must already have applied the extra.
            comName = (GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("GENESIS") || IMPORT_ALL_BRANCHES) ? comName + "*" : comName;
            lblSubTitle.setText(Utils.fromHtml("Import: <strong>" + comName + "</strong>"));
        } else {
            lblSubTitle.setText(Utils.fromHtml("Imports"));
        }

        lblSubTitle.setOnClickListener(view -> {
            final StringBuilder details = new StringBuilder();
            if (GENESIS.CurrentProfile != null) {
                details.append("<h2>").append(GENESIS.CurrentProfile.Name).append("</h2>")
                        .append("Customer Number: <b>").append(GENESIS.CurrentProfile.ServerCode).append("</b>")
                        .append("<br/>Shop Group: <b>").append(GENESIS.CurrentProfile.PROFILE_GROUP).append("</b>")
                        .append("<br/>Shop code: <b>").append(GENESIS.CurrentProfile.S2SCODE).append("</b>")
                        .append("<br/>Company Code: <b>").append(GENESIS.CurrentProfile.CO).append("</b>")
                        .append("<br/>Branch Code: <b>").append(GENESIS.CurrentProfile.BRANCH).append("</b>")
                        .append("<br/>Database Name: <b>").append(GENESIS.CurrentProfile.Primary_DB_NAME).append("</b>")
                        .append("<br/>Database Location: <b>").append(GENESIS.CurrentProfile.Primary_DB_HOST).append("</b>");
            } else {
                details.append("<h2>EVEN ME I DON'T KNOW!</h2>");
            }
            dlg.InfoDialog("Store Info", details.toString(), new DialogUtils.DialogListenerCallback() {
                @Override
                public void onClose() {
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        });
    }

    void loadMain_Controls() {
        lblInfo = findViewById(R.id.lblInfo);
        vwCompany = findViewById(R.id.vwCompany);
        vwUsers = findViewById(R.id.vwUsers);
        vwAccess = findViewById(R.id.vwAccess);
        vwOthers = findViewById(R.id.vwOthers);
        vwAccounts = findViewById(R.id.vwAccounts);
        vwStocks = findViewById(R.id.vwStocks);
        vwNetworkStatus = findViewById(R.id.vwNetworkStatus);

        FloatingActionButton btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(v -> PromptOptions());

        vwCompany.setOnClickListener(view -> {
            // When both messages exist, the success dialog opens only after the error dialog
            // closes. The return stops the two single-message checks below from showing them a
            // second time. Every *_error_msg and *_success_msg must be non-null before a tap,
            // because isEmpty is called on them directly. Of these fields, only user_success_msg
            // starts as "".
            if (!company_error_msg.isEmpty() && !company_success_msg.isEmpty()) {
                dlg.ErrorDialog(true, company_error_msg, new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        dlg.SuccessDialog(company_success_msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
                return;
            }

            if (!company_error_msg.isEmpty()) {
                dlg.ErrorDialog(company_error_msg);
            }

            if (!company_success_msg.isEmpty()) {
                dlg.SuccessDialog(company_success_msg);
            }
        });

        vwUsers.setOnClickListener(view -> {
            if (!user_error_msg.isEmpty() && !user_success_msg.isEmpty()) {
                dlg.ErrorDialog(true, user_error_msg, new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        dlg.SuccessDialog(user_success_msg);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

                return;
            }

            if (!user_error_msg.isEmpty()) {
                dlg.ErrorDialog(user_error_msg);
            }

            if (!user_success_msg.isEmpty()) {
                dlg.SuccessDialog(user_success_msg);
            }
        });

        vwAccess.setOnClickListener(view -> {
            if (!access_error_msg.isEmpty() && !access_success_msg.isEmpty()) {
                dlg.ErrorDialog(true, access_error_msg, new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        dlg.SuccessDialog(access_success_msg);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                });
                return;
            }

            if (!access_error_msg.isEmpty()) {
                dlg.ErrorDialog(access_error_msg);
            }

            if (!access_success_msg.isEmpty()) {
                dlg.SuccessDialog(access_success_msg);
            }
        });

        vwOthers.setOnClickListener(view -> {
            if (!other_error_msg.isEmpty() && !other_success_msg.isEmpty()) {
                dlg.ErrorDialog(true, other_error_msg, new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        dlg.SuccessDialog(other_success_msg);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
                return;
            }

            if (!other_error_msg.isEmpty()) {
                dlg.ErrorDialog(other_error_msg);
            }

            if (!other_success_msg.isEmpty()) {
                dlg.SuccessDialog(other_success_msg);
            }
        });

        vwAccounts.setOnClickListener(view -> {
            if (!accounts_error_msg.isEmpty() && !accounts_success_msg.isEmpty()) {
                dlg.ErrorDialog(true, accounts_error_msg, new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        dlg.SuccessDialog(accounts_success_msg);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                });
                return;
            }

            if (!accounts_error_msg.isEmpty()) {
                dlg.ErrorDialog(accounts_error_msg);
            }

            if (!accounts_success_msg.isEmpty()) {
                dlg.SuccessDialog(accounts_success_msg);
            }
        });

        vwStocks.setOnClickListener(view -> {
            if (!stocks_error_msg.isEmpty() && !stocks_success_msg.isEmpty()) {
                dlg.ErrorDialog(true, stocks_error_msg, new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        dlg.SuccessDialog(stocks_success_msg);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
                return;
            }

            if (!stocks_error_msg.isEmpty()) {
                dlg.ErrorDialog(stocks_error_msg);
            }

            if (!stocks_success_msg.isEmpty()) {
                dlg.SuccessDialog(stocks_success_msg);
            }
        });

        // Status views are set up before the module switch, because every branch below opens
        // PromptOptions straight away.
        IniStatus();

        // Each module sets the item list, the ignore list and remove_old_data before PromptOptions
        // runs, so the prompt sees the final values.
        switch (GENESIS.CURRENT_MODULE) {
            case "SVM": {
                // SVM has its own list, which is the only one that includes "Fleet Masters".
                remove_old_data = true;
                import_items = new String[]{
                        "Company And Branches",
                        "Users",
                        "Parameters And Access",
                        "Debtors",
                        "Debtor History",
                        "Stocks",
                        "Stock History",
                        "Warehouse",
                        "Transaction Types",
                        "Tax",
                        "Code Master",
                        "Sales Reps.",
                        "Fleet Masters",
                        "Documents"
                };
                // Every entry here also appears in the SVM import_items above.
                import_items_ignores = new String[]{
                        "Documents",
                        "Debtors",
                        "Debtor History",
                        "Stocks",
                        "Stock History"
                };
                PromptOptions();
                break;
            }
            // TIL and POS keep the full 24-item list from the field declaration.
            case "TIL":
            case "POS": {
                // Old data is removed only when the caller asked for the screen to close after
                // importing. This depends on INI having read CLOSE_AFTER_IMPORT first.
                remove_old_data = close_after_import;
                import_items_ignores = new String[]{"Documents", "Debtor History", "Creditor History", "GL History"};
                PromptOptions();
                break;
            }
            default: {
                remove_old_data = true;
                // Any other module gets a reduced list with no accounts, tenders or tills.
                import_items = new String[]{
                        "Company And Branches",
                        "Users",
                        "Parameters And Access",
                        "Stocks",
                        "Stock History",
                        "Warehouse",
                        "Transaction Types",
                        "Tax",
                        "Code Master",
                        "Sales Reps."
                };
                // "Documents" is not in the default import_items, so not every ignore entry
                // matches an item here.
                import_items_ignores = new String[]{"Documents", "Stocks", "Stock History"};
                PromptOptions();
                break;
            }
        }
    }

    /**
     * A plain field declared after the methods that use it. It defaults to false and is only set
     * from the IMPORT_ALL_BRANCHES extra in INI.
     */
    boolean IMPORT_ALL_BRANCHES = false;

    /**
     * Shows an import checklist for the current app, turns the ticked labels into the opt* flags and
     * then starts server_import() with them.
     */

    /**
     * Builds and shows the checklist dialog. It does nothing but report an error while
     * busy_importing is set.
     */
    void PromptOptions(){
        // Stops a second import from being configured while one is running.
        if(busy_importing)
        {
            dlg.ErrorDialog("An import is already running.");
            return;
        }
        // Sized from import_items so that every list position has a slot.
        checked_imports = new boolean[import_items.length];
        // Hides the full-screen status view so it does not cover the dialog. The same call is
        // repeated after show() and in the show listener.
        curActivity.dlg.StatusFullView(false,"");
        GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_import_check);
        TextView titleTV = dialog.findViewById(R.id.title);
        ListView list = dialog.findViewById(R.id.listViewChecklist);
        ImageButton close = dialog.findViewById(R.id.btnClose);
        Spinner spProfiles = dialog.findViewById(R.id.spProfiles);
        View vwProfiles = dialog.findViewById(R.id.vwProfiles);
        close.setOnClickListener(v -> dialog.dismiss());

        Switch switch_remove_old_data = dialog.findViewById(R.id.swtCheck);
        Button ok = dialog.findViewById(R.id.btnOk);
        Button selectAll = dialog.findViewById(R.id.btnSelectAll);
        ok.setOnClickListener(v -> {
            AppProfile selectedProfile;
            // The spinner choice becomes the global current profile. If nothing is selected (for
            // example when there are no profiles), the earlier GENESIS.CurrentProfile is kept.
            selectedProfile = (AppProfile) spProfiles.getSelectedItem();
            if(selectedProfile!=null)
                GENESIS.CurrentProfile = selectedProfile;

            if(GENESIS.CurrentProfile!=null){
                String currProfileCo = GENESIS.CurrentProfile.CO;
                String currProfileBranch = GENESIS.CurrentProfile.BRANCH;
                String currProfileName = GENESIS.CurrentProfile.Name;
                // The branch is appended only when CO is not empty. For example, Name "Main", CO
                // "01" and BRANCH "02" give "Main[02]", while an empty CO leaves just "Main".
                if(!currProfileCo.isEmpty())
                    currProfileName+="["+currProfileBranch+"]";
                lblSubTitle.setText(Utils.fromHtml("Import: <strong>"+currProfileName+"</strong>"));
            }else{
                lblSubTitle.setText(Utils.fromHtml("Imports"));
            }
            dialog.dismiss();
            // A short tap always clears mem_reset. The long-press handler below sets it instead.
            mem_reset=false;
            // Clears every flag so that an item ticked in an earlier run and unticked now is not
            // imported again.
            optCompanyAndBranches=false;
            optUsers=false;
            optParametersAndAccess=false;
            optDebtors=false;
            optDebtorHistory=false;
            optCreditors =false;
            optCreditorHistory =false;
            optStocks=false;
            optStockHistory=false;
            optWarehouse=false;
            optStockQuickMenu=false;
            optTransactionTypes=false;
            optTax=false;
            optTenders =false;
            optCardDevices =false;
            optCodeMaster =false;
            optSalesReps=false;
            optCashiers=false;
            optTillMasters=false;
            optGL =false;
            optGLHistory =false;
            optVIP =false;
            optVIPHistory =false;
            optDocuments=false;
            optFleet=false;

            // Labels are matched by exact text, ignoring case, so renaming an entry in
            // import_items silently stops its flag from being set. "Sales Reps." must keep its
            // trailing full stop. Each `continue` stops at the first match, and a ticked label
            // that matches nothing sets no flag.
            for(int i=0;i<checked_imports.length;i++){
                if(checked_imports[i]){
                    if(import_items[i].equalsIgnoreCase("Company And Branches"))
                    {
                        optCompanyAndBranches=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Users"))
                    {
                        optUsers=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Parameters And Access"))
                    {
                        optParametersAndAccess=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Debtors"))
                    {
                        optDebtors=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Debtor History"))
                    {
                        optDebtorHistory=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("GL"))
                    {
                        optGL=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("GL History"))
                    {
                        optGLHistory=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("VIP"))
                    {
                        optVIP=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("VIP History"))
                    {
                        optVIPHistory=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Documents"))
                    {
                        optDocuments=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Creditors"))
                    {
                        optCreditors =true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Creditor History"))
                    {
                        optCreditorHistory =true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Stocks"))
                    {
                        optStocks=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Stock History"))
                    {
                        optStockHistory=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Warehouse"))
                    {
                        optWarehouse=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Stock Quick Menu"))
                    {
                        optStockQuickMenu=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Transaction Types"))
                    {
                        optTransactionTypes=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Tax"))
                    {
                        optTax=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Fleet Masters"))
                    {
                        optFleet=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Tenders"))
                    {
                        optTenders =true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Card Devices"))
                    {
                        optCardDevices =true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Code Master"))
                    {
                        optCodeMaster =true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Sales Reps."))
                    {
                        optSalesReps=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Cashiers"))
                    {
                        optCashiers=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Till Masters"))
                    {
                        optTillMasters=true;
                        continue;
                    }
                }
            }
            // The switch is read only here, at confirmation time, after the flags are set and just
            // before the import starts.
            remove_old_data=switch_remove_old_data.isChecked();
            server_import();
        });

        // This does the same as the tap handler, except that it sets mem_reset to true. Keep the
        // two handlers in step when adding an import item.
        ok.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppProfile selectedProfile;
                selectedProfile = (AppProfile) spProfiles.getSelectedItem();
                if(selectedProfile!=null)
                    GENESIS.CurrentProfile = selectedProfile;

                if(GENESIS.CurrentProfile!=null){
                    String currProfileCo = GENESIS.CurrentProfile.CO;
                    String currProfileBranch = GENESIS.CurrentProfile.BRANCH;
                    String currProfileName = GENESIS.CurrentProfile.Name;
                    if(!currProfileCo.isEmpty())
                        currProfileName+="["+currProfileBranch+"]";
                    lblSubTitle.setText(Utils.fromHtml("Import: <strong>"+currProfileName+"</strong>"));
                }else{
                    lblSubTitle.setText(Utils.fromHtml("Imports"));
                }
                dialog.dismiss();
                // This is the only place mem_reset becomes true.
                mem_reset=true;
                optCompanyAndBranches=false;
                optUsers=false;
                optParametersAndAccess=false;
                optDebtors=false;
                optDebtorHistory=false;
                optCreditors =false;
                optCreditorHistory =false;
                optStocks=false;
                optStockHistory=false;
                optWarehouse=false;
                optStockQuickMenu=false;
                optTransactionTypes=false;
                optTax=false;
                optTenders =false;
                optCardDevices =false;
                optCodeMaster =false;
                optSalesReps=false;
                optCashiers=false;
                optTillMasters=false;
                optGL =false;
                optGLHistory =false;
                optVIP =false;
                optVIPHistory =false;
                optDocuments=false;
                optFleet=false;

                for(int i=0;i<checked_imports.length;i++){
                    if(checked_imports[i]){
                        if(import_items[i].equalsIgnoreCase("Company And Branches"))
                        {
                            optCompanyAndBranches=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Users"))
                        {
                            optUsers=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Parameters And Access"))
                        {
                            optParametersAndAccess=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Debtors"))
                        {
                            optDebtors=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Debtor History"))
                        {
                            optDebtorHistory=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("GL"))
                        {
                            optGL=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("GL History"))
                        {
                            optGLHistory=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("VIP"))
                        {
                            optVIP=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("VIP History"))
                        {
                            optVIPHistory=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Documents"))
                        {
                            optDocuments=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Creditors"))
                        {
                            optCreditors =true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Creditor History"))
                        {
                            optCreditorHistory =true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Stocks"))
                        {
                            optStocks=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Stock History"))
                        {
                            optStockHistory=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Warehouse"))
                        {
                            optWarehouse=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Stock Quick Menu"))
                        {
                            optStockQuickMenu=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Transaction Types"))
                        {
                            optTransactionTypes=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Tax"))
                        {
                            optTax=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Fleet Masters"))
                        {
                            optFleet=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Tenders"))
                        {
                            optTenders =true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Card Devices"))
                        {
                            optCardDevices =true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Code Master"))
                        {
                            optCodeMaster =true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Sales Reps."))
                        {
                            optSalesReps=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Cashiers"))
                        {
                            optCashiers=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Till Masters"))
                        {
                            optTillMasters=true;
                            continue;
                        }
                    }
                }
                remove_old_data=switch_remove_old_data.isChecked();
                server_import();
                // Returning true consumes the long press, so the tap handler does not also run and
                // start a second import.
                return true;
            }
        });

        // Only profiles of the current app are offered.
        List<AppProfile> mAppProfiles = myDB.getAppProfiles(GENESIS.CURRENT_APPID);
        // Setup adapter for appProfiles
        spProfiles.setAdapter(new SpAppProfiles(
                curActivity,
                R.layout.combo_item,
                R.id.txtTitle,
                mAppProfiles
        ));

        // With one profile or none, the picker is hidden. Selecting position 0 makes the single
        // profile the one the OK handlers pick up.
        if(mAppProfiles.size()>1){
            // multiple profiles
            vwProfiles.setVisibility(View.VISIBLE);
        } else {
            // single profile
            spProfiles.setSelection(0);
            vwProfiles.setVisibility(View.GONE);
        }

        list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, import_items));
        // This keeps checked_imports in step with the list's own tick state. The OK handlers read
        // the array, not the ListView.
        list.setOnItemClickListener((arg0, arg1, position, arg3) ->
                checked_imports[position] = !checked_imports[position]
        );
        titleTV.setText(Utils.fromHtml("Import Checklist"));

        selectAll.setOnClickListener(v -> {
            // This flips the shared state and applies it to every row, including the ignored ones
            // that start unticked.
            isAllChecked = !isAllChecked;
            for(int x=0;x<checked_imports.length;x++){
                checked_imports[x]=isAllChecked;
                list.setItemChecked(x, isAllChecked);
            }
            selectAll.setText(isAllChecked?"Deselect All":"Select All");
        });

        // Sets the starting ticks in both the array and the ListView, so the two agree before the
        // first tap.
        for(int x=0;x<checked_imports.length;x++) {
            // Ignored items start unchecked
            String what = import_items[x];
            // Ignore entries are compared with the labels ignoring case.
            boolean exists = Arrays.stream(import_items_ignores).anyMatch(((s)-> {
                return s.equalsIgnoreCase(what);
            }));

            if (exists) {
                checked_imports[x] = false;
                list.setItemChecked(x, false);
                continue;
            }
            checked_imports[x] = isAllChecked;
            list.setItemChecked(x, isAllChecked);
        }
        // The button offers the opposite of the current state: "Deselect All" while isAllChecked
        // is true.
        selectAll.setText(isAllChecked?"Deselect All":"Select All");

        // Hides the status view again once the dialog is on screen, in case it was shown between
        // the earlier call and display.
        dialog.setOnShowListener(dialog1 -> {
            curActivity.dlg.StatusFullView(false,"");
        });
        dialog.show();
        curActivity.dlg.StatusFullView(false,"");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_import);
        curActivity = this;
        // Existing database instances are reused, and only missing ones are created.
        if (myDB == null) myDB = hubDB.getInstance(curActivity);
        if (ACCDB == null) ACCDB = accountDB.getInstance(curActivity);
        if (STKDB == null) STKDB = stockDB.getInstance(curActivity);
        if (DOCDB == null) DOCDB = documentDB.getInstance(curActivity);
        if (IMG_DB == null) IMG_DB = sysimgDB.getInstance(curActivity);
        // Without a current profile, CO and BRANCH stay null. Otherwise they are stored
        // upper-cased and trimmed, so later comparisons are case- and space-insensitive.
        if (GENESIS.CurrentProfile!=null) {
            CO = GENESIS.CurrentProfile.CO.toUpperCase().trim();
            BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase().trim();
        }

        // Set & Preload Icons
        success = Utils.getDrawable(curActivity, R.drawable.system_information);
        // Loaded once and shared by all six rows, so each status change does not reload the icons.
        error = Utils.getDrawable(curActivity, R.drawable.system_report);

        Binding();
        // INI runs off the main thread. The view setup that follows must run on the main thread,
        // so it is posted back through mainHandler.
        bgExecutor.execute(() -> {
            INI();
            mainHandler.post(() -> {
                // The activity may be closed while INI is still running. Touching views or
                // registering listeners after that must be skipped.
                if (!isFinishing() && !isDestroyed()) {
                    // The secondary display is turned on only when setting 904 equals "Y",
                    // ignoring case.
                    activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,904).equalsIgnoreCase("Y");
                    SetupSecondaryDisplay();
                    loadHeader_Controls();
                    loadMain_Controls();
                    registerRabbitMQ();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The back callback API exists only from Android 13 (TIRAMISU). On older
                        // versions this registration is skipped.
                        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out);
                    }
                    NetStatus();
                }
            });
        });
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        // Drops StatusUpdate and setup posts that are still queued, so none of them run against a
        // destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
        RegisterNetworkCheck();
        updateDisplays();
        try{
            // If an import is still running when the screen returns, the status view is shown
            // again. Failures here are swallowed so resuming is never interrupted.
            if (busy_importing) dlg.StatusView(true,"...");
        } catch (Exception e){
            e.fillInStackTrace();
        }
    }

    /**
     * Can be called from any thread, because all field writes and view updates are posted to the
     * main thread. CASE picks the section: 0 company, 1 users, 2 access, 3 accounts, 4 stocks, 5
     * others. Any other value stores nothing and only redraws.
     */
    public void StatusUpdate(int CASE, String err_msg, String msg){
        mainHandler.post(() -> {
            try {
                // Reset on every call and set again while all six sections are rechecked. It
                // always reflects every section, not just the one reported now.
                has_errors = false;
                switch (CASE) {
                    case 0:
                        company_success_msg = msg;
                        company_error_msg = err_msg;
                        break;
                    case 1:
                        user_success_msg = msg;
                        user_error_msg = err_msg;
                        break;
                    case 2:
                        access_success_msg = msg;
                        access_error_msg = err_msg;
                        break;
                    case 5:
                        other_success_msg = msg;
                        other_error_msg = err_msg;
                        break;
                    case 3:
                        accounts_success_msg = msg;
                        accounts_error_msg = err_msg;
                        break;
                    case 4:
                        stocks_success_msg = msg;
                        stocks_error_msg = err_msg;
                }

                // A section is shown as successful only when its error text is non-null and empty
                // and its success text is non-empty. A section that has not reported yet keeps a
                // null error text, so it shows the error icon.
                if (company_error_msg != null && company_error_msg.isEmpty() && !company_success_msg.isEmpty()) {
                    vwCompany.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.city_64), null, success, null); //Successfull Import
                } else {
                    has_errors = true;
                    vwCompany.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.city_64), null, error, null); // Error/Fail
                }

                if (user_error_msg != null && user_error_msg.isEmpty() && !user_success_msg.isEmpty()) {
                    vwUsers.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.users_alt_64), null, success, null); //Successfull Import
                } else {
                    has_errors = true;
                    vwUsers.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.users_alt_64), null, error, null); // Error/Fail
                }

                if (access_error_msg != null && access_error_msg.isEmpty() && !access_success_msg.isEmpty()) {
                    vwAccess.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.settings_sliders_64), null, success, null); //Successfull Import
                } else {
                    has_errors = true;
                    vwAccess.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.settings_sliders_64), null, error, null); // Error/Fail
                }

                if (other_error_msg != null && other_error_msg.isEmpty() && !other_success_msg.isEmpty()) {
                    vwOthers.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.menu_dots_64), null, success, null); //Successfull Import
                } else {
                    has_errors = true;
                    vwOthers.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.menu_dots_64), null, error, null); // Error/Fail
                }

                if (accounts_error_msg != null && accounts_error_msg.isEmpty() && !accounts_success_msg.isEmpty()) {
                    vwAccounts.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.book_user_64), null, success, null); //Successfull Import
                } else {
                    has_errors = true;
                    vwAccounts.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.book_user_64), null, error, null); // Error/Fail
                }

                if (stocks_error_msg != null && stocks_error_msg.isEmpty() && !stocks_success_msg.isEmpty()) {
                    vwStocks.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.inventory_64), null, success, null); //Successfull Import
                } else {
                    has_errors = true;
                    vwStocks.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.inventory_64), null, error, null); // Error/Fail
                }
            } catch(Throwable e){
                Log.e("IMPORT","{STATUS}: "+e.getMessage());
            }
        });
    }

    /**
     * Pulls accounts, stock, promotions and parameters from the server into the local databases, page
     * by page. Shared fields hold the paging state, so only one import may run at a time.
     */

    /**
     * Runs the whole import on an IO thread and returns a code and message in a SparseArray. Key 0
     * is the code: "0" for success, "E-0006" for a failed precheck, "X" for missing parameters or
     * tills. Key 1 is the message and key 2 the time taken.
     */
    private void server_import() {
        busy_importing = true;
        // Raises 0, 1 or 2 to 3. For example old_days 1 becomes 3, while 5 stays 5.
        if (old_days <= 2) {
            old_days = 3;
        }
        try {
            // A failure here is swallowed. MainPost keeps its earlier value, and it is used only
            // by the parameter restore request.
            MainPost = GENESIS.connection.getMainPostObject();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // Shown on the calling thread before the background work starts. onNext and onError hide
        // it again.
        dlg.StatusFullView(true, "Please wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> result = new SparseArray<>();
            dlg.publishStatus("Starting...");
            // Set again inside the callable, so the flag is true on the worker thread as well.
            busy_importing = true;
            // Without a profile nothing is fetched. The precheck code goes into key 0 and onNext
            // shows it as an error.
            if (GENESIS.CurrentProfile == null) {
                result.put(0, "E-0006");
                result.put(1, "This app is not registered.");
                return result;
            }

            // Measured in nanoseconds and turned into readable text at the end. For example
            // 83,000,000,000 ns is 83 seconds.
            long start_time = System.nanoTime();
            GENESIS.connection.getSysCommonParameters(myDB);

            //CHECK INTERNET CONNECTION
            if (!Utils.isNetworkConnected(curActivity)) {
                // The network check comes after the common parameters call, so that call runs even
                // when offline.
                result.put(0, "E-0006");
                result.put(1, "No network connection. Please check your connection and try again.");
                return result;
            }
            // Store, users and parameters are imported before the company and branch codes are
            // checked, so these three calls run even when both codes are blank.
            import_Store();
            import_Users();
            import_Parameters();

            //CHECK CO
            if (CO.isEmpty()) {
                result.put(0, "E-0006");
                result.put(1, "Please enter a company code.");
                return result;
            }
            // A blank branch stops the import before any share settings are saved.
            if (BRANCH.isEmpty()) {
                result.put(0, "E-0006");
                result.put(1, "Please enter a branch code.");
                return result;
            }
            // Share settings decide which company and branch own debtor, creditor, stock and VIP
            // data. When none are stored, every share points at this company and branch.
            GENESIS.SHARE_BRANCH = myDB.getSysBrShare(CO, BRANCH);
            if (GENESIS.SHARE_BRANCH == null) {
                GENESIS.SHARE_BRANCH = new SYSBRSHARE();
                GENESIS.SHARE_BRANCH.CO = CO;
                GENESIS.SHARE_BRANCH.BRANCH = BRANCH;
                GENESIS.SHARE_BRANCH.SHSTK = BRANCH;
                GENESIS.SHARE_BRANCH.SHCRD = BRANCH;
                GENESIS.SHARE_BRANCH.SHDEB = BRANCH;
                GENESIS.SHARE_BRANCH.SHGLG = BRANCH;
                GENESIS.SHARE_BRANCH.SHPUR = BRANCH;
                GENESIS.SHARE_BRANCH.SHVIP = BRANCH;
                GENESIS.SHARE_BRANCH.SHSTKCO = CO;
                GENESIS.SHARE_BRANCH.SHCRDCO = CO;
                GENESIS.SHARE_BRANCH.SHDEBCO = CO;
                GENESIS.SHARE_BRANCH.SHGLGCO = CO;
                GENESIS.SHARE_BRANCH.SHPURCO = CO;
                GENESIS.SHARE_BRANCH.SHVIPCO = CO;
            }
            // Blank share fields in a stored record fall back the same way: branch shares to
            // BRANCH and company shares to CO.
            if (GENESIS.SHARE_BRANCH.SHSTK.isEmpty())
                GENESIS.SHARE_BRANCH.SHSTK = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHCRD.isEmpty())
                GENESIS.SHARE_BRANCH.SHCRD = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHDEB.isEmpty())
                GENESIS.SHARE_BRANCH.SHDEB = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHGLG.isEmpty())
                GENESIS.SHARE_BRANCH.SHGLG = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHPUR.isEmpty())
                GENESIS.SHARE_BRANCH.SHPUR = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHVIP.isEmpty())
                GENESIS.SHARE_BRANCH.SHVIP = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHSTKCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHSTKCO = CO;
            if (GENESIS.SHARE_BRANCH.SHCRDCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHCRDCO = CO;
            if (GENESIS.SHARE_BRANCH.SHDEBCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHDEBCO = CO;
            if (GENESIS.SHARE_BRANCH.SHGLGCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHGLGCO = CO;
            if (GENESIS.SHARE_BRANCH.SHPURCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHPURCO = CO;
            if (GENESIS.SHARE_BRANCH.SHVIPCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHVIPCO = CO;
            // Saved every run, whether the record was loaded or created, so the filled-in defaults
            // persist.
            myDB.updateSysBrShare(GENESIS.SHARE_BRANCH);

            //DEBTORS
            import_errors = new StringBuilder();
            import_success = new StringBuilder();
            // Debtor, VIP and their history sections are skipped when the current module is STK.
            // Creditors run in every module.
            if (!GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK")) {
                if (optDebtors) {
                    // Masters and areas are cleared only on a full replace. Pre-auths are never
                    // cleared here, and contacts and addresses are cleared below regardless.
                    if (remove_old_data) {
                        ACCDB.deleteDEBMaster();
                        myDB.clearDEBArea();
                    }
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    // The do-while always sends page 1 at least once. It continues while page_no
                    // is within TOTAL_PAGES and no error was flagged.
                    do {
                        // The counter shows "[n/total]" only once the server has reported more
                        // than one page. For example page 3 of 12 shows "[3/12]*1000", and the
                        // first request shows "[1]".
                        dlg.publishStatus("Importing <strong>Debtors [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBMASTER");
                        // A fresh multimap per request, because AddGlobalParams returns the map
                        // that is then used, and reusing it would repeat keys.
                        params = ArrayListMultimap.create();
                        // Debtor masters, warehouses and all stock endpoints take stkco and
                        // stkbranch. The other account endpoints take co and branch.
                        params.put("stkco", CO);
                        params.put("stkbranch", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            // Only CODE "0" counts as success. Any other code records MESSAGE
                            // under the endpoint tag and stops this section.
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    // Paging values come from the response. page_no is set to the
                                    // server's PAGE and then incremented, so it follows what the
                                    // server says it returned.
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj != null) {
                                            DEBMaster row = JSONObjectConvert.JSON2DEBMASTER(jsonObj);
                                            // Rows with an empty account are ignored and not
                                            // reported.
                                            if (!row.Account.isEmpty()) {
                                                if (row.CO.isEmpty()) {
                                                    // Debtors with no CO take the shared debtor company
                                                    // and branch (SHDEBCO/SHDEB) set up above. Every
                                                    // other section falls back to the import's own CO
                                                    // and BRANCH instead.
                                                    row.CO = GENESIS.SHARE_BRANCH.SHDEBCO;
                                                    row.Branch = GENESIS.SHARE_BRANCH.SHDEB;
                                                }
                                                // Failed saves are reported by name and account but
                                                // do not stop the loop.
                                                if (!ACCDB.updateDEBMaster(row))
                                                    import_errors.append("Failed Local Save <strong>").append(row.Name).append("(").append(row.Account).append(")").append("</strong>!<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBMASTER]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            // A null response stops the section without adding any text to
                            // import_errors.
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    // Success text is added only when the server reported a total above zero, so
                    // an empty table gives no success line.
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtors<strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //DEBTOR AREAS
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>Debtor's Areas [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBAREA");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        DEBArea row = JSONObjectConvert.JSON2DEBAREA(jsonObj);
                                        if (!row.AREA.isEmpty()) {
                                            // Areas without a company take CO. There is no branch
                                            // to fill.
                                            if (row.CO.isEmpty())
                                                row.CO = CO;

                                            if (!myDB.updateDEBArea(row))
                                                import_errors.append("Failed Local Save <strong>").append(row.DESCRIPTION).append("(").append(row.AREA).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBAREA]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtor's Area <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //DEBTORS PREAUTH
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>Debtor's Pre-Auths [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBPREAUTH");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        DEBPreAuth row = JSONObjectConvert.JSON2DEBPREAUTH(jsonObj);
                                        if (!row.Account.isEmpty()) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.Branch = BRANCH;
                                            }
                                            // Pre-auth, contact and address saves ignore the
                                            // returned value, so local failures are never
                                            // reported.
                                            ACCDB.updateDEBPreAuth(row);
                                        }
                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBPREAUTH]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtor's PreAuth <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //DEBTOR CONTACTS
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    // Debtor contacts are cleared every time this section runs, whatever
                    // remove_old_data says, because rows are then re-inserted one by one. If the
                    // first page fails, the table stays empty until the next import.
                    ACCDB.deleteDEBContacts();
                    do {
                        dlg.publishStatus("Importing <strong>Debtor's Contacts [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBCONTACTS");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        DEBContact row = JSONObjectConvert.JSON2DEBCONTACT(jsonObj);
                                        if (!row.Account.isEmpty()) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.Branch = BRANCH;
                                            }
                                            ACCDB.updateDEBContact(row);
                                        }
                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBCONTACTS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtor's Contacts <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //DEBTORS ADDRESS
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    // Debtor addresses follow the same full-replace rule as contacts: all rows are
                    // removed before the first request, whatever remove_old_data says.
                    ACCDB.deleteDEBMstAddresses();
                    do {
                        dlg.publishStatus("Importing <strong>Debtor's Address [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBMSTADDRESS");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        DEBMstAddresses row = JSONObjectConvert.JSON2DEBMSTADDRESS(jsonObj);
                                        if (!row.Account.isEmpty()) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.Branch = BRANCH;
                                            }
                                            ACCDB.updateDEBMstAddresses(row);
                                        }
                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBMSTADDRESS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtor's Address <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                }

                //VIP
                if (optVIP) {
                    // Members and categories are cleared only on a full replace. Progress levels
                    // and sub-levels are never cleared here.
                    if (remove_old_data) {
                        ACCDB.deleteVIPMember();
                        ACCDB.deleteVIPCategory();
                    }
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;

                    //VIP MEMBER
                    do {
                        dlg.publishStatus("Importing <strong>VIP's Members [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/VIPMEMBER");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        // The VIP sections send valid_history. The server uses it to limit the
                        // rows returned.
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        VIPMember row = JSONObjectConvert.JSON2VIPMEMBER(jsonObj);
                                        // Members and VIP transactions are keyed on a positive
                                        // VIPNo. A zero or negative number is skipped silently.
                                        if (row.VIPNo > 0) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.SourceBranch = BRANCH;
                                            }
                                            if (!ACCDB.updateVIPMember(row)) {
                                                import_errors.append("Failed Local Save <strong>").append(row.Name).append("(").append(row.VIPNo).append(")").append("</strong>!<br/>");
                                            } else {
                                                // Each saved member, category or progress level adds
                                                // its own line to the success text, on top of the
                                                // section total.
                                                import_success.append("VIP Member <b>").append(row.VIPNo).append("</b> updated.<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                // A failed or unreadable VIP response ends the loop with page_no 2
                                // and TOTAL_PAGES 0 rather than setting has_erros, so the loop
                                // exits because 2 > 0. Nothing is added to import_errors, and the
                                // next VIP section still runs.
                                page_no = 2; //skip
                                TOTAL_PAGES = 0;
                            }
                        } else {
                            // With no response at all the VIP loop exits the same way, with no
                            // error text recorded. RESULT_TOTAL keeps whatever the last good page
                            // set, so a failure on page 3 of 5 still reports the server total from
                            // page 2.
                            page_no = 2; //skip
                            TOTAL_PAGES = 0;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("VIP's Member <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //VIP CATEGORIES
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>VIP's Categories [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/VIPCATEGORY");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        VIPCategory row = JSONObjectConvert.JSON2VIPCAT(jsonObj);
                                        if (!row.VIPCatCode.isEmpty()) {
                                            if (row.CO.isEmpty())
                                                row.CO = CO;

                                            if (!ACCDB.updateVIPCategory(row))
                                                import_errors.append("Failed Local Save <strong>").append(row.Description).append("(").append(row.VIPCatCode).append(")").append("</strong>!<br/>");
                                            else {
                                                import_success.append("VIP Category <b>").append(row.VIPCatCode).append("</b> updated.<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                page_no = 2; //skip
                                TOTAL_PAGES = 0;
                            }
                        } else {
                            page_no = 2; //skip
                            TOTAL_PAGES = 0;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("VIP's Category <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //VIP PROGRESS
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>VIP's Progress [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/VIPPROGRESS");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        POSVIPProgress row = JSONObjectConvert.JSON2VIPPROGRESSLEVEL(jsonObj);
                                        if (!row.Code.isEmpty()) {
                                            if (row.CO.isEmpty())
                                                row.CO = CO;

                                            if (!ACCDB.updatePOSVIPProgress(row))
                                                import_errors.append("Failed Local Save <strong>").append(row.Description).append("(").append(row.Code).append(")").append("</strong>!<br/>");
                                            else {
                                                import_success.append("VIP Progress Level <b>").append(row.Code).append("</b> updated.<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                page_no = 2; //skip
                                TOTAL_PAGES = 0;
                            }
                        } else {
                            page_no = 2; //skip
                            TOTAL_PAGES = 0;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("VIP's Progress <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //VIP PROGRESS SUB
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>VIP's Progress Subs [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/VIPPROGRESSSUB");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        POSVIPProgressSub row = JSONObjectConvert.JSON2VIPPROGRESSSUB(jsonObj);
                                        if (!row.Code.isEmpty()) {
                                            if (row.CO.isEmpty())
                                                row.CO = CO;

                                            if (!ACCDB.updatePOSVIPProgressSub(row))
                                                import_errors.append("Failed Local Save <strong>").append(row.Description).append("(").append(row.Code).append(")").append("</strong>!<br/>");
                                            else {
                                                import_success.append("VIP Progress Sub Level <b>").append(row.Code).append("</b> updated.<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                page_no = 2; //skip
                                TOTAL_PAGES = 0;
                            }
                        } else {
                            page_no = 2; //skip
                            TOTAL_PAGES = 0;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("VIP's Progress Sub <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                } else {
                    // Added when VIP is not selected. Nothing is added when debtors are not
                    // selected.
                    import_success.append("Skip Imported!<br/>");
                }
            }
            //CREDITORS
            if (optCreditors) {
                // Only creditor masters are cleared on a full replace. Contacts are always cleared
                // below.
                if (remove_old_data) {
                    ACCDB.deleteCRDMaster();
                }
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Creditors [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/CREDITORS");
                    params = ArrayListMultimap.create();
                    params.put("co", CO);
                    params.put("branch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    CRDMaster row = JSONObjectConvert.JSON2CRDMASTER(jsonObj);
                                    if (!row.Account.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        if (!ACCDB.updateCRDMaster(row))
                                            import_errors.append("Failed Local Save <strong>").append(row.Name).append("(").append(row.Account).append(")").append("</strong>!<br/>");
                                    }
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[CREDITORS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Creditor <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //CREDITOR CONTACTS
                ACCDB.deleteCRDContacts();
                // Creditor contacts are always wiped before being fetched again, independent of
                // remove_old_data. A failed request leaves the table empty.
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Creditor Contacts [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/CRDCONTACTS");
                    params = ArrayListMultimap.create();
                    params.put("co", CO);
                    params.put("branch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    CRDContact row = JSONObjectConvert.JSON2CRDCONTACT(jsonObj);
                                    if (!row.Account.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        ACCDB.updateCRDContact(row);
                                    }
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[CRDCONTACTS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Creditor Contacts <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else {
                import_success.append("Skip Imported!<br/>");
            }

            if (!GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK")) {
                //DEBTORS TXANs
                if (optDebtorHistory) {
                    // A full replace clears balances as well as transactions. Otherwise only
                    // transactions older than VALID_HISTORY for this CO and BRANCH are removed
                    // before new ones are fetched.
                    if (remove_old_data) {
                        ACCDB.deleteDEBBalance();
                        ACCDB.deleteDEBTxan();
                    } else {
                        ACCDB.deleteDEBTxan_OldTXAN(CO, BRANCH, VALID_HISTORY);
                    }
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>Debtor's Transactions [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        // The transaction sections use the summary endpoints with the same paging
                        // and cutoff parameters.
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBTXAN_SUMMARY");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        String line = ObjectJsonUtils.JSON_String(jsonObj, "LINE");
                                        DEBTxan row = JSONObjectConvert.JSON2DEBTXAN(jsonObj);
                                        if (!row.Account.isEmpty()) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.Branch = BRANCH;
                                            }
                                            // OldTxan is "Y" whenever the server row has a
                                            // non-empty LINE field and "N" otherwise. For example,
                                            // LINE "4" gives "Y" and a missing LINE gives "N". The
                                            // same rule is used for VIP, creditor and stock
                                            // transactions.
                                            row.OldTxan = line.isEmpty() ? "N" : "Y";
                                            if (!ACCDB.updateDEBTxan(row)) {
                                                import_errors.append("Failed Local Save <strong>").append(row.recID).append("(").append(row.Account).append(")").append("</strong>!<br/>");
                                            }
                                        }
                                    }
                                    page_no++;

                                } else {
                                    has_erros = true;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBTXAN_SUMMARY]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtor's Transactions <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                } else {
                    import_success.append("Skip Imported!<br/>");
                }

                //VIP TXANs
                if (optVIPHistory) {
                    // VIP history has no balance table. Without a full replace, only transactions
                    // older than VALID_HISTORY are removed.
                    if (remove_old_data) {
                        ACCDB.deleteVIPTxan();
                    } else {
                        ACCDB.deleteVIPTxan_OldTXAN(CO, BRANCH, VALID_HISTORY);
                    }
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>VIP's Transactions [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/VIPTXAN_SUMMARY");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        String line = ObjectJsonUtils.JSON_String(jsonObj, "LINE");
                                        VIPTxan row = JSONObjectConvert.JSON2VIPTXAN(jsonObj);
                                        if (row.VIPNo > 0) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.SourceBranch = BRANCH;
                                            }
                                            row.OldTxan = line.isEmpty() ? "N" : "Y";
                                            if (!ACCDB.updateVIPTxan(row)) {
                                                import_errors.append("Failed Local Save <strong>").append(row.RecID).append("(").append(row.VIPNo).append(")").append("</strong>!<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                page_no = 2; //skip
                                TOTAL_PAGES = 0;
                            }
                        } else {
                            page_no = 2; //skip
                            TOTAL_PAGES = 0;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("VIP's Transactions <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                } else {
                    import_success.append("Skip Imported!<br/>");
                }
            }

            //CREDITORS TXAN
            if (optCreditorHistory) {
                // Creditor balances are cleared only on a full replace, in the same pattern as
                // debtors.
                if (remove_old_data) {
                    ACCDB.deleteCRDBalance();
                    ACCDB.deleteCRDTxan();
                } else {
                    ACCDB.deleteCRDTxan_OldTXAN(CO, BRANCH, VALID_HISTORY);
                }
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Creditor's Transactions [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/CRDTXAN_SUMMARY");
                    params = ArrayListMultimap.create();
                    params.put("co", CO);
                    params.put("branch", BRANCH);
                    params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    String line = ObjectJsonUtils.JSON_String(jsonObj, "LINE");
                                    CRDTxan row = JSONObjectConvert.JSON2CRDTXAN(jsonObj);
                                    if (!row.Account.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        row.OldTxan = line.isEmpty() ? "N" : "Y";
                                        if (!ACCDB.updateCRDTxan(row)) {
                                            import_errors.append("Failed Local Save <strong>").append(row.recID).append("(").append(row.Account).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[CRDTXAN_SUMMARY]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Creditor's Transactions <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else {
                import_success.append("Skip Imported!<br/>");
            }
            // Stage 3 reports the account sections. Both builders are then started again for the
            // stock stage.
            StatusUpdate(3, import_errors.toString(), import_success.toString());


            //WAREHOUSE
            import_errors = new StringBuilder();
            // Warehouse failures add MESSAGE with no endpoint tag, unlike most account sections.
            import_success = new StringBuilder();
            if (optWarehouse) {
                // Warehouses are cleared only on a full replace and are always saved row by row.
                if (remove_old_data)
                    myDB.clearSysWH();
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Warehouse [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/WH");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    SYSWH row = JSONObjectConvert.JSON2WH(jsonObj);
                                    if (!row.WH.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        if (!myDB.updateSysWH(row))
                                            import_errors.append("Failed Local Save <strong>").append(row.WHNAME).append("(").append(row.WH).append(")").append("</strong>!<br/>");
                                    }
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Warehouse <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else
                import_success.append("Skip Imported!<br/>");

            //STOCK MASTERS
            if (optStocks) {
                // A full replace clears masters, prices, barcodes, categories, departments, brands
                // and the promotion tables up front. Sizes, splits, kits, sub-departments,
                // variants, alternate codes, suppliers and reward tables are not cleared here.
                if (remove_old_data) {
                    STKDB.deleteSTKMaster();
                    STKDB.deleteSTKPrice();
                    STKDB.deleteSTKAltBarcodes();
                    STKDB.deleteSTKCategory0s();
                    STKDB.deleteSTKCategory1s();
                    STKDB.deleteSTKCategory2s();
                    STKDB.deleteSTKDEPTs();
                    STKDB.deleteSTKBrands();
                    STKDB.clearSTKCPRHDR();
                    STKDB.clearPROMO_CONTRACT_PRICE();
                    STKDB.clearPROMO_COMBO_HDR();
                    STKDB.clearPROMO_COMBO_PRICE();
                    STKDB.clearPROMO_VARIANT_HDR();
                    STKDB.clearPROMO_VARIANT_PRICE();
                    STKDB.clearPROMO_CONTRACT_SUPPLIER();
                }
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stocks[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/FULL-STKMASTERS");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKMaster> stocks = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKMaster row = JSONObjectConvert.JSON2STOCK(jsonObj);
                                    if (!row.STOCKCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        // Bulk mode builds the whole page in memory and writes it
                                        // once, after all rows are parsed. In update mode each row
                                        // is written as soon as it is parsed.
                                        if (remove_old_data)
                                            stocks.add(row);
                                        else
                                            STKDB.updateSTKMaster(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKMasters(stocks);
                                    // Stock masters are bulk-created per page when replacing data.
                                    // Duplicates for CO and BRANCH are removed after each page, so
                                    // a stock code sent on two pages keeps only one local row.
                                    STKDB.deleteSTKMasters_Duplicates(CO, BRANCH);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Master <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK PRICEs
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Price[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKPRICE");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKPrice> stocks = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKPrice row = JSONObjectConvert.JSON2STOCKPRICE(jsonObj);
                                    // Prices are keyed on PRICECODE. Rows without one are ignored.
                                    if (!row.PRICECODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            stocks.add(row);
                                        else
                                            STKDB.updateSTKPrice(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKPrice(stocks);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Price <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK MST SIZEs
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Master Sizes[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKMSTSIZES");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKMstSize row = JSONObjectConvert.JSON2STOCKSIZE(jsonObj);
                                    if (!row.SIZECODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        // Sizes, splits and kit masters are always updated row by
                                        // row, even on a full replace.
                                        STKDB.updateSTKMstSizes(row);
                                    }
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKMSTSIZES]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Sizes <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK MST SPLIT CODEs
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Splits[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKSPLITS");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKMstSplitCode row = JSONObjectConvert.JSON2STOCKSPLIT(jsonObj);
                                    // Split codes must be positive to be saved.
                                    if (row.SplitCode > 0) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        STKDB.updateSTKMstSplitCodes(row);
                                    }
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKSPLITS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Splits <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK KIT MASTER
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Kit Master[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKKITMASTER");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKKitMaster row = JSONObjectConvert.JSON2KITMST(jsonObj);
                                    if (!row.STOCKCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        STKDB.updateSTKKitMaster(row);
                                    }
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKKITMASTER]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Kit Master <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK ALT BARCODE
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Alt. Barcodes[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKALTBARCODES");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKAltBarcode> stocks = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKAltBarcode row = JSONObjectConvert.JSON2ALTBARCDOE(jsonObj);
                                    if (!row.BARCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            stocks.add(row);
                                        else
                                            STKDB.updateSTKAltBarcodes(row);
                                    }
                                }
                                // On a full replace each page's barcodes are bulk-created after
                                // the page is parsed.
                                if (remove_old_data)
                                    STKDB.createSTKAltBarcodes(stocks);
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Alt. Barcode <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK ALT CODE
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Alt. Stock Codes[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKALTSTOCKCODES");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKAltStockCode> stocks = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKAltStockCode row = JSONObjectConvert.JSON2ALTCDOE(jsonObj);
                                    if (!row.ALTCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            stocks.add(row);
                                        else
                                            STKDB.updateSTKAltStockCodes(row);
                                    }
                                }
                                if (remove_old_data)
                                    STKDB.createSTKAltStockCodes(stocks);
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKALTSTOCKCODES]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Alt. Stock code <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK ALT SUPPLIER
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Alt. Suppliers[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKALTSUPPLIERS");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKAltSuppliers> stocks = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKAltSuppliers row = JSONObjectConvert.JSON2ALTSUPPLIER(jsonObj);
                                    if (!row.SUPPCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            stocks.add(row);
                                        else
                                            STKDB.updateSTKAltSuppliers(row);
                                    }
                                }
                                if (remove_old_data)
                                    STKDB.createSTKAltSuppliers(stocks);
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKALTSUPPLIERS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Alt. Suppliers <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //CATEGORY0
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Category #0 [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCATEGORY");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    // The same endpoint serves all three category levels, chosen by "no" = 0, 1 or
                    // 2.
                    params.put("no", "0");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKCategory0> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKCategory0 row = JSONObjectConvert.JSON2STKCAT0_GENERIC(jsonObj);
                                    if (!row.Category0.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            // Categories, departments, sub-departments, brands and
                                            // variants fill only CO. The server's branch value is
                                            // kept.
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            // Duplicate filtering relies on the model's equals via
                                            // contains. It only compares rows inside the current
                                            // page's list, so a category repeated on a later page
                                            // is still passed to createSTKCategory0s.
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKCategory0(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKCategory0s(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Category #0 <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //CATEGORY1
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Category #1 [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCATEGORY");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("no", "1");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKCategory1> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKCategory1 row = JSONObjectConvert.JSON2STKCAT1_GENERIC(jsonObj);
                                    if (!row.Category1.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKCategory1(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKCategory1s(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Category #1 <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //CATEGORY2
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Category #2 [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCATEGORY");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("no", "2");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKCategory2> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKCategory2 row = JSONObjectConvert.JSON2STKCAT2_GENERIC(jsonObj);
                                    if (!row.Category2.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKCategory2(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKCategory2s(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Category #2 <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKDEPT
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Departments [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKDEPT");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKDEPT> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKDEPT row = JSONObjectConvert.JSON2STKDEPT(jsonObj);
                                    if (!row.DEPTCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKDEPT(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKDEPTs(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Department <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKSUBDEPT
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Sub Departments [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKSUBDEPT");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKSUBDEPT> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKSUBDEPT row = JSONObjectConvert.JSON2STKSUBDEPT(jsonObj);
                                    if (!row.SUBDEPT.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKSUBDEPT(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKSUBDEPTs(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Sub Department <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK BRANDs
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Brands[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKBRAND");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKBrand> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKBrand row = JSONObjectConvert.JSON2STKBRAND(jsonObj);
                                    if (!row.BrandID.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKBrands(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKBrands(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Brands <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK VARIANTs
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Variants[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKVARIANT");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKVARIANT> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKVARIANT row = JSONObjectConvert.JSON2STKVARIANT(jsonObj);
                                    if (!row.VARIANTCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row))
                                                rows.add(row);
                                        } else {
                                            STKDB.updateSTKVARIANT(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKVARIANT(rows);
                                    // Variants get the same per-page duplicate cleanup as stock
                                    // masters, but keyed on CO only, not CO and BRANCH.
                                    STKDB.deleteSTKVARIANT_Duplicates(CO);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Variants <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKCPRHDR
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Contract Promotion Headers [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCPRHDR");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    // Promotion and reward requests ask only for active rows with only_active "Y".
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKCPRHDR> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKCPRHDR row = JSONObjectConvert.JSON2STKCPRHDR(jsonObj);
                                    if (!row.CPRNO.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updateSTKCPRHDR(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKCPRHDR(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKCPRHDR]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Contract Promotion Headers <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKCPRDET
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Contract Promotion Details [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCPRDET");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKCprDet> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKCprDet row = JSONObjectConvert.JSON2STKCPRDET(jsonObj);
                                    if (!row.CPRNO.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        // Contract promotion details are stored through the
                                        // contract price methods.
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updatePROMO_CONTRACT_PRICE(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createPROMO_CONTRACT_PRICE(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKCPRDET]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Contract Promotion Details <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKVARPROMHDR
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Variant Promotion Headers [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKVARPROMHDR");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<PROMO_VARIANT_HDR> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    PROMO_VARIANT_HDR row = JSONObjectConvert.JSON2PROMO_VARIANT_HDR(jsonObj);
                                    // Variant promotion headers and prices are keyed on a positive
                                    // VARIANTPROMO.
                                    if (row.VARIANTPROMO > 0) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updatePROMO_VARIANT_HDR(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createPROMO_VARIANT_HDR(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKVARPROMHDR]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Variant Promotion Headers <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKVARPROMDET
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Variant Promotion Details [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKVARPROMDET");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<PROMO_VARIANT_PRICE> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    PROMO_VARIANT_PRICE row = JSONObjectConvert.JSON2PROMO_VARIANT_PRICE(jsonObj);
                                    if (row.VARIANTPROMO > 0) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updatePROMO_VARIANT_PRICE(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createPROMO_VARIANT_PRICE(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKVARPROMDET]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Variant Promotion Details <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //POSVIPREWARDHDR
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>VIP Rewards Headers [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/POSVIPREWARDHDR");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<POSVIPRewardHdr> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    POSVIPRewardHdr row = JSONObjectConvert.JSON2POSVIPRewardHdr(jsonObj);
                                    // Reward headers and details have no key check, so every row
                                    // received is saved.
                                    if (row.CO.isEmpty()) {
                                        row.CO = CO;
                                        row.BRANCH = BRANCH;
                                    }
                                    if (remove_old_data)
                                        rows.add(row);
                                    else
                                        STKDB.updatePOSVIPRewardHdr(row);
                                }
                                if (remove_old_data) {
                                    STKDB.createPOSVIPRewardHdr(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[POSVIPREWARDHDR]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("VIP Rewards Headers <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //POSVIPREWARDDET
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>VIP Rewards Details [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/POSVIPREWARDDET");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<POSVIPRewardDet> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    POSVIPRewardDet row = JSONObjectConvert.JSON2POSVIPRewardDet(jsonObj);
                                    if (row.CO.isEmpty()) {
                                        row.CO = CO;
                                        row.BRANCH = BRANCH;
                                    }
                                    if (remove_old_data)
                                        rows.add(row);
                                    else
                                        STKDB.updatePOSVIPRewardDet(row);
                                }
                                if (remove_old_data) {
                                    STKDB.createPOSVIPRewardDet(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[POSVIPREWARDDET]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("VIP Rewards Details <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKCOMBOHDR
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Combo Promotion Headers [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCOMBOHDR");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<PROMO_COMBO_HDR> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    PROMO_COMBO_HDR row = JSONObjectConvert.JSON2PROMO_COMBO_HDR(jsonObj);
                                    if (!row.COMBONO.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updatePROMO_COMBO_HDR(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createPROMO_COMBO_HDR(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKCOMBOHDR]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Combo Promotion Headers <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKCOMBODET
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Combo Promotion Details [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCOMBODET");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<PROMO_COMBO_PRICE> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    PROMO_COMBO_PRICE row = JSONObjectConvert.JSON2PROMO_COMBO_PRICE(jsonObj);
                                    if (!row.COMBONO.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updatePROMO_COMBO_PRICE(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createPROMO_COMBO_PRICE(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKCOMBODET]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Combo Promotion Details <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else {
                import_success.append("Skip Imported!<br/>");
            }


            //STKTXAN
            if (optStockHistory) {
                if (remove_old_data) {
                    STKDB.deleteSTKTxan();
                } else {
                    // Without a full replace, stock transactions older than VALID_HISTORY for CO
                    // and BRANCH are removed first.
                    STKDB.deleteSTKTxan_OldTXAN(CO, BRANCH, VALID_HISTORY);
                }
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Transactions[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKTXAN-SUMMARY");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    // The stock summary takes the cutoff as fromdate, not valid_history.
                    params.put("fromdate", GENESIS.dateFormat.format(VALID_HISTORY));
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKTxan> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    String line = ObjectJsonUtils.JSON_String(jsonObj, "LINE");
                                    STKTxan row = JSONObjectConvert.JSON2STOCKTXAN(jsonObj);
                                    // A stock transaction needs both a stock code and a warehouse.
                                    // Otherwise it is skipped, with no balance check.
                                    if (!row.STOCKCODE.isEmpty() && !row.WH.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        row.OldTxan = line.isEmpty() ? "N" : "Y";
                                        if (row.DRCR.isEmpty()) {
                                            // DRCR is filled only when the server left it blank.
                                            // POSCSH, POSASL and STKRTD become credit "C". STKGRV,
                                            // POSCSR and POSART become debit "D". Any other TXTP
                                            // keeps an empty DRCR.
                                            if (row.TXTP.equalsIgnoreCase("POSCSH") || row.TXTP.equalsIgnoreCase("POSASL") || row.TXTP.equalsIgnoreCase("STKRTD")) {
                                                row.DRCR = "C";
                                            } else if (row.TXTP.equalsIgnoreCase("STKGRV") || row.TXTP.equalsIgnoreCase("POSCSR") || row.TXTP.equalsIgnoreCase("POSART")) {
                                                row.DRCR = "D";
                                            }
                                        }
                                        if (remove_old_data) {
                                            rows.add(row);
                                        } else {
                                            STKDB.updateSTKTxan(row);
                                        }
                                        //UPDATE BALANCE
                                        try {
                                            // The balance row is only touched when system setting
                                            // 948 reads "Y". Any other value, or a missing one,
                                            // skips the whole balance check for every transaction
                                            // row.
                                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {
                                                // CalcSTKBalances is keyed by the row's own CO and
                                                // BRANCH, which may differ from the import's CO and
                                                // BRANCH when the server sent them. A null result
                                                // means no balance exists yet for that stock code
                                                // and warehouse.
                                                STKBalance check = STKDB.CalcSTKBalances(row.CO, row.BRANCH, row.STOCKCODE, row.WH);
                                                if (check == null) {
                                                    //CREATE NEW
                                                    STKBalance balance = new STKBalance();
                                                    // The new balance row carries only its key fields.
                                                    // CO and BRANCH come from the import and not from
                                                    // the row, so a row for another branch gets a
                                                    // balance created under this branch.
                                                    balance.STOCKCODE = row.STOCKCODE;
                                                    balance.CO = CO;
                                                    balance.BRANCH = BRANCH;
                                                    balance.WH = row.WH;
                                                    STKDB.updateSTKBalance(balance);
                                                }
                                            }
                                        } catch (Exception stkbalanceEx) {
                                            // Balance failures are caught per row, so one bad row
                                            // is only logged and the transaction import carries on
                                            // with the next row. Nothing is added to import_errors
                                            // for it.
                                            Log.e("IMPORT", "{STKBALANCE}" + stkbalanceEx.getMessage());
                                        }
                                    }
                                }
                                // On a full replace the page's transactions are bulk-inserted only
                                // after the balance checks above have run.
                                if (remove_old_data) {
                                    STKDB.createSTKTxan(rows);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKTXAN-SUMMARY]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Transactions <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else {
                import_success.append("Skip Imported!<br/>");
            }

            //STOCK QUICK SCAN
            if (optStockQuickMenu) {
                // Quick scans and their sub menus are cleared only on a full replace and are
                // always updated row by row.
                if (remove_old_data) {
                    STKDB.deleteSTKQuickScan();
                    STKDB.deleteSTKQuickScanSubMenus();
                }
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Quick Scans [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKQUICKSCAN");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKQuickScan row = JSONObjectConvert.JSON2QUICKSCAN(jsonObj);
                                    // Quick scan rows have no key check, so every row is saved.
                                    if (row.CO.isEmpty()) {
                                        row.CO = CO;
                                        row.BRANCH = BRANCH;
                                    }
                                    STKDB.updateSTKQuickScan(row, false);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKQUICKSCAN]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Quick Scans <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK QUICK SCAN SUBMENU
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Quick Scan Sub Menu  [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKQUICKSCANSUBMENU");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    // Sub menu rows use the same converter as quick scans but go
                                    // to the sub menu table.
                                    STKQuickScan row = JSONObjectConvert.JSON2QUICKSCAN(jsonObj);
                                    if (row.CO.isEmpty()) {
                                        row.CO = CO;
                                        row.BRANCH = BRANCH;
                                    }
                                    STKDB.updateSTKQuickScanSubMenu(row, false);
                                }
                                page_no++;
                            } else {
                                has_erros = true;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKQUICKSCANSUBMENU]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Quick Scan Sub Menu <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else {
                import_success.append("Skip Imported!<br/>");
            }

            // Stage 4 reports the stock sections. The builders are then reset for the remaining
            // imports reported in stage 5.
            StatusUpdate(4, import_errors.toString(), import_success.toString());
            import_errors = new StringBuilder();
            import_success = new StringBuilder();
            import_OTHERS();
            import_SVM();
            import_TIL_DATA();
            import_Documents();
            // After stage 5 the import also fetches GenChat shops and the RabbitMQ master,
            // restores API_LICENSE_SKIP to the value captured when the activity was created, and
            // then removes duplicate tills.
            StatusUpdate(5, import_errors.toString(), import_success.toString());

            //GENCHAT SHOPS
            GENESIS.connection.CheckGenChatShops(myDB, GENESIS.CurrentProfile.ServerCode);

            //RABBITMQ
            GENESIS.connection.getSysRabbitMQMaster(myDB);


            //RESET SKIP TYPE
            GENESIS.API_LICENSE_SKIP = OLD_SKIP;

            //REMOVE DUPLICATES
            myDB.deletePOSTillMaster_Duplicates();
            // Till master and till history duplicates are removed here, after import_TIL_DATA has
            // written them.
            myDB.deletePOSTillHistory_Duplicates();

            //UPDATE APP PARAMETERS
            myDB.updateAppParam("SYS", "SYS", 9, GENESIS.DTO.format(new Date()));
            // SYSTEM_SETTINGS is read again straight after app param 9 is set to the current time,
            // so the cached array holds the new value.
            GENESIS.SYSTEM_SETTINGS = myDB.getAppParamArray("SYS", "SYS");

            //REMOVE DUPLICATES
            myDB.deleteSysParams_Duplicates(GENESIS.CurrentProfile.CO);
            // Stock master and kit master duplicates are removed a second time, here for the
            // profile's CO and BRANCH. These may differ from the CO and BRANCH entered for this
            // import.
            STKDB.deleteSTKMasters_Duplicates(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            STKDB.deleteSTKKitMaster_Duplicates(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);

            // The till count is taken before the parameters are reloaded, using the profile's CO
            // and BRANCH rather than the entered codes. It is only checked when no parameter
            // restore was needed.
            int total_tills = myDB.Total_POSTillMasters(2, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[]{});
            //UPDATE ALL PARAMs
            GENESIS.SYS_Param = myDB.getSysParams(CO, BRANCH, "SYS");
            // All parameter caches are rebuilt from the local database so the checks below see
            // what the import just wrote. The company set uses an empty branch and module, and the
            // branch set uses an empty module.
            GENESIS.CO_Param = myDB.getSysParams(CO, "", "");
            GENESIS.BR_Param = myDB.getSysParams(CO, BRANCH, "");
            GENESIS.DEB_Param = myDB.getSysParams(CO, BRANCH, "DEB");
            GENESIS.STK_Param = myDB.getSysParams(CO, BRANCH, "STK");
            GENESIS.POS_Param = myDB.getSysParams(CO, BRANCH, "POS");
            GENESIS.APP_Param = myDB.getSysParams(CO, BRANCH, "APP");
            GENESIS.GLG_Param = myDB.getSysParams(CO, BRANCH, "GLG");
            GENESIS.SYSTEM_SETTINGS = myDB.getAppParamArray("SYS", "SYS");

            //RESTORE PARAMETERS
            if (GENESIS.BR_Param.size() == 0 || GENESIS.SYSTEM_SETTINGS.size() == 0 || GENESIS.CO_Param.size() == 0) {
                // The restore runs when the branch, company or app parameter sets are still empty
                // after the import. It uses MainPost, not mainPostBody, as the request body.
                curActivity.dlg.publishStatus("Restoring <strong>Shop Parameters</strong>...");
                FullURL = Utils.CombineURL(API_URL, "GET-APPSTORE/SHOP-PARAMETERS");
                params = ArrayListMultimap.create();
                // Here the global params are added before co_code and branch_code, the reverse of
                // every paged request above. The multimap keeps both orders as separate entries.
                params = GENESIS.connection.AddGlobalParams(params, false);
                params.put("co_code", CO);
                params.put("branch_code", BRANCH);
                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            if (!RESULT.isEmpty()) {
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    String mod = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                    int paramNo = ObjectJsonUtils.JSON_Int(jsonObj, "PARAMNO");
                                    String paramValue = ObjectJsonUtils.JSON_String(jsonObj, "PARAMVALUE");
                                    String paramName = ObjectJsonUtils.JSON_String(jsonObj, "PARAMNAME");

                                    // APP rows are written only into app parameters that already
                                    // exist locally and whose number is not in
                                    // GENESIS.bad_app_param. Unknown APP numbers are dropped, not
                                    // created.
                                    if (mod.equalsIgnoreCase("APP")) {
                                        // A paramNo listed in GENESIS.bad_app_param is never
                                        // overwritten from the server.
                                        if (Arrays.stream(GENESIS.bad_app_param).noneMatch(x -> x == paramNo)
                                                && myDB.getAppParam("SYS", "SYS", paramNo) != null) {
                                            myDB.updateAppParam("SYS", "SYS", paramNo, paramValue);
                                        }
                                    } else {
                                        SysParameter param = new SysParameter();
                                        param.CO = ObjectJsonUtils.JSON_String(jsonObj, "CO");
                                        param.Branch = ObjectJsonUtils.JSON_String(jsonObj, "BRANCH");
                                        param.MODCODE = mod;
                                        param.paramNO = paramNo;
                                        param.paramValue = paramValue;
                                        param.paramName = paramName;
                                        // Other modules' rows need a positive PARAMNO. A missing
                                        // or zero number is skipped, and the row's CO and BRANCH
                                        // come straight from the server.
                                        if (param.paramNO > 0)
                                            myDB.updateSysParameter(param);
                                    }
                                }
                                // The count shown is the number of rows received, including the
                                // APP rows that were filtered out and the rows with PARAMNO 0.
                                import_success.append("System Parameters <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                                //RELOAD APP PARAMETER
                                GENESIS.SYSTEM_SETTINGS = myDB.getAppParamArray("SYS", "SYS");
                                GENESIS.SYS_Param = myDB.getSysParams(CO, BRANCH, "SYS");
                                GENESIS.CO_Param = myDB.getSysParams(CO, "", "");
                                GENESIS.BR_Param = myDB.getSysParams(CO, BRANCH, "");
                                GENESIS.DEB_Param = myDB.getSysParams(CO, BRANCH, "DEB");
                                GENESIS.STK_Param = myDB.getSysParams(CO, BRANCH, "STK");
                                GENESIS.POS_Param = myDB.getSysParams(CO, BRANCH, "POS");
                                GENESIS.APP_Param = myDB.getSysParams(CO, BRANCH, "APP");
                                GENESIS.GLG_Param = myDB.getSysParams(CO, BRANCH, "GLG");
                            } else {
                                // An empty list adds this error but leaves the caches as they
                                // were, so the recheck below fails.
                                import_errors.append("No Shop Parameters Found<br/>");
                            }
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                    }
                } else {
                    // With no response the caches are not reloaded and the recheck decides the
                    // outcome.
                    import_errors.append("[NETWORK-CONNECTION-ERROR] No Shop Parameters Found<br/>");
                }
                // The same three sets are checked again after the restore attempt. If any is still
                // empty the import ends with code "X" and a message listing each empty set.
                if (GENESIS.BR_Param.size() == 0 || GENESIS.SYSTEM_SETTINGS.size() == 0 || GENESIS.CO_Param.size() == 0) {
                    String msg;
                    // The message starts with the branch line only when branch parameters are
                    // empty. The company and app lines are added after it, so all three failures
                    // can appear in one message.
                    if (GENESIS.BR_Param.size() == 0) {
                        msg = "<b>No Working Parameters Imported</b>:<br><br>Branch Parameters Cannot Be Empty<br/>";
                    } else {
                        msg = "<b>No Working Parameters Imported</b>:<br><br>";
                    }
                    if (GENESIS.CO_Param.size() == 0)
                        msg += "Company Parameters Cannot Be Empty<br/>";
                    if (GENESIS.SYSTEM_SETTINGS.size() == 0)
                        msg += "App Parameters Cannot Be Empty<br/>";
                    result.put(0, "X");
                    result.put(1, msg);
                    return result;
                }
            } else {
                //TILL MASTER
                if (total_tills <= 0) {
                    // The till check runs only when no parameter restore was needed. POS and TIL
                    // modules need at least one till. Other modules finish with zero tills.
                    if (GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL")) {
                        result.put(0, "X");
                        result.put(1, "No Till(s) Found");
                        return result;
                    }
                }
            }

            // This is a nanosecond difference, despite the name, and NanoToHumanTime is given
            // nanoseconds.
            long ms = System.nanoTime() - start_time;
            result.put(0, "0");
            result.put(1, "Done");
            result.put(2, Utils.NanoToHumanTime(ms));
            // Success returns code "0" even when sections failed. Those failures only appear in
            // the StatusUpdate text.
            return result;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposing the activity's disposables cancels delivery of the result.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> result) {
                        // The full status view is hidden before any dialog is shown.
                        curActivity.dlg.StatusFullView(false, "");
                        String code = Utils.Number_Map_String(result, 0);
                        String info = Utils.Number_Map_String(result, 1);
                        String time_taken = Utils.Number_Map_String(result, 2);
                        // An empty code is shown as an error with whatever message came back.
                        if (!code.isEmpty()) {
                            if (code.equalsIgnoreCase("0")) {
                                // has_errors chooses between the warning dialog and the success
                                // dialog. It is a different field from has_erros, which only
                                // controls the paging loops.
                                if (has_errors) {
                                    dlg.WarningDialog(true, "Import completed, but some records had issues.<br/><br/><small>Time taken <b>" + time_taken + "</b></small>", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                        }

                                        @Override
                                        public void onError(Throwable message) {
                                        }
                                    });
                                } else {
                                    dlg.SuccessDialog(true, "Import complete.<br/><br/><small>Time taken <b>" + time_taken + "</b></small>", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            // close_after_import only takes effect on the plain
                                            // success path. The warning dialog and the error
                                            // dialogs always leave the activity open.
                                            if (close_after_import)
                                                Out();
                                        }

                                        @Override
                                        public void onError(Throwable message) {
                                            if (close_after_import)
                                                Out();
                                        }
                                    });
                                }
                            } else {
                                dlg.ErrorDialog(info + "<br/><br/><small>Time taken <b>" + time_taken + "</b></small>");
                            }
                        } else {
                            dlg.ErrorDialog(info + "<br/><br/><small>Time taken <b>" + time_taken + "</b></small>");
                        }
                        // The label is updated on every result, success or not, with the time
                        // taken.
                        lblInfo.setText(Utils.fromHtml("<small>Last time taken <b>" + time_taken + "</b></small>"));
                        // The flag is cleared only after the dialog has been shown.
                        busy_importing = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        busy_importing = false;
                        // An exception thrown inside the import is only logged. No dialog is
                        // shown, so the user sees just the status view close.
                        Log.e("IMPORT", "{SERVER_IMPORT}" + e.getMessage());
                        curActivity.dlg.StatusFullView(false, "");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // --------------------------- [ Import Users ] ---------------------------

    // Pulls users and user groups from the server page by page into the local database
    // and reports the outcome.
    private void import_Users() {
        if(optUsers){
            if (remove_old_data) {
                myDB.clearSysUser();
                myDB.clearSysUserGroup();
            }
            import_errors = new StringBuilder();
            import_success = new StringBuilder();
            page_no = 1;
            // Starting at 1 makes the first request run and keeps the "/total" part out of the
            // status until the server reports a page count.
            TOTAL_PAGES = 1;
            RESULT_TOTAL = 0;
            has_erros = false;

            // The user table is cleared here whatever remove_old_data says, so each run replaces
            // every local user with the server's list.
            myDB.clearSysUser();

            do {
                dlg.publishStatus("Importing <strong>Users [" + page_no + ((TOTAL_PAGES > 1) ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                FullURL = Utils.CombineURL(API_URL, "LOCAL-AUTH/SYSUSERS");

                params = ArrayListMultimap.create();
                params.put("co", CO);
                params.put("branch", BRANCH);
                params.put("keyword", "");
                params.put("page", String.valueOf(page_no));
                params.put("pagemax", PAGE_MAX_STR);
                params.put("pagination", "Y");
                // The map returned here is the one sent, so it replaces the local map.
                params = GENESIS.connection.AddGlobalParams(params, false);

                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                if(obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {

                            RESULT = obj_result.getAsJsonArray("RESULT");
                            TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                            RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                            // The page number comes back from the server and is then incremented,
                            // so the loop follows the server's paging. For example, with
                            // TOTAL_PAGES 3 the reply for page 3 moves page_no to 4 and the loop
                            // stops.
                            page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");

                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    SysUser obj = JSONObjectConvert.JSON2USER(jsonObj);
                                    // Entries with an empty USERCODE are skipped and not reported.
                                    if (!obj.USERCODE.isEmpty()) {
                                        // Only users without a default company take the current
                                        // company and branch. A user with a company keeps its own
                                        // branch too.
                                        if (obj.DEFCO.isEmpty()) {
                                            obj.DEFCO = CO;
                                            obj.DEFBRANCH = BRANCH;
                                        }
                                        import_success.append("User <strong>" + obj.USERNAME + "(" + obj.USERCODE + ")" + "</strong> Imported!<br/>");
                                        myDB.updateSysUser(obj);
                                    }
                                }
                            }
                            page_no++;
                        } else {
                            has_erros = true;
                        }
                    } else {
                        // Any CODE other than "0" ends the loop, and the server's MESSAGE is kept
                        // for the report.
                        has_erros = true;
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE") + "<br/>");
                    }
                } else {
                    // A missing response also ends the loop, but no message is added.
                    has_erros = true;
                }
            } while (!(page_no > TOTAL_PAGES) && !has_erros);

            //Usergroups
            page_no = 1;
            TOTAL_PAGES = 1;
            RESULT_TOTAL = 0;
            // Resetting the flag lets the group import run even if the user import failed. The two
            // message builders are kept, so the final report covers both phases.
            has_erros = false;

            // Groups are likewise always cleared before they are imported.
            myDB.clearSysUserGroup();

            do {
                dlg.publishStatus("Importing <strong>Usergroups [" + page_no + ((TOTAL_PAGES > 1) ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                FullURL = Utils.CombineURL(API_URL, "LOCAL-AUTH/SYSUSERGROUP");

                params = ArrayListMultimap.create();
                params.put("co", CO);
                params.put("branch", BRANCH);
                params.put("keyword", "");
                params.put("page", String.valueOf(page_no));
                params.put("pagemax", PAGE_MAX_STR);
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                if(obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {

                            RESULT = obj_result.getAsJsonArray("RESULT");
                            TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                            RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                            page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");

                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    SysUserGroup obj = JSONObjectConvert.JSON2USERGROUP(jsonObj);
                                    if (!obj.USERGROUP.isEmpty()) {
                                        // Every imported group is tied to the current company,
                                        // whatever the server sent.
                                        obj.CO = CO;
                                        import_success.append("Usergroup <strong>" + obj.GROUPDESC + "(" + obj.USERGROUP + ")" + "</strong> Imported!<br/>");
                                        myDB.updateSysUserGroup(obj);
                                    }
                                }
                            }
                            page_no++;
                        } else {
                            has_erros = true;
                        }
                    } else {
                        has_erros = true;
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE") + "<br/>");
                    }
                } else {
                    has_erros = true;
                }
            } while (!(page_no > TOTAL_PAGES) && !has_erros);

        }else{
            import_success.append("Skip Imported!<br/>");
        }
        StatusUpdate(1,import_errors.toString(),import_success.toString());
    }

    /**
     * Screen that pulls system parameters, user and usergroup access, and user and usergroup
     * parameters from the server into the local database, one paged section at a time.
     */

    /**
     * Imports each section in a fixed order: system parameters, then user access and user
     * parameters, then usergroup access and usergroup parameters, then default group access. Every
     * section resets page_no, TOTAL_PAGES, RESULT_TOTAL and has_erros before paging.
     */
    private void import_Parameters() {
        if (optParametersAndAccess) {
            // Clearing happens before any request. If the import then fails, the tables stay empty
            // or partly filled.
            if (remove_old_data) {
                myDB.clearSysUserGroupAccess();
                myDB.clearSysUserAccess();
                myDB.clearSysUserParam();
                myDB.clearSysParams();
            }
            import_errors = new StringBuilder();
            import_success = new StringBuilder();

            //PARAMETERS
            page_no = 1;
            // TOTAL_PAGES starts at 1 so the do-while runs at least once. The status line shows
            // "/N" only after the server has reported more than one page.
            TOTAL_PAGES = 1;
            RESULT_TOTAL = 0;
            has_erros = false;
            do {
                dlg.publishStatus("Importing <strong>Parameters [" +
                        (page_no) + (TOTAL_PAGES > 1 ? "/"+TOTAL_PAGES : "") +
                        "]*" + 1000 + "</strong>...");
                FullURL = Utils.CombineURL(API_URL,"LOCAL-GET/SYS-PARAMETERS");

                // A fresh multimap is built for every request. ArrayListMultimap appends on put,
                // so reusing it would send "page" and the other keys once per earlier page.
                params = ArrayListMultimap.create();
                params.put("co_code",CO);
                params.put("branch_code",BRANCH);
                params.put("page", String.valueOf(page_no));
                params.put("pagemax", PAGE_MAX_STR);
                params.put("pagination", "Y");
                // "mem-reset" is only sent when mem_reset is set. When it is unset, the key is
                // omitted rather than sent as "N".
                if (mem_reset) params.put("mem-reset", "Y");
                params = GENESIS.connection.AddGlobalParams(params,false);
                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,
                        params, mainPostBody);
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                            RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                            // The next page comes from the server's reported PAGE, not a local
                            // counter. For example, PAGE 2 with TOTAL_PAGES 3 becomes page_no 3
                            // after the increment below, so page 3 is fetched next.
                            page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                            List<SysParameter> systemParameters = new ArrayList<>();
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj == null) continue;
                                String MODCODE = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                int PARAMNO = ObjectJsonUtils.JSON_Int(jsonObj, "PARAMNO");
                                String PARAMVALUE = ObjectJsonUtils.JSON_String(jsonObj, "PARAMVALUE");
                                String PARAMNAME = ObjectJsonUtils.JSON_String(jsonObj, "PARAMNAME");
                                // APP rows never reach the system parameter tables. They only
                                // update an app parameter that already exists under SYS/SYS,
                                // whatever CO and BRANCH are. Unknown numbers are dropped.
                                if (MODCODE.equalsIgnoreCase("APP")) {
                                    // Numbers listed in GENESIS.bad_app_param are never
                                    // overwritten from the server.
                                    if (Arrays.stream(GENESIS.bad_app_param).anyMatch(item -> item == PARAMNO))
                                        continue;
                                    AppParam appParam = myDB.getAppParam("SYS", "SYS", PARAMNO);
                                    if (appParam != null) {
                                        // Rows flagged as system (IsSystem "Y") keep their local
                                        // value. Only the other rows take the server value.
                                        if (!appParam.IsSystem.equalsIgnoreCase("Y"))
                                            myDB.updateAppParam("SYS", "SYS", PARAMNO, PARAMVALUE);
                                    }
                                    continue;
                                }
                                SysParameter parameter = new SysParameter();
                                // Top-level parameters keep the CO and BRANCH sent in each row.
                                // The other sections stamp the local CO and BRANCH instead.
                                parameter.CO = ObjectJsonUtils.JSON_String(jsonObj, "CO");
                                parameter.Branch = ObjectJsonUtils.JSON_String(jsonObj, "BRANCH");
                                parameter.MODCODE = MODCODE;
                                parameter.paramNO = PARAMNO;
                                parameter.paramValue = PARAMVALUE;
                                parameter.paramName = PARAMNAME;
                                // Rows with a parameter number of 0 or less are dropped after the
                                // object is built, so none of them is stored.
                                if (parameter.paramNO <= 0) continue;
                                if (remove_old_data)
                                    systemParameters.add(parameter);
                                else
                                    myDB.updateSysParameter(parameter);

                            }
                            // Parameters are bulk-inserted once per page. Pages stored before a
                            // later failing page stay in the cleared tables.
                            if (remove_old_data) myDB.createSysParameter(systemParameters);
                            page_no++;
                        } else {
                            has_erros = true;
                        }
                    } else {
                        // A CODE other than "0" stops the section and records the server's
                        // MESSAGE. A null response stops it with no message text.
                        has_erros = true;
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                    }
                } else {
                    has_erros = true;
                }
            } while (page_no <= TOTAL_PAGES && !has_erros);
            // RESULT_TOTAL is the server's figure from the last successful page. It is not a count
            // of rows stored, because APP rows and rows with non-positive numbers are skipped.
            if (RESULT_TOTAL > 0) import_success.append("Parameters <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            //USERS
            List<SysUser> systemUsers = myDB.getSysUsers();
            List<SysAccess> systemAccesses = new ArrayList<>();
            List<SysParameter> systemParameters = new ArrayList<>();
            // User codes come from the local user table. If there are no local users, both user
            // sections are skipped entirely.
            JSONArray codesString = new JSONArray();
            for (SysUser systemUser : systemUsers) {
                codesString.put(systemUser.USERCODE);
            }
            if (codesString.length() > 0) {
                //User Access
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    // User and usergroup sections catch any exception per page and turn it into an
                    // import error. The parameters section above has no such guard.
                    try {
                        dlg.publishStatus("Importing <strong>User Access [" +
                                (page_no) + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") +
                                "]*" + 1000 + "</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USER-ACCESS");

                        params = ArrayListMultimap.create();
                        params.put("co_code", CO);
                        params.put("branch_code", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        if (mem_reset) params.put("mem-reset", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        MainPost = GENESIS.connection.getMainPostObject();
                        MainPost.put("usercodes", codesString);
                        mainPostBody = mainPostBody;
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,
                                params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    // As above, paging follows the server's PAGE value.
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null) continue;
                                        SysAccess access = new SysAccess();
                                        access.CO = CO;
                                        access.Branch = BRANCH;
                                        access.MODCODE = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                        access.USERCODE = ObjectJsonUtils.JSON_String(jsonObj, "USERCODE");
                                        // A blank USERGROUP marks this as a user-level access row.
                                        access.USERGROUP = "";
                                        access.AccessNO = ObjectJsonUtils.JSON_Int(jsonObj, "ACCESSNO");
                                        access.AccessValue = ObjectJsonUtils.JSON_String(jsonObj, "OPTIONS");
                                        // An empty OPTIONS value is stored as "N" rather than an
                                        // empty string.
                                        if (access.AccessValue.isEmpty()) access.AccessValue = "N";
                                        // Access numbers of 0 or less are skipped.
                                        if (access.AccessNO <= 0) continue;
                                        if (remove_old_data)
                                            systemAccesses.add(access);
                                        else
                                            myDB.updateSysUserAccess(access, true);

                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    }catch (Exception ex){
                        has_erros = true;
                        import_errors.append(ex.getMessage()).append("<br/>");
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                // The success line is added before the bulk insert below.
                if (RESULT_TOTAL > 0)
                    import_success.append("User Access <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                // Runs after paging ends, including after an error, so rows from pages fetched
                // before the failure are still written.
                if (remove_old_data) myDB.createSysUserAccess(systemAccesses);

                //USER PARAMETERS
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {

                    try {
                        dlg.publishStatus("Importing <strong>User Parameters [" +
                                (page_no) + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") +
                                "]*" + 1000 + "</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USER-PARAMETERS");

                        params = ArrayListMultimap.create();
                        params.put("co_code", CO);
                        params.put("branch_code", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        if (mem_reset) params.put("mem-reset", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        MainPost = GENESIS.connection.getMainPostObject();
                        MainPost.put("usercodes", codesString);
                        mainPostBody = mainPostBody;
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,
                                params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null) continue;
                                        SysParameter parameter = new SysParameter();
                                        parameter.CO = CO;
                                        parameter.Branch = BRANCH;
                                        parameter.MODCODE = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                        parameter.USERCODE = ObjectJsonUtils.JSON_String(jsonObj, "USERCODE");
                                        parameter.USERGROUP = "";
                                        parameter.paramNO = ObjectJsonUtils.JSON_Int(jsonObj, "PARAMNO");
                                        parameter.paramValue = ObjectJsonUtils.JSON_String(jsonObj, "PARAMVALUE");
                                        // User parameter numbers of 0 or less are skipped.
                                        if (parameter.paramNO <= 0) continue;
                                        if (remove_old_data)
                                            systemParameters.add(parameter);
                                        else
                                            myDB.updateSysUserParam(parameter, true);


                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    }catch (Exception ex){
                        has_erros = true;
                        import_errors.append(ex.getMessage()).append("<br/>");
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("User Parameters <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                // Only rows gathered from pages that succeeded are inserted.
                if (remove_old_data) myDB.createSysUserParam(systemParameters);
            }

            //USERGROUPS
            systemAccesses = new ArrayList<>();
            systemParameters = new ArrayList<>();
            // Only active usergroups of the current CO are sent. With none, both usergroup
            // sections are skipped.
            List<SysUserGroup> sysUserGroups = myDB.getSysUserGroups_Active(CO);
            JSONArray codesStringGrp = new JSONArray();
            for (SysUserGroup sysUserGroup : sysUserGroups) {
                codesStringGrp.put(sysUserGroup.USERGROUP);
            }
            if (codesStringGrp.length() > 0) {
                //Usergroup Access
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {

                    try {
                        dlg.publishStatus("Importing <strong>Usergroup Access [" +
                                (page_no) + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") +
                                "]*" + 1000 + "</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USERGROUP-ACCESS");

                        params = ArrayListMultimap.create();
                        params.put("co_code", CO);
                        params.put("branch_code", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        if (mem_reset) params.put("mem-reset", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        MainPost = GENESIS.connection.getMainPostObject();
                        MainPost.put("usergroups", codesStringGrp);
                        mainPostBody = mainPostBody;
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,
                                params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    // As above, paging follows the server's PAGE value.
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null) continue;
                                        SysAccess access = new SysAccess();
                                        access.CO = CO;
                                        access.Branch = BRANCH;
                                        access.MODCODE = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                        // A blank USERCODE marks this as a group-level access row,
                                        // the mirror of the user access section.
                                        access.USERCODE = "";
                                        access.USERGROUP = ObjectJsonUtils.JSON_String(jsonObj, "USERGROUP");
                                        access.AccessName = ObjectJsonUtils.JSON_String(jsonObj, "ACCESSNAME");
                                        access.AccessNO = ObjectJsonUtils.JSON_Int(jsonObj, "ACCESSNO");
                                        access.AccessValue = ObjectJsonUtils.JSON_String(jsonObj, "OPTIONS");
                                        if (access.AccessValue.isEmpty()) access.AccessValue = "N";
                                        // Access numbers of 0 or less are skipped.
                                        if (access.AccessNO <= 0) continue;
                                        if (remove_old_data)
                                            systemAccesses.add(access);
                                        else
                                            myDB.updateSysUserGroupAccess(access, true);

                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    }catch (Exception ex){
                        has_erros = true;
                        import_errors.append(ex.getMessage()).append("<br/>");
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Usergroup Access <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                // Written after paging ends, even when a page failed part way.
                if (remove_old_data) myDB.createSysUserGroupAccess(systemAccesses);
                //USERGROUP PARAMETERS
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    try {
                        dlg.publishStatus("Importing <strong>Usergroup Parameters [" +
                                (page_no) + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") +
                                "]*" + 1000 + "</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/USERGROUP-PARAMETERS");

                        params = ArrayListMultimap.create();
                        params.put("co_code", CO);
                        params.put("branch_code", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        if (mem_reset) params.put("mem-reset", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        MainPost = GENESIS.connection.getMainPostObject();
                        MainPost.put("usergroups", codesStringGrp);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,
                                params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    // As above, paging follows the server's PAGE value.
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null) continue;
                                        SysParameter parameter = new SysParameter();
                                        parameter.CO = CO;
                                        parameter.Branch = BRANCH;
                                        parameter.MODCODE = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                        parameter.USERCODE = "";
                                        // The name starts empty and is filled from the local
                                        // common parameter table when a match exists.
                                        parameter.paramName = "";
                                        parameter.USERGROUP = ObjectJsonUtils.JSON_String(jsonObj, "USERGROUP");
                                        parameter.paramNO = ObjectJsonUtils.JSON_Int(jsonObj, "PARAMNO");
                                        parameter.paramValue = ObjectJsonUtils.JSON_String(jsonObj, "PARAMVALUE");
                                        // Parameter numbers of 0 or less are skipped before the
                                        // name lookup.
                                        if (parameter.paramNO <= 0) continue;
                                        // A failed name lookup is only logged. The parameter is
                                        // still stored, with an empty name.
                                        try {
                                            CommonSysParams cParam = myDB.getSysCommonParameter("U", parameter.MODCODE, parameter.paramNO);
                                            if (cParam != null) {
                                                parameter.paramName = cParam.PARMNAME;
                                            }
                                        } catch (Exception ex) {
                                            Log.e("IMPORT", "{COMMON-PARAMETERS}" + ex.getMessage());
                                        }
                                        if (remove_old_data)
                                            systemParameters.add(parameter);
                                        else
                                            myDB.updateSysUserGroupParam(parameter, true);


                                    }
                                    page_no++;
                                } else {
                                    has_erros = true;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    }catch (Exception ex){
                        has_erros = true;
                        import_errors.append(ex.getMessage()).append("<br/>");
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Usergroup Parameters <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                // Written after paging ends, even when a page failed part way.
                if (remove_old_data) myDB.createSysUserGroupParam(systemParameters);
            }

            // Default access is generated for every active group from the SYS/SYS/SYS/APP
            // template. This runs whether or not the group imports above succeeded, and whether or
            // not old data was removed.
            List<SysAccess> defAccess = myDB.getSysUserGroupAccesses("SYS", "SYS", "SYS", "APP");
            for (SysUserGroup usergroup : sysUserGroups) {
                Utils.GenerateDefaultAccess(myDB, CO, BRANCH, usergroup.USERGROUP, defAccess);
            }
        }else {
            // Nothing is imported when optParametersAndAccess is off. Only this message is
            // reported.
            import_success.append("Skip Imported!<br/>");
        }
        // Errors and successes from every section are reported together at the end. The HTML
        // fragments are joined with "<br/>".
        StatusUpdate(2, import_errors.toString(), import_success.toString());
    }

    /**
     * Runs three requests in a fixed order (company, branches, shared branches), reusing the
     * fields params, obj_result, RESULT and jsonObj. All messages collect in import_success and
     * import_errors and are reported once, through StatusUpdate at the end.
     */
    private void import_Store () {

        if (optCompanyAndBranches) {
            // Clearing runs before any request, so if a request fails the company or branch table
            // stays empty. Shared-branch rows are never cleared here, only updated.
            if (remove_old_data) {
                 myDB.clearSysCompany();
                 myDB.clearSysBranch();
            }

            dlg.publishStatus("Importing <strong>Company</strong>...");

            FullURL = Utils.CombineURL(API_URL,"LOCAL-GET/COMPANY");
            // params is rebuilt for each request so that keys such as co_code do not carry over to
            // the next call. AddGlobalParams's return value replaces it.
            params = ArrayListMultimap.create ();
            params = GENESIS.connection.AddGlobalParams (params, false);
            params.put("co_code", CO);
            // The mem-reset flag is sent separately with each of the three requests.
            if (mem_reset) params.put("mem-reset", "Y");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);

            // A null response adds nothing to import_errors, and the next step still runs.
            if (obj_result != null) {

                // Only a CODE of "0" is treated as success; any other code appends the server's
                // MESSAGE.
                if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {

                    // If RESULT is missing or not an array, nothing is imported and no error is
                    // recorded.
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");

                        for (int i = 0; i < RESULT.size(); i++) {
                            // Each RESULT element must be a JSON object, because Gson's
                            // getAsJsonObject throws otherwise.
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysCompany model = JSONObjectConvert.JSON2COMPANY(jsonObj);

                                // Rows with an empty CO are skipped without a message.
                                if (!model.CO.isEmpty()) {
                                    import_success.append("Company <strong>").append(model.CONAME).append("(").append(model.CO).append(")").append("</strong> Imported!<br/>");
                                    myDB.updateSysCompany(model);
                                }
                            }
                        }
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                }
            }

            curActivity.dlg.publishStatus("Importing <strong>Branch</strong>...");

            FullURL = Utils.CombineURL(API_URL,"LOCAL-GET/BRANCHES");
            params = ArrayListMultimap.create ();
            params = GENESIS.connection.AddGlobalParams (params, false);
            // With IMPORT_ALL_BRANCHES set, no co or branch filter is sent.
            if (!IMPORT_ALL_BRANCHES) {
                params.put("co_code", CO);
                params.put("branch_code", BRANCH);
            }
            if (mem_reset) params.put("mem-reset", "Y");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);

            if (obj_result != null) {

                if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {

                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");

                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysBranch model = JSONObjectConvert.JSON2BRANCH(jsonObj);

                                if (!model.CO.isEmpty()) {
                                    import_success.append("Branch <strong>").append(model.BRName).append("(").append(model.CO)
                                            .append("/").append(model.Branch).append(")").append("</strong> Imported!<br/>");

                                    myDB.updateSysBranch(model);
                                }
                            }
                        }
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                 }
            }

            curActivity.dlg.publishStatus("Importing <strong>Share Branch</strong>...");

            FullURL = Utils.CombineURL(API_URL,"LOCAL-GET/SHAREDBRANCH");
            params = ArrayListMultimap.create ();
            params = GENESIS.connection.AddGlobalParams (params, false);
            if (!IMPORT_ALL_BRANCHES) {
                // This endpoint takes the keys "co" and "branch", not "co_code" and "branch_code".
                params.put("co", CO);
                params.put("branch", BRANCH);
            }
            if (mem_reset) params.put("mem-reset", "Y");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);

            if (obj_result != null) {

                if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {

                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");

                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SYSBRSHARE model = JSONObjectConvert.JSON2SYSBRSHARE(jsonObj);

                                if (!model.CO.isEmpty()) {
                                    import_success.append("Branch <strong>").append(model.BRANCH).append("(").append(model.CO)
                                            .append("/").append(model.BRANCH).append(")").append("</strong> Imported!<br/>");

                                    myDB.updateSysBrShare(model);
                                }
                            }
                        }
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                }
            }

        } else
            import_success.append("Skip Imported!<br/>");

        // This runs on both paths, including when the import was skipped.
        StatusUpdate(0, import_errors.toString(), import_success.toString());
    }

    private void import_OTHERS() {

        if (optGL) {
            if(remove_old_data){
                DOCDB.clearGLGBankMaster(CO);
                DOCDB.clearGLGAccCategories(CO);
                DOCDB.clearGLGAccMasters(CO);
                DOCDB.clearGLGAccSubMasters(CO);
                DOCDB.clearGLGTxTpLinks(CO);
            }

            //BANKS
            TABLES = "  FROM [GLGBankMaster]  WITH(NOLOCK)";
            WHERE =" WHERE 1=1";
            if (!CO.isEmpty()) WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " ";
            obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>GL Banks [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append("SELECT  ");
                query.append(" [RECID], [CO], [BANKCODE], [BANKNAME], [BANKACCNO], [BRANCHCODE], [GLACCNO], [GLSUBACCNO], [LASTCHEQNO], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [PAYFILEFORMAT] ");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY [RECID] ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    GLGBankMaster upload = JSONObjectConvert.JSON2GLBANK(jsonObj);
                                    if (!upload.BankCode.isEmpty()) {
                                        upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                        if (!DOCDB.updateGLGBankMaster(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.BankName).append("(").append(upload.BankCode).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Bank <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }

            //ACCMASTER
            TABLES = "  FROM [GLGAccMaster]  WITH(NOLOCK)";
            WHERE =" WHERE 1=1";
            if (!CO.isEmpty()) WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " ";
            obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>GL Accounts [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append("SELECT  ");
                query.append("  [RECID], [CO], [GLACCNO], [ACCTYPE], [GLCATEGORY], [DESCRIPTION], [ALLOWJNLS], [ALLOWVAT], [VATCODE], [CONTROLACC], [GROUPDESCRIPTION] ");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY [RECID] ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    GLGAccMaster upload = JSONObjectConvert.JSON2GLACC(jsonObj);
                                    if (upload.GLAccNo!=0) {
                                        upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                        if (!DOCDB.updateGLGAccMaster(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.Description).append("(").append(upload.GLAccNo).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Accounts <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }

            //SUBMASTER
            TABLES = "  FROM [GLGAccSubMaster]  WITH(NOLOCK)";
            WHERE =" WHERE 1=1";
            if (!CO.isEmpty()) WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " ";
            obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>GL Sub Accounts [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append("SELECT  ");
                query.append("  [RECID], [CO], [GLACCNO], [GLSUBACCNO], [DESCRIPTION]");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY [RECID] ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    GLGAccSubMaster upload = JSONObjectConvert.JSON2GLACCSUB(jsonObj);
                                    if (upload.GLAccNo!=0) {
                                        upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                        if (!DOCDB.updateGLGAccSubMaster(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.Description).append("(").append(upload.GLAccNo).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Sub Accounts <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }

            //CATEGORIES
            TABLES = "  FROM [GLGAccCategory]  WITH(NOLOCK)";
            WHERE =" WHERE 1=1";
            if (!CO.isEmpty()) WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " ";
            obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>GL Category [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append("SELECT  ");
                query.append("  [RECID], [CO], [ACCTYPE], [GLCATEGORY], [DESCRIPTION], [DISPLAYSEQ], [FROMACCOUNT], [TOACCOUNT] ");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY [RECID] ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    GLGAccCategory upload = JSONObjectConvert.JSON2GLCAT(jsonObj);
                                    if (!upload.GLCategory.isEmpty()) {
                                        upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                        if (!DOCDB.updateGLGAccCategory(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.Description).append("(").append(upload.GLCategory).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Category <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }

            //LINKS
            TABLES = "  FROM [GLGTxTpLinks]  WITH(NOLOCK)";
            WHERE =" WHERE 1=1";
            if (!CO.isEmpty()) WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " ";
            obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>GL Links [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append("SELECT  ");
                query.append("  [RECID], [CO], [MODCODE], [TXTP], [GLACCNO], [DRCR], [AMOUNTTYPE], [GLSUBACCNO], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [VATCODE] ");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY [RECID] ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    GLGTxTpLinks upload = JSONObjectConvert.JSON2GLLINKS(jsonObj);
                                    if (upload.GLAccNo!=0) {
                                        upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                        if (!DOCDB.updateGLGTxTpLinks(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.GLAccNo).append("(").append(upload.TxTp).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Links <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }

        }else{
            import_success.append("Skip Imported!<br/>");
        }

        if (optGLHistory) {
            if(remove_old_data) DOCDB.clearGLGAccTxans(CO,BRANCH);
            int HISTORY_YEAR=Utils.String2Int(GENESIS.APFormat.format(Utils.IncrementMonth(new Date(),-3)));

            // recent transactions as they are, older ones summed into one credit and one debit line per account
            StringBuilder accTxan=new StringBuilder();
            accTxan.append(" WITH ACC_TXAN AS ( ");
            accTxan.append("( SELECT '' AS [LINE],T0.[CO],T0.[GLACCNO],T0.[GLSUBACCNO],T0.[GLTRACE],T0.[AP],T0.[TRANDATE],T0.[TXTP],T0.[DETAILS],T0.[DEBIT],T0.[CREDIT],T0.[AMOUNT],T0.[DRCR],T0.[SOURCEBRANCH],T0.[REMARKS],T0.[ACCOUNT],T0.[DOCNO],T0.[REF1],T0.[REF2],T0.[REF3],T0.[DTODATE],T0.[DTOTIME],T0.[DTOUSER],T0.[DTOMACID],T0.[DOCTXTP],T0.[COSTCENTER],T0.[REVERSAL],T0.[RECON],T0.[RECONDATE],T0.[POSTINGDATE],T0.[VATCODE],T0.[VATAMOUNT],T0.[RECONNO]  FROM [GLGAccTxans] T0 WITH(NOLOCK) ");
            accTxan.append(" WHERE EXISTS (SELECT 1 FROM [GLGAccMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[GLACCNO]=T0.[GLACCNO]) ");
            accTxan.append("  AND T0.[AP]>=").append(Utils.QuotedStr(HISTORY_YEAR)).append(" ");
            accTxan.append(" AND T0.[CO]=").append(Utils.QuotedStr(CO)).append(" AND T0.[SOURCEBRANCH]=").append(Utils.QuotedStr(BRANCH)).append(" ");
            accTxan.append(") ");
            accTxan.append("UNION ALL");
            accTxan.append("(SELECT 'CREDIT' AS [LINE],T0.[CO],T0.[GLACCNO],T0.[GLSUBACCNO],'0' AS [GLTRACE],MAX(T0.[AP]) AS [AP],").append(Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY))).append(" AS [TRANDATE],'' AS [TXTP],CONCAT ('OLD CREDIT FOR #',T0.[GLACCNO]) AS [DETAILS],SUM(T0.[DEBIT]) AS [DEBIT],SUM(T0.[CREDIT]) AS [CREDIT],SUM(T0.[AMOUNT]) AS [AMOUNT],'C' AS [DRCR],T0.[SOURCEBRANCH],'' AS [REMARKS],'' AS [ACCOUNT],'' AS [DOCNO],'' AS [REF1],'' AS [REF2],'' AS [REF3],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [DOCTXTP],'' AS [COSTCENTER],'' AS [REVERSAL],'' AS [RECON],'' AS [RECONDATE],MAX(T0.[POSTINGDATE]) AS [POSTINGDATE],'' AS [VATCODE],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [RECONNO] ");
            accTxan.append(" FROM [GLGAccTxans] T0 WITH(NOLOCK) ");
            accTxan.append(" WHERE EXISTS (SELECT 1 FROM [GLGAccMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[GLACCNO]=T0.[GLACCNO]) ");
            accTxan.append(" AND T0.[DRCR]='C'  AND T0.[AP]<").append(Utils.QuotedStr(HISTORY_YEAR)).append(" ");
            accTxan.append(" AND T0.[CO]=").append(Utils.QuotedStr(CO)).append(" AND T0.[SOURCEBRANCH]=").append(Utils.QuotedStr(BRANCH)).append(" ");
            accTxan.append("  GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[GLACCNO] , T0.[GLSUBACCNO]");
            accTxan.append(") ");
            accTxan.append("UNION ALL");
            accTxan.append("(SELECT 'DEBIT' AS [LINE],T0.[CO],T0.[GLACCNO],T0.[GLSUBACCNO],'0' AS [GLTRACE],MAX(T0.[AP]) AS [AP],").append(Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY))).append(" AS [TRANDATE],'' AS [TXTP],CONCAT ('OLD DEBIT FOR #',T0.[GLACCNO]) AS [DETAILS],SUM(T0.[DEBIT]) AS [DEBIT],SUM(T0.[CREDIT]) AS [CREDIT],SUM(T0.[AMOUNT]) AS [AMOUNT],'D' AS [DRCR],T0.[SOURCEBRANCH],'' AS [REMARKS],'' AS [ACCOUNT],'' AS [DOCNO],'' AS [REF1],'' AS [REF2],'' AS [REF3],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [DOCTXTP],'' AS [COSTCENTER],'' AS [REVERSAL],'' AS [RECON],'' AS [RECONDATE],MAX(T0.[POSTINGDATE]) AS [POSTINGDATE],'' AS [VATCODE],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [RECONNO] ");
            accTxan.append(" FROM [GLGAccTxans] T0 WITH(NOLOCK) ");
            accTxan.append(" WHERE EXISTS (SELECT 1 FROM [GLGAccMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[GLACCNO]=T0.[GLACCNO]) ");
            accTxan.append(" AND T0.[DRCR]='D' AND  T0.[AP]<").append(Utils.QuotedStr(HISTORY_YEAR)).append(" ");
            accTxan.append(" AND T0.[CO]=").append(Utils.QuotedStr(CO)).append(" AND T0.[SOURCEBRANCH]=").append(Utils.QuotedStr(BRANCH)).append(" ");
            accTxan.append("  GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[GLACCNO] , T0.[GLSUBACCNO] ");
            accTxan.append(") ");
            accTxan.append(")");

            TABLES = "  FROM [ACC_TXAN] Z0 WITH(NOLOCK)";
            WHERE ="";
            obj_result_totals = GENESIS.connection.GetSQLResultJsonBody(accTxan.toString()+" SELECT COUNT(1) AS 'TOT' " + TABLES + WHERE,"SYS","");
            if (obj_result_totals != null) {
                if (ObjectJsonUtils.JSON_String(obj_result_totals,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                        JsonArray list = obj_result_totals.getAsJsonArray("RESULT");
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject item = list.get(i).getAsJsonObject();
                            if (item != null) {
                                TOTAL_REC= ObjectJsonUtils.JSON_Int(item,"TOT");
                            }
                        }
                    }
                }
            }
            total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);// get total pages
            for (int page = 1; page <= total_pages; page++) {
                dlg.publishStatus("Importing <strong>Creditor Transactions [" + page + "/" + total_pages + "]</strong>...");
                query = new StringBuilder();
                query.append(accTxan).append(" SELECT  ");
                query.append("   Z0.[LINE],Z0.[CO],Z0.[GLACCNO],Z0.[GLSUBACCNO],Z0.[GLTRACE],Z0.[AP],Z0.[TRANDATE],Z0.[TXTP],Z0.[DETAILS],Z0.[DEBIT],Z0.[CREDIT],Z0.[AMOUNT],Z0.[DRCR],Z0.[SOURCEBRANCH],Z0.[REMARKS],Z0.[ACCOUNT],Z0.[DOCNO],Z0.[REF1],Z0.[REF2],Z0.[REF3],Z0.[DTODATE],Z0.[DTOTIME],Z0.[DTOUSER],Z0.[DTOMACID],Z0.[DOCTXTP],Z0.[COSTCENTER],Z0.[REVERSAL],Z0.[RECON],Z0.[RECONDATE],Z0.[POSTINGDATE],Z0.[VATCODE],Z0.[VATAMOUNT],Z0.[RECONNO]");
                query.append(TABLES).append(WHERE);
                query.append(" ORDER BY Z0.[TRANDATE] DESC,Z0.[DTODATE] DESC, Z0.[DTOTIME] DESC ");
                query.append(" OFFSET (").append(page).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");

                obj_result = GENESIS.connection.GetSQLResultJsonBody(query.toString(), "SYS", "");
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    String LINE=ObjectJsonUtils.JSON_String(jsonObj,"LINE");
                                    GLGAccTxans upload = JSONObjectConvert.JSON2GLTXAN(jsonObj);
                                    if (!upload.Account.isEmpty()) {
                                        if (upload.CO.isEmpty()) {
                                            upload.CO = CO;
                                            upload.SourceBranch = BRANCH;
                                        }
                                        upload.OldTxan=LINE.isEmpty()?"N":"Y";
                                        if (!DOCDB.updateGLGAccTxans(upload,true)) {
                                            import_errors.append("Failed Local Save <strong>").append(upload.recID).append("(").append(upload.Account).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("GL Transactions <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                    }
                }
            }


        }else{
            import_success.append("Skip Imported!<br/>");
        }

        if(optTax){

            if(remove_old_data) myDB.clearSysTax();

            dlg.publishStatus("Importing <strong>TAX Codes</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/TAX");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("source_branch", BRANCH);

            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysTax upload = JSONObjectConvert.JSON2TAX(jsonObj);
                                if (!upload.taxCode.isEmpty()) {
                                    if (!myDB.updateSysTax(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.taxDesc).append("(").append(upload.taxCode).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("TAX Codes <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }

        if (GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS"))
        {

            if(remove_old_data) myDB.clearSYSCRDPAYMTHD();

            dlg.publishStatus("Importing <strong>Payment Methods</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSCRDPAYMTHD");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);

            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SYSCRDPAYMTHD upload = JSONObjectConvert.JSON2SYSPAY(jsonObj);
                                if (!upload.PAYMTHD.isEmpty()) {
                                    upload.CO=CO;
                                    upload.BRANCH=BRANCH;
                                    if (!myDB.updateSYSCRDPAYMTHD(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.PAYMTHD).append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Payment Methods <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }

        dlg.publishStatus("Importing <strong>System Numbers</strong>...");
        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSTEM_NUMBERS");
        params = ArrayListMultimap.create();
        params.put("stkco", CO);
        params.put("stkbranch", BRANCH);
        params = GENESIS.connection.AddGlobalParams(params, false);
        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
        if (obj_result != null) {
            if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                if (obj_result.get("RESULT") instanceof JsonArray) {
                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for (int i = 0; i < RESULT.size(); i++) {
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if (jsonObj != null) {
                            SysNumbers upload = JSONObjectConvert.JSON2NUMBERS(jsonObj);
                            if (!upload.TxTp.isEmpty()) {
                                if (!myDB.updateNumber(upload)) {
                                    import_errors.append("Failed Local Save <strong>").append(upload.FieldCode).append("(").append(upload.TxTp).append(")").append("</strong>!<br/>");
                                }
                            }
                        }
                    }
                    import_success.append("System Numbers<strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            } else {
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
            }
        }


        if(optTransactionTypes){

            if(remove_old_data) myDB.clearSysTxtp();

            dlg.publishStatus("Importing <strong>Transaction Types</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSTXTP");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysTxTp upload = JSONObjectConvert.JSON2TXTP(jsonObj);
                                if (!upload.TxTp.isEmpty()) {
                                    if (!myDB.updateSysTxtp(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.TxTpDesc).append("(").append(upload.TxTp).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Transaction Types <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }

        if(optSalesReps){

            if(remove_old_data) myDB.clearSalesRep();

            dlg.publishStatus("Importing <strong>Sales Rep</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SALEREP");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("source_branch", BRANCH);


            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysSalesRep upload = JSONObjectConvert.JSON2REPS(jsonObj);
                                if (!upload.RepCode.isEmpty()) {
                                    if (upload.CO.isEmpty()) {
                                        upload.CO = CO;
                                        upload.Branch = BRANCH;
                                    }
                                    if (!myDB.updateSalesRep(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.RepName).append("(").append(upload.RepCode).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Sales Reps <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }

        if (optFleet){

            if (remove_old_data) myDB.clearFLTVehicles();
            dlg.publishStatus("Importing <strong>Fleet Masters</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/FLTVEHICLES");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("keyword", "");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                FLTVehicles upload = JSONObjectConvert.JSON2FLTVEHICLES(jsonObj);
                                if (!upload.RegisterNo.isEmpty()) {
                                    upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                    if (!myDB.updateFLTVehicles(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.Description).append("(").append(upload.RegisterNo).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Fleet Vehicles <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }

        if (optCodeMaster) {
            if (remove_old_data) myDB.clearSysCodeMaster();
            dlg.publishStatus("Importing <strong>Code Masters</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/CODEMASTER");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("branch", BRANCH);
            params.put("max_records", "1000");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysCodeMaster upload = JSONObjectConvert.JSON2CODEMASTER(jsonObj);
                                if (!upload.CODE.isEmpty()) {
                                    upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                    if (!myDB.updateSysCodeMaster(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.DESCRIPTION).append("(").append(upload.CODE).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Code Masters <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }

        if (optTenders) {

            if(remove_old_data) myDB.clearSysTender();

            dlg.publishStatus("Importing <strong>System Tenders</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSTENDERS");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("branch", BRANCH);
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysTender upload = JSONObjectConvert.JSON2SYSTENDER(jsonObj);
                                if (!upload.TENDERTYPE.isEmpty()) {
                                    upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                    if (!myDB.updateSysTender(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.TENDERDESC).append("(").append(upload.TENDERTYPE).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("System Tenders <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }else {
            import_success.append("Skip Imported!<br/>");
        }


        if (GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS"))
        {
            dlg.publishStatus("Importing <strong>Stock Adjustment</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKADJREASONS");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                STKAdjReason upload = JSONObjectConvert.JSON2STKADJR(jsonObj);
                                if (!upload.Code.isEmpty()) {
                                    upload.CO=upload.CO.isEmpty()?CO:upload.CO;
                                    if (!STKDB.updateSTKAdjReasons(upload)) {
                                        import_errors.append("Failed Local Save <strong>").append(upload.Description).append("(").append(upload.Code).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Stock Adjustment <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }

        dlg.publishStatus("Importing <strong>Modules</strong>...");
        FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/MODULES");
        params = ArrayListMultimap.create();
        params = GENESIS.connection.AddGlobalParams(params, false);
        params.put("co", CO);
        params.put("branch", BRANCH);

        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
        if (obj_result != null) {
            if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                if (obj_result.get("RESULT") instanceof JsonArray) {
                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for (int i = 0; i < RESULT.size(); i++) {
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if (jsonObj != null) {
                            SysModule upload = JSONObjectConvert.JSON2MOD(jsonObj);
                            if (!upload.MODCODE.isEmpty()) {
                                if (!myDB.updateSysModule(upload)) {
                                    import_errors.append("Failed Local Save <strong>").append(upload.MODNAME).append("(").append(upload.MODCODE).append(")").append("</strong>!<br/>");
                                }
                            }
                        }
                    }
                    import_success.append("Modules <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            } else {
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
            }
        }

        if (GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS"))
        {
            FullURL=Utils.CombineURL(API_URL, "LOCAL-GET/SYSDIARY");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("branch", BRANCH);

            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                if (ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        List<SYSDIARY> items=new ArrayList<>();
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SYSDIARY upload = JSONObjectConvert.JSON2SYSDIARY(jsonObj);
                                if (upload.CO.isEmpty()) {
                                    upload.CO = CO;
                                    upload.BRANCH = BRANCH;
                                }
                                if (remove_old_data) {
                                    items.add(upload);
                                }else {
                                    myDB.updateSYSDIARY(upload);
                                }
                                try {
                                    Date start = Utils.String2Date("yyyy/MM/dd", upload.COMPLETEDATE);
                                    Date end = Utils.String2Date("yyyy/MM/dd", upload.DUEDATE);
                                    Utils.addEventToCalendar(curActivity,myDB, start,end, upload.TITLE, upload.NOTEPAD,upload.MODCODE);
                                }catch (Exception e){Log.e("IMPORT","{EVENTS}"+e.getMessage());}
                            }
                        }
                        if (remove_old_data) {
                            myDB.createSYSDIARY(items);
                        }
                        import_success.append("Diaries <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));
                }
            }
        }

        dlg.publishStatus("Importing <strong>Support Users</strong>...");
        GENESIS.connection.UpdateSupportUsers(myDB, GENESIS.CurrentProfile);


    }

    /**
     * Imports SVM reference data and job records from the server into the local
     * database, reporting progress and collecting errors along the way.
     */

    private void import_SVM(){
        // The whole import runs only while the SVM module is current; for any other module this
        // method does nothing.
        if(GENESIS.CURRENT_MODULE.equalsIgnoreCase("SVM")){

            // All SVM tables are wiped before any request is made, so if a later request fails or
            // returns nothing, that table stays empty until the next import.
            if(remove_old_data){
                myDB.clearSVMTechMaster();
                myDB.clearSVMJobDetails(false);
                myDB.clearSVMJobHeader(false);
                myDB.clearSVMSLA();
                myDB.clearSVMJobGeo();
                myDB.clearSVMLineOfBusMst();
                myDB.clearSVMProjectMst();
                myDB.clearSVMSLARates();
                myDB.clearSVMTechBillCodes();
                myDB.clearSVMTripRate();
                myDB.clearSVMTimeSheetCats();
                myDB.clearSVMTimeSheet(false);
            }

            //Timesheet Categories
            dlg.publishStatus("Importing <strong>Timesheet Categories</strong>...");
            FullURL = Utils.CombineURL(API_URL,"LOCAL-SVM/SVMTIMESHEETCATS");
            // A fresh multimap is needed for each section. ArrayListMultimap.put appends rather
            // than replaces, so reusing it would send "co", "branch" and "keyword" twice.
            params = ArrayListMultimap.create();
            // AddGlobalParams returns the map to use, so its result replaces params before the
            // section's own keys are added.
            params = GENESIS.connection.AddGlobalParams(params,false);
            params.put("co",CO);
            params.put("branch",BRANCH);
            params.put("keyword","");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,params,mainPostBody);
            // A CODE of "0" means success. A null response adds nothing to import_errors, so a
            // failed request for this section goes unreported.
            if(obj_result != null && ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")){
                // If RESULT is missing or not an array, the section is skipped with neither a
                // success nor an error line.
                if(obj_result.get("RESULT") instanceof JsonArray){

                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for(int i = 0; i < RESULT.size(); i++){
                        // Gson's getAsJsonObject throws on an element that is not an object, which
                        // ends the rest of the import.
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if(jsonObj != null){
                            SVMTimeSheetCats cat_result = JSONObjectConvert.JSON2SVMTimeSheetCats(jsonObj);
                            // Rows with an empty category code are skipped and not saved.
                            if(!cat_result.CATCODE.isEmpty()) {
                                // Categories are stamped with the company only. Technicians, bill
                                // codes and projects also get the branch, while line-of-business
                                // rows get the company only.
                                cat_result.CO = CO;
                                // A failed save is noted and the loop moves on, so one bad row
                                // does not stop the rest.
                                if(!myDB.updateSVMTimeSheetCats(cat_result))
                                    import_errors.append("Failed Local Save <strong>").append(cat_result.DESCRIPTION).append("(").append(cat_result.CATCODE).append(")").append("</strong>!<br/>");
                            }
                        }

                    }
                    // The count is the size of the server array, not the number saved. For
                    // example, 10 rows with 2 empty codes and 1 failed save still report 10.
                    import_success.append("Categories <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            }
            else if(obj_result != null)
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));


            //Technicians
            dlg.publishStatus("Importing <strong>Technicians</strong>...");
            FullURL = Utils.CombineURL(API_URL,"LOCAL-SVM/SVMTECH");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params,false);
            params.put("co",CO);
            params.put("branch",BRANCH);
            params.put("keyword","");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,params,mainPostBody);
            // Same success test as for categories: CODE "0" with a non-null response, otherwise
            // the server MESSAGE is appended.
            if(obj_result != null && ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")){
                if(obj_result.get("RESULT") instanceof JsonArray){

                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for(int i = 0; i < RESULT.size(); i++){
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if(jsonObj != null){
                            SVMTechMaster tech_result = JSONObjectConvert.JSON2SVMTechMaster(jsonObj);
                            // Technicians with an empty code are skipped. Saved ones are stamped
                            // with both CO and BRANCH.
                            if(!tech_result.TECHCODE.isEmpty()) {
                                tech_result.CO = CO;
                                tech_result.BRANCH = BRANCH;
                                if(!myDB.updateSVMTechMaster(tech_result))
                                    import_errors.append("Failed Local Save <strong>").append(tech_result.TECHNAME).append("(").append(tech_result.TECHCODE).append(")").append("</strong>!<br/>");
                            }
                        }

                    }
                    import_success.append("Technicians <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            }
            else if(obj_result != null)
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));

            //Bill Codes
            dlg.publishStatus("Importing <strong>Bill Codes</strong>...");
            FullURL = Utils.CombineURL(API_URL,"LOCAL-SVM/SVMTECHBILLCODES");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params,false);
            params.put("co",CO);
            params.put("branch",BRANCH);
            params.put("keyword","");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,params,mainPostBody);
            if(obj_result != null && ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")){
                if(obj_result.get("RESULT") instanceof JsonArray){

                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for(int i = 0; i < RESULT.size(); i++){
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if(jsonObj != null){
                            SVMTechBillCodes bill_result = JSONObjectConvert.JSON2SVMTechBillCodes(jsonObj);
                            // Bill codes with an empty code are skipped. Saved ones are stamped
                            // with both CO and BRANCH.
                            if(!bill_result.BILLCODE.isEmpty()) {
                                bill_result.CO = CO;
                                bill_result.BRANCH = BRANCH;
                                if(!myDB.updateSVMTechBillCodes(bill_result))
                                    import_errors.append("Failed Local Save <strong>").append(bill_result.BILLCODE).append("(").append(bill_result.BILLCODE).append(")").append("</strong>!<br/>");
                            }
                        }

                    }
                    import_success.append("Bill Codes <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            }
            else if(obj_result != null)
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));

            //LOB
            dlg.publishStatus("Importing <strong>Line Of Business</strong>...");
            FullURL = Utils.CombineURL(API_URL,"LOCAL-SVM/SVMLOB");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params,false);
            params.put("co",CO);
            params.put("branch",BRANCH);
            params.put("keyword","");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,params,mainPostBody);
            if(obj_result != null && ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")){
                if(obj_result.get("RESULT") instanceof JsonArray){
                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for(int i = 0; i < RESULT.size(); i++){
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if(jsonObj != null){
                            SVMLineOfBusMst busLine_result = JSONObjectConvert.JSON2SVMLineOfBusMst(jsonObj);
                            // Line-of-business rows with an empty code are skipped. Saved ones get
                            // only CO.
                            if(!busLine_result.BUSLINECODE.isEmpty()) {
                                busLine_result.CO = CO;
                                if(!myDB.updateSVMLineOfBusMst(busLine_result))
                                    import_errors.append("Failed Local Save <strong>").append(busLine_result.DESCRIPTION).append("(").append(busLine_result.BUSLINECODE).append(")").append("</strong>!<br/>");
                            }
                        }

                    }
                    import_success.append("LOB <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            }
            else if(obj_result != null)
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));

            //Projects
            dlg.publishStatus("Importing <strong>Projects</strong>...");
            FullURL = Utils.CombineURL(API_URL,"LOCAL-SVM/SVMPROJECTS");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params,false);
            params.put("co",CO);
            params.put("branch",BRANCH);
            params.put("keyword","");
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL,params,mainPostBody);
            if(obj_result != null && ObjectJsonUtils.JSON_String(obj_result,"CODE").equalsIgnoreCase("0")){
                if(obj_result.get("RESULT") instanceof JsonArray){
                    RESULT = obj_result.getAsJsonArray("RESULT");
                    for(int i = 0; i < RESULT.size(); i++){
                        jsonObj = RESULT.get(i).getAsJsonObject();
                        if(jsonObj != null){
                            SVMProjectMst project_result = JSONObjectConvert.JSON2SVMProjectMst(jsonObj);
                            // Projects with an empty code are skipped. Saved ones are stamped with
                            // both CO and BRANCH.
                            if(!project_result.PROJCODE.isEmpty()) {
                                project_result.CO = CO;
                                project_result.BRANCH = BRANCH;
                                if(!myDB.updateSVMProjectMst(project_result))
                                    import_errors.append("Failed Local Save <strong>").append(project_result.PROJNAME).append("(").append(project_result.PROJCODE).append(")").append("</strong>!<br/>");
                            }
                        }

                    }
                    import_success.append("Projects <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                }
            }
            else if(obj_result != null)
                import_errors.append(ObjectJsonUtils.JSON_String(obj_result,"MESSAGE"));

            //Now get job data
            for(SVMJobHeader job_head: GENESIS.connection.GetSVMJobHeader(CO,
                    BRANCH,0L,"",false,new String[]{"0","1","2","3","5"},"","",1,10000,false,false)){
                // Only page 1 of job headers is fetched, with a page size of 10000. Each job gets
                // at most 1000 detail, team and image rows. The job-level saves record nothing in
                // import_errors or import_success.
                myDB.updateSVMJobHeader(job_head);

                //Get Details
                for(SVMJobDetails details: GENESIS.connection.GetSVMJobDetails(CO,BRANCH,job_head.JOBNO,0L,"",1,1000,false,false)){
                    myDB.updateSVMJobDetails(details);
                }

                //Get Team
                for(SVMJobTeam team: GENESIS.connection.GetSVMJobTeam(CO,BRANCH,job_head.JOBNO,"","",1,1000,false,false)){
                    myDB.updateSVMJobTeam(team);
                }

                //Get Images
                for(SVMJobImages images : GENESIS.connection.GetSVMJobImages(CO,BRANCH,job_head.JOBNO,0L,0L,"",1,1000,false,false)){
                    // Images are written through IMG_DB rather than myDB, so they land in a
                    // separate store from the job header, detail and team rows.
                    IMG_DB.updateSVMJobImages(images);
                }
            }
        }
    }

    /**
     * Imports server documents into local storage through DOCDB. Each table is counted first, then
     * read in pages of 1000 rows ordered by RECID, and progress is reported through curActivity.dlg.
     */

    // Pulls open GRVs, open orders/quotations and active park sales from the server
    // in pages of 1000 rows and saves each row locally.
    private void import_Documents(){

        // With optDocuments false the method returns without touching the server or the result
        // builders.
        if(optDocuments) {
            // The module comparison ignores case. Any module other than STK, TIL or POS imports
            // nothing, including park sales.
            if ((GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK")||GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS"))) {
                // Setting 924 gates all five GRV tables: header, lines, average costs, discounts
                // and log. With any other value, none of them is fetched.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 924).equalsIgnoreCase("Y")) {

                    // Status text is sent as markup. The strong tags are meant to be rendered by
                    // the progress dialog, not shown as text.
                    curActivity.dlg.publishStatus("Importing <strong>Open GRVs</strong>...");
                    TABLES = "" + "  FROM [STKGRVHead] WITH(NOLOCK)";
                    // The detail, cost, discount and log sections copy this status list into their
                    // EXISTS clauses. Keep all five lists identical.
                    WHERE = " WHERE [GRVStatus] IN ('O','X','5','0') ";
                    // The comparison is strict, so a GRV dated exactly at VALID_HISTORY is left
                    // out. The date text comes from GENESIS.dateFormat and is quoted by
                    // Utils.QuotedStr, so that format must be one the server can compare against
                    // [GRVDate].
                    WHERE += "  AND [GRVDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + " ";
                    // The company/branch filter is added only when both CO and BRANCH are
                    // non-empty. If either one is empty, rows from every company and branch on the
                    // server are counted and imported.
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        // The same filter text is appended to the count query and to every page
                        // query. This keeps the page count and the paged rows describing the same
                        // row set.
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    // The count query runs once per table before any page is fetched. A null
                    // result, a CODE other than "0", or a non-array RESULT leaves TOTAL_REC
                    // untouched and adds nothing to import_errors.
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                // These locals named RESULT and jsonObj shadow the fields of the
                                // same names. The count parse therefore never disturbs the field
                                // RESULT that the page loop reads. COUNT returns one row, and if
                                // more rows came back, the last TOT would win.
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    // Ceil of a floating division gives the page count, so a partial last page
                    // still gets fetched. For example, 2500 rows gives 2.5, which rounds up to 3
                    // pages. 1000 rows gives exactly 1 page, and 0 rows gives 0 pages, so the loop
                    // below never runs. Integer division (TOTAL_REC / 1000) would turn 2500 into 2
                    // and drop the last 500 rows.
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        // A fresh builder on each page keeps the previous page's SQL out of the
                        // next request.
                        query = new StringBuilder();
                        query.append("SELECT").append("  ");
                        // The column list is appended together with TABLES and WHERE in one call.
                        // The trailing space keeps [CCYDOCTAX] apart from FROM.
                        query.append("  [RECID], [CO], [BRANCH], [ACCOUNT], [SUBACCOUNT], [TXTP], [GRVNO], [GRVDATE], [DOCNO], [DOCDATE], [DOCTYPE], [DOCREFERENCE], [DOCTOTALINCL], [DOCTOTALEXCL], [DOCTAX], [GRVTOTALEXCL], [GRVTOTALINCL], [GRVTAX], [GRVDISCOUNT], [CREDITORPOST], [TAXINDICATOR], [CURRENCY], [RATE], [ORDERNO], [WH], [DRIVER], [TRUCKREGNO], [GRVSTATUS], [CREATEDATE], [CREATETIME], [CREATEUSER], [CREATEMACID], [AUTHUSER], [AUTHDATE], [AUTHTIME], [AUTHMACID], [INVTOTAL], [INVTAX], [SAPDOCNO], [POSTDATE], [DUEDATE], [INVDATE], [AP], [DETAILLINES], [VERSION], [INUSE], [FREESTOCKGRV], [GRVTALLYEXCL], [GRVTALLYINCL], [GRVRETURNSEXCL], [GRVRETURNSVAT], [TONNAGE], [TONNAGEREBEXCL], [TONNAGEREBINCL], [INTERCO], [CCYCODE], [CCYRATEDATE], [CCYRATE], [CCYDOCTOTAL], [CCYDOCTAX]" + " ").append(TABLES).append(WHERE);
                        // SQL Server only accepts OFFSET/FETCH after an ORDER BY. Ordering on the
                        // unique [RECID] also keeps every page query's row order the same, so
                        // consecutive pages neither repeat nor skip rows.
                        query.append(" ORDER BY [RECID] ");
                        // The server evaluates the offset expression, not Java. For example, page
                        // 3 becomes "OFFSET (3-1)*1000 ROWS FETCH NEXT 1000 ROWS ONLY", which
                        // skips 2000 rows and returns rows 2001 to 3000. The page size 1000 here
                        // must stay equal to the divisor in the total_pages calculation, or pages
                        // will overlap or leave gaps.
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        // A null reply skips this page silently. The loop moves on to the next
                        // page number, so later pages are still fetched.
                        if (obj_result != null) {
                            // The server signals success with CODE "0". Any other code sends its
                            // MESSAGE to import_errors, and that page saves nothing.
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                // A missing or non-array RESULT on a successful reply produces
                                // neither a success line nor an error line for this page.
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    // This assigns the field RESULT, not the local declared in the
                                    // count block. The success line below reads its size after the
                                    // row loop finishes.
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        // Gson's getAsJsonObject throws IllegalStateException when
                                        // the element is not a JSON object. Such a row would end
                                        // the whole import with an exception, not a logged error.
                                        jsonObj = RESULT.get(i).getAsJsonObject();

                                        if (jsonObj != null) {

                                            STKGRVHEAD stkgrvhead = JSONObjectConvert.JSON2GRVHEAD(jsonObj);
                                            // Rows whose GRVNO comes back empty are dropped
                                            // without an entry in import_errors.
                                            if (!stkgrvhead.GRVNO.isEmpty()) {
                                                // A server row with an empty CO takes both CO and
                                                // Branch from this activity's fields. Branch is
                                                // overwritten even when the row carried its own
                                                // value. If the row has CO set, both fields are kept
                                                // as received.
                                                if (stkgrvhead.CO.isEmpty()) {
                                                    stkgrvhead.CO = CO;
                                                    stkgrvhead.Branch = BRANCH;
                                                }
                                                // The local save reports failure by returning false.
                                                // The failure is logged with GRVNO and TXTP, and the
                                                // import continues with the next row.
                                                if (!DOCDB.updateSTKGRVHEAD(stkgrvhead, true)) {
                                                    // Error and success entries are HTML fragments
                                                    // ending in a line break, so the accumulated text
                                                    // can be shown as one block with one entry per line.
                                                    import_errors.append("Failed Local Save GRV ").append("<strong>").append(stkgrvhead.GRVNO).append("(").append(stkgrvhead.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    // The reported count is the number of rows the page returned.
                                    // It includes rows skipped for an empty GRVNO and rows whose
                                    // local save failed, so it is not the number actually saved.
                                    import_success.append("GRV(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");

                                }
                            } else {
                                // Only the GRV header import prefixes the server MESSAGE with its
                                // page number. The later sections append the message text alone,
                                // with no separator or line break.
                                import_errors.append(" Part ").append("#").append(pagenum).append(": ").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }

                    //---START DETAIL STKGRVDETL
                    TABLES = "" + "  FROM [STKGRVDETL]  WITH(NOLOCK)";
                    WHERE = "" + " WHERE ";
                    // Detail rows are limited by the same test as the header import: the same CO,
                    // Branch, TxTp and GRVNo, the same GRVStatus list, and the same GRVDate
                    // cutoff. If the header WHERE changes, this EXISTS clause must change with it.
                    // Otherwise lines arrive for headers that were never imported, or lines of
                    // imported headers are missed.
                    WHERE += " " + " EXISTS (SELECT 1 FROM [STKGRVHead] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[STKGRVDETL].[CO] AND S0.[Branch]=[STKGRVDETL].[Branch] AND S0.[TxTp]=[STKGRVDETL].[TxTp] AND S0.[GRVNo]=[STKGRVDETL].[GRVNo] AND S0.[GRVStatus] IN ('O','X','5','0')" + " AND S0.[GRVDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        // In this WHERE the unqualified [CO] and [BRANCH] refer to the outer
                        // STKGRVDETL table, not to S0 inside the EXISTS.
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    // The same paging scheme as the GRV headers, applied to detail rows. The count
                    // covers only lines whose header passes the EXISTS test, so it can differ from
                    // the header count.
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    // A GRV with many lines can need more pages than the headers did. For example,
                    // 300 headers with 10 lines each give 3000 lines, which is 3 pages of lines
                    // against 1 page of headers.
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        query = new StringBuilder();
                        query.append("SELECT  ");
                        query.append(" [RECID], [CO], [BRANCH], [ACCOUNT], [SUBACCOUNT], [TXTP], [GRVNO], [LINENO], [STOCKCODE], [LINKCODE], [DESCRIPTION1], [DESCRIPTION2], [STOCKTYPE], [WH], [RECVQTY], [RECVFREEQTY], [RECVPRICE], [RECVDISCOUNT], [RECVTOTAL], [RECVTAX], [RECVNETUNIT], [RECVNNET], [TAXRATE], [UNITS], [RECVTAXCODE], [RECVTOTALINCL], [RECVDOCCHARGES], [RECVDOCDISC], [PACKSIZE], [SUPPCODE], [BARCODE], [ORDERQTY], [ORDERFREEQTY], [ORDERPRICE], [INVQTY], [INVFREEQTY], [INVPRICE], [INVTOTAL], [INVDISCOUNT], [INVTAX], [SQMBOX], [CASES], [FOREIGNCCY], [RATE], [REBATECOST], [REBATENCOST], [INPUTRTOTAL], [INPUTITOTAL], [LINKQTY], [LINKCODENETCOST], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [BASETYPE], [BASEREF], [BASELINE], [AP], [GRVDATE], [TAXINDICATOR], [RETURNLINE], [INVLINKQTY], [RECVFREELINKQTY], [INVFREELINKQTY], [DOCCHARGES], [DOCDISCOUNTS], [SERIALTRACK], [VIRTUALCARD], [DOCTALLYEXCL], [DOCTALLYINCL], [LINETALLYEXCL], [LINETALLYINCL], [TONNAGEREBCOSTED], [TONNAGEREBNONCOSTED], [INVWEIGHT], [RECVWEIGHT], [SCALEITEM], [SCALETYPE], [INVCASES], [RECVCASES], [STATUS], [RETURNREASON], [QTYDECIMAL], [COSTDECIMAL], [TILEITEM], [TILEBATCHTRACK], [SIZEITEM], [INVCCYPRICE], [INVCCYDISCOUNT], [INVCCYTOTALEXCL], [INVCCYTAX], [INVCCYTOTALINCL], [RECVCCYPRICE], [RECVCCYDISCOUNT], [RECVCCYTOTALEXCL], [RECVCCYTAX], [RECVCCYTOTALINCL], [ORDERNO], [ORDERLINENO], [ORDERLINERECID]" + " ").append(TABLES).append(WHERE);
                        query.append(" ORDER BY [RECID] ");
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj != null) {
                                            STKGRVDETL stkgrvdetl = JSONObjectConvert.JSON2GRVDET(jsonObj);
                                            // Lines with an empty GRVNO are skipped silently, as
                                            // at header level.
                                            if (!stkgrvdetl.GRVNO.isEmpty()) {
                                                if (stkgrvdetl.CO.isEmpty()) {
                                                    stkgrvdetl.CO = CO;
                                                    stkgrvdetl.Branch = BRANCH;
                                                }
                                                // Line failures are logged with the GRV number and
                                                // TXTP only, without the line number.
                                                if (!DOCDB.updateSTKGRVDETL(stkgrvdetl)) {
                                                    import_errors.append("Failed Local Save GRV Line ").append("<strong>").append(stkgrvdetl.GRVNO).append("(").append(stkgrvdetl.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    import_success.append("GRV Line(s)").append(" Part ").append("#").append(pagenum).append("  ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");

                                }
                            } else {
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }

                    //---STKGRVDAvgCosts
                    TABLES = "" + "  FROM [STKGRVDAvgCosts]  WITH(NOLOCK)";
                    WHERE = "" + " WHERE ";
                    // Average cost rows follow the same header link and status/date test as the
                    // GRV lines.
                    WHERE += " " + " EXISTS (SELECT 1 FROM [STKGRVHead] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[STKGRVDAvgCosts].[CO] AND S0.[Branch]=[STKGRVDAvgCosts].[Branch] AND S0.[TxTp]=[STKGRVDAvgCosts].[TxTp] AND S0.[GRVNo]=[STKGRVDAvgCosts].[GRVNo] AND S0.[GRVStatus] IN ('O','X','5','0')" + " AND S0.[GRVDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        query = new StringBuilder();
                        query.append("SELECT  ");
                        query.append(" [RECID], [CO], [BRANCH], [ACCOUNT], [SUBACCOUNT], [TXTP], [GRVNO], [STOCKCODE], [LINKCODE], [DESCRIPTION1], [UNITS], [COSTDECIMAL], [ONHAND], [LASTCOSTEXCL], [LASTCOSTINCL], [AVGCOSTEXCL], [AVGCOSTINCL], [BUYCOSTEXCL], [BUYCOSTINCL], [REBATEAVGEXCL], [REBATELASTEXCL], [RECVQTY], [RECVFREEQTY], [RECVUNITQTY], [RECVUNITFREEQTY], [RECVCOSTEXCL], [RECVREBAMNT], [RECVUNITCOSTEX], [RECVUNITREBAMNT], [RECVTOTALEXCL], [CURRSTKVALUE], [CURRREBVALUE], [NEWONHAND], [NEWVALUE], [NEWREBVALUE], [NEWUNITAVGCOST], [NEWUNITREBAMNT], [COSTEDREBATE], [AVGCOSTADJVALUE]" + " ").append(TABLES).append(WHERE);
                        query.append(" ORDER BY [RECID] ");
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();

                                        if (jsonObj != null) {
                                            // Same CO/Branch fill rule as the GRV header. Costs
                                            // rows with an empty GRVNO never reach the local
                                            // store.
                                            STKGRVDAvgCosts costs = JSONObjectConvert.JSON2GRVDCOSTS(jsonObj);
                                            if (!costs.GRVNO.isEmpty()) {
                                                if (costs.CO.isEmpty()) {
                                                    costs.CO = CO;
                                                    costs.Branch = BRANCH;
                                                }
                                                if (!DOCDB.updateSTKGRVDAvgCosts(costs)) {
                                                    import_errors.append("Failed Local Save GRV Costs ").append("<strong>").append(costs.GRVNO).append("(").append(costs.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    import_success.append("GRV Avg Costs(s)").append(" Part ").append("#").append(pagenum).append("  ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                                }
                            } else {
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }

                    //---STKGRVDDISC
                    TABLES = "" + "  FROM [STKGRVDDisc]  WITH(NOLOCK)";
                    WHERE = "" + " WHERE ";
                    // Discount rows follow the same header link and status/date test as the GRV
                    // lines.
                    WHERE += " " + " EXISTS (SELECT 1 FROM [STKGRVHead] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[STKGRVDDisc].[CO] AND S0.[Branch]=[STKGRVDDisc].[Branch] AND S0.[TxTp]=[STKGRVDDisc].[TxTp] AND S0.[GRVNo]=[STKGRVDDisc].[GRVNo] AND S0.[GRVStatus] IN ('O','X','5','0')" + " AND S0.[GRVDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        query = new StringBuilder();
                        query.append("SELECT  ");
                        // No trailing space is needed here, because TABLES begins with its own
                        // leading spaces before FROM.
                        query.append(" [RECID], [CO], [BRANCH], [ACCOUNT], [TXTP], [GRVNO], [LINENO], [STOCKCODE], [LINKCODE], [SEQNO], [DESCRIPTION], [DISCMETHOD], [DISCTYPE], [DISCVALUE], [DISCOUNT], [RECVPRICE], [COSTED], [GLACNO], [CODE], [DISCOUNTVAT], [DISCOUNTINCL], [GLACCNO], [GLSUBACCNO], [DISCOUNTEXCL], [CCYCODE], [CCYRATEDATE], [CCYRATE], [CCYTOTAL]");
                        query.append(TABLES).append(WHERE);
                        query.append(" ORDER BY [RECID] ");
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();

                                        if (jsonObj != null) {
                                            STKGRVDDISC stkgrvddisc = JSONObjectConvert.JSON2GRVDISC(jsonObj);
                                            if (!stkgrvddisc.GRVNO.isEmpty()) {
                                                if (stkgrvddisc.CO.isEmpty()) {
                                                    stkgrvddisc.CO = CO;
                                                    stkgrvddisc.Branch = BRANCH;
                                                }
                                                if (!DOCDB.updateSTKGRVDDISC(stkgrvddisc)) {
                                                    import_errors.append("Failed Local Save GRV Disc ").append("<strong>").append(stkgrvddisc.GRVNO).append("(").append(stkgrvddisc.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    import_success.append("GRV Disc").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                                }
                            } else {
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }
                    //---STKGLOG
                    TABLES = "" + "  FROM [STKGLog]  WITH(NOLOCK)";
                    WHERE = "" + " WHERE ";
                    // Log rows follow the same header link and status/date test as the GRV lines.
                    WHERE += " " + " EXISTS (SELECT 1 FROM [STKGRVHead] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[STKGLog].[CO] AND S0.[Branch]=[STKGLog].[Branch] AND S0.[TxTp]=[STKGLog].[TxTp] AND S0.[GRVNo]=[STKGLog].[GRVNo] AND S0.[GRVStatus] IN ('O','X','5','0')" + " AND S0.[GRVDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        query = new StringBuilder();
                        query.append("SELECT  ");
                        // The trailing space separates the column list from TABLES, which also
                        // starts with spaces.
                        query.append(" [RECID], [CO], [BRANCH], [ACCOUNT], [SUBACCOUNT], [TXTP], [GRVTYPE], [GRVNO], [GRVDATE], [DOCTYPE], [RECVDATE], [RECVTIME], [RECVUSER], [RECVMACID], [PRINTDATE], [PRINTTIME], [PRINTUSER], [PRINTMACID], [RECONDATE], [RECONTIME], [RECONUSER], [RECONMACID], [AUTHDATE], [AUTHTIME], [AUTHUSER], [AUTHMACID], [POSTDATE], [POSTTIME], [POSTUSER], [POSTMACID], [SCANDATE], [SCANTIME], [SCANUSER], [SCANMACID], [TRANSPORTER] ");
                        query.append(TABLES).append(WHERE);
                        query.append(" ORDER BY [RECID] ");
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();

                                        if (jsonObj != null) {
                                            STKGLOG stkglog = JSONObjectConvert.JSON2GLOG(jsonObj);
                                            if (!stkglog.GRVNO.isEmpty()) {
                                                if (stkglog.CO.isEmpty()) {
                                                    stkglog.CO = CO;
                                                    stkglog.Branch = BRANCH;
                                                }
                                                if (!DOCDB.updateSTKGLOG(stkglog)) {
                                                    import_errors.append("Failed Local Save GRV Log ").append("<strong>").append(stkglog.GRVNO).append("(").append(stkglog.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    import_success.append("GRV Log").append(" Part ").append("#").append(pagenum).append("  ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                                }
                            } else {
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }
                }

                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 935).equalsIgnoreCase("Y")) {
                    // Setting 935 gates only the ORDHeader import inside this block. Its child
                    // tables run after the block closes.
                    curActivity.dlg.publishStatus("Importing <strong>Open Orders and Quotations</strong>...");
                    TABLES = "" + "  FROM [ORDHeader]  WITH(NOLOCK)";
                    WHERE = "" + " WHERE " + " ";
                    // Order lines, serials, imports and sizes repeat this status list and the
                    // TranDate cutoff in their EXISTS clauses. Keep them in step with it.
                    WHERE += " [Status] IN ('3','5') " + " ";
                    // Strictly after the cutoff, as for GRVs. An order dated exactly at
                    // VALID_HISTORY is excluded, and so are its child rows.
                    WHERE += "  AND [TranDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + " ";
                    if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                        WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                    }
                    obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                    if (obj_result_totals != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                                JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                    }
                                }
                            }
                        }
                    }
                    total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                    for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                        query = new StringBuilder();
                        query.append("SELECT  ");
                        // This column list is the same as the POSParkHeader list further down.
                        // Both feed JSON2DOCHEAD, so a column added to one should be added to the
                        // other.
                        query.append("  [RECID],[CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [TRANTIME], [NAME], [ADDRESS1], [ADDRESS2], [ADDRESS3], [ADDRESS4], [CONTACT], [TELEPHONE], [FAX], [VATNUMBER], [SALESREP], [REFERENCE], [BASETYPE], [BASEREF], [VATINDICATOR], [DOCDISCOUNT], [TOTALVAT], [TOTALEXCL], [TOTALINCL], [TOTALTAXABLE], [TOTALEXEMPT], [TOTALCOSTEXCL], [TOTALCOSTINCL], [PROFIT], [AP], [WH], [PAYMENTDATE], [DETAILS], [NOTES], [DELIVERYMETHOD], [DELIVERYDATE], [DISPATCH], [CASH], [CHEQUES], [CREDITCARDS], [VOUCHERS], [TRANSFERS], [TENDERAMOUNT1], [TENDERAMOUNT2], [TENDERAMOUNT3], [TENDERAMOUNT4], [TENDERED], [TENDERCHANGE], [ROUNDINGDOWN], [ROUNDINGUP], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [CASHUPNUMBER], [CASHUPDATE], [CASHUPTIME], [UFIELD1], [UFIELD2], [UFIELD3], [UFIELD4], [UNALLOCATED], [RETURNINVOICE], [DEPOSIT], [PAID], [BALANCE], [REFINV], [ORDERBY], [PURCHASEORDER], [TERMDAYS], [STATUS], [PRINTCOUNT], [SBO_TIMESTAMP], [DELIVERYADDRESS1], [DELIVERYADDRESS2], [DELIVERYADDRESS3], [DELIVERYADDRESS4], [EODDATE], [SUPERVISOR], [SAPDOCNO], [SERVERSTATUS], [SERVERDATE], [SERVERTIME], [DCURR], [D030], [D060], [D090], [D120], [D150], [D180], [DOVER], [TOTALLINEDISC], [TOTALREBAMNT], [WEIGHT], [CASES], [PALLETS], [DIMENSIONS], [DRCR], [DETAILLINES], [TOTALDISCOUNT], [FINALTOTAL], [MANPROFIT], [MANDISCOUNT], [MANVAT], [MANTOTAL], [VERSION], [SCANUSER], [SCANDATE], [SCANTIME], [SOURCEBRANCH], [INUSE], [CELLPHONE], [DOCDISCVAT], [DROPSAFE], [DISPATCHBRANCH], [ONLINEACCOUNT], [WALLETS], [LOYALTYPNTS], [LICENSENO], [LICENSEEXPDATE], [CASHIERID], [EXPORTDOC], [TRANSPORT], [CCYSALE], [REGNO], [SALLYDISCEXCL], [SALLYDISCINCL], [SALLYDISCVAT], [INUSEPICK], [DOCORIGIN], [DOCORIGINREF]" + " ").append(TABLES).append(WHERE);
                        query.append(" ORDER BY [RECID] ");
                        query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                        obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();

                                        if (jsonObj != null) {
                                            DOCHeader docHeader = JSONObjectConvert.JSON2DOCHEAD(jsonObj);
                                            // Unlike the GRV and park-sale headers, orders have no
                                            // empty DocNo check. Every returned row goes to
                                            // updateORDHeader.
                                            if (docHeader.CO.isEmpty()) {
                                                docHeader.CO = CO;
                                                docHeader.BRANCH = BRANCH;
                                            }
                                            // The second argument matches the one passed to
                                            // updateSTKGRVHEAD and updateParkDOCHeader for
                                            // headers. Child tables call their update methods
                                            // without it.
                                            if (!DOCDB.updateORDHeader(docHeader, true)) {
                                                import_errors.append("Failed Local Save Order/Quotation ").append("<strong>").append(docHeader.DocNo).append("</strong>").append("!").append("<br/>");
                                            }
                                        }
                                    }
                                    import_success.append("Order/Quotation(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                                }
                            } else {
                                import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                            }
                        }
                    }
                }

                //---START DETAIL ORDDetails
                TABLES = "" + "  FROM [ORDDetails]  WITH(NOLOCK)";
                // Only the order header import above depends on setting 935. Order lines, serials,
                // imports and sizes run whenever the module check passes. When 935 is off, they
                // still pull rows for every ORDHeader that matches the status and date test.
                WHERE = "" + " WHERE ";
                // The child rows are tied to their header on CO, Branch, TxTp and DocNo, and on
                // the same Status and TranDate test as the header import.
                WHERE += " " + " EXISTS (SELECT 1 FROM [ORDHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[ORDDetails].[CO] AND S0.[Branch]=[ORDDetails].[Branch] AND S0.[TxTp]=[ORDDetails].[TxTp] AND S0.[DocNo]=[ORDDetails].[DocNo] AND S0.[Status] IN ('3','5') " + " AND S0.[TranDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    // This list closely matches the POSParkDetails list below, because both go
                    // through JSON2DOCDET. FABRICITEM and SIZEITEM appear in a different order
                    // there, which does not matter for a keyed JSON row.
                    query.append(" [RECID],[CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [LINKCODE], [DESCRIPTION1], [DESCRIPTION2], [QUANTITY], [PRICE], [PRICEEXCL], [PRICEINCL], [DISCOUNTTYPE], [DISCOUNTVALUE], [LINEDISCOUNT], [LINEVAT], [LINETOTAL], [LINETOTALEXCL], [LINETOTALINCL], [LINKQTY], [VATCODE], [VATRATE], [VATINDICATOR], [COSTEXCL], [COSTINCL], [TOTALCOSTEXCL], [TOTALCOSTINCL], [PROFIT], [WH], [SALESREP], [DEPT], [SUBDEPT], [UNITS], [WEIGHT], [STOCKTYPE], [AP], [TEXT1], [TEXT2], [PRICECODE], [PROMOTION], [PROMOTIONTYPE], [PROMOTIONCODE], [AUTHORISECODE], [PACKSIZE], [SERIALTRACK], [SERIALCOUNT], [OLDPRICE], [SQMBOX], [TILESIZE], [TILEGRADE], [NOOFBOX], [CASES], [PALETTES], [DISPATCHQTY], [DISPATCHRETURNS], [DISPATCHBALANCE], [STATUS], [BASETYPE], [BASEREF], [BASELINE], [REBAMNT], [FREELINEIND], [CREDITNOTEREASON], [BARCODE], [EODDATE], [SUPERVISOR], [SAPDOCNO], [QTYINVOICE], [QTYRETURNED], [QTYBALANCE], [BASEDOCAMNT], [BASEDOCBAL], [BASEPAYAMNT], [BASEPAYDISC], [DIMENSIONS], [DRCR], [TOTALDISCOUNT], [FINALTOTAL], [MANPROFIT], [MANDISCOUNT], [MANVAT], [MANTOTAL], [ONHAND], [AVGWEEKSALE], [AVGCOSTEXCL], [AVGCOSTINCL], [SUPERVISOR2], [REBAVGAMNT], [VARIANT], [SOURCEBRANCH], [BASEPRICE], [BASEPRICECODE], [PRICECHANGE], [SALEGROUP], [MANQTY], [MANPRICE], [DISPATCHBRANCH], [DISPATCHBOX], [SPLITCODE], [SPLITQTY], [SPLITUNITS], [SPLITPRICEEXCL], [SPLITPRICEINCL], [LOYALTYPNTS], [PICKQTY], [PICKBOX], [SIZEITEM], [SIZECODE], [FABRICITEM], [DELMTHD], [CCYCODE], [CCYRATEDATE], [CCYRATE], [CCYPRICEEXCL], [CCYPRICEINCL], [CCYTOTALEXCL], [CCYTOTALINCL], [CCYTAX], [TEXT3], [TEXT4], [IMPORTTXTP], [IMPORTDOCNO], [IMPORTRECID], [DISPATCHID], [SALLYDISCEXCL], [SALLYDISCINCL], [LINENOTES], [DISPATCHITEM], [POREQUEST], [POREQNO], [POREQQTY]");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        // The variable is named docHeader but holds a DOCDetails
                                        // line. Each row is saved through updateORDDetails.
                                        DOCDetails docHeader = JSONObjectConvert.JSON2DOCDET(jsonObj);
                                        if (docHeader.CO.isEmpty()) {
                                            docHeader.CO = CO;
                                            docHeader.BRANCH = BRANCH;
                                        }
                                        if (!DOCDB.updateORDDetails(docHeader)) {
                                            // The message carries only DocNo, so several failed
                                            // lines of one order show up as repeated entries with
                                            // the same number.
                                            import_errors.append("Failed Local Save  Line ").append("<strong>").append(docHeader.DocNo).append("</strong>").append("!").append("<br/>");
                                        }
                                    }
                                }
                                import_success.append("Order Line(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }

                //---START ORDSerials
                TABLES = "" + "  FROM [ORDSerials]  WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // Serials use the same header link and filter as order lines.
                WHERE += " " + " EXISTS (SELECT 1 FROM [ORDHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[ORDSerials].[CO] AND S0.[Branch]=[ORDSerials].[Branch] AND S0.[TxTp]=[ORDSerials].[TxTp] AND S0.[DocNo]=[ORDSerials].[DocNo] AND S0.[Status] IN ('3','5') " + " AND S0.[TranDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    query.append(" [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [LINKCODE], [SERIALNO], [LINKEDSERIALNO], [NOOFBOX], [DISPATCHNO]");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        // ORDSerials rows go through the same converter and type,
                                        // TempSerials, as POSParkSerials. The two column lists are
                                        // kept identical for that reason.
                                        TempSerials docSerial = JSONObjectConvert.JSON2DOCSERIALS(jsonObj);
                                        if (docSerial.CO.isEmpty()) {
                                            docSerial.CO = CO;
                                            docSerial.BRANCH = BRANCH;
                                        }
                                        if (!DOCDB.updateORDSerials(docSerial)) {
                                            import_errors.append("Failed Local Save Line ").append("<strong>").append(docSerial.DOCNO).append("</strong>").append("!").append("<br/>");
                                        }
                                    }
                                }
                                import_success.append("Order Serials(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }

                //---START ORDDOCImports
                TABLES = "" + "  FROM [ORDDOCImports]  WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // Order import links use the same header link and filter as order lines.
                WHERE += " " + " EXISTS (SELECT 1 FROM [ORDHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[ORDDOCImports].[CO] AND S0.[Branch]=[ORDDOCImports].[Branch] AND S0.[TxTp]=[ORDDOCImports].[TxTp] AND S0.[DocNo]=[ORDDOCImports].[DocNo] AND S0.[Status] IN ('3','5') " + " AND S0.[TranDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    // This is the only order child table selected without TILLNO, TRANDATE and
                    // LINENO.
                    query.append(" [RECID], [CO], [BRANCH], [TXTP], [DOCNO], [ACCOUNT], [SOURCEBRANCH], [IMPTXTP], [IMPDOCNO], [IMPACCOUNT], [IMPTILLNO], [IMPDOCDATE], [IMPDOCTYPE] ");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        DOCImports docImports = JSONObjectConvert.JSON2DOCIMPORTS(jsonObj);
                                        if (docImports.CO.isEmpty()) {
                                            docImports.CO = CO;
                                            docImports.BRANCH = BRANCH;
                                        }
                                        if (!DOCDB.updateORDImports(docImports)) {
                                            import_errors.append("Failed Local Save Line ").append("<strong>").append(docImports.DOCNO).append("</strong>").append("!").append("<br/>");
                                        }
                                    }
                                }
                                import_success.append("Order Import(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }

                //---START ORDSizes
                TABLES = "" + "  FROM [ORDSizes]  WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // Order sizes use the same header link and filter as order lines.
                WHERE += " " + " EXISTS (SELECT 1 FROM [ORDHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[ORDSizes].[CO] AND S0.[Branch]=[ORDSizes].[Branch] AND S0.[TxTp]=[ORDSizes].[TxTp] AND S0.[DocNo]=[ORDSizes].[DocNo] AND S0.[Status] IN ('3','5') " + " AND S0.[TranDate]>" + Utils.QuotedStr(GENESIS.dateFormat.format(VALID_HISTORY)) + ") ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    query.append(" [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [SIZECODE], [QUANTITY], [COSTEXCL], [COSTINCL], [SELLEXCL], [SELLINCL], [SEQ] ");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();

                                    if (jsonObj != null) {
                                        DOCSizes docSizes = JSONObjectConvert.JSON2DOCSIZE(jsonObj);
                                        if (docSizes.CO.isEmpty()) {
                                            docSizes.CO = CO;
                                            docSizes.BRANCH = BRANCH;
                                        }
                                        if (!DOCDB.updateORDSizes(docSizes)) {
                                            import_errors.append("Failed Local Save Line ").append("<strong>").append(docSizes.DOCNO).append("</strong>").append("!").append("<br/>");
                                        }
                                    }
                                }
                                import_success.append("Order Size(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }
                // Park sales depend on no system setting and have no date cutoff. Every header
                // with [Status]='A' is pulled, filtered by CO and BRANCH only when both are set.
                curActivity.dlg.publishStatus("Importing <strong>Active Park Sales</strong>...");
                TABLES = "" + "  FROM [POSParkHeader]  WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // Only active park headers qualify. The two park child tables repeat this test in
                // their EXISTS clauses.
                WHERE += "  [Status]='A' ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }

                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    query.append("  [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [TRANTIME], [NAME], [ADDRESS1], [ADDRESS2], [ADDRESS3], [ADDRESS4], [CONTACT], [TELEPHONE], [FAX], [VATNUMBER], [SALESREP], [REFERENCE], [BASETYPE], [BASEREF], [VATINDICATOR], [DOCDISCOUNT], [TOTALVAT], [TOTALEXCL], [TOTALINCL], [TOTALTAXABLE], [TOTALEXEMPT], [TOTALCOSTEXCL], [TOTALCOSTINCL], [PROFIT], [AP], [WH], [PAYMENTDATE], [DETAILS], [NOTES], [DELIVERYMETHOD], [DELIVERYDATE], [DISPATCH], [CASH], [CHEQUES], [CREDITCARDS], [VOUCHERS], [TRANSFERS], [TENDERAMOUNT1], [TENDERAMOUNT2], [TENDERAMOUNT3], [TENDERAMOUNT4], [TENDERED], [TENDERCHANGE], [ROUNDINGDOWN], [ROUNDINGUP], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [CASHUPNUMBER], [CASHUPDATE], [CASHUPTIME], [UFIELD1], [UFIELD2], [UFIELD3], [UFIELD4], [UNALLOCATED], [RETURNINVOICE], [DEPOSIT], [PAID], [BALANCE], [REFINV], [ORDERBY], [PURCHASEORDER], [TERMDAYS], [STATUS], [PRINTCOUNT], [SBO_TIMESTAMP], [DELIVERYADDRESS1], [DELIVERYADDRESS2], [DELIVERYADDRESS3], [DELIVERYADDRESS4], [EODDATE], [SUPERVISOR], [SAPDOCNO], [SERVERSTATUS], [SERVERDATE], [SERVERTIME], [DCURR], [D030], [D060], [D090], [D120], [D150], [D180], [DOVER], [TOTALLINEDISC], [TOTALREBAMNT], [WEIGHT], [CASES], [PALLETS], [DIMENSIONS], [DRCR], [DETAILLINES], [TOTALDISCOUNT], [FINALTOTAL], [MANPROFIT], [MANDISCOUNT], [MANVAT], [MANTOTAL], [VERSION], [SCANUSER], [SCANDATE], [SCANTIME], [SOURCEBRANCH], [INUSE], [CELLPHONE], [DOCDISCVAT], [DROPSAFE], [DISPATCHBRANCH], [ONLINEACCOUNT], [WALLETS], [LOYALTYPNTS], [LICENSENO], [LICENSEEXPDATE], [CASHIERID], [EXPORTDOC], [TRANSPORT], [CCYSALE], [REGNO], [SALLYDISCEXCL], [SALLYDISCINCL], [SALLYDISCVAT], [INUSEPICK], [DOCORIGIN], [DOCORIGINREF]" + " ").append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();

                                    if (jsonObj != null) {

                                        DOCHeader docHeader = JSONObjectConvert.JSON2DOCHEAD(jsonObj);
                                        // Park headers with an empty DocNo are skipped without an
                                        // error entry, as GRV headers with an empty GRVNO are.
                                        if (!docHeader.DocNo.isEmpty()) {
                                            if (docHeader.CO.isEmpty()) {
                                                docHeader.CO = CO;
                                                docHeader.BRANCH = BRANCH;
                                            }
                                            if (!DOCDB.updateParkDOCHeader(docHeader, true)) {
                                                import_errors.append("Failed Local Save Park Sale ").append("<strong>").append(docHeader.DocNo).append("(").append(docHeader.TXTP).append(")").append("</strong>").append("!").append("<br/>");
                                            }
                                        }
                                    }
                                }
                                import_success.append("Park Sale(s)").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }

                //---START DETAIL POSParkSerials
                TABLES = "" + "  FROM [POSParkSerials] WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // There is no date test here, matching the park header import, so serials of every
                // active park sale are pulled.
                WHERE += " " + " EXISTS (SELECT 1 FROM [POSParkHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[POSParkSerials].[CO] AND S0.[Branch]=[POSParkSerials].[Branch] AND S0.[TxTp]=[POSParkSerials].[TxTp] AND S0.[DocNo]=[POSParkSerials].[DocNo] AND S0.[Status]='A') ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    query.append(" [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [LINKCODE], [SERIALNO], [LINKEDSERIALNO], [NOOFBOX], [DISPATCHNO] ");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        TempSerials docParkSerials = JSONObjectConvert.JSON2DOCSERIALS(jsonObj);
                                        // Rows with an empty DOCNO are skipped without logging.
                                        // Rows with a DOCNO but an empty CO take this activity's
                                        // CO and BRANCH.
                                        if (!docParkSerials.DOCNO.isEmpty()) {
                                            if (docParkSerials.CO.isEmpty()) {
                                                docParkSerials.CO = CO;
                                                docParkSerials.BRANCH = BRANCH;
                                            }
                                            if (!DOCDB.updateParkDOCSerials(docParkSerials)) {
                                                // The failure message names the line number and
                                                // serial, not the park document number.
                                                import_errors.append("Failed Local Save ").append("<strong>").append(docParkSerials.LINENO).append("(").append(docParkSerials.SerialNo).append(")").append("</strong>").append("!").append("<br/>");
                                            }
                                        }
                                    }
                                }
                                import_success.append("Park Sale Serials").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }

                TABLES = "" + "  FROM [POSParkDetails]  WITH(NOLOCK)";
                WHERE = "" + " WHERE ";
                // Lines are tied to active park headers on CO, Branch, TxTp and DocNo, the same
                // link used for park serials.
                WHERE += " " + " EXISTS (SELECT 1 FROM [POSParkHeader] S0 WITH (NOLOCK)" + " WHERE " + "S0.[CO]=[POSParkDetails].[CO] AND S0.[Branch]=[POSParkDetails].[Branch] AND S0.[TxTp]=[POSParkDetails].[TxTp] AND S0.[DocNo]=[POSParkDetails].[DocNo] AND S0.[Status]='A') ";
                if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                    WHERE += " AND [CO]=" + Utils.QuotedStr(CO) + " AND [BRANCH]=" + Utils.QuotedStr(BRANCH) + " ";
                }
                obj_result_totals = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT' " + TABLES + WHERE, "SYS", "");
                if (obj_result_totals != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result_totals, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result_totals.get("RESULT") instanceof JsonArray) {
                            JsonArray RESULT = obj_result_totals.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                JsonObject jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    TOTAL_REC = ObjectJsonUtils.JSON_Int(jsonObj, "TOT");
                                }
                            }
                        }
                    }
                }
                total_pages = (int) Math.ceil(TOTAL_REC / 1000.0);
                for (int pagenum = 1; pagenum <= total_pages; pagenum++) {
                    query = new StringBuilder();
                    query.append("SELECT  ");
                    // This column list must stay in step with the ORDDetails list, because both
                    // are read by JSON2DOCDET.
                    query.append("  [RECID], [CO], [BRANCH], [TXTP], [TILLNO], [DOCNO], [ACCOUNT], [TRANDATE], [LINENO], [STOCKCODE], [LINKCODE], [DESCRIPTION1], [DESCRIPTION2], [QUANTITY], [PRICE], [PRICEEXCL], [PRICEINCL], [DISCOUNTTYPE], [DISCOUNTVALUE], [LINEDISCOUNT], [LINEVAT], [LINETOTAL], [LINETOTALEXCL], [LINETOTALINCL], [LINKQTY], [VATCODE], [VATRATE], [VATINDICATOR], [COSTEXCL], [COSTINCL], [TOTALCOSTEXCL], [TOTALCOSTINCL], [PROFIT], [WH], [SALESREP], [DEPT], [SUBDEPT], [UNITS], [WEIGHT], [STOCKTYPE], [AP], [TEXT1], [TEXT2], [PRICECODE], [PROMOTION], [PROMOTIONTYPE], [PROMOTIONCODE], [AUTHORISECODE], [PACKSIZE], [SERIALTRACK], [SERIALCOUNT], [OLDPRICE], [SQMBOX], [TILESIZE], [TILEGRADE], [NOOFBOX], [CASES], [PALETTES], [DISPATCHQTY], [DISPATCHRETURNS], [DISPATCHBALANCE], [STATUS], [BASETYPE], [BASEREF], [BASELINE], [REBAMNT], [FREELINEIND], [CREDITNOTEREASON], [BARCODE], [EODDATE], [SUPERVISOR], [SAPDOCNO], [QTYINVOICE], [QTYRETURNED], [QTYBALANCE], [BASEDOCAMNT], [BASEDOCBAL], [BASEPAYAMNT], [BASEPAYDISC], [DIMENSIONS], [DRCR], [TOTALDISCOUNT], [FINALTOTAL], [MANPROFIT], [MANDISCOUNT], [MANVAT], [MANTOTAL], [ONHAND], [AVGWEEKSALE], [AVGCOSTEXCL], [AVGCOSTINCL], [SUPERVISOR2], [REBAVGAMNT], [VARIANT], [SOURCEBRANCH], [BASEPRICE], [BASEPRICECODE], [PRICECHANGE], [SALEGROUP], [MANQTY], [MANPRICE], [DISPATCHBRANCH], [DISPATCHBOX], [SPLITCODE], [SPLITQTY], [SPLITUNITS], [SPLITPRICEEXCL], [SPLITPRICEINCL], [LOYALTYPNTS], [PICKQTY], [PICKBOX], [FABRICITEM], [SIZEITEM], [SIZECODE], [DELMTHD], [CCYCODE], [CCYRATEDATE], [CCYRATE], [CCYPRICEEXCL], [CCYPRICEINCL], [CCYTOTALEXCL], [CCYTOTALINCL], [CCYTAX], [TEXT3], [TEXT4], [IMPORTTXTP], [IMPORTDOCNO], [IMPORTRECID], [DISPATCHID], [SALLYDISCEXCL], [SALLYDISCINCL], [LINENOTES], [DISPATCHITEM], [POREQUEST], [POREQNO], [POREQQTY] ");
                    query.append(TABLES).append(WHERE);
                    query.append(" ORDER BY [RECID] ");
                    query.append(" OFFSET (").append(pagenum).append("-1)*").append(1000).append(" ROWS FETCH NEXT ").append(1000).append(" ROWS ONLY;");
                    obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj != null) {
                                        DOCDetails docParkHeader = JSONObjectConvert.JSON2DOCDET(jsonObj);
                                        // Rows with an empty DocNo are skipped without logging, as
                                        // for park serials.
                                        if (!docParkHeader.DocNo.isEmpty()) {
                                            if (docParkHeader.CO.isEmpty()) {
                                                docParkHeader.CO = CO;
                                                docParkHeader.BRANCH = BRANCH;
                                            }
                                            if (!DOCDB.updateParkDOCDetails(docParkHeader)) {
                                                // The failure message names LineNo and StockCode,
                                                // not the park document number.
                                                import_errors.append("Failed Local Save ").append("<strong>").append(docParkHeader.LineNo).append("(").append(docParkHeader.StockCode).append(")").append("</strong>").append("!").append("<br/>");
                                            }
                                        }
                                    }
                                }
                                import_success.append("Park Sale Lines").append(" Part ").append("#").append(pagenum).append(" ").append("<strong>").append(RESULT.size()).append("</strong>").append(" ").append("Imported").append("!").append("<br/>");
                            }
                        } else {
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Screen that pulls till-related setup from the server into the local database and reports
     * progress through dlg.
     */

    boolean optCardDevices = false;
    boolean optCashiers = false;

    /**
     * Builds a client with the platform's default certificate and host name checks,
     * keeping the timeouts of the given client.
     */
    private static OkHttpClient withDefaultTls(OkHttpClient base) {
        // The builder starts empty, so only the connect, read and write timeouts carry over from
        // base. Any other settings on base, such as interceptors or TLS options, do not carry
        // over.
        return new OkHttpClient.Builder()
                .connectTimeout(base.connectTimeoutMillis(), TimeUnit.MILLISECONDS)
                .readTimeout(base.readTimeoutMillis(), TimeUnit.MILLISECONDS)
                .writeTimeout(base.writeTimeoutMillis(), TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Imports card devices, cashiers, till masters and till registrations from the
     * server, and refreshes the till master totals from document data.
     */
    private void import_TIL_DATA(){
        // Card devices, cashiers and till masters are imported only in the POS and TIL modules.
        if(GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL")) {
            if (this.optCardDevices) {
                // The table is cleared before the request is made, so if the request or its parse
                // fails the table is left empty.
                if (this.remove_old_data) {
                    myDB.clearSysCardDevice();
                }
                dlg.publishStatus("Importing <strong>Card Devices</strong>...");
                FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSCARDDEVICE");

                params = ArrayListMultimap.create();
                params = GENESIS.connection.AddGlobalParams(params, false);
                params.put("co", CO);
                params.put("branch", BRANCH);
                params.put("macid", GENESIS.DEVICE_ID);
                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                // A null response adds nothing to either import_success or import_errors, so the
                // section appears in neither.
                if (obj_result != null) {
                    String CODE = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                    // CODE "0" is success; any other code appends the server MESSAGE to
                    // import_errors.
                    if (CODE.equalsIgnoreCase("0")) {
                        // If RESULT is missing or not an array, nothing is saved and no line is
                        // reported.
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            ArrayList<SYSDIARY> SYSDIARYList = new ArrayList<>();
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    SysCardDevice model = JSONObjectConvert.JSON2CARDDEVICE(jsonObj);
                                    // Rows with an empty DEVICEID are skipped but still counted in
                                    // RESULT.size() below. For example, 5 rows with one empty ID
                                    // still report 5 imported.
                                    if (!model.DEVICEID.isEmpty()) {
                                        model.CO = CO;
                                        model.BRANCH = BRANCH;
                                        if (!myDB.updateSysCardDevice(model)) {
                                            import_errors.append("Failed Local Save <strong>").append(model.BANKNAME).append("(").append(model.DEVICEID).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            if (this.remove_old_data) {
                                myDB.createSYSDIARY(SYSDIARYList);
                            }
                            import_success.append("Card Devices <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                    }
                }
                /*
                 * Second Part import card device from S2S as well
                 */
                try {
                    // The S2S pass runs whenever card devices are selected, whatever the outcome
                    // of the local pass. It needs a current profile with a non-empty S2SCODE.
                    if (GENESIS.CurrentProfile != null) {
                        if (!GENESIS.CurrentProfile.S2SCODE.isEmpty()) {
                            // Parameters are reloaded first so parameter 224 is read from current
                            // values.
                            if (GENESIS.NeedsParamRestart()) {
                                GENESIS.ReLoadLocalParameters(myDB, session);
                            }

                            // Parameter 224 gives the S2S base URL; an empty value falls back to
                            // the fixed default below.
                            String S2S_URL = Utils.Number_Map_String(GENESIS.SYS_Param, 224);
                            if (S2S_URL.isEmpty()) {
                                S2S_URL = "https://qa-card-service.shoptoshop.co.za/";
                            }
                            // A base ending in api/terminal/ is cut back to the part before it,
                            // because the pos path is appended below. The base must end in a
                            // slash, since none is added before api/pos.
                            if (S2S_URL.endsWith("api/terminal/")) {
                                S2S_URL = S2S_URL.replace("api/terminal/", "");
                            }

                            // The bearer token is element 2 of the AuthS2S result. An empty token
                            // skips the S2S pass without any message.
                            String S2S_TOKEN = Utils.Number_Map_String(Utils.AuthS2S(myDB, true), 2);

                            if (!S2S_TOKEN.isEmpty()) {
                                // The client from getUnsafeOkHttpClient only supplies its
                                // timeouts; the request goes through a new client built by
                                // withDefaultTls.
                                OkHttpClient client = withDefaultTls(Utils.getUnsafeOkHttpClient(GENESIS.NET_TIMEOUT));
                                Request request = new Request.Builder()
                                        .url(S2S_URL + "api/pos/shopcode/" + GENESIS.CurrentProfile.S2SCODE + "/terminals")
                                        .addHeader("Authorization", "Bearer " + S2S_TOKEN)
                                        .build();

                                try (Response response = client.newCall(request).execute()) {
                                    // Only status 200 is read; any other status is ignored without
                                    // a message.
                                    if (response.code() == HttpURLConnection.HTTP_OK) {
                                        // A null body makes requireNonNull throw, which lands in
                                        // the catch below.
                                        JsonElement data = JsonParser.parseString(Objects.requireNonNull(response.body()).string());
                                        if (data instanceof JsonArray) {
                                            RESULT = data.getAsJsonArray();
                                            for (int i = 0; i < RESULT.size(); i++) {
                                                jsonObj = RESULT.get(i).getAsJsonObject();
                                                if (jsonObj != null) {
                                                    SysCardDevice model = JSONObjectConvert.JSON2CARDDEVICE_S2S(jsonObj);
                                                    if (!model.DEVICEID.isEmpty()) {
                                                        model.CO = CO;
                                                        model.BRANCH = BRANCH;
                                                        // S2S devices are also tied to this device through
                                                        // DEFAULTMACID, which the local pass does not set.
                                                        model.DEFAULTMACID = GENESIS.DEVICE_ID;
                                                        if (!myDB.updateSysCardDevice(model)) {
                                                            import_errors.append("Failed Local Save <strong>").append(model.BANKNAME).append("(").append(model.DEVICEID).append(")").append("</strong>!<br/>");
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures in the S2S pass are only logged. They are not added to
                    // import_errors, and the local card device results already recorded stand.
                    Log.e("IMPORT", "{S2S}" + e.getMessage());
                }
            } else {
                // All three skipped sections append the same text, so the summary does not say
                // which one was skipped.
                import_success.append("Skip Imported!<br/>");
            }
            if (this.optCashiers) {
                if (this.remove_old_data) {
                    myDB.clearPOSCashier();
                }
                dlg.publishStatus("Importing <strong>Cashiers</strong>...");
                FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/POSCASHIERS");
                params = ArrayListMultimap.create();
                params = GENESIS.connection.AddGlobalParams(params, false);
                params.put("co", CO);
                params.put("branch", BRANCH);
                // Card devices and cashiers send macid; the till master and till registration
                // requests do not.
                params.put("macid", GENESIS.DEVICE_ID);
                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                if (obj_result != null) {
                    String CODE = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                    if (CODE.equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    POSCashier model = JSONObjectConvert.JSON2CASHIER(jsonObj);
                                    if (!model.EMPLNO.isEmpty()) {
                                        model.CO = CO;
                                        model.BRANCH = BRANCH;
                                        if (!myDB.updatePOSCashier(model)) {
                                            import_errors.append("Failed Local Save <strong>").append(model.EMPLNAME).append("(").append(model.EMPLNO).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("Cashiers <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                    }
                }
            } else {
                import_success.append("Skip Imported!<br/>");
            }
            if (this.optTillMasters) {
                // Clearing happens only for till masters. The value refresh below still runs even
                // when the server import fails.
                if (this.remove_old_data) {
                    myDB.clearPOSTillMaster();
                }
                dlg.publishStatus("Importing <strong>Till Masters</strong>...");
                FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/POSTILLMASTER");
                params = ArrayListMultimap.create();
                params = GENESIS.connection.AddGlobalParams(params, false);
                params.put("co", CO);
                params.put("branch", BRANCH);
                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                if (obj_result != null) {
                    String CODE = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                    if (CODE.equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    POSTillMaster model = JSONObjectConvert.JSON2TILL(jsonObj);
                                    if (!model.TILLNO.isEmpty()) {
                                        // CO and Branch from the server are kept. Only when CO
                                        // comes back empty are both CO and Branch set from this
                                        // screen, and then Branch is overwritten even if the
                                        // server gave one.
                                        if (model.CO.isEmpty()) {// keep original data from SERVER
                                            model.CO = CO;
                                            model.Branch = BRANCH;
                                        }
                                        if (!myDB.updatePOSTillMaster(model)) {
                                            import_errors.append("Failed Local Save <strong>").append(model.NAME).append("(").append(model.TILLNO).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                            }
                            import_success.append("Tills <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                    }
                }
                /*
                 * Second Part , update TillMaster Values from Local Data
                 * */
                dlg.publishStatus("Importing <strong>Till Masters Values</strong>...");
                // The query is built for SQL Server syntax (square brackets, TOP 1, WITH(NOLOCK)).
                query = new StringBuilder();
                query.append("SELECT T0.[RECID], T0.[CO], T0.[BRANCH],T0.[TILLNO], T0.[CASHUPNO]");
                // Document types DEBPMX, DEBPMT, POSCSH and POSASL add to a total and every other
                // type subtracts. For example, a POSCSH with Cash 100 and any other type with Cash
                // 30 give DOC_CASH 70. The same rule is repeated for each tender column below.
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Cash  ELSE (S0.Cash* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_CASH] ");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Cheques  ELSE (S0.Cheques* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_Cheques]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.CreditCards  ELSE (S0.CreditCards* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_CreditCards] ");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Vouchers  ELSE (S0.Vouchers* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_Vouchers] ");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Transfers  ELSE (S0.Transfers* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_Transfers]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.Wallets  ELSE (S0.Wallets* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_Wallets]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount1  ELSE (S0.TenderAmount1* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_TenderAmount1]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount2  ELSE (S0.TenderAmount2* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_TenderAmount2]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount3  ELSE (S0.TenderAmount3* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_TenderAmount3]");
                query.append(" , (SELECT   SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.TenderAmount4  ELSE (S0.TenderAmount4* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_TenderAmount4]");
                query.append(" , (SELECT  SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.RoundingDown  ELSE (S0.RoundingDown* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_RoundingDown]");
                query.append(" , (SELECT  SUM(CASE WHEN S0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN S0.RoundingUp  ELSE (S0.RoundingUp* -1) END) AS TOT FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ) AS [DOC_RoundingUp]");
                // Payouts and pickups are summed as stored, with no sign flip by type.
                query.append(" , (SELECT SUM( S0.AMOUNT) AS TOT FROM [POSPAYOUTS] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashupNo]=T0.[CASHUPNO] ) AS [DOC_POSPAYOUTS]");
                query.append(" , (SELECT SUM( S0.CASH) AS TOT FROM [POSTILLPICKUPS] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashupNo]=T0.[CASHUPNO] ) AS [DOC_POSTILLPICKUPS]");
                // LAST_DOCNO and LAST_TXTP use the same ORDER BY, so both describe the same latest
                // document. DOCNO breaks ties between documents with the same date and time.
                query.append(" , (SELECT TOP 1 S0.[DOCNO] FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ORDER BY S0.[TRANDATE] DESC,S0.[TRANTIME] DESC,S0.[DOCNO] DESC ) AS [LAST_DOCNO] ");
                query.append(", (SELECT TOP 1 S0.[TXTP] FROM [DOCHeader] S0 WITH(NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[BRANCH]=T0.[BRANCH] AND S0.[TILLNO]=T0.[TILLNO] AND S0.[CashUpnumber]=T0.[CASHUPNO] ORDER BY S0.[TRANDATE] DESC,S0.[TRANTIME] DESC,S0.[DOCNO] DESC ) AS [LAST_TXTP] ");
                query.append(" FROM [POSTillMaster]  T0  WITH(NOLOCK) ");
                // Only tills with a cashup number above zero are refreshed.
                query.append(" WHERE T0.[CASHUPNO]>0 ");
                // CO and BRANCH restrict the totals to this screen's company and branch.
                query.append(" AND T0.[CO]=").append(Utils.QuotedStr(CO)).append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(BRANCH)).append(" ");
                obj_result = GENESIS.connection.GetSQLResultJson(query.toString(), "SYS", "");
                if (obj_result != null) {
                    String CODE = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                    if (CODE.equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            for (int i = 0; i < RESULT.size(); i++) {
                                jsonObj = RESULT.get(i).getAsJsonObject();
                                if (jsonObj != null) {
                                    String LAST_TXTP = ObjectJsonUtils.JSON_String(jsonObj, "LAST_TXTP");
                                    String LAST_DOCNO = ObjectJsonUtils.JSON_String(jsonObj, "LAST_DOCNO");
                                    String TILLNO = ObjectJsonUtils.JSON_String(jsonObj, "TILLNO");
                                    long CASHUPNO = ObjectJsonUtils.JSON_Long(jsonObj, "CASHUPNO");
                                    double DOC_CASH = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_CASH");
                                    double DOC_Cheques = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_Cheques");
                                    double DOC_CreditCards = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_CreditCards");
                                    double DOC_Vouchers = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_Vouchers");
                                    double DOC_Transfers = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_Transfers");
                                    double DOC_Wallets = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_Wallets");
                                    double DOC_TenderAmount1 = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_TenderAmount1");
                                    double DOC_TenderAmount2 = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_TenderAmount2");
                                    double DOC_TenderAmount3 = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_TenderAmount3");
                                    double DOC_TenderAmount4 = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_TenderAmount4");
                                    double DOC_RoundingDown = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_RoundingDown");
                                    double DOC_RoundingUp = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_RoundingUp");
                                    double DOC_POSPAYOUTS = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_POSPAYOUTS");
                                    double DOC_POSTILLPICKUPS = ObjectJsonUtils.JSON_Double(jsonObj, "DOC_POSTILLPICKUPS");
                                    // Totals go to the live till master row for this cashup number
                                    // when one exists. Otherwise they go to the matching till
                                    // history row. When neither exists, the row is dropped without
                                    // a message.
                                    POSTillMaster model = myDB.getPOSTillMaster(CO, BRANCH, TILLNO, CASHUPNO);
                                    if (model != null) {
                                        model.LASTTXTP = LAST_TXTP;
                                        model.LASTDOCNO = LAST_DOCNO;
                                        model.CASH = DOC_CASH;
                                        model.CHEQUES = DOC_Cheques;
                                        model.CREDITCARDS = DOC_CreditCards;
                                        model.VOUCHERS = DOC_Vouchers;
                                        model.TRANSFERS = DOC_Transfers;
                                        model.TENDERAMOUNT1 = DOC_TenderAmount1;
                                        model.TENDERAMOUNT2 = DOC_TenderAmount2;
                                        model.TENDERAMOUNT3 = DOC_TenderAmount3;
                                        model.TENDERAMOUNT4 = DOC_TenderAmount4;
                                        model.PICKUPS = DOC_POSTILLPICKUPS;
                                        model.PAYOUTS = DOC_POSPAYOUTS;
                                        model.ROUNDINGUP = DOC_RoundingUp;
                                        model.ROUNDINGDOWN = DOC_RoundingDown;
                                        model.Wallets = DOC_Wallets;
                                        myDB.updatePOSTillMaster(model);
                                    } else {
                                        POSTillMaster model_hist = myDB.getPOSTillHistory(CO, BRANCH, TILLNO, CASHUPNO);
                                        if (model_hist != null) {
                                            model_hist.LASTTXTP = LAST_TXTP;
                                            model_hist.LASTDOCNO = LAST_DOCNO;
                                            model_hist.CASH = DOC_CASH;
                                            model_hist.CHEQUES = DOC_Cheques;
                                            model_hist.CREDITCARDS = DOC_CreditCards;
                                            model_hist.VOUCHERS = DOC_Vouchers;
                                            model_hist.TRANSFERS = DOC_Transfers;
                                            model_hist.TENDERAMOUNT1 = DOC_TenderAmount1;
                                            model_hist.TENDERAMOUNT2 = DOC_TenderAmount2;
                                            model_hist.TENDERAMOUNT3 = DOC_TenderAmount3;
                                            model_hist.TENDERAMOUNT4 = DOC_TenderAmount4;
                                            model_hist.PICKUPS = DOC_POSTILLPICKUPS;
                                            model_hist.PAYOUTS = DOC_POSPAYOUTS;
                                            model_hist.ROUNDINGUP = DOC_RoundingUp;
                                            model_hist.ROUNDINGDOWN = DOC_RoundingDown;
                                            model_hist.Wallets = DOC_Wallets;
                                            myDB.updatePOSTillHistory(model_hist);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                import_success.append("Skip Imported!<br/>");
            }

        }
        // Till registrations also run for the STK module. They are not controlled by any option
        // flag, and remove_old_data never clears them.
        if(GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK") ||GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS")){
            dlg.publishStatus("Importing <strong>Till Registrations</strong>...");
            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SYSTILLREG");
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", CO);
            params.put("branch", BRANCH);
            obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
            if (obj_result != null) {
                String CODE = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                if (CODE.equalsIgnoreCase("0")) {
                    if (obj_result.get("RESULT") instanceof JsonArray) {
                        RESULT = obj_result.getAsJsonArray("RESULT");
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonObj = RESULT.get(i).getAsJsonObject();
                            if (jsonObj != null) {
                                SysTillReg model = JSONObjectConvert.JSON2TILLREG(jsonObj);
                                // Rows with an empty TillMacID are skipped but still counted in
                                // the success line.
                                if (!model.TillMacID.isEmpty()) {
                                    model.CO = CO;
                                    model.Branch = BRANCH;
                                    if (!myDB.updateSysTillReg(model)) {
                                        import_errors.append("Failed Local Save <strong>").append(model.TillMacID).append("(").append(model.TillNo).append(")").append("</strong>!<br/>");
                                    }
                                }
                            }
                        }
                        import_success.append("Till Registrations <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                    }
                } else {
                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                }
            }
        }
    }
}
