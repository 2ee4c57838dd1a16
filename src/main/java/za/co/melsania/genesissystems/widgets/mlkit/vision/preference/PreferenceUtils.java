package za.co.melsania.genesissystems.widgets.mlkit.vision.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera scanner's settings, read from the app's default shared preferences.
 */
public final class PreferenceUtils {

    /** Key of the auto-zoom switch; when it has never been set, auto-zoom is on. */
    public static final String KEY_ENABLE_AUTO_ZOOM = "pref_key_enable_auto_zoom";

    private PreferenceUtils() {
    }

    /**
     * Whether the barcode scanner may zoom the camera in on a barcode that looks too small.
     */
    public static boolean shouldEnableAutoZoom(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_ENABLE_AUTO_ZOOM, true);
    }
}
