/*
 * Shows one store branch's details in editable fields and saves the edits to the local database.
 * onCreate prepares the session and database, then runs DB_INI on a background executor and posts
 * control setup back to the main thread. The last step of that setup is SetupPage, which loads a
 * branch on an io thread if none came in the intent, then hands it to RefreshMethod to fill the
 * fields. The map button returns coordinates through launchActivity, and the Done button runs
 * SaveRecord, which validates, updates the branch, records a trigger and schedules server work.
 * curBranch is the state all of these share, and it is written from background threads as well as
 * the main thread.
 */
package za.co.melsania.genesissystems.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;

/**
 * Lifecycle order matters: the fields exist only after loadMain_Controls runs, so any method that
 * reads them depends on that posted setup having finished.
 */
public class MyStoreActivity extends CoreActivity {
    /**
     * The thirteen inputs map one to one onto SysBranch fields, both in RefreshMethod and in
     * SaveRecord.
     */
    private TextInputEditText txtName;
    private TextInputEditText txtShortname;
    private TextInputEditText txtAddress1;
    private TextInputEditText txtAddress2;
    private TextInputEditText txtAddress3;
    private TextInputEditText txtAddress4;
    private TextInputEditText txtLongitude;
    private TextInputEditText txtLatitude;
    private TextInputEditText txtEmail;
    private TextInputEditText txtPhone;
    private TextInputEditText txtRegNo;
    private TextInputEditText txtVATNo;
    private TextInputEditText txtGenChatCo;
    /**
     * The branch being edited. It is set from the "BRANCH" intent extra in DB_INI or by
     * SetupPage's fallback lookup; while it is null, RefreshMethod leaves the screen.
     */
    SysBranch curBranch;
    TextView txtHeader;
    /**
     * Holds SetupPage's subscription so onDestroy can cancel a lookup that is still running.
     */
    private Disposable setupDisposable;

    @Override
    public void loadHeader_Controls() {
        Button btnBack = findViewById(R.id.btnBack);txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("<b>My Store</b>"));

        // The on-screen back button uses the same Out exit that onCreate registers for the system
        // back gesture on API 33 and later.
        btnBack.setOnClickListener(v->Out());

    }

    /**
     * Runs on bgExecutor from onCreate, and again on the main thread when the map returns status
     * "xx". If no "BRANCH" extra is present, curBranch keeps its current value.
     */
    void DB_INI() {
        Bundle it = getIntent().getExtras();
        if (it != null && it.containsKey("BRANCH")) {
            curBranch = (SysBranch) it.get("BRANCH");
        }

        // Reinitialising needs session and myDB, which onCreate assigns before it schedules this
        // method.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.ReLoadLocalParameters(myDB, session);
        }
    }

    void loadMain_Controls() {

        txtName = findViewById(R.id.txtName);
        txtShortname = findViewById(R.id.txtShortname);
        txtAddress1 = findViewById(R.id.txtAddress1);
        txtAddress2 = findViewById(R.id.txtAddress2);
        txtAddress3 = findViewById(R.id.txtAddress3);
        txtAddress4 = findViewById(R.id.txtAddress4);
        txtLongitude = findViewById(R.id.txtLongitude);
        txtLatitude = findViewById(R.id.txtLatitude);
        txtEmail = findViewById(R.id.txtEmail);
        txtPhone = findViewById(R.id.txtPhone);
        txtRegNo = findViewById(R.id.txtRegNo);
        txtVATNo = findViewById(R.id.txtVATNo);
        txtGenChatCo = findViewById(R.id.txtGenChatCo);
        Button btnDone = findViewById(R.id.btnDone);

        Button btnMyLocation = findViewById(R.id.btnMyLocation);

        Button btnMapLocation = findViewById(R.id.btnMapLocation);

        // Copies whatever coordinates GENESIS currently holds, turned into text with
        // String.valueOf.
        btnMyLocation.setOnClickListener(v-> {
            txtLongitude.setText(String.valueOf(GENESIS.LONGITUDE));
            txtLatitude.setText(String.valueOf(GENESIS.LATITUDE));
        });

        // Opens MapActivity to pick a location for this store's branch code. It reads
        // curBranch.Branch, so it relies on a branch having been loaded, and its result is handled
        // by launchActivity.
        btnMapLocation.setOnClickListener(v->{
            Intent i = new Intent(curActivity, MapActivity.class);
            i.putExtra("ADD_DEBTOR_MAKERS", false);
            i.putExtra("ADD_STORE_MAKERS", false);
            i.putExtra("CREATE_NEW_DEBTOR", false);
            i.putExtra("PICK_TYPE", "STORE");
            i.putExtra("PICK_CODE", curBranch.Branch);
            launchActivity.launch(i);
        });

        btnDone.setOnClickListener(view->SaveRecord());

        bindKeyboardField(txtName,true,null);
        bindKeyboardField(txtShortname,true,null);
        bindKeyboardField(txtAddress1,true,txtAddress2);
        bindKeyboardField(txtAddress2,true,txtAddress3);
        bindKeyboardField(txtAddress3,true,txtAddress4);
        bindKeyboardField(txtAddress4,true,null);
        bindKeyboardField(txtLongitude,true,null);
        bindKeyboardField(txtLatitude,true,null);
        bindKeyboardField(txtEmail,false,null);
        bindKeyboardField(txtPhone,true,null);
        bindKeyboardField(txtRegNo,true,null);
        bindKeyboardField(txtVATNo,true,null);
        bindKeyboardField(txtGenChatCo,true,null);

        // Called last because RefreshMethod writes into every field found above.
        SetupPage();
    }

    /**
     * Pushes curBranch into the fields. It is called after SetupPage succeeds and after a
     * completed map pick. With no branch there is nothing to edit, so the screen is closed.
     */
    void RefreshMethod() {
        if (curBranch != null) {
            txtName.setText(curBranch.BRName);
            txtShortname.setText(curBranch.ShortName);
            txtAddress1.setText(curBranch.BRBusAddress1);
            txtAddress2.setText(curBranch.BRBusAddress2);
            txtAddress3.setText(curBranch.BRBusAddress3);
            txtAddress4.setText(curBranch.BRBusAddress4);
            txtLongitude.setText(curBranch.Longitude);
            txtLatitude.setText(curBranch.Latitude);
            txtEmail.setText(curBranch.BREmail);
            txtPhone.setText(curBranch.BRTel);
            txtRegNo.setText(curBranch.BRRegNo);
            txtVATNo.setText(curBranch.BRVATNo);
            txtGenChatCo.setText(curBranch.GENCHATCO);
        }
        else {
            Out();
        }
    }


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        // The layout must be set before Binding and any findViewById call.
        setContentView(R.layout.activity_my_store);
        try{
            Binding();

            // curActivity, session and myDB are assigned on the main thread before the background
            // task starts, because DB_INI uses all three.
            curActivity = this;
            session = new LOCAL_SESSION(curActivity);

            myDB = hubDB.getInstance(curActivity);
            // DB_INI runs off the main thread. The UI work is posted back, and the
            // isFinishing/isDestroyed check drops it if the activity is already going away.
            bgExecutor.execute(() -> {
                try{
                    DB_INI();

                    mainHandler.post(()->{
                        if(isFinishing() || isDestroyed()) { return; }
                        try {
                            // A value of "Y" (any case) under setting key 904 switches on the
                            // secondary screen. It must be read before SetupSecondaryDisplay runs.
                            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,904).equalsIgnoreCase("Y");

                            SetupSecondaryDisplay();
                            loadHeader_Controls();
                            loadMain_Controls();

                        }
                        catch(Exception ex){
                            ex.fillInStackTrace();
                            dlg.ErrorDialog(ex.getMessage());
                        }
                    });
                }
                catch (Exception ex)
                {
                    // The failure is posted to the main thread so the dialog is shown there.
                    mainHandler.post(()-> dlg.ErrorDialog(ex.getMessage()));
                }
            });

        }catch (Exception e) {
            e.fillInStackTrace();
            dlg.ErrorDialog(e.getMessage());
        }

        // These calls run immediately on the main thread; they do not wait for the background
        // setup.
        registerRabbitMQ();

        try {

            // The dispatcher API exists only from API 33. On older versions the back button on
            // screen is the registered exit path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        this::Out);
            }


        } catch (Exception e) {
            e.fillInStackTrace();
        }

        IniStatus();

        NetStatus();


    }

    @SuppressLint("BatteryLife")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request codes 1 and 100 are handled; any other result is ignored after the super
        // call.
        if(requestCode == 1 || requestCode == 100) {
            try{
                StringBuilder err = new StringBuilder();
                int errCount = 0;
                boolean perGranted = true;
                // Builds a numbered HTML list of the denied permissions. For example, two denials
                // give "1 - <b>first</b><br>2 - <b>second</b><br>"; if everything was granted, no
                // dialog is shown.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        errCount = errCount + 1;
                        err.append(errCount).append(" - <b>").append(permissions[i]).append("</b><br>");
                        perGranted = false;
                    }
                }

                if (!perGranted) {
                    dlg.ErrorDialog(false,"<h2><font color='#ff0000'>Permission Required!</font></h2><br/>"+err, new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            // Closing the dialog opens this app's system settings page and
                            // finishes the activity, so the user grants permissions there and
                            // comes back.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            curActivity.finish();
                        }
                        @Override
                        public void onError(Throwable err) {}
                    });
                }
            }
            catch(Exception ex){
                dlg.ErrorDialog(ex.getMessage());
            }
        }
    }


    /**
     * Tapping a field opens the full-screen keyboard. Its results map uses key 0 for an error
     * number, key 1 for a message and key 2 for the entered value.
     */
    private void bindKeyboardField(TextInputEditText field, boolean allowSpecialChars, TextInputEditText focusNext)
    {
        field.setOnClickListener(view-> {
            try {
                Utils.OpenFullKeyboard(curActivity, field, allowSpecialChars, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {

                        String errNum = Utils.Number_Map_String(results,0);
                        String errData = Utils.Number_Map_String(results,1);
                        String enteredVal = Utils.Number_Map_String(results,2);

                        // "0" means success: the value replaces the field text. Any other code
                        // shows the message, and the field is left unchanged.
                        if(errNum.equalsIgnoreCase("0")) {
                            field.setText(enteredVal);

                            if(focusNext != null){
                                // Simulating a click on the next field opens its keyboard, which
                                // makes the chain of address lines work.
                                focusNext.performClick();
                            }
                        }
                        else{
                            curActivity.dlg.ErrorDialog(errData);
                        }
                    }
                    @Override
                    public void onActionError(Throwable errData) { curActivity.dlg.ErrorDialog(errData.getMessage()); }
                });
            }
            catch (Exception ex){
                curActivity.dlg.ErrorDialog(ex.getMessage());
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onDestroy() {
        // Disposing stops SetupPage's onNext from touching views after the activity is gone.
        if (setupDisposable != null && !setupDisposable.isDisposed()) {
            setupDisposable.dispose();
        }

        super.onDestroy();
    }

    /**
     * Shows a wait status, then on an io thread fills curBranch from the current profile's CO and
     * BRANCH if no branch came in the intent. It returns a code and message map, which is read
     * back on the main thread.
     */
    protected void SetupPage(){
        dlg.StatusView(true,"Please wait...");

        Observable.fromCallable(()-> {
            SparseArray<String> callResult = new SparseArray<>();
            try {
                if(curBranch == null) {
                    if(GENESIS.CurrentProfile != null) {
                        curBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                    }
                }

                // "0" is the success code that onNext checks. If there is neither a branch nor a
                // profile, it still reports "0", and RefreshMethod then leaves the screen.
                callResult.put(0, "0");
                callResult.put(1, "Ready.");

                return callResult;
            }
            catch (Exception ex) {
                ex.fillInStackTrace();
                // Failures are reported as code "E-0006" with the exception's message and go to
                // the same onNext path rather than onError.
                callResult.put(0, "E-0006");callResult.put(1, ex.getMessage());
                return callResult;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                        setupDisposable = d;
                    }

                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull SparseArray<String> callResult) {

                        dlg.StatusView(false,"");
                        try {

                            String CallResult = Utils.Number_Map_String(callResult,0);
                            String Message = Utils.Number_Map_String(callResult,1);
                            // An empty code is treated as a failure, the same as any code other
                            // than "0".
                            if (!CallResult.isEmpty()) {
                                if (CallResult.equalsIgnoreCase("0")) {
                                    RefreshMethod();
                                } else {
                                    dlg.ErrorDialog(Message);
                                }
                            } else {
                                dlg.ErrorDialog(Message);
                            }
                        }
                        catch (Exception ex) {
                            dlg.ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable errors) {
                        dlg.ErrorDialog(errors.getMessage());
                    }

                    @Override
                    public void onComplete() { }
                });
    }

    /**
     * Registered as a field initialiser, so it exists before the activity starts, which the result
     * API requires. Results other than RESULT_OK are ignored.
     */
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        try{
            if(result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String Status = "";
                String Message = "";
                Bundle extras = null;
                if (data != null) {
                    extras= data.getExtras();
                }
                if (extras != null) {
                    if (extras.containsKey("Status")) {
                        Status = extras.getString("Status");
                    }
                    if (extras.containsKey("Message")) {
                        Message = extras.getString("Message");
                    }
                    // If both keys are present, "MSG" overrides "Message".
                    if (extras.containsKey("MSG")) {
                        Message = extras.getString("MSG");
                    }
                }
                // Status is compared in lower case. "1" means error, "0" means complete, "xx"
                // re-runs DB_INI and "x" closes this screen; an empty or unknown status does
                // nothing. A Status extra that maps to null makes requireNonNull throw, and the
                // outer catch reports it.
                switch (Objects.requireNonNull(Status).toLowerCase()) {
                    case "1": {//Error
                        if (!Objects.requireNonNull(Message).isEmpty()) {
                            dlg.ErrorDialog(Message);
                        }
                        break;
                    }
                    case "0": {//Complete
                        if (!Objects.requireNonNull(Message).isEmpty()) {
                            dlg.SuccessDialog(Message);
                        }

                        try{
                            // Coordinates are copied only when both keys are present. A failure
                            // here is swallowed so the refresh below still runs.
                            if(extras != null && extras.containsKey("LATITUDE") && extras.containsKey("LONGITUDE")) {

                                // The map returns coordinates as doubles; they are stored on the
                                // branch as text, and the refresh below puts them in the fields.
                                curBranch.Latitude = String.valueOf(extras.getDouble("LATITUDE"));
                                curBranch.Longitude = String.valueOf(extras.getDouble("LONGITUDE"));
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.fillInStackTrace();
                        }

                        RefreshMethod();
                        break;
                    }

                    case "xx": {
                        // Unlike at start-up, DB_INI runs here on the main thread.
                        DB_INI();
                        break;
                    }
                    case "x": {
                        curActivity.finish();
                        break;
                    }
                }
            }
        }
        catch (Exception ex){
            dlg.ErrorDialog(ex.getMessage());
        }
    });

    /**
     * Every field is copied into curBranch before validation, so a rejected save still leaves the
     * edited values in memory, though not in the database.
     */
    protected void SaveRecord() {
        txtName.setError(null);
        txtShortname.setError(null);

        // Each value passes through Utils.WrapText with its own number: 50 for the name, 30 for
        // the short name, 40 for each address line and the phone, 20 for the coordinates and
        // registration and VAT numbers, 100 for email and 10 for the last field.
        curBranch.BRName = Utils.WrapText(Objects.requireNonNull(txtName.getText()).toString(),50);
        curBranch.ShortName = Utils.WrapText(Objects.requireNonNull(txtShortname.getText()).toString(),30);
        curBranch.BRBusAddress1 = Utils.WrapText(Objects.requireNonNull(txtAddress1.getText()).toString(),40);
        curBranch.BRBusAddress2 = Utils.WrapText(Objects.requireNonNull(txtAddress2.getText()).toString(),40);
        curBranch.BRBusAddress3 = Utils.WrapText(Objects.requireNonNull(txtAddress3.getText()).toString(),40);
        curBranch.BRBusAddress4 = Utils.WrapText(Objects.requireNonNull(txtAddress4.getText()).toString(),40);
        curBranch.Longitude = Utils.WrapText(Objects.requireNonNull(txtLongitude.getText()).toString(),20);
        curBranch.Latitude = Utils.WrapText(Objects.requireNonNull(txtLatitude.getText()).toString(),20);
        curBranch.BREmail = Utils.WrapText(Objects.requireNonNull(txtEmail.getText()).toString(),100);
        curBranch.BRTel = Utils.WrapText(Objects.requireNonNull(txtPhone.getText()).toString(),40);
        curBranch.BRRegNo = Utils.WrapText(Objects.requireNonNull(txtRegNo.getText()).toString(),20);
        curBranch.BRVATNo = Utils.WrapText(Objects.requireNonNull(txtVATNo.getText()).toString(),20);
        curBranch.GENCHATCO = Utils.WrapText(Objects.requireNonNull(txtGenChatCo.getText()).toString(),10);



        // Only the name and short name are required, and checking stops at the first failure. If
        // both are empty, only the name shows an error.
        if (curBranch.BRName.isEmpty()) {
            txtName.setError("Please enter a name.");
            return;
        }
        if (curBranch.ShortName.isEmpty()) {
            txtShortname.setError("Please enter a short name.");
            return;
        }

        // Only when the update succeeds is a BRANCH/UPDATE trigger recorded for this CO and
        // branch, with the remaining arguments blank.
        if (myDB.updateSysBranch(curBranch)){
            //Update Trigger
            myDB.createAppTrigger(curBranch.CO,curBranch.Branch,
                    "BRANCH","UPDATE",
                    "","","","",
                    "","","");

            // The success message comes before the one-time server work is registered under a name
            // built from "ONCE_GENESIS-SYSTEMS-" and GENESIS.CURRENT_APPID.
            curActivity.dlg.SuccessDialog("Store updated.");
            //Needs update on server
            Utils.RegisterOnceServerWork(curActivity,"ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
        }else {
            // A failed update records no trigger and schedules no server work.
            curActivity.dlg.ErrorDialog("Couldn't update the store. Please try again.");
        }
    }

}
