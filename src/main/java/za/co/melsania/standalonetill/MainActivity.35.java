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
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.views.selects.SelectCreditorActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.OpenTillActivity;
import za.co.melsania.standalonetill.views.stk.GRVTerminalActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;
import za.co.melsania.standalonetill.views.widgets.spSysCodeMasterAdapter;

/**
 * Till screen holding the pay-in, cash-up and printer-settings actions. curPOSTill carries the
 * running CASH and PAYOUTS totals that a pay-in changes and saves.
 */
public class MainActivity extends GlobalActivity {
    private SysUserGroup curUserGroup;
    private POSTillMaster curPOSTill;


    /*
     * Shows the pay-in dialog once the user (or a supervisor) holds TIL access right 96,
     * and posts the pay-in to the till, the payouts table and, if enabled, the GL.
     **/
    void PromptExpenseIn() {
        if(CheckUserProfile()) return;
        curActivity.dlg.StatusFullView(true,"Pay-in...");

        // Access right 96 of module TIL. "Y" for the user proceeds straight away. Otherwise "Y"
        // already held by a signed-in supervisor also proceeds, "S" asks for a supervisor sign-in,
        // and anything else shows the access error.
        if(!Utils.Number_Map_String(GENESIS.USER_TIL_Access,96).equalsIgnoreCase("Y")){
            if(Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access,96).equalsIgnoreCase("Y")){
                GENESIS.ResetSupervisor();
                dlg.StatusFullView(false,"");
            }else {
                if(Utils.Number_Map_String(GENESIS.USER_TIL_Access,96).equalsIgnoreCase("S")){
                    GENESIS.SupervisorSignIn(this,myDB,"","TIL",96,null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> info) {
                            if(Utils.Number_Map_String(info,0).equalsIgnoreCase("0")){
                                if(Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access,96).equalsIgnoreCase("Y")){
                                    // Re-entering the method repeats the checks. After a
                                    // successful sign-in with right 96 granted, it takes the
                                    // supervisor branch and resets the supervisor before the
                                    // dialog opens.
                                    PromptExpenseIn();
                                }
                            }else{
                                dlg.ErrorDialog("Supervisor override failed. "+ UserMessage.friendly(Utils.Number_Map_String(info, 1)));
                            }
                        }
                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                    // The sign-in runs asynchronously, so the status view is hidden here and the
                    // dialog is built only by the re-entry on success.
                    curActivity.dlg.StatusFullView(false,"");
                    return;
                }
                String err="You Don't Have Access Rights For <b>Till Replenishments</b><br/>" +
                        "<h2>Access Error</h2>"+
                        "Usergroup: <strong>"+session.USERGROUP+"</strong><br/>" +
                        "Usercode: <strong>"+session.USERCODE+"</strong><br/>" +
                        "Module: <strong>TIL</strong><br/>" +
                        "Number: <strong>96</strong><br/>";
                dlg.ErrorDialog(err);
                return;
            }
        }else{
            GENESIS.ResetSupervisor();
            dlg.StatusFullView(false,"");
        }

        VALID_TILL=false;

        // Only one dialog_main is kept open. A failure while dismissing the previous one is logged
        // so that it cannot block the new dialog.
        try {
            if (dialog_main != null && dialog_main.isShowing()) {
                dialog_main.dismiss();
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        dialog_main = new GenesisDialog(curActivity /*activity*/, Gravity.CENTER);
        dialog_main.setContentView(R.layout.dlg_till_payout);
        TextView title=dialog_main.findViewById(R.id.title);
        TextView lblPayTo=dialog_main.findViewById(R.id.lblPayout);
        lblPayTo.setText(Utils.fromHtml("Pay In"));
        txtPayee =dialog_main.findViewById(R.id.txtPayee);
        txtDetails =dialog_main.findViewById(R.id.txtDetails);
        txtPayoutRef =dialog_main.findViewById(R.id.txtRef);
        TextInputEditText txtAmount =dialog_main.findViewById(R.id.txtAmount);
        TextInputLayout vwPayee=dialog_main.findViewById(R.id.vwPayee);
        vwPayee.setHint("Paid By");
        Button btnSubmit = dialog_main.findViewById(R.id.btnSubmit);
        ImageButton btnClose = dialog_main.findViewById(R.id.btnClose);
        btnClose.setOnClickListener((View)->{
            dialog_main.dismiss();
        });
        Spinner spType=dialog_main.findViewById(R.id.spType);
        List<SysCodeMaster> codeMasterList = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO, "POSCPC");
        spSysCodeMasterAdapter codeMasterAdapter=new spSysCodeMasterAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle,codeMasterList);
        spType.setAdapter(codeMasterAdapter);
        title.setText(Utils.fromHtml("New <strong>Pay-in</strong>"));
        // System setting 1000 holds the pay-in type code treated as a supplier payment. Selecting
        // that type hands payee entry to creditor selection instead of the keyboard.
        String SUPPLIER_PAYMENT=Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,1000);
        // Android calls onItemSelected for the spinner's initial selection as well. If the first
        // listed type is the supplier-payment code, the creditor or GRV screen opens as soon as
        // the dialog lays out.
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View item, int pos, long id) {
                try {
                    SysCodeMaster selectedCode=(SysCodeMaster) spType.getSelectedItem();
                    if(selectedCode!=null &&selectedCode.CODE!=null &&selectedCode.CODE.equalsIgnoreCase(SUPPLIER_PAYMENT)){
                        Intent intent;
                        // With no GRV number in the session the user picks a creditor. Otherwise
                        // the GRV terminal opens for that GRV, and both screens get the PAYOUT
                        // action type.
                        if (session.GRV_NO.isEmpty()){
                            intent = new Intent(curActivity, SelectCreditorActivity.class);
                        }else {
                            intent = new Intent(curActivity, GRVTerminalActivity.class);
                        }
                        intent.putExtra("USERGROUP",curUserGroup);
                        intent.putExtra("ACTION_TYPE", "PAYOUT");
                        launchActivity.launch(intent);
                    }
                }catch (Exception ex){
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> view) {

            }

        });
        // For the supplier-payment type, tapping the payee opens creditor selection directly, even
        // when a GRV number is set.
        txtPayee.setOnClickListener((View v) -> {
            try {
                SysCodeMaster selectedCode=(SysCodeMaster) spType.getSelectedItem();
                if(selectedCode!=null &&selectedCode.CODE!=null &&selectedCode.CODE.equalsIgnoreCase(SUPPLIER_PAYMENT)){
                    Intent intent = new Intent(curActivity, SelectCreditorActivity.class);
                    intent.putExtra("USERGROUP",curUserGroup);
                    intent.putExtra("ACTION_TYPE", "PAYOUT");
                    launchActivity.launch(intent);
                    return;
                }
                // Payee and details accept up to 50 characters, the reference up to 20 and the
                // amount up to 18.
                Utils.OpenFullKeyboard(curActivity,50,Objects.requireNonNull(txtPayee.getHint()).toString(),true,Objects.requireNonNull(txtPayee.getText()).toString(), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> info) {
                        String status= Utils.Number_Map_String(info, 0);
                        String message= Utils.Number_Map_String(info, 1);
                        String additional= Utils.Number_Map_String(info, 2);
                        // Keyboard callbacks report status at index 0, message at 1 and the
                        // entered text at 2. On success each field opens the next one: payee,
                        // details, reference, then amount.
                        if(status.equalsIgnoreCase("0")){
                            txtPayee.setText(additional);
                            txtDetails.performClick();
                        }else{
                            dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });
            }catch (Exception ex){
                Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
            }
        });
        txtDetails.setOnClickListener((View v) -> {
            try {
                SysCodeMaster selectedCode=(SysCodeMaster) spType.getSelectedItem();
                if(selectedCode!=null &&selectedCode.CODE!=null &&selectedCode.CODE.equalsIgnoreCase(SUPPLIER_PAYMENT)){

                    Intent intent = new Intent(curActivity, SelectCreditorActivity.class);
                    intent.putExtra("USERGROUP",curUserGroup);
                    intent.putExtra("ACTION_TYPE", "PAYOUT");
                    launchActivity.launch(intent);
                    return;
                }
                Utils.OpenFullKeyboard(curActivity,50,"Details",true,Objects.requireNonNull(txtDetails.getText()).toString(), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> info) {
                        String status= Utils.Number_Map_String(info, 0);
                        String message= Utils.Number_Map_String(info, 1);
                        String additional= Utils.Number_Map_String(info, 2);
                        if(status.equalsIgnoreCase("0")){
                            txtDetails.setText(additional);
                            txtPayoutRef.performClick();
                        }else{
                            dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });
            }catch (Exception ex){
                Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
            }
        });
        txtPayoutRef.setOnClickListener((View v) -> {
            try {
                Utils.OpenFullKeyboard(curActivity,20,"Ref/Doc No.",true,Objects.requireNonNull(txtPayoutRef.getText()).toString(), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> info) {
                        String status= Utils.Number_Map_String(info, 0);
                        String message= Utils.Number_Map_String(info, 1);
                        String additional= Utils.Number_Map_String(info, 2);
                        if(status.equalsIgnoreCase("0")){
                            txtPayoutRef.setText(additional);
                            txtAmount.performClick();
                        }else{
                            dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });
            }catch (Exception ex){
                Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
            }
        });
        txtAmount.setOnClickListener((View v) -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,"Amount",false,Utils.String2Float(Objects.requireNonNull(txtAmount.getText()).toString()),new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> info) {
                        String status= Utils.Number_Map_String(info, 0);
                        String message= Utils.Number_Map_String(info, 1);
                        String additional= Utils.Number_Map_String(info, 2);
                        if(status.equalsIgnoreCase("0")){
                            txtAmount.setText(additional);
                        }else{
                            dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });
            }catch (Exception ex){
                Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
            }
        });
        btnSubmit.setOnClickListener((View v) -> {
            try {
                SysCodeMaster selectedCode=(SysCodeMaster) spType.getSelectedItem();
                // payeeOut is the details text and payTo is the payer. Blank details fall back to
                // the payer name.
                String payeeOut=Objects.requireNonNull(txtDetails.getText()).toString();
                String payTo=Objects.requireNonNull(txtPayee.getText()).toString();
                String payoutRef=Objects.requireNonNull(txtPayoutRef.getText()).toString();
                double amount= Utils.String2Float(Objects.requireNonNull(txtAmount.getText()).toString());

                txtDetails.setError(null);
                txtPayee.setError(null);
                txtPayoutRef.setError(null);
                txtAmount.setError(null);
                if(selectedCode==null || selectedCode.CODE.isEmpty()){
                    dlg.ErrorDialog("Please select valid expense type");
                    return;
                }else if(payTo.isEmpty()){
                    txtPayee.setError("Please enter payer...");
                    txtPayee.requestFocus();
                    return;
                }
                if(payeeOut.isEmpty()){
                    payeeOut=payTo;
                }
                // Zero or negative amounts are rejected before any document number is used.
                if(amount<=0){
                    txtAmount.setError("Please enter amount...");
                    txtAmount.requestFocus();
                    return;
                }
                // Company parameter 1 is the VAT code used for the rate lookup, and it is also the
                // code placed on the GL entry for VAT-able types.
                double vatRate=Utils.sld_GetVATRate(myDB, Utils.Number_Map_String(GENESIS.CO_Param,1));
                boolean receiptExpense=Utils.Number_Map_String(GENESIS.CO_Param, 20).equalsIgnoreCase("Y");
                double amountNoTax=(selectedCode.ALLOWVAT.equalsIgnoreCase("Y"))
                                   ? Utils.sg_RoundTo(amount * (vatRate / (100 + vatRate)),2)
                                   : amount;

                double vatAmount=amountNoTax-amount;
                // A single Date stamps the pay date and time, the DTO fields and the GL accounting
                // period, so they always agree.
                Date curDate = new Date();
                POSPayout curExpense = new POSPayout();
                curExpense.CO =this.curPOSTill.CO;
                curExpense.BRANCH =this.curPOSTill.Branch;
                curExpense.TILLNO =this.curPOSTill.TILLNO;
                curExpense.CASHUPNO =this.curPOSTill.CASHUPNO;
                curExpense.TXTP = "POSDBR";
                curExpense.PAYTIME = GENESIS.timeFormat.format(curDate);
                curExpense.PAYDATE = GENESIS.dateFormat.format(curDate);
                curExpense.AMOUNT = amountNoTax;
                curExpense.VATAMOUNT = vatAmount;
                curExpense.REFERENCE = payoutRef;
                curExpense.DETAILS= payeeOut;
                curExpense.PAYEE = payTo;
                curExpense.PAYOUTCODE= selectedCode.CODE;
                curExpense.GLACNO= selectedCode.GLAccNo;
                curExpense.DTOTime = GENESIS.timeFormat.format(curDate);
                curExpense.DTODate = GENESIS.dateFormat.format(curDate);
                curExpense.DTOUser=session.USERCODE;
                curExpense.DTOMacID=GENESIS.DEVICE_ID;

                // The document number is generated before any till total is touched. An empty
                // number therefore returns with the till figures unchanged.
                curExpense.DocNo = myDB.GenerateDocNo(curExpense.CO,curExpense.BRANCH,"POSDBR" ,"POS");
                if(curExpense.DocNo.isEmpty()){
                    dlg.ErrorDialog("Failed to generate pay-in number");
                    return;
                }
                // Pay-in lowers PAYOUTS and raises CASH by the full gross amount. This is done in
                // memory before the payout row is saved, so the else branch below reverses both
                // figures if that save fails.
                curPOSTill.PAYOUTS -= amount;
                curPOSTill.CASH += amount;

                if(DOCDB.updatePOSPayouts(curExpense,false)){
                    // The payout row is written before the till master. If the till master then
                    // fails to save, the row is cleared again by company, branch, type and
                    // document number.
                    if(!myDB.updatePOSTillMaster(curPOSTill)){
                        PromptPrintExpense(curExpense,null,null);
                        DOCDB.clearPOSPayouts(curExpense.CO, curExpense.BRANCH, curExpense.TXTP, curExpense.DocNo);
                        dlg.ErrorDialog("Failed to save till values");
                        return;
                    }
                    if(receiptExpense) {
                        Log.e("GL_POST", curExpense.GLACNO);
                        // GL posting runs only when company parameter 20 is "Y" and the pay-in
                        // type has a GL account other than blank or "0".
                        if(!curExpense.GLACNO.isEmpty()&&!curExpense.GLACNO.equalsIgnoreCase("0")) {
                            SysTxTp curSysTxTp=myDB.getSysTxtp("POS",curExpense.TXTP);
                            GLGPosting gl = new GLGPosting();
                            gl.CO = curExpense.CO;
                            gl.TxTp = curExpense.TXTP;
                            gl.TranDate = curExpense.PAYDATE;
                            // The accounting period is the same date formatted with APFormat and
                            // parsed to an int.
                            gl.AP = Utils.String2Int(GENESIS.APFormat.format(curDate));
                            gl.Details = curExpense.DETAILS;
                            gl.AmntIncl = amountNoTax;
                            gl.AmntExcl = amount;
                            gl.AmntCost = 0;
                            gl.AmntTax = vatAmount;
                            gl.AmntExempt = 0;
                            gl.SourceBranch = curExpense.BRANCH;
                            gl.ContraAccNo = Utils.String2Int(curExpense.GLACNO);
                            gl.ContraAmount = amountNoTax;
                            // The contra leg is a debit to the pay-in type's GL account for
                            // amountNoTax.
                            gl.ContraDrCr = "D";
                            if(selectedCode.ALLOWVAT.equalsIgnoreCase("Y")) {
                                gl.VATCode = Utils.Number_Map_String(GENESIS.CO_Param,1);
                            }
                            gl.DocNo = curExpense.DocNo;
                            gl.DocTxTp = curExpense.TXTP;
                            gl.Ref1=selectedCode.CODE;
                            // Wrapped details to 50 characters replace the value set earlier,
                            // falling back to the pay-in type description when empty. Remarks use
                            // the transaction type description, or the details if that type is not
                            // found.
                            gl.Details = Utils.WrapText(curExpense.DETAILS,50);
                            if(gl.Details.isEmpty()){
                                gl.Details=selectedCode.DESCRIPTION;
                            }
                            gl.Remarks=Utils.WrapText((curSysTxTp!=null)? curSysTxTp.TxTpDesc:curExpense.DETAILS,50);
                            SparseArray<String> GLRES = gl.PostGL(myDB, DOCDB);
                            Log.e("GL_POST_RES",Utils.Number_Map_String(GLRES,1));
                            // A GL trigger is created only when posting returns status "0", and it
                            // carries the GL trace of that posting. A failed posting does not stop
                            // the pay-in from being reported as posted below.
                            if(Utils.Number_Map_String(GLRES,0).equalsIgnoreCase("0")) {
                                myDB.createAppTrigger(curExpense.CO, curExpense.BRANCH, "GL", "UPDATE", curExpense.TXTP,curExpense.DocNo,"","","",String.valueOf(gl.GLTrace),"");
                            }
                        }
                    }
                    // The PAYOUT trigger uses the current profile's company and branch, not the
                    // till's.
                    myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "PAYOUT", "UPDATE", curExpense.TXTP,curExpense.DocNo,"","","","","");

                    PromptPrintExpense(curExpense,null,null);
                    RefreshWindow();

                    dlg.SuccessDialog("Pay-in posted successfully.");
                    dialog_main.dismiss();
                }else{
                    curPOSTill.PAYOUTS += amount;
                    curPOSTill.CASH -= amount;
                    dlg.ErrorDialog("Whoops, the pay-in could not be saved. Please try again.");
                }
            }catch (Exception ex){
                dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });
        // The status view shown at the start stays up until the dialog is actually displayed.
        dialog_main.setOnShowListener(dialogInterface -> {
            dlg.StatusFullView(false,"");
        });
        dialog_main.show();
    }

    /**
     * Cash-up follows the same access pattern on TIL right 26. When access is allowed, the
     * open-till screen is launched with the current till, user group and till user.
     */
    void StartCashUp(){
        try {
            if(!Utils.Number_Map_String(GENESIS.USER_TIL_Access,26).equalsIgnoreCase("Y")){
                if(Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access,26).equalsIgnoreCase("Y")){
                    GENESIS.ResetSupervisor();
                }else{
                    if(Utils.Number_Map_String(GENESIS.USER_TIL_Access,26).equalsIgnoreCase("S")){
                        // On a successful sign-in with right 26 granted, the method re-enters and
                        // the supervisor branch resets the override before launching.
                        GENESIS.SupervisorSignIn(this,myDB,"","TIL",26,null, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> info) {
                                if(Utils.Number_Map_String(info,0).equalsIgnoreCase("0")){
                                    if(Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access,26).equalsIgnoreCase("Y")){
                                        StartCashUp();
                                    }
                                }else{
                                    dlg.ErrorDialog("Supervisor override failed. "+ UserMessage.friendly(Utils.Number_Map_String(info, 1)));
                                }
                            }
                            @Override
                            public void onActionError(Throwable e) {

                            }
                        });
                        curActivity.dlg.StatusFullView(false,"");
                        return;
                    }
                    String err="You Don't Have Access Rights For <b>Cash-up Menu</b><br/>" +
                            "<h2>Access Error</h2>"+
                            "Usergroup: <strong>"+session.USERGROUP+"</strong><br/>" +
                            "Usercode: <strong>"+session.USERCODE+"</strong><br/>" +
                            "Module: <strong>TIL</strong><br/>" +
                            "Number: <strong>26</strong><br/>";
                    dlg.ErrorDialog(err);
                    curActivity.dlg.StatusFullView(false,"");
                    return;
                }
            }else {
                GENESIS.ResetSupervisor();
            }
            Intent intent = new Intent(curActivity, OpenTillActivity.class);
            intent.putExtra("POSTILL",curPOSTill);
            intent.putExtra("USERGROUP",curUserGroup);
            intent.putExtra("TILLUSER",TILL_USER);
            launchActivity.launch(intent);
        }catch (Exception ex){
            // Failures here are only logged, and the user gets no message.
            Log.e("GENESIS-SYSTEMS", "Error", ex);

        }
    }

    void LoadEvents(){

    }


    void actSettingPrinter(){
        try {
            // The printer quick-settings completion result is ignored. Only errors are shown, as a
            // toast, and a failing toast is itself only logged.
            Utils.QuickSettings(curActivity,myDB,"PRINTERS",new ActionListenerCallback(){
                @Override
                public void onActionComplete(SparseArray<String> info) {}
                @Override
                public void onActionError(Throwable e) {
                    try {
                        Toast.makeText(curActivity, UserMessage.friendly(e),Toast.LENGTH_LONG).show();
                    }catch (Exception ex){
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }
                }
            });
        }catch (Exception ex){
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }


    TextView txtTitle;
    /**
     * These fields are reassigned each time the pay-in dialog is built, so the listeners and the
     * submit handler always refer to the views of the latest dialog.
     */
    TextInputEditText txtPayee;
    TextInputEditText txtDetails;
    TextInputEditText txtPayoutRef;

}
