package za.co.melsania.standalonetill.views.ui.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPTxan;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.componets.tableview.SortableTableView;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableDataAdapter;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableHeaderAdapter;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * The transactions of one account, as GLTxansActivity shows a GL account's: the debtor
 * ("DEBMASTER"), creditor ("CRDMASTER") or VIP member ("VIPMEMBER") passed by the debtors,
 * creditors and VIP members lists. Debtor and creditor transactions are chosen by period (the
 * last 12 accounting periods) and keyword; VIP points by keyword. The table shows the debits,
 * credits and the balance. Leaves with Status "0".
 */
public class AccountTxansActivity extends MyAppActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private View EmptyView;
    private TextView MessageEmpty;
    TextView lblBalance, lblDebit, lblCredit;
    private Spinner spFromAP, spToAP;
    private SortableTableView<String[]> tblTxans;
    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAppActivity curActivity;
    private accountDB ACCDB;
    private String query;
    private DEBMaster DEBMASTER;
    private CRDMaster CRDMASTER;
    private VIPMember VIPMEMBER;
    int FromAP = 0;
    int ToAP = 0;
    boolean load_done = false;

    /**
     * Returns RESULT_OK with Status "0" to the caller.
     */
    void Out() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, returnIntent);
        curActivity.finish();
    }

    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("WORD")) {
                query = extras.getString("WORD");
            }
            if (extras.containsKey("DEBMASTER")) {
                DEBMASTER = (DEBMaster) extras.get("DEBMASTER");
            }
            if (extras.containsKey("CRDMASTER")) {
                CRDMASTER = (CRDMaster) extras.get("CRDMASTER");
            }
            if (extras.containsKey("VIPMEMBER")) {
                VIPMEMBER = (VIPMember) extras.get("VIPMEMBER");
            }
        }
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        // Without a profile or an account there is nothing to show.
        if (GENESIS.CurrentProfile == null || (DEBMASTER == null && CRDMASTER == null && VIPMEMBER == null)) {
            Out();
        }
    }

    void loadHeader_Controls() {
        ImageView bback = findViewById(R.id.btnPower);
        TextView txtHeader = findViewById(R.id.txtHeader);
        if (DEBMASTER != null)
            txtHeader.setText(Utils.fromHtml("<b>" + DEBMASTER.Name + " [" + DEBMASTER.Account + "]'s Transactions</b>"));
        else if (CRDMASTER != null)
            txtHeader.setText(Utils.fromHtml("<b>" + CRDMASTER.Name + " [" + CRDMASTER.Account + "]'s Transactions</b>"));
        else if (VIPMEMBER != null)
            txtHeader.setText(Utils.fromHtml("<b>" + VIPMEMBER.Name + " [" + VIPMEMBER.VIPNo + "]'s Points</b>"));
        else
            txtHeader.setText(Utils.fromHtml("<b>Transactions</b>"));
        bback.setOnClickListener(v -> Out());
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
        MessageEmpty = findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);
    }

    private void ShowRecords(boolean value) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (value) {
            tblTxans.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            tblTxans.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    void loadMain_Controls() {
        edtWords = findViewById(za.co.melsania.standalonetill.R.id.edtWords);
        lblBalance = findViewById(za.co.melsania.standalonetill.R.id.lblBalance);
        lblDebit = findViewById(za.co.melsania.standalonetill.R.id.lblDebit);
        lblCredit = findViewById(za.co.melsania.standalonetill.R.id.lblCredit);
        swipeRefreshLayout = findViewById(za.co.melsania.standalonetill.R.id.swiperefresh);
        tblTxans = (SortableTableView<String[]>) findViewById(za.co.melsania.standalonetill.R.id.tblTxans);
        spToAP = findViewById(za.co.melsania.standalonetill.R.id.spToAP);
        spFromAP = findViewById(za.co.melsania.standalonetill.R.id.spFromAP);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(false);
        });

        edtWords.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // load_done is still false here, so this refresh returns early.
        edtWords.setText(query);
        edtWords.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> args) {
                        String status = Utils.Number_Map_String(args, 0);
                        String message = Utils.Number_Map_String(args, 1);
                        String word = Utils.Number_Map_String(args, 2);
                        if (status.equalsIgnoreCase("0")) {
                            edtWords.setText(word);
                            RefreshMethod(false);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });
        edtWords.requestFocus();

        // The last 12 accounting periods, newest first; the number leads each label.
        List<String> PeriodsList = new ArrayList<>();
        int Inc = 0;
        for (int i = 0; i < 12; i++) {
            Date APDATE = Utils.IncrementMonth(new Date(), Inc);
            PeriodsList.add(Utils.String2Int(GENESIS.APFormat.format(APDATE)) + " - " + GENESIS.APStringFormat.format(APDATE));
            Inc = Inc - 1;
        }
        ArrayAdapter<String> APAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, PeriodsList);
        APAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFromAP.setAdapter(APAdapter);
        spToAP.setAdapter(APAdapter);
        AdapterView.OnItemSelectedListener onPeriod = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RefreshMethod(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spToAP.setOnItemSelectedListener(onPeriod);
        spFromAP.setOnItemSelectedListener(onPeriod);
        // VIP points carry no period.
        if (VIPMEMBER != null && DEBMASTER == null && CRDMASTER == null) {
            spFromAP.setVisibility(View.GONE);
            spToAP.setVisibility(View.GONE);
        }
        RefreshMethod(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_account_txans);
        try {
            curActivity = this;
            ACCDB = accountDB.getInstance(curActivity);
            Binding();
            INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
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
        try {
            if (ACCDB != null) {
                ACCDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        super.onDestroy();
    }

    private String Money(double value, int color) {
        return "<font color='" + Utils.getColorHex(curActivity, color) + "'><b>" + Utils.format2Decimal(value) + "</b></font>";
    }

    /**
     * One row of the table from a transaction; on a phone the details collapse into one cell.
     */
    private String[] Row(String TranDate, int AP, String TxTp, String DocNo, String Reference, String Details, double Debit, double Credit) {
        String debit = Money(Debit, za.co.melsania.standalonetill.R.color.colorRed);
        String credit = Money(Credit, za.co.melsania.standalonetill.R.color.colorGreen);
        if (!GENESIS.IS_TABLET) {
            String details = "Tran. Date: <b>" + TranDate + "</b><br/>" +
                    (AP > 0 ? "AP: <b>" + AP + "</b><br/>" : "") +
                    "TxTp: <b>" + TxTp + "</b><br/>" +
                    "Doc No: <b>" + DocNo + "</b><br/>" +
                    "Reference: <b>" + Reference + "</b><br/>" +
                    "Details: <b>" + Details + "</b>";
            return new String[]{details, debit, credit};
        }
        return new String[]{TranDate, AP > 0 ? String.valueOf(AP) : "", TxTp, DocNo, Reference, Details, debit, credit};
    }

    private void RefreshMethod(boolean Continue) {
        if (query == null) {
            query = "";
        }
        if ((!load_done) && (!Continue)) {
            return;
        }
        FromAP = spFromAP.getSelectedItem() != null
                ? Utils.String2Int(Utils.StripCode(spFromAP.getSelectedItem().toString()))
                : Utils.String2Int(GENESIS.APFormat.format(new Date()));
        ToAP = spToAP.getSelectedItem() != null
                ? Utils.String2Int(Utils.StripCode(spToAP.getSelectedItem().toString()))
                : Utils.String2Int(GENESIS.APFormat.format(new Date()));
        // The periods may be chosen either way round.
        final int minAP = Math.min(FromAP, ToAP);
        final int maxAP = Math.max(FromAP, ToAP);
        final String CO = GENESIS.CurrentProfile.CO;
        final String word = query;

        dlg.StatusView(true, "Loading Records...");
        // Each row carries the debit and credit as numbers in the last two places; the table gets
        // the rows without them.
        Observable.fromCallable(() -> {
                    List<Object[]> rows = new ArrayList<>();
                    if (DEBMASTER != null) {
                        for (DEBTxan t : ACCDB.searchDEBTxans(true, CO, DEBMASTER.Account, new String[]{}, word, minAP, maxAP, 0, 0)) {
                            double debit = t.DrCr.equalsIgnoreCase("D") ? t.Amount : 0;
                            double credit = t.DrCr.equalsIgnoreCase("D") ? 0 : t.Amount;
                            rows.add(new Object[]{Row(t.TranDate, t.AP, t.TxTp, t.DocNo, t.Reference, t.Details, debit, credit), debit, credit});
                        }
                    } else if (CRDMASTER != null) {
                        for (CRDTxan t : ACCDB.searchCRDTxans(true, CO, CRDMASTER.Account, new String[]{}, word, minAP, maxAP, 0, 0)) {
                            double debit = t.DrCr.equalsIgnoreCase("D") ? t.Amount : 0;
                            double credit = t.DrCr.equalsIgnoreCase("D") ? 0 : t.Amount;
                            rows.add(new Object[]{Row(t.TranDate, t.AP, t.TxTp, t.DocNo, t.Reference, t.Details, debit, credit), debit, credit});
                        }
                    } else if (VIPMEMBER != null) {
                        for (VIPTxan t : ACCDB.searchVIPTxans(true, CO, String.valueOf(VIPMEMBER.VIPNo), new String[]{}, word, 0, 0)) {
                            double debit = t.DrCr.equalsIgnoreCase("D") ? t.Points : 0;
                            double credit = t.DrCr.equalsIgnoreCase("D") ? 0 : t.Points;
                            rows.add(new Object[]{Row(t.TranDate, 0, t.TxTp, t.DocNo, t.Reference, t.Details, debit, credit), debit, credit});
                        }
                    }
                    return rows;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Object[]>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<Object[]> rows) {
                        dlg.StatusView(false, "");
                        try {
                            load_done = true;
                            String[] HEADERS = GENESIS.IS_TABLET
                                    ? new String[]{"Tran Date", "AP", "TxTp", "Doc No", "Reference", "Details", "Debit", "Credit"}
                                    : new String[]{"Details", "Debit", "Credit"};
                            String[][] DATA = new String[rows.size()][];
                            double totalDebit = 0;
                            double totalCredit = 0;
                            for (int i = 0; i < rows.size(); i++) {
                                DATA[i] = (String[]) rows.get(i)[0];
                                totalDebit += (double) rows.get(i)[1];
                                totalCredit += (double) rows.get(i)[2];
                            }
                            tblTxans.setColumnCount(HEADERS.length);
                            tblTxans.setHeaderAdapter(new SimpleTableHeaderAdapter(curActivity, HEADERS));
                            tblTxans.setDataAdapter(new SimpleTableDataAdapter(curActivity, DATA));

                            // A creditor's balance is what is owed to it; a debtor's and a VIP
                            // member's are debits less credits.
                            double dblBalance = (CRDMASTER != null && DEBMASTER == null)
                                    ? totalCredit - totalDebit
                                    : totalDebit - totalCredit;
                            lblBalance.setText(Utils.fromHtml("Balance<br><h2>" + Utils.format2Decimal(dblBalance) + "</h2>"));
                            lblDebit.setText(Utils.fromHtml("Debit<br><h2>" + Money(totalDebit, za.co.melsania.standalonetill.R.color.colorRed) + "</h2>"));
                            lblCredit.setText(Utils.fromHtml("Credit<br><h2>" + Money(totalCredit, za.co.melsania.standalonetill.R.color.colorGreen) + "</h2>"));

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
}
