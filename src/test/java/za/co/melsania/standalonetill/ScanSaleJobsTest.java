package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.melsania.standalonetill.SettingsJobsTest.shownMessage;
import static za.co.melsania.standalonetill.SettingsJobsTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.views.selects.WeighProductActivity;
import za.co.melsania.genesissystems.widgets.mlkit.barcodescanner.BarcodeScannerProcessor;
import za.co.melsania.genesissystems.widgets.mlkit.vision.CameraSource;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.views.PayTerminalActivity;
import za.co.melsania.standalonetill.views.ScanTerminalActivity;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.TrolleyScaleActivity;

/**
 * The sale screens that sell by weight and by camera scan, each reached from the
 * cash-sale tile of a signed-in cashier on stock the test made.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSaleJobsTest {

    private TillFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        fx.register();
        SysTxTp tp = new SysTxTp();
        tp.ModCode = "POS";
        tp.TxTp = "POSCSH";
        tp.TxTpDesc = "Cash Sale";
        tp.DrCr = "D";
        fx.myDB.updateSysTxtp(tp);
        SysUser cashier = fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, TillFixture.USER);
        cashier.DEFWH = "01";
        cashier.AllowCash = "Y";
        fx.myDB.updateSysUser(cashier);
        za.co.melsania.genesissystems.model.SysBranch branch = new za.co.melsania.genesissystems.model.SysBranch();
        branch.CO = TillFixture.CO;
        branch.Branch = TillFixture.BRANCH;
        branch.BRName = "Corner Shop";
        fx.myDB.updateSysBranch(branch);
        DEBMaster cash = new DEBMaster();
        cash.CO = TillFixture.CO;
        cash.Branch = TillFixture.BRANCH;
        cash.DefBranch = TillFixture.BRANCH;
        cash.Account = "CASH";
        cash.Name = "Cash Customer";
        cash.Status = "O";
        cash.Salesrep = "GEN";
        accountDB.getInstance(fx.ctx).updateDEBMaster(cash);
        fx.prefs().edit().putString("DEFACCOUNT", "CASH").commit();
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private STKMaster item(String code, String description, double incl) {
        stockDB stk = stockDB.getInstance(fx.ctx);
        STKMaster m = new STKMaster();
        m.CO = TillFixture.CO;
        m.BRANCH = TillFixture.BRANCH;
        m.STOCKCODE = code;
        m.DESCRIPTION1 = description;
        m.BARCODE = "600" + code;
        m.STATUS = "A";
        m.STOCKTYPE = "N";
        m.UNITS = 1;
        stk.updateSTKMaster(m);
        STKPrice p = new STKPrice();
        p.CO = TillFixture.CO;
        p.BRANCH = TillFixture.BRANCH;
        p.STOCKCODE = code;
        p.PRICECODE = "01";
        p.INCL = incl;
        p.EXCL = Math.round(incl / 1.15 * 100) / 100.0;
        stk.updateSTKPrice(p);
        STKBalance b = new STKBalance();
        b.CO = TillFixture.CO;
        b.BRANCH = TillFixture.BRANCH;
        b.STOCKCODE = code;
        b.WH = "01";
        b.Onhand = 50;
        stk.updateSTKBalance(b);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<DashboardItem> tiles(Activity main) {
        try {
            return new ArrayList<>((List<DashboardItem>) MainActivity.class.getDeclaredField("dashboardItems").get(main));
        } catch (ReflectiveOperationException e) {
            return List.of();
        }
    }

    /** The cash-sale tile of the signed-in cashier clicked, and the sale screen it started. */
    private TerminalActivity cashSale() throws Exception {
        fx.signIn(2);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.isFinishing() || !tiles(main).isEmpty());
        List<DashboardItem> items = tiles(main);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code.equals("CASH_SALE")) items.get(i).clickListener.onItemClick(null, i);
        }
        waitFor(() -> true);
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertNotNull(next);
        assertEquals(TerminalActivity.class.getName(), next.getComponent().getClassName());
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, next).setup().get();
        waitFor(() -> terminal.curDocument != null || terminal.isFinishing());
        assertNotNull(shownMessage(), terminal.curDocument);
        return terminal;
    }

    private static void enter(Activity terminal, String code) throws InterruptedException {
        EditText edt = terminal.findViewById(R.id.edtStockcode);
        edt.setText(code);
        edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static List<TrolleyItem> trolley(Activity a) {
        return SQLliteDB.getInstance(a).getTrolleyItems("ASC", false);
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /**
     * A scale item entered on the sale screen opens the scale screen with the sale's extras; a
     * reading of no weight is refused, 1250 g at 80.00/kg becomes a trolley line of 1.25 (100.00)
     * beside the bread, and the sale screen shows the total.
     */
    @Test
    public void aScaleItemIsWeighedIntoTheTrolley() throws Exception {
        item("BREAD01", "White Bread", 15.00);
        STKMaster mince = item("MINCE", "Beef Mince", 80.00);
        mince.SCALEITEM = "Y";
        mince.SCALETYPE = "W";
        stockDB.getInstance(fx.ctx).updateSTKMaster(mince);
        TerminalActivity terminal = cashSale();
        enter(terminal, "BREAD01");
        enter(terminal, "MINCE");

        ShadowActivity.IntentForResult toScale = StartRunner.requestFor(terminal, TrolleyScaleActivity.class.getName());
        assertNotNull(toScale);
        assertEquals("MINCE", ((STKMaster) toScale.intent.getSerializableExtra("STKMaster")).STOCKCODE);
        assertEquals("POSCSH", ((SysTxTp) toScale.intent.getSerializableExtra("TXTP")).TxTp);
        assertEquals("01", ((za.co.melsania.genesissystems.model.SYSWH) toScale.intent.getSerializableExtra("WH")).WH);
        TrolleyScaleActivity scale = Robolectric.buildActivity(TrolleyScaleActivity.class, toScale.intent).setup().get();
        ShadowActivity.IntentForResult toWeigh = StartRunner.requestFor(scale, WeighProductActivity.class.getName());
        assertNotNull(toWeigh);

        scale.findViewById(R.id.btnOk).performClick();
        waitFor(() -> shownMessage().startsWith("Weigh the item first."));
        assertTrue(shownMessage(), shownMessage().startsWith("Weigh the item first."));
        Intent none = new Intent().putExtra("Status", "0").putExtra("NET_WEIGHT", 0d).putExtra("WEIGHT_TYPE", "G");
        shadowOf(scale).receiveResult(toWeigh.intent, Activity.RESULT_OK, none);
        waitFor(() -> shownMessage().startsWith("The scale shows no weight."));
        assertTrue(shownMessage(), shownMessage().startsWith("The scale shows no weight."));

        Intent weighed = new Intent().putExtra("Status", "0").putExtra("NET_WEIGHT", 1250d).putExtra("WEIGHT_TYPE", "G");
        shadowOf(scale).receiveResult(toWeigh.intent, Activity.RESULT_OK, weighed);
        waitFor(() -> text(scale, R.id.lblTotal).contains("100.00"));
        assertTrue(text(scale, R.id.lblWeight), text(scale, R.id.lblWeight).contains("1.25"));
        scale.findViewById(R.id.btnOk).performClick();
        waitFor(scale::isFinishing);
        assertTrue(scale.isFinishing());
        assertEquals("0", shadowOf(scale).getResultIntent().getStringExtra("Status"));

        List<TrolleyItem> lines = trolley(terminal);
        assertEquals(2, lines.size());
        TrolleyItem weighedLine = lines.get(lines.get(0).StockCode.equals("MINCE") ? 0 : 1);
        assertEquals("MINCE", weighedLine.StockCode);
        assertEquals(1.25, weighedLine.Quantity, 0.0001);
        assertEquals(80.00, weighedLine.Price, 0.001);
        assertEquals(100.00, weighedLine.LineTotal, 0.001);

        shadowOf(terminal).receiveResult(toScale.intent, Activity.RESULT_OK, shadowOf(scale).getResultIntent());
        waitFor(() -> text(terminal, R.id.txtTotal).contains("115.00"));
        assertTrue(text(terminal, R.id.txtTotal), text(terminal, R.id.txtTotal).contains("115.00"));
    }

    /** A barcode as ML Kit reports it, built from its raw value. */
    private static Barcode barcode(String value) {
        return new Barcode((BarcodeSource) java.lang.reflect.Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(),
                new Class<?>[]{BarcodeSource.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRawValue":
                        case "getDisplayValue":
                            return value;
                        case "getFormat":
                            return Barcode.FORMAT_EAN_13;
                        case "getValueType":
                            return Barcode.TYPE_PRODUCT;
                        default:
                            return null;
                    }
                }));
    }

    /** What the camera's barcode processor does with a barcode ML Kit read on the scan screen. */
    private static void cameraReads(ScanTerminalActivity scan, String value) throws Exception {
        java.lang.reflect.Field source = ScanTerminalActivity.class.getDeclaredField("cameraSource");
        source.setAccessible(true);
        java.lang.reflect.Field processor = CameraSource.class.getDeclaredField("frameProcessor");
        processor.setAccessible(true);
        Object barcodes = processor.get(source.get(scan));
        java.lang.reflect.Method report = BarcodeScannerProcessor.class.getDeclaredMethod("report", Barcode.class);
        report.setAccessible(true);
        report.invoke(barcodes, barcode(value));
        settle();
    }

    /** The quantity dialog of a scanned item confirmed with the given quantity. */
    private static void confirmQuantity(String qty) throws InterruptedException {
        waitFor(() -> SettingsJobsTest.dialogWith(R.id.txtQty) != null);
        android.app.Dialog d = SettingsJobsTest.dialogWith(R.id.txtQty);
        ((EditText) d.findViewById(R.id.txtQty)).setText(qty);
        d.findViewById(R.id.button).performClick();
        settle();
    }

    /**
     * The camera-scan sale screen, opened by the scan button of the cash sale on a device
     * with a camera: each barcode the camera reads becomes a trolley line after its quantity, an
     * unknown barcode and a zero quantity are refused, the second can of the variant brings both
     * to the variant price (2 for 10.00 each), the total shows, and its Done, handed back to the
     * sale screen, finishes the sale: paid in cash, it is saved with both lines.
     */
    @Test
    public void cameraScanSale() throws Exception {
        for (String[] c : new String[][]{{"COLA330", "Cola 330ml"}, {"ORNG330", "Orange 330ml"}}) {
            STKMaster can = item(c[0], c[1], 12.00);
            can.VARIANT = "CAN330";
            stockDB.getInstance(fx.ctx).updateSTKMaster(can);
        }
        String today = za.co.melsania.genesissystems.GENESIS.dateFormat.format(new java.util.Date());
        PROMO_VARIANT_HDR promo = new PROMO_VARIANT_HDR();
        promo.CO = TillFixture.CO;
        promo.BRANCH = TillFixture.BRANCH;
        promo.VARIANTPROMO = 7;
        promo.DESCRIPTION = "Cans 2 or more";
        promo.FROMDATE = today;
        promo.TODATE = today;
        promo.STATUS = "A";
        stockDB.getInstance(fx.ctx).updatePROMO_VARIANT_HDR(promo);
        PROMO_VARIANT_PRICE price = new PROMO_VARIANT_PRICE();
        price.CO = TillFixture.CO;
        price.BRANCH = TillFixture.BRANCH;
        price.VARIANTPROMO = 7;
        price.VARIANTCODE = "CAN330";
        price.VARIANTPROMONAME = "Cans 2 or more";
        price.FROMQTY = 2;
        price.TOQTY = 99;
        price.PERQTY = 1;
        price.PRICEINCL = 10.00;
        price.PRICEEXCL = 8.70;
        stockDB.getInstance(fx.ctx).updatePROMO_VARIANT_PRICE(price);

        TerminalActivity terminal = cashSale();
        shadowOf(fx.ctx.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        terminal.findViewById(R.id.btnScanner).performClick();
        ShadowActivity.IntentForResult toScan = StartRunner.requestFor(terminal, ScanTerminalActivity.class.getName());
        assertNotNull(toScan);
        // The cashier allowed the camera when the screen asked.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ScanTerminalActivity scan = Robolectric.buildActivity(ScanTerminalActivity.class, toScan.intent).setup().get();
        waitFor(() -> text(scan, R.id.txtTotal).equals("0.00") || scan.isFinishing());
        assertEquals("0.00", text(scan, R.id.txtTotal));

        cameraReads(scan, "600COLA330");
        confirmQuantity("0");
        assertEquals(0, trolley(scan).size());
        confirmQuantity("1");
        waitFor(() -> text(scan, R.id.txtTotal).equals("12.00"));
        assertEquals("12.00", text(scan, R.id.txtTotal));

        cameraReads(scan, "600NOSUCH");
        waitFor(() -> shownMessage().contains("Not Found"));
        assertTrue(shownMessage(), shownMessage().contains("Product[600NOSUCH] Not Found"));

        cameraReads(scan, "600ORNG330");
        confirmQuantity("1");
        waitFor(() -> text(scan, R.id.txtTotal).equals("20.00"));
        List<TrolleyItem> lines = trolley(scan);
        assertEquals(2, lines.size());
        for (TrolleyItem line : lines) {
            assertEquals(line.StockCode, 10.00, line.LineTotal, 0.001);
        }
        assertEquals("20.00", text(scan, R.id.txtTotal));

        scan.findViewById(R.id.btnDone).performClick();
        assertTrue(scan.isFinishing());
        assertEquals("DONE", shadowOf(scan).getResultIntent().getStringExtra("Status"));
        shadowOf(terminal).receiveResult(toScan.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        waitFor(() -> SettingsJobsTest.dialogWith(R.id.btnPay) != null);
        SettingsJobsTest.dialogWith(R.id.btnPay).findViewById(R.id.btnPay).performClick();
        ShadowActivity.IntentForResult toPay = StartRunner.requestFor(terminal, PayTerminalActivity.class.getName());
        PayTerminalActivity pay = SaleJobsTest.payCash(toPay.intent, 20);
        shadowOf(terminal).receiveResult(toPay.intent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        documentDB docs = documentDB.getInstance(fx.ctx);
        waitFor(() -> !docs.getDOCHeaders().isEmpty());
        DOCHeader sale = docs.getDOCHeaders().get(0);
        assertEquals("POSCSH", sale.TXTP);
        assertEquals(20.00, sale.TotalIncl, 0.001);
        assertEquals(2, docs.getDOCDetails(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo).size());
    }

    /**
     * The camera-scan sale screen on a phone with three items read shows each trolley
     * line, the header and the total, and keeps Back, Done and Edit.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-port-mdpi")
    public void cameraScanScreenShowsEveryLineAndTheTotal() throws Exception {
        item("COLA330", "Cola 330ml", 12.00);
        item("BREAD01", "White Bread", 15.00);
        item("MILK02", "Full Cream Milk", 18.50);
        TerminalActivity terminal = cashSale();
        shadowOf(fx.ctx.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        terminal.findViewById(R.id.btnScanner).performClick();
        ShadowActivity.IntentForResult toScan = StartRunner.requestFor(terminal, ScanTerminalActivity.class.getName());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ScanTerminalActivity scan = Robolectric.buildActivity(ScanTerminalActivity.class, toScan.intent).setup().get();
        for (String code : new String[]{"600COLA330", "600BREAD01", "600MILK02"}) {
            cameraReads(scan, code);
            confirmQuantity("1");
        }
        waitFor(() -> text(scan, R.id.txtTotal).equals("45.50"));
        android.view.ViewGroup list = scan.findViewById(R.id.lstEvents);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) SaleJobsTest.assertOnScreen(scan, list.getChildAt(i));
        for (int id : new int[]{R.id.txtHeader, R.id.txtTotal, R.id.btnBack, R.id.btnDone}) {
            SaleJobsTest.assertOnScreen(scan, scan.findViewById(id));
        }
        // the screen's Edit, not a line's, sits beside the total
        SaleJobsTest.assertOnScreen(scan, ((View) scan.findViewById(R.id.txtTotal).getParent()).findViewById(R.id.btnEdit));
        assertEquals("45.50", text(scan, R.id.txtTotal));
    }

    // An item handed back with no quantity left the "Please Wait" view on the sale screen.
    @Test
    public void anItemHandedBackWithNoQuantityLeavesNoWaitViewShown() throws Exception {
        TerminalActivity terminal = cashSale();
        shadowOf(fx.ctx.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        terminal.findViewById(R.id.btnScanner).performClick();
        ShadowActivity.IntentForResult toScan = StartRunner.requestFor(terminal, ScanTerminalActivity.class.getName());
        Intent back = new Intent().putExtra("Status", "0").putExtra("TROLLEYITEM", new TrolleyItem());
        shadowOf(terminal).receiveResult(toScan.intent, Activity.RESULT_OK, back);
        settle();
        java.lang.reflect.Field field = terminal.dlg.getClass().getDeclaredField("StatusDialog");
        field.setAccessible(true);
        android.app.Dialog status = (android.app.Dialog) field.get(terminal.dlg);
        assertTrue(status == null || !status.isShowing());
    }

    // The stock browser's second pass, once the price grids load, showed on hand for a
    // kit, which the row's first pass hides.
    @Test
    public void theStockBrowserShowsNoOnHandForAKit() throws Exception {
        for (String code : new String[]{"HAMPER1", "HAMPER2"}) {
            STKMaster kit = item(code, "Gift Hamper " + code, 99.00);
            kit.STOCKTYPE = "K";
            stockDB.getInstance(fx.ctx).updateSTKMaster(kit);
        }
        // TIL parameter 40: the cashier may browse stock.
        za.co.melsania.genesissystems.model.SysParameter browse = new za.co.melsania.genesissystems.model.SysParameter();
        browse.CO = TillFixture.CO;
        browse.Branch = TillFixture.BRANCH;
        browse.MODCODE = "TIL";
        browse.USERCODE = TillFixture.USER;
        browse.USERGROUP = "";
        browse.paramNO = 40;
        browse.paramName = "Browse stock";
        browse.paramValue = "Y";
        assertTrue(fx.myDB.updateSysUserParam(browse, true));
        TerminalActivity terminal = cashSale();
        enter(terminal, "Hamper");
        android.app.Dialog browser = SettingsJobsTest.dialogWith(R.id.lstResults);
        assertNotNull(shownMessage(), browser);
        android.widget.ListView rows = browser.findViewById(R.id.lstResults);
        TextView sub = rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtSub);
        waitFor(() -> String.valueOf(sub.getText()).contains("On Hand"), 80);
        assertTrue(String.valueOf(sub.getText()), String.valueOf(sub.getText()).contains("KIT"));
        assertTrue(String.valueOf(sub.getText()), !String.valueOf(sub.getText()).contains("On Hand"));
    }
}
