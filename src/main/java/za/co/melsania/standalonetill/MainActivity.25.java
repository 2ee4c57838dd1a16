package za.co.melsania.standalonetill;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.genChatShop;
import za.co.melsania.genesissystems.views.MapActivity;
import za.co.melsania.genesissystems.views.NewsRoomActivity;
import za.co.melsania.genesissystems.views.ReportsActivity;
import za.co.melsania.genesissystems.views.WebActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.AccountsActivity;
import za.co.melsania.standalonetill.views.DOCsActivity;
import za.co.melsania.standalonetill.views.DeliveryJobsActivity;
import za.co.melsania.standalonetill.views.STKActivity;
import za.co.melsania.standalonetill.views.ui.accounts.GLTxansActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;
import za.co.melsania.standalonetill.views.widgets.GridGenChatShopAdapter;

/**
 * Main till screen. It opens online purchasing, map, delivery tracking, news room and the admin
 * menu. Access flags in the GENESIS maps use "Y" for granted and "S" for granted only after a
 * supervisor signs in; any other value denies.
 */
public class MainActivity extends GlobalActivity {

    //region Properties & Objects
    private SysBranch curBranch;
    private SysUser curUser;
    //endregion

    //region METHODS
    void OpenOnlinePurchasing() {
        curActivity.dlg.StatusFullView(true, "Purchasing...");

        if (CheckUserProfile()) return;

        final String genChat = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 895);
        final String defaultShop = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 896);

        // Setting 895 = "Y" skips the shop picker and orders straight from the default shop in
        // setting 896.
        if (genChat.equalsIgnoreCase("Y")) {
            StartGenChatOrder(defaultShop);
        } else {
            List<genChatShop> shops = myDB.getGenChatShops();

            //Add default shop
            if (!shops.contains(new genChatShop(defaultShop))) {
                genChatShop myShop = new genChatShop(defaultShop);
                myShop.Name = "Default";
                shops.add(0, myShop);
            }

            // Any open picker is closed before dialog_browser is replaced, so no earlier dialog
            // stays on screen without a reference.
            if (dialog_browser != null && dialog_browser.isShowing()) {
                dialog_browser.dismiss();
            }
            dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_browser.setContentView(R.layout.dialog_quick_menu);
            TextView lblTitle = dialog_browser.findViewById(R.id.title);
            GridView gridEvents = dialog_browser.findViewById(R.id.lstEvents);
            ImageButton btnClose = dialog_browser.findViewById(R.id.btnClose);

            btnClose.setOnClickListener(view -> dialog_browser.dismiss());
            final GridGenChatShopAdapter shopAdapter = new GridGenChatShopAdapter(curActivity, shops);
            gridEvents.setAdapter(shopAdapter);
            gridEvents.setOnItemClickListener((parent, wview, position, mid) -> {
                try {
                    genChatShop myshop = shopAdapter.getItem(position);

                    if (myshop != null) {
                        // The picker closes only after a shop is chosen. StartGenChatOrder shows
                        // its own busy view and runs the request off the UI thread.
                        StartGenChatOrder(myshop.Code);
                        dialog_browser.dismiss();

                    } else {
                        curActivity.dlg.ErrorDialog("Invalid Shop");

                    }

                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);

                }
            });

            lblTitle.setText(Utils.fromHtml("genChat Ordering"));
            // The busy view is cleared both now and when the dialog shows, so it is gone even if
            // showing is delayed.
            dlg.StatusFullView(false, "");
            dialog_browser.setOnShowListener(dialogInterface -> dlg.StatusFullView(false, ""));

            dialog_browser.show();

        }
    }

    void OpenMapView() {
        try {
            Intent myIntent = new Intent(curActivity, MapActivity.class);
            launchActivity.launch(myIntent);

        } catch (Throwable e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);

        }
    }

    void OpenDeliveryTracking() {
        Intent myIntent = new Intent(curActivity, DeliveryJobsActivity.class);
        launchActivity.launch(myIntent);
    }

    void OpenNewsRoom() {
        Intent myIntent = new Intent(curActivity, NewsRoomActivity.class);
        launchActivity.launch(myIntent);
    }

    /**
     * Asks the server for a genChat shop link on an io thread and opens it in WebActivity on the
     * main thread. The result map holds a status at key 0 ("0" means success), a message at key 1
     * and the link at key 2.
     */
    void StartGenChatOrder(String shopCode) {
        curActivity.dlg.StatusFullView(true, "Please wait...");

        Observable.fromCallable(() -> {
            SparseArray<String> out = new SparseArray<>();
            try {
                String phone = curUser != null ? curUser.PHONE : "";
                String email = curUser != null ? curUser.EMAIL : "";
                // The user's own contact details win. The branch phone and email are used only
                // when the user has none, or when curUser is null.
                if (phone.isEmpty() && curBranch != null) phone = curBranch.BRTel;
                if (email.isEmpty() && curBranch != null) email = curBranch.BREmail;
                // With a phone the plain call is tried first and S2S only if its status is not
                // "0". With no phone, S2S is the only route.
                if (!phone.isEmpty()) {
                    out = GENESIS.connection.GenerateGenChatShopLink(shopCode, phone, email, "", "");
                    //If it fails retry with alternative way
                    if (!Utils.Number_Map_String(out, 0).equalsIgnoreCase("0")) {
                        out = GENESIS.connection.GenerateGenChatShopLink_S2S(shopCode, phone, email, "", "");
                    }
                } else {
                    out = GENESIS.connection.GenerateGenChatShopLink_S2S(shopCode, phone, email, "", "");
                }
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                // Same layout as a server reply. The empty link at key 2 makes onNext show the "no
                // profile" dialog instead of opening a page.
                out.put(0, "E-0006");
                out.put(1, UserMessage.friendly(e));
                out.put(2, "");

            }

            return out;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept in disposables so this subscription can be disposed together with the
                // others held there.
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> values) {
                try {
                    String linkUrl = Utils.Number_Map_String(values, 2);
                    if (!linkUrl.isEmpty()) {
                        //Open URL in web view
                        Intent myintent = new Intent(curActivity, WebActivity.class);
                        // The link is opened with an extra DTO query parameter stamped with the
                        // current time.
                        myintent.putExtra("URL", linkUrl + "&DTO=" + GENESIS.DTO.format(new Date()));
                        myintent.putExtra("VIEW_TOOLS", false);
                        launchActivity.launch(myintent);

                        curActivity.dlg.StatusFullView(false, "");
                    } else {
                        curActivity.dlg.ErrorDialog("Whoops, you don't have profile to buy!<br/><br/>" +
                                "<h3>NOTE: YOU NEED TO HAVE PROFILE ON genChat TO PURCHASE</h3>" +
                                "* Make Sure your user/store phone number is valid.<br/>");
                    }

                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));

                }

                // Runs on every onNext path, so the busy view set at the start is cleared whether
                // the link opened or an error was shown.
                dlg.StatusFullView(false, "");
            }

            @Override
            public void onError(Throwable e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {

            }
        });
    }
    //endregion

    //region MENU METHODS
    void StartAdmin() {
        // Opens the till admin menu, gated by TIL access number 33. A supervisor sign-in can stand
        // in for a user who has "S".
        try {

            curActivity.dlg.StatusFullView(true, "Admin...");

            if (CheckUserProfile()) return;

            // If this is already the UI thread, the block runs at once and its exceptions reach
            // the catch below. If it is posted from another thread, they do not.
            runOnUiThread(() -> {
                // Access maps are loaded on demand when the user's TIL map is empty.
                if (GENESIS.USER_TIL_Access.size() <= 0) {
                    GENESIS.LoadLocalParameters(curActivity);
                }

                if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 33).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 33).equalsIgnoreCase("Y")) {
                    // "S" asks a supervisor to sign in. On success StartAdmin runs again, and that
                    // second pass gets in through SUPERVISOR_TIL_Access.
                    if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 33).equalsIgnoreCase("S")) {
                        GENESIS.SupervisorSignIn(MainActivity.this, myDB, "", "TIL", 33, null, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(final SparseArray<String> response) {
                                if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                                    if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 33).equalsIgnoreCase("Y")) {
                                        StartAdmin();
                                    }
                                } else {
                                    dlg.ErrorDialog("Supervisor override failed. " +
                                            UserMessage.friendly(Utils.Number_Map_String(response, 1)));
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {

                            }
                        });
                        curActivity.dlg.StatusFullView(false, "");
                    } else {
                        String msg = "You Don't Have Access Rights For Till Administration<br/>" +
                                "<h2>Access Error</h2>" +
                                "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                "Module: <strong>TIL</strong><br/>" +
                                "Number: <strong>33</strong><br/>";

                        dlg.ErrorDialog(msg);
                    }
                } else {
                    // Supervisor rights that opened the menu are dropped at once. Each menu action
                    // checks its own module access again.
                    GENESIS.ResetSupervisor();
                    if (dialog_menu != null && dialog_menu.isShowing()) {
                        dialog_menu.dismiss();
                    }
                    dialog_menu = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_menu.setContentView(R.layout.dialog_admin);
                    TextView title = dialog_menu.findViewById(R.id.title);
                    TextView message = dialog_menu.findViewById(R.id.message);
                    ImageButton btnClose = dialog_menu.findViewById(R.id.btnClose);

                    btnClose.setOnClickListener(view -> dialog_menu.dismiss());
                    Button btnReprint = dialog_menu.findViewById(R.id.btnReprint);
                    Button btnDrawer = dialog_menu.findViewById(R.id.btnDrawer);
                    Button btnStockManager = dialog_menu.findViewById(R.id.btnStockManager);
                    Button btnCashUpManager = dialog_menu.findViewById(R.id.btnCashUpManager);
                    Button btnAccountsManager = dialog_menu.findViewById(R.id.btnAccountsManager);
                    Button btnReports = dialog_menu.findViewById(R.id.btnReports);
                    Button btnGLTrans = dialog_menu.findViewById(R.id.btnGLTrans);
                    // GL transactions need GLG access 45 = "Y". There is no supervisor route for
                    // this button.
                    btnGLTrans.setVisibility(Utils.Number_Map_String(GENESIS.USER_GLG_Access, 45).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);


                    boolean debtorAccess = Utils.Number_Map_String(GENESIS.USER_DEB_Access, 1).equalsIgnoreCase("Y");
                    boolean creditorAccess = Utils.Number_Map_String(GENESIS.USER_CRD_Access, 1).equalsIgnoreCase("Y");
                    boolean vipAccess = Utils.Number_Map_String(GENESIS.USER_VIP_Access, 1).equalsIgnoreCase("Y");
                    // Accounts are hidden only when debtor, creditor and VIP access are all
                    // missing. Any one of them keeps the button.
                    if (!debtorAccess && !creditorAccess && !vipAccess) {
                        btnAccountsManager.setVisibility(View.GONE);

                    }

                    // Cash office and stock buttons stay visible for "S" as well as "Y", so those
                    // users can still ask for a supervisor override.
                    if (!Utils.Number_Map_String(GENESIS.USER_COF_Access, 1).equalsIgnoreCase("Y") &&
                            !Utils.Number_Map_String(GENESIS.USER_COF_Access, 1).equalsIgnoreCase("S")) {
                        btnCashUpManager.setVisibility(View.GONE);

                    }

                    if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 1).equalsIgnoreCase("Y") &&
                            !Utils.Number_Map_String(GENESIS.USER_STK_Access, 1).equalsIgnoreCase("S")) {
                        btnStockManager.setVisibility(View.GONE);

                    }

                    btnAccountsManager.setOnClickListener(view -> {
                        try {
                            Intent myIntent = new Intent(curActivity, AccountsActivity.class);
                            launchActivity.launch(myIntent);

                            dialog_menu.dismiss();
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);

                        }
                    });

                    btnCashUpManager.setOnClickListener(view -> {

                        try {

                            // Entry is allowed if either the user or a signed-in supervisor holds
                            // COF access 1 = "Y".
                            if (Utils.Number_Map_String(GENESIS.USER_COF_Access, 1).equalsIgnoreCase("Y") ||
                                    Utils.Number_Map_String(GENESIS.SUPERVISOR_COF_Access, 1).equalsIgnoreCase("Y")) {
                                StartCashUpManager();

                                dialog_menu.dismiss();
                            } else if (Utils.Number_Map_String(GENESIS.USER_COF_Access, 1).equalsIgnoreCase("S")) {
                                GENESIS.SupervisorSignIn(MainActivity.this, myDB, "", "COF", 1, null, new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(final SparseArray<String> response) {
                                        // A successful sign-in is not enough on its own. The
                                        // supervisor must also hold COF access 1 = "Y", or nothing
                                        // happens.
                                        if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_COF_Access, 1).equalsIgnoreCase("Y")) {
                                                StartCashUpManager();
                                                dialog_menu.dismiss();
                                            }
                                        } else {
                                            dlg.ErrorDialog("Supervisor override failed. " +
                                                    UserMessage.friendly(Utils.Number_Map_String(response, 1)));
                                        }
                                    }

                                    @Override
                                    public void onActionError(Throwable e) {

                                    }
                                });

                                curActivity.dlg.StatusFullView(false, "");
                            } else {
                                String msg = "You Don't Have Access Rights For Cash Office<br/>" +
                                        "<h2>Access Error</h2>" +
                                        "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                        "Module: <strong>COF</strong><br/>" +
                                        "Number: <strong>1</strong><br/>";

                                dlg.ErrorDialog(msg);
                            }

                            // The menu is closed on every path here, including while the
                            // supervisor sign-in is still pending.
                            dialog_menu.dismiss();
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);

                        }
                    });

                    btnStockManager.setOnClickListener(view -> {

                        try {

                            if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 1).equalsIgnoreCase("Y") ||
                                    Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 1).equalsIgnoreCase("Y")) {
                                Intent myIntent = new Intent(curActivity, STKActivity.class);
                                launchActivity.launch(myIntent);

                                dialog_menu.dismiss();
                            } else if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 1).equalsIgnoreCase("S")) {
                                GENESIS.SupervisorSignIn(MainActivity.this, myDB, "", "STK", 1, null, new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(final SparseArray<String> response) {
                                        // The same two-step check as cash office: sign-in status
                                        // "0", then STK access 1 = "Y" on the supervisor.
                                        if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 1).equalsIgnoreCase("Y")) {
                                                Intent myIntent = new Intent(curActivity, STKActivity.class);
                                                launchActivity.launch(myIntent);

                                                dialog_menu.dismiss();
                                            }
                                        } else {
                                            dlg.ErrorDialog("Supervisor override failed. " +
                                                    UserMessage.friendly(Utils.Number_Map_String(response, 1)));
                                        }
                                    }

                                    @Override
                                    public void onActionError(Throwable e) {

                                    }
                                });

                                curActivity.dlg.StatusFullView(false, "");
                            } else {
                                String msg = "You Don't Have Access Rights For <b>Access Stock</b><br/>" +
                                        "<h2>Access Error</h2>" +
                                        "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                        "Module: <strong>STK</strong><br/>" +
                                        "Number: <strong>1</strong><br/>";

                                dlg.ErrorDialog(msg);
                            }

                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);

                        }
                    });

                    // The drawer action leaves the menu open, so several actions can be done in a
                    // row.
                    btnDrawer.setOnClickListener(view -> {
                        try {

                            TILL_UTIL.OpenDrawer_ACTION(curActivity, myPrinter);

                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);

                        }
                    });

                    btnReprint.setOnClickListener(view -> {
                        try {
                            Intent myIntent = new Intent(curActivity, DOCsActivity.class);
                            launchActivity.launch(myIntent);

                            dialog_menu.dismiss();
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);

                        }
                    });

                    btnReports.setOnClickListener(view -> {
                        // The menu is dismissed before launching, so its dismiss listener resets
                        // the supervisor and refreshes before the next screen opens.
                        dialog_menu.dismiss();
                        Intent myIntent = new Intent(curActivity, ReportsActivity.class);
                        launchActivity.launch(myIntent);

                    });

                    btnGLTrans.setOnClickListener(view -> {
                        dialog_menu.dismiss();
                        Intent myIntent = new Intent(curActivity, GLTxansActivity.class);
                        launchActivity.launch(myIntent);

                    });


                    // Closing the menu by any route ends supervisor elevation and refreshes the
                    // main window.
                    dialog_menu.setOnDismissListener(dialog -> {
                        GENESIS.ResetSupervisor();
                        RefreshWindow();
                    });

                    title.setText(Utils.fromHtml("Administration"));
                    message.setText(Utils.fromHtml("Please select Method:"));
                    dialog_menu.setOnShowListener(dialogInterface -> dlg.StatusFullView(false, ""));

                    dialog_menu.show();
                }
            });
        } catch (Exception e) {
            // The supervisor state is also reset on failure, so a half-finished override does not
            // outlive the error.
            dlg.ErrorDialog(UserMessage.friendly(e));
            //Reset supervisor access
            GENESIS.ResetSupervisor();
        }
    }

    //endregion

}
