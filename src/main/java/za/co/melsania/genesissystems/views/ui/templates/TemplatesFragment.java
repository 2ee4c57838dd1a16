/*
 * Shows the print label templates stored in the local database, filtered by a type spinner, and
 * lets the user preview, delete and create them. onCreateView binds the controls, and spinner
 * changes, swipe refresh, returns from the file picker and saves all lead to DisplayResults.
 * DisplayResults rebuilds the list adapter from myDB and wires preview and delete into each card.
 * New templates come from NewTemplate: either a blank form opened by ManipulateTemplate, or a
 * picked file that launchActivity's callback hands to ManipulateFile, which reads it and opens the
 * same form. Every path uses curActivity, its dlg helper and myDB, so onCreateView must have set
 * them first.
 */
package za.co.melsania.genesissystems.views.ui.templates;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.SysPrintTemplate;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerSysPrintTemplateAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class TemplatesFragment extends CoreFragment {

    /**
     * Bound by loadEmpty_Controls; ShowRecords rewrites its text on every call.
     */
    private TextView MessageEmpty;
    /**
     * Container shown instead of the list when the selected type has no templates; ShowRecords
     * swaps its visibility with listDoc's.
     */
    private View EmptyView;
    /**
     * Filter for the list: DisplayResults strips its selected item's text with Utils.StripCode and
     * passes the result to myDB.getSysPrintTemplates.
     */
    private Spinner spType;
    /**
     * Card list whose adapter is replaced by a new one on every DisplayResults pass.
     */
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created,
     * which the AndroidX result API requires; NewTemplate uses it to start the file picker.
     */
    final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        // Only RESULT_OK is handled, so a cancelled pick leaves the list as it is
                        // and shows no message.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                Uri selectedImageUri = data.getData();
                                Bundle bundle = data.getExtras();

                                // Both default to empty so that a result without extras selects no
                                // case below and shows no dialog.
                                String sStatus = "";
                                String sMessage = "";
                                if (bundle != null) {
                                    // If a key is present but maps to null, getString returns
                                    // null; requireNonNull below then throws and the catch shows
                                    // the error dialog.
                                    if(bundle.containsKey("Status")){
                                        sStatus = bundle.getString("Status");
                                    }
                                    if(bundle.containsKey("Message")){
                                        sMessage = bundle.getString("Message");
                                    }
                                    // Checked after "Message", so when a result carries both keys
                                    // the "MSG" text is the one shown.
                                    if(bundle.containsKey("MSG")){
                                        sMessage = bundle.getString("MSG");
                                    }
                                }

                                // The status is lowercased before matching, so "X" also closes the
                                // host activity; any other status, including empty, shows nothing.
                                switch (Objects.requireNonNull(sStatus).toLowerCase()){
                                    case "x":
                                        // Execution goes on after finishing, so a returned file is
                                        // still loaded and the list still refreshed.
                                        curActivity.finish();
                                        break;
                                    // Status "10" is matched only so that it deliberately produces
                                    // no dialog.
                                    case "10":
                                        break;
                                    case "0":
                                        if(!sMessage.isEmpty()){
                                            curActivity.dlg.SuccessDialog(sMessage);
                                        }
                                        break;
                                    case "1":
                                        if(!sMessage.isEmpty()){
                                            curActivity.dlg.ErrorDialog(sMessage);
                                        }
                                        break;
                                }

                                // A file picked through ACTION_GET_CONTENT comes back as the
                                // intent's data Uri; its text is read and opened in the template
                                // editor.
                                if (selectedImageUri != null){
                                    ManipulateFile(selectedImageUri);
                                }
                            }
                            // Runs for every OK result, even when the intent carried no data.
                            DisplayResults();
                        }
                    } catch (Exception ex){
                        // Any exception from the steps above, including the null status case, ends
                        // here as an error dialog.
                        curActivity.dlg.ErrorDialog(ex.getMessage());
                    }
                }
            });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_templates, container, false);

        // The cast throws if the host activity is not a MyAppActivity; a null host falls to the
        // toast below.
        curActivity = (MyAppActivity) getActivity();
        if(curActivity != null){
            // The dialog helper is created once and kept on the activity, since every method here
            // reports through curActivity.dlg.
            curActivity.setTitle("Templates");

            //Check if we need to initialize the DialogUtils Class
            if(curActivity.dlg == null){
                curActivity.dlg = new DialogUtils(curActivity);
            }


            //Load the database
            myDB = hubDB.getInstance(curActivity);

            // The empty view must be bound before the main controls, because loadMain_Controls
            // wires the spinner to DisplayResults, which calls ShowRecords and needs EmptyView and
            // MessageEmpty.
            loadHeader_Controls(v);
            loadEmpty_Controls(v);
            loadMain_Controls(v);

        } else {
            // In this branch no controls are bound, yet the inflated view is still returned.
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Closing the database handle obtained in onCreateView; any failure is swallowed so
            // the fragment still finishes being destroyed.
            myDB.close();
        }catch (Exception ex){
            ex.fillInStackTrace();
        }
    }

    /**
     * Binds the empty-state container and its message text for ShowRecords.
     */
    void loadEmpty_Controls(View v){
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);
    }

    /**
     * Binds the list, filter and refresh controls and attaches their listeners; failures are
     * reported as a toast rather than through the dialog helper.
     */
    void loadMain_Controls(View v) {
        try {
            //Load controls
            spType = (Spinner) v.findViewById(R.id.spType);
            listDoc = (RecyclerView) v.findViewById(R.id.lstEvents);
            swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);

            FloatingActionButton btnAdd = (FloatingActionButton) v.findViewById(R.id.btnAdd);
            // The add button opens the dialog that chooses between manual entry and loading a
            // file.
            btnAdd.setOnClickListener(btn -> {
                NewTemplate();
            });

            // Flexbox layout places the template cards in rows that wrap onto new lines and are
            // centred horizontally.
            FlexboxLayoutManager manager = new FlexboxLayoutManager(v.getContext());
            manager.setFlexDirection(FlexDirection.ROW);
            manager.setFlexWrap(FlexWrap.WRAP);
            manager.setJustifyContent(JustifyContent.CENTER);
            listDoc.setLayoutManager(manager);

            swipeRefreshLayout.setOnRefreshListener(() -> {
                // The pull-to-refresh spinner is cleared at once, because DisplayResults shows its
                // own "Please wait" status view.
                swipeRefreshLayout.setRefreshing(false);
                DisplayResults();
            });

            spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Every change of type reloads the list with the new filter.
                    DisplayResults();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // No DisplayResults call is made here; the first load depends on the spinner reporting
            // a selection to the listener above.
            spType.setSelection(0);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(getContext(), "Window Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passing true shows the list and hides the empty view; passing false does the reverse.
     * DisplayResults passes whether the query returned any rows.
     */
    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml( "No templates found."));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Small chooser dialog: "manual" opens an empty template form, "select file" starts the system
     * file picker. Both close the chooser first.
     */
    void NewTemplate(){
        GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_new_template);

        //Load Controls

        TextView txtTitle = (TextView) dialog.findViewById(R.id.title);
        Button btnManual = (Button) dialog.findViewById(R.id.btnManual);
        Button btnSelectFile = (Button) dialog.findViewById(R.id.btnSelectFile);

        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view -> dialog.dismiss());

        btnSelectFile.setOnClickListener(view -> {
            dialog.dismiss();

            // GET_CONTENT with the OPENABLE category and any MIME type lets the user pick any
            // document that can be opened as a stream; the result goes to launchActivity's
            // callback.
            Intent Mintent = new Intent(Intent.ACTION_GET_CONTENT);
            Mintent.addCategory(Intent.CATEGORY_OPENABLE);
            Mintent.setType("*/*");

            launchActivity.launch(Mintent);
        });

        btnManual.setOnClickListener(view -> {
            dialog.dismiss();
            // Empty description and body give a blank form with the default sizes set in
            // ManipulateTemplate.
            ManipulateTemplate("", "");
        });

        txtTitle.setText(Utils.fromHtml("New Template"));

        dialog.show();
    }

    /**
     * Opens the edit form for a new template, pre-filled with DESC and Body and default sizes.
     * Preview and Save both copy the form back into the same template object, so values typed
     * before a preview are the ones later saved.
     */
    void ManipulateTemplate(String DESC, String Body){
        try {
            // Defaults for the form: a 7.5 by 2.5 cm label, type LABEL, density 8DPMM, and not a
            // system template, so it can be deleted later.
            final SysPrintTemplate template = new SysPrintTemplate();

            template.BODY = Body;
            template.CM_X = 7.5;
            template.CM_Y =  2.5;
            template.TYPE = "LABEL";
            template.DENSITY = "8DPMM";
            template.IsSystem = false;
            template.DESCRIPTION = DESC;

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_edit_template);

            //Load Controls

            TextView txtTitle = (TextView) dialog.findViewById(R.id.title);
            Button btnPreview = (Button) dialog.findViewById(R.id.buttonPreview);
            Button btnSave = (Button) dialog.findViewById(R.id.button);

            final TextInputEditText txtDesc = (TextInputEditText)dialog.findViewById(R.id.txtDesc);
            // Tapping the field opens the full-screen keyboard. Its result array carries a status
            // in slot 0, a message in slot 1 and the typed text in slot 2; only status "0" writes
            // the text back, and any other status shows the message as an error. The four fields
            // below use the same pattern.
            txtDesc.setOnClickListener(btn -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> KeyboardResult) {
                            String Result = Utils.Number_Map_String(KeyboardResult, 0);//Status Result
                            String Message = Utils.Number_Map_String(KeyboardResult, 1);//MSG Result
                            String Text = Utils.Number_Map_String(KeyboardResult, 2);//Value Result

                            if(Result.equalsIgnoreCase("0")){
                                txtDesc.setText(Text);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable E) {
                            curActivity.dlg.ErrorDialog(E.getMessage());
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            });

            // Same keyboard pattern, for the unique code that Save requires and checks against
            // existing templates.
            final TextInputEditText txtCode = (TextInputEditText)dialog.findViewById(R.id.txtCode);
            txtCode.setOnClickListener(btn -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> KeyboardResult) {
                            String Result = Utils.Number_Map_String(KeyboardResult, 0);//Status Result
                            String Message = Utils.Number_Map_String(KeyboardResult, 1);//MSG Result
                            String Text = Utils.Number_Map_String(KeyboardResult, 2);//Value Result

                            if(Result.equalsIgnoreCase("0")){
                                txtCode.setText(Text);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable E) {
                            curActivity.dlg.ErrorDialog(E.getMessage());
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            });

            // Same keyboard pattern for the label body text, which is what LabelPreview renders.
            final TextInputEditText txtBody = (TextInputEditText)dialog.findViewById(R.id.txtBody);
            txtBody.setOnClickListener(btn -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtBody, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> KeyboardResult) {
                            String Result = Utils.Number_Map_String(KeyboardResult, 0);//Status Result
                            String Message = Utils.Number_Map_String(KeyboardResult, 1);//MSG Result
                            String Text = Utils.Number_Map_String(KeyboardResult, 2);//Value Result

                            if(Result.equalsIgnoreCase("0")){
                                txtBody.setText(Text);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable E) {
                            curActivity.dlg.ErrorDialog(E.getMessage());
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            });

            // Same keyboard pattern; the text is parsed back with Utils.String2Float on preview
            // and save.
            final TextInputEditText txtCMX = (TextInputEditText)dialog.findViewById(R.id.txtCMX);
            txtCMX.setOnClickListener(btn -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCMX, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> KeyboardResult) {
                            String Result = Utils.Number_Map_String(KeyboardResult, 0);//Status Result
                            String Message = Utils.Number_Map_String(KeyboardResult, 1);//MSG Result
                            String Text = Utils.Number_Map_String(KeyboardResult, 2);//Value Result

                            if(Result.equalsIgnoreCase("0")){
                                txtCMX.setText(Text);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable E) {
                            curActivity.dlg.ErrorDialog(E.getMessage());
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            });

            // Same keyboard pattern for the label height in centimetres.
            final TextInputEditText txtCMY = (TextInputEditText)dialog.findViewById(R.id.txtCMY);
            txtCMY.setOnClickListener(btn -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCMY, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> KeyboardResult) {
                            String Result = Utils.Number_Map_String(KeyboardResult, 0);//Status Result
                            String Message = Utils.Number_Map_String(KeyboardResult, 1);//MSG Result
                            String Text = Utils.Number_Map_String(KeyboardResult, 2);//Value Result

                            if(Result.equalsIgnoreCase("0")){
                                txtCMY.setText(Text);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable E) {
                            curActivity.dlg.ErrorDialog(E.getMessage());
                        }
                    });
                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            });

            // These locals are the dialog's spinners and shadow the fragment's spType filter
            // inside this method.
            final Spinner spType = (Spinner) dialog.findViewById(R.id.spType);
            final Spinner spDENSITY = (Spinner) dialog.findViewById(R.id.spDENSITY);


            //Button Events

            ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog.dismiss());

            //Load Data

            txtDesc.setText(template.DESCRIPTION);
            txtCode.setText(template.CODE);
            txtBody.setText(template.BODY);
            txtCMX.setText(String.valueOf(template.CM_X));
            txtCMY.setText(String.valueOf(template.CM_Y));

            // The type spinner always starts at its first entry, whatever template.TYPE holds.
            spType.setSelection(0);

            // Maps the density to its spinner position; with the default "8DPMM" the second entry
            // (index 1) is selected. Any other value leaves the spinner where it is.
            switch (template.DENSITY.toUpperCase()){
                case "6DPMM": spDENSITY.setSelection(0); break;
                case "8DPMM": spDENSITY.setSelection(1); break;
                case "12DPMM": spDENSITY.setSelection(2); break;
                case "24DPMM": spDENSITY.setSelection(3); break;
            }

            // The preview copies the current form into the template object first, so it renders
            // what is on screen and not the defaults.
            btnPreview.setOnClickListener(view -> {
                try {
                    template.BODY = String.valueOf(txtBody.getText());
                    template.CM_X = Utils.String2Float(String.valueOf(txtCMX.getText()));
                    template.CM_Y =  Utils.String2Float(String.valueOf(txtCMY.getText()));
                    // Spinner entries are passed through Utils.StripCode before being stored, the
                    // same way the list filter reads its spinner.
                    template.TYPE = Utils.StripCode(spType.getSelectedItem().toString());
                    template.DENSITY = Utils.StripCode(spDENSITY.getSelectedItem().toString());
                    template.CODE = String.valueOf(txtCode.getText());
                    template.DESCRIPTION = String.valueOf(txtDesc.getText());

                    // A blank description is stored as "Unknown" so the preview title and the
                    // saved record are never empty.
                    if(template.DESCRIPTION.isEmpty()){
                        template.DESCRIPTION = "Unknown";
                    }

                    curActivity.dlg.StatusView(true, "Please wait...");

                    //Load template image
                    Observable.fromCallable(() -> {
                        try {
                            // Setting 39 comes from the in-memory GENESIS.SYSTEM_SETTINGS map
                            // here, with an empty default; the list preview in DisplayResults
                            // reads the same setting from the database instead.
                            String sHex = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 39), "");

                            // Both sizes are converted with Utils.CM2INCH before being handed to
                            // LabelPreview together with the lowercased density.
                            double nmmx = Utils.CM2INCH(template.CM_X);
                            double nmmy = Utils.CM2INCH(template.CM_Y);
                            String sden = template.DENSITY.toLowerCase();

                            return Utils.LabelPreview(template.BODY, sHex, sden, nmmx, nmmy);
                        }catch (Exception ex) {
                            ex.fillInStackTrace();
                        }
                        // In RxJava 3 a null returned from fromCallable is delivered to onError as
                        // a NullPointerException, so a failed render ends in the generic "Couldn't
                        // generate" message rather than in onNext.
                        return null;}).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Bitmap>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                }
                                @Override
                                public void onNext(@NonNull Bitmap bmplb) {
                                    // The status view is hidden before either outcome is shown.
                                    curActivity.dlg.StatusView(false, "");

                                    try {
                                            if(bmplb != null){
                                                    // The bitmap is shown in its own image dialog on top
                                                    // of the edit form, which stays open underneath.
                                                    GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                                    dialog.setContentView(R.layout.dialog_img);

                                                    //Load Controls
                                                    TextView txtTitle = (TextView) dialog.findViewById(R.id.title);
                                                    ImageView imgPreview = (ImageView) dialog.findViewById(R.id.imgPreview);

                                                    ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
                                                    btnClose.setOnClickListener(btn -> dialog.dismiss());

                                                    imgPreview.setImageBitmap(bmplb);

                                                    txtTitle.setText(Utils.fromHtml("Template: " + template.DESCRIPTION));
                                                    dialog.show();
                                            } else {
                                                curActivity.dlg.ErrorDialog("Couldn't load the preview. Please try again.");
                                            }
                                        }catch (Exception ex){

                                            curActivity.dlg.ErrorDialog(ex.getMessage());
                                        }
                                }
                                @Override
                                public void onError(@NonNull Throwable e) {
                                    // Any render failure shows the same fixed text and not the
                                    // exception message.
                                    curActivity.dlg.StatusView(false, "");
                                    curActivity.dlg.ErrorDialog("Couldn't generate the preview. Please try again."); }
                                @Override
                                public void onComplete() { }
                            });

                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                    ex.fillInStackTrace();
                }
            });

            // Save reads the form again on its own rather than relying on an earlier preview.
            btnSave.setOnClickListener(view -> {
                try {
                    template.BODY = String.valueOf(txtBody.getText());
                    template.CM_X =  Utils.String2Float(String.valueOf(txtCMX.getText()));
                    template.CM_Y =  Utils.String2Float(String.valueOf(txtCMY.getText()));
                    template.TYPE = Utils.StripCode(spType.getSelectedItem().toString());
                    template.DENSITY = Utils.StripCode(spDENSITY.getSelectedItem().toString());
                    template.CODE = String.valueOf(txtCode.getText());
                    template.DESCRIPTION = String.valueOf(txtDesc.getText());

                    if(template.DESCRIPTION.isEmpty()){
                        template.DESCRIPTION = "Unknown";
                    }

                    // A code is required; with an empty code the field shows an inline error and
                    // nothing is written.
                    if(!template.CODE.isEmpty()) {
                        // A stored template with the same code blocks the save, so this form only
                        // creates new templates and never overwrites an existing one.
                        SysPrintTemplate profile = myDB.getSysPrintTemplate(template.CODE);
                        if (profile != null && profile.CODE != null) {
                            txtCode.setError("Code Already Exists!");
                            txtCode.requestFocus();
                        } else {
                            // On success the list is reloaded and the form closed; on failure the
                            // form stays open so the input is not lost.
                            if (myDB.updateSysPrintTemplate(template)) {
                                curActivity.dlg.SuccessDialog("Template saved.");

                                DisplayResults();
                                dialog.dismiss();

                            } else {
                                curActivity.dlg.ErrorDialog("Couldn't save the template. Please try again.");
                            }
                        }
                    } else {
                        txtCode.setError("Please enter a code.");
                        txtCode.requestFocus();
                    }

                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                    ex.fillInStackTrace();
                }
            });

            txtTitle.setText(Utils.fromHtml("New Template"));

            dialog.show();
        }catch (Exception ex){
            // Errors while building the form are shown as a dialog and no form appears.
            curActivity.dlg.ErrorDialog(ex.getMessage());
            ex.fillInStackTrace();
        }
    }

    /**
     * Reads the picked document as text and opens it in the edit form, using the file's name as
     * the description.
     */
    void ManipulateFile(Uri uri){
        BufferedReader reader = null;
        String line = "";
        try {
            // If the resolver returns a null stream, the InputStreamReader constructor throws
            // NullPointerException, which is not caught here and reaches the catch in
            // launchActivity's callback.
            InputStream in = curActivity.getContentResolver().openInputStream(uri);

            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();

            //Read the file
            while ((line = reader.readLine()) != null) sb.append(line);

            //Load into the template screen...
            ManipulateTemplate(Utils.getFileName(curActivity, uri), sb.toString());

        } catch (IOException ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
            ex.fillInStackTrace();
        } finally {
            // Closing the reader also closes the underlying stream; a close failure is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.fillInStackTrace();
                }
            }
        }
    }

    /**
     * Reloads the list for the type selected in spType and rebuilds the adapter and its click
     * handlers. Needs loadMain_Controls and loadEmpty_Controls to have run.
     */
    void DisplayResults(){
        curActivity.dlg.StatusView(true, "Please wait...");

        //Load templates...
        Observable.fromCallable(() -> {
            // The background step only builds a "0"/"Ready" status map; the database query itself
            // runs in onNext on the main thread.
            SparseArray<String> sMapReturn = new SparseArray<>();
            try {
                sMapReturn.put(0, "0");
                sMapReturn.put(1, "Ready");

                return sMapReturn;
            } catch (Exception e) {
                e.fillInStackTrace();
                sMapReturn.put(0, "E-0006");
                sMapReturn.put(1, e.getMessage());
                return sMapReturn;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }
            @Override
            public void onNext(@NonNull SparseArray<String> sMapReturn) {
                // The status view is hidden before the query, so it does not stay up while the
                // rows load.
                curActivity.dlg.StatusView(false, "");
                try {
                    String Type = Utils.StripCode(spType.getSelectedItem().toString());
                    // The new adapter and all three handlers share this list and look templates up
                    // by adapter position.
                    List<SysPrintTemplate> profileList = myDB.getSysPrintTemplates(Type);

                    RecyclerSysPrintTemplateAdapter adapter = new RecyclerSysPrintTemplateAdapter(profileList);

                    listDoc.setAdapter(adapter);
                    adapter.setOnClickListner(new RecyclerSysPrintTemplateAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View buttonView, int position) {
                            // Tapping a card renders that template's preview off the main thread,
                            // in the same way as the edit form's preview.
                            SysPrintTemplate template = profileList.get(position);
                            try {
                                if (template != null) {
                                    curActivity.dlg.StatusView(true, "Please wait...");

                                    //Load template image
                                    Observable.fromCallable(() -> {
                                            try {
                                                String sHex = "";
                                                // Here setting 39 comes from the database parameter
                                                // ("SYS", "SYS", 39), and "N" is used when that row
                                                // is missing.
                                                AppParam param = myDB.getAppParam("SYS", "SYS", 39);
                                                if(param == null) {
                                                    sHex = "N";
                                                } else {
                                                    sHex = param.ParamValue;
                                                }
                                                double nmmx = Utils.CM2INCH(template.CM_X);
                                                double nmmy = Utils.CM2INCH(template.CM_Y);
                                                String sden = template.DENSITY.toLowerCase();

                                                return Utils.LabelPreview(template.BODY, sHex, sden, nmmx, nmmy);
                                            }catch (Exception ex) {
                                                ex.fillInStackTrace();
                                            }
                                            // As in the edit preview, a null result reaches
                                            // onError in RxJava 3, which here shows the
                                            // exception's own message.
                                            return null;}).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<Bitmap>() {
                                                @Override
                                                public void onSubscribe(@NonNull Disposable d) {
                                                }
                                                @Override
                                                public void onNext(@NonNull Bitmap bmplb) {
                                                    curActivity.dlg.StatusView(false, "");

                                                    try {
                                                        if(bmplb != null){
                                                            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                                            dialog.setContentView(R.layout.dialog_img);

                                                            //Load Controls
                                                            TextView txtTitle = (TextView) dialog.findViewById(R.id.title);
                                                            ImageView imgPreview = (ImageView) dialog.findViewById(R.id.imgPreview);

                                                            ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
                                                            btnClose.setOnClickListener(btn -> dialog.dismiss());

                                                            imgPreview.setImageBitmap(bmplb);

                                                            txtTitle.setText(Utils.fromHtml("Template: " + template.DESCRIPTION));
                                                            dialog.show();
                                                        } else {
                                                            curActivity.dlg.ErrorDialog("Couldn't load the preview. Please try again.");
                                                        }
                                                    }catch (Exception ex){
                                                        curActivity.dlg.ErrorDialog(ex.getMessage());
                                                    }
                                                }
                                                @Override
                                                public void onError(@NonNull Throwable e) {
                                                    curActivity.dlg.StatusView(false, "");
                                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                                }
                                                @Override
                                                public void onComplete() {
                                                }
                                            });
                                } else {
                                    curActivity.dlg.StatusView(false, "");
                                }
                            } catch (Exception ex) {
                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }
                        }

                        @Override
                        public void onEditClick(View buttonView, int position) {
                            // Only the null case is handled: it hides the status view, and no edit
                            // form is opened.
                            SysPrintTemplate template = profileList.get(position);
                            try {
                                if (template == null) {
                                    curActivity.dlg.StatusView(false, "");
                                }
                            } catch (Exception ex) {
                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }
                        }

                        @Override
                        public void onDeleteClick(View buttonView, int position) {
                            SysPrintTemplate template = profileList.get(position);
                            try {
                                if (template != null) {
                                    // System templates are skipped without any message; other
                                    // templates are deleted at once, with no confirmation, and the
                                    // list is reloaded.
                                    if(!template.IsSystem){
                                        myDB.deleteSysPrintTemplate(template.RecID);
                                        DisplayResults();
                                    }

                                } else {
                                    curActivity.dlg.StatusView(false, "");
                                }
                            } catch (Exception ex) {
                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }
                        }

                    });

                    // An empty result switches to the "No templates found." view; any rows show
                    // the list.
                    boolean bShow = !profileList.isEmpty();
                    ShowRecords(bShow);

                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(ex.getMessage());
                }
            }
            @Override
            public void onError(@NonNull Throwable e) {
                // Reports a failure of the background step; the status view is not hidden on this
                // path.
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
            @Override
            public void onComplete() {
            }
        });
    }
}
