/*
 * Opens a point-of-sale till for a chosen cashier. It records a new unlock key and cash-up number
 * on the till record, writes audit and trigger rows, optionally posts the opening float to a GL
 * account, prints a till check and opens the cash drawer. onCreate wires the screen: INI reads the
 * till passed in, loadMain_Controls binds the views, and SetupPage loads the cashier on an IO
 * thread before RefreshWindow fills the form. The cashier picker returns through launchActivity,
 * and the OK button runs OpenTill. Background Rx work shares the disposables container, and every
 * exit path finishes the activity with a "Status" extra.
 */
package za.co.melsania.standalonetill.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.POSCashier;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectCashierActivity;

/**
 * Screen for opening one till. The till comes in as the "POSTILL" extra, and the outcome goes back
 * to the caller as a "Status" extra on RESULT_OK.
 */
public class OpenTillActivity extends MyAppActivity {
    /**
     * Holds every Rx subscription started here so that onDestroy can cancel them all in one call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Points at this activity. It is set first in onCreate, and callbacks use it for dialogs,
     * setResult and finish.
     */
    private MyAppActivity curActivity;
    /**
     * Printer handle shared by the cash-drawer button, the drawer opened after printing, and the
     * till-check print itself.
     */
    private MyPrinter myPrinter;
    /**
     * Main database: till master, audits, triggers, cashiers, branches and till registration.
     */
    hubDB myDB;
    /**
     * Document database, used here only for the GL account master and, through PostGL, for GL
     * posting.
     */
    documentDB DOCDB;
    private LOCAL_SESSION session;
    /**
     * Till record passed in by the caller. It stays null when the extra is missing, and SetupPage
     * then reports "Invalid POS Till Masters".
     */
    private POSTillMaster curPOSTill;
    /**
     * Cashier who will run the till. It is set by SetupPage from the database or by the picker
     * result. OpenTill refuses to run while it is null.
     */
    private POSCashier curCashier;
    private TextInputEditText edtTillNo, edtOpenFloat;
    private Button btnCashier;
    /**
     * Label that shows network state. Both the broadcast receiver and IniStatus check it for null
     * before use.
     */
    private TextView vwNetworkStatus;

    /**
     * Handles "network_status" broadcasts and maps two boolean extras to three states. Connected
     * and reachable shows green "* Online *", connected only shows "Connected", and anything else
     * shows red "Offline". A missing extra counts as false.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action match ignores case, and an intent with no action is ignored, so no
                // other broadcast can change the label.
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                    boolean connected = intent.getBooleanExtra("connected", false);
                    boolean reachable = intent.getBooleanExtra("server_reachable", false);
                    if (vwNetworkStatus != null) {
                        if (connected) {
                            if (reachable) {
                                vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null,
                                        Utils.getDrawable(curActivity, R.drawable.cloud_ok_32), null, null);
                                vwNetworkStatus.setText("* Online *");
                                vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                            } else {
                                vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null,
                                        Utils.getDrawable(curActivity, R.drawable.cloud_32), null, null);
                                vwNetworkStatus.setText("Connected");
                                vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText));
                            }
                        } else {
                            vwNetworkStatus.setText("Offline");
                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null,
                                    Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Errors while updating the label are swallowed, so a bad broadcast never crashes
                // the screen.
                e.fillInStackTrace();
            }
        }
    };
    /**
     * Sets the initial network label before any broadcast arrives. The check runs on an IO thread
     * and the label is drawn on the main thread. The same three looks as the receiver are used, so
     * the label does not jump when the first broadcast lands.
     */
    void IniStatus() {
        if (vwNetworkStatus != null) {
            Observable.fromCallable(() -> {
                try {
                    // Yields 0 with no network, 1 when there is a network but GENESIS.connection
                    // is null or not online, 2 when that connection is online, and -1 if the check
                    // throws.
                    if (Utils.isNetworkConnected(curActivity)) {
                        if (GENESIS.connection == null || !GENESIS.connection.IsOnline()) {
                            return 1;
                        } else {
                            return 2;
                        }
                    }
                    return 0;
                } catch (Exception e) {
                    e.fillInStackTrace();
                    return -1;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull Integer integer) {
                    curActivity.dlg.StatusView(false, "");
                    try {
                        // Code 1 gives "Connected", code 2 gives "* Online *", and both 0 and -1
                        // fall to the else branch and show "Offline".
                        if (integer == 1) {
                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null,
                                    Utils.getDrawable(curActivity, R.drawable.cloud_32), null, null);
                            vwNetworkStatus.setText("Connected");
                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText));
                        } else if (integer == 2) {
                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null,
                                    Utils.getDrawable(curActivity, R.drawable.cloud_ok_32), null, null);
                            vwNetworkStatus.setText("* Online *");
                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                        } else {
                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null,
                                    Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null, null);
                            vwNetworkStatus.setText("Offline");
                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                        }
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                }

                @Override public void onComplete() {}
            });
        }
    }
    /**
     * Leaves without opening the till and hands back Status "0". The power button and the back
     * button both call it.
     */
    void Out(){
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        curActivity.setResult(RESULT_OK, intent);
        curActivity.finish();
    }
    void INI() {
        // The till arrives as a serializable or parcelable extra. Without a bundle or the
        // "POSTILL" key, curPOSTill stays null.
        Bundle myData = getIntent().getExtras();
        if (myData != null) {
            if (myData.containsKey("POSTILL")) {
                curPOSTill = (POSTillMaster) myData.get("POSTILL");
            }
        }
        // Re-initialises global state with the current app id and module when GENESIS reports it
        // needs a restart. This happens before any control reads GENESIS settings.
        if(GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
    }
    void loadHeader_Controls() {
        ImageView btnOut = findViewById(R.id.btnPower);
        TextView vw=findViewById(R.id.txtHeader);
        vw.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
        btnOut.setOnClickListener(view -> Out());
    }
    /**
     * Finds the form views and attaches their handlers. At the end it starts IniStatus and
     * SetupPage, which need vwNetworkStatus and the form views already assigned.
     */
    void loadMain_Controls() {
        Button btnOk;
        edtTillNo=findViewById(za.co.melsania.standalonetill.R.id.edtTillNo);
        btnCashier=findViewById(za.co.melsania.standalonetill.R.id.btnCashier);
        edtOpenFloat=findViewById(za.co.melsania.standalonetill.R.id.edtOpenFloat);
        btnOk=findViewById(za.co.melsania.standalonetill.R.id.btnOk);
        //--------------------------------------------------------------------------------TILL DRAWER
        findViewById(za.co.melsania.standalonetill.R.id.btnOpenCashBox).setOnClickListener(view -> { try{
            // The cash-box button opens the drawer through the shared printer. Any failure is
            // swallowed so the button never crashes the screen.
            TILL_UTIL.OpenDrawer_ACTION(curActivity, myPrinter);
        }catch (Exception e){
            e.fillInStackTrace();
        } });
        vwNetworkStatus = findViewById(R.id.vwNetworkStatus);

        //--------------------------------------------------------------------------------Select Cashier
        btnCashier.setOnClickListener(v -> {
            // The picker opens only when system setting 103 is not "Y". When it is "Y", SetupPage
            // builds a cashier from the till itself, so there is nothing to pick.
            if(!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 103).equalsIgnoreCase("Y")){
                Intent intent = new Intent(curActivity, SelectCashierActivity.class);
                intent.putExtra("TYPE", "FILTER");
                // The picker is started with TYPE "FILTER", and its answer comes back through
                // launchActivity.
                launchActivity.launch(intent);
            }
        });
        //--------------------------------------------------- Open Till
        btnOk.setOnClickListener(view -> OpenTill());
        //--------------------------------------------------- Open Float
        edtOpenFloat.setOnClickListener(v -> { try{
            // Opens the numeric keyboard seeded with the float currently in the field. A result
            // with status "0" writes the returned value into the field. Any other status shows the
            // returned message as an error.
            Utils.OpenNumberKeyboard(curActivity, 18,
                    "Open Float", false, Utils.String2Float(Objects.requireNonNull(edtOpenFloat.getText()).toString()), new ActionListenerCallback() {
            @Override
            public void onActionComplete(SparseArray<String> data) {
                String Status = Utils.Number_Map_String(data, 0);
                String Msg = Utils.Number_Map_String(data, 1);
                String MyVal = Utils.Number_Map_String(data, 2);
                if(Status.equalsIgnoreCase("0")){
                    edtOpenFloat.setText(MyVal);
                }
                else{dlg.ErrorDialog(Msg);}
            }
            @Override
            public void onActionError(Throwable e) {
                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
            }
            });
        }catch (Exception e){ Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show(); }
        });
        IniStatus();
        SetupPage();
    }
    /**
     * Opens the till in a fixed order: pick a cash-up number, update the till master, write two
     * audit rows, optionally post the float to GL, write the TILLOPEN trigger, save the local till
     * registration, then print. A failure in any required step shows an error and returns, and
     * steps already saved stay saved. A GL failure only raises a toast and opening carries on.
     */
    void OpenTill(){ //OPEN TILL
        try{
            // Checked first so that nothing is written without a cashier.
            if(curCashier == null){
                dlg.ErrorDialog("Whoops, Select Valid Cashier"); return;
            }
            SecureRandom random = new SecureRandom();
            // nextInt(80000001) yields 0 to 80,000,000, so intUnlockNo runs from 10,000,000 to
            // 90,000,000 and always has eight digits. For example, a draw of 2,345,678 gives
            // 12,345,678.
            int intUnlockNo = 10000000 + random.nextInt(80000001);
            // The unlock key is "6" followed by the eight digits passed through
            // Utils.FullSizeString_END with "0" and 11. The same key goes into the till master,
            // both audits and the trigger.
            String UnlockKey = "6" + Utils.FullSizeString_END(String.valueOf(intUnlockNo), "0", 11);

            // The cash-up number comes from the till and the database before any field is changed.
            // A value of zero or below stops the open with the till record still untouched in
            // memory.
            long TCKCashUpNo = Utils.GenerateCashUpNo(curPOSTill, myDB);
            if(TCKCashUpNo <= 0) {
                dlg.ErrorDialog("Whoops, the cash-up number sequence is missing. Please contact your administrator before opening the till."); return;
            }
            // Status "O" marks the till open. RefreshWindow treats any status other than "C" with
            // a positive cash-up number as not closed.
            curPOSTill.STATUS = "O"; //OPEN
            curPOSTill.NAME = curCashier.EMPLNAME;
            curPOSTill.CASHUPNO = TCKCashUpNo;
            curPOSTill.UNLOCKKEY = UnlockKey;
            // The till is stamped with this device's id.
            curPOSTill.OTLLICKEY = GENESIS.DEVICE_ID;
            // Date and time are formatted separately from two new Date calls. DATEOPEN is parsed
            // again below with "yyyy/MM/dd" to find the accounting period.
            curPOSTill.DATEOPEN = GENESIS.dateFormat.format(new Date());
            curPOSTill.TIMEOPEN = GENESIS.timeFormat.format(new Date());
            // Clearing the close fields stops values from the previous session from carrying into
            // this one.
            curPOSTill.DATECLOSE = "";
            curPOSTill.TIMECLOSE = "";
            // An empty or unparsable float field goes through Utils.String2Float, and
            // requireNonNull throws only if the field has no Editable at all.
            curPOSTill.OPENFLOAT = Utils.String2Float(Objects.requireNonNull(edtOpenFloat.getText()).toString());
            // EndPointURL is set to the open date and time joined by a space, for example
            // "2020/01/31 08:15:00".
            curPOSTill.EndPointURL = curPOSTill.DATEOPEN +" "+curPOSTill.TIMEOPEN;
            curPOSTill.CASHIERID = curCashier.EMPLNO;

            //--------------------------------------------------------------------------Update POSMaster
            if(!myDB.updatePOSTillMaster(curPOSTill)){
                dlg.ErrorDialog("Failed To Save Till Master!"); return;
            }
            //--------------------------------------------------------------------------Audit
            if(!myDB.createPOSTillAudit(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, "O", UnlockKey,
                    "New Unlock Key & CashUpNo : "+TCKCashUpNo, curPOSTill.CASHUPNO)){
                dlg.ErrorDialog("Failed To Save Till Audit[Cash-up]!"); return;
            }
            if(!myDB.createPOSTillAudit(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, "N", UnlockKey,
                    "Cashier : "+curCashier.EMPLNO+"/"+curCashier.EMPLNAME, curPOSTill.CASHUPNO)){
                dlg.ErrorDialog("Failed To Save Till Audit[Cashier]!"); return;
            }
            //--------------------------------------------------------------------------CREATE GL Ledger
            try{
                // GL posting happens only when company parameter 20 is "Y" and system setting 1011
                // parses to a non-zero account number. Otherwise this whole block is skipped.
                String CoParam = Utils.Number_Map_String(GENESIS.CO_Param, 20);
                if(CoParam.equalsIgnoreCase("Y")){
                    int intAccNo = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1011));
                        if(intAccNo != 0){
                            // When the account is not on file, an account is created with fixed
                            // defaults (type "E", category "Operation", VAT code "Z", journals
                            // allowed). A GLACC trigger is written only when that save succeeds.
                            GLGAccMaster glgAccMaster = DOCDB.getGLGAccMaster(GENESIS.CurrentProfile.CO, intAccNo);
                        if(glgAccMaster == null){ //---------------Create new One.
                            glgAccMaster = new GLGAccMaster();
                            glgAccMaster.CO = GENESIS.CurrentProfile.CO;
                            glgAccMaster.AccType = "E";
                            glgAccMaster.GLCategory = "Operation";
                            glgAccMaster.Description = "Running Cash Value";
                            glgAccMaster.GLAccNo = intAccNo;
                            glgAccMaster.AllowJnls = "Y";
                            glgAccMaster.AllowVAT = "N";
                            glgAccMaster.VATCode = "Z";
                            glgAccMaster.ControlAcc = "N";
                            glgAccMaster.GroupDescription = "";

                                if(DOCDB.updateGLGAccMaster(glgAccMaster, false)){ //Create Audit
                                    myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "GLACC",
                                            "UPDATE", "", "" + intAccNo, "", "", "", "",
                                            "");
                                }
                        }
                        //--------------------------POST GL CREDIT THE Amount.
                        double dblPOSTillAmount = curPOSTill.OPENFLOAT;
                        // Both the inclusive and exclusive amounts equal the float, and cost, tax
                        // and exempt are zero, so the posting carries no VAT.
                        double TempAmount = curPOSTill.OPENFLOAT;
                        // A zero float posts nothing. Only the sign decides the side: 500 gives
                        // ContraDrCr "D", and -50 gives "C".
                        if(dblPOSTillAmount != 0){
                            Log.e("GL_POST", ""+intAccNo);
                            GLGPosting myGl = new GLGPosting();
                            myGl.CO = GENESIS.CurrentProfile.CO;
                            myGl.TxTp = "CONTO";
                            myGl.TranDate = curPOSTill.DATEOPEN;
                            // The accounting period is DATEOPEN parsed with "yyyy/MM/dd",
                            // reformatted with GENESIS.APFormat and read as an integer. DATEOPEN
                            // must therefore match that pattern.
                            myGl.AP = Utils.String2Int(GENESIS.APFormat.format(Utils.String2Date("yyyy/MM/dd", curPOSTill.DATEOPEN)));
                            myGl.Details = "TILL AMOUNT";
                            myGl.AmntIncl = dblPOSTillAmount;
                            myGl.AmntExcl = TempAmount;
                            myGl.AmntCost = 0;
                            myGl.AmntTax = 0;
                            myGl.AmntExempt = 0;
                            myGl.SourceBranch = GENESIS.CurrentProfile.BRANCH;
                            myGl.ContraAccNo = intAccNo;
                            myGl.ContraAmount = dblPOSTillAmount;

                            if (dblPOSTillAmount > 0) {
                                myGl.ContraDrCr = "D";
                            }
                            else { myGl.ContraDrCr = "C"; }
                            myGl.VATCode = "Z";
                            // The cash-up number serves as document number, first reference and
                            // part of the remark. This ties the GL line to the till session under
                            // document type "POSCUP".
                            myGl.DocNo = ""+curPOSTill.CASHUPNO;
                            myGl.DocTxTp = "POSCUP";
                            myGl.Ref1 =""+curPOSTill.CASHUPNO;
                            myGl.Remarks = "OPEN FLOAT CASHUP:" + curPOSTill.CASHUPNO;
                            // PostGL returns a status at key 0 and a message at key 1. The GL
                            // trigger, which carries the posting's GLTrace, is written only on
                            // status "0". Any other status is only logged.
                            SparseArray<String> MyPost = myGl.PostGL(myDB, DOCDB);
                            String Status = Utils.Number_Map_String(MyPost, 0);
                            String Msg = Utils.Number_Map_String(MyPost, 1);
                            Log.e("GL_POST_RES", "" + Msg);
                            if (Status.equalsIgnoreCase("0")) {
                                myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "GL",
                                        "UPDATE", myGl.DocTxTp, myGl.DocNo, "", "", "", String.valueOf(myGl.GLTrace),
                                        "");
                            }
                        }
                    }
                }
            }catch (Exception e){
                // Any GL error is shown as a toast, and the open still goes on to the trigger and
                // printing.
                e.fillInStackTrace();
                Toast.makeText(curActivity, "Open float not posted to GL: " + UserMessage.friendly(e), Toast.LENGTH_LONG).show();
            }
            //--------------------------------------------------------------------------Update Trigger
            if(!myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "TILLOPEN", "UPDATE", "POSTLO", curPOSTill.TILLNO, ""+TCKCashUpNo,
                    UnlockKey, String.valueOf(curPOSTill.OPENFLOAT), curPOSTill.DATEOPEN, curPOSTill.TIMEOPEN)){
                dlg.ErrorDialog("Failed To Save Trigger!"); return;
            }
            //--Update Local till Registration
            if(GENESIS.TILL_PROFILE == null || GENESIS.TILL_PROFILE.TillNo.isEmpty())
            { GENESIS.TILL_PROFILE= new SysTillReg(); }
            GENESIS.TILL_PROFILE.CO = GENESIS.CurrentProfile.CO;
            GENESIS.TILL_PROFILE.Branch = GENESIS.CurrentProfile.BRANCH;
            GENESIS.TILL_PROFILE.TillNo = curPOSTill.TILLNO;
            GENESIS.TILL_PROFILE.AttachScale = "";
            GENESIS.TILL_PROFILE.PortNo = "";
            GENESIS.TILL_PROFILE.TillMacID = GENESIS.DEVICE_ID;
            // The registration save and its TILLREG trigger results are not checked, so a failure
            // here still lets printing go ahead.
            myDB.updateSysTillReg(GENESIS.TILL_PROFILE);
            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "TILLREG", "UPDATE",
                    "", curPOSTill.TILLNO, "", "", "", GENESIS.DEVICE_ID, "");

            //--PRINT Till
            PrintingTIllOpen(curPOSTill);
        }catch (Exception e){ dlg.ErrorDialog(UserMessage.friendly(e)); }
    }

    /**
     * Fills the form from curPOSTill and curCashier. It returns at once when no till was passed
     * in.
     */
    void RefreshWindow(){ try{
        if (curPOSTill == null) { return; }
        // A till whose status is not "C" and whose cash-up number is above zero is still open.
        // Closing the dialog returns Status "707". For example, STATUS "O" with CASHUPNO 42 shows
        // the dialog, while CASHUPNO 0 does not.
        if (!curPOSTill.STATUS.equalsIgnoreCase("C") && curPOSTill.CASHUPNO > 0) {
            dlg.ErrorDialog("Till is <b>NOT CLOSED</b>", new DialogUtils.DialogListenerCallback() {
                @Override
                public void onClose() {
                    Intent intent = new Intent();
                    intent.putExtra("Status", "707");
                    curActivity.setResult(RESULT_OK, intent);
                    curActivity.finish();
                }
                @Override
                public void onError(Throwable e) {}
            });
        }
        edtTillNo.setText(curPOSTill.TILLNO);
        edtOpenFloat.setText(Utils.formatDecimal(curPOSTill.OPENFLOAT));
        // The cashier button shows number and name with a tick icon once a cashier is known.
        // Otherwise it prompts for a selection with an unavailable icon.
        if(curCashier != null){
            btnCashier.setText(Utils.fromHtml("Cashier:<br/>"+"<b>"+curCashier.EMPLNO+"/"+curCashier.EMPLNAME+"</b>"));
            btnCashier.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity,
                    za.co.melsania.standalonetill.R.drawable.cashier), null, Utils.getDrawable(curActivity,
                    za.co.melsania.standalonetill.R.drawable.done_32), null);
        }else {
            btnCashier.setText(Utils.fromHtml("Click To Select Cashier"));
            btnCashier.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity,
                    za.co.melsania.standalonetill.R.drawable.cashier), null, Utils.getDrawable(curActivity,
                    za.co.melsania.standalonetill.R.drawable.unavailable), null);
        }
    }catch (Exception e){ e.fillInStackTrace(); } }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the try block, because every later step looks up views in
        // it.
        setContentView(za.co.melsania.standalonetill.R.layout.activity_open_till);
        try {
            curActivity = this;
            myDB = hubDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            // The database handles are obtained before Binding and before any method that reads or
            // writes them.
            Binding();
            session = new LOCAL_SESSION(curActivity);
            myPrinter = new MyPrinter(curActivity);

            // INI runs before loadMain_Controls because SetupPage, started from there, needs
            // curPOSTill.
            INI();
            loadHeader_Controls();
            loadMain_Controls();
            SetupSecondaryDisplay();
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }


    //-----------------------------------------------------LIFECYCLE
    @Override
    public void onBackPressed() {
        // Back behaves like the power button and returns Status "0".
        Out();
    }
    @Override
    protected void onResume() { super.onResume();
        // Registration happens in onResume and removal in onPause, so the receiver and service run
        // only while the screen is in front.
        RegisterNetworkCheck();
    }
    void RegisterNetworkCheck(){
        try {
            // Nothing is registered or started unless system setting 70 is "Y". onPause checks the
            // same setting before unregistering.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                IntentFilter filter = new IntentFilter("network_status");
                // On API 33 and later the overload that takes an export flag is used. Older
                // versions use the two-argument call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(networkStatusReceiver, filter);
                }
                //--- Then start the background service
                Intent svcIntent = new Intent(this, NetworkCheckService.class);
                // NetworkCheckService is started after the receiver is registered so that its
                // first broadcast is not missed.
                startService(svcIntent);
            }
        }catch (Exception e){ e.fillInStackTrace(); }
    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                unregisterReceiver(networkStatusReceiver);
                Intent svcIntent = new Intent(this, NetworkCheckService.class);
                stopService(svcIntent);

            }
        } catch (Exception e) { e.fillInStackTrace(); }
    }
    @Override
    protected void onDestroy() {
        // Disposing first stops pending background results from reaching views of a finished
        // activity.
        disposables.dispose();
        super.onDestroy();

        try{
            // The main database is closed last. Errors while closing are swallowed.
            myDB.close();
        } catch (Exception e){ e.fillInStackTrace(); }
    }
    //-----------------------------------------------------END_LIFECYCLE
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Handles the cashier picker result. It reads "Status" and a message from
                // "Message" or "MSG", and when both keys are present "MSG" wins because it is read
                // second. Results that are not RESULT_OK or carry no data are ignored.
                @Override public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) { Intent data = result.getData();
                        if(data != null) { Bundle b=data.getExtras(); String Status=""; String Msg="";
                            if(b != null){ if(b.containsKey("Status")){Status=b.getString("Status");} if(b.containsKey("Message")){Msg=b.getString("Message");} if(b.containsKey("MSG")){Msg=b.getString("MSG");} }
                            // Status defaults to "", so a result without a "Status" key matches no
                            // case and does nothing.
                            switch (Objects.requireNonNull(Status).trim()) {
                                case "0":
                                    if(!Objects.requireNonNull(Msg).isEmpty()){ dlg.SuccessDialog(Msg); }
                                    // A status "0" result carrying "POSCASHIER" becomes the
                                    // current cashier, and RefreshWindow redraws the cashier
                                    // button.
                                    if(b.containsKey("POSCASHIER")){
                                        curCashier = (POSCashier) b.get("POSCASHIER");
                                        RefreshWindow();
                                    }
                                    break;
                                case "1":
                                    if(!Objects.requireNonNull(Msg).isEmpty()){ dlg.ErrorDialog(Msg); }
                                    break;
                                // "XX" from the picker passes the same status back to this
                                // screen's caller with an empty message and closes the screen.
                                case "XX": //-------------------CLOSE
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "XX");
                                    intent.putExtra("Message", "");
                                    curActivity.setResult(RESULT_OK, intent);
                                    curActivity.finish();
                                    break;
                            }
                        }
                    }
                }
            });
    //---------------------------------------------------------------------PRINTING
    private void SetupPage() {
        // The load is posted to the main looper, so it starts only after onCreate has returned.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // Resolves the cashier on an IO thread and returns a status and message pair: "0" on
            // success, "EX" when saving an auto-created cashier fails, and "E-0006" for a missing
            // till or an exception.
            Observable.fromCallable(() -> {
                SparseArray<String> MyData = new SparseArray<>();
                try {
                    if(curPOSTill != null){
                        // The cashier is looked up by the till's company, branch and till number.
                        curCashier = myDB.getPOSCashier(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO);
                           if(curCashier == null){
                               // With setting 103 set to "Y" and no cashier on file, a cashier is
                               // created from the till. The till name becomes the cashier name and
                               // the till number the cashier number, the user group comes from the
                               // session, and status is "A". A CASHIER trigger with the new record
                               // id is written only after a successful save.
                               if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 103).equalsIgnoreCase("Y")){
                                   curCashier = new POSCashier();
                                   curCashier.CO = GENESIS.CurrentProfile.CO;
                                   curCashier.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                   curCashier.EMPLNAME = curPOSTill.NAME;
                                   curCashier.EMPLNO = curPOSTill.TILLNO;
                                   curCashier.DEFUSERGROUP = session.USERGROUP;
                                   curCashier.STATUS = "A"; //ACTIVE
                                   if(myDB.updatePOSCashier(curCashier)) { //---------------AUDIT
                                       myDB.createAppTrigger(curCashier.CO, curCashier.BRANCH, "CASHIER",
                                               "UPDATE", "", curCashier.EMPLNO,
                                               "", "", "", String.valueOf(curCashier.RECID),
                                               "");
                                       MyData.append(0, "0");
                                       MyData.append(1, "Done");
                                   }else{ MyData.append(0, "EX"); MyData.append(1, "Failed To Update Cashier!"); }
                               }
                            else {
                               // With setting 103 not "Y" and no cashier found, the result is
                               // still "Ready". curCashier stays null, and the form asks the user
                               // to pick one.
                               MyData.put(0, "0"); MyData.put(1, "Ready");
                           }
                        }
                        else {
                            MyData.put(0, "0"); MyData.put(1, "Ready");
                        }
                    }
                    else {
                        MyData.put(0, "E-0006"); MyData.put(1, "Invalid POS Till Masters");
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    MyData.put(0, "E-0006"); MyData.put(1, UserMessage.friendly(e));
                }
                return MyData;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposables.add(d);
                }
                @Override
                public void onNext(@NonNull SparseArray<String> Data) {
                    dlg.StatusView( false, "");
                    try {
                        String Status = Data.get(0);
                        String Msg = Data.get(1);
                        // A status of "0" redraws the form. Any other status shows the message.
                        if(Status.isEmpty()){ dlg.ErrorDialog(Msg); return; }
                        if(Status.equalsIgnoreCase("0")){
                            RefreshWindow();
                        }
                        else{ dlg.ErrorDialog(Msg);  }
                    } catch (Exception e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }
                @Override
                public void onError(@NonNull Throwable e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
                @Override public void onComplete() {} }); });
    }
    /**
     * Prints the till check for the newly opened till, then opens the drawer and closes the screen
     * with Status "707". This happens whether or not anything was printed.
     */
    private void PrintingTIllOpen(final POSTillMaster myDOC) {
        curActivity.dlg.StatusView(true, "Printing Till Check...");
        Observable.fromCallable(() -> {
            StringBuilder tckBuilder = new StringBuilder();
            try {
                //----------------------------------------------------------------------Data
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 988).equalsIgnoreCase("Y")  && myDOC != null) {
                    SysBranch sysBranch = myDB.getSysBranch(myDOC.CO, myDOC.Branch);
                   return myPrinter.MyTillCheck(myDB, null, myDOC, sysBranch);
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return tckBuilder;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<StringBuilder>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull StringBuilder externalTillCheckBuilder) {
                curActivity.dlg.StatusView(false, "");
                try {
                    // Printing is skipped for an empty builder. A print result whose key 0 is not
                    // "0" shows the message at key 1 as a toast.
                    if (externalTillCheckBuilder != null && !externalTillCheckBuilder.toString().isEmpty()) {
                        SparseArray<String> MyData = PrintUtil.Print(curActivity, myPrinter, externalTillCheckBuilder, myDOC.TILLNO);
                        if (!Utils.Number_Map_String(MyData, 0).equalsIgnoreCase("0")) {
                            Toast.makeText(curActivity, "Whoops.." + Utils.Number_Map_String(MyData, 1), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
                // The drawer opens after the print attempt on the success path only. onError skips
                // the drawer but still returns "707".
                TILL_UTIL.OpenDrawer_ACTION(curActivity, myPrinter);
                Intent intent = new Intent();
                intent.putExtra("Status", "707");
                curActivity.setResult(RESULT_OK, intent);
                curActivity.finish();
            }
            @Override
            public void onError(@NonNull Throwable e) {
                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("Status", "707");
                curActivity.setResult(RESULT_OK, intent);
                curActivity.finish();
            }
            @Override
            public void onComplete() {
            }
        });
    }
    //-------------------------------------------------------------------------END_PRINTING
    void SetupSecondaryDisplay() {
    }

}
