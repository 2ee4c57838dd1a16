package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.standalonetill.views.stk.GRVTerminalActivity;
import za.co.melsania.standalonetill.views.stk.NewGRVActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerTrolleyStockDetAdapter;

/**
 * The stock jobs, each run from its dashboard tile or the stock manager, behind the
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
        fx.stop();
        printer.close();
        printerThread.shutdownNow();
    }

    // ------------------------------------------------------------------ the test's own data

    private void setting(int no, String value) {
        fx.myDB.updateAppParam("SYS", "SYS", no, value);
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

    /** The view of the given id in the topmost showing dialog that has one. */
    @SuppressWarnings("unchecked")
    private static <V extends View> V inDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null) return (V) v;
        }
        throw new AssertionError("no dialog with that view; on top: " + message(dialog()));
    }

    /** Fills the new stock dialog: one unit per pack, with the given prices and quantity on hand. */
    private static void newStockDetails(String code, String description, String price, String cost, String onHand) {
        ((TextView) inDialog(R.id.txtCode)).setText(code);
        ((TextView) inDialog(R.id.txtDescription)).setText(description);
        ((TextView) inDialog(R.id.txtPrice)).setText(price);
        ((TextView) inDialog(R.id.txtCost)).setText(cost);
        ((TextView) inDialog(R.id.txtUnits)).setText("1");
        ((TextView) inDialog(R.id.txtOnHand)).setText(onHand);
    }

    /** The open dialog's button of the given id pressed. */
    private static void press(int id) throws InterruptedException {
        inDialog(id).performClick();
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
            ((TextView) inDialog(R.id.edtPrice)).setText(line[1]);
            press(R.id.button);
        }
    }

    /** The line rows a terminal shows on a 1080x1920 screen, once its empty message is gone. */
    private static int linesShown(Activity terminal) {
        View screen = terminal.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        assertFalse(terminal.findViewById(R.id.txtEmpty).isShown());
        RecyclerView list = terminal.findViewById(R.id.lstEvents);
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (list.isShown() && list.getTop() + list.getChildAt(i).getBottom() <= 1920) shown++;
        return shown;
    }

    // ------------------------------------------------------------------ capture GRV

    /** The STKGRV tile through the supplier pick to a new GRV header (invoice INV-77 of 44.00). */
    private MainActivity newGrv() throws Exception {
        txtp("STK", "STKGRV", "Goods Received");
        supplier("SUP01", "Bakery Supplies");
        fx.grant("STK", 2);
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
        receive(terminal, new String[][]{{"6001", "12.00"}});
        assertEquals(1, linesShown(terminal));
        receive(terminal, new String[][]{{"6002", "16.00"}, {"6002", "16.00"}});
        assertEquals(2, linesShown(terminal));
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

    // ------------------------------------------------------------------ return to supplier

    @Test
    public void stockReturnSendsStockBackToTheSupplierAndPrintsTheSlip() throws Exception {
        txtp("STK", "STKRTD", "Stock Return");
        supplier("SUP01", "Bakery Supplies");
        fx.grant("STK", 2);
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

    // ------------------------------------------------------------------ GRV discounts

    @Test
    public void aGrvHeaderDiscountLowersTheAuthorisedTotals() throws Exception {
        MainActivity main = newGrv();
        String grvNo = fx.prefs().getString("GRV_NO", "");
        GRVTerminalActivity terminal = open(started(main, GRVTerminalActivity.class).intent, GRVTerminalActivity.class);
        receive(terminal, new String[][]{{"6001", "12.00"}, {"6002", "16.00"}, {"6002", "16.00"}});

        // Menu -> discounts: a new 10% header discount; first without a value, which is refused.
        // The screen's menu button, not the btnEdit of a line row.
        android.view.ViewGroup screen = (android.view.ViewGroup) terminal.findViewById(R.id.lstEvents).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) if (screen.getChildAt(i).getId() == R.id.btnEdit) screen.getChildAt(i).performClick();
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

    // ------------------------------------------------------------------ stock adjustment

    @Test
    public void aStockAdjustmentAddsAndSubtractsStockAndPrintsTheSlip() throws Exception {
        za.co.melsania.genesissystems.model.STKAdjReason reason = new za.co.melsania.genesissystems.model.STKAdjReason();
        reason.CO = TillFixture.CO;
        reason.Code = "DMG";
        reason.Description = "Damaged and found stock";
        assertTrue(stk.updateSTKAdjReasons(reason));
        fx.grant("STK", 21);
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

    // A stock-document row bound to another line kept the box count typed for the line before.
    @Test
    public void aStockDocumentRowBoundToAnotherLineShowsThatLinesBoxes() throws Exception {
        STKDocDet tiles = new STKDocDet();
        tiles.NoOfBox = 4;
        android.content.Context screen = new android.view.ContextThemeWrapper(fx.ctx, R.style.AppTheme);
        RecyclerTrolleyStockDetAdapter adapter = new RecyclerTrolleyStockDetAdapter(screen, List.of(tiles, new STKDocDet()), true, false);
        RecyclerTrolleyStockDetAdapter.CustomViewHolder row = adapter.createViewHolder(new RecyclerView(screen), 0);
        TextView boxes = row.itemView.findViewById(R.id.txtBoxInput);
        adapter.bindViewHolder(row, 0);
        settle();
        assertEquals("4", boxes.getText().toString());
        boxes.setText("7");
        adapter.bindViewHolder(row, 1);
        settle();
        assertEquals("0", boxes.getText().toString());
    }

    /** A code scanned into the adjustment terminal, its quantity and mode (by position) saved. */
    private static void adjust(Activity terminal, String code, String qty, int mode) throws InterruptedException {
        scan(terminal, code);
        Dialog line = dialog();
        ((TextView) line.findViewById(R.id.txtQty)).setText(qty);
        ((android.widget.Spinner) line.findViewById(R.id.spAdjustType)).setSelection(mode);
        press(R.id.button);
    }

    // ------------------------------------------------------------------ stock take

    @Test
    public void aStockTakeCountsAPageAndAuthorisesTheNewOnHand() throws Exception {
        fx.grant("STK", 71, 24);
        setting(941, "Y");
        setting(911, "Y");
        fx.signIn(33);

        // No batch yet: a new one, first without details, which is refused.
        MainActivity main = tile("STOCKTAKE");
        ShadowActivity.IntentForResult request = started(main, za.co.melsania.standalonetill.views.stk.NewStockTakeActivity.class);
        Activity batch = open(request.intent, za.co.melsania.standalonetill.views.stk.NewStockTakeActivity.class);
        batch.findViewById(R.id.btnOk).performClick();
        settle();
        assertTrue(message(dialog()).startsWith("Please Enter Details"));
        ((TextView) batch.findViewById(R.id.edtDetails)).setText("Month end count");
        batch.findViewById(R.id.btnOk).performClick();
        waitFor(batch::isFinishing);
        handBack(main, request, batch);
        String batchNo = fx.prefs().getString("CURRENT_BATCHNO", "");
        assertFalse(batchNo.isEmpty());
        assertTrue(triggers().contains("STKCOUNT"));

        // The batch's pages: page A1 added, then counted.
        Activity pages = open(started(main, za.co.melsania.standalonetill.views.stk.TerminalSTKPagesActivity.class).intent,
                za.co.melsania.standalonetill.views.stk.TerminalSTKPagesActivity.class);
        pages.findViewById(R.id.btnDone).performClick();
        settle();
        ((TextView) inDialog(R.id.txtInput)).setText("A1");
        press(R.id.button);
        assertTrue(triggers().contains("STKCNTPAGE"));
        android.widget.AbsListView pageList = pages.findViewById(R.id.lstRecords);
        pageList.performItemClick(pageList.getAdapter().getView(0, null, pageList), 0, 0);
        settle();
        ShadowActivity.IntentForResult countRequest = started(pages, za.co.melsania.standalonetill.views.stk.TerminalSTKCountsActivity.class);
        assertEquals("A1", countRequest.intent.getStringExtra("PAGENO"));
        Activity counts = open(countRequest.intent, za.co.melsania.standalonetill.views.stk.TerminalSTKCountsActivity.class);
        count(counts, "6001", "7");
        count(counts, "6002", "12");
        assertTrue(triggers().contains("STKCNTLINE"));
        counts.findViewById(R.id.btnBack).performClick();
        handBack(pages, countRequest, counts);

        // Authorised: the counted quantities become the stock on hand, and the slip prints.
        Future<String> slip = printed();
        pages.findViewById(R.id.btnComplete).performClick();
        settle();
        press(R.id.btnPay);
        press(R.id.btnYes);
        press(R.id.btnYes);
        assertEquals(7.0, onhand("BREAD"), 0.001);
        assertEquals(12.0, onhand("MILK"), 0.001);
        String text = slip.get(20, TimeUnit.SECONDS);
        assertTrue(text, text.contains("White bread"));
    }

    /** A code scanned into the stock count page and its counted quantity saved. */
    private static void count(Activity counts, String code, String qty) throws InterruptedException {
        scan(counts, code);
        ((TextView) inDialog(R.id.txtQty)).setText(qty);
        press(R.id.button);
    }

    // ------------------------------------------------------------------ stock manager dashboard

    /** Admin -> Stock manager: the STKActivity the admin menu started, built from its intent. */
    private Activity stockManager() throws Exception {
        MainActivity main = tile("ADMIN");
        press(R.id.btnStockManager);
        Activity stock = open(started(main, za.co.melsania.standalonetill.views.STKActivity.class).intent,
                za.co.melsania.standalonetill.views.STKActivity.class);
        settle();
        return stock;
    }

    private static androidx.navigation.NavController nav(Activity stock) {
        return ((androidx.navigation.fragment.NavHostFragment) ((androidx.fragment.app.FragmentActivity) stock)
                .getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_stkactivity)).getNavController();
    }

    @Test
    public void theStockManagerShowsTheGrantedCardsWithBadgesAndNavigates() throws Exception {
        fx.grant("STK", 1, 54);
        setting(958, "Y");
        fx.signIn(33);

        Activity stock = stockManager();
        androidx.navigation.NavController nav = nav(stock);
        assertEquals(R.id.nav_stock_dash, nav.getCurrentDestination().getId());
        // Two items made by the test: the stock badge counts them.
        TextView badge = stock.findViewById(R.id.badgeStock);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // Categories are granted (STK 54), cages (STK 97) are not.
        assertEquals(View.VISIBLE, stock.findViewById(R.id.btnCategories).getVisibility());
        assertEquals(View.GONE, stock.findViewById(R.id.btnCageMst).getVisibility());

        stock.findViewById(R.id.btnCategories).performClick();
        settle();
        assertEquals(R.id.nav_stk_categories, nav.getCurrentDestination().getId());
    }

    // ------------------------------------------------------------------ stock master list

    /** The view of the stock manager's current screen (the fragment its nav host shows). */
    private static View screen(Activity stock) {
        return ((androidx.fragment.app.FragmentActivity) stock).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_stkactivity).getChildFragmentManager()
                .getPrimaryNavigationFragment().requireView();
    }

    /** The current stock screen: how many rows its list now holds. */
    private static int rows(Activity stock) {
        android.view.ViewGroup list = screen(stock).findViewById(R.id.lstEvents);
        if (list instanceof android.widget.AdapterView) {
            android.widget.Adapter a = ((android.widget.AdapterView<?>) list).getAdapter();
            return a == null ? 0 : a.getCount();
        }
        RecyclerView.Adapter<?> a = ((RecyclerView) list).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    private static void search(Activity stock, String words) throws InterruptedException {
        android.widget.EditText field = screen(stock).findViewById(R.id.edtWords);
        field.setText(words);
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        settle();
    }

    @Test
    public void theStockListShowsTheItemsAndFindsThemByWord() throws Exception {
        fx.grant("STK", 1, 36);
        fx.signIn(33);

        Activity stock = stockManager();
        stock.findViewById(R.id.btnStockList).performClick();
        settle();
        assertEquals(R.id.nav_stock, nav(stock).getCurrentDestination().getId());
        assertEquals(2, rows(stock));

        search(stock, "milk");
        assertEquals(1, rows(stock));
        // A word no item has leaves the list empty.
        search(stock, "caviar");
        assertEquals(0, rows(stock));
        search(stock, "");
        assertEquals(2, rows(stock));

        // Menu -> Export To CSV: the items written to a file in the exports folder.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen(stock).findViewById(R.id.btnMenu).performClick();
        settle();
        press(R.id.btn4);
        waitFor(() -> message(dialog()).startsWith("Exported"));
        assertTrue(message(dialog()), message(dialog()).startsWith("Exported 1 File"));
        java.io.File[] files = GENESIS.EXPORTS_DIR.listFiles((dir, name) -> name.startsWith("STKMASTER"));
        assertEquals(1, files.length);
        String csv = new String(java.nio.file.Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("White bread") && csv.contains("Milk 1L"));
        press(R.id.btnYes);

        // Menu -> Import Stock: the branch's items on the server join the list.
        fx.server.seed("STKMaster", "[{\"CO\":\"01\",\"BRANCH\":\"001\",\"STOCKCODE\":\"TEA\",\"DESCRIPTION1\":\"Rooibos tea\",\"STOCKTYPE\":\"N\",\"STATUS\":\"A\"},"
                + "{\"CO\":\"01\",\"BRANCH\":\"001\",\"STOCKCODE\":\"COFFEE\",\"DESCRIPTION1\":\"Filter coffee\",\"STOCKTYPE\":\"N\",\"STATUS\":\"A\"}]");
        screen(stock).findViewById(R.id.btnMenu).performClick();
        settle();
        press(R.id.btn3);
        waitFor(() -> message(dialog()).contains("Imported"));
        assertTrue(message(dialog()), message(dialog()).contains("Stock Master 2 Imported!"));
        assertEquals("Rooibos tea", stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, "TEA").DESCRIPTION1);
        press(R.id.btnYes);
        assertEquals(4, rows(stock));
    }

    /** The stock list searched for the word, its first row tapped: the item's options. */
    private static void options(Activity stock, String word) throws InterruptedException {
        search(stock, word);
        android.widget.AdapterView<?> list = screen(stock).findViewById(R.id.lstEvents);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settle();
    }

    @Test
    public void priceLabelsOfListedItemsPrintOnTheLabelPrinter() throws Exception {
        za.co.melsania.genesissystems.model.SysPrintTemplate label = new za.co.melsania.genesissystems.model.SysPrintTemplate("PRICE");
        label.TYPE = "LABEL";
        label.BODY = "^XA\n^FO20,20^FD{DESCRIPTION1}^FS\n^FO20,80^FDR {PRICE}^FS\n^XZ";
        label.CM_X = 5;
        label.CM_Y = 3;
        label.DENSITY = "8dpmm";
        assertTrue(fx.myDB.updateSysPrintTemplate(label));
        // The price label template (setting 1500) and the label printer (setting 1202, here the
        // network printer of the settings).
        setting(1500, "PRICE");
        setting(1202, "LBL");
        fx.grant("STK", 1, 36);
        fx.signIn(33);

        Activity stock = stockManager();
        stock.findViewById(R.id.btnStockList).performClick();
        settle();
        for (String[] item : new String[][]{{"milk", "Milk 1L", "R 20.00"}, {"bread", "White bread", "R 15.00"}}) {
            options(stock, item[0]);
            press(R.id.btn8);
            waitFor(() -> dialog().findViewById(R.id.btnPrint) != null);
            Future<String> printedLabel = printed();
            press(R.id.btnPrint);
            String zpl = printedLabel.get(20, TimeUnit.SECONDS);
            assertTrue(zpl, zpl.startsWith("^XA^FWN") && zpl.contains("^FD" + item[1] + "^FS") && zpl.contains("^FD" + item[2] + "^FS"));
            dialog().dismiss();
        }
    }

    // ------------------------------------------------------------------ new stock enquiry with photos

    /** A photo taken with the in-app camera: the JPEG it saves in the cache, handed back as FILE_IMAGE. */
    private static void photo(Activity screen, java.awt.Color colour, String description) throws Exception {
        screen.findViewById(R.id.btnAdd).performClick();
        settle();
        press(R.id.btnCapture);
        ShadowActivity.IntentForResult camera = started(screen, za.co.melsania.genesissystems.widgets.camera.Camera2Activity.class);
        java.io.File file = new java.io.File(new java.io.File(screen.getCacheDir(), "camera"), "IMG_" + colour.getRGB() + ".jpg");
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        assertTrue(javax.imageio.ImageIO.write(picture, "jpg", file));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("FILE_IMAGE", file));
        settle();
        ((TextView) inDialog(R.id.edtDesc)).setText(description);
        press(R.id.btnSave);
    }

    @Test
    public void anUnknownBarcodeBecomesANewStockEnquiryWithItsPhotos() throws Exception {
        fx.grant("STK", 1, 36);
        setting(50, "INTERNAL");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        fx.signIn(33);

        // A barcode that is neither here nor on the server opens the new stock enquiry with it.
        Activity stock = stockManager();
        stock.findViewById(R.id.btnStockList).performClick();
        settle();
        search(stock, "6009999");
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult r = shadowOf(stock).getNextStartedActivityForResult();
            if (r != null && r.intent.getComponent() != null && r.intent.getComponent().getClassName().endsWith(".NewStockActivity")) opened[0] = r.intent;
            return opened[0] != null;
        });
        assertNotNull("new stock enquiry opened", opened[0]);
        Activity enquiry = open(opened[0], za.co.melsania.standalonetill.views.stk.NewStockActivity.class);
        assertEquals("6009999", ((TextView) enquiry.findViewById(R.id.txtBarcode)).getText().toString());
        ((TextView) enquiry.findViewById(R.id.txtDescription)).setText("Rooibos tea 80s");
        ((TextView) enquiry.findViewById(R.id.txtPrice)).setText("45.00");
        ((TextView) enquiry.findViewById(R.id.txtCost)).setText("30.00");
        ((TextView) enquiry.findViewById(R.id.txtUnits)).setText("1");
        // Without a photo it is refused.
        enquiry.findViewById(R.id.btnDone).performClick();
        settle();
        assertTrue(message(dialog()).startsWith("Product Image(s) Missing!"));
        press(R.id.btnYes);

        photo(enquiry, java.awt.Color.RED, "Front");
        photo(enquiry, java.awt.Color.BLUE, "Back");
        za.co.melsania.standalonetill.control.LocalIMGDB images = new za.co.melsania.standalonetill.control.LocalIMGDB(fx.ctx);
        assertEquals(2, images.getImages().size());
        assertEquals(2, ((android.widget.GridView) enquiry.findViewById(R.id.lstRecords)).getAdapter().getCount());

        enquiry.findViewById(R.id.btnDone).performClick();
        waitFor(() -> message(dialog()).startsWith("Saved"));
        press(R.id.btnYes);
        assertTrue(enquiry.isFinishing());
        assertFalse(images.hasImages());
        com.google.gson.JsonArray sent = fx.server.rows("STKEnquiry");
        assertEquals(1, sent.size());
        assertEquals("NEWSTK", sent.get(0).getAsJsonObject().get("TXTP").getAsString());
        assertEquals("6009999", sent.get(0).getAsJsonObject().get("Account").getAsString());
        assertEquals("Rooibos tea 80s", sent.get(0).getAsJsonObject().get("Description1").getAsString());
        com.google.gson.JsonArray photos = fx.server.rows("STKImage");
        assertEquals(2, photos.size());
        // Each photo goes with its picture, a JPEG or PNG the server can show.
        for (com.google.gson.JsonElement p : photos) {
            byte[] picture = java.util.Base64.getDecoder().decode(p.getAsJsonObject().get("DATA").getAsString());
            assertEquals("PNG", new String(picture, 1, 3, StandardCharsets.ISO_8859_1));
        }
    }

    /** Menu -> New Local Stock -> the type's button, the item's dialog filled and saved. */
    private static void newLocalStock(Activity stock, int typeButton, String code, String description, String price) throws InterruptedException {
        screen(stock).findViewById(R.id.btnMenu).performClick();
        settle();
        press(R.id.btn2);
        press(typeButton);
        ((TextView) inDialog(R.id.txtCode)).setText(code);
        ((TextView) inDialog(R.id.txtDescription)).setText(description);
        ((TextView) inDialog(R.id.txtPrice)).setText(price);
        ((TextView) inDialog(R.id.txtCost)).setText("5.00");
        ((TextView) inDialog(R.id.txtUnits)).setText("1");
        press(R.id.button);
    }

    @Test
    public void newLocalItemsOfTwoTypesAreCreatedFromTheStockList() throws Exception {
        fx.grant("STK", 1, 36, 37);
        fx.signIn(33);

        Activity stock = stockManager();
        stock.findViewById(R.id.btnStockList).performClick();
        settle();
        newLocalStock(stock, R.id.btn1, "SUGAR", "", "25.00");
        assertTrue(message(dialog()).startsWith("Missing Description!"));
        press(R.id.btnYes);
        ((TextView) inDialog(R.id.txtDescription)).setText("White sugar 1kg");
        press(R.id.button);
        newLocalStock(stock, R.id.btn3, "DELIVERY", "Home delivery", "50.00");

        STKMaster sugar = stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, "SUGAR");
        assertEquals("N", sugar.STOCKTYPE);
        assertEquals("Y", sugar.INVENTORYITEM);
        STKMaster delivery = stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, "DELIVERY");
        assertEquals("X", delivery.STOCKTYPE);
        assertEquals("N", delivery.INVENTORYITEM);
        assertEquals(50.00, stk.getSTKPrice(TillFixture.CO, TillFixture.BRANCH, "DELIVERY", "", "01").INCL, 0.001);
        assertTrue(triggers().contains("STKMST"));
        search(stock, "");
        assertEquals(4, rows(stock));
    }

    // ------------------------------------------------------------------ categories, departments, brands

    @Test
    public void theCategoriesScreenListsAndSearchesEachGrouping() throws Exception {
        stk.updateSTKCategory0(new za.co.melsania.genesissystems.model.STKCategory0(TillFixture.CO, "BAK", "Bakery"));
        stk.updateSTKCategory0(new za.co.melsania.genesissystems.model.STKCategory0(TillFixture.CO, "DAI", "Dairy"));
        stk.updateSTKDEPT(new za.co.melsania.genesissystems.model.STKDEPT(TillFixture.CO, "FOOD", "Food"));
        fx.grant("STK", 1, 54);
        fx.signIn(33);

        Activity stock = stockManager();
        stock.findViewById(R.id.btnCategories).performClick();
        settle();
        assertEquals(2, rows(stock));
        search(stock, "dairy");
        assertEquals(1, rows(stock));
        search(stock, "nothing like it");
        assertEquals(0, rows(stock));

        search(stock, "");
        ((android.widget.Spinner) screen(stock).findViewById(R.id.spType)).setSelection(3);
        settle();
        assertEquals(1, rows(stock));

        // Menu -> Import Categories: the tables refilled from the server's (the local ones replaced).
        fx.server.seed("STKCATEGORY", "[{\"CO\":\"01\",\"no\":\"0\",\"Category0\":\"BEV\",\"Description\":\"Beverages\"},"
                + "{\"CO\":\"01\",\"no\":\"0\",\"Category0\":\"SNK\",\"Description\":\"Snacks\"},"
                + "{\"CO\":\"01\",\"no\":\"1\",\"Category0\":\"BEV\",\"Category1\":\"TEA\",\"Description\":\"Tea\"}]");
        fx.server.seed("STKDEPT", "[{\"CO\":\"01\",\"DEPTCODE\":\"GROC\",\"Description\":\"Groceries\"},"
                + "{\"CO\":\"01\",\"DEPTCODE\":\"HOME\",\"Description\":\"Household\"}]");
        screen(stock).findViewById(R.id.btnMenu).performClick();
        settle();
        press(R.id.btn2);
        waitFor(() -> message(dialog()).startsWith("Stock Categories"));
        assertTrue(message(dialog()), message(dialog()).startsWith("Stock Categories 2 Imported!"));
        press(R.id.btnYes);
        assertEquals(2, rows(stock));
        List<String> depts = new ArrayList<>();
        for (za.co.melsania.genesissystems.model.STKDEPT d : stk.searchSTKDEPT(TillFixture.CO, "", 0, 0)) depts.add(d.DEPTCODE);
        assertEquals(List.of("GROC", "HOME"), depts.stream().sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals(1, stk.searchSTKCategory1(TillFixture.CO, "", "", 0, 0).size());
    }

    // ------------------------------------------------------------------ stock item view and edit

    /** Stock list -> milk -> View, by a cashier granted the stock screens: the item screen the stock manager started. */
    private Activity milkItem() throws Exception {
        fx.grant("STK", 1, 36, 38, 72, 84);
        fx.signIn(33);
        Activity stock = stockManager();
        stock.findViewById(R.id.btnStockList).performClick();
        settle();
        options(stock, "milk");
        assertEquals(View.VISIBLE, inDialog(R.id.btn1).getVisibility());
        press(R.id.btn1);
        Intent view = started(stock, za.co.melsania.standalonetill.views.StockViewActivity.class).intent;
        assertEquals("MILK", ((STKMaster) view.getSerializableExtra("STKMASTER")).STOCKCODE);
        return open(view, za.co.melsania.standalonetill.views.StockViewActivity.class);
    }

    /** Text typed on the number pad the screen opened, and OK. */
    private static void keypad(String text) throws InterruptedException {
        androidx.appcompat.app.AlertDialog pad = (androidx.appcompat.app.AlertDialog) dialog();
        ((TextView) ((android.view.ViewGroup) pad.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        pad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void anItemsLastCostAndSellingPriceAreChangedWithAuditAndTriggers() throws Exception {
        za.co.melsania.genesissystems.model.SysTax vat = new za.co.melsania.genesissystems.model.SysTax("1");
        vat.taxRate = 15;
        assertTrue(fx.myDB.updateSysTax(vat));
        Activity item = milkItem();

        // Change Cost, the last cost (16.00) picked: a wrong number on the pad is refused.
        item.findViewById(R.id.subChangeCost).performClick();
        settle();
        ((android.widget.Spinner) inDialog(R.id.spPriceCode)).setSelection(1);
        settle();
        TextView excl = inDialog(R.id.txtExcl);
        assertEquals("16.00", excl.getText().toString());
        excl.performClick();
        settle();
        keypad("1.2.3");
        assertTrue(message(dialog()), message(dialog()).startsWith("Please enter a valid number."));
        dialog().dismiss();
        assertEquals("16.00", excl.getText().toString());
        excl.performClick();
        settle();
        keypad("17.50");
        assertEquals("20.13", ((TextView) inDialog(R.id.txtIncl)).getText().toString());
        press(R.id.button);
        assertEquals(17.50, stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, "MILK").LastCostExcl, 0.001);
        List<za.co.melsania.genesissystems.model.SysAudit> audit = fx.myDB.getSysAuditsToBeUploaded(TillFixture.CO, TillFixture.BRANCH, "STK", "STKMSU", "", "MILK", "");
        assertEquals(1, audit.size());
        assertEquals("LastCostExcl", audit.get(0).FieldName);
        assertEquals(16.00, audit.get(0).OldValue, 0.001);
        assertEquals(12.00, stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, "BREAD").LastCostExcl, 0.001);
        assertTrue(triggers().contains("STKMST"));

        // Its price 01 (20.00) edited to 22.50: the inclusive and the exclusive change audited.
        android.widget.AdapterView<?> prices = item.findViewById(R.id.lstPrices);
        assertEquals(1, prices.getAdapter().getCount());
        prices.getAdapter().getView(0, null, prices).performClick();
        settle();
        ((TextView) inDialog(R.id.txtIncl)).setText("22.50");
        press(R.id.button);
        assertEquals(22.50, stk.getSTKPrice(TillFixture.CO, TillFixture.BRANCH, "MILK", "", "01").INCL, 0.001);
        audit = fx.myDB.getSysAuditsToBeUploaded(TillFixture.CO, TillFixture.BRANCH, "STK", "STKPRC", "01", "MILK", "");
        assertEquals(2, audit.size());
        assertEquals(20.00, audit.get(0).OldValue, 0.001);
        assertEquals(22.50, audit.get(0).NewValue, 0.001);
        assertEquals(17.39, audit.get(1).OldValue, 0.001);
        assertTrue(triggers().contains("STKPRICE"));
        assertEquals(15.00, stk.getSTKPrice(TillFixture.CO, TillFixture.BRANCH, "BREAD", "", "01").INCL, 0.001);
    }

    @Test
    public void anItemOpenedFromTheStockListGetsAlternateCodesAndANewDescription() throws Exception {
        Activity item = milkItem();

        // An alternate barcode and an alternate stock code added to it.
        item.findViewById(R.id.subAddAltBarcode).performClick();
        settle();
        ((TextView) inDialog(R.id.txtCode)).setText("6002002");
        press(R.id.button);
        item.findViewById(R.id.subAddAltStockCode).performClick();
        settle();
        ((TextView) inDialog(R.id.txtCode)).setText("MLK1");
        press(R.id.button);
        assertEquals("6002002", stk.getSTKAltBarcodes(TillFixture.CO, TillFixture.BRANCH, "MILK", "").get(0).BARCODE);
        assertEquals("MLK1", stk.getSTKAltStockCodes(TillFixture.CO, TillFixture.BRANCH, "MILK", "").get(0).ALTCODE);
        assertTrue(triggers().containsAll(List.of("STKALTBAR", "STKALTCODE")));

        // Its details: the description changed, the change audited.
        item.findViewById(R.id.btnEdit).performClick();
        settle();
        ((TextView) inDialog(R.id.txtDesc)).setText("Milk 1L low fat");
        press(R.id.button);
        assertEquals("Milk 1L low fat", stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, "MILK").DESCRIPTION1);
        List<za.co.melsania.genesissystems.model.SysAudit> audit = fx.myDB.getSysAuditsToBeUploaded(TillFixture.CO, TillFixture.BRANCH, "STK", "STKMSU", "", "MILK", "");
        assertEquals(1, audit.size());
        assertEquals("Milk 1L", audit.get(0).OldText);
        assertTrue(triggers().contains("STKMST"));
    }

    // ------------------------------------------------------------------ quick-menu buttons

    @Test
    public void aProductPickedForTheQuickMenuBecomesAButton() throws Exception {
        fx.grant("STK", 1, 95);
        fx.signIn(33);

        Activity stock = stockManager();
        stock.findViewById(R.id.btnQuicks).performClick();
        settle();
        assertEquals(R.id.nav_quick_menu, nav(stock).getCurrentDestination().getId());
        assertEquals(0, rows(stock));

        // Menu -> Select Product: the stock picker, searched for bread and its row tapped.
        screen(stock).findViewById(R.id.btnMenu).performClick();
        settle();
        press(R.id.btn2);
        ShadowActivity.IntentForResult request = started(stock, za.co.melsania.standalonetill.views.selects.SelectStockActivity.class);
        Activity picker = open(request.intent, za.co.melsania.standalonetill.views.selects.SelectStockActivity.class);
        RecyclerView found = picker.findViewById(R.id.lstEvents);
        assertEquals(2, found.getAdapter().getItemCount());
        clickRow(found, 0);
        assertTrue(picker.isFinishing());
        String picked = ((STKMaster) shadowOf(picker).getResultIntent().getSerializableExtra("STKMASTER")).STOCKCODE;
        handBack(stock, request, picker);

        assertEquals(1, rows(stock));
        List<za.co.melsania.genesissystems.model.STKQuickScan> buttons = stk.searchSTKQuickScan(TillFixture.CO, TillFixture.BRANCH, "01", "", 0, 0);
        assertEquals(1, buttons.size());
        assertEquals(picked, buttons.get(0).STOCKCODE);
        assertTrue(triggers().contains("STKQCKMENU"));
    }

    /** The stock manager's quick menu, its Menu pressed: the options dialog. */
    private static void quickMenuOptions(Activity stock) throws InterruptedException {
        stock.findViewById(R.id.btnQuicks).performClick();
        settle();
        screen(stock).findViewById(R.id.btnMenu).performClick();
        settle();
    }

    @Test
    public void aNewMenuButtonNeedsAKnownStockCodeAndOpensItsSubMenu() throws Exception {
        fx.grant("STK", 1, 95);
        fx.signIn(33);
        for (String code : new String[]{"BREAD", "MILK"}) {
            za.co.melsania.genesissystems.model.STKQuickScan item = new za.co.melsania.genesissystems.model.STKQuickScan();
            item.CO = TillFixture.CO;
            item.BRANCH = TillFixture.BRANCH;
            item.MENUCODE = "LUNCH";
            item.STOCKCODE = code;
            item.LINKCODE = "";
            item.ShortName = code;
            item.ITEMTYPE = "S";
            assertTrue(stk.updateSTKQuickScanSubMenu(item, false));
        }
        Activity stock = stockManager();

        // Menu -> New Quick Menu: a menu button, refused while its stock code is one that is nowhere.
        quickMenuOptions(stock);
        press(R.id.btn1);
        assertEquals("M - Menu", ((android.widget.Spinner) inDialog(R.id.spType)).getSelectedItem());
        ((TextView) inDialog(R.id.edtMenuCode)).setText("LUNCH");
        ((TextView) inDialog(R.id.edtShortName)).setText("Lunch");
        ((TextView) inDialog(R.id.edtStockCode)).setText("NOPE");
        press(R.id.button);
        assertTrue(message(dialog()).startsWith("Whoops, Stock[NOPE/] Not Found!"));
        assertEquals(0, rows(stock));
        ((TextView) inDialog(R.id.edtStockCode)).setText("");
        press(R.id.button);
        assertEquals(1, rows(stock));
        za.co.melsania.genesissystems.model.STKQuickScan saved = stk.searchSTKQuickScan(TillFixture.CO, TillFixture.BRANCH, "01", "", 0, 0).get(0);
        assertEquals("M|LUNCH|Lunch", saved.ITEMTYPE + "|" + saved.MENUCODE + "|" + saved.ShortName);

        // The button's Products opens its sub menu with its two items.
        android.widget.GridView grid = screen(stock).findViewById(R.id.lstEvents);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        press(R.id.btn1);
        Activity sub = open(started(stock, za.co.melsania.standalonetill.views.QuickStkSubMenuActivity.class).intent,
                za.co.melsania.standalonetill.views.QuickStkSubMenuActivity.class);
        assertEquals(2, ((android.widget.GridView) sub.findViewById(R.id.lstEvents)).getAdapter().getCount());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-port-mdpi")
    public void twoItemsTickedInTheSubMenuPickerAreSubmittedToTheSubMenu() throws Exception {
        fx.grant("STK", 1, 95);
        fx.signIn(33);
        za.co.melsania.genesissystems.model.STKQuickScan lunch = new za.co.melsania.genesissystems.model.STKQuickScan();
        lunch.CO = TillFixture.CO;
        lunch.BRANCH = TillFixture.BRANCH;
        lunch.MENUCODE = "LUNCH";
        lunch.ShortName = "Lunch";
        lunch.ITEMTYPE = "M";
        assertTrue(stk.updateSTKQuickScan(lunch, false));
        Activity stock = stockManager();
        stock.findViewById(R.id.btnQuicks).performClick();
        settle();
        android.widget.GridView grid = screen(stock).findViewById(R.id.lstEvents);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        press(R.id.btn1);
        Activity sub = open(started(stock, za.co.melsania.standalonetill.views.QuickStkSubMenuActivity.class).intent,
                za.co.melsania.standalonetill.views.QuickStkSubMenuActivity.class);

        // Menu -> Select Stock: a long press ticks the first item, a tap the second.
        sub.findViewById(R.id.btnMenu).performClick();
        settle();
        press(R.id.btn2);
        ShadowActivity.IntentForResult request = started(sub, za.co.melsania.standalonetill.views.selects.SelectStockActivity.class);
        Activity picker = open(request.intent, za.co.melsania.standalonetill.views.selects.SelectStockActivity.class);
        RecyclerView list = picker.findViewById(R.id.lstEvents);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        settle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        TextView submit = picker.findViewById(R.id.btnOk);
        assertEquals("Submit 2 Items", submit.getText().toString());
        SaleJobsTest.assertOnScreen(picker, submit);

        submit.performClick();
        assertTrue(picker.isFinishing());
        handBack(sub, request, picker);
        List<za.co.melsania.genesissystems.model.STKQuickScan> items = stk.searchSTKQuickScanSubMenu(TillFixture.CO, TillFixture.BRANCH, "01", "LUNCH", "", 0, 0);
        List<String> codes = new ArrayList<>();
        for (za.co.melsania.genesissystems.model.STKQuickScan item : items) codes.add(item.STOCKCODE);
        assertTrue(codes.toString(), codes.size() == 2 && codes.containsAll(List.of("BREAD", "MILK")));
        assertEquals(2, ((android.widget.GridView) sub.findViewById(R.id.lstEvents)).getAdapter().getCount());
    }

    /** Whether the view of the given id in the dialog is shown with a height, the dialog laid out on a 1080x1920 screen. */
    private static boolean seen(Dialog d, int id) {
        View screen = d.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        idle();
        View v = d.findViewById(id);
        return v.isShown() && v.getHeight() > 0;
    }

    @Test
    public void theQuickMenuDialogShowsTheFieldsOfTheChosenType() throws Exception {
        fx.grant("STK", 1, 95);
        fx.signIn(33);
        quickMenuOptions(stockManager());
        press(R.id.btn1);
        Dialog d = dialog();

        // A new button starts as M - Menu: its menu code, not the stock item's fields.
        assertTrue(seen(d, R.id.edtMenuCode));
        for (int id : new int[]{R.id.edtStockCode, R.id.edtLinkCode, R.id.edtQuantity, R.id.edtDescription1}) assertFalse(seen(d, id));

        // S - Stock: the stock item's fields, not the menu code.
        ((android.widget.Spinner) d.findViewById(R.id.spType)).setSelection(0);
        for (int id : new int[]{R.id.edtStockCode, R.id.edtLinkCode, R.id.edtQuantity, R.id.edtDescription1}) assertTrue(seen(d, id));
        assertFalse(seen(d, R.id.edtMenuCode));
        assertTrue(seen(d, R.id.edtShortName));
    }

    @Test
    public void theStockEditDialogShowsTheChosenTabsFields() throws Exception {
        Activity item = milkItem();
        item.findViewById(R.id.btnEdit).performClick();
        settle();
        Dialog d = dialog();
        com.google.android.material.tabs.TabLayout tabs = d.findViewById(R.id.tabLayout);

        // General first: the description, not the categories' or the stock tab's fields.
        assertTrue(seen(d, R.id.txtDesc));
        assertTrue(seen(d, R.id.swtSALEITEM));
        assertFalse(seen(d, R.id.spDepartment));
        assertFalse(seen(d, R.id.txtUnits));

        tabs.getTabAt(1).select();
        assertTrue(seen(d, R.id.spDepartment));
        assertFalse(seen(d, R.id.txtDesc));
        assertFalse(seen(d, R.id.txtUnits));

        // Stock: its quantities; the scale type only once the item is a scale item.
        tabs.getTabAt(2).select();
        assertTrue(seen(d, R.id.txtUnits));
        assertFalse(seen(d, R.id.txtDesc));
        assertFalse(seen(d, R.id.spDepartment));
        assertFalse(seen(d, R.id.spScaleType));
        ((android.widget.Switch) d.findViewById(R.id.swtScaleItem)).setChecked(true);
        assertTrue(seen(d, R.id.spScaleType));
    }

    /** The word the menu shows for its button: the label it made from the button's fab_label. */
    private static View word(android.view.ViewGroup menu, View button) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof com.github.clans.fab.Label
                    && ((TextView) child).getText().toString().contentEquals(button.getContentDescription())) {
                return child;
            }
        }
        throw new AssertionError("no word for " + button.getContentDescription());
    }

    @Test
    public void theItemScreensActionMenuShowsOnlyTheButtonsTheCashiersRightsShow() throws Exception {
        // Granted price (STK 72) and cost (84) changes, not split codes (102), transactions (119) or alternate
        // codes (123); milk is no kit, so no kit items.
        Activity item = milkItem();
        com.github.clans.fab.FloatingActionMenu actions = item.findViewById(R.id.vwActions);
        // Its menu button is on screen.
        int[] at = new int[2];
        actions.getMenuIconView().getLocationInWindow(at);
        assertTrue(actions.getMenuIconView().isShown());
        assertTrue(at[1] > 0 && at[1] + actions.getMenuIconView().getHeight() <= item.getWindow().getDecorView().getHeight());
        int[] granted = {R.id.subChangePrice, R.id.subChangeCost};
        int[] refused = {R.id.subSplitCodes, R.id.subTransactions, R.id.subAddAltBarcode, R.id.subAddAltStockCode, R.id.subKitItems};
        for (int id : granted) {
            assertSame(actions, item.findViewById(id).getParent());
            assertFalse(item.findViewById(id).isShown());
        }

        actions.open(false);
        settle();
        for (int id : granted) {
            View button = item.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.getHeight() > 0);
            assertTrue(word(actions, button).isShown());
        }
        for (int id : refused) {
            View button = item.findViewById(id);
            String name = item.getResources().getResourceEntryName(id);
            assertFalse(name, button.isShown());
            assertFalse(name, word(actions, button).isShown());
        }
    }

    // ------------------------------------------------------------------ stock cages

    /** Menu -> New Cage on the cages screen, its code and description typed and saved. */
    private static void newCage(Activity stock, String code, String description) throws InterruptedException {
        screen(stock).findViewById(R.id.btnMenu).performClick();
        settle();
        press(R.id.btn1);
        ((TextView) inDialog(R.id.txtCode)).setText(code);
        ((TextView) inDialog(R.id.txtDesc)).setText(description);
        press(R.id.button);
    }

    @Test
    public void cagesAreAddedFromTheStockManager() throws Exception {
        fx.grant("STK", 1, 97, 57);
        fx.signIn(33);

        Activity stock = stockManager();
        stock.findViewById(R.id.btnCageMst).performClick();
        settle();
        assertEquals(R.id.nav_stock_cage, nav(stock).getCurrentDestination().getId());

        newCage(stock, "", "No code");
        assertTrue(message(dialog()).startsWith("Missing Cage Code"));
        newCage(stock, "C1", "Front cage");
        newCage(stock, "C2", "Cold room cage");

        assertEquals(2, rows(stock));
        assertEquals(2, stk.browserSTKCageMsts(TillFixture.CO, TillFixture.BRANCH, new java.util.HashMap<>(), "", 0, 0).size());
        assertTrue(triggers().contains("CAGEMST"));
    }

    // ------------------------------------------------------------------ stock variants

    @Test
    public void variantsAreImportedFromTheServerAndSearched() throws Exception {
        fx.server.seed("STKVARIANT", "{\"CO\":\"01\",\"VARIANTCODE\":\"SIZE\",\"DESCRIPTION\":\"Loaf size\"}");
        fx.server.seed("STKVARIANT", "{\"CO\":\"01\",\"VARIANTCODE\":\"FAT\",\"DESCRIPTION\":\"Milk fat\"}");
        fx.grant("STK", 1, 48);
        fx.signIn(33);

        Activity stock = stockManager();
        stock.findViewById(R.id.btnVariants).performClick();
        settle();
        assertEquals(R.id.nav_stk_variants, nav(stock).getCurrentDestination().getId());
        assertEquals(0, rows(stock));

        screen(stock).findViewById(R.id.btnMenu).performClick();
        settle();
        press(R.id.btn2);
        waitFor(() -> message(dialog()).startsWith("Stock Variants"));
        assertTrue(message(dialog()), message(dialog()).startsWith("Stock Variants 2 Imported!"));
        press(R.id.btnYes);
        assertEquals(2, rows(stock));
        assertEquals("Loaf size", stk.getSTKVARIANT(TillFixture.CO, "SIZE").DESCRIPTION);
        search(stock, "milk");
        assertEquals(1, rows(stock));
    }

    // ------------------------------------------------------------------ kit items

    /** The kit screen's stock picker opened, its row tapped, and the picked line's quantity saved. */
    private static String kitLine(Activity kits, int row, String qty) throws InterruptedException {
        kits.findViewById(R.id.subNew).performClick();
        settle();
        ShadowActivity.IntentForResult request = started(kits, za.co.melsania.standalonetill.views.selects.SelectStockActivity.class);
        Activity picker = open(request.intent, za.co.melsania.standalonetill.views.selects.SelectStockActivity.class);
        clickRow(picker.findViewById(R.id.lstEvents), row);
        String picked = ((STKMaster) shadowOf(picker).getResultIntent().getSerializableExtra("STKMASTER")).STOCKCODE;
        handBack(kits, request, picker);
        ((TextView) inDialog(R.id.txtQty)).setText(qty);
        press(R.id.button);
        return picked;
    }

    @Test
    public void aKitGetsItsComponentLinesFromTheStockPicker() throws Exception {
        item("HAMPER", "6009", "Breakfast hamper", 40.0, 60.0);
        STKMaster hamper = stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, "HAMPER");
        hamper.STOCKTYPE = "K";
        stk.updateSTKMaster(hamper);
        fx.grant("STK", 1, 36, 38);
        fx.signIn(33);

        Activity stock = stockManager();
        stock.findViewById(R.id.btnStockList).performClick();
        settle();
        search(stock, "hamper");
        android.widget.AdapterView<?> list = screen(stock).findViewById(R.id.lstEvents);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settle();
        assertEquals(View.VISIBLE, inDialog(R.id.btn5).getVisibility());
        press(R.id.btn5);
        Activity kits = open(started(stock, za.co.melsania.standalonetill.views.stk.KitItemsActivity.class).intent,
                za.co.melsania.standalonetill.views.stk.KitItemsActivity.class);

        String first = kitLine(kits, 0, "0");
        assertTrue(message(dialog()).startsWith("Sorry, item quantity can not be less than or equal ZERO."));
        ((TextView) inDialog(R.id.txtQty)).setText("2");
        press(R.id.button);
        String second = kitLine(kits, 1, "1");

        List<za.co.melsania.genesissystems.model.STKKitMaster> lines = stk.searchSTKKitMaster(TillFixture.CO, TillFixture.BRANCH, "HAMPER", "", 0, 0);
        assertEquals(2, lines.size());
        List<String> codes = new ArrayList<>();
        for (za.co.melsania.genesissystems.model.STKKitMaster l : lines) codes.add(l.KITSTOCKCODE + "x" + (int) l.KITQTY);
        assertTrue(codes.toString(), codes.containsAll(List.of(first + "x2", second + "x1")));
        assertTrue(triggers().contains("STKKIT"));
    }

    // ------------------------------------------------------------------ stock enrolment by scan

    @Test
    public void anUnknownBarcodeIsEnrolledAsANewItemWithItsOpeningStock() throws Exception {
        txtp("STK", "STKADJ", "Stock Adjustment");
        // The branch's default warehouse (branch parameter 2) takes the opening stock.
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "", 2, "01");
        fx.grant("STK", 37);
        setting(969, "Y");
        fx.signIn(33);

        MainActivity main = tile("STKENROLL");
        ((TextView) inDialog(R.id.txtInput)).setText("6005551234");
        press(R.id.button);
        // Not on this till: look on the global master; not there either: create it here.
        waitFor(() -> message(dialog()).contains("look for it on Global"));
        press(R.id.btnYes);
        waitFor(() -> message(dialog()).contains("create local Stock"));
        press(R.id.btnYes);

        newStockDetails("BREAD", "Apricot jam", "30.00", "20.00", "5");
        press(R.id.button);
        assertTrue(message(dialog()).startsWith("Stock Code Already Exists!"));
        ((TextView) inDialog(R.id.txtCode)).setText("JAM");
        press(R.id.button);

        STKMaster jam = stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, "JAM");
        assertNotNull(jam);
        assertEquals("6005551234", jam.BARCODE);
        assertEquals("Apricot jam", jam.DESCRIPTION1);
        assertNotNull(stk.getSTKPrice(TillFixture.CO, TillFixture.BRANCH, "JAM", "", "01"));
        assertEquals(5.0, onhand("JAM"), 0.001);
        assertTrue(triggers().contains("STKMST"));
    }

    // A GRV discount above the net total left after it was taken off twice, and the GRV refused as zero value.
    @Test
    public void aGrvWithADiscountAboveItsNetTotalIsAuthorised() throws Exception {
        MainActivity main = newGrv();
        String grvNo = fx.prefs().getString("GRV_NO", "");
        STKGRVHEAD head = docs.getSTKGRVHEAD(TillFixture.CO, TillFixture.BRANCH, "STKGRV", grvNo);
        za.co.melsania.genesissystems.model.STKGRVHDISC disc = new za.co.melsania.genesissystems.model.STKGRVHDISC();
        disc.CO = head.CO; disc.Branch = head.Branch; disc.TXTP = head.TXTP; disc.GRVNO = head.GRVNO; disc.Account = head.Account;
        disc.SEQNO = 1; disc.Code = "DISCOUNT"; disc.DISCTYPE = "P"; disc.DISCVALUE = 60; disc.COSTED = "Y";
        assertTrue(docs.createSTKGRVHDISC(disc));
        GRVTerminalActivity terminal = open(started(main, GRVTerminalActivity.class).intent, GRVTerminalActivity.class);
        receive(terminal, new String[][]{{"6001", "12.00"}, {"6002", "16.00"}, {"6002", "16.00"}});
        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        press(R.id.btnNoSlipPay);

        assertEquals(message(dialog()), "C", docs.getSTKGRVHEAD(TillFixture.CO, TillFixture.BRANCH, "STKGRV", grvNo).GRVSTATUS);
    }

    /** A new stock-take batch and its page A1, made from the dashboard; the pages screen is returned. */
    private Activity stockTakePage() throws Exception {
        fx.grant("STK", 71, 24, 78);
        setting(941, "Y");
        setting(911, "Y");
        fx.signIn(33);
        MainActivity main = tile("STOCKTAKE");
        ShadowActivity.IntentForResult request = started(main, za.co.melsania.standalonetill.views.stk.NewStockTakeActivity.class);
        Activity batch = open(request.intent, za.co.melsania.standalonetill.views.stk.NewStockTakeActivity.class);
        ((TextView) batch.findViewById(R.id.edtDetails)).setText("Month end count");
        batch.findViewById(R.id.btnOk).performClick();
        waitFor(batch::isFinishing);
        handBack(main, request, batch);
        Activity pages = open(started(main, za.co.melsania.standalonetill.views.stk.TerminalSTKPagesActivity.class).intent,
                za.co.melsania.standalonetill.views.stk.TerminalSTKPagesActivity.class);
        pages.findViewById(R.id.btnDone).performClick();
        settle();
        ((TextView) inDialog(R.id.txtInput)).setText("A1");
        press(R.id.button);
        return pages;
    }

    // Fault: a page renamed with the OK button was not queued (STKCNTPAGE) for the server.
    @Test
    public void aStockTakePageRenamedWithOkIsQueuedUnderItsNewName() throws Exception {
        Activity pages = stockTakePage();
        android.widget.AbsListView pageList = pages.findViewById(R.id.lstRecords);
        pageList.getOnItemLongClickListener().onItemLongClick(pageList, pageList.getAdapter().getView(0, null, pageList), 0, 0);
        press(R.id.btn2);
        ((TextView) inDialog(R.id.txtInput)).setText("B1");
        press(R.id.button);
        List<String> renamed = new ArrayList<>();
        for (AppTrigger t : fx.myDB.getAppTriggers_All("0")) if (t.TASK.equals("STKCNTPAGE")) renamed.add(t.PARAM_2);
        assertTrue(renamed.toString(), renamed.contains("B1"));
    }

    // Fault: a held item without a cost price went on to the cost entry, and so could be counted.
    @Test
    public void aHeldItemWithoutACostIsNotOfferedForCounting() throws Exception {
        item("JAR", "6009", "Jam jar", 0, 5.0);
        STKMaster jar = stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, "JAR");
        jar.STATUS = "H";
        assertTrue(stk.updateSTKMaster(jar));
        Activity pages = stockTakePage();
        android.widget.AbsListView pageList = pages.findViewById(R.id.lstRecords);
        pageList.performItemClick(pageList.getAdapter().getView(0, null, pageList), 0, 0);
        settle();
        Activity counts = open(started(pages, za.co.melsania.standalonetill.views.stk.TerminalSTKCountsActivity.class).intent,
                za.co.melsania.standalonetill.views.stk.TerminalSTKCountsActivity.class);
        scan(counts, "6009");
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(message(d), d.isShowing() && message(d).startsWith("Stock Does Not have Cost Price"));
    }

    // Fault: an edit refused for its empty cage code had already changed the listed cage, so the next edit showed no code.
    @Test
    public void aCageEditRefusedForItsEmptyCodeLeavesTheCageAsItWas() throws Exception {
        fx.grant("STK", 1, 97, 57);
        fx.signIn(33);
        Activity stock = stockManager();
        stock.findViewById(R.id.btnCageMst).performClick();
        settle();
        newCage(stock, "C1", "Front cage");
        RecyclerView list = screen(stock).findViewById(R.id.lstEvents);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View edit = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn2);
        edit.performClick();
        settle();
        ((TextView) inDialog(R.id.txtCode)).setText("");
        press(R.id.button);
        assertTrue(message(dialog()).startsWith("Missing Cage Code"));
        edit.performClick();
        settle();
        assertEquals("C1", ((TextView) inDialog(R.id.txtCode)).getText().toString());
    }

    // Fault: a fractional opening quantity was truncated by the integer parse (StockListFragment).
    @Test
    public void aNewLocalItemKeepsAFractionalOpeningQuantity() throws Exception {
        txtp("STK", "STKADJ", "Stock Adjustment");
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "", 2, "01");
        // Company parameter 39: quantities kept to 3 decimals.
        fx.myDB.updateSysParameter(TillFixture.CO, "", "", 39, "3");
        fx.grant("STK", 1, 36, 37);
        fx.signIn(33);
        Activity stock = stockManager();
        stock.findViewById(R.id.btnStockList).performClick();
        settle();
        screen(stock).findViewById(R.id.btnMenu).performClick();
        settle();
        press(R.id.btn2);
        press(R.id.btn1);
        newStockDetails("CHEESE", "Cheddar per kg", "120.00", "80.00", "2.5");
        press(R.id.button);
        assertEquals(2.5, onhand("CHEESE"), 0.001);
    }

    // A success reply without a RESULT array (an empty table) made the categories import ask for the same page forever.
    @Test
    public void aCategoriesImportOfEmptyTablesEndsAndSaysSo() throws Exception {
        fx.grant("STK", 1, 54);
        fx.signIn(33);
        Activity stock = stockManager();
        stock.findViewById(R.id.btnCategories).performClick();
        settle();
        com.sun.net.httpserver.HttpServer empty = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            byte[] b = "{\"CODE\":\"0\",\"MESSAGE\":\"Success\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        empty.start();
        String url = GENESIS.connection.ServerURL;
        try {
            GENESIS.connection.ServerURL = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
            screen(stock).findViewById(R.id.btnMenu).performClick();
            settle();
            press(R.id.btn2);
            waitFor(() -> message(dialog()).startsWith("Done"));
            assertTrue(message(dialog()), message(dialog()).startsWith("Done, nothing Found To Imported"));
        } finally {
            GENESIS.connection.ServerURL = url;
            empty.stop(0);
        }
    }
}
