package za.co.melsania.standalonetill;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.ComboItem;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.views.selects.SelectCreditorActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.SupplierPaymentActivity;
import za.co.melsania.standalonetill.views.stk.GRVTerminalActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerMainEventsAdapter;

public class MainActivity extends GlobalActivity
{
    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;

    //! Supplier payment flow.
    void StartSupplierPayment()
    {
        // The full-view status is shown first. Each branch below hides it again before showing a
        // dialog or launching.
        curActivity.dlg.StatusFullView(true, "Supplier Payment...");
        if (CheckUserProfile()) return;
        if(curPOSTill==null){
            curActivity.dlg.StatusFullView(false, "");
            dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
        }else if(curPOSTill.CASHUPNO<=0){
            curActivity.dlg.StatusFullView(false, "");
            if(session.USERGROUP.equalsIgnoreCase("ADM") || session.USERGROUP.equalsIgnoreCase("GENSUP") || session.USERGROUP.equalsIgnoreCase("OWNER") || session.USERGROUP.equalsIgnoreCase("ROOT")) {
                // Any query dialog already showing is dismissed before the field is replaced, so
                // the old one is not left open without a reference.
                if (dialog_query != null && dialog_query.isShowing()) {
                    dialog_query.dismiss();
                }
                dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_query.setContentView(R.layout.dialog_query);
                TextView dlg_label = dialog_query.findViewById(R.id.title);
                TextView dlg_message = dialog_query.findViewById(R.id.message);
                ImageButton dlg_btn_close = dialog_query.findViewById(R.id.btnClose);
                dlg_btn_close.setOnClickListener(view -> dialog_query.dismiss());
                Button dlg_btn_ok = dialog_query.findViewById(R.id.btnYes);
                Button dlg_btn_cancel = dialog_query.findViewById(R.id.btnNo);
                dlg_btn_cancel.setOnClickListener(view -> dialog_query.dismiss());
                dlg_btn_ok.setOnClickListener(v->{
                    dialog_query.dismiss();
                    // The prompt is dismissed before the cash-up prompt starts, so the two dialogs
                    // do not stack.
                    PromptAutoCashup();
                });
                dlg_btn_cancel.setText("[No]");
                dlg_btn_ok.setText("[Open Till]");
                dlg_label.setText(Utils.fromHtml("Open Till"));
                dlg_message.setText(Utils.fromHtml("You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.<br/><br/>Do you want to open the till now?"));
                dialog_query.show();
            } else {
                String tmpErrText=TILL_UTIL.getTillSessionError(); dlg.ErrorDialog(tmpErrText);
            }
        }else if (Utils.Number_Map_String(GENESIS.USER_CRD_Access, 3).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_CRD_Access, 3).equalsIgnoreCase("Y")) {
            Intent intent = new Intent(curActivity, SupplierPaymentActivity.class);
            launchActivity.launch(intent);
            dlg.StatusFullView(false, "");
        } else if (Utils.Number_Map_String(GENESIS.USER_CRD_Access, 3).equalsIgnoreCase("S")) {
            GENESIS.SupervisorSignIn(this, myDB, "", "CRD", 3, null, new ActionListenerCallback()
            {
                @Override
                public void onActionComplete(SparseArray<String> result)
                {
                    // Result entry 0 equal to "0" means the sign-in succeeded. Entry 1 holds the
                    // failure text.
                    if(Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_CRD_Access, 3).equalsIgnoreCase("Y")) {
                            // Re-entering repeats every check, including the till and cash-up
                            // checks, now with the supervisor's access map.
                            StartSupplierPayment();
                        }
                    }else{
                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                    }
                }
                @Override
                public void onActionError(Throwable e){}
            });
            // The status view is hidden as soon as the sign-in starts, not inside the callback.
            curActivity.dlg.StatusFullView(false, "");
        } else {
            String tmp = "You Don't Have Access Rights For Transactions : Payments & Reversals - Payments";
            // The error names the group, user, module and entry number so the missing right can be
            // identified, e.g. CRD entry 3.
            tmp += "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>Usercode: <strong>" + session.USERCODE + "</strong><br/>Module: <strong>CRD</strong><br/>Number: <strong>" + 3 + "</strong><br/>";
            dlg.ErrorDialog(tmp);
            dlg.StatusFullView(false, "");
        }
    }

    //! Stock receipt (GRV) flow.
    void StartGRV(boolean ignore_check)
    {
        // Any exception in the flow is turned into a friendly error dialog.
        try {
            curActivity.dlg.StatusFullView(true, "GRV...");
            if(CheckUserProfile())return;
            // Entry 2 of the STK access maps controls GRVs. Y from either the user or the
            // supervisor map grants access.
            if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 2).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 2).equalsIgnoreCase("Y")) {
                // Defaults to STKGRV, replaced by session.GRV_TXTP when that is set. A missing
                // type aborts the flow.
                SysTxTp grv_txtp = myDB.getSysTxtp("STK", "STKGRV");
                if(!session.GRV_TXTP.isEmpty()) grv_txtp=myDB.getSysTxtp("STK", session.GRV_TXTP);
                if(grv_txtp==null){dlg.ErrorDialog("Transaction Type[STKGRV] Not Found!");return;}
                // With no open GRV number, the stored GRV_NO and GRV_TXTP are both blanked, so a
                // leftover type is never kept without a number.
                if(session.GRV_NO.isEmpty()){
                    SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("GRV_NO", "");
                    editor.putString("GRV_TXTP", "");
                    editor.apply();
                }else if(!ignore_check){
                    if (dialog_query!=null && dialog_query.isShowing()){
                        dialog_query.dismiss();
                    }
                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);
                    TextView dlg_label = dialog_query.findViewById(R.id.title);
                    TextView dlg_message = dialog_query.findViewById(R.id.message);
                    ImageButton dlg_btn_close = dialog_query.findViewById(R.id.btnClose); dlg_btn_close.setOnClickListener(view ->{
                        dialog_query.dismiss();
                    });
                    Button dlg_btn_ok = dialog_query.findViewById(R.id.btnYes);
                    Button dlg_btn_cancel = dialog_query.findViewById(R.id.btnNo);
                    // [New] clears the stored GRV number and type and replaces the session before
                    // re-entering. The re-entry then reads an empty session.GRV_NO and goes on to
                    // the open-GRV list.
                    dlg_btn_cancel.setOnClickListener(view ->{
                        dialog_query.dismiss();
                        SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("GRV_NO", "");
                        editor.putString("GRV_TXTP", "");
                        editor.apply();
                        session = new LOCAL_SESSION(curActivity);
                        StartGRV(true);
                    });
                    dlg_btn_ok.setOnClickListener(view ->{
                        dialog_query.dismiss();
                        StartGRV(true);
                    });
                    // The buttons are relabelled, so the "No" button means [New] and the "Yes"
                    // button means [Continue].
                    dlg_btn_cancel.setText("[New]");
                    dlg_btn_ok.setText("[Continue]");
                    dlg_label.setText(Utils.fromHtml("Open GRV"));
                    String dlg_text="You have open GRV(<strong>" + session.GRV_TXTP + "</strong>) with number <strong>#" + session.GRV_NO + "</strong>.";
                    // The header is read from the current profile's company and branch. Account
                    // details are added only when the header exists.
                    STKGRVHEAD grvhead = DOCDB.getSTKGRVHEAD(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.GRV_TXTP, session.GRV_NO);
                    if(grvhead!=null){
                        // The creditor is looked up in the shared-branch creditor company and
                        // ledger, dated today through APFormat.
                        CRDMaster crdMaster = ACCDB.getCRDMaster(GENESIS.SHARE_BRANCH.SHCRDCO, GENESIS.SHARE_BRANCH.SHCRD, grvhead.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                        dlg_text+="<br>Account: <b>"+grvhead.Account+"</b>";
                        if(crdMaster!=null)dlg_text+="<br>Account Name: <b>"+crdMaster.Name+"</b>";
                    }
                    dlg_text+="<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?";
                    dlg_message.setText(Utils.fromHtml(dlg_text));
                    dialog_query.show();
                    dlg.StatusFullView(false, "");
                    return;
                }
                // A GRV number is only still set here when ignore_check is true. That path opens
                // the terminal straight away with the resolved type, which may be the session
                // override.
                if(!session.GRV_NO.isEmpty()){
                    Intent intent = new Intent(curActivity, GRVTerminalActivity.class);
                    intent.putExtra("USERGROUP", curUserGroup);
                    intent.putExtra("TXTP", grv_txtp);
                    launchActivity.launch(intent);
                    dlg.StatusFullView(false, "");
                    return;
                }
                // The picker dialog is created once and reused. Its content view and listeners are
                // reset on every call.
                if(dialog_browser==null) dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_browser.setContentView(R.layout.dialog_event_list);
                TextView dlg_label = dialog_browser.findViewById(R.id.title);
                RecyclerView lstData = dialog_browser.findViewById(R.id.lstResults);
                Button dlg_btn_new = dialog_browser.findViewById(R.id.btnNew);
                ImageButton dlg_btn_close = dialog_browser.findViewById(R.id.btnClose); dlg_btn_close.setOnClickListener(view ->{
                    dialog_browser.dismiss();
                });
                lstData.setLayoutManager(new LinearLayoutManager(this));
                lstData.setItemAnimator(new DefaultItemAnimator());
                dlg_btn_new.setVisibility(View.VISIBLE);
                dlg_btn_new.setText(Utils.fromHtml("New <b>GRV</b>"));
                dlg_btn_new.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view){
                        if (dialog_browser.isShowing())dialog_browser.dismiss();
                        // New GRV from the picker always uses the STKGRV type, not the session
                        // override.
                        SysTxTp cur_grv_txtp = myDB.getSysTxtp("STK", "STKGRV");
                        Intent intent = new Intent(curActivity, SelectCreditorActivity.class);
                        intent.putExtra("USERGROUP", curUserGroup);
                        intent.putExtra("TXTP", cur_grv_txtp);
                        launchActivity.launch(intent);
                        dlg.StatusFullView(false, "");
                    }
                });
                final List<ComboItem> list = new ArrayList<>();
                HashMap<String, String> params = new HashMap<>();
                // Only STKGRV headers with status 5, X, 0 or O are searched. An empty result skips
                // the picker entirely.
                List<STKGRVHEAD> result = DOCDB.searchSTKGRVHEADs(session.CO, GENESIS.CurrentProfile.BRANCH, new String[]{"STKGRV"}, new String[]{"5","X","0","O"}, "", params, 1, 10);
                // With nothing open, creditor selection starts a new GRV using grv_txtp, which may
                // be the session override.
                if(result.isEmpty()){
                    if (dialog_browser.isShowing())dialog_browser.dismiss();
                    Intent intent = new Intent(curActivity, SelectCreditorActivity.class);
                    intent.putExtra("USERGROUP", curUserGroup);
                    intent.putExtra("TXTP", grv_txtp);
                    launchActivity.launch(intent);
                    dlg.StatusFullView(false, "");
                    return;
                }
                for(STKGRVHEAD creditorHead : result){
                    // Each row's creditor is looked up by the header's own CO and Branch, unlike
                    // the shared-branch lookup used in the continue prompt.
                    CRDMaster crdMaster = ACCDB.getCRDMaster(creditorHead.CO, creditorHead.Branch, creditorHead.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                    ComboItem item = new ComboItem();
                    // subtext2 and subtext3 carry TXTP and GRVNO to the click handler, which
                    // stores them as the open GRV.
                    item.subtext1 = "GRV";item.subtext2 = creditorHead.TXTP;item.subtext3 = creditorHead.GRVNO;
                    // Any type other than STKGRV is labelled as a stock return.
                    String stocktext="GRV";if(!creditorHead.TXTP.equals("STKGRV"))stocktext = "Stock Return";
                    // Upper-casing lets a lower-case status match. An unknown status gets a plain
                    // title, and the creditor name falls back to the account code.
                    switch (creditorHead.GRVSTATUS.toUpperCase()) {
                        case "C":item.title = "<b>AUTHORIZED</b> " + stocktext + " From <b>" + (crdMaster!=null?crdMaster.Name:creditorHead.Account) + "</b>";break;
                        case "P":item.title = "<b>PIN IMPORTED</b> " + stocktext + " From <b>" + (crdMaster!=null?crdMaster.Name:creditorHead.Account) + "</b>";break;
                        case "V":item.title = "<b>PIN VERIFIED</b> " + stocktext + " From <b>" + (crdMaster!=null?crdMaster.Name:creditorHead.Account) + "</b>";break;
                        case "T":item.title = "<b>SCAN DONE/OPEN</b> " + stocktext + " From <b>" + (crdMaster!=null?crdMaster.Name:creditorHead.Account) + "</b>";break;
                        case "S":item.title = "<b>SCANNING</b> " + stocktext + " From <b>" + (crdMaster!=null?crdMaster.Name:creditorHead.Account) + "</b>";break;
                        case "W":item.title = "<b>WAITING PINS</b> " + stocktext + " From <b>" + (crdMaster!=null?crdMaster.Name:creditorHead.Account) + "</b>";break;
                        case "R":item.title = "<b>READY.Auth</b> " + stocktext + " From <b>" + (crdMaster!=null?crdMaster.Name:creditorHead.Account) + "</b>";break;
                        case "O":item.title = "<b>OPEN</b> " + stocktext + " From <b>" + (crdMaster!=null?crdMaster.Name:creditorHead.Account) + "</b>";break;
                        case "X":item.title = "<b>PARKED</b> " + stocktext + " From <b>" + (crdMaster!=null?crdMaster.Name:creditorHead.Account) + "</b>";break;
                        default:item.title = "GRV From <b>" + (crdMaster!=null?crdMaster.Name:creditorHead.Account) + "</b>";break;
                    }
                    item.description = "Number: <b>" + creditorHead.GRVNO + "</b>";
                    item.description += "<br/>Type: <b>" + creditorHead.TXTP + "</b>";
                    // Optional invoice, reference and date lines appear only when non-empty.
                    if(!creditorHead.DocNo.isEmpty()) item.description += "<br/>Invoice No.: <b>" + creditorHead.DocNo + "</b>";
                    if(!creditorHead.DOCREFERENCE.isEmpty()) item.description += "<br/>Reference: <b>" + creditorHead.DOCREFERENCE + "</b>";
                    if(!creditorHead.DOCDATE.isEmpty()) item.description += "<br/>Invoice Date: <b>" + creditorHead.DOCDATE + "</b>";
                    if(!creditorHead.GRVDATE.isEmpty()) item.description += "<br/>Date: <b>" + creditorHead.GRVDATE + "</b>";
                    list.add(item);
                }
                RecyclerMainEventsAdapter recyclerMainEventsAdapter = new RecyclerMainEventsAdapter(this, list);
                lstData.setAdapter(recyclerMainEventsAdapter);
                recyclerMainEventsAdapter.setOnItemClickListener(new RecyclerMainEventsAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, ComboItem obj) {
                        try {
                            if (dialog_browser.isShowing())dialog_browser.dismiss();
                            // The row's GRVNO and TXTP go into preferences and the session is
                            // replaced. The terminal is still launched with the STKGRV type,
                            // whatever the row's own type.
                            SysTxTp cur_grv_txtp = myDB.getSysTxtp("STK", "STKGRV");
                            SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("GRV_NO", obj.subtext3);
                            editor.putString("GRV_TXTP", obj.subtext2);
                            editor.apply();
                            session = new LOCAL_SESSION(curActivity);
                            Intent intent = new Intent(curActivity, GRVTerminalActivity.class);
                            intent.putExtra("USERGROUP", curUserGroup);
                            intent.putExtra("TXTP", cur_grv_txtp);
                            launchActivity.launch(intent);
                            curActivity.dlg.StatusFullView(false, "");
                        }catch (Throwable e){
                            Log.e("GENESIS-SYSTEMS","Error", e);
                        }
                    }

                    @Override
                    public void onMainClick(View view, ComboItem obj) {}
                });
                dlg_label.setText(Utils.fromHtml("Open: <b>GRVs</b>"));
                dlg.StatusFullView(false, "");
                // The dialog is reused, so it is shown only if it is not already on screen.
                if(!dialog_browser.isShowing())dialog_browser.show();
                return;
            }
            if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 2).equalsIgnoreCase("S")) {
                // After a successful supervisor sign-in, the flow re-enters with the same
                // ignore_check. It does so only when the supervisor's STK entry 2 is Y.
                GENESIS.SupervisorSignIn(this, myDB, "", "STK", 2, null, new ActionListenerCallback()
                {
                    @Override
                    public void onActionComplete(SparseArray<String> result)
                    {
                        if(Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 2).equalsIgnoreCase("Y")) {
                                StartGRV(ignore_check);
                            }
                        }else{
                            dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                        }
                    }
                    @Override
                    public void onActionError(Throwable e){}
                });
                curActivity.dlg.StatusFullView(false, "");
                return;
            }
            String tmp = "You Don't Have Access Rights For  Stock Receipts (GRVs)";
            tmp += "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>Usercode: <strong>" + session.USERCODE + "</strong><br/>Module: <strong>STK</strong><br/>Number: <strong>" + 2 + "</strong><br/>";
            dlg.ErrorDialog(tmp);
            curActivity.dlg.StatusFullView(false, "");
        }catch (Exception e){ dlg.ErrorDialog(UserMessage.friendly(e)); }
    }
}
