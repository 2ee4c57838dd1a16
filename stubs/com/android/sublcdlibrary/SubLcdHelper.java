// Stand-in for the customer sub-LCD library of some POS terminals (vendor SDK, not served by any
// registry). There is no sub-LCD here: display commands go nowhere. The terminal's scanner head is
// played by whoever calls presentScan (a test): the code it holds up is read once a scan command
// (0x31) has switched the scanner on, and handed back on the next readData as "scandataok:<code>",
// answering command 0x31, until the stop command (0x32) switches the scanner off again.
package com.android.sublcdlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;

public class SubLcdHelper {
    private static final SubLcdHelper INSTANCE = new SubLcdHelper();

    private static final byte CMD_SCAN = 0x31;
    private static final byte CMD_STOP_SCAN = 0x32;

    private DataCallback callback;
    private boolean scanning;
    private String heldCode;

    public static SubLcdHelper getInstance() {
        return INSTANCE;
    }

    /** Told of each reply from the sub-LCD: its text and the command it answers. */
    public interface DataCallback {
        void onData(String data, int command);
    }

    public void init(Context context) {
    }

    public synchronized void SetCalBack(DataCallback callback) {
        this.callback = callback;
    }

    public synchronized void removeSubCallback() {
        callback = null;
    }

    /** Hands the scanner's reply, if it has read a code, to the callback. */
    public void readData() {
        DataCallback to;
        String code;
        synchronized (this) {
            if (!scanning || heldCode == null || callback == null) return;
            to = callback;
            code = heldCode;
            heldCode = null;
            scanning = false;
        }
        to.onData("scandataok:" + code, CMD_SCAN);
    }

    public synchronized void doSendDataToSubLcd(byte command, byte[] data) {
        if (command == CMD_SCAN) scanning = true;
        if (command == CMD_STOP_SCAN) scanning = false;
    }

    public void sendText(String text, Layout.Alignment align, int size) {
    }

    public void sendBitmap(Bitmap bitmap) {
    }

    public void contentToConvertQRCode(String text) {
    }

    public void sendScan() {
        doSendDataToSubLcd(CMD_SCAN, new byte[]{0x00});
    }

    /** A code held up to the scanner head: read when the scanner is (or next is) switched on. */
    public synchronized void presentScan(String code) {
        heldCode = code;
    }
}
