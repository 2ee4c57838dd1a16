package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GridSysDeviceAdapter;

public class PayTerminalActivity extends MyAppActivity {

    // Database
    hubDB mDB;


    PayUtils payUtils;


    /**
     * Holds the terminal-import subscriptions added in onSubscribe.
     */
    final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Passed unchanged to ByPass3rdParty when a terminal failure is bypassed. It stays empty
     * unless assigned elsewhere.
     */
    String PAY_REF = "";

    private List<SysCardDevice> Shop2ShopDevices = new ArrayList<>();
    private List<SysCardDevice> AddPayDevices = new ArrayList<>();

    /**
     * Dialogs and the device picker are built on curActivity, so it must be set before either pick
     * method runs.
     */
    MyAppActivity curActivity = null;
    /**
     * total_balance is the amount sent to the terminal and to any bypass. total_price is only
     * checked for zero before the import result is used.
     */
    private double total_balance = 0,total_price = 0;

    /**
     * Picks the Shop2Shop card device for a tender and starts a TAP payment for total_balance.
     * With no devices and isDevices false, it imports terminals in the background and calls itself
     * again with isDevices true. With no devices and isDevices true, it returns without a dialog.
     * Several devices open a picker; exactly one is used directly.
     */
    void PickShop2ShopCard(SysTender tender, EditText myTenderTotal, boolean isDevices){

        try {
            // The list is reloaded only when it already holds entries. An empty list skips the
            // reload and goes straight to the import branch.
            if (!this.Shop2ShopDevices.isEmpty()) {
                this.Shop2ShopDevices = mDB.getSysCardDevice_ByIssuer(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.DEVICE_ID, new String[]{"SHOP2SHOP"});
            }

            if (this.Shop2ShopDevices.isEmpty()) {
                // isDevices stops the import from repeating. The retry after a successful import
                // passes true, so a second empty list returns below instead of importing again.
                if (!isDevices) {
                    // Import the terminals, then retry with the refreshed device list
                    this.dlg.StatusView(true, "Importing Card Devices....");
                    // Runs on the io scheduler. Every failure inside is caught and folded into the
                    // returned map, so failures reach onNext, not onError. Key 0 holds the code
                    // ("0" on success, "E-0006" on failure) and key 1 holds the message.
                    Observable.fromCallable(() -> {
                        SparseArray<String> returnError = new SparseArray<>();
                        try {
                            SparseArray<String> ipData = this.payUtils.S2S_GetTerminals(this.mDB, "");
                            String rc = Utils.Number_Map_String(ipData, 0);

                            // Anything other than "0" from the terminal import counts as a
                            // failure. Its message is prefixed with "[ERROR]" before it is shown.
                            if (!rc.equalsIgnoreCase("0")) {
                                returnError.put(0, "E-0006");
                                returnError.put(1, "[ERROR]" + Utils.Number_Map_String(ipData, 1));
                                return returnError;
                            }


                            // The field is reassigned here, on the io thread, before the result is
                            // emitted. The empty check in onNext reads this refreshed list.
                            this.Shop2ShopDevices = mDB.getSysCardDevice_ByIssuer(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.DEVICE_ID, new String[]{"SHOP2SHOP"});
                            returnError.put(0, "0");
                            returnError.put(1, "");
                            return returnError;
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                            returnError.put(0, "E-0006");
                            returnError.put(1, UserMessage.friendly(e));
                            return returnError;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept in disposables so this import can be disposed together with the
                            // activity's other subscriptions.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> payTerminal) {
                            curActivity.dlg.StatusView(false, "");
                            try {

                                // The zero total is checked before the import result. A zero
                                // total_price closes the screen through Out(), even when the
                                // import succeeded.
                                if (total_price == 0) {
                                    curActivity.dlg.ErrorDialog("No Amount Due Passed!!", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Out();
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }
                                    });


                                    return;
                                }

                                String rc = Utils.Number_Map_String(payTerminal, 0);
                                String rx = Utils.Number_Map_String(payTerminal, 1);

                                // An empty code is also treated as a failure and gets the same
                                // bypass dialog as a non-zero code.
                                if (rc.isEmpty()) {
                                    // The payment error dialog lets the cashier bypass the
                                    // terminal. The bypass passes PAY_REF and total_balance to
                                    // ByPass3rdParty. On close or error, the displays are
                                    // refreshed, SSE_WINDOW is dismissed if showing, and the
                                    // tender form is reopened.
                                    curActivity.dlg.PaymentErrorDialog(rx, mDB, new DialogUtils.PayDialogListenerCallback() {
                                        @Override
                                        public void onBypass(String remarks) {
                                            try {
                                                ByPass3rdParty(tender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, total_balance, myTenderTotal);
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }

                                        @Override
                                        public void onClose() {
                                            updateDisplays();

                                            try {

                                                // A failure while dismissing is only logged, so
                                                // ShowTenderForm below still runs.
                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            updateDisplays();

                                            try {

                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);

                                        }
                                    });
                                    return;
                                }

                                if (!rc.equalsIgnoreCase("0")) {
                                    curActivity.dlg.PaymentErrorDialog(rx, mDB, new DialogUtils.PayDialogListenerCallback() {
                                        @Override
                                        public void onBypass(String remarks) {
                                            try {
                                                ByPass3rdParty(tender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, total_balance, myTenderTotal);
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }

                                        @Override
                                        public void onClose() {
                                            updateDisplays();

                                            try {

                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            updateDisplays();

                                            try {

                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);
                                        }
                                    });
                                    return;
                                }

                                // The import succeeded, but no Shop2Shop device is linked to the
                                // current CO, BRANCH and DEVICE_ID.
                                if (Shop2ShopDevices.isEmpty()) {
                                    curActivity.dlg.PaymentErrorDialog("No Card Device Linked", mDB, new DialogUtils.PayDialogListenerCallback() {
                                        @Override
                                        public void onBypass(String remarks) {
                                            try {
                                                ByPass3rdParty(tender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, total_balance, myTenderTotal);
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }

                                        @Override
                                        public void onClose() {
                                            updateDisplays();

                                            try {

                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            updateDisplays();

                                            try {

                                                if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ShowTenderForm(tender, myTenderTotal);
                                        }
                                    });

                                    return;
                                }

                                // Re-enters with isDevices true. A still-empty list therefore ends
                                // the flow quietly instead of importing again.
                                PickShop2ShopCard(tender, myTenderTotal, true);


                            } catch (Exception e) {
                                // Exceptions thrown while handling the result get the same bypass,
                                // close and error handling as a failed import.
                                curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e), mDB, new DialogUtils.PayDialogListenerCallback() {
                                    @Override
                                    public void onBypass(String remarks) {
                                        try {
                                            ByPass3rdParty(tender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, total_balance, myTenderTotal);
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }

                                    @Override
                                    public void onClose() {
                                        updateDisplays();

                                        try {

                                            if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                curActivity.SSE_WINDOW.dismiss();
                                            }
                                        } catch (Exception ee) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ee);
                                        }

                                        ShowTenderForm(tender, myTenderTotal);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        updateDisplays();

                                        try {

                                            if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                                curActivity.SSE_WINDOW.dismiss();
                                            }
                                        } catch (Exception ee) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ee);
                                        }

                                        ShowTenderForm(tender, myTenderTotal);
                                    }
                                });
                            }


                        }

                        // Reached only if something escapes the callable. It is handled like an
                        // import failure, with a bypass option.
                        @Override
                        public void onError(Throwable e) {
                            curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e), mDB, new DialogUtils.PayDialogListenerCallback() {
                                @Override
                                public void onBypass(String remarks) {
                                    try {
                                        ByPass3rdParty(tender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, total_balance, myTenderTotal);
                                    } catch (Exception e1) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e1));
                                    }
                                }

                                @Override
                                public void onClose() {
                                    updateDisplays();

                                    try {

                                        if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                            curActivity.SSE_WINDOW.dismiss();
                                        }
                                    } catch (Exception ee) {
                                        Log.e("GENESIS-SYSTEMS", "Error", ee);
                                    }

                                    ShowTenderForm(tender, myTenderTotal);

                                }

                                @Override
                                public void onError(Throwable error) {
                                    updateDisplays();

                                    try {

                                        if ((curActivity.SSE_WINDOW != null) && (curActivity.SSE_WINDOW.isShowing())) {
                                            curActivity.SSE_WINDOW.dismiss();
                                        }
                                    } catch (Exception ee) {
                                        Log.e("GENESIS-SYSTEMS", "Error", ee);
                                    }


                                    ShowTenderForm(tender, myTenderTotal);
                                }
                            });

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                }

                // Reached right after the import starts, with its result handled later in onNext.
                // Also reached when a retry still finds no devices.
                return;
            }


            // The picker is shown only when there is a choice. A single device skips it.
            if (this.Shop2ShopDevices.size() > 1) {

                GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_quick_menu);
                final TextView mTitle = (TextView) dialog.findViewById(R.id.title);
                GridView ListView = (GridView) dialog.findViewById(R.id.lstEvents);

                ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btnClose);


                closeBtn.setOnClickListener(v -> dialog.dismiss());


                GridSysDeviceAdapter deviceAdapter = new GridSysDeviceAdapter(this.curActivity, this.Shop2ShopDevices);

                ListView.setAdapter(deviceAdapter);


                ListView.setOnItemClickListener((parent, view, position, id) -> {
                    try {


                        SysCardDevice row = deviceAdapter.getItem(position);
                        // A null row leaves the picker open so another device can be chosen.
                        if (row == null) {

                            this.curActivity.dlg.ErrorDialog("Invalid Device");
                            return;
                        }

                        // The picker is dismissed before the payment starts, so it does not stay
                        // over the payment flow.
                        dialog.dismiss();


                        // total_balance is read when the device is tapped, not when the picker
                        // opened.
                        CheckShop2Shop("TAP", this.total_balance, tender, row, myTenderTotal,"");


                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });


                mTitle.setText(Utils.fromHtml("Shop2Shop Card <strong>Devices</strong>"));

                // The import status view is hidden before the picker appears.
                this.dlg.StatusView(false, "");

                dialog.show();

                return;
            }

            // Exactly one device is present here, since the empty and multi-device cases returned
            // above.
            SysCardDevice mDevice = this.Shop2ShopDevices.get(0);

            CheckShop2Shop("TAP", this.total_balance, tender, mDevice, myTenderTotal,"");


        } catch (Exception e) {
            // Failures are only logged. The caller gets no signal and no dialog is shown.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }
  
    
    /**
     * Picks the AddPay card device for a tender, in the same order as PickShop2ShopCard: import
     * when empty, retry once, picker for several devices, and a direct TAP for one. Failures here
     * show a plain error dialog with no bypass, and closing it does not reopen the tender form.
     */
    void PickAddPayCard(SysTender tender, EditText myTenderTotal, boolean isDevices){

        try {
            // As in the Shop2Shop path, the list is reloaded only when it already holds entries.
            // An empty list goes to the import branch.
            if (!this.AddPayDevices.isEmpty()) {
                this.AddPayDevices = mDB.getSysCardDevice_ByIssuer(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.DEVICE_ID, new String[]{"ADDPAY"});
            }

            if (this.AddPayDevices.isEmpty()) {
                if (!isDevices) {
                    // Import the terminals, then retry with the refreshed device list
                    this.dlg.StatusView(true, "Importing Card Devices....");
                    // Same contract as the Shop2Shop import. Key 0 is "0" or "E-0006", key 1 is
                    // the message, and failures are returned rather than thrown.
                    Observable.fromCallable(() -> {
                        SparseArray<String> returnError = new SparseArray<>();
                        try {
                            // Terminals come from PayCloud_GetTerminals here, rather than
                            // S2S_GetTerminals.
                            SparseArray<String> ipData = this.payUtils.PayCloud_GetTerminals(mDB);
                            String rc = Utils.Number_Map_String(ipData, 0);

                            if (!rc.equalsIgnoreCase("0")) {
                                returnError.put(0, "E-0006");
                                returnError.put(1, "[ERROR]" + Utils.Number_Map_String(ipData, 1));
                                return returnError;
                            }


                            // Refreshed on the io thread so the empty check in onNext sees the
                            // imported devices.
                            this.AddPayDevices = mDB.getSysCardDevice_ByIssuer(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.DEVICE_ID, new String[]{"ADDPAY"});
                            returnError.put(0, "0");
                            returnError.put(1, "");
                            return returnError;
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                            returnError.put(0, "E-0006");
                            returnError.put(1, UserMessage.friendly(e));
                            return returnError;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> payTerminal) {
                            curActivity.dlg.StatusView(false, "");
                            try {

                                // A zero total_price closes the screen through Out() before the
                                // import result is examined.
                                if (total_price == 0) {
                                    curActivity.dlg.ErrorDialog("No Amount Due Passed!!", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Out();
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }
                                    });


                                    return;
                                }

                                String rc = Utils.Number_Map_String(payTerminal, 0);
                                String rx = Utils.Number_Map_String(payTerminal, 1);

                                // An empty code shows only the message, with no bypass or further
                                // action.
                                if (rc.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(rx);
                                    return;
                                }

                                if (!rc.equalsIgnoreCase("0")) {
                                    // Closing this dialog does nothing further. The cashier stays
                                    // on the current screen.
                                    curActivity.dlg.ErrorDialog(rx, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }
                                    });

                                    return;
                                }

                                // The import succeeded, but no AddPay device is linked to the
                                // current CO, BRANCH and DEVICE_ID.
                                if (AddPayDevices.isEmpty()) {
                                    curActivity.dlg.ErrorDialog("No Card Device Linked");

                                    return;
                                }


                                // Retries with isDevices true, so an empty list on this pass
                                // returns without importing again.
                                PickAddPayCard(tender, myTenderTotal, true);




                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }


                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached only if something escapes the callable. It shows the error
                            // with no bypass.
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                }

                // Reached right after the import starts, or when a retry still finds no devices.
                return;
            }


            if (this.AddPayDevices.size() > 1) {

                GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_quick_menu);
                final TextView mTitle = (TextView) dialog.findViewById(R.id.title);
                GridView ListView = (GridView) dialog.findViewById(R.id.lstEvents);

                ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btnClose);


                closeBtn.setOnClickListener(v -> dialog.dismiss());


                GridSysDeviceAdapter deviceAdapter = new GridSysDeviceAdapter(this.curActivity, this.AddPayDevices);

                ListView.setAdapter(deviceAdapter);


                ListView.setOnItemClickListener((parent, view, position, id) -> {
                    try {


                        SysCardDevice row = deviceAdapter.getItem(position);
                        // A null row leaves the picker open for another choice.
                        if (row == null) {

                            this.curActivity.dlg.ErrorDialog("Invalid Device");
                            return;
                        }

                        dialog.dismiss();


                        // total_balance is read at tap time, as in the Shop2Shop picker.
                        CheckAddPay("TAP", this.total_balance, tender, row, myTenderTotal);

                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });


                mTitle.setText(Utils.fromHtml("AddPay Card <strong>Devices</strong>"));

                this.dlg.StatusView(false, "");

                dialog.show();

                return;
            }

            // Exactly one device remains here, so it is used without asking.
            SysCardDevice mDevice = this.AddPayDevices.get(0);

            CheckAddPay("TAP", this.total_balance, tender, mDevice, myTenderTotal);

        } catch (Exception e) {
            // Failures are only logged. The caller is not told and no dialog is shown.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }


}
