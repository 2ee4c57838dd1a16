/*
 * Numbered certificate kinds for Binder calls; getType returns a code from 0x00 to 0x0A, and
 * parceling writes the constant's name rather than that code, so the receiving side must hold the
 * same set of names.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum CertificateType implements Parcelable {
    CER_TYPE_NULL(0x00),
    CER_TYPE_ROOT(0x01),
    CER_TYPE_WORKING_CA(0x02),
    CER_TYPE_KDH_CA(0x03),
    CER_TYPE_KDH(0x04),
    CER_TYPE_KDH_CRL(0x05),
    CER_TYPE_KRD_CA(0x06),
    CER_TYPE_KRD_POS(0x07),
    CER_TYPE_KLD(0x08),
    CER_TYPE_KRD_INIT(0x09),
    CER_TYPE_UNBIND_CA(0x0A);

    int type;

    CertificateType(int alg) {
        this.type = alg;
    }

    public int getType() {
        return this.type;
    }

    public static final Parcelable.Creator<CertificateType> CREATOR = new Parcelable.Creator<CertificateType>() {
        @Override
        public CertificateType createFromParcel(Parcel in) {
            // An unknown name makes valueOf throw IllegalArgumentException instead of falling back
            // to CER_TYPE_NULL.
            return CertificateType.valueOf(in.readString());
        }

        @Override
        public CertificateType[] newArray(int size) {
            return new CertificateType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
    }
}
