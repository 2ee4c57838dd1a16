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
 * Blocking HTTP clients for the Yoyo voucher, earn and wallet endpoints. Each method returns the
 * service's JSON object as parsed, or an object from ObjectJsonUtils.JsonResponseJson with code
 * "1" for network and response problems and "X" for failures outside the request block.
 */
public class PayUtils {

    /**
     * Set to each request's Call just before execute(), so other code holding this object can
     * reach the call in flight, for example to cancel it. Every method overwrites it, so it only
     * ever refers to the most recent request.
     */
    public Call net_request;

    //########################################## YOYO ##########################################
    private String YOYO_WALLET_URL;
    private String YOYO_VOUCHER_URL;
    private String YOYO_EARN_URL;
    private String YOYO_ID;
    private String YOYO_PASSWORD;
    private String YOYO_VERSION;
    private String YOYO_KEY;
    private String YOYO_CONSUMER;

    public final OkHttpClient long_client;


    /**
     * POSTs a gift card issue request to the voucher URL. A null string argument makes
     * JsonPrimitive throw, and the outer catch returns that as "X".
     */
    public JsonObject yoyo_GiftCardsApp(
            String VALUE_CAMPAIGN_ID,
            String VALUE_USER_REF,
            int VALUE_BALANCE,
            String VALUE_STATE_ID
    ){
        try {
            JsonObject REQ_JSON = new JsonObject();
            REQ_JSON.add("campaignId", new JsonPrimitive(VALUE_CAMPAIGN_ID));
            REQ_JSON.add("balance", new JsonPrimitive(VALUE_BALANCE));
            REQ_JSON.add("userRef", new JsonPrimitive(VALUE_USER_REF));
            REQ_JSON.add("stateId", new JsonPrimitive(VALUE_STATE_ID));

            String get_host = Utils.CombineURL(YOYO_VOUCHER_URL,"cvs-issuer/rest/giftcards?issueWiCode=true");
            try {
                // HttpUrl.parse returns null for a string it cannot parse. requireNonNull then
                // throws an exception with no message, which ends up as an "X" result by the path
                // described in the catch below.
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(get_host)).newBuilder();
                Request.Builder NETRequest = new Request.Builder().url(urlBuilder.build().toString());
                // These header names ("id", "password") differ from the wallet calls, which send
                // the same values as "apiId" and "apiPassword".
                NETRequest.addHeader("id", YOYO_ID);
                NETRequest.addHeader("password", YOYO_PASSWORD);
                NETRequest.addHeader("apiServerVersion", YOYO_VERSION);
                NETRequest.addHeader("apiClientVersion", GENESIS.APP_VERSION);
                Call call_request = long_client.newCall(NETRequest.post(RequestBody.create(REQ_JSON.toString(), MediaType.parse("application/json"))).build());
                net_request = call_request;
                // execute() blocks the calling thread until a response or a failure arrives.
                // try-with-resources closes the response on every return path below.
                try (Response respNET = call_request.execute()) {
                    // Only 504 is mapped to an error here. Any other status, including other 4xx
                    // and 5xx codes, falls through, and its body is returned as the result if it
                    // parses as a JSON object.
                    if (respNET.code() == 504){
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: the gateway timed out."));
                    }
                    // string() reads the whole body into memory and can be called only once per
                    // response.
                    String bodyStr = Objects.requireNonNull(respNET.body()).string();
                    if (bodyStr.isEmpty()) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: no response from Yoyo."));
                    }
                    JsonObject NET_REQ_RESP;
                    try {
                        // getAsJsonObject throws when the body is valid JSON but not an object,
                        // such as an array or a bare string. That case is also reported as an
                        // invalid response.
                        NET_REQ_RESP = JsonParser.parseString(bodyStr).getAsJsonObject();
                    } catch (Throwable net_parse_ex) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: Yoyo sent an invalid response."));
                    }
                    return NET_REQ_RESP;
                }
            } catch (Throwable net_ex) {
                StringBuilder error_msg_sb = new StringBuilder();
                error_msg_sb.append("NET ERROR: <br>");
                // An exception with no message makes requireNonNull throw here. That exception
                // escapes to the outer catch, so the caller gets "X" with "[ERROR]null" rather
                // than a "1" result.
                error_msg_sb.append(Objects.requireNonNull(net_ex.getMessage()));
                return ObjectJsonUtils.JsonResponseJson("1", error_msg_sb.toString());
            }
        } catch (Exception ERR) {
            // Reached for failures before the request block, such as a null argument while
            // building the JSON body, and for anything thrown from inside the inner catch.
            return ObjectJsonUtils.JsonResponseJson("X", ("[ERROR]" + ERR.getMessage()));
        }
    }


    /**
     * Sends an earn event for a customer identified by alias. The body and endpoint match
     * yoyo_EarnGatewayUser except for the customer "type" ("ALIAS" here, "USERREF" there).
     */
    public JsonObject yoyo_EarnGatewayStandard(
            String VALUE_TRAN_REF,
            String VALUE_ALIAS,
            String VALUE_MOBILE,
            String VALUE_STORE,
            int VALUE_TRAN_VALUE,
            boolean remote_int
    ){
        try {
            JsonObject REQ_JSON = new JsonObject();
            //store section
            JsonObject store_obj = new JsonObject();
            // remote_int true sends "WIGROUP"; false sends "REMOTE".
            store_obj.add("type", new JsonPrimitive( remote_int ? "WIGROUP" :"REMOTE"));
            store_obj.add("reference", new JsonPrimitive(VALUE_STORE));
            //user section
            JsonObject user_obj = new JsonObject();
            user_obj.add("type", new JsonPrimitive("ALIAS"));
            user_obj.add("reference", new JsonPrimitive(VALUE_ALIAS));
            user_obj.add("msisdn", new JsonPrimitive(VALUE_MOBILE));
            //trx section
            REQ_JSON.add("reference", new JsonPrimitive(VALUE_TRAN_REF));
            // Sent as a JSON integer exactly as passed; no scaling or rounding happens here.
            REQ_JSON.add("amount", new JsonPrimitive(VALUE_TRAN_VALUE));
            REQ_JSON.add("customer", user_obj);
            REQ_JSON.add("store", store_obj);

            String get_host = Utils.CombineURL(YOYO_EARN_URL,"api/earngateway/channel/events/transactional");
            try {
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(get_host)).newBuilder();

                Request.Builder NETRequest = new Request.Builder().url(urlBuilder.build().toString());
                // The earn endpoint gets only the consumer id and apiKey headers; no server or
                // client version headers are sent.
                NETRequest.addHeader("X-consumer-id", YOYO_CONSUMER);
                NETRequest.addHeader("apiKey", YOYO_KEY);
                Call call_request = long_client.newCall(NETRequest.post(RequestBody.create(REQ_JSON.toString(), MediaType.parse("application/json"))).build());
                net_request = call_request;
                try (Response respNET = call_request.execute()) {
                    if (respNET.code() == 504){
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: the gateway timed out."));
                    }
                    String bodyStr = Objects.requireNonNull(respNET.body()).string();
                    if (bodyStr.isEmpty()) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: no response from Yoyo."));
                    }
                    JsonObject NET_REQ_RESP;
                    try {
                        NET_REQ_RESP = JsonParser.parseString(bodyStr).getAsJsonObject();
                    } catch (Throwable net_parse_ex) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: Yoyo sent an invalid response."));
                    }
                    return NET_REQ_RESP;
                }
            } catch (Throwable net_ex) {
                StringBuilder error_msg_sb = new StringBuilder();
                error_msg_sb.append("NET ERROR: <br>");
                error_msg_sb.append(Objects.requireNonNull(net_ex.getMessage()));
                return ObjectJsonUtils.JsonResponseJson("1", error_msg_sb.toString());
            }
        } catch (Exception ERR) {
            return ObjectJsonUtils.JsonResponseJson("X", ("[ERROR]" + ERR.getMessage()));
        }
    }


    /**
     * Sends an earn event for a customer identified by user reference ("USERREF"). Apart from
     * that, it is identical to yoyo_EarnGatewayStandard.
     */
    public JsonObject yoyo_EarnGatewayUser(
            String VALUE_TRAN_REF,
            String VALUE_USER,
            String VALUE_MOBILE,
            String VALUE_STORE,
            int VALUE_TRAN_VALUE,
            boolean remote_int
    ){
        try {
            JsonObject REQ_JSON = new JsonObject();
            //store section
            JsonObject store_obj = new JsonObject();
            store_obj.add("type", new JsonPrimitive( remote_int ? "WIGROUP" :"REMOTE"));
            store_obj.add("reference", new JsonPrimitive(VALUE_STORE));
            //user section
            JsonObject user_obj = new JsonObject();
            user_obj.add("type", new JsonPrimitive("USERREF"));
            user_obj.add("reference", new JsonPrimitive(VALUE_USER));
            user_obj.add("msisdn", new JsonPrimitive(VALUE_MOBILE));
            //trx section
            REQ_JSON.add("reference", new JsonPrimitive(VALUE_TRAN_REF));
            REQ_JSON.add("amount", new JsonPrimitive(VALUE_TRAN_VALUE));
            REQ_JSON.add("customer", user_obj);
            REQ_JSON.add("store", store_obj);

            String get_host = Utils.CombineURL(YOYO_EARN_URL,"api/earngateway/channel/events/transactional");
            try {
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(get_host)).newBuilder();

                Request.Builder NETRequest = new Request.Builder().url(urlBuilder.build().toString());
                NETRequest.addHeader("X-consumer-id", YOYO_CONSUMER);
                NETRequest.addHeader("apiKey", YOYO_KEY);
                Call call_request = long_client.newCall(NETRequest.post(RequestBody.create(REQ_JSON.toString(), MediaType.parse("application/json"))).build());
                net_request = call_request;
                try (Response respNET = call_request.execute()) {
                    if (respNET.code() == 504){
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: the gateway timed out."));
                    }
                    String bodyStr = Objects.requireNonNull(respNET.body()).string();
                    if (bodyStr.isEmpty()) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: no response from Yoyo."));
                    }
                    JsonObject NET_REQ_RESP;
                    try {
                        NET_REQ_RESP = JsonParser.parseString(bodyStr).getAsJsonObject();
                    } catch (Throwable net_parse_ex) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: Yoyo sent an invalid response."));
                    }
                    return NET_REQ_RESP;
                }
            } catch (Throwable net_ex) {
                StringBuilder error_msg_sb = new StringBuilder();
                error_msg_sb.append("NET ERROR: <br>");
                error_msg_sb.append(Objects.requireNonNull(net_ex.getMessage()));
                return ObjectJsonUtils.JsonResponseJson("1", error_msg_sb.toString());
            }
        } catch (Exception ERR) {
            return ObjectJsonUtils.JsonResponseJson("X", ("[ERROR]" + ERR.getMessage()));
        }
    }


    /**
     * Creates a wallet user keyed by externalUserId. It POSTs to the wallet URL with the apiId and
     * apiPassword headers.
     */
    public JsonObject yoyo_CreateUser(
            String VALUE_USER_ID,
            String VALUE_MOBILE,
            String VALUE_FIRST_NAME,
            String VALUE_LAST_NAME,
            String VALUE_EMAIL
    ){
        try {
            JsonObject REQ_JSON = new JsonObject();
            REQ_JSON.add("externalUserId", new JsonPrimitive(VALUE_USER_ID));
            REQ_JSON.add("mobileNumber", new JsonPrimitive(VALUE_MOBILE));
            REQ_JSON.add("firstName", new JsonPrimitive(VALUE_FIRST_NAME));
            REQ_JSON.add("lastName", new JsonPrimitive(VALUE_LAST_NAME));
            REQ_JSON.add("email", new JsonPrimitive(VALUE_EMAIL));

            String get_host = Utils.CombineURL(YOYO_WALLET_URL,"wallet/users");
            try {
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(get_host)).newBuilder();
                Request.Builder NETRequest = new Request.Builder().url(urlBuilder.build().toString());
                NETRequest.addHeader("apiId", YOYO_ID);
                NETRequest.addHeader("apiPassword", YOYO_PASSWORD);
                NETRequest.addHeader("apiServerVersion", YOYO_VERSION);
                NETRequest.addHeader("apiClientVersion", GENESIS.APP_VERSION);
                Call call_request = long_client.newCall(NETRequest.post(RequestBody.create(REQ_JSON.toString(), MediaType.parse("application/json"))).build());
                net_request = call_request;
                try (Response respNET = call_request.execute()) {
                    if (respNET.code() == 504){
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: the gateway timed out."));
                    }
                    String bodyStr = Objects.requireNonNull(respNET.body()).string();
                    if (bodyStr.isEmpty()) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: no response from Yoyo."));
                    }
                    JsonObject NET_REQ_RESP;
                    try {
                        NET_REQ_RESP = JsonParser.parseString(bodyStr).getAsJsonObject();
                    } catch (Throwable net_parse_ex) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: Yoyo sent an invalid response."));
                    }
                    return NET_REQ_RESP;
                }
            } catch (Throwable net_ex) {
                StringBuilder error_msg_sb = new StringBuilder();
                error_msg_sb.append("NET ERROR: <br>");
                error_msg_sb.append(Objects.requireNonNull(net_ex.getMessage()));
                return ObjectJsonUtils.JsonResponseJson("1", error_msg_sb.toString());
            }
        } catch (Exception ERR) {
            return ObjectJsonUtils.JsonResponseJson("X", ("[ERROR]" + ERR.getMessage()));
        }
    }

    /**
     * Reads a user's wallet balance with a POST to the wallet URL.
     */
    public JsonObject yoyo_GetBalance(
            String VALUE_USER_ID
    ){
        try {
            // REQ_JSON stays empty, so the request body is "{}".
            JsonObject REQ_JSON = new JsonObject();

            // VALUE_USER_ID is concatenated into the path without encoding. A value containing "/"
            // or "?" changes the path or starts a query string.
            String get_host = Utils.CombineURL(YOYO_WALLET_URL,"wallet/users/" + VALUE_USER_ID + "/balance");
            try {
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(get_host)).newBuilder();
                Request.Builder NETRequest = new Request.Builder().url(urlBuilder.build().toString());
                NETRequest.addHeader("apiId", YOYO_ID);
                NETRequest.addHeader("apiPassword", YOYO_PASSWORD);
                NETRequest.addHeader("apiServerVersion", YOYO_VERSION);
                NETRequest.addHeader("apiClientVersion", GENESIS.APP_VERSION);
                Call call_request = long_client.newCall(NETRequest.post(RequestBody.create(REQ_JSON.toString(), MediaType.parse("application/json"))).build());
                net_request = call_request;
                try (Response respNET = call_request.execute()) {
                    if (respNET.code() == 504){
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: the gateway timed out."));
                    }
                    String bodyStr = Objects.requireNonNull(respNET.body()).string();
                    if (bodyStr.isEmpty()) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: no response from Yoyo."));
                    }
                    JsonObject NET_REQ_RESP;
                    try {
                        NET_REQ_RESP = JsonParser.parseString(bodyStr).getAsJsonObject();
                    } catch (Throwable net_parse_ex) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: Yoyo sent an invalid response."));
                    }
                    return NET_REQ_RESP;
                }
            } catch (Throwable net_ex) {
                StringBuilder error_msg_sb = new StringBuilder();
                error_msg_sb.append("NET ERROR: <br>");
                error_msg_sb.append(Objects.requireNonNull(net_ex.getMessage()));
                return ObjectJsonUtils.JsonResponseJson("1", error_msg_sb.toString());
            }
        } catch (Exception ERR) {
            return ObjectJsonUtils.JsonResponseJson("X", ("[ERROR]" + ERR.getMessage()));
        }
    }

    /**
     * Fetches a wallet by its id. Like yoyo_GetBalance, it POSTs an empty "{}" body, and
     * VALUE_WALLET_ID goes into the path without encoding.
     */
    public JsonObject yoyo_GetBalance_WalletID(
            String VALUE_WALLET_ID
    ){
        try {
            JsonObject REQ_JSON = new JsonObject();

            String get_host = Utils.CombineURL(YOYO_WALLET_URL,"wallet/wallets/" + VALUE_WALLET_ID);
            try {
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(get_host)).newBuilder();
                Request.Builder NETRequest = new Request.Builder().url(urlBuilder.build().toString());
                NETRequest.addHeader("apiId", YOYO_ID);
                NETRequest.addHeader("apiPassword", YOYO_PASSWORD);
                NETRequest.addHeader("apiServerVersion", YOYO_VERSION);
                NETRequest.addHeader("apiClientVersion", GENESIS.APP_VERSION);
                Call call_request = long_client.newCall(NETRequest.post(RequestBody.create(REQ_JSON.toString(), MediaType.parse("application/json"))).build());
                net_request = call_request;
                try (Response respNET = call_request.execute()) {
                    if (respNET.code() == 504){
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: the gateway timed out."));
                    }
                    String bodyStr = Objects.requireNonNull(respNET.body()).string();
                    if (bodyStr.isEmpty()) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: no response from Yoyo."));
                    }
                    JsonObject NET_REQ_RESP;
                    try {
                        NET_REQ_RESP = JsonParser.parseString(bodyStr).getAsJsonObject();
                    } catch (Throwable net_parse_ex) {
                        return ObjectJsonUtils.JsonResponseJson("1", ("Network error: Yoyo sent an invalid response."));
                    }
                    return NET_REQ_RESP;
                }
            } catch (Throwable net_ex) {
                StringBuilder error_msg_sb = new StringBuilder();
                error_msg_sb.append("NET ERROR: <br>");
                error_msg_sb.append(Objects.requireNonNull(net_ex.getMessage()));
                return ObjectJsonUtils.JsonResponseJson("1", error_msg_sb.toString());
            }
        } catch (Exception ERR) {
            return ObjectJsonUtils.JsonResponseJson("X", ("[ERROR]" + ERR.getMessage()));
        }
    }

}
