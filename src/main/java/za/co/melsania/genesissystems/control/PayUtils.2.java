package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.security.PrivateKey;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.security.SecurityUtils;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.widgets.MyAppActivity;

public class PayUtils {
    private final Context mContext;

    public enum PayCloud_TransType { Purchase, Purchase_Cancellation, Refund, Pre_auth, Pre_auth_Cancellation, Pre_auth_Completion, Cashback }

    public SparseArray<String> PayCloud_GetTerminals(hubDB dbHub) {
        SparseArray<String> output = new SparseArray<>();

        try {
            Date CurDate = new Date();

            String testKey = Utils.readAssetFile(mContext, "paycloud_key_pkcs1.txt");
            String ServiceURL = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 710);
            String MERCHANT_NO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 707);
            String InstitutionNumber = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 714);
            String APP_ID = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 706);
            String ServiceMethod = "api/entry/getterminal";
            String CombinedURL = Utils.CombineURL(ServiceURL, ServiceMethod);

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
            paramsMap.put("timestamp", String.valueOf(CurDate.getTime()));
            paramsMap.put("method", "terminal.query");
            paramsMap.put("merchant_no", MERCHANT_NO);
            if (!InstitutionNumber.isEmpty()) { paramsMap.put("institution_no", InstitutionNumber); }
            JSONObject jsonRequestBody = SecurityUtils.buildRequestBodyWithSignature(paramsMap, privateKey);

            OkHttpClient client = Utils.getUnsafeOkHttpClient(TimeOut);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(jsonRequestBody.toString(), JSON);
            Request request = new Request.Builder().url(CombinedURL).post(body).build();

            try (Response response = client.newCall(request).execute()) {
                String ResponseString = Objects.requireNonNull(response.body()).string();
                Log.i("ADDPAY_TERMINALS", ResponseString);
                dbHub.createAPILogs("ADDPAY",  "Get Terminals", CombinedURL, jsonRequestBody.toString(), ResponseString);

                if(!ResponseString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(ResponseString);
                        String strCode = ObjectJsonUtils.JSON_String(jsonObject, "code");
                        String strMsg = ObjectJsonUtils.JSON_String(jsonObject, "msg");
                        if (strCode.equalsIgnoreCase("0")) {
                            JSONObject jsonData = ObjectJsonUtils.JSON_JSONObject(jsonObject, "data");
                            JSONArray jsArray = ObjectJsonUtils.JSON_JSONArray(jsonData, "list");

                            String UpdateError = "";
                            int UpdateCounter=0;

                            for (int x = 0; x < jsArray.length(); x++) {
                                JSONObject jsTerminal = jsArray.getJSONObject(x);
                                if (jsTerminal != null) {
                                    SysCardDevice cardDevice = JSONObjectConvert.JSON2CARDDEVICE_PAYCLOUD(jsTerminal);
                                    if (!cardDevice.DEVICEID.isEmpty()) {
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

                if (PRICE_CURRENCY.isEmpty()) { PRICE_CURRENCY = "ZAR"; }
                if (HostAddress.isEmpty()) { HostAddress = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 710); }
                if (PAY_SCENARIO.isEmpty()) { PAY_SCENARIO = "SWIPE_CARD"; }
                if (PAY_METHOD_ID.isEmpty()) { PAY_METHOD_ID = "Visa"; }

                String NOTIFY_URL = Utils.CombineURL("https://api.vendor.example", "webhook/paycloud");
                String ServiceMethod = "api/entry/ecrorder";
                String CombinedURL = Utils.CombineURL(HostAddress, ServiceMethod);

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
                paramsMap.put("order_amount", String.valueOf(amount));
                paramsMap.put("tip_amount", String.valueOf(tipAmount));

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
                if (!Reference.isEmpty()) { paramsMap.put("orig_merchant_order_no", Reference); }
                paramsMap.put("description", Description);
                paramsMap.put("expires", String.valueOf(EXPIRES));
                paramsMap.put("pay_scenario", PAY_SCENARIO);
                paramsMap.put("pay_method_id", PAY_METHOD_ID);
                paramsMap.put("order_queue_mode", "FIFO");
                paramsMap.put("reject_trade_when_terminal_offline", "false");
                paramsMap.put("required_terminal_authentication", "false");
                paramsMap.put("notify_url", NOTIFY_URL);
                paramsMap.put("api_version", "2.0");

                JSONObject jsonRequestBody = SecurityUtils.buildRequestBodyWithSignature(paramsMap, privateKey);

                OkHttpClient client = Utils.getUnsafeOkHttpClient(TimeOut);
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(jsonRequestBody.toString(), JSON);
                Request request = new Request.Builder().url(CombinedURL).post(body).build();

                try (Response response = client.newCall(request).execute()) {
                    String ResponseString = Objects.requireNonNull(response.body()).string();
                    dbHub.createAPILogs("ADDPAY",  "CREATE ORDER", CombinedURL, jsonRequestBody.toString(), ResponseString);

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

    public void PayCloud_CloseOrder_Thread(final MyAppActivity curActivity, final hubDB dbHub, final String TERMINAL_SN, final String ORDER_ID) {

        Observable.fromCallable(() -> {
            SparseArray<String> output = new SparseArray<>();

            try {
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
                Toast.makeText(curActivity, "Payment error: "+e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
            }
        });

    }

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

}
