package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.views.SettingsActivity;

/**
 * The settings and admin screens reached from the till's menu and the settings
 * dashboard, behind the licence check, with a session the test signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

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

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 200);
    }

    /** Waits as above for at most the given number of 25 ms steps. */
    static void waitFor(BooleanSupplier done, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings opened by an admin user (APP access 2), its dashboard shown. */
    private SettingsActivity settings() throws Exception {
        return settings(false);
    }

    /** Settings as above; bypass opens it as the scan terminal does, for the system user ROOT. */
    private SettingsActivity settings(boolean bypass) throws Exception {
        fx.signIn();
        fx.grant("APP", 2);
        fx.grant("UTL", 1, 4, 22, 84);
        fx.grant("REP", 1);
        GENESIS.ini(ctx, ctx.getString(R.string.app_id), "TIL");
        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class, new Intent(ctx, SettingsActivity.class).putExtra("bypass", bypass)).setup().get();
        waitFor(() -> current(act) != null && current(act).getView() != null);
        return act;
    }

    static Fragment current(FragmentActivity act) {
        NavHostFragment host = (NavHostFragment) act.getSupportFragmentManager().findFragmentById(za.co.melsania.genesissystems.R.id.nav_host_fragment_content_settings);
        if (host == null) return null;
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** The shown dialog that holds the given view. */
    static android.app.Dialog dialogWith(int view) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(view) != null) return d;
        }
        return null;
    }

    /** The AppTrigger rows of a task waiting to go up (status 0) whose first parameter is given. */
    private long triggers(String task, String param1) {
        long n = 0;
        for (za.co.melsania.genesissystems.model.AppTrigger t : fx.myDB.getAppTriggers_All("0")) {
            if (task.equals(t.TASK) && param1.equals(t.PARAM_1)) n++;
        }
        return n;
    }

    /** The device settings show the saved values and save the edited ones, each with an upload trigger. */
    @Test
    public void uiSettingsShowAndSaveTheDeviceParameters() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 912, "800");
        fx.myDB.updateAppParam("SYS", "SYS", 913, "480");
        SettingsActivity act = settings();
        Fragment ui = card(act, gid("btnUISet"));
        View v = ui.getView();
        android.widget.EditText width = v.findViewById(gid("edtLCDwidth"));
        android.widget.EditText height = v.findViewById(gid("edtLCDheight"));
        waitFor(() -> "800".equals(width.getText().toString()));
        assertEquals("800", width.getText().toString());
        assertEquals("480", height.getText().toString());

        width.setText("1024");
        height.setText("600");
        v.findViewById(gid("btnOk_Device")).performClick();
        waitFor(() -> "1024".equals(fx.myDB.getAppParam("SYS", "SYS", 912).ParamValue));

        assertEquals("1024", fx.myDB.getAppParam("SYS", "SYS", 912).ParamValue);
        assertEquals("600", fx.myDB.getAppParam("SYS", "SYS", 913).ParamValue);
        assertEquals("1024", GENESIS.SYSTEM_SETTINGS.get(912));
        assertEquals(1, triggers("APP_PARAM", "912"));
        assertEquals(1, triggers("APP_PARAM", "913"));
    }

    /** The dashboard's General card opens the device settings. */
    @Test
    public void theGeneralCardOpensTheDeviceSettings() throws Exception {
        assertEquals(za.co.melsania.genesissystems.views.ui.generalsettings.UISettingsFragment.class, card(settings(), gid("btnGeneral")).getClass());
    }

    /** The General screen: its switches show their words, each spinner its label, and each part's save button says what it saves and comes after that part's fields; the last one scrolls into the window. */
    @Test
    public void theGeneralScreenShowsEachPartWithItsSaveButtonAfterIt() throws Exception {
        // App access 3 shows the permissions part.
        fx.grant("APP", 3);
        View v = card(settings(), gid("btnGeneral")).getView();
        android.widget.Switch keepOn = v.findViewById(gid("swtKeepScreenOn"));
        assertEquals("Keep screen on", keepOn.getText().toString());
        assertTrue(keepOn.isShown() && keepOn.getHeight() > 0);
        View eod = v.findViewById(gid("spEOD"));
        android.view.ViewGroup box = (android.view.ViewGroup) eod.getParent();
        assertEquals("End of day hour", ((android.widget.TextView) box.getChildAt(box.indexOfChild(eod) - 1)).getText().toString());

        String[][] parts = {{"spSOD", "btnOk_Device", "Save device settings", "swtUseTAX"},
                {"spSuccessAlertTone", "btnOk_Behavior", "Save behavior settings", "swtAutoCashUp"},
                {"swtAllowOrderMonitoringScreen", "btnOkParam", "Save general settings", null}};
        for (String[] p : parts) {
            android.widget.Button save = v.findViewById(gid(p[1]));
            assertEquals(p[2], save.getText().toString());
            assertTrue(p[1], save.isShown() && y(v.findViewById(gid(p[0]))) < y(save) && (p[3] == null || y(save) < y(v.findViewById(gid(p[3])))));
        }
        View last = v.findViewById(gid("btnOkParam"));
        ((View) v.findViewById(gid("vwAppPermissions")).getParent().getParent()).scrollTo(0, last.getBottom());
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(at[1] + " of " + v.getHeight(), at[1] > 0 && at[1] + last.getHeight() <= v.getRootView().getHeight());
    }

    /** A view's top in the window. */
    private static int y(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** The print-device dialog shows the fields of the chosen connection only: the USB printer for USB, the Bluetooth printer for BT. */
    @Test
    public void thePrintDeviceDialogShowsOnlyTheChosenConnectionsFields() throws Exception {
        View v = card(settings(), gid("btnPeripherals")).getView();
        android.app.Dialog edit = newPeripheral(v);
        android.widget.Spinner type = edit.findViewById(gid("spComTypes"));
        String[][] cases = {{"2", "edtUSB", "edtBT"}, {"1", "edtBT", "edtUSB"}};
        for (String[] c : cases) {
            type.setSelection(Integer.parseInt(c[0]));
            waitFor(() -> edit.findViewById(gid(c[1])).isShown());
            assertTrue(c[1], edit.findViewById(gid(c[1])).isShown());
            for (String hidden : new String[]{c[2], "edtSerial", "edtSerialBaudrate", "edtDeviceIP"}) {
                assertTrue(c[1] + " shows " + hidden, !edit.findViewById(gid(hidden)).isShown());
            }
        }
    }

    /** The text of the message dialog shown last (dialog_icon_button1), or "" when none shows. */
    static String shownMessage() {
        for (int i = org.robolectric.shadows.ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getShownDialogs().get(i);
            View m = d.findViewById(R.id.message);
            if (d.isShowing() && m instanceof android.widget.TextView && d.findViewById(R.id.btnYes) != null) {
                return String.valueOf(((android.widget.TextView) m).getText());
            }
        }
        return "";
    }

    private za.co.melsania.genesissystems.model.DevPeripheral printer(String code, int seq, int port) {
        za.co.melsania.genesissystems.model.DevPeripheral p = new za.co.melsania.genesissystems.model.DevPeripheral();
        p.DEVICE_TYPE = "PRINTER";
        p.DEVICE_CODE = code;
        p.DEVICE_NAME = "Printer " + code;
        p.SEQ = seq;
        p.COM_TYPE = "NET";
        p.DEVICE_HOST = "127.0.0.1";
        p.DEVICE_PORT = String.valueOf(port);
        fx.myDB.updatePeripheral(p);
        return p;
    }

    /** Printer setup shows the chosen slip printer, saves another, and its test slip reaches that printer. */
    @Test
    public void printerSetupSavesTheSlipPrinterAndPrintsATestSlip() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            socket.setSoTimeout(15000);
            printer("P1", 1, 1);
            printer("P2", 2, socket.getLocalPort());
            fx.myDB.updateAppParam("SYS", "SYS", 1200, "P1");
            SettingsActivity act = settings();
            View v = card(act, gid("btnPrinters")).getView();
            android.widget.Spinner slip = v.findViewById(gid("spPrinterSlip"));
            waitFor(() -> slip.getSelectedItem() != null && "P1".equals(((za.co.melsania.genesissystems.model.DevPeripheral) slip.getSelectedItem()).DEVICE_CODE));
            assertEquals("P1", ((za.co.melsania.genesissystems.model.DevPeripheral) slip.getSelectedItem()).DEVICE_CODE);

            // No printer chosen: the test is refused.
            slip.setSelection(0);
            v.findViewById(gid("btnTestSlip")).performClick();
            waitFor(() -> !shownMessage().isEmpty());
            assertTrue(shownMessage(), shownMessage().startsWith("Please select a valid printer."));

            slip.setSelection(2);
            v.findViewById(gid("btnOkPrinter")).performClick();
            waitFor(() -> "P2".equals(fx.myDB.getAppParam("SYS", "SYS", 1200).ParamValue));
            assertEquals("P2", fx.myDB.getAppParam("SYS", "SYS", 1200).ParamValue);

            java.util.concurrent.Future<byte[]> printed = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
                try (java.net.Socket client = socket.accept()) {
                    return client.getInputStream().readAllBytes();
                }
            });
            v.findViewById(gid("btnTestSlip")).performClick();
            waitFor(printed::isDone);
            String text = new String(printed.get(15, java.util.concurrent.TimeUnit.SECONDS), java.nio.charset.StandardCharsets.ISO_8859_1);
            assertTrue(text, text.contains("NET 127.0.0.1:" + socket.getLocalPort()));
        }
    }

    /** The row view at a position of a list, laid out. */
    static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(androidx.recyclerview.widget.RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The peripheral list shows the devices, deletes one, and adds a new one once it has a code. */
    @Test
    public void peripheralListDeletesAndAddsDevices() throws Exception {
        printer("P1", 1, 9101);
        printer("P2", 2, 9102);
        SettingsActivity act = settings();
        View v = card(act, gid("btnPeripherals")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        row(list, 0).findViewById(gid("btnDelete")).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals(null, fx.myDB.getPeripheral("P1"));
        assertEquals(1, rows(list));

        android.app.Dialog edit = newPeripheral(v);
        // No code: refused, the dialog stays open.
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> !shownMessage().isEmpty());
        assertTrue(shownMessage(), shownMessage().startsWith("Please enter a code."));
        assertTrue(edit.isShowing());

        ((android.widget.TextView) edit.findViewById(gid("txtCode"))).setText("P3");
        ((android.widget.TextView) edit.findViewById(gid("txtName"))).setText("Kitchen");
        ((android.widget.TextView) edit.findViewById(gid("edtDeviceIP"))).setText("127.0.0.1");
        ((android.widget.TextView) edit.findViewById(gid("edtDevicePort"))).setText("9103");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> rows(list) == 2);
        za.co.melsania.genesissystems.model.DevPeripheral added = fx.myDB.getPeripheral("P3");
        assertNotNull(added);
        assertEquals("PRINTER", added.DEVICE_TYPE);
        assertEquals("NET", added.COM_TYPE);
        assertEquals("9103", added.DEVICE_PORT);
        assertEquals(3, added.SEQ);
        assertEquals(2, rows(list));
    }

    /** A serial device, edited and saved, stays a serial device. */
    @Test
    public void anEditedSerialDeviceKeepsItsConnection() throws Exception {
        za.co.melsania.genesissystems.model.DevPeripheral p = new za.co.melsania.genesissystems.model.DevPeripheral();
        p.DEVICE_TYPE = "SCALE";
        p.DEVICE_CODE = "S1";
        p.DEVICE_NAME = "Scale";
        p.SEQ = 1;
        p.COM_TYPE = "SERIAL";
        p.DEVICE_BAUD_RATE = 9600;
        fx.myDB.updatePeripheral(p);
        SettingsActivity act = settings();
        View v = card(act, gid("btnPeripherals")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(gid("btnEdit")).performClick();
        waitFor(() -> dialogWith(gid("txtSEQ")) != null);
        android.app.Dialog edit = dialogWith(gid("txtSEQ"));
        ((android.widget.TextView) edit.findViewById(gid("txtName"))).setText("Deli scale");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> "Deli scale".equals(fx.myDB.getPeripheral("S1").DEVICE_NAME));
        assertEquals("Deli scale", fx.myDB.getPeripheral("S1").DEVICE_NAME);
        assertEquals("SERIAL", fx.myDB.getPeripheral("S1").COM_TYPE);
    }

    /** The peripheral list's menu, its first item: the new-device dialog. */
    private android.app.Dialog newPeripheral(View list) throws InterruptedException {
        list.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn1")) != null);
        dialogWith(gid("btn1")).findViewById(gid("btn1")).performClick();
        waitFor(() -> dialogWith(gid("txtSEQ")) != null);
        return dialogWith(gid("txtSEQ"));
    }

    /** The alert dialog shown last. */
    static androidx.appcompat.app.AlertDialog alert() {
        androidx.appcompat.app.AlertDialog found = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) found = (androidx.appcompat.app.AlertDialog) d;
        }
        return found;
    }

    /** Scanner settings show the saved barcode formats, take one more from the check list and save them. */
    @Test
    public void scannerSettingsSaveTheTickedBarcodeFormats() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 28, "QR,EAN13");
        fx.myDB.updateAppParam("SYS", "SYS", 20, "ZXING_E");
        SettingsActivity act = settings();
        View v = card(act, gid("btnScanner")).getView();
        android.widget.TextView formats = v.findViewById(gid("edtFormats"));
        android.widget.Spinner type = v.findViewById(gid("spScannerType"));
        waitFor(() -> "QR,EAN13".equals(formats.getText().toString()));
        assertEquals("QR,EAN13", formats.getText().toString());
        assertEquals("ZXING_E=Zxing Embedded", type.getSelectedItem().toString());

        formats.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog check = alert();
        // CODE128 (third) ticked as well.
        check.getListView().performItemClick(check.getListView().getChildAt(2), 2, 2);
        check.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EAN13,CODE128,QR", formats.getText().toString());

        v.findViewById(gid("btnOk_Scanner")).performClick();
        waitFor(() -> "EAN13,CODE128,QR".equals(fx.myDB.getAppParam("SYS", "SYS", 28).ParamValue));
        assertEquals("EAN13,CODE128,QR", fx.myDB.getAppParam("SYS", "SYS", 28).ParamValue);
        assertEquals("ZXING_E", fx.myDB.getAppParam("SYS", "SYS", 20).ParamValue);
        assertEquals("EAN13,CODE128,QR", GENESIS.SYSTEM_SETTINGS.get(28));
    }

    /** Camera settings show the saved image size and save the edited camera type and size. */
    @Test
    public void cameraSettingsSaveTypeAndImageSize() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 54, "1024");
        fx.myDB.updateAppParam("SYS", "SYS", 55, "768");
        SettingsActivity act = settings();
        View v = card(act, gid("btnCamera")).getView();
        android.widget.TextView width = v.findViewById(gid("edtImageWidth"));
        android.widget.TextView height = v.findViewById(gid("edtImageHeight"));
        android.widget.Spinner type = v.findViewById(gid("spCameraTypes"));
        waitFor(() -> "1024".equals(width.getText().toString()));
        assertEquals("768", height.getText().toString());
        assertEquals("INTERNAL=Internal", type.getSelectedItem().toString());

        type.setSelection(1);
        width.setText("640");
        height.setText("480");
        v.findViewById(gid("btnOkImageParam")).performClick();
        waitFor(() -> "640".equals(fx.myDB.getAppParam("SYS", "SYS", 54).ParamValue));
        assertEquals("EXTERNAL", fx.myDB.getAppParam("SYS", "SYS", 50).ParamValue);
        assertEquals("640", fx.myDB.getAppParam("SYS", "SYS", 54).ParamValue);
        assertEquals("480", fx.myDB.getAppParam("SYS", "SYS", 55).ParamValue);
        assertEquals("EXTERNAL", GENESIS.SYSTEM_SETTINGS.get(50));
    }

    /** Scale setup shows the saved scale, saves the reading settings, and its connection test saves the scale type. */
    @Test
    public void scaleSetupSavesReadingAndConnectionSettings() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 65, "SERIAL");
        fx.myDB.updateAppParam("SYS", "SYS", 76, "0.5");
        SettingsActivity act = settings();
        View v = card(act, gid("btnScale")).getView();
        android.widget.TextView tare = v.findViewById(gid("edtScaleTare"));
        android.widget.Spinner type = v.findViewById(gid("spScaleTypes"));
        android.widget.Spinner unit = v.findViewById(gid("spScaleWeight"));
        android.widget.Spinner baud = v.findViewById(gid("edtSerialBaudrate"));
        waitFor(() -> "0.5".equals(tare.getText().toString()));
        assertEquals("SERIAL=Serial", type.getSelectedItem().toString());
        assertEquals("KG", unit.getSelectedItem().toString());
        assertEquals("9600=9600 Rate", baud.getSelectedItem().toString());

        unit.setSelection(1);
        tare.setText("0.25");
        ((android.widget.TextView) v.findViewById(gid("edtReadTimeout"))).setText("2000");
        v.findViewById(gid("btnOkScaleSet")).performClick();
        waitFor(() -> "G".equals(fx.myDB.getAppParam("SYS", "SYS", 75).ParamValue));
        assertEquals("G", fx.myDB.getAppParam("SYS", "SYS", 75).ParamValue);
        assertEquals("0.25", fx.myDB.getAppParam("SYS", "SYS", 76).ParamValue);
        assertEquals("2000", fx.myDB.getAppParam("SYS", "SYS", 78).ParamValue);

        // A USB scale, no device attached: the type and baud rate are kept, the device ids are empty.
        type.setSelection(0);
        v.findViewById(gid("btnOkScaleParam")).performClick();
        waitFor(() -> "USB".equals(fx.myDB.getAppParam("SYS", "SYS", 65).ParamValue));
        assertEquals("USB", fx.myDB.getAppParam("SYS", "SYS", 65).ParamValue);
        assertEquals("", fx.myDB.getAppParam("SYS", "SYS", 66).ParamValue);
        assertEquals("9600", fx.myDB.getAppParam("SYS", "SYS", 69).ParamValue);
    }

    /** Reset on the scale setup restores every scale setting from the bundled defaults, the read timeout and report format among them. */
    @Test
    public void scaleResetRestoresTheReadingSettings() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 76, "0.5");
        fx.myDB.updateAppParam("SYS", "SYS", 77, "CSV");
        fx.myDB.updateAppParam("SYS", "SYS", 78, "2000");
        SettingsActivity act = settings();
        View v = card(act, gid("btnScale")).getView();
        waitFor(() -> "0.5".equals(((android.widget.TextView) v.findViewById(gid("edtScaleTare"))).getText().toString()));
        v.findViewById(gid("btnReset")).performClick();
        waitFor(() -> "0".equals(fx.myDB.getAppParam("SYS", "SYS", 76).ParamValue));
        assertEquals("", fx.myDB.getAppParam("SYS", "SYS", 77).ParamValue);
        assertEquals("1000", fx.myDB.getAppParam("SYS", "SYS", 78).ParamValue);
    }

    private void template(String code) {
        za.co.melsania.genesissystems.model.SysPrintTemplate t = new za.co.melsania.genesissystems.model.SysPrintTemplate();
        t.CODE = code;
        t.DESCRIPTION = "Shelf " + code;
        t.TYPE = "LABEL";
        t.DENSITY = "8DPMM";
        t.BODY = "^XA^FO20,20^FD" + code + "^FS^XZ";
        t.CM_X = 5;
        t.CM_Y = 3;
        fx.myDB.updateSysPrintTemplate(t);
    }

    /** The label templates list shows the stored ones and takes a new one once it has a code. */
    @Test
    public void labelTemplatesListAndNewTemplate() throws Exception {
        int before = fx.myDB.getSysPrintTemplates("LABEL").size();
        template("SHELF1");
        template("SHELF2");
        SettingsActivity act = settings();
        View v = card(act, gid("btnTemplates")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == before + 2);
        assertEquals(before + 2, rows(list));

        v.findViewById(gid("btnAdd")).performClick();
        waitFor(() -> dialogWith(gid("btnManual")) != null);
        dialogWith(gid("btnManual")).findViewById(gid("btnManual")).performClick();
        waitFor(() -> dialogWith(gid("txtBody")) != null);
        android.app.Dialog edit = dialogWith(gid("txtBody"));
        android.widget.TextView code = edit.findViewById(gid("txtCode"));
        ((android.widget.TextView) edit.findViewById(gid("txtBody"))).setText("^XA^FDPRICE^FS^XZ");
        // No code: refused on the field.
        edit.findViewById(gid("button")).performClick();
        assertEquals("Please enter a code.", String.valueOf(code.getError()));
        // A code in use: refused too.
        code.setText("SHELF1");
        edit.findViewById(gid("button")).performClick();
        assertEquals("Code Already Exists!", String.valueOf(code.getError()));

        code.setText("PRICE");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> rows(list) == before + 3);
        za.co.melsania.genesissystems.model.SysPrintTemplate saved = fx.myDB.getSysPrintTemplate("PRICE");
        assertEquals("^XA^FDPRICE^FS^XZ", saved.BODY);
        assertEquals("8DPMM", saved.DENSITY);
        assertEquals("LABEL", saved.TYPE);
        assertEquals(before + 3, rows(list));
    }

    /** The server profiles list shows the device's profiles, opens one for editing in registration, and deletes one. */
    @Test
    public void serverProfilesEditAndDelete() throws Exception {
        za.co.melsania.genesissystems.model.AppProfile second = new za.co.melsania.genesissystems.model.AppProfile();
        second.AppID = ctx.getString(R.string.app_id);
        second.CO = "02";
        second.BRANCH = "002";
        second.Name = "Second Shop";
        second.ServerCode = "C200";
        second.S2SCODE = "SHOP2";
        second.PROFILE_GROUP = "GENESIS";
        second.ServerProtocol = "http://";
        second.ServerHost = "127.0.0.1:1";
        fx.myDB.updateAppProfile(second);
        SettingsActivity act = settings();
        View v = card(act, gid("btnProfiles")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        row(list, 1).findViewById(gid("btnEdit")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult setup = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.SetupActivity.class.getName());
        assertNotNull(setup);
        assertEquals("SHOP2", ((za.co.melsania.genesissystems.model.AppProfile) setup.intent.getSerializableExtra("PROFILE")).S2SCODE);

        row(list, 1).findViewById(gid("btnDelete")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(list));
        assertEquals(1, fx.myDB.getAppProfiles(ctx.getString(R.string.app_id)).size());
        assertEquals("SHOP1", fx.myDB.getAppProfiles(ctx.getString(R.string.app_id)).get(0).S2SCODE);
    }

    /** The trigger monitor lists the outbox by status and resets the failed triggers to pending. */
    @Test
    public void triggerMonitorResetsFailedTriggers() throws Exception {
        SettingsActivity act = settings();
        fx.myDB.createAppTrigger(TillFixture.CO, TillFixture.BRANCH, "DEBTOR", "UPDATE", "", "", "", "", "D1", "", "");
        fx.myDB.createAppTrigger(TillFixture.CO, TillFixture.BRANCH, "CREDITOR", "UPDATE", "", "", "", "", "C1", "", "");
        for (za.co.melsania.genesissystems.model.AppTrigger t : fx.myDB.getAppTriggers_All("0")) {
            if (t.ACCOUNT != null && !t.ACCOUNT.isEmpty()) {
                t.STATUS = "2";
                fx.myDB.updateAppTrigger(t);
            }
        }
        int pending = fx.myDB.getAppTriggers_All("0").size();
        View v = card(act, gid("btnTriggers")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        android.widget.Spinner status = v.findViewById(gid("spStatus"));
        waitFor(() -> rows(list) == pending);
        assertEquals(pending, rows(list));

        status.setSelection(2);
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn8")) != null);
        android.widget.Button reset2 = dialogWith(gid("btn8")).findViewById(gid("btn2"));
        assertEquals("Reset Error #2", reset2.getText().toString());
        reset2.performClick();
        waitFor(() -> rows(list) == 0);
        assertEquals(0, fx.myDB.getAppTriggers_All("2").size());
        assertEquals(pending + 2, fx.myDB.getAppTriggers_All("0").size());
    }

    private void user(String code, String name, String till) {
        za.co.melsania.genesissystems.model.SysUser u = new za.co.melsania.genesissystems.model.SysUser();
        u.USERCODE = code;
        u.USERID = 70 + code.length();
        u.USERNAME = name;
        u.USERPSWD = "5555";
        u.USERGROUP = "TILL";
        u.STATUS = "A";
        u.DEFCO = TillFixture.CO;
        u.DEFBRANCH = TillFixture.BRANCH;
        u.DEFTILLNO = till;
        fx.myDB.updateSysUser(u);
    }

    /** User management lists the users and adds one, once it has a phone number, with a new password and an upload trigger. */
    @Test
    public void usersListAndNewUser() throws Exception {
        SettingsActivity act = settings();
        user("BEN", "Ben Packer", "");
        int users = fx.myDB.getSysUsers().size();
        View v = card(act, gid("btnUsers")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) >= 2);
        assertEquals(users, rows(list));

        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn1")) != null);
        dialogWith(gid("btn1")).findViewById(gid("btn1")).performClick();
        waitFor(() -> dialogWith(gid("txtPhone")) != null);
        android.app.Dialog edit = dialogWith(gid("txtPhone"));
        ((android.widget.TextView) edit.findViewById(gid("txtCode"))).setText("carl");
        ((android.widget.TextView) edit.findViewById(gid("txtDesc"))).setText("Carl Manager");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> !shownMessage().isEmpty());
        assertTrue(shownMessage(), shownMessage().startsWith("Please enter a phone number."));

        ((android.widget.TextView) edit.findViewById(gid("txtPhone"))).setText("0825550000");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, "CARL") != null && rows(list) == users + 1);
        za.co.melsania.genesissystems.model.SysUser carl = fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, "CARL");
        assertEquals("Carl Manager", carl.USERNAME);
        assertEquals("ABC123", carl.USERPSWD);
        // No free till chosen: a new till is made for the user.
        assertEquals("2", carl.DEFTILLNO);
        assertNotNull(fx.myDB.getPOSTillMaster(TillFixture.CO, TillFixture.BRANCH, "2"));
        assertTrue(shownMessage(), shownMessage().startsWith("Password is ABC123"));
        long uploads = fx.myDB.getAppTriggers_All("0").stream().filter(t -> "USER".equals(t.TASK) && "CARL".equals(t.DOCNO)).count();
        assertEquals(1, uploads);
        assertEquals(users + 1, rows(list));
    }

    private void shift(String user, String date, String from, String to) {
        za.co.melsania.genesissystems.model.SysUserShift sh = new za.co.melsania.genesissystems.model.SysUserShift();
        sh.CO = TillFixture.CO;
        sh.BRANCH = TillFixture.BRANCH;
        sh.USERCODE = user;
        sh.SHIFTDATE_START = date;
        sh.SHIFTTIME_START = from;
        sh.SHIFTDATE_END = date;
        sh.SHIFTTIME_END = to;
        fx.myDB.createSysUserShift(sh);
    }

    /** User shifts lists the shifts and adds one once its end is after its start. */
    @Test
    public void userShiftsListAndNewShift() throws Exception {
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(new java.util.Date());
        user("BEN", "Ben Packer", "");
        shift("ANNA", today, "08:00:00", "12:00:00");
        shift("BEN", today, "12:00:00", "17:00:00");
        SettingsActivity act = settings();
        View v = card(act, gid("btnUserShifts")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn1")) != null);
        dialogWith(gid("btn1")).findViewById(gid("btn1")).performClick();
        waitFor(() -> dialogWith(gid("txtTimeEnd")) != null);
        android.app.Dialog edit = dialogWith(gid("txtTimeEnd"));
        ((android.widget.TextView) edit.findViewById(gid("txtUserCode"))).setText("BEN");
        ((android.widget.TextView) edit.findViewById(gid("txtDateStart"))).setText(today);
        ((android.widget.TextView) edit.findViewById(gid("txtTimeStart"))).setText("18:00:00");
        ((android.widget.TextView) edit.findViewById(gid("txtDateEnd"))).setText(today);
        ((android.widget.TextView) edit.findViewById(gid("txtTimeEnd"))).setText("17:30:00");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> !shownMessage().isEmpty());
        assertTrue(shownMessage(), shownMessage().startsWith("The shift end must be after the shift start."));

        ((android.widget.TextView) edit.findViewById(gid("txtTimeEnd"))).setText("21:00:00");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> rows(list) == 3);
        assertEquals(3, rows(list));
        assertEquals(3, fx.myDB.searchSysUserShift_Period(TillFixture.CO, TillFixture.BRANCH, today, today, "", 1, 50).size());
    }

    /** A shift edited to match another shift of the user is refused, and the edited shift stays as it was. */
    @Test
    public void aShiftEditedIntoAnotherIsRefusedAndKept() throws Exception {
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(new java.util.Date());
        user("BEN", "Ben Packer", "");
        shift("BEN", today, "08:00:00", "12:00:00");
        shift("BEN", today, "12:00:00", "17:00:00");
        SettingsActivity act = settings();
        View v = card(act, gid("btnUserShifts")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        row(list, 1).findViewById(gid("btnEdit")).performClick();
        waitFor(() -> dialogWith(gid("txtTimeEnd")) != null);
        android.app.Dialog edit = dialogWith(gid("txtTimeEnd"));
        ((android.widget.TextView) edit.findViewById(gid("txtTimeStart"))).setText("08:00:00");
        ((android.widget.TextView) edit.findViewById(gid("txtTimeEnd"))).setText("12:00:00");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> !shownMessage().isEmpty());
        assertTrue(shownMessage(), shownMessage().startsWith("That shift already exists."));
        java.util.List<za.co.melsania.genesissystems.model.SysUserShift> kept = fx.myDB.searchSysUserShift_Period(TillFixture.CO, TillFixture.BRANCH, today, today, "", 1, 50);
        assertEquals(2, kept.size());
        assertEquals("12:00:00", kept.get(1).SHIFTTIME_START);
        assertEquals("17:00:00", kept.get(1).SHIFTTIME_END);
    }

    /** Till masters: a new till saved with the admin switch on is stored as an admin till. */
    @Test
    public void aNewTillSavedAsAdminIsAnAdminTill() throws Exception {
        SettingsActivity act = settings();
        View v = card(act, gid("btnTills")).getView();
        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn1")) != null);
        dialogWith(gid("btn1")).findViewById(gid("btn1")).performClick();
        waitFor(() -> dialogWith(gid("swtAdminTill")) != null);
        android.app.Dialog edit = dialogWith(gid("swtAdminTill"));
        ((android.widget.TextView) edit.findViewById(gid("txtCode"))).setText("7");
        ((android.widget.TextView) edit.findViewById(gid("txtDesc"))).setText("Office");
        ((android.widget.Switch) edit.findViewById(gid("swtAdminTill"))).setChecked(true);
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> fx.myDB.getPOSTillMaster(TillFixture.CO, TillFixture.BRANCH, "7") != null);
        assertEquals("Y", fx.myDB.getPOSTillMaster(TillFixture.CO, TillFixture.BRANCH, "7").AdminTill);
    }

    /** Warehouses imports the branch's warehouses from the server, passing over a row without a code, and lists them. */
    @Test
    public void warehousesImportFromTheServer() throws Exception {
        fx.server.seed("SYSWH", "[{\"CO\":\"01\",\"BRANCH\":\"001\",\"WH\":\"MAIN\",\"WHNAME\":\"Main Store\"},"
                + "{\"CO\":\"01\",\"BRANCH\":\"001\",\"WH\":\"BACK\",\"WHNAME\":\"Back Room\"},"
                + "{\"CO\":\"01\",\"BRANCH\":\"001\",\"WH\":\"\",\"WHNAME\":\"No code\"},"
                + "{\"CO\":\"02\",\"BRANCH\":\"002\",\"WH\":\"OTHER\",\"WHNAME\":\"Other Shop\"}]");
        SettingsActivity act = settings();
        View v = card(act, gid("btnWarehouse")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        int before = fx.myDB.getSysWHs(TillFixture.CO, TillFixture.BRANCH).size();

        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn2")) != null);
        dialogWith(gid("btn2")).findViewById(gid("btn2")).performClick();
        waitFor(() -> !shownMessage().isEmpty());
        // The list reloads once the import's report is closed.
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        waitFor(() -> rows(list) == before + 2);

        java.util.List<String> codes = new java.util.ArrayList<>();
        for (za.co.melsania.genesissystems.model.SYSWH wh : fx.myDB.getSysWHs(TillFixture.CO, TillFixture.BRANCH)) codes.add(wh.WH);
        assertTrue(codes.toString(), codes.containsAll(java.util.List.of("MAIN", "BACK")));
        assertEquals(before + 2, codes.size());
        assertEquals(0, fx.myDB.getSysWHs("02", "002").size());
        assertEquals(before + 2, rows(list));
    }

    private void branchParam(int no, String name, String value) {
        za.co.melsania.genesissystems.model.SysParameter p = new za.co.melsania.genesissystems.model.SysParameter();
        p.CO = TillFixture.CO;
        p.Branch = TillFixture.BRANCH;
        p.MODCODE = "";
        p.paramNO = no;
        p.paramName = name;
        p.paramValue = value;
        p.FIELDTYPE = "T";
        fx.myDB.updateSysParameter(p);
    }

    /** Parameters lists the branch parameters and saves an edited one with its upload trigger and audit row. */
    @Test
    public void parametersEditABranchParameter() throws Exception {
        branchParam(40, "Receipt footer", "Thank you");
        branchParam(41, "Receipt header", "Corner Shop");
        SettingsActivity act = settings();
        fx.grant("UTL", 32);
        GENESIS.ini(ctx, ctx.getString(R.string.app_id), "TIL");
        View v = card(act, gid("btnParams")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        ((android.widget.Spinner) v.findViewById(gid("spTypes"))).setSelection(1);
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        row(list, 0).findViewById(gid("btn1")).performClick();
        waitFor(() -> dialogWith(gid("txtInput")) != null);
        android.app.Dialog edit = dialogWith(gid("txtInput"));
        android.widget.TextView input = edit.findViewById(gid("txtInput"));
        assertEquals("Thank you", input.getText().toString());
        input.setText("Come again");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> "Come again".equals(GENESIS.BR_Param.get(40)));

        assertEquals("Come again", fx.myDB.searchSysParams(TillFixture.CO, TillFixture.BRANCH, "", "Receipt footer", 1, 10).get(0).paramValue);
        assertEquals("Come again", GENESIS.BR_Param.get(40));
        assertEquals(1, triggers("SYS_PARAM", "40"));
        za.co.melsania.genesissystems.model.SysAudit audit = fx.myDB.getSysAuditsToBeUploaded(TillFixture.CO, TillFixture.BRANCH).get(0);
        assertEquals("Thank you", audit.OldText);
        assertEquals("Come again", audit.NewText);
    }

    private void display(String id, String name) {
        za.co.melsania.genesissystems.model.SystemDisplay d = new za.co.melsania.genesissystems.model.SystemDisplay();
        d.HARDWAREID = id;
        d.NAME = name;
        d.TYPE = "CUSTOMER";
        d.ORIENTATION = "Landscape";
        fx.myDB.updateSystemDisplay(d);
    }

    /** Secondary displays lists the customer displays, adds one once it has a hardware id, and auto-adds the device's own screen as POS. */
    @Test
    public void secondaryDisplaysNewAndAutoAdd() throws Exception {
        display("HW-1", "Front");
        display("HW-2", "Side");
        SettingsActivity act = settings();
        View v = card(act, gid("btnDisplays")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn1")) != null);
        dialogWith(gid("btn1")).findViewById(gid("btn1")).performClick();
        waitFor(() -> dialogWith(gid("txtCode")) != null);
        android.app.Dialog edit = dialogWith(gid("txtCode"));
        ((android.widget.TextView) edit.findViewById(gid("txtDesc"))).setText("Counter");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> !shownMessage().isEmpty());
        assertTrue(shownMessage(), shownMessage().startsWith("Please enter a Hardware ID."));
        ((android.widget.TextView) edit.findViewById(gid("txtCode"))).setText("HW-3");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> rows(list) == 3);
        assertEquals("Counter", fx.myDB.getSystemDisplay("HW-3").NAME);
        assertEquals("CUSTOMER", fx.myDB.getSystemDisplay("HW-3").TYPE);

        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn2")) != null);
        dialogWith(gid("btn2")).findViewById(gid("btn2")).performClick();
        waitFor(() -> fx.myDB.getSystemDisplays("POS").size() == 1);
        assertEquals(1, fx.myDB.getSystemDisplays("POS").size());
        assertEquals(3, fx.myDB.getSystemDisplays("CUSTOMER").size());
    }

    /** Report templates opens the editor for a new report, which saves it once it has a name, with its upload trigger. */
    @Test
    public void reportTemplatesNewTemplate() throws Exception {
        SettingsActivity act = settings();
        Activity editor = newReportEditor(act, card(act, gid("btnReportTemplates")).getView());
        android.widget.Spinner base = editor.findViewById(gid("spBaseTable"));
        ((android.widget.TextView) editor.findViewById(gid("txtCode"))).setText("USERS");
        editor.findViewById(gid("btnSave")).performClick();
        waitFor(() -> !shownMessage().isEmpty());
        assertTrue(shownMessage(), shownMessage().startsWith("Please enter a template name."));

        ((android.widget.TextView) editor.findViewById(gid("txtName"))).setText("User list");
        editor.findViewById(gid("btnSave")).performClick();
        waitFor(() -> fx.myDB.getReportTemplate(TillFixture.CO, TillFixture.BRANCH, "USERS") != null);
        za.co.melsania.genesissystems.model.ReportTemplate saved = fx.myDB.getReportTemplate(TillFixture.CO, TillFixture.BRANCH, "USERS");
        assertEquals("CORE", saved.DATABASE);
        assertEquals(base.getSelectedItem().toString(), saved.BASE_TABLE);
        assertEquals("User list", saved.NAME);
        assertEquals(1, fx.myDB.getAppTriggers_All("0").stream().filter(t -> "REPORT".equals(t.TASK) && "USERS".equals(t.DOCNO)).count());
    }

    /** Report templates (the card's view v) -> Menu -> New Report: the editor for a new report, on the CORE database. */
    private Activity newReportEditor(SettingsActivity act, View v) throws Exception {
        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn4")) != null);
        dialogWith(gid("btn4")).findViewById(gid("btn1")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.EditReportTemplateActivity.class.getName());
        assertNotNull(next);
        Activity editor = Robolectric.buildActivity(za.co.melsania.genesissystems.views.EditReportTemplateActivity.class, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.Spinner) editor.findViewById(gid("spDatabase"))).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** A report template the server holds for the shop, as its SQL table keeps it (filters and joins as JSON text). */
    private void serverTemplate(String code, String name, String database, String table, String columns, String filters) throws Exception {
        com.google.gson.JsonObject t = new com.google.gson.JsonObject();
        t.addProperty("CO", TillFixture.CO);
        t.addProperty("BRANCH", TillFixture.BRANCH);
        t.addProperty("CODE", code);
        t.addProperty("NAME", name);
        t.addProperty("DATABASE", database);
        t.addProperty("PLATFORM", "MOBILE");
        t.addProperty("BASE_TABLE", table);
        t.addProperty("COLUMNS", columns);
        t.addProperty("FILTERS", filters);
        t.addProperty("JOINS", "[]");
        fx.server.seed("ReportTemplate", t.toString(), "CO", "BRANCH", "CODE");
    }

    /** Import Reports brings in the templates the server holds, with their base table, columns and filters, and lists them. */
    @Test
    public void importReportsBringsTheServersTemplates() throws Exception {
        serverTemplate("WHS", "Warehouses", "CORE", "SysWH", "T0.WH,T0.DESCRIPTION", "[]");
        serverTemplate("BIGPAY", "Large pay-outs", "DOCUMENT", "POSPayouts", "T0.PAYEE,T0.AMOUNT", "[{\"type\":\">\",\"field\":\"T0.AMOUNT\",\"value\":\"100\"}]");
        SettingsActivity act = settings();
        View v = card(act, gid("btnReportTemplates")).getView();
        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn4")) != null);
        dialogWith(gid("btn4")).findViewById(gid("btn2")).performClick();
        waitFor(() -> !shownMessage().isEmpty(), 400);
        assertTrue(shownMessage(), shownMessage().startsWith("Done"));

        za.co.melsania.genesissystems.model.ReportTemplate whs = fx.myDB.getReportTemplate(TillFixture.CO, TillFixture.BRANCH, "WHS");
        assertEquals("SysWH", whs.BASE_TABLE);
        assertEquals("T0.WH,T0.DESCRIPTION", whs.COLUMNS);
        assertEquals("[]", whs.FILTERS);
        za.co.melsania.genesissystems.model.ReportTemplate pay = fx.myDB.getReportTemplate(TillFixture.CO, TillFixture.BRANCH, "BIGPAY");
        assertEquals("POSPayouts", pay.BASE_TABLE);
        assertEquals("[{\"type\":\">\",\"field\":\"T0.AMOUNT\",\"value\":\"100\"}]", pay.FILTERS);
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertTrue(rowText(row(list, 0)) + rowText(row(list, 1)), rowText(row(list, 0)).contains("Large pay-outs") && rowText(row(list, 1)).contains("Warehouses"));
    }

    /** The first view of a type inside a view group. */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                V found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void reportTemplate(String code, String name) {
        za.co.melsania.genesissystems.model.ReportTemplate t = new za.co.melsania.genesissystems.model.ReportTemplate(TillFixture.CO, TillFixture.BRANCH, code, name);
        t.DATABASE = "CORE";
        t.PLATFORM = "MOBILE";
        t.BASE_TABLE = "SysUser";
        t.COLUMNS = "T0.USERCODE,T0.USERNAME";
        t.ORDER_BY = "T0.USERCODE";
        t.FILTERS = "[]";
        t.JOINS = "[]";
        fx.myDB.updateReportTemplate(t);
    }

    /** Auto reports adds an end-of-day report picked from the report picker, with its upload trigger, and lists it. */
    @Test
    public void autoReportsAddAnEndOfDayReport() throws Exception {
        reportTemplate("USERS", "User list");
        reportTemplate("TILLS", "Till list");
        SettingsActivity act = settings();
        View v = card(act, gid("btnReportTemplates")).getView();
        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn4")) != null);
        dialogWith(gid("btn4")).findViewById(gid("btn4")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.AutoReportsActivity.class.getName());
        assertNotNull(next);
        Activity auto = Robolectric.buildActivity(za.co.melsania.genesissystems.views.AutoReportsActivity.class, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        auto.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn5")) != null);
        dialogWith(gid("btn5")).findViewById(gid("btn2")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = StartRunner.requestFor(auto, za.co.melsania.genesissystems.views.selects.SelectReportActivity.class.getName());
        assertNotNull(pick);
        Activity picker = Robolectric.buildActivity(za.co.melsania.genesissystems.views.selects.SelectReportActivity.class, pick.intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) >= 2);
        int at = 0;
        for (int i = 0; i < rows(list); i++) {
            if (String.valueOf(((android.widget.TextView) row(list, i).findViewById(gid("txtTitle"))).getText()).contains("Till list")) at = i;
        }
        row(list, at).findViewById(gid("btn1")).performClick();
        assertTrue(picker.isFinishing());

        shadowOf(auto).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> fx.myDB.searchAutoReports(TillFixture.CO, TillFixture.BRANCH, "EOD", "", 0, 0).size() == 1);
        assertEquals("TILLS", fx.myDB.searchAutoReports(TillFixture.CO, TillFixture.BRANCH, "EOD", "", 0, 0).get(0).CODE);
        assertEquals(0, fx.myDB.searchAutoReports(TillFixture.CO, TillFixture.BRANCH, "SOD", "", 0, 0).size());
        assertEquals(1, fx.myDB.getAppTriggers_All("0").stream().filter(t -> "AUTOREP".equals(t.TASK) && "TILLS".equals(t.DOCNO)).count());
    }

    /** A report template's view button runs its SQL on core.db and the viewer's table shows the rows. */
    @Test
    public void reportViewerRunsATemplate() throws Exception {
        user("BEN", "Ben Packer", "");
        reportTemplate("USERS", "User list");
        SettingsActivity act = settings();
        View v = card(act, gid("btnReportTemplates")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        // The templates are loaded on another thread; a loaded machine may take a while.
        waitFor(() -> rows(list) >= 1, 2400);
        int at = -1;
        for (int i = 0; i < rows(list); i++) {
            if (String.valueOf(((android.widget.TextView) row(list, i).findViewById(gid("txtTitle"))).getText()).contains("User list")) at = i;
        }
        row(list, Math.max(at, 0)).findViewById(gid("btn1")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.ui.ReportViewerActivity.class.getName());
        assertNotNull(next);
        assertEquals("USERS", ((za.co.melsania.genesissystems.model.ReportTemplate) next.intent.getSerializableExtra("TEMPLATE")).CODE);

        Activity viewer = Robolectric.buildActivity(za.co.melsania.genesissystems.views.ui.ReportViewerActivity.class, next.intent).setup().get();
        android.view.ViewGroup table = viewer.findViewById(gid("tblBody"));
        android.widget.ListView body = find(table, android.widget.ListView.class);
        waitFor(() -> body.getAdapter() != null, 2400);
        assertEquals(2, body.getAdapter().getCount());
        assertEquals("<b>ANNA</b>", ((String[]) body.getAdapter().getItem(0))[0]);
        assertEquals("<b>Ben Packer</b>", ((String[]) body.getAdapter().getItem(1))[1]);
        assertTrue(String.valueOf(((android.widget.TextView) viewer.findViewById(gid("txtHeader"))).getText()).startsWith("User list [2]"));
    }

    /** A filter picked in the report editor's filter dialog is saved with its condition, and the report runs with it. */
    @Test
    public void reportEditorFilterDialogFiltersTheReport() throws Exception {
        user("BEN", "Ben Packer", "");
        SettingsActivity act = settings();
        View v = card(act, gid("btnReportTemplates")).getView();
        Activity editor = newReportEditor(act, v);
        android.widget.Spinner base = editor.findViewById(gid("spBaseTable"));
        for (int i = 0; i < base.getCount(); i++) if ("SysUser".equals(base.getItemAtPosition(i))) base.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(gid("hdrFilters")).performClick();
        waitFor(() -> dialogWith(gid("lstResults")) != null);
        android.widget.ListView fields = dialogWith(gid("lstResults")).findViewById(gid("lstResults"));
        for (int i = 0; i < fields.getCount(); i++) if ("T0.USERCODE".equals(fields.getItemAtPosition(i))) fields.performItemClick(null, i, i);
        waitFor(() -> dialogWith(gid("txtValue")) != null);
        android.app.Dialog filter = dialogWith(gid("txtValue"));
        ((android.widget.Spinner) filter.findViewById(gid("spType"))).setSelection(7);
        ((android.widget.TextView) filter.findViewById(gid("txtValue"))).setText("B");
        filter.findViewById(gid("button")).performClick();
        ((android.widget.TextView) editor.findViewById(gid("txtCode"))).setText("BUSERS");
        ((android.widget.TextView) editor.findViewById(gid("txtName"))).setText("B users");
        editor.findViewById(gid("btnSave")).performClick();
        waitFor(() -> fx.myDB.getReportTemplate(TillFixture.CO, TillFixture.BRANCH, "BUSERS") != null);
        za.co.melsania.genesissystems.model.ReportTemplate saved = fx.myDB.getReportTemplate(TillFixture.CO, TillFixture.BRANCH, "BUSERS");
        assertEquals("[{\"type\":\"START_WITH\",\"field\":\"T0.USERCODE\",\"value\":\"B\"}]", saved.FILTERS);

        v.findViewById(gid("edtWords")).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(gid("btn1")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.ui.ReportViewerActivity.class.getName());
        Activity viewer = Robolectric.buildActivity(za.co.melsania.genesissystems.views.ui.ReportViewerActivity.class, next.intent).setup().get();
        android.widget.ListView body = find(viewer.findViewById(gid("tblBody")), android.widget.ListView.class);
        waitFor(() -> body.getAdapter() != null);
        assertEquals(1, body.getAdapter().getCount());
        assertTrue(java.util.Arrays.asList((String[]) body.getAdapter().getItem(0)).contains("<b>BEN</b>"));
    }

    /** Tapping a filter in the report editor and confirming a new value changes that filter; the template keeps one filter. */
    @Test
    public void reportEditorEditedFilterReplacesTheOld() throws Exception {
        SettingsActivity act = settings();
        Activity editor = newReportEditor(act, card(act, gid("btnReportTemplates")).getView());
        android.widget.Spinner base = editor.findViewById(gid("spBaseTable"));
        for (int i = 0; i < base.getCount(); i++) if ("SysUser".equals(base.getItemAtPosition(i))) base.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(gid("hdrFilters")).performClick();
        waitFor(() -> dialogWith(gid("lstResults")) != null);
        android.widget.ListView fields = dialogWith(gid("lstResults")).findViewById(gid("lstResults"));
        for (int i = 0; i < fields.getCount(); i++) if ("T0.USERCODE".equals(fields.getItemAtPosition(i))) fields.performItemClick(null, i, i);
        waitFor(() -> dialogWith(gid("txtValue")) != null);
        ((android.widget.TextView) dialogWith(gid("txtValue")).findViewById(gid("txtValue"))).setText("B");
        dialogWith(gid("txtValue")).findViewById(gid("button")).performClick();

        android.view.ViewGroup filters = editor.findViewById(gid("containerFilters"));
        filters.getChildAt(0).findViewById(gid("txtField")).performClick();
        waitFor(() -> dialogWith(gid("txtValue")) != null);
        ((android.widget.TextView) dialogWith(gid("txtValue")).findViewById(gid("txtValue"))).setText("A");
        dialogWith(gid("txtValue")).findViewById(gid("button")).performClick();
        ((android.widget.TextView) editor.findViewById(gid("txtCode"))).setText("AUSERS");
        ((android.widget.TextView) editor.findViewById(gid("txtName"))).setText("A users");
        editor.findViewById(gid("btnSave")).performClick();
        waitFor(() -> fx.myDB.getReportTemplate(TillFixture.CO, TillFixture.BRANCH, "AUSERS") != null);
        assertEquals("[{\"type\":\"=\",\"field\":\"T0.USERCODE\",\"value\":\"A\"}]", fx.myDB.getReportTemplate(TillFixture.CO, TillFixture.BRANCH, "AUSERS").FILTERS);
    }

    /** The audit log from the dashboard menu lists the audit rows and uploads them to the server. */
    @Test
    public void auditLogListsAndUploads() throws Exception {
        fx.myDB.createSysAudit(TillFixture.CO, TillFixture.BRANCH, "UTL", "UTL051", "", "", "", "Receipt footer", "40", "PARAMETER CHANGE [40]", "Thank you", "Come again");
        fx.myDB.createSysAudit(TillFixture.CO, TillFixture.BRANCH, "STK", "STK010", "", "BREAD", "", "White bread", "PRICE", "PRICE CHANGE", "", "", 12.5d, 13.5d);
        SettingsActivity act = settings();
        current(act).getView().findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btnAppAudit")) != null);
        dialogWith(gid("btnAppAudit")).findViewById(gid("btnAppAudit")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.AuditActivity.class.getName());
        assertNotNull(next);
        Activity audit = Robolectric.buildActivity(za.co.melsania.genesissystems.views.AuditActivity.class, next.intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = audit.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        audit.findViewById(gid("subUpload")).performClick();
        waitFor(() -> fx.myDB.getSysAuditsToBeUploaded(TillFixture.CO, TillFixture.BRANCH).isEmpty());
        assertEquals(0, fx.myDB.getSysAuditsToBeUploaded(TillFixture.CO, TillFixture.BRANCH).size());
        assertEquals(2, fx.server.rows("SysAudit").size());
    }

    private void branch(String co, String br, String name) {
        za.co.melsania.genesissystems.model.SysBranch b = new za.co.melsania.genesissystems.model.SysBranch();
        b.CO = co;
        b.Branch = br;
        b.BRName = name;
        b.ShortName = name.split(" ")[0];
        fx.myDB.updateSysBranch(b);
    }

    /** My Store from the till menu shows the signed-in branch and saves it once it has a name, with its upload trigger. */
    @Test
    public void myStoreEditsTheBranch() throws Exception {
        branch(TillFixture.CO, TillFixture.BRANCH, "Corner Shop");
        branch(TillFixture.CO, "002", "Second Shop");
        fx.signIn();
        fx.grant("UTL", 12);
        GENESIS.ini(ctx, ctx.getString(R.string.app_id), "TIL");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.app.Dialog menu = mainMenu(main);
        menu.findViewById(R.id.btnMyStore).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(main, za.co.melsania.genesissystems.views.MyStoreActivity.class.getName());
        assertNotNull(next);
        Activity store = Robolectric.buildActivity(za.co.melsania.genesissystems.views.MyStoreActivity.class, next.intent).setup().get();
        android.widget.TextView name = store.findViewById(gid("txtName"));
        waitFor(() -> "Corner Shop".equals(name.getText().toString()));
        assertEquals("Corner Shop", name.getText().toString());

        name.setText("");
        store.findViewById(gid("btnDone")).performClick();
        assertEquals("Please enter a name.", String.valueOf(name.getError()));

        name.setText("Corner Shop Deli");
        ((android.widget.TextView) store.findViewById(gid("txtPhone"))).setText("0215550000");
        store.findViewById(gid("btnDone")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        za.co.melsania.genesissystems.model.SysBranch saved = fx.myDB.getSysBranch(TillFixture.CO, TillFixture.BRANCH);
        assertEquals("Corner Shop Deli", saved.BRName);
        assertEquals("0215550000", saved.BRTel);
        assertEquals("Second Shop", fx.myDB.getSysBranch(TillFixture.CO, "002").BRName);
        assertEquals(1, fx.myDB.getAppTriggers_All("0").stream().filter(t -> "BRANCH".equals(t.TASK)).count());
    }

    /** A location picked on the map for My Store stays in its fields and is saved with the branch. */
    @Test
    public void myStoreKeepsTheMapPick() throws Exception {
        branch(TillFixture.CO, TillFixture.BRANCH, "Corner Shop");
        fx.signIn();
        GENESIS.ini(ctx, ctx.getString(R.string.app_id), "TIL");
        Activity store = Robolectric.buildActivity(za.co.melsania.genesissystems.views.MyStoreActivity.class).setup().get();
        waitFor(() -> "Corner Shop".equals(((android.widget.TextView) store.findViewById(gid("txtName"))).getText().toString()));
        store.findViewById(gid("btnMapLocation")).performClick();
        Intent map = shadowOf(store).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putExtra("Status", "0").putExtra("LATITUDE", -26.2).putExtra("LONGITUDE", 28.04);
        shadowOf(store).receiveResult(map, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        store.findViewById(gid("btnDone")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        za.co.melsania.genesissystems.model.SysBranch saved = fx.myDB.getSysBranch(TillFixture.CO, TillFixture.BRANCH);
        assertEquals("-26.2", saved.Latitude);
        assertEquals("28.04", saved.Longitude);
    }

    private void creditor(String account, String name) {
        za.co.melsania.genesissystems.model.CRDMaster c = new za.co.melsania.genesissystems.model.CRDMaster();
        c.CO = TillFixture.CO;
        c.Branch = TillFixture.BRANCH;
        c.Account = account;
        c.Name = name;
        c.Status = "A";
        za.co.melsania.genesissystems.control.db.accountDB.getInstance(ctx).updateCRDMaster(c);
    }

    /** The supplier picker, opened as the GRV screen opens it, lists the suppliers but not the cash account and returns the chosen one. */
    @Test
    public void creditorPickerReturnsTheChosenSupplier() throws Exception {
        creditor("FRESH", "Fresh Farms");
        creditor("BAKE", "Bakers Inc");
        creditor("CASH", "Cash Supplier");
        fx.signIn();
        Intent intent = new Intent(ctx, za.co.melsania.genesissystems.views.selects.SelectCreditorActivity.class);
        intent.putExtra("USERGROUP", "TILL");
        Activity picker = Robolectric.buildActivity(za.co.melsania.genesissystems.views.selects.SelectCreditorActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        int at = 0;
        for (int i = 0; i < rows(list); i++) {
            if (rowText(row(list, i)).contains("BAKE")) at = i;
        }
        row(list, at).performClick();
        waitFor(() -> dialogWith(R.id.btnNo) != null);
        dialogWith(R.id.btnNo).findViewById(R.id.btnYes).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("0", result.getStringExtra("Status"));
        assertEquals("BAKE", ((za.co.melsania.genesissystems.model.CRDMaster) result.getSerializableExtra("CRDMASTER")).Account);
    }

    /** All the text a row shows. */
    static String rowText(View v) {
        if (v instanceof android.widget.TextView) return String.valueOf(((android.widget.TextView) v).getText());
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(rowText(g.getChildAt(i))).append(' ');
        }
        return sb.toString();
    }

    private void debtor(String account, String name) {
        za.co.melsania.genesissystems.model.DEBMaster d = new za.co.melsania.genesissystems.model.DEBMaster();
        d.CO = TillFixture.CO;
        d.Branch = TillFixture.BRANCH;
        d.Account = account;
        d.Name = name;
        d.Status = "A";
        za.co.melsania.genesissystems.control.db.accountDB.getInstance(ctx).updateDEBMaster(d);
    }

    /** The debtor picker lists the shop's debtors and returns the chosen one with the transaction type it was given. */
    @Test
    public void debtorPickerReturnsTheChosenDebtor() throws Exception {
        debtor("D100", "Alpha Traders");
        debtor("D200", "Beta Stores");
        fx.signIn();
        Intent intent = new Intent(ctx, za.co.melsania.genesissystems.views.selects.SelectDebtorActivity.class);
        intent.putExtra("ACTION_TYPE", "SALE");
        Activity picker = Robolectric.buildActivity(za.co.melsania.genesissystems.views.selects.SelectDebtorActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        int at = 0;
        for (int i = 0; i < rows(list); i++) {
            if (rowText(row(list, i)).contains("Beta")) at = i;
        }
        row(list, at).performClick();
        waitFor(() -> dialogWith(R.id.btnNo) != null);
        dialogWith(R.id.btnNo).findViewById(R.id.btnYes).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("0", result.getStringExtra("Status"));
        assertEquals("D200", ((za.co.melsania.genesissystems.model.DEBMaster) result.getSerializableExtra("DEBMASTER")).Account);
        assertEquals("SALE", result.getStringExtra("ACTION_TYPE"));
    }

    private void article(String type, String category, String title) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("TYPE", type);
        v.put("CATEGORY", category);
        v.put("TITLE", title);
        v.put("SUMMARY", title + " summary");
        v.put("BODY", title + " body");
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(ctx.getDatabasePath("core.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
            db.insert("NewsArticles", null, v);
        }
    }

    /** The news room lists the tips for a user with report access and the sponsor articles by their type. */
    @Test
    public void newsRoomListsArticlesByType() throws Exception {
        fx.signIn();
        fx.grant("REP", 1);
        article("TIPS", "STOCK", "Slow movers");
        article("TIPS", "CORE", "Back up daily");
        article("SPONSOR", "GENERAL", "Supplier special");
        Activity news = Robolectric.buildActivity(za.co.melsania.genesissystems.views.NewsRoomActivity.class, new Intent(ctx, za.co.melsania.genesissystems.views.NewsRoomActivity.class)).setup().get();
        androidx.recyclerview.widget.RecyclerView list = news.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        ((android.widget.Spinner) news.findViewById(gid("spType"))).setSelection(1);
        waitFor(() -> rows(list) == 1);
        assertEquals(1, rows(list));
        assertTrue(rowText(row(list, 0)), rowText(row(list, 0)).contains("Supplier special"));
    }

    /** The dashboard menu's Reports opens the sales dashboard, whose web dashboard card opens the web view on the server's reports page. */
    @Test
    public void webViewOpensTheServersReportsPage() throws Exception {
        SettingsActivity act = settings();
        current(act).getView().findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btnReports")) != null);
        dialogWith(gid("btnReports")).findViewById(gid("btnReports")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.ReportsActivity.class.getName());
        assertNotNull(next);
        Activity reports = Robolectric.buildActivity(za.co.melsania.genesissystems.views.ReportsActivity.class, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        reports.findViewById(gid("btnWebDashboard")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult web = StartRunner.requestFor(reports, za.co.melsania.genesissystems.views.WebActivity.class.getName());
        assertNotNull(web);
        String url = web.intent.getStringExtra("URL");
        assertTrue(url, url.startsWith("http://" + fx.server.host() + "/Reports?appid=" + ctx.getString(R.string.app_id) + "&client=C100&co=01&branch=001"));

        Activity page = Robolectric.buildActivity(za.co.melsania.genesissystems.views.WebActivity.class, web.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView view = page.findViewById(gid("webView"));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    /** The server import from the dashboard menu, with only Users ticked, brings the shop's users from the server. */
    @Test
    public void serverImportBringsTheUsers() throws Exception {
        fx.server.seed("SysUser", "[{\"DEFCO\":\"01\",\"DEFBRANCH\":\"001\",\"CO\":\"01\",\"USERCODE\":\"DAVE\",\"USERID\":501,\"USERNAME\":\"Dave Driver\",\"USERPSWD\":\"1111\",\"USERGROUP\":\"TILL\",\"STATUS\":\"A\"},"
                + "{\"DEFCO\":\"01\",\"DEFBRANCH\":\"001\",\"CO\":\"01\",\"USERCODE\":\"EVE\",\"USERID\":502,\"USERNAME\":\"Eve Clerk\",\"USERPSWD\":\"2222\",\"USERGROUP\":\"TILL\",\"STATUS\":\"A\"}]");
        serverImport(settings(), 1);
        waitFor(() -> fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, "EVE") != null);

        assertEquals("Dave Driver", fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, "DAVE").USERNAME);
        assertEquals("Eve Clerk", fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, "EVE").USERNAME);
    }

    /** The server import opened from the dashboard menu, run with only the checklist's items at the given positions ticked. */
    private void serverImport(SettingsActivity act, int... ticked) throws Exception {
        current(act).getView().findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btnServerImport")) != null);
        dialogWith(gid("btnServerImport")).findViewById(gid("btnServerImport")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.ServerImportActivity.class.getName());
        assertNotNull(next);
        Activity imp = Robolectric.buildActivity(za.co.melsania.genesissystems.views.ServerImportActivity.class, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (dialogWith(gid("listViewChecklist")) == null) imp.findViewById(gid("btnRefresh")).performClick();
        waitFor(() -> dialogWith(gid("listViewChecklist")) != null);
        android.app.Dialog check = dialogWith(gid("listViewChecklist"));
        android.widget.ListView items = check.findViewById(gid("listViewChecklist"));
        android.widget.Button all = check.findViewById(gid("btnSelectAll"));
        all.performClick();
        if (!"Select All".equals(all.getText().toString())) all.performClick();
        for (int i : ticked) items.performItemClick(null, i, i);
        check.findViewById(gid("btnOk")).performClick();
    }

    private void mail(String subject, String status, int tries, String error) {
        za.co.melsania.genesissystems.model.MailTrigger m = new za.co.melsania.genesissystems.model.MailTrigger();
        m.CO = TillFixture.CO;
        m.BRANCH = TillFixture.BRANCH;
        m.TASK = "REPORT";
        m.MAIL_TO = "owner@shop.test";
        m.MAIL_SUBJECT = subject;
        m.MAIL_BODY = subject;
        m.STATUS = status;
        m.TRIES = tries;
        m.RES_MSG = error;
        fx.myDB.updateMailTrigger(m);
    }

    /** Mail jobs (from the dashboard menu) lists the queued mails and puts a failed one back in the queue. */
    @Test
    public void mailJobsResetAFailedMail() throws Exception {
        mail("Daily Z", "0", 0, "");
        mail("Cash-up", "2", 3, "SMTP refused");
        SettingsActivity act = settings();
        current(act).getView().findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btnMailJobs")) != null);
        dialogWith(gid("btnMailJobs")).findViewById(gid("btnMailJobs")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.MailJobsActivity.class.getName());
        assertNotNull(next);
        Activity jobs = Robolectric.buildActivity(za.co.melsania.genesissystems.views.MailJobsActivity.class, next.intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = jobs.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        int at = 0;
        for (int i = 0; i < rows(list); i++) {
            if (rowText(row(list, i)).contains("Cash-up")) at = i;
        }
        row(list, at).findViewById(gid("btnEdit")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        za.co.melsania.genesissystems.model.MailTrigger reset = fx.myDB.searchMailTriggers("Cash-up", 1, 10).get(0);
        assertEquals("0", reset.STATUS);
        assertEquals(0, reset.TRIES);
        assertEquals("", reset.RES_MSG);
        assertEquals(2, fx.myDB.getMailTriggers("0", "9999/99/99").size());
    }

    /** The pole display card opens the pole settings, which show the saved pole and save a serial pole with its baud rate. */
    @Test
    public void poleDisplaySettingsSaveASerialPole() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 90, "USB");
        fx.myDB.updateAppParam("SYS", "SYS", 94, "19200");
        SettingsActivity act = settings();
        Fragment pole = card(act, gid("btnPoleDisplay"));
        assertEquals(za.co.melsania.genesissystems.views.ui.camerasettings.PoleSettingFragment.class, pole.getClass());
        View v = pole.getView();
        android.widget.Spinner type = v.findViewById(gid("spPoleTypes"));
        android.widget.Spinner baud = v.findViewById(gid("edtSerialBaudrate"));
        assertEquals("USB=USB Pole", type.getSelectedItem().toString());
        assertEquals("19200=19200 Rate", baud.getSelectedItem().toString());

        type.setSelection(2);
        baud.setSelection(4);
        v.findViewById(gid("btnOkPoleParam")).performClick();
        waitFor(() -> "SERIAL".equals(fx.myDB.getAppParam("SYS", "SYS", 90).ParamValue));
        assertEquals("SERIAL", fx.myDB.getAppParam("SYS", "SYS", 90).ParamValue);
        assertEquals("9600", fx.myDB.getAppParam("SYS", "SYS", 94).ParamValue);
        assertEquals("", fx.myDB.getAppParam("SYS", "SYS", 91).ParamValue);
        assertEquals("SERIAL", GENESIS.SYSTEM_SETTINGS.get(90));
    }

    private void payout(String doc, String till, long cashup, double amount) {
        za.co.melsania.genesissystems.model.POSPayout p = new za.co.melsania.genesissystems.model.POSPayout();
        p.CO = TillFixture.CO;
        p.BRANCH = TillFixture.BRANCH;
        p.TXTP = "POSDBP";
        p.DocNo = doc;
        p.TILLNO = till;
        p.CASHUPNO = cashup;
        p.PAYEE = "Milk man " + doc;
        p.AMOUNT = amount;
        za.co.melsania.genesissystems.control.db.documentDB.getInstance(ctx).updatePOSPayouts(p, false);
    }

    /** Till stats, opened with a cash-up and TYPE PAYOUTS as the close-till screen opens it, lists that cash-up's pay-outs only. */
    @Test
    public void tillStatsListTheCashUpsPayouts() throws Exception {
        fx.signIn();
        payout("P1", "1", 5, 120.0);
        payout("P2", "1", 5, 35.5);
        payout("P3", "2", 5, 99.0);
        Intent intent = new Intent(ctx, za.co.melsania.genesissystems.views.TillStatsActivity.class);
        intent.putExtra("POSTILLMASTER", fx.myDB.getPOSTillMaster(TillFixture.CO, TillFixture.BRANCH, "1"));
        intent.putExtra("TYPE", "PAYOUTS");
        Activity stats = Robolectric.buildActivity(za.co.melsania.genesissystems.views.TillStatsActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = stats.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));
        String shown = rowText(row(list, 0)) + rowText(row(list, 1));
        assertTrue(shown, shown.contains("P1") && shown.contains("P2") && !shown.contains("P3"));
    }

    private void sale(String doc, double cash, double card) {
        za.co.melsania.genesissystems.model.DOCHeader h = new za.co.melsania.genesissystems.model.DOCHeader();
        h.CO = TillFixture.CO;
        h.BRANCH = TillFixture.BRANCH;
        h.TXTP = "POSCSH";
        h.DocNo = doc;
        h.TranDate = GENESIS.dateFormat.format(new java.util.Date());
        h.Cash = cash;
        h.CreditCards = card;
        za.co.melsania.genesissystems.control.db.documentDB.getInstance(ctx).updateDOCHeader(h, false);
    }

    /** The sales dashboard from the dashboard menu draws today's tender pie from the day's sales. */
    @Test
    public void salesDashboardDrawsTodaysTenders() throws Exception {
        sale("INV1", 100, 0);
        sale("INV2", 20, 50);
        SettingsActivity act = settings();
        current(act).getView().findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btnReports")) != null);
        dialogWith(gid("btnReports")).findViewById(gid("btnReports")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.ReportsActivity.class.getName());
        Activity reports = Robolectric.buildActivity(za.co.melsania.genesissystems.views.ReportsActivity.class, next.intent).setup().get();
        com.github.mikephil.charting.charts.PieChart pie = reports.findViewById(gid("pnlPieTenderValue"));
        // The dashboard may redraw the chart while it loads: wait for the labels themselves.
        java.util.List<String> labels = new java.util.ArrayList<>();
        waitFor(() -> {
            labels.clear();
            if (pie.getData() == null || pie.getData().getDataSet() == null) return false;
            for (com.github.mikephil.charting.data.PieEntry e : pie.getData().getDataSet().getEntries()) labels.add(e.getLabel());
            return labels.equals(java.util.List.of("Cash(120.00)", "Cards(50.00)"));
        });
        assertEquals(java.util.List.of("Cash(120.00)", "Cards(50.00)"), labels);
    }

    /** The registration screen opened from the profiles list scans with the camera library of the scanner settings, held to QR codes. */
    @Test
    public void cameraScanUsesTheScannerSettings() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 20, "ZXING_E");
        SettingsActivity act = settings();
        View v = card(act, gid("btnProfiles")).getView();
        v.findViewById(gid("btnAdd")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.SetupActivity.class.getName());
        assertNotNull(next);
        Activity setup = Robolectric.buildActivity(za.co.melsania.genesissystems.views.SetupActivity.class, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        setup.findViewById(gid("btnScanQR")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = StartRunner.requestFor(setup, com.journeyapps.barcodescanner.CaptureActivity.class.getName());
        assertNotNull(scan);
        // The zxing library (S20); the registration screen holds the scan to QR codes.
        assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));
    }

    /** The drawable resource an image view shows, or 0. */
    static int shownImage(android.widget.ImageView v) {
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The network header of a settings screen shows the server stand-in answering, and the plain cloud on the next screen once it stops. */
    @Test
    public void networkHeaderShowsWhetherTheServerAnswers() throws Exception {
        SettingsActivity act = settings();
        Fragment users = card(act, gid("btnUsers"));
        android.widget.ImageView logo = users.getView().findViewById(gid("imgLogo"));
        waitFor(() -> shownImage(logo) != 0);
        assertEquals(za.co.melsania.genesissystems.R.drawable.cloud_ok_32, shownImage(logo));

        fx.server.stop();
        androidx.navigation.fragment.NavHostFragment.findNavController(users).popBackStack();
        waitFor(() -> current(act) != users && current(act).getView() != null);
        android.widget.ImageView whLogo = card(act, gid("btnWarehouse")).getView().findViewById(gid("imgLogo"));
        waitFor(() -> shownImage(whLogo) != 0);
        assertEquals(za.co.melsania.genesissystems.R.drawable.cloud_32, shownImage(whLogo));
    }

    /**
     * An NDEF tag as the NFC service hands it over: its id, the NDEF technology, and a tag service
     * (standing in for the reader hardware) that reads back the given message.
     */
    static android.nfc.Tag ndefTag(byte[] id, android.nfc.NdefMessage message) throws Exception {
        Class<?> service = Class.forName("android.nfc.INfcTag");
        Object reader = java.lang.reflect.Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, m, args) -> {
            if (m.getName().equals("ndefRead")) return message;
            if (m.getReturnType() == boolean.class) return m.getName().equals("isNdef") || m.getName().equals("isPresent") || m.getName().equals("isTagUpToDate");
            return m.getReturnType() == int.class ? 0 : null;
        });
        android.os.Bundle ndef = new android.os.Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 256);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 2);
        android.nfc.Tag tag = (android.nfc.Tag) android.nfc.Tag.class.getConstructor(byte[].class, int[].class, android.os.Bundle[].class, int.class, long.class, service)
                .newInstance(id, new int[]{6}, new android.os.Bundle[]{ndef}, 1, 0L, reader);
        // Robolectric's connect() only sets a flag; the tag is marked connected to NDEF as the NFC service's connect does.
        android.nfc.Tag.class.getMethod("setConnectedTechnology", int.class).invoke(tag, 6);
        return tag;
    }

    static Intent tagTapped(android.nfc.Tag tag) {
        return new Intent(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag);
    }

    /** A tag the NFC service hands to the app (manifest TAG_DISCOVERED) opens the NFC reader, which shows each tag's NDEF content, the tag id for an empty tag, and closes with Status "9". */
    @Test
    public void nfcReaderShowsEachTagsContent() throws Exception {
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(ctx.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        ((org.robolectric.shadows.ShadowNfcAdapter) org.robolectric.shadow.api.Shadow.extract(android.nfc.NfcAdapter.getDefaultAdapter(ctx))).setEnabled(true);
        Intent tap = tagTapped(ndefTag(new byte[]{4, 1, 0, 1}, new android.nfc.NdefMessage(android.nfc.NdefRecord.createTextRecord("en", "Card 1001"))));
        tap.setPackage(ctx.getPackageName());
        android.content.pm.ResolveInfo to = ctx.getPackageManager().resolveActivity(tap, 0);
        assertEquals(za.co.melsania.genesissystems.views.NFCReaderActivity.class.getName(), to.activityInfo.name);

        org.robolectric.android.controller.ActivityController<za.co.melsania.genesissystems.views.NFCReaderActivity> reader =
                Robolectric.buildActivity(za.co.melsania.genesissystems.views.NFCReaderActivity.class, tap.setClassName(ctx, to.activityInfo.name)).setup();
        waitFor(() -> "Card 1001".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("Card 1001", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        reader.newIntent(tagTapped(ndefTag(new byte[]{4, 1, 0, 2}, new android.nfc.NdefMessage(
                android.nfc.NdefRecord.createTextRecord("en", "Card 1002 "), android.nfc.NdefRecord.createUri("https://shop.example/c/1002")))));
        waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("Card 1002"));
        assertEquals("Card 1002 https://shop.example/c/1002", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A blank tag: no NDEF message, so the tag id is shown instead.
        reader.newIntent(tagTapped(ndefTag(new byte[]{4, 1, 0, 3}, null)));
        waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("No NDEF data."));
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("No NDEF data. Tag ID:"));

        reader.get().findViewById(gid("btnPower")).performClick();
        assertTrue(reader.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader.get()).getResultCode());
        assertEquals("9", shadowOf(reader.get()).getResultIntent().getStringExtra("Status"));
    }

    /** With the network check (setting 70) off, the NFC reader pauses without an error. */
    @Test
    public void nfcReaderPausesWithoutAnError() throws Exception {
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(ctx.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        ((org.robolectric.shadows.ShadowNfcAdapter) org.robolectric.shadow.api.Shadow.extract(android.nfc.NfcAdapter.getDefaultAdapter(ctx))).setEnabled(true);
        Intent tap = tagTapped(ndefTag(new byte[]{4, 1, 0, 1}, new android.nfc.NdefMessage(android.nfc.NdefRecord.createTextRecord("en", "Card 1001"))));
        tap.setPackage(ctx.getPackageName());
        android.content.pm.ResolveInfo to = ctx.getPackageManager().resolveActivity(tap, 0);
        org.robolectric.android.controller.ActivityController<za.co.melsania.genesissystems.views.NFCReaderActivity> reader =
                Robolectric.buildActivity(za.co.melsania.genesissystems.views.NFCReaderActivity.class, tap.setClassName(ctx, to.activityInfo.name)).setup();
        waitFor(() -> "Card 1001".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        reader.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Card 1001", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Live chat opened from the till menu with the chat server of setting 186, its registration dialog showing. */
    private org.robolectric.android.controller.ActivityController<za.co.melsania.genesissystems.views.LiveChatActivity> liveChat(server.ChatServer chat) throws Exception {
        za.co.melsania.genesissystems.model.SysParameter p = new za.co.melsania.genesissystems.model.SysParameter();
        p.CO = TillFixture.CO;
        p.Branch = TillFixture.BRANCH;
        p.MODCODE = "SYS";
        p.paramNO = 186;
        p.paramName = "Chat server";
        p.paramValue = chat.url();
        p.FIELDTYPE = "T";
        fx.myDB.updateSysParameter(p);
        fx.signIn();
        GENESIS.ini(ctx, ctx.getString(R.string.app_id), "TIL");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mainMenu(main).findViewById(R.id.btnLiveChat).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(main, za.co.melsania.genesissystems.views.LiveChatActivity.class.getName());
        assertNotNull(next);
        org.robolectric.android.controller.ActivityController<za.co.melsania.genesissystems.views.LiveChatActivity> live =
                Robolectric.buildActivity(za.co.melsania.genesissystems.views.LiveChatActivity.class, next.intent).setup();
        waitFor(() -> dialogWith(gid("txtCell")) != null);
        ((android.widget.TextView) dialogWith(gid("txtCell")).findViewById(gid("txtCell"))).setText("0825551234");
        return live;
    }

    /** Live chat from the till menu: a missing name is refused, the chat server opens a ticket, a message is sent and kept there (a blank one is not), and ending the chat closes the ticket. */
    @Test
    public void liveChatOpensATicketSendsAMessageAndEnds() throws Exception {
        server.ChatServer chat = server.ChatServer.start(0);
        try {
            org.robolectric.android.controller.ActivityController<za.co.melsania.genesissystems.views.LiveChatActivity> controller = liveChat(chat);
            Activity live = controller.get();
            android.app.Dialog reg = dialogWith(gid("txtCell"));
            android.widget.TextView name = reg.findViewById(gid("txtName"));
            name.setText("");
            reg.findViewById(gid("button")).performClick();
            assertEquals("Please enter your name.", String.valueOf(name.getError()));
            assertEquals("", chat.status("1001"));

            name.setText("Anna Cashier");
            reg.findViewById(gid("button")).performClick();
            androidx.recyclerview.widget.RecyclerView list = live.findViewById(gid("lstEvents"));
            waitFor(() -> "O".equals(chat.status("1001")) && rows(list) == 0, 1200);
            assertEquals("Live Chat: #1001", ((android.widget.TextView) live.findViewById(gid("txtHeader"))).getText().toString());
            assertEquals("1001", new za.co.melsania.genesissystems.control.LOCAL_SESSION(live).GENCHAT_TICKET);

            android.widget.EditText msg = live.findViewById(gid("txtMessage"));
            msg.setText("   ");
            live.findViewById(gid("btnSend")).performClick();
            msg.setText("Till 2 does not print");
            live.findViewById(gid("btnSend")).performClick();
            waitFor(() -> chat.chats("1001").size() == 1);
            assertEquals(1, chat.chats("1001").size());
            assertEquals("Till 2 does not print", chat.chats("1001").get(0).get("MSG_TEXT").getAsString());
            assertEquals(GENESIS.DEVICE_ID, chat.chats("1001").get(0).get("FROM").getAsString());
            assertEquals(1, rows(list));

            // Turned while support answers: the chat is read again from the chat server.
            chat.reply("1001", "SUP1", "Support", "Which till is it?");
            live = controller.recreate().get();
            androidx.recyclerview.widget.RecyclerView again = live.findViewById(gid("lstEvents"));
            waitFor(() -> rows(again) == 2);
            assertEquals(2, rows(again));

            live.findViewById(gid("btnDone")).performClick();
            waitFor(() -> dialogWith(gid("btnYes")) != null);
            dialogWith(gid("btnYes")).findViewById(gid("btnYes")).performClick();
            waitFor(() -> "C".equals(chat.status("1001")) && dialogWith(gid("txtCell")) != null);
            assertEquals("C", chat.status("1001"));
            assertEquals("", new za.co.melsania.genesissystems.control.LOCAL_SESSION(live).GENCHAT_TICKET);
        } finally {
            chat.stop();
        }
    }

    /** The last start of the chat poller (GenChatService) among the services the app started. */
    private static Intent chatServiceStarted(Activity act) {
        Intent last = null;
        for (Intent started; (started = shadowOf(act).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(za.co.melsania.genesissystems.services.GenChatService.class.getName())) last = started;
        }
        return last;
    }

    /** Support's replies reach the open chat through GenChatService; with the chat off screen they become a notification whose inline reply is sent to the ticket. */
    @Test
    public void supportRepliesReachTheChatAndTheNotificationReplyIsSent() throws Exception {
        server.ChatServer chat = server.ChatServer.start(0);
        org.robolectric.android.controller.ServiceController<za.co.melsania.genesissystems.services.GenChatService> service = null;
        try {
            org.robolectric.android.controller.ActivityController<za.co.melsania.genesissystems.views.LiveChatActivity> live = liveChat(chat);
            android.app.Dialog reg = dialogWith(gid("txtCell"));
            ((android.widget.TextView) reg.findViewById(gid("txtName"))).setText("Anna Cashier");
            reg.findViewById(gid("button")).performClick();
            androidx.recyclerview.widget.RecyclerView list = live.get().findViewById(gid("lstEvents"));
            // The ticket is opened by a call that can be slow on a loaded machine.
            waitFor(() -> "O".equals(chat.status("1001")) && rows(list) == 0, 1200);
            chat.reply("1001", "SUP1", "Support", "Hello, how can we help?");

            // The chat screen starts the poller with the chat on screen; its first read only marks what is there as seen.
            Intent visible = chatServiceStarted(live.get());
            assertEquals("za.co.melsania.genchat.VISIBLE", visible.getAction());
            service = Robolectric.buildService(za.co.melsania.genesissystems.services.GenChatService.class, visible).create().startCommand(0, 1);
            android.content.SharedPreferences prefs = fx.prefs();
            waitFor(() -> prefs.getBoolean("GENCHAT_READY", false));
            assertEquals(0, rows(list));

            chat.reply("1001", "SUP1", "Support", "Which till is it?");
            // The poller reads the ticket every 5 s.
            waitFor(() -> rows(list) == 1, 1200);
            assertEquals(1, rows(list));
            assertTrue(rowText(row(list, 0)), rowText(row(list, 0)).contains("Which till is it?"));

            live.pause();
            Intent hidden = chatServiceStarted(live.get());
            assertEquals("za.co.melsania.genchat.HIDDEN", hidden.getAction());
            service.withIntent(hidden).startCommand(0, 2);
            chat.reply("1001", "SUP1", "Support", "Please restart it.");
            org.robolectric.shadows.ShadowNotificationManager notes = shadowOf(ctx.getSystemService(android.app.NotificationManager.class));
            waitFor(() -> notes.getNotification(za.co.melsania.genesissystems.services.GenChatNotifier.ID_MESSAGES) != null, 1200);
            android.app.Notification note = notes.getNotification(za.co.melsania.genesissystems.services.GenChatNotifier.ID_MESSAGES);
            assertNotNull(note);

            android.app.Notification.Action reply = note.actions[0];
            Intent answer = new Intent();
            android.os.Bundle text = new android.os.Bundle();
            text.putCharSequence(za.co.melsania.genesissystems.services.GenChatNotifier.KEY_REPLY, "Restarted, it prints now");
            android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, text);
            reply.actionIntent.send(ctx, 0, answer);
            waitFor(() -> chat.chats("1001").stream().anyMatch(c -> c.get("MSG_TEXT").getAsString().equals("Restarted, it prints now")));
            assertEquals("Restarted, it prints now", chat.chats("1001").get(3).get("MSG_TEXT").getAsString());
            assertEquals(GENESIS.DEVICE_ID, chat.chats("1001").get(3).get("FROM").getAsString());
        } finally {
            if (service != null) service.destroy();
            chat.stop();
        }
    }

    /** Print jobs, from the till menu's print log, lists the queued print jobs and deletes one. */
    @Test
    public void printJobsListAndDeleteAJob() throws Exception {
        java.util.List<za.co.melsania.genesissystems.model.MyPrintJob> jobs = new java.util.ArrayList<>();
        for (String id : new String[]{"JOB-1", "JOB-2"}) {
            za.co.melsania.genesissystems.model.MyPrintJob j = new za.co.melsania.genesissystems.model.MyPrintJob();
            j.JOB_ID = id;
            j.CO = TillFixture.CO;
            j.BRANCH = TillFixture.BRANCH;
            j.JOB_TYPE = "SLIP";
            j.JOB_STATUS = "2";
            j.PRINTER_CODE = "P1";
            j.PRINTER_TYPE = "NET";
            j.PRINT_BODY = "Receipt " + id;
            jobs.add(j);
        }
        fx.myDB.createPrintJob(jobs);
        fx.signIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mainMenu(main).findViewById(R.id.btnPrintLog).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(main, za.co.melsania.genesissystems.views.PrintJobsActivity.class.getName());
        assertNotNull(next);
        Activity log = Robolectric.buildActivity(za.co.melsania.genesissystems.views.PrintJobsActivity.class, next.intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = log.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        int at = rowText(row(list, 0)).contains("JOB-1") ? 0 : 1;
        row(list, at).findViewById(gid("btnDelete")).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals(1, fx.myDB.getPrintJobs().size());
        assertEquals("JOB-2", fx.myDB.getPrintJobs().get(0).JOB_ID);
    }

    /**
     * Stands in, in tests only, for the device's Android Keystore (not there under Robolectric): a
     * JCA provider under the name "AndroidKeyStore" whose RSA key pair generator makes a plain
     * RSA pair for the spec's alias and keeps it in its key store.
     */
    static final class KeyStoreStandIn extends java.security.Provider {
        static final java.util.Map<String, java.security.KeyPair> KEYS = new java.util.concurrent.ConcurrentHashMap<>();

        static void install() {
            if (java.security.Security.getProvider("AndroidKeyStore") == null) java.security.Security.addProvider(new KeyStoreStandIn());
        }

        KeyStoreStandIn() {
            super("AndroidKeyStore", "1.0", "test stand-in for the Android Keystore");
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
                @Override public Object newInstance(Object param) { return new Store(); }
            });
            putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
                @Override public Object newInstance(Object param) { return new Generator(); }
            });
        }

        static final class Cert extends java.security.cert.Certificate {
            final java.security.PublicKey key;
            Cert(java.security.PublicKey key) { super("X.509"); this.key = key; }
            @Override public byte[] getEncoded() { return key.getEncoded(); }
            @Override public void verify(java.security.PublicKey k) {}
            @Override public void verify(java.security.PublicKey k, String p) {}
            @Override public String toString() { return "Cert " + key; }
            @Override public java.security.PublicKey getPublicKey() { return key; }
        }

        static final class Generator extends java.security.KeyPairGeneratorSpi {
            private String alias;
            private int size = 2048;
            @Override public void initialize(int keysize, java.security.SecureRandom random) { size = keysize; }
            @Override public void initialize(java.security.spec.AlgorithmParameterSpec params, java.security.SecureRandom random) {
                android.security.keystore.KeyGenParameterSpec spec = (android.security.keystore.KeyGenParameterSpec) params;
                alias = spec.getKeystoreAlias();
                if (spec.getKeySize() > 0) size = spec.getKeySize();
            }
            @Override public java.security.KeyPair generateKeyPair() {
                try {
                    java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                    g.initialize(size);
                    java.security.KeyPair pair = g.generateKeyPair();
                    KEYS.put(alias, pair);
                    return pair;
                } catch (java.security.GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        static final class Store extends java.security.KeyStoreSpi {
            @Override public java.security.Key engineGetKey(String alias, char[] password) { return KEYS.containsKey(alias) ? KEYS.get(alias).getPrivate() : null; }
            @Override public java.security.cert.Certificate[] engineGetCertificateChain(String alias) { return KEYS.containsKey(alias) ? new java.security.cert.Certificate[]{engineGetCertificate(alias)} : null; }
            @Override public java.security.cert.Certificate engineGetCertificate(String alias) { return KEYS.containsKey(alias) ? new Cert(KEYS.get(alias).getPublic()) : null; }
            @Override public java.util.Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, java.security.Key key, char[] password, java.security.cert.Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, java.security.cert.Certificate[] chain) { throw new UnsupportedOperationException(); }
            @Override public void engineSetCertificateEntry(String alias, java.security.cert.Certificate cert) { throw new UnsupportedOperationException(); }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public java.util.Enumeration<String> engineAliases() { return java.util.Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(java.security.cert.Certificate cert) { return null; }
            @Override public void engineStore(java.io.OutputStream stream, char[] password) {}
            @Override public void engineLoad(java.io.InputStream stream, char[] password) {}
        }
    }

    /** Opens a user's options from the users list and returns its biometric button. */
    private android.widget.Button bioButton(androidx.recyclerview.widget.RecyclerView list, String name) throws InterruptedException {
        for (int i = 0; i < rows(list); i++) {
            if (rowText(row(list, i)).contains(name)) {
                row(list, i).performClick();
                break;
            }
        }
        waitFor(() -> dialogWith(gid("btn5")) != null);
        return dialogWith(gid("btn5")).findViewById(gid("btn5"));
    }

    /** Users enrolled from the users list are kept in secure_profiles.db, their JSON sealed under the keystore's master key; disenrolling one removes only its row. */
    @Test
    public void biometricEnrolSealsTheUserAndDisenrolRemovesIt() throws Exception {
        KeyStoreStandIn.install();
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(ctx.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        SettingsActivity act = settings();
        user("BEN", "Ben Packer", "");
        user("DAVE", "Dave Tiller", "");
        View v = card(act, gid("btnUsers")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) >= 3);
        za.co.melsania.genesissystems.control.db.BioProfileDatabase bio = za.co.melsania.genesissystems.control.db.BioProfileDatabase.getInstance(ctx);

        for (String name : new String[]{"Ben Packer", "Dave Tiller"}) {
            android.widget.Button enrol = bioButton(list, name);
            assertEquals(View.VISIBLE, enrol.getVisibility());
            assertEquals("Enroll Biometric", enrol.getText().toString().replace('\n', ' '));
            enrol.performClick();
        }
        waitFor(() -> bio.listProfiles().size() == 2);
        assertTrue(shownMessage(), shownMessage().startsWith("Biometric profile enrolled."));

        za.co.melsania.genesissystems.control.security.SecureProfileManager keys = new za.co.melsania.genesissystems.control.security.SecureProfileManager(ctx);
        za.co.melsania.genesissystems.model.EncryptedProfile ben = bio.loadProfile("BEN");
        assertEquals("Ben Packer", ben.NAME);
        assertEquals("TILL", ben.GROUP);
        assertTrue(!new String(ben.ciphertext, java.nio.charset.StandardCharsets.ISO_8859_1).contains("Ben Packer"));
        // One master key in the keystore wraps both; its private key opens each user's JSON.
        assertEquals(1, KeyStoreStandIn.KEYS.size());
        javax.crypto.Cipher unwrap = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPPadding");
        unwrap.init(javax.crypto.Cipher.UNWRAP_MODE, keys.getPrivateKey(), keys.OAEP_SPEC);
        org.json.JSONObject json = new org.json.JSONObject(keys.decryptProfile(unwrap, ben));
        assertEquals("BEN", json.getString("USERCODE"));
        assertEquals("Ben Packer", json.getString("USERNAME"));
        assertEquals("Dave Tiller", new org.json.JSONObject(keys.decryptProfile(unwrap, bio.loadProfile("DAVE"))).getString("USERNAME"));

        android.widget.Button remove = bioButton(list, "Ben Packer");
        assertEquals("Disenroll Biometric", remove.getText().toString().replace('\n', ' '));
        remove.performClick();
        waitFor(() -> bio.loadProfile("BEN") == null);
        assertEquals(null, bio.loadProfile("BEN"));
        assertNotNull(bio.loadProfile("DAVE"));
    }

    private int gid(String name) {
        return id(ctx, name);
    }

    /** Clicks a card of the settings dashboard and returns the screen it opened. */
    private Fragment card(SettingsActivity act, int button) throws Exception {
        Fragment dash = current(act);
        dash.getView().findViewById(button).performClick();
        waitFor(() -> current(act) != dash && current(act).getView() != null);
        return current(act);
    }

    /** The till's main menu, opened from its menu button. */
    static android.app.Dialog mainMenu(Activity main) throws InterruptedException {
        waitFor(() -> main.findViewById(R.id.btnMenu) != null);
        main.findViewById(R.id.btnMenu).performClick();
        waitFor(() -> dialogWith(R.id.btnFullSettings) != null);
        return dialogWith(R.id.btnFullSettings);
    }

    /** The till menu's Full Settings opens the settings dashboard with the cards the user's rights allow. */
    @Test
    public void theTillMenuOpensSettingsWithTheCardsTheUserMayUse() throws Exception {
        fx.signIn();
        // Full settings (UTL 4) and users (UTL 2), no admin right: no printer cards.
        fx.grant("UTL", 4, 2);
        GENESIS.ini(ctx, ctx.getString(R.string.app_id), "TIL");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.app.Dialog menu = mainMenu(main);
        View full = menu.findViewById(R.id.btnFullSettings);
        assertEquals(View.VISIBLE, full.getVisibility());
        full.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(main, SettingsActivity.class.getName());
        assertNotNull(next);

        SettingsActivity act = Robolectric.buildActivity(SettingsActivity.class, next.intent).setup().get();
        waitFor(() -> current(act) != null && current(act).getView() != null);
        View dash = current(act).getView();
        waitFor(() -> dash.findViewById(za.co.melsania.genesissystems.R.id.btnPrinters).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, dash.findViewById(za.co.melsania.genesissystems.R.id.btnUsers).getVisibility());
        assertEquals(View.GONE, dash.findViewById(za.co.melsania.genesissystems.R.id.btnPrinters).getVisibility());
        assertEquals(View.GONE, dash.findViewById(za.co.melsania.genesissystems.R.id.btnTemplates).getVisibility());

        Fragment users = card(act, za.co.melsania.genesissystems.R.id.btnUsers);
        assertEquals(za.co.melsania.genesissystems.views.ui.UsersFragment.class, users.getClass());
    }

    /** The sales rep card lists the branch's reps, saves an edited name and a new rep once it has a code, each with its upload trigger. */
    @Test
    public void salesRepsListEditAndNewRep() throws Exception {
        fx.myDB.updateSalesRep(new za.co.melsania.genesissystems.model.SysSalesRep(TillFixture.CO, TillFixture.BRANCH, "R01", "Anne"));
        fx.myDB.updateSalesRep(new za.co.melsania.genesissystems.model.SysSalesRep(TillFixture.CO, TillFixture.BRANCH, "R02", "Ben"));
        SettingsActivity act = settings();
        View v = card(act, gid("btnSalesRep")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        row(list, 0).performClick();
        waitFor(() -> dialogWith(gid("txtName")) != null);
        android.app.Dialog edit = dialogWith(gid("txtName"));
        assertEquals("R01", ((android.widget.TextView) edit.findViewById(gid("txtCode"))).getText().toString());
        ((android.widget.TextView) edit.findViewById(gid("txtName"))).setText("Anne Smith");
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> "Anne Smith".equals(fx.myDB.getSalesRep(TillFixture.CO, TillFixture.BRANCH, "R01").RepName));
        assertEquals("Anne Smith", fx.myDB.getSalesRep(TillFixture.CO, TillFixture.BRANCH, "R01").RepName);

        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn1")) != null);
        dialogWith(gid("btn1")).findViewById(gid("btn1")).performClick();
        waitFor(() -> dialogWith(gid("txtName")) != null);
        android.app.Dialog add = dialogWith(gid("txtName"));
        ((android.widget.TextView) add.findViewById(gid("txtName"))).setText("Cara");
        add.findViewById(gid("button")).performClick();
        waitFor(() -> !shownMessage().isEmpty());
        assertTrue(shownMessage(), shownMessage().startsWith("Please enter a rep code."));
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        ((android.widget.TextView) add.findViewById(gid("txtCode"))).setText("r02");
        add.findViewById(gid("button")).performClick();
        waitFor(() -> !shownMessage().isEmpty());
        assertTrue(shownMessage(), shownMessage().startsWith("That rep code is already in use."));
        assertEquals("Ben", fx.myDB.getSalesRep(TillFixture.CO, TillFixture.BRANCH, "R02").RepName);
        ((android.widget.TextView) add.findViewById(gid("txtCode"))).setText("r03");
        add.findViewById(gid("button")).performClick();
        waitFor(() -> rows(list) == 3);
        assertEquals("Cara", fx.myDB.getSalesRep(TillFixture.CO, TillFixture.BRANCH, "R03").RepName);
        java.util.List<String> queued = new java.util.ArrayList<>();
        for (za.co.melsania.genesissystems.model.AppTrigger t : fx.myDB.getAppTriggers_All("0")) {
            if ("SALEREP".equals(t.TASK)) queued.add(t.DOCNO);
        }
        assertEquals(java.util.List.of("R01", "R03"), queued);
    }

    /** The tender types card lists the tenders in display order; a drag past a neighbour is refused, a one-row drag stores the new order with upload triggers. */
    @Test
    public void tenderTypesAreReorderedByDragging() throws Exception {
        String[] types = {"CASH", "CARD", "VOUCH"};
        for (int i = 0; i < types.length; i++) {
            za.co.melsania.genesissystems.model.SysTender t = new za.co.melsania.genesissystems.model.SysTender(TillFixture.CO, types[i], types[i] + " tender");
            t.DisplaySeq = i + 1;
            fx.myDB.updateSysTender(t);
        }
        fx.grant("UTL", 47);
        SettingsActivity act = settings();
        View v = card(act, gid("btnTenderTypes")).getView();
        androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) == 3);
        assertEquals("CASH - CASH tender", ((android.widget.TextView) row(list, 0).findViewById(gid("txtTitle"))).getText().toString());

        java.lang.reflect.Field f = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        androidx.recyclerview.widget.ItemTouchHelper.Callback drag = (androidx.recyclerview.widget.ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(0));
        assertTrue(!drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2)));
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1)));
        drag.clearView(list, list.findViewHolderForAdapterPosition(1));
        waitFor(() -> fx.myDB.getSysTender(TillFixture.CO, "CARD").DisplaySeq == 1);

        java.util.List<String> order = new java.util.ArrayList<>();
        for (za.co.melsania.genesissystems.model.SysTender t : fx.myDB.getSysTenders(TillFixture.CO)) order.add(t.TENDERTYPE);
        assertEquals(java.util.List.of("CARD", "CASH", "VOUCH"), order);
        java.util.List<String> queued = new java.util.ArrayList<>();
        for (za.co.melsania.genesissystems.model.AppTrigger t : fx.myDB.getAppTriggers_All("0")) {
            if ("TENDERTYPE".equals(t.TASK)) queued.add(t.DOCNO);
        }
        assertEquals(java.util.List.of("CARD", "CASH"), queued);
    }

    /** The code master, transaction type, card device, store and BlueLabel cards each list what hubDB holds; another branch's or company's rows are left out. */
    @Test
    public void codeMastersTransactionTypesCardDevicesStoresAndBlueLabelStockAreListed() throws Exception {
        branch(TillFixture.CO, "B1", "First Store");
        branch(TillFixture.CO, "B2", "Second Store");
        branch("OTHERCO", "B3", "Another Company's Store");
        for (String code : new String[]{"CASH", "EFT"}) {
            za.co.melsania.genesissystems.model.SysCodeMaster c = new za.co.melsania.genesissystems.model.SysCodeMaster(TillFixture.CO, "POSCPC", code);
            c.DESCRIPTION = code + " pick-up";
            fx.myDB.updateSysCodeMaster(c);
            za.co.melsania.genesissystems.model.SysTxTp t = new za.co.melsania.genesissystems.model.SysTxTp();
            t.ModCode = "POS";
            t.TxTp = code;
            t.TxTpDesc = code + " sale";
            fx.myDB.updateSysTxtp(t);
        }
        int n = 0;
        for (String branch : new String[]{TillFixture.BRANCH, TillFixture.BRANCH, "OTHER"}) {
            za.co.melsania.genesissystems.model.SysCardDevice d = new za.co.melsania.genesissystems.model.SysCardDevice();
            d.CO = TillFixture.CO;
            d.BRANCH = branch;
            d.DEVICEID = "T" + n;
            d.ISSUER = "S2S";
            fx.myDB.updateSysCardDevice(d);
            try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(ctx.getDatabasePath("core.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
                android.content.ContentValues v = new android.content.ContentValues();
                v.put("CO", TillFixture.CO);
                v.put("BRANCH", branch);
                v.put("Reference", "V" + n);
                v.put("TextHeader", "Airtime R" + (n + 1) * 10);
                db.insert("BlueStock", null, v);
                v.clear();
                v.put("CO", TillFixture.CO);
                v.put("BRANCH", branch);
                v.put("MeterNum", "M" + n);
                v.put("CustomerName", "Customer " + n);
                db.insert("BlueMeterStock", null, v);
            }
            n++;
        }
        fx.grant("UTL", 53);
        String[][] cards = {{"btnCodes", "POSCPC CASH - CASH pick-up", "POSCPC EFT - EFT pick-up"},
                {"btnTransactionType", "POS CASH - CASH sale", "POS EFT - EFT sale"},
                {"btnCardDevices", "S2S - T0", "S2S - T1"},
                {"btnStores", "B1 - First Store", "B2 - Second Store"},
                {"btnBlueLabel", "V1 - Airtime R20", "V0 - Airtime R10"},
                {"btnBlueLabelMeter", "M1 - Customer 1", "M0 - Customer 0"}};
        for (String[] card : cards) {
            View v = card(settings(card[0].startsWith("btnBlue")), gid(card[0])).getView();
            androidx.recyclerview.widget.RecyclerView list = v.findViewById(gid("lstEvents"));
            waitFor(() -> rows(list) == 2);
            assertEquals(card[0], 2, rows(list));
            for (int i = 0; i < 2; i++) {
                assertEquals(card[i + 1], ((android.widget.TextView) row(list, i).findViewById(gid("txtTitle"))).getText().toString());
            }
        }
    }

    /** The dashboard's Unlink asks first; No keeps the device linked, Yes clears the profile, users and triggers, queues the till's TILLREG upload and closes settings with "XX". */
    @Test
    public void unlinkAsksThenClearsTheDevicesLink() throws Exception {
        SettingsActivity act = settings();
        fx.myDB.createAppTrigger(TillFixture.CO, TillFixture.BRANCH, "SALEREP", "UPDATE", "", "R01", "", "", "", "", "");
        View dash = current(act).getView();
        dash.findViewById(gid("subUnlink")).performClick();
        waitFor(() -> dialogWith(R.id.btnNo) != null);
        dialogWith(R.id.btnNo).findViewById(R.id.btnNo).performClick();
        assertEquals(1, fx.myDB.getAppProfiles(GENESIS.CURRENT_APPID).size());

        dash.findViewById(gid("subUnlink")).performClick();
        waitFor(() -> dialogWith(R.id.btnYes) != null);
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        waitFor(act::isFinishing);
        assertTrue(act.isFinishing());
        assertEquals("XX", shadowOf(act).getResultIntent().getStringExtra("Status"));
        assertTrue(fx.myDB.getAppProfiles(GENESIS.CURRENT_APPID).isEmpty());
        assertTrue(fx.myDB.getSysUsers().isEmpty());
        java.util.List<za.co.melsania.genesissystems.model.AppTrigger> left = fx.myDB.getAppTriggers_All("0");
        assertEquals(1, left.size());
        assertEquals("TILLREG", left.get(0).TASK);
        assertEquals("", fx.myDB.getSysTillReg_Me(TillFixture.CO, TillFixture.BRANCH).TillNo);
    }

    /** The dashboard's save sends the branch parameters to the server and its restore brings them back over a local change. */
    @Test
    public void shopParametersAreSavedToTheServerAndRestored() throws Exception {
        branchParam(40, "Receipt footer", "Thank you");
        branchParam(41, "Receipt header", "Corner Shop");
        SettingsActivity act = settings();
        View dash = current(act).getView();
        dash.findViewById(gid("subSaveProfileParameters")).performClick();
        waitFor(() -> !shownMessage().isEmpty());
        assertTrue(shownMessage(), shownMessage().contains("2 shop parameters saved"));
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        branchParam(40, "Receipt footer", "Changed here");

        dash.findViewById(gid("subRestoreProfileParameters")).performClick();
        waitFor(() -> !shownMessage().isEmpty());
        waitFor(() -> "Thank you".equals(fx.myDB.searchSysParams(TillFixture.CO, TillFixture.BRANCH, "", "Receipt footer", 1, 10).get(0).paramValue));
        assertTrue(shownMessage(), shownMessage().startsWith("Done"));
        assertEquals("Thank you", fx.myDB.searchSysParams(TillFixture.CO, TillFixture.BRANCH, "", "Receipt footer", 1, 10).get(0).paramValue);
        assertEquals("Corner Shop", fx.myDB.searchSysParams(TillFixture.CO, TillFixture.BRANCH, "", "Receipt header", 1, 10).get(0).paramValue);
    }

    /** Security Access of a user with no access rows of their own lists the default access rights, and grants one. */
    @Test
    public void securityAccessListsTheDefaultsForAUserWithoutRowsAndGrantsOne() throws Exception {
        user("BEN", "Ben Packer", "");
        SettingsActivity act = settings();
        View v = card(act, gid("btnUsers")).getView();
        androidx.recyclerview.widget.RecyclerView users = v.findViewById(gid("lstEvents"));
        waitFor(() -> rows(users) == 2);
        row(users, 1).performClick();
        waitFor(() -> dialogWith(gid("btn2")) != null);
        dialogWith(gid("btn2")).findViewById(gid("btn2")).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = StartRunner.requestFor(act, za.co.melsania.genesissystems.views.UserParametersActivity.class.getName());
        Activity screen = Robolectric.buildActivity(za.co.melsania.genesissystems.views.UserParametersActivity.class, next.intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(gid("lstEvents"));
        waitFor(() -> rows(list) > 0);
        int defaults = rows(list);
        assertTrue(String.valueOf(defaults), defaults > 1);

        android.widget.TextView first = row(list, 0).findViewById(gid("txtBody"));
        assertTrue(first.getText().toString(), first.getText().toString().contains("Option: NO"));
        row(list, 0).findViewById(gid("btn1")).performClick();
        waitFor(() -> dialogWith(gid("spValue")) != null);
        android.app.Dialog edit = dialogWith(gid("spValue"));
        ((android.widget.Spinner) edit.findViewById(gid("spValue"))).setSelection(0);
        edit.findViewById(gid("button")).performClick();
        waitFor(() -> "Y".equals(fx.myDB.getSysUserAccess(TillFixture.CO, TillFixture.BRANCH, "BEN", "APP").get(2)));

        assertEquals("Y", fx.myDB.getSysUserAccess(TillFixture.CO, TillFixture.BRANCH, "BEN", "APP").get(2));
        // The list reloads with the grant in place of the default.
        waitFor(() -> ((android.widget.TextView) row(list, 0).findViewById(gid("txtBody"))).getText().toString().contains("Option: YES"));
        assertTrue(((android.widget.TextView) row(list, 0).findViewById(gid("txtBody"))).getText().toString().contains("Option: YES"));
        assertEquals(defaults, rows(list));
    }

    /** The server's company (branch "") and branch parameters: 73 of the company, 40 of the branch. */
    private void serverParams() throws Exception {
        fx.server.seed("SysParameter", "[{\"CO\":\"01\",\"BRANCH\":\"\",\"MODCODE\":\"\",\"PARAMNO\":73,\"PARAMNAME\":\"Company slogan\",\"PARAMVALUE\":\"Fresh daily\"},"
                + "{\"CO\":\"01\",\"BRANCH\":\"001\",\"MODCODE\":\"\",\"PARAMNO\":40,\"PARAMNAME\":\"Receipt footer\",\"PARAMVALUE\":\"Thank you\"}]");
    }

    /** Import brings the server's company and branch parameters. */
    @Test
    public void parametersImportBringsTheCompanyAndBranchParameters() throws Exception {
        serverParams();
        SettingsActivity act = settings();
        View v = card(act, gid("btnParams")).getView();
        v.findViewById(gid("btnMenu")).performClick();
        waitFor(() -> dialogWith(gid("btn2")) != null);
        dialogWith(gid("btn2")).findViewById(gid("btn2")).performClick();
        waitFor(() -> !shownMessage().isEmpty());

        assertTrue(shownMessage(), shownMessage().startsWith("System Parameters 2 Imported!"));
        java.util.Map<Integer, String> got = new java.util.HashMap<>();
        for (za.co.melsania.genesissystems.model.SysParameter p : fx.myDB.getSysParameters(TillFixture.CO, TillFixture.BRANCH)) got.put(p.paramNO, p.Branch + "=" + p.paramValue);
        assertEquals(java.util.Map.of(73, "=Fresh daily", 40, "001=Thank you"), got);
        assertEquals("Fresh daily", GENESIS.CO_Param.get(73));
    }

    /** An import of users, warehouses and tax on a device without parameters restores the shop's from the server, with no error. */
    @Test
    public void serverImportWithoutParametersRestoresTheShopsParameters() throws Exception {
        fx.server.seed("SysUser", "[{\"CO\":\"01\",\"USERCODE\":\"PETE\",\"USERID\":503,\"USERNAME\":\"Pete Porter\",\"USERGROUP\":\"TILL\",\"STATUS\":\"A\"},"
                + "{\"CO\":\"01\",\"USERCODE\":\"RITA\",\"USERID\":504,\"USERNAME\":\"Rita Runner\",\"USERGROUP\":\"TILL\",\"STATUS\":\"A\"}]");
        fx.server.seed("SYSWH", "[{\"CO\":\"01\",\"BRANCH\":\"001\",\"WH\":\"DRY\",\"WHNAME\":\"Dry Store\"},{\"CO\":\"01\",\"BRANCH\":\"001\",\"WH\":\"FRZ\",\"WHNAME\":\"Freezer\"}]");
        serverParams();
        // Users, Warehouse and Tax ticked.
        serverImport(settings(), 1, 13, 16);
        waitFor(() -> !shownMessage().isEmpty(), 800);

        assertTrue(shownMessage(), shownMessage().startsWith("Import complete."));
        assertNotNull(fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, "RITA"));
        assertEquals(2, fx.myDB.getSysWHs(TillFixture.CO, TillFixture.BRANCH).size());
        assertEquals("Fresh daily", GENESIS.CO_Param.get(73));
        assertEquals("Thank you", GENESIS.BR_Param.get(40));
    }

    // A recycled template card keeps the Edit and Delete of the template it showed before (RecyclerReportTemplatesAdapter).
    @Test
    public void aRecycledTemplateCardShowsNoEditOrDeleteForASystemTemplate() {
        za.co.melsania.genesissystems.model.ReportTemplate own = new za.co.melsania.genesissystems.model.ReportTemplate(TillFixture.CO, TillFixture.BRANCH, "MINE", "Mine");
        za.co.melsania.genesissystems.model.ReportTemplate system = new za.co.melsania.genesissystems.model.ReportTemplate(TillFixture.CO, TillFixture.BRANCH, "SYS1", "System");
        system.IsSystem = "Y";
        za.co.melsania.genesissystems.widgets.adapter.RecyclerReportTemplatesAdapter adapter =
                new za.co.melsania.genesissystems.widgets.adapter.RecyclerReportTemplatesAdapter(true, false, java.util.List.of(own, system));
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(new android.view.ContextThemeWrapper(ctx, R.style.AppTheme));
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(list.getContext()));
        za.co.melsania.genesissystems.widgets.adapter.GridItemCardHolder card = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(card, 0);
        assertEquals(android.view.View.VISIBLE, card.btn4.getVisibility());
        adapter.onBindViewHolder(card, 1);
        assertEquals(android.view.View.GONE, card.btn3.getVisibility());
        assertEquals(android.view.View.GONE, card.btn4.getVisibility());
    }
}
