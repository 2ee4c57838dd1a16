// Stand-in for the Bixolon common library's logger (vendor SDK, not served by any registry): writes
// to android.util.Log; the first argument is the detail level of the message.
package com.bixolon.commonlib.log;

import android.util.Log;

public class LogService {
    public static void LogE(int level, String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogD(int level, String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogI(int level, String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LogV(int level, String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void DumpRx(String title, byte[] data, int length) {
        Log.v("RX", title + " " + length + " bytes");
    }

    public static void DumpTx(String title, byte[] data, int length) {
        Log.v("TX", title + " " + length + " bytes");
    }
}
