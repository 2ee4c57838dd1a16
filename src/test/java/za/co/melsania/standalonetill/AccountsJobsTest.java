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
import android.widget.EditText;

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
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.SysUser;

/**
 * The accounts jobs run from their dashboard tile, main menu or the accounts manager,
 * behind the licence check with a session the test signs in, on records the test made.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

    private TillFixture fx;
    private accountDB acc;

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        fx.register();
        acc = accountDB.getInstance(fx.ctx);
        SysCompany company = new SysCompany();
        company.CO = TillFixture.CO;
        company.CONAME = "Corner Shop Holdings";
        fx.myDB.updateSysCompany(company);
        SysBranch branch = new SysBranch();
        branch.CO = TillFixture.CO;
        branch.Branch = TillFixture.BRANCH;
        branch.BRName = "Corner Shop";
        branch.BRPostAddress1 = "1 Main Road";
        fx.myDB.updateSysBranch(branch);
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The link form, sent with the account's cellphone it shows, and the QR dialog it opens. */
    private Dialog linkQr(String cellphone) throws Exception {
        Dialog form = dialogWith(R.id.txtCellphone);
        assertEquals(cellphone, ((EditText) form.findViewById(R.id.txtCellphone)).getText().toString());
        form.findViewById(R.id.button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog().findViewById(R.id.imgPreview) != null);
        return dialogWith(R.id.imgPreview);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    /** The dashboard of the signed-in cashier, with system settings switched on first. */
    @SuppressWarnings("unchecked")
    private Activity dashboard(int... settings) throws Exception {
        for (int s : settings) fx.myDB.updateAppParam("SYS", "SYS", s, "Y");
        GENESIS.ini(fx.ctx, fx.ctx.getString(R.string.app_id), "TIL");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.isFinishing() || !tiles(main).isEmpty());
        return main;
    }

    @SuppressWarnings("unchecked")
    private static List<DashboardItem> tiles(Activity main) {
        try {
            return new ArrayList<>((List<DashboardItem>) MainActivity.class.getDeclaredField("dashboardItems").get(main));
        } catch (ReflectiveOperationException e) {
            return List.of();
        }
    }

    /** Taps the tile with the given code and returns the screen it started. */
    private Intent tap(Activity main, String code) {
        for (DashboardItem item : tiles(main)) {
            if (code.equals(item.code)) {
                item.action.run();
                idle();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tile " + code + " in " + tiles(main).size() + " tiles");
    }

    /** The next screen the caller starts, passing over what is started without a class (permission requests). */
    private static Intent nextScreen(Activity caller) throws InterruptedException {
        waitFor(() -> {
            Intent next = shadowOf(caller).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) shadowOf(caller).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        return shadowOf(caller).peekNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull("no screen was started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** Hands the result a child screen finished with back to the screen that started it. */
    private static void returnResult(Activity caller, Activity child) {
        ShadowActivity.IntentForResult request = StartRunner.requestFor(caller, child.getClass().getName());
        assertNotNull("not started for a result: " + child.getClass().getSimpleName(), request);
        shadowOf(caller).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types a number on the open number pad and confirms it. */
    private static void keypad(String number) {
        androidx.appcompat.app.AlertDialog pad = (androidx.appcompat.app.AlertDialog) latestDialog();
        EditText input = findEditText(pad.getWindow().getDecorView());
        assertNotNull(input);
        input.setText(number);
        pad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** The newest showing dialog that holds a view with the given id. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog with " + id + "; latest: " + text(latestDialog()));
    }

    private static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    private static String header(Activity a) {
        return ((android.widget.TextView) a.findViewById(R.id.txtHeader)).getText().toString();
    }

    private static String text(Dialog d) {
        android.widget.TextView m = d.findViewById(R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private DEBMaster debtor(String account, String name) {
        DEBMaster d = new DEBMaster();
        d.CO = TillFixture.CO;
        d.Branch = TillFixture.BRANCH;
        d.Account = account;
        d.Name = name;
        d.Status = "A";
        d.AccountType = "O";
        d.VATIndicator = "I";
        d.GroupCode = "DEB";
        acc.updateDEBMaster(d);
        return d;
    }

    /** Alpha Traders, and Beta Stores with a cellphone. */
    private void alphaAndBetaWithACell() {
        debtor("D001", "Alpha Traders");
        DEBMaster beta = debtor("D002", "Beta Stores");
        beta.CellPhone = "0821000002";
        acc.updateDEBMaster(beta);
    }

    /** An invoice on the debtor's account this period. */
    private void invoice(String account, String docNo, double amount) {
        DEBTxan t = new DEBTxan();
        t.CO = TillFixture.CO;
        t.Branch = TillFixture.BRANCH;
        t.Account = account;
        t.AP = Integer.parseInt(GENESIS.APFormat.format(new Date()));
        t.TranDate = GENESIS.dateFormat.format(new Date());
        t.DocType = "INV";
        t.DocNo = docNo;
        t.TxTp = "POSASL";
        t.Details = "ACCOUNT SALE";
        t.DrCr = "D";
        t.Amount = amount;
        acc.updateDEBTxan(t);
    }

    @Test
    public void debtorPaymentPostsADEBPMTAndLowersTheBalance() throws Exception {
        debtor("D001", "Alpha Traders");
        debtor("D002", "Beta Stores");
        invoice("D001", "INV1", 300);
        invoice("D002", "INV2", 80);
        SysTender cash = new SysTender(TillFixture.CO, "CA", "CASH");
        cash.DisplaySeq = 1;
        fx.myDB.updateSysTender(cash);
        SysUser cashier = fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, TillFixture.USER);
        cashier.AllowCash = "Y";
        fx.myDB.updateSysUser(cashier);
        java.net.ServerSocket printer = networkPrinter();
        fx.signIn(6);
        Activity main = dashboard(928);

        Activity pay = open(tap(main, "DEB-PAY"));
        Activity select = open(nextScreen(pay));
        RecyclerView list = select.findViewById(za.co.melsania.genesissystems.R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        clickRow(list, 0);
        latestDialog().findViewById(za.co.melsania.genesissystems.R.id.btnYes).performClick();
        returnResult(pay, select);
        waitFor(() -> header(pay).contains("Alpha Traders"));

        pay.findViewById(R.id.btnDone).performClick();
        idle();
        Dialog amount = latestDialog();
        EditText txtAmount = amount.findViewById(R.id.txtAmount);
        assertNotNull(text(amount) + " finishing=" + pay.isFinishing(), txtAmount);
        assertEquals("300.00", txtAmount.getText().toString());
        // A zero amount is refused.
        txtAmount.setText("0");
        amount.findViewById(R.id.button).performClick();
        idle();
        assertTrue(text(latestDialog()), text(latestDialog()).contains("can not pay ZERO"));
        assertTrue(amount.isShowing());
        txtAmount.setText("120");
        amount.findViewById(R.id.button).performClick();
        Activity terminal = open(nextScreen(pay));
        waitFor(() -> field(terminal, "edCash") != null);
        // Cash tendered on the number pad.
        ((View) field(terminal, "edCash")).performClick();
        idle();
        keypad("120");
        assertTrue(text(ShadowDialog.getLatestDialog()), terminal.isFinishing());
        returnResult(pay, terminal);
        documentDB docs = documentDB.getInstance(fx.ctx);
        waitFor(() -> payments(docs).size() == 1);
        DOCHeader doc = payments(docs).get(0);
        assertEquals("D001", doc.Account);
        assertEquals(120, doc.TotalIncl, 0.001);
        // The receipt, from the print options the payment ends with.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn1) != null && ShadowDialog.getLatestDialog().isShowing());
        String slip = print(printer, dialogWith(R.id.btn1).findViewById(R.id.btn1));
        assertTrue(slip, slip.contains("120.00") && slip.contains("Alpha Traders"));
        int ap = Integer.parseInt(GENESIS.APFormat.format(new Date()));
        waitFor(() -> acc.getDEBBalance(TillFixture.CO, TillFixture.BRANCH, "D001", ap) != null
                && balance(acc.getDEBBalance(TillFixture.CO, TillFixture.BRANCH, "D001", ap)) < 299);
        assertEquals(180, balance(acc.getDEBBalance(TillFixture.CO, TillFixture.BRANCH, "D001", ap)), 0.001);
        List<DEBTxan> txans = acc.searchDEBTxans(true, TillFixture.CO, "D001", new String[]{}, "", 0, 0, 0, 0);
        assertTrue(txans.stream().anyMatch(t -> "DEBPMT".equals(t.TxTp) && "C".equals(t.DrCr) && Math.abs(t.Amount - 120) < 0.001));
        assertEquals(80, balance(acc.GenerateDEBBalance(TillFixture.CO, TillFixture.BRANCH, "D002", ap)), 0.001);
    }

    private static double balance(za.co.melsania.genesissystems.model.DEBBalance b) {
        return b.DCurr + b.D030 + b.D060 + b.D090 + b.D120 + b.D150 + b.D180 + b.DOver;
    }

    private static List<DOCHeader> payments(documentDB docs) {
        List<DOCHeader> out = new ArrayList<>();
        for (DOCHeader h : docs.getDOCHeaders()) if ("DEBPMT".equals(h.TXTP)) out.add(h);
        return out;
    }

    private CRDMaster creditor(String account, String name) {
        CRDMaster c = new CRDMaster();
        c.CO = TillFixture.CO;
        c.Branch = TillFixture.BRANCH;
        c.Account = account;
        c.Name = name;
        c.Status = "A";
        c.AccountType = "O";
        acc.updateCRDMaster(c);
        return c;
    }

    /** Picks row n of a select screen's list and confirms it, handing the choice back to the caller. */
    private static void pick(Activity caller, int row) throws Exception {
        Activity select = open(nextScreen(caller));
        RecyclerView list = select.findViewById(za.co.melsania.genesissystems.R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        clickRow(list, row);
        latestDialog().findViewById(za.co.melsania.genesissystems.R.id.btnYes).performClick();
        returnResult(caller, select);
    }

    @Test
    public void supplierPaymentPostsACRDTxanWithTheServersPayMethodsAndBanks() throws Exception {
        creditor("C001", "Acme Wholesale");
        creditor("C002", "Bread Bakery");
        fx.server.seed("SYSCRDPAYMTHD", "[{\"PAYMTHD\":\"CASH\",\"BANKCODE\":\"\"},{\"PAYMTHD\":\"EFT\",\"BANKCODE\":\"FNB\"}]");
        fx.server.seed("GLGBankMaster", "[{\"CO\":\"01\",\"BRANCH\":\"001\",\"GLAccNo\":8400,\"BankCode\":\"FNB\",\"BankName\":\"First Bank\"},"
                + "{\"CO\":\"01\",\"BRANCH\":\"001\",\"GLAccNo\":8410,\"BankCode\":\"STD\",\"BankName\":\"Standard\"}]");
        fx.grant("CRD", 3);
        // GL postings on: creditor payments debit the creditors control account 9000; the bank picked (STD) credits its 8410.
        fx.myDB.updateSysParameter(TillFixture.CO, "", "", 20, "Y");
        documentDB docs = documentDB.getInstance(fx.ctx);
        za.co.melsania.genesissystems.model.GLGTxTpLinks link = new za.co.melsania.genesissystems.model.GLGTxTpLinks();
        link.CO = TillFixture.CO;
        link.ModCode = "CRD";
        link.TxTp = "CRDPMT";
        link.GLAccNo = 9000;
        link.DrCr = "D";
        link.AmountType = "INCL";
        docs.updateGLGTxTpLinks(link, true);
        docs.updateGLGAccMaster(new za.co.melsania.genesissystems.model.GLGAccMaster(TillFixture.CO, 9000, "Creditors control"), true);
        docs.updateGLGAccMaster(new za.co.melsania.genesissystems.model.GLGAccMaster(TillFixture.CO, 8410, "Standard"), true);
        java.net.ServerSocket printer = networkPrinter();
        fx.signIn();
        Activity main = dashboard(949);

        Activity pay = open(tap(main, "CRD-PAY"));
        pick(pay, 1);
        waitFor(() -> header(pay).contains("Bread Bakery"));
        pay.findViewById(R.id.btnDone).performClick();
        idle();
        Dialog done = latestDialog();
        android.widget.Spinner type = done.findViewById(R.id.spType);
        android.widget.Spinner bank = done.findViewById(R.id.spBank);
        assertEquals(2, type.getAdapter().getCount());
        assertEquals(2, bank.getAdapter().getCount());
        EditText amount = done.findViewById(R.id.txtAmount);
        // Cash beyond what the till holds is refused.
        type.setSelection(0);
        amount.setText("250");
        done.findViewById(R.id.button).performClick();
        waitFor(() -> text(latestDialog()).contains("more cash than the till"));
        assertTrue(text(latestDialog()), text(latestDialog()).contains("more cash than the till"));
        assertTrue(acc.searchCRDTxans(true, TillFixture.CO, "C002", new String[]{}, "", 0, 0, 0, 0).isEmpty());

        type.setSelection(1);
        bank.setSelection(1);
        ((EditText) done.findViewById(R.id.txtRef)).setText("EFT-77");
        ((EditText) done.findViewById(R.id.txtDetails)).setText("Bread for May");
        done.findViewById(R.id.button).performClick();
        waitFor(() -> !acc.searchCRDTxans(true, TillFixture.CO, "C002", new String[]{}, "", 0, 0, 0, 0).isEmpty());
        List<CRDTxan> txans = acc.searchCRDTxans(true, TillFixture.CO, "C002", new String[]{}, "", 0, 0, 0, 0);
        assertEquals(text(latestDialog()), 1, txans.size());
        assertEquals(250, txans.get(0).Amount, 0.001);
        assertEquals("EFT-77", txans.get(0).Reference);
        List<za.co.melsania.genesissystems.model.GLGAccTxans> gl = docs.searchGLGAccTxans(TillFixture.CO, TillFixture.BRANCH, 0, 0, "", 0, 0, "", 0, 0);
        assertEquals(2, gl.size());
        for (za.co.melsania.genesissystems.model.GLGAccTxans t : gl) {
            assertEquals(t.GLAccNo == 9000 ? "D" : "C", t.DrCr);
            assertEquals(250, t.Amount, 0.001);
        }
        assertEquals(1, triggers("GL").size());
        assertEquals("CRDPMT", triggers("GL").get(0).TXTP);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn1) != null && ShadowDialog.getLatestDialog().isShowing());
        String slip = print(printer, dialogWith(R.id.btn1).findViewById(R.id.btn1));
        assertTrue(slip, slip.contains("250.00") && slip.contains("Bread Bakery"));
        assertTrue(acc.searchCRDTxans(true, TillFixture.CO, "C001", new String[]{}, "", 0, 0, 0, 0).isEmpty());
        int ap = Integer.parseInt(GENESIS.APFormat.format(new Date()));
        assertNotNull(acc.getCRDBalance(TillFixture.CO, TillFixture.BRANCH, "C002", ap));
    }

    /** From the main menu, asks for a self-registration link and returns the dialog showing it. */
    private Dialog link(Activity main, int button, String cellphone) throws Exception {
        main.findViewById(R.id.btnMenu).performClick();
        idle();
        Dialog menu = ((za.co.melsania.standalonetill.views.widgets.GlobalActivity) main).dialog_menu;
        assertTrue(menu.isShowing());
        menu.findViewById(button).performClick();
        idle();
        Dialog form = latestDialog();
        ((EditText) form.findViewById(R.id.txtCellphone)).setText(cellphone);
        form.findViewById(R.id.button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog().findViewById(R.id.imgPreview) != null);
        return latestDialog();
    }

    /** The till's printer made a network printer: a socket the test listens on. */
    private java.net.ServerSocket networkPrinter() throws Exception {
        java.net.ServerSocket printer = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        printer.setSoTimeout(15000);
        fx.myDB.updateAppParam("SYS", "SYS", 30, "NET");
        fx.myDB.updateAppParam("SYS", "SYS", 31, "127.0.0.1");
        fx.myDB.updateAppParam("SYS", "SYS", 32, String.valueOf(printer.getLocalPort()));
        fx.myDB.updateAppParam("SYS", "SYS", 41, "40");
        fx.myDB.updateAppParam("SYS", "SYS", 307, "Y");
        return printer;
    }

    /** Presses the print button and returns what reached the printer. */
    private static String print(java.net.ServerSocket printer, View button) throws Exception {
        java.util.concurrent.Future<byte[]> printed = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            try (java.net.Socket client = printer.accept()) {
                return client.getInputStream().readAllBytes();
            }
        });
        button.performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(15, java.util.concurrent.TimeUnit.SECONDS), java.nio.charset.StandardCharsets.ISO_8859_1);
        printer.close();
        return slip;
    }

    @Test
    public void debtorAndVipLinksAreMadeOnTheServerAndShownAsQrCodes() throws Exception {
        java.net.ServerSocket printer = networkPrinter();
        fx.signIn();
        Activity main = dashboard();

        Dialog debtor = link(main, R.id.btnNewDebtorLink, "0821110000");
        String shown = ((android.widget.TextView) debtor.findViewById(R.id.imgMsg)).getText().toString();
        assertTrue(shown, shown.startsWith("New Debtor Link") && shown.contains("/V2/PROFILE/"));
        assertNotNull(((android.widget.ImageView) debtor.findViewById(R.id.imgPreview)).getDrawable());
        String slip = print(printer, debtor.findViewById(R.id.btnPrint));
        String link = shown.substring(shown.indexOf("http"));
        assertTrue(slip, slip.contains("New Debtor Link") && slip.contains(link.trim()));
        debtor.findViewById(R.id.btnShareText).performClick();
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link.trim(), shared.getStringExtra(Intent.EXTRA_TEXT));
        debtor.findViewById(R.id.btnClose).performClick();
        idle();

        Dialog vip = link(main, R.id.btnNewVIPLink, "0832220000");
        String vipShown = ((android.widget.TextView) vip.findViewById(R.id.imgMsg)).getText().toString();
        assertTrue(vipShown, vipShown.contains("/V2/PROFILE/"));
        assertEquals(1, fx.server.rows("ProfileLink", "TYPE", "DEB", "CELLPHONE", "0821110000").size());
        assertEquals(1, fx.server.rows("ProfileLink", "TYPE", "VIP", "CELLPHONE", "0832220000").size());
    }

    /** Admin tile, then the accounts manager: the accounts host with its dashboard shown. */
    private Activity accountsManager(Activity main) throws Exception {
        tap(main, "ADMIN");
        Dialog admin = ((za.co.melsania.standalonetill.views.widgets.GlobalActivity) main).dialog_menu;
        assertTrue(admin.isShowing());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.btnAccountsManager).getVisibility());
        admin.findViewById(R.id.btnAccountsManager).performClick();
        idle();
        Activity accounts = open(shadowOf(main).getNextStartedActivity());
        assertEquals(za.co.melsania.standalonetill.views.AccountsActivity.class, accounts.getClass());
        return accounts;
    }

    /** Signed in with the module's first right: the accounts manager with one of its cards opened. */
    private Activity accountsCard(String module, int card) throws Exception {
        fx.grant(module, 1);
        fx.signIn(33);
        Activity accounts = accountsManager(dashboard());
        accounts.findViewById(card).performClick();
        idle();
        return accounts;
    }

    private static androidx.navigation.NavController nav(Activity accounts) {
        androidx.navigation.fragment.NavHostFragment host = (androidx.navigation.fragment.NavHostFragment)
                ((androidx.fragment.app.FragmentActivity) accounts).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_accounts);
        return host.getNavController();
    }

    @Test
    public void accountsDashboardCountsTheAccountsAndOpensTheirLists() throws Exception {
        debtor("D001", "Alpha Traders");
        debtor("D002", "Beta Stores");
        creditor("C001", "Acme Wholesale");
        fx.grant("DEB", 1);
        fx.grant("CRD", 1);
        fx.signIn(33);
        Activity main = dashboard(958);

        Activity accounts = accountsManager(main);
        android.widget.TextView debtors = accounts.findViewById(R.id.badgeDebtors);
        android.widget.TextView creditors = accounts.findViewById(R.id.badgeCreditors);
        waitFor(() -> debtors.getText().length() > 0 && creditors.getText().length() > 0);
        assertEquals("2", debtors.getText().toString());
        assertEquals("1", creditors.getText().toString());
        // No VIP rights: the VIP cards stay hidden.
        assertEquals(View.GONE, accounts.findViewById(R.id.btnVIPs).getVisibility());
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.btnDebtors).getVisibility());

        accounts.findViewById(R.id.btnCreditors).performClick();
        idle();
        assertEquals(R.id.nav_creditors, nav(accounts).getCurrentDestination().getId());
        accounts.onBackPressed();
        idle();
        assertEquals(R.id.nav_accounts_dash, nav(accounts).getCurrentDestination().getId());
        accounts.findViewById(R.id.btnDebtors).performClick();
        idle();
        assertEquals(R.id.nav_debtors, nav(accounts).getCurrentDestination().getId());
    }

    private List<za.co.melsania.genesissystems.model.AppTrigger> triggers(String task) {
        List<za.co.melsania.genesissystems.model.AppTrigger> out = new ArrayList<>();
        for (za.co.melsania.genesissystems.model.AppTrigger t : fx.myDB.getAppTriggers_All("0")) if (task.equals(t.TASK)) out.add(t);
        return out;
    }

    private static RecyclerView list(Activity a) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null);
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), list.getAdapter());
        return list;
    }

    @Test
    public void debtorsAreListedAndANewOneIsSavedWithItsTrigger() throws Exception {
        debtor("D001", "Alpha Traders");
        debtor("D002", "Beta Stores");
        SysSalesRep rep = new SysSalesRep();
        rep.CO = TillFixture.CO;
        rep.Branch = TillFixture.BRANCH;
        rep.RepCode = "R1";
        rep.RepName = "Rita Rep";
        fx.myDB.updateSalesRep(rep);
        SysCodeMaster price = new SysCodeMaster(TillFixture.CO, "SYSPRC", "P1");
        price.DESCRIPTION = "Retail";
        fx.myDB.updateSysCodeMaster(price);
        Activity accounts = accountsCard("DEB", R.id.btnDebtors);
        RecyclerView.Adapter<?> first = list(accounts).getAdapter();
        StringBuilder names = new StringBuilder();
        for (Object o : (List<?>) field(first, "feedItemList")) names.append(((DEBMaster) o).Account).append('/').append(((DEBMaster) o).Name).append(' ');
        // The two debtors and the default cash account the screen keeps.
        assertTrue(names.toString(), names.toString().contains("D001/Alpha Traders") && names.toString().contains("D002/Beta Stores"));
        int before = first.getItemCount();

        accounts.findViewById(R.id.btnMenu).performClick();
        idle();
        dialogWith(R.id.btn1).findViewById(R.id.btn1).performClick();
        idle();
        Dialog edit = dialogWith(R.id.txtName);
        ((EditText) edit.findViewById(R.id.txtName)).setText("Gamma Garage");
        // No cellphone: refused.
        edit.findViewById(R.id.button).performClick();
        idle();
        assertEquals("Cellphone is required", text(latestDialog()).split("\n")[0].trim());
        ((EditText) edit.findViewById(R.id.txtCellNo)).setText("0845550000");
        android.widget.Spinner reps = edit.findViewById(R.id.spSalesRep);
        assertEquals(2, reps.getAdapter().getCount());
        reps.setSelection(1);
        edit.findViewById(R.id.button).performClick();
        waitFor(() -> triggers("DEBTOR").size() == 1);
        List<za.co.melsania.genesissystems.model.AppTrigger> saved = triggers("DEBTOR");
        assertEquals(text(latestDialog()), 1, saved.size());
        DEBMaster made = acc.getDEBMaster(TillFixture.CO, TillFixture.BRANCH, saved.get(0).ACCOUNT, 0, "");
        assertEquals("Gamma Garage", made.Name);
        assertEquals("R1", made.Salesrep);
        assertEquals("P1", made.PriceCat);
        RecyclerView rows = accounts.findViewById(R.id.lstEvents);
        waitFor(() -> rows.getAdapter().getItemCount() == before + 1);
        assertEquals(before + 1, rows.getAdapter().getItemCount());
    }

    @Test
    public void debtorsAreImportedWithTheirAreasAndOneIsEdited() throws Exception {
        SysSalesRep rep = new SysSalesRep();
        rep.CO = TillFixture.CO;
        rep.Branch = TillFixture.BRANCH;
        rep.RepCode = "R1";
        rep.RepName = "Rita Rep";
        fx.myDB.updateSalesRep(rep);
        SysCodeMaster price = new SysCodeMaster(TillFixture.CO, "SYSPRC", "P1");
        price.DESCRIPTION = "Retail";
        fx.myDB.updateSysCodeMaster(price);
        fx.server.seed("DEBMaster", "[{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D100\",\"Name\":\"Delta Deli\",\"CellPhone\":\"0821000100\",\"Status\":\"O\",\"Salesrep\":\"R1\",\"PriceCat\":\"P1\"},"
                + "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D101\",\"Name\":\"Echo Eatery\",\"CellPhone\":\"0821000101\",\"Status\":\"O\",\"Salesrep\":\"R1\",\"PriceCat\":\"P1\"}]");
        fx.server.seed("DEBArea", "[{\"CO\":\"01\",\"AREA\":\"NORTH\",\"DESCRIPTION\":\"North\"},{\"CO\":\"01\",\"AREA\":\"SOUTH\",\"DESCRIPTION\":\"South\"}]");
        fx.server.seed("DEBContact", "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D100\",\"Name\":\"Dan\"}");
        fx.server.seed("DEBMstAddresses", "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D101\",\"Description\":\"Depot\",\"Address1\":\"4 Quay Street\"}");
        fx.server.seed("DEBTxan", "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D100\",\"AP\":" + GENESIS.APFormat.format(new Date()) + ",\"DocNo\":\"INV5\",\"TxTp\":\"POSASL\",\"DrCr\":\"D\",\"Amount\":70}");
        fx.grant("DEB", 1);
        fx.signIn(33);
        Activity accounts = accountsManager(dashboard());
        RecyclerView rows = importInto(accounts, R.id.btnDebtors, R.id.btn2);
        StringBuilder names = new StringBuilder();
        for (Object o : (List<?>) field(rows.getAdapter(), "feedItemList")) names.append(((DEBMaster) o).Account).append('/').append(((DEBMaster) o).Name).append(' ');
        assertTrue(names.toString(), names.toString().contains("D100/Delta Deli") && names.toString().contains("D101/Echo Eatery"));
        assertEquals(2, fx.myDB.getDEBAreas(TillFixture.CO).size());
        assertEquals("Dan", acc.getDEBContacts(TillFixture.CO, TillFixture.BRANCH, "D100").get(0).Name);
        assertEquals("4 Quay Street", acc.searchDEBMstAddresses(TillFixture.CO, TillFixture.BRANCH, "D101", "", 0, 0).get(0).Address1);
        assertEquals("INV5", acc.searchDEBTxans(true, TillFixture.CO, "D100", new String[]{}, "", 0, 0, 0, 0).get(0).DocNo);

        ((View) field(row(rows, o -> "D101".equals(((DEBMaster) o).Account)), "btn1")).performClick();
        idle();
        Dialog edit = dialogWith(R.id.spArea);
        assertEquals("Echo Eatery", ((EditText) edit.findViewById(R.id.txtName)).getText().toString());
        // The cellphone cleared: refused.
        type(edit, R.id.txtCellNo, "");
        edit.findViewById(R.id.button).performClick();
        idle();
        assertEquals("Cellphone is required", text(latestDialog()).split("\n")[0].trim());
        type(edit, R.id.txtCellNo, "0821000199");
        type(edit, R.id.txtAddress1, "12 Harbour Road");
        android.widget.Spinner areas = edit.findViewById(R.id.spArea);
        for (int i = 0; i < areas.getAdapter().getCount(); i++) if ("SOUTH".equals(((za.co.melsania.genesissystems.model.DEBArea) areas.getAdapter().getItem(i)).AREA)) areas.setSelection(i);
        edit.findViewById(R.id.button).performClick();
        waitFor(() -> triggers("DEBTOR").size() == 1);
        assertEquals(text(latestDialog()), 1, triggers("DEBTOR").size());
        assertEquals("D101", triggers("DEBTOR").get(0).ACCOUNT);
        DEBMaster edited = acc.getDEBMaster(TillFixture.CO, TillFixture.BRANCH, "D101", 0, "");
        assertEquals("0821000199", edited.CellPhone);
        assertEquals("12 Harbour Road", edited.BusAddress1);
        assertEquals("SOUTH", edited.Area);
        assertEquals("0821000100", acc.getDEBMaster(TillFixture.CO, TillFixture.BRANCH, "D100", 0, "").CellPhone);
        List<?> found = search(accounts, "Delta");
        assertEquals(1, found.size());
        assertEquals("D100", ((DEBMaster) found.get(0)).Account);
    }

    @Test
    public void aDebtorsVirtualCardIsMadeAndPrintedAsAQrCode() throws Exception {
        alphaAndBetaWithACell();
        java.net.ServerSocket printer = networkPrinter();
        Activity accounts = accountsCard("DEB", R.id.btnDebtors);
        row(list(accounts), o -> "D002".equals(((DEBMaster) o).Account)).itemView.performClick();
        idle();
        dialogWith(R.id.btn5).findViewById(R.id.btn5).performClick();
        idle();
        Dialog qr = linkQr("0821000002");
        String shown = ((android.widget.TextView) qr.findViewById(R.id.imgMsg)).getText().toString();
        assertTrue(shown, shown.contains("Account: D002") && shown.contains("Beta Stores"));
        String slip = print(printer, qr.findViewById(R.id.btnPrint));
        assertTrue(slip, slip.contains("Virtual Card") && slip.contains("Account: D002"));
        assertEquals(1, fx.server.rows("ProfileLink", "TYPE", "DEB", "CELLPHONE", "0821000002").size());
    }

    @Test
    public void debtorsEditDialogShowsOnlyTheChosenTabsFields() throws Exception {
        debtor("D001", "Alpha Traders");
        Activity accounts = accountsCard("DEB", R.id.btnDebtors);
        ((View) field(row(list(accounts), o -> "D001".equals(((DEBMaster) o).Account)), "btn1")).performClick();
        idle();
        Dialog edit = dialogWith(R.id.tabLayout);
        View name = edit.findViewById(R.id.txtName);
        View street = edit.findViewById(R.id.txtAddress1);
        assertTrue(name.isShown() && name.getHeight() > 0);
        assertFalse(street.isShown());
        ((com.google.android.material.tabs.TabLayout) edit.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        idle();
        assertTrue(street.isShown() && street.getHeight() > 0);
        assertFalse(name.isShown());
    }

    @Test
    public void aDebtorsStatementIsBuiltByTheServerAndOpened() throws Exception {
        debtor("D001", "Alpha Traders");
        debtor("D002", "Beta Stores");
        debtor("D003", "Gamma Garage");
        String ap = GENESIS.APFormat.format(new Date()), today = GENESIS.dateFormat.format(new Date());
        fx.server.seed("DEBMaster", "[{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D001\",\"Name\":\"Alpha Traders\"},"
                + "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D002\",\"Name\":\"Beta Stores\"}]");
        fx.server.seed("DEBTxan", "[{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D002\",\"AP\":" + GENESIS.APFormat.format(za.co.melsania.genesissystems.control.Utils.IncrementMonth(new Date(), -1))
                + ",\"TranDate\":\"2000/01/01\",\"DocNo\":\"INV0\",\"Details\":\"Old sale\",\"DrCr\":\"D\",\"Amount\":50},"
                + "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D002\",\"AP\":" + ap + ",\"TranDate\":\"" + today + "\",\"DocNo\":\"INV7\",\"Details\":\"Account sale\",\"DrCr\":\"D\",\"Amount\":300},"
                + "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D002\",\"AP\":" + ap + ",\"TranDate\":\"" + today + "\",\"DocNo\":\"PMT7\",\"Details\":\"Payment\",\"DrCr\":\"C\",\"Amount\":100},"
                + "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D001\",\"AP\":" + ap + ",\"TranDate\":\"" + today + "\",\"DocNo\":\"INV8\",\"Details\":\"Other sale\",\"DrCr\":\"D\",\"Amount\":80}]");
        Activity accounts = accountsCard("DEB", R.id.btnDebtors);
        RecyclerView rows = list(accounts);
        // Gamma Garage is not on the server: no statement.
        statement(rows, "D003", R.id.btn2);
        waitFor(() -> text(latestDialog()).contains("Failed to generate"));
        assertTrue(text(latestDialog()), text(latestDialog()).startsWith("Oops, Failed to generate file."));

        statement(rows, "D002", R.id.btn2);
        Intent[] viewed = new Intent[1];
        waitFor(() -> (viewed[0] = shadowOf(accounts).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(viewed[0].getAction()));
        assertEquals(text(latestDialog()), "application/pdf", viewed[0].getType());
        java.io.File pdf = new java.io.File(GENESIS.PDF_DIR, viewed[0].getData().getLastPathSegment());
        String shown = PrintingJobsTest.pdfText(pdf).replaceAll("\\s+", " ");
        assertTrue(shown, shown.contains("Beta Stores (D002)") && shown.contains("Brought forward 50.00") && shown.contains("INV7 Account sale 300.00 350.00")
                && shown.contains("PMT7 Payment -100.00 250.00") && shown.contains("Balance due: 250.00") && !shown.contains("INV8"));
    }

    /** The debtor's options, then Statement, then WhatsApp (btn1) or PDF (btn2). */
    private static void statement(RecyclerView rows, String account, int how) {
        row(rows, o -> account.equals(((DEBMaster) o).Account)).itemView.performClick();
        idle();
        dialogWith(R.id.btn1).findViewById(R.id.btn1).performClick();
        idle();
        dialogWith(how).findViewById(how).performClick();
        idle();
    }

    @Test
    public void aDebtorsStatementIsSentByWhatsAppFromThePrepaidChatAccount() throws Exception {
        alphaAndBetaWithACell();
        fx.server.seed("DEBMaster", "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"D002\",\"Name\":\"Beta Stores\",\"CellPhone\":\"0821000002\"}");
        server.ChatServer chat = server.ChatServer.start(0);
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "SYS", 186, chat.url());
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "SYS", 197, "Y");
        Activity accounts = accountsCard("DEB", R.id.btnDebtors);
        statement(list(accounts), "D002", R.id.btn1);
        Dialog send = dialogWith(R.id.txtTo);
        assertEquals("0821000002", ((EditText) send.findViewById(R.id.txtTo)).getText().toString());
        // The shop has no prepaid account yet: nothing is sent.
        send.findViewById(R.id.button).performClick();
        waitFor(() -> text(latestDialog()).contains("not found"));
        assertTrue(text(latestDialog()), text(latestDialog()).startsWith("Sorry, genChat Account not found!"));
        chat.prepaid("SHOP1", 10, 1);
        statement(list(accounts), "D002", R.id.btn1);
        dialogWith(R.id.txtTo).findViewById(R.id.button).performClick();
        waitFor(() -> !chat.chats("1001").isEmpty());
        com.google.gson.JsonObject sent = chat.chats("1001").get(0);
        assertEquals("PDF", sent.get("TYPE").getAsString());
        assertTrue(sent.get("MSG_TEXT").getAsString(), sent.get("MSG_TEXT").getAsString().startsWith("Please find attached document."));
        try (java.io.InputStream pdf = new java.net.URL(sent.get("MSG_MEDIA_FILENAME").getAsString()).openStream()) {
            java.io.File got = java.io.File.createTempFile("statement", ".pdf");
            java.nio.file.Files.write(got.toPath(), pdf.readAllBytes());
            assertTrue(PrintingJobsTest.pdfText(got).contains("Beta Stores (D002)"));
        }
        assertEquals(9, chat.balance("SHOP1"), 0.001);
        chat.stop();
    }

    @Test
    public void creditorsAreImportedWithContactsAndTheirTransactionsShown() throws Exception {
        creditor("C001", "Acme Wholesale");
        String ap = GENESIS.APFormat.format(new Date());
        fx.server.seed("CRDMaster", "[{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"C100\",\"Name\":\"Dairy Direct\",\"Status\":\"A\"},"
                + "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"C101\",\"Name\":\"Egg Farm\",\"Status\":\"A\"}]");
        fx.server.seed("CRDContact", "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"C100\",\"CONTACTNAME\":\"Dora\",\"CELLPHONE\":\"0821234567\"}");
        fx.server.seed("CRDTxan", "[{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"C100\",\"AP\":" + ap + ",\"TranDate\":\""
                + GENESIS.dateFormat.format(new Date()) + "\",\"TxTp\":\"CRDINV\",\"DocNo\":\"GRV9\",\"DrCr\":\"C\",\"Amount\":500},"
                + "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"C100\",\"AP\":" + ap + ",\"TranDate\":\""
                + GENESIS.dateFormat.format(new Date()) + "\",\"TxTp\":\"CRDPMT\",\"DocNo\":\"PAY9\",\"DrCr\":\"D\",\"Amount\":200}]");
        Activity accounts = accountsCard("CRD", R.id.btnCreditors);
        int before = list(accounts).getAdapter().getItemCount();

        accounts.findViewById(R.id.btnMenu).performClick();
        idle();
        dialogWith(R.id.btn2).findViewById(R.id.btn2).performClick();
        waitFor(() -> text(latestDialog()).contains("Imported"));
        assertTrue(text(latestDialog()), text(latestDialog()).contains("Creditor 2 Imported"));
        // Closing the message refreshes the list.
        latestDialog().dismiss();
        RecyclerView rows = accounts.findViewById(R.id.lstEvents);
        waitFor(() -> rows.getAdapter().getItemCount() == before + 2);
        assertEquals(before + 2, rows.getAdapter().getItemCount());
        assertEquals("Dora", acc.getCRDContacts(TillFixture.CO, TillFixture.BRANCH, "C100").get(0).CONTACTNAME);

        int at = -1;
        List<?> shown = (List<?>) field(rows.getAdapter(), "feedItemList");
        for (int r = 0; r < shown.size(); r++) if ("C100".equals(((CRDMaster) shown.get(r)).Account)) at = r;
        assertTrue(at >= 0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        ((View) field(rows.findViewHolderForAdapterPosition(at), "btn2")).performClick();
        idle();
        Intent txans = shadowOf(accounts).getNextStartedActivity();
        Activity screen = open(txans);
        android.widget.TextView balance = screen.findViewById(R.id.lblBalance);
        waitFor(() -> balance.getText().toString().contains("300"));
        assertTrue(balance.getText().toString(), balance.getText().toString().contains("300.00"));
    }

    /** The row of the list showing the record the key picks out, laid out so its buttons can be pressed. */
    private static RecyclerView.ViewHolder row(RecyclerView rows, java.util.function.Predicate<Object> key) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        List<?> shown = (List<?>) field(rows.getAdapter(), "feedItemList");
        for (int r = 0; r < shown.size(); r++) if (key.test(shown.get(r))) return rows.findViewHolderForAdapterPosition(r);
        throw new AssertionError("not listed");
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Searches the open list for the words (Enter on the search field) and returns what it then shows. */
    private static List<?> search(Activity a, String words) throws InterruptedException {
        RecyclerView rows = a.findViewById(R.id.lstEvents);
        RecyclerView.Adapter<?> old = rows.getAdapter();
        EditText field = a.findViewById(R.id.edtWords);
        field.setText(words);
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        waitFor(() -> rows.getAdapter() != old);
        return (List<?>) field(rows.getAdapter(), "feedItemList");
    }

    @Test
    public void aCreditorIsAddedAndAnotherEditedWithItsAddressAndTrigger() throws Exception {
        creditor("C001", "Acme Wholesale");
        creditor("C002", "Bread Bakery");
        Activity accounts = accountsCard("CRD", R.id.btnCreditors);
        int before = list(accounts).getAdapter().getItemCount();

        accounts.findViewById(R.id.btnMenu).performClick();
        idle();
        dialogWith(R.id.btn1).findViewById(R.id.btn1).performClick();
        idle();
        Dialog edit = dialogWith(R.id.spDCSupplier);
        // No name: refused.
        edit.findViewById(R.id.button).performClick();
        idle();
        assertTrue(text(latestDialog()), text(latestDialog()).startsWith("Account Name is required"));
        type(edit, R.id.txtName, "Cheese Co");
        type(edit, R.id.txtContact, "Carl");
        type(edit, R.id.txtCellNo, "0831112222");
        type(edit, R.id.txtAddress1, "5 Dairy Lane");
        type(edit, R.id.txtPostCode, "7100");
        ((android.widget.Spinner) edit.findViewById(R.id.spDCSupplier)).setSelection(2);
        edit.findViewById(R.id.button).performClick();
        waitFor(() -> triggers("CREDITOR").size() == 1);
        assertEquals(text(latestDialog()), 1, triggers("CREDITOR").size());
        CRDMaster made = acc.getCRDMaster(TillFixture.CO, TillFixture.BRANCH, triggers("CREDITOR").get(0).ACCOUNT, 0);
        assertEquals("Cheese Co", made.Name);
        assertEquals("Carl", made.Contact);
        assertEquals("5 Dairy Lane", made.BusAddress1);
        assertEquals("S", made.DCSUPPLIER);
        assertEquals("O", made.Status);
        RecyclerView rows = accounts.findViewById(R.id.lstEvents);
        waitFor(() -> rows.getAdapter().getItemCount() == before + 1);
        assertEquals(before + 1, rows.getAdapter().getItemCount());

        ((View) field(row(rows, o -> "C002".equals(((CRDMaster) o).Account)), "btn1")).performClick();
        idle();
        Dialog change = dialogWith(R.id.spDCSupplier);
        assertEquals("Bread Bakery", ((EditText) change.findViewById(R.id.txtName)).getText().toString());
        type(change, R.id.txtAddress1, "9 Flour Street");
        ((android.widget.Spinner) change.findViewById(R.id.spStatus)).setSelection(1);
        change.findViewById(R.id.button).performClick();
        waitFor(() -> triggers("CREDITOR").size() == 2);
        assertEquals("C002", triggers("CREDITOR").get(1).ACCOUNT);
        CRDMaster edited = acc.getCRDMaster(TillFixture.CO, TillFixture.BRANCH, "C002", 0);
        assertEquals("9 Flour Street", edited.BusAddress1);
        assertEquals("H", edited.Status);
        assertEquals("Acme Wholesale", acc.getCRDMaster(TillFixture.CO, TillFixture.BRANCH, "C001", 0).Name);
    }

    @Test
    public void noNewCreditorPastTheTemplatesMaximum() throws Exception {
        creditor("C001", "Acme Wholesale");
        creditor("C002", "Bread Bakery");
        za.co.melsania.genesissystems.model.TemplateStore template = new za.co.melsania.genesissystems.model.TemplateStore();
        template.CO = TillFixture.CO;
        template.Code = "BASIC";
        template.Name = "Basic shop";
        template.MaxCreditors = 2;
        fx.myDB.updateTemplateStore(template);
        za.co.melsania.genesissystems.model.AppProfile profile = fx.myDB.getAppProfiles(fx.ctx.getString(R.string.app_id)).get(0);
        profile.TEMPLATE_CO = TillFixture.CO;
        profile.TEMPLATE_BRANCH = "BASIC";
        fx.myDB.updateAppProfile(profile);
        Activity accounts = accountsCard("CRD", R.id.btnCreditors);
        list(accounts);
        accounts.findViewById(R.id.btnMenu).performClick();
        idle();
        Dialog menu = dialogWith(R.id.btn1);
        assertTrue(text(menu), text(menu).contains("MAX Suppliers : 2") && text(menu).contains("Total Suppliers : 2"));
        menu.findViewById(R.id.btn1).performClick();
        idle();
        assertTrue(text(latestDialog()), text(latestDialog()).startsWith("Max Suppliers Reached!"));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.spDCSupplier) != null));
    }

    private void contact(String account, String name, String cell) {
        za.co.melsania.genesissystems.model.CRDContact c = new za.co.melsania.genesissystems.model.CRDContact();
        c.CO = TillFixture.CO;
        c.Branch = TillFixture.BRANCH;
        c.Account = account;
        c.CONTACTNAME = name;
        c.CELLPHONE = cell;
        acc.updateCRDContact(c);
    }

    @Test
    public void aCreditorsContactsOpenFromItsOptions() throws Exception {
        creditor("C001", "Acme Wholesale");
        creditor("C002", "Bread Bakery");
        contact("C001", "Dora", "0821234567");
        contact("C001", "Dirk", "0821234568");
        contact("C002", "Eve", "0821234569");
        Activity accounts = accountsCard("CRD", R.id.btnCreditors);
        RecyclerView rows = list(accounts);
        row(rows, o -> "C001".equals(((CRDMaster) o).Account)).itemView.performClick();
        idle();
        dialogWith(R.id.btn3).findViewById(R.id.btn3).performClick();
        idle();
        Activity contacts = open(shadowOf(accounts).getNextStartedActivity());
        assertEquals(za.co.melsania.standalonetill.views.ui.accounts.CRDContactsActivity.class, contacts.getClass());
        RecyclerView shown = list(contacts);
        StringBuilder names = new StringBuilder();
        for (Object o : (List<?>) field(shown.getAdapter(), "feedItemList")) names.append(((za.co.melsania.genesissystems.model.CRDContact) o).CONTACTNAME).append(' ');
        assertEquals(names.toString(), 2, shown.getAdapter().getItemCount());
        assertTrue(names.toString(), names.toString().contains("Dora") && names.toString().contains("Dirk"));
    }

    /** The VIP records the server stand-in holds: two members, two categories, one progress level. */
    private void vipOnServer() throws Exception {
        fx.server.seed("POSVIPMembers", "[{\"CO\":\"01\",\"VIPNo\":501,\"Name\":\"Vera Vip\",\"CellNo\":\"0710000001\",\"Status\":\"A\",\"VIPCatCode\":\"GOLD\"},"
                + "{\"CO\":\"01\",\"VIPNo\":502,\"Name\":\"Victor Vip\",\"CellNo\":\"0710000002\",\"Status\":\"A\",\"VIPCatCode\":\"SILVER\"}]");
        fx.server.seed("VIPCategory", "[{\"CO\":\"01\",\"VIPCatCode\":\"GOLD\",\"Description\":\"Gold\"},{\"CO\":\"01\",\"VIPCatCode\":\"SILVER\",\"Description\":\"Silver\"}]");
        fx.server.seed("POSVIPProgress", "[{\"CO\":\"01\",\"Code\":\"L1\",\"Description\":\"Starter\",\"SeqNo\":1,\"Level\":1},"
                + "{\"CO\":\"01\",\"Code\":\"L2\",\"Description\":\"Regular\",\"SeqNo\":2,\"Level\":2}]");
        fx.server.seed("POSVIPProgressSub", "[{\"CO\":\"01\",\"Code\":\"L1\",\"SubCode\":\"A\",\"Description\":\"First visit\",\"Level\":1},"
                + "{\"CO\":\"01\",\"Code\":\"L1\",\"SubCode\":\"B\",\"Description\":\"Fifth visit\",\"Level\":1}]");
        fx.server.seed("VIPTxan", "{\"CO\":\"01\",\"VIPNo\":501,\"TxTp\":\"POSCSH\",\"DocNo\":\"S9\",\"Points\":120}");
        fx.myDB.updateSysParameter(TillFixture.CO, "", "", 73, "Y");
        fx.grant("VIP", 1);
    }

    /** Opens a card of the accounts dashboard, imports from its menu and returns the refreshed list. */
    private RecyclerView importInto(Activity accounts, int card, int importButton) throws Exception {
        accounts.findViewById(card).performClick();
        idle();
        list(accounts);
        accounts.findViewById(R.id.btnMenu).performClick();
        idle();
        dialogWith(importButton).findViewById(importButton).performClick();
        waitFor(() -> text(latestDialog()).contains("Imported"));
        RecyclerView rows = accounts.findViewById(R.id.lstEvents);
        RecyclerView.Adapter<?> old = rows.getAdapter();
        latestDialog().dismiss();
        waitFor(() -> rows.getAdapter() != old);
        return rows;
    }

    @Test
    public void vipMembersAreImportedFromTheServerAndListed() throws Exception {
        vipOnServer();
        fx.signIn(33);
        Activity accounts = accountsManager(dashboard());
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.btnVIPs).getVisibility());

        RecyclerView rows = importInto(accounts, R.id.btnVIPs, R.id.btn2);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(2, acc.Total_VIPMembers(0, TillFixture.CO, new String[]{}, new String[]{}));
        assertEquals(2, acc.Total_VIPCategory(0, TillFixture.CO));
        assertEquals("S9", acc.searchVIPTxans(true, TillFixture.CO, "501", new String[]{}, "", 0, 0).get(0).DocNo);
    }

    private void member(int no, String name, String cell) {
        za.co.melsania.genesissystems.model.VIPMember m = new za.co.melsania.genesissystems.model.VIPMember();
        m.CO = TillFixture.CO;
        m.SourceBranch = TillFixture.BRANCH;
        m.VIPNo = no;
        m.Name = name;
        m.CellNo = cell;
        m.Status = "A";
        acc.updateVIPMember(m);
    }

    @Test
    public void aVipMemberIsAddedWithAUniqueCellAndAnotherEdited() throws Exception {
        member(2100000, "Vera Vip", "0710000001");
        member(502, "Victor Vip", "0710000002");
        acc.updateVIPCategory(new za.co.melsania.genesissystems.model.VIPCategory(TillFixture.CO, "GOLD", "Gold"));
        acc.updateVIPCategory(new za.co.melsania.genesissystems.model.VIPCategory(TillFixture.CO, "SILVER", "Silver"));
        fx.myDB.updateSysParameter(TillFixture.CO, "", "", 73, "Y");
        fx.grant("VIP", 1);
        fx.signIn(33);
        Activity accounts = accountsManager(dashboard(958));
        accounts.findViewById(R.id.btnVIPs).performClick();
        idle();
        RecyclerView rows = list(accounts);
        assertEquals(2, rows.getAdapter().getItemCount());

        accounts.findViewById(R.id.btnMenu).performClick();
        idle();
        dialogWith(R.id.btn1).findViewById(R.id.btn1).performClick();
        idle();
        Dialog edit = dialogWith(R.id.spGender);
        type(edit, R.id.txtName, "Wendy Walker");
        type(edit, R.id.txtAddress1, "3 Market Street");
        // Vera's cellphone: refused, the form stays open.
        type(edit, R.id.txtCellNo, "0710000001");
        edit.findViewById(R.id.button).performClick();
        waitFor(() -> text(latestDialog()).contains("already exists"));
        assertTrue(text(latestDialog()), text(latestDialog()).contains("Cellphone already exists.") && text(latestDialog()).contains("Vera Vip"));
        assertTrue(edit.isShowing());
        type(edit, R.id.txtCellNo, "0710000003");
        ((android.widget.Spinner) edit.findViewById(R.id.spTitle)).setSelection(2);
        android.widget.Spinner category = edit.findViewById(R.id.spCategory);
        assertEquals(3, category.getAdapter().getCount());
        for (int i = 0; i < 3; i++) if ("SILVER".equals(((za.co.melsania.genesissystems.model.VIPCategory) category.getAdapter().getItem(i)).VIPCatCode)) category.setSelection(i);
        idle();
        edit.findViewById(R.id.button).performClick();
        waitFor(() -> triggers("VIP").size() == 1);
        assertEquals(text(latestDialog()), 1, triggers("VIP").size());
        za.co.melsania.genesissystems.model.VIPMember made = acc.getVIPMember_ByCell(TillFixture.CO, "0710000003");
        assertEquals("Wendy Walker", made.Name);
        assertEquals(String.valueOf(made.VIPNo), triggers("VIP").get(0).DOCNO);
        // The series' first number, 2100000, is Vera's and the refused try drew 2100001.
        assertEquals(2100002, made.VIPNo);
        assertEquals("SILVER", made.VIPCatCode);
        assertEquals("Mrs.", made.Title);
        assertEquals("F", made.Gender);
        assertEquals("A", made.Status);
        assertEquals("3 Market Street", made.Address1);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals(3, rows.getAdapter().getItemCount());

        ((View) field(row(rows, o -> ((za.co.melsania.genesissystems.model.VIPMember) o).VIPNo == 502), "btn1")).performClick();
        idle();
        Dialog change = dialogWith(R.id.spGender);
        assertEquals("0710000002", ((EditText) change.findViewById(R.id.txtCellNo)).getText().toString());
        type(change, R.id.txtAddress1, "7 Loyal Road");
        ((android.widget.Spinner) change.findViewById(R.id.spStatus)).setSelection(1);
        change.findViewById(R.id.button).performClick();
        waitFor(() -> triggers("VIP").size() == 2);
        assertEquals("502", triggers("VIP").get(1).DOCNO);
        za.co.melsania.genesissystems.model.VIPMember edited = acc.getVIPMember_ByCell(TillFixture.CO, "0710000002");
        assertEquals("7 Loyal Road", edited.Address1);
        assertEquals("H", edited.Status);
        assertEquals("Vera Vip", acc.getVIPMember_ByCell(TillFixture.CO, "0710000001").Name);
        // Back on the dashboard, the VIP card counts the three members and the two categories.
        accounts.onBackPressed();
        idle();
        android.widget.TextView members = accounts.findViewById(R.id.badgeVIP);
        waitFor(() -> "3".equals(members.getText().toString()));
        assertEquals("3", members.getText().toString());
        assertEquals("2", ((android.widget.TextView) accounts.findViewById(R.id.badgeVIPCategory)).getText().toString());
    }

    @Test
    public void aVipMembersProfileLinkIsMadeAndPrintedAsAQrCode() throws Exception {
        member(501, "Vera Vip", "0710000001");
        member(502, "Victor Vip", "0710000002");
        fx.myDB.updateSysParameter(TillFixture.CO, "", "", 73, "Y");
        java.net.ServerSocket printer = networkPrinter();
        Activity accounts = accountsCard("VIP", R.id.btnVIPs);
        RecyclerView rows = list(accounts);
        row(rows, o -> ((za.co.melsania.genesissystems.model.VIPMember) o).VIPNo == 502).itemView.performClick();
        idle();
        dialogWith(R.id.btn4).findViewById(R.id.btn4).performClick();
        idle();
        Dialog qr = linkQr("0710000002");
        String shown = ((android.widget.TextView) qr.findViewById(R.id.imgMsg)).getText().toString();
        assertTrue(shown, shown.contains("VIP No.: 502") && shown.contains("Victor Vip"));
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.imgPreview)).getDrawable());
        String slip = print(printer, qr.findViewById(R.id.btnPrint));
        assertTrue(slip, slip.contains("Edit Profile Link") && slip.contains("VIP No.: 502"));
        assertEquals(1, fx.server.rows("ProfileLink", "TYPE", "VIP", "CELLPHONE", "0710000002").size());
    }

    @Test
    public void vipCategoriesAndProgressLevelsAreImportedAndListed() throws Exception {
        vipOnServer();
        fx.signIn(33);
        Activity accounts = accountsManager(dashboard(958));

        RecyclerView categories = importInto(accounts, R.id.btnVIPCategory, R.id.btn2);
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals(2, acc.Total_VIPCategory(0, TillFixture.CO));
        accounts.onBackPressed();
        idle();

        RecyclerView levels = importInto(accounts, R.id.btnVIPProgressLevel, R.id.btn2);
        assertEquals(2, levels.getAdapter().getItemCount());
        assertEquals(2, acc.Total_VIPProgress(0, TillFixture.CO));
        assertEquals(2, acc.searchPOSVIPProgressSub(TillFixture.CO, "L1", "", 0, 0).size());
        accounts.onBackPressed();
        idle();
        android.widget.TextView badge = accounts.findViewById(R.id.badgeVIPProgressLevel);
        waitFor(() -> "2".equals(badge.getText().toString()));
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void glAccountsBanksAndCategoriesAreImportedAndListed() throws Exception {
        fx.server.seed("GLGAccMaster", "[{\"CO\":\"01\",\"GLAccNo\":1000,\"GLSubAccNo\":0,\"Description\":\"Sales\"},"
                + "{\"CO\":\"01\",\"GLAccNo\":2000,\"GLSubAccNo\":0,\"Description\":\"Purchases\"}]");
        fx.server.seed("GLGBankMaster", "[{\"CO\":\"01\",\"BRANCH\":\"001\",\"GLAccNo\":8400,\"BankCode\":\"FNB\",\"BankName\":\"First Bank\"},"
                + "{\"CO\":\"01\",\"BRANCH\":\"001\",\"GLAccNo\":8410,\"BankCode\":\"STD\",\"BankName\":\"Standard\"}]");
        fx.server.seed("GLGAccCategory", "[{\"CO\":\"01\",\"GLCategory\":\"INC\",\"Description\":\"Income\"},{\"CO\":\"01\",\"GLCategory\":\"EXP\",\"Description\":\"Expenses\"}]");
        fx.server.seed("GLGAccSubMaster", "[{\"CO\":\"01\",\"GLAccNo\":1000,\"GLSubAccNo\":1,\"Description\":\"Till sales\"},{\"CO\":\"01\",\"GLAccNo\":1000,\"GLSubAccNo\":2,\"Description\":\"Web sales\"}]");
        fx.server.seed("GLGTxTpLinks", "[{\"CO\":\"01\",\"ModCode\":\"POS\",\"TxTp\":\"POSCSH\",\"GLAccNo\":1000,\"DrCr\":\"C\"},{\"CO\":\"01\",\"ModCode\":\"STK\",\"TxTp\":\"STKGRV\",\"GLAccNo\":2000,\"DrCr\":\"D\"}]");
        fx.grant("GLG", 1);
        fx.grant("DEB", 1);
        fx.signIn(33);
        Activity accounts = accountsManager(dashboard());
        // The dashboard keeps the GL cards hidden; their cards still lead to the GL lists.
        assertEquals(View.GONE, accounts.findViewById(R.id.btnGLAccounts).getVisibility());

        assertEquals(2, importInto(accounts, R.id.btnGLCategory, R.id.btn2).getAdapter().getItemCount());
        accounts.onBackPressed();
        idle();
        assertEquals(2, importInto(accounts, R.id.btnGLAccounts, R.id.btn2).getAdapter().getItemCount());
        List<?> found = search(accounts, "Purch");
        assertEquals(1, found.size());
        assertEquals(2000, ((za.co.melsania.genesissystems.model.GLGAccMaster) found.get(0)).GLAccNo);
        accounts.onBackPressed();
        idle();
        assertEquals(2, importInto(accounts, R.id.btnGLBanks, R.id.btn2).getAdapter().getItemCount());
        documentDB docs = documentDB.getInstance(fx.ctx);
        assertEquals(2, docs.Total_GLGAccMasters(0, TillFixture.CO));
        assertEquals(2, docs.Total_GLGBankMasters(0, TillFixture.CO));
        assertEquals(2, docs.Total_GLGAccCategories(0, TillFixture.CO));
        assertEquals(2, docs.getGLGAccSubMasters(TillFixture.CO, 1000).size());
        assertEquals("STKGRV", docs.getGLGTxTpLinks(TillFixture.CO, 2000).get(0).TxTp);
    }

    /** The GL accounts 1000 and 2000 on the device; one posting of each this period on the server stand-in, and one of 1000 last period. */
    private documentDB glOnServer() throws Exception {
        String ap = GENESIS.APFormat.format(new Date());
        Date lastMonth = za.co.melsania.genesissystems.control.Utils.IncrementMonth(new Date(), -1);
        String today = GENESIS.dateFormat.format(new Date());
        fx.server.seed("GLGAccTxans", "[{\"CO\":\"01\",\"SourceBranch\":\"001\",\"GLAccNo\":1000,\"AP\":" + ap + ",\"TranDate\":\"" + today
                + "\",\"TxTp\":\"POSCSH\",\"Details\":\"Cash sales\",\"Credit\":500,\"Debit\":0,\"Amount\":500,\"DrCr\":\"C\",\"DocNo\":\"S1\"},"
                + "{\"CO\":\"01\",\"SourceBranch\":\"001\",\"GLAccNo\":2000,\"AP\":" + ap + ",\"TranDate\":\"" + today
                + "\",\"TxTp\":\"STKGRV\",\"Details\":\"Stock bought\",\"Credit\":0,\"Debit\":200,\"Amount\":200,\"DrCr\":\"D\",\"DocNo\":\"G1\"},"
                + "{\"CO\":\"01\",\"SourceBranch\":\"001\",\"GLAccNo\":1000,\"AP\":" + GENESIS.APFormat.format(lastMonth) + ",\"TranDate\":\"" + GENESIS.dateFormat.format(lastMonth)
                + "\",\"TxTp\":\"POSCSH\",\"Details\":\"Cash sales\",\"Credit\":50,\"Debit\":0,\"Amount\":50,\"DrCr\":\"C\",\"DocNo\":\"S0\"}]");
        documentDB docs = documentDB.getInstance(fx.ctx);
        docs.updateGLGAccMaster(new za.co.melsania.genesissystems.model.GLGAccMaster(TillFixture.CO, 1000, "Sales"), true);
        docs.updateGLGAccMaster(new za.co.melsania.genesissystems.model.GLGAccMaster(TillFixture.CO, 2000, "Purchases"), true);
        return docs;
    }

    @Test
    public void glTransactionsAreFetchedFromTheServerAndTotalled() throws Exception {
        documentDB docs = glOnServer();
        fx.grant("GLG", 45);
        fx.signIn(33);
        Activity main = dashboard();
        tap(main, "ADMIN");
        Dialog admin = ((za.co.melsania.standalonetill.views.widgets.GlobalActivity) main).dialog_menu;
        assertEquals(View.VISIBLE, admin.findViewById(R.id.btnGLTrans).getVisibility());
        admin.findViewById(R.id.btnGLTrans).performClick();
        idle();
        Activity gl = open(shadowOf(main).getNextStartedActivity());
        assertEquals(za.co.melsania.standalonetill.views.ui.accounts.GLTxansActivity.class, gl.getClass());
        android.widget.TextView balance = gl.findViewById(R.id.lblBalance);

        gl.findViewById(R.id.btnMenu).performClick();
        idle();
        dialogWith(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(() -> text(latestDialog()).contains("Imported"));
        latestDialog().dismiss();
        waitFor(() -> balance.getText().toString().contains("300.00"));
        assertTrue(balance.getText().toString(), balance.getText().toString().contains("300.00"));
        assertEquals(3, docs.searchGLGAccTxans(TillFixture.CO, TillFixture.BRANCH, 0, 0, "", 0, 0, "", 0, 0).size());
        RecyclerView rows = gl.findViewById(R.id.lstEvents);
        // This period only, then from last period on.
        assertEquals(2, rows.getAdapter().getItemCount());
        ((android.widget.Spinner) gl.findViewById(R.id.spFromAP)).setSelection(1);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals(3, rows.getAdapter().getItemCount());
        // The table shows the same three rows.
        assertEquals(3, ((android.widget.ListView) field(gl.findViewById(R.id.tblTxans), "bodyView")).getAdapter().getCount());
    }

    @Test
    public void aDebtorsContactsAreAddedFromItsOptions() throws Exception {
        debtor("D001", "Alpha Traders");
        debtor("D002", "Beta Stores");
        Activity accounts = accountsCard("DEB", R.id.btnDebtors);
        RecyclerView rows = list(accounts);
        int at = -1;
        List<?> shown = (List<?>) field(rows.getAdapter(), "feedItemList");
        for (int r = 0; r < shown.size(); r++) if ("D002".equals(((DEBMaster) shown.get(r)).Account)) at = r;
        assertTrue(at >= 0);
        clickRow(rows, at);
        dialogWith(R.id.btn3).findViewById(R.id.btn3).performClick();
        idle();
        Activity contacts = open(shadowOf(accounts).getNextStartedActivity());
        assertEquals(za.co.melsania.standalonetill.views.ui.accounts.DEBContactsActivity.class, contacts.getClass());

        contacts.findViewById(R.id.btnMenu).performClick();
        idle();
        dialogWith(R.id.btn1).findViewById(R.id.btn1).performClick();
        idle();
        Dialog edit = dialogWith(R.id.txtName);
        // No name: refused.
        edit.findViewById(R.id.button).performClick();
        idle();
        assertTrue(text(latestDialog()), text(latestDialog()).startsWith("Account Name is required"));
        ((EditText) edit.findViewById(R.id.txtName)).setText("Dan");
        ((EditText) edit.findViewById(R.id.txtCellNo)).setText("0829990000");
        edit.findViewById(R.id.button).performClick();
        waitFor(() -> triggers("DEBCONTACT").size() == 1);
        assertEquals(1, triggers("DEBCONTACT").size());
        assertEquals("D002", triggers("DEBCONTACT").get(0).DOCNO);
        List<za.co.melsania.genesissystems.model.DEBContact> saved = acc.getDEBContacts(TillFixture.CO, TillFixture.BRANCH, "D002");
        assertEquals(1, saved.size());
        assertEquals("Dan", saved.get(0).Name);
        assertTrue(acc.getDEBContacts(TillFixture.CO, TillFixture.BRANCH, "D001").isEmpty());
    }

    @Test
    public void anEarlierPaymentIsReversedFromTheDebtorsTransactions() throws Exception {
        debtor("D001", "Alpha Traders");
        debtor("D002", "Beta Stores");
        invoice("D001", "INV1", 300);
        DEBTxan paid = new DEBTxan();
        paid.CO = TillFixture.CO;
        paid.Branch = TillFixture.BRANCH;
        paid.Account = "D001";
        paid.AP = Integer.parseInt(GENESIS.APFormat.format(new Date()));
        paid.TranDate = GENESIS.dateFormat.format(new Date());
        paid.DocNo = "PMT7";
        paid.TxTp = "DEBPMT";
        paid.Details = "CUSTOMER PAYMENT";
        paid.DrCr = "C";
        paid.Amount = 100;
        acc.updateDEBTxan(paid);
        fx.signIn(6);
        Activity main = dashboard(928);
        Activity pay = open(tap(main, "DEB-PAY"));
        pick(pay, 0);
        int ap = paid.AP;
        assertEquals(200, balance(acc.GenerateDEBBalance(TillFixture.CO, TillFixture.BRANCH, "D001", ap)), 0.001);

        RecyclerView rows = pay.findViewById(R.id.lstEvents);
        waitFor(() -> rows.getAdapter() != null);
        List<?> shown = (List<?>) field(rows.getAdapter(), "feedItemList");
        int at = -1;
        for (int r = 0; r < shown.size(); r++) if ("DEBPMT".equals(((DEBTxan) shown.get(r)).TxTp)) at = r;
        assertTrue(at >= 0);
        clickRow(rows, at);
        dialogWith(R.id.btn2).findViewById(R.id.btn2).performClick();
        idle();
        dialogWith(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        idle();
        List<DOCHeader> reversals = new ArrayList<>();
        for (DOCHeader h : documentDB.getInstance(fx.ctx).getDOCHeaders()) if ("DEBPMR".equals(h.TXTP)) reversals.add(h);
        assertEquals(1, reversals.size());
        assertEquals(100, reversals.get(0).TotalIncl, 0.001);
        assertEquals(300, balance(acc.GenerateDEBBalance(TillFixture.CO, TillFixture.BRANCH, "D001", ap)), 0.001);
    }

    @Test
    public void aGlAccountsTransactionsOpenFromItsRow() throws Exception {
        glOnServer();
        fx.grant("GLG", 1);
        Activity accounts = accountsCard("DEB", R.id.btnGLAccounts);
        RecyclerView rows = list(accounts);
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        int at = -1;
        List<?> shown = (List<?>) field(rows.getAdapter(), "feedItemList");
        for (int r = 0; r < shown.size(); r++) if (((za.co.melsania.genesissystems.model.GLGAccMaster) shown.get(r)).GLAccNo == 2000) at = r;
        ((View) field(rows.findViewHolderForAdapterPosition(at), "btn2")).performClick();
        idle();
        Activity gl = open(shadowOf(accounts).getNextStartedActivity());
        android.widget.TextView balance = gl.findViewById(R.id.lblBalance);
        gl.findViewById(R.id.btnMenu).performClick();
        idle();
        dialogWith(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(() -> text(latestDialog()).contains("Imported"));
        latestDialog().dismiss();
        // Only account 2000's posting: a debit of 200.
        waitFor(() -> balance.getText().toString().contains("-200.00"));
        assertTrue(balance.getText().toString(), balance.getText().toString().contains("-200.00"));
        assertEquals(1, ((RecyclerView) gl.findViewById(R.id.lstEvents)).getAdapter().getItemCount());
    }

    @Test
    public void aCashSupplierPaymentAlsoWritesATillPayout() throws Exception {
        creditor("C001", "Acme Wholesale");
        creditor("C002", "Bread Bakery");
        fx.server.seed("SYSCRDPAYMTHD", "[{\"PAYMTHD\":\"CASH\",\"BANKCODE\":\"\"},{\"PAYMTHD\":\"EFT\",\"BANKCODE\":\"FNB\"}]");
        SysCodeMaster payout = new SysCodeMaster(TillFixture.CO, "POSCPC", "SUPP");
        payout.DESCRIPTION = "Supplier paid from the till";
        payout.ALLOWVAT = "N";
        fx.myDB.updateSysCodeMaster(payout);
        fx.myDB.updateAppParam("SYS", "SYS", 1000, "SUPP");
        fx.myDB.updateAppParam("SYS", "SYS", 41, "40");
        fx.grant("CRD", 3);
        fx.signIn();
        za.co.melsania.genesissystems.model.POSTillMaster till = fx.myDB.getPOSTillMaster(TillFixture.CO, TillFixture.BRANCH, "1");
        till.CASH = 800;
        till.OPENFLOAT = 200;
        fx.myDB.updatePOSTillMaster(till);
        Activity main = dashboard(949);

        Activity pay = open(tap(main, "CRD-PAY"));
        pick(pay, 0);
        waitFor(() -> header(pay).contains("Acme Wholesale"));
        pay.findViewById(R.id.btnDone).performClick();
        idle();
        Dialog done = latestDialog();
        ((android.widget.Spinner) done.findViewById(R.id.spType)).setSelection(0);
        ((EditText) done.findViewById(R.id.txtAmount)).setText("150");
        ((EditText) done.findViewById(R.id.txtRef)).setText("CASH-1");
        ((EditText) done.findViewById(R.id.txtDetails)).setText("Milk");
        done.findViewById(R.id.button).performClick();
        waitFor(() -> !acc.searchCRDTxans(true, TillFixture.CO, "C001", new String[]{}, "", 0, 0, 0, 0).isEmpty());
        List<CRDTxan> txans = acc.searchCRDTxans(true, TillFixture.CO, "C001", new String[]{}, "", 0, 0, 0, 0);
        assertEquals(text(latestDialog()), 1, txans.size());
        assertEquals("CRDPMC", txans.get(0).TxTp);
        List<za.co.melsania.genesissystems.model.POSPayout> payouts = documentDB.getInstance(fx.ctx)
                .searchPOSPayouts(TillFixture.CO, TillFixture.BRANCH, "1", 5, "POSDBP", new java.util.HashMap<>(), "", 0, 0);
        assertEquals(1, payouts.size());
        assertEquals(150, payouts.get(0).AMOUNT, 0.001);
        assertEquals("C001", payouts.get(0).PAYEE);
        waitFor(() -> !triggers("PAYOUT").isEmpty());
        assertEquals(payouts.get(0).DocNo, triggers("PAYOUT").get(0).DOCNO);
        // The slips: the payment's and the till payout's, two copies each.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn1) != null && ShadowDialog.getLatestDialog().isShowing());
        dialogWith(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(() -> fx.myDB.getPrintJobs().size() == 4);
        String expense = fx.myDB.getPrintJobs().stream().filter(j -> j.JOB_ID.startsWith("POSDBP")).map(j -> j.PRINT_BODY).reduce("", String::concat);
        assertTrue(expense, expense.contains("Payout No.") && expense.contains(payouts.get(0).DocNo) && expense.contains("150.00"));
    }

    // Fault: each page of the creditor transaction import deleted the pages before it (CreditorsFragment).
    @Test
    public void creditorTransactionsOfTwoPagesAreAllKept() throws Exception {
        String ap = GENESIS.APFormat.format(new Date());
        StringBuilder rows = new StringBuilder("[");
        for (int n = 0; n < 1001; n++) {
            rows.append(n == 0 ? "" : ",").append("{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"C100\",\"AP\":").append(ap)
                    .append(",\"TranDate\":\"").append(GENESIS.dateFormat.format(new Date())).append("\",\"TxTp\":\"CRDINV\",\"DocNo\":\"G")
                    .append(n).append("\",\"DrCr\":\"C\",\"Amount\":1}");
        }
        fx.server.seed("CRDTxan", rows.append("]").toString());
        Activity accounts = accountsCard("CRD", R.id.btnCreditors);
        list(accounts);
        accounts.findViewById(R.id.btnMenu).performClick();
        idle();
        dialogWith(R.id.btn2).findViewById(R.id.btn2).performClick();
        waitFor(() -> text(latestDialog()).contains("Imported"));
        assertEquals(1001, acc.searchCRDTxans(true, TillFixture.CO, "C100", new String[]{}, "", 0, 0, 0, 0).size());
    }

    // Fault: a recycled creditor card bound to the cash account kept the previous row's Edit, Trans. and Statement buttons (RecyclerCreditorsAdapter).
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aCashCreditorCardShowsNoButtonsWhenRecycled() throws Exception {
        creditor("C001", "Acme Wholesale");
        creditor("cash", "Cash Purchases");
        Activity accounts = accountsCard("CRD", R.id.btnCreditors);
        RecyclerView rows = list(accounts);
        RecyclerView.ViewHolder holder = row(rows, o -> "C001".equals(((CRDMaster) o).Account));
        assertEquals(View.VISIBLE, ((View) field(holder, "btn1")).getVisibility());
        List<?> shown = (List<?>) field(rows.getAdapter(), "feedItemList");
        int cash = -1;
        for (int r = 0; r < shown.size(); r++) if ("cash".equals(((CRDMaster) shown.get(r)).Account)) cash = r;
        ((RecyclerView.Adapter) rows.getAdapter()).onBindViewHolder(holder, cash);
        assertEquals(View.GONE, ((View) field(holder, "btn1")).getVisibility());
        assertEquals(View.GONE, ((View) field(holder, "btn2")).getVisibility());
        assertEquals(View.GONE, ((View) field(holder, "btn3")).getVisibility());
    }
}
