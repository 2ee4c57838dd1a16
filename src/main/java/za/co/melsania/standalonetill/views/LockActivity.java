/*
 * Shows a lock screen that asks for a till key and looks up the till that matches it within the
 * passed-in till's company and branch. On a match it registers this device against that till,
 * saves and marks the till, stores the till number in shared preferences and returns it to the
 * caller with RESULT_OK and STATUS "99". onCreate reads the till and user group from the launching
 * intent, opens the hub database, keeps a presentation on the display found for "CUSTOMER" and
 * wires the key-entry controls. The exit button, back press and a missing till all sign out and
 * return RESULT_CANCELED with STATUS "X".
 */
package za.co.melsania.standalonetill.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.MainDisplayActivity;

public class LockActivity extends MyAppActivity {

    /**
     * Assigned in onCreate only after Binding and iniSunmiScanner; the callbacks below use it for
     * dialogs, setResult and finish.
     */
    private MyAppActivity curActivity;

    /**
     * Comes from the "POSTILL" extra, and its CO and Branch scope the key lookup. After a
     * successful check it is replaced by the matched till, which is the one returned.
     */
    private POSTillMaster curPOSTill;
    /**
     * Read from the "USERGROUP" extra and handed back unchanged under "SysUserGroup".
     */
    private SysUserGroup curUserGroup;

    private DisplayManager displayManager;
    /**
     * Holds at most one presentation, bound to the display chosen as "CUSTOMER"; it is null when
     * no such display exists.
     */
    private MainDisplayActivity presentation;
    private Display[] displays;
    private DisplayManager.DisplayListener displayListener;
    private LOCAL_SESSION session;
    //hub DB
    hubDB myDB;
    private TextInputEditText edPass;
    /**
     * Must run after myDB is assigned, because updateDisplays passes it to DisplayUtils. The
     * listener is registered with a null handler, and the direct updateDisplays call covers the
     * displays present now, since the listener only reports later changes.
     */
    void SetupSecondaryDisplay() {

        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        displays = displayManager.getDisplays();

        // Each add, remove or change event ignores the id it receives and re-runs the same full
        // reconciliation.
        displayListener = new DisplayManager.DisplayListener() {

            @Override
            public void onDisplayAdded(int displayId) {
                updateDisplays();
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                updateDisplays();
            }

            @Override
            public void onDisplayChanged(int displayId) {
                updateDisplays();
            }
        };
        displayManager.registerDisplayListener(displayListener, null);
        updateDisplays();
    }

    /**
     * Reconciles the presentation with the current display list. For example, a presentation on
     * display 2 when the customer display is now 3 is dismissed and rebuilt on 3; the same id
     * leaves it alone; no match dismisses it and clears the field.
     */
    private void updateDisplays() {
        displays = displayManager.getDisplays();
        Display curDisplay = DisplayUtils.getSystemDisplayOfType(myDB, displays, "CUSTOMER");

        if (curDisplay != null) {
            if (presentation == null) {
                presentation = new MainDisplayActivity(this, curDisplay);
                presentation.show();
            } else {
                // Only a different display id forces a rebuild, so change events on the same
                // display keep the existing presentation.
                if (presentation.getDisplay().getDisplayId() != curDisplay.getDisplayId()) {
                    presentation.dismiss();
                    presentation = new MainDisplayActivity(this, curDisplay);
                    presentation.show();
                }
            }
        } else {
            if (presentation != null) {
                presentation.dismiss();
                presentation = null;
            }
        }
    }

    /**
     * Each extra is optional, and a missing key leaves its field null. session must already be
     * set, because the restart branch reads APP_ID and APP_MODULE from it.
     */
    private void DB_ini() {

        Bundle b = getIntent().getExtras();
        if (b != null) {

            if (b.containsKey("POSTILL")) {
                curPOSTill = (POSTillMaster) b.get("POSTILL");
            }

            if (b.containsKey("USERGROUP")) {
                curUserGroup = (SysUserGroup) b.get("USERGROUP");
            }

            if (b.containsKey("USER")) {
                SysUser curUser = (SysUser) b.get("USER");
            }
        }

        // Rebuilds the library's global state from the session when it reports that a restart is
        // needed; onResume repeats the same check.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }
    }

    /**
     * Both the completion and the error callback finish with the same cancelled result, so the
     * caller sees the same outcome either way. Only an exception thrown by the SignOut call itself
     * shows a dialog, and it leaves the activity open.
     */
    private void Out() {

        try {
            GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> res) {

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("STATUS", "X");
                    resultIntent.putExtra("PATH", "MENU");
                    resultIntent.putExtra("MESSAGE", "");
                    curActivity.setResult(RESULT_CANCELED, resultIntent);
                    curActivity.finish();
                }

                @Override
                public void onActionError(Throwable er) {

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("STATUS", "X");
                    resultIntent.putExtra("PATH", "MENU");
                    resultIntent.putExtra("MESSAGE", "");
                    curActivity.setResult(RESULT_CANCELED, resultIntent);
                    curActivity.finish();
                }
            });
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    private void loadMain_Controls() {

        ImageView coImage = findViewById(R.id.coImage);
        TextView txtTitle = findViewById(R.id.txtTitle);
        findViewById(R.id.pageMain);
        findViewById(R.id.editPanel);

        Button btnOK = findViewById(R.id.btnOk);
        Button btnExit = findViewById(R.id.btnExit);
        edPass = findViewById(R.id.edtPassword);

        //events
        btnOK.setOnClickListener((view)->{
            CheckEvent();
        });

        btnExit.setOnClickListener((view)-> Out());

        // Runs the check only on ACTION_DOWN of ENTER, so one press triggers one check. Returning
        // false still lets the field handle the key normally.
        edPass.setOnKeyListener((view, key,keyEvent)->{
            if (keyEvent != null) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (key) {
                        case KeyEvent.KEYCODE_ENTER:
                            CheckEvent();
                            break;
                    }
                }
            }

            return false;
        });

        // Tapping the field opens the number keyboard. Its result map holds the status in slot 0,
        // the message in slot 1 and the value in slot 2.
        edPass.setOnClickListener((view)->{
            try {

                Utils.OpenNumberKeyboard(curActivity, 20, edPass.getHint().toString(), false, 0,
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> map) {

                                String nStatus = Utils.Number_Map_String(map,0);
                                String nMessage = Utils.Number_Map_String(map,1);
                                String nValue = Utils.Number_Map_String(map,2);

                                // A status of "0" writes the entered value into the field and
                                // checks it at once; any other status shows the returned message.
                                if (nStatus.equalsIgnoreCase("0")) {
                                    edPass.setText(nValue);
                                    CheckEvent();
                                    edPass.requestFocus();
                                } else {
                                    curActivity.dlg.ErrorDialog(nMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable er) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(er));
                            }
                        });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        edPass.requestFocus();



        // Runs after the controls are wired; with no till supplied, the screen signs out straight
        // away.
        if (this.curPOSTill == null) {

            //if no till setup, exit to main menu
            Out();

        }

    }

    /**
     * An empty key sets a field error and skips the lookup. Otherwise the key is looked up under
     * the current till's CO and Branch, and a null result or an empty TILLNO is rejected.
     */
    private void CheckEvent() {
        try {

            String pass = edPass.getText().toString();
            if (pass.isEmpty()) {
                edPass.setError("Please enter key!!");
                edPass.requestFocus();
                return;
            }

            POSTillMaster tmpTill = myDB.getPOSTillMaster_ByKey(curPOSTill.CO, curPOSTill.Branch, pass);
            if (tmpTill == null || tmpTill.TILLNO.isEmpty()) {
                dlg.ErrorDialog("Invalid Key, Please Try Again!!");
                return;
            }

            // A fresh registration is created when none exists or its TillNo is empty; otherwise
            // the existing object is reused. In both cases the six fields below are overwritten.
            if (GENESIS.TILL_PROFILE == null || GENESIS.TILL_PROFILE.TillNo.isEmpty()) {
                GENESIS.TILL_PROFILE = new SysTillReg();
            }

            GENESIS.TILL_PROFILE.CO = GENESIS.CurrentProfile.CO;
            GENESIS.TILL_PROFILE.Branch = GENESIS.CurrentProfile.BRANCH;
            GENESIS.TILL_PROFILE.TillNo = tmpTill.TILLNO;
            GENESIS.TILL_PROFILE.AttachScale = "";
            GENESIS.TILL_PROFILE.PortNo = "";
            GENESIS.TILL_PROFILE.TillMacID = GENESIS.DEVICE_ID;

            // Each database update is paired with a createAppTrigger record tagged with the table
            // kind, "UPDATE" and the till number.
            myDB.updateSysTillReg(GENESIS.TILL_PROFILE);
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                    "TILLREG", "UPDATE", "",tmpTill.TILLNO, "", "", "",
                    GENESIS.DEVICE_ID,"");

            curPOSTill = tmpTill;//set current till

            //save the till no to the local memory
            SharedPreferences sharedPreferences = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.genesissystems.R.string.app_name), MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("TILLNO", tmpTill.TILLNO);
            editor.apply();

            //set till status to open
            curPOSTill.STATUS = "O";
            myDB.updatePOSTillMaster(curPOSTill);
            myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch,
                    "TILL", "UPDATE", "",curPOSTill.TILLNO, "", "", "",
                    String.valueOf(curPOSTill.CASHUPNO),"");

            //post back to main to display menu
            Intent resultIntent = new Intent();
            // Reports success with the matched till and the unchanged user group attached.
            resultIntent.putExtra("STATUS", "99");
            resultIntent.putExtra("PATH", "MENU");
            resultIntent.putExtra("POSTillMaster", curPOSTill);
            resultIntent.putExtra("SysUserGroup", curUserGroup);
            curActivity.setResult(RESULT_OK, resultIntent);
            curActivity.finish();
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * The order matters here. curActivity and session are set before DB_ini, myDB before
     * SetupSecondaryDisplay, and curPOSTill before loadMain_Controls checks it. Any exception
     * shows a dialog and skips the remaining steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock);

        try {

            Binding();
            iniSunmiScanner();

            curActivity = this;
            session = new LOCAL_SESSION(this);

            DB_ini();
            myDB = hubDB.getInstance(curActivity);

            SetupSecondaryDisplay();
            //load controls
            loadMain_Controls();

        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
            ex.fillInStackTrace();
        }
    }

    /**
     * Back presses go through the same sign-out path as the exit button.
     */
    @Override
    public void onBackPressed() {

        Out();
    }

    /**
     * Uses two separate try blocks so that a failed reinitialisation, which is swallowed silently,
     * does not stop the presentation from being shown again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (GENESIS.NeedsRestart()) {
                GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                GENESIS.LoadLocalParameters(curActivity);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

        try {
            if (presentation != null) {
                presentation.show();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    @Override
    protected void onDestroy() {
        // Both guards are needed because onCreate can fail before SetupSecondaryDisplay runs. The
        // listener is unregistered first, so no display event can reach updateDisplays while the
        // presentation is dismissed.
        if (displayManager != null && displayListener != null) {
            displayManager.unregisterDisplayListener(displayListener);
        }
        if (presentation != null) {
            presentation.dismiss();
            presentation = null;
        }
        super.onDestroy();
    }

}
