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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.printers.PrintJobManager;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerPrintJobsAdapter;

/**
 * The print queue (PrintJob in core.db) that PrintWorker sends, ten jobs a page, filtered by the
 * search words. A tap shows the job; Print queues it again (status cleared) and runs the print
 * work; Delete removes it. The actions print every queued job, remove jobs older than a day or
 * clear the queue. Opened from the settings dashboard and the till menu.
 */
public class PrintJobsActivity extends CoreActivity {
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
    /** Pages of the filtered queue, set by RefreshMethod. */
    private int total_pages = 0, page_now = 1;
    private Disposable refreshJob;

    void INI() {
        if (GENESIS.NeedsRestart())
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
    }

    @Override
    public void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("Print Jobs"));
        btnPower.setOnClickListener(view -> Out());
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    private void ShowRecords(boolean flgShow) {
        MessageEmpty.setText(Utils.fromHtml("No print jobs found."));
        listDoc.setVisibility(flgShow ? View.VISIBLE : View.GONE);
        EmptyView.setVisibility(flgShow ? View.GONE : View.VISIBLE);
    }

    void loadMain_Controls() {
        vwActions = findViewById(R.id.vwActions);
        FloatingActionButton subPrintAll = findViewById(R.id.subPrintAll);
        FloatingActionButton subDeleteOld = findViewById(R.id.subDeleteOld);
        FloatingActionButton subClear = findViewById(R.id.subClear);
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);

        subPrintAll.setLabelText("Print All");
        subDeleteOld.setLabelText("Remove Old");
        subClear.setLabelText("Clear Print Jobs");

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

        subPrintAll.setOnClickListener(view -> {
            vwActions.close(true);
            PrintJobManager.runWorker(curActivity);
            dlg.SuccessDialog("The print jobs are sent to their printers.");
        });
        subClear.setOnClickListener(view -> {
            vwActions.close(true);
            for (MyPrintJob job : myDB.getPrintJobs()) {
                myDB.deletePrintJob(job.RECID);
            }
            RefreshMethod(1);
        });
        subDeleteOld.setOnClickListener(view -> {
            vwActions.close(true);
            myDB.deletePrintJobs_Old();
            RefreshMethod(1);
        });

        RefreshMethod(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_jobs);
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

    /**
     * The queue has no paged query: the jobs are read in queue order and paged here, the search
     * words matched against job id, printer and body.
     */
    private void RefreshMethod(int page_num) {
        last_page = page_num;
        dlg.StatusView(true, "Loading...");
        String word = query.toLowerCase();
        int[] pages = new int[2];
        Observable.fromCallable(() -> {
                    List<MyPrintJob> found = new ArrayList<>();
                    for (MyPrintJob job : myDB.getPrintJobs()) {
                        if (word.isEmpty()
                                || (job.JOB_ID + " " + job.PRINTER_CODE + " " + job.PRINTER_TYPE + " " + job.PRINT_BODY).toLowerCase().contains(word)) {
                            found.add(job);
                        }
                    }
                    pages[0] = (int) Math.ceil((double) found.size() / pagemax);
                    pages[1] = Math.max(1, Math.min(page_num, pages[0]));
                    int from = (pages[1] - 1) * pagemax;
                    return new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + pagemax, found.size())));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MyPrintJob>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (refreshJob != null) refreshJob.dispose();
                        refreshJob = d;
                    }

                    @Override
                    public void onNext(@NonNull List<MyPrintJob> objs) {
                        dlg.StatusView(false, "");
                        total_pages = pages[0];
                        page_now = pages[1];
                        try {
                            ShowPagination(page_now, objs.size());
                            RecyclerPrintJobsAdapter objAdapter = new RecyclerPrintJobsAdapter(objs);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerPrintJobsAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    MyPrintJob job = objs.get(position);
                                    dlg.InfoDialog(job.JOB_ID, "Printer: <b>" + job.PRINTER_CODE + "</b> " + job.PRINTER_TYPE + "<br/>"
                                            + "Time: <b>" + job.DTO + "</b><br/>"
                                            + "Tries: <b>" + job.TRIES + "</b><br/>"
                                            + (job.JOB_STATUS_MESSAGE == null || job.JOB_STATUS_MESSAGE.isEmpty() ? "" : "Result: <b>" + job.JOB_STATUS_MESSAGE + "</b><br/>"), null);
                                }

                                // Print: the job is queued again and the print work runs.
                                @Override
                                public void onEditClick(View view, int position) {
                                    MyPrintJob job = objs.get(position);
                                    job.JOB_STATUS = "";
                                    job.JOB_STATUS_MESSAGE = "";
                                    job.TRIES = 0;
                                    if (myDB.updatePrintJob(job)) {
                                        PrintJobManager.runWorker(curActivity);
                                        RefreshMethod(last_page);
                                    } else {
                                        dlg.ErrorDialog("Couldn't queue the print job. Please try again.");
                                    }
                                }

                                @Override
                                public void onDeleteClick(View view, int position) {
                                    myDB.deletePrintJob(objs.get(position).RECID);
                                    RefreshMethod(last_page);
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
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Page buttons from total_pages and page_now, set by RefreshMethod: first, previous,
     * current, next and last.
     */
    private void ShowPagination(int page_num, int rows) {
        vwPager.removeAllViews();
        if (total_pages <= 0) {
            txtFooter.setText(Utils.fromHtml("Records <b>" + rows + "</b>"));
            return;
        }
        txtFooter.setText(Utils.fromHtml("<b>" + page_now + "/" + total_pages + "</b>"));
        if (total_pages == 1) return;
        if (page_num > 1) {
            addPageButton("<<", 1);
            addPageButton(String.valueOf(page_num - 1), page_num - 1);
        }
        addPageButton(String.valueOf(page_num), 0);
        if (page_num < total_pages) {
            addPageButton(String.valueOf(page_num + 1), page_num + 1);
            addPageButton(">>", total_pages);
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
