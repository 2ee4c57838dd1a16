/*
 * Parses a JSON reply into a device id and a certificate value; if the text is not JSON, errorMsg
 * keeps the raw text and the other fields stay null.
 */
package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

public class CACerIssueData {

    private String errorMsg; //响应码,basic字段
    private String deviceId; //SAM设备id
    private String certValue; //工作证书值


    public CACerIssueData(String data) {
        this.analysisData(data);
    }

    /**
     * Each key has its own try block, so a missing deviceId does not stop certValue from being
     * read.
     */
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
            deviceId = json.getString("deviceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            certValue = json.getString("certValue");
            // Strips every backslash, so a parsed value ab\/cd comes out as ab/cd; this is skipped
            // when the key is missing, since getString throws first and certValue stays null.
            certValue = certValue.replace("\\", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCertValue() {
        return certValue;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "KDHCertSecret{" +
                ", deviceId='" +   deviceId + '\'' +
                ", certValue='" + certValue +'\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
