/*
 * Holds one revocation-list entry (a RID, an index and a certificate serial number) and carries it
 * through an Android Parcel. The no-argument and Parcel constructors use the preallocated 5-byte
 * and 3-byte arrays. The other constructor and the setters store the caller's arrays by reference.
 */
package com.obtatec.cloudpos.aidl.emv.level2;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtatec.cloudpos.struct.BaseStruct;

/**
 * 证书撤销列表
 */
public class EmvRevocList extends BaseStruct implements Parcelable {
    private byte[] ucRid = new byte[5];   //5字节RID
    private int ucIndex;
    private byte[] ucCertSn = new byte[3];  //3 字节证书序列号

    public EmvRevocList() {

    }

    /**
     * Arrays are stored as given, not copied. readByteArray needs the written length to equal the
     * receiving array's, so ucRid and ucCertSn must hold 5 and 3 bytes to survive a round trip
     * through a Parcel.
     */
    public EmvRevocList(byte[] ucRid, int ucIndex, byte[] ucCertSn) {
        this.ucRid = ucRid;
        this.ucIndex = ucIndex;
        this.ucCertSn = ucCertSn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(ucRid);
        dest.writeInt(ucIndex);
        dest.writeByteArray(ucCertSn);
    }

    /**
     * Fields are read in the order writeToParcel writes them: the RID bytes, then the index int,
     * then the serial bytes.
     */
    protected EmvRevocList(Parcel source) {
        source.readByteArray(ucRid);
        ucIndex = source.readInt();
        if (ucCertSn == null) {
            ucCertSn = new byte[3];
        }
        source.readByteArray(ucCertSn);
    }

    public static final Creator<EmvRevocList> CREATOR = new Creator<EmvRevocList>() {


        @Override
        public EmvRevocList createFromParcel(Parcel source) {
            return new EmvRevocList(source);
        }

        @Override
        public EmvRevocList[] newArray(int size) {
            return new EmvRevocList[size];
        }
    };

    /**
     * These getters return the stored arrays themselves, so a caller's writes to them reach this
     * object.
     */
    public byte[] getUcRid() {
        return this.ucRid;
    }

    public int getUcIndex() {
        return this.ucIndex;
    }

    public byte[] getUcCertSn() {
        return this.ucCertSn;
    }


    public void setUcRid(byte[] ucRid) {
        this.ucRid = ucRid;
    }

    public void setUcIndex(int ucIndex) {
        this.ucIndex = ucIndex;
    }

    public void setUcCertSn(byte[] ucCertSn) {
        this.ucCertSn = ucCertSn;
    }
}
