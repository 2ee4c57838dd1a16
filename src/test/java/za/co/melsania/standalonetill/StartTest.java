package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.StubServer;
import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.views.AuthActivity;

/**
 * The start of the till: sign-in and its licence check on a device registered against the server
 * stand-in (on a free localhost port), whose licence calls always refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;
    private Context ctx;
    private hubDB myDB;

    @Before
    public void setUp() throws Exception {
        for (Class<?> db : new Class<?>[]{hubDB.class, accountDB.class, documentDB.class, stockDB.class}) {
            Field f = db.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ctx = RuntimeEnvironment.getApplication();
        myDB = hubDB.getInstance(ctx);
        server = StubServer.start(0);
        GENESIS.CurrentProfile = null;
        GENESIS.connection = null;
        GENESIS.CURRENT_APPID = "";
        GENESIS.CURRENT_USERCODE = "";
        GENESIS.API_LICENSE_SKIP = "N";
        ctx.getSharedPreferences(ctx.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("APP_ID", ctx.getString(R.string.app_id)).putString("APP_MODULE", "TIL").commit();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        GENESIS.connection = null;
        GENESIS.CurrentProfile = null;
    }

    /** The device registered to company 01 branch 001 on the stand-in, with one user. */
    private void register() {
        AppProfile profile = new AppProfile();
        profile.AppID = ctx.getString(R.string.app_id);
        profile.CO = "01";
        profile.BRANCH = "001";
        profile.Name = "Corner Shop";
        profile.ServerCode = "C100";
        profile.PROFILE_GROUP = "GENESIS";
        profile.ServerProtocol = "http://";
        profile.ServerHost = server.host();
        myDB.updateAppProfile(profile);

        SysUser user = new SysUser();
        user.USERCODE = "ANNA";
        user.USERID = 7;
        user.USERNAME = "Anna Cashier";
        user.USERPSWD = "1234";
        user.USERGROUP = "TILL";
        user.STATUS = "A";
        user.DEFTILLNO = "1";
        myDB.updateSysUser(user);
        GENESIS.ini(ctx, profile.AppID, "TIL");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AuthActivity signIn(String user, String password) throws InterruptedException {
        Intent intent = new Intent(ctx, AuthActivity.class);
        intent.putExtra("BY_PASS_LIC", ctx.getString(R.string.use_license).equalsIgnoreCase("N") ? "Y" : "N");
        intent.putExtra("SELECT_BRANCH", ctx.getString(R.string.select_branch).equalsIgnoreCase("Y"));
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, intent).setup();
        AuthActivity auth = controller.get();
        ((EditText) auth.findViewById(R.id.txtUserCode)).setText(user);
        ((EditText) auth.findViewById(R.id.txtPassword)).setText(password);
        auth.findViewById(R.id.btnSignIn).performClick();
        EditText txtPassword = auth.findViewById(R.id.txtPassword);
        waitFor(() -> auth.isFinishing() || txtPassword.getError() != null);
        return auth;
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheUserStaysOnTheScreen() throws Exception {
        register();

        AuthActivity auth = signIn("anna", "9999");

        assertFalse(auth.isFinishing());
        assertEquals("Invalid user code or password.", String.valueOf(((EditText) auth.findViewById(R.id.txtPassword)).getError()));
        assertEquals("", new LOCAL_SESSION(ctx).USERCODE);

        AuthActivity unknown = signIn("NOBODY", "1234");
        assertFalse(unknown.isFinishing());
        assertEquals("", new LOCAL_SESSION(ctx).USERCODE);
    }

    @Test
    public void theLicenceRefusalKeepsACorrectPasswordOut() throws Exception {
        register();
        // The build keeps the licence check on: the launcher sends BY_PASS_LIC "N".
        assertEquals("Y", ctx.getString(R.string.use_license));

        AuthActivity auth = signIn("ANNA", "1234");

        assertTrue(auth.isFinishing());
        ShadowActivity shadow = shadowOf(auth);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertNotNull(result);
        // Status 1: the launcher shows the message and closes.
        assertEquals("1", result.getStringExtra("Status"));
        assertTrue(result.getStringExtra("MSG"), result.getStringExtra("MSG").contains("LIC-REFUSED"));
        LOCAL_SESSION session = new LOCAL_SESSION(ctx);
        assertEquals("", session.USERCODE);
        assertEquals("", session.SIGN_TIME);
        assertEquals("N", GENESIS.API_LICENSE_SKIP);
    }

    @Test
    public void anUnregisteredDeviceIsNotSignedIn() throws Exception {
        AuthActivity auth = signIn("ANNA", "1234");

        assertTrue(auth.isFinishing());
        assertEquals("1", shadowOf(auth).getResultIntent().getStringExtra("Status"));
        assertEquals("", new LOCAL_SESSION(ctx).USERCODE);
    }
}
