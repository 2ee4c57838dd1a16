package za.co.melsania.genesissystems.control;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import za.co.melsania.genesissystems.GENESIS;

/**
 * Wraps the Yoyo wallet HTTP calls. Every method returns a JsonObject and never throws. Failures
 * come back through ObjectJsonUtils.JsonResponseJson with code "1" for network or response
 * problems, and code "X" for anything else.
 */
@SuppressWarnings("all")
public class PayUtils {

    public final OkHttpClient long_client;
    private String YOYO_WALLET_URL;
    private String YOYO_ID;
    private String YOYO_PASSWORD;
    private String YOYO_VERSION;
    
    /**
     * Holds the most recent call. Each method overwrites it before executing, so it only ever
     * refers to the latest request.
     */
    public Call net_request;

    //*** YOYO METHODS *** //

    public JsonObject yoyo_GetTransactions(final String walletId, final int pageNo, final int pageSize) {
        try {
            // Page numbers are 1-based, and zero or negative values are clamped to 1. The offset
            // sent is the page index, not an item count: pageNo 3 with pageSize 20 sends
            // offset=2&limit=20.
            int pageNr = pageNo;
            if (pageNr <= 0) {
                pageNr = 1;
            }

            // This stays empty, so the list request is sent as a POST with the body "{}".
            JsonObject request_body = new JsonObject();

            String actionUrl = Utils.CombineURL(YOYO_WALLET_URL, "wallet/users/" + walletId +
                    "/transactions?offset=" + (pageNr - 1) + "&limit=" + pageSize);

            try {
                HttpUrl my_oauth_url = HttpUrl.parse(actionUrl);
                // HttpUrl.parse returns null for a malformed URL. The NullPointerException raised
                // here is caught below and reported as a "NET ERROR".
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(my_oauth_url).newBuilder();
                Request.Builder builder = new Request.Builder().url(urlBuilder.build().toString());
                // The credentials and both version values go out as plain headers on every call.
                builder.addHeader("apiId", YOYO_ID);
                builder.addHeader("apiPassword", YOYO_PASSWORD);
                builder.addHeader("apiServerVersion", YOYO_VERSION);
                builder.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                RequestBody request_entity = RequestBody.create(
                        request_body.toString(),
                        MediaType.parse("application/json")
                );

                builder.post(request_entity);
                Request request = builder.build();

                net_request = long_client.newCall(request);
                // Try-with-resources closes the response on every return path, including the early
                // returns.
                try (Response response = net_request.execute()) {
                    // Only a 504 is mapped to a message. Any other status falls through, and its
                    // body is parsed and returned as if it were a normal reply.
                    if (response.code() == 504) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");
                    }

                    // The body is read once, here. A second read would fail because string()
                    // consumes the stream.
                    String resp = Objects.requireNonNull(response.body()).string();

                    JsonObject responseJson = null;
                    if (resp.isEmpty()) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                    }
                    try {
                        // parseString throws on malformed text. getAsJsonObject throws when the
                        // top level is valid JSON but not an object, such as an array. Both cases
                        // land in the catch below.
                        responseJson = JsonParser.parseString(resp).getAsJsonObject();
                    } catch (Throwable t) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                    }

                    return responseJson;
                }
            } catch (Throwable throwable) {
                // If the throwable has no message, requireNonNull throws a NullPointerException.
                // That exception escapes this catch and is answered by the outer catch with code
                // "X".
                return ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(throwable.getMessage()));
            }
        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X", "[ERROR]" + e.getMessage());
        }
    }

    /**
     * Posts the amount, description and external reference to the wallet's credit endpoint. The
     * request and error handling are identical to yoyo_GetTransactions.
     */
    public JsonObject yoyo_CreditWallet(final String walletId, final int amount, final String description, final String externalTransactionRef) {
        try {
            JsonObject request_body = new JsonObject();
            // The amount is serialised as a JSON integer exactly as passed, with no scaling.
            request_body.add("amount", new JsonPrimitive(amount));
            request_body.add("description", new JsonPrimitive(description));
            request_body.add("externalTransactionRef", new JsonPrimitive(externalTransactionRef));

            String actionUrl = Utils.CombineURL(YOYO_WALLET_URL, "wallet/users/" + walletId + "/credit");

            try {
                HttpUrl my_oauth_url = HttpUrl.parse(actionUrl);
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(my_oauth_url).newBuilder();
                Request.Builder builder = new Request.Builder().url(urlBuilder.build().toString());
                builder.addHeader("apiId", YOYO_ID);
                builder.addHeader("apiPassword", YOYO_PASSWORD);
                builder.addHeader("apiServerVersion", YOYO_VERSION);
                builder.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                RequestBody request_entity = RequestBody.create(
                        request_body.toString(),
                        MediaType.parse("application/json")
                );

                builder.post(request_entity);
                Request request = builder.build();

                net_request = long_client.newCall(request);
                try (Response response = net_request.execute()) {
                    if (response.code() == 504) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");
                    }

                    String resp = Objects.requireNonNull(response.body()).string();

                    JsonObject responseJson = null;
                    if (resp.isEmpty()) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                    }
                    try {
                        responseJson = JsonParser.parseString(resp).getAsJsonObject();
                    } catch (Throwable t) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                    }

                    return responseJson;
                }
            } catch (Throwable throwable) {
                return ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(throwable.getMessage()));
            }
        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X", "[ERROR]" + e.getMessage());
        }
    }

    /**
     * Posts to the wallet's "authorise" endpoint, not a direct debit path. The body has the same
     * shape as a credit.
     */
    public JsonObject yoyo_DebitWallet(final String walletId, final int amount, final String description, final String externalTransactionRef) {
        try {
            JsonObject request_body = new JsonObject();
            request_body.add("amount", new JsonPrimitive(amount));
            request_body.add("description", new JsonPrimitive(description));
            request_body.add("externalTransactionRef", new JsonPrimitive(externalTransactionRef));

            String actionUrl = Utils.CombineURL(YOYO_WALLET_URL, "wallet/users/" + walletId + "/authorise");

            try {
                HttpUrl my_oauth_url = HttpUrl.parse(actionUrl);
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(my_oauth_url).newBuilder();
                Request.Builder builder = new Request.Builder().url(urlBuilder.build().toString());
                builder.addHeader("apiId", YOYO_ID);
                builder.addHeader("apiPassword", YOYO_PASSWORD);
                builder.addHeader("apiServerVersion", YOYO_VERSION);
                builder.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                RequestBody request_entity = RequestBody.create(
                        request_body.toString(),
                        MediaType.parse("application/json")
                );

                builder.post(request_entity);
                Request request = builder.build();

                net_request = long_client.newCall(request);
                try (Response response = net_request.execute()) {
                    if (response.code() == 504) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");
                    }

                    String resp = Objects.requireNonNull(response.body()).string();

                    JsonObject responseJson = null;
                    if (resp.isEmpty()) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                    }
                    try {
                        responseJson = JsonParser.parseString(resp).getAsJsonObject();
                    } catch (Throwable t) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                    }

                    return responseJson;
                }
            } catch (Throwable throwable) {
                return ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(throwable.getMessage()));
            }
        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X", "[ERROR]" + e.getMessage());
        }
    }

    /**
     * Finalises a transaction addressed by transactionId in the path. Only finalAmount is sent in
     * the body.
     */
    public JsonObject yoyo_DebitWalletFinalise(final String walletId, final int finalAmount, final String transactionId) {
        try {
            JsonObject request_body = new JsonObject();
            request_body.add("finalAmount", new JsonPrimitive(finalAmount));

            String actionUrl = Utils.CombineURL(YOYO_WALLET_URL, "wallet/users/" + walletId + "/finalise/" + transactionId);

            try {
                HttpUrl my_oauth_url = HttpUrl.parse(actionUrl);
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(my_oauth_url).newBuilder();
                Request.Builder builder = new Request.Builder().url(urlBuilder.build().toString());
                builder.addHeader("apiId", YOYO_ID);
                builder.addHeader("apiPassword", YOYO_PASSWORD);
                builder.addHeader("apiServerVersion", YOYO_VERSION);
                builder.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                RequestBody request_entity = RequestBody.create(
                        request_body.toString(),
                        MediaType.parse("application/json")
                );

                builder.post(request_entity);
                Request request = builder.build();

                net_request = long_client.newCall(request);
                try (Response response = net_request.execute()) {
                    if (response.code() == 504) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");
                    }

                    String resp = Objects.requireNonNull(response.body()).string();

                    JsonObject responseJson = null;
                    if (resp.isEmpty()) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                    }
                    try {
                        responseJson = JsonParser.parseString(resp).getAsJsonObject();
                    } catch (Throwable t) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                    }

                    return responseJson;
                }
            } catch (Throwable throwable) {
                return ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(throwable.getMessage()));
            }
        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X", "[ERROR]" + e.getMessage());
        }
    }

    /**
     * Reverses a transaction addressed by transactionId in the path. Only the reason is sent in
     * the body.
     */
    public JsonObject yoyo_DebitWalletReverse(final String walletId, final String reason, final String transactionId) {
        try {
            JsonObject request_body = new JsonObject();
            request_body.add("reason", new JsonPrimitive(reason));

            String actionUrl = Utils.CombineURL(YOYO_WALLET_URL, "wallet/users/" + walletId + "/reverse/" + transactionId);

            try {
                HttpUrl my_oauth_url = HttpUrl.parse(actionUrl);
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(my_oauth_url).newBuilder();
                Request.Builder builder = new Request.Builder().url(urlBuilder.build().toString());
                builder.addHeader("apiId", YOYO_ID);
                builder.addHeader("apiPassword", YOYO_PASSWORD);
                builder.addHeader("apiServerVersion", YOYO_VERSION);
                builder.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                RequestBody request_entity = RequestBody.create(
                        request_body.toString(),
                        MediaType.parse("application/json")
                );

                builder.post(request_entity);
                Request request = builder.build();

                net_request = long_client.newCall(request);
                try (Response response = net_request.execute()) {
                    if (response.code() == 504) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");
                    }

                    String resp = Objects.requireNonNull(response.body()).string();

                    JsonObject responseJson = null;
                    if (resp.isEmpty()) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                    }
                    try {
                        responseJson = JsonParser.parseString(resp).getAsJsonObject();
                    } catch (Throwable t) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                    }

                    return responseJson;
                }
            } catch (Throwable throwable) {
                return ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(throwable.getMessage()));
            }
        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X", "[ERROR]" + e.getMessage());
        }
    }

    // Rethrows any throwable without declaring it as a checked exception.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so it never raises ClassCastException. The
        // declared RuntimeException return is never produced, which lets callers write "throw
        // rethrow$(t)".
        throw (T) thrown;
    }

    //*** INNER TYPES *** //
    public enum PayCloud_TransType {
        Purchase, Purchase_Cancellation, Refund, Pre_auth, Pre_auth_Cancellation, Pre_auth_Completion, Cashback
    }

}
