// Stand-in for the Obtatec cloud POS SDK's key-loading enum SecretLen (vendor SDK, not served by any
// registry): the key's length in bytes. Parceled by constant name, like the project's BDKType.
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum SecretLen implements Parcelable {
    SECRET_LEN_NULL(0),
    SECRET_LEN_DES_DOUBLE(16),
    SECRET_LEN_DES_TRIPLE(24),
    SECRET_LEN_AES_128(16),
    SECRET_LEN_AES_192(24),
    SECRET_LEN_AES_256(32),
    SECRET_LEN_RSA_2048(256),
    SECRET_LEN_RSA_4096(512);

    final int len;

    SecretLen(int len) {
        this.len = len;
    }

    public int getLen() {
        return this.len;
    }

    public static final Parcelable.Creator<SecretLen> CREATOR = new Parcelable.Creator<SecretLen>() {
        @Override
        public SecretLen createFromParcel(Parcel in) {
            return SecretLen.valueOf(in.readString());
        }

        @Override
        public SecretLen[] newArray(int size) {
            return new SecretLen[size];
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
