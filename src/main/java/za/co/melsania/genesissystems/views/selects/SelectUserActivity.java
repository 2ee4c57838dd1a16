/*
 * Lets the user pick a system user from a paged, searchable list and hands the chosen user back to
 * the calling screen as an activity result. onCreate wires the views, INI reads the launch extras
 * into the search state (query, status filter, TASK), and the main controls trigger RefreshMethod,
 * which runs myDB.searchSysUsers off the main thread and then rebuilds the pager row, footer and
 * RecyclerView from the returned page. The query text, last_page and status array are shared by
 * every refresh path: Enter or Search key, keyboard dialog, reset, swipe and pager buttons.
 * Tapping a row ends the activity with RESULT_OK.
 */
package za.co.melsania.genesissystems.views.selects;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.widgets.SelectActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerUsersAdapter;

public class SelectUserActivity extends SelectActivity {

    /**
     * Echoed back unchanged in the result intent so the caller can tell which task it launched the
     * picker for; stays empty when no TASK extra is given.
     */
    private String TASK="";
    private RecyclerUsersAdapter objAdapter;
    /**
     * Collects every search subscription so onDestroy can dispose of all of them and no late
     * result touches views of a destroyed activity.
     */
    private final CompositeDisposable searchDisposables = new CompositeDisposable();
    /**
     * Latest search subscription only; RefreshMethod disposes it before starting a new query so an
     * older, slower search cannot deliver over a newer one.
     */
    private Disposable searchDisposable;
    /**
     * Status filter passed straight to searchSysUsers; it stays an empty array unless a STATUS or
     * STATUS_GROUP extra sets it.
     */
    private String[] status = new String[]{};

    /**
     * Reads the launch extras into the search state. STATUS_GROUP is checked after STATUS, so a
     * group of "active" in any letter case replaces a STATUS value with {"A"}; any other group
     * value leaves status as it was.
     */
    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras!=null) {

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
                if (extras.getString("STATUS_GROUP").toUpperCase().equals("ACTIVE")) {
                    this.status = new String[]{"A"};
                }
            }
        }

        // Reinitialises the global GENESIS state before the profile check, so that check sees the
        // restored profile rather than a stale null.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }

        // Without a current profile the screen leaves, because every search reads
        // CurrentProfile.CO and BRANCH.
        if (GENESIS.CurrentProfile == null) {
            Out();
        }
    }

    void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);

        txtHeader.setText(Utils.fromHtml("Select User"));

        btnPower.setOnClickListener(v -> Out());
    }

    /**
     * Sets the empty-state message on each call, then shows either the list or the empty view,
     * never both.
     */
    private void ShowRecords(boolean _show) {

        MessageEmpty.setText(Utils.fromHtml("No users found."));

        if (_show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the stored query as well as the visible text, so later swipes and pager taps also
     * search unfiltered, then reloads from page 1; any exception is ignored.
     */
    protected void ResetSearch() {
        try {
            query = "";
            edtWords.setText("");
            RefreshMethod(1);
        } catch (Exception ignored) {
        }
    }


    void loadMain_Controls() {
        Button btnReset = findViewById(R.id.btnReset);
        TextView lblNotes = findViewById(R.id.lblNotes);
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);

        btnReset.setOnClickListener(v -> ResetSearch());

        lblNotes.setText(Utils.fromHtml("NOTE:<br/> * User has to exist."));

        listDoc.setLayoutManager(new LinearLayoutManager(this));

        // The swipe spinner is stopped at once because RefreshMethod shows its own loading status;
        // last_page is reused so a pull-to-refresh stays on the page being viewed.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        // Only ACTION_DOWN is handled, so one key press runs one search; returning true consumes
        // Enter or Search so the field does not act on it as well.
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

        // Retrieve items...
        edtWords.setText(query);
        // First load uses the WORD extra, if any, as the query and always starts at page 1.
        RefreshMethod(1);
        edtWords.requestFocus();
        // Tapping the field opens the app keyboard; its result array holds a status at index 0, a
        // message at 1 and the typed text at 2, and only status "0" takes the text as the new
        // query and searches from page 1.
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

    /**
     * Views are bound and controls loaded inside one try, so a failure shows an error dialog but
     * registerRabbitMQ, the back callback and IniStatus still run afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user);

        try {
            curActivity = this;
            if (myDB == null) {myDB = hubDB.getInstance(curActivity);}
            Binding();
            INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }

        registerRabbitMQ();

        try {
            // On Android 13 and later the system back gesture is routed to Out, the same action as
            // the power button.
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
        // Disposes every search subscription made during this activity's life before the views are
        // torn down.
        searchDisposables.clear();
        super.onDestroy();
    }

    /**
     * Stores the page in last_page for swipe refresh, cancels any running search, and treats a
     * null query as empty. Results come 10 per page; the query runs on RxJava's single shared
     * background thread, so searches never run in parallel, and the results are handled on the
     * main thread.
     */
    private void RefreshMethod(final int page) {
        last_page = page;
        if (searchDisposable != null) searchDisposable.dispose();

        if (query == null) {
            query = "";
        }

        dlg.StatusView(true, "Loading records...");

        Observable.fromCallable(() -> myDB.searchSysUsers(
            GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, status, query, page, 10
        ))
        .subscribeOn(Schedulers.single())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<SysUser>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                searchDisposables.add(d);
                searchDisposable = d;
            }

            @Override
            public void onNext(@NonNull List<SysUser> rs) {
                dlg.StatusView(false, "");

                try {
                    // TOTAL_PAGES and PAGE_NUM are read from fields on myDB after the search, not
                    // from the returned list.
                    int totalPages = myDB.TOTAL_PAGES;

                    if (totalPages > 0 ) {

                        txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" +
                                myDB.TOTAL_PAGES + "</b>"));

                        vwPager.removeAllViews();

                        LinearLayout.LayoutParams btnPagerLayout = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        btnPagerLayout.setMargins(5, 5, 5, 5);

                        // Pager: first, previous, current, next and last page buttons
                        if ( myDB.TOTAL_PAGES > 0 && myDB.TOTAL_PAGES != 1 && page <= myDB.TOTAL_PAGES) {
                            int sl_page = page;

                            if ( sl_page > 1 ) {
                                Button btnPageFirst = new Button(curActivity);
                                btnPageFirst.setLayoutParams(btnPagerLayout);
                                btnPageFirst.setTag(1);
                                btnPageFirst.setText("<<");
                                btnPageFirst.setHint("First Page");
                                btnPageFirst.setOnClickListener(view -> {
                                    int TAG = (int) view.getTag();
                                    RefreshMethod(TAG);
                                });
                                vwPager.addView(btnPageFirst);

                                // Runs exactly once with i = page - 1, which is at least 1 here
                                // because this branch needs page > 1, so the i > 0 test always
                                // passes.
                                for (int i=sl_page - 1;i<sl_page;i++) {
                                    if (i > 0) {
                                        Button btnPager1 = new Button(curActivity);
                                        btnPager1.setLayoutParams(btnPagerLayout);
                                        btnPager1.setTag(i);
                                        btnPager1.setText(String.valueOf(i));
                                        btnPager1.setHint("Page " + i);

                                        btnPager1.setOnClickListener(view -> {
                                            int TAG = (int) view.getTag();
                                            RefreshMethod(TAG);
                                        });

                                        vwPager.addView(btnPager1);
                                    }
                                }

                                // Both branches add the same current-page button with no click
                                // listener, so tapping the current page does nothing.
                                if (sl_page == myDB.TOTAL_PAGES) {
                                    Button btnPager1 = new Button(curActivity);
                                    btnPager1.setLayoutParams(btnPagerLayout);
                                    btnPager1.setTag(page);
                                    btnPager1.setText(String.valueOf(sl_page));
                                    btnPager1.setHint("Page " + sl_page);
                                    vwPager.addView(btnPager1);
                                } else {
                                    Button btnPager1 = new Button(curActivity);
                                    btnPager1.setLayoutParams(btnPagerLayout);
                                    btnPager1.setTag(page);
                                    btnPager1.setText(String.valueOf(sl_page));
                                    btnPager1.setHint("Page " + sl_page);

                                    vwPager.addView(btnPager1);
                                }
                            } else {
                                // Reached when page is 1 (or lower); only here does the
                                // current-page button get the button_normal background.
                                Button btnPager1 = new Button(curActivity);
                                btnPager1.setLayoutParams(btnPagerLayout);
                                btnPager1.setBackground(SelectUserActivity.this.getDrawable(R.drawable.button_normal));
                                btnPager1.setTag(page);
                                btnPager1.setText(String.valueOf(sl_page));
                                btnPager1.setHint("Page " + sl_page);
                                vwPager.addView(btnPager1);
                            }

                            // Runs exactly once with i = page + 1 and adds a "next page" number
                            // only when that page exists.
                            for (int i=sl_page + 1;i<(sl_page + 2);i++) {
                                if (i <= myDB.TOTAL_PAGES) {
                                    Button btnPager1 = new Button(curActivity);
                                    btnPager1.setLayoutParams(btnPagerLayout);
                                    btnPager1.setTag(i);
                                    btnPager1.setText(String.valueOf(i));
                                    btnPager1.setHint("Page " + i);

                                    btnPager1.setOnClickListener(view -> {
                                        int TAG = (int) view.getTag();
                                        RefreshMethod(TAG);
                                    });

                                    vwPager.addView(btnPager1);
                                }
                            }

                            // The ">>" button is left out when already on the last page; its tag
                            // holds TOTAL_PAGES so a click loads that page.
                            if (sl_page < myDB.TOTAL_PAGES) {
                                Button btnPageLast = new Button(curActivity);
                                btnPageLast.setLayoutParams(btnPagerLayout);
                                btnPageLast.setTag(myDB.TOTAL_PAGES);
                                btnPageLast.setText(">>");
                                btnPageLast.setHint("Last Page");

                                btnPageLast.setOnClickListener(view -> {
                                    int TAG = (int) view.getTag();
                                    RefreshMethod(TAG);
                                });
                                vwPager.addView(btnPageLast);
                            }
                        }
                    } else {
                        // With zero total pages the footer shows just the number of rows returned
                        // and any old pager buttons are removed.
                        txtFooter.setText(Utils.fromHtml("Records <b>" + rs.size() + "</b>"));
                        vwPager.removeAllViews();
                    }

                    // A new adapter is built for each result; the click listener below captures
                    // this rs, so positions always index the page currently shown.
                    objAdapter = new RecyclerUsersAdapter(false, rs);
                    listDoc.setAdapter(objAdapter);

                    objAdapter.setOnClickListener(new RecyclerUsersAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The selected user goes back under "SYSUSER" with Status "0" and the
                            // original TASK, and the activity finishes with RESULT_OK; a null row
                            // at that position is ignored.
                            SysUser sysUser = rs.get(position);
                            if (sysUser != null) {
                                try {
                                    Intent obj = new Intent();
                                    obj.putExtra("Status","0");
                                    obj.putExtra("SYSUSER", sysUser);
                                    obj.putExtra("TASK", TASK);
                                    curActivity.setResult(RESULT_OK,obj);
                                    curActivity.finish();
                                } catch (Exception e) {
                                    dlg.ErrorDialog(e.getMessage());
                                }
                            }
                        }

                        // Long press and the edit, delete, reset, params and access callbacks are
                        // left empty, so a plain tap is the only way to select a user.
                        @Override
                        public void onItemLongClick(View view, int position) {
                        }

                        @Override
                        public void onSysParamsClick(View view, SysUser obj) {
                        }

                        @Override
                        public void onSysAccessClick(View view, SysUser obj) {
                        }

                        @Override
                        public void onResetClick(View view, int position) {
                        }

                        @Override
                        public void onEditClick(View view, int position) {
                        }

                        @Override
                        public void onDeleteClick(View view, int position) {
                        }
                    });

                    // An empty page swaps the list for the "No users found." view.
                    ShowRecords(!rs.isEmpty());
                } catch (Exception ex) {
                    // Any failure while drawing the results hides the list, clears the loading
                    // status and reports the message.
                    ShowRecords(false);
                    dlg.StatusView(false, "");
                    dlg.ErrorDialog(ex.getMessage());
                }
            }

            // A failed query clears the loading status and shows the error; the list and pager
            // keep whatever the previous successful search drew.
            @Override
            public void onError(@NonNull Throwable e) {
                dlg.StatusView(false, "");
                dlg.ErrorDialog( e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

}
