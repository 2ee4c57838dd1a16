package za.co.melsania.genesissystems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.model.SysUser;

/**
 * The session rules the jobs rest on: the parameter and access maps come from the local database
 * for the profile's company and branch and the signed-in user; sign-out clears the stored session
 * and the maps; a supervisor or system sign-in is checked against the local user table.
 */
@RunWith(RobolectricTestRunner.class)
public class GenesisSessionTest {

    private Context ctx;
    private hubDB db;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        resetHub();
        db = hubDB.getInstance(ctx);
        AppProfile profile = new AppProfile();
        profile.AppID = "STANDALONETILL";
        profile.CO = "01";
        profile.BRANCH = "001";
        GENESIS.CurrentProfile = profile;
        GENESIS.CURRENT_APPID = "STANDALONETILL";
        GENESIS.CURRENT_MODULE = "TIL";
        GENESIS.CURRENT_USERCODE = "";
        GENESIS.CURRENT_SYSUSER = "";
        GENESIS.ResetSupervisor();
    }

    @After
    public void tearDown() throws Exception {
        GENESIS.CurrentProfile = null;
        resetHub();
    }

    private static void resetHub() throws Exception {
        Field f = hubDB.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private void storeSession(String usercode) {
        ctx.getSharedPreferences(ctx.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("APP_ID", "STANDALONETILL").putString("APP_MODULE", "TIL")
                .putString("USERCODE", usercode).putString("TILLNO", "T1").putString("NO_CASHUP_SESSION", "Y")
                .commit();
    }

    private void param(String co, String branch, String mod, int no, String value) {
        SysParameter p = new SysParameter();
        p.CO = co;
        p.Branch = branch;
        p.MODCODE = mod;
        p.paramNO = no;
        p.paramValue = value;
        p.paramName = "P" + no;
        p.USERCODE = "";
        p.USERGROUP = "";
        assertTrue(db.updateSysParameter(p));
    }

    private void access(String user, String mod, int no, String value) {
        SysAccess a = new SysAccess();
        a.CO = "01";
        a.Branch = "001";
        a.USERCODE = user;
        a.USERGROUP = "";
        a.MODCODE = mod;
        a.AccessNO = no;
        a.AccessValue = value;
        a.AccessName = "A" + no;
        assertTrue(db.updateSysUserAccess(a, true));
    }

    private void user(String code, String password) {
        SysUser u = new SysUser();
        u.DEFCO = "01";
        u.DEFBRANCH = "001";
        u.USERCODE = code;
        u.USERNAME = code;
        u.USERPSWD = password;
        assertTrue(db.updateSysUser(u));
    }

    // --- parameter and access maps

    @Test
    public void reloadReadsTheProfilesParametersAndTheSessionUsersAccess() {
        db.updateAppParam("SYS", "SYS", 918, "Y");
        param("01", "001", "", 1, "WH1");
        param("01", "", "", 76, "CASH");
        param("01", "001", "STK", 104, "W2");
        param("02", "001", "", 1, "OTHER-CO");
        access("USER1", "TIL", 33, "S");
        access("USER2", "TIL", 33, "Y");
        SysParameter up = new SysParameter();
        up.CO = "01";
        up.Branch = "001";
        up.MODCODE = "TIL";
        up.USERCODE = "USER1";
        up.USERGROUP = "";
        up.paramName = "P55";
        up.paramNO = 55;
        up.paramValue = "10";
        assertTrue(db.updateSysUserParam(up, true));
        storeSession("USER1");

        GENESIS.ReLoadLocalParameters(db, new LOCAL_SESSION(ctx));

        assertEquals("Y", GENESIS.SYSTEM_SETTINGS.get(918));
        assertEquals("WH1", GENESIS.BR_Param.get(1));
        assertEquals("CASH", GENESIS.CO_Param.get(76));
        assertEquals("W2", GENESIS.STK_Param.get(104));
        assertEquals("S", GENESIS.USER_TIL_Access.get(33));
        assertEquals("S", GENESIS.USER_MOD_Access.get(33));
        assertEquals("10", GENESIS.USER_TIL_Param.get(55));
        assertFalse(GENESIS.NeedsParamRestart());
    }

    @Test
    public void withoutAUserTheAccessMapsStayEmpty() {
        access("USER1", "TIL", 33, "Y");
        GENESIS.ReLoadLocalParameters(db, null);
        assertEquals(0, GENESIS.USER_TIL_Access.size());
    }

    @Test
    public void loadWithoutARegisteredProfileFails() {
        GENESIS.CurrentProfile = null;
        storeSession("USER1");
        SparseArray<String> r = GENESIS.LoadLocalParameters(ctx);
        assertEquals("E-0006", r.get(0));
        assertTrue(GENESIS.NeedsRestart());
    }

    // --- sign out

    @Test
    public void signOutClearsTheStoredSessionTheUserAndAnyOverride() {
        storeSession("USER1");
        GENESIS.SetAuth(ctx, "STANDALONETILL", "TIL", "USER1", "7");
        GENESIS.USER_TIL_Access.put(33, "Y");
        GENESIS.SUPERVISOR_TIL_Access.put(33, "Y");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SparseArray<String>> results = new ArrayList<>();

        GENESIS.SignOut(activity, db, callback(results));

        assertEquals("0", results.get(0).get(0));
        LOCAL_SESSION session = new LOCAL_SESSION(ctx);
        assertEquals("", session.USERCODE);
        assertEquals("", session.TILLNO);
        assertEquals("N", session.NO_CASHUP_SESSION);
        assertEquals("STANDALONETILL", session.APP_ID);
        assertEquals("", GENESIS.CURRENT_USERCODE);
        assertEquals(0, GENESIS.USER_TIL_Access.size());
        assertEquals(0, GENESIS.SUPERVISOR_TIL_Access.size());
    }

    // --- supervisor and system sign in

    @Test
    public void supervisorSignInLoadsTheSupervisorsAccessOnlyWithTheRightPassword() {
        user("SUP1", "PW1");
        access("SUP1", "TIL", 33, "Y");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SparseArray<String>> results = new ArrayList<>();

        GENESIS.SupervisorSignIn(activity, db, "", "TIL", 33, null, callback(results));
        Dialog dialog = shownDialog();
        submit(dialog, "SUP1", "WRONG");
        assertTrue(results.isEmpty());
        assertTrue(dialog.isShowing());
        assertEquals(0, GENESIS.SUPERVISOR_TIL_Access.size());

        submit(dialog, "SUP1", "PW1");
        waitFor(results);
        assertEquals("0", results.get(0).get(0));
        assertEquals("Y", GENESIS.SUPERVISOR_TIL_Access.get(33));

        GENESIS.ResetSupervisor();
        assertEquals(0, GENESIS.SUPERVISOR_TIL_Access.size());
    }

    @Test
    public void cancellingTheSupervisorSignInAnswersC() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SparseArray<String>> results = new ArrayList<>();
        GENESIS.SupervisorSignIn(activity, db, "", "STK", 72, null, callback(results));
        shownDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C", results.get(0).get(0));
    }

    @Test
    public void systemSignInAcceptsOnlyASystemUserWithItsPassword() {
        user("CLERK", "PW2");
        user("ROOT", "PW3");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SparseArray<String>> results = new ArrayList<>();

        GENESIS.SystemSignIn(activity, "", callback(results));
        Dialog dialog = shownDialog();
        submit(dialog, "CLERK", "PW2");
        assertTrue(results.isEmpty());
        submit(dialog, "ROOT", "PW3");
        waitFor(results);
        assertEquals("0", results.get(0).get(0));
        assertEquals("ROOT", GENESIS.CURRENT_SYSUSER);
    }

    // --- helpers

    private static ActionListenerCallback callback(List<SparseArray<String>> results) {
        return new ActionListenerCallback() {
            @Override
            public void onActionComplete(SparseArray<String> result) {
                results.add(result);
            }

            @Override
            public void onActionError(Throwable e) {
                throw new AssertionError(e);
            }
        };
    }

    private static Dialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Types the code and password into the sign-in dialog, presses Sign In and waits for the check. */
    private static void submit(Dialog dialog, String code, String password) {
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<EditText> edits = new ArrayList<>();
        Button ok = null;
        for (View v : views) {
            if (v instanceof EditText) edits.add((EditText) v);
            else if (v instanceof Button && "Sign In".contentEquals(((Button) v).getText())) ok = (Button) v;
        }
        edits.get(0).setText(code);
        edits.get(1).setText(password);
        assertNotNull(ok);
        ok.performClick();
        for (int i = 0; i < 200 && !ok.isEnabled(); i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitFor(List<SparseArray<String>> results) {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
