/*
 * Carries a record across Binder as a Parcelable. The record holds aucPAN with an int length, an
 * int sequence flag and sequence number, a reserved array, and a 1024-byte data buffer with an int
 * length. writeToParcel and the Parcel constructor walk the fields in the same order. The arrays
 * are read in place into default arrays of 10, 3 and 1024 bytes. A record built through the full
 * constructor or the setters with other array sizes therefore makes the receiving read throw.
 */
package com.obtatec.cloudpos.aidl.emv.level2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * torn 日志记录
 */
public class ClssTornLogRecord implements Parcelable {
    /** PAN */
    private byte[] aucPAN = new byte[10];
    /** PAN长度 */
    private int ucPANLen;
    /** PAN序列号标志 */
    private int ucPANSeqFlg;
    /** PAN序列号 */
    private int ucPANSeq;
    /** 保留 */
    private byte[] aucRFU = new byte[3];
    /** torn数据 */
    private byte[] aucTornData = new byte[1024];
    /** torn数据长度 */
    private int unTornDataLen;

    public ClssTornLogRecord() {
    }

    /**
     * Stores the given arrays without copying them or checking their lengths against the int
     * length arguments.
     */
    public ClssTornLogRecord(byte[] aucPAN, int ucPANLen, int ucPANSeqFlg, int ucPANSeq,
                             byte[] aucRFU, byte[] aucTornData,
                             int unTornDataLen) {
        this.aucPAN = aucPAN;
        this.ucPANLen = ucPANLen;
        this.ucPANSeqFlg = ucPANSeqFlg;
        this.ucPANSeq = ucPANSeq;
        this.aucRFU = aucRFU;
        this.aucTornData = aucTornData;
        this.unTornDataLen = unTornDataLen;
    }

    public static final Creator<ClssTornLogRecord> CREATOR = new Creator<ClssTornLogRecord>() {
        @Override
        public ClssTornLogRecord createFromParcel(Parcel source) {
            return new ClssTornLogRecord(source);
        }

        @Override
        public ClssTornLogRecord[] newArray(int size) {
            return new ClssTornLogRecord[size];
        }
    };

    /**
     * The field initializers have already allocated the arrays, and readByteArray requires an
     * exact length match; for example, aucTornData must have been written as exactly 1024 bytes.
     */
    protected ClssTornLogRecord(Parcel in) {
        in.readByteArray(aucPAN);
        ucPANLen = in.readInt();
        ucPANSeqFlg = in.readInt();
        ucPANSeq = in.readInt();
        if (this.aucRFU == null) {
            this.aucRFU = new byte[3];
        }
        in.readByteArray(this.aucRFU);
        if (this.aucTornData == null) {
            this.aucTornData = new byte[1024];
        }
        in.readByteArray(this.aucTornData);
        // unTornDataLen follows the buffer in the stream, so it is read last; nothing here bounds
        // it to the 1024-byte buffer.
        unTornDataLen = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay identical to the read order in the Parcel constructor.
        dest.writeByteArray(aucPAN);
        dest.writeInt(ucPANLen);
        dest.writeInt(ucPANSeqFlg);
        dest.writeInt(ucPANSeq);
        dest.writeByteArray(aucRFU);
        dest.writeByteArray(aucTornData);
        dest.writeInt(unTornDataLen);
    }

    public byte[] getAucPAN() {
        return aucPAN;
    }

    public int getUcPANLen() {
        return ucPANLen;
    }

    public int getUcPANSeqFlg() {
        return ucPANSeqFlg;
    }

    public int getUcPANSeq() {
        return ucPANSeq;
    }

    public byte[] getAucRFU() {
        return aucRFU;
    }

    /**
     * Returns the live buffer, not a copy.
     */
    public byte[] getAucTornData() {
        return aucTornData;
    }

    public int getUnTornDataLen() {
        return unTornDataLen;
    }

    public void setAucPAN(byte[] aucPAN) {
        this.aucPAN = aucPAN;
    }

    public void setUcPANLen(int ucPANLen) {
        this.ucPANLen = ucPANLen;
    }

    public void setUcPANSeqFlg(int ucPANSeqFlg) {
        this.ucPANSeqFlg = ucPANSeqFlg;
    }

    public void setUcPANSeq(int ucPANSeq) {
        this.ucPANSeq = ucPANSeq;
    }

    public void setAucRFU(byte[] aucRFU) {
        this.aucRFU = aucRFU;
    }

    public void setAucTornData(byte[] aucTornData) {
        this.aucTornData = aucTornData;
    }

    public void setUnTornDataLen(int unTornDataLen) {
        this.unTornDataLen = unTornDataLen;
    }
}
