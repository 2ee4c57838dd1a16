/*
 * Routes each incoming MQTT JSON payload by its ACTION field. A fixed set of maintenance actions
 * is handled directly and ends the dispatch: trigger runs, re-setup, template, token and chat-shop
 * refreshes, sign-out, peripherals and ad display. Every other action may first raise a system
 * notification and then goes through handleDefault, which records server triggers, may play a
 * confirmation tone and rebroadcasts the payload as an in-process intent. Network and database
 * refreshes run as RxJava callables on the io scheduler, all tracked in one CompositeDisposable
 * that dispose() cancels. Handlers share the GENESIS statics (CurrentProfile, connection,
 * SYSTEM_SETTINGS) and write to the local hubDB.
 */
package za.co.melsania.genesissystems.control;

import static za.co.melsania.genesissystems.GENESIS.CURRENT_APPID;
import static za.co.melsania.genesissystems.GENESIS.mqttServiceHelper;
import static za.co.melsania.genesissystems.control.DisplayUtils.SecondaryDisplay_Image;
import static za.co.melsania.genesissystems.control.DisplayUtils.SecondaryDisplay_Video;
import static za.co.melsania.genesissystems.control.JSONObjectConvert.JSON2BRANCH;
import static za.co.melsania.genesissystems.control.JSONObjectConvert.JSON2COMPANY;
import static za.co.melsania.genesissystems.control.JSONObjectConvert.JSON2SYSBRSHARE;
import static za.co.melsania.genesissystems.control.JSONObjectConvert.JSON2TEMPSTORE;
import static za.co.melsania.genesissystems.control.ObjectJsonUtils.JSON_Double;
import static za.co.melsania.genesissystems.control.ObjectJsonUtils.JSON_Int;
import static za.co.melsania.genesissystems.control.ObjectJsonUtils.JSON_JSONObject;
import static za.co.melsania.genesissystems.control.ObjectJsonUtils.JSON_String;
import static za.co.melsania.genesissystems.control.Utils.CombineURL;
import static za.co.melsania.genesissystems.control.Utils.Number_Map_String;
import static za.co.melsania.genesissystems.control.Utils.String2Int;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.graphics.drawable.IconCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DevPeripheral;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.ServerTrigger;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.model.vcAppUserAuth;
import za.co.melsania.genesissystems.widgets.MyApp;

/**
 * CommandDispatcher - Handles routing of MQTT commands and JSON payloads.
 *
 * <p>Heavy database and network work is run on {@link Schedulers#io()} and observed on
 * {@link AndroidSchedulers#mainThread()}.</p>
 */
public class CommandDispatcher {

    private static final String TAG = "CommandDispatcher";

    // Allowlist of broadcastable MQTT action types
    private static final Set<String> ALLOWED_ACTION_TYPES = new HashSet<>(Arrays.asList(
            "ORDER", "ORDERS", "PARKSALE", "PARKGRV",
            "AUTHOTP", "OTP", "USEROTP", "DEBOTP", "AUTHREQ", "REQUEST", "AUTHEND",
            "SVMJOB", "SVMJOBTEAM", "SVMJOBLINE", "SVMTICKET", "SVM",
            "INFO", "ALERT", "ERROR", "NOTIFY",
            "APPUPDATE", "SIGNOUT"
    ));

    /**
     * Subset of ALLOWED_ACTION_TYPES. handleDefault broadcasts these actions without checking that
     * the payload's CO and BRANCH match the current profile, so sign-outs, OTP and alert messages
     * reach listeners whatever company or branch they were sent for. The lookup is case-sensitive,
     * so "otp" in lower case does not match.
     */
    private static final Set<String> ALLOWED_ACTION_PLAIN = new HashSet<>(Arrays.asList(
            "AUTHOTP", "OTP", "USEROTP", "DEBOTP", "AUTHREQ", "REQUEST", "AUTHEND",
            "INFO", "ALERT", "ERROR", "NOTIFY", "APPUPDATE", "SIGNOUT"
    ));

    /**
     * Root-level payload keys that handlePushNotification copies into the notification's DATA_SET
     * when DATA_SET lacks them. This lets whoever opens the notification read every value from one
     * object.
     */
    private static final String[] NOTIFICATION_FIELDS = {
            "ACTION", "ACTION_TYPE", "PARAM1", "PARAM2", "PARAM3",
            "PARAM4", "PARAM5", "TXTP", "DOCNO", "OTP",
            "OTP_APPID", "OTP_CO", "OTP_BRANCH", "OTP_USERCODE",
            "OTP_CUSTOMER_NO", "OTP_USERNAME", "OTP_REQUEST_TYPE",
            "OTP_REQUEST_BODY", "OTP_REQUEST_OPTIONS", "OTP_REQUEST_TIMEOUT",
            "OTP_LINK_TYPE", "OTP_ACCOUNT",
            "SENDER_USERCODE", "RECEIVER_USERCODE"
    };

    private final Context context;
    private final hubDB myDB;
    private final documentDB DOCDB;
    private final ServiceTask svrTask;
    /**
     * Used only by handleAdsDisplay to show images or videos on a secondary display.
     */
    private final DisplayManager displayManager;
    /**
     * Intent action for trigger broadcasts, built from the package name so the action name is
     * specific to this application package.
     */
    private final String mqttTriggerAction;

    // In-flight Rx tasks, cancelled by dispose()
    private final CompositeDisposable disposables = new CompositeDisposable();

    // Notification icon, loaded on first use and reused for every notification
    private IconCompat cachedNotificationIcon;

    public CommandDispatcher(Context context, hubDB myDB, documentDB DOCDB, stockDB STKDB,
                              accountDB ACCDB, ServiceTask svrTask) {
        this.context = context;
        this.myDB = myDB;
        this.DOCDB = DOCDB;
        this.svrTask = svrTask;
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Example: package name "x.y" gives the action "x.y.mqtt_trigger", which
        // broadcastMqttTrigger uses both as the constructor argument and in setAction.
        this.mqttTriggerAction = context.getPackageName() + ".mqtt_trigger";
    }

    /**
     * Cancels all in-flight Rx tasks.
     */
    public void dispose() {
        // Once a CompositeDisposable is disposed, RxJava disposes anything added to it afterwards
        // straight away. Handlers that start Rx work after this call are therefore cancelled at
        // once, not run.
        disposables.dispose();
    }

    /**
     * Entry point for one message. It reads all routing fields once, computes the stale flag,
     * syncs app-user auth for OTP-style actions and then routes by ACTION. Any throwable from any
     * step is caught by the outer catch, so a malformed payload is logged and dropped instead of
     * reaching the MQTT caller.
     */
    public void dispatchCommand(String topic, JsonObject payload) {
        try {
            String action = JSON_String(payload, "ACTION");
            String txtp = JSON_String(payload, "TXTP");
            String docNo = JSON_String(payload, "DOCNO");
            String otp = JSON_String(payload, "OTP");
            String otpAppId = JSON_String(payload, "OTP_APPID");
            String otpCO = JSON_String(payload, "OTP_CO");
            String otpBranch = JSON_String(payload, "OTP_BRANCH");
            String otpUserCode = JSON_String(payload, "OTP_USERCODE");
            String otpCustomerNo = JSON_String(payload, "OTP_CUSTOMER_NO");
            String otpUsername = JSON_String(payload, "OTP_USERNAME");
            String otpAccount = JSON_String(payload, "OTP_ACCOUNT");
            String otpLinkType = JSON_String(payload, "OTP_LINK_TYPE");
            String otpRequestType = JSON_String(payload, "OTP_REQUEST_TYPE");
            String otpRequestBody = JSON_String(payload, "OTP_REQUEST_BODY");
            String otpRequestOptions = JSON_String(payload, "OTP_REQUEST_OPTIONS");
            // Read as an int, unlike the other OTP fields, and passed unchanged into the
            // OTP_REQUEST_TIMEOUT extra of the broadcast intent.
            int otpRequestTimeout = JSON_Int(payload, "OTP_REQUEST_TIMEOUT");
            String taskTime = JSON_String(payload, "TASK_TIME");

            // Both flags are true only for the text "Y" in any letter case. Any other value,
            // including an empty string, counts as false.
            boolean isTrigger = JSON_String(payload, "IS_TRIGGER").equalsIgnoreCase("Y");
            boolean isNotification = JSON_String(payload, "IS_NOTIFICATION").equalsIgnoreCase("Y");
            boolean isStale = false;

            // A message is stale when TASK_TIME is at least 15 whole minutes in the past. Example:
            // TASK_TIME 10:00:00 received at 10:15:30 gives 930000 ms, which is 15 minutes, so it
            // is stale. At 10:14:59 it is 14 minutes and not stale. A future TASK_TIME gives a
            // negative difference and is never stale.
            if (!taskTime.isEmpty()) {
                try {
                    // TASK_TIME must use the pattern yyyy/MM/dd HH:mm:ss. If parsing fails, the
                    // error is logged and isStale stays false, so the message is treated as fresh.
                    Date taskDate = Utils.String2Date("yyyy/MM/dd HH:mm:ss", taskTime);
                    long diffMillis = new Date().getTime() - taskDate.getTime();
                    long diffMinutes = diffMillis / (60 * 1000);
                    if (diffMinutes >= 15) {
                        isStale = true;
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "Error parsing TASK_TIME", e);
                }
            }

            // Handle OTP/Auth Sync
            try {
                // For these five auth actions, the local copy of the app-user auth record is
                // refreshed before routing. Listeners woken by the later broadcast can then read
                // the updated row from hubDB. The comparison ignores letter case, unlike the
                // broadcast allowlists.
                if (action.equalsIgnoreCase("AUTHEND") || action.equalsIgnoreCase("AUTHREQ") ||
                        action.equalsIgnoreCase("OTP") || action.equalsIgnoreCase("DEBOTP") ||
                        action.equalsIgnoreCase("USEROTP")) {

                    // All three identifiers are required to look up the record. If any one is
                    // empty, the sync is skipped silently and routing still continues.
                    if (!otpAppId.isEmpty() && !otpCustomerNo.isEmpty() && !otpUserCode.isEmpty()) {
                        // This lookup runs on whatever thread called dispatchCommand, not on an Rx
                        // scheduler, so routing waits for it to finish. A null result leaves the
                        // local table unchanged.
                        vcAppUserAuth V = GENESIS.connection.GetAppUserAuth(otpAppId, otpCustomerNo,
                                otpCO, otpBranch, otpUserCode, otpAccount, otpLinkType, otpUsername);
                        if (V != null) {
                            myDB.updateAppUserAuth(V);
                            Log.d("MQTT_AUTH", action + " - " + V.RecID + " [UPDATED]");
                        }
                    }
                }
            } catch (Throwable e) {
                // Auth sync failures are caught separately, so the command is still routed even
                // when the server lookup fails.
                Log.e("MQTT_AUTH", e.getMessage());
            }

            Log.d(TAG, "Dispatching command: " + action);

            // 1. Handle specific mandatory actions
            switch (action.toUpperCase()) {
                // The action is upper-cased before this switch, so "trigger" and "Trigger" match
                // too. Each case returns, which means these actions never raise the generic push
                // notification and never reach handleDefault or its trigger recording and
                // broadcasting.
                case "TRIGGER":
                    handleTrigger();
                    return;
                case "RE-SETUP":
                    handleReSetup();
                    return;
                case "RE-TRIGGER":
                    handleReTrigger();
                    return;
                case "RE-TEMPLATE":
                    handleReTemplate();
                    return;
                // SIGNOUT is routed here in any letter case. Its later broadcast, however, checks
                // the payload's raw ACTION against ALLOWED_ACTION_TYPES, which only holds the
                // upper-case spelling.
                case "SIGNOUT":
                    handleSignOut(payload, txtp, docNo, otp, otpAppId, otpCO, otpBranch,
                            otpUserCode, otpAccount, otpLinkType, otpCustomerNo, otpUsername,
                            otpRequestType, otpRequestBody, otpRequestOptions, otpRequestTimeout);
                    return;
                // Both spellings of each alias below lead to the same handler.
                case "UPDATETOKENS":
                case "UPDATE-TOKENS":
                    handleUpdateTokens();
                    return;
                case "UPDATEGENCHATSHOP":
                case "UPDATE-GENCHAT-SHOP":
                    handleUpdateGenChatShop();
                    return;
                case "BACKGROUND-NOTIFICATION":
                    // BACKGROUND-NOTIFICATION: only forward when the app is not in the
                    // foreground.
                    if (!MyApp.isAppInForeground() && isNotification) {
                        // This goes out as a package-restricted system broadcast through the MQTT
                        // service, not through LocalBroadcastManager. The whole payload travels as
                        // JSON text in the "message" extra.
                        Intent bgIntent = new Intent("MQTT_BACKGROUND_NOTIFICATION");
                        bgIntent.setPackage(context.getPackageName());
                        bgIntent.putExtra("message", payload.toString());
                        mqttServiceHelper.myService.sendBroadcast(bgIntent);
                    }
                    return;
                // The payload goes on to handlePeripherals, which reads its own sub-action from
                // the same payload.
                case "PERIPHERALS":
                case "PERIPHERAL":
                    handlePeripherals(payload);
                    return;
                case "ADSDISPLAY":
                case "ADS-DISPLAY":
                    handleAdsDisplay(payload);
                    return;
            }

            // Show a system notification while the app is in the background
            try {
                // System notifications are shown only when the app is in the background and the
                // sender set IS_NOTIFICATION to Y. The stale check happens inside
                // handlePushNotification.
                if (!MyApp.isAppInForeground() && isNotification) {
                    handlePushNotification(payload, action, isStale);
                }
            } catch (Throwable e) {
                // A notification failure is logged here and does not stop the default handling
                // that follows.
                Log.e("NOTIFICATION", e.getMessage());
            }

            // 2. Handle Default Action parsing (Trigger mechanism, broadcasting)
            handleDefault(topic, payload, action, txtp, docNo, otp,
                    otpAppId, otpCO, otpBranch, otpUserCode, otpAccount, otpLinkType,
                    otpCustomerNo, otpUsername, otpRequestType, otpRequestBody, otpRequestOptions,
                    otpRequestTimeout, isTrigger, isStale);

        } catch (Throwable e) {
            // Last-resort catch for the whole dispatch. Nothing is rethrown to the caller.
            Log.e(TAG, "Error in dispatchCommand", e);
        }
    }

    /**
     * Chooses a notification slot and sound, merges the root fields into DATA_SET, then either
     * cancels existing notifications (AUTHEND, ENDDOC) or posts a new one through the MQTT
     * service. Stale messages return before anything is done, so an old AUTHEND or ENDDOC does not
     * cancel anything either.
     */
    private void handlePushNotification(JsonObject payload, String action, boolean isStale) {
        if (isStale) return;

        // Use cached icon - load once, reuse for every notification
        if (cachedNotificationIcon == null) {
            // The drawable is converted at its own intrinsic size only once per dispatcher. Later
            // notifications reuse cachedNotificationIcon.
            Drawable notIcon = Utils.getDrawable(context, R.drawable.power_logo_64);
            cachedNotificationIcon = Utils.drawableToIconCompat(
                    notIcon, notIcon.getIntrinsicWidth(), notIcon.getIntrinsicHeight());
        }
        IconCompat notificationIcon = cachedNotificationIcon;
        // notiId > 0 reuses that specific slot; otherwise a unique timestamp slot is used.
        int notiId   = JSON_Int(payload, "NOTI_ID");
        boolean sound = JSON_String(payload, "NOTI_SOUND").equalsIgnoreCase("Y");
        String docNo  = JSON_String(payload, "DOCNO");

        // A positive NOTI_ID lets the sender replace an earlier notification in the same slot.
        // Zero or a negative value falls back to the current time in milliseconds cast to int,
        // which keeps only the low 32 bits, so this id can be negative.
        int step1NotificationId = notiId > 0 ? notiId : (int) System.currentTimeMillis();

        // Action-specific overrides for the notification slot and sound.
        int notificationId = step1NotificationId;
        try {
            // This switch compares the raw action exactly, so only upper-case actions get these
            // overrides. A lower-case "otp" keeps the NOTI_ID or timestamp slot.
            switch (action) {
                // OTP-type actions always use slot 101 with sound on, even if NOTI_ID is given, so
                // a newer OTP replaces the previous one. AUTHEND later cancels this slot.
                case "OTP":
                case "AUTHOTP":
                    sound = true;
                    notificationId = 101; // High urgency specific slot for OTP
                    break;
                case "REQUEST":
                case "AUTHREQ":
                    sound = true;
                    notificationId = 102; // High urgency specific slot for Auth Request
                    break;
                case "ORDER":
                case "ENDDOC":
                case "GRV":
                case "PARKSALE":
                case "PARKGRV":
                    // If DOCNO is provided, reuse its slot to allow updates.
                    // Otherwise, use a unique timestamp slot.
                    notificationId = Utils.String2Int(docNo);
                    // Example: DOCNO "1234" gives slot 1234, so a later ENDDOC with DOCNO "1234"
                    // cancels that same notification. A DOCNO that does not convert to a positive
                    // number falls back to a timestamp slot.
                    if (notificationId <= 0) notificationId = (int) System.currentTimeMillis();
                    break;
            }
        } catch (Throwable e) {
            Log.e(TAG, "Error setting notification ID", e);
        }
        String title = JSON_String(payload, "TITLE");
        String body = JSON_String(payload, "MESSAGE");
        // A missing DATA_SET becomes an empty object, so the merge below always has a target.
        JsonObject dataObject = JSON_JSONObject(payload, "DATA_SET");
        if (dataObject == null) dataObject = new JsonObject();

        // Mirror root-level fields into DATA_SET so consumer logic can read a single source.
        try {
            // Keys that already exist in DATA_SET win over the root values. Example: DATA_SET
            // {"DOCNO":"A1"} with root DOCNO "B2" keeps "A1". A root key missing from the payload
            // is added as whatever JSON_String returns for it.
            for (String fieldName : NOTIFICATION_FIELDS) {
                if (!dataObject.has(fieldName)) {
                    dataObject.add(fieldName, new JsonPrimitive(JSON_String(payload, fieldName)));
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "notification field population failed", e);
        }

        // AUTHEND clears both fixed urgent slots, 101 (OTP) and 102 (auth request), instead of
        // posting anything new.
        if (action.equalsIgnoreCase("AUTHEND")) {
            int[] ids = {101, 102};
            mqttServiceHelper.myService.cancelNotification(ids);
        } else if (action.equalsIgnoreCase("ENDDOC")) {
            int[] ids = {notificationId};
            mqttServiceHelper.myService.cancelNotification(ids);
        } else {
            // Posting also requires the allow_background_notification string resource to read Y.
            // This is a build-time resource, not a server setting.
            if (context.getString(R.string.allow_background_notification).equalsIgnoreCase("Y")) {
                mqttServiceHelper.myService.sendNotification(
                        sound,
                        notificationIcon,
                        context.getString(R.string.app_name),
                        notificationId,
                        title, body, dataObject
                );
            }
        }
    }

    /**
     * Downloads the shop templates for the current profile's company, branch and profile group and
     * replaces the local template store with them. The work runs on the io scheduler. Without a
     * current profile nothing is requested, and the result is still marked done.
     */
    private void handleReTemplate() {
        try {
            disposables.add(Observable.fromCallable(() -> {
                        SparseArray<String> S = new SparseArray<>();
                        try {
                            // Template requests go to the server URL with "V2" appended, which is
                            // the same base that handleReSetup uses.
                            String serverURLV2 = GENESIS.connection.ServerURL + "V2";
                            JSONObject mainPostData = GENESIS.connection.getMainPostObject();
                            if (GENESIS.CurrentProfile != null) {
                                String ServerCO = GENESIS.CurrentProfile.CO;
                                String ServerBranch = GENESIS.CurrentProfile.BRANCH;

                                // Global connection parameters come first, then co_code,
                                // branch_code and group identify whose templates to return.
                                String getURL = CombineURL(serverURLV2, "GET-APPSTORE/SHOPTEMPLATES");
                                ListMultimap<String, String> data = ArrayListMultimap.create();
                                data = GENESIS.connection.AddGlobalParams(data, false);
                                data.put("co_code", ServerCO);
                                data.put("branch_code", ServerBranch);
                                data.put("group", GENESIS.CurrentProfile.PROFILE_GROUP);
                                JsonObject D = GENESIS.connection.web.HttpRequestJsonObject(getURL, data, mainPostData.toString());
                                if (D != null) {
                                    String CODE = JSON_String(D, "CODE");
                                    // Existing templates are kept unless the reply has CODE "0"
                                    // and RESULT is a JSON array. A failed or empty-bodied request
                                    // leaves the old store in place.
                                    if (CODE.equalsIgnoreCase("0")) {
                                        if (D.get("RESULT") instanceof JsonArray) {
                                            JsonArray arrData = D.getAsJsonArray("RESULT");
                                            // The store is cleared before the rows are inserted,
                                            // so templates the server no longer returns are
                                            // removed. An empty RESULT array leaves the store
                                            // empty.
                                            myDB.clearTemplateStores();
                                            for (int pos = 0; pos < arrData.size(); pos++) {
                                                JsonObject jObj = arrData.get(pos).getAsJsonObject();
                                                if (jObj != null) {
                                                    TemplateStore template = JSON2TEMPSTORE(jObj);
                                                    // Rows without a Code are skipped, so a partly
                                                    // filled server row cannot create a keyless
                                                    // template.
                                                    if (!template.Code.isEmpty()) {
                                                        myDB.updateTemplateStore(template);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Key 0 holds the status code and key 1 the message. "0"/"Done" is
                            // written whenever no exception was thrown, including when there is no
                            // profile or the server refused.
                            S.put(0, "0");
                            S.put(1, "Done");

                        } catch (Throwable e) {
                            // Exceptions become an "X-NULL" status holding the exception message,
                            // so they reach the SparseArray and not Rx onError.
                            S.put(0, "X-NULL");
                            S.put(1, e.getMessage());
                        }
                        // The returned SparseArray is discarded by the empty onNext callback.
                        // onError only logs failures that escape the callable.
                        return S;
                    }
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    numbers -> {

                    }, throwable -> Log.e(TAG, "async task failed", throwable)));

        } catch (Throwable e) {
            Log.e(TAG, "Exception in handleReTrigger", e);
        }
    }

    /**
     * Applies a peripheral command taken from the payload's ACTION. UPDATE inserts or updates a
     * device row, DELETE removes one by code, and DEFAULT makes a device the default printer of a
     * given kind. Any other value does nothing.
     */
    private void handlePeripherals(JsonObject payload) {
        String cmdAction = JSON_String(payload, "ACTION");

        if (cmdAction.equalsIgnoreCase("UPDATE")) {
            DevPeripheral dev = new DevPeripheral();
            dev.DEVICE_TYPE = JSON_String(payload, "DEVICE_TYPE");
            // The sequence number is the highest stored SEQ for this device type plus one.
            // Example: an existing PRINTER at SEQ 3 gives 4. It is computed before validation, but
            // is only stored if validation passes.
            dev.SEQ = myDB.lastPeripheral_SEQ(dev.DEVICE_TYPE) + 1;
            dev.DEVICE_CODE = JSON_String(payload, "DEVICE_CODE");
            dev.DEVICE_NAME = JSON_String(payload, "DEVICE_NAME");
            dev.COM_TYPE = JSON_String(payload, "COM_TYPE");
            dev.DEVICE_HOST = JSON_String(payload, "DEVICE_HOST");
            dev.DEVICE_PORT = JSON_String(payload, "DEVICE_PORT");
            dev.DEVICE_MACID = JSON_String(payload, "DEVICE_MACID");
            dev.DEVICE_PRODUCT_ID = String2Int(JSON_String(payload, "DEVICE_PRODUCT_ID"));
            dev.DEVICE_VENDOR_ID = String2Int(JSON_String(payload, "DEVICE_VENDOR_ID"));
            dev.DEVICE_SERIAL_PATH = JSON_String(payload, "DEVICE_SERIAL_PATH");
            dev.DEVICE_BAUD_RATE = String2Int(JSON_String(payload, "DEVICE_BAUD_RATE"));

            // Basic Validation
            if (dev.DEVICE_CODE.isEmpty() || dev.DEVICE_TYPE.isEmpty() || dev.COM_TYPE.isEmpty()) {
                return;
            }
            // Only reached when DEVICE_CODE, DEVICE_TYPE and COM_TYPE are all non-empty. Numeric
            // fields that fail String2Int are stored as whatever that helper returns.
            myDB.updatePeripheral(dev);
            String msg = "Peripheral(" + dev.DEVICE_NAME + ") Updated";
            Log.d("PERIPHERAL", msg);

        } else if (cmdAction.equalsIgnoreCase("DELETE")) {
            // Deletion is keyed by device code alone. An empty code returns without touching the
            // database.
            String deviceCode = JSON_String(payload, "DEVICE_CODE");
            if (deviceCode.isEmpty()) {
                return;
            }

            myDB.deletePeripheral(deviceCode);
            String msg = "Peripheral(" + deviceCode + ") Removed";
            Log.d("PERIPHERAL", msg);
        } else if (cmdAction.equalsIgnoreCase("DEFAULT")) {
            // Only PRINTER defaults are stored. Any other DEVICE_TYPE, or a PRINTER_TYPE outside
            // SLIP, CAGE and LABEL, is ignored without logging.
            String deviceType = JSON_String(payload, "DEVICE_TYPE");
            String deviceCode = JSON_String(payload, "DEVICE_CODE");

            if (deviceCode.isEmpty()) {
                return;
            }
            if (deviceType.equalsIgnoreCase("PRINTER")) {
                String printerType = JSON_String(payload, "PRINTER_TYPE");

                if (printerType.equalsIgnoreCase("SLIP")) {
                    // Each printer kind is saved as a SYS/SYS app parameter with its own number:
                    // SLIP in 1200, CAGE in 1201, LABEL in 1202. The value stored is the device
                    // code.
                    myDB.updateAppParam("SYS", "SYS", 1200, deviceCode);
                } else if (printerType.equalsIgnoreCase("CAGE")) {
                    myDB.updateAppParam("SYS", "SYS", 1201, deviceCode);
                } else if (printerType.equalsIgnoreCase("LABEL")) {
                    myDB.updateAppParam("SYS", "SYS", 1202, deviceCode);
                }
            }
        }
    }

    /**
     * Rebuilds the device setup from the server in the background. It clears tokens, validates the
     * current profile by shop code or customer number, rewrites the local profile from the
     * validation reply, then imports companies, branches, shared branches and chat shops. The
     * steps must run in this order: the imports use the rewritten profile P for their requests,
     * and they only start once the profile update succeeds.
     */
    private void handleReSetup() {
        try {
            disposables.add(Observable.fromCallable(() -> {
                        SparseArray<String> S = new SparseArray<>();
                        String serverCO = "";
                        String serverBranch = "";
                        String profileGroup = "";
                        try {
                            // Step 0: Clear Tokens
                            GENESIS.ClearTokens(myDB);
                            // Tokens are cleared before this check, so even without a current
                            // profile the tokens are gone and the result still reads "Done".
                            if (GENESIS.CurrentProfile != null) {
                                // Step 1: Download Setup
                                String serverURL = GENESIS.connection.ServerURL;
                                String serverURLV2 = serverURL + "V2";
                                JSONObject mainPostData = GENESIS.connection.getMainPostObject();
                                String code = "";

                                String name;
                                if (GENESIS.CurrentProfile != null) {
                                    // A non-empty S2SCODE selects validation by shop code.
                                    // Otherwise validation uses the stored CO, BRANCH and
                                    // ServerCode. Both paths fill the same SparseArray keys.
                                    if (!GENESIS.CurrentProfile.S2SCODE.isEmpty()) {
                                        Log.i("SETUP", "Import Setup Profile[ShopCode]");
                                        S = GENESIS.connection.ValidateClientShopCode(myDB, GENESIS.CurrentProfile.ServerProtocol,
                                                GENESIS.CurrentProfile.S2SCODE, GENESIS.CurrentProfile.PROFILE_GROUP,
                                                GENESIS.CurrentProfile.Account);

                                        // Reply keys read here: 0 is the status code, 10 the
                                        // company, 11 the branch and 13 the profile group, which
                                        // is upper-cased.
                                        code = Number_Map_String(S, 0);
                                        serverCO = Number_Map_String(S, 10);
                                        serverBranch = Number_Map_String(S, 11);
                                        profileGroup = Number_Map_String(S, 13).toUpperCase();

                                    } else {
                                        Log.i("SETUP", "Import Setup Profile[Customer Number]");
                                        S = GENESIS.connection.ValidateClient(myDB, GENESIS.CurrentProfile.ServerProtocol, GENESIS.CurrentProfile.CO,
                                                GENESIS.CurrentProfile.BRANCH, GENESIS.CurrentProfile.ServerCode, GENESIS.CurrentProfile.Account);

                                        code = Number_Map_String(S, 0);
                                        serverCO = Number_Map_String(S, 10);
                                        serverBranch = Number_Map_String(S, 11);
                                        profileGroup = Number_Map_String(S, 13).toUpperCase();
                                    }
                                }

                                // An empty group becomes "GENESIS", both locally and in S. The
                                // profile written below then always has a group.
                                if (profileGroup.isEmpty()) {
                                    profileGroup = "GENESIS";
                                    S.put(13, "GENESIS");
                                }

                                // Nothing local changes unless validation returned "0". Any other
                                // code skips straight to the "Done" result, with only the tokens
                                // cleared.
                                if (code.equalsIgnoreCase("0")) {
                                    if (GENESIS.CurrentProfile != null) {
                                        // Keys 88 and 89 supply the template company and branch,
                                        // which are stored on the new profile.
                                        String TEMPLATE_CO = Number_Map_String(S, 88);
                                        String TEMPLATE_BRANCH = Number_Map_String(S, 89);

                                        // Branches are cleared only once the branch reply is a
                                        // "0" with a RESULT array. Companies and shared branches
                                        // are not cleared first, so rows are only updated or
                                        // added.
                                        try {

                                            // Remaining reply keys: 2 is the name, 3 the server
                                            // host, 4 to 8 the primary database host, port, name,
                                            // user and password, 9 the protocol, 12 the server
                                            // code and 14 the shop code.
                                            String hostName = Number_Map_String(S, 3);
                                            String databaseHost = Number_Map_String(S, 4);
                                            String databasePort = Number_Map_String(S, 5);
                                            String databaseName = Number_Map_String(S, 6);
                                            String databaseUser = Number_Map_String(S, 7);
                                            String databasePassword = Number_Map_String(S, 8);
                                            String serverProtocol = Number_Map_String(S, 9);
                                            name = Number_Map_String(S, 2);
                                            String ServerCode = Number_Map_String(S, 12);
                                            // The shop code is upper-cased. An empty value falls
                                            // back to the current S2SCODE, so a reply without one
                                            // does not erase it.
                                            String shopCode = Number_Map_String(S, 14).toUpperCase();
                                            // Keep the existing S2SCODE if the server returns none
                                            if (shopCode.isEmpty()) {
                                                shopCode = GENESIS.CurrentProfile.S2SCODE;
                                            }

                                            // Update Profile
                                            AppProfile P = new AppProfile();
                                            // Reusing the current RecID makes updateAppProfile_ID
                                            // overwrite the existing profile row instead of adding
                                            // a new one. The Account also carries over from the
                                            // current profile.
                                            P.RecID = GENESIS.CurrentProfile.RecID;
                                            P.CO = serverCO;
                                            P.BRANCH = serverBranch;
                                            P.AppID = CURRENT_APPID;
                                            P.S2SCODE = shopCode;
                                            P.PROFILE_GROUP = profileGroup;
                                            P.ServerCode = ServerCode;
                                            P.Account = GENESIS.CurrentProfile.Account;
                                            P.Name = name;
                                            P.ServerHost = hostName;
                                            P.ServerProtocol = serverProtocol;
                                            P.Primary_DB_HOST = databaseHost;
                                            P.Primary_DB_PORT = databasePort;
                                            P.Primary_DB_USER = databaseUser;
                                            P.Primary_DB_PWD = databasePassword;
                                            P.Primary_DB_NAME = databaseName;
                                            // The profile row is stamped with the fixed user
                                            // "SYS".
                                            P.DTOUSER = "SYS";
                                            P.TEMPLATE_CO = TEMPLATE_CO;
                                            P.TEMPLATE_BRANCH = TEMPLATE_BRANCH;

                                            // First update check
                                            if (myDB.updateAppProfile_ID(P)) {

                                                // Import Company
                                                Log.i("SETUP", "Import Company");
                                                // This block runs only when updateAppProfile_ID
                                                // reported success. Each import sends its request
                                                // using the new profile P, so the freshly returned
                                                // host and protocol are already used.
                                                String getURL = CombineURL(serverURLV2, "LOCAL-GET/COMPANY");
                                                ListMultimap data = ArrayListMultimap.create();
                                                // Companies are updated or added row by row and are
                                                // never cleared first, so companies the server drops
                                                // stay in the local table.
                                                data = GENESIS.connection.AddGlobalParams(P, data, false);
                                                data.put("co_code", serverCO);
                                                JsonObject D = GENESIS.connection.web.HttpRequestJsonObject(P, getURL, data, mainPostData.toString());
                                                if (D != null) {
                                                    code = JSON_String(D, "CODE");
                                                    if (code.equalsIgnoreCase("0")) {
                                                        if (D.get("RESULT") instanceof JsonArray) {
                                                            JsonArray arrData = D.getAsJsonArray("RESULT");
                                                            for (int pos = 0; pos < arrData.size(); pos++) {
                                                                JsonObject jObj = arrData.get(pos).getAsJsonObject();
                                                                if (jObj != null) {
                                                                    SysCompany COM = JSON2COMPANY(jObj);
                                                                    // Company rows with an empty CO are skipped.
                                                                    if (!COM.CO.isEmpty()) {
                                                                        String CoName = COM.CONAME;
                                                                        String Co = COM.CO;
                                                                        myDB.updateSysCompany(COM);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        name = JSON_String(D, "MESSAGE");
                                                    }
                                                }
                                                // Import Branches
                                                Log.i("SETUP", "Import Branches");
                                                getURL = CombineURL(serverURLV2, "LOCAL-GET/BRANCHES");
                                                data = ArrayListMultimap.create();
                                                data = GENESIS.connection.AddGlobalParams(P, data, false);
                                                data.put("co_code", serverCO);
                                                data.put("branch_code", serverBranch);
                                                D = GENESIS.connection.web.HttpRequestJsonObject(P, getURL, data, mainPostData.toString());
                                                if (D != null) {
                                                    code = JSON_String(D, "CODE");
                                                    if (code.equalsIgnoreCase("0")) {
                                                        if (D.get("RESULT") instanceof JsonArray) {
                                                            JsonArray arrData = D.getAsJsonArray("RESULT");
                                                            // Branches are the only import cleared before
                                                            // writing, and only after a "0" reply with a RESULT
                                                            // array. Rows with an empty CO are then skipped.
                                                            myDB.clearSysBranch();
                                                            for (int pos = 0; pos < arrData.size(); pos++) {
                                                                JsonObject jObj = arrData.get(pos).getAsJsonObject();
                                                                if (jObj != null) {
                                                                    SysBranch BR = JSON2BRANCH(jObj);
                                                                    if (!BR.CO.isEmpty()) {
                                                                        myDB.updateSysBranch(BR);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // Import Shared Branches
                                                Log.i("SETUP", "Import Shared Branch");
                                                getURL = CombineURL(serverURLV2, "LOCAL-GET/SHAREDBRANCH");
                                                data = ArrayListMultimap.create();
                                                data = GENESIS.connection.AddGlobalParams(P, data, false);
                                                data.put("co_code", serverCO);
                                                data.put("branch_code", serverBranch);
                                                D = GENESIS.connection.web.HttpRequestJsonObject(P, getURL, data, mainPostData.toString());
                                                if (D != null) {
                                                    code = JSON_String(D, "CODE");
                                                    if (code.equalsIgnoreCase("0")) {
                                                        if (D.get("RESULT") instanceof JsonArray) {
                                                            JsonArray arrData = D.getAsJsonArray("RESULT");
                                                            for (int pos = 0; pos < arrData.size(); pos++) {
                                                                JsonObject jObj = arrData.get(pos).getAsJsonObject();
                                                                if (jObj != null) {
                                                                    SYSBRSHARE BR = JSON2SYSBRSHARE(jObj);
                                                                    if (!BR.CO.isEmpty()) {
                                                                        // Shared branches, like companies, are only updated
                                                                        // or added and are never cleared.
                                                                        myDB.updateSysBrShare(BR);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // Import GenChat Shops
                                                if (!shopCode.isEmpty()) {
                                                    Log.i("SETUP", "Import genChat Shops");
                                                    // Chat shops are refreshed with the resolved shop
                                                    // code and only when one exists.
                                                    GENESIS.connection.CheckGenChatShops(myDB, shopCode);
                                                }
                                            }
                                        } catch (Throwable e) {
                                            // Import failures are only logged. The outer result is
                                            // still set to "0"/"Done" afterwards, unless logging
                                            // itself throws, in which case S becomes "X-NULL" and
                                            // is returned early.
                                            try {
                                                Log.e("SETUP", e.getMessage());
                                            } catch (Throwable ee) {
                                                S.put(0, "X-NULL");
                                                S.put(1, ee.getMessage());
                                                return S;
                                            }
                                        }
                                    }
                                }
                            }
                            // This overwrites the validation code in key 0 with "0" and key 1 with
                            // "Done", so the returned status no longer shows the server's reply.
                            S.put(0, "0");
                            S.put(1, "Done");

                        } catch (Throwable e) {
                            // Only failures outside the inner import catch land here, for example
                            // in ClearTokens or validation.
                            S.put(0, "X-NULL");
                            S.put(1, e.getMessage());
                        }
                        return S;
                    }
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    numbers -> {

                    }, throwable -> Log.e(TAG, "async task failed", throwable)));

        } catch (Throwable e) {
            Log.e(TAG, "Exception in handleReSetup", e);
        }
    }

    /**
     * Resets app triggers for the values "2" and "5", then reruns the local trigger process in the
     * same background callable. Because the reset happens first, the rerun sees the reset rows.
     */
    private void handleReTrigger() {
        try {
            disposables.add(Observable.fromCallable(() -> {
                        SparseArray<String> S = new SparseArray<>();
                        try {
                            Log.d(TAG, "Re-Upload Triggers");
                            myDB.resetAppTrigger(new String[]{"2", "5"});
                            svrTask.RunLocalTrigger(false, null);
                            S.put(0, "0");
                            S.put(1, "Done");

                        } catch (Throwable e) {
                            S.put(0, "X-NULL");
                            S.put(1, e.getMessage());
                        }
                        return S;
                    }
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    numbers -> {

                    }, throwable -> Log.e(TAG, "async task failed", throwable)));

        } catch (Throwable e) {
            Log.e(TAG, "Exception in handleReTrigger", e);
        }
    }

    /**
     * Runs the local trigger process once on the io scheduler with the same arguments as the rerun
     * in handleReTrigger, but without any reset.
     */
    private void handleTrigger() {
        try {
            disposables.add(Observable.fromCallable(() -> {
                        SparseArray<String> S = new SparseArray<>();
                        try {
                            svrTask.RunLocalTrigger(false, null);
                            S.put(0, "0");
                            S.put(1, "Done");

                        } catch (Throwable e) {
                            S.put(0, "X-NULL");
                            S.put(1, e.getMessage());
                        }
                        return S;
                    }
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    numbers -> {

                    }, throwable -> Log.e(TAG, "async task failed", throwable)));

        } catch (Throwable e) {
            Log.e(TAG, "Exception in handleTrigger", e);
        }
    }

    /**
     * Signs the local user out, but only when PARAM1 names the current user or the current web
     * user, compared without regard to letter case. It always broadcasts the SIGNOUT payload
     * afterwards with NEW_DOC false, so listeners hear about sign-outs aimed at other users too.
     * An empty PARAM1 skips the local sign-out and still broadcasts.
     */
    private void handleSignOut(JsonObject payload, String txtp, String docNo, String otp,
                               String otpAppId, String otpCO, String otpBranch, String otpUserCode,
                               String otpAccount, String otpLinkType, String otpCustomerNo,
                               String otpUsername, String otpRequestType, String otpRequestBody,
                               String otpRequestOptions, int otpRequestTimeout) {
        try {
            String REQ_USERCODE = JSON_String(payload, "PARAM1");
            if (!REQ_USERCODE.isEmpty()) {
                if (REQ_USERCODE.equalsIgnoreCase(GENESIS.CURRENT_USERCODE) ||
                        REQ_USERCODE.equalsIgnoreCase(GENESIS.CURRENT_WEB_USERCODE)) {
                    Context ctx = context;
                    // Session state lives in the private preferences file named after the app_name
                    // string. Clearing these keys removes the signed-in user, till, counter and
                    // open-document context.
                    SharedPreferences settings = ctx.getSharedPreferences(ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("SIGN_TIME", "");
                    editor.putString("NO_CASHUP_SESSION", "N");
                    editor.putString("ACCOUNT", "");
                    editor.putString("USERCODE", "");
                    editor.putString("USERID", "");
                    editor.putString("USERNAME", "");
                    editor.putString("USERGROUP", "");
                    editor.putString("USERSUPER", "");
                    editor.putString("TILLNO", "");
                    editor.putString("TILLMAC", "");
                    editor.putString("TILLPORTNO", "");
                    editor.putString("TILLATTACHSCALE", "");
                    editor.putString("DEFACCOUNT", "");
                    editor.putString("SALESREP", "");
                    editor.putString("ACCOUNT_PRICECODE", "");
                    editor.putString("PRICECODE", "");
                    editor.putString("CO", "");
                    editor.putString("BRANCH", "");
                    editor.putString("DEFSALESREP", "");
                    editor.putString("DEFWH", "");

                    // COUNTER / BATCH
                    editor.putString("CURRENT_COUNTERNAME", "");
                    editor.putString("CURRENT_BATCHNO", "");
                    editor.putString("CURRENT_LOCALNO", "");
                    editor.putString("CURRENT_PICKER", "");
                    editor.putString("CURRENT_TXTP", "");
                    editor.putString("CURRENT_DOCNO", "");
                    // Some keys are reset to defaults rather than emptied:
                    // CURRENT_EXTRACT_SELECTION becomes "A", NO_CASHUP_SESSION "N", the counter id
                    // 0 and the document totals 0.
                    editor.putString("CURRENT_EXTRACT_SELECTION", "A");
                    editor.putInt("CURRENT_COUNTER_ID", 0);

                    // DOCUMENTS
                    editor.putString("ORDER_NO", "");
                    editor.putString("ACCOUNT_NO", "");
                    editor.putString("GRV_NO", "");
                    editor.putString("DOC_NO", "");
                    editor.putString("DOC_REF", "");
                    editor.putString("DOC_FREE", "");
                    editor.putString("DOC_TYPE", "");
                    editor.putString("DOC_WH", "");
                    editor.putFloat("DOC_TOTAL_EXCL", 0);
                    editor.putFloat("DOC_TOTAL_INCL", 0);
                    editor.putFloat("DOC_TAX", 0);
                    editor.putString("DOC_DATE", "");
                    editor.putString("DRIVER", "");
                    editor.putString("TRUCK", "");
                    editor.putString("PROCESS_TYPE", "");
                    editor.putString("SIGN_TIME", "");

                    // WEB
                    editor.putString("WEB_USERCODE", "");
                    editor.putString("WEB_USERNAME", "");

                    // apply() updates the in-memory preferences at once and writes them to disk in
                    // the background, so readers in this process see the cleared values straight
                    // away.
                    editor.apply();
                    // The in-memory user globals are cleared as well, so code reading GENESIS
                    // directly sees the sign-out without reloading preferences.
                    GENESIS.CURRENT_USERCODE = "";
                    // The temporary user code is set to "T" instead of being emptied.
                    GENESIS.TEMP_USER_USERCODE = "T";
                    GENESIS.CURRENT_SYSUSER = "";
                    GENESIS.CURRENT_USERID = "";
                    GENESIS.CURRENT_WEB_USERCODE = "";
                }
            }

            // Trigger local signout
            broadcastMqttTrigger(payload, txtp, docNo, otp, otpAppId, otpCO, otpBranch, otpUserCode,
                    otpAccount, otpLinkType, otpCustomerNo, otpUsername, otpRequestType,
                    otpRequestBody, otpRequestOptions, otpRequestTimeout, false);
        } catch (Throwable e) {
            Log.e(TAG, "Exception in handleSignOut", e);
        }
    }

    /**
     * Refreshes shop device tokens for the current profile's ServerCode in the background and
     * returns the helper's own result array. Without a profile, or after a caught exception, the
     * local S is returned instead.
     */
    private void handleUpdateTokens() {
        try {
            disposables.add(Observable.fromCallable(() -> {
                        SparseArray<String> S = new SparseArray<>();
                        try {
                            if (GENESIS.CurrentProfile != null) {
                                return GENESIS.connection.CheckShopDevices(myDB, GENESIS.CurrentProfile.ServerCode);
                            }
                        } catch (Throwable e) {
                            S.put(0, "X-NULL");
                            S.put(1, e.getMessage());
                        }
                        return S;
                    }
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    numbers -> {

                    }, throwable -> Log.e(TAG, "async task failed", throwable)));

        } catch (Throwable e) {
            Log.e(TAG, "Exception in handleUpdateTokens", e);
        }
    }

    /**
     * Refreshes chat shops for the current profile's ServerCode. Only Exception is caught inside
     * the callable, so an Error reaches the Rx onError logger instead of the result array.
     */
    private void handleUpdateGenChatShop() {
        try {
            disposables.add(Observable.fromCallable(() -> {
                        SparseArray<String> S = new SparseArray<>();
                        try {
                            if (GENESIS.CurrentProfile != null) {
                                return GENESIS.connection.CheckGenChatShops(myDB, GENESIS.CurrentProfile.ServerCode);
                            }
                        } catch (Exception e) {
                            S.put(0, "X-NULL");
                            S.put(1, e.getMessage());
                        }
                        return S;
                    }
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    numbers -> {

                    }, throwable -> Log.e(TAG, "async task failed", throwable)));

        } catch (Throwable e) {
            Log.e(TAG, "Exception in handleUpdateGenChatShop", e);
        }
    }

    /**
     * Shows an image or video on a secondary display. PARAM1 is the display data and PARAM2 must
     * be Y for anything to be shown.
     */
    private void handleAdsDisplay(JsonObject payload) {
        try {
            String ACTION_TYPE = JSON_String(payload, "ACTION_TYPE").toUpperCase();
            // PARAM1 is upper-cased before use, so the display helpers receive it in capitals.
            String DISPLAY_DATA = JSON_String(payload, "PARAM1").toUpperCase();
            // If PARAM2 is anything other than Y, the display data is blanked and the method
            // returns without showing anything.
            if (!JSON_String(payload, "PARAM2").toUpperCase().equalsIgnoreCase("Y")) {
                DISPLAY_DATA = "";
            }

            if (!DISPLAY_DATA.isEmpty()) {
                // ACTION_TYPE is upper-cased, so "image" and "video" match too. Any other type is
                // ignored.
                switch (ACTION_TYPE) {
                    case "IMAGE":
                        SecondaryDisplay_Image(context, displayManager, DISPLAY_DATA);
                        break;
                    case "VIDEO":
                        SecondaryDisplay_Video(context, displayManager, DISPLAY_DATA);
                        break;
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Exception in handleAdsDisplay", e);
        }
    }

    /**
     * Default path for every action that the dispatch switch did not consume. Trigger payloads are
     * first turned into a ServerTrigger, stored through svrTask, may play a confirmation tone and
     * may supply TXTP and DOCNO. The payload is then broadcast if its action is plain or its CO
     * and BRANCH match the profile. Non-trigger payloads are also mirrored as
     * MQTT_MESSAGE_RECEIVED.
     */
    private void handleDefault(String topic, JsonObject payload, String action, String txtp, String docNo, String otp,
                               String otpAppId, String otpCO, String otpBranch, String otpUserCode,
                               String otpAccount, String otpLinkType, String otpCustomerNo, String otpUsername,
                               String otpRequestType, String otpRequestBody, String otpRequestOptions,
                               int otpRequestTimeout, boolean isTrigger, boolean isStale) {

        // Stays false unless the trigger was stored and its ACTION_TYPE is INSERT. The value
        // reaches listeners as the NEW_DOC extra.
        boolean isNewOrder = false; // Default for triggers

        if (isTrigger && payload != null) {
            try {
                ServerTrigger trigger = new ServerTrigger();
                try {
                    // The trigger is stamped with the current profile's company and branch, not
                    // the payload's. Without a profile, CO and BRANCH keep ServerTrigger's
                    // defaults.
                    if (GENESIS.CurrentProfile != null) {
                        trigger.CO = GENESIS.CurrentProfile.CO;
                        trigger.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    }
                    trigger.ACTION = action;
                    trigger.ACTION_TYPE = JSON_String(payload, "ACTION_TYPE");
                    // ADVERTS payloads use named keys that are packed into PARAM_1 to PARAM_8 and
                    // TITLE. All other actions copy PARAM1 to PARAM10 one to one.
                    if (trigger.ACTION.equalsIgnoreCase("ADVERTS")) {
                        trigger.PARAM_1 = JSON_String(payload, "URL");
                        trigger.PARAM_2 = JSON_String(payload, "LIVE");
                        trigger.PARAM_3 = JSON_String(payload, "ACCOUNT");
                        trigger.PARAM_4 = JSON_String(payload, "FROMDATE");
                        trigger.PARAM_5 = JSON_String(payload, "TODATE");
                        trigger.TITLE = JSON_String(payload, "DESCRIPTION");
                        trigger.PARAM_6 = JSON_String(payload, "AD_TYPE");
                        trigger.PARAM_7 = JSON_String(payload, "TIMEOUT_SECONDS");
                        trigger.PARAM_8 = JSON_String(payload, "LINENO");
                    } else {
                        trigger.PARAM_1 = JSON_String(payload, "PARAM1");
                        trigger.PARAM_2 = JSON_String(payload, "PARAM2");
                        trigger.PARAM_3 = JSON_String(payload, "PARAM3");
                        trigger.PARAM_4 = JSON_String(payload, "PARAM4");
                        trigger.PARAM_5 = JSON_String(payload, "PARAM5");
                        trigger.PARAM_6 = JSON_String(payload, "PARAM6");
                        trigger.PARAM_7 = JSON_String(payload, "PARAM7");
                        trigger.PARAM_8 = JSON_String(payload, "PARAM8");
                        trigger.PARAM_9 = JSON_String(payload, "PARAM9");
                        trigger.PARAM_10 = JSON_String(payload, "PARAM10");
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "Exception in handleDefault parsing trigger", e);
                }

                // A parsing failure above is only logged, so a partly filled trigger is still
                // handed to ServerTriggerTask.
                boolean isInsert = svrTask.ServerTriggerTask(trigger);
                try {
                    if (isInsert) {
                        // Example: a stored trigger with ACTION_TYPE "insert" sets isNewOrder to
                        // true. "UPDATE", or a trigger that was not stored, leaves it false.
                        isNewOrder = trigger.ACTION_TYPE.equalsIgnoreCase("INSERT");
                    }
                } catch (Throwable e) {
                }

                // Tones depend on three conditions. Setting 947 must not be Y, and STATUS must be
                // "9", where STATUS is read from the trigger after ServerTriggerTask has run on
                // that same object. Setting 946 must also be Y.
                if (!Number_Map_String(GENESIS.SYSTEM_SETTINGS, 947).equalsIgnoreCase("Y") && trigger.STATUS != null) {
                    if (trigger.STATUS.equalsIgnoreCase("9")) {
                        try {
                            // Confirmation tone only when setting 946 is enabled
                            if (Number_Map_String(GENESIS.SYSTEM_SETTINGS, 946).equalsIgnoreCase("Y")) {
                                // For ORDER and ORDERS, the local order header decides instead of
                                // the insert flag. Status "0" or "1" counts as open, any other
                                // status as closed. When no header is found, the insert flag
                                // stands.
                                boolean orderOpen = isNewOrder;

                                if (GENESIS.CurrentProfile != null) {

                                    if (trigger.ACTION.equalsIgnoreCase("ORDER") || trigger.ACTION.equalsIgnoreCase("ORDERS")) {
                                        // This lookup uses the payload's own TXTP and DOCNO. The
                                        // PARAM_1/PARAM_2 fallback below runs later, so a trigger
                                        // without DOCNO looks up an empty document number here.
                                        DOCHeader order = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, txtp, docNo);
                                        if (order != null) {

                                            switch (order.Status) {
                                                case "0":
                                                case "1":
                                                    orderOpen = true;
                                                    break;
                                                default:
                                                    orderOpen = false;
                                                    break;
                                            }
                                        }
                                    }
                                }

                                // Only the two park actions and the two order actions can play a
                                // tone. Other open triggers stay silent.
                                if (orderOpen) {
                                    switch (trigger.ACTION) {
                                        case "PARKSALE":
                                        case "PARKGRV":
                                        case "ORDER":
                                        case "ORDERS":
                                            // PLAY CONFIRMATION TONE
                                            int id;

                                            // A setting can replace the default tone name: 975 for
                                            // PARKGRV, 974 for PARKSALE and 973 for ORDER and
                                            // ORDERS. An empty setting keeps "confirmation_tone".
                                            String parkSaleTone = "confirmation_tone";
                                            try {
                                                if (trigger.ACTION.equalsIgnoreCase("PARKGRV")) {
                                                    String XSound = Number_Map_String(GENESIS.SYSTEM_SETTINGS, 975);
                                                    if (!XSound.isEmpty()) {
                                                        parkSaleTone = XSound;
                                                    }
                                                } else if (trigger.ACTION.equalsIgnoreCase("PARKSALE")) {
                                                    String XSound = Number_Map_String(GENESIS.SYSTEM_SETTINGS, 974);
                                                    if (!XSound.isEmpty()) {
                                                        parkSaleTone = XSound;
                                                    }
                                                } else {
                                                    String XSound = Number_Map_String(GENESIS.SYSTEM_SETTINGS, 973);
                                                    if (!XSound.isEmpty()) {
                                                        parkSaleTone = XSound;
                                                    }
                                                }
                                                // getIdentifier returns 0 when no raw resource has
                                                // that name. The lookup failing and an unknown name
                                                // both end up at the bundled confirmation tone
                                                // below.
                                                id = context.getResources().getIdentifier(parkSaleTone, "raw", context.getPackageName());
                                            } catch (Throwable e) {
                                                Log.e("SOUND_ERROR", e.getMessage());
                                                id = 0;
                                            }
                                            if (id <= 0) {
                                                id = R.raw.confirmation_tone;
                                            }
                                            Utils.PlaySound(context, id);
                                            break;

                                    }
                                }
                            }
                        } catch (Throwable e) {
                            Log.e(TAG, "Error playing trigger sound", e);
                        }
                    }
                }

                // Without a DOCNO, document triggers carry TXTP in PARAM_1 and DOCNO in PARAM_2
                if (docNo.isEmpty()) {
                    // Only these document-type actions use the fallback. Others keep the empty
                    // DOCNO.
                    switch (trigger.ACTION) {
                        case "STKGRV":
                        case "STKDOC":
                        case "PURORD":
                        case "ORDER":
                        case "ORDERS":
                        case "PARKSALE":
                        case "PARKGRV":
                        case "CRDPMT":
                        case "SALETXAN":
                            // Example: STKGRV with PARAM1 "GRV" and PARAM2 "000123" and no DOCNO
                            // is broadcast with TXTP "GRV" and DOCNO "000123".
                            txtp = trigger.PARAM_1;
                            docNo = trigger.PARAM_2;
                            break;
                    }
                }

                // Any failure in trigger storage, tone playing or the fallback above is caught by
                // the handler below. Broadcasting still goes ahead with whatever txtp and docNo
                // hold.
                Log.i(TAG, "COMPLETED TRIGGER " + trigger.ACTION + "[" + trigger.ACTION_TYPE + "]:" + trigger.PARAM_1);
            } catch (Throwable e) {
                Log.e(TAG, "ERROR TRIGGER:" + e.getMessage());
            }
        }

        // Broadcast to local listeners
        String co = JSON_String(payload, "CO");
        // Unlike the trigger, these come from the payload. They decide whether a non-plain action
        // reaches listeners.
        String branch = JSON_String(payload, "BRANCH");

        // Plain actions are broadcast regardless of company or branch. broadcastMqttTrigger still
        // applies its own allowlist check on the payload's ACTION.
        if (ALLOWED_ACTION_PLAIN.contains(action)) {
            broadcastMqttTrigger(payload, txtp, docNo, otp, otpAppId, otpCO, otpBranch,
                    otpUserCode, otpAccount, otpLinkType, otpCustomerNo, otpUsername,
                    otpRequestType, otpRequestBody, otpRequestOptions, otpRequestTimeout, isNewOrder);
        } else if (GENESIS.CurrentProfile != null) {
            // Other actions are broadcast only when the payload's CO and BRANCH match the current
            // profile, ignoring letter case. Without a current profile, non-plain actions are not
            // broadcast at all, and nothing is logged.
            if (co.equalsIgnoreCase(GENESIS.CurrentProfile.CO) && branch.equalsIgnoreCase(GENESIS.CurrentProfile.BRANCH)) {
                broadcastMqttTrigger(payload, txtp, docNo, otp, otpAppId, otpCO, otpBranch, otpUserCode,
                        otpAccount, otpLinkType, otpCustomerNo, otpUsername, otpRequestType,
                        otpRequestBody, otpRequestOptions, otpRequestTimeout, isNewOrder);
            } else {
                // A mismatched company or branch is logged with the full payload and not
                // broadcast.
                Log.e(TAG, "UNKNOWN PAYLOAD" + payload.toString());
            }
        }

        // Mirror non-trigger messages to local listeners
        if (!isTrigger) {
            try {
                // Every non-trigger message is also sent as MQTT_MESSAGE_RECEIVED with its topic
                // and raw JSON. Whether it passed the allowlist or the company check above makes
                // no difference to this mirror.
                Intent mirrorIntent = new Intent("MQTT_MESSAGE_RECEIVED");
                mirrorIntent.setPackage(context.getPackageName());
                mirrorIntent.putExtra("topic", topic);
                mirrorIntent.putExtra("message", payload.toString());
                sendLocalBroadcast(mirrorIntent);
            } catch (Throwable e) {
                Log.e(TAG, "Error broadcasting MQTT_MESSAGE_RECEIVED", e);
            }
        }

    }


    // ═ BROADCAST HELPER

    private void sendLocalBroadcast(Intent intent) {
        // LocalBroadcastManager only delivers within this process, and delivery failures are
        // logged here and swallowed.
        try {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Throwable e) {
            Log.e(TAG, "sendLocalBroadcast failed", e);
        }
    }

    /**
     * Builds one intent holding the explicit routing and OTP values, the root payload fields and
     * the DATA_SET entries, then sends it locally. A null payload only logs a refresh line.
     * Actions outside ALLOWED_ACTION_TYPES are dropped without logging.
     */
    private void broadcastMqttTrigger(JsonObject obj, String txtp, String docNo, String otp,
                                      String appId, String co, String branch, String userCode,
                                      String account, String linkType, String customerNo,
                                      String username, String type, String body, String options,
                                      int timeout, boolean isNewOrder) {
        try {
            if (obj != null) {
                String action = JSON_String(obj, "ACTION");
                String title = JSON_String(obj, "TITLE");
                String MESSAGE = JSON_String(obj, "MESSAGE");
                String CO = JSON_String(obj, "CO");
                String BRANCH = JSON_String(obj, "BRANCH");

                // This comparison is exact and case-sensitive against the payload's raw ACTION.
                // "SIGNOUT" passes, "signout" does not.
                if (!ALLOWED_ACTION_TYPES.contains(action)) {
                    // Unknown action types are not broadcast
                    return;
                }
                // A company or branch mismatch is only logged at this point. The intent is still
                // built and sent.
                if (GENESIS.CurrentProfile != null) {
                    if (!CO.equalsIgnoreCase(GENESIS.CurrentProfile.CO) || !BRANCH.equalsIgnoreCase(GENESIS.CurrentProfile.BRANCH)) {
                        Log.e(TAG, "UNKNOWN PAYLOAD" + obj);
                    }
                }
                JsonObject docData = JSON_JSONObject(obj, "DATA_SET");

                Intent intent = new Intent(mqttTriggerAction);
                intent.setAction(mqttTriggerAction);
                intent.setPackage(context.getPackageName());
                intent.putExtra("TITLE", title);
                intent.putExtra("BODY", MESSAGE);
                intent.putExtra("TXTP", txtp);
                intent.putExtra("DOCNO", docNo);
                intent.putExtra("OTP", otp);
                intent.putExtra("OTP_APPID", appId);
                // The OTP_CO and OTP_BRANCH extras carry the OTP fields passed in, while the CO
                // and BRANCH extras below come from the payload root. Keep the two pairs apart
                // when adding fields.
                intent.putExtra("OTP_CO", co);
                intent.putExtra("OTP_BRANCH", branch);
                intent.putExtra("OTP_USERCODE", userCode);
                intent.putExtra("OTP_ACCOUNT", account);
                intent.putExtra("OTP_LINK_TYPE", linkType);
                intent.putExtra("OTP_CUSTOMER_NO", customerNo);
                intent.putExtra("OTP_USERNAME", username);
                intent.putExtra("OTP_REQUEST_TYPE", type);
                intent.putExtra("OTP_REQUEST_BODY", body);
                intent.putExtra("OTP_REQUEST_OPTIONS", options);
                intent.putExtra("OTP_REQUEST_TIMEOUT", timeout);
                // Marks whether handleDefault stored a new inserted trigger. Sign-out and
                // non-trigger broadcasts always pass false.
                intent.putExtra("NEW_DOC", isNewOrder);

                // Expose ROOT-level fields
                intent.putExtra("CO", JSON_String(obj, "CO"));
                // These root extras are added before DATA_SET is read. Because of that, root
                // values always take precedence in the merge below.
                intent.putExtra("BRANCH", JSON_String(obj, "BRANCH"));
                intent.putExtra("ACTION", JSON_String(obj, "ACTION"));
                intent.putExtra("ACTION_TYPE", JSON_String(obj, "ACTION_TYPE"));
                intent.putExtra("PARAM1", JSON_String(obj, "PARAM1"));
                intent.putExtra("PARAM2", JSON_String(obj, "PARAM2"));
                intent.putExtra("PARAM3", JSON_String(obj, "PARAM3"));
                intent.putExtra("PARAM4", JSON_String(obj, "PARAM4"));
                intent.putExtra("PARAM5", JSON_String(obj, "PARAM5"));
                intent.putExtra("USERCODE", JSON_String(obj, "USERCODE"));
                intent.putExtra("DEVICE_NAME", JSON_String(obj, "DEVICE_NAME"));
                // Coordinates are put as doubles, so receivers must read them with getDoubleExtra.
                intent.putExtra("LATITUDE", JSON_Double(obj, "LATITUDE"));
                intent.putExtra("LONGITUDE", JSON_Double(obj, "LONGITUDE"));
                intent.putExtra("SENDER_USERCODE", JSON_String(obj, "SENDER_USERCODE"));
                intent.putExtra("RECEIVER_USERCODE", JSON_String(obj, "RECEIVER_USERCODE"));

                // DATA_SET fields fill in only the keys the intent does not have yet. Example:
                // DATA_SET {"TITLE":"x","ITEM":5} adds ITEM as the string "5" but keeps the root
                // TITLE. A root key counts as present even when its value is an empty string.
                if (docData != null) {
                    for (Map.Entry<String, JsonElement> entry : docData.entrySet()) {
                        // Capture the value as a string for consistency with handlers
                        String docField = entry.getKey();
                        // Primitives are passed as their string value, JSON null as an empty
                        // string, and nested objects or arrays as their JSON text.
                        JsonElement docElement = entry.getValue();
                        String docValue = docElement.isJsonPrimitive() ? docElement.getAsString()
                                : docElement.isJsonNull() ? "" : docElement.toString();

                        // Only add if the key doesn't already exist in the intent (root fields win)
                        if (!intent.hasExtra(docField)) {
                            intent.putExtra(docField, docValue);
                        }
                    }
                }
                // Sent through sendLocalBroadcast, so only receivers registered with
                // LocalBroadcastManager in this process get the intent.
                sendLocalBroadcast(intent);
                Log.d(TAG, "MQTT_BROADCAST[" + mqttTriggerAction + "]: " + title);
            } else {
                // A null payload produces no intent at all, only this log line.
                Log.d(TAG, "MQTT_BROADCAST: REFRESH");
            }
        } catch (Throwable e) {
            Log.e(TAG, "Error in broadcastMqttTrigger", e);
        }
    }

}
