package za.co.melsania.standalonetill.views.ui.docs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.componets.tableview.SortableTableView;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableDataAdapter;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableHeaderAdapter;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * The lines of one document (View in the document lists and the existing-GRV prompt): a sale,
 * order or quote ("DOCHEADER"; with "PARKED" a parked sale), a GRV ("STKGRVHEAD"), a stock
 * document ("STKDOCHDR"), a picking slip ("ORDPICKSLIPHDR") or a stock take's summary
 * ("STKTAKE"), read from documentDB and shown in a sortable table. Leaves with Status "0".
 */
public class DOCLinesActivity extends MyAppActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private MyAppActivity curActivity;
    private documentDB DOCDB;
    private View EmptyView;
    private TextView MessageEmpty, lblInfo;
    private SortableTableView<String[]> tblLines;

    private DOCHeader DOCHEADER;
    private boolean PARKED = false;
    private STKGRVHEAD GRVHEAD;
    private STKDocHdr STKDOCHDR;
    private ORDPickSlipHdr PICKSLIPHDR;
    private STKSTakeHead STKTAKE;

    void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, intent);
        curActivity.finish();
    }

    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("DOCHEADER") instanceof DOCHeader) DOCHEADER = (DOCHeader) extras.get("DOCHEADER");
            if (extras.containsKey("PARKED")) PARKED = extras.getBoolean("PARKED");
            if (extras.get("STKGRVHEAD") instanceof STKGRVHEAD) GRVHEAD = (STKGRVHEAD) extras.get("STKGRVHEAD");
            if (extras.get("STKDOCHDR") instanceof STKDocHdr) STKDOCHDR = (STKDocHdr) extras.get("STKDOCHDR");
            if (extras.get("ORDPICKSLIPHDR") instanceof ORDPickSlipHdr) PICKSLIPHDR = (ORDPickSlipHdr) extras.get("ORDPICKSLIPHDR");
            if (extras.get("STKTAKE") instanceof STKSTakeHead) STKTAKE = (STKSTakeHead) extras.get("STKTAKE");
        }
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        if (GENESIS.CurrentProfile == null) {
            Out();
        }
    }

    void loadHeader_Controls() {
        ImageView btnOut = findViewById(R.id.btnPower);
        TextView txtHeader = findViewById(R.id.txtHeader);
        btnOut.setOnClickListener(v -> Out());

        String title;
        String info;
        if (DOCHEADER != null) {
            title = (PARKED ? "Parked " : "") + DOCHEADER.TXTP + " <b>" + DOCHEADER.DocNo + "</b>";
            info = "Account: <b>" + DOCHEADER.Account + " [" + DOCHEADER.Name + "]</b><br/>Total: <b>" + Utils.format2Decimal(DOCHEADER.TotalIncl) + "</b>";
        } else if (GRVHEAD != null) {
            title = GRVHEAD.TXTP + " <b>" + GRVHEAD.GRVNO + "</b>";
            info = "Supplier: <b>" + GRVHEAD.Account + " [" + GRVHEAD.Name + "]</b><br/>Total: <b>" + Utils.format2Decimal(GRVHEAD.GRVTOTALINCL) + "</b>";
        } else if (STKDOCHDR != null) {
            title = STKDOCHDR.TxTp + " <b>" + STKDOCHDR.DocNo + "</b>";
            info = "Status: <b>" + STKDOCHDR.Status + "</b>";
        } else if (PICKSLIPHDR != null) {
            title = "Picking Slip <b>" + PICKSLIPHDR.PickSlipNo + "</b>";
            info = "Order: <b>" + PICKSLIPHDR.TxTp + " " + PICKSLIPHDR.DocNo + "</b><br/>Account: <b>" + PICKSLIPHDR.Account + "</b>";
        } else if (STKTAKE != null) {
            title = "Stock Take <b>" + STKTAKE.BatchNo + "</b>";
            info = "Warehouse: <b>" + STKTAKE.WH + "</b><br/>Status: <b>" + STKTAKE.Status + "</b>";
        } else {
            title = "Document Lines";
            info = "";
        }
        txtHeader.setText(Utils.fromHtml(title));
        lblInfo.setText(Utils.fromHtml(info));
    }

    private void ShowRecords(boolean value) {
        MessageEmpty.setText(Utils.fromHtml("No Lines Found!!"));
        tblLines.setVisibility(value ? View.VISIBLE : View.GONE);
        EmptyView.setVisibility(value ? View.GONE : View.VISIBLE);
    }

    private static String Qty(double value) {
        return Utils.formatDecimalSmart(value);
    }

    /**
     * The column titles and the rows of the document's lines.
     */
    private Object[] LoadLines() {
        List<String[]> rows = new ArrayList<>();
        String[] headers;
        if (DOCHEADER != null) {
            headers = new String[]{"Code", "Description", "Qty", "Price", "Total"};
            List<DOCDetails> lines;
            if (PARKED) {
                lines = DOCDB.getParkDOCDetails(DOCHEADER.CO, DOCHEADER.BRANCH, DOCHEADER.TXTP, DOCHEADER.DocNo);
            } else if (DOCHEADER.TXTP.equalsIgnoreCase("DEBSOR") || DOCHEADER.TXTP.equalsIgnoreCase("DEBQOT")) {
                lines = DOCDB.getORDDetails(DOCHEADER.CO, DOCHEADER.BRANCH, DOCHEADER.TXTP, DOCHEADER.DocNo);
            } else {
                lines = DOCDB.getDOCDetails(DOCHEADER.CO, DOCHEADER.BRANCH, DOCHEADER.TXTP, DOCHEADER.DocNo);
            }
            for (DOCDetails d : lines) {
                rows.add(new String[]{d.StockCode, d.Description1, Qty(d.Quantity), Utils.format2Decimal(d.PriceIncl), Utils.format2Decimal(d.LineTotalIncl)});
            }
        } else if (GRVHEAD != null) {
            headers = new String[]{"Code", "Description", "Ordered", "Received", "Price", "Total"};
            for (STKGRVDETL d : DOCDB.getSTKGRVDETLs(GRVHEAD.CO, GRVHEAD.Branch, GRVHEAD.TXTP, GRVHEAD.GRVNO)) {
                rows.add(new String[]{d.STOCKCODE, d.DESCRIPTION1, Qty(d.ORDERQTY), Qty(d.RECVQTY), Utils.format2Decimal(d.RECVPRICE), Utils.format2Decimal(d.RECVTOTALINCL)});
            }
        } else if (STKDOCHDR != null) {
            headers = new String[]{"Code", "Description", "On Hand", "Qty", "Total"};
            for (STKDocDet d : DOCDB.getSTKDocDets(STKDOCHDR.CO, STKDOCHDR.BRANCH, STKDOCHDR.TxTp, STKDOCHDR.DocNo)) {
                rows.add(new String[]{d.StockCode, d.Description1, Qty(d.Onhand), Qty(d.Quantity), Utils.format2Decimal(d.TotalIncl)});
            }
        } else if (PICKSLIPHDR != null) {
            headers = new String[]{"Code", "Description", "Bin", "Ordered", "Picked"};
            for (ORDPickSlipDet d : DOCDB.getORDPickSlipDets(PICKSLIPHDR.CO, PICKSLIPHDR.BRANCH, PICKSLIPHDR.PickSlipNo)) {
                rows.add(new String[]{d.StockCode, d.Description1, d.PickBinLoc, Qty(d.OrdQty), Qty(d.PickQty)});
            }
        } else if (STKTAKE != null) {
            headers = new String[]{"Code", "Description", "On Hand", "Counted", "Variance"};
            for (STKSTakeSummary d : DOCDB.getSTKSTakeSummary(STKTAKE.CO, STKTAKE.BRANCH, STKTAKE.BatchNo)) {
                rows.add(new String[]{d.StockCode, d.Description1, Qty(d.Onhand), Qty(d.TotalCount), Utils.format2Decimal(d.VarTotalIncl)});
            }
        } else {
            headers = new String[]{"Code", "Description", "Qty"};
        }
        return new Object[]{headers, rows};
    }

    @SuppressWarnings("unchecked")
    void RefreshMethod() {
        dlg.StatusView(true, "Loading Lines...");
        Observable.fromCallable(this::LoadLines)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object[] result) {
                        dlg.StatusView(false, "");
                        try {
                            String[] headers = (String[]) result[0];
                            List<String[]> rows = (List<String[]>) result[1];
                            tblLines.setColumnCount(headers.length);
                            tblLines.setHeaderAdapter(new SimpleTableHeaderAdapter(curActivity, headers));
                            tblLines.setDataAdapter(new SimpleTableDataAdapter(curActivity, rows.toArray(new String[0][])));
                            ShowRecords(!rows.isEmpty());
                        } catch (Exception e) {
                            ShowRecords(false);
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_doclines);
        try {
            curActivity = this;
            Binding();
            DOCDB = documentDB.getInstance(curActivity);
            EmptyView = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
            MessageEmpty = findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);
            lblInfo = findViewById(za.co.melsania.standalonetill.R.id.lblInfo);
            tblLines = (SortableTableView<String[]>) findViewById(za.co.melsania.standalonetill.R.id.tblLines);
            INI();
            loadHeader_Controls();
            RefreshMethod();
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onBackPressed() {
        Out();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        try { if (DOCDB != null) DOCDB.close(); } catch (Exception e) { e.fillInStackTrace(); }
        super.onDestroy();
    }
}
