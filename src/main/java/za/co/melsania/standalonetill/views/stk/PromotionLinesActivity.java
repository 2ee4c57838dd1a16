package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.CheckItem;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKVARIANT;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.PROMO_VARIANT_PRICEItemAdapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerPromoComboAdapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerPromoContractAdapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerPromoVariantAdapter;
import za.co.melsania.standalonetill.views.widgets.STKCprDetItemAdapter;

/**
 * Activity that maintains promotion lines for a contract header (CPRHDR), a combo header
 * (COMBOHDR) or a variant promotion header (VARHDR). Stock items and variants come back to it
 * through launchActivity.
 */
public class PromotionLinesActivity extends MyAppActivity {
    private PROMO_COMBO_HDR COMBOHDR;
    private STKCPRHDR CPRHDR;
    private View EmptyView;
    private TextView MessageEmpty;
    private stockDB STKDB;
    private PROMO_VARIANT_HDR VARHDR;
    private MyAppActivity curActivity;
    GenesisDialog dialogEdit;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    hubDB myDB;
    private RecyclerPromoContractAdapter objAdapter_CPR;
    private RecyclerPromoComboAdapter objAdapter_Combo;
    private RecyclerPromoVariantAdapter objAdapter_VAR;
    private SQLliteDB sDB;
    private LOCAL_SESSION session;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView txtFooter;
    TextInputEditText txtFreeStockCode;
    TextView txtHeader;
    private FloatingActionMenu vwActions;
    private LinearLayout vwPager;
    /**
     * Holds the background lookups started while handling results.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The current search text. It appears in the titles of the existing-lines dialogs.
     */
    private String query = "";
    private int last_page = 1;
    private final int pagemax = 10;

    /**
     * Handles results of activities started through this launcher. Depending on the keys returned,
     * it opens or creates contract, combo or variant promotion lines, or passes a status back up.
     */
    protected final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Results other than RESULT_OK, or results with no data, are ignored.
                            if (result.getResultCode() == RESULT_OK) {
                                Intent data = result.getData();
                                if (data != null) {
                                    Bundle b = data.getExtras();
                                    String status, mgs;
                                    if (b != null) {
                                        // Defaults, so that a missing key behaves like an empty
                                        // status or message.
                                        status = "";
                                        mgs = "";

                                        if (b.containsKey("Status"))
                                            status = b.getString("Status");
                                        if (b.containsKey("Message"))
                                            mgs = b.getString("Message");
                                        // Checked after "Message", so when a result carries both
                                        // keys the "MSG" text is the one shown.
                                        if (b.containsKey("MSG"))
                                            mgs = b.getString("MSG");
                                    } else {
                                        // With no extras the status is empty, which matches no
                                        // case below.
                                        status = "";
                                        mgs = "";
                                    }
                                    // Only the statuses "0", "1" and "XX" are acted on. Any other
                                    // status, including the empty default, does nothing.
                                    // requireNonNull throws if a "Status" key was present with a
                                    // null value.
                                    switch (Objects.requireNonNull(status).trim()) {
                                        case "0":

                                            // The success message is shown only when non-empty.
                                            // The picked-item keys below are handled either way.
                                            if (!Objects.requireNonNull(mgs).isEmpty()) {
                                                dlg.SuccessDialog(mgs);
                                            }

                                            // Only one of STKMASTER, STKMASTERS, STKVARIANT and
                                            // STKSTKVARIANTS is handled per result, tested in that
                                            // order.
                                            if (b.containsKey("STKMASTER")) {
                                                STKMaster master = (STKMaster) b.get("STKMASTER");
                                                if (master != null) {
                                                    // While the edit dialog is open, a picked stock item
                                                    // only fills its free-stock code field. No promotion
                                                    // line is created or edited in that case.
                                                    if (dialogEdit != null && dialogEdit.isShowing() && txtFreeStockCode != null) {
                                                        // The link code takes precedence. The stock code is
                                                        // used only when the link code is empty.
                                                        if (master.LINKCODE.isEmpty())
                                                            txtFreeStockCode.setText(master.STOCKCODE);
                                                        else
                                                            txtFreeStockCode.setText(master.LINKCODE);
                                                    } else {
                                                        // The contract header is tested before the combo
                                                        // header. If both were set, the contract path wins
                                                        // and the combo path is never reached.
                                                        if (CPRHDR != null) {
                                                            // A stock item with no positive excl. last cost goes
                                                            // to ValidateCostCPR and does not reach the line
                                                            // editor from here. A cost of exactly zero counts as
                                                            // missing.
                                                            if (master.LastCostExcl <= 0) {
                                                                ValidateCostCPR(master);
                                                            } else {
                                                                // A contract can hold several lines for the same
                                                                // stock item, so existing lines are listed to pick
                                                                // from instead of one being edited straight away.
                                                                List<STKCprDet> items = STKDB.getPROMO_CONTRACT_PRICE(CPRHDR.CO, CPRHDR.Branch, CPRHDR.CPRNO, master.STOCKCODE, master.LINKCODE);

                                                                if (!items.isEmpty()) {
                                                                    GenesisDialog dialog = new GenesisDialog(curActivity, 17);
                                                                    dialog.setContentView(R.layout.dialog_list_add);
                                                                    TextView lblTitle = dialog.findViewById(R.id.title);
                                                                    ListView lstSales = dialog.findViewById(R.id.lstResults);

                                                                    Button btnAddItem = dialog.findViewById(R.id.btnNewItem);
                                                                    ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                                                                    btnClose.setOnClickListener(view -> dialog.dismiss());
                                                                    btnAddItem.setText("New Promotion Line");


                                                                    STKCprDetItemAdapter adapter_items = new STKCprDetItemAdapter(curActivity, items);
                                                                    lstSales.setAdapter(adapter_items);
                                                                    adapter_items.setOnBtnClickListener((v, i) -> {
                                                                        try {
                                                                            // i is the row position in items, the same list
                                                                            // handed to the adapter.
                                                                            STKCprDet obj = items.get(i);
                                                                            if (obj != null) {
                                                                                // Rows with an empty stock code are not opened for
                                                                                // edit.
                                                                                if (!obj.STOCKCODE.isEmpty()) {
                                                                                    EditCPR(obj);
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            // A failing row lookup or edit is swallowed, and the
                                                                            // dialog stays open.
                                                                            e.fillInStackTrace();
                                                                        }
                                                                    });

                                                                    btnAddItem.setOnClickListener(view -> {

                                                                        // New contract lines start with a quantity band of 1
                                                                        // to 99999, no free quantity and a FREEPER of 1.00.
                                                                        // Prices come from the item's default incl and excl
                                                                        // prices, and the last, average and buy cost pairs
                                                                        // are copied from the master.
                                                                        STKCprDet obj = new STKCprDet();
                                                                        obj.CO = CPRHDR.CO;
                                                                        obj.Branch = CPRHDR.Branch;
                                                                        obj.CPRNO = CPRHDR.CPRNO;
                                                                        obj.STOCKCODE = master.STOCKCODE;
                                                                        obj.LINKCODE = master.LINKCODE;
                                                                        obj.DESCRIPTION1 = master.DESCRIPTION1;
                                                                        obj.FROMQTY = 1;
                                                                        obj.TOQTY = 99999;
                                                                        obj.FREEQTY = 0;
                                                                        obj.FREEPER = 1.00d;
                                                                        obj.PRICEINCL = master.DEFAULT_INCL;
                                                                        obj.PRICEEXCL = master.DEFAULT_EXCL;
                                                                        obj.LastCostIncl = master.LastCostIncl;
                                                                        obj.LASTCOSTEXCL = master.LastCostExcl;
                                                                        obj.AvgCostIncl = master.AvgCostIncl;
                                                                        obj.AVGCOSTEXCL = master.AvgCostExcl;
                                                                        obj.BuyCostIncl = master.BuyCostIncl;
                                                                        obj.BUYCOSTEXCL = master.BuyCostExcl;
                                                                        obj.PRCODE = master.PRICECODE;
                                                                        obj.VATCode = master.VATCODE;
                                                                        obj.Units = master.UNITS;

                                                                        EditCPR(obj);
                                                                    });

                                                                    // The title shows the current search query, not the
                                                                    // picked stock item.
                                                                    lblTitle.setText(Utils.fromHtml("Stocks: <b>" + query + "</b>"));
                                                                    dlg.StatusView(false, "");
                                                                    // The busy status is cleared before the dialog
                                                                    // shows, and focus is then requested on the search
                                                                    // field.
                                                                    dialog.show();
                                                                    edtWords.requestFocus();
                                                                } else {
                                                                    // No existing lines for this item, so a new line
                                                                    // with the same defaults as above goes straight to
                                                                    // the editor.
                                                                    STKCprDet obj = new STKCprDet();
                                                                    obj.CO = CPRHDR.CO;
                                                                    obj.Branch = CPRHDR.Branch;
                                                                    obj.CPRNO = CPRHDR.CPRNO;
                                                                    obj.STOCKCODE = master.STOCKCODE;
                                                                    obj.LINKCODE = master.LINKCODE;
                                                                    obj.DESCRIPTION1 = master.DESCRIPTION1;
                                                                    obj.FROMQTY = 1;
                                                                    obj.TOQTY = 99999;
                                                                    obj.FREEQTY = 0;
                                                                    obj.FREEPER = 1.00d;
                                                                    obj.PRICEINCL = master.DEFAULT_INCL;
                                                                    obj.PRICEEXCL = master.DEFAULT_EXCL;
                                                                    obj.LastCostIncl = master.LastCostIncl;
                                                                    obj.LASTCOSTEXCL = master.LastCostExcl;
                                                                    obj.AvgCostIncl = master.AvgCostIncl;
                                                                    obj.AVGCOSTEXCL = master.AvgCostExcl;
                                                                    obj.BuyCostIncl = master.BuyCostIncl;
                                                                    obj.BUYCOSTEXCL = master.BuyCostExcl;
                                                                    obj.PRCODE = master.PRICECODE;
                                                                    obj.VATCode = master.VATCODE;
                                                                    obj.Units = master.UNITS;

                                                                    EditCPR(obj);
                                                                }
                                                            }
                                                        } else if (COMBOHDR != null) {
                                                            // Same cost gate as for contracts. No positive excl.
                                                            // last cost sends the item to ValidateCostCombo
                                                            // instead of the editor.
                                                            if (master.LastCostExcl <= 0) {
                                                                ValidateCostCombo(master);
                                                            } else {
                                                                // The combo lookup returns a single price, so here a
                                                                // stock item has at most one combo line. An existing
                                                                // line is opened for edit directly, without the list
                                                                // dialog used for contracts.
                                                                PROMO_COMBO_PRICE item = STKDB.getPROMO_COMBO_PRICE(COMBOHDR.CO, COMBOHDR.BRANCH, COMBOHDR.COMBONO, master.STOCKCODE, master.LINKCODE);

                                                                if (item != null) {
                                                                    EditCOMBO(item);
                                                                } else {
                                                                    // New combo lines take quantity 1, the item's
                                                                    // default selling prices, and its last cost as the
                                                                    // line cost.
                                                                    PROMO_COMBO_PRICE obj = new PROMO_COMBO_PRICE();
                                                                    obj.CO = COMBOHDR.CO;
                                                                    obj.BRANCH = COMBOHDR.BRANCH;
                                                                    obj.COMBONO = COMBOHDR.COMBONO;
                                                                    obj.STOCKCODE = master.STOCKCODE;
                                                                    obj.LINKCODE = master.LINKCODE;
                                                                    obj.DESCRIPTION = master.DESCRIPTION1;
                                                                    obj.QUANTITY = 1;
                                                                    obj.DEFSELLINCL = master.DEFAULT_INCL;
                                                                    obj.DEFSELLEXCL = master.DEFAULT_EXCL;
                                                                    obj.COSTINCL = master.LastCostIncl;
                                                                    obj.COSTEXCL = master.LastCostExcl;

                                                                    EditCOMBO(obj);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (b.containsKey("STKMASTERS")) {
                                                // Shown until the delivered results have been
                                                // handled.
                                                dlg.StatusView(true, "Importing...");
                                                try {

                                                    // Checked items are read and resolved on an io
                                                    // thread. Results are delivered on the main thread,
                                                    // where the dialogs and editors are opened.
                                                    Observable.fromCallable(() -> {

                                                        List<STKMaster> items = new ArrayList<>();

                                                        // Failures while resolving are swallowed here. The
                                                        // callable still returns the items gathered so far,
                                                        // and onError is not reached for these failures.
                                                        try {

                                                            // BR falls back to "01" when the mapped value is
                                                            // empty.
                                                            String BR = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                                                            if (BR.isEmpty())
                                                                BR = "01";

                                                            // WH falls back to a value mapped from BR_Param when
                                                            // the session has no default warehouse.
                                                            String WH = session.DEFWH;
                                                            if (WH.isEmpty())
                                                                WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);

                                                            List<CheckItem> cursor = sDB.getCheckedItems();
                                                            for (CheckItem check : cursor) {
                                                                // Both the raw session default warehouse, which may
                                                                // be empty, and the resolved WH are passed. Checked
                                                                // items whose lookup returns null are dropped.
                                                                STKMaster obj = STKDB.getSTKMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, BR, session.DEFWH, WH, check.STOCKCODE, check.LINKCODE);
                                                                if (obj != null) {
                                                                    items.add(obj);
                                                                }
                                                            }

                                                        } catch (Exception e) {
                                                            e.fillInStackTrace();
                                                        }

                                                        return items;
                                                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new Observer<List<STKMaster>>() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    // Kept in the composite, so disposing the composite
                                                                    // cancels this lookup before delivery.
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(List<STKMaster> masters) {

                                                                    try {
                                                                        // Each master is handled on its own. One with
                                                                        // existing lines gets its own list dialog, otherwise
                                                                        // its editor opens at once, so one pass can open
                                                                        // several dialogs or editors.
                                                                        for (STKMaster master : masters) {
                                                                            // CPRHDR is read for every master without a null
                                                                            // test, so this path expects a contract header to be
                                                                            // loaded. Combo and variant headers are not
                                                                            // consulted here.
                                                                            List<STKCprDet> items = STKDB.getPROMO_CONTRACT_PRICE(CPRHDR.CO, CPRHDR.Branch, CPRHDR.CPRNO, master.STOCKCODE, master.LINKCODE);

                                                                            if (!items.isEmpty()) {
                                                                                GenesisDialog dialog = new GenesisDialog(curActivity, 17);
                                                                                dialog.setContentView(R.layout.dialog_list_add);
                                                                                TextView lblTitle = dialog.findViewById(R.id.title);
                                                                                ListView lstSales = dialog.findViewById(R.id.lstResults);

                                                                                Button btnAddItem = dialog.findViewById(R.id.btnNewItem);
                                                                                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                                                                                btnClose.setOnClickListener(view -> dialog.dismiss());
                                                                                btnAddItem.setText("New Promotion Line");


                                                                                STKCprDetItemAdapter adapter_items = new STKCprDetItemAdapter(curActivity, items);
                                                                                lstSales.setAdapter(adapter_items);
                                                                                adapter_items.setOnBtnClickListener((v, i) -> {
                                                                                    try {
                                                                                        STKCprDet obj = items.get(i);
                                                                                        if (obj != null) {
                                                                                            if (!obj.STOCKCODE.isEmpty()) {
                                                                                                EditCPR(obj);
                                                                                            }
                                                                                        }
                                                                                    } catch (Exception e) {
                                                                                        e.fillInStackTrace();
                                                                                    }
                                                                                });

                                                                                // The lambda captures this iteration's master, so
                                                                                // the button always builds a line for the item whose
                                                                                // dialog it sits in.
                                                                                btnAddItem.setOnClickListener(view -> {

                                                                                    // Same defaults as for a single picked stock item.
                                                                                    STKCprDet obj = new STKCprDet();
                                                                                    obj.CO = CPRHDR.CO;
                                                                                    obj.Branch = CPRHDR.Branch;
                                                                                    obj.CPRNO = CPRHDR.CPRNO;
                                                                                    obj.STOCKCODE = master.STOCKCODE;
                                                                                    obj.LINKCODE = master.LINKCODE;
                                                                                    obj.DESCRIPTION1 = master.DESCRIPTION1;
                                                                                    obj.FROMQTY = 1;
                                                                                    obj.TOQTY = 99999;
                                                                                    obj.FREEQTY = 0;
                                                                                    obj.FREEPER = 1.00d;
                                                                                    obj.PRICEINCL = master.DEFAULT_INCL;
                                                                                    obj.PRICEEXCL = master.DEFAULT_EXCL;
                                                                                    obj.LastCostIncl = master.LastCostIncl;
                                                                                    obj.LASTCOSTEXCL = master.LastCostExcl;
                                                                                    obj.AvgCostIncl = master.AvgCostIncl;
                                                                                    obj.AVGCOSTEXCL = master.AvgCostExcl;
                                                                                    obj.BuyCostIncl = master.BuyCostIncl;
                                                                                    obj.BUYCOSTEXCL = master.BuyCostExcl;
                                                                                    obj.PRCODE = master.PRICECODE;
                                                                                    obj.VATCode = master.VATCODE;
                                                                                    obj.Units = master.UNITS;

                                                                                    EditCPR(obj);
                                                                                });

                                                                                // The title shows the current search query, not the
                                                                                // master this dialog is for.
                                                                                lblTitle.setText(Utils.fromHtml("Stocks: <b>" + query + "</b>"));
                                                                                dlg.StatusView(false, "");
                                                                                dialog.show();
                                                                                edtWords.requestFocus();
                                                                            } else {
                                                                                // No existing lines for this master, so its editor
                                                                                // opens straight away with the same defaults.
                                                                                STKCprDet obj = new STKCprDet();
                                                                                obj.CO = CPRHDR.CO;
                                                                                obj.Branch = CPRHDR.Branch;
                                                                                obj.CPRNO = CPRHDR.CPRNO;
                                                                                obj.STOCKCODE = master.STOCKCODE;
                                                                                obj.LINKCODE = master.LINKCODE;
                                                                                obj.DESCRIPTION1 = master.DESCRIPTION1;
                                                                                obj.FROMQTY = 1;
                                                                                obj.TOQTY = 99999;
                                                                                obj.FREEQTY = 0;
                                                                                obj.FREEPER = 1.00d;
                                                                                obj.PRICEINCL = master.DEFAULT_INCL;
                                                                                obj.PRICEEXCL = master.DEFAULT_EXCL;
                                                                                obj.LastCostIncl = master.LastCostIncl;
                                                                                obj.LASTCOSTEXCL = master.LastCostExcl;
                                                                                obj.AvgCostIncl = master.AvgCostIncl;
                                                                                obj.AVGCOSTEXCL = master.AvgCostExcl;
                                                                                obj.BuyCostIncl = master.BuyCostIncl;
                                                                                obj.BUYCOSTEXCL = master.BuyCostExcl;
                                                                                obj.PRCODE = master.PRICECODE;
                                                                                obj.VATCode = master.VATCODE;
                                                                                obj.Units = master.UNITS;

                                                                                EditCPR(obj);
                                                                            }
                                                                        }
                                                                    } catch (Exception e) {
                                                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                                                    }

                                                                    // Runs whether the loop finished or failed, so the
                                                                    // importing status is cleared once results are
                                                                    // delivered.
                                                                    dlg.StatusView(false, "");
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }
                                                            });

                                                } catch (Exception e) {
                                                    // Catches only failures while building and
                                                    // subscribing. Failures during delivery are reported
                                                    // through the observer.
                                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            } else if (b.containsKey("STKVARIANT")) {
                                                STKVARIANT varmaster = (STKVARIANT) b.get("STKVARIANT");

                                                if (varmaster != null) {
                                                    String BR = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                                                    if (BR.isEmpty())
                                                        BR = "01";

                                                    String WH = session.DEFWH;
                                                    if (WH.isEmpty())
                                                        WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);

                                                    // A picked variant is acted on only when a variant
                                                    // header is loaded.
                                                    if (VARHDR != null) {
                                                        // The stock master for the variant is looked up with
                                                        // WH for both warehouse arguments. It may be null.
                                                        STKMaster master = STKDB.getSTKMaster_variantcode(VARHDR.CO, VARHDR.BRANCH, BR, WH, WH, varmaster.VARIANTCODE);
                                                        // Lists the lines this variant already has within
                                                        // the variant promotion.
                                                        List<PROMO_VARIANT_PRICE> items = STKDB.getPROMO_VARIANT_PRICE(VARHDR.CO, VARHDR.BRANCH, VARHDR.VARIANTPROMO, varmaster.VARIANTCODE);

                                                        if (!items.isEmpty()) {
                                                            GenesisDialog dialog = new GenesisDialog(curActivity, 17);
                                                            dialog.setContentView(R.layout.dialog_list_add);
                                                            TextView lblTitle = dialog.findViewById(R.id.title);
                                                            ListView lstSales = dialog.findViewById(R.id.lstResults);

                                                            Button btnAddItem = dialog.findViewById(R.id.btnNewItem);
                                                            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                                                            btnClose.setOnClickListener(view -> dialog.dismiss());
                                                            btnAddItem.setText("New Promotion Line");


                                                            PROMO_VARIANT_PRICEItemAdapter adapter_items = new PROMO_VARIANT_PRICEItemAdapter(curActivity, items);
                                                            lstSales.setAdapter(adapter_items);
                                                            adapter_items.setOnBtnClickListener((v, i) -> {
                                                                try {
                                                                    PROMO_VARIANT_PRICE obj = items.get(i);
                                                                    if (obj != null) {
                                                                        // Rows with an empty variant code are not opened for
                                                                        // edit.
                                                                        if (!obj.VARIANTCODE.isEmpty()) {
                                                                            EditVAR(obj);
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.fillInStackTrace();
                                                                }
                                                            });

                                                            btnAddItem.setOnClickListener(view -> {

                                                                // New variant lines start with a quantity band of 1
                                                                // to 99999 and carry both the variant's name and the
                                                                // promotion's description.
                                                                PROMO_VARIANT_PRICE obj = new PROMO_VARIANT_PRICE();
                                                                obj.CO = VARHDR.CO;
                                                                obj.BRANCH = VARHDR.BRANCH;
                                                                obj.VARIANTPROMO = VARHDR.VARIANTPROMO;
                                                                obj.VARIANTCODE = varmaster.VARIANTCODE;
                                                                obj.VARIANTNAME = varmaster.DESCRIPTION;
                                                                obj.VARIANTPROMONAME = VARHDR.DESCRIPTION;
                                                                obj.FROMQTY = 1;
                                                                obj.TOQTY = 99999;
                                                                // Price and VAT code are copied only when a stock
                                                                // master was found for the variant. Otherwise the
                                                                // line keeps whatever a new PROMO_VARIANT_PRICE
                                                                // starts with.
                                                                if (master != null) {
                                                                    obj.PRICEINCL = master.DEFAULT_INCL;
                                                                    obj.PRICEEXCL = master.DEFAULT_EXCL;
                                                                    obj.VATCode = master.VATCODE;
                                                                }

                                                                EditVAR(obj);
                                                            });

                                                            // The title shows the current search query, not the
                                                            // picked variant.
                                                            lblTitle.setText(Utils.fromHtml("Variants: <b>" + query + "</b>"));
                                                            dlg.StatusView(false, "");
                                                            dialog.show();
                                                            edtWords.requestFocus();
                                                        } else {

                                                            // Same defaults as the New Promotion Line button
                                                            // above, used when the variant has no lines yet.
                                                            PROMO_VARIANT_PRICE obj = new PROMO_VARIANT_PRICE();
                                                            obj.CO = VARHDR.CO;
                                                            obj.BRANCH = VARHDR.BRANCH;
                                                            obj.VARIANTPROMO = VARHDR.VARIANTPROMO;
                                                            obj.VARIANTCODE = varmaster.VARIANTCODE;
                                                            obj.VARIANTNAME = varmaster.DESCRIPTION;
                                                            obj.VARIANTPROMONAME = VARHDR.DESCRIPTION;
                                                            obj.FROMQTY = 1;
                                                            obj.TOQTY = 99999;
                                                            // Price and VAT code are copied only when a stock
                                                            // master was found for the variant.
                                                            if (master != null) {
                                                                obj.PRICEINCL = master.DEFAULT_INCL;
                                                                obj.PRICEEXCL = master.DEFAULT_EXCL;
                                                                obj.VATCode = master.VATCODE;
                                                            }

                                                            EditVAR(obj);
                                                        }
                                                    } else if (COMBOHDR != null) {

                                                    }
                                                }
                                            } else if (b.containsKey("STKSTKVARIANTS")) {
                                                // Shown until the delivered variants have been
                                                // handled.
                                                dlg.StatusView(true, "Importing...");
                                                try {

                                                    Observable.fromCallable(() -> {

                                                        List<STKVARIANT> items = new ArrayList<>();

                                                        try {

                                                            String BR = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                                                            if (BR.isEmpty())
                                                                BR = "01";

                                                            String WH = session.DEFWH;
                                                            if (WH.isEmpty())
                                                                WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);

                                                            List<CheckItem> cursor = sDB.getCheckedItems();
                                                            for (CheckItem check : cursor) {
                                                                // Variants are resolved by company and variant code
                                                                // only. Checked items with no match are dropped.
                                                                STKVARIANT obj = STKDB.getSTKVARIANT(GENESIS.CurrentProfile.CO, check.VARIANTCODE);
                                                                if (obj != null) {
                                                                    items.add(obj);
                                                                }
                                                            }

                                                        } catch (Exception e) {
                                                            e.fillInStackTrace();
                                                        }

                                                        return items;
                                                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new Observer<List<STKVARIANT>>() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    // Kept in the composite, so disposing the composite
                                                                    // cancels this lookup before delivery.
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(List<STKVARIANT> vars) {

                                                                    try {
                                                                        // BR and WH are worked out again on the main thread
                                                                        // for the variant-to-stock lookup, with the same
                                                                        // fallbacks as above.
                                                                        String BR = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                                                                        if (BR.isEmpty())
                                                                            BR = "01";

                                                                        String WH = session.DEFWH;
                                                                        if (WH.isEmpty())
                                                                            WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);

                                                                        for (STKVARIANT varmaster : vars) {
                                                                            // VARHDR is read for every variant without a null
                                                                            // test, so this path expects a variant header to be
                                                                            // loaded.
                                                                            STKMaster master = STKDB.getSTKMaster_variantcode(VARHDR.CO, VARHDR.BRANCH, BR, WH, WH, varmaster.VARIANTCODE);
                                                                            List<PROMO_VARIANT_PRICE> items = STKDB.getPROMO_VARIANT_PRICE(VARHDR.CO, VARHDR.BRANCH, VARHDR.VARIANTPROMO, varmaster.VARIANTCODE);

                                                                            if (!items.isEmpty()) {
                                                                                GenesisDialog dialog = new GenesisDialog(curActivity, 17);
                                                                                dialog.setContentView(R.layout.dialog_list_add);
                                                                                TextView lblTitle = dialog.findViewById(R.id.title);
                                                                                ListView lstSales = dialog.findViewById(R.id.lstResults);

                                                                                Button btnAddItem = dialog.findViewById(R.id.btnNewItem);
                                                                                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                                                                                btnClose.setOnClickListener(view -> dialog.dismiss());
                                                                                btnAddItem.setText("New Promotion Line");


                                                                                PROMO_VARIANT_PRICEItemAdapter adapter_items = new PROMO_VARIANT_PRICEItemAdapter(curActivity, items);
                                                                                lstSales.setAdapter(adapter_items);
                                                                                adapter_items.setOnBtnClickListener((v, i) -> {
                                                                                    try {
                                                                                        PROMO_VARIANT_PRICE obj = items.get(i);
                                                                                        if (obj != null) {
                                                                                            if (!obj.VARIANTCODE.isEmpty()) {
                                                                                                EditVAR(obj);
                                                                                            }
                                                                                        }
                                                                                    } catch (Exception e) {
                                                                                        e.fillInStackTrace();
                                                                                    }
                                                                                });

                                                                                btnAddItem.setOnClickListener(view -> {

                                                                                    // Same defaults as for a single picked variant. The
                                                                                    // lambda captures this iteration's variant and
                                                                                    // master.
                                                                                    PROMO_VARIANT_PRICE obj = new PROMO_VARIANT_PRICE();
                                                                                    obj.CO = VARHDR.CO;
                                                                                    obj.BRANCH = VARHDR.BRANCH;
                                                                                    obj.VARIANTPROMO = VARHDR.VARIANTPROMO;
                                                                                    obj.VARIANTCODE = varmaster.VARIANTCODE;
                                                                                    obj.VARIANTNAME = varmaster.DESCRIPTION;
                                                                                    obj.VARIANTPROMONAME = VARHDR.DESCRIPTION;
                                                                                    obj.FROMQTY = 1;
                                                                                    obj.TOQTY = 99999;
                                                                                    if (master != null) {
                                                                                        obj.PRICEINCL = master.DEFAULT_INCL;
                                                                                        obj.PRICEEXCL = master.DEFAULT_EXCL;
                                                                                        obj.VATCode = master.VATCODE;
                                                                                    }

                                                                                    EditVAR(obj);
                                                                                });

                                                                                lblTitle.setText(Utils.fromHtml("Variants: <b>" + query + "</b>"));
                                                                                dlg.StatusView(false, "");
                                                                                dialog.show();
                                                                                edtWords.requestFocus();
                                                                            } else {

                                                                                // No existing lines for this variant, so its editor
                                                                                // opens straight away.
                                                                                PROMO_VARIANT_PRICE obj = new PROMO_VARIANT_PRICE();
                                                                                obj.CO = VARHDR.CO;
                                                                                obj.BRANCH = VARHDR.BRANCH;
                                                                                obj.VARIANTPROMO = VARHDR.VARIANTPROMO;
                                                                                obj.VARIANTCODE = varmaster.VARIANTCODE;
                                                                                obj.VARIANTNAME = varmaster.DESCRIPTION;
                                                                                obj.VARIANTPROMONAME = VARHDR.DESCRIPTION;
                                                                                obj.FROMQTY = 1;
                                                                                obj.TOQTY = 99999;
                                                                                if (master != null) {
                                                                                    obj.PRICEINCL = master.DEFAULT_INCL;
                                                                                    obj.PRICEEXCL = master.DEFAULT_EXCL;
                                                                                    obj.VATCode = master.VATCODE;
                                                                                }

                                                                                EditVAR(obj);
                                                                            }
                                                                        }
                                                                    } catch (Exception e) {
                                                                        // A failure on one variant ends the loop, and the
                                                                        // variants after it are not handled.
                                                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                                                    }

                                                                    // Runs whether the loop finished or failed, so the
                                                                    // importing status is cleared once results are
                                                                    // delivered.
                                                                    dlg.StatusView(false, "");
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }
                                                            });

                                                } catch (Exception e) {
                                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            }
                                            break;
                                        case "1":
                                            // Status "1" only reports the message. An empty
                                            // message shows nothing.
                                            if (!Objects.requireNonNull(mgs).isEmpty()) {
                                                dlg.ErrorDialog(mgs);
                                            }
                                            break;
                                        case "XX":
                                            // Passes the "XX" status back to this activity's own
                                            // caller with an empty message, then closes this
                                            // screen, so the status travels back up the chain of
                                            // screens.
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra("Status", "XX");
                                            resultIntent.putExtra("Message", "");
                                            curActivity.setResult(RESULT_OK, resultIntent);
                                            curActivity.finish();
                                            break;
                                    }
                                }
                            }
                        }
                    }
            );
}
