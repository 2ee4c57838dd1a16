package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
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
import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.POSCashier;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.views.PostPickupActivity;
import za.co.melsania.genesissystems.views.TillHistoryActivity;
import za.co.melsania.genesissystems.views.TillPickUpsActivity;
import za.co.melsania.genesissystems.views.selects.SelectTillActivity;
import za.co.melsania.standalonetill.views.CloseTillActivity;
import za.co.melsania.standalonetill.views.LockActivity;
import za.co.melsania.standalonetill.views.OpenTillActivity;
import za.co.melsania.standalonetill.views.selects.SelectCashierActivity;

/**
 * The till session and cash office jobs, each started from the
 * dashboard of a signed-in cashier, with the slip printer pointed at a socket on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class TillSessionJobsTest {

    private TillFixture fx;
    private ServerSocket printer;
    private final ExecutorService printerThread = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        fx.register();
        printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        listen();
    }

    @After
    public void tearDown() throws Exception {
        fx.stop();
        printer.close();
        printerThread.shutdownNow();
    }

    // ------------------------------------------------------------------ helpers

    /** Waits, running the main looper, until done, for at most 2400 steps of 25 ms (the app works on its own threads; a loaded machine may take a while). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 2400);
    }

    /** Waits as above for at most the given number of 25 ms steps. */
    private static void waitFor(BooleanSupplier done, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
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

    /** Everything the printer received so far, over all its connections. */
    private final StringBuffer printed = new StringBuffer();

    private void listen() {
        printerThread.submit(() -> {
            while (!printer.isClosed()) {
                try (Socket client = printer.accept(); InputStream in = client.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) printed.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
                } catch (java.io.IOException ignored) {
                }
            }
            return null;
        });
    }

    /** What the printer received once it holds each given text (the print queue runs in WorkManager, which also posts to the main looper; a loaded machine may take a while). */
    private String printed(String... parts) throws Exception {
        waitFor(() -> java.util.Arrays.stream(parts).allMatch(part -> printed.indexOf(part) >= 0));
        return printed.toString();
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

    /** Rows of a query, each as its values joined by "|". */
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
        }, 200);
        return main;
    }

    /** The newest dialog on show that holds the given view. */
    private static Dialog dialogWith(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog with view " + id);
    }

    /** The newest dialog on show with the given title. */
    private static Dialog dialogTitled(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView t = shown.get(i).findViewById(R.id.title);
            if (shown.get(i).isShowing() && t != null && String.valueOf(t.getText()).equals(title)) return shown.get(i);
        }
        throw new AssertionError("no dialog titled " + title);
    }

    private static String message(Dialog d) {
        return String.valueOf(((TextView) d.findViewById(R.id.message)).getText());
    }

    /** The row of a list at the given position, laid out. */
    private static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickRow(androidx.recyclerview.widget.RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** The row of a till list whose title starts with the till number. */
    private static android.view.View tillRow(androidx.recyclerview.widget.RecyclerView list, String tillNo) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View row = row(list, i);
            if (String.valueOf(((TextView) row.findViewById(R.id.txtTitle)).getText()).startsWith(tillNo + " ")) return row;
        }
        throw new AssertionError("no row of till " + tillNo);
    }

    /** Clicks the dashboard tile of the given code. */
    private static void tile(MainActivity main, String code) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.lstDashboard);
        // The tiles are built on another thread, and shown once all are built.
        waitFor(() -> {
            try {
                return list.getAdapter() != null && tiles(main).contains(code);
            } catch (Exception buildingYet) {
                return false;
            }
        });
        clickRow(list, tiles(main).indexOf(code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Admin tile, then the cash-up manager in the admin menu. */
    private static void cashUpManager(MainActivity main) throws Exception {
        tile(main, "ADMIN");
        dialogWith(R.id.btnCashUpManager).findViewById(R.id.btnCashUpManager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Another till of the branch with the given cash-up and status, float 100, opened today. */
    private void otherTill(String no, long cashUpNo, String status) {
        POSTillMaster t = new POSTillMaster();
        t.CO = TillFixture.CO;
        t.Branch = TillFixture.BRANCH;
        t.TILLNO = no;
        t.NAME = "Till " + no;
        t.STATUS = status;
        t.CASHUPNO = cashUpNo;
        t.OPENFLOAT = 100;
        t.DATEOPEN = GENESIS.dateFormat.format(new java.util.Date());
        fx.myDB.updatePOSTillMaster(t);
    }

    /** A pay-out (or pay-in) row of till 1's cash-up 5 on the server. */
    private void serverPayout(String docNo, String txtp, double amount) throws Exception {
        fx.server.seed("POSPAYOUTS", "{\"CO\":\"01\",\"BRANCH\":\"001\",\"TILLNO\":\"1\",\"DOCNO\":\"" + docNo + "\",\"TXTP\":\"" + txtp + "\",\"PAYOUTCODE\":\"CLN\","
                + "\"PAYDATE\":\"\",\"PAYTIME\":\"\",\"PAYEE\":\"Joe\",\"DETAILS\":\"\",\"REFERENCE\":\"\",\"SUPERVISOR\":\"\",\"AMOUNT\":" + amount + ",\"VATAMOUNT\":0,"
                + "\"GLACNO\":\"\",\"SAPGLACNO\":\"\",\"DTODATE\":\"\",\"DTOTIME\":\"\",\"DTOUSER\":\"\",\"DTOMACID\":\"\",\"CashupNo\":5,\"GRVNo\":0}");
    }

    /** Runs Import Stats from the menu of till 1's stats screen the given number of times; the till afterwards. */
    private POSTillMaster importStats(int times) throws Exception {
        Intent intent = new Intent(fx.ctx, za.co.melsania.genesissystems.views.TillStatsActivity.class);
        intent.putExtra("POSTILLMASTER", fx.myDB.getPOSTillMaster(TillFixture.CO, TillFixture.BRANCH, "1"));
        intent.putExtra("TYPE", "PAYOUTS");
        Activity stats = Robolectric.buildActivity(za.co.melsania.genesissystems.views.TillStatsActivity.class, intent).setup().get();
        for (int run = 1; run <= times; run++) {
            stats.findViewById(za.co.melsania.genesissystems.R.id.btnMenu).performClick();
            dialogWith(za.co.melsania.genesissystems.R.id.btn1).findViewById(za.co.melsania.genesissystems.R.id.btn1).performClick();
            waitFor(() -> {
                try {
                    return !message(dialogWith(R.id.message)).isEmpty();
                } catch (AssertionError e) {
                    return false;
                }
            });
            Dialog done = dialogWith(R.id.message);
            assertTrue(message(done), message(done).startsWith("Done"));
            done.dismiss();
        }
        return fx.myDB.getPOSTillMaster(TillFixture.CO, TillFixture.BRANCH, "1");
    }

    /** Import Stats run twice for a cash-up with one pay-out on the server takes it off the till's cash once. */
    @Test
    public void importingTillStatsTwiceCountsAServerPayoutOnce() throws Exception {
        fx.signIn();
        serverPayout("P1", "POSDBP", 40);
        POSTillMaster till = importStats(2);
        assertEquals(40.0, till.PAYOUTS, 0.001);
        assertEquals(-40.0, till.CASH, 0.001);
    }

    /** Import Stats for a cash-up with a pay-in on the server puts it into the till's cash. */
    @Test
    public void importingTillStatsAddsAServerPayInToTheCash() throws Exception {
        fx.signIn();
        serverPayout("R1", "POSDBR", 30);
        POSTillMaster till = importStats(1);
        assertEquals(-30.0, till.PAYOUTS, 0.001);
        assertEquals(30.0, till.CASH, 0.001);
    }

    /** The pay-out reason codes (code group POSCPC), each posted to its own GL account. */
    private void payoutCodes() {
        for (String[] c : new String[][]{{"CLN", "Cleaning", "7100"}, {"FUEL", "Fuel", "7200"}}) {
            SysCodeMaster code = new SysCodeMaster(TillFixture.CO, "POSCPC", c[0]);
            code.DESCRIPTION = c[1];
            code.GLAccNo = c[2];
            code.GLSUBACCNO = "";
            code.ALLOWVAT = "N";
            fx.myDB.updateSysCodeMaster(code);
        }
        // 911: ask for the slip after a pay-out; company parameter 20: post it to GL.
        fx.myDB.updateAppParam("SYS", "SYS", 911, "Y");
        fx.myDB.updateSysParameter(TillFixture.CO, "", "", 20, "Y");
    }

    /** Fills the pay-out/pay-in dialog (second reason code) and submits it. */
    private static void submitPayment(Dialog pay, String payee, String ref, String amount) {
        ((android.widget.Spinner) pay.findViewById(R.id.spType)).setSelection(1);
        ((TextView) pay.findViewById(R.id.txtPayee)).setText(payee);
        ((TextView) pay.findViewById(R.id.txtRef)).setText(ref);
        ((TextView) pay.findViewById(R.id.txtAmount)).setText(amount);
        pay.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void cashier(String no, String name) {
        POSCashier c = new POSCashier();
        c.CO = TillFixture.CO;
        c.BRANCH = TillFixture.BRANCH;
        c.EMPLNO = no;
        c.EMPLNAME = name;
        c.STATUS = "A";
        fx.myDB.updatePOSCashier(c);
    }

    // ------------------------------------------------------------------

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
        two.STATUS = "X";
        two.CASHUPNO = 9;
        two.UNLOCKKEY = "62222";
        two.DATEOPEN = GENESIS.dateFormat.format(new java.util.Date());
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
        assertEquals("2", ((POSTillMaster) result.getSerializableExtra("POSTillMaster")).TILLNO);
        assertEquals(GENESIS.DEVICE_ID, fx.myDB.getSysTillReg_Till(TillFixture.CO, TillFixture.BRANCH, "2").TillMacID);
        assertEquals("O", till("2").STATUS);
        assertEquals(List.of("|2|" + GENESIS.DEVICE_ID), triggers("TILLREG"));
        assertEquals(List.of("|2|9"), triggers("TILL"));

        // Handed back, the dashboard works on the unlocked till.
        assertTrue(text(main, R.id.txtTitle), text(main, R.id.txtTitle).contains("[1]"));
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, result);
        waitFor(() -> text(main, R.id.txtTitle).contains("[2]"));
        assertTrue(text(main, R.id.txtTitle), text(main, R.id.txtTitle).contains("[2]"));
    }

    // ------------------------------------------------------------------

    @Test
    public void openAClosedTillWithAFloatPrintsTheTillCheck() throws Exception {
        slipPrinter();
        fx.signIn(3);
        POSTillMaster one = till("1");
        one.STATUS = "C";
        one.CASHUPNO = 0;
        fx.myDB.updatePOSTillMaster(one);
        cashier("C1", "Ben");
        cashier("C2", "Cara");
        // 988: print the till check; company parameter 20 and setting 1011: post the float to GL 8400.
        fx.myDB.updateAppParam("SYS", "SYS", 988, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 1011, "8400");
        fx.myDB.updateSysParameter(TillFixture.CO, "", "", 20, "Y");
        MainActivity main = dashboard();

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenTillActivity.class.getName(), next.getComponent().getClassName());
        OpenTillActivity open = Robolectric.buildActivity(OpenTillActivity.class, next).setup().get();
        waitFor(() -> text(open, R.id.btnCashier).contains("Select Cashier"));
        open.findViewById(R.id.btnOk).performClick();
        assertTrue(message(dialogWith(R.id.message)).startsWith("Whoops, Select Valid Cashier"));

        open.findViewById(R.id.btnCashier).performClick();
        Intent pick = shadowOf(open).getNextStartedActivity();
        SelectCashierActivity picker = Robolectric.buildActivity(SelectCashierActivity.class, pick).setup().get();
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        clickRow(list, 1);
        shadowOf(open).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ((EditText) open.findViewById(R.id.edtOpenFloat)).setText("350.00");
        open.findViewById(R.id.btnOk).performClick();
        waitFor(open::isFinishing);

        assertEquals("707", shadowOf(open).getResultIntent().getStringExtra("Status"));
        POSTillMaster opened = till("1");
        assertEquals("O", opened.STATUS);
        assertEquals(350.0, opened.OPENFLOAT, 0.001);
        assertEquals("C2", opened.CASHIERID);
        assertEquals(GENESIS.DEVICE_ID, opened.OTLLICKEY);
        assertTrue(opened.CASHUPNO > 0);
        String no = String.valueOf(opened.CASHUPNO);
        assertEquals(List.of("O|" + no, "N|" + no), rows(fx.myDB, "SELECT FUNCTIONCODE, CASHUPNO FROM POSTillAudit WHERE TILLNO='1' ORDER BY RECID"));
        assertEquals(List.of("POSTLO|1|" + opened.DATEOPEN), triggers("TILLOPEN"));
        assertEquals(List.of("|1|" + GENESIS.DEVICE_ID), triggers("TILLREG"));
        assertEquals(1, triggers("GL").size());
        assertEquals(List.of("8400|D|350"), rows(documentDB.getInstance(fx.ctx), "SELECT GLAccNo, DrCr, Amount FROM GLGAccTxans WHERE DocNo=?", no));
        String slip = printed("TILL CHECK", "350.00", "\u001Bp");
        assertTrue(slip, slip.contains("350.00"));
        assertTrue(slip, slip.contains("\u001Bp"));
    }

    // ------------------------------------------------------------------

    @Test
    public void closeTheOpenTillFromTheCashUpManagerCountsPrintsAndRefusesASecondClose() throws Exception {
        fx.grant("COF", 1);
        slipPrinter();
        fx.signIn(33);
        POSTillMaster one = till("1");
        one.OPENFLOAT = 200;
        fx.myDB.updatePOSTillMaster(one);
        // Company parameter 20 and setting 1011: the till's value is posted to GL 8400 on close.
        fx.myDB.updateAppParam("SYS", "SYS", 1011, "8400");
        fx.myDB.updateSysParameter(TillFixture.CO, "", "", 20, "Y");
        MainActivity main = dashboard();

        cashUpManager(main);
        dialogWith(R.id.btnCloseTilL).findViewById(R.id.btnCloseTilL).performClick();
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CloseTillActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(false, next.getBooleanExtra("BLIND_CASHUP", true));
        CloseTillActivity close = Robolectric.buildActivity(CloseTillActivity.class, next).setup().get();
        waitFor(() -> text(close, R.id.edtCashupNo).equals("5"));
        setText(close, R.id.edt100Rands, "3");
        setText(close, R.id.edt50Rands, "1");
        setText(close, R.id.edtCloseFloat, "200");
        close.findViewById(R.id.btnOk).performClick();
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        dialogWith(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(close::isFinishing);

        assertEquals("707", shadowOf(close).getResultIntent().getStringExtra("Status"));
        assertEquals(List.of("3|100 Rands", "1|50 Rands"), rows(fx.myDB,
                "SELECT COIN_COUNT, COIN_DESCRIPTION FROM POSTillCount WHERE CASHUPNO=5 AND COIN_COUNT>0 ORDER BY COIN_COUNT DESC"));
        assertEquals(11, rows(fx.myDB, "SELECT * FROM POSTillCount WHERE CASHUPNO=5").size());
        assertEquals(List.of("C|350|200"), rows(fx.myDB, "SELECT STATUS, CASHCOUNT, CLOSEFLOAT FROM POSTillHistory WHERE TILLNO='1' AND CASHUPNO=5"));
        POSTillMaster closed = till("1");
        assertEquals("C", closed.STATUS);
        assertEquals(0, closed.CASHUPNO);
        assertEquals(List.of("|1|5"), triggers("TILLCLOSE"));
        assertEquals(List.of("||" + GENESIS.DEVICE_ID), triggers("TILLREG"));
        assertEquals(List.of("POSCUP|5|"), triggers("GL").stream().map(t -> t.substring(0, t.lastIndexOf('|') + 1)).collect(java.util.stream.Collectors.toList()));
        assertEquals(List.of("8400|C|200"), rows(documentDB.getInstance(fx.ctx), "SELECT GLAccNo, DrCr, Amount FROM GLGAccTxans WHERE DocNo='5'"));
        String slip = printed("350.00", "TILL");
        assertTrue(slip, slip.contains("TILL"));

        Robolectric.buildActivity(CloseTillActivity.class, next).setup();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.message) != null
                && String.valueOf(((TextView) d.findViewById(R.id.message)).getText()).startsWith("Till is Closed")));
        assertTrue(message(dialogWith(R.id.message)).startsWith("Till is Closed"));
    }

    @Test
    public void closingATillAfterPayOutsAndPayInsWithCentsSavesTheExactNetPayOuts() throws Exception {
        fx.grant("COF", 1);
        slipPrinter();
        fx.signIn(33, 93, 96);
        POSTillMaster one = till("1");
        one.OPENFLOAT = 500;
        fx.myDB.updatePOSTillMaster(one);
        payoutCodes();
        for (int setting : new int[]{925, 965, 966}) fx.myDB.updateAppParam("SYS", "SYS", setting, "Y");
        MainActivity main = dashboard();

        for (String[] p : new String[][]{{"PAY-OUT", "35.90"}, {"PAY-OUT", "212.40"}, {"PAY-IN", "150.00"}, {"PAY-IN", "60.25"}}) {
            tile(main, p[0]);
            submitPayment(dialogWith(R.id.btnSubmit), "Joe", "R1", p[1]);
            dialogTitled("Receipt").findViewById(R.id.btnNo).performClick();
        }
        cashUpManager(main);
        dialogWith(R.id.btnCloseTilL).findViewById(R.id.btnCloseTilL).performClick();
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        CloseTillActivity close = Robolectric.buildActivity(CloseTillActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> text(close, R.id.edtCashupNo).equals("5"));
        setText(close, R.id.edtCloseFloat, "500");
        close.findViewById(R.id.btnOk).performClick();
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        dialogWith(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(close::isFinishing);

        // 35.90 + 212.40 paid out less 150.00 + 60.25 paid in.
        assertEquals(38.05, Double.parseDouble(rows(fx.myDB, "SELECT PAYOUTS FROM POSTillHistory WHERE TILLNO='1' AND CASHUPNO=5").get(0)), 0.0001);
    }

    // ------------------------------------------------------------------

    @Test
    public void cashUpManagerBlindClosesATillPickedFromTheOpenTills() throws Exception {
        fx.grant("COF", 1);
        fx.signIn(33);
        otherTill("2", 9, "O");
        otherTill("3", 0, "C");
        // 950: the manager offers the blind close.
        fx.myDB.updateAppParam("SYS", "SYS", 950, "Y");
        MainActivity main = dashboard();

        cashUpManager(main);
        Dialog manager = dialogWith(R.id.btnCloseTilLBlind);
        assertEquals(android.view.View.GONE, manager.findViewById(R.id.btnCloseTilL).getVisibility());
        manager.findViewById(R.id.btnCloseTilLBlind).performClick();
        dialogWith(R.id.btnNo).findViewById(R.id.btnNo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectTillActivity.class.getName(), pick.getComponent().getClassName());
        SelectTillActivity picker = Robolectric.buildActivity(SelectTillActivity.class, pick).setup().get();
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null);
        // The closed till 3 is not offered.
        assertEquals(2, list.getAdapter().getItemCount());
        tillRow(list, "2").performClick();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CloseTillActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("BLIND_CASHUP", false));
        CloseTillActivity close = Robolectric.buildActivity(CloseTillActivity.class, next).setup().get();
        waitFor(() -> text(close, R.id.edtCashupNo).equals("9"));
        setText(close, R.id.edt20Rands, "4");
        close.findViewById(R.id.btnOk).performClick();
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        waitFor(close::isFinishing);

        assertEquals("707", shadowOf(close).getResultIntent().getStringExtra("Status"));
        assertEquals(List.of("2|C|80"), rows(fx.myDB, "SELECT TILLNO, STATUS, CASHCOUNT FROM POSTillHistory WHERE CASHUPNO=9"));
        assertEquals(List.of("|2|9"), triggers("TILLCLOSE"));
        assertEquals("C", till("2").STATUS);
        assertEquals("O", till("1").STATUS);
    }

    // ------------------------------------------------------------------

    @Test
    public void autoCloseThenMailTheTillReportQueuesAMail() throws Exception {
        fx.grant("COF", 1);
        fx.signIn(33);
        POSTillMaster one = till("1");
        one.OPENFLOAT = 150;
        fx.myDB.updatePOSTillMaster(one);
        SysBranch branch = new SysBranch();
        branch.CO = TillFixture.CO;
        branch.Branch = TillFixture.BRANCH;
        branch.BRName = "Corner Shop";
        branch.BREmail = "";
        fx.myDB.updateSysBranch(branch);
        // 106: automatic cash-up.
        fx.myDB.updateAppParam("SYS", "SYS", 106, "Y");
        MainActivity main = dashboard();

        cashUpManager(main);
        dialogWith(R.id.btnAutoClose).findViewById(R.id.btnAutoClose).performClick();
        waitFor(() -> {
            try {
                return dialogWith(R.id.btn3) != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        assertEquals(List.of("C|150|150"), rows(fx.myDB, "SELECT STATUS, CASHCOUNT, CLOSEFLOAT FROM POSTillHistory WHERE TILLNO='1' AND CASHUPNO=5"));
        assertEquals(List.of("|1|5"), triggers("TILLCLOSE"));
        dialogWith(R.id.btn3).findViewById(R.id.btn3).performClick();
        Dialog mail = dialogWith(R.id.txtTo);
        mail.findViewById(R.id.button).performClick();
        assertEquals("Please enter to address(s)", String.valueOf(((TextView) mail.findViewById(R.id.txtTo)).getError()));
        assertEquals(0, rows(fx.myDB, "SELECT * FROM MailTrigger").size());

        ((TextView) mail.findViewById(R.id.txtTo)).setText("owner@cornershop.test");
        mail.findViewById(R.id.button).performClick();
        waitFor(() -> {
            try {
                return !rows(fx.myDB, "SELECT * FROM MailTrigger").isEmpty() && main.isFinishing();
            } catch (Exception e) {
                return false;
            }
        });

        List<String> queued = rows(fx.myDB, "SELECT TASK, DOCNO, ACCOUNT, MAIL_TO, MAIL_SUBJECT, STATUS FROM MailTrigger");
        assertEquals(List.of("CASHUP_REPORT|5|1|owner@cornershop.test|Cashup Report #5[1]|0"), queued);
        // The cash-up report as PDF and as sheets, attached to the mail.
        String pdf = rows(fx.myDB, "SELECT PARAM_1 FROM MailTrigger").get(0);
        assertTrue(pdf, pdf.endsWith("CASHUP_5.pdf") && new java.io.File(pdf).length() > 0);
        String sheets = rows(fx.myDB, "SELECT PARAM_2 FROM MailTrigger").get(0);
        assertTrue(sheets, sheets.endsWith("CASHUP_5_SHEETS.xlsx") && new java.io.File(sheets).length() > 0);
        // After the report the cashier is signed out.
        assertEquals(LoaderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------

    @Test
    public void payOutFromTheTileWritesThePayoutPostsGlAndPrintsTwoSlips() throws Exception {
        slipPrinter();
        fx.signIn(93);
        POSTillMaster one = till("1");
        one.OPENFLOAT = 500;
        fx.myDB.updatePOSTillMaster(one);
        payoutCodes();
        // 925 and 965: the pay-out tile is in use.
        fx.myDB.updateAppParam("SYS", "SYS", 925, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 965, "Y");
        MainActivity main = dashboard();

        tile(main, "PAY-OUT");
        Dialog pay = dialogWith(R.id.btnSubmit);
        submitPayment(pay, "Joe's Garage", "INV77", "");
        assertEquals("Please enter amount...", String.valueOf(((TextView) pay.findViewById(R.id.txtAmount)).getError()));
        submitPayment(pay, "Joe's Garage", "INV77", "900");
        assertTrue(message(dialogWith(R.id.message)).startsWith("Whoops, you cannot pay out more cash"));
        assertTrue(rows(documentDB.getInstance(fx.ctx), "SELECT * FROM POSPayouts").isEmpty());

        submitPayment(pay, "Joe's Garage", "INV77", "120");
        dialogTitled("Receipt").findViewById(R.id.btnYes).performClick();

        List<String> payouts = rows(documentDB.getInstance(fx.ctx), "SELECT TXTP, TILLNO, CASHUPNO, PAYEE, PAYOUTCODE, AMOUNT, REFERENCE, DocNo FROM POSPayouts");
        assertEquals(1, payouts.size());
        String docNo = payouts.get(0).substring(payouts.get(0).lastIndexOf('|') + 1);
        assertEquals("POSDBP|1|5|Joe's Garage|FUEL|120|INV77|" + docNo, payouts.get(0));
        assertEquals(120.0, till("1").PAYOUTS, 0.001);
        assertEquals(List.of("POSDBP|" + docNo + "|"), triggers("PAYOUT"));
        assertEquals(1, triggers("GL").size());
        assertEquals(List.of("7200|C|120"), rows(documentDB.getInstance(fx.ctx), "SELECT GLAccNo, DrCr, Amount FROM GLGAccTxans WHERE DocNo=?", docNo));
        printed("Joe's Garage");
        // Two copies of the slip, after the drawer kick.
        waitFor(() -> printed.indexOf("PAY OUT", printed.indexOf("PAY OUT") + 1) > 0);
        String slips = printed.toString();
        assertTrue(slips, slips.indexOf("PAY OUT", slips.indexOf("PAY OUT") + 1) > 0);
        assertTrue(slips, slips.contains("\u001Bp"));
        assertTrue(slips, slips.contains("120.00"));
    }

    // ------------------------------------------------------------------

    @Test
    public void payInFromTheTileWritesAReceiptAndPrintsItsSlip() throws Exception {
        slipPrinter();
        fx.signIn(96);
        payoutCodes();
        // 925 and 966: the pay-in tile is in use.
        fx.myDB.updateAppParam("SYS", "SYS", 925, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 966, "Y");
        MainActivity main = dashboard();

        tile(main, "PAY-IN");
        Dialog pay = dialogWith(R.id.btnSubmit);
        submitPayment(pay, "", "R1", "75");
        assertEquals("Please enter payer...", String.valueOf(((TextView) pay.findViewById(R.id.txtPayee)).getError()));
        submitPayment(pay, "Owner", "R1", "75");
        dialogTitled("Receipt").findViewById(R.id.btnYes).performClick();

        List<String> payins = rows(documentDB.getInstance(fx.ctx), "SELECT TXTP, TILLNO, CASHUPNO, PAYEE, PAYOUTCODE, AMOUNT, REFERENCE FROM POSPayouts");
        assertEquals(List.of("POSDBR|1|5|Owner|FUEL|75|R1"), payins);
        String docNo = rows(documentDB.getInstance(fx.ctx), "SELECT DocNo FROM POSPayouts").get(0);
        assertEquals(List.of("POSDBR|" + docNo + "|"), triggers("PAYOUT"));
        assertEquals(1, triggers("GL").size());
        assertEquals(List.of("7200|D|75"), rows(documentDB.getInstance(fx.ctx), "SELECT GLAccNo, DrCr, Amount FROM GLGAccTxans WHERE DocNo=?", docNo));
        String slip = printed("Owner");
        assertTrue(slip, slip.contains("75.00"));
    }

    // ------------------------------------------------------------------

    @Test
    public void openDrawerFromTheAdminMenuKicksTheDrawerAndReportsAMissingPrinter() throws Exception {
        slipPrinter();
        fx.signIn(33);
        MainActivity main = dashboard();

        tile(main, "ADMIN");
        dialogWith(R.id.btnDrawer).findViewById(R.id.btnDrawer).performClick();
        assertEquals("\u001Bp\u0000\u0019x", printed("\u001Bp").substring(0, 5));
        assertTrue(printed.indexOf("\u001DV") < 0);

        printer.close();
        tile(main, "ADMIN");
        dialogWith(R.id.btnDrawer).findViewById(R.id.btnDrawer).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("Whoops, the cash drawer did not open."));
    }

    // ------------------------------------------------------------------

    /** A closed cash-up of a till in the till history. */
    private void closedCashUp(String tillNo, long cashUpNo, double cashCount) {
        POSTillMaster cashUp = new POSTillMaster();
        cashUp.CO = TillFixture.CO;
        cashUp.Branch = TillFixture.BRANCH;
        cashUp.TILLNO = tillNo;
        cashUp.NAME = "Till One";
        cashUp.CASHUPNO = cashUpNo;
        cashUp.STATUS = "C";
        cashUp.CASHCOUNT = cashCount;
        cashUp.DATECLOSE = "2026/12/01";
        fx.myDB.updatePOSTillHistory(cashUp);
    }

    /** Dashboard, cash-up manager, Till History: till 1's cash-ups listed, once loaded. */
    private androidx.recyclerview.widget.RecyclerView tillHistory() throws Exception {
        MainActivity main = dashboard();
        cashUpManager(main);
        dialogWith(R.id.btnTillHistory).findViewById(R.id.btnTillHistory).performClick();
        dialogTitled("Till History").findViewById(R.id.btnYes).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TillHistoryActivity.class.getName(), next.getComponent().getClassName());
        TillHistoryActivity history = Robolectric.buildActivity(TillHistoryActivity.class, next).setup().get();
        androidx.recyclerview.widget.RecyclerView list = history.findViewById(R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void tillHistoryFromTheCashUpManagerListsTheTillsCashUpsAndPrintsOne() throws Exception {
        slipPrinter();
        fx.grant("COF", 1, 26);
        fx.signIn(33, 28);
        closedCashUp("1", 3, 410.5);
        closedCashUp("1", 4, 275.0);
        closedCashUp("2", 7, 990.0);
        androidx.recyclerview.widget.RecyclerView list = tillHistory();
        // Only till 1's cash-ups, newest first.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).findViewById(R.id.btn3).performClick();
        dialogWith(R.id.btn7).findViewById(R.id.btn1).performClick();

        String slip = printed("410.50");
        assertTrue(slip, !slip.contains("275.00") && !slip.contains("990.00"));
    }

    @Test
    public void tillHistoryShowsEachCashUpsCardWithItsTitleAndBody() throws Exception {
        fx.grant("COF", 1, 26);
        fx.signIn(33, 28);
        closedCashUp("1", 3, 0);
        closedCashUp("1", 4, 0);
        androidx.recyclerview.widget.RecyclerView list = tillHistory();

        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            android.view.View card = row(list, i);
            TextView title = card.findViewById(R.id.txtTitle);
            TextView body = card.findViewById(R.id.txtBody);
            assertTrue(title.isShown() && title.getHeight() > 0 && String.valueOf(title.getText()).equals("1 - Till One"));
            assertTrue(body.isShown() && body.getHeight() > 0 && String.valueOf(body.getText()).contains("Cash-Up NO.: " + (4 - i)));
            assertTrue(title.getBottom() <= body.getTop());
        }
    }

    // ------------------------------------------------------------------

    @Test
    public void postPickupFromTheCashUpManagerSavesThePickupAndPrintsIt() throws Exception {
        slipPrinter();
        fx.grant("COF", 1);
        fx.signIn(33);
        POSTillMaster one = till("1");
        one.OPENFLOAT = 500;
        fx.myDB.updatePOSTillMaster(one);
        // 926: the manager offers pick-ups.
        fx.myDB.updateAppParam("SYS", "SYS", 926, "Y");
        MainActivity main = dashboard();

        cashUpManager(main);
        dialogWith(R.id.btnPickUp).findViewById(R.id.btnPickUp).performClick();
        dialogTitled("Pick-up Till").findViewById(R.id.btnYes).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TillPickUpsActivity.class.getName(), next.getComponent().getClassName());
        TillPickUpsActivity pickups = Robolectric.buildActivity(TillPickUpsActivity.class, next).setup().get();
        pickups.findViewById(R.id.btnNew).performClick();
        Intent post = shadowOf(pickups).getNextStartedActivity();
        assertEquals(PostPickupActivity.class.getName(), post.getComponent().getClassName());
        PostPickupActivity pickup = Robolectric.buildActivity(PostPickupActivity.class, post).setup().get();
        waitFor(() -> pickup.findViewById(R.id.edt200Rands) != null);

        pickup.findViewById(R.id.btnOk).performClick();
        assertTrue(message(dialogWith(R.id.message)).startsWith("There is nothing available to pick up."));
        setText(pickup, R.id.edt200Rands, "1");
        setText(pickup, R.id.edt100Rands, "1");
        setText(pickup, R.id.edt5Rands, "2");
        setText(pickup, R.id.edtRef, "BAG-12");
        pickup.findViewById(R.id.btnOk).performClick();
        dialogTitled("Pick-Up").findViewById(R.id.btnYes).performClick();
        dialogWith(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(pickup::isFinishing);

        assertEquals("707", shadowOf(pickup).getResultIntent().getStringExtra("Status"));
        assertEquals(List.of("1|5|310|300|10|BAG-12"), rows(fx.myDB, "SELECT TILLNO, CASHUPNO, CASH, PickUpNotes, PickUpCoins, REF FROM POSTillPickup"));
        assertEquals(List.of("|1|5"), rows(fx.myDB, "SELECT TXTP, PARAM_1, PARAM_2 FROM AppTrigger WHERE TASK='PICKUP'"));
        String slip = printed("310.00");
        assertTrue(slip, slip.contains("BAG-12"));
    }

    // ------------------------------------------------------------------

    @Test
    public void tillMastersFromTheFullSettingsCreateATillPrintAReportAndExportTheTills() throws Exception {
        slipPrinter();
        fx.grant("UTL", 4, 14);
        fx.grant("APP", 2);
        fx.signIn(3, 28);
        otherTill("2", 9, "O");
        MainActivity main = dashboard();

        main.findViewById(R.id.btnMenu).performClick();
        dialogWith(R.id.btnFullSettings).findViewById(R.id.btnFullSettings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(za.co.melsania.genesissystems.views.SettingsActivity.class.getName(), next.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(za.co.melsania.genesissystems.views.SettingsActivity.class, next).setup().get();
        waitFor(() -> settings.findViewById(R.id.btnTills) != null && settings.findViewById(R.id.btnTills).getVisibility() == android.view.View.VISIBLE);
        settings.findViewById(R.id.btnTills).performClick();
        waitFor(() -> settings.findViewById(R.id.lstEvents) != null
                && ((androidx.recyclerview.widget.RecyclerView) settings.findViewById(R.id.lstEvents)).getAdapter() != null);
        androidx.recyclerview.widget.RecyclerView tills = settings.findViewById(R.id.lstEvents);
        assertEquals(2, tills.getAdapter().getItemCount());

        settings.findViewById(R.id.btnMenu).performClick();
        dialogWith(R.id.btn5).findViewById(R.id.btn1).performClick();
        Dialog edit = dialogTitled("New Till Master");
        ((TextView) edit.findViewById(R.id.txtCode)).setText("1");
        ((TextView) edit.findViewById(R.id.txtDesc)).setText("Back Counter");
        edit.findViewById(R.id.button).performClick();
        assertTrue(message(dialogWith(R.id.message)).startsWith("That till number is already in use."));
        ((TextView) edit.findViewById(R.id.txtCode)).setText("4");
        edit.findViewById(R.id.button).performClick();
        waitFor(() -> tills.getAdapter() != null && ((androidx.recyclerview.widget.RecyclerView) settings.findViewById(R.id.lstEvents)).getAdapter().getItemCount() == 3);

        POSTillMaster created = till("4");
        assertEquals("Back Counter", created.NAME);
        assertEquals("C", created.STATUS);
        assertEquals(1, triggers("TILL").stream().filter(t -> t.startsWith("|4|")).count());

        androidx.recyclerview.widget.RecyclerView now = settings.findViewById(R.id.lstEvents);
        tillRow(now, "2").findViewById(R.id.btn3).performClick();
        dialogWith(R.id.btn7).findViewById(R.id.btn1).performClick();
        String slip = printed("TILL CASH-UP REPORT");
        assertTrue(slip, slip.contains("2 / Till 2") && slip.contains("Cash-up No: \u001BE\u00019"));

        // Export to the server: a trigger for every till and for every closed cash-up.
        POSTillMaster closedCashUp = till("2");
        closedCashUp.CASHUPNO = 8;
        closedCashUp.STATUS = "C";
        fx.myDB.updatePOSTillHistory(closedCashUp);
        settings.findViewById(R.id.btnMenu).performClick();
        dialogWith(R.id.btn5).findViewById(R.id.btn5).performClick();
        waitFor(() -> {
            try {
                return triggers("TILLCLOSE").size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(List.of("|1|5", "|2|9", "|4|0"), rows(fx.myDB, "SELECT TXTP, DOCNO, PARAM_1 FROM AppTrigger WHERE TASK='TILL' AND STOCKCODE<>'' ORDER BY DOCNO"));
        assertEquals(List.of("|2|8"), triggers("TILLCLOSE"));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void aCashUpOpenedOnAnotherDeviceIsRefusedBeforeAPayOut() throws Exception {
        fx.signIn(93);
        POSTillMaster one = till("1");
        one.OTLLICKEY = "TAB-7";
        fx.myDB.updatePOSTillMaster(one);
        fx.myDB.updateAppParam("SYS", "SYS", 925, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 965, "Y");
        MainActivity main = dashboard();

        tile(main, "PAY-OUT");

        String refused = message(dialogWith(R.id.message));
        assertTrue(refused, refused.startsWith("Current Cashup 5 was not opened on the device") && refused.contains("TAB-7"));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(!d.isShowing() || d.findViewById(R.id.btnSubmit) == null);
        }
        assertTrue(rows(documentDB.getInstance(fx.ctx), "SELECT * FROM POSPayouts").isEmpty());
    }

    @Test
    public void theAutoCashUpTileClosesAndReopensTheTillAndPrintsTheReportAndTheNewTillCheck() throws Exception {
        slipPrinter();
        fx.signIn(3);
        POSTillMaster one = till("1");
        one.OPENFLOAT = 250;
        fx.myDB.updatePOSTillMaster(one);
        // 106: automatic cash-up; 988: print the till check of the new cash-up.
        fx.myDB.updateAppParam("SYS", "SYS", 106, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 988, "Y");
        MainActivity main = dashboard();

        tile(main, "AUTOCASHUP");
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        waitFor(() -> {
            try {
                return dialogWith(R.id.btn5) != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        dialogWith(R.id.btn5).findViewById(R.id.btn1).performClick();

        assertEquals(List.of("C|250"), rows(fx.myDB, "SELECT STATUS, CLOSEFLOAT FROM POSTillHistory WHERE TILLNO='1' AND CASHUPNO=5"));
        POSTillMaster reopened = till("1");
        assertEquals("O", reopened.STATUS);
        assertEquals(250.0, reopened.OPENFLOAT, 0.001);
        assertTrue(reopened.CASHUPNO > 0 && reopened.CASHUPNO != 5);
        String slips = printed("TILL CHECK", "TILL CASH-UP REPORT", "250.00");
        assertTrue(slips, slips.contains("TILL CASH-UP REPORT"));
        assertTrue(slips, slips.contains("250.00"));
    }

    @Test
    public void tillHistoryNeedsItsOwnCashOfficeRight() throws Exception {
        fx.grant("COF", 1);
        fx.signIn(33);
        MainActivity main = dashboard();

        cashUpManager(main);
        dialogWith(R.id.btnTillHistory).findViewById(R.id.btnTillHistory).performClick();

        String refused = message(dialogWith(R.id.message));
        assertTrue(refused, refused.startsWith("You Don't Have Access Rights For Management Till History"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(TillHistoryActivity.class.getName()));
    }

    @Test
    public void aTillLeftOpenFromAnotherDayIsOfferedForClosingOnTheDashboard() throws Exception {
        fx.signIn(3);
        POSTillMaster one = till("1");
        one.DATEOPEN = GENESIS.dateFormat.format(new java.util.Date(System.currentTimeMillis() - 86_400_000L));
        fx.myDB.updatePOSTillMaster(one);
        MainActivity main = dashboard();

        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.btnManualClose) != null));
        Dialog trading = dialogTitled("Continue Trading");
        assertTrue(String.valueOf(((TextView) trading.findViewById(R.id.lblDateLastOpened)).getText()).equals(one.DATEOPEN));
        trading.findViewById(R.id.btnManualClose).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CloseTillActivity.class.getName(), next.getComponent().getClassName());
        POSTillMaster toClose = (POSTillMaster) next.getSerializableExtra("POSTILL");
        assertEquals("1", toClose.TILLNO);
        assertEquals(5, toClose.CASHUPNO);
        assertEquals("O", till("1").STATUS);
    }

    @Test
    public void aDeviceHoldingAnotherTillIsSignedOutAtStart() throws Exception {
        fx.signIn(3);
        // This device is registered to till 2 while the cashier's till is 1, as the app loads it at start.
        za.co.melsania.genesissystems.model.SysTillReg reg = fx.myDB.getSysTillReg_Me(TillFixture.CO, TillFixture.BRANCH);
        reg.TillNo = "2";
        fx.myDB.updateSysTillReg(reg);
        GENESIS.ini(fx.ctx, fx.ctx.getString(R.string.app_id), "TIL");

        MainActivity main = dashboard();

        waitFor(main::isFinishing);
        assertTrue(main.isFinishing());
        assertEquals(LoaderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new za.co.melsania.genesissystems.control.LOCAL_SESSION(fx.ctx).USERCODE);
        assertEquals("O", till("1").STATUS);
    }

    // A recycled till card keeps the Edit of the closed till it showed before (RecyclerTillMasterAdapter).
    @Test
    public void aRecycledTillCardShowsNoEditForAnOpenTill() {
        fx.grant("POS", 15);
        fx.signIn();
        POSTillMaster closed = new POSTillMaster();
        closed.TILLNO = "2";
        closed.STATUS = "C";
        POSTillMaster open = new POSTillMaster();
        open.TILLNO = "3";
        open.STATUS = "O";
        za.co.melsania.genesissystems.widgets.adapter.RecyclerTillMasterAdapter adapter =
                new za.co.melsania.genesissystems.widgets.adapter.RecyclerTillMasterAdapter(true, false, List.of(closed, open));
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(new android.view.ContextThemeWrapper(fx.ctx, R.style.AppTheme));
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(list.getContext()));
        za.co.melsania.genesissystems.widgets.adapter.GridItemCardHolder card = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(card, 0);
        assertEquals(android.view.View.VISIBLE, card.btn1.getVisibility());
        adapter.onBindViewHolder(card, 1);
        assertEquals(android.view.View.GONE, card.btn1.getVisibility());
    }

    // Close till: counts kept on load (not filled with the expected totals), and the voucher count, not the expected vouchers, makes the difference.
    @Test
    public void closeTillKeepsTheCountedVouchersAndShowsTheirShortage() throws Exception {
        fx.grant("COF", 1);
        fx.signIn(33);
        POSTillMaster one = till("1");
        one.OPENFLOAT = 0;
        one.VOUCHERSCOUNT = 30;
        fx.myDB.updatePOSTillMaster(one);
        // A sale of this cash-up paid with 50 in vouchers.
        za.co.melsania.genesissystems.model.DOCHeader sale = new za.co.melsania.genesissystems.model.DOCHeader();
        sale.CO = TillFixture.CO;
        sale.BRANCH = TillFixture.BRANCH;
        sale.TXTP = "POSCSH";
        sale.DocNo = "1";
        sale.TillNo = "1";
        sale.CashUpnumber = 5;
        sale.Vouchers = 50;
        documentDB.getInstance(fx.ctx).updateDOCHeader(sale, true);
        MainActivity main = dashboard();

        cashUpManager(main);
        dialogWith(R.id.btnCloseTilL).findViewById(R.id.btnCloseTilL).performClick();
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        CloseTillActivity close = Robolectric.buildActivity(CloseTillActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> text(close, R.id.edtCashupNo).equals("5"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("30", text(close, R.id.edtVoucherCount));
        assertTrue(text(close, R.id.lblTotalDif), text(close, R.id.lblTotalDif).contains("-20.00"));
    }

    // A notice that arrives once the till's day has passed acts on the till status code, here by offering to close the till (GlobalActivity).
    @Test
    public void aNoticeAfterTheTillsDayOffersToCloseTheTill() throws Exception {
        fx.signIn(3);
        MainActivity main = dashboard();
        POSTillMaster one = till("1");
        one.DATEOPEN = GENESIS.dateFormat.format(new java.util.Date(System.currentTimeMillis() - 86_400_000L));
        fx.myDB.updatePOSTillMaster(one);
        ((za.co.melsania.standalonetill.views.widgets.GlobalActivity) main).curPOSTill = one;

        main.ProcessArgs(new Intent().putExtra("ACTION", "TILL"));

        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.btnManualClose) != null));
        Dialog trading = dialogTitled("Continue Trading");
        assertEquals(one.DATEOPEN, String.valueOf(((TextView) trading.findViewById(R.id.lblDateLastOpened)).getText()));
    }
}
