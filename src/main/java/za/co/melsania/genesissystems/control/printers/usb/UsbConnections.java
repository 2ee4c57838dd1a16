/*
 * Discovers attached USB devices that a serial driver recognises and wraps each one in a
 * UsbConnection bound to the shared UsbManager. The constructor looks up the UsbManager once, and
 * both methods probe drivers through UsbSerialProber's default prober against that manager.
 * getPrinterList builds the connection array that subclasses filter further, while printDeviceList
 * only writes a summary of the probed drivers to the log.
 */
package za.co.melsania.genesissystems.control.printers.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.control.devices.driver.UsbSerialDriver;
import za.co.melsania.genesissystems.control.devices.driver.UsbSerialPort;
import za.co.melsania.genesissystems.control.devices.driver.UsbSerialProber;

public class UsbConnections {

    /**
     * Obtained from the system USB service in the constructor; it can be null, and every public
     * method of this class and its subclass checks for that or runs inside a catch block.
     */
    protected final UsbManager usbManager;
    public UsbConnections(Context context){
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Returns null when there is no UsbManager, otherwise an array with at most one connection per
     * probed driver, possibly empty; no class filtering happens here.
     */
    public UsbConnection[] getPrinterList() {

        if (usbManager == null)
            return null;

        usbManager.getDeviceList().values();

        {
            List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);

            ArrayList<UsbConnection> usbPrinterList = new ArrayList<>();

            // Each driver is handled inside its own try block, so an exception for one driver
            // skips only that driver and the loop goes on with the rest.
            for (UsbSerialDriver driver : drivers) {
                try {
                    if(driver != null)
                    {
                        UsbDevice device;
                        device = driver.getDevice();

                        Log.e("USB", "DRIVERS:" + driver);

                        if (device != null)
                        {
                            {
                                UsbConnection usbConnection = new UsbConnection(usbManager, device);
                                usbPrinterList.add(usbConnection);
                            }
                        }
                        else
                        {
                            // No device on the driver itself: take the first port that has one
                            for (UsbSerialPort port: driver.getPorts()
                                 ) {
                                device = port.getDevice();

                                if (device != null)
                                {
                                    UsbConnection usbConnection = new UsbConnection(usbManager, device);
                                    usbPrinterList.add(usbConnection);
                                    // Stopping at the first port with a device means a multi-port
                                    // driver still contributes a single connection.
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        Log.e("USB", "INVALID DRIVERS");
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            }

            // Passing a zero-length array makes toArray allocate one sized to the list, e.g. three
            // collected connections give a three-element array.
            UsbConnection[] usbPrinterArray = usbPrinterList.toArray(new UsbConnection[0]);
            return usbPrinterArray;
        }
    }

    /**
     * Logs the number of probed drivers followed by each driver's device name, or a single message
     * when none are found.
     */
    public void printDeviceList() {

        try {
            // Find all available drivers from attached devices.
            List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);

            if (drivers.isEmpty())
            {
                Log.i("USB", "No Devices Currently Connected");
                return;
            }

            String s = "";

            s += "Connected Device Count: " + drivers.size() + "\n" + "\n";

            // Names are appended directly after one another with no separator, after the count
            // line and one blank line.
            for (UsbSerialDriver driver : drivers)
            {
                if(driver != null)
                {
                    UsbDevice device = driver.getDevice();
                    s += device.getDeviceName();
                }
            }

            Log.i("USB", s);
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
        }
    }
}
