package za.co.melsania.standalonetill.views;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.List;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Payment screen for a till document. pop_wiCode looks up a YOYO wiCode, shows its details, and on
 * Pay redeems it and records the result as a payment line on curDocument.
 */
public class PayTerminalActivity extends MyAppActivity {
    private SQLliteDB myDB;

    private POSTillMaster curPOSTill;


    PayUtils payUtils;
    GenesisDialog dialogYOYO_Token;

    documentDB DOCDB;

    /**
     * Kept in currency units. They are converted to cents only when a redeem request is built.
     */
    private double total_balance = 0.00, total_price = 0.00;
    DOCHeader curDocument;


    /**
     * Holds both the lookup and the redeem subscriptions.
     */
    final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shown as the token dialog title and parsed as HTML.
     */
    String YOYO_PROGRAM_NAME = "";


    /**
     * All status and error dialogs go through this activity, so it must be set before pop_wiCode
     * is called.
     */
    MyAppActivity curActivity = null;

    /**
     * Receives the total of all YOYO payments on the document after a successful redeem.
     */
    private EditText edtYOYO;

    private GenesisDialog yoyoDialog;


    /**
     * Looks up wiCode on the io scheduler and shows the result in a reused dialog. Pay then
     * redeems it in a second background call. Requires curActivity, payUtils, curDocument,
     * curPOSTill, myDB and DOCDB to be set, since all of them are dereferenced without checks.
     */
    void pop_wiCode(int wiCode) {
        try {
            curActivity.dlg.StatusView(true, "getting token info...");

            // Exceptions from the lookup are turned into a response object here rather than an
            // error signal. A failed lookup therefore still reaches onNext and is shown in the
            // dialog.
            Observable<JsonObject> tokenObservable = Observable.fromCallable(() -> {
                try {


                    return payUtils.yoyo_TokenInfo(wiCode, String.valueOf(curDocument.CashUpnumber), curPOSTill.CASHIERID, curDocument.TillNo, curDocument.DocNo);
                } catch (Exception e) {
                    return ObjectJsonUtils.JsonResponseJson("1", e.getMessage());

                }
            });

            // The network call runs on io and the dialog work on the main thread. Both
            // subscriptions go into disposables so they can be cleared together.
            tokenObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull JsonObject jSon) {
                    curActivity.dlg.StatusView(false, "");
                    try {

                        // The dialog and its layout are created once and reused for later wiCodes.
                        // The listeners below are set again on every call, so they always act on
                        // the current wiCode.
                        if (dialogYOYO_Token == null) {
                            dialogYOYO_Token = new GenesisDialog(curActivity, Gravity.CENTER);
                            dialogYOYO_Token.setContentView(R.layout.dialog_yoyo_token);
                        }
                        TextView tvTitle = (TextView) dialogYOYO_Token.findViewById(za.co.melsania.genesissystems.R.id.title);
                        TextView tvMessage = (TextView) dialogYOYO_Token.findViewById(R.id.message);
                        ImageButton imBtnClose = (ImageButton) dialogYOYO_Token.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
                        Button btnPay = (Button) dialogYOYO_Token.findViewById(R.id.button);
                        Button btnCancel = (Button) dialogYOYO_Token.findViewById(R.id.buttonCancel);

                        // Close and Cancel behave the same: popUpYoyo(false, "") and then dismiss.
                        imBtnClose.setOnClickListener(v -> {
                            popUpYoyo(false, "");
                            dialogYOYO_Token.dismiss();
                        });

                        btnCancel.setOnClickListener(v -> {
                            popUpYoyo(false, "");
                            dialogYOYO_Token.dismiss();
                        });

                        // Pay stays hidden unless the vsp block reports at least one redeemable
                        // type (see the check further down).
                        btnPay.setVisibility(View.GONE);
                        tvMessage.setVisibility(View.VISIBLE);

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("<b>wiCode</b><br/>");
                        stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(wiCode).append("</i></font><br/>");

                        if (jSon == null) {
                            stringBuilder.append("<b>Failed to get token information</b>");
                            btnPay.setVisibility(View.GONE);
                        } else {

                            // hasVoucher, hasCoupon and hasWallet are only assigned and read
                            // inside the vsp branch, so they need no default.
                            boolean hasVoucher, hasCoupon, hasWallet, hasGiftCard = false;
                            String responseCode = ObjectJsonUtils.JSON_String(jSon, "responseCode");
                            String responseDesc = ObjectJsonUtils.JSON_String(jSon, "responseDesc");

                            // "-1" is treated as the no-error code. Any other responseCode is
                            // shown in red with its description.
                            if (!responseCode.equalsIgnoreCase("-1")) {
                                stringBuilder.append("<br/><b>Code</b><br/>");
                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(responseCode).append("</i></font><br/>");

                                stringBuilder.append("<br/><b>Message</b><br/>");
                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(responseDesc).append("</i></font><br/>");
                            }

                            // Without a vsp block only the wiCode and any error code are shown,
                            // and Pay stays hidden.
                            JsonObject vspObj = ObjectJsonUtils.JSON_JSONObject(jSon, "vsp");
                            if (vspObj == null) {
                                btnPay.setVisibility(View.GONE);
                            } else {
                                int id = ObjectJsonUtils.JSON_Int(vspObj, "id");
                                String name = ObjectJsonUtils.JSON_String(vspObj, "name");
                                // Each flag is true only for a case-insensitive "true". Any other
                                // value, including an empty one, counts as false.
                                hasVoucher = ObjectJsonUtils.JSON_String(vspObj, "hasVoucher").equalsIgnoreCase("true");
                                hasCoupon = ObjectJsonUtils.JSON_String(vspObj, "hasCoupon").equalsIgnoreCase("true");
                                hasWallet = ObjectJsonUtils.JSON_String(vspObj, "hasWallet").equalsIgnoreCase("true");
                                hasGiftCard = ObjectJsonUtils.JSON_String(vspObj, "hasGiftCard").equalsIgnoreCase("true");


                                if (!name.isEmpty()) {
                                    stringBuilder.append("<br/><b>Name</b><br/>");
                                    stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(name).append("</i></font><br/>");
                                }

                                JsonObject couponsObj = ObjectJsonUtils.JSON_JSONObject(vspObj, "coupons");
                                if (couponsObj != null) {
                                    JsonArray couponObjArray = ObjectJsonUtils.JSON_JSONArray(couponsObj, "coupon");
                                    for (int i = 0; i < couponObjArray.size(); i++) {
                                        JsonObject couponObj = couponObjArray.get(i).getAsJsonObject();
                                        if (couponObj != null) {
                                            String couponName = ObjectJsonUtils.JSON_String(couponObj, "name");
                                            int discount = ObjectJsonUtils.JSON_Int(couponObj, "discount");

                                            if (!couponName.isEmpty()) {
                                                stringBuilder.append("<br/><b>Campaign</b><br/>");
                                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(couponName).append("</i></font><br/>");
                                            }
                                            if (discount > 0) {
                                                stringBuilder.append("<br/><b>Discount</b><br/>");
                                                // Discounts arrive in cents, e.g. 1250 is shown as
                                                // 12.50. Zero or negative discounts are not shown.
                                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(Utils.format2Decimal(discount / 100.00)).append("</i></font><br/>");

                                            }

                                            JsonArray couponProducts = ObjectJsonUtils.JSON_JSONArray(couponObj, "product");
                                            StringBuilder SKUs = new StringBuilder();
                                            for (int p = 0; p < couponProducts.size(); p++) {
                                                JsonObject couponProduct = couponProducts.get(p).getAsJsonObject();
                                                if (couponProduct != null) {
                                                    String skuCode = ObjectJsonUtils.JSON_String(couponProduct, "id");
                                                    if (!skuCode.isEmpty()) {
                                                        // The separator goes in only before the second and
                                                        // later SKUs, giving "A, B, C" with no leading
                                                        // comma.
                                                        if (!SKUs.toString().isEmpty()) SKUs.append(", ");
                                                        SKUs.append(skuCode);
                                                    }
                                                }
                                            }

                                            if (!SKUs.toString().isEmpty()) {
                                                stringBuilder.append("<br/><b>Applicable SKUs</b><br/>");
                                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(SKUs).append("</i></font><br/>");
                                            }

                                        }
                                    }
                                }

                                JsonObject balancesObj = ObjectJsonUtils.JSON_JSONObject(vspObj, "balances");
                                if (balancesObj != null) {
                                    JsonArray balanceObjArray = ObjectJsonUtils.JSON_JSONArray(balancesObj, "balance");

                                    for (int i = 0; i < balanceObjArray.size(); i++) {
                                        JsonObject balanceObj = balanceObjArray.get(i).getAsJsonObject();
                                        if (balanceObj != null) {
                                            String campaignName = ObjectJsonUtils.JSON_String(balanceObj, "name");
                                            String type = ObjectJsonUtils.JSON_String(balanceObj, "type");
                                            int value = ObjectJsonUtils.JSON_Int(balanceObj, "value");

                                            if (!campaignName.isEmpty()) {
                                                stringBuilder.append("<br/><b>Campaign</b><br/>");
                                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(campaignName).append("</i></font><br/>");
                                            }
                                            if (value > 0) {
                                                // Only CENT-type balances show a value, converted
                                                // from cents the same way as discounts. Other types
                                                // show just the campaign name and SKUs.
                                                if (type.equalsIgnoreCase("CENT")) {
                                                    stringBuilder.append("<br/><b>Value</b><br/>");
                                                    stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(Utils.format2Decimal(value / 100.00)).append("</i></font><br/>");
                                                }
                                            }

                                            JsonArray couponProducts = ObjectJsonUtils.JSON_JSONArray(balanceObj, "product");
                                            StringBuilder SKUs = new StringBuilder();
                                            for (int p = 0; p < couponProducts.size(); p++) {
                                                JsonObject couponProduct = couponProducts.get(p).getAsJsonObject();
                                                if (couponProduct != null) {
                                                    String skuCode = ObjectJsonUtils.JSON_String(couponProduct, "id");
                                                    if (!skuCode.isEmpty()) {
                                                        if (!SKUs.toString().isEmpty())
                                                            SKUs.append(", ");
                                                        SKUs.append(skuCode);
                                                    }
                                                }
                                            }

                                            if (!SKUs.toString().isEmpty()) {
                                                stringBuilder.append("<br/><b>Applicable SKUs</b><br/>");
                                                stringBuilder.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorGreen)).append("'><i>").append(SKUs).append("</i></font><br/>");
                                            }

                                        }
                                    }
                                }

                                // Pay is offered only when at least one of the four flags is true.
                                if (!hasVoucher && !hasCoupon && !hasWallet && !hasGiftCard) {
                                    btnPay.setVisibility(View.GONE);
                                } else {
                                    btnPay.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                        tvMessage.setText(Utils.fromHtml(stringBuilder.toString()));
                        // The handler is attached even when Pay is hidden, so it must not assume
                        // the vsp checks passed.
                        btnPay.setOnClickListener(v -> {
                            try {
                                // The token dialog is closed before redeeming because the same
                                // instance is shown again on the next lookup.
                                dialogYOYO_Token.dismiss();

                                curActivity.dlg.StatusView(true, "Redeeming...");
                                // Result shape: key 0 holds a code and key 1 a message. "0" means
                                // a payment was saved. "1", "EX", "YOYO" or the server's CODE mean
                                // something failed. An empty code is still treated as an error.
                                Observable<SparseArray<String>> Y_Redeem = Observable.fromCallable(() -> {
                                    SparseArray<String> sparse = new SparseArray<>();
                                    try {

                                        final Date _date = new Date();

                                        // YOYO amounts are in cents
                                        int _total_balance = (int) Math.round(Utils.sg_RoundTo(total_balance, 2) * 100);
                                        // Rounding before the cast matters. 0.29 * 100 is
                                        // 28.999999999999996 in double, which a plain int cast
                                        // would make 28, while Math.round gives 29.
                                        int _total_price = (int) Math.round(Utils.sg_RoundTo(total_price, 2) * 100);

                                        // The current trolley lines are sent with the redeem call
                                        // together with both cent totals.
                                        List<TrolleyItem> trolleyItems = myDB.getTrolleyItems("DESC", false);
                                        JsonObject responseObj = payUtils.yoyo_TokenRedeem(wiCode, String.valueOf(curDocument.CashUpnumber), curPOSTill.CASHIERID, curDocument.TillNo, curDocument.DocNo, trolleyItems,  _total_balance, _total_price);

                                        if (responseObj == null) {
                                            sparse.append(0, "1");
                                            sparse.append(1, "Failed to get result from YOYO");
                                        } else {
                                            Log.e("Yoyo-RES", responseObj.toString());

                                            String fn_code = ObjectJsonUtils.JSON_String(responseObj, "CODE");
                                            String fn_message = ObjectJsonUtils.JSON_String(responseObj, "MESSAGE");
                                            StringBuilder data = new StringBuilder();


                                            String responseCode = ObjectJsonUtils.JSON_String(responseObj, "responseCode");
                                            String responseDesc = ObjectJsonUtils.JSON_String(responseObj, "responseDesc");
                                            // The same "-1" rule as the lookup. Any other code is
                                            // collected into data, and that blocks the payment
                                            // from being saved below.
                                            if (!responseCode.equalsIgnoreCase("-1")) {
                                                data.append("<br/><b>Code</b><br/>");
                                                data.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(responseCode).append("</i></font><br/>");

                                                data.append("<br/><b>Message</b><br/>");
                                                data.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(responseDesc).append("</i></font><br/>");
                                            }

                                            JsonObject storeTrxDetailsObj = ObjectJsonUtils.JSON_JSONObject(responseObj, "storeTrxDetails");
                                            // With no storeTrxDetails block, both values fall back
                                            // to empty strings that are stored in the payment line
                                            // as they are.
                                            String YOYO_cashierName = (storeTrxDetailsObj != null) ? ObjectJsonUtils.JSON_String(storeTrxDetailsObj, "basketId") : "";
                                            String YOYO_storeNumber = (storeTrxDetailsObj != null) ? ObjectJsonUtils.JSON_String(storeTrxDetailsObj, "retailerId") : "";

                                            JsonObject responseVspObj = ObjectJsonUtils.JSON_JSONObject(responseObj, "vsp");
                                            String YOYOVspName = "";
                                            String YOYOVspRef = "";
                                            int YOYOVspTrxId = 0;
                                            if (responseVspObj != null) {
                                                YOYOVspName = ObjectJsonUtils.JSON_String(responseVspObj, "name");
                                                YOYOVspRef = ObjectJsonUtils.JSON_String(responseVspObj, "vspRef");
                                                YOYOVspTrxId = ObjectJsonUtils.JSON_Int(responseVspObj, "trxId");


                                                String vspResponseCode = ObjectJsonUtils.JSON_String(responseVspObj, "responseCode");
                                                String vspResponseDesc = ObjectJsonUtils.JSON_String(responseVspObj, "responseDesc");
                                                // A VSP code is reported only when present and not
                                                // "-1". An empty code adds nothing.
                                                if (!vspResponseCode.isEmpty()) {
                                                    if (!vspResponseCode.equalsIgnoreCase("-1")) {
                                                        data.append("<br/><b>VSP Code</b><br/>");
                                                        data.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(vspResponseCode).append("</i></font><br/>");

                                                        data.append("<br/><b>VSP Message</b><br/>");
                                                        data.append("<font color='").append(Utils.getColorHex(curActivity, R.color.colorRed)).append("'><i>").append(vspResponseDesc).append("</i></font><br/>");
                                                    }
                                                }
                                            }

                                            JsonArray discountObjs = ObjectJsonUtils.JSON_JSONArray(responseObj, "discount");
                                            StringBuilder YOYOdiscounts = new StringBuilder();
                                            // Names are joined with ", ", e.g. "A, B". Entries
                                            // that are not JSON objects are not filtered here.
                                            for (int z = 0; z < discountObjs.size(); z++) {
                                                JsonObject discountObj = discountObjs.get(z).getAsJsonObject();
                                                if (discountObj != null) {
                                                    if (!YOYOdiscounts.toString().isEmpty())
                                                        YOYOdiscounts.append(", ");
                                                    YOYOdiscounts.append(ObjectJsonUtils.JSON_String(discountObj, "name"));
                                                }
                                            }

                                            JsonArray giftVouchers = ObjectJsonUtils.JSON_JSONArray(responseObj, "redemptions");
                                            StringBuilder Y_giftVouchers = new StringBuilder();
                                            for (int z = 0; z < giftVouchers.size(); z++) {
                                                JsonObject voucher = giftVouchers.get(z).getAsJsonObject();
                                                if (voucher != null) {
                                                    if (!Y_giftVouchers.toString().isEmpty())
                                                        Y_giftVouchers.append(", ");
                                                    Y_giftVouchers.append(ObjectJsonUtils.JSON_String(voucher, "name"));
                                                }
                                            }

                                            int YOYOWITrxId = ObjectJsonUtils.JSON_Int(responseObj, "wiTrxId");
                                            int YOYOTotalAmountProcessed = ObjectJsonUtils.JSON_Int(responseObj, "totalAmountProcessed");
                                            int YOYOAmountToSettle = ObjectJsonUtils.JSON_Int(responseObj, "amountToSettle");

                                            // Cents become currency units, e.g. 1500 gives 15.00.
                                            // Zero or negative values give 0.00.
                                            double YOYOTotalAmountProcessed_dbl = (YOYOTotalAmountProcessed > 0) ? Utils.sg_RoundTo((YOYOTotalAmountProcessed / 100.00), 2) : 0.00;
                                            double YOYOAmountToSettle_dbl = (YOYOAmountToSettle > 0) ? Utils.sg_RoundTo((YOYOAmountToSettle / 100.00), 2) : 0.00;


                                            // Order of precedence: a server MESSAGE wins first,
                                            // then any YOYO or VSP error text. Only when neither
                                            // is present is a payment written, and then only if
                                            // something was actually processed.
                                            if (!fn_message.isEmpty()) {
                                                sparse.append(0, fn_code);
                                                sparse.append(1, fn_message);
                                            } else if (!data.toString().isEmpty()) {
                                                sparse.append(0, "YOYO");
                                                sparse.append(1, data.toString());
                                            } else {
                                                if (YOYOTotalAmountProcessed_dbl > 0.00) {
                                                    int lineNumber = 0;
                                                    for (TempPayments tmp1 : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                                                        lineNumber = tmp1.LINENO;
                                                    }
                                                    lineNumber = lineNumber + 1;


                                                    TempPayments obj = new TempPayments();
                                                    obj.AMOUNT = YOYOTotalAmountProcessed_dbl;
                                                    obj.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                                    obj.CO = curDocument.CO;
                                                    obj.SOURCEBRANCH = curDocument.BRANCH;
                                                    obj.BRANCH = curDocument.BRANCH;
                                                    obj.ACCOUNT = curDocument.Account;
                                                    obj.DOCNO = curDocument.DocNo;
                                                    obj.TILLNO = curDocument.TillNo;
                                                    obj.TXTP = curDocument.TXTP;
                                                    // The success handler totals YOYO payments by
                                                    // PAYCODE "WL" and CCTerminalID "YOYO". Changing
                                                    // either value drops this line from that total.
                                                    obj.PAYCODE = "WL";
                                                    obj.CCTerminalID = "YOYO";
                                                    obj.CCMerchantRef = String.valueOf(wiCode);
                                                    obj.IDNO = String.valueOf(wiCode);
                                                    obj.CCTxanID = YOYOVspTrxId;
                                                    obj.CCSessionID = String.valueOf(YOYOWITrxId);
                                                    // The cheque fields are reused to hold the YOYO
                                                    // basket, VSP reference and retailer values.
                                                    obj.CHEQNO = YOYO_cashierName;
                                                    obj.CHEQBANK = YOYOVspRef;
                                                    obj.CHEQACCNO = YOYO_storeNumber;
                                                    // VOUCHAMOUNT holds amountToSettle, while AMOUNT
                                                    // holds totalAmountProcessed. The two can differ.
                                                    obj.VOUCHAMOUNT = YOYOAmountToSettle_dbl;
                                                    obj.CCEMVAppLabel = YOYOVspName;
                                                    // Discount names take priority over redemption
                                                    // names. If both are empty, CHEQNAME is left unset.
                                                    if (!YOYOdiscounts.toString().isEmpty()) {
                                                        obj.CHEQNAME = YOYOdiscounts.toString();
                                                    } else if (!Y_giftVouchers.toString().isEmpty()) {
                                                        obj.CHEQNAME = Y_giftVouchers.toString();
                                                    }
                                                    obj.LINENO = lineNumber;
                                                    // The raw redeem response is kept with the payment
                                                    // line.
                                                    obj.Response = responseObj.toString();

                                                    if (DOCDB.updateDOCPayments(obj)) {
                                                        sparse.append(0, "0");
                                                        sparse.append(1, "Done");

                                                        try {
                                                            // Printing must run on the UI thread because this
                                                            // callable runs on io. Print failures are only
                                                            // logged and do not change the "0" result, since the
                                                            // payment is already saved.
                                                            runOnUiThread(() -> {
                                                                try {
                                                                    PrintingPayments(curDocument, obj, "", "");
                                                                } catch (Exception e) {
                                                                    Log.e("GENESIS-SYSTEMS", "Error", e);

                                                                }
                                                            });
                                                        } catch (Exception e1) {
                                                            Log.e("GENESIS-SYSTEMS", "Error", e1);

                                                        }

                                                    } else {
                                                        // "EX" covers both a failed save and an exception,
                                                        // so the user sees the message text to tell them
                                                        // apart.
                                                        sparse.append(0, "EX");
                                                        sparse.append(1, "Failed To Save Payment Transaction");
                                                    }
                                                } else {
                                                    sparse.append(0, "1");
                                                    sparse.append(1, "Nothing Redeemed");
                                                }
                                            }
                                        }


                                    } catch (Exception e) {
                                        // Any exception becomes an "EX" result rather than an
                                        // error signal, so onError is normally not reached for
                                        // redeem failures.
                                        sparse.append(0, "EX");
                                        sparse.append(1, UserMessage.friendly(e));

                                    }

                                    return sparse;
                                });
                                Y_Redeem = Y_Redeem.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                                Y_Redeem.subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> resp) {
                                        curActivity.dlg.StatusView(false, "");
                                        try {


                                            String code = Utils.Number_Map_String(resp, 0);
                                            String msg = Utils.Number_Map_String(resp, 1);

                                            // A result with an empty code (for example a server
                                            // MESSAGE without a CODE) is shown as an error.
                                            if (code.isEmpty()) {
                                                curActivity.dlg.ErrorDialog(msg);
                                            } else if (code.equalsIgnoreCase("0")) {

                                                try {
                                                    // Sums every YOYO wallet payment on the document,
                                                    // not just this one. For example, earlier
                                                    // redemptions of 10.00 and 5.50 put 15.50 in
                                                    // edtYOYO.
                                                    double temp_y_total = 0;

                                                    List<TempPayments> list = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo,  "WL");
                                                    for (TempPayments item : list) {
                                                        if (item.CCTerminalID.equalsIgnoreCase("YOYO")) {
                                                            temp_y_total += item.AMOUNT;
                                                        }
                                                    }

                                                    edtYOYO.setText(Utils.formatDecimal(temp_y_total));
                                                    // The other YOYO dialog is closed only if it is
                                                    // open. It may never have been created.
                                                    if (yoyoDialog != null && yoyoDialog.isShowing()) yoyoDialog.dismiss();

                                                    // These run after edtYOYO holds the new YOYO total.
                                                    setTendered();
                                                    RefreshMethod();
                                                    Process();

                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);

                                                }
                                            } else {
                                                curActivity.dlg.ErrorDialog(msg);
                                            }

                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }

                                    }

                                    @Override
                                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });

                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }

                        });
                        // The title is rendered as HTML. With the default empty program name the
                        // title is blank.
                        tvTitle.setText(Utils.fromHtml(YOYO_PROGRAM_NAME));


                        dialogYOYO_Token.show();

                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

                // Reached when yoyo_TokenInfo returns null, because RxJava 3 signals an error for
                // a null from fromCallable. Thrown exceptions were already converted into a
                // response.
                @Override
                public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            // Only catches failures while building the chain. Errors during the lookup arrive
            // asynchronously in onError.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }


}
