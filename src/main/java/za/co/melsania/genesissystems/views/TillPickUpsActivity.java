package za.co.melsania.genesissystems.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;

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
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerPickupsAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * The pick-ups of one till session (extra POSTILLMASTER: its TILLNO and CASHUPNO), with their
 * total. For an open till a new pick-up is counted on PostPickupActivity (its "707" result
 * reloads the list), and each pick-up can be re-printed or removed; a closed session is shown
 * only. Opened from the till masters, till history and close-till screens and the till menu.
 */
public class TillPickUpsActivity extends CoreActivity {
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View EmptyView;
    private TextView MessageEmpty;

    private POSTillMaster curPOSTill;
    private MyPrinter myPrinter;
    /** Setting 30: the slip printer the pick-up slips go to, as PostPickupActivity prints them. */
    private String PRINTER_DEVICE = "";

    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("POSTILLMASTER")) {
                curPOSTill = (POSTillMaster) extras.get("POSTILLMASTER");
            }
        }
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        if (GENESIS.CurrentProfile == null || curPOSTill == null) {
            Out();
        }
    }

    @Override
    public void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml(curPOSTill != null
                ? "Pick-ups: <b>" + curPOSTill.TILLNO + "</b> - " + curPOSTill.NAME : "Pick-ups"));
        btnPower.setOnClickListener(view -> Out());
    }

    private boolean isOpen() {
        return curPOSTill != null && "O".equalsIgnoreCase(curPOSTill.STATUS);
    }

    void loadMain_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);
        txtInfo = findViewById(R.id.txtInfo);
        FloatingActionButton btnNew = findViewById(R.id.btnNew);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        btnNew.setVisibility(isOpen() ? View.VISIBLE : View.GONE);
        btnNew.setOnClickListener(v -> {
            Intent intent = new Intent(curActivity, PostPickupActivity.class);
            intent.putExtra("POSTILLMASTER", curPOSTill);
            launchActivity.launch(intent);
        });

        RefreshMethod();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_till_pickups);
        try {
            curActivity = this;
            if (myDB == null) {
                myDB = hubDB.getInstance(curActivity);
            }
            bgExecutor.execute(() -> {
                MyPrinter printerInstance = new MyPrinter(curActivity);
                mainHandler.post(() -> this.myPrinter = printerInstance);
            });
            Binding();
            INI();
            PRINTER_DEVICE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 30);
            loadHeader_Controls();
            if (curPOSTill != null) {
                loadMain_Controls();
            }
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
        MessageEmpty.setText(Utils.fromHtml("No pick-ups found for this session."));
        listDoc.setVisibility(flgShow ? View.VISIBLE : View.GONE);
        EmptyView.setVisibility(flgShow ? View.GONE : View.VISIBLE);
    }

    private void RefreshMethod() {
        dlg.StatusView(true, "Loading...");
        Observable.fromCallable(() -> myDB.getPOSTillPickups(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<POSTillPickup>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull List<POSTillPickup> objs) {
                        dlg.StatusView(false, "");
                        try {
                            double total = 0;
                            for (POSTillPickup p : objs) {
                                total += p.CASH + p.CHEQUES + p.CREDITCARDS + p.VOUCHERS + p.TRANSFERS + p.Wallets
                                        + p.TENDERAMOUNT1 + p.TENDERAMOUNT2 + p.TENDERAMOUNT3 + p.TENDERAMOUNT4;
                            }
                            txtInfo.setText(Utils.fromHtml("Cash-Up No.: <b>" + curPOSTill.CASHUPNO + "</b>"
                                    + (curPOSTill.DATEOPEN.isEmpty() ? "" : "<br/>Opened: <b>" + curPOSTill.DATEOPEN + " " + curPOSTill.TIMEOPEN + "</b>")
                                    + "<br/>Status: <b>" + (isOpen() ? "OPEN" : "CLOSED") + "</b>"));
                            txtFooter.setText(Utils.fromHtml("Pick-ups <b>" + objs.size() + "</b> Total <b>" + Utils.format2Decimal(total) + "</b>"));

                            RecyclerPickupsAdapter objAdapter = new RecyclerPickupsAdapter(objs, isOpen());
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListner(new RecyclerPickupsAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                }

                                @Override
                                public void onUpdateClick(View v2, int indexInList, STKGRVHEAD updatedReceipt) {
                                }

                                @Override
                                public void onDeleteClick(View view, int position) {
                                    DeletePickup(objs.get(position));
                                }

                                @Override
                                public void onEditClick(View view, int position) {
                                }

                                @Override
                                public void onPrintClick(View view, int position) {
                                    PrintPickup(objs.get(position));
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
     * Removes the pick-up after a yes, rebuilds the session's pick-up total and queues the same
     * till and pick-up triggers as posting one does.
     */
    private void DeletePickup(POSTillPickup pickup) {
        GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        TextView q_title = dialog.findViewById(R.id.title);
        TextView q_message = dialog.findViewById(R.id.message);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        q_title.setText(Utils.fromHtml("Remove Pick-up"));
        q_message.setText(Utils.fromHtml("Remove the pick-up of <b>" + pickup.PICKUPDATE + " " + pickup.PICKUPTIME + "</b>?"));
        btnYes.setText(getString(R.string.yes));
        btnNo.setText(getString(R.string.no));
        btnClose.setOnClickListener(v -> dialog.dismiss());
        btnNo.setOnClickListener(v -> dialog.dismiss());
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            if (myDB.deletePOSTillPickup(pickup)) {
                POSTillMaster till = myDB.recalcPOSTillMasters(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, documentDB.getInstance(curActivity), true);
                if (till != null) {
                    curPOSTill = till;
                }
                myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "TILL", "UPDATE", "", curPOSTill.TILLNO, "", "", "", String.valueOf(curPOSTill.CASHUPNO), "");
                myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "PICKUP", "UPDATE", "", "", "", "", "", String.valueOf(pickup.TILLNO), String.valueOf(pickup.CASHUPNO));
                Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                RefreshMethod();
            } else {
                dlg.ErrorDialog("Couldn't remove the pick-up. Please try again.");
            }
        });
        dialog.show();
    }

    /** Prints the pick-up slip again, marked as a re-print, on the slip printer. */
    private void PrintPickup(POSTillPickup pickup) {
        dlg.StatusView(true, "Printing pick-up slip...");
        Observable.fromCallable(() -> {
                    List<MyPrintJob> arrPrints = new ArrayList<>();
                    if (myPrinter == null) {
                        myPrinter = new MyPrinter(curActivity);
                    }
                    SysBranch curBranch = myDB.getSysBranch(pickup.CO, pickup.BRANCH);
                    MyPrintJob request = new MyPrintJob();
                    request.PRINTER_TYPE = PRINTER_DEVICE;
                    request.JOB_ID = "pick_up_reprint";
                    request.PRINT_BODY = myPrinter.PickUpSlip(myDB, null, "Y", curBranch, curPOSTill, pickup).toString();
                    arrPrints.add(request);
                    return arrPrints;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MyPrintJob>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull List<MyPrintJob> prtRequests) {
                        dlg.StatusView(false, "");
                        try {
                            SparseArray<String> response = myPrinter.PrintJobs(curActivity, myDB, PRINTER_DEVICE, prtRequests);
                            if (!Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                                dlg.ErrorDialog(Utils.Number_Map_String(response, 1));
                            }
                        } catch (Exception ex) {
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
     * "707" is a pick-up posted by PostPickupActivity: the till and the list are reloaded. "0" and
     * "1" show their message; "XX" is passed back to this screen's caller.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    String Status = "", Message = "";
                    if (data != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        if (extras.containsKey("Status")) {
                            Status = extras.getString("Status");
                        }
                        if (extras.containsKey("Message")) {
                            Message = extras.getString("Message");
                        }
                        if (extras.containsKey("MSG")) {
                            Message = extras.getString("MSG");
                        }
                    }
                    switch (Objects.requireNonNull(Status).trim()) {
                        case "707": {
                            POSTillMaster till = myDB.getPOSTillMaster(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO);
                            if (till != null) {
                                curPOSTill = till;
                            }
                            RefreshMethod();
                            break;
                        }
                        case "0":
                            if (!Objects.requireNonNull(Message).isEmpty()) {
                                dlg.SuccessDialog(Message);
                            }
                            break;
                        case "1":
                            if (!Objects.requireNonNull(Message).isEmpty()) {
                                dlg.ErrorDialog(Message);
                            }
                            break;
                        case "XX": {
                            Intent res = new Intent();
                            res.putExtra("Status", "XX");
                            res.putExtra("Message", "");
                            curActivity.setResult(Activity.RESULT_OK, res);
                            curActivity.finish();
                            break;
                        }
                    }
                }
            });
}
