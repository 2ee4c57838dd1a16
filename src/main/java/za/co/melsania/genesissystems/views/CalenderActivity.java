package za.co.melsania.genesissystems.views;

import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.databinding.DialogEditDiaryBinding;
import za.co.melsania.genesissystems.model.SYSDIARY;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerDiaryEventsAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * The diary (SYSDIARY in core.db) by day: a calendar and the entries due on the chosen day. A tap
 * shows an entry; with diary rights (user APP access 5) entries are added, and the user's own ones
 * edited (dialog_edit_diary) and deleted. Opened from the calendar button of the till dashboard.
 */
public class CalenderActivity extends CoreActivity {
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View EmptyView;
    private TextView MessageEmpty;

    /** The chosen day, in GENESIS.dateFormat (yyyy/MM/dd). */
    private String curDate = "";

    private static final String[] MODULES = {"SYS", "DEB", "CRD"};

    void INI() {
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        if (GENESIS.CurrentProfile == null) {
            Out();
        }
    }

    @Override
    public void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("Diary"));
        btnPower.setOnClickListener(v -> Out());
    }

    private boolean canEdit() {
        return Utils.Number_Map_String(GENESIS.USER_APP_Access, 5).equalsIgnoreCase("Y");
    }

    void loadMain_Controls() {
        CalendarView calendarView = findViewById(R.id.calendarView);
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtInfo = findViewById(R.id.txtInfo);
        txtFooter = findViewById(R.id.txtFooter);
        FloatingActionButton btnNew = findViewById(R.id.btnNew);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        curDate = GENESIS.dateFormat.format(new Date());
        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(year, month, dayOfMonth);
            curDate = GENESIS.dateFormat.format(cal.getTime());
            RefreshMethod();
        });

        btnNew.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
        btnNew.setOnClickListener(v -> EditDiary(null));

        RefreshMethod();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);
        try {
            curActivity = this;
            if (myDB == null) {
                myDB = hubDB.getInstance(curActivity);
            }
            if (ACCDB == null) {
                ACCDB = accountDB.getInstance(curActivity);
            }
            Binding();
            INI();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
        IniStatus();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out);
            }
        } catch (Exception ignored) {
        }
    }

    private void ShowRecords(boolean flgShow) {
        MessageEmpty.setText(Utils.fromHtml("No diary entries on this day."));
        listDoc.setVisibility(flgShow ? View.VISIBLE : View.GONE);
        EmptyView.setVisibility(flgShow ? View.GONE : View.VISIBLE);
    }

    /** Every entry due on the chosen day. */
    private void RefreshMethod() {
        txtInfo.setText(Utils.fromHtml(curDate));
        dlg.StatusView(true, "Loading...");
        Observable.fromCallable(() -> myDB.searchSYSDIARY(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curDate, curDate, "", 1, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SYSDIARY>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull List<SYSDIARY> objs) {
                        dlg.StatusView(false, "");
                        try {
                            txtFooter.setText(Utils.fromHtml("Entries <b>" + objs.size() + "</b>"));
                            RecyclerDiaryEventsAdapter objAdapter = new RecyclerDiaryEventsAdapter(curActivity, ACCDB, objs);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnItemClickListener(new RecyclerDiaryEventsAdapter.ItemClickListener() {
                                @Override
                                public void onItemClick(View view, SYSDIARY item) {
                                    EditDiary(item);
                                }

                                @Override
                                public void onInfoClick(View view, SYSDIARY item) {
                                    dlg.OpenDiary(item, ACCDB, null);
                                }

                                @Override
                                public void onDeleteClick(View view, SYSDIARY item) {
                                    DeleteDiary(item);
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

    private void DeleteDiary(SYSDIARY item) {
        GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        TextView q_title = dialog.findViewById(R.id.title);
        TextView q_message = dialog.findViewById(R.id.message);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        q_title.setText(Utils.fromHtml("Delete Diary Entry"));
        q_message.setText(Utils.fromHtml("Delete <b>" + item.TITLE + "</b>?"));
        btnYes.setText(getString(R.string.yes));
        btnNo.setText(getString(R.string.no));
        btnClose.setOnClickListener(v -> dialog.dismiss());
        btnNo.setOnClickListener(v -> dialog.dismiss());
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            if (myDB.deleteSYSDIARY(item)) {
                RefreshMethod();
            } else {
                dlg.ErrorDialog("Couldn't delete the diary entry. Please try again.");
            }
        });
        dialog.show();
    }

    /**
     * A new entry (null: due on the chosen day, for the signed-in user) or an existing one. A
     * private entry belongs to the signed-in user; otherwise to the user code typed (empty: all).
     */
    private void EditDiary(SYSDIARY item) {
        final boolean isNew = item == null;
        GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
        DialogEditDiaryBinding b = DialogEditDiaryBinding.inflate(getLayoutInflater());
        dialog.setContentView(b.getRoot());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, MODULES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        b.spModule.setAdapter(adapter);

        b.txtTitle.setText(isNew ? "" : item.TITLE);
        b.txtNotepad.setText(isNew ? "" : item.NOTEPAD);
        b.txtDueDate.setText(isNew ? curDate : item.DUEDATE);
        b.txtAccount.setText(isNew ? "" : item.ACCOUNT);
        String user = isNew ? GENESIS.CURRENT_USERCODE : item.USERCODE;
        b.txtUsercode.setText(user);
        b.swtPrivate.setChecked(isNew || user.equalsIgnoreCase(GENESIS.CURRENT_USERCODE));
        b.txtUsercode.setVisibility(b.swtPrivate.isChecked() ? View.GONE : View.VISIBLE);
        b.swtPrivate.setOnCheckedChangeListener((v, checked) -> b.txtUsercode.setVisibility(checked ? View.GONE : View.VISIBLE));
        int mod = isNew ? 0 : Math.max(0, java.util.Arrays.asList(MODULES).indexOf(item.MODCODE));
        b.spModule.setSelection(mod);

        b.txtDueDate.setFocusable(false);
        b.txtDueDate.setOnClickListener(v -> {
            Date due = null;
            try {
                due = GENESIS.dateFormat.parse(Objects.requireNonNull(b.txtDueDate.getText()).toString());
            } catch (Exception ignored) {
            }
            Utils.OpenDatePicker(curActivity, "Due Date", "", due, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> result) {
                    if (Utils.Number_Map_String(result, 0).equals("0")) {
                        b.txtDueDate.setText(Utils.Number_Map_String(result, 2));
                    }
                }

                @Override
                public void onActionError(Throwable e) {
                    dlg.ErrorDialog(e.getMessage());
                }
            });
        });

        b.button.setText(isNew ? "Add" : "Save");
        b.button.setOnClickListener(v -> {
            String title = Objects.requireNonNull(b.txtTitle.getText()).toString().trim();
            String dueDate = Objects.requireNonNull(b.txtDueDate.getText()).toString().trim();
            if (title.isEmpty()) {
                dlg.ErrorDialog("Enter a title.");
                return;
            }
            if (dueDate.isEmpty()) {
                dlg.ErrorDialog("Choose a due date.");
                return;
            }
            Date now = new Date();
            SYSDIARY diary = new SYSDIARY();
            if (isNew) {
                diary.CO = GENESIS.CurrentProfile.CO;
                diary.BRANCH = GENESIS.CurrentProfile.BRANCH;
                diary.ENTRYDATE = GENESIS.dateFormat.format(now);
                diary.CREATEDATE = GENESIS.dateFormat.format(now);
                diary.CREATETIME = GENESIS.timeFormat.format(now);
                diary.CREATEUSER = GENESIS.CURRENT_USERCODE;
            } else {
                diary.CO = item.CO;
                diary.BRANCH = item.BRANCH;
                diary.ENTRYDATE = item.ENTRYDATE;
                diary.CREATEDATE = item.CREATEDATE;
                diary.CREATETIME = item.CREATETIME;
                diary.CREATEUSER = item.CREATEUSER;
                diary.COMPLETEDATE = item.COMPLETEDATE;
            }
            diary.TITLE = title;
            diary.DUEDATE = dueDate;
            diary.NOTEPAD = Objects.requireNonNull(b.txtNotepad.getText()).toString().trim();
            diary.ACCOUNT = Objects.requireNonNull(b.txtAccount.getText()).toString().trim().toUpperCase();
            diary.MODCODE = MODULES[Math.max(0, b.spModule.getSelectedItemPosition())];
            diary.USERCODE = b.swtPrivate.isChecked() ? GENESIS.CURRENT_USERCODE
                    : Objects.requireNonNull(b.txtUsercode.getText()).toString().trim().toUpperCase();

            // The row is keyed by its user, account, title and entry date: an edit that changes
            // them replaces the old row.
            if (!isNew) {
                myDB.deleteSYSDIARY(item);
            }
            if (myDB.updateSYSDIARY(diary)) {
                dialog.dismiss();
                RefreshMethod();
            } else {
                if (!isNew) {
                    myDB.updateSYSDIARY(item);
                }
                dlg.ErrorDialog("Couldn't save the diary entry. Please try again.");
            }
        });
        dialog.show();
    }
}
