package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysPrintTemplate;
import za.co.melsania.genesissystems.model.DevPeripheral;
import za.co.melsania.genesissystems.views.TillHistoryActivity;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.views.PrintJobsActivity;

/**
 * Printing and reports, each started from the screen that asks for it, behind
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
        // The file provider keeps the folders of the first test's sandbox; each test has its own.
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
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
        // The shop, as the server's sync stores it: the reports' header.
        SysBranch shop = new SysBranch();
        shop.CO = TillFixture.CO;
        shop.Branch = TillFixture.BRANCH;
        shop.BRName = "Corner Shop";
        shop.BRBusAddress1 = "1 Main Road";
        fx.myDB.updateSysBranch(shop);
    }

    /** The screens the test started, closed again at its end. */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(fx.ctx, screen));
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that had closed itself already
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        fx.stop();
        printerSocket.close();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private Activity dashboard() throws Exception {
        Activity main = start(MainActivity.class);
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
        T activity = start(screen, next);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the button in the dialog on screen that has it. */
    private static void clickInDialog(int button) {
        Dialog found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(button) != null) found = shown;
        }
        assertNotNull("a dialog with the button", found);
        found.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dashboard tile's action, as a tap on it runs it. */
    @SuppressWarnings("unchecked")
    private static void tapTile(Activity main, String code) throws Exception {
        List<DashboardItem> items = (List<DashboardItem>) main.getClass().getDeclaredField("dashboardItems").get(main);
        for (int i = 0; i < items.size(); i++) {
            DashboardItem item = items.get(i);
            if (code.equals(item.code)) {
                if (item.clickListener != null) item.clickListener.onItemClick(null, i);
                else item.action.run();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tile " + code);
    }

    /** The files of the app's report folders that are not in before. */
    private static List<File> newFiles(Set<String> before) {
        List<File> found = new ArrayList<>();
        for (File dir : new File[]{GENESIS.TEMP_DIR, GENESIS.PDF_DIR, GENESIS.EXCEL_DIR}) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null) continue;
            for (File f : files) {
                if (f.isFile() && !before.contains(f.getAbsolutePath())) found.add(f);
            }
        }
        return found;
    }

    private static Set<String> reportFiles() {
        Set<String> names = new HashSet<>();
        for (File f : newFiles(Set.of())) names.add(f.getAbsolutePath());
        return names;
    }

    static String pdfText(File pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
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

    /** The queued jobs of the print log are sent by the print worker, each to its printer (slips as ESC/POS, a label through PrintLabel). */
    @Test
    public void printAllSendsTheQueuedJobsToTheNetworkPrinterAndEmptiesTheQueue() throws Exception {
        // The ZPL label printer, also on the network (the test's socket).
        DevPeripheral labels = new DevPeripheral("LBL1", "Shelf labels");
        labels.DEVICE_TYPE = "PRINTER";
        labels.COM_TYPE = "NET";
        labels.DEVICE_HOST = "127.0.0.1";
        labels.DEVICE_PORT = String.valueOf(printerSocket.getLocalPort());
        fx.myDB.updatePeripheral(labels);
        fx.myDB.updateAppParam("SYS", "SYS", 1202, "LBL1");
        fx.signIn();
        // Two slips and a label left in the queue for the network printers, one slip for a transport the app lacks.
        MyPrintJob label = job("LBL-1", "NET", "^XA^FO20,20^A0N,30,30^FDSugar 1kg^FS^XZ");
        label.JOB_TYPE = "LABEL";
        fx.myDB.createPrintJob(List.of(
                job("INV-1001", "NET", "INVOICE 1001\nBREAD   2 x 15.00   30.00\n"),
                job("INV-1002", "NET", "INVOICE 1002\nMILK    1 x 18.50   18.50\n"),
                label,
                job("INV-1003", "FAX", "INVOICE 1003\n")));
        Activity main = dashboard();

        PrintJobsActivity jobs = fromMenu(main, R.id.btnPrintLog, PrintJobsActivity.class);
        RecyclerView list = jobs.findViewById(za.co.melsania.genesissystems.R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());

        jobs.findViewById(za.co.melsania.genesissystems.R.id.subPrintAll).performClick();
        waitFor(() -> printed.size() >= 3 && fx.myDB.getPrintJobs().size() == 1
                && "ERROR".equals(fx.myDB.getPrintJobs().get(0).JOB_STATUS));

        String all = String.join("|", printed);
        assertEquals(all, 3, printed.size());
        assertTrue(all, all.contains("INVOICE 1001\nBREAD   2 x 15.00   30.00\n"));
        assertTrue(all, all.contains("INVOICE 1002\nMILK    1 x 18.50   18.50\n"));
        // The label goes to the label printer as it is, not as a slip.
        assertTrue(all, printed.contains("^XA^FO20,20^A0N,30,30^FDSugar 1kg^FS^XZ"));
        List<MyPrintJob> left = fx.myDB.getPrintJobs();
        assertEquals(1, left.size());
        assertEquals("INV-1003", left.get(0).JOB_ID);
        assertEquals("ERR:Printer[FAX] is not supported.", left.get(0).JOB_STATUS_MESSAGE);
    }

    /** A slip sent on its own while a print worker drains the queue is run again later, not dropped. */
    @Test
    public void aSlipSentWhileTheQueueIsBeingPrintedIsKeptForALaterRun() throws Exception {
        java.lang.reflect.Field guard = za.co.melsania.genesissystems.control.printers.PrintWorker.class.getDeclaredField("isRunning");
        guard.setAccessible(true);
        java.util.concurrent.atomic.AtomicBoolean draining = (java.util.concurrent.atomic.AtomicBoolean) guard.get(null);
        draining.set(true);
        try {
            fx.signIn();
            za.co.melsania.genesissystems.control.printers.PrintJobManager.enqueuePrintJob(fx.ctx, "INVOICE 4001\n", "INV-4001", "NET");
            androidx.work.WorkInfo[] work = new androidx.work.WorkInfo[1];
            waitFor(() -> {
                try {
                    List<androidx.work.WorkInfo> infos = androidx.work.WorkManager.getInstance(fx.ctx).getWorkInfosForUniqueWork("print_queue").get();
                    work[0] = infos.isEmpty() ? null : infos.get(0);
                } catch (Exception e) {
                    return false;
                }
                return work[0] != null && (work[0].getState().isFinished()
                        || work[0].getState() == androidx.work.WorkInfo.State.ENQUEUED && work[0].getRunAttemptCount() > 0);
            });

            assertNotNull(work[0]);
            assertEquals(androidx.work.WorkInfo.State.ENQUEUED, work[0].getState());
            assertEquals(1, work[0].getRunAttemptCount());
        } finally {
            draining.set(false);
        }
    }

    private POSPayout payout(String txtp, String docNo, double amount) {
        POSPayout p = new POSPayout();
        p.CO = TillFixture.CO;
        p.BRANCH = TillFixture.BRANCH;
        p.TXTP = txtp;
        p.DocNo = docNo;
        p.TILLNO = "1";
        p.CASHUPNO = 4;
        p.AMOUNT = amount;
        p.PAYEE = "Window cleaner";
        return p;
    }

    /** The till history of till 1, from the cash office menu, with the closed cash-up 4 the test made. */
    private TillHistoryActivity tillHistory() throws Exception {
        return tillHistory(0, 0);
    }

    /** The same, with vouchers taken in sales and vouchers counted in the cash-up. */
    private TillHistoryActivity tillHistory(double vouchers, double vouchersCounted) throws Exception {
        fx.grant("COF", 1, 26);
        fx.signIn(28, 33);
        // Cash-up 4 of till 1, closed: cash sales 1000, cards 250, float 200, counted 950.
        POSTillMaster closed = new POSTillMaster();
        closed.CO = TillFixture.CO;
        closed.Branch = TillFixture.BRANCH;
        closed.TILLNO = "1";
        closed.NAME = "Front";
        closed.CASHIERID = TillFixture.USER;
        closed.CASHUPNO = 4;
        closed.STATUS = "C";
        closed.DATEOPEN = "2026-12-15";
        closed.DATECLOSE = "2026-12-15";
        closed.CASH = 1000;
        closed.CREDITCARDS = 250;
        closed.OPENFLOAT = 200;
        closed.CLOSEFLOAT = 200;
        closed.CASHCOUNT = 950;
        closed.VOUCHERS = vouchers;
        closed.VOUCHERSCOUNT = vouchersCounted;
        fx.myDB.updatePOSTillHistory(closed);
        // Pay-out 150 and pay-in 50 in the cash-up: net 100 out of the drawer.
        za.co.melsania.genesissystems.control.db.documentDB docs = za.co.melsania.genesissystems.control.db.documentDB.getInstance(fx.ctx);
        docs.createPOSPayouts(payout("POSDBP", "P1", 150), false);
        docs.createPOSPayouts(payout("POSDBR", "R1", 50), false);
        Activity main = dashboard();

        tapTile(main, "ADMIN");
        clickInDialog(R.id.btnCashUpManager);
        clickInDialog(R.id.btnTillHistory);
        clickInDialog(R.id.btnYes);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TillHistoryActivity.class.getName(), next.getComponent().getClassName());
        return start(TillHistoryActivity.class, next);
    }

    /** The print button of the cash-up's row. */
    private static View printButton(TillHistoryActivity history) throws InterruptedException {
        RecyclerView list = history.findViewById(za.co.melsania.genesissystems.R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return row(list, 0).findViewById(za.co.melsania.genesissystems.R.id.btn3);
    }

    /** The till history's PDF, Excel and Daily Z PDF of a closed cash-up, read back. */
    @Test
    public void tillHistoryWritesTheCashUpAsPdfExcelAndDailyZ() throws Exception {
        TillHistoryActivity history = tillHistory();
        View print = printButton(history);

        // PDF
        Set<String> before = reportFiles();
        print.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(za.co.melsania.genesissystems.R.id.btn2);
        assertEquals("application/pdf", viewerOpened(history).getType());
        List<File> pdfs = newFiles(before);
        assertEquals(1, pdfs.size());
        String report = pdfText(pdfs.get(0));
        assertTrue(report, report.matches("(?s).*TILL CASH-UP\\s+REPORT.*"));
        assertTrue(report, report.matches("(?s).*CASH SALES :[\\s\\u00a0]+1000\\.00.*"));
        assertTrue(report, report.contains("Till OVER By 50.00"));

        // Excel
        Set<String> beforeExcel = reportFiles();
        print.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(za.co.melsania.genesissystems.R.id.btn5);
        viewerOpened(history);
        File xlsx = newFiles(beforeExcel).get(0);
        assertTrue(xlsx.getName(), xlsx.getName().endsWith(".xlsx"));
        String cells = cells(xlsx);
        assertTrue(cells, cells.contains("TILL OVER By 50.00|"));
        // Expected cash 1000 + 200 - (150 - 50), counted 950 + 200 float.
        assertTrue(cells, cells.contains("CASH :-|\n1100.0|1150.0|0.0|50.0|"));
        assertTrue(cells, cells.contains("[Pay-out]") && cells.contains("Window cleaner|||150.0|"));

        // Daily Z PDF
        Set<String> beforeZ = reportFiles();
        print.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(za.co.melsania.genesissystems.R.id.btn7);
        viewerOpened(history);
        String z = pdfText(newFiles(beforeZ).get(0));
        assertTrue(z, z.contains("250.00"));
    }

    /** A Daily Z made with a stylesheet is written to the temp folder like one made without. */
    @Test
    public void dailyZWithAStylesheetIsWrittenToTheTempFolder() throws Exception {
        File z = za.co.melsania.genesissystems.control.ReportUtils.GenerateDailyZ_Report(fx.ctx, "h2{color:red}", null, null,
                new za.co.melsania.genesissystems.control.printers.MyPrinter.DailyZReport());
        assertNotNull(z);
        assertEquals(GENESIS.TEMP_DIR.getAbsolutePath(), z.getParentFile().getAbsolutePath());
        assertTrue(pdfText(z).contains("Till BALANCES"));
    }

    /** A voucher shortfall at cash-up (100 expected, 60 counted) comes off the till's overall verdict, in the PDF and the Excel. */
    @Test
    public void tillHistoryCountsTheVoucherShortfallInTheVerdict() throws Exception {
        TillHistoryActivity history = tillHistory(100, 60);
        View print = printButton(history);

        Set<String> before = reportFiles();
        print.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(za.co.melsania.genesissystems.R.id.btn2);
        viewerOpened(history);
        String report = pdfText(newFiles(before).get(0));
        assertTrue(report, report.contains("Till OVER By 10.00"));

        Set<String> beforeExcel = reportFiles();
        print.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(za.co.melsania.genesissystems.R.id.btn5);
        viewerOpened(history);
        String cells = cells(newFiles(beforeExcel).get(0));
        assertTrue(cells, cells.contains("TILL OVER By 10.00|"));
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof android.widget.TextView) out.append(((android.widget.TextView) view).getText()).append(" | ");
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The list's row at the position, laid out as the screen shows it. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        View[] row = new View[1];
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            row[0] = holder == null ? null : holder.itemView;
            return row[0] != null;
        });
        assertNotNull("row " + position, row[0]);
        return row[0];
    }

    /** The viewer the screen opens on the file it wrote (after the file is finished). */
    private static Intent viewerOpened(Activity screen) throws InterruptedException {
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) opened[0] = next;
            }
            return opened[0] != null;
        });
        if (opened[0] == null) {
            StringBuilder shown = new StringBuilder();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) texts(d.getWindow().getDecorView(), shown);
            }
            throw new AssertionError("no viewer opened; dialogs: " + shown);
        }
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        return opened[0];
    }

    private static String cells(File xlsx) throws Exception {
        StringBuilder all = new StringBuilder();
        try (Workbook wb = new XSSFWorkbook(xlsx)) {
            for (Sheet sheet : wb) {
                all.append("[").append(sheet.getSheetName()).append("]");
                for (Row row : sheet) {
                    for (Cell cell : row) all.append(cell.toString()).append("|");
                    all.append("\n");
                }
            }
        }
        return all.toString();
    }

    /** A pick-up of the open till, posted from the cash-up manager, written as its PDF and read back. */
    @Test
    public void aPostedPickupIsWrittenAsItsPdf() throws Exception {
        fx.grant("COF", 1);
        fx.signIn(33);
        POSTillMaster till = fx.myDB.getPOSTillMaster(TillFixture.CO, TillFixture.BRANCH, "1");
        till.OPENFLOAT = 500;
        fx.myDB.updatePOSTillMaster(till);
        // 926: the manager offers pick-ups.
        fx.myDB.updateAppParam("SYS", "SYS", 926, "Y");
        Activity main = dashboard();

        tapTile(main, "ADMIN");
        clickInDialog(R.id.btnCashUpManager);
        clickInDialog(R.id.btnPickUp);
        clickInDialog(R.id.btnYes);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(za.co.melsania.genesissystems.views.TillPickUpsActivity.class.getName(), next.getComponent().getClassName());
        Activity pickups = start(za.co.melsania.genesissystems.views.TillPickUpsActivity.class, next);
        pickups.findViewById(R.id.btnNew).performClick();
        Intent post = shadowOf(pickups).getNextStartedActivity();
        assertEquals(za.co.melsania.genesissystems.views.PostPickupActivity.class.getName(), post.getComponent().getClassName());
        Activity pickup = start(za.co.melsania.genesissystems.views.PostPickupActivity.class, post);
        waitFor(() -> pickup.findViewById(R.id.edt200Rands) != null);
        ((android.widget.TextView) pickup.findViewById(R.id.edt200Rands)).setText("1");
        ((android.widget.TextView) pickup.findViewById(R.id.edt100Rands)).setText("1");
        ((android.widget.TextView) pickup.findViewById(R.id.edt5Rands)).setText("2");
        ((android.widget.TextView) pickup.findViewById(R.id.edtRef)).setText("BAG-12");
        pickup.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(R.id.btnYes);
        waitFor(() -> SettingsJobsTest.dialogWith(R.id.btn2) != null);

        Set<String> before = reportFiles();
        clickInDialog(R.id.btn2);
        viewerOpened(pickup);
        List<File> pdfs = newFiles(before);
        assertEquals(1, pdfs.size());
        String report = pdfText(pdfs.get(0));
        assertTrue(report, report.contains("TILL PICK-UP"));
        assertTrue(report, report.matches("(?s).*CASH :-\\s+310\\.00.*"));
        // The page's style is applied, not printed.
        assertFalse(report, report.contains("font-family"));
    }

    /** The reports screen's Excel statistics of the device, with today's two cash sales, pay-outs and pay-ins. */
    @Test
    public void reportsScreenWritesTheDeviceReportOfTodayAsExcel() throws Exception {
        fx.grant("REP", 1);
        String today = GENESIS.dateFormat.format(new java.util.Date());
        za.co.melsania.genesissystems.control.db.documentDB docs = za.co.melsania.genesissystems.control.db.documentDB.getInstance(fx.ctx);
        for (POSPayout p : new POSPayout[]{payout("POSDBP", "P7", 120), payout("POSDBP", "P8", 80), payout("POSDBR", "R9", 35)}) {
            p.PAYDATE = today;
            p.PAYEE = p.DocNo + " payee";
            docs.createPOSPayouts(p, false);
        }
        for (String[] sale : new String[][]{{"INV1", "2", "30"}, {"INV2", "1", "15"}}) {
            za.co.melsania.genesissystems.model.DOCHeader h = new za.co.melsania.genesissystems.model.DOCHeader();
            h.CO = TillFixture.CO;
            h.BRANCH = TillFixture.BRANCH;
            h.TXTP = "POSCSH";
            h.DocNo = sale[0];
            h.TranDate = today;
            h.TotalIncl = Double.parseDouble(sale[2]);
            docs.updateDOCHeader(h, false);
            za.co.melsania.genesissystems.model.DOCDetails line = new za.co.melsania.genesissystems.model.DOCDetails();
            line.CO = h.CO;
            line.BRANCH = h.BRANCH;
            line.TXTP = h.TXTP;
            line.DocNo = h.DocNo;
            line.TranDate = today;
            line.StockCode = "BREAD01";
            line.Description1 = "White Bread";
            line.Quantity = Double.parseDouble(sale[1]);
            line.LineTotalIncl = h.TotalIncl;
            docs.createDOCDetails(line);
        }
        Activity reports = reportsScreen();
        Set<String> before = reportFiles();
        reports.findViewById(za.co.melsania.genesissystems.R.id.btnExcelStats).performClick();
        viewerOpened(reports);

        List<File> made = newFiles(before);
        assertEquals(1, made.size());
        String cells = cells(made.get(0));
        assertTrue(cells, cells.contains("[Report]DEVICE REPORT|"));
        assertTrue(cells, cells.contains("Expenses(Out/In)|200.0/35.0|"));
        assertTrue(cells, cells.contains("P8 payee|" + today + "||80.0|"));
        assertTrue(cells, cells.contains("P7 payee|" + today + "||120.0|\nTOTALS:|200.0|"));
        assertTrue(cells, cells.contains("Sales|2.0|"));
        assertTrue(cells, cells.contains("BREAD01||0|White Bread|0.0|0.0|0.0|3.0|0.0|0.0|0.0|0.0|45.0|\nTOTALS:|3.0|"));
    }

    /** The device report's Solvency sheet counts stock that is negative in this branch as negative, whatever other branches hold. */
    @Test
    public void deviceReportSolvencyTakesTheSignOfTheBranchStock() throws Exception {
        fx.grant("REP", 1);
        za.co.melsania.genesissystems.control.db.stockDB stk = za.co.melsania.genesissystems.control.db.stockDB.getInstance(fx.ctx);
        za.co.melsania.genesissystems.model.STKMaster m = stockItem("BREAD01", "6001", "White Bread");
        m.AvgCostIncl = 10;
        m.AvgCostExcl = 8;
        stk.updateSTKMaster(m);
        // 5 short here, 10 on hand in branch 002.
        for (String[] held : new String[][]{{TillFixture.BRANCH, "-5"}, {"002", "10"}}) {
            za.co.melsania.genesissystems.model.STKBalance b = new za.co.melsania.genesissystems.model.STKBalance();
            b.CO = TillFixture.CO;
            b.BRANCH = held[0];
            b.STOCKCODE = "BREAD01";
            b.WH = "01";
            b.Onhand = Double.parseDouble(held[1]);
            stk.updateSTKBalance(b);
        }
        Activity reports = reportsScreen();
        Set<String> before = reportFiles();
        reports.findViewById(za.co.melsania.genesissystems.R.id.btnExcelStats).performClick();
        viewerOpened(reports);

        String cells = cells(newFiles(before).get(0));
        assertTrue(cells, cells.contains("Stock Value Incl|-50.0|\n- Neg Stock Value Incl|-50.0|\n- Pos Stock Value Incl|0.0|\n"));
        assertTrue(cells, cells.contains("Stock Value Excl|-40.0|\n- Neg Stock Value Excl|-40.0|\n- Pos Stock Value Excl|0.0|\n"));
    }

    /** The reports screen, from the administration tile. */
    private Activity reportsScreen() throws Exception {
        fx.signIn(33);
        Activity main = dashboard();
        tapTile(main, "ADMIN");
        clickInDialog(R.id.btnReports);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(za.co.melsania.genesissystems.views.ReportsActivity.class.getName(), next.getComponent().getClassName());
        Activity reports = start(za.co.melsania.genesissystems.views.ReportsActivity.class, next);
        shadowOf(Looper.getMainLooper()).idle();
        return reports;
    }

    /** A report template of the device (SQLReportBuilder) shown, then saved as PDF and Excel. */
    @Test
    public void aReportTemplateIsBuiltFromItsFiltersAndSavedAsPdfAndExcel() throws Exception {
        fx.grant("REP", 1);
        za.co.melsania.genesissystems.control.db.documentDB docs = za.co.melsania.genesissystems.control.db.documentDB.getInstance(fx.ctx);
        for (POSPayout p : new POSPayout[]{payout("POSDBP", "P1", 150), payout("POSDBP", "P2", 120), payout("POSDBP", "P3", 80)}) {
            p.PAYEE = p.DocNo + " payee";
            docs.createPOSPayouts(p, false);
        }
        // Pay-outs over 100, largest first.
        za.co.melsania.genesissystems.model.ReportTemplate template =
                new za.co.melsania.genesissystems.model.ReportTemplate(TillFixture.CO, TillFixture.BRANCH, "BIGPAY", "Large pay-outs");
        template.DATABASE = "DOCUMENT";
        template.BASE_TABLE = "POSPayouts";
        template.COLUMNS = "[\"T0.PAYEE\",\"T0.AMOUNT\"]";
        template.FILTERS = "[{\"type\":\"&gt;\",\"field\":\"T0.AMOUNT\",\"value\":\"100\"}]";
        template.ORDER_BY = "T0.AMOUNT DESC";
        fx.myDB.updateReportTemplate(template);
        Activity reports = reportsScreen();
        RecyclerView list = reports.findViewById(za.co.melsania.genesissystems.R.id.lstReports);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        row(list, 0).performClick();
        Intent next = shadowOf(reports).getNextStartedActivity();
        assertEquals(za.co.melsania.genesissystems.views.ui.ReportViewerActivity.class.getName(), next.getComponent().getClassName());
        Activity viewer = start(za.co.melsania.genesissystems.views.ui.ReportViewerActivity.class, next);
        android.widget.TextView header = viewer.findViewById(za.co.melsania.genesissystems.R.id.txtHeader);
        waitFor(() -> header.getText().toString().contains("["));
        // Two of the three pay-outs pass the template's filter.
        assertEquals("Large pay-outs [2]", header.getText().toString());

        Set<String> before = reportFiles();
        viewer.findViewById(za.co.melsania.genesissystems.R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(za.co.melsania.genesissystems.R.id.btn1);
        viewerOpened(viewer);
        String pdf = pdfText(newFiles(before).get(0));
        assertTrue(pdf, pdf.contains("Large pay-outs"));
        assertTrue(pdf, pdf.contains("P1 payee 150\nP2 payee 120\n"));
        assertFalse(pdf, pdf.contains("P3 payee"));

        Set<String> beforeExcel = reportFiles();
        viewer.findViewById(za.co.melsania.genesissystems.R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(za.co.melsania.genesissystems.R.id.btn2);
        viewerOpened(viewer);
        String cells = cells(newFiles(beforeExcel).get(0));
        assertTrue(cells, cells.contains("PAYEE|AMOUNT|\nP1 payee|150|\nP2 payee|120|\n"));
        assertFalse(cells, cells.contains("P3 payee"));
    }

    /** A template whose filters all sit in one group, without a group_relation, joins them with AND. */
    @Test
    public void aReportTemplateWithOnlyGroupedFiltersRuns() throws Exception {
        fx.grant("REP", 1);
        za.co.melsania.genesissystems.control.db.documentDB docs = za.co.melsania.genesissystems.control.db.documentDB.getInstance(fx.ctx);
        for (POSPayout p : new POSPayout[]{payout("POSDBP", "P1", 150), payout("POSDBP", "P2", 120), payout("POSDBP", "P3", 80)}) {
            docs.createPOSPayouts(p, false);
        }
        za.co.melsania.genesissystems.model.ReportTemplate template =
                new za.co.melsania.genesissystems.model.ReportTemplate(TillFixture.CO, TillFixture.BRANCH, "MIDPAY", "Mid pay-outs");
        template.DATABASE = "DOCUMENT";
        template.BASE_TABLE = "POSPayouts";
        template.FILTERS = "[{\"type\":\"&gt;\",\"field\":\"T0.AMOUNT\",\"value\":\"100\",\"group\":\"A\"},"
                + "{\"type\":\"&lt;\",\"field\":\"T0.AMOUNT\",\"value\":\"140\",\"group\":\"A\"}]";
        fx.myDB.updateReportTemplate(template);
        Activity reports = reportsScreen();
        RecyclerView list = reports.findViewById(za.co.melsania.genesissystems.R.id.lstReports);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        row(list, 0).performClick();
        Activity viewer = start(za.co.melsania.genesissystems.views.ui.ReportViewerActivity.class, shadowOf(reports).getNextStartedActivity());
        android.widget.TextView header = viewer.findViewById(za.co.melsania.genesissystems.R.id.txtHeader);
        waitFor(() -> header.getText().toString().contains("["));
        assertEquals("Mid pay-outs [1]", header.getText().toString());
    }

    private static za.co.melsania.genesissystems.model.STKMaster stockItem(String code, String barcode, String description) {
        za.co.melsania.genesissystems.model.STKMaster m = new za.co.melsania.genesissystems.model.STKMaster();
        m.CO = TillFixture.CO;
        m.BRANCH = TillFixture.BRANCH;
        m.STOCKCODE = code;
        m.LINKCODE = "1";
        m.BARCODE = barcode;
        m.DESCRIPTION1 = description;
        m.STOCKTYPE = "N";
        m.UNITS = 1;
        return m;
    }

    /** A price label from the stock list, its ZPL drawn through the Bixolon printer on the network. */
    @Test
    public void stockListPrintsAPriceLabelThroughTheBixolonLabelPrinter() throws Exception {
        fx.grant("STK", 1, 36);
        // The label printer: a Bixolon on the network (the test's socket), and the price label template.
        DevPeripheral labels = new DevPeripheral("LBL1", "Shelf labels");
        labels.DEVICE_TYPE = "PRINTER";
        labels.COM_TYPE = "NET";
        labels.DEVICE_HOST = "127.0.0.1";
        labels.DEVICE_PORT = String.valueOf(printerSocket.getLocalPort());
        fx.myDB.updatePeripheral(labels);
        fx.myDB.updateAppParam("SYS", "SYS", 1202, "LBL1");
        fx.myDB.updateAppParam("SYS", "SYS", 315, "BIXOLON");
        fx.myDB.updateAppParam("SYS", "SYS", 1500, "SHELF");
        SysPrintTemplate shelf = new SysPrintTemplate("SHELF");
        shelf.TYPE = "LABEL";
        shelf.DENSITY = "8dpmm";
        shelf.CM_X = 5;
        shelf.CM_Y = 3;
        shelf.BODY = "^XA\n^FO20,20^A0N,30,30^FD{DESCRIPTION1}^FS\n^FO20,60^A0N,40,40^FDR {PRICE}^FS\n"
                + "^FO20,110^BCN,60,Y,N,N^FD{BARCODE}^FS\n^PQ1\n^XZ";
        fx.myDB.updateSysPrintTemplate(shelf);
        za.co.melsania.genesissystems.control.db.stockDB stock = za.co.melsania.genesissystems.control.db.stockDB.getInstance(fx.ctx);
        stock.updateSTKMaster(stockItem("S1", "6001", "Sugar 1kg"));
        stock.updateSTKMaster(stockItem("S2", "6002", "Salt 500g"));
        za.co.melsania.genesissystems.model.STKPrice price = new za.co.melsania.genesissystems.model.STKPrice();
        price.CO = TillFixture.CO;
        price.BRANCH = TillFixture.BRANCH;
        price.STOCKCODE = "S1";
        price.LINKCODE = "1";
        price.PRICECODE = "01";
        price.EXCL = 20;
        price.INCL = 23;
        stock.updateSTKPrice(price);
        fx.signIn(33);
        Activity main = dashboard();

        tapTile(main, "ADMIN");
        clickInDialog(R.id.btnStockManager);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(za.co.melsania.standalonetill.views.STKActivity.class.getName(), next.getComponent().getClassName());
        Activity stk = start(za.co.melsania.standalonetill.views.STKActivity.class, next);
        shadowOf(Looper.getMainLooper()).idle();
        stk.findViewById(R.id.btnStockList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.AdapterView<?> grid = stk.findViewById(R.id.lstEvents);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(2, grid.getAdapter().getCount());

        // Salt has no price: no label.
        int salt = ((za.co.melsania.genesissystems.model.STKMaster) grid.getAdapter().getItem(0)).STOCKCODE.equals("S2") ? 0 : 1;
        grid.performItemClick(null, salt, 0);
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(R.id.btn8);
        StringBuilder shown = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) texts(d.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("No valid price(01) found"));

        grid.performItemClick(null, 1 - salt, 0);
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(R.id.btn8);
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.btnPrint) != null) return true;
            return false;
        });
        clickInDialog(R.id.btnPrint);
        waitFor(() -> printed.size() == 1);

        assertEquals(1, printed.size());
        String label = printed.get(0);
        assertTrue(label, label.contains("TEXT 20,20,0,30,30,Sugar 1kg\r\n"));
        assertTrue(label, label.contains(",R 23.00\r\n"));
        assertTrue(label, label.contains("BARCODE 20,110,") && label.contains(",6001\r\n"));
        assertTrue(label, label.endsWith("PRINT 1,1\r\n"));
    }

    /** A label template with a letter font, a name ending in "fs" and a QR code, as the Bixolon printer gets it. */
    @Test
    public void aLabelKeepsItsLetterFontSizesItsTextAndItsQrData() {
        String label = new String(za.co.melsania.genesissystems.control.printers.bixolon.ZplToSlcsConverter.convert(
                "^XA^FO20,20^ADN,36,20^FDChefs^FS^FO20,80^BQN,2,5^FDQA,6001^FS^XZ", 1), StandardCharsets.ISO_8859_1);

        assertTrue(label, label.contains("TEXT 20,20,0,36,20,Chefs\r\n"));
        assertTrue(label, label.contains("QR 20,80,") && label.contains(",0,6001\r\n"));
    }

    /** A pay-out of the documents screen printed as a slip (PrintUtil, print queue) and written as a PDF. */
    @Test
    public void payoutsScreenPrintsTheExpenseSlipAndWritesItsPdf() throws Exception {
        za.co.melsania.genesissystems.control.db.documentDB docs = za.co.melsania.genesissystems.control.db.documentDB.getInstance(fx.ctx);
        POSPayout window = payout("POSDBP", "15", 150);
        window.DETAILS = "Windows washed";
        POSPayout bread = payout("POSDBP", "16", 42.5);
        bread.PAYEE = "Bakery";
        bread.DETAILS = "Staff bread";
        docs.createPOSPayouts(window, false);
        docs.createPOSPayouts(bread, false);
        fx.signIn(33);
        Activity main = dashboard();

        tapTile(main, "ADMIN");
        clickInDialog(R.id.btnReprint);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(za.co.melsania.standalonetill.views.DOCsActivity.class.getName(), next.getComponent().getClassName());
        Activity docsScreen = start(za.co.melsania.standalonetill.views.DOCsActivity.class, next);
        shadowOf(Looper.getMainLooper()).idle();
        docsScreen.findViewById(R.id.btnPayouts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = docsScreen.findViewById(R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.btnPrint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(R.id.btn1);
        waitFor(() -> printed.size() == 1 && fx.myDB.getPrintJobs().isEmpty());
        assertEquals(1, printed.size());
        // The newest pay-out is listed first: the bakery's.
        String slip = printed.get(0);
        assertTrue(slip, slip.contains("*** PAY OUT ***"));
        assertTrue(slip, slip.contains("Payout No. :\u001bE\u000116"));
        assertTrue(slip, slip.contains("Payee: \u001bE\u0001Bakery"));
        assertTrue(slip, slip.contains("Final Total:        42.50"));
        assertFalse(slip, slip.contains("Windows washed"));

        Set<String> before = reportFiles();
        row(list, 0).findViewById(R.id.btnPrint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(R.id.btn2);
        viewerOpened(docsScreen);
        String pdf = pdfText(newFiles(before).get(0));
        assertTrue(pdf, pdf.contains("Payee :Bakery"));
        assertTrue(pdf, pdf.contains("Document No. : 16"));
        assertTrue(pdf, pdf.contains("Amount: 42.50"));
    }

    /** The till history's Daily Z slip printed at once through the ESC/POS print pass; its toast and callback tell the outcome. */
    @Test
    public void tillHistoryPrintsTheDailyZSlipThroughTheEscPosPrintPass() throws Exception {
        TillHistoryActivity history = tillHistory();

        printButton(history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(za.co.melsania.genesissystems.R.id.btn6);
        waitFor(() -> printed.size() == 1);

        assertEquals(1, printed.size());
        String slip = printed.get(0);
        assertTrue(slip, slip.contains("DAILY Z READING"));
        assertTrue(slip, slip.contains("Z Number: \u001bE\u00014"));
        assertTrue(slip, slip.contains("Opening Float                     200.00\n"));
        assertTrue(slip, slip.contains("Pay-In                             50.00\n"));
        assertTrue(slip, slip.contains("Paid Outs                        -150.00\n"));
        waitFor(() -> "Printing complete.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("Printing complete.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The printer switched off: the cashier is told.
        printerSocket.close();
        printButton(history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(za.co.melsania.genesissystems.R.id.btn6);
        StringBuilder shown = new StringBuilder();
        waitFor(() -> {
            shown.setLength(0);
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) texts(d.getWindow().getDecorView(), shown);
            return shown.toString().contains("Oops");
        });
        assertTrue(shown.toString(), shown.toString().contains("Oops Couldn't connect to the printer."));
        assertEquals("Couldn't connect to the printer. Please try again.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The cash-up slip counts the vouchers counted, not the vouchers sold: cash 50 over, vouchers 20 short. */
    @Test
    public void tillHistoryCashUpSlipCountsTheCountedVouchers() throws Exception {
        TillHistoryActivity history = tillHistory(100, 80);

        printButton(history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(za.co.melsania.genesissystems.R.id.btn1);
        waitFor(() -> printed.size() == 1);

        assertEquals(1, printed.size());
        String slip = printed.get(0);
        assertTrue(slip, slip.contains("TILL CASH-UP REPORT"));
        assertTrue(slip, slip.contains("OVER By 30.00"));
    }

    /** A queued job for a paired Bluetooth printer is sent over its serial-port socket. */
    @Test
    public void printAllSendsABluetoothJobToThePairedPrinter() throws Exception {
        org.robolectric.Shadows.shadowOf((android.app.Application) fx.ctx).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        android.bluetooth.BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        // The printer's end of the serial-port socket.
        android.bluetooth.BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        java.io.InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                int b;
                while ((b = sink.read()) != -1) synchronized (received) { received.write(b); }
            } catch (java.io.IOException ignored) {
                // the app closed the socket
            }
        });
        reader.start();
        fx.signIn();
        MyPrintJob bt = job("INV-2001", "BT", "INVOICE 2001\nEGGS    6 x 3.00    18.00\n");
        bt.PRINTER_MACID = "00:11:22:33:44:55";
        fx.myDB.createPrintJob(List.of(bt));
        Activity main = dashboard();

        PrintJobsActivity jobs = fromMenu(main, R.id.btnPrintLog, PrintJobsActivity.class);
        jobs.findViewById(za.co.melsania.genesissystems.R.id.subPrintAll).performClick();
        waitFor(() -> fx.myDB.getPrintJobs().isEmpty());

        assertTrue(fx.myDB.getPrintJobs().isEmpty());
        waitFor(() -> { synchronized (received) { return received.toString().contains("18.00"); } });
        String text;
        synchronized (received) { text = new String(received.toByteArray(), StandardCharsets.ISO_8859_1); }
        assertTrue(text, text.contains("INVOICE 2001\nEGGS    6 x 3.00    18.00\n"));
        assertTrue(printed.isEmpty());
    }

    /** Signed in with the settings rights: the settings from the till menu, then the page of the dashboard's button. */
    private View settingsPage(int button) throws Exception {
        fx.grant("APP", 2);
        fx.grant("UTL", 1, 4, 22, 84);
        fx.signIn();
        Activity main = dashboard();

        main.findViewById(R.id.btnMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(R.id.btnPrinterSettings);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(za.co.melsania.genesissystems.views.SettingsActivity.class.getName(), next.getComponent().getClassName());
        androidx.fragment.app.FragmentActivity settings = (androidx.fragment.app.FragmentActivity) start(za.co.melsania.genesissystems.views.SettingsActivity.class, next);
        waitFor(() -> SettingsJobsTest.current(settings) != null && SettingsJobsTest.current(settings).getView() != null);
        androidx.fragment.app.Fragment dash = SettingsJobsTest.current(settings);
        dash.getView().findViewById(button).performClick();
        waitFor(() -> SettingsJobsTest.current(settings) != dash && SettingsJobsTest.current(settings).getView() != null);
        return SettingsJobsTest.current(settings).getView();
    }

    /** A receipt printer (vendor 0x1234, product 0x5678) on the USB host port, the app allowed to use it: one printer-class interface with a bulk OUT endpoint. */
    static android.hardware.usb.UsbDevice attachUsbPrinter(android.content.Context ctx) {
        android.hardware.usb.UsbInterface printerInterface = new android.hardware.usb.UsbInterface(0, 0, "Printer", 7, 1, 2);
        printerInterface.setEndpoints(new android.os.Parcelable[]{new android.hardware.usb.UsbEndpoint(0x01, 2, 64, 0)});
        android.hardware.usb.UsbConfiguration config = new android.hardware.usb.UsbConfiguration(1, "Default", 0, 50);
        config.setInterfaces(new android.os.Parcelable[]{printerInterface});
        android.hardware.usb.UsbDevice usbPrinter = new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678,
                0, 0, 0, "Maker", "Receipt printer", "1.0", new android.hardware.usb.UsbConfiguration[]{config}, "SN1",
                false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
        android.hardware.usb.UsbManager usb = (android.hardware.usb.UsbManager) ctx.getSystemService(android.content.Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(usbPrinter, true);
        return usbPrinter;
    }

    /**
     * Robolectric's USB connection, whose bulk transfers go into a pipe from the claimed interface on;
     * here the printer's end of that pipe is read while the app prints (the release discards what is
     * left unread, and only the app holds the connection it opened).
     */
    @org.robolectric.annotation.Implements(android.hardware.usb.UsbDeviceConnection.class)
    public static class UsbPrinterPort extends org.robolectric.shadows.ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private InputStream sink;
        private Thread reader;

        @org.robolectric.annotation.Implementation
        protected boolean claimInterface(android.hardware.usb.UsbInterface intf, boolean force) {
            boolean claimed = super.claimInterface(intf, force);
            sink = getOutgoingDataStream();
            reader = new Thread(() -> {
                byte[] buffer = new byte[1024];
                try {
                    for (int n; (n = sink.read(buffer)) != -1; ) synchronized (received) { received.write(buffer, 0, n); }
                } catch (java.io.IOException ignored) {
                    // the interface was released
                }
            });
            reader.start();
            return claimed;
        }

        @org.robolectric.annotation.Implementation
        protected boolean releaseInterface(android.hardware.usb.UsbInterface intf) {
            try {
                while (sink.available() > 0) Thread.sleep(5);
            } catch (java.io.IOException | InterruptedException ignored) {
                // nothing more to wait for
            }
            boolean released = super.releaseInterface(intf);
            try {
                reader.join(5000);
            } catch (InterruptedException ignored) {
                // the test goes on with what was read
            }
            return released;
        }
    }

    /** Queued jobs for a USB printer go out through its bulk endpoint, and leave the queue. */
    @Test
    @org.robolectric.annotation.Config(shadows = UsbPrinterPort.class)
    public void printAllSendsUsbJobsThroughTheBulkEndpoint() throws Exception {
        attachUsbPrinter(fx.ctx);
        fx.signIn();
        MyPrintJob first = job("INV-3001", "USB", "INVOICE 3001\nRICE    2 x 25.00   50.00\n");
        MyPrintJob second = job("INV-3002", "USB", "INVOICE 3002\nSALT    1 x 9.50     9.50\n");
        for (MyPrintJob j : List.of(first, second)) {
            j.PRINTER_VENDOR_ID = String.valueOf(0x1234);
            j.PRINTER_PRODUCT_ID = String.valueOf(0x5678);
        }
        fx.myDB.createPrintJob(List.of(first, second));
        Activity main = dashboard();

        PrintJobsActivity jobs = fromMenu(main, R.id.btnPrintLog, PrintJobsActivity.class);
        jobs.findViewById(za.co.melsania.genesissystems.R.id.subPrintAll).performClick();
        waitFor(() -> fx.myDB.getPrintJobs().isEmpty());

        assertTrue(fx.myDB.getPrintJobs().isEmpty());
        String text;
        synchronized (UsbPrinterPort.received) { text = new String(UsbPrinterPort.received.toByteArray(), StandardCharsets.ISO_8859_1); }
        assertTrue(text, text.contains("INVOICE 3001\nRICE    2 x 25.00   50.00\n"));
        assertTrue(text, text.contains("INVOICE 3002\nSALT    1 x 9.50     9.50\n"));
        assertTrue(printed.isEmpty());
    }

    /** A new peripheral of the USB type offers the USB devices attached to the till. */
    @Test
    public void aNewUsbPeripheralOffersTheAttachedUsbDevices() throws Exception {
        android.hardware.usb.UsbDevice usbPrinter = attachUsbPrinter(fx.ctx);
        View peripherals = settingsPage(za.co.melsania.genesissystems.R.id.btnPeripherals);
        waitFor(() -> { peripherals.findViewById(za.co.melsania.genesissystems.R.id.btnMenu).performClick(); return SettingsJobsTest.dialogWith(za.co.melsania.genesissystems.R.id.btn1) != null; });
        clickInDialog(za.co.melsania.genesissystems.R.id.btn1);
        waitFor(() -> SettingsJobsTest.dialogWith(za.co.melsania.genesissystems.R.id.spComTypes) != null);
        Dialog edit = SettingsJobsTest.dialogWith(za.co.melsania.genesissystems.R.id.spComTypes);

        android.widget.Spinner types = edit.findViewById(za.co.melsania.genesissystems.R.id.spComTypes);
        for (int i = 0; i < types.getCount(); i++) {
            if (String.valueOf(types.getItemAtPosition(i)).startsWith("USB")) types.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.Spinner devices = edit.findViewById(za.co.melsania.genesissystems.R.id.edtUSB);
        assertEquals(2, devices.getCount());
        assertEquals(usbPrinter, devices.getItemAtPosition(1));
        assertEquals(View.VISIBLE, edit.findViewById(za.co.melsania.genesissystems.R.id.vwUSB).getVisibility());
    }

    /** The Android print service as the app sees it: the documents handed to it. */
    @org.robolectric.annotation.Implements(android.print.PrintManager.class)
    public static class PrintService {
        static final List<android.print.PrintDocumentAdapter> documents = new CopyOnWriteArrayList<>();

        @org.robolectric.annotation.Implementation
        protected android.print.PrintJob print(String name, android.print.PrintDocumentAdapter adapter, android.print.PrintAttributes attributes) {
            documents.add(adapter);
            return null;
        }
    }

    /** The test print of a WEB slip printer hands its PDF to the print service, which gets the file's bytes. */
    @Test
    @org.robolectric.annotation.Config(shadows = PrintService.class)
    public void aWebPrinterTestPrintHandsThePdfToThePrintService() throws Exception {
        DevPeripheral office = new DevPeripheral("WEB1", "Office printer");
        office.DEVICE_TYPE = "PRINTER";
        office.COM_TYPE = "WEB";
        office.SEQ = 1;
        DevPeripheral counter = new DevPeripheral("NET1", "Counter printer");
        counter.DEVICE_TYPE = "PRINTER";
        counter.COM_TYPE = "NET";
        counter.SEQ = 2;
        fx.myDB.updatePeripheral(office);
        fx.myDB.updatePeripheral(counter);
        fx.myDB.updateAppParam("SYS", "SYS", 1200, "WEB1");
        View printers = settingsPage(za.co.melsania.genesissystems.R.id.btnPrinters);

        // No cage printer chosen: refused.
        printers.findViewById(za.co.melsania.genesissystems.R.id.btnTestCage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) texts(d.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("Please select a valid printer."));
        assertTrue(PrintService.documents.isEmpty());

        printers.findViewById(za.co.melsania.genesissystems.R.id.btnTestSlip).performClick();
        waitFor(() -> !PrintService.documents.isEmpty());
        assertEquals(1, PrintService.documents.size());

        // The print framework lays the document out, then has it written to its spool file.
        android.print.PrintDocumentAdapter document = PrintService.documents.get(0);
        android.print.PrintAttributes a4 = new android.print.PrintAttributes.Builder()
                .setMediaSize(android.print.PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new android.print.PrintAttributes.Resolution("300", "300 dpi", 300, 300))
                .setMinMargins(android.print.PrintAttributes.Margins.NO_MARGINS).build();
        android.print.PrintDocumentInfo[] laidOut = new android.print.PrintDocumentInfo[1];
        document.onStart();
        document.onLayout(null, a4, new android.os.CancellationSignal(), new android.print.PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(android.print.PrintDocumentInfo info, boolean changed) {
                laidOut[0] = info;
            }
        }, null);
        assertNotNull(laidOut[0]);
        assertEquals(android.print.PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, laidOut[0].getContentType());
        File spool = new File(fx.ctx.getCacheDir(), "spool.pdf");
        List<String> outcome = new ArrayList<>();
        // The adapter closes the descriptor's stream itself when it has written.
        android.os.ParcelFileDescriptor out = android.os.ParcelFileDescriptor.open(spool, android.os.ParcelFileDescriptor.MODE_WRITE_ONLY
                | android.os.ParcelFileDescriptor.MODE_CREATE | android.os.ParcelFileDescriptor.MODE_TRUNCATE);
        document.onWrite(new android.print.PageRange[]{android.print.PageRange.ALL_PAGES}, out, new android.os.CancellationSignal(),
                new android.print.PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(android.print.PageRange[] pages) {
                        outcome.add("finished " + java.util.Arrays.toString(pages));
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        outcome.add("failed " + error);
                    }
                });
        document.onFinish();
        assertEquals(List.of("finished " + java.util.Arrays.toString(new android.print.PageRange[]{android.print.PageRange.ALL_PAGES})), outcome);
        byte[] source = java.nio.file.Files.readAllBytes(new File(fx.ctx.getCacheDir(), "printer_test.pdf").toPath());
        assertTrue(source.length > 0);
        org.junit.Assert.assertArrayEquals(source, java.nio.file.Files.readAllBytes(spool.toPath()));
        String text = pdfText(spool);
        assertTrue(text, text.contains("PRINTER TEST"));
    }

    /** A stock item with its selling price (incl.) and what is on hand in warehouse 01. */
    private void item(String code, String description, double incl, double onHand) {
        za.co.melsania.genesissystems.control.db.stockDB stk = za.co.melsania.genesissystems.control.db.stockDB.getInstance(fx.ctx);
        za.co.melsania.genesissystems.model.STKMaster m = new za.co.melsania.genesissystems.model.STKMaster();
        m.CO = TillFixture.CO;
        m.BRANCH = TillFixture.BRANCH;
        m.STOCKCODE = code;
        m.DESCRIPTION1 = description;
        m.STATUS = "A";
        m.STOCKTYPE = "N";
        m.UNITS = 1;
        stk.updateSTKMaster(m);
        za.co.melsania.genesissystems.model.STKPrice p = new za.co.melsania.genesissystems.model.STKPrice();
        p.CO = TillFixture.CO;
        p.BRANCH = TillFixture.BRANCH;
        p.STOCKCODE = code;
        p.PRICECODE = "01";
        p.INCL = incl;
        p.EXCL = Math.round(incl / 1.15 * 100) / 100.0;
        stk.updateSTKPrice(p);
        za.co.melsania.genesissystems.model.STKBalance b = new za.co.melsania.genesissystems.model.STKBalance();
        b.CO = TillFixture.CO;
        b.BRANCH = TillFixture.BRANCH;
        b.STOCKCODE = code;
        b.WH = "01";
        b.Onhand = onHand;
        stk.updateSTKBalance(b);
    }

    private double trolleyTotal() {
        double sum = 0;
        for (za.co.melsania.genesissystems.model.TrolleyItem line : za.co.melsania.standalonetill.control.SQLliteDB.getInstance(fx.ctx).getTrolleyItems("ASC", false)) sum += line.LineTotal;
        return sum;
    }

    /** A cash sale of two items parked from the sale screen (SaveParkSale): header, lines and upload trigger saved, the park slip printed. */
    @Test
    public void aSaleParkedFromTheSaleScreenIsSavedWithItsLinesAndPrinted() throws Exception {
        za.co.melsania.genesissystems.model.SysTxTp cashSale = new za.co.melsania.genesissystems.model.SysTxTp();
        cashSale.ModCode = "POS";
        cashSale.TxTp = "POSCSH";
        cashSale.TxTpDesc = "Cash Sale";
        cashSale.DrCr = "D";
        fx.myDB.updateSysTxtp(cashSale);
        za.co.melsania.genesissystems.model.SysUser cashier = fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, TillFixture.USER);
        cashier.DEFWH = "01";
        fx.myDB.updateSysUser(cashier);
        za.co.melsania.genesissystems.model.DEBMaster cash = new za.co.melsania.genesissystems.model.DEBMaster();
        cash.CO = TillFixture.CO;
        cash.Branch = TillFixture.BRANCH;
        cash.DefBranch = TillFixture.BRANCH;
        cash.Account = "CASH";
        cash.Name = "Cash Customer";
        cash.Status = "O";
        cash.Salesrep = "GEN";
        za.co.melsania.genesissystems.control.db.accountDB.getInstance(fx.ctx).updateDEBMaster(cash);
        fx.prefs().edit().putString("DEFACCOUNT", "CASH").commit();
        item("BREAD01", "White Bread", 15.00, 20);
        item("MILK02", "Full Cream Milk", 18.50, 30);
        fx.signIn(2, 48);
        Activity main = dashboard();

        tapTile(main, "CASH_SALE");
        Intent next = null;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) next = i;
        }
        assertNotNull(next);
        za.co.melsania.standalonetill.views.TerminalActivity sale = start(za.co.melsania.standalonetill.views.TerminalActivity.class, next);
        waitFor(() -> sale.curDocument != null);
        double[] total = {0};
        for (String code : new String[]{"BREAD01", "MILK02", "MILK02"}) {
            total[0] += code.equals("BREAD01") ? 15.00 : 18.50;
            android.widget.EditText scan = sale.findViewById(R.id.edtStockcode);
            scan.setText(code);
            scan.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
            waitFor(() -> Math.abs(trolleyTotal() - total[0]) < 0.001);
        }
        assertEquals(2, za.co.melsania.standalonetill.control.SQLliteDB.getInstance(fx.ctx).getTrolleyItems("ASC", false).size());

        sale.findViewById(R.id.btnDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(R.id.btnPark);
        waitFor(() -> SettingsJobsTest.dialogWith(R.id.btn1) != null);
        clickInDialog(R.id.btn1);
        waitFor(() -> printed.size() == 1);

        za.co.melsania.genesissystems.control.db.documentDB docs = za.co.melsania.genesissystems.control.db.documentDB.getInstance(fx.ctx);
        List<za.co.melsania.genesissystems.model.DOCHeader> parked = docs.getParkDOCHeaders();
        assertEquals(1, parked.size());
        za.co.melsania.genesissystems.model.DOCHeader park = parked.get(0);
        assertEquals("POSCSH", park.TXTP);
        assertEquals(52.00, park.TotalIncl, 0.001);
        List<za.co.melsania.genesissystems.model.DOCDetails> lines = docs.getParkDOCDetails(park.CO, park.BRANCH, park.TXTP, park.DocNo);
        assertEquals(2, lines.size());
        boolean queued = false;
        for (za.co.melsania.genesissystems.model.AppTrigger t : fx.myDB.getAppTriggers_All("0")) {
            queued |= "PARKSALES".equals(t.TASK) && park.DocNo.equals(t.DOCNO);
        }
        assertTrue("the parked sale is queued for the server", queued);
        String slip = printed.get(0);
        assertTrue(slip, slip.contains("*** PARK SALE ***"));
        assertTrue(slip, slip.contains("Park No. :\u001bE\u0001" + park.DocNo));
        assertTrue(slip, slip.contains("37.00"));
    }

    /** A new stock take batch from its tile is posted (SaveStockTake) once it has details. */
    @Test
    public void aNewStockTakeBatchIsPostedOnceItHasDetails() throws Exception {
        fx.grant("STK", 71);
        fx.myDB.updateAppParam("SYS", "SYS", 941, "Y");
        fx.signIn();
        Activity main = dashboard();

        tapTile(main, "STOCKTAKE");
        Intent next = null;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) next = i;
        }
        assertNotNull(next);
        assertEquals(za.co.melsania.standalonetill.views.stk.NewStockTakeActivity.class.getName(), next.getComponent().getClassName());
        Activity batch = start(za.co.melsania.standalonetill.views.stk.NewStockTakeActivity.class, next);
        waitFor(() -> ((android.widget.Spinner) batch.findViewById(R.id.spCountMethod)).getSelectedItem() != null);
        za.co.melsania.genesissystems.control.db.documentDB docs = za.co.melsania.genesissystems.control.db.documentDB.getInstance(fx.ctx);

        // No details: refused, nothing saved.
        batch.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) texts(d.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("Please Enter Details"));
        assertTrue(docs.searchSTKSTakeHeads(TillFixture.CO, TillFixture.BRANCH, new String[]{"O"}, "", new java.util.HashMap<>(), 1, 10).isEmpty());

        ((android.widget.TextView) batch.findViewById(R.id.edtDetails)).setText("Month end count");
        batch.findViewById(R.id.btnOk).performClick();
        waitFor(batch::isFinishing);

        assertTrue(batch.isFinishing());
        assertTrue(shadowOf(batch).getResultIntent().getBooleanExtra("OPENSTKCOUNT", false));
        List<za.co.melsania.genesissystems.model.STKSTakeHead> open = docs.searchSTKSTakeHeads(TillFixture.CO, TillFixture.BRANCH, new String[]{"O"}, "", new java.util.HashMap<>(), 1, 10);
        assertEquals(1, open.size());
        assertEquals("Month end count", open.get(0).Details);
        assertTrue(open.get(0).BatchNo > 0);
        String batchNo = String.valueOf(open.get(0).BatchNo);
        boolean queued = false;
        for (za.co.melsania.genesissystems.model.AppTrigger t : fx.myDB.getAppTriggers_All("0")) {
            queued |= "STKCOUNT".equals(t.TASK) && java.util.Arrays.asList(t.PARAM_1, t.PARAM_2, t.PARAM_3, t.PARAM_4, t.PARAM_5, t.PARAM_6, t.PARAM_7).contains(batchNo);
        }
        assertTrue("the batch is queued for the server", queued);
    }

    /** Text typed on the keyboard the form opened, and OK. */
    private static void typeOnKeyboard(String text) {
        androidx.appcompat.app.AlertDialog keyboard = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) keyboard.getCurrentFocus()).setText(text);
        keyboard.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A gift voucher from the VOUCHER tile keeps the ID number typed for it: on the server, in documentDB and its slip printed. */
    @Test
    public void aGiftVoucherFromTheVoucherTileKeepsItsIdNumber() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 981, "Y");
        fx.signIn(44);
        Activity main = dashboard();

        tapTile(main, "VOUCHER");
        clickInDialog(za.co.melsania.genesissystems.R.id.btn2);
        // The form opens on the name keyboard, which goes on to phone and amount.
        typeOnKeyboard("THABO MOKOENA");
        typeOnKeyboard("0821234567");
        typeOnKeyboard("250");
        // The ID number's own keyboard (its field is hidden by StartGiftVoucher), then phone and amount again.
        SettingsJobsTest.dialogWith(R.id.txtID).findViewById(R.id.txtID).performClick();
        typeOnKeyboard("8501015800088");
        typeOnKeyboard("0821234567");
        typeOnKeyboard("250");
        clickInDialog(R.id.btnSubmit);
        waitFor(() -> printed.size() == 1);

        com.google.gson.JsonArray sent = fx.server.rows("POSVoucher");
        assertEquals(1, sent.size());
        com.google.gson.JsonObject onServer = sent.get(0).getAsJsonObject();
        assertEquals("8501015800088", onServer.get("IDNO").getAsString());
        String voucherNo = onServer.get("VOUCHERNO").getAsString();
        za.co.melsania.genesissystems.model.POSVoucher kept = za.co.melsania.genesissystems.control.db.documentDB.getInstance(fx.ctx)
                .getPOSVoucher(TillFixture.CO, TillFixture.BRANCH, voucherNo);
        assertEquals("8501015800088", kept.IDNO);
        assertEquals("THABO MOKOENA", kept.NAME);
        assertEquals(250, kept.AMOUNT, 0.001);
        String slip = printed.get(0);
        assertTrue(slip, slip.contains("Voucher No. : \u001bE\u0001" + voucherNo));
        assertTrue(slip, slip.contains("Name : \u001bE\u0001THABO MOKOENA"));
    }

    /** Deleting the only parked sale of the last page reloads the page before it, not an empty page past the end. */
    @Test
    public void deletingTheOnlyParkedSaleOfTheLastPageShowsThePageBefore() throws Exception {
        za.co.melsania.genesissystems.control.db.documentDB docs = za.co.melsania.genesissystems.control.db.documentDB.getInstance(fx.ctx);
        // Eleven parked sales: ten on page 1, one on page 2.
        for (int n = 1; n <= 11; n++) {
            za.co.melsania.genesissystems.model.DOCHeader h = new za.co.melsania.genesissystems.model.DOCHeader();
            h.CO = TillFixture.CO;
            h.BRANCH = TillFixture.BRANCH;
            h.TXTP = "POSCSH";
            h.DocNo = "P" + n;
            h.TillNo = "1";
            h.Account = "CASH";
            h.Name = "Parked " + n;
            h.TranDate = GENESIS.dateFormat.format(new java.util.Date());
            h.TranTime = GENESIS.timeFormat.format(new java.util.Date());
            h.Status = "A";
            h.DTOUser = TillFixture.USER;
            docs.updateParkDOCHeader(h, false);
        }
        fx.signIn(33);
        Activity main = dashboard();

        tapTile(main, "ADMIN");
        clickInDialog(R.id.btnReprint);
        Activity docsScreen = start(za.co.melsania.standalonetill.views.DOCsActivity.class, shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        docsScreen.findViewById(R.id.btnParkSales).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = docsScreen.findViewById(R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        android.view.ViewGroup pager = docsScreen.findViewById(R.id.pagePager);
        View pageTwo = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("2".contentEquals(((android.widget.Button) pager.getChildAt(i)).getText())) pageTwo = pager.getChildAt(i);
        }
        assertNotNull(pageTwo);
        pageTwo.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog(R.id.btnYes);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(10, docs.getParkDOCHeaders().size());
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
