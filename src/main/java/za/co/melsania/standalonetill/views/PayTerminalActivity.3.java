package za.co.melsania.standalonetill.views;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.widget.EditText;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.ServerPOSConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPTxan;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Payment screen for the current till document. It keeps a running total per tender type and
 * mirrors each total in its own input field.
 */
public class PayTerminalActivity extends MyAppActivity {
    final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Replaced in onCreate by system setting 904. The true default only holds until then.
     */
    private boolean activate_secondary_screen = true;
    private double total_cash = 0;
    private double total_transfer = 0;
    private double total_card = 0;
    private double total_vouchers = 0;
    private double total_voucher_yoyo = 0;
    private double total_vip_voucher = 0;
    private double total_cheques = 0;
    private double total_tender1 = 0;
    private double total_tender2 = 0;
    private double total_tender3 = 0;
    private double total_tender4 = 0;
    hubDB mDB;
    MyAppActivity curActivity;
    documentDB DOCDB;
    DOCHeader curDocument;
    TemplateStore mTEMPLATE;
    private SysUser curUser;
    private POSTillMaster curPOSTill;
    private VIPMember curVIPMember;
    ThirdPartyUtil thirdPartyUtil;
    PayUtils payUtils;
    ServerPOSConnection serverPOSConnection;
    MyPrinter myPrinter;
    private LOCAL_SESSION session;
    private SQLliteDB myDB;
    private accountDB ACCDB;
    private EditText edTransfer;
    private EditText edCash;
    private EditText edCard;
    private EditText edVouchers;
    private EditText edtYOYO;
    private EditText edtRedeem;
    private EditText edCheques;
    private EditText edTender1;
    private EditText edTender2;
    private EditText edTender3;
    private EditText edTender4;

    /**
     * Reverses any YOYO and VIP payments already taken on the current document, then clears its
     * stored payments and resets every tender total and field. The clearing happens only if every
     * reversal succeeded; any error leaves the stored payments as they were and shows the
     * collected messages.
     */
    void ResetPayments() {

        try {
            // Dialog
            curActivity.dlg.StatusView(true, "Resetting...");

            // Reverse YOYO and VIP payments in the background; result code at key 0, message at key 1
            Observable<SparseArray<String>> mObservable = Observable.fromCallable(() -> {
                SparseArray<String> map = new SparseArray<>();
                try {

                    Date dt = new Date();

                    List<TempPayments> RES = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                    StringBuilder err = new StringBuilder();
                    // Failures are collected rather than thrown, so one bad payment does not stop
                    // the remaining reversals.
                    for (TempPayments ITM : RES) {

                        if (ITM.CCTerminalID.equalsIgnoreCase("YOYO")) {

                            JsonObject YOYO_RES = payUtils.yoyo_Advice("REVERSE", Utils.String2Int(ITM.CCSessionID), "PAYMENT", ITM.DOCNO, ITM.CHEQNO, curPOSTill.CASHIERID, curDocument.TillNo);
                            if (YOYO_RES != null) {
                                String VALIDATE_MESSAGE = ObjectJsonUtils.JSON_String(YOYO_RES, "MESSAGE");
                                StringBuilder RESP = new StringBuilder();
                                String res_code = ObjectJsonUtils.JSON_String(YOYO_RES, "responseCode");
                                String res_desc = ObjectJsonUtils.JSON_String(YOYO_RES, "responseDesc");
                                // Only a response code of "-1" adds nothing to the error text; any
                                // other code, including a blank one, is reported with its
                                // description.
                                if (!res_code.equalsIgnoreCase("-1")) {
                                    RESP.append("<br/><b>Code</b><br/>").append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(res_code).append("</i></font><br/>");
                                    RESP.append("<br/><b>Message</b><br/>").append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(res_desc).append("</i></font><br/>");
                                }
                                ObjectJsonUtils.JSON_Int(YOYO_RES, "wiTrxId");

                                // A MESSAGE from YOYO takes precedence over the code and
                                // description; either one marks this payment as failed.
                                if (!VALIDATE_MESSAGE.isEmpty()) {
                                    err.append("[ID:").append(ITM.CCSessionID).append("]").append(VALIDATE_MESSAGE);
                                    continue;
                                } else if (!RESP.toString().isEmpty()) {
                                    err.append("[ID:").append(ITM.CCSessionID).append("]").append(RESP.toString());
                                    continue;
                                }

                            } else {
                                err.append("[ID:").append(ITM.CCSessionID).append("]").append("Failed to get result from YOYO").append("<br/>");
                                continue;
                            }

                        }


                        if (ITM.CCTerminalID.equalsIgnoreCase("VIP")) {

                            POSVoucher voucher = DOCDB.getPOSVoucher(curDocument.CO, curDocument.BRANCH, ITM.VOUCHERNO);
                            if (voucher == null) {
                                voucher = serverPOSConnection.GetPOSVoucher(ITM.VOUCHERNO);
                            }
                            if (voucher != null) {

                                voucher.STATUS = "X";
                                voucher.DESCRIPTION = "LOYALTY POINTS REDEEMED";
                                // Clears every paid-against link in one chained assignment, so the
                                // voucher no longer points at this till, document or reference.
                                voucher.PAIDDATE = voucher.PAIDTILLNO = voucher.PAIDTXTP = voucher.PAIDDOCNO = voucher.ReferenceNo = "";
                                voucher.CASHED = "N";
                                voucher.DTODATE = GENESIS.dateFormat.format(dt);
                                voucher.DTOTIME = GENESIS.timeFormat.format(dt);
                                voucher.DTOUSER = curUser.USERCODE;
                                voucher.DTOMACID = GENESIS.DEVICE_ID;
                                // The trigger and the VIP transaction are only written once the
                                // voucher update has succeeded, so a failed update leaves the
                                // member's points untouched.
                                if (DOCDB.updatePOSVoucher(voucher, false)) {

                                    mDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSVOUCHER", "UPDATE", voucher.VOUCHERTXTP, voucher.VOUCHERNO, "", "", "", "", "");


                                    VIPTxan txan = new VIPTxan();
                                    txan.CO = curDocument.CO;
                                    txan.SourceBranch = curDocument.BRANCH;
                                    txan.TxTp = "POSVRR";
                                    txan.DocNo = curDocument.DocNo;
                                    txan.VIPNo = curVIPMember.VIPNo;
                                    txan.TranDate = GENESIS.dateFormat.format(dt);
                                    txan.Details = "[Reversal] Rewards Redeemed  on Voucher: " + ITM.VOUCHERNO;
                                    txan.Reference = ITM.VOUCHERNO;
                                    // Debit entry, recorded against the POSVRR transaction type
                                    // for this document.
                                    txan.DrCr = "D";
                                    txan.DTOMacID = GENESIS.DEVICE_ID;
                                    txan.DTOUser = curUser.USERCODE;
                                    txan.DTOTime = GENESIS.timeFormat.format(dt);
                                    txan.DTODate = GENESIS.dateFormat.format(dt);
                                    // Points are the amount in cents, truncated by the cast; for
                                    // example, 12.50 gives 1250.
                                    txan.Points = (int) (ITM.AMOUNT * 100);

                                    if (ACCDB.updateVIPTxan(txan)) {
                                        mDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "VIP", "UPDATE", "", String.valueOf(txan.VIPNo), "", "", "", "", "");
                                    } else {
                                        err.append("[ID:").append(ITM.VOUCHERNO).append("]").append("Failed update VIP Txan").append("<br/>");
                                    }

                                } else {
                                    err.append("[ID:").append(ITM.VOUCHERNO).append("]").append("Failed update Voucher from VIP").append("<br/>");

                                }
                            } else {
                                err.append("[ID:").append(ITM.VOUCHERNO).append("]").append("Failed VIP Voucher Not Found").append("<br/>");

                            }
                        }
                    }

                    // Result codes: "0" means all reversals succeeded, "E-0001" means one or more
                    // failed, with the HTML error list as the message, and "EX" means an exception
                    // was raised.
                    if (err.toString().isEmpty()) {
                        map.put(0, "0");
                        map.put(1, "Done");
                    } else {
                        map.put(0, "E-0001");
                        map.put(1, err.toString());
                    }


                } catch (Exception e) {
                    // append falls back to put when the key is not larger than the last one, so
                    // this still yields keys 0 and 1.
                    map.append(0, "EX");
                    map.append(1, UserMessage.friendly(e));
                }
                return map;
            });
            // Database and network work runs on the io scheduler; the result is delivered on the
            // main thread because onNext updates views and dialogs.
            mObservable = mObservable.subscribeOn(Schedulers.io());
            mObservable = mObservable.observeOn(AndroidSchedulers.mainThread());
            mObservable.subscribe(new Observer<SparseArray<String>>() {

                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so the subscription can be disposed with the others.
                    disposables.add(d);
                }

                @Override
                public void onNext(SparseArray<String> result) {
                    // close dialog
                    curActivity.dlg.StatusView(false, "");

                    try {

                        String resultID = Utils.Number_Map_String(result, 0);
                        String resultDes = Utils.Number_Map_String(result, 1);

                        // A missing or blank code is treated as an error, the same as any code
                        // other than "0".
                        if (resultID.isEmpty()) {
                            curActivity.dlg.ErrorDialog(resultDes);
                        } else if (resultID.equalsIgnoreCase("0")) {
                            DOCDB.clearDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                            // Cheque and tender1 to tender4 are zeroed further down;
                            // total_vouchers is zeroed here so the re-added voucher amount below
                            // starts from 0.
                            total_cash = total_transfer = total_card = total_vouchers = total_voucher_yoyo = total_vip_voucher = 0;

                            // Only for POSCSR documents: when till parameters 82 and 46 are both
                            // "Y", the value of trolley lines with StockType "E" is paid again as
                            // a "VC" voucher payment after the reset. For example, two such lines
                            // of 50 and 25 give a 75 VC payment.
                            if (curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                                List<TrolleyItem> items = myDB.getTrolleyItems("DESC", false);
                                boolean voucher_sale = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 82).equalsIgnoreCase("Y");
                                if (voucher_sale) {
                                    boolean voucher_payment = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 46).equalsIgnoreCase("Y");
                                    double VC_AMOUNT = 0;
                                    for (TrolleyItem ITM : items) {
                                        if (ITM.StockType.equalsIgnoreCase("E")) {
                                            VC_AMOUNT = VC_AMOUNT + ITM.LineTotal;
                                        }
                                    }
                                    if (voucher_payment && VC_AMOUNT > 0) {
                                        // Reuses an existing VC payment row for this document if
                                        // there is one. Otherwise a new row starts at LINENO 0.
                                        TempPayments vc_payment = DOCDB.getVoucherPayment(curDocument.CO, curDocument.TXTP, curDocument.DocNo, "", "VC");
                                        if (vc_payment == null) {
                                            vc_payment = new TempPayments();
                                            vc_payment.LINENO = 0;
                                        }

                                        vc_payment.AMOUNT = VC_AMOUNT;
                                        vc_payment.VOUCHAMOUNT = VC_AMOUNT;
                                        vc_payment.STATUS = "0";
                                        vc_payment.VOUCHERNO = "";
                                        vc_payment.VOUCHERTYPE = "E";
                                        vc_payment.VOUCHERBRANCH = curDocument.BRANCH;
                                        vc_payment.CO = curDocument.CO;
                                        vc_payment.BRANCH = curDocument.BRANCH;
                                        vc_payment.DOCNO = curDocument.DocNo;
                                        vc_payment.TILLNO = curPOSTill.TILLNO;
                                        vc_payment.TXTP = curDocument.TXTP;
                                        vc_payment.PAYCODE = "VC";

                                        DOCDB.updateDOCPayments_Voucher(vc_payment);
                                        // The only way total_vouchers can end the reset above 0,
                                        // which is why its field shows the total rather than "0".
                                        total_vouchers = total_vouchers + VC_AMOUNT;

                                    }
                                }
                            }
                            total_cheques = total_tender1 = total_tender2 = total_tender3 = total_tender4 = 0;

                            // A field that was never bound stays null and is skipped.
                            if (edCash != null) {
                                edCash.setText("0");
                            }

                            if (edTransfer != null) {
                                edTransfer.setText("0");
                            }

                            if (edCard != null) {
                                edCard.setText("0");
                            }

                            if (edCheques != null) {
                                edCheques.setText("0");
                            }

                            if (edTender1 != null) {
                                edTender1.setText("0");
                            }

                            if (edVouchers != null) {
                                edVouchers.setText(Utils.formatDecimal(total_vouchers));
                            }

                            if (edtYOYO != null) {
                                edtYOYO.setText(Utils.formatDecimal(total_voucher_yoyo));
                            }

                            if (edtRedeem != null) {
                                edtRedeem.setText(Utils.formatDecimal(total_vip_voucher));
                            }

                            if (edTender2 != null) {
                                edTender2.setText("0");
                            }


                            if (edTender3 != null) {
                                edTender3.setText("0");
                            }


                            if (edTender4 != null) {
                                edTender4.setText("0");
                            }


                            setTendered();


                        } else {
                            curActivity.dlg.ErrorDialog(resultDes);
                        }
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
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

        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);

        }
    }


    /**
     * Taken from system setting 982 in onCreate; false until then.
     */
    private boolean allow_more_than_trans = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets get their own layout; both layouts must provide the views Binding expects.
        if (Utils.isTablet(this)) {
            setContentView(R.layout.activity_pay_tablet);
        } else {
            setContentView(R.layout.activity_pay_terminal);
        }

        try {

            // Views are bound before the databases and helpers are created, and curActivity is set
            // before the helpers that receive it.
            Binding();
            serverPOSConnection = new ServerPOSConnection();
            curActivity = this;
            myDB = SQLliteDB.getInstance(this);
            DOCDB = documentDB.getInstance(curActivity);
            mDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            session = new LOCAL_SESSION(curActivity);
            thirdPartyUtil = new ThirdPartyUtil(curActivity);
            myPrinter = new MyPrinter(curActivity);
            payUtils = new PayUtils(curActivity);
            DB_INI();
            // Both settings are read before SetupSecondaryDisplay and the control loaders, which
            // run after them.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            allow_more_than_trans = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 982).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();
            // The template store is loaded before the control loaders below.
            mTEMPLATE = mDB.getTemplateStore(GENESIS.CurrentProfile.TEMPLATE_CO, GENESIS.CurrentProfile.TEMPLATE_BRANCH);

            loadEmpty_Controls();
            loadMain_Controls();
            loadHeader_Controls();

            configWizzitTerminal();

        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }


    @Override
    public void onBackPressed() {
        // Back and the toolbar's up arrow both leave through Out(), so the two exits behave the
        // same.
        Out();
    }

    @Override
    public boolean onSupportNavigateUp() {
        Out();
        return true;
    }


}
