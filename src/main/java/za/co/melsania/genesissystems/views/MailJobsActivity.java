package za.co.melsania.genesissystems.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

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
import za.co.melsania.genesissystems.databinding.ActivityMailJobsBinding;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerMailJobsAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * The mail queue (MailTrigger in core.db) that MailWorker sends: ten jobs a page, newest first,
 * searchable. A tap shows the mail; Reset queues a failed job again (status 0, no tries) and
 * starts the mail work; Delete removes a job; the action clears the queue. Opened from the
 * settings dashboard menu.
 */
public class MailJobsActivity extends CoreActivity {
    private ActivityMailJobsBinding binding;
    private String query = "";
    private int last_page = 1;
    private final int pagemax = 10;
    private Disposable searchDisposable;

    void INI() {
        if (GENESIS.NeedsRestart())
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
    }

    @Override
    public void loadHeader_Controls() {
        txtHeader = binding.txtHeader;
        txtHeader.setText(Utils.fromHtml("Mail Jobs"));
        binding.btnPower.setOnClickListener(view -> Out());
    }

    private void ShowRecords(boolean flgShow) {
        binding.txtEmpty.setText(Utils.fromHtml("No mail jobs found."));
        binding.lstEvents.setVisibility(flgShow ? View.VISIBLE : View.GONE);
        binding.EmptyForm.setVisibility(flgShow ? View.GONE : View.VISIBLE);
    }

    void loadMain_Controls() {
        txtFooter = binding.txtFooter;
        binding.subClear.setLabelText("Clear Mail Jobs");
        binding.lstEvents.setLayoutManager(new LinearLayoutManager(this));
        binding.lstEvents.setItemAnimator(new DefaultItemAnimator());
        binding.swiperefresh.setOnRefreshListener(() -> {
            binding.swiperefresh.setRefreshing(false);
            RefreshMethod(last_page);
        });

        binding.edtWords.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query = Objects.requireNonNull(binding.edtWords.getText()).toString().trim();
                RefreshMethod(1);
            }
        });

        binding.subClear.setOnClickListener(view -> {
            binding.vwActions.close(true);
            Confirm("Clear Mail Jobs", "Remove every mail job from the queue?", () -> {
                myDB.clearMailTriggers();
                RefreshMethod(1);
            });
        });

        RefreshMethod(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMailJobsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        try {
            curActivity = this;
            if (myDB == null) {
                myDB = hubDB.getInstance(curActivity);
            }
            Binding();
            INI();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
        IniStatus();
    }

    /** A yes/no question on dialog_query; yes runs the action. */
    private void Confirm(String title, String message, Runnable onYes) {
        GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        TextView q_title = dialog.findViewById(R.id.title);
        TextView q_message = dialog.findViewById(R.id.message);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        q_title.setText(Utils.fromHtml(title));
        q_message.setText(Utils.fromHtml(message));
        btnYes.setText(getString(R.string.yes));
        btnNo.setText(getString(R.string.no));
        btnClose.setOnClickListener(v -> dialog.dismiss());
        btnNo.setOnClickListener(v -> dialog.dismiss());
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            onYes.run();
        });
        dialog.show();
    }

    private void RefreshMethod(int page_num) {
        last_page = page_num;
        if (searchDisposable != null) searchDisposable.dispose();
        dlg.StatusView(true, "Loading...");
        Observable.fromCallable(() -> myDB.searchMailTriggers(query, page_num, pagemax))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MailTrigger>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<MailTrigger> objs) {
                        dlg.StatusView(false, "");
                        try {
                            ShowPagination(page_num, objs.size());
                            RecyclerMailJobsAdapter objAdapter = new RecyclerMailJobsAdapter(objs);
                            binding.lstEvents.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerMailJobsAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    MailTrigger mail = objs.get(position);
                                    dlg.InfoDialog(mail.MAIL_SUBJECT,
                                            "To: <b>" + mail.MAIL_TO + "</b><br/>"
                                                    + (mail.MAIL_CC.isEmpty() ? "" : "CC: <b>" + mail.MAIL_CC + "</b><br/>")
                                                    + "Requested: <b>" + mail.REQ_DATE + " " + mail.REQ_TIME + "</b> " + mail.REQ_USER + "<br/>"
                                                    + "Tries: <b>" + mail.TRIES + "</b><br/>"
                                                    + (mail.RES_MSG.isEmpty() ? "" : "Result: <b>" + mail.RES_MSG + "</b><br/>")
                                                    + "<br/>" + mail.MAIL_BODY, null);
                                }

                                // Reset: the job goes back in the queue and the mail work runs.
                                @Override
                                public void onEditClick(View view, int position) {
                                    MailTrigger mail = objs.get(position);
                                    mail.STATUS = "0";
                                    mail.TRIES = 0;
                                    mail.RES_MSG = "";
                                    if (myDB.updateMailTrigger(mail)) {
                                        Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                        RefreshMethod(last_page);
                                    } else {
                                        dlg.ErrorDialog("Couldn't reset the mail job. Please try again.");
                                    }
                                }

                                @Override
                                public void onDeleteClick(View view, int position) {
                                    MailTrigger mail = objs.get(position);
                                    Confirm("Delete Mail Job", "Delete mail job <b>" + mail.RecID + "</b>?", () -> {
                                        myDB.deleteMailTrigger(mail.RecID);
                                        RefreshMethod(objs.size() == 1 && last_page > 1 ? last_page - 1 : last_page);
                                    });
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
     * Page buttons from myDB.TOTAL_PAGES and PAGE_NUM, read after the search: first, previous,
     * current, next and last.
     */
    private void ShowPagination(int page_num, int rows) {
        LinearLayout vwPager = binding.pagePager;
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
        binding.pagePager.addView(btnPage);
    }
}
