package za.co.melsania.standalonetill.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.views.selects.WeighProductActivity;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Sells a scale item (SCALEITEM "Y", SCALETYPE P or W) from the scan terminal: the item
 * ("STKMaster") is weighed on the scale (WeighProductActivity reads the scale device), priced for
 * the weight as the terminal prices a scanned line, and written to the trolley (my_trolley).
 * Returns Status "0" with a message once the line is in the trolley, so the terminal refreshes.
 */
public class TrolleyScaleActivity extends MyAppActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private MyAppActivity curActivity;
    private LOCAL_SESSION session;
    private hubDB myDB;
    private stockDB STKDB;
    private SQLliteDB sDB;

    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;
    private SysUser curUser;
    private DEBMaster curDebtor;
    private SysSalesRep curRep;
    private SYSWH curWH;
    private SysTxTp curTxTp;
    private SysBranch curBranch;
    private SysCompany curCompany;
    private STKMaster curMaster;
    private String gHSupervisor = "";
    private String TillUser = "";

    private TextView lblWeight, lblTotal;
    /** The net weight read, in kilograms; null before a reading. */
    private Double weight = null;

    /**
     * Leaves without adding a line: RESULT_OK with Status "0".
     */
    void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, intent);
        curActivity.finish();
    }

    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("POSTILL") instanceof POSTillMaster) curPOSTill = (POSTillMaster) extras.get("POSTILL");
            if (extras.get("USERGROUP") instanceof SysUserGroup) curUserGroup = (SysUserGroup) extras.get("USERGROUP");
            if (extras.get("USER") instanceof SysUser) curUser = (SysUser) extras.get("USER");
            if (extras.get("ACCOUNT") instanceof DEBMaster) curDebtor = (DEBMaster) extras.get("ACCOUNT");
            if (extras.get("REP") instanceof SysSalesRep) curRep = (SysSalesRep) extras.get("REP");
            if (extras.get("WH") instanceof SYSWH) curWH = (SYSWH) extras.get("WH");
            if (extras.get("TXTP") instanceof SysTxTp) curTxTp = (SysTxTp) extras.get("TXTP");
            if (extras.get("BRANCH") instanceof SysBranch) curBranch = (SysBranch) extras.get("BRANCH");
            if (extras.get("COMPANY") instanceof SysCompany) curCompany = (SysCompany) extras.get("COMPANY");
            if (extras.get("STKMaster") instanceof STKMaster) curMaster = (STKMaster) extras.get("STKMaster");
            if (extras.containsKey("SUPERVISOR")) gHSupervisor = extras.getString("SUPERVISOR");
            if (extras.containsKey("TILLUSER")) TillUser = extras.getString("TILLUSER");
        }
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }
        if (GENESIS.CurrentProfile == null || curMaster == null || curTxTp == null) {
            Out();
        }
    }

    void loadHeader_Controls() {
        ImageView btnOut = findViewById(R.id.btnPower);
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("<b>Scale Item</b>"));
        btnOut.setOnClickListener(v -> Out());
    }

    void loadMain_Controls() {
        TextView lblItem = findViewById(za.co.melsania.standalonetill.R.id.lblItem);
        lblWeight = findViewById(za.co.melsania.standalonetill.R.id.lblWeight);
        lblTotal = findViewById(za.co.melsania.standalonetill.R.id.lblTotal);
        Button btnWeigh = findViewById(za.co.melsania.standalonetill.R.id.btnWeigh);
        Button btnOk = findViewById(za.co.melsania.standalonetill.R.id.btnOk);

        lblItem.setText(Utils.fromHtml("<b>" + TextUtils.htmlEncode(curMaster.DESCRIPTION1) + "</b><br/>" + TextUtils.htmlEncode(curMaster.STOCKCODE)
                + "<br/>Price: <b>" + Utils.format2Decimal(curMaster.DEFAULT_INCL) + "</b> /kg"));
        ShowWeight();

        btnWeigh.setOnClickListener(v -> Weigh());
        btnOk.setOnClickListener(v -> {
            if (weight == null || weight <= 0) {
                dlg.ErrorDialog("Weigh the item first.");
                return;
            }
            AddToTrolley(weight);
        });

        Weigh();
    }

    private void ShowWeight() {
        if (weight == null) {
            lblWeight.setText(Utils.fromHtml("Weight: <b>--</b>"));
            lblTotal.setText("");
        } else {
            lblWeight.setText(Utils.fromHtml("Weight: <b>" + Utils.formatWeight(weight) + " kg</b>"));
            lblTotal.setText(Utils.fromHtml("Total: <b>" + Utils.format2Decimal(weight * curMaster.DEFAULT_INCL) + "</b>"));
        }
    }

    /**
     * Reads the scale through the weighing screen; its result comes back to weighActivity.
     */
    void Weigh() {
        weighActivity.launch(new Intent(curActivity, WeighProductActivity.class));
    }

    protected final ActivityResultLauncher<Intent> weighActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                    return;
                }
                Bundle extras = result.getData().getExtras();
                if (extras == null || !"0".equals(extras.getString("Status")) || !extras.containsKey("NET_WEIGHT")) {
                    return;
                }
                double net = extras.getDouble("NET_WEIGHT");
                // The trolley sells by the kilogram: a reading in grams is converted.
                if ("G".equalsIgnoreCase(extras.getString("WEIGHT_TYPE", "KG"))) {
                    net = net / 1000d;
                }
                if (net <= 0) {
                    dlg.ErrorDialog("The scale shows no weight. Place the item on the scale and weigh again.");
                    return;
                }
                weight = net;
                ShowWeight();
            });

    /**
     * Prices a line of the weighed quantity as the terminal prices a scanned item and writes it
     * to the trolley.
     */
    void AddToTrolley(final double quantity) {
        final String VATIndicator = (curDebtor != null && !curDebtor.VATIndicator.isEmpty()) ? curDebtor.VATIndicator : session.VATINDICATOR;
        String pricecode = Utils.Number_Map_String(GENESIS.BR_Param, 6);
        if (pricecode.isEmpty()) pricecode = "01";
        final String PRICECODE = session.ACCOUNT_PRICECODE.isEmpty() ? pricecode : session.ACCOUNT_PRICECODE;

        dlg.StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    try {
                        TrolleyItem item = Utils.GetTrolleyItem(myDB, curMaster, Utils.Number_Map_String(GENESIS.CO_Param, 3), VATIndicator, curTxTp.TxTp, quantity);
                        item.Quantity = quantity;
                        item.PriceCode = PRICECODE;
                        item.OldIncl = curMaster.DEFAULT_INCL;
                        item.OldExcl = curMaster.DEFAULT_EXCL;
                        item.Incl01 = curMaster.DEFAULT_INCL;
                        item.Excl01 = curMaster.DEFAULT_EXCL;
                        if (curWH != null && !curWH.WH.isEmpty()) {
                            item.WH = curWH.WH;
                        }
                        GENESIS.LoadStockPrice(curActivity, myDB, STKDB, item, curDebtor);
                        item.Quantity = quantity;
                        TILL_UTIL.Revalue_MultiContractLines(sDB, item, "I");
                        TILL_UTIL.UpdatePricing(sDB, item, VATIndicator);
                        TILL_UTIL.CalculatePrice(item);
                        Utils.CalculateLineTotal_LITE(item);
                        if (curRep != null) {
                            item.SalesRep = curRep.RepCode;
                        }
                        sDB.updateTrolleyItem(item, true, true);
                        results.put(0, "0");
                        results.put(1, Utils.formatWeight(quantity) + " kg " + curMaster.DESCRIPTION1 + " added.");
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        results.put(0, "E-0006");
                        results.put(1, UserMessage.friendly(e));
                    }
                    return results;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> results) {
                        dlg.StatusView(false, "");
                        if (!Utils.Number_Map_String(results, 0).equalsIgnoreCase("0")) {
                            dlg.ErrorDialog(Utils.Number_Map_String(results, 1));
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("Status", "0");
                        intent.putExtra("Message", "");
                        curActivity.setResult(Activity.RESULT_OK, intent);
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
        setContentView(za.co.melsania.standalonetill.R.layout.activity_trolley_scale);
        try {
            curActivity = this;
            Binding();
            session = new LOCAL_SESSION(curActivity);
            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            sDB = SQLliteDB.getInstance(curActivity);
            INI();
            if (curMaster == null || curTxTp == null) {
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
        try { if (STKDB != null) STKDB.close(); } catch (Exception e) { e.fillInStackTrace(); }
        try { if (sDB != null) sDB.close(); } catch (Exception e) { e.fillInStackTrace(); }
        super.onDestroy();
    }
}
