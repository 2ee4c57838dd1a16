package za.co.melsania.genesissystems.control.printers.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.OutputStream;

import za.co.melsania.genesissystems.control.devices.DeviceConnection;
import za.co.melsania.genesissystems.control.exceptions.EscPosConnectionException;

/**
 * A printer on USB: the bytes go to the bulk OUT endpoint of its printer interface (or, for a
 * device without one, of its first interface that has such an endpoint).
 */
public class UsbConnection extends DeviceConnection {

    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private UsbDeviceConnection usbDeviceConnection;
    private UsbInterface usbInterface;

    public UsbConnection(UsbManager usbManager, UsbDevice usbDevice) {
        super();
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    public UsbDevice getDevice() {
        return this.usbDevice;
    }

    @Override
    public UsbConnection connect() throws EscPosConnectionException {
        if (this.isConnected()) {
            return this;
        }
        if (this.usbManager == null || this.usbDevice == null) {
            throw new EscPosConnectionException("No USB printer.");
        }
        UsbInterface found = UsbDeviceHelper.findPrinterInterface(this.usbDevice);
        UsbEndpoint endpoint = UsbDeviceHelper.findEndpointOut(found);
        for (int i = 0; endpoint == null && i < this.usbDevice.getInterfaceCount(); i++) {
            found = this.usbDevice.getInterface(i);
            endpoint = UsbDeviceHelper.findEndpointOut(found);
        }
        if (endpoint == null) {
            throw new EscPosConnectionException("The USB device has no endpoint to print to.");
        }
        if (!this.usbManager.hasPermission(this.usbDevice)) {
            throw new EscPosConnectionException("No permission for the USB printer.");
        }
        UsbDeviceConnection connection = this.usbManager.openDevice(this.usbDevice);
        if (connection == null || !connection.claimInterface(found, true)) {
            if (connection != null) connection.close();
            throw new EscPosConnectionException("Unable to open the USB printer.");
        }
        this.usbDeviceConnection = connection;
        this.usbInterface = found;
        this.outputStream = new UsbOutputStream(connection, endpoint);
        this.data = new byte[0];
        return this;
    }

    @Override
    public UsbConnection disconnect() {
        this.data = new byte[0];
        this.outputStream = null;
        if (this.usbDeviceConnection != null) {
            if (this.usbInterface != null) {
                this.usbDeviceConnection.releaseInterface(this.usbInterface);
            }
            this.usbDeviceConnection.close();
            this.usbDeviceConnection = null;
            this.usbInterface = null;
        }
        return this;
    }

    /**
     * Writes through bulk transfers of at most 16 kB each.
     */
    private static class UsbOutputStream extends OutputStream {
        private final UsbDeviceConnection connection;
        private final UsbEndpoint endpoint;

        UsbOutputStream(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.connection = connection;
            this.endpoint = endpoint;
        }

        @Override
        public void write(int b) throws IOException {
            this.write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException {
            while (length > 0) {
                int size = Math.min(length, 16384);
                int done = this.connection.bulkTransfer(this.endpoint, bytes, offset, size, 10000);
                if (done < 0) {
                    throw new IOException("Error while sending data to the USB printer.");
                }
                offset += done;
                length -= done;
            }
        }
    }
}
