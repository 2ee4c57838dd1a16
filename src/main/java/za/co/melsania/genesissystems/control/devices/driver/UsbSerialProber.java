package za.co.melsania.genesissystems.control.devices.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds attached USB devices that can take a byte stream: every device with a bulk OUT endpoint.
 * A CDC ACM device (a USB serial adapter or display) gets its line settings through the
 * communications interface; any other device (a USB printer) is written to as it is.
 */
public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /**
     * One driver per attached device that probeDevice recognises; empty without a USB manager.
     */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> result = new ArrayList<>();
        if (usbManager == null) return result;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) result.add(driver);
        }
        return result;
    }

    /**
     * The driver for the device, or null when it has no bulk OUT endpoint.
     */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        if (device == null) return null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (bulkOut(usbInterface) != null) {
                return new BulkSerialDriver(device);
            }
        }
        return null;
    }

    static UsbEndpoint bulkOut(UsbInterface usbInterface) {
        for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
            UsbEndpoint ep = usbInterface.getEndpoint(e);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                return ep;
            }
        }
        return null;
    }

    static class BulkSerialDriver implements UsbSerialDriver {
        private final UsbDevice device;
        private final UsbSerialPort port;

        BulkSerialDriver(UsbDevice device) {
            this.device = device;
            this.port = new BulkSerialPort(device);
        }

        @Override
        public UsbDevice getDevice() {
            return this.device;
        }

        @Override
        public List<UsbSerialPort> getPorts() {
            return Collections.singletonList(this.port);
        }
    }

    static class BulkSerialPort implements UsbSerialPort {
        private static final int CDC_SET_LINE_CODING = 0x20;
        private static final int CDC_REQUEST_TYPE = 0x21;

        private final UsbDevice device;
        private UsbDeviceConnection connection;
        private UsbInterface controlInterface;
        private UsbInterface dataInterface;
        private UsbEndpoint writeEndpoint;

        BulkSerialPort(UsbDevice device) {
            this.device = device;
        }

        @Override
        public UsbDevice getDevice() {
            return this.device;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) throw new IOException("The device is not open.");
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                    controlInterface = usbInterface;
                } else if (dataInterface == null && bulkOut(usbInterface) != null) {
                    dataInterface = usbInterface;
                    writeEndpoint = bulkOut(usbInterface);
                }
            }
            if (dataInterface == null) throw new IOException("The device has no bulk OUT endpoint.");
            if (controlInterface != null && !connection.claimInterface(controlInterface, true)) {
                throw new IOException("Could not claim the control interface.");
            }
            if (!connection.claimInterface(dataInterface, true)) {
                throw new IOException("Could not claim the data interface.");
            }
            this.connection = connection;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (connection == null) throw new IOException("The port is not open.");
            // Devices without a communications interface have no line settings.
            if (controlInterface == null) return;
            byte stop = (byte) (stopBits == STOPBITS_1_5 ? 1 : stopBits == STOPBITS_2 ? 2 : 0);
            byte[] coding = {(byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
                    (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff),
                    stop, (byte) parity, (byte) dataBits};
            int sent = connection.controlTransfer(CDC_REQUEST_TYPE, CDC_SET_LINE_CODING, 0, controlInterface.getId(), coding, coding.length, 5000);
            if (sent < 0) throw new IOException("Could not set the line parameters.");
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            if (connection == null) throw new IOException("The port is not open.");
            int offset = 0;
            while (offset < src.length) {
                int size = Math.min(src.length - offset, Math.max(writeEndpoint.getMaxPacketSize(), 64) * 64);
                byte[] chunk = new byte[size];
                System.arraycopy(src, offset, chunk, 0, size);
                int done = connection.bulkTransfer(writeEndpoint, chunk, size, timeout);
                if (done <= 0) throw new IOException("Write failed after " + offset + " of " + src.length + " bytes.");
                offset += done;
            }
        }

        @Override
        public void close() throws IOException {
            if (connection != null) {
                if (dataInterface != null) connection.releaseInterface(dataInterface);
                if (controlInterface != null) connection.releaseInterface(controlInterface);
                connection.close();
                connection = null;
            }
        }
    }
}
