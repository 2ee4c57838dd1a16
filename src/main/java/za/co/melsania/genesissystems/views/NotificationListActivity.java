package za.co.melsania.genesissystems.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.AppNotifications;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerNotificationAdapter;

/**
 * The app's notifications (AppNotifications in core.db), ten a page, newest first, searchable by
 * title and summary. A tap shows the notification; the actions remove those older than the
 * history setting or clear them all. Opened from the settings dashboard and the till menu.
 */
public class NotificationListActivity extends CoreActivity {
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private LinearLayout vwPager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionMenu vwActions;

    private View EmptyView;
    private TextView MessageEmpty;

    private String query = "";
    private int last_page = 1;
    private final int pagemax = 10;
    private int searchSeq = 0;

    void INI() {
        if (GENESIS.NeedsRestart())
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
    }

    @Override
    public void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("Notifications"));
        btnPower.setOnClickListener(view -> Out());
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    private void ShowRecords(boolean flgShow) {
        MessageEmpty.setText(Utils.fromHtml("No notifications found."));
        listDoc.setVisibility(flgShow ? View.VISIBLE : View.GONE);
        EmptyView.setVisibility(flgShow ? View.GONE : View.VISIBLE);
    }

    void loadMain_Controls() {
        vwActions = findViewById(R.id.vwActions);
        FloatingActionButton subDeleteOld = findViewById(R.id.subDeleteOld);
        FloatingActionButton subClear = findViewById(R.id.subClear);
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);

        subDeleteOld.setLabelText("Remove Old");
        subClear.setLabelText("Clear All");

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        edtWords.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            }
        });

        subClear.setOnClickListener(view -> {
            vwActions.close(true);
            myDB.clearAppNotifications();
            RefreshMethod(1);
        });
        // History days (setting 250), as the end-of-day clean-up keeps them.
        subDeleteOld.setOnClickListener(view -> {
            vwActions.close(true);
            int days = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
            myDB.deleteAppNotifications_InDays(days > 0 ? days : 14);
            RefreshMethod(1);
        });

        RefreshMethod(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        try {
            curActivity = this;
            if (myDB == null) {
                myDB = hubDB.getInstance(curActivity);
            }
            Binding();
            INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
        IniStatus();
    }

    private void RefreshMethod(int page_num) {
        last_page = page_num;
        final int seq = ++searchSeq;
        dlg.StatusView(true, "Loading...");
        Observable.fromCallable(() -> myDB.searchAppNotifications(query, page_num, pagemax))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AppNotifications>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull List<AppNotifications> objs) {
                        if (seq != searchSeq) return;
                        dlg.StatusView(false, "");
                        try {
                            ShowPagination(page_num, objs.size());
                            RecyclerNotificationAdapter objAdapter = new RecyclerNotificationAdapter(objs);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerNotificationAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    AppNotifications log = objs.get(position);
                                    dlg.InfoDialog(log.TITLE, log.SUMMARY + "<br/><br/>" + log.CREATED_DTO, null);
                                }

                                @Override
                                public void onEditClick(View view, int position) {
                                }

                                @Override
                                public void onDeleteClick(View view, int position) {
                                }
                            });
                            ShowRecords(!objs.isEmpty());
                        } catch (Exception e) {
                            ShowRecords(false);
                            dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (seq != searchSeq) return;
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
    private void ShowPagination(int page_num, int rows) {
        vwPager.removeAllViews();
        if (myDB.TOTAL_PAGES <= 0) {
            txtFooter.setText(Utils.fromHtml("Records <b>" + rows + "</b>"));
            return;
        }
        txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));
        if (myDB.TOTAL_PAGES == 1) return;
        if (page_num > 1) {
            addPageButton("<<", 1);
            addPageButton(String.valueOf(page_num - 1), page_num - 1);
        }
        addPageButton(String.valueOf(page_num), 0);
        if (page_num < myDB.TOTAL_PAGES) {
            addPageButton(String.valueOf(page_num + 1), page_num + 1);
            addPageButton(">>", myDB.TOTAL_PAGES);
        }
    }

    /** A page of 0 is the current page: no click. */
    private void addPageButton(String text, int page) {
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(5, 5, 5, 5);
        Button btnPage = new Button(curActivity);
        btnPage.setLayoutParams(buttonParams);
        btnPage.setText(text);
        if (page > 0) {
            btnPage.setTag(page);
            btnPage.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
        }
        vwPager.addView(btnPage);
    }
}
