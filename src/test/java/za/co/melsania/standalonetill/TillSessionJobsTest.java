package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.standalonetill.views.LockActivity;

/**
 * The till session and cash office jobs (T04, T06-T12, G14, G15, G17), each started from the
 * dashboard of a signed-in cashier, with the slip printer pointed at a socket on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class TillSessionJobsTest {

    private TillFixture fx;
    private ServerSocket printer;
    private final ExecutorService printerThread = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        fx = new TillFixture();
        fx.register();
        // ML Kit's start-up provider from the manifest, which the platform starts with the app.
        Robolectric.setupContentProvider(com.google.mlkit.common.internal.MlKitInitProvider.class);
        printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        printer.setSoTimeout(15000);
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
        printerThread.shutdownNow();
        fx.stop();
    }

    // ------------------------------------------------------------------ helpers

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The slip printer setting (network printer on localhost) written as the settings screen keeps it. */
    private void slipPrinter() {
        for (Object[] s : new Object[][]{{30, "NET"}, {31, "127.0.0.1"}, {32, String.valueOf(printer.getLocalPort())}, {41, "40"}, {307, "Y"}}) {
            fx.myDB.updateAppParam("SYS", "SYS", (Integer) s[0], (String) s[1]);
        }
    }

    /** What the printer receives on its next connection. */
    private Future<String> receive() {
        return printerThread.submit(() -> {
            try (Socket client = printer.accept(); InputStream in = client.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
                return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        });
    }

    private static SQLiteDatabase dbOf(Object db) throws Exception {
        for (Class<?> c = db.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("database");
                f.setAccessible(true);
                return (SQLiteDatabase) f.get(db);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalStateException("no database");
    }

    /** Rows of a query, each as "col=value" joined by "|". */
    private static List<String> rows(Object db, String sql, String... args) throws Exception {
        List<String> out = new ArrayList<>();
        try (Cursor c = dbOf(db).rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (i > 0) row.append('|');
                    row.append(c.getString(i));
                }
                out.add(row.toString());
            }
        }
        return out;
    }

    private List<String> triggers(String task) throws Exception {
        return rows(fx.myDB, "SELECT TXTP, DOCNO, PARAM_1 FROM AppTrigger WHERE TASK=? ORDER BY RecID", task);
    }

    private POSTillMaster till(String no) {
        return fx.myDB.getPOSTillMaster(TillFixture.CO, TillFixture.BRANCH, no);
    }

    @SuppressWarnings("unchecked")
    private static List<String> tiles(Activity main) throws Exception {
        List<String> codes = new ArrayList<>();
        for (DashboardItem item : new ArrayList<>((List<DashboardItem>) main.getClass().getDeclaredField("dashboardItems").get(main))) {
            codes.add(item.code);
        }
        return codes;
    }

    private MainActivity dashboard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            try {
                return main.isFinishing() || !tiles(main).isEmpty();
            } catch (Exception e) {
                return true;
            }
        });
        return main;
    }

    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    /** The newest dialog on show that holds the given view. */
    private static Dialog dialogWith(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        for (Dialog d : shown) {
            TextView m = d.findViewById(R.id.message);
            System.out.println("DBG " + d + " " + d.isShowing() + " " + (m == null ? "" : m.getText()));
        }
        throw new AssertionError("no dialog with view " + id);
    }

    private static String message(Dialog d) {
        return String.valueOf(((TextView) d.findViewById(R.id.message)).getText());
    }

    // ------------------------------------------------------------------ T04

    @Test
    public void lockTillFromTheMenuAndUnlockWithTheTillKey() throws Exception {
        fx.signIn(3);
        POSTillMaster one = till("1");
        one.UNLOCKKEY = "61111";
        fx.myDB.updatePOSTillMaster(one);
        POSTillMaster two = new POSTillMaster();
        two.CO = TillFixture.CO;
        two.Branch = TillFixture.BRANCH;
        two.TILLNO = "2";
        two.STATUS = "O";
        two.CASHUPNO = 9;
        two.UNLOCKKEY = "62222";
        fx.myDB.updatePOSTillMaster(two);
        MainActivity main = dashboard();

        main.findViewById(R.id.btnMenu).performClick();
        dialogWith(R.id.btnLockTill).findViewById(R.id.btnLockTill).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("1|X|61111"), rows(fx.myDB, "SELECT TILLNO, FUNCTIONCODE, UNLOCKKEY FROM POSTillAudit"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("X", ((POSTillMaster) next.getSerializableExtra("POSTILL")).STATUS);

        LockActivity lock = Robolectric.buildActivity(LockActivity.class, next).setup().get();
        EditText key = lock.findViewById(R.id.edtPassword);
        lock.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter key!!", String.valueOf(key.getError()));
        key.setText("69999");
        lock.findViewById(R.id.btnOk).performClick();
        assertTrue(message(dialogWith(R.id.message)).startsWith("Invalid Key"));

        key.setText("62222");
        lock.findViewById(R.id.btnOk).performClick();

        assertTrue(lock.isFinishing());
        Intent result = shadowOf(lock).getResultIntent();
        assertEquals("99", result.getStringExtra("STATUS"));
        assertEquals("2", ((POSTillMaster) result.getSerializableExtra("POSTILL")).TILLNO);
        assertEquals(GENESIS.DEVICE_ID, fx.myDB.getSysTillReg_Till(TillFixture.CO, TillFixture.BRANCH, "2").TillMacID);
        assertEquals("O", till("2").STATUS);
        assertEquals(List.of("|2|" + GENESIS.DEVICE_ID), triggers("TILLREG"));
        assertEquals(List.of("|2|9"), triggers("TILL"));
    }
}
