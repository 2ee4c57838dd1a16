/*
 * Opens a serial device through a native library and exposes it as a pair of streams over one file
 * descriptor. The constructor loads the library, tries to make an unreadable or unwritable device
 * accessible by running chmod 666 through su, then calls native open. The device constructor never
 * throws; failures instead set ERROR_CODE to "EX" with a message. Serial_Port_Ready becomes true
 * only when open returns a descriptor, and the streams stay null otherwise.
 */
package za.co.melsania.genesissystems.control.serialports;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private static final String TAG = "SerialPort";

    /**
     * Set only after both streams exist, so check it before using the getters. The error fields
     * are never cleared, so an earlier failure may stay recorded even when the port later opens.
     */
    public boolean Serial_Port_Ready = false;
    public String ERROR_CODE = "";
    public String ERROR_MESSAGE = "";
    private boolean serial_loaded = false;

    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    /**
     * Only loads the library and opens no device, so the streams stay null and the port is never
     * ready.
     */
    SerialPort(){
        try {
            System.loadLibrary("serial_port");
            serial_loaded = true;
        }catch (Throwable e){
            Log.e(TAG, e.getMessage());
        }
    }

    public SerialPort(File device, int baudrate, int parity, boolean bypass) {

        try {
            System.loadLibrary("serial_port");
            serial_loaded = true;
        }catch (Throwable e){
            Log.e(TAG, e.getMessage());
            ERROR_CODE = "EX";
            ERROR_MESSAGE = e.getMessage();
        }

        // Permission repair runs only when access is lacking, and an error here does not stop the
        // native open below.
        if (!device.canRead() || !device.canWrite()) {
            try {
                // Missing read/write permission, trying to chmod the file
                Process su;
                su = Runtime.getRuntime().exec("/system/bin/su");
                String cmd = "chmod 666 " + device.getAbsolutePath() + "\n"
                        + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                // Failure means a non-zero su exit status, or read or write access still missing
                // after chmod.
                if ((su.waitFor() != 0) || !device.canRead()
                        || !device.canWrite()) {
                    ERROR_CODE = "EX";
                    ERROR_MESSAGE = "Missing Security Permission";
                }
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", String.valueOf(e.getMessage()));
                ERROR_CODE = "EX";
                ERROR_MESSAGE = e.getMessage();
                if (ERROR_MESSAGE == null || ERROR_MESSAGE.isEmpty()){
                    ERROR_MESSAGE = "Missing read/write permission, trying to chmod the file";
                }
            }
        }

        try {
            // Without the library the native open cannot be called, so the port is left unready.
            if (serial_loaded) {
                mFd = open(device.getAbsolutePath(), baudrate, parity, bypass);
                if (mFd == null) {
                    Log.e(TAG, "native open returns null");
                    ERROR_CODE = "EX";
                    ERROR_MESSAGE = "native open returns null";
                    // This IOException has no message, so the handler below would set
                    // ERROR_MESSAGE to null, and its fallback restores the same text.
                    throw new IOException();
                }
                // Both streams wrap the same descriptor, reading from and writing to the one
                // device.
                mFileInputStream = new FileInputStream(mFd);
                mFileOutputStream = new FileOutputStream(mFd);
                Serial_Port_Ready = true;
            }else{
                Log.e(TAG, "serial library not loaded");
                ERROR_CODE = "EX";
                ERROR_MESSAGE = "serial library not loaded";
            }
        }catch (Exception ex){
            ERROR_CODE = "EX";
            ERROR_MESSAGE = ex.getMessage();
            if (ERROR_MESSAGE == null || ERROR_MESSAGE.isEmpty()){
                ERROR_MESSAGE = "native open returns null";
            }
        }
    }

    // Getters
    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    // JNI
    private static native FileDescriptor open(String path, int baudrate, int flags, boolean bypassLockPermissione);
    public native void close();

}
