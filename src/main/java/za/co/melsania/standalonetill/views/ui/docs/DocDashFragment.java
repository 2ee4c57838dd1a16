package za.co.melsania.standalonetill.views.ui.docs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.views.selects.SelectReportActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.databinding.FragmentDocDashBinding;

/**
 * Documents dashboard (start of mobile_docs_navigation): one card per document list (invoices,
 * orders, parked sales, GRVs, stock documents, stock takes, picking slips, pay-outs, pay-ins) and
 * the document reports, with count badges loaded in the background when setting 958 is "Y".
 */
public class DocDashFragment extends CoreFragment {

    NavController navController;

    private Disposable badgeDisposable;

    private FragmentDocDashBinding binding;

    public DocDashFragment() {
        // Required empty public constructor
    }

    /**
     * Power button exit: returns RESULT_OK with status "0" and closes the host activity.
     */
    public void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");

        curActivity.setResult(Activity.RESULT_OK, intent);
        curActivity.finish();
    }

    /**
     * Header ids come from the shared library's R.
     */
    void loadHeader_Controls_HDR(View view) {
        btnPower = view.findViewById(R.id.btnPower);
        txtHeader = view.findViewById(R.id.txtHeader);
        if (btnPower != null) {
            btnPower.setOnClickListener(v -> Out());
        }

        imgLogo = view.findViewById(R.id.imgLogo);
        NetStatus();
    }

    void loadMain_Controls() {
        try {
            binding.btnReports.setOnClickListener(v -> {
                Intent intent = new Intent(curActivity, SelectReportActivity.class);
                intent.putExtra("DATABASE", "DOCUMENT");
                intent.putExtra("SELECTABLE", false);
                launchActivity.launch(intent);
            });

            binding.btnInvoices.setOnClickListener(v -> Navigate(za.co.melsania.standalonetill.R.id.nav_invoices, ""));
            binding.btnOrders.setOnClickListener(v -> Navigate(za.co.melsania.standalonetill.R.id.nav_orders, ""));
            binding.btnParkSales.setOnClickListener(v -> Navigate(za.co.melsania.standalonetill.R.id.nav_park_sales, ""));
            binding.btnGRVs.setOnClickListener(v -> Navigate(za.co.melsania.standalonetill.R.id.nav_grvs, ""));
            binding.btnStockDocuments.setOnClickListener(v -> Navigate(za.co.melsania.standalonetill.R.id.nav_stock_documents, ""));
            binding.btnStockTaking.setOnClickListener(v -> Navigate(za.co.melsania.standalonetill.R.id.nav_stock_takes, ""));
            binding.btnPickSlip.setOnClickListener(v -> Navigate(za.co.melsania.standalonetill.R.id.nav_picking_slips, ""));
            // PayoutsFragment reads TYPE: "PAYIN" lists POSDBR, anything else POSDBP.
            binding.btnPayouts.setOnClickListener(v -> Navigate(za.co.melsania.standalonetill.R.id.nav_payouts, "PAYOUT"));
            binding.btnPayins.setOnClickListener(v -> Navigate(za.co.melsania.standalonetill.R.id.nav_payouts, "PAYIN"));

            RefreshMethod();

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    void Navigate(int destination, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("FROM", "DASH");
        if (!type.isEmpty()) {
            bundle.putString("TYPE", type);
        }
        navController.navigate(destination, bundle);
    }

    void CloseAllDB() {
        try { if (myDB != null) { myDB.close(); } } catch (Exception ex) { ex.fillInStackTrace(); }
        try { if (DOCDB != null) { DOCDB.close(); } } catch (Exception ex) { ex.fillInStackTrace(); }
    }

    private void RefreshMethod() {
        session = new LOCAL_SESSION(curActivity);

        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
            Utils.DisplayImage(curActivity, GENESIS.Full_IMAGE_URL_360, binding.picMain);
        }

        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 958).equalsIgnoreCase("Y")) {
            String CO = GENESIS.CurrentProfile.CO;
            String BRANCH = GENESIS.CurrentProfile.BRANCH;

            if (badgeDisposable != null) badgeDisposable.dispose();

            // The array order fixes which badge each count lands in.
            badgeDisposable = Observable.fromCallable(() -> new int[]{
                            DOCDB.Total_DOCHeaders(10, CO, new String[]{}, new String[]{}),
                            DOCDB.Total_ORDHeaders(10, CO, BRANCH, new String[]{}, new String[]{}),
                            DOCDB.Total_ParkDOCHeaders(10, CO, new String[]{}, new String[]{}),
                            DOCDB.Total_STKGRVHEADs(10, CO, BRANCH, new String[]{}, new String[]{}),
                            DOCDB.Total_STKDocHdrs(10, CO, BRANCH, new String[]{}),
                            DOCDB.Total_STKSTakeHeads(10, CO, BRANCH, new String[]{}),
                            DOCDB.Total_ORDPickSlipHdrs(10, CO, BRANCH, new String[]{}),
                            DOCDB.Total_POSPayouts(10, CO, BRANCH, "", 0L, "POSDBP"),
                            DOCDB.Total_POSPayouts(10, CO, BRANCH, "", 0L, "POSDBR")
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(counts -> {
                        SetBadge(binding.badgeInvoices, counts[0]);
                        SetBadge(binding.badgeOrders, counts[1]);
                        SetBadge(binding.badgeParkInvoice, counts[2]);
                        SetBadge(binding.badgeGRV, counts[3]);
                        SetBadge(binding.badgeStockDocuments, counts[4]);
                        SetBadge(binding.badgeStockTaking, counts[5]);
                        SetBadge(binding.badgePickSlip, counts[6]);
                        SetBadge(binding.badgePayouts, counts[7]);
                        SetBadge(binding.badgePayins, counts[8]);
                    }, e -> Log.e("GENESIS-SYSTEMS", "Badge load error", e));
        }
    }

    /**
     * A count above 9 shows as "9+"; a count of zero or less hides the badge.
     */
    void SetBadge(android.widget.TextView badge, int count) {
        badge.setText(Utils.fromHtml(String.valueOf(count > 9 ? "9+" : count)));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDocDashBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            navController = NavHostFragment.findNavController(this);
            curActivity.setTitle("Documents");
            curActivity.dlg = new DialogUtils(curActivity);
            myDB = hubDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            session = new LOCAL_SESSION(getContext());
            loadHeader_Controls_HDR(view);
            loadMain_Controls();
            RegisterNetworkCheck();
        } else {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (badgeDisposable != null) {
            badgeDisposable.dispose();
        }
        CloseAllDB();
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                Intent Check4Me = (new Intent(curActivity, NetworkCheckService.class));
                curActivity.stopService(Check4Me);
            }
        } catch (Exception ex) { ex.fillInStackTrace(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        CloseAllDB();
    }

    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        String sStatus = "";
                        String sMessage = "";

                        if (extras != null) {
                            if (extras.containsKey("Status")) {
                                sStatus = extras.getString("Status");
                            }
                            if (extras.containsKey("Message")) {
                                sMessage = extras.getString("Message");
                            }
                            if (extras.containsKey("MSG")) {
                                sMessage = extras.getString("MSG");
                            }
                        }
                        switch (Objects.requireNonNull(sStatus).trim()) {
                            case "0":
                                if (!Objects.requireNonNull(sMessage).isEmpty())
                                    curActivity.dlg.SuccessDialog(sMessage);
                                break;
                            case "1":
                                if (!Objects.requireNonNull(sMessage).isEmpty())
                                    curActivity.dlg.ErrorDialog(sMessage);
                                break;
                            case "XX":
                                Intent intent = new Intent();
                                intent.putExtra("Status", "XX");
                                intent.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, intent);
                                curActivity.finish();
                        }
                    }
                }
            });
}
