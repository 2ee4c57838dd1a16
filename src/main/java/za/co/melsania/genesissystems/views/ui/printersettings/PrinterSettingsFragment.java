/*
 * Shows and stores the printer setup: which peripheral serves each of three printer roles, and a
 * set of slip print parameters kept as numbered "SYS" app params in the local database.
 * onCreateView sets up the database helper and printer helper, then SetupControls attaches the
 * listeners and calls reset, which fills every control from those params and the stored printer
 * list. Two save methods write control values back one param at a time and stop at the first
 * failed write. A reset button restores a fixed set of params from a bundled XML asset on an I/O
 * thread and then reloads the controls. Test buttons send a sample slip or label over the chosen
 * peripheral's transport and report through a two-entry code/message map, and every background
 * subscription is held in one CompositeDisposable that onDestroy disposes.
 */
package za.co.melsania.genesissystems.views.ui.printersettings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.DevPeripheral;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.SpPrinterAdapter;

/**
 * Fragment hosted by a MyAppActivity. curActivity and myDB are not declared in this class, so they
 * come from CoreFragment; onCreateView assigns both before SetupControls, reset or any listener
 * can use them.
 */
public class PrinterSettingsFragment extends CoreFragment {

    /**
     * Holds the reset-button subscription and every test-print subscription, so onDestroy can
     * dispose them together. RxJava disposes anything added to a CompositeDisposable that is
     * already disposed, so a late add after onDestroy cannot leave a live task.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The peripheral list shared by the three printer spinners. reset replaces it on every load
     * and then inserts a placeholder at index 0, so real printers sit one position further down
     * and a spinner position is also an index into this list.
     */
    private List<DevPeripheral> PRINTERS = new ArrayList<>();
    private Button btnTestSlip, btnTestCage, btnTestLabel;
    private Spinner spPrinterSlip,spPrinterCage,spPrinterLabel;
    private View vwSlipPrinterWidth, vwSlipPrinterDpi;
    private Spinner spPrintDensity,spPrintOrientation,spPrinterMethod,spPrinterLanguage;
    private Switch swtCutReceipt,swtUseCashDrawerCMD;
    private TextInputEditText edtReceiptLineChar,edtReceiptTotals,edtSlipPrinterDpi,edtPrintCharset;
    private TextInputEditText edtPrintingTimeWait,edtSlipPrinterWidth,edtLinesAtEnd,edtMillimeterFeederEnd,edtMaxDetailLines;
    private Switch swtUsePaperCutCMD,swtAddWakeUpCall,swtUsePlainPrint;
    private TextInputEditText edtSLIPHeaderText,edtSLIPFOOTERText;
    private Spinner spLabelSDKPrinter;
    /**
     * Printer helper created once per view in onCreateView. Both test methods print through it and
     * call closeAll after each handled result, and the reset task calls getAutoPrinter on it after
     * restoring params.
     */
    MyPrinter mPRINT;
    /**
     * Paper type adapters that reset rebuilds from string array resources on every load.
     */
    private ArrayAdapter<String> paperTypeAdapterOther;
    private ArrayAdapter<String> paperTypeAdapter4Inch;


    /**
     * Finds every control, attaches the test, save and reset listeners, hides the width and DPI
     * rows, and ends by calling reset to fill the controls. It needs myDB and mPRINT already set,
     * because reset reads the database and the reset task calls mPRINT.
     */
    void SetupControls(View view) {

        spLabelSDKPrinter = view.findViewById(R.id.spLabelSDKPrinter);
        spPrinterSlip = view.findViewById(R.id.spPrinterSlip);
        spPrinterCage = view.findViewById(R.id.spPrinterCage);
        spPrinterLabel = view.findViewById(R.id.spPrinterLabel);
        btnTestSlip = view.findViewById(R.id.btnTestSlip);
        btnTestCage = view.findViewById(R.id.btnTestCage);
        btnTestLabel = view.findViewById(R.id.btnTestLabel);
        btnTestSlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null selection, a null DEVICE_CODE or an empty DEVICE_CODE all lead to the
                // error dialog instead of a print, so the placeholder row cannot start a test
                // while its code is empty.
                DevPeripheral item = (DevPeripheral) spPrinterSlip.getSelectedItem();
                if((item != null && item.DEVICE_CODE != null) && !item.DEVICE_CODE.isEmpty()){
                    PrintTest(item);
                }else{
                    curActivity.dlg.ErrorDialog("Please select a valid printer.");
                }
            }
        });
        btnTestCage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cage spinner shares the slip test path, so a cage printer gets the same
                // sample slip as the slip printer; only the spinner that is read differs.
                DevPeripheral item = (DevPeripheral) spPrinterCage.getSelectedItem();
                if((item != null && item.DEVICE_CODE != null) && !item.DEVICE_CODE.isEmpty()){
                    PrintTest(item);
                }else{
                    curActivity.dlg.ErrorDialog("Please select a valid printer.");
                }
            }
        });
        btnTestLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label spinner goes through PrintlabelTest, which sends label command text
                // instead of the slip bitmap that PrintTest uses.
                DevPeripheral item = (DevPeripheral) spPrinterLabel.getSelectedItem();
                if((item != null && item.DEVICE_CODE != null) && !item.DEVICE_CODE.isEmpty()){
                    PrintlabelTest(item);
                }else{
                    curActivity.dlg.ErrorDialog("Please select a valid printer.");
                }
            }
        });

        vwSlipPrinterWidth = view.findViewById(R.id.vwSlipPrinterWidth);
        vwSlipPrinterDpi = view.findViewById(R.id.vwSlipPrinterDpi);
        spPrintDensity = view.findViewById(R.id.spPrintDensity);
        spPrintOrientation = view.findViewById(R.id.spPrintOrientation);
        spPrinterMethod = view.findViewById(R.id.spPrinterMethod);
        spPrinterLanguage = view.findViewById(R.id.spPrinterLanguage);
        swtCutReceipt = view.findViewById(R.id.swtCutReceipt);
        edtReceiptLineChar = view.findViewById(R.id.edtReceiptLineChar);
        edtReceiptTotals = view.findViewById(R.id.edtReceiptTotals);
        edtSlipPrinterDpi = view.findViewById(R.id.edtSlipPrinterDpi);
        edtPrintingTimeWait = view.findViewById(R.id.edtPrintingTimeWait);
        edtSlipPrinterWidth = view.findViewById(R.id.edtSlipPrinterWidth);
        edtMillimeterFeederEnd = view.findViewById(R.id.edtMillimeterFeederEnd);
        edtLinesAtEnd = view.findViewById(R.id.edtLinesAtEnd);
        edtMaxDetailLines = view.findViewById(R.id.edtMaxDetailLines);
        edtPrintCharset = view.findViewById(R.id.edtPrintCharset);
        swtUsePaperCutCMD = view.findViewById(R.id.swtUsePaperCutCMD);
        edtSLIPHeaderText = view.findViewById(R.id.edtSLIPHeaderText);
        edtSLIPFOOTERText = view.findViewById(R.id.edtSLIPFOOTERText);
        swtAddWakeUpCall = view.findViewById(R.id.swtAddWakeUpCall);
        swtUsePlainPrint = view.findViewById(R.id.swtUsePlainPrint);
        swtUseCashDrawerCMD = view.findViewById(R.id.swtUseCashDrawerCMD);

        // Returning true consumes EditorInfo.IME_ACTION_NONE, and every other action id falls
        // through to the default handling.
        edtSLIPHeaderText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NONE) {
                return true;
            }
            return false;
        });
        edtSLIPFOOTERText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NONE) {
                return true;
            }
            return false;
        });

        // Restores the print parameters from the bundled core database
        Button btnReset = view.findViewById(R.id.btnReset);
        // The whole restore runs in fromCallable on an I/O thread, and the result or the error
        // comes back on the main thread, where dialogs can be shown. The Disposable that subscribe
        // returns is added to disposables, so onDestroy can cancel a restore that is still
        // running.
        btnReset.setOnClickListener(v -> disposables.add(
                Observable.fromCallable(() -> {

                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                            Document doc;
                            // try-with-resources closes the asset stream as soon as parsing ends,
                            // also when parse throws. A missing asset or malformed XML throws out
                            // of the callable and reaches the error branch of subscribe.
                            try (InputStream is = curActivity.getAssets().open("db/coredb.xml")) {
                                doc = dBuilder.parse(is);
                            }

                            XPathFactory xPathFactory2 = XPathFactory.newInstance();
                            XPath xpath = xPathFactory2.newXPath();
                            String expression = "//DATABASE/RECORDS";
                            // The XPath selects every RECORDS element directly under a DATABASE
                            // element anywhere in the document. Each child element of RECORDS is
                            // treated as a table named by its element name, and each element
                            // inside that table is one row.
                            NodeList coreList= (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);

                            for (int i = 0; i < coreList.getLength(); i++) {

                                Node parentNode = coreList.item(i);
                                NodeList childNodes = parentNode.getChildNodes();

                                for (int x = 0; x < childNodes.getLength(); x++) {

                                    Node nNode = childNodes.item(x);
                                    // Children that are not elements, such as whitespace text
                                    // between tags, are skipped here and again one level down, so
                                    // only real table and row elements are read.
                                    if(nNode == null) continue;
                                    if(nNode.getNodeType() == Node.ELEMENT_NODE){

                                        String tblName = nNode.getNodeName();
                                        if(tblName != null){

                                            NodeList tblData = nNode.getChildNodes();
                                            for (int c = 0; c < tblData.getLength(); c++) {

                                                Node tblNode = tblData.item(c);
                                                if(tblNode == null) continue;
                                                if(tblNode.getNodeType() == Node.ELEMENT_NODE){

                                                    Element element = (Element) tblNode;
                                                    // Only rows of the TEMP_PARAMS table are used; rows
                                                    // of any other table fall out of the switch without
                                                    // effect.
                                                    switch (tblName){

                                                        case "TEMP_PARAMS":
                                                            int num = Utils.String2Int(element.getAttribute("num"));
                                                            // Only param numbers in this list are restored: 30
                                                            // to 48 and 304 to 309. Params this screen also
                                                            // saves, such as 49, 301 to 303, 310 and 315, and
                                                            // the printer choices 1200 to 1202, keep their
                                                            // current values. Example: a row with num 41 is
                                                            // written back, while a row with num 49 is skipped.
                                                            if(Utils.containsValue(new int[]{30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
                                                                    41, 42, 43, 44, 45, 46, 47, 48, 309, 307, 306, 304, 305, 308},num)){
                                                                // The existing record is fetched and overwritten
                                                                // field by field from the row's attributes. DOM
                                                                // getAttribute returns an empty string for an absent
                                                                // attribute. If getAppParam yields null, the first
                                                                // assignment throws, the callable ends and the error
                                                                // dialog shows, while rows already written stay
                                                                // written.
                                                                AppParam Param = myDB.getAppParam("SYS", "SYS", num);
                                                                Param.ParamValue = element.getAttribute("value");
                                                                Param.ParamName = element.getAttribute("name");
                                                                Param.FieldType = element.getAttribute("fieldtype");
                                                                Param.FieldDetails = element.getAttribute("fielddetails");
                                                                Param.IsSystem = element.getAttribute("issystem");
                                                                // Each matching row is written as soon as it is
                                                                // read, so the restore is not all-or-nothing.
                                                                myDB.updateAppParam(Param, "");
                                                            }
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Once every row is written, the printer helper and the app-wide
                            // settings are reloaded from the database on the same I/O thread. The
                            // restored values therefore take effect before the success dialog
                            // appears.
                            mPRINT.getAutoPrinter(myDB,true);
                            GENESIS.ini(curActivity,GENESIS.CURRENT_APPID,GENESIS.CURRENT_MODULE);
                            return true;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(res -> {
                                    // reset runs from both dialog callbacks, so the controls are
                                    // filled again from the restored params however the dialog
                                    // ends.
                                    curActivity.dlg.SuccessDialog("Reset complete.", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            reset();
                                        }
                                        @Override
                                        public void onError(Throwable throwable) {
                                            reset();
                                        }
                                    });
                                }
                                , error -> {
                                    // Any exception thrown inside the callable, parse and database
                                    // errors included, arrives here and only its message is shown.
                                    curActivity.dlg.ErrorDialog(error.getMessage());
                                })
        ));

        Button btnOkPrinterParam = view.findViewById(R.id.btnOkPrinterParam);
        Button btnOkPrinter = view.findViewById(R.id.btnOkPrinter);
        // btnOkPrinter saves only the three printer role choices (params 1200 to 1202), and
        // btnOkPrinterParam saves the print parameters. The two paths write disjoint param
        // numbers, so neither save overwrites the other's values.
        btnOkPrinter.setOnClickListener(v -> GeneralSave());
        btnOkPrinterParam.setOnClickListener(v -> PrintParamSave());

        // The width and DPI rows are hidden, but reset still fills their fields and PrintParamSave
        // still writes them as params 47 and 48, so their stored values are kept through a save.
        vwSlipPrinterDpi.setVisibility(View.GONE);
        vwSlipPrinterWidth.setVisibility(View.GONE);
        btnReset.setVisibility(View.VISIBLE);

        // Called last so that every field above is bound before reset writes into it.
        reset();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The superclass gets the result first. Any exception raised while reading the grant array
        // afterwards is shown in the error dialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try{
            if (grantResults.length > 0){
                int res = grantResults[0];
            }
        }catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Loads the controls from the numbered SYS params and the stored printer list inside one try
     * block. The first exception, for example a null ParamValue or FieldDetails, stops the load,
     * shows its message and leaves the later controls as they were. A null param only leaves its
     * own control unchanged. It runs at setup and again after a restore.
     */
    void reset() {
        try{
            AppParam rpmLanguage = myDB.getAppParam("SYS", "SYS", 37);
            AppParam rpmMethod = myDB.getAppParam("SYS", "SYS", 38);
            AppParam rpmOrientation = myDB.getAppParam("SYS", "SYS", 39);
            AppParam rpmAutoCut = myDB.getAppParam("SYS", "SYS", 40);
            AppParam rpmReceiptTotals = myDB.getAppParam("SYS", "SYS", 41);
            AppParam rpmReceiptLineChar = myDB.getAppParam("SYS", "SYS", 42);
            AppParam rpmDensity = myDB.getAppParam("SYS", "SYS", 43);
            AppParam rpmSlipPrinterWidth = myDB.getAppParam("SYS", "SYS", 47);
            AppParam rpmSlipPrinterDpi = myDB.getAppParam("SYS", "SYS", 48);
            AppParam rpmWaitTime = myDB.getAppParam("SYS", "SYS", 49);
            AppParam rpmWakeUpCall = myDB.getAppParam("SYS", "SYS", 301);
            AppParam rpmHeaderText = myDB.getAppParam("SYS", "SYS", 302);
            AppParam rpmFooterText = myDB.getAppParam("SYS", "SYS", 303);
            AppParam rpmFeederEndMM = myDB.getAppParam("SYS", "SYS", 306);
            AppParam rpmPlainPrint = myDB.getAppParam("SYS", "SYS", 304);
            AppParam rpmExtraLinesAtEnd = myDB.getAppParam("SYS", "SYS", 308);
            AppParam rpmPaperCutCmd = myDB.getAppParam("SYS", "SYS", 307);
            AppParam rpmPrintCharset = myDB.getAppParam("SYS", "SYS", 309);
            AppParam rpmCashDrawerCmd = myDB.getAppParam("SYS", "SYS", 305);

            // Params 1200, 1201 and 1202 hold the DEVICE_CODE of the slip, cage and label
            // printers; GeneralSave writes them under the same numbers.
            AppParam rpmDefaultSlipPrinter_SLIP = myDB.getAppParam("SYS", "SYS", 1200);
            AppParam rpmDefaultSlipPrinter_CAGE = myDB.getAppParam("SYS", "SYS", 1201);
            AppParam rpmDefaultLabelPrinter_LABEL = myDB.getAppParam("SYS", "SYS", 1202);
            // Param 315 holds the label SDK choice, which PrintParamSave stores after passing it
            // through Utils.StripCode.
            AppParam rpmLabelSDKPrinter = myDB.getAppParam("SYS", "SYS", 315);

            // Param 310 feeds the max detail lines field. PrintParamSave writes it with a default
            // of 30.
            AppParam rpmMaxDetailLines = myDB.getAppParam("SYS", "SYS", 310);

            if(rpmMaxDetailLines != null){
                // Utils.SetInputType sets up the field from the param's FieldDetails before the
                // value is put in. Each text param below repeats the same pair of calls.
                Utils.SetInputType(edtMaxDetailLines,rpmMaxDetailLines.FieldDetails);
                edtMaxDetailLines.setText(rpmMaxDetailLines.ParamValue);
            }

            if(rpmPrintCharset != null){
                Utils.SetInputType(edtPrintCharset,rpmPrintCharset.FieldDetails);
                edtPrintCharset.setText(rpmPrintCharset.ParamValue);
            }

            if(rpmPaperCutCmd != null){
                // A switch is checked only when the stored value is Y, in either case. N, an empty
                // value or anything else leaves it unchecked, which matches the Y and N strings
                // PrintParamSave writes.
                swtUsePaperCutCMD.setChecked(rpmPaperCutCmd.ParamValue.equalsIgnoreCase("Y"));
            }

            if(rpmExtraLinesAtEnd != null){
                Utils.SetInputType(edtLinesAtEnd,rpmExtraLinesAtEnd.FieldDetails);
                edtLinesAtEnd.setText(rpmExtraLinesAtEnd.ParamValue);
            }

            if(rpmFeederEndMM != null){
                Utils.SetInputType(edtMillimeterFeederEnd,rpmFeederEndMM.FieldDetails);
                edtMillimeterFeederEnd.setText(rpmFeederEndMM.ParamValue);
            }

            if(rpmHeaderText != null){
                Utils.SetInputType(edtSLIPHeaderText,rpmHeaderText.FieldDetails);
                edtSLIPHeaderText.setText(rpmHeaderText.ParamValue);
            }

            if(rpmFooterText != null){
                Utils.SetInputType(edtSLIPFOOTERText,rpmFooterText.FieldDetails);
                edtSLIPFOOTERText.setText(rpmFooterText.ParamValue);
            }

            if(rpmSlipPrinterWidth != null){
                Utils.SetInputType(edtSlipPrinterWidth,rpmSlipPrinterWidth.FieldDetails);
                edtSlipPrinterWidth.setText(rpmSlipPrinterWidth.ParamValue);
            }

            if(rpmSlipPrinterDpi != null){
                Utils.SetInputType(edtSlipPrinterDpi,rpmSlipPrinterDpi.FieldDetails);
                edtSlipPrinterDpi.setText(rpmSlipPrinterDpi.ParamValue);
            }

            if(rpmWaitTime != null){
                Utils.SetInputType(edtPrintingTimeWait,rpmWaitTime.FieldDetails);
                edtPrintingTimeWait.setText(rpmWaitTime.ParamValue);
            }

            // getPeripherals("PRINTER") supplies the list behind the three spinners. Replacing the
            // field on each reset means placeholder rows from earlier loads do not pile up.
            PRINTERS = myDB.getPeripherals("PRINTER");
            if(PRINTERS.isEmpty()){

                // No printers yet: create a default one from the system settings
                DevPeripheral peri = new DevPeripheral();
                peri.DEVICE_TYPE = "PRINTER";
                // SEQ goes one past lastPeripheral_SEQ for the PRINTER type; for example a result
                // of 4 gives the new row SEQ 5.
                peri.SEQ = myDB.lastPeripheral_SEQ(peri.DEVICE_TYPE) + 1;
                // Connection details come from SYSTEM_SETTINGS entries 1200, 30 to 35, 45 and 46,
                // and the numeric ones pass through Utils.String2Int. Entry 1200 uses the same
                // number that reset reads as the default slip printer param.
                peri.DEVICE_CODE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,1200);
                peri.DEVICE_NAME = "Default";
                peri.COM_TYPE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,30);
                peri.DEVICE_HOST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,31);
                peri.DEVICE_PORT = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,32);
                peri.DEVICE_MACID = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,33);
                peri.DEVICE_PRODUCT_ID = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,34));
                peri.DEVICE_VENDOR_ID = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,35));
                peri.DEVICE_SERIAL_PATH = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,45);
                peri.DEVICE_BAUD_RATE = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,46));
                // The default peripheral is saved first and then added to the in-memory list, so
                // the spinners show it right away.
                myDB.updatePeripheral(peri);
                PRINTERS.add(peri);
            }

            // The placeholder goes in at index 0 after any real printers have been loaded, which
            // makes it the first item in every spinner and shifts each printer down one position.
            DevPeripheral item0 = new DevPeripheral("","No Printer Selected");
            PRINTERS.add(0,item0);
            // One adapter backs all three spinners, so they show the same list and a position
            // means the same printer in each.
            SpPrinterAdapter adSlip = new SpPrinterAdapter(curActivity,R.layout.combo_item,R.id.txtTitle,PRINTERS);
            spPrinterSlip.setAdapter(adSlip);
            spPrinterCage.setAdapter(adSlip);
            spPrinterLabel.setAdapter(adSlip);

            if(rpmDefaultSlipPrinter_SLIP != null){
                try {
                    // The stored code is looked up as a peripheral and its position is found with
                    // lastIndexOf, which compares items through DevPeripheral's equals. Exceptions
                    // are ignored one role at a time, so a bad default for one role does not stop
                    // the other two.
                    DevPeripheral Dev = myDB.getPeripheral(rpmDefaultSlipPrinter_SLIP.ParamValue);
                    spPrinterSlip.setSelection(PRINTERS.lastIndexOf(Dev));
                } catch (Exception ignored) {}
            }
            if(rpmDefaultSlipPrinter_CAGE != null){
                try {
                    DevPeripheral Dev = myDB.getPeripheral(rpmDefaultSlipPrinter_CAGE.ParamValue);
                    spPrinterCage.setSelection(PRINTERS.lastIndexOf(Dev));
                } catch (Exception ignored) {}
            }
            if(rpmDefaultLabelPrinter_LABEL != null){
                try {
                    DevPeripheral Dev = myDB.getPeripheral(rpmDefaultLabelPrinter_LABEL.ParamValue);
                    spPrinterLabel.setSelection(PRINTERS.lastIndexOf(Dev));
                } catch (Exception ignored) {}
            }

            // Copying the array into a new ArrayList gives the adapter a list that can grow or
            // shrink. The fixed-size Arrays.asList view would throw UnsupportedOperationException
            // on add or remove.
            paperTypeAdapter4Inch = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.papertype_4inch))));
            paperTypeAdapter4Inch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            paperTypeAdapterOther = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.papertype))));
            paperTypeAdapterOther.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Maps param 315 to a spinner position. The two compared names, matched ignoring case,
            // give 1 and 2, and a missing param or any other value gives 0. A null ParamValue
            // throws and ends the load through the outer catch.
            if(rpmLabelSDKPrinter == null){
                spLabelSDKPrinter.setSelection(0);
            }else{
                if(rpmLabelSDKPrinter.ParamValue.equalsIgnoreCase("ZEBRA")){
                    spLabelSDKPrinter.setSelection(1);
                }else {
                    if(rpmLabelSDKPrinter.ParamValue.equalsIgnoreCase("BIXOLON")){
                        spLabelSDKPrinter.setSelection(2);
                    }else{
                        spLabelSDKPrinter.setSelection(0);
                    }
                }
            }

            if(rpmLanguage != null){
                // FieldDetails lists the choices separated by semicolons; split turns "a;b;c" into
                // three entries. These become the spinner's items, and the index Utils.getIndex
                // reports for the stored value becomes the selection. Method, density and
                // orientation repeat the same three steps.
                String[] mp_Lang_model = rpmLanguage.FieldDetails.split(";");
                Utils.SetInputType(curActivity,spPrinterLanguage,mp_Lang_model);
                int posLang = Utils.getIndex(mp_Lang_model,rpmLanguage.ParamValue);
                spPrinterLanguage.setSelection(posLang);
            }

            if(rpmMethod != null){
                String[] mp_Meth_model = rpmMethod.FieldDetails.split(";");
                Utils.SetInputType(curActivity,spPrinterMethod,mp_Meth_model);
                int posMeth = Utils.getIndex(mp_Meth_model,rpmMethod.ParamValue);
                spPrinterMethod.setSelection(posMeth);
            }

            if(rpmDensity != null){
                String[] mp_dens_model = rpmDensity.FieldDetails.split(";");
                Utils.SetInputType(curActivity,spPrintDensity,mp_dens_model);
                int posDens = Utils.getIndex(mp_dens_model,rpmDensity.ParamValue);
                spPrintDensity.setSelection(posDens);
            }

            if(rpmOrientation != null){
                String[] mp_ori_model = rpmOrientation.FieldDetails.split(";");
                Utils.SetInputType(curActivity,spPrintOrientation,mp_ori_model);
                int posOri = Utils.getIndex(mp_ori_model,rpmOrientation.ParamValue);
                spPrintOrientation.setSelection(posOri);
            }

            if(rpmReceiptTotals != null){
                Utils.SetInputType(edtReceiptTotals,rpmReceiptTotals.FieldDetails);
                // Receipt totals and the line character get the same input setup, then show the
                // stored text as it is.
                edtReceiptTotals.setText(String.valueOf(rpmReceiptTotals.ParamValue));
            }

            if(rpmReceiptLineChar != null){
                Utils.SetInputType(edtReceiptLineChar,rpmReceiptLineChar.FieldDetails);
                edtReceiptLineChar.setText(String.valueOf(rpmReceiptLineChar.ParamValue));
            }

            if(rpmAutoCut != null){
                swtCutReceipt.setChecked(rpmAutoCut.ParamValue.equalsIgnoreCase("Y"));
            }

            if(rpmWakeUpCall != null){
                swtAddWakeUpCall.setChecked(rpmWakeUpCall.ParamValue.equalsIgnoreCase("Y"));
            }

            if(rpmPlainPrint != null){
                swtUsePlainPrint.setChecked(rpmPlainPrint.ParamValue.equalsIgnoreCase("Y"));
            }

            if(rpmCashDrawerCmd != null){
                swtUseCashDrawerCMD.setChecked(rpmCashDrawerCmd.ParamValue.equalsIgnoreCase("Y"));
            }

        }catch (Exception e){
            // Every failure in reset ends here. Because only the message is shown, the exception
            // type that stopped the load is not visible to the user.
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Saves the three printer roles in this order: label (1202), slip (1200), cage (1201). Each
     * has its own try, so the error names the role that failed. The selected item's DEVICE_CODE is
     * stored, which means the placeholder row stores its own code, and an empty string is stored
     * when nothing is selected.
     */
    void GeneralSave(){
        try{
            boolean resp_LabelOK;
            boolean resp_SlipOk;
            boolean resp_CageOk;
            try {
                DevPeripheral itemLabel = (DevPeripheral) spPrinterLabel.getSelectedItem();
                // A false result or an exception stops the method, so later printers are not saved
                // and no success is shown.
                resp_LabelOK = myDB.updateAppParam("SYS", "SYS",1202 ,itemLabel != null ? itemLabel.DEVICE_CODE : "");
                if(!resp_LabelOK){curActivity.dlg.ErrorDialog("Couldn't save Label Printer. Please try again.");return;}
            } catch (Exception ignored) {curActivity.dlg.ErrorDialog("Couldn't save Label Printer. Please try again.");return;}
            try {
                DevPeripheral itemSlip = (DevPeripheral) spPrinterSlip.getSelectedItem();
                // If the label write succeeded and this one fails, the label choice stays saved
                // while slip and cage keep their old values.
                resp_SlipOk = myDB.updateAppParam("SYS", "SYS",1200 ,itemSlip != null ? itemSlip.DEVICE_CODE : "");
                if(!resp_SlipOk){curActivity.dlg.ErrorDialog("Couldn't save Slip Printer. Please try again.");return;}
            } catch (Exception ignored) {curActivity.dlg.ErrorDialog("Couldn't save Slip Printer. Please try again.");return;}
            try {
                DevPeripheral itemCage = (DevPeripheral) spPrinterCage.getSelectedItem();
                resp_CageOk = myDB.updateAppParam("SYS", "SYS",1201 ,itemCage != null ? itemCage.DEVICE_CODE : "");
                if(!resp_CageOk){curActivity.dlg.ErrorDialog("Couldn't save Cage Printer. Please try again.");return;}
            } catch (Exception ignored) {curActivity.dlg.ErrorDialog("Couldn't save Cage Printer. Please try again.");return;}

            // Shown only when every update above succeeded.
            curActivity.dlg.SuccessDialog("Printers saved.");
        }catch (Exception e){
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Writes each print parameter from its control in a fixed order, one updateAppParam per value.
     * The first false result shows an error and returns, so params already written keep their new
     * values, later ones keep their old values, and no triggers or reload happen. A null getText
     * fails requireNonNull, and that or any other exception is shown by the outer catch.
     */
    void PrintParamSave(){
        try{
            boolean rChangesOk;
            boolean rLabelSDkOk;

            boolean rLangOk;
            boolean rMethOk;
            boolean rOriOk;
            boolean rAutoCutok;
            boolean rReceiptTotalsOk;
            boolean rReceiptLineCharOk;

            boolean rDenseOk;
            boolean rSlipPrinterWidthOk;
            boolean rSlipPrinterDpiOk;
            boolean rWaitTimeOk;

            boolean rWakeUpCallOk;
            boolean rSlipHeaderOk;
            boolean rSlipFooterOk;
            boolean rFeederEndMMOk;
            boolean rCashDrawerCmdOk;
            boolean rPlainPrintOk;
            boolean rPrintCharsetOk;
            boolean rExtraLinesAtEndOk;
            boolean rPaperCutCmdOk;

            // Each numeric field falls back to a default when Utils.String2Int gives zero or less.
            // For max detail lines the default is 30: a result of 0 or -3 saves 30, while 45 saves
            // 45 as it is. Only the value's lower bound is checked here; there is no upper limit.
            int _MaxDetailLines = Utils.String2Int(Objects.requireNonNull(edtMaxDetailLines.getText()).toString());
            _MaxDetailLines = _MaxDetailLines <= 0 ? 30 : _MaxDetailLines;
            rChangesOk = myDB.updateAppParam("SYS", "SYS",310,String.valueOf(_MaxDetailLines));
            if(!rChangesOk){curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");return;}

            String _LabelSDKPrinter = spLabelSDKPrinter.getSelectedItem() != null ? spLabelSDKPrinter.getSelectedItem().toString() : "";
            // Spinner items pass through Utils.StripCode before they are saved, the same step used
            // for language, method, orientation and density below. An empty string is saved when
            // nothing is selected.
            _LabelSDKPrinter = Utils.StripCode(_LabelSDKPrinter);
            rLabelSDkOk = myDB.updateAppParam("SYS", "SYS",315,_LabelSDKPrinter);
            if(!rLabelSDkOk){curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");return;}

            int _ExtraLinesAtEnd = Utils.String2Int(Objects.requireNonNull(edtLinesAtEnd.getText()).toString());
            // Extra lines at end default to 5 when the parsed value is zero or less, so a cleared
            // field saves 5.
            _ExtraLinesAtEnd = _ExtraLinesAtEnd <= 0 ? 5 : _ExtraLinesAtEnd;
            rExtraLinesAtEndOk = myDB.updateAppParam("SYS", "SYS",308,String.valueOf(_ExtraLinesAtEnd));
            if(!rExtraLinesAtEndOk){curActivity.dlg.ErrorDialog("Couldn't save your changes. Please try again.");return;}

            String _PrintLanguage = spPrinterLanguage.getSelectedItem() != null ? spPrinterLanguage.getSelectedItem().toString() : "";
            _PrintLanguage = Utils.StripCode(_PrintLanguage);
            rLangOk = myDB.updateAppParam("SYS", "SYS",37,_PrintLanguage);
            if(!rLangOk){curActivity.dlg.ErrorDialog("Couldn't save Printer Language. Please try again.");return;}

            String _PrintMethod = spPrinterMethod.getSelectedItem() != null ? spPrinterMethod.getSelectedItem().toString() : "";
            _PrintMethod = Utils.StripCode(_PrintMethod);
            rMethOk = myDB.updateAppParam("SYS", "SYS",38,_PrintMethod);
            if(!rMethOk){curActivity.dlg.ErrorDialog("Couldn't save Printer Method. Please try again.");return;}

            String _PrintOrientation = spPrintOrientation.getSelectedItem() != null ? spPrintOrientation.getSelectedItem().toString() : "";
            _PrintOrientation = Utils.StripCode(_PrintOrientation);
            rOriOk = myDB.updateAppParam("SYS", "SYS",39,_PrintOrientation);
            if(!rOriOk){curActivity.dlg.ErrorDialog("Couldn't save Printer Orientation. Please try again.");return;}

            String _PrintDensity = spPrintDensity.getSelectedItem() != null ? spPrintDensity.getSelectedItem().toString() : "";
            _PrintDensity = Utils.StripCode(_PrintDensity);
            rDenseOk = myDB.updateAppParam("SYS", "SYS",43,_PrintDensity);
            if(!rDenseOk){curActivity.dlg.ErrorDialog("Couldn't save Printer Density. Please try again.");return;}

            int _ReceiptTotals = Utils.String2Int(Objects.requireNonNull(edtReceiptTotals.getText()).toString());
            // Receipt totals default to 32 when the parsed value is zero or less; a value of 48 is
            // saved unchanged.
            _ReceiptTotals = _ReceiptTotals <= 0 ? 32 : _ReceiptTotals;
            rReceiptTotalsOk = myDB.updateAppParam("SYS", "SYS",41,String.valueOf(_ReceiptTotals));
            if(!rReceiptTotalsOk){curActivity.dlg.ErrorDialog("Couldn't save Slip Line Char Total. Please try again.");return;}

            String _ReceiptLineChar = Objects.requireNonNull(edtReceiptLineChar.getText()).toString();
            // An empty line character saves "-" instead. Any non-empty text, even several
            // characters, is saved as typed.
            _ReceiptLineChar = _ReceiptLineChar.isEmpty() ? "-" : _ReceiptLineChar;
            rReceiptLineCharOk = myDB.updateAppParam("SYS", "SYS",42,_ReceiptLineChar);
            if(!rReceiptLineCharOk){curActivity.dlg.ErrorDialog("Couldn't save Slip Line Char. Please try again.");return;}

            // Width and DPI are saved as raw text, with no default and no number check, unlike the
            // parsed numeric fields.
            String _SlipPrinterWidth = Objects.requireNonNull(edtSlipPrinterWidth.getText()).toString();
            rSlipPrinterWidthOk = myDB.updateAppParam("SYS", "SYS",47,_SlipPrinterWidth);
            if(!rSlipPrinterWidthOk){curActivity.dlg.ErrorDialog("Couldn't save Slip Printer Width. Please try again.");return;}

            String _SlipPrinterDpi = Objects.requireNonNull(edtSlipPrinterDpi.getText()).toString();
            rSlipPrinterDpiOk = myDB.updateAppParam("SYS", "SYS",48,_SlipPrinterDpi);
            if(!rSlipPrinterDpiOk){curActivity.dlg.ErrorDialog("Couldn't save Slip Printer DPI. Please try again.");return;}

            // Switches are stored as Y or N, the two values reset checks for.
            String _AutoCut = swtCutReceipt.isChecked() ? "Y" : "N";
            rAutoCutok = myDB.updateAppParam("SYS", "SYS",40,_AutoCut);
            if(!rAutoCutok){curActivity.dlg.ErrorDialog("Couldn't save Ask To Cut Slip. Please try again.");return;}

            int _PrintingTimeWait = Utils.String2Int(Objects.requireNonNull(edtPrintingTimeWait.getText()).toString());
            // The wait time defaults to 500 when the parsed value is zero or less; a blank field
            // that String2Int turns into 0 would save 500.
            _PrintingTimeWait = _PrintingTimeWait <= 0 ? 500 : _PrintingTimeWait;
            rWaitTimeOk = myDB.updateAppParam("SYS", "SYS",49,String.valueOf(_PrintingTimeWait));
            if(!rWaitTimeOk){curActivity.dlg.ErrorDialog("Couldn't save Wait Time. Please try again.");return;}

            String _SWtAddWakeUpCall = swtAddWakeUpCall.isChecked() ? "Y" : "N";
            rWakeUpCallOk = myDB.updateAppParam("SYS", "SYS",301,_SWtAddWakeUpCall);
            if(!rWakeUpCallOk){curActivity.dlg.ErrorDialog("Couldn't save Wake Up Call. Please try again.");return;}

            String _SwtUsePlainPrint = swtUsePlainPrint.isChecked() ? "Y" : "N";
            rPlainPrintOk = myDB.updateAppParam("SYS", "SYS",304,_SwtUsePlainPrint);
            if(!rPlainPrintOk){curActivity.dlg.ErrorDialog("Couldn't save Plain Print. Please try again.");return;}

            String _UsePlainPrint = swtUseCashDrawerCMD.isChecked() ? "Y" : "N";
            rCashDrawerCmdOk = myDB.updateAppParam("SYS", "SYS",305,_UsePlainPrint);
            if(!rCashDrawerCmdOk){curActivity.dlg.ErrorDialog("Couldn't save Cash Drawer Command. Please try again.");return;}

            // Header and footer text are saved exactly as typed, including an empty value.
            String _SlipHeader = Objects.requireNonNull(edtSLIPHeaderText.getText()).toString();
            rSlipHeaderOk = myDB.updateAppParam("SYS", "SYS",302,_SlipHeader);
            if(!rSlipHeaderOk){curActivity.dlg.ErrorDialog("Couldn't save Header. Please try again.");return;}

            String _SlipFooter = Objects.requireNonNull(edtSLIPFOOTERText.getText()).toString();
            rSlipFooterOk = myDB.updateAppParam("SYS", "SYS",303,_SlipFooter);
            if(!rSlipFooterOk){curActivity.dlg.ErrorDialog("Couldn't save Footer. Please try again.");return;}

            int _FeederEndMM = Utils.String2Int(Objects.requireNonNull(edtMillimeterFeederEnd.getText()).toString());
            // Feeder end millimetres default to 5 when the parsed value is zero or less.
            _FeederEndMM = _FeederEndMM <= 0 ? 5 : _FeederEndMM;
            rFeederEndMMOk = myDB.updateAppParam("SYS", "SYS",306,String.valueOf(_FeederEndMM));
            if(!rFeederEndMMOk){curActivity.dlg.ErrorDialog("Couldn't save Millimeter Feeder End. Please try again.");return;}

            String _PaperCutCommand = swtUsePaperCutCMD.isChecked() ? "Y" : "N";
            rPaperCutCmdOk = myDB.updateAppParam("SYS", "SYS",307,_PaperCutCommand);
            if(!rPaperCutCmdOk){curActivity.dlg.ErrorDialog("Couldn't save Use Paper Cut Command. Please try again.");return;}

            String _PrintCharset = Objects.requireNonNull(edtPrintCharset.getText()).toString();
            // An empty charset saves windows-1252. A non-empty name is saved without checking that
            // it is a known charset.
            _PrintCharset = _PrintCharset.isEmpty() ? "windows-1252" : _PrintCharset;
            rPrintCharsetOk = myDB.updateAppParam("SYS", "SYS",309, _PrintCharset);
            if(!rPrintCharsetOk){curActivity.dlg.ErrorDialog("Couldn't save Print Charset. Please try again.");return;}

            // App triggers are created only after every write has succeeded, one per listed param
            // number. There are sixteen of them, and params 39, 304, 305, 310 and 315 get none.
            // Each trigger carries the current profile's CO and BRANCH, with APP_PARAM and UPDATE
            // as its third and fourth arguments.
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(37),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(38),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(40),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(41),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(42),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(43),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(47),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(48),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(49),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(301),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(302),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(303),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(306),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(307),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(308),"");
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"APP_PARAM","UPDATE","","","","","", String.valueOf(309),"");
            // GENESIS.ini reloads the app-wide settings so the saved values take effect at once.
            // Here it runs on the main thread, while the reset task runs it on the I/O thread.
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
            curActivity.dlg.SuccessDialog("Printer settings saved.");
        }catch (Exception e){
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Registered as a field initializer, which runs while the fragment is being constructed;
     * registerForActivityResult must be called before the fragment is created. Only RESULT_OK with
     * a data intent is handled. The message comes from the Message extra, and MSG replaces it when
     * both keys are present.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    String status = "";
                    String message = "";
                    if(bundle != null){
                        if(bundle.containsKey("Status")){status = bundle.getString("Status");}
                        if(bundle.containsKey("Message")){message = bundle.getString("Message");}
                        if(bundle.containsKey("MSG")){message = bundle.getString("MSG");}
                    }
                    // Status XX passes the result on: it sets RESULT_OK with Status XX on the host
                    // activity and finishes it. Status 0 shows the message as a success and 1 as
                    // an error, each only when the message is non-empty, and any other status,
                    // including the empty default, does nothing. requireNonNull throws when a key
                    // was present with a null value.
                    switch (Objects.requireNonNull(status).trim()){

                        case "XX":

                            Intent retIntent = new Intent();
                            retIntent.putExtra("Status", "XX");
                            retIntent.putExtra("Message", "");
                            curActivity.setResult(Activity.RESULT_OK,retIntent);
                            curActivity.finish();
                            break;

                        case "0":
                            if(!Objects.requireNonNull(message).isEmpty()){
                                curActivity.dlg.SuccessDialog(message);
                            }
                            break;

                        case "1":
                            if(!Objects.requireNonNull(message).isEmpty()){
                                curActivity.dlg.ErrorDialog(message);
                            }
                            break;
                    }
                }

            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters. curActivity, the dialog helper, myDB and mPRINT must all be set before
     * SetupControls, because it ends in reset, which reads the database and may show dialogs. An
     * existing dlg is kept. Without an activity only a toast is shown, and the inflated view is
     * returned with no controls bound and no listeners set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer_settings, container, false);
        curActivity = (MyAppActivity) getActivity();
        if(curActivity != null){
            curActivity.setTitle("Print Settings");
            if(curActivity.dlg == null){curActivity.dlg = new DialogUtils(curActivity);}
            myDB = hubDB.getInstance(curActivity);
            mPRINT = new MyPrinter(curActivity);
            loadHeader_Controls(view);
            SetupControls(view);
        }else{
            Toast.makeText(getContext(),"Something went wrong opening this screen. Please try again.",Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first stops any pending restore or test result from reaching the dialogs. The
        // database is closed afterwards, and any error from close is ignored.
        disposables.dispose();
        try {
            myDB.close();
        } catch (Exception ignored) {
        }
    }


    /**
     * Prints a test slip in two phases. The callable runs on an I/O thread and either prints
     * itself, for NET, WEB and the case that returns TestPrint, or only returns code 0 with Ready,
     * so that onNext prints for SERIAL, BT and USB. The result map holds the code at key 0 and the
     * message at key 1; 0 means success, and any other code shows key 1 as an error.
     */
    private void PrintTest(DevPeripheral device){
        MyPrinter MP = mPRINT;
        // The bitmap is decoded on the calling thread before the task starts, and the NET, SERIAL
        // and USB paths share it.
        Bitmap test_bmp = BitmapFactory.decodeResource(curActivity.getResources(), R.drawable.power_logo);
        try {
            // This status view is hidden at the start of onNext.
            curActivity.dlg.StatusView(true, "Printing test slip...");
            // Transports that print in the background return the result here; the rest print in onNext
            Observable.fromCallable(() -> {
                        SparseArray<String> respFin = new SparseArray<>();
                        try {
                            // A switch on a null COM_TYPE throws NullPointerException, which the
                            // catch below turns into code 1 with its message.
                            switch (device.COM_TYPE) {
                                case "SERIAL":
                                    break;
                                case "SERVICE":
                                    break;
                                case "A4":
                                    // For A4 the callable only opens a file chooser through
                                    // launchActivity and reports Ready. What comes back is handled
                                    // by launchActivity's callback, and onNext just shows Done.
                                    Intent intent = new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT);
                                    launchActivity.launch(Intent.createChooser(intent, "Select a file"));
                                    respFin.put(0, "0");
                                    respFin.put(1, "Ready");
                                    return respFin;
                                case "BT":
                                    break;
                                case "NET":
                                    // The network test takes the stored host and port text plus
                                    // the bitmap, and its own result map becomes this stream's
                                    // result.
                                    return MP.testPrint_RAW(device.DEVICE_HOST, device.DEVICE_PORT, test_bmp);
                                case "WEB":
                                    return MP.testPrint_Web();
                                case "USB":
                                    break;
                                case "AP80":
                                    break;
                                case "SUNMI":
                                    return MP.TestPrint();
                                default:
                                    // An unknown COM_TYPE returns the empty map, which has neither
                                    // key 0 nor key 1.
                                    return respFin;
                            }
                            respFin.put(0, "0");
                            respFin.put(1, "Ready");
                            return respFin;
                        } catch (Exception er) {
                            er.fillInStackTrace();
                            respFin.put(0, "1");
                            respFin.put(1, er.getMessage());
                            return respFin;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> bit2) {
                            curActivity.dlg.StatusView(false, "");
                            try {
                                // Utils.Number_Map_String reads the code and message from the
                                // result map by key.
                                String rCode = Utils.Number_Map_String(bit2, 0);
                                String rMsg = Utils.Number_Map_String(bit2, 1);
                                if (rCode.equalsIgnoreCase("0")) {
                                    boolean printCheck = false;
                                    // This is the second phase, on the main thread. SERIAL, BT and
                                    // USB print here using the serial path and baud rate, the MAC
                                    // id, or the product and vendor ids, and each judges success
                                    // by code 0 at key 0 of its own result. The other transports
                                    // either printed in the callable or need nothing more, so they
                                    // show Done.
                                    switch (device.COM_TYPE) {
                                        case "SERIAL":
                                            SparseArray<String> respPrintS = MP.printSerialDemo(device.DEVICE_SERIAL_PATH,device.DEVICE_BAUD_RATE, test_bmp);
                                            printCheck = Utils.Number_Map_String(respPrintS, 0).equalsIgnoreCase("0");
                                            if (printCheck) {
                                                curActivity.dlg.SuccessDialog("Done.");
                                            } else {
                                                curActivity.dlg.ErrorDialog(Utils.Number_Map_String(respPrintS, 1));
                                            }
                                            break;
                                        case "SERVICE":
                                            curActivity.dlg.SuccessDialog("Done");
                                            break;
                                        case "A4":
                                            curActivity.dlg.SuccessDialog("Done");
                                            break;
                                        case "NET":
                                            curActivity.dlg.SuccessDialog("Done");
                                            break;
                                        case "BT":
                                            SparseArray<String> respPrintBT = MP.BT_ESC_PrintTest(device.DEVICE_MACID);
                                            printCheck = Utils.Number_Map_String(respPrintBT, 0).equalsIgnoreCase("0");
                                            if (printCheck) {
                                                curActivity.dlg.SuccessDialog("Done.");
                                            } else {
                                                curActivity.dlg.ErrorDialog(Utils.Number_Map_String(respPrintBT, 1));
                                            }
                                            break;
                                        case "WEB":
                                            curActivity.dlg.SuccessDialog("Done");
                                            break;
                                        case "USB":
                                            SparseArray<String> respPrintUSB = MP.printUsbTest(device.DEVICE_PRODUCT_ID,device.DEVICE_VENDOR_ID, test_bmp);
                                            printCheck = Utils.Number_Map_String(respPrintUSB, 0).equalsIgnoreCase("0");
                                            if (printCheck) {
                                                curActivity.dlg.SuccessDialog("Done.");
                                            } else {
                                                curActivity.dlg.ErrorDialog(Utils.Number_Map_String(respPrintUSB, 1));
                                            }
                                            break;
                                        case "AP80":
                                            curActivity.dlg.SuccessDialog("Done");
                                            break;
                                        case "SUNMI":
                                            curActivity.dlg.SuccessDialog("Done");
                                            break;
                                        case "ZEB_NET":
                                            curActivity.dlg.SuccessDialog("Done");
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (rCode.equalsIgnoreCase("2")) {
                                    curActivity.dlg.ErrorDialog(rMsg);
                                } else {
                                    curActivity.dlg.ErrorDialog(rMsg);
                                }
                            } catch (Throwable error) {
                                // A throw while printing in this phase, for example a null code
                                // string, is shown here so that closeAll below still runs.
                                curActivity.dlg.ErrorDialog(error.getMessage());
                            }
                            try{
                                // closeAll runs after every handled result, success or failure.
                                // Its exceptions are swallowed, so the dialog already shown
                                // stands.
                                MP.closeAll();
                            }catch (Exception er){
                                er.fillInStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Reached only for throwables the callable did not catch. It does not
                            // hide the status view, but it still calls closeAll.
                            curActivity.dlg.ErrorDialog(error.getMessage());
                            try{
                                MP.closeAll();
                            }catch (Exception er){
                                er.fillInStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Throwable e) {
            // Covers errors raised while building or subscribing the stream. Failures inside the
            // stream arrive through the observer instead.
            curActivity.dlg.ErrorDialog(e.getMessage());

        }
    }

    /**
     * Prints a test label with the same two-phase pattern and code/message map as PrintTest. NET
     * and the case that sends the byte array print inside the callable, BT and USB return Ready
     * and print in onNext on the main thread, and the listed transports that need no work show
     * Done. A successful BT label also reloads the app-wide settings.
     */
    private void PrintlabelTest(DevPeripheral device){
        MyPrinter MP = mPRINT;
        try {

            // ZPL test label
            byte[] ZPL_TEST = ("^XA\n" +
                    "~TA000\n" +
                    "~JSN\n" +
                    "^LT0\n" +
                    "^MNW\n" +
                    "^MTT\n" +
                    "^PON\n" +
                    "^PMN\n" +
                    "^LH0,0\n" +
                    "^JMA\n" +
                    "^PR6,6\n" +
                    "~SD15\n" +
                    "^JUS\n" +
                    "^LRN\n" +
                    "^CI27\n" +
                    "^PA0,1,1,0\n" +
                    "^XZ\n" +
                    "^XA\n" +
                    "^MMT\n" +
                    "^PW609\n" +
                    "^LL200\n" +
                    "^LS0\n" +
                    "^FO239,9^GFA,649,1776,16,:Z64:eJyVVEuK3DAQLde4wWhgcCC9F14ZHSErLeYAPZADFVk1OoXwqtAR5kQhp4jUkqxPlCaphXH186tX9VQtgBDEBE3oJlOwNfna4YIccJXPoKeSIQhQL64VqHBBghgLfw78S1FAiXZHiw11rirckfY3FqXCBHqGy5latFLYBvf865pQYLIs6FvCg7DWX+GaOpC+fSsVKZuHj8+P3L4fgHcFv2hJ7Qf+Or3n9glBymDAXs2/TslE6Z2jnfmN8WcGtS8w68sty0sprbKv9pT33C9wjfJ++mXZWdFnVV7r73CLrztIsUjLL7bCYbplfwQtPwiQFzrVy9MfHuyYfBrFcvcFHi9wTl+HcNDMXR98+uDe/aK7XA2F/zG27TnO7Bw95T+v4Ixp+tf/yff6eS+54+vElzFF2zLjHrIxie96fqsvXPsPXIs+hequ9SGfY+Yrj3cNPEIZYyiWbw6y56OK/CR7rsGS/A/69RWSBxHZAI93V0jEjYk8Fwfo9w/rAQZ85MhD1xow5xaObTuOSB8a4Od3zrhHMIwPQIX4C39xJUZ4MOA4Ik4DHE3hd1D04jj1+U82ROPG8jo18Ey+bqChlVBJP5dPK3BeBMINy5cyx6OB0t3afhgL1MO9d3vgZz/S629iiMDs:1CB7\n" +
                    "^FT252,156^A0N,23,23^FH\\^CI28^FDGenesis^FS^CI27\n" +
                    "^PQ1,0,1,Y\n" +
                    "^XZ\n").getBytes(StandardCharsets.UTF_8);

            // The status text is the same one PrintTest uses, and onNext hides it in the same way.
            curActivity.dlg.StatusView(true, "Printing test slip...");

            Observable.fromCallable(() -> {
                        SparseArray<String> respFin = new SparseArray<>();
                        try {
                            switch (device.COM_TYPE) {
                                case "SERVICE":
                                    break;
                                case "BT":
                                    break;
                                case "NET":
                                    // The NET path sends the same command text as ZPL_TEST, but as
                                    // a String, with the port parsed from the stored text by
                                    // Utils.String2Int.
                                    return MP.printLabelNet("^XA\n" +
                                            "~TA000\n" +
                                            "~JSN\n" +
                                            "^LT0\n" +
                                            "^MNW\n" +
                                            "^MTT\n" +
                                            "^PON\n" +
                                            "^PMN\n" +
                                            "^LH0,0\n" +
                                            "^JMA\n" +
                                            "^PR6,6\n" +
                                            "~SD15\n" +
                                            "^JUS\n" +
                                            "^LRN\n" +
                                            "^CI27\n" +
                                            "^PA0,1,1,0\n" +
                                            "^XZ\n" +
                                            "^XA\n" +
                                            "^MMT\n" +
                                            "^PW609\n" +
                                            "^LL200\n" +
                                            "^LS0\n" +
                                            "^FO239,9^GFA,649,1776,16,:Z64:eJyVVEuK3DAQLde4wWhgcCC9F14ZHSErLeYAPZADFVk1OoXwqtAR5kQhp4jUkqxPlCaphXH186tX9VQtgBDEBE3oJlOwNfna4YIccJXPoKeSIQhQL64VqHBBghgLfw78S1FAiXZHiw11rirckfY3FqXCBHqGy5latFLYBvf865pQYLIs6FvCg7DWX+GaOpC+fSsVKZuHj8+P3L4fgHcFv2hJ7Qf+Or3n9glBymDAXs2/TslE6Z2jnfmN8WcGtS8w68sty0sprbKv9pT33C9wjfJ++mXZWdFnVV7r73CLrztIsUjLL7bCYbplfwQtPwiQFzrVy9MfHuyYfBrFcvcFHi9wTl+HcNDMXR98+uDe/aK7XA2F/zG27TnO7Bw95T+v4Ixp+tf/yff6eS+54+vElzFF2zLjHrIxie96fqsvXPsPXIs+hequ9SGfY+Yrj3cNPEIZYyiWbw6y56OK/CR7rsGS/A/69RWSBxHZAI93V0jEjYk8Fwfo9w/rAQZ85MhD1xow5xaObTuOSB8a4Od3zrhHMIwPQIX4C39xJUZ4MOA4Ik4DHE3hd1D04jj1+U82ROPG8jo18Ey+bqChlVBJP5dPK3BeBMINy5cyx6OB0t3afhgL1MO9d3vgZz/S629iiMDs:1CB7\n" +
                                            "^FT252,156^A0N,23,23^FH\\^CI28^FDGenesis^FS^CI27\n" +
                                            "^PQ1,0,1,Y\n" +
                                            "^XZ\n", device.DEVICE_HOST, Utils.String2Int(device.DEVICE_PORT));
                                case "USB":
                                    break;
                                case "AP80":
                                    break;
                                case "SUNMI":

                                    // Only this case sends ZPL_TEST, the UTF-8 bytes of the
                                    // command text; the other paths pass the text as a String.
                                    return MP.printLabelSunmi(ZPL_TEST);
                                default:
                                    // Any COM_TYPE without a case here returns the empty map, as
                                    // in PrintTest.
                                    return respFin;
                            }
                            respFin.put(0, "0");
                            respFin.put(1, "Ready");
                            return respFin;
                        } catch (Exception er) {
                            er.fillInStackTrace();
                            respFin.put(0, "1");
                            respFin.put(1, er.getMessage());
                            return respFin;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> bit2) {
                            curActivity.dlg.StatusView(false, "");
                            try {
                                String rCode = Utils.Number_Map_String(bit2, 0);
                                String rMsg = Utils.Number_Map_String(bit2, 1);
                                if (rCode.equalsIgnoreCase("0")) {
                                    boolean printCheck = false;
                                    switch (device.COM_TYPE) {
                                        case "SERVICE":
                                            curActivity.dlg.SuccessDialog("Done.");
                                            break;
                                        case "A4":
                                            curActivity.dlg.SuccessDialog("Done.");
                                            break;
                                        case "NET":
                                            curActivity.dlg.SuccessDialog("Done.");
                                            break;
                                        case "BT":
                                            // BT and USB labels print here on the main thread,
                                            // using the MAC id or the product and vendor ids.
                                            // Success is code 0 at key 0 of the helper's own
                                            // result.
                                            SparseArray<String> respPrintBT = MP.printLabelBt("^XA\n" +
                                                    "~TA000\n" +
                                                    "~JSN\n" +
                                                    "^LT0\n" +
                                                    "^MNW\n" +
                                                    "^MTT\n" +
                                                    "^PON\n" +
                                                    "^PMN\n" +
                                                    "^LH0,0\n" +
                                                    "^JMA\n" +
                                                    "^PR6,6\n" +
                                                    "~SD15\n" +
                                                    "^JUS\n" +
                                                    "^LRN\n" +
                                                    "^CI27\n" +
                                                    "^PA0,1,1,0\n" +
                                                    "^XZ\n" +
                                                    "^XA\n" +
                                                    "^MMT\n" +
                                                    "^PW609\n" +
                                                    "^LL200\n" +
                                                    "^LS0\n" +
                                                    "^FO239,9^GFA,649,1776,16,:Z64:eJyVVEuK3DAQLde4wWhgcCC9F14ZHSErLeYAPZADFVk1OoXwqtAR5kQhp4jUkqxPlCaphXH186tX9VQtgBDEBE3oJlOwNfna4YIccJXPoKeSIQhQL64VqHBBghgLfw78S1FAiXZHiw11rirckfY3FqXCBHqGy5latFLYBvf865pQYLIs6FvCg7DWX+GaOpC+fSsVKZuHj8+P3L4fgHcFv2hJ7Qf+Or3n9glBymDAXs2/TslE6Z2jnfmN8WcGtS8w68sty0sprbKv9pT33C9wjfJ++mXZWdFnVV7r73CLrztIsUjLL7bCYbplfwQtPwiQFzrVy9MfHuyYfBrFcvcFHi9wTl+HcNDMXR98+uDe/aK7XA2F/zG27TnO7Bw95T+v4Ixp+tf/yff6eS+54+vElzFF2zLjHrIxie96fqsvXPsPXIs+hequ9SGfY+Yrj3cNPEIZYyiWbw6y56OK/CR7rsGS/A/69RWSBxHZAI93V0jEjYk8Fwfo9w/rAQZ85MhD1xow5xaObTuOSB8a4Od3zrhHMIwPQIX4C39xJUZ4MOA4Ik4DHE3hd1D04jj1+U82ROPG8jo18Ey+bqChlVBJP5dPK3BeBMINy5cyx6OB0t3afhgL1MO9d3vgZz/S629iiMDs:1CB7\n" +
                                                    "^FT252,156^A0N,23,23^FH\\^CI28^FDGenesis^FS^CI27\n" +
                                                    "^PQ1,0,1,Y\n" +
                                                    "^XZ\n", device.DEVICE_MACID);
                                            printCheck = Utils.Number_Map_String(respPrintBT, 0).equalsIgnoreCase("0");
                                            if (printCheck) {
                                                // Only the BT branch reloads the app-wide settings
                                                // after a successful label, before the success
                                                // dialog is shown.
                                                GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                                                curActivity.dlg.SuccessDialog("Done.");
                                            } else {
                                                curActivity.dlg.ErrorDialog(Utils.Number_Map_String(respPrintBT, 1));
                                            }
                                            break;
                                        case "WEB":
                                            curActivity.dlg.SuccessDialog("Done.");
                                            break;
                                        case "USB":
                                            SparseArray<String> respPrint = MP.printLabelUsb("^XA\n" +
                                                    "~TA000\n" +
                                                    "~JSN\n" +
                                                    "^LT0\n" +
                                                    "^MNW\n" +
                                                    "^MTT\n" +
                                                    "^PON\n" +
                                                    "^PMN\n" +
                                                    "^LH0,0\n" +
                                                    "^JMA\n" +
                                                    "^PR6,6\n" +
                                                    "~SD15\n" +
                                                    "^JUS\n" +
                                                    "^LRN\n" +
                                                    "^CI27\n" +
                                                    "^PA0,1,1,0\n" +
                                                    "^XZ\n" +
                                                    "^XA\n" +
                                                    "^MMT\n" +
                                                    "^PW609\n" +
                                                    "^LL200\n" +
                                                    "^LS0\n" +
                                                    "^FO239,9^GFA,649,1776,16,:Z64:eJyVVEuK3DAQLde4wWhgcCC9F14ZHSErLeYAPZADFVk1OoXwqtAR5kQhp4jUkqxPlCaphXH186tX9VQtgBDEBE3oJlOwNfna4YIccJXPoKeSIQhQL64VqHBBghgLfw78S1FAiXZHiw11rirckfY3FqXCBHqGy5latFLYBvf865pQYLIs6FvCg7DWX+GaOpC+fSsVKZuHj8+P3L4fgHcFv2hJ7Qf+Or3n9glBymDAXs2/TslE6Z2jnfmN8WcGtS8w68sty0sprbKv9pT33C9wjfJ++mXZWdFnVV7r73CLrztIsUjLL7bCYbplfwQtPwiQFzrVy9MfHuyYfBrFcvcFHi9wTl+HcNDMXR98+uDe/aK7XA2F/zG27TnO7Bw95T+v4Ixp+tf/yff6eS+54+vElzFF2zLjHrIxie96fqsvXPsPXIs+hequ9SGfY+Yrj3cNPEIZYyiWbw6y56OK/CR7rsGS/A/69RWSBxHZAI93V0jEjYk8Fwfo9w/rAQZ85MhD1xow5xaObTuOSB8a4Od3zrhHMIwPQIX4C39xJUZ4MOA4Ik4DHE3hd1D04jj1+U82ROPG8jo18Ey+bqChlVBJP5dPK3BeBMINy5cyx6OB0t3afhgL1MO9d3vgZz/S629iiMDs:1CB7\n" +
                                                    "^FT252,156^A0N,23,23^FH\\^CI28^FDGenesis^FS^CI27\n" +
                                                    "^PQ1,0,1,Y\n" +
                                                    "^XZ\n", device.DEVICE_PRODUCT_ID, device.DEVICE_VENDOR_ID);
                                            printCheck = Utils.Number_Map_String(respPrint, 0).equalsIgnoreCase("0");
                                            if (printCheck) {
                                                curActivity.dlg.SuccessDialog("Done.");
                                            } else {
                                                curActivity.dlg.ErrorDialog(Utils.Number_Map_String(respPrint, 1));
                                            }
                                            break;
                                        case "AP80":
                                            curActivity.dlg.SuccessDialog("Done.");
                                            break;
                                        case "SUNMI":
                                            curActivity.dlg.SuccessDialog("Done.");
                                            break;
                                        case "ZEB_NET":
                                            curActivity.dlg.SuccessDialog("Done.");
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (rCode.equalsIgnoreCase("2")) {
                                    curActivity.dlg.ErrorDialog(rMsg);
                                } else {
                                    curActivity.dlg.ErrorDialog(rMsg);
                                }
                            } catch (Throwable error) {
                                curActivity.dlg.ErrorDialog(error.getMessage());
                            }
                            try{
                                // closeAll follows every handled label result, and its exceptions
                                // are swallowed.
                                MP.closeAll();
                            }catch (Exception er){
                                er.fillInStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Only throwables the callable did not catch reach here; the helper is
                            // closed in the same way.
                            curActivity.dlg.ErrorDialog(error.getMessage());
                            try{
                                MP.closeAll();
                            }catch (Exception er){
                                er.fillInStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Throwable e) {
            // Catches failures raised while setting up the stream; errors inside the stream are
            // reported by the observer.
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

}
