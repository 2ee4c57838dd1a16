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

import com.google.mlkit.common.sdkinternal.MlKitContext;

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
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.DOCDeliveryTasks;
import za.co.melsania.standalonetill.views.DeliveryJobsActivity;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.selects.SelectDocumentActivity;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.views.NotificationListActivity;
import za.co.melsania.genesissystems.views.PrintJobsActivity;
import za.co.melsania.genesissystems.views.ReportsActivity;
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
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.standalonetill.views.DOCsActivity;
import za.co.melsania.standalonetill.views.ui.docs.DOCLinesActivity;
import za.co.melsania.standalonetill.views.ui.docs.InvoicesFragment;

/**
 * The document lists, menus and pickers (T52-T65, T69, T70, T72, T73), each reached from its tile
 * or menu behind the licence check by a session the test signs in, on documents the test wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

    private TillFixture fx;
    private documentDB docs;

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        // On a device ML Kit's start-up provider does this before the first screen; the
        // dashboard's scanner (ThirdPartyUtil) needs it.
        MlKitContext.initializeIfNeeded(fx.ctx);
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
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
        order("DEBSOR", "5001", "0");
        order("DEBQOT", "5002", "0");
        // A cancelled order: "set for invoicing" leaves it as it is.
        order("DEBSOR", "5003", "X");

        DOCsActivity activity = documents();
        Fragment list = open(activity, R.id.btnOrders);
        assertEquals(3, rows(list).getAdapter().getItemCount());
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
            d.Quantity = 1;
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
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.setSoTimeout(20000);
        for (Object[] p : new Object[][]{{30, "NET"}, {31, "127.0.0.1"}, {32, String.valueOf(socket.getLocalPort())}, {41, "40"}}) {
            fx.myDB.updateAppParam("SYS", "SYS", (int) p[0], (String) p[1]);
            GENESIS.SYSTEM_SETTINGS.put((int) p[0], (String) p[1]);
        }
        return Executors.newSingleThreadExecutor().submit(() -> {
            try (ServerSocket server = socket; Socket client = server.accept(); InputStream in = client.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toByteArray();
            }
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

        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        Fragment payins = open(activity, R.id.btnPayins);
        assertEquals(1, rows(payins).getAdapter().getItemCount());
        rowOf(payins, "13");
    }

    /** Rights of the signed-in cashier in another module, loaded as the sign-in loads them. */
    private void grant(String module, int... numbers) {
        for (int no : numbers) {
            SysAccess access = new SysAccess();
            access.CO = TillFixture.CO;
            access.Branch = TillFixture.BRANCH;
            access.USERCODE = TillFixture.USER;
            access.USERGROUP = "";
            access.MODCODE = module;
            access.AccessNO = no;
            access.AccessValue = "Y";
            fx.myDB.updateSysUserAccess(access, true);
        }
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
        clickRow(pick, rowOf(pick, "3002"), R.id.txtTitle);
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("0", chosen.getStringExtra("Status"));
        assertEquals("3002", ((DOCHeader) chosen.getSerializableExtra("DOCHEADER")).DocNo);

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
        List<String> codes = new java.util.ArrayList<>();
        for (za.co.melsania.genesissystems.model.TrolleyItem item : trolley.getTrolleyItems("ASC", false)) {
            codes.add(item.StockCode);
        }
        java.util.Collections.sort(codes);
        assertEquals(List.of("BREAD", "MILK"), codes);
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
    public void mainMenuOpensNotificationsAndPrintLogAndReprintsTheLastInvoice() throws Exception {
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

        assertEquals(NotificationListActivity.class.getName(), opens(main, mainMenu(main), R.id.btnNotifications));
        Activity notes = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        waitFor(() -> rows(notes.getWindow().getDecorView()).getAdapter() != null);
        assertEquals(2, rows(notes.getWindow().getDecorView()).getAdapter().getItemCount());
        assertEquals(PrintJobsActivity.class.getName(), opens(main, mainMenu(main), R.id.btnPrintLog));
        assertEquals(LockActivity.class.getName(), opens(main, mainMenu(main), R.id.btnLockTill));

        line(invoice("POSCSH", "4001", 20), "BREAD", 2);
        mainMenu(main).findViewById(R.id.btnPrintLastInv).performClick();
        waitFor(printed::isDone);
        String slip = new String(printed.get(20, TimeUnit.SECONDS), StandardCharsets.ISO_8859_1);
        assertTrue(slip, slip.contains("4001") && slip.contains("BREAD"));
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
}
