package za.co.melsania.standalonetill;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.views.selects.SelectCreditorActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.stk.GRVTerminalActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;
import za.co.melsania.standalonetill.views.widgets.spSysCodeMasterAdapter;

public class MainActivity extends GlobalActivity {


    private SysUserGroup curUserGroup;
    private POSTillMaster curPOSTill;

    TextView txtTitle;
    TextInputEditText txtPayee,txtDetails,txtPayoutRef;

    /**
     * Opens the pay-out dialog after checking access right 93 of module TIL; the dialog is only
     * built once that check passes, either directly or on re-entry after a supervisor sign-in.
     */
    void PromptExpense()
    {
        if (CheckUserProfile()) return;
        curActivity.dlg.StatusFullView(true, "Pay-out...");
        // Access value "Y" lets the user in; "S" means a supervisor may sign in on the user's
        // behalf; anything else is refused with the access error below.
        if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 93).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 93).equalsIgnoreCase("Y")) {
            if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 93).equalsIgnoreCase("S")) {
                GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 93, null, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> sender) {
                        // Sign-in result code "0" means success, and the method is re-entered only
                        // if the supervisor's own right 93 is "Y"; otherwise nothing further
                        // happens.
                        if (Utils.Number_Map_String(sender, 0).equalsIgnoreCase("0")) {
                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 93).equalsIgnoreCase("Y"))
                                PromptExpense();
                        } else
                            dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(sender, 1)));
                    }

                    @Override
                    public void onActionError(Throwable error) {

                    }
                });
                // The status view is hidden here because this call returns before the dialog
                // exists; a successful sign-in re-enters this method from the callback.
                curActivity.dlg.StatusFullView(false, "");
                return;
            }
            String sMsg = "You Don't Have Access Rights For <b>Till Disbursements</b><br/>"
                    + "<h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>"
                    + "Usercode: <strong>" + session.USERCODE + "</strong><br/>"
                    + "Module: <strong>TIL</strong><br/>"
                    + "Number: <strong>93</strong><br/>";
            dlg.ErrorDialog(sMsg);
            return;
        }

        // Reached only with access granted, so this runs after any supervisor override has been
        // used.
        GENESIS.ResetSupervisor();
        dlg.StatusFullView(false, "");

        VALID_TILL = false;
        // An earlier pay-out dialog is closed so only one dialog_main is ever showing; a failure
        // here is only logged.
        try {
            if (dialog_main != null) {
                if (dialog_main.isShowing()) dialog_main.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog_main.setContentView(R.layout.dlg_till_payout);


        TextView title = dialog_main.findViewById(R.id.title);
        txtPayee = dialog_main.findViewById(R.id.txtPayee);
        txtDetails = dialog_main.findViewById(R.id.txtDetails);
        txtPayoutRef = dialog_main.findViewById(R.id.txtRef);
        TextInputEditText txtAmount = dialog_main.findViewById(R.id.txtAmount);

        Button btnSubmit = dialog_main.findViewById(R.id.btnSubmit);
        ImageButton btnClose = dialog_main.findViewById(R.id.btnClose);

        btnClose.setOnClickListener((v)-> {
            dialog_main.dismiss();
        });

        Spinner spType = dialog_main.findViewById(R.id.spType);

        TextView lblPayout = dialog_main.findViewById(R.id.lblPayout);
        lblPayout.setText(Utils.fromHtml("Pay Out"));

        TextInputLayout lblPayee = dialog_main.findViewById(R.id.vwPayee);
        lblPayee.setHint("Paid To");

        List<SysCodeMaster> scmList = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO,"POSCPC");
        spType.setAdapter(new spSysCodeMasterAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item,za.co.melsania.genesissystems.R.id.txtTitle,scmList));

        title.setText(Utils.fromHtml("New <strong>Pay-out</strong>"));
        // Pay-out types whose CODE matches system setting 1000 are supplier payments, where the
        // payee comes from creditor selection instead of free text.
        final String SUPPLIER_PAYMENT = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1000);
        // A Spinner also reports its initial selection, so a supplier-payment type at the first
        // position starts the selection screen as soon as the dialog opens.
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    SysCodeMaster scm = (SysCodeMaster) spType.getSelectedItem();
                    if(scm != null && scm.CODE != null && scm.CODE.equalsIgnoreCase(SUPPLIER_PAYMENT)){
                        Intent intent;
                        // With no goods-received number in the session the creditor list opens;
                        // otherwise the GRV screen opens instead.
                        if(session.GRV_NO.isEmpty())
                            intent = new Intent(curActivity, SelectCreditorActivity.class);
                        else
                            intent = new Intent(curActivity, GRVTerminalActivity.class);
                        intent.putExtra("USERGROUP", curUserGroup);
                        intent.putExtra("ACTION_TYPE", "PAYOUT");
                        launchActivity.launch(intent);
                    }
                }catch (Exception e){
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Entry runs as a chain: payee, details, reference, then amount, each confirmed keyboard
        // opening the next field through performClick.
        txtPayee.setOnClickListener(view -> {
            try{
                SysCodeMaster scm = (SysCodeMaster) spType.getSelectedItem();
                if(scm != null && scm.CODE != null && scm.CODE.equalsIgnoreCase(SUPPLIER_PAYMENT)){
                    Intent intent = new Intent(curActivity, SelectCreditorActivity.class);
                    intent.putExtra("USERGROUP", curUserGroup);
                    intent.putExtra("ACTION_TYPE", "PAYOUT");
                    launchActivity.launch(intent);
                }else {
                    // Keyboard results use index 0 as the response code ("0" is success), 1 as the
                    // message and 2 as the entered text; the payee is capped at 50 characters.
                    Utils.OpenFullKeyboard(curActivity, 50, Objects.requireNonNull(txtPayee.getHint()).toString(), true, Objects.requireNonNull(txtPayee.getText()).toString(), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String sResponse = Utils.Number_Map_String(data, 0);
                            String sMessage = Utils.Number_Map_String(data, 1);
                            String sResult = Utils.Number_Map_String(data, 2);
                            if (sResponse.equalsIgnoreCase("0")) {
                                txtPayee.setText(sResult);
                                txtDetails.performClick();
                            } else
                                dlg.ErrorDialog(sMessage);
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            Toast.makeText(curActivity, UserMessage.friendly(error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }catch (Exception e){
                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
            }
        });

        txtDetails.setOnClickListener(view -> {
            try{
                SysCodeMaster scm = (SysCodeMaster) spType.getSelectedItem();
                if(scm != null && scm.CODE != null && scm.CODE.equalsIgnoreCase(SUPPLIER_PAYMENT)){
                    Intent intent = new Intent(curActivity, SelectCreditorActivity.class);
                    intent.putExtra("USERGROUP", curUserGroup);
                    intent.putExtra("ACTION_TYPE", "PAYOUT");
                    launchActivity.launch(intent);
                }else{
                    Utils.OpenFullKeyboard(curActivity, 50, "Details", true, Objects.requireNonNull(txtDetails.getText()).toString(), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String sResponse = Utils.Number_Map_String(data, 0);
                            String sMessage = Utils.Number_Map_String(data, 1);
                            String sResult = Utils.Number_Map_String(data, 2);
                            if (sResponse.equalsIgnoreCase("0")) {
                                txtDetails.setText(sResult);
                                txtPayoutRef.performClick();
                            } else
                                dlg.ErrorDialog(sMessage);
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            Toast.makeText(curActivity, UserMessage.friendly(error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }catch (Exception e){
                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
            }
        });

        txtPayoutRef.setOnClickListener(view -> {
            try{
                // The reference is capped at 20 characters and, once confirmed, moves on to the
                // amount keyboard.
                Utils.OpenFullKeyboard(curActivity, 20, "Ref/Doc No.", true, Objects.requireNonNull(txtPayoutRef.getText()).toString(), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        String sResponse = Utils.Number_Map_String(data, 0);
                        String sMessage = Utils.Number_Map_String(data, 1);
                        String sResult = Utils.Number_Map_String(data, 2);
                        if (sResponse.equalsIgnoreCase("0")) {
                            txtPayoutRef.setText(sResult);
                            txtAmount.performClick();
                        } else
                            dlg.ErrorDialog(sMessage);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        Toast.makeText(curActivity, UserMessage.friendly(error), Toast.LENGTH_LONG).show();
                    }
                });
            }catch (Exception e){
                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
            }
        });

        txtAmount.setOnClickListener(view -> {
            try{
                // The amount keyboard is the last step of the chain, so a confirmed amount does
                // not move focus anywhere else.
                Utils.OpenNumberKeyboard(curActivity, 18, "Amount", false, Utils.String2Float(Objects.requireNonNull(txtAmount.getText()).toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        String sResponse = Utils.Number_Map_String(data, 0);
                        String sMessage = Utils.Number_Map_String(data, 1);
                        String sResult = Utils.Number_Map_String(data, 2);
                        if (sResponse.equalsIgnoreCase("0")) {
                            txtAmount.setText(sResult);
                        } else
                            dlg.ErrorDialog(sMessage);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        Toast.makeText(curActivity, UserMessage.friendly(error), Toast.LENGTH_LONG).show();
                    }
                });
            }catch (Exception e){
                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
            }
        });

        btnSubmit.setOnClickListener(view -> {
            try {
                SysCodeMaster scm = (SysCodeMaster) spType.getSelectedItem();
                String sDetails = Objects.requireNonNull(txtDetails.getText()).toString();
                String sPayee = Objects.requireNonNull(txtPayee.getText()).toString();
                String sRef = Objects.requireNonNull(txtPayoutRef.getText()).toString();
                double dAmount = Utils.String2Float(Objects.requireNonNull(txtAmount.getText()).toString());

                // Old errors are cleared first so only the failures found on this submit are
                // shown.
                txtDetails.setError(null);
                txtPayee.setError(null);
                txtPayoutRef.setError(null);
                txtAmount.setError(null);
                if (scm == null || scm.CODE.isEmpty()) {
                    dlg.ErrorDialog("Please select valid expense type");
                    return;
                }
                if (sPayee.isEmpty()) {
                    txtPayee.setError("Please enter payee...");
                    txtPayee.requestFocus();
                    return;
                }
                // Details are optional and fall back to the payee, so the stored record and GL
                // text are never blank on that account.
                if (sDetails.isEmpty()) sDetails = sPayee;
                if (dAmount <= 0) {
                    txtAmount.setError("Please enter amount...");
                    txtAmount.requestFocus();
                    return;
                }
                // A pay-out may not exceed cash plus opening float; with CASH 500 and OPENFLOAT
                // 200 the largest allowed amount is 700.
                if (dAmount > curPOSTill.CASH + curPOSTill.OPENFLOAT) {
                    dlg.ErrorDialog("Whoops, you cannot pay out more cash than the till is holding.");
                    return;
                }

                double dVAT = Utils.sld_GetVATRate(myDB, Utils.Number_Map_String(GENESIS.CO_Param, 1));
                // GL posting further down happens only when company parameter 20 is "Y".
                boolean bIsPrice_VatIncl = (Utils.Number_Map_String(GENESIS.CO_Param, 20).equalsIgnoreCase("Y"));
                double dVAtAmount = 0;
                // curAmount keeps the amount as typed; dAmount and dVAtAmount may be replaced by
                // the VAT split below, while the till totals always move by curAmount.
                double curAmount = dAmount;
                /* calculate VAT */
                if (scm.ALLOWVAT.equalsIgnoreCase("Y")) {
                    dAmount = Utils.sg_RoundTo(dVAT / (dVAT + 100) * dAmount, 2);
                    dVAtAmount = dAmount - curAmount;
                }

                Date postDate = new Date();
                POSPayout mPay = new POSPayout();
                mPay.CO = curPOSTill.CO;
                mPay.BRANCH = curPOSTill.Branch;
                mPay.TILLNO = curPOSTill.TILLNO;
                mPay.CASHUPNO = curPOSTill.CASHUPNO;
                mPay.TXTP = "POSDBP";
                mPay.PAYTIME = GENESIS.timeFormat.format(postDate);
                mPay.PAYDATE = GENESIS.dateFormat.format(postDate);
                mPay.AMOUNT = dAmount;
                mPay.VATAMOUNT = dVAtAmount;
                mPay.REFERENCE = sRef;
                mPay.DETAILS = sDetails;
                mPay.PAYEE = sPayee;
                mPay.PAYOUTCODE = scm.CODE;
                mPay.GLACNO = scm.GLAccNo;
                mPay.DTOTime = GENESIS.timeFormat.format(postDate);
                mPay.DTODate = GENESIS.dateFormat.format(postDate);
                mPay.DTOUser = session.USERCODE;
                mPay.DTOMacID = GENESIS.DEVICE_ID;
                // The document number must exist before anything is saved, so a failed number
                // stops the submit with no changes made.
                mPay.DocNo = myDB.GenerateDocNo(mPay.CO, mPay.BRANCH, "POSDSB", "POS");

                if (mPay.DocNo.isEmpty()) {
                    dlg.ErrorDialog("Failed to generate pay-out number");
                    return;
                }
                // Till totals are adjusted in memory before the pay-out is saved; if that save
                // fails they are put back further down.
                curPOSTill.PAYOUTS += curAmount;
                curPOSTill.CASH -= curAmount;
                // The pay-out row is written first and the till master second; if the till update
                // fails, the pay-out row is cleared again.
                if (DOCDB.updatePOSPayouts(mPay, false)) {
                    if (myDB.updatePOSTillMaster(curPOSTill)) {

                        if (bIsPrice_VatIncl) {
                            Log.e("GL_POST", mPay.GLACNO);
                            // An empty GL account or "0" means this pay-out type posts nothing to
                            // the GL.
                            if (!mPay.GLACNO.isEmpty() && !mPay.GLACNO.equalsIgnoreCase("0")) {
                                SysTxTp txTp = myDB.getSysTxtp("POS", mPay.TXTP);
                                GLGPosting mGL = new GLGPosting();
                                mGL.CO = mPay.CO;
                                mGL.TxTp = mPay.TXTP;
                                mGL.TranDate = mPay.PAYDATE;
                                mGL.AP = Utils.String2Int(GENESIS.APFormat.format(postDate));
                                mGL.Details = mPay.DETAILS;
                                mGL.AmntIncl = dAmount;
                                mGL.AmntExcl = curAmount;
                                mGL.AmntCost = 0;
                                mGL.AmntTax = dVAtAmount;
                                mGL.AmntExempt = 0;
                                mGL.SourceBranch = mPay.BRANCH;
                                mGL.ContraAccNo = Utils.String2Int(mPay.GLACNO);
                                mGL.ContraAmount = dAmount;
                                mGL.ContraDrCr = "C";
                                if (scm.ALLOWVAT.equalsIgnoreCase("Y"))
                                    mGL.VATCode = Utils.Number_Map_String(GENESIS.CO_Param, 1);
                                mGL.DocNo = mPay.DocNo;
                                mGL.DocTxTp = mPay.TXTP;
                                mGL.Ref1 = scm.CODE;
                                mGL.Details = Utils.WrapText(mPay.DETAILS, 50);
                                // WrapText may leave no text, in which case the pay-out type's
                                // description is used as the GL details.
                                if (mGL.Details.isEmpty()) mGL.Details = scm.DESCRIPTION;
                                mGL.Remarks = Utils.WrapText(txTp != null ? txTp.TxTpDesc : mPay.DETAILS, 50);
                                SparseArray<String> arr = mGL.PostGL(myDB, DOCDB);
                                Log.e("GL_POST_RES", Utils.Number_Map_String(arr, 1));
                                // A GL trigger is only created when posting returns code "0"; a
                                // failed GL post is logged but does not stop the pay-out.
                                if (Utils.Number_Map_String(arr, 0).equalsIgnoreCase("0")) {
                                    myDB.createAppTrigger(mPay.CO, mPay.BRANCH, "GL", "UPDATE", mPay.TXTP, mPay.DocNo, "", "", "", String.valueOf(mGL.GLTrace), "");
                                }
                            }
                        }
                        // The pay-out trigger is created whether or not the GL posting ran or
                        // succeeded.
                        myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "PAYOUT", "UPDATE", mPay.TXTP, mPay.DocNo, "", "", "", "", "");
                        if(scm.CODE != null && scm.CODE.equalsIgnoreCase(SUPPLIER_PAYMENT)){
                            // For supplier payments the payee text is used as the creditor key,
                            // looked up in the current accounting period.
                            CRDMaster crdPayMaster = ACCDB.getCRDMaster(mPay.CO, mPay.BRANCH, mPay.PAYEE, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                            if(crdPayMaster != null) {
                                // These values are handed to the background posting as locals.
                                String sApPostDate = mPay.PAYDATE;
                                String CRDRef = mPay.REFERENCE;
                                String CRDDetails = mPay.DETAILS;
                                double dCRDAmount = mPay.AMOUNT;
                                CRDMaster curSupplier = crdPayMaster;
                                dlg.StatusFullView(true, "Posting Supplier Payment...");
                                // Supplier posting runs on the io scheduler and reports back on
                                // the main thread; an exception inside the callable becomes
                                // response code "E-0006", so it arrives through onNext, not
                                // onError.
                                Observable.fromCallable(() -> {
                                    SparseArray sg = new SparseArray();
                                    try {
                                        return documentUtil.PostCRDPayment(myDB, DOCDB, ACCDB, curSupplier, "CASH", "", sApPostDate, CRDRef, CRDDetails, "", 0, 0, dCRDAmount, 0, "", session.USERCODE, Utils.String2Int(session.TILLNO));

                                    } catch (Exception e) {
                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                        sg.put(0, "E-0006");
                                        sg.put(1, UserMessage.friendly(e));
                                    }
                                    return sg;
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The subscription is kept in disposables so it can be
                                        // disposed together with the activity's other work.
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> responseArray) {
                                        dlg.StatusFullView(false, "");
                                        try {
                                            String sResponse = Utils.Number_Map_String(responseArray, 0);
                                            String sMessage = Utils.Number_Map_String(responseArray, 1);
                                            // An empty response code is handled the same as a
                                            // failure code.
                                            if (!sResponse.isEmpty()) {
                                                if (sResponse.equalsIgnoreCase("0")) {
                                                    // On success, index 2 carries the creditor
                                                    // transaction reference and index 3 a number passed
                                                    // as its post date.
                                                    String IN_REF = Utils.Number_Map_String(responseArray, 2);
                                                    int IN_ApPostDate = Utils.String2Int(Utils.Number_Map_String(responseArray, 3));
                                                    ACCDB.getCRDTxans(curSupplier.CO, curSupplier.Branch, IN_REF, IN_ApPostDate);
                                                    PromptPrintExpense(mPay, null, curSupplier);
                                                    RefreshWindow();
                                                    dlg.SuccessDialog("Pay-out posted, and the supplier payment was recorded with it.");
                                                    // The dialog closes only when the supplier payment
                                                    // succeeds; on failure it stays open although the
                                                    // pay-out and till values are already saved.
                                                    dialog_main.dismiss();
                                                } else {
                                                    dlg.ErrorDialog(sMessage);
                                                }
                                            } else {
                                                dlg.ErrorDialog(sMessage);
                                            }
                                        }catch (Exception e){
                                            dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                            }else{
                                RefreshWindow();
                                PromptPrintExpense(mPay, null, null);
                                dlg.SuccessDialog("Pay-out posted successfully.");
                                dialog_main.dismiss();
                            }
                        }
                        else{
                            PromptPrintExpense(mPay, null,null);
                            RefreshWindow();
                            dlg.SuccessDialog("Pay-out posted successfully.");
                            dialog_main.dismiss();
                        }
                    }else {
                        PromptPrintExpense(mPay, null,null);
                        DOCDB.clearPOSPayouts(mPay.CO, mPay.BRANCH, mPay.TXTP, mPay.DocNo);
                        dlg.ErrorDialog("Failed to save till values");
                    }
                }else{
                    // The pay-out row was not saved, so the in-memory till totals are restored to
                    // match what is stored.
                    curPOSTill.PAYOUTS -= curAmount;
                    curPOSTill.CASH += curAmount;
                    dlg.ErrorDialog("Failed to save Pay-out");
                }
            }catch (Exception e){
                dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });
        // The status view shown at the start is hidden only once the dialog is actually on screen.
        dialog_main.setOnShowListener(dialog -> {
            dlg.StatusFullView(false, "");
        });
        dialog_main.show();
    }


}
