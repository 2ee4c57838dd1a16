/*
 * Network helpers that read the hardware address of the wlan0 or eth0 interface as colon-separated
 * uppercase hex, open the system APN settings screen, and download an image into a size-bounded
 * Bitmap. Two deprecated methods forward to Utils. getBitmapFromURL reads the whole HTTP response
 * through readAllBytes before decoding it. The methods share no state.
 */
package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

public class NetworkUtils {

    /**
     * Walks every interface and keeps the address of the last one named wlan0 or eth0 (any case)
     * that reports a hardware address; if none matches, the result is an empty string.
     */
    public static String getMAC_Address() {
        String mac="";

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {

                if (!intf.getName().equalsIgnoreCase("wlan0") && !intf.getName().equalsIgnoreCase("eth0")) continue;

                byte[] mac_bytes = intf.getHardwareAddress();

                if (mac_bytes==null) continue;

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac_bytes) {
                    // Masking with 0xFF maps a negative byte to 0..255, so 0xA1 gives "a1" rather
                    // than "ffffffa1"; a single digit gets a leading zero, so 0x0B gives "0b".
                    String hex = Integer.toHexString(aMac & 0xFF);
                    if (hex.length() == 1) hex = "0" + hex;
                    buf.append(hex).append(":");
                }

                // Removes the trailing colon; the guard skips this when the address array was
                // empty and nothing was appended.
                if (buf.length()>0)
                    buf.deleteCharAt(buf.length()-1);

                mac = buf.toString();

            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", e.getMessage());
        }

        return mac.toUpperCase();
    }

    /**
     * Any exception from launching the settings activity is swallowed, so the call never fails for
     * the caller.
     */
    public static void openAPNSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Deprecated
    public static boolean isNetworkConnected(Context context) {
        return Utils.isNetworkConnected(context);
    }

    @Deprecated
    public static OkHttpClient getUnsafeOkHttpClient(int timeout_in_second) {
        return Utils.getUnsafeOkHttpClient(timeout_in_second);
    }

    /**
     * Returns null on any exception, whether from a malformed URL, the connection, reading the
     * stream or decoding.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            byte[] data;
            try (InputStream input = connection.getInputStream()) {
                data = readAllBytes(input);
            }
            // Decoded bitmap is scaled down to fit within 1024x1024
            return Utils.decodeBitmapBounded(data, 1024, 1024);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1; closing the stream is left to
     * the caller.
     */
    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = inputStream.read(chunk)) != -1) {
            outputStream.write(chunk, 0, read);
        }
        return outputStream.toByteArray();
    }

}
