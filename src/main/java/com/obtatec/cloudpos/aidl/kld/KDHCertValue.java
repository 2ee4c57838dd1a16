/*
 * Parses a JSON reply holding one certificate value; on text that is not JSON, errorMsg keeps the
 * raw text and certValue stays null, while a JSON object without the key leaves both null.
 */
package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

public class KDHCertValue {
    private String  certValue; //设备证书
    private String  errorMsg;  //响应码,basic字段

    public KDHCertValue(String data) {
        this.analysisData(data);
    }

    private void analysisData(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            errorMsg = data;
            e.printStackTrace();
            return;
        }

        try {
            // No backslash stripping is done here, so the value is kept exactly as org.json
            // decoded it.
            certValue = json.getString("certValue");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getCertValue() {
        return certValue;
    }
    public String getErrorMsg() {
        return errorMsg;
    }


    @Override
    public String toString() {
        return "KDHCertValue{" +
                "certValue='" + certValue + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
