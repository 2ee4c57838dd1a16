package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSplitCode;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.standalonetill.views.STKActivity;
import za.co.melsania.standalonetill.views.selects.SelectSTKQuickScanActivity;
import za.co.melsania.standalonetill.views.stk.SplitCodesActivity;
import za.co.melsania.standalonetill.views.ui.STKTransactionsActivity;

/**
 * The stock screens no job reaches from its tile: each opened from its caller (the stock list's
 * item options) as the program does, behind the licence check, with its list filled from rows
 * the test put in the databases.
 */
@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {

    private TillFixture fx;
    private stockDB stk;

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        fx.register();
        stk = stockDB.getInstance(fx.ctx);
        item("BREAD", "White bread");
        item("MILK", "Milk 1L");
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private void item(String code, String description) {
        STKMaster m = new STKMaster();
        m.CO = TillFixture.CO;
        m.BRANCH = TillFixture.BRANCH;
        m.STOCKCODE = code;
        m.BARCODE = code;
        m.DESCRIPTION1 = description;
        m.STOCKTYPE = "N";
        m.STATUS = "A";
        m.UNITS = 1;
        m.DEFAULTWH = "01";
        assertTrue(stk.createSTKMaster(m));
    }

    // ------------------------------------------------------------------ running the program

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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

    private static ShadowActivity.IntentForResult started(Activity from, Class<? extends Activity> cls) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(cls.getName())) return r;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static <T extends Activity> T open(android.content.Intent intent, Class<T> cls) throws InterruptedException {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V inDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null) return (V) v;
        }
        throw new AssertionError("no dialog with view " + id);
    }

    private static View screen(Activity stock) {
        return ((androidx.fragment.app.FragmentActivity) stock).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_stkactivity).getChildFragmentManager()
                .getPrimaryNavigationFragment().requireView();
    }

    /**
     * Admin -> Stock manager -> Stock list, searched for milk, its row tapped and the option of
     * the given button pressed: the stock manager, which started the screen.
     */
    private Activity stockOption(int button) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.isFinishing() || !tiles(main).isEmpty());
        DashboardItem admin = null;
        for (DashboardItem t : tiles(main)) if (t.code.equals("ADMIN")) admin = t;
        assertNotNull(admin);
        admin.action.run();
        settle();
        inDialog(R.id.btnStockManager).performClick();
        settle();
        Activity stock = open(started(main, STKActivity.class).intent, STKActivity.class);
        stock.findViewById(R.id.btnStockList).performClick();
        settle();
        android.widget.EditText words = screen(stock).findViewById(R.id.edtWords);
        words.setText("milk");
        words.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        settle();
        AdapterView<?> list = screen(stock).findViewById(R.id.lstEvents);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settle();
        assertEquals(View.VISIBLE, inDialog(button).getVisibility());
        inDialog(button).performClick();
        settle();
        return stock;
    }

    private static <T extends Activity> T openFrom(Activity stock, Class<T> cls) throws InterruptedException {
        android.content.Intent intent = started(stock, cls).intent;
        assertEquals("MILK", ((STKMaster) intent.getSerializableExtra("STKMASTER")).STOCKCODE);
        return open(intent, cls);
    }

    private static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.lstEvents);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    // ------------------------------------------------------------------ the screens

    private STKTxan txan(String code, String type, String docno, double qty) {
        STKTxan t = new STKTxan();
        t.CO = TillFixture.CO;
        t.BRANCH = TillFixture.BRANCH;
        t.STOCKCODE = code;
        t.LINKCODE = "";
        t.WH = "01";
        t.TXTP = type;
        t.DOCNO = docno;
        t.QTY = qty;
        t.TRANDATE = "2026-12-0" + (int) qty;
        t.TRANTIME = "10:00:00";
        return t;
    }

    @Test
    public void theItemsTransactionsAreListed() throws Exception {
        assertTrue(stk.updateSTKTxan(txan("MILK", "GRV", "G1", 1)));
        assertTrue(stk.updateSTKTxan(txan("MILK", "INV", "I1", 2)));
        assertTrue(stk.updateSTKTxan(txan("BREAD", "INV", "I2", 3)));
        fx.grant("STK", 1, 36, 119);
        fx.signIn(33);

        Activity stock = stockOption(R.id.btn3);
        STKTransactionsActivity screen = openFrom(stock, STKTransactionsActivity.class);
        // Only the milk's two, not the bread's.
        assertEquals(2, list(screen).getAdapter().getItemCount());
    }

    private void split(int code, String description) {
        STKMstSplitCode s = new STKMstSplitCode();
        s.CO = TillFixture.CO;
        s.BRANCH = TillFixture.BRANCH;
        s.StockCode = "MILK";
        s.LinkCode = "";
        s.SplitCode = code;
        s.Description1 = description;
        s.Units = code;
        assertTrue(stk.updateSTKMstSplitCodes(s));
    }

    @Test
    public void theItemsSplitCodesAreListed() throws Exception {
        split(1, "Milk single");
        split(6, "Milk six-pack");
        fx.grant("STK", 1, 36, 102);
        fx.signIn(33);

        Activity stock = stockOption(R.id.btn4);
        SplitCodesActivity screen = openFrom(stock, SplitCodesActivity.class);
        assertEquals(2, list(screen).getAdapter().getItemCount());
    }

    private void menu(String code, String description, int seq) {
        STKQuickScan q = new STKQuickScan();
        q.CO = TillFixture.CO;
        q.BRANCH = TillFixture.BRANCH;
        q.MENUCODE = code;
        q.STOCKCODE = "";
        q.LINKCODE = "";
        q.DESCRIPTION1 = description;
        q.ShortName = description;
        q.ITEMTYPE = "M";
        q.BUTTONSEQ = seq;
        assertTrue(stk.updateSTKQuickScan(q, false));
    }

    @Test
    public void anItemIsAddedToTheQuickMenuPicked() throws Exception {
        menu("DRINKS", "Drinks", 1);
        menu("DAIRY", "Dairy", 2);
        fx.grant("STK", 1, 36, 38);
        fx.signIn(33);

        Activity stock = stockOption(R.id.btn2);
        ShadowActivity.IntentForResult request = started(stock, SelectSTKQuickScanActivity.class);
        assertEquals("MILK", ((STKMaster) request.intent.getSerializableExtra("STKMASTER")).STOCKCODE);
        SelectSTKQuickScanActivity picker = open(request.intent, SelectSTKQuickScanActivity.class);
        RecyclerView menus = list(picker);
        assertEquals(2, menus.getAdapter().getItemCount());
        menus.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(picker.isFinishing());
        assertEquals("DAIRY", ((STKQuickScan) shadowOf(picker).getResultIntent().getSerializableExtra("STKQUICKSCAN")).MENUCODE);
        shadowOf(stock).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();

        List<STKQuickScan> dairy = stk.searchSTKQuickScanSubMenu(TillFixture.CO, TillFixture.BRANCH, "", "DAIRY", "", 0, 0);
        assertEquals(1, dairy.size());
        assertEquals("MILK", dairy.get(0).STOCKCODE);
    }

    private void variant(String code, String description) {
        za.co.melsania.genesissystems.model.STKVARIANT v = new za.co.melsania.genesissystems.model.STKVARIANT();
        v.CO = TillFixture.CO;
        v.VARIANTCODE = code;
        v.DESCRIPTION = description;
        assertTrue(stk.updateSTKVARIANT(v));
    }

    @Test
    public void aVariantIsPickedForAVariantPromotionsLines() throws Exception {
        za.co.melsania.standalonetill.views.selects.SelectVariantActivity picker = variantPicker();
        RecyclerView variants = list(picker);
        assertEquals(2, variants.getAdapter().getItemCount());
        variants.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(picker.isFinishing());
        assertNotNull(shadowOf(picker).getResultIntent().getSerializableExtra("STKVARIANT"));
    }

    // A long press ticked a variant and the tap that followed on release unticked it again.
    @Test
    public void aLongPressOnAVariantStartsTheChecklist() throws Exception {
        za.co.melsania.standalonetill.views.selects.SelectVariantActivity picker = variantPicker();
        View row = list(picker).findViewHolderForAdapterPosition(0).itemView;
        long down = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertFalse(picker.isFinishing());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.vwChecklist).getVisibility());
    }

    /** Two variants and a variant promotion, opened from the stock manager down to the picker of a new line. */
    private za.co.melsania.standalonetill.views.selects.SelectVariantActivity variantPicker() throws Exception {
        variant("SIZE", "Loaf size");
        variant("FAT", "Milk fat");
        za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR h = new za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR();
        h.CO = TillFixture.CO;
        h.BRANCH = TillFixture.BRANCH;
        h.VARIANTPROMO = 1;
        h.DESCRIPTION = "Winter deal";
        h.FROMDATE = "2026-01-01";
        h.TODATE = "2027-12-31";
        h.STATUS = "A";
        assertTrue(stk.updatePROMO_VARIANT_HDR(h));
        fx.grant("STK", 1, 60);
        fx.signIn(33);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.isFinishing() || !tiles(main).isEmpty());
        for (DashboardItem t : tiles(main)) if (t.code.equals("ADMIN")) t.action.run();
        settle();
        inDialog(R.id.btnStockManager).performClick();
        settle();
        Activity stock = open(started(main, STKActivity.class).intent, STKActivity.class);
        stock.findViewById(R.id.btnVARPromotions).performClick();
        settle();
        RecyclerView promos = (RecyclerView) screen(stock).findViewById(R.id.lstEvents);
        promos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        promos.layout(0, 0, 1080, 1920);
        promos.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        Activity lines = open(started(stock, za.co.melsania.standalonetill.views.stk.PromotionLinesActivity.class).intent,
                za.co.melsania.standalonetill.views.stk.PromotionLinesActivity.class);
        lines.findViewById(R.id.subNew).performClick();
        settle();
        return open(
                started(lines, za.co.melsania.standalonetill.views.selects.SelectVariantActivity.class).intent,
                za.co.melsania.standalonetill.views.selects.SelectVariantActivity.class);
    }

    /** The button of the item screen pressed and the share of that name on this host typed into its PFI folder set-up. */
    private static void pfiFolder(Activity item, int button, String share) throws InterruptedException {
        item.findViewById(button).performClick();
        settle();
        ((android.widget.TextView) inDialog(R.id.txtHost)).setText("127.0.0.1");
        ((android.widget.TextView) inDialog(R.id.txtShareName)).setText(share);
        ((android.widget.TextView) inDialog(R.id.txtUsername)).setText("pricer");
        inDialog(R.id.button).performClick();
    }

    /**
     * PFI export, through Samba2FileSystem: a share the server does not have is refused and
     * its settings (60-64) are not kept; the share PFI of the test's SMB server
     * (src/test/resources/smb.conf, started by .ci/run) is kept, and the price picked from the
     * list goes to it as the I1 record and its M1 update line.
     */
    @Test
    public void anItemsPfiFilesAreWrittenToTheShare() throws Exception {
        java.io.File share = new java.io.File("/tmp/till-smb/PFI");
        for (java.io.File f : share.listFiles()) assertTrue(f.delete());
        za.co.melsania.genesissystems.model.STKPrice price = new za.co.melsania.genesissystems.model.STKPrice();
        price.CO = TillFixture.CO;
        price.BRANCH = TillFixture.BRANCH;
        price.STOCKCODE = "MILK";
        price.PRICECODE = "01";
        price.INCL = 20;
        price.EXCL = 17.39;
        price.FROMDATE = "2026-12-01";
        assertTrue(stk.updateSTKPrice(price));
        fx.grant("STK", 1, 36, 38, 72);
        fx.signIn(33);

        Activity stock = stockOption(R.id.btn1);
        za.co.melsania.standalonetill.views.StockViewActivity item = openFrom(stock, za.co.melsania.standalonetill.views.StockViewActivity.class);
        // The tools' PFI folder button: a share the server does not have.
        pfiFolder(item, R.id.subSharedPFIFolder, "PRICES");
        waitFor(() -> !SettingsJobsTest.shownMessage().isEmpty());
        assertTrue(SettingsJobsTest.shownMessage(), SettingsJobsTest.shownMessage().contains("BAD_NETWORK_NAME"));
        za.co.melsania.genesissystems.model.AppParam host = fx.myDB.getAppParam("SYS", "SYS", 60);
        assertTrue(host == null || host.ParamValue.isEmpty());

        // The PFI file button asks for the folder too; the share PFI is kept and its prices listed.
        pfiFolder(item, R.id.subPFIFile, "PFI");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lstResults) != null);
        assertEquals("127.0.0.1", fx.myDB.getAppParam("SYS", "SYS", 60).ParamValue);
        android.widget.ListView prices = inDialog(R.id.lstResults);
        assertEquals(1, prices.getAdapter().getCount());
        prices.getAdapter().getView(0, null, prices).findViewById(R.id.btnSelect).performClick();
        waitFor(() -> SettingsJobsTest.shownMessage().startsWith("PFI Files"));
        assertTrue(SettingsJobsTest.shownMessage(), SettingsJobsTest.shownMessage().startsWith("PFI Files Extracted To 127.0.0.1/PFI"));
        java.io.File[] i1 = share.listFiles((d, name) -> name.endsWith(".I1"));
        assertEquals(1, i1.length);
        String record = new String(java.nio.file.Files.readAllBytes(i1[0].toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(record, record.contains(" MILK  7 0 |Milk 1L| 4 0 |MILK|") && record.contains(" 23 0 |2000| 28 0 |261| 81 0 |2026-12-01|"));
        String m1 = new String(java.nio.file.Files.readAllBytes(new java.io.File(share, i1[0].getName().replace(".I1", ".M1")).toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(m1, m1.startsWith("UPDATE,") && m1.contains(i1[0].getName()));
    }
}
