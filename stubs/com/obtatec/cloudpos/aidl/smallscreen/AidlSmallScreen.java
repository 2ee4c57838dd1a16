// Stand-in for the Obtatec cloud POS SDK's small customer screen service (vendor SDK, not served
// by any registry).
package com.obtatec.cloudpos.aidl.smallscreen;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface AidlSmallScreen {
    void wakeSmallScreen() throws RemoteException;

    void sleepSmallScreen() throws RemoteException;

    /** Width and height in pixels. */
    int[] getSmallScreenSize() throws RemoteException;

    void displayText(String text, SmallScreenTextSize size, SmallScreenDisplayMode mode) throws RemoteException;

    void displayBitmap(Bitmap bitmap, BitmapAlign align) throws RemoteException;
}
