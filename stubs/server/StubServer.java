/*
 * Stand-in for the app's own server (the profile's ServerProtocol + ServerHost, which cannot be
 * had): a small HTTP server on localhost that serves what the app calls under V2/ (LOCAL-GET,
 * LOCAL-AUTH, LOCAL-STOCK, LOCAL-ACCOUNTS, LOCAL-SVM, GET-APPSTORE, LOCAL-TERMINAL-PUT,
 * LOCAL-IMAGE, LOCAL-SQL, LOCAL-DEBSTATEMENT and the SSE- event streams). It stores what the app sends in an embedded
 * database (Store) and answers every read from what it holds, as JSON with CODE ("0" success),
 * MESSAGE, RESULT and the paging fields PAGE, TOTAL_PAGES, RESULT_TOTAL, TOTAL_RECORDS. Its licence
 * calls always refuse; its payment streams answer declined unless it holds an approved payment.
 * The Yoyo tender's wiGroup calls are answered by WiGroup, the Shop2Shop card service's by Shop2ShopCard.
 *
 *   mvn -q exec:java -Dexec.mainClass=server.StubServer -Dexec.args="8080"
 *
 * Records are seeded with POST /SEED/<TABLE>[?keys=COL,COL] and a JSON object or array body, or
 * in-process with seed(...). A customer to register against lives in the table Customer
 * (CUSTOMER, NAME, SHOPCODE, CO, BRANCH, PROFILE_GROUP, ...).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class StubServer {

    /** Query keys every request carries (who asks), the paging keys and the selectors of a read; they filter no table. */
    private static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList(
            "appid", "client", "client_group", "shopcode", "link_session", "deviceid", "usercode", "version", "license_skip",
            "page", "pagemax", "pagination", "keyword", "only_active", "co", "branch", "stkco", "stkbranch", "co_code",
            "branch_code", "valid_history", "h", "data", "with_lines", "pricecode"));

    /** Query keys that say who asks. */
    private static final Set<String> GLOBALS = new HashSet<>(Arrays.asList(
            "appid", "client", "client_group", "shopcode", "link_session", "deviceid", "usercode", "version", "license_skip"));

    /** Tables of the read endpoints whose table is not named as the endpoint is. */
    private static final Map<String, String> TABLES = new LinkedHashMap<>();

    static {
        String[][] t = {
                {"BRANCHES", "SysBranch"}, {"COMPANY", "SysCompany"}, {"SHAREDBRANCH", "SYSBRSHARE"}, {"CODEMASTER", "SysCodeMaster"},
                {"MODULES", "SysModule"}, {"POSCASHIERS", "POSCashier"}, {"SALEREP", "SysSalesRep"}, {"SYS-PARAMETERS", "SysParameter"},
                {"SYSCARDDEVICE", "SysCardDevice"}, {"SYSTEM_NUMBERS", "SysNumbers"}, {"SYSTENDERS", "SysTender"},
                {"SYSTILLREG", "SysTillReg"}, {"SYSTXTP", "SysTxTp"}, {"TAX", "SysTax"}, {"USER-ACCESS", "SysAccess"},
                {"USER-PARAMETERS", "SysUserParam"}, {"USERGROUP-ACCESS", "SysUserGroupAccess"},
                {"USERGROUP-PARAMETERS", "SysUserGroupParam"}, {"WH", "SYSWH"}, {"SYSRABBITMQMASTER", "SysRabbitMQMaster"},
                {"SYSCOMMONPARAMS", "SysCommonParams"}, {"GENCHATSHOPS", "GenChatShop"}, {"SHOPDEVICES", "ShopDevice"},
                {"REPORTTEMPLATES", "ReportTemplate"}, {"AUTOREPORTS", "AutoReport"}, {"SYSUSERS", "SysUser"},
                {"SYSUSERGROUP", "SysUserGroup"}, {"FULL-STKMASTERS", "STKMaster"}, {"STKPRICE", "STKPrice"},
                {"STKALTBARCODES", "STKAltBarcode"}, {"STKALTSTOCKCODES", "STKAltStockCode"}, {"STKALTSUPPLIERS", "STKAltSuppliers"},
                {"STKKITMASTER", "STKKitMaster"}, {"STKDAILYSTATS", "STKDailyStats"}, {"STKTXAN-SUMMARY", "STKTxan"},
                {"STKGRV", "STKGRVHEAD"}, {"STKGRV-DETAILS", "STKGRVDETL"}, {"STKSPLITS", "STKMstSplitCode"},
                {"STKMSTSIZES", "STKMstSize"}, {"STKQUICKSCAN", "STKQuickScan"}, {"STKCAGEITM", "STKCageItems"},
                {"STKCAGEMST", "STKCageMst"}, {"STKCOMBOHDR", "PROMO_COMBO_HDR"}, {"STKCOMBODET", "PROMO_COMBO_PRICE"},
                {"STKVARPROMHDR", "PROMO_VARIANT_HDR"}, {"STKVARPROMDET", "PROMO_VARIANT_PRICE"}, {"STKCPRDET", "STKCprDet"},
                {"DOCSERIALS", "TempSerials"}, {"ORDSERIALS", "ORDSerials"}, {"POSPARKSERIALS", "POSParkSerials"},
                {"CREDITORS", "CRDMaster"}, {"DEBCONTACTS", "DEBContact"}, {"CRDCONTACTS", "CRDContact"},
                {"DEBMSTADDRESS", "DEBMstAddresses"}, {"DEBTXAN_SUMMARY", "DEBTxan"}, {"CRDTXAN_SUMMARY", "CRDTxan"},
                {"VIPMEMBER", "POSVIPMembers"}, {"VIPTXAN_SUMMARY", "VIPTxan"}, {"GLTXAN_SUMMARY", "GLGAccTxans"},
                {"GLGACCMASTERS", "GLGAccMaster"}, {"GLGACCCATEGORIES", "GLGAccCategory"}, {"GLGACCSUBMASTER", "GLGAccSubMaster"},
                {"GLGBANKMASTER", "GLGBankMaster"}, {"GLGTXTPLINKS", "GLGTxTpLinks"}, {"VIPCATEGORY", "VIPCategory"},
                {"VIPPROGRESS", "POSVIPProgress"}, {"VIPPROGRESSSUB", "POSVIPProgressSub"}, {"DEBAREA", "DEBArea"},
                {"SVMJOBHEADER", "SVMJobHeader"}, {"SVMJOBDETAILS", "SVMJobDetails"}, {"SVMJOBTEAM", "SVMJobTeam"},
                {"SVMJOBIMAGES", "SVMJobImages"}, {"SVMLOB", "SVMLineOfBusMst"}, {"SVMPROJECTS", "SVMProjectMst"},
                {"SVMTECH", "SVMTechMaster"}, {"SVMTECHBILLCODES", "SVMTechBillCodes"}, {"SVMTIMESHEETCATS", "SVMTimeSheetCats"},
                {"SHOP-PARAMETERS", "SysParameter"}, {"SHOPTEMPLATES", "TemplateStore"}, {"VERSION", "AppVersion"},
                {"VERSION-NOTES", "AppNote"}, {"ADDPAY-PAYMENT", "AddPayPayment"}, {"S2S-PAYMENT", "S2SPayment"},
                {"LIST", "STKImage"},
        };
        for (String[] p : t) TABLES.put(p[0], p[1]);
    }

    /** Where each part of an upload's body is stored: endpoint/key → table (key "*" any endpoint). */
    private static final Map<String, String> PARTS = new LinkedHashMap<>();

    static {
        String[][] p = {
                {"SAVE_DEBMASTER/master", "DEBMaster"}, {"SAVE_DEBMASTER/master_balance", "DEBBalance"}, {"SAVE_DEBMASTER/txans", "DEBTxan"},
                {"SAVE_CRDMASTER/master", "CRDMaster"}, {"SAVE_CRDMASTER/master_balance", "CRDBalance"}, {"SAVE_CRDMASTER/txans", "CRDTxan"},
                {"SAVE_VIPMEMBER/master", "POSVIPMembers"}, {"SAVE_VIPMEMBER/txans", "VIPTxan"},
                {"SAVE_DEBPREAUTH/master", "DEBPreAuth"}, {"SAVE_DEBCONTACTS/masters", "DEBContact"}, {"SAVE_CRDCONTACTS/masters", "CRDContact"},
                {"SAVE_GLACCMASTER/txans", "GLGAccMaster"}, {"SAVE_GL/txans", "GLGAccTxans"}, {"SAVE_POSVIPDOCS/txans", "POSVIPDocs"},
                {"SAVE_SALES/master", "DOCHeader"}, {"SAVE_SALES/lines", "DOCDetails"}, {"SAVE_SALES/master_balance", "DEBBalance"},
                {"UPDATE_INVOICE/master", "DOCHeader"}, {"UPDATE_INVOICE/lines", "DOCDetails"},
                {"SAVE_ORDERS/master", "ORDHeader"}, {"SAVE_ORDERS/lines", "ORDDetails"}, {"SAVE_ORDERS/sizes", "ORDSizes"},
                {"SAVE_ORDERS/serials", "ORDSerials"}, {"SAVE_ORDERS/imports", "ORDDocImports"},
                {"SAVE_PARKSALES/master", "POSParkHeader"}, {"SAVE_PARKSALES/lines", "POSParkDetails"}, {"SAVE_PARKSALES/serials", "POSParkSerials"},
                {"SAVE_ORDER_PICK/master", "ORDPickSlipHdr"}, {"SAVE_ORDER_PICK/lines", "ORDPickSlipDet"}, {"SAVE_ORDER_PICK/serials", "ORDPickSlipSerials"},
                {"SAVE_POSPAYOUTS/master", "POSPayout"}, {"SAVE_POSVOUCHER/master", "POSVoucher"},
                {"SAVE_CRD_PAYMENT/master_balance", "CRDBalance"}, {"SAVE_CRD_PAYMENT/crdtxans", "CRDTxan"},
                {"SAVE_PURORD/master", "PURORDHDR"}, {"SAVE_PURORD/lines", "PURORDDET"},
                {"SAVE_GRV/master", "STKGRVHEAD"}, {"SAVE_GRV/lines", "STKGRVDETL"}, {"SAVE_GRV/master_balance", "CRDBalance"},
                {"SAVE_GRV/line_costs", "STKGRVDAvgCosts"}, {"SAVE_GRV/line_disc", "STKGRVDDISC"}, {"SAVE_GRV/head_disc", "STKGRVHDISC"},
                {"SAVE_GRV/crdtxans", "CRDTxan"}, {"SAVE_GRV/stkglog", "STKGLOG"}, {"SAVE_GRV/stkgrvdprice", "STKGRVDPrice"},
                {"SAVE_DOC/master", "STKDocHdr"}, {"SAVE_DOC/lines", "STKDocDet"},
                {"SAVE_STOCK_TAKE/master", "STKSTakeHead"}, {"SAVE_STOCK_TAKE/summary", "STKSTakeSummary"},
                {"SAVE_STOCK_TAKE/counts", "STKSTakeCounts"}, {"SAVE_STOCK_TAKE_COUNT/counts", "STKSTakeCounts"},
                {"SAVE_STKMASTER/master", "STKMaster"}, {"NEW_STKMASTER/master", "STKMaster"}, {"SAVE_STKPRICE/master", "STKPrice"},
                {"SAVE_STKBALANCE/master", "STKBalance"}, {"SAVE_STKMSTSPLITCODES/master", "STKMstSplitCode"},
                {"SAVE_STKKITMASTER/masters", "STKKitMaster"}, {"SAVE_STKQUICKSCAN/master", "STKQuickScan"},
                {"SAVE_STKQUICKSCANSUBMENU/master", "STKQuickScanSubMenu"}, {"SAVE_STKCAGEMST/master", "STKCageMst"},
                {"SAVE_STKCAGEMST/lines", "STKCageItems"}, {"SAVE_STKCAGEITEM/master", "STKCageItems"},
                {"SAVE_STKCPRHDR/master", "STKCPRHDR"}, {"SAVE_STKCPRHDR/lines", "STKCprDet"},
                {"SAVE_STKCOMBOHDR/master", "PROMO_COMBO_HDR"}, {"SAVE_STKCOMBOHDR/lines", "PROMO_COMBO_PRICE"},
                {"SAVE_STKVARHDR/master", "PROMO_VARIANT_HDR"}, {"SAVE_STKVARHDR/lines", "PROMO_VARIANT_PRICE"},
                {"SAVE_VIPREWARDS/master", "POSVIPRewardHdr"}, {"SAVE_VIPREWARDS/lines", "POSVIPRewardDet"},
                {"SAVE_APPPARAMS/masters", "AppParam"}, {"SAVE_SHOPPARAMS/sys_params", "SysParameter"},
                {"SAVE_SHOPPARAMS/app_params", "AppParam"}, {"SAVE_USERGROUPACCESS/masters", "SysUserGroupAccess"},
                {"SAVE_STKIMAGES/masters", "STKImage"}, {"SAVE_STKENQUIRY/master", "STKEnquiry"}, {"SAVE_STKENQUIRY/images", "STKImage"},
                {"SAVE_SVRTRIG/master", "SvrTrig"},
                {"*/prices", "STKPrice"}, {"*/barcodes", "STKAltBarcode"}, {"*/altstockcodes", "STKAltStockCode"},
                {"*/altsuppliers", "STKAltSuppliers"}, {"*/stkbalances", "STKBalance"}, {"*/stkkitsales", "STKKitSales"},
                {"*/stkdailystats", "STKDailyStats"}, {"*/stkkitmasters", "STKKitMaster"}, {"*/stktxans", "STKTxan"},
                {"*/debtxans", "DEBTxan"}, {"*/audits", "SysAudit"}, {"*/payments", "DOCPayments"}, {"*/sizes", "DOCSizes"},
                {"*/serials", "TempSerials"}, {"*/imports", "DOCImports"}, {"*/supervisor_request", "POSTillSupervisorReq"},
                {"*/supervisor_audits", "POSTillSuperReqAudit"},
        };
        for (String[] x : p) PARTS.put(x[0], x[1]);
    }

    /** The tables a REMOVE_ endpoint deletes from, its query naming the record. */
    private static final Map<String, String> REMOVES = new LinkedHashMap<>();

    static {
        String[][] r = {
                {"REMOVE_STKMASTER", "STKMaster"}, {"REMOVE_STKPRICE", "STKPrice"}, {"REMOVE_STKBARCODE", "STKAltBarcode"},
                {"REMOVE_STKALTCODE", "STKAltStockCode"}, {"REMOVE_STKKITMASTER", "STKKitMaster"},
                {"REMOVE_STKMSTSPLITCODES", "STKMstSplitCode"}, {"REMOVE_STKQUICKSCAN", "STKQuickScan"},
                {"REMOVE_STKQUICKSCANSUBMENU", "STKQuickScanSubMenu"}, {"REMOVE_STKCPRHDR", "STKCPRHDR"},
                {"REMOVE_STKCOMBOHDR", "PROMO_COMBO_HDR"}, {"REMOVE_STKVARHDR", "PROMO_VARIANT_HDR"}, {"REMOVE_GRV", "STKGRVHEAD"},
                {"REMOVE_ORDER_PICK", "ORDPickSlipHdr"}, {"REMOVE_STOCK_TAKE", "STKSTakeCounts"},
                {"REMOVE_STOCK_TAKE_PAGE", "STKSTakeCounts"}, {"REMOVE_STOCK_TAKE_COUNT", "STKSTakeCounts"},
        };
        for (String[] x : r) REMOVES.put(x[0], x[1]);
    }

    /** Query names of a REMOVE_ endpoint that differ from the column they name. */
    private static final Map<String, String> REMOVE_COLUMNS = Map.of("code", "BARCODE", "menucode", "MENUCODE",
            "grvno", "GRVNO", "pickslipno", "PICKSLIPNO", "cprno", "CPRNO", "combono", "COMBONO", "varpromno", "VARPROMNO");

    private final Store store;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Shop2ShopCard s2sCard = new Shop2ShopCard();

    public StubServer(int port) throws IOException, SQLException {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    /** Starts a server on localhost; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException, SQLException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port", the ServerHost of a profile that uses this server. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        store.close();
    }

    /** Stores records (a JSON object or array) in a table, replacing those with the same key columns. */
    public void seed(String table, String json, String... keys) throws SQLException {
        JsonElement e = JsonParser.parseString(json);
        if (e.isJsonArray()) {
            for (JsonElement r : e.getAsJsonArray()) store.upsert(table, r.getAsJsonObject(), keys);
        } else {
            store.upsert(table, e.getAsJsonObject(), keys);
        }
    }

    /** The records a table holds that match the filters (column → value). */
    public JsonArray rows(String table, String... filters) throws SQLException {
        Map<String, List<String>> f = new LinkedHashMap<>();
        for (int i = 0; i + 1 < filters.length; i += 2) f.computeIfAbsent(filters[i], k -> new ArrayList<>()).add(filters[i + 1]);
        return store.select(table, f, "", 1, 0).rows;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("Server stand-in on http://" + s.host() + "/ (profile ServerProtocol http://, ServerHost " + s.host() + ")");
        Thread.currentThread().join();
    }

    /* ── request ─────────────────────────────────────────────────── */

    private static final class Request {
        String path;
        Map<String, List<String>> query = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String contentType = "";

        String param(String... names) {
            for (String n : names) {
                List<String> v = query.get(n);
                if (v != null && !v.isEmpty() && !v.get(0).isEmpty()) return v.get(0);
            }
            return "";
        }

        JsonObject json() {
            try {
                String s = new String(body, StandardCharsets.UTF_8).trim();
                if (s.startsWith("{")) return JsonParser.parseString(s).getAsJsonObject();
            } catch (Exception ignored) {
            }
            return new JsonObject();
        }
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.path = ex.getRequestURI().getRawPath();
        String rq = ex.getRequestURI().getRawQuery();
        if (rq != null) {
            for (String kv : rq.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
                r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        r.contentType = ct == null ? "" : ct;
        return r;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = read(ex);
            String path = URLDecoder.decode(r.path, StandardCharsets.UTF_8);
            while (path.startsWith("/")) path = path.substring(1);
            if (path.startsWith("SEED/")) {
                seedRequest(path.substring(5), r);
                send(ex, 200, answer("0", "Seeded"));
                return;
            }
            if (path.regionMatches(true, 0, "V2", 0, 2)) path = path.substring(2);
            while (path.startsWith("/")) path = path.substring(1);
            if (path.isEmpty()) {
                send(ex, 200, answer("0", "Online"));
                return;
            }
            int slash = path.indexOf('/');
            String family = (slash < 0 ? path : path.substring(0, slash)).toUpperCase(Locale.ROOT);
            String rest = slash < 0 ? "" : path.substring(slash + 1);
            switch (family) {
                case "LOCAL-GET":
                case "LOCAL-STOCK":
                case "LOCAL-ACCOUNTS":
                case "LOCAL-SVM":
                case "GET-APPSTORE":
                    send(ex, 200, read(family, trim(rest), r));
                    break;
                case "LOCAL-AUTH":
                    send(ex, 200, auth(trim(rest).toUpperCase(Locale.ROOT), r));
                    break;
                case "LOCAL-TERMINAL-PUT":
                    send(ex, 200, put(trim(rest).toUpperCase(Locale.ROOT), r));
                    break;
                case "LOCAL-SQL":
                    send(ex, 200, sql(trim(rest).toUpperCase(Locale.ROOT), r));
                    break;
                case "LOCAL-IMAGE":
                    image(ex, rest, r);
                    break;
                case "LOCAL-DEBSTATEMENT":
                    statement(ex, trim(rest), r);
                    break;
                case "SSE-DEVICETRIGGERS":
                    deviceTriggers(ex, r);
                    break;
                case "SSE-PAYCLOUD":
                case "SSE-SHOP2SHOP":
                    payment(ex, family, r);
                    break;
                case "SHOP2SHOP":
                    send(ex, 200, shop2shop(trim(rest).toUpperCase(Locale.ROOT), r));
                    break;
                case "WIGROUP-TRANSACTIONENGINE":
                    send(ex, 200, WiGroup.answer(store, trim(rest), r.json()));
                    break;
                case "S2S-CARD-SERVICE":
                    s2sCard(ex, trim(rest), r);
                    break;
                default:
                    send(ex, 404, answer("E-0404", "No such endpoint: " + family));
            }
        } catch (Throwable t) {
            send(ex, 200, answer("13.3", t.getClass().getSimpleName() + ": " + t.getMessage()));
        } finally {
            ex.close();
        }
    }

    private static String trim(String s) {
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    private static JsonObject answer(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("CODE", code);
        o.addProperty("MESSAGE", message);
        return o;
    }

    private static JsonObject result(JsonArray rows) {
        JsonObject o = answer("0", "Success");
        o.add("RESULT", rows);
        o.addProperty("PAGE", 1);
        o.addProperty("TOTAL_PAGES", rows.size() > 0 ? 1 : 0);
        o.addProperty("RESULT_TOTAL", rows.size());
        o.addProperty("TOTAL_RECORDS", rows.size());
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private void seedRequest(String table, Request r) throws SQLException {
        String keys = r.param("keys");
        seed(trim(table), new String(r.body, StandardCharsets.UTF_8), keys.isEmpty() ? new String[0] : keys.split(","));
    }

    /* ── reads: one handler per family, the endpoint names the table ─ */

    private Map<String, List<String>> filters(Request r) {
        Map<String, List<String>> f = new LinkedHashMap<>();
        String co = r.param("stkco", "co_code", "co");
        String branch = r.param("stkbranch", "branch_code", "branch");
        if (!co.isEmpty()) f.put("CO", List.of(co));
        if (!branch.isEmpty()) f.put("BRANCH", List.of(branch));
        for (Map.Entry<String, List<String>> e : r.query.entrySet()) {
            if (NOT_FILTERS.contains(e.getKey())) continue;
            List<String> vals = new ArrayList<>();
            for (String v : e.getValue()) if (!v.isEmpty()) vals.add(v);
            if (!vals.isEmpty()) f.put(e.getKey(), vals);
        }
        return f;
    }

    private JsonObject read(String family, String name, Request r) throws SQLException {
        String upper = name.toUpperCase(Locale.ROOT);
        if (family.equals("LOCAL-GET") && upper.equals("SERVER-TRIGGERS")) return result(pendingTriggers(r));
        if (family.equals("LOCAL-GET") && upper.equals("NEXT-NUMBER")) return nextNumber(r);
        String table = TABLES.getOrDefault(upper, name.replace('-', '_'));
        Map<String, List<String>> f = filters(r);
        if (table.equals("SysUser") || table.equals("SysCompany") || table.equals("SysUserGroup")) f.remove("BRANCH");
        // A branch's parameters come with its company's (branch "").
        if (table.equals("SysParameter") && f.containsKey("BRANCH")) f.put("BRANCH", List.of(f.get("BRANCH").get(0), ""));
        int page = parse(r.param("page"), 1);
        int pageMax = r.param("pagination").equalsIgnoreCase("N") ? 0 : parse(r.param("pagemax"), 0);
        Store.Page p = store.select(table, f, r.param("keyword"), page, pageMax);
        if (table.equalsIgnoreCase("DOCHeader") && r.param("with_lines").equals("Y")) {
            for (JsonElement e : p.rows) {
                JsonObject h = e.getAsJsonObject();
                h.add("LINES", store.select("DOCDetails", Map.of("CO", List.of(str(h, "CO")), "BRANCH", List.of(str(h, "BRANCH")),
                        "TXTP", List.of(str(h, "TXTP")), "DOCNO", List.of(str(h, "DocNo"))), "", 1, 0).rows);
            }
        }
        JsonObject o = answer("0", "Success");
        o.add("RESULT", p.rows);
        o.addProperty("PAGE", p.page);
        o.addProperty("TOTAL_PAGES", p.pages);
        o.addProperty("RESULT_TOTAL", p.total);
        o.addProperty("TOTAL_RECORDS", p.total);
        return o;
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = Store.get(o, key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Counts a number series (SysNumbers) on by one and answers the new number. */
    private synchronized JsonObject nextNumber(Request r) throws SQLException {
        String co = r.param("co"), branch = r.param("branch"), mod = r.param("modcode"), txtp = r.param("txtp");
        JsonArray rows = store.select("SysNumbers", Map.of("CO", List.of(co), "BRANCH", List.of(branch), "MODCODE", List.of(mod),
                "TXTP", List.of(txtp)), "", 1, 0).rows;
        long next = (rows.size() > 0 ? (long) Double.parseDouble(str(rows.get(0).getAsJsonObject(), "Number").isEmpty() ? "0"
                : str(rows.get(0).getAsJsonObject(), "Number")) : 0) + 1;
        JsonObject row = new JsonObject();
        row.addProperty("CO", co);
        row.addProperty("Branch", branch);
        row.addProperty("ModCode", mod);
        row.addProperty("TxTp", txtp);
        row.addProperty("Number", next);
        store.upsert("SysNumbers", row);
        JsonObject n = new JsonObject();
        n.addProperty("NUMBER", String.valueOf(next));
        JsonArray a = new JsonArray();
        a.add(n);
        return result(a);
    }

    /* ── registration, sessions, codes and licences ──────────────── */

    private JsonObject auth(String name, Request r) throws SQLException {
        if (name.startsWith("LICENSE")) return answer("LIC-REFUSED", "The licence server refuses this request.");
        switch (name) {
            case "SYSUSERS":
            case "SYSUSERGROUP":
                return read("LOCAL-AUTH", name, r);
            case "VALIDATECLIENT":
            case "VALIDATECLIENT-SHOPCODE": {
                Map<String, List<String>> f = new LinkedHashMap<>();
                if (name.equals("VALIDATECLIENT")) {
                    f.put("CUSTOMER", List.of(r.param("customer")));
                    if (!r.param("co_code").isEmpty()) f.put("CO", List.of(r.param("co_code")));
                    if (!r.param("branch_code").isEmpty()) f.put("BRANCH", List.of(r.param("branch_code")));
                } else {
                    f.put("SHOPCODE", List.of(r.param("shop")));
                }
                JsonArray found = store.select("Customer", f, "", 1, 0).rows;
                if (found.size() == 0) {
                    return answer("E-0404", name.equals("VALIDATECLIENT") ? "Customer " + r.param("customer") + " is not registered."
                            : "Shop code " + r.param("shop") + " is not registered.");
                }
                JsonObject c = found.get(0).getAsJsonObject();
                if (str(c, "HOST").isEmpty()) c.addProperty("HOST", host());
                if (str(c, "PROTOCOL").isEmpty()) c.addProperty("PROTOCOL", "http://");
                // The shop's database is this stand-in's own.
                if (str(c, "DB_HOST").isEmpty()) c.addProperty("DB_HOST", "localhost");
                if (str(c, "DB_NAME").isEmpty()) c.addProperty("DB_NAME", "stubserver");
                JsonObject device = new JsonObject();
                device.addProperty("CUSTOMER", str(c, "CUSTOMER"));
                device.addProperty("SHOPCODE", str(c, "SHOPCODE"));
                device.addProperty("DEVICEID", r.param("deviceid"));
                device.addProperty("APPID", r.param("appid"));
                device.addProperty("ACCOUNT", r.param("account"));
                store.upsert("Device", device, "CUSTOMER", "DEVICEID");
                JsonArray a = new JsonArray();
                a.add(c);
                return result(a);
            }
            case "LINK-SESSION": {
                JsonObject s = new JsonObject();
                s.addProperty("LINK_SESSION", token(24));
                s.addProperty("CLIENT", r.param("client"));
                s.addProperty("DEVICEID", r.param("deviceid"));
                store.upsert("LinkSession", s);
                JsonObject out = new JsonObject();
                out.addProperty("LINK_SESSION", str(s, "LINK_SESSION"));
                JsonArray a = new JsonArray();
                a.add(out);
                return result(a);
            }
            case "APP-AUTH-CODE": {
                JsonObject c = row(r);
                c.addProperty("AUTHCODE", digits(6));
                store.upsert("AppAuthCode", c, "CLIENT", "LINK_TYPE", "USER", "ACCOUNT");
                JsonObject out = new JsonObject();
                out.addProperty("AUTHCODE", str(c, "AUTHCODE"));
                JsonArray a = new JsonArray();
                a.add(out);
                return result(a);
            }
            case "USER-REQUEST": {
                JsonObject c = row(r);
                c.addProperty("MESSAGE", str(r.json(), "MESSAGE"));
                c.addProperty("STATUS", "P");
                store.upsert("UserRequest", c, "CLIENT", "LINK_TYPE", "USER", "ACCOUNT");
                return answer("0", "Request sent");
            }
            case "USER-REQUEST-STATUS": {
                JsonArray rows = store.select("UserRequest", Map.of("CLIENT", List.of(r.param("client")), "LINK_TYPE", List.of(r.param("link_type")),
                        "ACCOUNT", List.of(r.param("account"))), "", 1, 0).rows;
                if (rows.size() == 0) return answer("E-0404", "No request was found.");
                JsonObject out = new JsonObject();
                out.addProperty("STATUS", str(rows.get(0).getAsJsonObject(), "STATUS"));
                JsonArray a = new JsonArray();
                a.add(out);
                return result(a);
            }
            case "PROFILE-LINK": {
                // A registration/profile link with a control number; MESSAGE carries the link.
                JsonObject c = row(r);
                c.addProperty("CONTROL", digits(8));
                c.addProperty("LINK", "http://" + host() + "/V2/PROFILE/" + str(c, "CONTROL"));
                store.upsert("ProfileLink", c, "CONTROL");
                JsonObject out = answer("0", str(c, "LINK"));
                JsonObject row = new JsonObject();
                // The link comes first: the app reads the first value of the row as the link.
                row.addProperty("LINK", str(c, "LINK"));
                row.addProperty("CONTROL", str(c, "CONTROL"));
                JsonArray a = new JsonArray();
                a.add(row);
                out.add("RESULT", a);
                return out;
            }
            case "APP-USER-AUTH":
                return read("LOCAL-AUTH", "AppUserAuth", r);
            default: {
                // Links, one-time PINs, new shops, support users: the request is kept as sent.
                JsonObject c = row(r);
                JsonObject body = r.json();
                for (Map.Entry<String, JsonElement> e : body.entrySet()) if (e.getValue().isJsonPrimitive()) c.add(e.getKey(), e.getValue());
                store.upsert("Auth_" + name.replace('-', '_'), c);
                return answer("0", "Received");
            }
        }
    }

    /** The request's query as a record (who asks and what). */
    private static JsonObject row(Request r) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, List<String>> e : r.query.entrySet()) c.addProperty(e.getKey().toUpperCase(Locale.ROOT), e.getValue().get(0));
        return c;
    }

    private String token(int n) {
        StringBuilder b = new StringBuilder();
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < n; i++) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    /* ── uploads ─────────────────────────────────────────────────── */

    private JsonObject put(String endpoint, Request r) throws SQLException {
        if (endpoint.equals("POST_SERVER_TRIGGER")) return postTrigger(r);
        if (endpoint.startsWith("CANCEL_BLUELABEL")) return cancelBlueLabel(endpoint, r);
        if (endpoint.equals("REQUEST_CARD_PAYMENT")) return cardPayment(r);
        if (endpoint.equals("SAVE_DOCSHIPMENT")) {
            // A delivery is booked as a task of its own: its id, status and status message.
            JsonObject task = r.json().has("master") && r.json().get("master").isJsonObject() ? r.json().getAsJsonObject("master") : new JsonObject();
            task.addProperty("TASKID", token(12));
            task.addProperty("STATUS", "0");
            task.addProperty("STATUS_MESSAGE", "Delivery booked");
            store.upsert("DocShipment", task, "TASKID");
            JsonObject row = new JsonObject();
            row.addProperty("TASKID", str(task, "TASKID"));
            row.addProperty("STATUS", str(task, "STATUS"));
            row.addProperty("STATUS_MESSAGE", str(task, "STATUS_MESSAGE"));
            JsonArray a = new JsonArray();
            a.add(row);
            return result(a);
        }
        if (endpoint.equals("SAVE_SHOPPARAMS")) {
            // A shop's company and branch parameters are kept with the shop's others, under the names
            // GET-APPSTORE/SHOP-PARAMETERS and LOCAL-GET/SYS-PARAMETERS give back. The app parameters
            // in the body carry no number, so nothing can restore them.
            JsonObject body = r.json();
            int n = 0;
            if (body.has("sys_params") && body.get("sys_params").isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray("sys_params")) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("CO", r.param("co"));
                    row.addProperty("BRANCH", Store.get(p, "BRANCH") == null ? r.param("branch") : str(p, "BRANCH"));
                    row.addProperty("MODCODE", str(p, "MODCODE"));
                    row.addProperty("PARAMNO", str(p, "paramNO"));
                    row.addProperty("PARAMNAME", str(p, "paramName"));
                    row.addProperty("PARAMVALUE", str(p, "paramValue"));
                    store.upsert("SysParameter", row, "CO", "BRANCH", "MODCODE", "PARAMNO");
                    n++;
                }
            }
            return answer("0", n + " shop parameters saved");
        }
        if (REMOVES.containsKey(endpoint)) {
            Map<String, String> f = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : r.query.entrySet()) {
                if (GLOBALS.contains(e.getKey())) continue;
                f.put(REMOVE_COLUMNS.getOrDefault(e.getKey(), e.getKey()), e.getValue().get(0));
            }
            int n = store.delete(REMOVES.get(endpoint), f);
            storeParts(endpoint, r.json());
            return answer("0", n + " removed");
        }
        if (endpoint.equals("SAVE_POSVOUCHER")) {
            // A new voucher is numbered by the server, which answers with its number.
            JsonObject body = r.json();
            JsonObject voucher = body.has("master") && body.get("master").isJsonObject() ? body.getAsJsonObject("master") : new JsonObject();
            if (str(voucher, "VOUCHERNO").isEmpty()) voucher.addProperty("VOUCHERNO", "7" + digits(7));
            storeParts(endpoint, body);
            JsonObject o = answer("0", "Saved");
            o.addProperty("VOUCHERNO", str(voucher, "VOUCHERNO"));
            return o;
        }
        int n = storeParts(endpoint, r.json());
        if (n == 0) {
            JsonObject req = row(r);
            JsonObject body = r.json();
            for (Map.Entry<String, JsonElement> e : body.entrySet()) if (e.getValue().isJsonPrimitive()) req.add(e.getKey(), e.getValue());
            store.upsert("Put_" + endpoint, req);
        }
        return answer("0", "Saved");
    }

    /** Stores each record part of an upload's body in its table; the count of records stored. */
    private int storeParts(String endpoint, JsonObject body) throws SQLException {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String table = PARTS.get(endpoint + "/" + e.getKey());
            if (table == null) table = PARTS.get("*/" + e.getKey());
            if (table == null) continue;
            if (e.getValue().isJsonObject()) {
                store.upsert(table, e.getValue().getAsJsonObject());
                n++;
            } else if (e.getValue().isJsonArray()) {
                for (JsonElement x : e.getValue().getAsJsonArray()) {
                    if (!x.isJsonObject()) continue;
                    store.upsert(table, x.getAsJsonObject());
                    n++;
                }
            }
        }
        return n;
    }

    private JsonObject postTrigger(Request r) throws SQLException {
        JsonObject t = new JsonObject();
        t.addProperty("TRIGGERID", token(16));
        t.addProperty("CO", r.param("co"));
        t.addProperty("BRANCH", r.param("branch"));
        t.addProperty("ACTION", r.param("task"));
        t.addProperty("ACTION_TYPE", r.param("task_action"));
        t.addProperty("TITLE", r.param("title"));
        t.addProperty("DESCRIPTION", r.param("description"));
        for (int i = 1; i <= 5; i++) t.addProperty("PARAM_" + i, r.param("param" + i));
        t.addProperty("GROUP_TOPIC", r.param("group_topic"));
        t.addProperty("FROM_DEVICE", r.param("deviceid"));
        store.upsert("ServerTrigger", t, "TRIGGERID");
        return answer("0", "Posted");
    }

    /** The triggers of the device's branch from other devices that it has not been given yet; now given. */
    private synchronized JsonArray pendingTriggers(Request r) throws SQLException {
        String device = r.param("deviceid");
        JsonArray out = new JsonArray();
        JsonArray all = store.select("ServerTrigger", Map.of("CO", List.of(r.param("co")), "BRANCH", List.of(r.param("branch"))), "", 1, 0).rows;
        for (JsonElement e : all) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "FROM_DEVICE").equals(device)) continue;
            if (store.select("ServerTriggerGiven", Map.of("TRIGGERID", List.of(str(t, "TRIGGERID")), "DEVICEID", List.of(device)), "", 1, 0).total > 0) continue;
            JsonObject given = new JsonObject();
            given.addProperty("TRIGGERID", str(t, "TRIGGERID"));
            given.addProperty("DEVICEID", device);
            store.upsert("ServerTriggerGiven", given, "TRIGGERID", "DEVICEID");
            out.add(t);
        }
        return out;
    }

    /** A prepaid sale the server holds is cancelled (marked) when it was not paid. */
    private JsonObject cancelBlueLabel(String endpoint, Request r) throws SQLException {
        String table = endpoint.endsWith("METER") ? "BlueMeterSale" : "BlueVoucherSale";
        JsonArray rows = store.select(table, Map.of("TRANSREF", List.of(r.param("transref"))), "", 1, 0).rows;
        if (rows.size() == 0) return answer("E-0404", "Transaction " + r.param("transref") + " is not known.");
        JsonObject sale = rows.get(0).getAsJsonObject();
        if (str(sale, "PAID").equalsIgnoreCase("Y")) return answer("E-0409", "Transaction " + r.param("transref") + " is paid.");
        sale.addProperty("STATUS", "CANCELLED");
        store.upsert(table, sale, "TRANSREF");
        return answer("0", "Cancelled");
    }

    /* ── remote SQL ──────────────────────────────────────────────── */

    private JsonObject sql(String name, Request r) throws SQLException {
        String sql = r.param("sql");
        if (sql.isEmpty()) sql = str(r.json(), "sql");
        switch (name) {
            case "QUERY":
                return result(store.query(sql));
            case "EXECUTE": {
                JsonObject o = answer("0", "Done");
                o.addProperty("RESULT", String.valueOf(store.execute(sql)));
                return o;
            }
            case "REMOVE-DUPLICATE-TXANS": {
                String t = switch (r.param("module").toUpperCase(Locale.ROOT)) {
                    case "DEB" -> "DEBTxan";
                    case "CRD" -> "CRDTxan";
                    default -> "STKTxan";
                };
                String table = store.table(t);
                if (table == null) return answer("0", "0 removed");
                int before = store.query("SELECT COUNT(*) AS N FROM " + Store.q(table)).get(0).getAsJsonObject().get("N").getAsInt();
                JsonArray rows = store.query("SELECT * FROM " + Store.q(table));
                store.execute("DELETE FROM " + Store.q(table));
                for (JsonElement e : rows) store.upsert(table, e.getAsJsonObject(), new String[0]);
                int after = store.query("SELECT COUNT(*) AS N FROM " + Store.q(table)).get(0).getAsJsonObject().get("N").getAsInt();
                return answer("0", (before - after) + " removed");
            }
            default:
                return answer("0", "Nothing to do");
        }
    }

    /* ── images ──────────────────────────────────────────────────── */

    private void image(HttpExchange ex, String rest, Request r) throws IOException, SQLException {
        String key = trim(rest);
        if (key.equalsIgnoreCase("LIST")) {
            send(ex, 200, read("LOCAL-IMAGE", "LIST", r));
            return;
        }
        if (r.body.length > 0) {
            byte[] data = r.contentType.startsWith("multipart/") ? firstPart(r.body, r.contentType) : r.body;
            JsonObject img = new JsonObject();
            img.addProperty("IMAGEKEY", r.param("co").isEmpty() ? key : key + "@" + r.param("co"));
            img.addProperty("DATA", java.util.Base64.getEncoder().encodeToString(data));
            store.upsert("Image", img, "IMAGEKEY");
            send(ex, 200, answer("0", "Saved"));
            return;
        }
        // A company's own image (e.g. its logo, IMAGESMALL) first, then one for every company.
        JsonArray rows = store.select("Image", Map.of("IMAGEKEY", List.of(key + "@" + r.param("co"))), "", 1, 0).rows;
        if (rows.size() == 0) rows = store.select("Image", Map.of("IMAGEKEY", List.of(key)), "", 1, 0).rows;
        byte[] data = rows.size() > 0 ? java.util.Base64.getDecoder().decode(str(rows.get(0).getAsJsonObject(), "DATA")) : stockImage(key, r);
        if (data == null) {
            send(ex, 404, answer("E-0404", "No image " + key));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** <app>/STK/<stockcode>[/<linkcode>]: the item's image the app uploaded (STKImage, IMAGENO from the query or the first). */
    private byte[] stockImage(String key, Request r) throws SQLException {
        String[] p = key.split("/", -1);
        if (p.length < 3 || !p[1].equalsIgnoreCase("STK")) return null;
        Map<String, List<String>> f = new LinkedHashMap<>();
        f.put("STOCKCODE", List.of(p[2]));
        if (p.length > 3) f.put("LINKCODE", List.of(p[3]));
        if (!r.param("imageno").isEmpty()) f.put("IMAGENO", List.of(r.param("imageno")));
        for (JsonElement e : store.select("STKImage", f, "", 1, 0).rows) {
            JsonElement d = Store.get(e.getAsJsonObject(), "IMAGEDATA");
            if (d == null || !d.isJsonArray()) continue;
            byte[] b = new byte[d.getAsJsonArray().size()];
            for (int i = 0; i < b.length; i++) b[i] = d.getAsJsonArray().get(i).getAsByte();
            return b;
        }
        return null;
    }

    /** The content of the first file part of a multipart body. */
    static byte[] firstPart(byte[] body, String contentType) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("filename=")) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return body;
    }

    /* ── statements ──────────────────────────────────────────────── */

    /**
     * <app>/<account>/<from AP>/<to AP>: the debtor's statement as a PDF, built from the DEBMaster
     * and DEBTxan records held: the balance brought forward from before the first period, each
     * transaction of the periods (debits add, credits take off) with the running balance, and the
     * balance due. A debtor the server does not hold is not found.
     */
    private void statement(HttpExchange ex, String rest, Request r) throws IOException, SQLException {
        String[] p = rest.split("/", -1);
        String account = p.length > 1 ? p[1] : "";
        int from = p.length > 2 ? parse(p[2], 0) : 0, to = p.length > 3 ? parse(p[3], 0) : 0;
        Map<String, List<String>> f = Map.of("CO", List.of(r.param("co")), "BRANCH", List.of(r.param("branch")), "ACCOUNT", List.of(account));
        JsonArray master = store.select("DEBMaster", f, "", 1, 0).rows;
        if (master.size() == 0) {
            send(ex, 404, answer("E-0404", "No debtor " + account));
            return;
        }
        List<JsonObject> txans = new ArrayList<>();
        for (JsonElement e : store.select("DEBTxan", f, "", 1, 0).rows) txans.add(e.getAsJsonObject());
        txans.sort(java.util.Comparator.comparingInt((JsonObject t) -> parse(str(t, "AP"), 0)).thenComparing(t -> str(t, "TranDate")));
        double forward = 0, balance;
        for (JsonObject t : txans) if (parse(str(t, "AP"), 0) < from) forward += signed(t);
        balance = forward;
        StringBuilder lines = new StringBuilder();
        for (JsonObject t : txans) {
            int ap = parse(str(t, "AP"), 0);
            if (ap < from || ap > to) continue;
            balance += signed(t);
            lines.append("<tr><td>").append(esc(str(t, "TranDate"))).append("</td><td>").append(esc(str(t, "DocNo"))).append("</td><td>")
                    .append(esc(str(t, "Details"))).append("</td><td>").append(money(signed(t))).append("</td><td>").append(money(balance)).append("</td></tr>");
        }
        String html = "<html><body><h2>Statement</h2><p>" + esc(str(master.get(0).getAsJsonObject(), "Name")) + " (" + esc(account) + ")<br/>Periods "
                + from + " to " + to + "</p><table><tr><th>Date</th><th>Document</th><th>Details</th><th>Amount</th><th>Balance</th></tr>"
                + "<tr><td></td><td></td><td>Brought forward</td><td></td><td>" + money(forward) + "</td></tr>" + lines
                + "</table><p>Balance due: " + money(balance) + "</p></body></html>";
        java.io.ByteArrayOutputStream pdf = new java.io.ByteArrayOutputStream();
        com.itextpdf.html2pdf.HtmlConverter.convertToPdf(html, pdf);
        ex.getResponseHeaders().set("Content-Type", "application/pdf");
        ex.sendResponseHeaders(200, pdf.size());
        try (OutputStream out = ex.getResponseBody()) {
            pdf.writeTo(out);
        }
    }

    /** A transaction's amount as it counts on the balance: debits add, credits take off. */
    private static double signed(JsonObject t) {
        double amount = Double.parseDouble(str(t, "Amount").isEmpty() ? "0" : str(t, "Amount"));
        return str(t, "DrCr").equalsIgnoreCase("C") ? -amount : amount;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    /* ── event streams ───────────────────────────────────────────── */

    private static void event(OutputStream out, JsonObject data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static OutputStream openStream(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        return ex.getResponseBody();
    }

    /** Each new trigger for the device's branch goes out as an event with RESULT [triggers], until the app hangs up. */
    private void deviceTriggers(HttpExchange ex, Request r) throws IOException, SQLException {
        OutputStream out = openStream(ex);
        try {
            while (true) {
                JsonArray t = pendingTriggers(r);
                if (t.size() > 0) event(out, result(t));
                else {
                    out.write(": keep-alive\n\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException gone) {
            // the app closed the stream
        }
    }

    /** The Shop2Shop card service's token and a shop's terminals; a client or token it does not know gets 401. */
    private void s2sCard(HttpExchange ex, String call, Request r) throws IOException, SQLException {
        String[] p = call.split("/");
        if (call.equalsIgnoreCase("token")) {
            JsonObject token = s2sCard.token(store, new String(r.body, StandardCharsets.UTF_8));
            if (token == null) send(ex, 401, Shop2ShopCard.error("invalid_client", "Client authentication failed."));
            else send(ex, 200, token);
        } else if (p.length == 5 && call.toLowerCase(Locale.ROOT).startsWith("api/pos/shopcode/") && p[4].equalsIgnoreCase("terminals")) {
            JsonArray terminals = s2sCard.terminals(store, p[3], ex.getRequestHeaders().getFirst("Authorization"));
            if (terminals == null) send(ex, 401, Shop2ShopCard.error("invalid_token", "The access token is not valid."));
            else send(ex, 200, terminals);
        } else {
            send(ex, 404, Shop2ShopCard.error("not_found", "No such endpoint."));
        }
    }

    /**
     * A card payment asked of a Shop2Shop terminal (REQUEST_CARD_PAYMENT): there is no terminal, so
     * the answer is the S2SPayment row held for the document (which only a test puts there; its
     * STATUS, SUCCEEDED when approved, is the terminal's outcome), else the card is declined.
     */
    private JsonObject cardPayment(Request r) throws SQLException {
        JsonArray rows = store.select("S2SPayment", Map.of("DOCNO", List.of(r.param("docno"))), "", 1, 0).rows;
        JsonObject o = answer("0", "Card payment done");
        o.addProperty("STATUS", "DECLINED");
        o.addProperty("STATUS_REASON", "Payment declined.");
        o.addProperty("AMOUNT", Double.parseDouble(r.param("amount_cents").isEmpty() ? "0" : r.param("amount_cents")) / 100);
        o.addProperty("REFERENCE", r.param("reference"));
        o.addProperty("SHOPCODE", r.param("shopcode"));
        o.addProperty("DEVICESERIAL", r.param("terminalid"));
        if (rows.size() > 0) for (Map.Entry<String, JsonElement> e : rows.get(0).getAsJsonObject().entrySet()) o.add(e.getKey(), e.getValue());
        o.remove("DOCNO");
        return o;
    }

    /**
     * Shop2Shop QR payments: GENERATE-LINK answers the payment link (URL, HUBURL, URLCODE) for the
     * reference, whose outcome the SSE-SHOP2SHOP stream then reports; GENERATE-REG-LINK answers
     * the queue's registration link (regLink); the other calls (the payment's document number) are
     * only acknowledged.
     */
    private JsonObject shop2shop(String endpoint, Request r) throws SQLException {
        if (endpoint.equals("GENERATE-REG-LINK")) return regLink(r);
        if (!endpoint.equals("GENERATE-LINK")) return answer("0", "Done");
        JsonObject o = answer("0", "Link generated");
        String code = token(8);
        o.addProperty("URL", "http://" + host() + "/pay/" + code);
        o.addProperty("HUBURL", "http://" + host() + "/pay/" + code);
        o.addProperty("URLCODE", code);
        return o;
    }

    /**
     * The POS consent link of a queue (RESULT: TOKEN, URL, EXPIRESAT as an ISO instant): the one
     * the server keeps (S2SRegLink) for the queue and device while it has not expired, so a later
     * call finds it again; otherwise a new one, valid 10 minutes, which it keeps.
     */
    private JsonObject regLink(Request r) throws SQLException {
        JsonObject link = null;
        for (JsonElement e : rows("S2SRegLink", "QUEUE", r.param("queue"), "DEVICEID", r.param("deviceid"))) {
            if (Instant.parse(str(e.getAsJsonObject(), "EXPIRESAT")).isAfter(Instant.now())) link = e.getAsJsonObject();
        }
        if (link == null) {
            String token = token(8);
            link = new JsonObject();
            link.addProperty("QUEUE", r.param("queue"));
            link.addProperty("DEVICEID", r.param("deviceid"));
            link.addProperty("SHOPCODE", r.param("shopcode"));
            link.addProperty("TOKEN", token);
            link.addProperty("URL", "http://" + host() + "/register/" + token);
            link.addProperty("EXPIRESAT", Instant.now().plusSeconds(600).truncatedTo(ChronoUnit.SECONDS).toString());
            store.upsert("S2SRegLink", link, "QUEUE", "DEVICEID");
        }
        JsonObject o = answer("0", "Link generated");
        o.add("RESULT", link);
        return o;
    }

    /**
     * The outcome of a card or Shop2Shop payment for the reference: the payment the server holds
     * for it (table PayCloudPayment / S2SPayment, which only a test fills), its STATUS the
     * terminal's outcome; otherwise declined.
     */
    private void payment(HttpExchange ex, String family, Request r) throws IOException, SQLException {
        String table = family.equals("SSE-PAYCLOUD") ? "PayCloudPayment" : "S2SPayment";
        JsonArray rows = store.select(table, Map.of("REFERENCE", List.of(r.param("reference"))), "", 1, 0).rows;
        OutputStream out = openStream(ex);
        JsonObject paid = null;
        for (JsonElement e : rows) paid = e.getAsJsonObject();
        if (paid != null) {
            JsonObject o = answer("0", "Approved");
            JsonArray a = new JsonArray();
            a.add(paid);
            o.add("RESULT", a);
            event(out, o);
        } else {
            event(out, answer("DECLINED", "Payment declined."));
        }
        out.close();
    }
}
