/*
 * Parses a JSON reply into a device id and a rebind token; text that is not JSON ends up in
 * errorMsg and leaves the other two fields null.
 */
package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

public class KDHRebind {

    private String errorMsg; //响应码,basic字段
    private String deviceId; //SAM设备id
    private String rebindToken; //换绑凭证


    public KDHRebind(String data) {
        this.analysisData(data);
    }

    /**
     * Each key is read in its own try block, so a missing deviceId still lets the token be read.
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
            rebindToken = json.getString("rebindToken");
            // Every backslash is removed from the decoded token, so a parsed value a\/b becomes
            // a/b; when the key is missing, getString throws first and the token stays null.
            rebindToken = rebindToken.replace("\\", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRebindToken() {
        return rebindToken;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "KDHCertSecret{" +
                ", deviceId='" +   deviceId +'\'' +
                ", rebindToken='" + rebindToken +'\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
