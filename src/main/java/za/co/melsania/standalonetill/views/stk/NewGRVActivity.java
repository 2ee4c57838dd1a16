package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * The GRV header ("HEADER", a STKGRVHEAD; "TXTP" the SysTxTp it is for): the supplier's invoice
 * number, reference, invoice date and invoice totals. A header without a GRV number (manual GRV
 * from the main screen) is created through DocumentUtil.SaveGRV and made the open GRV, and the
 * result asks the caller to open the GRV terminal (OPENGRV); an existing header (GRV terminal
 * menu) is updated. With "VALIDATE_LINES" (the default) the invoice total must agree with the
 * lines already received within the GRV tolerance (stock parameter 105), as authorising checks.
 */
public class NewGRVActivity extends MyAppActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private MyAppActivity curActivity;
    private hubDB myDB;
    private documentDB DOCDB;
    private stockDB STKDB;
    private accountDB ACCDB;
    private LOCAL_SESSION session;
    private STKGRVHEAD HEADER;
    private SysTxTp TXTP;
    private boolean VALIDATE_LINES = true;
    private TextInputEditText txtDocNo, txtReference, txtDocDate, txtTotalIncl, txtTax;

    /**
     * Leaves without saving: RESULT_OK with Status "0".
     */
    void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        curActivity.setResult(RESULT_OK, intent);
        curActivity.finish();
    }

    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("HEADER")) {
                HEADER = (STKGRVHEAD) extras.get("HEADER");
            }
            if (extras.containsKey("TXTP")) {
                TXTP = (SysTxTp) extras.get("TXTP");
            }
            if (extras.containsKey("VALIDATE_LINES")) {
                VALIDATE_LINES = extras.getBoolean("VALIDATE_LINES");
            }
        }
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        if (GENESIS.CurrentProfile == null || HEADER == null) {
            Out();
            return;
        }
        if (HEADER.TXTP.isEmpty() && TXTP != null) {
            HEADER.TXTP = TXTP.TxTp;
        }
        if (HEADER.DOCDATE.isEmpty()) {
            HEADER.DOCDATE = GENESIS.dateFormat.format(new Date());
        }
    }

    void loadHeader_Controls() {
        ImageView btnOut = findViewById(R.id.btnPower);
        TextView txtHeader = findViewById(R.id.txtHeader);
        String title = (TXTP != null && !TXTP.TxTpDesc.isEmpty()) ? TXTP.TxTpDesc : "GRV";
        txtHeader.setText(Utils.fromHtml("<b>" + title + "</b>" + (HEADER.GRVNO.isEmpty() ? "" : " No. <b>" + HEADER.GRVNO + "</b>")));
        btnOut.setOnClickListener(v -> Out());
    }

    void loadMain_Controls() {
        TextView lblAccount = findViewById(za.co.melsania.standalonetill.R.id.lblAccount);
        TextView lblLines = findViewById(za.co.melsania.standalonetill.R.id.lblLines);
        txtDocNo = findViewById(za.co.melsania.standalonetill.R.id.txtDocNo);
        txtReference = findViewById(za.co.melsania.standalonetill.R.id.txtReference);
        txtDocDate = findViewById(za.co.melsania.standalonetill.R.id.txtDocDate);
        txtTotalIncl = findViewById(za.co.melsania.standalonetill.R.id.txtTotalIncl);
        txtTax = findViewById(za.co.melsania.standalonetill.R.id.txtTax);
        Button btnOk = findViewById(za.co.melsania.standalonetill.R.id.btnOk);

        lblAccount.setText(Utils.fromHtml("Supplier: <b>" + HEADER.Account + " [" + HEADER.Name + "]</b>"
                + (HEADER.WH.isEmpty() ? "" : "<br/>Warehouse: <b>" + HEADER.WH + "</b>")));
        lblLines.setText(Utils.fromHtml(HEADER.GRVNO.isEmpty() ? ""
                : "Received: <b>" + Utils.format2Decimal(HEADER.GRVTOTALINCL) + "</b> Incl."));

        txtDocNo.setText(HEADER.DocNo);
        txtReference.setText(HEADER.DOCREFERENCE);
        txtDocDate.setText(HEADER.DOCDATE);
        txtTotalIncl.setText(Utils.format2Decimal(HEADER.DOCTOTALINCL));
        txtTax.setText(Utils.format2Decimal(HEADER.DOCTAX));

        txtDocDate.setFocusable(false);
        txtDocDate.setOnClickListener(v -> {
            Date current;
            try {
                current = GENESIS.dateFormat.parse(Objects.requireNonNull(txtDocDate.getText()).toString());
            } catch (Exception e) {
                current = new Date();
            }
            Utils.OpenDatePicker(curActivity, "Invoice Date", "", current, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> data) {
                    if (Utils.Number_Map_String(data, 0).equalsIgnoreCase("0")) {
                        txtDocDate.setText(Utils.Number_Map_String(data, 2));
                    } else {
                        dlg.ErrorDialog(Utils.Number_Map_String(data, 1));
                    }
                }

                @Override
                public void onActionError(Throwable e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
        });
        NumberEntry(txtTotalIncl, "Invoice Total (Incl.)");
        NumberEntry(txtTax, "Invoice VAT");

        btnOk.setOnClickListener(v -> Save());
    }

    void NumberEntry(TextInputEditText field, String title) {
        field.setFocusable(false);
        field.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, title, true,
                Utils.String2Double(Objects.requireNonNull(field.getText()).toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        if (Utils.Number_Map_String(data, 0).equalsIgnoreCase("0")) {
                            field.setText(Utils.format2Decimal(Utils.String2Double(Utils.Number_Map_String(data, 2))));
                        } else {
                            dlg.ErrorDialog(Utils.Number_Map_String(data, 1));
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }));
    }

    /**
     * Checks the form, then creates or updates the header in the background.
     */
    void Save() {
        String docNo = Objects.requireNonNull(txtDocNo.getText()).toString().trim();
        String reference = Objects.requireNonNull(txtReference.getText()).toString().trim();
        String docDate = Objects.requireNonNull(txtDocDate.getText()).toString().trim();
        double totalIncl = Utils.String2Double(Objects.requireNonNull(txtTotalIncl.getText()).toString());
        double tax = Utils.String2Double(Objects.requireNonNull(txtTax.getText()).toString());

        // A receiving needs the supplier's invoice number; a return does not.
        if (docNo.isEmpty() && !HEADER.TXTP.equalsIgnoreCase("STKRTD")) {
            dlg.ErrorDialog("Please enter the supplier's invoice number.");
            return;
        }
        if (docDate.isEmpty()) {
            dlg.ErrorDialog("Please select the invoice date.");
            return;
        }
        if (tax > totalIncl) {
            dlg.ErrorDialog("The VAT cannot be more than the invoice total.");
            return;
        }
        if (VALIDATE_LINES && !HEADER.GRVNO.isEmpty() && HEADER.GRVTOTALINCL != 0 && !HEADER.TXTP.equalsIgnoreCase("STKRTD")) {
            double variance = Math.abs(Utils.sg_RoundTo(totalIncl - HEADER.GRVTOTALINCL, 2));
            double variance_perc = Utils.sg_RoundTo(variance / HEADER.GRVTOTALINCL * 100, 2);
            double variance_max = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 105));
            if (variance_perc > variance_max) {
                dlg.ErrorDialog("Invoice Total Outside Tolerance<br/><br/>GRV Received :<b>"
                        + Utils.format2Decimal(HEADER.GRVTOTALINCL) + "</b><br/>Invoice Total :<b>"
                        + Utils.format2Decimal(totalIncl) + "</b><br/>Variance % :<b>"
                        + Utils.format2Decimal(variance_perc) + "</b><br/>Tolerance % :<b>"
                        + Utils.format2Decimal(variance_max) + "</b>");
                return;
            }
        }

        HEADER.DocNo = docNo;
        HEADER.DOCREFERENCE = reference;
        HEADER.DOCDATE = docDate;
        HEADER.DUEDATE = HEADER.INVDATE = HEADER.DOCDATE;
        HEADER.DOCTOTALINCL = totalIncl;
        HEADER.DOCTAX = tax;
        HEADER.DOCTOTALEXCL = Utils.sg_RoundTo(totalIncl - tax, 2);
        HEADER.INVTOTAL = totalIncl;
        HEADER.INVTAX = tax;

        final boolean is_new = HEADER.GRVNO.isEmpty();
        dlg.StatusView(true, "Saving...");
        Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    if (HEADER.GRVNO.isEmpty()) {
                        // The supplier is read with the header's own company and branch, before
                        // they become the profile's.
                        CRDMaster supplier = ACCDB.getCRDMaster(HEADER.CO, HEADER.Branch, HEADER.Account, 0);
                        if (HEADER.CREATEDATE.isEmpty()) {
                            HEADER.CREATEDATE = GENESIS.dateFormat.format(new Date());
                            HEADER.CREATETIME = GENESIS.timeFormat.format(new Date());
                            HEADER.CREATEUSER = session.USERCODE;
                            HEADER.CREATEMACID = GENESIS.DEVICE_ID;
                        }
                        if (HEADER.GRVDATE.isEmpty()) {
                            HEADER.GRVDATE = GENESIS.dateFormat.format(new Date());
                            HEADER.GRVSTATUS = "O";
                        }
                        HEADER.CO = GENESIS.CurrentProfile.CO;
                        HEADER.Branch = GENESIS.CurrentProfile.BRANCH;
                        List<STKGRVDETL> details = new ArrayList<>();
                        result = new DocumentUtil().SaveGRV(myDB, DOCDB, STKDB, ACCDB, supplier,
                                GENESIS.TILL_PROFILE.TillNo, HEADER, details, session.USERCODE, Utils.String2Int(session.TILLNO));
                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0") && HEADER.GRVNO.isEmpty()) {
                            HEADER.GRVNO = Utils.Number_Map_String(result, 2);
                        }
                    } else if (DOCDB.updateSTKGRVHEAD(HEADER, false)) {
                        result.put(0, "0");
                        result.put(1, "");
                    } else {
                        result.put(0, "1");
                        result.put(1, "Failed To Save The GRV Header!");
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> result) {
                        dlg.StatusView(false, "");
                        if (!Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                            dlg.ErrorDialog(UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                            return;
                        }
                        // The saved header becomes the open GRV the terminal reloads.
                        SharedPreferences settings = curActivity.getSharedPreferences(curActivity.getString(za.co.melsania.standalonetill.R.string.app_name), 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("GRV_NO", HEADER.GRVNO);
                        editor.putString("GRV_TXTP", HEADER.TXTP);
                        editor.putString("PROCESS_TYPE", "GRV");
                        editor.apply();

                        Intent intent = new Intent();
                        intent.putExtra("Status", "0");
                        intent.putExtra("Message", "");
                        // Only a new header asks the main screen to open the GRV terminal.
                        if (is_new) {
                            intent.putExtra("OPENGRV", true);
                        }
                        curActivity.setResult(RESULT_OK, intent);
                        curActivity.finish();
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_new_grv);
        try {
            curActivity = this;
            myDB = hubDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            Binding();
            session = new LOCAL_SESSION(curActivity);
            INI();
            if (HEADER == null) {
                return;
            }
            loadHeader_Controls();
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
        try { if (myDB != null) myDB.close(); } catch (Exception e) { e.fillInStackTrace(); }
        try { if (DOCDB != null) DOCDB.close(); } catch (Exception e) { e.fillInStackTrace(); }
        try { if (STKDB != null) STKDB.close(); } catch (Exception e) { e.fillInStackTrace(); }
        try { if (ACCDB != null) ACCDB.close(); } catch (Exception e) { e.fillInStackTrace(); }
        super.onDestroy();
    }
}
