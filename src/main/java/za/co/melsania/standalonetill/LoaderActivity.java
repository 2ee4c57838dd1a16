/*
 * Start-up screen that saves the app's identity to preferences, initialises the shared GENESIS
 * layer, then routes to setup, sign-in or the main screen. Refresh sends an unregistered device to
 * SetupActivity; otherwise it schedules CheckUser after a splash delay. CheckUser opens
 * MainActivity when the session is signed in and AuthActivity when it is not. Setup and sign-in
 * are both started through one launcher, and the Status extra they return drives the next step, so
 * the loader can pass through these screens several times before it finishes. curActivity, APPID
 * and session are shared by these callbacks, and onCreate must set them before any callback runs.
 */
package za.co.melsania.standalonetill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.views.AuthActivity;
import za.co.melsania.genesissystems.views.SetupActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;

public class LoaderActivity extends MyAppActivity {

    private final String MODULE = "TIL";
    /**
     * Filled from the app_id resource in onCreate and empty until then, so DBini and is_registered
     * depend on onCreate having run first.
     */
    private String APPID = "";

    private LOCAL_SESSION session;

    /**
     * Set to this in onCreate; the result callback and dialog listeners use it as the context and
     * as the activity to finish.
     */
    private MyAppActivity curActivity = null;
    /**
     * Bound to the main looper, so the delayed CheckUser runs on the UI thread.
     */
    private final Handler splashHandler = new Handler(Looper.getMainLooper());

    // --- ActivityResultLauncher
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The session is rebuilt because the returned screen may have changed the
                    // stored sign-in, and CheckUser reads this fresh copy.
                    session = new LOCAL_SESSION(curActivity);
                    String RELOAD = "";
                    String STATUS = "";
                    String MESSAGE = "";

                    // For any result other than RESULT_OK, or a result with no extras, STATUS
                    // stays empty and matches no case below, so the loader stays on screen and
                    // does nothing.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                RELOAD = bundle.getString("RELOAD", "");
                                STATUS = bundle.getString("Status", "");
                                MESSAGE = bundle.getString("MSG", null);
                                // "MSG" takes precedence over "Message"
                                if (MESSAGE == null) {
                                    MESSAGE = bundle.getString("Message", "");
                                }
                            }
                        }
                    }

                    // --- Process result status
                    switch (STATUS.trim().toUpperCase()) {
                        // --- ::APP CLOSE
                        case "X":
                            curActivity.finish();
                            break;

                        case "1":
                            // Status 1 with a message shows it and closes the loader only once the
                            // dialog is closed or fails; with no message the loader closes at
                            // once.
                            boolean isEmpty = MESSAGE.isEmpty();
                            if (!isEmpty) {
                                dlg.ErrorDialog(MESSAGE, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        curActivity.finish();
                                    }
                                });
                            } else {
                                curActivity.finish();
                            }
                            break;

                        case "0":
                            // Status 0 with any non-empty RELOAD value reruns the whole Refresh,
                            // including a new splash delay; otherwise it goes straight to the
                            // sign-in check.
                            boolean canRefresh = !RELOAD.isEmpty();
                            if (canRefresh) {
                                Refresh();
                            } else {
                                CheckUser();
                            }
                            break;

                        case "XX":
                            // Status XX reinitialises GENESIS if needed and checks registration
                            // again, reopening setup while the device is still unregistered.
                            DBini();
                            if (Utils.is_registered(curActivity, APPID)) {
                                CheckUser();
                            } else {
                                try {
                                    Intent login_intent = new Intent(curActivity, SetupActivity.class);
                                    login_intent.putExtra("PROFILE_GROUP", getString(R.string.app_group));

                                    // USE_SHOPCODE is true for any use_shopcode value other than
                                    // N, ignoring case, so both Y and a blank value turn it on.
                                    login_intent.putExtra("USE_SHOPCODE", !getString(R.string.use_shopcode).equalsIgnoreCase("N"));
                                    launchActivity.launch(login_intent);

                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "XX case error", e);
                                    Toast.makeText(curActivity, UserMessage.friendly(e, "complete that action"), Toast.LENGTH_LONG).show();
                                }
                            }
                            break;

                        case "Z":
                            Intent intent = new Intent(curActivity, AuthActivity.class);
                            // BY_PASS_LIC inverts use_license: N or n gives Y, and any other value
                            // gives N.
                            intent.putExtra("BY_PASS_LIC", (getString(R.string.use_license).equalsIgnoreCase("N")) ? "Y" : "N");
                            intent.putExtra("SELECT_BRANCH", getString(R.string.select_branch).equalsIgnoreCase("Y"));
                            launchActivity.launch(intent);
                            break;
                    }
                }
            }
    );

    /**
     * Initialises GENESIS only when it reports that it needs a restart, so this can be called on
     * every refresh or result without resetting state that is already set up.
     */
    void DBini() {
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, APPID, MODULE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Remove the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before setContentView, because requesting a feature
        // after content has been added throws.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);

        try {
            // curActivity is assigned before Refresh, because both the setup path and the check
            // path use it.
            curActivity = this;
            APPID = getString(R.string.app_id);
            this.Binding();

            // Full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // --- ## Keep Display ON
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 918).equalsIgnoreCase("Y")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            session = new LOCAL_SESSION(this);
            // The preferences file is named after app_name; apply updates memory at once and
            // writes to disk in the background.
            SharedPreferences app_pref = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_pref.edit();
            editor.putString("APP_ID", APPID);
            editor.putString("APP_MODULE", MODULE);
            editor.putString("API_LICENSE_SKIP", getString(R.string.use_license));
            editor.apply();
            // SetAuth is called here with the stored session's user, and again in CheckUser once
            // sign-in is confirmed.
            GENESIS.SetAuth(curActivity, APPID, MODULE, session.USERCODE, session.USERID );


            // --- Firebase
            if (Utils.isGmsAvailable(this)) {
                // Auto-init is turned on only where isGmsAvailable reports Google Play services.
                @SuppressLint("RestrictedApi") FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                messaging.setAutoInitEnabled(true);
            }

            Refresh();

        } catch (Throwable e) {
            // Any start-up failure is logged and shown as a toast, and the loader then stays open
            // without routing further.
            Log.e("GENESIS-SYSTEMS", "Splash onCreate error", e);
            Toast.makeText(this, UserMessage.friendly(e, "start up"), Toast.LENGTH_LONG).show();
        }
    }

    private void Refresh() {
        DBini();
        session = new LOCAL_SESSION(curActivity);
        if (Utils.is_registered(curActivity, APPID)) {
            // Splash delay in milliseconds from splash_time; a value of zero or below falls back
            // to 5000, so a splash_time of 0 waits five seconds.
            int splash_timeout = Utils.String2Int(getString(R.string.splash_time));
            if (splash_timeout <= 0) splash_timeout = 5000;
            // Clearing pending callbacks first stops repeated Refresh calls, such as after a
            // reload result or granted permissions, from queuing more than one CheckUser.
            splashHandler.removeCallbacksAndMessages(null);
            splashHandler.postDelayed(this::CheckUser, splash_timeout);
        } else {
            try {
                // Setup's result comes back through launchActivity, where status XX repeats the
                // registration check.
                Intent login_intent = new Intent(this, SetupActivity.class);
                login_intent.putExtra("PROFILE_GROUP", getString(R.string.app_group));
                login_intent.putExtra("SELECT_BRANCH", getString(R.string.select_branch).equalsIgnoreCase("Y"));

                login_intent.putExtra("USE_SHOPCODE", !getString(R.string.use_shopcode).equalsIgnoreCase("N"));
                launchActivity.launch(login_intent);

            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Refresh error", e);

                Toast.makeText(curActivity, UserMessage.friendly(e, "refresh this screen"), Toast.LENGTH_LONG).show();
            }
        }
    }

    void CheckUser() {
        try  {
            // --- If not Logged In => Login
            if (Utils.isSigned(session, MODULE)) {
                // Auth is refreshed with the signed-in user before MainActivity opens, and finish
                // removes the loader so Back does not return to it.
                GENESIS.SetAuth(curActivity, APPID, MODULE, session.USERCODE, session.USERID);
                Intent login_intent = new Intent(this, MainActivity.class);
                startActivity(login_intent);
                finish();
            } else {
                // AuthActivity's result returns to the switch above, where status 0 without RELOAD
                // calls CheckUser again.
                Intent login_intent = new Intent(this, AuthActivity.class);
                login_intent.putExtra("BY_PASS_LIC", (getString(R.string.use_license).equalsIgnoreCase("N")) ? "Y" : "N");
                login_intent.putExtra("SELECT_BRANCH", getString(R.string.select_branch).equalsIgnoreCase("Y"));
                launchActivity.launch(login_intent);
            }
        } catch (Exception e) {
            // Errors are only logged, which leaves the loader on screen.
            Log.e("GENESIS-SYSTEMS", "CheckUser error", e);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending splash CheckUser so it cannot start screens from a destroyed activity.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int permissionCheck;
        // Only request code 1 is handled; any other code goes no further than the superclass call.
        if (requestCode == 1) {
            try {
                // fg starts true, so an empty grantResults array, as happens when the request is
                // interrupted, counts as all granted and triggers Refresh.
                boolean fg = true;
                int denied = 0;
                StringBuilder _perm = new StringBuilder();
                for (int i = 0; i < grantResults.length; i++) {
                    permissionCheck = grantResults[i];
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        fg = false;
                        denied++;
                        // Builds a numbered HTML list: two denials give lines beginning "1 - " and
                        // "2 - ", each with the permission name in bold.
                        _perm.append(denied).append(" - <b>").append(permissions[i]).append("</b><br>");
                    }
                }

                if (fg) {
                    Refresh();
                } else {
                    dlg.ErrorDialog("<h2><font color='#ff0000'>Permission Required!</font></h2><br/>" + _perm, new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Opens this app's page in system settings so the user can grant the
                            // permissions, then closes the loader.
                            i.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(i);
                            curActivity.finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Do nothing
                        }
                    });
                }
            } catch (Exception e) {
                // Errors raised while handling the result are shown in a dialog as a friendly
                // message.
                dlg.ErrorDialog(UserMessage.friendly(e));
            }
        }
    }
}
