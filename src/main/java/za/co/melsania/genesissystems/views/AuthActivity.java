package za.co.melsania.genesissystems.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.SpAppProfiles;

/**
 * Sign-in screen, started by the launcher when no user is signed in. A user of the local user
 * table (SysUser) signs in with user code and password; the password is compared as stored. With
 * BY_PASS_LIC "N" the licence is then checked with the app's server and a refusal keeps the user
 * out. On success the session (user, company, branch, till and defaults) is written to the
 * preferences named after app_name and Status "0" is returned, so the launcher checks the login
 * again. SELECT_BRANCH shows the branches (profiles) this device is registered to.
 *
 * <p>Result Status: "0" signed in, "1" refused with MSG (the launcher shows it and closes), "X"
 * closed by the user. A wrong user code or password is shown here and the screen stays.</p>
 */
public class AuthActivity extends MyAppActivity {

    private static final String TAG = "GENESIS-SYSTEMS";
    /** Licence seats idle this many days are released on the server before this device asks for one. */
    private static final int LICENSE_IDLE_DAYS = 15;

    private AuthActivity curActivity;
    private hubDB myDB;
    private LOCAL_SESSION session;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private String BY_PASS_LIC = "N";
    private boolean SELECT_BRANCH = false;

    private EditText txtUserCode;
    private EditText txtPassword;
    private Button btnSignIn;
    private TextView lblStatus;
    private Spinner spBranch;
    private final List<AppProfile> profiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        setTitle("Sign In");
        curActivity = this;
        try {
            this.Binding();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                BY_PASS_LIC = bundle.getString("BY_PASS_LIC", "N");
                SELECT_BRANCH = bundle.getBoolean("SELECT_BRANCH", false);
            }
            myDB = hubDB.getInstance(this);
            session = new LOCAL_SESSION(this);
            if (GENESIS.NeedsRestart()) {
                GENESIS.ini(this, session.APP_ID, session.APP_MODULE);
            }

            txtUserCode = findViewById(R.id.txtUserCode);
            txtPassword = findViewById(R.id.txtPassword);
            btnSignIn = findViewById(R.id.btnSignIn);
            lblStatus = findViewById(R.id.lblStatus);
            spBranch = findViewById(R.id.spBranch);
            TextView lblProfile = findViewById(R.id.lblProfile);

            if (GENESIS.CurrentProfile != null) {
                lblProfile.setText(Utils.fromHtml(GENESIS.CurrentProfile + "<br/>" + GENESIS.CurrentProfile.CO + "/" + GENESIS.CurrentProfile.BRANCH));
            }
            if (!session.USERCODE.isEmpty()) {
                txtUserCode.setText(session.USERCODE);
            }
            if (SELECT_BRANCH) {
                LoadBranches();
            }
            btnSignIn.setOnClickListener(v -> SignIn());
        } catch (Throwable e) {
            Log.e(TAG, "AuthActivity onCreate error", e);
            dlg.ErrorDialog(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /** The device's registered profiles of this app; the one in use is selected. */
    private void LoadBranches() {
        profiles.clear();
        List<AppProfile> list = myDB.getAppProfiles(GENESIS.CURRENT_APPID);
        if (list != null) profiles.addAll(list);
        if (profiles.size() < 2) return;
        spBranch.setAdapter(new SpAppProfiles(this, R.layout.combo_item, R.id.txtTitle, profiles));
        for (int i = 0; i < profiles.size(); i++) {
            AppProfile p = profiles.get(i);
            if (GENESIS.CurrentProfile != null && p.RecID == GENESIS.CurrentProfile.RecID) {
                spBranch.setSelection(i);
            }
        }
        spBranch.setVisibility(View.VISIBLE);
        findViewById(R.id.lblBranch).setVisibility(View.VISIBLE);
        spBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppProfile p = profiles.get(position);
                if (GENESIS.CurrentProfile != null && p.RecID != GENESIS.CurrentProfile.RecID) {
                    // The profile saved last is the one in use (GENESIS.ini).
                    myDB.updateAppProfile_ID(p);
                    GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void SignIn() {
        final String usercode = txtUserCode.getText().toString().trim().toUpperCase(Locale.US);
        final String password = txtPassword.getText().toString();
        if (usercode.isEmpty()) {
            txtUserCode.setError("Required");
            return;
        }
        if (password.isEmpty()) {
            txtPassword.setError("Required");
            return;
        }
        btnSignIn.setEnabled(false);
        lblStatus.setText("Signing in...");
        disposables.add(Observable.fromCallable(() -> CheckSignIn(usercode, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    btnSignIn.setEnabled(true);
                    lblStatus.setText("");
                    String CODE = Utils.Number_Map_String(r, 0);
                    String MSG = Utils.Number_Map_String(r, 1);
                    switch (CODE) {
                        case "0":
                            Finish("0", MSG);
                            break;
                        case "1":
                            // The licence was refused: the launcher shows why and closes.
                            Finish("1", MSG);
                            break;
                        default:
                            txtPassword.setText("");
                            txtPassword.setError(MSG);
                            dlg.ErrorDialog(MSG);
                            break;
                    }
                }, e -> {
                    Log.e(TAG, "Sign in error", e);
                    btnSignIn.setEnabled(true);
                    lblStatus.setText("");
                    dlg.ErrorDialog(e.getMessage() == null ? e.toString() : e.getMessage());
                }));
    }

    /**
     * Key 0: "0" signed in, "1" licence refused, "X" wrong user code or password; key 1 the
     * message.
     */
    private SparseArray<String> CheckSignIn(String usercode, String password) {
        SparseArray<String> res = new SparseArray<>();
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
        }
        if (GENESIS.CurrentProfile == null) {
            res.put(0, "1");
            res.put(1, "This device is not registered.");
            return res;
        }
        SysUser user = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, usercode);
        if (user == null || user.USERPSWD == null || user.USERPSWD.isEmpty() || !user.USERPSWD.equals(password)) {
            res.put(0, "X");
            res.put(1, "Invalid user code or password.");
            return res;
        }

        // --- Licence
        if (!BY_PASS_LIC.equalsIgnoreCase("Y")) {
            SparseArray<String> lic = CheckLicense(user);
            if (!Utils.Number_Map_String(lic, 0).equals("0")) {
                String msg = Utils.Number_Map_String(lic, 1);
                res.put(0, "1");
                res.put(1, "<b>Licence not granted</b><br/>" + (msg.isEmpty() ? "The licence server refused this device." : msg)
                        + " [" + Utils.Number_Map_String(lic, 0) + "]");
                return res;
            }
        }

        SaveSession(user);
        res.put(0, "0");
        res.put(1, "Signed in.");
        return res;
    }

    /**
     * Asks the licence server for a seat for this device and user: the request goes out with the
     * licence check on (API_LICENSE_SKIP "N"), and seats idle for LICENSE_IDLE_DAYS are released on
     * the way. Anything but code "0", or no server at all, is a refusal.
     */
    private SparseArray<String> CheckLicense(SysUser user) {
        SparseArray<String> res = new SparseArray<>();
        if (GENESIS.connection == null) {
            res.put(0, "E-0006");
            res.put(1, "No licence server is set for this device.");
            return res;
        }
        String savedUser = GENESIS.CURRENT_USERCODE;
        String savedSkip = GENESIS.API_LICENSE_SKIP;
        try {
            GENESIS.API_LICENSE_SKIP = "N";
            GENESIS.CURRENT_USERCODE = user.USERCODE;
            return GENESIS.connection.ReleaseLicenseOld(GENESIS.CurrentProfile, LICENSE_IDLE_DAYS);
        } catch (Throwable e) {
            Log.e(TAG, "Licence check error", e);
            res.put(0, "E-0006");
            res.put(1, e.getMessage() == null ? e.toString() : e.getMessage());
            return res;
        } finally {
            GENESIS.API_LICENSE_SKIP = savedSkip;
            GENESIS.CURRENT_USERCODE = savedUser;
        }
    }

    /** Writes the signed-in user's session, as LOCAL_SESSION reads it, and records the sign-in. */
    @SuppressLint("ApplySharedPref")
    private void SaveSession(SysUser user) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SIGN_TIME", GENESIS.DTO.format(new Date()));
        editor.putString("USERCODE", user.USERCODE);
        editor.putString("USERID", String.valueOf(user.USERID));
        editor.putString("USERNAME", user.USERNAME);
        editor.putString("USERGROUP", user.USERGROUP);
        editor.putString("CO", GENESIS.CurrentProfile.CO);
        editor.putString("BRANCH", GENESIS.CurrentProfile.BRANCH);
        editor.putString("TILLNO", user.DEFTILLNO);
        editor.putString("DEFWH", user.DEFWH);
        editor.putString("DEFACCOUNT", user.DEFACCOUNT);
        editor.putString("SALESREP", user.DEFSALESREP);
        editor.putString("NO_CASHUP_SESSION", "N");
        // Written at once: the launcher reads the session as soon as this screen returns.
        editor.commit();
        GENESIS.SetAuth(this, session.APP_ID, session.APP_MODULE, user.USERCODE, String.valueOf(user.USERID));
    }

    private void Finish(String status, String message) {
        Intent intent = new Intent();
        intent.putExtra("Status", status);
        intent.putExtra("MSG", message);
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        Finish("X", "");
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
