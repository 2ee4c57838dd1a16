// Stand-in for the Bixolon label printer SDK class (vendor SDK, not served by any registry).
// A network printer is a plain TCP socket; Bluetooth and USB go through the project's own
// com.bixolon.commonlib.connectivity services. Drawing calls collect plain text lines of this
// stand-in's own (not the vendor's command language) that print() sends.
package com.bixolon.labelprinter;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.bixolon.commonlib.connectivity.BluetoothService;
import com.bixolon.commonlib.connectivity.ConnectivityManager;
import com.bixolon.commonlib.connectivity.USBService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class BixolonLabelPrinter {
    private final Context context;
    private Socket socket;
    private OutputStream out;
    private ConnectivityManager service;
    private final StringBuilder buffer = new StringBuilder();

    public BixolonLabelPrinter(Context context) {
        this.context = context;
    }

    public void connect(String ip, int port) {
        disconnect();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), 5000);
            out = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException e) {
            disconnect();
        }
    }

    public void connect(String macAddress) {
        disconnect();
        BluetoothService bt = new BluetoothService(context);
        if (bt.connect(macAddress, 0, 5000, true) == 0) service = bt;
    }

    public void connect(UsbDevice usbDevice) {
        disconnect();
        if (usbDevice == null) return;
        USBService usb = new USBService(context);
        if (usb.connect(String.format("%04X", usbDevice.getProductId()), 0, 5000, false) == 0) service = usb;
    }

    public boolean isConnected() {
        return out != null || (service != null && service.getConnectionState() == 2);
    }

    public void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
        if (service != null) service.disconnect();
        service = null;
    }

    /** Sends the bytes as they are; no answer is read here. */
    public byte[] executeDirectIo(byte[] data, boolean hasResponse, int responseLength) {
        send(data);
        return new byte[0];
    }

    public byte[] executeDirectIo(String data, boolean hasResponse, int responseLength) {
        return executeDirectIo(data.getBytes(StandardCharsets.UTF_8), hasResponse, responseLength);
    }

    private void send(byte[] data) {
        if (out != null) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                disconnect();
            }
        } else if (service != null) {
            service.write(data);
        }
    }

    public void clearBuffer() {
        buffer.setLength(0);
    }

    public void drawBlock(int x1, int y1, int x2, int y2, int thickness, int option) {
        buffer.append("BLOCK ").append(x1).append(',').append(y1).append(',').append(x2).append(',').append(y2)
                .append(',').append(thickness).append(',').append(option).append("\r\n");
    }

    public void draw1dBarcode(String data, int type, int x, int y, int height, int narrow, int wide, int rotation, int hriFont, int hri) {
        buffer.append("BARCODE ").append(x).append(',').append(y).append(',').append(type).append(',').append(height)
                .append(',').append(narrow).append(',').append(wide).append(',').append(rotation).append(',').append(hri)
                .append(',').append(data).append("\r\n");
    }

    public void drawQrCode(String data, int x, int y, int model, int module, int ecc, int rotation) {
        buffer.append("QR ").append(x).append(',').append(y).append(',').append(model).append(',').append(module)
                .append(',').append(ecc).append(',').append(rotation).append(',').append(data).append("\r\n");
    }

    public void drawVectorFontText(String data, int x, int y, int font, int height, int width, int rotation, boolean bold,
                                   boolean reverse, boolean italic, int align, int rightSpace, int charSize) {
        buffer.append("TEXT ").append(x).append(',').append(y).append(',').append(rotation).append(',').append(height)
                .append(',').append(width).append(bold ? ",B" : "").append(reverse ? ",R" : "").append(italic ? ",I" : "")
                .append(',').append(data).append("\r\n");
    }

    /** Sends the collected label with its copy count, then empties the buffer. */
    public void print(int copies, int sets) {
        buffer.append("PRINT ").append(copies).append(',').append(sets).append("\r\n");
        send(buffer.toString().getBytes(StandardCharsets.UTF_8));
        buffer.setLength(0);
    }
}
