package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.util.SparseArray;
import android.widget.EditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;

public class PayTerminalActivity extends MyAppActivity {
    boolean WIZZIT_ACTIVE = false;
    MyAppActivity curActivity = null;
    private LOCAL_SESSION session;
    hubDB mDB;
    DOCHeader curDocument;
    documentDB DOCDB;
    final CompositeDisposable disposables = new CompositeDisposable();

    private void CheckCard(final double dueAmount,final SysCardDevice sysCardDevice,final String sCurTender,final EditText editBox) {
        if((sysCardDevice.ISSUER.equalsIgnoreCase("WIZZIT"))&&(WIZZIT_ACTIVE)) {
            // CHECK CARD
            ShowWizzit(sysCardDevice,sCurTender);
            return;
        }

        curActivity.dlg.StatusView(true,"Please Wait...");

        Observable.fromCallable(() -> {
            SparseArray<String> responseArray = new SparseArray<>();
            JSONObject jObjPost;
            JSONObject jObjResponse = null;
            String curDate = GENESIS.dateFormat.format(new Date());
            String sRequestId = "";
            String sPOSID = "";
            String sSTOREID = "";
            String sDescription = "";
            int nTimeOut = Utils.String2Int(Utils.Number_Map_String(GENESIS.BR_Param, 124));
            if (nTimeOut == 0) {
                nTimeOut = 70;
            }

            SysTender curTender = mDB.getSysTender(session.CO,sCurTender);
            // AMOUNT IN CENTS
            int nAmount = (int) Math.round((dueAmount) * 100d);

            switch (sysCardDevice.ISSUER) {
                case "TJ": {

                    // CHECK SETTINGS
                    String sHostAddress = sysCardDevice.HOSTADDRESS;
                    if (sHostAddress.isEmpty()) {
                        sHostAddress = Utils.Number_Map_String(GENESIS.BR_Param, 144);
                    }

                    sSTOREID = Utils.Number_Map_String(GENESIS.BR_Param, 145); // TJ STORE ID
                    sPOSID = sysCardDevice.DEVICEID;

                    if (sHostAddress.isEmpty()) {
                        responseArray.put(0, "E-0006");
                        responseArray.put(1, "Failed To Find Host Address For The Card Device!!");
                        responseArray.put(2, "");
                        responseArray.put(3, "");
                        responseArray.put(4, "");


                        return responseArray;
                    }

                    if (!Utils.isNetworkConnected(curActivity)) {
                        responseArray.put(0, "E-0006");
                        responseArray.put(1, "NO NETWORK CONNECTION FOUND!!");
                        responseArray.put(2, "");
                        responseArray.put(3, "");
                        responseArray.put(4, "");
                        return responseArray;
                    }

                    int nLineNo = 0;
                    for (TempPayments iPayment : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                        nLineNo = iPayment.LINENO;
                    }

                    nLineNo = nLineNo + 1;
                    TempPayments CurPayment = new TempPayments();
                    CurPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                    CurPayment.CASHUPDATE = GENESIS.dateFormat.format(new Date());
                    CurPayment.CASHUPTIME = GENESIS.timeFormat.format(new Date());
                    CurPayment.CO = curDocument.CO;
                    CurPayment.SOURCEBRANCH = curDocument.BRANCH;
                    CurPayment.BRANCH = curDocument.BRANCH;
                    CurPayment.ACCOUNT = curDocument.Account;
                    CurPayment.DOCNO = curDocument.DocNo;
                    CurPayment.TILLNO = curDocument.TillNo;
                    CurPayment.TXTP = curDocument.TXTP;
                    CurPayment.PAYCODE = sCurTender;
                    CurPayment.TRANDATE = curDate;
                    CurPayment.LINENO = nLineNo;
                    ////////////////////////////////////////////////////////////////
                    // CAPTURE CARD DETAILS
                    final String sURL = sHostAddress + "/card";
                    String sTxType = "10";
                    if (curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                        sTxType = "20";
                    }
                    // NEW REQUEST ID
                    sRequestId = mDB.GenerateDocNo(session.CO, session.BRANCH, "POSRRN","POS");
                    sRequestId = Utils.FullSizeString(sRequestId, "0", 10);

                    if (sRequestId.equalsIgnoreCase("0") || sRequestId.isEmpty()) {
                        // ERROR
                        responseArray.put(0, "E-0006");
                        responseArray.put(1, "No Transaction ID Numbers Defined [POSRRN]");
                        responseArray.put(2, "");
                        responseArray.put(3, "");
                        responseArray.put(4, "");


                        return responseArray;
                    }

                    byte[] trnNoBytes = sRequestId.getBytes();
                    UUID trnUUID = UUID.nameUUIDFromBytes(trnNoBytes);

                    jObjPost = new JSONObject();
                    jObjPost.put("tran", sTxType);
                    jObjPost.put("store", sSTOREID);
                    jObjPost.put("chain", "");
                    jObjPost.put("pos", sPOSID);
                    jObjPost.put("reference", trnUUID);
                    jObjPost.put("amount", nAmount);
                    OkHttpClient client = Utils.getUnsafeOkHttpClient(nTimeOut);
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody body = RequestBody.create(JSON, jObjPost.toString());
                    Request request = new Request.Builder().url(sURL).post(body).build();
                    String strResponseBody = "";
                    try {
                        if (curTender != null) {
                            if (((curTender.TENDERDESC != null)) && (!curTender.TENDERDESC.isEmpty())) {
                                dlg.publishStatus("<h3>Please Insert/Swipe " + curTender.TENDERDESC + "...</h3>", nTimeOut);
                            } else {
                                dlg.publishStatus("<h3>Please Insert/Swipe Card...</h3>", nTimeOut);
                            }

                        } else {
                            dlg.publishStatus("<h3>Please Insert/Swipe Card...</h3>", nTimeOut);
                        }

                        Response response = client.newCall(request).execute();
                        dlg.publishStatus("Getting Transaction Details...");
                        strResponseBody = Objects.requireNonNull(response.body()).string();
                        mDB.createAPILogs("TJ", "TJ CARD", sURL, jObjPost.toString(), strResponseBody);

                        if (!strResponseBody.isEmpty()) {
                            try {
                                jObjResponse = new JSONObject(strResponseBody);
                            } catch (Throwable e) {
                                try {
                                    jObjResponse = new JSONObject("{\"CODE\": \"13.3\"," +
                                            "\"MESSAGE\": \"JSON ERROR: <br>" + e.getMessage() + "\"}");
                                } catch (Throwable e1) {
                                    // the response stays empty
                                }
                            }
                        } else {
                            try {
                                jObjResponse = new JSONObject("{\"CODE\": " +
                                        "\"13.4\",\"MESSAGE\": \"Empty HTTP Response\"}");
                            } catch (Throwable e) {
                                // the response stays empty
                            }
                        }

                    } catch (IOException e) {
                        jObjResponse = new JSONObject("{\"CODE\": " +
                                "\"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + e.getMessage() + "\"}");
                    }

                    String sCode = ObjectJsonUtils.JSON_String(jObjResponse, "CODE");
                    String sMessage = ObjectJsonUtils.JSON_String(jObjResponse, "MESSAGE");

                    if ((sCode.equalsIgnoreCase("0")) || (sCode.isEmpty())) {
                        JSONObject jsonResult = ObjectJsonUtils.JSON_JSONObject(jObjResponse, "Result");

                        if (jsonResult != null) {
                            sCode = ObjectJsonUtils.JSON_String(jsonResult, "Code");
                            sDescription = ObjectJsonUtils.JSON_String(jsonResult, "Description");

                            responseArray.put(0, sCode);
                            responseArray.put(1, sDescription);
                            responseArray.put(2, "");
                            responseArray.put(3, "");
                        } else {
                            sCode = ObjectJsonUtils.JSON_String(jObjResponse, "response_code");
                            sDescription = ObjectJsonUtils.JSON_String(jObjResponse, "response_text");

                            String reference = ObjectJsonUtils.JSON_String(jObjResponse, "reference");
                            String sRRN = ObjectJsonUtils.JSON_String(jObjResponse, "rrn");
                            String sCardNo = ObjectJsonUtils.JSON_String(jObjResponse, "card");
                            String Acc_Type = ObjectJsonUtils.JSON_String(jObjResponse, "acc_type");
                            String CardName = ObjectJsonUtils.JSON_String(jObjResponse, "card_name");
                            String POSEntryMode = ObjectJsonUtils.JSON_String(jObjResponse, "card_entry");
                            String PinStatement = ObjectJsonUtils.JSON_String(jObjResponse, "pin_statement");
                            String Cryptogram = ObjectJsonUtils.JSON_String(jObjResponse, "cryptogram_type");

                            String CCEMVAppLabel = ObjectJsonUtils.JSON_String(jObjResponse, "apl");
                            String CCEMVTSI = ObjectJsonUtils.JSON_String(jObjResponse, "tsi");
                            String CCEMVTVR = ObjectJsonUtils.JSON_String(jObjResponse, "tvr");
                            String CCEMVAID = ObjectJsonUtils.JSON_String(jObjResponse, "aid");
                            String Signature = ObjectJsonUtils.JSON_String(jObjResponse, "sign");

                            double dbAmount = Utils.sg_RoundTo(Utils.String2Float(ObjectJsonUtils.JSON_String(jObjResponse, "amount")) / 100f, 2);

                            CurPayment.AMOUNT = dbAmount;
                            CurPayment.CCMerchantID = sSTOREID;
                            CurPayment.CCTerminalID = sPOSID;
                            CurPayment.CCEMVAppLabel = CCEMVAppLabel;
                            CurPayment.CCPinStatement = PinStatement;
                            CurPayment.CCMerchantRef = reference;
                            CurPayment.CARDNO = sCardNo;
                            CurPayment.CARDNAME = CardName;
                            CurPayment.CARDTYPE = Acc_Type;
                            CurPayment.CCPOSEntry = POSEntryMode;
                            CurPayment.CCRRN = sRRN;
                            CurPayment.CCEMVTSI = CCEMVTSI;
                            CurPayment.CCEMVTVR = CCEMVTVR;
                            CurPayment.CCEMVAID = CCEMVAID;
                            CurPayment.CCEMVTC = Cryptogram;
                            CurPayment.Signature = Signature;
                            if (jObjResponse != null) {
                                CurPayment.Response = jObjResponse.toString();
                            }
                        }
                    } else {
                        sDescription = sMessage;

                        responseArray.put(0, sCode);
                        responseArray.put(1, sDescription);
                        responseArray.put(2, "");
                        responseArray.put(3, "");
                        responseArray.put(4, "");

                        // reverse
                        try {
                            dlg.publishStatus("VOID Transaction...");
                            // NEW REQUEST ID
                            String sReversalRequestId = mDB.GenerateDocNo(session.CO, session.BRANCH, "POSRRN","POS");
                            byte[] rTrnNoBytes = sReversalRequestId.getBytes();
                            UUID rTrnUUID = UUID.nameUUIDFromBytes(rTrnNoBytes);
                            JSONObject rjObjPost = new JSONObject();
                            rjObjPost.put("reference", rTrnUUID);
                            rjObjPost.put("original_reference", trnUUID);
                            OkHttpClient rclient = Utils.getUnsafeOkHttpClient(nTimeOut);
                            RequestBody rbody = RequestBody.create(JSON, rjObjPost.toString());
                            Request rrequest = new Request.Builder().url(sHostAddress + "/reverse").post(rbody).build();
                            String rResponse = Objects.requireNonNull(rclient.newCall(rrequest).execute().body()).string();
                            mDB.createAPILogs("TJ", "TJ VOID", sHostAddress + "/reverse", rjObjPost.toString(), rResponse);
                        } catch (Exception e) {
                            Log.e("POS-TILL", "Error", e);
                        }


                        return responseArray;
                    }

                    ////////////////////////////////////////////////////////////////

                    if (((sCode.equalsIgnoreCase("XXX1")))) {
                        // FAILED
                        responseArray.put(0, "E-0006");
                        responseArray.put(1, "Failed To Connect To Card Device!!<br>" + sHostAddress);
                        responseArray.put(2, sCode);
                        responseArray.put(3, sDescription);
                        responseArray.put(4, "");

                        // reverse
                        try {
                            dlg.publishStatus("VOID Transaction...");
                            // NEW REQUEST ID
                            String sReversalRequestId = mDB.GenerateDocNo(session.CO, session.BRANCH, "POSRRN","POS");
                            byte[] rTrnNoBytes = sReversalRequestId.getBytes();
                            UUID rTrnUUID = UUID.nameUUIDFromBytes(rTrnNoBytes);
                            JSONObject rjObjPost = new JSONObject();
                            rjObjPost.put("reference", rTrnUUID);
                            rjObjPost.put("original_reference", trnUUID);
                            OkHttpClient rclient = Utils.getUnsafeOkHttpClient(nTimeOut);
                            RequestBody rbody = RequestBody.create(JSON, rjObjPost.toString());
                            Request rrequest = new Request.Builder().url(sHostAddress + "/reverse").post(rbody).build();
                            String rResponse = Objects.requireNonNull(rclient.newCall(rrequest).execute().body()).string();
                            mDB.createAPILogs("TJ", "TJ VOID", sHostAddress + "/reverse", rjObjPost.toString(), rResponse);
                        } catch (Exception e) {
                            Log.e("POS-TILL", "Error", e);
                        }
                    } else {
                        if (!((sCode.equalsIgnoreCase("0"))
                                || (sCode.equalsIgnoreCase("00")))) {
                            String sErr = "";
                            switch (sCode.toUpperCase()) {
                                case "-1":
                                case "1":
                                    sErr = "<b>What Can Be The Problem?</b><br>*There was no reply from the card holders issuer.<br>*Request was not processed within an expected time period.";
                                    break;
                                case "-9":
                                case "9":
                                    sErr = "<b>What Can Be The Problem?</b><br>*The connection between Transaction Junction and the acquirer is down.<br>*The Transaction Junction Gateway is offline for maintenance.";
                                    break;
                                case "-255":
                                case "255":
                                    sErr = "<b>What Can Be The Problem?</b><br>*The ApplicationID has been suspended.<br>*Could not establish a connection to the Transaction Junction Gateway due to no network connection from the client..<br>*The merchant code is calling the Transaction Junction Gateway incorrectly.";
                                    break;
                            }
                            // FAILED
                            responseArray.put(0, "E-0006");
                            responseArray.put(1, "RESPONSE CODE: <b>" + sCode + "</b><br><h3>" + sDescription + "</h3>");
                            responseArray.put(2, "");
                            responseArray.put(3, "");
                            responseArray.put(4, sErr);
                            // reverse
                            try {
                                dlg.publishStatus("VOID Transaction...");
                                // NEW REQUEST ID
                                String sReversalRequestId = mDB.GenerateDocNo(session.CO, session.BRANCH, "POSRRN","POS");
                                byte[] rTrnNoBytes = sReversalRequestId.getBytes();
                                UUID rTrnUUID = UUID.nameUUIDFromBytes(rTrnNoBytes);
                                JSONObject rjObjPost = new JSONObject();
                                rjObjPost.put("reference", rTrnUUID);
                                rjObjPost.put("original_reference", trnUUID);
                                OkHttpClient rclient = Utils.getUnsafeOkHttpClient(nTimeOut);
                                RequestBody rbody = RequestBody.create(JSON, rjObjPost.toString());
                                Request rrequest = new Request.Builder().url(sHostAddress + "/reverse").post(rbody).build();
                                String rResponse = Objects.requireNonNull(rclient.newCall(rrequest).execute().body()).string();
                                mDB.createAPILogs("TJ", "TJ VOID", sHostAddress + "/reverse", rjObjPost.toString(), rResponse);
                            } catch (Exception e) {
                                Log.e("POS-TILL", "Error", e);
                            }

                            return responseArray;
                        } else {
                            CurPayment.PAYCODE = sCurTender;
                            if (CurPayment.PAYCODE.isEmpty()) {
                                CurPayment.PAYCODE = "CR";
                            }

                            DOCDB.updateDOCPayments(CurPayment);

                            PostCardAmount(CurPayment.AMOUNT, CurPayment.TRANDATE, "TJ Tx Amount", "" + CurPayment.CCTxanID, CurPayment.CCMerchantRef, "CARD_DEVICE");
                            responseArray.put(0, "0");
                            responseArray.put(1, "Done!!");
                            responseArray.put(2, sCode);
                            responseArray.put(3, sDescription);
                            TempPayments finalCurPayment = CurPayment;


                            // PRINT THE PAYMENT
                            try {
                                runOnUiThread(() -> {
                                    try {
                                        PrintingPayments(curDocument,finalCurPayment,"","");
                                    } catch (Exception e) {
                                        Log.e("POS-TILL", "Error", e);
                                    }
                                });
                            } catch (Exception e) {
                                Log.e("POS-TILL", "Error", e);
                            }
                        }
                    }

                    break;
                }
                case "NEDBANK": {
                    // GET URL FROM BR_PARAM
                    String sURLX = Utils.Number_Map_String(GENESIS.BR_Param, 108);

                    try {
                        if (sURLX.isEmpty()) {
                            responseArray.put(0, "E-0006");
                            responseArray.put(1, "Failed To Find URL For The Card Device!!<br><h3>TIP:</h3>Please check Parameter: <b>108</b> On Branch.");
                            return responseArray;
                        }

                        if (!Utils.isNetworkConnected(curActivity)) {
                            responseArray.put(0, "E-0006");
                            responseArray.put(1, "NO NETWORK CONNECTION FOUND!!");
                            return responseArray;
                        }

                        int nLineNo = 0;
                        for (TempPayments iPayment : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                            nLineNo = iPayment.LINENO;
                        }

                        nLineNo = nLineNo + 1;
                            TempPayments curPayment = new TempPayments();
                            curPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                            curPayment.CASHUPDATE = GENESIS.dateFormat.format(new Date());
                            curPayment.CASHUPTIME = GENESIS.timeFormat.format(new Date());
                            curPayment.CO = curDocument.CO;
                            curPayment.SOURCEBRANCH = curDocument.BRANCH;
                            curPayment.BRANCH = curDocument.BRANCH;
                            curPayment.ACCOUNT = curDocument.Account;
                            curPayment.DOCNO = curDocument.DocNo;
                            curPayment.TILLNO = curDocument.TillNo;
                            curPayment.TXTP = curDocument.TXTP;
                            curPayment.PAYCODE = sCurTender;
                            curPayment.TRANDATE = curDate;
                            curPayment.LINENO = nLineNo;
                            ////////////////////////////////////////////////////////////////
                            // CAPTURE CARD DETAILS
                            dlg.publishStatus("Getting Transaction ID...");
                            sRequestId = mDB.GenerateDocNo(session.CO, session.BRANCH, "POSRRN","POS");
                            sRequestId = Utils.FullSizeString(sRequestId, "0", 10);
                            if (sRequestId.equalsIgnoreCase("0") || sRequestId.isEmpty()) {
                                // ERROR
                                responseArray.put(0, "E-0006");
                                responseArray.put(1, "No Transaction ID Numbers Defined [POSRRN]");
                                return responseArray;
                            }

                            jObjPost = new JSONObject();
                            String Command = "Debit";
                            if (curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                                Command = "Credit";
                            }
                            sPOSID = sysCardDevice.SERIALNO;
                            jObjPost.put("Command", Command);
                            jObjPost.put("DeviceSerialNumber", sPOSID);
                            jObjPost.put("MerchantReference", sRequestId);
                            jObjPost.put("Amount", nAmount);

                            OkHttpClient client = Utils.getUnsafeOkHttpClient(nTimeOut);
                            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                            RequestBody body = RequestBody.create(JSON, jObjPost.toString());
                            Request request = new Request.Builder().url(sURLX).post(body).build();

                            String strResponseBody = "";
                            jObjResponse = null;
                        try {
                            if (curTender != null) {
                                if (((curTender.TENDERDESC != null)) && (!curTender.TENDERDESC.isEmpty())) {
                                    dlg.publishStatus("<h3>Please Insert/Swipe " + curTender.TENDERDESC + "...</h3>In " + nTimeOut + " Seconds It Will Timeout.");
                                } else {
                                    dlg.publishStatus("<h3>Please Insert/Swipe Card...</h3>In " + nTimeOut + " Seconds It Will Timeout.");
                                }
                            } else {
                                dlg.publishStatus("<h3>Please Insert/Swipe Card...</h3>In " + nTimeOut + " Seconds It Will Timeout.");
                            }
                            Response response = client.newCall(request).execute();

                            dlg.publishStatus("Getting Transaction Details...");

                            strResponseBody = Objects.requireNonNull(response.body()).string();

                            if (!strResponseBody.isEmpty()) {
                                try {
                                    jObjResponse = new JSONObject(strResponseBody);
                                } catch (Throwable e) {
                                    try {
                                        jObjResponse = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + e.getMessage() + "\"}");
                                    } catch (Throwable e1) {
                                        // the response stays empty
                                    }
                                }
                            } else {
                                try {
                                    jObjResponse = new JSONObject("{\"CODE\": \"13.4\",\"MESSAGE\": \"Empty HTTP Response\"}");
                                } catch (Throwable e) {
                                    // the response stays empty
                                }
                            }

                        } catch (IOException e) {
                            jObjResponse = new JSONObject("{\"CODE\": \"13.3\",\"MESSAGE\": \"JSON ERROR: <br>" + e.getMessage() + "\"}");
                        }

                        String sCode = ObjectJsonUtils.JSON_String(jObjResponse, "CODE");
                        String sMessage = ObjectJsonUtils.JSON_String(jObjResponse, "MESSAGE");

                        if (!(sCode.equalsIgnoreCase("0")) && !(sCode.isEmpty())) {
                            responseArray.put(0, sCode);
                            responseArray.put(1, sMessage);

                            // reverse
                            try {
                                dlg.publishStatus("VOID Transaction...");
                                jObjPost = new JSONObject();
                                jObjPost.put("Command", "Void");
                                jObjPost.put("DeviceSerialNumber", sPOSID);
                                jObjPost.put("MerchantReference", sRequestId);
                                client = Utils.getUnsafeOkHttpClient(nTimeOut);
                                body = RequestBody.create(JSON, jObjPost.toString());
                                request = new Request.Builder().url(sURLX).post(body).build();
                                String rResponse = Objects.requireNonNull(client.newCall(request).execute().body()).string();
                                mDB.createAPILogs(sysCardDevice.ISSUER, sysCardDevice.ISSUER + " VOID", sURLX, jObjPost.toString(), rResponse);
                            } catch (Exception e) {
                                Log.e("POS-TILL", "Error", e);
                            }

                            return responseArray;
                        }

                        ////////////////////////////////////////////////////////////////
                        JSONObject jsonResult = ObjectJsonUtils.JSON_JSONObject(jObjResponse, "Result");
                        sCode = ObjectJsonUtils.JSON_String(jsonResult, "Code");
                        sDescription = ObjectJsonUtils.JSON_String(jsonResult, "Description");
                        String sAuthorisationCode = ObjectJsonUtils.JSON_String(jObjResponse, "AuthorisationCode");
                        String sTransactionStatusInformation = ObjectJsonUtils.JSON_String(jObjResponse, "TransactionStatusInformation");
                        String sMerchantReference = ObjectJsonUtils.JSON_String(jObjResponse, "MerchantReference");
                        String sDisplayCashAmount = ObjectJsonUtils.JSON_String(jObjResponse, "DisplayCashAmount");
                        String sCardAcceptorID = ObjectJsonUtils.JSON_String(jObjResponse, "CardAcceptorID");
                        String sProduct = ObjectJsonUtils.JSON_String(jObjResponse, "Product");
                        String sTransactionDateTime = ObjectJsonUtils.JSON_String(jObjResponse, "TransactionDateTime");

                        String sDeviceSerialNumber = ObjectJsonUtils.JSON_String(jObjResponse, "DeviceSerialNumber");
                        String sPANSequenceNumber = ObjectJsonUtils.JSON_String(jObjResponse, "PANSequenceNumber");
                        String sCardholderName = ObjectJsonUtils.JSON_String(jObjResponse, "CardholderName");
                        String sCardHolderVerificationMethod = ObjectJsonUtils.JSON_String(jObjResponse, "CardHolderVerificationMethod");
                        String sSignatureRequired = ObjectJsonUtils.JSON_String(jObjResponse, "SignatureRequired");
                        String sTransactionTypeDescription = ObjectJsonUtils.JSON_String(jObjResponse, "TransactionTypeDescription");
                        String sMerchantName = ObjectJsonUtils.JSON_String(jObjResponse, "MerchantName");
                        String sTerminalVerificationResult = ObjectJsonUtils.JSON_String(jObjResponse, "TerminalVerificationResult");
                        String sVersion = ObjectJsonUtils.JSON_String(jObjResponse, "Version");
                        String sTransactionIndex = ObjectJsonUtils.JSON_String(jObjResponse, "TransactionIndex");
                        String sAuthorisationRequestCryptogram = ObjectJsonUtils.JSON_String(jObjResponse, "AuthorisationRequestCryptogram");
                        String sTransactionCertificate = ObjectJsonUtils.JSON_String(jObjResponse, "TransactionCertificate");
                        String sApplicationLabel = ObjectJsonUtils.JSON_String(jObjResponse, "ApplicationLabel");
                        float fAmount = Utils.String2Float(ObjectJsonUtils.JSON_String(jObjResponse, "Amount"));
                        String sApplicationIdentifier = ObjectJsonUtils.JSON_String(jObjResponse, "ApplicationIdentifier");

                        String sMerchantTrace = ObjectJsonUtils.JSON_String(jObjResponse, "MerchantTrace");
                        String sCryptogramInformationData = ObjectJsonUtils.JSON_String(jObjResponse, "CryptogramInformationData");
                        String sDisplayAmount = ObjectJsonUtils.JSON_String(jObjResponse, "DisplayAmount");
                        String sCommand = ObjectJsonUtils.JSON_String(jObjResponse, "Command");
                        String sAcquirerReference = ObjectJsonUtils.JSON_String(jObjResponse, "AcquirerReference");
                        String sPAN = ObjectJsonUtils.JSON_String(jObjResponse, "PAN");

                        curPayment.AMOUNT = Utils.sg_RoundTo(dueAmount, 2);
                        curPayment.CARDNO = sPAN;
                        curPayment.CCEMVTC = sTransactionCertificate;
                        curPayment.CCEMVAID = sApplicationIdentifier;
                        curPayment.CCEMVAppLabel = sApplicationLabel;
                        curPayment.CCEMVTSI = sTransactionStatusInformation;
                        curPayment.CCEMVTVR = sTerminalVerificationResult;
                        curPayment.CCPinStatement = sSignatureRequired;
                        curPayment.CCTerminalID = sPOSID;
                        curPayment.CCAcceptorID = sCardAcceptorID;
                        curPayment.CCAuthID = sAuthorisationCode;
                        curPayment.CCMerchantID = sMerchantReference;
                        curPayment.CCMerchantRef = sMerchantTrace;
                        curPayment.CCPOSEntry = "";
                        curPayment.CCRRN = "";
                        curPayment.CCSessionID = sRequestId;
                        curPayment.CCTxanID = 0;
                        curPayment.CCUUID = sTransactionIndex;
                        curPayment.CARDNO = sPAN;
                        curPayment.CARDBUDGET = 0;
                        curPayment.CARDNAME = sCardholderName;
                        curPayment.CARDCVC = "";
                        curPayment.CARDEXPDATE = "";
                        curPayment.CARDTYPE = "";
                            ////////////////////////////////////////////////////////////////

                            if (((sCode.equalsIgnoreCase("XXX1")))) {
                            // FAILED
                            responseArray.put(0, "E-0006");
                            responseArray.put(1, "Failed To Connect To Card Device!!<br>" + sURLX);
                            responseArray.put(2, sCode);
                            responseArray.put(3, sDescription);
                            responseArray.put(4, "");

                            // reverse
                            try {
                                dlg.publishStatus("VOID Transaction...");
                                jObjPost = new JSONObject();
                                jObjPost.put("Command", "Void");
                                jObjPost.put("DeviceSerialNumber", sPOSID);
                                jObjPost.put("MerchantReference", sRequestId);
                                client = Utils.getUnsafeOkHttpClient(nTimeOut);
                                body = RequestBody.create(JSON, jObjPost.toString());
                                request = new Request.Builder().url(sURLX).post(body).build();
                                String rResponse = Objects.requireNonNull(client.newCall(request).execute().body()).string();
                                mDB.createAPILogs(sysCardDevice.ISSUER, sysCardDevice.ISSUER + " VOID", sURLX, jObjPost.toString(), rResponse);
                            } catch (Exception e) {
                                Log.e("POS-TILL", "Error", e);
                            }
                        } else {
                            if (!((sCode.equalsIgnoreCase("0"))
                                    || (sCode.equalsIgnoreCase("00")))) {
                                        String sErr = "";
                                switch (sCode.toUpperCase()) {
                                            case "-1":
                                            case "1":
                                                sErr = "<b>What Can Be The Problem?</b><br>*There was no reply from the card holders issuer.<br>*Request was not processed within an expected time period.";
                                                break;
                                            case "-9":
                                            case "9":
                                                sErr = "<b>What Can Be The Problem?</b><br>*The connection between Transaction Junction and the acquirer is down.<br>*The Transaction Junction Gateway is offline for maintenance.";
                                                break;
                                            case "-255":
                                            case "255":
                                                sErr = "<b>What Can Be The Problem?</b><br>*The ApplicationID has been suspended.<br>*Could not establish a connection to the Transaction Junction Gateway due to no network connection from the client..<br>*The merchant code is calling the Transaction Junction Gateway incorrectly.";
                                                break;
                                        }
                                // FAILED
                                responseArray.put(0, "E-0006");
                                responseArray.put(1, "RESPONSE CODE: <b>" + sCode + "</b><br><h3>" + sDescription + "</h3>");
                                responseArray.put(2, "");
                                responseArray.put(3, "");
                                responseArray.put(4, sErr);
                                // reverse
                                try {
                                    dlg.publishStatus("VOID Transaction...");
                                    jObjPost = new JSONObject();
                                    jObjPost.put("Command", "Void");
                                    jObjPost.put("DeviceSerialNumber", sPOSID);
                                    jObjPost.put("MerchantReference", sRequestId);
                                    client = Utils.getUnsafeOkHttpClient(nTimeOut);
                                    body = RequestBody.create(JSON, jObjPost.toString());
                                    request = new Request.Builder().url(sURLX).post(body).build();
                                    String rResponse = Objects.requireNonNull(client.newCall(request).execute().body()).string();
                                    mDB.createAPILogs(sysCardDevice.ISSUER, sysCardDevice.ISSUER + " VOID", sURLX, jObjPost.toString(), rResponse);
                                } catch (Exception e) {
                                    Log.e("POS-TILL", "Error", e);
                                }

                                return responseArray;
                            } else {

                                curPayment.PAYCODE = sCurTender;
                                if (curPayment.PAYCODE.isEmpty()) {
                                    curPayment.PAYCODE = "CR";
                                }

                                DOCDB.updateDOCPayments(curPayment);

                                PostCardAmount(curPayment.AMOUNT, curPayment.TRANDATE, "Nedbank Tx Amount", "" + curPayment.CCTxanID, curPayment.CCMerchantRef, "CARD_DEVICE");
                                responseArray.put(0, "0");
                                responseArray.put(1, "Done!!");
                                responseArray.put(2, sCode);
                                responseArray.put(3, sDescription);
                                TempPayments finalCurPayment = curPayment;


                                // PRINT THE PAYMENT
                                try {
                                    runOnUiThread(() -> {
                                        try {
                                            PrintingPayments(curDocument,finalCurPayment,"","");
                                        } catch (Exception e) {
                                            Log.e("POS-TILL", "Error", e);
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e("POS-TILL", "Error", e);
                                }
                            }
                        }
                    } catch(Exception err) {
                        Log.e("POS-TILL", "Error", err);
                        responseArray.put(0, "E-0006");
                        responseArray.put(1, "Exception: " + err.getMessage());
                        try {

                            dlg.publishStatus("VOID Transaction...");

                            jObjPost = new JSONObject();
                            jObjPost.put("Command", "Void");
                            jObjPost.put("DeviceSerialNumber", sPOSID);
                            jObjPost.put("MerchantReference", sRequestId);
                            OkHttpClient client = Utils.getUnsafeOkHttpClient(nTimeOut);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jObjPost.toString());
                            Request request = new Request.Builder().url(sURLX).post(body).build();
                            String rResponse = Objects.requireNonNull(client.newCall(request).execute().body()).string();
                            mDB.createAPILogs(sysCardDevice.ISSUER, sysCardDevice.ISSUER + " VOID", sURLX, jObjPost.toString(), rResponse);

                        } catch (Exception e) {
                            Log.e("POS-TILL", "Error", e);
                        }

                    }
                    break;
                }
                default:
                    responseArray.put(0, "E-0006");
                    responseArray.put(1, "NOT SUPPORTED[" + sysCardDevice.ISSUER + "]");
                    break;
                }

            return responseArray;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {disposables.add(d);}

            @Override
            public void onNext(SparseArray<String> values) {
                curActivity.dlg.StatusView(false,"");
                try {
                    String respCode = Utils.Number_Map_String(values, 0);
                    String respDesc = Utils.Number_Map_String(values, 1);
                    String ploneCode = Utils.Number_Map_String(values, 2);
                    String plineDesc = Utils.Number_Map_String(values, 3);
                    String TXT = Utils.Number_Map_String(values, 4);

                    if (!respCode.isEmpty()) {
                        if (respCode.equalsIgnoreCase("0")) {
                            // TOTAL THE PAYMENTS FOR THIS TENDER
                            double dbTXNAmount = 0;

                            for (TempPayments iPayment : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, sCurTender)) {
                                dbTXNAmount = dbTXNAmount + iPayment.AMOUNT;
                            }

                            editBox.setText(Utils.formatDecimal(dbTXNAmount));
                            setTendered();
                            // PROCESS THE CART
                            Process();
                            RefreshMethod();
                            return;
                        } else {
                            StringBuilder respData = new StringBuilder();
                            String sErr = "";
                            if (!respDesc.isEmpty()) {
                                respData.append(respDesc);
                                respData.append("<br>");
                            }

                            switch (ploneCode.toUpperCase()) {
                                case "1":
                                case "-1":
                                    sErr = "<b>What Can Be The Problem?</b><br>*There was no reply from the card holders issuer.<br>*Request was not processed within an expected time period.";
                                    break;
                                case "-9":
                                case "9":
                                    sErr = "<b>What Can Be The Problem?</b><br>*The connection between iVeri and the acquirer is down.<br>*The iVeri Gateway is offline for maintenance.";
                                    break;
                                case "-255":
                                case "255":
                                    sErr = "<b>What Can Be The Problem?</b><br>*The ApplicationID has been suspended.<br>*Could not establish a connection to the iVeri Gateway due to no network connection from the client..<br>*The merchant code is calling the iVeri Gateway incorrectly.";
                                    break;
                            }
                            respData.append(sErr);


                            if (!plineDesc.isEmpty()) {
                                respData.append("<br>");
                                respData.append(plineDesc);
                            }

                            if (!TXT.isEmpty()) {
                                respData.append("<br>");
                                respData.append(TXT);
                            }

                            curActivity.dlg.ErrorDialog(respData.toString());
                            return;
                        }
                    }
                    StringBuilder respData = new StringBuilder();
                    String sErr = "";
                    if (!respDesc.isEmpty()) {
                        respData.append(respDesc);
                        respData.append("<br>");
                    }

                    switch (ploneCode.toUpperCase()) {
                        case "1":
                        case "-1":
                            sErr = "<b>What Can Be The Problem?</b><br>*There was no reply from the card holders issuer.<br>*Request was not processed within an expected time period.";
                            break;
                        case "-9":
                        case "9":
                            sErr = "<b>What Can Be The Problem?</b><br>*The connection between iVeri and the acquirer is down.<br>*The iVeri Gateway is offline for maintenance.";
                            break;
                        case "-255":
                        case "255":
                            sErr = "<b>What Can Be The Problem?</b><br>*The ApplicationID has been suspended.<br>*Could not establish a connection to the iVeri Gateway due to no network connection from the client..<br>*The merchant code is calling the iVeri Gateway incorrectly.";
                            break;
                    }
                    respData.append(sErr);


                    if (!plineDesc.isEmpty()) {
                        respData.append("<br>");
                        respData.append(plineDesc);
                    }

                    if (!TXT.isEmpty()) {
                        respData.append("<br>");
                        respData.append(TXT);
                    }

                    curActivity.dlg.ErrorDialog(respData.toString());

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


    }
}
