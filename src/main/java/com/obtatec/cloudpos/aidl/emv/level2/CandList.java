/*
 * Holds one record of fixed-size byte arrays, most paired with a one-byte length field, plus the
 * ucPriority byte, and carries it across Binder as a Parcelable. writeToParcel writes the fields
 * in a fixed order, and the Parcel constructor reads them back in that same order, so adding or
 * moving a field means changing both. Arrays are read in place into the preallocated arrays, so a
 * sender's arrays must have exactly the receiver's default lengths (17, 8, 2, 3, 11 or 4 bytes).
 * Getters and setters hand out and store the array references themselves, with no copy.
 */
package com.obtatec.cloudpos.aidl.emv.level2;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtatec.cloudpos.struct.BaseStruct;

public class CandList extends BaseStruct implements Parcelable {
  /**
   * Each length byte is stored and parcelled separately from its array, and nothing here checks
   * that it fits; for example, ucIccAidLen of 20 travels unchanged beside a 17-byte aucIccAID.
   */
  public byte ucIccAidLen;
  public byte[] aucIccAID = new byte[17];
  public byte ucAppLabelLen;
  public byte[] aucAppLabel = new byte[17];
  public byte ucPreferNameLen;
  public byte[] aucPreferName = new byte[17];

  public byte ucPriority;
  public byte ucKernIDLen;
  public byte[] aucKernelID = new byte[8];
  public byte ucTmAidLen;
  public byte[] aucTmAID = new byte[17];
  public byte[] aucIssCountryCode = new byte[2];
  public byte[] aucIssIDNum = new byte[3];
  public byte ucReqKernIDLen;
  public byte[] aucReqKernelID = new byte[8];
  public byte ucExtendedSelLen;
  public byte[] aucExtendedSel = new byte[11];
  public byte[] aucReaderTTQ = new byte[4];

  /**
   * Parcelable needs this static CREATOR to rebuild instances on the receiving side; it delegates
   * to the Parcel constructor.
   */
  public static final Creator<CandList> CREATOR = new Creator<CandList>() {
    @Override
    public CandList createFromParcel(Parcel in) {
      return new CandList(in);
    }

    @Override
    public CandList[] newArray(int size) {
      return new CandList[size];
    }
  };

  /**
   * Leaves every byte zero and every array at its declared default size.
   */
  public CandList() {

  }

  /**
   * Field initializers run before this body, so the arrays already exist here. readByteArray fills
   * them in place and throws if the parcel's length prefix differs, so a 16-byte aucIccAID from
   * the sender fails the whole read.
   */
  protected CandList(Parcel in) {
    ucIccAidLen =  in.readByte();
    if (this.aucIccAID == null) {
      this.aucIccAID = new byte[17];
    }
    in.readByteArray(this.aucIccAID);

    ucAppLabelLen =  in.readByte();
    if (this.aucAppLabel == null) {
      this.aucAppLabel = new byte[17];
    }
    in.readByteArray(this.aucAppLabel);

    ucPreferNameLen =  in.readByte();
    if (this.aucPreferName == null) {
      this.aucPreferName = new byte[17];
    }
    in.readByteArray(this.aucPreferName);

    // ucPriority has no array, so the next array read belongs to ucKernIDLen.
    ucPriority = in.readByte();
    ucKernIDLen = in.readByte();
    if (this.aucKernelID == null) {
      this.aucKernelID = new byte[8];
    }
    in.readByteArray(this.aucKernelID);
    ucTmAidLen = in.readByte();
    if (this.aucTmAID == null) {
      this.aucTmAID = new byte[17];
    }
    in.readByteArray(this.aucTmAID);
    // aucIssCountryCode and aucIssIDNum have no length byte of their own, so they are read
    // straight after aucTmAID.
    if (this.aucIssCountryCode == null) {
      this.aucIssCountryCode = new byte[2];
    }
    in.readByteArray(this.aucIssCountryCode);
    if (this.aucIssIDNum == null) {
      this.aucIssIDNum = new byte[3];
    }
    in.readByteArray(this.aucIssIDNum);
    ucReqKernIDLen = in.readByte();
    if (this.aucReqKernelID == null) {
      this.aucReqKernelID = new byte[8];
    }
    in.readByteArray(this.aucReqKernelID);
    ucExtendedSelLen = in.readByte();
    if (this.aucExtendedSel == null) {
      this.aucExtendedSel = new byte[11];
    }
    in.readByteArray(this.aucExtendedSel);
    if (this.aucReaderTTQ == null) {
      this.aucReaderTTQ = new byte[4];
    }
    in.readByteArray(this.aucReaderTTQ);
  }

  /**
   * Unlike the other length getters, this one returns int, and the byte is sign-extended; a stored
   * 0x90 reads as -112.
   */
  public int getUcIccAidLen() {
    return ucIccAidLen;
  }

  /**
   * Returns the live array, so writing through it changes this record.
   */
  public byte[] getAucIccAID() {
    return aucIccAID;
  }

  public byte getUcAppLabelLen() {
    return ucAppLabelLen;
  }

  public byte[] getAucAppLabel() {
    return aucAppLabel;
  }

  public byte getUcPreferNameLen() {
    return ucPreferNameLen;
  }

  public byte[] getAucPreferName() {
    return aucPreferName;
  }

  public void setUcIccAidLen(byte mucIccAidLen) {
    this.ucIccAidLen = mucIccAidLen;
  }

  /**
   * Stores the caller's array as is. An array of a different length is then sent by writeToParcel
   * and makes the receiver's in-place read throw.
   */
  public void setAucIccAID(byte[] maucIccAID) {
    this.aucIccAID = maucIccAID;
  }

  public void setUcAppLabelLen(byte mucAppLabelLen) {
    this.ucAppLabelLen = mucAppLabelLen;
  }

  public void setAucAppLabel(byte[] maucAppLabel) {
    this.aucAppLabel = maucAppLabel;
  }

  public void setUcPreferNameLen(byte mucPreferNameLen) {
    this.ucPreferNameLen = mucPreferNameLen;
  }

  public void setAucPreferName(byte[] maucPreferName) {
    this.aucPreferName = maucPreferName;
  }

  public void setUcPriority(byte mucPriority) {
    this.ucPriority = mucPriority;
  }

  public void setUcKernIDLen(byte mucKernIDLen) {
    this.ucKernIDLen = mucKernIDLen;
  }

  public void setAucKernelID(byte[] maucKernelID) {
    this.aucKernelID = maucKernelID;
  }

  public void setUcTmAidLen(byte mucTmAidLen) {
    this.ucTmAidLen = mucTmAidLen;
  }

  public void setAucTmAID(byte[] maucTmAID) {
    this.aucTmAID = maucTmAID;
  }

  public void setAucIssCountryCode(byte[] maucIssCountryCode) {
    this.aucIssCountryCode = maucIssCountryCode;
  }

  public void setAucIssIDNum(byte[] maucIssIDNum) {
    this.aucIssIDNum = maucIssIDNum;
  }

  public void setUcReqKernIDLen(byte mucReqKernIDLen) {
    this.ucReqKernIDLen = mucReqKernIDLen;
  }

  public void setAucReqKernelID(byte[] maucReqKernelID) {
    this.aucReqKernelID = maucReqKernelID;
  }

  public void setUcExtendedSelLen(byte mucExtendedSelLen) {
    this.ucExtendedSelLen = mucExtendedSelLen;
  }

  public void setAucExtendedSel(byte[] maucExtendedSel) {
    this.aucExtendedSel = maucExtendedSel;
  }

  public void setAucReaderTTQ(byte[] maucReaderTTQ) {
    this.aucReaderTTQ = maucReaderTTQ;
  }

  public byte getUcPriority() {
    return ucPriority;
  }

  public byte getUcKernIDLen() {
    return ucKernIDLen;
  }

  public byte[] getAucKernelID() {
    return aucKernelID;
  }

  public byte getUcTmAidLen() {
    return ucTmAidLen;
  }

  public byte[] getAucTmAID() {
    return aucTmAID;
  }

  public byte[] getAucIssCountryCode() {
    return aucIssCountryCode;
  }

  public byte[] getAucIssIDNum() {
    return aucIssIDNum;
  }

  public byte getUcReqKernIDLen() {
    return ucReqKernIDLen;
  }

  public byte[] getAucReqKernelID() {
    return aucReqKernelID;
  }

  public byte getUcExtendedSelLen() {
    return ucExtendedSelLen;
  }

  public byte[] getAucExtendedSel() {
    return aucExtendedSel;
  }

  public byte[] getAucReaderTTQ() {
    return aucReaderTTQ;
  }

  /**
   * Zero means the record carries no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * This order must mirror the Parcel constructor field for field; the receiver reads aucReaderTTQ
   * last.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte(ucIccAidLen);
    dest.writeByteArray(aucIccAID);

    dest.writeByte(ucAppLabelLen);
    dest.writeByteArray(aucAppLabel);

    dest.writeByte(ucPreferNameLen);
    dest.writeByteArray(aucPreferName);

    dest.writeByte(ucPriority);
    dest.writeByte(ucKernIDLen);
    dest.writeByteArray(aucKernelID);
    dest.writeByte(ucTmAidLen);
    dest.writeByteArray(aucTmAID);
    dest.writeByteArray(aucIssCountryCode);
    dest.writeByteArray(aucIssIDNum);
    dest.writeByte(ucReqKernIDLen);
    dest.writeByteArray(aucReqKernelID);
    dest.writeByte(ucExtendedSelLen);
    dest.writeByteArray(aucExtendedSel);
    dest.writeByteArray(aucReaderTTQ);
  }
}
