package za.co.melsania.standalonetill.views;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.ServerPOSConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class PayTerminalActivity extends MyAppActivity {

    final CompositeDisposable disposables = new CompositeDisposable();
    hubDB mDB;
    documentDB DOCDB;
    PayUtils payUtils;
    ServerPOSConnection serverPOSConnection;
    SysBranch curBranch;
    DOCHeader curDocument;
    String PAY_REF = "";
    double WORKING_AMOUNT;
    EditText WORKING_TenderTotal;
    String WORKING_TENDERTYPE = "";
    private String SHOPCODE = "";
    MyAppActivity curActivity = null;


    protected final ActivityResultLauncher<Intent> launchS2SActivity =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // There are no request codes
                            Intent intentResult = result.getData();
                            if (intentResult == null) {
                                dlg.ErrorDialog("Whoops, No Response Intent...");
                                return;
                            }
                            String S2SCodeResponse = intentResult.getStringExtra("RESPONSE");
                            Log.d("GENESIS-POS", "S2S RESULT: " + S2SCodeResponse);
                            if (S2SCodeResponse == null) {
                                dlg.ErrorDialog("Whoops, No Response..");
                                return;
                            }
                            if (S2SCodeResponse.equalsIgnoreCase("")) {
                                dlg.ErrorDialog("Whoops, No Response Parameters");
                                return;
                            }
                            Log.d("GENESIS-ACTIVITY", "REQUEST DATA: " + S2SCodeResponse);
                            try {
                                JSONObject jData = new JSONObject(S2SCodeResponse);
                                if (!jData.has("TXANID")){
                                    JSONArray jArray = new JSONArray(S2SCodeResponse);
                                    if (jArray.length() > 0){
                                        Log.d("GENESIS-TERMINAL", "JDATA<TXANID> MISSING IN ARRAY");
                                        double totalTendered = 0;
                                        for (int i = 0;i < jArray.length(); i++) {
                                            JSONObject jDataPayment = jArray.getJSONObject(i);
                                            TempPayments curPayment = addPayment(jDataPayment);
                                            if (curPayment == null) continue;
                                            RefreshMethod();
                                            totalTendered += curPayment.AMOUNT;
                                        }
                                        WORKING_TenderTotal.setText(Utils.formatDecimal(totalTendered));//set total tender
                                        setTendered();
                                        RefreshMethod();
                                        Process();
                                    }else{
                                        Log.d("GENESIS-TERMINAL", "RESPONSE JARRAY MISSING.");
                                        dlg.ErrorDialog("Transaction Failed<br>Error: Unable To Extract Transaction Response....");
                                        return;
                                    }
                                }else{
                                    Log.d("GENESIS-TERMINAL", "RESPONSE JSON OBJECT EXISTS");
                                    TempPayments curPayment = addPayment(jData);
                                    if (curPayment == null) return;//failed
                                    RefreshMethod();
                                    WORKING_TenderTotal.setText(Utils.formatDecimal(curPayment.AMOUNT));//set total tender
                                    setTendered();
                                    Process();
                                }

                            } catch (Exception e) {
                                dlg.ErrorDialog("Transaction Failed<br>Error: " + e.getMessage());
                                Toast.makeText(this, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }else{
                            dlg.ErrorDialog("Transaction Failed");
                        }
                    }
            );

    void CheckShop2Shop(String mode, double amount, SysTender sysTender, SysCardDevice cardDevice, EditText myTenderTotal, String resultSource) {
        try{
            if (resultSource.isEmpty()){
                //generate
                if (PAY_REF.isEmpty()){
                    PAY_REF = Utils.createTransactionID();
                }
            }else{
                //use provided
                PAY_REF = resultSource;
            }
            if (PAY_REF.isEmpty()){
                dlg.ErrorDialog("Failed to generate reference");
                return;
            }
            SHOPCODE = GENESIS.CurrentProfile.S2SCODE;
            if (SHOPCODE.isEmpty()) SHOPCODE = Utils.Number_Map_String(GENESIS.SYS_Param, 206);
            if (SHOPCODE.isEmpty()) {
                dlg.ErrorDialog("Whoops, Missing <strong>Shop2Shop</strong> Code.<br><br>Branch Parameter <strong>206</strong>");
                return;
            }
            if (PAY_REF.isEmpty()) {
                dlg.ErrorDialog("Whoops, Failed To Generate Payment Reference");
                return;
            }
            if (mode.equalsIgnoreCase("QR")) {

                this.curActivity.dlg.StatusView(true, "Please wait...");

                Observable<SparseArray<String>> myTerminalIntent = Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    try {
                        result = payUtils.S2S_QRPay(mDB, GENESIS.CurrentProfile.S2SCODE, PAY_REF, amount);
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                        result.put(0, "E-0006");
                        result.put(1, UserMessage.friendly(e));
                        result.put(2, "");
                    }
                    return result;
                });

                myTerminalIntent.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onNext(SparseArray<String> result) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    String sCode = Utils.Number_Map_String(result, 0);
                                    String sMsg = Utils.Number_Map_String(result, 1);
                                    if (sCode.isEmpty()) {
                                        dlg.ErrorDialog(sMsg);
                                        return;
                                    }
                                    if (!sCode.equalsIgnoreCase("0")) {
                                        return;
                                    }
                                    RefreshMethod();
                                    myTenderTotal.setText(Utils.formatDecimal(amount));//set total tender
                                    setTendered();
                                    Process();

                                } catch (Exception ex) {
                                    dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else if (mode.equalsIgnoreCase("RECON")) {
                GenesisDialog SSE_WINDOW_RECON;
                SSE_WINDOW_RECON = new GenesisDialog(curActivity, Gravity.CENTER);
                SSE_WINDOW_RECON.setContentView(R.layout.dialog_input);

                TextView title;
                TextView message;
                ImageButton btnClose;
                Button btnOk;
                TextInputEditText txtInput;
                TextInputLayout vwInput;

                title = SSE_WINDOW_RECON.findViewById(R.id.title);
                message = SSE_WINDOW_RECON.findViewById(R.id.message);
                btnClose = SSE_WINDOW_RECON.findViewById(R.id.btnClose);
                btnOk = SSE_WINDOW_RECON.findViewById(R.id.button);
                txtInput = SSE_WINDOW_RECON.findViewById(R.id.txtInput);
                vwInput = SSE_WINDOW_RECON.findViewById(R.id.vwInput);
                txtInput.setFocusable(false);
                txtInput.setFocusableInTouchMode(false);
                vwInput.setHint("Transaction ID");
                message.setText(Utils.fromHtml("<strong>Please Enter Transaction ID From Shop2Shop</strong>"));
                message.setVisibility(View.VISIBLE);
                btnClose.setOnClickListener(v -> SSE_WINDOW_RECON.dismiss());

                btnOk.setOnClickListener(v -> {
                    try{
                        String transactionID = Objects.requireNonNull(txtInput.getText()).toString();
                        curActivity.dlg.StatusView(true, "Validating Shop2Shop Payment...");

                        Observable<SparseArray<String>> myTerminalIntent = Observable.fromCallable(() -> {
                            SparseArray<String> result = new SparseArray<>();
                            try {
                                JSONArray jsonArray = serverPOSConnection.GetS2SPayment(transactionID, SHOPCODE);

                                if (jsonArray != null && jsonArray.length() > 0) {
                                    double totalAmount = 0;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        { //iterate in results
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            if (jsonObject != null) {
                                                String txanid = ObjectJsonUtils.JSON_String(jsonObject, "TXANID");
                                                String jShopCode = ObjectJsonUtils.JSON_String(jsonObject, "SHOPCODE");
                                                String jStatus = ObjectJsonUtils.JSON_String(jsonObject, "STATUS");
                                                String jStatusReason = ObjectJsonUtils.JSON_String(jsonObject, "STATUS_REASON");
                                                String jReference = ObjectJsonUtils.JSON_String(jsonObject, "REFERENCE");
                                                String jDeviceSerial = ObjectJsonUtils.JSON_String(jsonObject, "DEVICESERIAL");
                                                String jPaidTime = ObjectJsonUtils.JSON_String(jsonObject, "PAYTIME");

                                                String jBaseTXTP = ObjectJsonUtils.JSON_String(jsonObject, "BASE_TXTP");
                                                String jBaseDOCNO = ObjectJsonUtils.JSON_String(jsonObject, "BASE_DOCNO");
                                                String jBaseCo = ObjectJsonUtils.JSON_String(jsonObject, "CO");
                                                String jBaseBranch = ObjectJsonUtils.JSON_String(jsonObject, "BRANCH");
                                                String jBaseTill = ObjectJsonUtils.JSON_String(jsonObject, "TILL");
                                                String jBaseDto = ObjectJsonUtils.JSON_String(jsonObject, "BASE_DTO");
                                                String jBaseDevice = ObjectJsonUtils.JSON_String(jsonObject, "BASE_DEVICE");

                                                if (!jBaseDOCNO.isEmpty()){
                                                    String sMessage = "Transaction Already Processed.<br/>Document Number: <b>" + jBaseDOCNO + "</b>";
                                                    if (!jBaseTXTP.isEmpty()) {
                                                        sMessage += "<br/>Transaction Type: <b>" + jBaseTXTP + "</b>";
                                                    }
                                                    if (!jBaseTill.isEmpty()) {
                                                        sMessage += "<br/>Transaction Till: <b>" + jBaseTill + "</b>";
                                                    }
                                                    if (!jBaseCo.isEmpty()) {
                                                        sMessage += "<br/>Transaction Company Code: <b>" + jBaseCo + "</b>";
                                                    }
                                                    if (!jBaseBranch.isEmpty()) {
                                                        sMessage += "<br/>Transaction Branch Code: <b>" + jBaseBranch + "</b>";
                                                    }
                                                    if (!jBaseDevice.isEmpty()) {
                                                        sMessage += "<br/>Transaction DEVICE: <b>" + jBaseDevice + "</b>";
                                                    }
                                                    if (!jBaseDto.isEmpty()) {
                                                        sMessage += "<br/>Transaction DTO: <b>" + jBaseDto + "</b>";
                                                    }
                                                    result.put(0, "X");
                                                    result.put(1, sMessage);
                                                    return result;
                                                }

                                                Date paidTime = Utils.String2Date("yyyy/MM/dd HH:mm:ss", jPaidTime);
                                                double sAmount = ObjectJsonUtils.JSON_Double(jsonObject, "AMOUNT");
                                                double sFeeAmount = ObjectJsonUtils.JSON_Double(jsonObject, "FEEAMOUNT");

                                                double paidAmount = sAmount + sFeeAmount;

                                                if (paidTime == null) paidTime = new Date();

                                                if (jStatus.equalsIgnoreCase("SUCCEEDED")) {
                                                    int payNo = 0;
                                                    List<TempPayments> colPayments = DOCDB.getDOCPayments(
                                                            curDocument.CO,
                                                            curDocument.BRANCH,
                                                            curDocument.TXTP,
                                                            curDocument.DocNo
                                                    );
                                                    for (TempPayments p : colPayments) {
                                                        //get the latest line number
                                                        payNo = p.LINENO;
                                                    }
                                                    payNo += 1;

                                                    TempPayments payment = new TempPayments();

                                                    payment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                                    payment.CO = curDocument.CO;
                                                    payment.SOURCEBRANCH = curDocument.BRANCH;
                                                    payment.BRANCH = curDocument.BRANCH;
                                                    payment.ACCOUNT = curDocument.Account;
                                                    payment.DOCNO = curDocument.DocNo;
                                                    payment.TILLNO = curDocument.TillNo;
                                                    payment.TXTP = curDocument.TXTP;
                                                    payment.PAYCODE = sysTender.TENDERTYPE;
                                                    payment.LINENO = payNo;
                                                    payment.AMOUNT = Utils.sg_RoundTo(paidAmount, 2);
                                                    payment.CARDNO = "";
                                                    payment.CCEMVTC = "";
                                                    payment.CCEMVAID = "";
                                                    payment.CCEMVAppLabel = "Shop2Shop";
                                                    payment.CCEMVTSI = "";
                                                    payment.CCEMVTVR = "";
                                                    payment.CCPinStatement = "";
                                                    payment.CCTerminalID = jDeviceSerial;
                                                    payment.CCAcceptorID = "";
                                                    payment.CCAuthID = "";
                                                    payment.CCMerchantID = jShopCode;
                                                    payment.CCMerchantRef = jReference;//REF
                                                    if (curBranch != null) payment.CCPOSEntry = curBranch.BRName;//BRANCH NAME
                                                    payment.CCRRN = "";
                                                    payment.CCSessionID = "";
                                                    payment.CCTxanID = Utils.String2Int(txanid);//shopToshop id
                                                    payment.CCUUID = txanid;//shopToshop id

                                                    payment.CARDNO = "";
                                                    payment.CARDBUDGET = 0;
                                                    payment.CARDNAME = "";
                                                    payment.CARDCVC = "";
                                                    payment.CARDEXPDATE = "";
                                                    payment.CARDTYPE = "";
                                                    payment.Response = jStatusReason;
                                                    try {
                                                        payment.TRANDATE = GENESIS.dateFormat.format(paidTime);
                                                        payment.CASHUPDATE = GENESIS.dateFormat.format(paidTime);
                                                        payment.CASHUPTIME = GENESIS.timeFormat.format(paidTime);
                                                    } catch (Exception e) {
                                                        payment.TRANDATE = GENESIS.dateFormat.format(new Date());
                                                    }


                                                    if (DOCDB.updateDOCPayments(payment)) {
                                                        //update Docno
                                                        totalAmount += payment.AMOUNT;
                                                        payUtils.S2S_UpdatePaymentDocno(mDB, GENESIS.CurrentProfile.S2SCODE, payment.CCUUID, curDocument.TXTP, curDocument.DocNo, curDocument.TillNo, curDocument.CO, curDocument.BRANCH, GENESIS.DEVICE_ID);
                                                        Log.d("SSE", "Save Tender: TRUE");
                                                    } else {
                                                        Log.d("SSE", "Save Tender: FALSE");
                                                    }

                                                }
                                            }
                                        }
                                    }
                                    if (totalAmount > 0) {
                                        result.put(0, "0");
                                        result.put(1, "Amount of <strong>" + Utils.formatDecimal(totalAmount) + "</strong> Is Paid!");
                                    } else {
                                        result.put(0, "E-0006");
                                        result.put(1, "Transaction Not Found With ID: " + transactionID);
                                        return result;
                                    }


                                } else {
                                    result.put(0, "E-0006");
                                    result.put(1, "Transaction Not Found With ID: " + transactionID);//json is null or empty
                                }

                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                result.put(0, "E-0006");
                                result.put(1, "Exception: " + e.getMessage());
                            }
                            return result;
                        });

                        myTerminalIntent.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> result) {
                                        curActivity.dlg.StatusView(false, "");
                                        try {
                                            String sCode = Utils.Number_Map_String(result, 0);
                                            String sMsg = Utils.Number_Map_String(result, 1);
                                            if (sCode.equalsIgnoreCase("0")) {
                                                //transaction complete
                                                SSE_WINDOW_RECON.dismiss();


                                                double totalTendered = 0;

                                                List<TempPayments> colPayments = DOCDB.getDOCPayments(
                                                        curDocument.CO,
                                                        curDocument.BRANCH,
                                                        curDocument.TXTP,
                                                        curDocument.DocNo,
                                                        sysTender.TENDERTYPE
                                                );
                                                for (TempPayments p : colPayments) {
                                                    //sum the tendered amounts
                                                    totalTendered += p.AMOUNT;
                                                }

                                                myTenderTotal.setText(Utils.formatDecimal(totalTendered));//set total tender
                                                setTendered();
                                                RefreshMethod();

                                                Process();

                                            } else {
                                                dlg.ErrorDialog(sMsg);
                                            }
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });


                    }catch (Exception ex){
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                    }

                });

                txtInput.setOnClickListener(v -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, txtInput, false, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String sCode = Utils.Number_Map_String(result, 0);
                                String sMsg = Utils.Number_Map_String(result, 1);
                                String sValue = Utils.Number_Map_String(result, 2);
                                if (sCode.equalsIgnoreCase("0")) {
                                    txtInput.setText(sValue);
                                    btnOk.performClick();
                                } else {
                                    dlg.ErrorDialog(sMsg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, UserMessage.friendly(error), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception ex) {
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });

                title.setText(Utils.fromHtml("<b>" + sysTender.TENDERDESC + "</b>"));

                SSE_WINDOW_RECON.show();
            } else if (mode.equalsIgnoreCase("INTENT")) {
                WORKING_TENDERTYPE = sysTender.TENDERTYPE;
                WORKING_AMOUNT = amount;
                WORKING_TenderTotal = myTenderTotal;



                SparseArray<String> payIntentS2S = payUtils.S2S_CardDevice_Intent(GENESIS.CurrentProfile.S2SCODE, PAY_REF, WORKING_AMOUNT, launchS2SActivity);
                String sCode = Utils.Number_Map_String(payIntentS2S, 0);
                String sMsg = Utils.Number_Map_String(payIntentS2S, 1);
                if (sCode.isEmpty()) {
                    curActivity.dlg.ErrorDialog(sMsg);
                    return;
                }
                if (!sCode.equalsIgnoreCase("0")) {
                    curActivity.dlg.ErrorDialog(sMsg);
                    return;
                }

            } else {
                if (cardDevice == null) {
                    dlg.ErrorDialog("Whoops, Terminal Device Missing!");
                    return;
                }

                curActivity.SSE_WINDOW = new GenesisDialog(curActivity, Gravity.CENTER);

                curActivity.SSE_WINDOW.setContentView(za.co.melsania.genesissystems.R.layout.dialog_sse_check);

                TextView title;
                TextView message;
                ImageButton btnClose;
                Button btnPrint;
                Button btnRetransmit;
                ProgressBar vwProgress;

                title = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.title);
                message = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.message);
                btnClose = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
                btnPrint = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.btnPrint);
                btnRetransmit = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.btnRetransmit);
                vwProgress = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.progressBar);

                btnRetransmit.setOnClickListener(v -> {
                    payUtils.CancelNetRequest();
                    validate_S2S_CARD(sysTender, GENESIS.CurrentProfile.S2SCODE, cardDevice, curDocument.DocNo, PAY_REF, amount, myTenderTotal);
                });

                btnClose.setOnClickListener(view -> curActivity.SSE_WINDOW.dismiss());

                curActivity.SSE_WINDOW_Message_timer = curActivity.SSE_WINDOW.findViewById(za.co.melsania.genesissystems.R.id.message_timer);
                curActivity.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);

                message.setText(Utils.fromHtml("<strong>Please Tap/Swipe/Insert Card</strong><br/><h2>"
                        + Utils.format2Decimal(Utils.sg_RoundTo(amount, 2)) + "</h2><br>Terminal: <b>" + cardDevice.DEVICEID + "</b><br>Document No.: <b>" + curDocument.DocNo + "</b>"));
                message.setVisibility(View.VISIBLE);

                btnPrint.setVisibility(View.GONE);

                title.setText(Utils.fromHtml("<b>Shop2Shop</b>"));

                btnPrint.setOnClickListener(view -> {
                });

                curActivity.SSE_WINDOW.setOnDismissListener(dialog -> payUtils.CancelNetRequest());

                curActivity.SSE_WINDOW.setOnShowListener(dialog -> validate_S2S_CARD(sysTender, GENESIS.CurrentProfile.S2SCODE, cardDevice, curDocument.DocNo, PAY_REF, amount, myTenderTotal));
                if (curActivity != null) {
                    if (!curActivity.isDestroyed()) curActivity.SSE_WINDOW.show();
                }
            }
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }

    }

}
