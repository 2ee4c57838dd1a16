package za.co.melsania.standalonetill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDBalance;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.STKAdjReason;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.stk.DOCTerminalActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;
import za.co.melsania.standalonetill.views.widgets.ListAdjustReasonSelectAdapter;
import za.co.melsania.standalonetill.views.widgets.SysWHAdapter;

public class MainActivity extends GlobalActivity {

    TextInputEditText txtPayee,txtPayoutRef,txtDetails;
    TextView txtTitle;
    private SysUserGroup curUserGroup;

    /**
     * Routes to a document flow and computes no balance. CUTTING is checked first and wins
     * whatever the transaction type is. A null ACTION_TYPE throws here, and a TxTp that matches
     * none of the codes does nothing.
     */
    void RecalcDEBBalance(DEBMaster deb, SysTxTp curTxTp, String ACTION_TYPE) {
        if (Objects.requireNonNull(ACTION_TYPE).equalsIgnoreCase("CUTTING"))
            StartSalesCuttingOrder(deb);
        else if (curTxTp.TxTp.equalsIgnoreCase("POSASL"))
            StartAccountSale(deb);
        else if (curTxTp.TxTp.equalsIgnoreCase("POSART"))
            StartAccountReturns(deb);
        else if (curTxTp.TxTp.equalsIgnoreCase("DEBSOR"))
            StartSalesOrder(deb);
        else if (curTxTp.TxTp.equalsIgnoreCase("DEBQOT"))
            StartQuotation(deb);
    }


    /**
     * Refreshes the supplier balance on an io thread, then on the main thread either fills the
     * payout fields or opens GRV options. crd.Balance and crd.DEFAULT_BALANCE are changed in place
     * and keep their old values when no balance can be generated.
     */
    void RecalcCRDBalance(CRDMaster crd, SysTxTp curTxTp,String ACTION_TYPE) {
        curActivity.dlg.StatusView(true,"Checking balance...");
        Observable.fromCallable(() -> {
                    SparseArray<String> hResult = new SparseArray<>();
                    try {
                        // The lookback comes from setting 250, and any value of 2 or less becomes
                        // 3. With a setting of 7, txnFrom is today minus 7 days; with 1 it is
                        // today minus 3 days.
                        int TxnDays = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,250));
                        if(TxnDays<=2) TxnDays = 3;
                        Date txnFrom = Utils.IncrementDay(new Date(), (TxnDays * -1));
                        int AP = Utils.String2Int( GENESIS.APFormat.format(new Date()));
                        // Setting 989 equal to "Y" makes the cloud the primary source. Any other
                        // value uses the local balance first.
                        boolean cloudConnected = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,989).equalsIgnoreCase("Y");

                        if(cloudConnected){
                            if(Utils.isNetworkConnected(curActivity)){
                                curActivity.dlg.publishStatus("Checking balance from cloud...");

                                // The cloud summary is pulled into ACCDB before the local balance
                                // is generated, so the generated balance includes the fetched
                                // transactions. Swapping the two calls would total stale data.
                                GENESIS.connection.GetCRDTxan_Summary(ACCDB,crd.Account,GENESIS.dateFormat().format(txnFrom),1,1,false);
                                final CRDBalance balance = ACCDB.GenerateCRDBalance(crd.CO,crd.Branch,crd.Account,AP);
                                if(balance!=null) {
                                    // The balance is the sum of every aging bucket. For example,
                                    // DCurr 100, D030 50, D090 25 and the rest 0 give 175.
                                    crd.Balance = balance.DCurr + balance.D030 + balance.D060 + balance.D090 + balance.D120 + balance.D150 + balance.D180 + balance.DOver;
                                    crd.DEFAULT_BALANCE = crd.Balance;
                                }

                                hResult.put(0, "0");
                                hResult.put(1, "Done");
                                return hResult;
                            }else{
                                // In cloud mode, having no network is an error. It does not fall
                                // back to the local balance.
                                hResult.put(0, "E-0006");
                                hResult.put(1, "No network connection. Please check your connection and try again.");
                                return hResult;
                            }
                        }else{

                            curActivity.dlg.publishStatus("Generate balance...");
                            final CRDBalance balance = ACCDB.GenerateCRDBalance(crd.CO,crd.Branch,crd.Account,AP);
                            if(balance!=null) {
                                crd.Balance = balance.DCurr + balance.D030 + balance.D060 + balance.D090 + balance.D120 + balance.D150 + balance.D180 + balance.DOver;
                                crd.DEFAULT_BALANCE = crd.Balance;

                                // The cloud is consulted only when the local balance is zero or
                                // negative and a network is available. A positive local balance is
                                // used as it stands.
                                if(crd.Balance<=0&&Utils.isNetworkConnected(curActivity)){
                                    curActivity.dlg.publishStatus("Checking balance from cloud...");
                                    GENESIS.connection.GetCRDTxan_Summary(ACCDB,crd.Account,GENESIS.dateFormat().format(txnFrom),1,1,false);
                                    final CRDBalance balance2 = ACCDB.GenerateCRDBalance(crd.CO,crd.Branch,crd.Account,AP);
                                    if(balance2!=null) {
                                        crd.Balance = balance2.DCurr + balance2.D030 + balance2.D060 + balance2.D090 + balance2.D120 + balance2.D150 + balance2.D180 + balance2.DOver;
                                        crd.DEFAULT_BALANCE = crd.Balance;
                                    }
                                }
                            }
                        }

                        hResult.put(0, "0");
                        hResult.put(1, "Done");
                        return hResult;
                    } catch (Throwable e) {
                        // Any failure inside the callable comes back as code E-0006 with a generic
                        // message. onError is reached only by failures outside it.
                        hResult.put(0, "E-0006");
                        hResult.put(1, "Whoops, Something went wrong with page load...try again!");
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                        return hResult;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in disposables so the pending work can be disposed together with
                        // the activity's other subscriptions.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> resultMap) {
                        try {
                            String[] cb = new String[2];
                            cb[0] = Utils.Number_Map_String(resultMap,0);
                            cb[1] = Utils.Number_Map_String(resultMap,1);

                            // An empty code and any code other than "0" are treated alike, as
                            // failure, and the message in slot 1 is shown.
                            if(cb[0].isEmpty()){
                                dlg.StatusFullView(false,"");
                                dlg.ErrorDialog(cb[1]);
                            }else if(!cb[0].equalsIgnoreCase("0")){
                                dlg.StatusFullView(false,"");
                                dlg.ErrorDialog(cb[1]);
                            }else{
                                // PAYOUT returns before the status check, so the supplier's fields
                                // are filled whatever its status is.
                                if (ACTION_TYPE.equalsIgnoreCase("PAYOUT")) {
                                    if (txtPayee != null)
                                        txtPayee.setText(crd.Account);
                                    if (txtDetails != null)
                                        txtDetails.setText("Supplier Payment To " + crd.Name);
                                    if (txtPayoutRef != null)
                                        txtPayoutRef.performClick();
                                    return;
                                }
                                // Only status "O" proceeds to GRV options; every other status
                                // shows the not-open error.
                                if (crd.Status.equalsIgnoreCase("O"))
                                    StartGRVOptions(crd, curTxTp);
                                else
                                    dlg.ErrorDialog("Account is not <strong>OPEN</strong>.");
                            }
                        } catch (Throwable e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                            dlg.StatusFullView(false,"");
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        try {
                            dlg.StatusFullView(false,"");
                            dlg.ErrorDialog("Whoops, Something went wrong...try again!");
                        } catch (Throwable ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Opens a stock adjustment. It either resumes the open document recorded in the local session
     * or creates a new STKADJ header and opens the terminal. ignoreTxn true skips the continue/new
     * prompt for an existing open document.
     */
    void StartStockAdjust(boolean ignoreTxn){
        try {
            curActivity.dlg.StatusFullView(true, "Stock Adjustment...");
            if(CheckUserProfile())
                return;

            // Task 21 is allowed when either user or supervisor access is "Y". A user value of "S"
            // asks for a supervisor sign-in; anything else shows the access error.
            if(!Utils.Number_Map_String(GENESIS.USER_STK_Access,21).equalsIgnoreCase("Y")
                    && !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access,21).equalsIgnoreCase("Y")){
                if(Utils.Number_Map_String(GENESIS.USER_STK_Access,21).equalsIgnoreCase("S")){
                    GENESIS.SupervisorSignIn(this, myDB, "", "STK", 21, null, new ActionListenerCallback() {
                        @Override
                        public void onActionError(Throwable err) {
                        }
                        @Override
                        public void onActionComplete(SparseArray<String> rspMap) {
                            if(Utils.Number_Map_String(rspMap,0).equalsIgnoreCase("0")){
                                if(Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access,21).equalsIgnoreCase("Y")){
                                    // Re-enters with the same ignoreTxn. It proceeds only if the
                                    // sign-in left supervisor access at "Y"; otherwise nothing
                                    // further happens.
                                    StartStockAdjust(ignoreTxn);
                                }
                            }else{
                                dlg.ErrorDialog("Supervisor override failed. "+UserMessage.friendly(Utils.Number_Map_String(rspMap,1)));
                            }
                        }
                    });

                    curActivity.dlg.StatusFullView(false, "");
                    return;
                }
                String msg = "You Don't Have Access Rights For Task<br/><h2>Access Error</h2>Usergroup: <strong>"+session.USERGROUP+"</strong><br/>Usercode: <strong>"+session.USERCODE+"</strong><br/>Module: <strong>STK</strong><br/>"+"Number: <strong>21</strong><br/>";
                dlg.ErrorDialog(msg);
                curActivity.dlg.StatusFullView(false, "");
                return;
            }
            // The supervisor access has served its purpose for this check and is reset before the
            // document work.
            GENESIS.ResetSupervisor();

            // With no document number in the session, the stored keys are cleared as well, so
            // preferences and session agree.
            if(session.LOCAL_DOCNO.isEmpty()){
                SharedPreferences localSession = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = localSession.edit();
                editor.putString("LOCAL_DOCNO", "");
                editor.putString("LOCAL_TXTP", "");
                editor.apply();
            }else if(!ignoreTxn) {
                // A stored number whose header cannot be found, or has DocNo 0 or less, is dropped
                // from both the preferences and the in-memory session. The flow then falls through
                // to creating a new document.
                STKDocHdr docHdr = DOCDB.getSTKDocHdr(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.LOCAL_TXTP, Utils.String2Long(session.LOCAL_DOCNO));
                if (docHdr == null || docHdr.DocNo <= 0) {
                    SharedPreferences localSession = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = localSession.edit();
                    editor.putString("LOCAL_DOCNO", "");
                    editor.putString("LOCAL_TXTP", "");
                    editor.apply();
                    //Refresh session
                    session.LOCAL_DOCNO = "";
                    session.LOCAL_TXTP = "";
                }
                if (!session.LOCAL_DOCNO.isEmpty()) {

                    if (dialog_query != null && dialog_query.isShowing()) dialog_query.dismiss();
                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);

                    TextView lblHead = dialog_query.findViewById(R.id.title);
                    TextView lblDetails = dialog_query.findViewById(R.id.message);
                    ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);

                    btnClose.setOnClickListener((View v) -> {
                        dialog_query.dismiss();
                    });
                    Button btnYes = dialog_query.findViewById(R.id.btnYes);
                    Button btnNo = dialog_query.findViewById(R.id.btnNo);
                    // [New] clears the stored document and rebuilds the session from preferences.
                    // The re-entry therefore finds LOCAL_DOCNO empty and shows the reason picker.
                    btnNo.setOnClickListener((View v) -> {
                        dialog_query.dismiss();
                        SharedPreferences localSession = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = localSession.edit();
                        editor.putString("LOCAL_DOCNO", "");
                        editor.putString("LOCAL_TXTP", "");
                        editor.apply();
                        // apply() updates the in-memory preferences at once, so the new
                        // LOCAL_SESSION already sees the cleared values.
                        session = new LOCAL_SESSION(curActivity);
                        StartStockAdjust(true);
                    });
                    btnYes.setOnClickListener((View v) -> {
                        dialog_query.dismiss();
                        // [Continue] re-enters with ignoreTxn true. That skips this prompt and
                        // goes straight to the terminal with the existing document.
                        StartStockAdjust(true);
                    });

                    btnNo.setText("[New]");
                    btnYes.setText("[Continue]");
                    lblHead.setText(Utils.fromHtml("Open Document"));
                    lblDetails.setText(Utils.fromHtml("You have open transaction(<strong>" + session.LOCAL_TXTP + "</strong>) with number <strong>#" + session.LOCAL_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));

                    dialog_query.show();
                    curActivity.dlg.StatusFullView(false, "");
                    return;
                }

            }
            if(session.LOCAL_DOCNO.isEmpty())
            {
                List<STKAdjReason> adjustList = STKDB.searchSTKAdjReasons(GENESIS.CurrentProfile.CO,"",0,0);

                if(dialog_query!=null&&dialog_query.isShowing()) dialog_query.dismiss();
                dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_query.setContentView(R.layout.dialog_select_combo_object);
                ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                TextView lblHead = dialog_query.findViewById(R.id.title);
                TextView lblSub = dialog_query.findViewById(R.id.message);
                ListView lstAdjust = dialog_query.findViewById(R.id.lstResults);
                TextView lblWH = dialog_query.findViewById(R.id.lblValue);

                Spinner spnWH = dialog_query.findViewById(R.id.spValue);

                lblWH.setText("Warehouse");
                lblHead.setText(Utils.fromHtml("Adjustment Reason"));
                lblSub.setText(Utils.fromHtml("Please Select <b>Adjustment Reason</b>"));

                btnClose.setOnClickListener((View v) -> {
                    dialog_query.dismiss();
                });

                //Populate Spinners
                try {
                    List<SYSWH> wareHouseList = new ArrayList<>();

                    // Setting 948 not "Y" lists all branch warehouses. When it is "Y", non-ADM
                    // users get only their default warehouse and ADM users get all of them.
                    if(!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,948).equalsIgnoreCase("Y")){
                        wareHouseList = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);

                    }else if(!session.USERGROUP.equalsIgnoreCase("ADM")){

                        wareHouseList.add(0,new SYSWH(session.DEFWH,"My Warehouse("+session.DEFWH+")"));

                    }else{
                        wareHouseList = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                    }

                    // With no warehouses, a single entry is built from DEFWH, then branch
                    // parameter 2, then "01".
                    if(wareHouseList.isEmpty()) {
                        SYSWH defWH = new SYSWH();
                        defWH.WHNAME = "Default";
                        defWH.WH = session.DEFWH;
                        if (defWH.WH.isEmpty()) defWH.WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                        if (defWH.WH.isEmpty()) defWH.WH = "01";
                        wareHouseList.add(defWH);
                    }

                    spnWH.setAdapter(new SysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, wareHouseList));
                    // The default is located through SYSWH equality. indexOf returns -1 when no
                    // equal entry exists.
                    spnWH.setSelection(wareHouseList.indexOf(new SYSWH(session.DEFWH,"")));

                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }

                ListAdjustReasonSelectAdapter lstAdjustAdapter = new ListAdjustReasonSelectAdapter(curActivity,adjustList);
                lstAdjust.setAdapter(lstAdjustAdapter);

                lstAdjustAdapter.setOnManipulateListener((view, position) -> {
                    final STKAdjReason curAdjust = adjustList.get(position);
                    try {
                        // A reason with an empty Code is rejected as an invalid record.
                        if(curAdjust!=null&&!curAdjust.Code.isEmpty()){

                            GENESIS.ResetSupervisor();

                            SYSWH selectedWH = (SYSWH) spnWH.getSelectedItem();
                            STKDocHdr curHdr = new STKDocHdr();
                            curHdr.CO = GENESIS.CurrentProfile.CO;
                            curHdr.BRANCH = GENESIS.CurrentProfile.BRANCH;
                            curHdr.TxTp = "STKADJ";
                            String TXTP = curHdr.TxTp;

                            //Generate document number
                            do {
                                curHdr.DocNo = Utils.String2Long(myDB.GenerateDocNo(curHdr.CO, curHdr.BRANCH, TXTP, "STK"));
                            } while (DOCDB.checkSTKDocHdr_CodeExist(curHdr.CO, curHdr.BRANCH, TXTP, curHdr.DocNo));

                            // An adjustment stays within one branch and one warehouse. Without a
                            // spinner selection it falls back to DEFWH, then branch parameter 2.
                            curHdr.FromBranch = curHdr.BRANCH;
                            curHdr.ToBranch = curHdr.FromBranch;
                            if (selectedWH != null) {
                                curHdr.FromWH = selectedWH.WH;
                                curHdr.ToWH = selectedWH.WH;
                            } else {
                                curHdr.FromWH = session.DEFWH;
                                if (curHdr.FromWH.isEmpty())
                                    curHdr.FromWH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                                curHdr.ToWH = curHdr.FromWH;
                            }
                            curHdr.Details = curAdjust.Description;

                            curHdr.Status = "0";
                            curHdr.StockTake = "N";
                            curHdr.AdjReason = curAdjust.Code;

                            curHdr.TranDate = GENESIS.dateFormat.format(new Date());
                            curHdr.AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));

                            curHdr.CreateDate = GENESIS.dateFormat.format(new Date());
                            curHdr.CreateTime = GENESIS.timeFormat.format(new Date());
                            curHdr.CreateUser = session.USERCODE;
                            curHdr.CreateMacID = GENESIS.DEVICE_ID;

                            //Save document header without detail lines
                            DocumentUtil docUtil = new DocumentUtil();
                            // The header is saved with an empty line list, so the document exists
                            // before the terminal opens. Result code "0" means success.
                            final SparseArray<String> saveResult = docUtil.SaveSTKDoc(myDB, DOCDB, STKDB, curHdr, new ArrayList<>(), session.USERCODE, Utils.String2Int(session.TILLNO));
                            if (Utils.Number_Map_String(saveResult,0).equalsIgnoreCase("0")) {
                                SharedPreferences localSession = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = localSession.edit();
                                // Recording the number and type lets the next StartStockAdjust
                                // detect this open document. The session is rebuilt so memory
                                // matches the preferences.
                                editor.putString("LOCAL_DOCNO", String.valueOf(curHdr.DocNo));
                                editor.putString("LOCAL_TXTP", curHdr.TxTp);
                                editor.apply();

                                session = new LOCAL_SESSION(curActivity);

                                //Terminal Activity
                                dialog_query.dismiss();

                                Intent termAct = new Intent(curActivity, DOCTerminalActivity.class);
                                termAct.putExtra("USERGROUP", curUserGroup);
                                launchActivity.launch(termAct);
                            }else{
                                //load error_dialog
                                String errorMsg = Utils.Number_Map_String(saveResult,1);
                                dlg.ErrorDialog(errorMsg);
                            }

                        }else{
                            dlg.StatusFullView(false, "");
                            dlg.ErrorDialog("Invalid Record!!");
                        }
                    }catch (Exception ex){
                        dlg.StatusFullView(false, "");
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                    }
                });

                dialog_query.show();
                curActivity.dlg.StatusFullView(false, "");
            }else{
                // An existing open document bypasses the reason picker and opens directly in the
                // terminal.
                GENESIS.ResetSupervisor();
                Intent termAct = new Intent(curActivity,DOCTerminalActivity.class);
                termAct.putExtra("USERGROUP", curUserGroup);
                launchActivity.launch(termAct);
                curActivity.dlg.StatusFullView(false, "");
            }

        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
            curActivity.dlg.StatusFullView(false, "");
        }
    }

}
