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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.DOCDeliveryTasks;
import za.co.melsania.standalonetill.views.DeliveryJobsActivity;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.selects.SelectDocumentActivity;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.views.MapActivity;
import za.co.melsania.genesissystems.views.NewsRoomActivity;
import za.co.melsania.genesissystems.views.NotificationListActivity;
import za.co.melsania.genesissystems.views.PrintJobsActivity;
import za.co.melsania.genesissystems.views.ReportsActivity;
import za.co.melsania.genesissystems.views.selects.SelectTillActivity;
import za.co.melsania.standalonetill.views.LockActivity;
import za.co.melsania.standalonetill.views.AccountsActivity;
import za.co.melsania.standalonetill.views.STKActivity;
import za.co.melsania.standalonetill.views.ui.accounts.GLTxansActivity;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.standalonetill.views.DOCsActivity;
import za.co.melsania.standalonetill.views.ui.docs.DOCLinesActivity;
import za.co.melsania.standalonetill.views.ui.docs.InvoicesFragment;

/**
 * The document lists, menus and pickers, each reached from its tile
 * or menu behind the licence check by a session the test signs in, on documents the test wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

    private TillFixture fx;
    private documentDB docs;

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        fx.register();
        // 33: the ADMIN tile.
        fx.signIn(33);
        docs = documentDB.getInstance(fx.ctx);
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        SettingsJobsTest.waitFor(done);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private DashboardItem tile(Activity main, String code) throws Exception {
        List<DashboardItem> items = (List<DashboardItem>) main.getClass().getDeclaredField("dashboardItems").get(main);
        for (DashboardItem item : items) {
            if (code.equals(item.code)) return item;
        }
        return null;
    }

    private Activity dashboard() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            try {
                return main.isFinishing() || tile(main, "ADMIN") != null;
            } catch (Exception e) {
                return true;
            }
        });
        return main;
    }

    /** The dialog on screen that holds the given view. */
    private static Dialog shown(int id) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) found = d;
        }
        if (found == null) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                android.widget.TextView m = d.findViewById(R.id.message);
                System.out.println("DIALOG " + d.isShowing() + " " + (m == null ? "" : m.getText()));
            }
        }
        assertNotNull(found);
        return found;
    }

    /** Dashboard → ADMIN tile → Reprint: the documents screen it starts. */
    private DOCsActivity documents() throws Exception {
        Activity main = dashboard();
        DashboardItem admin = tile(main, "ADMIN");
        assertNotNull(admin);
        admin.action.run();
        settle();
        Dialog menu = shown(R.id.btnReprint);
        menu.findViewById(R.id.btnReprint).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DOCsActivity.class.getName(), next.getComponent().getClassName());
        DOCsActivity activity = Robolectric.buildActivity(DOCsActivity.class, next).setup().get();
        settle();
        return activity;
    }

    private static Fragment current(FragmentActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_docs);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** A dashboard card clicked: the list it opens, once its first page has loaded. */
    private Fragment open(DOCsActivity activity, int card) throws Exception {
        current(activity).getView().findViewById(card).performClick();
        settle();
        Fragment list = current(activity);
        RecyclerView rows = list.getView().findViewById(za.co.melsania.genesissystems.R.id.lstEvents);
        waitFor(() -> rows.getAdapter() != null);
        settle();
        return list;
    }

    private static RecyclerView rows(Fragment list) {
        return rows(list.getView());
    }

    private static RecyclerView rows(View screen) {
        RecyclerView rows = screen.findViewById(za.co.melsania.genesissystems.R.id.lstEvents);
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 4000);
        return rows;
    }

    private DOCHeader invoice(String txtp, String docNo, double total) {
        DOCHeader h = new DOCHeader();
        h.CO = TillFixture.CO;
        h.BRANCH = TillFixture.BRANCH;
        h.TXTP = txtp;
        h.DocNo = docNo;
        h.TillNo = "1";
        h.Account = "CASH";
        h.Name = "Cash Customer " + docNo;
        h.TranDate = GENESIS.dateFormat.format(new Date());
        h.TranTime = GENESIS.timeFormat.format(new Date());
        h.TotalIncl = total;
        h.Status = "C";
        docs.updateDOCHeader(h, false);
        return h;
    }

    /** Row n of a list clicked (as the adapter wires its item view), once laid out. */
    private static void clickRow(Fragment list, int n) throws InterruptedException {
        clickRow(list, n, R.id.txtTitle);
    }

    /** A view of row n clicked: the given one when it listens, else the row itself. */
    private static void clickRow(Fragment list, int n, int id) throws InterruptedException {
        clickRow(list.getView(), n, id);
    }

    private static void clickRow(View screen, int n, int id) throws InterruptedException {
        View row = rows(screen).findViewHolderForAdapterPosition(n).itemView;
        View v = row.findViewById(id);
        (v != null && v.hasOnClickListeners() ? v : row).performClick();
        settle();
    }

    private Fragment reload(Fragment list, Runnable change) throws InterruptedException {
        RecyclerView rows = rows(list);
        RecyclerView.Adapter<?> before = rows.getAdapter();
        change.run();
        waitFor(() -> rows.getAdapter() != before);
        settle();
        return list;
    }

    private void line(DOCHeader h, String code, double qty) {
        DOCDetails d = new DOCDetails();
        d.CO = h.CO;
        d.BRANCH = h.BRANCH;
        d.TXTP = h.TXTP;
        d.DocNo = h.DocNo;
        d.StockCode = code;
        d.Description1 = code;
        d.Quantity = qty;
        d.PriceIncl = 10;
        d.LineTotalIncl = 10 * qty;
        docs.createDOCDetails(d);
    }

    /** The rows a document's lines screen shows, once loaded. */
    private static int tableRows(Activity lines) throws InterruptedException {
        settle();
        ListView body = find(lines.findViewById(R.id.tblLines), ListView.class);
        return body.getAdapter() == null ? 0 : body.getAdapter().getCount();
    }

    private static <V> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void invoicesListFiltersOpensAndExportsTheSales() throws Exception {
        line(invoice("POSCSH", "1001", 115), "BREAD", 1);
        line(invoice("POSCSH", "1001", 115), "MILK", 2);
        line(invoice("POSCSH", "1002", 230), "EGGS", 12);
        invoice("POSCSR", "1003", 50);
        // A document number the till marks as void (leading '-') is never listed.
        invoice("POSCSH", "-1004", 10);
        TempPayments card = new TempPayments();
        card.CO = TillFixture.CO;
        card.BRANCH = TillFixture.BRANCH;
        card.TXTP = "POSCSH";
        card.DOCNO = "1001";
        card.PAYCODE = "CC";
        card.AMOUNT = 115;
        card.CARDNO = "****9876";
        docs.createDOCPayments(card);
        // TIL user setting 61: picking slips may be printed.
        za.co.melsania.genesissystems.model.SysParameter picking = new za.co.melsania.genesissystems.model.SysParameter();
        picking.CO = TillFixture.CO;
        picking.Branch = TillFixture.BRANCH;
        picking.USERCODE = TillFixture.USER;
        picking.MODCODE = "TIL";
        picking.paramNO = 61;
        picking.paramValue = "Y";
        fx.myDB.updateSysUserParam(picking, true);
        GENESIS.ini(fx.ctx, fx.ctx.getString(R.string.app_id), "TIL");

        DOCsActivity activity = documents();
        Fragment list = open(activity, R.id.btnInvoices);
        assertTrue(list instanceof InvoicesFragment);
        assertEquals(3, rows(list).getAdapter().getItemCount());

        android.widget.Spinner types = list.getView().findViewById(R.id.spTypes);
        reload(list, () -> types.setSelection(1));
        assertEquals(2, rows(list).getAdapter().getItemCount());

        clickRow(list, 0);
        Dialog options = shown(R.id.btn1);
        options.findViewById(R.id.btn1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(DOCLinesActivity.class.getName(), view.getComponent().getClassName());
        String viewed = ((DOCHeader) view.getSerializableExtra("DOCHEADER")).DocNo;
        assertTrue(viewed, viewed.equals("1001") || viewed.equals("1002"));
        assertEquals(viewed.equals("1001") ? 2 : 1, tableRows(Robolectric.buildActivity(DOCLinesActivity.class, view).setup().get()));

        clickRow(list, 0);
        shown(R.id.btn3).findViewById(R.id.btn3).performClick();
        waitFor(() -> "Y".equals(docs.getDOCHeader_DOCNO(TillFixture.CO, TillFixture.BRANCH, "POSCSH", viewed).ServerStatus));
        assertEquals("Y", docs.getDOCHeader_DOCNO(TillFixture.CO, TillFixture.BRANCH, "POSCSH", viewed).ServerStatus);
        assertEquals(1, fx.server.rows("DOCHeader", "DocNo", viewed).size());

        // Reprinted as a sale slip.
        Future<byte[]> printed = printer();
        clickRow(list, rowOf(list, "1001"), R.id.btnPrint);
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("1001") && slip.contains("BREAD") && slip.contains("MILK"));

        // Its card payment's slip, and its picking slip.
        printed = printer();
        clickRow(list, rowOf(list, "1001"), R.id.btnPrint);
        shown(R.id.btn5).findViewById(R.id.btn5).performClick();
        waitFor(printed::isDone);
        slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("****9876") && !slip.contains("BREAD"));
        printed = printer();
        clickRow(list, rowOf(list, "1001"), R.id.btnPrint);
        shown(R.id.btn6).findViewById(R.id.btn6).performClick();
        waitFor(printed::isDone);
        slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("INVOICE PICKING") && slip.contains("1001") && slip.contains("BREAD") && slip.contains("MILK"));
        // The other sale took no payment: no payment slip is offered.
        clickRow(list, rowOf(list, "1002"), R.id.btnPrint);
        assertEquals(View.GONE, shown(R.id.btn5).findViewById(R.id.btn5).getVisibility());
    }

    private DOCHeader order(String txtp, String docNo, String status) {
        DOCHeader h = new DOCHeader();
        h.CO = TillFixture.CO;
        h.BRANCH = TillFixture.BRANCH;
        h.TXTP = txtp;
        h.DocNo = docNo;
        h.Account = "D100";
        h.Name = "Order " + docNo;
        h.TranDate = GENESIS.dateFormat.format(new Date());
        h.TranTime = GENESIS.timeFormat.format(new Date());
        h.TotalIncl = 99;
        h.Status = status;
        h.DTOUser = TillFixture.USER;
        docs.updateORDHeader(h, false);
        return h;
    }

    /** The row of a list whose title names the document. */
    private static int rowOf(Fragment list, String docNo) {
        return rowOf(list.getView(), docNo);
    }

    private static int rowOf(View screen, String docNo) {
        RecyclerView rows = rows(screen);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            android.widget.TextView title = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtTitle);
            if (String.valueOf(title.getText()).contains(docNo)) return i;
        }
        throw new AssertionError(docNo + " not listed");
    }

    @Test
    public void ordersAndQuotesAreListedAndAnOrderIsSetForInvoicing() throws Exception {
        DOCHeader ordered = order("DEBSOR", "5001", "0");
        order("DEBQOT", "5002", "0");
        // A cancelled order: "set for invoicing" leaves it as it is.
        order("DEBSOR", "5003", "X");
        for (String code : new String[]{"FLOUR", "SUGAR"}) {
            DOCDetails d = new DOCDetails();
            d.CO = ordered.CO;
            d.BRANCH = ordered.BRANCH;
            d.TXTP = ordered.TXTP;
            d.DocNo = ordered.DocNo;
            d.StockCode = code;
            d.Description1 = code;
            d.Quantity = 2;
            d.PriceIncl = 10;
            docs.createORDDetails(d);
        }
        TempPayments deposit = new TempPayments();
        deposit.CO = ordered.CO;
        deposit.BRANCH = ordered.BRANCH;
        deposit.TXTP = ordered.TXTP;
        deposit.DOCNO = ordered.DocNo;
        deposit.PAYCODE = "CSH";
        deposit.AMOUNT = 40;
        deposit.CARDNO = "****1234";
        docs.createDOCPayments(deposit);

        DOCsActivity activity = documents();
        Fragment list = open(activity, R.id.btnOrders);
        assertEquals(3, rows(list).getAdapter().getItemCount());

        // The order reprinted, then its deposit's payment slip.
        Future<byte[]> printed = printer();
        clickRow(list, rowOf(list, "5001"));
        shown(R.id.btn2).findViewById(R.id.btn2).performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("5001") && slip.contains("FLOUR") && slip.contains("SUGAR"));
        // A quote with no payment offers no payment slip.
        clickRow(list, rowOf(list, "5002"));
        Dialog quote = shown(R.id.btn4);
        assertEquals(View.GONE, quote.findViewById(R.id.btn4).getVisibility());
        quote.dismiss();
        printed = printer();
        clickRow(list, rowOf(list, "5001"));
        shown(R.id.btn4).findViewById(R.id.btn4).performClick();
        waitFor(printed::isDone);
        slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("****1234") && !slip.contains("FLOUR"));
        android.widget.Spinner types = list.getView().findViewById(R.id.spTypes);
        reload(list, () -> types.setSelection(2));
        assertEquals(1, rows(list).getAdapter().getItemCount());
        reload(list, () -> types.setSelection(1));
        assertEquals(2, rows(list).getAdapter().getItemCount());

        for (String docNo : new String[]{"5003", "5001"}) {
            clickRow(list, rowOf(list, docNo));
            shown(R.id.btn3).findViewById(R.id.btn3).performClick();
            settle();
            shown(R.id.btnYes).findViewById(R.id.btnYes).performClick();
            settle();
        }
        assertEquals("X", docs.getORDHeader_DOCNO(TillFixture.CO, TillFixture.BRANCH, "DEBSOR", "5003").Status);
        assertEquals("3", docs.getORDHeader_DOCNO(TillFixture.CO, TillFixture.BRANCH, "DEBSOR", "5001").Status);
        assertTrue(queued("ORDERS", "5001"));
    }

    private DOCHeader parked(String docNo, String status, String... codes) {
        DOCHeader h = new DOCHeader();
        h.CO = TillFixture.CO;
        h.BRANCH = TillFixture.BRANCH;
        h.TXTP = "POSCSH";
        h.DocNo = docNo;
        h.TillNo = "1";
        h.Account = "CASH";
        h.Name = "Parked " + docNo;
        h.TranDate = GENESIS.dateFormat.format(new Date());
        h.TranTime = GENESIS.timeFormat.format(new Date());
        h.Status = status;
        h.DTOUser = TillFixture.USER;
        docs.updateParkDOCHeader(h, false);
        for (String code : codes) {
            DOCDetails d = new DOCDetails();
            d.CO = h.CO;
            d.BRANCH = h.BRANCH;
            d.TXTP = h.TXTP;
            d.DocNo = docNo;
            d.StockCode = code;
            d.Description1 = code;
            d.Quantity = code.length() % 2 + 1;
            d.Price = 11.5;
            d.PriceIncl = 11.5;
            d.PriceExcl = 10;
            d.VATRate = 15;
            docs.createParkDOCDetails(d);
        }
        return h;
    }

    private boolean queued(String task, String docNo) {
        for (za.co.melsania.genesissystems.model.AppTrigger t : fx.myDB.getAppTriggers_All("0")) {
            if (task.equals(t.TASK) && docNo.equals(t.DOCNO)) return true;
        }
        return false;
    }

    @Test
    public void parkedSalesAreViewedDeletedAndExported() throws Exception {
        parked("P1", "A", "BREAD", "MILK");
        parked("P2", "A", "EGGS");
        // A parked sale being rung up (status I) offers no delete.
        parked("P3", "I", "SUGAR");

        DOCsActivity activity = documents();
        Fragment list = open(activity, R.id.btnParkSales);
        assertEquals(3, rows(list).getAdapter().getItemCount());

        clickRow(list, rowOf(list, "P3"));
        Dialog options = shown(R.id.btn3);
        assertEquals(View.GONE, options.findViewById(R.id.btn3).getVisibility());
        options.dismiss();

        clickRow(list, rowOf(list, "P1"));
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, tableRows(Robolectric.buildActivity(DOCLinesActivity.class, view).setup().get()));

        // Printed as a park slip: Print, then Slip.
        Future<byte[]> printed = printer();
        clickRow(list, rowOf(list, "P1"));
        shown(R.id.btn2).findViewById(R.id.btn2).performClick();
        settle();
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("P1") && slip.contains("BREAD") && slip.contains("MILK") && !slip.contains("EGGS"));

        clickRow(list, rowOf(list, "P2"));
        shown(R.id.btn4).findViewById(R.id.btn4).performClick();
        waitFor(() -> "Y".equals(docs.getParkDOCHeader_DOCNO(TillFixture.CO, TillFixture.BRANCH, "POSCSH", "P2").ServerStatus));
        assertEquals(1, fx.server.rows("POSParkHeader", "DocNo", "P2").size());

        clickRow(list, rowOf(list, "P1"));
        shown(R.id.btn3).findViewById(R.id.btn3).performClick();
        settle();
        shown(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        settle();
        assertEquals(null, docs.getParkDOCHeader_DOCNO(TillFixture.CO, TillFixture.BRANCH, "POSCSH", "P1"));
        assertTrue(docs.getParkDOCDetails(TillFixture.CO, TillFixture.BRANCH, "POSCSH", "P1").isEmpty());
        assertTrue(queued("PARKSALES", "P1"));
        assertEquals(2, rows(list).getAdapter().getItemCount());
    }

    private STKGRVHEAD grv(String txtp, String grvNo, String status, String... codes) {
        STKGRVHEAD h = new STKGRVHEAD();
        h.CO = TillFixture.CO;
        h.Branch = TillFixture.BRANCH;
        h.TXTP = txtp;
        h.GRVNO = grvNo;
        h.DocNo = "INV-" + grvNo;
        h.Account = "S100";
        h.Name = "Supplier " + grvNo;
        h.GRVDATE = GENESIS.dateFormat.format(new Date());
        h.GRVSTATUS = status;
        docs.updateSTKGRVHEAD(h, false);
        for (String code : codes) {
            STKGRVDETL d = new STKGRVDETL();
            d.CO = h.CO;
            d.Branch = h.Branch;
            d.TXTP = txtp;
            d.GRVNO = grvNo;
            d.STOCKCODE = code;
            d.DESCRIPTION1 = code;
            docs.createSTKGRVDETL(d);
        }
        return h;
    }

    @Test
    public void grvsAreListedViewedAndAnOpenOneDeleted() throws Exception {
        grv("STKGRV", "G1", "O", "FLOUR", "SALT");
        grv("STKGRV", "G2", "C", "OIL");
        grv("STKRTD", "G3", "C", "OIL");

        DOCsActivity activity = documents();
        Fragment list = open(activity, R.id.btnGRVs);
        assertEquals(3, rows(list).getAdapter().getItemCount());
        android.widget.Spinner types = list.getView().findViewById(R.id.spTypes);
        reload(list, () -> types.setSelection(1));
        assertEquals(2, rows(list).getAdapter().getItemCount());

        clickRow(list, rowOf(list, "G1"));
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, tableRows(Robolectric.buildActivity(DOCLinesActivity.class, view).setup().get()));

        // Reprinted as a GRV slip.
        Future<byte[]> printed = printer();
        clickRow(list, rowOf(list, "G1"), R.id.btnPrint);
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("G1") && slip.contains("FLOUR") && slip.contains("SALT") && !slip.contains("OIL"));

        // A completed GRV shows no delete; the open one is deleted and its removal queued.
        int done = rowOf(list, "G2");
        assertEquals(View.GONE, rows(list).findViewHolderForAdapterPosition(done).itemView.findViewById(R.id.btnDelete).getVisibility());
        clickRow(list, rowOf(list, "G1"), R.id.btnDelete);
        shown(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        settle();
        assertEquals(null, docs.getSTKGRVHEAD(TillFixture.CO, TillFixture.BRANCH, "STKGRV", "G1"));
        assertTrue(queued("STKGRV", "G1"));
        assertEquals(1, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void anInvoicedGrvIsParkedFromTheSuppliersInvoice() throws Exception {
        za.co.melsania.genesissystems.model.SysTxTp tp = new za.co.melsania.genesissystems.model.SysTxTp();
        tp.ModCode = "STK";
        tp.TxTp = "STKGRV";
        fx.myDB.updateSysTxtp(tp);
        // The supplier's invoice, in the supplier's company on the server.
        fx.server.seed("DOCHeader", "[{\"CO\":\"77\",\"BRANCH\":\"001\",\"TXTP\":\"POSASL\",\"DocNo\":\"INV900\",\"TotalIncl\":60}]");
        fx.server.seed("DOCDetails", "[{\"CO\":\"77\",\"BRANCH\":\"001\",\"TXTP\":\"POSASL\",\"DocNo\":\"INV900\",\"LineNo\":1,\"StockCode\":\"FLOUR\",\"Quantity\":2},"
                + "{\"CO\":\"77\",\"BRANCH\":\"001\",\"TXTP\":\"POSASL\",\"DocNo\":\"INV900\",\"LineNo\":2,\"StockCode\":\"SALT\",\"Quantity\":4}]");
        grv("STKGRV", "G1", "O", "OIL");
        DOCsActivity activity = documents();
        Fragment list = open(activity, R.id.btnGRVs);
        list.getView().findViewById(R.id.btnMenu).performClick();
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        za.co.melsania.genesissystems.model.CRDMaster supplier = new za.co.melsania.genesissystems.model.CRDMaster();
        supplier.Account = "S100";
        supplier.Status = "O";
        supplier.GENESIS_API_CLIENT = "C77";
        Intent picked = new Intent().putExtra("Status", "0").putExtra("CRDMASTER", supplier);
        shadowOf(activity).receiveResult(StartRunner.requestFor(activity, "za.co.melsania.genesissystems.views.selects.SelectCreditorActivity").intent, Activity.RESULT_OK, picked);
        settle();
        Dialog form = shown(R.id.txtInvoiceNum);
        ((TextView) form.findViewById(R.id.txtGenesisCO)).setText("77");
        ((TextView) form.findViewById(R.id.txtGenesisBranch)).setText("001");
        // No invoice number: refused in the form.
        form.findViewById(R.id.button).performClick();
        assertEquals("Please enter Invoice Number", String.valueOf(((TextView) form.findViewById(R.id.txtInvoiceNum)).getError()));
        ((TextView) form.findViewById(R.id.txtInvoiceNum)).setText("INV900");
        form.findViewById(R.id.button).performClick();
        waitFor(() -> !form.isShowing());
        reload(list, () -> shown(R.id.message).dismiss());
        // Parked as the callers read it back: an STKGRV of the supplier's invoice, status X, with its lines.
        STKGRVHEAD parked = docs.getSTKGRVHEAD_DOC(TillFixture.CO, TillFixture.BRANCH, "STKGRV", "S100", "INV900");
        assertEquals("X", parked.GRVSTATUS);
        assertEquals(2, docs.getSTKGRVDETLs(TillFixture.CO, TillFixture.BRANCH, "STKGRV", parked.GRVNO).size());
        assertEquals(2, rows(list).getAdapter().getItemCount());
    }

    private STKDocHdr stockDoc(String txtp, long docNo, String... codes) {
        STKDocHdr h = new STKDocHdr();
        h.CO = TillFixture.CO;
        h.BRANCH = TillFixture.BRANCH;
        h.TxTp = txtp;
        h.DocNo = docNo;
        h.TranDate = GENESIS.dateFormat.format(new Date());
        h.Reference = "REF" + docNo;
        h.Status = "C";
        docs.updateSTKDocHdr(h, false);
        for (String code : codes) {
            STKDocDet d = new STKDocDet();
            d.CO = h.CO;
            d.BRANCH = h.BRANCH;
            d.TxTp = txtp;
            d.DocNo = docNo;
            d.StockCode = code;
            d.Description1 = code;
            d.Quantity = 3;
            docs.createSTKDocDet(d);
        }
        return h;
    }

    /** A network slip printer on localhost, as the printer settings (30-32) name it. */
    private Future<byte[]> printer() throws Exception {
        return printer(1);
    }

    /** The same printer, taking up to the given number of slips, each on its own connection. */
    private Future<byte[]> printer(int slips) throws Exception {
        ServerSocket socket = new ServerSocket(0, slips, InetAddress.getByName("127.0.0.1"));
        socket.setSoTimeout(20000);
        for (Object[] p : new Object[][]{{30, "NET"}, {31, "127.0.0.1"}, {32, String.valueOf(socket.getLocalPort())}, {41, "40"}}) {
            fx.myDB.updateAppParam("SYS", "SYS", (int) p[0], (String) p[1]);
            GENESIS.SYSTEM_SETTINGS.put((int) p[0], (String) p[1]);
        }
        return Executors.newSingleThreadExecutor().submit(() -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ServerSocket server = socket) {
                for (int i = 0; i < slips; i++) {
                    try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                        in.transferTo(bytes);
                    } catch (java.net.SocketTimeoutException none) {
                        if (i == 0) throw none;
                        break;
                    }
                    // Once the first has come, the rest follow at once.
                    server.setSoTimeout(5000);
                }
            }
            return bytes.toByteArray();
        });
    }

    @Test
    public void stockDocumentsAreListedViewedAndReprinted() throws Exception {
        stockDoc("STKADJ", 71, "FLOUR", "SALT");
        stockDoc("STKIBO", 72, "OIL");
        stockDoc("STKWHT", 73, "OIL");

        DOCsActivity activity = documents();
        Future<byte[]> printed = printer();
        Fragment list = open(activity, R.id.btnStockDocuments);
        assertEquals(3, rows(list).getAdapter().getItemCount());
        android.widget.Spinner types = list.getView().findViewById(R.id.spTypes);
        reload(list, () -> types.setSelection(2));
        assertEquals(1, rows(list).getAdapter().getItemCount());
        reload(list, () -> types.setSelection(0));

        clickRow(list, rowOf(list, "71"));
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, tableRows(Robolectric.buildActivity(DOCLinesActivity.class, view).setup().get()));

        clickRow(list, rowOf(list, "71"));
        shown(R.id.btn2).findViewById(R.id.btn2).performClick();
        settle();
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("FLOUR") && slip.contains("SALT"));
    }

    private void stockTake(int batch, String status, String... codes) {
        STKSTakeHead h = new STKSTakeHead();
        h.CO = TillFixture.CO;
        h.BRANCH = TillFixture.BRANCH;
        h.BatchNo = batch;
        h.WH = "001";
        h.Details = "Count " + batch;
        h.BatchDate = GENESIS.dateFormat.format(new Date());
        h.Status = status;
        docs.createSTKSTakeHead(h, false);
        for (String code : codes) {
            STKSTakeSummary d = new STKSTakeSummary();
            d.CO = h.CO;
            d.BRANCH = h.BRANCH;
            d.BatchNo = batch;
            d.StockCode = code;
            d.Description1 = code;
            d.Onhand = 5;
            d.TotalCount = 4;
            docs.createSTKSTakeSummary(d);
            STKSTakeCounts c = new STKSTakeCounts();
            c.CO = h.CO;
            c.BRANCH = h.BRANCH;
            c.BatchNo = batch;
            c.StockCode = code;
            c.CountName = "ANNA";
            c.CountQty = 4;
            docs.createSTKSTakeCounts(c);
        }
    }

    @Test
    public void stockTakesAreViewedPrintedAndAnOpenBatchDeleted() throws Exception {
        stockTake(81, "O", "FLOUR", "SALT");
        // An adjusted batch is kept: no delete is offered.
        stockTake(82, "A", "OIL");

        DOCsActivity activity = documents();
        Future<byte[]> printed = printer();
        Fragment list = open(activity, R.id.btnStockTaking);
        assertEquals(2, rows(list).getAdapter().getItemCount());

        clickRow(list, rowOf(list, "82"));
        Dialog adjusted = shown(R.id.btn6);
        assertEquals(View.GONE, adjusted.findViewById(R.id.btn6).getVisibility());
        adjusted.dismiss();

        clickRow(list, rowOf(list, "81"));
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, tableRows(Robolectric.buildActivity(DOCLinesActivity.class, view).setup().get()));

        clickRow(list, rowOf(list, "81"));
        shown(R.id.btn3).findViewById(R.id.btn3).performClick();
        settle();
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("FLOUR") && slip.contains("SALT"));
        // Its counts, each with who counted.
        printed = printer();
        clickRow(list, rowOf(list, "81"));
        shown(R.id.btn2).findViewById(R.id.btn2).performClick();
        settle();
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(printed::isDone);
        slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("STOCK TAKING COUNTS") && slip.contains("Item Code: SALT") && slip.contains("Count Name: ANNA") && !slip.contains("OIL"));

        clickRow(list, rowOf(list, "81"));
        shown(R.id.btn6).findViewById(R.id.btn6).performClick();
        settle();
        shown(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        settle();
        assertEquals(null, docs.getSTKSTakeHead(TillFixture.CO, TillFixture.BRANCH, 81));
        assertTrue(docs.getSTKSTakeSummary(TillFixture.CO, TillFixture.BRANCH, 81).isEmpty());
        assertTrue(queued("STKTAKE", "81"));
        assertEquals(1, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void aStockTakePdfThatCannotBeBuiltSaysSo() throws Exception {
        stockTake(83, "O", "FLOUR");
        // Its warehouse has no record, so the PDF cannot be built.
        STKSTakeHead head = docs.getSTKSTakeHead(TillFixture.CO, TillFixture.BRANCH, 83);
        head.WH = "999";
        docs.updateSTKSTakeHead(head, false);

        Fragment list = open(documents(), R.id.btnStockTaking);
        clickRow(list, rowOf(list, "83"));
        shown(R.id.btn3).findViewById(R.id.btn3).performClick();
        settle();
        shown(R.id.btn2).findViewById(R.id.btn2).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.message) != null
                && ((TextView) d.findViewById(R.id.message)).getText().toString().contains("could not be created")));
        assertTrue(((TextView) shown(R.id.message).findViewById(R.id.message)).getText().toString().contains("could not be created"));
    }

    private void pickSlip(int no, String orderType, String status, String... codes) {
        ORDPickSlipHdr h = new ORDPickSlipHdr();
        h.CO = TillFixture.CO;
        h.BRANCH = TillFixture.BRANCH;
        h.PickSlipNo = no;
        h.Account = "D100";
        h.TxTp = orderType;
        h.DocNo = "O" + no;
        h.Status = status;
        h.CreateDate = GENESIS.dateFormat.format(new Date());
        h.CreateTime = GENESIS.timeFormat.format(new Date());
        docs.createORDPickSlipHdr(h, false);
        for (String code : codes) {
            ORDPickSlipDet d = new ORDPickSlipDet();
            d.CO = h.CO;
            d.BRANCH = h.BRANCH;
            d.TxTp = orderType;
            d.DocNo = h.DocNo;
            d.PickSlipNo = no;
            d.StockCode = code;
            d.Description1 = code;
            d.OrdQty = 2;
            docs.createORDPickSlipDet(d);
        }
    }

    @Test
    public void pickingSlipsAreListedViewedAndAnOpenSlipDeleted() throws Exception {
        pickSlip(91, "DEBSOR", "0", "FLOUR", "SALT");
        pickSlip(92, "DEBQOT", "0", "OIL");
        // A slip being picked (status 1) shows no delete.
        pickSlip(93, "DEBSOR", "1", "OIL");

        DOCsActivity activity = documents();
        Fragment list = open(activity, R.id.btnPickSlip);
        assertEquals(3, rows(list).getAdapter().getItemCount());
        android.widget.Spinner types = list.getView().findViewById(R.id.spTypes);
        reload(list, () -> types.setSelection(1));
        assertEquals(2, rows(list).getAdapter().getItemCount());

        clickRow(list, rowOf(list, "91"));
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, tableRows(Robolectric.buildActivity(DOCLinesActivity.class, view).setup().get()));

        // Reprinted as a picking slip.
        Future<byte[]> printed = printer();
        clickRow(list, rowOf(list, "91"), R.id.btnPrint);
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("91") && slip.contains("FLOUR") && slip.contains("SALT") && !slip.contains("OIL"));

        assertEquals(View.GONE, rows(list).findViewHolderForAdapterPosition(rowOf(list, "93")).itemView.findViewById(R.id.btnDelete).getVisibility());
        clickRow(list, rowOf(list, "91"), R.id.btnDelete);
        shown(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        settle();
        assertEquals(null, docs.getORDPickSlipHdr(TillFixture.CO, TillFixture.BRANCH, 91));
        assertTrue(docs.getORDPickSlipDets(TillFixture.CO, TillFixture.BRANCH, 91).isEmpty());
        assertTrue(queued("ORDPICK", "91"));
        assertEquals(1, rows(list).getAdapter().getItemCount());
    }

    private void payout(String txtp, String docNo, String payee, double amount) {
        POSPayout p = new POSPayout();
        p.CO = TillFixture.CO;
        p.BRANCH = TillFixture.BRANCH;
        p.TXTP = txtp;
        p.DocNo = docNo;
        p.TILLNO = "1";
        p.PAYOUTCODE = "EXP";
        p.PAYDATE = GENESIS.dateFormat.format(new Date());
        p.PAYTIME = GENESIS.timeFormat.format(new Date());
        p.PAYEE = payee;
        p.DETAILS = payee + " paid";
        p.AMOUNT = amount;
        p.CASHUPNO = 5;
        docs.createPOSPayouts(p, false);
    }

    @Test
    public void payoutsAndPayinsAreListedApartAndAPayoutReprinted() throws Exception {
        payout("POSDBP", "11", "WINDOW CLEANER", 80);
        payout("POSDBP", "12", "MILKMAN", 45);
        payout("POSDBR", "13", "FLOAT TOP-UP", 200);

        DOCsActivity activity = documents();
        Future<byte[]> printed = printer();
        Fragment payouts = open(activity, R.id.btnPayouts);
        assertEquals(2, rows(payouts).getAdapter().getItemCount());

        clickRow(payouts, rowOf(payouts, "11"), R.id.btnPrint);
        shown(R.id.btn1).findViewById(R.id.btn1).performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("WINDOW CLEANER") && slip.contains("80.00"));

        // As a PDF, opened in the device's viewer.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts are passed over
        }
        clickRow(payouts, rowOf(payouts, "12"), R.id.btnPrint);
        shown(R.id.btn2).findViewById(R.id.btn2).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        // The provider's external_files root is the app's external files folder.
        String path = viewer.getData().getPath();
        java.io.File pdf = new java.io.File(fx.ctx.getExternalFilesDir(null), path.substring(path.indexOf("/external_files/") + 16));
        assertTrue(pdf.getName(), pdf.getName().contains("POSDBP_12"));
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(pdf.toPath()), 5);
        assertEquals("%PDF-", new String(head, StandardCharsets.ISO_8859_1));

        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        Fragment payins = open(activity, R.id.btnPayins);
        assertEquals(1, rows(payins).getAdapter().getItemCount());
        rowOf(payins, "13");
    }

    /** Rights of the signed-in cashier in another module, loaded as the sign-in loads them. */
    private void grant(String module, int... numbers) {
        fx.grant(module, numbers);
        GENESIS.ini(fx.ctx, fx.ctx.getString(R.string.app_id), "TIL");
    }

    private Dialog adminMenu(Activity main) throws Exception {
        tile(main, "ADMIN").action.run();
        settle();
        return shown(R.id.btnReprint);
    }

    private String opens(Activity main, Dialog menu, int button) throws Exception {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier starts (none of this menu's) are passed over
        }
        menu.findViewById(button).performClick();
        settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void adminMenuOpensEachManagerTheRightsAllow() throws Exception {
        Future<byte[]> printed = printer();
        Activity main = dashboard();
        // Without stock, cash office, account or GL rights only the shared buttons show.
        Dialog menu = adminMenu(main);
        for (int hidden : new int[]{R.id.btnStockManager, R.id.btnCashUpManager, R.id.btnAccountsManager, R.id.btnGLTrans}) {
            assertEquals(View.GONE, menu.findViewById(hidden).getVisibility());
        }
        menu.dismiss();

        grant("STK", 1);
        grant("COF", 1);
        grant("DEB", 1);
        grant("GLG", 45);
        assertEquals(DOCsActivity.class.getName(), opens(main, adminMenu(main), R.id.btnReprint));
        assertEquals(STKActivity.class.getName(), opens(main, adminMenu(main), R.id.btnStockManager));
        assertEquals(AccountsActivity.class.getName(), opens(main, adminMenu(main), R.id.btnAccountsManager));
        assertEquals(ReportsActivity.class.getName(), opens(main, adminMenu(main), R.id.btnReports));
        assertEquals(GLTxansActivity.class.getName(), opens(main, adminMenu(main), R.id.btnGLTrans));
        assertEquals(null, opens(main, adminMenu(main), R.id.btnCashUpManager));
        shown(R.id.btnOpenTilL);

        adminMenu(main).findViewById(R.id.btnDrawer).performClick();
        waitFor(printed::isDone);
        byte[] kick = printed.get(20, TimeUnit.SECONDS);
        assertTrue(new String(kick, StandardCharsets.ISO_8859_1).contains("\u001Bp"));
    }

    private void deliveryTask(String docNo, String status) {
        DOCDeliveryTasks t = new DOCDeliveryTasks();
        t.CO = TillFixture.CO;
        t.Branch = TillFixture.BRANCH;
        t.TXTP = "POSCSH";
        t.DOCNO = docNo;
        t.APITYPE = "XY";
        t.TASKID = "T" + docNo;
        t.STATUS = status;
        t.DELIVERY_ADDRESS = "1 Main Road";
        docs.updateDOCDeliveryTasks(t);
    }

    private Activity screen(Activity from, Class<? extends Activity> expected) throws InterruptedException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(expected, next).setup().get();
        settle();
        waitFor(() -> rows(opened.getWindow().getDecorView()).getAdapter() != null);
        settle();
        return opened;
    }

    @Test
    public void deliveryJobsAreFilteredAndANewJobBookedFromAPickedInvoice() throws Exception {
        // 968: the delivery tracking tile.
        fx.myDB.updateAppParam("SYS", "SYS", 968, "Y");
        GENESIS.ini(fx.ctx, fx.ctx.getString(R.string.app_id), "TIL");
        deliveryTask("2001", "0");
        deliveryTask("2002", "0");
        deliveryTask("2003", "5");
        invoice("POSCSH", "3001", 40).DeliveryAddress1 = "";
        DOCHeader picked = invoice("POSCSH", "3002", 60);
        picked.DeliveryAddress1 = "9 Hill Street";
        docs.updateDOCHeader(picked, false);
        invoice("POSCSR", "3003", 60);

        Activity main = dashboard();
        waitFor(() -> {
            try {
                return tile(main, "DEL_TRACKING") != null;
            } catch (Exception e) {
                return true;
            }
        });
        tile(main, "DEL_TRACKING").action.run();
        Activity jobs = screen(main, DeliveryJobsActivity.class);
        View page = jobs.getWindow().getDecorView();
        assertEquals(2, rows(page).getAdapter().getItemCount());
        android.widget.Spinner status = jobs.findViewById(R.id.spStatus);
        status.setSelection(5);
        RecyclerView.Adapter<?> before = rows(page).getAdapter();
        // Pulled down to refresh, as the cashier reloads the list.
        java.lang.reflect.Field pull = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(jobs.findViewById(za.co.melsania.genesissystems.R.id.swiperefresh))).onRefresh();
        waitFor(() -> rows(page).getAdapter() != before);
        assertEquals(1, rows(page).getAdapter().getItemCount());

        jobs.findViewById(R.id.btnEdit).performClick();
        settle();
        shown(R.id.btnNewInvoiceJob).findViewById(R.id.btnNewInvoiceJob).performClick();
        Activity picker = screen(jobs, SelectDocumentActivity.class);
        View pick = picker.getWindow().getDecorView();
        // Sales only: the return is not offered.
        assertEquals(2, rows(pick).getAdapter().getItemCount());
        Intent chosen = picked(pick, picker, "3002", "INVOICE");
        assertTrue(picker.isFinishing());

        shadowOf(jobs).receiveResult(StartRunner.requestFor(jobs, SelectDocumentActivity.class.getName()).intent, Activity.RESULT_OK, chosen);
        settle();
        Dialog job = shown(R.id.txtDOCNO);
        assertEquals("3002", String.valueOf(((android.widget.TextView) job.findViewById(R.id.txtDOCNO)).getText()));
        assertEquals("9 Hill Street", String.valueOf(((android.widget.TextView) job.findViewById(R.id.txtDELIVERY_ADDRESS_1)).getText()));
        job.findViewById(R.id.button).performClick();
        waitFor(() -> !docs.getDOCDeliveryTasks(TillFixture.CO, TillFixture.BRANCH, "POSCSH", "3002").isEmpty());
        DOCDeliveryTasks booked = docs.getDOCDeliveryTasks(TillFixture.CO, TillFixture.BRANCH, "POSCSH", "3002").get(0);
        assertFalse(booked.TASKID.isEmpty());
        assertEquals(1, fx.server.rows("DocShipment", "TASKID", booked.TASKID).size());
    }

    @Test
    public void aParkedSaleIsRecalledFromTheEventsIntoTheTrolley() throws Exception {
        // 48: parked sales.
        grant("TIL", 48);
        parked("P7", "A", "BREAD", "MILK");
        parked("P8", "A", "EGGS");
        // A parked sale already being rung up (status I) is not offered.
        parked("P9", "I", "SUGAR");
        za.co.melsania.standalonetill.control.SQLliteDB trolley = za.co.melsania.standalonetill.control.SQLliteDB.getInstance(fx.ctx);

        Activity main = dashboard();
        main.findViewById(R.id.btnEvents).performClick();
        settle();
        Dialog events = shown(R.id.lstResults);
        RecyclerView list = events.findViewById(R.id.lstResults);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        // Each row is bound in a posted block.
        settle();
        list.layout(0, 0, 800, 4000);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        View recall = null;
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (String.valueOf(((android.widget.TextView) row.findViewById(R.id.txtSub)).getText()).contains("P7")
                    || String.valueOf(((android.widget.TextView) row.findViewById(R.id.txtDesc)).getText()).contains("P7")) {
                recall = row.findViewById(R.id.btnSelect);
            }
        }
        assertNotNull(recall);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier starts are passed over
        }
        recall.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent sale = shadowOf(main).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), sale.getComponent().getClassName());
        // Each line priced again as the till prices it (TILL_UTIL): BREAD 2 x 11.50, MILK 1 x 11.50, 15% VAT in.
        List<String> lines = new java.util.ArrayList<>();
        for (za.co.melsania.genesissystems.model.TrolleyItem item : trolley.getTrolleyItems("ASC", false)) {
            lines.add(item.StockCode + " " + item.Quantity + " " + item.Excl + " " + item.LineTotal + " " + item.LineVAT + " " + item.LineTotalExcl);
        }
        java.util.Collections.sort(lines);
        assertEquals(List.of("BREAD 2.0 10.0 23.0 3.0 20.0", "MILK 1.0 10.0 11.5 1.5 10.0"), lines);
    }

    @Test
    public void theEventsListThePendingGrvsOrdersPickSlipsAndTodaysDiary() throws Exception {
        // 924, 935, 955: GRVs, orders and pick slips among the events; STK 2, TIL 21 and 139 the cashier's rights to them.
        for (int setting : new int[]{924, 935, 955}) {
            fx.myDB.updateAppParam("SYS", "SYS", setting, "Y");
        }
        grant("STK", 2);
        grant("TIL", 21, 139);
        shop();
        grv("STKGRV", "G5", "X", "OIL");
        order("DEBSOR", "5005", "0");
        pickSlip(95, "DEBSOR", "0", "FLOUR");
        // Done or closed, and a diary entry of another day: not pending.
        grv("STKGRV", "G6", "C", "OIL");
        order("DEBSOR", "5006", "9");
        pickSlip(96, "DEBSOR", "5", "FLOUR");
        for (String[] d : new String[][]{{"Count the safe", GENESIS.dateFormat.format(new Date())}, {"Old note", "2020/01/01"}}) {
            za.co.melsania.genesissystems.model.SYSDIARY entry = new za.co.melsania.genesissystems.model.SYSDIARY();
            entry.CO = TillFixture.CO;
            entry.BRANCH = TillFixture.BRANCH;
            entry.TITLE = d[0];
            entry.DUEDATE = d[1];
            fx.myDB.updateSYSDIARY(entry);
        }

        Activity main = dashboard();
        main.findViewById(R.id.btnEvents).performClick();
        settle();
        RecyclerView list = shown(R.id.lstResults).findViewById(R.id.lstResults);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        settle();
        list.layout(0, 0, 800, 4000);
        List<String> titles = new java.util.ArrayList<>();
        View grvTitle = null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtDesc);
            titles.add(String.valueOf(title.getText()));
            if (String.valueOf(title.getText()).contains("GRV")) grvTitle = title;
        }
        java.util.Collections.sort(titles);
        assertEquals(List.of("Count the safe", "PARKED GRV From S100", "PICKING SLIP FOR O95", "SALES ORDER #5005"), titles);

        // A tap on the GRV shows it, ready to be opened.
        grvTitle.performClick();
        settle();
        Dialog grv = shown(R.id.txtSub);
        assertEquals("PARKED GRV From S100", String.valueOf(((TextView) grv.findViewById(R.id.txtSub)).getText()));
        assertTrue(String.valueOf(((TextView) grv.findViewById(R.id.txtDesc)).getText()).contains("Number: G5"));
    }

    private void notification(String title) throws Exception {
        java.lang.reflect.Method db = za.co.melsania.genesissystems.control.db.ModelDB.class.getDeclaredMethod("getDb");
        db.setAccessible(true);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("TITLE", title);
        row.put("SUMMARY", title + " summary");
        row.put("DTO", GENESIS.DTO.format(new Date()));
        ((android.database.sqlite.SQLiteDatabase) db.invoke(fx.myDB)).insert("AppNotifications", null, row);
    }

    private Dialog mainMenu(Activity main) throws InterruptedException {
        main.findViewById(R.id.btnMenu).performClick();
        settle();
        return shown(R.id.btnPrintLastInv);
    }

    @Test
    public void mainMenuOpensItsScreensReprintsTheLastInvoiceAndSignsOut() throws Exception {
        // UTL 5: notifications; TIL 530: print the last invoice.
        grant("UTL", 5);
        grant("TIL", 530);
        notification("Price update");
        notification("New stock arrived");
        Future<byte[]> printed = printer();
        Activity main = dashboard();

        Dialog menu = mainMenu(main);
        // No My Store or full settings without their rights.
        assertEquals(View.GONE, menu.findViewById(R.id.btnMyStore).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnFullSettings).getVisibility());
        // No sale rung up on this till yet: nothing to reprint.
        menu.findViewById(R.id.btnPrintLastInv).performClick();
        settle();
        TextView message = shown(R.id.message).findViewById(R.id.message);
        assertTrue(String.valueOf(message.getText()).startsWith("No last invoice was found for till"));
        line(invoice("POSCSH", "4001", 20), "BREAD", 2);
        mainMenu(main).findViewById(R.id.btnPrintLastInv).performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("4001") && slip.contains("BREAD"));

        assertEquals(NotificationListActivity.class.getName(), opens(main, mainMenu(main), R.id.btnNotifications));
        Activity notes = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        waitFor(() -> rows(notes.getWindow().getDecorView()).getAdapter() != null);
        assertEquals(2, rows(notes.getWindow().getDecorView()).getAdapter().getItemCount());
        assertEquals(PrintJobsActivity.class.getName(), opens(main, mainMenu(main), R.id.btnPrintLog));
        assertEquals(LockActivity.class.getName(), opens(main, mainMenu(main), R.id.btnLockTill));
        // UTL 4 and 12: full settings and My Store.
        grant("UTL", 4, 12);
        assertEquals(za.co.melsania.genesissystems.views.MyStoreActivity.class.getName(), opens(main, mainMenu(main), R.id.btnMyStore));
        assertEquals(za.co.melsania.genesissystems.views.SettingsActivity.class.getName(), opens(main, mainMenu(main), R.id.btnFullSettings));
        // The manual and the cloud portal, from the server, in the web screen.
        assertEquals("za.co.melsania.genesissystems.views.WebActivity", opens(main, mainMenu(main), R.id.btnManual));
        assertEquals("za.co.melsania.genesissystems.views.WebActivity", opens(main, mainMenu(main), R.id.btnGenesisCloud));

        // Sign out: the session is cleared and the app starts again from its loader.
        assertEquals(LoaderActivity.class.getName(), opens(main, mainMenu(main), R.id.btnLogout));
        assertTrue(main.isFinishing());
        assertEquals("", fx.prefs().getString("USERCODE", null));
    }

    @Test
    public void aDrawerThatCannotBeReachedIsReportedInPlainWords() throws Exception {
        // The printer setting names a localhost port nobody listens on.
        int closed;
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = gone.getLocalPort();
        }
        for (Object[] p : new Object[][]{{30, "NET"}, {31, "127.0.0.1"}, {32, String.valueOf(closed)}}) {
            fx.myDB.updateAppParam("SYS", "SYS", (int) p[0], (String) p[1]);
            GENESIS.SYSTEM_SETTINGS.put((int) p[0], (String) p[1]);
        }
        Activity main = dashboard();

        adminMenu(main).findViewById(R.id.btnDrawer).performClick();
        settle();

        String shown = org.robolectric.shadows.ShadowToast.getTextOfLatestToast().toString();
        // The printer's own sentence is already plain, so UserMessage passes it on as it is.
        assertEquals("Whoops, the cash drawer did not open. Couldn't connect to the printer. Unable to connect to the printer 127.0.0.1:" + closed + ".", shown);
    }

    private void stockItem(String code, String description) {
        STKMaster m = new STKMaster();
        m.CO = TillFixture.CO;
        m.BRANCH = TillFixture.BRANCH;
        m.STOCKCODE = code;
        m.LINKCODE = "1";
        m.DESCRIPTION1 = description;
        m.STOCKTYPE = "N";
        m.UNITS = 1;
        m.DEFAULTWH = "001";
        za.co.melsania.genesissystems.control.db.stockDB.getInstance(fx.ctx).updateSTKMaster(m);
    }

    /** The stock picker as the kit screen opens it. */
    private Activity stockPicker() throws InterruptedException {
        Intent intent = new Intent(fx.ctx, SelectStockActivity.class);
        intent.putExtra("SELECTABLE", true);
        intent.putExtra("SHOW_ONHAND", true);
        intent.putExtra("SHOW_COSTS_AND_PRICE", true);
        intent.putExtra("STOCK_TYPE_LEVEL", 3);
        Activity picker = Robolectric.buildActivity(SelectStockActivity.class, intent).setup().get();
        waitFor(() -> rows(picker.getWindow().getDecorView()).getAdapter() != null);
        settle();
        return picker;
    }

    @Test
    public void theStockPickerReturnsOneItemOrKeepsAChecklistForTheNextScreen() throws Exception {
        stockItem("FLOUR", "Cake flour 1kg");
        stockItem("SALT", "Table salt 500g");
        stockItem("OIL", "Sunflower oil 2l");
        za.co.melsania.standalonetill.control.SQLliteDB trolley = za.co.melsania.standalonetill.control.SQLliteDB.getInstance(fx.ctx);
        trolley.clearCheckedItems();

        Activity single = stockPicker();
        View page = single.getWindow().getDecorView();
        assertEquals(3, rows(page).getAdapter().getItemCount());
        clickRow(page, rowOf(page, "Table salt"), R.id.txtTitle);
        assertTrue(single.isFinishing());
        assertEquals("0", shadowOf(single).getResultIntent().getStringExtra("Status"));
        assertEquals("SALT", ((STKMaster) shadowOf(single).getResultIntent().getSerializableExtra("STKMASTER")).STOCKCODE);

        Activity checklist = stockPicker();
        checklist.findViewById(R.id.btnSelectAll).performClick();
        settle();
        checklist.findViewById(R.id.btnOk).performClick();
        assertTrue(checklist.getIntent() != null && checklist.isFinishing());
        assertTrue(shadowOf(checklist).getResultIntent().getBooleanExtra("STKMASTERS", false));
        // The ticked items wait in the trolley store for the screen that asked.
        List<String> ticked = new java.util.ArrayList<>();
        for (za.co.melsania.genesissystems.model.CheckItem c : trolley.getCheckedItems()) {
            ticked.add(c.STOCKCODE);
        }
        java.util.Collections.sort(ticked);
        assertEquals(List.of("FLOUR", "OIL", "SALT"), ticked);
    }

    private DashboardItem tileOnceLoaded(Activity main, String code) throws Exception {
        waitFor(() -> {
            try {
                return tile(main, code) != null;
            } catch (Exception e) {
                return true;
            }
        });
        return tile(main, code);
    }

    @Test
    public void theMapNewsroomAndOnlinePurchasingTilesOpenTheirScreens() throws Exception {
        // 927 online purchasing, 954 map view, 970 newsroom.
        for (int setting : new int[]{927, 954, 970}) {
            fx.myDB.updateAppParam("SYS", "SYS", setting, "Y");
        }
        // 896: the default shop.
        fx.myDB.updateAppParam("SYS", "SYS", 896, "MAIN1");
        server.ChatServer chat = server.ChatServer.start(0);
        fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "SYS", 186, chat.url());
        GENESIS.ini(fx.ctx, fx.ctx.getString(R.string.app_id), "TIL");
        // The shops the server lists, fetched as the import and the end-of-day worker fetch them.
        fx.server.seed("GenChatShop", "[{\"Name\":\"Corner Deli\",\"Code\":\"DELI7\"}]");
        assertEquals("0", GENESIS.connection.CheckGenChatShops(fx.myDB, "SHOP1").get(0));
        za.co.melsania.genesissystems.model.SysUser cashier = fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, TillFixture.USER);
        cashier.PHONE = "0821234567";
        fx.myDB.updateSysUser(cashier);
        Activity main = dashboard();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier starts are passed over
        }

        tileOnceLoaded(main, "MAP_VIEW").action.run();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        GENESIS.LATITUDE = -26.2;
        GENESIS.LONGITUDE = 28.04;
        Activity where = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        assertEquals("-26.2", String.valueOf(((TextView) where.findViewById(R.id.txtLatitude)).getText()));
        where.findViewById(R.id.btnOpenMap).performClick();
        Intent geo = shadowOf(where).getNextStartedActivity();
        assertTrue(String.valueOf(geo.getData()), String.valueOf(geo.getData()).startsWith("geo:-26.2,28.04"));

        tileOnceLoaded(main, "NEWSROOM").action.run();
        assertEquals(NewsRoomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Online purchasing lists the default shop and the stored one. The chat server (setting
        // 186) knows no one with the cashier's phone yet: no profile to buy with, as the cashier is told.
        tileOnceLoaded(main, "ONLINE_ORDER").action.run();
        settle();
        Dialog shops = shown(R.id.lstEvents);
        android.widget.GridView grid = shops.findViewById(R.id.lstEvents);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Default", ((za.co.melsania.genesissystems.model.genChatShop) grid.getAdapter().getItem(0)).Name);
        assertEquals("Corner Deli", ((za.co.melsania.genesissystems.model.genChatShop) grid.getAdapter().getItem(1)).Name);
        grid.performItemClick(null, 1, 1);
        waitFor(() -> !shops.isShowing() && ShadowDialog.getLatestDialog() != shops);
        settle();
        Dialog refused = shown(R.id.message);
        TextView message = refused.findViewById(R.id.message);
        assertTrue(String.valueOf(message.getText()), String.valueOf(message.getText()).startsWith("Whoops, you don't have profile to buy!"));
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().endsWith("WebActivity"));
        }
        refused.dismiss();

        // Once the cashier has chatted with the host (a ticket on that phone), the default shop's
        // link is fetched and opened in the web view.
        assertEquals("0", GENESIS.connection.GenerateGenChatTicket("0821234567", "Anna").get(0));
        tileOnceLoaded(main, "ONLINE_ORDER").action.run();
        settle();
        android.widget.GridView offered = shown(R.id.lstEvents).findViewById(R.id.lstEvents);
        offered.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("za.co.melsania.genesissystems.views.WebActivity", web.getComponent().getClassName());
        assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").startsWith(chat.url() + "/SHOP/MAIN1?phone=0821234567&DTO="));
        chat.stop();
    }

    private void till(String no, String name, String status) {
        za.co.melsania.genesissystems.model.POSTillMaster t = new za.co.melsania.genesissystems.model.POSTillMaster();
        t.CO = TillFixture.CO;
        t.Branch = TillFixture.BRANCH;
        t.TILLNO = no;
        t.NAME = name;
        t.STATUS = status;
        t.CASHUPNO = 3;
        t.DATEOPEN = GENESIS.dateFormat.format(new Date());
        fx.myDB.updatePOSTillMaster(t);
    }

    @Test
    public void theTillPickerOfferedForAPickUpReturnsAnOpenTill() throws Exception {
        grant("COF", 1);
        till("2", "Deli", "O");
        // A closed till is no till to pick up from.
        till("3", "Bakery", "C");
        Activity main = dashboard();

        assertEquals(null, opens(main, adminMenu(main), R.id.btnCashUpManager));
        shown(R.id.btnPickUp).findViewById(R.id.btnPickUp).performClick();
        settle();
        shown(R.id.btnNo).findViewById(R.id.btnNo).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectTillActivity.class.getName(), request.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(SelectTillActivity.class, request).setup().get();
        waitFor(() -> rows(picker.getWindow().getDecorView()).getAdapter() != null);
        settle();
        View page = picker.getWindow().getDecorView();
        assertEquals(2, rows(page).getAdapter().getItemCount());

        clickRow(page, rowOf(page, "Deli"), R.id.txtTitle);
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("0", chosen.getStringExtra("Status"));
        assertEquals("PICKUP", chosen.getStringExtra("TASK"));
        assertEquals("2", ((za.co.melsania.genesissystems.model.POSTillMaster) chosen.getSerializableExtra("POSTILLMASTER")).TILLNO);
    }

    /** The parked-sale picker as the till's recall opens it, once its first page has loaded. */
    private Activity parkedSalePicker() throws InterruptedException {
        Intent intent = new Intent(fx.ctx, SelectDocumentActivity.class);
        intent.putExtra("USERCODE", TillFixture.USER);
        intent.putExtra("SHOW_RESET", true);
        intent.putExtra("DOC_TYPE", "PARK");
        Activity picker = Robolectric.buildActivity(SelectDocumentActivity.class, intent).setup().get();
        waitFor(() -> rows(picker.getWindow().getDecorView()).getAdapter() != null);
        return picker;
    }

    @Test
    public void theParkedSalePickerImportsTheServersParkedSalesOnALongPressOfReset() throws Exception {
        parked("P20", "A", "BREAD");
        // Parked on another till of the shop: only the server has them.
        String today = GENESIS.dateFormat.format(new Date());
        fx.server.seed("POSParkHeader", "[{\"CO\":\"01\",\"BRANCH\":\"001\",\"TXTP\":\"POSCSH\",\"DocNo\":\"P21\",\"Status\":\"A\",\"TranDate\":\"" + today
                + "\",\"Name\":\"Till 2 sale\"},{\"CO\":\"01\",\"BRANCH\":\"001\",\"TXTP\":\"POSCSH\",\"DocNo\":\"P22\",\"Status\":\"A\",\"TranDate\":\"" + today
                + "\",\"Name\":\"Till 3 sale\"}]");
        Activity picker = parkedSalePicker();
        View page = picker.getWindow().getDecorView();
        assertEquals(1, rows(page).getAdapter().getItemCount());

        RecyclerView.Adapter<?> before = rows(page).getAdapter();
        picker.findViewById(R.id.btnReset).performLongClick();
        waitFor(() -> docs.getParkDOCHeader_DOCNO(TillFixture.CO, TillFixture.BRANCH, "POSCSH", "P22") != null);
        picker.findViewById(R.id.btnReset).performClick();
        waitFor(() -> rows(page).getAdapter() != before && rows(page).getAdapter().getItemCount() == 3);
        assertEquals(3, rows(page).getAdapter().getItemCount());

        picked(page, picker, "P22", "PARK");
    }

    // With the server out of reach every import request came back empty, and the import still said Done.
    @Test
    public void theParkedSaleImportTellsOfAServerOutOfReach() throws Exception {
        Activity picker = parkedSalePicker();
        int closed;
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = gone.getLocalPort();
        }
        GENESIS.connection.ServerURL = "http://127.0.0.1:" + closed + "/";
        picker.findViewById(R.id.btnReset).performLongClick();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.message) != null
                && !String.valueOf(((TextView) d.findViewById(R.id.message)).getText()).isEmpty()));
        String said = String.valueOf(((TextView) shown(R.id.message).findViewById(R.id.message)).getText());
        assertFalse(said, said.startsWith("Done"));
        assertTrue(said, said.contains("[POSPARKHEADER]"));
    }

    @Test
    public void theParkedSalePickerShowsEachSaleWithoutItsPrintEditAndDeleteButtons() throws Exception {
        parked("P20", "A", "BREAD");
        parked("P21", "A", "EGGS");
        Activity picker = parkedSalePicker();
        View page = picker.getWindow().getDecorView();

        assertEquals(2, rows(page).getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View row = rows(page).findViewHolderForAdapterPosition(i).itemView;
            for (int shown : new int[]{R.id.txtTitle, R.id.txtBody}) {
                assertTrue(row.findViewById(shown).isShown() && row.findViewById(shown).getHeight() > 0);
            }
            for (int hidden : new int[]{R.id.btnPrint, R.id.btnEdit, R.id.btnDelete}) {
                assertFalse(row.findViewById(hidden).isShown());
            }
        }
    }

    /** A document picked from a picker's page: handed back with Status 0, its DOC_TYPE and the header. */
    private static Intent picked(View page, Activity picker, String docNo, String docType) throws InterruptedException {
        clickRow(page, rowOf(page, docNo), R.id.txtTitle);
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("0", chosen.getStringExtra("Status"));
        assertEquals(docType, chosen.getStringExtra("DOC_TYPE"));
        assertEquals(docNo, ((DOCHeader) chosen.getSerializableExtra("DOCHEADER")).DocNo);
        return chosen;
    }

    @Test
    public void theSupplierInvoicePickerReturnsTheChosenInvoiceOfTheSuppliersSalesToTheShop() throws Exception {
        // At the supplier (company 77) this shop is account SHOP9: two sales, a refund and another customer's sale.
        String sale = "{\"CO\":\"77\",\"BRANCH\":\"001\",\"TXTP\":\"%s\",\"DocNo\":\"%s\",\"Account\":\"%s\"}";
        fx.server.seed("DOCHeader", "[" + String.format(sale, "POSASL", "INV901", "SHOP9") + "," + String.format(sale, "POSCSH", "INV902", "SHOP9")
                + "," + String.format(sale, "POSCSR", "INV903", "SHOP9") + "," + String.format(sale, "POSASL", "INV904", "OTHER") + "]");
        za.co.melsania.genesissystems.model.CRDMaster supplier = new za.co.melsania.genesissystems.model.CRDMaster();
        supplier.Account = "S100";
        supplier.SUPPACC = "SHOP9";
        supplier.GENESIS_API_CLIENT = "C77";
        supplier.GENESIS_API_CO = "77";
        supplier.GENESIS_API_BRANCH = "001";
        Intent intent = new Intent(fx.ctx, za.co.melsania.standalonetill.views.selects.SelectSupplierInvoiceActivity.class);
        intent.putExtra("SUPPLIER", supplier);
        intent.putExtra("DOC_TYPE", "PARK_GRV");
        Activity picker = Robolectric.buildActivity(za.co.melsania.standalonetill.views.selects.SelectSupplierInvoiceActivity.class, intent).setup().get();
        View page = picker.getWindow().getDecorView();
        waitFor(() -> rows(page).getAdapter() != null);
        assertEquals(2, rows(page).getAdapter().getItemCount());

        Intent chosen = picked(page, picker, "INV902", "PARK_GRV");
        assertEquals("S100", ((za.co.melsania.genesissystems.model.CRDMaster) chosen.getSerializableExtra("CRDMASTER")).Account);
    }

    @Test
    public void theDocumentsDashboardCountsWhatEachListHolds() throws Exception {
        // 958: count badges on the documents dashboard.
        fx.myDB.updateAppParam("SYS", "SYS", 958, "Y");
        GENESIS.ini(fx.ctx, fx.ctx.getString(R.string.app_id), "TIL");
        invoice("POSCSH", "6001", 10);
        invoice("POSCSH", "6002", 20);
        order("DEBSOR", "6003", "0");
        payout("POSDBP", "61", "CLEANER", 30);

        DOCsActivity activity = documents();
        View dash = current(activity).getView();
        waitFor(() -> dash.findViewById(R.id.badgeInvoices).getVisibility() == View.VISIBLE);

        assertEquals("2", String.valueOf(((TextView) dash.findViewById(R.id.badgeInvoices)).getText()));
        assertEquals("1", String.valueOf(((TextView) dash.findViewById(R.id.badgeOrders)).getText()));
        assertEquals("1", String.valueOf(((TextView) dash.findViewById(R.id.badgePayouts)).getText()));
        // Nothing parked: no badge.
        assertEquals(View.GONE, dash.findViewById(R.id.badgePark_invoice).getVisibility());
    }

    @Test
    public void aCodeHeldToTheTerminalsScannerReachesTheTillWithItsTypes() throws Exception {
        // The terminal's sub-LCD service, which the till looks for before it uses the scanner.
        android.content.ComponentName lcd = new android.content.ComponentName("com.xcheng.sublcdservice", "com.xcheng.sublcdservice.SubLcdService");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(fx.ctx.getPackageManager());
        pm.addServiceIfNotPresent(lcd);
        pm.addIntentFilterForService(lcd, new android.content.IntentFilter("com.xcheng.sublcdservice.ISubLcdService"));
        Activity main = dashboard();

        List<String> seen = new java.util.ArrayList<>();
        // A bare EAN-13 and an EAN-8 sent with its symbology header.
        for (String code : new String[]{"6001234567890", "]E412345670"}) {
            // The code is held to the scanner first: the scanner's first read after the title starts
            // a scan finds it, and the poll's later reads wait on Robolectric's paused clock.
            com.android.sublcdlibrary.SubLcdHelper.getInstance().presentScan(code);
            main.findViewById(R.id.txtTitle).performClick();
            int before = seen.size();
            SettingsJobsTest.waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("RESULT").size() > before);
            seen.add(org.robolectric.shadows.ShadowLog.getLogsForTag("RESULT").get(before).msg);
            // The till switches the scanner off after each result.
            settle();
        }
        assertEquals(List.of("codeType=EAN_13 valueType=PRODUCT code=6001234567890", "codeType=EAN_8 valueType=PRODUCT code=12345670"), seen);
    }

    /** A stock item on sale at the till: price (code 01) and stock on hand. */
    private void sellable(String code, String description, double incl) {
        za.co.melsania.genesissystems.control.db.stockDB stk = za.co.melsania.genesissystems.control.db.stockDB.getInstance(fx.ctx);
        STKMaster m = new STKMaster();
        m.CO = TillFixture.CO;
        m.BRANCH = TillFixture.BRANCH;
        m.STOCKCODE = code;
        m.DESCRIPTION1 = description;
        m.STATUS = "A";
        m.STOCKTYPE = "N";
        m.UNITS = 1;
        m.CustomVATRate = 15;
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
        b.Onhand = 20;
        stk.updateSTKBalance(b);
        za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE line = new za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE();
        line.CO = TillFixture.CO;
        line.BRANCH = TillFixture.BRANCH;
        line.COMBONO = "C1";
        line.STOCKCODE = code;
        line.DESCRIPTION = description;
        line.QUANTITY = 1;
        line.DEFSELLINCL = incl;
        line.DEFSELLEXCL = p.EXCL;
        stk.updatePROMO_COMBO_PRICE(line);
    }

    /** A cash sale (TIL 2) on the cash customer, as its tile opens it, once its document is set up. */
    private TerminalActivity cashSale() throws Exception {
        Activity main = dashboard();
        DashboardItem sale = tileOnceLoaded(main, "CASH_SALE");
        @SuppressWarnings("unchecked")
        List<DashboardItem> tiles = (List<DashboardItem>) main.getClass().getDeclaredField("dashboardItems").get(main);
        sale.clickListener.onItemClick(null, tiles.indexOf(sale));
        settle();
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class, next).setup().get();
        waitFor(() -> terminal.curDocument != null);
        return terminal;
    }

    /** A code typed into the sale screen and entered, once the trolley holds the lines wanted. */
    private static void enter(TerminalActivity terminal, String stockCode, BooleanSupplier added) throws InterruptedException {
        android.widget.EditText code = terminal.findViewById(R.id.edtStockcode);
        code.setText(stockCode);
        code.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        waitFor(added);
        settle();
    }

    /** What the sale needs besides its stock: the document type, the cash customer, the cashier's warehouse, the branch. */
    private void sellingSetUp() {
        // TIL 2: cash sales.
        grant("TIL", 2);
        za.co.melsania.genesissystems.model.SysTxTp tp = new za.co.melsania.genesissystems.model.SysTxTp();
        tp.ModCode = "POS";
        tp.TxTp = "POSCSH";
        tp.TxTpDesc = "Cash Sale";
        tp.DrCr = "D";
        fx.myDB.updateSysTxtp(tp);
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
        za.co.melsania.genesissystems.model.SysUser cashier = fx.myDB.getSysUser(TillFixture.CO, TillFixture.BRANCH, TillFixture.USER);
        cashier.DEFWH = "01";
        fx.myDB.updateSysUser(cashier);
        shop();
    }

    /** The shop's branch record. */
    private void shop() {
        za.co.melsania.genesissystems.model.SysBranch branch = new za.co.melsania.genesissystems.model.SysBranch();
        branch.CO = TillFixture.CO;
        branch.Branch = TillFixture.BRANCH;
        branch.BRName = "Corner Shop";
        fx.myDB.updateSysBranch(branch);
    }

    @Test
    public void aComboPromotionIsPricedIntoOneTrolleyLineOnceAllItsItemsAreScanned() throws Exception {
        sellingSetUp();
        sellable("BREAD01", "White Bread", 15.00);
        sellable("MILK02", "Full Cream Milk", 18.50);
        // Bread and milk together for 30.00 (26.09 excluding VAT).
        za.co.melsania.genesissystems.model.PROMO_COMBO_HDR combo = new za.co.melsania.genesissystems.model.PROMO_COMBO_HDR();
        combo.CO = TillFixture.CO;
        combo.BRANCH = TillFixture.BRANCH;
        combo.COMBONO = "C1";
        combo.DESCRIPTION = "Breakfast combo";
        combo.STATUS = "A";
        combo.FROMDATE = "2000/01/01";
        combo.TODATE = "2099/12/31";
        combo.SELLINCL = 30;
        combo.SELLEXCL = 26.09;
        za.co.melsania.genesissystems.control.db.stockDB.getInstance(fx.ctx).updatePROMO_COMBO_HDR(combo);
        za.co.melsania.standalonetill.control.SQLliteDB trolley = za.co.melsania.standalonetill.control.SQLliteDB.getInstance(fx.ctx);

        TerminalActivity terminal = cashSale();

        // The bread alone is no combo: it stays a line of its own at its price.
        enter(terminal, "BREAD01", () -> trolley.getTrolleyItems("ASC", false).size() == 1);
        za.co.melsania.genesissystems.model.TrolleyItem bread = trolley.getTrolleyItems("ASC", false).get(0);
        assertEquals("BREAD01 15.0 1.96", bread.StockCode + " " + bread.LineTotal + " " + bread.LineVAT);
        assertEquals(0, trolley.getComboQuantity("C1"), 0);

        enter(terminal, "MILK02", () -> trolley.getComboQuantity("C1") > 0);
        List<za.co.melsania.genesissystems.model.TrolleyItem> lines = trolley.getTrolleyItems("ASC", false);
        assertEquals(1, lines.size());
        za.co.melsania.genesissystems.model.TrolleyItem line = lines.get(0);
        assertEquals("C1 Breakfast combo 30.0 3.91 2", line.PromotionNo + " " + line.Description1 + " " + line.LineTotal + " " + Math.round(line.LineVAT * 100) / 100.0 + " " + line.Sub_TotalLines);
        assertEquals(1, trolley.getComboQuantity("C1"), 0);
    }

    @Test
    public void aVariantPromotionRepricesEachLineOfTheVariantOnceEnoughAreBought() throws Exception {
        sellingSetUp();
        // Any three sodas or more at 10.00 each.
        sodaDeal("Any 3 sodas", 99, 1, "COKE", "FANTA");
        za.co.melsania.standalonetill.control.SQLliteDB trolley = za.co.melsania.standalonetill.control.SQLliteDB.getInstance(fx.ctx);
        TerminalActivity terminal = cashSale();

        enter(terminal, "COKE", () -> trolley.getTrolleyItems("ASC", false).size() == 1);
        enter(terminal, "FANTA", () -> trolley.getTrolleyItems("ASC", false).size() == 2);
        // Two sodas are not yet the deal.
        for (za.co.melsania.genesissystems.model.TrolleyItem l : trolley.getTrolleyItems("ASC", false)) {
            assertEquals(l.StockCode, 12.0, l.LineTotal, 0.001);
        }
        // The third (a second cola, on the cola's line) brings every soda line down to 10.00.
        enter(terminal, "COKE", () -> trolley.getTrolleyItems("ASC", false).stream().mapToDouble(l -> l.Quantity).sum() == 3);
        List<String> lines = new java.util.ArrayList<>();
        for (za.co.melsania.genesissystems.model.TrolleyItem l : trolley.getTrolleyItems("ASC", false)) {
            lines.add(l.StockCode + " " + l.Quantity + " " + l.Price + " " + l.LineTotal + " " + l.PromotionDescription);
        }
        java.util.Collections.sort(lines);
        assertEquals(List.of("COKE 2.0 10.0 20.0 Any 3 sodas", "FANTA 1.0 10.0 10.0 Any 3 sodas"), lines);
    }

    /** Sellable sodas at 12.00 in variant SODA, and an active variant deal on them at 10.00 from 3 bought. */
    private void sodaDeal(String name, int toQty, int perQty, String... codes) {
        za.co.melsania.genesissystems.control.db.stockDB stk = za.co.melsania.genesissystems.control.db.stockDB.getInstance(fx.ctx);
        for (String c : codes) {
            sellable(c, "Soda " + c, 12.00);
            STKMaster m = stk.getSTKMaster(TillFixture.CO, TillFixture.BRANCH, c);
            m.VARIANT = "SODA";
            stk.updateSTKMaster(m);
        }
        za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR deal = new za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR();
        deal.CO = TillFixture.CO;
        deal.BRANCH = TillFixture.BRANCH;
        deal.VARIANTPROMO = 7;
        deal.DESCRIPTION = name;
        deal.STATUS = "A";
        deal.FROMDATE = "2000/01/01";
        deal.TODATE = "2099/12/31";
        stk.updatePROMO_VARIANT_HDR(deal);
        za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE price = new za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE();
        price.CO = TillFixture.CO;
        price.BRANCH = TillFixture.BRANCH;
        price.VARIANTCODE = "SODA";
        price.VARIANTPROMO = 7;
        price.VARIANTPROMONAME = name;
        price.FROMQTY = 3;
        price.TOQTY = toQty;
        price.PERQTY = perQty;
        price.PRICEINCL = 10;
        price.PRICEEXCL = 8.70;
        stk.updatePROMO_VARIANT_PRICE(price);
    }

    @Test
    public void theErrorsTheTillMeetsReachTheCashierInPlainEnglish() throws Exception {
        java.util.function.Function<Throwable, String> plain = za.co.melsania.standalonetill.control.UserMessage::friendly;
        assertEquals("The till cannot reach the server. Check that the device is on the network, then try again.",
                plain.apply(new java.net.UnknownHostException("Unable to resolve host \"genesis.local\": No address associated with hostname")));
        assertEquals("The server is taking too long to answer. Please try again in a moment.", plain.apply(new java.net.SocketTimeoutException("timeout")));
        assertEquals("The secure connection to the server could not be trusted. Please contact your administrator.",
                plain.apply(new javax.net.ssl.SSLHandshakeException("java.security.cert.CertPathValidatorException: Trust anchor for certification path not found.")));
        assertEquals("The connection to the server dropped. Check the network and try again.",
                plain.apply(new java.net.ConnectException("Failed to connect to /127.0.0.1:9")));
        // A page where the server's JSON was expected, and a record stored twice.
        Exception page = org.junit.Assert.assertThrows(org.json.JSONException.class, () -> new org.json.JSONObject("<html>"));
        assertTrue(plain.apply(page).startsWith("The server sent back something the till could not read."));
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE T (K TEXT UNIQUE)");
        db.execSQL("INSERT INTO T VALUES ('A')");
        Exception twice = org.junit.Assert.assertThrows(android.database.SQLException.class, () -> db.execSQL("INSERT INTO T VALUES ('A')"));
        assertEquals("That record already exists. Please check the details and try again.", plain.apply(twice));
        // The action it was doing leads; a sentence already plain is shown as it is.
        assertEquals("Whoops, the till could not save the sale. That is not a valid number. Please check what was entered and try again.",
                za.co.melsania.standalonetill.control.UserMessage.friendly(new NumberFormatException("12,5"), "save the sale"));
        assertEquals("Please select a warehouse.", plain.apply(new IllegalStateException("Please select a warehouse.")));
        assertTrue(plain.apply(new NullPointerException()).startsWith("Something went wrong on this screen."));
    }

    // Short technical texts were shown raw, a damaged database read as a bad server reply, and any 404 in a text read as a missing record.
    @Test
    public void technicalErrorsAreTranslatedByTheirOwnRule() {
        java.util.function.Function<Throwable, String> plain = za.co.melsania.standalonetill.control.UserMessage::friendly;
        assertEquals("The server is taking too long to answer. Please try again in a moment.", plain.apply(new java.io.IOException("Read timed out")));
        assertEquals("The till database is damaged and needs attention. Please contact your administrator.",
                plain.apply(new android.database.sqlite.SQLiteDatabaseCorruptException("database disk image is malformed (code 11 SQLITE_CORRUPT)")));
        assertTrue(plain.apply(new RuntimeException(new NumberFormatException("For input string: \"1,404\""))).startsWith("Whoops, something went wrong."));
    }

    // Single lines counted toward a buy-3 block took the running count off the rest, so the second block missed the deal price.
    @Test
    public void sixSingleSodasOnABuyThreeDealAreAllAtTheDealPrice() throws Exception {
        sellingSetUp();
        String[] codes = {"S1", "S2", "S3", "S4", "S5", "S6"};
        sodaDeal("Soda 3 for 30", 3, 3, codes);
        za.co.melsania.standalonetill.control.SQLliteDB trolley = za.co.melsania.standalonetill.control.SQLliteDB.getInstance(fx.ctx);
        TerminalActivity terminal = cashSale();
        for (int i = 0; i < codes.length; i++) {
            final int n = i + 1;
            enter(terminal, codes[i], () -> trolley.getTrolleyItems("ASC", false).stream().mapToDouble(l -> l.Quantity).sum() == n);
        }
        List<String> lines = new java.util.ArrayList<>();
        for (za.co.melsania.genesissystems.model.TrolleyItem l : trolley.getTrolleyItems("ASC", false)) {
            lines.add(l.StockCode + " " + l.Quantity + " " + l.LineTotal);
        }
        java.util.Collections.sort(lines);
        assertEquals(List.of("S1 1.0 10.0", "S2 1.0 10.0", "S3 1.0 10.0", "S4 1.0 10.0", "S5 1.0 10.0", "S6 1.0 10.0"), lines);
    }

    // An export the server turned down was still saved as sent, so it was never sent again.
    @Test
    public void anInvoiceTheServerTurnsDownStaysToBeExported() throws Exception {
        invoice("POSCSH", "3001", 40);
        DOCsActivity activity = documents();
        Fragment list = open(activity, R.id.btnInvoices);
        // The server answers this till's calls with "No such endpoint".
        GENESIS.connection.ServerURL = GENESIS.connection.ServerURL + "OFFLINE/";
        clickRow(list, rowOf(list, "3001"));
        shown(R.id.btn3).findViewById(R.id.btn3).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.message) != null
                && String.valueOf(((TextView) d.findViewById(R.id.message)).getText()).contains("No such endpoint")));
        assertTrue(String.valueOf(((TextView) shown(R.id.message).findViewById(R.id.message)).getText()).contains("No such endpoint"));
        assertFalse("Y".equals(docs.getDOCHeader_DOCNO(TillFixture.CO, TillFixture.BRANCH, "POSCSH", "3001").ServerStatus));
    }

    // Every payment slip of a document went under one key, so only the last was printed.
    @Test
    public void eachPaymentOfAnInvoiceGetsItsSlip() throws Exception {
        invoice("POSCSH", "3002", 100);
        for (String card : new String[]{"****1111", "****2222"}) {
            TempPayments p = new TempPayments();
            p.CO = TillFixture.CO;
            p.BRANCH = TillFixture.BRANCH;
            p.TXTP = "POSCSH";
            p.DOCNO = "3002";
            p.PAYCODE = "CC";
            p.AMOUNT = 50;
            p.CARDNO = card;
            docs.createDOCPayments(p);
        }
        DOCsActivity activity = documents();
        Fragment list = open(activity, R.id.btnInvoices);
        // The printer takes each slip on its own connection.
        Future<byte[]> printed = printer(2);
        clickRow(list, rowOf(list, "3002"), R.id.btnPrint);
        shown(R.id.btn5).findViewById(R.id.btn5).performClick();
        SettingsJobsTest.waitFor(printed::isDone, 1200);
        String slips = new String(printed.get(30, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slips, slips.contains("****1111") && slips.contains("****2222"));
    }
}
