package za.co.melsania.genesissystems.control.printers.bixolon;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.SparseArray;

import com.bixolon.labelprinter.BixolonLabelPrinter;

/**
 * Convenience helpers for Bixolon printers via USB / Bluetooth / Net.
 *
 * Provides a single consistent API surface:
 *   printNet(data, ip,  port)   → SPL/text data sent directly over TCP
 *   printBluetooth(data, mac)   → SPL/text data sent directly over Bluetooth
 *   printUsb(data, usbDevice)   → SPL/text data sent directly over USB
 *
 * Each returns a SparseArray where:
 *   key 0 -> String result code  ("0" = success, "E-xxxx" = failure)
 *   key 1 -> String message      ("Done." or descriptive error)
 */
public class BixolonPrintHelper {

    private static final String TAG = "BIXOLON";

    private final Context context;

    /**
     * Each print call opens its own connection on a new BixolonLabelPrinter and always disconnects
     * in finally, so no connection outlives a call.
     */
    public BixolonPrintHelper(Context context) {
        this.context = context;
    }

    // ─────────────────────────────────────────────────────────────
    // Network (TCP)
    // ─────────────────────────────────────────────────────────────

    /**
     * Send {@code data} to a Bixolon printer at IP address {@code ip}.
     *
     * @param data command string to be passed to
     *             {@link BixolonLabelPrinter#executeDirectIo}.
     * @param ip   Printer IP address
     * @param port TCP port
     */
    public SparseArray<String> printNet(String data, String ip, int port) {
        // Every failure, whether a refused connect or any Throwable, yields code E-0001, so causes
        // differ only in the message. A null exception message appears as the text "null".
        SparseArray<String> result = new SparseArray<>();
        BixolonLabelPrinter p = null;
        try {
            p = new BixolonLabelPrinter(context);
            // The isConnected() check, not connect() itself, decides whether data is sent. A
            // connect that neither throws nor connects ends as E-0001.
            p.connect(ip, port);
            if (!p.isConnected()) {
                result.put(0,"E-0001");
                result.put(1, "[BIXOLON/NET] Connect failed: " + ip + ":" + port);
            } else {
                p.executeDirectIo(data, false, 0);
                Log.i(TAG, "NET print sent to " + ip + ":" + port);
                result.put(0,"0");
                result.put(1, "Done.");
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            result.put(0,"E-0001");
            result.put(1, "[BIXOLON/NET] " + t.getMessage());
        } finally {
            // This runs on every path, including when the constructor threw and p is still null.
            disconnectQuietly(p);
        }
        return result;
    }

    // ─────────────────────────────────────────────────────────────
    // Bluetooth
    // ─────────────────────────────────────────────────────────────

    /**
     * Send {@code data} to a Bixolon printer paired over Bluetooth.
     *
     * @param data       command string to be passed to
     *                   {@link BixolonLabelPrinter#executeDirectIo}.
     * @param macAddress Bluetooth MAC address
     */
    public SparseArray<String> printBluetooth(String data, String macAddress) {
        SparseArray<String> result = new SparseArray<>();
        BixolonLabelPrinter p = null;
        try {
            p = new BixolonLabelPrinter(context);
            // This follows the same flow as printNet; only the connect target and the message
            // prefix differ.
            p.connect(macAddress);
            if (!p.isConnected()) {
                result.put(0,"E-0001");
                result.put(1, "[BIXOLON/BT] Connect failed: " + macAddress);
            } else {
                p.executeDirectIo(data, false, 0);
                Log.i(TAG, "BT print sent to " + macAddress);
                result.put(0,"0");
                result.put(1, "Done.");
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            result.put(0,"E-0001");
            result.put(1, "[BIXOLON/BT] " + t.getMessage());
        } finally {
            disconnectQuietly(p);
        }
        return result;
    }

    // ─────────────────────────────────────────────────────────────
    // USB
    // ─────────────────────────────────────────────────────────────

    /**
     * Send {@code data} to a Bixolon printer connected via USB.
     *
     * @param data       command string to be passed to
     *                   {@link BixolonLabelPrinter#executeDirectIo}.
     * @param usbDevice  The {@link UsbDevice} object for the target printer.
     */
    public SparseArray<String> printUsb(String data, UsbDevice usbDevice) {
        SparseArray<String> result = new SparseArray<>();
        BixolonLabelPrinter p = null;
        try {
            p = new BixolonLabelPrinter(context);
            p.connect(usbDevice);
            if (!p.isConnected()) {
                result.put(0,"E-0001");
                // A null usbDevice ends in the catch below, either here or in connect(), and is
                // still reported as E-0001.
                result.put(1, "[BIXOLON/USB] Connect failed: " + usbDevice.getProductName());
            } else {
                p.executeDirectIo(data, false, 0);
                Log.i(TAG, "USB print sent");
                result.put(0,"0");
                result.put(1, "Done.");
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            result.put(0,"E-0001");
            result.put(1, "[BIXOLON/USB] " + t.getMessage());
        } finally {
            disconnectQuietly(p);
        }
        return result;
    }

    /** SLCS label over TCPIP: converts {@code zpl} to SLCS bytes then TCP. */
    public SparseArray<String> printSlcsNet(String zpl, String ip, int port, int copies) {
        // Conversion runs before the try, so anything it throws reaches the caller instead of
        // becoming an E-0001 result, and no printer is opened.
        byte[] slcs = ZplToSlcsConverter.convert(zpl, copies);
        SparseArray<String> result = new SparseArray<>();
        BixolonLabelPrinter p = null;
        try {
            p = new BixolonLabelPrinter(context);
            p.connect(ip, port);
            if (!p.isConnected()) {
                result.put(0,"E-0001");
                result.put(1, "[BIXOLON/NET] Connect failed: " + ip + ":" + port);
            } else {
                // This sends the converted bytes, not the ZPL text, through the same direct-I/O
                // call used for raw data.
                p.executeDirectIo(slcs, false, 0);
                Log.i(TAG, "NET SLCS sent to " + ip + ":" + port);
                result.put(0,"0");
                result.put(1, "Done.");
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            result.put(0,"E-0001");
            result.put(1, "[BIXOLON/NET] " + t.getMessage());
        } finally { disconnectQuietly(p); }
        return result;
    }

    /** SLCS label over Bluetooth: converts {@code zpl} to SLCS bytes then BT. */
    public SparseArray<String> printSlcsBluetooth(String zpl, String macAddress, int copies) {
        byte[] slcs = ZplToSlcsConverter.convert(zpl, copies);
        SparseArray<String> result = new SparseArray<>();
        BixolonLabelPrinter p = null;
        try {
            p = new BixolonLabelPrinter(context);
            p.connect(macAddress);
            if (!p.isConnected()) {
                result.put(0,"E-0001");
                result.put(1, "[BIXOLON/BT] Connect failed: " + macAddress);
            } else {
                p.executeDirectIo(slcs, false, 0);
                Log.i(TAG, "BT SLCS sent to " + macAddress);
                result.put(0,"0");
                result.put(1, "Done.");
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            result.put(0,"E-0001");
            result.put(1, "[BIXOLON/BT] " + t.getMessage());
        } finally { disconnectQuietly(p); }
        return result;
    }

    /** SLCS label over USB: converts {@code zpl} to SLCS bytes then USB. */
    public SparseArray<String> printSlcsUsb(String zpl, UsbDevice usbDevice, int copies) {
        byte[] slcs = ZplToSlcsConverter.convert(zpl, copies);
        SparseArray<String> result = new SparseArray<>();
        BixolonLabelPrinter p = null;
        try {
            p = new BixolonLabelPrinter(context);
            p.connect(usbDevice);
            if (!p.isConnected()) {
                result.put(0,"E-0001");
                result.put(1, "[BIXOLON/USB] Connect failed: " + usbDevice.getProductName());
            } else {
                p.executeDirectIo(slcs, false, 0);
                Log.i(TAG, "USB SLCS sent");
                result.put(0,"0");
                result.put(1, "Done.");
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            result.put(0,"E-0001");
            result.put(1, "[BIXOLON/USB] " + t.getMessage());
        } finally { disconnectQuietly(p); }
        return result;
    }

    // ─────────────────────────────────────────────────────────────
    // ZPL label printing  (converted to Bixolon APIs directly)
    // ─────────────────────────────────────────────────────────────

    /** Print a ZPL label to the Bixolon at {@code ip}:{@code port}. */
    public SparseArray<String> printZplNet(String zpl, String ip, int port, int copies) {
        // Unlike the SLCS methods, conversion happens only after connecting and draws straight
        // into the printer buffer, so converter failures come back as E-0001.
        SparseArray<String> result = new SparseArray<>();
        com.bixolon.labelprinter.BixolonLabelPrinter p = null;
        try {
            p = new com.bixolon.labelprinter.BixolonLabelPrinter(context);
            p.connect(ip, port);
            if (!p.isConnected()) {
                result.put(0,"E-0001");
                result.put(1, "[BIXOLON/NET] Connect failed: " + ip + ":" + port);
            } else {
                // render() returns without printing on null or empty zpl, so this still reports
                // "0" though nothing was printed. copies ≤ 0 defers to the label's ^PQ count.
                ZplToBixolonConverter.render(p, zpl, copies);
                Log.i(TAG, "NET ZPL converted and printed to " + ip + ":" + port);
                result.put(0,"0");
                result.put(1, "Done.");
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            result.put(0,"E-0001");
            result.put(1, "[BIXOLON/NET] " + t.getMessage());
        } finally {
            disconnectQuietly(p);
        }
        return result;
    }

    /** Print a ZPL label to a Bixolon paired over Bluetooth. */
    public SparseArray<String> printZplBluetooth(String zpl, String macAddress, int copies) {
        SparseArray<String> result = new SparseArray<>();
        com.bixolon.labelprinter.BixolonLabelPrinter p = null;
        try {
            p = new com.bixolon.labelprinter.BixolonLabelPrinter(context);
            p.connect(macAddress);
            if (!p.isConnected()) {
                result.put(0,"E-0001");
                result.put(1, "[BIXOLON/BT] Connect failed: " + macAddress);
            } else {
                ZplToBixolonConverter.render(p, zpl, copies);
                Log.i(TAG, "BT ZPL converted and printed to " + macAddress);
                result.put(0,"0");
                result.put(1, "Done.");
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            result.put(0,"E-0001");
            result.put(1, "[BIXOLON/BT] " + t.getMessage());
        } finally {
            disconnectQuietly(p);
        }
        return result;
    }

    /** Print a ZPL label to a Bixolon connected via USB. */
    public SparseArray<String> printZplUsb(String zpl, UsbDevice usbDevice, int copies) {
        SparseArray<String> result = new SparseArray<>();
        com.bixolon.labelprinter.BixolonLabelPrinter p = null;
        try {
            p = new com.bixolon.labelprinter.BixolonLabelPrinter(context);
            p.connect(usbDevice);
            if (!p.isConnected()) {
                result.put(0,"E-0001");
                result.put(1, "[BIXOLON/USB] Connect failed: " + usbDevice.getProductName());
            } else {
                ZplToBixolonConverter.render(p, zpl, copies);
                Log.i(TAG, "USB ZPL converted and printed");
                result.put(0,"0");
                result.put(1, "Done.");
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            result.put(0,"E-0001");
            result.put(1, "[BIXOLON/USB] " + t.getMessage());
        } finally {
            disconnectQuietly(p);
        }
        return result;
    }

    // ─────────────────────────────────────────────────────────────
    // Private helpers
    // ─────────────────────────────────────────────────────────────

    private void disconnectQuietly(com.bixolon.labelprinter.BixolonLabelPrinter p) {
        // Only Exception is caught, so a failed disconnect never replaces the result built above;
        // Errors still propagate.
        if (p != null) {
            try { p.disconnect(); } catch (Exception ignored) {}
        }
    }
}
