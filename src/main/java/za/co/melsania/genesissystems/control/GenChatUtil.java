/*
 * Sends order, picking and messaging updates from the app to a genChat HTTP API, and reads the
 * caller's prepaid account. Each method reads its connection settings from the numbered entries in
 * GENESIS.SYS_Param, builds a query-string URL, and posts it synchronously with a bearer token and
 * the app id as User-Agent. Most methods turn the JSON reply into a SparseArray: key 0 holds a
 * code, key 1 a message, and some cases add keys 2 and 3. The prepaid methods and getAccount first
 * check parameter 197 and do nothing unless it is "Y". There is no shared state beyond the static
 * GENESIS values read on each call, so the methods can be called in any order.
 */
package za.co.melsania.genesissystems.control;

import android.util.SparseArray;

import java.io.File;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;

/**
 * Stateless holder of static calls. Callers tell outcomes apart by key 0 of the returned array:
 * "0" means success, "X-NULL" means an empty or unparseable reply body, "EX" means a thrown
 * exception or an inactive prepaid interface, and any other value is a server code returned with a
 * message.
 */
public class GenChatUtil {

    /**
     * Posts an UPDATE_ORDER_STATUS action for order DocNo on the branch's genChat company, along
     * with invoice type, invoice number and pick slip. It returns two keys on success, three on a
     * server or parse error, and two on an exception.
     */
    public static SparseArray<String> PostOrderStatus(SysBranch sysBranch, String DocNo, String STATUSCODE, String STATUSDESC, String InvTxt, String InvDocNo, String PickSlip){
        SparseArray<String> Result = new SparseArray<>();
        try {

            // Each setting falls back to a built-in value when its parameter is empty, so a
            // request is always attempted even on an unconfigured device.
            String URL = Utils.Number_Map_String(GENESIS.SYS_Param, 186);// GENCHAT URL
            if (URL.isEmpty()) URL ="http://api.chatserver.example";

            String GenUserCode = Utils.Number_Map_String(GENESIS.SYS_Param, 188);// GENCHAT USER CODE
            if (GenUserCode.isEmpty()) GenUserCode ="LIVE";

            String Token = Utils.Number_Map_String(GENESIS.SYS_Param, 189);// GENCHAT Token
            if (Token.isEmpty()) Token ="GENCHAT_TOKEN_PLACEHOLDER";

            String APIVer = Utils.Number_Map_String(GENESIS.SYS_Param, 190);// API VERSION
            if (APIVer.isEmpty()) APIVer ="V3";


            // Every caller-supplied value goes through Utils.encodeUrlValue, so spaces or
            // ampersands in a description cannot split the query. DEVICE_ID and APP_VERSION are
            // appended as they are.
            String CallURL = URL + "/API/" + APIVer
                    + "/Shop_PUT"
                    + "/?action=UPDATE_ORDER_STATUS"
                    + "&co=" + Utils.encodeUrlValue(sysBranch.GENCHATCO)
                    + "&usercode=" + Utils.encodeUrlValue(GenUserCode)
                    + "&orderno=" + Utils.encodeUrlValue(DocNo)
                    + "&statuscode=" + Utils.encodeUrlValue(STATUSCODE)
                    + "&statusdesc=" + Utils.encodeUrlValue(STATUSDESC)
                    + "&deviceid=" + GENESIS.DEVICE_ID
                    + "&version=" + GENESIS.APP_VERSION +"&inv_txtp=" +  Utils.encodeUrlValue(InvTxt)+ "&inv_docno=" +  Utils.encodeUrlValue(InvDocNo) +"&pickslip=" +  Utils.encodeUrlValue(PickSlip);


            // A new client is built on every call. execute() below blocks the calling thread, and
            // on Android's main thread the platform throws instead; that exception ends in the
            // outer catch as "EX".
            OkHttpClient OkHttpClientLoc = new OkHttpClient();
            // The data travels in the query string, so the POST body is empty and only satisfies
            // the builder's need for a body on post.
            RequestBody Body = RequestBody.create("", MediaType.parse("application/json"));
            Request.Builder requestBuilderLoc = new Request.Builder().url(CallURL);// pass the api url
            // The token is sent as-is after "Bearer ", so a stored token must not already carry
            // that prefix.
            requestBuilderLoc.addHeader("Authorization", "Bearer " + Token); // add authorisation
            requestBuilderLoc.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            Request requestLoc = requestBuilderLoc.post(Body).build(); // post with an empty body
            // try-with-resources closes the response even when parsing throws. The HTTP status is
            // not checked, so an error page's body is parsed just like a normal reply.
            try (Response SeverResponse = OkHttpClientLoc.newCall(requestLoc).execute()) { // send and get a response
                // A null body throws NullPointerException here, which skips the inner branches and
                // is reported by the outer catch as "EX".
                String JsonLast = Objects.requireNonNull(SeverResponse.body()).string(); // response body as JSON text
                // Only a zero-length body counts as no response; a body of whitespace goes on to
                // the JSON parser and fails there.
                if(!JsonLast.isEmpty()) {

                    try {
                        JSONObject JObjectLoc = new JSONObject(JsonLast);
                        // "0" has no letters, so the case-insensitive comparison works as an exact
                        // match. On success only keys 0 and 1 are set, so callers must not assume
                        // key 2 exists.
                        if (ObjectJsonUtils.JSON_String(JObjectLoc, "CODE").equalsIgnoreCase("0")) {// SUCCESS
                            Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                            Result.put(1, ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE")); //MESSAGE
                        } else if (!ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE").isEmpty()) {//ERROR WITH EXPLANATION

                            // The server supplied a non-zero code and a message; both are passed
                            // through and key 2 is padded with an empty string.
                            Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                            Result.put(1, ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE")); //MESSAGE
                            Result.put(2, "");
                        } else {//FAILED TO PROCESS
                            // The code is non-zero but MESSAGE is empty, so a fixed text tagged
                            // [CLOUD] stands in for the missing message.
                            Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                            Result.put(1, "[CLOUD] No message was received from the server."); //MESSAGE
                            Result.put(2, "");
                        }
                    } catch (Throwable JsonE) {//INVALID SERVER RESPONSE
                        // Throwable is caught so that malformed JSON, or any error from
                        // ObjectJsonUtils, becomes "X-NULL" and never reaches the outer "EX"
                        // handler.
                        Result.put(0, "X-NULL"); // CODE
                        Result.put(1, "The genChat server sent an invalid response."); //MESSAGE
                        Result.put(2, "");
                    }

                } else {//NO SERVER RESPONSE
                    // An empty body leads to the same "X-NULL" code as an invalid one but with a
                    // different message, so only key 1 tells the two cases apart.
                    Result.put(0, "X-NULL"); // CODE
                    Result.put(1, "No response was received from the genChat server. Please try again."); //MESSAGE
                    Result.put(2, "");
                }
            }

        }
        catch(Exception E) {
            // Network, timeout and null-body failures land here. getMessage() can be null, so key
            // 1 may hold null instead of text.
            Result.put(0, "EX"); //CODE
            Result.put(1, E.getMessage()); //MESSAGE
        }
        // The array is never null; at least keys 0 and 1 are always present.
        return Result;
    }

    /**
     * Posts an UPDATE_ORDER_PICKING action that records a picked quantity for one stock line of an
     * order. Defaults, request, reply handling and result keys follow PostOrderStatus.
     */
    public static SparseArray<String> PostOrderPickingLine(SysBranch sysBranch, String DocNo, String STOCKCODE, String LINECODE, double PICKQTY, String PickSlip){
        SparseArray<String> Result = new SparseArray<>();
        try {

            String URL = Utils.Number_Map_String(GENESIS.SYS_Param, 186);// GENCHAT URL
            if (URL.isEmpty()) URL ="http://api.chatserver.example";

            String GenUserCode = Utils.Number_Map_String(GENESIS.SYS_Param, 188);// GENCHAT USER CODE
            if (GenUserCode.isEmpty()) GenUserCode ="LIVE";

            String Token = Utils.Number_Map_String(GENESIS.SYS_Param, 189);// GENCHAT Token
            if (Token.isEmpty()) Token ="GENCHAT_TOKEN_PLACEHOLDER";

            String APIVer = Utils.Number_Map_String(GENESIS.SYS_Param, 190);// API VERSION
            if (APIVer.isEmpty()) APIVer ="V3";

            // LINECODE is sent under the name linkcode. PICKQTY is turned into text by Java's
            // double-to-string rule, so 3 becomes "3.0", 2.5 stays "2.5" and 10000000 becomes
            // "1.0E7" before encoding.
            String CallURL = URL + "/API/" + APIVer
                    + "/Shop_PUT"
                    + "/?action=UPDATE_ORDER_PICKING"
                    + "&co=" + Utils.encodeUrlValue(sysBranch.GENCHATCO)
                    + "&usercode=" + Utils.encodeUrlValue(GenUserCode)
                    + "&orderno=" + Utils.encodeUrlValue(DocNo)
                    + "&stockcode=" + Utils.encodeUrlValue(STOCKCODE)
                    + "&linkcode=" + Utils.encodeUrlValue(LINECODE)
                    + "&pickqty=" + Utils.encodeUrlValue(PICKQTY +"")
                    + "&pickslip=" + Utils.encodeUrlValue(PickSlip)
                    + "&deviceid=" + GENESIS.DEVICE_ID
                    + "&version=" + GENESIS.APP_VERSION;

            // As in PostOrderStatus, each call builds its own client and blocks until the server
            // answers or the call fails.
            OkHttpClient OkHttpClientLoc = new OkHttpClient();
            RequestBody Body = RequestBody.create("", MediaType.parse("application/json"));
            Request.Builder requestBuilderLoc = new Request.Builder().url(CallURL);// pass the api url
            requestBuilderLoc.addHeader("Authorization", "Bearer " + Token); // add authorisation
            requestBuilderLoc.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            Request requestLoc = requestBuilderLoc.post(Body).build(); // post with an empty body
            try (Response SeverResponse = OkHttpClientLoc.newCall(requestLoc).execute()) { // send and get a response
                // A missing body throws here and is reported as "EX"; an empty one is reported
                // below as "X-NULL".
                String JsonLast = Objects.requireNonNull(SeverResponse.body()).string(); // response body as JSON text

                if(!JsonLast.isEmpty()) {

                    try {
                        JSONObject JObjectLoc = new JSONObject(JsonLast);
                        // Success yields exactly two keys; the error branches below add an empty
                        // key 2.
                        if (ObjectJsonUtils.JSON_String(JObjectLoc, "CODE").equalsIgnoreCase("0")) {// SUCCESS
                            Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                            Result.put(1, ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE")); //MESSAGE
                        } else if (!ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE").isEmpty()) {//ERROR WITH EXPLANATION

                            Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                            Result.put(1, ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE")); //MESSAGE
                            Result.put(2, "");
                        } else {//FAILED TO PROCESS
                            Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                            Result.put(1, "[CLOUD] No message was received from the server."); //MESSAGE
                            Result.put(2, "");
                        }
                    } catch (Throwable JsonE) {//INVALID SERVER RESPONSE
                        // A parse failure of the reply is kept apart from network failures so the
                        // user sees an invalid-response text rather than an exception message.
                        Result.put(0, "X-NULL"); // CODE
                        Result.put(1, "The genChat server sent an invalid response."); //MESSAGE
                        Result.put(2, "");
                    }

                } else {//NO SERVER RESPONSE
                    Result.put(0, "X-NULL"); // CODE
                    Result.put(1, "No response was received from the genChat server. Please try again."); //MESSAGE
                    Result.put(2, "");
                }
            }

        }
        catch(Exception E) {
            // Any failure before or during the call, including a null sysBranch, is reported with
            // code "EX".
            Result.put(0, "EX"); //CODE
            Result.put(1, E.getMessage()); //MESSAGE
        }
        return Result;
    }

    /**
     * Uploads DocFile as a PDF message to PHONE through the prepaid chat interface, billed to the
     * current profile's account. On success it returns four keys, adding the server's ticket and
     * last balance.
     */
    public static SparseArray<String> SendPrepaidPDF(String FROM_NAME, String PHONE, String TITLE, String MESSAGE, File DocFile){
        SparseArray<String> Result = new SparseArray<>();
        try {


            // Parameter 197 gates the whole method: any value other than "Y", in any case, returns
            // "EX" at once without a network call.
            String Accept = Utils.Number_Map_String(GENESIS.SYS_Param, 197);// GENCHAT PRE-PAID INTERFACE ACTIVE
            if (!Accept.equalsIgnoreCase("Y")) {//CHAT PRE-PAID INTERFACE NOT ACTIVE
                Result.put(0, "EX"); //CODE
                Result.put(1, "genCHAT Interface Not Active"); //MESSAGE
            } else {
                // Unlike the shop methods, these settings get no fallback values, so an empty
                // parameter goes into the URL as stored.
                String URL = Utils.Number_Map_String(GENESIS.SYS_Param, 186);// GENCHAT URL

                // The company comes from parameter 187 here, not from a SysBranch as in the order
                // methods.
                String CO = Utils.Number_Map_String(GENESIS.SYS_Param, 187);// GENCHAT COMPANY

                String GenUserCode = Utils.Number_Map_String(GENESIS.SYS_Param, 188);// GENCHAT USER CODE

                String Token = Utils.Number_Map_String(GENESIS.SYS_Param, 189);// GENCHAT Token

                String APIVer = Utils.Number_Map_String(GENESIS.SYS_Param, 190);// API VERSION

                // The account code comes from the current profile; if GENESIS.CurrentProfile is
                // null, the NullPointerException is reported as "EX".
                String CliAccount = GENESIS.CurrentProfile.S2SCODE;

                String SystemMsg = "";
                // A null sender is treated as empty, so the concatenation below never writes the
                // word "null" for the name.
                if(FROM_NAME == null) FROM_NAME = "";

                // With FROM_NAME "Stores" and MESSAGE "Hi", the text sent is "Hi", a blank line,
                // then "From *Stores*"; with no sender, MESSAGE is sent unchanged.
                if(!FROM_NAME.isEmpty()) SystemMsg =  MESSAGE + "\n\nFrom *"+FROM_NAME+"*";
                else SystemMsg=  MESSAGE;

                // The message text, title and phone are URL-encoded, while the PDF itself goes in
                // the body. messenger is always sent with an empty value.
                String CallURL = URL + "/API/" + APIVer
                        + "/Chat_PUT"
                        + "/?action=SEND_PREPAID_PDF"
                        + "&co=" + Utils.encodeUrlValue(CO)
                        + "&usercode=" + Utils.encodeUrlValue(GenUserCode)
                        + "&account=" + Utils.encodeUrlValue(CliAccount)
                        + "&phone=" + Utils.encodeUrlValue(PHONE)
                        + "&title=" + Utils.encodeUrlValue(TITLE)
                        + "&message=" + Utils.encodeUrlValue(SystemMsg)
                        + "&messenger="
                        + "&deviceid=" + GENESIS.DEVICE_ID
                        + "&version=" + GENESIS.APP_VERSION;

                OkHttpClient OkHttpClientLoc = new OkHttpClient();

                // The file is sent as a multipart form field named "pdf" with a fixed file name
                // and octet-stream type. OkHttp reads the file while writing the request, so a
                // missing or unreadable file fails inside execute() and is reported as "EX".
                RequestBody PdfBody = new okhttp3.MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("pdf", "/path/to/file", RequestBody.create(DocFile, MediaType.parse("application/octet-stream")))
                        .build();


                Request.Builder requestBuilderLoc = new Request.Builder().url(CallURL);// pass the api url
                requestBuilderLoc.addHeader("Authorization", "Bearer " + Token); // add authorisation
                requestBuilderLoc.addHeader("User-Agent", GENESIS.CURRENT_APPID);
                // Unlike the other methods, the body here carries content, so the request size
                // grows with the PDF.
                Request requestLoc = requestBuilderLoc.post(PdfBody).build(); // post the PDF as a form part

                try (Response SeverResponse = OkHttpClientLoc.newCall(requestLoc).execute()) { // send and get a response
                    String JsonLast = Objects.requireNonNull(SeverResponse.body()).string(); // response body as JSON text

                    if(!JsonLast.isEmpty()) {

                        try {
                            JSONObject JObjectLoc = new JSONObject(JsonLast);
                            // On success, keys 2 and 3 hold TICKET and LAST-BALANCE as strings,
                            // exactly as ObjectJsonUtils returns them.
                            if (ObjectJsonUtils.JSON_String(JObjectLoc, "CODE").equalsIgnoreCase("0")) {// SUCCESS
                                Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                                Result.put(1, ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE")); //MESSAGE
                                Result.put(2, ObjectJsonUtils.JSON_String(JObjectLoc, "TICKET")); //TICKET
                                Result.put(3, ObjectJsonUtils.JSON_String(JObjectLoc, "LAST-BALANCE")); //BALANCE


                            } else if(!ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE").isEmpty()) {//ERROR WITH EXPLANATION

                                // On error, key 2 is empty and key 3 is absent, so a caller that
                                // reads the balance must first check that key 0 is "0".
                                Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                                Result.put(1, ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE")); //MESSAGE
                                Result.put(2, "");
                            } else {//FAILED TO PROCESS
                                Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                                Result.put(1, "[CLOUD] No message was received from the server."); //MESSAGE
                                Result.put(2, "");
                            }
                        } catch (Throwable JsonE) {//INVALID SERVER RESPONSE
                            // Malformed JSON leaves no ticket or balance; the result has the same
                            // three-key shape as the other error cases.
                            Result.put(0, "X-NULL"); // CODE
                            Result.put(1, "The genChat server sent an invalid response."); //MESSAGE
                            Result.put(2, "");
                        }

                    } else {//NO SERVER RESPONSE
                        Result.put(0, "X-NULL"); // CODE
                        Result.put(1, "No response was received from the genChat server. Please try again."); //MESSAGE
                        Result.put(2, "");
                    }
                }
            }

        }
        catch(Exception E) {
            // This catch also covers the inactive-interface case's code, so "EX" alone does not
            // say whether a network call was made; key 1 does.
            Result.put(0, "EX"); //CODE
            Result.put(1, E.getMessage()); //MESSAGE
        }
        return Result;
    }

    /**
     * Sends a text-only message to PHONE through the prepaid chat interface. It matches
     * SendPrepaidPDF except for the action name and the empty request body.
     */
    public static SparseArray<String> SendPrepaidText(String FROM_NAME, String PHONE, String TITLE, String MESSAGE){
        SparseArray<String> Result = new SparseArray<>();
        try {


            String Accept = Utils.Number_Map_String(GENESIS.SYS_Param, 197);// GENCHAT PRE-PAID INTERFACE ACTIVE
            if (!Accept.equalsIgnoreCase("Y")) {//CHAT PRE-PAID INTERFACE NOT ACTIVE
                Result.put(0, "EX"); //CODE
                Result.put(1, "genCHAT Interface Not Active"); //MESSAGE
            } else {
                String URL = Utils.Number_Map_String(GENESIS.SYS_Param, 186);// GENCHAT URL

                String CO = Utils.Number_Map_String(GENESIS.SYS_Param, 187);// GENCHAT COMPANY

                String GenUserCode = Utils.Number_Map_String(GENESIS.SYS_Param, 188);// GENCHAT USER CODE

                String Token = Utils.Number_Map_String(GENESIS.SYS_Param, 189);// GENCHAT Token

                String APIVer = Utils.Number_Map_String(GENESIS.SYS_Param, 190);// API VERSION

                String CliAccount = GENESIS.CurrentProfile.S2SCODE;

                String SystemMsg = "";
                if(FROM_NAME == null) FROM_NAME = "";

                // The sender line is built the same way as for the PDF, so both paths deliver the
                // same text for the same inputs.
                if(!FROM_NAME.isEmpty()) SystemMsg =  MESSAGE + "\n\nFrom *"+FROM_NAME+"*";
                else SystemMsg=  MESSAGE;

                // Only the action name differs from the PDF request; the parameter set and order
                // are the same.
                String CallURL = URL + "/API/" + APIVer
                        + "/Chat_PUT"
                        + "/?action=SEND_PREPAID_TEXT"
                        + "&co=" + Utils.encodeUrlValue(CO)
                        + "&usercode=" + Utils.encodeUrlValue(GenUserCode)
                        + "&account=" + Utils.encodeUrlValue(CliAccount)
                        + "&phone=" + Utils.encodeUrlValue(PHONE)
                        + "&title=" + Utils.encodeUrlValue(TITLE)
                        + "&message=" + Utils.encodeUrlValue(SystemMsg)
                        + "&messenger="
                        + "&deviceid=" + GENESIS.DEVICE_ID
                        + "&version=" + GENESIS.APP_VERSION;

                OkHttpClient OkHttpClientLoc = new OkHttpClient();
                RequestBody Body = RequestBody.create("", MediaType.parse("application/json"));
                Request.Builder requestBuilderLoc = new Request.Builder().url(CallURL);// pass the api url
                requestBuilderLoc.addHeader("Authorization", "Bearer " + Token); // add authorisation
                requestBuilderLoc.addHeader("User-Agent", GENESIS.CURRENT_APPID);
                Request requestLoc = requestBuilderLoc.post(Body).build(); // post with an empty body

                try (Response SeverResponse = OkHttpClientLoc.newCall(requestLoc).execute()) { // send and get a response
                    String JsonLast = Objects.requireNonNull(SeverResponse.body()).string(); // response body as JSON text

                    if(!JsonLast.isEmpty()) {

                        try {
                            JSONObject JObjectLoc = new JSONObject(JsonLast);
                            // Success fills four keys with the ticket and last balance, as in
                            // SendPrepaidPDF.
                            if (ObjectJsonUtils.JSON_String(JObjectLoc, "CODE").equalsIgnoreCase("0")) {// SUCCESS
                                Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                                Result.put(1, ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE")); //MESSAGE
                                Result.put(2, ObjectJsonUtils.JSON_String(JObjectLoc, "TICKET")); //TICKET
                                Result.put(3, ObjectJsonUtils.JSON_String(JObjectLoc, "LAST-BALANCE")); //BALANCE


                            } else if(!ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE").isEmpty()) {//ERROR WITH EXPLANATION

                                Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                                Result.put(1, ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE")); //MESSAGE
                                Result.put(2, "");
                            } else {//FAILED TO PROCESS
                                Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                                Result.put(1, "[CLOUD] No message was received from the server."); //MESSAGE
                                Result.put(2, "");
                            }
                        } catch (Throwable JsonE) {//INVALID SERVER RESPONSE
                            Result.put(0, "X-NULL"); // CODE
                            Result.put(1, "The genChat server sent an invalid response."); //MESSAGE
                            Result.put(2, "");
                        }

                    } else {//NO SERVER RESPONSE
                        // An empty body gives the three-key "X-NULL" result, and key 3 is not set.
                        Result.put(0, "X-NULL"); // CODE
                        Result.put(1, "No response was received from the genChat server. Please try again."); //MESSAGE
                        Result.put(2, "");
                    }
                }
            }

        }
        catch(Exception E) {
            Result.put(0, "EX"); //CODE
            Result.put(1, E.getMessage()); //MESSAGE
        }
        return Result;
    }

    /**
     * Posts a SEND_ORDER_TEXT action that attaches MESSAGE to order DocNo on the branch's genChat
     * company. Unlike the prepaid sends, it is not gated by parameter 197 and applies the same
     * fallbacks as the order methods.
     */
    public static SparseArray<String> SendOrderText(SysBranch sysBranch,String DocNo, String MESSAGE){
        SparseArray<String> Result = new SparseArray<>();
        try {

            String URL = Utils.Number_Map_String(GENESIS.SYS_Param, 186);// GENCHAT URL
            if (URL.isEmpty()) URL ="http://api.chatserver.example";

            String GenUserCode = Utils.Number_Map_String(GENESIS.SYS_Param, 188);// GENCHAT USER CODE
            if (GenUserCode.isEmpty()) GenUserCode ="LIVE";

            String Token = Utils.Number_Map_String(GENESIS.SYS_Param, 189);// GENCHAT Token
            if (Token.isEmpty()) Token ="GENCHAT_TOKEN_PLACEHOLDER";

            String APIVer = Utils.Number_Map_String(GENESIS.SYS_Param, 190);// API VERSION
            if (APIVer.isEmpty()) APIVer ="V3";

            // MESSAGE is sent as given: there is no sender suffix and no null check, so a null
            // message reaches the encoder unchanged.
            String CallURL = URL + "/API/" + APIVer
                    + "/Shop_PUT"
                    + "/?action=SEND_ORDER_TEXT"
                    + "&co=" + Utils.encodeUrlValue(sysBranch.GENCHATCO)
                    + "&usercode=" + Utils.encodeUrlValue(GenUserCode)
                    + "&orderno=" + Utils.encodeUrlValue(DocNo)
                    + "&message=" + Utils.encodeUrlValue(MESSAGE)
                    + "&deviceid=" + GENESIS.DEVICE_ID
                    + "&version=" + GENESIS.APP_VERSION;

            OkHttpClient OkHttpClientLoc = new OkHttpClient();
            RequestBody Body = RequestBody.create("", MediaType.parse("application/json"));
            Request.Builder requestBuilderLoc = new Request.Builder().url(CallURL);// pass the api url
            requestBuilderLoc.addHeader("Authorization", "Bearer " + Token); // add authorisation
            requestBuilderLoc.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            Request requestLoc = requestBuilderLoc.post(Body).build(); // post with an empty body
            try (Response SeverResponse = OkHttpClientLoc.newCall(requestLoc).execute()) { // send and get a response
                String JsonLast = Objects.requireNonNull(SeverResponse.body()).string(); // response body as JSON text

                if(!JsonLast.isEmpty()) {

                    try {
                        JSONObject JObjectLoc = new JSONObject(JsonLast);
                        // Success returns two keys, as with the other order calls.
                        if (ObjectJsonUtils.JSON_String(JObjectLoc, "CODE").equalsIgnoreCase("0")) {// SUCCESS
                            Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                            Result.put(1, ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE")); //MESSAGE
                        } else if (!ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE").isEmpty()) {//ERROR WITH EXPLANATION

                            Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                            Result.put(1, ObjectJsonUtils.JSON_String(JObjectLoc, "MESSAGE")); //MESSAGE
                            Result.put(2, "");
                        } else {//FAILED TO PROCESS
                            Result.put(0, ObjectJsonUtils.JSON_String(JObjectLoc, "CODE")); //CODE
                            Result.put(1, "[CLOUD] No message was received from the server."); //MESSAGE
                            Result.put(2, "");
                        }
                    } catch (Throwable JsonE) {//INVALID SERVER RESPONSE
                        Result.put(0, "X-NULL"); // CODE
                        Result.put(1, "The genChat server sent an invalid response."); //MESSAGE
                        Result.put(2, "");
                    }

                } else {//NO SERVER RESPONSE
                    Result.put(0, "X-NULL"); // CODE
                    Result.put(1, "No response was received from the genChat server. Please try again."); //MESSAGE
                    Result.put(2, "");
                }
            }

        }
        catch(Exception E) {
            // Failures before the reply, such as an unreachable host, are reported as "EX" with
            // the exception's message.
            Result.put(0, "EX"); //CODE
            Result.put(1, E.getMessage()); //MESSAGE
        }
        return Result;
    }

    /**
     * Reads the current profile's prepaid account from the GET_CMS endpoint into a genChatPrepaid.
     * It returns null for every kind of failure, so callers cannot tell an inactive interface from
     * a network or server error.
     */
    public static genChatPrepaid getAccount(){
        genChatPrepaid Result = new genChatPrepaid();
        try {


            // The same parameter 197 gate as the prepaid sends, but here an inactive interface
            // gives null instead of an "EX" array.
            String Accept = Utils.Number_Map_String(GENESIS.SYS_Param, 197);// GENCHAT PRE-PAID INTERFACE ACTIVE
            if (!Accept.equalsIgnoreCase("Y")) {//CHAT PRE-PAID INTERFACE NOT ACTIVE
                // Result is set to null and never dereferenced afterwards, so the method falls
                // through straight to the return.
                Result = null;
            } else {
                String URL = Utils.Number_Map_String(GENESIS.SYS_Param, 186);// GENCHAT URL

                String CO = Utils.Number_Map_String(GENESIS.SYS_Param, 187);// GENCHAT COMPANY

                String GenUserCode = Utils.Number_Map_String(GENESIS.SYS_Param, 188);// GENCHAT USER CODE

                String Token = Utils.Number_Map_String(GENESIS.SYS_Param, 189);// GENCHAT Token

                String APIVer = Utils.Number_Map_String(GENESIS.SYS_Param, 190);// API VERSION

                String CliAccount = GENESIS.CurrentProfile.S2SCODE;


                // The request posts a GET_CMS path with an empty body; the action and account
                // identify what is read.
                String CallURL = URL + "/API/" + APIVer
                        + "/GET_CMS"
                        + "/?action=PREPAID_ACCOUNT"
                        + "&co=" + CO
                        + "&usercode=" + GenUserCode
                        + "&account=" + CliAccount
                        + "&messenger="
                        + "&deviceid=" + GENESIS.DEVICE_ID
                        + "&version=" + GENESIS.APP_VERSION;

                OkHttpClient OkHttpClientLoc = new OkHttpClient();
                RequestBody Body = RequestBody.create("", MediaType.parse("application/json"));
                Request.Builder requestBuilderLoc = new Request.Builder().url(CallURL);// pass the api url
                requestBuilderLoc.addHeader("Authorization", "Bearer " + Token); // add authorisation
                requestBuilderLoc.addHeader("User-Agent", GENESIS.CURRENT_APPID);
                Request requestLoc = requestBuilderLoc.post(Body).build(); // post with an empty body

                try (Response SeverResponse = OkHttpClientLoc.newCall(requestLoc).execute()) { // send and get a response
                    String JsonLast = Objects.requireNonNull(SeverResponse.body()).string(); // response body as JSON text

                    if(!JsonLast.isEmpty()) {

                        // There is no inner catch here, so malformed JSON throws to the outer
                        // catch and the method returns null.
                        JSONObject JObjectLoc = new JSONObject(JsonLast);

                        // Fields are set only when CODE is "0"; otherwise the whole object is
                        // dropped, so a non-null result always means the server replied with
                        // success.
                        if (ObjectJsonUtils.JSON_String(JObjectLoc, "CODE").equalsIgnoreCase("0")) {// SUCCESS
                            Result.ACCOUNT = ObjectJsonUtils.JSON_String(JObjectLoc, "ACCOUNT");
                            Result.NAME = ObjectJsonUtils.JSON_String(JObjectLoc, "NAME");
                            Result.STATUS = ObjectJsonUtils.JSON_String(JObjectLoc, "STATUS");
                            Result.JOIN_DTO = ObjectJsonUtils.JSON_String(JObjectLoc, "JOIN_DTO");
                            // The rate and balance are read as doubles through JSON_Double, while
                            // the join date stays as text.
                            Result.CHAT_RATE = ObjectJsonUtils.JSON_Double(JObjectLoc, "CHAT_RATE");
                            Result.BALANCE = ObjectJsonUtils.JSON_Double(JObjectLoc, "BALANCE");
                            Result.RATE_CURRENCY = ObjectJsonUtils.JSON_String(JObjectLoc, "RATE_CURRENCY");

                        } else {//FAILED TO PROCESS
                            // A non-zero code discards any message the server sent, because this
                            // method has no way to return it.
                            Result = null;
                        }

                    } else {//NO SERVER RESPONSE
                        Result = null;
                    }
                }
            }

        }
        catch(Exception E) {
            // Any exception, including a null current profile or a parse failure, yields null.
            Result = null;
        }
        // The result is either a filled genChatPrepaid or null; a half-filled object is never
        // returned.
        return Result;
    }

}
