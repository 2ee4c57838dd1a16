/*
 * Turns a JSON reply into read-only certificate fields: the constructor hands the text to
 * analysisData once, and the getters and toString only read what it stored. If the text is not a
 * JSON object, only errorMsg is set, holding the raw text; otherwise each key is read on its own,
 * so one missing key leaves only its field at its default.
 */
package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditedCertificateData {

    private String errorMsg; //Response Code Response,basic field
    private String deviceId; //SAM device ID
    private String certificateId ; //Certificate ID
    private int certificateType ; //证书类型
    private String certificateValue; //证书值

    public AuditedCertificateData(String data) {
        this.analysisData(data);
    }

    /**
     * Every lookup has its own try block, so a missing or mistyped key prints a stack trace and
     * parsing goes on with the next key; errorMsg stays null whenever the text parses.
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
            certificateId = json.getString("certificateId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Left at 0 when the key is absent or cannot be read as a number.
            certificateType = json.getInt("certificateType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            certificateValue = json.getString("certificateValue");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCertificateId() {
        return certificateId;
    }

    public int getCertificateType() {
        return certificateType;
    }

    public String getCertificateValue() {
        return certificateValue;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "AuditedCertificateData{" +
                "errorMsg='" + errorMsg + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", certificateId='" + certificateId + '\'' +
                ", certificateType=" + certificateType +
                ", certificateValue='" + certificateValue + '\'' +
                '}';
    }
}
