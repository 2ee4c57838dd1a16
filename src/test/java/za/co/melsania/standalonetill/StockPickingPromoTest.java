package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.standalonetill.views.STKActivity;
import za.co.melsania.standalonetill.views.selects.SelectDocumentActivity;
import za.co.melsania.standalonetill.views.stk.PickTerminalActivity;

/**
 * Order picking and promotions, each run from its tile behind the licence check with a
 * session the test signs in, on stock items and documents the test made.
 */
@RunWith(RobolectricTestRunner.class)
public class StockPickingPromoTest {

    private TillFixture fx;
    private stockDB stk;
    private documentDB docs;

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        fx.register();
        stk = stockDB.getInstance(fx.ctx);
        docs = documentDB.getInstance(fx.ctx);
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "STK", 104, "01");
        za.co.melsania.genesissystems.model.SYSWH wh = new za.co.melsania.genesissystems.model.SYSWH("01", "Shop floor");
        wh.CO = TillFixture.CO;
        wh.Branch = TillFixture.BRANCH;
        fx.myDB.updateSysWH(wh);
        item("BREAD", "6001", "White bread");
        item("MILK", "6002", "Milk 1L");
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private void item(String code, String barcode, String description) {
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
        m.VATCODE = "1";
        m.SALEITEM = "Y";
        m.INVENTORYITEM = "Y";
        assertTrue(stk.createSTKMaster(m));
        STKBalance b = new STKBalance();
        b.CO = TillFixture.CO;
        b.BRANCH = TillFixture.BRANCH;
        b.STOCKCODE = code;
        b.WH = "01";
        b.Onhand = 10;
        assertTrue(stk.updateSTKBalance(b));
    }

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

    private MainActivity tile(String code) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.isFinishing() || !tiles(main).isEmpty());
        DashboardItem pressed = null;
        for (DashboardItem item : tiles(main)) if (item.code.equals(code)) pressed = item;
        assertNotNull("tile " + code + " in " + tiles(main).size(), pressed);
        if (pressed.clickListener != null) pressed.clickListener.onItemClick(null, tiles(main).indexOf(pressed));
        else pressed.action.run();
        settle();
        return main;
    }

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

    /** In the picker that lines started, the first row ticked by a long press and the second by a tap, handed back with OK. */
    private void tickTwoRows(Activity lines, Class<? extends Activity> pickerClass) throws Exception {
        ShadowActivity.IntentForResult request = started(lines, pickerClass);
        Activity picker = open(request.intent, pickerClass);
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.lstEvents);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        clickRow(list, 1);
        picker.findViewById(R.id.btnOk).performClick();
        shadowOf(lines).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    @SuppressWarnings("unchecked")
    private static <V extends android.view.View> V inDialog(int id) {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.view.View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null) return (V) v;
        }
        android.app.Dialog top = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView m = top == null ? null : top.findViewById(R.id.message);
        throw new AssertionError("no dialog with that view; on top: " + (m == null ? "" : m.getText()));
    }

    private static void press(int id) throws InterruptedException {
        inDialog(id).performClick();
        settle();
    }

    private static void clickRow(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    /** The stock manager (Admin -> Stock manager) with the card of the given id pressed. */
    private Activity stockManager(int card) throws Exception {
        MainActivity main = tile("ADMIN");
        press(R.id.btnStockManager);
        Activity stock = open(started(main, STKActivity.class).intent, STKActivity.class);
        stock.findViewById(card).performClick();
        settle();
        return stock;
    }

    private boolean queued(String task) {
        for (za.co.melsania.genesissystems.model.AppTrigger t : fx.myDB.getAppTriggers_All("0")) if (t.TASK.equals(task)) return true;
        return false;
    }

    private DOCDetails line(DOCHeader h, String code, String description, double qty) {
        DOCDetails d = new DOCDetails();
        d.CO = h.CO;
        d.BRANCH = h.BRANCH;
        d.TXTP = h.TXTP;
        d.DocNo = h.DocNo;
        d.Account = h.Account;
        d.Wh = "01";
        d.StockCode = code;
        d.Description1 = description;
        d.StockType = "N";
        d.Quantity = qty;
        d.Units = 1;
        return d;
    }

    // ------------------------------------------------------------------ order picking

    /**
     * The ORD_PICKING tile lists orders to pick; the order chosen there (bread x3, milk x2 and a
     * line for an item the shop does not stock) is imported into a picking slip of the two stocked
     * lines and the pick terminal opens on it; both are scanned, picked and the slip completed and
     * printed.
     */
    @Test
    public void orderPickingImportsTheOrderIntoASlip() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 955, "Y");
        // Branch parameter 187: each scanned line opens its quantity dialog.
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "", 187, "Y");
        // Setting 911: a completed slip asks whether to print.
        fx.myDB.updateAppParam("SYS", "SYS", 911, "Y");
        // The slip printer: a network printer the test listens for on localhost.
        java.net.ServerSocket printer = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        printer.setSoTimeout(20000);
        for (String[] p : new String[][]{{"30", "NET"}, {"31", "127.0.0.1"}, {"32", String.valueOf(printer.getLocalPort())}, {"41", "40"}})
            fx.myDB.updateAppParam("SYS", "SYS", Integer.parseInt(p[0]), p[1]);
        fx.signIn(139);
        DOCHeader order = new DOCHeader();
        order.CO = TillFixture.CO;
        order.BRANCH = TillFixture.BRANCH;
        order.TXTP = "ORD";
        order.DocNo = "ORD-100";
        order.Account = "CASH";
        order.WH = "01";
        assertTrue(docs.createORDHeader(order, false));
        assertTrue(docs.createORDDetails(line(order, "BREAD", "White bread", 3)));
        assertTrue(docs.createORDDetails(line(order, "MILK", "Milk 1L", 2)));
        // The harmless mistake: a line whose item is not in the stock master is left off the slip.
        assertTrue(docs.createORDDetails(line(order, "GHOST", "Unknown item", 1)));

        MainActivity main = tile("ORD_PICKING");
        ShadowActivity.IntentForResult select = started(main, SelectDocumentActivity.class);
        assertEquals("ORDER_PICK", select.intent.getStringExtra("DOC_TYPE"));
        Intent chosen = new Intent().putExtra("Status", "0").putExtra("DOCHEADER", order).putExtra("DOC_TYPE", "ORDER_PICK");
        shadowOf(main).receiveResult(select.intent, Activity.RESULT_OK, chosen);
        waitFor(() -> !docs.searchORDPickSlipHdrs(TillFixture.CO, TillFixture.BRANCH, "ORD", "ORD-100", new String[]{}, "", new HashMap<>(), 0, 0).isEmpty());
        settle();

        List<ORDPickSlipHdr> slips = docs.searchORDPickSlipHdrs(TillFixture.CO, TillFixture.BRANCH, "ORD", "ORD-100", new String[]{}, "", new HashMap<>(), 0, 0);
        assertEquals(1, slips.size());
        List<ORDPickSlipDet> lines = docs.getORDPickSlipDets(TillFixture.CO, TillFixture.BRANCH, slips.get(0).PickSlipNo);
        assertEquals(2, lines.size());
        double ordered = 0;
        for (ORDPickSlipDet l : lines) ordered += l.OrdQty;
        assertEquals(5.0, ordered, 0.001);
        assertEquals(String.valueOf(slips.get(0).PickSlipNo), fx.prefs().getString("CURRENT_PICKING_SLIP", ""));
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !PickTerminalActivity.class.getName().equals(next.getComponent().getClassName()))
            next = shadowOf(main).getNextStartedActivity();
        assertNotNull("pick terminal opened", next);

        // The picker scans both items, types the quantities and completes the slip, which prints.
        java.util.concurrent.ExecutorService printerThread = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            PickTerminalActivity terminal = open(next, PickTerminalActivity.class);
            for (String[] pick : new String[][]{{"6001", "3"}, {"6002", "2"}}) {
                android.widget.EditText field = terminal.findViewById(R.id.edtStockcode);
                field.setText(pick[0]);
                field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
                settle();
                ((android.widget.TextView) inDialog(R.id.txtQty)).setText(pick[1]);
                press(R.id.button);
            }
            terminal.findViewById(R.id.btnDone).performClick();
            settle();
            press(R.id.btnPay);
            java.util.concurrent.Future<String> slip = printerThread.submit(() -> {
                try (java.net.Socket client = printer.accept(); java.io.InputStream in = client.getInputStream()) {
                    return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
                }
            });
            press(R.id.btnYes);
            String printed = slip.get(20, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue(printed, printed.contains("White bread") && printed.contains("Milk 1L"));
            double picked = 0;
            for (ORDPickSlipDet l : docs.getORDPickSlipDets(TillFixture.CO, TillFixture.BRANCH, slips.get(0).PickSlipNo)) picked += l.PickQty;
            assertEquals(5.0, picked, 0.001);
            assertEquals("", fx.prefs().getString("CURRENT_PICKING_SLIP", "x"));
            // The order's account is not the branch's cash account and its credit covers the order
            // total, so the slip is completed on account (status 9).
            assertEquals("9", docs.getORDPickSlipHdr(TillFixture.CO, TillFixture.BRANCH, slips.get(0).PickSlipNo).Status);
        } finally {
            printer.close();
            printerThread.shutdownNow();
        }
    }

    // ------------------------------------------------------------------ promotions

    /**
     * Stock manager -> combo promotions -> New: a combo promotion saved from its header dialog.
     * Promotion 30000 was already imported, so the new one takes the next free number instead of
     * overwriting it; the header row is in stockDB and a COMBOHDR trigger is queued.
     */
    @Test
    public void aNewComboPromotionIsSavedAndQueued() throws Exception {
        PROMO_COMBO_HDR imported = new PROMO_COMBO_HDR();
        imported.CO = TillFixture.CO;
        imported.BRANCH = TillFixture.BRANCH;
        imported.COMBONO = "30000";
        imported.DESCRIPTION = "Imported combo";
        imported.STATUS = "A";
        assertTrue(stk.updatePROMO_COMBO_HDR(imported));
        fx.grant("STK", 1, 98);
        fx.signIn(33);

        MainActivity main = tile("ADMIN");
        press(R.id.btnStockManager);
        Activity stock = open(started(main, STKActivity.class).intent, STKActivity.class);
        stock.findViewById(R.id.btnComboPromotions).performClick();
        settle();
        androidx.navigation.NavController nav = ((androidx.navigation.fragment.NavHostFragment) ((androidx.fragment.app.FragmentActivity) stock)
                .getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_stkactivity)).getNavController();
        assertEquals(R.id.nav_combo_promo, nav.getCurrentDestination().getId());

        stock.findViewById(za.co.melsania.genesissystems.R.id.btnMenu).performClick();
        settle();
        press(za.co.melsania.genesissystems.R.id.btn1);
        String today = za.co.melsania.genesissystems.GENESIS.dateFormat.format(new java.util.Date());
        ((android.widget.TextView) inDialog(R.id.txtDesc)).setText("Bread and milk");
        ((android.widget.TextView) inDialog(R.id.txtDateFrom)).setText(today);
        ((android.widget.TextView) inDialog(R.id.txtDateTo)).setText(today);
        ((android.widget.TextView) inDialog(R.id.txtIncl)).setText("30.00");
        ((android.widget.TextView) inDialog(R.id.txtMAXQty)).setText("2");
        press(R.id.button);

        PROMO_COMBO_HDR saved = stk.getPROMO_COMBO_HDR(TillFixture.CO, TillFixture.BRANCH, "30001");
        assertNotNull("new combo promotion", saved);
        assertEquals("Bread and milk", saved.DESCRIPTION);
        assertEquals(30.0, saved.SELLINCL, 0.001);
        assertEquals(2, saved.MAXCUST);
        assertEquals("Imported combo", stk.getPROMO_COMBO_HDR(TillFixture.CO, TillFixture.BRANCH, "30000").DESCRIPTION);
        boolean queued = false;
        for (za.co.melsania.genesissystems.model.AppTrigger t : fx.myDB.getAppTriggers_All("0"))
            queued |= t.TASK.equals("COMBOHDR");
        assertTrue("COMBOHDR trigger", queued);
    }

    /**
     * Stock manager -> standard (contract) promotions -> New: a header saved from its dialog, then
     * opened on its lines screen, where two stock items picked from the stock picker get their
     * promotion price (a price of 0 is refused first). Header and lines are in stockDB and the
     * CPRHDR trigger is queued.
     */
    @Test
    public void aContractPromotionGetsItsHeaderAndPricedLines() throws Exception {
        for (String code : new String[]{"BREAD", "MILK"}) {
            STKMaster m = stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, code);
            m.LastCostExcl = 10;
            m.AvgCostExcl = 10;
            stk.updateSTKMaster(m);
        }
        fx.grant("STK", 1, 56, 57);
        fx.signIn(33);

        Activity stock = stockManager(R.id.btnCPRPromotions);
        newPromotion(stock, "Breakfast week");
        List<za.co.melsania.genesissystems.model.STKCPRHDR> heads = stk.browserSTKCPRHDRs(TillFixture.CO, TillFixture.BRANCH, new HashMap<>(), false, "", 0, 0);
        assertEquals(1, heads.size());
        assertEquals("Breakfast week", heads.get(0).DESCRIPTION);
        assertEquals("P", heads.get(0).CPRTYPE);
        assertTrue(queued("CPRHDR"));

        promotionLines(stock, za.co.melsania.standalonetill.views.selects.SelectStockActivity.class, "13.50", "18.00");
        List<za.co.melsania.genesissystems.model.STKCprDet> saved = stk.getPROMO_CONTRACT_PRICE(TillFixture.CO, TillFixture.BRANCH, heads.get(0).CPRNO);
        assertEquals(2, saved.size());
        double total = 0;
        for (za.co.melsania.genesissystems.model.STKCprDet d : saved) total += d.PRICEINCL;
        assertEquals(31.50, total, 0.001);
    }

    /** Menu -> New on the promotions screen: the header dialog filled for today and saved. */
    private static void newPromotion(Activity stock, String description) throws InterruptedException {
        stock.findViewById(za.co.melsania.genesissystems.R.id.btnMenu).performClick();
        settle();
        press(za.co.melsania.genesissystems.R.id.btn1);
        String today = za.co.melsania.genesissystems.GENESIS.dateFormat.format(new java.util.Date());
        ((android.widget.TextView) inDialog(R.id.txtDesc)).setText(description);
        ((android.widget.TextView) inDialog(R.id.txtDateFrom)).setText(today);
        ((android.widget.TextView) inDialog(R.id.txtDateTo)).setText(today);
        press(R.id.button);
    }

    /**
     * The first promotion of the list opened on its lines screen; rows 0 and 1 of the picker the
     * New button opens each become a line at the given price, the first after a price of 0,
     * which is refused.
     */
    private static void promotionLines(Activity stock, Class<? extends Activity> pickerClass, String... prices) throws InterruptedException {
        androidx.fragment.app.Fragment host = ((androidx.fragment.app.FragmentActivity) stock).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_stkactivity);
        clickRow(host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(R.id.lstEvents), 0);
        Activity lines = open(started(stock, za.co.melsania.standalonetill.views.stk.PromotionLinesActivity.class).intent,
                za.co.melsania.standalonetill.views.stk.PromotionLinesActivity.class);
        for (int row = 0; row < prices.length; row++) {
            lines.findViewById(R.id.subNew).performClick();
            settle();
            ShadowActivity.IntentForResult request = started(lines, pickerClass);
            Activity picker = open(request.intent, pickerClass);
            clickRow(picker.findViewById(R.id.lstEvents), row);
            shadowOf(lines).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            settle();
            if (row == 0) {
                ((android.widget.TextView) inDialog(R.id.txtIncl)).setText("0");
                press(R.id.button);
                android.widget.TextView m = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.message);
                assertTrue(m.getText().toString().startsWith("Sorry, promotion price can not be less than or equal ZERO."));
                press(R.id.btnYes);
            }
            ((android.widget.TextView) inDialog(R.id.txtIncl)).setText(prices[row]);
            press(R.id.button);
        }
    }

    /** The variants SIZE and FAT, and a signed-in user with the stock manager's promotion rights. */
    private void variantsAndStockManager() throws Exception {
        for (String[] v : new String[][]{{"SIZE", "Loaf size"}, {"FAT", "Milk fat"}}) {
            za.co.melsania.genesissystems.model.STKVARIANT variant = new za.co.melsania.genesissystems.model.STKVARIANT();
            variant.CO = TillFixture.CO;
            variant.VARIANTCODE = v[0];
            variant.DESCRIPTION = v[1];
            assertTrue(stk.updateSTKVARIANT(variant));
        }
        fx.grant("STK", 1, 60, 61);
        fx.signIn(33);
    }

    /**
     * Stock manager -> variant promotions -> New: the header saved from its dialog, then two
     * variants picked on its lines screen get their promotion price (a price of 0 refused first).
     * Header and lines are in stockDB and the VARHDR trigger is queued.
     */
    @Test
    public void aVariantPromotionGetsItsHeaderAndPricedVariants() throws Exception {
        variantsAndStockManager();

        Activity stock = stockManager(R.id.btnVARPromotions);
        newPromotion(stock, "Winter deal");
        List<za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR> heads = stk.browserPROMO_VARIANT_HDRs(TillFixture.CO, TillFixture.BRANCH, new HashMap<>(), false, "", 0, 0);
        assertEquals(1, heads.size());
        assertEquals("Winter deal", heads.get(0).DESCRIPTION);
        assertTrue(queued("VARHDR"));

        promotionLines(stock, za.co.melsania.standalonetill.views.selects.SelectVariantActivity.class, "12.00", "17.50");
        List<za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE> saved = stk.getPROMO_VARIANT_PRICE(TillFixture.CO, TillFixture.BRANCH, String.valueOf(heads.get(0).VARIANTPROMO));
        assertEquals(2, saved.size());
        double total = 0;
        for (za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE d : saved) total += d.PRICEINCL;
        assertEquals(29.50, total, 0.001);
    }

    /**
     * Variant promotion lines -> New -> the variant picker: a long press ticks one variant and a
     * tap ticks a second; Submit hands both back and each gets its promotion line.
     */
    @Test
    public void twoTickedVariantsBothGetTheirPromotionLines() throws Exception {
        variantsAndStockManager();
        Activity stock = stockManager(R.id.btnVARPromotions);
        newPromotion(stock, "Winter deal");
        String promo = String.valueOf(stk.browserPROMO_VARIANT_HDRs(TillFixture.CO, TillFixture.BRANCH, new HashMap<>(), false, "", 0, 0).get(0).VARIANTPROMO);

        androidx.fragment.app.Fragment host = ((androidx.fragment.app.FragmentActivity) stock).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_stkactivity);
        clickRow(host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(R.id.lstEvents), 0);
        Activity lines = open(started(stock, za.co.melsania.standalonetill.views.stk.PromotionLinesActivity.class).intent,
                za.co.melsania.standalonetill.views.stk.PromotionLinesActivity.class);
        lines.findViewById(R.id.subNew).performClick();
        settle();
        tickTwoRows(lines, za.co.melsania.standalonetill.views.selects.SelectVariantActivity.class);
        for (String price : new String[]{"12.00", "17.50"}) {
            ((android.widget.TextView) inDialog(R.id.txtIncl)).setText(price);
            press(R.id.button);
        }
        java.util.Set<String> saved = new java.util.HashSet<>();
        for (za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE d : stk.getPROMO_VARIANT_PRICE(TillFixture.CO, TillFixture.BRANCH, promo))
            saved.add(d.VARIANTCODE);
        assertEquals(java.util.Set.of("SIZE", "FAT"), saved);
    }

    /**
     * A cash sale in the till on a day of an active standard promotion: bread scanned twice is
     * priced by TILL_UTIL at the promotion's 13.50 and marked as a promotion line, while milk,
     * which the promotion leaves out, keeps its selling price. An expired promotion of milk is
     * not applied.
     */
    @Test
    public void theTillSellsAtTheActivePromotionPrice() throws Exception {
        za.co.melsania.genesissystems.model.SysTxTp cashSale = new za.co.melsania.genesissystems.model.SysTxTp();
        cashSale.ModCode = "POS";
        cashSale.TxTp = "POSCSH";
        cashSale.TxTpDesc = "Cash Sale";
        cashSale.DrCr = "D";
        fx.myDB.updateSysTxtp(cashSale);
        za.co.melsania.genesissystems.model.SysUser cashier = fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, TillFixture.USER);
        cashier.AllowCash = "Y";
        cashier.DEFWH = "01";
        fx.myDB.updateSysUser(cashier);
        za.co.melsania.genesissystems.model.SysBranch branch = new za.co.melsania.genesissystems.model.SysBranch();
        branch.CO = TillFixture.CO;
        branch.Branch = TillFixture.BRANCH;
        branch.BRName = "Corner Shop";
        fx.myDB.updateSysBranch(branch);
        za.co.melsania.genesissystems.model.DEBMaster cash = new za.co.melsania.genesissystems.model.DEBMaster();
        cash.CO = TillFixture.CO;
        cash.Branch = TillFixture.BRANCH;
        cash.DefBranch = TillFixture.BRANCH;
        cash.Account = "CASH";
        cash.Name = "Cash Customer";
        cash.Status = "O";
        za.co.melsania.genesissystems.control.db.accountDB.getInstance(fx.ctx).updateDEBMaster(cash);
        fx.prefs().edit().putString("DEFACCOUNT", "CASH").commit();
        for (Object[] p : new Object[][]{{"BREAD", 15.0}, {"MILK", 20.0}}) {
            za.co.melsania.genesissystems.model.STKPrice price = new za.co.melsania.genesissystems.model.STKPrice();
            price.CO = TillFixture.CO;
            price.BRANCH = TillFixture.BRANCH;
            price.STOCKCODE = (String) p[0];
            price.PRICECODE = "01";
            price.INCL = (Double) p[1];
            price.EXCL = Math.round((Double) p[1] / 1.15 * 100) / 100.0;
            assertTrue(stk.updateSTKPrice(price));
        }
        java.text.SimpleDateFormat day = za.co.melsania.genesissystems.GENESIS.dateFormat;
        promotion("30000", day.format(new java.util.Date()), "BREAD", 13.50);
        promotion("30001", day.format(new java.util.Date(System.currentTimeMillis() - 5 * 86400000L)), "MILK", 9.99);
        fx.signIn(2);

        MainActivity main = tile("CASH_SALE");
        Intent next;
        do next = shadowOf(main).getNextStartedActivity(); while (next != null && next.getComponent() == null);
        assertNotNull("sale screen", next);
        za.co.melsania.standalonetill.views.TerminalActivity terminal = open(next, za.co.melsania.standalonetill.views.TerminalActivity.class);
        waitFor(() -> terminal.curDocument != null);
        for (String code : new String[]{"6001", "6001", "6002"}) {
            android.widget.EditText field = terminal.findViewById(R.id.edtStockcode);
            field.setText(code);
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
            settle();
        }

        java.util.Map<String, za.co.melsania.genesissystems.model.TrolleyItem> lines = new HashMap<>();
        for (za.co.melsania.genesissystems.model.TrolleyItem t : za.co.melsania.standalonetill.control.SQLliteDB.getInstance(terminal).getTrolleyItems("ASC", false))
            lines.put(t.StockCode, t);
        assertEquals(2, lines.size());
        assertEquals(13.50, lines.get("BREAD").Price, 0.001);
        assertEquals(27.00, lines.get("BREAD").LineTotal, 0.001);
        assertEquals("Y", lines.get("BREAD").Promotion);
        assertEquals("30000", lines.get("BREAD").PromotionNo);
        assertEquals(20.00, lines.get("MILK").Price, 0.001);
        assertEquals("N", lines.get("MILK").Promotion);
    }

    /** An active standard promotion (type P) from the given day to that day, of one line of an item at a price. */
    private void promotion(String no, String date, String code, double incl) {
        za.co.melsania.genesissystems.model.STKCPRHDR h = new za.co.melsania.genesissystems.model.STKCPRHDR();
        h.CO = TillFixture.CO;
        h.Branch = TillFixture.BRANCH;
        h.CPRNO = no;
        h.CPRTYPE = "P";
        h.DESCRIPTION = "Promotion " + no;
        h.FROMDATE = date;
        h.TODATE = date;
        h.Status = "A";
        assertTrue(stk.updateSTKCPRHDR(h));
        za.co.melsania.genesissystems.model.STKCprDet d = new za.co.melsania.genesissystems.model.STKCprDet();
        d.CO = TillFixture.CO;
        d.Branch = TillFixture.BRANCH;
        d.CPRNO = no;
        d.STOCKCODE = code;
        d.FROMQTY = 1;
        d.TOQTY = 99999;
        d.MAXQTY = 99999;
        d.PRICEINCL = incl;
        d.PRICEEXCL = Math.round(incl / 1.15 * 100) / 100.0;
        assertTrue(stk.updatePROMO_CONTRACT_PRICE(d));
    }
    // Combo header with no contract header: ticked stock items threw on CPRHDR and got no line.
    @Test
    public void twoTickedStockItemsBothGetTheirComboLines() throws Exception {
        for (String code : new String[]{"BREAD", "MILK"}) {
            STKMaster m = stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, code);
            m.LastCostExcl = 10;
            stk.updateSTKMaster(m);
        }
        PROMO_COMBO_HDR combo = new PROMO_COMBO_HDR();
        combo.CO = TillFixture.CO;
        combo.BRANCH = TillFixture.BRANCH;
        combo.COMBONO = "30000";
        combo.DESCRIPTION = "Bread and milk";
        combo.STATUS = "A";
        assertTrue(stk.updatePROMO_COMBO_HDR(combo));
        fx.grant("STK", 1, 98);
        fx.signIn(33);

        Activity stock = stockManager(R.id.btnComboPromotions);
        androidx.fragment.app.Fragment host = ((androidx.fragment.app.FragmentActivity) stock).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_stkactivity);
        clickRow(host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(R.id.lstEvents), 0);
        Activity lines = open(started(stock, za.co.melsania.standalonetill.views.stk.PromotionLinesActivity.class).intent,
                za.co.melsania.standalonetill.views.stk.PromotionLinesActivity.class);
        lines.findViewById(R.id.subNew).performClick();
        settle();
        press(za.co.melsania.genesissystems.R.id.btn1);
        tickTwoRows(lines, za.co.melsania.standalonetill.views.selects.SelectStockActivity.class);
        press(R.id.button);
        press(R.id.button);
        java.util.Set<String> saved = new java.util.HashSet<>();
        for (za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE d : stk.getPROMO_COMBO_PRICE(TillFixture.CO, TillFixture.BRANCH, "30000"))
            saved.add(d.STOCKCODE);
        assertEquals(java.util.Set.of("BREAD", "MILK"), saved);
    }

    // Stock text with < or & went into the count page's HTML as markup: "<M8>" was dropped from the row and the count dialog.
    @Test
    public void aCountedItemShowsItsDescriptionAsWritten() throws Exception {
        item("NUTS", "6010", "Nuts <M8> & bolts");
        STKMaster nuts = stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, "NUTS");
        nuts.LastCostExcl = 5;
        nuts.AvgCostExcl = 5;
        assertTrue(stk.updateSTKMaster(nuts));
        fx.grant("STK", 71, 24, 78);
        fx.myDB.updateAppParam("SYS", "SYS", 941, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 911, "Y");
        fx.signIn(33);
        MainActivity main = tile("STOCKTAKE");
        ShadowActivity.IntentForResult request = started(main, za.co.melsania.standalonetill.views.stk.NewStockTakeActivity.class);
        Activity batch = open(request.intent, za.co.melsania.standalonetill.views.stk.NewStockTakeActivity.class);
        ((android.widget.TextView) batch.findViewById(R.id.edtDetails)).setText("Month end count");
        batch.findViewById(R.id.btnOk).performClick();
        waitFor(batch::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
        settle();
        Activity pages = open(started(main, za.co.melsania.standalonetill.views.stk.TerminalSTKPagesActivity.class).intent,
                za.co.melsania.standalonetill.views.stk.TerminalSTKPagesActivity.class);
        pages.findViewById(R.id.btnDone).performClick();
        settle();
        ((android.widget.TextView) inDialog(R.id.txtInput)).setText("A1");
        press(R.id.button);
        android.widget.AbsListView pageList = pages.findViewById(R.id.lstRecords);
        pageList.performItemClick(pageList.getAdapter().getView(0, null, pageList), 0, 0);
        settle();
        Activity counts = open(started(pages, za.co.melsania.standalonetill.views.stk.TerminalSTKCountsActivity.class).intent,
                za.co.melsania.standalonetill.views.stk.TerminalSTKCountsActivity.class);
        android.widget.EditText code = counts.findViewById(R.id.edtStockcode);
        code.setText("6010");
        code.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals("Nuts <M8> & bolts", ((android.widget.TextView) inDialog(R.id.message)).getText().toString());
        ((android.widget.TextView) inDialog(R.id.txtQty)).setText("3");
        press(R.id.button);
        androidx.recyclerview.widget.RecyclerView list = counts.findViewById(R.id.lstEvents);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        idle();
        android.widget.TextView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDesc);
        assertEquals("NUTS - Nuts <M8> & bolts", row.getText().toString());
    }

    // With branch parameter 187 the kit's quantity fields are locked, and a scanned component was not picked.
    @Test
    public void aScannedKitComponentIsPickedWhenScansAreRequired() throws Exception {
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "", 187, "Y");
        fx.signIn(139);
        ORDPickSlipHdr slip = new ORDPickSlipHdr();
        slip.CO = TillFixture.CO;
        slip.BRANCH = TillFixture.BRANCH;
        slip.PickSlipNo = 7;
        slip.TxTp = "ORD";
        slip.DocNo = "ORD-200";
        slip.WH = "01";
        ORDPickSlipDet hamper = new ORDPickSlipDet();
        hamper.CO = slip.CO;
        hamper.BRANCH = slip.BRANCH;
        hamper.PickSlipNo = 7;
        hamper.TxTp = "ORD";
        hamper.DocNo = "ORD-200";
        hamper.StockCode = "HAMPER";
        hamper.Description1 = "Breakfast hamper";
        hamper.StockType = "K";
        hamper.OrdQty = 1;
        za.co.melsania.genesissystems.model.ORDPickSlipKitItems bread = new za.co.melsania.genesissystems.model.ORDPickSlipKitItems();
        bread.CO = slip.CO;
        bread.BRANCH = slip.BRANCH;
        bread.PickSlipNo = 7;
        bread.TxTp = "ORD";
        bread.DocNo = "ORD-200";
        bread.StockCode = "HAMPER";
        bread.KitStockCode = "BREAD";
        bread.Description1 = "White bread";
        bread.OrdQty = 2;
        bread.Unit = 1;
        assertTrue(docs.createORDPickSlipKitItems(bread));

        Activity kits = open(new Intent(fx.ctx, za.co.melsania.standalonetill.views.stk.PickKitsActivity.class).putExtra("LINE", hamper).putExtra("HEADER", slip),
                za.co.melsania.standalonetill.views.stk.PickKitsActivity.class);
        android.widget.EditText field = kits.findViewById(R.id.edtStockcode);
        field.setText("6001");
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals(1.0, docs.getORDPickSlipKitItems(TillFixture.CO, TillFixture.BRANCH, 7).get(0).PickQty, 0.001);
    }
}
