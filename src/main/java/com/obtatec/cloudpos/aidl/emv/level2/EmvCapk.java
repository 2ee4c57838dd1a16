/*
 * Holds a key record (a 5-byte RID, a key ID, two indicator ints, a modulus of up to 248 bytes, an
 * exponent of up to 3 bytes, a 3-byte expiry date and a 20-byte checksum) and moves it through an
 * Android Parcel. Setters copy and truncate input into fixed or freshly sized buffers, and the
 * public constructor goes through them. writeToParcel and the Parcel constructor must keep the
 * same field order and length prefixes.
 */
package com.obtatec.cloudpos.aidl.emv.level2;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtatec.cloudpos.struct.BaseStruct;

public class EmvCapk extends BaseStruct implements Parcelable {
	/**
	 * RID keeps this 5-byte buffer for life, because setRID copies into it instead of replacing
	 * it, so its length always matches what the Parcel constructor reads back.
	 */
	private byte[] RID = new byte[5];// 5byte rid
	private int KeyID;
	private int HashInd;
	private int ArithInd;
	/**
	 * setModul keeps ModulLen equal to Modul.length, and ModulLen decides whether writeToParcel
	 * emits any modulus bytes.
	 */
	private int ModulLen = 0;// 模长度

	private byte[] Modul = new byte[0];// 最多248byte 模，key

	private int ExponentLen = 0;// 指数长度
	private byte[] Exponent = new byte[0];// 最多3byte 指数
	private byte[] ExpDate = new byte[3];// 3byte 失效日期

	private byte[] CheckSum = new byte[20];// 20byte 公钥的校验值

	public EmvCapk() {

	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. Parcel.readByteArray fills
	 * an existing array and throws if the written length differs, so RID, ExpDate and CheckSum
	 * must arrive as 5, 3 and 20 bytes.
	 */
	protected EmvCapk(Parcel parcel) {
		parcel.readByteArray(RID);
		KeyID = parcel.readInt();
		HashInd = parcel.readInt();
		ArithInd = parcel.readInt();
		ModulLen = parcel.readInt();
		// A zero length means no modulus bytes were written, so Modul stays the empty array from
		// its initializer.
		if (ModulLen > 0) {
			Modul = new byte[ModulLen];
			parcel.readByteArray(Modul);
		}

		ExponentLen = parcel.readInt();
		if (ExponentLen > 0) {
			Exponent = new byte[ExponentLen];
			parcel.readByteArray(Exponent);
		}
		if (ExpDate == null) {
			ExpDate = new byte[3];
		}
		parcel.readByteArray(ExpDate);
		if (CheckSum == null) {
			CheckSum = new byte[20];
		}
		parcel.readByteArray(CheckSum);
	}

	/**
	 * Each argument goes through its setter, so a null array leaves the default and an oversized
	 * one is truncated.
	 */
	public EmvCapk(byte[] rid, int keyId, int hashInd, int arithInd, byte[] modul, byte[] exponent, byte[] expDate,
			byte[] CheckSum) {
		setRID(rid);
		setKeyID(keyId);
		setHashInd(hashInd);
		setArithInd(arithInd);
		setModul(modul);
		setExponent(exponent);
		setExpDate(expDate);
		setCheckSum(CheckSum);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(RID);
		dest.writeInt(KeyID);
		dest.writeInt(HashInd);
		dest.writeInt(ArithInd);
		// The length int comes first so the reader knows whether an array follows. Skipping the
		// array when the length is 0 keeps both sides aligned.
		dest.writeInt(ModulLen);
		if (ModulLen > 0)
			dest.writeByteArray(Modul);
		dest.writeInt(ExponentLen);
		if (ExponentLen > 0)
			dest.writeByteArray(Exponent);
		dest.writeByteArray(ExpDate);
		dest.writeByteArray(CheckSum);

	}

	public static final Creator<EmvCapk> CREATOR = new Creator<EmvCapk>() {
		@Override
		public EmvCapk createFromParcel(Parcel in) {
			return new EmvCapk(in);
		}

		@Override
		public EmvCapk[] newArray(int size) {
			return new EmvCapk[size];
		}
	};

	public void setRID(byte[] rid) {
		if (rid == null) {
			return;
		}
		// At most 5 bytes are copied. A 3-byte RID fills bytes 0 to 2 and leaves bytes 3 and 4 as
		// they were.
		int length = rid.length <= 5 ? rid.length : 5;
		System.arraycopy(rid, 0, RID, 0, length);
	}

	public void setKeyID(int keyID) {
		KeyID = keyID;
	}

	public void setHashInd(int hashInd) {
		HashInd = hashInd;
	}

	public void setArithInd(int arithInd) {
		ArithInd = arithInd;
	}

	public void setModul(byte[] modul) {
		if (modul == null) {
			return;
		}
		// Longer input is cut to 248 bytes, so a 256-byte modulus gives ModulLen 248 and keeps its
		// first 248 bytes. A fresh array is allocated, so later changes to the caller's array
		// don't reach this object.
		int length = modul.length <= 248 ? modul.length : 248;
		ModulLen = length;
		Modul = new byte[length];
		System.arraycopy(modul, 0, Modul, 0, length);
	}

	public void setExponent(byte[] exponent) {
		if (exponent == null) {
			return;
		}
		// This uses the same scheme with a 3-byte cap, so a 4-byte exponent keeps its first 3
		// bytes and sets ExponentLen to 3.
		int length = exponent.length <= 3 ? exponent.length : 3;
		ExponentLen = length;
		Exponent = new byte[length];
		System.arraycopy(exponent, 0, Exponent, 0, length);
	}

	public void setExpDate(byte[] expDate) {
		if (expDate == null) {
			return;
		}
		int length = expDate.length <= 3 ? expDate.length : 3;
		// ExpDate and CheckSum keep their fixed buffers, and input is copied in and cut to 3 and
		// 20 bytes.
		System.arraycopy(expDate, 0, ExpDate, 0, length);
	}

	public void setCheckSum(byte[] checkSum) {
		if (checkSum == null) {
			return;
		}
		int length = checkSum.length <= 20 ? checkSum.length : 20;
		System.arraycopy(checkSum, 0, CheckSum, 0, length);
	}

	/**
	 * Getters return the internal arrays themselves, so writes through them change this object.
	 */
	public byte[] getRID() {
		return RID;
	}

	public int getKeyID() {
		return KeyID;
	}

	public int getHashInd() {
		return HashInd;
	}

	public int getArithInd() {
		return ArithInd;
	}

	public int getModulLen() {
		return ModulLen;
	}

	public byte[] getModul() {
		return Modul;
	}

	public int getExponentLen() {
		return ExponentLen;
	}

	public byte[] getExponent() {
		return Exponent;
	}

	public byte[] getExpDate() {
		return ExpDate;
	}

	public byte[] getCheckSum() {
		return CheckSum;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
