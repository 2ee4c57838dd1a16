/*
 * Parses a JSON reply holding a device certificate, a device id and a private key, and derives a
 * Base64 public key from the certificate. analysisData reads deviceCert before the public key step
 * because loadPublicKeyByCertValue works on that field. The static helpers wrap the raw
 * certificate text in PEM markers, turn it into a UTF-8 stream and let the platform X.509 factory
 * decode it. If the input is not JSON, only errorMsg is set, holding the raw text.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

public class KDHCertSecret {
    private String  deviceCert; //设备证书
    private String  deviceId;   //SAM设备id
    private String  publicKey;   //公钥
    private String  privateKey; //密钥
    private String  errorMsg;  //响应码,basic字段

    public static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----\n";
    public static final String END_CERTIFICATE = "\n-----END CERTIFICATE-----";

    public KDHCertSecret(String data) {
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
            deviceCert = json.getString("deviceCert");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            deviceId = json.getString("deviceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any exception from the conversion is caught here, leaving publicKey null without
        // stopping the privateKey lookup.
        try {
            publicKey = KDHCertSecret.loadPublicKeyByCertValue(deviceCert);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            privateKey = json.getString("privateKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceCert() {
        return deviceCert;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public String getPublicKey() {
        return publicKey;
    }
    public String getPrivateKey() {
        return privateKey;
    }
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "KDHCertSecret{" +
                "deviceCert='" + deviceCert + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", publicKey='" + publicKey + '\'' +
                ", privateKey='" + privateKey + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /**
     * Returns null when the decoded certificate is not an X509Certificate or when one of the two
     * validity exceptions caught below is thrown; any other exception, such as a parse failure,
     * reaches the caller. The finally block closes the stream whenever one was opened.
     */
    public static String loadPublicKeyByCertValue(String CertValue) throws Exception {
        InputStream stringToInputStream = null;
        try {
            stringToInputStream = stringToInputStream(addNewlinesEvery64Chars(CertValue));
            // 解析证书
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate certificate = certificateFactory.generateCertificate(stringToInputStream);
            if (certificate instanceof X509Certificate) {
                X509Certificate x509Certificate = (X509Certificate) certificate;
                // 获取公钥
                PublicKey publicKey = x509Certificate.getPublicKey();
                // Flag 0 is Base64.DEFAULT, which pads the output and breaks it into lines.
                String publicKeyValue = Base64.encodeToString(publicKey.getEncoded(), 0);
                //去除无用的头
                publicKeyValue = publicKeyValue.substring(32, publicKeyValue.length());
                return publicKeyValue;
            }
        } catch (CertificateExpiredException e) {
            e.printStackTrace();
        } catch (CertificateNotYetValidException e) {
            e.printStackTrace();
        } finally {
            if (stringToInputStream != null) {
                stringToInputStream.close();
            }
        }
        return null;
    }
    
    /**
     * Returns null instead of throwing when the conversion fails, for example when value is null,
     * so callers get a null stream rather than an exception.
     */
    public static InputStream stringToInputStream(String value) {
        InputStream stream = null;
        try {
            //转成utf-8格式
            byte[] buffer = value.getBytes("UTF-8");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(buffer);
            stream = new ByteArrayInputStream(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String addNewlinesEvery64Chars(String inputString) {
        // Input of 64 characters or fewer is returned as is, without the PEM markers, and so is
        // null.
        if (inputString == null || inputString.length() <= 64) {
            return inputString; // 如果字符串长度不超过64，直接返回原始字符串
        }

        StringBuilder resultBuilder = new StringBuilder(KDHCertSecret.BEGIN_CERTIFICATE);
        // For a 130-character body, newlines go after characters 64 and 128, leaving a 2-character
        // last line before the end marker.
        for (int i = 0; i < inputString.length(); i++) {
            resultBuilder.append(inputString.charAt(i));

            // 每64个字符添加换行符
            if ((i + 1) % 64 == 0) {
                resultBuilder.append("\n");
            }
        }
        resultBuilder.append(KDHCertSecret.END_CERTIFICATE);

        return resultBuilder.toString();
    }
}
