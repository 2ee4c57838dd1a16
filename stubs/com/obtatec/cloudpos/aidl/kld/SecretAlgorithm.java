// Stand-in for the Obtatec cloud POS SDK's key-loading enum SecretAlgorithm (vendor SDK, not served by any
// registry): the key's algorithm (codes of this stand-in). Parceled by constant name, like the project's BDKType.
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum SecretAlgorithm implements Parcelable {
    SECRET_ALG_NULL(0),
    SECRET_ALG_DES(1),
    SECRET_ALG_AES(2),
    SECRET_ALG_RSA(3),
    SECRET_ALG_ECC(4);

    final int alg;

    SecretAlgorithm(int alg) {
        this.alg = alg;
    }

    public int getAlg() {
        return this.alg;
    }

    public static final Parcelable.Creator<SecretAlgorithm> CREATOR = new Parcelable.Creator<SecretAlgorithm>() {
        @Override
        public SecretAlgorithm createFromParcel(Parcel in) {
            return SecretAlgorithm.valueOf(in.readString());
        }

        @Override
        public SecretAlgorithm[] newArray(int size) {
            return new SecretAlgorithm[size];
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
