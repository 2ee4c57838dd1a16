package za.co.melsania.genesissystems.control;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultLauncher;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Date;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysRabbitMQMaster;

public class PayUtils {

    //-------- SHOP2SHOP
    public SparseArray<String> S2S_GetTerminals(hubDB local, String _usercode)
    {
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
                        assert response.body() != null;
                        String T_JSON = response.body().string();
                        Log.i("S2S_TERMINALS", T_JSON);

                        JsonElement jsonTree = JsonParser.parseString(T_JSON);
                        if (jsonTree instanceof JsonArray)
                        {
                            int _count = 0;

                            JsonArray RESP_T = jsonTree.getAsJsonArray();
                            StringBuilder _errors = new StringBuilder();

                            for (int ii=0; ii < RESP_T.size(); ii++)
                            {
                                //::SYS_POS
                                JsonObject ZS2STD = RESP_T.get(ii).getAsJsonObject();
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
            throw rethrow$(undeclared);
        }
    }

    public SparseArray<String> S2S_Queue_RegisterQR(hubDB local, String queuecode)
    {
        SparseArray<String> SS = new SparseArray<>();

        try
        {
            if (queuecode.isEmpty()) { SS.put(0,"NULL"); SS.put(1,"The queue name is missing"); return SS; }

            String myUrl = GENESIS.connection.ServerURL + "V2/Shop2Shop/GENERATE-REG-LINK";

            ListMultimap<String, String> _params = ArrayListMultimap.create();

            _params.put("queue", queuecode);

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

    public SparseArray<String> S2S_QRPay(hubDB local, String shopcode, String docno, double value)
    {
        SparseArray<String> SS = new SparseArray<>();

        try
        {
            //::Active timeout from setting 725
            int ActiveTimeout = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 725));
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
            if (_curl_t.isEmpty()==true) { _curl_t= "https://qa-card-service.shoptoshop.co.za/"; }

            String _d_terminalid = device.DEVICEID;

            Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 725));
            int CardPollingTimeout = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 726));

            if (CardPollingTimeout < 30) {CardPollingTimeout = 30; }

            //::VALUE CONVERSION
            String _un_value = String.valueOf(Math.round(100 * value));

            //::GET AUTH TOKEN
            SparseArray<String> SS_AUTH = Utils.AuthS2S(local, true);
            String _auth_t_token = Utils.Number_Map_String(SS_AUTH,2);

            //::CALL SHOP2SHOP SERVER ENDPOINTS
            OkHttpClient client = Utils.getUnsafeOkHttpClient(GENESIS.NET_TIMEOUT);
            MediaType mediaType = MediaType.parse("application/json");

            //::CALL TERMINAL ENDPOINTS
            if (_curl_t.endsWith("api/terminal/")==false) { _curl_t += "api/pos/terminal/"; }

            //::PROMPT PAYMENT
            JSONObject requestBody2 = new JSONObject();
            JSONObject innerRequestBody2 = new JSONObject();

            innerRequestBody2.put("showTip", !promptBeforePrint);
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
}
