/*
 * Lets an operator view and change the scale settings that are kept as app parameters in the hubDB
 * store under "SYS"/"SYS" with numbers 65–69 and 75–78. onCreateView binds the host activity,
 * database and USB connection helper, then SetupControls wires the buttons and the type spinner
 * and calls reset(), which fills every control from the stored parameters. One save button sends
 * the connection choice through ScaleTest, which runs a callable on an IO thread and, when the
 * callable returns code "0", writes the connection parameters on the main thread. The other save
 * button writes weight, tare, timeout and report format straight away. Every successful save and
 * the reset-to-defaults path call GENESIS.ini, so the stored values are read back in by that call.
 */
package za.co.melsania.genesissystems.views.ui.camerasettings;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.printers.usb.UsbConnection;
import za.co.melsania.genesissystems.control.printers.usb.UsbPrintersConnections;
import za.co.melsania.genesissystems.control.serialports.SerialPortFinder;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.spFileAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spUsbDevices;

public class ScaleSettingsFragment extends CoreFragment {
    /**
     * Lists attached USB devices; created in onCreateView and read both by reset() and by the type
     * spinner's USB branch to fill the device spinner.
     */
    UsbPrintersConnections usbScaleConnections;
    /**
     * Containers shown or hidden as a group by the scale type spinner, so only the inputs for the
     * chosen connection kind are visible.
     */
    private View vwSerialBaudrate, vwSerialScales, vwUSBScales;
    /**
     * Despite the "edt" prefix, edtSerialScales, edtUSBScales and edtSerialBaudrate are Spinners:
     * serial port files, USB devices and baud rate choices, each filled in reset().
     */
    private Spinner spScaleFormat, spScaleType, edtSerialScales, edtUSBScales, edtSerialBaudrate, spScaleWeight;
    private TextInputEditText edtReadTimeout, edtScaleTare;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. Only a RESULT_OK reply carrying an Intent is handled; every other
     * result is dropped without feedback.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            // Both default to empty, so a reply with no extras falls through the
                            // switch below and does nothing.
                            String _STATUS = "", _MESSAGE = "";
                            Bundle _PARAMS = data.getExtras();
                            if (_PARAMS != null) {
                                if (_PARAMS.containsKey("Status"))
                                    _STATUS = _PARAMS.getString("Status");
                                if (_PARAMS.containsKey("Message"))
                                    _MESSAGE = _PARAMS.getString("Message");
                                // "MSG" is read after "Message", so when both keys are present the
                                // "MSG" text is the one shown.
                                if (_PARAMS.containsKey("MSG"))
                                    _MESSAGE = _PARAMS.getString("MSG");
                            }

                            assert _STATUS != null;
                            // Status is trimmed before matching, so " 0 " still counts as success;
                            // any status other than "0", "1" or "XX" is ignored.
                            switch (_STATUS.trim()) {
                                case "0":
                                    assert _MESSAGE != null;
                                    // An empty message shows no dialog even when the status is
                                    // known.
                                    if (!_MESSAGE.isEmpty())
                                        curActivity.dlg.SuccessDialog(_MESSAGE);
                                    break;
                                case "1":
                                    assert _MESSAGE != null;
                                    if (!_MESSAGE.isEmpty())
                                        curActivity.dlg.ErrorDialog(_MESSAGE);
                                    break;
                                // "XX" is passed up to the host activity with an empty message and
                                // closes it, handing the same status to whoever launched that
                                // activity.
                                case "XX":
                                    Intent i = new Intent();
                                    i.putExtra("Status", "XX");
                                    i.putExtra("Message", "");
                                    curActivity.setResult(Activity.RESULT_OK, i);
                                    curActivity.finish();
                                    break;
                            }
                        }
                    }
                }
            });

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scale_settings, container, false);
        // The host must be a MyAppActivity; every dialog, asset read and database call in this
        // fragment goes through curActivity.
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle("Scale Settings");
            // Creates the shared dialog helper only when the activity does not already have one,
            // so an existing helper is reused.
            if (curActivity.dlg == null)
                curActivity.dlg = new DialogUtils(curActivity);
            myDB = hubDB.getInstance(curActivity);
            usbScaleConnections = new UsbPrintersConnections(curActivity);
        } else {
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
            // Without an activity the layout is returned with no controls wired and no data
            // loaded, so the buttons do nothing.
            return view;
        }

        // The header is set up first, then the body controls, which load their values from the
        // database through reset().
        loadHeader_Controls(view);
        SetupControls(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Closing is wrapped because myDB stays null when onCreateView left early, and a
            // failure here must not break fragment teardown.
            myDB.close();
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }
    }

    /**
     * Looks up every view before wiring listeners, because reset() at the end of this method
     * writes into all of these fields.
     */
    void SetupControls(View view) {
        vwSerialScales = view.findViewById(R.id.vwSerialScales);
        vwSerialBaudrate = view.findViewById(R.id.vwSerialBaudrate);
        edtSerialScales = view.findViewById(R.id.edtSerialScales);
        edtSerialBaudrate = view.findViewById(R.id.edtSerialBaudrate);
        spScaleType = view.findViewById(R.id.spScaleTypes);
        edtUSBScales = view.findViewById(R.id.edtUSBScales);
        edtScaleTare = view.findViewById(R.id.edtScaleTare);
        spScaleWeight = view.findViewById(R.id.spScaleWeight);
        vwUSBScales = view.findViewById(R.id.vwUSBScales);
        spScaleFormat = view.findViewById(R.id.spScaleFormat);
        edtReadTimeout = view.findViewById(R.id.edtReadTimeout);

        Button b = view.findViewById(R.id.btnReset);
        // Restores scale defaults from the bundled db/coredb.xml asset. Each RECORDS node holds
        // one child element per table, and each of those holds one element per row. Only rows
        // under TEMP_PARAMS whose "num" attribute is in the scale list are written back; for
        // example a row with num="69" overwrites parameter 69's value, name, field type, details
        // and system flag, while num="70" is skipped.
        b.setOnClickListener(view1 -> {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc;
                // try-with-resources closes the asset stream once parsing is done, even if the
                // parse throws.
                try (InputStream is = curActivity.getAssets().open("db/coredb.xml")) {
                    doc = builder.parse(is);
                }

                XPathFactory xPathfactory = XPathFactory.newInstance();
                javax.xml.xpath.XPath xpath = xPathfactory.newXPath();
                String _expr = "//DATABASE/RECORDS";

                NodeList TABLES = (NodeList) xpath.evaluate(_expr, doc, XPathConstants.NODESET);
                for (int i = 0; i < TABLES.getLength(); i++) {
                    Node _NODE = TABLES.item(i);

                    NodeList _FIELDS = _NODE.getChildNodes();
                    // Child node lists also contain text and whitespace nodes, hence the
                    // element-type checks at both levels.
                    for (int j = 0; j < _FIELDS.getLength(); j++) {
                        Node _FLD = _FIELDS.item(j);
                        if (_FLD != null) {
                            if (_FLD.getNodeType() == Node.ELEMENT_NODE) {
                                String _TABLE = _FLD.getNodeName();

                                if (_TABLE != null) {
                                    NodeList _FVALUES = _FLD.getChildNodes();
                                    for (int k = 0; k < _FVALUES.getLength(); k++) {
                                        Node _FV = _FVALUES.item(k);
                                        if (_FV != null && _FV.getNodeType() == Node.ELEMENT_NODE) {
                                            Element _ELE = (Element) _FV;

                                            switch (_TABLE) {
                                                case "TEMP_PARAMS":
                                                    int _PARAM = Utils.String2Int(_ELE.getAttribute("num"));
                                                    String _NAME = _ELE.getAttribute("name");
                                                    String _VALUE = _ELE.getAttribute("value");
                                                    String _FTYPE = _ELE.getAttribute("fieldtype");
                                                    String _FDETAILS = _ELE.getAttribute("fielddetails");
                                                    String _ISSYSTEM = _ELE.getAttribute("issystem");

                                                    // only the scale parameters are restored
                                                    if (Utils.containsValue(new int[]{65, 66, 67, 68, 69, 75, 76, 77, 78}, _PARAM)) {
                                                        // The stored parameter is loaded and then updated so
                                                        // the row keeps the same identity. A throw on any
                                                        // row jumps to the catch below, and parameters
                                                        // updated before it keep their new values.
                                                        AppParam ebParam = (myDB.getAppParam("SYS",
                                                                "SYS",
                                                                _PARAM));

                                                        ebParam.ParamValue = _VALUE;
                                                        ebParam.ParamName = _NAME;
                                                        ebParam.FieldType = _FTYPE;
                                                        ebParam.FieldDetails = _FDETAILS;
                                                        ebParam.IsSystem = _ISSYSTEM;

                                                        myDB.updateAppParam(ebParam, "");
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Reinitialises the app with the current app id and module so the restored values
                // are read back in.
                GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);

                // Both the close and error callbacks call reset() so the on-screen controls show
                // the restored database values either way.
                curActivity.dlg.SuccessDialog("Reset complete.", new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        reset();
                    }

                    @Override
                    public void onError(Throwable e) {
                        reset();
                    }
                });
            } catch (Exception e) {
                // Any parse, XPath or database failure ends the reset and shows its message to the
                // user.
                curActivity.dlg.ErrorDialog(e.getMessage());
                e.fillInStackTrace();
            }
        });
        // The reset button is shown only when the current user code matches, ignoring case, one of
        // the entries in GENESIS.bad_user; for everyone else it is GONE.
        if (Arrays.stream(GENESIS.bad_user).anyMatch(s -> s.equalsIgnoreCase(GENESIS.CURRENT_USERCODE)))
            b.setVisibility(Button.VISIBLE);
        else
            b.setVisibility(Button.GONE);

        Button b2 = view.findViewById(R.id.btnOkScaleParam);
        // btnOkScaleParam saves the connection settings (type, port or device, baud rate) through
        // GeneralSave and ScaleTest.
        b2.setOnClickListener(view1 -> GeneralSave());

        Button b1 = view.findViewById(R.id.btnOkScaleSet);
        // btnOkScaleSet saves the reading settings (weight, tare, timeout, report format) through
        // ParamSave.
        b1.setOnClickListener(view12 -> ParamSave());

        // Switches panels by the stripped type code. SERIAL shows the serial port and baud rate,
        // USB shows the device list and baud rate, and any other type hides all three. The
        // listener is attached before reset() runs, so the type selected there can drive these
        // panels.
        spScaleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    switch (Utils.StripCode(spScaleType.getSelectedItem().toString())) {
                        case "SERIAL":
                            vwUSBScales.setVisibility(View.GONE);
                            vwSerialScales.setVisibility(View.VISIBLE);
                            vwSerialBaudrate.setVisibility(View.VISIBLE);
                            break;
                        case "USB":
                            vwUSBScales.setVisibility(View.VISIBLE);
                            vwSerialScales.setVisibility(View.GONE);
                            vwSerialBaudrate.setVisibility(View.VISIBLE);

                            // The list is rebuilt on each USB selection so newly attached devices
                            // appear. The leading null gives the spinner an empty first entry.
                            List<UsbDevice> usbDevices = new ArrayList<>();
                            try {
                                usbDevices.add(null);
                                UsbConnection[] printers = usbScaleConnections.getAllDevices();
                                for (UsbConnection printer : printers) {
                                    Log.i("USB", "USB: " + printer.getDevice().getDeviceName());
                                    usbDevices.add(printer.getDevice());
                                }
                            } catch (Exception ex) {
                                // If listing devices fails, the spinner still gets the list
                                // gathered so far, at least the empty entry.
                                ex.fillInStackTrace();
                            }

                            spUsbDevices adapter = new spUsbDevices(curActivity, R.layout.combo_item, R.id.txtTitle, usbDevices);
                            edtUSBScales.setAdapter(adapter);
                            // Parameters 66 and 67 hold the saved product and vendor ids, which
                            // are matched back to a connected UsbDevice to preselect it.
                            AppParam PRINTER_PRODUCTID = (myDB.getAppParam("SYS", "SYS", 66));
                            AppParam PRINTER_VENDORID = (myDB.getAppParam("SYS", "SYS", 67));
                            if (PRINTER_PRODUCTID != null && PRINTER_VENDORID != null) {
                                UsbDevice usb = Utils.getUSB_Device(curActivity, PRINTER_PRODUCTID.ParamValue, PRINTER_VENDORID.ParamValue);
                                // lastIndexOf relies on UsbDevice equality. A null device from
                                // getUSB_Device matches a null entry such as the placeholder; a
                                // device not in the list gives -1.
                                int indx = usbDevices.lastIndexOf(usb);
                                edtUSBScales.setSelection(indx);
                            }
                            break;
                        default:
                            vwUSBScales.setVisibility(View.GONE);
                            vwSerialScales.setVisibility(View.GONE);
                            vwSerialBaudrate.setVisibility(View.GONE);
                            break;
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        reset();
    }

    /**
     * Reloads every control from the nine stored scale parameters. Dropdown parameters carry their
     * choices in FieldDetails separated by ";", so "A;B;C" yields three entries, and the stored
     * ParamValue picks the selected index. One try covers the whole method, so a throw in one
     * step, such as a null FieldDetails, leaves every later control unfilled.
     */
    void reset() {
        try {
            AppParam SCALE_TYPE = (myDB.getAppParam("SYS", "SYS", 65));
            AppParam SCALE_PRODUCTID = (myDB.getAppParam("SYS", "SYS", 66));
            AppParam SCALE_VENDORID = (myDB.getAppParam("SYS", "SYS", 67));
            AppParam SCALE_SERIALPATH = (myDB.getAppParam("SYS", "SYS", 68));
            AppParam SCALE_BAUDRATE = (myDB.getAppParam("SYS", "SYS", 69));
            AppParam SCALE_WEIGHT = (myDB.getAppParam("SYS", "SYS", 75));
            AppParam SCALE_TARE = (myDB.getAppParam("SYS", "SYS", 76));
            AppParam READ_TIMEOUT = (myDB.getAppParam("SYS", "SYS", 78));
            AppParam SCALE_REPORT = (myDB.getAppParam("SYS", "SYS", 77));

            if (SCALE_WEIGHT != null) {//DROP DOWN
                String[] items = SCALE_WEIGHT.FieldDetails.split(";");
                // Utils.SetInputType is given the spinner together with the split choices; the
                // next line selects the entry matching the stored value.
                Utils.SetInputType(curActivity, spScaleWeight, items);
                int index = Utils.getIndex(items, SCALE_WEIGHT.ParamValue);
                spScaleWeight.setSelection(index);
            }

            if (SCALE_TARE != null) {//TEXT
                // For text parameters, FieldDetails is passed to Utils.SetInputType together with
                // the field, instead of being split into choices.
                Utils.SetInputType(edtScaleTare, SCALE_TARE.FieldDetails);
                edtScaleTare.setText(SCALE_TARE.ParamValue);
            }

            if (SCALE_TYPE != null) {//DROPDOWN
                String[] types = SCALE_TYPE.FieldDetails.split(";");
                Utils.SetInputType(curActivity, spScaleType, types);
                int index = Utils.getIndex(types, SCALE_TYPE.ParamValue);
                // Setting the type here can fire the spinner listener above, which then shows or
                // hides the serial and USB panels to match.
                spScaleType.setSelection(index);
            }

            if (SCALE_REPORT != null) {//DROPDOWN
                String[] formats = SCALE_REPORT.FieldDetails.split(";");
                Utils.SetInputType(curActivity, spScaleFormat, formats);
                int index = Utils.getIndex(formats, SCALE_REPORT.ParamValue);
                spScaleFormat.setSelection(index);
            }

            if (READ_TIMEOUT != null) {//TEXT
                Utils.SetInputType(edtReadTimeout, READ_TIMEOUT.FieldDetails);
                edtReadTimeout.setText(READ_TIMEOUT.ParamValue);
            }

            // Builds the same null-first USB list as the type listener, so the saved device can be
            // preselected even before the USB type is chosen again.
            try {
                List<UsbDevice> usbDevices = new ArrayList<>();
                usbDevices.add(null);
                UsbConnection[] printers = usbScaleConnections.getAllDevices();
                for (UsbConnection printer : printers) {
                    usbDevices.add(printer.getDevice());
                }

                spUsbDevices adapter = new spUsbDevices(curActivity, R.layout.combo_item, R.id.txtTitle, usbDevices);
                edtUSBScales.setAdapter(adapter);
                if (SCALE_PRODUCTID != null && SCALE_VENDORID != null) {
                    UsbDevice usb = Utils.getUSB_Device(curActivity, SCALE_PRODUCTID.ParamValue, SCALE_VENDORID.ParamValue);
                    int indx = usbDevices.lastIndexOf(usb);
                    edtUSBScales.setSelection(indx);
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }

            List<File> files = new ArrayList<>();
            SerialPortFinder sp = new SerialPortFinder();
            try {
                // When port discovery throws, files stays an empty list, so the serial spinner
                // shows no entries and no path is selected.
                files = sp.getAllDevices();
            } catch (Exception ignored) {

            }
            spFileAdapter adapter1 = new spFileAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, files);
            edtSerialScales.setAdapter(adapter1);
            if (SCALE_SERIALPATH != null) {
                // The stored path is matched against the discovered port files through
                // Utils.getIndex.
                int index = Utils.getIndex(files, SCALE_SERIALPATH.ParamValue);
                edtSerialScales.setSelection(index);
            }

            if (SCALE_BAUDRATE != null) {//DROPDOWN
                String[] baudrate = SCALE_BAUDRATE.FieldDetails.split(";");
                Utils.SetInputType(curActivity, edtSerialBaudrate, baudrate);
                int index = Utils.getIndex(baudrate, SCALE_BAUDRATE.ParamValue);
                edtSerialBaudrate.setSelection(index);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Gathers the connection choices from the spinners and hands them to ScaleTest, which does the
     * actual saving. Each spinner with no selection yields an empty string.
     */
    void GeneralSave() {
        try {
            String type = Utils.StripCode((spScaleType.getSelectedItem() != null ? spScaleType.getSelectedItem().toString() : ""));
            // The serial spinner's items are File objects from SerialPortFinder, so the absolute
            // path is what gets stored as the port.
            String serial = (edtSerialScales.getSelectedItem() != null ? ((File) edtSerialScales.getSelectedItem()).getAbsolutePath() : "");
            String baud = Utils.StripCode((edtSerialBaudrate.getSelectedItem() != null ? edtSerialBaudrate.getSelectedItem().toString() : ""));
            UsbDevice usbDevice = null;
            // The USB selection is read in its own try, so a failing read leaves usbDevice null
            // and the save goes ahead without it.
            try {
                usbDevice = (UsbDevice) edtUSBScales.getSelectedItem();
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
            ScaleTest(serial, baud, usbDevice, type);

        } catch (Exception ex) {
            // Any failure while reading the controls is shown as an error dialog.
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Writes four parameters in a fixed order: 75 weight, 76 tare, 78 timeout, 77 report format.
     * It stops at the first failed write, and writes that already succeeded stay in the database.
     */
    void ParamSave() {
        try {
            String format = Utils.StripCode((spScaleFormat.getSelectedItem() != null ? spScaleFormat.getSelectedItem().toString() : ""));
            String weight = Utils.StripCode((spScaleWeight.getSelectedItem() != null ? spScaleWeight.getSelectedItem().toString() : ""));
            String tare = edtScaleTare.getText().toString();
            // The timeout is passed through Utils.String2Int and stored as the text of that int,
            // so "30" is saved as "30".
            int timeout = Utils.String2Int(edtReadTimeout.getText().toString());

            boolean success1 = myDB.updateAppParam("SYS", "SYS", 75, weight);
            if (!success1) {
                curActivity.dlg.ErrorDialog("Couldn't save Scale Weight. Please try again.");
                return;
            }

            boolean success2 = myDB.updateAppParam("SYS", "SYS", 76, tare);
            if (!success2) {
                curActivity.dlg.ErrorDialog("Couldn't save Scale Tare. Please try again.");
                return;
            }

            boolean success5 = myDB.updateAppParam("SYS", "SYS", 78, String.valueOf(timeout));
            if (!success5) {
                curActivity.dlg.ErrorDialog("Couldn't save Read Timeout. Please try again.");
                return;
            }

            boolean success4 = myDB.updateAppParam("SYS", "SYS", 77, format);
            if (!success4) {
                curActivity.dlg.ErrorDialog("Couldn't save Report Type. Please try again.");
                return;
            }

            // Reinitialisation runs only after all four writes succeed, so a partial save is never
            // read back in this way.
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
            curActivity.dlg.SuccessDialog("Scale settings saved.");
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }

    }

    /**
     * Shows a busy status, then runs a callable on the IO scheduler and handles its result on the
     * main thread, where the dialogs and database writes happen. The callable reports through a
     * SparseArray: key 0 holds the code and key 1 the message. It fills code "0" and message
     * "Ready", and sets "1" with the exception message if filling fails.
     */
    private void ScaleTest(String serial, String baudrate, UsbDevice usbDevice, String type) {
        try {
            curActivity.dlg.StatusView(true, "Testing scale...");

            Observable<SparseArray<String>> feed = Observable.fromCallable(() -> {
                SparseArray<String> params = new SparseArray<>();
                try {
                    params.put(0, "0");
                    params.put(1, "Ready");
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    params.put(0, "1");
                    params.put(1, ex.getMessage());
                }
                return params;
            });
            feed.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(SparseArray<String> value) {
                            // The busy status is cleared before anything else, so it closes
                            // whether the save succeeds or fails.
                            curActivity.dlg.StatusView(false, "");

                            try {
                                String code = Utils.Number_Map_String(value, 0);
                                String MSG = Utils.Number_Map_String(value, 1);

                                if (code.equalsIgnoreCase("0")) {
                                    // Without a selected USB device, the product and vendor ids
                                    // are saved as empty strings.
                                    String productId = (usbDevice != null ? String.valueOf(usbDevice.getProductId()) : "");
                                    String vendorId = (usbDevice != null ? String.valueOf(usbDevice.getVendorId()) : "");
                                    boolean success1 = false, success2 = false, success3 = false, success4 = false, success5 = false;
                                    // Only the parameters used by the chosen type are written. USB
                                    // writes 65, 66, 67 and 69; SERIAL writes 65, 68 and 69; any
                                    // other type writes only 65. Parameters not written keep their
                                    // previous values. Each branch returns at the first failed
                                    // write.
                                    switch (type) {
                                        case "USB":
                                            success1 = myDB.updateAppParam("SYS", "SYS", 65, type);
                                            if (!success1) {
                                                curActivity.dlg.ErrorDialog("Couldn't save Scale Type. Please try again.");
                                                return;
                                            }

                                            success2 = myDB.updateAppParam("SYS", "SYS", 66, productId);
                                            if (!success2) {
                                                curActivity.dlg.ErrorDialog("Couldn't save USB Device. Please try again.");
                                                return;
                                            }

                                            success3 = myDB.updateAppParam("SYS", "SYS", 67, vendorId);
                                            if (!success3) {
                                                curActivity.dlg.ErrorDialog("Couldn't save USB Device. Please try again.");
                                                return;
                                            }

                                            success5 = myDB.updateAppParam("SYS", "SYS", 69, baudrate);
                                            if (!success5) {
                                                curActivity.dlg.ErrorDialog("Couldn't save Serial Port Baud Rate. Please try again.");
                                                return;
                                            }

                                            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                                            curActivity.dlg.SuccessDialog("Scale Settings saved.");
                                            break;
                                        case "SERIAL":
                                            success1 = myDB.updateAppParam("SYS", "SYS", 65, type);
                                            if (!success1) {
                                                curActivity.dlg.ErrorDialog("Couldn't save Scale Type. Please try again.");
                                                return;
                                            }

                                            success4 = myDB.updateAppParam("SYS", "SYS", 68, serial);
                                            if (!success4) {
                                                curActivity.dlg.ErrorDialog("Couldn't save Serial Port Printer Path. Please try again.");
                                                return;
                                            }

                                            success5 = myDB.updateAppParam("SYS", "SYS", 69, baudrate);
                                            if (!success5) {
                                                curActivity.dlg.ErrorDialog("Couldn't save Serial Port Baud Rate. Please try again.");
                                                return;
                                            }

                                            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                                            curActivity.dlg.SuccessDialog("Scale Settings saved.");
                                            break;
                                        default:
                                            success4 = myDB.updateAppParam("SYS", "SYS", 65, type);
                                            if (!success4) {
                                                curActivity.dlg.ErrorDialog("Couldn't save Scale Type. Please try again.");
                                                return;
                                            }
                                            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                                            curActivity.dlg.SuccessDialog("Scale Settings saved.");
                                            break;
                                    }
                                } else {
                                    //SHOW ERROR
                                    curActivity.dlg.ErrorDialog(MSG);
                                }
                            } catch (Throwable ex) {
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure in the callable or the stream arrives here as a dialog.
                            // The busy status is cleared only in onNext, not on this path.
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Throwable th) {
            // Catches failures while building or subscribing the stream, so they also reach the
            // user as an error dialog.
            curActivity.dlg.ErrorDialog(th.getMessage());
        }
    }
}
