// Stand-in for the Obtatec cloud POS SDK's key-loading enum SecretType (vendor SDK, not served by any
// registry): the key's use (only the empty value is used). Parceled by constant name, like the project's BDKType.
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum SecretType implements Parcelable {
    SECRET_TYPE_NULL(0);

    final int type;

    SecretType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public static final Parcelable.Creator<SecretType> CREATOR = new Parcelable.Creator<SecretType>() {
        @Override
        public SecretType createFromParcel(Parcel in) {
            return SecretType.valueOf(in.readString());
        }

        @Override
        public SecretType[] newArray(int size) {
            return new SecretType[size];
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
