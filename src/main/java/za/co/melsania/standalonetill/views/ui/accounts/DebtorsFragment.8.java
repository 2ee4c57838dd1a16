package za.co.melsania.standalonetill.views.ui.accounts;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Lists debtor profiles and deletes those that have no transactions. The list may be limited to
 * the user's sales rep.
 */
public class DebtorsFragment extends CoreFragment {

    private final CompositeDisposable disposables = new CompositeDisposable();

    String SALE_REP;

    ThirdPartyUtil thirdPartyUtil;

    private  MyPrinter myPrinter;

    /**
     * Asks for confirmation, then counts the debtor's transactions remotely and deletes the
     * profile only if there are none.
     */
    void DeleteItem(DEBMaster debItem)
    {
        try
        {
            //Confirm Delete
            GenesisDialog btd = new GenesisDialog(curActivity, Gravity.CENTER);
            btd.setContentView(R.layout.dialog_query);

            TextView title= (TextView)  btd.findViewById(R.id.title);
            TextView message= (TextView)  btd.findViewById(R.id.message);
            ImageButton btnClose =  btd.findViewById(R.id.btnClose);

            btnClose.setOnClickListener(v -> {

                // Close dialog
                btd.dismiss();

            });

            Button btnYes = btd.findViewById(R.id.btnYes);
            Button btnNo = btd.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(v -> {

                // Close dialog
                btd.dismiss();

            });
            // The confirmation dialog is dismissed first, so the wait indicator and the outcome
            // dialogs replace it.
            btnYes.setOnClickListener(v -> {

                // Close dialog
                btd.dismiss();
                try
                {
                    curActivity.dlg.StatusView(true, "Please wait...");

                    //========================================================================
                    Observable<SparseArray<String>> cache3 = Observable.fromCallable(() -> {

                        // Result contract read by onNext: key 0 is the status ("0" means success,
                        // anything else is an error code), key 1 is the user message, and key 2 is
                        // optional.
                        SparseArray<String> oReturn = new SparseArray<>();
                        try
                        {
                            // This check comes before the skip flag is changed, so returning here
                            // leaves the flag as it was.
                            if (GENESIS.CurrentProfile == null) {
                                oReturn.put(0,"E-0006");
                                oReturn.put(1,"Sorry, App is Not Registered!");
                                return  oReturn;
                            }
                            //Save Current Skip Mode
                            String _OLD_FLAG=GENESIS.API_LICENSE_SKIP;
                            // Skip mode stays forced to "Y" while the remote count and the delete
                            // run. The saved value is put back after the delete step.
                            GENESIS.API_LICENSE_SKIP="Y";//Skip Mode
                            //================================
                            String _CO=GENESIS.CurrentProfile.CO.toUpperCase();
                            String _BRANCH=GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            //Get Days From Settings
                            int _DAYS_VALUE = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,250));
                            // Windows of 2 days or less are raised to 3. For example, 7 searches
                            // the last 7 days and 1 becomes 3. The window changes only how rows
                            // are split between detail and summary lines, not whether the account
                            // has any.
                            if (_DAYS_VALUE<=2)
                                _DAYS_VALUE=3;
                            //Current Date
                            Date _CurrentDate = new Date();
                            //.................................
                            Date _MinSearchDate = Utils.IncrementDay(_CurrentDate, _DAYS_VALUE*-1);
                            //================================
                            //Check Connection
                            if (!Utils.isNetworkConnected(curActivity)) {
                                oReturn.put(0,"E-0006");
                                oReturn.put(1,"Sorry, No Network Connection Found!");
                                return  oReturn;
                            }
                            //Recent Transactions Plus Older Credit/Debit Totals Of The Profile
                            String _WITH_CLAUSE_TXAN= " WITH ACC_TXAN AS "+
                                    "( "+
                                    "( "+
                                    "SELECT '' AS [LINE],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],T0.[SUBACCOUNT],T0.[SOURCEBRANCH],T0.[TXNO],T0.[TRANDATE],T0.[AP],T0.[DOCTYPE],T0.[DOCNO],T0.[REFERENCE],T0.[TXTP],T0.[DETAILS],T0.[AMOUNT],T0.[DRCR],T0.[VATAMOUNT],T0.[VATRATE],T0.[VATCODE],T0.[BALANCE],T0.[DCURR],T0.[D030],T0.[D060],T0.[D090],T0.[D120],T0.[D150],T0.[D180],T0.[DOVER],T0.[DTODATE],T0.[DTOTIME],T0.[DTOUSER],T0.[DTOMACID],T0.[BASEDOCTYPE],T0.[BASEDOCNO],T0.[BASEDOCDATE],T0.[DISCOUNT],T0.[DISCVATRATE],T0.[DISCVATAMOUNT],T0.[TERMCODE],T0.[PAYMENTDUE],T0.[PAYMENTMETHOD],T0.[PAYMENTREF],T0.[PAIDAMOUNT],T0.[PAYMENTSTATUS],T0.[PREVIOUSPOST],T0.[GLTRACE],T0.[TARGETDOCTYPE],T0.[TARGETDOCNO],T0.[PAYMENTDATE],T0.[NOTEPAD],T0.[PAYMENTBANK],T0.[GLACCNO],T0.[POSTINGDATE],T0.[PRODUCTIONDATE],T0.[REASONCODE],T0.[DEALRANGEDAYS],T0.[GLSUBACCNO] "+
                                    " FROM [DEBTxan] T0 WITH(NOLOCK) "+
                                    " WHERE EXISTS (SELECT 1 FROM [DEBMaster] S0 WITH (NOLOCK) WHERE "+
                                    "S0.[CO]=T0.[CO] AND S0.[ACCOUNT]=T0.[ACCOUNT] AND ISNULL(S0.[STATUS],'')<> 'X') " +
                                    " AND T0.[ACCOUNT]="+Utils.QuotedStr(debItem.Account)+" "+
                                    " AND T0.[TranDate]>="+Utils.QuotedStr(GENESIS.dateFormat.format(_MinSearchDate))+" ";
                            //===========================================================================
                            if (!_CO.isEmpty())
                            {
                                // The CO and BRANCH filter is added only when both are non-empty.
                                // With an empty branch, no company filter is applied either, so
                                // the count spans every company's rows for this account.
                                if (!_BRANCH.isEmpty())
                                    _WITH_CLAUSE_TXAN+=" AND T0.[CO]="+Utils.QuotedStr(_CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(_BRANCH)+" ";
                            }
                            _WITH_CLAUSE_TXAN+=") ";
                            _WITH_CLAUSE_TXAN+="UNION ALL";
                            _WITH_CLAUSE_TXAN+="("+
                                    "SELECT 'CREDIT' AS [LINE],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],"+Utils.QuotedStr(GENESIS.dateFormat.format(_MinSearchDate))+" AS [TRANDATE],MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD CREDIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'C' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],AVG(T0.[VATRATE]) AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE],'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ";
                            _WITH_CLAUSE_TXAN+=" FROM [DEBTxan] T0 WITH(NOLOCK) ";
                            _WITH_CLAUSE_TXAN+=" WHERE EXISTS (SELECT 1 FROM [DEBMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[ACCOUNT]=T0.[ACCOUNT] AND ISNULL(S0.[STATUS],'')<> 'X') ";
                            _WITH_CLAUSE_TXAN+=" AND T0.[DRCR]='C' AND T0.[ACCOUNT]="+Utils.QuotedStr(debItem.Account)+" ";
                            _WITH_CLAUSE_TXAN+=" AND T0.[TranDate]<"+Utils.QuotedStr(GENESIS.dateFormat.format(_MinSearchDate))+" ";
                            //..................................
                            if (!_CO.isEmpty()) {
                                if (!_BRANCH.isEmpty())
                                    _WITH_CLAUSE_TXAN+=" AND T0.[CO]="+Utils.QuotedStr(_CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(_BRANCH)+" ";
                            }
                            //-------------------------------------
                            _WITH_CLAUSE_TXAN+=" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ";
                            _WITH_CLAUSE_TXAN+=") ";
                            _WITH_CLAUSE_TXAN+="UNION ALL";
                            _WITH_CLAUSE_TXAN+="("+
                                    "SELECT 'DEBIT' AS [LINE],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],"+Utils.QuotedStr(GENESIS.dateFormat.format(_MinSearchDate))+" AS [TRANDATE],MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD DEBIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'D' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],AVG(T0.[VATRATE]) AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE],'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ";
                            _WITH_CLAUSE_TXAN+=" FROM [DEBTxan] T0 WITH(NOLOCK) ";
                            _WITH_CLAUSE_TXAN+=" WHERE EXISTS (SELECT 1 FROM [DEBMaster] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[ACCOUNT]=T0.[ACCOUNT] AND ISNULL(S0.[STATUS],'')<> 'X') ";
                            _WITH_CLAUSE_TXAN+=" AND T0.[DRCR]='D' AND T0.[ACCOUNT]="+Utils.QuotedStr(debItem.Account)+" AND T0.[TranDate]<"+Utils.QuotedStr(GENESIS.dateFormat.format(_MinSearchDate))+" ";
                            //..................................
                            if (!_CO.isEmpty()) {
                                if (!_BRANCH.isEmpty())
                                    _WITH_CLAUSE_TXAN+=" AND T0.[CO]="+Utils.QuotedStr(_CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(_BRANCH)+" ";
                            }
                            //-------------------------------------
                            _WITH_CLAUSE_TXAN+=" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ";
                            _WITH_CLAUSE_TXAN+=") ";
                            // Closes the outer parenthesis of the WITH expression opened at its
                            // start.
                            _WITH_CLAUSE_TXAN+=")";

                            //DATASET
                            String sqlDataSet=_WITH_CLAUSE_TXAN+" SELECT COUNT(1) AS 'TOT'   FROM [ACC_TXAN] Z0 WITH(NOLOCK)";
                            JsonObject results = GENESIS.connection.GetSQLResultJsonBody(sqlDataSet, "T", "");
                            if (results == null) {
                                oReturn.put(0,"E-0006");
                                oReturn.put(1,"Sorry, Failed To Check Profile Transactions...Try Again!");
                                return  oReturn;
                            }
                            // Check Response Status
                            boolean bRetry=false;
                            String strCode = ObjectJsonUtils.JSON_String(results, "CODE");
                            int iCount = 0;
                            // Only CODE "0" with an array RESULT counts as a valid reply. Any
                            // other code or result shape ends with the retry message and no
                            // delete.
                            if (strCode.equalsIgnoreCase("0")) {
                                //Check Json Array
                                if (results.get("RESULT") instanceof JsonArray) {

                                    JsonArray resultArr = results.getAsJsonArray("RESULT");
                                    // Seeded at 9999 so that a successful reply with an empty
                                    // RESULT array still counts as having transactions and the
                                    // delete is refused. If several rows come back, the last one's
                                    // TOT wins.
                                    iCount=9999;
                                    for (int r=0; r < resultArr.size(); r++) {
                                        JsonObject objResp = resultArr.get(r).getAsJsonObject();
                                        if (objResp != null)
                                        {
                                            iCount = ObjectJsonUtils.JSON_Int(objResp, "TOT");
                                        }
                                    }
                                } else {
                                    bRetry = true;
                                }
                            } else {
                                bRetry = true;
                            }
                            if (bRetry) {
                                oReturn.put(0,"E-0006");
                                oReturn.put(1,"Sorry, Failed To Check Profile Transactions...Try Again!");
                                return  oReturn;
                            }
                            // The profile is deleted only when the count is exactly zero. Any row,
                            // recent or summed, blocks it.
                            if (iCount>0) {
                                oReturn.put(0,"E-0006");
                                oReturn.put(1,"Sorry, Profile Has Transactions!");
                            }
                            else
                            {
                                // The trigger is recorded only after the local delete succeeds,
                                // keyed by company, branch and account.
                                if (ACCDB.deleteDEBMaster(debItem.CO, debItem.Account)) {

                                    //Create Trigger
                                    myDB.createAppTrigger(debItem.CO, debItem.Branch, "DEBTOR", "DELETE", "", debItem.Account, "", "", debItem.Account, "", "");

                                    oReturn.put(0,"0");
                                    oReturn.put(1,"Profile Deleted!");
                                } else {
                                    // On the fresh array, append with keys 0 and 1 acts like put.
                                    // "EX" is a non-empty, non-zero status, so it reaches the
                                    // error dialog.
                                    oReturn.append(0,"EX");//Error
                                    oReturn.append(1, "Failed To Delete Profile!");

                                }
                            }
                            //Restore Mode
                            GENESIS.API_LICENSE_SKIP=_OLD_FLAG;
                        }
                        catch(Exception ex)
                        {
                            // Any failure inside the work returns error code E-0006 with a
                            // user-friendly message, so onNext shows an error dialog.
                            ex.fillInStackTrace();
                            oReturn.put(0,"E-0006");
                            oReturn.put(1, UserMessage.friendly(ex));
                            oReturn.put(2, "");
                            return  oReturn;
                        }
                        return  oReturn;
                    });
                    // The database and network work runs on the io scheduler and the dialogs run
                    // on the main thread. The subscription is kept in disposables so onDestroy can
                    // cancel a pending delete.
                    cache3.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(SparseArray<String> result)
                                {
                                    try
                                    {
                                        // The wait indicator opened before the work is hidden
                                        // here, before any outcome dialog is shown.
                                        curActivity.dlg.StatusView(false, "");

                                        String Status = Utils.Number_Map_String(result,0);
                                        String msg = Utils.Number_Map_String(result,1);

                                        // An empty status means the result carried no code. It is
                                        // shown as an error, not treated as success.
                                        if (Status.isEmpty()) {

                                            curActivity.dlg.ErrorDialog(msg);

                                            return;
                                        }

                                        if (Status.equalsIgnoreCase("0")) {


                                            // The list is refreshed after a successful delete
                                            // whether the dialog closes normally or reports an
                                            // error.
                                            curActivity.dlg.SuccessDialog(msg, new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {

                                                    RefreshMethod(1);

                                                }

                                                @Override
                                                public void onError(Throwable throwable) {

                                                    RefreshMethod(1);

                                                }
                                            });

                                        } else {
                                            curActivity.dlg.ErrorDialog(msg);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }
                                }

                                @Override
                                public void onError(Throwable e)
                                {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }

                                @Override
                                public void onComplete() { }
                            });
                    //==========================================================================
                }
                catch (Exception ex)
                {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }


            });

            btnNo.setText(za.co.melsania.standalonetill.R.string.no);
            btnYes.setText(za.co.melsania.standalonetill.R.string.yes);
            String sTitle="Delete";
            title.setText(Utils.fromHtml(sTitle));
            // The account and name are wrapped in bold HTML; fromHtml below renders the tags.
            String sMsg="Are you sure you want to delete Profile <b>" + debItem.Account+" - "+debItem.Name    + "</b>?";

            message.setText(Utils.fromHtml(sMsg));


            //========================================================================
            btd.show();

        }catch (Exception ex)
        {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);}
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_debtors, container, false);
        curActivity = (MyAppActivity) getActivity();
        // Without a host activity, only the bare layout is returned and no controls or databases
        // are set up.
        if (curActivity == null) {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
            return root;
        }
        curActivity.setTitle(getString(za.co.melsania.standalonetill.R.string.debtors));
        // Set up before the load methods below, which may raise dialogs through it.
        curActivity.dlg = new DialogUtils(curActivity);
        ACCDB = accountDB.getInstance(curActivity);
        myDB = hubDB.getInstance(curActivity);
        thirdPartyUtil = new ThirdPartyUtil(curActivity);
        myPrinter= new MyPrinter(curActivity);

        //Restrict Current SAles Rep If Mode is ON|Y
        String _REST_FLAG= Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,959);
        // When setting 959 is "Y", the screen is limited to one sales rep. SALE_REP stays null
        // when the mode is off or the user is in group ADM.
        if (_REST_FLAG.equalsIgnoreCase("Y"))
        {
            LOCAL_SESSION _LOCAL_SESSION = new LOCAL_SESSION(curActivity);
            SysUser _User=myDB.getSysUser(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,_LOCAL_SESSION.USERCODE);
            if (_User!=null)
            {
                if ((_User.DEFSALESREP!=null)&&(_User.USERGROUP!=null))
                {
                    if (!_User.USERGROUP.equalsIgnoreCase("ADM"))
                        SALE_REP=_User.DEFSALESREP;
                }
            }
            //Double Check - Incase Sales Rep Is Empty
            if (((SALE_REP==null)||(SALE_REP.isEmpty()))&&(!_LOCAL_SESSION.USERGROUP.equalsIgnoreCase("ADM")))
            {
                SALE_REP=_LOCAL_SESSION.SALESREP;
            }
        }

        loadHeader_Controls(root);
        loadEmpty_Controls(root);
        loadMain_Controls(root);

        return root;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Disposing cancels a pending delete, so its callbacks do not touch the dialogs of a
        // finished activity.
        disposables.dispose();
        CloseAllDB();
    }
    @Override
    public void onPause(){
        super.onPause();
        // Databases are closed on every pause, not only when the fragment is destroyed.
        CloseAllDB();
    }
}
