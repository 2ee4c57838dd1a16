package za.co.melsania.genesissystems.control.printers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.POSTillMaster;

/**
 * Slips printed through MyPrinter to a network printer: a socket on localhost stands for the
 * printer and the test reads the ESC/POS bytes it receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyPrinterNetworkTest {

    private static final byte[] CUT = {0x1D, 0x56, 0x42, 0x00};
    private static final byte[] DRAWER_KICK = {0x1B, 0x70, 0x00};

    private ServerSocket printerSocket;
    private final ExecutorService printerThread = Executors.newSingleThreadExecutor();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        printerSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        printerSocket.setSoTimeout(15000);
        GENESIS.SYSTEM_SETTINGS.clear();
        GENESIS.SYSTEM_SETTINGS.put(30, "NET");
        GENESIS.SYSTEM_SETTINGS.put(31, "127.0.0.1");
        GENESIS.SYSTEM_SETTINGS.put(32, String.valueOf(printerSocket.getLocalPort()));
        GENESIS.SYSTEM_SETTINGS.put(41, "40");
        GENESIS.SYSTEM_SETTINGS.put(307, "Y");
    }

    @After
    public void tearDown() throws Exception {
        printerSocket.close();
        printerThread.shutdownNow();
        GENESIS.SYSTEM_SETTINGS.clear();
    }

    /** What the printer receives on its next connection, read until the app closes it. */
    private Future<byte[]> receive() {
        return printerThread.submit(() -> {
            try (Socket client = printerSocket.accept(); InputStream in = client.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
                return bytes.toByteArray();
            }
        });
    }

    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int k = 0; k < part.length; k++) {
                if (data[i + k] != part[k]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void saleSlipReachesTheNetworkPrinterWithTextDrawerKickAndCut() throws Exception {
        Future<byte[]> printed = receive();
        StringBuilder slip = new StringBuilder();
        slip.append(PrinterCommands.RESET());
        slip.append("SALE 1001\n");
        slip.append("2 x BREAD            30.00\n");
        slip.append("1 x MILK             18.50\n");
        slip.append("TOTAL                48.50\n");
        slip.append(PrinterCommands.OPEN_CASHDRAWER());
        slip.append(PrinterCommands.CUT_PAPER());

        SparseArray<String> result = new MyPrinter(context).Print_Raw_Slip(slip.toString());

        assertEquals("0", result.get(0));
        byte[] bytes = printed.get(15, TimeUnit.SECONDS);
        String received = text(bytes);
        assertTrue(received.contains("2 x BREAD            30.00\n"));
        assertTrue(received.contains("TOTAL                48.50\n"));
        int kick = indexOf(bytes, DRAWER_KICK);
        int cut = indexOf(bytes, CUT);
        assertTrue("drawer kick sent", kick > received.indexOf("TOTAL"));
        assertTrue("cut after the drawer kick", cut > kick);
    }

    @Test
    public void tillCheckSlipShowsTheTillAndFloatAndEndsWithACut() throws Exception {
        Future<byte[]> printed = receive();
        POSTillMaster till = new POSTillMaster();
        till.TILLNO = "T01";
        till.NAME = "Front";
        till.CASHIERID = "ANN";
        till.CASHUPNO = 12;
        till.OPENFLOAT = 250;
        MyPrinter printer = new MyPrinter(context);

        StringBuilder slip = printer.MyTillCheck(null, null, till, null);
        SparseArray<String> result = printer.Print_Raw_Slip(slip.toString());

        assertEquals("0", result.get(0));
        byte[] bytes = printed.get(15, TimeUnit.SECONDS);
        String received = text(bytes);
        assertTrue(received.contains("*** TILL CHECK ***"));
        assertTrue(received.contains("T01 / Front"));
        assertTrue(received.contains("250.00"));
        assertTrue(indexOf(bytes, CUT) > received.indexOf("250.00"));
    }

    @Test
    public void openCashBoxSendsOnlyTheDrawerKick() throws Exception {
        Future<byte[]> printed = receive();

        new MyPrinter(context).OpenCashBox("NET");

        byte[] bytes = printed.get(15, TimeUnit.SECONDS);
        assertEquals(0, indexOf(bytes, DRAWER_KICK));
        assertEquals(-1, indexOf(bytes, CUT));
    }

    @Test
    public void cutOffCommandIsRefusedAndNothingIsPrinted() throws Exception {
        Future<byte[]> printed = receive();
        // A barcode command whose data never ends.
        String slip = "RECEIPT\n" + new String(new byte[]{0x1D, 0x6B, 0x04, 0x31, 0x32}, StandardCharsets.ISO_8859_1);

        SparseArray<String> result = new MyPrinter(context).Print_Raw_Slip(slip);

        assertEquals("EX", result.get(0));
        assertTrue(result.get(1).contains("invalid formatting"));
        assertEquals(0, printed.get(15, TimeUnit.SECONDS).length);
    }

    @Test
    public void noPrinterListeningGivesAnError() throws Exception {
        printerSocket.close();

        SparseArray<String> result = new MyPrinter(context).Print_Raw_Slip("RECEIPT\n");

        assertEquals("EX", result.get(0));
        assertTrue(result.get(1).startsWith("Couldn't connect to the printer."));
    }
}
