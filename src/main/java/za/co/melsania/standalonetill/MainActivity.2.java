package za.co.melsania.standalonetill;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.views.TillHistoryActivity;
import za.co.melsania.genesissystems.views.TillPickUpsActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.CloseTillActivity;
import za.co.melsania.standalonetill.views.LockActivity;
import za.co.melsania.standalonetill.views.OpenTillActivity;
import za.co.melsania.standalonetill.views.stk.GRVTerminalActivity;
import za.co.melsania.standalonetill.views.stk.TerminalSTKPagesActivity;
import za.co.melsania.standalonetill.views.ui.docs.DOCLinesActivity;
import za.co.melsania.standalonetill.views.widgets.DashboardAdapter;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

/**
 * Main till screen. All child screens are launched through launchActivity, so their results come
 * back through the handler below, which checks till state and routes follow-up actions.
 */
public class MainActivity extends GlobalActivity{

    /**
     * May be null; it is only refreshed when set.
     */
    DashboardAdapter widgetAdapter;
    private SysUser curUser;
    /**
     * The till the current user works on. It is reloaded on every screen return and can be
     * replaced by till data in a result.
     */
    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;
    /**
     * Created once per activity and used by the background GRV park request.
     */
    final ServerSTKConnection SRV_STK = new ServerSTKConnection();
    private boolean standalone_cashup_till = false;

    /*
     * Handles the result of activities launched from the main screen: routes status
     * codes and extras to dialogs, till checks, till registration and GRV parking.
     */
    protected final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Every result, whatever its code, passes through the same refresh and
                            // till checks before the status switch.
                            Log.d("GENESIS-SYSTEMS", "PAGE-RETURN");
                            Intent data = result.getData();
                            String STATUS = "";
                            Bundle extras;
                            // When both keys are present, "STATUS" is read after "Status" and
                            // wins. With no intent or no extras, STATUS stays "" and the switches
                            // below fall to their default branch.
                            if(data!=null && (extras = data.getExtras())!=null){
                                if(extras.containsKey("Status")){
                                    STATUS = extras.getString("Status");
                                }
                                if(extras.containsKey("STATUS")){
                                    STATUS = extras.getString("STATUS");
                                }
                            }

                            Log.d("GENESIS-SYSTEMS", "STATUS:"+STATUS);

                            // The full-screen busy view stays up while the result is processed.
                            // The normal path hides it in the last statement of this handler, so
                            // any new early return must hide it itself.
                            dlg.StatusFullView(true, "Please wait...");
                            // The session is reloaded on every return because the launched screen
                            // may have changed it, and the checks below read its till number, user
                            // code and cash-up flag.
                            session = new LOCAL_SESSION(curActivity);
                            try {
                                // A refresh failure is logged and does not stop the rest of the
                                // result handling.
                                if(widgetAdapter!=null){
                                    widgetAdapter.refresh(session);
                                }
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS","Error",e);
                            }

                            // Runs on every return, whatever the result code or status.
                            GENESIS.ResetSupervisor();

                            try {
                                // Failures here, including Errors, are logged and never stop the
                                // result handling.
                                RegisterOnceService();
                            } catch (Throwable e) {
                                Log.e("GENESIS-SYSTEMS","Error",e);
                            }

                            try {
                                // A sign-out request is honoured before the result code is looked
                                // at, so it works for RESULT_CANCELED as well as RESULT_OK. The
                                // return skips the till checks and the result switch; the loader
                                // screen is started whether sign-out succeeds or fails.
                                if("out".equalsIgnoreCase(STATUS)){
                                    GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> resultArray) {
                                            Intent intent = new Intent(curActivity, LoaderActivity.class);
                                            intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                            intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                            startActivity(intent);
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onActionError(Throwable e) {
                                            Intent intent = new Intent(curActivity, LoaderActivity.class);
                                            intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                            intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                            startActivity(intent);
                                            curActivity.finish();
                                        }
                                    });
                                    return;
                                }

                                // The user's default till takes priority. The session's till
                                // number is used only when no user is loaded.
                                if(curUser!=null){
                                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,curUser.DEFTILLNO);
                                } else {
                                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,session.TILLNO);
                                }

                                // When the session is marked NO_CASHUP_SESSION "Y", till
                                // open/close state is not enforced at all. The same flag also
                                // gates till registration and the background till checks further
                                // down.
                                if(!session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")){
                                    if(curPOSTill.STATUS.equalsIgnoreCase("C")){
                                        // Both prompts refresh first and hide the busy view
                                        // themselves, because they return before the shared hide
                                        // at the end of this handler.
                                        RefreshWindow();
                                        PromptTo_OpenTill();
                                        dlg.StatusFullView(false, "");
                                        return;
                                    } else if(curPOSTill.STATUS.equalsIgnoreCase("O") && !curPOSTill.DATEOPEN.equalsIgnoreCase(GENESIS.dateFormat.format(new Date()))){
                                        RefreshWindow();
                                        PromptTo_CloseTill();
                                        dlg.StatusFullView(false, "");
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS","Error",e);
                            }

                            // Refreshed before the status switch so screens launched from it start
                            // from current data.
                            RefreshWindow();
                            if(result.getResultCode() == Activity.RESULT_OK){
                                if(data!=null){
                                    Bundle extras1 = data.getExtras();
                                    String MESSAGE = "";
                                    if(extras1!=null){
                                        if(extras1.containsKey("Message")){
                                            MESSAGE = extras1.getString("Message");
                                        }
                                        if(extras1.containsKey("MSG")){
                                            MESSAGE = extras1.getString("MSG");
                                        }
                                        if(extras1.containsKey("MESSAGE")){
                                            MESSAGE = extras1.getString("MESSAGE");
                                        }
                                    }

                                    // Status codes are matched case-insensitively, so "XX" and
                                    // "xx" behave the same.
                                    switch (Objects.requireNonNull(STATUS).toLowerCase()){
                                        case "xx": {
                                            // Re-initialises the database, then restarts through
                                            // the loader with the current module and app id. This
                                            // activity is finished so it is not left on the back
                                            // stack.
                                            DB_INI();//force restart
                                            Intent intent = new Intent(curActivity, LoaderActivity.class);
                                            intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                            intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                            startActivity(intent);
                                            curActivity.finish();
                                            break;
                                        }
                                        case "x": {
                                            // Finishing always happens. The loader is started
                                            // first only when PATH is "MENU"; any other or missing
                                            // PATH just closes this screen.
                                            String OPEN_PAGE = "";
                                            if(Objects.requireNonNull(extras1).containsKey("PATH")){
                                                OPEN_PAGE = extras1.getString("PATH");
                                            }
                                            if(Objects.requireNonNull(OPEN_PAGE).equalsIgnoreCase("MENU")){
                                                Intent intent1 = new Intent(curActivity, LoaderActivity.class);
                                                intent1.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                                intent1.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                startActivity(intent1);
                                            }
                                            curActivity.finish();
                                            break;
                                        }
                                        // In a successful "0" result every extra below is checked
                                        // independently. One result can therefore trigger several
                                        // actions, except where a branch returns or breaks out
                                        // early.
                                        case "0":
                                            if(!Objects.requireNonNull(MESSAGE).isEmpty()){
                                                dlg.SuccessDialog(MESSAGE);
                                            }
                                            // If both OPENGRV and OPENSTKCOUNT are true, both
                                            // screens are launched, one after the other, through
                                            // this same launcher.
                                            if(extras1.containsKey("OPENGRV")){
                                                if(extras1.getBoolean("OPENGRV")){

                                                    Intent intent2 = new Intent(curActivity, GRVTerminalActivity.class);
                                                    launchActivity.launch(intent2);

                                                }
                                            }

                                            if(extras1.containsKey("OPENSTKCOUNT")){
                                                if(extras1.getBoolean("OPENSTKCOUNT")){

                                                    Intent intent2 = new Intent(curActivity, TerminalSTKPagesActivity.class);
                                                    launchActivity.launch(intent2);

                                                }
                                            }

                                            // The debtor balance is recalculated only when both
                                            // DEBMASTER and a non-null TXTP are present.
                                            // ACTION_TYPE is optional and defaults to "".
                                            if(extras1.containsKey("DEBMASTER")){
                                                DEBMaster debMaster = (DEBMaster)extras1.get("DEBMASTER");
                                                if(debMaster!=null){
                                                    if(extras1.containsKey("TXTP")){
                                                        SysTxTp sysTxTp = (SysTxTp)extras1.get("TXTP");
                                                        if(sysTxTp!=null){
                                                            String ACTION_TYPE = "";
                                                            if(extras1.containsKey("ACTION_TYPE")){
                                                                ACTION_TYPE = extras1.getString("ACTION_TYPE");
                                                            }
                                                            curActivity.dlg.StatusView(true, "Checking balance...");
                                                            RecalcDEBBalance(debMaster,sysTxTp,ACTION_TYPE);//re-calculate balance
                                                        }
                                                    }
                                                }

                                            }

                                            // POSTILLMASTER without a TASK means the user picked a
                                            // till for this device. With a TASK it routes to the
                                            // matching till screen.
                                            if(extras1.containsKey("POSTILLMASTER")){
                                                POSTillMaster POSTILLMASTER = (POSTillMaster)extras1.get("POSTILLMASTER");
                                                // The "" default covers only a missing key. A key
                                                // stored with a null value still yields null, which
                                                // the null check on the next line treats as "no
                                                // task".
                                                String TASK = extras1.getString("TASK","");
                                                if(POSTILLMASTER!=null && (TASK==null || TASK.isEmpty())){
                                                    if(!session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")){
                                                        // curPOSTill is replaced before the device check
                                                        // below. It therefore holds the returned till even
                                                        // when that check ends in sign-out.
                                                        curPOSTill = POSTILLMASTER;

                                                        // Setting 14 at "Y" restricts each till number to a
                                                        // single device.
                                                        boolean SINGLE_TILL_DEVICE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 14).equalsIgnoreCase("Y");
                                                        if(SINGLE_TILL_DEVICE){

                                                            SysTillReg curTillReg = myDB.getSysTillReg_Till(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, POSTILLMASTER.TILLNO);
                                                            // A conflict is only raised when the till is
                                                            // registered to a different device id in the same
                                                            // branch as the chosen till. A registration from
                                                            // another branch does not block.
                                                            if(curTillReg != null && !curTillReg.TillMacID.equalsIgnoreCase(GENESIS.DEVICE_ID) &&
                                                                    curTillReg.Branch.equalsIgnoreCase(curPOSTill.Branch)){
                                                                // The user is signed out whether the dialog is
                                                                // closed normally or fails. The return skips
                                                                // registering this device to the till.
                                                                dlg.ErrorDialog("Whoops, It Looks Like Till Number(<strong>"+ curPOSTill.TILLNO +"</strong>) Is Used By Other Device(<strong>"+curTillReg.TillMacID+"</strong>)!!"
                                                                        ,new DialogUtils.DialogListenerCallback() {
                                                                            @Override
                                                                            public void onClose() {
                                                                                Out();
                                                                            }

                                                                            @Override
                                                                            public void onError(Throwable e) {
                                                                                Out();
                                                                            }
                                                                        });
                                                                return;
                                                            }

                                                        }

                                                        // A missing profile, or one without a till number,
                                                        // is replaced by a fresh record. An existing one is
                                                        // reused and overwritten field by field.
                                                        if(GENESIS.TILL_PROFILE==null || GENESIS.TILL_PROFILE.TillNo.isEmpty()){
                                                            GENESIS.TILL_PROFILE = new SysTillReg();
                                                        }

                                                        GENESIS.TILL_PROFILE.CO = GENESIS.CurrentProfile.CO;
                                                        GENESIS.TILL_PROFILE.Branch = GENESIS.CurrentProfile.BRANCH;
                                                        GENESIS.TILL_PROFILE.TillNo = POSTILLMASTER.TILLNO;
                                                        // Scale and port settings are cleared, so a till
                                                        // moved to this device does not keep hardware
                                                        // settings from a previous registration.
                                                        GENESIS.TILL_PROFILE.AttachScale = "";
                                                        GENESIS.TILL_PROFILE.PortNo = "";
                                                        GENESIS.TILL_PROFILE.TillMacID = GENESIS.DEVICE_ID;
                                                        myDB.updateSysTillReg(GENESIS.TILL_PROFILE);
                                                        // Records the till registration change as an app
                                                        // trigger keyed by till number and device id.
                                                        myDB.createAppTrigger(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"TILLREG","UPDATE","",POSTILLMASTER.TILLNO,"","","",GENESIS.DEVICE_ID,"");
                                                        //update the user's default till number
                                                        SysUser curUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.USERCODE);
                                                        if(curUser!=null){
                                                            curUser.DEFTILLNO = POSTILLMASTER.TILLNO;
                                                            myDB.updateSysUser(curUser);
                                                        }

                                                        // The till number is also kept in shared preferences
                                                        // named by the library's app_name string, so it
                                                        // persists across launches.
                                                        SharedPreferences prefs_setting = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.genesissystems.R.string.app_name), Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor_setting = prefs_setting.edit();
                                                        editor_setting.putString("TILLNO", POSTILLMASTER.TILLNO);
                                                        editor_setting.apply();
                                                    }

                                                    // Runs for every till selection, including
                                                    // cash-up-less sessions where nothing above was
                                                    // saved.
                                                    RefreshWindow();
                                                } else if(POSTILLMASTER!=null && TASK.equalsIgnoreCase("PICKUP")){
                                                    Intent intent1 = new Intent(curActivity, TillPickUpsActivity.class);
                                                    // The pick-up screen gets curPOSTill, the till
                                                    // resolved at the top of this handler, under the key
                                                    // "POSTILLMASTER".
                                                    intent1.putExtra("POSTILLMASTER",curPOSTill);
                                                    launchActivity.launch(intent1);
                                                } else if(POSTILLMASTER!=null && TASK.equalsIgnoreCase("CLOSE")){
                                                    Intent intent1 = new Intent(curActivity, CloseTillActivity.class);
                                                    intent1.putExtra("POSTILL",POSTILLMASTER);
                                                    intent1.putExtra("USERGROUP",curUserGroup);
                                                    intent1.putExtra("TILLUSER",TILL_USER);
                                                    intent1.putExtra("BLIND_CASHUP",false);
                                                    launchActivity.launch(intent1);
                                                } else if(POSTILLMASTER!=null && TASK.equalsIgnoreCase("CLOSE_BLIND")){
                                                    Intent intent1 = new Intent(curActivity, CloseTillActivity.class);
                                                    intent1.putExtra("POSTILL",POSTILLMASTER);
                                                    intent1.putExtra("USERGROUP",curUserGroup);
                                                    intent1.putExtra("TILLUSER",TILL_USER);
                                                    intent1.putExtra("BLIND_CASHUP",true);
                                                    launchActivity.launch(intent1);
                                                } else if(POSTILLMASTER!=null && TASK.equalsIgnoreCase("OPEN")){
                                                    Intent intent1 = new Intent(curActivity, OpenTillActivity.class);
                                                    intent1.putExtra("POSTILL",POSTILLMASTER);
                                                    intent1.putExtra("USERGROUP",curUserGroup);
                                                    intent1.putExtra("TILLUSER",TILL_USER);
                                                    launchActivity.launch(intent1);
                                                } else if(POSTILLMASTER!=null && TASK.equalsIgnoreCase("TILL_HISTORY")){
                                                    try{
                                                        //open till history
                                                        Intent intent1 = new Intent(curActivity, TillHistoryActivity.class);
                                                        intent1.putExtra("POSTILLMASTER",POSTILLMASTER);
                                                        launchActivity.launch(intent1);
                                                    } catch (Exception ex){
                                                        Log.e("GENESIS-SYSTEMS","Error",ex);
                                                    }
                                                } else if(POSTILLMASTER!=null && TASK.equalsIgnoreCase("PRINT_OPEN")){
                                                    try{
                                                        PrintingTIllOpen(POSTILLMASTER);
                                                    }catch(Exception ex){
                                                        Log.e("GENESIS-SYSTEMS","Error",ex);
                                                    }

                                                }

                                            }

                                            if(extras1.containsKey("DOCHEADER")){
                                                DOCHeader DOCHEADER = (DOCHeader)extras1.get("DOCHEADER");
                                                CRDMaster CUS_MASTER =  (CRDMaster)extras1.get("CRDMASTER");
                                                String DOC_TYPE = extras1.getString("DOC_TYPE");
                                                if(DOCHEADER!=null){
                                                    // Order picking and order viewing return at once, so
                                                    // no other extra in this result is handled and the
                                                    // till check below does not run.
                                                    if(Objects.requireNonNull(DOC_TYPE).equalsIgnoreCase("ORDER_PICK")){
                                                        ImportOrderPicking(DOCHEADER);
                                                        return;
                                                    } else if(Objects.requireNonNull(DOC_TYPE).equalsIgnoreCase("ORDER_OPEN")){
                                                        ViewOrder(DOCHEADER.TXTP,DOCHEADER.DocNo);
                                                        return;
                                                    }
                                                }

                                                // Parking a GRV needs the document header, the
                                                // supplier record and DOC_TYPE "PARK_GRV". The
                                                // invoice number comes from the header's DocNo.
                                                if(DOCHEADER!=null && CUS_MASTER!=null && Objects.requireNonNull(DOC_TYPE).equalsIgnoreCase("PARK_GRV")){
                                                    try {
                                                        String INVOICE_NO = DOCHEADER.DocNo;
                                                        if(!INVOICE_NO.isEmpty()){
                                                            // Looks for an existing STKGRV document for this
                                                            // supplier account and invoice number. A GRV with a
                                                            // non-empty number counts as already captured.
                                                            STKGRVHEAD GRV = DOCDB.getSTKGRVHEAD_DOC(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STKGRV",CUS_MASTER.Account,INVOICE_NO);
                                                            if(GRV != null && GRV.GRVNO != null && !GRV.GRVNO.isEmpty()){
                                                                // Only one query dialog is shown at a time; any
                                                                // visible one is dismissed before a new one is
                                                                // built.
                                                                if (dialog_query != null && dialog_query.isShowing())
                                                                    dialog_query.dismiss();
                                                                dialog_query = new GenesisDialog(curActivity, 17);
                                                                dialog_query.setContentView(R.layout.dialog_query);
                                                                TextView title = (TextView) dialog_query.findViewById(R.id.title);
                                                                TextView text = (TextView) dialog_query.findViewById(R.id.message);

                                                                ImageButton btnClose = (ImageButton) dialog_query.findViewById(R.id.btnClose);
                                                                btnClose.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        dialog_query.dismiss();
                                                                    }
                                                                });

                                                                Button btn_yes = (Button) dialog_query.findViewById(R.id.btnYes);
                                                                Button btn_no = (Button) dialog_query.findViewById(R.id.btnNo);
                                                                btn_no.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        dialog_query.dismiss();
                                                                    }
                                                                });

                                                                // Yes opens the existing GRV lines. A failure to
                                                                // launch is reported as a toast and the dialog is
                                                                // still dismissed.
                                                                btn_yes.setOnClickListener((View view)->{
                                                                    try {
                                                                        Intent intent1 = new Intent(curActivity, DOCLinesActivity.class);
                                                                        intent1.putExtra("STKGRVHEAD",GRV);
                                                                        launchActivity.launch(intent1);
                                                                    } catch (Exception e) {
                                                                        Toast.makeText(curActivity,UserMessage.friendly(e,"close this screen"),Toast.LENGTH_LONG).show();
                                                                    }
                                                                    dialog_query.dismiss();
                                                                });

                                                                btn_no.setText(getString(R.string.no));
                                                                btn_yes.setText(getString(R.string.yes));

                                                                title.setText(Utils.fromHtml("Existing Document"));
                                                                text.setText(Utils.fromHtml( "<h2><font color='#ff0000'>GRV WITH INVOICE ALREADY EXISTS</font></h2>"
                                                                        +"<br/>"+"<br/>"
                                                                        +"Do you want to view it:"
                                                                ));

                                                                dialog_query.show();
                                                                // Ends result handling while the user decides; the
                                                                // busy view is not hidden on this path.
                                                                return;
                                                            } else {
                                                                // A new GRV can only be parked when the
                                                                // "STK"/"STKGRV" transaction type exists locally.
                                                                // Without it, nothing is shown.
                                                                SysTxTp curTxTp = myDB.getSysTxtp("STK", "STKGRV");
                                                                if(curTxTp!=null){
                                                                    try {
                                                                        if (dialog_query != null && dialog_query.isShowing())
                                                                            dialog_query.dismiss();
                                                                        dialog_query = new GenesisDialog(curActivity, 17);
                                                                        dialog_query.setContentView(R.layout.dialog_park_invoiced_grv);
                                                                        TextView title = (TextView) dialog_query.findViewById(R.id.title);
                                                                        TextInputEditText txtAccount = (TextInputEditText)dialog_query.findViewById(R.id.txtAccount);
                                                                        TextInputEditText txtGenesisClient =  (TextInputEditText)dialog_query.findViewById(R.id.txtGenesisClient);
                                                                        TextInputEditText txtGenesisShopCode =  (TextInputEditText)dialog_query.findViewById(R.id.txtGenesisShopCode);
                                                                        TextInputEditText txtGenesisCO =  (TextInputEditText)dialog_query.findViewById(R.id.txtGenesisCO);
                                                                        TextInputEditText txtGenesisBranch =  (TextInputEditText)dialog_query.findViewById(R.id.txtGenesisBranch);
                                                                        TextInputEditText txtInvoiceNum =  (TextInputEditText)dialog_query.findViewById(R.id.txtInvoiceNum);
                                                                        final SwitchCompat swtEnroll = (SwitchCompat) dialog_query.findViewById(R.id.swtEnroll);
                                                                        final SwitchCompat swtBackground = (SwitchCompat) dialog_query.findViewById(R.id.swtBackground);
                                                                        // At least one of the supplier's API client number
                                                                        // or shop code must be set before the dialog opens.
                                                                        // Having either one is enough.
                                                                        if(CUS_MASTER.GENESIS_API_CLIENT.isEmpty() && CUS_MASTER.GENESIS_API_SHOPCODE.isEmpty()){
                                                                            curActivity.dlg.ErrorDialog("Missing Genesis API Settings On Supplier");
                                                                            return;
                                                                        } else {//display fields
                                                                            txtAccount.setText(CUS_MASTER.Account);
                                                                            txtGenesisClient.setText(CUS_MASTER.GENESIS_API_CLIENT);
                                                                            txtGenesisShopCode.setText(CUS_MASTER.GENESIS_API_SHOPCODE);
                                                                            txtGenesisCO.setText(CUS_MASTER.GENESIS_API_CO);
                                                                            txtGenesisBranch.setText(CUS_MASTER.GENESIS_API_BRANCH);
                                                                        }

                                                                        // The invoice number is fixed to the document's
                                                                        // DocNo and cannot be edited in the form.
                                                                        txtInvoiceNum.setText(INVOICE_NO);
                                                                        txtInvoiceNum.setEnabled(false);

                                                                        title.setText(Utils.fromHtml("Park GRV From <strong>"+CUS_MASTER.Name+"</strong>"));

                                                                        ImageButton btnClose = (ImageButton) dialog_query.findViewById(R.id.btnClose);
                                                                        btnClose.setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View view) {
                                                                                dialog_query.dismiss();
                                                                            }
                                                                        });

                                                                        Button btnSubmit = (Button)dialog_query.findViewById(R.id.button);
                                                                        // Validation stops at the first failing field. Each
                                                                        // field's old error is cleared before its own check,
                                                                        // so a corrected field loses its message on the next
                                                                        // submit.
                                                                        btnSubmit.setOnClickListener((View view)->{
                                                                            try{
                                                                                String ACCOUNT = Objects.requireNonNull(txtAccount.getText()).toString();
                                                                                String GENESIS_API_CLIENT = Objects.requireNonNull(txtGenesisClient.getText()).toString();
                                                                                String GENESIS_API_SHOPCODE = Objects.requireNonNull(txtGenesisShopCode.getText()).toString();
                                                                                String GENESIS_API_CO = Objects.requireNonNull(txtGenesisCO.getText()).toString();
                                                                                String GENESIS_API_BRANCH = Objects.requireNonNull(txtGenesisBranch.getText()).toString();
                                                                                // Switch states are sent to the server call as
                                                                                // "Y"/"N" strings.
                                                                                String ENROLL = swtEnroll.isChecked() ? "Y":"N";
                                                                                String RUN_AS_BACKGROUND = swtBackground.isChecked() ? "Y":"N";

                                                                                //validate
                                                                                txtAccount.setError(null);
                                                                                if(ACCOUNT.isEmpty()){
                                                                                    txtAccount.setError("Please enter Supplier's Account Number");
                                                                                    return;
                                                                                }

                                                                                txtGenesisClient.setError(null);
                                                                                // Mirrors the pre-check above: either client number
                                                                                // or shop code is enough.
                                                                                if(GENESIS_API_CLIENT.isEmpty() && GENESIS_API_SHOPCODE.isEmpty()){
                                                                                    txtGenesisClient.setError("Please enter Supplier's Client Number Or Shop Code");
                                                                                    return;
                                                                                }

                                                                                txtGenesisCO.setError(null);
                                                                                if(GENESIS_API_CO.isEmpty()){
                                                                                    txtGenesisCO.setError("Please enter Supplier's Company Code");
                                                                                    return;
                                                                                }

                                                                                txtGenesisBranch.setError(null);
                                                                                if(GENESIS_API_BRANCH.isEmpty()){
                                                                                    txtGenesisBranch.setError("Please enter Supplier's Branch Code");
                                                                                    return;
                                                                                }

                                                                                curActivity.dlg.StatusFullView(true,"Park <b>GRV</b> From Invoice <b>"+INVOICE_NO+"</b>..");

                                                                                // The park request runs on the io scheduler and its
                                                                                // result is delivered on the main thread, where the
                                                                                // dialogs are updated.
                                                                                Observable.fromCallable(()->{
                                                                                    SparseArray<String> output = new SparseArray<>();//Invoice Look-up by Supplier Settings
                                                                                    try{

                                                                                        // Without a current profile, no server call is made
                                                                                        // and "E-0006" is returned with a registration
                                                                                        // message.
                                                                                        if(GENESIS.CurrentProfile!=null){
                                                                                            return SRV_STK.ParkInvoicedGRV_GENESIS(
                                                                                                    DOCDB,
                                                                                                    GENESIS_API_CLIENT,
                                                                                                    GENESIS_API_SHOPCODE,
                                                                                                    GENESIS_API_CO,
                                                                                                    GENESIS_API_BRANCH,
                                                                                                    ACCOUNT,
                                                                                                    INVOICE_NO,
                                                                                                    RUN_AS_BACKGROUND,
                                                                                                    ENROLL);
                                                                                        } else {
                                                                                            output.put(0, "E-0006");
                                                                                            output.put(1,"Sorry, App is Not Registered!");
                                                                                            return output;
                                                                                        }

                                                                                    }catch(Exception t){
                                                                                        Log.e("GENESIS-SYSTEMS","Error",t);//print error
                                                                                        output.put(0, "E-0006");
                                                                                        output.put(1,UserMessage.friendly(t));
                                                                                        output.put(2,"");
                                                                                        return output;
                                                                                    }
                                                                                })
                                                                                        .subscribeOn(Schedulers.io())
                                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                                        .subscribe(new Observer<SparseArray<String>>() {

                                                                                            @Override
                                                                                            public void onSubscribe(Disposable d) {
                                                                                                // The subscription is held in disposables, like the
                                                                                                // till-status checks.
                                                                                                disposables.add(d);
                                                                                            }

                                                                                            @Override
                                                                                            public void onNext(SparseArray<String> qr) {
                                                                                                try{
                                                                                                    //process response
                                                                                                    String STATUS_CODE = Utils.Number_Map_String(qr,0);
                                                                                                    String RESPONSE = Utils.Number_Map_String(qr,1);
                                                                                                    String GRVNO = Utils.Number_Map_String(qr,2);
                                                                                                    if(!STATUS_CODE.isEmpty()){
                                                                                                        if(STATUS_CODE.equalsIgnoreCase("0")){

                                                                                                            // Status "0" with no GRV number only shows the
                                                                                                            // server message. With a number, the parked GRV is
                                                                                                            // opened using the STKGRV transaction type loaded
                                                                                                            // above.
                                                                                                            if(GRVNO.isEmpty()){
                                                                                                                curActivity.dlg.StatusFullView(false, "");
                                                                                                                curActivity.dlg.SuccessDialog(RESPONSE);
                                                                                                            } else {
                                                                                                                //view grv by doc-number
                                                                                                                ViewGRV(curTxTp.TxTp,GRVNO);
                                                                                                                curActivity.dlg.StatusFullView(false, "");
                                                                                                            }


                                                                                                            // The park dialog closes only on success. On any
                                                                                                            // error it stays open so the user can correct the
                                                                                                            // supplier fields and submit again.
                                                                                                            dialog_query.dismiss();
                                                                                                        } else {
                                                                                                            curActivity.dlg.StatusFullView(false, "");
                                                                                                            curActivity.dlg.ErrorDialog(RESPONSE);
                                                                                                        }
                                                                                                    } else {

                                                                                                        // An empty status code is treated as an error and
                                                                                                        // shows whatever message came back.
                                                                                                        curActivity.dlg.StatusFullView(false, "");
                                                                                                        curActivity.dlg.ErrorDialog(RESPONSE);
                                                                                                    }
                                                                                                } catch (Exception t){
                                                                                                    curActivity.dlg.StatusFullView(false, "");
                                                                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onError(Throwable t) {

                                                                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                                                                                            }

                                                                                            @Override
                                                                                            public void onComplete() {
                                                                                                //nothing
                                                                                            }
                                                                                        });
                                                                            }catch (Exception ex){
                                                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                                                            }
                                                                        });

                                                                        txtAccount.setOnClickListener((View view)->{
                                                                            try {
                                                                                // Each field opens the full on-screen keyboard. A
                                                                                // result code of "0" writes entry 2, the typed text,
                                                                                // into the field; any other code shows entry 1 as an
                                                                                // error.
                                                                                Utils.OpenFullKeyboard(curActivity,txtAccount,true,new ActionListenerCallback() {
                                                                                    @Override
                                                                                    public void onActionComplete(SparseArray<String> resultArray) {
                                                                                        String resp_code = Utils.Number_Map_String(resultArray,0);
                                                                                        String resp_msg = Utils.Number_Map_String(resultArray,1);
                                                                                        String resp_misc = Utils.Number_Map_String(resultArray,2);
                                                                                        if(resp_code.equalsIgnoreCase("0")) {
                                                                                            txtAccount.setText(resp_misc);
                                                                                        } else {
                                                                                            curActivity.dlg.ErrorDialog(resp_msg);
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onActionError(Throwable e) {
                                                                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                                                    }
                                                                                });
                                                                            }catch (Exception ex){
                                                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                                                            }
                                                                        });

                                                                        txtGenesisClient.setOnClickListener((View view)->{
                                                                            try {
                                                                                Utils.OpenFullKeyboard(curActivity,txtGenesisClient,true,new ActionListenerCallback() {
                                                                                    @Override
                                                                                    public void onActionComplete(SparseArray<String> resultArray) {
                                                                                        String resp_code = Utils.Number_Map_String(resultArray,0);
                                                                                        String resp_msg = Utils.Number_Map_String(resultArray,1);
                                                                                        String resp_misc = Utils.Number_Map_String(resultArray,2);
                                                                                        if(resp_code.equalsIgnoreCase("0")) {
                                                                                            txtGenesisClient.setText(resp_misc);
                                                                                        } else {
                                                                                            curActivity.dlg.ErrorDialog(resp_msg);
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onActionError(Throwable e) {
                                                                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                                                    }
                                                                                });
                                                                            }catch (Exception ex){
                                                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                                                            }
                                                                        });

                                                                        txtGenesisShopCode.setOnClickListener((View view)->{
                                                                            try {
                                                                                Utils.OpenFullKeyboard(curActivity,txtGenesisShopCode,true,new ActionListenerCallback() {
                                                                                    @Override
                                                                                    public void onActionComplete(SparseArray<String> resultArray) {
                                                                                        String resp_code = Utils.Number_Map_String(resultArray,0);
                                                                                        String resp_msg = Utils.Number_Map_String(resultArray,1);
                                                                                        String resp_misc = Utils.Number_Map_String(resultArray,2);
                                                                                        if(resp_code.equalsIgnoreCase("0")) {
                                                                                            txtGenesisShopCode.setText(resp_misc);
                                                                                        } else {
                                                                                            curActivity.dlg.ErrorDialog(resp_msg);
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onActionError(Throwable e) {
                                                                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                                                    }
                                                                                });
                                                                            }catch (Exception ex){
                                                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                                                            }
                                                                        });

                                                                        txtGenesisCO.setOnClickListener((View view)->{
                                                                            try {
                                                                                Utils.OpenFullKeyboard(curActivity,txtGenesisCO,true,new ActionListenerCallback() {
                                                                                    @Override
                                                                                    public void onActionComplete(SparseArray<String> resultArray) {
                                                                                        String resp_code = Utils.Number_Map_String(resultArray,0);
                                                                                        String resp_msg = Utils.Number_Map_String(resultArray,1);
                                                                                        String resp_misc = Utils.Number_Map_String(resultArray,2);
                                                                                        if(resp_code.equalsIgnoreCase("0")) {
                                                                                            txtGenesisCO.setText(resp_misc);
                                                                                        } else {
                                                                                            curActivity.dlg.ErrorDialog(resp_msg);
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onActionError(Throwable e) {
                                                                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                                                    }
                                                                                });
                                                                            }catch (Exception ex){
                                                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                                                            }
                                                                        });

                                                                        txtGenesisBranch.setOnClickListener((View view)->{
                                                                            try {
                                                                                Utils.OpenFullKeyboard(curActivity,txtGenesisBranch,true,new ActionListenerCallback() {
                                                                                    @Override
                                                                                    public void onActionComplete(SparseArray<String> resultArray) {
                                                                                        String resp_code = Utils.Number_Map_String(resultArray,0);
                                                                                        String resp_msg = Utils.Number_Map_String(resultArray,1);
                                                                                        String resp_misc = Utils.Number_Map_String(resultArray,2);
                                                                                        if(resp_code.equalsIgnoreCase("0")) {
                                                                                            txtGenesisBranch.setText(resp_misc);
                                                                                        } else {
                                                                                            curActivity.dlg.ErrorDialog(resp_msg);
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onActionError(Throwable e) {
                                                                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                                                    }
                                                                                });
                                                                            }catch (Exception ex){
                                                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                                                            }
                                                                        });

                                                                        txtInvoiceNum.setOnClickListener((View view)->{
                                                                            try {
                                                                                Utils.OpenFullKeyboard(curActivity,txtInvoiceNum,true,new ActionListenerCallback() {
                                                                                    @Override
                                                                                    public void onActionComplete(SparseArray<String> resultArray) {
                                                                                        String resp_code = Utils.Number_Map_String(resultArray,0);
                                                                                        String resp_msg = Utils.Number_Map_String(resultArray,1);
                                                                                        String resp_misc = Utils.Number_Map_String(resultArray,2);
                                                                                        if(resp_code.equalsIgnoreCase("0")) {
                                                                                            txtInvoiceNum.setText(resp_misc);
                                                                                            // Entering an invoice number submits the form
                                                                                            // immediately, with the usual validation.
                                                                                            btnSubmit.performClick();
                                                                                        } else {
                                                                                            curActivity.dlg.ErrorDialog(resp_msg);
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onActionError(Throwable e) {
                                                                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                                                    }
                                                                                });
                                                                            }catch (Exception ex){
                                                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                                                            }
                                                                        });

                                                                        dialog_query.show();
                                                                    } catch (Exception ex) {
                                                                        Log.e("GENESIS-SYSTEMS","Error",ex);
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            curActivity.dlg.ErrorDialog("Missing invoice number");
                                                        }
                                                    } catch (Exception e) {
                                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                    }
                                                    // a GRV park request ends the handling of this result
                                                    break;
                                                }

                                            }

                                            // A PARK_GRV result also carries CRDMASTER but never
                                            // reaches this point, because of the break above. Here
                                            // the supplier balance is recalculated even when TXTP
                                            // is absent, with curTxTp passed as null.
                                            if(extras1.containsKey("CRDMASTER")){
                                                CRDMaster crdMaster = (CRDMaster)extras1.get("CRDMASTER");

                                                String ACTION_TYPE = "";
                                                if(extras1.containsKey("ACTION_TYPE")){
                                                    ACTION_TYPE = extras1.getString("ACTION_TYPE");
                                                }
                                                SysTxTp curTxTp = null;
                                                if(extras1.containsKey("TXTP")){
                                                    curTxTp = (SysTxTp)extras1.get("TXTP");
                                                }

                                                if(crdMaster!=null){
                                                    // The busy line is shown before the recalculation
                                                    // starts.
                                                    curActivity.dlg.StatusView(true, "Checking balance...");
                                                    RecalcCRDBalance(crdMaster,curTxTp,ACTION_TYPE);//re-calculate balance
                                                }
                                            }

                                            // After every successful "0" result, the till status
                                            // is checked again in the background unless the
                                            // session is cash-up-less.
                                            if(!session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
                                                disposables.add(Observable.fromCallable(() -> {
                                                    // CheckTillStatus reads the database, so it runs on
                                                    // the io scheduler. Its result is handled on the
                                                    // main thread, where screens are launched.
                                                    return TILL_UTIL.CheckTillStatus(
                                                            curActivity,
                                                            session,
                                                            curPOSTill,
                                                            curUserGroup,
                                                            myDB,
                                                            DOCDB
                                                    );
                                                })
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(resultArray -> {
                                                            // Nothing happens unless entry 0 of the check result
                                                            // is "0".
                                                            if (Utils.Number_Map_String(resultArray, 0).equalsIgnoreCase("0")) {//OK
                                                                String TILL_STATUS = Utils.Number_Map_String(resultArray, 0);
                                                                if (!TILL_STATUS.isEmpty()) {
                                                                    if (TILL_STATUS.equalsIgnoreCase("0")) {
                                                                        RefreshWindow();
                                                                    } else if (TILL_STATUS.equalsIgnoreCase("X") ||
                                                                            TILL_STATUS.equalsIgnoreCase("4")) {

                                                                        GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                                                            @Override
                                                                            public void onActionComplete(SparseArray<String> resultArray) {
                                                                                Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                                                intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                                                                intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                                                startActivity(intent);
                                                                                curActivity.finish();
                                                                            }

                                                                            @Override
                                                                            public void onActionError(Throwable e) {
                                                                                Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                                                intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                                                                intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                                                startActivity(intent);
                                                                                curActivity.finish();
                                                                            }
                                                                        });

                                                                    } else if (TILL_STATUS.equalsIgnoreCase("1")) {//LOCKED
                                                                        Intent intent1 = new Intent(curActivity, LockActivity.class);
                                                                        intent1.putExtra("POSTILL", curPOSTill);
                                                                        intent1.putExtra("USERGROUP", curUserGroup);
                                                                        intent1.putExtra("TILLUSER", TILL_USER);
                                                                        launchActivity.launch(intent1);
                                                                    } else if (TILL_STATUS.equalsIgnoreCase("2")) {
                                                                        if (!on_cashup) {
                                                                            if (standalone_cashup_till) {
                                                                                RefreshWindow();
                                                                                boolean AUTO_MIDNIGHT_CLOSE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 105).equalsIgnoreCase("Y");
                                                                                if (!AUTO_MIDNIGHT_CLOSE) {
                                                                                    curPOSTill.STATUS = "C";
                                                                                    curPOSTill.CASHUPNO = 0;
                                                                                    Intent intent1 = new Intent(curActivity, OpenTillActivity.class);
                                                                                    intent1.putExtra("POSTILL", curPOSTill);
                                                                                    intent1.putExtra("USERGROUP", curUserGroup);
                                                                                    intent1.putExtra("TILLUSER", TILL_USER);
                                                                                    launchActivity.launch(intent1);
                                                                                } else {
                                                                                    PromptToCloseOpenTill();
                                                                                }
                                                                            } else {
                                                                                RefreshWindow();
                                                                                dlg.ErrorDialog("Whoops, Missing Cashup Number..." + "Please Go To Cash Office To Open Your Till[" + "<b>" + curPOSTill.TILLNO + "</b>" + "]");
                                                                            }
                                                                        }
                                                                    } else if (TILL_STATUS.equalsIgnoreCase("3")) {
                                                                        if (!on_cashup && standalone_cashup_till) {
                                                                            RefreshWindow();
                                                                            PromptToCloseOpenTill();
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }, e -> {
                                                            // A failed till check is only logged and leaves the
                                                            // screen as it is.
                                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                                        }));
                                            }



                                            // A weighing result shows net weight and tare in
                                            // WEIGHT_TYPE units. A missing TARE shows as 0 and a
                                            // missing unit as an empty string.
                                            if(extras1.containsKey("NET_WEIGHT")){
                                                String WEIGHT_TYPE = extras1.getString("WEIGHT_TYPE","");
                                                double NET_WEIGHT = extras1.getDouble("NET_WEIGHT",0);
                                                double TARE = extras1.getDouble("TARE",0);

                                                String info = "<h4>Your Weighted Item Result Is</h4>"+"<h1>"+Utils.formatWeight(NET_WEIGHT)+" "+WEIGHT_TYPE+"</h1>"
                                                        +"<h3>TARE: "+Utils.formatWeight(TARE)+" "+WEIGHT_TYPE+"</h3>";
                                                dlg.SuccessDialog(info);
                                            }

                                            break;
                                        // Bundle keys are case-sensitive, so "POSTillMaster" and
                                        // "SysUserGroup" here are different keys from
                                        // "POSTILLMASTER" in the "0" branch.
                                        case "99":
                                            if(Objects.requireNonNull(extras1).containsKey("POSTillMaster")){
                                                curPOSTill = (POSTillMaster) extras1.get("POSTillMaster");
                                            }

                                            if(extras1.containsKey("SysUserGroup")){
                                                curUserGroup = (SysUserGroup)extras1.get("SysUserGroup");
                                            }

                                            String PAGE = "";
                                            if(extras1.containsKey("PATH")){
                                                PAGE = extras1.getString("PATH");
                                            }
                                            // The till status is re-checked only when the caller
                                            // asked to return to the menu and the session tracks
                                            // cash-ups.
                                            if(Objects.requireNonNull(PAGE).equalsIgnoreCase("MENU") && !session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")){
                                                disposables.add(Observable.fromCallable(()->{
                                                    return TILL_UTIL.CheckTillStatus(
                                                            curActivity,
                                                            session,
                                                            curPOSTill,
                                                            curUserGroup,
                                                            myDB,
                                                            DOCDB
                                                    );
                                                })
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(resultArray -> {
                                                            // Nothing happens unless entry 0 of the check result
                                                            // is "0".
                                                            if(Utils.Number_Map_String(resultArray,0).equalsIgnoreCase("0")){//OK
                                                                String TILL_STATUS = Utils.Number_Map_String(resultArray,0);
                                                                if(!TILL_STATUS.isEmpty()){
                                                                    if(TILL_STATUS.equalsIgnoreCase("0")){
                                                                        RefreshWindow();
                                                                    } else if(TILL_STATUS.equalsIgnoreCase("X") ||
                                                                            TILL_STATUS.equalsIgnoreCase("4")){

                                                                        GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                                                            @Override
                                                                            public void onActionComplete(SparseArray<String> resultArray) {
                                                                                Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                                                intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                                                                intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                                                startActivity(intent);
                                                                                curActivity.finish();
                                                                            }

                                                                            @Override
                                                                            public void onActionError(Throwable e) {
                                                                                Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                                                intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                                                                intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                                                startActivity(intent);
                                                                                curActivity.finish();
                                                                            }
                                                                        });

                                                                    } else if(TILL_STATUS.equalsIgnoreCase("1")){//LOCKED
                                                                        Intent intent = new Intent(curActivity, LockActivity.class);
                                                                        intent.putExtra("POSTILL",curPOSTill);
                                                                        intent.putExtra("USERGROUP",curUserGroup);
                                                                        intent.putExtra("TILLUSER",TILL_USER);
                                                                        launchActivity.launch(intent);
                                                                    } else if(TILL_STATUS.equalsIgnoreCase("2")){
                                                                        if(!on_cashup){
                                                                            if(standalone_cashup_till){
                                                                                RefreshWindow();
                                                                                boolean AUTO_MIDNIGHT_CLOSE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 105).equalsIgnoreCase("Y");
                                                                                if(!AUTO_MIDNIGHT_CLOSE){
                                                                                    curPOSTill.STATUS = "C";
                                                                                    curPOSTill.CASHUPNO = 0;
                                                                                    Intent intent = new Intent(curActivity, OpenTillActivity.class);
                                                                                    intent.putExtra("POSTILL",curPOSTill);
                                                                                    intent.putExtra("USERGROUP",curUserGroup);
                                                                                    intent.putExtra("TILLUSER",TILL_USER);
                                                                                    launchActivity.launch(intent);
                                                                                } else {
                                                                                    PromptToCloseOpenTill();
                                                                                }
                                                                            } else {
                                                                                RefreshWindow();
                                                                                dlg.ErrorDialog("Whoops, Missing Cashup Number..."+"Please Go To Cash Office To Open Your Till["+"<b>"+ curPOSTill.TILLNO+"</b>"+"]");
                                                                            }
                                                                        }
                                                                    } else if(TILL_STATUS.equalsIgnoreCase("3")){
                                                                        if(!on_cashup && standalone_cashup_till){
                                                                            RefreshWindow();
                                                                            PromptToCloseOpenTill();
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }, e -> {
                                                            // A failed till check is only logged.
                                                            Log.e("GENESIS-SYSTEMS","Error",e);
                                                        }));
                                            }
                                            break;
                                        case "1":
                                            // Status "1" is an error result; its message, if any,
                                            // is shown as an error.
                                            if(!Objects.requireNonNull(MESSAGE).isEmpty()){
                                                dlg.ErrorDialog(MESSAGE);
                                            }
                                            break;
                                        // Both "7" and "707" rebuild the page from index 0.
                                        case "7":
                                        case "707":
                                            SetupPage(0);
                                            break;
                                        case "out":
                                            GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> resultArray) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }

                                                @Override
                                                public void onActionError(Throwable e) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                            });
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else if(result.getResultCode() == Activity.RESULT_CANCELED){
                                if(data != null) {
                                    Bundle extras1 = data.getExtras();
                                    String MESSAGE = "";
                                    if (extras1 != null) {
                                        if (extras1.containsKey("Message")) {
                                            MESSAGE = extras1.getString("Message");
                                        }
                                        if (extras1.containsKey("MSG")) {
                                            MESSAGE = extras1.getString("MSG");
                                        }
                                        if (extras1.containsKey("MESSAGE")) {
                                            MESSAGE = extras1.getString("MESSAGE");
                                        }
                                    }

                                    switch (Objects.requireNonNull(STATUS).toLowerCase()) {
                                        case "x": {
                                            String OPEN_PAGE = "";
                                            // PATH "MENU" restarts through the loader; otherwise
                                            // this screen is just finished.
                                            if (Objects.requireNonNull(extras1).containsKey("PATH")) {
                                                OPEN_PAGE = extras1.getString("PATH");
                                            }
                                            if (Objects.requireNonNull(OPEN_PAGE).equalsIgnoreCase("MENU")) {

                                                Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                                intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                startActivity(intent);
                                            }
                                            curActivity.finish();
                                            break;
                                        }
                                        case "xx": {
                                            DB_INI();//force restart
                                            Intent intent = new Intent(curActivity, LoaderActivity.class);
                                            intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                            intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                            startActivity(intent);
                                            curActivity.finish();
                                            break;
                                        }
                                        // For a cancelled result, "0" only shows a success
                                        // message. No till, GRV or balance extras are acted on.
                                        case "0":
                                            if (!Objects.requireNonNull(MESSAGE).isEmpty()) {
                                                dlg.SuccessDialog(MESSAGE);
                                            }
                                            break;
                                        case "1":
                                            if (!Objects.requireNonNull(MESSAGE).isEmpty()) {
                                                dlg.ErrorDialog(MESSAGE);
                                            }
                                            break;
                                        case "7":
                                        case "707":
                                            SetupPage(0);
                                            break;

                                        case "99":
                                            // Same case-sensitive keys as in the OK branch of
                                            // "99".
                                            if (Objects.requireNonNull(extras1).containsKey("POSTillMaster")) {
                                                curPOSTill = (POSTillMaster) extras1.get("POSTillMaster");
                                            }

                                            if (extras1.containsKey("SysUserGroup")) {
                                                curUserGroup = (SysUserGroup) extras1.get("SysUserGroup");
                                            }

                                            String PAGE = "";
                                            if (extras1.containsKey("PATH")) {
                                                PAGE = extras1.getString("PATH");
                                            }
                                            // Re-check only when returning to the menu in a
                                            // session that tracks cash-ups.
                                            if (Objects.requireNonNull(PAGE).equalsIgnoreCase("MENU") && !session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
                                                disposables.add(Observable.fromCallable(() -> {
                                                    return TILL_UTIL.CheckTillStatus(
                                                            curActivity,
                                                            session,
                                                            curPOSTill,
                                                            curUserGroup,
                                                            myDB,
                                                            DOCDB
                                                    );
                                                })
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(resultArray -> {
                                                            // Nothing happens unless entry 0 of the check result
                                                            // is "0".
                                                            if (Utils.Number_Map_String(resultArray, 0).equalsIgnoreCase("0")) {//OK
                                                                String TILL_STATUS = Utils.Number_Map_String(resultArray, 0);
                                                                if (!TILL_STATUS.isEmpty()) {
                                                                    if (TILL_STATUS.equalsIgnoreCase("0")) {
                                                                        RefreshWindow();
                                                                    } else if (TILL_STATUS.equalsIgnoreCase("X") ||
                                                                            TILL_STATUS.equalsIgnoreCase("4")) {

                                                                        GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                                                            @Override
                                                                            public void onActionComplete(SparseArray<String> resultArray) {
                                                                                Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                                                intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                                                                intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                                                startActivity(intent);
                                                                                curActivity.finish();
                                                                            }

                                                                            @Override
                                                                            public void onActionError(Throwable e) {
                                                                                Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                                                intent.putExtra("MODULE",GENESIS.CURRENT_MODULE);
                                                                                intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                                                startActivity(intent);
                                                                                curActivity.finish();
                                                                            }
                                                                        });

                                                                    } else if (TILL_STATUS.equalsIgnoreCase("1")) {//LOCKED
                                                                        Intent intent1 = new Intent(curActivity, LockActivity.class);
                                                                        intent1.putExtra("POSTILL", curPOSTill);
                                                                        intent1.putExtra("USERGROUP", curUserGroup);
                                                                        intent1.putExtra("TILLUSER", TILL_USER);
                                                                        launchActivity.launch(intent1);
                                                                    } else if (TILL_STATUS.equalsIgnoreCase("2")) {
                                                                        if (!on_cashup) {
                                                                            if (standalone_cashup_till) {
                                                                                RefreshWindow();
                                                                                boolean AUTO_MIDNIGHT_CLOSE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 105).equalsIgnoreCase("Y");
                                                                                if (!AUTO_MIDNIGHT_CLOSE) {
                                                                                    curPOSTill.STATUS = "C";
                                                                                    curPOSTill.CASHUPNO = 0;
                                                                                    Intent intent1 = new Intent(curActivity, OpenTillActivity.class);
                                                                                    intent1.putExtra("POSTILL", curPOSTill);
                                                                                    intent1.putExtra("USERGROUP", curUserGroup);
                                                                                    intent1.putExtra("TILLUSER", TILL_USER);
                                                                                    launchActivity.launch(intent1);
                                                                                } else {
                                                                                    PromptToCloseOpenTill();
                                                                                }
                                                                            } else {
                                                                                RefreshWindow();
                                                                                dlg.ErrorDialog("Whoops, Missing Cashup Number..." + "Please Go To Cash Office To Open Your Till[" + "<b>" + curPOSTill.TILLNO + "</b>" + "]");
                                                                            }
                                                                        }
                                                                    } else if (TILL_STATUS.equalsIgnoreCase("3")) {
                                                                        if (!on_cashup && standalone_cashup_till) {
                                                                            RefreshWindow();
                                                                            PromptToCloseOpenTill();
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }, e -> {
                                                            // A failed till check is only logged.
                                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                                        }));
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }

                            // Result codes other than OK and CANCELED only get the refresh above
                            // and this hide.
                            dlg.StatusFullView(false, "");

                        }
                    });



}
