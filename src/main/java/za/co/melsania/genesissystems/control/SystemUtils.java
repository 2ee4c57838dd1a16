package za.co.melsania.genesissystems.control;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Method;
import java.util.UUID;

public class SystemUtils {

    /**
     * Retrieves a device identifier.
     * Tries the serial number from system properties via {@link #getSerialNumber()},
     * then {@link #getSerialNo(Context)}, and finally falls back to the MAC address.
     *
     * @param activity the calling context
     * @return the device identifier string
     */
    public static String getDeviceID(Context activity) {

        String uniqueID = "";

        try {

            uniqueID = getSerialNumber();

        } catch (Exception ex) {

            Log.e("GENESIS-SYSTEMS", ex.getMessage());

        } // Get the SerialNumber of the Device

        if (uniqueID == null || uniqueID.isEmpty() || uniqueID.equalsIgnoreCase("unknown")) {

            try {

                uniqueID = getSerialNo(activity);

            } catch (Exception ex) {

                Log.e("GENESIS-SYSTEMS", ex.getMessage());

            }

        }

        if (uniqueID == null || uniqueID.isEmpty() || uniqueID.equalsIgnoreCase("unknown")) {

            try {

                uniqueID = NetworkUtils.getMAC_Address();

            } catch (Exception ex) {

                Log.e("GENESIS-SYSTEMS", ex.getMessage());

            }

        }

        return uniqueID;
    }

    /**
     * Retrieves the device serial number.
     * Tries {@link Build#getSerial()} (requires READ_PHONE_STATE),
     * then the undocumented {@code ro.serialno} system property,
     * and finally {@link Settings.Secure#ANDROID_ID}.
     *
     * @param activity the calling context
     * @return the serial number, or an empty or null value if unavailable
     */
    public static String getSerialNo(Context activity) {

        String serial = "";
        String unknown = "unknown";

        try {

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                serial = Build.getSerial();

            }

        } catch (Exception ex) {

            ex.fillInStackTrace();

        }

        try {

            if (serial == null || serial.isEmpty() || serial.equalsIgnoreCase(unknown)) {

                // Undocumented system property, read via reflection.
                Class<?> c = Class.forName("android.os.SystemProperties");

                Method get = c.getMethod("get", String.class);
                serial = (String) get.invoke(c, "ro.serialno");

            }

        } catch (Exception ex) {

            ex.fillInStackTrace();

        }

        try {

            if (serial == null || serial.isEmpty() || serial.equalsIgnoreCase(unknown)) {

                serial = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            }

        } catch (Exception ex) {

            ex.fillInStackTrace();

        }

        return serial;
    }

    /**
     * Retrieves the device serial number by trying multiple system property keys in order.
     * Tries {@code gsm.sn1}, {@code ril.serialnumber}, {@code ro.serialno},
     * {@code sys.serialnumber}, and finally {@link Build#SERIAL}.
     *
     * @return the serial number, or {@code null} if no valid value is found
     */
    public static String getSerialNumber() {

        String serialNumber = null;

        try {

            Class<?> c = Class.forName("android.os.SystemProperties");

            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "gsm.sn1");

            if (serialNumber == null || serialNumber.isEmpty())
                serialNumber = (String) get.invoke(c, "ril.serialnumber");

            if (serialNumber == null || serialNumber.isEmpty())
                serialNumber = (String) get.invoke(c, "ro.serialno");

            if (serialNumber == null || serialNumber.isEmpty())
                serialNumber = (String) get.invoke(c, "sys.serialnumber");

            if (serialNumber == null || serialNumber.isEmpty())
                serialNumber = Build.SERIAL;

            // If none of the methods above worked
            if (serialNumber != null && serialNumber.isEmpty())
                serialNumber = null;

        }
        catch (Exception ex) {

            ex.fillInStackTrace();
            serialNumber = null;

        }

        return serialNumber;
    }

    /**
     * Traverses a set of permission keys and checks if they are all granted.
     *
     * @param context     application Context
     * @param permissions set of Permission keys to check
     * @return <code>true</code> - all permissions are granted<br><code>false</code> - permission(s) not granted
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        if (context == null || permissions == null)
            return true;

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns whether the package is installed
     *
     * @param context     - Activity Context
     * @param packageName - Package name
     * @return <code>true</code> if found
     */
    public static boolean isPackageExisted(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Checks if a specific background service is still running
     *
     * @param activity  - Activity
     * @param ServiceName - ClassName of the service
     * @return true if the service is running
     */
    public static boolean isMyServiceRunning(Activity activity, Class<?> ServiceName){

        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceName.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Free up Memory or Force Release Memory
     */
    public static void forceGC(){
        System.gc();
        Runtime.getRuntime().gc();
    }

    public static int getBatteryLevel(Context context) {

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

    }

    public static boolean isGmsAvailable(Context context) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }

    public static String createTransactionID() {
        return UUID.randomUUID().toString();
    }

    public static String getMyVersion(Context context) {

        try {

            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            return "1.0.0";
        }
    }

    public static String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
            return model;
        else
            return manufacturer + " " + model;

    }

    public static boolean isTablet(Context context) {

        Configuration configuration = context.getResources().getConfiguration();

        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void copyToClipboard(Context context, String text) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", text));

    }

    /**
     * Opens link with the default handler
     * @param activity activity context
     * @param link link to be opened
     */
    public static void openLink(Activity activity, String link) {

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            activity.startActivity(intent);

        } catch (Exception ex) {

            Log.e("GENESIS-SYSTEMS", ex.getMessage());

        }
    }

}
