/*
 * Shows and edits the scanner settings stored as numbered SYS/SYS application parameters 20 to 28,
 * which cover scanner type, flash, sound, orientation lock, caption, focus delay, terminal
 * scanner, continuous scan and barcode formats. onCreateView takes the host activity, makes sure
 * its dialog helper exists, opens the database and then calls SetupControls, which wires the
 * buttons and ends by calling reset() to fill the controls from stored values. GeneralSave writes
 * the controls back one parameter at a time. The reset button overwrites parameters 20 to 29 from
 * the bundled db/coredb.xml asset and then reloads the screen. Both paths re-run GENESIS.ini
 * afterwards.
 */
package za.co.melsania.genesissystems.views.ui.scannersettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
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
import za.co.melsania.genesissystems.control.interfaces.ActionCheckListenerCallback;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;

public class ScannerSettingsFragment extends CoreFragment {
    private TextInputEditText edtScannerCaption, edtFormats, edtFocusDelay;
    private Spinner spScannerType;
    private Switch swtScannerFlash,swtScannerSound,swtScannerOrientationLocked,swtUseTerminalScanner,swtContinuousScan;

    /**
     * Fixed order of selectable barcode formats; the checklist, the parsing of the text field and
     * the rebuilt comma list all index into this array.
     */
    final String[] import_formats = new String[]{"EAN13", "CODE39", "CODE128","CODE93","QR","EAN8","PDF417","UPC_E","UPC_A","CODABAR","DATAMATRIX"};
    /**
     * Parallel to import_formats by index; it is refilled from the text field each time the
     * checklist opens, so it only holds state between opening and completing one selection.
     */
    boolean[] checked_formats = new boolean[import_formats.length];

    void SetupControls(View view) {
        Button btnOk = null, btnReset = null;

        edtFormats = view.findViewById(R.id.edtFormats);
        spScannerType = view.findViewById(R.id.spScannerType);
        edtScannerCaption = view.findViewById(R.id.edtScannerCaption);
        swtScannerSound = view.findViewById(R.id.swtScannerSound);
        swtScannerFlash = view.findViewById(R.id.swtScannerFlash);
        swtScannerOrientationLocked = view.findViewById(R.id.swtScannerOrientationLocked);
        swtUseTerminalScanner = view.findViewById(R.id.swtUseTerminalScanner);
        swtContinuousScan = view.findViewById(R.id.swtContinuousScan);
        edtFocusDelay = view.findViewById(R.id.edtFocusDelay);
        btnOk = view.findViewById(R.id.btnOk_Scanner);

        // Save writes straight to the database with no confirmation step.
        btnOk.setOnClickListener(v -> GeneralSave());

        // The formats field acts as a picker: tapping it opens a multi-select list pre-ticked from
        // the current comma-separated text.
        edtFormats.setOnClickListener(view1 -> {
            try {
                String[] items = Objects.requireNonNull(edtFormats.getText()).toString().split(",");
                // Clearing first means formats removed from the text since the last pick are no
                // longer ticked.
                Arrays.fill(checked_formats, false);

                // Matching is case-insensitive, and unknown names and empty segments from stray
                // commas are ignored. For example, "qr,,EAN8" ticks index 4 (QR) and index 5
                // (EAN8).
                for (int i = 0; i < checked_formats.length; i++) {
                    for (String s : items) {
                        if(!s.isEmpty()){
                            if (import_formats[i].equalsIgnoreCase(s)) {
                                checked_formats[i] = true;
                            }
                        }

                    }

                }
                Utils.OpenCheckList(curActivity, Objects.requireNonNull(edtFormats.getHint()).toString(), import_formats, checked_formats, new ActionCheckListenerCallback() {
                    @Override
                    public void onActionComplete(boolean[] selected) {
                        // The returned array replaces the field, and the loop below reads it up to
                        // import_formats.length.
                        checked_formats = selected;
                        // The text is rebuilt in import_formats order, not in click order, so
                        // ticking QR and then EAN13 gives "EAN13,QR".
                        StringBuilder selections = new StringBuilder();
                        for (int i = 0; i < import_formats.length; i++) {
                            if (checked_formats[i]) {
                                if (selections.length() > 0) {
                                    selections.append(",");
                                }
                                selections.append(import_formats[i]);
                            }
                        }
                        edtFormats.setText(selections.toString());
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(error.getMessage());
                        return;
                    }
                });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
        });

        btnReset = view.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(v->{
            try{
                // Restore path: parse the bundled core database XML, then copy every parameter
                // numbered 20 to 29 over the stored SYS/SYS record.
                DocumentBuilderFactory builder = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuild = builder.newDocumentBuilder();
                Document xmldoc;
                try (InputStream stream = curActivity.getAssets().open("db/coredb.xml")) {
                    xmldoc = docBuild.parse(stream);
                }
                XPath xpath = XPathFactory.newInstance().newXPath();
                // Each RECORDS node holds element children whose tag names a record set. Only the
                // TEMP_PARAMS set is used below, and its element children carry the parameter
                // attributes.
                NodeList list = (NodeList) xpath.evaluate("//DATABASE/RECORDS",xmldoc, XPathConstants.NODESET);

                //Restore the scanner params (20-29) from the bundled defaults
                for (int j = 0; j < list.getLength(); j++) {
                    Node currentItem = list.item(j);
                    String rec = "";
                    NodeList nodedata = currentItem.getChildNodes();
                    for (int k = 0; k < nodedata.getLength(); k++) {
                        Node node = nodedata.item(k);
                        if (node == null) {
                            continue;
                        }
                        // Only element nodes are used; text and whitespace nodes between tags are
                        // skipped at both levels.
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            rec = node.getNodeName();
                            if (rec == null) {
                                continue;
                            }
                            NodeList nodedata2 = node.getChildNodes();
                            for (int k2 = 0; k2 < nodedata2.getLength(); k2++) {
                                Node node2 = nodedata2.item(k2);
                                if (node2 == null) {
                                    continue;
                                }
                                if (node2.getNodeType() == Node.ELEMENT_NODE) {
                                    Element elem2 = (Element) node2;
                                    if(rec.equals("TEMP_PARAMS")){
                                        int paramnum = Utils.String2Int(elem2.getAttribute("num"));
                                        String paramname = elem2.getAttribute("name");
                                        String paramval = elem2.getAttribute("value");
                                        String controltype = elem2.getAttribute("fieldtype");
                                        String controllst = elem2.getAttribute("fielddetails");
                                        String issystem = elem2.getAttribute("issystem");
                                        // Parameter 29 is restored along with the others, although
                                        // this screen neither shows nor saves it.
                                        if(Utils.containsValue(new int[]{20, 21, 22, 23, 24, 25, 26, 27, 28, 29}, paramnum)){
                                            // The stored record is fetched and overwritten field
                                            // by field rather than replaced, so it keeps whatever
                                            // else the record holds, and it is saved with
                                            // updateAppParam.
                                            AppParam systemparam = myDB.getAppParam("SYS","SYS",paramnum);
                                            systemparam.ParamValue = paramval;
                                            systemparam.ParamName = paramname;
                                            systemparam.FieldType = controltype;
                                            systemparam.FieldDetails = controllst;
                                            systemparam.IsSystem = issystem;
                                            myDB.updateAppParam(systemparam,"");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // GENESIS.ini runs only after every matching parameter has been written, so it
                // sees the restored set.
                GENESIS.ini(curActivity,GENESIS.CURRENT_APPID,GENESIS.CURRENT_MODULE);
                // reset() runs whether the dialog closes normally or reports an error, so the
                // controls show the restored values either way.
                curActivity.dlg.SuccessDialog("Reset complete.", new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        reset();
                    }

                    @Override
                    public void onError(Throwable error) {
                        reset();
                    }
                });

            } catch (Exception  e){
                curActivity.dlg.ErrorDialog(e.getMessage());
                // fillInStackTrace only refreshes the trace and does not log it; the error dialog
                // above is the only report.
                e.fillInStackTrace();
            }
        });

        // The reset button is shown only when the current user code matches an entry in
        // GENESIS.bad_user, ignoring case, and is hidden for everyone else.
        if(Arrays.stream(GENESIS.bad_user).anyMatch(t->t.equalsIgnoreCase(GENESIS.CURRENT_USERCODE))){
            btnReset.setVisibility(View.VISIBLE);
        }else{
            btnReset.setVisibility(View.GONE);
        }
        // The initial fill happens here, after the listeners are attached, and reads from myDB.
        // That is why onCreateView must open the database before calling SetupControls.
        reset();
    }

    /**
     * Loads each stored parameter into its control. A missing parameter leaves its control
     * untouched. For text fields, FieldDetails also sets the input type.
     */
    void reset() {
        try {
            AppParam scannertype = myDB.getAppParam("SYS", "SYS", 20);
            AppParam systemflash = myDB.getAppParam("SYS", "SYS", 21);
            AppParam systemsound = myDB.getAppParam("SYS", "SYS", 22);
            AppParam systemorientation = myDB.getAppParam("SYS", "SYS", 23);
            AppParam systemcaption = myDB.getAppParam("SYS", "SYS", 24);
            AppParam systemfocusdelay = myDB.getAppParam("SYS", "SYS", 25);
            AppParam terminalscan = myDB.getAppParam("SYS", "SYS", 26);
            AppParam continuousscan = myDB.getAppParam("SYS", "SYS", 27);
            AppParam formats = myDB.getAppParam("SYS", "SYS", 28);

            if (formats != null) {
                Utils.SetInputType(edtFormats, formats.FieldDetails);
                edtFormats.setText(formats.ParamValue);
            }
            if (systemcaption != null) {
                Utils.SetInputType(edtScannerCaption, systemcaption.FieldDetails);
                edtScannerCaption.setText(systemcaption.ParamValue);
            }
            if (systemfocusdelay != null) {
                Utils.SetInputType(edtFocusDelay, systemfocusdelay.FieldDetails);
                edtFocusDelay.setText(systemfocusdelay.ParamValue);
            }
            if (scannertype != null) {
                // An empty or "Y"-prefixed FieldDetails is replaced with a built-in two-entry
                // list. This change is made only on the loaded object here and is not written
                // back.
                if(scannertype.FieldDetails.isEmpty() || scannertype.FieldDetails.startsWith("Y")){
                    scannertype.FieldDetails = "MLKIT=ML KIT;ZXING_E=Zxing Embedded";
                }
                // Entries are split on ";", and each one has the form code=label. Utils.getIndex
                // then finds the entry for the stored ParamValue so the spinner can select it.
                String[] types = scannertype.FieldDetails.split(";");
                Utils.SetInputType(curActivity, spScannerType, types);

                int selected_index = Utils.getIndex(types, scannertype.ParamValue);
                spScannerType.setSelection(selected_index);
            }
            if (terminalscan != null) {
                // Switch values are stored as "Y"/"N"; only "Y" in any case turns a switch on, and
                // any other value, including an empty one, leaves it off.
                swtUseTerminalScanner.setChecked(terminalscan.ParamValue.equalsIgnoreCase("Y"));
            }
            if (systemflash != null) {
                swtScannerFlash.setChecked(systemflash.ParamValue.equalsIgnoreCase("Y"));
            }
            if (systemsound != null) {
                swtScannerSound.setChecked(systemsound.ParamValue.equalsIgnoreCase("Y"));
            }
            if (systemorientation != null) {
                swtScannerOrientationLocked.setChecked(systemorientation.ParamValue.equalsIgnoreCase("Y"));
            }
            if (continuousscan != null) {
                swtContinuousScan.setChecked(continuousscan.ParamValue.equalsIgnoreCase("Y"));
            }

        } catch (Exception e) {
            // Any exception stops filling part-way, so later controls keep their previous
            // contents, and the user is not told.
            e.fillInStackTrace();
        }
    }

    /**
     * Writes all nine parameters in the order 20, 24, 21, 22, 23, 25, 26, 27, 28. The first failed
     * write shows its error and returns, so parameters written before it stay saved and the rest
     * keep their old values.
     */
    void GeneralSave() {
        try {
            String focusdelay = Objects.requireNonNull(edtFocusDelay.getText()).toString();
            String syscaption = Objects.requireNonNull(edtScannerCaption.getText()).toString();
            // The spinner shows code=label entries; Utils.StripCode is applied to the selected
            // text before it is stored. With no selection, an empty string goes to StripCode.
            String scannertype = Utils.StripCode(spScannerType.getSelectedItem() != null ? spScannerType.getSelectedItem().toString() : "");
            // Switches are saved as "Y" or "N", matching how reset() reads them back.
            String flashval = swtScannerFlash.isChecked() ? "Y" : "N";
            String soundval = swtScannerSound.isChecked() ? "Y" : "N";
            String orientationval = swtScannerOrientationLocked.isChecked() ? "Y" : "N";
            String terminalscan = swtUseTerminalScanner.isChecked() ? "Y" : "N";
            String continuousscan = swtContinuousScan.isChecked() ? "Y" : "N";
            // The formats text is saved exactly as shown, which is the comma list built by the
            // checklist or whatever was loaded into the field.
            String formatlst = Objects.requireNonNull(edtFormats.getText()).toString();

            if (!myDB.updateAppParam("SYS", "SYS", 20, scannertype)) {
                curActivity.dlg.ErrorDialog("Couldn't save Scanner Type. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 24, syscaption)) {
                curActivity.dlg.ErrorDialog("Couldn't save Scanner Caption. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 21, flashval)) {
                curActivity.dlg.ErrorDialog("Couldn't save Scanner Flash. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 22, soundval)) {
                curActivity.dlg.ErrorDialog("Couldn't save Scanner Sound Effect. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 23, orientationval)) {
                curActivity.dlg.ErrorDialog("Couldn't save Scanner Orientation Locked. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 25, focusdelay)) {
                curActivity.dlg.ErrorDialog("Couldn't save Scanner Auto Focus Delay. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 26,terminalscan)) {
                curActivity.dlg.ErrorDialog("Couldn't save Use Of Terminal Scanner. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 27,continuousscan)) {
                curActivity.dlg.ErrorDialog("Couldn't save Continuous Scan. Please try again.");
                return;
            }
            if (!myDB.updateAppParam("SYS", "SYS", 28,formatlst)) {
                curActivity.dlg.ErrorDialog("Couldn't save Barcode Formats. Please try again.");
                return;
            }

            // GENESIS.ini is called only once every write has succeeded, then the success dialog
            // is shown. Unlike the reset path, the controls are not reloaded.
            GENESIS.ini(curActivity,GENESIS.CURRENT_APPID,GENESIS.CURRENT_MODULE);
            curActivity.dlg.SuccessDialog("Scanner settings saved.");

        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scanner_settings, container, false);

        // curActivity must be a MyAppActivity; the handlers rely on its dlg field and use it as
        // the context for assets and the database.
        curActivity = (MyAppActivity) getActivity();
        if(curActivity != null) {
            curActivity.setTitle("Scanner Settings");
            // The click handlers and reset path call curActivity.dlg directly, so a helper is
            // created here when the activity has none.
            if (curActivity.dlg == null) {
                curActivity.dlg = new DialogUtils(curActivity);
            }

            myDB = hubDB.getInstance(curActivity);
            loadHeader_Controls(view);
            SetupControls(view);
        }
        else{
            Toast.makeText(getContext(),"Something went wrong opening this screen. Please try again." , Toast.LENGTH_LONG).show();
            return view;
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Closes the database opened in onCreateView. If it was never opened, the resulting
            // exception is caught and ignored like any other close failure.
            myDB.close();
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }
}
