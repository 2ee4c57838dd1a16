// Stand-in for the Obtatec cloud POS SDK's small-screen bitmap alignment (vendor SDK, not served
// by any registry).
package com.obtatec.cloudpos.aidl.smallscreen;

public enum BitmapAlign {
    BITMAP_ALIGN_CENTER
}
