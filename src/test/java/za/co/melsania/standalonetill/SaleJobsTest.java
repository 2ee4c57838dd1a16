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
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.views.PayTerminalActivity;
import za.co.melsania.standalonetill.views.TerminalActivity;

/**
 * The selling jobs (T13-T24) from the dashboard tiles of a signed-in cashier: two stock items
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
        // ML Kit's start-up provider, as the platform runs it from the manifest before any screen.
        Robolectric.setupContentProvider(com.google.mlkit.common.internal.MlKitInitProvider.class, "za.co.melsania.standalonetill.mlkitinitprovider");
        printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        printer.setSoTimeout(20000);
        fx.myDB.updateAppParam("SYS", "SYS", 30, "NET");
        fx.myDB.updateAppParam("SYS", "SYS", 31, "127.0.0.1");
        fx.myDB.updateAppParam("SYS", "SYS", 32, String.valueOf(printer.getLocalPort()));
        fx.myDB.updateAppParam("SYS", "SYS", 41, "40");
        for (String[] t : new String[][]{{"POSCSH", "Cash Sale", "D"}, {"POSCSR", "Cash Refund", "C"},
                {"POSASL", "Account Sale", "D"}, {"POSART", "Account Return", "C"}}) {
            SysTxTp tp = new SysTxTp();
            tp.ModCode = "POS";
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
        printer.close();
        printerThread.shutdownNow();
        fx.stop();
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

    private void grant(String mod, int... numbers) {
        for (int no : numbers) {
            SysAccess access = new SysAccess();
            access.CO = TillFixture.CO;
            access.Branch = TillFixture.BRANCH;
            access.USERCODE = TillFixture.USER;
            access.USERGROUP = "";
            access.MODCODE = mod;
            access.AccessNO = no;
            access.AccessValue = "Y";
            fx.myDB.updateSysUserAccess(access, true);
        }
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

    /** The dashboard of the signed-in cashier, the tile clicked, and the screen it started. */
    private Intent clickTile(String code) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("no screen started from " + code + "; dialog: " + dialogText(), next);
        return next;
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
    private PayTerminalActivity payCash(Intent pay, double cash) throws Exception {
        assertEquals(PayTerminalActivity.class.getName(), pay.getComponent().getClassName());
        PayTerminalActivity payScreen = Robolectric.buildActivity(PayTerminalActivity.class, pay).setup().get();
        java.lang.reflect.Field f = PayTerminalActivity.class.getDeclaredField("edCash");
        f.setAccessible(true);
        waitFor(() -> {
            try {
                return f.get(payScreen) != null;
            } catch (IllegalAccessException e) {
                return true;
            }
        });
        ((EditText) f.get(payScreen)).performClick();
        settle();
        AlertDialog keypad = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(keypad.getWindow().getDecorView()).setText(String.valueOf(cash));
        keypad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        payScreen.findViewById(R.id.btnDone).performClick();
        waitFor(payScreen::isFinishing);
        return payScreen;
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

    /** T14: scanned by code and barcode (twice: one line of 2), an unknown code refused, paid in cash. */
    @Test
    public void t14CashSale() throws Exception {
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
}
