/*
 * Hosts the settings screen. onCreate reads the bypass and branch-selection flags, first from the
 * launching intent and then from saved state, and turns branch selection off unless the current
 * profile's group is GENESIS. It then inflates the layout and finds the navigation host. SetupPage
 * runs a background job that may reinitialise GENESIS, loads the user's module access and decides
 * admin_user. On the main thread, that result drives ReloadSetup, which shows or hides drawer
 * items and installs the navigation graph at the settings dashboard with SELECT_BRANCH as an
 * argument. onDestroy cancels the job, clears the shared system user and closes the database.
 */
package za.co.melsania.genesissystems.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.widget.ImageView;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.databinding.ActivitySettingsBinding;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.BackPressCoreActivity;
import za.co.melsania.genesissystems.widgets.MyAppActivity;

public class SettingsActivity extends BackPressCoreActivity {

    NavigationView navigationView;
    NavController navController;
    private hubDB myDB;
    /**
     * Module access loaded in SetupPage with module code "UTL"; a "Y" at key 1 grants admin. It
     * starts empty, so lookups before the load find nothing.
     */
    SparseArray<String> USER_MOD_Access = new SparseArray<>();
    /**
     * Decides which drawer items ReloadSetup shows; it is written on the background thread in
     * SetupPage and read on the main thread after onNext.
     */
    boolean admin_user = false;
    /**
     * When true, SetupPage skips the user checks, grants admin and sets the system user to ROOT.
     */
    boolean bypass = false;
    private MyAppActivity curActivity;
    /**
     * Passed to the dashboard destination as a navigation argument; forced false unless the
     * current profile group is GENESIS.
     */
    private boolean SELECT_BRANCH = false;
    /**
     * Kept so onDestroy can cancel the setup job if the activity ends before the job finishes.
     */
    private Disposable setupDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            curActivity = this;

            Binding();

            if (myDB == null) {
                myDB = hubDB.getInstance(curActivity);
            }


            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("bypass")) {
                    bypass = bundle.getBoolean("bypass");
                }
                if (bundle.containsKey("SELECT_BRANCH")) {
                    SELECT_BRANCH = bundle.getBoolean("SELECT_BRANCH");
                }
            }

            // Saved state is read after the intent extras, so a value restored after recreation
            // overrides the one the activity was launched with.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("bypass")) {
                    bypass = savedInstanceState.getBoolean("bypass");
                }
                if (savedInstanceState.containsKey("SELECT_BRANCH")) {
                    SELECT_BRANCH = savedInstanceState.getBoolean("SELECT_BRANCH");
                }
            }

            // Branch selection only survives for a profile whose group is GENESIS, ignoring case;
            // with no profile it is always off. Example: group "genesis" keeps it, "RETAIL" clears
            // it.
            if (GENESIS.CurrentProfile != null) {
                if (!GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("GENESIS")) {
                    SELECT_BRANCH = false;
                }
            }else{
                SELECT_BRANCH = false;
            }

            if (dlg != null) {
                dlg.StatusFullView(true, "Loading...");
            }

            ActivitySettingsBinding binding = ActivitySettingsBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());

            loadHeader_Controls();

            navigationView = binding.navView;

            // The secondary display flag is true only when setting 904 equals "Y", ignoring case,
            // and it must be set before SetupSecondaryDisplay runs.
            activate_secondary_screen = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y"));
            SetupSecondaryDisplay();

            // Find the content NavHostFragment
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_settings);

            // Ensure navHostFragment is not null
            if (navHostFragment != null) {
                // SetupPage needs navController, because ReloadSetup installs the graph on it;
                // without the host fragment, the page is never set up and only an error is logged.
                navController = navHostFragment.getNavController();
                SetupPage();
            } else {
                Log.e("SETTINGS", "NavHostFragment is null");
            }


        } catch (Exception ex) {
            Log.e("SETTINGS", ex.getMessage());
        }
        // Status, network check and message registration sit in their own try, so they still run
        // when the first block fails part way.
        try {
            IniStatus();
            RegisterNetworkCheck();
            registerRabbitMQ();
        } catch (Exception ex) {
            Log.e("SETTINGS", ex.getMessage());
        }
    }

    @Override
    public void updateDisplays() {
        try {
            // With a profile, the secondary display shows a welcome with the profile name and shop
            // code, and the LCD gets two lines; without one, both show only "Welcome".
            if (GENESIS.CurrentProfile != null) {
                if (activate_secondary_screen) {
                    try {
                        if (presentation != null) {
                            String strHTML = "Welcome To " + GENESIS.CurrentProfile.Name;
                            strHTML = strHTML + "<br/>Shop Code: <b>" + GENESIS.CurrentProfile.S2SCODE + "</b>";

                            presentation.updateTitle(Utils.fromHtml(strHTML));
                            // The image is only pushed when setting 905 equals "Y".
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
                                presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
                            }
                            presentation.show();
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }
                // lcd is reached through curActivity, which is this activity; a failure here is
                // caught by the outer try.
                curActivity.lcd.SetLCDTextLines(new String[]{"Welcome", "Shop: " + GENESIS.CurrentProfile.S2SCODE});
            } else {
                if (activate_secondary_screen) {
                    try {
                        if (presentation != null) {
                            String strHTML = "Welcome";

                            presentation.updateTitle(Utils.fromHtml(strHTML));
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
                                presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
                            }
                            presentation.show();
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }
                curActivity.lcd.SetLCDTextLines(new String[]{"Welcome"});
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public void loadHeader_Controls() {
        try {
            // Runs after setContentView in onCreate, so the logo view can be found in the inflated
            // layout.
            imgLogo = (ImageView) findViewById(R.id.imgLogo);
            NetStatus();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    void ReloadSetup() {


        try {
            // Returns early when onCreate never reached the point where the navigation view is
            // assigned.
            if (navigationView == null) {
                return;
            }

            try {
                Menu nav_Menu = navigationView.getMenu();

                // Each of these items simply follows admin_user.
                nav_Menu.findItem(R.id.nav_general).setVisible(admin_user);
                nav_Menu.findItem(R.id.nav_printer).setVisible(admin_user);
                nav_Menu.findItem(R.id.nav_scanners).setVisible(admin_user);
                nav_Menu.findItem(R.id.nav_camera).setVisible(admin_user);
                nav_Menu.findItem(R.id.nav_ui_settings).setVisible(admin_user);
                nav_Menu.findItem(R.id.nav_triggers).setVisible(admin_user);
                nav_Menu.findItem(R.id.nav_templates).setVisible(admin_user);
                nav_Menu.findItem(R.id.nav_profiles).setVisible(admin_user);

                // Templates, profiles and card devices stay visible only when the system user is
                // one of three fixed codes, ignoring case, and admin_user is true; any other code
                // hides them. When the system user is null, this block is skipped, so templates
                // and profiles keep the values set above and card devices are left as they were.
                if (GENESIS.CURRENT_SYSUSER != null) {
                    if (GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("MORGAN") ||
                            GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("ROOT") ||
                            GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("SYSADMIN")) {
                        nav_Menu.findItem(R.id.nav_templates).setVisible(admin_user);
                        nav_Menu.findItem(R.id.nav_profiles).setVisible(admin_user);
                        nav_Menu.findItem(R.id.nav_card_devices).setVisible(admin_user);
                    } else {
                        nav_Menu.findItem(R.id.nav_templates).setVisible(false);
                        nav_Menu.findItem(R.id.nav_profiles).setVisible(false);
                        nav_Menu.findItem(R.id.nav_card_devices).setVisible(false);
                    }
                }

                nav_Menu.findItem(R.id.nav_tender_types).setVisible(admin_user);
                nav_Menu.findItem(R.id.nav_till_master).setVisible(admin_user);
                nav_Menu.findItem(R.id.nav_users).setVisible(admin_user);
                nav_Menu.findItem(R.id.nav_codemaster).setVisible(admin_user);


            } catch (Throwable ex) {
                Log.e("SETTINGS", "SETUP:" + ex.getMessage());
            }

            // A menu failure is caught separately above, so the graph is still installed.
            try {
                // The graph is rebuilt with the dashboard as its start, so that destination
                // receives FROM=DASH and the current SELECT_BRANCH.
                NavGraph graph = navController.getNavInflater().inflate(R.navigation.mobile_set_navigation);
                Bundle args = new Bundle();
                args.putString("FROM", "DASH");
                args.putBoolean("SELECT_BRANCH", SELECT_BRANCH);

                graph.setStartDestination(R.id.nav_set_dash);
                navController.setGraph(graph, args);
            } catch (Throwable ex) {
                Log.e("SETTINGS", "SETUP:" + ex.getMessage());
            }

        } catch (Throwable ex) {
            Log.e("SETTINGS", "SETUP:" + ex.getMessage());
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        try {
            if (setupDisposable != null) {
                setupDisposable.dispose();
            }
            // Clears the shared system user, so later reads see an empty value rather than the
            // code or ROOT set in SetupPage.
            GENESIS.CURRENT_SYSUSER = "";
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            // The network check service is only stopped when setting 70 equals "Y".
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                Intent servIntNet = new Intent(this, NetworkCheckService.class);
                stopService(servIntNet);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    private void SetupPage() {
        try {
            // The loading view shown here is hidden again in onNext.
            dlg.StatusFullView(true, "Loading...");

            // The job returns a two-entry map: key 0 holds a status ("0" on success, "E-0006" on
            // failure) and key 1 holds a message, which onNext reads.
            Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
                SparseArray<String> oResult = new SparseArray<>();

                try {

                    // When GENESIS reports it needs a restart, it is reinitialised with the
                    // current app and module before local parameters are reloaded from the
                    // database.
                    if (GENESIS.NeedsRestart()) {
                        GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                        GENESIS.ReLoadLocalParameters(myDB, session);
                    }
                    // Module access is only loaded when there is a profile; otherwise
                    // USER_MOD_Access keeps its earlier contents.
                    if (GENESIS.CurrentProfile != null) {
                        USER_MOD_Access = myDB.getSysUserAccess(
                                GENESIS.CurrentProfile.CO,
                                GENESIS.CurrentProfile.BRANCH,
                                GENESIS.CURRENT_USERCODE, "UTL");
                    }
                    // When the app access map has entries, admin_user becomes true only if key 2
                    // equals "Y", otherwise false; the checks below can only raise it to true.
                    if (GENESIS.USER_APP_Access.size() > 0) {
                        admin_user = (Utils.Number_Map_String(GENESIS.USER_APP_Access, 2).equalsIgnoreCase("Y"));

                    }

                    // Without bypass, the system user becomes the logged-in user code, and admin
                    // is granted for three fixed codes or when module access key 1 is "Y".
                    // Example: code "root" with no access entries still gets admin.
                    if (!bypass) {
                        GENESIS.CURRENT_SYSUSER = GENESIS.CURRENT_USERCODE;

                        if (GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("MORGAN") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("ROOT") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("SYSADMIN")) {
                            admin_user = true;
                        }

                        if (Utils.Number_Map_String(USER_MOD_Access, 1).equalsIgnoreCase("Y")) {
                            admin_user = true;
                        }
                    } else {
                        admin_user = true;
                        GENESIS.CURRENT_SYSUSER = "ROOT";
                    }
                    oResult.put(0, "0");
                    oResult.put(1, "Ready");
                    return oResult;
                } catch (Throwable ex) {
                    ex.fillInStackTrace();
                    oResult.put(0, "E-0006");
                    oResult.put(1, "The page didn't load. Please try again.");
                    return oResult;
                }
            });

            // The callable runs on the IO scheduler and the result arrives on the main thread,
            // where the dialogs and menu are touched.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            setupDisposable = d;
                        }

                        @Override
                        public void onNext(SparseArray<String> result) {

                            try {

                                String M = Utils.Number_Map_String(result, 0);
                                String E = Utils.Number_Map_String(result, 1);


                                // An empty status means key 0 had no entry, and the message is
                                // shown with the error prefix.
                                if (M.isEmpty()) {

                                    dlg.StatusView(false, "");
                                    dlg.ErrorDialog("[error_code]" + E);
                                    return;
                                }

                                // On status "0", admin is granted again if CURRENT_SYSUSER is one
                                // of the fixed codes, then ReloadSetup applies admin_user to the
                                // menu and graph; any other status, such as E-0006, shows its
                                // message.
                                if (M.equalsIgnoreCase("0")) {
                                    if (!admin_user) {
                                        if (GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("MORGAN") ||
                                                GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("ROOT") ||
                                                GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("SYSADMIN")) {
                                            admin_user = true;
                                        }

                                        if (GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("MORGAN") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("ROOT") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("SYSADMIN")) {
                                            admin_user = true;
                                        }
                                    }

                                    ReloadSetup();
                                } else {
                                    dlg.ErrorDialog(E);
                                }

                                // Reached after both the success and the error status branches, so
                                // the loading view is hidden either way.
                                dlg.StatusView(false, "");

                            } catch (Throwable ex) {
                                ex.fillInStackTrace();

                                dlg.StatusView(false, "");
                                dlg.ErrorDialog(ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // Shows a general message; failures caught inside the job arrive
                                // through onNext instead.
                                dlg.ErrorDialog("Something went wrong. Please try again.");
                            } catch (Throwable ex) {
                                ex.fillInStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Throwable ex) {
            ex.fillInStackTrace();
            Log.e("SETTINGS", ex.getMessage());
        }
    }
}
