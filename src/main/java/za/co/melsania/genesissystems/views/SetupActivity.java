package za.co.melsania.genesissystems.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.APNManager;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.NFCUtils;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.interfaces.SSE_CALLBACK;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysRabbitMQMaster;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.adapter.SpRabbitQUEUEProfiles;
import za.co.melsania.genesissystems.widgets.adapter.spTemplateStoreAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Runs on top of CoreActivity, whose curActivity, dlg, myDB, session, vwNetworkStatus and scan
 * hooks are used throughout. Every path that ends enrollment sets a result Intent on curActivity
 * and finishes, so the launching screen learns the outcome from the "Status" extra.
 */
public class SetupActivity extends CoreActivity {

    /**
     * Base address for the LOCAL-GET requests in server_register. It is built once in onCreate by
     * appending "V2" to GENESIS.connection.ServerURL, so a change to that URL after creation is
     * not picked up here.
     */
    String API_URL;

    Button btnPOSConsent;
    Button btnOk;
    /**
     * Enrollment dialog that server_register shows when the shop code names a branch not yet
     * stored locally. It is kept in a field so onDestroy can dismiss it if it is still showing.
     */
    GenesisDialog dialogSetup;
    /**
     * Hidden PIN dialog opened by the volume keys in dispatchKeyEvent. The field lets the key
     * handler see whether one is already showing, so repeated key presses do not stack dialogs.
     */
    private GenesisDialog dialogPin;
    /**
     * Profile group passed in by the launcher under "PROFILE_GROUP". It is sent to
     * ValidateClientShopCode and is the first fallback when the server returns an empty group,
     * ahead of the literal "GENESIS".
     */
    String DEF_PROFILE_GROUP = "";

    /**
     * Scratch fields for the company, branch and shared-branch imports in server_register. They
     * are written on the IO thread and overwritten by each request step, so they hold meaningful
     * values only inside the current import step.
     */
    String FullURL;
    /**
     * Filled from GENESIS.connection.getMainPostObject() at the start of each registration. A
     * failure there is swallowed so that registration still goes on.
     */
    JSONObject MainPost;
    JsonArray RESULT;
    JsonObject jsonObj;
    JsonObject obj_result;
    MyPrinter myPrinter;
    /**
     * HTML lines collected during the company import. Nothing in this class clears them, so they
     * grow for as long as the activity lives.
     */
    StringBuilder import_errors = new StringBuilder();
    StringBuilder import_success = new StringBuilder();

    /**
     * Profile handed in by the launcher under "PROFILE", or created when a JSON code carries full
     * database details. It prefills the fields, and its RecID decides whether a save goes through
     * updateAppProfile or updateAppProfile_ID.
     */
    private AppProfile PROFILE;
    /**
     * Query parameters for one LOCAL-GET request. A fresh multimap is created before each request
     * so that keys from the previous request (for example "branch_code") do not leak into the next
     * one.
     */
    ListMultimap<String, String> params;
    /**
     * Created in onCreate and used only by the POS consent QR flow.
     */
    PayUtils payUtils;
    StringBuilder query;
    /**
     * True only when the current app id is "GENONLINEORDERS" (see DebtorCheck). It shows the
     * debtor field and makes Setup reject an empty debtor account.
     */
    private boolean askforDebtor = false;
    /**
     * Current entry mode: true means enrollment by shop code, false means by customer number. An
     * NFC card may flip it for a single Setup call; Setup then restores it from
     * default_use_shopcode.
     */
    private boolean use_shopcode = true;
    /**
     * Mode requested by the launcher through "USE_SHOPCODE" (true when absent). Setup copies it
     * back into use_shopcode after every call, so a mode switched by a card lasts for one attempt
     * only.
     */
    private boolean default_use_shopcode = true;

    /**
     * Stays null when the device has no NFC service; enableNfcReader and stopNfcReader check for
     * that.
     */
    private NfcAdapter mNfcAdapter;

    /**
     * Volatile because onNfcTagRead reads it on a Binder thread while the UI thread sets and
     * clears it. It is set when card content is accepted and cleared when an error dialog closes,
     * when Setup rejects input, when onPause runs, or when registration finishes.
     */
    private volatile boolean nfcAuthInProgress = false;
    /**
     * Queue masters offered in the POS consent dialog. POSConsent reassigns the list on the IO
     * thread and the spinner adapter then reads it on the main thread.
     */
    List<SysRabbitMQMaster> QUEUE_MASTERS = new ArrayList<>();
    /**
     * Collects the NFC, registration and branch-creation subscriptions so that onDestroy can
     * cancel them. The POS consent subscriptions are not added to it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Tracks whether reader mode was switched on by this activity, so enableNfcReader does not
     * enable it twice and stopNfcReader disables it only when it is on.
     */
    private boolean nfcReaderActive = false;

    private Spinner spProtocol;
    private TextInputEditText edtClient;
    private TextInputEditText edtBranch;
    private TextInputEditText edtCO;
    private TextInputEditText edtDebtorAccount;
    private TextInputEditText edtS2SCode;


    /**
     * Handles results from activities started with this launcher: live chat, the manual profile
     * screen and links opened from the consent QR flow. It reads the extras "Text", "Status",
     * "Message" and "MSG". A non-empty Text is treated like scanned content; otherwise Status
     * decides what happens.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Cancelled or failed results are ignored, so the screen stays as it was.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        String Txt = "";
                        String Status = "";
                        String Message = "";

                        /*RECEIVE DATA FROM ANOTHER ACTIVITY/Fragment*/
                        Bundle extras = data.getExtras();
                        // A result with no extras leaves Txt and Status empty, which falls through
                        // to the Status switch and matches none of its cases.
                        if (extras != null) {
                            if (extras.containsKey("Text"))
                                Txt = extras.getString("Text");

                            if (extras.containsKey("Status"))
                                Status = extras.getString("Status");

                            if (extras.containsKey("Message"))
                                Message = extras.getString("Message");

                            // "MSG" is read after "Message", so when both are present MSG wins.
                            if (extras.containsKey("MSG"))
                                Message = extras.getString("MSG");
                        }

                        // requireNonNull guards against a key that is present but holds null; that
                        // would throw here and not in a later branch.
                        if (!Objects.requireNonNull(Txt).isEmpty()) {
                            // JSON text goes through the same handling as processScanContent:
                            // check the app id, then either hand off to Setup or save the profile
                            // directly.
                            if (ObjectJsonUtils.isJSONValid(Txt)) {
                                try {

                                    JSONObject json = new JSONObject(Txt);
                                    String SHOP_CODE = ObjectJsonUtils.JSON_String(json, "SHOP_CODE").toUpperCase();
                                    String PROFILE_GROUP = ObjectJsonUtils.JSON_String(json, "PROFILE_GROUP");
                                    String ServerCode = ObjectJsonUtils.JSON_String(json, "SERVER_CODE");
                                    String Account = ObjectJsonUtils.JSON_String(json, "ACCOUNT");
                                    String LOCALPROTOCOL = ObjectJsonUtils.JSON_String(json, "LOCALPROTOCOL");
                                    String APPID = ObjectJsonUtils.JSON_String(json, "APPID");
                                    String NAME = ObjectJsonUtils.JSON_String(json, "NAME");
                                    String LOCALSERVER = ObjectJsonUtils.JSON_String(json, "LOCALSERVER");
                                    String PRIMARY_DB_HOST = ObjectJsonUtils.JSON_String(json, "PRIMARY_DB_HOST");
                                    String PRIMARY_DB_PORT = ObjectJsonUtils.JSON_String(json, "PRIMARY_DB_PORT");
                                    String PRIMARY_DB_USER = ObjectJsonUtils.JSON_String(json, "PRIMARY_DB_USER");
                                    String PRIMARY_DB_PWD = ObjectJsonUtils.JSON_String(json, "PRIMARY_DB_PWD");
                                    String PRIMARY_DB_NAME = ObjectJsonUtils.JSON_String(json, "PRIMARY_DB_NAME");
                                    String CO = ObjectJsonUtils.JSON_String(json, "CO");
                                    String BRANCH = ObjectJsonUtils.JSON_String(json, "BRANCH");

                                    /* VALIDATION */
                                    if (!APPID.equalsIgnoreCase(GENESIS.CURRENT_APPID) && !APPID.isEmpty()) {
                                        // Only a non-empty APPID that differs from the current app
                                        // reaches this point; an empty APPID is accepted. For
                                        // example, APPID "" passes, while "OTHERAPP" against a
                                        // current app id of "MYAPP" is rejected.
                                        dlg.ErrorDialog("This code is not for this app.");
                                        return;
                                    }

                                    // A code without a database host or name cannot be saved
                                    // directly. It only prefills the customer number, account and
                                    // protocol and runs the normal server registration through
                                    // Setup.
                                    if (PRIMARY_DB_HOST.isEmpty() || PRIMARY_DB_NAME.isEmpty()) {
                                        edtClient.setText(ServerCode);
                                        edtDebtorAccount.setText(Account);
                                        if ("https://".equalsIgnoreCase(LOCALPROTOCOL)) spProtocol.setSelection(1);
                                        else spProtocol.setSelection(0);
                                        Setup();
                                        return;
                                    }

                                    /* Setup APPROFILE object */
                                    if (PROFILE == null) {
                                        // A fresh profile has no positive RecID, which sends the
                                        // save below to updateAppProfile.
                                        PROFILE = new AppProfile();
                                    }

                                    // The stored app id is the running app's id, not the APPID
                                    // from the code, which may be empty.
                                    PROFILE.AppID = GENESIS.CURRENT_APPID;
                                    PROFILE.CO = CO;
                                    PROFILE.BRANCH = BRANCH;
                                    PROFILE.S2SCODE = SHOP_CODE;
                                    PROFILE.PROFILE_GROUP = PROFILE_GROUP;
                                    PROFILE.ServerCode = ServerCode;
                                    PROFILE.Account = Account;
                                    PROFILE.Name = NAME;
                                    PROFILE.ServerHost = LOCALSERVER;
                                    PROFILE.ServerProtocol = LOCALPROTOCOL;
                                    PROFILE.Primary_DB_HOST = PRIMARY_DB_HOST;
                                    PROFILE.Primary_DB_PORT = PRIMARY_DB_PORT;
                                    PROFILE.Primary_DB_USER = PRIMARY_DB_USER;
                                    PROFILE.Primary_DB_PWD = PRIMARY_DB_PWD;
                                    PROFILE.Primary_DB_NAME = PRIMARY_DB_NAME;
                                    // Profiles saved from this screen carry "SYS" as the DTO user,
                                    // the same as those built in server_register.
                                    PROFILE.DTOUSER = "SYS";

                                    // A RecID of zero or less is saved through updateAppProfile, a
                                    // positive one through updateAppProfile_ID. Both branches end
                                    // the same way on success and on failure.
                                    if (PROFILE.RecID <= 0) {
                                        if (myDB.updateAppProfile(PROFILE)) {
                                            // On success the cache is cleared and status "XX" is
                                            // returned, which tells the launcher that setup
                                            // completed, unlike the "x" sent by Out().
                                            Utils.deleteCache(curActivity);
                                            /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                            Intent intent = new Intent();
                                            intent.putExtra("Status", "XX");
                                            curActivity.setResult(Activity.RESULT_OK, intent);
                                            curActivity.finish();

                                        } else {
                                            edtClient.setText(ServerCode);
                                            edtDebtorAccount.setText(Account);
                                            if ("https://".equalsIgnoreCase(LOCALPROTOCOL)) spProtocol.setSelection(1);
                                            else spProtocol.setSelection(0);
                                            dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                        }

                                    } else {
                                        // The failure branch refills the visible fields so the
                                        // user can retry the normal registration by hand.
                                        if (myDB.updateAppProfile_ID(PROFILE)) {
                                            Utils.deleteCache(curActivity);
                                            /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                            Intent intent = new Intent();
                                            intent.putExtra("Status", "XX");
                                            curActivity.setResult(Activity.RESULT_OK, intent);
                                            curActivity.finish();
                                        } else {
                                            edtClient.setText(ServerCode);
                                            edtDebtorAccount.setText(Account);
                                            if ("https://".equalsIgnoreCase(LOCALPROTOCOL)) spProtocol.setSelection(1);
                                            else spProtocol.setSelection(0);
                                            dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                        }
                                    }
                                } catch (Exception e) {
                                    dlg.ErrorDialog(e.getMessage());
                                }
                            } else {
                                // Non-JSON text is treated as a shop code: StripCodeUrl reduces it
                                // and the result is upper-cased. Clicking btnOk runs Setup with
                                // that code.
                                String strippedTxt = Txt;
                                strippedTxt = Utils.StripCodeUrl(strippedTxt);
                                strippedTxt = strippedTxt.toUpperCase();
                                // Text that reduces to nothing is ignored without any message.
                                if(!strippedTxt.isEmpty()){
                                    edtS2SCode.setText(strippedTxt);
                                    btnOk.performClick();
                                }


                            }
                        } else {
                            // Status is trimmed and lower-cased, so " XX " matches "xx". "xx"
                            // forwards completion to the launcher, "0" shows Message as success,
                            // "1" shows it as an error, and any other value does nothing.
                            switch (Objects.requireNonNull(Status).trim().toLowerCase()) {
                                // Passes a child's completion straight through, finishing this
                                // screen with the same "XX" status and an empty message.
                                case "xx":
                                    /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "XX");
                                    intent.putExtra("Message", "");
                                    curActivity.setResult(Activity.RESULT_OK, intent);
                                    curActivity.finish();
                                    return;
                                // An empty message shows no dialog on either the success or the
                                // error path.
                                case "0":
                                    if (!Objects.requireNonNull(Message).isEmpty()) {
                                        dlg.SuccessDialog(Message);
                                    }
                                    break;
                                case "1":
                                    if (!Objects.requireNonNull(Message).isEmpty()) {
                                        dlg.ErrorDialog(Message);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
    );

    /**
     * Leaves setup without completing it. It returns status "x", which the launcher can tell apart
     * from the "XX" of a successful enrollment. onCreate also registers it as the back callback on
     * Android 13 and later.
     */
    @Override
    public void Out() {
        /*BACK*/
        /*SEND MESSAGE BACK TO THE LAUNCHER*/
        Intent intent = new Intent();
        intent.putExtra("Status", "x");
        curActivity.setResult(Activity.RESULT_OK, intent);
        curActivity.finish();
    }

    void DebtorCheck() {
        // Compares the app id without regard to case, so "genonlineorders" also turns the debtor
        // prompt on.
        askforDebtor = "GENONLINEORDERS".equalsIgnoreCase(GENESIS.CURRENT_APPID);
    }

    /*INI*/
    void INI() {
        /*RECEIVE DATA FROM ANOTHER ACTIVITY/Fragment*/
        Bundle extras = getIntent().getExtras();
        // Each extra is optional. Missing ones keep the field defaults: no profile, shop-code
        // mode, empty profile group.
        if (extras != null) {
            if (extras.containsKey("PROFILE"))
                PROFILE = (AppProfile) extras.get("PROFILE");

            if (extras.containsKey("USE_SHOPCODE")) {
                use_shopcode = extras.getBoolean("USE_SHOPCODE");
                // Stored twice so Setup can return to the launcher's mode after an NFC card
                // temporarily forced the other one.
                default_use_shopcode = extras.getBoolean("USE_SHOPCODE");
            }

            if (extras.containsKey("PROFILE_GROUP"))
                DEF_PROFILE_GROUP = extras.getString("PROFILE_GROUP");

        }

        // Global state is initialised again only when GENESIS reports that it needs it, for
        // example after the process was recreated.
        if (GENESIS.NeedsRestart())
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);

        // Runs last, after any re-initialisation, so it compares against the current app id.
        DebtorCheck();
    }

    /**
     * HEADER CONTROLS
     */
    @Override
    public void loadHeader_Controls() {
        // The header shows the app name, and the power icon leaves through Out() with status "x".
        ImageView btnPower = findViewById(R.id.btnPower);
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
        btnPower.setOnClickListener(v -> Out());
    }

    /**
     * MAIN CONTROLS
     */
    void loadMain_Controls() {
        // Finds the views, hooks up their listeners, shows the fields for the current mode and
        // prefills them from PROFILE. It relies on INI having set use_shopcode, askforDebtor and
        // PROFILE beforehand.
        btnOk = findViewById(R.id.btnOk);
        btnPOSConsent = findViewById(R.id.btnPOSConsent);
        FloatingActionButton fabScan = findViewById(R.id.btnScanQR);
        FloatingActionButton fabManual = findViewById(R.id.btnManual);
        FloatingActionButton fabAPN = findViewById(R.id.btnAPN);
        // Kept in the CoreActivity field so the NFC reader methods can write their status text
        // into it later.
        vwNetworkStatus = findViewById(R.id.vwNetworkStatus);

        edtClient = findViewById(R.id.edtClient);
        edtClient.setOnClickListener(v -> {
            try {
                // Each tappable field opens the full keyboard. Its callback returns code, message
                // and value at indexes 0, 1 and 2; only code "0" writes the value back, and any
                // other code shows the message. The CO, branch and name fields below follow the
                // same pattern.
                Utils.OpenFullKeyboard(curActivity, edtClient, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> Return_OBJECT) {
                        final String Code = Utils.Number_Map_String(Return_OBJECT, 0);
                        final String Message = Utils.Number_Map_String(Return_OBJECT, 1);
                        final String Value = Utils.Number_Map_String(Return_OBJECT, 2);

                        if (Code.equalsIgnoreCase("0")) {
                            edtClient.setText(Value);
                        } else {
                            dlg.ErrorDialog(Message);
                        }

                    }

                    @Override
                    public void onActionError(Throwable ex) {
                        dlg.ErrorDialog(ex.getMessage());

                    }

                });
            } catch (Exception ex) {
                dlg.ErrorDialog(ex.getMessage());
            }

        });

        edtCO = findViewById(R.id.edtCO);
        edtCO.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtCO, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> Return_OBJECT) {
                        final String Code = Utils.Number_Map_String(Return_OBJECT, 0);
                        final String Message = Utils.Number_Map_String(Return_OBJECT, 1);
                        final String Value = Utils.Number_Map_String(Return_OBJECT, 2);

                        if (Code.equalsIgnoreCase("0")) {
                            edtCO.setText(Value);
                        } else {
                            dlg.ErrorDialog(Message);
                        }

                    }

                    @Override
                    public void onActionError(Throwable ex) {
                        dlg.ErrorDialog(ex.getMessage());

                    }

                });
            } catch (Exception ex) {
                dlg.ErrorDialog(ex.getMessage());
            }

        });

        edtBranch = findViewById(R.id.edtBranch);
        edtBranch.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtBranch, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> Return_OBJECT) {
                        final String Code = Utils.Number_Map_String(Return_OBJECT, 0);
                        final String Message = Utils.Number_Map_String(Return_OBJECT, 1);
                        final String Value = Utils.Number_Map_String(Return_OBJECT, 2);

                        if (Code.equalsIgnoreCase("0")) {
                            edtBranch.setText(Value);
                        } else {
                            dlg.ErrorDialog(Message);
                        }

                    }

                    @Override
                    public void onActionError(Throwable ex) {
                        dlg.ErrorDialog(ex.getMessage());

                    }

                });
            } catch (Exception ex) {
                dlg.ErrorDialog(ex.getMessage());
            }

        });


        TextInputEditText edtName = findViewById(R.id.edtName);
        // Tapping the status area runs an update check for the current app.
        vwNetworkStatus.setOnClickListener(v -> {
            GENESIS.CheckUpdates(false, curActivity, myDB, GENESIS.CURRENT_APPID);
        });
        edtName.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtName, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> Return_OBJECT) {
                        final String Code = Utils.Number_Map_String(Return_OBJECT, 0);
                        final String Message = Utils.Number_Map_String(Return_OBJECT, 1);
                        final String Value = Utils.Number_Map_String(Return_OBJECT, 2);

                        if (Code.equalsIgnoreCase("0")) {
                            edtName.setText(Value);
                        } else {
                            dlg.ErrorDialog(Message);
                        }

                    }

                    @Override
                    public void onActionError(Throwable ex) {
                        dlg.ErrorDialog(ex.getMessage());

                    }

                });
            } catch (Exception ex) {
                dlg.ErrorDialog(ex.getMessage());
            }

        });

        // The shop-code field gets its listener further down, after the prefill, because accepting
        // a value there starts Setup at once.
        edtS2SCode = findViewById(R.id.edtS2SCode);



        // Wrapper views whose visibility decides which inputs the user sees. CO and branch stay
        // hidden in both modes, so they are filled only from PROFILE or from an NFC card.
        View vwDebtorAccount = findViewById(R.id.vwDebtorAccount);
        View vwName = findViewById(R.id.vwName);
        View vwS2SCode = findViewById(R.id.vwS2SCode);
        View vwCO = findViewById(R.id.vwCO);
        View vwBranch = findViewById(R.id.vwBranch);
        View vwProtocol = findViewById(R.id.vwProtocol);
        View vwClient = findViewById(R.id.vwClient);

        edtDebtorAccount = findViewById(R.id.edtDebtorAccount);
        spProtocol = findViewById(R.id.spProtocol);

        // Live chat is started through launchActivity, so its result can carry a code in "Text" or
        // a status back into this screen.
        ImageButton btnLiveChats = findViewById(R.id.btnLiveChats);
        btnLiveChats.setOnClickListener(v -> {
            Intent intent = new Intent(curActivity, LiveChatActivity.class);
            launchActivity.launch(intent);
        });


        // Defaults to https; the prefill below overrides this when a profile was passed in.
        spProtocol.setSelection(1);

        // The debtor account field appears only for the app that needs it, matching the check in
        // Setup.
        if (askforDebtor) {
            vwDebtorAccount.setVisibility(View.VISIBLE);
        } else {
            vwDebtorAccount.setVisibility(View.GONE);
        }

        // Shop-code mode shows only the shop code. Customer mode shows the customer number and
        // protocol.
        if (use_shopcode) {
            vwS2SCode.setVisibility(View.VISIBLE);
            vwClient.setVisibility(View.GONE);
            vwProtocol.setVisibility(View.GONE);
            vwBranch.setVisibility(View.GONE);
            vwCO.setVisibility(View.GONE);
            edtS2SCode.requestFocus();
        } else {
            vwS2SCode.setVisibility(View.GONE);
            vwClient.setVisibility(View.VISIBLE);
            vwProtocol.setVisibility(View.VISIBLE);
            vwBranch.setVisibility(View.GONE);
            vwCO.setVisibility(View.GONE);
            edtClient.requestFocus();
        }


        /*IN CASE THERE ARE SAVED PARAMS TO DISPLAY*/
        if (PROFILE != null) {
            // A passed-in profile fills every field, including hidden ones. The name row is shown
            // only in this case because the name comes only from an existing profile.
            edtClient.setText(PROFILE.ServerCode);
            edtS2SCode.setText(PROFILE.S2SCODE);
            edtCO.setText(PROFILE.CO);
            edtBranch.setText(PROFILE.BRANCH);
            edtDebtorAccount.setText(PROFILE.Account);
            if ("https://".equalsIgnoreCase(PROFILE.ServerProtocol)) spProtocol.setSelection(1);
            else spProtocol.setSelection(0);
            edtName.setText(PROFILE.Name);
            vwName.setVisibility(View.VISIBLE);
        } else {
            vwName.setVisibility(View.GONE);
        }

        edtS2SCode.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtS2SCode, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> Return_OBJECT) {
                        final String Code = Utils.Number_Map_String(Return_OBJECT, 0);
                        final String Message = Utils.Number_Map_String(Return_OBJECT, 1);
                        final String Value = Utils.Number_Map_String(Return_OBJECT, 2);

                        // Unlike the other fields, accepting a shop code from the keyboard starts
                        // Setup straight away.
                        if (Code.equalsIgnoreCase("0")) {
                            edtS2SCode.setText(Value);
                            Setup();
                        } else {
                            dlg.ErrorDialog(Message);
                        }

                    }

                    @Override
                    public void onActionError(Throwable ex) {
                        dlg.ErrorDialog(ex.getMessage());

                    }

                });
            } catch (Exception ex) {
                dlg.ErrorDialog(ex.getMessage());
            }

        });

        // The OK button is also clicked from code by the scan, NFC and result paths, so Setup is
        // the single place where input is validated.
        btnOk.setOnClickListener(v -> Setup());

        /*POS CONSENT*/
        btnPOSConsent.setOnClickListener(v -> POSConsent(false));
        // A short press uses the stored queue masters; a long press clears them so they are
        // fetched from the server again.
        btnPOSConsent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                POSConsent(true);
                return true;
            }
        });
        // Enter on a hardware keyboard in the customer field submits like the OK button; the key
        // event is consumed only for ACTION_DOWN of Enter.
        edtClient.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                Setup();
                return true;
            }
            return false;
        });
        // The manual profile screen gets the current profile, and its outcome comes back through
        // launchActivity.
        fabManual.setOnClickListener(v -> {
            Intent intent = new Intent(curActivity, ManualProfileActivity.class);
            intent.putExtra("PROFILE", PROFILE);
            launchActivity.launch(intent);
        });

        fabAPN.setOnClickListener(v -> {
            Utils.openAPNSettings(curActivity);
        });
        fabScan.setOnClickListener(v -> curActivity.ScanBarcode());

        // NFC init
        NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        // A missing NFC service leaves the adapter null. enableNfcReader then returns at once, and
        // stopNfcReader only updates the status text.
        mNfcAdapter = (nfcManager != null) ? nfcManager.getDefaultAdapter() : null;

        // Set app-specific scan listener
        curActivity.setOnScanListener((scanContent, scanFormat) -> {
            // Scans are limited to QR codes by BARCODE_FORMATS in onCreate; empty content is
            // dropped here.
            if (!scanContent.isEmpty()) {
                processScanContent(scanContent);
            }
        });

        IniStatus();

        // Focus is requested again at the end so it lands on the input for the current mode once
        // all the listeners and views are set up.
        if (use_shopcode) {
            edtS2SCode.requestFocus();
        } else {
            edtClient.requestFocus();
        }
    }

    /* --------------------------------------------------------
     * NFC READER MODE
     * enableReaderMode intercepts tags while the activity is
     * in the foreground.
     * -------------------------------------------------------- */

    void enableNfcReader() {
        // Reader mode is switched on from onResume, so tags are delivered to this activity only
        // while it is in the foreground.
        try {
            // Returns quietly when there is no adapter, NFC is switched off, or reader mode is
            // already on. In these cases the status text is left unchanged.
            if (mNfcAdapter == null || !mNfcAdapter.isEnabled() || nfcReaderActive) return;
            nfcReaderActive = true;

            // Set the vwNetworkStatus message
            vwNetworkStatus.setText(Utils.fromHtml("Version: " + GENESIS.APP_VERSION + "<br><br>"
                    + "<font color='" + Utils.getColorHex(curActivity, R.color.colorGreen) + "'>NFC Reader Ready</font>"));

            // Listens for NFC-A, B, F and V tags with no extra options. Each tag is delivered to
            // onNfcTagRead on a Binder thread.
            mNfcAdapter.enableReaderMode(curActivity, this::onNfcTagRead,
                    NfcAdapter.FLAG_READER_NFC_A
                            | NfcAdapter.FLAG_READER_NFC_B
                            | NfcAdapter.FLAG_READER_NFC_F
                            | NfcAdapter.FLAG_READER_NFC_V,
                    null);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "enableNfcReader: " + e.getMessage());
        }
    }

    /**
     * Switches reader mode off and shows "NFC Reader Disabled". It also clears nfcAuthInProgress,
     * so an enrollment that was waiting on a dialog does not block cards once the activity
     * returns.
     */
    private void stopNfcReader() {
        try {
            nfcAuthInProgress = false;
            // When there is no adapter or reader mode was not on, only the status text is updated
            // and disableReaderMode is skipped.
            if (mNfcAdapter == null || !nfcReaderActive) {
                nfcReaderActive = false;
                // Set the vwNetworkStatus message
                vwNetworkStatus.setText(Utils.fromHtml("Version: " + GENESIS.APP_VERSION + "<br><br>"
                        + "<font color='" + Utils.getColorHex(curActivity, R.color.colorRed) + "'>NFC Reader Disabled</font>"));
                return;
            }
            // Set the vwNetworkStatus message
            vwNetworkStatus.setText(Utils.fromHtml("Version: " + GENESIS.APP_VERSION + "<br><br>"
                    +"<font color='" + Utils.getColorHex(curActivity, R.color.colorRed) + "'>NFC Reader Disabled</font>"));
            nfcReaderActive = false;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "stopNfcReader: " + e.getMessage());
            return;
        }
        try {
            // Runs after the flag and text updates; a failure here is ignored because the reader
            // is already marked inactive.
            mNfcAdapter.disableReaderMode(curActivity);
        } catch (Exception ignore) {
        }
    }

    /**
     * Called on a Binder thread when an NFC tag enters the field.
     * MUST switch to UI thread before showing any dialog.
     */
    private void onNfcTagRead(Tag tag) {
        // Drops tags while an earlier card is still being enrolled; this read happens on the
        // Binder thread, hence the volatile flag.
        if (nfcAuthInProgress) return;

        String payload = NFCUtils.readAllPayloads(tag);
        // Tags with no readable payload are ignored without any message.
        if (payload == null || payload.trim().isEmpty()) return;

        final String contents = payload.trim();
        // Dialogs and views may only be touched on the main thread, so processing moves there.
        runOnUiThread(() -> processNfcContent(contents));
    }

    /**
     * Processes decoded NFC card content on the UI thread.
     */
    void processNfcContent(String content) {
        // Checked again on the UI thread, because two tags can pass the Binder-thread check before
        // either sets the flag.
        if (nfcAuthInProgress) return;
        nfcAuthInProgress = true;

        // The flag stays set while the error is shown and is cleared when the dialog closes, so no
        // new card is taken until the user dismisses it.
        if (content.isEmpty()) {
            dlg.ErrorDialog("Could not read NFC card data. Please try again.", new DialogUtils.DialogListenerCallback() {
                @Override
                public void onClose() {
                    nfcAuthInProgress = false;
                }

                @Override
                public void onError(Throwable ex) {
                    nfcAuthInProgress = false;
                }
            });
            return;
        }

        Log.d("CARD_ID", content);

        /* ENROLL USING THE NFC CARD */
        dlg.StatusView(true, "<b>Enrolling With NFC card...</b>");

        // Decrypting and parsing run on the IO thread. The callable returns code and message at
        // indexes 0 and 1 and, on success, the shop code candidate, customer number, CO and branch
        // at indexes 2 to 5.
        Observable.fromCallable(() -> {
            SparseArray<String> Return_OBJECT = new SparseArray<>();
            String CO = "";
            String BRANCH = "";
            String CustomerNo = "";
            String APPID = "";

            // Only payloads longer than 20 characters are decrypted as enrollment data. A
            // 12-character payload, for example, is answered with "Not Valid NFC Card To Enroll".
            // A decrypt or JSON failure goes to onError.
            if (content.length() > 20) {
                String decryptedData = NFCUtils.decryptNfcPayload(content);
                Log.d("VALID_PAYLOAD", decryptedData);
                JSONObject objJSONObject = new JSONObject(decryptedData);
                ObjectJsonUtils.JSON_String(objJSONObject, "USERCODE");
                CO = ObjectJsonUtils.JSON_String(objJSONObject, "CO");
                BRANCH = ObjectJsonUtils.JSON_String(objJSONObject, "BRANCH");
                ObjectJsonUtils.JSON_String(objJSONObject, "TYPE");
                ObjectJsonUtils.JSON_Int(objJSONObject, "ID");
                CustomerNo = ObjectJsonUtils.JSON_String(objJSONObject, "CUSTOMER_NO");
                APPID = ObjectJsonUtils.JSON_String(objJSONObject, "APPID");
                ObjectJsonUtils.JSON_String(objJSONObject, "ACCOUNT");
                ObjectJsonUtils.JSON_String(objJSONObject, "JOINDATE");
                ObjectJsonUtils.JSON_String(objJSONObject, "JOINTIME");
                APPID = APPID.toUpperCase();
                // A card marked "GENESIS" (in any case) counts as issued for whichever app is
                // running. For example, APPID "genesis" becomes "GENESIS" and is then replaced by
                // the current app id, so the check below passes.
                APPID = APPID.equalsIgnoreCase("GENESIS") ? GENESIS.CURRENT_APPID.toUpperCase() : APPID;

                /*FIRST CHECK IF THIS IS THE VALID APPID*/
                if (!APPID.equalsIgnoreCase(GENESIS.CURRENT_APPID)) {
                    Return_OBJECT.put(0, "X-NULL");
                    Return_OBJECT.put(1, "NFC Card Not Linked To Application");
                    return Return_OBJECT;
                }

                Return_OBJECT.put(0, "0");
                Return_OBJECT.put(1, "Valid");
                String finalAPPID = APPID;
                // For apps listed in GENESIS.shop_apps the card's branch doubles as the shop code.
                // Every other app gets an empty index 2, which makes onNext enroll by customer
                // number.
                if (Arrays.stream(GENESIS.shop_apps).anyMatch(v -> v.equalsIgnoreCase(finalAPPID))) {
                    Return_OBJECT.put(2, BRANCH);
                } else Return_OBJECT.put(2, "");
                Return_OBJECT.put(3, CustomerNo);
                Return_OBJECT.put(4, CO);
                Return_OBJECT.put(5, BRANCH);
                return Return_OBJECT;
            } else {
                /*THIS IS NOT A VALID CARD FOR THE ENROLLMENT*/
                Return_OBJECT.put(0, "X-NULL");
                Return_OBJECT.put(1, "Not Valid NFC Card To Enroll");
                return Return_OBJECT;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Added so that onDestroy cancels a decrypt still running when the screen
                        // closes.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> result) {
                        String Code = Utils.Number_Map_String(result, 0);
                        String Message = Utils.Number_Map_String(result, 1);
                        String Default = Utils.Number_Map_String(result, 2);
                        String vCO = Utils.Number_Map_String(result, 4);
                        String vBRANCH = Utils.Number_Map_String(result, 5);
                        String vCustomerId = Utils.Number_Map_String(result, 3);
                        if (Code.equalsIgnoreCase("0")) {
                            dlg.StatusView(false, "");
                            // A non-empty shop code switches to shop-code mode, and an empty one
                            // switches to customer mode with customer number, CO and branch filled
                            // in. use_shopcode is set before the click because Setup reads it and
                            // server_register takes a copy of it.
                            if (!Default.isEmpty()) {
                                use_shopcode = true;
                                edtS2SCode.setText(Default);
                                btnOk.performClick();
                            } else {
                                use_shopcode = false;
                                edtClient.setText(vCustomerId);
                                edtCO.setText(vCO);
                                edtBranch.setText(vBRANCH);
                                btnOk.performClick();
                            }
                        } else {
                            /* SHOW THE FAILURE DIALOG */
                            dlg.StatusView(false, "");
                            // The flag stays set until the failure dialog closes, whether it
                            // closes normally or with an error.
                            dlg.ErrorDialog("Something went wrong: " + Message, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    nfcAuthInProgress = false;
                                }

                                @Override
                                public void onError(Throwable ex) {
                                    nfcAuthInProgress = false;
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Thrown failures, for example invalid JSON after decryption, end the same
                        // way: the status view is hidden and the flag is released when the dialog
                        // closes.
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog("NFC authentication failed: " + e.getMessage(), new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                nfcAuthInProgress = false;
                            }

                            @Override
                            public void onError(Throwable ex) {
                                nfcAuthInProgress = false;
                            }
                        });

                    }

                    @Override
                    public void onComplete() {
                        // Completed
                    }
                });
    }

    /* --------------------------------------------------------
     * BARCODE / QR SCAN RESULT PROCESSING
     * Called via setOnScanListener
     * -------------------------------------------------------- */
    void processScanContent(String Txt) {
        // Same handling as the "Text" branch of launchActivity. The one difference is that the
        // shop code is null-checked again before it is stored.
        if (Txt != null && !Txt.isEmpty()) {
            if (ObjectJsonUtils.isJSONValid(Txt)) {
                try {

                    JSONObject json = new JSONObject(Txt);
                    String SHOP_CODE = ObjectJsonUtils.JSON_String(json, "SHOP_CODE").toUpperCase();
                    String CO = ObjectJsonUtils.JSON_String(json, "CO");
                    String BRANCH = ObjectJsonUtils.JSON_String(json, "BRANCH");
                    String PROFILE_GROUP = ObjectJsonUtils.JSON_String(json, "PROFILE_GROUP");
                    String ServerCode = ObjectJsonUtils.JSON_String(json, "SERVER_CODE");
                    String Account = ObjectJsonUtils.JSON_String(json, "ACCOUNT");
                    String APPID = ObjectJsonUtils.JSON_String(json, "APPID");
                    String LOCALPROTOCOL = ObjectJsonUtils.JSON_String(json, "LOCALPROTOCOL");
                    String NAME = ObjectJsonUtils.JSON_String(json, "NAME");
                    String LOCALSERVER = ObjectJsonUtils.JSON_String(json, "LOCALSERVER");
                    String PRIMARY_DB_HOST = ObjectJsonUtils.JSON_String(json, "PRIMARY_DB_HOST");
                    String PRIMARY_DB_PORT = ObjectJsonUtils.JSON_String(json, "PRIMARY_DB_PORT");
                    String PRIMARY_DB_USER = ObjectJsonUtils.JSON_String(json, "PRIMARY_DB_USER");
                    String PRIMARY_DB_PWD = ObjectJsonUtils.JSON_String(json, "PRIMARY_DB_PWD");
                    String PRIMARY_DB_NAME = ObjectJsonUtils.JSON_String(json, "PRIMARY_DB_NAME");

                    /* VALIDATION */
                    if (!APPID.equalsIgnoreCase(GENESIS.CURRENT_APPID) && !APPID.isEmpty()) {
                        dlg.ErrorDialog("This code is not for this app.");
                        return;
                    }

                    // Codes without a database host or name only prefill the customer number,
                    // account and protocol, and continue through Setup and the server.
                    if (PRIMARY_DB_HOST.isEmpty() || PRIMARY_DB_NAME.isEmpty()) {
                        edtClient.setText(ServerCode);
                        edtDebtorAccount.setText(Account);
                        if ("https://".equalsIgnoreCase(LOCALPROTOCOL)) spProtocol.setSelection(1);
                        else spProtocol.setSelection(0);
                        Setup();
                        return;
                    }

                    /* Setup APPROFILE object */
                    if (PROFILE == null) {
                        PROFILE = new AppProfile();
                    }

                    PROFILE.AppID = GENESIS.CURRENT_APPID;
                    PROFILE.CO = CO;
                    PROFILE.BRANCH = BRANCH;
                    PROFILE.S2SCODE = SHOP_CODE != null ? SHOP_CODE.toUpperCase() : "";
                    PROFILE.PROFILE_GROUP = PROFILE_GROUP;
                    PROFILE.ServerCode = ServerCode;
                    PROFILE.Account = Account;
                    PROFILE.Name = NAME;
                    PROFILE.ServerHost = LOCALSERVER;
                    PROFILE.ServerProtocol = LOCALPROTOCOL;
                    PROFILE.Primary_DB_HOST = PRIMARY_DB_HOST;
                    PROFILE.Primary_DB_PORT = PRIMARY_DB_PORT;
                    PROFILE.Primary_DB_USER = PRIMARY_DB_USER;
                    PROFILE.Primary_DB_PWD = PRIMARY_DB_PWD;
                    PROFILE.Primary_DB_NAME = PRIMARY_DB_NAME;
                    PROFILE.DTOUSER = "SYS";
                    // Saving follows the same RecID rule as the launcher result: updateAppProfile
                    // for a RecID of zero or less, updateAppProfile_ID otherwise, and on success
                    // status "XX" with the activity finished.
                    if (PROFILE.RecID <= 0) {
                        if (myDB.updateAppProfile(PROFILE)) {
                            Utils.deleteCache(curActivity);
                            /*SEND MESSAGE BACK TO THE LAUNCHER*/
                            Intent intent = new Intent();
                            intent.putExtra("Status", "XX");
                            curActivity.setResult(Activity.RESULT_OK, intent);
                            curActivity.finish();
                        } else {
                            edtClient.setText(ServerCode);
                            edtDebtorAccount.setText(Account);
                            if ("https://".equalsIgnoreCase(LOCALPROTOCOL)) spProtocol.setSelection(1);
                            else spProtocol.setSelection(0);
                            dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                        }
                    } else {
                        if (myDB.updateAppProfile_ID(PROFILE)) {
                            Utils.deleteCache(curActivity);
                            /*SEND MESSAGE BACK TO THE LAUNCHER*/
                            Intent intent = new Intent();
                            intent.putExtra("Status", "XX");
                            curActivity.setResult(Activity.RESULT_OK, intent);
                            curActivity.finish();
                        } else {
                            edtClient.setText(ServerCode);
                            edtDebtorAccount.setText(Account);
                            if ("https://".equalsIgnoreCase(LOCALPROTOCOL)) spProtocol.setSelection(1);
                            else spProtocol.setSelection(0);
                            dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                        }
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(e.getMessage());
                }
            } else {
                String strippedTxt = Txt;
                strippedTxt = Utils.StripCodeUrl(strippedTxt);
                strippedTxt = strippedTxt.toUpperCase();
                if (!strippedTxt.isEmpty()) {
                    edtS2SCode.setText(strippedTxt);
                    btnOk.performClick();
                }
            }
        }
    }

    /* SETUP */
    void Setup() {
        // Validates the visible input for the current mode and, if it is complete, starts
        // server_register. Each rejection clears nfcAuthInProgress, so a card that led to
        // incomplete input does not block the next card.
        try {
            // All inputs are trimmed and upper-cased. For example, " ab12 " is sent as "AB12".
            String S2SCode = Objects.requireNonNull(edtS2SCode.getText()).toString().trim().toUpperCase();
            String ClientCode = Objects.requireNonNull(edtClient.getText()).toString().trim().toUpperCase();
            String CO = Objects.requireNonNull(edtCO.getText()).toString().trim().toUpperCase();
            String BRANCH = Objects.requireNonNull(edtBranch.getText()).toString().trim().toUpperCase();
            String DebtorAccount = Objects.requireNonNull(edtDebtorAccount.getText()).toString().trim().toUpperCase();
            // The protocol string is taken from the selected spinner item through StripCode and
            // not from its position.
            String Protocol = Utils.StripCode(spProtocol.getSelectedItem().toString());

            // The checks run in order, so only the first problem is shown. A missing shop code in
            // shop-code mode is reported even when the debtor account is also empty.
            if (use_shopcode && S2SCode.isEmpty()) {
                edtS2SCode.setError("Please enter a shop code.");
                edtS2SCode.requestFocus();
                nfcAuthInProgress = false;
            } else if (!use_shopcode && ClientCode.isEmpty()) {
                edtClient.setError("Please enter a customer number.");
                edtClient.requestFocus();
                nfcAuthInProgress = false;
            } else if (askforDebtor && DebtorAccount.isEmpty()) {
                edtDebtorAccount.setError("Please enter a debtor account.");
                edtDebtorAccount.requestFocus();
                nfcAuthInProgress = false;
            } else {
                // The status view opened here stays up until server_register hides it in onNext.
                dlg.StatusView(true, "<b>Connecting...</b>");
                server_register(false, Protocol, S2SCode, ClientCode, CO, BRANCH, DebtorAccount);
            }
            // Runs on every path, so a mode forced by an NFC card applies only to this attempt.
            // server_register has already copied the mode it needs.
            use_shopcode = default_use_shopcode;

        } catch (Exception ex) {
            dlg.ErrorDialog(ex.getMessage());
        }

    }


    /* POSCONSENT */
    void POSConsent(boolean ForceLoad) {
        // A non-empty app_default_queue resource skips the selection dialog and goes straight to
        // QR generation for that queue. An empty one makes the user pick a queue master. ForceLoad
        // throws away the stored list first so it is fetched from the server again.
        String QUEUE_ID = getString(R.string.app_default_queue);
        if (QUEUE_ID.isEmpty()) {

            // The dialog is hidden in onNext; onError shows the error without hiding it first.
            curActivity.dlg.StatusView(true, "Please wait...");

            Observable.fromCallable(() -> {
                SparseArray<String> Return_OBJECT = new SparseArray<>();

                try {

                    // The stored masters are read on the IO thread and the field is reassigned
                    // there; the adapter built in onNext reads the new list.
                    if (!ForceLoad) QUEUE_MASTERS = myDB.searchSysRabbitMQMaster("", 0, 0);
                    else {
                        QUEUE_MASTERS.clear();
                    }

                    /*GET QUEUE MASTERS*/
                    if (QUEUE_MASTERS.isEmpty()) {
                        // Fetching from the server needs a current profile; without one the code
                        // is "E-0006" with a message that the app is not registered.
                        if (GENESIS.CurrentProfile != null) {
                            String API_LICENSE_SKIP = GENESIS.API_LICENSE_SKIP;
                            // The license skip flag is set to "Y" only around the fetch, and the
                            // previous value is put back afterwards.
                            GENESIS.API_LICENSE_SKIP = "Y";
                            GENESIS.connection.getSysRabbitMQMaster(myDB);
                            QUEUE_MASTERS = myDB.searchSysRabbitMQMaster("", 0, 0);
                            // If the first fetch leaves the table empty, the fetch is tried once
                            // more before giving up. An empty result still reports "Done", so the
                            // dialog then opens with an empty spinner.
                            if (QUEUE_MASTERS.isEmpty()) {
                                GENESIS.connection.getSysRabbitMQMaster(myDB);
                                QUEUE_MASTERS = myDB.searchSysRabbitMQMaster("", 0, 0);
                            }
                            GENESIS.API_LICENSE_SKIP = API_LICENSE_SKIP;
                            Return_OBJECT.put(0, "0");
                            Return_OBJECT.put(1, "Done");
                        } else {
                            Return_OBJECT.put(0, "E-0006");
                            Return_OBJECT.put(1, "This app is not registered.");
                        }

                    } else {
                        // Stored masters are used as they are, without contacting the server.
                        Return_OBJECT.put(0, "0");
                        Return_OBJECT.put(1, "Ready");
                    }

                    return Return_OBJECT;

                } catch (Exception e) {
                    e.fillInStackTrace();
                    Return_OBJECT.put(0, "E-0006");
                    Return_OBJECT.put(1, e.getMessage());
                    Return_OBJECT.put(2, "");
                    return Return_OBJECT;
                }

            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> result) {
                            try {
                                // Any result hides the status view first; only code "0" opens the
                                // queue picker, and every other code, including an empty one,
                                // shows the message.
                                curActivity.dlg.StatusView(false, "");
                                String Code = Utils.Number_Map_String(result, 0);
                                String Message = Utils.Number_Map_String(result, 1);
                                if (!Code.isEmpty()) {
                                    if (Code.equalsIgnoreCase("0")) {
                                        GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                        dialog.setContentView(R.layout.dialog_s2s_queue);
                                        TextView title = dialog.findViewById(R.id.title);
                                        TextView message = dialog.findViewById(R.id.message);
                                        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                                        Spinner spS2SQueue = dialog.findViewById(R.id.spS2SQueue);
                                        Button button = dialog.findViewById(R.id.button);

                                        /*SELECT DEFAULT QUEUE TO SHOW*/
                                        SysRabbitMQMaster DefaultRabbitMQMaster = myDB.getSysRabbitMQMaster_NAME("genesis-customer-qa-queue");
                                        // The adapter is built over the shared QUEUE_MASTERS list,
                                        // so the selected position maps straight onto that list.
                                        SpRabbitQUEUEProfiles apterRabbitMQ = new SpRabbitQUEUEProfiles(curActivity, R.layout.combo_item, R.id.txtTitle, QUEUE_MASTERS);
                                        spS2SQueue.setAdapter(apterRabbitMQ);

                                        // The named default queue is preselected only when it
                                        // exists locally and the list is not empty; otherwise the
                                        // spinner keeps its first item.
                                        if (!QUEUE_MASTERS.isEmpty() && DefaultRabbitMQMaster != null)
                                            spS2SQueue.setSelection(QUEUE_MASTERS.indexOf(DefaultRabbitMQMaster));

                                        button.setOnClickListener(v -> {
                                            dialog.dismiss();
                                            // The position is checked against the list size, so an
                                            // empty list gives "No Queue Selected" and not an
                                            // exception.
                                            int position = spS2SQueue.getSelectedItemPosition();
                                            SysRabbitMQMaster rabbitMQMaster = (position >= 0 && position < QUEUE_MASTERS.size())
                                                    ? QUEUE_MASTERS.get(position) : null;
                                            if (rabbitMQMaster != null) {
                                                POSConsentQR(rabbitMQMaster.NAME);
                                            } else {
                                                curActivity.dlg.ErrorDialog("No Queue Selected");
                                            }
                                        });

                                        // Closing the dialog sends no result, so nothing further
                                        // happens.
                                        btnClose.setOnClickListener(v -> dialog.dismiss());
                                        message.setText(Utils.fromHtml("Select Queue"));
                                        message.setVisibility(View.GONE);
                                        title.setText(Utils.fromHtml("<b>Point Of Sale Consent</b>"));
                                        dialog.show();


                                    } else {
                                        curActivity.dlg.ErrorDialog(Message);
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            //Completed
                        }
                    });

        } else {
            // A fixed queue from resources bypasses the local and server lookups completely.
            POSConsentQR(QUEUE_ID);
        }


    }

    /**
     * Registers a consent QR for the given queue. The registration result supplies the activation
     * code, CO and branch at indexes 2 to 4, and payUtils.S2S_REGISTER_QR then shows the QR and
     * reports progress through SSE callbacks. A retransmit request runs this method again for the
     * same queue, starting a new registration.
     */
    void POSConsentQR(String QUEUE_ID) {
        curActivity.dlg.StatusView(true, "Generating QR for <b>" + QUEUE_ID + "</b>...");

        Observable.fromCallable(() -> {
            SparseArray<String> Return_OBJECT = new SparseArray<>();
            try {
                // Runs on the IO thread. An exception is turned into code "E-0006" with its
                // message, so onNext shows it like any other failure.
                Return_OBJECT = payUtils.S2S_Queue_RegisterQR(myDB, QUEUE_ID);
                return Return_OBJECT;
            } catch (Exception e) {
                e.fillInStackTrace();
                Return_OBJECT.put(0, "E-0006");
                Return_OBJECT.put(1, e.getMessage());
                Return_OBJECT.put(2, "");
                return Return_OBJECT;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> result) {
                        try {
                            curActivity.dlg.StatusView(false, "");
                            String Code = Utils.Number_Map_String(result, 0);
                            String Message = Utils.Number_Map_String(result, 1);
                            // Indexes 2 to 4 matter only for code "0"; they are handed to the QR
                            // display unchanged.
                            String ActivationCode = Utils.Number_Map_String(result, 2);
                            String CO = Utils.Number_Map_String(result, 3);
                            String BRANCH = Utils.Number_Map_String(result, 4);
                            if (!Code.isEmpty()) {
                                if (Code.equalsIgnoreCase("0")) {
                                    /*Start Consent QR*/
                                    payUtils.S2S_REGISTER_QR(curActivity, false, ActivationCode, CO, BRANCH, new SSE_CALLBACK() {

                                        @Override
                                        public void onLCDRefreshURL(String LCDURL) {

                                        }

                                        @Override
                                        public void onProcessing(String Message) {

                                        }

                                        @Override
                                        public void onPrint() {

                                        }

                                        // A non-empty WEB_MODE is opened as a link through
                                        // launchActivity, so its result comes back to this
                                        // screen's result handler.
                                        @Override
                                        public void onBypass(String WEB_MODE) {
                                            try {
                                                if (!WEB_MODE.isEmpty()) {
                                                    Utils.OpenLink(curActivity, WEB_MODE, launchActivity);
                                                }
                                            } catch (Exception ex) {
                                                ex.fillInStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onUpdateDisplay(String Message) {
                                            /*UPDATING THE TEXTVIEW*/
                                            runOnUiThread(() -> {
                                                try {
                                                    // Callback threads are not guaranteed here, so the
                                                    // update is posted to the UI thread. The text row is
                                                    // hidden when the message is empty.
                                                    if (curActivity.SSE_WINDOW_Message_timer != null) {
                                                        curActivity.SSE_WINDOW_Message_timer.setText(Utils.fromHtml(Message));
                                                        if (!Message.isEmpty()) {
                                                            curActivity.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);
                                                        } else {
                                                            curActivity.SSE_WINDOW_Message_timer.setVisibility(View.GONE);
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    ex.fillInStackTrace();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onRetransmit() {
                                            // Starts a fresh registration for the same queue,
                                            // showing the "Generating QR" status again.
                                            POSConsentQR(QUEUE_ID);
                                        }

                                        @Override
                                        public void onError(String Code, String Message) {

                                        }

                                        @Override
                                        public void onComplete(String Type) {

                                        }

                                        // Only thrown errors are shown to the user; the coded
                                        // error, cancel and close callbacks do nothing on this
                                        // screen.
                                        @Override
                                        public void onThrowable(Throwable ex) {
                                            curActivity.dlg.ErrorDialog(ex.getMessage());
                                        }

                                        @Override
                                        public void onCancel(String Message) {

                                        }

                                        @Override
                                        public void onClosed(String Message) {

                                        }
                                    });

                                } else {
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        //Completed
                    }
                });
    }

    /*ON CREATE*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before Binding and the control loaders look up views.
        setContentView(R.layout.activity_setup);

        try {

            // Limits the scanner started by the scan button to QR codes.
            BARCODE_FORMATS = "QR"; /*CONSTRAIN SCAN QR CODE*/
            // Set before anything else uses curActivity, because the database, payment helper and
            // printer are all created with it.
            curActivity = this;

            /** INITIALIZE THE DATABASE */
            if (myDB == null) {
                // Reuses an existing database instance when CoreActivity already has one.
                myDB = hubDB.getInstance(curActivity);
            }

            payUtils = new PayUtils(curActivity);
            // Initialize MyPrinter on a background thread
            bgExecutor.execute(() -> {
                // The printer is built on a background executor, and the field is assigned later
                // on the main handler. Until that runs, myPrinter is null; server_register uses it
                // at the end of its background work.
                MyPrinter tempPrinter = new MyPrinter(curActivity);
                mainHandler.post(() -> myPrinter = tempPrinter);
            });

            // Binding and INI run before the controls are loaded because INI supplies the mode
            // flags and profile that loadMain_Controls uses.
            Binding();

            INI();

            /*API URL*/
            API_URL = GENESIS.connection.ServerURL + "V2";

            // The secondary screen is turned on when the system setting at key 904 equals "Y",
            // case-insensitively; the setup call follows.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();

            loadHeader_Controls();

            // Any exception during setup is shown as an error, and the activity stays open with
            // whatever was initialised.
            loadMain_Controls();

        }catch (Exception e){
            curActivity.dlg.ErrorDialog(e.getMessage());
        }


        // Called outside the try block, so it runs even when the setup above failed.
        registerRabbitMQ();

        /** Handle back navigation on Android 13+ */
        try {
            // On Android 13 and later, back navigation is routed to Out(), so going back also
            // returns status "x" to the launcher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        this::Out);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * TRIGGERED WHEN ACTIVITY IS RESUMED
     */
    @Override
    protected void onResume() {
        // Reader mode is turned on again each time the activity returns to the foreground, because
        // onPause turned it off.
        super.onResume();
        // Re-enable reader mode (e.g. activity returned from background)
        enableNfcReader();
    }

    /**
     * TRIGGERED WHEN ACTIVITY IS PAUSED
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Turns reader mode off and releases any pending NFC enrollment lock while the screen is
        // in the background.
        stopNfcReader();
    }

    /**
     * TRIGGERED WHEN ACTIVITY IS DESTROYED
     */
    @Override
    protected void onDestroy() {
        // Cancels subscriptions first, so no onNext from a pending job touches views while the
        // activity is being destroyed.
        disposables.dispose();
        // Ensure reader mode is cleaned up if screen is killed
        stopNfcReader();
        // Each cleanup step has its own try block, so one failing dismissal does not skip the
        // printer cleanup or super.onDestroy().
        try {
            if (dialogSetup != null && dialogSetup.isShowing()) dialogSetup.dismiss();
        } catch (Exception e) { /* View already destroyed */ }
        try {
            if (dialogPin != null && dialogPin.isShowing()) dialogPin.dismiss();
        } catch (Exception e) { /* View already destroyed */ }
        // The printer may still be null if its background creation never posted back.
        try {
            if (myPrinter != null) myPrinter.closeAll();
        } catch (Exception e) { /* ignored */ }
        super.onDestroy();
    }


    /* KEY LISTENER */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Volume keys are consumed on both press and release, so they never change the volume on
        // this screen; only the release opens the PIN dialog.
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    // While a PIN dialog is already showing, further volume releases are swallowed
                    // without opening another one.
                    if (dialogPin != null && dialogPin.isShowing()) {
                        return true;
                    }
                    dialogPin = new GenesisDialog(this, Gravity.CENTER);
                    dialogPin.setContentView(R.layout.dialog_input);
                    TextView title = dialogPin.findViewById(R.id.title);
                    TextView message = dialogPin.findViewById(R.id.message);
                    ImageButton btnClose = dialogPin.findViewById(R.id.btnClose);
                    TextInputEditText txtInput = dialogPin.findViewById(R.id.txtInput);
                    Button submit = dialogPin.findViewById(R.id.button);
                    btnClose.setOnClickListener(v -> {
                        dialogPin.dismiss();
                    });
                    // The input is masked as a password field.
                    txtInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    txtInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    /*FOCUS AND SHOW KEYBOARD*/
                    txtInput.requestFocus();
                    submit.setOnClickListener(v -> {
                        try {
                            txtInput.setError(null);
                            // The PIN is compared case-insensitively with the current date
                            // formatted by GENESIS.PinFormat. A match only clears the field and
                            // closes the dialog; nothing else on this screen changes.
                            String PIN = Objects.requireNonNull(txtInput.getText()).toString();
                            if (!PIN.isEmpty()) {
                                if (GENESIS.PinFormat.format(new Date()).equalsIgnoreCase(PIN)) {
                                    txtInput.setText("");
                                    dialogPin.dismiss();
                                } else {
                                    txtInput.setText("");
                                    txtInput.setError("That PIN is not correct.");
                                    txtInput.requestFocus();
                                }
                            } else {
                                txtInput.setText("");
                                txtInput.setError("Please enter a PIN.");
                                txtInput.requestFocus();
                            }
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }


                    });

                    // Enter on a hardware keyboard runs the same check as the submit button and
                    // consumes the key.
                    txtInput.setOnKeyListener((v, keyCod, keyEvent) -> {
                        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCod == KeyEvent.KEYCODE_ENTER)) {
                            try {
                                txtInput.setError(null);
                                String PIN = Objects.requireNonNull(txtInput.getText()).toString();
                                if (!PIN.isEmpty()) {
                                    if (GENESIS.PinFormat.format(new Date()).equalsIgnoreCase(PIN)) {
                                        dialogPin.dismiss();
                                        txtInput.setText("");
                                    } else {
                                        txtInput.setText("");
                                        txtInput.setError("That PIN is not correct.");
                                        txtInput.requestFocus();
                                    }
                                } else {
                                    txtInput.setText("");
                                    txtInput.setError("Please enter a PIN.");
                                    txtInput.requestFocus();
                                }

                            } catch (Exception ex) {
                                ex.getStackTrace();
                            }
                            return true;
                        }
                        return false;
                    });
                    message.setText(Utils.fromHtml("Please Enter <b>PIN</b>"));
                    title.setText(Utils.fromHtml(getResources().getString(R.string.app_name)));
                    dialogPin.show();

                }
                return true;

            default:
                // Every other key goes through normal dispatch.
                return super.dispatchKeyEvent(event);
        }

    }

    /*AUTHENTICATE (HOST SERVER)*/
    private void server_register(boolean quick_setting, String Protocol, String S2SCode, String code, String CO, String BRANCH, String DebtorAccount) {
        // The mode is copied before Setup restores use_shopcode, so this run and its onNext use
        // the mode that was active when the user submitted, even after the field changes.
        final boolean shopcodeMode = use_shopcode;

        curActivity.dlg.StatusView(true, "Authenticating...");

        // Validation, imports, parameter updates and terminal loading all run on the IO thread.
        // The result array always carries the code and message at indexes 0 and 1. On failure it
        // is replaced by code "E-0006" with the exception message.
        Observable.fromCallable(() -> {
            SparseArray<String> Return_OBJECT = new SparseArray<>();
            try {
                try {
                    MainPost = GENESIS.connection.getMainPostObject();
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
                // Stored tokens are cleared before validating, so later requests authenticate
                // against the profile being enrolled.
                GENESIS.ClearTokens(myDB);

                String PROFILE_GROUP;
                String SYSPROTO;
                String LANGUAGE;
                if(shopcodeMode) {
                    // Shop-code validation returns the client's server, database and company
                    // details by index: name at 2, host at 3, database host, port, name, user and
                    // password at 4 to 8, protocol at 9, CO and branch at 10 and 11, server code
                    // at 12, group at 13, shop code at 14, protocol parameter at 15 and language
                    // at 16.
                    Return_OBJECT = GENESIS.connection.ValidateClientShopCode(myDB, Protocol, S2SCode.toUpperCase(), DEF_PROFILE_GROUP, DebtorAccount);

                    String Code = Utils.Number_Map_String(Return_OBJECT, 0);
                    String RCO = Utils.Number_Map_String(Return_OBJECT, 10);
                    String RBRANCH = Utils.Number_Map_String(Return_OBJECT, 11);

                    PROFILE_GROUP = Utils.Number_Map_String(Return_OBJECT, 13).toUpperCase();
                    SYSPROTO = Utils.Number_Map_String(Return_OBJECT, 15);
                    LANGUAGE = Utils.Number_Map_String(Return_OBJECT, 16).toUpperCase();
                    Log.d("CO", RCO);
                    Log.d("BRANCH", RBRANCH);
                    Log.d("PROFILE_GROUP", PROFILE_GROUP);
                    Utils.Number_Map_String(Return_OBJECT, 98);
                    Utils.Number_Map_String(Return_OBJECT, 99);

                    /*IMPORT COMPANY AND BRANCHES ONLY FOR A VALID SHOP CODE*/
                    if (Code.equalsIgnoreCase("0")) {
                        // The imports run only for validation code "0". A failed validation skips
                        // them but still reaches the parameter updates below.
                        try {
                            /*SETUP APP PROFILE OBJECT*/
                            String Host = Utils.Number_Map_String(Return_OBJECT, 3);
                            String DB_Host = Utils.Number_Map_String(Return_OBJECT, 4);
                            String DB_Port = Utils.Number_Map_String(Return_OBJECT, 5);
                            String DB_Name = Utils.Number_Map_String(Return_OBJECT, 6);
                            String DB_User = Utils.Number_Map_String(Return_OBJECT, 7);
                            String DB_Pwd = Utils.Number_Map_String(Return_OBJECT, 8);
                            String ServerProtocol = Utils.Number_Map_String(Return_OBJECT, 9);
                            String ClientName = Utils.Number_Map_String(Return_OBJECT, 2);
                            String ServerCode = Utils.Number_Map_String(Return_OBJECT, 12);
                            String ShopCode = Utils.Number_Map_String(Return_OBJECT, 14).toUpperCase();
                            // An empty shop code from the server falls back to the typed one,
                            // upper-cased.
                            if (ShopCode.isEmpty()) ShopCode = S2SCode.toUpperCase();
                            // This profile is used only to address the import requests; the
                            // profile that is finally saved is built again in onNext.
                            AppProfile appProfile = new AppProfile();
                            appProfile.CO = RCO;
                            appProfile.BRANCH = RBRANCH; /*Default branch the user signed in to*/
                            appProfile.AppID = GENESIS.CURRENT_APPID;
                            appProfile.S2SCODE = ShopCode;
                            appProfile.PROFILE_GROUP = PROFILE_GROUP;
                            appProfile.ServerCode = ServerCode;
                            appProfile.Account = "";
                            appProfile.Name = ClientName;
                            appProfile.ServerHost = Host;
                            appProfile.ServerProtocol = ServerProtocol;
                            appProfile.Primary_DB_HOST = DB_Host;
                            appProfile.Primary_DB_PORT = DB_Port;
                            appProfile.Primary_DB_USER = DB_User;
                            appProfile.Primary_DB_PWD = DB_Pwd;
                            appProfile.Primary_DB_NAME = DB_Name;
                            appProfile.DTOUSER = "SYS";

                            // Company
                            dlg.publishStatus("Importing <strong>Company</strong>...");
                            // Company import: each result row with a non-empty CO is stored, and a
                            // line is added to import_success. A CODE other than "0" appends the
                            // server MESSAGE to import_errors; a null response is skipped without
                            // a message.
                            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/COMPANY");
                            // A fresh parameter set for each request, with the global parameters
                            // added before the request-specific ones.
                            params = ArrayListMultimap.create();
                            params = GENESIS.connection.AddGlobalParams(appProfile, params, false); /*GLOBAL PARAMS*/
                            params.put("co_code", RCO);
                            obj_result = GENESIS.connection.web.HttpRequestJsonObject(appProfile, FullURL, params, "");
                            if (obj_result != null) {
                                String Status_Code = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                                if (Status_Code.equalsIgnoreCase("0")) {
                                    // RESULT is processed only when it is an array; any other
                                    // shape leaves the local tables unchanged.
                                    if (obj_result.get("RESULT") instanceof JsonArray) {
                                        RESULT = obj_result.getAsJsonArray("RESULT");
                                        for (int cnt = 0; cnt < RESULT.size(); cnt++) {
                                            jsonObj = RESULT.get(cnt).getAsJsonObject();
                                            if (jsonObj != null) {
                                                SysCompany sysCompany = JSONObjectConvert.JSON2COMPANY(jsonObj);
                                                if (!sysCompany.CO.isEmpty()) {
                                                    import_success.append("Company <strong>").append(sysCompany.CONAME).append("(").append(sysCompany.CO).append(")").append("</strong> Imported!<br/>");
                                                    myDB.updateSysCompany(sysCompany);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE"));
                                }
                            }

                            // Branch
                            curActivity.dlg.publishStatus("Importing <strong>Branch</strong>...");
                            // Branch import for the validated CO and branch. The local branch
                            // table is cleared only when the server returns an array, so a failed
                            // request keeps the existing branches.
                            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/BRANCHES");
                            params = ArrayListMultimap.create();
                            params = GENESIS.connection.AddGlobalParams(appProfile, params, false); /*GLOBAL PARAMS*/
                            params.put("co_code", RCO);
                            params.put("branch_code", RBRANCH);
                            obj_result = GENESIS.connection.web.HttpRequestJsonObject(appProfile, FullURL, params, "");
                            if (obj_result != null) {
                                String Status_Code = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                                if (Status_Code.equalsIgnoreCase("0")) {
                                    if (obj_result.get("RESULT") instanceof JsonArray) {
                                        RESULT = obj_result.getAsJsonArray("RESULT");
                                        // Clearing happens before the loop, so the table
                                        // afterwards holds exactly the returned rows with a
                                        // non-empty CO.
                                        myDB.clearSysBranch();
                                        for (int cnt = 0; cnt < RESULT.size(); cnt++) {
                                            jsonObj = RESULT.get(cnt).getAsJsonObject();
                                            if (jsonObj != null) {
                                                SysBranch sysBranch = JSONObjectConvert.JSON2BRANCH(jsonObj);
                                                if (!sysBranch.CO.isEmpty()) {
                                                    myDB.updateSysBranch(sysBranch);
                                                }
                                            }
                                        }
                                        Log.e("BRANCHES", "" + RESULT.size());
                                    } else {
                                        Log.e("BRANCHES", "NO BRANCH FOUND");
                                    }

                                } else {
                                    Log.e("BRANCHES", ObjectJsonUtils.JSON_String(obj_result, "MESSAGE") + "<br>NO BRANCH FOUND");
                                }
                            } else {
                                Log.e("BRANCHES", "NO BRANCH FOUND");
                            }

                            // Share Branch
                            curActivity.dlg.publishStatus("Importing <strong>Share Branch</strong>...");
                            // Shared branches are stored row by row without clearing first, and
                            // failures are skipped without any log.
                            FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/SHAREDBRANCH");
                            params = ArrayListMultimap.create();
                            params = GENESIS.connection.AddGlobalParams(appProfile, params, false); /*GLOBAL PARAMS*/
                            params.put("co", RCO);
                            params.put("branch", RBRANCH);
                            obj_result = GENESIS.connection.web.HttpRequestJsonObject(appProfile, FullURL, params, "");
                            if (obj_result != null) {
                                String Status_Code = ObjectJsonUtils.JSON_String(obj_result, "CODE");
                                if (Status_Code.equalsIgnoreCase("0")) {
                                    if (obj_result.get("RESULT") instanceof JsonArray) {
                                        RESULT = obj_result.getAsJsonArray("RESULT");
                                        for (int cnt = 0; cnt < RESULT.size(); cnt++) {
                                            jsonObj = RESULT.get(cnt).getAsJsonObject();
                                            if (jsonObj != null) {
                                                SYSBRSHARE sysBrShare = JSONObjectConvert.JSON2SYSBRSHARE(jsonObj);
                                                if (!sysBrShare.CO.isEmpty()) {
                                                    myDB.updateSysBrShare(sysBrShare);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The shop list is fetched only when a shop code was typed or passed
                            // in.
                            if (!S2SCode.isEmpty()) {
                                curActivity.dlg.publishStatus("Importing <strong>genChat Shops</strong>...");
                                GENESIS.connection.CheckGenChatShops(myDB, S2SCode);
                            }
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                            // Rethrown so the outer catch turns it into an "E-0006" result and the
                            // profile is not saved.
                            throw ex;
                        }
                    }
                }else{
                    // Customer-number validation sends CO, branch and customer number and returns
                    // the same indexes as the shop-code call.
                    Return_OBJECT = GENESIS.connection.ValidateClient(myDB, Protocol, CO, BRANCH, code, DebtorAccount);

                    PROFILE_GROUP = Utils.Number_Map_String(Return_OBJECT, 13).toUpperCase();
                    SYSPROTO = Utils.Number_Map_String(Return_OBJECT, 15);
                    LANGUAGE = Utils.Number_Map_String(Return_OBJECT, 16).toUpperCase();
                    Utils.Number_Map_String(Return_OBJECT, 98);
                    Utils.Number_Map_String(Return_OBJECT, 99);
                    // Only the returned array's index 13 is set to "GENESIS"; the local
                    // PROFILE_GROUP used below keeps the server's value, even when that value is
                    // empty.
                    if (PROFILE_GROUP.isEmpty()) Return_OBJECT.put(13, "GENESIS");
                }

                /*get SYS parameters from host*/
                String ParamCO = Utils.Number_Map_String(Return_OBJECT, 10);
                // These run whatever the validation code was, using the CO and branch from indexes
                // 10 and 11. The protocol goes to parameter 209 when non-empty; the language goes
                // to 896, with 895 set to "Y", when non-empty.
                String ParamBranch = Utils.Number_Map_String(Return_OBJECT, 11);

                /*UPDATE PROTOCOL*/
                if(!SYSPROTO.isEmpty()) myDB.updateSysParameter(ParamCO, ParamBranch, "SYS", 209, SYSPROTO);

                /*UPDATE LANGUAGE*/
                if(!LANGUAGE.isEmpty()){
                    myDB.updateSysParameter(ParamCO, ParamBranch, "SYS", 896, LANGUAGE);
                    myDB.updateSysParameter(ParamCO, ParamBranch, "SYS", 895, "Y");
                }

                /*RELOADING PARAMETERS*/
                curActivity.dlg.publishStatus("Loading parameters...");
                // Global state is initialised again and the parameters reloaded, so
                // GENESIS.SYS_Param reflects the values just written before the group checks
                // below.
                GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                GENESIS.ReLoadLocalParameters(myDB, session);

                // CONFIG THE S2S TERMINALS HERE
                if (PROFILE_GROUP.equalsIgnoreCase("S2S") || PROFILE_GROUP.equalsIgnoreCase("BEES") || PROFILE_GROUP.equalsIgnoreCase("BIGTIME") || PROFILE_GROUP.equalsIgnoreCase("GENESIS")) {
                    // Runs only for the groups S2S, BEES, BIGTIME and GENESIS, compared
                    // case-insensitively. Failures inside this block are swallowed so they do not
                    // stop enrollment.
                    try {
                        if (GENESIS.NeedsParamRestart())
                            GENESIS.ReLoadLocalParameters(myDB, session);

                        /*TO ENSURE THAT THE S2S TERMINALS ARE CONFIGURED*/
                        if (GENESIS.SYS_Param.size() > 0)
                            if (!Utils.Number_Map_String(GENESIS.SYS_Param, 203).equalsIgnoreCase("Y")) {
                                // When parameter 203 is not yet "Y", it is set for the current
                                // profile's CO and branch, and an app trigger records the change.
                                myDB.updateSysParameter(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS", 203, "Y");
                                myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS_PARAM", "UPDATE", "SYS", "", "", "", "", "203", "");
                            }

                        curActivity.dlg.publishStatus("Loading <b>Shop2Shop</b> terminals..");
                        /*CHECK THAT AUTH SUCCESS FIRST*/
                        String S2S_API_URL = Utils.Number_Map_String(GENESIS.SYS_Param, 224);
                        // Terminals are loaded only when a service URL is stored at parameter 224,
                        // a token is obtained and a shop code is present.
                        if (!S2S_API_URL.isEmpty()) {
                            SparseArray<String> TOKEN_OBJECT = Utils.AuthS2S(myDB, true);
                            final String TOKEN = Utils.Number_Map_String(TOKEN_OBJECT, 2);
                            if (!TOKEN.isEmpty() && !S2SCode.isEmpty()) {
                                // Only the three timeout values are copied from the helper client;
                                // the new client is otherwise built with OkHttp defaults.
                                OkHttpClient timeoutSource = Utils.getUnsafeOkHttpClient(GENESIS.NET_TIMEOUT);
                                OkHttpClient client_S2S = new OkHttpClient.Builder()
                                        .connectTimeout(timeoutSource.connectTimeoutMillis(), TimeUnit.MILLISECONDS)
                                        .readTimeout(timeoutSource.readTimeoutMillis(), TimeUnit.MILLISECONDS)
                                        .writeTimeout(timeoutSource.writeTimeoutMillis(), TimeUnit.MILLISECONDS)
                                        .build();
                                Request request = new Request.Builder()
                                        .url(S2S_API_URL + "api/pos/shopcode/" + S2SCode.toUpperCase() + "/terminals")
                                        .addHeader("Authorization", "Bearer " + TOKEN)
                                        .build();
                                /*TRY TO GET AVAILABLE S2S TERMINALS*/
                                try (Response response = client_S2S.newCall(request).execute()) {
                                    // A 200 response alone switches the group to "S2S", both
                                    // locally and at index 13, even when the body holds no
                                    // terminals.
                                    if (response.code() == HttpURLConnection.HTTP_OK) { // Check if the response code is 200 (OK)
                                        PROFILE_GROUP = "S2S";
                                        Return_OBJECT.put(13, "S2S");
                                        /*REPLACE ALL S2S TERMINALS*/
                                        final String strResponse = Objects.requireNonNull(response.body()).string();
                                        // Only a JSON array body is used; each terminal with a
                                        // non-empty device id is stored under the validated CO and
                                        // branch and bound to this device's id.
                                        JsonElement jsElement = JsonParser.parseString(strResponse);
                                        if (jsElement instanceof JsonArray) {
                                            JsonArray jsArray = jsElement.getAsJsonArray();
                                            for (int cnt = 0; cnt < jsArray.size(); cnt++) {
                                                JsonObject deviceJson = jsArray.get(cnt).getAsJsonObject();
                                                if (deviceJson != null) {
                                                    SysCardDevice cardDevice = JSONObjectConvert.JSON2CARDDEVICE_S2S(deviceJson);
                                                    if (!cardDevice.DEVICEID.isEmpty()) {
                                                        cardDevice.CO = ParamCO;
                                                        cardDevice.BRANCH = ParamBranch;
                                                        cardDevice.DEFAULTMACID = GENESIS.DEVICE_ID; /*UPDATE MAC ADDRESS*/
                                                        myDB.updateSysCardDevice(cardDevice);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }

                try {
                    // BEES profiles also get parameter 198 set to "Y" once, with a matching app
                    // trigger, using the same pattern as 203 above.
                    if (PROFILE_GROUP.equalsIgnoreCase("BEES")) {
                        if (GENESIS.SYS_Param.size() > 0)
                            if (!Utils.Number_Map_String(GENESIS.SYS_Param, 198).equalsIgnoreCase("Y")) {
                                myDB.updateSysParameter(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS", 198, "Y");
                                myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS_PARAM", "UPDATE", "SYS", "", "", "", "", "198", "");
                            }

                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }

                // myPrinter is assigned asynchronously in onCreate; if it is still null here, the
                // exception is caught below and the whole registration reports "E-0006".
                myPrinter.getAutoPrinter(myDB, true);

            } catch (Exception e) {
                e.fillInStackTrace();
                // Index 2 is cleared to an empty string, so onNext has no profile name for this
                // failure.
                Return_OBJECT.put(0, "E-0006");
                Return_OBJECT.put(1, e.getMessage());
                Return_OBJECT.put(2, "");
                return Return_OBJECT;
            }

            // The array is returned even for a non-"0" code; onNext shows its message.
            return Return_OBJECT;

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Added so that a registration still running is cancelled by onDestroy.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> result) {

                        // The status view is hidden before any check, so every outcome below
                        // starts with it gone.
                        curActivity.dlg.StatusView(false, "");
                        try {
                            // Reads every field the server can return. Indexes 20 to 24 describe
                            // an APN, 88 and 89 a template CO and branch, 90 to 93 counters, 94 to
                            // 97 shop contact details, 98 whether template types may be offered,
                            // and 99 custom welcome text.
                            String Code = Utils.Number_Map_String(result, 0);
                            String Message = Utils.Number_Map_String(result, 1);
                            String ProviderServer = Utils.Number_Map_String(result, 3);
                            String ProviderDBHost = Utils.Number_Map_String(result, 4);
                            String ProviderPort = Utils.Number_Map_String(result, 5);
                            String ProviderDB = Utils.Number_Map_String(result, 6);
                            String ProviderUN = Utils.Number_Map_String(result, 7);
                            String ProviderPW = Utils.Number_Map_String(result, 8);
                            String ProviderProtocol = Utils.Number_Map_String(result, 9);
                            String Phone = Utils.Number_Map_String(result, 94);
                            String Email = Utils.Number_Map_String(result, 95);
                            String Address = Utils.Number_Map_String(result, 96);
                            String OwnerName = Utils.Number_Map_String(result, 97);
                            String TEMPLATE_INCOMING = Utils.Number_Map_String(result, 98);
                            String Popup = Utils.Number_Map_String(result, 99);
                            String ProviderCO = Utils.Number_Map_String(result, 10);
                            String ProviderBranch = Utils.Number_Map_String(result, 11);
                            String ProviderProfile = Utils.Number_Map_String(result, 2);
                            String ProviderClient = Utils.Number_Map_String(result, 12);
                            String ProfileGroup = Utils.Number_Map_String(result, 13);
                            // The group falls back first to the launcher's DEF_PROFILE_GROUP and
                            // then to "GENESIS". For example, an empty server group with no
                            // launcher value ends up as "GENESIS".
                            if (ProfileGroup.isEmpty()) ProfileGroup = DEF_PROFILE_GROUP;
                            if (ProfileGroup.isEmpty()) ProfileGroup = "GENESIS";

                            String APN_NAME = Utils.Number_Map_String(result, 20);
                            String APN_APN = Utils.Number_Map_String(result, 21);
                            String APN_TYPE = Utils.Number_Map_String(result, 22);
                            String APN_MCC = Utils.Number_Map_String(result, 23);
                            String APN_MNC = Utils.Number_Map_String(result, 24);

                            String TEMPLATE_CO = Utils.Number_Map_String(result, 88);
                            String TEMPLATE_BRANCH = Utils.Number_Map_String(result, 89);

                            int ADD_TEMPLATES = Utils.String2Int(Utils.Number_Map_String(result, 90));
                            int ADD_PAYMENTCODES = Utils.String2Int(Utils.Number_Map_String(result, 91));
                            int ADD_BULDINGS = Utils.String2Int(Utils.Number_Map_String(result, 92));
                            int ADD_DELIVERY = Utils.String2Int(Utils.Number_Map_String(result, 93));


                            // Server and exception failures release the NFC lock only when their
                            // dialog closes, so a card cannot restart enrollment while the error
                            // is on screen.
                            if (Code.isEmpty()) {
                                curActivity.dlg.ErrorDialog(Message, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        nfcAuthInProgress = false;
                                    }

                                    @Override
                                    public void onError(Throwable ex) {
                                        nfcAuthInProgress = false;
                                    }
                                });
                                return;
                            }
                            if (!Code.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(Message, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        nfcAuthInProgress = false;
                                    }

                                    @Override
                                    public void onError(Throwable ex) {
                                        nfcAuthInProgress = false;
                                    }
                                });
                                return;
                            }
                            // The required fields are checked in a fixed order: database host,
                            // database name, customer number, CO, branch. Each releases the NFC
                            // lock at once and shows its own message.
                            if (ProviderDBHost.isEmpty()) {
                                nfcAuthInProgress = false;
                                dlg.ErrorDialog("Please enter a database host.");
                                return;
                            }
                            if (ProviderDB.isEmpty()) {
                                nfcAuthInProgress = false;
                                dlg.ErrorDialog("Please enter a database name.");
                                return;
                            }
                            if (ProviderClient.isEmpty()) {
                                nfcAuthInProgress = false;
                                dlg.ErrorDialog("Please enter a customer number.");
                                return;
                            }
                            if (ProviderCO.isEmpty()) {
                                nfcAuthInProgress = false;
                                dlg.ErrorDialog("Please enter a company code.");
                                return;
                            }
                            if (ProviderBranch.isEmpty()) {
                                nfcAuthInProgress = false;
                                dlg.ErrorDialog("Please enter a branch code.");
                                return;
                            }

                            // This is the profile that is finally saved. Unlike the import
                            // profile, it carries the typed shop code and debtor account and the
                            // template CO and branch from the server.
                            AppProfile appProfile = new AppProfile();
                            appProfile.CO = ProviderCO;
                            appProfile.BRANCH = ProviderBranch;
                            appProfile.AppID = GENESIS.CURRENT_APPID;
                            appProfile.S2SCODE = S2SCode;
                            appProfile.PROFILE_GROUP = ProfileGroup;
                            appProfile.ServerCode = ProviderClient;
                            appProfile.TEMPLATE_CO = TEMPLATE_CO;
                            appProfile.TEMPLATE_BRANCH = TEMPLATE_BRANCH;
                            appProfile.Account = DebtorAccount;
                            appProfile.Name = ProviderProfile;
                            appProfile.ServerHost = ProviderServer;
                            appProfile.ServerProtocol = ProviderProtocol;
                            appProfile.Primary_DB_HOST = ProviderDBHost;
                            appProfile.Primary_DB_PORT = ProviderPort;
                            appProfile.Primary_DB_USER = ProviderUN;
                            appProfile.Primary_DB_PWD = ProviderPW;
                            appProfile.Primary_DB_NAME = ProviderDB;
                            appProfile.DTOUSER = "SYS";

                            /**POPUP ONLY APPEARS WHEN ITS A NEW SHOP ENROLLMENT*/
                            if (shopcodeMode) {
                                try {
                                    // In shop-code mode, a branch missing from the just-imported
                                    // branch table is taken as a new shop: the enrollment dialog
                                    // opens and nothing is saved yet.
                                    SysBranch sysBranch = myDB.getSysBranch(ProviderCO, ProviderBranch);
                                    if (sysBranch == null || sysBranch.Branch == null) {
                                        // The dialog is stored in the field so onDestroy can
                                        // dismiss it. nfcAuthInProgress stays set while it is
                                        // open, because the return below skips the release at the
                                        // end.
                                        dialogSetup = new GenesisDialog(curActivity, Gravity.CENTER);
                                        dialogSetup.setContentView(R.layout.dialog_spinner);
                                        TextView title = dialogSetup.findViewById(R.id.title);
                                        TextView message = dialogSetup.findViewById(R.id.message);
                                        ImageButton btnClose = dialogSetup.findViewById(R.id.btnClose);
                                        Button ok = dialogSetup.findViewById(R.id.button);
                                        Button moreButton = dialogSetup.findViewById(R.id.buttonMore);
                                        TextView txValue = dialogSetup.findViewById(R.id.lblValue);
                                        Spinner spValue = dialogSetup.findViewById(R.id.spValue);
                                        View vwValue = dialogSetup.findViewById(R.id.vwValue);

                                        message.setGravity(Gravity.CENTER);
                                        btnClose.setOnClickListener(v -> {
                                            dialogSetup.dismiss();
                                        });
                                        // Custom text from index 99 replaces the default greeting;
                                        // the shop's codes and group are always appended, and
                                        // contact details only when non-empty.
                                        String Welcome = Popup.isEmpty() ? "<h3>Welcome aboard!</h3> System is here to help you simplify daily operations and keep your business running efficiently." : Popup;
                                        Welcome = Welcome
                                                + "<br><br>Shop Code: <b>" + S2SCode.toUpperCase() + "</b>"
                                                + "<br/>Shop Name: <b>" + ProviderProfile + "</b>"
                                                + "<br/>Company Code: <b>" + ProviderCO + "</b>"
                                                + "<br/>Branch Code: <b>" + ProviderBranch + "</b>"
                                                + "<br/>Shop Group: <b>" + ProfileGroup + "</b>"
                                                + "<br/>";
                                        if (!Phone.isEmpty())
                                            Welcome = Welcome + "Shop Phone: <b>" + Phone + "</b><br>";
                                        if (!Email.isEmpty())
                                            Welcome = Welcome + "Shop Email: <b>" + Email + "</b><br>";
                                        if (!Address.isEmpty())
                                            Welcome = Welcome + "Shop Address: <b>" + Address + "</b><br>";
                                        if (!OwnerName.isEmpty())
                                            Welcome = Welcome + "Owner Name: <b>" + OwnerName + "</b><br>";

                                        /*SHOW THE MESSAGE*/
                                        message.setText(Utils.fromHtml(Welcome));
                                        message.setVisibility(View.VISIBLE);

                                        // Template stores come from the local database; an empty
                                        // list gets one "Default" entry whose code depends on the
                                        // current profile's group.
                                        List<TemplateStore> templateStores = myDB.getTemplateStores();

                                        if (templateStores.isEmpty()) {
                                            // This switch reads GENESIS.CurrentProfile, not the
                                            // profile being enrolled, so the group that applies is
                                            // the one loaded by the earlier re-initialisation.
                                            switch (GENESIS.CurrentProfile.PROFILE_GROUP) {
                                                case "BIGTIME":
                                                    templateStores.add(0, new TemplateStore("", "GENBIGTIME", "Default"));
                                                    break;
                                                case "S2S":
                                                    templateStores.add(0, new TemplateStore("", "GENBASIC", "Default"));
                                                    break;
                                                case "BEES":
                                                    templateStores.add(0, new TemplateStore("", "BEES", "Default"));
                                                    break;
                                                default:
                                                    templateStores.add(0, new TemplateStore("", "", "Default"));
                                            }
                                        }

                                        spTemplateStoreAdapter templateStoreAdapter = new spTemplateStoreAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, templateStores);
                                        spValue.setAdapter(templateStoreAdapter);
                                        spValue.setSelection(0);
                                        // The template picker starts hidden, so unless it is
                                        // revealed the first store in the list is used when Enroll
                                        // is pressed.
                                        vwValue.setVisibility(View.GONE);

                                        // The "Types" button appears only when index 98 is "Y"; it
                                        // asks for a system sign-in and shows the template picker
                                        // only when that sign-in returns code "0".
                                        if (TEMPLATE_INCOMING.equalsIgnoreCase("Y")) moreButton.setVisibility(View.VISIBLE);
                                        else moreButton.setVisibility(View.GONE);

                                        txValue.setText(Utils.fromHtml("Select Store Type"));
                                        moreButton.setText(Utils.fromHtml("Types"));
                                        ok.setText(Utils.fromHtml("Enroll"));
                                        /*WHEN TEMPLATE ID IS SELECTED*/
                                        ok.setOnClickListener(v -> {

                                            // An empty adapter has no selected item, which would
                                            // otherwise fail on the cast below.
                                            if(spValue.getSelectedItem() == null){
                                                curActivity.dlg.ErrorDialog("This template store is not valid.");
                                                return;
                                            }

                                            TemplateStore templateStore = (TemplateStore) spValue.getSelectedItem();
                                            // A free template creates the branch at once; a paid
                                            // one first asks for confirmation, showing its monthly
                                            // fee with two decimals. For example, a fee of 150 is
                                            // shown as the result of format2Decimal(150).
                                            if (templateStore.FEE == 0) {
                                                CreateNewBranch(templateStore, appProfile, Protocol, S2SCode, code, ProviderCO, ProviderBranch, DebtorAccount, ProviderProfile, Phone, Email, Address, OwnerName);
                                            } else {

                                                /*CONFIRMATION DIALOG*/
                                                GenesisDialog dialogStop = new GenesisDialog(curActivity, Gravity.CENTER);
                                                dialogStop.setContentView(R.layout.dialog_query);
                                                TextView dlgTitle = dialogStop.findViewById(R.id.title);
                                                TextView dlgSubTitle = dialogStop.findViewById(R.id.message);
                                                ImageButton btnCloseQuery = dialogStop.findViewById(R.id.btnClose);
                                                Button yesSuper = dialogStop.findViewById(R.id.btnYesSuper);
                                                Button yes = dialogStop.findViewById(R.id.btnYes);
                                                Button no = dialogStop.findViewById(R.id.btnNo);

                                                // Only the plain yes and no buttons are offered in
                                                // the fee confirmation.
                                                yesSuper.setVisibility(View.GONE);

                                                btnCloseQuery.setOnClickListener(v2 -> dialogStop.dismiss());

                                                no.setOnClickListener(v2 -> dialogStop.dismiss());
                                                // Confirming creates the branch. Declining or
                                                // closing only dismisses, leaving no enrollment
                                                // dialog, because it was dismissed when Enroll was
                                                // pressed.
                                                yes.setOnClickListener(v2 -> {
                                                    try {
                                                        dialogStop.dismiss();
                                                        CreateNewBranch(templateStore, appProfile, Protocol, S2SCode, code, ProviderCO, ProviderBranch, DebtorAccount, ProviderProfile, Phone, Email, Address, OwnerName);

                                                    } catch (Exception ex) {
                                                        Toast.makeText(curActivity, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                                no.setText(R.string.no);
                                                yes.setText(R.string.yes);
                                                dlgTitle.setText(Utils.fromHtml("Template Store"));
                                                dlgSubTitle.setText(Utils.fromHtml("Template you picked has <b>monthly fee</b> of <b>" + Utils.format2Decimal(templateStore.FEE) + "</b> and it has to be verified before the store is activated." + "<br/><br/>Do you still want to use the template?"));
                                                dialogStop.show();
                                            }
                                            // Runs right after the free branch is started or the
                                            // fee dialog is shown, so the enrollment dialog never
                                            // stays under the confirmation.
                                            dialogSetup.dismiss();
                                        });
                                        moreButton.setOnClickListener(v -> {
                                            // The sign-in result only toggles the template
                                            // picker's visibility; the stored template list is not
                                            // reloaded.
                                            GENESIS.SystemSignIn(curActivity, "", new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> Return_OBJECT) {
                                                    Log.w("SYS-USER", GENESIS.CURRENT_SYSUSER);
                                                    /*CHECK IF THIS USER EXISTS ON THIS DEVICE*/
                                                    String Code = Utils.Number_Map_String(Return_OBJECT, 0);
                                                    if (Code.equalsIgnoreCase("0")) {
                                                        vwValue.setVisibility(View.VISIBLE);
                                                    } else {
                                                        vwValue.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onActionError(Throwable ex) {
                                                    Log.w("SYS-USER", GENESIS.CURRENT_SYSUSER);
                                                    vwValue.setVisibility(View.GONE);
                                                }
                                            });
                                        });

                                        title.setText(Utils.fromHtml("Enrollment"));
                                        dialogSetup.show();
                                        // Returning here leaves the profile unsaved; saving
                                        // happens in the second server_register run started by
                                        // CreateNewBranch.
                                        return;
                                    }
                                } catch (Exception ex) {
                                    // A failure while building the dialog is swallowed, and
                                    // enrollment goes on to save the profile as if the branch
                                    // existed.
                                    ex.fillInStackTrace();
                                }
                            }

                            /*ADD APN*/
                            if (!APN_NAME.isEmpty()) {
                                // An APN is added only when the server supplies a name; failures
                                // are ignored, and the prompt below then checks whether it is
                                // available.
                                try {
                                    APNManager.APNConfig config = new APNManager.APNConfig();
                                    config.setName(APN_NAME);
                                    config.setApn(APN_APN);
                                    config.setMcc(APN_MCC);
                                    config.setMnc(APN_MNC);
                                    config.setType(APN_TYPE);

                                    // Add the APN configuration
                                    APNManager.addAPN(curActivity, config);
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }
                            }

                            /**
                             * QUICK SETTINGS
                             * SAVES THE PROFILE AND RUNS THE PRINTER WIZARD BEFORE THE APN PROMPT
                             */
                            if (quick_setting) {
                                // Quick setting saves through updateAppProfile before running the
                                // printer wizard. After the wizard, the profile is saved again
                                // using the RecID rule and the activity finishes with "XX".
                                if (myDB.updateAppProfile(appProfile)) {
                                    GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                                    Utils.QuickSettingsWizzard(curActivity, myDB, "PRINTERS", new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> Return_OBJECT) {
                                            // The APN prompt is shown only when a name was
                                            // supplied and that APN is not yet available on the
                                            // device.
                                            if (!APN_NAME.isEmpty() && !Utils.isAPNAvailable(curActivity, APN_NAME)) {
                                                /*CONFIRMATION DIALOG*/
                                                GenesisDialog APNDIalog = new GenesisDialog(curActivity, Gravity.CENTER);
                                                APNDIalog.setContentView(R.layout.dialog_query);
                                                TextView dlgTitle = APNDIalog.findViewById(R.id.title);
                                                TextView dlgSubTitle = APNDIalog.findViewById(R.id.message);
                                                ImageButton btnClose = APNDIalog.findViewById(R.id.btnClose);
                                                Button yes = APNDIalog.findViewById(R.id.btnYes);
                                                Button no = APNDIalog.findViewById(R.id.btnNo);

                                                btnClose.setOnClickListener(v -> APNDIalog.dismiss());

                                                /*SKIP APN*/
                                                no.setOnClickListener(v -> {
                                                    // Declining the APN still saves the profile and
                                                    // finishes, so enrollment does not depend on the
                                                    // APN.
                                                    APNDIalog.dismiss();
                                                    if (appProfile.RecID <= 0) {
                                                        if (!myDB.updateAppProfile(appProfile))
                                                            curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                                        else {
                                                            Utils.deleteCache(curActivity);
                                                            /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                                            Intent intent = new Intent();
                                                            intent.putExtra("Status", "XX");
                                                            curActivity.setResult(Activity.RESULT_OK, intent);
                                                            curActivity.finish();
                                                        }
                                                    } else {
                                                        if (!myDB.updateAppProfile_ID(appProfile)) {
                                                            curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                                        } else {
                                                            Utils.deleteCache(curActivity);
                                                            /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                                            Intent intent = new Intent();
                                                            intent.putExtra("Status", "XX");
                                                            curActivity.setResult(Activity.RESULT_OK, intent);
                                                            curActivity.finish();
                                                        }
                                                    }
                                                });

                                                // Accepting opens the system APN settings first and
                                                // then saves and finishes the same way as declining.
                                                yes.setOnClickListener(v -> {
                                                    try {

                                                        Utils.openAPNSettings(curActivity);

                                                        if (appProfile.RecID <= 0) {
                                                            if (!myDB.updateAppProfile(appProfile))
                                                                curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                                            else {
                                                                Utils.deleteCache(curActivity);
                                                                /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                                                Intent intent = new Intent();
                                                                intent.putExtra("Status", "XX");
                                                                curActivity.setResult(Activity.RESULT_OK, intent);
                                                                curActivity.finish();
                                                            }
                                                        } else {
                                                            if (!myDB.updateAppProfile_ID(appProfile)) {
                                                                curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                                            } else {
                                                                Utils.deleteCache(curActivity);
                                                                /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                                                Intent intent = new Intent();
                                                                intent.putExtra("Status", "XX");
                                                                curActivity.setResult(Activity.RESULT_OK, intent);
                                                                curActivity.finish();
                                                            }
                                                        }

                                                    } catch (Exception ex) {
                                                        Toast.makeText(curActivity, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                    APNDIalog.dismiss();
                                                });
                                                no.setText("[No]");
                                                yes.setText("[Yes]");
                                                dlgTitle.setText(Utils.fromHtml("APN"));
                                                dlgSubTitle.setText(Utils.fromHtml("Do you want to setup our APN?"));
                                                APNDIalog.show();
                                                return;
                                            }

                                            // Without an APN to offer, the profile is saved
                                            // directly after the wizard.
                                            if (appProfile.RecID <= 0) {
                                                if (!myDB.updateAppProfile(appProfile))
                                                    curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                                else {
                                                    Utils.deleteCache(curActivity);
                                                    /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                                    Intent intent = new Intent();
                                                    intent.putExtra("Status", "XX");
                                                    curActivity.setResult(Activity.RESULT_OK, intent);
                                                    curActivity.finish();
                                                }
                                            } else {
                                                if (!myDB.updateAppProfile_ID(appProfile)) {
                                                    curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                                } else {
                                                    Utils.deleteCache(curActivity);
                                                    /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                                    Intent intent = new Intent();
                                                    intent.putExtra("Status", "XX");
                                                    curActivity.setResult(Activity.RESULT_OK, intent);
                                                    curActivity.finish();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable ex) {
                                            dlg.ErrorDialog(ex.getMessage());
                                        }
                                    });
                                } else {
                                    // When the first save fails, the wizard is not started and the
                                    // error is shown.
                                    curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                }
                                // Released as soon as the wizard starts, without waiting for its
                                // callback.
                                nfcAuthInProgress = false;
                                return;
                            }


                            // Same APN choice as in the quick-setting path: both answers save the
                            // profile and finish with "XX". Closing the dialog saves nothing and
                            // leaves the user on this screen.
                            if (!APN_NAME.isEmpty() && !Utils.isAPNAvailable(curActivity, APN_NAME)) {
                                /*CONFIRMATION DIALOG*/
                                GenesisDialog APNDIalog = new GenesisDialog(curActivity, Gravity.CENTER);
                                APNDIalog.setContentView(R.layout.dialog_query);
                                TextView dlgTitle = APNDIalog.findViewById(R.id.title);
                                TextView dlgSubTitle = APNDIalog.findViewById(R.id.message);
                                ImageButton btnClose = APNDIalog.findViewById(R.id.btnClose);
                                Button yes = APNDIalog.findViewById(R.id.btnYes);
                                Button no = APNDIalog.findViewById(R.id.btnNo);

                                btnClose.setOnClickListener(v -> APNDIalog.dismiss());


                                /*SKIP APN*/
                                no.setOnClickListener(v -> {
                                    // Declining skips the APN but keeps the enrollment; a failed
                                    // save leaves the activity open with an error.
                                    APNDIalog.dismiss();
                                    if (appProfile.RecID <= 0) {
                                        if (!myDB.updateAppProfile(appProfile))
                                            curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                        else {
                                            Utils.deleteCache(curActivity);
                                            /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                            Intent intent = new Intent();
                                            intent.putExtra("Status", "XX");
                                            curActivity.setResult(Activity.RESULT_OK, intent);
                                            curActivity.finish();
                                        }
                                    } else {
                                        if (!myDB.updateAppProfile_ID(appProfile)) {
                                            curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                        } else {
                                            Utils.deleteCache(curActivity);
                                            /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                            Intent intent = new Intent();
                                            intent.putExtra("Status", "XX");
                                            curActivity.setResult(Activity.RESULT_OK, intent);
                                            curActivity.finish();

                                        }
                                    }
                                });

                                // Opening the APN settings comes first; the save and finish
                                // follow, and the dialog is dismissed at the end even if an
                                // exception was shown as a toast.
                                yes.setOnClickListener(v -> {
                                    try {

                                        Utils.openAPNSettings(curActivity);

                                        if (appProfile.RecID <= 0) {
                                            if (!myDB.updateAppProfile(appProfile))
                                                curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                            else {
                                                Utils.deleteCache(curActivity);

                                                /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                                Intent intent = new Intent();
                                                intent.putExtra("Status", "XX");
                                                curActivity.setResult(Activity.RESULT_OK, intent);
                                                curActivity.finish();
                                            }
                                        } else {
                                            if (!myDB.updateAppProfile_ID(appProfile)) {
                                                curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                            } else {
                                                Utils.deleteCache(curActivity);
                                                /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                                Intent intent = new Intent();
                                                intent.putExtra("Status", "XX");
                                                curActivity.setResult(Activity.RESULT_OK, intent);
                                                curActivity.finish();
                                            }
                                        }

                                    } catch (Exception ex) {
                                        Toast.makeText(curActivity, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    APNDIalog.dismiss();
                                });
                                no.setText("[No]");
                                yes.setText("[Yes]");
                                dlgTitle.setText(Utils.fromHtml("APN"));
                                dlgSubTitle.setText(Utils.fromHtml("Do you want to setup our APN?"));
                                APNDIalog.show();
                            } else {

                                // The RecID rule here matches every other save: a new profile goes
                                // to updateAppProfile and an existing one to updateAppProfile_ID,
                                // and success returns "XX" to the launcher.
                                if (appProfile.RecID <= 0) {
                                    if (!myDB.updateAppProfile(appProfile))
                                        curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                    else {

                                        Utils.deleteCache(curActivity);
                                        /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                        Intent intent = new Intent();
                                        intent.putExtra("Status", "XX");
                                        curActivity.setResult(Activity.RESULT_OK, intent);
                                        curActivity.finish();
                                    }
                                } else {
                                    if (!myDB.updateAppProfile_ID(appProfile)) {
                                        curActivity.dlg.ErrorDialog("Couldn't save the app profile. Please try again.");
                                    } else {
                                        Utils.deleteCache(curActivity);
                                        /*SEND MESSAGE BACK TO THE LAUNCHER*/
                                        Intent intent = new Intent();
                                        intent.putExtra("Status", "XX");
                                        curActivity.setResult(Activity.RESULT_OK, intent);
                                        curActivity.finish();

                                    }
                                }
                            }

                            // Reached after the save or after the APN prompt opens, releasing the
                            // NFC lock for the next card.
                            nfcAuthInProgress = false;

                        } catch (Exception e) {
                            // Exceptions thrown while handling the result keep the lock until
                            // their dialog closes, as with server errors.
                            curActivity.dlg.ErrorDialog(e.getMessage(), new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    nfcAuthInProgress = false;
                                }

                                @Override
                                public void onError(Throwable ex) {
                                    nfcAuthInProgress = false;
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors delivered through the stream, not caught in the callable, are
                        // handled the same way.
                        curActivity.dlg.ErrorDialog(e.getMessage(), new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                nfcAuthInProgress = false;
                            }

                            @Override
                            public void onError(Throwable ex) {
                                nfcAuthInProgress = false;
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Asks the server to create a branch for the shop from the chosen template, records the
     * template and fee against the shop when that succeeds, and then runs server_register again
     * with the original inputs. The PROFILE parameter here is the unsaved profile from
     * server_register and shadows the field of the same name.
     */
    private void CreateNewBranch(TemplateStore templateStore, AppProfile PROFILE, String Protocol, String S2SCode, String code, String CO, String BRANCH, String DebtorAccount, String ClientName, String Phone, String Email, String Address, String OwnerName) {
        // The status view stays up until onNext hides it.
        curActivity.dlg.StatusView(true, "Please wait...");
        // Branch creation runs on the IO thread and returns the server's array, or code "EX" with
        // the exception message.
        Observable.fromCallable(() -> {
            SparseArray<String> Return_OBJECT = new SparseArray<>();
            try {
                String TEMPLATE_CO = templateStore.CO;
                String TEMPLATE_BRANCH = templateStore.Code;

                // The "DEFAULT" template code (in any case) means no template, so both the
                // template CO and branch are sent as empty strings.
                if (TEMPLATE_BRANCH.equalsIgnoreCase("DEFAULT")) {
                    TEMPLATE_CO = "";
                    TEMPLATE_BRANCH = "";
                }
                // Values are wrapped to 10 characters for codes and 50 for names before sending.
                // The template's user group, stock import flag and user limit go to the server
                // unchanged, together with a fixed "N".
                Log.d("TARGET_CO", TEMPLATE_CO);
                Log.d("TARGET_BRANCH", TEMPLATE_BRANCH);
                /*CREATE NEW*/
                Return_OBJECT = GENESIS.connection.NewBranch(PROFILE, Utils.WrapText(S2SCode.toUpperCase(), 10), Utils.WrapText(ClientName, 50), Utils.WrapText(TEMPLATE_CO, 10), Utils.WrapText(TEMPLATE_BRANCH, 10), Phone, Email, Address, Utils.WrapText(OwnerName, 50), templateStore.OwnerUsergroup, templateStore.ImportStock,  templateStore.MaxUsers, "N");

                String Code = Utils.Number_Map_String(Return_OBJECT, 0);

                // The shop master is updated only after a successful creation; its failure is
                // swallowed so that the new branch is still used.
                if(Code.equalsIgnoreCase("0")){
                    try{
                        GENESIS.connection.UpdateShopMaster(S2SCode.toUpperCase(), TEMPLATE_CO, TEMPLATE_BRANCH, templateStore.FEE);
                    }catch (Exception ex){
                        ex.fillInStackTrace();
                    }
                }


            } catch (Exception e) {
                // SparseArray.append falls back to put for existing keys, so "EX" replaces any
                // code already returned by NewBranch.
                Return_OBJECT.append(0, "EX");
                Return_OBJECT.append(1, e.getMessage());
            }
            return Return_OBJECT;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Added so that onDestroy cancels a branch creation still running.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> RESULT_OBJECT) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            String Code = Utils.Number_Map_String(RESULT_OBJECT, 0);
                            String Message = Utils.Number_Map_String(RESULT_OBJECT, 1);
                            // An empty code shows the message and stops; only "0" continues.
                            if (Code.isEmpty()) {
                                curActivity.dlg.ErrorDialog(Message);
                                return;
                            }

                            if (Code.equalsIgnoreCase("0")) {

                                try {
                                    curActivity.dlg.StatusView(true, "<b>Connecting...</b>");
                                    // The second registration imports the branches again. If the
                                    // server now lists the new branch, the enrollment dialog is
                                    // skipped and the profile is saved.
                                    server_register(false, Protocol, S2SCode, code, CO, BRANCH, DebtorAccount);
                                } catch (Exception ex){
                                    ex.fillInStackTrace();
                                }



                            } else {
                                // Any non-"0" code, including "EX", shows the message and leaves
                                // the user on the setup screen.
                                curActivity.dlg.ErrorDialog(Message);
                            }

                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
