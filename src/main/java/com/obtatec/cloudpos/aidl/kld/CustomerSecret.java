/*
 * Mutable key record sent between processes as a Parcelable: callers build it with the
 * three-argument constructor and setters, writeToParcel flattens it, and CREATOR rebuilds it
 * through the protected Parcel constructor. The two sides are tied only by field order, so each
 * read in that constructor must match the write at the same position. Enum fields go through their
 * own Parcelable code, which sends the constant name.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerSecret implements Parcelable {

    private String abbreviation;  //密钥缩写（具有唯一性，由英文、数字和下划线组成）
    /**
     * Enum fields start at their NULL constants, so getters on a record built by the public
     * constructor return a constant rather than null.
     */
    private BDKType bdkType = BDKType.BDK_TYPE_NULL;    // 密钥类型
    private String customerId;  //指定商户id的密钥值
    private String customerName; //客户名全称
    private String secretKCV = null;  //密钥key check value
    private SecretType secretType = SecretType.SECRET_TYPE_NULL; // 密钥功能
    private String secretValue; //密钥值,如果密文密钥则是密文
    private String deviceModel; //设备型号
    private SecretAlgorithm secretAlgorithm = SecretAlgorithm.SECRET_ALG_NULL; //密钥算法
    private SecretLen secretLen = SecretLen.SECRET_LEN_NULL;  //密钥长度
    /**
     * Starts at -1 rather than 0 and keeps that value through parceling until setStorageIndex
     * changes it.
     */
    private int storageIndex = -1; //保存在敏感数据区位置下标

    /**
     * Reads in the same order as writeToParcel; adding, removing or reordering a field on one side
     * only shifts every later read onto the wrong data. readParcelable returns null when null was
     * written, so a setter given null survives the round trip as null.
     */
    protected CustomerSecret(Parcel in) {
        abbreviation = in.readString();
        bdkType = in.readParcelable(BDKType.class.getClassLoader());
        customerId = in.readString();
        customerName = in.readString();
        secretKCV = in.readString();
        secretType = in.readParcelable(SecretType.class.getClassLoader());
        secretValue = in.readString();
        deviceModel = in.readString();
        secretAlgorithm = in.readParcelable(SecretAlgorithm.class.getClassLoader());
        secretLen = in.readParcelable(SecretLen.class.getClassLoader());
        storageIndex = in.readInt();
    }

    /**
     * Sets only the name, value and check value; the other strings stay null and the enums and
     * storage index keep their field defaults until setters change them.
     */
    public CustomerSecret(String customerName, String secretValue, String secretKCV) {
        this.customerName = customerName;
        this.secretValue = secretValue;
        this.secretKCV = secretKCV;
    }

    public static final Creator<CustomerSecret> CREATOR = new Creator<CustomerSecret>() {
        @Override
        public CustomerSecret createFromParcel(Parcel in) {
            return new CustomerSecret(in);
        }

        @Override
        public CustomerSecret[] newArray(int size) {
            return new CustomerSecret[size];
        }
    };

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public BDKType getBdkType() {
        return bdkType;
    }

    public void setBdkType(BDKType bdkType) {
        this.bdkType = bdkType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getSecretKCV() {
        return secretKCV;
    }

    public void setSecretKCV(String secretKCV) {
        this.secretKCV = secretKCV;
    }

    public SecretType getSecretType() {
        return secretType;
    }

    public void setSecretType(SecretType secretType) {
        this.secretType = secretType;
    }

    public String getSecretValue() {
        return secretValue;
    }

    public void setSecretValue(String secretValue) {
        this.secretValue = secretValue;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public SecretAlgorithm getSecretAlgorithm() {
        return secretAlgorithm;
    }

    public void setSecretAlgorithm(SecretAlgorithm secretAlgorithm) {
        this.secretAlgorithm = secretAlgorithm;
    }

    public SecretLen getSecretLen() {
        return secretLen;
    }

    public void setSecretLen(SecretLen secretLen) {
        this.secretLen = secretLen;
    }

    public int getStorageIndex() {
        return storageIndex;
    }

    public void setStorageIndex(int storageIndex) {
        this.storageIndex = storageIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Enums are written with writeParcelable, which stores the class name before the constant's
     * own data, so the Parcel constructor reads them back with each enum's class loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(abbreviation);
        dest.writeParcelable(bdkType, flags);
        dest.writeString(customerId);
        dest.writeString(customerName);
        dest.writeString(secretKCV);
        dest.writeParcelable(secretType, flags);
        dest.writeString(secretValue);
        dest.writeString(deviceModel);
        dest.writeParcelable(secretAlgorithm, flags);
        dest.writeParcelable(secretLen, flags);
        dest.writeInt(storageIndex);
    }
}
