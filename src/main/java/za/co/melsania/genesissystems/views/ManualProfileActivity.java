package za.co.melsania.genesissystems.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.widgets.CoreActivity;

/**
 * Manual entry of a server profile for SetupActivity (extra PROFILE, the profile being edited, may
 * be absent). Done returns RESULT_OK with "Text": the profile as the same JSON a profile QR code
 * carries (SHOP_CODE, PROFILE_GROUP, SERVER_CODE, ACCOUNT, LOCALPROTOCOL, APPID, NAME, LOCALSERVER,
 * PRIMARY_DB_HOST/PORT/USER/PWD/NAME, CO, BRANCH). SetupActivity checks and saves it: with a
 * database host and name it stores the profile, without them it registers the client code with
 * the server.
 */
public class ManualProfileActivity extends CoreActivity {
    private AppProfile PROFILE;

    private Spinner spProtocol;
    private TextInputEditText edtServerHost, edtServerCode, edtName, edtAccount, edtCO, edtBranch,
            edtShopCode, edtProfileGroup, edtDBHost, edtDBPort, edtDBUser, edtDBPwd, edtDBName;

    private static final String[] PROTOCOLS = {"http://", "https://"};

    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("PROFILE")) {
                PROFILE = (AppProfile) extras.get("PROFILE");
            }
        }
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
    }

    @Override
    public void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("Manual Profile"));
        btnPower.setOnClickListener(v -> Out());
    }

    void loadMain_Controls() {
        TextView lblNotes = findViewById(R.id.lblNotes);
        spProtocol = findViewById(R.id.spProtocol);
        edtServerHost = findViewById(R.id.edtServerHost);
        edtServerCode = findViewById(R.id.edtServerCode);
        edtName = findViewById(R.id.edtName);
        edtAccount = findViewById(R.id.edtAccount);
        edtCO = findViewById(R.id.edtCO);
        edtBranch = findViewById(R.id.edtBranch);
        edtShopCode = findViewById(R.id.edtShopCode);
        edtProfileGroup = findViewById(R.id.edtProfileGroup);
        edtDBHost = findViewById(R.id.edtDBHost);
        edtDBPort = findViewById(R.id.edtDBPort);
        edtDBUser = findViewById(R.id.edtDBUser);
        edtDBPwd = findViewById(R.id.edtDBPwd);
        edtDBName = findViewById(R.id.edtDBName);
        Button btnDone = findViewById(R.id.btnDone);

        lblNotes.setText(Utils.fromHtml("NOTE:<br/> * The client code is required."
                + "<br/> * Without a database host and name the client is registered with the server."));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, PROTOCOLS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProtocol.setAdapter(adapter);
        spProtocol.setSelection(1);

        if (PROFILE != null) {
            spProtocol.setSelection("http://".equalsIgnoreCase(PROFILE.ServerProtocol) ? 0 : 1);
            edtServerHost.setText(PROFILE.ServerHost);
            edtServerCode.setText(PROFILE.ServerCode);
            edtName.setText(PROFILE.Name);
            edtAccount.setText(PROFILE.Account);
            edtCO.setText(PROFILE.CO);
            edtBranch.setText(PROFILE.BRANCH);
            edtShopCode.setText(PROFILE.S2SCODE);
            edtProfileGroup.setText(PROFILE.PROFILE_GROUP);
            edtDBHost.setText(PROFILE.Primary_DB_HOST);
            edtDBPort.setText(PROFILE.Primary_DB_PORT);
            edtDBUser.setText(PROFILE.Primary_DB_USER);
            edtDBPwd.setText(PROFILE.Primary_DB_PWD);
            edtDBName.setText(PROFILE.Primary_DB_NAME);
        }

        btnDone.setOnClickListener(v -> Done());
    }

    private static String text(TextInputEditText edt) {
        return Objects.requireNonNull(edt.getText()).toString().trim();
    }

    void Done() {
        try {
            if (text(edtServerCode).isEmpty()) {
                dlg.ErrorDialog("Enter the client code.");
                edtServerCode.requestFocus();
                return;
            }
            JSONObject json = new JSONObject();
            json.put("SHOP_CODE", text(edtShopCode).toUpperCase());
            json.put("PROFILE_GROUP", text(edtProfileGroup));
            json.put("SERVER_CODE", text(edtServerCode));
            json.put("ACCOUNT", text(edtAccount));
            json.put("LOCALPROTOCOL", PROTOCOLS[Math.max(0, spProtocol.getSelectedItemPosition())]);
            json.put("APPID", GENESIS.CURRENT_APPID);
            json.put("NAME", text(edtName));
            json.put("LOCALSERVER", text(edtServerHost));
            json.put("PRIMARY_DB_HOST", text(edtDBHost));
            json.put("PRIMARY_DB_PORT", text(edtDBPort));
            json.put("PRIMARY_DB_USER", text(edtDBUser));
            json.put("PRIMARY_DB_PWD", text(edtDBPwd));
            json.put("PRIMARY_DB_NAME", text(edtDBName));
            json.put("CO", text(edtCO));
            json.put("BRANCH", text(edtBranch));

            Intent intent = new Intent();
            intent.putExtra("Status", "0");
            intent.putExtra("Text", json.toString());
            curActivity.setResult(RESULT_OK, intent);
            curActivity.finish();
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_profile);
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
        IniStatus();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out);
            }
        } catch (Exception ignored) {
        }
    }
}
