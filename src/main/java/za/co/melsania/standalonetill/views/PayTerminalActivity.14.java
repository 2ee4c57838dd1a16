package za.co.melsania.standalonetill.views;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.textfield.TextInputLayout;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Payment screen for a document: up to four tender slots, a card payment through the Wizzit
 * terminal and redemption of YOYO wiCodes.
 */
public class PayTerminalActivity extends MyAppActivity {
    hubDB mDB;
    documentDB DOCDB;

    DOCHeader curDocument;

    private Button btnTender1;
    private EditText edTender1;
    private View vwTender1;
    private Button btnTender2;
    private EditText edTender2;
    private View vwTender2;
    private Button btnTender3;
    private EditText edTender3;
    private View vwTender3;
    private Button btnTender4;
    private EditText edTender4;
    private View vwTender4;

    private EditText edtYOYO;

    private String SCAN_TYPE = "";
    private double total_voucher_yoyo = 0;
    String YOYO_PROGRAM_NAME = "";

    private double total_balance = 0;

    boolean WIZZIT_ACTIVE = false;

    ThirdPartyUtil thirdPartyUtil;

    MyAppActivity curActivity = null;

    GenesisDialog dialogYOYO;

    /**
     * Binds tender slot tdr to layout row uk_control. tdr 1 to 3 fill those slots and any other
     * value fills slot 4, so two calls with an unexpected tdr overwrite each other in slot 4.
     */
    void loadUnknownControls(int tdr, int uk_control) {
        switch (tdr) {
            case 1:
                vwTender1 = getControlBySeq(uk_control, "VIEW");
                btnTender1 = (Button) getControlBySeq(uk_control, "DESC");
                edTender1 = (EditText) getControlBySeq(uk_control, "COST");
                break;
            case 2:
                vwTender2 = getControlBySeq(uk_control, "VIEW");
                btnTender2 = (Button) getControlBySeq(uk_control, "DESC");
                edTender2 = (EditText) getControlBySeq(uk_control, "COST");
                break;
            case 3:
                vwTender3 = getControlBySeq(uk_control, "VIEW");
                btnTender3 = (Button) getControlBySeq(uk_control, "DESC");
                edTender3 = (EditText) getControlBySeq(uk_control, "COST");
                break;
            default:
                vwTender4 = getControlBySeq(uk_control, "VIEW");
                btnTender4 = (Button) getControlBySeq(uk_control, "DESC");
                edTender4 = (EditText) getControlBySeq(uk_control, "COST");
                break;
        }
    }

    /**
     * Looks up the row, label or amount field of tender row seq. The type is matched
     * case-insensitively, and a null or unknown type returns null. Any seq outside 1 to 9,
     * including 0 or negative values, resolves to row 10.
     */
    View getControlBySeq(int seq, String type) {
        if (type == null)
            return null;

        switch (type.toUpperCase()) {
            case "DESC":
                switch (seq) {
                    case 1:
                        return findViewById(R.id.tender1Desc);
                    case 2:
                        return findViewById(R.id.tender2Desc);
                    case 3:
                        return findViewById(R.id.tender3Desc);
                    case 4:
                        return findViewById(R.id.tender4Desc);
                    case 5:
                        return findViewById(R.id.tender5Desc);
                    case 6:
                        return findViewById(R.id.tender6Desc);
                    case 7:
                        return findViewById(R.id.tender7Desc);
                    case 8:
                        return findViewById(R.id.tender8Desc);
                    case 9:
                        return findViewById(R.id.tender9Desc);
                    default:
                        return findViewById(R.id.tender10Desc);
                }

            case "COST":
                switch (seq) {
                    case 1:
                        return findViewById(R.id.tender1Cost);
                    case 2:
                        return findViewById(R.id.tender2Cost);
                    case 3:
                        return findViewById(R.id.tender3Cost);
                    case 4:
                        return findViewById(R.id.tender4Cost);
                    case 5:
                        return findViewById(R.id.tender5Cost);
                    case 6:
                        return findViewById(R.id.tender6Cost);
                    case 7:
                        return findViewById(R.id.tender7Cost);
                    case 8:
                        return findViewById(R.id.tender8Cost);
                    case 9:
                        return findViewById(R.id.tender9Cost);
                    default:
                        return findViewById(R.id.tender10Cost);
                }

            case "VIEW":
                switch (seq) {
                    case 1:
                        return findViewById(R.id.rowTender1);
                    case 2:
                        return findViewById(R.id.rowTender2);
                    case 3:
                        return findViewById(R.id.rowTender3);
                    case 4:
                        return findViewById(R.id.rowTender4);
                    case 5:
                        return findViewById(R.id.rowTender5);
                    case 6:
                        return findViewById(R.id.rowTender6);
                    case 7:
                        return findViewById(R.id.rowTender7);
                    case 8:
                        return findViewById(R.id.rowTender8);
                    case 9:
                        return findViewById(R.id.rowTender9);
                    default:
                        return findViewById(R.id.rowTender10);
                }
        }

        return null;
    }

    /**
     * Reset first so the terminal counts as inactive when setting 715 is not "Y", or when
     * configure never reports success.
     */
    void configWizzitTerminal() {
        WIZZIT_ACTIVE = false;

        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 715).equalsIgnoreCase("Y")) {
            Map<String, Object> params = new HashMap<>();
            params.put("countryCode", Utils.Number_Map_String(GENESIS.BR_Param, 164));
            params.put("currencyCode", Utils.Number_Map_String(GENESIS.BR_Param, 165));
            params.put("currencyExponent", Utils.Number_Map_String(GENESIS.BR_Param, 166));
            params.put("readerLimit", Utils.Number_Map_String(GENESIS.BR_Param, 167));
            params.put("enforcePINCVM", Utils.Number_Map_String(GENESIS.BR_Param, 169));
            params.put("mockStatusCode", "00");

            // WIZZIT_ACTIVE is set later from this callback, not when configure returns, so it can
            // still read false straight after this call.
            com.wizzitdigital.emv.sdk.indent.Indent.Companion.configure(this, params, response -> {
                try {
                    WIZZIT_ACTIVE = Utils.Map_boolean_Any(response, "success");
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }

                return null;
            });
        }
    }

    /**
     * Runs one card sale for the outstanding balance on the given device. pCode becomes the
     * payment's PAYCODE, and an empty code is saved as "CR".
     */
    void ShowWizzit(SysCardDevice device, String pCode) {
        try {
            // Refresh the tender totals before reading total_balance, so the charge matches what
            // is still owed.
            setTendered();

            // The reference is generated before the sale so the same value is sent to the terminal
            // and stored as CCMerchantRef.
            String ref_id = mDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSRRN", "POS");
            // The terminal takes the amount in cents: a balance of 123.456 becomes
            // Math.round(12345.6) = 12346.
            int amount = (int) Math.round(total_balance * 100);
            Map<String, Object> params = new HashMap<>();
            params.put("amount", amount);
            params.put("acquireTip", Utils.Number_Map_String(GENESIS.BR_Param, 168).equalsIgnoreCase("Y") ? true : false);
            params.put("ref_id", ref_id);
            params.put("transactionType", "00");
            params.put("merchantName", Utils.Number_Map_String(GENESIS.BR_Param, 162));
            params.put("mid", Utils.Number_Map_String(GENESIS.BR_Param, 163));

            params.put("tid", device.DEVICEID);

            // Everything below runs in the SDK response callback, after the card sale has
            // finished.
            com.wizzitdigital.emv.sdk.indent.Indent.Companion.doTransaction(this, params, response -> {
                try {
                    String ttimetxt = GENESIS.dateFormat.format(new Date());
                    int cnt_pays = 0;
                    // cnt_pays ends as the LINENO of the last payment in the returned order, and
                    // the new line is one more. With no payments yet the new line is 1.
                    for (TempPayments oPay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                        cnt_pays = oPay.LINENO;
                    }
                    cnt_pays = cnt_pays + 1;

                    TempPayments payment = new TempPayments();
                    payment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                    payment.CASHUPDATE = GENESIS.dateFormat.format(new Date());
                    payment.CASHUPTIME = GENESIS.timeFormat.format(new Date());

                    payment.CO = curDocument.CO;
                    payment.SOURCEBRANCH = curDocument.BRANCH;
                    payment.BRANCH = curDocument.BRANCH;
                    payment.ACCOUNT = curDocument.Account;
                    payment.DOCNO = curDocument.DocNo;
                    payment.TILLNO = curDocument.TillNo;
                    payment.TXTP = curDocument.TXTP;
                    payment.PAYCODE = pCode;
                    payment.TRANDATE = ttimetxt;
                    payment.LINENO = cnt_pays;
                    // The stored amount is the balance rounded to 2 places, while the terminal was
                    // sent whole cents.
                    payment.AMOUNT = Utils.sg_RoundTo(total_balance, 2);

                    payment.CCMerchantRef = ref_id;
                    payment.CARDNO = Utils.Map_String_Any(response, "sessionData:panId");
                    payment.CCMerchantID = Utils.Map_String_Any(response, "sessionData:mid");
                    payment.CCRRN = Utils.Map_String_Any(response, "sessionData:rrn");

                    payment.CCTerminalID = Utils.Map_String_Any(response, "sessionData:tid");
                    payment.CCAcceptorID = "Wizzit";
                    payment.CARDNAME = Utils.Map_String_Any(response, "sessionData:issuer");

                    String reason = Utils.Map_String_Any(response, "reason");
                    String statusCode = Utils.Map_String_Any(response, "statusCode");
                    boolean isSuccessful = Utils.Map_boolean_Any(response, "isSuccessful");
                    String meta = Utils.Map_String_Any(response, "sessionData:meta");
                    String exception = Utils.Map_String_Any(response, "exception");

                    // Values in the meta JSON replace the sessionData ones only when they are
                    // non-empty. If meta is missing or not valid JSON, the error is logged and the
                    // sessionData values are kept.
                    try {
                        JSONObject obj = new JSONObject(meta);
                        String refid = ObjectJsonUtils.JSON_String(obj, "ref_id");
                        String mid = ObjectJsonUtils.JSON_String(obj, "mid");
                        String tid = ObjectJsonUtils.JSON_String(obj, "tid");
                        String labelapp = ObjectJsonUtils.JSON_String(obj, "merchantName");
                        ObjectJsonUtils.JSON_String(obj, "fi");
                        String aid = ObjectJsonUtils.JSON_String(obj, "aid");

                        if (!refid.isEmpty())
                            payment.CCMerchantRef = refid;

                        if (!mid.isEmpty())
                            payment.CCMerchantID = mid;

                        if (!tid.isEmpty())
                            payment.CCTerminalID = tid;

                        if (!aid.isEmpty())
                            payment.CCEMVAID = aid;

                        if (!labelapp.isEmpty())
                            payment.CCEMVAppLabel = labelapp;
                    } catch (Exception err) {
                        Log.e("GENESIS-SYSTEMS", "Error", err);
                    }

                    // An SDK exception only shows an error. Nothing is saved or printed, and the
                    // screen is not refreshed.
                    if (!exception.isEmpty()) {
                        dlg.ErrorDialog("<h3>Wizzit</h3>" + exception);
                    } else {
                        if (isSuccessful) {
                            if (payment.PAYCODE.isEmpty())
                                payment.PAYCODE = "CR";

                            // Only a successful sale is written to the document's payments.
                            DOCDB.updateDOCPayments(payment);

                            try {
                                // The slip is printed on the UI thread because this callback may
                                // come from the SDK on another thread.
                                runOnUiThread(() -> {
                                    try {
                                        PrintingPayments(curDocument, payment, "", "");
                                    } catch (Exception e5) {
                                        Log.e("GENESIS-SYSTEMS", "Error", e5);
                                    }
                                });
                            } catch (Exception e3) {
                                Log.e("GENESIS-SYSTEMS", "Error", e3);
                            }
                        } else {
                            // A declined sale is not saved, but a slip is still printed with the
                            // status code and reason.
                            StringBuilder message = new StringBuilder();
                            message.append("CODE: ").append(statusCode).append("<br/>");
                            if (!reason.isEmpty())
                                message.append(reason);

                            dlg.ErrorDialog("<h3>Wizzit</h3>" + message);

                            try {
                                PrintingPayments(curDocument, payment, statusCode, reason);
                            } catch (Exception e7) {
                                Log.e("GENESIS-SYSTEMS", "Error", e7);
                            }
                        }

                        //Refresh all values and information
                        setTendered();
                        // Recalculate the balance and tenders after the sale, whether it was
                        // approved or declined.
                        RefreshMethod();
                        Process();
                    }

                    for (Map.Entry<?, ?> entry : response.entrySet()) {
                        System.out.println(entry.getKey() + "/" + entry.getValue().toString());
                    }
                } catch (Exception e2) {
                    dlg.ErrorDialog(UserMessage.friendly(e2));
                }

                return null;
            });

        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * Asks for a YOYO wiCode. It applies only to POSCSH documents that still have a balance and
     * only when setting 275 is "Y". A non-empty wicode is submitted at once, without waiting for a
     * tap.
     */
    void popUpYoyo(boolean isLast, String wicode) {
        try {
            if (curDocument.TXTP.equalsIgnoreCase("POSCSH") && total_balance > 0 && Utils.Number_Map_String(GENESIS.SYS_Param, 275).equalsIgnoreCase("Y")) {
                // On the last tender, any YOYO voucher ("VC") already redeemed against this
                // document skips the prompt. The redeemed total is kept in total_voucher_yoyo
                // either way.
                if (isLast) {
                    //Check if we Redemeed anything...
                    double yoyo_tot = 0;
                    for (TempPayments oPay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC", new String[]{}, new String[]{"YOYO"})) {
                        yoyo_tot = yoyo_tot + oPay.AMOUNT;
                    }

                    total_voucher_yoyo = yoyo_tot;

                    if (edtYOYO != null)
                        edtYOYO.setText(Utils.formatDecimal(yoyo_tot));

                    if (yoyo_tot > 0)
                        return;
                }

                // The dialog is built once and reused. Its listeners are set again on every call,
                // so each call replaces the previous handlers.
                if (dialogYOYO == null) {
                    dialogYOYO = new GenesisDialog(curActivity, 17);
                    dialogYOYO.setContentView(R.layout.dialog_yoyo_redeem);
                }

                final TextView title = (TextView) dialogYOYO.findViewById(za.co.melsania.genesissystems.R.id.title);
                final TextView message = (TextView) dialogYOYO.findViewById(R.id.message);
                final ImageButton btnClose = (ImageButton) dialogYOYO.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
                final Button buttonOkSub = (Button) dialogYOYO.findViewById(R.id.button);
                final Button buttonScan = (Button) dialogYOYO.findViewById(R.id.buttonScan);
                final NoImeEditText edtCode = (NoImeEditText) dialogYOYO.findViewById(R.id.edtCode);
                final TextInputLayout vwCode = (TextInputLayout) dialogYOYO.findViewById(R.id.vwCode);

                btnClose.setOnClickListener(v -> dialogYOYO.dismiss());

                // Closing the dialog in any way stops the external scanner, so it does not keep
                // reading after the prompt is gone.
                dialogYOYO.setOnDismissListener(dialogInterface -> thirdPartyUtil.stopScanning());

                message.setVisibility(View.GONE);

                vwCode.setHint("wiCode");
                edtCode.setText(wicode);

                edtCode.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtCode.getHint()).toString(), false, Utils.String2Int(Objects.requireNonNull(edtCode.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String btnClicked = Utils.Number_Map_String(result, 0);
                                String message = Utils.Number_Map_String(result, 1);
                                String numVal = Utils.Number_Map_String(result, 2);

                                // Result 0 means the keypad was confirmed. The entered value is
                                // submitted straight away; any other result shows the returned
                                // message.
                                if (btnClicked.equalsIgnoreCase("0")) {
                                    edtCode.setText(numVal);
                                    buttonOkSub.performClick();
                                } else {
                                    curActivity.dlg.ErrorDialog(message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, UserMessage.friendly(error), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });

                buttonScan.setOnClickListener(view -> {
                    try {
                        if (Utils.isCameraAvailable(curActivity)) {
                            // SCAN_TYPE tells the shared camera-scan result which field the code
                            // belongs to.
                            SCAN_TYPE = "YOYO";
                            curActivity.ScanBarcode(new String[]{"QR"});

                        } else {
                            // Any scan already running is stopped before a new one starts, and
                            // again once a result arrives.
                            thirdPartyUtil.stopScanning();
                            thirdPartyUtil.scanCode(barcodeResult -> curActivity.runOnUiThread(() -> {
                                thirdPartyUtil.stopScanning();
                                if (barcodeResult != null) {
                                    if (barcodeResult.code() != null && !barcodeResult.code().isEmpty()) {
                                        edtCode.setText(barcodeResult.code());

                                        Log.d("RESULT", "codeType=" + barcodeResult.codeType() +
                                                " valueType=" + barcodeResult.valueType() +
                                                " code=" + barcodeResult.code());
                                    }
                                }
                                // The display is refreshed even when the scan returned no code.
                                updateDisplays();
                            }));
                        }
                    } catch (Throwable err) {
                        Log.e("GENESIS-SYSTEMS", "Error", err);
                        dlg.ErrorDialog(UserMessage.friendly(err));
                    }
                });

                buttonOkSub.setOnClickListener(view -> {
                    try {
                        String code = Objects.requireNonNull(edtCode.getText()).toString();

                        if (code.isEmpty()) {
                            edtCode.setError(Utils.fromHtml("Sorry, Code Missing!!"));
                            edtCode.requestFocus();

                        } else {
                            // The dialog closes before the code is processed, and the field is
                            // cleared afterwards so a reused dialog starts empty.
                            dialogYOYO.dismiss();

                            // The code is passed as an int, so leading zeros are dropped.
                            pop_wiCode(Utils.String2Int(code));
                            edtCode.setText("");
                        }
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });

                title.setText(Utils.fromHtml(YOYO_PROGRAM_NAME));

                dialogYOYO.show();
                edtCode.requestFocus();

                if(!wicode.isEmpty())
                    buttonOkSub.performClick();
            }
        } catch (Exception e) {
            Log.e("YOYO", Objects.requireNonNull(e.getMessage()));
        }
    }
}
