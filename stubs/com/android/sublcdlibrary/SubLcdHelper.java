// Stand-in for the customer sub-LCD library of some POS terminals (vendor SDK, not served by any
// registry). There is no sub-LCD here: commands go nowhere and no data ever comes back.
package com.android.sublcdlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;

public class SubLcdHelper {
    private static final SubLcdHelper INSTANCE = new SubLcdHelper();

    public static SubLcdHelper getInstance() {
        return INSTANCE;
    }

    /** Told of each reply from the sub-LCD: its text and the command it answers. */
    public interface DataCallback {
        void onData(String data, int command);
    }

    public void init(Context context) {
    }

    public void SetCalBack(DataCallback callback) {
    }

    public void removeSubCallback() {
    }

    public void readData() {
    }

    public void doSendDataToSubLcd(byte command, byte[] data) {
    }

    public void sendText(String text, Layout.Alignment align, int size) {
    }

    public void sendBitmap(Bitmap bitmap) {
    }

    public void contentToConvertQRCode(String text) {
    }

    public void sendScan() {
    }
}
