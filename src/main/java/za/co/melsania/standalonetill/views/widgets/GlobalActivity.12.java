package za.co.melsania.standalonetill.views.widgets;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;

public class GlobalActivity extends MyAppActivity {
    public MyAppActivity curActivity;
    public hubDB myDB;
    public StatsUtils STATS;
    public documentDB DOCDB;
    public stockDB STKDB;
    public accountDB ACCDB;
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shows a dialog that queues an emailed cashup report for a till. The result goes to cb as key
     * 0 (status: "0" means success, "X" means failure) and key 1 (a message).
     */
    public void Email_Document_Till(POSTillMaster posHeader, ActionListenerCallback cb){
        try{
            SysBranch branchMaster =this.myDB.getSysBranch(posHeader.CO, posHeader.Branch);

        GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
        dlg.setContentView(R.layout.dialog_send_message);
        TextView txtTitle=dlg.findViewById(R.id.title);
        TextView txtMessage=dlg.findViewById(R.id.message);
        ImageButton closeButton=dlg.findViewById(R.id.btnClose);
        // Closing reports status "0" with "Done" even though nothing was sent.
        closeButton.setOnClickListener(v -> {
            SparseArray<String> parsedParams = new SparseArray<>();
            parsedParams.put(0,"0");
            parsedParams.put(1,"Done");
            cb.onActionComplete(parsedParams);
            dlg.dismiss();
        });

        NoImeEditText txtTo= dlg.findViewById(R.id.txtTo);
        txtTo.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> parsedParams) {

                        String mStatus = Utils.Number_Map_String(parsedParams,0);
                        String mMessage = Utils.Number_Map_String(parsedParams,1);
                        String mScannedValue = Utils.Number_Map_String(parsedParams,2);
                        // The keyboard returns status at key 0, an error message at key 1 and the
                        // typed text at key 2. The field is only overwritten on status "0".
                        if(mStatus.equalsIgnoreCase("0")){
                            txtTo.setText(mScannedValue);
                        }
                        else{
                            curActivity.dlg.ErrorDialog(mMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable) {

                    }
                });
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS","Error",e);

            }
        });

        NoImeEditText txtSubject= dlg.findViewById(R.id.txtSubject);
        TextInputLayout vwSubject=dlg.findViewById(R.id.vwSubject);
        txtSubject.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> parsedParams) {

                        String mStatus = Utils.Number_Map_String(parsedParams,0);
                        String mMessage = Utils.Number_Map_String(parsedParams,1);
                        String mScannedValue = Utils.Number_Map_String(parsedParams,2);
                        if(mStatus.equalsIgnoreCase("0")){
                            txtSubject.setText(mScannedValue);
                        }
                        else{
                            curActivity.dlg.ErrorDialog(mMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable) {

                    }
                });
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS","Error",e);

            }
        });



        NoImeEditText txtMsgBody= dlg.findViewById(R.id.txtMessage);
        txtMsgBody.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtMsgBody, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> parsedParams) {

                        String mStatus = Utils.Number_Map_String(parsedParams,0);
                        String mMessage = Utils.Number_Map_String(parsedParams,1);
                        String mScannedValue = Utils.Number_Map_String(parsedParams,2);
                        if(mStatus.equalsIgnoreCase("0")){
                            txtMsgBody.setText(mScannedValue);
                        }
                        else{
                            curActivity.dlg.ErrorDialog(mMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable) {

                    }
                });
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS","Error",e);

            }
        });

        Button btnSend=dlg.findViewById(R.id.button);
        vwSubject.setVisibility(View.VISIBLE);






        StringBuilder paramsTxt= new StringBuilder();

        paramsTxt.append("<b>").append(posHeader.NAME).append("</b>");
        paramsTxt.append("<br>Till Number: <b>").append(posHeader.TILLNO).append("</b><br>");

        // The cashup number and each tender line appear only when the value is positive, so zero
        // or negative amounts are left out of the summary.
        if(posHeader.CASHUPNO>0){
            paramsTxt.append("Cashup Number: <b>").append(posHeader.CASHUPNO).append("</b>");
        }

        if(posHeader.CASH>0){
            paramsTxt.append("<br>Tendered Cash: <b>").append(Utils.format2Decimal(posHeader.CASH)).append("</b>");
        }
        if(posHeader.CREDITCARDS>0){
            paramsTxt.append("<br>Tendered Cards: <b>").append(Utils.format2Decimal(posHeader.CREDITCARDS)).append("</b>");
        }
        if(posHeader.VOUCHERS>0){
            paramsTxt.append("<br>Tendered Vouchers: <b>").append(Utils.format2Decimal(posHeader.VOUCHERS)).append("</b>");
        }
        if(posHeader.CHEQUES>0){
            paramsTxt.append("<br>Tendered Cheques: <b>").append(Utils.format2Decimal(posHeader.CHEQUES)).append("</b>");
        }
        if(posHeader.TRANSFERS>0){
            paramsTxt.append("<br>Tendered Transfers: <b>").append(Utils.format2Decimal(posHeader.TRANSFERS)).append("</b>");
        }
        // The four extra tenders are summed into one line. For example, 10 + 5 + 0 + 2.5 shows as
        // "Tendered Other: 17.50".
        double tI=posHeader.TENDERAMOUNT1+posHeader.TENDERAMOUNT2+posHeader.TENDERAMOUNT3+posHeader.TENDERAMOUNT4;
        if(tI>0){
            paramsTxt.append("<br>Tendered Other: <b>").append(Utils.format2Decimal(tI)).append("</b>");
        }



        txtMessage.setText(Utils.fromHtml(paramsTxt.toString()));
        txtMessage.setVisibility(View.VISIBLE);
        // The To address defaults to the branch email and can be edited before sending.
        txtTo.setText(branchMaster.BREmail);
        // For cashup 12 on till "T1", this gives "Cashup Report #12[T1]".
        String docSubject= "Cashup Report #"+posHeader.CASHUPNO+"["+posHeader.TILLNO+"]";
        txtSubject.setText(docSubject);
        txtMsgBody.setText("Please find attached document.");

        btnSend.setOnClickListener(v -> {
            // Fields are checked in order: To, then subject, then body. Only the first empty field
            // gets an error, and nothing is queued until all three have text.
            String mTo = Objects.requireNonNull(txtTo.getText()).toString();
            String message = Objects.requireNonNull(txtMsgBody.getText()).toString();
            String mSubject = Objects.requireNonNull(txtSubject.getText()).toString();
            if(mTo.isEmpty()){
                txtTo.setError("Please enter to address(s)");
            }
            else if(mSubject.isEmpty()){
                txtSubject.setError("Please enter subject");

            }else if(message.isEmpty()){
                txtMsgBody.setError("Please enter message body");

            }
            else {
                // The progress view is hidden again in onNext.
                curActivity.dlg.StatusFullView(true,"Generating file(s)...");

                // Report generation and the database write run on the io scheduler. The result is
                // delivered on the main thread.
                Observable<SparseArray<String>>observable = Observable.fromCallable(() -> {
                    SparseArray<String>parsedParams = new SparseArray<>();
                    try{
                        // StatsUtils is created on the first send and reused after that. The Excel
                        // report needs it.
                        if(STATS==null){
                            STATS = new StatsUtils(curActivity,myDB,DOCDB,STKDB,ACCDB);
                        }

                        MailTrigger mailTrigger = new MailTrigger();
                        mailTrigger.CO=posHeader.CO;
                        mailTrigger.BRANCH=posHeader.Branch;
                        mailTrigger.TASK_ACTION="";
                        // A new trigger starts with no tries and status "0".
                        mailTrigger.TRIES=0;
                        mailTrigger.TASK="CASHUP_REPORT";

                        mailTrigger.MAIL_TO=mTo;
                        mailTrigger.MAIL_BODY=message;
                        mailTrigger.MAIL_SUBJECT=mSubject;
                        // The cashup number, stored as text, is the document number of the
                        // trigger.
                        mailTrigger.DOCNO=String.valueOf(posHeader.CASHUPNO)  ;
                        mailTrigger.REQ_DATE=GENESIS.dateFormat.format(new Date());
                        mailTrigger.REQ_TIME=GENESIS.timeFormat.format(new Date());
                        mailTrigger.REQ_USER=GENESIS.CURRENT_USERCODE;
                        mailTrigger.STATUS = "0";
                        mailTrigger.STOCKCODE = "";
                        mailTrigger.LINKCODE = "";
                        mailTrigger.ACCOUNT = posHeader.TILLNO;

                        // The branch is read again inside the task and passed to the PDF report.
                        SysBranch sysBranch = this.myDB.getSysBranch(posHeader.CO,posHeader.Branch);

                        double cashback_fee_Amount=DOCDB.Total_DOCHeaders_Till_Cashback_Fee(posHeader.CO,posHeader.Branch, posHeader.TILLNO, posHeader.CASHUPNO,new String[0],new String[0]);

                        List<POSPayout> arrayListPayout = DOCDB.searchPOSPayouts(posHeader.CO,posHeader.Branch,posHeader.TILLNO,posHeader.CASHUPNO, "POSDBP", new HashMap<>(),"",0,0);
                        List<POSPayout> arrayListDSP= DOCDB.searchPOSPayouts(posHeader.CO,posHeader.Branch,posHeader.TILLNO,posHeader.CASHUPNO, "POSDSR", new HashMap<>(),"",0,0);

                        // The file name depends only on the cashup number, for example
                        // CASHUP_12.pdf. Any existing file is deleted first so the new report
                        // replaces it. A failed delete is only logged.
                        String syncFileName = "CASHUP_" + posHeader.CASHUPNO + ".pdf";
                        File syncFile = new File(GENESIS.PDF_DIR, syncFileName);
                        try {
                            if (syncFile.exists()) {
                                syncFile.delete();
                            }
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }

                        double cashback_Amount=DOCDB.Total_DOCHeaders_Till_Cashback(posHeader.CO,posHeader.Branch, posHeader.TILLNO, posHeader.CASHUPNO,new String[0],new String[0]);

                        File file = ReportUtils.GenerateTill_Report(
                                curActivity,myDB,
                                DOCDB,STKDB,
                                syncFile.getPath(),
                                sysBranch,
                                posHeader,
                                arrayListPayout,
                                arrayListDSP,
                                cashback_Amount,
                                cashback_fee_Amount);


                        // If no PDF is returned, PARAM_1 stays as the new trigger left it, and the
                        // trigger is still saved.
                        if(file!=null){
                            mailTrigger.PARAM_1 = file.getAbsolutePath();
                        }
                        // Same replace-first rule as the PDF, for example CASHUP_12_SHEETS.xlsx.
                        String syncFileNameX = "CASHUP_" + posHeader.CASHUPNO + "_SHEETS.xlsx";
                        File syncFileX = new File(GENESIS.EXCEL_DIR, syncFileNameX);
                        try {
                            if (syncFileX.exists()) {
                                syncFileX.delete();
                            }
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        File fileX = ReportUtils.GenerateTill_Report_Excel(curActivity,STATS,myDB,DOCDB,STKDB,syncFileX.getPath(),posHeader);

                        // If no workbook is returned, PARAM_2 stays unset and the trigger is still
                        // saved.
                        if(fileX!=null){
                            mailTrigger.PARAM_2 = fileX.getAbsolutePath();
                        }


                        // The status returned to cb depends only on whether the trigger was
                        // stored.
                        boolean isOK = this.myDB.updateMailTrigger(mailTrigger);


                        if(isOK){
                            parsedParams.put(0,"0");
                            parsedParams.put(1,"Mail Trigger Saved");
                        }else{
                            parsedParams.put(0,"X");
                            parsedParams.put(1, "Failed to create Mail trigger");
                        }

                    }catch (Exception e){
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                        parsedParams.put(0,"X");
                        // Every exception in the task becomes an "X" result, so onNext still runs
                        // and hides the progress view.
                        parsedParams.put(1, UserMessage.friendly(e));

                    }
                    return parsedParams;
                });

                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // The subscription is kept in disposables so the activity can
                                // dispose it.
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> returnedParams) {

                                curActivity.dlg.StatusFullView(false,"");


                                try{
                                    // Mail work is registered under a name built from the app id.
                                    // This happens whatever status the task returned. If
                                    // registering throws, cb gets onActionError instead of the
                                    // result.
                                    Utils.RegisterMailWork(curActivity,"MAIL_SERVER_GENESIS-SYSTEMS-"+GENESIS.CURRENT_APPID);
                                    cb.onActionComplete(returnedParams);
                                }catch (Exception e){
                                    cb.onActionError(e);

                                }





                            }

                            @Override
                            public void onError(Throwable e) {
                                // This is reached only by errors outside the callable, because the
                                // callable catches its own exceptions.
                                cb.onActionError(e);


                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                // The dialog closes as soon as the background task starts. The outcome arrives
                // later through cb, not through this dialog.
                dlg.dismiss();

            }
        });



        // The cashup number is shown in bold in the title.
        String mTitle="eMail <b>#"+posHeader.CASHUPNO+"</b>";
        txtTitle.setText(Utils.fromHtml(mTitle));
        dlg.show();

        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "Error", e);
            cb.onActionError(e);


        }
    }
}
