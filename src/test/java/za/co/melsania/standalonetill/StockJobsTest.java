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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.standalonetill.views.stk.GRVTerminalActivity;
import za.co.melsania.standalonetill.views.stk.NewGRVActivity;

/**
 * The stock jobs (T35-T51), each run from its dashboard tile or the stock manager, behind the
 * licence check with a session the test signs in, on stock items the test made; slips go to a
 * network printer that the test listens for on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {

    private TillFixture fx;
    private stockDB stk;
    private documentDB docs;
    private accountDB acc;
    private ServerSocket printer;
    private final ExecutorService printerThread = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.google.mlkit.common.sdkinternal.MlKitContext.initializeIfNeeded(org.robolectric.RuntimeEnvironment.getApplication());
        fx = new TillFixture();
        fx.register();
        stk = stockDB.getInstance(fx.ctx);
        docs = documentDB.getInstance(fx.ctx);
        acc = accountDB.getInstance(fx.ctx);
        printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        printer.setSoTimeout(20000);
        setting(30, "NET");
        setting(31, "127.0.0.1");
        setting(32, String.valueOf(printer.getLocalPort()));
        setting(41, "40");
        // The branch's stock is kept in warehouse 01 (stock parameter 104).
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "STK", 104, "01");
        za.co.melsania.genesissystems.model.SYSWH wh = new za.co.melsania.genesissystems.model.SYSWH("01", "Shop floor");
        wh.CO = TillFixture.CO;
        wh.Branch = TillFixture.BRANCH;
        fx.myDB.updateSysWH(wh);
        item("BREAD", "6001", "White bread", 12.0, 15.0);
        item("MILK", "6002", "Milk 1L", 16.0, 20.0);
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
        printerThread.shutdownNow();
        fx.stop();
    }

    // ------------------------------------------------------------------ the test's own data

    private void setting(int no, String value) {
        fx.myDB.updateAppParam("SYS", "SYS", no, value);
    }

    private void access(String module, int... nos) {
        for (int no : nos) {
            SysAccess a = new SysAccess();
            a.CO = TillFixture.CO;
            a.Branch = TillFixture.BRANCH;
            a.USERCODE = TillFixture.USER;
            a.USERGROUP = "";
            a.MODCODE = module;
            a.AccessNO = no;
            a.AccessValue = "Y";
            fx.myDB.updateSysUserAccess(a, true);
        }
    }

    private void txtp(String module, String code, String description) {
        SysTxTp t = new SysTxTp();
        t.ModCode = module;
        t.TxTp = code;
        t.TxTpDesc = description;
        fx.myDB.updateSysTxtp(t);
    }

    private void item(String code, String barcode, String description, double cost, double incl) {
        STKMaster m = new STKMaster();
        m.CO = TillFixture.CO;
        m.BRANCH = TillFixture.BRANCH;
        m.STOCKCODE = code;
        m.BARCODE = barcode;
        m.DESCRIPTION1 = description;
        m.STOCKTYPE = "N";
        m.STATUS = "A";
        m.UNITS = 1;
        m.DEFAULTWH = "01";
        m.LastCostExcl = cost;
        m.AvgCostExcl = cost;
        m.VATCODE = "1";
        m.PURCHASEITEM = "Y";
        m.SALEITEM = "Y";
        m.INVENTORYITEM = "Y";
        assertTrue(stk.createSTKMaster(m));
        STKPrice p = new STKPrice();
        p.CO = TillFixture.CO;
        p.BRANCH = TillFixture.BRANCH;
        p.STOCKCODE = code;
        p.PRICECODE = "01";
        p.INCL = incl;
        p.EXCL = Math.round(incl / 1.15 * 100) / 100.0;
        assertTrue(stk.updateSTKPrice(p));
        za.co.melsania.genesissystems.model.STKBalance b = new za.co.melsania.genesissystems.model.STKBalance();
        b.CO = TillFixture.CO;
        b.BRANCH = TillFixture.BRANCH;
        b.STOCKCODE = code;
        b.WH = "01";
        b.Onhand = 10;
        assertTrue(stk.updateSTKBalance(b));
    }

    private double onhand(String code) {
        return stk.getSTKBalance(TillFixture.CO, TillFixture.BRANCH, code, "01").Onhand;
    }

    private CRDMaster supplier(String account, String name) {
        CRDMaster c = new CRDMaster();
        c.CO = TillFixture.CO;
        c.Branch = TillFixture.BRANCH;
        c.Account = account;
        c.Name = name;
        c.Status = "O";
        assertTrue(acc.createCRDMaster(c));
        return c;
    }

    private List<String> triggers() {
        List<String> tasks = new ArrayList<>();
        for (AppTrigger t : fx.myDB.getAppTriggers_All("0")) tasks.add(t.TASK);
        return tasks;
    }

    // ------------------------------------------------------------------ running the program

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background work of the screens end and their results reach the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    @SuppressWarnings("unchecked")
    private static List<DashboardItem> tiles(Activity main) {
        try {
            return new ArrayList<>((List<DashboardItem>) main.getClass().getDeclaredField("dashboardItems").get(main));
        } catch (ReflectiveOperationException e) {
            return List.of();
        }
    }

    /** The dashboard of the signed-in cashier, and the tile of the given code pressed on it. */
    private MainActivity tile(String code) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.isFinishing() || !tiles(main).isEmpty());
        DashboardItem pressed = null;
        for (DashboardItem item : tiles(main)) if (item.code.equals(code)) pressed = item;
        assertNotNull("tile " + code + " in " + tiles(main).size(), pressed);
        pressed.action.run();
        settle();
        return main;
    }

    /** The screen the given one started (for a result) next, built from its intent. */
    private static ShadowActivity.IntentForResult started(Activity from, Class<? extends Activity> cls) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(cls.getName())) return r;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static <T extends Activity> T open(Intent intent, Class<T> cls) throws InterruptedException {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /** The child's result handed back to the screen that started it. */
    private static void handBack(Activity parent, ShadowActivity.IntentForResult request, Activity child) throws InterruptedException {
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    /** The dialog on top: the last one shown that is still showing, else the last one shown. */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        TextView m = d.findViewById(R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** What the printer receives on its next connection. */
    private Future<String> printed() {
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

    /** A code typed into the screen's stock code field and entered. */
    private static void scan(Activity screen, String code) throws InterruptedException {
        android.widget.EditText field = screen.findViewById(R.id.edtStockcode);
        field.setText(code);
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** The open dialog's button of the given id pressed. */
    private static void press(int id) throws InterruptedException {
        View button = dialog().findViewById(id);
        assertNotNull("button in: " + message(dialog()), button);
        button.performClick();
        settle();
    }

    /** The first supplier of the creditor list the main screen opened, picked and confirmed. */
    private static void pickSupplier(MainActivity main) throws InterruptedException {
        ShadowActivity.IntentForResult pick = started(main, za.co.melsania.genesissystems.views.selects.SelectCreditorActivity.class);
        Activity creditors = open(pick.intent, za.co.melsania.genesissystems.views.selects.SelectCreditorActivity.class);
        clickRow(creditors.findViewById(R.id.lstEvents), 0);
        press(R.id.btnYes);
        handBack(main, pick, creditors);
    }

    /** Codes scanned into a GRV terminal, each line's cost typed into its dialog. */
    private static void receive(Activity terminal, String[][] lines) throws InterruptedException {
        for (String[] line : lines) {
            scan(terminal, line[0]);
            ((TextView) dialog().findViewById(R.id.edtPrice)).setText(line[1]);
            press(R.id.button);
        }
    }

    // ------------------------------------------------------------------ T35 capture GRV

    /** The STKGRV tile through the supplier pick to a new GRV header (invoice INV-77 of 44.00). */
    private MainActivity newGrv() throws Exception {
        txtp("STK", "STKGRV", "Goods Received");
        supplier("SUP01", "Bakery Supplies");
        access("STK", 2);
        setting(924, "Y");
        setting(911, "Y");
        fx.signIn(33);

        MainActivity main = tile("STKGRV");
        pickSupplier(main);
        // A supplier with no invoice API goes straight to a manual GRV: the invoice header.
        ShadowActivity.IntentForResult head = started(main, NewGRVActivity.class);
        NewGRVActivity newGrv = open(head.intent, NewGRVActivity.class);
        newGrv.findViewById(R.id.btnOk).performClick();
        settle();
        assertTrue(message(dialog()).startsWith("Please enter the supplier's invoice number."));
        assertFalse(newGrv.isFinishing());
        ((TextView) newGrv.findViewById(R.id.txtDocNo)).setText("INV-77");
        ((TextView) newGrv.findViewById(R.id.txtTotalIncl)).setText("44.00");
        newGrv.findViewById(R.id.btnOk).performClick();
        waitFor(newGrv::isFinishing);
        handBack(main, head, newGrv);

        return main;
    }

    @Test
    public void grvReceivesScannedStockAndPrintsTheSlip() throws Exception {
        MainActivity main = newGrv();
        String grvNo = fx.prefs().getString("GRV_NO", "");
        STKGRVHEAD saved = docs.getSTKGRVHEAD(TillFixture.CO, TillFixture.BRANCH, "STKGRV", grvNo);
        assertEquals("INV-77", saved.DocNo);
        assertEquals("SUP01", saved.Account);

        // The terminal opens on the new GRV: two items scanned, the GRV done.
        ShadowActivity.IntentForResult term = started(main, GRVTerminalActivity.class);
        GRVTerminalActivity terminal = open(term.intent, GRVTerminalActivity.class);
        receive(terminal, new String[][]{{"6001", "12.00"}, {"6002", "16.00"}, {"6002", "16.00"}});
        List<STKGRVDETL> lines = docs.getSTKGRVDETLs(TillFixture.CO, TillFixture.BRANCH, "STKGRV", saved.GRVNO);
        assertEquals(2, lines.size());
        assertEquals(2.0, lines.get(0).STOCKCODE.equals("MILK") ? lines.get(0).RECVQTY : lines.get(1).RECVQTY, 0.001);
        Future<String> slip = printed();
        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        press(R.id.btnPay);
        press(R.id.btnYes);

        // Authorised: the header closed, the stock on hand moved, the sync queued, the slip printed.
        assertEquals("C", docs.getSTKGRVHEAD(TillFixture.CO, TillFixture.BRANCH, "STKGRV", grvNo).GRVSTATUS);
        assertEquals(11.0, onhand("BREAD"), 0.001);
        assertEquals(12.0, onhand("MILK"), 0.001);
        assertTrue(triggers().containsAll(List.of("STKGRV", "STKBAL", "STKMST")));
        String text = slip.get(20, TimeUnit.SECONDS);
        assertTrue(text, text.contains("*** GRV ***"));
        assertTrue(text, text.contains("Invoice No: \u001bE\u0001INV-77"));
        assertTrue(text, text.contains("2 @ 16.00    32.00"));
        assertTrue(text, text.contains("GRV INCL.    :        44.00"));
    }

    // ------------------------------------------------------------------ T36 return to supplier

    @Test
    public void stockReturnSendsStockBackToTheSupplierAndPrintsTheSlip() throws Exception {
        txtp("STK", "STKRTD", "Stock Return");
        supplier("SUP01", "Bakery Supplies");
        access("STK", 2);
        setting(924, "Y");
        setting(911, "Y");
        fx.signIn(33);

        MainActivity main = tile("STKRTD");
        pickSupplier(main);

        // Without the allocated choice (setting 938) an unallocated return is saved and opened.
        String rtdNo = fx.prefs().getString("GRV_NO", "");
        STKGRVHEAD head = docs.getSTKGRVHEAD(TillFixture.CO, TillFixture.BRANCH, "STKRTD", rtdNo);
        assertNotNull(rtdNo, head);
        assertEquals("SUP01", head.Account);
        GRVTerminalActivity terminal = open(started(main, GRVTerminalActivity.class).intent, GRVTerminalActivity.class);
        receive(terminal, new String[][]{{"6001", "12.00"}, {"6002", "16.00"}, {"6002", "16.00"}});
        // A code that is nowhere is refused.
        scan(terminal, "NOSUCH");
        assertTrue(message(dialog()).startsWith("Sorry, Product[NOSUCH] Not Found!!"));

        Future<String> slip = printed();
        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        press(R.id.btnPay);
        press(R.id.btnYes);

        assertEquals("C", docs.getSTKGRVHEAD(TillFixture.CO, TillFixture.BRANCH, "STKRTD", rtdNo).GRVSTATUS);
        assertEquals(9.0, onhand("BREAD"), 0.001);
        assertEquals(8.0, onhand("MILK"), 0.001);
        assertTrue(triggers().toString(), triggers().contains("STKGRV"));
        String text = slip.get(20, TimeUnit.SECONDS);
        assertTrue(text, text.contains("Milk 1L"));
        assertTrue(text, text.contains("2 @ 16.00    32.00"));
    }

    // ------------------------------------------------------------------ T37 GRV discounts

    @Test
    public void aGrvHeaderDiscountLowersTheAuthorisedTotals() throws Exception {
        MainActivity main = newGrv();
        String grvNo = fx.prefs().getString("GRV_NO", "");
        GRVTerminalActivity terminal = open(started(main, GRVTerminalActivity.class).intent, GRVTerminalActivity.class);
        receive(terminal, new String[][]{{"6001", "12.00"}, {"6002", "16.00"}, {"6002", "16.00"}});

        // Menu -> discounts: a new 10% header discount; first without a value, which is refused.
        terminal.findViewById(R.id.btnEdit).performClick();
        settle();
        press(R.id.btnDocDiscounts);
        ShadowActivity.IntentForResult request = started(terminal, za.co.melsania.standalonetill.views.stk.GRVHDiscActivity.class);
        Activity discounts = open(request.intent, za.co.melsania.standalonetill.views.stk.GRVHDiscActivity.class);
        discounts.findViewById(R.id.btnNew).performClick();
        settle();
        Dialog edit = dialog();
        edit.findViewById(R.id.button).performClick();
        settle();
        assertTrue(message(dialog()).startsWith("Missing Discount Value"));
        ((TextView) edit.findViewById(R.id.txtDiscountValue)).setText("10");
        edit.findViewById(R.id.button).performClick();
        settle();
        List<za.co.melsania.genesissystems.model.STKGRVHDISC> rows = docs.getSTKGRVHDISC(TillFixture.CO, TillFixture.BRANCH, "STKGRV", grvNo);
        assertEquals(1, rows.size());
        assertEquals("P", rows.get(0).DISCTYPE);
        assertEquals(10.0, rows.get(0).DISCVALUE, 0.001);
        discounts.findViewById(R.id.btnBack).performClick();
        handBack(terminal, request, discounts);

        Future<String> slip = printed();
        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        press(R.id.btnPay);
        press(R.id.btnYes);

        STKGRVHEAD done = docs.getSTKGRVHEAD(TillFixture.CO, TillFixture.BRANCH, "STKGRV", grvNo);
        assertEquals("C", done.GRVSTATUS);
        assertEquals(4.40, done.GRVDISCOUNT, 0.001);
        assertEquals(39.60, done.GRVTOTALINCL, 0.001);
        String text = slip.get(20, TimeUnit.SECONDS);
        assertTrue(text, text.contains("GRV DISCOUNT.:         4.40"));
    }

    // ------------------------------------------------------------------ T38 stock adjustment

    @Test
    public void aStockAdjustmentAddsAndSubtractsStockAndPrintsTheSlip() throws Exception {
        za.co.melsania.genesissystems.model.STKAdjReason reason = new za.co.melsania.genesissystems.model.STKAdjReason();
        reason.CO = TillFixture.CO;
        reason.Code = "DMG";
        reason.Description = "Damaged and found stock";
        assertTrue(stk.updateSTKAdjReasons(reason));
        access("STK", 21);
        setting(940, "Y");
        setting(911, "Y");
        fx.signIn(33);

        MainActivity main = tile("STKADJ");
        android.widget.ListView reasons = dialog().findViewById(R.id.lstResults);
        reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.button_selectable_item).performClick();
        settle();
        String docNo = fx.prefs().getString("LOCAL_DOCNO", "");
        assertFalse(docNo.isEmpty());

        Activity terminal = open(started(main, za.co.melsania.standalonetill.views.stk.DOCTerminalActivity.class).intent,
                za.co.melsania.standalonetill.views.stk.DOCTerminalActivity.class);
        adjust(terminal, "6001", "3", 1);   // A - Add
        adjust(terminal, "6002", "2", 2);   // S - Subtract
        scan(terminal, "NOSUCH");
        assertTrue(message(dialog()), message(dialog()).contains("NOSUCH"));

        Future<String> slip = printed();
        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        press(R.id.btnYes);
        press(R.id.btnYes);

        assertEquals(13.0, onhand("BREAD"), 0.001);
        assertEquals(8.0, onhand("MILK"), 0.001);
        za.co.melsania.genesissystems.model.STKDocHdr hdr = docs.getSTKDocHdr(TillFixture.CO, TillFixture.BRANCH, "STKADJ", Long.parseLong(docNo));
        assertEquals("C", hdr.Status);
        assertEquals("DMG", hdr.AdjReason);
        assertEquals(2, docs.getSTKDocDets(TillFixture.CO, TillFixture.BRANCH, "STKADJ", hdr.DocNo).size());
        String text = slip.get(20, TimeUnit.SECONDS);
        assertTrue(text, text.contains("White bread"));
        assertTrue(text, text.contains("Milk 1L"));
    }

    /** A code scanned into the adjustment terminal, its quantity and mode (by position) saved. */
    private static void adjust(Activity terminal, String code, String qty, int mode) throws InterruptedException {
        scan(terminal, code);
        Dialog line = dialog();
        ((TextView) line.findViewById(R.id.txtQty)).setText(qty);
        ((android.widget.Spinner) line.findViewById(R.id.spAdjustType)).setSelection(mode);
        press(R.id.button);
    }
}
