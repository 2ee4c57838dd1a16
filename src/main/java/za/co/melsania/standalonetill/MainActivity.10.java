package za.co.melsania.standalonetill;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

    /**
     * Home screen of the till. Its tiles are built from the user access maps and system settings
     * held in GENESIS.
     */
    public class MainActivity extends GlobalActivity {
    /**
     * Refilled on every widget reload with the taxes for codes "Z", "S" and "C".
     */
    List<SysTax> TAXES = new ArrayList<>();

    /**
     * Rebuilt in place by ReloadWidgets; the reference itself never changes.
     */
    final List<DashboardItem> dashboardItems = new ArrayList<>();

    /**
     * Rebuilds the dashboard tiles on a background thread and shows them on the main thread. A
     * result code of "0" refreshes the widgets and displays. An empty code, or any exception while
     * applying the result, signs the user out and restarts LoaderActivity. Any other code shows
     * its description in an error dialog.
     */
    private void ReloadWidgets() {
        dlg.StatusFullView(true,"Loading widgets...");
            Observable<SparseArray<String>> obsLoad = Observable.fromCallable(() -> {
                SparseArray<String> Results = new SparseArray<>();
                try {
                        // The list is cleared and refilled on the io thread. It is final, so
                        // anything holding this reference sees the rebuilt contents. Tiles are
                        // appended in the order of the blocks below, so moving a block changes the
                        // tile's position in the list.
                        dashboardItems.clear();
                        TAXES = myDB.getSysTAXes(new String[]{"Z", "S", "C"});
                        // Parameters are fetched only while the till access map is empty. Once it
                        // holds entries, later reloads reuse the cached access maps and settings,
                        // so changed permissions only show after that map is cleared.
                        if(GENESIS.USER_TIL_Access.size()<=0){
                            try {
                                String co = session.CO;
                                String b = session.BRANCH;
                                // When the session has no company, both company and branch come
                                // from CurrentProfile, replacing any branch the session held. When
                                // CurrentProfile is null, both stay as the session values.
                                if (co.isEmpty() && GENESIS.CurrentProfile!=null) {
                                    co = GENESIS.CurrentProfile.CO;
                                    b   = GENESIS.CurrentProfile.BRANCH;
                                }
                                // With an empty branch the terminal parameter load is skipped, but
                                // local parameters are still reloaded below.
                                if (!b.isEmpty()) {
                                    // Results is replaced by whatever LoadTerminalParameters
                                    // returns. On success the tile code below still puts keys 0
                                    // and 1 into this object, so the object it returns must accept
                                    // put.
                                    Results = GENESIS.connection.LoadTerminalParameters(myDB, session.USERCODE, co, b, vMsg -> {
                                        try {
                                            // Progress messages are forwarded to the current
                                            // activity's dialog, and an empty message clears the
                                            // status text. Errors here are logged instead of
                                            // propagating, so a status update cannot abort the
                                            // parameter load.
                                            if(curActivity!=null){
                                                if(!vMsg.isEmpty()) {
                                                    curActivity.dlg.publishStatus(vMsg);
                                                }else curActivity.dlg.publishStatus("");
                                            }
                                        }catch(Throwable t){
                                            Log.e("PARAMETERS",Objects.requireNonNull(t.getMessage()));
                                        }
                                    });
                                }
                                GENESIS.ReLoadLocalParameters(myDB,session);
                            }catch (Exception ex){
                                Log.e("PARAMETERS",Objects.requireNonNull(ex.getMessage()));
                            }
                        }
                        // Each tile follows the same rule: the numbered slot in a user access map
                        // must be "Y" or "S", compared case-insensitively. Most also need the
                        // numbered SYSTEM_SETTINGS slot to be "Y". Any other value hides the tile.
                        if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 2).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 2).equalsIgnoreCase("S")) {
                            //Sales
                            if ((Utils.Number_Map_String(GENESIS.USER_APP_Access, 6).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_APP_Access, 6).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 920).equalsIgnoreCase("Y")) {
                                DashboardItem dashboardItem = new DashboardItem();
                                dashboardItem.code = "QUICK_SALE";
                                dashboardItem.title = Utils.fromWhatsapp(getString(R.string.quick_sale));
                                dashboardItem.iconRes = R.drawable.lightning;
                                // The sales tiles set clickListener, while the later tiles set
                                // action. Keep the same field when copying a block.
                                dashboardItem.clickListener = (view, position) -> StartQuickSale(false);
                                dashboardItems.add(dashboardItem);
                            }
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 921).equalsIgnoreCase("Y")) {
                                DashboardItem dashboardItem = new DashboardItem();
                                dashboardItem.code = "CASH_SALE";
                                dashboardItem.title = Utils.fromWhatsapp(getString(R.string.cash_sale));
                                dashboardItem.iconRes = R.drawable.cash_money_pay;
                                dashboardItem.clickListener = (view, position) -> StartCashSale(false);
                                dashboardItem.longClickListener = (view, position) -> MoreEvents("PARK");
                                dashboardItems.add(dashboardItem);
                            }
                        }
                        if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 4).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 4).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 923).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "CASH_RETURN";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.cash_return));
                            dashboardItem.iconRes = R.drawable.returns_64;
                            dashboardItem.action = () -> StartCashReturns(false);
                            dashboardItems.add(dashboardItem);
                        }
                        if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 3).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 3).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 922).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "ACCOUNT_SALE";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.account_sale));
                            dashboardItem.iconRes = R.drawable.ic_home_accountsale_1x;
                            dashboardItem.action = () -> StartAccountForm("POSASL", false);
                            dashboardItem.longClickListener = (view, position) -> MoreEvents("PARK");
                            dashboardItems.add(dashboardItem);
                        }
                        if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 5).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 5).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 937).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "ACCOUNT_RETURN";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.account_return));
                            dashboardItem.iconRes = R.drawable.returns_64;
                            dashboardItem.action = () -> StartAccountForm("POSART",false);
                            dashboardItems.add(dashboardItem);
                        }
                        if ((Utils.Number_Map_String(GENESIS.USER_CTB_Access, 1).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_CTB_Access, 1).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 967).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "CUTTING";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.cutting_table));
                            dashboardItem.iconRes = R.drawable.cutting_table_64;
                            dashboardItem.action = () -> StartCuttingOrder(false);
                            dashboardItem.longClickListener = (view, position) -> MoreEvents("CUTTING");
                            dashboardItems.add(dashboardItem);
                        }
                        // ORDER and DISPLAYORDER share till slot 21 and differ only by setting 935
                        // versus 972, so one permission can produce both tiles.
                        if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 21).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 21).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 935).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "ORDER";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.orders_quote));
                            dashboardItem.iconRes = R.drawable.shopping_cart_64;
                            dashboardItem.action = () -> StartOrder(false);
                            dashboardItem.longClickListener = (view, position) -> MoreEvents("ORDERS");
                            dashboardItems.add(dashboardItem);
                        }
                        if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 21).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 21).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 972).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "DISPLAYORDER";
                            dashboardItem.title = Utils.fromWhatsapp("Open\nOrders");
                            dashboardItem.iconRes = R.drawable.order_64;
                            dashboardItem.action = () -> StartOrdersMonitor();
                            dashboardItem.longClickListener = (view, position) -> MoreEvents("ORDERS");
                            dashboardItems.add(dashboardItem);
                        }
                        if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 955).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "ORD_PICKING";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.order_picking));
                            dashboardItem.iconRes = R.drawable.shopping_cart_pick_64;
                            dashboardItem.action = () -> StartOrderPick(false);
                            dashboardItem.longClickListener = (view, position) -> MoreEvents("ORDPICK");
                            dashboardItems.add(dashboardItem);
                        }
                        if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 6).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 6).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 928).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "DEB-PAY";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.account_payment));
                            dashboardItem.iconRes = R.drawable.profits_payments;
                            dashboardItem.action = this::StartAccountPayment;
                            dashboardItems.add(dashboardItem);
                        }
                        // Setting 925 gates both pay-out and pay-in, on top of each tile's own
                        // slot and setting.
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 925).equalsIgnoreCase("Y")) {
                            if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 93).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 93).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 965).equalsIgnoreCase("Y")) {
                                DashboardItem dashboardItem = new DashboardItem();
                                dashboardItem.code = "PAY-OUT";
                                dashboardItem.title = Utils.fromWhatsapp(getString(R.string.payout));
                                dashboardItem.iconRes = R.drawable.ic_home_expense_1x;
                                dashboardItem.action = this::PromptExpense;
                                dashboardItems.add(dashboardItem);
                            }
                            if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 96).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 96).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 966).equalsIgnoreCase("Y")) {
                                DashboardItem dashboardItem = new DashboardItem();
                                dashboardItem.code = "PAY-IN";
                                dashboardItem.title = Utils.fromWhatsapp(getString(R.string.payin));
                                dashboardItem.iconRes = R.drawable.money_deposit_64;
                                dashboardItem.action = this::PromptExpenseIn;
                                dashboardItems.add(dashboardItem);
                            }
                        }
                        // The voucher tile appears when any one of till slots 31, 44 or 43 grants
                        // access, and setting 981 is "Y".
                        if (
                            (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 31).equalsIgnoreCase("Y") ||
                                    Utils.Number_Map_String(GENESIS.USER_TIL_Access, 31).equalsIgnoreCase("S") ||
                                    Utils.Number_Map_String(GENESIS.USER_TIL_Access, 44).equalsIgnoreCase("Y") ||
                                    Utils.Number_Map_String(GENESIS.USER_TIL_Access, 44).equalsIgnoreCase("S") ||
                                    Utils.Number_Map_String(GENESIS.USER_TIL_Access, 43).equalsIgnoreCase("Y") ||
                                    Utils.Number_Map_String(GENESIS.USER_TIL_Access, 43).equalsIgnoreCase("S") ) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 981).equalsIgnoreCase("Y")

                        ) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "VOUCHER";
                            // This title is a plain string that does not pass through
                            // fromWhatsapp, unlike most other tiles.
                            dashboardItem.title = "Vouchers";
                            dashboardItem.iconRes = R.drawable.voucher_coupon_64;
                            dashboardItem.action = this::VoucherMenu;
                            dashboardItems.add(dashboardItem);
                    }
                        if((Utils.Number_Map_String(GENESIS.USER_CRD_Access,3).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_CRD_Access,3).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,949).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "CRD-PAY";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.supplier_payment));
                            dashboardItem.iconRes = R.drawable.profits_payments;
                            dashboardItem.action = this::StartSupplierPayment;
                            dashboardItems.add(dashboardItem);
                        }
                        // One stock permission with setting 924 adds two tiles, receiving and
                        // return. Both long-press into the same "GRV" menu.
                        if((Utils.Number_Map_String(GENESIS.USER_STK_Access,2).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_STK_Access,2).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,924).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "STKGRV";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.stock_receiving));
                            dashboardItem.iconRes = R.drawable.delivery_bosvgrepo_com;
                            dashboardItem.action = () -> StartGRV(false);
                            dashboardItem.longClickListener = (view, position) -> MoreEvents("GRV");
                            dashboardItems.add(dashboardItem);
                            DashboardItem itemReturn = new DashboardItem();
                            itemReturn.code = "STKRTD";
                            itemReturn.title = Utils.fromWhatsapp(getString(R.string.stock_return));
                            itemReturn.iconRes = R.drawable.return_box_64;
                            itemReturn.action = () -> StartGRVReturn(false);
                            itemReturn.longClickListener = (view, position) -> MoreEvents("GRV");
                            dashboardItems.add(itemReturn);
                        }

                        if((Utils.Number_Map_String(GENESIS.USER_STK_Access,21).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_STK_Access,21).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,940).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "STKADJ";
                            dashboardItem.title = Utils.fromWhatsapp("Stock<br/>Adjustment");
                            dashboardItem.iconRes = R.drawable.adjustments;
                            dashboardItem.action = () -> StartStockAdjust(false);
                            dashboardItems.add(dashboardItem);
                        }
                        if((Utils.Number_Map_String(GENESIS.USER_STK_Access,71).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_STK_Access,71).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,941).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "STOCKTAKE";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.stock_taking));
                            dashboardItem.iconRes = R.drawable.stocktaking_64;
                            dashboardItem.action = () -> StartStockTaking(false);
                            dashboardItems.add(dashboardItem);
                        }
                        // This tile and the next three depend only on a system setting, with no
                        // user access check.
                        if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,927).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "ONLINE_ORDER";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.stock_purchasing));
                            dashboardItem.iconRes = R.drawable.buying;
                            dashboardItem.action = this::OpenOnlinePurchasing;
                            dashboardItems.add(dashboardItem);
                        }
                        if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,968).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "DEL_TRACKING";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.delivery_tracking));
                            dashboardItem.iconRes = R.drawable.delivery_64;
                            dashboardItem.action = this::OpenDeliveryTracking;
                            dashboardItems.add(dashboardItem);
                        }
                        if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,954).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "MAP_VIEW";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.map_view));
                            dashboardItem.iconRes = R.drawable.map_location_64;
                            dashboardItem.action = this::OpenMapView;
                            dashboardItems.add(dashboardItem);
                        }
                        if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,106).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "AUTOCASHUP";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.auto_cashup));
                            dashboardItem.iconRes = R.drawable.till_terminal;
                            dashboardItem.action = this::PromptAutoCashup;
                            dashboardItems.add(dashboardItem);
                        }
                        if((Utils.Number_Map_String(GENESIS.USER_STK_Access,37).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_STK_Access,37).equalsIgnoreCase("S")) && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,969).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "STKENROLL";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.stock_enroll));
                            dashboardItem.iconRes = R.drawable.warehouse;
                            dashboardItem.action = this::StartStockEnroll;
                            dashboardItems.add(dashboardItem);
                        }
                        if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,970).equalsIgnoreCase("Y")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "NEWSROOM";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.news_and_tips));
                            dashboardItem.iconRes = R.drawable.news_publisher_64;
                            dashboardItem.action = this::OpenNewsRoom;
                            dashboardItems.add(dashboardItem);
                        }
                        // ADMIN depends only on till slot 33. No system setting can hide it.
                        if(Utils.Number_Map_String(GENESIS.USER_TIL_Access,33).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_TIL_Access,33).equalsIgnoreCase("S")) {
                            DashboardItem dashboardItem = new DashboardItem();
                            dashboardItem.code = "ADMIN";
                            dashboardItem.title = Utils.fromWhatsapp(getString(R.string.administrator));
                            dashboardItem.iconRes = R.drawable.ic_home_admin_1x;
                            dashboardItem.action = this::StartAdmin;
                            dashboardItems.add(dashboardItem);
                        }

                    // These two keys are written only after every tile block has run without
                    // throwing. They also overwrite any keys 0 and 1 left by
                    // LoadTerminalParameters, so a code from that call never reaches onNext. If a
                    // block throws, control jumps to the catch and the tiles added before it stay
                    // in dashboardItems.
                    Results.put(0,"0");
                    Results.put(1,"Done");
                } catch (Throwable e) {
                    Log.e("GENESIS-SYSTEMS","Error",e);
                    // E-0006 is neither empty nor "0", so onNext shows this description in a plain
                    // error dialog rather than signing out.
                    Results.put(0,"E-0006");
                    Results.put(1,"Whoops, Something went wrong with page load...try again!");
                }
                return Results;
            });

            // The callable, including getString calls and list mutation, runs on an io thread.
            // onNext and onError run on the main thread, where the dialogs and activity starts
            // happen.
            obsLoad.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The subscription is added to the activity's disposables so it can be
                    // disposed together with them.
                    disposables.add(d);
                }

                @Override
                public void onNext(SparseArray<String> results) {
                    try {
                            String ResultCode = Utils.Number_Map_String(results,0);
                            String ResultDescription = Utils.Number_Map_String(results,1);
                            // An empty result code is treated as fatal. The status view is hidden,
                            // a friendly dialog is shown, and closing it or a dialog error signs
                            // out and returns to LoaderActivity. The return skips the "0" check
                            // below.
                            if(ResultCode.isEmpty()) {
                                dlg.StatusFullView(false,"");
                                dlg.ErrorDialog(UserMessage.friendly(ResultDescription), new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        // Sign-out success and failure end the same way:
                                        // LoaderActivity starts with the current MODULE and APPID,
                                        // and this activity finishes. Keep both callbacks in step.
                                        GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                            @Override
                                            public void onActionComplete(SparseArray<String> Results) {
                                                Intent mainIntent = new Intent(curActivity, LoaderActivity.class);
                                                mainIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                mainIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                startActivity(mainIntent);
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onActionError(Throwable Error) {
                                                Intent mainIntent = new Intent(curActivity, LoaderActivity.class);
                                                mainIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                mainIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                startActivity(mainIntent);
                                                curActivity.finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                            @Override
                                            public void onActionComplete(SparseArray<String> Results) {
                                                Intent mainIntent = new Intent(curActivity, LoaderActivity.class);
                                                mainIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                mainIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                startActivity(mainIntent);
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onActionError(Throwable Error) {
                                                Intent mainIntent = new Intent(curActivity, LoaderActivity.class);
                                                mainIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                mainIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                startActivity(mainIntent);
                                                curActivity.finish();
                                            }
                                        });
                                    }
                                });
                                return;
                            }

                                // Both branches of CheckUserProfile call updateDisplays, so the
                                // profile check runs for its own effects and does not change what
                                // is displayed.
                                if(ResultCode.equalsIgnoreCase("0")) {
                                        RefreshWidgets();
                                        if(CheckUserProfile()){
                                            updateDisplays();
                                        }else{
                                            updateDisplays();
                                        }
                                } else {
                                    dlg.ErrorDialog(ResultDescription);
                                }
                    } catch (Throwable e) {
                        Log.e("GENESIS-SYSTEMS","Error",e);
                        dlg.StatusFullView(false,"");
                        dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> Results) {
                                        Intent mainIntent = new Intent(curActivity, LoaderActivity.class);
                                        mainIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                        mainIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                        startActivity(mainIntent);
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onActionError(Throwable Error) {
                                        Intent mainIntent = new Intent(curActivity, LoaderActivity.class);
                                        mainIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                        mainIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                        startActivity(mainIntent);
                                        curActivity.finish();
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> Results) {
                                        Intent mainIntent = new Intent(curActivity, LoaderActivity.class);
                                        mainIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                        mainIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                        startActivity(mainIntent);
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onActionError(Throwable Error) {
                                        Intent mainIntent = new Intent(curActivity, LoaderActivity.class);
                                        mainIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                        mainIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                        startActivity(mainIntent);
                                        curActivity.finish();
                                    }
                                });
                            }
                        });
                    }
                }

                // This runs only if the callable throws past its own catch block. Unlike the
                // onNext paths, it finishes the activity without signing out.
                @Override
                public void onError(Throwable e) {
                    try {
                        dlg.ErrorDialog("Whoops, Something went wrong...try again!", new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                curActivity.finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                curActivity.finish();
                            }
                        });
                    } catch (Throwable ev) {
                        Log.e("GENESIS-SYSTEMS", "Error", ev);
                    }
                }

                // fromCallable emits one item and then completes, so there is nothing further to
                // handle here.
                @Override
                public void onComplete() {
                }
            });
    }

}
