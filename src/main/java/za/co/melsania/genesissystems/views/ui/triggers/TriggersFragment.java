/*
 * Shows app trigger records from the local hub database, filtered by the status picked in a
 * spinner, and lets the user reset, delete, edit or re-run them. onCreateView sets up the shared
 * database handles and views. DisplayResults then queries on a single background thread and posts
 * a new adapter back to the main thread. Menu dialogs built by PageOptions and TriggerOptions
 * either change rows through myDB or run triggers inside an RxJava callable on the io scheduler.
 * Every action ends with DisplayResults, so the list reloads from the database. Trigger runs
 * override the global GENESIS.API_LICENSE_SKIP and GENESIS.CURRENT_USERCODE and restore them once
 * the trigger calls return normally.
 */
package za.co.melsania.genesissystems.views.ui.triggers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ServiceTask;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerTriggersAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Screen controller for the trigger list. The fields it fills but does not declare (curActivity,
 * myDB, DOCDB, STKDB, ACCDB, session) are inherited from CoreFragment and are assigned in
 * onCreateView before anything else uses them.
 */
public class TriggersFragment extends CoreFragment {

    /**
     * Pull-to-refresh wrapper around the list; its indicator is cleared as soon as a refresh
     * starts.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Status filter spinner; DisplayResults turns its selected item text into the status passed to
     * the query.
     */
    private Spinner spStatus;
    private RecyclerView listDoc;
    /**
     * Text shown inside EmptyView; ShowRecords rewrites it every time it runs.
     */
    private TextView MessageEmpty;
    private View EmptyView;
    /**
     * Gate for the spinner listener. It is false while the listener is attached and the initial
     * selection is set, and true afterwards, so selections only reload the list once setup has
     * finished.
     */
    private boolean isSpinnerReady = false;

    /**
     * One worker thread, so queries from repeated DisplayResults calls run one at a time in the
     * order they were submitted. onDestroy shuts it down, after which it accepts no new queries.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler that moves query results back to the UI thread, because the RecyclerView
     * and other views may only be touched there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs local and server triggers for the Re-Run options. It is created in onCreateView and
     * must exist before any menu button is pressed.
     */
    ServiceTask svrTask;

    /**
     * Binds the empty-state views that ShowRecords toggles. It must run before the first query
     * result is posted, or ShowRecords would find null views.
     */
    void loadEmpty_Controls(View view){
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = view.findViewById(R.id.txtEmpty);
    }

    /**
     * Finds and wires the header button, spinner, list and refresh layout. Any exception, such as
     * a view missing from the layout, ends up in a toast, and the fields after the failing step
     * stay unset.
     */
    void loadMain_Controls(View root){
        try {
            ImageButton btnMenu = root.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v-> PageOptions());
            spStatus = root.findViewById(R.id.spStatus);
            listDoc = root.findViewById(R.id.lstEvents);
            swipeRefreshLayout = root.findViewById(R.id.swiperefresh);

            // A vertical linear layout manager is required before the adapter set in
            // DisplayResults can lay out rows.
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // The indicator is turned off immediately because DisplayResults is asynchronous and
            // gives no completion callback here. The rows change later, when the background query
            // posts its result.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                DisplayResults();
            });
            // Lowered before the listener is attached, so selection callbacks that arrive during
            // setup are ignored.
            isSpinnerReady = false;

            spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                           long arg3) {
                    // Once setup is done, every change of status reloads the list for the newly
                    // selected filter.
                    if(isSpinnerReady) {
                        DisplayResults();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {}
            });
            // The initial selection is set while the gate is still down. onCreateView calls
            // DisplayResults itself for the first load.
            spStatus.setSelection(0);
            isSpinnerReady = true;

        }catch (Exception ex){
            ex.fillInStackTrace();
            Toast.makeText(getContext(), "Window Error: "+ex.getMessage(),  Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the bulk-action menu from the dlg_profile_tasks layout and shows all eight buttons.
     * Each reset or remove option dismisses the dialog, applies its myDB change on the main
     * thread, then reloads the list. Option eight runs triggers: a short click and a long click
     * start different runs. Any exception while building the dialog is shown through
     * curActivity.dlg.
     */
    protected void PageOptions() {
        try {
            GenesisDialog dlgTaskOPT = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgTaskOPT.setContentView(R.layout.dlg_profile_tasks);
            TextView taskTitle = dlgTaskOPT.findViewById(R.id.title);
            ImageButton btnClose = dlgTaskOPT.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlgTaskOPT.dismiss());
            Button btnOpt1 = dlgTaskOPT.findViewById(R.id.btn1);
            Button btnOpt2 = dlgTaskOPT.findViewById(R.id.btn2);
            Button btnOpt3 = dlgTaskOPT.findViewById(R.id.btn3);
            Button btnOpt4 = dlgTaskOPT.findViewById(R.id.btn4);
            Button btnOpt5 = dlgTaskOPT.findViewById(R.id.btn5);
            Button btnOpt6 = dlgTaskOPT.findViewById(R.id.btn6);
            Button btnOpt7 = dlgTaskOPT.findViewById(R.id.btn7);
            Button btnOpt8 = dlgTaskOPT.findViewById(R.id.btn8);

            btnOpt1.setVisibility(View.VISIBLE);
            btnOpt2.setVisibility(View.VISIBLE);
            btnOpt3.setVisibility(View.VISIBLE);
            btnOpt4.setVisibility(View.VISIBLE);
            btnOpt5.setVisibility(View.VISIBLE);
            btnOpt6.setVisibility(View.VISIBLE);
            btnOpt7.setVisibility(View.VISIBLE);
            btnOpt8.setVisibility(View.VISIBLE);

            btnOpt1.setText(Utils.fromHtml("Reset All"));
            btnOpt2.setText(Utils.fromHtml("Reset Error #2"));
            btnOpt3.setText(Utils.fromHtml("Reset Error #5"));
            btnOpt4.setText(Utils.fromHtml("Remove Error #2"));
            btnOpt5.setText(Utils.fromHtml("Remove Error #5"));
            btnOpt6.setText(Utils.fromHtml("Removed."));
            btnOpt7.setText(Utils.fromHtml("Remove Pending"));
            btnOpt8.setText(Utils.fromHtml("Re-Run"));

            btnOpt1.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.reset_64), null, null );
            btnOpt2.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.reset_64), null, null );
            btnOpt3.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.reset_64), null,null );
            btnOpt4.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.delete_50), null, null );
            btnOpt5.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.delete_50), null, null );
            btnOpt6.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.delete_50), null, null );
            btnOpt7.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.delete_50), null, null );
            btnOpt8.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.reply_all_arrow_50), null, null );


            //reset
            btnOpt1.setOnClickListener(v -> {
                // The dialog is dismissed before the database call, so the menu is gone even if
                // the call throws inside the listener.
                dlgTaskOPT.dismiss();
                // Reset All passes both status codes "2" and "5" in one call, the same as pressing
                // the two single-code reset options in turn.
                myDB.resetAppTrigger(new String[]{"2","5"});
                DisplayResults();
            });

            btnOpt2.setOnClickListener(v -> {
                dlgTaskOPT.dismiss();
                // Each single-code option passes a one-element array to the same method that Reset
                // All uses.
                myDB.resetAppTrigger(new String[]{"2"});
                DisplayResults();
            });

            btnOpt3.setOnClickListener(v -> {
                dlgTaskOPT.dismiss();
                myDB.resetAppTrigger(new String[]{"5"});
                DisplayResults();
            });

            btnOpt4.setOnClickListener(v -> {
                dlgTaskOPT.dismiss();
                // Remove options delete every row whose status is in the array. Here that is
                // status "2"; the next option does the same for "5".
                myDB.deleteAppTrigger(new String[]{"2"});
                DisplayResults();
            });

            btnOpt5.setOnClickListener(v -> {
                dlgTaskOPT.dismiss();
                myDB.deleteAppTrigger(new String[]{"5"});
                DisplayResults();
            });

            btnOpt6.setOnClickListener(v -> {
                dlgTaskOPT.dismiss();
                // The "Removed." option deletes rows with status "9". TriggerOptions treats "9" as
                // a successful run.
                myDB.deleteAppTrigger(new String[]{"9"});
                DisplayResults();
            });

            btnOpt7.setOnClickListener(v -> {
                dlgTaskOPT.dismiss();
                // "Remove Pending" deletes rows with status "0". TriggerOptions reports a trigger
                // still at "0" after a run as "Failed to process trigger".
                myDB.deleteAppTrigger(new String[]{"0"});
                DisplayResults();
            });

            btnOpt8.setOnClickListener(v -> {
                dlgTaskOPT.dismiss();
                // Re-Run shows the status view, does the work in a fromCallable subscribed on
                // Schedulers.io, and handles the result on the main thread. Exceptions inside the
                // callable are caught and turned into a SparseArray: key 0 holds a result code and
                // key 1 a message. Because of that, onError only sees failures raised by the Rx
                // pipeline itself.
                curActivity.dlg.StatusView(true, "Running 100 pending triggers...");
                Observable<SparseArray<String>> loginObservable = Observable.fromCallable(() -> {
                    SparseArray<String> sparse = new SparseArray<>();
                    try{
                        // GENESIS is re-initialised with the session's app id and module when it
                        // reports that it needs a restart, so the trigger calls below run against
                        // an initialised GENESIS.
                        if(GENESIS.NeedsRestart()){
                            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                        }

                        if (!Utils.isNetworkConnected(curActivity)) {
                            sparse.put(0,"E-0006");
                            sparse.put(1,"It seems like you are offline");
                            sparse.put(2,"");
                        }
                        // The global license-skip flag and user code are saved before they are
                        // overridden, then restored after both trigger passes. An empty user code
                        // is replaced by "T" only for the length of the run.
                        String fLIC = GENESIS.API_LICENSE_SKIP;
                        GENESIS.API_LICENSE_SKIP = "Y";
                        String oldUsrCode = GENESIS.CURRENT_USERCODE;
                        if(oldUsrCode.isEmpty()){
                            GENESIS.CURRENT_USERCODE = "T";
                        }
                        // Old successful rows are cleared and old licenses on the current profile
                        // are released before any trigger runs. The numbers are passed through as
                        // given.
                        myDB.deleteAppTriggerOldSuccess(2);
                        GENESIS.connection.ReleaseLicenseOld(GENESIS.CurrentProfile, 30);
                        // publishStatus is called from the io thread to update the status view
                        // text. The RunLocalTrigger callback forwards each non-empty progress
                        // string to the same view. Local triggers always finish before the server
                        // pass starts.
                        curActivity.dlg.publishStatus("Running local trigger...");
                        svrTask.RunLocalTrigger(false, data -> {
                            if (data != null && !data.isEmpty()) {
                                curActivity.dlg.publishStatus(data);
                            }
                        });
                        curActivity.dlg.publishStatus("Running server trigger...");
                        svrTask.RunServerTrigger();
                        // Restoring the saved globals here means later code sees the original flag
                        // and user code once the run has finished.
                        GENESIS.API_LICENSE_SKIP = fLIC;
                        GENESIS.CURRENT_USERCODE = oldUsrCode;

                        // Reaching this point means both passes returned without an exception.
                        // Code "0" makes onNext reload the list without showing a dialog.
                        sparse.put(0, "0");
                        sparse.put(1, "Done");
                        return sparse;

                    }catch (Exception ex){
                        ex.fillInStackTrace();
                        // A failure is reported as code "E-0006" with the exception's message. Key
                        // 2 is also set, but onNext reads only keys 0 and 1.
                        sparse.put(0, "E-0006");
                        sparse.put(1, ex.getMessage());
                        sparse.put(2, "");
                        return sparse;
                    }
                });

                loginObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(SparseArray<String> sparseArray) {
                                // The status view is hidden before the result is decoded, so it
                                // closes for every outcome, including a decoding exception.
                                curActivity.dlg.StatusView(false, "");
                                try{
                                    // Decoding works like this: an empty code shows resmsg as an
                                    // error, "0" reloads the list, and any other code also shows
                                    // resmsg as an error. For example, a caught exception with
                                    // message "timeout" gives code "E-0006", and ErrorDialog shows
                                    // "timeout".
                                    String rescode = Utils.Number_Map_String(sparseArray, 0);
                                    String resmsg = Utils.Number_Map_String(sparseArray, 1);
                                    boolean isError = rescode.isEmpty();
                                    boolean iDone = rescode.equalsIgnoreCase("0");
                                    if (isError) {
                                        curActivity.dlg.ErrorDialog(resmsg);
                                        return;
                                    }else{
                                        if(iDone){
                                            DisplayResults();
                                            return;
                                        }
                                        curActivity.dlg.ErrorDialog(resmsg);
                                        return;
                                    }
                                }catch (Exception ex){
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                    return;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Only errors raised outside the callable's try block reach here,
                                // since the callable turns its own exceptions into a normal
                                // result.
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            });

            // The long press repeats the short-click pipeline with two differences: it passes true
            // to RunLocalTrigger, and its status text says all pending triggers instead of 100.
            // Returning true at the end consumes the long click, so the short-click listener does
            // not also run.
            btnOpt8.setOnLongClickListener(v -> {

                dlgTaskOPT.dismiss();
                curActivity.dlg.StatusView(true, "Running all pending triggers...");
                Observable<SparseArray<String>> loginObservable = Observable.fromCallable(() -> {
                    SparseArray<String> sparse = new SparseArray<>();
                    try{
                        if(GENESIS.NeedsRestart()){
                            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                        }

                        if (!Utils.isNetworkConnected(curActivity)) {
                            sparse.put(0,"E-0006");
                            sparse.put(1,"It seems like you are offline");
                            sparse.put(2,"");
                        }

                        String fLIC = GENESIS.API_LICENSE_SKIP;
                        GENESIS.API_LICENSE_SKIP = "Y";
                        String oldUsrCode = GENESIS.CURRENT_USERCODE;
                        if(oldUsrCode.isEmpty()){
                            GENESIS.CURRENT_USERCODE = "T";
                        }
                        myDB.deleteAppTriggerOldSuccess(2);
                        GENESIS.connection.ReleaseLicenseOld(GENESIS.CurrentProfile, 30);
                        curActivity.dlg.publishStatus("Running local trigger...");
                        // The true flag is the only difference in the run itself compared with the
                        // short click; decoding in onNext is the same.
                        svrTask.RunLocalTrigger(true, data -> {
                            if (data != null && !data.isEmpty()) {
                                curActivity.dlg.publishStatus(data);
                            }
                        });
                        curActivity.dlg.publishStatus("Running server trigger...");
                        svrTask.RunServerTrigger();
                        GENESIS.API_LICENSE_SKIP = fLIC;
                        GENESIS.CURRENT_USERCODE = oldUsrCode;

                        sparse.put(0, "0");
                        sparse.put(1, "Done");
                        return sparse;

                    }catch (Exception ex){
                        ex.fillInStackTrace();
                        sparse.put(0, "E-0006");
                        sparse.put(1, ex.getMessage());
                        sparse.put(2, "");
                        return sparse;
                    }
                });

                loginObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(SparseArray<String> sparseArray) {
                                curActivity.dlg.StatusView(false, "");

                                try{
                                    String rescode = Utils.Number_Map_String(sparseArray, 0);
                                    String resmsg = Utils.Number_Map_String(sparseArray, 1);
                                    boolean isError = rescode.isEmpty();
                                    boolean iDone = rescode.equalsIgnoreCase("0");
                                    if (isError) {
                                        curActivity.dlg.ErrorDialog(resmsg);
                                        return;
                                    }else{
                                        if(iDone){
                                            DisplayResults();
                                            return;
                                        }
                                        curActivity.dlg.ErrorDialog(resmsg);
                                        return;
                                    }
                                }catch (Exception ex){
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                    return;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                // Consuming the event stops Android from delivering a click after the long press.
                return true;
            });

            // The title is set and the dialog shown only after every listener is attached, so no
            // button can be pressed before it is wired.
            taskTitle.setText(Utils.fromHtml( "<b>Menu</b>"));
            dlgTaskOPT.show();

        }catch (Exception ex){
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }

    }

    /**
     * Per-row menu that reuses the bulk dialog layout. Only buttons one, two and eight are
     * visible, relabelled Re-Run, Edit and Delete. The other five are GONE, so their unset labels
     * and missing listeners never appear. xTask is the row object from the adapter's list, so
     * changes made to it here also affect that list.
     */
    protected void TriggerOptions(final AppTrigger xTask) {
        try {
            GenesisDialog dlgTaskOPT = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgTaskOPT.setContentView(R.layout.dlg_profile_tasks);
            TextView taskTitle = dlgTaskOPT.findViewById(R.id.title);
            ImageButton btnClose = dlgTaskOPT.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlgTaskOPT.dismiss());
            Button btnOpt1 = dlgTaskOPT.findViewById(R.id.btn1);
            Button btnOpt2 = dlgTaskOPT.findViewById(R.id.btn2);
            Button btnOpt3 = dlgTaskOPT.findViewById(R.id.btn3);
            Button btnOpt4 = dlgTaskOPT.findViewById(R.id.btn4);
            Button btnOpt5 = dlgTaskOPT.findViewById(R.id.btn5);
            Button btnOpt6 = dlgTaskOPT.findViewById(R.id.btn6);
            Button btnOpt7 = dlgTaskOPT.findViewById(R.id.btn7);
            Button btnOpt8 = dlgTaskOPT.findViewById(R.id.btn8);

            btnOpt1.setVisibility(View.VISIBLE);
            btnOpt2.setVisibility(View.VISIBLE);
            btnOpt3.setVisibility(View.GONE);
            btnOpt4.setVisibility(View.GONE);
            btnOpt5.setVisibility(View.GONE);
            btnOpt6.setVisibility(View.GONE);
            btnOpt7.setVisibility(View.GONE);
            btnOpt8.setVisibility(View.VISIBLE);

            btnOpt1.setText(Utils.fromHtml("Re-Run"));
            btnOpt2.setText(Utils.fromHtml("Edit"));
            btnOpt8.setText(Utils.fromHtml("Delete"));

            btnOpt1.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.reply_all_arrow_50), null, null );
            btnOpt2.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.edit_50), null, null );
            btnOpt8.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.delete_50), null, null );

            btnOpt1.setOnClickListener(v -> {
                dlgTaskOPT.dismiss();
                // Re-running one trigger follows the same Rx pattern as the bulk run, but calls
                // RunLocalTrigger on xTask alone with no housekeeping and no server pass.
                curActivity.dlg.StatusView(true, "Running trigger #"+xTask.RecID+"...");
                Observable<SparseArray<String>> loginObservable = Observable.fromCallable(() -> {
                    SparseArray<String> sparse = new SparseArray<>();
                    try{
                        if(GENESIS.NeedsRestart()){
                            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                        }

                        if (!Utils.isNetworkConnected(curActivity)) {
                            sparse.put(0,"E-0006");
                            sparse.put(1,"It seems like you are offline");
                            sparse.put(2,"");
                        }

                        // The same save, override and restore of the global license flag and user
                        // code wraps this single run.
                        String fLIC = GENESIS.API_LICENSE_SKIP;
                        GENESIS.API_LICENSE_SKIP = "Y";
                        String oldUsrCode = GENESIS.CURRENT_USERCODE;
                        if(oldUsrCode.isEmpty()){
                            GENESIS.CURRENT_USERCODE = "T";
                        }
                        svrTask.RunLocalTrigger(xTask);
                        GENESIS.API_LICENSE_SKIP = fLIC;
                        GENESIS.CURRENT_USERCODE = oldUsrCode;

                        // The outcome is read from xTask's STATUS and RES_MSG after the call
                        // returns. Status "9" becomes code "0" with a "Trigger #id" message.
                        // Status "0" becomes code "X". Any other status becomes the code itself.
                        // For example, RecID 12 with STATUS "9" and an empty RES_MSG gives
                        // "Trigger #12<br/>Done!"; STATUS "2" with RES_MSG "Bad doc" gives code
                        // "2" and message "Bad doc".
                        if(xTask.STATUS.equalsIgnoreCase("9")) {
                            sparse.put(0,"0");
                            if(!xTask.RES_MSG.isEmpty()){
                                sparse.put(1,"Trigger #"+xTask.RecID+"<br/>"+xTask.RES_MSG);
                            }else {
                                sparse.put(1, "Trigger #" + xTask.RecID + "<br/>"+"Done!");
                            }
                        }else{
                            if(xTask.STATUS.equalsIgnoreCase("0")) {
                                // Status "0" is mapped to "X" rather than kept as "0", because
                                // onNext treats code "0" as success.
                                sparse.put(0, "X");
                                sparse.put(1, "Failed to process trigger");
                            }else{
                                sparse.put(0, xTask.STATUS);
                                if(!xTask.RES_MSG.isEmpty()){
                                    sparse.put(1, xTask.RES_MSG);
                                }else {
                                    sparse.put(1, "Failed to process trigger");
                                }
                            }
                        }
                        return sparse;

                    }catch (Exception ex){
                        ex.fillInStackTrace();
                        sparse.put(0, "E-0006");
                        sparse.put(1, ex.getMessage());
                        sparse.put(2, "");
                        return sparse;
                    }
                });

                loginObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(SparseArray<String> sparseArray) {
                                curActivity.dlg.StatusView(false, "");
                                try{
                                    // Decoding matches the bulk run, except that success first
                                    // shows SuccessDialog with the trigger message and then
                                    // reloads the list.
                                    String rescode = Utils.Number_Map_String(sparseArray, 0);
                                    String resmsg = Utils.Number_Map_String(sparseArray, 1);
                                    boolean isError = rescode.isEmpty();
                                    boolean iDone = rescode.equalsIgnoreCase("0");
                                    if (isError) {
                                        curActivity.dlg.ErrorDialog(resmsg);
                                        return;
                                    }else{
                                        if(iDone){
                                            curActivity.dlg.SuccessDialog(resmsg);
                                            DisplayResults();
                                            return;
                                        }
                                        curActivity.dlg.ErrorDialog(resmsg);
                                        return;
                                    }
                                }catch (Exception ex){
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                    return;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            });

            // Edit and Delete close the menu first and then hand the same row object to
            // EditTrigger or DeleteTrigger.
            btnOpt2.setOnClickListener(v -> {
                dlgTaskOPT.dismiss();
                EditTrigger(xTask);
            });

            btnOpt8.setOnClickListener(v -> {
                dlgTaskOPT.dismiss();
                DeleteTrigger(xTask);
            });

            // The title shows the record id in bold; it is HTML because Utils.fromHtml renders it.
            taskTitle.setText(Utils.fromHtml( "Trigger ID <b>#"+xTask.RecID+"</b>"));
            dlgTaskOPT.show();

        }catch (Exception ex){
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }

    }

    /**
     * Switches between the list and the empty view. true shows the list and hides the empty view;
     * false does the reverse. DisplayResults passes true whenever the loaded list has at least one
     * row.
     */
    private void ShowRecords(boolean isVisible) {
        MessageEmpty.setText(Utils.fromHtml("No triggers found."));
        if (isVisible) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the spinner's selected text on the calling thread, strips it with Utils.StripCode into
     * a status filter, and queries getAppTriggers_SortByNew on bgExecutor. It must be called on
     * the main thread, after loadMain_Controls, and with an item selected in the spinner, because
     * the text is read before the background work starts.
     */
    void DisplayResults() {
        String status = Utils.StripCode(spStatus.getSelectedItem().toString());
        bgExecutor.execute(() -> {
            List<AppTrigger> profileList = myDB.getAppTriggers_SortByNew(status);

            mainHandler.post(() -> {
                // The fragment may have been detached while the query ran. In that case the result
                // is dropped instead of being bound to views that are no longer attached.
                if (!isAdded()) return;
                // A new adapter is built on every load. Its listeners capture this profileList, so
                // a click position indexes the list exactly as this call loaded it.
                RecyclerTriggersAdapter _adapter = new RecyclerTriggersAdapter(profileList);
                listDoc.setAdapter(_adapter);
                _adapter.setOnClickListner(new RecyclerTriggersAdapter.ClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        // A tap on a row opens the per-row menu. A null entry only hides the
                        // status view.
                        AppTrigger xTask = profileList.get(pos);
                        try {
                            if (xTask != null) {
                                TriggerOptions(xTask);
                            } else {
                                curActivity.dlg.StatusView(false, "");
                            }
                        }catch (Exception ex){
                            curActivity.dlg.StatusView(false, "");
                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onEditClick(View v, int pos) {

                        // The edit action on a row goes straight to the status editor and skips
                        // the per-row menu.
                        AppTrigger xTask = profileList.get(pos);
                        try {
                            if (xTask != null) {
                                EditTrigger(xTask);
                            } else {
                                curActivity.dlg.StatusView(false, "");
                            }
                        }catch (Exception ex){
                            curActivity.dlg.StatusView(false, "");
                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onDeleteClick(View v, int pos) {
                        // The delete action on a row removes the record at once, with no
                        // confirmation step.
                        AppTrigger xTask = profileList.get(pos);
                        try {
                            if (xTask != null) {
                                DeleteTrigger(xTask);
                            } else {
                                curActivity.dlg.StatusView(false, "");
                            }
                        }catch (Exception ex){
                            curActivity.dlg.StatusView(false, "");
                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }
                    }

                });
                // Runs after the adapter is set, so the empty view is shown only when this load
                // returned no rows.
                ShowRecords(!profileList.isEmpty());
            });
        });
    }

    /**
     * Shows a status editor for one trigger. It builds an HTML summary of the fields that are
     * present, preselects the spinner from the current STATUS, and on OK writes the chosen status
     * back into xTask, saves it and reloads the list. A null trigger only hides the status view;
     * any exception hides it and shows the error.
     */
    void EditTrigger(AppTrigger xTask){
        try {
            if (xTask != null) {
                GenesisDialog dlgStats = new GenesisDialog(curActivity, Gravity.CENTER);
                dlgStats.setContentView(R.layout.dialog_change_status);
                TextView lblTitle = dlgStats.findViewById(R.id.title);
                final Spinner spStatus =  dlgStats.findViewById(R.id.spStatus);
                final TextView lblMsg = dlgStats.findViewById(R.id.message);
                // Each optional field adds a bold line to the summary only when it is non-null and
                // non-empty, so blank fields leave no empty rows.
                StringBuilder xttt = new StringBuilder();
                if(xTask.TASK != null && !xTask.TASK.isEmpty()){
                    xttt.append("Task: <b>").append(xTask.TASK).append("</b>").append("<br/>");
                }
                if(xTask.TASK_ACTION != null && !xTask.TASK_ACTION.isEmpty()){
                    xttt.append("Task's Action: <b>").append(xTask.TASK_ACTION).append("</b>").append("<br/>");
                }
                if(xTask.TXTP != null && !xTask.TXTP.isEmpty()){
                    xttt.append("TxTp: <b>").append(xTask.TXTP).append("</b>").append("<br/>");
                }

                if(xTask.DOCNO != null && !xTask.DOCNO.isEmpty()){
                    xttt.append("Doc.No.: <b>").append(xTask.DOCNO).append("</b>").append("<br/>");
                }

                if(xTask.STOCKCODE != null && !xTask.STOCKCODE.isEmpty()){
                    // STOCKCODE and LINKCODE are passed through TextUtils.htmlEncode, so
                    // characters such as < or & in codes show literally when rendered. The other
                    // fields are appended as they are and are interpreted as HTML.
                    xttt.append("Code: <b>").append(TextUtils.htmlEncode(xTask.STOCKCODE)).append("</b>").append("<br/>");
                }

                if(xTask.LINKCODE != null && !xTask.LINKCODE.isEmpty()){
                    xttt.append("Link Code: <b>").append(TextUtils.htmlEncode(xTask.LINKCODE)).append("</b>").append("<br/>");
                }

                if(xTask.PARAM_1 != null && !xTask.PARAM_1.isEmpty()){
                    xttt.append("Param #1: <b>").append(xTask.PARAM_1).append("</b>").append("<br/>");
                }

                if(xTask.PARAM_2 != null && !xTask.PARAM_2.isEmpty()){
                    xttt.append("Param #2: <b>").append(xTask.PARAM_2).append("</b>").append("<br/>");
                }

                if(xTask.PARAM_3 != null && !xTask.PARAM_3.isEmpty()){
                    xttt.append("Param #3: <b>").append(xTask.PARAM_3).append("</b>").append("<br/>");
                }

                if(xTask.PARAM_4 != null && !xTask.PARAM_4.isEmpty()){
                    xttt.append("Param #4: <b>").append(xTask.PARAM_4).append("</b>").append("<br/>");
                }

                if(xTask.PARAM_5 != null && !xTask.PARAM_5.isEmpty()){
                    xttt.append("Param #5: <b>").append(xTask.PARAM_5).append("</b>").append("<br/>");
                }
                // The request line is always added. A null REQ_ value appears as the text "null",
                // because StringBuilder appends null that way.
                xttt.append("Req.Time: <b>").append(xTask.REQ_DATE).append(" ").append(xTask.REQ_TIME).append(" By:").append(xTask.REQ_USER).append("</b>").append("<br/>");
                // Response time and message lines are added only when RES_DATE and RES_MSG
                // respectively have content.
                if(xTask.RES_DATE != null && !xTask.RES_DATE.isEmpty()){
                    xttt.append("Resp.Time: <b>").append(xTask.RES_DATE).append(" ").append(xTask.RES_TIME).append(" By:").append(xTask.RES_USER).append("</b>").append("<br/>");
                }
                if(xTask.RES_MSG != null && !xTask.RES_MSG.isEmpty()){
                    xttt.append("Resp.MSG: <b>").append(xTask.RES_MSG).append("</b>").append("<br/>");
                }
                ImageButton btnClose = dlgStats.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> dlgStats.dismiss());
                lblMsg.setText(Utils.fromHtml(xttt.toString()));
                Button btnOK =  dlgStats.findViewById(R.id.button);
                // Maps the current status to a spinner position: "0" to 0, "2" to 2, "9" to 3, and
                // anything else to 1. For example, "5" preselects position 1. trim() lets " 9"
                // still map to 3. A null STATUS throws here and is handled by the outer catch.
                switch (xTask.STATUS.trim()){
                    case "0":
                        spStatus.setSelection(0);
                        break;
                    case "2":
                        spStatus.setSelection(2);
                        break;
                    case "9":
                        spStatus.setSelection(3);
                        break;
                    default:
                        spStatus.setSelection(1);
                        break;

                }
                btnOK.setOnClickListener(v -> {
                    try {
                        // The new status comes from the selected item text through StripCode, the
                        // same conversion DisplayResults uses for its filter. It is written into
                        // xTask itself before the update.
                        xTask.STATUS = Utils.StripCode(spStatus.getSelectedItem().toString());
                        myDB.updateAppTrigger(xTask);
                        DisplayResults();
                        dlgStats.dismiss();
                    }catch (Exception ex){
                        // The dialog is dismissed after the error as well, so a failed save does
                        // not leave the editor open.
                        curActivity.dlg.ErrorDialog(ex.getMessage());
                        dlgStats.dismiss();
                    }
                });
                lblTitle.setText(Utils.fromHtml("Trigger: #"+xTask.RecID));

                // Any status view still showing is hidden before the editor opens.
                curActivity.dlg.StatusView(false, "");
                // Once the dialog is visible, the keyboard helper is pointed at the status
                // spinner.
                dlgStats.setOnShowListener(dialog -> Utils.showKeyboardFrom(curActivity, spStatus));
                dlgStats.show();

            } else {
                curActivity.dlg.StatusView(false, "");
            }
        }catch (Exception ex){
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Deletes one trigger by RecID straight away and reloads the list. A null trigger only hides
     * the status view; an exception hides it and shows the error.
     */
    void DeleteTrigger(AppTrigger xTask){
        try {
            if (xTask != null) {
                myDB.deleteAppTrigger(xTask.RecID);
                DisplayResults();

            } else {
                curActivity.dlg.StatusView(false, "");
            }
        }catch (Exception ex){
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate( savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The layout is inflated with attachToRoot false because the fragment manager attaches the
       // returned view.
       View view = inflater.inflate(R.layout.fragment_triggers, container, false);

       // Every error path in this class goes through curActivity.dlg, so a DialogUtils is created
       // here if the activity has none yet.
       curActivity = (MyAppActivity)getActivity();
       if(curActivity != null){
           curActivity.setTitle("Triggers");
           if(curActivity.dlg == null){
               curActivity.dlg = new DialogUtils(curActivity);
           }
           // Database handles, session and ServiceTask are assigned before any view wiring,
           // because DisplayResults and the menu actions use them.
           myDB = hubDB.getInstance(curActivity);
           session = new LOCAL_SESSION(curActivity);
           svrTask = new ServiceTask(curActivity);
           DOCDB = documentDB.getInstance(curActivity);
           STKDB = stockDB.getInstance(curActivity);
           ACCDB = accountDB.getInstance(curActivity);

           // Order matters here: both control loaders must run before DisplayResults, which reads
           // spStatus and updates listDoc and the empty views when its result arrives.
           loadHeader_Controls(view);
           loadEmpty_Controls(view);
           loadMain_Controls(view);
           DisplayResults();
           IniStatus();
           RegisterNetworkCheck();
       }else{
           // Without a MyAppActivity host, nothing is bound, and the inflated but unwired view is
           // still returned.
           Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
       }

       return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The executor is stopped first so no new queries start while the databases are closing.
        // Results already queued check isAdded before touching views.
        bgExecutor.shutdown();
        try{
            // NetworkCheckService is stopped only when entry 70 of GENESIS.SYSTEM_SETTINGS reads
            // "Y". Any exception here, including a missing curActivity, is caught.
            if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                curActivity.stopService(new Intent(curActivity, NetworkCheckService.class));
            }
        }catch (Exception ex){
            ex.fillInStackTrace();
        }
        try{
            // Each database is closed inside its own try block, so one failing close does not
            // prevent the others from closing.
            DOCDB.close();
        }catch (Exception ex){
            ex.fillInStackTrace();
        }
        try{
            myDB.close();
        }catch (Exception ex){
            ex.fillInStackTrace();
        }
        try{
            STKDB.close();
        }catch (Exception ex){
            ex.fillInStackTrace();
        }
        try{
            ACCDB.close();
        }catch (Exception ex){
            ex.fillInStackTrace();
        }
    }
}
