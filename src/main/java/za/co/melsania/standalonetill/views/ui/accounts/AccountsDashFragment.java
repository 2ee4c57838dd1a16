/*
 * Builds an accounts dashboard of tappable cards that lead, through the navigation controller, to
 * debtor, creditor, VIP member, VIP category, VIP progress level and GL screens, plus a report
 * picker opened for a result. onCreateView wires things in a fixed order: it takes the host
 * activity, navigation controller, dialog helper, database instances and session, then binds
 * header and main controls, and loadMain_Controls ends by calling RefreshMethod to fill count
 * badges. Card visibility and click handling both read per-module access codes held in GENESIS,
 * where Y opens the screen, S asks for a supervisor sign-in first and anything else shows an
 * access error. Badge counts run on an I/O thread through a single tracked RxJava subscription
 * that is replaced on each refresh and disposed on destroy, and database handles are closed on
 * pause and on destroy.
 */
package za.co.melsania.standalonetill.views.ui.accounts;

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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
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
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.views.selects.SelectReportActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Relies on CoreFragment for the shared fields curActivity, myDB, ACCDB, DOCDB, session and the
 * header views, which this class assigns but does not declare.
 */
public class AccountsDashFragment extends CoreFragment
{

    /**
     * Assigned in onCreateView before loadMain_Controls attaches the card listeners that navigate
     * through it.
     */
    NavController navController;
    /**
     * Read from company parameter 76 in loadMain_Controls before RefreshMethod runs; RefreshMethod
     * copies it into a local and passes it as the single element of a String array to the debtor,
     * creditor and VIP count queries.
     */
    String DEF_CASH_ACCOUNT="";

    /**
     * Holds the one badge count subscription so RefreshMethod can cancel a previous run and
     * onDestroy can stop delivery to views that are going away.
     */
    private Disposable badgeDisposable;

    /**
     * Count badges on the cards, filled by the RefreshMethod subscriber; each shows 9+ above nine
     * and is hidden at zero.
     */
    TextView badgeDebtors, badgeCreditors, badgeVIP,
            badgeGLAccounts, badgeGLBanks, badgeGLCategory,
            badgeVIPCategory, badgeVIPProgressLevel;



    /**
     * Main picture, loaded in RefreshMethod only when system setting 905 reads Y.
     */
    private ImageView picMain;
    public AccountsDashFragment() {
        // Required empty public constructor
    }

    /**
     * Closes the host activity with RESULT_OK and Status 0, the same extra key that launchActivity
     * reads back from child screens; the header power button calls it, so it ends the whole
     * activity rather than popping this fragment.
     */
    public void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");

        curActivity.setResult(Activity.RESULT_OK, intent);
        curActivity.finish();
    }

    /**
     * Binds the inherited header views and then calls NetStatus once they are assigned.
     */
    void loadHeader_Controls_HDR(View view)
    {
        btnPower = view.findViewById(R.id.btnPower);
        txtHeader = view.findViewById(R.id.txtHeader);
        btnPower.setOnClickListener(v -> Out());

        imgLogo = view.findViewById(R.id.imgLogo);
        NetStatus();
    }
    /**
     * Binds cards and badges, attaches access-checked click handlers, sets card visibility from
     * access codes and company parameters, and finally starts the badge refresh. The whole body
     * sits in one try, so a failure such as a missing view id leaves a toast instead of a crash
     * but also skips every step after the failing one, including RefreshMethod.
     */
    void loadMain_Controls(View view)
    {
        try{

            badgeDebtors = view.findViewById(za.co.melsania.standalonetill.R.id.badgeDebtors);
            badgeCreditors = view.findViewById(za.co.melsania.standalonetill.R.id.badgeCreditors);
            badgeVIP = view.findViewById(za.co.melsania.standalonetill.R.id.badgeVIP);
            badgeGLAccounts = view.findViewById(za.co.melsania.standalonetill.R.id.badgeGLAccounts);
            badgeGLBanks = view.findViewById(za.co.melsania.standalonetill.R.id.badgeGLBanks);
            badgeGLCategory = view.findViewById(za.co.melsania.standalonetill.R.id.badgeGLCategory);
            badgeVIPCategory = view.findViewById(za.co.melsania.standalonetill.R.id.badgeVIPCategory);
            badgeVIPProgressLevel = view.findViewById(za.co.melsania.standalonetill.R.id.badgeVIPProgressLevel);

            final CardView btnDebtors = view.findViewById(za.co.melsania.standalonetill.R.id.btnDebtors);
            final CardView btnCreditors = view.findViewById(za.co.melsania.standalonetill.R.id.btnCreditors);
            final CardView btnVIPs = view.findViewById(za.co.melsania.standalonetill.R.id.btnVIPs);
            final CardView btnGLAccounts = view.findViewById(za.co.melsania.standalonetill.R.id.btnGLAccounts);
            final CardView btnGLBanks = view.findViewById(za.co.melsania.standalonetill.R.id.btnGLBanks);
            final CardView btnGLCategory = view.findViewById(za.co.melsania.standalonetill.R.id.btnGLCategory);
            final CardView btnVIPProgressLevel = view.findViewById(za.co.melsania.standalonetill.R.id.btnVIPProgressLevel);
            final CardView btnVIPCategory = view.findViewById(za.co.melsania.standalonetill.R.id.btnVIPCategory);
            final CardView btnReports = view.findViewById(za.co.melsania.standalonetill.R.id.btnReports);

            // Opens the report picker for the ACCOUNT database with selection turned off; its
            // result comes back through launchActivity.
            btnReports.setOnClickListener(v -> {
                Intent intent = new Intent(curActivity, SelectReportActivity.class);
                intent.putExtra("DATABASE", "ACCOUNT");
                intent.putExtra("SELECTABLE", false);
                launchActivity.launch(intent);
            });

            picMain = view.findViewById(za.co.melsania.standalonetill.R.id.picMain);

            // Access rule shared by the debtor and VIP cards: if the user's or the supervisor's
            // code at index 1 reads Y, navigate at once; if the user's code reads S, ask for a
            // supervisor sign-in; anything else, including an empty code, shows an HTML access
            // error naming user group, user code and module.
            btnCreditors.setOnClickListener(v -> {
                if (Utils.Number_Map_String(GENESIS.USER_CRD_Access, 1).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_CRD_Access, 1).equalsIgnoreCase("Y")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FROM", "DASH");
                    navController.navigate(za.co.melsania.standalonetill.R.id.nav_creditors, bundle);
                }else if(Utils.Number_Map_String(GENESIS.USER_CRD_Access, 1).equalsIgnoreCase("S")){
                    // The callback reports success as 0 at index 0 of the returned array and the
                    // failure reason at index 1. After success the screen opens only if the
                    // supervisor's CRD code reads Y; otherwise the callback does nothing further.
                    GENESIS.SupervisorSignIn(curActivity, myDB, "", "CRD", 1, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            if (Utils.Number_Map_String(data, 0).equalsIgnoreCase("0")) {
                                //ALLOWED
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_CRD_Access, 1).equalsIgnoreCase("Y")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FROM", "DASH");
                                    navController.navigate(za.co.melsania.standalonetill.R.id.nav_creditors, bundle);
                                }
                            } else {
                                curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(data, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                        }
                    });
                    // Called after SupervisorSignIn returns and outside the callback, so on this
                    // path it runs regardless of how the sign-in ends.
                    curActivity.dlg.StatusFullView(false, "");

                } else {
                    String AuthorisationError = "You Don't Have Access Rights";
                    // Example: for user group MGR and user code 01 the dialog shows the heading
                    // Access Error followed by Usergroup MGR, Usercode 01, Module CRD and Number
                    // 1.
                    AuthorisationError = AuthorisationError + "<br/><h2>Access Error</h2>Usergroup: <strong>"+ session.USERGROUP +"</strong><br/>Usercode: <strong>"+ session.USERCODE +"</strong><br/>Module: <strong>CRD</strong><br/>Number: <strong>1</strong><br/>";
                    curActivity.dlg.ErrorDialog(AuthorisationError);
                }
            });

            // Same three-way rule as creditors, using the DEB access codes and the debtors
            // destination.
            btnDebtors.setOnClickListener(v -> {

                if (Utils.Number_Map_String(GENESIS.USER_DEB_Access, 1).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_DEB_Access, 1).equalsIgnoreCase("Y")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FROM", "DASH");
                    navController.navigate(za.co.melsania.standalonetill.R.id.nav_debtors, bundle);
                }else if(Utils.Number_Map_String(GENESIS.USER_DEB_Access, 1).equalsIgnoreCase("S")){
                    // Module DEB replaces CRD here; a successful sign-in still needs the
                    // supervisor's DEB code to read Y before navigating.
                    GENESIS.SupervisorSignIn(curActivity, myDB, "", "DEB", 1, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            if (Utils.Number_Map_String(data, 0).equalsIgnoreCase("0")) {
                                //ALLOWED
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_DEB_Access, 1).equalsIgnoreCase("Y")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FROM", "DASH");
                                    navController.navigate(za.co.melsania.standalonetill.R.id.nav_debtors, bundle);
                                }
                            } else {
                                curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(data, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                        }
                    });
                    curActivity.dlg.StatusFullView(false, "");

                } else {
                    String AuthorisationError = "You Don't Have Access Rights";
                    AuthorisationError = AuthorisationError + "<br/><h2>Access Error</h2>Usergroup: <strong>"+ session.USERGROUP +"</strong><br/>Usercode: <strong>"+ session.USERCODE +"</strong><br/>Module: <strong>DEB</strong><br/>Number: <strong>1</strong><br/>";
                    curActivity.dlg.ErrorDialog(AuthorisationError);
                }
            });

            // VIP members follow the same rule with the VIP codes; the VIP category and progress
            // level cards below repeat it with the same module, so one set of VIP codes governs
            // all three cards.
            btnVIPs.setOnClickListener(v -> {

                if (Utils.Number_Map_String(GENESIS.USER_VIP_Access, 1).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_VIP_Access, 1).equalsIgnoreCase("Y")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FROM", "DASH");
                    navController.navigate(za.co.melsania.standalonetill.R.id.nav_vipmembers, bundle);
                }else if (Utils.Number_Map_String(GENESIS.USER_VIP_Access, 1).equalsIgnoreCase("S")) {
                    GENESIS.SupervisorSignIn(curActivity, myDB, "", "VIP", 1, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            if (Utils.Number_Map_String(data, 0).equalsIgnoreCase("0")) {
                                //ALLOWED
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_VIP_Access, 1).equalsIgnoreCase("Y")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FROM", "DASH");
                                    navController.navigate(za.co.melsania.standalonetill.R.id.nav_vipmembers, bundle);
                                }
                            } else {
                                curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(data, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                        }
                    });
                    curActivity.dlg.StatusFullView(false, "");

                } else {
                    String AuthorisationError = "You Don't Have Access Rights";
                    AuthorisationError = AuthorisationError + "<br/><h2>Access Error</h2>Usergroup: <strong>"+ session.USERGROUP +"</strong><br/>Usercode: <strong>"+ session.USERCODE +"</strong><br/>Module: <strong>VIP</strong><br/>Number: <strong>1</strong><br/>";
                    curActivity.dlg.ErrorDialog(AuthorisationError);
                }
            });

            // The three GL cards navigate without any access check; they are set to GONE further
            // down, so these handlers only fire if that visibility is changed.
            btnGLAccounts.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("FROM", "DASH");
                navController.navigate(za.co.melsania.standalonetill.R.id.nav_glaccounts, bundle);
            });

            btnGLBanks.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("FROM", "DASH");
                navController.navigate(za.co.melsania.standalonetill.R.id.nav_glbanks, bundle);
            });

            btnGLCategory.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("FROM", "DASH");
                navController.navigate(za.co.melsania.standalonetill.R.id.nav_glcategories, bundle);
            });

            // Same VIP gate as the members card, differing only in the destination.
            btnVIPCategory.setOnClickListener(v -> {

                if (Utils.Number_Map_String(GENESIS.USER_VIP_Access, 1).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_VIP_Access, 1).equalsIgnoreCase("Y")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FROM", "DASH");
                    navController.navigate(za.co.melsania.standalonetill.R.id.nav_vipcategory, bundle);
                }else if (Utils.Number_Map_String(GENESIS.USER_VIP_Access, 1).equalsIgnoreCase("S")) {
                    GENESIS.SupervisorSignIn(curActivity, myDB, "", "VIP", 1, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            if (Utils.Number_Map_String(data, 0).equalsIgnoreCase("0")) {
                                //ALLOWED
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_VIP_Access, 1).equalsIgnoreCase("Y")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FROM", "DASH");
                                    navController.navigate(za.co.melsania.standalonetill.R.id.nav_vipcategory, bundle);
                                }
                            } else {
                                curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(data, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                        }
                    });
                    curActivity.dlg.StatusFullView(false, "");

                } else {
                    String AuthorisationError = "You Don't Have Access Rights";
                    AuthorisationError = AuthorisationError + "<br/><h2>Access Error</h2>Usergroup: <strong>"+ session.USERGROUP +"</strong><br/>Usercode: <strong>"+ session.USERCODE +"</strong><br/>Module: <strong>VIP</strong><br/>Number: <strong>1</strong><br/>";
                    curActivity.dlg.ErrorDialog(AuthorisationError);
                }
            });

            // Same VIP gate again, leading to the progress level screen.
            btnVIPProgressLevel.setOnClickListener(v -> {

                if (Utils.Number_Map_String(GENESIS.USER_VIP_Access, 1).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_VIP_Access, 1).equalsIgnoreCase("Y")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FROM", "DASH");
                    navController.navigate(za.co.melsania.standalonetill.R.id.nav_vipprogresslevel, bundle);
                }else if (Utils.Number_Map_String(GENESIS.USER_VIP_Access, 1).equalsIgnoreCase("S")) {
                    GENESIS.SupervisorSignIn(curActivity, myDB, "", "VIP", 1, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            if (Utils.Number_Map_String(data, 0).equalsIgnoreCase("0")) {
                                //ALLOWED
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_VIP_Access, 1).equalsIgnoreCase("Y")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FROM", "DASH");
                                    navController.navigate(za.co.melsania.standalonetill.R.id.nav_vipprogresslevel, bundle);
                                }
                            } else {
                                curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(data, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                        }
                    });
                    curActivity.dlg.StatusFullView(false, "");

                } else {
                    String AuthorisationError = "You Don't Have Access Rights";
                    AuthorisationError = AuthorisationError + "<br/><h2>Access Error</h2>Usergroup: <strong>"+ session.USERGROUP +"</strong><br/>Usercode: <strong>"+ session.USERCODE +"</strong><br/>Module: <strong>VIP</strong><br/>Number: <strong>1</strong><br/>";
                    curActivity.dlg.ErrorDialog(AuthorisationError);
                }
            });

            // Read here so the value is ready before RefreshMethod runs at the end of this method.
            DEF_CASH_ACCOUNT =Utils.Number_Map_String(GENESIS.CO_Param, 76);

            // VIP cards appear only when company parameter 73 reads Y and the user's own VIP code
            // is Y or S; a user whose VIP rights come only from the supervisor code sees them
            // hidden, although their click handlers accept that code.
            if(Utils.Number_Map_String(GENESIS.CO_Param, 73).equalsIgnoreCase("Y")){

                if(Utils.Number_Map_String(GENESIS.USER_VIP_Access, 1).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_VIP_Access, 1).equalsIgnoreCase("S")){
                    btnVIPs.setVisibility(View.VISIBLE);
                    btnVIPProgressLevel.setVisibility(View.VISIBLE);
                    btnVIPCategory.setVisibility(View.VISIBLE);
                }else{
                    btnVIPs.setVisibility(View.GONE);
                    btnVIPProgressLevel.setVisibility(View.GONE);
                    btnVIPCategory.setVisibility(View.GONE);
                }
            }else{
                btnVIPs.setVisibility(View.GONE);
                btnVIPProgressLevel.setVisibility(View.GONE);
                btnVIPCategory.setVisibility(View.GONE);
            }

            //GL buttons are hidden
            btnGLAccounts.setVisibility(View.GONE);
            btnGLBanks.setVisibility(View.GONE);
            btnGLCategory.setVisibility(View.GONE);


            // Debtor and creditor cards show for Y or S in the user's own code; unlike the click
            // handlers, the supervisor codes are not consulted here.
            if(Utils.Number_Map_String(GENESIS.USER_DEB_Access, 1).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_DEB_Access, 1).equalsIgnoreCase("S")){
                btnDebtors.setVisibility(View.VISIBLE);
            }else{
                btnDebtors.setVisibility(View.GONE);
            }

            if(Utils.Number_Map_String(GENESIS.USER_CRD_Access, 1).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_CRD_Access, 1).equalsIgnoreCase("S")){
                btnCreditors.setVisibility(View.VISIBLE);
            }else{
                btnCreditors.setVisibility(View.GONE);
            }

            // This check can only set GONE, so after the unconditional hiding above the GL cards
            // stay hidden whatever the GLG code is.
            if(!Utils.Number_Map_String(GENESIS.USER_GLG_Access, 1).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.USER_GLG_Access, 1).equalsIgnoreCase("S")){
                btnGLAccounts.setVisibility(View.GONE);
                btnGLBanks.setVisibility(View.GONE);
                btnGLCategory.setVisibility(View.GONE);
            }


            // Runs last, after DEF_CASH_ACCOUNT and the badge views are set, because the query
            // reads the one and the subscriber writes into the others.
            RefreshMethod();

        }catch (Exception ex){
            // fillInStackTrace only refreshes the exception's trace and records nothing, so the
            // toast is the only sign of the failure.
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the hub and account databases, each in its own try so a failure on the first does not
     * stop the second; DOCDB is closed separately in onDestroy.
     */
    void CloseAllDB() {
        try { if (myDB != null) { myDB.close(); } } catch (Exception ex) { ex.fillInStackTrace(); }
        try { if (ACCDB != null) { ACCDB.close(); } } catch (Exception ex) { ex.fillInStackTrace(); }
    }

    /**
     * Rebuilds the session, loads the main picture when setting 905 reads Y, and when system
     * setting 958 reads Y counts eight record types off the main thread and writes them into the
     * badges. When setting 959 reads Y the session's sales rep is passed to the debtor count;
     * otherwise an empty string is passed.
     */
    private void RefreshMethod() {
        // A fresh LOCAL_SESSION is made from curActivity on each refresh, replacing the one
        // onCreateView built from getContext.
        session = new LOCAL_SESSION(curActivity);

        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
            Utils.DisplayImage(curActivity, GENESIS.Full_IMAGE_URL_360, picMain);
        }


        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 958).equalsIgnoreCase("Y")) {
            // Computation logic using local variables so the lambda can read them safely
            String salesRep = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 959).equalsIgnoreCase("Y") ? session.SALESREP : "";
            String cashAccount = DEF_CASH_ACCOUNT;

            // Disposing first keeps at most one count query delivering, so a slower earlier query
            // cannot overwrite newer badge values.
            if (badgeDisposable != null) badgeDisposable.dispose();

            // All eight counts run inside one callable on the I/O scheduler and return together in
            // a fixed order: debtors, creditors, VIP members, GL accounts, GL banks, GL
            // categories, VIP progress, VIP categories. The subscriber reads them by those
            // indices, so adding a count means changing both sides. If any one call throws, no
            // badge is updated and the error handler runs instead.
            badgeDisposable = Observable.fromCallable(() -> new int[]{
                            ACCDB.Total_DEBMasters(10, GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, salesRep, new String[]{cashAccount}, new String[]{}),
                            ACCDB.Total_CRDMasters(10, GENESIS.SHARE_BRANCH.SHCRDCO, GENESIS.SHARE_BRANCH.SHCRD, new String[]{cashAccount}, new String[]{}),
                            ACCDB.Total_VIPMembers(10, GENESIS.SHARE_BRANCH.SHVIPCO, new String[]{cashAccount}, new String[]{}),
                            DOCDB.Total_GLGAccMasters(10, GENESIS.SHARE_BRANCH.SHGLGCO),
                            DOCDB.Total_GLGBankMasters(10, GENESIS.SHARE_BRANCH.SHGLGCO),
                            DOCDB.Total_GLGAccCategories(10, GENESIS.SHARE_BRANCH.SHGLGCO),
                            ACCDB.Total_VIPProgress(10, GENESIS.SHARE_BRANCH.SHVIPCO),
                            ACCDB.Total_VIPCategory(10, GENESIS.SHARE_BRANCH.SHVIPCO)
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(counts -> {
                        // Update TextViews
                        badgeDebtors.setText(Utils.fromHtml(String.valueOf(counts[0] > 9 ? "9+" : counts[0])));
                        // The ternary yields either the String 9+ or a boxed Integer, and
                        // String.valueOf turns either into text for fromHtml; for example a count
                        // of 12 shows 9+ and a count of 7 shows 7.
                        badgeCreditors.setText(Utils.fromHtml(String.valueOf(counts[1] > 9 ? "9+" : counts[1])));
                        badgeVIP.setText(Utils.fromHtml(String.valueOf(counts[2] > 9 ? "9+" : counts[2])));
                        badgeGLAccounts.setText(Utils.fromHtml(String.valueOf(counts[3] > 9 ? "9+" : counts[3])));
                        badgeGLBanks.setText(Utils.fromHtml(String.valueOf(counts[4] > 9 ? "9+" : counts[4])));
                        badgeGLCategory.setText(Utils.fromHtml(String.valueOf(counts[5] > 9 ? "9+" : counts[5])));
                        badgeVIPProgressLevel.setText(Utils.fromHtml(String.valueOf(counts[6] > 9 ? "9+" : counts[6])));
                        badgeVIPCategory.setText(Utils.fromHtml(String.valueOf(counts[7] > 9 ? "9+" : counts[7])));

                        // Set visibility
                        badgeDebtors.setVisibility(counts[0] > 0 ? View.VISIBLE : View.GONE);
                        // A badge is shown only when its count is above zero, so a zero count
                        // hides it rather than showing 0.
                        badgeCreditors.setVisibility(counts[1] > 0 ? View.VISIBLE : View.GONE);
                        badgeVIP.setVisibility(counts[2] > 0 ? View.VISIBLE : View.GONE);
                        badgeGLAccounts.setVisibility(counts[3] > 0 ? View.VISIBLE : View.GONE);
                        badgeGLBanks.setVisibility(counts[4] > 0 ? View.VISIBLE : View.GONE);
                        badgeGLCategory.setVisibility(counts[5] > 0 ? View.VISIBLE : View.GONE);
                        badgeVIPProgressLevel.setVisibility(counts[6] > 0 ? View.VISIBLE : View.GONE);
                        badgeVIPCategory.setVisibility(counts[7] > 0 ? View.VISIBLE : View.GONE);

                    }, e -> {
                        // Errors are only logged under the GENESIS-SYSTEMS tag; the badges keep
                        // whatever they showed before.
                        Log.e("GENESIS-SYSTEMS", "Badge load error", e);
                    });
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Everything hinges on the host being a MyAppActivity: without an activity the inflated view
     * is still returned but no controls are bound and only a toast appears. The cast throws if the
     * host is some other activity type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_accounts_dash, container, false);

        curActivity = (MyAppActivity) getActivity();
        if(curActivity != null){
            navController = NavHostFragment.findNavController(this);
            curActivity.setTitle(getString(za.co.melsania.standalonetill.R.string.account_manager));
            curActivity.dlg = new DialogUtils(curActivity);
            // The database handles must be assigned before loadMain_Controls, because it ends in
            // RefreshMethod, whose query reads ACCDB and DOCDB.
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            DOCDB  = documentDB.getInstance(curActivity);
            session = new LOCAL_SESSION(getContext());
            // Header binding, main binding and network registration run in this order; the main
            // step relies on navController, dlg and the databases set just above.
            loadHeader_Controls_HDR(view);
            loadMain_Controls(view);
            RegisterNetworkCheck();
        }else{
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        return view;
    }
    /**
     * Tears down in order: stop badge delivery, close all three databases, then stop
     * NetworkCheckService when system setting 70 reads Y. The service stop has its own try, so an
     * exception there is swallowed instead of escaping onDestroy.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        if (badgeDisposable != null) {
            badgeDisposable.dispose();
        }
        CloseAllDB();
        try { if (DOCDB != null) { DOCDB.close(); } } catch (Exception ex) { ex.fillInStackTrace(); }
        try{
            if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,70).equalsIgnoreCase("Y") ) {
                Intent Check4Me = (new Intent(curActivity, NetworkCheckService.class));
                curActivity.stopService(Check4Me);
            }
        }catch (Exception ex){ ex.fillInStackTrace(); }
    }

    /**
     * Closes the hub and account databases whenever the fragment pauses; the document database is
     * left open until onDestroy.
     */
    @Override
    public void onPause(){
        super.onPause();
        CloseAllDB();
    }

    /**
     * Registered as a field initializer so registration happens while the fragment is constructed,
     * as AndroidX requires registerForActivityResult to be called before the fragment is created.
     * Only RESULT_OK results that carry data are handled; all others are ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        String sStatus = "";
                        String sMessage = "";

                        // Status and message default to empty; MSG is read after Message, so when
                        // both are present MSG wins.
                        if (extras != null)
                        {
                            if (extras.containsKey("Text")) {
                                extras.getString("Text");
                            }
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
                        // Status 0 shows a success dialog and 1 an error dialog, each only when
                        // the message is non-empty; XX is passed up by finishing the host activity
                        // with Status XX and an empty Message; any other status, including empty,
                        // does nothing. requireNonNull throws if Status or the chosen message key
                        // is present but holds null.
                        switch (Objects.requireNonNull(sStatus).trim()) {
                            case "0":
                                if (!Objects.requireNonNull(sMessage).isEmpty())
                                    curActivity.dlg.SuccessDialog(sMessage);
                                break;
                            case "1":
                                if (!Objects.requireNonNull(sMessage).isEmpty())
                                    curActivity.dlg.ErrorDialog(sMessage);
                                break;
                            // Last case in the switch, so no break is needed after finish.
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
