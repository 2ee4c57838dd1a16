package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.SortableVoucherPayYoyoTableView;
import za.co.melsania.standalonetill.views.widgets.YOYOVoucherPayTableDataAdapter;

/**
 * Payment screen for the current document. It works out tender permissions, payment totals,
 * rounding and card devices before tendering starts.
 */
public class PayTerminalActivity extends MyAppActivity {

    final CompositeDisposable disposables = new CompositeDisposable();
    SysBranch curBranch;
    documentDB DOCDB;
    hubDB mDB;
    DOCHeader curDocument;
    String YOYO_PROGRAM_NAME = "";
    private boolean HAS_CASHBACK = false;
    private List<SysCardDevice> Shop2ShopDevices = new ArrayList<SysCardDevice>();
    //------------------------------------------------
    private List<SysCardDevice> AddPayDevices = new ArrayList<>();
    //------------------------------------------------
    private List<SysCardDevice> CardDevices = new ArrayList<SysCardDevice>();
    MyAppActivity curActivity = null;
    private boolean allowCash;
    private boolean allowTransfer;
    private boolean allowCheques;
    private boolean allowVouchers;
    private boolean allowCard;
    private boolean allowTender1;
    private boolean allowTender2;
    private boolean allowTender3;
    private boolean allowTender4;
    private SysUser curUser;
    private List<SysTender> sysTenders = new ArrayList<>();
    private EditText edtYOYO;
    private GenesisDialog yoyoDialog;
    private SQLliteDB myDB;
    private LOCAL_SESSION session;
    private double total_cash = 0.0;
    private double total_transfer = 0.0;
    private double total_card = 0.0;
    private double total_vouchers = 0.0;
    private double total_voucher_yoyo = 0.0;
    private double total_wallets = 0.0;
    private double total_vip_voucher = 0.0;
    private double total_cheques = 0.0;
    private double total_tender1 = 0.0;
    private double total_tender2 = 0.0;
    private double total_tender3 = 0.0;
    private double total_tender4 = 0.0;
    private int sCentRound = 0;
    private double total_tendered = 0.0;
    private double total_balance = 0.0;
    private double total_roundDown = 0.0;
    private double total_roundUp = 0.0;
    private double total_price = 0.0;

    /**
     * Shows the wallet payments fetched with the "YOYO" terminal filter, sums them into edtYOYO,
     * and lets the user open, add or close them.
     */
    void ShowVouchersYoyo() {

        try {

            List<TempPayments> cPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "WL", new String[]{}, new String[]{"YOYO"});

            double RM = 0.0;
            for (TempPayments pm : cPayments) {
                RM += pm.AMOUNT;
            }
            // edtYOYO may not exist yet. The dialog is still shown without the total.
            if (edtYOYO != null)
                edtYOYO.setText(Utils.formatDecimal(RM));

            // The dialog is built once and reused. setContentView replaces its views on every
            // call, so every listener below is bound again each time.
            if (yoyoDialog == null) {
                yoyoDialog = new GenesisDialog(curActivity, Gravity.TOP, -1, -1);
            }
            yoyoDialog.setContentView(R.layout.dialog_yoyo_vouchers);

            TextView title = yoyoDialog.findViewById(R.id.title);
            title.setText(YOYO_PROGRAM_NAME);

            ImageButton btnClose = yoyoDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v1 -> yoyoDialog.dismiss());

            Button buttonAdd = yoyoDialog.findViewById(R.id.buttonAdd);
            Button button = yoyoDialog.findViewById(R.id.button);
            button.setOnClickListener(v1 -> yoyoDialog.dismiss());
            SortableVoucherPayYoyoTableView tblVouchers = yoyoDialog.findViewById(R.id.tblVouchers);

            YOYOVoucherPayTableDataAdapter dataAdapter = new YOYOVoucherPayTableDataAdapter(this, cPayments);
            tblVouchers.setDataAdapter(dataAdapter);
            tblVouchers.setSwipeToRefreshEnabled(false);

            dataAdapter.setOnClickListener(new YOYOVoucherPayTableDataAdapter.ClickListener() {
                @Override
                public void onItemClick(View view, int columnIndex, int rowIndex, TempPayments clickedData) {
                    ShowPayment(clickedData);
                }

                @Override
                public void onItemLongClick(View view, int columnIndex, int rowIndex, TempPayments clickedData) {

                }
            });
            buttonAdd.setOnClickListener(v1 -> {
                try {
                    // Errors from adding are shown in a dialog so the click does not end the
                    // voucher dialog flow.
                    popUpYoyo(false, "");
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Every way of closing the dialog passes through here, so tendered totals and the
            // screen are recomputed after vouchers are added or opened.
            yoyoDialog.setOnDismissListener(dialog -> {
                setTendered();
                RefreshMethod();
            });
            yoyoDialog.show();

        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Loads permissions, existing payments, totals, tenders and card devices on an IO thread, then
     * handles the result on the main thread. The SparseArray carries the code under key 0 and the
     * message under key 1. "0" means success, "X" means no document number, and "E-0006" means an
     * exception.
     */
    private void SetupPage() {
        curActivity.dlg.StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {

                // Reset before scanning so an earlier result is not kept. Only POSCSH documents
                // are checked for CASHBACK trolley items.
                HAS_CASHBACK = false;
                if (curDocument.TXTP.equalsIgnoreCase("POSCSH")) {
                    List<TrolleyItem> trKItems = myDB.getTrolleyItems("DESC", false);
                    for (TrolleyItem t : trKItems) {
                        if (t.PinType.equalsIgnoreCase("CASHBACK")) {
                            HAS_CASHBACK = true;
                            break;
                        }

                    }
                }
                curBranch = mDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                allowCash = Utils.String2Boolean(curUser.AllowCash);
                allowTransfer = Utils.String2Boolean(curUser.AllowTransfers);
                allowCheques = Utils.String2Boolean(curUser.AllowCheques);
                allowVouchers = Utils.String2Boolean(curUser.AllowVouchers);
                allowCard = Utils.String2Boolean(curUser.AllowCreditCards);
                allowTender1 = Utils.String2Boolean(curUser.AllowTenderType1);
                allowTender2 = Utils.String2Boolean(curUser.AllowTenderType2);
                allowTender3 = Utils.String2Boolean(curUser.AllowTenderType3);
                allowTender4 = Utils.String2Boolean(curUser.AllowTenderType4);
                // With cashback on the trolley, cash, transfer, cheques and vouchers are all
                // forced off through the chained assignments. Card and tender types 1 to 4 keep
                // the user's own permissions.
                if (HAS_CASHBACK) {
                    allowCash = false;
                    allowTransfer = allowCash;
                    allowCheques = allowCash;
                    allowVouchers = allowCash;
                }
                //-------------------------------------------------
                YOYO_PROGRAM_NAME = Utils.Number_Map_String(GENESIS.SYS_Param, 274);
                // System parameter 274 names the program. An empty value falls back to "Yoyo" for
                // the dialog title.
                if (YOYO_PROGRAM_NAME.isEmpty()) {
                    YOYO_PROGRAM_NAME = "Yoyo";
                }

                String tndtype = "NONE";
                if (curDocument.TXTP.length() > 3) {
                    tndtype = curDocument.TXTP.substring(0, 3);
                }
                // This runs on the IO thread, so status updates must be posted to the UI thread.
                runOnUiThread(() -> dlg.publishStatus("Getting Temp Payments..."));
                //TOTAL PAYMENTS
                List<TempPayments> cPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                // Each payment is added onto the existing total fields, which start at 0.0. VC
                // splits by terminal "VIP" and WL splits by terminal "YOYO". CQ, CR and TR each
                // have one bucket, and any other pay code is ignored.
                for (TempPayments pm : cPayments) {
                    if (pm.PAYCODE.equalsIgnoreCase("VC")) {
                        if (pm.CCTerminalID.equalsIgnoreCase("VIP"))
                            total_vip_voucher = total_vip_voucher + pm.AMOUNT;
                        else
                            total_vouchers = total_vouchers + pm.AMOUNT;
                    }
                    if (pm.PAYCODE.equalsIgnoreCase("WL")) {
                        if (pm.CCTerminalID.equalsIgnoreCase("YOYO"))
                            total_voucher_yoyo = total_voucher_yoyo + pm.AMOUNT;
                        else
                            total_wallets = total_wallets + pm.AMOUNT;
                    }
                    if (pm.PAYCODE.equalsIgnoreCase("CQ")) {
                        total_cheques = total_cheques + pm.AMOUNT;
                    }
                    if (pm.PAYCODE.equalsIgnoreCase("CR")) {
                        total_card = total_card + pm.AMOUNT;
                    }
                    if (pm.PAYCODE.equalsIgnoreCase("TR")) {
                        total_transfer = total_transfer + pm.AMOUNT;
                    }
                }
                //PROCESS ROUNDING
                boolean cRound = true;
                if (cRound) {
                    //CALC DECIMAL VALUE xxx.30
                    if (Utils.isNumber(Utils.Number_Map_String(GENESIS.CO_Param, 63))) {
                        if (Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 63)) > 0) {
                            sCentRound = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 63));
                        }
                    }
                    double tRound = total_price;
                    total_roundDown = 0;
                    total_roundUp = 0;
                    tRound = Utils.sg_RoundTo(tRound, 2);

                    //GET IF IS CASH
                    if (total_cash > 0) {

                        //GET AMOUNT FRACTIONS
                        double dnum = Utils.sg_RoundTo(tRound - (int) Math.round(total_price), 2);
                        String fStr = String.valueOf(dnum);
                        if (fStr.trim().length() < 4)
                            fStr = Utils.AddChar_String(fStr.trim(), '0', 4);

                        double cents = Utils.String2Double(Utils.RightStr(fStr.trim(), 1));
                        double vr = sCentRound - cents;

                        // When the last digit is above sCentRound, for example digit 7 against 5,
                        // vr is -2. That gives a round-down of 2 and a round-up of 3.
                        if (vr < 0) {
                            //ROUND UP
                            total_roundDown = -1.0 * vr;
                            total_roundUp = sCentRound - total_roundDown;
                        }
                        // A last digit of 0 makes vr equal sCentRound, so both roundings stay 0
                        // and the amount is already on a step.
                        if (vr > 0 && vr != sCentRound) {
                            total_roundUp = vr;
                            total_roundDown = sCentRound - vr;
                        }

                        // Converts the cent counts into currency units.
                        total_roundDown = total_roundDown / 100;
                        total_roundUp = total_roundUp / 100;
                    }
                }
                // The balance starts at the full document total including tax. Tendered amounts
                // are not subtracted here.
                total_price = curDocument.TotalIncl;
                //------------------------------------------------------
                total_tendered = total_cash + total_vouchers + total_wallets + total_voucher_yoyo + total_vip_voucher + total_card + total_transfer + total_cheques + total_tender1 + total_tender2 + total_tender3 + total_tender4;

                if (cRound) {
                    total_balance = total_price;
                } else {
                    total_balance = curDocument.TotalIncl;
                }
                //------------------------------------------------------
                runOnUiThread(() -> dlg.publishStatus("Getting Tender Options..."));
                //GET-TENDERS
                sysTenders = mDB.getSysTenders(session.CO);
                Log.i("TENDER_CASH", allowCash ? "Y" : "N");
                Log.i("TENDER_TRANSFER", allowTransfer ? "Y" : "N");
                Log.i("TENDER_CHEQUES", allowCheques ? "Y" : "N");
                Log.i("TENDER_VOUCHER", allowVouchers ? "Y" : "N");
                Log.i("TENDER_CARDS", allowCard ? "Y" : "N");
                Log.i("TENDER_TENDER1", allowTender1 ? "Y" : "N");
                Log.i("TENDER_TENDER2", allowTender2 ? "Y" : "N");
                Log.i("TENDER_TENDER3", allowTender3 ? "Y" : "N");
                Log.i("TENDER_TENDER4", allowTender4 ? "Y" : "N");
                SysTender T;
                // Each default tender is seeded only if the user may use it and no matching
                // SysTender for this company and type is already listed. It joins the in-memory
                // list, with an app trigger, only when updateSysTender reports success. DisplaySeq
                // 110 to 114 keeps these in a fixed order.
                if (allowCash && !sysTenders.contains(new SysTender(session.CO, "CA"))) {
                    T = new SysTender();
                    T.CO = session.CO;
                    T.TENDERTYPE = "CA";
                    T.ALLOWSUBTYPES = "N";
                    T.TENDERDESC = "CASH";
                    T.GLACNO = "4550";
                    T.CodeType = "N";
                    T.DisplaySeq = 110;
                    T.TenderForm = "";
                    if (mDB.updateSysTender(T)) {
                        //CREATE TRIGGER
                        mDB.createAppTrigger(T.CO, session.BRANCH, "TENDERTYPE", "UPDATE", "", T.TENDERTYPE, "", "", "", "", "");
                        sysTenders.add(T);
                    }
                }
                if (allowTransfer && !sysTenders.contains(new SysTender(session.CO, "TR"))) {
                    T = new SysTender();
                    T.CO = session.CO;
                    T.TENDERTYPE = "TR";
                    T.ALLOWSUBTYPES = "N";
                    T.TENDERDESC = "TRANSFER";
                    T.GLACNO = "";
                    T.CodeType = "N";
                    T.DisplaySeq = 111;
                    T.TenderForm = "";
                    if (mDB.updateSysTender(T)) {
                        //CREATE TRIGGER
                        mDB.createAppTrigger(T.CO, session.BRANCH, "TENDERTYPE", "UPDATE", "", T.TENDERTYPE, "", "", "", "", "");
                        sysTenders.add(T);
                    }
                }
                if (allowCard && !sysTenders.contains(new SysTender(session.CO, "CR"))) {
                    T = new SysTender();
                    T.CO = session.CO;
                    T.TENDERTYPE = "CR";
                    T.ALLOWSUBTYPES = "N";
                    T.TENDERDESC = "CREDIT CARD";
                    T.GLACNO = "";
                    T.CodeType = "N";
                    T.DisplaySeq = 112;
                    T.TenderForm = "CR";
                    if (mDB.updateSysTender(T)) {
                        //CREATE TRIGGER
                        mDB.createAppTrigger(T.CO, session.BRANCH, "TENDERTYPE", "UPDATE", "", T.TENDERTYPE, "", "", "", "", "");
                        sysTenders.add(T);
                    }
                }
                if (allowCheques && !sysTenders.contains(new SysTender(session.CO, "CQ"))) {
                    T = new SysTender();
                    T.CO = session.CO;
                    T.TENDERTYPE = "CQ";
                    T.ALLOWSUBTYPES = "N";
                    T.TENDERDESC = "CHEQUES";
                    T.GLACNO = "";
                    T.CodeType = "N";
                    T.DisplaySeq = 113;
                    T.TenderForm = "";
                    if (mDB.updateSysTender(T)) {
                        //CREATE TRIGGER
                        mDB.createAppTrigger(T.CO, session.BRANCH, "TENDERTYPE", "UPDATE", "", T.TENDERTYPE, "", "", "", "", "");
                        sysTenders.add(T);
                    }
                }
                if (allowVouchers && !sysTenders.contains(new SysTender(session.CO, "VC"))) {
                    T = new SysTender();
                    T.CO = session.CO;
                    T.TENDERTYPE = "VC";
                    T.ALLOWSUBTYPES = "N";
                    T.TENDERDESC = "VOUCHER";
                    T.GLACNO = "";
                    T.CodeType = "N";
                    T.DisplaySeq = 114;
                    T.TenderForm = "";
                    if (mDB.updateSysTender(T)) {

                        //CREATE TRIGGER
                        mDB.createAppTrigger(T.CO, session.BRANCH, "TENDERTYPE", "UPDATE", "", T.TENDERTYPE, "", "", "", "", "");
                        sysTenders.add(T);
                    }
                }

                Shop2ShopDevices = mDB.getSysCardDevice_ByIssuer(session.CO, session.BRANCH, GENESIS.DEVICE_ID, new String[]{"SHOP2SHOP"});
                //------------------------------------------------
                AddPayDevices = mDB.getSysCardDevice_ByIssuer(session.CO, session.BRANCH, GENESIS.DEVICE_ID, new String[]{"ADDPAY"});
                //------------------------------------------------
                //------------------------------------------------
                String[] issurs;
                // The profile group picks which card issuers are loaded. "TJ" is always included,
                // and any group not listed gets every issuer.
                switch (GENESIS.CurrentProfile.PROFILE_GROUP) {
                    case "THRIVE":
                        issurs = new String[]{"TJ", "WIZZIT"};
                        break;
                    case "NEDBANK":
                        issurs = new String[]{"TJ", "NEDBANK"};
                        break;
                    case "FNB":
                        issurs = new String[]{"TJ", "FNB"};
                        break;
                    case "S2S":
                        issurs = new String[]{"TJ"};
                        break;
                    case "CAPITEC":
                        issurs = new String[]{"TJ", "CAPITEC"};
                        break;
                    default:
                        issurs = new String[]{"TJ", "WIZZIT", "NEDBANK", "FNB", "CAPITEC"};
                        break;
                }
                CardDevices = mDB.getSysCardDevice_ByIssuer(session.CO, session.BRANCH, GENESIS.DEVICE_ID, issurs);
                //------------------------------------------------

                if (curDocument.DocNo.isEmpty()) {
                    response.put(0, "X");
                    response.put(1, "Document Does Not have Valid Number!");
                    return response;
                }
                response.put(0, "0");
                response.put(1, "Done");
                return response;
            } catch (Exception ex) {
                // Exceptions become an "E-0006" response instead of an Rx error, so load failures
                // arrive in onNext, not onError.
                Log.e("POS-SYSTEM", "Error", ex);
                response.put(0, "E-0006");
                response.put(1, UserMessage.friendly(ex));
                return response;
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept in the composite so the subscription can be disposed with the activity.
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> result) {
                curActivity.dlg.StatusView(false, "");
                try {

                    // Checked before the result code. If loading throws before total_price is set
                    // from TotalIncl, total_price stays 0, so the user gets this message and
                    // leaves rather than seeing the load error.
                    if (total_price == 0) {
                        curActivity.dlg.ErrorDialog("No Amount Due Passed!!", new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                Out();
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }
                        });
                        return;
                    }
                    String rCode = Utils.Number_Map_String(result, 0), rMsg = Utils.Number_Map_String(result, 1);

                    // An empty code leaves the screen open with only the message shown.
                    if (rCode.isEmpty()) {
                        curActivity.dlg.ErrorDialog(rMsg);
                        return;
                    }
                    boolean validResp = rCode.equalsIgnoreCase("0");
                    // Only code "0" continues: the Yoyo popup first, then the tenders, then a
                    // refresh.
                    if (validResp) {
                        popUpYoyo(true, "");
                        loadTenders();
                        RefreshMethod();
                    } else {
                        // Any other code closes the screen once the error dialog is dismissed. An
                        // empty message is replaced with a generic card-machine text.
                        curActivity.dlg.ErrorDialog(rMsg.isEmpty()
                                ? "Whoops, the payment did not go through and the terminal did not say why. Please check the card machine, then try again."
                                : UserMessage.friendly(rMsg), new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                Out();
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }
                        });
                    }

                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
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

}
