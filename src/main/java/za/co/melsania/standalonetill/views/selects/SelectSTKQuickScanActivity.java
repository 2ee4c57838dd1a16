package za.co.melsania.standalonetill.views.selects;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKQuickScanAdapter;

/**
 * Picks a quick-menu button (STKQuickScan) for the stock item passed as "STKMASTER" (stock list,
 * add to quick menu). A tap returns Status "0" with "STKQUICKSCAN" and the item back under
 * "STKMASTER"; the caller adds the item to that menu.
 */
public class SelectSTKQuickScanActivity extends MyAppActivity {
    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAppActivity curActivity;
    private stockDB STKDB;
    private LOCAL_SESSION session;
    private RecyclerSTKQuickScanAdapter objAdapter;
    private RecyclerView listDoc;
    private int last_page = 1;
    private final int pagemax = 10;
    private String query;
    private LinearLayout vwPager;
    TextView txtFooter;
    private View EmptyView;
    private TextView MessageEmpty;
    private STKMaster STKMASTER;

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
            if (extras.containsKey("STKMASTER")) {
                STKMASTER = (STKMaster) extras.get("STKMASTER");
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
        if (STKMASTER != null) {
            txtHeader.setText(Utils.fromHtml("Quick Menu For <b>" + TextUtils.htmlEncode(STKMASTER.DESCRIPTION1) + "</b>"));
        } else {
            txtHeader.setText(Utils.fromHtml("Quick Menu"));
        }
        btnOut.setOnClickListener(v -> Out());
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
        MessageEmpty = findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);
    }

    private void ShowRecords(boolean show) {
        StringBuilder Msg = new StringBuilder("<b>No Quick Menus Found</b><br>");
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

    void loadMain_Controls() {
        edtWords = findViewById(za.co.melsania.standalonetill.R.id.edtWords);
        Button btnReset = findViewById(za.co.melsania.standalonetill.R.id.btnReset);
        listDoc = findViewById(za.co.melsania.standalonetill.R.id.lstEvents);
        vwPager = findViewById(za.co.melsania.standalonetill.R.id.pagePager);
        swipeRefreshLayout = findViewById(za.co.melsania.standalonetill.R.id.swiperefresh);
        txtFooter = findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_select_stkquick_scan);
        try {
            curActivity = this;
            STKDB = stockDB.getInstance(curActivity);
            Binding();
            session = new LOCAL_SESSION(curActivity);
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
    private void ShowPagination(int num, List<STKQuickScan> events) {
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

    private void RefreshMethod(final int page) {
        if (query == null)
            query = "";

        last_page = page;
        dlg.StatusView(true, "Loading Records...");

        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        Observable.fromCallable(() -> STKDB.searchSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH, query, page, pagemax))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKQuickScan>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(List<STKQuickScan> result) {
                        dlg.StatusView(false, "");
                        try {
                            ShowPagination(page, result);
                            objAdapter = new RecyclerSTKQuickScanAdapter(result);
                            listDoc.setAdapter(objAdapter);

                            objAdapter.setOnClickListener(new RecyclerSTKQuickScanAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    STKQuickScan menu = result.get(position);
                                    if (menu != null) {
                                        try {
                                            Intent i = new Intent();
                                            i.putExtra("Status", "0");
                                            i.putExtra("STKQUICKSCAN", menu);
                                            if (STKMASTER != null) {
                                                i.putExtra("STKMASTER", STKMASTER);
                                            }
                                            setResult(RESULT_OK, i);
                                            curActivity.finish();
                                        } catch (Exception e) {
                                            dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }

                                @Override
                                public void onEditClick(View view, int position) {
                                }

                                @Override
                                public void onDeleteClick(View view, int position) {
                                }

                                @Override
                                public boolean onItemLongClick(View view, int position) {
                                    return false;
                                }

                                @Override
                                public void onOptionsClick(View view, int position) {
                                }
                            });

                            ShowRecords(!result.isEmpty());

                            if (!STKDB.DBERROR.isEmpty()) {
                                dlg.ErrorDialog(STKDB.DBERROR);
                            }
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
