package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.CRDBalance;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.PURORDHDR;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;

/**
 * The document uploads and reads of the till (sales, invoices, orders, park sales, pick slips,
 * pay-outs, vouchers, creditor payments, purchase orders, GRVs, stock documents and stock takes)
 * against the app's server of GENESIS.connection. Each upload goes to
 * ServerURL + "V2/LOCAL-TERMINAL-PUT/..." with the same query and body as the MQTT mirror of its
 * trigger handler. The document uploads answer as a SparseArray (key 0 the code, key 1 the
 * message); the stock document uploads answer with the server's JSON (CODE, MESSAGE).
 */
public class ServerPOSConnection {

    private static final String TAG = "GENESIS-SYSTEMS";
    private static final Gson GSON = new Gson();

    public ServerPOSConnection() {
    }

    /* ── request helpers ─────────────────────────────────────────── */

    private static ListMultimap<String, String> query(String... keyValues) {
        ListMultimap<String, String> params = ArrayListMultimap.create();
        for (int i = 0; i + 1 < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        return params;
    }

    /** The main post object with each value under its key: lists as arrays of records, records as objects. */
    private static JSONObject body(Object... keyValues) {
        JSONObject post = GENESIS.connection.getMainPostObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                String key = (String) keyValues[i];
                Object v = keyValues[i + 1];
                if (v instanceof List) {
                    JSONArray arr = new JSONArray();
                    // Detail lines travel in their database form, as the MQTT mirror sends them.
                    for (Object o : (List<?>) v) arr.put(key.equals("lines") && o != null && o.getClass().getSimpleName().equals("DOCDetails")
                            ? ObjectJsonUtils.getJSON_DB(o) : ObjectJsonUtils.getJSON(o));
                    post.put(key, arr);
                } else if (v instanceof JSONObject || v instanceof String) {
                    post.put(key, v);
                } else if (v != null) {
                    post.put(key, ObjectJsonUtils.getJSON(v));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ServerPOSConnection body", e);
        }
        return post;
    }

    private static JsonObject call(String path, ListMultimap<String, String> params, JSONObject body) {
        params = GENESIS.connection.AddGlobalParams(params, false);
        return GENESIS.connection.web.HttpRequestJsonObject(Utils.CombineURL(GENESIS.connection.ServerURL + "V2", path), params,
                body != null ? body.toString() : "");
    }

    private static SparseArray<String> sparse(JsonObject res) {
        SparseArray<String> out = new SparseArray<>();
        out.put(0, res != null ? ObjectJsonUtils.JSON_String(res, "CODE") : "13.3");
        out.put(1, res != null ? ObjectJsonUtils.JSON_String(res, "MESSAGE") : "No answer from the server.");
        out.put(2, "");
        return out;
    }

    private static JSONObject json(JsonObject res) {
        try {
            return res != null ? new JSONObject(res.toString()) : ObjectJsonUtils.JsonResponseObject("13.3", "No answer from the server.");
        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseObject("13.3", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private static JSONObject masterParameters(String branchCategory, String beesInd) {
        JSONObject p = new JSONObject();
        try {
            p.put("activate_bees", Utils.Number_Map_String(GENESIS.SYS_Param, 198));
            p.put("beesind", beesInd);
            p.put("branch_category", branchCategory);
            p.put("activate_inter_company", Utils.Number_Map_String(GENESIS.CO_Param, 44));
        } catch (Exception e) {
            Log.e(TAG, "masterParameters", e);
        }
        return p;
    }

    private static JsonArray result(JsonObject res) {
        if (res != null && ObjectJsonUtils.JSON_String(res, "CODE").equals("0") && res.get("RESULT") instanceof JsonArray)
            return res.getAsJsonArray("RESULT");
        return new JsonArray();
    }

    /* ── sales documents ─────────────────────────────────────────── */

    public SparseArray<String> UpdateSales(String branchCategory, String beesInd, DOCHeader sale, List<?> details, List<?> payments,
                                           List<?> sizes, List<?> serials, List<?> imports, List<?> stkTxans, List<?> superAudits,
                                           List<?> superRequests, List<?> debTxans, Object balance) {
        return sparse(call("LOCAL-TERMINAL-PUT/SAVE_SALES", query("co", sale.CO, "branch", sale.BRANCH),
                body("master", sale, "master_parameters", masterParameters(branchCategory, beesInd), "master_balance", balance,
                        "lines", details, "serials", serials, "sizes", sizes, "payments", payments, "imports", imports,
                        "stktxans", stkTxans, "debtxans", debTxans, "supervisor_request", superRequests, "supervisor_audits", superAudits)));
    }

    public SparseArray<String> UpdateInvoice(String branchCategory, String beesInd, DOCHeader invoice, List<?> details, List<?> payments,
                                             List<?> sizes, List<?> serials, List<?> imports, List<?> superAudits, List<?> superRequests) {
        return sparse(call("LOCAL-TERMINAL-PUT/UPDATE_INVOICE", query("co", invoice.CO, "branch", invoice.BRANCH),
                body("master", invoice, "master_parameters", masterParameters(branchCategory, beesInd), "lines", details,
                        "serials", serials, "sizes", sizes, "payments", payments, "imports", imports,
                        "supervisor_request", superRequests, "supervisor_audits", superAudits)));
    }

    public SparseArray<String> UpdateOrders(boolean upload, String branchCategory, String beesInd, DOCHeader order, List<?> details,
                                            List<?> sizes, List<?> serials, List<?> imports, List<?> superAudits, List<?> superRequests) {
        return sparse(call("LOCAL-TERMINAL-PUT/SAVE_ORDERS", query("co", order.CO, "branch", order.BRANCH),
                body("master", order, "master_parameters", masterParameters(branchCategory, beesInd), "lines", details,
                        "serials", serials, "sizes", sizes, "imports", imports,
                        "supervisor_request", superRequests, "supervisor_audits", superAudits)));
    }

    public SparseArray<String> UpdateParkSales(DOCHeader sale, List<?> details, List<?> serials, List<?> superAudits, List<?> superRequests) {
        return sparse(call("LOCAL-TERMINAL-PUT/SAVE_PARKSALES", query("co", sale.CO, "branch", sale.BRANCH),
                body("master", sale, "lines", details, "serials", serials, "supervisor_request", superRequests, "supervisor_audits", superAudits)));
    }

    public SparseArray<String> UpdateOrderPicking(ORDPickSlipHdr order, List<?> details, List<?> serials) {
        return sparse(call("LOCAL-TERMINAL-PUT/SAVE_ORDER_PICK", query("co", order.CO, "branch", order.BRANCH),
                body("master", order, "lines", details, "serials", serials)));
    }

    public SparseArray<String> DeleteOrderPicking(String CO, String BRANCH, String PickSlipNo) {
        return sparse(call("LOCAL-TERMINAL-PUT/REMOVE_ORDER_PICK", query("co", CO, "branch", BRANCH, "pickslipno", PickSlipNo), body()));
    }

    public SparseArray<String> UpdatePOSPayout(String CO, String BRANCH, POSPayout payout) {
        return sparse(call("LOCAL-TERMINAL-PUT/SAVE_POSPAYOUTS", query("co", CO, "branch", BRANCH), body("master", payout)));
    }

    /** Uploads the voucher and, when the server took it, marks the local copy as sent. */
    public SparseArray<String> UpdatePOSVoucher(String CO, String BRANCH, POSVoucher voucher, documentDB DOCDB) {
        JsonObject res = call("LOCAL-TERMINAL-PUT/SAVE_POSVOUCHER", query("co", CO, "branch", BRANCH), body("master", voucher));
        SparseArray<String> out = sparse(res);
        // A new voucher takes the number the server gave it; the caller reloads it by that number.
        if (Utils.Number_Map_String(out, 0).equals("0") && voucher.VOUCHERNO.isEmpty()) voucher.VOUCHERNO = ObjectJsonUtils.JSON_String(res, "VOUCHERNO");
        out.put(2, voucher.VOUCHERNO);
        if (Utils.Number_Map_String(out, 0).equals("0") && DOCDB != null) DOCDB.updatePOSVoucher(voucher, true);
        return out;
    }

    public SparseArray<String> UpdateCRDPayment(List<?> paymentTxans, CRDBalance balance) {
        return sparse(call("LOCAL-TERMINAL-PUT/SAVE_CRD_PAYMENT", query("co", GENESIS.CurrentProfile.CO, "branch", GENESIS.CurrentProfile.BRANCH),
                body("master_balance", balance, "crdtxans", paymentTxans)));
    }

    /** The voucher as the server holds it, or null. */
    public POSVoucher GetPOSVoucher(String VoucherNo) {
        JsonArray rows = result(call("LOCAL-STOCK/POSVOUCHER", query("voucherno", VoucherNo), null));
        return rows.size() > 0 && rows.get(0).isJsonObject() ? GSON.fromJson(rows.get(0), POSVoucher.class) : null;
    }

    /** The payments the server has recorded for an AddPay transaction. */
    public JSONArray GetAddPayPayment(String TransactionNo) {
        return toJSONArray(result(call("LOCAL-GET/ADDPAY-PAYMENT", query("transaction", TransactionNo), null)));
    }

    /** The payments the server has recorded for a Shop2Shop transaction of the shop. */
    public JSONArray GetS2SPayment(String TransactionID, String ShopCode) {
        return toJSONArray(result(call("LOCAL-GET/S2S-PAYMENT", query("transaction", TransactionID, "shop", ShopCode), null)));
    }

    private static JSONArray toJSONArray(JsonArray rows) {
        try {
            return new JSONArray(rows.toString());
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * A page of a supplier's documents (e.g. its invoices to this shop) from the supplier's own
     * company on the server; GENESIS.connection.PAGE_NUM and TOTAL_PAGES hold the paging.
     */
    public List<DOCHeader> GetExternalInvoices(String Source, String Client, String CO, String BRANCH, String Account, String DateFrom,
                                               String DateTo, String[] TXTPs, String[] Statuses, String Keyword, int page, int pageMax,
                                               boolean pagination) {
        ListMultimap<String, String> q = query("source", Source, "supplier_client", Client, "stkco", CO, "stkbranch", BRANCH,
                "account", Account, "from", DateFrom, "to", DateTo, "keyword", Keyword, "page", String.valueOf(page),
                "pagemax", String.valueOf(pageMax), "pagination", pagination ? "Y" : "N");
        for (String t : TXTPs) q.put("txtp", t);
        for (String s : Statuses) q.put("status", s);
        JsonObject res = call("LOCAL-STOCK/DOCHEADER", q, null);
        List<DOCHeader> list = new ArrayList<>();
        if (res != null && ObjectJsonUtils.JSON_String(res, "CODE").equals("0")) {
            GENESIS.connection.TOTAL_PAGES = ObjectJsonUtils.JSON_Int(res, "TOTAL_PAGES");
            GENESIS.connection.PAGE_NUM = ObjectJsonUtils.JSON_Int(res, "PAGE");
        } else if (res != null) {
            GENESIS.connection.ErrorMessage.setLength(0);
            GENESIS.connection.ErrorMessage.append(ObjectJsonUtils.JSON_String(res, "MESSAGE"));
        }
        for (JsonElement e : result(res)) if (e.isJsonObject()) list.add(JSONObjectConvert.JSON2DOCHEAD(e.getAsJsonObject()));
        return list;
    }

    /* ── stock documents ─────────────────────────────────────────── */

    public JSONObject UpdatePURORD(PURORDHDR HDR, List<?> lines) {
        return json(call("LOCAL-TERMINAL-PUT/SAVE_PURORD", query("co", HDR.CO, "branch", HDR.BRANCH), body("master", HDR, "lines", lines)));
    }

    public JSONObject UpdateSTKGRV(STKGRVHEAD HDR, List<?> lines, List<?> prices, List<?> avgCosts, List<?> lineDiscs, List<?> crdTxans,
                                   List<?> stkTxans, List<?> glogs, List<?> headDiscs, CRDBalance balance) {
        return json(call("LOCAL-TERMINAL-PUT/SAVE_GRV", query("co", HDR.CO, "branch", HDR.Branch),
                body("master", HDR, "master_balance", balance, "lines", lines, "line_costs", avgCosts, "line_disc", lineDiscs,
                        "head_disc", headDiscs, "crdtxans", crdTxans, "stktxans", stkTxans, "stkglog", glogs, "stkgrvdprice", prices)));
    }

    public JSONObject DeleteSTKGRV(String CO, String BRANCH, String TXTP, String GRVNO) {
        return json(call("LOCAL-TERMINAL-PUT/REMOVE_GRV", query("co", CO, "branch", BRANCH, "txtp", TXTP, "grvno", GRVNO), body()));
    }

    public JSONObject UpdateSTKDOC(STKDocHdr HDR, List<?> lines, List<?> txans) {
        return json(call("LOCAL-TERMINAL-PUT/SAVE_DOC", query("co", HDR.CO, "branch", HDR.BRANCH), body("master", HDR, "lines", lines, "stktxans", txans)));
    }

    public JSONObject UpdateSTKTake(STKSTakeHead HDR, List<?> summary, List<?> counts, List<?> adjustments) {
        return json(call("LOCAL-TERMINAL-PUT/SAVE_STOCK_TAKE", query("co", HDR.CO, "branch", HDR.BRANCH, "clear_lines", counts.isEmpty() ? "N" : "Y"),
                body("master", HDR, "summary", summary, "counts", counts, "stktxans", adjustments)));
    }

    public JSONObject UpdateSTKTakeCount(STKSTakeHead HDR, List<?> summary, List<?> counts) {
        return json(call("LOCAL-TERMINAL-PUT/SAVE_STOCK_TAKE", query("co", HDR.CO, "branch", HDR.BRANCH, "clear_lines", "N"),
                body("master", HDR, "summary", summary, "counts", counts)));
    }

    public JSONObject UpdateSTKTakeCountLine(STKSTakeCounts count) {
        return json(call("LOCAL-TERMINAL-PUT/SAVE_STOCK_TAKE_COUNT", query("co", count.CO, "branch", count.BRANCH), body("counts", List.of(count))));
    }

    public JSONObject RemoveSTKTakeCount(String CO, String BRANCH, long BatchNo) {
        return json(call("LOCAL-TERMINAL-PUT/REMOVE_STOCK_TAKE", query("co", CO, "branch", BRANCH, "batchno", String.valueOf(BatchNo)), body()));
    }

    public JSONObject RemoveSTKTakeCountPage(String CO, String BRANCH, long BatchNo, String PageNo) {
        return json(call("LOCAL-TERMINAL-PUT/REMOVE_STOCK_TAKE_PAGE", query("co", CO, "branch", BRANCH, "batchno", String.valueOf(BatchNo),
                "pageno", PageNo), body()));
    }

    public JSONObject RemoveSTKTakeCountLine(String CO, String BRANCH, long BatchNo, String StockCode, String LinkCode, String PageNo,
                                             int LineNo, String CountName) {
        return json(call("LOCAL-TERMINAL-PUT/REMOVE_STOCK_TAKE_COUNT", query("co", CO, "branch", BRANCH, "batchno", String.valueOf(BatchNo),
                "stockcode", StockCode, "linkcode", LinkCode, "lineno", String.valueOf(LineNo), "pageno", PageNo, "countname", CountName), body()));
    }
}
