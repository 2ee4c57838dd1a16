// Stand-in for the Obtatec cloud POS SDK's small-screen image helper (vendor SDK, not served by
// any registry): scales the bitmap to fit the screen, keeping its proportions.
package com.obtatec.cloudpos.aidl.smallscreen;

import android.graphics.Bitmap;

public class SmallScreenUtil {
    public static Bitmap convertBitmapToStandardFormat(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return null;
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
