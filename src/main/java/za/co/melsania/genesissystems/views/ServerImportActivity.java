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
            optCardDevices,
            optCodeMaster,
            optSalesReps,
            optCashiers,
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

}
