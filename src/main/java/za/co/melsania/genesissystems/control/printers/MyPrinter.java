package za.co.melsania.genesissystems.control.printers;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.devices.DeviceConnection;
import za.co.melsania.genesissystems.control.devices.TcpConnection;
import za.co.melsania.genesissystems.control.exceptions.EscPosBarcodeException;
import za.co.melsania.genesissystems.control.exceptions.EscPosConnectionException;
import za.co.melsania.genesissystems.control.exceptions.EscPosEncodingException;
import za.co.melsania.genesissystems.control.exceptions.EscPosParserException;
import za.co.melsania.genesissystems.control.printers.bixolon.BixolonPrintHelper;
import za.co.melsania.genesissystems.control.printers.bluetooth.BluetoothConnection;
import za.co.melsania.genesissystems.control.printers.usb.UsbConnection;
import za.co.melsania.genesissystems.control.serialports.SerialPort;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DevPeripheral;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysPrintTemplate;

/**
 * The app's printers and their slips. The slip, cage and label printers come from settings 1200,
 * 1201 and 1202 (peripheral codes); a code with no stored peripheral falls back to the printer in
 * the system settings (30 to 35, 45, 46). Each print call returns a result map: key 0 "0" when it
 * printed (or was queued), another code on failure, key 1 the message.
 * <p>
 * Transports, by COM_TYPE: NET is a TCP socket to DEVICE_HOST:DEVICE_PORT that takes the ESC/POS
 * bytes; BT a paired Bluetooth printer (DEVICE_MACID); USB the device with DEVICE_PRODUCT_ID and
 * DEVICE_VENDOR_ID; SERIAL the serial device DEVICE_SERIAL_PATH at DEVICE_BAUD_RATE; SUNMI the
 * printer service of a Sunmi device.
 */
public class MyPrinter {
    private static final String TAG = "PRINTER";
    private static final int REQUEST_BLUETOOTH = 7101;

    private final Context context;
    public DevPeripheral SLIP_PRINTER;
    public DevPeripheral CAGE_PRINTER;
    public DevPeripheral LABEL_PRINTER;
    /**
     * Connections of print passes still running, so closeAll can end them.
     */
    private final List<DeviceConnection> openConnections = new ArrayList<>();

    /**
     * Told the result of a slip printed by PrintSlip: key 0 the code ("0" printed), key 1 the
     * message.
     */
    public interface PrintResultCallback {
        void onResult(SparseArray<String> result);
    }

    public MyPrinter(Context context) {
        this.context = context;
        hubDB db = null;
        try {
            db = hubDB.getInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "No database for the printer settings: " + e.getMessage());
        }
        loadPrinters(db);
    }

    // ------------------------------------------------------------------ settings

    private static String setting(int number) {
        return Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, number);
    }

    private static int settingInt(int number) {
        return Utils.String2Int(setting(number));
    }

    private static String nn(String value) {
        return value == null ? "" : value;
    }

    /**
     * The charset of setting 309 when this device knows it; else ISO-8859-1, the same charset
     * that Utils.ByteString uses to turn printer commands into slip text.
     */
    private static String charsetName() {
        String charset = setting(309);
        return (!charset.isEmpty() && Utils.isCharsetValid(charset)) ? charset : "ISO-8859-1";
    }

    /**
     * Characters on one slip line (setting 41), 42 when unset.
     */
    private static int slipWidth() {
        int width = settingInt(41);
        return width > 0 ? width : 42;
    }

    private static int printerDpi() {
        int dpi = settingInt(48);
        return dpi > 0 ? dpi : 203;
    }

    private static float printerWidthMM() {
        int width = settingInt(47);
        return width > 0 ? width : 72f;
    }

    private static SparseArray<String> result(String code, String message) {
        SparseArray<String> out = new SparseArray<>();
        out.put(0, code);
        out.put(1, message);
        return out;
    }

    private static boolean isOk(SparseArray<String> result) {
        return "0".equals(Utils.Number_Map_String(result, 0));
    }

    private void loadPrinters(hubDB db) {
        SLIP_PRINTER = findPrinter(db, 1200);
        CAGE_PRINTER = setting(1201).isEmpty() ? SLIP_PRINTER : findPrinter(db, 1201);
        LABEL_PRINTER = setting(1202).isEmpty() ? new DevPeripheral("", "") : findPrinter(db, 1202);
        if (LABEL_PRINTER.COM_TYPE == null) LABEL_PRINTER.COM_TYPE = "";
    }

    private static DevPeripheral findPrinter(hubDB db, int settingNumber) {
        String code = setting(settingNumber);
        DevPeripheral printer = null;
        if (!code.isEmpty() && db != null) {
            try {
                printer = db.getPeripheral(code);
            } catch (Exception e) {
                Log.e(TAG, "Printer " + code + ": " + e.getMessage());
            }
        }
        if (printer == null) {
            printer = settingsPrinter(code);
        }
        printer.COM_TYPE = nn(printer.COM_TYPE);
        printer.DEVICE_HOST = nn(printer.DEVICE_HOST);
        printer.DEVICE_PORT = nn(printer.DEVICE_PORT);
        printer.DEVICE_MACID = nn(printer.DEVICE_MACID);
        printer.DEVICE_SERIAL_PATH = nn(printer.DEVICE_SERIAL_PATH);
        return printer;
    }

    /**
     * The printer that the system settings describe: type 30, host 31, port 32, MAC 33, USB
     * product 34 and vendor 35, serial path 45 and baud rate 46.
     */
    private static DevPeripheral settingsPrinter(String code) {
        DevPeripheral printer = new DevPeripheral(code, "Default");
        printer.DEVICE_TYPE = "PRINTER";
        printer.COM_TYPE = setting(30);
        printer.DEVICE_HOST = setting(31);
        printer.DEVICE_PORT = setting(32);
        printer.DEVICE_MACID = setting(33);
        printer.DEVICE_PRODUCT_ID = settingInt(34);
        printer.DEVICE_VENDOR_ID = settingInt(35);
        printer.DEVICE_SERIAL_PATH = setting(45);
        printer.DEVICE_BAUD_RATE = settingInt(46);
        return printer;
    }

    /**
     * Makes sure a slip printer is chosen: when setting 1200 names no stored printer, the first
     * stored printer (by sequence) is taken, and with save it is written to setting 1200. The
     * printers are then read again; the slip printer is returned.
     */
    public DevPeripheral getAutoPrinter(hubDB db, boolean save) {
        try {
            String code = setting(1200);
            DevPeripheral chosen = code.isEmpty() ? null : db.getPeripheral(code);
            if (chosen == null) {
                List<DevPeripheral> printers = db.getPeripherals("PRINTER");
                if (printers != null && !printers.isEmpty()) {
                    chosen = printers.get(0);
                    if (save && db.updateAppParam("SYS", "SYS", 1200, chosen.DEVICE_CODE)) {
                        GENESIS.SYSTEM_SETTINGS.put(1200, chosen.DEVICE_CODE);
                    }
                }
            }
            loadPrinters(db);
        } catch (Exception e) {
            Log.e(TAG, "getAutoPrinter: " + e.getMessage());
        }
        return SLIP_PRINTER;
    }

    // ------------------------------------------------------------------ connections

    private static int port(String port, int fallback) {
        int value = Utils.String2Int(port);
        return value > 0 ? value : fallback;
    }

    private DeviceConnection netConnection(DevPeripheral printer) {
        if (printer.DEVICE_HOST.isEmpty()) return null;
        return new TcpConnection(printer.DEVICE_HOST, port(printer.DEVICE_PORT, 9100), 10);
    }

    @SuppressWarnings("MissingPermission")
    private DeviceConnection btConnection(String macAddress) {
        BluetoothDevice device = bluetoothDevice(macAddress);
        return device == null ? null : new BluetoothConnection(device);
    }

    @SuppressWarnings("MissingPermission")
    private static BluetoothDevice bluetoothDevice(String macAddress) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled() || macAddress == null || macAddress.isEmpty()) return null;
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getAddress().equalsIgnoreCase(macAddress)) return device;
            }
            String mac = macAddress.toUpperCase();
            return BluetoothAdapter.checkBluetoothAddress(mac) ? adapter.getRemoteDevice(mac) : null;
        } catch (SecurityException e) {
            Log.e(TAG, "Bluetooth: " + e.getMessage());
            return null;
        }
    }

    private UsbDevice usbDevice(int productId, int vendorId) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) return null;
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getProductId() == productId && device.getVendorId() == vendorId) return device;
        }
        return null;
    }

    private DeviceConnection usbConnection(int productId, int vendorId) {
        UsbDevice device = usbDevice(productId, vendorId);
        if (device == null) return null;
        return new UsbConnection((UsbManager) context.getSystemService(Context.USB_SERVICE), device);
    }

    /**
     * A serial printer as a connection: the serial port's output stream.
     */
    private static class SerialConnection extends DeviceConnection {
        private final String path;
        private final int baudRate;
        private SerialPort port;

        SerialConnection(String path, int baudRate) {
            this.path = path;
            this.baudRate = baudRate;
        }

        @Override
        public SerialConnection connect() throws EscPosConnectionException {
            if (isConnected()) return this;
            if (path == null || path.isEmpty()) throw new EscPosConnectionException("No serial port is set for the printer.");
            port = new SerialPort(new File(path), baudRate > 0 ? baudRate : 9600, 0, false);
            if (!port.Serial_Port_Ready) {
                String message = port.ERROR_MESSAGE;
                port = null;
                throw new EscPosConnectionException("Serial port " + path + ": " + message);
            }
            outputStream = port.getOutputStream();
            data = new byte[0];
            return this;
        }

        @Override
        public SerialConnection disconnect() {
            data = new byte[0];
            outputStream = null;
            if (port != null) {
                try {
                    port.close();
                } catch (Throwable e) {
                    Log.e(TAG, "Serial close: " + e.getMessage());
                }
                port = null;
            }
            return this;
        }
    }

    private DeviceConnection connectionFor(DevPeripheral printer) {
        switch (printer.COM_TYPE.toUpperCase()) {
            case "NET":
                return netConnection(printer);
            case "BT":
                return btConnection(printer.DEVICE_MACID);
            case "USB":
                return usbConnection(printer.DEVICE_PRODUCT_ID, printer.DEVICE_VENDOR_ID);
            case "SERIAL":
                return new SerialConnection(printer.DEVICE_SERIAL_PATH, printer.DEVICE_BAUD_RATE);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ printing

    /**
     * Prints the texts, one after the other, through the connection with the project's ESC/POS
     * printer (charset of setting 309, paper feed of setting 306 at the end of each), then closes
     * it.
     */
    private SparseArray<String> printEscPos(DeviceConnection connection, String... texts) {
        if (connection == null) {
            return result("EX", "No connected printer was found.");
        }
        synchronized (openConnections) {
            openConnections.add(connection);
        }
        try {
            EscPosPrinter printer = new EscPosPrinter(connection, printerDpi(), printerWidthMM(), slipWidth(),
                    new EscPosCharsetEncoding(charsetName(), 16), AsyncEscPosPrinter.PRINTER_WAIT_PERIOD);
            connection.connect();
            int printed = 0;
            for (String text : texts) {
                if (text != null && !text.isEmpty()) {
                    printer.printFormattedText(text, settingInt(306));
                    printed++;
                }
            }
            return printed > 0 ? result("0", "Printed.") : result("EX", "There is nothing to print.");
        } catch (EscPosConnectionException e) {
            return result("EX", "Couldn't connect to the printer. " + nn(e.getMessage()));
        } catch (EscPosParserException e) {
            return result("EX", "The print job contains invalid formatting. " + nn(e.getMessage()));
        } catch (EscPosEncodingException e) {
            return result("EX", "The printer could not encode this text. " + nn(e.getMessage()));
        } catch (EscPosBarcodeException e) {
            return result("EX", "Invalid barcode or QR code data. " + nn(e.getMessage()));
        } catch (Exception e) {
            return result("EX", nn(e.getMessage()));
        } finally {
            connection.disconnect();
            synchronized (openConnections) {
                openConnections.remove(connection);
            }
        }
    }

    /**
     * Sends the bytes as they are (a label in the printer's own language) and closes the
     * connection.
     */
    private SparseArray<String> sendRaw(DeviceConnection connection, byte[] data) {
        if (connection == null) {
            return result("EX", "No connected printer was found.");
        }
        synchronized (openConnections) {
            openConnections.add(connection);
        }
        try {
            connection.connect();
            connection.write(data);
            connection.send();
            return result("0", "Printed.");
        } catch (EscPosConnectionException e) {
            return result("EX", "Couldn't connect to the printer. " + nn(e.getMessage()));
        } finally {
            connection.disconnect();
            synchronized (openConnections) {
                openConnections.remove(connection);
            }
        }
    }

    /**
     * The printer of a queued job: the stored peripheral of its PRINTER_CODE (else the cage or
     * slip printer), with the connection details the job carries put over it.
     */
    private DevPeripheral jobPrinter(MyPrintJob job) {
        DevPeripheral base = null;
        if (!nn(job.PRINTER_CODE).isEmpty()) {
            try {
                base = hubDB.getInstance(context).getPeripheral(job.PRINTER_CODE);
            } catch (Exception e) {
                Log.e(TAG, "Printer " + job.PRINTER_CODE + ": " + e.getMessage());
            }
        }
        if (base == null) {
            base = "CAGE".equalsIgnoreCase(job.JOB_TYPE) ? CAGE_PRINTER : SLIP_PRINTER;
        }
        DevPeripheral printer = base.clone();
        printer.COM_TYPE = nn(printer.COM_TYPE);
        printer.DEVICE_HOST = nn(job.PRINTER_HOST).isEmpty() ? nn(printer.DEVICE_HOST) : job.PRINTER_HOST;
        printer.DEVICE_PORT = nn(job.PRINTER_PORT).isEmpty() ? nn(printer.DEVICE_PORT) : job.PRINTER_PORT;
        printer.DEVICE_MACID = nn(job.PRINTER_MACID).isEmpty() ? nn(printer.DEVICE_MACID) : job.PRINTER_MACID;
        printer.DEVICE_SERIAL_PATH = nn(job.PRINTER_SERIAL_PATH).isEmpty() ? nn(printer.DEVICE_SERIAL_PATH) : job.PRINTER_SERIAL_PATH;
        if (Utils.String2Int(job.PRINTER_PRODUCT_ID) != 0) printer.DEVICE_PRODUCT_ID = Utils.String2Int(job.PRINTER_PRODUCT_ID);
        if (Utils.String2Int(job.PRINTER_VENDOR_ID) != 0) printer.DEVICE_VENDOR_ID = Utils.String2Int(job.PRINTER_VENDOR_ID);
        if (Utils.String2Int(job.PRINTER_BAUD_RATE) != 0) printer.DEVICE_BAUD_RATE = Utils.String2Int(job.PRINTER_BAUD_RATE);
        return printer;
    }

    /**
     * Prints each job on its own printer over the given transport. The batch succeeds only when
     * every job printed; otherwise the first failure is returned.
     */
    private SparseArray<String> printJobs(List<MyPrintJob> jobs, String comType) {
        if (jobs == null || jobs.isEmpty()) {
            return result("EX", "There is nothing to print.");
        }
        SparseArray<String> failure = null;
        for (MyPrintJob job : jobs) {
            if (job == null || nn(job.PRINT_BODY).isEmpty()) continue;
            DevPeripheral printer = jobPrinter(job);
            printer.COM_TYPE = comType;
            SparseArray<String> out = "LABEL".equalsIgnoreCase(job.JOB_TYPE)
                    ? PrintLabel(job.PRINT_BODY)
                    : printEscPos(connectionFor(printer), job.PRINT_BODY);
            if (!isOk(out) && failure == null) {
                failure = out;
            }
        }
        return failure != null ? failure : result("0", "Printed.");
    }

    public SparseArray<String> Print_Raw(List<MyPrintJob> jobs) {
        return printJobs(jobs, "NET");
    }

    public SparseArray<String> Print_Raw_Slip(String body) {
        return printEscPos(netConnection(SLIP_PRINTER), body);
    }

    public SparseArray<String> Print_Raw_Cage(String body) {
        return printEscPos(netConnection(CAGE_PRINTER), body);
    }

    public SparseArray<String> BTPrintData(List<MyPrintJob> jobs) {
        return printJobs(jobs, "BT");
    }

    public SparseArray<String> BTPrintSlip(String body) {
        return printEscPos(btConnection(SLIP_PRINTER.DEVICE_MACID), body);
    }

    public SparseArray<String> BTPrintCage(String body) {
        return printEscPos(btConnection(CAGE_PRINTER.DEVICE_MACID), body);
    }

    public SparseArray<String> printUsb(List<MyPrintJob> jobs) {
        return printJobs(jobs, "USB");
    }

    public SparseArray<String> printUsbSlip(String jobId, String body) {
        Log.i(TAG, "USB slip " + jobId);
        return printEscPos(usbConnection(SLIP_PRINTER.DEVICE_PRODUCT_ID, SLIP_PRINTER.DEVICE_VENDOR_ID), body);
    }

    public SparseArray<String> printUsbCage(String jobId, String body) {
        Log.i(TAG, "USB cage slip " + jobId);
        return printEscPos(usbConnection(CAGE_PRINTER.DEVICE_PRODUCT_ID, CAGE_PRINTER.DEVICE_VENDOR_ID), body);
    }

    public SparseArray<String> printSerials(List<MyPrintJob> jobs) {
        return printJobs(jobs, "SERIAL");
    }

    public SparseArray<String> printSerialSlip(String body) {
        return printEscPos(new SerialConnection(SLIP_PRINTER.DEVICE_SERIAL_PATH, SLIP_PRINTER.DEVICE_BAUD_RATE), body);
    }

    public SparseArray<String> printSerialCage(String body) {
        return printEscPos(new SerialConnection(CAGE_PRINTER.DEVICE_SERIAL_PATH, CAGE_PRINTER.DEVICE_BAUD_RATE), body);
    }

    /**
     * A Sunmi device prints through its own printer service; this device has none.
     */
    public SparseArray<String> Print_woyou_raw(String body) {
        return result("EX", "No Sunmi printer service on this device.");
    }

    public SparseArray<String> Print_woyou_raw(List<MyPrintJob> jobs) {
        return result("EX", "No Sunmi printer service on this device.");
    }

    /**
     * Queues the slip on the slip printer's transport (PrintWorker prints it); "0" means queued.
     */
    public SparseArray<String> PrintSlip(Context activity, String jobId, StringBuilder slip) {
        try {
            PrintJobManager.enqueuePrintJob(activity, slip.toString(), jobId, SLIP_PRINTER.COM_TYPE);
            return result("0", "Send");
        } catch (Exception e) {
            return result("EX", nn(e.getMessage()));
        }
    }

    /**
     * Prints the slip and reports the outcome to the callback on the main thread. A slip printer
     * with a connection (NET, BT, USB) prints at once through EscPosPrintHandler and the
     * callback gets the printer's answer; other printers get the slip queued, and "0" then means
     * queued.
     */
    public void PrintSlip(Context activity, String jobId, StringBuilder slip, PrintResultCallback callback) {
        String comType = SLIP_PRINTER.COM_TYPE.toUpperCase();
        if (!comType.equals("NET") && !comType.equals("BT") && !comType.equals("USB")) {
            SparseArray<String> queued = PrintSlip(activity, jobId, slip);
            if (callback != null) callback.onResult(queued);
            return;
        }
        DeviceConnection connection = connectionFor(SLIP_PRINTER);
        if (connection == null) {
            if (callback != null) callback.onResult(result("EX", "No connected printer was found."));
            return;
        }
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(connection, printerDpi(), printerWidthMM(), slipWidth())
                .setTextsToPrint(slip.toString());
        new EscPosPrintHandler(activity, null, new EscPosPrintHandler.OnPrintFinished() {
            @Override
            public void onSuccess(AsyncEscPosPrinter escPosPrinterCommands) {
                if (callback != null) callback.onResult(result("0", "Printed."));
            }

            @Override
            public void onError(AsyncEscPosPrinter escPosPrinterCommands, int state) {
                if (callback != null) callback.onResult(result("EX", finishMessage(state)));
            }
        }).execute(printer);
        Log.i(TAG, "Printing " + jobId);
    }

    private static String finishMessage(int state) {
        switch (state) {
            case EscPosPrintHandler.FINISH_NO_PRINTER:
                return "No connected printer was found.";
            case EscPosPrintHandler.FINISH_PRINTER_DISCONNECTED:
                return "Couldn't connect to the printer. Please try again.";
            case EscPosPrintHandler.FINISH_PARSER_ERROR:
                return "The print job contains invalid formatting.";
            case EscPosPrintHandler.FINISH_ENCODING_ERROR:
                return "The printer could not encode this text.";
            case EscPosPrintHandler.FINISH_BARCODE_ERROR:
                return "Invalid barcode or QR code data";
            case EscPosPrintHandler.FINISH_DATA_ERROR:
                return "There is nothing to print.";
            default:
                return "Printing failed.";
        }
    }

    /**
     * Saves the jobs in the print queue and starts PrintWorker for the device type.
     */
    public SparseArray<String> PrintJobs(Context activity, hubDB db, String device, List<MyPrintJob> jobs) {
        try {
            if (jobs == null || jobs.isEmpty()) {
                return result("0", "Nothing to print");
            }
            PrintJobManager.enqueuePrintJobs(activity, db, jobs, device);
            return result("0", "Send");
        } catch (Exception e) {
            return result("EX", nn(e.getMessage()));
        }
    }

    /**
     * Opens the cash drawer on the slip printer (ESC p); throws when the printer cannot be
     * reached.
     */
    public void OpenCashBox(String comType) throws Exception {
        DevPeripheral printer = SLIP_PRINTER.clone();
        printer.COM_TYPE = nn(comType);
        DeviceConnection connection = connectionFor(printer);
        if (connection == null) {
            throw new Exception(printer.COM_TYPE.isEmpty() ? "Please set up a printer first." : "No connected printer was found for the cash drawer.");
        }
        SparseArray<String> out = sendRaw(connection, PrinterCommands.OPEN_CASHDRAWER().getBytes(StandardCharsets.ISO_8859_1));
        if (!isOk(out)) {
            throw new Exception(Utils.Number_Map_String(out, 1));
        }
    }

    /**
     * Ends the print passes still running.
     */
    public void closeAll() {
        synchronized (openConnections) {
            for (DeviceConnection connection : openConnections) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "closeAll: " + e.getMessage());
                }
            }
            openConnections.clear();
        }
    }

    // ------------------------------------------------------------------ tests

    private static String testSlip(Bitmap logo, String transport) {
        Slip slip = new Slip();
        slip.cmd(PrinterCommands.RESET());
        slip.title("PRINTER TEST", transport, logo);
        slip.ln("Characters per line: " + slip.width);
        slip.ln(Utils.CharReplicate("1234567890", slip.width / 10 + 1).substring(0, slip.width));
        slip.boldLine("Bold text");
        slip.center("Centred text");
        slip.cmd(PrinterCommands.V_ALIGN(1));
        slip.bytes(PrinterCommands.getPrintBarCode("123456", 4, 80, 3, 2));
        slip.cmd(PrinterCommands.V_ALIGN(0));
        slip.ln("");
        slip.footer();
        return slip.toString();
    }

    public SparseArray<String> testPrint_RAW(String host, String port, Bitmap logo) {
        if (host == null || host.isEmpty()) return result("EX", "Please enter the printer's address.");
        return printEscPos(new TcpConnection(host, port(port, 9100), 10), testSlip(logo, "NET " + host + ":" + port));
    }

    public SparseArray<String> BT_ESC_PrintTest(String macAddress) {
        return printEscPos(btConnection(macAddress), testSlip(null, "BT " + macAddress));
    }

    public SparseArray<String> printUsbTest(int productId, int vendorId, Bitmap logo) {
        return printEscPos(usbConnection(productId, vendorId), testSlip(logo, "USB " + productId + "/" + vendorId));
    }

    public SparseArray<String> printSerialDemo(String path, int baudRate, Bitmap logo) {
        return printEscPos(new SerialConnection(path, baudRate), testSlip(logo, "SERIAL " + path));
    }

    /**
     * The Sunmi test page; this device has no Sunmi printer service.
     */
    public SparseArray<String> TestPrint() {
        return result("EX", "No Sunmi printer service on this device.");
    }

    /**
     * Sends a one-page test PDF to the Android print service (the WEB printer type), which shows
     * its own print dialog. The context must be an activity.
     */
    public SparseArray<String> testPrint_Web() {
        if (!(context instanceof Activity)) {
            return result("EX", "Printing needs an open screen.");
        }
        try {
            File file = ReportUtils.createPdfFromHtml_file(context, "PRINTER TEST",
                    new File(context.getCacheDir(), "printer_test.pdf").getAbsolutePath(), "<h1>PRINTER TEST</h1>");
            if (file == null) {
                return result("EX", "The test page could not be written.");
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                PrintManager manager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                if (manager != null) {
                    manager.print("Printer test", new PdfDocumentAdapter(context, file.getAbsolutePath()), null);
                }
            });
            return result("0", "Sent to the print service.");
        } catch (RuntimeException e) {
            return result("EX", nn(e.getMessage()));
        }
    }

    // ------------------------------------------------------------------ labels

    private static boolean bixolonLabels() {
        return setting(315).equalsIgnoreCase("BIXOLON");
    }

    /**
     * Prints a ZPL label on the label printer (setting 1202).
     */
    public SparseArray<String> PrintLabel(String zpl) {
        if (zpl == null || zpl.isEmpty()) {
            return result("EX", "There is nothing to print.");
        }
        DevPeripheral printer = LABEL_PRINTER;
        switch (printer.COM_TYPE.toUpperCase()) {
            case "NET":
            case "ZEB_NET":
                return printLabelNet(zpl, printer.DEVICE_HOST, Utils.String2Int(printer.DEVICE_PORT));
            case "BT":
                return printLabelBt(zpl, printer.DEVICE_MACID);
            case "USB":
                return printLabelUsb(zpl, printer.DEVICE_PRODUCT_ID, printer.DEVICE_VENDOR_ID);
            case "SUNMI":
                return printLabelSunmi(zpl.getBytes(StandardCharsets.UTF_8));
            case "":
                return result("EX", "Please set up a label printer first.");
            default:
                return result("EX", "Printer[" + printer.COM_TYPE + "] is not supported.");
        }
    }

    /**
     * A network label printer takes the ZPL on its socket; a Bixolon printer (setting 315) gets it
     * through BixolonPrintHelper.
     */
    public SparseArray<String> printLabelNet(String zpl, String host, int port) {
        if (host == null || host.isEmpty()) return result("EX", "Please enter the printer's address.");
        int p = port > 0 ? port : 9100;
        if (bixolonLabels()) {
            return new BixolonPrintHelper(context).printZplNet(zpl, host, p, 1);
        }
        return sendRaw(new TcpConnection(host, p, 10), zpl.getBytes(StandardCharsets.UTF_8));
    }

    public SparseArray<String> printLabelBt(String zpl, String macAddress) {
        if (bixolonLabels()) {
            return new BixolonPrintHelper(context).printZplBluetooth(zpl, macAddress, 1);
        }
        return sendRaw(btConnection(macAddress), zpl.getBytes(StandardCharsets.UTF_8));
    }

    public SparseArray<String> printLabelUsb(String zpl, int productId, int vendorId) {
        if (bixolonLabels()) {
            UsbDevice device = usbDevice(productId, vendorId);
            if (device == null) return result("EX", "No connected printer was found.");
            return new BixolonPrintHelper(context).printZplUsb(zpl, device, 1);
        }
        return sendRaw(usbConnection(productId, vendorId), zpl.getBytes(StandardCharsets.UTF_8));
    }

    public SparseArray<String> printLabelSunmi(byte[] label) {
        return result("EX", "No Sunmi printer service on this device.");
    }

    /**
     * The price label for the item: the template's ZPL with each {FIELD} replaced by the stock
     * item's field of that name, {PRICE_FIELD} by the price's field, and {PRICE} by the price
     * including VAT; the rotation (N, R, I or B) becomes the label's default field orientation
     * (^FW) right after ^XA.
     */
    public String getPriceLabel(SysPrintTemplate template, STKMaster stock, STKPrice price, String rotation) {
        if (template == null || template.BODY == null || template.BODY.isEmpty()) return null;
        Map<String, String> values = new HashMap<>();
        putFields(values, "", stock);
        putFields(values, "PRICE_", price);
        if (price != null) values.put("PRICE", Utils.format2Decimal(price.INCL));
        String label = template.BODY;
        for (Map.Entry<String, String> value : values.entrySet()) {
            label = label.replace("{" + value.getKey() + "}", value.getValue());
        }
        String r = nn(rotation).trim().toUpperCase();
        if (r.equals("N") || r.equals("R") || r.equals("I") || r.equals("B")) {
            int start = label.indexOf("^XA");
            label = start < 0 ? "^FW" + r + label : label.substring(0, start + 3) + "^FW" + r + label.substring(start + 3);
        }
        return label;
    }

    private static void putFields(Map<String, String> values, String prefix, Object source) {
        if (source == null) return;
        for (Field field : source.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                Object value = field.get(source);
                String text;
                if (value instanceof Double || value instanceof Float) {
                    text = Utils.format2Decimal(((Number) value).doubleValue());
                } else {
                    text = value == null ? "" : String.valueOf(value);
                }
                values.put(prefix + field.getName().toUpperCase(), text);
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    // ------------------------------------------------------------------ permissions

    private static String[] bluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
        }
        return new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
    }

    public static boolean hasBluetoothPermissions(Activity activity) {
        for (String permission : bluetoothPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void checkBluetoothPermissions(Activity activity) {
        if (!hasBluetoothPermissions(activity)) {
            ActivityCompat.requestPermissions(activity, bluetoothPermissions(), REQUEST_BLUETOOTH);
        }
    }

    // ------------------------------------------------------------------ slips

    /**
     * Builds slip text the way the app's slips are built: width (41), separator (42), plain
     * print without printer commands (304), charset of the command bytes (309), blank lines at
     * the end (308) and the paper cut (307).
     */
    private static final class Slip {
        final StringBuilder sb = new StringBuilder(4096);
        final int width = slipWidth();
        final String separator;
        final boolean plain = setting(304).equalsIgnoreCase("Y");
        final String charset = setting(309);

        Slip() {
            String sep = setting(42);
            separator = sep.isEmpty() ? "-" : sep;
        }

        Slip cmd(String command) {
            if (!plain) sb.append(command);
            return this;
        }

        Slip bytes(byte[] command) {
            if (!plain) sb.append(Utils.ByteString(charset, command));
            return this;
        }

        Slip ln(String text) {
            sb.append(text).append('\n');
            return this;
        }

        Slip rule() {
            return ln(Utils.CharReplicate(separator, width));
        }

        Slip center(String text) {
            cmd(PrinterCommands.V_ALIGN(1));
            ln(Utils.FullSizeString_CENTER(text, " ", width).replaceAll("\\s+$", ""));
            return cmd(PrinterCommands.V_ALIGN(0));
        }

        Slip boldLine(String text) {
            bytes(PrinterCommands.boldOn());
            sb.append(text);
            bytes(PrinterCommands.boldOff());
            sb.append('\n');
            return this;
        }

        /** The label on the left and the value right-aligned to the slip width. */
        Slip row(String label, String value) {
            String v = nn(value);
            int room = Math.max(width - label.length(), v.length() + 1);
            return ln(label + Utils.FullSizeString(v, " ", room));
        }

        Slip money(String label, double amount) {
            return row(label, Utils.format2Decimal(amount));
        }

        Slip field(String label, String value) {
            if (value == null || value.isEmpty()) return this;
            sb.append(label);
            bytes(PrinterCommands.boldOn());
            sb.append(value);
            bytes(PrinterCommands.boldOff());
            sb.append('\n');
            return this;
        }

        Slip title(String title, String subtitle, Bitmap logo) {
            if (logo != null && !plain && setting(956).equalsIgnoreCase("Y")) {
                cmd(PrinterCommands.V_ALIGN(1));
                bytes(EscPosPrinterCommands.bitmapToBytes(logo, false));
                sb.append('\n');
            }
            cmd(PrinterCommands.V_ALIGN(1));
            bytes(EscPosPrinterCommands.TEXT_SIZE_BIG);
            ln(title);
            bytes(EscPosPrinterCommands.TEXT_SIZE_NORMAL);
            if (subtitle != null && !subtitle.isEmpty()) boldLine(subtitle);
            cmd(PrinterCommands.V_ALIGN(0));
            return rule();
        }

        Slip branch(SysBranch branch) {
            if (branch == null) return this;
            cmd(PrinterCommands.V_ALIGN(1));
            if (!nn(branch.BRName).isEmpty()) boldLine(branch.BRName);
            for (String line : new String[]{branch.BRBusAddress1, branch.BRBusAddress2, branch.BRBusAddress3, branch.BRBusAddress4}) {
                if (!nn(line).isEmpty()) ln(line);
            }
            if (!nn(branch.BRTel).isEmpty()) ln("Tel: " + branch.BRTel);
            if (!nn(branch.BRVATNo).isEmpty()) ln("VAT No: " + branch.BRVATNo);
            cmd(PrinterCommands.V_ALIGN(0));
            return rule();
        }

        Slip signature(String who) {
            ln("");
            ln(who + ": " + Utils.CharReplicate("_", Math.max(width - who.length() - 2, 4)));
            return this;
        }

        Slip footer() {
            rule();
            ln("PRINT TIME: " + GENESIS.DTO.format(new Date()) + " [" + GENESIS.CURRENT_USERCODE + "][V:" + GENESIS.APP_VERSION + "]");
            int lines = settingInt(308);
            sb.append(Utils.CharReplicate("\n", lines > 0 ? lines : 5));
            if (setting(307).equalsIgnoreCase("Y")) cmd(PrinterCommands.CUT_PAPER());
            return this;
        }

        StringBuilder build() {
            return sb;
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

    /**
     * A slip with a QR code of the data (a link or a code to scan), under the title and branch.
     * Empty data gives an empty slip.
     */
    public static StringBuilder QR_CODE_Slip(Bitmap logo, SysBranch branch, String qrData, String title, String preTitle) {
        if (qrData == null || qrData.isEmpty()) return new StringBuilder();
        Slip slip = new Slip();
        slip.cmd(PrinterCommands.RESET());
        slip.title(nn(title), "", logo);
        slip.branch(branch);
        if (preTitle != null && !preTitle.isEmpty()) slip.ln(preTitle.replaceAll("\\n+$", ""));
        slip.cmd(PrinterCommands.V_ALIGN(1));
        slip.bytes(PrinterCommands.nextLine(1));
        slip.bytes(PrinterCommands.getPrintQRCode(qrData, 8, 1));
        slip.bytes(PrinterCommands.nextLine(1));
        slip.cmd(PrinterCommands.V_ALIGN(0));
        slip.footer();
        return slip.build();
    }

    private static void tillHeader(Slip slip, POSTillMaster till, SysBranch branch) {
        slip.field("Till: ", nn(till.TILLNO) + (nn(till.NAME).isEmpty() ? "" : " / " + till.NAME));
        if (branch != null) slip.field("Store: ", branch.Branch);
        slip.field("Cashier: ", till.CASHIERID);
        if (till.CASHUPNO != 0) slip.field("Cash-up No: ", String.valueOf(till.CASHUPNO));
        if (!nn(till.DATEOPEN).isEmpty()) slip.field("Opened: ", till.DATEOPEN + " " + nn(till.TIMEOPEN));
        if (!nn(till.DATECLOSE).isEmpty()) slip.field("Closed: ", till.DATECLOSE + " " + nn(till.TIMECLOSE));
        slip.rule();
    }

    /**
     * The slip printed when a till is opened: the till, cashier and opening float, with lines for
     * the cashier's and supervisor's signatures.
     */
    public StringBuilder MyTillCheck(hubDB db, Bitmap logo, POSTillMaster till, SysBranch branch) {
        if (till == null) return new StringBuilder();
        Slip slip = new Slip();
        slip.cmd(PrinterCommands.RESET());
        slip.title("*** TILL CHECK ***", "", logo);
        slip.branch(branch);
        tillHeader(slip, till, branch);
        slip.money("Opening Float", till.OPENFLOAT);
        slip.signature("Cashier");
        slip.signature("Supervisor");
        slip.footer();
        return slip.build();
    }

    private static double sum(List<POSPayout> payouts) {
        double total = 0;
        if (payouts != null) for (POSPayout payout : payouts) total += payout.AMOUNT;
        return total;
    }

    private static double pickupTotal(POSTillPickup pickup) {
        return pickup.CASH + pickup.CHEQUES + pickup.CREDITCARDS + pickup.VOUCHERS + pickup.Wallets
                + pickup.TENDERAMOUNT1 + pickup.TENDERAMOUNT2 + pickup.TENDERAMOUNT3 + pickup.TENDERAMOUNT4;
    }

    /**
     * Department sales of the till's cash-up (cash and account sales), in the order the active
     * stock departments are listed; sales of no active department go under "Unknown".
     */
    private static Map<String, Double> departmentSales(documentDB doc, stockDB stk, POSTillMaster till) {
        Map<String, Double> out = new LinkedHashMap<>();
        String[] sales = new String[]{"POSCSH", "POSASL"};
        double total = Math.abs(doc.getDocTotalAmount_Dept(till.CO, till.Branch, "", sales, till.TILLNO, till.CASHUPNO, "", ""));
        double known = 0;
        List<STKDEPT> departments = stk.getActiveSTKDept(till.CO, till.Branch, "", 0, 0);
        if (departments != null) {
            for (STKDEPT dept : departments) {
                double value = Math.abs(doc.getDocTotalAmount_Dept(till.CO, till.Branch, dept.DEPTCODE, sales, till.TILLNO, till.CASHUPNO, "", ""));
                if (value != 0) {
                    out.put(nn(dept.Description).isEmpty() ? dept.DEPTCODE : dept.Description, value);
                    known += value;
                }
            }
        }
        if (total - known > 0.005) out.put("Unknown", total - known);
        return out;
    }

    /**
     * The till cash-up slip: takings per tender against the counts, pay-outs, pay-ins, pick-ups
     * and cashback, the department sales and whether the till balances. The till is not changed.
     */
    public StringBuilder MyTillReport(hubDB db, documentDB doc, stockDB stk, Bitmap logo, POSTillMaster till, SysBranch branch,
                                      List<POSPayout> payouts, List<POSPayout> payins, List<POSTillPickup> pickups,
                                      double cashback, double cashbackFee) {
        if (till == null) return new StringBuilder();
        Slip slip = new Slip();
        slip.cmd(PrinterCommands.RESET());
        slip.title("TILL CASH-UP REPORT", "", logo);
        slip.branch(branch);
        tillHeader(slip, till, branch);

        double payOut = sum(payouts);
        double payIn = sum(payins);
        double netPayouts = payOut - payIn;
        double pickedUp = 0;
        if (pickups != null) for (POSTillPickup pickup : pickups) pickedUp += pickupTotal(pickup);
        double otherSales = till.TENDERAMOUNT1 + till.TENDERAMOUNT2 + till.TENDERAMOUNT3 + till.TENDERAMOUNT4;
        double rounding = till.ROUNDINGUP + till.ROUNDINGDOWN;

        // Only cash and vouchers are counted; the other tenders count as taken.
        double expected = Utils.FixNegZERO(till.CASH + till.OPENFLOAT - netPayouts + till.CHEQUES + till.CREDITCARDS
                + till.Wallets + till.VOUCHERS + otherSales);
        double counted = Utils.FixNegZERO(till.CASHCOUNT + till.CHEQUES + till.CREDITCARDS + till.Wallets + till.VOUCHERSCOUNT + otherSales);
        double cashVariance = Utils.FixNegZERO(till.CASHCOUNT + till.CLOSEFLOAT + rounding + cashback - (till.CASH + till.OPENFLOAT - netPayouts));
        double variance = Utils.FixNegZERO(Utils.sg_RoundTo(counted + till.CLOSEFLOAT - (expected - (pickedUp + cashback)), 2));

        slip.money("Opening Float", till.OPENFLOAT);
        slip.money("Cash Sales", till.CASH);
        slip.money("Voucher Sales", till.VOUCHERS);
        slip.money("Card Sales", till.CREDITCARDS);
        slip.money("Other Sales", otherSales);
        slip.rule();
        slip.row("Cash Count", "+" + Utils.format2Decimal(till.CASHCOUNT));
        slip.row("Voucher Count", "+" + Utils.format2Decimal(till.VOUCHERSCOUNT));
        slip.row("Closing Float", "+" + Utils.format2Decimal(till.CLOSEFLOAT));
        slip.row("Pay-Out", "-" + Utils.format2Decimal(payOut));
        slip.row("Pay-In", "+" + Utils.format2Decimal(payIn));
        slip.row("Pickups", "-" + Utils.format2Decimal(pickedUp));
        slip.row("Cashback", "-" + Utils.format2Decimal(cashback));
        slip.money("Cashback Fee", cashbackFee);
        slip.money("Rounding", rounding);
        slip.money("Cash Variance", cashVariance);
        slip.rule();

        if (doc != null && stk != null) {
            try {
                Map<String, Double> departments = departmentSales(doc, stk, till);
                if (!departments.isEmpty()) {
                    slip.boldLine("DEPARTMENT SALES");
                    for (Map.Entry<String, Double> dept : departments.entrySet()) slip.money(dept.getKey(), dept.getValue());
                    slip.rule();
                }
            } catch (Exception e) {
                Log.e(TAG, "Department sales: " + e.getMessage());
            }
        }

        String verdict = variance == 0 ? "BALANCES" : variance > 0 ? "OVER By " + Utils.format2Decimal(variance)
                : "SHORT By " + Utils.format2Decimal(-variance);
        slip.cmd(PrinterCommands.V_ALIGN(1));
        slip.boldLine(verdict);
        slip.cmd(PrinterCommands.V_ALIGN(0));
        slip.signature("Cashier");
        slip.signature("Supervisor");
        slip.footer();
        return slip.build();
    }

    /**
     * The figures of a daily Z reading of one till cash-up.
     */
    public static class DailyZReport {
        public String tillNo = "";
        public String cashier = "";
        public String zNumber = "";
        public String date = "";
        public String time = "";
        public int transactions;
        public double itemsSold;
        public double grossSales;
        public double discounts;
        public double refunds;
        public double totalSales;
        public double vatableSales;
        public String vatRate = "";
        public double vatAmount;
        public double zeroRatedSales;
        public double cashSales;
        public double cardSales;
        public String otherLabel = "Other Tenders";
        public double otherSales;
        public double accountSales;
        public double vouchersRedeemed;
        public double totalTenders;
        public double cashAccountPayments;
        public double cardAccountPayments;
        public double totalAccountPayments;
        public double vouchersIssued;
        public double vouchersRedeemedActivity;
        public double openingFloat;
        public double drawerCashSales;
        public double drawerAccountPayments;
        public double payIn;
        public double totalCashIn;
        public double paidOuts;
        public double pickups;
        public double expectedCash;
        public double actualCashCounted;
        public double shortOver;
        public Map<String, Double> departments = new LinkedHashMap<>();
        public int voids;
        public int cancelledSales;
        public int savedSales;
    }

    /**
     * Gathers the daily Z figures of the till's cash-up from the documents: sales, refunds,
     * discounts and VAT, the tenders, account payments, the cash drawer and department sales.
     */
    public DailyZReport buildDailyZReport(documentDB doc, stockDB stk, POSTillMaster till, SysBranch branch,
                                          List<POSPayout> payouts, List<POSPayout> payins, List<POSTillPickup> pickups,
                                          double cashback) {
        DailyZReport z = new DailyZReport();
        if (till == null) return z;
        String co = till.CO;
        String br = till.Branch;
        String tillNo = till.TILLNO;
        long cashup = till.CASHUPNO;
        String[] sales = new String[]{"POSCSH", "POSASL"};
        String[] returns = new String[]{"POSCSR", "POSART"};
        String[] all = new String[]{"POSCSH", "POSASL", "POSCSR", "POSART"};
        String[] payments = new String[]{"DEBPMX", "DEBPMT"};
        String[] anyStatus = new String[]{};

        z.tillNo = nn(tillNo);
        z.cashier = nn(till.CASHIERID);
        z.zNumber = cashup != 0 ? String.valueOf(cashup) : "";
        z.date = !nn(till.DATECLOSE).isEmpty() ? till.DATECLOSE : !nn(till.CASHUPDATE).isEmpty() ? till.CASHUPDATE : GENESIS.DTO.format(new Date()).substring(0, 10);
        z.time = !nn(till.TIMECLOSE).isEmpty() ? till.TIMECLOSE : GENESIS.DTO.format(new Date()).substring(11);

        if (doc != null) {
            z.transactions = doc.Total_DOCHeaders_Till_Count(co, br, tillNo, cashup, all);
            z.itemsSold = doc.Total_DOCDetails_Till_Qty(co, br, tillNo, cashup, sales);
            double netSales = Math.abs(doc.getDocTotalAmount_Dept(co, br, "", sales, tillNo, cashup, "", ""));
            z.discounts = Math.abs(doc.Total_Invoice_Discounts(co, br, tillNo, cashup));
            z.refunds = Math.abs(doc.getDocTotalAmount_Dept(co, br, "", returns, tillNo, cashup, "", ""));
            z.grossSales = netSales + z.discounts;
            z.totalSales = netSales - z.refunds;

            z.vatAmount = doc.Total_DOCHeaders_Till_VAT(co, br, tillNo, cashup, all);
            double rate = 0;
            try {
                rate = Utils.sld_GetVATRate(hubDB.getInstance(context), "S");
            } catch (Exception e) {
                Log.e(TAG, "VAT rate: " + e.getMessage());
            }
            z.vatRate = Utils.format2Decimal(rate).replaceAll("\\.?0+$", "");
            z.vatableSales = rate > 0 ? z.vatAmount * 100 / rate : 0;
            z.zeroRatedSales = Math.max(0, z.totalSales - z.vatableSales - z.vatAmount);

            z.cashSales = doc.Total_DOCHeaders_Till_Tender(co, br, tillNo, cashup, all, anyStatus, "CASH");
            z.cardSales = doc.Total_DOCHeaders_Till_Tender(co, br, tillNo, cashup, all, anyStatus, "CREDITCARDS");
            z.otherSales = 0;
            for (String tender : new String[]{"TENDERAMOUNT1", "TENDERAMOUNT2", "TENDERAMOUNT3", "TENDERAMOUNT4", "CHEQUES", "WALLETS", "TRANSAFERS"}) {
                z.otherSales += doc.Total_DOCHeaders_Till_Tender(co, br, tillNo, cashup, all, anyStatus, tender);
            }
            z.accountSales = doc.Total_AccountSales(co, br, tillNo, cashup) - doc.Total_AccountReturn(co, br, tillNo, cashup);
            z.vouchersRedeemed = doc.Total_DOCHeaders_Till_Tender(co, br, tillNo, cashup, all, anyStatus, "VOUCHERS");
            z.totalTenders = z.cashSales + z.cardSales + z.otherSales + z.accountSales + z.vouchersRedeemed;

            z.cashAccountPayments = doc.Total_DOCHeaders_Till_Tender(co, br, tillNo, cashup, payments, anyStatus, "CASH");
            z.cardAccountPayments = doc.Total_DOCHeaders_Till_Tender(co, br, tillNo, cashup, payments, anyStatus, "CREDITCARDS");
            z.totalAccountPayments = doc.Total_AccountPayment(co, br, tillNo, cashup);

            z.vouchersRedeemedActivity = z.vouchersRedeemed;
            try {
                List<DOCHeader> saved = doc.searchDOCHeaders_Till(co, br, tillNo, cashup, "", new String[]{"POSPRK"}, anyStatus, "", new HashMap<>(), 0, 0);
                z.savedSales = saved == null ? 0 : saved.size();
            } catch (Exception e) {
                Log.e(TAG, "Saved sales: " + e.getMessage());
            }
            if (stk != null) {
                try {
                    z.departments = departmentSales(doc, stk, till);
                } catch (Exception e) {
                    Log.e(TAG, "Department sales: " + e.getMessage());
                }
            }
        }

        z.openingFloat = till.OPENFLOAT;
        z.drawerCashSales = doc != null ? z.cashSales : till.CASH;
        z.drawerAccountPayments = z.cashAccountPayments;
        z.payIn = sum(payins);
        z.totalCashIn = z.openingFloat + z.drawerCashSales + z.drawerAccountPayments + z.payIn;
        z.paidOuts = sum(payouts);
        z.pickups = 0;
        if (pickups != null) for (POSTillPickup pickup : pickups) z.pickups += pickup.CASH;
        z.expectedCash = Utils.sg_RoundTo(z.totalCashIn - z.paidOuts - z.pickups - cashback, 2);
        z.actualCashCounted = till.CASHCOUNT + till.CLOSEFLOAT;
        z.shortOver = Utils.FixNegZERO(Utils.sg_RoundTo(z.actualCashCounted - z.expectedCash, 2));
        z.voids = (int) till.VOIDCOUNT;
        return z;
    }

    /**
     * The daily Z reading slip of the till's cash-up (see buildDailyZReport).
     */
    public StringBuilder Daily_Z_Reading_Slip(boolean reprint, documentDB doc, stockDB stk, POSTillMaster till, SysBranch branch,
                                              List<POSPayout> payouts, List<POSPayout> payins, List<POSTillPickup> pickups,
                                              double cashback) {
        if (till == null) return new StringBuilder();
        DailyZReport z = buildDailyZReport(doc, stk, till, branch, payouts, payins, pickups, cashback);
        Slip slip = new Slip();
        slip.cmd(PrinterCommands.RESET());
        slip.title("DAILY Z READING", reprint ? "RE-PRINT" : "", null);
        slip.branch(branch);
        slip.field("Till: ", z.tillNo);
        slip.field("Cashier: ", z.cashier);
        slip.field("Z Number: ", z.zNumber);
        slip.field("Date: ", (z.date + " " + z.time).trim());
        slip.rule();
        slip.boldLine("SALES");
        slip.row("Transactions", String.valueOf(z.transactions));
        slip.row("Items Sold", Utils.format2Decimal(z.itemsSold));
        slip.money("Gross Sales", z.grossSales);
        slip.row("Discounts", "-" + Utils.format2Decimal(z.discounts));
        slip.row("Refunds", "-" + Utils.format2Decimal(z.refunds));
        slip.money("TOTAL SALES", z.totalSales);
        slip.rule();
        slip.boldLine("VAT");
        slip.money("Vatable Sales", z.vatableSales);
        slip.money("VAT @" + z.vatRate + "%", z.vatAmount);
        slip.money("Zero Rated Sales", z.zeroRatedSales);
        slip.rule();
        slip.boldLine("TENDERS");
        slip.money("Cash Sales", z.cashSales);
        slip.money("Card Sales", z.cardSales);
        slip.money(z.otherLabel, z.otherSales);
        slip.money("Customer Account Sales", z.accountSales);
        slip.money("Vouchers Redeemed", z.vouchersRedeemed);
        slip.money("TOTAL SALES TENDERS", z.totalTenders);
        slip.rule();
        slip.boldLine("ACCOUNT PAYMENTS");
        slip.money("Cash Account Payments", z.cashAccountPayments);
        slip.money("Card Account Payments", z.cardAccountPayments);
        slip.money("TOTAL ACCOUNT PAYMENTS", z.totalAccountPayments);
        slip.rule();
        slip.boldLine("CASH DRAWER");
        slip.money("Opening Float", z.openingFloat);
        slip.money("Cash Sales", z.drawerCashSales);
        slip.money("Account Payments", z.drawerAccountPayments);
        slip.money("Pay-In", z.payIn);
        slip.money("TOTAL CASH IN", z.totalCashIn);
        slip.row("Paid Outs", "-" + Utils.format2Decimal(z.paidOuts));
        slip.row("Pickups", "-" + Utils.format2Decimal(z.pickups));
        slip.money("EXPECTED CASH", z.expectedCash);
        slip.money("ACTUAL CASH COUNTED", z.actualCashCounted);
        slip.money("SHORT / OVER", z.shortOver);
        slip.rule();
        if (!z.departments.isEmpty()) {
            slip.boldLine("DEPARTMENTS");
            for (Map.Entry<String, Double> dept : z.departments.entrySet()) slip.money(dept.getKey(), dept.getValue());
            slip.rule();
        }
        slip.row("Voids", String.valueOf(z.voids));
        slip.row("Cancelled Sales", String.valueOf(z.cancelledSales));
        slip.row("Saved Sales", String.valueOf(z.savedSales));
        slip.signature("Cashier");
        slip.signature("Supervisor");
        slip.footer();
        return slip.build();
    }

    /**
     * The slip of one pick-up (money taken from the till): its reference and time, the amount
     * per tender and the total, with signature lines.
     */
    public StringBuilder PickUpSlip(hubDB db, Bitmap logo, String reprint, SysBranch branch, POSTillMaster till, POSTillPickup pickup) {
        if (pickup == null) return new StringBuilder();
        Slip slip = new Slip();
        slip.cmd(PrinterCommands.RESET());
        slip.title("*** PICK UP ***", "Y".equalsIgnoreCase(reprint) ? "RE-PRINT" : "", logo);
        slip.branch(branch);
        slip.field("Reference: ", pickup.REF);
        slip.field("Time: ", (nn(pickup.PICKUPDATE) + " " + nn(pickup.PICKUPTIME)).trim());
        slip.field("Till: ", nn(pickup.TILLNO) + (till != null && !nn(till.NAME).isEmpty() ? " / " + till.NAME : ""));
        if (pickup.CASHUPNO != 0) slip.field("Cash-up No: ", String.valueOf(pickup.CASHUPNO));
        if (till != null) slip.field("Cashier: ", till.CASHIERID);
        slip.rule();
        slip.money("Cash", pickup.CASH);
        if (pickup.PickUpNotes != 0 || pickup.PickUpCoins != 0) {
            slip.money("  Notes", pickup.PickUpNotes);
            slip.money("  Coins", pickup.PickUpCoins);
        }
        if (pickup.CHEQUES != 0) slip.money("Cheques", pickup.CHEQUES);
        if (pickup.CREDITCARDS != 0) slip.money("Cards", pickup.CREDITCARDS);
        if (pickup.VOUCHERS != 0) slip.money("Vouchers", pickup.VOUCHERS);
        if (pickup.TRANSFERS != 0) slip.money("Transfers", pickup.TRANSFERS);
        if (pickup.Wallets != 0) slip.money("Wallets", pickup.Wallets);
        double others = pickup.TENDERAMOUNT1 + pickup.TENDERAMOUNT2 + pickup.TENDERAMOUNT3 + pickup.TENDERAMOUNT4;
        if (others != 0) slip.money("Other Tenders", others);
        slip.rule();
        slip.bytes(PrinterCommands.boldOn());
        slip.money("TOTAL", pickupTotal(pickup) + pickup.TRANSFERS);
        slip.bytes(PrinterCommands.boldOff());
        slip.signature("Cashier");
        slip.signature("Supervisor");
        slip.footer();
        return slip.build();
    }
}
