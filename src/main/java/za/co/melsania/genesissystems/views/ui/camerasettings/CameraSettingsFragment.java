/*
 * Displays and edits six system camera parameters, numbers 50 to 55 under the "SYS", "SYS" keys in
 * the app database, and writes them back. onCreateView sets curActivity, a dialog helper and myDB
 * before SetupControls runs, because the wiring, reset and save all use them. SetupControls binds
 * the controls, hooks up the save and restore-defaults buttons, then calls reset to fill the form
 * from the database. Save and restore-defaults both re-run GENESIS.ini after writing. onDestroy
 * closes the database.
 */
package za.co.melsania.genesissystems.views.ui.camerasettings;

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
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;

public class CameraSettingsFragment extends CoreFragment {

    /**
     * Bound in SetupControls; they stay null when onCreateView finds no activity, and reset and
     * GeneralSave dereference them without checks.
     */
    private TextInputEditText edtCompressQuality, edtMaxFileSize, edtImageHeight, edtImageWidth;
    private Switch swtPhotoCompress;
    private Spinner spCameraTypes;

    /**
     * Expects curActivity and myDB to be set already. The reset call at the end loads the stored
     * values, so the form is filled as soon as the view is created.
     */
    void SetupControls(View view) {
        spCameraTypes = view.findViewById(R.id.spCameraTypes);
        edtCompressQuality = view.findViewById(R.id.edtCompressQuality);
        edtMaxFileSize = view.findViewById(R.id.edtMaxFileSize);
        Button btnOkImageParam = view.findViewById(R.id.btnOkImageParam);
        edtImageHeight = view.findViewById(R.id.edtImageHeight);
        edtImageWidth = view.findViewById(R.id.edtImageWidth);
        swtPhotoCompress = view.findViewById(R.id.swtPhotoCompress);
        btnOkImageParam.setOnClickListener(v -> GeneralSave());

        Button btnReset = view.findViewById(R.id.btnReset);
        // Restores camera params 50-55 from the bundled default database
        btnReset.setOnClickListener(v -> {
            // The try-with-resources closes the asset stream on success and on a parse or update
            // failure; any exception lands in the catch, which shows its message in an error
            // dialog.
            try (InputStream is = curActivity.getAssets().open("db/coredb.xml")) {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbf.newDocumentBuilder();

                Document xmlDocument =  builder.parse(is);

                XPath xPath =  XPathFactory.newInstance().newXPath();
                // Matches every RECORDS element under any DATABASE element; the loops below go
                // RECORDS, then each table element, then each row element whose attributes hold
                // one parameter.
                String expression = "//DATABASE/RECORDS";

                NodeList records =  (NodeList) xPath.evaluate(expression, xmlDocument, XPathConstants.NODESET);

                for(int k = 0; k < records.getLength(); k++)
                {
                    Node record = records.item(k);
                    NodeList children = record.getChildNodes();

                    for(int i = 0;i < children.getLength();i++)
                    {
                        Node n = children.item(i);
                        if(n!=null) {
                            // Only element nodes are followed, so whitespace text between tags is
                            // skipped at both levels.
                            if (n.getNodeType() == Node.ELEMENT_NODE) {
                                String name = n.getNodeName();
                                if (name != null) {
                                    NodeList attributes = n.getChildNodes();
                                    for (int j = 0; j < attributes.getLength(); j++) {
                                        Node aNode = attributes.item(j);
                                        if (aNode != null) {
                                            if (aNode.getNodeType() == Node.ELEMENT_NODE) {
                                                Element el = (Element) aNode;
                                                // Rows under every table are visited, but only those
                                                // inside a TEMP_PARAMS element are read.
                                                if (name.equals("TEMP_PARAMS")) {
                                                    int ParamNum = Utils.String2Int(el.getAttribute("num"));
                                                    String ParamName = el.getAttribute("name");
                                                    String ParamValue = el.getAttribute("value");
                                                    String FieldType = el.getAttribute("fieldtype");
                                                    String FieldDetails = el.getAttribute("fielddetails");
                                                    String IsSystem = el.getAttribute("issystem");

                                                    // Only these six numbers are restored. For example,
                                                    // a row with num "53" overwrites parameter 53's
                                                    // value, name, field type, details and system flag,
                                                    // while a row with num "12" is ignored.
                                                    int[] _v = new int[]{50, 51, 52, 53, 54, 55};
                                                    boolean contains = Utils.containsValue(_v, ParamNum);
                                                    if (contains) {
                                                        // If getAppParam returns null, the assignment below
                                                        // throws and the outer catch stops the restore; rows
                                                        // already updated keep their new values and
                                                        // GENESIS.ini is not re-run.
                                                        AppParam appParam = myDB.getAppParam("SYS", "SYS", ParamNum);
                                                        appParam.ParamValue = ParamValue;
                                                        appParam.ParamName = ParamName;
                                                        appParam.FieldType = FieldType;
                                                        appParam.FieldDetails = FieldDetails;
                                                        appParam.IsSystem = IsSystem;
                                                        myDB.updateAppParam(appParam, "");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }


                    }
                }

                GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                // Both the close and error callbacks call reset, so the form shows the restored
                // values however the dialog ends.
                curActivity.dlg.SuccessDialog("Reset complete.", new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        reset();
                    }

                    @Override
                    public void onError(Throwable t) {
                        reset();
                    }
                });
            }
            catch (Exception ex) {
                curActivity.dlg.ErrorDialog(ex.getMessage());
                ex.fillInStackTrace();
            }
        });
        // The button is shown only when the current user code equals an entry of GENESIS.bad_user,
        // ignoring case; otherwise GONE removes it from the layout entirely.
        if(Arrays.stream(GENESIS.bad_user).anyMatch(item -> item.equalsIgnoreCase(GENESIS.CURRENT_USERCODE)))
            btnReset.setVisibility(View.VISIBLE);
        else
            btnReset.setVisibility(View.GONE);
        reset();
    }

    /**
     * Each control is filled only when its parameter exists, and its input type comes from that
     * parameter's FieldDetails. Controls are filled in the order width, height, quality, max size,
     * camera type, compress. An exception stops the remaining ones silently and leaves earlier
     * ones filled.
     */
    void reset(){
        try {
            AppParam CameraType = myDB.getAppParam("SYS", "SYS", 50);
            AppParam CompressPhoto = myDB.getAppParam("SYS", "SYS", 51);
            AppParam ImageMaxFileSize = myDB.getAppParam("SYS", "SYS", 52);
            AppParam ImageQuality = myDB.getAppParam("SYS", "SYS", 53);
            AppParam ImageWidth = myDB.getAppParam("SYS", "SYS", 54);
            AppParam ImageHeight = myDB.getAppParam("SYS", "SYS", 55);

            if (ImageWidth != null) {
                Utils.SetInputType(edtImageWidth, ImageWidth.FieldDetails);
                edtImageWidth.setText(ImageWidth.ParamValue);
            }

            if (ImageHeight != null) {
                Utils.SetInputType(edtImageHeight, ImageHeight.FieldDetails);
                edtImageHeight.setText(ImageHeight.ParamValue);
            }

            if (ImageQuality != null) {
                Utils.SetInputType(edtCompressQuality, ImageQuality.FieldDetails);
                edtCompressQuality.setText(ImageQuality.ParamValue);
            }

            if (ImageMaxFileSize != null) {
                Utils.SetInputType(edtMaxFileSize, ImageMaxFileSize.FieldDetails);
                edtMaxFileSize.setText(ImageMaxFileSize.ParamValue);
            }

            if (CameraType != null) {
                // Parameter 50's FieldDetails is a semicolon-separated list of spinner options,
                // e.g. "A;B;C" gives three entries. The stored value is looked up in that list to
                // choose the selected position.
                String[] details = CameraType.FieldDetails.split(";");
                Utils.SetInputType(curActivity, spCameraTypes, details);
                int index = Utils.getIndex(details, CameraType.ParamValue);
                spCameraTypes.setSelection(index);
            }

            if (CompressPhoto != null) {
                // Only "Y", in any case, turns the switch on; any other value leaves it off,
                // matching the "Y"/"N" that GeneralSave writes.
                swtPhotoCompress.setChecked(CompressPhoto.ParamValue.equalsIgnoreCase("Y"));
            }

        }
        catch (Exception ex)
        {
            ex.fillInStackTrace();
        }
    }

    /**
     * Reads all six control values first, then writes parameters 50 to 55 in order. The first
     * update that returns false shows an error and returns: earlier parameters stay saved, later
     * ones are untouched, and GENESIS.ini runs only after all six succeed.
     */
    void GeneralSave() {
        try {
            // requireNonNull throws if a field returns no Editable; the catch below reports it in
            // an error dialog.
            String h = Objects.requireNonNull(edtImageHeight.getText()).toString();
            String w = Objects.requireNonNull(edtImageWidth.getText()).toString();
            String quality = Objects.requireNonNull(edtCompressQuality.getText()).toString();
            String maxSize = Objects.requireNonNull(edtMaxFileSize.getText()).toString();
            // When the spinner has no selection, an empty string is passed to StripCode instead of
            // calling toString on null.
            String type = Utils.StripCode(spCameraTypes.getSelectedItem() != null ? spCameraTypes.getSelectedItem().toString() : "");
            String compress = swtPhotoCompress.isChecked() ? "Y" : "N";
            if(!myDB.updateAppParam("SYS","SYS",50,type)){curActivity.dlg.ErrorDialog("Couldn't save Camera Type. Please try again.");return;}
            if(!myDB.updateAppParam("SYS","SYS",51,compress)){curActivity.dlg.ErrorDialog("Couldn't save Compress Image. Please try again.");return;}
            if(!myDB.updateAppParam("SYS","SYS",52,maxSize)){curActivity.dlg.ErrorDialog("Couldn't save Image Max File Size. Please try again.");return;}
            if(!myDB.updateAppParam("SYS","SYS",53,quality)){curActivity.dlg.ErrorDialog("Couldn't save Image Quality. Please try again.");return;}
            if(!myDB.updateAppParam("SYS","SYS",54,w)){curActivity.dlg.ErrorDialog("Couldn't save Image Width. Please try again.");return;}
            if(!myDB.updateAppParam("SYS","SYS",55,h)){curActivity.dlg.ErrorDialog("Couldn't save Image Height. Please try again.");return;}

            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
            curActivity.dlg.SuccessDialog("Camera settings saved.");
        }
        catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_camera_settings, container, false);
        // If the fragment is not attached, getActivity gives null; the screen then only shows a
        // toast and no controls are bound or loaded.
        curActivity = (MyAppActivity) getActivity();

        if (curActivity != null) {
            curActivity.setTitle("Camera Settings");
            // A new DialogUtils is set on the activity each time the view is built; the save,
            // restore and error paths all show their dialogs through curActivity.dlg.
            curActivity.dlg = new DialogUtils(curActivity);
            myDB = hubDB.getInstance(curActivity);
            loadHeader_Controls(root);
            SetupControls(root);
        } else
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        return root;
    }

    @Override
    public void onDestroy() {
        // Exceptions from close are swallowed, including when myDB was never set because no
        // activity was available at view creation.
        super.onDestroy();
        try {
            myDB.close();
        }
        catch (Exception ex)
        {
            ex.fillInStackTrace();
        }
    }
}
