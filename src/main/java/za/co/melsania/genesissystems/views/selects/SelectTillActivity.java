package za.co.melsania.genesissystems.views.selects;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.window.OnBackInvokedDispatcher;

import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.databinding.ActivitySelectTillBinding;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.widgets.SelectActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerTillMasterAdapter;

/**
 * Lets the user pick a till of the current branch and returns it to the caller through setResult,
 * with extras "Status" = "0", "POSTILLMASTER" and the caller's "TASK" (PICKUP, CLOSE,
 * CLOSE_BLIND, TILL_HISTORY, PRINT_OPEN), which the till dashboard routes on. STATUS_GROUP "OPEN"
 * limits the list to open tills, "CLOSED" to closed ones; STATUS picks one status.
 */
public class SelectTillActivity extends SelectActivity {

    private ActivitySelectTillBinding binding;
    /** Echoed back unchanged in the result. */
    private String TASK = "";
    private String[] status = new String[]{};
    private Disposable tillQuery;

    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("WORD")) {
                this.query = extras.getString("WORD");
            }
            if (extras.containsKey("TASK")) {
                this.TASK = extras.getString("TASK");
            }
            if (extras.containsKey("STATUS")) {
                this.status = new String[]{extras.getString("STATUS")};
            }
            if (extras.containsKey("STATUS_GROUP")) {
                String group = Objects.requireNonNull(extras.getString("STATUS_GROUP")).toUpperCase();
                if (group.equals("OPEN")) {
                    this.status = new String[]{"O"};
                } else if (group.equals("CLOSED")) {
                    this.status = new String[]{"C"};
                }
            }
        }

        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }

        if (GENESIS.CurrentProfile == null) {
            Out();
        }
    }

    void loadHeader_Controls() {
        txtHeader = binding.txtHeader;
        txtHeader.setText(Utils.fromHtml("Select Till"));
        binding.btnPower.setOnClickListener(v -> Out());
    }

    private void ShowRecords(boolean _show) {
        MessageEmpty.setText(Utils.fromHtml("No tills found."));
        listDoc.setVisibility(_show ? View.VISIBLE : View.GONE);
        EmptyView.setVisibility(_show ? View.GONE : View.VISIBLE);
    }

    protected void ResetSearch() {
        try {
            query = "";
            edtWords.setText("");
            RefreshMethod(1);
        } catch (Exception ignored) {
        }
    }

    void loadMain_Controls() {
        edtWords = binding.edtWords;
        listDoc = binding.lstEvents;
        vwPager = binding.pagePager;
        swipeRefreshLayout = binding.swiperefresh;
        txtFooter = binding.txtFooter;
        EmptyView = binding.EmptyForm;
        MessageEmpty = binding.txtEmpty;

        binding.btnReset.setOnClickListener(v -> ResetSearch());
        binding.lblNotes.setText(Utils.fromHtml(status.length > 0 && status[0].equals("O")
                ? "NOTE:<br/> * Only open tills are listed." : "NOTE:<br/> * Till has to exist."));

        listDoc.setLayoutManager(new LinearLayoutManager(this));

        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1);
                        return true;
                }
            }
            return false;
        });

        edtWords.setText(query);
        RefreshMethod(1);
        edtWords.requestFocus();
        edtWords.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> objResults) {
                        String m_status = Utils.Number_Map_String(objResults, 0);
                        String m_msg = Utils.Number_Map_String(objResults, 1);
                        String m_tag = Utils.Number_Map_String(objResults, 2);
                        if (m_status.equalsIgnoreCase("0")) {
                            edtWords.setText(m_tag);
                            query = m_tag;
                            RefreshMethod(1);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(m_msg);
                        }
                    }

                    @Override
                    public void onActionError(Throwable t) {
                        curActivity.dlg.ErrorDialog(t.getMessage());
                    }
                });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySelectTillBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        try {
            curActivity = this;
            if (myDB == null) {myDB = hubDB.getInstance(curActivity);}
            Binding();
            INI();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }

        registerRabbitMQ();

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                this.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        this::Out
                );
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        IniStatus();
    }

    @Override
    protected void onDestroy() {
        if (tillQuery != null) {
            tillQuery.dispose();
        }
        super.onDestroy();
    }

    private void RefreshMethod(final int page) {
        last_page = page;
        if (tillQuery != null) tillQuery.dispose();
        if (query == null) {
            query = "";
        }

        dlg.StatusView(true, "Loading records...");

        Observable.fromCallable(() -> myDB.searchPOSTillMasters(
                        GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, status, query, page, pagemax
                ))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<POSTillMaster>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        tillQuery = d;
                    }

                    @Override
                    public void onNext(@NonNull List<POSTillMaster> rs) {
                        dlg.StatusView(false, "");
                        try {
                            ShowPagination(page, rs.size());

                            // Not editable: the cards show the till only, a tap picks it.
                            RecyclerTillMasterAdapter objAdapter = new RecyclerTillMasterAdapter(false, false, rs);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerTillMasterAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    POSTillMaster till = rs.get(position);
                                    if (till != null) {
                                        try {
                                            Intent obj = new Intent();
                                            obj.putExtra("Status", "0");
                                            obj.putExtra("POSTILLMASTER", till);
                                            obj.putExtra("TASK", TASK);
                                            curActivity.setResult(RESULT_OK, obj);
                                            curActivity.finish();
                                        } catch (Exception e) {
                                            dlg.ErrorDialog(e.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onItemLongClick(View view, int position) {
                                }

                                @Override
                                public void onEditClick(View view, int position) {
                                }

                                @Override
                                public void onDeleteClick(View view, int position) {
                                }

                                @Override
                                public void onHistoryClick(View view, POSTillMaster feedItem) {
                                }

                                @Override
                                public void onPrintClick(View view, POSTillMaster feedItem) {
                                }

                                @Override
                                public void onStatsClick(View view, POSTillMaster feedItem) {
                                }
                            });

                            ShowRecords(!rs.isEmpty());
                        } catch (Exception ex) {
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Page buttons from myDB.TOTAL_PAGES and PAGE_NUM, read after the search: first, previous,
     * current, next and last.
     */
    private void ShowPagination(int page, int rows) {
        vwPager.removeAllViews();
        if (myDB.TOTAL_PAGES <= 0) {
            txtFooter.setText(Utils.fromHtml("Records <b>" + rows + "</b>"));
            return;
        }
        txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));
        if (myDB.TOTAL_PAGES == 1) return;
        if (page > 1) {
            addPageButton("<<", 1);
            addPageButton(String.valueOf(page - 1), page - 1);
        }
        addPageButton(String.valueOf(page), 0);
        if (page < myDB.TOTAL_PAGES) {
            addPageButton(String.valueOf(page + 1), page + 1);
            addPageButton(">>", myDB.TOTAL_PAGES);
        }
    }

    /** A page of 0 is the current page: no click. */
    private void addPageButton(String text, int page) {
        LinearLayout.LayoutParams btnPagerLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnPagerLayout.setMargins(5, 5, 5, 5);
        Button btnPager = new Button(curActivity);
        btnPager.setLayoutParams(btnPagerLayout);
        btnPager.setText(text);
        if (page > 0) {
            btnPager.setTag(page);
            btnPager.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
        }
        vwPager.addView(btnPager);
    }
}
