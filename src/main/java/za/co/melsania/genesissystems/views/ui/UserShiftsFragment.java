/*
 * Lists, searches and pages user shift records for the current profile, and lets users edit or
 * delete them or create them one at a time or as a weekly or monthly series. onCreateView inflates
 * the layout and reloads parameters off the main thread when needed. It then wires the header,
 * empty-state and main controls on the main thread, and the main controls end by loading page 1.
 * Every reload goes through RefreshMethod, which reads the shared fields filterMode, filterAnchor
 * and query plus a page number, queries the database off the main thread and rebuilds the adapter
 * and pager. Saves, bulk adds and deletes run as background callables that report a code and
 * message, then reload on success. Every subscription joins one CompositeDisposable that onDestroy
 * disposes before closing the database.
 */
package za.co.melsania.genesissystems.views.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserShift;
import za.co.melsania.genesissystems.views.selects.SelectUserActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerUserShiftAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * The fields below hold the screen's filter and search state, so the period buttons, search box,
 * swipe refresh and page buttons all feed the same query through RefreshMethod.
 */
public class UserShiftsFragment extends CoreFragment {

    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listDoc;
    private View EmptyView;
    private TextView MessageEmpty;
    private LinearLayout vwPager;
    /**
     * Replaced by a new adapter on every successful load; the edit and delete click handlers read
     * rows from this field by position, so they always see the adapter currently shown.
     */
    RecyclerUserShiftAdapter objAdapter;
    TextView txtFooter;
    private Button btnFilterAll;
    private Button btnFilterDay;
    private Button btnFilterWeek;
    private Button btnFilterMonth;
    private View pagePeriod;
    private TextView txtPeriod;
    /**
     * Search text passed to the database query. It is set when the user presses Enter or finishes
     * the full keyboard, and loadMain_Controls writes it back into edtWords so a rebuilt screen
     * keeps the last search.
     */
    String query = "";
    /**
     * One of "ALL", "DAY", "WEEK" or "MONTH". ComputePeriodRange returns two empty dates for "ALL"
     * and for any other value, and UpdateFilterUI bolds the matching button and hides the period
     * bar for "ALL".
     */
    private String filterMode = "ALL";
    /**
     * Any date inside the period being shown. SetFilterMode resets it to now and MovePeriod shifts
     * it; the range and the period label are always derived from it rather than stored.
     */
    private Date filterAnchor = new Date();

    /**
     * Collects every subscription this fragment starts (list loads, saves, bulk adds, deletes) so
     * onDestroy can cancel them in one call before the views and database go away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The most recent list query. RefreshMethod disposes it before starting another, so a slower
     * earlier query cannot deliver its list after a newer one.
     */
    private Disposable searchDisposable;

    // the dialog "User Code" field that opened SelectUserActivity and receives its result
    private TextInputEditText activeUserCodeField;
    /**
     * Registered in a field initializer so registration happens while the fragment is constructed,
     * as the Activity Result API requires before the fragment starts. Both the single-shift and
     * bulk dialogs share this one launcher and tell it which field to fill through
     * activeUserCodeField.
     */
    private final ActivityResultLauncher<Intent> selectUserLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only an OK result that carries data is used; a cancelled selection leaves the
                // user code field as it was.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    Bundle extras = data.getExtras();
                    // The result needs both a "SYSUSER" extra and a field set by one of the
                    // dialogs; otherwise nothing is written.
                    if (extras != null && activeUserCodeField != null && extras.containsKey("SYSUSER")) {
                        SysUser objUser = (SysUser) extras.get("SYSUSER");
                        if (objUser != null) {
                            // Only the user code is copied. The save buttons later pass it through
                            // Utils.CodeFormat and check that the user exists, so text typed by
                            // hand goes through the same checks.
                            activeUserCodeField.setText(objUser.USERCODE);
                        }
                    }
                }
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is returned at once, before any click handlers exist; the controls are
        // bound later, once the background step below has posted back to the main thread.
        View root = inflater.inflate(R.layout.fragment_user_shifts, container, false);
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle("User Shifts");
            // A fresh dialog helper is attached to the activity here; every status spinner and
            // error message in this fragment goes through curActivity.dlg.
            curActivity.dlg = new DialogUtils(curActivity);
            myDB = hubDB.getInstance(curActivity);

            // Parameter reloading reads the database, so it runs on the background executor, and
            // the view wiring is posted back to the main thread afterwards through mainHandler.
            bgExecutor.execute(() -> {
                if (GENESIS.NeedsParamRestart()) {
                    GENESIS.ReLoadLocalParameters(myDB, null);
                }
                mainHandler.post(() -> {
                    // The fragment may have been removed while the background step ran; in that
                    // case the controls are not bound at all.
                    if (!isAdded() || getActivity() == null) return;
                    // Order matters: loadMain_Controls ends with RefreshMethod(1), whose result
                    // calls ShowRecords, and that needs EmptyView and MessageEmpty, which
                    // loadEmpty_Controls has already found.
                    loadHeader_Controls(root);
                    loadEmpty_Controls(root);
                    loadMain_Controls(root);
                });
            });
        } else {
            // Without a host activity nothing is bound, so the screen stays as inflated and only
            // this toast is shown.
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        }
        return root;
    }

    /**
     * Caches the empty-state container and its message text, which ShowRecords toggles against the
     * list after every load.
     */
    void loadEmpty_Controls(View root) {
        EmptyView = root.findViewById(R.id.EmptyForm);
        MessageEmpty = root.findViewById(R.id.txtEmpty);
    }

    /**
     * Binds the list, search box, filter buttons, period arrows, pager and footer, attaches their
     * handlers, and finishes by loading page 1. Any exception during wiring is reported through
     * both the error dialog and a toast.
     */
    void loadMain_Controls(View root) {
        try {
            ImageButton btnMenu = root.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v -> PageOptions());
            edtWords = root.findViewById(R.id.edtWords);
            listDoc = root.findViewById(R.id.lstEvents);
            swipeRefreshLayout = root.findViewById(R.id.swiperefresh);
            vwPager = root.findViewById(R.id.pagePager);
            txtFooter = root.findViewById(R.id.txtFooter);
            btnFilterAll = root.findViewById(R.id.btnFilterAll);
            btnFilterDay = root.findViewById(R.id.btnFilterDay);
            btnFilterWeek = root.findViewById(R.id.btnFilterWeek);
            btnFilterMonth = root.findViewById(R.id.btnFilterMonth);
            pagePeriod = root.findViewById(R.id.pagePeriod);
            txtPeriod = root.findViewById(R.id.txtPeriod);
            Button btnPeriodPrev = root.findViewById(R.id.btnPeriodPrev);
            Button btnPeriodNext = root.findViewById(R.id.btnPeriodNext);

            // Each filter button switches the mode, which also resets the anchor to today and
            // reloads page 1 through SetFilterMode.
            btnFilterAll.setOnClickListener(v -> SetFilterMode("ALL"));
            btnFilterDay.setOnClickListener(v -> SetFilterMode("DAY"));
            btnFilterWeek.setOnClickListener(v -> SetFilterMode("WEEK"));
            btnFilterMonth.setOnClickListener(v -> SetFilterMode("MONTH"));

            // The arrows step the period backwards or forwards by one unit of the current mode;
            // see MovePeriod for how a week or month is stepped.
            btnPeriodPrev.setOnClickListener(v -> MovePeriod(-1));
            btnPeriodNext.setOnClickListener(v -> MovePeriod(1));

            // Needs the filter buttons, pagePeriod and txtPeriod found above, so it must come
            // after those lookups; it sets the bold button and period label for the current mode
            // before the first load.
            UpdateFilterUI();

            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // The library spinner is stopped at once because RefreshMethod shows its own status
            // view; a pull reloads the page last requested rather than going back to page 1.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            edtWords.setOnKeyListener((v, keyCode, event) -> {
                // Only the key-down of Enter, numpad Enter or the search key commits the search;
                // returning true consumes that event, and any other key falls through as
                // unhandled.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) ||
                                (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) ||
                                (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    // A new search always starts at page 1, since the new result set may have
                    // fewer pages than the current page number.
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });
            // Restores the last search text when the controls are rebuilt.
            edtWords.setText(query);
            // Tapping the box opens the app's full keyboard; its result array holds a code at key
            // 0, a message at key 1 and the text at key 2, and code "0" means the text was
            // accepted.
            edtWords.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String ResultCode = Utils.Number_Map_String(result, 0);
                            String ResultMsg = Utils.Number_Map_String(result, 1);
                            String ResultData = Utils.Number_Map_String(result, 2);
                            if (ResultCode.equalsIgnoreCase("0")) {
                                edtWords.setText(ResultData);
                                // The query field and the box are both updated, so a later swipe
                                // refresh or page change keeps this search.
                                query = ResultData;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(ResultMsg);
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

            // Loads the first page with the current filter and search text once all handlers are
            // attached.
            edtWords.requestFocus();
            RefreshMethod(1);
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
            e.fillInStackTrace();
            Toast.makeText(getContext(), "Window Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switching modes always starts from the period that contains today, so choosing "WEEK" after
     * browsing months jumps back to the current week; the list reloads from page 1.
     */
    private void SetFilterMode(String mode) {
        filterMode = mode;
        filterAnchor = new Date();
        UpdateFilterUI();
        RefreshMethod(1);
    }

    /**
     * Moves the anchor by dir units (-1 back, 1 forward): seven days for "WEEK", one month for
     * "MONTH", and one day for any other mode. Calendar.add clamps the day of month, so an anchor
     * on the 31st moved back one month lands on the last day of the shorter month.
     */
    private void MovePeriod(int dir) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(filterAnchor);
        switch (filterMode) {
            case "WEEK":
                cal.add(Calendar.DAY_OF_MONTH, dir * 7);
                break;
            case "MONTH":
                cal.add(Calendar.MONTH, dir);
                break;
            default:
                cal.add(Calendar.DAY_OF_MONTH, dir);
                break;
        }
        // The new anchor drives both the period label and the range used by the reload that
        // follows.
        filterAnchor = cal.getTime();
        UpdateFilterUI();
        RefreshMethod(1);
    }

    /**
     * Returns the pair {from, to} formatted with GENESIS.dateFormat for the period that contains
     * filterAnchor. "DAY" gives the same date twice, "WEEK" gives a Monday and the date six days
     * later, "MONTH" gives the first and last dates of that month, and "ALL" leaves both strings
     * empty.
     */
    private String[] ComputePeriodRange() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(filterAnchor);
        String Date1 = "", Date2 = "";
        switch (filterMode) {
            case "DAY":
                Date day = cal.getTime();
                Date1 = GENESIS.dateFormat.format(day);
                Date2 = Date1;
                break;
            case "WEEK":
                // Weeks are counted from Monday here, so setting DAY_OF_WEEK to Monday moves to
                // the Monday of the anchor's week; adding 6 days then gives the Sunday that ends
                // it. For example, an anchor on a Wednesday gives the Monday two days earlier and
                // the Sunday four days later.
                cal.setFirstDayOfWeek(Calendar.MONDAY);
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                Date start = cal.getTime();
                cal.add(Calendar.DAY_OF_MONTH, 6);
                Date end = cal.getTime();
                Date1 = GENESIS.dateFormat.format(start);
                Date2 = GENESIS.dateFormat.format(end);
                break;
            case "MONTH":
                // The month's first and last dates come from Utils helpers applied to the anchor,
                // so the range covers the whole month whatever day the anchor falls on.
                Date monthStart = Utils.getFirstDateOfMonth(cal.getTime());
                Date monthEnd = Utils.getLastDateOfMonth(cal.getTime());
                Date1 = GENESIS.dateFormat.format(monthStart);
                Date2 = GENESIS.dateFormat.format(monthEnd);
                break;
            case "ALL":
            default:
                break;
        }
        // The two strings are passed straight to searchSysUserShift_Period as the start and end of
        // the period.
        return new String[]{Date1, Date2};
    }

    /**
     * Bolds the button of the active mode, hides the period bar for "ALL" and otherwise writes a
     * label for the period. An exception, such as the filter buttons not being bound yet, is
     * caught here and leaves the display unchanged.
     */
    private void UpdateFilterUI() {
        try {
            btnFilterAll.setTypeface(null, filterMode.equals("ALL") ? Typeface.BOLD : Typeface.NORMAL);
            btnFilterDay.setTypeface(null, filterMode.equals("DAY") ? Typeface.BOLD : Typeface.NORMAL);
            btnFilterWeek.setTypeface(null, filterMode.equals("WEEK") ? Typeface.BOLD : Typeface.NORMAL);
            btnFilterMonth.setTypeface(null, filterMode.equals("MONTH") ? Typeface.BOLD : Typeface.NORMAL);

            boolean isAll = filterMode.equals("ALL");
            pagePeriod.setVisibility(isAll ? View.GONE : View.VISIBLE);
            if (!isAll) {
                String[] range = ComputePeriodRange();
                switch (filterMode) {
                    case "MONTH":
                        // The month label is built from the anchor rather than from the computed
                        // range, spelled out with the device locale, such as a full month name
                        // followed by the year.
                        txtPeriod.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(filterAnchor));
                        break;
                    case "WEEK":
                        // The week label shows both ends of the range, joined by a dash.
                        txtPeriod.setText(range[0] + " - " + range[1]);
                        break;
                    case "DAY":
                        txtPeriod.setText(range[0]);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Builds the page menu from the shared dlg_profile_tasks layout, showing three of its four
     * buttons. Each option dismisses the menu before opening its own dialog, so only one dialog is
     * on screen at a time.
     */
    protected void PageOptions() {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog.dismiss());
            Button btnTask1 = dialog.findViewById(R.id.btn1);
            Button btnTask2 = dialog.findViewById(R.id.btn2);
            Button btnTask3 = dialog.findViewById(R.id.btn3);
            Button btnTask4 = dialog.findViewById(R.id.btn4);
            btnTask1.setVisibility(View.VISIBLE);
            btnTask2.setVisibility(View.VISIBLE);
            btnTask3.setVisibility(View.VISIBLE);
            btnTask4.setVisibility(View.GONE);
            btnTask1.setText(Utils.fromHtml("New Shift"));
            btnTask2.setText(Utils.fromHtml("Add Weekly Shifts"));
            btnTask3.setText(Utils.fromHtml("Add Monthly Shifts"));
            btnTask1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnTask2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnTask3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnTask1.setOnClickListener(v -> {
                dialog.dismiss();
                // Passing null opens the edit dialog empty, which EditItem treats as a new shift
                // rather than an update.
                EditItem(null);
            });
            btnTask2.setOnClickListener(v -> {
                dialog.dismiss();
                BulkAddItem("WEEKLY");
            });
            btnTask3.setOnClickListener(v -> {
                dialog.dismiss();
                BulkAddItem("MONTHLY");
            });
            title.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    private void ShowRecords(boolean blnRecords) {
        // The empty message is reset on every call, so it always reads the same whatever the
        // filter.
        MessageEmpty.setText(Utils.fromHtml("No user shifts found."));
        if (blnRecords) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the footer and the page buttons using myDB.PAGE_NUM and myDB.TOTAL_PAGES as they
     * stand after the search. With more than one page it shows "<<" to page 1 and the previous
     * page when page > 1, the current page, at most one following page, and ">>" to the last page
     * when not on it. For example, page 3 of 10 gives "<<", "2", "3", "4", ">>", and page 1 of 2
     * gives "1", "2", ">>".
     */
    private void ShowPagination(int page, List<SysUserShift> p1) {
        int PageNum;
        if (myDB.TOTAL_PAGES > 0) {
            // Footer reads "PAGE_NUM/TOTAL_PAGES" in bold, for example "3/10".
            txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));
            // Old buttons are removed first, so a reload never stacks a second set of page
            // buttons.
            vwPager.removeAllViews();
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(5, 5, 5, 5);
            Button btnPg;
            // A single page, or a requested page beyond the total, leaves the pager empty and only
            // the footer shows.
            if (((myDB.TOTAL_PAGES > 0) && (myDB.TOTAL_PAGES != 1)) && (page <= myDB.TOTAL_PAGES)) {
                final int MAX = page + 2;
                boolean blnContinue = true;
                if (page > 1) {
                    btnPg = new Button(curActivity);
                    btnPg.setLayoutParams(lParams);
                    // The tag holds the target page, and each listener reads it back through
                    // getTag, so the same listener shape serves every button.
                    btnPg.setTag(1);
                    btnPg.setText("<<");
                    btnPg.setHint("First Page");
                    btnPg.setOnClickListener(view -> {
                        int pg = (int) view.getTag();
                        RefreshMethod(pg);
                    });
                    vwPager.addView(btnPg);
                    // This loop runs once, adding only the page just before the current one; the
                    // PageNum > 0 test keeps it from adding a page 0.
                    PageNum = (page - 1);
                    while (PageNum < page) {
                        if (PageNum > 0) {
                            btnPg = new Button(curActivity);
                            btnPg.setLayoutParams(lParams);
                            btnPg.setTag(PageNum);
                            btnPg.setText(String.valueOf(PageNum));
                            btnPg.setHint("Page " + PageNum);
                            btnPg.setOnClickListener(view -> {
                                int pg = (int) view.getTag();
                                RefreshMethod(pg);
                            });
                            vwPager.addView(btnPg);
                        }
                        PageNum++;
                    }
                    blnContinue = false;
                }
                int customStyle = R.style.buttonAccent;
                // The current page button is built through a ContextThemeWrapper with the
                // buttonAccent style so it stands out, and it gets no click listener, so tapping
                // it does not reload.
                if (blnContinue) {
                    ContextThemeWrapper newContext = new ContextThemeWrapper(curActivity, customStyle);
                    btnPg = new Button(newContext, null, customStyle);
                    btnPg.setLayoutParams(lParams);
                    btnPg.setTag(page);
                    btnPg.setText(String.valueOf(page));
                    btnPg.setHint("Page " + page);
                    vwPager.addView(btnPg);
                } else if (page == myDB.TOTAL_PAGES) {
                    ContextThemeWrapper newContext = new ContextThemeWrapper(curActivity, customStyle);
                    btnPg = new Button(newContext, null, customStyle);
                    btnPg.setLayoutParams(lParams);
                    btnPg.setTag(page);
                    btnPg.setText(String.valueOf(page));
                    btnPg.setHint("Page " + page);
                    vwPager.addView(btnPg);
                } else {
                    ContextThemeWrapper newContext = new ContextThemeWrapper(curActivity, customStyle);
                    btnPg = new Button(newContext, null, customStyle);
                    btnPg.setLayoutParams(lParams);
                    btnPg.setTag(page);
                    btnPg.setText(String.valueOf(page));
                    btnPg.setHint("Page " + page);
                    vwPager.addView(btnPg);
                }
                // MAX is page + 2, so this loop runs once and adds only the next page, and only
                // when that page exists.
                PageNum = (page + 1);
                while (PageNum < MAX) {
                    if (PageNum <= myDB.TOTAL_PAGES) {
                        btnPg = new Button(curActivity);
                        btnPg.setLayoutParams(lParams);
                        btnPg.setTag(PageNum);
                        btnPg.setText(String.valueOf(PageNum));
                        btnPg.setHint("Page " + PageNum);
                        btnPg.setOnClickListener(view -> {
                            int pg = (int) view.getTag();
                            RefreshMethod(pg);
                        });
                        vwPager.addView(btnPg);
                    }
                    PageNum++;
                }
                // The ">>" button carries TOTAL_PAGES as its tag and is left out when already on
                // the last page.
                if (page < myDB.TOTAL_PAGES) {
                    btnPg = new Button(curActivity);
                    btnPg.setLayoutParams(lParams);
                    btnPg.setTag(myDB.TOTAL_PAGES);
                    btnPg.setText(">>");
                    btnPg.setHint("Last Page");
                    btnPg.setOnClickListener(view -> {
                        int pg = (int) view.getTag();
                        RefreshMethod(pg);
                    });
                    vwPager.addView(btnPg);
                }
            }
        } else {
            // When the database reports no page count, the footer shows the number of rows in the
            // list that was returned instead.
            txtFooter.setText(Utils.fromHtml("Records <b>" + p1.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Records the page in last_page, so swipe, save and delete reloads stay on it, then cancels
     * any earlier load and shows the status view. The period range is computed on the main thread
     * before the query starts. The query runs on Schedulers.single(), so loads run one at a time
     * in the order they were requested.
     */
    private void RefreshMethod(final int page) {
        last_page = page;
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true, "Loading records...");
        // Dates and page are fixed when the load starts, while the query field is read inside the
        // callable when it runs.
        final String[] Dates = ComputePeriodRange();
        Observable.fromCallable(() -> {
                    List<SysUserShift> data = new ArrayList<>();
                    try {
                        // A database exception is caught here and an empty list is returned, so a
                        // failed search shows the empty view through onNext rather than reaching
                        // onError.
                        data = myDB.searchSysUserShift_Period(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Dates[0], Dates[1], query, page, page_max);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    return data;
                }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SysUserShift>>() {
                    @Override
                    public void onSubscribe(@androidx.annotation.NonNull Disposable d) { disposables.add(d); searchDisposable = d; }
                    @Override
                    public void onNext(@androidx.annotation.NonNull List<SysUserShift> lst) {
                        // The status view is cleared before the list is built, so an exception
                        // below does not leave the spinner showing.
                        curActivity.dlg.StatusView(false, "");
                        try {
                            // Pagination is drawn before the adapter is swapped; it uses the list
                            // size only for the footer when there is no page count.
                            ShowPagination(page, lst);
                            // A new adapter is created for every load, and its click listener
                            // reads rows through the objAdapter field.
                            objAdapter = new RecyclerUserShiftAdapter(lst);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerUserShiftAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View vw, int position) {
                                }

                                @Override
                                public void onEditClick(final View vw, int Position) {
                                    // A position with no row gives null and the tap is ignored.
                                    final SysUserShift shift = objAdapter.getItem(Position);
                                    if (shift != null) {
                                        try {
                                            EditItem(shift);
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(e.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onDeleteClick(View view, int Position) {
                                    // A tap on delete removes the row at once; the delete runs on
                                    // the io scheduler.
                                    final SysUserShift selShift = objAdapter.getItem(Position);
                                    curActivity.dlg.StatusView(true, "Please wait...");

                                    Observable.fromCallable(() -> {
                                                SparseArray<String> result = new SparseArray<>();
                                                try {
                                                    // Same result protocol as the other background tasks
                                                    // here: "0" with "Done" on success, or "EX" with the
                                                    // exception message.
                                                    myDB.deleteSysUserShift(selShift.recID);
                                                    result.append(0, "0");
                                                    result.append(1, "Done");
                                                } catch (Exception e) {
                                                    result.append(0, "EX");
                                                    result.append(1, e.getMessage());
                                                }
                                                return result;
                                            }).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<SparseArray<String>>() {
                                                @Override
                                                public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                                                    disposables.add(d);
                                                }

                                                @Override
                                                public void onNext(@androidx.annotation.NonNull SparseArray<String> result) {
                                                    curActivity.dlg.StatusView(false, "");
                                                    try {
                                                        String ResultCode = Utils.Number_Map_String(result, 0);
                                                        String ResultMsg = Utils.Number_Map_String(result, 1);
                                                        // An empty code or any code other than "0" shows the
                                                        // message as an error; only "0" reloads.
                                                        if (!ResultCode.isEmpty()) {
                                                            if (ResultCode.equalsIgnoreCase("0")) {
                                                                // Reloads the page that was showing, so the deleted
                                                                // row disappears without losing the page position.
                                                                RefreshMethod(last_page);
                                                            } else {
                                                                curActivity.dlg.ErrorDialog(ResultMsg);
                                                            }
                                                        } else {
                                                            curActivity.dlg.ErrorDialog(ResultMsg);
                                                        }
                                                    } catch (Exception e) {
                                                        curActivity.dlg.ErrorDialog(e.getMessage());
                                                    }
                                                }

                                                @Override
                                                public void onError(@androidx.annotation.NonNull Throwable e) {
                                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                                }

                                                @Override
                                                public void onComplete() {
                                                }
                                            });
                                }
                            });
                            // Chooses between list and empty view only after the adapter is set,
                            // so an empty page shows the "No user shifts found." message.
                            ShowRecords(!lst.isEmpty());
                        } catch (Exception e) {
                            // Any exception while building the page hides the list and shows the
                            // error.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable e) {
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Opens the shift form; null creates a new shift, while a row fills the form and saving
     * replaces that record by deleting it and creating a new one. Saving requires a non-empty user
     * code that exists for the current profile, all four date and time fields, and an end strictly
     * after the start. New shifts are checked for duplicates before the background step; edits are
     * checked inside it.
     */
    void EditItem(final SysUserShift selItem) {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_edit_user_shift);
            TextView title = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            Button btnSave = dialog.findViewById(R.id.button);
            final TextInputEditText txtUserCode = dialog.findViewById(R.id.txtUserCode);
            final TextInputEditText txtDateStart = dialog.findViewById(R.id.txtDateStart);
            final TextInputEditText txtTimeStart = dialog.findViewById(R.id.txtTimeStart);
            final TextInputEditText txtDateEnd = dialog.findViewById(R.id.txtDateEnd);
            final TextInputEditText txtTimeEnd = dialog.findViewById(R.id.txtTimeEnd);

            btnClose.setOnClickListener(v -> dialog.dismiss());

            txtUserCode.setOnClickListener(v -> {
                try {
                    // Both dialogs share one launcher, so the field that should receive the
                    // selection is recorded just before launching.
                    activeUserCodeField = txtUserCode;
                    selectUserLauncher.launch(new Intent(curActivity, SelectUserActivity.class));
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });

            txtDateStart.setOnClickListener(v -> {
                // The current text is parsed as "yyyy/MM/dd" to preselect the picker; the picked
                // date, at key 2 of the result, replaces the text only when the code is "0".
                Date selDate = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(txtDateStart.getText()).toString());
                Utils.OpenDatePicker(curActivity, "Start Date", "", selDate, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String ResultCode = Utils.Number_Map_String(result, 0);
                        String ResultData = Utils.Number_Map_String(result, 2);
                        if (ResultCode.equalsIgnoreCase("0")) {
                            txtDateStart.setText(ResultData);
                        }
                    }

                    @Override
                    public void onActionError(Throwable t) {
                        curActivity.dlg.ErrorDialog(t.getMessage());
                    }
                });
            });
            txtDateEnd.setOnClickListener(v -> {
                Date selDate = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(txtDateEnd.getText()).toString());
                Utils.OpenDatePicker(curActivity, "End Date", "", selDate, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String ResultCode = Utils.Number_Map_String(result, 0);
                        String ResultData = Utils.Number_Map_String(result, 2);
                        if (ResultCode.equalsIgnoreCase("0")) {
                            txtDateEnd.setText(ResultData);
                        }
                    }

                    @Override
                    public void onActionError(Throwable t) {
                        curActivity.dlg.ErrorDialog(t.getMessage());
                    }
                });
            });

            // The time pickers open with no preset time, and their result text is written as
            // returned.
            txtTimeStart.setOnClickListener(view -> Utils.OpenTimePicker(curActivity, "Start Time", "", null, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> result) {
                    String ResultCode = Utils.Number_Map_String(result, 0);
                    String ResultData = Utils.Number_Map_String(result, 2);
                    if (ResultCode.equalsIgnoreCase("0")) {
                        txtTimeStart.setText(ResultData);
                    }
                }

                @Override
                public void onActionError(Throwable t) {
                    curActivity.dlg.ErrorDialog(t.getMessage());
                }
            }));
            txtTimeEnd.setOnClickListener(view -> Utils.OpenTimePicker(curActivity, "End Time", "", null, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> result) {
                    String ResultCode = Utils.Number_Map_String(result, 0);
                    String ResultData = Utils.Number_Map_String(result, 2);
                    if (ResultCode.equalsIgnoreCase("0")) {
                        txtTimeEnd.setText(ResultData);
                    }
                }

                @Override
                public void onActionError(Throwable t) {
                    curActivity.dlg.ErrorDialog(t.getMessage());
                }
            }));

            // Editing fills all five fields from the row, so saving without changes produces the
            // same values as the original.
            if (selItem != null) {
                // Update the form
                txtUserCode.setText(selItem.USERCODE);
                txtDateStart.setText(selItem.SHIFTDATE_START);
                txtTimeStart.setText(selItem.SHIFTTIME_START);
                txtDateEnd.setText(selItem.SHIFTDATE_END);
                txtTimeEnd.setText(selItem.SHIFTTIME_END);
            }

            btnSave.setOnClickListener(v -> {
                // The code is normalized by Utils.CodeFormat before the existence check, so the
                // stored USERCODE is the normalized form.
                String userCode = Utils.CodeFormat(Objects.requireNonNull(txtUserCode.getText()).toString());
                String dateStart = Objects.requireNonNull(txtDateStart.getText()).toString().trim();
                String timeStart = Objects.requireNonNull(txtTimeStart.getText()).toString().trim();
                String dateEnd = Objects.requireNonNull(txtDateEnd.getText()).toString().trim();
                String timeEnd = Objects.requireNonNull(txtTimeEnd.getText()).toString().trim();

                if (userCode.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Please enter a user code.");
                } else if (myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, userCode) == null) {
                    curActivity.dlg.ErrorDialog("That user code doesn't exist.");
                } else if (dateStart.isEmpty() || timeStart.isEmpty() || dateEnd.isEmpty() || timeEnd.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Please select the shift start and end date/time.");
                } else {
                    // Date and time text are joined and parsed as "yyyy/MM/dd HH:mm:ss". A null
                    // parse or an end not strictly after the start is rejected with one message.
                    // For example, a start and end at the same moment are rejected, while a shift
                    // from 22:00 on one day to 06:00 the next passes.
                    Date startDateTime = Utils.String2Date("yyyy/MM/dd HH:mm:ss", dateStart + " " + timeStart);
                    Date endDateTime = Utils.String2Date("yyyy/MM/dd HH:mm:ss", dateEnd + " " + timeEnd);
                    if (startDateTime == null || endDateTime == null || !endDateTime.after(startDateTime)) {
                        curActivity.dlg.ErrorDialog("The shift end must be after the shift start.");
                    } else {
                        final SysUserShift objItem = new SysUserShift();
                        objItem.CUSTOMER_NUM = GENESIS.CUSTOMER_NUM;
                        objItem.CO = GENESIS.CurrentProfile.CO;
                        objItem.BRANCH = GENESIS.CurrentProfile.BRANCH;
                        objItem.USERCODE = userCode;
                        objItem.SHIFTDATE_START = dateStart;
                        objItem.SHIFTTIME_START = timeStart;
                        objItem.SHIFTDATE_END = dateEnd;
                        objItem.SHIFTTIME_END = timeEnd;
                        // DTO is stamped with the current time, formatted by GENESIS.DTO.
                        objItem.DTO = GENESIS.DTO.format(new Date(System.currentTimeMillis()));

                        // When editing, the duplicate check runs in the background once the original
                        // is removed, so saving a shift without changing it does not clash with its
                        // own record.
                        final boolean reposting = (selItem != null);

                        // Only new shifts are checked here, on the main thread; an edit would
                        // match its own record, so its check happens in the background after the
                        // original is removed.
                        if (!reposting && myDB.checkSysUserShift(objItem)) {
                            curActivity.dlg.ErrorDialog("That shift already exists.");
                        } else {
                            curActivity.dlg.StatusView(true, "Please wait...");
                            // Runs the replacement on the io scheduler. The removed flag is true
                            // exactly while the original has been deleted but not yet replaced, so
                            // each failure path below recreates selItem once and then clears the
                            // flag. An edit whose recID is 0 or less deletes nothing, so removed
                            // stays false, the duplicate check is skipped and the new record is
                            // simply created.
                            Observable.fromCallable(() -> {
                                        SparseArray<String> result = new SparseArray<>();
                                        boolean removed = false;
                                        try {
                                            // Updating = delete the original, then add the replacement
                                            if (reposting && selItem.recID > 0) {
                                                removed = myDB.deleteSysUserShift(selItem.recID);
                                            }
                                            // The duplicate check runs only after the original is
                                            // gone. For example, saving an unchanged shift deletes
                                            // the original, finds no clash and creates the same
                                            // values again as a new record.
                                            if (removed && myDB.checkSysUserShift(objItem)) {
                                                // On a clash the original is restored before the
                                                // error is reported, so a rejected edit leaves the
                                                // list as it was.
                                                myDB.createSysUserShift(selItem);
                                                removed = false;
                                                result.append(0, "EX");
                                                result.append(1, "That shift already exists.");
                                            } else if (myDB.createSysUserShift(objItem)) {
                                                result.append(0, "0");
                                                result.append(1, "Done");
                                            } else {
                                                // If creating the replacement returns false, the
                                                // original is put back before the failure message is
                                                // set.
                                                if (removed) {
                                                    myDB.createSysUserShift(selItem);
                                                    removed = false;
                                                }
                                                result.append(0, "EX");
                                                result.append(1, "Couldn't save the user shift. Please try again.");
                                            }
                                        } catch (Exception e) {
                                            // An exception after the delete also restores the
                                            // original; an exception from that restore is caught
                                            // here and only the first error's message is reported.
                                            if (removed) {
                                                try {
                                                    myDB.createSysUserShift(selItem);
                                                } catch (Exception ex) {
                                                    ex.fillInStackTrace();
                                                }
                                            }
                                            result.append(0, "EX");
                                            result.append(1, e.getMessage());
                                        }
                                        return result;
                                    }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<SparseArray<String>>() {
                                        @Override
                                        public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                                            disposables.add(d);
                                        }

                                        @Override
                                        public void onNext(@androidx.annotation.NonNull SparseArray<String> result) {
                                            curActivity.dlg.StatusView(false, "");
                                            try {
                                                String ResultCode = Utils.Number_Map_String(result, 0);
                                                String ResultMsg = Utils.Number_Map_String(result, 1);
                                                if (ResultCode.isEmpty()) {
                                                    curActivity.dlg.ErrorDialog(ResultMsg);
                                                } else if (ResultCode.equalsIgnoreCase("0")) {
                                                    // A successful save reloads the page that was
                                                    // showing.
                                                    RefreshMethod(last_page);
                                                } else {
                                                    curActivity.dlg.ErrorDialog(ResultMsg);
                                                }
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(e.getMessage());
                                            }
                                        }

                                        @Override
                                        public void onError(@androidx.annotation.NonNull Throwable e) {
                                            curActivity.dlg.ErrorDialog(e.getMessage());
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                            // The form closes as soon as the background work starts; the outcome
                            // appears afterwards as a reload or an error dialog.
                            dialog.dismiss();
                        }
                    }
                }
            });
            if (selItem != null) {
                // The title shows the row's user code when editing.
                title.setText(Utils.fromHtml("Edit Shift: " + selItem.USERCODE));
            } else {
                title.setText(Utils.fromHtml("New Shift"));
            }
            dialog.show();
        } catch (Exception e) {
            // The status view is cleared in case the exception came after it was shown.
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Opens a form that creates a series of shifts; "WEEKLY" in any letter case repeats every 7
     * days, and any other mode repeats monthly. Validation matches EditItem, plus an end date not
     * before the start date and a repeat count of 1 to 52. The background loop creates one shift
     * per step, keeps the start and end times and the day gap between start and end dates, and
     * skips duplicates instead of failing the batch.
     */
    void BulkAddItem(final String mode) {
        try {
            final boolean isWeekly = mode.equalsIgnoreCase("WEEKLY");
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_bulk_user_shift);
            TextView title = dialog.findViewById(R.id.title);
            TextView lblNotes = dialog.findViewById(R.id.lblNotes);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            Button btnSave = dialog.findViewById(R.id.button);
            final TextInputEditText txtUserCode = dialog.findViewById(R.id.txtUserCode);
            final TextInputEditText txtDateStart = dialog.findViewById(R.id.txtDateStart);
            final TextInputEditText txtDateEnd = dialog.findViewById(R.id.txtDateEnd);
            final TextInputEditText txtTimeStart = dialog.findViewById(R.id.txtTimeStart);
            final TextInputEditText txtTimeEnd = dialog.findViewById(R.id.txtTimeEnd);
            final TextInputEditText txtRepeatCount = dialog.findViewById(R.id.txtRepeatCount);

            btnClose.setOnClickListener(v -> dialog.dismiss());
            title.setText(Utils.fromHtml(isWeekly ? "Add Weekly Shifts" : "Add Monthly Shifts"));
            lblNotes.setText(Utils.fromHtml(isWeekly
                    ? "Creates one shift a week, keeping the same start/end time and the same number of days between the start and end date, for the number of weeks entered."
                    : "Creates one shift a month, keeping the same start/end time and the same number of days between the start and end date, for the number of months entered."));
            // Default repeat counts are 4 for weekly and 3 for monthly; the user can change them
            // with the number keyboard.
            txtRepeatCount.setText(isWeekly ? "4" : "3");

            txtUserCode.setOnClickListener(v -> {
                try {
                    activeUserCodeField = txtUserCode;
                    selectUserLauncher.launch(new Intent(curActivity, SelectUserActivity.class));
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });

            txtDateStart.setOnClickListener(v -> {
                Date selDate = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(txtDateStart.getText()).toString());
                Utils.OpenDatePicker(curActivity, "First Start Date", "", selDate, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String ResultCode = Utils.Number_Map_String(result, 0);
                        String ResultData = Utils.Number_Map_String(result, 2);
                        if (ResultCode.equalsIgnoreCase("0")) {
                            txtDateStart.setText(ResultData);
                            // convenience: default the end date to the same day if it was left blank
                            if (Objects.requireNonNull(txtDateEnd.getText()).toString().trim().isEmpty()) {
                                // The end date is filled in only when it is still blank, so a
                                // chosen end date is never overwritten by picking a new start
                                // date.
                                txtDateEnd.setText(ResultData);
                            }
                        }
                    }

                    @Override
                    public void onActionError(Throwable t) {
                        curActivity.dlg.ErrorDialog(t.getMessage());
                    }
                });
            });
            txtDateEnd.setOnClickListener(v -> {
                Date selDate = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(txtDateEnd.getText()).toString());
                Utils.OpenDatePicker(curActivity, "First End Date", "", selDate, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String ResultCode = Utils.Number_Map_String(result, 0);
                        String ResultData = Utils.Number_Map_String(result, 2);
                        if (ResultCode.equalsIgnoreCase("0")) {
                            txtDateEnd.setText(ResultData);
                        }
                    }

                    @Override
                    public void onActionError(Throwable t) {
                        curActivity.dlg.ErrorDialog(t.getMessage());
                    }
                });
            });

            txtTimeStart.setOnClickListener(view -> Utils.OpenTimePicker(curActivity, "Start Time", "", null, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> result) {
                    String ResultCode = Utils.Number_Map_String(result, 0);
                    String ResultData = Utils.Number_Map_String(result, 2);
                    if (ResultCode.equalsIgnoreCase("0")) {
                        txtTimeStart.setText(ResultData);
                    }
                }

                @Override
                public void onActionError(Throwable t) {
                    curActivity.dlg.ErrorDialog(t.getMessage());
                }
            }));
            txtTimeEnd.setOnClickListener(view -> Utils.OpenTimePicker(curActivity, "End Time", "", null, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> result) {
                    String ResultCode = Utils.Number_Map_String(result, 0);
                    String ResultData = Utils.Number_Map_String(result, 2);
                    if (ResultCode.equalsIgnoreCase("0")) {
                        txtTimeEnd.setText(ResultData);
                    }
                }

                @Override
                public void onActionError(Throwable t) {
                    curActivity.dlg.ErrorDialog(t.getMessage());
                }
            }));

            txtRepeatCount.setOnClickListener(v -> {
                // The current count is parsed and passed as the keyboard's starting value; the
                // accepted text replaces the field only when the code is "0".
                int defaultCount = Utils.String2Int(Objects.requireNonNull(txtRepeatCount.getText()).toString());
                Utils.OpenNumberKeyboard(curActivity, 3, isWeekly ? "Number Of Weeks" : "Number Of Months", false, defaultCount, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String ResultCode = Utils.Number_Map_String(result, 0);
                        String ResultData = Utils.Number_Map_String(result, 2);
                        if (ResultCode.equalsIgnoreCase("0")) {
                            txtRepeatCount.setText(ResultData);
                        }
                    }

                    @Override
                    public void onActionError(Throwable t) {
                        curActivity.dlg.ErrorDialog(t.getMessage());
                    }
                });
            });

            btnSave.setOnClickListener(v -> {
                String userCode = Utils.CodeFormat(Objects.requireNonNull(txtUserCode.getText()).toString());
                String dateStart = Objects.requireNonNull(txtDateStart.getText()).toString().trim();
                String dateEnd = Objects.requireNonNull(txtDateEnd.getText()).toString().trim();
                String timeStart = Objects.requireNonNull(txtTimeStart.getText()).toString().trim();
                String timeEnd = Objects.requireNonNull(txtTimeEnd.getText()).toString().trim();
                // The count is parsed from the field text; any value outside 1 to 52 is rejected
                // further down.
                int repeatCount = Utils.String2Int(Objects.requireNonNull(txtRepeatCount.getText()).toString());

                if (userCode.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Please enter a user code.");
                } else if (myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, userCode) == null) {
                    curActivity.dlg.ErrorDialog("That user code doesn't exist.");
                } else if (dateStart.isEmpty() || dateEnd.isEmpty() || timeStart.isEmpty() || timeEnd.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Please select the first shift's start and end date/time.");
                } else {
                    // Date-only values are parsed separately to count the day gap, while the
                    // date-time values check the ordering of the first shift.
                    Date startDate = Utils.String2Date("yyyy/MM/dd", dateStart);
                    Date endDate = Utils.String2Date("yyyy/MM/dd", dateEnd);
                    Date startDateTime = Utils.String2Date("yyyy/MM/dd HH:mm:ss", dateStart + " " + timeStart);
                    Date endDateTime = Utils.String2Date("yyyy/MM/dd HH:mm:ss", dateEnd + " " + timeEnd);
                    if (startDate == null || endDate == null || startDateTime == null || endDateTime == null || !endDateTime.after(startDateTime)) {
                        curActivity.dlg.ErrorDialog("The shift end must be after the shift start.");
                    } else {
                        // Whole days between the two date-only values, rounded to the nearest day
                        // so a daylight-saving hour does not change the count. For example, a start
                        // and end one day apart are about 86,400,000 ms apart, which gives 1, while
                        // the same day for both gives 0.
                        final int dayDiff = (int) Math.round((endDate.getTime() - startDate.getTime()) / 86400000d);
                        if (dayDiff < 0) {
                            curActivity.dlg.ErrorDialog("The end date can't be before the start date.");
                        } else if (repeatCount < 1 || repeatCount > 52) {
                            curActivity.dlg.ErrorDialog("Please enter how many " + (isWeekly ? "weeks (1-52)" : "months (1-52)") + " to repeat this shift for.");
                        } else {
                            curActivity.dlg.StatusView(true, "Please wait...");
                            // Walks a Calendar from the first start date and makes repeatCount
                            // shifts. For example, weekly with a first shift from a Monday to the
                            // Tuesday after it (dayDiff 1) and count 4 gives starts at +0, +7, +14
                            // and +21 days, each ending a day later. Monthly steps add one month
                            // to the previous step's date, so a start on the 31st moves to the
                            // last day of the next shorter month and later months keep that
                            // smaller day.
                            Observable.fromCallable(() -> {
                                        SparseArray<String> result = new SparseArray<>();
                                        try {
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTime(startDate);
                                            int addedCount = 0, skippedCount = 0;
                                            for (int i = 0; i < repeatCount; i++) {
                                                String shiftStartDate = GENESIS.dateFormat.format(cal.getTime());
                                                // The end is computed on a clone, so adding dayDiff
                                                // does not move the series cursor used for the next
                                                // start.
                                                Calendar endCal = (Calendar) cal.clone();
                                                endCal.add(Calendar.DAY_OF_MONTH, dayDiff);
                                                String shiftEndDate = GENESIS.dateFormat.format(endCal.getTime());

                                                SysUserShift objItem = new SysUserShift();
                                                objItem.CUSTOMER_NUM = GENESIS.CUSTOMER_NUM;
                                                objItem.CO = GENESIS.CurrentProfile.CO;
                                                objItem.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                                objItem.USERCODE = userCode;
                                                objItem.SHIFTDATE_START = shiftStartDate;
                                                objItem.SHIFTDATE_END = shiftEndDate;
                                                objItem.SHIFTTIME_START = timeStart;
                                                objItem.SHIFTTIME_END = timeEnd;
                                                objItem.DTO = GENESIS.DTO.format(new Date(System.currentTimeMillis()));

                                                // skip duplicates rather than erroring out the whole batch
                                                if (myDB.checkSysUserShift(objItem)) {
                                                    skippedCount++;
                                                } else if (myDB.createSysUserShift(objItem)) {
                                                    addedCount++;
                                                } else {
                                                    skippedCount++;
                                                }

                                                // The cursor steps after the shift is written, so
                                                // the first shift always uses the chosen start date.
                                                if (isWeekly) cal.add(Calendar.DAY_OF_MONTH, 7);
                                                else cal.add(Calendar.MONTH, 1);
                                            }
                                            result.append(0, "0");
                                            // Reports counts in bold HTML; the skipped part is
                                            // added only when at least one shift was skipped.
                                            result.append(1, "Created <b>" + addedCount + "</b> shift(s)." + (skippedCount > 0 ? " Skipped <b>" + skippedCount + "</b> duplicate(s)." : ""));
                                        } catch (Exception e) {
                                            // An exception stops the loop part-way; shifts already
                                            // created stay in the database, and only the exception
                                            // message is reported.
                                            result.append(0, "EX");
                                            result.append(1, e.getMessage());
                                        }
                                        return result;
                                    }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<SparseArray<String>>() {
                                        @Override
                                        public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                                            disposables.add(d);
                                        }

                                        @Override
                                        public void onNext(@androidx.annotation.NonNull SparseArray<String> result) {
                                            curActivity.dlg.StatusView(false, "");
                                            try {
                                                String ResultCode = Utils.Number_Map_String(result, 0);
                                                String ResultMsg = Utils.Number_Map_String(result, 1);
                                                if (ResultCode.isEmpty()) {
                                                    curActivity.dlg.ErrorDialog(ResultMsg);
                                                } else if (ResultCode.equalsIgnoreCase("0")) {
                                                    // The success message is shown first, and the list
                                                    // reloads from page 1 when that dialog closes or
                                                    // fails, so the new shifts appear under the current
                                                    // filter.
                                                    curActivity.dlg.SuccessDialog(ResultMsg, new DialogUtils.DialogListenerCallback() {
                                                        @Override
                                                        public void onClose() {
                                                            RefreshMethod(1);
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            RefreshMethod(1);
                                                        }
                                                    });
                                                } else {
                                                    curActivity.dlg.ErrorDialog(ResultMsg);
                                                }
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(e.getMessage());
                                            }
                                        }

                                        @Override
                                        public void onError(@androidx.annotation.NonNull Throwable e) {
                                            curActivity.dlg.ErrorDialog(e.getMessage());
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                            // The form closes as soon as the batch starts; the result arrives in
                            // the success or error dialog.
                            dialog.dismiss();
                        }
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Disposes every subscription first, so no result callback reaches the views after the
     * fragment is destroyed, and then closes the database; an exception from closing is caught and
     * ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        try {
            myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
}
