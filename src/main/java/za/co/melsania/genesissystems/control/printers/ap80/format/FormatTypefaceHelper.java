/*
 * Loads a printing Typeface from a font file in the app assets. The `type` flag picks one of two
 * asset sets, and `typefaceId` picks the normal, bold or italic variant from that set. An
 * out-of-range id, or an exception inside the try blocks, falls back to the normal face of the
 * chosen set.
 */
package za.co.melsania.genesissystems.control.printers.ap80.format;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

/**
 * 获取 TypeFaceString 所对应的 Typeface
 */
public class FormatTypefaceHelper {

    private static final String TAG = "FormatTypefaceHelper";

    private static final String TYPEFACE_DEFAULT_NORMAL = "Sunmi_GH.ttf";
    private static final String TYPEFACE_DEFAULT_BOLD = "Sunmi_GH.ttf";
    private static final String TYPEFACE_DEFAULT_SERIF = "Sunmi_GH.ttf";

    private static final String TYPEFACE_SUDO_NORMAL = "WW_clacon.ttf";
    private static final String TYPEFACE_SUDO_BOLD = "WW_clacon.ttf";
    private static final String TYPEFACE_SUDO_SERIF = "WW_clacon.ttf";



    public static final int NORMAL = 0;
    public static final int BOLD = 1;
    public static final int SERIF = 2;

    public static Typeface getTypeface(Context context, int typefaceId, int type) {
        // When type equals BOLD (1), all three faces come from WW_clacon.ttf; any other type value
        // uses Sunmi_GH.ttf for all three.
        String normal = type == BOLD ? TYPEFACE_SUDO_NORMAL : TYPEFACE_DEFAULT_NORMAL;
        String bold = type == BOLD ? TYPEFACE_SUDO_BOLD : TYPEFACE_DEFAULT_BOLD;
        String serif = type == BOLD ? TYPEFACE_SUDO_SERIF : TYPEFACE_DEFAULT_SERIF;
        Typeface defaultTypeface = Typeface.createFromAsset(context.getAssets(), normal);

        int[] TYPEFACE = {NORMAL, BOLD, SERIF};
        String[] TYPEFACE_STRING = {"NORMAL", "BOLD", "SERIF"};
        // An id of -1 asks the assets for a file named by the literal "NORMAL", and returns the
        // chosen set's normal face if that load throws.
        if (typefaceId==(-1)) {
            try {
                return Typeface.createFromAsset(context.getAssets(), TYPEFACE_STRING[0]);
            } catch (Exception e) {
                return defaultTypeface;
            }

        }
        // Ids outside 0..2 return the normal face directly; for example, 5 skips every style
        // branch.
        if (typefaceId > TYPEFACE[2] || typefaceId < TYPEFACE[0]) {
            return defaultTypeface;
        }
        try {
            String typefaceString = TYPEFACE_STRING[typefaceId];
            // Id 0 loads the plain face, id 1 wraps the bold asset with Typeface.BOLD, and id 2
            // wraps the serif asset with Typeface.ITALIC.
            if (typefaceId == TYPEFACE[0]) {
                return Typeface.createFromAsset(context.getAssets(), normal);
            } else if (typefaceId == TYPEFACE[1]) {
                return Typeface.create(Typeface.createFromAsset(context.getAssets(), bold), Typeface.BOLD);
            } else if (typefaceId == TYPEFACE[2]) {
                return Typeface.create(Typeface.createFromAsset(context.getAssets(), serif), Typeface.ITALIC);
            }
        } catch (Exception e) {

            // A failed asset load is only logged, so control falls through to the default face
            // below.
            Log.i(TAG, "getTypeface e=" + e);
        }
        return defaultTypeface;
    }

}
