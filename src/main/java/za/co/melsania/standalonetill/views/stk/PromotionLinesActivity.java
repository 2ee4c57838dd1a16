/*
 * Lists and edits the lines of a promotion whose header arrives in the intent extras: a contract
 * price, variant or combo header, checked in that order. onCreate opens the databases and INI
 * reads the extras. loadMain_Controls then ends with RefreshMethod, which loads one page, draws
 * the pager and wires rows to the edit and delete dialogs. Picked stock or variants return through
 * launchActivity, whose callback opens existing lines or builds defaults; stock with no cost goes
 * through ValidateCostCPR or ValidateCostCombo first. actImportRecord pages lines from the server
 * into the local stock database, and every combo change ends in RecalculateHeader.
 */
package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.ImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.reactivex.rxjava3.annotations.NonNull;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.standalonetill.views.selects.SelectVariantActivity;

public class PromotionLinesActivity extends MyAppActivity {
    /**
     * Combo header from the PROMO_COMBO_HDR extra. The screen works on combo lines only when
     * CPRHDR and VARHDR are both null. RecalculateHeader overwrites its default-sell and cost
     * totals in place and saves it. EditCOMBO reads its DEFSELLEXCL and SELLEXCL to share out the
     * combo price, so those two values must be current before a line is saved.
     */
    private PROMO_COMBO_HDR COMBOHDR;
    /**
     * Contract-price header from the STKCPRHDR extra. When present it wins over the other two
     * headers in every branch that checks them. Every new contract line copies its CO, Branch and
     * CPRNO, and EditCPR's save writes CPRNO back from it.
     */
    private STKCPRHDR CPRHDR;
    /**
     * Layout shown in place of the list when a page has no rows; ShowRecords switches between it
     * and listDoc.
     */
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Stock database singleton used for every promotion read and write on this screen. After each
     * browse call, its TOTAL_PAGES, PAGE_NUM and DBERROR fields are read by the pager methods and
     * RefreshMethod, so they describe whichever browse ran last.
     */
    private stockDB STKDB;
    /**
     * Variant promotion header from the PROMO_VARIANT_HDR extra, used when CPRHDR is null. New
     * variant lines take its CO, BRANCH, VARIANTPROMO and DESCRIPTION, and EditVAR's save writes
     * its VARIANTPROMO back onto the line.
     */
    private PROMO_VARIANT_HDR VARHDR;
    /**
     * This activity, assigned first in onCreate. Dialogs, pickers and keyboards use it as their
     * context, and its dlg helper shows the status view, success and error dialogs.
     */
    private MyAppActivity curActivity;
    /**
     * Edit dialog last built by EditCPR, EditVAR or EditCOMBO. While this dialog is showing, the
     * picker callback treats a single picked stock item as the free stock item. When it is not
     * showing, the same pick starts or opens a promotion line instead.
     */
    GenesisDialog dialogEdit;
    /**
     * Search box whose text mirrors query. It takes focus again after each list dialog opens, and
     * tapping it opens the app's own keyboard.
     */
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    /**
     * Hub database used for VAT rate lookups, for the app triggers recorded after each change, and
     * for supervisor sign-in.
     */
    hubDB myDB;
    private RecyclerPromoContractAdapter objAdapter_CPR;
    private RecyclerPromoComboAdapter objAdapter_Combo;
    private RecyclerPromoVariantAdapter objAdapter_VAR;
    /**
     * Local SQLite helper. Its getCheckedItems returns the items ticked in a picker when several
     * are sent back at once (the STKMASTERS and STKSTKVARIANTS results).
     */
    private SQLliteDB sDB;
    /**
     * Session built in onCreate. It supplies the default warehouse for stock lookups and, in
     * access error text, the user group and user code.
     */
    private LOCAL_SESSION session;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Footer under the list. It shows "page/total" when the database reports pages, otherwise the
     * number of rows loaded.
     */
    TextView txtFooter;
    /**
     * Free stock field of the edit dialog now open; EditCPR and EditVAR both assign it. The picker
     * callback writes the picked link or stock code here when dialogEdit is showing.
     */
    TextInputEditText txtFreeStockCode;
    TextView txtHeader;
    /**
     * Floating action menu holding the New and Import entries. CloseActions collapses it before
     * each dialog opens.
     */
    private FloatingActionMenu vwActions;
    /**
     * Row of page buttons, emptied and rebuilt by the ShowPagination methods after every load.
     */
    private LinearLayout vwPager;
    /**
     * Holds every Rx subscription made by this screen, whether list loads, imports or multi-picks,
     * so onDestroy can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Subscription of the most recent list load. RefreshMethod disposes it before starting
     * another, so a slower, older load cannot overwrite a newer page.
     */
    private Disposable searchDisposable;
    /**
     * Search word, taken first from the WORD extra and later from the keyboard. Every browse call
     * filters by it, and the list dialogs show it in their titles.
     */
    private String query = "";
    /**
     * Page most recently requested from RefreshMethod. Saves, deletes and swipe refreshes reload
     * this page so the user stays where they were.
     */
    private int last_page = 1;
    private final int pagemax = 10;

    /**
     * One launcher serves the stock picker, variant picker, free stock picker and
     * VariantStockActivity, so the callback tells them apart only by the extras sent back. Status
     * "0" handles a picked STKMASTER, an STKMASTERS list, an STKVARIANT or an STKSTKVARIANTS list,
     * checked in that order. Status "1" shows the message as an error, and "XX" is passed up to
     * this screen's caller before closing.
     */
    protected final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Children that return any other result code are ignored, as are
                            // results that carry no data intent.
                            if (result.getResultCode() == RESULT_OK) {
                                Intent data = result.getData();
                                if (data != null) {
                                    // Extras may be missing altogether; the else branch below then
                                    // leaves both status and message empty.
                                    Bundle b = data.getExtras();
                                    String status, mgs;
                                    if (b != null) {
                                        status = "";
                                        mgs = "";

                                        // Message is read before MSG, so when a child sends both
                                        // keys, the MSG text is the one shown.
                                        if (b.containsKey("Status"))
                                            status = b.getString("Status");
                                        if (b.containsKey("Message"))
                                            mgs = b.getString("Message");
                                        if (b.containsKey("MSG"))
                                            mgs = b.getString("MSG");
                                    } else {
                                        // With no extras, status stays empty and no case of the
                                        // switch matches, so the result has no effect.
                                        status = "";
                                        mgs = "";
                                    }
                                    // trim lets a padded status such as " 0 " still match "0".
                                    // requireNonNull throws only when the Status key was present
                                    // with a null value.
                                    switch (Objects.requireNonNull(status).trim()) {
                                        case "0":

                                            // A success message is optional; without one, the
                                            // picked item is handled silently.
                                            if (!Objects.requireNonNull(mgs).isEmpty()) {
                                                dlg.SuccessDialog(mgs);
                                            }

                                            // A single picked stock item. The checks are chained
                                            // with else, so if a child sent both STKMASTER and
                                            // STKMASTERS, only this branch runs.
                                            if (b.containsKey("STKMASTER")) {
                                                STKMaster master = (STKMaster) b.get("STKMASTER");
                                                if (master != null) {
                                                    // The pick is for the free stock field of an open
                                                    // edit dialog. The link code is written when the
                                                    // item has one, otherwise the stock code, and
                                                    // EditCPR's save later looks this text up as a stock
                                                    // master.
                                                    if (dialogEdit != null && dialogEdit.isShowing() && txtFreeStockCode != null) {
                                                        if (master.LINKCODE.isEmpty())
                                                            txtFreeStockCode.setText(master.STOCKCODE);
                                                        else
                                                            txtFreeStockCode.setText(master.LINKCODE);
                                                    } else {
                                                        // Otherwise the pick adds a line to the loaded
                                                        // header: the contract header is tried first, then
                                                        // the combo header. With neither loaded, the pick
                                                        // has no effect.
                                                        if (CPRHDR != null) {
                                                            // A last cost excl of zero or below goes to
                                                            // ValidateCostCPR. That method may prompt for a cost
                                                            // and then reaches the same line lookup itself, so
                                                            // it must not also run here.
                                                            if (master.LastCostExcl <= 0) {
                                                                ValidateCostCPR(master);
                                                            } else {
                                                                // All contract lines already held for this stock and
                                                                // link code. There may be several, one per quantity
                                                                // band, so a non-empty result is listed for the user
                                                                // to choose from instead of opening one directly.
                                                                List<STKCprDet> items = STKDB.getPROMO_CONTRACT_PRICE(CPRHDR.CO, CPRHDR.Branch, CPRHDR.CPRNO, master.STOCKCODE, master.LINKCODE);

                                                                if (!items.isEmpty()) {
                                                                    // List dialog of the existing lines with a "New
                                                                    // Promotion Line" button, so the user can edit one
                                                                    // band or add another band for the same stock.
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
                                                                    // Each row's button opens that line in EditCPR. Rows
                                                                    // with an empty stock code are skipped, and any
                                                                    // error from the lookup is swallowed, so the list
                                                                    // dialog stays open.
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

                                                                    // A new line covers quantities 1 to 99999 with no
                                                                    // free quantity and a free per of 1. The stock's
                                                                    // default prices become the promotion price, and its
                                                                    // last, average and buy costs are copied so EditCPR
                                                                    // can show a GP figure.
                                                                    btnAddItem.setOnClickListener(view -> {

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

                                                                    // The title shows the search word held in query, not
                                                                    // the picked stock.
                                                                    lblTitle.setText(Utils.fromHtml("Stocks: <b>" + query + "</b>"));
                                                                    // Hides any "Importing..." status left by the
                                                                    // multi-pick path before the list dialog appears.
                                                                    dlg.StatusView(false, "");
                                                                    dialog.show();
                                                                    edtWords.requestFocus();
                                                                } else {
                                                                    // No existing line for this stock: a new line with
                                                                    // the same defaults opens straight in EditCPR.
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
                                                            // Combo path: the same zero-cost test, but
                                                            // ValidateCostCombo handles it and continues into
                                                            // the combo line lookup itself.
                                                            if (master.LastCostExcl <= 0) {
                                                                ValidateCostCombo(master);
                                                            } else {
                                                                // The combo lookup returns at most one line per
                                                                // stock and link code, so an existing line is edited
                                                                // directly rather than listed.
                                                                PROMO_COMBO_PRICE item = STKDB.getPROMO_COMBO_PRICE(COMBOHDR.CO, COMBOHDR.BRANCH, COMBOHDR.COMBONO, master.STOCKCODE, master.LINKCODE);

                                                                if (item != null) {
                                                                    EditCOMBO(item);
                                                                } else {
                                                                    // New combo line with quantity 1, default sell
                                                                    // prices and last costs from the stock. EditCOMBO's
                                                                    // save works out totals and shares, so they are left
                                                                    // unset here.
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
                                                dlg.StatusView(true, "Importing...");
                                                try {

                                                    Observable.fromCallable(() -> {

                                                        List<STKMaster> items = new ArrayList<>();

                                                        // Failures while resolving are passed on to onError,
                                                        // so no item is added and the error is shown.
                                                        try {

                                                            // Branch value comes from branch parameter 6, or
                                                            // "01" when that is empty. The warehouse is the
                                                            // session default, or branch parameter 2 when that
                                                            // is empty. Both feed the stock master lookup below.
                                                            String BR = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                                                            if (BR.isEmpty())
                                                                BR = "01";

                                                            String WH = session.DEFWH;
                                                            if (WH.isEmpty())
                                                                WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);

                                                            // The picker leaves its ticks in this local table;
                                                            // each tick carries a stock code and a link code.
                                                            List<CheckItem> cursor = sDB.getCheckedItems();
                                                            for (CheckItem check : cursor) {
                                                                // A tick that no longer resolves to a stock master
                                                                // returns null and is left out, so the list can be
                                                                // shorter than the number of ticks.
                                                                STKMaster obj = STKDB.getSTKMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, BR, session.DEFWH, WH, check.STOCKCODE, check.LINKCODE);
                                                                if (obj != null) {
                                                                    items.add(obj);
                                                                }
                                                            }

                                                        } catch (Exception e) {
                                                            e.fillInStackTrace();
                                                            // Rethrowing hands the failure to onError, which
                                                            // hides the status view and shows the message.
                                                            throw e;
                                                        }

                                                        return items;
                                                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new Observer<List<STKMaster>>() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    // Kept in disposables so that onDestroy also cancels
                                                                    // an import still running.
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(List<STKMaster> masters) {

                                                                    try {
                                                                        // Every master is sent to its own dialog or editor
                                                                        // inside one loop. When several open EditCPR or
                                                                        // EditCOMBO, dialogEdit is left holding the editor
                                                                        // built for the last master.
                                                                        for (STKMaster master : masters) {
                                                                            // Without a contract header, a loaded combo header
                                                                            // takes each master through the same cost check and
                                                                            // combo line editor as a single picked stock item.
                                                                            if (CPRHDR == null) {
                                                                                if (COMBOHDR != null) {
                                                                                    if (master.LastCostExcl <= 0) {
                                                                                        ValidateCostCombo(master);
                                                                                    } else {
                                                                                        PROMO_COMBO_PRICE item = STKDB.getPROMO_COMBO_PRICE(COMBOHDR.CO, COMBOHDR.BRANCH, COMBOHDR.COMBONO, master.STOCKCODE, master.LINKCODE);
                                                                                        if (item == null) {
                                                                                            item = new PROMO_COMBO_PRICE();
                                                                                            item.CO = COMBOHDR.CO;
                                                                                            item.BRANCH = COMBOHDR.BRANCH;
                                                                                            item.COMBONO = COMBOHDR.COMBONO;
                                                                                            item.STOCKCODE = master.STOCKCODE;
                                                                                            item.LINKCODE = master.LINKCODE;
                                                                                            item.DESCRIPTION = master.DESCRIPTION1;
                                                                                            item.QUANTITY = 1;
                                                                                            item.DEFSELLINCL = master.DEFAULT_INCL;
                                                                                            item.DEFSELLEXCL = master.DEFAULT_EXCL;
                                                                                            item.COSTINCL = master.LastCostIncl;
                                                                                            item.COSTEXCL = master.LastCostExcl;
                                                                                        }
                                                                                        EditCOMBO(item);
                                                                                    }
                                                                                }
                                                                                continue;
                                                                            }
                                                                            // From here CPRHDR is read for every master, so
                                                                            // the rest of this path uses the contract header.
                                                                            List<STKCprDet> items = STKDB.getPROMO_CONTRACT_PRICE(CPRHDR.CO, CPRHDR.Branch, CPRHDR.CPRNO, master.STOCKCODE, master.LINKCODE);

                                                                            // As in the single-pick path, existing lines are
                                                                            // listed with a New button; otherwise a new line
                                                                            // opens at once.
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

                                                                                btnAddItem.setOnClickListener(view -> {

                                                                                    // New line defaults match the single-pick path:
                                                                                    // quantities 1 to 99999, free per 1, default prices
                                                                                    // and copied costs.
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

                                                                                lblTitle.setText(Utils.fromHtml("Stocks: <b>" + query + "</b>"));
                                                                                dlg.StatusView(false, "");
                                                                                dialog.show();
                                                                                edtWords.requestFocus();
                                                                            } else {
                                                                                // No line yet for this master in the contract, so a
                                                                                // default line opens for editing.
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
                                                                        // A failure part way through stops the loop, so
                                                                        // later masters get no dialog. The status view is
                                                                        // still hidden below.
                                                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                                                    }

                                                                    // Runs after the loop ends or fails, clearing the
                                                                    // "Importing..." status.
                                                                    dlg.StatusView(false, "");
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    // Errors from the io callable arrive here, including
                                                                    // the one rethrown after resolving checked items.
                                                                    dlg.StatusView(false, "");
                                                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }
                                                            });

                                                } catch (Exception e) {
                                                    // Catches failures while building or subscribing the
                                                    // stream; errors inside the callable reach onError
                                                    // instead.
                                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            } else if (b.containsKey("STKVARIANT")) {
                                                // A single picked variant. It is handled only when a
                                                // variant header is loaded.
                                                STKVARIANT varmaster = (STKVARIANT) b.get("STKVARIANT");

                                                if (varmaster != null) {
                                                    // Same branch and warehouse defaults as the stock
                                                    // paths. Here the warehouse goes to both location
                                                    // arguments of the lookup.
                                                    String BR = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                                                    if (BR.isEmpty())
                                                        BR = "01";

                                                    String WH = session.DEFWH;
                                                    if (WH.isEmpty())
                                                        WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);

                                                    if (VARHDR != null) {
                                                        // Stock master behind the variant code, used only
                                                        // for default prices and the VAT code. When it is
                                                        // null, a new line keeps the PROMO_VARIANT_PRICE
                                                        // defaults for those fields.
                                                        STKMaster master = STKDB.getSTKMaster_variantcode(VARHDR.CO, VARHDR.BRANCH, BR, WH, WH, varmaster.VARIANTCODE);
                                                        // Variant lines already held for this variant in the
                                                        // promotion. Like contract lines there may be
                                                        // several, so a non-empty result is listed.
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
                                                            // Row buttons open the line in EditVAR; rows with an
                                                            // empty variant code are skipped and errors are
                                                            // swallowed.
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

                                                            // New variant line covering quantities 1 to 99999,
                                                            // named after the variant and the header. Price and
                                                            // VAT code are copied from the master when one was
                                                            // found.
                                                            btnAddItem.setOnClickListener(view -> {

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

                                                            // The title again shows query, here under a
                                                            // "Variants" label.
                                                            lblTitle.setText(Utils.fromHtml("Variants: <b>" + query + "</b>"));
                                                            dlg.StatusView(false, "");
                                                            dialog.show();
                                                            edtWords.requestFocus();
                                                        } else {

                                                            // No line yet for this variant in the promotion, so
                                                            // a default line opens straight in EditVAR.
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
                                                    } else if (COMBOHDR != null) {

                                                    }
                                                }
                                            } else if (b.containsKey("STKSTKVARIANTS")) {
                                                // Several ticked variants, read on an io thread and
                                                // handled one by one on the main thread.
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
                                                                // Each tick's variant code is looked up by company
                                                                // only; codes that do not resolve are dropped.
                                                                STKVARIANT obj = STKDB.getSTKVARIANT(GENESIS.CurrentProfile.CO, check.VARIANTCODE);
                                                                if (obj != null) {
                                                                    items.add(obj);
                                                                }
                                                            }

                                                        } catch (Exception e) {
                                                            e.fillInStackTrace();
                                                            throw e;
                                                        }

                                                        return items;
                                                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new Observer<List<STKVARIANT>>() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(List<STKVARIANT> vars) {

                                                                    try {
                                                                        // Branch and warehouse are worked out again on the
                                                                        // main thread for the master lookups in the loop.
                                                                        String BR = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                                                                        if (BR.isEmpty())
                                                                            BR = "01";

                                                                        String WH = session.DEFWH;
                                                                        if (WH.isEmpty())
                                                                            WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);

                                                                        // Each variant goes through the same list-or-new
                                                                        // choice as a single pick, and each opens its own
                                                                        // dialog.
                                                                        for (STKVARIANT varmaster : vars) {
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
                                                                        // A failure stops the loop for the remaining
                                                                        // variants; the status view is cleared below either
                                                                        // way.
                                                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                                                    }

                                                                    dlg.StatusView(false, "");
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

                                                } catch (Exception e) {
                                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            }
                                            break;
                                        // Status "1": the child reported a failure, and its
                                        // message, if any, is shown as an error.
                                        case "1":
                                            if (!Objects.requireNonNull(mgs).isEmpty()) {
                                                dlg.ErrorDialog(mgs);
                                            }
                                            break;
                                        // An "XX" from a child is passed on unchanged to this
                                        // screen's caller, and this screen closes too, so a chain
                                        // of screens can close in one step.
                                        case "XX":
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


    /**
     * Returns Status "0" to the caller and closes. The power button, the back button and
     * RefreshMethod (when no header is loaded) all leave through here.
     */
    void Out(){
        Intent intent = new Intent(  );
        intent.putExtra( "Status", "0" );
        curActivity.setResult( RESULT_OK, intent );
        curActivity.finish();
    }

    /**
     * Reads the launching extras: the search word and whichever headers were sent. Nothing
     * prevents more than one header from arriving; every later check then uses the first non-null
     * one in contract, variant, combo order.
     */
    void INI(){
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            if(extras.containsKey("WORD")){
                query  = extras.getString("WORD");
            }
            if(extras.containsKey("STKCPRHDR")){
                CPRHDR  = (STKCPRHDR)extras.get("STKCPRHDR");
            }
            if(extras.containsKey("PROMO_VARIANT_HDR")){
                VARHDR  = (PROMO_VARIANT_HDR)extras.get("PROMO_VARIANT_HDR");
            }
            if(extras.containsKey("PROMO_COMBO_HDR")){
                COMBOHDR  = (PROMO_COMBO_HDR)extras.get("PROMO_COMBO_HDR");
            }
        }
        // Reinitialises the shared GENESIS state when it reports that a restart is needed, before
        // the profile check below reads it.
        if(GENESIS.NeedsRestart()){ GENESIS.ini( curActivity,GENESIS.CURRENT_APPID,GENESIS.CURRENT_MODULE ); }
        // finish only schedules closing, so onCreate still runs the control setup after this line.
        if(GENESIS.CurrentProfile==null){ curActivity.finish(); }
    }
    /**
     * Header text names the loaded promotion, with a generic title when no header arrived. The
     * power button leaves through Out, returning Status "0".
     */
    void loadHeader_Controls(){
        final ImageView btnPower = findViewById( za.co.melsania.genesissystems.R.id.btnPower );
        txtHeader = findViewById( za.co.melsania.genesissystems.R.id.txtHeader );
        if(CPRHDR!=null){
            txtHeader.setText(   Utils.fromHtml(CPRHDR.DESCRIPTION+"'s Stocks"));

        }else if(VARHDR!=null){
            txtHeader.setText(   Utils.fromHtml(VARHDR.DESCRIPTION+"'s Variants"));
        }else if(COMBOHDR!=null){
            txtHeader.setText(   Utils.fromHtml("Combo "+ COMBOHDR.DESCRIPTION +"'s Details"));
        }else{
            txtHeader.setText(   Utils.fromHtml("Promotion Stocks"));
        }
        btnPower.setOnClickListener(v->{ Out(); });
    }
    /**
     * Finds the empty-state view and its message. This must run before the first RefreshMethod,
     * because ShowRecords uses both.
     */
    void loadEmpty_Controls(){
        EmptyView = findViewById( R.id.EmptyForm);
        MessageEmpty = findViewById( R.id.txtEmpty);

    }
    /**
     * Sets the empty message for the loaded header type, then shows either the list or the empty
     * view. A combo header falls through to the generic text.
     */
    private void ShowRecords(boolean show) {
        if(CPRHDR!=null){
            MessageEmpty.setText(    Utils.fromHtml("No promotion stock found!!"));
        }else if(VARHDR!=null){
            MessageEmpty.setText(    Utils.fromHtml("No promotion variant found!!"));
        }else{
            MessageEmpty.setText(    Utils.fromHtml("No detail found!!"));
        }
        if (show) {
            listDoc.setVisibility( View.VISIBLE );
            EmptyView.setVisibility( View.GONE );
        } else {
            listDoc.setVisibility( View.GONE );
            EmptyView.setVisibility( View.VISIBLE );
        }
    }
    /**
     * Binds the list screen, wires New, Import, swipe refresh and search, then loads page 1. It
     * reads the three header fields, so INI has to run before it.
     */
    void loadMain_Controls() {
        vwPager= (LinearLayout) findViewById( R.id.pagePager );
        edtWords= findViewById( R.id.edtWords);
        listDoc= findViewById( R.id.lstEvents);
        swipeRefreshLayout= findViewById( R.id.swiperefresh);
        txtFooter= findViewById( R.id.txtFooter);
        vwActions= findViewById( R.id.vwActions);
        FloatingActionButton btnNew       = findViewById( R.id.subNew    );
        FloatingActionButton btnImport= findViewById( R.id.subImport );
        // A short tap imports without a member reset. A long press passes reset_members true,
        // which adds mem-reset=Y to each request.
        btnImport.setOnClickListener( e->{
            actImportRecord( false );
        });
        btnImport.setOnLongClickListener( e->{
            actImportRecord( true );
            return true;
        });
        // A vertical linear list with the default item animator.
        listDoc.setLayoutManager(  new LinearLayoutManager( this ) );
        listDoc.setItemAnimator( new DefaultItemAnimator());
        // The swipe spinner is stopped at once, and the reload shows its own "Loading Records..."
        // status instead. The current page is reloaded, not page 1.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing( false );
            RefreshMethod( last_page );
        });

        edtWords.setText(  query );
        // Tapping the search box opens the app's full keyboard. The result arrives as status,
        // message and word at indexes 0, 1 and 2.
        edtWords.setOnClickListener(v->{
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true,new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        final String Status          = Utils.Number_Map_String(result,0);
                        final String Status_Message  = Utils.Number_Map_String(result,1);
                        final String return_word = Utils.Number_Map_String(result,2);

                        // Status "0" means a word was entered. It becomes the new query and the
                        // list restarts at page 1, since the old page number may not exist under
                        // the new filter.
                        if(Status.equalsIgnoreCase("0")){
                            edtWords.setText(  return_word );
                            query = return_word;
                            RefreshMethod( 1 );
                            edtWords.requestFocus();
                        }else{
                            curActivity.dlg.ErrorDialog( Status_Message );
                        }
                    }

                    @Override
                    public void onActionError(Throwable this_error) {
                        curActivity.dlg.ErrorDialog( UserMessage.friendly(this_error) );
                    }
                });
            } catch (Exception this_error) {
                curActivity.dlg.ErrorDialog( UserMessage.friendly(this_error) );
            }
        });

        // New starts a picker for the loaded header; what it picks comes back through
        // launchActivity's callback.
        btnNew.setOnClickListener( e->{
            CloseActions();
            if(CPRHDR!=null){
                // Contract picks ask the picker to show on-hand quantities, costs and prices
                // alongside each item.
                Intent newsite = new Intent(curActivity, SelectStockActivity.class );
                newsite.putExtra("SELECTABLE",true);
                newsite.putExtra("SHOW_ONHAND",true);
                newsite.putExtra("SHOW_COSTS_AND_PRICE",true);
                launchActivity.launch(newsite);
            }else if(VARHDR!=null){
                // Variant picks only need the picker to be selectable; the result comes back as
                // STKVARIANT or STKSTKVARIANTS.
                Intent newsite = new Intent(curActivity, SelectVariantActivity.class );
                newsite.putExtra("SELECTABLE",true);
                launchActivity.launch(newsite);
            }else if(COMBOHDR!=null){
                // combo details may hold either stock or variant lines: let the user pick
                try {
                    // Combo lines can start from a stock item or from a variant, so a choice
                    // dialog is shown first.
                    GenesisDialog alertDialog   = new GenesisDialog( curActivity, 17);
                    alertDialog.setContentView( za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
                    TextView title = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.title);
                    ImageButton btnCLose = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.btnClose);
                    btnCLose.setOnClickListener( ( l ) -> { alertDialog.dismiss(); });
                    Button btn1 = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.btn1);
                    Button btn2 = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.btn2);
                    Button btn3 = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.btn3);
                    Button btn4 = alertDialog.findViewById( za.co.melsania.genesissystems.R.id.btn4);
                    // Only btn1 is made visible, so the dialog offers the stock choice. btn2 gets
                    // text, an icon and a handler but stays hidden.
                    btn1.setVisibility( View.VISIBLE );
                    btn2.setVisibility( View.GONE );
                    btn3.setVisibility( View.GONE );
                    btn4.setVisibility( View.GONE );
                    btn1.setText(   Utils.fromHtml("New Stock"  ));
                    btn2.setText(   Utils.fromHtml("New Variant"  ));
                    btn1.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);
                    btn2.setCompoundDrawablesWithIntrinsicBounds( null, Utils.getDrawable( curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);
                    // Each choice closes the dialog before launching its picker, so the picker's
                    // result is not handled beneath an open dialog.
                    btn1.setOnClickListener( ( l ) -> {
                        alertDialog.dismiss();
                        {
                            Intent newsite = new Intent(curActivity, SelectStockActivity.class );
                            newsite.putExtra("SELECTABLE",true);
                            launchActivity.launch(newsite);
                        }
                    });
                    btn2.setOnClickListener( ( l ) -> {
                        alertDialog.dismiss();
                        {
                            Intent newsite = new Intent(curActivity, SelectVariantActivity.class );
                            newsite.putExtra("SELECTABLE",true);
                            launchActivity.launch(newsite);
                        }
                    });
                    title.setText(    Utils.fromHtml("<b>New Detail Line</b>"  ));
                    alertDialog.show();
                } catch (Exception this_error) { curActivity.dlg.ErrorDialog( UserMessage.friendly(this_error) ); }
            }

        });
        // First load of the list. It needs the empty view bound earlier and the headers read by
        // INI.
        RefreshMethod( 1 );
        edtWords.requestFocus();
    }




    /**
     * Collapses the floating menu with animation so it does not stay open over the dialog about to
     * appear.
     */
    void CloseActions(){
        vwActions.close( true );
    }


    // -- Members


    //-------------------------------------------------------------------------------------------------------------------------------------
    // actImportRecord
    //-------------------------------------------------------------------------------------------------------------------------------------
    void actImportRecord(final boolean reset_members) {

        // Downloads the loaded header's lines from the server on an io thread, stores each one
        // locally, and reports a summary. The callable returns a SparseArray: index 0 holds the
        // code and index 1 the message. The code is "0" for success, "X" when a request failed,
        // and "E-0006" for no profile, no network or an exception. reset_members comes from a long
        // press on Import.
        CloseActions ();

        try {

            // "Please wait..." stays up while the download runs; the page-by-page text below
            // updates it.
            curActivity.dlg.StatusView(true,"Please wait...");

            Observable<SparseArray<String>> observable = Observable.fromCallable(
                new Callable<SparseArray<String>>() {
                    @Override
                    public SparseArray<String> call() {

                        SparseArray<String> Result = new SparseArray<>();

                        try {

                            // Without a registered profile there is no company or branch to send,
                            // so the import stops before any request.
                            if (GENESIS.CurrentProfile == null) {
                                Result.put(0, "E-0006");
                                Result.put(1, "Sorry, App is Not Registered!");
                                return Result;
                            }

                            // The license skip flag is a shared global. It is saved, set to "Y"
                            // for these requests, and put back once the branches below finish.
                            String org_skiplic = GENESIS.API_LICENSE_SKIP;
                            GENESIS.API_LICENSE_SKIP = "Y";

                            String API_Result = "";
                            // Company and branch are upper-cased before being sent. They also fill
                            // blank keys on incoming records.
                            String stkCO = GENESIS.CurrentProfile.CO.toUpperCase();
                            String stkBranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                            StringBuilder strMessage = new StringBuilder();
                            StringBuilder strErr = new StringBuilder();
                            boolean isError = false;

                            if (!Utils.isNetworkConnected(curActivity)) {
                                Result.put(0, "E-0006");
                                Result.put(1, "Sorry, No Network Connection Found!");
                                return Result;
                            }

                            // All three endpoints are built from the server URL plus "V2".
                            String strApiUrl = GENESIS.connection.ServerURL + "V2";
                            JsonObject jsonResult;
                            ListMultimap<String, String> postParam = ArrayListMultimap.create();

                            // Page size asked of the server is 1000 records, which is also printed
                            // after the "*" in the status text.
                            String strApiRec = String.valueOf(1000);

                            if (CPRHDR != null) {
                                //------------------------------------------------------------------------------------------------------------------
                                // STD Contract
                                //------------------------------------------------------------------------------------------------------------------
                                int nPageNo = 1, nPageCount = 1, nApiRY = 0;

                                // Paging starts at page 1 with one page expected; the first good
                                // reply replaces the count. With TOTAL_PAGES 3, pages 1, 2 and 3
                                // are fetched; after page 3 the counter becomes 4 and the loop
                                // ends.
                                do {

                                    // Status text such as "[2/3]*1000": the page being fetched,
                                    // the page count once more than one is known, then the page
                                    // size.
                                    dlg.publishStatus("Importing <strong>" + getString(R.string.standard_promotion) + " Details [" + nPageNo + ((nPageCount>1)?"/"+nPageCount:"") + "]*" + strApiRec + "</strong>...");

                                    String Url = Utils.CombineURL(strApiUrl, "LOCAL-STOCK/STKCPRDET");

                                    // A Guava multimap adds values instead of replacing them, so
                                    // reusing one map would send every earlier page number as
                                    // well. A new map is built for each page.
                                    postParam = ArrayListMultimap.create();
                                    postParam.put("stkco", stkCO);
                                    postParam.put("stkbranch", stkBranch);
                                    postParam.put("cprno", CPRHDR.CPRNO);
                                    postParam.put("page", String.valueOf(nPageNo));
                                    postParam.put("pagemax", strApiRec);
                                    postParam.put("pagination", "Y");

                                    // mem-reset=Y is added only when Import was long-pressed.
                                    if (reset_members)
                                        postParam.put("mem-reset", "Y");

                                    postParam = GENESIS.connection.AddGlobalParams(postParam, false);

                                    // One request per page, made on the io thread; a null reply
                                    // marks an error and ends the loop.
                                    jsonResult = GENESIS.connection.web.HttpRequestJsonObject(Url, postParam, "");

                                    if (jsonResult != null) {

                                        API_Result = ObjectJsonUtils.JSON_String(jsonResult, "CODE");

                                        // CODE "0" means success. Any other code adds the reply's
                                        // MESSAGE to strErr, tagged with the endpoint name, and
                                        // ends the loop.
                                        if (API_Result.equalsIgnoreCase("0")) {

                                            if (jsonResult.get("RESULT") instanceof JsonArray) {
                                                JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");

                                                // Page count, record total and current page all come
                                                // from the reply, so the loop follows the server's
                                                // own paging.
                                                nPageCount = ObjectJsonUtils.JSON_Int(jsonResult, "TOTAL_PAGES");
                                                nApiRY = ObjectJsonUtils.JSON_Int(jsonResult, "RESULT_TOTAL");
                                                nPageNo = ObjectJsonUtils.JSON_Int(jsonResult, "PAGE");  // Page just returned; advanced below

                                                JsonObject jsonObject;

                                                for (int a = 0; a < jsonArray.size(); a++) {

                                                    jsonObject = jsonArray.get(a).getAsJsonObject();

                                                    if (jsonObject != null) {

                                                        // Each JSON row becomes a contract line; rows with
                                                        // an empty contract number are skipped.
                                                        STKCprDet PROMODET = JSONObjectConvert.JSON2STKCPRDET(jsonObject);
                                                        if (!PROMODET.CPRNO.isEmpty()) {
                                                            // A row with no company gets the profile's company
                                                            // and branch before it is stored.
                                                            if (PROMODET.CO.isEmpty()) {
                                                                PROMODET.CO = stkCO;
                                                                PROMODET.Branch = stkBranch;
                                                            }
                                                            // Stored with the same update call that EditCPR uses
                                                            // when saving a line.
                                                            STKDB.updatePROMO_CONTRACT_PRICE(PROMODET);
                                                        }
                                                    }
                                                }

                                                nPageNo++;
                                            } else {
                                                // A success reply without a result array ends the paging.
                                                break;
                                            }

                                        } else {
                                            // The endpoint tag shows which download failed when
                                            // messages from several branches are joined.
                                            strErr.append("[STKCPRDET]").append(ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE")).append("<br/>");
                                            isError = true;
                                        }
                                    } else
                                        isError = true;

                                } while (nPageNo <= nPageCount && !isError);

                                // The summary uses the record total from the last reply. A zero
                                // total adds nothing, which leads to the "Nothing Found" text.
                                if (nApiRY > 0)
                                    strMessage.append(getString(R.string.standard_promotion)).append(" Details <strong>").append(nApiRY).append("</strong> Imported!<br/>");
                            } else if (VARHDR != null) {
                                //------------------------------------------------------------------------------------------------------------------
                                // Variant Promotion
                                //------------------------------------------------------------------------------------------------------------------
                                int nPageNo = 1, nPageCount = 1, nApiRY = 0;

                                do {

                                    // Same paging as the contract branch, against the variant
                                    // promotion endpoint.
                                    curActivity.dlg.publishStatus("Importing <strong>Variant Promotion Details [" + nPageNo + ((nPageCount>1)?"/"+nPageCount:"") + "]*" + strApiRec + "</strong>...");

                                    String Url = Utils.CombineURL(strApiUrl, "LOCAL-STOCK/STKVARPROMDET");

                                    postParam = ArrayListMultimap.create();
                                    postParam.put("stkco", stkCO);
                                    postParam.put("stkbranch", stkBranch);
                                    // The variant promotion number is numeric and is sent as its
                                    // string form.
                                    postParam.put("varpromno", String.valueOf(VARHDR.VARIANTPROMO));
                                    postParam.put("page", String.valueOf(nPageNo));
                                    postParam.put("pagemax", strApiRec);
                                    postParam.put("pagination", "Y");

                                    if (reset_members)
                                        postParam.put("mem-reset", "Y");

                                    postParam = GENESIS.connection.AddGlobalParams(postParam, false);

                                    jsonResult = GENESIS.connection.web.HttpRequestJsonObject(Url, postParam, "");

                                    if (jsonResult != null) {

                                        API_Result = ObjectJsonUtils.JSON_String(jsonResult, "CODE");

                                        if (API_Result.equalsIgnoreCase("0")) {

                                            if (jsonResult.get("RESULT") instanceof JsonArray) {
                                                JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");

                                                nPageCount = ObjectJsonUtils.JSON_Int(jsonResult, "TOTAL_PAGES");
                                                nApiRY = ObjectJsonUtils.JSON_Int(jsonResult, "RESULT_TOTAL");
                                                nPageNo = ObjectJsonUtils.JSON_Int(jsonResult, "PAGE");  // Page just returned; advanced below

                                                JsonObject jsonObject;

                                                for (int a = 0; a < jsonArray.size(); a++) {

                                                    jsonObject = jsonArray.get(a).getAsJsonObject();

                                                    if (jsonObject != null) {

                                                        PROMO_VARIANT_PRICE PROMODET = JSONObjectConvert.JSON2PROMO_VARIANT_PRICE(jsonObject);
                                                        // Rows with a variant promotion number of zero or
                                                        // below are skipped.
                                                        if (PROMODET.VARIANTPROMO > 0) {
                                                            if (PROMODET.CO.isEmpty()) {
                                                                PROMODET.CO = stkCO;
                                                                PROMODET.BRANCH = stkBranch;
                                                            }
                                                            STKDB.updatePROMO_VARIANT_PRICE(PROMODET);
                                                        }
                                                    }
                                                }

                                                nPageNo++;
                                            } else {
                                                // A success reply without a result array ends the paging.
                                                break;
                                            }

                                        } else {
                                            strErr.append("[STKVARPROMDET]").append(ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE")).append("<br/>");
                                            isError = true;
                                        }
                                    } else
                                        isError = true;

                                } while (nPageNo <= nPageCount && !isError);

                                if (nApiRY > 0)
                                    strMessage.append("Variant Promotion Details <strong>").append(nApiRY).append("</strong> Imported!<br/>");
                            } else if (COMBOHDR != null) {
                                //------------------------------------------------------------------------------------------------------------------
                                // Combo Promotion
                                //------------------------------------------------------------------------------------------------------------------
                                int nPageNo = 1, nPageCount = 1, nApiRY = 0;

                                do {

                                    // Same paging again, for combo lines.
                                    curActivity.dlg.publishStatus("Importing <strong>Combo Promotion Details [" + nPageNo + ((nPageCount>1)?"/"+nPageCount:"") + "]*" + strApiRec + "</strong>...");

                                    String Url = Utils.CombineURL(strApiUrl, "LOCAL-STOCK/STKCOMBODET");

                                    postParam = ArrayListMultimap.create();
                                    postParam.put("stkco", stkCO);
                                    postParam.put("stkbranch", stkBranch);
                                    postParam.put("combono", String.valueOf(COMBOHDR.COMBONO));
                                    postParam.put("page", String.valueOf(nPageNo));
                                    postParam.put("pagemax", strApiRec);
                                    postParam.put("pagination", "Y");

                                    if (reset_members)
                                        postParam.put("mem-reset", "Y");

                                    postParam = GENESIS.connection.AddGlobalParams(postParam, false);

                                    jsonResult = GENESIS.connection.web.HttpRequestJsonObject(Url, postParam, "");

                                    if (jsonResult != null) {

                                        API_Result = ObjectJsonUtils.JSON_String(jsonResult, "CODE");

                                        if (API_Result.equalsIgnoreCase("0")) {

                                            if (jsonResult.get("RESULT") instanceof JsonArray) {
                                                JsonArray jsonArray = jsonResult.getAsJsonArray("RESULT");

                                                nPageCount = ObjectJsonUtils.JSON_Int(jsonResult, "TOTAL_PAGES");
                                                nApiRY = ObjectJsonUtils.JSON_Int(jsonResult, "RESULT_TOTAL");
                                                nPageNo = ObjectJsonUtils.JSON_Int(jsonResult, "PAGE");  // Page just returned; advanced below

                                                JsonObject jsonObject;

                                                for (int a = 0; a < jsonArray.size(); a++) {

                                                    jsonObject = jsonArray.get(a).getAsJsonObject();

                                                    if (jsonObject != null) {

                                                        PROMO_COMBO_PRICE PROMODET = JSONObjectConvert.JSON2PROMO_COMBO_PRICE(jsonObject);
                                                        // Rows with an empty combo number are skipped.
                                                        if (!PROMODET.COMBONO.isEmpty()) {
                                                            if (PROMODET.CO.isEmpty()) {
                                                                PROMODET.CO = stkCO;
                                                                PROMODET.BRANCH = stkBranch;
                                                            }
                                                            STKDB.updatePROMO_COMBO_PRICE(PROMODET);
                                                        }
                                                    }
                                                }

                                                nPageNo++;
                                            } else {
                                                // A success reply without a result array ends the paging.
                                                break;
                                            }

                                        } else {
                                            strErr.append("[STKCOMBODET]").append(ObjectJsonUtils.JSON_String(jsonResult, "MESSAGE")).append("<br/>");
                                            isError = true;
                                        }
                                    } else
                                        isError = true;

                                } while (nPageNo <= nPageCount && !isError);

                                if (nApiRY > 0)
                                    strMessage.append("Combo Promotion Details <strong>").append(nApiRY).append("</strong> Imported!<br/>");
                            }

                            // Restores the license skip flag saved before the requests.
                            GENESIS.API_LICENSE_SKIP = org_skiplic;

                            // Success requires no error text at all. Any endpoint error turns the
                            // whole result into "X" with the collected messages.
                            if (strErr.toString().isEmpty()) {
                                Result.put(0, "0");  // All was Successful

                                // When no branch counted any records, the success message says
                                // nothing was found.
                                if (strMessage.toString().isEmpty())
                                    Result.put(1, "Done, Nothing Found To Imported");
                                else
                                    Result.put(1, strMessage.toString());
                            } else {
                                Result.put(0, "X");  // There were some errors.
                                Result.put(1, strErr.toString());
                            }
                        } catch (Exception err) {
                            // Any exception, for example from a malformed reply, becomes code
                            // "E-0006" with a friendly message instead of reaching onError.
                            err.fillInStackTrace();
                            Result.put(0, "E-0006");
                            Result.put(1, UserMessage.friendly(err));
                            Result.put(2, "");
                        }

                        return Result;
                    }
                }
            );

            // Receives the result on the main thread and turns it into a success or error dialog.
            Observer<SparseArray<String>> observer = new Observer<SparseArray<String>>() {

                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onError(Throwable e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }

                @Override
                public void onNext(@NonNull SparseArray<String> Result) {
                    try {

                        // Hides the "Please wait..." status before any dialog is shown.
                        curActivity.dlg.StatusView(false,"");

                        String strCode = Utils.Number_Map_String(Result, 0);
                        String strMessage = Utils.Number_Map_String(Result, 1);

                        // An empty code is treated as an error and its message is shown.
                        if (strCode.isEmpty()) {
                            curActivity.dlg.ErrorDialog(strMessage);
                            return;
                        }

                        boolean isPassed = strCode.equalsIgnoreCase("0");

                        if (isPassed) {
                            // On success, the list reloads from page 1 both when the dialog closes
                            // normally and when it reports an error.
                            curActivity.dlg.SuccessDialog(strMessage, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    RefreshMethod(1);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    RefreshMethod(1);
                                }
                            });
                        } else curActivity.dlg.ErrorDialog(strMessage);

                    } catch (Exception err) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(err));
                    }
                }

                @Override
                public void onComplete() {
                }
            };

            // Runs the download on an io thread and delivers the result on the main thread.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);

        } catch (Exception err) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(err));
        }
    }

    /**
     * Opens the edit dialog for a contract line, new or existing, and saves it through
     * updatePROMO_CONTRACT_PRICE. Fields start from selectedOBJ and change through the app's
     * keyboards. Save copies every field back into that same object before storing it. Changing
     * the price recalculates the GP figure at once.
     */
    void EditCPR(STKCprDet selectedOBJ) {
        try {
            CloseActions();
            if (selectedOBJ != null) {
                int ResID = R.layout.dialog_edit_promotion_line;
                // Kept in the field so the picker callback can tell that a free stock pick belongs
                // to this dialog.
                dialogEdit = new GenesisDialog(curActivity, Gravity.CENTER);
                dialogEdit.setContentView(ResID);
                TextView title = (TextView) dialogEdit.findViewById(R.id.title);
                ImageButton btnClose = (ImageButton) dialogEdit.findViewById(R.id.btnClose);
                Button button = (Button) dialogEdit.findViewById(R.id.button);

                final TextInputEditText txtDesc = (TextInputEditText) dialogEdit.findViewById(R.id.txtDesc);
                txtDesc.setOnClickListener(view -> {
                    try {
                        // The keyboard returns status, message and text at indexes 0, 1 and 2;
                        // only status "0" changes the field.
                        Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtDesc.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                final TextInputEditText txtPromoGP = (TextInputEditText) dialogEdit.findViewById(R.id.txtPromoGP);
                final TextInputEditText txtIncl = (TextInputEditText) dialogEdit.findViewById(R.id.txtIncl);
                txtIncl.setOnClickListener(view -> {
                    try {
                        // Number keyboard for the inclusive price. On success, the price is stored
                        // rounded to 2 places and the exclusive price is derived from it with the
                        // line's VAT rate, so the GP below uses the new figure.
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtIncl.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtIncl.setText(Twin_DATA);
                                    double vatRate = Utils.sld_GetVATRate(myDB, selectedOBJ.VATCode);
                                    selectedOBJ.PRICEINCL = Utils.sg_RoundTo(Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), 2);
                                    selectedOBJ.PRICEEXCL = Utils.sg_RoundTo(Utils.CalculateExcl(selectedOBJ.PRICEINCL, vatRate), 2);

                                    // GP percent of the exclusive price over average cost. An excl
                                    // price of 100 with an average cost excl of 75 gives (100 −
                                    // 75) / 100 × 100 = 25.00.
                                    double GP = selectedOBJ.PRICEEXCL - selectedOBJ.AVGCOSTEXCL;
                                    // A zero price would divide by zero, so GP shows 0 then. A
                                    // price equal to cost also gives 0.
                                    if (GP != 0 && selectedOBJ.PRICEEXCL != 0) {
                                        GP = (GP / selectedOBJ.PRICEEXCL) * 100;
                                        GP = Utils.sg_RoundTo(GP, 2);
                                    } else {
                                        GP = 0;
                                    }
                                    txtPromoGP.setText(Utils.formatDecimal(GP));
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                final SwitchCompat swtAllowSellingBelowCost = (SwitchCompat) dialogEdit.findViewById(R.id.swtAllowSellingBelowCost);
                final TextInputEditText txtAVGIncl = (TextInputEditText) dialogEdit.findViewById(R.id.txtAVGIncl);
                final TextInputEditText txtFromQty = (TextInputEditText) dialogEdit.findViewById(R.id.txtFromQty);
                txtFromQty.setOnClickListener(view -> {
                    try {
                        // The quantity keyboards only set text; values are parsed when Save is
                        // pressed.
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFromQty.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtFromQty.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                final TextInputEditText txtToQty = (TextInputEditText) dialogEdit.findViewById(R.id.txtToQty);
                txtToQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtToQty.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtToQty.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                final TextInputEditText txtMAXQty = (TextInputEditText) dialogEdit.findViewById(R.id.txtMAXQty);
                txtMAXQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtMAXQty.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtMAXQty.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                final TextInputEditText txtFreeQty = (TextInputEditText) dialogEdit.findViewById(R.id.txtFreeQty);
                txtFreeQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFreeQty.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtFreeQty.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                final TextInputEditText txtFreePer = (TextInputEditText) dialogEdit.findViewById(R.id.txtFreePer);
                txtFreePer.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFreePer.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtFreePer.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                // Published to the activity field so the picker callback can fill it with the
                // chosen free item.
                txtFreeStockCode = (TextInputEditText) dialogEdit.findViewById(R.id.txtFreeStockCode);

                btnClose.setOnClickListener(view -> dialogEdit.dismiss());
                txtDesc.setText(selectedOBJ.DESCRIPTION1);
                // Shows the free item's link code when it has one, otherwise its stock code,
                // matching what the picker callback writes.
                txtFreeStockCode.setText(selectedOBJ.FREELINKCODE.isEmpty()? selectedOBJ.FREESTOCKCODE : selectedOBJ.FREELINKCODE);
                txtFreeStockCode.setOnClickListener(view -> {
                    try {
                        // A single-item picker with no check list, so it returns STKMASTER rather
                        // than STKMASTERS.
                        Intent intent = new Intent(curActivity, SelectStockActivity.class);
                        intent.putExtra("SELECTABLE", true);
                        intent.putExtra("ALLOW_CHECKLIST", false);
                        launchActivity.launch(intent);

                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                txtIncl.setText(Utils.formatDecimal(selectedOBJ.PRICEINCL));
                txtAVGIncl.setText(Utils.formatDecimal(selectedOBJ.AvgCostIncl));
                // Initial GP from the stored prices, with the same formula and zero guard as when
                // the price changes.
                double GP = selectedOBJ.PRICEEXCL - selectedOBJ.AVGCOSTEXCL;
                if (GP != 0 && selectedOBJ.PRICEEXCL != 0) {
                    GP = (GP / selectedOBJ.PRICEEXCL) * 100;
                    GP = Utils.sg_RoundTo(GP, 2);
                } else {
                    GP = 0;
                }
                txtPromoGP.setText(Utils.formatDecimal(GP));
                // Quantities are shown in the weight format.
                txtFromQty.setText(Utils.formatWeight(selectedOBJ.FROMQTY));
                txtToQty.setText(Utils.formatWeight(selectedOBJ.TOQTY));
                txtFreeQty.setText(Utils.formatWeight(selectedOBJ.FREEQTY));
                txtFreePer.setText(Utils.formatWeight(selectedOBJ.FREEPER));
                // The shown maximum is raised to the upper band when it is lower: TOQTY 99999 with
                // MAXQTY 0 shows 99999.
                if(selectedOBJ.TOQTY>selectedOBJ.MAXQTY)
                    selectedOBJ.MAXQTY=selectedOBJ.TOQTY;

                txtMAXQty.setText(Utils.formatWeight(selectedOBJ.MAXQTY));
                swtAllowSellingBelowCost.setChecked(selectedOBJ.SellBelowCost.equalsIgnoreCase("Y"));
                button.setOnClickListener(view -> {
                    try {
                        // VAT rate comes from the line's own VAT code, copied from the stock
                        // master when the line was built.
                        double vatRate = Utils.sld_GetVATRate(myDB, selectedOBJ.VATCode);
                        // Keys are reset to the current profile and the loaded contract before
                        // saving.
                        selectedOBJ.CO = GENESIS.CurrentProfile.CO;
                        selectedOBJ.Branch = GENESIS.CurrentProfile.BRANCH;
                        selectedOBJ.CPRNO = CPRHDR.CPRNO;
                        selectedOBJ.SellBelowCost = swtAllowSellingBelowCost.isChecked() ? "Y" : "N";
                        selectedOBJ.DESCRIPTION1 = Objects.requireNonNull(txtDesc.getText()).toString();
                        // The price text is rounded to 2 places before the exclusive price is
                        // derived from it.
                        selectedOBJ.PRICEINCL = Utils.sg_RoundTo(Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), 2);
                        selectedOBJ.PRICEEXCL = Utils.sg_RoundTo(Utils.CalculateExcl(selectedOBJ.PRICEINCL, vatRate), 2);
                        selectedOBJ.FROMQTY = Utils.String2Float(Objects.requireNonNull(txtFromQty.getText()).toString());
                        selectedOBJ.TOQTY = Utils.String2Float(Objects.requireNonNull(txtToQty.getText()).toString());
                        selectedOBJ.FREEQTY = Utils.String2Float(Objects.requireNonNull(txtFreeQty.getText()).toString());
                        selectedOBJ.FREEPER = Utils.String2Float(Objects.requireNonNull(txtFreePer.getText()).toString());
                        selectedOBJ.TOQTY = Utils.String2Float(Objects.requireNonNull(txtToQty.getText()).toString());
                        selectedOBJ.MAXQTY = Utils.String2Float(Objects.requireNonNull(txtMAXQty.getText()).toString());
                        // Save applies the same rule as display: a maximum below the upper band is
                        // lifted to it.
                        if(selectedOBJ.TOQTY>selectedOBJ.MAXQTY)
                            selectedOBJ.MAXQTY=selectedOBJ.TOQTY;

                        // Free fields are cleared first, so an emptied or unknown free code
                        // removes any earlier free item.
                        selectedOBJ.FREELINKCODE = "";
                        selectedOBJ.FREESTOCKCODE = "";
                        selectedOBJ.FREEDESCRIPTION1 = "";
                        String FREESTOCKCODE = Objects.requireNonNull(txtFreeStockCode.getText()).toString();
                        if(!FREESTOCKCODE.isEmpty()) {
                            // The typed code is looked up as a stock code. A match fills the free
                            // item's link code, stock code and description.
                            STKMaster freeSTK = STKDB.getSTKMaster(selectedOBJ.CO, selectedOBJ.Branch, FREESTOCKCODE);
                            if(freeSTK!=null) {
                                selectedOBJ.FREELINKCODE = freeSTK.LINKCODE;
                                selectedOBJ.FREESTOCKCODE = freeSTK.STOCKCODE;
                                selectedOBJ.FREEDESCRIPTION1 = freeSTK.DESCRIPTION1;
                            }
                        }
                        // A price of zero or below is refused. The return comes before dismiss, so
                        // the dialog stays open for a correction.
                        if (selectedOBJ.PRICEINCL <= 0) {
                            curActivity.dlg.ErrorDialog("Sorry, promotion price can not be less than or equal ZERO.");
                            return;
                        }
                        if (selectedOBJ.SellBelowCost == null || selectedOBJ.SellBelowCost.isEmpty())
                            selectedOBJ.SellBelowCost = "N";
                        // Price code falls back to branch parameter 6, then to "01".
                        if (selectedOBJ.PRCODE == null || selectedOBJ.PRCODE.isEmpty()) {
                            selectedOBJ.PRCODE = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                            if (selectedOBJ.PRCODE.isEmpty()) selectedOBJ.PRCODE = "01";
                        }
                        // Change stamp: date and time in the app's formats, the current user and
                        // the device id.
                        selectedOBJ.DTODATE = GENESIS.dateFormat.format(new Date());
                        selectedOBJ.DTOTIME = GENESIS.timeFormat.format(new Date());
                        selectedOBJ.DTOUSER = GENESIS.CURRENT_USERCODE;
                        selectedOBJ.DTOMACID = GENESIS.DEVICE_ID;
                        // A successful save records an app trigger keyed by contract, stock and
                        // link code, then reloads the current page.
                        if (STKDB.updatePROMO_CONTRACT_PRICE(selectedOBJ)) {
                            myDB.createAppTrigger(selectedOBJ.CO, selectedOBJ.Branch, "CPRHDR", "UPDATE", "STKCPR", selectedOBJ.CPRNO, selectedOBJ.STOCKCODE, selectedOBJ.LINKCODE, "", "", "");
                            RefreshMethod(last_page);
                        } else {
                            curActivity.dlg.ErrorDialog("Failed to update promotion line");
                        }
                        // The dialog also closes after a failed save; only the price check keeps
                        // it open.
                        dialogEdit.dismiss();
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                // The description is escaped before fromHtml, so it shows in the title as written.
                title.setText(Utils.fromHtml( "Edit Promotion Line: " + TextUtils.htmlEncode(selectedOBJ.DESCRIPTION1)));
                dialogEdit.show();
            }
        } catch (Exception e) {
            // An error while building hides any status view and shows the message.
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    // Dialogs that delete a promotion line and that check or update the cost price of a stock item.

    //region VARIABLES DECLARATION

    //endregion

    //region LOGIC

    void DeleteCPR(final STKCprDet det) {
        // Asks for confirmation, then deletes the contract line by record id, records an app
        // trigger for the contract and reloads the list.
        try {
            CloseActions();
            if (det != null) {
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_query);

                final TextView title = (TextView) dialog.findViewById(R.id.title);
                final TextView message = (TextView) dialog.findViewById(R.id.message);

                final ImageButton button = (ImageButton) dialog.findViewById(R.id.btnClose);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
                final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before deleting, so a failure message does not
                        // appear on top of it.
                        dialog.dismiss();
                        if (!STKDB.deletePROMO_CONTRACT_PRICE(det.RecID)) {
                            dlg.ErrorDialog("Whoops, the promotion line could not be deleted. Please try again.");
                        } else {
                            myDB.createAppTrigger(det.CO, det.Branch, "CPRHDR", "UPDATE", "STKCPR", det.CPRNO, "", "", "", "", "");
                            // If the page held only this row and is past page 1, the previous page
                            // is loaded instead. Deleting the last row on page 3 reloads page 2,
                            // since page 3 would now be empty.
                            RefreshMethod(objAdapter_CPR != null && objAdapter_CPR.getItemCount() == 1 && last_page > 1 ? last_page - 1 : last_page);
                        }
                    }
                });

                btnNo.setText( "[No]");
                btnYes.setText( "[Yes]");

                title.setText(Utils.fromHtml( "Remove Promotion Line"));
                // The description is HTML-escaped, so it shows as written inside the bold tags.
                message.setText(Utils.fromHtml( "Are you sure you want to delete promotion line <strong>" + TextUtils.htmlEncode(det.DESCRIPTION1) + "</strong>?"));

                dialog.show();
            }
        } catch (Exception e) {
            curActivity.dlg.StatusView(false,"");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Handles a picked stock item whose last cost excl is zero or below, before a contract line is
     * made. Entry 78 of the user's or supervisor's stock access decides. "Y" lets the user type a
     * cost; "S" asks a supervisor to sign in, then runs this method again. With neither, system
     * setting 983 either refuses or asks whether to go on without a cost. Each accepted path ends
     * in the same list-or-new step as the picker callback.
     */
    void ValidateCostCPR(final STKMaster temp) {
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y")
                || Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("S")) {
            if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("Y")
                    && !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y")) {
                if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("S")) {
                    // After a good sign-in the method runs again. It now passes the first test
                    // through the supervisor's "Y" flag and shows the cost prompt. If the
                    // supervisor's entry is not "Y", nothing further happens.
                    GENESIS.SupervisorSignIn(this, myDB, "", "STK", 78, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y")) {
                                    ValidateCostCPR(temp);
                                }
                                //GOT ACCESS
                            } else {
                                //NO ACCESS
                                dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                        }
                    });
                    // Clears any full-screen status once the sign-in dialog is up.
                    curActivity.dlg.StatusFullView(false, "");
                } else {
                    // The error text lists the user group and user code together with the fixed
                    // module and number shown for this task.
                    String message = "You Don't Have Access Rights For Task<br/><h2>Access Error</h2>";
                    message += "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>";
                    message += "Usercode: <strong>" + session.USERCODE + "</strong><br/>";
                    message += "Module: <strong>" + "78" + "</strong><br/>";
                    message += "Number: <strong>" + "28" + "</strong><br/>";
                    dlg.ErrorDialog(message);
                    curActivity.dlg.StatusFullView(false, "");
                }
            } else {
                // Access is settled; the supervisor state is reset before the cost prompt is
                // built.
                GENESIS.ResetSupervisor();
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_input);
                final TextView title = (TextView) dialog.findViewById(R.id.title);
                final TextView message = (TextView) dialog.findViewById(R.id.message);
                final TextInputLayout vwInput = (TextInputLayout) dialog.findViewById(R.id.vwInput);
                final TextInputEditText txtInput = (TextInputEditText) dialog.findViewById(R.id.txtInput);
                final ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.btnClose);
                ibClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final Button actionBtn = (Button) dialog.findViewById(R.id.button);

                title.setText(Utils.fromHtml("Update Cost Price"));
                message.setText(Utils.fromHtml("Stock Does Not have Cost Price.<br/><b>" + TextUtils.htmlEncode(temp.DESCRIPTION1) + "</b><br/>Stock Code: <b>" + TextUtils.htmlEncode(temp.STOCKCODE) + "</b>"));
                message.setVisibility(View.VISIBLE);
                // The hint also serves as the number keyboard's title when the field is tapped.
                vwInput.setHint("Cost Incl.");

                actionBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            double incl = Utils.String2Double(Objects.requireNonNull(txtInput.getText()).toString());
                            // Continues when a positive cost was typed, or when setting 983 is not
                            // "Y", in which case a blank or zero cost is allowed. With setting "Y"
                            // and a zero cost, the error shows and the prompt stays open.
                            if (incl > 0 || !Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 983).equalsIgnoreCase("Y")) {
                                dialog.dismiss();
                                double vatRATE = Utils.sld_GetVATRate(myDB, temp.VATCODE);
                                // Only a positive cost is saved to the stock master, with the
                                // exclusive cost derived from the stock's VAT code and an STKMST
                                // trigger recorded. The line defaults below then carry the new
                                // costs.
                                if (incl > 0) {
                                    temp.LastCostIncl = incl;
                                    temp.LastCostExcl = Utils.CalculateExcl(temp.LastCostIncl, vatRATE);
                                    STKDB.updateSTKMaster(temp);
                                    myDB.createAppTrigger(temp.CO, temp.BRANCH, "STKMST", "UPDATE", "STKMST", "", temp.STOCKCODE, temp.LINKCODE, temp.DESCRIPTION1, "N", "");
                                }
                                //                  PROCESS PROMO LINES
                                List<STKCprDet> Lines = STKDB.getPROMO_CONTRACT_PRICE(CPRHDR.CO, CPRHDR.Branch, CPRHDR.CPRNO, temp.STOCKCODE, temp.LINKCODE);
                                // From here the flow matches the picker callback: existing lines
                                // for this stock are listed, otherwise a new line opens.
                                if (!Lines.isEmpty()) {
                                    final GenesisDialog detaildialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                    detaildialog.setContentView(R.layout.dialog_list_add);

                                    final TextView title = (TextView) detaildialog.findViewById(R.id.title);
                                    final ListView lstResults = (ListView) detaildialog.findViewById(R.id.lstResults);
                                    final Button btnNewItem = (Button) detaildialog.findViewById(R.id.btnNewItem);
                                    final ImageButton ibClose = (ImageButton) detaildialog.findViewById(R.id.btnClose);

                                    ibClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            detaildialog.dismiss();
                                        }
                                    });

                                    btnNewItem.setText("New Promotion Line");
                                    final STKCprDetItemAdapter adapter = new STKCprDetItemAdapter(curActivity, Lines);
                                    lstResults.setAdapter(adapter);
                                    adapter.setOnBtnClickListener((view, position) -> {
                                        try {
                                            STKCprDet item = Lines.get(position);
                                            if (item != null) {
                                                if (!item.STOCKCODE.isEmpty()) {
                                                    EditCPR(item);
                                                }
                                            }
                                        } catch (Exception ignored) {
                                            ignored.fillInStackTrace();
                                        }
                                    });
                                    btnNewItem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            STKCprDet OBJ = new STKCprDet();
                                            OBJ.CO = CPRHDR.CO;
                                            OBJ.Branch = CPRHDR.Branch;
                                            OBJ.CPRNO = CPRHDR.CPRNO;
                                            OBJ.STOCKCODE = temp.STOCKCODE;
                                            OBJ.LINKCODE = temp.LINKCODE;
                                            OBJ.DESCRIPTION1 = temp.DESCRIPTION1;
                                            OBJ.FROMQTY = 1;
                                            OBJ.TOQTY = 99999;
                                            OBJ.FREEQTY = 0.0;
                                            OBJ.FREEPER = 1.0;
                                            OBJ.PRICEINCL = temp.DEFAULT_INCL;
                                            OBJ.PRICEEXCL = temp.DEFAULT_EXCL;
                                            OBJ.LastCostIncl = temp.LastCostIncl;
                                            OBJ.LASTCOSTEXCL = temp.LastCostExcl;
                                            OBJ.AvgCostIncl = temp.AvgCostIncl;
                                            OBJ.AVGCOSTEXCL = temp.AvgCostExcl;
                                            OBJ.BuyCostIncl = temp.BuyCostIncl;
                                            OBJ.BUYCOSTEXCL = temp.BuyCostExcl;
                                            OBJ.PRCODE = temp.PRICECODE;
                                            OBJ.VATCode = temp.VATCODE;
                                            OBJ.Units = temp.UNITS;
                                            EditCPR(OBJ);
                                        }
                                    });

                                    // The title shows the search word, as in the picker callback's
                                    // list dialog.
                                    title.setText(Utils.fromHtml("Stocks: <b>" + query + "</b>"));
                                    dlg.StatusView(false, "");
                                    detaildialog.show();
                                    edtWords.requestFocus();
                                } else {
                                    STKCprDet OBJ = new STKCprDet();
                                    OBJ.CO = CPRHDR.CO;
                                    OBJ.Branch = CPRHDR.Branch;
                                    OBJ.CPRNO = CPRHDR.CPRNO;
                                    OBJ.STOCKCODE = temp.STOCKCODE;
                                    OBJ.LINKCODE = temp.LINKCODE;
                                    OBJ.DESCRIPTION1 = temp.DESCRIPTION1;
                                    OBJ.FROMQTY = 1;
                                    OBJ.TOQTY = 99999;
                                    OBJ.FREEQTY = 0.0;
                                    OBJ.FREEPER = 1.0;
                                    OBJ.PRICEINCL = temp.DEFAULT_INCL;
                                    OBJ.PRICEEXCL = temp.DEFAULT_EXCL;
                                    OBJ.LastCostIncl = temp.LastCostIncl;
                                    OBJ.LASTCOSTEXCL = temp.LastCostExcl;
                                    OBJ.AvgCostIncl = temp.AvgCostIncl;
                                    OBJ.AVGCOSTEXCL = temp.AvgCostExcl;
                                    OBJ.BuyCostIncl = temp.BuyCostIncl;
                                    OBJ.BUYCOSTEXCL = temp.BuyCostExcl;
                                    OBJ.PRCODE = temp.PRICECODE;
                                    OBJ.VATCode = temp.VATCODE;
                                    OBJ.Units = temp.UNITS;
                                    EditCPR(OBJ);
                                }
                            } else {
                                dlg.ErrorDialog("Sorry, Cost Price Required");
                            }
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                });


                txtInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Number keyboard seeded with the value already typed, so reopening it
                            // keeps the entry.
                            Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtInput.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(txtInput.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    final String code = Utils.Number_Map_String(result, 0);
                                    final String message = Utils.Number_Map_String(result, 1);
                                    final String input = Utils.Number_Map_String(result, 2);
                                    if (code.equalsIgnoreCase("0")) {
                                        txtInput.setText(input);
                                    } else {
                                        curActivity.dlg.ErrorDialog(message);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            });
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                });

                dialog.show();
                txtInput.requestFocus();
            }
        } else {
            // Cost price is mandatory in this setup: stop here
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 983).equalsIgnoreCase("Y")) {
                dlg.ErrorDialog("Sorry, Stock Does Not have Cost Price.");
                return;
            }
            // Logged before asking whether to go on without a cost.
            Log.e("NO_COST", "NO COST PRICE");
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_query);

            final TextView title = (TextView) dialog.findViewById(R.id.title);
            final TextView message = (TextView) dialog.findViewById(R.id.message);

            final ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.btnClose);
            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
            final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Yes continues to the same list-or-new step, with the stock's zero cost copied into
            // the line.
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    List<STKCprDet> Lines = STKDB.getPROMO_CONTRACT_PRICE(CPRHDR.CO, CPRHDR.Branch, CPRHDR.CPRNO, temp.STOCKCODE, temp.LINKCODE);
                    if (!Lines.isEmpty()) {
                        final GenesisDialog detaildialog = new GenesisDialog(curActivity, Gravity.CENTER);
                        detaildialog.setContentView(R.layout.dialog_list_add);

                        final TextView title = (TextView) detaildialog.findViewById(R.id.title);
                        final ListView lstResults = (ListView) detaildialog.findViewById(R.id.lstResults);
                        final Button btnNewItem = (Button) detaildialog.findViewById(R.id.btnNewItem);
                        final ImageButton ibClose = (ImageButton) detaildialog.findViewById(R.id.btnClose);

                        ibClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                detaildialog.dismiss();
                            }
                        });

                        btnNewItem.setText("New Promotion Line");
                        final STKCprDetItemAdapter adapter = new STKCprDetItemAdapter(curActivity, Lines);
                        lstResults.setAdapter(adapter);
                        adapter.setOnBtnClickListener((view, position) -> {
                            try {
                                STKCprDet item = Lines.get(position);
                                if (item != null) {
                                    if (!item.STOCKCODE.isEmpty()) {
                                        EditCPR(item);
                                    }
                                }
                            } catch (Exception ignored) {
                                ignored.fillInStackTrace();
                            }
                        });
                        btnNewItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                STKCprDet OBJ = new STKCprDet();
                                OBJ.CO = CPRHDR.CO;
                                OBJ.Branch = CPRHDR.Branch;
                                OBJ.CPRNO = CPRHDR.CPRNO;
                                OBJ.STOCKCODE = temp.STOCKCODE;
                                OBJ.LINKCODE = temp.LINKCODE;
                                OBJ.DESCRIPTION1 = temp.DESCRIPTION1;
                                OBJ.FROMQTY = 1;
                                OBJ.TOQTY = 99999;
                                OBJ.FREEQTY = 0.0;
                                OBJ.FREEPER = 1.0;
                                OBJ.PRICEINCL = temp.DEFAULT_INCL;
                                OBJ.PRICEEXCL = temp.DEFAULT_EXCL;
                                OBJ.LastCostIncl = temp.LastCostIncl;
                                OBJ.LASTCOSTEXCL = temp.LastCostExcl;
                                OBJ.AvgCostIncl = temp.AvgCostIncl;
                                OBJ.AVGCOSTEXCL = temp.AvgCostExcl;
                                OBJ.BuyCostIncl = temp.BuyCostIncl;
                                OBJ.BUYCOSTEXCL = temp.BuyCostExcl;
                                OBJ.PRCODE = temp.PRICECODE;
                                OBJ.VATCode = temp.VATCODE;
                                OBJ.Units = temp.UNITS;
                                EditCPR(OBJ);
                            }
                        });


                        title.setText(Utils.fromHtml("Stocks: <b>" + query + "</b>"));
                        dlg.StatusView(false, "");
                        detaildialog.show();
                        edtWords.requestFocus();
                    } else {
                        STKCprDet OBJ = new STKCprDet();
                        OBJ.CO = CPRHDR.CO;
                        OBJ.Branch = CPRHDR.Branch;
                        OBJ.CPRNO = CPRHDR.CPRNO;
                        OBJ.STOCKCODE = temp.STOCKCODE;
                        OBJ.LINKCODE = temp.LINKCODE;
                        OBJ.DESCRIPTION1 = temp.DESCRIPTION1;
                        OBJ.FROMQTY = 1;
                        OBJ.TOQTY = 99999;
                        OBJ.FREEQTY = 0.0;
                        OBJ.FREEPER = 1.0;
                        OBJ.PRICEINCL = temp.DEFAULT_INCL;
                        OBJ.PRICEEXCL = temp.DEFAULT_EXCL;
                        OBJ.LastCostIncl = temp.LastCostIncl;
                        OBJ.LASTCOSTEXCL = temp.LastCostExcl;
                        OBJ.AvgCostIncl = temp.AvgCostIncl;
                        OBJ.AVGCOSTEXCL = temp.AvgCostExcl;
                        OBJ.BuyCostIncl = temp.BuyCostIncl;
                        OBJ.BUYCOSTEXCL = temp.BuyCostExcl;
                        OBJ.PRCODE = temp.PRICECODE;
                        OBJ.VATCode = temp.VATCODE;
                        OBJ.Units = temp.UNITS;
                        EditCPR(OBJ);
                    }
                }
            });

            // Button labels come from string resources here, unlike the bracketed labels in the
            // delete dialogs.
            btnNo.setText(getString(R.string.no));
            btnYes.setText(getString(R.string.yes));

            title.setText(Utils.fromHtml("Cost Missing"));
            message.setText(Utils.fromHtml("Do you want to continue with stock missing cost?"));

            dialog.show();
        }
    }


    //endregion


    void EditVAR(PROMO_VARIANT_PRICE varDB) {
        // Edits a variant promotion line in the same layout as contract lines. The free quantity,
        // free per, maximum and free stock rows are hidden, so only description, price and
        // quantity band are saved. Save goes through updatePROMO_VARIANT_PRICE_ID, records a
        // trigger for the variant promotion and reloads the page.
        try {
            CloseActions();

            if (varDB != null) {
                dialogEdit = new GenesisDialog(curActivity, Gravity.CENTER);
                dialogEdit.setContentView(R.layout.dialog_edit_promotion_line);

                TextView dialogTitle = dialogEdit.findViewById(R.id.title);
                ImageButton btnClose = dialogEdit.findViewById(R.id.btnClose);
                Button btnSave = dialogEdit.findViewById(R.id.button);

                final TextInputEditText txtDesc = dialogEdit.findViewById(R.id.txtDesc);
                txtDesc.setOnClickListener(view -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtDesc.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                final TextInputEditText txtIncl = dialogEdit.findViewById(R.id.txtIncl);
                txtIncl.setOnClickListener(view -> {
                    try {
                        // The price keyboard starts from the current price, while the quantity
                        // keyboards below start from 0.
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtIncl.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtIncl.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                final TextInputEditText txtFromQty = dialogEdit.findViewById(R.id.txtFromQty);
                txtFromQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFromQty.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtFromQty.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                final TextInputEditText txtToQty = dialogEdit.findViewById(R.id.txtToQty);
                txtToQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtToQty.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtToQty.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                View vwMAXQty = dialogEdit.findViewById(R.id.vwMAXQty);
                final TextInputEditText txtMAXQty = dialogEdit.findViewById(R.id.txtMAXQty);
                txtMAXQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtMAXQty.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtMAXQty.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                View vwFreeQty = dialogEdit.findViewById(R.id.vwFreeQty);
                final TextInputEditText txtFreeQty = dialogEdit.findViewById(R.id.txtFreeQty);
                txtFreeQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFreeQty.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtFreeQty.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                View vwFreePer = dialogEdit.findViewById(R.id.vwFreePer);
                final TextInputEditText txtFreePer = dialogEdit.findViewById(R.id.txtFreePer);
                txtFreePer.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFreePer.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtFreePer.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                View vwFreeStockCode = dialogEdit.findViewById(R.id.vwFreeStockCode);
                // The hidden free stock field is still published to txtFreeStockCode, so a stock
                // item picked while this dialog shows is written into it.
                txtFreeStockCode = dialogEdit.findViewById(R.id.txtFreeStockCode);
                btnClose.setOnClickListener(view -> dialogEdit.dismiss());
                // Shows the variant name, or the variant code when the name is empty; Save stores
                // this text back as VARIANTNAME.
                String desc = (varDB.VARIANTNAME.isEmpty() ? varDB.VARIANTCODE : varDB.VARIANTNAME);
                txtDesc.setText(desc);

                txtFreeStockCode.setOnClickListener(view -> {
                    try {
                        Intent objIntent = new Intent(curActivity, SelectStockActivity.class);
                        objIntent.putExtra("SELECTABLE", true);
                        objIntent.putExtra("ALLOW_CHECKLIST", false);
                        launchActivity.launch(objIntent);
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                txtIncl.setText(Utils.formatDecimal(varDB.PRICEINCL));
                txtFromQty.setText(Utils.formatWeight(varDB.FROMQTY));
                txtToQty.setText(Utils.formatWeight(varDB.TOQTY));

                vwFreeQty.setVisibility(View.GONE);
                vwFreePer.setVisibility(View.GONE);
                vwMAXQty.setVisibility(View.GONE);
                vwFreeStockCode.setVisibility(View.GONE);

                /* Save the promotion line */
                btnSave.setOnClickListener(view -> {
                    try {
                        // VAT rate from the line's VAT code, which is set from the stock master
                        // when the line is built.
                        double VATRAte = Utils.sld_GetVATRate(myDB, varDB.VATCode);
                        varDB.CO = GENESIS.CurrentProfile.CO;
                        varDB.BRANCH = GENESIS.CurrentProfile.BRANCH;
                        // Keys are reset to the current profile and the loaded variant promotion
                        // before saving.
                        varDB.VARIANTPROMO = VARHDR.VARIANTPROMO;
                        varDB.VARIANTNAME = Objects.requireNonNull(txtDesc.getText()).toString();
                        varDB.PRICEINCL = Utils.sg_RoundTo(Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), 2);
                        varDB.PRICEEXCL = Utils.sg_RoundTo(Utils.CalculateExcl(varDB.PRICEINCL, VATRAte), 2);
                        varDB.FROMQTY = Utils.String2Float(Objects.requireNonNull(txtFromQty.getText()).toString());
                        varDB.TOQTY = Utils.String2Float(Objects.requireNonNull(txtToQty.getText()).toString());

                        // OnlineRange defaults to "N" when unset, so new lines never reach the
                        // database without it.
                        if (varDB.OnlineRange == null || varDB.OnlineRange.isEmpty() ) {
                            varDB.OnlineRange = "N";
                        }

                        /* Check branch parameter for price code */
                        if (varDB.PriceCode == null || varDB.PriceCode.isEmpty()) {
                            varDB.PriceCode = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                            if (varDB.PriceCode.isEmpty())
                                varDB.PriceCode = "01";
                        }

                        // Same rule as contract lines: a price of zero or below is refused and the
                        // dialog stays open.
                        if (varDB.PRICEINCL <= 0) {
                            curActivity.dlg.ErrorDialog("Sorry, promotion price can not be less than or equal ZERO.");
                            return;
                        }

                        // Stored by record id. The trigger carries the variant promotion number
                        // and the variant code.
                        if (STKDB.updatePROMO_VARIANT_PRICE_ID(varDB)) {
                            myDB.createAppTrigger(varDB.CO, varDB.BRANCH, "VARHDR", "UPDATE", "", String.valueOf(varDB.VARIANTPROMO), varDB.VARIANTCODE, "", "", "", "");
                            RefreshMethod(last_page);
                        } else {
                            curActivity.dlg.ErrorDialog("Failed to update promotion line");
                        }
                        dialogEdit.dismiss();
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                // The title shows the name as stored before this edit.
                dialogTitle.setText(Utils.fromHtml(String.format("Edit Promotion Line: %s", varDB.VARIANTNAME)));
                dialogEdit.show();
            }
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Confirms, then deletes the variant line by RECID and records a trigger for its variant
     * promotion. It reloads the list, stepping back a page when the only row on a later page is
     * removed, as DeleteCPR does.
     */
    void DeleteVAR(PROMO_VARIANT_PRICE varDB) {
        try {
            CloseActions();

            if (varDB != null) {
                GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_query);

                TextView dialogTitle = dialog.findViewById(R.id.title);
                TextView dialogBody = dialog.findViewById(R.id.message);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(view -> dialog.dismiss());

                Button btnYes = dialog.findViewById(R.id.btnYes);
                Button btnNo = dialog.findViewById(R.id.btnNo);

                btnNo.setOnClickListener(view -> dialog.dismiss());

                btnYes.setOnClickListener(view -> {
                    dialog.dismiss();

                    if (STKDB.deletePROMO_VARIANT_PRICE(varDB.RECID)) {
                        myDB.createAppTrigger(varDB.CO, varDB.BRANCH, "VARHDR", "UPDATE", "", String.valueOf(varDB.VARIANTPROMO), "", "", "", "", "");
                        RefreshMethod(objAdapter_VAR != null && objAdapter_VAR.getItemCount() == 1 && last_page > 1 ? last_page - 1 : last_page);
                    } else {
                        dlg.ErrorDialog("Whoops, the promotion line could not be deleted. Please try again.");
                    }
                });

                btnNo.setText("[No]");
                btnYes.setText("[Yes]");

                dialogTitle.setText(Utils.fromHtml("Remove Promotion Line"));
                dialogBody.setText(Utils.fromHtml("Are you sure you want to delete promotion line <strong>" + varDB.VARIANTNAME + "</strong>?"));
                dialog.show();
            }
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Edits a combo line's quantity, recomputes its totals and its share of the combo price, and
     * saves it by id. A successful save runs RecalculateHeader, which re-sums the header from
     * every line and recomputes all shares, so those are the values that persist.
     */
    void EditCOMBO(final PROMO_COMBO_PRICE PROMO_COMBO_PRICE) {
        try {
            CloseActions();
            if (PROMO_COMBO_PRICE == null) {
                return;
            }

            // Kept in the field so the picker callback knows an edit dialog is open.
            dialogEdit = new GenesisDialog(curActivity, 17);
            dialogEdit.setContentView(R.layout.dialog_edit_combo_promotion_line);

            final TextView title = dialogEdit.findViewById(R.id.title);
            final ImageButton btnClose = dialogEdit.findViewById(R.id.btnClose);
            final Button button = dialogEdit.findViewById(R.id.button);
            final TextInputEditText txtDesc = dialogEdit.findViewById(R.id.txtDesc);
            txtDesc.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {

                        @Override
                        public void onActionComplete(SparseArray<String> Params) {
                            final String lType = Utils.Number_Map_String(Params, 0);
                            final String lMessage = Utils.Number_Map_String(Params, 1);
                            final String lDatum = Utils.Number_Map_String(Params, 2);

                            if (lType.equalsIgnoreCase("0")) {
                                txtDesc.setText(lDatum);
                            } else {
                                curActivity.dlg.ErrorDialog(lMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });


            final TextInputEditText txtQty = dialogEdit.findViewById(R.id.txtQty);
            txtQty.setOnClickListener(v -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtQty.getHint()).toString(), true,
                            0,
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> Params) {
                                    final String lType = Utils.Number_Map_String(Params, 0);
                                    final String lMessage = Utils.Number_Map_String(Params, 1);
                                    final String lDatum = Utils.Number_Map_String(Params, 2);

                                    if (lType.equalsIgnoreCase("0")) {
                                        txtQty.setText(lDatum);
                                    } else {
                                        curActivity.dlg.ErrorDialog(lMessage);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            btnClose.setOnClickListener(v -> dialogEdit.dismiss());

            // Quantity is shown through String.valueOf, so a quantity of 1 appears as "1.0".
            double lQty = PROMO_COMBO_PRICE.QUANTITY;
            txtQty.setText(String.valueOf(lQty));

            // Shows the variant name for variant lines, otherwise the stock description.
            String lDesc = PROMO_COMBO_PRICE.VARIANTNAME.isEmpty() ? PROMO_COMBO_PRICE.DESCRIPTION : PROMO_COMBO_PRICE.VARIANTNAME;
            txtDesc.setText(lDesc);
            button.setOnClickListener(v -> {
                try {
                    // Combo selling prices use the VAT code in company parameter 9, not the line's
                    // own code.
                    final String VAT_MASTER_ID = Utils.Number_Map_String(GENESIS.CO_Param, 9);
                    final double DefaultVat = Utils.sld_GetVATRate(myDB, VAT_MASTER_ID);

                    // Branch and location defaults follow the picker callback and are used for the
                    // stock lookup below.
                    String UOM_Control = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                    if (UOM_Control.isEmpty()) {
                        UOM_Control = "01";
                    }
                    String lLocation = session.DEFWH;
                    if (lLocation.isEmpty()) {
                        lLocation = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                    }

                    PROMO_COMBO_PRICE.CO = GENESIS.CurrentProfile.CO;
                    PROMO_COMBO_PRICE.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    // Quantity text is parsed on save; totals below are multiplied by it.
                    PROMO_COMBO_PRICE.QUANTITY = Utils.String2Float(Objects.requireNonNull(txtQty.getText()).toString());
                    try {

                        // A line without a stock code is a variant line and is looked up by
                        // variant code; otherwise by stock and link code. When the master is
                        // found, its current default prices and last costs replace the stored
                        // ones.
                        if (PROMO_COMBO_PRICE.STOCKCODE.isEmpty()) {
                            STKMaster stk = STKDB.getSTKMaster_variantcode(PROMO_COMBO_PRICE.CO, PROMO_COMBO_PRICE.BRANCH, UOM_Control, lLocation, lLocation, PROMO_COMBO_PRICE.VARIANTCODE);
                            if (stk != null) {
                                PROMO_COMBO_PRICE.DEFSELLINCL = stk.DEFAULT_INCL;
                                PROMO_COMBO_PRICE.DEFSELLEXCL = stk.DEFAULT_EXCL;
                                PROMO_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                                PROMO_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;
                            }
                        } else {
                            STKMaster stk = STKDB.getSTKMaster(PROMO_COMBO_PRICE.CO, PROMO_COMBO_PRICE.BRANCH, UOM_Control, lLocation, lLocation, PROMO_COMBO_PRICE.STOCKCODE, PROMO_COMBO_PRICE.LINKCODE);
                            if (stk != null) {
                                PROMO_COMBO_PRICE.DEFSELLINCL = stk.DEFAULT_INCL;
                                PROMO_COMBO_PRICE.DEFSELLEXCL = stk.DEFAULT_EXCL;
                                PROMO_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                                PROMO_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;
                            }
                        }
                        // Totals are unit value × quantity, rounded to 2 places. Quantity 2 at a
                        // default sell excl of 50 gives a TOTALEXCL of 100.00.
                        PROMO_COMBO_PRICE.TOTCOSTEXCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.COSTEXCL * PROMO_COMBO_PRICE.QUANTITY, 2);
                        PROMO_COMBO_PRICE.TOTCOSTINCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.COSTINCL * PROMO_COMBO_PRICE.QUANTITY, 2);
                        PROMO_COMBO_PRICE.TOTALEXCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.DEFSELLEXCL * PROMO_COMBO_PRICE.QUANTITY, 2);
                        PROMO_COMBO_PRICE.TOTALINCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.DEFSELLINCL * PROMO_COMBO_PRICE.QUANTITY, 2);
                        // Share of the combo's default price. A TOTALEXCL of 100 against a header
                        // DEFSELLEXCL of 400 gives 25.00 percent.
                        PROMO_COMBO_PRICE.PERCOFTOTAL = (PROMO_COMBO_PRICE.TOTALEXCL / COMBOHDR.DEFSELLEXCL) * 100;
                        PROMO_COMBO_PRICE.PERCOFTOTAL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.PERCOFTOTAL, 2);
                        // The combo's selling price is split by that share: a header SELLEXCL of
                        // 300 × 25 / 100 gives a SELLEXCL of 75.00. The inclusive price follows
                        // from the company VAT rate.
                        PROMO_COMBO_PRICE.SELLEXCL = COMBOHDR.SELLEXCL * (PROMO_COMBO_PRICE.PERCOFTOTAL / 100);
                        PROMO_COMBO_PRICE.SELLEXCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.SELLEXCL, 2);
                        PROMO_COMBO_PRICE.SELLINCL = Utils.CalculateIncl(PROMO_COMBO_PRICE.SELLEXCL, DefaultVat);
                        PROMO_COMBO_PRICE.SELLINCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.SELLINCL, 2);
                        // CostOverride defaults to "N" when unset.
                        if (PROMO_COMBO_PRICE.CostOverride == null || PROMO_COMBO_PRICE.CostOverride.isEmpty()) {
                            PROMO_COMBO_PRICE.CostOverride = "N";
                        }
                        PROMO_COMBO_PRICE.DTODATE = GENESIS.dateFormat.format(new Date());
                        PROMO_COMBO_PRICE.DTOTIME = GENESIS.timeFormat.format(new Date());
                        PROMO_COMBO_PRICE.DTOUSER = GENESIS.CURRENT_USERCODE;
                        PROMO_COMBO_PRICE.DTOMACID = GENESIS.DEVICE_ID;
                        boolean lStat = STKDB.updatePROMO_COMBO_PRICE_ID(PROMO_COMBO_PRICE);
                        if (lStat) {
                            // RecalculateHeader reads the saved line together with the others, so
                            // the header and every share reflect this change.
                            RecalculateHeader();
                        } else {
                            curActivity.dlg.ErrorDialog("Failed to update promotion line");
                        }

                        // The dialog closes after both success and failure.
                        dialogEdit.dismiss();
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final String lDescription = PROMO_COMBO_PRICE.VARIANTNAME;
            title.setText(Utils.fromHtml("Edit Promotion Line: " + lDescription));
            dialogEdit.show();
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Confirms, then deletes the combo line by RECID and runs RecalculateHeader, so the header
     * totals and the remaining shares leave out the removed line.
     */
    void DeleteCOMBO(final PROMO_COMBO_PRICE promo_COMBO_PRICE) {
        try {
            CloseActions();

            if (promo_COMBO_PRICE == null) {
                return;
            }
            // A local named dialogEdit hides the field, so this dialog never changes what the
            // picker callback checks.
            GenesisDialog dialogEdit = new GenesisDialog(curActivity, 17);
            dialogEdit.setContentView(R.layout.dialog_query);

            final TextView title = dialogEdit.findViewById(R.id.title);
            final TextView message = dialogEdit.findViewById(R.id.message);
            final ImageButton btnYesNoClose = dialogEdit.findViewById(R.id.btnClose);
            btnYesNoClose.setOnClickListener(v -> dialogEdit.dismiss());
            final Button btnConfirm = dialogEdit.findViewById(R.id.btnYes);
            final Button btnCancel = dialogEdit.findViewById(R.id.btnNo);
            btnCancel.setOnClickListener(v -> dialogEdit.dismiss());
            btnConfirm.setOnClickListener(v -> {
                dialogEdit.dismiss();
                boolean lStat = STKDB.deletePROMO_COMBO_PRICE(promo_COMBO_PRICE.RECID);
                if (lStat) {
                    // RecalculateHeader saves the header, records its trigger and reloads the
                    // current page.
                    RecalculateHeader();
                } else {
                    dlg.ErrorDialog("Whoops, the promotion line could not be deleted. Please try again.");
                }
            });
            btnCancel.setText("[No]");
            btnConfirm.setText("[Yes]");

            title.setText(Utils.fromHtml("Remove Promotion Line"));
            message.setText(Utils.fromHtml("Are you sure you want to delete promotion line <strong>" + promo_COMBO_PRICE.VARIANTNAME + "</strong>?"));
            dialogEdit.show();
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }


    /**
     * Same access rules as ValidateCostCPR, for a costless stock item picked for a combo; it ends
     * in EditCOMBO, since a combo holds one line per stock item. Each access branch returns early
     * instead of nesting the prompt inside it.
     */
    void ValidateCostCombo(final STKMaster stk) {
        // access rights for editing cost prices (module 78)
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("S")) {
            if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y")) {
                if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("S")) {

                    // After a good sign-in with the supervisor's entry at "Y", the method runs
                    // again and reaches the cost prompt.
                    GENESIS.SupervisorSignIn(this, myDB,
                            "",
                            "STK", 78, null,
                            new ActionListenerCallback() {

                                @Override
                                public void onActionComplete(SparseArray<String> Params) {
                                    final String lType = Utils.Number_Map_String(Params, 0);
                                    final String lDetailId = Utils.Number_Map_String(Params, 1);
                                    if (lType.equalsIgnoreCase("0")) {
                                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y")) {
                                            ValidateCostCombo(stk);
                                        }
                                    } else {
                                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(lDetailId));
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {
                                    dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                                }
                            });
                    curActivity.dlg.StatusFullView(false, "");
                    return;
                } else {
                    final String lMessage = "You Don't Have Access Rights For Task<br/><h2>Access Error</h2>" +
                            "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                            "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                            "Module: <strong>78</strong><br/>" +
                            "Number: <strong>28</strong><br/>";
                    dlg.ErrorDialog(lMessage);
                    curActivity.dlg.StatusFullView(false, "");
                    return;
                }
            }

            // Access is settled; the supervisor state is reset and the cost prompt is built.
            GENESIS.ResetSupervisor();
            GenesisDialog dialogEdit = new GenesisDialog(curActivity, 17);
            dialogEdit.setContentView(R.layout.dialog_input);

            final TextView title = dialogEdit.findViewById(R.id.title);
            final TextView message = dialogEdit.findViewById(R.id.message);
            TextInputLayout text_input_layout = dialogEdit.findViewById(R.id.vwInput);

            final TextInputEditText txtInput = dialogEdit.findViewById(R.id.txtInput);

            final ImageButton imageButton = dialogEdit.findViewById(R.id.btnClose);
            imageButton.setOnClickListener(v -> dialogEdit.dismiss());
            final Button btnContinue = dialogEdit.findViewById(R.id.button);
            message.setVisibility(View.VISIBLE);
            message.setText(Utils.fromHtml("Stock Does Not have Cost Price.<br/><b>" + TextUtils.htmlEncode(stk.DESCRIPTION1) + "</b><br/>Stock Code: <b>" + TextUtils.htmlEncode(stk.STOCKCODE) + "</b>"));
            text_input_layout.setHint("Cost Incl.");

            btnContinue.setOnClickListener(v -> {
                try {
                    final String lInput = Objects.requireNonNull(txtInput.getText()).toString();
                    double lCost = Utils.String2Double(lInput);

                    // A blank or zero cost is refused only when setting 983 is "Y", leaving the
                    // prompt open; otherwise the flow goes on without a cost.
                    if (lCost <= 0) {
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 983).equalsIgnoreCase("Y")) {
                            dlg.ErrorDialog("Sorry, Cost Price Required");
                            return;
                        }
                    }

                    dialogEdit.dismiss();


                    final double lDefaultVatRate = Utils.sld_GetVATRate(myDB, stk.VATCODE);
                    // Only a positive cost is saved to the stock master, with an STKMST trigger
                    // recorded.
                    if (lCost > 0) {
                        stk.LastCostIncl = lCost;
                        stk.LastCostExcl = Utils.CalculateExcl(stk.LastCostIncl, lDefaultVatRate);

                        STKDB.updateSTKMaster(stk);
                        myDB.createAppTrigger(stk.CO,
                                stk.BRANCH,
                                "STKMST",
                                "UPDATE",
                                "STKMST",
                                "",
                                stk.STOCKCODE, stk.LINKCODE, stk.DESCRIPTION1, "N", "");
                    }

                    // An existing combo line for this stock gets the new costs and opens in
                    // EditCOMBO; its save reads costs from the master again.
                    PROMO_COMBO_PRICE promo_COMBO_PRICE = STKDB.getPROMO_COMBO_PRICE(COMBOHDR.CO, COMBOHDR.BRANCH, COMBOHDR.COMBONO, stk.STOCKCODE, stk.LINKCODE);

                    if (promo_COMBO_PRICE != null) {

                        promo_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                        promo_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;
                        EditCOMBO(promo_COMBO_PRICE);
                        return;
                    }

                    // No line yet: a new one with quantity 1, default sell prices and last costs
                    // opens in EditCOMBO.
                    promo_COMBO_PRICE = new PROMO_COMBO_PRICE();
                    promo_COMBO_PRICE.CO = COMBOHDR.CO;
                    promo_COMBO_PRICE.BRANCH = COMBOHDR.BRANCH;
                    promo_COMBO_PRICE.COMBONO = COMBOHDR.COMBONO;
                    promo_COMBO_PRICE.STOCKCODE = stk.STOCKCODE;
                    promo_COMBO_PRICE.LINKCODE = stk.LINKCODE;
                    promo_COMBO_PRICE.DESCRIPTION = stk.DESCRIPTION1;
                    promo_COMBO_PRICE.QUANTITY = 1;
                    promo_COMBO_PRICE.DEFSELLINCL = stk.DEFAULT_INCL;
                    promo_COMBO_PRICE.DEFSELLEXCL = stk.DEFAULT_EXCL;
                    promo_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                    promo_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;

                    EditCOMBO(promo_COMBO_PRICE);
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            title.setText(Utils.fromHtml("Update Cost Price"));
            txtInput.setOnClickListener(v -> {
                try {

                    Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtInput.getHint()).toString(), false,
                            Utils.String2Float(Objects.requireNonNull(txtInput.getText()).toString()),
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> Params) {
                                    final String lType = Utils.Number_Map_String(Params, 0);
                                    final String lMessage = Utils.Number_Map_String(Params, 1);
                                    final String lDatum = Utils.Number_Map_String(Params, 2);

                                    if (lType.equalsIgnoreCase("0")) {
                                        txtInput.setText(lDatum);
                                    } else {
                                        curActivity.dlg.ErrorDialog(lMessage);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            dialogEdit.show();
            txtInput.requestFocus();
        } else {
            // no access to set a cost: either refuse or ask to continue without a cost price
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 983).equalsIgnoreCase("Y")) {
                dlg.ErrorDialog("Sorry, Stock Does Not have Cost Price.");
                return;
            }
            // Logged before asking whether to go on without a cost.
            Log.e("NO_COST", "NO COST PRICE");
            GenesisDialog dialogQuery = new GenesisDialog(curActivity, 17);
            dialogQuery.setContentView(R.layout.dialog_query);

            final TextView title = dialogQuery.findViewById(R.id.title);
            final TextView message = dialogQuery.findViewById(R.id.message);
            final ImageButton btnYesNoClose = dialogQuery.findViewById(R.id.btnClose);
            btnYesNoClose.setOnClickListener(v -> dialogQuery.dismiss());
            final Button btnConfirm = dialogQuery.findViewById(R.id.btnYes);
            final Button btnCancel = dialogQuery.findViewById(R.id.btnNo);
            btnCancel.setOnClickListener(v -> dialogQuery.dismiss());
            // Yes continues to the same existing-or-new line step, with the stock's zero cost
            // copied in.
            btnConfirm.setOnClickListener(v -> {
                dialogQuery.dismiss();
                PROMO_COMBO_PRICE promo_COMBO_PRICE = STKDB.getPROMO_COMBO_PRICE(COMBOHDR.CO, COMBOHDR.BRANCH, COMBOHDR.COMBONO, stk.STOCKCODE, stk.LINKCODE);

                if (promo_COMBO_PRICE != null) {
                    promo_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                    promo_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;
                    EditCOMBO(promo_COMBO_PRICE);
                    return;
                }

                promo_COMBO_PRICE = new PROMO_COMBO_PRICE();
                promo_COMBO_PRICE.CO = COMBOHDR.CO;
                promo_COMBO_PRICE.BRANCH = COMBOHDR.BRANCH;
                promo_COMBO_PRICE.COMBONO = COMBOHDR.COMBONO;
                promo_COMBO_PRICE.STOCKCODE = stk.STOCKCODE;
                promo_COMBO_PRICE.LINKCODE = stk.LINKCODE;
                promo_COMBO_PRICE.DESCRIPTION = stk.DESCRIPTION1;
                promo_COMBO_PRICE.QUANTITY = 1;
                promo_COMBO_PRICE.DEFSELLINCL = stk.DEFAULT_INCL;
                promo_COMBO_PRICE.DEFSELLEXCL = stk.DEFAULT_EXCL;
                promo_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                promo_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;

                EditCOMBO(promo_COMBO_PRICE);
            });
            btnCancel.setText(getString(R.string.no));
            btnConfirm.setText(getString(R.string.yes));

            title.setText(Utils.fromHtml("Cost Missing"));
            message.setText(Utils.fromHtml("Do you want to continue with stock missing cost?"));
            dialogQuery.show();
        }
    }


    /**
     * Rebuilds the combo header from its lines. It sums the line totals into the header's
     * default-sell and cost totals, then shares the combo SELLEXCL among the lines by each line's
     * part of the default total. Lines with TOTALEXCL 100 and 300 give a header DEFSELLEXCL of 400
     * and shares of 25 and 75 percent. With a header SELLEXCL of 320, the lines get 80 and 240.
     */
    void RecalculateHeader() {

        HashMap<String, String> map = new HashMap<>();
        // Lines are read with page and page size 0 and an empty search word, so the word typed on
        // screen does not limit the sums.
        List<PROMO_COMBO_PRICE> lst = STKDB.browserPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO,
                GENESIS.CurrentProfile.BRANCH, String.valueOf(COMBOHDR.COMBONO), map, "", 0, 0);

        // The header object still holds the previous sums, so they are zeroed before adding.
        COMBOHDR.DEFSELLEXCL = 0.0;
        COMBOHDR.DEFSELLINCL = 0.0;
        COMBOHDR.COSTEXCL = 0.0;
        COMBOHDR.COSTINCL = 0.0;

        for (PROMO_COMBO_PRICE price : lst) {
            COMBOHDR.DEFSELLEXCL += price.TOTALEXCL;
            COMBOHDR.DEFSELLINCL += price.TOTALINCL;
            COMBOHDR.COSTEXCL += price.TOTCOSTEXCL;
            COMBOHDR.COSTINCL += price.TOTCOSTINCL;
        }

        // Inclusive line prices use the company VAT code, as in EditCOMBO.
        String vatCode = Utils.Number_Map_String(GENESIS.CO_Param, 9);
        double vatRate = Utils.sld_GetVATRate(myDB, vatCode);

        // spread the combo selling price over the lines by their share of the default price
        for (PROMO_COMBO_PRICE price : lst) {
            price.PERCOFTOTAL = Utils.sg_RoundTo(price.TOTALEXCL / COMBOHDR.DEFSELLEXCL * 100.0, 2);
            price.SELLEXCL = Utils.sg_RoundTo(COMBOHDR.SELLEXCL * (price.PERCOFTOTAL / 100.0), 2);
            price.SELLINCL = Utils.CalculateIncl(price.SELLEXCL, vatRate);
            // Each line is saved with its new share and prices before the header is saved.
            STKDB.updatePROMO_COMBO_PRICE(price);
        }

        // A saved header records a COMBOHDR trigger and reloads the current page; otherwise an
        // error shows.
        if (STKDB.updatePROMO_COMBO_HDR(COMBOHDR)) {
            myDB.createAppTrigger(COMBOHDR.CO, COMBOHDR.BRANCH, "COMBOHDR", "UPDATE", "", COMBOHDR.COMBONO, "", "", "",
                    "", "");
            RefreshMethod(last_page);
        }else{
            curActivity.dlg.ErrorDialog("Failed to update promotion");
        }

    }


    /**
     * Order matters here. curActivity and the databases come first, then the session, then INI
     * reads the extras before any control reads a header. loadMain_Controls comes last because it
     * starts the first load, which needs the empty view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_lines);

        try {

            // Set first because the database singletons, the session and every dialog below use
            // it.
            curActivity = this;

            this.myDB = hubDB.getInstance(curActivity);
            this.STKDB = stockDB.getInstance(curActivity);
            this.sDB =SQLliteDB.getInstance(curActivity);

            Binding();

            session = new LOCAL_SESSION(curActivity);

            // Headers and query must be known before the header text and the first load are built.
            INI();

            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();



        }catch (Exception e){

            // Any failure during setup is shown as an error instead of crashing the screen.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }


    /**
     * Back always leaves through Out, so the caller receives Status "0".
     */
    @Override
    public void onBackPressed() {
        Out();
    }

    @Override
    protected void onDestroy() {

        // Subscriptions are cancelled before teardown, so no background load or import delivers to
        // views that are gone.
        disposables.dispose();

        super.onDestroy();
        try {
            // Each database is closed in its own try, so a failure closing one does not skip the
            // other.
            this.myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        try {
            this.STKDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Updates the footer and rebuilds the page buttons for contract lines. There is a "<<" to page
     * 1 and one button each for the previous, current and next page, plus a ">>" to the last page.
     * Page 3 of 7 shows << 2 [3] 4 >>, page 1 of 3 shows [1] 2 >>, and page 1 of 1 shows no
     * buttons.
     */
    private void ShowPaginationCPR(int PAGE_NUM, List<STKCprDet> lst) {

            // The footer reads the page number kept by the database, while the buttons use the
            // page passed in.
            if (STKDB.TOTAL_PAGES > 0 ) {
                txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));
            }else{
                txtFooter.setText(Utils.fromHtml("Records <b>" + lst.size() + "</b>"));
            }

            vwPager.removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(5,5,5,5);

            // Buttons are drawn when there is more than one page, or when the page shown is past
            // page 1. In any other case the pager stays empty after removeAllViews.
            if (STKDB.TOTAL_PAGES > 0  && (STKDB.TOTAL_PAGES != 1 || PAGE_NUM > 1)) {

                // navLen = PAGE_NUM + 2 means the next-page loop below adds at most one button,
                // for PAGE_NUM + 1.
                int navLen = PAGE_NUM + 2;
                boolean isFirstPage = false;

                // From page 2 onward, a "<<" button to page 1 and a button for the page before are
                // added.
                if (PAGE_NUM > 1) {
                    Button btnPG1 = new Button(curActivity);
                    btnPG1.setLayoutParams(layoutParams);
                    btnPG1.setTag(1);
                    btnPG1.setText("<<");
                    btnPG1.setHint("First Page");
                    btnPG1.setOnClickListener(view -> {
                        RefreshMethod((int) view.getTag());
                    });
                    vwPager.addView(btnPG1);

                    // This loop runs once, with i = PAGE_NUM − 1, which is at least 1 inside this
                    // branch.
                    for (int i = PAGE_NUM - 1; i < PAGE_NUM; i++) {
                        if (i > 0) {
                            Button btnPG = new Button(curActivity);
                            btnPG.setLayoutParams(layoutParams);
                            btnPG.setTag(i);
                            btnPG.setText(String.valueOf(i));
                            btnPG.setHint("Page " + i);
                            btnPG.setOnClickListener(view -> {
                                RefreshMethod((int) view.getTag());
                            });
                            vwPager.addView(btnPG);
                        }
                    }

                }else{
                    isFirstPage = true;
                }

                // The current page uses the accent style and gets no click listener.
                if (isFirstPage) {
                    Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(PAGE_NUM);
                    btnPG.setText(String.valueOf(PAGE_NUM));
                    btnPG.setHint("Page " + PAGE_NUM);
                    vwPager.addView(btnPG);
                }else{
                    if (PAGE_NUM == STKDB.TOTAL_PAGES){
                        Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnPG.setLayoutParams(layoutParams);
                        btnPG.setTag(PAGE_NUM);
                        btnPG.setText(String.valueOf(PAGE_NUM));
                        btnPG.setHint("Page " + PAGE_NUM);
                        vwPager.addView(btnPG);
                    }else {
                        Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnPG.setLayoutParams(layoutParams);
                        btnPG.setTag(PAGE_NUM);
                        btnPG.setText(String.valueOf(PAGE_NUM));
                        btnPG.setHint("Page " + PAGE_NUM);
                        vwPager.addView(btnPG);
                    }
                }

                // Adds the next page's button only when that page exists.
                for (int t = PAGE_NUM+1; t < navLen; t++) {
                    if (t <= STKDB.TOTAL_PAGES) {
                        Button btnPG = new Button(curActivity);
                        btnPG.setLayoutParams(layoutParams);
                        btnPG.setTag(t);
                        btnPG.setText(String.valueOf(t));
                        btnPG.setHint("Page " + t);
                        btnPG.setOnClickListener(view -> {
                            RefreshMethod((int) view.getTag());
                        });

                        vwPager.addView(btnPG);
                    }
                }

                // ">>" jumps to the last page from any earlier page.
                if (PAGE_NUM < STKDB.TOTAL_PAGES) {
                    Button btnPG1 = new Button(curActivity);
                    btnPG1.setLayoutParams(layoutParams);
                    btnPG1.setTag(STKDB.TOTAL_PAGES);
                    btnPG1.setText(">>");
                    btnPG1.setHint("Last Page");
                    btnPG1.setOnClickListener(view -> {
                        RefreshMethod((int) view.getTag());
                    });
                    vwPager.addView(btnPG1);
                }

             }

    }

    /**
     * Same footer and button layout as ShowPaginationCPR, for variant lines. The list is used only
     * for the row count when the database reports no pages.
     */
    private void ShowPaginationVAR(int PAGE_NUM, List<PROMO_VARIANT_PRICE> lst) {

        if (STKDB.TOTAL_PAGES > 0 ) {
            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));
        }else{
            txtFooter.setText(Utils.fromHtml("Records <b>" + lst.size() + "</b>"));
        }

        vwPager.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(5,5,5,5);

        if (STKDB.TOTAL_PAGES > 0  && (STKDB.TOTAL_PAGES != 1 || PAGE_NUM > 1)) {

            int navLen = PAGE_NUM + 2;
            boolean isFirstPage = false;

            if (PAGE_NUM > 1) {
                Button btnPG1 = new Button(curActivity);
                btnPG1.setLayoutParams(layoutParams);
                btnPG1.setTag(1);
                btnPG1.setText("<<");
                btnPG1.setHint("First Page");
                btnPG1.setOnClickListener(view -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnPG1);

                for (int i = PAGE_NUM - 1; i < PAGE_NUM; i++) {
                    if (i > 0) {
                        Button btnPG = new Button(curActivity);
                        btnPG.setLayoutParams(layoutParams);
                        btnPG.setTag(i);
                        btnPG.setText(String.valueOf(i));
                        btnPG.setHint("Page " + i);
                        btnPG.setOnClickListener(view -> {
                            RefreshMethod((int) view.getTag());
                        });
                        vwPager.addView(btnPG);
                    }
                }

            }else{
                isFirstPage = true;
            }

            if (isFirstPage) {
                Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnPG.setLayoutParams(layoutParams);
                btnPG.setTag(PAGE_NUM);
                btnPG.setText(String.valueOf(PAGE_NUM));
                btnPG.setHint("Page " + PAGE_NUM);
                vwPager.addView(btnPG);
            }else{
                if (PAGE_NUM == STKDB.TOTAL_PAGES){
                    Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(PAGE_NUM);
                    btnPG.setText(String.valueOf(PAGE_NUM));
                    btnPG.setHint("Page " + PAGE_NUM);
                    vwPager.addView(btnPG);
                }else {
                    Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(PAGE_NUM);
                    btnPG.setText(String.valueOf(PAGE_NUM));
                    btnPG.setHint("Page " + PAGE_NUM);
                    vwPager.addView(btnPG);
                }
            }

            for (int t = PAGE_NUM+1; t < navLen; t++) {
                if (t <= STKDB.TOTAL_PAGES) {
                    Button btnPG = new Button(curActivity);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(t);
                    btnPG.setText(String.valueOf(t));
                    btnPG.setHint("Page " + t);
                    btnPG.setOnClickListener(view -> {
                        RefreshMethod((int) view.getTag());
                    });

                    vwPager.addView(btnPG);
                }
            }

            if (PAGE_NUM < STKDB.TOTAL_PAGES) {
                Button btnPG1 = new Button(curActivity);
                btnPG1.setLayoutParams(layoutParams);
                btnPG1.setTag(STKDB.TOTAL_PAGES);
                btnPG1.setText(">>");
                btnPG1.setHint("Last Page");
                btnPG1.setOnClickListener(view -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnPG1);
            }

        }

    }

    /**
     * Same footer and button layout as ShowPaginationCPR, for combo lines.
     */
    private void ShowPaginationCOMBO(int PAGE_NUM, List<PROMO_COMBO_PRICE> lst) {

        if (STKDB.TOTAL_PAGES > 0 ) {
            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));
        }else{
            txtFooter.setText(Utils.fromHtml("Records <b>" + lst.size() + "</b>"));
        }

        vwPager.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(5,5,5,5);

        if (STKDB.TOTAL_PAGES > 0  && (STKDB.TOTAL_PAGES != 1 || PAGE_NUM > 1)) {

            int navLen = PAGE_NUM + 2;
            boolean isFirstPage = false;

            if (PAGE_NUM > 1) {
                Button btnPG1 = new Button(curActivity);
                btnPG1.setLayoutParams(layoutParams);
                btnPG1.setTag(1);
                btnPG1.setText("<<");
                btnPG1.setHint("First Page");
                btnPG1.setOnClickListener(view -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnPG1);

                for (int i = PAGE_NUM - 1; i < PAGE_NUM; i++) {
                    if (i > 0) {
                        Button btnPG = new Button(curActivity);
                        btnPG.setLayoutParams(layoutParams);
                        btnPG.setTag(i);
                        btnPG.setText(String.valueOf(i));
                        btnPG.setHint("Page " + i);
                        btnPG.setOnClickListener(view -> {
                            RefreshMethod((int) view.getTag());
                        });
                        vwPager.addView(btnPG);
                    }
                }

            }else{
                isFirstPage = true;
            }

            if (isFirstPage) {
                Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnPG.setLayoutParams(layoutParams);
                btnPG.setTag(PAGE_NUM);
                btnPG.setText(String.valueOf(PAGE_NUM));
                btnPG.setHint("Page " + PAGE_NUM);
                vwPager.addView(btnPG);
            }else{
                if (PAGE_NUM == STKDB.TOTAL_PAGES){
                    Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(PAGE_NUM);
                    btnPG.setText(String.valueOf(PAGE_NUM));
                    btnPG.setHint("Page " + PAGE_NUM);
                    vwPager.addView(btnPG);
                }else {
                    Button btnPG = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(PAGE_NUM);
                    btnPG.setText(String.valueOf(PAGE_NUM));
                    btnPG.setHint("Page " + PAGE_NUM);
                    vwPager.addView(btnPG);
                }
            }

            for (int t = PAGE_NUM+1; t < navLen; t++) {
                if (t <= STKDB.TOTAL_PAGES) {
                    Button btnPG = new Button(curActivity);
                    btnPG.setLayoutParams(layoutParams);
                    btnPG.setTag(t);
                    btnPG.setText(String.valueOf(t));
                    btnPG.setHint("Page " + t);
                    btnPG.setOnClickListener(view -> {
                        RefreshMethod((int) view.getTag());
                    });

                    vwPager.addView(btnPG);
                }
            }

            if (PAGE_NUM < STKDB.TOTAL_PAGES) {
                Button btnPG1 = new Button(curActivity);
                btnPG1.setLayoutParams(layoutParams);
                btnPG1.setTag(STKDB.TOTAL_PAGES);
                btnPG1.setText(">>");
                btnPG1.setHint("Last Page");
                btnPG1.setOnClickListener(view -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnPG1);
            }

        }

    }

    // Loads the promotion lines for the contract, variant or combo header currently set,
    // and wires each list row to its edit and delete actions.

    private void RefreshMethod(int page) {
        // Load the list of records
        last_page = page;
        // Loads one page of lines for the loaded header and replaces the list adapter. last_page
        // is set first so later saves and deletes reload this page, and the previous load is
        // disposed so only the newest one delivers. Loads run one after another on
        // Schedulers.single, with a page size of 10 and the current query. With no header at all,
        // the screen closes through Out.
        if (searchDisposable != null) searchDisposable.dispose();
        if (CPRHDR != null) {
            // The status stays up until onNext or onError hides it.
            dlg.StatusView(true, "Loading Records...");
            Observable observable = Observable.fromCallable(() -> {
                HashMap<String, String> fields = new HashMap<>();
                // An empty field map plus the query filter the rows; page numbers start at 1.
                return STKDB.browserPROMO_CONTRACT_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, CPRHDR.CPRNO, fields, query, page, 10);
            });
            observable.subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<STKCprDet>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                            // Remembered so the next RefreshMethod can cancel this load.
                            searchDisposable = d;
                        }

                        @Override
                        public void onNext(List<STKCprDet> result) {
                            dlg.StatusView(false, "");
                            try {
                                // The pager is drawn first, from the page totals left by the
                                // browse just done.
                                ShowPaginationCPR(page, result);
                                // A new adapter is built for every load. The click handlers index
                                // into this load's result list, so positions match the rows shown.
                                objAdapter_CPR = new RecyclerPromoContractAdapter(curActivity, result, true);
                                listDoc.setAdapter(objAdapter_CPR);
                                // Rows carry delete and edit buttons; a plain tap on a contract
                                // row does nothing.
                                objAdapter_CPR.setOnClickListener(new RecyclerPromoContractAdapter.ClickListener() {
                                    @Override
                                    public void onDeleteClick(View view, int position) {
                                        STKCprDet record = result.get(position);
                                        if (record != null) {
                                            try {
                                                DeleteCPR(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onEditClick(View view, int position) {
                                        STKCprDet record = result.get(position);
                                        if (record != null) {
                                            try {
                                                EditCPR(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onItemClick(View view, int position) {
                                    }
                                });

                                // An empty page shows the empty view with the contract message.
                                ShowRecords(!result.isEmpty());
                                // A DBERROR left by the browse is shown even when rows loaded.
                                if (!STKDB.DBERROR.isEmpty()) {
                                    dlg.ErrorDialog(STKDB.DBERROR);
                                }

                            } catch (Exception x) {
                                // A failure while building the list shows the empty view and the
                                // error.
                                ShowRecords(false);
                                dlg.StatusView(false, "");
                                dlg.ErrorDialog(UserMessage.friendly(x));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                            // Do nothing
                        }
                    });
        } else if (VARHDR != null) {
            dlg.StatusView(true, "Loading Records...");
            // Same load for variant lines, filtered by the variant promotion number in string
            // form.
            Observable observable = Observable.fromCallable(() -> {
                HashMap<String, String> fields = new HashMap<>();
                return STKDB.browserPROMO_VARIANT_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, String.valueOf(VARHDR.VARIANTPROMO), fields, query, page, 10);
            });
            observable.subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<PROMO_VARIANT_PRICE>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                            searchDisposable = d;
                        }

                        @Override
                        public void onNext(List<PROMO_VARIANT_PRICE> result) {
                            dlg.StatusView(false, "");
                            try {
                                ShowPaginationVAR(page, result);
                                objAdapter_VAR = new RecyclerPromoVariantAdapter(curActivity, result, true);
                                listDoc.setAdapter(objAdapter_VAR);
                                objAdapter_VAR.setOnClickListener(new RecyclerPromoVariantAdapter.ClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // A tap on a variant row opens VariantStockActivity for
                                        // that variant through the shared launcher, so its result
                                        // passes through the same callback.
                                        PROMO_VARIANT_PRICE record = result.get(position);
                                        if (record != null) {
                                            try {
                                                Intent intent = new Intent(curActivity, VariantStockActivity.class);
                                                intent.putExtra("VARIANTCODE", record.VARIANTCODE);
                                                intent.putExtra("VARIANTNAME", record.VARIANTNAME);
                                                launchActivity.launch(intent);
                                            } catch (Exception x) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDeleteClick(View view, int position) {
                                        PROMO_VARIANT_PRICE record = result.get(position);
                                        if (record != null) {
                                            try {
                                                DeleteVAR(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onEditClick(View view, int position) {
                                        PROMO_VARIANT_PRICE record = result.get(position);
                                        if (record != null) {
                                            try {
                                                EditVAR(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }
                                });

                                ShowRecords(!result.isEmpty());
                                if (!STKDB.DBERROR.isEmpty()) {
                                    dlg.ErrorDialog(STKDB.DBERROR);
                                }

                            } catch (Exception x) {
                                ShowRecords(false);
                                dlg.StatusView(false, "");
                                dlg.ErrorDialog(UserMessage.friendly(x));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                            // Do nothing
                        }
                    });
        } else if (COMBOHDR != null) {
            dlg.StatusView(true, "Loading Records...");
            // Same load for combo lines, filtered by the combo number.
            Observable observable = Observable.fromCallable(() -> {
                HashMap<String, String> fields = new HashMap<>();
                return STKDB.browserPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, String.valueOf(COMBOHDR.COMBONO), fields, query, page, 10);
            });
            observable.subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<PROMO_COMBO_PRICE>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                            searchDisposable = d;
                        }

                        @Override
                        public void onNext(List<PROMO_COMBO_PRICE> result) {
                            dlg.StatusView(false, "");
                            try {
                                ShowPaginationCOMBO(page, result);
                                objAdapter_Combo = new RecyclerPromoComboAdapter(curActivity, result, true);
                                listDoc.setAdapter(objAdapter_Combo);
                                objAdapter_Combo.setOnClickListener(new RecyclerPromoComboAdapter.ClickListener() {
                                    @Override
                                    public void onDeleteClick(View view, int position) {
                                        PROMO_COMBO_PRICE record = result.get(position);
                                        if (record != null) {
                                            try {
                                                DeleteCOMBO(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onEditClick(View view, int position) {
                                        PROMO_COMBO_PRICE record = result.get(position);
                                        if (record != null) {
                                            try {
                                                EditCOMBO(record);
                                            } catch (Exception x) {
                                                dlg.ErrorDialog(UserMessage.friendly(x));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onItemClick(View view, int position) {
                                    }

                                });

                                ShowRecords(!result.isEmpty());
                                if (!STKDB.DBERROR.isEmpty()) {
                                    dlg.ErrorDialog(STKDB.DBERROR);
                                }

                            } catch (Exception x) {
                                ShowRecords(false);
                                dlg.StatusView(false, "");
                                dlg.ErrorDialog(UserMessage.friendly(x));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                            // Do nothing
                        }
                    });
        } else {
            // No header arrived in the extras, so there is nothing to list and the screen closes.
            Out();
        }

    }
}
