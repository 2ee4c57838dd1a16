package za.co.melsania.genesissystems.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

/**
 * Mobile data access points (APNs) on the device. Android lets only system and carrier apps write
 * or list them; elsewhere addAPN answers false and isAPNAvailable answers false, and the user sets
 * the access point through the system settings (Utils.openAPNSettings).
 */
public class APNManager {

    private static final String TAG = "GENESIS-SYSTEMS";

    private APNManager() {
    }

    /** One access point as the registration server hands it out. */
    public static class APNConfig {
        private String name = "";
        private String apn = "";
        private String mcc = "";
        private String mnc = "";
        private String type = "default,supl";

        public String getName() { return name; }

        public void setName(String name) { this.name = name == null ? "" : name; }

        public String getApn() { return apn; }

        public void setApn(String apn) { this.apn = apn == null ? "" : apn; }

        public String getMcc() { return mcc; }

        public void setMcc(String mcc) { this.mcc = mcc == null ? "" : mcc; }

        public String getMnc() { return mnc; }

        public void setMnc(String mnc) { this.mnc = mnc == null ? "" : mnc; }

        public String getType() { return type; }

        public void setType(String type) { this.type = (type == null || type.isEmpty()) ? "default,supl" : type; }
    }

    /** Adds the access point; false when it has no name or APN, or the device does not allow it. */
    public static boolean addAPN(Context context, APNConfig config) {
        if (context == null || config == null || config.getName().isEmpty() || config.getApn().isEmpty()) return false;
        try {
            ContentValues values = new ContentValues();
            values.put(Telephony.Carriers.NAME, config.getName());
            values.put(Telephony.Carriers.APN, config.getApn());
            values.put(Telephony.Carriers.MCC, config.getMcc());
            values.put(Telephony.Carriers.MNC, config.getMnc());
            values.put(Telephony.Carriers.NUMERIC, config.getMcc() + config.getMnc());
            values.put(Telephony.Carriers.TYPE, config.getType());
            Uri uri = context.getContentResolver().insert(Telephony.Carriers.CONTENT_URI, values);
            return uri != null;
        } catch (Exception ex) {
            Log.w(TAG, "addAPN not allowed: " + ex.getMessage());
            return false;
        }
    }

    /** True when an access point of that name is on the device; false when none is or it cannot be read. */
    public static boolean isAPNAvailable(Context context, String name) {
        if (context == null || name == null || name.isEmpty()) return false;
        try (Cursor cursor = context.getContentResolver().query(Telephony.Carriers.CONTENT_URI,
                new String[]{Telephony.Carriers.NAME}, Telephony.Carriers.NAME + "=?", new String[]{name}, null)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception ex) {
            Log.w(TAG, "isAPNAvailable cannot read: " + ex.getMessage());
            return false;
        }
    }
}
