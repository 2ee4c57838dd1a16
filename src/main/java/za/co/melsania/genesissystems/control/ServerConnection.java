package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.model.AppNote;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.CRDContact;
import za.co.melsania.genesissystems.model.CommonSysParams;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBMstAddresses;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.model.STKImage;
import za.co.melsania.genesissystems.model.SVMJobDetails;
import za.co.melsania.genesissystems.model.SVMJobHeader;
import za.co.melsania.genesissystems.model.SVMJobImages;
import za.co.melsania.genesissystems.model.SVMJobTeam;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.model.SysRabbitMQMaster;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.genChatCartItem;
import za.co.melsania.genesissystems.model.genChatShop;
import za.co.melsania.genesissystems.model.genchat_CHATS;
import za.co.melsania.genesissystems.model.vcAppUserAuth;

/**
 * The client of the app's server for one profile (GENESIS.connection). The server's address is the
 * profile's ServerProtocol + ServerHost; REST calls go to ServerURL + "V2/..." with the global
 * parameters (app, client, device, user) in the query and the main post object in the body. Each
 * answer is a JSON object with CODE ("0" is success), MESSAGE and, for reads, RESULT with the
 * paging fields PAGE and TOTAL_PAGES. Methods that report a result give it as a SparseArray: key 0
 * the code, key 1 the message, further keys as each method says.
 */
public class ServerConnection {

    /** Progress of a long server call, as text for the caller's status view. */
    public interface ProgressListener {
        void onProgressMessage(String message);
    }

    private static final String TAG = "GENESIS-SYSTEMS";
    private static final Gson GSON = new Gson();

    public final WebRequests web;
    public String ServerURL;
    public final StringBuilder ErrorMessage = new StringBuilder();
    public String GENCHAT_API_CO = "";
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;

    private final Context context;
    private final AppProfile profile;

    public ServerConnection(Context context, AppProfile profile) {
        this.context = context;
        this.profile = profile;
        this.web = new WebRequests();
        String host = profile != null && profile.ServerHost != null ? profile.ServerHost : "";
        String protocol = profile != null && profile.ServerProtocol != null ? profile.ServerProtocol : "";
        if (host.isEmpty() && context != null) {
            // A device without a profile talks to the registration server: the SERVER_HOST setting, by default the build's server_host.
            host = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                    .getString("SERVER_HOST", context.getString(R.string.server_host));
            if (protocol.isEmpty()) protocol = "http://";
        }
        if (!host.isEmpty() && !host.endsWith("/")) host = host + "/";
        this.ServerURL = protocol + host;
    }

    /* ── request parts ───────────────────────────────────────────── */

    public ListMultimap<String, String> AddGlobalParams(ListMultimap<String, String> params, boolean replace) {
        return AddGlobalParams(profile != null ? profile : GENESIS.CurrentProfile, params, replace);
    }

    /**
     * Adds who is asking to the query: app, client (customer number), client group, shop code,
     * company and branch of the profile, device, user, app version and the licence-skip flag. A key
     * the caller already set is kept unless replace is true.
     */
    public ListMultimap<String, String> AddGlobalParams(AppProfile appProfile, ListMultimap<String, String> params, boolean replace) {
        if (params == null) params = ArrayListMultimap.create();
        AppProfile p = appProfile != null ? appProfile : new AppProfile();
        global(params, replace, "appid", p.AppID != null && !p.AppID.isEmpty() ? p.AppID : GENESIS.CURRENT_APPID);
        global(params, replace, "client", p.ServerCode);
        global(params, replace, "client_group", p.PROFILE_GROUP);
        global(params, replace, "shopcode", p.S2SCODE);
        global(params, replace, "co", p.CO);
        global(params, replace, "branch", p.BRANCH);
        global(params, replace, "link_session", p.LINK_SESSION);
        global(params, replace, "deviceid", GENESIS.DEVICE_ID);
        global(params, replace, "usercode", GENESIS.CURRENT_USERCODE);
        global(params, replace, "version", GENESIS.APP_VERSION);
        global(params, replace, "license_skip", GENESIS.API_LICENSE_SKIP);
        return params;
    }

    private static void global(ListMultimap<String, String> params, boolean replace, String key, String value) {
        if (params.containsKey(key)) {
            if (!replace) return;
            params.removeAll(key);
        }
        params.put(key, value == null ? "" : value);
    }

    /** The body every post starts from: the device, the app, the user and the profile. */
    public JSONObject getMainPostObject() {
        JSONObject obj = new JSONObject();
        try {
            AppProfile p = profile != null ? profile : GENESIS.CurrentProfile;
            obj.put("APPID", GENESIS.CURRENT_APPID);
            obj.put("DEVICEID", GENESIS.DEVICE_ID);
            obj.put("DEVICENAME", GENESIS.DEVICE_NAME);
            obj.put("VERSION", GENESIS.APP_VERSION);
            obj.put("USERCODE", GENESIS.CURRENT_USERCODE);
            obj.put("CLIENT", p != null ? nz(p.ServerCode) : "");
            obj.put("CO", p != null ? nz(p.CO) : "");
            obj.put("BRANCH", p != null ? nz(p.BRANCH) : "");
            obj.put("SHOPCODE", p != null ? nz(p.S2SCODE) : "");
            obj.put("DTO", GENESIS.DTO.format(new Date()));
        } catch (Exception e) {
            Log.e(TAG, "getMainPostObject", e);
        }
        return obj;
    }

    /** Clears what the last call left: its error message and paging. */
    public void ResetGlobals() {
        ErrorMessage.setLength(0);
        web.ErrorMessage.setLength(0);
        TOTAL_PAGES = 0;
        PAGE_NUM = 0;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static ListMultimap<String, String> query(String... keyValues) {
        ListMultimap<String, String> params = ArrayListMultimap.create();
        for (int i = 0; i + 1 < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        return params;
    }

    private JsonObject call(String path, ListMultimap<String, String> params, JSONObject body) {
        ListMultimap<String, String> all = AddGlobalParams(params, false);
        String json = body != null ? body.toString() : "";
        JsonObject res = web.HttpRequestJsonObject(Utils.CombineURL(ServerURL + "V2", path), all, json);
        if (res == null) {
            ErrorMessage.setLength(0);
            ErrorMessage.append("No answer from the server.");
        } else if (!ObjectJsonUtils.JSON_String(res, "CODE").equals("0")) {
            ErrorMessage.setLength(0);
            ErrorMessage.append(ObjectJsonUtils.JSON_String(res, "MESSAGE"));
        }
        return res;
    }

    private JSONObject body(Object... keyValues) {
        JSONObject post = getMainPostObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                Object v = keyValues[i + 1];
                if (v instanceof List) {
                    JSONArray arr = new JSONArray();
                    for (Object o : (List<?>) v) arr.put(o instanceof String ? o : ObjectJsonUtils.getJSON(o));
                    post.put((String) keyValues[i], arr);
                } else if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) {
                    post.put((String) keyValues[i], v == null ? "" : v);
                } else {
                    post.put((String) keyValues[i], ObjectJsonUtils.getJSON(v));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "body", e);
        }
        return post;
    }

    /**
     * Key 0 the answer's CODE, key 1 its MESSAGE, key 2 the first RESULT value as text. No answer
     * counts as the network error 13.3 of WebRequests (a trigger stays queued for the next pass).
     */
    private static SparseArray<String> result(JsonObject res) {
        SparseArray<String> out = new SparseArray<>();
        if (res == null) {
            out.put(0, "13.3");
            out.put(1, "No answer from the server.");
            out.put(2, "");
            return out;
        }
        out.put(0, ObjectJsonUtils.JSON_String(res, "CODE"));
        out.put(1, ObjectJsonUtils.JSON_String(res, "MESSAGE"));
        out.put(2, "");
        JsonObject row = firstRow(res);
        if (row != null && row.size() > 0) {
            out.put(2, row.entrySet().iterator().next().getValue().isJsonPrimitive()
                    ? row.entrySet().iterator().next().getValue().getAsString() : "");
        } else if (res.has("RESULT") && res.get("RESULT").isJsonPrimitive()) {
            out.put(2, res.get("RESULT").getAsString());
        }
        return out;
    }

    private static JsonObject firstRow(JsonObject res) {
        if (res == null || !res.has("RESULT")) return null;
        JsonElement r = res.get("RESULT");
        if (r.isJsonArray() && r.getAsJsonArray().size() > 0 && r.getAsJsonArray().get(0).isJsonObject())
            return r.getAsJsonArray().get(0).getAsJsonObject();
        if (r.isJsonObject()) return r.getAsJsonObject();
        return null;
    }

    private <T> List<T> rows(JsonObject res, Function<JsonObject, T> convert) {
        List<T> list = new ArrayList<>();
        if (res == null || !ObjectJsonUtils.JSON_String(res, "CODE").equals("0")) return list;
        TOTAL_PAGES = ObjectJsonUtils.JSON_Int(res, "TOTAL_PAGES");
        PAGE_NUM = ObjectJsonUtils.JSON_Int(res, "PAGE");
        if (res.get("RESULT") instanceof JsonArray) {
            for (JsonElement e : res.getAsJsonArray("RESULT")) {
                if (e.isJsonObject()) {
                    T t = convert.apply(e.getAsJsonObject());
                    if (t != null) list.add(t);
                }
            }
        }
        return list;
    }

    private static ListMultimap<String, String> paging(ListMultimap<String, String> params, int page, int pageMax, boolean pagination) {
        params.put("page", String.valueOf(page));
        params.put("pagemax", String.valueOf(pageMax));
        params.put("pagination", pagination ? "Y" : "N");
        return params;
    }

    private SparseArray<String> put(String endpoint, ListMultimap<String, String> params, JSONObject body) {
        return result(call("LOCAL-TERMINAL-PUT/" + endpoint, params, body));
    }

    /* ── reachability, versions ──────────────────────────────────── */

    /** True when the server answers at ServerURL + "V2/" with CODE "0". */
    public boolean IsOnline() {
        if (ServerURL == null || ServerURL.isEmpty()) return false;
        // A reachability check must reach the server, not the request cache.
        web.clearRequestCache(ServerURL + "V2/?");
        JsonObject res = web.HttpRequestJsonObject(ServerURL + "V2/", AddGlobalParams(ArrayListMultimap.create(), false), "");
        return res != null && ObjectJsonUtils.JSON_String(res, "CODE").equals("0");
    }

    /** Key 2 the latest version of the app on the server's app store, key 3 its note line, 5 its download address, 9 its notes. */
    public SparseArray<String> CheckVersion(hubDB myDB, String APPID) {
        JsonObject res = call("GET-APPSTORE/VERSION", query("app", APPID), null);
        SparseArray<String> out = result(res);
        JsonObject row = firstRow(res);
        out.put(2, row != null ? ObjectJsonUtils.JSON_String(row, "VERSION") : "");
        out.put(3, row != null ? ObjectJsonUtils.JSON_String(row, "LINEID") : "");
        // Key 5 the version's download address, key 9 its notes (read by the APPUPDATE check).
        out.put(5, row != null ? ObjectJsonUtils.JSON_String(row, "URL") : "");
        out.put(9, row != null ? ObjectJsonUtils.JSON_String(row, "NOTES") : "");
        return out;
    }

    /** Stores the server's notes of the app's versions in the local notes. */
    public SparseArray<String> CheckVersionNotes(hubDB myDB, String APPID, String VERSION, int LINEID) {
        JsonObject res = call("GET-APPSTORE/VERSION-NOTES", query("app", APPID, "app_version", VERSION, "lineid", String.valueOf(LINEID)), null);
        for (AppNote note : rows(res, r -> GSON.fromJson(r, AppNote.class))) {
            if (note.APPID == null || note.APPID.isEmpty()) note.APPID = APPID;
            myDB.updateAppNote(note, true);
        }
        return result(res);
    }

    /** Tells the server which version this device now runs. */
    public SparseArray<String> UpdateVersion(String newVersion) {
        return put("SAVE_APPVERSION", query("app_version", newVersion), body("VERSION", newVersion));
    }

    /* ── registration, sessions, licences ────────────────────────── */

    /**
     * Registers the device with a customer number (and company/branch). Keys: 0 code, 1 message,
     * 2 client name, 3 host, 4-8 database host, port, name, user and password, 9 protocol, 10 CO,
     * 11 BRANCH, 12 customer number, 13 profile group, 14 shop code, 15 system protocol, 16
     * language, 88/89 template company and branch.
     */
    public SparseArray<String> ValidateClient(hubDB myDB, String Protocol, String CO, String BRANCH, String code, String DebtorAccount) {
        return registration(call("LOCAL-AUTH/VALIDATECLIENT",
                query("protocol", Protocol, "co_code", CO, "branch_code", BRANCH, "customer", code, "account", DebtorAccount), null));
    }

    /** As ValidateClient, with a shop code in place of the customer number. */
    public SparseArray<String> ValidateClientShopCode(hubDB myDB, String Protocol, String S2SCode, String ProfileGroup, String DebtorAccount) {
        return registration(call("LOCAL-AUTH/VALIDATECLIENT-SHOPCODE",
                query("protocol", Protocol, "shop", S2SCode, "profile_group", ProfileGroup, "account", DebtorAccount), null));
    }

    private static final String[] REGISTRATION_KEYS = {"", "", "NAME", "HOST", "DB_HOST", "DB_PORT", "DB_NAME", "DB_USER", "DB_PWD",
            "PROTOCOL", "CO", "BRANCH", "CUSTOMER", "PROFILE_GROUP", "SHOPCODE", "SYSPROTOCOL", "LANGUAGE"};

    private static SparseArray<String> registration(JsonObject res) {
        SparseArray<String> out = result(res);
        JsonObject row = firstRow(res);
        for (int i = 2; i < REGISTRATION_KEYS.length; i++) out.put(i, row != null ? ObjectJsonUtils.JSON_String(row, REGISTRATION_KEYS[i]) : "");
        out.put(88, row != null ? ObjectJsonUtils.JSON_String(row, "TEMPLATE_CO") : "");
        out.put(89, row != null ? ObjectJsonUtils.JSON_String(row, "TEMPLATE_BRANCH") : "");
        return out;
    }

    /** Opens a shop (branch) on the server from a template company and branch. */
    public SparseArray<String> NewBranch(AppProfile appProfile, String ShopCode, String ClientName, String TemplateCO, String TemplateBranch,
                                         String Phone, String Email, String Address, String OwnerName, Object OwnerUsergroup,
                                         Object ImportStock, Object MaxUsers, String Demo) {
        return result(call("LOCAL-AUTH/NEW-BRANCH", query("shop", ShopCode), body("SHOPCODE", ShopCode, "NAME", ClientName,
                "TEMPLATE_CO", TemplateCO, "TEMPLATE_BRANCH", TemplateBranch, "PHONE", Phone, "EMAIL", Email, "ADDRESS", Address,
                "OWNER", OwnerName, "OWNER_USERGROUP", String.valueOf(OwnerUsergroup), "IMPORT_STOCK", String.valueOf(ImportStock),
                "MAX_USERS", String.valueOf(MaxUsers), "DEMO", Demo)));
    }

    public SparseArray<String> UpdateShopMaster(String ShopCode, String TemplateCO, String TemplateBranch, Object Fee) {
        return put("SAVE_SHOPMASTER", query("shop", ShopCode), body("SHOPCODE", ShopCode, "TEMPLATE_CO", TemplateCO,
                "TEMPLATE_BRANCH", TemplateBranch, "FEE", String.valueOf(Fee)));
    }

    /** Asks the server for a link session for the profile and keeps it on the stored profile. */
    public SparseArray<String> GenerateLinkSession(hubDB myDB, AppProfile appProfile) {
        SparseArray<String> out = result(call("LOCAL-AUTH/LINK-SESSION", query(), null));
        if (Utils.Number_Map_String(out, 0).equals("0") && appProfile != null && !Utils.Number_Map_String(out, 2).isEmpty()) {
            appProfile.LINK_SESSION = Utils.Number_Map_String(out, 2);
            myDB.updateAppProfile_ID(appProfile);
        }
        return out;
    }

    /** Releases licence seats idle for more than DAYS days. */
    public SparseArray<String> ReleaseLicenseOld(AppProfile appProfile, int DAYS) {
        return result(call("LOCAL-AUTH/LICENSE-RELEASE", query("days", String.valueOf(DAYS)), null));
    }

    /* ── device, shop and parameters ─────────────────────────────── */

    /** Reads the RabbitMQ queues, keeps them all, and keeps the first one's host, ports, user, password and vhost as app settings 80-85. */
    public SparseArray<String> getSysRabbitMQMaster(hubDB myDB) {
        JsonObject res = call("LOCAL-GET/SYSRABBITMQMASTER", query(), null);
        List<SysRabbitMQMaster> list = rows(res, r -> GSON.fromJson(r, SysRabbitMQMaster.class));
        if (!list.isEmpty()) {
            myDB.updateSysRabbitMQMasters(list);
            SysRabbitMQMaster m = list.get(0);
            myDB.updateAppParam("SYS", "SYS", 80, nz(m.HOST));
            myDB.updateAppParam("SYS", "SYS", 82, nz(m.PASSWORD));
            myDB.updateAppParam("SYS", "SYS", 83, nz(m.USERNAME));
            myDB.updateAppParam("SYS", "SYS", 84, nz(m.VHOST));
            myDB.updateAppParam("SYS", "SYS", 85, String.valueOf(m.PORT));
            GENESIS.SYSTEM_SETTINGS = myDB.getAppParamArray("SYS", "SYS");
        }
        return result(res);
    }

    /** The common parameter definitions the server holds. */
    public List<CommonSysParams> getSysCommonParameters(hubDB myDB) {
        return rows(call("LOCAL-GET/SYSCOMMONPARAMS", query(), null), r -> GSON.fromJson(r, CommonSysParams.class));
    }

    /** Reads the GenChat shops and, when the server answers, keeps them as the shop picker's list. */
    public SparseArray<String> CheckGenChatShops(hubDB myDB, String code) {
        JsonObject res = call("LOCAL-GET/GENCHATSHOPS", query("shop", code), null);
        SparseArray<String> out = result(res);
        if (Utils.Number_Map_String(out, 0).equals("0")) myDB.updateGenChatShops(rows(res, r -> GSON.fromJson(r, genChatShop.class)));
        return out;
    }

    public SparseArray<String> CheckShopDevices(hubDB myDB, String code) {
        return result(call("LOCAL-GET/SHOPDEVICES", query("shop", code), null));
    }

    public SparseArray<String> UpdateShopDevice(String Queue, String QueueTime, String ShopCode, String P1, String P2, String P3) {
        return put("SAVE_SHOPDEVICE", query("shop", ShopCode), body("QUEUE", Queue, "QUEUE_TIME", QueueTime, "SHOPCODE", ShopCode,
                "PARAM1", P1, "PARAM2", P2, "PARAM3", P3));
    }

    public SparseArray<String> UpdateShopDeviceEOD(String DTO, String ShopCode) {
        return put("SAVE_SHOPDEVICE_EOD", query("shop", ShopCode), body("EOD_DTO", DTO, "SHOPCODE", ShopCode));
    }

    public SparseArray<String> UpdateDeviceToken(String ClientId, String P1, String P2, String P3, String Status, String UpdateDate) {
        return put("SAVE_DEVICETOKEN", query(), body("CLIENTID", ClientId, "PARAM1", P1, "PARAM2", P2, "PARAM3", P3,
                "STATUS", Status, "UPDATE_DTO", UpdateDate));
    }

    public SparseArray<String> UpdateFCM(hubDB myDB, boolean force, String token, String ProjectID, String Status) {
        return put("SAVE_FCM", query(), body("TOKEN", token, "PROJECTID", ProjectID, "STATUS", Status, "FORCE", force ? "Y" : "N"));
    }

    public SparseArray<String> UpdateTILL_REG(String CO, String BRANCH, String TillNo, String TillMacID) {
        return put("SAVE_TILLREG", query("co", CO, "branch", BRANCH), body("CO", CO, "Branch", BRANCH, "TillNo", TillNo, "TillMacID", TillMacID));
    }

    public SparseArray<String> UpdateAppParameters(String CO, String BRANCH, String Overwrite, List<?> params) {
        return put("SAVE_APPPARAMS", query("co", CO, "branch", BRANCH, "overwrite", Overwrite), body("masters", params));
    }

    public SparseArray<String> UpdateUserGroupAccess(String CO, String BRANCH, String Overwrite, List<?> accesses, String SysUser) {
        return put("SAVE_USERGROUPACCESS", query("co", CO, "branch", BRANCH, "overwrite", Overwrite, "sysuser", SysUser), body("masters", accesses));
    }

    public SparseArray<String> UpdateShopParameters(String CO, String BRANCH, List<?> sysParameters, List<?> appParameters) {
        return put("SAVE_SHOPPARAMS", query("co", CO, "branch", BRANCH), body("sys_params", sysParameters, "app_params", appParameters));
    }

    public SparseArray<String> UpdateSupportUsers(hubDB myDB, AppProfile appProfile) {
        return result(call("LOCAL-AUTH/SUPPORT-USERS", query(), null));
    }

    /**
     * Reads this user's access rights and parameters for the company and branch from the server
     * into the local tables (as the user import of the users screen reads them), reporting each
     * step through the listener. Key 1 says how many were loaded.
     */
    public SparseArray<String> LoadTerminalParameters(hubDB myDB, String USERCODE, String CO, String BRANCH, ProgressListener listener) {
        if (listener != null) listener.onProgressMessage("Loading <b>user access</b>...");
        JsonObject res = call("LOCAL-GET/USER-ACCESS", query("co_code", CO, "branch_code", BRANCH), null);
        if (res == null || !ObjectJsonUtils.JSON_String(res, "CODE").equals("0")) return result(res);
        int access = 0;
        for (JsonObject row : rows(res, r -> r)) {
            if (!ObjectJsonUtils.JSON_String(row, "USERCODE").equalsIgnoreCase(USERCODE)) continue;
            SysAccess item = new SysAccess();
            item.CO = CO;
            item.Branch = BRANCH;
            item.MODCODE = ObjectJsonUtils.JSON_String(row, "MODCODE");
            item.USERCODE = USERCODE;
            item.USERGROUP = "";
            item.AccessNO = ObjectJsonUtils.JSON_Int(row, "ACCESSNO");
            item.AccessValue = ObjectJsonUtils.JSON_String(row, "OPTIONS");
            if (item.AccessValue.isEmpty()) item.AccessValue = "N";
            if (item.AccessNO > 0 && myDB.updateSysUserAccess(item, true)) access++;
        }
        if (listener != null) listener.onProgressMessage("Loading <b>user parameters</b>...");
        res = call("LOCAL-GET/USER-PARAMETERS", query("co_code", CO, "branch_code", BRANCH), null);
        if (res == null || !ObjectJsonUtils.JSON_String(res, "CODE").equals("0")) return result(res);
        int params = 0;
        for (JsonObject row : rows(res, r -> r)) {
            if (!ObjectJsonUtils.JSON_String(row, "USERCODE").equalsIgnoreCase(USERCODE)) continue;
            SysParameter item = new SysParameter();
            item.CO = CO;
            item.Branch = BRANCH;
            item.MODCODE = ObjectJsonUtils.JSON_String(row, "MODCODE");
            item.USERCODE = USERCODE;
            item.USERGROUP = "";
            item.paramNO = ObjectJsonUtils.JSON_Int(row, "PARAMNO");
            item.paramValue = ObjectJsonUtils.JSON_String(row, "PARAMVALUE");
            if (item.paramNO > 0 && myDB.updateSysUserParam(item, true)) params++;
        }
        if (listener != null) listener.onProgressMessage("");
        SparseArray<String> out = new SparseArray<>();
        out.put(0, "0");
        out.put(1, access + " access rights and " + params + " parameters loaded.");
        out.put(2, "");
        return out;
    }

    /* ── remote SQL and maintenance ──────────────────────────────── */

    /** Runs a query on the server's database (MODULE names the caller) and gives its rows in RESULT. */
    public JsonObject GetSQLResultJson(String SQL, String MODULE, String EXTRA) {
        return call("LOCAL-SQL/QUERY", query("module", MODULE, "extra", EXTRA, "sql", SQL), null);
    }

    /** As GetSQLResultJson, with the query in the body, for long statements. */
    public JsonObject GetSQLResultJsonBody(String SQL, String MODULE, String EXTRA) {
        return call("LOCAL-SQL/QUERY", query("module", MODULE, "extra", EXTRA), body("sql", SQL));
    }

    public JSONObject GetSQLResult(String SQL, String USERCODE) {
        JsonObject res = GetSQLResultJsonBody(SQL, USERCODE, "");
        try {
            return res != null ? new JSONObject(res.toString()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs a statement that changes the server's database; key 2 the count of rows changed. */
    public SparseArray<String> ExecuteSQLResult(String SQL, String USERCODE, String EXTRA) {
        return result(call("LOCAL-SQL/EXECUTE", query("module", USERCODE, "extra", EXTRA), body("sql", SQL)));
    }

    /** The next number of a company's number series (SysNumbers), as the server counts it. */
    public String GENERATE_NUMBER(hubDB myDB, String CO, String BRANCH, String MODCODE, String TXTP) {
        return Utils.Number_Map_String(result(call("LOCAL-GET/NEXT-NUMBER",
                query("co", CO, "branch", BRANCH, "modcode", MODCODE, "txtp", TXTP), null)), 2);
    }

    public SparseArray<String> FixDBIssues() {
        return result(call("LOCAL-SQL/FIX-DB", query(), null));
    }

    public SparseArray<String> REMOVE_DUPLICATE_TXANS(String MODULE) {
        return result(call("LOCAL-SQL/REMOVE-DUPLICATE-TXANS", query("module", MODULE), null));
    }

    public SparseArray<String> SETUP_SQL_TRIGGERS(AppProfile appProfile) {
        return result(call("LOCAL-SQL/SETUP-TRIGGERS", query(), null));
    }

    public SparseArray<String> Admin_DATA_FLUSH(AppProfile appProfile) {
        return result(call("LOCAL-SQL/DATA-FLUSH", query(), null));
    }

    public SparseArray<String> PARK_GRV_3RD_PARTY(String CO, String BRANCH, String PARTY, Object DateFrom, Object DateTo) {
        return result(call("LOCAL-STOCK/PARK-GRV-3RD-PARTY", query("co", CO, "branch", BRANCH, "party",
                PARTY, "from", String.valueOf(DateFrom), "to", String.valueOf(DateTo)), null));
    }

    public SparseArray<String> SaveSysAudit(Object audit) {
        return put("SAVE_SYSAUDIT", query(), body("audits", List.of(audit)));
    }

    /* ── links, codes and messages ───────────────────────────────── */

    /** A registration or profile link for a debtor or VIP member, sent by WhatsApp, SMS and/or mail. */
    public SparseArray<String> GenerateProfileLink(AppProfile appProfile, String Task, String Type, String Account, String ProfileGroup,
                                                   String Cellphone, String Email, boolean sendWhatsApp, boolean sendSMS, boolean sendEmail,
                                                   int ExpiryMinutes, ProgressListener listener) {
        if (listener != null) listener.onProgressMessage("Generating link...");
        return result(call("LOCAL-AUTH/PROFILE-LINK", query("task", Task, "type", Type, "account", Account, "profile_group", ProfileGroup,
                "cellphone", Cellphone, "email", Email, "whatsapp", sendWhatsApp ? "Y" : "N", "sms", sendSMS ? "Y" : "N",
                "mail", sendEmail ? "Y" : "N", "expiry", String.valueOf(ExpiryMinutes)), null));
    }

    /** An authenticator code for a user or debtor; key 2 the code. */
    public SparseArray<String> GenerateAppAuthCode(AppProfile appProfile, String AppUser, String LinkType, String UserCode, String Account, String BranchName) {
        return result(call("LOCAL-AUTH/APP-AUTH-CODE", query("app_user", AppUser, "link_type", LinkType, "user", UserCode,
                "account", Account, "branch_name", BranchName), null));
    }

    public SparseArray<String> GenerateUser_Request(AppProfile appProfile, String LinkType, String UserCode, String Account, int RequestNo,
                                                    String RequestType, String Message, String Options, String Extra, int Timeout) {
        return result(call("LOCAL-AUTH/USER-REQUEST", query("link_type", LinkType, "user", UserCode, "account", Account,
                "request_no", String.valueOf(RequestNo), "request_type", RequestType, "options", Options, "extra", Extra,
                "timeout", String.valueOf(Timeout)), body("MESSAGE", Message)));
    }

    /** The answer to the user's last request; key 2 its status (e.g. "A" approved, "R" rejected). */
    public SparseArray<String> CheckUser_Request(AppProfile appProfile, String LinkType, String UserCode, String Account, int WaitSeconds) {
        return result(call("LOCAL-AUTH/USER-REQUEST-STATUS", query("link_type", LinkType, "user", UserCode, "account", Account,
                "wait", String.valueOf(WaitSeconds)), null));
    }

    public SparseArray<String> GenerateUser_OTP(AppProfile appProfile, String LinkType, String UserCode, String Account, String Channel, String OTP) {
        return result(call("LOCAL-AUTH/USER-OTP", query("link_type", LinkType, "user", UserCode, "account", Account, "channel", Channel),
                body("OTP", OTP)));
    }

    public vcAppUserAuth GetAppUserAuth(String AppID, String CustomerNo, String CO, String BRANCH, String UserCode, String Account,
                                        String LinkType, String UserName) {
        List<vcAppUserAuth> list = rows(call("LOCAL-AUTH/APP-USER-AUTH", query("app", AppID, "customer", CustomerNo, "co_code", CO,
                "branch_code", BRANCH, "user", UserCode, "account", Account, "link_type", LinkType, "username", UserName), null),
                r -> GSON.fromJson(r, vcAppUserAuth.class));
        return list.isEmpty() ? null : list.get(0);
    }

    public SparseArray<String> SendSMS(String Cellphone, String Message) {
        return result(call("LOCAL-TERMINAL-PUT/SEND_SMS", query("cellphone", Cellphone), body("MESSAGE", Message)));
    }

    /* ── accounts ─────────────────────────────────────────────────── */

    public List<DEBMaster> GetDEBMaster(String CO, String BRANCH, String Account, String SalesRep, String Area, String Keyword,
                                        int page, int pageMax, boolean pagination, boolean onlyActive) {
        return rows(call("LOCAL-ACCOUNTS/DEBMASTER", paging(query("co", CO, "branch", BRANCH, "account", Account, "salesrep", SalesRep,
                "area", Area, "keyword", Keyword, "only_active", onlyActive ? "Y" : "N"), page, pageMax, pagination), null),
                JSONObjectConvert::JSON2DEBMASTER);
    }

    public List<DEBMstAddresses> GetDEBMstAddresses(String CO, String BRANCH, String Account, String Keyword, int page, int pageMax,
                                                    boolean pagination, boolean onlyActive) {
        return rows(call("LOCAL-ACCOUNTS/DEBMSTADDRESS", paging(query("co", CO, "branch", BRANCH, "account", Account, "keyword", Keyword),
                page, pageMax, pagination), null), JSONObjectConvert::JSON2DEBMSTADDRESS);
    }

    public List<DEBContact> GetDEBContacts(String CO, String BRANCH, String Account, boolean IgnoreMain, String Keyword, int page,
                                           int pageMax, boolean pagination, boolean onlyActive) {
        return rows(call("LOCAL-ACCOUNTS/DEBCONTACTS", paging(query("co", CO, "branch", BRANCH, "account", Account, "keyword", Keyword,
                "ignore_main", IgnoreMain ? "Y" : "N"), page, pageMax, pagination), null), JSONObjectConvert::JSON2DEBCONTACT);
    }

    public List<CRDContact> GetCRDContacts(String CO, String BRANCH, String Account, String Keyword, int page, int pageMax,
                                           boolean pagination, boolean onlyActive) {
        return rows(call("LOCAL-ACCOUNTS/CRDCONTACTS", paging(query("co", CO, "branch", BRANCH, "account", Account, "keyword", Keyword),
                page, pageMax, pagination), null), JSONObjectConvert::JSON2CRDCONTACT);
    }

    /** The debtor's pre-authorisation of that status for the document type and date, or null. */
    public DEBPreAuth GetDEBPreAuth(String CO, String BRANCH, String Account, String TXTP, Object TranDate, String Status) {
        List<DEBPreAuth> list = rows(call("LOCAL-ACCOUNTS/DEBPREAUTH", query("co", CO, "branch", BRANCH, "account", Account,
                "txtp", TXTP, "trandate", String.valueOf(TranDate), "status", Status), null), JSONObjectConvert::JSON2DEBPREAUTH);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Pulls the creditor's transaction summary from the date into the local accounts database. */
    public SparseArray<String> GetCRDTxan_Summary(accountDB ACCDB, String Account, String DateFrom, int page, int pageMax, boolean pagination) {
        JsonObject res = call("LOCAL-ACCOUNTS/CRDTXAN_SUMMARY", paging(query("account", Account, "valid_history", DateFrom),
                page, pageMax, pagination), null);
        for (za.co.melsania.genesissystems.model.CRDTxan t : rows(res, JSONObjectConvert::JSON2CRDTXAN)) ACCDB.updateCRDTxan(t);
        return result(res);
    }

    public SparseArray<String> UpdateGLAccounts(String CO, String BRANCH, List<?> masters) {
        return put("SAVE_GLACCMASTER", query("co", CO, "branch", BRANCH), body("txans", masters));
    }

    public SparseArray<String> UpdateCreditor(String CO, String BRANCH, Object master, Object balance, List<?> txans, List<?> audits) {
        return put("SAVE_CRDMASTER", query("co", CO, "branch", BRANCH), body("master", master, "master_balance", balance, "txans", txans, "audits", audits));
    }

    public SparseArray<String> UpdateDebtor(String CO, String BRANCH, Object master, Object balance, List<?> txans, List<?> audits) {
        return put("SAVE_DEBMASTER", query("co", CO, "branch", BRANCH), body("master", master, "master_balance", balance, "txans", txans, "audits", audits));
    }

    public SparseArray<String> UpdateVIPMember(String CO, String BRANCH, String BranchCategory, Object master, List<?> txans, List<?> audits) {
        return put("SAVE_VIPMEMBER", query("co", CO, "branch", BRANCH, "branch_category", BranchCategory), body("master", master, "txans", txans, "audits", audits));
    }

    public SparseArray<String> UpdateDEBPreAuth(String CO, String BRANCH, Object master, List<?> audits) {
        return put("SAVE_DEBPREAUTH", query("co", CO, "branch", BRANCH), body("master", master, "audits", audits));
    }

    public SparseArray<String> UpdateDebtorContacts(String CO, String BRANCH, String Account, List<?> contacts) {
        return put("SAVE_DEBCONTACTS", query("co", CO, "branch", BRANCH, "account", Account), body("masters", contacts));
    }

    public SparseArray<String> UpdateCreditorContacts(String CO, String BRANCH, String Account, List<?> contacts) {
        return put("SAVE_CRDCONTACTS", query("co", CO, "branch", BRANCH, "account", Account), body("masters", contacts));
    }

    /* ── documents ───────────────────────────────────────────────── */

    public SparseArray<String> PostGL(String CO, String BRANCH, int BatchNo, List<?> txans) {
        return put("SAVE_GL", query("co", CO, "branch", BRANCH, "gltrace", String.valueOf(BatchNo)), body("txans", txans));
    }

    public SparseArray<String> UpdatePOSDocs(String CO, String BRANCH, List<?> docs) {
        return put("SAVE_POSVIPDOCS", query("co", CO, "branch", BRANCH), body("masters", docs));
    }

    /**
     * Posts a trigger for the other devices of the branch (e.g. a park sale removed here), with
     * the query of the MQTT mirror; useDB "Y" asks the server to keep it in its database.
     */
    public SparseArray<String> UpdatePostServerTrigger(boolean useDB, String CO, String BRANCH, String TASK, String TASK_ACTION,
                                                       String TITLE, String DESCRIPTION, String PARAM1, String PARAM2,
                                                       String PARAM3, String PARAM4, String PARAM5) {
        AppProfile p = profile != null ? profile : GENESIS.CurrentProfile;
        String topic = p != null && p.S2SCODE != null && !p.S2SCODE.isEmpty() ? p.S2SCODE : "GENESIS:" + (p != null ? nz(p.ServerCode) : "");
        return put("POST_SERVER_TRIGGER", query("co", CO, "branch", BRANCH, "task", TASK, "task_action", TASK_ACTION, "title", TITLE,
                "description", DESCRIPTION, "param1", PARAM1, "param2", PARAM2, "param3", PARAM3, "param4", PARAM4, "param5", PARAM5,
                "use_db", useDB ? "Y" : "N", "group_topic", topic), getMainPostObject());
    }

    /** Books a delivery for a document; keys 2-4 the task id, the task status and its message. */
    public SparseArray<String> CreateDocShipment(Object deliveryTask) {
        JsonObject res = call("LOCAL-TERMINAL-PUT/SAVE_DOCSHIPMENT", query(), body("master", deliveryTask));
        SparseArray<String> out = result(res);
        JsonObject row = firstRow(res);
        out.put(2, row != null ? ObjectJsonUtils.JSON_String(row, "TASKID") : "");
        out.put(3, row != null ? ObjectJsonUtils.JSON_String(row, "STATUS") : "");
        out.put(4, row != null ? ObjectJsonUtils.JSON_String(row, "STATUS_MESSAGE") : "");
        return out;
    }

    /* ── reports, sales reps, service jobs ───────────────────────── */

    public List<ReportTemplate> GetReportTemplates(String CO, String BRANCH, String Keyword) {
        return rows(call("LOCAL-GET/REPORTTEMPLATES", query("co", CO, "branch", BRANCH, "keyword", Keyword), null),
                r -> GSON.fromJson(r, ReportTemplate.class));
    }

    public List<ReportTemplate> GetAutoReportTemplates(String CO, String BRANCH, String ReportType, String Keyword) {
        return rows(call("LOCAL-GET/AUTOREPORTS", query("co", CO, "branch", BRANCH, "report_type", ReportType, "keyword", Keyword), null),
                r -> GSON.fromJson(r, ReportTemplate.class));
    }

    /** The sales rep from the server, kept locally; the local one when the server has none. */
    public SysSalesRep GetSaleRep(hubDB myDB, String RepCode) {
        AppProfile p = profile != null ? profile : GENESIS.CurrentProfile;
        List<SysSalesRep> list = rows(call("LOCAL-GET/SALEREP", query("rep", RepCode), null), JSONObjectConvert::JSON2REPS);
        for (SysSalesRep rep : list) {
            if (RepCode != null && RepCode.equalsIgnoreCase(rep.RepCode)) {
                myDB.updateSalesRep(rep);
                return rep;
            }
        }
        return p != null ? myDB.getSalesRep(p.CO, p.BRANCH, RepCode) : null;
    }

    public List<SVMJobHeader> GetSVMJobHeader(String CO, String BRANCH, long JobNo, String Keyword, boolean onlyOpen, String[] Statuses,
                                              String DateFrom, String DateTo, int page, int pageMax, boolean pagination, boolean onlyActive) {
        ListMultimap<String, String> q = query("co", CO, "branch", BRANCH, "jobno", JobNo > 0 ? String.valueOf(JobNo) : "",
                "keyword", Keyword, "only_open", onlyOpen ? "Y" : "N", "from", DateFrom, "to", DateTo);
        for (String s : Statuses) q.put("status", s);
        return rows(call("LOCAL-SVM/SVMJOBHEADER", paging(q, page, pageMax, pagination), null), r -> GSON.fromJson(r, SVMJobHeader.class));
    }

    public List<SVMJobDetails> GetSVMJobDetails(String CO, String BRANCH, long JobNo, long LineNo, String Keyword, int page, int pageMax,
                                                boolean pagination, boolean onlyActive) {
        return rows(call("LOCAL-SVM/SVMJOBDETAILS", paging(query("co", CO, "branch", BRANCH, "jobno", String.valueOf(JobNo),
                "keyword", Keyword), page, pageMax, pagination), null), r -> GSON.fromJson(r, SVMJobDetails.class));
    }

    public List<SVMJobTeam> GetSVMJobTeam(String CO, String BRANCH, long JobNo, String TechCode, String Keyword, int page, int pageMax,
                                          boolean pagination, boolean onlyActive) {
        return rows(call("LOCAL-SVM/SVMJOBTEAM", paging(query("co", CO, "branch", BRANCH, "jobno", String.valueOf(JobNo),
                "techcode", TechCode, "keyword", Keyword), page, pageMax, pagination), null), r -> GSON.fromJson(r, SVMJobTeam.class));
    }

    public List<SVMJobImages> GetSVMJobImages(String CO, String BRANCH, long JobNo, long LineNo, long ImageNo, String Keyword, int page,
                                              int pageMax, boolean pagination, boolean onlyActive) {
        return rows(call("LOCAL-SVM/SVMJOBIMAGES", paging(query("co", CO, "branch", BRANCH, "jobno", String.valueOf(JobNo),
                "lineno", LineNo > 0 ? String.valueOf(LineNo) : "", "imageno", ImageNo > 0 ? String.valueOf(ImageNo) : "",
                "keyword", Keyword), page, pageMax, pagination), null), r -> GSON.fromJson(r, SVMJobImages.class));
    }

    /* ── stock images and enquiries ──────────────────────────────── */

    /** The addresses of a stock item's images on the server, at the given size. */
    public List<String> GetStockImages_URL(String StockCode, String LinkCode, int size) {
        List<String> urls = new ArrayList<>();
        for (STKImage img : rows(call("LOCAL-IMAGE/LIST", query("stockcode", StockCode, "linkcode", LinkCode), null),
                r -> GSON.fromJson(r, STKImage.class))) {
            urls.add(ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/STK/" + nz(img.STOCKCODE) + "/" + nz(img.LINKCODE)
                    + "?h=" + size + "&imageno=" + img.IMAGENO);
        }
        return urls;
    }

    /** Keeps the server's stock images (all items when StockCode is empty) in the local image store. */
    public SparseArray<String> GetStockImages(sysimgDB imgDB, String StockCode, String LinkCode, int size) {
        JsonObject res = call("LOCAL-IMAGE/LIST", query("stockcode", StockCode, "linkcode", LinkCode, "data", "Y", "h", String.valueOf(size)), null);
        for (STKImage img : rows(res, r -> GSON.fromJson(r, STKImage.class))) imgDB.updateSTKImage(img);
        return result(res);
    }

    public SparseArray<String> SaveSTKImages(String StockCode, String LinkCode, int ImageNo, List<?> images) {
        return put("SAVE_STKIMAGES", query("stockcode", StockCode, "linkcode", LinkCode, "imageno", String.valueOf(ImageNo)), body("masters", images));
    }

    public SparseArray<String> SaveSTKEnquiry(Object record, List<?> images) {
        return put("SAVE_STKENQUIRY", query(), body("master", record, "images", images));
    }

    /* ── BlueLabel ───────────────────────────────────────────────── */

    /** Cancels an unpaid prepaid meter sale; the server's message ("" when it was cancelled). */
    public String CancelBlueLabelMeter(long TransRef) {
        SparseArray<String> r = result(call("LOCAL-TERMINAL-PUT/CANCEL_BLUELABEL_METER", query("transref", String.valueOf(TransRef)), null));
        return Utils.Number_Map_String(r, 0).equals("0") ? "" : Utils.Number_Map_String(r, 1);
    }

    /** Cancels an unpaid voucher sale; the server's message ("" when it was cancelled). */
    public String CancelBlueLabelVoucher(long TransRef, Object Reference) {
        SparseArray<String> r = result(call("LOCAL-TERMINAL-PUT/CANCEL_BLUELABEL_VOUCHER", query("transref", String.valueOf(TransRef), "reference", String.valueOf(Reference)), null));
        return Utils.Number_Map_String(r, 0).equals("0") ? "" : Utils.Number_Map_String(r, 1);
    }

    /* ── GenChat (the chat server of setting 186) ────────────────── */

    private String genChatURL(String path) {
        String url = Utils.Number_Map_String(GENESIS.SYS_Param, 186);
        if (url.isEmpty()) return "";
        String ver = Utils.Number_Map_String(GENESIS.SYS_Param, 190);
        if (ver.isEmpty()) ver = "V3";
        return Utils.CombineURL(url + "/API/" + ver, path);
    }

    /** A call to the chat server of setting 186; with no chat server set up, an error answer and no call. */
    private JsonObject genChat(String path, ListMultimap<String, String> params, JSONObject body) {
        if (genChatURL(path).isEmpty()) {
            ErrorMessage.setLength(0);
            ErrorMessage.append("No chat server is set up (setting 186).");
            return ObjectJsonUtils.JsonResponseJson("EX", ErrorMessage.toString());
        }
        String user = Utils.Number_Map_String(GENESIS.SYS_Param, 188);
        params.put("usercode", user.isEmpty() ? "LIVE" : user);
        params.put("co", GENCHAT_API_CO);
        params.put("deviceid", GENESIS.DEVICE_ID);
        JsonObject res = web.HttpRequestJsonObject(genChatURL(path), params, body != null ? body.toString() : "");
        if (res != null && !ObjectJsonUtils.JSON_String(res, "CODE").equals("0")) {
            ErrorMessage.setLength(0);
            ErrorMessage.append(ObjectJsonUtils.JSON_String(res, "MESSAGE"));
        }
        return res;
    }

    public SparseArray<String> GenerateGenChatTicket(String Phone, String Name) {
        return result(genChat("Ticket_PUT", query("action", "NEW", "phone", Phone, "name", Name), null));
    }

    public List<genchat_CHATS> Get_GenChat_Chats(String Ticket, long FromID, long ToID, String Keyword) {
        // The chat is polled and refreshed by hand, so each read must reach the chat server, not the request cache.
        web.clearRequestCache(genChatURL("Chats_GET"));
        return rows(genChat("Chats_GET", query("ticket", Ticket, "from", String.valueOf(FromID), "to", String.valueOf(ToID),
                "keyword", Keyword), null), r -> GSON.fromJson(r, genchat_CHATS.class));
    }

    public SparseArray<String> GenChat_SendMessage(genchat_CHATS message, String Cellphone, String Name) {
        return result(genChat("Chats_PUT", query("action", "MESSAGE", "phone", Cellphone, "name", Name), body("master", message)));
    }

    public SparseArray<String> GenChat_SendFile(InputStream file, String Type, String From, String Ticket) {
        SparseArray<String> out = new SparseArray<>();
        try {
            byte[] data = file.readAllBytes();
            JSONObject post = getMainPostObject();
            post.put("FILE", android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP));
            post.put("TYPE", Type);
            return result(genChat("Chats_PUT", query("action", "FILE", "from", From, "ticket", Ticket), post));
        } catch (Exception e) {
            out.put(0, "EX");
            out.put(1, e.getMessage() != null ? e.getMessage() : "");
            return out;
        }
    }

    public SparseArray<String> GenChat_EndTicket(String Ticket) {
        return result(genChat("Ticket_PUT", query("action", "END", "ticket", Ticket), null));
    }

    public SparseArray<String> GenerateGenChatShopLink(String ShopCode, String Phone, String Email, String P1, String P2) {
        return result(genChat("Shop_PUT", query("action", "SHOP_LINK", "shopcode", ShopCode, "phone", Phone, "email", Email,
                "param1", P1, "param2", P2), null));
    }

    public SparseArray<String> GenerateGenChatShopLink_S2S(String ShopCode, String Phone, String Email, String P1, String P2) {
        return result(genChat("Shop_PUT", query("action", "SHOP_LINK_S2S", "shopcode", ShopCode, "phone", Phone, "email", Email,
                "param1", P1, "param2", P2), null));
    }

    public List<genChatCartItem> Get_GenChat_OpenCart(String Company, String P1, String P2, String P3, String ShopCode) {
        return rows(genChat("Cart_GET", query("company", Company, "param1", P1, "param2", P2, "param3", P3, "shopcode", ShopCode), null),
                r -> GSON.fromJson(r, genChatCartItem.class));
    }
}
