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

/**
 * Starts card payments through other apps by explicit intent or through an ECR SDK client, and
 * posts JSON to HTTP endpoints. Every payment method first checks a SYSTEM_SETTINGS flag and acts
 * only when it equals "Y", ignoring case. Otherwise it shows an error dialog and sends nothing.
 */
public class PayUtils {
    private final Context mContext;

    public String          Ecentric_App_URL        = "payment.thumbzup.com";
    public String          Ecentric_App_Class      = "payment.thumbzup.com.IntentActivity";
    /**
     * Created lazily by PayCloud_SDK_ini or by the first PayCloud_SDK_Pay. PayCloud_SDK_Pay reuses
     * it once it is set.
     */
    public EcrClient mPayCloud_Client= null;
    /**
     * Only the listener callbacks write this: true after onConnect, false after onDisconnect.
     */
    public boolean mPayCloud_Client_status = false;
    public EcrWifiDiscoveryService discoveryService;
    /**
     * Holds the most recent call so CancelNetRequest can reach it. A newer request replaces it, so
     * only the latest one can be cancelled.
     */
    public  Call net_request;
    /**
     * All three timeouts are zero, which OkHttp treats as no limit. A call blocks until the server
     * answers, the connection fails or the call is cancelled.
     */
    public final OkHttpClient long_client;
    /**
     * Replaced with an empty builder at the start of every HttpRequestJsonObject_Notime call.
     */
    public StringBuilder ErrorMessage = new StringBuilder();
    public final String ESC_QUOT       = "\"";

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
     * Transaction kinds accepted by PayCloud_SDK_Pay.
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

    public PayUtils(Context context){
        mContext    = context;        ;
        long_client         	= new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .build();
        // Settings are read once here. Later changes to GENESIS.SYS_Param reach only new
        // instances.
        ini();
    }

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

        // Only store ID, version and base URL have fallbacks. The other values stay as read, even
        // when empty.
        if (YOYO_STORE_ID.isEmpty())                {YOYO_STORE_ID   = "1050";}
        if (YOYO_VERSION.isEmpty())                 {YOYO_VERSION   = "1.14";}
        if (YOYO_URL.isEmpty())                     {YOYO_URL   = "https://rad2.wigroup.co:8181/";}
    }

    /**
     * Posts jsonStr to URL as application/json and returns the reply parsed as a JSON object. The
     * call runs synchronously on the calling thread, so on Android it must run off the main
     * thread. Failures come back as objects with CODE and MESSAGE rather than as exceptions: "13"
     * for HTTP 504, "13.4" for an empty body, "13.3" for a body that is not JSON or for a network
     * error, and "NET-13" after cancellation. The method can still return null when even the
     * fallback object cannot be built.
     */
    public JsonObject HttpRequestJsonObject_Notime (String URL, ListMultimap<String, String> PARAMS, String jsonStr) {
        JsonObject return_JsonObject = null;
        try {
            // An unparseable URL makes requireNonNull throw, and the outer catch turns that into a
            // "13.3" result.
            ErrorMessage= new StringBuilder();
            // Add parameters to the request URL.
            HttpUrl.Builder httpBuilder = Objects.requireNonNull(HttpUrl.parse(URL)).newBuilder();

            // A key with several values adds one query parameter per value, in list order. Null
            // values are dropped, and addQueryParameter percent-encodes the rest.
            for (String key : PARAMS.keySet()) {
                for (String value : PARAMS.get(key)) {
                    if (value != null) {
                        httpBuilder.addQueryParameter(key, value);
                    }
                }
            }

            Request.Builder requestBuilder = new Request.Builder()
                    .url(httpBuilder.build().toString());

            // The app id is sent twice, as User-Agent and as app-id.
            requestBuilder.addHeader("User-Agent", GENESIS.CURRENT_APPID);
            requestBuilder.addHeader("app-id", GENESIS.CURRENT_APPID);

            // Profile headers are sent only when a profile is set. addHeader rejects a null value,
            // so a null profile field throws. The catch then drops that header and the ones after
            // it, and the request still goes out.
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
                // Only 504 is mapped before the body is read. Any other status, 4xx and 5xx
                // included, has its body parsed like a success.
                if (inner_response.code()==504){
                    return_JsonObject = ObjectJsonUtils.JsonResponseJson("13","Gateway Time-out");
                }else {
                    String return_data = (Objects.requireNonNull(inner_response.body())).string();
                    if (return_data.isEmpty()) {
                        try {
                            return_JsonObject = JsonParser.parseString("{\"CODE\": \"13.4\",\"MESSAGE\": \"Empty HTTP Response\"}").getAsJsonObject();
                        } catch (Throwable ignore) {
                            ignore.fillInStackTrace();
                        }
                    } else {
                        try {
                            return_JsonObject = JsonParser.parseString(return_data).getAsJsonObject();
                        } catch (Throwable er) {
                            try {
                                // escape keeps the raw body from breaking the JSON string literal
                                // built around it. If parsing this fallback still fails, the
                                // result stays null.
                                return_JsonObject = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"API ERROR: <br>" + Utils.escape(return_data) + "\"}").getAsJsonObject();
                            } catch (Throwable ignore) {
                                ignore.fillInStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Throwable ERROR) {
            // cancel() makes execute() throw, so a cancelled call lands here. It is told apart by
            // isCanceled, not by the exception type.
            if (net_request != null && net_request.isCanceled()) {
                return_JsonObject = ObjectJsonUtils.JsonResponseJson("NET-13","Request Cancelled");
            }else {
                try{
                    ERROR.fillInStackTrace();
                    // A throwable with a null message makes requireNonNull throw. The inner catch
                    // then leaves the result null.
                    return_JsonObject = JsonParser.parseString("{\"CODE\": \"13.3\",\"MESSAGE\": \"NET ERROR: <br>" +Objects.requireNonNull(ERROR.getMessage())+ "\"}").getAsJsonObject();
                }catch (Exception ignore){ignore.fillInStackTrace();}
            }
        }
        return  return_JsonObject;
    }

    /**
     * Cancels only the call held in net_request, and does nothing before the first request.
     */
    public void CancelNetRequest(){
        try{
            if (net_request!=null)net_request.cancel();
        }catch (Exception e){e.fillInStackTrace();}
    }

    //Payment Functions

    public void Ecentric_RetailAuth(DialogUtils Disp,ActivityResultLauncher<Intent> resultLauncher)
    {
        // Asks the app at Ecentric_App_URL to authorise the merchant with settings 701 to 703. The
        // answer comes back through resultLauncher and is handled by Ecentric_Results, which
        // stores the returned authentication key.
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

                // All request values travel in this one nested bundle.
                intent.putExtra("thumbzupBundle",bundle);

                resultLauncher.launch(intent);

            } else {
                Disp.ErrorDialog("Ecentric payments are not activated on this device.");
            }

        } catch (Throwable th){
            Disp.ErrorDialog("Something went wrong: "+th.getMessage());
        }
    }

    public void Ecentric_Sale(DialogUtils Disp,String TRaans_ID,int Trans_Amount, boolean Recipt_Required,HashMap<String,String> Extras, JSONObject Data,ActivityResultLauncher<Intent> resultLauncher)
    {
        // Sends setting 8 as authenticationKey. Ecentric_Results updates app parameter 8 after a
        // completed RETAIL_AUTH.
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

                // The int amount widens to long and is passed on in whatever unit the caller used,
                // without conversion.
                bundle.putLong("transactionAmount",Trans_Amount);
                bundle.putString("transactionUuid",TRaans_ID);
                bundle.putBoolean("isReceiptRequired",Recipt_Required);

                // Extras go in after the fixed keys, so an entry with the same name overrides
                // them. A null Extras map throws and ends in the error dialog. Data may be null,
                // in which case it is left out.
                for (Map.Entry<String,String> i: Extras.entrySet()){
                    bundle.putString(i.getKey(),i.getValue());

                }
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

    public void Ecentric_Refund(DialogUtils Disp,String Old_TRans_ID,int Trans_Amount, boolean Recipt_Required,ActivityResultLauncher<Intent> resultLauncher)
    {
        // Refers to the sale by originalTransactionUuid and uses the same setting-8 key as
        // Ecentric_Sale.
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

    public void Ecentric_Results(DialogUtils Disp, hubDB local_dbhub_db, Intent intent){
        // Handles the reply from any of the three launches, chosen by its launchType. A missing
        // response extra, a null launchType or an unknown type does nothing.
        try{
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,700).equalsIgnoreCase("Y") && intent!=null && intent.hasExtra("thumbzupApplicationResponse") ) {
                Bundle bundle = new Bundle(intent.getBundleExtra("thumbzupApplicationResponse"));

                String TRANS_TYPE_KEY               = (String)bundle.getString("launchType");

                if (TRANS_TYPE_KEY !=null) {
                    if (TRANS_TYPE_KEY.equalsIgnoreCase("RETAIL_AUTH")) {
                        String RESULT_CODE_KEY              = bundle.getString("resultCode");
                        String RESULT_DESCRIPTION_KEY       = bundle.getString("resultDescription");
                        String MANIFEST_NEW_MERCHANT_NAME_KEY   = bundle.getString("merchantName");
                        String MANIFEST_AUTH_NEW_KEY            = bundle.getString("authenticationKey");

                        // Only a "COMPLETED" description replaces the stored key (app parameter 8,
                        // section "SYS"). Any other outcome leaves the old key in place.
                        if (RESULT_DESCRIPTION_KEY !=null && RESULT_DESCRIPTION_KEY.equalsIgnoreCase("COMPLETED")){
                            if (MANIFEST_AUTH_NEW_KEY!=null) {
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
                        // getLong and getInt return 0 for a missing key. An absent amount
                        // therefore reads as 0, and an absent externalSTAN becomes "0".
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

                        //DATA BUNDLE
                        if (RECEIPT_DATA_AVAILABLE) {
                            // getBundle returns null when receiptBundle is absent. The loop then
                            // throws, and the catch shows the error dialog.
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
        // Sends the PRE-INIT action with the app id from setting 706. The reply comes back through
        // resultLauncher.
        try{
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

    public void PayCloud_RequestSALE(DialogUtils Disp, String TRans_ID,String Description, double Amount, ActivityResultLauncher<Intent> resultLauncher)
    {

        try{
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,705).equalsIgnoreCase("Y")) {

                // The amount is sent as whole cents in amt, which PayCloud_Results also reads as
                // cents. In a double, 19.99 * 100 is 1998.9999999999998, so a plain cast would
                // give 1998; rounding gives 1999. Math.round returns a long, and the int cast
                // wraps for amounts above 21474836.47.
                int CentRandTransVal = (int) Math.round(Amount * 100);

                Intent callIntent   = new Intent();
                callIntent.setAction("com.wiseasy.transaction.call");
                callIntent.putExtra("version","A01");
                callIntent.putExtra("appId", Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,706));
                callIntent.putExtra("transType","SALE");

                // If building transData fails, the intent still launches without it.
                JSONObject jsonTransData=new JSONObject();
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

    public void PayCloud_Results(DialogUtils Disp, hubDB local_dbhub_db, Intent state){
        try{
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,705).equalsIgnoreCase("Y") && state!=null  ) {
                // A missing result extra makes the "00" check below throw, which ends in the error
                // dialog. "00" is the only result treated as approved.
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
     * Acts only when PayCloud is switched off, by reporting that. When it is on, there is nothing
     * to do.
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
    public void PayCloud_SDK_ini(DialogUtils Disp)  {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 705).equalsIgnoreCase("Y")) {
                // init runs on every call here. PayCloud_SDK_Pay, by contrast, initialises only
                // while mPayCloud_Client is null.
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

    public void PayCloud_SDK_Pay(DialogUtils Disp,SysCardDevice CD,PayCloud_TransType transType,String Trans_ID,String Description,String Currency,double Amount,double Tip,double Cashback)  {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 705).equalsIgnoreCase("Y")) {
                // A client already created by PayCloud_SDK_ini is reused together with its
                // listener.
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

                // Starts straight after the block above, without waiting for onConnect and without
                // reading mPayCloud_Client_status. The outcome arrives only through this callback.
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
}
