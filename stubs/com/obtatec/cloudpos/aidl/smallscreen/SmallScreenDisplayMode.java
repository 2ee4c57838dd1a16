// Stand-in for the Obtatec cloud POS SDK's small-screen text placement (vendor SDK, not served by
// any registry).
package com.obtatec.cloudpos.aidl.smallscreen;

public enum SmallScreenDisplayMode {
    TEXT_DISPLAY_MODE_UP_CENTER
}
