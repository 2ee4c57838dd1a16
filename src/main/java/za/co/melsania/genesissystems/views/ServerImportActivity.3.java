package za.co.melsania.genesissystems.views;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.widgets.CoreActivity;

public class ServerImportActivity extends CoreActivity {
    boolean busy_importing;
    boolean has_errors;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private TextView vwCompany, vwUsers, vwAccess, vwOthers, vwAccounts, vwStocks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String CO, BRANCH;
    private Drawable success, error;
    String company_success_msg, company_error_msg;
    String user_success_msg, user_error_msg;
    String access_success_msg, access_error_msg;
    String other_success_msg, other_error_msg;
    String accounts_success_msg, accounts_error_msg;
    String stocks_success_msg, stocks_error_msg;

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
}
