/*
 * Stand-in for the wiGroup transaction engine of the Yoyo tender (setting 267, which cannot be
 * had), served by StubServer under wigroup-transactionengine/pos-providers/: token-info looks a
 * wiCode up, transaction pays the basket from the wiCode's wallet, and advise (REVERSE) gives a
 * payment back. A wiCode is known only when the server holds a YoyoToken row for it (WICODE as text,
 * NAME, BALANCE in cents), which only a test puts there; any other wiCode is declined. Amounts are in
 * cents, and responseCode "-1" means done.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class WiGroup {

    private static final AtomicInteger TRX = new AtomicInteger(7000);

    private WiGroup() {
    }

    private static JsonObject reply(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", code);
        o.addProperty("responseDesc", desc);
        return o;
    }

    /** The answer to the call (token-info, transaction or advise) with the request's JSON body. */
    static JsonObject answer(Store store, String call, JsonObject body) throws SQLException {
        if (call.endsWith("advise")) return reverse(store, body);
        String id = body.has("token") ? body.getAsJsonObject("token").get("id").getAsString() : "";
        JsonArray rows = store.select("YoyoToken", Map.of("WICODE", List.of(id)), "", 1, 0).rows;
        if (rows.size() == 0) return reply("DECLINED", "wiCode " + id + " declined.");
        JsonObject token = rows.get(0).getAsJsonObject();
        long balance = token.get("BALANCE").getAsLong();
        JsonObject vsp = new JsonObject();
        vsp.addProperty("name", token.get("NAME").getAsString());
        JsonObject o = reply("-1", "Approved");
        o.add("vsp", vsp);
        if (call.endsWith("token-info")) {
            vsp.addProperty("hasWallet", balance > 0);
            JsonObject wallet = new JsonObject();
            wallet.addProperty("name", token.get("NAME").getAsString());
            wallet.addProperty("type", "CENT");
            wallet.addProperty("value", balance);
            JsonArray list = new JsonArray();
            list.add(wallet);
            JsonObject balances = new JsonObject();
            balances.add("balance", list);
            vsp.add("balances", balances);
            return o;
        }
        long paid = Math.min(balance, body.get("totalAmount").getAsLong());
        if (paid <= 0) return reply("DECLINED", "Insufficient balance.");
        int trx = TRX.incrementAndGet();
        token.addProperty("BALANCE", balance - paid);
        store.upsert("YoyoToken", token, "WICODE");
        JsonObject done = new JsonObject();
        done.addProperty("WITRXID", String.valueOf(trx));
        done.addProperty("WICODE", id);
        done.addProperty("AMOUNT", paid);
        store.upsert("YoyoTrx", done, "WITRXID");
        vsp.addProperty("vspRef", "VSP" + trx);
        vsp.addProperty("trxId", trx);
        vsp.addProperty("responseCode", "-1");
        JsonObject details = body.getAsJsonObject("storeTrxDetails");
        details.add("retailerId", details.get("storeId"));
        o.add("storeTrxDetails", details);
        o.addProperty("wiTrxId", trx);
        o.addProperty("totalAmountProcessed", paid);
        o.addProperty("amountToSettle", paid);
        return o;
    }

    /** A REVERSE advice puts the payment's amount back on its wiCode; an unknown payment is declined. */
    private static JsonObject reverse(Store store, JsonObject body) throws SQLException {
        String trx = body.getAsJsonObject("originalTrx").get("wiTrxId").getAsString();
        JsonArray rows = store.select("YoyoTrx", Map.of("WITRXID", List.of(trx)), "", 1, 0).rows;
        if (rows.size() == 0) return reply("DECLINED", "Transaction " + trx + " not found.");
        JsonObject done = rows.get(0).getAsJsonObject();
        JsonObject token = store.select("YoyoToken", Map.of("WICODE", List.of(done.get("WICODE").getAsString())), "", 1, 0).rows.get(0).getAsJsonObject();
        token.addProperty("BALANCE", token.get("BALANCE").getAsLong() + done.get("AMOUNT").getAsLong());
        store.upsert("YoyoToken", token, "WICODE");
        store.delete("YoyoTrx", Map.of("WITRXID", trx));
        JsonObject o = reply("-1", "Reversed");
        o.addProperty("wiTrxId", Integer.parseInt(trx));
        return o;
    }
}
