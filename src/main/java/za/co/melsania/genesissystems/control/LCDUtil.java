/*
 * Sends text and images to customer-facing displays. The constructor reads pole and LCD settings
 * from GENESIS.SYSTEM_SETTINGS, connects the Sunmi printer SDK, asks for USB permission for the
 * configured pole device and starts the small-screen service on a background thread. The raw bulk
 * connection to the pole lives in the POLE_ fields. setupConnection fills them, and
 * sendToUSBPoleDisplay, clearPoleDisplay and closePOLE_USB read them, while PostToPole opens a
 * fresh serial connection on every call. The small-screen methods each make their remote call on a
 * new thread, and those that change the picture first cancel the repeating clock that
 * smallScreenShowTime posts on the main looper.
 */
package za.co.melsania.genesissystems.control;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.enums.Command;
import com.obtatec.cloudpos.aidl.smallscreen.AidlSmallScreen;
import com.obtatec.cloudpos.aidl.smallscreen.BitmapAlign;
import com.obtatec.cloudpos.aidl.smallscreen.SmallScreenDisplayMode;
import com.obtatec.cloudpos.aidl.smallscreen.SmallScreenTextSize;
import com.obtatec.cloudpos.aidl.smallscreen.SmallScreenUtil;
import com.obtatec.cloudpos.service.DeviceServiceManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.devices.driver.UsbSerialDriver;
import za.co.melsania.genesissystems.control.devices.driver.UsbSerialPort;
import za.co.melsania.genesissystems.control.devices.driver.UsbSerialProber;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;

/**
 * Drives the customer-facing display through up to three independent back ends: the Sunmi LCD via
 * PrinterSdk, a USB pole display, and the Obtatec small screen via DeviceServiceManager. The USB
 * pole is reached either through a raw bulk endpoint or through the USB serial driver. The SetLCD*
 * methods try every back end, and a failure in one never stops the others.
 */
public class LCDUtil {

    /**
     * Log tag used by the small-screen methods; the pole methods log under their own literal tags
     * instead.
     */
    private static final String TAG = "LCDUtil";

    /**
     * checkAndRequestUsbPermission builds its PendingIntent with this action, and both permission
     * receivers filter on it, so all three must use the same string.
     */
    private static final String POLE_ACTION_USB_PERMISSION = "za.co.melsania.genesissystems.USB_PERMISSION";

    private final Context context;

    /**
     * True only when setting 90 equals USB, ignoring case. It gates the pole branch of SetLCDText
     * and SetLCDTextLines and the permission request in the constructor.
     */
    private final boolean IS_USB_POLE;

    private final String POLE_TYPE;
    /**
     * Product and vendor IDs come from settings 91 and 92. A device is used only when both IDs
     * match, in both checkAndRequestUsbPermission and PostToPole.
     */
    private final int POLE_PRODUCT_ID;
    private final int POLE_VENDOR_ID;
    /**
     * Raw bulk-transfer state written by setupConnection. sendToUSBPoleDisplay and
     * clearPoleDisplay send nothing until both the connection and the endpoint are non-null.
     */
    private UsbInterface POLE_usbInterface;
    private UsbEndpoint POLE_endpoint;
    private UsbDeviceConnection POLE_connection;
    /**
     * Baud rate from setting 94. PostToPole and PostToPole_Test use 9600 when this is zero or
     * negative.
     */
    private final int POLE_SERIAL_BAUDRATE;
    /**
     * Set only by the permission receiver on a grant; a device that already has permission at
     * construction is connected without being stored here.
     */
    public UsbDevice POLE_DEVICE;
    private final UsbManager POLE_USBManager;

    /**
     * SunmiDef stays null until the SDK listener reports a default printer, so Sunmi calls made
     * before that are skipped by their null checks.
     */
    public PrinterSdk sunmiSDK;
    public PrinterSdk.Printer SunmiDef;
    /**
     * Target size that SunmiSetLCDImage scales bitmaps to; the constructor falls back to 120 by 40
     * when either setting reads as zero.
     */
    private int lcdImageWidth;
    private int lcdImageHeight;

    /**
     * ESC [ 2 J, the ANSI erase-display sequence, sent by bulk transfer before each raw pole
     * message and again on close.
     */
    private static final byte[] CLEAR_COMMAND = { 0x1B, '[', '2', 'J' };

    /**
     * Null until the thread in initSmallScreen obtains the manager, and null again after
     * closeSmallScreen. Each small-screen call checks it on its own worker thread.
     */
    private AidlSmallScreen smallScreen;
    /**
     * Schedules the clock ticks on the main looper. clockRunnable holds the running tick so that
     * stopSmallScreenClock can remove it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable clockRunnable;
    /**
     * Defaults used until initSmallScreen receives a valid reported size; the image methods
     * convert bitmaps to this size.
     */
    private int smallScreenWidth = 320;
    private int smallScreenHeight = 240;

    /**
     * Settings are read first because the final pole fields are needed by the permission request
     * further down, and that request must come after POLE_USBManager is assigned.
     */
    public LCDUtil(Context context_in) {
        super();

        context = context_in;

        // USB LCD
        POLE_TYPE   = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 90);
        IS_USB_POLE = POLE_TYPE.equalsIgnoreCase("USB");

        POLE_PRODUCT_ID = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 91));
        POLE_VENDOR_ID  = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 92));
        POLE_SERIAL_BAUDRATE = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 94));

        // SUNMI
        lcdImageWidth = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 912));
        lcdImageHeight = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 913));

        // If either value is zero, both are reset. For example, a width of 128 with a height of 0
        // becomes 120 by 40.
        if (lcdImageWidth == 0 || lcdImageHeight == 0) {
            lcdImageWidth = 120;
            lcdImageHeight = 40;
        }

        // iniSunmi already sets this flag whenever getInstance returns an instance, so this line
        // only repeats it.
        if (iniSunmi()) {
            GENESIS.IS_SUNMI_DEVICE = "Y";
        }

        // Must be fetched before checkAndRequestUsbPermission, which returns at once if the
        // manager is null.
        POLE_USBManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        if (IS_USB_POLE) {
            checkAndRequestUsbPermission(); // For The Pole If USB

        }

        // Obtatec small screen support
        initSmallScreen();

    }

    /**
     * Sends the same text to each back end in turn. The pole gets the PrinterCommands.RESET()
     * string and the text as two separate serial writes. The small-screen call returns as soon as
     * its worker thread starts.
     */
    public void SetLCDText(String text){

        try {
            SunmiSetLCDText(text);
        } catch (Throwable e) {
            // fillInStackTrace only refreshes the trace on the caught object and reports nothing,
            // so a failure in this branch is silent.
            e.fillInStackTrace();
        }

        try {
            if (IS_USB_POLE) {
                PostToPole(new String[] { PrinterCommands.RESET(), text });
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
        }

        // Obtatec small screen
        try {
            if (smallScreen != null) {
                smallScreenShowMessage(text);
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Sunmi receives the array as separate lines. The pole and the small screen get one string
     * with CRLF after every line, including the last, so {"A","B"} becomes "A\r\nB\r\n". An empty
     * array sends the pole only the reset string.
     */
    public void SetLCDTextLines(String[] Lines){

        try {
            SunmiSetLCDTextLines(Lines);
        } catch (Throwable e) {
            e.fillInStackTrace();
        }

        try {
            if (IS_USB_POLE) {
                StringBuilder text = new StringBuilder();
                for (String line : Lines) {
                    text.append(line).append("\r\n");
                }
                PostToPole(new String[] { PrinterCommands.RESET(), text.toString() });
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
        }

        // Obtatec small screen
        try {
            if (smallScreen != null) {
                StringBuilder text = new StringBuilder();
                for (String line : Lines) {
                    text.append(line).append("\r\n");
                }
                smallScreenShowMessage(text.toString(), SmallScreenTextSize.TEXT_SIZE_NORMAL);
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Only the Sunmi LCD and the small screen are sent images; the USB pole never is. A null
     * bitmap skips both.
     */
    public void SetLCDImage(Bitmap mBitmap){

        if (mBitmap != null) {

            try {
                SunmiSetLCDImage(mBitmap);
            } catch (Throwable e) {
                e.fillInStackTrace();
            }

            // Obtatec small screen
            try {
                if (smallScreen != null) {
                    smallScreenShowImage(mBitmap);
                }
            } catch (Throwable e) {
                e.fillInStackTrace();
            }

        }

    }

    /**
     * Returns true as soon as getInstance gives an instance. The default printer arrives later
     * through onDefPrinter, so true does not mean SunmiDef is set yet. Any exception returns
     * false, and the list from onPrinters is ignored.
     */
    public boolean iniSunmi(){
        try {
            sunmiSDK = PrinterSdk.getInstance();
            if (sunmiSDK != null) {

                GENESIS.IS_SUNMI_DEVICE = "Y";

                sunmiSDK.getPrinter(context, new PrinterSdk.PrinterListen() {
                    @Override
                    public void onDefPrinter(PrinterSdk.Printer printer) {
                        SunmiDef = printer;
                    }
                    @Override
                    public void onPrinters(List<PrinterSdk.Printer> printers) {
                    }
                });

            }

            return sunmiSDK != null;

        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * Releases the SDK instance; SunmiDef keeps its reference.
     */
    public void CloseSunmi(){
        try {
            if (sunmiSDK != null) {
                sunmiSDK.destroy();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    public void SunmiSetLCDText(String text) {
        try {
            if (SunmiDef != null) {
                // Each Sunmi write clears the LCD first so that earlier text or an earlier image
                // does not remain underneath.
                SunmiDef.lcdApi().config(Command.CLEAR);
                SunmiDef.lcdApi().showText(text, 1, true);
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
        }
    }

    public void SunmiSetLCDTextLines(String[] lines) {
        try {
            if (SunmiDef != null) {
                SunmiDef.lcdApi().config(Command.CLEAR);
                SunmiDef.lcdApi().showTexts(lines, new int[] { 1, 1 });
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
        }
    }

    public void SunmiSetLCDImage(Bitmap mBitmap){

        if (mBitmap != null) {

            try {

                if (SunmiDef != null) {
                    SunmiDef.lcdApi().config(Command.CLEAR);

                    // Scales to lcdImageWidth by lcdImageHeight, which is 120 by 40 unless the
                    // settings give both values.
                    Bitmap bitmap = Utils.processBitmap(mBitmap, lcdImageWidth, lcdImageHeight);

                    SunmiDef.lcdApi().showBitmap(bitmap);
                }

            } catch (Throwable e) {
                e.fillInStackTrace();
            }

        }
    }

    /**
     * Registers POLE_usbPermissionReceiver as not exported, so only this app's own PendingIntent
     * reaches it. It has to be registered before the user answers the dialog that the constructor
     * may raise, or the grant goes unseen.
     */
    public void iniPOLE_USB() {
        try {
            IntentFilter filter = new IntentFilter(POLE_ACTION_USB_PERMISSION);
            context.registerReceiver(POLE_usbPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which
     * this catch absorbs.
     */
    public void pausePOLE_USB() {
        try {
            context.unregisterReceiver(POLE_usbPermissionReceiver);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Sends the clear while the connection is still open, then releases the interface and closes.
     * The POLE_ fields keep their old references afterward.
     */
    public void closePOLE_USB() {

        try {

            clearPoleDisplay();

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

        try {

            if (POLE_connection != null) {
                POLE_connection.releaseInterface(POLE_usbInterface);
                POLE_connection.close();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Stops at the first device whose vendor and product IDs both match. Without permission it
     * asks the system, and the answer arrives later as a POLE_ACTION_USB_PERMISSION broadcast;
     * with permission it connects at once.
     */
    private void checkAndRequestUsbPermission() {
        if (POLE_USBManager == null) return;

        for (UsbDevice device : POLE_USBManager.getDeviceList().values()) {
            // Only the configured pole display
            if (device.getVendorId() == POLE_VENDOR_ID && device.getProductId() == POLE_PRODUCT_ID) {
                if (!POLE_USBManager.hasPermission(device)) {
                    // setPackage makes the broadcast explicit to this app, and FLAG_MUTABLE lets
                    // the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the intent.
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0,
                            new Intent(POLE_ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
                    POLE_USBManager.requestPermission(device, permissionIntent);
                } else {
                    setupConnection(device);
                }
                break;
            }
        }
    }

    /**
     * On a grant it stores the device and opens the bulk connection; a denial is only logged. The
     * synchronized block locks the receiver object itself.
     */
    public final BroadcastReceiver POLE_usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (POLE_ACTION_USB_PERMISSION.equals(intent.getAction())) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            POLE_DEVICE = device;
                            setupConnection(POLE_DEVICE);
                        }
                    } else {
                        Log.e("POLE_DISPLAY", "Status: Permission denied for device");
                    }
                }
            }
        }
    };

    /**
     * Uses interface 0 and the first OUT endpoint on it. Passing true to claimInterface forces any
     * kernel driver off the interface. If a step throws, fields assigned before that step keep
     * their new values.
     */
    private void setupConnection(UsbDevice device) {
        try {
            POLE_usbInterface = device.getInterface(0); // Usually the first interface, but check if necessary
            POLE_connection = POLE_USBManager.openDevice(device);

            if (POLE_connection != null) {
                POLE_connection.claimInterface(POLE_usbInterface, true);
                for (int i = 0; i < POLE_usbInterface.getEndpointCount(); i++) {
                    UsbEndpoint ep = POLE_usbInterface.getEndpoint(i);
                    // USB_DIR_OUT is the host-to-device direction, the one needed to write to the
                    // display.
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        POLE_endpoint = ep;
                        break;
                    }
                }

                if (POLE_endpoint != null) {
                    Log.i("POLE_DISPLAY", "Status: Connected to pole display");
                } else {
                    Log.e("POLE_DISPLAY", "Status: Failed to find output endpoint");
                }

            } else {
                Log.e("POLE_DISPLAY", "Status: Failed to open connection");
            }

        } catch (Exception e) {
            Log.e("POLE_DISPLAY", "Status: Connection error: " + e.getMessage());
        }
    }

    /**
     * Sends CLEAR_COMMAND and then the message, each as its own bulk transfer with a 1000 ms
     * timeout. The Toast calls need a thread that has a Looper.
     */
    public void sendToUSBPoleDisplay(String message){

        if (message.isEmpty()) {
            Toast.makeText(context, "Please enter a message.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (POLE_connection != null && POLE_endpoint != null) {

            try {

                    Log.e("POLE_DISPLAY", "MESSAGE: " + message);

                    // Clear the display before sending the message
                    Log.e("POLE_DISPLAY", "TRANSFERRED: " + POLE_connection.bulkTransfer(POLE_endpoint, CLEAR_COMMAND, CLEAR_COMMAND.length, 1000));
                    // US_ASCII replaces any character outside ASCII with '?', so "€5" goes out as
                    // "?5".
                    byte[] byteDataToPoleDisplay = message.getBytes(StandardCharsets.US_ASCII);
                    int transferred = POLE_connection.bulkTransfer(POLE_endpoint, byteDataToPoleDisplay, byteDataToPoleDisplay.length, 1000);
                    Log.e("POLE_DISPLAY", "TRANSFERRED: " + transferred);

                    // bulkTransfer returns the byte count or a negative value; a count of zero is
                    // also treated as a failure here.
                    if (transferred <= 0) {
                        Toast.makeText(context, "Couldn't send the message. Please try again.", Toast.LENGTH_SHORT).show();
                    }

            } catch (Exception ex) {
                Log.e("POLE_DISPLAY", "Error: " + ex.getMessage());
            }

        } else {
            Toast.makeText(context, "The pole display is not connected.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * When permission is not yet held, registers a receiver that handles a single permission
     * broadcast; it then also tries the device straight away. The immediate attempt depends on
     * permission already being held. Failures
     * outside the inner catches surface as RuntimeException.
     */
    public void sendToUSBPoleDisplay_test(final Context context, final String message, UsbDevice device){

        if (message.isEmpty()) {
            Toast.makeText(context, "Please enter a message.", Toast.LENGTH_SHORT).show();
            return;
        }

        try {

            UsbInterface test_usbInterface = device.getInterface(0); // Usually the first interface, but check if necessary
            UsbManager test_USBManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

            try {

                if (!test_USBManager.hasPermission(device)) {
                IntentFilter filter = new IntentFilter(POLE_ACTION_USB_PERMISSION);
                // This receiver opens, writes to and closes its own connection and never touches
                // the POLE_ fields.
                context.registerReceiver(new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {

                        // Declared before the permission checks so that the release at the end
                        // covers every path through the handler.
                        UsbDeviceConnection test_connection = null;

                        try {
                            context.unregisterReceiver(this);
                        } catch (Exception ignored) {
                        }

                        if (POLE_ACTION_USB_PERMISSION.equals(intent.getAction())) {
                            synchronized (this) {
                                // The device comes from the broadcast, but the interface claimed
                                // is the one taken from the method's device argument.
                                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                    if (device != null) {
                                        test_connection = test_USBManager.openDevice(device);
                                        if (test_connection != null) {

                                            test_connection.claimInterface(test_usbInterface, true);

                                            UsbEndpoint test_endpoint = null;

                                            for (int i = 0; i < test_usbInterface.getEndpointCount(); i++) {
                                                UsbEndpoint ep = test_usbInterface.getEndpoint(i);
                                                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                                    test_endpoint = ep;
                                                    break;
                                                }
                                            }



                                            if (test_endpoint != null) {

                                                try {

                                                    test_connection.bulkTransfer(test_endpoint, CLEAR_COMMAND, CLEAR_COMMAND.length, 1000);
                                                    byte[] byteDataToPoleDisplay = message.getBytes(StandardCharsets.US_ASCII);

                                                    int transferred = test_connection.bulkTransfer(test_endpoint, byteDataToPoleDisplay, byteDataToPoleDisplay.length, 1000);

                                                    if (transferred <= 0) {
                                                        Toast.makeText(receiverContext, "Couldn't send the message. Please try again.", Toast.LENGTH_SHORT).show();
                                                    }

                                                } catch (Exception ex) {
                                                    Log.e("POLE_DISPLAY", "Error: " + ex.getMessage());
                                                }

                                            } else {
                                                Log.e("POLE_DISPLAY", "Status: Failed to find output endpoint");
                                            }





                                        } else {
                                            Log.e("POLE_DISPLAY", "Status: Failed to open connection");
                                        }
                                    }
                                } else {
                                    Log.e("POLE_DISPLAY", "Status: Permission denied for device");
                                }
                            }
                        }


                        try {

                            if (test_connection != null) {
                                test_connection.releaseInterface(test_usbInterface);
                                test_connection.close();
                            }

                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }




                    }
                }, filter, Context.RECEIVER_NOT_EXPORTED);
                }


                
            } catch (Exception e) {
                e.fillInStackTrace();
            }


            // Runs whether or not a permission request was made above, and uses its own
            // connection, which is released below.
            UsbDeviceConnection test_connection = null;

            test_connection = test_USBManager.openDevice(device);
            if (test_connection != null) {

                test_connection.claimInterface(test_usbInterface, true);

                UsbEndpoint test_endpoint = null;

                for (int i = 0; i < test_usbInterface.getEndpointCount(); i++) {
                    UsbEndpoint ep = test_usbInterface.getEndpoint(i);
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        test_endpoint = ep;
                        break;
                    }
                }

                if (test_endpoint != null) {

                    try {

                        test_connection.bulkTransfer(test_endpoint, CLEAR_COMMAND, CLEAR_COMMAND.length, 1000);
                        byte[] byteDataToPoleDisplay = message.getBytes(StandardCharsets.US_ASCII);
                        int transferred = test_connection.bulkTransfer(test_endpoint, byteDataToPoleDisplay, byteDataToPoleDisplay.length, 1000);

                        if (transferred <= 0) {
                            // Uses the class's context field, while the empty-message toast uses
                            // the parameter.
                            Toast.makeText(this.context, "Couldn't send the message. Please try again.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception ex) {
                        Log.e("POLE_DISPLAY", "Error: " + ex.getMessage());
                    }

                } else {
                    Log.e("POLE_DISPLAY", "Status: Failed to find output endpoint");
                }



            } else {
                Log.e("POLE_DISPLAY", "Status: Failed to open connection");
            }


            try {

                if (test_connection != null) {
                    test_connection.releaseInterface(test_usbInterface);
                    test_connection.close();
                }

            } catch (Exception e) {
                e.fillInStackTrace();
            }

        } catch (Exception e) {

            // Rethrows unchecked, so callers see failures such as a null device argument.
            throw new RuntimeException(e);

        }

    }

    /**
     * Finds the configured device by its IDs and probes it for a serial driver. It then opens port
     * 0 at the configured baud rate with 8 data bits, 1 stop bit and no parity, and writes each
     * string in order. try-with-resources closes the port, and no state is kept between calls.
     */
    public void PostToPole(String[] lines) {

        try{

            UsbSerialDriver driver = null;

            UsbSerialProber prober = UsbSerialProber.getDefaultProber();
            for (UsbDevice device : POLE_USBManager.getDeviceList().values()) {
                if ((device.getVendorId() == POLE_VENDOR_ID) && (device.getProductId() == POLE_PRODUCT_ID)) {
                    // If probing a matching device gives no driver, the loop keeps scanning, so a
                    // later matching device can still be used.
                    driver = prober.probeDevice(device);
                    if (driver != null) {
                        break;
                    }
                }
            }

            if (driver != null) {

                UsbDeviceConnection connection = POLE_USBManager.openDevice(driver.getDevice());
                // A null connection ends the call without any log or message.
                if (connection == null) {
                    // there is no permission to access the device, this could be an underlying android api problem
                } else {

                    if (driver.getPorts().isEmpty()) {
                        // no ports found
                    } else {

                        try (UsbSerialPort port = driver.getPorts().get(0)) {
                            try {

                                port.open(connection);
                                port.setParameters((POLE_SERIAL_BAUDRATE > 0) ? POLE_SERIAL_BAUDRATE : 9600, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

                                /* write */
                                for (String line : lines) {
                                    // getBytes uses the platform default charset, unlike the
                                    // US-ASCII used on the bulk path. The 100 is the timeout
                                    // argument passed to each write.
                                    port.write(line.getBytes(), 100);
                                }

                            } catch (Exception e) {
                                Log.e("LCD_USB", "Error: " + e.getMessage());
                            }
                        } catch (IOException e) {
                            // Deal with error.
                        }

                    }


                }
            }


        } catch (Exception e) {

        }

    }

    /**
     * Follows the same serial path for a device the caller chooses, but logs each failed step. It
     * writes the two-byte ESC @ sequence before the message and passes 0 as the timeout.
     */
    public void PostToPole_Test(String message, UsbDevice device) {
        try {
            UsbSerialProber prober = UsbSerialProber.getDefaultProber();
            UsbSerialDriver driver = null;

            // A device must be given
            if (device == null) {
                Log.e("LCD_USB", "No USB device found.");
                return;
            }

            // Check if it's a valid serial device
            driver = prober.probeDevice(device);
            if (driver == null) {
                Log.e("LCD_USB", "No USB serial device found.");
                return;
            }

            // Open the device connection
            UsbDeviceConnection connection = POLE_USBManager.openDevice(driver.getDevice());
            if (connection == null) {
                Log.e("LCD_USB", "Permission denied or no connection.");
                return;
            }

            if (driver.getPorts().isEmpty()) {
                Log.e("LCD_USB", "no ports found");
                return;
            }

            try (UsbSerialPort port = driver.getPorts().get(0)) {
                try {
                    port.open(connection);
                    // Same fallback as PostToPole: a non-positive baud setting gives 9600.
                    port.setParameters((POLE_SERIAL_BAUDRATE > 0) ? POLE_SERIAL_BAUDRATE : 9600, UsbSerialPort.DATABITS_8,
                            UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

                    byte[] buffer = new byte[2];
                    buffer[0] = 0x1B;
                    buffer[1] = 0x40; // initialize printer

                    port.write(buffer, 0);
                    port.write(message.getBytes(), 0);

                    Log.e("LCD_USB", "MESSAGE: " + message);

                } catch (Exception e) {
                    Log.e("LCD_USB", "Error: " + e.getMessage());
                }
            } catch (IOException e) {
                // Handle error
            }

        } catch (Exception e) {
            // Handle general exceptions
        }
    }

    /**
     * Sends only CLEAR_COMMAND over the bulk connection. Without both a connection and an endpoint
     * it does nothing, and failures are only logged.
     */
    private void clearPoleDisplay() {
        if (POLE_connection != null && POLE_endpoint != null) {
            try {

                int transferred = POLE_connection.bulkTransfer(POLE_endpoint, CLEAR_COMMAND, CLEAR_COMMAND.length, 1000);
                if (transferred <= 0) {
                    Log.e("POLE_DISPLAY", "Error: Failed to clear display");
                    return;
                }

            } catch (Exception ex) {
                Log.e("POLE_DISPLAY", "Error: " + ex.getMessage());
            }
        }
    }

    /**
     * The service binds off the calling thread; until that finishes, smallScreen is null and
     * small-screen calls are skipped. A reported size replaces 320 by 240 only when it has two
     * positive entries, so {480, 272} gives 480 by 272 while {0, 272} keeps the default.
     */
    public void initSmallScreen() {
        new Thread(() -> {
            try {
                DeviceServiceManager.getInstance().init(context);
                smallScreen = DeviceServiceManager.getInstance().getSmallScreenManager();
                if (smallScreen != null) {
                    smallScreen.wakeSmallScreen();
                    int[] size = smallScreen.getSmallScreenSize();
                    if (size != null && size.length >= 2 && size[0] > 0 && size[1] > 0) {
                        smallScreenWidth = size[0];
                        smallScreenHeight = size[1];
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "initSmallScreen: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Removes the clock ticks at once, then on a background thread puts the screen to sleep, drops
     * the manager and exits the service. Small-screen calls are skipped after this until
     * initSmallScreen runs again.
     */
    public void closeSmallScreen() {
        stopSmallScreenClock();
        new Thread(() -> {
            try {
                if (smallScreen != null) {
                    smallScreen.sleepSmallScreen();
                    smallScreen = null;
                }
                DeviceServiceManager.getInstance().exit(context);
            } catch (Exception e) {
                Log.e(TAG, "closeSmallScreen: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Unlike the display methods, wake and sleep leave a running clock in place, so it keeps
     * posting ticks.
     */
    public void smallScreenWake() {
        new Thread(() -> {
            try {
                if (smallScreen != null) {
                    smallScreen.wakeSmallScreen();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "smallScreenWake: " + e.getMessage());
            }
        }).start();
    }

    public void smallScreenSleep() {
        new Thread(() -> {
            try {
                if (smallScreen != null) {
                    smallScreen.sleepSmallScreen();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "smallScreenSleep: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Normal-size text in the upper-centre mode. SetLCDText routes through this overload.
     */
    public void smallScreenShowMessage(String message) {
        stopSmallScreenClock();
        new Thread(() -> {
            try {
                if (smallScreen != null) {
                    smallScreen.displayText(message, SmallScreenTextSize.TEXT_SIZE_NORMAL,
                            SmallScreenDisplayMode.TEXT_DISPLAY_MODE_UP_CENTER);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "smallScreenShowMessage: " + e.getMessage());
            }
        }).start();
    }

    /**
     * SetLCDTextLines passes its CRLF-joined text here with TEXT_SIZE_NORMAL.
     */
    public void smallScreenShowMessage(String text, SmallScreenTextSize size) {
        stopSmallScreenClock();
        new Thread(() -> {
            try {
                if (smallScreen != null) {
                    smallScreen.displayText(text, size, SmallScreenDisplayMode.TEXT_DISPLAY_MODE_UP_CENTER);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "smallScreenShowMessage: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Posts a tick on the main looper that starts a thread to draw HH:mm:ss in extra-large text.
     * Each tick reposts itself every 1000 ms until stopSmallScreenClock removes it.
     */
    public void smallScreenShowTime() {
        stopSmallScreenClock();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        clockRunnable = new Runnable() {
            @Override
            public void run() {
                new Thread(() -> {
                    try {
                        if (smallScreen != null) {
                            smallScreen.displayText(sdf.format(new Date()),
                                    SmallScreenTextSize.TEXT_SIZE_XLARGE,
                                    SmallScreenDisplayMode.TEXT_DISPLAY_MODE_UP_CENTER);
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "smallScreenShowTime: " + e.getMessage());
                    }
                }).start();
                // The repost happens on every tick even while smallScreen is null, so the loop
                // runs until it is stopped.
                mainHandler.postDelayed(this, 1000);
            }
        };
        mainHandler.post(clockRunnable);
    }

    /**
     * Uses the original bitmap when conversion to the screen size returns null.
     */
    public void smallScreenShowImage(Bitmap bitmap) {
        stopSmallScreenClock();
        new Thread(() -> {
            try {
                if (smallScreen != null && bitmap != null) {
                    Bitmap converted = SmallScreenUtil.convertBitmapToStandardFormat(bitmap, smallScreenWidth, smallScreenHeight);
                    smallScreen.displayBitmap(converted != null ? converted : bitmap,
                            BitmapAlign.BITMAP_ALIGN_CENTER);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "smallScreenShowImage: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Decodes a drawable resource, shows it and recycles the decoded source afterward. An id that
     * decodes to null shows nothing.
     */
    public void smallScreenShowImage(int mdrawableId) {
        stopSmallScreenClock();
        new Thread(() -> {
            try {
                if (smallScreen != null) {
                    Bitmap src = BitmapFactory.decodeResource(context.getResources(), mdrawableId);
                    if (src != null) {
                        Bitmap converted = SmallScreenUtil.convertBitmapToStandardFormat(src, smallScreenWidth, smallScreenHeight);
                        smallScreen.displayBitmap(converted != null ? converted : src,
                                BitmapAlign.BITMAP_ALIGN_CENTER);
                        src.recycle();
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "smallScreenShowImage: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Shows the stacked logo rather than a blank screen.
     */
    public void smallScreenClear() {
        smallScreenShowImage(R.drawable.logo_stacked_accent);
    }

    /**
     * Removing the callbacks stops further ticks, but a tick whose thread has already started may
     * still draw once more. Setting clockRunnable to null makes repeated calls no-ops.
     */
    public void stopSmallScreenClock() {
        if (clockRunnable != null) {
            mainHandler.removeCallbacks(clockRunnable);
            clockRunnable = null;
        }
    }

}
