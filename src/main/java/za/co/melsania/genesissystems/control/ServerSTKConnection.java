package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.POSVIPRewardHdr;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCageMst;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;

/**
 * The stock master uploads and look-ups against the app's server of GENESIS.connection: stock
 * items with their prices, codes, balances and kits, quick menus, cages, promotions and VIP
 * rewards go to ServerURL + "V2/LOCAL-TERMINAL-PUT/..." with the query and body of the MQTT mirror
 * of each stock trigger; items are looked up under "V2/LOCAL-STOCK/...". Uploads answer as a
 * SparseArray: key 0 the code ("0" is success), key 1 the message.
 */
public class ServerSTKConnection {

    private static final String TAG = "GENESIS-SYSTEMS";

    public ServerSTKConnection() {
    }

    /* ── request helpers ─────────────────────────────────────────── */

    private static ListMultimap<String, String> query(String... keyValues) {
        ListMultimap<String, String> params = ArrayListMultimap.create();
        for (int i = 0; i + 1 < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        return params;
    }

    private static JSONObject body(Object... keyValues) {
        JSONObject post = GENESIS.connection.getMainPostObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                Object v = keyValues[i + 1];
                if (v instanceof List) {
                    JSONArray arr = new JSONArray();
                    for (Object o : (List<?>) v) arr.put(ObjectJsonUtils.getJSON(o));
                    post.put((String) keyValues[i], arr);
                } else if (v != null) {
                    post.put((String) keyValues[i], ObjectJsonUtils.getJSON(v));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ServerSTKConnection body", e);
        }
        return post;
    }

    private static JsonObject call(String path, ListMultimap<String, String> params, JSONObject body) {
        params = GENESIS.connection.AddGlobalParams(params, false);
        return GENESIS.connection.web.HttpRequestJsonObject(Utils.CombineURL(GENESIS.connection.ServerURL + "V2", path), params,
                body != null ? body.toString() : "");
    }

    private static SparseArray<String> put(String endpoint, ListMultimap<String, String> params, JSONObject body) {
        JsonObject res = call("LOCAL-TERMINAL-PUT/" + endpoint, params, body);
        SparseArray<String> out = new SparseArray<>();
        out.put(0, res != null ? ObjectJsonUtils.JSON_String(res, "CODE") : "13.3");
        out.put(1, res != null ? ObjectJsonUtils.JSON_String(res, "MESSAGE") : "No answer from the server.");
        out.put(2, "");
        return out;
    }

    private static JsonArray rows(JsonObject res) {
        if (res != null && ObjectJsonUtils.JSON_String(res, "CODE").equals("0") && res.get("RESULT") instanceof JsonArray)
            return res.getAsJsonArray("RESULT");
        return new JsonArray();
    }

    private static STKMaster first(JsonObject res) {
        for (JsonElement e : rows(res)) if (e.isJsonObject()) return JSONObjectConvert.JSON2STOCK(e.getAsJsonObject());
        return null;
    }

    /* ── look-ups ────────────────────────────────────────────────── */

    /** The item with this barcode (or code) in the server's stock master, priced at PRICECODE; null if none. */
    public STKMaster SearchStkMaster(String Barcode, String PRICECODE) {
        return first(call("LOCAL-STOCK/FULL-STKMASTERS", query("barcode", Barcode, "pricecode", PRICECODE, "pagemax", "1"), null));
    }

    /** The item from the server, kept in the local stock master; null if the server has none. */
    public STKMaster SearchStkMaster(stockDB STKDB, String StockCode, String LinkCode) {
        STKMaster master = first(call("LOCAL-STOCK/FULL-STKMASTERS", query("stockcode", StockCode, "linkcode", LinkCode, "pagemax", "1"), null));
        if (master != null) STKDB.updateSTKMaster(master);
        return master;
    }

    /** The item a supplier knows by its own code, kept in the local stock master; null if none. */
    public STKMaster SearchStkMasterSuppcode(stockDB STKDB, String SuppCode, String Account) {
        STKMaster master = first(call("LOCAL-STOCK/FULL-STKMASTERS", query("suppcode", SuppCode, "supplier", Account, "pagemax", "1"), null));
        if (master != null) STKDB.updateSTKMaster(master);
        return master;
    }

    /** The item with this barcode in the global stock master shared by all customers; null if none. */
    public STKMaster SearchGSMMaster(String Barcode, String PRICECODE) {
        return first(call("LOCAL-STOCK/GSMMASTER", query("barcode", Barcode, "pricecode", PRICECODE, "pagemax", "1"), null));
    }

    /* ── stock master and its parts ──────────────────────────────── */

    public SparseArray<String> CreateStkMaster(String CO, String BRANCH, STKMaster master, String ImportFamily, List<?> prices,
                                               List<?> altSuppliers, List<?> altBarcodes, List<?> altCodes, List<?> balances,
                                               List<?> kitSales, List<?> dailyStats, List<?> kitMasters, List<?> txans, List<?> audits) {
        return put("NEW_STKMASTER/", query("co", CO, "branch", BRANCH, "import_family", ImportFamily),
                body("master", master, "audits", audits, "prices", prices, "barcodes", altBarcodes, "altstockcodes", altCodes,
                        "altsuppliers", altSuppliers, "stkbalances", balances, "stkkitsales", kitSales, "stkdailystats", dailyStats,
                        "stkkitmasters", kitMasters, "stktxans", txans));
    }

    public SparseArray<String> UpdateStkMaster(String CO, String BRANCH, STKMaster master, List<?> prices, List<?> altSuppliers,
                                               List<?> altBarcodes, List<?> altCodes, List<?> balances, List<?> kitSales,
                                               List<?> dailyStats, List<?> kitMasters, List<?> audits) {
        return put("SAVE_STKMASTER/", query("co", CO, "branch", BRANCH),
                body("master", master, "audits", audits, "prices", prices, "barcodes", altBarcodes, "altstockcodes", altCodes,
                        "altsuppliers", altSuppliers, "stkbalances", balances, "stkkitsales", kitSales, "stkdailystats", dailyStats,
                        "stkkitmasters", kitMasters));
    }

    public SparseArray<String> RemoveStkMaster(String CO, String BRANCH, String StockCode, String LinkCode, List<?> audits) {
        return put("REMOVE_STKMASTER/", query("stockcode", StockCode, "linkcode", LinkCode, "co", CO, "branch", BRANCH), body("audits", audits));
    }

    public SparseArray<String> RemoveSTKAltBarcode(String CO, String BRANCH, String Code, String StockCode, String LinkCode, List<?> audits) {
        return put("REMOVE_STKBARCODE/", query("code", Code, "stockcode", StockCode, "linkcode", LinkCode, "co", CO, "branch", BRANCH), body("audits", audits));
    }

    public SparseArray<String> RemoveSTKAltStockCode(String CO, String BRANCH, String Code, String StockCode, String LinkCode, List<?> audits) {
        return put("REMOVE_STKALTCODE/", query("code", Code, "stockcode", StockCode, "linkcode", LinkCode, "co", CO, "branch", BRANCH), body("audits", audits));
    }

    public SparseArray<String> UpdateSTKPrice(String CO, String BRANCH, Object price, List<?> audits) {
        return put("SAVE_STKPRICE/", query("co", CO, "branch", BRANCH), body("master", price, "audits", audits));
    }

    public SparseArray<String> RemoveSTKPrice(String CO, String BRANCH, String PriceCode, String StockCode, String LinkCode, List<?> audits) {
        return put("REMOVE_STKPRICE/", query("pricecode", PriceCode, "stockcode", StockCode, "linkcode", LinkCode, "co", CO, "branch", BRANCH), body("audits", audits));
    }

    public SparseArray<String> UpdateSTKSplit(String CO, String BRANCH, Object split, List<?> audits) {
        return put("SAVE_STKMSTSPLITCODES/", query("co", CO, "branch", BRANCH), body("master", split, "audits", audits));
    }

    public SparseArray<String> RemoveSTKSplit(String CO, String BRANCH, String StockCode, String LinkCode, int Code, List<?> audits) {
        return put("REMOVE_STKMSTSPLITCODES/", query("code", String.valueOf(Code), "stockcode", StockCode, "linkcode", LinkCode, "co", CO, "branch", BRANCH),
                body("audits", audits));
    }

    public SparseArray<String> UpdateSTKKits(String CO, String BRANCH, String StockCode, List<?> kits, List<?> audits) {
        return put("SAVE_STKKITMASTER/", query("co", CO, "branch", BRANCH, "stockcode", StockCode), body("masters", kits, "audits", audits));
    }

    public SparseArray<String> RemoveSTKKIT(String CO, String BRANCH, String KitStockCode, String KitLinkCode, String StockCode, List<?> audits) {
        return put("REMOVE_STKKITMASTER/", query("stockcode", StockCode, "kitlinkcode", KitLinkCode, "kitstockcode", KitStockCode, "co", CO, "branch", BRANCH),
                body("audits", audits));
    }

    public SparseArray<String> UpdateSTKBalance(String CO, String BRANCH, String WH, Object balance) {
        return put("SAVE_STKBALANCE/", query("co", CO, "branch", BRANCH, "wh", WH), body("master", balance));
    }

    public SparseArray<String> UpdateSTKQuickScan(String CO, String BRANCH, Object quickScan, List<?> audits) {
        return put("SAVE_STKQUICKSCAN/", query("co", CO, "branch", BRANCH), body("master", quickScan, "audits", audits));
    }

    public SparseArray<String> RemoveSTKQuickScan(String CO, String BRANCH, String MenuCode, String StockCode, String LinkCode, List<?> audits) {
        return put("REMOVE_STKQUICKSCAN/", query("menucode", MenuCode, "stockcode", StockCode, "linkcode", LinkCode, "co", CO, "branch", BRANCH),
                body("audits", audits));
    }

    public SparseArray<String> UpdateSTKQuickScanSubMenu(String CO, String BRANCH, Object subMenu, List<?> audits) {
        return put("SAVE_STKQUICKSCANSUBMENU/", query("co", CO, "branch", BRANCH), body("master", subMenu, "audits", audits));
    }

    public SparseArray<String> RemoveSTKQuickScanSubMenu(String CO, String BRANCH, String MenuCode, String StockCode, String LinkCode, List<?> audits) {
        return put("REMOVE_STKQUICKSCANSUBMENU/", query("menucode", MenuCode, "stockcode", StockCode, "linkcode", LinkCode, "co", CO, "branch", BRANCH),
                body("audits", audits));
    }

    public SparseArray<String> UpdateSTKCageMst(String CO, String BRANCH, STKCageMst cage, List<?> items) {
        return put("SAVE_STKCAGEMST/", query("co", CO, "branch", BRANCH, "cagecode", cage.CAGECODE), body("master", cage, "lines", items));
    }

    public SparseArray<String> UpdateSTKCageItem(String CO, String BRANCH, Object item) {
        return put("SAVE_STKCAGEITEM/", query("co", CO, "branch", BRANCH), body("master", item));
    }

    /* ── promotions and rewards ──────────────────────────────────── */

    public SparseArray<String> UpdateCPR(String CO, String BRANCH, STKCPRHDR header, List<?> lines) {
        return put("SAVE_STKCPRHDR/", query("co", CO, "branch", BRANCH, "clear_lines", lines.isEmpty() ? "N" : "Y"), body("master", header, "lines", lines));
    }

    public SparseArray<String> DeleteContractPromotion(String CO, String BRANCH, String CPRNo) {
        return put("REMOVE_STKCPRHDR", query("co", CO, "branch", BRANCH, "cprno", CPRNo), body());
    }

    public SparseArray<String> UpdateComboPromotion(String CO, String BRANCH, PROMO_COMBO_HDR header, List<?> prices) {
        return put("SAVE_STKCOMBOHDR/", query("co", CO, "branch", BRANCH, "clear_lines", prices.isEmpty() ? "N" : "Y"), body("master", header, "lines", prices));
    }

    public SparseArray<String> DeleteComboPromotion(String CO, String BRANCH, String ComboNo) {
        return put("REMOVE_STKCOMBOHDR", query("co", CO, "branch", BRANCH, "combono", ComboNo), body());
    }

    public SparseArray<String> UpdateVarPromotion(String CO, String BRANCH, PROMO_VARIANT_HDR header, List<?> prices) {
        return put("SAVE_STKVARHDR/", query("co", CO, "branch", BRANCH, "clear_lines", prices.isEmpty() ? "N" : "Y"), body("master", header, "lines", prices));
    }

    public SparseArray<String> DeleteVariantPromotion(String CO, String BRANCH, String VarPromNo) {
        return put("REMOVE_STKVARHDR", query("co", CO, "branch", BRANCH, "varpromno", VarPromNo), body());
    }

    public SparseArray<String> UpdateVIPRewards(String CO, String BRANCH, POSVIPRewardHdr header, List<?> lines) {
        return put("SAVE_VIPREWARDS/", query("co", CO, "branch", BRANCH, "clear_lines", lines.isEmpty() ? "N" : "Y"), body("master", header, "lines", lines));
    }

    /* ── GRV from a supplier's invoice ───────────────────────────── */

    /**
     * Reads a supplier's invoice from the supplier's company on the server (customer number or
     * shop code, company, branch) and parks it here as a GRV of the current profile for the
     * supplier's account: header and one line per invoice line, quantities and prices as
     * invoiced, numbered from the server's STKGRV series and marked parked ("X"). Key 2 of the
     * answer is the GRV number, which the callers open.
     */
    public SparseArray<String> ParkInvoicedGRV_GENESIS(documentDB DOCDB, String Client, String ShopCode, String CO, String BRANCH,
                                                       String Account, String InvoiceNo, String Background, String Enroll) {
        SparseArray<String> out = new SparseArray<>();
        JsonObject res = call("LOCAL-STOCK/DOCHEADER", query("supplier_client", Client, "supplier_shop", ShopCode, "stkco", CO,
                "stkbranch", BRANCH, "docno", InvoiceNo, "with_lines", "Y", "background", Background, "enroll", Enroll), null);
        out.put(0, res != null ? ObjectJsonUtils.JSON_String(res, "CODE") : "13.3");
        out.put(1, res != null ? ObjectJsonUtils.JSON_String(res, "MESSAGE") : "No answer from the server.");
        out.put(2, "");
        JsonArray docs = rows(res);
        if (!Utils.Number_Map_String(out, 0).equals("0")) return out;
        if (docs.size() == 0 || !docs.get(0).isJsonObject()) {
            out.put(0, "E-0404");
            out.put(1, "Invoice " + InvoiceNo + " was not found at the supplier.");
            return out;
        }
        JsonObject doc = docs.get(0).getAsJsonObject();
        String today = GENESIS.dateFormat.format(new Date());
        STKGRVHEAD grv = new STKGRVHEAD();
        grv.CO = GENESIS.CurrentProfile.CO;
        grv.Branch = GENESIS.CurrentProfile.BRANCH;
        grv.Account = Account;
        grv.TXTP = "STKGRV";
        grv.GRVNO = GENESIS.connection.GENERATE_NUMBER(null, grv.CO, grv.Branch, "STK", grv.TXTP);
        grv.GRVSTATUS = "X";
        grv.DocNo = ObjectJsonUtils.JSON_String(doc, "DocNo");
        grv.INVDATE = ObjectJsonUtils.JSON_String(doc, "TranDate");
        grv.GRVDATE = today;
        grv.INVTOTAL = ObjectJsonUtils.JSON_Double(doc, "TotalIncl");
        grv.INVTAX = ObjectJsonUtils.JSON_Double(doc, "TotalVAT");
        DOCDB.updateSTKGRVHEAD(grv, false);
        JsonArray lines = ObjectJsonUtils.JSON_JSONArray(doc, "LINES");
        int lineNo = 0;
        for (JsonElement e : lines) {
            if (!e.isJsonObject()) continue;
            JsonObject l = e.getAsJsonObject();
            STKGRVDETL det = new STKGRVDETL();
            det.CO = grv.CO;
            det.Branch = grv.Branch;
            det.Account = Account;
            det.TXTP = grv.TXTP;
            det.GRVNO = grv.GRVNO;
            det.LINENO = ++lineNo;
            det.STOCKCODE = ObjectJsonUtils.JSON_String(l, "StockCode");
            det.LINKCODE = ObjectJsonUtils.JSON_String(l, "LinkCode");
            det.BARCODE = ObjectJsonUtils.JSON_String(l, "BarCode");
            det.DESCRIPTION1 = ObjectJsonUtils.JSON_String(l, "Description1");
            det.INVQTY = ObjectJsonUtils.JSON_Double(l, "Quantity");
            det.INVPRICE = ObjectJsonUtils.JSON_Double(l, "PriceExcl");
            det.INVTOTAL = ObjectJsonUtils.JSON_Double(l, "LineTotalIncl");
            DOCDB.createSTKGRVDETL(det);
        }
        out.put(2, grv.GRVNO);
        return out;
    }
}
