// Stand-in for the Obtatec cloud POS SDK's small-screen text sizes (vendor SDK, not served by any
// registry).
package com.obtatec.cloudpos.aidl.smallscreen;

public enum SmallScreenTextSize {
    TEXT_SIZE_NORMAL,
    TEXT_SIZE_XLARGE
}
