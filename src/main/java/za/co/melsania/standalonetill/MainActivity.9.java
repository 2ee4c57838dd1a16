package za.co.melsania.standalonetill;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.LockActivity;
import za.co.melsania.standalonetill.views.OpenTillActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

/**
 * Main till screen. SetupPage loads the signed-in user, their till and the default debtor off the
 * main thread. It then routes on the result code: show the till header, open the lock or open-till
 * screen, retry, or sign out and return to LoaderActivity.
 */
public class MainActivity extends GlobalActivity {

    TextView txtTitle;
    private SysBranch curBranch;
    private DEBMaster curDebtor;
    private SysUser curUser;
    private POSTillMaster curPOSTill;
    /**
     * Set only in the Offline_Manual and Offline_Auto modes, to the debtor resolved during setup.
     */
    private DEBMaster curDebtorDefault;
    private SysUserGroup curUserGroup;
    /**
     * When true, codes 2 and 3 from the till check let this device open or close the till itself.
     * When false, code 2 only tells the user to go to the cash office and code 3 is ignored.
     */
    private boolean standalone_cashup_till = false;

    /**
     * Runs one setup attempt. tries counts attempts and is passed on as tries + 1 on every retry,
     * so all retry limits below share one counter. The background step answers with a SparseArray
     * where key 0 holds a result code and key 1 a message. An empty code is treated as a failure
     * and ends in sign-out.
     */
    private void SetupPage(final int tries) {
        try {
            Log.i("GENESIS-SYSTEMS", "SETUP #"+tries);
            // The full-screen status is shown at the start of every attempt; only some branches in
            // onNext hide it again.
            dlg.StatusFullView(true, "Welcome...");
            // The profile is checked here on the calling thread and again inside the callable, so
            // a failed first GENESIS.ini gets one more try off the main thread.
            if (GENESIS.CurrentProfile==null||GENESIS.CurrentProfile.CO==null||GENESIS.CurrentProfile.BRANCH==null) {
                // session is only created when the profile needs initialising, because GENESIS.ini
                // takes its APP_ID and APP_MODULE. On the other path the callable relies on
                // session already being set.
                if (session == null) {
                    session = new LOCAL_SESSION(curActivity);
                }
                GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            }
            myPrinter =new MyPrinter(curActivity);
            Observable<SparseArray<String>> process = Observable.fromCallable(() -> {
                SparseArray<String> res = new SparseArray<>();
                try {
                    dlg.publishStatus("Setup ...");
                    // Without a user code nothing else is loaded and the result is code X. The
                    // sales-rep step at the end still runs.
                    if (!session.USERCODE.isEmpty()) {
                       if (GENESIS.CurrentProfile==null||GENESIS.CurrentProfile.CO==null||GENESIS.CurrentProfile.BRANCH==null) {
                           GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                       }
                       // Still incomplete after the second GENESIS.ini: setup gives up with code
                       // X, which signs out without a dialog.
                       if (GENESIS.CurrentProfile==null||GENESIS.CurrentProfile.CO==null||GENESIS.CurrentProfile.BRANCH==null) {
                            res.put(0, "X");
                            res.put(1, "App Profile NOT FOUND");
                            return res;
                        }
                        curUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.USERCODE);
                        if (curUser==null) {
                            res.put(0, "X");
                            res.put(1, "User Not Found!!");
                            return res;
                        }else{
                            // A non-empty warehouse on the user record overrides the session's
                            // value (compared ignoring case). It is written under the same key to
                            // the preferences file named after app_name; apply() writes
                            // asynchronously.
                            if (!curUser.DEFWH.isEmpty() && !curUser.DEFWH.equalsIgnoreCase(session.DEFWH)) {
                                session.DEFWH = curUser.DEFWH;

                                SharedPreferences preferences = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.genesissystems.R.string.app_name), MODE_PRIVATE);
                                @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("DEFWH", curUser.DEFWH);
                                editor.apply();
                            }

                            // Same rule for the user group. This must happen before the offline
                            // branch, which looks the group up by session.USERGROUP.
                            if (!curUser.USERGROUP.isEmpty() && !curUser.USERGROUP.equalsIgnoreCase(session.USERGROUP)) {
                                session.USERGROUP = curUser.USERGROUP;

                                SharedPreferences preferences = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.genesissystems.R.string.app_name), MODE_PRIVATE);
                                @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("USERGROUP", curUser.USERGROUP);
                                editor.apply();
                            }
                        }
                        // Computed before the debtor lookups, which take CURRENT_AP as an
                        // argument.
                        CURRENT_AP=Utils.String2Int(GENESIS.APFormat.format(new Date()));

                        Log.i("GENESIS-SYSTEMS", "PART(2) #"+tries);
                        dlg.publishStatus("Loading Parameters...");
                        // Runs after session.DEFWH and session.USERGROUP are synced from the user
                        // record. CO_Param, BR_Param, SYSTEM_SETTINGS and USER_TIL_Param are read
                        // only after this point.
                        GENESIS.ReLoadLocalParameters(myDB, session);

                        dlg.publishStatus("Loading ...");
                        // Offline modes load the group, till, branch and debtor here, and always
                        // end with a debtor, creating one if needed. Every other mode only
                        // resolves a missing debtor and fails with 707 if none is found. It leaves
                        // curUserGroup and curPOSTill as they already were.
                        switch (GENESIS.SERVER_RELATIONSHIP) {
                            case Offline_Manual, Offline_Auto -> {
                                /**
                                 * Current Logged in user.
                                 **/
                                dlg.publishStatus("Loading User...");
                                // A missing group ends setup with 707, which shows the message and
                                // then signs out.
                                curUserGroup = myDB.getSysUserGroup(GENESIS.CurrentProfile.CO, session.USERGROUP);
                                if (curUserGroup == null) {
                                    res.put(0, "707");
                                    res.put(1, "User Group[" + session.USERGROUP + "] Not Found!!");
                                    return res;
                                }
                                /**
                                 * Current users till assigned to user by default.
                                 **/
                                if(curUser!=null) {curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,curUser.DEFTILLNO);}
                                // TILL_USER starts as the user code. A code shorter than two
                                // characters gets the till number appended, e.g. user code "5" on
                                // till 2 gives "52". If no till was found, the bare user code is
                                // kept.
                                TILL_USER = session.USERCODE;
                                if (curPOSTill != null && TILL_USER.length()<2){
                                    TILL_USER+=curPOSTill.TILLNO;
                                }
                                /**
                                 * Current Debtor Account...Etc
                                 */
                                dlg.publishStatus("Loading Store Defaults...");
                                curBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);

                                // Debtor lookup ladder: the session's default account locally,
                                // then the account from company parameter 76 locally, then the
                                // first match returned by the connection (cached locally), and
                                // finally a new "Default Account" record saved locally. SALE_REP
                                // here still holds its value from before this call; it is updated
                                // only at the end of the callable.
                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.DEFACCOUNT, CURRENT_AP, SALE_REP);
                                if (curDebtor==null||curDebtor.Account.isEmpty()) {
                                    // From here session.DEFACCOUNT holds the parameter value even
                                    // if the later lookups fail, and it is persisted below.
                                    session.DEFACCOUNT = Utils.Number_Map_String(GENESIS.CO_Param, 76);
                                    curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.DEFACCOUNT, CURRENT_AP, SALE_REP);
                                    if (curDebtor==null||curDebtor.Account.isEmpty()) {
                                        // This is a remote call inside the offline branch. If it
                                        // throws, the outer catch turns it into code X and the
                                        // user is signed out.
                                        List<DEBMaster> deb = GENESIS.connection.GetDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO,GENESIS.SHARE_BRANCH.SHDEB,session.DEFACCOUNT,"","","",1,10,false, false);
                                        if (!deb.isEmpty()) {
                                            curDebtor = deb.get(0);
                                            if (curDebtor != null && !curDebtor.Account.isEmpty()) {
                                                ACCDB.updateDEBMaster(curDebtor);
                                            }
                                        }
                                        // Guarantees a debtor in offline modes, so
                                        // curDebtorDefault is never null after this branch.
                                        if (curDebtor==null||curDebtor.Account.isEmpty()) {
                                            /**
                                             * Ensure Default Debtor Account Exists
                                             */
                                            curDebtor = new DEBMaster();
                                            curDebtor.Account = session.DEFACCOUNT;
                                            curDebtor.CO = GENESIS.CurrentProfile.CO;
                                            curDebtor.Branch = GENESIS.CurrentProfile.BRANCH;
                                            curDebtor.DefBranch = GENESIS.CurrentProfile.BRANCH;
                                            curDebtor.Name = "Default Account";
                                            curDebtor.Status = "O";
                                            curDebtor.Salesrep = "GEN";
                                            ACCDB.updateDEBMaster(curDebtor);
                                        }
                                    }

                                    // Reached only when the session's own account was not found,
                                    // so the preferences from now on hold the account from company
                                    // parameter 76.
                                    SharedPreferences preferences = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.genesissystems.R.string.app_name), MODE_PRIVATE);
                                    @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("DEFACCOUNT", session.DEFACCOUNT);
                                    editor.apply();
                                }
                                curDebtorDefault = curDebtor;
                            }
                            default -> {
                                // curDebtor is a field, so a debtor found on an earlier attempt is
                                // kept and this lookup is skipped. Unlike the offline branch, it
                                // goes straight to company parameter 76 without trying the
                                // session's account.
                                if (curDebtor == null || curDebtor.Account.isEmpty()) {
                                    session.DEFACCOUNT = Utils.Number_Map_String(GENESIS.CO_Param, 76);
                                    curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.DEFACCOUNT, CURRENT_AP, SALE_REP);
                                    if (curDebtor==null||curDebtor.Account.isEmpty()) {
                                        List<DEBMaster> deb = GENESIS.connection.GetDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO,GENESIS.SHARE_BRANCH.SHDEB,session.DEFACCOUNT,"","","",1,10,false, false);
                                        if (!deb.isEmpty()) {
                                            curDebtor = deb.get(0);
                                            if (curDebtor != null && !curDebtor.Account.isEmpty()) {
                                                ACCDB.updateDEBMaster(curDebtor);
                                            }
                                        }
                                        // No placeholder is created in this mode; a missing debtor
                                        // ends setup with 707.
                                        if (curDebtor==null||curDebtor.Account.isEmpty()) {
                                            res.put(0, "707");
                                            res.put(1, "Debtor [" + session.DEFACCOUNT + "] Not Found!!");
                                            return res;
                                        }
                                    }
                                    SharedPreferences preferences = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.genesissystems.R.string.app_name), MODE_PRIVATE);
                                    @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("DEFACCOUNT", session.DEFACCOUNT);
                                    editor.apply();
                                }
                            }
                        }
                        // The price code comes from branch parameter 6, falling back to "01" when
                        // empty.
                        PRICECODE = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                        if (PRICECODE.isEmpty()) PRICECODE = "01";

                        dlg.publishStatus("Checking Till Status...");
                        // A missing till or till status ends with X-TILL, whose dialog names the
                        // user's default till number before signing out.
                        if (curPOSTill == null||curPOSTill.STATUS==null) {
                            res.put(0, "X-TILL");
                            res.put(1, "Till["+(curUser!=null?curUser.DEFTILLNO:"")+"] Not Found!!");
                        }else {
                            // The till check is skipped, and setup counts as done, in two cases.
                            // Either the session has NO_CASHUP_SESSION set to "Y" for a user group
                            // other than TILL, or system setting 106 is "Y".
                            if ((session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")&&!session.USERGROUP.equalsIgnoreCase("TILL"))||Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 106).equalsIgnoreCase("Y")) {
                                res.put(0, "0");
                                res.put(1, "Done!!");
                            }else{
                                // From here res is whatever CheckTillStatus returns. Codes other
                                // than 0, X, 707 and X-TILL can only come from this call or from
                                // lockTill.
                                res = TILL_UTIL.CheckTillStatus(curActivity, session,curPOSTill,curUserGroup, myDB,DOCDB);
                                if (Utils.Number_Map_String(res, 0).equalsIgnoreCase("0")) {
                                    // For users whose group type is "T", user/till parameter 34
                                    // set to "L" replaces a good result with the result of
                                    // lockTill.
                                    if (curUserGroup.GroupType.equalsIgnoreCase("T")) {
                                        String CHECK_TIL = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 34);
                                        if (CHECK_TIL.equalsIgnoreCase("L")) {
                                            res = lockTill();
                                        }else{
                                            res.put(0, "0");
                                            res.put(1, "Done!!");
                                        }
                                    }else{
                                        res.put(0, "0");
                                        res.put(1, "Done!!");
                                    }
                                } else if (Utils.Number_Map_String(res, 0).equalsIgnoreCase("2")) {
                                    // Code 2 marks the local till copy as closed with cash-up 0;
                                    // onNext decides whether to open it again.
                                    curPOSTill.STATUS = "C";
                                    curPOSTill.CASHUPNO=0;
                                }
                            }
                        }

                    }else{
                        res.put(0, "X");
                        res.put(1, "User code missing");
                    }

                    /**
                     * Set sales rep account.
                     */
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 959).equalsIgnoreCase("Y")) {
                        // Applies only with system setting 959 "Y". The user's DEFSALESREP is
                        // taken when not null; an empty or null result falls back to
                        // session.SALESREP, e.g. DEFSALESREP "" ends as session.SALESREP. The
                        // early returns above skip this step.
                        if(curUser!=null && curUser.DEFSALESREP!=null) SALE_REP=curUser.DEFSALESREP;
                        if(SALE_REP==null||SALE_REP.isEmpty())SALE_REP=session.SALESREP;
                    }
                }catch (Throwable e) {
                    // Any failure inside the callable, including database and remote calls,
                    // becomes code X here, so it reaches onNext rather than onError.
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                    res.put(0, "X");
                    res.put(1, "Whoops, Something went wrong with page load...try again!");
                }
                return res;
            });

            // The callable runs on the io scheduler because it does database and remote work. The
            // observer runs on the main thread because onNext updates views and starts activities.
            process.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {

                        @Override
                        public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                            // Added to disposables so this attempt can be disposed together with
                            // the others held there; each retry adds another.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(@io.reactivex.rxjava3.annotations.NonNull SparseArray<String> r) {
                            try {
                                // An empty code goes to the last else branch, which shows a
                                // friendly message and signs out.
                                String CODE = Utils.Number_Map_String(r, 0);
                                String MSG = Utils.Number_Map_String(r, 1);
                                if (!CODE.isEmpty()) {
                                    if (CODE.equalsIgnoreCase("0")) {
                                        String Status_TILL = "";
                                        try{
                                            if(curPOSTill!=null){
                                                // Status "O" shows the cash-up number alone; any
                                                // other status is appended in brackets.
                                                if (curPOSTill.STATUS.equalsIgnoreCase("O")) {
                                                    Status_TILL = "<font>USER:</font> <b>"+(curUser!=null?curUser.USERNAME:TILL_USER)+"</b>" +
                                                            "<br/><font>TILL:</font> <b>"+curPOSTill.NAME+" ["+curPOSTill.TILLNO+"]</b>" +
                                                            "<br/><font\'>CASH-UP:</font> <b>"+curPOSTill.CASHUPNO+"</b>";
                                                }else{
                                                    Status_TILL = "<font>USER:</font> <b>"+(curUser!=null?curUser.USERNAME:TILL_USER)+"</b>" +
                                                            "<br/><font>TILL:</font> <b>"+curPOSTill.NAME+" ["+curPOSTill.TILLNO+"]</b>" +
                                                            "<br/><font\'>CASH-UP:</font> <b>"+curPOSTill.CASHUPNO+" [STATUS:"+curPOSTill.STATUS+"]</b>";
                                                }
                                            }else{
                                                Status_TILL = "<font>USER:</font> <b>"+(curUser!=null?curUser.USERNAME:TILL_USER)+"</b>" +
                                                        "<br/><font>TILL:</font> <b>N/A" +
                                                        "<br/><font\'>CASH-UP:</font> <b>N/A</b>";
                                            }

                                            // The exclamation icon marks sessions running without
                                            // a cash-up.
                                            if(session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")){
                                                txtTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.getDrawable(getApplicationContext(), R.drawable.exclamation_32), null, null, null);
                                            }
                                            txtTitle.setText(Utils.fromHtml(Status_TILL));
                                        }catch (Exception e){
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }
                                        // Runs even if building the header failed, since that
                                        // failure is only logged.
                                        ReloadWidgets();
                                    }else if (CODE.equalsIgnoreCase("X")||CODE.equalsIgnoreCase("4")) {
                                        // Codes X and 4 sign out at once without showing MSG. Both
                                        // SignOut callbacks do the same thing, so a failed
                                        // sign-out still returns to LoaderActivity.
                                        GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                            @Override
                                            public void onActionComplete(SparseArray<String> result) {
                                                Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                startActivity(intent);
                                                curActivity.finish();
                                            }
                                            @Override
                                            public void onActionError(Throwable e) {
                                                Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                startActivity(intent);
                                                curActivity.finish();
                                            }
                                        });
                                        // Hidden right after SignOut is started, not when it
                                        // finishes.
                                        dlg.StatusFullView(false, "");
                                    }else if (CODE.equalsIgnoreCase("1")) {
                                        dlg.StatusFullView(false, "");
                                        // Code 1 hands the till, user group and till user to
                                        // LockActivity.
                                        Intent i = new Intent(curActivity, LockActivity.class);
                                        i.putExtra("POSTILL", curPOSTill);
                                        i.putExtra("USERGROUP", curUserGroup);
                                        i.putExtra("TILLUSER", TILL_USER);
                                        launchActivity.launch(i);
                                    }else if (CODE.equalsIgnoreCase("2")) {
                                        // While on_cashup is set, code 2 does nothing here.
                                        if (!on_cashup) {
                                            if (!standalone_cashup_till) {
                                                ReloadWidgets();
                                                dlg.ErrorDialog("Whoops, Missing Cashup Number...Please Go To Cash Office To Open Your Till[<b>"+curPOSTill.TILLNO+"</b>]");
                                            }else{
                                                ReloadWidgets();
                                                // System setting 105 "Y" makes the user close the
                                                // open till first instead of opening it directly.
                                                if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 105).equalsIgnoreCase("Y")) {
                                                    // Reset again so OpenTillActivity receives the till
                                                    // as closed with cash-up 0.
                                                    curPOSTill.STATUS = "C";
                                                    curPOSTill.CASHUPNO=0;
                                                    Intent i = new Intent(curActivity, OpenTillActivity.class);
                                                    i.putExtra("POSTILL", curPOSTill);
                                                    i.putExtra("USERGROUP", curUserGroup);
                                                    i.putExtra("TILLUSER", TILL_USER);
                                                    launchActivity.launch(i);
                                                }else{
                                                    PromptToCloseOpenTill();
                                                }
                                            }
                                        }
                                    } else if (CODE.equalsIgnoreCase("3")) {
                                        // Code 3 acts only when not on cash-up and this device
                                        // handles its own cash-up; otherwise the screen stays as
                                        // it is.
                                        if (!on_cashup&&standalone_cashup_till) {
                                            ReloadWidgets();
                                            PromptToCloseOpenTill();
                                        }
                                    }else if (CODE.equalsIgnoreCase("X-TILL")) {
                                        // X-TILL and 707 sign out only when the dialog is closed.
                                        dlg.ErrorDialog(MSG,new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                    @Override
                                                    public void onActionComplete(SparseArray<String> result) {
                                                        Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                        intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                        startActivity(intent);
                                                        curActivity.finish();
                                                    }
                                                    @Override
                                                    public void onActionError(Throwable e) {
                                                        Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                        intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                        startActivity(intent);
                                                        curActivity.finish();
                                                    }
                                                });
                                            }
                                            @Override
                                            public void onError(Throwable error) {

                                            }
                                        });
                                    }else if (CODE.equalsIgnoreCase("707")) {
                                        dlg.ErrorDialog(MSG,new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                    @Override
                                                    public void onActionComplete(SparseArray<String> result) {
                                                        Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                        intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                        startActivity(intent);
                                                        curActivity.finish();
                                                    }
                                                    @Override
                                                    public void onActionError(Throwable e) {
                                                        Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                        intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                        startActivity(intent);
                                                        curActivity.finish();
                                                    }
                                                });
                                            }
                                            @Override
                                            public void onError(Throwable error) {

                                            }
                                        });
                                    }else if (CODE.equalsIgnoreCase("E-0006")) {
                                        // E-0006 is retried by a new SetupPage call. Once tries
                                        // reaches 5, the message is shown and the user is signed
                                        // out instead. For example, a call with tries 4 retries as
                                        // 5, and that call gives up if E-0006 comes back again.
                                        if (tries >= 5) {
                                            dlg.ErrorDialog(MSG,new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                        @Override
                                                        public void onActionComplete(SparseArray<String> result) {
                                                            Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                            intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                            intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                            startActivity(intent);
                                                            curActivity.finish();
                                                        }
                                                        @Override
                                                        public void onActionError(Throwable e) {
                                                            Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                            intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                            intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                            startActivity(intent);
                                                            curActivity.finish();
                                                        }
                                                    });
                                                }
                                                @Override
                                                public void onError(Throwable error) {
                                                    GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                        @Override
                                                        public void onActionComplete(SparseArray<String> result) {
                                                            Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                            intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                            intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                            startActivity(intent);
                                                            curActivity.finish();
                                                        }
                                                        @Override
                                                        public void onActionError(Throwable e) {
                                                            Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                            intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                            intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                            startActivity(intent);
                                                            curActivity.finish();
                                                        }
                                                    });
                                                }
                                            });
                                            return;
                                        }
                                        SetupPage(tries + 1);
                                    } else {
                                        // Any other non-empty code shows MSG as it is and signs
                                        // out, whether the dialog closes or reports an error.
                                        dlg.ErrorDialog(MSG,new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                    @Override
                                                    public void onActionComplete(SparseArray<String> result) {
                                                        Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                        intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                        startActivity(intent);
                                                        curActivity.finish();
                                                    }
                                                    @Override
                                                    public void onActionError(Throwable e) {
                                                        Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                        intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                        startActivity(intent);
                                                        curActivity.finish();
                                                    }
                                                });
                                            }
                                            @Override
                                            public void onError(Throwable error) {
                                                GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                    @Override
                                                    public void onActionComplete(SparseArray<String> result) {
                                                        Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                        intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                        startActivity(intent);
                                                        curActivity.finish();
                                                    }
                                                    @Override
                                                    public void onActionError(Throwable e) {
                                                        Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                        intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                        startActivity(intent);
                                                        curActivity.finish();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } else {
                                    // For an empty code, MSG goes through UserMessage.friendly
                                    // before it is shown.
                                    dlg.StatusFullView(false, "");
                                    dlg.ErrorDialog(UserMessage.friendly(MSG),new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> result) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                                @Override
                                                public void onActionError(Throwable e) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                            });
                                        }
                                        @Override
                                        public void onError(Throwable error) {
                                            GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> result) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                                @Override
                                                public void onActionError(Throwable e) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                            });
                                        }
                                    });
                                }
                            }catch (Throwable e) {
                                // An exception while handling the result retries with a lower
                                // limit than E-0006 and onError. From tries 3 on, the error is
                                // shown and the user is signed out.
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                if (tries >= 3) {
                                    dlg.StatusFullView(false, "");
                                    dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> result) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                                @Override
                                                public void onActionError(Throwable e) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                            });
                                        }
                                        @Override
                                        public void onError(Throwable error) {
                                            GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> result) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                                @Override
                                                public void onActionError(Throwable e) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    SetupPage(tries + 1);
                                }
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                            // Failures thrown inside the callable arrive as code X, so this path
                            // is reached only when the stream itself fails. It retries up to the
                            // same limit of 5 as E-0006.
                            try {
                                if (tries >= 5) {
                                    dlg.ErrorDialog("Whoops, Something went wrong...try again!",new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> result) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                                @Override
                                                public void onActionError(Throwable e) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                            });
                                        }
                                        @Override
                                        public void onError(Throwable error) {
                                            GENESIS.SignOut(curActivity,myDB,new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> result) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                                @Override
                                                public void onActionError(Throwable e) {
                                                    Intent intent = new Intent(curActivity, LoaderActivity.class);
                                                    intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                    intent.putExtra("APPID",GENESIS.CURRENT_APPID);
                                                    startActivity(intent);
                                                    curActivity.finish();
                                                }
                                            });
                                        }
                                    });
                                    return;
                                }
                                SetupPage(tries + 1);
                            }catch (Throwable t) {
                                // A failure while retrying or showing the dialog is only logged.
                                Log.e("GENESIS-SYSTEMS", "Error", t);
                            }
                        }

                        // fromCallable emits one result and then completes, so all handling is in
                        // onNext.
                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Throwable e) {
            // Failures while building the stream are only logged; no retry and no sign-out follows
            // from here.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

}
