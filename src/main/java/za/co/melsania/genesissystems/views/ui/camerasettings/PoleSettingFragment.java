package za.co.melsania.genesissystems.views.ui.camerasettings;

import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.printers.usb.UsbConnection;
import za.co.melsania.genesissystems.control.printers.usb.UsbPrintersConnections;
import za.co.melsania.genesissystems.control.serialports.SerialPortFinder;
import za.co.melsania.genesissystems.databinding.FragmentPoleSettingBinding;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.spFileAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spUsbDevices;

/**
 * Settings screen of the customer pole display (settings dashboard, nav_pole_display), on the
 * fragment_pole_setting layout: the pole type (90), the USB pole's product and vendor ids (91, 92),
 * the serial port (93) and its baud rate (94), as LCDUtil reads them. Laid out as the scale
 * settings beside it.
 */
public class PoleSettingFragment extends CoreFragment {

    private FragmentPoleSettingBinding binding;
    private UsbPrintersConnections usbPoleConnections;
    private final List<UsbDevice> usbDevices = new ArrayList<>();
    private List<File> serialPorts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPoleSettingBinding.inflate(inflater, container, false);
        curActivity = (MyAppActivity) getActivity();
        if (curActivity == null) {
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
            return binding.getRoot();
        }
        curActivity.setTitle("Pole Display Settings");
        if (curActivity.dlg == null)
            curActivity.dlg = new DialogUtils(curActivity);
        myDB = hubDB.getInstance(curActivity);
        usbPoleConnections = new UsbPrintersConnections(curActivity);

        loadHeader_Controls(binding.getRoot());
        SetupControls();
        return binding.getRoot();
    }

    void SetupControls() {
        binding.spPoleTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the panels of the chosen type are shown; the baud rate serves both.
                String type = Utils.StripCode(String.valueOf(binding.spPoleTypes.getSelectedItem()));
                binding.vwUSBPoles.setVisibility(type.equalsIgnoreCase("USB") ? View.VISIBLE : View.GONE);
                binding.vwSerialPoles.setVisibility(type.equalsIgnoreCase("SERIAL") ? View.VISIBLE : View.GONE);
                binding.vwSerialBaudrate.setVisibility(type.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        binding.btnOkPoleParam.setOnClickListener(v -> GeneralSave());
        binding.btnReset.setOnClickListener(v -> ResetDefaults());
        // As on the other device screens, only the system users may reset to the defaults.
        binding.btnReset.setVisibility(Arrays.stream(GENESIS.bad_user).anyMatch(u -> u.equalsIgnoreCase(GENESIS.CURRENT_USERCODE)) ? View.VISIBLE : View.GONE);
        reset();
    }

    /** Fills the controls from parameters 90 to 94. */
    void reset() {
        try {
            AppParam type = myDB.getAppParam("SYS", "SYS", 90);
            AppParam productId = myDB.getAppParam("SYS", "SYS", 91);
            AppParam vendorId = myDB.getAppParam("SYS", "SYS", 92);
            AppParam serialPath = myDB.getAppParam("SYS", "SYS", 93);
            AppParam baudrate = myDB.getAppParam("SYS", "SYS", 94);

            String[] types = {"=None", "USB=USB Pole", "SERIAL=Serial Pole"};
            Utils.SetInputType(curActivity, binding.spPoleTypes, types);
            binding.spPoleTypes.setSelection(type != null ? Utils.getIndex(types, type.ParamValue) : 0);

            usbDevices.clear();
            usbDevices.add(null);
            try {
                for (UsbConnection pole : usbPoleConnections.getAllDevices()) usbDevices.add(pole.getDevice());
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
            binding.edtUSBPoles.setAdapter(new spUsbDevices(curActivity, R.layout.combo_item, R.id.txtTitle, usbDevices));
            if (productId != null && vendorId != null) {
                UsbDevice usb = Utils.getUSB_Device(curActivity, productId.ParamValue, vendorId.ParamValue);
                binding.edtUSBPoles.setSelection(Math.max(usbDevices.lastIndexOf(usb), 0));
            }

            try {
                serialPorts = new SerialPortFinder().getAllDevices();
            } catch (Exception ignored) {
                serialPorts = new ArrayList<>();
            }
            binding.edtSerialPoles.setAdapter(new spFileAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, serialPorts));
            if (serialPath != null) binding.edtSerialPoles.setSelection(Utils.getIndex(serialPorts, serialPath.ParamValue));

            String[] rates = {"115200=115200 Rate", "57600=57600 Rate", "38400=38400 Rate", "19200=19200 Rate", "9600=9600 Rate", "4800=4800 Rate", "2400=2400 Rate"};
            Utils.SetInputType(curActivity, binding.edtSerialBaudrate, rates);
            binding.edtSerialBaudrate.setSelection(Utils.getIndex(rates, baudrate != null && !baudrate.ParamValue.isEmpty() ? baudrate.ParamValue : "9600"));
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Saves 90 to 94 in turn and stops at the first failed write; the USB ids are empty without a
     * chosen device, the serial path without a chosen port.
     */
    void GeneralSave() {
        try {
            String type = Utils.StripCode(String.valueOf(binding.spPoleTypes.getSelectedItem()));
            UsbDevice usb = (UsbDevice) binding.edtUSBPoles.getSelectedItem();
            File port = (File) binding.edtSerialPoles.getSelectedItem();
            String baud = Utils.StripCode(binding.edtSerialBaudrate.getSelectedItem() != null ? binding.edtSerialBaudrate.getSelectedItem().toString() : "");

            if (!myDB.updateAppParam("SYS", "SYS", 90, type)) {
                curActivity.dlg.ErrorDialog("Couldn't save Pole Type. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 91, usb != null ? String.valueOf(usb.getProductId()) : "")
                    || !myDB.updateAppParam("SYS", "SYS", 92, usb != null ? String.valueOf(usb.getVendorId()) : "")) {
                curActivity.dlg.ErrorDialog("Couldn't save USB Device. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 93, port != null ? port.getAbsolutePath() : "")) {
                curActivity.dlg.ErrorDialog("Couldn't save Serial Port. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 94, baud)) {
                curActivity.dlg.ErrorDialog("Couldn't save Serial Port Baud Rate. Please try again.");
                return;
            }
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
            curActivity.dlg.SuccessDialog("Pole display settings saved.");
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /** Restores parameters 90 to 94 from the defaults in db/coredb.xml. */
    void ResetDefaults() {
        try (InputStream is = curActivity.getAssets().open("db/coredb.xml")) {
            NodeList rows = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//DATABASE/RECORDS/TEMP_PARAMS/ROW",
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is), XPathConstants.NODESET);
            for (int i = 0; i < rows.getLength(); i++) {
                Element row = (Element) rows.item(i);
                int no = Utils.String2Int(row.getAttribute("num"));
                if ("SYS".equals(row.getAttribute("mod")) && no >= 90 && no <= 94) {
                    if (!myDB.updateAppParam("SYS", "SYS", no, row.getAttribute("value"))) {
                        curActivity.dlg.ErrorDialog("Couldn't reset Pole display settings. Please try again.");
                        return;
                    }
                }
            }
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
            reset();
            curActivity.dlg.SuccessDialog("Reset complete.");
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            myDB.close();
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }
    }
}
