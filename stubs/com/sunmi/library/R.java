// Stand-in for the R class of the Sunmi support library (vendor SDK, not served by any registry):
// its app_name points at the app's own app_name string.
package com.sunmi.library;

public final class R {
    public static final class string {
        public static final int app_name = za.co.melsania.standalonetill.R.string.app_name;
    }
}
