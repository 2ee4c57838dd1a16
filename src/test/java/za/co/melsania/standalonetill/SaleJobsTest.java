package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.views.PayTerminalActivity;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.selects.SelectDocumentActivity;

/**
 * The selling jobs from the dashboard tiles of a signed-in cashier: two stock items
 * made in stockDB, a cash debtor, the sale types, and a receipt printer that is a socket on
 * localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest {

    private TillFixture fx;
    private ServerSocket printer;
    private final ExecutorService printerThread = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        fx.register();
        printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        printer.setSoTimeout(20000);
        fx.myDB.updateAppParam("SYS", "SYS", 30, "NET");
        fx.myDB.updateAppParam("SYS", "SYS", 31, "127.0.0.1");
        fx.myDB.updateAppParam("SYS", "SYS", 32, String.valueOf(printer.getLocalPort()));
        fx.myDB.updateAppParam("SYS", "SYS", 41, "40");
        for (String[] t : new String[][]{{"POSCSH", "Cash Sale", "D"}, {"POSCSR", "Cash Refund", "C"},
                {"POSASL", "Account Sale", "D"}, {"POSART", "Account Return", "C"},
                {"DEBSOR", "Sales Order", "D"}, {"DEBQOT", "Quotation", "D"}}) {
            SysTxTp tp = new SysTxTp();
            tp.ModCode = t[0].substring(0, 3);
            tp.TxTp = t[0];
            tp.TxTpDesc = t[1];
            tp.DrCr = t[2];
            fx.myDB.updateSysTxtp(tp);
        }
        // The cashier may take cash and vouchers.
        SysUser cashier = fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, TillFixture.USER);
        cashier.AllowCash = "Y";
        cashier.AllowVouchers = "Y";
        cashier.DEFWH = "01";
        fx.myDB.updateSysUser(cashier);
        SysBranch branch = new SysBranch();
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
        item("BREAD01", "White Bread", 15.00, 20);
        item("MILK02", "Full Cream Milk", 18.50, 30);
    }

    @After
    public void tearDown() throws Exception {
        fx.stop();
        printer.close();
        printerThread.shutdownNow();
    }

    private void item(String code, String description, double incl, double onHand) {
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
        b.Onhand = onHand;
        stk.updateSTKBalance(b);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** What the receipt printer receives on its next connection. */
    private Future<byte[]> receive() {
        return printerThread.submit(() -> {
            try (Socket client = printer.accept(); InputStream in = client.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
                return bytes.toByteArray();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<DashboardItem> tiles(Activity main) throws Exception {
        return new ArrayList<>((List<DashboardItem>) MainActivity.class.getDeclaredField("dashboardItems").get(main));
    }

    private Activity main;

    /** The dashboard of the signed-in cashier, the tile clicked, and the screen it started. */
    private Intent clickTile(String code) throws Exception {
        Activity main = this.main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            try {
                return main.isFinishing() || !tiles(main).isEmpty();
            } catch (Exception e) {
                return true;
            }
        });
        List<DashboardItem> items = tiles(main);
        for (int i = 0; i < items.size(); i++) {
            DashboardItem item = items.get(i);
            if (item.code.equals(code)) {
                if (item.clickListener != null) item.clickListener.onItemClick(null, i);
                else item.action.run();
            }
        }
        settle();
        Intent next = nextScreen(main);
        assertNotNull("no screen started from " + code + "; dialog: " + dialogText(), next);
        return next;
    }

    /** The next screen the activity started, passing over permission requests. */
    private static Intent nextScreen(Activity a) {
        Intent next;
        do {
            next = shadowOf(a).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** The newest dialog on show that holds the given view. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog with view " + id);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || d.getWindow() == null) return "none";
        StringBuilder sb = new StringBuilder();
        texts(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static void scan(Activity terminal, String code) throws InterruptedException {
        EditText edt = terminal.findViewById(R.id.edtStockcode);
        edt.setText(code);
        edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** The sale screen started from the tile, once its page and new document are set up. */
    private TerminalActivity terminal(Intent next) throws Exception {
        assertEquals(TerminalActivity.class.getName(), next.getComponent().getClassName());
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, next).setup().get();
        waitFor(() -> terminal.curDocument != null || terminal.isFinishing());
        assertNotNull("no document; dialog: " + dialogText(), terminal.curDocument);
        return terminal;
    }

    private static List<TrolleyItem> trolley(Activity a) {
        return SQLliteDB.getInstance(a).getTrolleyItems("ASC", false);
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** The payment screen: cash typed on its keypad, then Done. */
    static PayTerminalActivity payCash(Intent pay, double cash) throws Exception {
        assertEquals(PayTerminalActivity.class.getName(), pay.getComponent().getClassName());
        PayTerminalActivity payScreen = Robolectric.buildActivity(PayTerminalActivity.class, pay).setup().get();
        payCashOn(payScreen, cash);
        return payScreen;
    }

    /** The payment screen's field of that name tapped once it is bound: the dialog it opens. */
    private static Dialog tapField(PayTerminalActivity payScreen, String name) throws Exception {
        java.lang.reflect.Field f = PayTerminalActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        waitFor(() -> {
            try {
                return f.get(payScreen) != null;
            } catch (IllegalAccessException e) {
                return true;
            }
        });
        ((View) f.get(payScreen)).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Cash typed on the payment screen's keypad, then Done. */
    private static void payCashOn(PayTerminalActivity payScreen, double cash) throws Exception {
        AlertDialog keypad = (AlertDialog) tapField(payScreen, "edCash");
        editText(keypad.getWindow().getDecorView()).setText(String.valueOf(cash));
        keypad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        payScreen.findViewById(R.id.btnDone).performClick();
        waitFor(payScreen::isFinishing);
    }

    /**
     * Done, Pay, cash on the payment screen, its result handed back to the sale screen (as the
     * launcher would), then "Slip" on the print options: what the receipt printer received.
     */
    private String payAndPrint(TerminalActivity terminal, double cash) throws Exception {
        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        settle();
        Intent pay = shadowOf(terminal).getNextStartedActivity();
        PayTerminalActivity payScreen = payCash(pay, cash);
        Intent result = shadowOf(payScreen).getResultIntent();
        assertEquals("0", result.getStringExtra("Status"));
        Future<byte[]> printed = receive();
        shadowOf(terminal).receiveResult(pay, Activity.RESULT_OK, result);
        waitFor(() -> dialogText().startsWith("Print #"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        waitFor(printed::isDone);
        return new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
    }

    private static DOCHeader onlyDocument(documentDB docs) {
        List<DOCHeader> all = docs.getDOCHeaders();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private double onHand(String code) {
        return stockDB.getInstance(fx.ctx).getSTKBalance(TillFixture.CO, TillFixture.BRANCH, code, "01").Onhand;
    }

    /** A quick sale (TIL 2 with APP 6) on the cash debtor; Done on an empty trolley is refused. */
    @Test
    public void quickSale() throws Exception {
        fx.grant("APP", 6);
        fx.signIn(2);
        Intent next = clickTile("QUICK_SALE");
        assertEquals("QUICK", next.getStringExtra("PROCESS_TYPE"));
        TerminalActivity terminal = terminal(next);
        assertEquals("POSCSH", terminal.curDocument.TXTP);
        assertEquals("CASH", terminal.curDocument.Account);
        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        assertTrue(dialogText(), dialogText().contains("The Trolley Is Empty!!"));
        scan(terminal, "600BREAD01");
        scan(terminal, "MILK02");

        String receipt = payAndPrint(terminal, 50);

        DOCHeader sale = onlyDocument(documentDB.getInstance(fx.ctx));
        assertEquals(33.50, sale.TotalIncl, 0.001);
        assertEquals(2, documentDB.getInstance(fx.ctx).getDOCDetails(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo).size());
        assertEquals(19.0, onHand("BREAD01"), 0.001);
        assertTrue(receipt, receipt.contains("Final Total:        33.50"));
        // a quick sale goes back to the dashboard once it is done
        waitFor(terminal::isFinishing);
        assertTrue(terminal.isFinishing());
        assertEquals("0", shadowOf(terminal).getResultIntent().getStringExtra("Status"));
    }

    /** Scanned by code and barcode (twice: one line of 2), an unknown code refused, paid in cash. */
    @Test
    public void cashSale() throws Exception {
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        assertEquals("POSCSH", terminal.curDocument.TXTP);
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        scan(terminal, "600MILK02");
        scan(terminal, "NOSUCH");
        assertTrue(dialogText(), dialogText().contains("Product[NOSUCH] Not Found"));
        assertEquals(2, trolley(terminal).size());

        String receipt = payAndPrint(terminal, 60);

        documentDB docs = documentDB.getInstance(fx.ctx);
        DOCHeader sale = onlyDocument(docs);
        assertEquals("POSCSH", sale.TXTP);
        assertEquals(52.00, sale.TotalIncl, 0.001);
        assertEquals(8.00, sale.TenderChange, 0.001);
        List<DOCDetails> lines = docs.getDOCDetails(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo);
        assertEquals(2, lines.size());
        List<TempPayments> paid = docs.getDOCPayments(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo);
        assertEquals(1, paid.size());
        assertEquals("CA", paid.get(0).PAYCODE);
        assertEquals(52.00, paid.get(0).AMOUNT, 0.001);
        assertEquals(19.0, onHand("BREAD01"), 0.001);
        assertEquals(28.0, onHand("MILK02"), 0.001);
        assertTrue(receipt, receipt.contains("Document No. : \u001bE\u0001" + sale.DocNo));
        assertTrue(receipt, receipt.contains("*2* @ 18.50  37.00"));
        assertTrue(receipt, receipt.contains("Final Total:        52.00"));
        assertTrue(receipt, receipt.contains("C H A N G E :         8.00"));
        // the next sale starts on an empty trolley
        waitFor(() -> trolley(terminal).isEmpty());
        assertTrue(trolley(terminal).isEmpty());
    }

    /**
     * The sale screen on a phone with three items scanned shows each trolley line, the
     * header, the sub-total and the total, and keeps the stock-code field with Back, Done and Edit.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-port-mdpi")
    public void saleScreenShowsEveryLineAndTheTotal() throws Exception {
        item("EGGS06", "Six Eggs", 24.00, 10);
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        scan(terminal, "EGGS06");
        ViewGroup list = terminal.findViewById(R.id.lstEvents);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) assertOnScreen(terminal, list.getChildAt(i));
        for (int id : new int[]{R.id.txtHeader, R.id.txtSubTotal, R.id.txtTotal, R.id.edtStockcode, R.id.btnBack, R.id.btnDone, R.id.btnEdit}) {
            assertOnScreen(terminal, terminal.findViewById(id));
        }
        assertEquals("57.50", ((TextView) terminal.findViewById(R.id.txtTotal)).getText().toString());
    }

    /** The view is shown, has a height, and lies inside the activity's window. */
    static void assertOnScreen(Activity a, View v) {
        assertOnScreen(a.getWindow().getDecorView(), v);
    }

    /** The view is shown, has a height, and lies inside the window whose decor view is given. */
    static void assertOnScreen(View window, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        String name = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
        assertTrue(name + " not shown", v.isShown());
        assertTrue(name + " has no height", v.getHeight() > 0);
        assertTrue(name + " at " + at[1] + "+" + v.getHeight() + " is outside the window of " + window.getHeight(),
                at[1] >= 0 && at[1] + v.getHeight() <= window.getHeight());
    }

    /** The parked-sale picker opened from the sale screen (EDIT, Import, parked sale), its rows laid out. */
    private static Activity parkedSales(TerminalActivity terminal) throws Exception {
        terminal.findViewById(R.id.btnEdit).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnImport).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPackSale).performClick();
        settle();
        Activity picker = Robolectric.buildActivity(SelectDocumentActivity.class, nextScreen(terminal)).setup().get();
        RecyclerView rows = picker.findViewById(za.co.melsania.genesissystems.R.id.lstEvents);
        waitFor(() -> rows.getAdapter() != null);
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 4000);
        settle();
        return picker;
    }

    /**
     * Two cash sales parked from Done (TIL 48) are listed by the parked-sale picker; one
     * recalled comes back with its lines and, once paid, is no longer offered.
     */
    @Test
    public void parkedSaleRecalledAndPaid() throws Exception {
        fx.signIn(2, 48);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        List<String> parked = new ArrayList<>();
        for (String[] sale : new String[][]{{"BREAD01", "MILK02"}, {"MILK02"}}) {
            for (String code : sale) scan(terminal, code);
            DOCHeader doc = terminal.curDocument;
            terminal.findViewById(R.id.btnDone).performClick();
            settle();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnPark).performClick();
            waitFor(() -> dialogText().contains("Slip"));
            dialogWith(R.id.btn1).findViewById(R.id.btnClose).performClick();
            waitFor(() -> trolley(terminal).isEmpty());
            parked.add(doc.DocNo);
        }
        Activity picker = parkedSales(terminal);
        RecyclerView rows = picker.findViewById(za.co.melsania.genesissystems.R.id.lstEvents);
        assertEquals(2, rows.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (String.valueOf(((TextView) row.findViewById(R.id.txtTitle)).getText()).startsWith(parked.get(0) + " ")) row.performClick();
        }
        Intent chosen = shadowOf(picker).getResultIntent();
        shadowOf(terminal).receiveResult(picker.getIntent(), Activity.RESULT_OK, chosen);
        waitFor(() -> trolley(terminal).size() == 2);
        List<String> lines = new ArrayList<>();
        for (TrolleyItem line : trolley(terminal)) lines.add(line.StockCode);
        java.util.Collections.sort(lines);
        assertEquals(List.of("BREAD01", "MILK02"), lines);

        String receipt = payAndPrint(terminal, 40);
        assertTrue(receipt, receipt.contains("Final Total:        33.50"));

        // the paid one is no longer offered; the other still is
        rows = parkedSales(terminal).findViewById(za.co.melsania.genesissystems.R.id.lstEvents);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(String.valueOf(((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTitle)).getText()).startsWith(parked.get(1) + " "));
    }

    /** A cash refund (TIL 4) without an invoice: stock comes back, the refund is paid out in cash. */
    @Test
    public void cashReturn() throws Exception {
        fx.signIn(4);
        TerminalActivity terminal = terminal(clickTile("CASH_RETURN"));
        assertEquals("POSCSR", terminal.curDocument.TXTP);
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        scan(terminal, "");
        assertEquals(2, trolley(terminal).size());

        String receipt = payAndPrint(terminal, 33.50);

        documentDB docs = documentDB.getInstance(fx.ctx);
        DOCHeader refund = onlyDocument(docs);
        assertEquals("POSCSR", refund.TXTP);
        assertEquals(33.50, refund.TotalIncl, 0.001);
        assertEquals(2, docs.getDOCDetails(refund.CO, refund.BRANCH, refund.TXTP, refund.DocNo).size());
        assertEquals(33.50, docs.getDOCPayments(refund.CO, refund.BRANCH, refund.TXTP, refund.DocNo).get(0).AMOUNT, 0.001);
        assertEquals(21.0, onHand("BREAD01"), 0.001);
        assertEquals(31.0, onHand("MILK02"), 0.001);
        assertTrue(receipt, receipt.contains("33.50"));
    }

    /** Done on an account document: the account tender, one printed copy; the slip's bytes. */
    private Future<byte[]> doneOnAccountAndPrinted(TerminalActivity terminal) throws Exception {
        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        Future<byte[]> printed = receive();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccount).performClick();
        waitFor(() -> dialogText().startsWith("Print #"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        waitFor(printed::isDone);
        return printed;
    }

    /** The document of type txtp for 33.50 is the one transaction on account ACC01. */
    private DEBTxan onlyAccountTxan(DOCHeader doc, String txtp) {
        assertEquals(txtp, doc.TXTP);
        assertEquals(33.50, doc.TotalIncl, 0.001);
        List<DEBTxan> txans = accountDB.getInstance(fx.ctx).searchDEBTxans(false, TillFixture.CO, "ACC01", new String[0], "", 0, 999999, 0, 0);
        assertEquals(1, txans.size());
        assertEquals(doc.DocNo, txans.get(0).DocNo);
        return txans.get(0);
    }

    private static DEBMaster debtor(String account, String status) {
        DEBMaster acc = new DEBMaster();
        acc.CO = TillFixture.CO;
        acc.Branch = TillFixture.BRANCH;
        acc.DefBranch = TillFixture.BRANCH;
        acc.Account = account;
        acc.Name = "Builders Co";
        acc.Status = status;
        acc.Salesrep = "GEN";
        acc.CreditLimit = 1000;
        return acc;
    }

    /**
     * An account sale (TIL 3): the debtor picked on the selection screen comes back to the
     * dashboard, which checks it and opens the sale; the sale is charged to the account.
     */
    @Test
    public void accountSale() throws Exception {
        DEBMaster acc = debtor("ACC01", "O");
        accountDB.getInstance(fx.ctx).updateDEBMaster(acc);
        fx.signIn(3);
        Intent pick = clickTile("ACCOUNT_SALE");
        assertEquals("za.co.melsania.genesissystems.views.selects.SelectDebtorActivity", pick.getComponent().getClassName());
        // A stopped account is refused.
        DEBMaster stopped = debtor("ACC01", "T");
        Intent picked = new Intent().putExtra("Status", "0").putExtra("DEBMASTER", stopped).putExtra("TXTP", pick.getSerializableExtra("TXTP")).putExtra("ACTION_TYPE", "");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        settle();
        assertTrue(dialogText(), dialogText().contains("Account is Temporary STOPPED"));
        assertEquals(null, nextScreen(main));
        picked.putExtra("DEBMASTER", acc);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        settle();
        TerminalActivity terminal = terminal(nextScreen(main));
        assertEquals("POSASL", terminal.curDocument.TXTP);
        assertEquals("ACC01", terminal.curDocument.Account);
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        Future<byte[]> printed = doneOnAccountAndPrinted(terminal);
        DOCHeader sale = onlyDocument(documentDB.getInstance(fx.ctx));
        DEBTxan txan = onlyAccountTxan(sale, "POSASL");
        assertEquals(33.50, txan.Amount, 0.001);
        assertEquals(19.0, onHand("BREAD01"), 0.001);
        assertTrue(new String(printed.get(), StandardCharsets.ISO_8859_1).contains("Builders Co"));
    }

    /**
     * An account return (TIL 5, setting 937): the picked debtor's return opens on the sale
     * screen, an empty entry is passed over, the returned items go back into stock and the
     * return is credited to the account.
     */
    @Test
    public void accountReturn() throws Exception {
        DEBMaster acc = debtor("ACC01", "O");
        accountDB.getInstance(fx.ctx).updateDEBMaster(acc);
        fx.myDB.updateAppParam("SYS", "SYS", 937, "Y");
        fx.signIn(5);
        Intent pick = clickTile("ACCOUNT_RETURN");
        assertEquals("POSART", ((SysTxTp) pick.getSerializableExtra("TXTP")).TxTp);
        Intent picked = new Intent().putExtra("Status", "0").putExtra("DEBMASTER", acc).putExtra("TXTP", pick.getSerializableExtra("TXTP")).putExtra("ACTION_TYPE", "");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        settle();
        TerminalActivity terminal = terminal(nextScreen(main));
        assertEquals("POSART", terminal.curDocument.TXTP);
        assertEquals("ACC01", terminal.curDocument.Account);
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        scan(terminal, "");
        assertEquals(2, trolley(terminal).size());
        Future<byte[]> printed = doneOnAccountAndPrinted(terminal);
        DOCHeader ret = onlyDocument(documentDB.getInstance(fx.ctx));
        DEBTxan txan = onlyAccountTxan(ret, "POSART");
        assertEquals("C", txan.DrCr);
        assertEquals(33.50, Math.abs(txan.Amount), 0.001);
        assertEquals(21.0, onHand("BREAD01"), 0.001);
        assertEquals(31.0, onHand("MILK02"), 0.001);
        assertTrue(new String(printed.get(), StandardCharsets.ISO_8859_1).contains(ret.DocNo));
    }

    /**
     * A sales order from the ORDER tile (TIL 21 and 22, setting 935): with no open orders
     * the order or quote choice, the debtor picked, the order taken through the sale screen and
     * kept as an open DEBSOR order, the items put on sales order.
     */
    @Test
    public void salesOrder() throws Exception {
        accountDB.getInstance(fx.ctx).updateDEBMaster(debtor("ACC01", "O"));
        fx.myDB.updateAppParam("SYS", "SYS", 935, "Y");
        fx.signIn(21, 22);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        this.main = main;
        waitFor(() -> {
            try {
                return !tiles(main).isEmpty();
            } catch (Exception e) {
                return true;
            }
        });
        for (DashboardItem item : tiles(main)) if (item.code.equals("ORDER")) item.action.run();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        settle();
        Intent pick = nextScreen(main);
        assertEquals("DEBSOR", ((SysTxTp) pick.getSerializableExtra("TXTP")).TxTp);
        Intent picked = new Intent().putExtra("Status", "0").putExtra("DEBMASTER", debtor("ACC01", "O"))
                .putExtra("TXTP", pick.getSerializableExtra("TXTP")).putExtra("ACTION_TYPE", "");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        settle();
        TerminalActivity terminal = terminal(nextScreen(main));
        assertEquals("DEBSOR", terminal.curDocument.TXTP);
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        scan(terminal, "");
        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).getVisibility());
        Future<byte[]> printed = receive();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccount).performClick();
        waitFor(() -> dialogText().startsWith("Print #"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        waitFor(printed::isDone);

        documentDB docs = documentDB.getInstance(fx.ctx);
        List<DOCHeader> orders = docs.getORDHeaders();
        assertEquals(1, orders.size());
        DOCHeader order = orders.get(0);
        assertEquals("DEBSOR", order.TXTP);
        assertEquals("ACC01", order.Account);
        assertEquals(2, docs.getORDDetails(order.CO, order.BRANCH, order.TXTP, order.DocNo).size());
        assertTrue(docs.getDOCHeaders().isEmpty());
        assertEquals(20.0, onHand("BREAD01"), 0.001);
        assertTrue(new String(printed.get(), StandardCharsets.ISO_8859_1).contains(order.DocNo));
    }

    /**
     * Order monitor: the DISPLAYORDER tile (TIL 21, setting 972) lists the open orders; the
     * one picked is shown and opened on the sale screen under its own number with its line, an
     * item is added (an unknown code refused) and the order is kept with both lines.
     */
    @Test
    public void orderMonitorContinuesOrder() throws Exception {
        accountDB.getInstance(fx.ctx).updateDEBMaster(debtor("ACC01", "O"));
        documentDB docs = documentDB.getInstance(fx.ctx);
        DOCHeader order = new DOCHeader();
        order.CO = TillFixture.CO;
        order.BRANCH = TillFixture.BRANCH;
        order.SourceBranch = TillFixture.BRANCH;
        order.TXTP = "DEBSOR";
        order.DocNo = "SO-300";
        order.TillNo = "1";
        order.Account = "ACC01";
        order.Name = "Builders Co";
        order.Status = "0";
        order.WH = "01";
        order.DetailLines = 1;
        order.TotalIncl = 15.00;
        docs.createORDHeader(order, false);
        DOCDetails line = new DOCDetails();
        line.CO = order.CO;
        line.BRANCH = order.BRANCH;
        line.TXTP = order.TXTP;
        line.DocNo = order.DocNo;
        line.LineNo = 1;
        line.Account = order.Account;
        line.Wh = "01";
        line.StockCode = "BREAD01";
        line.Description1 = "White Bread";
        line.StockType = "N";
        line.Quantity = 1;
        line.Units = 1;
        line.PriceIncl = 15.00;
        line.Price = 15.00;
        docs.createORDDetails(line);
        fx.myDB.updateAppParam("SYS", "SYS", 972, "Y");
        fx.signIn(21, 22);
        Intent monitor = clickTile("DISPLAYORDER");
        assertEquals("ORDER_OPEN", monitor.getStringExtra("DOC_TYPE"));
        shadowOf(main).receiveResult(monitor, Activity.RESULT_OK, new Intent().putExtra("Status", "0").putExtra("DOC_TYPE", "ORDER_OPEN").putExtra("DOCHEADER", order));
        settle();
        Dialog shown = dialogWith(R.id.imgThump);
        assertEquals("SALES ORDER #SO-300", text(shown, R.id.txtSub));
        shown.findViewById(R.id.button).performClick();
        settle();
        TerminalActivity terminal = terminal(nextScreen(main));
        assertEquals("DEBSOR", terminal.curDocument.TXTP);
        assertEquals("SO-300", terminal.curDocument.DocNo);
        waitFor(() -> trolley(terminal).size() == 1);
        scan(terminal, "MILK02");
        scan(terminal, "NOSUCH");
        assertTrue(dialogText(), dialogText().contains("Product[NOSUCH] Not Found"));
        assertEquals(2, trolley(terminal).size());
        Future<byte[]> printed = doneOnAccountAndPrinted(terminal);

        List<DOCHeader> orders = docs.getORDHeaders();
        assertEquals(1, orders.size());
        assertEquals("SO-300", orders.get(0).DocNo);
        assertEquals(33.50, orders.get(0).TotalIncl, 0.001);
        assertEquals(2, docs.getORDDetails(order.CO, order.BRANCH, "DEBSOR", "SO-300").size());
        assertTrue(docs.getDOCHeaders().isEmpty());
        assertTrue(new String(printed.get(), StandardCharsets.ISO_8859_1).contains("SO-300"));
    }

    /**
     * A cutting order (CTB 1, setting 967): a quotation of the picked debtor opened for
     * cutting, its lines kept as an order (no stock moves), its slip printed.
     */
    @Test
    public void cuttingOrder() throws Exception {
        accountDB.getInstance(fx.ctx).updateDEBMaster(debtor("ACC01", "O"));
        fx.myDB.updateAppParam("SYS", "SYS", 967, "Y");
        fx.grant("CTB", 1);
        fx.signIn(2);
        Intent pick = clickTile("CUTTING");
        assertEquals("CUTTING", pick.getStringExtra("ACTION_TYPE"));
        Intent picked = new Intent().putExtra("Status", "0").putExtra("DEBMASTER", debtor("ACC01", "O"))
                .putExtra("TXTP", pick.getSerializableExtra("TXTP")).putExtra("ACTION_TYPE", "CUTTING");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        settle();
        Intent next = nextScreen(main);
        assertEquals("CUTTING", next.getStringExtra("PROCESS_TYPE"));
        TerminalActivity terminal = terminal(next);
        assertEquals("DEBQOT", terminal.curDocument.TXTP);
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        scan(terminal, "NOSUCH");
        assertTrue(dialogText(), dialogText().contains("Product[NOSUCH] Not Found"));
        Future<byte[]> printed = doneOnAccountAndPrinted(terminal);

        documentDB docs = documentDB.getInstance(fx.ctx);
        List<DOCHeader> orders = docs.getORDHeaders();
        assertEquals(1, orders.size());
        DOCHeader order = orders.get(0);
        assertEquals("DEBQOT", order.TXTP);
        assertEquals("ACC01", order.Account);
        assertEquals(2, docs.getORDDetails(order.CO, order.BRANCH, order.TXTP, order.DocNo).size());
        assertEquals(20.0, onHand("BREAD01"), 0.001);
        assertTrue(new String(printed.get(), StandardCharsets.ISO_8859_1).contains(order.DocNo));
    }

    /**
     * With setting 904 on and a second screen registered as the CUSTOMER display, the sale
     * screen shows the running total and the last lines there, and the change once paid until
     * the next sale has a line.
     */
    @Test
    public void customerDisplay() throws Exception {
        int id = org.robolectric.shadows.ShadowDisplayManager.addDisplay("w480dp-h320dp");
        android.view.Display screen = ((android.hardware.display.DisplayManager) fx.ctx.getSystemService(android.content.Context.DISPLAY_SERVICE)).getDisplay(id);
        za.co.melsania.genesissystems.model.SystemDisplay customer = new za.co.melsania.genesissystems.model.SystemDisplay();
        customer.NAME = "Customer screen";
        customer.HARDWAREID = za.co.melsania.genesissystems.control.DisplayUtils.getDisplayUniqueId(screen);
        customer.TYPE = "CUSTOMER";
        fx.myDB.updateSystemDisplay(customer);
        fx.myDB.updateAppParam("SYS", "SYS", 904, "Y");
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        assertNotNull(terminal.presentation);
        assertEquals(id, terminal.presentation.getDisplay().getDisplayId());
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        scan(terminal, "NOSUCH");

        assertEquals("33.50", text(terminal.presentation, R.id.lblTotal));
        assertTrue(text(terminal.presentation, R.id.txtItem1), text(terminal.presentation, R.id.txtItem1).contains("Full Cream Milk 18.50"));
        assertTrue(text(terminal.presentation, R.id.txtItem2), text(terminal.presentation, R.id.txtItem2).contains("White Bread 15.00"));
        payAndPrint(terminal, 50);
        waitFor(() -> text(terminal.presentation, R.id.lblTotal).equals("0.00"));
        View change = terminal.presentation.findViewById(R.id.lblChange);
        assertEquals("16.50", text(terminal.presentation, R.id.lblChange));
        assertEquals(View.VISIBLE, change.getVisibility());
        scan(terminal, "BREAD01");
        assertEquals(View.GONE, change.getVisibility());
    }

    private static String text(Dialog d, int id) {
        return String.valueOf(((TextView) d.findViewById(id)).getText());
    }

    /**
     * The on-screen slip of the sale in progress (no launcher in the code: started with the
     * document as RECORD) shows its header and trolley lines, their amounts whole, with sub
     * total, VAT and total.
     */
    @Test
    public void onScreenSlip() throws Exception {
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        scan(terminal, "600MILK02");

        Intent slip = new Intent(fx.ctx, za.co.melsania.standalonetill.views.DocSlipActivity.class).putExtra("RECORD", terminal.curDocument);
        Activity viewer = Robolectric.buildActivity(za.co.melsania.standalonetill.views.DocSlipActivity.class, slip).setup().get();
        settle();
        String shown = String.valueOf(((TextView) viewer.findViewById(R.id.txtDisplay)).getText()).replace('\u00a0', ' ');
        assertTrue(shown, shown.contains("Account: CASH - Cash Customer"));
        assertTrue(shown, shown.contains("White Bread"));
        assertTrue(shown, shown.contains("Full Cream Milk"));
        assertTrue(shown, shown.contains("Code: BREAD01/600BREAD01 | 1 @ 15.00 15.00"));
        assertTrue(shown, shown.contains("Code: MILK02/600MILK02 | 2 @ 18.50 37.00"));
        // the items carry no VAT rate
        assertTrue(shown, shown.matches("(?s).*Sub Total\\.*: +52\\.00.*"));
        assertTrue(shown, shown.matches("(?s).*V\\.A\\.T\\.*: +0\\.00.*"));
        assertTrue(shown, shown.matches("(?s).*Final Total\\.*: +52\\.00.*"));
    }

    /**
     * A gift voucher from the VOUCHER tile (TIL 44, setting 981): a nameless voucher is
     * refused; then the name, phone and amount go to the server, which numbers it, the voucher
     * is kept in documentDB and its slip printed.
     */
    @Test
    public void giftVoucher() throws Exception {
        fx.myDB.updateAppParam("SYS", "SYS", 981, "Y");
        fx.signIn(44);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        this.main = main;
        waitFor(() -> {
            try {
                return !tiles(main).isEmpty();
            } catch (Exception e) {
                return true;
            }
        });
        for (DashboardItem item : tiles(main)) if (item.code.equals("VOUCHER")) item.action.run();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        settle();
        // The form opens the keyboard of its name field over itself.
        Dialog form = dialogWith(R.id.txtAmount);
        ((EditText) form.findViewById(R.id.txtAmount)).setText("150");
        form.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals("Please enter name...", String.valueOf(((EditText) form.findViewById(R.id.txtName)).getError()));
        assertTrue(server().isEmpty());

        ((EditText) form.findViewById(R.id.txtName)).setText("Thandi Mokoena");
        ((EditText) form.findViewById(R.id.txtPhone)).setText("0821234567");
        Future<byte[]> printed = receive();
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(printed::isDone);

        assertEquals(1, server().size());
        com.google.gson.JsonObject sent = server().get(0).getAsJsonObject();
        assertEquals("Thandi Mokoena", sent.get("NAME").getAsString());
        assertEquals("0821234567", sent.get("PHONE").getAsString());
        String number = sent.get("VOUCHERNO").getAsString();
        za.co.melsania.genesissystems.model.POSVoucher kept = documentDB.getInstance(fx.ctx).getPOSVoucher(TillFixture.CO, TillFixture.BRANCH, number);
        assertNotNull(kept);
        assertEquals(150.0, kept.AMOUNT, 0.001);
        assertEquals("G", kept.VOUCHERTYPE);
        String slip = new String(printed.get(), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains(number));
        assertTrue(slip, slip.contains("150.00"));
    }

    private com.google.gson.JsonArray server() throws Exception {
        return fx.server.rows("POSVoucher");
    }

    private static void addVoucher(Dialog voucherDialog, String number) {
        ((EditText) voucherDialog.findViewById(R.id.edtVoucherNo)).setText(number);
        voucherDialog.findViewById(R.id.btnAdd).performClick();
    }

    /**
     * The tender screen takes a gift voucher (an unknown number refused) and cash for the
     * rest; the sale keeps both payment lines and the change, and marks the voucher paid (queued
     * for the server), so the next sale is refused it.
     */
    @Test
    public void voucherAndCashTender() throws Exception {
        za.co.melsania.genesissystems.model.POSVoucher gift = new za.co.melsania.genesissystems.model.POSVoucher();
        gift.CO = TillFixture.CO;
        gift.VOUCHERBRANCH = TillFixture.BRANCH;
        gift.VOUCHERNO = "7000001";
        gift.VOUCHERTYPE = "G";
        gift.STATUS = "U";
        gift.AMOUNT = 20;
        documentDB.getInstance(fx.ctx).updatePOSVoucher(gift, true);
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        PayTerminalActivity payScreen = breadAndMilkToPay(terminal);
        Dialog voucherDialog = tapField(payScreen, "edVouchers");
        addVoucher(voucherDialog, "9999");
        waitFor(() -> dialogText().contains("Not Found"));
        assertTrue(dialogText(), dialogText().contains("Voucher[9999] Not Found!!"));
        addVoucher(voucherDialog, "7000001");
        waitFor(() -> "20.00".equals(String.valueOf(((EditText) voucherDialog.findViewById(R.id.edtVoucherDue)).getText())));
        voucherDialog.findViewById(R.id.button).performClick();
        settle();
        payCashOn(payScreen, 20);
        handBack(terminal, payScreen);

        documentDB docs = documentDB.getInstance(fx.ctx);
        DOCHeader sale = onlyDocument(docs);
        assertEquals(6.50, sale.TenderChange, 0.001);
        java.util.Map<String, Double> paid = new java.util.HashMap<>();
        for (TempPayments p : docs.getDOCPayments(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo)) paid.put(p.PAYCODE, p.AMOUNT);
        assertEquals(Double.valueOf(20.00), paid.get("VC"));
        assertEquals(Double.valueOf(13.50), paid.get("CA"));
        za.co.melsania.genesissystems.model.POSVoucher spent = docs.getPOSVoucher(TillFixture.CO, TillFixture.BRANCH, "7000001");
        assertEquals("P", spent.STATUS);
        assertEquals(sale.DocNo, spent.PAIDDOCNO);
        boolean queued = false;
        for (za.co.melsania.genesissystems.model.AppTrigger t : fx.myDB.getAppTriggers_All("0")) queued |= t.TASK.equals("POSVOUCHER") && t.DOCNO.equals("7000001");
        assertTrue(queued);

        // the print options closed, the next sale offers the same voucher
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        settle();
        addVoucher(tapField(breadAndMilkToPay(terminal), "edVouchers"), "7000001");
        waitFor(() -> dialogText().contains("IS PAID"));
        assertTrue(dialogText(), dialogText().contains("VOUCHER ENTERED IS PAID, Please Check with Supervisor!!"));
    }

    /**
     * On the payment screen with cash tendered, the due amount and the balance, and in
     * the voucher dialog the voucher's due, tendered and balance, each keep their name as a label
     * above their amount.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-port-mdpi")
    public void paymentAmountsKeepTheirNames() throws Exception {
        fx.signIn(2);
        PayTerminalActivity payScreen = breadAndMilkToPay(terminal(clickTile("CASH_SALE")));
        AlertDialog keypad = (AlertDialog) tapField(payScreen, "edCash");
        editText(keypad.getWindow().getDecorView()).setText("50");
        keypad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertLabelled(payScreen.getWindow().getDecorView(), R.id.dueCost, "Due", "33.50");
        assertLabelled(payScreen.getWindow().getDecorView(), R.id.balanceCost, "Balance", null);
        View vouchers = tapField(payScreen, "edVouchers").getWindow().getDecorView();
        assertLabelled(vouchers, R.id.edtVoucherDue, "Voucher due", null);
        assertLabelled(vouchers, R.id.edtTendered, "Tendered", null);
        assertLabelled(vouchers, R.id.edtBalance, "Balance", null);
    }

    /** The amount holds a value (that one, if given) and its label above it shows the name. */
    private static void assertLabelled(View window, int id, String name, String value) {
        EditText amount = window.findViewById(id);
        android.view.ViewParent label = amount.getParent();
        while (label instanceof View && !(label instanceof com.google.android.material.textfield.TextInputLayout)) label = label.getParent();
        assertTrue(name + " has no label above it", label instanceof com.google.android.material.textfield.TextInputLayout);
        assertEquals(name, String.valueOf(((com.google.android.material.textfield.TextInputLayout) label).getHint()));
        assertTrue(name + " has no value", amount.getText().length() > 0);
        if (value != null) assertEquals(value, amount.getText().toString());
        assertOnScreen(window, (View) label);
    }

    /** A Shop2Shop tender in the cashier's tender slot 1, a card device linked to this till and the tap and QR options on. */
    private void shop2shopTill() {
        za.co.melsania.genesissystems.model.SysTender s2s = new za.co.melsania.genesissystems.model.SysTender(TillFixture.CO, "SS", "Shop2Shop Card");
        s2s.DisplaySeq = 1;
        fx.myDB.updateSysTender(s2s);
        SysUser cashier = fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, TillFixture.USER);
        cashier.AllowTenderType1 = "Y";
        cashier.TenderType1 = "SS";
        fx.myDB.updateSysUser(cashier);
        za.co.melsania.genesissystems.model.SysCardDevice device = new za.co.melsania.genesissystems.model.SysCardDevice();
        device.CO = TillFixture.CO;
        device.BRANCH = TillFixture.BRANCH;
        device.DEVICEID = "S2S-T1";
        device.SERIALNO = "SN100";
        device.ISSUER = "SHOP2SHOP";
        device.BANKNAME = "Shop2Shop";
        device.DEFAULTMACID = GENESIS.DEVICE_ID;
        fx.myDB.updateSysCardDevice(device);
        fx.myDB.updateAppParam("SYS", "SYS", 729, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 730, "Y");
        // 1012: the card clearing GL account the approved card amount is posted to.
        fx.myDB.updateAppParam("SYS", "SYS", 1012, "8300");
    }

    /** Bread and milk on the sale screen, then Done and Pay: the payment screen. */
    private PayTerminalActivity breadAndMilkToPay(TerminalActivity terminal) throws Exception {
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        settle();
        return Robolectric.buildActivity(PayTerminalActivity.class, nextScreen(terminal)).setup().get();
    }

    /** The payment screen once it finishes paid, its result handed back to the sale screen (as the launcher would). */
    private void handBack(TerminalActivity terminal, PayTerminalActivity payScreen) throws Exception {
        waitFor(payScreen::isFinishing);
        Intent result = shadowOf(payScreen).getResultIntent();
        assertEquals("0", result.getStringExtra("Status"));
        shadowOf(terminal).receiveResult(payScreen.getIntent(), Activity.RESULT_OK, result);
        waitFor(() -> dialogText().startsWith("Print #"));
    }

    /** The payment screen handed back paid: the one payment line of the only sale. */
    private TempPayments onlyPayment(TerminalActivity terminal, PayTerminalActivity payScreen) throws Exception {
        handBack(terminal, payScreen);
        documentDB docs = documentDB.getInstance(fx.ctx);
        DOCHeader sale = onlyDocument(docs);
        List<TempPayments> paid = docs.getDOCPayments(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo);
        assertEquals(1, paid.size());
        return paid.get(0);
    }

    /** Bread and milk on the sale screen, paid: the payment screen with the Shop2Shop tender tapped. */
    private PayTerminalActivity shop2shopTender(TerminalActivity terminal) throws Exception {
        PayTerminalActivity payScreen = breadAndMilkToPay(terminal);
        java.lang.reflect.Field tender = PayTerminalActivity.class.getDeclaredField("btnTender1");
        tender.setAccessible(true);
        waitFor(() -> {
            try {
                return tender.get(payScreen) != null && ((View) tender.get(payScreen)).isEnabled();
            } catch (IllegalAccessException e) {
                return true;
            }
        });
        ((View) tender.get(payScreen)).performClick();
        settle();
        return payScreen;
    }

    /**
     * A Shop2Shop card tender (tender slot 1 of the cashier, tap on the card device linked to
     * this till) goes to the card service through PayUtils: the stand-in declines, the sale stays
     * open with no payment; once the test approves the card, the tap pays the sale and its card
     * payment line is kept.
     */
    @Test
    public void cardTenderDeclinedThenApproved() throws Exception {
        shop2shopTill();
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        PayTerminalActivity payScreen = shop2shopTender(terminal);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTapPay).performClick();
        waitFor(() -> dialogText().contains("declined"));
        assertTrue(dialogText(), dialogText().contains("Payment declined."));
        documentDB docs = documentDB.getInstance(fx.ctx);
        String docNo = terminal.curDocument.DocNo;
        assertTrue(docs.getDOCPayments(TillFixture.CO, TillFixture.BRANCH, "POSCSH", docNo).isEmpty());
        assertTrue(!payScreen.isFinishing());
        assertEquals(null, docs.getGLGAccMaster(TillFixture.CO, 8300));

        // the test approves the card on the terminal; cancel reopens the Shop2Shop options
        fx.server.seed("S2SPayment", "{\"DOCNO\":\"" + docNo + "\",\"STATUS\":\"SUCCEEDED\",\"TXANID\":\"9001\",\"FEEAMOUNT\":0}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTapPay).performClick();
        TempPayments paid = onlyPayment(terminal, payScreen);
        assertEquals("SS", paid.PAYCODE);
        assertEquals(33.50, paid.AMOUNT, 0.001);
        assertEquals("9001", paid.CCUUID);
        assertEquals("Clearing", docs.getGLGAccMaster(TillFixture.CO, 8300).GLCategory);
        assertEquals(19.0, onHand("BREAD01"), 0.001);
    }

    /**
     * A till with no Shop2Shop card device imports its shop's terminals at Tap to pay: its
     * queue (parameter 209) names the card service and client at the stand-in, whose token opens
     * the shop's two terminals; they are kept for this till, and the one picked takes the payment.
     */
    @Test
    public void tapImportsTheShopsCardTerminals() throws Exception {
        shop2shopTill();
        fx.myDB.clearSysCardDevice();
        String service = "http://" + fx.server.host() + "/s2s-card-service/";
        fx.server.seed("SysRabbitMQMaster", "{\"NAME\":\"shop1-card\",\"DEF_Payment_Card_URL\":\"" + service + "\",\"DEF_Token_URL\":\""
                + service + "token\",\"DEF_Token_Client_ID\":\"till-1\",\"DEF_Token_Client_Secret\":\"s3cret\"}");
        fx.server.seed("S2SClient", "{\"CLIENT_ID\":\"till-1\",\"CLIENT_SECRET\":\"s3cret\"}");
        fx.server.seed("S2STerminal", "[{\"SHOPCODE\":\"SHOP1\",\"terminalid\":\"S2S-A\",\"SERIALNO\":\"SN1\"},"
                + "{\"SHOPCODE\":\"SHOP1\",\"terminalid\":\"S2S-B\",\"SERIALNO\":\"SN2\"},{\"SHOPCODE\":\"SHOP2\",\"terminalid\":\"S2S-X\",\"SERIALNO\":\"SN9\"}]");
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "SYS", 209, "shop1-card");
        fx.signIn(2);
        shop2shopTender(terminal(clickTile("CASH_SALE")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTapPay).performClick();
        waitFor(() -> dialogText().contains("Shop2Shop Card Devices"));
        assertTrue(dialogText(), dialogText().contains("Shop2Shop Card Devices"));
        List<String> kept = new ArrayList<>();
        for (za.co.melsania.genesissystems.model.SysCardDevice d : fx.myDB.getSysCardDevice_ByIssuer(TillFixture.CO, TillFixture.BRANCH,
                GENESIS.DEVICE_ID, new String[]{"SHOP2SHOP"})) kept.add(d.DEVICEID + " " + d.SERIALNO);
        assertEquals(List.of("S2S-A SN1", "S2S-B SN2"), kept);
        android.widget.GridView picker = dialogWith(R.id.lstEvents).findViewById(R.id.lstEvents);
        assertEquals(2, picker.getCount());
        picker.performItemClick(null, 1, 1);
        waitFor(() -> dialogText().contains("declined"));
        assertTrue(dialogText(), dialogText().contains("Payment declined."));
    }

    /**
     * VIP points (and the order import): a loyalty member's order is imported into a cash
     * sale from the sale menu; the payment screen offers the member's points (CO 73, VIP 2: 1% of
     * 2000 points is 20.00); more than that is refused, 20.00 is redeemed as a VIP voucher
     * payment and cash pays the rest; the points are used up and the order points at the sale.
     */
    @Test
    public void vipPointsOnImportedOrder() throws Exception {
        fx.myDB.updateSysParameter(TillFixture.CO, "", "", 73, "Y");
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "VIP", 2, "1");
        accountDB acc = accountDB.getInstance(fx.ctx);
        za.co.melsania.genesissystems.model.VIPMember member = new za.co.melsania.genesissystems.model.VIPMember();
        member.CO = TillFixture.CO;
        member.VIPNo = 501;
        member.Name = "Lerato Dlamini";
        member.CellNo = "0831112222";
        member.VIPCardNo = "VIP501";
        member.Status = "A";
        acc.updateVIPMember(member);
        za.co.melsania.genesissystems.model.VIPTxan earned = new za.co.melsania.genesissystems.model.VIPTxan();
        earned.CO = TillFixture.CO;
        earned.SourceBranch = TillFixture.BRANCH;
        earned.TxTp = "POSCSH";
        earned.DocNo = "EARN1";
        earned.VIPNo = 501;
        earned.DrCr = "D";
        earned.Points = 2000;
        acc.updateVIPTxan(earned);
        documentDB docs = documentDB.getInstance(fx.ctx);
        DOCHeader order = new DOCHeader();
        order.CO = TillFixture.CO;
        order.BRANCH = TillFixture.BRANCH;
        order.TXTP = "DEBSOR";
        order.DocNo = "SO-200";
        order.Account = "CASH";
        order.WH = "01";
        order.Vipno = "501";
        docs.createORDHeader(order, false);
        for (String[] l : new String[][]{{"BREAD01", "White Bread", "15.00"}, {"MILK02", "Full Cream Milk", "18.50"}}) {
            DOCDetails d = new DOCDetails();
            d.CO = order.CO;
            d.BRANCH = order.BRANCH;
            d.TXTP = order.TXTP;
            d.DocNo = order.DocNo;
            d.Account = order.Account;
            d.Wh = "01";
            d.StockCode = l[0];
            d.Description1 = l[1];
            d.StockType = "N";
            d.Quantity = 1;
            d.Units = 1;
            d.PriceIncl = Double.parseDouble(l[2]);
            d.Price = d.PriceIncl;
            docs.createORDDetails(d);
        }
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        terminal.findViewById(R.id.btnEdit).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnImport).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOrder).performClick();
        settle();
        Intent select = nextScreen(terminal);
        assertEquals("ORDER_QUOT", select.getStringExtra("DOC_TYPE"));
        shadowOf(terminal).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("Status", "0").putExtra("DOC_TYPE", "ORDER_QUOT").putExtra("DOCHEADER", order));
        waitFor(() -> trolley(terminal).size() == 2);
        assertEquals("501", terminal.curDocument.Vipno);

        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        settle();
        Intent pay = nextScreen(terminal);
        PayTerminalActivity payScreen = Robolectric.buildActivity(PayTerminalActivity.class, pay).setup().get();
        waitFor(() -> payScreen.findViewById(R.id.rowRedeem).getVisibility() == View.VISIBLE);
        payScreen.findViewById(R.id.btnRedeem).performClick();
        settle();
        Dialog redeem = ShadowDialog.getLatestDialog();
        assertEquals("20.00", String.valueOf(((EditText) redeem.findViewById(R.id.edtMyPoints)).getText()));
        EditText value = redeem.findViewById(R.id.edtRedeem);
        value.setText("25");
        redeem.findViewById(R.id.button).performClick();
        settle();
        assertEquals("Sorry, you can only redeem 20.00 or Less!!", String.valueOf(value.getError()));
        assertTrue(docs.getDOCPayments(TillFixture.CO, TillFixture.BRANCH, "POSCSH", terminal.curDocument.DocNo).isEmpty());
        value.setText("20");
        redeem.findViewById(R.id.button).performClick();
        waitFor(() -> !redeem.isShowing());
        payCashOn(payScreen, 13.50);
        Intent result = shadowOf(payScreen).getResultIntent();
        assertEquals("0", result.getStringExtra("Status"));
        shadowOf(terminal).receiveResult(pay, Activity.RESULT_OK, result);
        waitFor(() -> dialogText().startsWith("Print #"));

        DOCHeader sale = onlyDocument(docs);
        java.util.Map<String, Double> paid = new java.util.HashMap<>();
        String voucherNo = "";
        for (TempPayments p : docs.getDOCPayments(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo)) {
            paid.put(p.PAYCODE + p.CCTerminalID, p.AMOUNT);
            if (p.CCTerminalID.equals("VIP")) voucherNo = p.VOUCHERNO;
        }
        assertEquals(Double.valueOf(20.00), paid.get("VCVIP"));
        // the points were turned into a redeem voucher the payment names
        za.co.melsania.genesissystems.model.POSVoucher redeemed = docs.getPOSVoucher(TillFixture.CO, TillFixture.BRANCH, voucherNo);
        assertEquals("POSVRR", redeemed.VOUCHERTXTP);
        assertEquals(20.00, redeemed.AMOUNT, 0.001);
        assertEquals(Double.valueOf(13.50), paid.get("CA"));
        assertEquals(0L, acc.getVIPMemberPoints(TillFixture.CO, 501));
        // the order is invoiced by the sale: closed, no longer among the open orders the dashboard lists
        DOCHeader converted = docs.getORDHeader_DOCNO(TillFixture.CO, TillFixture.BRANCH, "DEBSOR", "SO-200");
        assertEquals(sale.DocNo, converted.BaseRef);
        assertEquals("9", converted.Status);
        assertTrue(docs.searchORDHeaders(TillFixture.CO, TillFixture.BRANCH, new String[]{"DEBSOR", "DEBQOT"}, new String[]{"0", "3", "5"}, "", new java.util.HashMap<>(), 1, 10).isEmpty());
        assertEquals(19.0, onHand("BREAD01"), 0.001);
    }

    /**
     * By eMail: after a cash sale the print options' eMail sends the receipt: with no address
     * (the cash debtor has none) it is refused; with one, a mail trigger for the invoice is kept
     * with the sale's PDF attached.
     */
    @Test
    public void receiptByEmail() throws Exception {
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        terminal.findViewById(R.id.btnDone).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        settle();
        Intent pay = nextScreen(terminal);
        PayTerminalActivity payScreen = payCash(pay, 40);
        shadowOf(terminal).receiveResult(pay, Activity.RESULT_OK, shadowOf(payScreen).getResultIntent());
        waitFor(() -> dialogText().startsWith("Print #"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn3).performClick();
        settle();
        Dialog mail = ShadowDialog.getLatestDialog();
        EditText to = mail.findViewById(R.id.txtTo);
        mail.findViewById(R.id.button).performClick();
        settle();
        assertEquals("Please enter to address(s)", String.valueOf(to.getError()));
        assertTrue(fx.myDB.searchMailTriggers("", 0, 0).isEmpty());
        to.setText("buyer@customer.test");
        mail.findViewById(R.id.button).performClick();
        waitFor(() -> !fx.myDB.searchMailTriggers("", 0, 0).isEmpty());

        DOCHeader sale = onlyDocument(documentDB.getInstance(fx.ctx));
        List<za.co.melsania.genesissystems.model.MailTrigger> mails = fx.myDB.searchMailTriggers("", 0, 0);
        assertEquals(1, mails.size());
        assertEquals("buyer@customer.test", mails.get(0).MAIL_TO);
        assertEquals("INVOICE", mails.get(0).TASK);
        assertEquals(sale.DocNo, mails.get(0).DOCNO);
        assertEquals("Invoice  #" + sale.DocNo, mails.get(0).MAIL_SUBJECT);
        java.io.File pdf = new java.io.File(mails.get(0).PARAM_1);
        assertTrue(mails.get(0).PARAM_1, pdf.length() > 0);
    }

    /**
     * Reprint: the main menu's Print Last Invoice, with no sale on the till yet, says so;
     * then it prints the till's last sale (two lines the test kept) on the receipt printer.
     */
    @Test
    public void reprintLastInvoice() throws Exception {
        fx.signIn(2);
        Activity main = this.main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            try {
                return !tiles(main).isEmpty();
            } catch (Exception e) {
                return true;
            }
        });
        main.findViewById(R.id.btnMenu).performClick();
        settle();
        dialogWith(R.id.btnPrintLastInv).findViewById(R.id.btnPrintLastInv).performClick();
        settle();
        assertTrue(dialogText(), dialogText().contains("No last invoice was found for till 1"));

        documentDB docs = documentDB.getInstance(fx.ctx);
        DOCHeader sale = new DOCHeader();
        sale.CO = TillFixture.CO;
        sale.BRANCH = TillFixture.BRANCH;
        sale.SourceBranch = TillFixture.BRANCH;
        sale.TXTP = "POSCSH";
        sale.DocNo = "4711";
        sale.TillNo = "1";
        sale.Account = "CASH";
        sale.Name = "Cash Customer";
        sale.TotalIncl = 33.50;
        docs.updateDOCHeader(sale, false);
        String[][] lines = {{"BREAD01", "White Bread", "15.00"}, {"MILK02", "Full Cream Milk", "18.50"}};
        for (int n = 0; n < lines.length; n++) {
            DOCDetails d = new DOCDetails();
            d.CO = sale.CO;
            d.BRANCH = sale.BRANCH;
            d.TXTP = sale.TXTP;
            d.DocNo = sale.DocNo;
            d.LineNo = n + 1;
            d.Account = sale.Account;
            d.Wh = "01";
            d.StockCode = lines[n][0];
            d.Description1 = lines[n][1];
            d.StockType = "N";
            d.Quantity = 1;
            d.Units = 1;
            d.PriceIncl = Double.parseDouble(lines[n][2]);
            d.Price = d.PriceIncl;
            d.LineTotalIncl = d.PriceIncl;
            docs.createDOCDetails(d);
        }
        Future<byte[]> printed = receive();
        main.findViewById(R.id.btnMenu).performClick();
        settle();
        dialogWith(R.id.btnPrintLastInv).findViewById(R.id.btnPrintLastInv).performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("4711"));
        assertTrue(slip, slip.contains("White Bread"));
        assertTrue(slip, slip.contains("Full Cream Milk"));
    }

    /**
     * QR: the Shop2Shop tender's QR option asks the server for a payment link and waits on
     * its payment stream: declined while the server holds no payment for the reference; once the
     * test approves that reference, the next wait pays the sale with a QR payment line.
     */
    @Test
    public void qrPaymentDeclinedThenApproved() throws Exception {
        shop2shopTill();
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        PayTerminalActivity payScreen = shop2shopTender(terminal);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnQRScan).performClick();
        waitFor(() -> dialogText().contains("declined"));
        assertTrue(dialogText(), dialogText().contains("[CODE:DECLINED] Payment declined."));
        documentDB docs = documentDB.getInstance(fx.ctx);
        assertTrue(docs.getDOCPayments(TillFixture.CO, TillFixture.BRANCH, "POSCSH", terminal.curDocument.DocNo).isEmpty());

        // the test approves the payment of the reference the QR link was made for
        java.lang.reflect.Field ref = PayTerminalActivity.class.getDeclaredField("PAY_REF");
        ref.setAccessible(true);
        fx.server.seed("S2SPayment", "{\"REFERENCE\":\"" + ref.get(payScreen) + "\",\"STATUS\":\"SUCCEEDED\",\"TXANID\":\"9002\",\"AMOUNT\":33.5,\"FEEAMOUNT\":0}");
        java.lang.reflect.Field tender = PayTerminalActivity.class.getDeclaredField("btnTender1");
        tender.setAccessible(true);
        ((View) tender.get(payScreen)).performClick();
        settle();
        dialogWith(R.id.btnQRScan).findViewById(R.id.btnQRScan).performClick();
        TempPayments paid = onlyPayment(terminal, payScreen);
        assertEquals("SS", paid.PAYCODE);
        assertEquals(33.50, paid.AMOUNT, 0.001);
    }

    /**
     * S2S queue: the main menu's S2S queue asks the server for the POS consent link of the
     * queue in parameter 209 and shows its QR with the token and expiry; Retransmit asks again
     * and the server finds the same link it keeps; Open hands the link on to the web screen.
     */
    @Test
    public void s2sQueueShowsTheConsentQrWithItsToken() throws Exception {
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "SYS", 209, "shop1-consent");
        fx.signIn(2);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.btnMenu) != null);
        main.findViewById(R.id.btnMenu).performClick();
        settle();
        dialogWith(R.id.btnS2SQueue).findViewById(R.id.btnS2SQueue).performClick();
        java.util.function.Supplier<Dialog> shownQr = () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.btnRetransmit) != null).findFirst().orElse(null);
        waitFor(() -> shownQr.get() != null);
        com.google.gson.JsonArray kept = fx.server.rows("S2SRegLink", "QUEUE", "shop1-consent");
        assertEquals(1, kept.size());
        String token = kept.get(0).getAsJsonObject().get("TOKEN").getAsString();
        String expiry = java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").withZone(java.time.ZoneId.systemDefault())
                .format(java.time.Instant.parse(kept.get(0).getAsJsonObject().get("EXPIRESAT").getAsString()));
        Dialog qr = shownQr.get();
        String shown = text(qr, R.id.message);
        assertTrue(shown, shown.contains("Token: " + token + "\nExpiry Time: " + expiry));
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.dvIMG)).getDrawable());

        qr.findViewById(R.id.btnRetransmit).performClick();
        waitFor(() -> shownQr.get() != null && shownQr.get() != qr);
        Dialog again = shownQr.get();
        assertTrue(text(again, R.id.message), text(again, R.id.message).contains("Token: " + token));
        again.findViewById(R.id.btnOpen).performClick();
        settle();
        Intent web = nextScreen(main);
        assertEquals(za.co.melsania.genesissystems.views.WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(kept.get(0).getAsJsonObject().get("URL").getAsString(), web.getStringExtra("URL"));
    }

    /**
     * Yoyo: with the Yoyo tender on (setting 275) and its service at the server stand-in
     * (setting 267), the wallet's Add asks for a wiCode (an empty one is refused); an unknown
     * wiCode is declined and nothing is paid; once the test gives it a wallet of 50.00, Pay
     * redeems the sale's 33.50 and the sale is kept with its Yoyo wallet payment line.
     */
    @Test
    public void yoyoWalletDeclinedThenApproved() throws Exception {
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "SYS", 275, "Y");
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "SYS", 267, "http://" + fx.server.host() + "/");
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        PayTerminalActivity payScreen = breadAndMilkToPay(terminal);
        waitFor(() -> payScreen.findViewById(R.id.rowYOYO).getVisibility() == View.VISIBLE);
        payScreen.findViewById(R.id.btnYOYO).performClick();
        settle();
        dialogWith(R.id.buttonAdd).findViewById(R.id.buttonAdd).performClick();
        settle();
        Dialog ask = dialogWith(R.id.buttonScan);
        EditText code = ask.findViewById(R.id.edtCode);
        ask.findViewById(R.id.button).performClick();
        assertEquals("Sorry, Code Missing!!", String.valueOf(code.getError()));
        code.setText("4321");
        ask.findViewById(R.id.button).performClick();
        waitFor(() -> dialogText().contains("declined"));
        assertTrue(dialogText(), dialogText().contains("wiCode 4321 declined."));
        Dialog token = dialogWith(R.id.buttonCancel);
        assertEquals(View.GONE, token.findViewById(R.id.button).getVisibility());
        documentDB docs = documentDB.getInstance(fx.ctx);
        assertTrue(docs.getDOCPayments(TillFixture.CO, TillFixture.BRANCH, "POSCSH", terminal.curDocument.DocNo).isEmpty());

        // the test gives the wiCode a wallet of 50.00; Cancel asks for the wiCode again
        fx.server.seed("YoyoToken", "{\"WICODE\":\"4321\",\"NAME\":\"Yoyo Wallet\",\"BALANCE\":5000}");
        token.findViewById(R.id.buttonCancel).performClick();
        settle();
        code.setText("4321");
        ask.findViewById(R.id.button).performClick();
        waitFor(() -> token.isShowing() && token.findViewById(R.id.button).getVisibility() == View.VISIBLE);
        assertTrue(dialogText(), dialogText().contains("Yoyo Wallet\n\nValue\n50.00"));
        token.findViewById(R.id.button).performClick();
        TempPayments paid = onlyPayment(terminal, payScreen);
        assertEquals("WL", paid.PAYCODE);
        assertEquals("YOYO", paid.CCTerminalID);
        assertEquals("4321", paid.IDNO);
        assertEquals(33.50, paid.AMOUNT, 0.001);
        assertEquals(33.50, onlyDocument(docs).Wallets, 0.001);
        assertEquals(19.0, onHand("BREAD01"), 0.001);
    }

    /** Three plain tenders (filling slots 1 to 3), ZP in tender slot 3 set on the cashier alone, and the cashier signed in. */
    private void cashierWithTenderSlot3() throws Exception {
        for (String t : new String[]{"MP", "SN", "ZP"}) fx.myDB.updateSysTender(new za.co.melsania.genesissystems.model.SysTender(TillFixture.CO, t, t + " tender"));
        SysUser cashier = fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, TillFixture.USER);
        cashier.AllowTenderType3 = "Y";
        cashier.TenderType3 = "ZP";
        fx.myDB.updateSysUser(cashier);
        fx.signIn(2);
    }

    /** A plain tender in the cashier's tender slot 3 (three such tenders fill slots 1 to 3), keyed for the full amount, pays the sale with its payment line. */
    @Test
    public void tenderSlot3PaysTheSale() throws Exception {
        cashierWithTenderSlot3();
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        PayTerminalActivity payScreen = breadAndMilkToPay(terminal);
        AlertDialog keypad = (AlertDialog) tapField(payScreen, "edTender3");
        editText(keypad.getWindow().getDecorView()).setText("33.50");
        keypad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TempPayments paid = onlyPayment(terminal, payScreen);
        assertEquals("ZP", paid.PAYCODE);
        assertEquals(33.50, paid.AMOUNT, 0.001);
    }

    /** Tender slot 3 set on the cashier alone (not on the group): an amount over its limit says so with the slot's tender name. */
    @Test
    public void tenderSlot3OverItsLimitNamesTheTender() throws Exception {
        cashierWithTenderSlot3();
        PayTerminalActivity payScreen = breadAndMilkToPay(terminal(clickTile("CASH_SALE")));
        tapField(payScreen, "edTender3").dismiss();
        java.lang.reflect.Field field = PayTerminalActivity.class.getDeclaredField("edTender3");
        field.setAccessible(true);
        EditText amount = (EditText) field.get(payScreen);
        amount.setText("40.00");
        amount.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        settle();
        assertTrue(dialogText(), dialogText().contains("ZP tender Limit EXCEEDED - Contact the Supervisor"));
    }

    /** A voucher slip and a payment slip printed straight after it (as a VIP redeem prints them): each reaches the printer once. */
    @Test
    public void voucherSlipAndPaymentSlipBothPrint() throws Exception {
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        PayTerminalActivity payScreen = breadAndMilkToPay(terminal);
        za.co.melsania.genesissystems.model.POSVoucher voucher = new za.co.melsania.genesissystems.model.POSVoucher();
        voucher.VOUCHERNO = "V-77";
        voucher.AMOUNT = 20;
        TempPayments payment = za.co.melsania.genesissystems.control.Utils.GetPayment(voucher);
        java.lang.reflect.Method printVoucher = PayTerminalActivity.class.getDeclaredMethod("PrintingVoucher", DOCHeader.class, za.co.melsania.genesissystems.model.POSVoucher.class);
        java.lang.reflect.Method printPayment = PayTerminalActivity.class.getDeclaredMethod("PrintingPayments", DOCHeader.class, TempPayments.class, String.class, String.class);
        printVoucher.setAccessible(true);
        printPayment.setAccessible(true);
        Future<byte[]> first = receive(), second = receive();
        printVoucher.invoke(payScreen, terminal.curDocument, voucher);
        printPayment.invoke(payScreen, terminal.curDocument, payment, "", "");
        waitFor(second::isDone);
        String slips = new String(first.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1) + "|||" + new String(second.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slips, slips.contains("Voucher No. : "));
        assertTrue(slips, slips.contains("SLIP"));
    }

    /**
     * Pole: a USB pole display (setting 90 USB; 91 and 92 its product and vendor) on the till
     * shows the amount due from the payment screen, then the change once the sale is paid.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = PrintingJobsTest.UsbPrinterPort.class)
    public void usbPoleShowsTheAmountDueAndChange() throws Exception {
        PrintingJobsTest.attachUsbPrinter(fx.ctx);
        fx.myDB.updateAppParam("SYS", "SYS", 90, "USB");
        fx.myDB.updateAppParam("SYS", "SYS", 91, String.valueOf(0x5678));
        fx.myDB.updateAppParam("SYS", "SYS", 92, String.valueOf(0x1234));
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        scan(terminal, "BREAD01");
        scan(terminal, "MILK02");
        payAndPrint(terminal, 50);
        String pole;
        synchronized (PrintingJobsTest.UsbPrinterPort.received) { pole = new String(PrintingJobsTest.UsbPrinterPort.received.toByteArray(), StandardCharsets.ISO_8859_1); }
        assertTrue(pole, pole.contains("\u001b@DUE:\r\n33.50\r\n"));
        assertTrue(pole, pole.contains("\u001b@Change: \r\n16.50\r\n"));
    }

    /**
     * With VAT: items at 24.90 and 42.00 incl. 15% VAT, scanned and paid, keep their exact
     * exclusive prices (21.65, 36.52) on the saved lines, with their totals and VAT.
     */
    @Test
    public void scannedLinesKeepTheirExclusivePrice() throws Exception {
        stockDB stk = stockDB.getInstance(fx.ctx);
        for (String[] c : new String[][]{{"CAN01", "Cola Can", "24.90"}, {"OIL01", "Cooking Oil", "42.00"}}) {
            item(c[0], c[1], Double.parseDouble(c[2]), 10);
            STKMaster m = stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, c[0], "");
            m.CustomVATRate = 15;
            stk.updateSTKMaster(m);
        }
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        scan(terminal, "CAN01");
        scan(terminal, "OIL01");
        payAndPrint(terminal, 70);
        documentDB docs = documentDB.getInstance(fx.ctx);
        DOCHeader sale = onlyDocument(docs);
        List<String> lines = new ArrayList<>();
        for (DOCDetails d : docs.getDOCDetails(sale.CO, sale.BRANCH, sale.TXTP, sale.DocNo)) lines.add(d.StockCode + " " + d.PriceExcl + " " + d.LineTotalIncl + " " + d.LineVAT);
        java.util.Collections.sort(lines);
        assertEquals(List.of("CAN01 21.65 24.9 3.25", "OIL01 36.52 42.0 5.48"), lines);
    }

    // The size code was not read back, and the sum of an item's other promotional lines was always 0.
    @Test
    public void aTrolleyLineKeepsItsSizeCodeAndItsOtherPromotionalLinesAreSummed() {
        SQLliteDB trolley = SQLliteDB.getInstance(fx.ctx);
        TrolleyItem first = new TrolleyItem();
        first.StockCode = "TEE01";
        first.SizeCode = "M";
        first.Promotion = "Y";
        first.Quantity = 2;
        trolley.createTrolleyItem(first);
        TrolleyItem second = new TrolleyItem();
        second.StockCode = "TEE01";
        second.Promotion = "Y";
        second.Quantity = 3;
        second.recID = za.co.melsania.genesissystems.control.Utils.String2Int(za.co.melsania.genesissystems.control.Utils.Number_Map_String(trolley.createTrolleyItem(second), 1));
        assertEquals(2, trolley.svp_Sum_Item_Quantity(second), 0);
        assertEquals("M", trolley.getTrolleyItems("ASC", false).get(1).SizeCode);
    }

    // Stock text with < or & went into the sale screen's HTML as markup: "<M8>" was dropped from the trolley row.
    @Test
    public void aSaleLineShowsItsDescriptionAsWritten() throws Exception {
        item("NUTS01", "Nuts <M8> & bolts", 5.00, 10);
        fx.signIn(2);
        TerminalActivity terminal = terminal(clickTile("CASH_SALE"));
        scan(terminal, "NUTS01");
        ViewGroup list = terminal.findViewById(R.id.lstEvents);
        assertEquals("NUTS01 - Nuts <M8> & bolts", ((TextView) list.getChildAt(0).findViewById(R.id.txtDesc)).getText().toString());
    }
}
