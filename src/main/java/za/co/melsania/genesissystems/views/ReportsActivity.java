/*
 * Builds a reports screen that gathers today's and this device's sales figures from the local
 * document store and shows them as labels, tender pie charts, and hourly and weekday tables and
 * line charts. It also lists report templates, offers an Excel export and opens two server web
 * pages. When the screen is created, onCreate sets up the database handles, then the header and
 * main controls; the main-controls step checks the user's rights and then starts RefreshMethod.
 * RefreshMethod fills the shared total, tender and map fields on an IO thread, then copies them
 * into views on the main thread through PieTender and GenericStats. The views must therefore be
 * bound before a refresh delivers its results.
 */
package za.co.melsania.genesissystems.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.URLParamEncoder;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerReportTemplatesAdapter;
import za.co.melsania.genesissystems.widgets.adapter.StatsAdapter;
import za.co.melsania.genesissystems.widgets.componets.tableview.SortableTableView;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableDataAdapter;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableHeaderAdapter;

/**
 * Fields that are assigned here but not declared here, such as curActivity, myDB, STATS, dlg,
 * txtHeader and imgLogo, are inherited from CoreActivity, which also supplies Out, NetStatus and
 * the secondary-display helpers.
 */
public class ReportsActivity extends CoreActivity {


    /**
     * The background refresh replaces this list. The template click handler reads it by position
     * when the click happens, so it always indexes whatever list the latest refresh stored.
     */
    List<ReportTemplate> REPORT_TEMPLATES = new ArrayList<>();
    // Constants
    private static final String[] EMPTY_STR = new String[0];
    /**
     * The index order here is shared with tenderToday, tenderDevice, and the colour and label
     * arrays in PieTender. All of them hold nine slots, so adding a tender type means growing
     * every one of these arrays together.
     */
    private static final String[] TENDER_TYPES = new String[]{"CASH", "CHEQUES", "CREDITCARDS", "VOUCHERS", "TRANSAFERS", "TENDERAMOUNT1", "TENDERAMOUNT2","TENDERAMOUNT3","TENDERAMOUNT4"};
    // Arrays
    float[] tenderToday = new float[9];
    /**
     * Holds the same slots as tenderToday, filled from the device-scoped tender query instead of
     * the today-scoped one.
     */
    float[] tenderDevice = new float[9];
    /**
     * Keys are hours 0 to 23. A TreeMap keeps the keys ascending, and GenericStats relies on that
     * order to lay out table rows and chart points from midnight onward.
     */
    TreeMap<Integer, Float> hourList = new TreeMap<>();
    /**
     * Keys 1 to 7 follow Calendar.DAY_OF_WEEK, where Sunday is 1. The same keys index
     * DateFormatSymbols.getWeekdays directly in GenericStats.
     */
    TreeMap<Integer, Float> weekDayList = new TreeMap<>();
    // DB
    accountDB ACCDB;
    documentDB DOCDB;
    stockDB STKDB;
    // Variables
    int totTodaySales = 0;
    double totTodayAccSalesValues = 0;
    double totTodaySalesReturnsValues = 0;
    double totTodaySalesValues = 0;
    /**
     * Stored as the negated query result. Revenue adds this value, and the Account Payment label
     * negates it again to show the raw figure.
     */
    double totTodayPaymentsValue = 0;
    double totTodaySalesProfits = 0;
    double totTodaySalesVAT = 0;
    double totTodayPayouts = 0;
    double totTodayPayins = 0;
    double totTodayDiscounts = 0;
    double totTodayVIPPoints = 0;
    double totTodayTransportFee = 0;
    int totDeviceSales = 0;
    double totDeviceAccSalesValues = 0;
    double totDeviceSalesReturnsValues = 0;
    double totDeviceSalesValues = 0;
    double totDevicePaymentsValue = 0;
    double totDeviceSalesProfits = 0;
    double totDeviceSalesVAT = 0;
    double totDevicePayouts = 0;
    double totDevicePayin = 0;
    double totDeviceDiscounts = 0;
    double totDeviceVIPPoints = 0;
    double totDeviceTransportFee = 0;
    private TextView lblAccountSalesValue;
    private TextView lblDeviceAccountSalesValue;
    private TextView lblDeviceTotalAccPaymentValue;
    private TextView lblDeviceTotalDiscount;
    private TextView lblDeviceTotalPayoutsValue;
    private TextView lblDeviceTotalProfits;
    private TextView lblDeviceTotalSales;
    private TextView lblDeviceTotalSalesReturnValue;
    private TextView lblDeviceTotalSalesValue;
    private TextView lblDeviceTotalTransportFee;
    private TextView lblDeviceTotalVAT;
    // Controls
    private PieChart pnlDevicePieTenderValue;
    private LineChart pnlHourChart;
    private TextView lblTotalAccPaymentValue;
    private TextView lblTotalDiscount;
    private TextView lblTotalPayoutsValue;
    private TextView lblTotalProfits;
    private TextView lblTotalSales;
    private TextView lblTotalSalesReturnValue;
    private TextView lblTotalSalesValue;
    private TextView lblTotalTransportFee;
    private TextView lblTotalVAT;
    private TextView lblTotalVIPPoints;
    private LineChart pnlWeekChart;
    private TextView lblDeviceTotalVIPPoints;
    private PieChart pnlPieTenderValue;
    private RecyclerView lstReports;
    private RecyclerView lstSalesStats;
    private RecyclerView lstSolvency;
    // Tables
    private SortableTableView<String[]> tblHours;
    private SortableTableView<String[]> tblWeekDays;
    private CardView vwDeviceSolvency;
    private CardView vwDeviceReports;
    private CardView vwDeviceSales;
    /**
     * Both lists are replaced wholesale by STATS results during a refresh. They start empty, so
     * the isEmpty checks in onNext work before any data has loaded.
     */
    List<String[]> TILL_STATS = new ArrayList<>();
    List<String[]> STK_SOLVENCY = new ArrayList<>();
    /**
     * Starts empty and is replaced by getSysUserAccess only when a profile exists. Entry 1 is the
     * one loadMain_Controls reads to decide access to this module.
     */
    SparseArray<String> USER_MOD_Access = new SparseArray<>();
    /**
     * Query suffix that is only ever appended to, then added to both web page URLs. Each call to
     * loadMain_Controls appends the colour parameters once more.
     */
    private String PAGE_URL_SETUP = "";
    /**
     * Captured in onSubscribe so that onDestroy can cancel a refresh still in flight before its
     * onNext reaches the views.
     */
    private Disposable refreshDisposable;


    /**
     * Returns a fresh manager on each call, because a RecyclerView layout manager can be attached
     * to only one RecyclerView. Items run in rows that wrap onto new lines and are centred.
     */
    private FlexboxLayoutManager newFlexLayout() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(curActivity);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        return layoutManager;
    }


    /**
     * Re-initialises GENESIS when it reports that a restart is needed, then calls Out if there is
     * still no current profile. onCreate carries on after this call, which is why later code
     * checks CurrentProfile again.
     */
    void DB_INI() {
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        if (GENESIS.CurrentProfile == null) {
            Out();
        }
    }


    @Override
    public void loadHeader_Controls() {
        ImageButton btnPower = (ImageButton) findViewById(R.id.btnPower);

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("Reports"));
        btnPower.setOnClickListener(v -> Out());

        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        // Setup Net Module
        this.NetStatus();
    }


    /**
     * Binds every view that RefreshMethod's onNext, PieTender and GenericStats write to, wires the
     * three action buttons, checks module rights, and only then loads data. Moving the
     * RefreshMethod call earlier would let results arrive before their views exist.
     */
    void loadMain_Controls() {
        // URL
        PAGE_URL_SETUP += ("&primary_color=" + URLParamEncoder.encode(Utils.getColorHex(curActivity, R.color.colorPrimary)));
        PAGE_URL_SETUP += ("&page_color=" + URLParamEncoder.encode(Utils.getColorHex(curActivity, R.color.colorBackground)));

        CardView btnDailyUpdates = (CardView) findViewById(R.id.btnDailyUpdates);
        CardView btnWebDashboard = (CardView) findViewById(R.id.btnWebDashboard);
        CardView btnExcelStats = (CardView) findViewById(R.id.btnExcelStats);

        vwDeviceSolvency = (CardView) findViewById(R.id.vwDeviceSolvency);
        lstSolvency = (RecyclerView) findViewById(R.id.lstSolvency);
        vwDeviceReports = (CardView) findViewById(R.id.vwDeviceReports);
        lstReports = (RecyclerView) findViewById(R.id.lstReports);
        vwDeviceSales = (CardView) findViewById(R.id.vwDeviceSales);
        lstSalesStats = (RecyclerView) findViewById(R.id.lstSalesStats);
        pnlHourChart = (LineChart) findViewById(R.id.pnlHourChart);
        pnlWeekChart = (LineChart) findViewById(R.id.pnlWeekChart);

        pnlPieTenderValue = (PieChart) findViewById(R.id.pnlPieTenderValue);
        lblTotalProfits = (TextView) findViewById(R.id.lblTotalProfits);
        lblTotalSalesValue = (TextView) findViewById(R.id.lblTotalSalesValue);
        lblTotalSales = (TextView) findViewById(R.id.lblTotalSales);
        lblTotalVAT = (TextView) findViewById(R.id.lblTotalVAT);
        lblTotalPayoutsValue = (TextView) findViewById(R.id.lblTotalPayoutsValue);
        lblAccountSalesValue = (TextView) findViewById(R.id.lblAccountSalesValue);
        lblTotalSalesReturnValue = (TextView) findViewById(R.id.lblTotalSalesReturnValue);
        lblTotalAccPaymentValue = (TextView) findViewById(R.id.lblTotalAccPaymentValue);
        lblTotalDiscount = (TextView) findViewById(R.id.lblTotalDiscount);
        lblTotalVIPPoints = (TextView) findViewById(R.id.lblTotalVIPPoints);
        lblTotalTransportFee = (TextView) findViewById(R.id.lblTotalTransportFee);

        pnlDevicePieTenderValue = (PieChart) findViewById(R.id.pnlDevicePieTenderValue);
        lblDeviceTotalProfits = (TextView) findViewById(R.id.lblDeviceTotalProfits);
        lblDeviceTotalSalesValue = (TextView) findViewById(R.id.lblDeviceTotalSalesValue);
        lblDeviceTotalSales = (TextView) findViewById(R.id.lblDeviceTotalSales);
        lblDeviceTotalVAT = (TextView) findViewById(R.id.lblDeviceTotalVAT);
        lblDeviceTotalPayoutsValue = (TextView) findViewById(R.id.lblDeviceTotalPayoutsValue);
        lblDeviceAccountSalesValue = (TextView) findViewById(R.id.lblDeviceAccountSalesValue);
        lblDeviceTotalSalesReturnValue = (TextView) findViewById(R.id.lblDeviceTotalSalesReturnValue);
        lblDeviceTotalAccPaymentValue = (TextView) findViewById(R.id.lblDeviceTotalAccPaymentValue);
        lblDeviceTotalDiscount = (TextView) findViewById(R.id.lblDeviceTotalDiscount);
        lblDeviceTotalVIPPoints = (TextView) findViewById(R.id.lblDeviceTotalVIPPoints);
        lblDeviceTotalTransportFee = (TextView) findViewById(R.id.lblDeviceTotalTransportFee);

        tblHours = (SortableTableView<String[]>) findViewById(R.id.tblHours);
        tblWeekDays = (SortableTableView<String[]>) findViewById(R.id.tblWeekDays);

        // Shows a status view, builds the Excel report on an IO thread, then opens the file on the
        // main thread. This subscription is not stored, so nothing cancels it.
        btnExcelStats.setOnClickListener(v -> {
            try {
                if (GENESIS.CurrentProfile != null) {
                    curActivity.dlg.StatusView(true, "Generating file...");
                    // RxJava 3 does not emit null. If the callable returns null after a caught
                    // failure, the result arrives as a NullPointerException in onError, which
                    // shows the same "Couldn't create the file" message.
                    Observable.fromCallable(() -> {
                                File F;
                                try {
                                    // The current moment is passed as the report date, so the
                                    // export reflects the time of the click.
                                    Date D1 = new Date();
                                    SysBranch Curr_SysBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                                    // The report generator receives STATS, all four database
                                    // handles and the branch record looked up for the current
                                    // company and branch.
                                    F = ReportUtils.GenerateDevice_Report_Excel(STATS, myDB, DOCDB, STKDB, ACCDB, "", Curr_SysBranch, D1);
                                    // Complete
                                    return F;
                                } catch (Exception ignore) {
                                    F = null;
                                    ignore.fillInStackTrace();
                                }
                                return F;
                            }).subscribeOn(Schedulers.io()) // Run in background.
                            .observeOn(AndroidSchedulers.mainThread()) // Handle results on the main thread
                            .subscribe(new Observer<File>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(@io.reactivex.rxjava3.annotations.NonNull File F) {
                                    // The status view is closed before the file is opened,
                                    // whatever the outcome.
                                    curActivity.dlg.StatusView(false, "");
                                    ReportsActivity curActivity1 = ReportsActivity.this;
                                    try {
                                        if (F != null) {
                                            // Open file
                                            String Error = Utils.OpenFile(curActivity1.curActivity, F, launchActivity);
                                            if (!Error.isEmpty()) {
                                                curActivity1.curActivity.dlg.ErrorDialog(Error);
                                            }
                                        } else {
                                            curActivity1.curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                                        }
                                    } catch (Exception errZ) {
                                        curActivity1.curActivity.dlg.ErrorDialog(errZ.getMessage());
                                    }
                                }

                                @Override
                                public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                                    // Also reached when the callable returned null, as described
                                    // above, not only when an exception escapes it.
                                    curActivity.dlg.StatusView(false, "");
                                    curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
            } catch (Throwable e) {
                Toast.makeText(curActivity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Opens the server's Reports page in WebActivity. The URL is built only when a profile
        // exists, because every part of it comes from that profile.
        btnWebDashboard.setOnClickListener(clicked -> {
            try {
                if (GENESIS.CurrentProfile != null) {
                    // ServerProtocol and ServerHost are joined with no separator, so the protocol
                    // value must already end with its scheme separator. The CO, BRANCH, client and
                    // appid values are appended without encoding.
                    String URL = GENESIS.CurrentProfile.ServerProtocol + GENESIS.CurrentProfile.ServerHost + "/Reports?appid=" + GENESIS.CURRENT_APPID + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                    // Add url params
                    URL += PAGE_URL_SETUP;
                    // Launch
                    Intent WebActivity = new Intent(curActivity, WebActivity.class);
                    WebActivity.putExtra("URL", URL);
                    // Passed to WebActivity alongside the URL, which also carries the colour
                    // parameters.
                    WebActivity.putExtra("VIEW_TOOLS", false);
                    launchActivity.launch(WebActivity);
                }
            } catch (Throwable e) {
                Toast.makeText(curActivity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Builds the same URL as the dashboard button, but for the DailyUpdates path under
        // Reports.
        btnDailyUpdates.setOnClickListener(clicked -> {
            try {
                if (GENESIS.CurrentProfile != null) {
                    String URL = GENESIS.CurrentProfile.ServerProtocol + GENESIS.CurrentProfile.ServerHost + "/Reports/DailyUpdates?appid=" + GENESIS.CURRENT_APPID + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                    // Add url params
                    URL += PAGE_URL_SETUP;
                    // Launch
                    Intent WebActivity = new Intent(curActivity, WebActivity.class);
                    WebActivity.putExtra("URL", URL);
                    WebActivity.putExtra("VIEW_TOOLS", false);
                    launchActivity.launch(WebActivity);
                }
            } catch (Throwable e) {
                Toast.makeText(curActivity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Setup Views
        lstSolvency.setLayoutManager(newFlexLayout());
        lstSalesStats.setLayoutManager(newFlexLayout());
        lstReports.setLayoutManager(newFlexLayout());

        // Check User Rights
        if (GENESIS.CurrentProfile == null) {
            btnWebDashboard.setVisibility(CardView.GONE);
            btnDailyUpdates.setVisibility(CardView.GONE);
        } else {
            USER_MOD_Access = myDB.getSysUserAccess(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.CURRENT_USERCODE, "REP");
        }
        // Access is granted when the user code matches either of two fixed codes, ignoring case,
        // or when access entry 1 equals "Y". Otherwise an HTML error is shown and Out runs when
        // the dialog closes or fails. The method does not return here, so RefreshMethod is still
        // called after the dialog is requested.
        if (!GENESIS.CURRENT_USERCODE.equalsIgnoreCase("ROOT") && !GENESIS.CURRENT_USERCODE.equalsIgnoreCase("MORGAN") && !Utils.Number_Map_String(USER_MOD_Access, 1).equalsIgnoreCase("Y")) {
            String Error = "";
            // If the user record can be found, the error names both its user group and its code.
            // Otherwise it falls back to the bare current user code.
            SysUser curUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.CURRENT_USERCODE);
            if (curUser != null) {
                Error += "<h2>Access Error</h2>Usergroup: <strong>" + curUser.USERGROUP + "</strong><br/>";
                Error += "Usercode: <strong>" + curUser.USERCODE + "</strong><br/>";
            } else {
                Error += "<h2>Access Error</h2>Usercode: <strong>" + GENESIS.CURRENT_USERCODE + "</strong><br/>";
            }
            Error += "Module: <strong>REP</strong><br/>";
            Error += "Number: <strong>" + "1" + "</strong><br/>";
            Error += "<br/><p>**TIP**<br>Sync user records!</p>";

            curActivity.dlg.ErrorDialog("You Don't Have Access Rights For Reports Module<br/>" + Error, new DialogUtils.DialogListenerCallback() {
                @Override
                public void onClose() {
                    Out();
                }

                @Override
                public void onError(Throwable e) {
                    Out();
                }
            });
        }

        // Load Data
        RefreshMethod();
    }


    // Refresh Data
    void RefreshMethod() {
        // Two-phase refresh: the callable on an IO thread writes every shared field, and onNext on
        // the main thread reads them into views. The Boolean result is not consulted by onNext,
        // which redraws from whatever the fields hold.
        try {
            if (GENESIS.CurrentProfile != null) {
                curActivity.dlg.StatusView(true, "Loading records...");
                Observable.fromCallable(() -> {
                            try {
                                // The same formatted current date is passed as both range bounds,
                                // so the till statistics cover only today. If STATS is null, both
                                // lists keep their previous contents.
                                if (STATS != null) {
                                    String F = GENESIS.dateFormat.format(new Date());
                                    TILL_STATS = STATS.getDocStats(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, F, F);
                                    // Stock Solvency
                                    STK_SOLVENCY = STATS.getSolvencySTKStats(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                                }
                            } catch (Exception e) {
                                Log.e("LOAD-STATS-2", e.getMessage());
                            }
                            // A failure in any query below skips the rest of this block. The
                            // fields already written keep their new values, the later ones keep
                            // their old values, and the callable then returns false.
                            try {
                                if (GENESIS.CurrentProfile != null) {
                                    String CO = GENESIS.CurrentProfile.CO;
                                    String BRANCH = GENESIS.CurrentProfile.BRANCH;
                                    // Each total is queried with a list of document type codes.
                                    // For example, sales value sums four POS types, while account
                                    // sales use only two of them.
                                    totTodaySales = DOCDB.Total_DOCHeaders_Today(0, CO, BRANCH, EMPTY_STR, EMPTY_STR);
                                    totTodayAccSalesValues = DOCDB.Total_DOCHeaders_Today_Value(CO, BRANCH, new String[]{"POSASL", "POSART"}, EMPTY_STR);
                                    totTodaySalesReturnsValues = DOCDB.Total_DOCHeaders_Today_Value(CO, BRANCH, new String[]{"POSCSR", "POSART"}, EMPTY_STR);
                                    totTodaySalesValues = DOCDB.Total_DOCHeaders_Today_Value(CO, BRANCH, new String[]{"POSCSH", "POSASL", "POSCSR", "POSART"}, EMPTY_STR);
                                    // POSASL appears in both the sales and the payment lists.
                                    // Worked example: sales query 1000 and payment query 200 give
                                    // a stored value of -200, so Revenue shows 800 and Account
                                    // Payment shows 200.
                                    totTodayPaymentsValue = DOCDB.Total_DOCHeaders_Today_Value(CO, BRANCH, new String[]{"DEBPMX", "POSASL", "DEBPMT", "DEBPMR"}, EMPTY_STR) * -1;
                                    totTodaySalesProfits = DOCDB.Total_DOCHeaders_Today_Profit(CO, BRANCH, EMPTY_STR, EMPTY_STR);
                                    totTodaySalesVAT = DOCDB.Total_DOCHeaders_Today_VAT(CO, BRANCH, EMPTY_STR, EMPTY_STR);
                                    // Payouts and pay-ins come from the same query with different
                                    // type codes. Later, only the payouts are subtracted in the
                                    // Profit label.
                                    totTodayPayouts = DOCDB.Total_POSPayouts_Today_Value(CO, BRANCH, EMPTY_STR, EMPTY_STR, "POSDBP");
                                    totTodayPayins = DOCDB.Total_POSPayouts_Today_Value(CO, BRANCH, EMPTY_STR, EMPTY_STR, "POSDBR");
                                    totTodayDiscounts = DOCDB.Total_Invoice_Discounts_Today(CO, BRANCH);
                                    totTodayVIPPoints = DOCDB.Total_Invoice_VIPPoints_Today(CO, BRANCH);
                                    totTodayTransportFee = DOCDB.Total_TransportFee_Today(CO, BRANCH);
                                    // Device
                                    totDeviceSales = DOCDB.Total_DOCHeaders_Device(0, CO, BRANCH, EMPTY_STR, EMPTY_STR);
                                    totDeviceAccSalesValues = DOCDB.Total_DOCHeaders_Device_Value(CO, BRANCH, new String[]{"POSASL", "POSART"}, EMPTY_STR);
                                    totDeviceSalesReturnsValues = DOCDB.Total_DOCHeaders_Device_Value(CO, BRANCH, new String[]{"POSCSR", "POSART"}, EMPTY_STR);
                                    totDeviceSalesValues = DOCDB.Total_DOCHeaders_Device_Value(CO, BRANCH, new String[]{"POSCSH", "POSASL", "POSCSR", "POSART"}, EMPTY_STR);
                                    totDevicePaymentsValue = DOCDB.Total_DOCHeaders_Device_Value(CO, BRANCH, new String[]{"DEBPMX", "POSASL", "DEBPMT", "DEBPMR"}, EMPTY_STR) * -1;
                                    totDeviceSalesProfits = DOCDB.Total_DOCHeaders_Device_Profit(CO, BRANCH, EMPTY_STR, EMPTY_STR);
                                    totDeviceSalesVAT = DOCDB.Total_DOCHeaders_Device_VAT(CO, BRANCH, EMPTY_STR, EMPTY_STR);
                                    totDevicePayouts = DOCDB.Total_POSPayouts_Device_Value(CO, BRANCH, EMPTY_STR, EMPTY_STR, "POSDBP");
                                    totDevicePayin = DOCDB.Total_POSPayouts_Device_Value(CO, BRANCH, EMPTY_STR, EMPTY_STR, "POSDBR");
                                    totDeviceDiscounts = DOCDB.Total_Invoice_Discounts_Device(CO, BRANCH);
                                    totDeviceVIPPoints = DOCDB.Total_Invoice_VIPPoints_Device(CO, BRANCH);
                                    totDeviceTransportFee = DOCDB.Total_TransportFee_Device(CO, BRANCH);
                                    // Templates
                                    REPORT_TEMPLATES = myDB.searchReportTemplate(CO, BRANCH, "", "", "", "", 0, 0);
                                    // TENDER
                                    for (int i = 0; i < TENDER_TYPES.length; i++) {
                                        tenderToday[i] = DOCDB.Total_DOCHeaders_Today_Tender(CO, BRANCH, EMPTY_STR, EMPTY_STR, TENDER_TYPES[i]);
                                        tenderDevice[i] = DOCDB.Total_DOCHeaders_Device_Tender(CO, BRANCH, EMPTY_STR, EMPTY_STR, TENDER_TYPES[i]);
                                    }
                                    // HOURS
                                    hourList.clear();
                                    weekDayList.clear();
                                    // Initiate Hours
                                    for (int i = 0; i < 24; i++) {
                                        hourList.put(i, 0.0f);
                                    }
                                    // Initiate Week Days
                                    for (int i = 1; i <= 7; i++) {
                                        weekDayList.put(i, 0.0f);
                                    }
                                    //Setup Calendar
                                    Calendar cal = Calendar.getInstance();
                                    // Walks the headers of the four POS sales and return types,
                                    // passing CO but not BRANCH. Each header adds its total to one
                                    // hour bucket and one weekday bucket.
                                    for (DOCHeader headerData : DOCDB.searchDOCHeaders(CO, new String[]{"POSCSH", "POSASL", "POSCSR", "POSART"}, EMPTY_STR, "", new HashMap<>(), 0, 0)) {
                                        try {
                                            // "D" headers add and all others subtract. For
                                            // example, a D header of 150 and a C header of 50,
                                            // both timed at 09:xx, leave hour 9 at 100. A header
                                            // whose time, sign or total cannot be read is skipped
                                            // for that bucket only.
                                            int hour = Utils.getHour(headerData.TranTime);
                                            float dr = headerData.DrCr.equalsIgnoreCase("D") ? 1f : -1f;
                                            hourList.merge(hour, dr * (float) headerData.TotalIncl, Float::sum);
                                        } catch (Exception ignore) {
                                        }
                                        // WeekDays
                                        try {
                                            // TranDate is parsed as year/month/day. Calendar then
                                            // maps it to 1..7 with Sunday as 1, matching the
                                            // seeded keys.
                                            Date dateRef = Utils.String2Date("yyyy/MM/dd", headerData.TranDate);
                                            cal.setTime(dateRef);
                                            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                                            float dr = headerData.DrCr.equalsIgnoreCase("D") ? 1f : -1f;
                                            weekDayList.merge(dayOfWeek, dr * (float) headerData.TotalIncl, Float::sum);
                                        } catch (Exception ignore) {
                                        }
                                    }
                                }
                                // Returns true even when there is no profile, because only an
                                // exception leads to false.
                                return true;
                            } catch (Exception e) {
                                Log.e("LOAD-STATS", e.getMessage());
                            }
                            return false;
                        }).subscribeOn(Schedulers.io()) // Run in background.
                        .observeOn(AndroidSchedulers.mainThread()) // Handle results on the main thread
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                refreshDisposable = d;
                            }

                            @Override
                            public void onNext(@io.reactivex.rxjava3.annotations.NonNull Boolean aBoolean) {
                                // Each try block below sets one emptiness flag and applies the
                                // previous block's flag to its card. An early return therefore
                                // leaves every later card, label and chart as it was, and the
                                // status view open.
                                boolean Empty_DEVICE_REPORTS;
                                boolean Empty_STK_SOLVENCY;
                                boolean Empty_TILL_STATS;
                                try {
                                    if (GENESIS.CurrentProfile != null) {
                                        // Setup Lists
                                        RecyclerReportTemplatesAdapter DEVICE_REPORTS_adapter = new RecyclerReportTemplatesAdapter(false, false, REPORT_TEMPLATES);
                                        lstReports.setAdapter(DEVICE_REPORTS_adapter);
                                        // Set On Click
                                        DEVICE_REPORTS_adapter.setOnClickListener(new RecyclerReportTemplatesAdapter.ClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                ReportTemplate curTemplate = REPORT_TEMPLATES.get(position);
                                                if (curTemplate != null) {
                                                    try {
                                                        Utils.OpenReportViewer(curActivity, curTemplate, launchActivity);
                                                    } catch (Exception eZ) {
                                                        eZ.fillInStackTrace();
                                                        curActivity.dlg.ErrorDialog(eZ.getMessage());
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onItemLongClick(View view, int position) {
                                            }

                                            @Override
                                            public void onEditClick(View view, ReportTemplate curTemplate) {

                                            }

                                            @Override
                                            public void onViewClick(View view, ReportTemplate curTemplate) {
                                                if (curTemplate != null) {
                                                    Utils.OpenReportViewer(curActivity, curTemplate, launchActivity);
                                                }
                                            }

                                            @Override
                                            public void onDeleteClick(View view, ReportTemplate curTemplate) {

                                            }
                                        });
                                        // An empty template list hides the reports card in the
                                        // next block.
                                        Empty_DEVICE_REPORTS = REPORT_TEMPLATES.isEmpty();
                                    } else {
                                        return;
                                    }
                                } catch (Exception e) {
                                    curActivity.dlg.StatusView(false, "");

                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                    return;
                                }
                                try {
                                    if (Empty_DEVICE_REPORTS) {
                                        vwDeviceReports.setVisibility(CardView.GONE);
                                    } else {
                                        vwDeviceReports.setVisibility(CardView.VISIBLE);
                                    }
                                    // Solvency rows are shown with the adapter's "TOTAL" argument.
                                    // The solvency card's visibility is decided in the following
                                    // block from the flag set here.
                                    StatsAdapter adapter = new StatsAdapter("TOTAL", STK_SOLVENCY);
                                    lstSolvency.setAdapter(adapter);
                                    Empty_STK_SOLVENCY = STK_SOLVENCY.isEmpty();
                                } catch (Exception e) {
                                    curActivity.dlg.StatusView(false, "");

                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                    return;
                                }
                                try {
                                    if (Empty_STK_SOLVENCY) {
                                        vwDeviceSolvency.setVisibility(CardView.GONE);
                                    } else {
                                        vwDeviceSolvency.setVisibility(CardView.VISIBLE);
                                    }
                                    // Till statistics use the "SALES" argument. Their card's
                                    // visibility is set in the last block.
                                    StatsAdapter adapter = new StatsAdapter("SALES", TILL_STATS);
                                    lstSalesStats.setAdapter(adapter);
                                    Empty_TILL_STATS = TILL_STATS.isEmpty();
                                } catch (Exception e) {
                                    curActivity.dlg.StatusView(false, "");

                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                    return;
                                }
                                try {
                                    if (Empty_TILL_STATS) {
                                        vwDeviceSales.setVisibility(CardView.GONE);
                                    } else {
                                        vwDeviceSales.setVisibility(CardView.VISIBLE);
                                    }
                                    // Each label renders as HTML: a caption followed by the figure
                                    // as a heading. Amounts go through format2Decimal, while the
                                    // slip count is shown as a plain integer.
                                    lblTotalSales.setText(Utils.fromHtml("Slips<h2>" + totTodaySales + "</h2>"));
                                    // Revenue is sales value plus the already-negated payment
                                    // value. Sales 1000 with a payment query result of 200 shows
                                    // 800.
                                    lblTotalSalesValue.setText(Utils.fromHtml("Revenue<h2>" + Utils.format2Decimal(totTodaySalesValues + totTodayPaymentsValue) + "</h2>"));
                                    // Both figures are shown in one heading, separated by a slash:
                                    // payouts first, then pay-ins.
                                    lblTotalPayoutsValue.setText(Utils.fromHtml("Expense(Out/In)<h2>" + Utils.format2Decimal(totTodayPayouts) + "/" + Utils.format2Decimal(totTodayPayins) + "</h2>"));
                                    // Profit subtracts payouts only. For example, a profit of 300
                                    // with payouts of 50 shows 250, and pay-ins do not change it.
                                    lblTotalProfits.setText(Utils.fromHtml("Profit<h2>" + Utils.format2Decimal(totTodaySalesProfits - totTodayPayouts) + "</h2>"));
                                    lblTotalVAT.setText(Utils.fromHtml("V.A.T<h2>" + Utils.format2Decimal(totTodaySalesVAT) + "</h2>"));
                                    lblAccountSalesValue.setText(Utils.fromHtml("Account Sales<h2>" + Utils.format2Decimal(totTodayAccSalesValues) + "</h2>"));
                                    lblTotalSalesReturnValue.setText(Utils.fromHtml("Sales Return<h2>" + Utils.format2Decimal(totTodaySalesReturnsValues) + "</h2>"));
                                    // Negating the stored value again shows the payment query's
                                    // own sign and size.
                                    lblTotalAccPaymentValue.setText(Utils.fromHtml("Account Payment<h2>" + Utils.format2Decimal(totTodayPaymentsValue * -1) + "</h2>"));
                                    lblTotalDiscount.setText(Utils.fromHtml("Discounts<h2>" + Utils.format2Decimal(totTodayDiscounts) + "</h2>"));
                                    lblTotalVIPPoints.setText(Utils.fromHtml("VIP Points<h2>" + Utils.format2Decimal(totTodayVIPPoints) + "</h2>"));
                                    lblTotalTransportFee.setText(Utils.fromHtml("Transport Fee<h2>" + Utils.format2Decimal(totTodayTransportFee) + "</h2>"));
                                    // DEVICE
                                    lblDeviceTotalSales.setText(Utils.fromHtml("Slips<h2>" + totDeviceSales + "</h2>"));
                                    lblDeviceTotalSalesValue.setText(Utils.fromHtml("Revenue<h2>" + Utils.format2Decimal(totDeviceSalesValues + totDevicePaymentsValue) + "</h2>"));
                                    lblDeviceTotalPayoutsValue.setText(Utils.fromHtml("Expense(Out/In)<h2>" + Utils.format2Decimal(totDevicePayouts) + "/" + Utils.format2Decimal(totDevicePayin) + "</h2>"));
                                    lblDeviceTotalProfits.setText(Utils.fromHtml("Profit<h2>" + Utils.format2Decimal(totDeviceSalesProfits - totDevicePayouts) + "</h2>"));
                                    lblDeviceTotalVAT.setText(Utils.fromHtml("V.A.T<h2>" + Utils.format2Decimal(totDeviceSalesVAT) + "</h2>"));
                                    lblDeviceAccountSalesValue.setText(Utils.fromHtml("Account Sales<h2>" + Utils.format2Decimal(totDeviceAccSalesValues) + "</h2>"));
                                    lblDeviceTotalSalesReturnValue.setText(Utils.fromHtml("Sales Return<h2>" + Utils.format2Decimal(totDeviceSalesReturnsValues) + "</h2>"));
                                    lblDeviceTotalAccPaymentValue.setText(Utils.fromHtml("Account Payment<h2>" + Utils.format2Decimal(totDevicePaymentsValue * -1) + "</h2>"));
                                    lblDeviceTotalDiscount.setText(Utils.fromHtml("Discounts<h2>" + Utils.format2Decimal(totDeviceDiscounts) + "</h2>"));
                                    lblDeviceTotalVIPPoints.setText(Utils.fromHtml("VIP Points<h2>" + Utils.format2Decimal(totDeviceVIPPoints) + "</h2>"));
                                    lblDeviceTotalTransportFee.setText(Utils.fromHtml("Transport Fee<h2>" + Utils.format2Decimal(totDeviceTransportFee) + "</h2>"));
                                    // TENDER
                                    PieTender();
                                    // LINE(HOURS, WEEK DAYS)
                                    GenericStats();

                                    // Done
                                    curActivity.dlg.StatusView(false, "");
                                } catch (Exception e) {
                                    curActivity.dlg.StatusView(false, "");

                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                }
                            }

                            @Override
                            public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                                // The refresh callable catches its own exceptions, so this runs
                                // only if something fails outside them.
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                // With no profile, no refresh starts. The user sees an error and Out runs when the
                // dialog closes or fails.
                dlg.ErrorDialog("This profile is not valid.", new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        Out();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Out();
                    }
                });
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("LOAD-STATS-ER", e.getMessage());
        }
    }


    /**
     * Builds one pie for today and one for the device. Only tender slots greater than zero become
     * slices, so zero or refunded tenders never appear. The label and colour arrays are indexed in
     * the same order as TENDER_TYPES.
     */
    void PieTender() {
        // These are resource IDs, not colour values. Each one is resolved with
        // ContextCompat.getColor only when its slice is added.
        int[] tenderColors = new int[]{R.color.colorGreen, R.color.colorRed, R.color.colorAccent, R.color.colorVARPromo, R.color.colorCPRPromo, R.color.colorOrange, R.color.colorBlue, R.color.colorYellow, R.color.colorYellowLight};
        String[] tenderLabels = new String[]{"Cash", "Cheques", "Cards", "Vouchers", "Transfers", "Tender #1", "Tender #2", "Tender #3", "Tender #4"};
        // Today
        try {
            List<PieEntry> entries = new ArrayList<>();
            List<Integer> pieColors = new ArrayList<>();
            for (int i = 0; i < TENDER_TYPES.length; i++) {
                if (tenderToday[i] > 0) {
                    // A slice's label carries its formatted amount, for example "Cash(" plus the
                    // formatted cash total plus ")". This is the only place the figure is shown,
                    // because renderPieChart blanks the value text.
                    entries.add(new PieEntry(tenderToday[i], tenderLabels[i] + "(" + Utils.format2Decimal(tenderToday[i]) + ")"));
                    pieColors.add(ContextCompat.getColor(curActivity, tenderColors[i]));
                }
            }
            // If no tender is positive, the chart receives an empty entry list and shows no
            // slices.
            renderPieChart(pnlPieTenderValue, entries, pieColors);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // Device
        try {
            List<PieEntry> entries = new ArrayList<>();
            List<Integer> pieColors = new ArrayList<>();
            for (int i = 0; i < TENDER_TYPES.length; i++) {
                if (tenderDevice[i] > 0) {
                    entries.add(new PieEntry(tenderDevice[i], tenderLabels[i] + "(" + Utils.format2Decimal(tenderDevice[i]) + ")"));
                    pieColors.add(ContextCompat.getColor(curActivity, tenderColors[i]));
                }
            }
            renderPieChart(pnlDevicePieTenderValue, entries, pieColors);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }


    /**
     * Applies new data and styling each time it is called, then invalidate redraws the chart.
     * Slice values are drawn through a formatter that returns empty text, so the entry labels
     * carry the amounts instead.
     */
    private void renderPieChart(PieChart pieChart, List<PieEntry> entries, List<Integer> pieColors) {
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(pieColors);
        dataSet.setValueTextSize(12);
        dataSet.setDrawValues(true);
        // Define a custom formatter that hides the labels
        ValueFormatter emptyValueFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return ""; // Return an empty string to hide labels
            }
        };
        dataSet.setValueFormatter(emptyValueFormatter);

        PieData pieData = new PieData(dataSet);
        pieChart.setData(pieData);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setCenterText("Tender Types");
        pieChart.setCenterTextSize(14);
        // Color.parseColor needs a colour string it can parse, so this relies on getColorHex
        // returning one for the resource.
        pieChart.setCenterTextColor(Color.parseColor(Utils.getColorHex(curActivity, R.color.colorTextBtn)));
        pieChart.setDrawEntryLabels(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.invalidate();
    }


    /**
     * Turns hourList and weekDayList into two sortable tables and two line charts. Each of the
     * four parts has its own try, so a failure in one leaves the others drawn.
     */
    void GenericStats() {
        DateFormatSymbols dfs = new DateFormatSymbols();
        // getWeekdays returns an array in which index 0 is empty and indexes 1 to 7 hold Sunday
        // through Saturday in the default locale. The weekday map keys index it directly.
        String[] dayNames = dfs.getWeekdays();
        // Hours
        try {
            String[] hourCol = new String[]{"Hours", "Value"};
            // Rows are sized from the map and filled in key order, with r counting the rows as
            // they are written.
            String[][] hourData = new String[hourList.size()][2];
            int r = 0;
            for (Map.Entry<Integer, Float> hours : hourList.entrySet()) {
                String HourIs = String.valueOf(hours.getKey());
                String NextHour = String.valueOf(hours.getKey() + 1);
                // Single-digit hours are zero-padded. Key 9 gives "09H00 - 10H00", and key 23
                // gives "23H00 - 24H00".
                if (HourIs.length() == 1) {
                    HourIs = "0" + HourIs;
                }
                if (NextHour.length() == 1) {
                    NextHour = "0" + NextHour;
                }
                hourData[r][0] = HourIs + "H00" + " - " + NextHour + "H00";
                hourData[r][1] = "<b>" + Utils.format2Decimal(hours.getValue()) + "</b>";
                r++;
            }
            tblHours.setColumnCount(2);
            tblHours.setHeaderAdapter(new SimpleTableHeaderAdapter(this, hourCol));
            tblHours.setDataAdapter(new SimpleTableDataAdapter(this, hourData));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // Chart
        try {
            // Each x value is mapped to its label by exact float key. Key 7 becomes x 7.0 with the
            // label "07H00", and axis positions with no exact key show no text.
            Map<Float, String> customLabels = new HashMap<>(); // Map x-axis float values to custom labels
            List<Entry> hourCol = new ArrayList<>();
            for (Map.Entry<Integer, Float> hourItem : hourList.entrySet()) {
                String HourIs = String.valueOf(hourItem.getKey());
                if (HourIs.length() == 1) {
                    HourIs = "0" + HourIs;
                }
                // Despite its name, this is the x position, the hour. The y value is the hour's
                // total.
                float y = hourItem.getKey();
                hourCol.add(new Entry(y, hourItem.getValue()));
                customLabels.put(y, HourIs + "H00"); // Map the float value to the label
            }
            renderLineChart(pnlHourChart, hourCol, customLabels);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // Week Days
        try {
            String[] hourCol = new String[]{"Day", "Value"};
            String[][] hourData = new String[weekDayList.size()][2];
            int r = 0;
            for (Map.Entry<Integer, Float> hours : weekDayList.entrySet()) {
                // Key 1 looks up the first weekday name, Sunday, so the rows run Sunday to
                // Saturday.
                hourData[r][0] = dayNames[hours.getKey()];
                hourData[r][1] = "<b>" + Utils.format2Decimal(hours.getValue()) + "</b>";
                r++;
            }
            tblWeekDays.setColumnCount(2);
            tblWeekDays.setHeaderAdapter(new SimpleTableHeaderAdapter(this, hourCol));
            tblWeekDays.setDataAdapter(new SimpleTableDataAdapter(this, hourData));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // Chart
        try {
            Map<Float, String> customLabels = new HashMap<>();
            List<Entry> hourCol = new ArrayList<>();
            for (Map.Entry<Integer, Float> weekItem : weekDayList.entrySet()) {
                float y = weekItem.getKey();
                hourCol.add(new Entry(y, weekItem.getValue()));
                // Key 2 maps x 2.0 to the locale's name for Monday.
                customLabels.put(y, dayNames[weekItem.getKey()]); // Map the float value to the label
            }
            renderLineChart(pnlWeekChart, hourCol, customLabels);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }


    /**
     * Draws one smoothed green series with no point markers or value text. The x-axis formatter
     * looks each axis value up in customLabels and returns empty text when the value is not
     * present.
     */
    private void renderLineChart(LineChart lineChart, List<Entry> data, Map<Float, String> customLabels) {
        LineDataSet lineDataSet = new LineDataSet(data, "");
        lineDataSet.setColor(Color.GREEN); // Set the line color
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER); // Smooth curve
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false); // Hide the dots on the line

        LineData lineData = new LineData(lineDataSet);
        lineChart.setData(lineData);
        lineChart.getXAxis().setDrawGridLines(true);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        lineChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return customLabels.getOrDefault(value, ""); // Return custom label or empty string
            }
        });
        lineChart.getAxisLeft().setDrawGridLines(true); // Grid for left axis
        lineChart.getAxisRight().setEnabled(false); // Disable right axis
        lineChart.getDescription().setEnabled(false); // Disable description
        lineChart.getLegend().setEnabled(false); // Disable legend
        lineChart.setTouchEnabled(true); // Enable touch gestures
        lineChart.setDragEnabled(true); // Enable dragging
        lineChart.setScaleEnabled(true); // Enable scaling

        lineChart.invalidate(); // Refresh the chart
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the try block, so a failure inside it still leaves the views
        // inflated for IniStatus and the rest of the method.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        try {
            Binding();
            // curActivity is assigned only after Binding, so Binding cannot rely on it.
            curActivity = this;

            // Init Variables
            DOCDB = documentDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            // Built last among the handles because it takes all four of them. The Excel export and
            // RefreshMethod both depend on it.
            STATS = new StatsUtils(curActivity, myDB, DOCDB, STKDB, ACCDB);

            // DB
            DB_INI();

            // Activate Screen
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();

            // Controls
            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception errSuper) {
            Toast.makeText(this, errSuper.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Runs even if the setup above threw, since the catch only shows a toast.
        IniStatus();
        registerRabbitMQ();

        try {
            // On Android 13 and later, the back gesture is routed to Out through the platform
            // dispatcher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out);
            }
        } catch (Exception errBack) {
            errBack.fillInStackTrace();
        }
    }


    // Listener
    final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
            });

    @Override
    protected void onDestroy() {
        // Cancels a pending refresh so that its onNext never touches views of a destroyed
        // activity. The charts are then cleared of their data.
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
        if (pnlPieTenderValue != null) {
            pnlPieTenderValue.clear();
        }
        if (pnlDevicePieTenderValue != null) {
            pnlDevicePieTenderValue.clear();
        }
        if (pnlHourChart != null) {
            pnlHourChart.clear();
        }
        if (pnlWeekChart != null) {
            pnlWeekChart.clear();
        }
        super.onDestroy();
    }
}
