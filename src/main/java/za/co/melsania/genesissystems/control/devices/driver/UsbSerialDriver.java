package za.co.melsania.genesissystems.control.devices.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * A USB device that UsbSerialProber recognised, with its serial ports.
 */
public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
