/*
 * Builds the stock dashboard, a grid of cards that each open a stock screen through the navigation
 * graph, with optional count badges and a header power button that closes the host activity.
 * onCreateView sets up the host activity, dialogs, both database handles and the session, then
 * wires the header and the cards. loadMain_Controls ends by calling RefreshMethod, which hides
 * cards according to the user's STK access map and loads badge counts off the main thread. Each
 * gated card click checks its own STK permission number: a Y in the user or supervisor map goes
 * through, an S starts a supervisor sign-in that clicks the card again on success, and anything
 * else shows an access error. Replies from the report picker come back through launchActivity, and
 * onPause and onDestroy close the databases.
 */
package za.co.melsania.standalonetill.views.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.views.selects.SelectReportActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Relies on fields inherited from CoreFragment (curActivity, myDB, STKDB, session, btnPower,
 * txtHeader, imgLogo) and on static maps in GENESIS. onCreateView must therefore set curActivity
 * and the database handles before any listener or RefreshMethod reads them.
 */
public class StockDashFragment extends CoreFragment {

    /**
     * Taken from the enclosing NavHostFragment in onCreateView and used by every gated card
     * listener to navigate. It stays null when there is no host activity, but then no listener is
     * attached either.
     */
    NavController navController;

    // Stock card views
    CardView btnStockList, btnQuicks, btnCPRPromotions, btnCategories;

    /**
     * Each gated card has one STK permission number for its click check: stock list 36, variants
     * 48, categories 54, CPR promotions 56, VAR promotions 60, quicks 95, cage 97, combo
     * promotions 98. RefreshMethod uses the same numbers for visibility, except for the stock
     * list. btnReports has no check.
     */
    CardView btnVariants, btnComboPromotions, btnVARPromotions, btnReports, btnCageMst;

    // Badge counts
    TextView badgeStock, badgeQuick, badgePromotions;
    /**
     * Badge views that RefreshMethod fills by array index, in a fixed order: stock masters, quick
     * scans, CPR headers (shown on badgePromotions), variant promo headers, combo promo headers.
     */
    TextView badgeVARPromotions, badgeComboPromotions;
    /**
     * Holds the running badge query so that a later RefreshMethod call or onDestroy can dispose
     * it. Disposing stops the result from reaching views of a destroyed fragment.
     */
    private Disposable badgeDisposable;

    /**
     * Main picture, filled by RefreshMethod only when SYSTEM_SETTINGS entry 905 is Y.
     */
    private ImageView picMain;
    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the fragment is created. Only the reports card launches through it. A result code other than
     * RESULT_OK, or a null Intent, is ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> {
                String sStatus;
                String sMessage;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        // Status and Message start empty, so a reply without those extras falls
                        // through the switch and shows nothing.
                        sStatus = "";
                        sMessage = "";
                        if (bundle != null) {
                            if (bundle.containsKey("Text")) {
                                bundle.getString("Text");
                            }
                            if (bundle.containsKey("Status")) {
                                sStatus = bundle.getString("Status");
                            }
                            if (bundle.containsKey("Message")) {
                                sMessage = bundle.getString("Message");
                            }
                            // MSG is read after Message, so when both are present the MSG text is
                            // the one shown.
                            if (bundle.containsKey("MSG")) {
                                sMessage = bundle.getString("MSG");
                            }
                        }
                        // Only three status values act. Any other value, including the empty
                        // default, leaves the dashboard unchanged. Example: Status 1 with MSG set
                        // to some text shows an error dialog with that text.
                        switch (Objects.requireNonNull(sStatus).trim()) {
                            case "0":
                                // Status 0 shows a success dialog only when there is message text;
                                // an empty message returns silently.
                                if (!Objects.requireNonNull(sMessage).isEmpty()) {
                                    curActivity.dlg.SuccessDialog(sMessage);
                                    return;
                                }
                                return;
                            case "1":
                                // Status 1 mirrors status 0, but with an error dialog.
                                if (!Objects.requireNonNull(sMessage).isEmpty()) {
                                    curActivity.dlg.ErrorDialog(sMessage);
                                    return;
                                }
                                return;
                            // XX is passed upward: the host activity returns RESULT_OK with Status
                            // XX and an empty Message and then finishes, so whoever started that
                            // activity gets the same signal.
                            case "XX":
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("Status", "XX");
                                returnIntent.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                curActivity.finish();
                                return;
                        }
                    }
                }
            });


    /**
     * Wires the shared header views: the power button calls Out, and the inherited NetStatus runs
     * once the views are found. It must run before onCreateView sets txtHeader's text, because
     * txtHeader is assigned here.
     */
    void loadHeader_Controls_HDR(View root) {
        btnPower = root.findViewById(R.id.btnPower);
        txtHeader = root.findViewById(R.id.txtHeader);
        btnPower.setOnClickListener(v -> Out());
        imgLogo = root.findViewById(R.id.imgLogo);
        NetStatus();
    }

    /**
     * Closes the whole host activity with RESULT_OK and Status 0, with no Message extra, unlike
     * the XX path in the result handler.
     */
    public void Out() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, returnIntent);
        curActivity.finish();
    }

    /**
     * Finds every card and badge view by ids from the standalonetill R class, attaches one click
     * listener per card, then calls RefreshMethod. Everything sits in one try block. An exception
     * part way, such as a missing view, leaves the later cards unwired and RefreshMethod not run,
     * and shows a toast instead.
     */
    void loadMain_Controls(View view) {
        try {
            // Stock card views
            badgeStock = view.findViewById(za.co.melsania.standalonetill.R.id.badgeStock);
            badgeQuick = view.findViewById(za.co.melsania.standalonetill.R.id.badgeQuick);
            badgePromotions = view.findViewById(za.co.melsania.standalonetill.R.id.badgePromotions);
            badgeVARPromotions = view.findViewById(za.co.melsania.standalonetill.R.id.badgeVARPromotions);
            badgeComboPromotions = view.findViewById(za.co.melsania.standalonetill.R.id.badgeComboPromotions);
            btnStockList = view.findViewById(za.co.melsania.standalonetill.R.id.btnStockList);
            btnQuicks = view.findViewById(za.co.melsania.standalonetill.R.id.btnQuicks);
            btnCPRPromotions = view.findViewById(za.co.melsania.standalonetill.R.id.btnCPRPromotions);
            btnCategories = view.findViewById(za.co.melsania.standalonetill.R.id.btnCategories);
            btnVariants = view.findViewById(za.co.melsania.standalonetill.R.id.btnVariants);
            btnComboPromotions = view.findViewById(za.co.melsania.standalonetill.R.id.btnComboPromotions);
            btnVARPromotions = view.findViewById(za.co.melsania.standalonetill.R.id.btnVARPromotions);
            btnReports = view.findViewById(za.co.melsania.standalonetill.R.id.btnReports);
            btnCageMst = view.findViewById(za.co.melsania.standalonetill.R.id.btnCageMst);



            // Check for permission 97. The card opens if either the user's or the supervisor's STK
            // map holds Y at 97. Example: user S, supervisor blank; the sign-in returns out[0] = 0
            // and the supervisor map now holds Y at 97, so performClick runs this listener again
            // and the first test passes. The other gated cards below repeat this pattern with
            // their own number and destination.
            btnCageMst.setOnClickListener(v -> {
                if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 97).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 97).equalsIgnoreCase("Y")) {
                    // Only S triggers a supervisor override. N, blank or any other value gets the
                    // access-error dialog.
                    if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 97).equalsIgnoreCase("S")) {
                        GENESIS.SupervisorSignIn(curActivity, myDB, "", "STK", 97, null,
                                new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> out) {
                                        // An out[0] of 0 means the sign-in succeeded. Any other
                                        // value shows the out[1] text through
                                        // UserMessage.friendly.
                                        if (Utils.Number_Map_String(out, 0).equalsIgnoreCase("0")) {
                                            // The card is clicked again only if the supervisor map
                                            // holds Y for this number. A successful sign-in
                                            // without it ends with no dialog and no navigation.
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 97).equalsIgnoreCase("Y")) {
                                                // Clicking again through performClick reuses the
                                                // check instead of copying the navigation code.
                                                // Because the supervisor map now passes, this second
                                                // pass goes straight to navigate and does not start
                                                // another sign-in.
                                                btnCageMst.performClick();
                                            }
                                        } else {
                                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(out, 1)));
                                        }
                                    }
                                    @Override
                                    public void onActionError(Throwable e) {
                                        // Of all the cards, only this one logs the sign-in error
                                        // as well as showing it.
                                        Log.e("GENESIS-SYSTEMS", "Supervisor sign-in error", e);
                                        curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                                    }
                                });
                        // Runs straight after SupervisorSignIn is called, not inside its callback.
                        curActivity.dlg.StatusFullView(false, "");
                    } else {
                        // HTML message listing usergroup, usercode, module STK and the permission
                        // number. <b>TASK</b> is fixed text, not the card's name.
                        String msg = "You Don't Have Access Rights For <b>TASK</b>" +
                                "<br/><h2>Access Error</h2>" +
                                "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                "Module: <strong>STK</strong><br/>" +
                                "Number: <strong>" + 97 + "</strong><br/>";
                        curActivity.dlg.ErrorDialog(msg);
                    }
                    return;
                }
                // Reached only when access passed. Each destination receives FROM set to DASH.
                Bundle args1 = new Bundle();
                args1.putString("FROM", "DASH");
                navController.navigate(za.co.melsania.standalonetill.R.id.nav_stock_cage, args1);
                // Called only on the allowed path, after navigate; the denied and sign-in branches
                // return before this line.
                GENESIS.ResetSupervisor();

            });
            // Reports need no permission. SelectReportActivity opens on the STOCK database in
            // non-selectable mode, and its reply is handled by launchActivity.
            btnReports.setOnClickListener(v -> {
                Intent intent = new Intent(curActivity, SelectReportActivity.class);
                intent.putExtra("DATABASE", "STOCK");
                intent.putExtra("SELECTABLE", false);              // browse mode
                launchActivity.launch(intent);
            });
            // Assigned here so it exists before RefreshMethod, at the end of this method, loads
            // the main picture into it.
            picMain = view.findViewById(za.co.melsania.standalonetill.R.id.picMain);
            // Same check as the cage card, for permission 48, leading to nav_stk_variants.
            btnVariants.setOnClickListener(v -> {
                if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 48).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 48).equalsIgnoreCase("Y")) {
                    if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 48).equalsIgnoreCase("S")) {
                        GENESIS.SupervisorSignIn(curActivity, myDB, "", "STK", 48, null,
                                new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> out) {
                                        if (Utils.Number_Map_String(out, 0).equalsIgnoreCase("0")) {
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 48).equalsIgnoreCase("Y")) {
                                                btnVariants.performClick();
                                            }
                                        } else {
                                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(out, 1)));
                                        }
                                    }
                                    @Override
                                    public void onActionError(Throwable e) {
                                        // Unlike the cage card, sign-in errors here are shown but
                                        // not logged; the same holds for the cards below.
                                        curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                                    }
                                });
                        curActivity.dlg.StatusFullView(false, "");
                    } else {
                        String msg = "You Don't Have Access Rights For <b>TASK</b>" +
                                "<br/><h2>Access Error</h2>" +
                                "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                "Module: <strong>STK</strong><br/>" +
                                "Number: <strong>" + 48 + "</strong><br/>";
                        curActivity.dlg.ErrorDialog(msg);
                    }
                    return;
                }
                Bundle args1 = new Bundle();
                args1.putString("FROM", "DASH");
                navController.navigate(za.co.melsania.standalonetill.R.id.nav_stk_variants, args1);
                GENESIS.ResetSupervisor();

            });

            // Same check for permission 98, leading to nav_combo_promo.
            btnComboPromotions.setOnClickListener(v -> {
                if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 98).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 98).equalsIgnoreCase("Y")) {
                    if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 98).equalsIgnoreCase("S")) {
                        GENESIS.SupervisorSignIn(curActivity, myDB, "", "STK", 98, null,
                                new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> out) {
                                        if (Utils.Number_Map_String(out, 0).equalsIgnoreCase("0")) {
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 98).equalsIgnoreCase("Y")) {
                                                btnComboPromotions.performClick();
                                            }
                                        } else {
                                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(out, 1)));
                                        }
                                    }
                                    @Override
                                    public void onActionError(Throwable e) {
                                        curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                                    }
                                });
                        curActivity.dlg.StatusFullView(false, "");
                    } else {
                        String msg = "You Don't Have Access Rights For <b>TASK</b>" +
                                "<br/><h2>Access Error</h2>" +
                                "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                "Module: <strong>STK</strong><br/>" +
                                "Number: <strong>" + 98 + "</strong><br/>";
                        curActivity.dlg.ErrorDialog(msg);
                    }
                    return;
                }
                Bundle args1 = new Bundle();
                args1.putString("FROM", "DASH");
                navController.navigate(za.co.melsania.standalonetill.R.id.nav_combo_promo, args1);
                GENESIS.ResetSupervisor();

            });

            // Same check for permission 60, leading to nav_var_promotions.
            btnVARPromotions.setOnClickListener(v -> {
                if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 60).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 60).equalsIgnoreCase("Y")) {
                    if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 60).equalsIgnoreCase("S")) {
                        GENESIS.SupervisorSignIn(curActivity, myDB, "", "STK", 60, null,
                                new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> out) {
                                        if (Utils.Number_Map_String(out, 0).equalsIgnoreCase("0")) {
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 60).equalsIgnoreCase("Y")) {
                                                btnVARPromotions.performClick();
                                            }
                                        } else {
                                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(out, 1)));
                                        }
                                    }
                                    @Override
                                    public void onActionError(Throwable e) {
                                        curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                                    }
                                });
                        curActivity.dlg.StatusFullView(false, "");
                    } else {
                        String msg = "You Don't Have Access Rights For <b>TASK</b>" +
                                "<br/><h2>Access Error</h2>" +
                                "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                "Module: <strong>STK</strong><br/>" +
                                "Number: <strong>" + 60 + "</strong><br/>";
                        curActivity.dlg.ErrorDialog(msg);
                    }
                    return;
                }
                Bundle args1 = new Bundle();
                args1.putString("FROM", "DASH");
                navController.navigate(za.co.melsania.standalonetill.R.id.nav_var_promotions, args1);
                GENESIS.ResetSupervisor();
            });

            // Same check for permission 95, leading to nav_quick_menu.
            btnQuicks.setOnClickListener(v -> {
                if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 95).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 95).equalsIgnoreCase("Y")) {
                    if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 95).equalsIgnoreCase("S")) {
                        GENESIS.SupervisorSignIn(curActivity, myDB, "", "STK", 95, null,
                                new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> out) {
                                        if (Utils.Number_Map_String(out, 0).equalsIgnoreCase("0")) {
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 95).equalsIgnoreCase("Y")) {
                                                btnQuicks.performClick();
                                            }
                                        } else {
                                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(out, 1)));
                                        }
                                    }
                                    @Override
                                    public void onActionError(Throwable e) {
                                        curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                                    }
                                });
                        curActivity.dlg.StatusFullView(false, "");
                    } else {
                        String msg = "You Don't Have Access Rights For <b>TASK</b>" +
                                "<br/><h2>Access Error</h2>" +
                                "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                "Module: <strong>STK</strong><br/>" +
                                "Number: <strong>" + 95 + "</strong><br/>";
                        curActivity.dlg.ErrorDialog(msg);
                    }
                    return;
                }
                Bundle args1 = new Bundle();
                args1.putString("FROM", "DASH");
                navController.navigate(za.co.melsania.standalonetill.R.id.nav_quick_menu, args1);
                GENESIS.ResetSupervisor();

            });

            // Same check for permission 54, leading to nav_stk_categories.
            btnCategories.setOnClickListener(v -> {
                if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 54).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 54).equalsIgnoreCase("Y")) {
                    if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 54).equalsIgnoreCase("S")) {
                        GENESIS.SupervisorSignIn(curActivity, myDB, "", "STK", 54, null,
                                new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> out) {
                                        if (Utils.Number_Map_String(out, 0).equalsIgnoreCase("0")) {
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 54).equalsIgnoreCase("Y")) {
                                                btnCategories.performClick();
                                            }
                                        } else {
                                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(out, 1)));
                                        }
                                    }
                                    @Override
                                    public void onActionError(Throwable e) {
                                        curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                                    }
                                });
                        curActivity.dlg.StatusFullView(false, "");
                    } else {
                        String msg = "You Don't Have Access Rights For <b>TASK</b>" +
                                "<br/><h2>Access Error</h2>" +
                                "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                "Module: <strong>STK</strong><br/>" +
                                "Number: <strong>" + 54 + "</strong><br/>";
                        curActivity.dlg.ErrorDialog(msg);
                    }
                    return;
                }
                Bundle args1 = new Bundle();
                args1.putString("FROM", "DASH");
                navController.navigate(za.co.melsania.standalonetill.R.id.nav_stk_categories, args1);
                GENESIS.ResetSupervisor();
            });
            // Permission 36, leading to nav_stock. RefreshMethod never hides this card, so a user
            // without access still sees it and gets the error dialog on click.
            btnStockList.setOnClickListener(v -> {
                if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 36).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 36).equalsIgnoreCase("Y")) {
                    if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 36).equalsIgnoreCase("S")) {
                        GENESIS.SupervisorSignIn(curActivity, myDB, "", "STK", 36, null,
                                new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> out) {
                                        if (Utils.Number_Map_String(out, 0).equalsIgnoreCase("0")) {
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 36).equalsIgnoreCase("Y")) {
                                                btnStockList.performClick();
                                            }
                                        } else {
                                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(out, 1)));
                                        }
                                    }
                                    @Override
                                    public void onActionError(Throwable e) {
                                        curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                                    }
                                });
                        curActivity.dlg.StatusFullView(false, "");
                    } else {
                        String msg = "You Don't Have Access Rights For <b>TASK</b>" +
                                "<br/><h2>Access Error</h2>" +
                                "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                "Module: <strong>STK</strong><br/>" +
                                "Number: <strong>" + 36 + "</strong><br/>";
                        curActivity.dlg.ErrorDialog(msg);
                    }
                    return;
                }
                Bundle args1 = new Bundle();
                args1.putString("FROM", "DASH");
                navController.navigate(za.co.melsania.standalonetill.R.id.nav_stock, args1);
                GENESIS.ResetSupervisor();
            });
            // Same check for permission 56, leading to nav_cpr_promotion_menu.
            btnCPRPromotions.setOnClickListener(v -> {
                if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 56).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 56).equalsIgnoreCase("Y")) {
                    if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 56).equalsIgnoreCase("S")) {
                        GENESIS.SupervisorSignIn(curActivity, myDB, "", "STK", 56, null,
                                new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> out) {
                                        if (Utils.Number_Map_String(out, 0).equalsIgnoreCase("0")) {
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 56).equalsIgnoreCase("Y")) {
                                                btnCPRPromotions.performClick();
                                            }
                                        } else {
                                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(out, 1)));
                                        }
                                    }
                                    @Override
                                    public void onActionError(Throwable e) {
                                        curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                                    }
                                });
                        curActivity.dlg.StatusFullView(false, "");
                    } else {
                        String msg = "You Don't Have Access Rights For <b>TASK</b>" +
                                "<br/><h2>Access Error</h2>" +
                                "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                "Module: <strong>STK</strong><br/>" +
                                "Number: <strong>" + 56 + "</strong><br/>";
                        curActivity.dlg.ErrorDialog(msg);
                    }
                    return;
                }
                Bundle args1 = new Bundle();
                args1.putString("FROM", "DASH");
                navController.navigate(za.co.melsania.standalonetill.R.id.nav_cpr_promotion_menu, args1);
                GENESIS.ResetSupervisor();

            });
            // Runs last so that every card and picMain is already assigned when visibility and
            // badges are set.
            RefreshMethod();
        } catch (Exception e) {
            // The exception is not rethrown; the user only sees the toast.
            e.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(e,"open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Re-reads the session, shows the main picture, sets card visibility from the user's access
     * map and, if enabled, reloads the badge counts. Visibility checks only the user map: a card
     * shows when its entry is Y or S. A user who needs a supervisor still sees the card, but a
     * supervisor Y alone does not make it visible.
     */
    private void RefreshMethod() {
        // A new LOCAL_SESSION replaces the one made in onCreateView before DEFWH is read below.
        session = new LOCAL_SESSION(curActivity);
        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
            Utils.DisplayImage(curActivity, GENESIS.Full_IMAGE_URL_360, picMain);
        }
        // Example: entry 95 set to Y or S keeps Quicks visible. N or blank sets it GONE, which
        // also removes its space from the layout.
        if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 95).equalsIgnoreCase("Y") &&
                !Utils.Number_Map_String(GENESIS.USER_STK_Access, 95).equalsIgnoreCase("S")) {
            btnQuicks.setVisibility(View.GONE);
        } else {
            btnQuicks.setVisibility(View.VISIBLE);
        }
        if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 56).equalsIgnoreCase("Y") &&
                !Utils.Number_Map_String(GENESIS.USER_STK_Access, 56).equalsIgnoreCase("S")) {
            btnCPRPromotions.setVisibility(View.GONE);
        } else {
            btnCPRPromotions.setVisibility(View.VISIBLE);
        }
        if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 98).equalsIgnoreCase("Y") &&
                !Utils.Number_Map_String(GENESIS.USER_STK_Access, 98).equalsIgnoreCase("S")) {
            btnComboPromotions.setVisibility(View.GONE);
        } else {
            btnComboPromotions.setVisibility(View.VISIBLE);
        }
        if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 60).equalsIgnoreCase("Y") &&
                !Utils.Number_Map_String(GENESIS.USER_STK_Access, 60).equalsIgnoreCase("S")) {
            btnVARPromotions.setVisibility(View.GONE);
        } else {
            btnVARPromotions.setVisibility(View.VISIBLE);
        }
        if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 48).equalsIgnoreCase("Y") &&
                !Utils.Number_Map_String(GENESIS.USER_STK_Access, 48).equalsIgnoreCase("S")) {
            btnVariants.setVisibility(View.GONE);
        } else {
            btnVariants.setVisibility(View.VISIBLE);
        }
        if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 54).equalsIgnoreCase("Y") &&
                !Utils.Number_Map_String(GENESIS.USER_STK_Access, 54).equalsIgnoreCase("S")) {
            btnCategories.setVisibility(View.GONE);
        } else {
            btnCategories.setVisibility(View.VISIBLE);
        }
        if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 97).equalsIgnoreCase("Y") &&
                !Utils.Number_Map_String(GENESIS.USER_STK_Access, 97).equalsIgnoreCase("S")) {
            btnCageMst.setVisibility(View.GONE);
        } else {
            btnCageMst.setVisibility(View.VISIBLE);
        }
        // Badges load only when SYSTEM_SETTINGS entry 958 is Y; otherwise the badge views keep
        // their layout state.
        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 958).equalsIgnoreCase("Y")) {
            // DEFWH is read here on the main thread and captured as a local for the background
            // callable.
            String myWH = session.DEFWH;
            // Any earlier query is disposed first, so two results cannot both write the badges.
            if (badgeDisposable != null) badgeDisposable.dispose();
            // All five counts run in one callable on the io scheduler and arrive together as one
            // array. The subscriber reads it by index, so reordering the array without the badge
            // lines puts counts on the wrong badges.
            badgeDisposable = Observable.fromCallable(() -> new int[]{
                    STKDB.Total_STKMasters(10, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, myWH, new String[]{"A"}),
                    STKDB.Total_STKQuickScan(10, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH),
                    STKDB.Total_STKCPRHDRs(10, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[]{}),
                    STKDB.Total_PROMO_VARIANT_HDRs(10, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new HashMap<>()),
                    STKDB.Total_PROMO_COMBO_HDRs(10, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new HashMap<>())
            })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(counts -> {
                        // A count above 9 shows as 9+. Example: counts 12 and 3 give 9+ and 3. The
                        // ternary mixes String and int, so String.valueOf receives an Object and
                        // prints either one.
                        badgeStock.setText(Utils.fromHtml(String.valueOf(counts[0] > 9 ? "9+" : counts[0])));
                        badgeQuick.setText(Utils.fromHtml(String.valueOf(counts[1] > 9 ? "9+" : counts[1])));
                        badgePromotions.setText(Utils.fromHtml(String.valueOf(counts[2] > 9 ? "9+" : counts[2])));
                        badgeVARPromotions.setText(Utils.fromHtml(String.valueOf(counts[3] > 9 ? "9+" : counts[3])));
                        badgeComboPromotions.setText(Utils.fromHtml(String.valueOf(counts[4] > 9 ? "9+" : counts[4])));
                        // A badge is visible only for a count above zero; zero or a negative count
                        // hides it.
                        badgeStock.setVisibility(counts[0] > 0 ? View.VISIBLE : View.GONE);
                        badgeQuick.setVisibility(counts[1] > 0 ? View.VISIBLE : View.GONE);
                        badgePromotions.setVisibility(counts[2] > 0 ? View.VISIBLE : View.GONE);
                        badgeVARPromotions.setVisibility(counts[3] > 0 ? View.VISIBLE : View.GONE);
                        badgeComboPromotions.setVisibility(counts[4] > 0 ? View.VISIBLE : View.GONE);
                    }, e -> Log.e("GENESIS-SYSTEMS", "Badge load error", e));
        }
    }

    /**
     * Closes both database handles, each in its own try, so a failure closing STKDB still lets
     * myDB close. Called from onPause and onDestroy; the fields are not set to null here.
     */
    void CloseAllDB() {
        try {
            if (STKDB != null) {
                STKDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        // Disposes the badge query first so no result arrives after teardown, then closes the
        // databases. When SYSTEM_SETTINGS entry 70 is Y it stops NetworkCheckService, inside a try
        // so that a failure there does not escape onDestroy.
        super.onDestroy();
        if (badgeDisposable != null) badgeDisposable.dispose();
        CloseAllDB();
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                curActivity.stopService(new Intent(curActivity, NetworkCheckService.class));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Closes the databases whenever the fragment leaves the foreground. onCreateView fetches
        // instances only when the fields are null.
        super.onPause();
        CloseAllDB();
    }

    /**
     * Order matters. curActivity is set first because dialogs, databases, session and every
     * listener use it. The database handles must exist before loadMain_Controls, whose listeners
     * and RefreshMethod read them. loadHeader_Controls_HDR assigns txtHeader before its text is
     * set. With no activity, only a toast shows and the inflated, unwired layout is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_stock_dash, container, false);
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            navController = NavHostFragment.findNavController(this);
            curActivity.setTitle("Stock Manager");
            // A fresh DialogUtils replaces the activity's dlg, which the listeners and the result
            // handler use for every dialog.
            curActivity.dlg = new DialogUtils(curActivity);
            // Fetched only when the inherited field is null.
            if (myDB == null) {
                myDB = hubDB.getInstance(curActivity);
            }
            if (STKDB == null) {
                STKDB = stockDB.getInstance(curActivity);
            }
            session = new LOCAL_SESSION(getContext());
            loadHeader_Controls_HDR(root);
            loadMain_Controls(root);
            RegisterNetworkCheck();
            txtHeader.setText(Utils.fromHtml("Stock Manager"));
        } else {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        return root;
    }
}
