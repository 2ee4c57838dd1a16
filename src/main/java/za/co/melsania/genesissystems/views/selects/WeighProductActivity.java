package za.co.melsania.genesissystems.views.selects;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;
import android.window.OnBackInvokedDispatcher;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.devices.driver.UsbSerialDriver;
import za.co.melsania.genesissystems.control.devices.driver.UsbSerialPort;
import za.co.melsania.genesissystems.control.devices.driver.UsbSerialProber;
import za.co.melsania.genesissystems.control.serialports.SerialPort;
import za.co.melsania.genesissystems.widgets.SelectActivity;

/**
 * Weighs an item on the scale set up in the scale settings and returns the result: RESULT_OK with
 * "Status" "0", NET_WEIGHT and TARE (doubles) and WEIGHT_TYPE (the unit), which the till shows.
 * <p>
 * The scale is a device: setting 65 is its type, USB (product and vendor id, settings 66 and 67)
 * or SERIAL (port path, setting 68), at the baud rate of setting 69; the reading waits up to
 * setting 78 ms and takes the last weight in what the scale sent. Setting 75 is the unit (KG or
 * G) and 76 the default tare. Without a scale (as under Robolectric) the reading reports why.
 */
public class WeighProductActivity extends SelectActivity {
    private static final Pattern WEIGHT = Pattern.compile("([-+]?\\d+(?:[.,]\\d+)?)\\s*(KG|G|LB)?", Pattern.CASE_INSENSITIVE);

    private com.google.android.material.textfield.TextInputEditText edtTare;
    private android.widget.TextView txtWeight;

    /** The last gross weight read, in WEIGHT_TYPE units; null before a reading. */
    private Double gross = null;
    private String WEIGHT_TYPE = "KG";

    void INI() {
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        String unit = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 75);
        if (!unit.isEmpty()) {
            WEIGHT_TYPE = unit.toUpperCase();
        }
    }

    void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("Weigh Item"));
        btnPower.setOnClickListener(v -> Out());
    }

    void loadMain_Controls() {
        txtInfo = findViewById(R.id.txtInfo);
        txtWeight = findViewById(R.id.txtWeight);
        edtTare = findViewById(R.id.edtTare);
        Button btnRead = findViewById(R.id.btnRead);
        Button btnDone = findViewById(R.id.btnDone);

        String type = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 65);
        txtInfo.setText(Utils.fromHtml("Scale: <b>" + (type.isEmpty() ? "not set up" : type) + "</b> Unit: <b>" + WEIGHT_TYPE + "</b>"));
        edtTare.setText(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 76));
        ShowWeight();

        btnRead.setOnClickListener(v -> ReadScale());
        btnDone.setOnClickListener(v -> {
            if (gross == null) {
                dlg.ErrorDialog("Read the scale first.");
                return;
            }
            double tare = Utils.String2Double(Objects.requireNonNull(edtTare.getText()).toString().trim());
            Intent intent = new Intent();
            intent.putExtra("Status", "0");
            intent.putExtra("NET_WEIGHT", gross - tare);
            intent.putExtra("TARE", tare);
            intent.putExtra("WEIGHT_TYPE", WEIGHT_TYPE);
            curActivity.setResult(RESULT_OK, intent);
            curActivity.finish();
        });

        ReadScale();
    }

    private void ShowWeight() {
        txtWeight.setText(Utils.fromHtml(gross == null ? "--" : Utils.formatWeight(gross) + " " + WEIGHT_TYPE));
    }

    /** Reads the scale off the main thread: {0: "0", 1: weight} or {0: "1", 1: message}. */
    void ReadScale() {
        dlg.StatusView(true, "Reading scale...");
        Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    try {
                        String text = ReadDevice(curActivity);
                        Double weight = ParseWeight(text, WEIGHT_TYPE);
                        if (weight == null) {
                            result.put(0, "1");
                            result.put(1, text.isEmpty() ? "The scale sent nothing." : "No weight in what the scale sent: " + text.trim());
                        } else {
                            result.put(0, "0");
                            result.put(1, String.valueOf(weight));
                        }
                    } catch (Exception e) {
                        result.put(0, "1");
                        result.put(1, e.getMessage() == null ? e.toString() : e.getMessage());
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> value) {
                        dlg.StatusView(false, "");
                        if (Utils.Number_Map_String(value, 0).equals("0")) {
                            gross = Utils.String2Double(Utils.Number_Map_String(value, 1));
                            ShowWeight();
                        } else {
                            dlg.ErrorDialog(Utils.Number_Map_String(value, 1));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /** What the scale of setting 65 sends within the read timeout, as text. */
    static String ReadDevice(Context context) throws Exception {
        String type = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 65).toUpperCase();
        int baud = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 69));
        int timeout = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 78));
        if (baud <= 0) baud = 9600;
        if (timeout <= 0) timeout = 1000;
        switch (type) {
            case "SERIAL":
                return ReadSerial(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 68), baud, timeout);
            case "USB":
                return ReadUsb(context, Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 66),
                        Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 67), baud, timeout);
            default:
                throw new Exception(type.isEmpty() ? "No scale is set up. Choose a USB or serial scale in the scale settings."
                        : "A " + type + " scale cannot be read here. Choose a USB or serial scale in the scale settings.");
        }
    }

    private static String ReadSerial(String path, int baud, int timeout) throws Exception {
        if (path.isEmpty()) throw new Exception("No serial port is set for the scale.");
        SerialPort port = new SerialPort(new File(path), baud, 0, false);
        if (!port.Serial_Port_Ready) {
            throw new Exception("Serial port " + path + ": " + port.ERROR_MESSAGE);
        }
        try {
            InputStream in = port.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            long end = System.currentTimeMillis() + timeout;
            byte[] buf = new byte[256];
            while (System.currentTimeMillis() < end) {
                if (in.available() > 0) {
                    int n = in.read(buf);
                    if (n > 0) out.write(buf, 0, n);
                } else {
                    Thread.sleep(20);
                }
            }
            return out.toString(StandardCharsets.US_ASCII.name());
        } finally {
            try {
                port.close();
            } catch (Throwable ignored) {
            }
        }
    }

    private static String ReadUsb(Context context, String productId, String vendorId, int baud, int timeout) throws Exception {
        UsbDevice device = Utils.getUSB_Device(context, productId, vendorId);
        if (device == null) throw new Exception("The USB scale (" + productId + "/" + vendorId + ") is not connected.");
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!usbManager.hasPermission(device)) throw new Exception("No permission to use the USB scale.");
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) throw new Exception("The USB scale could not be opened.");
        try {
            // A USB-serial chip is set to the scale's baud rate first.
            UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(device);
            if (driver != null) {
                List<UsbSerialPort> ports = driver.getPorts();
                if (!ports.isEmpty()) {
                    ports.get(0).open(connection);
                    ports.get(0).setParameters(baud, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                }
            }
            UsbEndpoint in = null;
            for (int i = 0; i < device.getInterfaceCount() && in == null; i++) {
                UsbInterface usbInterface = device.getInterface(i);
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint ep = usbInterface.getEndpoint(e);
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN && ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        connection.claimInterface(usbInterface, true);
                        in = ep;
                        break;
                    }
                }
            }
            if (in == null) throw new Exception("The USB scale has no data endpoint.");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            long end = System.currentTimeMillis() + timeout;
            byte[] buf = new byte[Math.max(64, in.getMaxPacketSize())];
            while (System.currentTimeMillis() < end) {
                int n = connection.bulkTransfer(in, buf, buf.length, 100);
                if (n > 0) out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.US_ASCII.name());
        } finally {
            connection.close();
        }
    }

    /**
     * The last weight in the text, in the given unit (a weight marked in grams or kilograms is
     * converted between the two); null when there is none.
     */
    static Double ParseWeight(String text, String unit) {
        if (text == null) return null;
        Matcher m = WEIGHT.matcher(text);
        Double weight = null;
        while (m.find()) {
            double value = Double.parseDouble(Objects.requireNonNull(m.group(1)).replace(',', '.'));
            String marked = m.group(2) == null ? "" : m.group(2).toUpperCase();
            if (marked.equals("G") && unit.equals("KG")) value = value / 1000d;
            if (marked.equals("KG") && unit.equals("G")) value = value * 1000d;
            weight = value;
        }
        return weight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weigh_product);
        try {
            curActivity = this;
            if (myDB == null) {
                myDB = hubDB.getInstance(curActivity);
            }
            Binding();
            INI();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out);
            }
        } catch (Exception ignored) {
        }
        IniStatus();
    }
}
