package za.co.melsania.genesissystems.control;
import android.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.TrolleyItem;

/**
 * Utilities for integrated payments.
 */

public class PayUtils {
    public Call net_request;
    private String YOYO_URL;
    private String YOYO_VOUCHER_URL;
    private String YOYO_ID;
    private String YOYO_PASSWORD;
    private String YOYO_VERSION;
    private String YOYO_STORE_ID;
    public final OkHttpClient long_client;

    //YOYO INTEGRATION (START)-------------------------------------------------------------

    public JsonObject yoyo_TokenRedeem(int id, String basket_id,String cashier_id,
                                       String pos_id, String trx_id, List<TrolleyItem> trolley,
                                       int total_amount, int basket_amount){
        // Builds and sends a payment request with the token, store details, products and optional
        // cashback. Returns the parsed reply, or an error object with code "1" for failures during
        // the request and "X" for failures while building the body (for example a null field or a
        // null PinType).
        try {
            // build JSON string
            JsonObject postParam = new JsonObject();

            //TOKEN OBJ
            JsonObject token_obj = new JsonObject();
            token_obj.add("id", new JsonPrimitive(id));
            token_obj.add("type", new JsonPrimitive("WICODE"));

            //STORE TRX DETAILS
            JsonObject storetrx_obj = new JsonObject();
            // JsonPrimitive rejects a null value, so an unset store id or a null argument fails
            // before any request is sent.
            storetrx_obj.add("storeId", new JsonPrimitive(YOYO_STORE_ID));
            storetrx_obj.add("basketId", new JsonPrimitive(basket_id));
            storetrx_obj.add("trxId", new JsonPrimitive(trx_id));
            storetrx_obj.add("posId", new JsonPrimitive(pos_id));
            storetrx_obj.add("cashierId", new JsonPrimitive(cashier_id));

            //COLLECT PRODUCTS AND CASHBACK AMOUNT
            JsonArray prds_array = new JsonArray();
            // Kept in currency units and converted to cents once after the loop, so the rounding
            // applies to the sum rather than to each line.
            double cashback_amount = 0;
            for (TrolleyItem item: trolley){
                // Cashback lines are kept out of the products array and only summed. A null
                // PinType throws here, and the outer catch turns that into an "X" result.
                if(item.PinType.equalsIgnoreCase("CASHBACK")){
                    cashback_amount = cashback_amount + item.LineTotalIncl;
                } else {
                    //ITEMS
                    String item_stockcode = item.StockCode;
                    // A non-empty LinkCode replaces StockCode as the product id.
                    if(!item.LinkCode.isEmpty()){
                        item_stockcode = item.LinkCode;
                    }

                    //UNIT PRICE VATINCL (IN CENTS)
                    int unit_prirce_incl = (int) (Utils.sg_RoundTo(item.Incl, 2) * 100);

                    //PRODUCT OBJ
                    JsonObject prd_obj = new JsonObject();
                    prd_obj.add("id", new JsonPrimitive(item_stockcode));
                    // Any fractional part of Quantity is dropped by the cast.
                    prd_obj.add("units", new JsonPrimitive(((int) item.Quantity)));
                    prd_obj.add("pricePerUnit", new JsonPrimitive(unit_prirce_incl));

                    //ADD PRODUCT TO PRODUCTS ARRAY
                    prds_array.add(prd_obj);
                }
            }

            //PARAMTERS
            postParam.add("type", new JsonPrimitive("PAYMENT"));
            // Total and basket amounts are sent unchanged. Unlike prices and cashback, they are
            // not scaled by 100.
            postParam.add("totalAmount", new JsonPrimitive(total_amount));
            postParam.add("basketAmount", new JsonPrimitive(basket_amount));

            //ADD CASHBACK AMOUNT IF AVAILABLE
            if(cashback_amount > 0){
                int cb_amount = (int) (Utils.sg_RoundTo(cashback_amount, 2) * 100);
                postParam.add("cashbackAmount", new JsonPrimitive(cb_amount));
            }

            postParam.add("products", prds_array);
            postParam.add("token", token_obj);
            postParam.add("storeTrxDetails", storetrx_obj);

            //COMBINE URL
            String url_new = Utils.CombineURL(YOYO_URL, "wigroup-transactionengine/pos-providers/transaction");

            try {
                //PARSE URL
                HttpUrl.Builder httpBuilder = Objects.requireNonNull(HttpUrl.parse(url_new)).newBuilder();

                // Every call goes through the shared long_client.
                OkHttpClient net_client = long_client;

                // CREATE OKHTTP REQUEST HEADERS
                Request.Builder request_builder = new Request.Builder().url(httpBuilder.build().toString());
                request_builder.addHeader("id", YOYO_ID);
                request_builder.addHeader("password", YOYO_PASSWORD);
                request_builder.addHeader("apiServerVersion", YOYO_VERSION);
                request_builder.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                //LOG POST PARAMS
                Log.e("Yoyo", postParam.toString());

                // CREATE OKHTTP REQUEST BODY
                Request request = request_builder.post(RequestBody.create(postParam.toString(),
                        MediaType.parse("application/json"))).build();

                // net_request is overwritten by every call, so it refers only to the most recent
                // request.
                net_request = net_client.newCall(request);

                //EXECUTE SYNCHRONOUS CALL
                try (Response response = net_request.execute()) {

                    //CHECK SERVER RESPONSE
                    if (response.code() == 504) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");
                    }

                    //GET RESPONSE BODY
                    String response_body = Objects.requireNonNull(response.body()).string();
                    if (!response_body.isEmpty()) {
                        try {
                            //PARSE STRING TO JSON RESPONSE OBJECT
                            return JsonParser.parseString(response_body).getAsJsonObject();
                        } catch (Throwable thr) {
                            return ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                        }
                    } else {
                        //RETURN ERROR
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                    }
                }
            } catch (Throwable thr) {
                // If the throwable has no message, requireNonNull throws from inside this catch
                // block, and the outer catch returns an "X" result instead.
                return ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(thr.getMessage()));
            }

        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X","[ERROR]" + e.getMessage());
        }
    }

    /**
     * An empty camp_id queries the campaign collection, and a non-empty one appends it as a path
     * segment. A null camp_id throws and gives an "X" result.
     */
    public JsonObject yoyo_AvailableCampaigns(String camp_id){
        try {
            // COMBINE URL
            String url_new = Utils.CombineURL(YOYO_VOUCHER_URL, "cvs-issuer/rest/couponcampaigns" + (camp_id.isEmpty() ? "" : "/" + camp_id));

            try {
                //PARSE URL
                HttpUrl.Builder httpBuilder = Objects.requireNonNull(HttpUrl.parse(url_new)).newBuilder();

                OkHttpClient net_client = long_client;

                // CREATE OKHTTP REQUEST HEADERS
                Request.Builder request_builder = new Request.Builder().url(httpBuilder.build().toString());
                // Credentials go under apiId and apiPassword here, while the other calls send them
                // as id and password.
                request_builder.addHeader("apiId", YOYO_ID);
                request_builder.addHeader("apiPassword", YOYO_PASSWORD);
                request_builder.addHeader("apiServerVersion", YOYO_VERSION);
                request_builder.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                // CREATE OKHTTP REQUEST BODY
                Request request = request_builder.post(RequestBody.create("", MediaType.parse("application/json"))).build();

                net_request = net_client.newCall(request);

                //EXECUTE SYNCHRONOUS CALL
                try (Response response = net_request.execute()) {

                    //CHECK SERVER RESPONSE
                    if (response.code() == 504) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");
                    }

                    //GET RESPONSE BODY
                    String response_body = Objects.requireNonNull(response.body()).string();
                    if (response_body.isEmpty()) {
                        //RETURN ERROR
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                    } else {
                        try {
                            //PARSE STRING TO JSON RESPONSE OBJECT
                            return JsonParser.parseString(response_body).getAsJsonObject();
                        } catch (Throwable thr) {
                            return ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                        }
                    }
                }
            } catch (Throwable thr) {
                return ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(thr.getMessage()));
            }

        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X","[ERROR]" + e.getMessage());
        }
    }

    /**
     * Issues a coupon for a campaign and can have the server send it by SMS. Error codes and
     * handling match yoyo_TokenRedeem.
     */
    public JsonObject yoyo_Coupons(String campaign_id, String user_ref, String mobile_number, String message, boolean send_sms){
        try {
            // build JSON string
            JsonObject postParam = new JsonObject();
            postParam.add("campaignId", new JsonPrimitive(campaign_id));
            postParam.add("userRef", new JsonPrimitive(user_ref));
            postParam.add("mobileNumber", new JsonPrimitive(mobile_number));
            postParam.add("smsMessage", new JsonPrimitive(message));
            postParam.add("sendSMS", new JsonPrimitive(send_sms));

            // COMBINE URL
            String url_new = Utils.CombineURL(YOYO_VOUCHER_URL, "cvs-issuer/rest/coupons?issueWiCode=true");

            try {
                //PARSE URL
                HttpUrl.Builder httpBuilder = Objects.requireNonNull(HttpUrl.parse(url_new)).newBuilder();

                OkHttpClient net_client = long_client;

                // CREATE OKHTTP REQUEST HEADERS
                Request.Builder request_builder = new Request.Builder().url(httpBuilder.build().toString());
                request_builder.addHeader("id", YOYO_ID);
                request_builder.addHeader("password", YOYO_PASSWORD);
                request_builder.addHeader("apiServerVersion", YOYO_VERSION);
                request_builder.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                // CREATE OKHTTP REQUEST BODY
                Request request = request_builder.post(RequestBody.create(postParam.toString(), MediaType.parse("application/json"))).build();

                net_request = net_client.newCall(request);

                //EXECUTE SYNCHRONOUS CALL
                try (Response response = net_request.execute()) {

                    //CHECK SERVER RESPONSE
                    if (response.code() == 504) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");
                    }

                    //GET RESPONSE BODY
                    String response_body = Objects.requireNonNull(response.body()).string();
                    if (response_body.isEmpty()) {
                        //RETURN ERROR
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                    } else {
                        try {
                            //PARSE STRING TO JSON RESPONSE OBJECT
                            return JsonParser.parseString(response_body).getAsJsonObject();
                        } catch (Throwable thr) {
                            return ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                        }
                    }
                }
            } catch (Throwable thr) {
                return ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(thr.getMessage()));
            }

        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X","[ERROR]" + e.getMessage());
        }
    }

    /**
     * Posts to the same coupon endpoint as yoyo_Coupons but sends only campaignId and userRef,
     * with no mobile number or SMS fields.
     */
    public JsonObject yoyo_CouponApp(String campaign_id, String user_ref){
        try {
            // build JSON string
            JsonObject postParam = new JsonObject();
            postParam.add("campaignId", new JsonPrimitive(campaign_id));
            postParam.add("userRef", new JsonPrimitive(user_ref));

            // COMBINE URL
            String url_new = Utils.CombineURL(YOYO_VOUCHER_URL, "cvs-issuer/rest/coupons?issueWiCode=true");

            try {
                //PARSE URL
                HttpUrl.Builder httpBuilder = Objects.requireNonNull(HttpUrl.parse(url_new)).newBuilder();

                OkHttpClient net_client = long_client;

                // CREATE OKHTTP REQUEST HEADERS
                Request.Builder request_builder = new Request.Builder().url(httpBuilder.build().toString());
                request_builder.addHeader("id", YOYO_ID);
                request_builder.addHeader("password", YOYO_PASSWORD);
                request_builder.addHeader("apiServerVersion", YOYO_VERSION);
                request_builder.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                // CREATE OKHTTP REQUEST BODY
                Request request = request_builder.post(RequestBody.create(postParam.toString(), MediaType.parse("application/json"))).build();

                net_request = net_client.newCall(request);

                //EXECUTE SYNCHRONOUS CALL
                try (Response response = net_request.execute()) {

                    //CHECK SERVER RESPONSE
                    if (response.code() == 504) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");
                    }

                    //GET RESPONSE BODY
                    String response_body = Objects.requireNonNull(response.body()).string();
                    if (response_body.isEmpty()) {
                        //RETURN ERROR
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                    } else {
                        try {
                            //PARSE STRING TO JSON RESPONSE OBJECT
                            return JsonParser.parseString(response_body).getAsJsonObject();
                        } catch (Throwable thr) {
                            return ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                        }
                    }
                }
            } catch (Throwable thr) {
                return ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(thr.getMessage()));
            }

        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X","[ERROR]" + e.getMessage());
        }
    }

    /**
     * Issues a gift card with an opening balance. Error codes and handling match the other calls.
     */
    public JsonObject yoyo_GiftCards(String campaign_id, String user_ref, int amount, String mobile_number, String message, boolean send_sms){
        try {
            // build JSON string
            JsonObject postParam = new JsonObject();
            postParam.add("campaignId", new JsonPrimitive(campaign_id));
            // The amount is sent as the balance unchanged, with no scaling by 100.
            postParam.add("balance", new JsonPrimitive(amount));
            postParam.add("userRef", new JsonPrimitive(user_ref));
            postParam.add("mobileNumber", new JsonPrimitive(mobile_number));
            postParam.add("smsMessage", new JsonPrimitive(message));
            postParam.add("sendSMS", new JsonPrimitive(send_sms));

            // COMBINE URL
            String url_new = Utils.CombineURL(YOYO_VOUCHER_URL, "cvs-issuer/rest/giftcards?issueWiCode=true");

            try {
                //PARSE URL
                HttpUrl.Builder httpBuilder = Objects.requireNonNull(HttpUrl.parse(url_new)).newBuilder();

                OkHttpClient net_client = long_client;

                // CREATE OKHTTP REQUEST HEADERS
                Request.Builder request_builder = new Request.Builder().url(httpBuilder.build().toString());
                request_builder.addHeader("id", YOYO_ID);
                request_builder.addHeader("password", YOYO_PASSWORD);
                request_builder.addHeader("apiServerVersion", YOYO_VERSION);
                request_builder.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                // CREATE OKHTTP REQUEST BODY
                Request request = request_builder.post(RequestBody.create(postParam.toString(), MediaType.parse("application/json"))).build();

                net_request = net_client.newCall(request);

                //EXECUTE SYNCHRONOUS CALL
                try (Response response = net_request.execute()) {

                    //CHECK SERVER RESPONSE
                    if (response.code() == 504) {
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");
                    }

                    //GET RESPONSE BODY
                    String response_body = Objects.requireNonNull(response.body()).string();
                    if (response_body.isEmpty()) {
                        //RETURN ERROR
                        return ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                    } else {
                        try {
                            //PARSE STRING TO JSON RESPONSE OBJECT
                            return JsonParser.parseString(response_body).getAsJsonObject();
                        } catch (Throwable thr) {
                            return ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                        }
                    }
                }
            } catch (Throwable thr) {
                return ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(thr.getMessage()));
            }

        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X","[ERROR]" + e.getMessage());
        }
    }

}
