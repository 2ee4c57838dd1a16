package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.views.PrintJobsActivity;

/**
 * Printing and reports (T71, G48-G53, G56), each started from the screen that asks for it, behind
 * the licence check with a session the test signs in. The network printer is a socket on
 * localhost; reports are read back from the files written.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingJobsTest {

    private TillFixture fx;
    private ServerSocket printerSocket;
    /** What the printer received, one entry per connection. */
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private Thread printerThread;

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        printerSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        printerThread = new Thread(() -> {
            try {
                while (!printerSocket.isClosed()) {
                    try (Socket client = printerSocket.accept(); InputStream in = client.getInputStream()) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
                        printed.add(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
                    }
                }
            } catch (Exception ignored) {
                // closed at the end of the test
            }
        });
        printerThread.start();
        fx.register();
        // The slip printer: a network printer on the test's socket.
        fx.myDB.updateAppParam("SYS", "SYS", 30, "NET");
        fx.myDB.updateAppParam("SYS", "SYS", 31, "127.0.0.1");
        fx.myDB.updateAppParam("SYS", "SYS", 32, String.valueOf(printerSocket.getLocalPort()));
        fx.myDB.updateAppParam("SYS", "SYS", 41, "40");
    }

    @After
    public void tearDown() throws Exception {
        printerSocket.close();
        fx.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private Activity dashboard() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            try {
                return main.isFinishing()
                        || !((List<DashboardItem>) main.getClass().getDeclaredField("dashboardItems").get(main)).isEmpty();
            } catch (Exception e) {
                return true;
            }
        });
        return main;
    }

    /** Opens the till's main menu and clicks the button; returns the screen it starts. */
    private <T extends Activity> T fromMenu(Activity main, int button, Class<T> screen) throws Exception {
        main.findViewById(R.id.btnMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(button) != null) menu = shown;
        }
        assertNotNull(menu);
        menu.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MyPrintJob job(String id, String type, String body) {
        MyPrintJob job = new MyPrintJob();
        job.CO = TillFixture.CO;
        job.BRANCH = TillFixture.BRANCH;
        job.JOB_ID = id;
        job.PRINTER_TYPE = type;
        job.PRINT_BODY = body;
        return job;
    }

    /** G48: the queued jobs of the print log are sent by the print worker, each to its printer. */
    @Test
    public void printAllSendsTheQueuedJobsToTheNetworkPrinterAndEmptiesTheQueue() throws Exception {
        fx.signIn();
        // Two slips left in the queue for the network printer, one for a transport the app lacks.
        fx.myDB.createPrintJob(List.of(
                job("INV-1001", "NET", "INVOICE 1001\nBREAD   2 x 15.00   30.00\n"),
                job("INV-1002", "NET", "INVOICE 1002\nMILK    1 x 18.50   18.50\n"),
                job("INV-1003", "FAX", "INVOICE 1003\n")));
        Activity main = dashboard();

        PrintJobsActivity jobs = fromMenu(main, R.id.btnPrintLog, PrintJobsActivity.class);
        RecyclerView list = jobs.findViewById(za.co.melsania.genesissystems.R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());

        jobs.findViewById(za.co.melsania.genesissystems.R.id.subPrintAll).performClick();
        waitFor(() -> printed.size() >= 2 && fx.myDB.getPrintJobs().size() == 1
                && "ERROR".equals(fx.myDB.getPrintJobs().get(0).JOB_STATUS));

        String all = String.join("|", printed);
        assertEquals(all, 2, printed.size());
        assertTrue(all, all.contains("INVOICE 1001\nBREAD   2 x 15.00   30.00\n"));
        assertTrue(all, all.contains("INVOICE 1002\nMILK    1 x 18.50   18.50\n"));
        List<MyPrintJob> left = fx.myDB.getPrintJobs();
        assertEquals(1, left.size());
        assertEquals("INV-1003", left.get(0).JOB_ID);
        assertEquals("ERR:Printer[FAX] is not supported.", left.get(0).JOB_STATUS_MESSAGE);
    }
}
