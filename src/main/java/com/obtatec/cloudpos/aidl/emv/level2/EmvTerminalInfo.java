/*
 * Holds one terminal configuration record and converts it between two encodings. getBytes builds a
 * fixed 888-byte binary layout and fromBytes reads it back; writeToParcel and the protected Parcel
 * constructor, reached through CREATOR, carry the same fields across an Android Parcel. Setters
 * swap whole references and drop null, so the serializers never meet a null field set through
 * them. The two formats are independent: the binary one pads strings into fixed slots and stores
 * two variable lengths as trailing bytes, while the Parcel form writes lengths first. In each
 * format the writer's field order must match its reader's exactly.
 */
package com.obtatec.cloudpos.aidl.emv.level2;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtatec.cloudpos.struct.BaseStruct;
import com.obtatec.cloudpos.struct.BytesUtil;

public class EmvTerminalInfo extends BaseStruct implements Parcelable {


    /**
     * Android looks up this static field by the name CREATOR to rebuild instances on the receiving
     * side of a Parcel; newArray only allocates slots and fills none.
     */
    public static final Creator<EmvTerminalInfo> CREATOR = new Creator<EmvTerminalInfo>() {
        @Override
        public EmvTerminalInfo createFromParcel(Parcel in) {
            return new EmvTerminalInfo(in);
        }

        @Override
        public EmvTerminalInfo[] newArray(int size) {
            return new EmvTerminalInfo[size];
        }
    };
    /**
     * Both int values take 4 bytes in the binary layout, encoded and decoded through BytesUtil
     * with the same false flag.
     */
    private int unTerminalFloorLimit = 0;
    private int unThresholdValue = 0;
    /**
     * String fields default to "" so getBytes can call getBytes() on them without a null check.
     */
    private String aucTerminalID = "";
    private String aucIFDSerialNumber = "";
    /**
     * Fixed-size arrays: their default length is a contract for both formats, because getBytes
     * copies exactly that many bytes and the Parcel constructor reads into an array of this size.
     */
    private byte aucTerminalCountryCode[] = new byte[2];
    private String aucMerchantID = "";
    private byte aucMerchantCategoryCode[] = new byte[2];
    /**
     * Variable-length arrays start empty; the Parcel reader keeps this empty default when the
     * stored length is 0.
     */
    private byte aucMerchantNameLocation[] = new byte[0];
    private byte aucTransCurrencyCode[] = new byte[2];
    private byte ucTransCurrencyExp = 0;
    private byte aucTransRefCurrencyCode[] = new byte[2];
    private byte ucTransRefCurrencyExp = 0;
    private byte ucTerminalEntryMode = 0;
    private String aucTerminalAcquireID = "";
    private byte aucAppVersion[] = new byte[2];
    private byte aucDefaultDDOL[] = new byte[0];
    private byte aucDefaultTDOL[] = new byte[0];
    private byte aucTACDenial[] = new byte[5];
    private byte aucTACOnline[] = new byte[5];
    private byte aucTACDefault[] = new byte[5];
    private byte ucTerminalType = 0;
    private byte aucTerminalCapabilities[] = new byte[3];
    private byte aucAddtionalTerminalCapabilities[] = new byte[5];
    private byte ucTargetPercentage = 0;
    private byte ucMaxTargetPercentage = 0;
    private byte ucAccountType = 0;
    private byte ucIssuerCodeTableIndex = 0;
    /**
     * Spare tail of 30 bytes, matching the last 30 bytes of the 888-byte layout.
     */
    private byte[] aucRFU = new byte[30];

    /**
     * Leaves every field at its initializer default.
     */
    public EmvTerminalInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * made to the other.
     */
    protected EmvTerminalInfo(Parcel in) {
        unTerminalFloorLimit = in.readInt();
        unThresholdValue = in.readInt();
        aucTerminalID = in.readString();
        aucIFDSerialNumber = in.readString();
        // Field initializers run before this body, so the array is already non-null and is reused
        // as the read target; Parcel.readByteArray throws if the stored length differs from the
        // array's, so the sender must have written exactly 2 bytes.
        aucTerminalCountryCode = aucTerminalCountryCode == null ? new byte[2] : aucTerminalCountryCode;
        in.readByteArray(aucTerminalCountryCode);
        aucMerchantID = in.readString();
        aucMerchantCategoryCode = aucMerchantCategoryCode == null ? new byte[2] : aucMerchantCategoryCode;
        in.readByteArray(aucMerchantCategoryCode);
        // Length prefix written by writeToParcel; zero means no array follows and the empty
        // default stays.
        int tempLen = in.readInt();
        if(tempLen > 0) {
            aucMerchantNameLocation = new byte[tempLen];
            in.readByteArray(aucMerchantNameLocation);
        }
        aucTransCurrencyCode = aucTransCurrencyCode == null ? new byte[2] : aucTransCurrencyCode;
        in.readByteArray(aucTransCurrencyCode);
        ucTransCurrencyExp = in.readByte();
        aucTransRefCurrencyCode = aucTransRefCurrencyCode == null ? new byte[2] : aucTransRefCurrencyCode;
        in.readByteArray(aucTransRefCurrencyCode);
        ucTransRefCurrencyExp = in.readByte();
        ucTerminalEntryMode = in.readByte();
        aucTerminalAcquireID = in.readString();
        aucAppVersion = aucAppVersion == null ? new byte[2] : aucAppVersion;
        in.readByteArray(aucAppVersion);
        tempLen = in.readInt();
        if(tempLen > 0) {
            aucDefaultDDOL = new byte[tempLen];
            in.readByteArray(aucDefaultDDOL);
        }
        tempLen = in.readInt();
        if(tempLen > 0) {
            aucDefaultTDOL = new byte[tempLen];
            in.readByteArray(aucDefaultTDOL);
        }
        aucTACDenial = aucTACDenial == null ? new byte[5] : aucTACDenial;
        in.readByteArray(aucTACDenial);
        aucTACOnline = aucTACOnline == null ? new byte[5] : aucTACOnline;
        in.readByteArray(aucTACOnline);
        aucTACDefault = aucTACDefault == null ? new byte[5] : aucTACDefault;
        in.readByteArray(aucTACDefault);
        ucTerminalType = in.readByte();
        aucTerminalCapabilities = aucTerminalCapabilities == null ? new byte[3] : aucTerminalCapabilities;
        in.readByteArray(aucTerminalCapabilities);
        aucAddtionalTerminalCapabilities = aucAddtionalTerminalCapabilities == null ? new byte[5] : aucAddtionalTerminalCapabilities;
        in.readByteArray(aucAddtionalTerminalCapabilities);
        ucTargetPercentage = in.readByte();
        ucMaxTargetPercentage = in.readByte();
        ucAccountType = in.readByte();
        ucIssuerCodeTableIndex = in.readByte();
        // The writer must send exactly 30 bytes here, or readByteArray throws on the length
        // mismatch.
        aucRFU = aucRFU == null ? new byte[30] : aucRFU;
        in.readByteArray(aucRFU);
    }

    /**
     * fromBytes returns without change for null or input shorter than 858 bytes, so such input
     * yields an object with all defaults.
     */
    public EmvTerminalInfo(byte[] datas) {
        fromBytes(datas);
    }

    public int getUnTerminalFloorLimit() {
        return unTerminalFloorLimit;
    }

    public void setUnTerminalFloorLimit(int unTerminalFloorLimit) {
        this.unTerminalFloorLimit = unTerminalFloorLimit;
    }

    public int getUnThresholdValue() {
        return unThresholdValue;
    }

    public void setUnThresholdValue(int unThresholdValue) {
        this.unThresholdValue = unThresholdValue;
    }

    public String getAucTerminalID() {
        return aucTerminalID;
    }

    /**
     * Null is ignored, which keeps the String fields non-null for getBytes and writeToParcel.
     */
    public void setAucTerminalID(String aucTerminalID) {
        if (aucTerminalID != null)
            this.aucTerminalID = aucTerminalID;
    }

    public String getAucIFDSerialNumber() {
        return aucIFDSerialNumber;
    }

    public void setAucIFDSerialNumber(String aucIFDSerialNumber) {
        if (aucIFDSerialNumber != null)
            this.aucIFDSerialNumber = aucIFDSerialNumber;
    }

    /**
     * Returns the internal array itself, so changes made by the caller change this object.
     */
    public byte[] getAucTerminalCountryCode() {
        return aucTerminalCountryCode;
    }

    /**
     * The reference is stored, not copied, and the length is not checked; getBytes copies exactly
     * 2 bytes, so a shorter array makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public void setAucTerminalCountryCode(byte[] aucTerminalCountryCode) {
        if (aucTerminalCountryCode != null)
            this.aucTerminalCountryCode = aucTerminalCountryCode;
    }

    public String getAucMerchantID() {
        return aucMerchantID;
    }

    public void setAucMerchantID(String aucMerchantID) {
        if (aucMerchantID != null)
            this.aucMerchantID = aucMerchantID;
    }

    public byte[] getAucMerchantCategoryCode() {
        return aucMerchantCategoryCode;
    }

    public void setAucMerchantCategoryCode(byte[] aucMerchantCategoryCode) {
        if (aucMerchantCategoryCode != null)
            this.aucMerchantCategoryCode = aucMerchantCategoryCode;
    }

    public byte[] getAucMerchantNameLocation() {
        return aucMerchantNameLocation;
    }

    /**
     * Any length is accepted; getBytes keeps only the first 255 bytes, and fromBytes always gives
     * back a 255-byte array.
     */
    public void setAucMerchantNameLocation(byte[] aucMerchantNameLocation) {
        if (aucMerchantNameLocation != null)
            this.aucMerchantNameLocation = aucMerchantNameLocation;
    }

    public byte[] getAucTransCurrencyCode() {
        return aucTransCurrencyCode;
    }

    public void setAucTransCurrencyCode(byte[] aucTransCurrencyCode) {
        if (aucTransCurrencyCode != null)
            this.aucTransCurrencyCode = aucTransCurrencyCode;
    }

    public byte getUcTransCurrencyExp() {
        return ucTransCurrencyExp;
    }

    public void setUcTransCurrencyExp(byte ucTransCurrencyExp) {
        this.ucTransCurrencyExp = ucTransCurrencyExp;
    }

    public byte[] getAucTransRefCurrencyCode() {
        return aucTransRefCurrencyCode;
    }

    public void setAucTransRefCurrencyCode(byte[] aucTransRefCurrencyCode) {
        if (aucTransRefCurrencyCode != null)
            this.aucTransRefCurrencyCode = aucTransRefCurrencyCode;
    }

    public byte getUcTransRefCurrencyExp() {
        return ucTransRefCurrencyExp;
    }

    public void setUcTransRefCurrencyExp(byte ucTransRefCurrencyExp) {
        this.ucTransRefCurrencyExp = ucTransRefCurrencyExp;
    }

    public byte getUcTerminalEntryMode() {
        return ucTerminalEntryMode;
    }

    public void setUcTerminalEntryMode(byte ucTerminalEntryMode) {
        this.ucTerminalEntryMode = ucTerminalEntryMode;
    }

    public String getAucTerminalAcquireID() {
        return aucTerminalAcquireID;
    }

    public void setAucTerminalAcquireID(String aucTerminalAcquireID) {
        if (aucTerminalAcquireID != null)
            this.aucTerminalAcquireID = aucTerminalAcquireID;
    }

    public byte[] getAucAppVersion() {
        return aucAppVersion;
    }

    public void setAucAppVersion(byte[] aucAppVersion) {
        if (aucAppVersion != null)
            this.aucAppVersion = aucAppVersion;
    }

    public byte[] getAucDefaultDDOL() {
        return aucDefaultDDOL;
    }

    /**
     * In the binary form only the first 255 bytes survive, because the length is stored in a
     * single byte.
     */
    public void setAucDefaultDDOL(byte[] aucDefaultDDOL) {
        if (aucDefaultDDOL != null)
            this.aucDefaultDDOL = aucDefaultDDOL;
    }

    public byte[] getAucDefaultTDOL() {
        return aucDefaultTDOL;
    }

    public void setAucDefaultTDOL(byte[] aucDefaultTDOL) {
        if (aucDefaultTDOL != null)
            this.aucDefaultTDOL = aucDefaultTDOL;
    }

    public byte[] getAucTACDenial() {
        return aucTACDenial;
    }

    public void setAucTACDenial(byte[] aucTACDenial) {
        if (aucTACDenial != null)
            this.aucTACDenial = aucTACDenial;
    }

    public byte[] getAucTACOnline() {
        return aucTACOnline;
    }

    public void setAucTACOnline(byte[] aucTACOnline) {
        if (aucTACOnline != null)
            this.aucTACOnline = aucTACOnline;
    }

    public byte[] getAucTACDefault() {
        return aucTACDefault;
    }

    public void setAucTACDefault(byte[] aucTACDefault) {
        if (aucTACDefault != null)
            this.aucTACDefault = aucTACDefault;
    }

    public byte getUcTerminalType() {
        return ucTerminalType;
    }

    public void setUcTerminalType(byte ucTerminalType) {
        this.ucTerminalType = ucTerminalType;
    }

    public byte[] getAucTerminalCapabilities() {
        return aucTerminalCapabilities;
    }

    public void setAucTerminalCapabilities(byte[] aucTerminalCapabilities) {
        if (aucTerminalCapabilities != null)
            this.aucTerminalCapabilities = aucTerminalCapabilities;
    }

    public byte[] getAucAddtionalTerminalCapabilities() {
        return aucAddtionalTerminalCapabilities;
    }

    public void setAucAddtionalTerminalCapabilities(byte[] aucAddtionalTerminalCapabilities) {
        if (aucAddtionalTerminalCapabilities != null)
            this.aucAddtionalTerminalCapabilities = aucAddtionalTerminalCapabilities;
    }

    public byte getUcTargetPercentage() {
        return ucTargetPercentage;
    }

    public void setUcTargetPercentage(byte ucTargetPercentage) {
        this.ucTargetPercentage = ucTargetPercentage;
    }

    public byte getUcMaxTargetPercentage() {
        return ucMaxTargetPercentage;
    }

    public void setUcMaxTargetPercentage(byte ucMaxTargetPercentage) {
        this.ucMaxTargetPercentage = ucMaxTargetPercentage;
    }

    public byte getUcAccountType() {
        return ucAccountType;
    }

    public void setUcAccountType(byte ucAccountType) {
        this.ucAccountType = ucAccountType;
    }

    public byte getUcIssuerCodeTableIndex() {
        return ucIssuerCodeTableIndex;
    }

    public void setUcIssuerCodeTableIndex(byte ucIssuerCodeTableIndex) {
        this.ucIssuerCodeTableIndex = ucIssuerCodeTableIndex;
    }

    public byte[] getAucRFU() {
        return aucRFU;
    }

    /**
     * getBytes copies at most 30 bytes from this array, and fromBytes copies into whatever array
     * is held here.
     */
    public void setAucRFU(byte[] aucRFU) {
        if (aucRFU != null)
            this.aucRFU = aucRFU;
    }

    /**
     * Fields go at fixed offsets: ints at 0 and 4, padded strings and code arrays up to 318, the
     * two 255-byte areas with their length bytes up to 830, single bytes and short arrays up to
     * 858, then the spare tail.
     */
    public byte[] getBytes() {
        // 888 = 858 bytes of fields before the tail + 30 tail bytes; bytes not written stay zero.
        byte[] datas = new byte[888];
        int offset = 0;
        System.arraycopy(BytesUtil.int2Bytes(unTerminalFloorLimit, false), 0, datas, 0, 4);
        offset += 4;

        System.arraycopy(BytesUtil.int2Bytes(unThresholdValue, false), 0, datas, offset, 4);
        offset += 4;

        // Uses the platform default charset and copies at most 8 bytes; the 9th byte of the slot
        // is never written and stays zero. For example "1234" fills offsets 8 to 11, and 12 to 16
        // remain zero.
        byte[] temp = aucTerminalID.getBytes();
        System.arraycopy(temp, 0, datas, offset, temp.length > 8 ? 8 : temp.length);
        // The offset always moves by the full slot width, whatever the string length, so later
        // fields keep fixed positions.
        offset += 9;

        temp = aucIFDSerialNumber.getBytes();
        System.arraycopy(temp, 0, datas, offset, temp.length > 8 ? 8 : temp.length);
        offset += 9;

        System.arraycopy(aucTerminalCountryCode, 0, datas, offset, 2);
        offset += 2;

        temp = aucMerchantID.getBytes();
        System.arraycopy(temp, 0, datas, offset, temp.length > 15 ? 15 : temp.length);
        // 15 data bytes plus one zero byte; the slot ends at offset 44.
        offset += 16;

        System.arraycopy(aucMerchantCategoryCode, 0, datas, offset, 2);
        offset += 2;

        System.arraycopy(aucMerchantNameLocation, 0, datas, offset, aucMerchantNameLocation.length > 255 ? 255 : aucMerchantNameLocation.length);
        // 255 data bytes plus one unused byte move the offset from 46 to 302.
        offset += 256;

        System.arraycopy(aucTransCurrencyCode, 0, datas, offset, 2);
        offset += 2;

        datas[offset++] = ucTransCurrencyExp;

        System.arraycopy(aucTransRefCurrencyCode, 0, datas, offset, 2);
        offset += 2;

        datas[offset++] = ucTransRefCurrencyExp;

        datas[offset++] = ucTerminalEntryMode;

        temp = aucTerminalAcquireID.getBytes();
        System.arraycopy(temp, 0, datas, offset, temp.length > 6 ? 6 : temp.length);
        // 6 data bytes plus one zero byte; the slot ends at 316.
        offset += 7;

        System.arraycopy(aucAppVersion, 0, datas, offset, 2);
        offset += 2;

        // 255-byte data area followed by its length byte
        int len = aucDefaultDDOL.length > 255 ? 255 : aucDefaultDDOL.length;
        // Data goes at 318 to 572 and the length at 573. A 3-byte array fills 318 to 320, leaves
        // 321 to 572 zero and puts 3 at 573.
        System.arraycopy(aucDefaultDDOL, 0, datas, offset, len);
        offset += 255;

        // Lengths up to 255 fit because fromBytes masks with 0xff: 255 is stored as the signed
        // byte -1 and read back as 255.
        datas[offset++] = (byte) len;

        len = aucDefaultTDOL.length > 255 ? 255 : aucDefaultTDOL.length;
        // Same pattern: data at 574 to 828, length byte at 829.
        System.arraycopy(aucDefaultTDOL, 0, datas, offset, len);
        offset += 255;
        datas[offset++] = (byte) len;

        // The three 5-byte arrays occupy 830 to 844.
        System.arraycopy(aucTACDenial, 0, datas, offset, 5);
        offset += 5;

        System.arraycopy(aucTACOnline, 0, datas, offset, 5);
        offset += 5;

        System.arraycopy(aucTACDefault, 0, datas, offset, 5);
        offset += 5;

        datas[offset++] = ucTerminalType;

        System.arraycopy(aucTerminalCapabilities, 0, datas, offset, 3);
        offset += 3;

        System.arraycopy(aucAddtionalTerminalCapabilities, 0, datas, offset, 5);
        offset += 5;

        datas[offset++] = ucTargetPercentage;

        datas[offset++] = ucMaxTargetPercentage;

        datas[offset++] = ucAccountType;

        datas[offset++] = ucIssuerCodeTableIndex;

        // The spare tail starts at offset 858 and ends at 887.
        System.arraycopy(aucRFU, 0, datas, offset, aucRFU.length > 30 ? 30 : aucRFU.length);

        return datas;
    }

    /**
     * Reverses getBytes using the same offsets; every array field except aucRFU gets a new array.
     */
    public void fromBytes(byte[] datas) {
        int offset = 0;
        // 858 is the offset where the spare tail begins, so everything before it must be present;
        // the tail itself is optional.
        if (datas == null || datas.length < 858) return;
        byte[] temp = new byte[4];
        System.arraycopy(datas, offset, temp, 0, 4);
        unTerminalFloorLimit = BytesUtil.bytes2Int(temp, false);
        offset += 4;

        temp = new byte[4];
        System.arraycopy(datas, offset, temp, 0, 4);
        unThresholdValue = BytesUtil.bytes2Int(temp, false);
        offset += 4;

        temp = new byte[8];
        System.arraycopy(datas, offset, temp, 0, 8);
        // The String is built from all 8 slot bytes with the platform default charset, so the zero
        // padding left by getBytes becomes part of the value.
        aucTerminalID = new String(temp);
        offset += 9;

        temp = new byte[8];
        System.arraycopy(datas, offset, temp, 0, 8);
        aucIFDSerialNumber = new String(temp);
        offset += 9;

        aucTerminalCountryCode = new byte[2];
        System.arraycopy(datas, offset, aucTerminalCountryCode, 0, 2);
        offset += 2;

        temp = new byte[15];
        System.arraycopy(datas, offset, temp, 0, 15);
        aucMerchantID = new String(temp);
        offset += 16;

        aucMerchantCategoryCode = new byte[2];
        System.arraycopy(datas, offset, aucMerchantCategoryCode, 0, 2);
        offset += 2;

        // The binary form stores no length for this field, so the result is always 255 bytes long,
        // padding included.
        aucMerchantNameLocation = new byte[255];
        System.arraycopy(datas, offset, aucMerchantNameLocation, 0, 255);
        offset += 256;

        aucTransCurrencyCode = new byte[2];
        System.arraycopy(datas, offset, aucTransCurrencyCode, 0, 2);
        offset += 2;

        ucTransCurrencyExp = datas[offset++];

        aucTransRefCurrencyCode = new byte[2];
        System.arraycopy(datas, offset, aucTransRefCurrencyCode, 0, 2);
        offset += 2;

        ucTransRefCurrencyExp = datas[offset++];
        ucTerminalEntryMode = datas[offset++];

        temp = new byte[6];
        System.arraycopy(datas, offset, temp, 0, 6);
        aucTerminalAcquireID = new String(temp);
        offset += 7;

        aucAppVersion = new byte[2];
        System.arraycopy(datas, offset, aucAppVersion, 0, 2);
        offset += 2;

        // The length byte sits at the end of the 255-byte area; masking with 0xff gives 0 to 255,
        // so 0xFF reads as 255 rather than -1.
        int len = datas[offset + 255] & 0xff;
        aucDefaultDDOL = new byte[len];
        System.arraycopy(datas, offset, aucDefaultDDOL, 0, len);
        // Skips the 255 data bytes and the length byte, landing on the start of the next area.
        offset += 256;

        len = datas[offset + 255] & 0xff;
        aucDefaultTDOL = new byte[len];
        System.arraycopy(datas, offset, aucDefaultTDOL, 0, len);
        offset += 256;

        aucTACDenial = new byte[5];
        System.arraycopy(datas, offset, aucTACDenial, 0, 5);
        offset += 5;

        aucTACOnline = new byte[5];
        System.arraycopy(datas, offset, aucTACOnline, 0, 5);
        offset += 5;

        aucTACDefault = new byte[5];
        System.arraycopy(datas, offset, aucTACDefault, 0, 5);
        offset += 5;

        ucTerminalType = datas[offset++];

        aucTerminalCapabilities = new byte[3];
        System.arraycopy(datas, offset, aucTerminalCapabilities, 0, 3);
        offset += 3;

        aucAddtionalTerminalCapabilities = new byte[5];
        System.arraycopy(datas, offset, aucAddtionalTerminalCapabilities, 0, 5);
        offset += 5;

        ucTargetPercentage = datas[offset++];
        ucMaxTargetPercentage = datas[offset++];
        ucAccountType = datas[offset++];
        ucIssuerCodeTableIndex = datas[offset++];
        // Copies as much of the tail as the input holds: 888 or more bytes give 30, while an
        // 870-byte input gives 870 - 858 = 12. Bytes not copied keep their earlier content, since
        // the existing aucRFU array is written into.
        len = datas.length >= 888 ? 30 : datas.length - 858;
        System.arraycopy(datas, offset, aucRFU, 0, len);
    }

    /**
     * Returning 0 declares that the Parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(unTerminalFloorLimit);
        parcel.writeInt(unThresholdValue);
        parcel.writeString(aucTerminalID);
        parcel.writeString(aucIFDSerialNumber);
        parcel.writeByteArray(aucTerminalCountryCode);
        parcel.writeString(aucMerchantID);
        parcel.writeByteArray(aucMerchantCategoryCode);
        // A null array and an empty array both write only 0, so after a round trip either one
        // becomes the reader's empty default.
        if (aucMerchantNameLocation != null && aucMerchantNameLocation.length != 0) {
            parcel.writeInt(aucMerchantNameLocation.length);
            parcel.writeByteArray(aucMerchantNameLocation);
        } else
            parcel.writeInt(0);
        parcel.writeByteArray(aucTransCurrencyCode);
        parcel.writeByte(ucTransCurrencyExp);
        parcel.writeByteArray(aucTransRefCurrencyCode);
        parcel.writeByte(ucTransRefCurrencyExp);
        parcel.writeByte(ucTerminalEntryMode);
        parcel.writeString(aucTerminalAcquireID);
        parcel.writeByteArray(aucAppVersion);
        if (aucDefaultDDOL != null && aucDefaultDDOL.length != 0) {
            parcel.writeInt(aucDefaultDDOL.length);
            parcel.writeByteArray(aucDefaultDDOL);
        } else
            parcel.writeInt(0);
        if (aucDefaultTDOL != null && aucDefaultTDOL.length != 0) {
            parcel.writeInt(aucDefaultTDOL.length);
            parcel.writeByteArray(aucDefaultTDOL);
        } else
            parcel.writeInt(0);
        parcel.writeByteArray(aucTACDenial);
        parcel.writeByteArray(aucTACOnline);
        parcel.writeByteArray(aucTACDefault);
        parcel.writeByte(ucTerminalType);
        parcel.writeByteArray(aucTerminalCapabilities);
        parcel.writeByteArray(aucAddtionalTerminalCapabilities);
        parcel.writeByte(ucTargetPercentage);
        parcel.writeByte(ucMaxTargetPercentage);
        parcel.writeByte(ucAccountType);
        parcel.writeByte(ucIssuerCodeTableIndex);
        // The spare tail is written with its current length; the reader expects exactly 30 bytes.
        parcel.writeByteArray(aucRFU);

    }
}
