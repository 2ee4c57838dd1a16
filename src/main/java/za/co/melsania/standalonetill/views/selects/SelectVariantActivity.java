package za.co.melsania.standalonetill.views.selects;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CheckItem;
import za.co.melsania.genesissystems.model.STKVARIANT;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerVariantSelAdapter;

/**
 * Screen for picking stock variants, as SelectStockActivity picks stock. A tap returns the one
 * variant as "STKVARIANT"; once a checklist is started (long press) taps check variants into the
 * checked-item table and Submit returns the flag "STKSTKVARIANTS".
 */
public class SelectVariantActivity extends MyAppActivity {
    private Button btnSelectAll;
    private Button btnOk;
    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAppActivity curActivity;
    private stockDB STKDB;
    private SQLliteDB sDB;
    private RecyclerVariantSelAdapter objAdapter;
    private RecyclerView listDoc;
    private int last_page = 1;
    private final int pagemax = 10;
    private String query;
    private LinearLayout vwPager;
    TextView txtFooter;
    private View vwChecklist;
    private View EmptyView;
    private TextView MessageEmpty;
    private List<CheckItem> CHECKED_ITEMS = new ArrayList<>();
    private boolean allow_checklist = true;
    private boolean selectable = true;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private Disposable searchDisposable;

    /**
     * Returns RESULT_OK with Status "0" and no selection.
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
            if (extras.containsKey("SELECTABLE")) {
                selectable = extras.getBoolean("SELECTABLE");
            }
            if (extras.containsKey("ALLOW_CHECKLIST")) {
                allow_checklist = extras.getBoolean("ALLOW_CHECKLIST");
            }
            if (extras.containsKey("WORD")) {
                query = extras.getString("WORD");
            }
        }
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        if (GENESIS.CurrentProfile == null) {
            curActivity.finish();
        }
    }

    void loadHeader_Controls() {
        ImageView btnOut = findViewById(R.id.btnPower);
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("Variants"));
        btnOut.setOnClickListener(v -> Out());
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
        MessageEmpty = findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);
    }

    private void ShowRecords(boolean show) {
        StringBuilder Msg = new StringBuilder("<b>No Variants Found</b><br>");
        if (!query.isEmpty()) {
            Msg.append("keyword: <b>").append(query).append("</b><br>");
        }
        MessageEmpty.setText(Utils.fromHtml(Msg.toString()));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void ResetSearch() {
        try {
            query = "";
            edtWords.setText("");
            RefreshMethod(1);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "ResetSearch error", e);
        }
    }

    private CheckItem ToCheckItem(STKVARIANT item) {
        CheckItem check = new CheckItem();
        check.VARIANTCODE = item.VARIANTCODE;
        check.NAME = item.DESCRIPTION;
        return check;
    }

    /**
     * Checks the variant into the checked-item table, or takes it out when it is there.
     */
    private void ToggleCheck(STKVARIANT item) {
        CheckItem check = ToCheckItem(item);
        if (sDB.checkCheckedItem(check)) {
            item.CHECKED = false;
            sDB.deleteCheckedItems(check);
        } else {
            item.CHECKED = true;
            sDB.updateCheckedItem(check);
        }
        objAdapter.updateItem(item);
        CheckList();
    }

    void loadMain_Controls() {
        btnSelectAll = findViewById(za.co.melsania.standalonetill.R.id.btnSelectAll);
        btnOk = findViewById(za.co.melsania.standalonetill.R.id.btnOk);
        vwChecklist = findViewById(za.co.melsania.standalonetill.R.id.vwChecklist);
        edtWords = findViewById(za.co.melsania.standalonetill.R.id.edtWords);
        Button btnReset = findViewById(za.co.melsania.standalonetill.R.id.btnReset);
        listDoc = findViewById(za.co.melsania.standalonetill.R.id.lstEvents);
        vwPager = findViewById(za.co.melsania.standalonetill.R.id.pagePager);
        swipeRefreshLayout = findViewById(za.co.melsania.standalonetill.R.id.swiperefresh);
        txtFooter = findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

        // "Deselect All" means the page is fully checked, so this click unchecks it.
        btnSelectAll.setOnClickListener(v -> {
            boolean select = btnSelectAll.getText().toString().equalsIgnoreCase("Deselect All");
            for (int i = 0; i < objAdapter.getItemCount(); i++) {
                STKVARIANT item = objAdapter.getItem(i);
                if (item != null) {
                    CheckItem check = ToCheckItem(item);
                    if (select) {
                        if (sDB.checkCheckedItem(check)) {
                            item.CHECKED = false;
                            sDB.deleteCheckedItems(check);
                        }
                    } else {
                        if (!sDB.checkCheckedItem(check)) {
                            item.CHECKED = true;
                            sDB.updateCheckedItem(check);
                        }
                    }
                    objAdapter.updateItem(item);
                }
            }
            btnSelectAll.setText(select ? "Select All" : "Deselect All");
            CheckList();
        });

        // Only the flag is returned; the chosen variants stay in the checked-item table.
        btnOk.setOnClickListener(view -> {
            try {
                Intent i = new Intent();
                i.putExtra("Status", "0");
                i.putExtra("STKSTKVARIANTS", true);
                setResult(RESULT_OK, i);
                curActivity.finish();
            } catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });
        btnReset.setOnClickListener(v -> ResetSearch());
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
            }
            return false;
        });
        edtWords.setText(query);
        edtWords.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String Status = Utils.Number_Map_String(result, 0);
                        String Message = Utils.Number_Map_String(result, 1);
                        String SearchWord = Utils.Number_Map_String(result, 2);
                        if (Status.equalsIgnoreCase("0")) {
                            edtWords.setText(SearchWord);
                            query = SearchWord;
                            RefreshMethod(1);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                    }
                });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });
        RefreshMethod(1);
        edtWords.requestFocus();
        CheckList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_select_variant);
        try {
            curActivity = this;
            STKDB = stockDB.getInstance(curActivity);
            sDB = SQLliteDB.getInstance(curActivity);
            Binding();
            // Every selection starts with nothing checked.
            sDB.clearCheckedItems();
            INI();
            if (GENESIS.CurrentProfile == null) {
                return;
            }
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
        try { STKDB.close(); } catch (Exception ex) { Log.e("GENESIS-SYSTEMS", "Error", ex); }
        try { sDB.close(); } catch (Exception ex) { Log.e("GENESIS-SYSTEMS", "Error", ex); }
        super.onDestroy();
    }

    private Button PageButton(LinearLayout.LayoutParams params, int page, String text, String hint, boolean current) {
        Button btn = current
                ? new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent)
                : new Button(curActivity);
        btn.setLayoutParams(params);
        btn.setTag(page);
        btn.setText(text);
        btn.setHint(hint);
        if (!current) {
            btn.setOnClickListener(arg0 -> RefreshMethod((int) arg0.getTag()));
        }
        return btn;
    }

    /**
     * Pager from the page counts of the last STKDB query: "<<", the page before, the current
     * page, the page after, then ">>".
     */
    private void ShowPagination(int num, List<STKVARIANT> events) {
        if (STKDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));
            vwPager.removeAllViews();
            if (STKDB.TOTAL_PAGES != 1 && num <= STKDB.TOTAL_PAGES) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);
                if (num > 1) {
                    vwPager.addView(PageButton(params, 1, "<<", "First Page", false));
                    vwPager.addView(PageButton(params, num - 1, String.valueOf(num - 1), "Page " + (num - 1), false));
                }
                vwPager.addView(PageButton(params, num, String.valueOf(num), "Page " + num, true));
                if (num + 1 <= STKDB.TOTAL_PAGES) {
                    vwPager.addView(PageButton(params, num + 1, String.valueOf(num + 1), "Page " + (num + 1), false));
                }
                if (num < STKDB.TOTAL_PAGES) {
                    vwPager.addView(PageButton(params, STKDB.TOTAL_PAGES, ">>", "Last Page", false));
                }
            }
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + events.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Reloads CHECKED_ITEMS from the table; without checklists (or when not selectable) it stays
     * empty, so every tap returns a single variant.
     */
    private void CheckList() {
        try {
            if (!allow_checklist || !selectable) {
                vwChecklist.setVisibility(View.GONE);
                CHECKED_ITEMS.clear();
                return;
            }
            CHECKED_ITEMS = sDB.getCheckedItems();
            vwChecklist.setVisibility(CHECKED_ITEMS.isEmpty() ? View.GONE : View.VISIBLE);
            btnOk.setText(Utils.fromHtml("Submit <b>" + CHECKED_ITEMS.size() + "</b> " + (CHECKED_ITEMS.size() > 1 ? "Items" : "Item")));
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "CheckList error", e);
        }
    }

    private void RefreshMethod(final int page) {
        if (query == null)
            query = "";

        last_page = page;
        dlg.StatusView(true, "Loading Records...");

        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        Observable.fromCallable(() -> STKDB.searchSTKVARIANT(GENESIS.CurrentProfile.CO, query, page, pagemax))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKVARIANT>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(List<STKVARIANT> result) {
                        dlg.StatusView(false, "");
                        try {
                            ShowPagination(page, result);
                            objAdapter = new RecyclerVariantSelAdapter(sDB, result);
                            listDoc.setAdapter(objAdapter);

                            objAdapter.setOnClickListener(new RecyclerVariantSelAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    STKVARIANT variant = result.get(position);
                                    if (variant != null) {
                                        try {
                                            if (CHECKED_ITEMS.isEmpty()) {
                                                Intent i = new Intent();
                                                i.putExtra("Status", "0");
                                                i.putExtra("STKVARIANT", variant);
                                                setResult(RESULT_OK, i);
                                                curActivity.finish();
                                            } else {
                                                ToggleCheck(variant);
                                            }
                                        } catch (Exception e) {
                                            dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }

                                @Override
                                public void onItemLongClick(View view, STKVARIANT variant) {
                                    try {
                                        // A long press starts a checklist when none is open.
                                        if (selectable && allow_checklist && CHECKED_ITEMS.isEmpty() && variant != null) {
                                            ToggleCheck(variant);
                                        }
                                    } catch (Exception e) {
                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                    }
                                }

                                @Override
                                public void onButtonClick(View view, int position) {
                                }
                            });

                            ShowRecords(!result.isEmpty());

                            if (!STKDB.DBERROR.isEmpty()) {
                                dlg.ErrorDialog(STKDB.DBERROR);
                            }

                            boolean allSelected = true;
                            for (STKVARIANT item : result) {
                                if (!sDB.checkCheckedItem(ToCheckItem(item))) {
                                    allSelected = false;
                                    break;
                                }
                            }
                            btnSelectAll.setText(allSelected ? "Deselect All" : "Select All");
                        } catch (Exception e) {
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(UserMessage.friendly(throwable));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
