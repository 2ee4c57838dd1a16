/*
 * Parses a JSON reply describing a key into typed fields: numeric codes for bdkType,
 * secretAlgorithm and secretLen are matched against the enums' own codes, while secretType stays a
 * raw int. The constructor sets the three enums to their NULL constants before analysisData runs,
 * so a missing key or an unmatched code leaves that NULL constant in place. If the text is not
 * JSON, only errorMsg is set, holding the raw text, and the other fields keep their defaults.
 */
package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

public class KDHSecretKey {
    private BDKType bdkType ;    // 密钥类型
    private String customerId;  //指定商户id的密钥值
    private String ksn ;
    private String customerName; //客户名全称
    private String deviceModel; //设备型号
    private SecretAlgorithm secretAlgorithm; //密钥算法
    private String secretEncryptValue; //密钥密文
    private String secretIndex; //密钥主密钥索引（主密钥id）
    private SecretLen secretLen;  //密钥长度
    /**
     * Kept as the raw number from the reply, with no enum mapping, and 0 if the key is missing.
     */
    private int secretType; // 密钥功能
    private String secretValue; //密钥值,如果密文密钥则是密文
    /**
     * Defaults to 0 when absent, unlike CustomerSecret, whose index starts at -1.
     */
    private int storageIndex; //保存在敏感数据区位置下标
    private String errorMsg; //响应码,basic字段

    public KDHSecretKey(String data) {
        // These defaults must come before analysisData, which only overwrites them on a matching
        // code.
        this.bdkType = BDKType.BDK_TYPE_NULL;
        this.secretAlgorithm = SecretAlgorithm.SECRET_ALG_NULL;
        this.secretLen = SecretLen.SECRET_LEN_NULL;

        this.analysisData(data);
    }

    /**
     * Each key is parsed in its own try block and failures only print a stack trace, so a reply
     * missing some keys still fills the rest; errorMsg stays null whenever the text parses as
     * JSON.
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

        // Codes are compared against each constant's getType, so code 3 maps to BDK_TYPE_3; a code
        // of 0 or any other number outside 1 to 5 matches no branch and keeps BDK_TYPE_NULL.
        try {
            int tempBdkType = json.getInt("bdkType");
            if(tempBdkType == BDKType.BDK_TYPE_1.getType()) {
                this.bdkType = BDKType.BDK_TYPE_1;
            } else if(tempBdkType == BDKType.BDK_TYPE_2.getType()) {
                this.bdkType = BDKType.BDK_TYPE_2;
            } else if(tempBdkType == BDKType.BDK_TYPE_3.getType()) {
                this.bdkType = BDKType.BDK_TYPE_3;
            } else if(tempBdkType == BDKType.BDK_TYPE_4.getType()) {
                this.bdkType = BDKType.BDK_TYPE_4;
            } else if(tempBdkType == BDKType.BDK_TYPE_5.getType()) {
                this.bdkType = BDKType.BDK_TYPE_5;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            customerId = json.getString("customerId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            ksn = json.getString("ksn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            customerName = json.getString("customerName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            deviceModel = json.getString("deviceModel");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Only the DES, AES, RSA and ECC constants are checked; any other number, or a value
            // that makes getInt throw, keeps SECRET_ALG_NULL.
            int tempSecretAlgorithm = json.getInt("secretAlgorithm");
            if(tempSecretAlgorithm == SecretAlgorithm.SECRET_ALG_DES.getAlg()) {
                this.secretAlgorithm = SecretAlgorithm.SECRET_ALG_DES;
            } else if(tempSecretAlgorithm == SecretAlgorithm.SECRET_ALG_AES.getAlg()) {
                this.secretAlgorithm = SecretAlgorithm.SECRET_ALG_AES;
            } else if(tempSecretAlgorithm == SecretAlgorithm.SECRET_ALG_RSA.getAlg()) {
                this.secretAlgorithm = SecretAlgorithm.SECRET_ALG_RSA;
            } else if(tempSecretAlgorithm == SecretAlgorithm.SECRET_ALG_ECC.getAlg()) {
                this.secretAlgorithm = SecretAlgorithm.SECRET_ALG_ECC;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            secretEncryptValue = json.getString("secretEncryptValue");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Read as a string even if the reply sends a number, since getString converts the
            // value.
            secretIndex = json.getString("secretIndex");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The DES pair is an if-else, but the AES and RSA checks are separate ifs, so every
            // check runs and, if two constants share a length code, the last matching one is kept;
            // a code that matches none keeps SECRET_LEN_NULL.
            int tempSecretLen = json.getInt("secretLen");
            if(tempSecretLen == SecretLen.SECRET_LEN_DES_DOUBLE.getLen()) {
                this.secretLen = SecretLen.SECRET_LEN_DES_DOUBLE;
            } else if(tempSecretLen == SecretLen.SECRET_LEN_DES_TRIPLE.getLen()) {
                this.secretLen = SecretLen.SECRET_LEN_DES_TRIPLE;
            }

            if(tempSecretLen == SecretLen.SECRET_LEN_AES_128.getLen()) {
                this.secretLen = SecretLen.SECRET_LEN_AES_128;
            }
            if(tempSecretLen == SecretLen.SECRET_LEN_AES_192.getLen()) {
                this.secretLen = SecretLen.SECRET_LEN_AES_192;
            }
            if(tempSecretLen == SecretLen.SECRET_LEN_AES_256.getLen()) {
                this.secretLen = SecretLen.SECRET_LEN_AES_256;
            }

            if(tempSecretLen == SecretLen.SECRET_LEN_RSA_2048.getLen()) {
                this.secretLen = SecretLen.SECRET_LEN_RSA_2048;
            }
            if(tempSecretLen == SecretLen.SECRET_LEN_RSA_4096.getLen()) {
                this.secretLen = SecretLen.SECRET_LEN_RSA_4096;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            secretType = json.getInt("secretType");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            secretValue = json.getString("secretValue");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getInt also accepts a numeric string such as "7", and a value it cannot convert throws,
        // leaving 0.
        try {
            storageIndex = json.getInt("storageIndex");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public BDKType getBdkType() {
        return bdkType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getKsn() {
        return ksn;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public SecretAlgorithm getSecretAlgorithm() {
        return secretAlgorithm;
    }

    public SecretLen getSecretLen() {
        return secretLen;
    }

    public String getSecretEncryptValue() {
        return secretEncryptValue;
    }

    public String getSecretIndex() {
        return secretIndex;
    }

    public int getSecretType() {
        return secretType;
    }

    public String getSecretValue() {
        return secretValue;
    }

    public int getStorageIndex() {
        return storageIndex;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Includes secretValue and secretEncryptValue, so the full key material appears wherever this
     * string is printed.
     */
    @Override
    public String toString() {
        return "KDHSecretKey{" +
                "bdkType=" + bdkType +
                ", ksn='" + ksn + '\'' +
                ", customerId='" + customerId + '\'' +
                ", customerName='" + customerName + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", secretAlgorithm=" + secretAlgorithm +
                ", secretEncryptValue='" + secretEncryptValue + '\'' +
                ", secretIndex='" + secretIndex + '\'' +
                ", secretLen=" + secretLen +
                ", secretType=" + secretType +
                ", secretValue='" + secretValue + '\'' +
                ", storageIndex=" + storageIndex +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
