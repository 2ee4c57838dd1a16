/*
 * A Binder callback contract for a camera code scan. The scanning side reports one of five events:
 * a decoded result string, a cancel, an integer error, a timeout, or a preview frame with its
 * width and height. Stub is the receiving end: a subclass implements the callbacks, and onTransact
 * unpacks each incoming call by transaction code and dispatches it. asInterface gives the caller
 * either the local object or a Proxy. The Proxy marshals each call into a Parcel and sends it
 * synchronously. Both ends must agree on the transaction codes and on the exact order in which
 * arguments are written and read.
 */
package com.obtatec.cloudpos.aidl.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlCameraScanCodeListener extends IInterface {
  void onResult(String resultCode) throws RemoteException;

  void onCancel() throws RemoteException;

  void onError(int error) throws RemoteException;

  void onTimeout() throws RemoteException;

  void onPreview(byte[] preview, int width, int height) throws  RemoteException;

  public abstract static class Stub extends Binder implements
      AidlCameraScanCodeListener {
    private static final String DESCRIPTOR =
        "com.obtatec.cloudpos.aidl.camera.AidlCameraScanCodeListener";

    /**
     * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, and both Proxy and
     * onTransact rely on them, so renumbering breaks any peer built with the old numbering.
     */
    static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_onTimeout = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_onPreview = IBinder.FIRST_CALL_TRANSACTION + 4;

    public Stub() {
      // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds it
      // when caller and callee share a process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. A same-process implementation is returned as is, so its
     * calls are plain Java calls with no parceling. Anything else is wrapped in a Proxy.
     */
    public static AidlCameraScanCodeListener asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof AidlCameraScanCodeListener) {
        return (AidlCameraScanCodeListener) iin;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        // Answers a descriptor query without the token check that every other case performs.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onResult: {
          // Verifies the token that Proxy wrote with writeInterfaceToken; a mismatch throws
          // SecurityException before any argument is read.
          data.enforceInterface(DESCRIPTOR);
          String code_ = data.readString();
          onResult(code_);
          // Lets the proxy's readException return normally.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onCancel: {
          data.enforceInterface(DESCRIPTOR);
          onCancel();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onError: {
          data.enforceInterface(DESCRIPTOR);
          int error = data.readInt();
          onError(error);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onTimeout: {
          data.enforceInterface(DESCRIPTOR);
          onTimeout();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPreview: {
          data.enforceInterface(DESCRIPTOR);
          // Reads the length-prefixed array; a null array written by the proxy comes back as null.
          byte[] preview = data.createByteArray();
          int width = data.readInt();
          int height = data.readInt();
          onPreview(preview,width,height);
          reply.writeNoException();
          // Sends the array back after the callback so the proxy can copy it into the caller's
          // array; this must stay paired with readByteArray in Proxy.onPreview.
          reply.writeByteArray(preview);
          return true;
        }
      }
      // Unknown codes go to the default Binder handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements AidlCameraScanCodeListener {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void onResult(String resultCode) throws RemoteException {
        // Parcels come from a pool and are recycled in finally, so they are returned even when
        // transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(resultCode);
          mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
          // Rethrows on this side any exception the remote end reported instead of
          // writeNoException.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onCancel() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_onCancel, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onError(int error) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(error);
          mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onTimeout() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_onTimeout, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onPreview(byte[] preview, int width, int height) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(preview);
          _data.writeInt(width);
          _data.writeInt(height);
          mRemote.transact(TRANSACTION_onPreview, _data, _reply, 0);
          _reply.readException();
          // Copies the returned bytes into preview in place; Parcel.readByteArray throws if the
          // returned length differs from preview.length.
          _reply.readByteArray(preview);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
