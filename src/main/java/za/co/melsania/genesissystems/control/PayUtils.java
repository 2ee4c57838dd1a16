/*
 * Bundles the till's payment integrations. It starts external payment apps through Android intents
 * (the Ecentric_ and PayCloud_ intent methods), sends RSA-signed JSON requests to the PayCloud
 * endpoints, sends Shop2Shop card and QR payments through the application server, and posts JSON
 * to the yoyo_ voucher, wallet and earn services. The HTTP methods block on execute() and report
 * either through a SparseArray, with slot 0 as a result code and slot 1 as a message, or through a
 * JsonObject, where local failures are wrapped by ObjectJsonUtils.JsonResponseJson. The SSE wait
 * methods open an event stream, show a dialog and count down using fields kept on the calling
 * MyAppActivity; every error or stream failure starts a background close-order call. Settings are
 * read from the GENESIS maps at call time, except the YOYO_ fields, which the constructor copies
 * once.
 */
package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wiseasy.ecr.sdk.EcrClient;
import com.wiseasy.ecr.sdk.EcrWifiDiscoveryService;
import com.wiseasy.ecr.sdk.listener.EcrConnectListener;
import com.wiseasy.ecr.sdk.listener.EcrResponseCallBack;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.common.collect.ArrayListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.PrivateKey;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;
import org.json.JSONArray;
import pl.droidsonroids.gif.GifImageView;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.interfaces.SSE_CALLBACK;
import za.co.melsania.genesissystems.control.security.SecurityUtils;
import za.co.melsania.genesissystems.model.SysRabbitMQMaster;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Warning suppression covers the whole class. One instance owns a Context, a long-lived
 * OkHttpClient and the latest outgoing Call, so a caller that wants CancelNetRequest to reach a
 * request must use the same instance that started it.
 */
@SuppressWarnings("all")
public class PayUtils {
    /**
     * Used to read the PayCloud private-key asset and to initialise the EcrClient SDK. Because it
     * is kept for the object's lifetime, passing an Activity keeps that Activity reachable for as
     * long as this object is.
     */
    private final Context mContext;

    /**
     * Package name and activity class used in setClassName for every Ecentric_ launch. If the
     * target app is missing, launch throws ActivityNotFoundException, which each launch method
     * catches and turns into an error dialog.
     */
    public String          Ecentric_App_URL        = "payment.thumbzup.com";
    public String          Ecentric_App_Class      = "payment.thumbzup.com.IntentActivity";
    /**
     * Created lazily by PayCloud_SDK_ini or PayCloud_SDK_Pay from EcrClient.getInstance(). The
     * status flag below is set in the connect callback and cleared in the disconnect callback.
     */
    public EcrClient mPayCloud_Client= null;
    public boolean mPayCloud_Client_status = false;
    public EcrWifiDiscoveryService discoveryService;
    /**
     * The most recent Call made through long_client, by HttpRequestJsonObject_Notime and by each
     * yoyo_ method. It is a single field, so a new request replaces the reference and
     * CancelNetRequest then reaches only the newest call.
     */
    public  Call net_request;
    /**
     * All three timeouts are zero, which OkHttp treats as no timeout. A request on this client can
     * therefore wait without limit, and CancelNetRequest is the only way the shown code has to end
     * it early.
     */
    public final OkHttpClient long_client;
    /**
     * Replaced with a fresh builder at the start of each HttpRequestJsonObject_Notime call.
     */
    public StringBuilder ErrorMessage = new StringBuilder();
    public final String ESC_QUOT       = "\"";

    /**
     * The yoyo_ endpoints and credentials. They are empty until ini() fills them from
     * GENESIS.SYS_Param during construction, so a parameter changed later takes effect only in a
     * new PayUtils instance.
     */
    private String YOYO_URL         = "";
    private String YOYO_WALLET_URL  = "";
    private String YOYO_VOUCHER_URL = "";
    private String YOYO_EARN_URL    = "";
    private String YOYO_ID          = "";
    private String YOYO_PASSWORD    = "";
    private String YOYO_VERSION     = "";
    private String YOYO_KEY         = "";
    private String YOYO_CONSUMER    = "";
    private String YOYO_STORE_ID    = "";

    /**
     * Order types for PayCloud_CreateOrder, which maps each constant to a numeric trans_type:
     * Purchase 1, Purchase_Cancellation 2, Refund 3, Pre_auth 4, Pre_auth_Cancellation 5,
     * Pre_auth_Completion 6 and Cashback 11.
     */
    public enum PayCloud_TransType{
        Purchase,
        Purchase_Cancellation,
        Refund,
        Pre_auth,
        Pre_auth_Cancellation,
        Pre_auth_Completion,
        Cashback
    }

    /**
     * long_client must be built before ini() runs. ini() only reads parameters and does no network
     * work, so construction does not block.
     */
    public PayUtils(Context context){
        mContext    = context;        ;
        // A zero for connect, read and write means OkHttp waits as long as the server takes. This
        // is why the yoyo_ calls and HttpRequestJsonObject_Notime must run off the main thread and
        // why a cancel hook exists.
        long_client         	= new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .build();
        ini();
    }

    /**
     * Copies ten SYS_Param entries into the YOYO_ fields. Only the store id, the server version
     * and the transaction-engine base URL get built-in defaults when empty. The wallet, voucher
     * and earn URLs, the id, password, key and consumer stay empty if unset, and a method using an
     * empty base URL then fails in HttpUrl.parse.
     */
    void ini(){
        YOYO_URL                = Utils.Number_Map_String(GENESIS.SYS_Param,267 );//Long String
        YOYO_WALLET_URL         = Utils.Number_Map_String(GENESIS.SYS_Param,266 );//Long String
        YOYO_VOUCHER_URL        = Utils.Number_Map_String(GENESIS.SYS_Param,265 );//Long String
        YOYO_EARN_URL           = Utils.Number_Map_String(GENESIS.SYS_Param,264 );//Long String
        YOYO_ID                 = Utils.Number_Map_String(GENESIS.SYS_Param,270 );//String
        YOYO_PASSWORD           = Utils.Number_Map_String(GENESIS.SYS_Param,269 );//String
        YOYO_VERSION            = Utils.Number_Map_String(GENESIS.SYS_Param,268 );//String
        YOYO_KEY                = Utils.Number_Map_String(GENESIS.SYS_Param,271 );//String
        YOYO_CONSUMER           = Utils.Number_Map_String(GENESIS.SYS_Param,272 );//String
        YOYO_STORE_ID           = Utils.Number_Map_String(GENESIS.SYS_Param,273 );//String

        // Defaults apply only to empty strings. A parameter holding spaces is not empty and is
        // kept as is.
        if (YOYO_STORE_ID.isEmpty())                {YOYO_STORE_ID   = "1050";}
        if (YOYO_VERSION.isEmpty())                 {YOYO_VERSION   = "1.14";}
        if (YOYO_URL.isEmpty())                     {YOYO_URL   = "https://rad2.wigroup.co:8181/";}
    }

    /**
     * POSTs jsonStr as application/json to URL, with PARAMS added as query parameters, and waits
     * with no timeout. A 504 gives code "13", an empty body gives "13.4", a body that is not a
     * JSON object gives "13.3" with the escaped body text, and a cancelled call gives "NET-13".
     * The result is null when even the fallback JSON cannot be built, so callers must null-check
     * it.
     */
    public JsonObject HttpRequestJsonObject_Notime (String URL, ListMultimap<String, String> PARAMS, String jsonStr) {
        JsonObject return_JsonObject = null;
        try {
            // ErrorMessage is replaced, not cleared in place, so a reference taken from an earlier
            // call keeps its old contents.
            ErrorMessage= new StringBuilder();
            // Add parameters to the request URL.
            HttpUrl.Builder httpBuilder = Objects.requireNonNull(HttpUrl.parse(URL)).newBuilder();

            // Each key's values are added in list order and null values are skipped, so a key
            // mapped to "1", null, "2" becomes two query parameters, key=1 and key=2.
            // addQueryParameter encodes the values.
            for (String key : PARAMS.keySet()) {
                for (String value : PARAMS.get(key)) {
                    if (value != null) {
                        httpBuilder.addQueryParameter(key, value);
                    }
                }
            }

            Request.Builder requestBuilder = new Request.Builder()
                    .url(httpBuilder.build().toString());

            // The same app id is sent both as the User-Agent and as the app-id header.
            requestBuilder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            requestBuilder.addHeader("app-id", GENESIS.CURRENT_APPID);

            // Profile headers are added only when a profile is loaded. If one of these lines
            // throws, the headers after it are skipped and the request is still sent, because the
            // catch only swallows the exception.
            try {
                if (GENESIS.CurrentProfile!=null) {
                    requestBuilder.addHeader("shopcode", GENESIS.CurrentProfile.S2SCODE);
                    requestBuilder.addHeader("client-group", GENESIS.CurrentProfile.PROFILE_GROUP);
                    requestBuilder.addHeader("client", GENESIS.CurrentProfile.ServerCode);
                }
            }catch (Exception e){e.fillInStackTrace();}

            // Build and configure the request.
            net_request =long_client.newCall( requestBuilder
                    .post(RequestBody.create(jsonStr, MediaType.parse("application/json")))
                    .build());


            // Execute the request synchronously and ensure the response is closed using try-with-resources.
            try  (Response inner_response = net_request.execute()) {
                // A 504 from a proxy or gateway is reported as code "13" without reading the body.
                if (inner_response.code()==HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
                    return_JsonObject = ObjectJsonUtils.JsonResponseJson("13","Gateway Time-out");
                }else {
                    // string() reads the whole body into memory. try-with-resources closes the
                    // response on every branch, including the early 504 return.
                    String return_data = (Objects.requireNonNull(inner_response.body())).string();
                    if (return_data.isEmpty()) {
                        try {
                            // A JSON object is built by hand so that callers always see a CODE and
                            // MESSAGE pair, even for an empty reply.
                            return_JsonObject = JsonParser.parseString("{\"CODE\": \"13.4\",\"MESSAGE\": \"Empty HTTP Response\"}").getAsJsonObject();
                        } catch (Throwable ignore) {
                            ignore.fillInStackTrace();
                        }
                    } else {
                        try {
                            // getAsJsonObject throws for valid JSON that is not an object, such as
                            // an array or a bare number. That case takes the same "13.3" path as
                            // text that is not JSON at all.
                            return_JsonObject = JsonParser.parseString(return_data).getAsJsonObject();
                        } catch (Throwable er) {
                            try {
                                // The raw body is passed through Utils.escape before it is put
                                // inside a JSON string literal. If the result still fails to
                                // parse, the exception is swallowed and the method returns null.
                                return_JsonObject = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(return_data) + "\"}").getAsJsonObject();
                            } catch (Throwable ignore) {
                                ignore.fillInStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Throwable ERROR) {
            // isCanceled() tells a user-requested cancel from a real failure, so the caller gets
            // "NET-13" instead of an I/O error text. The check reads net_request, which holds the
            // most recent Call made on this instance.
            if (net_request != null && net_request.isCanceled()) {
                return_JsonObject = ObjectJsonUtils.JsonResponseJson("NET-13","Request Cancelled");
            }else {
                try{
                    ERROR.fillInStackTrace();
                    // When the exception has no message, requireNonNull throws inside this try.
                    // The inner catch swallows it and return_JsonObject stays null.
                    return_JsonObject = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"NET ERROR: <br>" +Objects.requireNonNull(ERROR.getMessage())+ "\"}").getAsJsonObject();
                }catch (Exception ignore){ignore.fillInStackTrace();}
            }
        }
        // null is a possible result, as traced in the catch blocks above.
        return  return_JsonObject;
    }

    /**
     * Cancels only the Call held in net_request. The SparseArray-based PayCloud and S2S methods
     * use their own clients and are not affected. A blocked execute() then fails with an
     * IOException and the caller sees its cancelled or NET ERROR reply.
     */
    public void CancelNetRequest(){
        try{
            if (net_request!=null)net_request.cancel();
        }catch (Exception e){e.fillInStackTrace();}
    }

    //Payment Functions

    public void Ecentric_RetailAuth(DialogUtils Disp,ActivityResultLauncher<Intent> resultLauncher)
    {
        // Starts a RETAIL_AUTH launch of the external payment app when system setting 700 is "Y"
        // (any case). Credentials come from settings 701 to 703 and travel inside one Bundle
        // placed under the extra "thumbzupBundle". The reply comes back through resultLauncher;
        // Ecentric_Results expects the reply's "thumbzupApplicationResponse" bundle with a
        // matching launchType.
        try{
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,700).equalsIgnoreCase("Y")) {
                String MerchantID    = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,701);
                String AuthKey       = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,702);
                String SecretKey     = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,703);

                Intent intent = new Intent();
                intent.setClassName(Ecentric_App_URL,Ecentric_App_Class);
                Bundle bundle = new Bundle();

                bundle.putString("launchType","RETAIL_AUTH");

                bundle.putString("merchantID",MerchantID);
                bundle.putString("secretKey",AuthKey);
                bundle.putString("accessKey",SecretKey);

                intent.putExtra("thumbzupBundle",bundle);

                // launch returns at once; the result arrives later through the launcher's
                // registered callback. A missing target activity throws here, and the catch shows
                // the exception message in a dialog.
                resultLauncher.launch(intent);

            } else {
                Disp.ErrorDialog("Ecentric payments are not activated on this device.");
            }

        } catch (Throwable th){
            Disp.ErrorDialog("Something went wrong: "+th.getMessage());
        }
    }

    /**
     * SALE launch for the external payment app, gated by setting 700. The authentication key comes
     * from system setting 8, the value Ecentric_Results writes after a completed RETAIL_AUTH.
     * Trans_Amount is widened to long and passed as given with no unit conversion. Extras are
     * copied in after the fixed keys, so an extra named like a fixed key, for example
     * transactionUuid, replaces it. A null Extras map throws in the loop and shows the error
     * dialog instead of launching.
     */
    public void Ecentric_Sale(DialogUtils Disp,String TRaans_ID,int Trans_Amount, boolean Recipt_Required,HashMap<String,String> Extras, JSONObject Data,ActivityResultLauncher<Intent> resultLauncher)
    {
        try{
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,700).equalsIgnoreCase("Y")) {
                String MerchantID    = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,701);
                String AuthKey       = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,8);

                Intent intent = new Intent();
                intent.setClassName(Ecentric_App_URL,Ecentric_App_Class);
                Bundle bundle = new Bundle();

                bundle.putString("launchType","SALE");

                bundle.putString("merchantID",MerchantID);
                bundle.putString("authenticationKey",AuthKey);

                bundle.putLong("transactionAmount",Trans_Amount);
                bundle.putString("transactionUuid",TRaans_ID);
                bundle.putBoolean("isReceiptRequired",Recipt_Required);

                // Every extra is stored as a String. An extra with a key already used by putLong
                // or putBoolean above changes that entry's type as well as its value.
                for (Map.Entry<String,String> i: Extras.entrySet()){
                    bundle.putString(i.getKey(),i.getValue());

                }
                // additionalData is sent as the JSON text of Data and is left out entirely when
                // Data is null.
                if (Data!=null) {
                    bundle.putString("additionalData", Data.toString());
                }

                intent.putExtra("thumbzupBundle",bundle);

                resultLauncher.launch(intent);

            } else {
                Disp.ErrorDialog("Ecentric payments are not activated on this device.");
            }

        } catch (Throwable th){
            Disp.ErrorDialog("Something went wrong: "+th.getMessage());
        }
    }

    /**
     * REFUND launch, gated by setting 700 and using the same merchant id and setting-8 key as the
     * sale. The original sale's UUID goes under originalTransactionUuid. There is no Extras or
     * additionalData parameter here.
     */
    public void Ecentric_Refund(DialogUtils Disp,String Old_TRans_ID,int Trans_Amount, boolean Recipt_Required,ActivityResultLauncher<Intent> resultLauncher)
    {
        try{
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,700).equalsIgnoreCase("Y")) {
                String MerchantID    = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,701);
                String AuthKey       = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,8);

                Intent intent = new Intent();
                intent.setClassName(Ecentric_App_URL,Ecentric_App_Class);
                Bundle bundle = new Bundle();

                bundle.putString("launchType","REFUND");

                bundle.putString("merchantID",MerchantID);
                bundle.putString("authenticationKey",AuthKey);

                bundle.putLong("transactionAmount",Trans_Amount);
                bundle.putString("originalTransactionUuid",Old_TRans_ID);
                bundle.putBoolean("isReceiptRequired",Recipt_Required);

                intent.putExtra("thumbzupBundle",bundle);

                resultLauncher.launch(intent);

            } else {
                Disp.ErrorDialog("Ecentric payments are not activated on this device.");
            }

        } catch (Throwable th){
            Disp.ErrorDialog("Something went wrong: "+th.getMessage());
        }
    }

    /**
     * Reads a reply Intent from the external payment app. It does nothing unless setting 700 is
     * "Y", the Intent is non-null and it carries "thumbzupApplicationResponse". The bundle's
     * launchType, compared without case, picks the branch. Only a RETAIL_AUTH whose
     * resultDescription is "COMPLETED" and that returns an authenticationKey changes stored state:
     * app parameter 8.
     */
    public void Ecentric_Results(DialogUtils Disp, hubDB local_dbhub_db, Intent intent){
        try{
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,700).equalsIgnoreCase("Y") && intent!=null && intent.hasExtra("thumbzupApplicationResponse") ) {
                // The reply bundle is copied into a new Bundle before it is read.
                Bundle bundle = new Bundle(intent.getBundleExtra("thumbzupApplicationResponse"));

                String TRANS_TYPE_KEY               = bundle.getString("launchType");

                if (TRANS_TYPE_KEY !=null) {
                    if (TRANS_TYPE_KEY.equalsIgnoreCase("RETAIL_AUTH")) {
                        String RESULT_CODE_KEY              = bundle.getString("resultCode");
                        String RESULT_DESCRIPTION_KEY       = bundle.getString("resultDescription");
                        String MANIFEST_NEW_MERCHANT_NAME_KEY   = bundle.getString("merchantName");
                        String MANIFEST_AUTH_NEW_KEY            = bundle.getString("authenticationKey");

                        // Only the COMPLETED description (any case) stores the key. A null key
                        // leaves the stored value unchanged even on completion, and any other
                        // description reads the error fields instead.
                        if (RESULT_DESCRIPTION_KEY !=null && RESULT_DESCRIPTION_KEY.equalsIgnoreCase("COMPLETED")){
                            if (MANIFEST_AUTH_NEW_KEY!=null) {
                                // Stores the new authentication key as app parameter 8 through
                                // hubDB. Ecentric_Sale and Ecentric_Refund read their key from
                                // system setting 8.
                                local_dbhub_db.updateAppParam("SYS", "SYS", 8, MANIFEST_AUTH_NEW_KEY);
                            }
                        } else {
                            String TRANS_ERROR_TYPE_KEY         = bundle.getString("errorTypeKey");
                            String TRANS_ERROR_DESCRIPTION_KEY  = bundle.getString("descriptionKey");
                            String TRANS_ERROR_MESSAGE_KEY      = bundle.getString("messageKey");
                            String TRANS_ERROR_REFERENCE_KEY    = bundle.getString("referenceKey");
                        }

                    } else if (TRANS_TYPE_KEY.equalsIgnoreCase("SALE")) {
                        //Success Return Data Keys
                        String   IS_APPROVED_KEY                = bundle.getString("isApproved");
                        String   RESULT_CODE_KEY                = bundle.getString("resultCode");
                        String   AUTH_KEY_KEY                   = bundle.getString("authenticationKey");
                        String   RESULT_DESCRIPTION_KEY         = bundle.getString("resultDescription");
                        String   MANIFEST_NEW_MERCHANT_NAME_KEY = bundle.getString("merchantName");
                        String   USER_ID_KEY                    = bundle.getString("customerName");
                        // Bundle.getLong returns 0 when the key is absent, so a reply with no
                        // amount reads as 0, not null.
                        Long     TRANS_AMOUNT                   = bundle.getLong("transactionAmount");
                        String   TRANS_DESCRIPTION              = bundle.getString("transactionDescription");
                        String   TRANS_UUID_KEY                 = bundle.getString("transactionUuid");
                        String   SMS_NUMBER_KEY                 = bundle.getString("cellNumberToSMSReceipt");
                        String   EMAIL_KEY                      = bundle.getString("emailAddressToSendReceipt");
                        Boolean  RECEIPT_KEY                    = bundle.getBoolean("isReceiptRequired");
                        Boolean  RECEIPT_DATA_AVAILABLE         = bundle.getBoolean("isReceiptDataAvailable");
                        // getInt also defaults to 0, so a missing STAN becomes the string "0".
                        String   EXT_STAN_KEY                   = String.valueOf(bundle.getInt("externalSTAN"));
                        String   INTVEXT_RRN_KEY                = bundle.getString("externalRRN");
                        String   EXT_TRANSID_KEY                = bundle.getString("externalTransactionGUID");
                        String   EXT_INVOICEID_KEY              = bundle.getString("externalInvoiceGUID");
                        String   EXT_DATETIME_KEY               = bundle.getString("externalTransactionDateTime");
                        String   EXT_TERMINAL_ID_KEY            = bundle.getString("externalTerminalId");
                        String   GEO_LOC_LATI                   = bundle.getString("latitude");
                        String   GEO_LOC_LONG                   = bundle.getString("longitude");
                        String   GEO_ACCURACY_KEY               = bundle.getString("accuracy");

                        //DATA BUNDLE
                        if (RECEIPT_DATA_AVAILABLE) {
                            // getBundle returns null when no receiptBundle is present even though
                            // isReceiptDataAvailable is true. keySet() then throws and the outer
                            // catch shows "Something went wrong".
                            Bundle subbundle = bundle.getBundle("receiptBundle");
                            for (Object Key : subbundle.keySet()) {
                                Object Data = subbundle.get(Key.toString());

                            }
                        }

                    } else if (TRANS_TYPE_KEY.equalsIgnoreCase("REFUND")) {

                        //Success Return Data Keys
                        String   IS_APPROVED_KEY                = bundle.getString("isApproved");
                        String   RESULT_CODE_KEY                = bundle.getString("resultCode");
                        String   AUTH_KEY_KEY                   = bundle.getString("authenticationKey");
                        String   NEW_AUTHMERCHANTID_KEY         = bundle.getString("applicationKey");
                        String   RESULT_DESCRIPTION_KEY         = bundle.getString("resultDescription");
                        String   MANIFEST_NEW_MERCHANT_NAME_KEY = bundle.getString("merchantName");
                        String   BACK_TRANS_ID_KEY              = bundle.getString("originalTransactionUuid");
                        String   USER_ID_KEY                    = bundle.getString("customerName");
                        Long     TRANS_AMOUNT                   = bundle.getLong("transactionAmount");
                        String   TRANS_DESCRIPTION              = bundle.getString("transactionDescription");
                        String   TRANS_UUID_KEY                 = bundle.getString("transactionUuid");
                        String   SMS_NUMBER_KEY                 = bundle.getString("cellNumberToSMSReceipt");
                        String   EMAIL_KEY                      = bundle.getString("emailAddressToSendReceipt");
                        Boolean  RECEIPT_KEY                    = bundle.getBoolean("isReceiptRequired");
                        Boolean  RECEIPT_DATA_AVAILABLE         = bundle.getBoolean("isReceiptDataAvailable");
                        String   EXT_STAN_KEY                   = String.valueOf(bundle.getInt("externalSTAN"));
                        String   INTVEXT_RRN_KEY                = bundle.getString("externalRRN");
                        String   EXT_TRANSID_KEY                = bundle.getString("externalTransactionGUID");
                        String   EXT_INVOICEID_KEY              = bundle.getString("externalInvoiceGUID");
                        String   EXT_DATETIME_KEY               = bundle.getString("externalTransactionDateTime");
                        String   EXT_TERMINAL_ID_KEY            = bundle.getString("externalTerminalId");
                        String   GEO_LOC_LATI                   = bundle.getString("latitude");
                        String   GEO_LOC_LONG                   = bundle.getString("longitude");
                        String   GEO_ACCURACY_KEY               = bundle.getString("accuracy");

                        // Same receipt-bundle walk as the SALE branch, with the same handling of a
                        // missing receiptBundle.
                        if (RECEIPT_DATA_AVAILABLE) {
                            Bundle subbundle = bundle.getBundle("receiptBundle");
                            for (Object Key : subbundle.keySet()) {
                                Object Data = subbundle.get(Key.toString());
                            }
                        }
                    }
                }
            }
        } catch (Throwable th){
            Disp.ErrorDialog("Something went wrong: "+th.getMessage());
        }
    }

    //Paycloud

    public void PayCloud_PreInit(DialogUtils Disp, ActivityResultLauncher<Intent> resultLauncher)
    {
        try{
            // Sends an implicit intent with the action com.wiseasy.transaction.call and transType
            // PRE-INIT, gated by system setting 705 being "Y". The app id comes from setting 706
            // and the protocol version is fixed at A01. When nothing handles the action, launch
            // throws and the catch shows the message.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,705).equalsIgnoreCase("Y")) {

                Intent callIntent   = new Intent();
                callIntent.setAction("com.wiseasy.transaction.call");
                callIntent.putExtra("version","A01");
                callIntent.putExtra("appId", Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,706));
                callIntent.putExtra("transType","PRE-INIT");
                resultLauncher.launch(callIntent);

            } else {
                Disp.ErrorDialog("PayCloud payments are not activated on this device.");
            }
        } catch (Throwable th){
            Disp.ErrorDialog("Something went wrong: "+th.getMessage());
        }
    }

    /**
     * Card sale through the same implicit PayCloud intent. The amount is converted to whole cents.
     * For example 19.99 * 100 is 1998.9999999999998 in double arithmetic, Math.round gives 1999,
     * and a plain int cast would give 1998. The transaction data travels as a JSON string in the
     * transData extra.
     */
    public void PayCloud_RequestSALE(DialogUtils Disp, String TRans_ID,String Description, double Amount, ActivityResultLauncher<Intent> resultLauncher)
    {

        try{
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,705).equalsIgnoreCase("Y")) {

                // Math.round returns a long that is narrowed to int, so amounts above
                // Integer.MAX_VALUE cents, about 21.4 million in major units, wrap.
                int CentRandTransVal = (int) Math.round(Amount * 100);

                Intent callIntent   = new Intent();
                callIntent.setAction("com.wiseasy.transaction.call");
                callIntent.putExtra("version","A01");
                callIntent.putExtra("appId", Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,706));
                callIntent.putExtra("transType","SALE");

                JSONObject jsonTransData=new JSONObject();
                // JSONObject.put only throws for names or values it rejects. If that happens, the
                // exception is swallowed and the intent is launched without transData.
                try{
                    jsonTransData.put("businessOrderNo", TRans_ID);
                    jsonTransData.put("paymentScenario", "CARD");
                    jsonTransData.put("amt", CentRandTransVal);
                    callIntent.putExtra("transData", jsonTransData.toString());
                }catch(JSONException jsonExcept){
                    jsonExcept.fillInStackTrace();
                }
                resultLauncher.launch(callIntent);

            } else {
                Disp.ErrorDialog("PayCloud payments are not activated on this device.");
            }

        } catch (Throwable th){
            Disp.ErrorDialog("Something went wrong: "+th.getMessage());
        }
    }

    /**
     * Reads a PayCloud intent reply when setting 705 is "Y" and the Intent is non-null. A result
     * of "00" is the approved case, and its transData JSON is parsed for the amount in cents. A
     * reply with no result extra gives a null RESULT_KEY, equals then throws, and the outer catch
     * shows the error dialog.
     */
    public void PayCloud_Results(DialogUtils Disp, hubDB local_dbhub_db, Intent state){
        try{
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,705).equalsIgnoreCase("Y") && state!=null  ) {
                String RESULT_KEY   = state.getStringExtra("result");
                String RES_MSG_KEY  = state.getStringExtra("resultMsg");
                String DATA_KEY     = state.getStringExtra("transData");

                //APPROVED
                if (RESULT_KEY.equals("00")) {
                    try {
                        JSONObject jsonTransData=new JSONObject(DATA_KEY);
                        String amt = jsonTransData.getString("amt");//in cent
                    } catch (JSONException jsonException){
                        jsonException.fillInStackTrace();
                    }
                }
            }
        } catch (Throwable th){
            Disp.ErrorDialog("Something went wrong: "+th.getMessage());
        }
    }

    /**
     * Enabled (setting 705 "Y") it returns without doing anything. Disabled, it shows the
     * not-activated dialog.
     */
    public void PayCloud_SDK_discover(DialogUtils Disp)  {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 705).equalsIgnoreCase("Y")) {
                // Nothing to do while PayCloud is enabled.
            }
            else
            {
                Disp.ErrorDialog("PayCloud payments are not activated on this device.");
            }

        } catch (Throwable th) {
            Disp.ErrorDialog("Something went wrong: " + th.getMessage());
        }
    }
    /**
     * Gets the EcrClient singleton and initialises it with this object's Context. The listener
     * keeps mPayCloud_Client_status in step with connect and disconnect events and shows SDK
     * errors through Disp. Calling it again calls init again with a new listener.
     */
    public void PayCloud_SDK_ini(DialogUtils Disp)  {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 705).equalsIgnoreCase("Y")) {
                mPayCloud_Client=EcrClient.getInstance();

                /*初始化资源*/
                mPayCloud_Client.init(mContext, new EcrConnectListener() {
                    @Override
                    public void onConnect() {
                        mPayCloud_Client_status=true;
                    }

                    @Override
                    public void onDisconnect() {
                        mPayCloud_Client_status=false;
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // SDK errors are shown as the code and message separated by HTML line
                        // breaks, so Disp.ErrorDialog is expected to render HTML.
                        Disp.ErrorDialog(errorCode+"<br/><br/>"+errorMsg);
                    }
                });
            }
            else
            {
                Disp.ErrorDialog("PayCloud payments are not activated on this device.");
            }

        } catch (Throwable th) {
            Disp.ErrorDialog("Something went wrong: " + th.getMessage());
        }
    }

    /**
     * Lazily initialises the EcrClient on first use, the same way as PayCloud_SDK_ini but with
     * logging, then calls doTransaction on the client right away. A success result string is only
     * logged; an error shows a dialog with the code and message. Any exception, including a
     * missing SDK class, goes to the outer catch and its dialog.
     */
    public void PayCloud_SDK_Pay(DialogUtils Disp,SysCardDevice CD,PayCloud_TransType transType,String Trans_ID,String Description,String Currency,double Amount,double Tip,double Cashback)  {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 705).equalsIgnoreCase("Y")) {
                // Initialisation happens only when no client exists yet. Once PayCloud_SDK_ini or
                // an earlier call has created the client, the listener set at that time stays in
                // force.
                if (mPayCloud_Client==null) {
                    mPayCloud_Client=EcrClient.getInstance();

                    /*初始化资源*/
                    mPayCloud_Client.init(mContext, new EcrConnectListener() {
                        @Override
                        public void onConnect() {
                            Log.i("PAYCLOUD_SDK", "CONNECTED");
                            mPayCloud_Client_status=true;
                        }

                        @Override
                        public void onDisconnect() {
                            Log.i("PAYCLOUD_SDK", "DISCONNECTED");
                            mPayCloud_Client_status=false;
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            Disp.ErrorDialog("Code:"+errorCode+"<br/><br/>"+errorMsg);
                        }
                    });
                }

                // doTransaction runs right after init in the same call, with no wait on
                // mPayCloud_Client_status.
                mPayCloud_Client.doTransaction("", new EcrResponseCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // 交易成功
                        Log.i("PAYCLOUD_SDK", result);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // 交易异常
                        Disp.ErrorDialog("Code:"+errorCode+"<br/><br/>"+errorMsg);
                    }
                });
            }
            else
            {
                Disp.ErrorDialog("PayCloud payments are not activated on this device.");
            }

        } catch (Throwable th) {
            Disp.ErrorDialog("Something went wrong: " + th.getMessage());
        }
    }

    /**
     * Fetches the merchant's PayCloud terminals with a signed terminal.query request and saves
     * each one as a SysCardDevice. Slot 0 is "0" when all saves succeed, "X" when any local save
     * fails, the server's code when it is not "0", or "NULL" for empty or unreadable replies and
     * local errors. Slot 1 is the message, and slot 2 holds the saved count only on full success.
     * The call blocks, so it must not run on the main thread.
     */
    public SparseArray<String> PayCloud_GetTerminals(hubDB dbHub) {
        SparseArray<String> output = new SparseArray<>();

        try {
            Date CurDate = new Date();

            // The private key is read from a bundled asset on every call and parsed by
            // SecurityUtils.loadPrivateKey. A missing asset or a bad key ends in the outer catch
            // with an "[ERROR]" message.
            String testKey = Utils.readAssetFile(mContext, "paycloud_key_pkcs1.txt");
            String ServiceURL = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 710);
            String MERCHANT_NO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 707);
            String InstitutionNumber = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 714);
            String APP_ID = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 706);
            String ServiceMethod = "api/entry/getterminal";
            String CombinedURL = Utils.CombineURL(ServiceURL, ServiceMethod);

            // Branch parameter 124 sets the timeout, and a value of 0 falls back to 70. The value
            // is passed straight to Utils.getUnsafeOkHttpClient.
            int TimeOut = Utils.String2Int(Utils.Number_Map_String(GENESIS.BR_Param, 124));
            if (TimeOut == 0) { TimeOut = 70; }

            PrivateKey privateKey = SecurityUtils.loadPrivateKey(testKey);

            // Request parameters are sorted and signed with the private key
            Map<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("app_id", APP_ID);
            paramsMap.put("format", "JSON");
            paramsMap.put("charset", "UTF-8");
            paramsMap.put("sign_type", "RSA2");
            paramsMap.put("version","1.0");
            // Milliseconds since the epoch, taken when the method starts, so a slow key load does
            // not move it.
            paramsMap.put("timestamp", String.valueOf(CurDate.getTime()));
            paramsMap.put("method", "terminal.query");
            paramsMap.put("merchant_no", MERCHANT_NO);
            // institution_no joins the signed fields only when setting 714 is set. Otherwise the
            // key is absent, not sent as an empty string.
            if (!InstitutionNumber.isEmpty()) { paramsMap.put("institution_no", InstitutionNumber); }
            JSONObject jsonRequestBody = SecurityUtils.buildRequestBodyWithSignature(paramsMap, privateKey);

            OkHttpClient client = Utils.getUnsafeOkHttpClient(TimeOut);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(jsonRequestBody.toString(), JSON);
            Request request = new Request.Builder().url(CombinedURL).post(body).build();

            // Blocking execute(). Android raises NetworkOnMainThreadException on the UI thread,
            // which the outer catch would report as an "[ERROR]" message.
            try (Response response = client.newCall(request).execute()) {
                String ResponseString = Objects.requireNonNull(response.body()).string();
                Log.i("ADDPAY_TERMINALS", ResponseString);
                // The request and the raw reply are written to the API log before any parsing, so
                // empty and unreadable replies are still recorded.
                dbHub.createAPILogs("ADDPAY",  "Get Terminals", CombinedURL, jsonRequestBody.toString(), ResponseString);

                if(!ResponseString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseString);
                        String strCode = ObjectJsonUtils.JSON_String(jsonObject, "code");
                        String strMsg = ObjectJsonUtils.JSON_String(jsonObject, "msg");
                        // Only code "0" (any case) counts as success. Any other code is passed
                        // back unchanged with the server's msg.
                        if (strCode.equalsIgnoreCase("0")) {
                            JSONObject jsonData = ObjectJsonUtils.JSON_JSONObject(jsonObject, "data");
                            JSONArray jsArray = ObjectJsonUtils.JSON_JSONArray(jsonData, "list");

                            String UpdateError = "";
                            int UpdateCounter=0;

                            // Entries whose converted DEVICEID is empty are skipped. Every other
                            // device is stamped with the current profile's company, branch and
                            // this device's id before saving. UpdateCounter rises even when a save
                            // fails: with three entries, one with an empty id and one failing to
                            // save, the counter ends at 2 and the result is "X" listing one
                            // failure.
                            for (int x = 0; x < jsArray.length(); x++) {
                                JSONObject jsTerminal = jsArray.getJSONObject(x);
                                if (jsTerminal != null) {
                                    SysCardDevice cardDevice = JSONObjectConvert.JSON2CARDDEVICE_PAYCLOUD(jsTerminal);
                                    if (!cardDevice.DEVICEID.isEmpty()) {
                                        // GENESIS.CurrentProfile is read without a null check. If
                                        // it is null this throws and the catch below reports
                                        // "invalid response".
                                        cardDevice.CO = GENESIS.CurrentProfile.CO;
                                        cardDevice.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                        cardDevice.DEFAULTMACID = GENESIS.DEVICE_ID;
                                        if(!dbHub.updateSysCardDevice(cardDevice)) {
                                            UpdateError += "Failed Local Save <strong>"+cardDevice.BANKNAME+"("+cardDevice.DEVICEID+")"+"</strong>!<br/>";
                                        }

                                        UpdateCounter++;
                                    }
                                }
                            }

                            // Success needs every save to pass; one failure switches slot 0 to "X"
                            // and drops the count slot.
                            if (UpdateError.isEmpty()) {
                                output.put(0, "0");
                                output.put(1, "<b>" + UpdateCounter + "</b> PayCloud Terminals Saved");
                                output.put(2, "" + UpdateCounter);
                            } else {
                                output.put(0, "X");
                                output.put(1, UpdateError);
                            }

                        } else {
                            output.put(0, strCode);
                            output.put(1, strMsg);
                        }
                    } catch (Exception jsExc) {
                        output.put(0, "NULL");
                        output.put(1, "The server sent an invalid response.");
                    }
                } else {
                    output.put(0, "NULL");
                    output.put(1, "Empty HTTP Response");
                }
            }

        } catch (Exception exc) {
            output.put(0, "NULL");
            output.put(1, "[ERROR]"+exc.getMessage());
        }

        return output;
    }

    /**
     * Creates a PayCloud order that a specific card terminal (cardDevice.DEVICEID) will pick up,
     * signed like PayCloud_GetTerminals. The host comes from the device, falling back to setting
     * 710. On a readable reply, slots 0 to 7 hold code, msg, trans_no, message_id,
     * terminal_online_status, psn, trans_amount and sign. The data fields are read whatever the
     * code is, so callers must check slot 0 first. A null device returns "NULL" with a prompt to
     * choose one.
     */
    public SparseArray<String> PayCloud_CreateOrder(hubDB dbHub, SysCardDevice cardDevice, PayCloud_TransType transType, String OrderID, String Reference, String Description, double amount, double tipAmount) {
        SparseArray<String> output = new SparseArray<>();

        try {
            if (cardDevice != null) {
                Date CurDate = new Date();

                String testKey = Utils.readAssetFile(mContext, "paycloud_key_pkcs1.txt");

                String HostAddress = cardDevice.HOSTADDRESS;
                String InTERMINAL_SN = cardDevice.DEVICEID;
                String MERCHANT_NO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 707);
                String STORE_NO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 708);
                String APP_ID = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 706);
                String PRICE_CURRENCY = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 709);
                String PAY_SCENARIO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 711);
                String PAY_METHOD_ID = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 712);
                int EXPIRES = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 713));

                // Fallbacks apply only to empty settings: ZAR currency, the SWIPE_CARD scenario
                // and Visa as the payment method id.
                if (PRICE_CURRENCY.isEmpty()) { PRICE_CURRENCY = "ZAR"; }
                if (HostAddress.isEmpty()) { HostAddress = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 710); }
                if (PAY_SCENARIO.isEmpty()) { PAY_SCENARIO = "SWIPE_CARD"; }
                if (PAY_METHOD_ID.isEmpty()) { PAY_METHOD_ID = "Visa"; }

                // The notification URL is built from a fixed base, not from settings, so it is the
                // same whichever host the order is sent to.
                String NOTIFY_URL = Utils.CombineURL("https://api.vendor.example", "webhook/paycloud");
                String ServiceMethod = "api/entry/ecrorder";
                String CombinedURL = Utils.CombineURL(HostAddress, ServiceMethod);

                // Setting 713 gives the order lifetime in the expires field; 0, including an unset
                // setting, becomes 300.
                if (EXPIRES == 0) { EXPIRES = 300; }

                int TimeOut = Utils.String2Int(Utils.Number_Map_String(GENESIS.BR_Param, 124));
                if (TimeOut == 0) { TimeOut = 70; }

                PrivateKey privateKey = SecurityUtils.loadPrivateKey(testKey);

                Map<String, String> paramsMap = new TreeMap<>();
                paramsMap.put("app_id", APP_ID);
                paramsMap.put("format", "JSON");
                paramsMap.put("charset", "UTF-8");
                paramsMap.put("sign_type", "RSA2");
                paramsMap.put("version","1.0");
                paramsMap.put("timestamp", String.valueOf(CurDate.getTime()));
                paramsMap.put("method", "wisehub.cloud.pay.order");
                paramsMap.put("merchant_no", MERCHANT_NO);
                paramsMap.put("store_no", STORE_NO);
                paramsMap.put("terminal_sn", InTERMINAL_SN);
                paramsMap.put("message_receiving_application", "WISECASHIER");
                paramsMap.put("price_currency", PRICE_CURRENCY);
                // Amounts are sent as String.valueOf(double), so 150 becomes "150.0" and 19.99
                // stays "19.99". From 10,000,000 upward Double.toString switches to notation such
                // as "1.0E7". These strings are part of the signed data.
                paramsMap.put("order_amount", String.valueOf(amount));
                paramsMap.put("tip_amount", String.valueOf(tipAmount));

                // Every enum constant has a case, so trans_type is always set for a non-null
                // transType. A null transType throws at the switch and ends in the outer catch.
                switch (transType) {
                    case Purchase:
                        paramsMap.put("trans_type", "1");
                        break;
                    case Purchase_Cancellation:
                        paramsMap.put("trans_type", "2");
                        break;
                    case Refund:
                        paramsMap.put("trans_type", "3");
                        break;
                    case Pre_auth:
                        paramsMap.put("trans_type", "4");
                        break;
                    case Pre_auth_Cancellation:
                        paramsMap.put("trans_type", "5");
                        break;
                    case Pre_auth_Completion:
                        paramsMap.put("trans_type", "6");
                        break;
                    case Cashback:
                        paramsMap.put("trans_type", "11");
                        break;
                }

                paramsMap.put("merchant_order_no", OrderID);
                // orig_merchant_order_no joins the signed fields only when Reference is non-empty.
                // A null Reference throws and ends in the outer catch.
                if (!Reference.isEmpty()) { paramsMap.put("orig_merchant_order_no", Reference); }
                paramsMap.put("description", Description);
                paramsMap.put("expires", String.valueOf(EXPIRES));
                paramsMap.put("pay_scenario", PAY_SCENARIO);
                paramsMap.put("pay_method_id", PAY_METHOD_ID);
                paramsMap.put("order_queue_mode", "FIFO");
                paramsMap.put("reject_trade_when_terminal_offline", "false");
                paramsMap.put("required_terminal_authentication", "false");
                // api_version "2.0" is set here only. The other PayCloud methods sign only version
                // "1.0".
                paramsMap.put("notify_url", NOTIFY_URL);
                paramsMap.put("api_version", "2.0");

                JSONObject jsonRequestBody = SecurityUtils.buildRequestBodyWithSignature(paramsMap, privateKey);

                OkHttpClient client = Utils.getUnsafeOkHttpClient(TimeOut);
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(jsonRequestBody.toString(), JSON);
                Request request = new Request.Builder().url(CombinedURL).post(body).build();

                try (Response response = client.newCall(request).execute()) {
                    String ResponseString = Objects.requireNonNull(response.body()).string();
                    // Logged before parsing, under the label CREATE ORDER.
                    dbHub.createAPILogs("ADDPAY",  "CREATE ORDER", CombinedURL, jsonRequestBody.toString(), ResponseString);

                    if(!ResponseString.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(ResponseString);
                            String strCode = ObjectJsonUtils.JSON_String(jsonObject, "code");
                            String strMsg = ObjectJsonUtils.JSON_String(jsonObject, "msg");
                            String strPSN = ObjectJsonUtils.JSON_String(jsonObject, "psn");
                            String strSign = ObjectJsonUtils.JSON_String(jsonObject, "sign");

                            // When data is missing or code reports an error, the four lookups
                            // below run on whatever the helper returned. Any exception they raise
                            // turns the reply into "invalid response".
                            JSONObject jsonData = ObjectJsonUtils.JSON_JSONObject(jsonObject, "data");

                            String strTRANS_NO = ObjectJsonUtils.JSON_String(jsonData, "trans_no");
                            String strMESSAGE_ID = ObjectJsonUtils.JSON_String(jsonData, "message_id");
                            String strTERMINAL_ONLINE_STATUS = ObjectJsonUtils.JSON_String(jsonData, "terminal_online_status");
                            String strTRANS_AMOUNT = ObjectJsonUtils.JSON_String(jsonData, "trans_amount");

                            output.put(0, strCode);
                            output.put(1, strMsg);
                            output.put(2, strTRANS_NO);
                            output.put(3, strMESSAGE_ID);
                            output.put(4, strTERMINAL_ONLINE_STATUS);
                            output.put(5, strPSN);
                            output.put(6, strTRANS_AMOUNT);
                            output.put(7, strSign);

                        } catch (Exception jsExc) {
                            output.put(0, "NULL");
                            output.put(1, "The server sent an invalid response.");
                        }
                    } else {
                        output.put(0, "NULL");
                        output.put(1, "Empty HTTP Response");
                    }
                }

            } else {
                output.put(0, "NULL");
                output.put(1, "Please select a card device.");
            }

        } catch (Exception exc) {
            output.put(0, "NULL");
            output.put(1, "[ERROR]"+exc.getMessage());
        }

        return output;
    }

    /**
     * Closes a PayCloud order, identified by terminal serial and merchant order number, with the
     * signed method wisehub.cloud.pay.close and the fixed description "Cancel". Unlike
     * PayCloud_CreateOrder it always posts to the host in setting 710. It fills the same eight
     * result slots as order creation and also blocks.
     */
    public SparseArray<String> PayCloud_CloseOrder(hubDB dbHub, String InTERMINAL_SN, String OrderID) {
        SparseArray<String> output = new SparseArray<>();

        try {
            Date CurDate = new Date();

            String testKey = Utils.readAssetFile(mContext, "paycloud_key_pkcs1.txt");
            String ServiceURL = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 710);
            String MERCHANT_NO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 707);
            String STORE_NO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 708);
            String APP_ID = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 706);
            String PRICE_CURRENCY = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 709);
            String PAY_SCENARIO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 711);
            String PAY_METHOD_ID = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 712);
            int EXPIRES = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 713));

            if (PRICE_CURRENCY.isEmpty()) { PRICE_CURRENCY = "ZAR"; }
            if (PAY_SCENARIO.isEmpty()) { PAY_SCENARIO = "SWIPE_CARD"; }
            if (PAY_METHOD_ID.isEmpty()) { PAY_METHOD_ID = "Visa"; }

            String ServiceMethod = "api/entry/ecrclose";
            String CombinedURL = Utils.CombineURL(ServiceURL, ServiceMethod);

            int TimeOut = Utils.String2Int(Utils.Number_Map_String(GENESIS.BR_Param, 124));
            if (TimeOut == 0) { TimeOut = 70; }

            PrivateKey privateKey = SecurityUtils.loadPrivateKey(testKey);

            // Only the fields put below are signed and sent.
            Map<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("app_id", APP_ID);
            paramsMap.put("format", "JSON");
            paramsMap.put("charset", "UTF-8");
            paramsMap.put("sign_type", "RSA2");
            paramsMap.put("version","1.0");
            paramsMap.put("timestamp", String.valueOf(CurDate.getTime()));
            paramsMap.put("method", "wisehub.cloud.pay.close");
            paramsMap.put("merchant_no", MERCHANT_NO);
            paramsMap.put("store_no", STORE_NO);
            paramsMap.put("terminal_sn", InTERMINAL_SN);
            paramsMap.put("message_receiving_application", "WISECASHIER");
            paramsMap.put("merchant_order_no", OrderID);
            paramsMap.put("description", "Cancel");

            JSONObject jsonRequestBody = SecurityUtils.buildRequestBodyWithSignature(paramsMap, privateKey);

            OkHttpClient client = Utils.getUnsafeOkHttpClient(TimeOut);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(jsonRequestBody.toString(), JSON);
            Request request = new Request.Builder().url(CombinedURL).post(body).build();

            // Logged under CANCEL ORDER so close attempts can be told apart from order creation in
            // the API log.
            try (Response response = client.newCall(request).execute()) {
                String ResponseString = Objects.requireNonNull(response.body()).string();
                dbHub.createAPILogs("ADDPAY",  "CANCEL ORDER", CombinedURL, jsonRequestBody.toString(), ResponseString);

                if(!ResponseString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseString);
                        String strCode = ObjectJsonUtils.JSON_String(jsonObject, "code");
                        String strMsg = ObjectJsonUtils.JSON_String(jsonObject, "msg");
                        String strPSN = ObjectJsonUtils.JSON_String(jsonObject, "psn");
                        String strSign = ObjectJsonUtils.JSON_String(jsonObject, "sign");

                        JSONObject jsonData = ObjectJsonUtils.JSON_JSONObject(jsonObject, "data");

                        String strTRANS_NO = ObjectJsonUtils.JSON_String(jsonData, "trans_no");
                        String strMESSAGE_ID = ObjectJsonUtils.JSON_String(jsonData, "message_id");
                        String strTERMINAL_ONLINE_STATUS = ObjectJsonUtils.JSON_String(jsonData, "terminal_online_status");
                        String strTRANS_AMOUNT = ObjectJsonUtils.JSON_String(jsonData, "trans_amount");

                        output.put(0, strCode);
                        output.put(1, strMsg);
                        output.put(2, strTRANS_NO);
                        output.put(3, strMESSAGE_ID);
                        output.put(4, strTERMINAL_ONLINE_STATUS);
                        output.put(5, strPSN);
                        output.put(6, strTRANS_AMOUNT);
                        output.put(7, strSign);

                    } catch (Exception jsExc) {
                        output.put(0, "NULL");
                        output.put(1, "The server sent an invalid response.");
                    }
                } else {
                    output.put(0, "NULL");
                    output.put(1, "Empty HTTP Response");
                }
            }

        } catch (Exception exc) {
            output.put(0, "NULL");
            output.put(1, "[ERROR]"+exc.getMessage());
        }

        return output;
    }

    /**
     * Runs PayCloud_CloseOrder on the io scheduler and handles the result on the main thread,
     * showing a toast only when the close did not report "0". An empty terminal id returns "0"
     * without any request. The subscription is not kept, so it runs to completion and cannot be
     * disposed from here.
     */
    public void PayCloud_CloseOrder_Thread(final MyAppActivity curActivity, final hubDB dbHub, final String TERMINAL_SN, final String ORDER_ID) {

        Observable.fromCallable(() -> {
            SparseArray<String> output = new SparseArray<>();

            try {
                // A null TERMINAL_SN throws here. The catch turns it into code "E-0006", which the
                // observer shows as a toast.
                if (!TERMINAL_SN.isEmpty()) {
                    return PayCloud_CloseOrder(dbHub, TERMINAL_SN, ORDER_ID);
                } else {
                    output = new SparseArray<>();
                    output.put(0, "0");
                    output.put(1, "The terminal ID is missing.");
                    output.put(2, "");
                    return output;
                }
            } catch (Exception exc) {
                exc.fillInStackTrace();
                output = new SparseArray<>();
                output.put(0, "E-0006");
                output.put(1, exc.getMessage());
                output.put(2, "");
                return output;
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull SparseArray<String> stringSparseArray) {
                try {
                    String ResultCode = Utils.Number_Map_String(stringSparseArray, 0);
                    String ResultMsg = Utils.Number_Map_String(stringSparseArray, 1);

                    // Any non-empty code other than "0" shows a toast, and so does an empty code,
                    // for example when slot 0 is missing.
                    if (!ResultCode.isEmpty()) {
                        if (!ResultCode.equalsIgnoreCase("0")) {
                            Toast.makeText(curActivity, "Payment error: "+ResultMsg, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(curActivity, "Payment error: "+ResultMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception exc) {
                    Toast.makeText(curActivity, "Payment error: "+exc.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Errors thrown in the callable are caught there, so this branch fires only for
                // failures inside the Rx chain itself.
                Toast.makeText(curActivity, "Payment error: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Requests a merchant-presented QR code (signed method cscanb.pay.getqrcode, pay_method_id
     * ScanToPay) for the order. On a readable reply, slots 0 to 10 hold code, msg, trans_no,
     * qrcode_url, trans_fee_c, psn, trans_amount, sign, vat_amount, the terminal_id from
     * pay_original_request and the image from pay_original_response. PayCloud_SSE_WAIT_QR can show
     * slot 10 as a base64 image and slot 3 as the QR text.
     */
    public SparseArray<String> PayCloud_QRPay(hubDB dbHub, String OrderID, String Description, double amount) {
        SparseArray<String> output = new SparseArray<>();

        try {
            Date CurDate = new Date();

            String testKey = Utils.readAssetFile(mContext, "paycloud_key_pkcs1.txt");
            String ServiceURL = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 710);
            String MERCHANT_NO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 707);
            String STORE_NO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 708);
            String APP_ID = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 706);
            String PRICE_CURRENCY = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 709);
            int EXPIRES = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 713));

            if (PRICE_CURRENCY.isEmpty()) { PRICE_CURRENCY = "ZAR"; }
            // As in PayCloud_CreateOrder, a zero lifetime from setting 713 becomes 300.
            if (EXPIRES == 0) { EXPIRES = 300; }

            String NOTIFY_URL = Utils.CombineURL("https://api.vendor.example", "webhook/paycloud");
            String ServiceMethod = "api/entry/mpm";
            String CombinedURL = Utils.CombineURL(ServiceURL, ServiceMethod);

            int TimeOut = Utils.String2Int(Utils.Number_Map_String(GENESIS.BR_Param, 124));
            if (TimeOut == 0) { TimeOut = 70; }

            PrivateKey privateKey = SecurityUtils.loadPrivateKey(testKey);

            Map<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("app_id", APP_ID);
            paramsMap.put("format", "JSON");
            paramsMap.put("charset", "UTF-8");
            paramsMap.put("sign_type", "RSA2");
            paramsMap.put("version","1.0");
            paramsMap.put("timestamp", String.valueOf(CurDate.getTime()));
            paramsMap.put("method", "cscanb.pay.getqrcode");
            paramsMap.put("merchant_no", MERCHANT_NO);
            paramsMap.put("store_no", STORE_NO);
            paramsMap.put("price_currency", PRICE_CURRENCY);
            paramsMap.put("order_amount", String.valueOf(amount));
            paramsMap.put("merchant_order_no", OrderID);
            paramsMap.put("description", Description);
            paramsMap.put("expires", String.valueOf(EXPIRES));
            paramsMap.put("pay_method_id", "ScanToPay");
            paramsMap.put("notify_url", NOTIFY_URL);

            JSONObject jsonRequestBody = SecurityUtils.buildRequestBodyWithSignature(paramsMap, privateKey);

            OkHttpClient client = Utils.getUnsafeOkHttpClient(TimeOut);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(jsonRequestBody.toString(), JSON);
            Request request = new Request.Builder().url(CombinedURL).post(body).build();

            try (Response response = client.newCall(request).execute()) {
                String ResponseString = Objects.requireNonNull(response.body()).string();
                // Logged with the same CREATE ORDER label as card orders, and the raw reply also
                // goes to logcat at error level.
                dbHub.createAPILogs("ADDPAY",  "CREATE ORDER", CombinedURL, jsonRequestBody.toString(), ResponseString);
                Log.e("DATA_ADDPAY", ResponseString);

                if(!ResponseString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseString);
                        String strCode = ObjectJsonUtils.JSON_String(jsonObject, "code");
                        String strMsg = ObjectJsonUtils.JSON_String(jsonObject, "msg");
                        String strPSN = ObjectJsonUtils.JSON_String(jsonObject, "psn");
                        String strSign = ObjectJsonUtils.JSON_String(jsonObject, "sign");

                        JSONObject jsonData = ObjectJsonUtils.JSON_JSONObject(jsonObject, "data");
                        // The two nested objects come from the data object, and the terminal id
                        // and image are read from them.
                        JSONObject jsonTransOriginalRequest = ObjectJsonUtils.JSON_JSONObject(jsonData, "pay_original_request");
                        JSONObject jsonTransOriginalResponse = ObjectJsonUtils.JSON_JSONObject(jsonData, "pay_original_response");

                        String strTRANS_NO = ObjectJsonUtils.JSON_String(jsonData, "trans_no");
                        String strTRANSFEE = ObjectJsonUtils.JSON_String(jsonData, "trans_fee_c");
                        String strQRCODE_URL = ObjectJsonUtils.JSON_String(jsonData, "qrcode_url");
                        String strTRANS_AMOUNT = ObjectJsonUtils.JSON_String(jsonData, "trans_amount");
                        String strVAT_AMOUNT = ObjectJsonUtils.JSON_String(jsonData, "vat_amount");

                        String strTERMINAL_ID = ObjectJsonUtils.JSON_String(jsonTransOriginalRequest, "terminal_id");
                        String strIMAGE = ObjectJsonUtils.JSON_String(jsonTransOriginalResponse, "image");

                        output.put(0, strCode);
                        output.put(1, strMsg);
                        output.put(2, strTRANS_NO);
                        output.put(3, strQRCODE_URL);
                        output.put(4, strTRANSFEE);
                        output.put(5, strPSN);
                        output.put(6, strTRANS_AMOUNT);
                        output.put(7, strSign);
                        output.put(8, strVAT_AMOUNT);
                        output.put(9, strTERMINAL_ID);
                        output.put(10, strIMAGE);

                    } catch (Exception jsExc) {
                        output.put(0, "NULL");
                        output.put(1, "The server sent an invalid response.");
                    }
                } else {
                    output.put(0, "NULL");
                    output.put(1, "Empty HTTP Response");
                }
            }

        } catch (Exception exc) {
            output.put(0, "NULL");
            output.put(1, "[ERROR]"+exc.getMessage());
        }

        return output;
    }


    /**
     * Shows a PayCloud QR payment on the customer LCD and in a dialog, then waits for the outcome
     * on an SSE stream from the application server keyed by merchant, store and DOCNO. The stream,
     * dialog, countdown label and timeout live on the MyAppActivity fields SSE_ES, SSE_WINDOW,
     * SSE_WINDOW_Message_timer and SSE_TIMEOUT. Dismissing the dialog cancels the stream and
     * clears the timer. A server error or an unreadable event reports through callback.onError,
     * starts a background PayCloud close for TERMINAL and DOCNO, and dismisses the dialog.
     */
    public void PayCloud_SSE_WAIT_QR(MyAppActivity context, hubDB myDB,
                                     SysTender tender,
                                     String mrc,
                                     String store,
                                     String DOCNO,
                                     String TRANSNO,
                                     String TERMINAL,
                                     double AMOUNT,
                                     String QR_TAG,
                                     String QR_DATA,
                                     SSE_CALLBACK callback) {
        try {
            Bitmap Q_BIT = null;
            try {
                // Prefer the supplied base64 image, otherwise generate the QR from the tag
                if (!QR_DATA.isEmpty()) Q_BIT = Utils.base64ToBitmap(QR_DATA);
                if (Q_BIT == null) Q_BIT = Utils.GenerateQRCode(QR_TAG, 300, 300);
            } catch (Exception ignored) {
                ignored.fillInStackTrace();
            }

            int I_WIDTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 912));
            int I_HEIGHT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 913));
            // Settings 912 and 913 size the LCD image, with 40 pixels as the floor for each side,
            // so an unset value gives a 40 by 40 image.
            if (I_HEIGHT < 40) I_HEIGHT = 40;
            if (I_WIDTH < 40) I_WIDTH = 40;

            try {
                // An LCD failure is swallowed so the dialog still opens.
                context.lcd.SetLCDImage(Utils.resizeBitmap(Q_BIT, I_WIDTH, I_HEIGHT, true));
            } catch (Exception e) {e.fillInStackTrace();}
            // Setting 713 is used as seconds. Values of 70 or more are kept, and anything lower,
            // including 0, becomes 300. So 120 gives an SSE_TIMEOUT of 120000 ms and 50 gives
            // 300000 ms.
            int gTimeOut = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 713));
            int umrWinTMeout = gTimeOut >= 70 ? gTimeOut : 300;
            context.SSE_TIMEOUT = umrWinTMeout * 1000L;
            // The query values are appended as raw text, not through HttpUrl's encoder.
            String hURL = GENESIS.connection.ServerURL + "V2/SSE-PAYCLOUD?merchant_no=" + mrc + "&store_no=" + store + "&reference=" + DOCNO;
            // A zero read timeout keeps the stream open while the server is quiet, so the session
            // ends only on a server close, a failure, or cancel() from the dismiss listener.
            OkHttpClient sseClient = new OkHttpClient.Builder()
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(hURL)
                    .build();

            EventSourceListener mUmrEventSourceListener = new EventSourceListener() {
                @Override
                public void onOpen(EventSource eventSource, Response response) {
                    Log.d("PAYCLOUD", "SSE connection opened");
                    // The activity's close timer starts only once the stream is open. Every error
                    // path below cancels it.
                    context.SSE_startCloseTimer();
                }

                @Override
                public void onEvent(EventSource eventSource, String id, String type, String data) {
                    try {
                        Log.d("GENESIS-SYSTEMS", "[PAYCLOUD] " + data);
                        //CHECK TIMEOUT
                        context.SSE_COUNT -= 1000L;
                        if (context.SSE_COUNT > 0) {
                            long ss = context.SSE_COUNT / 1000L;
                            callback.onUpdateDisplay("<strong>" + ss + "</strong> Seconds Remaining...");
                        }
                    }  catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    try {
                        JsonObject jsonResponse = JsonParser.parseString(data).getAsJsonObject();
                        String MESSAGE_CODE = ObjectJsonUtils.JSON_String(jsonResponse,"CODE");
                        String MESSAGE = ObjectJsonUtils.JSON_String(jsonResponse,"MESSAGE");
                        // Any CODE other than "0" ends the wait. The close request is posted to
                        // the main looper because this callback runs on an OkHttp thread. The
                        // return skips the RESULT rows.
                        if(!MESSAGE_CODE.equalsIgnoreCase("0")) {
                            callback.onError(MESSAGE_CODE, MESSAGE);
                            new Handler(Looper.getMainLooper()).post(() -> {
                                PayCloud_CloseOrder_Thread(context, myDB, TERMINAL, DOCNO);
                                Log.e("PAYCLOUD", "ERROR_MESSAGE: " + MESSAGE);
                            });
                            context.SSE_cancelCloseTimer();
                            // Dismissing also runs the dismiss listener, which cancels the event
                            // source and clears the handler.
                            if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                            return;
                        }

                        // Gson's getAsJsonArray returns null for a missing member, so an event
                        // without RESULT throws in the next line and takes the C-102 error path,
                        // closing the order.
                        JsonArray RESULT = jsonResponse.getAsJsonArray("RESULT");
                        // An empty RESULT means no state change yet, and the wait goes on.
                        if (RESULT.isEmpty()) return;
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonResponse = RESULT.get(i).getAsJsonObject();
                            String STATUS = ObjectJsonUtils.JSON_String(jsonResponse, "STATUS");
                            // Each row is dispatched in order by STATUS: "2" calls onComplete, "1"
                            // onClosed, "3" onCancel, and any other value, including empty,
                            // onProcessing. None of these dismiss the dialog here.
                            if (STATUS.equalsIgnoreCase("2")) callback.onComplete(jsonResponse.toString());
                            else if (STATUS.equalsIgnoreCase("1")) callback.onClosed(jsonResponse.toString());
                            else {
                                if (STATUS.equalsIgnoreCase("3")) callback.onCancel(jsonResponse.toString());
                                else callback.onProcessing(jsonResponse.toString());
                            }
                        }

                    } catch (Exception e) {
                        callback.onError("C-102", e.getMessage());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            PayCloud_CloseOrder_Thread(context, myDB, TERMINAL, DOCNO);
                            Log.e("PAYCLOUD", "ERROR_MESSAGE: " + e.getMessage());
                        });
                        context.SSE_cancelCloseTimer();
                        if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                    }
                }

                @Override
                public void onClosed(EventSource eventSource) {
                    Log.d("PAYCLOUD", "SSE connection close");
                }

                // A stream that cannot connect, or that breaks, reports C-101, starts the close
                // request, cancels the timer, dismisses the dialog and shows the failure message
                // in the activity's dialog helper.
                @Override
                public void onFailure(EventSource eventSource, Throwable t, Response response) {
                    Log.d("PAYCLOUD", "err:" + t.getMessage());
                    callback.onError("C-101", t.getMessage());
                    PayCloud_CloseOrder_Thread(context, myDB, TERMINAL, DOCNO);
                    context.SSE_cancelCloseTimer();
                    if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                    context.dlg.ErrorDialog(t.getMessage());
                }
            };

            // newEventSource starts connecting as soon as it is called, before the dialog below
            // exists. Listener code that uses SSE_WINDOW checks it for null first.
            EventSource.Factory factory = EventSources.createFactory(sseClient);
            context.SSE_ES = factory.newEventSource(request, mUmrEventSourceListener);

            // The dialog is stored on the activity so the stream listener can dismiss it.
            context.SSE_WINDOW = new GenesisDialog(context, Gravity.CENTER);
            context.SSE_WINDOW.setContentView(R.layout.dialog_sse_check);
            TextView message_title = context.SSE_WINDOW.findViewById(R.id.title);
            TextView message_body = context.SSE_WINDOW.findViewById(R.id.message);
            ImageButton btnClose = context.SSE_WINDOW.findViewById(R.id.btnClose);
            Button btnPrint = context.SSE_WINDOW.findViewById(R.id.btnPrint);
            Button btnRetry = context.SSE_WINDOW.findViewById(R.id.btnRetransmit);
            // Retry dismisses first, which cancels this stream through the dismiss listener, and
            // then asks the caller to retransmit.
            btnRetry.setOnClickListener(view -> {
                context.SSE_WINDOW.dismiss();
                callback.onRetransmit();
            });
            btnClose.setOnClickListener(view -> context.SSE_WINDOW.dismiss());
            ImageView View_Image = context.SSE_WINDOW.findViewById(R.id.dvIMG);
            GifImageView View_Gif = context.SSE_WINDOW.findViewById(R.id.imgGif);
            ProgressBar progressBar = context.SSE_WINDOW.findViewById(R.id.progressBar);
            try {
                View_Image.setImageBitmap(Q_BIT);
            } catch (Exception e) {
                View_Image.setImageDrawable(Utils.getDrawable(context, R.drawable.addpay_logo));
                e.fillInStackTrace();
            }
            View_Image.setVisibility(View.VISIBLE);
            View_Gif.setVisibility(View.GONE);
            // Tapping the QR asks the caller to push QR_TAG to the LCD again.
            View_Image.setOnClickListener(view -> callback.onLCDRefreshURL(QR_TAG));
            progressBar.setVisibility(View.GONE);
            context.SSE_WINDOW_Message_timer = context.SSE_WINDOW.findViewById(R.id.message_timer);
            context.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);
            // The amount is rounded to two decimals before formatting, and the raw QR_TAG is shown
            // so the cashier can read it out.
            message_body.setText(Utils.fromHtml("<h2>Scan QR And Pay <b>" + Utils.format2Decimal(Utils.sg_RoundTo(AMOUNT, 2)) + "</b></h2><<br>Terminal: <b>" + TERMINAL + "</b><br>Trans No: <b>" + TRANSNO + "</b><br>Ref: <b>" + DOCNO + "</b><br>QR CODE: <b>" + QR_TAG + "</b>"));
            message_body.setVisibility(View.VISIBLE);
            if (tender != null)
                message_title.setText(Utils.fromHtml("<b>" + tender.TENDERDESC + "</b>"));
            else message_title.setText(Utils.fromHtml("<b>AddPay</b>"));
            // This is the single teardown for every way the dialog closes: it clears the caller's
            // display text, cancels the stream, stops the close timer and drops all pending
            // SSE_HANDLER messages.
            context.SSE_WINDOW.setOnDismissListener(dialogInterface -> {
                try {
                    callback.onUpdateDisplay("");
                    if (context.SSE_ES != null) context.SSE_ES.cancel();
                    context.SSE_cancelCloseTimer();
                    context.SSE_HANDLER.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            btnPrint.setOnClickListener(view -> callback.onPrint());
            context.SSE_WINDOW.show();
        } catch (Exception e) {
            callback.onThrowable(e);
        }
    }
    /**
     * Card-terminal version of the PayCloud SSE wait. It uses the same stream URL, countdown,
     * STATUS dispatch and teardown as PayCloud_SSE_WAIT_QR, but shows a tap, swipe or insert
     * prompt with the logo and hides the print button. Close requests use DEVICE.DEVICEID as the
     * terminal serial, so DEVICE must be non-null.
     */
    public void PayCloud_SSE_WAIT(MyAppActivity context, hubDB myDB,
                                  SysCardDevice DEVICE,
                                  SysTender tender,
                                  String mrc,
                                  String store,
                                  String DOCNO,
                                  String TRANSNO,
                                  double AMOUNT,
                                  SSE_CALLBACK callback) {

        try {
            // Same rule as the QR wait: setting 713 seconds if 70 or more, otherwise 300.
            int gTimeOut = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 713));
            int umrWinTMeout = gTimeOut >= 70 ? gTimeOut : 300;
            context.SSE_TIMEOUT = umrWinTMeout * 1000L;

            String hURL = GENESIS.connection.ServerURL + "V2/SSE-PAYCLOUD?merchant_no=" + mrc + "&store_no=" + store + "&reference=" + DOCNO;
            OkHttpClient sseClient = new OkHttpClient.Builder()
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(hURL)
                    .build();

            EventSourceListener mUmrEventSourceListener = new EventSourceListener() {
                @Override
                public void onOpen(EventSource eventSource, Response response) {
                    Log.d("PAYCLOUD", "SSE connection opened");
                    context.SSE_startCloseTimer();
                }

                @Override
                public void onEvent(EventSource eventSource, String id, String type, String data) {
                    try {
                        Log.d("GENESIS-SYSTEMS", "[PAYCLOUD] " + data);
                        //CHECK TIMEOUT
                        context.SSE_COUNT -= 1000L;
                        if (context.SSE_COUNT > 0) {
                            long ss = context.SSE_COUNT / 1000L;
                            callback.onUpdateDisplay("<strong>" + ss + "</strong> Seconds Remaining...");
                        }
                    }  catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    try {
                        JsonObject jsonResponse = JsonParser.parseString(data).getAsJsonObject();
                        String MESSAGE_CODE = ObjectJsonUtils.JSON_String(jsonResponse,"CODE");
                        String MESSAGE = ObjectJsonUtils.JSON_String(jsonResponse,"MESSAGE");
                        // A non-"0" CODE ends the wait and closes the order on DEVICE.DEVICEID
                        // through the main looper.
                        if(!MESSAGE_CODE.equalsIgnoreCase("0")) {
                            callback.onError(MESSAGE_CODE, MESSAGE);

                            new Handler(Looper.getMainLooper()).post(() -> {
                                PayCloud_CloseOrder_Thread(context, myDB, DEVICE.DEVICEID, DOCNO);
                                Log.e("PAYCLOUD", "ERROR_MESSAGE: " + MESSAGE);
                            });
                            context.SSE_cancelCloseTimer();
                            if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                            return;
                        }

                        // A missing RESULT throws in the next line and ends in the C-102 path.
                        JsonArray RESULT = jsonResponse.getAsJsonArray("RESULT");
                        if (RESULT.isEmpty()) return;
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonResponse = RESULT.get(i).getAsJsonObject();
                            String STATUS = ObjectJsonUtils.JSON_String(jsonResponse, "STATUS");
                            // Same STATUS mapping as the QR wait: 2 complete, 1 closed, 3
                            // cancelled, anything else processing.
                            if (STATUS.equalsIgnoreCase("2")) callback.onComplete(jsonResponse.toString());
                            else if (STATUS.equalsIgnoreCase("1")) callback.onClosed(jsonResponse.toString());
                            else {
                                if (STATUS.equalsIgnoreCase("3")) callback.onCancel(jsonResponse.toString());
                                else callback.onProcessing(jsonResponse.toString());
                            }
                        }

                    } catch (Exception e) {
                        callback.onError("C-102", e.getMessage());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            PayCloud_CloseOrder_Thread(context, myDB, DEVICE.DEVICEID, DOCNO);
                            Log.e("PAYCLOUD", "ERROR_MESSAGE: " + e.getMessage());
                        });
                        context.SSE_cancelCloseTimer();
                        if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                    }
                }

                @Override
                public void onClosed(EventSource eventSource) {
                    Log.d("PAYCLOUD", "SSE connection close");

                }

                @Override
                public void onFailure(EventSource eventSource, Throwable t, Response response) {
                    Log.d("PAYCLOUD", "err:" + t.getMessage());
                    callback.onError("C-101", t.getMessage());

                    PayCloud_CloseOrder_Thread(context, myDB, DEVICE.DEVICEID, DOCNO);
                    context.SSE_cancelCloseTimer();
                    if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                    context.dlg.ErrorDialog(t.getMessage());
                }
            };

            EventSource.Factory factory = EventSources.createFactory(sseClient);
            // The stream starts connecting here, before the dialog exists.
            context.SSE_ES = factory.newEventSource(request, mUmrEventSourceListener);

            context.SSE_WINDOW = new GenesisDialog(context, Gravity.CENTER);
            context.SSE_WINDOW.setContentView(R.layout.dialog_sse_check);
            TextView message_title = context.SSE_WINDOW.findViewById(R.id.title);
            TextView message_body = context.SSE_WINDOW.findViewById(R.id.message);
            ImageButton btnClose = context.SSE_WINDOW.findViewById(R.id.btnClose);
            Button btnPrint = context.SSE_WINDOW.findViewById(R.id.btnPrint);
            Button btnRetry = context.SSE_WINDOW.findViewById(R.id.btnRetransmit);
            ImageView View_Image = context.SSE_WINDOW.findViewById(R.id.dvIMG);
            // The card wait shows the logo where the QR wait shows the code.
            View_Image.setImageDrawable(Utils.getDrawable(context, R.drawable.addpay_logo));

            btnRetry.setOnClickListener(view -> {
                context.SSE_WINDOW.dismiss();
                callback.onRetransmit();
            });
            btnClose.setOnClickListener(view -> context.SSE_WINDOW.dismiss());
            context.SSE_WINDOW_Message_timer = context.SSE_WINDOW.findViewById(R.id.message_timer);
            context.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);
            message_body.setText(Utils.fromHtml("<strong>Please Tap/Swipe/Insert Card</strong><br/><h2>" + Utils.format2Decimal(Utils.sg_RoundTo(AMOUNT, 2)) + "</h2><br>Terminal: <b>" + DEVICE.DEVICEID + "</b><br>Trans No: <b>" + TRANSNO + "</b><br>Ref: <b>" + DOCNO + "</b>"));
            message_body.setVisibility(View.VISIBLE);
            // The print button is hidden here, so the print listener set below is never reachable
            // in this dialog.
            btnPrint.setVisibility(View.GONE);
            if (tender != null)
                message_title.setText(Utils.fromHtml("<b>" + tender.TENDERDESC + "</b>"));
            else message_title.setText(Utils.fromHtml("<b>AddPay</b>"));
            // Same teardown as the QR wait.
            context.SSE_WINDOW.setOnDismissListener(dialogInterface -> {
                try {
                    callback.onUpdateDisplay("");
                    if (context.SSE_ES != null) context.SSE_ES.cancel();
                    context.SSE_cancelCloseTimer();
                    context.SSE_HANDLER.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            btnPrint.setOnClickListener(view -> callback.onPrint());
            context.SSE_WINDOW.show();
        } catch (Exception e) {
            callback.onThrowable(e);
        }
    }

    //-------- SHOP2SHOP
    public SparseArray<String> S2S_GetTerminals(hubDB local, String _usercode)
    {
        // Resolves the Shop2Shop card service URL, gets a bearer token and downloads this shop's
        // terminals, saving each as a SysCardDevice. Slot 0 is "0" on full success, "X" if a local
        // save failed, "X101" for token or HTTP failures, or "NULL" for a missing URL or an
        // exception. Slot 9 carries the token from S2S_AUTH on every path that gets that far. The
        // inner catch handles Exceptions, and the outer Throwable catch lets Errors pass through
        // unchanged.
        try
        {
            SparseArray<String> SS = new SparseArray<>();

            try
            {
                String _auth_t = Utils.Number_Map_String(GENESIS.SYS_Param, 225);
                String _auth_c = Utils.Number_Map_String(GENESIS.SYS_Param, 226);

                String _curl_t = Utils.Number_Map_String(GENESIS.SYS_Param, 224);

                //---------------------- LOAD S2S URL
                if (_curl_t.isEmpty()==true)
                {
                    _curl_t = Utils.Number_Map_String(GENESIS.SYS_Param, 209);
                    if (_curl_t.isEmpty()==false)
                    {
                        //::GET URL
                        GENESIS.connection.getSysRabbitMQMaster(local);
                        SysRabbitMQMaster ZMaster = local.getSysRabbitMQMaster_NAME(_curl_t);
                        if (ZMaster==null)
                        {
                            _curl_t = "";
                        }
                        else
                        {
                            _curl_t = ZMaster.DEF_Payment_Card_URL;

                            // These writes go through hubDB. The in-memory GENESIS.SYS_Param read
                            // at the top is not updated in the shown code.
                            local.updateSysParameter(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS", 204, ZMaster.DEF_Payment_URL);
                            local.updateSysParameter(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS", 224, ZMaster.DEF_Payment_Card_URL);
                            local.updateSysParameter(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS", 225, ZMaster.DEF_Token_URL);
                            local.updateSysParameter(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS", 228, ZMaster.DEF_VAS_URL);

                            local.updateSysParameter(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS", 227, ZMaster.DEF_Token_Client_Secret);
                            local.updateSysParameter(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS", 226, ZMaster.DEF_Token_Client_ID);
                            local.updateSysParameter(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS", 229, ZMaster.DEF_VAS_API_Key);

                            local.updateSysParameter(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS", 209, ZMaster.NAME);

                            //::CREATE TRIGGERS
                            local.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"SYS_PARAM","UPDATE","SYS","","","","","209",_usercode);
                            local.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"SYS_PARAM","UPDATE","SYS","","","","","229",_usercode);
                            local.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"SYS_PARAM","UPDATE","SYS","","","","","226",_usercode);
                            local.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"SYS_PARAM","UPDATE","SYS","","","","","227",_usercode);
                            local.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"SYS_PARAM","UPDATE","SYS","","","","","228",_usercode);
                            local.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"SYS_PARAM","UPDATE","SYS","","","","","225",_usercode);
                            local.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"SYS_PARAM","UPDATE","SYS","","","","","224",_usercode);
                            local.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"SYS_PARAM","UPDATE","SYS","","","","","204",_usercode);
                            local.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"SYS_PARAM","UPDATE","SYS","","","","","203",_usercode);
                            local.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","",String.valueOf(725),_usercode);
                        }
                    }
                }

                // A base URL ending in api/terminal/ has that text removed. replace removes every
                // occurrence, so "x/api/terminal/" becomes "x/". The terminal list path is then
                // added below.
                if (_curl_t.endsWith("api/terminal/")==true)
                {
                    _curl_t = _curl_t.replace("api/terminal/","");
                }

                if (_curl_t.isEmpty()==true)
                {
                    SS.put(0,"NULL");
                    SS.put(1,"[ERROR] Missing Shop2Shop URL.");
                    return SS;
                }

                //::GET AUTH TOKEN
                SparseArray<String> SS_AUTH = Utils.AuthS2S(local, true);
                String _auth_t_token = Utils.Number_Map_String(SS_AUTH,2);
                if (_auth_t_token.isEmpty()==true)
                {
                    SS.put(0,"X101");
                    SS.put(1,"Couldn't get an authorization token from Shop2Shop.<br/><br/>" + Utils.Number_Map_String(SS_AUTH,1));

                    SS.put(9,_auth_t_token);
                    return SS;
                }

                //::CALL SHOP2SHOP SERVER ENDPOINTS
                OkHttpClient client = Utils.getUnsafeOkHttpClient(GENESIS.NET_TIMEOUT);

                //::CALL TERMINAL ENDPOINTS
                String myUrl = Utils.CombineURL(_curl_t, "api/pos/shopcode/" + GENESIS.CurrentProfile.S2SCODE.toUpperCase().trim() +"/terminals");

                Log.e("S2S TERMINALS", myUrl);

                Request request = new Request.Builder()
                        .url(myUrl)
                        .addHeader("Authorization", "Bearer " + _auth_t_token)
                        .build();
                try (Response response = client.newCall(request).execute())
                {
                    // IF SUCCESSFUL
                    if (response.code() == 200)
                    {
                        // Java assertions are off unless enabled, so this check normally does
                        // nothing and a null body would throw at string().
                        assert response.body() != null;
                        String T_JSON = response.body().string();
                        Log.i("S2S_TERMINALS", T_JSON);

                        JsonElement jsonTree = JsonParser.parseString(T_JSON);
                        if (jsonTree instanceof JsonArray)
                        {
                            int _count = 0;

                            JsonArray RESP_T = jsonTree.getAsJsonArray();
                            StringBuilder _errors = new StringBuilder();

                            // As in the PayCloud version, a device with an empty id is skipped,
                            // and _count counts every device with an id even when its save fails.
                            for (int ii=0; ii < RESP_T.size(); ii++)
                            {
                                //::SYS_POS
                                JsonObject ZS2STD = RESP_T.get(ii).getAsJsonObject();
                                // getAsJsonObject throws for an element that is not an object, and
                                // the inner catch turns that into "NULL".
                                if (ZS2STD != null)
                                {
                                    SysCardDevice zcd = JSONObjectConvert.JSON2CARDDEVICE_S2S(ZS2STD);
                                    if (zcd.DEVICEID.isEmpty()==false)
                                    {
                                        //::SAVE TO LOCAL
                                        zcd.CO = GENESIS.CurrentProfile.CO;
                                        zcd.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                        zcd.DEFAULTMACID = GENESIS.DEVICE_ID;

                                        boolean save_ok = local.updateSysCardDevice(zcd);
                                        if (save_ok == false)
                                        {
                                            _errors.append("Failed Local Save ").append("<strong>").append(zcd.BANKNAME).append(("(")).append(zcd.DEVICEID).append((")")).append("</strong>!<br/>");
                                        }
                                        _count++;
                                    }
                                }
                            }
                            // Any save failure turns the whole result into "X" with the list of
                            // failed devices.
                            if (_errors.toString().isEmpty()==true)
                            {
                                SS.put(0,"0");
                                SS.put(1,"<b>" + _count + "</b> Shop2Shop Terminals Saved");
                                SS.put(2,"" + _count);
                                SS.put(9,_auth_t_token);
                            }
                            else
                            {
                                SS.put(0,"X");
                                SS.put(1,_errors.toString());
                                SS.put(9,_auth_t_token);
                            }
                        }
                    }
                    else
                    {
                        String _errms = "HTTP-CODE: <b>" + response.code() + "</b><br/>";
                        // On 401 the message also lists parameters 225 and 226 and the request URL
                        // to help diagnose credentials.
                        if (response.code()==401)
                        {
                            _errms += "Auth Token: " + _auth_t + "<br/>";
                            _errms += "Auth Client ID: " + _auth_c + "<br/>";
                            _errms += "Terminal Endpoints: " + myUrl + "<br/>";

                            _errms += "**Unauthorized Token**<br/>";
                        }

                        try
                        {
                            assert response.body() != null;
                            _errms += response.body().string();
                        }
                        catch (IOException e) { e.fillInStackTrace(); }

                        Log.i("S2S_TERMINALS", "Failed to get terminals for [" + GENESIS.CurrentProfile.S2SCODE.toUpperCase() + "] from shop2shop.<br><br>" + _errms);

                        SS.put(0,"X101");
                        SS.put(1,"Failed to get terminals for [" + GENESIS.CurrentProfile.S2SCODE.toUpperCase() + "] from shop2shop.<br><br>" + _errms);

                        //::SAVE FAILED S2S TIME
                        SS.put(9,_auth_t_token);
                        // Records when the failure happened in app parameter 898, using
                        // GENESIS.DTO, and clears app parameter 899 both in storage and in the
                        // in-memory SYSTEM_SETTINGS map.
                        local.updateAppParam("SYS","SYS",898, GENESIS.DTO.format(new Date()));
                        local.updateAppParam("SYS","SYS",899, "");
                        GENESIS.SYSTEM_SETTINGS.put(899,"");
                    }
                }

                return SS;
            }
            catch(Exception e)
            {
                SS.put(0,"NULL");
                SS.put(1,"[ERROR]" + e.getMessage());
                return SS;
            }
        }
        catch (Throwable undeclared)
        {
            // Pass on anything that is not an Exception unchanged
            throw rethrow(undeclared);
        }
    }

    /**
     * Asks the application server for a registration link for the named queue. Slots 0 and 1 hold
     * CODE and MESSAGE, and slots 2 to 4 the TOKEN, URL and EXPIRESAT from the RESULT object,
     * which S2S_REGISTER_QR can show. An empty queue name returns "NULL" without a request. A null
     * reply or a missing RESULT throws and becomes "NULL" with the exception text.
     */
    public SparseArray<String> S2S_Queue_RegisterQR(hubDB local, String queuecode)
    {
        SparseArray<String> SS = new SparseArray<>();

        try
        {
            if (queuecode.isEmpty()) { SS.put(0,"NULL"); SS.put(1,"The queue name is missing"); return SS; }

            String myUrl = GENESIS.connection.ServerURL + "V2/Shop2Shop/GENERATE-REG-LINK";

            ListMultimap<String, String> _params = ArrayListMultimap.create();

            _params.put("queue", queuecode);

            // AddGlobalParams returns the map that is sent and logged, so the log shows exactly
            // what was sent.
            ListMultimap<String, String> copymap = GENESIS.connection.AddGlobalParams(_params, false);
            JsonObject _myreturn = GENESIS.connection.web.HttpRequestJsonObject(myUrl, copymap, "");
            // Log to API logs
            local.createAPILogs("S2S", "GENERATE REQ LINK", myUrl, copymap.toString(), _myreturn.toString());

            JsonObject RESULT = _myreturn.getAsJsonObject("RESULT");
            SS.put(0,ObjectJsonUtils.JSON_String(_myreturn, "CODE"));
            SS.put(1,ObjectJsonUtils.JSON_String(_myreturn, "MESSAGE"));
            SS.put(2,ObjectJsonUtils.JSON_String(RESULT, "TOKEN"));
            SS.put(3,ObjectJsonUtils.JSON_String(RESULT, "URL"));
            SS.put(4,ObjectJsonUtils.JSON_String(RESULT, "EXPIRESAT"));

        }
        catch (Exception e) { SS.put(0,"NULL"); SS.put(1,"[ERROR]" + e.getMessage()); }

        return SS;
    }

    /**
     * Asks the application server for a Shop2Shop QR payment link. The amount goes in cents, for
     * example 19.99 becomes "1999" through Math.round, and the link lifetime comes from setting
     * 725. Slots 0 to 4 hold CODE, MESSAGE, URL, HUBURL and URLCODE from the top level of the
     * reply. An empty shop code or document number returns "NULL" without a request.
     */
    public SparseArray<String> S2S_QRPay(hubDB local, String shopcode, String docno, double value)
    {
        SparseArray<String> SS = new SparseArray<>();

        try
        {
            //::Active timeout from setting 725
            int ActiveTimeout = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 725));
            // Here the floor is 30: 25 becomes 300 while 45 stays 45. The SSE waits use 70 as
            // their floor for the same setting.
            if (ActiveTimeout < 30) {ActiveTimeout = 300; }

            String base_url = Utils.Number_Map_String(GENESIS.SYS_Param, 204);

            if (shopcode.isEmpty()) { SS.put(0,"NULL"); SS.put(1,"The shop code is missing"); return SS; }
            if (docno.isEmpty()) { SS.put(0,"NULL"); SS.put(1,"The document number is missing."); return SS; }

            String _un_value = String.valueOf(Math.round(100 * value));

            String myUrl = GENESIS.connection.ServerURL + "V2/Shop2Shop/GENERATE-LINK";

            ListMultimap<String, String> _params = ArrayListMultimap.create();

            _params.put("code", shopcode);
            _params.put("reference", docno);
            _params.put("base_url", base_url);
            // base_url comes from parameter 204 and is always sent. is_live "N" is added only when
            // base_url is empty.
            if (base_url.isEmpty()) { _params.put("is_live", "N"); }

            _params.put("amount_cents", _un_value);
            _params.put("timeout", String.valueOf(ActiveTimeout));

            ListMultimap<String, String> copymap = GENESIS.connection.AddGlobalParams(_params, false);
            JsonObject _myreturn = GENESIS.connection.web.HttpRequestJsonObject(myUrl, copymap, "");
            // Log to API logs
            local.createAPILogs("S2S", "CREATE ORDER", myUrl, copymap.toString(), _myreturn.toString());

            SS.put(0,ObjectJsonUtils.JSON_String(_myreturn, "CODE"));
            SS.put(1,ObjectJsonUtils.JSON_String(_myreturn, "MESSAGE"));
            SS.put(2,ObjectJsonUtils.JSON_String(_myreturn, "URL"));
            SS.put(3,ObjectJsonUtils.JSON_String(_myreturn, "HUBURL"));
            SS.put(4,ObjectJsonUtils.JSON_String(_myreturn, "URLCODE"));


        }
        catch (Exception e) { SS.put(0,"NULL"); SS.put(1,"[ERROR]" + e.getMessage()); }

        return SS;
    }

    /**
     * Tells the application server that the Shop2Shop payment paycode (sent as txnid) now belongs
     * to docno. The payment's original till, company, branch, device and transaction type go under
     * the base_ keys. Only CODE and MESSAGE are returned.
     */
    public SparseArray<String> S2S_UpdatePaymentDocno(hubDB local, String shopcode, String paycode, String _old_txtp, String docno, String _old_till, String _old_co, String _old_branch, String _old_deviceid)
    {
        SparseArray<String> SS = new SparseArray<>();

        try
        {
            if (shopcode.isEmpty()) { SS.put(0,"NULL"); SS.put(1,"The shop code is missing"); return SS; }
            if (docno.isEmpty()) { SS.put(0,"NULL"); SS.put(1,"The document number is missing."); return SS; }

            String myUrl = GENESIS.connection.ServerURL + "V2/Shop2Shop/UPDATE-PAYMENT-DOCNO";

            ListMultimap<String, String> _params = ArrayListMultimap.create();

            _params.put("shopcode", shopcode);
            _params.put("base_docno", docno);
            _params.put("base_txtp", _old_txtp);
            _params.put("base_till", _old_till);
            _params.put("base_co", _old_co);
            _params.put("base_branch", _old_branch);
            _params.put("base_deviceid", _old_deviceid);
            _params.put("txnid", paycode);

            ListMultimap<String, String> copymap = GENESIS.connection.AddGlobalParams(_params, false);
            JsonObject _myreturn = GENESIS.connection.web.HttpRequestJsonObject(myUrl, copymap, "");
            // Log to API logs
            local.createAPILogs("S2S", "UPDATE ORDER", myUrl, copymap.toString(), _myreturn.toString());

            SS.put(0,ObjectJsonUtils.JSON_String(_myreturn, "CODE"));
            SS.put(1,ObjectJsonUtils.JSON_String(_myreturn, "MESSAGE"));

        }
        catch (Exception e) { SS.put(0,"NULL"); SS.put(1,"[ERROR]" + e.getMessage()); }

        return SS;
    }

    /**
     * Sends a payment prompt straight to a Shop2Shop card terminal. It takes a bearer token from
     * S2S_AUTH and posts amount in cents, reference, print and tip options and a polling timeout
     * to the terminal's prompt endpoint. HTTP 200 gives "0"/"Success"; any other status gives
     * "E-0006" with the reply's Message or a default text. The call returns once the terminal
     * accepts the prompt; the payment outcome is not part of this result.
     */
    public SparseArray<String> S2S_CardDevice(hubDB local, SysCardDevice device, String shopcode, String docno, double value)
    {
        SparseArray<String> SS = new SparseArray<>();

        try
        {
            if (shopcode.isEmpty()) { SS.put(0,"NULL"); SS.put(1,"The shop code is missing"); return SS; }
            if (docno.isEmpty()) { SS.put(0,"NULL"); SS.put(1,"Couldn't generate a payment reference. Please try again."); return SS; }
            if (device==null) { SS.put(0,"NULL"); SS.put(1,"Please select a card device."); return SS; }

            String showSlip = Utils.Number_Map_String(GENESIS.SYS_Param, 724); // For the skipPrint parameter
            boolean promptBeforePrint = Utils.Number_Map_String(GENESIS.SYS_Param, 727).equalsIgnoreCase("Y"); // For the tipOptions showTip parameter

            String _curl_t = Utils.Number_Map_String(GENESIS.SYS_Param, 224);
            // An empty parameter 224 falls back to a fixed card-service base URL.
            if (_curl_t.isEmpty()==true) { _curl_t= "https://qa-card-service.shoptoshop.co.za/"; }

            String _d_terminalid = device.DEVICEID;

            Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 725));
            // Setting 726 is the timeoutSeconds sent to the terminal, with 30 as the floor, so 10
            // becomes 30.
            int CardPollingTimeout = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 726));

            if (CardPollingTimeout < 30) {CardPollingTimeout = 30; }

            //::VALUE CONVERSION
            String _un_value = String.valueOf(Math.round(100 * value));

            //::GET AUTH TOKEN
            SparseArray<String> SS_AUTH = Utils.AuthS2S(local, true);
            // The token is used as S2S_AUTH returns it. An empty token goes out as a bare "Bearer
            // " header, and the status code then decides the reply.
            String _auth_t_token = Utils.Number_Map_String(SS_AUTH,2);

            //::CALL SHOP2SHOP SERVER ENDPOINTS
            OkHttpClient client = Utils.getUnsafeOkHttpClient(GENESIS.NET_TIMEOUT);
            MediaType mediaType = MediaType.parse("application/json");

            //::CALL TERMINAL ENDPOINTS
            if (_curl_t.endsWith("api/terminal/")==false) { _curl_t += "api/pos/terminal/"; }

            //::PROMPT PAYMENT
            JSONObject requestBody2 = new JSONObject();
            JSONObject innerRequestBody2 = new JSONObject();

            // Both flags are inverted. Parameter 727 "Y" gives showTip false, and parameter 724
            // "Y" gives skipPrint false, which means the slip is printed.
            innerRequestBody2.put("showTip", !promptBeforePrint);
            // The cents string goes back through String2Int, so the JSON amount is a number, for
            // example 1999.
            requestBody2.put("amount", Utils.String2Int(_un_value));
            requestBody2.put("reference", docno);
            requestBody2.put("skipPrint", !showSlip.equalsIgnoreCase("Y"));
            requestBody2.put("readOnly", true);
            requestBody2.put("paymentPromptType", 0);
            requestBody2.put("timeoutSeconds", CardPollingTimeout);
            requestBody2.put("tipOptions", innerRequestBody2);

            RequestBody body2 = RequestBody.create(requestBody2.toString(), mediaType);
            String myUrl2 = Utils.CombineURL(_curl_t, _d_terminalid + "/prompt");
            Request request2 = new Request.Builder()
                    .url(myUrl2)
                    .method("POST", body2)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + _auth_t_token)
                    .build();

            try (Response response = client.newCall(request2).execute())
            {
                assert response.body() != null;
                String myResp = response.body().string();
                local.createAPILogs("S2S", "CARD REQUEST", myUrl2, requestBody2.toString(), myResp);

                // A reply that is not a JSON object leaves message empty, so failures fall back to
                // the default text.
                String message = ""; // Default message
                try
                {
                    JsonObject zMsg = JsonParser.parseString(myResp).getAsJsonObject();
                    message = ObjectJsonUtils.JSON_String(zMsg, "Message");
                } catch (Exception e)
                {
                    e.fillInStackTrace();
                }

                if (response.code() == 200)
                {
                    SS.put(0, "0");
                    SS.put(1, "Success");
                }
                else
                {
                    SS.put(0, "E-0006");
                    if (message.isEmpty()) {
                        SS.put(1, "Couldn't connect to the card device. Please try again.");
                    } else {
                        SS.put(1, message);
                    }
                }
            }

        }
        catch (Exception e)
        {
            SS.put(0,"NULL");
            SS.put(1,"[ERROR]" + e.getMessage());
        }

        return SS;
    }

    /**
     * Opens the Shop2Shop card-pay page through an ACTION_VIEW intent and returns "0"/"Waiting"
     * right after launch. The outcome can only come back through the receipt launcher's callback.
     * Here parameter 727 goes straight into showTip, and skipPrint is true unless parameter 724 is
     * "Y". docno is added to the query without encoding.
     */
    public SparseArray<String> S2S_CardDevice_Intent(String shopcode, String docno, double value, ActivityResultLauncher<Intent> receipt)
    {
        SparseArray<String> SS = new SparseArray<>();

        try
        {
            if (shopcode.isEmpty()) { SS.put(0,"NULL"); SS.put(1,"The shop code is missing"); return SS; }
            if (docno.isEmpty()) { SS.put(0,"NULL"); SS.put(1,"Couldn't generate a payment reference. Please try again."); return SS; }

            String showSlip = Utils.Number_Map_String(GENESIS.SYS_Param, 724); // For the skipPrint parameter
            boolean promptBeforePrint = Utils.Number_Map_String(GENESIS.SYS_Param, 727).equalsIgnoreCase("Y"); // For the tipOptions showTip parameter

            Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 725));
            Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 726));


            // Amount in cents, for example 12.5 becomes 1250.
            int val = Utils.String2Int(String.valueOf(Math.round(100 * value)));

            String url = "https://www.t2p.s2s.co.za/cardpay?";

            String s2s_url = url + "amount=" + val + "&reference=" + docno + "&orderId=&showTip=" + promptBeforePrint + "&skipPrint=" + !showSlip.equalsIgnoreCase("Y");

            // Creating the Intent
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s2s_url));
            receipt.launch(intent);

            // Set the result
            SS.put(0, "0");
            SS.put(1, "Waiting");


        }
        catch (Exception e)
        {
            SS.put(0,"NULL");
            SS.put(1,"[ERROR]" + e.getMessage());
        }

        return SS;
    }

    /**
     * Asks the application server to send a card payment request to the terminal, using
     * HttpRequestJsonObject_Notime. The call waits without a timeout, can be aborted with
     * CancelNetRequest, and gets the "13"-family replies for network problems. Both timeouts have
     * a floor of 30 seconds. The result can be null in the cases described for
     * HttpRequestJsonObject_Notime.
     */
    public JsonObject S2S_CardDevice_Genesis(SysCardDevice CardDevice, String SHOPCODE, String DOCNO, String REFERENCE, double AMOUNT) {
        try {
            if (SHOPCODE.isEmpty()) {
                return ObjectJsonUtils.JsonResponseJson("NULL", "The shop code is missing");
            }

            if (DOCNO.isEmpty()) {
                return ObjectJsonUtils.JsonResponseJson("NULL", "The document number is missing");
            }

            // Parameter 209 is sent as the queue, the same parameter S2S_GetTerminals uses to find
            // the SysRabbitMQMaster record.
            String QUEUE = Utils.Number_Map_String(GENESIS.SYS_Param, 209);
            String CARD_PRINT_SLIP = Utils.Number_Map_String(GENESIS.SYS_Param, 724);
            String SHOW_TIPS = Utils.Number_Map_String(GENESIS.SYS_Param, 727);

            int TIMEOUT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 725));
            int DEVICE_TIMEOUT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 726));

            if (TIMEOUT < 30) {
                TIMEOUT = 30;
            }

            if (DEVICE_TIMEOUT < 30) {
                DEVICE_TIMEOUT = 30;
            }

            Log.e("TIMEOUT", TIMEOUT + " Sec");

            // Math.round gives a long, so the cents string does not wrap the way an int cast
            // would; 2500.755 becomes "250076".
            var AMOUNT_CENTS = String.valueOf(Math.round(AMOUNT * 100));
            var TERMINALID = CardDevice.DEVICEID;

            // A null CardDevice throws on the line above and comes back as an "X" reply.
            var URL = GENESIS.connection.ServerURL + "V2/Local-TERMINAL-PUT/REQUEST_CARD_PAYMENT";
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("shopcode", SHOPCODE);
            params.put("reference", REFERENCE);
            params.put("docno", DOCNO);
            params.put("terminalid", TERMINALID);
            params.put("platform", "S2S");
            params.put("amount_cents", AMOUNT_CENTS);
            params.put("queue", QUEUE);
            params.put("card_print_slip", CARD_PRINT_SLIP);
            params.put("show_tips", SHOW_TIPS);
            params.put("timeout", String.valueOf(TIMEOUT));
            params.put("device_timeout", String.valueOf(DEVICE_TIMEOUT));
            return HttpRequestJsonObject_Notime(URL, GENESIS.connection.AddGlobalParams(params, false), "");
        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X", "[ERROR]" + e.getMessage());
        }
    }

    /**
     * Returns code "0" with the message "[ERROR]". S2S_CloseOrder_Thread shows a toast only for a
     * non-"0" or empty code, so this result produces no toast.
     */
    public SparseArray<String> S2S_CloseOrder(hubDB myDB, String DOCNO) {
        SparseArray<String> result = new SparseArray<>();
        try {
            result.put(0,"0");
            result.put(1,"[ERROR]");
        } catch (Exception e) {
            result.put(0, "NULL");
            result.put(1, "[ERROR]" + e.getMessage());
        }
        return result;
    }

    /**
     * Same pattern as PayCloud_CloseOrder_Thread: S2S_CloseOrder runs on the io scheduler, and a
     * toast appears on the main thread only when the code is not "0". Nothing keeps the
     * subscription, and it can be started from any thread because subscribeOn and observeOn set
     * the threads.
     */
    public void S2S_CloseOrder_Thread(MyAppActivity curActivity, hubDB myDB, String DOCNO) {
        Observable<SparseArray<String>> resultObservable = Observable.fromCallable(() -> {
            SparseArray<String> RESULT = new SparseArray<String>();
            try {
                // An exception here becomes "E-0006" with its message.
                return S2S_CloseOrder(myDB, DOCNO);
            } catch (Exception e) {
                e.fillInStackTrace();
                RESULT.put(0, "E-0006");
                RESULT.put(1, e.getMessage());
                RESULT.put(2, "");
                return RESULT;
            }
        });
        Observer<SparseArray<String>> resultObserver = new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SparseArray<String> SWITCH) {
                try {
                    String CODE = Utils.Number_Map_String(SWITCH, 0);
                    String MESSAGE = Utils.Number_Map_String(SWITCH, 1);
                    if (!CODE.isEmpty()) {
                        if (!CODE.equalsIgnoreCase("0")) {
                            Toast.makeText(curActivity, "Payment error: " + MESSAGE, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(curActivity, "Payment error: " + MESSAGE, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(curActivity, "Payment error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(curActivity, "Payment error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {

            }
        };
        resultObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObserver);
    }

    /**
     * Shows the consent-registration QR for a Shop2Shop link on the customer LCD and in its own
     * dialog; no stream is opened. The dialog is local, not SSE_WINDOW, so the SSE teardown does
     * not touch it, and dismissing only clears the caller's display. Open hands URL to onBypass,
     * retransmit asks the caller to retry, and print is shown only when ALLOWPRINT is true.
     */
    public void S2S_REGISTER_QR(MyAppActivity curActivity, boolean ALLOWPRINT, String TOKEN, String URL, String EXPIRY_TIME, SSE_CALLBACK resultListener) {
        int QR_WIDTH = 300;
        int QR_HEIGHT = 300;

        Bitmap bitmap_QR = null;
        try {
            // A QR failure leaves bitmap_QR null; the LCD and dialog steps below then run with it.
            bitmap_QR = Utils.GenerateQRCode(URL, QR_WIDTH, QR_HEIGHT);
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        try {
            Instant parsedInstant = null;
            String EXPTIME = EXPIRY_TIME;
            try {
                // An ISO-8601 instant, such as one ending in Z, is shown in the device's time zone
                // as yyyy/MM/dd HH:mm:ss. Text that does not parse is shown as given.
                parsedInstant = Instant.parse(EXPIRY_TIME);
                String desiredFormat = "yyyy/MM/dd HH:mm:ss";
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(desiredFormat).withZone(ZoneId.systemDefault());
                EXPTIME=formatter.format(parsedInstant);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            int PIX_WIDTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 912));
            int PIX_HEIGHT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 913));

            // Same 40-pixel floor for the LCD image as the SSE waits.
            if (PIX_HEIGHT < 40) {
                PIX_HEIGHT = 40;
            }
            try {

                if (PIX_WIDTH < 40) {
                    PIX_WIDTH = 40;
                }
                int W = PIX_WIDTH;
                int H = PIX_HEIGHT;
                Bitmap resized_qr = Utils.resizeBitmap(bitmap_QR, W, H, true);
                curActivity.lcd.SetLCDImage(resized_qr);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            GenesisDialog SSE_WINDOW = new GenesisDialog(curActivity, Gravity.CENTER);
            SSE_WINDOW.setContentView(R.layout.dialog_s2s_reg);

            TextView dlg_title = (TextView) SSE_WINDOW.findViewById(R.id.title);
            TextView dlg_message = (TextView) SSE_WINDOW.findViewById(R.id.message);

            ImageButton dlg_btn_close = (ImageButton) SSE_WINDOW.findViewById(R.id.btnClose);
            Button dlg_btn_print = (Button) SSE_WINDOW.findViewById(R.id.btnPrint);
            Button dlg_btn_retrasmit = (Button) SSE_WINDOW.findViewById(R.id.btnRetransmit);
            Button dlg_btn_open = (Button) SSE_WINDOW.findViewById(R.id.btnOpen);

            // The open button needs a URL. A null URL throws here, and onThrowable receives the
            // exception.
            if (URL.isEmpty()) {
                dlg_btn_open.setVisibility(View.GONE);
            } else {
                dlg_btn_open.setVisibility(View.VISIBLE);
            }

            if (ALLOWPRINT) {
                dlg_btn_print.setVisibility(View.VISIBLE);
            } else {
                dlg_btn_print.setVisibility(View.GONE);
            }

            // Both buttons dismiss first and then call back, so the caller acts with the dialog
            // already closed.
            dlg_btn_retrasmit.setOnClickListener(sSE_WINDOW -> {
                SSE_WINDOW.dismiss();
                resultListener.onRetransmit();
            });

            dlg_btn_open.setOnClickListener(sSE_WINDOW -> {
                SSE_WINDOW.dismiss();
                resultListener.onBypass(URL);
            });

            dlg_btn_close.setOnClickListener(sSE_WINDOW -> SSE_WINDOW.dismiss());

            ImageView SSE_IMAGE = (ImageView) SSE_WINDOW.findViewById(R.id.dvIMG);

            try {
                SSE_IMAGE.setImageBitmap(bitmap_QR);
            } catch (Exception e) {
                SSE_IMAGE.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.s2s_logo));
                e.fillInStackTrace();
            }
            SSE_IMAGE.setVisibility(View.VISIBLE);

            SSE_IMAGE.setOnClickListener(sSE_IMAGE -> resultListener.onLCDRefreshURL(URL));

            var HTML = "<h2>Scan QR And Complete Consent Form.</h2> <br><br>Token: <b>" + TOKEN + "</b><br>Expiry Time: <b>" + EXPTIME + "</b>";
            dlg_message.setText(Utils.fromHtml(HTML));
            dlg_message.setVisibility(View.VISIBLE);
            dlg_title.setText(Utils.fromHtml("<b>Point Of Sale Consent</b>"));

            // Only the display text is cleared on dismiss, because this dialog has no stream or
            // timer.
            SSE_WINDOW.setOnDismissListener(dialog -> {
                try {
                    resultListener.onUpdateDisplay("");
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            dlg_btn_print.setOnClickListener(view -> resultListener.onPrint());

            SSE_WINDOW.show();
        } catch (Exception e) {
            resultListener.onThrowable(e);
        }
    }

    /**
     * Shop2Shop QR payment wait: shows the QR for QR_CONTENT, then listens on the server's
     * Shop2Shop stream keyed by shop code and DOCNO. Unlike the PayCloud waits, every row of a "0"
     * event goes to onComplete with no STATUS check. Errors, unreadable events and stream failures
     * call onError, start S2S_CloseOrder_Thread and dismiss the dialog. A normal stream close
     * shows "..." on the caller's display.
     */
    public void S2S_SSE_WAIT_QR(MyAppActivity curActivity, hubDB myDB, SysTender CURTENDER, String SHOPCODE, String DOCNO, double AMOUNT, String QR_CONTENT, SSE_CALLBACK result_callback) {
        try {
            int QR_WIDTH = 300;
            int QR_HEIGHT = 300;

            Bitmap bitmap_QR = null;
            try {
                bitmap_QR = Utils.GenerateQRCode(QR_CONTENT, QR_WIDTH, QR_HEIGHT);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            int PIX_WIDTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 912));
            int PIX_HEIGHT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 913));

            if (PIX_HEIGHT < 40) {
                PIX_HEIGHT = 40;
            }
            try {
                if (PIX_WIDTH < 40) {
                    PIX_WIDTH = 40;
                }
                int W = PIX_WIDTH;
                int H = PIX_HEIGHT;
                Bitmap resized_qr = Utils.resizeBitmap(bitmap_QR, W, H, true);
                curActivity.lcd.SetLCDImage(resized_qr);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            int Timeout = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 725));

            // Setting 725 is used when it is 70 or more; 40 becomes 300 and 90 stays 90, giving
            // 300000 ms and 90000 ms.
            if (Timeout < 70) {
                Timeout = 300;
            }

            curActivity.SSE_TIMEOUT = Timeout * 1000L;

            var URL = GENESIS.connection.ServerURL + "V2/SSE-SHOP2SHOP?shopcode=" + SHOPCODE + "&reference=" + DOCNO;
            // The stream client comes from Utils.getUnsafeOkHttpClient with argument 0, cast to
            // Call.Factory for EventSources.createFactory.
            var SSE = EventSources.createFactory((Call.Factory) Utils.getUnsafeOkHttpClient(0));
            EventSourceListener SSE_LISTENER = new EventSourceListener() {
                @Override
                public void onOpen(EventSource eventSource, Response response) {
                    Log.d("S2S", "SSE connection opened");
                    curActivity.SSE_startCloseTimer();
                }

                @Override
                public void onEvent(EventSource eventSource, String id, String type, String data) {
                    try {
                        Log.d("GENESIS-SYSTEMS", "[S2S] " + data);
                        // One second off SSE_COUNT per event received, as in the other waits.
                        curActivity.SSE_COUNT = curActivity.SSE_COUNT - 1000L;
                        if (curActivity.SSE_COUNT > 0) {
                            long REMAINING_SEC = curActivity.SSE_COUNT / 1000;
                            result_callback.onUpdateDisplay("<strong>" + REMAINING_SEC + "</strong> Seconds Remaining...");
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    try {
                        JsonObject JSONObj_RESPONSE=JsonParser.parseString(data).getAsJsonObject();
                        String CODE = ObjectJsonUtils.JSON_String(JSONObj_RESPONSE, "CODE");
                        String MESSAGE = ObjectJsonUtils.JSON_String(JSONObj_RESPONSE, "MESSAGE");

                        // A "0" event with an empty RESULT is ignored and the wait goes on. A
                        // missing RESULT is null, throws on isEmpty and takes the C-102 path.
                        if (CODE.equalsIgnoreCase("0")) {
                            JsonArray JSON_RESULT = JSONObj_RESPONSE.getAsJsonArray("RESULT");
                            if (!JSON_RESULT.isEmpty()) {
                                for (int i = 0; i < JSON_RESULT.size(); i++) {
                                    JsonObject JSON = JSON_RESULT.get(i).getAsJsonObject();
                                    result_callback.onComplete(JSON.toString());
                                }
                            }
                        } else {
                            result_callback.onError(CODE, MESSAGE);
                            // The close request is posted to the main looper from the OkHttp
                            // callback thread.
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable finalAction = () -> {
                                S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                                Log.e("S2S", "ERROR_MESSAGE: " + MESSAGE);
                            };
                            mainHandler.post(finalAction);
                            curActivity.SSE_cancelCloseTimer();
                            if (curActivity.SSE_WINDOW != null) {
                                curActivity.SSE_WINDOW.dismiss();
                            }
                        }
                    } catch (Exception Ex) {
                        result_callback.onError("C-102", Ex.getMessage());
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable finalAction = () -> {
                            S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                            Log.e("S2S", "ERROR_MESSAGE: " + Ex.getMessage());
                        };
                        mainHandler.post(finalAction);
                        curActivity.SSE_cancelCloseTimer();
                        if (curActivity.SSE_WINDOW != null) {
                            curActivity.SSE_WINDOW.dismiss();
                        }
                    }
                }

                @Override
                public void onClosed(EventSource eventSource) {
                    Log.d("S2S", "SSE connection close");
                    result_callback.onUpdateDisplay("...");
                }

                @Override
                public void onFailure(EventSource eventSource, Throwable t, Response response) {
                    // A failed HTTP response arrives without a throwable
                    String ERROR = t != null ? t.getMessage() : (response != null ? response.message() : "");
                    Log.d("S2S", "err:" + ERROR);
                    result_callback.onError("C-101", ERROR);
                    S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                    curActivity.SSE_cancelCloseTimer();
                    if (curActivity.SSE_WINDOW != null) {
                        curActivity.SSE_WINDOW.dismiss();
                    }
                    // The error dialog is posted to the main looper because this callback runs on
                    // an OkHttp thread.
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable finalAction = () -> {
                        curActivity.dlg.ErrorDialog(ERROR);
                    };
                    mainHandler.post(finalAction);
                }
            };

            Request REQ_SSE = new Request.Builder().url(URL).build();
            // The stream starts here, before SSE_WINDOW is assigned below. The listener checks
            // SSE_WINDOW for null before dismissing.
            curActivity.SSE_ES = SSE.newEventSource(REQ_SSE, SSE_LISTENER);

            curActivity.SSE_WINDOW = new GenesisDialog(curActivity, Gravity.CENTER);
            curActivity.SSE_WINDOW.setContentView(R.layout.dialog_sse_check);

            TextView dlg_title = (TextView) curActivity.SSE_WINDOW.findViewById(R.id.title);
            TextView dlg_message = (TextView) curActivity.SSE_WINDOW.findViewById(R.id.message);

            ImageButton dlg_btn_close = (ImageButton) curActivity.SSE_WINDOW.findViewById(R.id.btnClose);
            Button dlg_btn_print = (Button) curActivity.SSE_WINDOW.findViewById(R.id.btnPrint);
            Button dlg_btn_retrasmit = (Button) curActivity.SSE_WINDOW.findViewById(R.id.btnRetransmit);

            // Retransmit dismisses first, so the dismiss listener cancels this stream before the
            // caller starts a new attempt.
            dlg_btn_retrasmit.setOnClickListener(view -> {
                curActivity.SSE_WINDOW.dismiss();
                result_callback.onRetransmit();
            });

            dlg_btn_close.setOnClickListener(view -> {
                curActivity.SSE_WINDOW.dismiss();
            });

            ImageView SSE_IMAGE = (ImageView) curActivity.SSE_WINDOW.findViewById(R.id.dvIMG);
            GifImageView imgGif = (GifImageView) curActivity.SSE_WINDOW.findViewById(R.id.imgGif);
            ProgressBar pl = (ProgressBar) curActivity.SSE_WINDOW.findViewById(R.id.progressBar);

            try {
                SSE_IMAGE.setImageBitmap(bitmap_QR);
            } catch (Exception e) {
                SSE_IMAGE.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.s2s_logo));
                e.fillInStackTrace();
            }

            SSE_IMAGE.setVisibility(View.VISIBLE);
            imgGif.setVisibility(View.GONE);

            // Tapping the QR re-sends QR_CONTENT to the LCD through the caller.
            SSE_IMAGE.setOnClickListener(view -> {
                result_callback.onLCDRefreshURL(QR_CONTENT);
            });

            pl.setVisibility(View.GONE);

            curActivity.SSE_WINDOW_Message_timer = (TextView) curActivity.SSE_WINDOW.findViewById(R.id.message_timer);
            curActivity.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);

            var HTML = "<h2>Scan QR And Pay <b>" + Utils.format2Decimal(Utils.sg_RoundTo(AMOUNT, 2)) + "</b></h2><<br>Ref: <b>" + DOCNO + "</b><br>QR CODE: <b>" + QR_CONTENT + "</b>";
            dlg_message.setText(Utils.fromHtml(HTML));
            dlg_message.setVisibility(View.VISIBLE);
            if (CURTENDER != null) {
                dlg_title.setText(Utils.fromHtml("<b>" + CURTENDER.TENDERDESC + "</b>"));
            } else {
                dlg_title.setText(Utils.fromHtml("<b>Shop2Shop</b>"));
            }

            // Same teardown as the PayCloud waits: clear display, cancel stream, stop timer, drop
            // handler messages.
            curActivity.SSE_WINDOW.setOnDismissListener(dialog -> {
                try {
                    result_callback.onUpdateDisplay("");
                    if (curActivity.SSE_ES != null) {
                        curActivity.SSE_ES.cancel();
                    }
                    curActivity.SSE_cancelCloseTimer();
                    curActivity.SSE_HANDLER.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            dlg_btn_print.setOnClickListener(view -> result_callback.onPrint());

            curActivity.SSE_WINDOW.show();
        } catch (Exception e) {
            result_callback.onThrowable(e);
        }
    }

    /**
     * Card version of the Shop2Shop wait. It uses the same stream, countdown and error handling as
     * S2S_SSE_WAIT_QR, and every row of a "0" event goes to onComplete. cdvc is optional and only
     * adds the terminal id to the prompt. tndr sets the title, with "Shop2Shop" when it is null.
     */
    public void S2S_SSE_WAIT(final MyAppActivity curActivity, hubDB myDB, SysCardDevice cdvc, SysTender tndr, String SHOPCODE, String DOCNO, double DUE_AMT, SSE_CALLBACK callback) {
        try {

            // System setting 725: timeout in seconds; values below 70 fall back to 300
            int SSE_TIMEOUT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 725));
            // Same 70-second floor with a 300-second fallback as the QR wait.
            if (SSE_TIMEOUT < 70) SSE_TIMEOUT = 300;
            curActivity.SSE_TIMEOUT = SSE_TIMEOUT * 1000L;


            String SSE_server_url = GENESIS.connection.ServerURL + "V2/SSE-SHOP2SHOP?shopcode=" + SHOPCODE + "&reference=" + DOCNO;
            // This local client shadows the long_client field. Its zero read timeout keeps the
            // stream open until a close, failure or cancel.
            final OkHttpClient long_client = new OkHttpClient.Builder()
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .build();
            final Request request;
//build request call
            request = new Request.Builder().url(SSE_server_url).build();



            EventSourceListener listener = new EventSourceListener() {
                @Override
                public void onOpen(EventSource eventSource, Response response) {
                    Log.d("S2S", "SSE connection opened");
                    curActivity.SSE_startCloseTimer();
                }

                @Override
                public void onEvent(EventSource eventSource, String id, String type, String data) {
                    // Each event counts down the remaining wait time shown to the user
                    try {

                        Log.d("GENESIS-SYSTEMS", "[S2S] " + data);

                        // Each event takes 1000 ms off SSE_COUNT, so the label shows the count
                        // left after that event.
                        curActivity.SSE_COUNT -= 1000;
                        if (curActivity.SSE_COUNT > 0) {
                            long remainingTime = curActivity.SSE_COUNT / 1000;
                            callback.onUpdateDisplay("<strong>" + remainingTime + "</strong> Seconds Remaining...");
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    // Payload: { "CODE": ..., "MESSAGE": ..., "RESULT": [ ... ] }; CODE "0" means success
                    try {

                        JsonObject jsonData = JsonParser.parseString(data).getAsJsonObject();
                        String CODE = ObjectJsonUtils.JSON_String(jsonData, "CODE");
                        String MESSAGE = ObjectJsonUtils.JSON_String(jsonData, "MESSAGE");
                        // Only CODE "0" (any case) passes rows on; every other code ends the wait
                        // and closes the order.
                        if (CODE.equalsIgnoreCase("0")) {
                            JsonArray RESULTArray = jsonData.getAsJsonArray("RESULT");
                            if (!RESULTArray.isEmpty()) {
                                for (int x = 0; x < RESULTArray.size(); x++) {
                                    JsonObject row = RESULTArray.get(x).getAsJsonObject();
                                    callback.onComplete(row.toString());
                                }
                            }


                        } else {
                            callback.onError(CODE, MESSAGE);
                            String ERROR_MESSAGE = MESSAGE;
                            new Handler(Looper.getMainLooper()).post(() -> {
                                S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                                Log.e("S2S", "ERROR_MESSAGE: " + ERROR_MESSAGE);

                            });
                            curActivity.SSE_cancelCloseTimer();

                            if (curActivity.SSE_WINDOW != null) {
                                curActivity.SSE_WINDOW.dismiss();
                            }

                        }

                    } catch (Exception ee) {


                        callback.onError("C-102", ee.getMessage());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                            Log.e("S2S", "ERROR_MESSAGE: " + ee.getMessage());

                        });
                        curActivity.SSE_cancelCloseTimer();

                        if (curActivity.SSE_WINDOW != null) {
                            curActivity.SSE_WINDOW.dismiss();
                        }


                    }
                }

                @Override
                public void onClosed(EventSource eventSource) {
                    Log.d("S2S", "SSE connection close");
                }

                @Override
                public void onFailure(EventSource eventSource, Throwable t, Response response) {

                    // t.getMessage() is read directly here, where S2S_SSE_WAIT_QR first checks t
                    // for null.
                    Log.d("S2S", "err:" + t.getMessage());
                    callback.onError("C-101", t.getMessage());

                    S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                    curActivity.SSE_cancelCloseTimer();
                    if (curActivity.SSE_WINDOW != null) {
                        curActivity.SSE_WINDOW.dismiss();
                    }
                    // The error dialog is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        curActivity.dlg.ErrorDialog(t.getMessage());

                    });

                }

            };


            // The stream starts connecting here, before the dialog below is created.
            curActivity.SSE_ES = EventSources.createFactory(long_client).newEventSource(request, listener);


            curActivity.SSE_WINDOW = new GenesisDialog(curActivity, Gravity.CENTER);
            curActivity.SSE_WINDOW.setContentView(R.layout.dialog_sse_check);
            TextView title = curActivity.SSE_WINDOW.findViewById(R.id.title);
            TextView subTitle = curActivity.SSE_WINDOW.findViewById(R.id.message);
            ImageButton btnClose = curActivity.SSE_WINDOW.findViewById(R.id.btnClose);
            Button btnPrint = curActivity.SSE_WINDOW.findViewById(R.id.btnPrint);
            Button btnRetransmit = curActivity.SSE_WINDOW.findViewById(R.id.btnRetransmit);
            final ImageView imageIcon = curActivity.SSE_WINDOW.findViewById(R.id.dvIMG);
            imageIcon.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.s2s_logo));
            btnRetransmit.setOnClickListener(vv -> {
                curActivity.SSE_WINDOW.dismiss();
                callback.onRetransmit();

            });

            btnClose.setOnClickListener(v -> {
                curActivity.SSE_WINDOW.dismiss();
            });


            curActivity.SSE_WINDOW_Message_timer = curActivity.SSE_WINDOW.findViewById(R.id.message_timer);
            curActivity.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);


            // The terminal line is shown only when a card device was passed in.
            if (cdvc != null) {
                subTitle.setText(Utils.fromHtml("<strong>Please Tap/Swipe/Insert Card</strong>" + "<br/>" + "<h2>" + Utils.format2Decimal(Utils.sg_RoundTo(DUE_AMT, 2)) + "</h2><br>Terminal: <b>" + cdvc.DEVICEID + "</b><br>Ref: <b>" + DOCNO + "</b>"));
            } else {
                subTitle.setText(Utils.fromHtml("<strong>Please Tap/Swipe/Insert Card</strong>" + "<br/>" + "<h2>" + Utils.format2Decimal(Utils.sg_RoundTo(DUE_AMT, 2)) + "</h2><br>Ref: <b>" + DOCNO + "</b>"));

            }


            subTitle.setVisibility(View.VISIBLE);
            // Print is hidden in the card wait, so its listener below is never reachable from this
            // dialog.
            btnPrint.setVisibility(View.GONE);

            if (tndr != null)
                title.setText(Utils.fromHtml("<b>" + tndr.TENDERDESC + "</b>"));
            else
                title.setText(Utils.fromHtml("<b>Shop2Shop</b>"));

            // Same teardown as the other waits.
            curActivity.SSE_WINDOW.setOnDismissListener(dialog -> {

                try {
                    callback.onUpdateDisplay("");
                    if (curActivity.SSE_ES != null)
                        curActivity.SSE_ES.cancel();

                    curActivity.SSE_cancelCloseTimer();
                    curActivity.SSE_HANDLER.removeCallbacksAndMessages(null);
                } catch (Exception x) {
                    x.fillInStackTrace();

                }


            });


            btnPrint.setOnClickListener(v -> {

                callback.onPrint();


            });
            curActivity.SSE_WINDOW.show();


        } catch (Exception ex) {

            callback.onThrowable(ex);


        }


    }



    /**
     * POSTs an advise action to the transaction engine, pointing at an earlier transaction by
     * wiTrxId and type, with the store details using YOYO_STORE_ID. TILLNO goes in retailerId and
     * RECEIPTNO in posId. A 504, an empty body or a body that is not an object give code "1" with
     * a fixed message; other failures give "1" with the exception text. The call uses long_client
     * with no timeout and can be aborted with CancelNetRequest.
     */
    public JsonObject yoyo_Advice(String WiAction, int wiTrxId, String type, String TRX_NO, String TILLNO, String CASHIERNO, String RECEIPTNO) {
        try {

            final JsonObject REQUEST_PARAMS = new JsonObject();
            REQUEST_PARAMS.add("storeId", new JsonPrimitive(YOYO_STORE_ID));
            REQUEST_PARAMS.add("retailerId", new JsonPrimitive(TILLNO));
            REQUEST_PARAMS.add("cashierId", new JsonPrimitive(CASHIERNO));
            REQUEST_PARAMS.add("posId", new JsonPrimitive(RECEIPTNO));
            REQUEST_PARAMS.add("trxId", new JsonPrimitive(TRX_NO));

            final JsonObject wiTrx = new JsonObject();
            wiTrx.add("wiTrxId", new JsonPrimitive(wiTrxId));

            wiTrx.add("type", new JsonPrimitive(type));

            wiTrx.add("storeTrxDetails", REQUEST_PARAMS);

            final JsonObject YOYO_PAYLOAD = new JsonObject();
            YOYO_PAYLOAD.add("action", new JsonPrimitive(WiAction));
            YOYO_PAYLOAD.add("originalTrx", wiTrx);

            String URL = Utils.CombineURL(YOYO_URL, "wigroup-transactionengine/pos-providers/advise");

            try {
                final okhttp3.HttpUrl parsed = okhttp3.HttpUrl.parse(URL);
                final okhttp3.HttpUrl.Builder builder = Objects.requireNonNull(parsed).newBuilder();

                final Request.Builder request = new Request.Builder().url(builder.build().toString());

                request.addHeader("id", YOYO_ID);
                request.addHeader("password", YOYO_PASSWORD);
                request.addHeader("apiServerVersion", YOYO_VERSION);
                request.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                // Stored in net_request before execute so CancelNetRequest can abort it. It
                // replaces any earlier call held there.
                net_request = this.long_client.newCall(request.post(RequestBody.create(YOYO_PAYLOAD.toString(), MediaType.parse("application/json"))).build());

                try (Response response = net_request.execute()) {

                    // A 504 returns without reading the body; try-with-resources still closes the
                    // response.
                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) return  ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");

                    String resultValue = Objects.requireNonNull(response.body()).string();

                    if (!resultValue.isEmpty()) {
                        try {
                            return JsonParser.parseString(resultValue).getAsJsonObject();
                        } catch (Throwable ex) {
                            return  ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                        }
                    } else return  ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                }
            }catch (Throwable e) {
                // An exception with no message makes requireNonNull throw inside this catch. The
                // outer catch then returns "X" with "[ERROR]null".
                return  ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(e.getMessage()));
            }


        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X", "[ERROR]" + e.getMessage());
        }
    }
    /**
     * Looks up a token by numeric id and the fixed type WICODE, with basket and till details under
     * storeTrxDetails. It logs the request payload at error level and handles errors like
     * yoyo_Advice.
     */
    public JsonObject yoyo_TokenInfo(int tokenId, String BASKETNO, String CASHIERNO, String RECEIPTNO, String TRXNO) {
        try {

            final JsonObject REQUEST_PARAMS = new JsonObject();
            REQUEST_PARAMS.add("storeId", new JsonPrimitive(YOYO_STORE_ID));
            REQUEST_PARAMS.add("basketId", new JsonPrimitive(BASKETNO));
            REQUEST_PARAMS.add("cashierId", new JsonPrimitive(CASHIERNO));
            REQUEST_PARAMS.add("posId", new JsonPrimitive(RECEIPTNO));
            REQUEST_PARAMS.add("trxId", new JsonPrimitive(TRXNO));

            final JsonObject token = new JsonObject();
            token.add("id", new JsonPrimitive(tokenId));

            token.add("type", new JsonPrimitive("WICODE"));

            final JsonObject YOYO_PAYLOAD = new JsonObject();
            YOYO_PAYLOAD.add("token", token);
            YOYO_PAYLOAD.add("storeTrxDetails", REQUEST_PARAMS);

            String URL = Utils.CombineURL(YOYO_URL, "wigroup-transactionengine/pos-providers/token-info");

            try {
                final okhttp3.HttpUrl parsed = okhttp3.HttpUrl.parse(URL);
                final okhttp3.HttpUrl.Builder builder = Objects.requireNonNull(parsed).newBuilder();

                final Request.Builder request = new Request.Builder().url(builder.build().toString());

                request.addHeader("id", YOYO_ID);
                request.addHeader("password", YOYO_PASSWORD);
                request.addHeader("apiServerVersion", YOYO_VERSION);
                request.addHeader("apiClientVersion", GENESIS.APP_VERSION);
                Log.e("Yoyo", YOYO_PAYLOAD.toString());

                net_request = this.long_client.newCall(request.post(RequestBody.create(YOYO_PAYLOAD.toString(), MediaType.parse("application/json"))).build());

                try (Response response = net_request.execute()) {

                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) return  ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");

                    String resultValue = Objects.requireNonNull(response.body()).string();

                    if (!resultValue.isEmpty()) {
                        try {
                            return JsonParser.parseString(resultValue).getAsJsonObject();
                        } catch (Throwable ex) {
                            return  ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                        }
                    } else return  ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                }
            }catch (Throwable e) {
                return  ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(e.getMessage()));
            }


        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X", "[ERROR]" + e.getMessage());
        }
    }

    /**
     * Utilities for integrated payments.
     */

    //YOYO INTEGRATION (START)-------------------------------------------------------------

    public JsonObject yoyo_TokenRedeem(int id, String basket_id,String cashier_id,
                                       String pos_id, String trx_id, List<TrolleyItem> trolley,
                                       int total_amount, int basket_amount){
        // Redeems a token against the trolley. CASHBACK lines, matched on PinType without case,
        // are summed into a separate amount, and every other line becomes a product. total_amount
        // and basket_amount are sent as given. The reply comes back in the same form as
        // yoyo_Advice, including code "1" for network trouble and "X" for local errors, such as a
        // trolley item with a null PinType or LinkCode.
        try {
            // build JSON string
            JsonObject postParam = new JsonObject();

            //TOKEN OBJ
            JsonObject token_obj = new JsonObject();
            token_obj.add("id", new JsonPrimitive(id));
            token_obj.add("type", new JsonPrimitive("WICODE"));

            //STORE TRX DETAILS
            JsonObject storetrx_obj = new JsonObject();
            storetrx_obj.add("storeId", new JsonPrimitive(YOYO_STORE_ID));
            storetrx_obj.add("basketId", new JsonPrimitive(basket_id));
            storetrx_obj.add("trxId", new JsonPrimitive(trx_id));
            storetrx_obj.add("posId", new JsonPrimitive(pos_id));
            storetrx_obj.add("cashierId", new JsonPrimitive(cashier_id));

            //COLLECT PRODUCTS AND CASHBACK AMOUNT
            JsonArray prds_array = new JsonArray();
            double cashback_amount = 0;
            for (TrolleyItem item: trolley){
                // Cashback lines add their VAT-inclusive line totals: lines of 50.0 and 20.0 give
                // 70.0, sent as cashbackAmount 7000. They are never listed as products.
                if(item.PinType.equalsIgnoreCase("CASHBACK")){
                    cashback_amount = cashback_amount + item.LineTotalIncl;
                } else {
                    //ITEMS
                    String item_stockcode = item.StockCode;
                    // A non-empty LinkCode replaces the stock code as the product id sent.
                    if(!item.LinkCode.isEmpty()){
                        item_stockcode = item.LinkCode;
                    }

                    //UNIT PRICE VATINCL (IN CENTS)
                    int unit_prirce_incl = (int) Math.round(Utils.sg_RoundTo(item.Incl, 2) * 100);

                    //PRODUCT OBJ
                    JsonObject prd_obj = new JsonObject();
                    prd_obj.add("id", new JsonPrimitive(item_stockcode));
                    // Quantity is cast to int, which truncates: 2.5 units are sent as 2 and 0.5 as
                    // 0.
                    prd_obj.add("units", new JsonPrimitive(((int) item.Quantity)));
                    prd_obj.add("pricePerUnit", new JsonPrimitive(unit_prirce_incl));

                    //ADD PRODUCT TO PRODUCTS ARRAY
                    prds_array.add(prd_obj);
                }
            }

            //PARAMTERS
            postParam.add("type", new JsonPrimitive("PAYMENT"));
            postParam.add("totalAmount", new JsonPrimitive(total_amount));
            postParam.add("basketAmount", new JsonPrimitive(basket_amount));

            //ADD CASHBACK AMOUNT IF AVAILABLE
            if(cashback_amount > 0){
                int cb_amount = (int) Math.round(Utils.sg_RoundTo(cashback_amount, 2) * 100);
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

                // Stored in net_request so CancelNetRequest can abort the redeem while it waits.
                net_request = net_client.newCall(request);

                //EXECUTE SYNCHRONOUS CALL
                try (Response response = net_request.execute()) {

                    //CHECK SERVER RESPONSE
                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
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
                return ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(thr.getMessage()));
            }

        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X","[ERROR]" + e.getMessage());
        }
    }

    /**
     * POSTs an empty application/json body to the coupon-campaign resource on the voucher base
     * URL. A non-empty camp_id adds it as an extra path segment, and an empty one leaves the path
     * at couponcampaigns. The credential headers are apiId and apiPassword, where the
     * transaction-engine calls use id and password. Error handling matches the other yoyo_
     * methods.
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
                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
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
     * Issues a coupon for a campaign and user reference, asking for a WiCode through the
     * issueWiCode=true query. The mobile number, SMS text and send flag are sent as given. It uses
     * the id and password headers and the shared reply handling.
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
                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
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
     * Issues a coupon with only the campaign and user reference, to the same endpoint as
     * yoyo_Coupons, so no SMS fields are sent.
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
                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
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
     * Issues a gift card with the given balance, passed as the int given, and optional SMS
     * delivery. It posts to the giftcards resource with issueWiCode=true.
     */
    public JsonObject yoyo_GiftCards(String campaign_id, String user_ref, int amount, String mobile_number, String message, boolean send_sms){
        try {
            // build JSON string
            JsonObject postParam = new JsonObject();
            postParam.add("campaignId", new JsonPrimitive(campaign_id));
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
                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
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


    //########################################## YOYO ##########################################


    public JsonObject yoyo_GiftCardsApp(
            String VALUE_CAMPAIGN_ID,
            String VALUE_USER_REF,
            int VALUE_BALANCE,
            String VALUE_STATE_ID
    ){
        // Gift card issue that sends stateId in place of the SMS fields, to the same giftcards
        // endpoint as yoyo_GiftCards. Errors are mapped the same way: "1" for network, empty or
        // unreadable replies and "X" for local failures.
        try {
            JsonObject REQ_JSON = new JsonObject();
            REQ_JSON.add("campaignId", new JsonPrimitive(VALUE_CAMPAIGN_ID));
            REQ_JSON.add("balance", new JsonPrimitive(VALUE_BALANCE));
            REQ_JSON.add("userRef", new JsonPrimitive(VALUE_USER_REF));
            REQ_JSON.add("stateId", new JsonPrimitive(VALUE_STATE_ID));

            String get_host = Utils.CombineURL(YOYO_VOUCHER_URL,"cvs-issuer/rest/giftcards?issueWiCode=true");
            try {
                HttpUrl.Builder urlBuilder = Objects.requireNonNull(HttpUrl.parse(get_host)).newBuilder();
                Request.Builder NETRequest = new Request.Builder().url(urlBuilder.build().toString());
                NETRequest.addHeader("id", YOYO_ID);
                NETRequest.addHeader("password", YOYO_PASSWORD);
                NETRequest.addHeader("apiServerVersion", YOYO_VERSION);
                NETRequest.addHeader("apiClientVersion", GENESIS.APP_VERSION);
                // Kept in a local and also stored in net_request so CancelNetRequest can reach it.
                Call call_request = long_client.newCall(NETRequest.post(RequestBody.create(REQ_JSON.toString(), MediaType.parse("application/json"))).build());
                net_request = call_request;
                try (Response respNET = call_request.execute()) {
                    if (respNET.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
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
                // A message-less exception makes requireNonNull throw inside this catch, and the
                // outer catch returns "X".
                error_msg_sb.append(Objects.requireNonNull(net_ex.getMessage()));
                return ObjectJsonUtils.JsonResponseJson("1", error_msg_sb.toString());
            }
        } catch (Exception ERR) {
            return ObjectJsonUtils.JsonResponseJson("X", ("[ERROR]" + ERR.getMessage()));
        }
    }


    /**
     * Records a transactional earn event for a customer known by ALIAS on the earn gateway base
     * URL. It authenticates with the consumer id and API key headers, not the id and password
     * pair. remote_int true sends store type "WIGROUP", and false sends "REMOTE". VALUE_TRAN_VALUE
     * is sent as given.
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
            // The store type comes only from remote_int.
            store_obj.add("type", new JsonPrimitive( remote_int ? "WIGROUP" :"REMOTE"));
            store_obj.add("reference", new JsonPrimitive(VALUE_STORE));
            //user section
            JsonObject user_obj = new JsonObject();
            user_obj.add("type", new JsonPrimitive("ALIAS"));
            user_obj.add("reference", new JsonPrimitive(VALUE_ALIAS));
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
                    if (respNET.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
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
     * Same earn event as yoyo_EarnGatewayStandard, but the customer is identified by USERREF with
     * VALUE_USER instead of by alias.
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
                    if (respNET.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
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
     * Creates a wallet user with an external id and contact details on the wallet base URL, using
     * the apiId and apiPassword headers. Errors map the same way as the other yoyo_ calls.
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
                    if (respNET.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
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
     * Fetches a user's balance by POSTing an empty JSON object, the text {}, to the user's balance
     * path. VALUE_USER_ID is added to the path without encoding, so an id containing a slash
     * changes the path.
     */
    public JsonObject yoyo_GetBalance(
            String VALUE_USER_ID
    ){
        try {
            JsonObject REQ_JSON = new JsonObject();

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
                    if (respNET.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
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
     * Reads a wallet by wallet id rather than by user id, with the same {} body and headers as
     * yoyo_GetBalance.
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
                    if (respNET.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT){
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


    //*** YOYO METHODS *** //

    public JsonObject yoyo_GetTransactions(final String walletId, final int pageNo, final int pageSize) {
        // Lists a user's wallet transactions. A page number of 0 or less becomes 1, and offset is
        // sent as the page number minus one, not multiplied by pageSize: page 3 with size 20 sends
        // offset=2 and limit=20. The query goes into the URL text before parsing. The POST body is
        // {}.
        try {
            int pageNr = pageNo;
            if (pageNr <= 0) {
                pageNr = 1;
            }

            JsonObject request_body = new JsonObject();

            // walletId goes into the user path, the same wallet/users segment as yoyo_GetBalance.
            String actionUrl = Utils.CombineURL(YOYO_WALLET_URL, "wallet/users/" + walletId +
                    "/transactions?offset=" + (pageNr - 1) + "&limit=" + pageSize);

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

                // Stored in net_request so CancelNetRequest can abort the listing.
                net_request = long_client.newCall(request);
                try (Response response = net_request.execute()) {
                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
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
     * Credits amount, an int passed as given, to the user's wallet with a description and an
     * external reference. The reply is parsed and returned, with code "1" for a 504, an empty body
     * or an unreadable body.
     */
    public JsonObject yoyo_CreditWallet(final String walletId, final int amount, final String description, final String externalTransactionRef) {
        try {
            JsonObject request_body = new JsonObject();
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
                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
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
     * Posts to the user's authorise path with amount, description and external reference.
     * yoyo_DebitWalletFinalise and yoyo_DebitWalletReverse address a transaction on the same user
     * path by transactionId.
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
                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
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
     * Finalises a transaction with finalAmount, posting to the user's finalise path followed by
     * transactionId. Both ids are added to the path without encoding.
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
                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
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
     * Reverses a transaction with a reason text, posting to the user's reverse path followed by
     * transactionId. Replies and errors are mapped like the other wallet calls.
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
                    if (response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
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
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so it never raises ClassCastException. The
        // declared RuntimeException return is never produced, which lets callers write "throw
        // rethrow(t)".
        throw (T) thrown;
    }
}
