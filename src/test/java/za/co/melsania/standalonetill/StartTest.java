package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.views.AuthActivity;
import za.co.melsania.genesissystems.views.SetupActivity;

/**
 * The start of the till: launcher, registration check, sign-in and its licence
 * check on a device registered against the server stand-in (on a free localhost port), whose
 * licence calls always refuse; behind the licence check, a session the test signs in reaches the
 * dashboard, and signing out returns to the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private TillFixture fx;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        ctx = fx.ctx;
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private void register() {
        fx.register();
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


    /** The launcher, past its splash delay, and the screen it started next. */
    private Intent launch() {
        Activity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return shadowOf(loader).getNextStartedActivity();
    }

    @Test
    public void anUnregisteredDeviceRegistersByShopCodeAndGoesOnToSignIn() throws Exception {
        Intent next = launch();
        assertNotNull(next);
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GENESIS", next.getStringExtra("PROFILE_GROUP"));

        // The registration server setting points at the stand-in, whose shop SHOP1 is branch 001.
        fx.prefs().edit().putString("SERVER_HOST", fx.server.host()).commit();
        fx.server.seed("SysBranch", "{\"CO\":\"01\",\"Branch\":\"001\",\"BranchName\":\"Corner Shop\"}");
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, next).setup().get();
        EditText shop = setup.findViewById(R.id.edtS2SCode);

        shop.setText("");
        setup.findViewById(R.id.btnOk).performClick();
        assertNotNull(shop.getError());

        shop.setText("NOSHOP");
        setup.findViewById(R.id.btnOk).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        assertTrue(String.valueOf(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText())
                .startsWith("Shop code NOSHOP is not registered."));
        assertFalse(setup.isFinishing());
        assertTrue(fx.myDB.getAppProfiles(GENESIS.CURRENT_APPID).isEmpty());

        shop.setText("shop1");
        setup.findViewById(R.id.btnOk).performClick();
        waitFor(setup::isFinishing);
        assertEquals("XX", shadowOf(setup).getResultIntent().getStringExtra("Status"));
        AppProfile profile = fx.myDB.getAppProfiles(GENESIS.CURRENT_APPID).get(0);
        assertEquals("SHOP1", profile.S2SCODE);
        assertEquals(fx.server.host(), profile.ServerHost);

        next = launch();
        assertNotNull(next);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Registering from the profiles list (no group passed) keeps the default group when the server names none. */
    @Test
    public void aShopWithoutAGroupIsRegisteredInTheDefaultGroup() throws Exception {
        fx.prefs().edit().putString("SERVER_HOST", fx.server.host()).commit();
        fx.server.seed("Customer", "{\"CUSTOMER\":\"C200\",\"NAME\":\"Kiosk\",\"SHOPCODE\":\"SHOP2\",\"CO\":\"01\",\"BRANCH\":\"001\"}");
        fx.server.seed("SysBranch", "{\"CO\":\"01\",\"Branch\":\"001\",\"BranchName\":\"Kiosk\"}");
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, new Intent(ctx, SetupActivity.class)).setup().get();
        ((EditText) setup.findViewById(R.id.edtS2SCode)).setText("shop2");
        setup.findViewById(R.id.btnOk).performClick();
        waitFor(setup::isFinishing);
        assertEquals("GENESIS", fx.myDB.getAppProfiles(GENESIS.CURRENT_APPID).get(0).PROFILE_GROUP);
    }

    /** A scanned QR code with the whole profile registers the device with the code's server protocol. */
    @Test
    public void aScannedProfileQrCodeRegistersTheDeviceWithItsProtocol() throws Exception {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, launch()).setup().get();
        String qr = "{\"SHOP_CODE\":\"SHOP1\",\"CO\":\"01\",\"BRANCH\":\"001\",\"PROFILE_GROUP\":\"GENESIS\",\"SERVER_CODE\":\"C100\","
                + "\"NAME\":\"Corner Shop\",\"LOCALPROTOCOL\":\"https://\",\"LOCALSERVER\":\"" + fx.server.host() + "\","
                + "\"PRIMARY_DB_HOST\":\"localhost\",\"PRIMARY_DB_NAME\":\"SHOP\"}";
        ctx.sendBroadcast(new Intent(za.co.melsania.genesissystems.widgets.MyAppActivity.ACTION_DATA_CODE_RECEIVED)
                .putExtra(za.co.melsania.genesissystems.widgets.MyAppActivity.DATA, qr));
        waitFor(setup::isFinishing);
        assertEquals("XX", shadowOf(setup).getResultIntent().getStringExtra("Status"));
        AppProfile profile = fx.myDB.getAppProfiles(GENESIS.CURRENT_APPID).get(0);
        assertEquals("SHOP1", profile.S2SCODE);
        assertEquals("https://", profile.ServerProtocol);
    }

    @Test
    public void theRegistrationScreensRoundButtonsShowTheirWordsBesideThem() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, launch()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View window = setup.getWindow().getDecorView();

        for (int id : new int[]{R.id.btnScanQR, R.id.btnManual, R.id.btnAPN}) {
            View button = setup.findViewById(id);
            ArrayList<View> words = new ArrayList<>();
            window.findViewsWithText(words, button.getContentDescription(), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(String.valueOf(button.getContentDescription()), 1, words.size());
            View word = words.get(0);
            assertTrue(button.isShown() && button.hasOnClickListeners() && word.isShown() && word.getHeight() > 0);
            int[] b = new int[2];
            int[] w = new int[2];
            button.getLocationInWindow(b);
            word.getLocationInWindow(w);
            // Beside the button: to its right, level with it, and inside the window.
            assertTrue(w[0] >= b[0] + button.getWidth() && w[0] + word.getWidth() <= window.getWidth());
            assertTrue(w[1] < b[1] + button.getHeight() && w[1] + word.getHeight() > b[1] && b[1] + button.getHeight() <= window.getHeight());
        }
    }

    /**
     * The registration screen's POS consent (opened on a registered device, as the profiles list's
     * Add opens it) lists the queues the server holds; OK with one chosen shows the consent QR of
     * the link the server made for that queue.
     */
    @Test
    public void posConsentListsTheServersQueuesAndShowsTheChosenQueuesConsentQr() throws Exception {
        register();
        fx.server.seed("SysRabbitMQMaster", "[{\"NAME\":\"shop1-front\",\"DESCRIPTION\":\"Front till\",\"HOST\":\"localhost\"},"
                + "{\"NAME\":\"shop1-back\",\"DESCRIPTION\":\"Back office\",\"HOST\":\"localhost\"}]");
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, new Intent(ctx, SetupActivity.class)).setup().get();

        setup.findViewById(R.id.btnPOSConsent).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.spS2SQueue) != null);
        Dialog queues = ShadowDialog.getLatestDialog();
        android.widget.Spinner spinner = queues.findViewById(R.id.spS2SQueue);
        assertEquals(2, spinner.getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.add(((za.co.melsania.genesissystems.model.SysRabbitMQMaster) spinner.getItemAtPosition(i)).NAME);
        }
        assertEquals(List.of("shop1-back", "shop1-front"), names);

        spinner.setSelection(1);
        queues.findViewById(R.id.button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRetransmit) != null);
        assertTrue(fx.server.rows("S2SRegLink", "QUEUE", "shop1-back").isEmpty());
        com.google.gson.JsonArray kept = fx.server.rows("S2SRegLink", "QUEUE", "shop1-front");
        assertEquals(1, kept.size());
        Dialog qr = ShadowDialog.getLatestDialog();
        assertNotNull(qr.findViewById(R.id.btnRetransmit));
        String shown = String.valueOf(((android.widget.TextView) qr.findViewById(R.id.message)).getText());
        assertTrue(shown, shown.contains("Token: " + kept.get(0).getAsJsonObject().get("TOKEN").getAsString()));
    }

    @Test
    public void aSignedOutUserOfARegisteredDeviceGoesToSignInWithTheLicenceCheckOn() {
        register();

        Intent next = launch();

        assertNotNull(next);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("N", next.getStringExtra("BY_PASS_LIC"));
    }

    @Test
    public void theLauncherShowsTheLicenceRefusalAndCloses() {
        register();
        Activity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent refused = new Intent();
        refused.putExtra("Status", "1");
        refused.putExtra("MSG", "Licence not granted [LIC-REFUSED]");
        ShadowActivity.IntentForResult request = StartRunner.requestFor(loader, AuthActivity.class.getName());
        assertNotNull(request);

        shadowOf(loader).receiveResult(request.intent, Activity.RESULT_OK, refused);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String shown = String.valueOf(((android.widget.TextView) dialog.findViewById(R.id.message)).getText());
        assertTrue(shown, shown.startsWith("Licence not granted [LIC-REFUSED]"));
        assertFalse(loader.isFinishing());
        dialog.findViewById(R.id.btnYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(loader.isFinishing());
        assertEquals("", new LOCAL_SESSION(ctx).USERCODE);
    }

    @SuppressWarnings("unchecked")
    private List<String> tiles(Activity main) throws Exception {
        List<String> codes = new ArrayList<>();
        for (DashboardItem item : new ArrayList<>((List<DashboardItem>) main.getClass().getDeclaredField("dashboardItems").get(main))) {
            codes.add(item.code);
        }
        return codes;
    }

    private Activity dashboard() throws Exception {
        Class<? extends Activity> mainClass = MainActivity.class;
        Activity main = Robolectric.buildActivity(mainClass).setup().get();
        waitFor(() -> {
            try {
                return main.isFinishing() || !tiles(main).isEmpty();
            } catch (Exception e) {
                return true;
            }
        });
        return main;
    }

    @Test
    public void aSignedInUserReachesTheDashboardWithTheTilesOfTheGrantedRights() throws Exception {
        register();
        // Account sale (TIL 3) and cash return (TIL 4) granted, nothing else.
        fx.signIn(3, 4);

        Intent next = launch();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = dashboard();
        assertFalse(main.isFinishing());
        assertEquals(List.of("CASH_RETURN", "ACCOUNT_SALE"), tiles(main));
        // The version the manifest gives the app.
        assertEquals("V1.0.0", ((android.widget.TextView) main.findViewById(R.id.lblVersion)).getText().toString());
    }

    @Test
    public void signingOutClearsTheSessionAndShowsTheLauncher() throws Exception {
        register();
        fx.signIn(3, 4);
        Activity main = dashboard();

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog out = ShadowDialog.getLatestDialog();
        assertNotNull(out);
        out.findViewById(R.id.btnYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoaderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", new LOCAL_SESSION(ctx).USERCODE);
        assertEquals("", GENESIS.CURRENT_USERCODE);
    }
}
