package za.co.melsania.standalonetill.views;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GridSysDeviceAdapter;

/**
 * Payment screen logic for listing and reversing stored payments and for sending a tender to
 * Shop2Shop, AddPay or a card device.
 */
public class PayTerminalActivity extends MyAppActivity{
    MyAppActivity curActivity = null;
    hubDB mDB;
    private POSTillMaster curPOSTill;
    DOCHeader curDocument;
    private List<SysCardDevice> CardDevices = new ArrayList<>();
    documentDB DOCDB;
    /**
     * Sum of the remaining Yoyo payment amounts. It is recomputed after each Yoyo reversal that
     * succeeds.
     */
    private double total_voucher_yoyo = 0;
    private double total_balance = 0;
    private EditText edtYOYO = null;
    final CompositeDisposable disposables = new CompositeDisposable();
    PayUtils payUtils;

    /**
     * Shows one stored payment as an HTML summary with a confirm button that removes it. Yoyo
     * payments are reversed remotely first; all others are only deleted locally. A null text field
     * makes isEmpty throw, which the outer catch turns into an error dialog, and the summary is
     * not shown.
     */
    void ShowPayment(TempPayments temppayment){
        try {
            StringBuilder mMessage = new StringBuilder();

            // A CCTerminalID of "YOYO", in any case, marks a Yoyo payment. For these, the card and
            // cheque fields carry the Yoyo name, campaign, wiCode, transaction and basket IDs.
            if (temppayment.CCTerminalID.equalsIgnoreCase("YOYO")){
                mMessage.append("Pay :  <b>Yoyo Rewards</b>").append("<br>");
                if (!temppayment.CCEMVAppLabel.isEmpty()){
                    mMessage.append("Name:  <b>").append(temppayment.CCEMVAppLabel).append("</b><br>");
                }
                if (!temppayment.CHEQNAME.isEmpty()){
                    mMessage.append("Campaign:  <b>").append(temppayment.CHEQNAME).append("</b><br>");
                }
                if (!temppayment.IDNO.isEmpty()){
                    mMessage.append("wiCode:  <b>").append(temppayment.IDNO).append("</b><br>");
                }
                if (!temppayment.CCSessionID.isEmpty()){
                    mMessage.append("Trans. ID:  <b>").append(temppayment.CCSessionID).append("</b><br>");
                }
                if (!temppayment.CHEQNO.isEmpty()){
                    mMessage.append("Basket ID:  <b>").append(temppayment.CHEQNO).append("</b><br>");
                }
                mMessage.append("VSP Trans. ID:  <b>").append(temppayment.CCTxanID).append("</b><br>");
                // In the Yoyo branch VOUCHAMOUNT is shown as a handling fee and AMOUNT as the
                // amount. In the other branch VOUCHAMOUNT is the amount. Zero values are left out.
                if (temppayment.VOUCHAMOUNT != 0){
                    mMessage.append("Handle Fee:  <b>").append(Utils.formatDecimal(temppayment.VOUCHAMOUNT)).append("</b><br>");
                }
                if (temppayment.AMOUNT != 0){
                    mMessage.append("AMOUNT:  <b>").append(Utils.formatDecimal(temppayment.AMOUNT)).append("</b><br>");
                }
            }else{
                mMessage.append("Pay Code:  <b>").append(temppayment.PAYCODE).append("</b><br>");
                if (!temppayment.VOUCHNAME.isEmpty()){
                    mMessage.append("Name:  <b>").append(temppayment.VOUCHNAME).append("</b><br>");
                }
                if (!temppayment.VOUCHERNO.isEmpty()){
                    mMessage.append("Voucher No:  <b>").append(temppayment.VOUCHERNO).append("</b><br>");
                }
                if (!temppayment.VOUCHEREXPDATE.isEmpty()){
                    mMessage.append("Expiry Date:  <b>").append(temppayment.VOUCHEREXPDATE).append("</b><br>");
                }
                if (!temppayment.VOUCHERBRANCH.isEmpty()){
                    // Falls back to the raw branch code when no branch record is found.
                    SysBranch sysBranch = mDB.getSysBranch(temppayment.CO, temppayment.VOUCHERBRANCH);
                    if (sysBranch != null){
                        mMessage.append("Generated at Branch:  <b>").append(sysBranch.BRName).append("</b><br>");
                    }else{
                        mMessage.append("Generated at Branch:  <b>").append(temppayment.VOUCHERBRANCH).append("</b><br>");
                    }
                }
                if (!temppayment.STATUS.isEmpty()){
                    // Upper-cased so lowercase codes match too. Codes other than P, U, H and R add
                    // no status line.
                    switch (temppayment.STATUS.toUpperCase()){
                        case "P":
                            mMessage.append("Status:  <b>Paid</b><br>");
                            break;
                        case "U":
                            mMessage.append("Status:  <b>Un-Paid</b><br>");
                            break;
                        case "H":
                            mMessage.append("Status:  <b>On Hold</b><br>");
                            break;
                        case "R":
                            mMessage.append("Status:  <b>Reversed</b><br>");
                            break;

                    }
                }
                if (temppayment.VOUCHAMOUNT != 0){
                    mMessage.append("AMOUNT:  <b>").append(Utils.formatDecimal(temppayment.VOUCHAMOUNT)).append("</b><br>");
                }
            }

            final GenesisDialog mQuestion = new GenesisDialog(curActivity, Gravity.CENTER);
            mQuestion.setContentView(R.layout.dialog_payment_view);

            TextView title = mQuestion.findViewById(R.id.title);
            title.setText("Payment");
            ImageButton btnClose = mQuestion.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> mQuestion.dismiss());

            TextView message = mQuestion.findViewById(R.id.message);
            Button btnYes = mQuestion.findViewById(R.id.btnYes);

            message.setText(Utils.fromHtml(mMessage.toString()));

            btnYes.setOnClickListener(view -> {
                try {
                    if (temppayment.CCTerminalID.equalsIgnoreCase("YOYO")){
                        curActivity.dlg.StatusView(true, "Reverse Token...");

                        Observable.fromCallable(() -> {
                            // Key 0 holds the result code and key 1 holds the message. onNext
                            // reads both by these keys.
                            SparseArray<String> results = new SparseArray<>();

                            try {
                                new Date();

                                // CCSessionID is converted to an int before it is sent with the
                                // REVERSE advice.
                                final JsonObject yoyoResult = payUtils.yoyo_Advice("REVERSE", Utils.String2Int(temppayment.CCSessionID), "PAYMENT", temppayment.DOCNO, temppayment.CHEQNO,
                                        curPOSTill.CASHIERID, curDocument.TillNo);

                                if (yoyoResult != null) {
                                    Log.e("Yoyo-RES", yoyoResult.toString());
                                    String replyCode = ObjectJsonUtils.JSON_String(yoyoResult, "CODE");
                                    String replyMessage = ObjectJsonUtils.JSON_String(yoyoResult, "MESSAGE");

                                    StringBuilder responseMessage = new StringBuilder();

                                    String responseCode = ObjectJsonUtils.JSON_String(yoyoResult, "responseCode");
                                    String responseDesc = ObjectJsonUtils.JSON_String(yoyoResult, "responseDesc");

                                    // Any responseCode other than "-1", including an empty one,
                                    // builds the red Code/Message block. That block then makes the
                                    // reversal count as failed unless MESSAGE is present.
                                    if (!responseCode.equalsIgnoreCase("-1")){
                                        responseMessage.append("<br/><b>Code</b><br/><font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(responseCode).append("</i></font><br/><br/><b>Message</b><br/><font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>")
                                                .append(responseDesc).append("</i></font><br/>");
                                    }

                                    JsonObject originalTrx = ObjectJsonUtils.JSON_JSONObject(yoyoResult, "originalTrx");

                                    if (originalTrx != null){
                                        ObjectJsonUtils.JSON_Int(originalTrx, "wiTrxId");
                                    }

                                    ObjectJsonUtils.JSON_Int(yoyoResult, "wiTrxId");
                                    // Precedence of the reply: a non-empty MESSAGE wins with its
                                    // CODE; otherwise any response detail becomes code "YOYO",
                                    // which is not "0" and so shows as an error. "0" / "Token
                                    // Reversed" is reached only when MESSAGE is empty and
                                    // responseCode is "-1".
                                    if (!replyMessage.isEmpty()){
                                        results.append(0, replyCode);
                                        results.append(1, replyMessage);
                                    }else{
                                        if (!responseMessage.toString().isEmpty()){
                                            results.append(0, "YOYO");
                                            results.append(1, responseMessage.toString());
                                        }else{
                                            results.append(0, "0");
                                            results.append(1, "Token Reversed");
                                        }
                                    }
                                }else{
                                    // A null reply from the advice call is reported as code "1",
                                    // so it is never treated as success.
                                    results.append(0, "1");
                                    results.append(1, "Failed to get result from YOYO");
                                }

                            } catch (Exception ex) {
                                // Exceptions are turned into an "EX" result instead of being
                                // thrown. onNext then shows them through the same error path, and
                                // onError is left for stream-level failures.
                                results.append(0, "EX");
                                results.append(1, UserMessage.friendly(ex));
                            }
                            return results;
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Kept so the pending reversal can be disposed together
                                        // with the activity's other subscriptions.
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> results) {
                                        // Hidden first so the status view is cleared whatever the
                                        // result turns out to be.
                                        curActivity.dlg.StatusView(false, "");

                                        try {
                                            String ackCode = Utils.Number_Map_String(results, 0);
                                            String ackMessage = Utils.Number_Map_String(results, 1);

                                            // An empty code means no usable result and is reported
                                            // as an error with whatever message came back.
                                            if (!ackCode.isEmpty()) {
                                                if (ackCode.equalsIgnoreCase("0")) {
                                                    // The local payment row is removed only after the
                                                    // reversal returns code "0". Any other outcome keeps
                                                    // the row so it still matches the Yoyo side.
                                                    DOCDB.deleteDOCPayments(temppayment.RecID);

                                                    // Recomputes the remaining Yoyo total from the
                                                    // stored "WL" payments filtered to "YOYO" after the
                                                    // delete. The local variable shadows the field, so
                                                    // it is copied back explicitly below.
                                                    List<TempPayments> yoyoPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP,curDocument.DocNo, "WL", new String[]{}, new String[]{"YOYO"});

                                                    double total_voucher_yoyo = 0;
                                                    for (TempPayments suspended : yoyoPayments) {
                                                        total_voucher_yoyo += suspended.AMOUNT;
                                                    }
                                                    PayTerminalActivity.this.total_voucher_yoyo = total_voucher_yoyo;

                                                    if (edtYOYO != null){
                                                        edtYOYO.setText(Utils.formatDecimal(total_voucher_yoyo));
                                                    }
                                                    // Dismissing here fires the dismiss listener, which
                                                    // refreshes the voucher table before the Yoyo
                                                    // voucher list is shown again.
                                                    mQuestion.dismiss();
                                                    ShowVouchersYoyo();

                                                } else {
                                                    curActivity.dlg.ErrorDialog(ackMessage);
                                                }
                                            } else {
                                                curActivity.dlg.ErrorDialog(ackMessage);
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
                    }else{
                        // Non-Yoyo payments are deleted locally with no remote call.
                        DOCDB.deleteDOCPayments(temppayment.RecID);
                        mQuestion.dismiss();
                    }
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            // Runs for every dismissal: the close button, a Yoyo reversal that succeeded, and a
            // local delete. The voucher table is therefore refreshed in each case.
            mQuestion.setOnDismissListener(view -> {
                try {
                    RefreshVoucherTable();
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
            });
            mQuestion.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * setTendered runs before a device is chosen. With no card devices nothing happens and no
     * message is shown. With one device it goes straight to CheckCard; with several a picker is
     * shown.
     */
    void ShowCards(String tenderType, EditText myTenderTotal) {
        try {
            setTendered();

            if (!CardDevices.isEmpty()) {
                if (CardDevices.size() > 1){
                    final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog.setContentView(R.layout.dialog_quick_menu);

                    final TextView title = dialog.findViewById(R.id.title);
                    final GridView lstPrinters = dialog.findViewById(R.id.lstEvents);
                    ImageButton btnClose = dialog.findViewById(R.id.btnClose);

                    btnClose.setOnClickListener(view -> dialog.dismiss());
                    final GridSysDeviceAdapter Adapter = new GridSysDeviceAdapter(curActivity, CardDevices);
                    lstPrinters.setAdapter(Adapter);

                    // The balance is read when a device is picked, so it reflects any change made
                    // while the picker was open.
                    lstPrinters.setOnItemClickListener((parent, v, position, id) -> {
                        try {
                            SysCardDevice selectedItem = Adapter.getItem(position);

                            if (selectedItem != null) {
                                dialog.dismiss();
                                CheckCard(total_balance, selectedItem, tenderType, myTenderTotal);
                            } else {
                                curActivity.dlg.ErrorDialog("Invalid Device");
                            }
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                        }
                    });
                    title.setText(Utils.fromHtml("Card <strong>Devices</strong>"));
                    dlg.StatusView(false,"");
                    dialog.show();
                } else {
                    SysCardDevice cardDevice = CardDevices.get(0);
                    //Doing 1 card device. Just pass on to card reader
                    CheckCard(total_balance, cardDevice, tenderType, myTenderTotal);
                }
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    /**
     * The intent flow has no card device or extra reference, so null and an empty string are
     * passed.
     */
    void PickShop2ShopCardIntent(SysTender sysTender, EditText myTenderTotal) {
        CheckShop2Shop("INTENT", total_balance, sysTender, null, myTenderTotal, "");

    }

    /**
     * Routes a tender by a case-insensitive substring of TENDERTYPE. "ss" is tested before "ap",
     * so a type containing both opens the Shop2Shop options. Anything else goes to card devices.
     */
    void ShowTenderForm(SysTender sysTender, EditText myTenderTotal){
        try{
            setTendered();

            if(sysTender.TENDERTYPE.toLowerCase().contains("ss")){
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_shop2shop_options);

                TextView title = dialog.findViewById(R.id.title);
                TextView message = dialog.findViewById(R.id.message);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> dialog.dismiss());

                Button btnQRScan = dialog.findViewById(R.id.btnQRScan);
                Button btnTapPay = dialog.findViewById(R.id.btnTapPay);
                Button btnTapPayIntent = dialog.findViewById(R.id.btnTapPayIntent);
                Button btnRecon = dialog.findViewById(R.id.btnRecon);

                // Each Shop2Shop option is shown only when its system setting is "Y", in any case.
                // With none set, the dialog offers only the close button.
                btnTapPay.setVisibility(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 729).equalsIgnoreCase("Y") ? android.view.View.VISIBLE : android.view.View.GONE);
                btnQRScan.setVisibility(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 730).equalsIgnoreCase("Y") ? android.view.View.VISIBLE : android.view.View.GONE);
                btnRecon.setVisibility(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 731).equalsIgnoreCase("Y") ? android.view.View.VISIBLE : android.view.View.GONE);
                btnTapPayIntent.setVisibility(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 728).equalsIgnoreCase("Y") ? android.view.View.VISIBLE : android.view.View.GONE);

                btnQRScan.setOnClickListener(v -> {
                    // total_balance is read when the button is tapped, not when the dialog is
                    // built.
                    CheckShop2Shop("QR", total_balance, sysTender, null, myTenderTotal,"");
                    dialog.dismiss();
                });

                btnRecon.setOnClickListener(v -> {
                    CheckShop2Shop("RECON", total_balance, sysTender, null, myTenderTotal,"");
                    dialog.dismiss();
                });

                btnTapPay.setOnClickListener(v -> {
                    PickShop2ShopCard(sysTender, myTenderTotal, false);
                    dialog.dismiss();
                });

                btnTapPayIntent.setOnClickListener(v -> {
                    PickShop2ShopCardIntent(sysTender, myTenderTotal);
                    dialog.dismiss();
                });

                // The amount due is rounded to 2 decimals for display only; the unrounded balance
                // is what gets passed on.
                message.setText(Utils.fromHtml("<h1>"
                        + "DUE <b>" + Utils.format2Decimal(Utils.sg_RoundTo(total_balance, 2)) + "</b>"
                        + "</h1>"));
                message.setVisibility(View.VISIBLE);
                title.setText(Utils.fromHtml("<b>"
                        + sysTender.TENDERDESC
                        + "</b>"));
                dialog.show();
            }else if(sysTender.TENDERTYPE.toLowerCase().contains("ap")){
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_addpay_options);

                TextView title = dialog.findViewById(R.id.title);
                TextView message = dialog.findViewById(R.id.message);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> dialog.dismiss());

                Button btnQRScan = dialog.findViewById(R.id.btnQRScan);
                Button btnTapPay = dialog.findViewById(R.id.btnTapPay);
                Button btnRecon = dialog.findViewById(R.id.btnRecon);

                // Tap-to-pay is always shown for AddPay. QR and Recon keep whatever visibility the
                // layout gives them.
                btnTapPay.setVisibility(android.view.View.VISIBLE);

                btnQRScan.setOnClickListener(v -> {
                    CheckAddPay("QR", total_balance, sysTender, null, myTenderTotal);
                    dialog.dismiss();
                });

                btnRecon.setOnClickListener(v -> {
                    CheckAddPay("RECON", total_balance, sysTender, null, myTenderTotal);
                    dialog.dismiss();
                });

                btnTapPay.setOnClickListener(v -> {
                    PickAddPayCard(sysTender, myTenderTotal, false);
                    dialog.dismiss();
                });

                message.setText(Utils.fromHtml("<h1>"
                        + "DUE <b>" + Utils.format2Decimal(Utils.sg_RoundTo(total_balance, 2)) + "</b>"
                        + "</h1>"));
                message.setVisibility(View.VISIBLE);
                title.setText(Utils.fromHtml("<b>"
                        + sysTender.TENDERDESC
                        + "</b>"));
                dialog.show();
            }else{
                // Same device selection as ShowCards, but the tender's own TENDERTYPE is passed as
                // the tender type.
                if (!CardDevices.isEmpty()) {
                    if (CardDevices.size() > 1){
                        final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog.setContentView(R.layout.dialog_quick_menu);

                        final TextView title = dialog.findViewById(R.id.title);
                        final GridView lstPrinters = dialog.findViewById(R.id.lstEvents);
                        ImageButton btnClose = dialog.findViewById(R.id.btnClose);

                        btnClose.setOnClickListener(view -> dialog.dismiss());
                        final GridSysDeviceAdapter Adapter = new GridSysDeviceAdapter(curActivity, CardDevices);
                        lstPrinters.setAdapter(Adapter);

                        lstPrinters.setOnItemClickListener((parent, v, position, id) -> {
                            try {
                                SysCardDevice selectedItem = Adapter.getItem(position);

                                if (selectedItem != null) {
                                    dialog.dismiss();
                                    CheckCard(total_balance, selectedItem, sysTender.TENDERTYPE, myTenderTotal);
                                } else {
                                    curActivity.dlg.ErrorDialog("Invalid Device");
                                }
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                        });
                        title.setText(Utils.fromHtml("Card <strong>Devices</strong>"));
                        dlg.StatusView(false,"");
                        dialog.show();
                    } else {
                        SysCardDevice cardDevice = CardDevices.get(0);
                        //Doing 1 card device. Just pass on to card reader
                        CheckCard(total_balance, cardDevice, sysTender.TENDERTYPE, myTenderTotal);
                    }
                }
            }
        }catch (Exception ex){
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }
}
