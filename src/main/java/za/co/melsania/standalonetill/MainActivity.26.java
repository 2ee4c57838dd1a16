package za.co.melsania.standalonetill;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.views.LiveChatActivity;
import za.co.melsania.genesissystems.views.MyStoreActivity;
import za.co.melsania.genesissystems.views.NotificationListActivity;
import za.co.melsania.genesissystems.views.PrintJobsActivity;
import za.co.melsania.genesissystems.views.SettingsActivity;
import za.co.melsania.genesissystems.views.selects.WeighProductActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.LockActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

//|=================================================================================|
public class MainActivity extends GlobalActivity {
    private SysBranch curBranch;
    private POSTillMaster curPOSTill;
    private SysUser curUser;
    private SysUserGroup curUserGroup;
    PayUtils payUtils;

    void StartMainMenu() {
        try {
            // Reset the supervisor state
            GENESIS.ResetSupervisor();
            curActivity.dlg.StatusFullView(true,"Main Menu...");
            runOnUiThread(() -> {
                if(
                        null!=dialog_menu){
                    if(dialog_menu.isShowing()){
                        dialog_menu.dismiss();
                    }}
                dialog_menu=new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_menu.setContentView(R.layout.dialog_main_menu);
                TextView
                        title   =dialog_menu.findViewById(R.id.title),
                        message =dialog_menu.findViewById(R.id.message);
                ImageButton
                        btnClose=dialog_menu.findViewById(R.id.btnClose);
                btnClose.setOnClickListener((a)-> dialog_menu.dismiss());
                Button
                        btnNotifications=dialog_menu.findViewById(R.id.btnNotifications),
                        btnPrintLog     =dialog_menu.findViewById(R.id.btnPrintLog),
                        btnPrintLastInv =dialog_menu.findViewById(R.id.btnPrintLastInv),
                        btnBroadcastMessage=dialog_menu.findViewById(R.id.btnBroadcastMessage),
                        btnManual        =dialog_menu.findViewById(R.id.btnManual),
                        btnGenesisCloud  =dialog_menu.findViewById(R.id.btnGenesisCloud),
                        btnLiveChat      =dialog_menu.findViewById(R.id.btnLiveChat),
                        btnLogout        =dialog_menu.findViewById(R.id.btnLogout),
                        btnLockTill      =dialog_menu.findViewById(R.id.btnLockTill),
                        btnPower         =dialog_menu.findViewById(R.id.btnPower),
                        btnFullSettings  =dialog_menu.findViewById(R.id.btnFullSettings),
                        btnMyStore       =dialog_menu.findViewById(R.id.btnMyStore),
                        btnPrinterSettings=dialog_menu.findViewById(R.id.btnPrinterSettings),
                        btnWeighItem     =dialog_menu.findViewById(R.id.btnWeighItem),btnNewVIPLink=dialog_menu.findViewById(R.id.btnNewVIPLink),btnNewDebtorLink=dialog_menu.findViewById(R.id.btnNewDebtorLink),
                        btnS2SQueue=dialog_menu.findViewById(R.id.btnS2SQueue);
                btnS2SQueue.setOnClickListener((a)->{
                    dialog_menu.dismiss();
                    curActivity.dlg.StatusView(true,"Please wait...");
                    io.reactivex.rxjava3.core.Observable<SparseArray<String>>sb=io.reactivex.rxjava3.core.Observable.fromCallable(()->{
                        SparseArray
                                mp=new SparseArray<>();
                        try {
                            String
                            CURRENCY      =Utils.Number_Map_String(GENESIS.SYS_Param, 209);
                            mp=payUtils.S2S_Queue_RegisterQR(myDB,CURRENCY);
                        }
                        catch (Exception ex){
                            ex.fillInStackTrace();mp.put(0, "E-0006");
                            mp.put(1, ex.getMessage());
                            mp.put(2, "");
                        }
                        return mp;
                    });
                    sb.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {}
                                @Override
                                public void onNext(@NonNull SparseArray<String> result) {
                                    try {
                                        curActivity.dlg.StatusView(false,"");
                                        String  code = Utils.Number_Map_String(result, 0),
                                                msg = Utils.Number_Map_String(result, 1),
                                                token=Utils.Number_Map_String(result, 2),
                                                referenceNo=Utils.Number_Map_String(result, 3),
                                                expiryTime=Utils.Number_Map_String(result, 4);
                                        if( code.isEmpty()) {
                                            curActivity.dlg.ErrorDialog(msg);
                                            return;
                                        }
                                        else{
                                            if(code.equalsIgnoreCase("0")){
                                                payUtils.S2S_REGISTER_QR(curActivity,true,token,referenceNo,expiryTime,new za.co.melsania.genesissystems.control.interfaces.SSE_CALLBACK() {
                                                    @Override
                                                    public void onRetransmit() {
                                                        btnS2SQueue.performClick();
                                                    }

                                                    @Override
                                                    public void onClosed(String reason){

                                                    }
                                                    @Override
                                                    public void onProcessing(String s) {

                                                    }

                                                    @Override
                                                    public void onError(String message, String type){

                                                    }

                                                    @Override
                                                    public void onCancel(String s) {

                                                    }

                                                    @Override
                                                    public void onComplete(String s) {

                                                    }
                                                    @Override
                                                    public void onThrowable(Throwable throwable) {
                                                        curActivity.dlg.ErrorDialog(throwable.getMessage());
                                                    }

                                                    @Override
                                                    public void onLCDRefreshURL(String url) {

                                                    }

                                                    @Override
                                                    public void onPrint() {
                                                        String
                                                                token=Utils.Number_Map_String(result, 2),
                                                                referenceNo=Utils.Number_Map_String(result, 3),
                                                                expiryTime=Utils.Number_Map_String(result, 4);
                                                        try{
                                                            java.time.Instant
                                                                    ts = java.time.Instant.parse(expiryTime);
                                                            expiryTime = java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")
                                                                    .withZone(java.time.ZoneId.systemDefault())
                                                                    .format(ts);
                                                        }
                                                        catch(Exception ex){ex.fillInStackTrace();}

                                                        StringBuilder
                                                                print=PrintUtil.QR_CODE_Slip(null,curBranch,
                                                                referenceNo,"Scan2Pay", "Scan QR And Complete Consent Form.\nToken: "+token+"\n"+"Expiry Time: "+expiryTime);
                                                        PrintUtil.Print(curActivity, myPrinter, print, "QRCODE_"+token);

                                                    }

                                                    @Override
                                                    public void onBypass(String s){
                                                        try{
                                                            if(!s.isEmpty()){
                                                                Utils.OpenLink(curActivity,s,launchActivity);}
                                                        }
                                                        catch(Exception ex){ex.fillInStackTrace();}
                                                    }

                                                    @Override
                                                    public void onUpdateDisplay(String message) {
                                                        runOnUiThread(()->{
                                                            try{
                                                                if(null!= curActivity. SSE_WINDOW_Message_timer){
                                                                    curActivity. SSE_WINDOW_Message_timer.setText(Utils.fromHtml(message));
                                                                    if(!message.isEmpty()){
                                                                        curActivity. SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);
                                                                    }
                                                                    else{
                                                                        curActivity. SSE_WINDOW_Message_timer.setVisibility(View.GONE);
                                                                    }
                                                                }
                                                            }
                                                            catch(Exception ex){ex.fillInStackTrace();}
                                                        });
                                                    }
                                                });
                                            }
                                            else{
                                                curActivity.dlg.ErrorDialog(msg);
                                            }
                                        }
                                    }
                                    catch(Exception ex){
                                        curActivity.dlg.ErrorDialog(ex.getMessage());
                                    }
                                }
                                @Override
                                public void onError(@NonNull Throwable e) {
                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                }
                                @Override
                                public void onComplete() {}
                            });
                });
                btnGenesisCloud.setOnClickListener((a)->{
                    dialog_menu.dismiss();
                    Utils.OpenServerCloud(curActivity, false, launchActivity);
                });
                btnNewDebtorLink.setOnClickListener((a)->{
                    dialog_menu.dismiss();
                    GenerateNewDebtorLink();
                });
                btnNewVIPLink.setOnClickListener((a)->{
                    dialog_menu.dismiss();
                    GenerateNewVIPLink();
                });
                btnWeighItem.setOnClickListener((a)->{
                    dialog_menu.dismiss();
                    Intent
                            nextScreen=new Intent(curActivity, WeighProductActivity.class);
                    launchActivity.launch(nextScreen);
                });
                // Power: sign out first when system setting 963 is on, then close
                btnPower.setOnClickListener((a)->{
                    try{
                        if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 963).equalsIgnoreCase("Y")){
                            GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    curActivity.finish();
                                }
                                @Override
                                public void onActionError(Throwable e) {
                                    curActivity.finish();
                                }
                            });
                        }
                        else{
                            curActivity.finish();
                        }
                    }
                    catch(Exception ex){
                        Log.e("GENESIS-SYSTEMS","Error",ex);
                    }
                });
                btnManual.setOnClickListener((a)->{
                    dialog_menu.dismiss();
                    Utils.OpenManualPDF(curActivity, launchActivity);
                });
                btnLockTill.setOnClickListener((a)-> {
                    try{
                        SparseArray<String> mp = lockTill();
                        if(Utils.Number_Map_String(mp, 0).equalsIgnoreCase("1")){
                            // Lock screen
                            Intent lockScreen = new Intent(curActivity, LockActivity.class);
                            // All extras here
                            lockScreen.putExtra("POSTILL", curPOSTill);
                            lockScreen.putExtra("USERGROUP", curUserGroup);
                            lockScreen.putExtra("TILLUSER", TILL_USER);
                            launchActivity.launch(lockScreen);
                        }
                    }
                    catch(Exception ex){
                        String msg = UserMessage.friendly(ex, "close this screen");
                        Toast.makeText(curActivity, msg,Toast.LENGTH_LONG).show();
                    }
                    dialog_menu.dismiss();
                });
                btnLogout.setOnClickListener((a)-> {
                    try{
                        // Log the user out of the system
                        GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                Intent lockScreen = new Intent(curActivity, LoaderActivity.class);
                                lockScreen.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                lockScreen.putExtra("APPID", GENESIS.CURRENT_APPID);
                                startActivity(lockScreen);
                                curActivity.finish();
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                Intent lockScreen = new Intent(curActivity, LoaderActivity.class);
                                lockScreen.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                lockScreen.putExtra("APPID", GENESIS.CURRENT_APPID);
                                startActivity(lockScreen);
                                curActivity.finish();
                            }
                        });
                    }
                    catch(Exception ex){
                        String msg = UserMessage.friendly(ex, "close this screen");
                        Toast.makeText(curActivity, msg,Toast.LENGTH_LONG).show();
                    }
                    dialog_menu.dismiss();
                });
                btnMyStore.setOnClickListener((a)-> {
                    dialog_menu.dismiss();
                    Intent nextScreen = new Intent(curActivity, MyStoreActivity.class);
                    launchActivity.launch(nextScreen);
                });
                btnFullSettings.setOnClickListener((a)-> {
                    dialog_menu.dismiss();
                    Intent nextScreen = new Intent(curActivity, SettingsActivity.class);
                    nextScreen.putExtra("SHOW_RESET", true);
                    nextScreen.putExtra("FULL_SETTINGS", true);
                    launchActivity.launch(nextScreen);
                });
                btnBroadcastMessage.setOnClickListener((v) -> {
                    dlg.BroadcastMessage(false,myDB,curActivity);
                });
                btnNotifications.setOnClickListener((a)-> {
                    dialog_menu.dismiss();
                    Intent nextScreen = new Intent(curActivity, NotificationListActivity.class);
                    launchActivity.launch(nextScreen);
                });

                btnPrintLog.setOnClickListener((a)-> {
                    dialog_menu.dismiss();
                    Intent nextScreen = new Intent(curActivity, PrintJobsActivity.class);
                    launchActivity.launch(nextScreen);
                });
                btnPrintLastInv.setOnClickListener((a)-> {
                    try{
                        DOCHeader docHEADER= DOCDB.getDOCHeader_LastDoc(curPOSTill.CO,curPOSTill.Branch, curPOSTill.TILLNO);
                        if( docHEADER ==null){
                            dlg.ErrorDialog("No last invoice was found for till <b>"+curPOSTill.TILLNO+"</b>");
                        }
                        else {
                            PrintingSale(docHEADER, new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable e){
                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                                @Override
                                public void onActionComplete(SparseArray<String> result){}
                            });
                        }
                    }
                    catch(Exception ex){
                        String m=UserMessage.friendly(ex);
                        dlg.ErrorDialog(m);
                    }
                });
                btnLiveChat.setOnClickListener((a)-> {
                    Intent nextScreen = new Intent(curActivity, LiveChatActivity.class);
                    if(null!= curUser){
                        nextScreen.putExtra("NAME",curUser.USERNAME);
                        nextScreen.putExtra("PHONE",curUser.PHONE);
                    }
                    launchActivity.launch(nextScreen);
                });
                btnPrinterSettings.setOnClickListener((a)->{
                    dialog_menu.dismiss();
                    actSettingPrinter();
                });

                // Is this user allowed to open the full settings
                // or is he listed in GENESIS.bad_user
                if(
                        (Utils.Number_Map_String(GENESIS.USER_UTL_Access, 4).equalsIgnoreCase("Y")) ||
                                (Arrays.stream(GENESIS.bad_user).anyMatch((String u)->{return u.equalsIgnoreCase(GENESIS.CURRENT_USERCODE);}))){
                    btnFullSettings.setVisibility(View.VISIBLE);
                }
                else{
                    btnFullSettings.setVisibility(View.GONE);
                }
                // Is this user allowed to view notifications
                // or is he listed in GENESIS.bad_user
                if(
                        (Utils.Number_Map_String(GENESIS.USER_UTL_Access, 5).equalsIgnoreCase("Y")) ||
                                (Arrays.stream(GENESIS.bad_user).anyMatch((String u)->{return u.equalsIgnoreCase(GENESIS.CURRENT_USERCODE);}))){
                    btnNotifications.setVisibility(View.VISIBLE);
                }
                else{
                    btnNotifications.setVisibility(View.GONE);
                }
                // Is this user allowed to open My Store
                // or is he listed in GENESIS.bad_user
                if(
                        (Utils.Number_Map_String(GENESIS.USER_UTL_Access, 12).equalsIgnoreCase("Y")) ||
                                (Arrays.stream(GENESIS.bad_user).anyMatch((String u)->{return u.equalsIgnoreCase(GENESIS.CURRENT_USERCODE);}))){
                    btnMyStore.setVisibility(View.VISIBLE);
                }
                else{
                    btnMyStore.setVisibility(View.GONE);
                }
                // Is this user allowed to change printer settings
                if(
                        (Utils.Number_Map_String(GENESIS.USER_UTL_Access, 84).equalsIgnoreCase("Y")) ||
                                (Arrays.stream(GENESIS.bad_user).anyMatch((String u)->{return u.equalsIgnoreCase(GENESIS.CURRENT_USERCODE);}))){
                    btnPrinterSettings.setVisibility(View.VISIBLE);
                }
                else{
                    btnPrinterSettings.setVisibility(View.GONE);
                }
                // Is this user allowed to print a slip
                if(
                        (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 530).equalsIgnoreCase("Y")) ||
                                (Arrays.stream(GENESIS.bad_user).anyMatch((String u)->{return u.equalsIgnoreCase(GENESIS.CURRENT_USERCODE);}))){
                    btnPrintLastInv.setVisibility(View.VISIBLE);
                }
                else{
                    btnPrintLastInv.setVisibility(View.GONE);
                }
                dialog_menu.setOnDismissListener((dialogInterface)-> RefreshWindow());
                title.setText(Utils.fromHtml(curActivity.getResources().getString(za.co.melsania.genesissystems.R.string.app_name)));
                title.setOnLongClickListener((a)->{
                    if(!(
                            (Utils.Number_Map_String(GENESIS.USER_UTL_Access, 4).equalsIgnoreCase("Y")) ||
                                    (Arrays.stream(GENESIS.bad_user).anyMatch((String u)->{return u.equalsIgnoreCase(GENESIS.CURRENT_USERCODE);})))){
                        return false;
                    }
                    Intent nextScreen = new Intent(curActivity, SettingsActivity.class);
                    nextScreen.putExtra("SHOW_RESET", true);
                    nextScreen.putExtra("FULL_SETTINGS", true);
                    launchActivity.launch(nextScreen);
                    return true;
                });
                message.setText(Utils.fromHtml("Please select Method:"));
                dialog_menu.setOnShowListener((d)->{
                    dlg.StatusFullView(false,"");
                });
                dialog_menu.show();
            });
        }
        catch(Exception ex){
            String msg = UserMessage.friendly(ex);
            dlg.ErrorDialog(msg);
        }
    }
}
//|=================================================================================|
