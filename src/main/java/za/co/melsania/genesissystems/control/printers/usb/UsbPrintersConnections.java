/*
 * Narrows the driver-probed device list from UsbConnections to printers and adds helpers that list
 * devices without that filter. A device counts as a printer when its class is the printer class,
 * or when it is a per-interface or miscellaneous composite device for which
 * UsbDeviceHelper.findPrinterInterface returns a non-null interface. selectFirstConnected goes
 * through the filtered getPrinterList, whereas getAllDevices calls the parent's unfiltered list
 * directly. Every result is rebuilt as a new UsbConnection on the inherited usbManager.
 */
package za.co.melsania.genesissystems.control.printers.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

public class UsbPrintersConnections extends UsbConnections {

    public UsbPrintersConnections(Context context) {
        super(context);
    }

    /**
     * Builds a fresh instance on each call, so the device scan reflects what is attached now;
     * because the call dispatches to the overriding getPrinterList, only printers are considered,
     * and null comes back when none are found.
     */
    public static UsbConnection selectFirstConnected(Context context) {
        UsbPrintersConnections usbPrintersConnections = new UsbPrintersConnections(context);
        UsbConnection usbPrinters[] = usbPrintersConnections.getPrinterList();

        if ((usbPrinters == null) || (usbPrinters.length == 0))
            return null;

        UsbConnection usbConnection = usbPrinters[0];

        return usbConnection;
    }

    @Override
    public UsbConnection[] getPrinterList() {
        // The parent list has already been built from probed serial drivers, so only devices with
        // a recognised driver can pass this filter.
        UsbConnection[] usbPrinters = super.getPrinterList();

        if (usbPrinters == null)
            return null;

        int k = 0;

        // Sized for the worst case in which every entry is a printer; k counts the slots actually
        // filled.
        UsbConnection[] usbPrintersList = new UsbConnection[usbPrinters.length];

        for (UsbConnection usbConnection : usbPrinters) {
            if (usbConnection != null) {
                UsbDevice device = usbConnection.getDevice();

                int deviceClass = device.getDeviceClass();

                // Composite devices count as printers when they expose a printer interface
                if ((deviceClass == UsbConstants.USB_CLASS_PER_INTERFACE || deviceClass == UsbConstants.USB_CLASS_MISC) && UsbDeviceHelper.findPrinterInterface(device) != null)
                    deviceClass = UsbConstants.USB_CLASS_PRINTER;

                boolean isPrinter = (deviceClass == UsbConstants.USB_CLASS_PRINTER);

                if (isPrinter)
                    usbPrintersList[k++] = new UsbConnection(usbManager, device);
            }
        }

        // Trims the result to the printers found, e.g. four probed devices with one printer give k
        // = 1 and a one-element array.
        UsbConnection[] usbPrinterArray = new UsbConnection[k];

        System.arraycopy(usbPrintersList, 0, usbPrinterArray, 0, k);

        return usbPrinterArray;

    }

    /**
     * Lists every device the UsbManager reports, whether or not a serial driver recognises it, and
     * returns null only when the manager is missing.
     */
    public UsbConnection[] getAllList() {
        UsbConnection[] usbConnections = null;

        if (usbManager == null)
            return null;

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Set<String> set = deviceList.keySet();

        usbConnections = new UsbConnection[deviceList.size()];

        int k = 0;
        // Every key of the map fills one slot, so k ends equal to the map size and the copy keeps
        // all entries.
        for (String i : set) {

            UsbDevice device = deviceList.get(i);

            usbConnections[k++] = new UsbConnection(usbManager, device);
        }

        UsbConnection[] usbPrinterArray = new UsbConnection[k];
        System.arraycopy(usbConnections, 0, usbPrinterArray, 0, k);

        return usbPrinterArray;
    }

    /**
     * Returns the driver-probed devices without any class filtering, logging each device's name
     * and class on the way.
     */
    public UsbConnection[] getAllDevices() {
        try {
            // Calling super explicitly bypasses the printer filter of this class's own
            // getPrinterList.
            UsbConnection[] usbPrinters = super.getPrinterList();

            if (usbPrinters == null) {
                Log.e("USB", "NO CONNECTION");
                return null;
            }

            usbManager.getDeviceList();
            int k = 0;

            UsbConnection[] usbPrintersList = new UsbConnection[usbPrinters.length];
            Log.i("USB_CLASS", "TOTAL:" + usbPrinters.length);

            for (UsbConnection usbConnection : usbPrinters) {
                if (usbConnection != null) {
                    UsbDevice device = usbConnection.getDevice();

                    Log.i("USB_CLASS", device.getDeviceName() + "|" + device.getDeviceClass());

                    int deviceClass = device.getDeviceClass();

                    // Composite devices count as printers when they expose a printer interface
                    if ((deviceClass == UsbConstants.USB_CLASS_PER_INTERFACE || deviceClass == UsbConstants.USB_CLASS_MISC) && UsbDeviceHelper.findPrinterInterface(device) != null)
                        deviceClass = UsbConstants.USB_CLASS_PRINTER;

                    // The switch only chooses the log message; every non-null entry is still added
                    // below, whatever its class.
                    switch (deviceClass) {
                        case 6:  //USB_CLASS_STILL_IMAGE
                            Log.w("USB", device.getDeviceName() + "|USB_CLASS_STILL_IMAGE");
                            break;
                        case 7: //USB_CLASS_PRINTER
                            Log.w("USB", device.getDeviceName() + "|USB_CLASS_PRINTER");
                            break;
                        case 3: //USB_CLASS_HID
                            Log.w("USB", device.getDeviceName() + "|USB_CLASS_HID");
                            break;
                        case 14: //USB_CLASS_VIDEO
                            Log.w("USB", device.getDeviceName() + "|USB_CLASS_VIDEO");
                            break;
                        case 8: //USB_CLASS_MASS_STORAGE
                            Log.w("USB", device.getDeviceName() + "|USB_CLASS_MASS_STORAGE");
                            break;
                        default:
                            Log.w("USB", device.getDeviceName() + "|" + deviceClass);
                            break;
                    }

                    usbPrintersList[k++] = new UsbConnection(usbManager, device);
                } else {
                    Log.e("USB_CLASS", "NULL|" + k);
                }
            }

            UsbConnection[] usbPrinterArray = new UsbConnection[k];

            System.arraycopy(usbPrintersList, 0, usbPrinterArray, 0, k);

            return usbPrinterArray;
        } catch (Exception e) {
            e.fillInStackTrace();

            // Any failure during the scan yields an empty array rather than null, so callers see
            // null only when the probe itself returned null.
            return new UsbConnection[0];
        }
    }
}
