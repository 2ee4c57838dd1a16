/*
 * Numbered key kinds that can cross a Binder call; getType gives the numeric code, while parceling
 * sends only the constant's name.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum BDKType implements Parcelable {
    BDK_TYPE_NULL(0x00),
    BDK_TYPE_1(0x01),
    BDK_TYPE_2(0x02),
    BDK_TYPE_3(0x03),
    BDK_TYPE_4(0x04),
    BDK_TYPE_5(0x05);

    int type;

    BDKType(int alg) {
        this.type = alg;
    }

    public int getType() {
        return this.type;
    }

    public static final Parcelable.Creator<BDKType> CREATOR = new Parcelable.Creator<BDKType>() {
        @Override
        public BDKType createFromParcel(Parcel in) {
            // valueOf throws IllegalArgumentException if the name read back has no matching
            // constant, so both sides need the same constant names.
            return BDKType.valueOf(in.readString());
        }

        @Override
        public BDKType[] newArray(int size) {
            return new BDKType[size];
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
