package za.co.melsania.genesissystems;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ServerConnection;
import za.co.melsania.genesissystems.control.SystemUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.AppNote;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.PriceGrid;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.services.AdvertsService;
import za.co.melsania.genesissystems.services.DownloadService;
import za.co.melsania.genesissystems.services.MqttServiceHelper;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * The app's global state: the registered profile and its server connection, the device, the
 * signed-in user, the parameter and access maps read from the local database, the shared date
 * formats and folders, and the entry points that set them up (ini, SetAuth, the parameter loads),
 * sign a user or a supervisor in and out, and check for and download new versions.
 *
 * <p>Everything is static: the values live for the process. After the process was killed they
 * are empty again, which NeedsRestart reports, and callers run ini once more.</p>
 */
public class GENESIS {

    private static final String TAG = "GENESIS-SYSTEMS";

    /** How the till works with its server; the offline modes work from the local database. */
    public enum ServerRelationship {
        Online,
        Offline_Manual,
        Offline_Auto
    }

    // --- Profile, server and services
    public static AppProfile CurrentProfile = null;
    public static ServerConnection connection = null;
    public static MqttServiceHelper mqttServiceHelper = null;
    public static AdvertsService Adverts_Service = null;
    public static boolean isBoundAdverts = false;
    public static boolean MQTT_STATUS = false;
    public static boolean IS_RABBIT_CONNECTED = false;
    public static String CURRENT_RABBIT_QUEUE = "";
    public static String CURRENT_RABBIT_QUEUE_TIME = "";
    public static Class<?> NOTIFICATION_PARENT_CLASS = null;
    public static ServerRelationship SERVER_RELATIONSHIP = ServerRelationship.Offline_Manual;
    /** Set to "Y" by the callers around calls that the server must not check against the licence. Off by default. */
    public static String API_LICENSE_SKIP = "N";
    public static boolean USE_UNSAFE_WEB = false;
    public static int NET_TIMEOUT = 15;

    // --- App and device
    public static String CURRENT_APPID = "";
    public static String CURRENT_APPID_DEBUG = "";
    public static String CURRENT_MODULE = "";
    public static String APP_VERSION = "";
    public static String DEVICE_ID = "";
    public static String DEVICE_NAME = "";
    public static String IS_SUNMI_DEVICE = "";
    public static boolean IS_TABLET = false;
    public static boolean FULL_SCREEN_LOADER = false;
    public static double LATITUDE = 0;
    public static double LONGITUDE = 0;
    /** The currency shown before amounts in messages. */
    public static String CURRENCY = "R";
    /** The server's number of the customer the device is registered to (the profile's ServerCode). */
    public static String CUSTOMER_NUM = "";
    public static String Full_IMAGE_URL_360 = "";
    public static File PDF_DIR;
    public static File EXCEL_DIR;
    public static File EXPORTS_DIR;
    public static File TEMP_DIR;

    // --- Signed-in user
    public static String CURRENT_USERCODE = "";
    public static String CURRENT_USERID = "";
    public static String CURRENT_SYSUSER = "";
    public static String CURRENT_WEB_USERCODE = "";
    public static String TEMP_USER_USERCODE = "T";

    /** The system users, who are treated as administrators. */
    public static final String[] bad_user = {"ROOT", "SYSADMIN"};
    /** App parameters that belong to this device and are never overwritten from the server. */
    public static final int[] bad_app_param = {9, 100, 101, 753, 754, 755, 756, 891, 898, 899};
    /** Apps whose registration is for one branch of the shop. */
    public static final String[] shop_apps = {"STANDALONETILL"};

    // --- Local tables
    public static SYSBRSHARE SHARE_BRANCH = null;
    public static SysTillReg TILL_PROFILE = null;
    /** The price grid of the item last priced by LoadStockPrice. */
    public static List<PriceGrid> PRICEGRID = new ArrayList<>();

    // --- Parameter maps (number to value)
    public static SparseArray<String> SYSTEM_SETTINGS = new SparseArray<>();
    public static SparseArray<String> SYS_Param = new SparseArray<>();
    public static SparseArray<String> CO_Param = new SparseArray<>();
    public static SparseArray<String> BR_Param = new SparseArray<>();
    public static SparseArray<String> DEB_Param = new SparseArray<>();
    public static SparseArray<String> STK_Param = new SparseArray<>();
    public static SparseArray<String> POS_Param = new SparseArray<>();
    public static SparseArray<String> APP_Param = new SparseArray<>();
    public static SparseArray<String> GLG_Param = new SparseArray<>();
    public static SparseArray<String> VIP_Param = new SparseArray<>();
    public static SparseArray<String> USER_TIL_Param = new SparseArray<>();

    // --- Access maps of the signed-in user (number to "Y", "S" or "N")
    public static SparseArray<String> USER_APP_Access = new SparseArray<>();
    public static SparseArray<String> USER_COF_Access = new SparseArray<>();
    public static SparseArray<String> USER_CRD_Access = new SparseArray<>();
    public static SparseArray<String> USER_CTB_Access = new SparseArray<>();
    public static SparseArray<String> USER_DEB_Access = new SparseArray<>();
    public static SparseArray<String> USER_GLG_Access = new SparseArray<>();
    public static SparseArray<String> USER_POS_Access = new SparseArray<>();
    public static SparseArray<String> USER_STK_Access = new SparseArray<>();
    public static SparseArray<String> USER_TIL_Access = new SparseArray<>();
    public static SparseArray<String> USER_UTL_Access = new SparseArray<>();
    public static SparseArray<String> USER_VIP_Access = new SparseArray<>();
    /** The access map of the module the app runs (CURRENT_MODULE). */
    public static SparseArray<String> USER_MOD_Access = new SparseArray<>();

    // --- Access maps of the supervisor signed in for an override
    public static SparseArray<String> SUPERVISOR_APP_Access = new SparseArray<>();
    public static SparseArray<String> SUPERVISOR_COF_Access = new SparseArray<>();
    public static SparseArray<String> SUPERVISOR_CRD_Access = new SparseArray<>();
    public static SparseArray<String> SUPERVISOR_CTB_Access = new SparseArray<>();
    public static SparseArray<String> SUPERVISOR_DEB_Access = new SparseArray<>();
    public static SparseArray<String> SUPERVISOR_STK_Access = new SparseArray<>();
    public static SparseArray<String> SUPERVISOR_TIL_Access = new SparseArray<>();
    public static SparseArray<String> SUPERVISOR_VIP_Access = new SparseArray<>();

    // --- Formats. Dates are stored and compared as text, so these patterns sort in time order.
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    /** The date format, for callers that ask for it as a method. */
    public static SimpleDateFormat dateFormat() {
        return dateFormat;
    }
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    public static final SimpleDateFormat DTO = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    /** The date and time format, for callers that ask for it as a method. */
    public static SimpleDateFormat DTO() {
        return DTO;
    }
    /** Accounting period, e.g. 202612. */
    public static final SimpleDateFormat APFormat = new SimpleDateFormat("yyyyMM", Locale.US);
    public static final SimpleDateFormat APStringFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
    /** Day number, e.g. 20261216. */
    public static final SimpleDateFormat dayNoFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public static final SimpleDateFormat dateFormat_FirstDay = new SimpleDateFormat("yyyy/MM/01", Locale.US);
    public static final SimpleDateFormat dateFileFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public static final SimpleDateFormat timeFileFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /** The day's setup PIN. */
    public static final SimpleDateFormat PinFormat = new SimpleDateFormat("ddMMyy", Locale.US);

    // =============================================================================================
    // Start up
    // =============================================================================================

    /**
     * True when the globals are not set up: the process is new (no profile, no connection or no
     * app id), so callers run ini again.
     */
    public static boolean NeedsRestart() {
        return CurrentProfile == null || connection == null || CURRENT_APPID == null || CURRENT_APPID.isEmpty();
    }

    /** True when the parameter maps are empty, so callers run ReLoadLocalParameters. */
    public static boolean NeedsParamRestart() {
        return SYSTEM_SETTINGS == null || SYSTEM_SETTINGS.size() == 0
                || BR_Param == null || BR_Param.size() == 0
                || CO_Param == null || CO_Param.size() == 0;
    }

    /**
     * Sets the app, the device and the folders, reads the app's registered profile from the local
     * database and opens the server connection for it, then reads the app settings and, when the
     * profile is there, the branch's shared setup, this device's till registration and the
     * parameter and access maps of the stored session's user. With no profile (the device is not
     * registered yet) CurrentProfile stays null and the connection goes to the registration server.
     */
    public static synchronized void ini(Context context, String APPID, String MODULE) {
        try {
            if (context == null) return;
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (APPID != null && !APPID.isEmpty()) CURRENT_APPID = APPID;
            if (MODULE != null && !MODULE.isEmpty()) CURRENT_MODULE = MODULE;

            APP_VERSION = SystemUtils.getMyVersion(app);
            if (APP_VERSION == null) APP_VERSION = "";
            DEVICE_ID = SystemUtils.getDeviceID(app);
            if (DEVICE_ID == null) DEVICE_ID = "";
            DEVICE_NAME = SystemUtils.getDeviceName();
            if (DEVICE_NAME == null) DEVICE_NAME = "";
            IS_TABLET = SystemUtils.isTablet(app);

            PDF_DIR = appFolder(app, "PDF");
            EXCEL_DIR = appFolder(app, "EXCEL");
            EXPORTS_DIR = appFolder(app, "EXPORTS");
            TEMP_DIR = appFolder(app, "TEMP");

            hubDB myDB = hubDB.getInstance(app);

            // CurrentProfile keeps the old profile until the new one is read: screens and services
            // read it from other threads while this runs.
            AppProfile profile = null;
            List<AppProfile> profiles = myDB.getAppProfiles(CURRENT_APPID);
            if (profiles != null) {
                // The profile saved last is the one in use: saving stamps DTODATE and DTOTIME.
                for (AppProfile p : profiles) {
                    if (profile == null || (nz(p.DTODATE) + " " + nz(p.DTOTIME)).compareTo(nz(profile.DTODATE) + " " + nz(profile.DTOTIME)) >= 0) {
                        profile = p;
                    }
                }
            }
            CurrentProfile = profile;
            CUSTOMER_NUM = (profile != null && profile.ServerCode != null) ? profile.ServerCode : "";
            connection = new ServerConnection(app, profile);

            SYSTEM_SETTINGS = nn(myDB.getAppParamArray("SYS", "SYS"));

            if (CurrentProfile != null) {
                TILL_PROFILE = myDB.getSysTillReg_Me(CurrentProfile.CO, CurrentProfile.BRANCH);
                if (TILL_PROFILE == null) {
                    TILL_PROFILE = new SysTillReg();
                    TILL_PROFILE.CO = CurrentProfile.CO;
                    TILL_PROFILE.Branch = CurrentProfile.BRANCH;
                    TILL_PROFILE.TillMacID = DEVICE_ID;
                    TILL_PROFILE.TillNo = "";
                    TILL_PROFILE.PortNo = "";
                    TILL_PROFILE.AttachScale = "";
                }
                // After a restart the signed-in user comes back from the stored session.
                LOCAL_SESSION session = new LOCAL_SESSION(app);
                if (CURRENT_USERCODE.isEmpty() && !session.USERCODE.isEmpty()) {
                    CURRENT_USERCODE = session.USERCODE;
                    CURRENT_USERID = session.USERID;
                }
                ReLoadLocalParameters(myDB, session);
            }
        } catch (Throwable e) {
            Log.e(TAG, "ini failed", e);
        }
    }

    /**
     * Records who is signed in to which app and module, from the stored session the caller read.
     * The access maps are loaded by LoadLocalParameters and ReLoadLocalParameters.
     */
    public static void SetAuth(Context context, String APPID, String MODULE, String USERCODE, String USERID) {
        if (APPID != null && !APPID.isEmpty()) CURRENT_APPID = APPID;
        if (MODULE != null && !MODULE.isEmpty()) CURRENT_MODULE = MODULE;
        CURRENT_USERCODE = USERCODE == null ? "" : USERCODE;
        CURRENT_USERID = USERID == null ? "" : USERID;
    }

    /**
     * Reads the stored session and loads the parameter and access maps for it from the local
     * database. Key 0 of the result is "0" when they were loaded, else an error code with the
     * message under key 1.
     */
    public static SparseArray<String> LoadLocalParameters(Context context) {
        SparseArray<String> result = new SparseArray<>();
        try {
            LOCAL_SESSION session = new LOCAL_SESSION(context);
            if (NeedsRestart()) ini(context, session.APP_ID, session.APP_MODULE);
            if (CurrentProfile == null) {
                result.put(0, "E-0006");
                result.put(1, "This device is not registered.");
                return result;
            }
            if (!session.USERCODE.isEmpty()) {
                SetAuth(context, session.APP_ID, session.APP_MODULE, session.USERCODE, session.USERID);
            }
            ReLoadLocalParameters(hubDB.getInstance(context), session);
            result.put(0, "0");
            result.put(1, "Parameters loaded.");
        } catch (Throwable e) {
            Log.e(TAG, "LoadLocalParameters failed", e);
            result.put(0, "E-0006");
            result.put(1, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return result;
    }

    /**
     * Loads the app settings, the company, branch and module parameters of the profile's company
     * and branch, the user's parameters and the user's access to every module from the local
     * database. The user is the session's, or the one SetAuth recorded when session is null.
     */
    public static void ReLoadLocalParameters(hubDB myDB, LOCAL_SESSION session) {
        try {
            if (myDB == null || CurrentProfile == null) return;
            String CO = CurrentProfile.CO;
            String BRANCH = CurrentProfile.BRANCH;
            String USERCODE = (session != null && session.USERCODE != null && !session.USERCODE.isEmpty()) ? session.USERCODE : CURRENT_USERCODE;

            SYSTEM_SETTINGS = nn(myDB.getAppParamArray("SYS", "SYS"));
            SYS_Param = nn(myDB.getSysParams(CO, BRANCH, "SYS"));
            CO_Param = nn(myDB.getSysParams(CO, "", ""));
            BR_Param = nn(myDB.getSysParams(CO, BRANCH, ""));
            DEB_Param = nn(myDB.getSysParams(CO, BRANCH, "DEB"));
            STK_Param = nn(myDB.getSysParams(CO, BRANCH, "STK"));
            POS_Param = nn(myDB.getSysParams(CO, BRANCH, "POS"));
            APP_Param = nn(myDB.getSysParams(CO, BRANCH, "APP"));
            GLG_Param = nn(myDB.getSysParams(CO, BRANCH, "GLG"));
            VIP_Param = nn(myDB.getSysParams(CO, BRANCH, "VIP"));
            SHARE_BRANCH = myDB.getSysBrShare(CO, BRANCH);


            USER_TIL_Param = userParams(myDB, CO, BRANCH, USERCODE, "TIL");

            USER_APP_Access = access(myDB, CO, BRANCH, USERCODE, "APP");
            USER_COF_Access = access(myDB, CO, BRANCH, USERCODE, "COF");
            USER_CRD_Access = access(myDB, CO, BRANCH, USERCODE, "CRD");
            USER_CTB_Access = access(myDB, CO, BRANCH, USERCODE, "CTB");
            USER_DEB_Access = access(myDB, CO, BRANCH, USERCODE, "DEB");
            USER_GLG_Access = access(myDB, CO, BRANCH, USERCODE, "GLG");
            USER_POS_Access = access(myDB, CO, BRANCH, USERCODE, "POS");
            USER_STK_Access = access(myDB, CO, BRANCH, USERCODE, "STK");
            USER_TIL_Access = access(myDB, CO, BRANCH, USERCODE, "TIL");
            USER_UTL_Access = access(myDB, CO, BRANCH, USERCODE, "UTL");
            USER_VIP_Access = access(myDB, CO, BRANCH, USERCODE, "VIP");
            USER_MOD_Access = CURRENT_MODULE.isEmpty() ? new SparseArray<>() : access(myDB, CO, BRANCH, USERCODE, CURRENT_MODULE);
        } catch (Throwable e) {
            Log.e(TAG, "ReLoadLocalParameters failed", e);
        }
    }

    // =============================================================================================
    // Sign out and supervisor / system sign in
    // =============================================================================================

    /**
     * Signs the user out: clears the stored session (user, till, defaults, open documents and
     * batches), the signed-in user's globals and access maps and any supervisor override, then
     * reports to callback.
     */
    public static void SignOut(Activity activity, hubDB myDB, ActionListenerCallback callback) {
        SparseArray<String> result = new SparseArray<>();
        try {
            if (activity != null) {
                SharedPreferences settings = activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                for (String key : new String[]{"SIGN_TIME", "ACCOUNT", "USERCODE", "USERID", "USERNAME", "USERGROUP",
                        "USERSUPER", "TILLNO", "TILLMAC", "TILLPORTNO", "TILLATTACHSCALE", "DEFACCOUNT", "SALESREP",
                        "ACCOUNT_PRICECODE", "PRICECODE", "CO", "BRANCH", "DEFSALESREP", "DEFWH",
                        "CURRENT_COUNTERNAME", "CURRENT_BATCHNO", "CURRENT_LOCALNO", "CURRENT_PICKER", "CURRENT_TXTP",
                        "CURRENT_DOCNO", "CURRENT_MOD", "ORDER_NO", "ACCOUNT_NO", "GRV_NO", "DOC_NO", "DOC_REF",
                        "DOC_FREE", "DOC_TYPE", "DOC_WH", "DOC_DATE", "DRIVER", "TRUCK", "PROCESS_TYPE",
                        "WEB_USERCODE", "WEB_USERNAME"}) {
                    editor.putString(key, "");
                }
                editor.putString("NO_CASHUP_SESSION", "N");
                editor.putString("CURRENT_EXTRACT_SELECTION", "A");
                editor.putInt("CURRENT_COUNTER_ID", 0);
                editor.putFloat("DOC_TOTAL_EXCL", 0);
                editor.putFloat("DOC_TOTAL_INCL", 0);
                editor.putFloat("DOC_TAX", 0);
                editor.apply();
            }

            CURRENT_USERCODE = "";
            CURRENT_USERID = "";
            CURRENT_SYSUSER = "";
            CURRENT_WEB_USERCODE = "";
            TEMP_USER_USERCODE = "T";
            USER_APP_Access = new SparseArray<>();
            USER_COF_Access = new SparseArray<>();
            USER_CRD_Access = new SparseArray<>();
            USER_CTB_Access = new SparseArray<>();
            USER_DEB_Access = new SparseArray<>();
            USER_GLG_Access = new SparseArray<>();
            USER_POS_Access = new SparseArray<>();
            USER_STK_Access = new SparseArray<>();
            USER_TIL_Access = new SparseArray<>();
            USER_UTL_Access = new SparseArray<>();
            USER_VIP_Access = new SparseArray<>();
            USER_MOD_Access = new SparseArray<>();
            USER_TIL_Param = new SparseArray<>();
            ResetSupervisor();

            result.put(0, "0");
            result.put(1, "Signed out.");
        } catch (Throwable e) {
            Log.e(TAG, "SignOut failed", e);
            if (callback != null) callback.onActionError(e);
            return;
        }
        if (callback != null) callback.onActionComplete(result);
    }

    /** Ends a supervisor override: the supervisor access maps are emptied. */
    public static void ResetSupervisor() {
        SUPERVISOR_APP_Access = new SparseArray<>();
        SUPERVISOR_COF_Access = new SparseArray<>();
        SUPERVISOR_CRD_Access = new SparseArray<>();
        SUPERVISOR_CTB_Access = new SparseArray<>();
        SUPERVISOR_DEB_Access = new SparseArray<>();
        SUPERVISOR_STK_Access = new SparseArray<>();
        SUPERVISOR_TIL_Access = new SparseArray<>();
        SUPERVISOR_VIP_Access = new SparseArray<>();
    }

    /**
     * Asks a supervisor to sign in for task ACCESS_NO of module MOD: user code and password, or
     * the supervisor's card number in the password box. On a valid sign-in the supervisor's
     * access to MOD is loaded into SUPERVISOR_&lt;MOD&gt;_Access and key 0 of the result is "0";
     * whether that access holds the task is the caller's check. A wrong sign-in gives "X" and a
     * cancelled one "C", with the reason under key 1. SUPERVISOR fills in the user code; MESSAGE,
     * when given, replaces the prompt.
     */
    public static void SupervisorSignIn(Activity activity, hubDB myDB, String SUPERVISOR, String MOD, int ACCESS_NO, String MESSAGE, ActionListenerCallback callback) {
        final String module = MOD == null ? "" : MOD.toUpperCase(Locale.US);
        String prompt = (MESSAGE != null && !MESSAGE.isEmpty()) ? MESSAGE
                : "Supervisor sign-in for <b>" + module + "</b> task <b>" + ACCESS_NO + "</b>";
        SignInDialog(activity, "Supervisor Override", prompt, SUPERVISOR, true, (usercode, password) -> {
            SparseArray<String> result = new SparseArray<>();
            if (CurrentProfile == null || myDB == null) {
                result.put(0, "X");
                result.put(1, "No profile is loaded.");
                return result;
            }
            SysUser user = myDB.getSysUser(CurrentProfile.CO, CurrentProfile.BRANCH, usercode);
            if (user == null || !passwordMatches(user, password)) {
                result.put(0, "X");
                result.put(1, "Invalid supervisor code or password.");
                return result;
            }
            SparseArray<String> map = access(myDB, CurrentProfile.CO, CurrentProfile.BRANCH, user.USERCODE, module);
            switch (module) {
                case "APP": SUPERVISOR_APP_Access = map; break;
                case "COF": SUPERVISOR_COF_Access = map; break;
                case "CRD": SUPERVISOR_CRD_Access = map; break;
                case "CTB": SUPERVISOR_CTB_Access = map; break;
                case "DEB": SUPERVISOR_DEB_Access = map; break;
                case "STK": SUPERVISOR_STK_Access = map; break;
                case "TIL": SUPERVISOR_TIL_Access = map; break;
                case "VIP": SUPERVISOR_VIP_Access = map; break;
                default: break;
            }
            result.put(0, "0");
            result.put(1, user.USERCODE);
            return result;
        }, callback);
    }

    /**
     * Asks for a system user's sign-in (one of bad_user; USERCODE fills in the code). The user
     * must exist in the local user table with that password. On success CURRENT_SYSUSER is set
     * and key 0 of the result is "0"; otherwise "X" (wrong) or "C" (cancelled).
     */
    public static void SystemSignIn(Activity activity, String USERCODE, ActionListenerCallback callback) {
        SignInDialog(activity, "System Sign In", "Sign in as a system user", USERCODE, false, (usercode, password) -> {
            SparseArray<String> result = new SparseArray<>();
            boolean system_user = Arrays.stream(bad_user).anyMatch(u -> u.equalsIgnoreCase(usercode));
            SysUser user = null;
            if (system_user && CurrentProfile != null && activity != null) {
                user = hubDB.getInstance(activity).getSysUser(CurrentProfile.CO, CurrentProfile.BRANCH, usercode);
            }
            if (user == null || user.USERPSWD == null || user.USERPSWD.isEmpty() || !user.USERPSWD.equals(password)) {
                result.put(0, "X");
                result.put(1, "Invalid system user or password.");
                return result;
            }
            CURRENT_SYSUSER = user.USERCODE;
            result.put(0, "0");
            result.put(1, user.USERCODE);
            return result;
        }, callback);
    }

    private interface SignInCheck {
        SparseArray<String> check(String usercode, String password);
    }

    /** A password that is set and equal, or, when allowed, the user's card number. */
    private static boolean passwordMatches(SysUser user, String password) {
        if (password == null || password.isEmpty()) return false;
        if (user.USERPSWD != null && !user.USERPSWD.isEmpty() && user.USERPSWD.equals(password)) return true;
        return user.SUPERCARDNO != null && !user.SUPERCARDNO.isEmpty() && user.SUPERCARDNO.equals(password);
    }

    /**
     * The user code and password dialog behind SupervisorSignIn and SystemSignIn. The check runs
     * off the main thread; the callback is called on the main thread, once.
     */
    private static void SignInDialog(Activity activity, String title, String prompt, String presetUser, boolean allowCard,
                                     SignInCheck checker, ActionListenerCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            try {
                if (activity == null || activity.isFinishing()) {
                    SparseArray<String> r = new SparseArray<>();
                    r.put(0, "C");
                    r.put(1, "Sign-in cancelled.");
                    if (callback != null) callback.onActionComplete(r);
                    return;
                }
                final boolean[] done = {false};
                GenesisDialog dialog = new GenesisDialog(activity, Gravity.CENTER);

                int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setPadding(pad, pad, pad, pad);

                TextView txtTitle = new TextView(activity);
                txtTitle.setText(Utils.fromHtml("<b>" + title + "</b>"));
                root.addView(txtTitle);
                TextView txtPrompt = new TextView(activity);
                txtPrompt.setText(Utils.fromHtml(prompt));
                root.addView(txtPrompt);

                EditText edtUser = new EditText(activity);
                edtUser.setHint("User Code");
                edtUser.setSingleLine(true);
                edtUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                if (presetUser != null && !presetUser.isEmpty()) edtUser.setText(presetUser);
                root.addView(edtUser);

                EditText edtPassword = new EditText(activity);
                edtPassword.setHint(allowCard ? "Password or Card" : "Password");
                edtPassword.setSingleLine(true);
                edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                root.addView(edtPassword);

                LinearLayout buttons = new LinearLayout(activity);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                Button btnCancel = new Button(activity);
                btnCancel.setText("Cancel");
                Button btnOk = new Button(activity);
                btnOk.setText("Sign In");
                buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                buttons.addView(btnOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                root.addView(buttons);
                dialog.setContentView(root);

                btnCancel.setOnClickListener(v -> dialog.dismiss());
                dialog.setOnDismissListener(d -> {
                    if (!done[0]) {
                        done[0] = true;
                        SparseArray<String> r = new SparseArray<>();
                        r.put(0, "C");
                        r.put(1, "Sign-in cancelled.");
                        if (callback != null) callback.onActionComplete(r);
                    }
                });
                btnOk.setOnClickListener(v -> {
                    final String usercode = edtUser.getText().toString().trim().toUpperCase(Locale.US);
                    final String password = edtPassword.getText().toString();
                    if (usercode.isEmpty()) {
                        edtUser.setError("Required");
                        return;
                    }
                    if (password.isEmpty()) {
                        edtPassword.setError("Required");
                        return;
                    }
                    btnOk.setEnabled(false);
                    Observable.fromCallable(() -> checker.check(usercode, password))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(r -> {
                                if (done[0]) return;
                                btnOk.setEnabled(true);
                                if (Utils.Number_Map_String(r, 0).equalsIgnoreCase("0")) {
                                    done[0] = true;
                                    dialog.dismiss();
                                    if (callback != null) callback.onActionComplete(r);
                                } else {
                                    edtPassword.setText("");
                                    edtPassword.setError(Utils.Number_Map_String(r, 1));
                                }
                            }, e -> {
                                if (done[0]) return;
                                btnOk.setEnabled(true);
                                done[0] = true;
                                dialog.dismiss();
                                if (callback != null) callback.onActionError(e);
                            });
                });
                dialog.show();
            } catch (Throwable e) {
                Log.e(TAG, "Sign-in dialog failed", e);
                if (callback != null) callback.onActionError(e);
            }
        });
    }

    // =============================================================================================
    // Till, tokens, location
    // =============================================================================================

    /** Counts one voided sale on the till and saves it. */
    public static void UpdateTillVoid(hubDB myDB, POSTillMaster till) {
        try {
            if (myDB == null || till == null) return;
            till.VOIDCOUNT += 1;
            myDB.updatePOSTillMaster(till);
        } catch (Throwable e) {
            Log.e(TAG, "UpdateTillVoid failed", e);
        }
    }

    /**
     * Forgets the stored access tokens, so the next call signs in again: the Shop2Shop token and
     * its time (app parameters 899, 898) and the display deck login (753 to 756).
     */
    public static void ClearTokens(hubDB myDB) {
        try {
            if (myDB == null) return;
            for (int p : new int[]{753, 754, 755, 756, 898, 899}) {
                myDB.updateAppParam("SYS", "SYS", p, "");
                if (SYSTEM_SETTINGS != null) SYSTEM_SETTINGS.put(p, "");
            }
        } catch (Throwable e) {
            Log.e(TAG, "ClearTokens failed", e);
        }
    }

    /** Keeps the device's last known position in LATITUDE and LONGITUDE, when location is allowed. */
    public static void GetLocation(Context context) {
        try {
            if (context == null) return;
            boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!fine && !coarse) return;
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) return;
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                @SuppressWarnings("MissingPermission") Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            if (best != null) {
                LATITUDE = best.getLatitude();
                LONGITUDE = best.getLongitude();
            }
        } catch (Throwable e) {
            Log.e(TAG, "GetLocation failed", e);
        }
    }

    // =============================================================================================
    // Stock prices
    // =============================================================================================

    /**
     * Loads the price grid of a trolley line into PRICEGRID, where the pricing picks from. The
     * price code is the line's, else the debtor's, else the branch default (branch parameter 6).
     * An item without a price for that code leaves PRICEGRID empty.
     */
    public static void LoadStockPrice(Context context, hubDB myDB, stockDB STKDB, TrolleyItem item, DEBMaster debtor) {
        List<PriceGrid> grid = new ArrayList<>();
        try {
            if (STKDB != null && item != null) {
                String code = (item.PriceCode != null && !item.PriceCode.isEmpty()) ? item.PriceCode : priceCodeFor(debtor);
                addPrice(grid, STKDB.getSTKPrice(item.CO, item.Branch, item.StockCode, item.LinkCode, code));
                // the item's lines of the active standard promotions (status A, today within their dates, no VIP level)
                java.util.HashMap<String, String> active = new java.util.HashMap<>();
                active.put("Status", "A");
                for (za.co.melsania.genesissystems.model.STKCPRHDR hdr : STKDB.browserSTKCPRHDRs(item.CO, item.Branch, active, true, "", 0, 0)) {
                    if (hdr.VIPProgressLevel != null && !hdr.VIPProgressLevel.isEmpty()) continue;
                    for (za.co.melsania.genesissystems.model.STKCprDet det : STKDB.getPROMO_CONTRACT_PRICE(item.CO, item.Branch, hdr.CPRNO, item.StockCode, item.LinkCode)) {
                        addPromotion(grid, hdr, det);
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "LoadStockPrice failed", e);
        }
        PRICEGRID = grid;
    }

    /** The price grid of a stock item for the debtor (or the branch default price code). */
    public static List<PriceGrid> LoadStockPriceGrid(Context context, hubDB myDB, stockDB STKDB, STKMaster item, DEBMaster debtor) {
        List<PriceGrid> grid = new ArrayList<>();
        try {
            if (STKDB != null && item != null) {
                addPrice(grid, STKDB.getSTKPrice(item.CO, item.BRANCH, item.STOCKCODE, item.LINKCODE, priceCodeFor(debtor)));
            }
        } catch (Throwable e) {
            Log.e(TAG, "LoadStockPriceGrid failed", e);
        }
        return grid;
    }

    private static String priceCodeFor(DEBMaster debtor) {
        if (debtor != null && debtor.PriceCat != null && !debtor.PriceCat.isEmpty()) return debtor.PriceCat;
        return Utils.Number_Map_String(BR_Param, 6);
    }

    private static void addPrice(List<PriceGrid> grid, STKPrice price) {
        if (price == null) return;
        PriceGrid g = new PriceGrid();
        // the selling price level, as TILL_UTIL.UpdatePricing reads a grid entry's code ("SELL..")
        g.Code = "SELL" + (price.PRICECODE == null ? "" : price.PRICECODE);
        g.Description = price.DESCRIPTION == null ? "" : price.DESCRIPTION;
        g.ValidFrom = price.FROMDATE == null ? "" : price.FROMDATE;
        g.PriceIncl = price.INCL;
        g.PriceExcl = price.EXCL;
        // any quantity: not a fixed-size tier (from = to), which TILL_UTIL splits lines at
        g.ToQty = 999999;
        grid.add(g);
    }

    /** A promotion line as a grid entry, its code as TILL_UTIL.UpdatePricing reads it from the header's type. */
    private static void addPromotion(List<PriceGrid> grid, za.co.melsania.genesissystems.model.STKCPRHDR hdr, za.co.melsania.genesissystems.model.STKCprDet det) {
        PriceGrid g = new PriceGrid();
        String type = hdr.CPRTYPE == null ? "" : hdr.CPRTYPE.toUpperCase(Locale.ROOT);
        g.Code = type.equals("D") ? "DDEAL" : type.equals("S") ? "SELL" + det.PRCODE : type.equals("C") ? "CONT" + hdr.CPRNO : "PROMO";
        g.PromoNo = hdr.CPRNO;
        g.PromoName = hdr.DESCRIPTION == null ? "" : hdr.DESCRIPTION;
        g.Description = det.DESCRIPTION1;
        g.ValidFrom = hdr.FROMDATE == null ? "" : hdr.FROMDATE;
        g.ValidTo = hdr.TODATE == null ? "" : hdr.TODATE;
        g.PriceIncl = det.PRICEINCL;
        g.PriceExcl = det.PRICEEXCL;
        g.FromQty = det.FROMQTY;
        g.ToQty = det.TOQTY;
        g.Max_Cust = det.MAXQTY;
        g.FreeStCode = det.FREESTOCKCODE;
        g.FreeLCode = det.FREELINKCODE;
        g.FreeDescr = det.FREEDESCRIPTION1;
        g.FreeQty = det.FREEQTY;
        g.FreePer = det.FREEPER;
        grid.add(g);
    }

    // =============================================================================================
    // Versions and downloads
    // =============================================================================================

    /**
     * Asks the server for the app's current version. A newer one is stored in app setting 101
     * and offered with its notes; otherwise "You Are Up To Date!" is shown. Unless FORCE is set,
     * a version the user chose to ignore (setting 891) is not offered.
     */
    public static void CheckUpdates(boolean FORCE, MyAppActivity activity, hubDB myDB, String APPID) {
        if (activity == null) return;
        if (connection == null) {
            Toast.makeText(activity, "No server connection.", Toast.LENGTH_LONG).show();
            return;
        }
        Observable.fromCallable(() -> connection.CheckVersion(myDB, APPID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsObj -> {
                    try {
                        String version = Utils.Number_Map_String(rsObj, 2);
                        if (version.isEmpty() || compareVersions(version, APP_VERSION) <= 0) {
                            Toast.makeText(activity, "You Are Up To Date!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        myDB.updateAppParam("SYS", "SYS", 101, version);
                        SYSTEM_SETTINGS.put(101, version);
                        if (FORCE) {
                            myDB.updateAppParam("SYS", "SYS", 891, "N");
                            SYSTEM_SETTINGS.put(891, "N");
                        } else if (Utils.Number_Map_String(SYSTEM_SETTINGS, 891).equalsIgnoreCase("Y")) {
                            return;
                        }
                        List<AppNote> notes = myDB.getAppNotes_Force(APPID, version, "0");
                        if (notes == null) notes = new ArrayList<>();
                        activity.dlg.NewVersionDialog(activity, myDB, "New Version Available: <b>" + version + "</b>", notes,
                                apkUrl(APPID, version), "", APPID, activity.update_apk, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        activity.dlg.ErrorDialog(e.getMessage());
                                    }
                                });
                    } catch (Throwable e) {
                        Log.e(TAG, "CheckUpdates failed", e);
                    }
                }, e -> Toast.makeText(activity, "Could not check for updates: " + e.getMessage(), Toast.LENGTH_LONG).show());
    }

    /** Shows the notes of this version that have not been read yet, then marks them read. */
    public static void WhatsNew(MyAppActivity activity, hubDB myDB, String APPID, String NAME) {
        if (activity == null || myDB == null) return;
        Observable.fromCallable(() -> {
                    List<AppNote> notes = myDB.getAppNotes_Force(APPID, APP_VERSION, "0");
                    return notes == null ? new ArrayList<AppNote>() : notes;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notes -> {
                    if (notes.isEmpty()) return;
                    StringBuilder text = new StringBuilder();
                    for (AppNote note : notes) {
                        text.append("<p>").append(note.NOTES).append("</p>");
                        note.STATUS = "9";
                        myDB.updateAppNote(note, true);
                    }
                    activity.dlg.InfoDialog("What's New in " + NAME + " " + APP_VERSION, text.toString(), new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "WhatsNew dialog failed", e);
                        }
                    });
                }, e -> Log.e(TAG, "WhatsNew failed", e));
    }

    /** The server's download address of an app version. */
    private static String apkUrl(String APPID, String version) {
        String base = connection != null && connection.ServerURL != null ? connection.ServerURL : "";
        return base + "V2/Local-Image/" + APPID + "/APPAPK/" + APPID + "/" + version;
    }

    /** Downloads the app's APK from URL and offers to install it (see DownloadFile). */
    public static void DownloadApp(boolean FORCE, Activity activity, String APPID, String URL, ActivityResultLauncher<Intent> launcher) {
        DownloadFile(FORCE, activity, true, URL, (APPID == null || APPID.isEmpty() ? "app" : APPID) + ".apk", launcher);
    }

    /**
     * Downloads URL into the app's download folder as FILE_NAME with DownloadService (app setting
     * 100 marks a download in progress; the service clears it). A second download while one runs
     * is refused unless FORCE is set. When the service cannot start, the address is opened with
     * launcher instead.
     */
    public static void DownloadFile(boolean FORCE, Activity activity, boolean IS_APK, String URL, String FILE_NAME, ActivityResultLauncher<Intent> launcher) {
        if (activity == null || URL == null || URL.isEmpty()) return;
        try {
            if (!FORCE && Utils.Number_Map_String(SYSTEM_SETTINGS, 100).equalsIgnoreCase("Y")) {
                Toast.makeText(activity, "A download is already in progress.", Toast.LENGTH_LONG).show();
                return;
            }
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) dir = new File(activity.getFilesDir(), "Downloads");
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            hubDB.getInstance(activity).updateAppParam("SYS", "SYS", 100, "Y");
            SYSTEM_SETTINGS.put(100, "Y");

            Intent intent = new Intent(activity, DownloadService.class);
            intent.putExtra("url", URL);
            intent.putExtra("fileName", FILE_NAME);
            intent.putExtra("directory", dir.getAbsolutePath());
            intent.putExtra("is_apk", IS_APK);
            activity.startService(intent);
        } catch (Throwable e) {
            Log.e(TAG, "DownloadFile failed", e);
            try {
                hubDB.getInstance(activity).updateAppParam("SYS", "SYS", 100, "N");
                SYSTEM_SETTINGS.put(100, "N");
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                if (launcher != null) launcher.launch(view);
                else activity.startActivity(view);
            } catch (Throwable ex) {
                Toast.makeText(activity, "Download failed: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // =============================================================================================
    // Helpers
    // =============================================================================================

    private static SparseArray<String> access(hubDB myDB, String CO, String BRANCH, String USERCODE, String MOD) {
        if (USERCODE == null || USERCODE.isEmpty()) return new SparseArray<>();
        return nn(myDB.getSysUserAccess(CO, BRANCH, USERCODE, MOD));
    }

    private static SparseArray<String> userParams(hubDB myDB, String CO, String BRANCH, String USERCODE, String MOD) {
        SparseArray<String> map = new SparseArray<>();
        if (USERCODE == null || USERCODE.isEmpty()) return map;
        List<za.co.melsania.genesissystems.model.SysParameter> list = myDB.searchSysUserParams(CO, BRANCH, USERCODE, MOD, "", 1, Integer.MAX_VALUE);
        if (list != null) {
            for (za.co.melsania.genesissystems.model.SysParameter p : list) {
                map.put(p.paramNO, p.paramValue == null ? "" : p.paramValue);
            }
        }
        return map;
    }

    private static SparseArray<String> nn(SparseArray<String> map) {
        return map == null ? new SparseArray<>() : map;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Utils.String2Int(x[i]) : 0, i < y.length ? Utils.String2Int(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static File appFolder(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (dir == null) dir = new File(context.getFilesDir(), name);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }
}
