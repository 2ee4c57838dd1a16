package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static za.co.melsania.standalonetill.SettingsJobsTest.current;
import static za.co.melsania.standalonetill.SettingsJobsTest.dialogWith;
import static za.co.melsania.standalonetill.SettingsJobsTest.row;
import static za.co.melsania.standalonetill.SettingsJobsTest.rowText;
import static za.co.melsania.standalonetill.SettingsJobsTest.rows;
import static za.co.melsania.standalonetill.SettingsJobsTest.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.views.LogFileActivity;
import za.co.melsania.genesissystems.views.SettingsActivity;

/** The framework screens that open from a caller, each opened as its caller does. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkScreensTest {

    private TillFixture fx;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        ctx = fx.ctx;
        fx.register();
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private int gid(String name) {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }

    /** Settings opened by an admin user, its dashboard shown. */
    private SettingsActivity settings() throws Exception {
        fx.signIn();
        fx.grant("APP", 2);
        fx.grant("UTL", 1, 4, 22, 84);
        GENESIS.ini(ctx, ctx.getString(R.string.app_id), "TIL");
        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class, new Intent(ctx, SettingsActivity.class)).setup().get();
        waitFor(() -> current(act) != null && current(act).getView() != null);
        return act;
    }

    /** The log file (from the settings dashboard menu) lists the logged entries and searches them. */
    @Test
    public void logFileListsAndSearchesTheLog() throws Exception {
        fx.myDB.createAppLogs("INFO", "Stock sync", "42 items received", "", "", "");
        fx.myDB.createAppLogs("ERROR", "Print failed", "printer offline", "", "", "");
        SettingsActivity act = settings();
        current(act).getView().findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btnLogFile")) != null);
        dialogWith(gid("btnLogFile")).findViewById(gid("btnLogFile")).performClick();
        ShadowActivity.IntentForResult next = StartRunner.requestFor(act, LogFileActivity.class.getName());
        assertNotNull(next);
        Activity log = Robolectric.buildActivity(LogFileActivity.class, next.intent).setup().get();
        RecyclerView list = log.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));
        assertTrue(rowText(row(list, 0)).contains("Print failed"));
        assertTrue(rowText(row(list, 1)).contains("Stock sync"));

        ((android.widget.EditText) log.findViewById(gid("edtWords"))).setText("printer");
        waitFor(() -> rows(list) == 1);
        assertEquals(1, rows(list));
        assertTrue(rowText(row(list, 0)).contains("Print failed"));
    }

    private void diary(String title, String due) {
        za.co.melsania.genesissystems.model.SYSDIARY d = new za.co.melsania.genesissystems.model.SYSDIARY();
        d.CO = TillFixture.CO;
        d.BRANCH = TillFixture.BRANCH;
        d.USERCODE = TillFixture.USER;
        d.ACCOUNT = "";
        d.TITLE = title;
        d.NOTEPAD = title + " notes";
        d.ENTRYDATE = due;
        d.DUEDATE = due;
        d.CREATEDATE = due;
        d.CREATETIME = "08:00";
        d.COMPLETEDATE = "";
        d.MODCODE = "GEN";
        fx.myDB.updateSYSDIARY(d);
    }

    /** The calendar (from the till's header) lists the diary entries due today, not those of another day. */
    @Test
    public void calendarListsTodaysDiaryEntries() throws Exception {
        String today = GENESIS.dateFormat.format(new java.util.Date());
        String tomorrow = GENESIS.dateFormat.format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        diary("Supplier visit", today);
        diary("Stock count", today);
        diary("Bank run", tomorrow);
        fx.signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnCalendar).performClick();
        ShadowActivity.IntentForResult next = StartRunner.requestFor(main, za.co.melsania.genesissystems.views.CalenderActivity.class.getName());
        assertNotNull(next);
        Activity cal = Robolectric.buildActivity(za.co.melsania.genesissystems.views.CalenderActivity.class, next.intent).setup().get();
        RecyclerView list = cal.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));
        row(list, 1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = rowText(row(list, 0)) + rowText(row(list, 1));
        assertTrue(shown, shown.contains("Supplier visit") && shown.contains("Stock count"));
        assertTrue(!shown.contains("Bank run"));
        assertTrue(String.valueOf(((android.widget.TextView) cal.findViewById(gid("txtFooter"))).getText()).contains("2"));
    }

    private static void type(Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((android.widget.TextView) a.findViewById(id)).getText());
    }

    /** The manual profile (from the registration screen of a listed profile) shows its fields, wants a client code, and hands the edited profile back, which is saved. */
    @Test
    public void manualProfileShowsAndHandsBackTheProfile() throws Exception {
        SettingsActivity act = settings();
        androidx.fragment.app.Fragment dash = current(act);
        dash.getView().findViewById(gid("btnProfiles")).performClick();
        waitFor(() -> current(act) != dash && current(act).getView() != null);
        RecyclerView list = current(act).getView().findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(gid("btnEdit")).performClick();
        ShadowActivity.IntentForResult toSetup = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.SetupActivity.class.getName());
        assertNotNull(toSetup);
        Activity setup = Robolectric.buildActivity(za.co.melsania.genesissystems.views.SetupActivity.class, toSetup.intent).setup().get();
        waitFor(() -> true);
        setup.findViewById(gid("btnManual")).performClick();
        ShadowActivity.IntentForResult next = StartRunner.requestFor(setup, za.co.melsania.genesissystems.views.ManualProfileActivity.class.getName());
        assertNotNull(next);
        Activity manual = Robolectric.buildActivity(za.co.melsania.genesissystems.views.ManualProfileActivity.class, next.intent).setup().get();
        assertEquals("C100", text(manual, gid("edtServerCode")));
        assertEquals("Corner Shop", text(manual, gid("edtName")));
        assertEquals(TillFixture.CO, text(manual, gid("edtCO")));
        assertEquals(TillFixture.BRANCH, text(manual, gid("edtBranch")));

        type(manual, gid("edtServerCode"), "");
        manual.findViewById(gid("btnDone")).performClick();
        waitFor(() -> true);
        assertTrue(!manual.isFinishing());

        type(manual, gid("edtServerCode"), "C100");
        type(manual, gid("edtName"), "Corner Shop North");
        type(manual, gid("edtDBHost"), "localhost");
        type(manual, gid("edtDBName"), "shopdb");
        manual.findViewById(gid("btnDone")).performClick();
        assertTrue(manual.isFinishing());
        org.robolectric.shadows.ShadowActivity m = org.robolectric.Shadows.shadowOf(manual);
        assertEquals(Activity.RESULT_OK, m.getResultCode());
        assertTrue(m.getResultIntent().getStringExtra("Text").contains("\"PRIMARY_DB_NAME\":\"shopdb\""));

        org.robolectric.Shadows.shadowOf(setup).receiveResult(next.intent, m.getResultCode(), m.getResultIntent());
        waitFor(() -> setup.isFinishing());
        za.co.melsania.genesissystems.model.AppProfile saved = fx.myDB.getAppProfiles(ctx.getString(R.string.app_id)).get(0);
        assertEquals("Corner Shop North", saved.Name);
        assertEquals("shopdb", saved.Primary_DB_NAME);
        assertEquals("localhost", saved.Primary_DB_HOST);
    }

    /** Weigh item (from the till's main menu) shows the scale settings and, with no scale attached, reports it and hands nothing back. */
    @Test
    public void weighItemReportsTheMissingScale() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 65, "USB");
        fx.myDB.updateAppParam("SYS", "SYS", 66, "8963");
        fx.myDB.updateAppParam("SYS", "SYS", 67, "1659");
        fx.myDB.updateAppParam("SYS", "SYS", 75, "G");
        fx.myDB.updateAppParam("SYS", "SYS", 76, "0.5");
        fx.signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsJobsTest.mainMenu(main).findViewById(R.id.btnWeighItem).performClick();
        ShadowActivity.IntentForResult next = StartRunner.requestFor(main, za.co.melsania.genesissystems.views.selects.WeighProductActivity.class.getName());
        assertNotNull(next);
        Activity weigh = Robolectric.buildActivity(za.co.melsania.genesissystems.views.selects.WeighProductActivity.class, next.intent).setup().get();
        waitFor(() -> SettingsJobsTest.shownMessage().contains("not connected"));
        assertEquals("Scale: USB Unit: G", text(weigh, gid("txtInfo")));
        assertEquals("0.5", text(weigh, gid("edtTare")));
        assertEquals("--", text(weigh, gid("txtWeight")));
        assertTrue(SettingsJobsTest.shownMessage().startsWith("The USB scale (8963/1659) is not connected."));

        weigh.findViewById(gid("btnDone")).performClick();
        waitFor(() -> true);
        assertTrue(SettingsJobsTest.shownMessage().startsWith("Read the scale first."));
        assertTrue(!weigh.isFinishing());
    }

    /** The ML Kit scanner (the registration screen's QR scan, scanner library MLKIT) shows the set prompt and, with no camera, says so and hands back a cancel. */
    @Test
    public void mlkitScannerReportsTheMissingCamera() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 20, "MLKIT");
        fx.myDB.updateAppParam("SYS", "SYS", 24, "Scan the shop code");
        SettingsActivity act = settings();
        androidx.fragment.app.Fragment dash = current(act);
        dash.getView().findViewById(gid("btnProfiles")).performClick();
        waitFor(() -> current(act) != dash && current(act).getView() != null);
        current(act).getView().findViewById(gid("btnAdd")).performClick();
        ShadowActivity.IntentForResult toSetup = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.SetupActivity.class.getName());
        Activity setup = Robolectric.buildActivity(za.co.melsania.genesissystems.views.SetupActivity.class, toSetup.intent).setup().get();
        waitFor(() -> true);
        setup.findViewById(gid("btnScanQR")).performClick();
        waitFor(() -> true);
        ShadowActivity.IntentForResult next = StartRunner.requestFor(setup, za.co.melsania.genesissystems.views.MLKITActivity.class.getName());
        assertNotNull(next);
        assertTrue(next.intent.getStringExtra("BARCODE_FORMATS").contains("QR"));
        Activity scan = Robolectric.buildActivity(za.co.melsania.genesissystems.views.MLKITActivity.class, next.intent).setup().get();
        assertEquals("Scan the shop code", text(scan, gid("txtPrompt")));
        assertEquals("No camera found on this device.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(scan).getResultCode());
    }

    private static void press(int id) throws InterruptedException {
        waitFor(() -> dialogWith(id) != null);
        dialogWith(id).findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static ShadowActivity.IntentForResult started(Activity from, Class<?> cls) throws InterruptedException {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (found[0] = StartRunner.requestFor(from, cls.getName())) != null);
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<za.co.melsania.genesissystems.model.DashboardItem> tiles(Activity main) {
        try {
            return new java.util.ArrayList<>((java.util.List<za.co.melsania.genesissystems.model.DashboardItem>) main.getClass().getDeclaredField("dashboardItems").get(main));
        } catch (ReflectiveOperationException e) {
            return java.util.List.of();
        }
    }

    /** The camera (new stock's photo, in-app camera setting) with no camera on the device says so and hands back a cancel. */
    @Test
    public void cameraReportsTheMissingCamera() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 50, "INTERNAL");
        fx.grant("STK", 1, 36);
        fx.signIn(33);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.isFinishing() || !tiles(main).isEmpty());
        for (za.co.melsania.genesissystems.model.DashboardItem item : tiles(main)) if (item.code.equals("ADMIN")) item.action.run();
        press(R.id.btnStockManager);
        Activity stock = Robolectric.buildActivity(za.co.melsania.standalonetill.views.STKActivity.class, started(main, za.co.melsania.standalonetill.views.STKActivity.class).intent).setup().get();
        waitFor(() -> stock.findViewById(R.id.btnStockList) != null);
        stock.findViewById(R.id.btnStockList).performClick();
        waitFor(() -> stock.findViewById(R.id.edtWords) != null);
        android.widget.EditText words = stock.findViewById(R.id.edtWords);
        words.setText("6009876543210");
        words.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        ShadowActivity.IntentForResult toNew = started(stock, za.co.melsania.standalonetill.views.stk.NewStockActivity.class);
        assertEquals("6009876543210", toNew.intent.getStringExtra("BARCODE"));
        Activity item = Robolectric.buildActivity(za.co.melsania.standalonetill.views.stk.NewStockActivity.class, toNew.intent).setup().get();
        waitFor(() -> true);
        item.findViewById(R.id.btnAdd).performClick();
        press(R.id.btnCapture);
        ShadowActivity.IntentForResult next = started(item, za.co.melsania.genesissystems.widgets.camera.Camera2Activity.class);
        assertNotNull(next);
        Activity camera = Robolectric.buildActivity(za.co.melsania.genesissystems.widgets.camera.Camera2Activity.class, next.intent).setup().get();
        assertEquals("No camera found on this device.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(camera).getResultCode());
    }

    /**
     * The NFC reader, opened by a tag the NFC service hands over (its TAG_DISCOVERED filter), with
     * setting 904 on and a second screen puts the framework's customer screen (SubDisplayActivity)
     * on it, which greets with the shop once the display reports a change.
     */
    @Test
    public void nfcReaderShowsTheCustomerScreen() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 904, "Y");
        fx.signIn();
        int id = org.robolectric.shadows.ShadowDisplayManager.addDisplay("w480dp-h320dp");
        Intent tap = SettingsJobsTest.tagTapped(SettingsJobsTest.ndefTag(new byte[]{4, 1, 0, 9}, null)).setPackage(ctx.getPackageName());
        android.content.pm.ResolveInfo to = ctx.getPackageManager().resolveActivity(tap, 0);
        assertEquals(za.co.melsania.genesissystems.views.NFCReaderActivity.class.getName(), to.activityInfo.name);
        Activity nfc = Robolectric.buildActivity(za.co.melsania.genesissystems.views.NFCReaderActivity.class, tap.setClassName(ctx, to.activityInfo.name)).setup().get();
        java.lang.reflect.Field f = za.co.melsania.genesissystems.views.NFCReaderActivity.class.getDeclaredField("presentation");
        f.setAccessible(true);
        za.co.melsania.genesissystems.views.ui.secondarydisplay.SubDisplayActivity customer =
                (za.co.melsania.genesissystems.views.ui.secondarydisplay.SubDisplayActivity) f.get(nfc);
        assertNotNull(customer);
        assertTrue(customer.isShowing());
        assertEquals(id, customer.getDisplay().getDisplayId());

        org.robolectric.shadows.ShadowDisplayManager.changeDisplay(id, "w640dp-h480dp");
        waitFor(() -> String.valueOf(((android.widget.TextView) customer.findViewById(gid("lblTitle"))).getText()).contains("SHOP1"));
        assertEquals("Welcome To Corner Shop\nShop Code: SHOP1", String.valueOf(((android.widget.TextView) customer.findViewById(gid("lblTitle"))).getText()));
    }

    /** The NFC reader, handed a tag it reads no data from (an NFC-A tag), shows the tag's id in hex. */
    @Test
    public void nfcReaderShowsTheTagIdInHex() throws Exception {
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        org.robolectric.Shadows.shadowOf(ctx.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        ((org.robolectric.shadows.ShadowNfcAdapter) org.robolectric.shadow.api.Shadow.extract(android.nfc.NfcAdapter.getDefaultAdapter(ctx))).setEnabled(true);
        android.nfc.Tag tag = android.nfc.Tag.createMockTag(new byte[]{4, (byte) 0xA1, 0x0B, 0x7F}, new int[]{1}, new android.os.Bundle[]{new android.os.Bundle()}, 0L);
        Intent tap = SettingsJobsTest.tagTapped(tag).setPackage(ctx.getPackageName());
        android.content.pm.ResolveInfo to = ctx.getPackageManager().resolveActivity(tap, 0);
        Robolectric.buildActivity(za.co.melsania.genesissystems.views.NFCReaderActivity.class, tap.setClassName(ctx, to.activityInfo.name)).setup();
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Tag ID: 04:A1:0B:7F", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
