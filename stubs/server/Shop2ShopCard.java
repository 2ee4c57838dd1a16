/*
 * Stand-in for the Shop2Shop card service (the card URL of setting 224 and the token URL of
 * setting 225, copied from a queue's DEF_Payment_Card_URL and DEF_Token_URL; not to be had),
 * served by StubServer under s2s-card-service/: token gives a bearer token for a client-credentials
 * form to a client the server holds as an S2SClient row (CLIENT_ID, CLIENT_SECRET), any other
 * client gets 401; api/pos/shopcode/<code>/terminals answers, to a token it gave, the S2STerminal
 * rows (SHOPCODE, terminalid, SERIALNO) it holds for the shop code, any other token gets 401.
 * Only a test puts clients and terminals there.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Shop2ShopCard {

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** The token answer for a client-credentials form body, or null when the client is not known. */
    JsonObject token(Store store, String form) throws SQLException {
        Map<String, String> f = ChatServer.query(form);
        JsonArray clients = store.select("S2SClient", Map.of("CLIENT_ID", List.of(f.getOrDefault("client_id", ""))), "", 1, 0).rows;
        if (!"client_credentials".equals(f.get("grant_type")) || clients.size() == 0
                || !clients.get(0).getAsJsonObject().get("CLIENT_SECRET").getAsString().equals(f.get("client_secret"))) return null;
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 3600);
        return o;
    }

    /** The shop's terminals for an Authorization header with a token given here, else null. */
    JsonArray terminals(Store store, String shopCode, String authorization) throws SQLException {
        if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) return null;
        return store.select("S2STerminal", Map.of("SHOPCODE", List.of(shopCode)), "", 1, 0).rows;
    }

    /** The error answer of the service. */
    static JsonObject error(String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_description", description);
        return o;
    }
}
