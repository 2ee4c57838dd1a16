/*
 * Lets a till operator pay a supplier account and then print or send proof of the payment.
 * SetupPage loads payment methods, banks, user, branch, warehouse and default till in the
 * background, downloading methods and banks when the local tables are empty, and then
 * RefreshMethod shows the balance, open-to-buy and recent transactions, or opens the creditor
 * picker when no supplier was passed. DocDone's dialog posts the payment off the UI thread; a cash
 * payment also records a till payout, changes the shared curPOSTill totals and may post to the GL.
 * PromptPrint then offers slip, PDF, email or WhatsApp output, and its completion and error
 * callbacks call EndSale.
 */
package za.co.melsania.standalonetill.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.CRDBalance;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.GLGBankMaster;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SYSCRDPAYMTHD;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.views.selects.SelectCreditorActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.TerminalDisplayActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerCRDTxanAdapter;
import za.co.melsania.standalonetill.views.widgets.spGLGBankMasterAdapter;
import za.co.melsania.standalonetill.views.widgets.spSYSCRDPAYMTHDAdapter;

/**
 * Screen hosting the supplier payment flow. Its fields are shared between the UI thread and the Rx
 * io threads: SetupPage fills SysPayType, banks, curUser, curWH and curPOSTill in the background,
 * and the payment callable reads curSupplier and curPOSTill and writes curCRDBalance there.
 */
public class SupplierPaymentActivity extends MyAppActivity {
    /**
     * Every Observable subscribed in this class adds its Disposable here in onSubscribe. onDestroy
     * disposes the whole set first, so results that arrive after teardown are not delivered to
     * observers that touch views and dialogs.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private RecyclerView listDoc;
    private TextView txtHeader;
    private View EmptyView;
    private TextView MessageEmpty;

    private TextView txtTotal;
    private TextView txtSubTotal;

    /**
     * These database handles come from getInstance in onCreate and are closed again in onDestroy.
     * In the calls below, hubDB serves system tables, codes, tills and triggers, documentDB serves
     * payouts and banks, and accountDB serves creditor balances and transactions.
     */
    private hubDB myDB;
    private stockDB STKDB;
    private documentDB DOCDB;
    private SQLliteDB sDB;
    private LOCAL_SESSION session;
    private accountDB ACCDB;
    private SysBranch curBranch;
    private SysCompany curCompany;
    private DocumentUtil docUtil;
    /**
     * Created in onCreate and again on every onResume; onDestroy releases whichever instance the
     * field holds last.
     */
    ThirdPartyUtil thirdPartyUtil;
    /**
     * The till the operator works on, looked up in SetupPage from the user's DEFTILLNO; it stays
     * null when no user was found. The cash payment path compares the tender against its CASH plus
     * OPENFLOAT and moves the amount between CASH and PAYOUTS before saving the till.
     */
    POSTillMaster curPOSTill;

    /**
     * Presentation on the customer-facing display. SetupSecondaryDisplay creates, replaces or
     * dismisses it, and onDestroy dismisses it.
     */
    private TerminalDisplayActivity presentation;
    private DisplayManager displayManager;
    private DisplayManager.DisplayListener displayListener;
    /**
     * Defaults to true, but onCreate overwrites it from system setting 904 before
     * SetupSecondaryDisplay reads it, so only a Y there turns the customer screen on.
     */
    private boolean activate_secondary_screen = true;

    /**
     * The supplier being paid. It is set from the ACCOUNT extra in DB_INI or from a CRDMASTER
     * extra returned by the creditor picker. RefreshMethod launches the picker whenever it is
     * null, and DocDone, the pay callable and slip printing all dereference it.
     */
    private CRDMaster curSupplier;
    private CRDBalance curCRDBalance;
    private SysUserGroup curUserGroup;
    private SysUser curUser;

    private SYSWH curWH;
    private MyPrinter myPrinter;
    /**
     * Slip bodies keyed by print job id. PromptPrint and PrintingSale clear it, PrintingSale fills
     * it and PrintLoop turns it into print jobs. Because it is a HashMap, slips are not printed in
     * insertion order.
     */
    final HashMap<String, StringBuilder> mySlips = new HashMap<>();

    /**
     * SetupPage replaces both lists wholesale on the io thread. DocDone hands them to the spinner
     * adapters when it opens the payment dialog, so the dialog shows whatever the lists hold at
     * that moment.
     */
    List<SYSCRDPAYMTHD> SysPayType = new ArrayList<>();
    List<GLGBankMaster> banks = new ArrayList<>();

    /**
     * Assigned in onCreate right after Binding. Every dialog, launcher and helper call in the
     * class uses it as the Context or as the activity to finish.
     */
    private MyAppActivity curActivity = null;
    /**
     * Sum of the aging buckets from the last generated creditor balance, refreshed by
     * RefreshMethod. When it is negative, DocDone suggests its negation as the amount to pay, and
     * zero otherwise. RefreshMethod's open-to-buy figure is the credit limit plus this value.
     */
    private double CURRENT_BALANCE = 0;

    /**
     * Attaches the customer presentation to the display that DisplayUtils reports as type CUSTOMER
     * and keeps it in step with that choice. It shows a new presentation when none exists, moves
     * it when the chosen display's id differs from the current one, and dismisses it when no such
     * display is found. It does nothing while activate_secondary_screen is false, and onDestroy
     * removes the listener it registers.
     */
    void SetupSecondaryDisplay(){
        if (activate_secondary_screen){
            displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = displayManager.getDisplays(); //for additional screens
            //listen for any display connected while app is opened
            displayListener = new DisplayManager.DisplayListener() {
                // Add, remove and change events all route to updateDisplays rather than re-running
                // this method.
                @Override public void onDisplayAdded(int i) {updateDisplays();}
                @Override public void onDisplayRemoved(int i) {updateDisplays();}
                @Override public void onDisplayChanged(int i) {updateDisplays();}
            };
            // With a null Handler, the display manager delivers these callbacks on the calling
            // thread's looper, which is the main thread because onCreate calls this method.
            displayManager.registerDisplayListener(displayListener, null);
            // The display is chosen from the full list fetched above using the hub database, so
            // myDB must already be open; onCreate obtains it before calling here.
            Display mainDisplay = DisplayUtils.getSystemDisplayOfType(myDB,displays,"CUSTOMER");
            //in case activity started with one screen and then new screen connected/disconnected
            if (mainDisplay != null && presentation == null) {
                presentation = new TerminalDisplayActivity(this, mainDisplay);
                presentation.show();
            } else if (mainDisplay != null && presentation != null ) {
                // Display ids are compared rather than objects, so a presentation already on the
                // right display is kept instead of being recreated.
                if (presentation.getDisplay().getDisplayId() != mainDisplay.getDisplayId()){
                    presentation.dismiss();
                    presentation = new TerminalDisplayActivity(this, mainDisplay);
                    presentation.show();
                }
            } else if (mainDisplay == null && presentation != null) {
                presentation.dismiss();
                presentation = null;
            }
        }
    }

    /**
     * Wires the header. Done opens the payment dialog through DocDone, and Back finishes the
     * screen through Out without setting a result.
     */
    void loadHeader_Controls(){
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        ((Button) findViewById(R.id.btnDone)).setOnClickListener(v-> DocDone());
        ((Button) findViewById(R.id.btnBack)).setOnClickListener(v->Out());
    }

    /**
     * Binds the empty-state views that ShowRecords toggles and, when system setting 905 is Y,
     * loads the image at GENESIS.Full_IMAGE_URL_360 into them. Any exception is caught here, so a
     * failed image load does not stop onCreate.
     */
    void loadEmpty_Controls(){
        try {
            EmptyView=findViewById(R.id.EmptyForm);
            MessageEmpty = (TextView) findViewById(R.id.txtEmpty);
            ImageView imgEmpty = (ImageView) findViewById(R.id.imgEmpty);

            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
                Utils.DisplayImage(curActivity,GENESIS.Full_IMAGE_URL_360,imgEmpty);
            }
        }catch (Exception ex){
            // fillInStackTrace only refreshes the stack trace on the exception object; nothing is
            // logged or shown, so the error is dropped.
            ex.fillInStackTrace();
        }
    }

    /**
     * Shows either the transaction list or the empty-state view, and always clears the status
     * overlay. It dereferences MessageEmpty, listDoc and EmptyView, so loadEmpty_Controls and
     * loadMain_Controls must have run before RefreshMethod calls it.
     */
    private void ShowRecords(boolean visible){
        MessageEmpty.setText(Utils.fromHtml("No transactions found."));
        if (visible){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
        dlg.StatusView(false,"");
    }

    /**
     * Sets up the RecyclerView with a vertical linear layout before calling SetupPage. The load
     * that SetupPage starts ends in RefreshMethod, which assigns the adapter and writes txtTotal
     * and txtSubTotal.
     */
    void loadMain_Controls(){
        listDoc = (RecyclerView) findViewById(R.id.lstEvents);

        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtSubTotal = (TextView) findViewById(R.id.txtSubTotal);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        listDoc.setLayoutManager(mLayoutManager);
        listDoc.setItemAnimator(new DefaultItemAnimator());
        SetupPage();
    }

    /**
     * Finishes without calling setResult, so a caller waiting for a result gets RESULT_CANCELED.
     * Back, the system back key and the result handler (when no supplier was chosen) all use it.
     */
    void Out() {
        try {
            curActivity.finish();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Reads the optional USERGROUP, USER and ACCOUNT extras into the current fields. It
     * re-initialises the shared GENESIS state when a restart is reported as needed, and finishes
     * the screen when there is still no current profile. session must be set before this runs, and
     * it runs again when a child screen returns Status xx.
     */
    void DB_INI() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("USERGROUP")) {
                curUserGroup = (SysUserGroup) bundle.get("USERGROUP");
            }
            if (bundle.containsKey("USER")) {
                curUser = (SysUser) bundle.get("USER");
            }
            if (bundle.containsKey("ACCOUNT")) {
                curSupplier = (CRDMaster) bundle.get("ACCOUNT");
            }
        }

        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }

        if (GENESIS.CurrentProfile == null) {
            // finish only schedules the activity to close and the caller keeps running, so
            // onCreate still goes on to open the databases and start SetupPage after this.
            curActivity.finish();
        }
    }

    /**
     * Builds and shows the payment dialog for curSupplier. It has method and bank spinners, date,
     * reference, details and amount fields that each open an on-screen keypad, and a Pay button
     * that posts the payment on an io thread. Any exception while building the dialog is shown as
     * an error dialog instead of the form.
     */
    protected void DocDone() {
        try {
            GenesisDialog dlgDone = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgDone.setContentView(R.layout.dialog_crd_payment);

            TextView title = (TextView) dlgDone.findViewById(R.id.title);
            TextView txtMessage = (TextView) dlgDone.findViewById(R.id.message);
            ImageButton btnClose = (ImageButton) dlgDone.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlgDone.dismiss());

            EditText txtRef = (EditText) dlgDone.findViewById(R.id.txtRef);
            EditText txtDetails = (EditText) dlgDone.findViewById(R.id.txtDetails);

            EditText txtDate = (EditText) dlgDone.findViewById(R.id.txtTranDate);
            EditText txtTendered = (EditText) dlgDone.findViewById(R.id.txtAmount);
            Button btnPay = (Button) dlgDone.findViewById(R.id.button);

            Spinner spPayType = (Spinner) dlgDone.findViewById(R.id.spType);
            Spinner spBank = (Spinner) dlgDone.findViewById(R.id.spBank);
            final View vwBank = dlgDone.findViewById(R.id.vwBank);

            Date curDate = new Date();

            // The adapters wrap the banks and SysPayType lists as they are now. SetupPage later
            // assigns new lists rather than changing these, so an open dialog is not affected.
            spGLGBankMasterAdapter BanksAdapter = new spGLGBankMasterAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, banks);
            spBank.setAdapter(BanksAdapter);

            spSYSCRDPAYMTHDAdapter PayTypeadapter = new spSYSCRDPAYMTHDAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, SysPayType);
            spPayType.setAdapter(PayTypeadapter);

            // The bank row is hidden only for a method named CASH, in any case. A selection with a
            // null PAYMTHD shows it, and a null selection leaves it as it was.
            spPayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    SYSCRDPAYMTHD curPayType = (SYSCRDPAYMTHD) spPayType.getSelectedItem();
                    if (curPayType != null) {
                        if (curPayType.PAYMTHD != null && curPayType.PAYMTHD.equalsIgnoreCase("CASH")) {
                            vwBank.setVisibility(View.GONE);
                        } else {
                            vwBank.setVisibility(View.VISIBLE);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            //suggest the outstanding balance as the amount to pay
            double amountPaid = CURRENT_BALANCE;
            // A negative balance is offered as a positive amount and anything else as zero: a
            // balance of -1250.50 pre-fills 1250.50, while a balance of 200 pre-fills 0.00.
            if (amountPaid > 0) {
                amountPaid = 0;
            } else {
                amountPaid = -1 * amountPaid;
            }

            txtTendered.setText(Utils.formatDecimal(amountPaid));
            // The date field starts as today in GENESIS.dateFormat. Its text is sent unchanged as
            // the transaction date when Pay is pressed.
            txtDate.setText(GENESIS.dateFormat.format(curDate));

            txtDetails.setOnClickListener(view -> {
                try {
                    // Opens a full keyboard limited to 50 characters and seeded with the current
                    // text. The callback's SparseArray carries the response code at key 0, the
                    // error message at key 1 and the entered text at key 2. Only code 0 writes the
                    // text back; the reference and date fields below use the same result layout.
                    Utils.OpenFullKeyboard(curActivity, 50,
                            txtDetails.getHint().toString(), true,
                            Objects.requireNonNull(txtDetails.getText()).toString(),
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> rtnActionResult) {
                                    String RESP_CODE = Utils.Number_Map_String(rtnActionResult, 0);
                                    String RESP_MSG = Utils.Number_Map_String(rtnActionResult, 1);
                                    String MSG = Utils.Number_Map_String(rtnActionResult, 2);
                                    if (RESP_CODE.equalsIgnoreCase("0")) {
                                        txtDetails.setText(MSG);
                                    } else {
                                        dlg.ErrorDialog(RESP_MSG);
                                    }
                                }
                                @Override
                                public void onActionError(Throwable er) {
                                    Toast.makeText(curActivity, UserMessage.friendly(er, "open the details keypad"), Toast.LENGTH_LONG).show();
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "open the details keypad"), Toast.LENGTH_LONG).show();
                }
            });

            txtRef.setOnClickListener(view -> {
                try {
                    // Same 50-character keypad as the details field. For a cash payment, the
                    // reference also becomes the payout's REFERENCE.
                    Utils.OpenFullKeyboard(curActivity, 50,
                            txtRef.getHint().toString(), true,
                            Objects.requireNonNull(txtRef.getText()).toString(),
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> rtnActionResult) {
                                    String RESP_CODE = Utils.Number_Map_String(rtnActionResult, 0);
                                    String RESP_MSG = Utils.Number_Map_String(rtnActionResult, 1);
                                    String MSG = Utils.Number_Map_String(rtnActionResult, 2);
                                    if (RESP_CODE.equalsIgnoreCase("0")) {
                                        txtRef.setText(MSG);
                                    } else {
                                        dlg.ErrorDialog(RESP_MSG);
                                    }
                                }
                                @Override
                                public void onActionError(Throwable er) {
                                    Toast.makeText(curActivity, UserMessage.friendly(er, "open the reference keypad"), Toast.LENGTH_LONG).show();
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "open the reference keypad"), Toast.LENGTH_LONG).show();
                }
            });

            txtDate.setOnClickListener(view -> {
                try {
                    // The current field text is parsed with the yyyy/MM/dd pattern to give the
                    // picker its starting date.
                    Date init_date = Utils.String2Date("yyyy/MM/dd", txtDate.getText().toString());
                    Utils.OpenDatePicker(curActivity,
                            txtDate.getHint().toString(), "", init_date,
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> rtnActionResult) {
                                    String RESP_CODE = Utils.Number_Map_String(rtnActionResult, 0);
                                    String RESP_MSG = Utils.Number_Map_String(rtnActionResult, 1);
                                    String MSG = Utils.Number_Map_String(rtnActionResult, 2);
                                    if (RESP_CODE.equalsIgnoreCase("0")) {
                                        txtDate.setText(MSG);
                                    } else {
                                        dlg.ErrorDialog(RESP_MSG);
                                    }
                                }
                                @Override
                                public void onActionError(Throwable er) {
                                    Toast.makeText(curActivity, UserMessage.friendly(er, "open the date picker"), Toast.LENGTH_LONG).show();
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "open the date picker"), Toast.LENGTH_LONG).show();
                }
            });

            btnPay.setOnClickListener(v -> {
                // System setting 1000 holds the payout code for cash payments. When it is empty,
                // no payout is created and the till totals are left alone.
                String CPC_DEFAULT = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1000);
                SYSCRDPAYMTHD curPayType = (SYSCRDPAYMTHD) spPayType.getSelectedItem();
                // A payment is attempted only when a method with a non-null PAYMTHD is selected;
                // otherwise the operator sees an error and the dialog stays open.
                if (curPayType != null && curPayType.PAYMTHD != null) {
                    String TINT_TYPE = curPayType.PAYMTHD;
                    String TXTP_DATE = txtDate.getText().toString();
                    String TXTP_REF = txtRef.getText().toString();
                    String TXTP_DETAILS = txtDetails.getText().toString();
                    // Form values are read into locals on the UI thread before the callable
                    // starts. The only view the background work then reads is the bank spinner's
                    // selection.
                    double TENDERED = Utils.String2Double(txtTendered.getText().toString());
                    // The supplier's term discount is passed unchanged to the posting call.
                    double TERMDISCOUNT = curSupplier.TERMDISCOUNT;

                    dlg.StatusView(true, "Posting...");
                    // Posts the payment and any cash payout on an io thread. The returned
                    // SparseArray uses key 0 for the response code (0 on success) and key 1 for
                    // the message. Keys 2 and 3 hold values filled by PostCRDPayment, which onNext
                    // reads back as the transaction type and a number used to load the CRDTxan for
                    // printing. Key 10 holds the payout document number when a payout was created.
                    Observable.fromCallable(() -> {
                        SparseArray<String> rtnActionResult = new SparseArray<>();
                        String BANK_CODE = "";
                        try {
                            if (!TINT_TYPE.equalsIgnoreCase("CASH")) {
                                if (spBank.getSelectedItem() != null) {
                                    // For non-cash methods the selected bank's code is sent; with
                                    // no bank selected, the code stays an empty string.
                                    BANK_CODE = ((GLGBankMaster) spBank.getSelectedItem()).BankCode;
                                }
                            } else {
                                //check if tender amount is not more than current cash in the till
                                if (TENDERED > curPOSTill.CASH + curPOSTill.OPENFLOAT) {
                                    // Cash cannot exceed what the till holds, counted as CASH plus
                                    // OPENFLOAT. With CASH 800 and OPENFLOAT 200, a tender of 1100
                                    // returns E-0006 here before anything is posted, while 1000 is
                                    // allowed.
                                    rtnActionResult.put(0, "E-0006");
                                    rtnActionResult.put(1, "Whoops, you cannot pay out more cash than the till is holding.");
                                    return rtnActionResult;
                                }
                            }

                            // Posts the creditor payment through DocumentUtil with the method,
                            // bank code, date, reference, details, amount, term discount, session
                            // user and the till number parsed from the session. Its result array
                            // becomes this callable's result unless a later step throws.
                            rtnActionResult = docUtil.PostCRDPayment(myDB, DOCDB, ACCDB, curSupplier, TINT_TYPE, BANK_CODE, TXTP_DATE, TXTP_REF, TXTP_DETAILS, "", 0, 0, TENDERED, TERMDISCOUNT, "", session.USERCODE, Utils.String2Int(session.TILLNO));
                            // The balance is regenerated for the period that GENESIS.APFormat
                            // gives for today, straight after posting and whatever the posting
                            // result.
                            curCRDBalance = ACCDB.GenerateCRDBalance(curSupplier.CO, curSupplier.Branch, curSupplier.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));

                            // Everything below runs only after a successful posting, so a failed
                            // payment never touches the till.
                            if (Utils.Number_Map_String(rtnActionResult, 0).equalsIgnoreCase("0")) {
                                //create payout
                                if (!CPC_DEFAULT.isEmpty() && TINT_TYPE.equalsIgnoreCase("CASH")) {
                                    // The payout code is looked up in the POSCPC code table for
                                    // the supplier's company. An unknown code or a null till skips
                                    // the payout, while the payment itself stays posted.
                                    SysCodeMaster sysCodeMaster = myDB.getSysCodeMaster(curSupplier.CO, "POSCPC", CPC_DEFAULT);
                                    if (sysCodeMaster != null) {
                                        if (curPOSTill != null) {
                                            // VATRATE is the rate for the VAT code in company
                                            // parameter 1. Company parameter 20 set to Y turns on
                                            // GL posting of the payout.
                                            double VATRATE = Utils.sld_GetVATRate(myDB, Utils.Number_Map_String(GENESIS.CO_Param, 1));
                                            boolean postGl = Utils.Number_Map_String(GENESIS.CO_Param, 20).equalsIgnoreCase("Y");
                                            double TOTALAMOUNTPAID = TENDERED;
                                            double VATAMOUNT = 0;
                                            if (sysCodeMaster.ALLOWVAT.equalsIgnoreCase("Y")) {
                                                //inclusive amount
                                                double PERCENTAGE = (VATRATE / (100 + VATRATE));

                                                // The tender is treated as VAT inclusive, so the VAT
                                                // share is rate/(100+rate) of it. At a rate of 15, a
                                                // tender of 115 gives 15/115 × 115 = 15.00, rounded
                                                // to two decimals. When ALLOWVAT is anything other
                                                // than Y, the VAT stays 0.
                                                double VATINCLUSIVE = (PERCENTAGE * TENDERED);

                                                VATAMOUNT = Utils.sg_RoundTo(VATINCLUSIVE, 2);
                                            }
                                            Date payDate = new Date();
                                            // The payout mirrors the payment. It takes the branch
                                            // from the supplier, the till and cash-up from
                                            // curPOSTill, transaction type POSDBP, the payment
                                            // reference, the supplier account as payee and the GL
                                            // account from the payout code. All date and time
                                            // stamps come from one Date, so they agree.
                                            POSPayout payout = new POSPayout();
                                            payout.CO = sysCodeMaster.CO;
                                            payout.BRANCH = curSupplier.Branch;
                                            payout.TILLNO = curPOSTill.TILLNO;
                                            payout.CASHUPNO = curPOSTill.CASHUPNO;
                                            payout.TXTP = "POSDBP";
                                            payout.PAYTIME = GENESIS.timeFormat.format(payDate);
                                            payout.PAYDATE = GENESIS.dateFormat.format(payDate);
                                            payout.AMOUNT = TOTALAMOUNTPAID;
                                            payout.VATAMOUNT = VATAMOUNT;
                                            payout.REFERENCE = TXTP_REF;
                                            payout.DETAILS = "Supplier Payment To " + curSupplier.Name;
                                            payout.PAYEE = curSupplier.Account;
                                            payout.PAYOUTCODE = sysCodeMaster.CODE;
                                            payout.GLACNO = sysCodeMaster.GLAccNo;
                                            payout.DTOTime = GENESIS.timeFormat.format(payDate);
                                            payout.DTODate = GENESIS.dateFormat.format(payDate);
                                            payout.DTOUser = session.USERCODE;
                                            payout.DTOMacID = GENESIS.DEVICE_ID;
                                            // The document number comes from the POSDSB sequence
                                            // for the payout's branch. An empty number skips the
                                            // payout entirely, leaving the payment posted and the
                                            // till unchanged.
                                            payout.DocNo = myDB.GenerateDocNo(payout.CO, payout.BRANCH, "POSDSB", "POS");
                                            if (!payout.DocNo.isEmpty()) {
                                                // Stored at key 10 as soon as the number exists.
                                                // onNext uses it to load the payout for the slip,
                                                // and a loaded payout opens the cash drawer in
                                                // PromptPrint.
                                                rtnActionResult.put(10, payout.DocNo);
                                                // Till totals move in memory first: cash goes down
                                                // and payouts go up by the tender. Each failed save
                                                // below moves them back so curPOSTill matches the
                                                // stored till. A tender of 300 on CASH 1000 and
                                                // PAYOUTS 50 gives CASH 700 and PAYOUTS 350.
                                                curPOSTill.PAYOUTS += TENDERED;
                                                curPOSTill.CASH -= TENDERED;

                                                // The payout row is saved before the till. If the
                                                // till update then fails, the saved payout is
                                                // deleted and the in-memory totals restored, so
                                                // neither record shows the payout on its own.
                                                if (DOCDB.updatePOSPayouts(payout, false)) {
                                                    if (myDB.updatePOSTillMaster(curPOSTill)) {
                                                        if (postGl) {
                                                            Log.e("GL_POST", payout.GLACNO);
                                                            // GL posting needs a usable GL account on the payout
                                                            // code; an empty account or 0 skips it without
                                                            // affecting the payout.
                                                            if (!payout.GLACNO.isEmpty() && !payout.GLACNO.equalsIgnoreCase("0")) {
                                                                // The POS transaction type record, when present,
                                                                // supplies the remarks text further down.
                                                                SysTxTp curPayOutTxTp = myDB.getSysTxtp("POS", payout.TXTP);
                                                                GLGPosting glg_posting = new GLGPosting();
                                                                glg_posting.CO = payout.CO;
                                                                glg_posting.TxTp = payout.TXTP;
                                                                glg_posting.TranDate = payout.PAYDATE;
                                                                // The accounting period is the pay date formatted
                                                                // with GENESIS.APFormat and parsed as an integer.
                                                                glg_posting.AP = Utils.String2Int(GENESIS.APFormat.format(payDate));

                                                                glg_posting.Details = payout.DETAILS;
                                                                glg_posting.AmntIncl = payout.AMOUNT;
                                                                // Amounts split the same way as the VAT calculation
                                                                // above: a 115 tender with 15 VAT posts 115
                                                                // inclusive, 100 exclusive and 15 tax.
                                                                glg_posting.AmntExcl = TENDERED - VATAMOUNT;
                                                                glg_posting.AmntCost = 0;
                                                                glg_posting.AmntTax = VATAMOUNT;
                                                                glg_posting.AmntExempt = 0;
                                                                glg_posting.SourceBranch = payout.BRANCH;

                                                                // The payout's GL account is the contra side,
                                                                // credited with the full inclusive amount. The VAT
                                                                // code is set only when the payout code allows VAT.
                                                                glg_posting.ContraAccNo = Utils.String2Int(payout.GLACNO);
                                                                glg_posting.ContraAmount = payout.AMOUNT;
                                                                glg_posting.ContraDrCr = "C";
                                                                if (sysCodeMaster.ALLOWVAT.equalsIgnoreCase("Y")) {
                                                                    glg_posting.VATCode = Utils.Number_Map_String(GENESIS.CO_Param, 1);
                                                                }

                                                                glg_posting.DocNo = payout.DocNo;
                                                                glg_posting.DocTxTp = payout.TXTP;

                                                                glg_posting.Ref1 = sysCodeMaster.CODE;
                                                                String DOC_DETAILS = payout.DETAILS;
                                                                // Details are wrapped to 50 characters, overwriting
                                                                // the earlier assignment, and fall back to the
                                                                // code's description when that leaves nothing.
                                                                glg_posting.Details = Utils.WrapText(DOC_DETAILS, 50);
                                                                if (glg_posting.Details.isEmpty()) {
                                                                    glg_posting.Details = sysCodeMaster.DESCRIPTION;
                                                                }

                                                                String REMARKS = "";

                                                                // Remarks use the transaction type description when
                                                                // there is one, and the payout details otherwise.
                                                                if (curPayOutTxTp != null) {
                                                                    REMARKS = curPayOutTxTp.TxTpDesc;
                                                                } else {
                                                                    REMARKS = payout.DETAILS;
                                                                }

                                                                glg_posting.Remarks = Utils.WrapText(REMARKS, 50);

                                                                // A GL trigger carrying the posting's GLTrace is
                                                                // created only when PostGL returns code 0. A failed
                                                                // GL post still leaves the payout and till saved.
                                                                SparseArray<String> glResult = glg_posting.PostGL(myDB, DOCDB);
                                                                Log.e("GL_POST_RES", Utils.Number_Map_String(glResult, 1));
                                                                if (Utils.Number_Map_String(glResult, 0).equalsIgnoreCase("0")) {
                                                                    //create trigger for GL posting
                                                                    myDB.createAppTrigger(payout.CO, payout.BRANCH, "GL", "UPDATE", payout.TXTP, payout.DocNo, "", "", "", String.valueOf(glg_posting.GLTrace), "");
                                                                }
                                                            }
                                                        }

                                                        // The PAYOUT trigger is raised once the till is
                                                        // saved, whether or not GL posting happened. It uses
                                                        // the current profile's company and branch rather
                                                        // than the payout's.
                                                        myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "PAYOUT", "UPDATE", payout.TXTP, payout.DocNo, "", "", "", "", "");

                                                    } else {
                                                        // The till save failed, so the payout row just
                                                        // written is removed and the totals are put back.
                                                        DOCDB.clearPOSPayouts(payout.CO, payout.BRANCH, payout.TXTP, payout.DocNo);
                                                        curPOSTill.PAYOUTS -= TENDERED;
                                                        curPOSTill.CASH += TENDERED;
                                                    }
                                                } else {
                                                    //roll back the till totals
                                                    curPOSTill.PAYOUTS -= TENDERED;
                                                    // The payout save failed; nothing was written, so
                                                    // only the in-memory totals need restoring.
                                                    curPOSTill.CASH += TENDERED;
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                            // Any exception inside the callable becomes code E-0006 with a
                            // friendly message, replacing whatever code PostCRDPayment may already
                            // have put at key 0.
                            String msg = UserMessage.friendly(ex);
                            rtnActionResult.put(0, "E-0006");
                            rtnActionResult.put(1, msg);
                        }
                        return rtnActionResult;
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    disposables.add(d);
                                }
                                @Override
                                public void onNext(SparseArray<String> rtnResult) {
                                    // Runs on the main thread and first clears the status overlay.
                                    // For code 0 it closes the form, reloads the posted
                                    // transaction and its period's balance, and hands both
                                    // documents to PromptPrint before refreshing the screen.
                                    dlg.StatusView(false, "");
                                    try {
                                        String RESP_CODE = Utils.Number_Map_String(rtnResult, 0);
                                        String RESP_MESSAGE = Utils.Number_Map_String(rtnResult, 1);
                                        String EXPENSE_DOCNO = Utils.Number_Map_String(rtnResult, 10);
                                        if (!RESP_CODE.isEmpty()) {
                                            if (RESP_CODE.equalsIgnoreCase("0")) {
                                                dlgDone.dismiss();
                                                String TXTP = Utils.Number_Map_String(rtnResult, 2);
                                                int CashUpNo = Utils.String2Int(Utils.Number_Map_String(rtnResult, 3));
                                                //printout results
                                                CRDTxan printInvoice = ACCDB.getCRDTxans(curSupplier.CO, curSupplier.Branch, TXTP, CashUpNo);
                                                // The balance is read back for the transaction's own
                                                // accounting period rather than regenerated. If
                                                // printInvoice is null here, the catch below shows
                                                // the exception as an error.
                                                curCRDBalance = ACCDB.getCRDBalance(curSupplier.CO, curSupplier.Branch, curSupplier.Account, printInvoice.AP);

                                                POSPayout curExpense = null;
                                                if (!EXPENSE_DOCNO.isEmpty()) {
                                                    // The payout is reloaded from the database by its
                                                    // POSDBP document number. When no payout was
                                                    // created, curExpense stays null, which also keeps
                                                    // the cash drawer shut in PromptPrint.
                                                    curExpense = DOCDB.getPOSPayouts(curSupplier.CO, curSupplier.Branch, "POSDBP", EXPENSE_DOCNO);
                                                }
                                                // PromptPrint only shows a dialog and returns, so
                                                // RefreshMethod runs straight away. The screen
                                                // finishes later, when an output path reaches
                                                // EndSale.
                                                PromptPrint(printInvoice, curExpense);
                                                RefreshMethod();
                                            } else {
                                                dlg.ErrorDialog(RESP_MESSAGE);
                                            }
                                        } else {
                                            dlg.ErrorDialog(RESP_MESSAGE);
                                        }
                                    } catch (Exception ex) {
                                        String msg = UserMessage.friendly(ex);
                                        dlg.ErrorDialog(msg);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                } else {
                    curActivity.dlg.ErrorDialog("Please select valid pay method");
                }
            });

            txtTendered.setOnClickListener(view -> {
                try {
                    // Numeric keypad limited to 18 and seeded with the current amount parsed as a
                    // float. Accepting a value writes it back and immediately clicks Pay, so
                    // entering the amount submits the payment with the other fields as they stand.
                    Utils.OpenNumberKeyboard(curActivity, 18,
                            txtTendered.getHint().toString(), false,
                            Utils.String2Float(Objects.requireNonNull(txtTendered.getText()).toString()),
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> rtnActionResult) {
                                    String RESP_CODE = Utils.Number_Map_String(rtnActionResult, 0);
                                    String RESP_MSG = Utils.Number_Map_String(rtnActionResult, 1);
                                    String MSG = Utils.Number_Map_String(rtnActionResult, 2);
                                    if (RESP_CODE.equalsIgnoreCase("0")) {
                                        txtTendered.setText(MSG);
                                        btnPay.performClick();
                                    } else {
                                        dlg.ErrorDialog(RESP_MSG);
                                    }
                                }
                                @Override
                                public void onActionError(Throwable er) {
                                    Toast.makeText(curActivity, UserMessage.friendly(er, "accept that payment amount"), Toast.LENGTH_LONG).show();
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "accept that payment amount"), Toast.LENGTH_LONG).show();
                }
            });

            // The account line and title are HTML, rendered through Utils.fromHtml.
            txtMessage.setText(Utils.fromHtml("Account: <b>" + curSupplier.Account + " [" + curSupplier.Name + "]</b>"));
            txtMessage.setVisibility(View.VISIBLE);
            title.setText(Utils.fromHtml("<b>Supplier Payment</b>"));
            dlgDone.show();
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Reloads the header, balance and transaction list for curSupplier. With no supplier it starts
     * the creditor picker and returns; the launcher's callback sets curSupplier from the CRDMASTER
     * extra and calls this again. An exception ends the screen with Status 1 and the friendly
     * message under MSG.
     */
    protected void RefreshMethod() {
        try {
            if (curSupplier == null) {
                Intent intent1 = new Intent(curActivity, SelectCreditorActivity.class);
                launchActivity.launch(intent1);
                return;
            }

            // The balance is regenerated for the current accounting period on every refresh. When
            // that yields null, CURRENT_BALANCE keeps its previous value.
            curCRDBalance = ACCDB.GenerateCRDBalance(curSupplier.CO, curSupplier.Branch, curSupplier.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));
            if (curCRDBalance != null) {
                // CURRENT_BALANCE adds the current bucket to every aging bucket from 30 days
                // through the overdue amount.
                CURRENT_BALANCE = curCRDBalance.DCurr + curCRDBalance.D030 + curCRDBalance.D060 + curCRDBalance.D090 + curCRDBalance.D120 + curCRDBalance.D150 + curCRDBalance.D180 + curCRDBalance.DOver;
            }
            double OTB = 0;
            double LIMIT = curSupplier.CRLIMIT;
            // Open to buy is the credit limit plus the balance, floored at zero. A limit of 5000
            // with a balance of -1200 gives 3800; a balance of -6000 gives -1000, which is shown
            // as 0.
            OTB = LIMIT - (CURRENT_BALANCE * -1);
            if (OTB < 0) {
                OTB = 0;
            }
            //update header
            txtHeader.setText(Utils.fromHtml(curSupplier.Name + "'s Payments"));
            // The total shows the signed balance to two decimals, and the subtitle shows the
            // open-to-buy amount in bold.
            txtTotal.setText(Utils.format2Decimal(CURRENT_BALANCE));
            txtSubTotal.setText(Utils.fromHtml("Open to buy <strong>" + Utils.format2Decimal(OTB) + "</strong> "));

            // Transactions are fetched for the current profile's company and the supplier's
            // account with an empty filter list. A new adapter replaces the old one on each
            // refresh.
            List<CRDTxan> list = ACCDB.searchCRDTxans(true, GENESIS.CurrentProfile.CO, curSupplier.Account, new String[]{}, "", 0, 0, 1, 10);
            RecyclerCRDTxanAdapter adapter = new RecyclerCRDTxanAdapter(myDB, list);
            listDoc.setAdapter(adapter);
            // Every row callback is a no-op and long press returns false, so the list is display
            // only.
            adapter.setOnClickListener(new RecyclerCRDTxanAdapter.ClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public boolean onItemLongClick(View view, int position) {
                    return false;
                }

                @Override
                public void onEditClick(View view, int position) {

                }

                @Override
                public void onDeleteClick(View view, int position) {

                }

                @Override
                public void onOptionsClick(View view, int position) {

                }
            });
            // An empty result switches to the empty view with the No transactions found message.
            ShowRecords(!list.isEmpty());

            dlg.StatusView(false, "");
        } catch (Exception ex) {
            ex.fillInStackTrace();
            // On failure the screen closes with Status 1 and the message under MSG, the same keys
            // this class reads from child screens.
            Intent data = new Intent();
            data.putExtra("Status", "1");
            data.putExtra("MSG", UserMessage.friendly(ex));
            setResult(RESULT_OK, data);
            curActivity.finish();
        }
        // This also runs after the catch, so the status overlay is cleared even when the screen is
        // finishing.
        dlg.StatusView(false, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_payment);
        // Order matters here. curActivity and session are set before DB_INI, which uses both. The
        // databases are opened before SetupSecondaryDisplay, which queries myDB. The empty, header
        // and main views are bound before loadMain_Controls starts SetupPage, whose result ends in
        // RefreshMethod writing to all of them.
        try {
            Binding();
            curActivity = this;
            session = new LOCAL_SESSION(this);
            DB_INI();
            sDB = SQLliteDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            docUtil = new DocumentUtil();
            thirdPartyUtil = new ThirdPartyUtil(curActivity);
            myPrinter = new MyPrinter(curActivity);
            // Setting 904 decides whether SetupSecondaryDisplay does anything.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");

            SetupSecondaryDisplay();

            loadEmpty_Controls();

            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            // A failure anywhere in setup is shown in an error dialog, and the screen stays open.
            dlg.ErrorDialog(UserMessage.friendly(e));
            e.fillInStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key behaves like the Back button and finishes without a result.
        Out();
    }

    @Override
    protected void onDestroy() {
        // Disposing first cuts off all pending background results before the databases they use
        // are closed.
        disposables.dispose();
        super.onDestroy();
        try {
            // All five databases, the presentation and the display listener share one try block,
            // so an exception from one of them skips the steps after it. The third-party and
            // printer releases below each have their own block and still run.
            myDB.close();
            sDB.close();
            STKDB.close();
            ACCDB.close();
            DOCDB.close();

            if (presentation != null) presentation.dismiss();
            displayManager.unregisterDisplayListener(displayListener);

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            if (thirdPartyUtil != null) thirdPartyUtil.Release();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            if (myPrinter != null) myPrinter.closeAll();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh ThirdPartyUtil replaces the field on every resume, including the first resume
        // right after onCreate created one.
        thirdPartyUtil = new ThirdPartyUtil(curActivity);
        updateDisplays();
        Utils.ForceGC();
    }

    private void updateDisplays() {
    }

    /**
     * Loads everything the payment form and till logic need on an io thread while a status overlay
     * is shown, then calls RefreshMethod on success. On failure it shows the message and, once the
     * dialog is dismissed, closes the screen with Status 1 and an empty DEBMaster extra. Status
     * text is pushed through dlg.publishStatus from the background thread as each step starts.
     */
    private void SetupPage() {
        dlg.StatusView(true, "Loading Supplier Payment Screen...");
        Observable.fromCallable(() -> {
            SparseArray<String> rtnActionResult = new SparseArray<>();
            String SQL_STR = "";
            try {
                // Without a session user code nothing is loaded, and the screen reports that the
                // session is missing.
                if (!session.USERCODE.isEmpty()) {
                    //load system pay types
                    SysPayType = myDB.getSYSCRDPAYMTHDs();

                    if (SysPayType.isEmpty()) {
                        //load from server
                        SQL_STR = "SELECT T0.[PAYMTHD],  T0.[BANKCODE]" +
                                " FROM [SYSCRDPAYMTHD] T0 WITH(NOLOCK) ";

                        // The query runs through GENESIS.connection under the session user. A null
                        // response, a CODE other than 0 or a RESULT that is not an array leaves
                        // the table empty, and the form then has no methods to offer.
                        JsonObject rtnResData = GENESIS.connection.GetSQLResultJson(SQL_STR, session.USERCODE, "");

                        if (rtnResData != null) {
                            String RESP_CODE = ObjectJsonUtils.JSON_String(rtnResData, "CODE");
                            if (RESP_CODE.equalsIgnoreCase("0")) {
                                if (rtnResData.get("RESULT") instanceof JsonArray) {
                                    JsonArray jsonArray = rtnResData.getAsJsonArray("RESULT");
                                    for (int x = 0; x < jsonArray.size(); x++) {
                                        JsonObject jsonObject2 = jsonArray.get(x).getAsJsonObject();
                                        if (jsonObject2 != null) {
                                            SYSCRDPAYMTHD mSys = JSONObjectConvert.JSON2SYSPAY(jsonObject2);
                                            // Rows with an empty PAYMTHD are skipped; the rest are
                                            // stamped with the current profile's company and
                                            // branch before being stored.
                                            if (!mSys.PAYMTHD.isEmpty()) {
                                                mSys.CO = GENESIS.CurrentProfile.CO;
                                                mSys.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                                myDB.updateSYSCRDPAYMTHD(mSys);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //refresh
                        SysPayType = myDB.getSYSCRDPAYMTHDs();
                    }
                    // Banks follow the same local-first rule, but the server download is paged.
                    banks = DOCDB.getGLGBankMasters(GENESIS.CurrentProfile.CO);
                    if (banks.isEmpty()) {
                        int PAGE_NO = 1;
                        // Pages are requested 2000 rows at a time. TOTAL_PAGES starts at 1 so the
                        // loop runs at least once before the server's real page count is known.
                        int PAGE_SIZE = 2000;
                        int RESULT_TOTAL = 0;
                        int TOTAL_PAGES = 1;
                        int resultPage = PAGE_NO;
                        boolean ERROR_FOUND = false;

                        // The endpoint is the V2 base URL plus the LOCAL-ACCOUNTS/GLGBANKMASTER
                        // path. Each request sends company, page, page size and pagination=Y plus
                        // the connection's global parameters, with an empty Authorization value.
                        String svURL = GENESIS.connection.ServerURL + "V2";
                        GENESIS.connection.getMainPostObject();
                        while (true) {
                            // The status line shows the page number and, once the count is known
                            // to be more than one, the page count as well, for example 2/3*2000.
                            dlg.publishStatus("Importing <strong>GL Banks [" + PAGE_NO + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*" + PAGE_SIZE + "</strong>...");
                            String strURL = Utils.CombineURL(svURL, "LOCAL-ACCOUNTS/GLGBANKMASTER");
                            ListMultimap<String, String> params = ArrayListMultimap.create();
                            params.put("co", GENESIS.CurrentProfile.CO);
                            params.put("page", String.valueOf(PAGE_NO));
                            params.put("pagemax", String.valueOf(PAGE_SIZE));
                            params.put("pagination", "Y");
                            params = GENESIS.connection.AddGlobalParams(params, false);
                            String Authorization = "";
                            JsonObject rtnResData = GENESIS.connection.web.HttpRequestJsonObject(strURL, params, Authorization);
                            if (rtnResData != null) {
                                String RESP_CODE = ObjectJsonUtils.JSON_String(rtnResData, "CODE");
                                if (RESP_CODE.equalsIgnoreCase("0")) {
                                    if (rtnResData.get("RESULT") instanceof JsonArray) {
                                        JsonArray jsonArray = rtnResData.getAsJsonArray("RESULT");
                                        TOTAL_PAGES = ObjectJsonUtils.JSON_Int(rtnResData, "TOTAL_PAGES");
                                        RESULT_TOTAL = ObjectJsonUtils.JSON_Int(rtnResData, "RESULT_TOTAL");
                                        resultPage = ObjectJsonUtils.JSON_Int(rtnResData, "PAGE");
                                        for (int x = 0; x < jsonArray.size(); x++) {
                                            JsonObject jsonObject2 = jsonArray.get(x).getAsJsonObject();
                                            if (jsonObject2 != null) {
                                                GLGBankMaster glgBank = JSONObjectConvert.JSON2GLBANK(jsonObject2);
                                                // Banks with GL account 0 are skipped. A bank
                                                // without a company takes the current profile's
                                                // company before it is stored.
                                                if (glgBank.GLAccNo != 0) {
                                                    if (glgBank.CO.isEmpty()) {
                                                        glgBank.CO = GENESIS.CurrentProfile.CO;
                                                    }

                                                    DOCDB.updateGLGBankMaster(glgBank, true);
                                                }
                                            }
                                        }
                                        // The next page comes from the PAGE value in the response
                                        // rather than the local counter, so the loop follows
                                        // whatever page the server says it returned.
                                        PAGE_NO = resultPage + 1;
                                    } else {
                                        ERROR_FOUND = true;
                                    }
                                } else {
                                    //error
                                    ERROR_FOUND = true;
                                }
                            } else {
                                //error
                                ERROR_FOUND = true;
                            }
                            // The loop stops after the last page or on the first failure. With
                            // TOTAL_PAGES 3 it fetches pages 1, 2 and 3 and stops when PAGE_NO
                            // becomes 4; with a response reporting 0 pages, it stops after the
                            // first request.
                            if (PAGE_NO > TOTAL_PAGES || ERROR_FOUND) {
                                break;
                            }
                        }

                        // Banks are re-read from the local table, so only stored rows reach the
                        // spinner, not the raw download.
                        banks = DOCDB.getGLGBankMasters(GENESIS.CurrentProfile.CO);
                    }
                    // Each of these lookups runs only when the value is not already set, so
                    // objects passed in through the intent extras are kept.
                    if (curUserGroup == null) {
                        dlg.publishStatus("Getting User Group...");
                        curUserGroup = myDB.getSysUserGroup(GENESIS.CurrentProfile.CO, session.USERGROUP);
                    }
                    if (curUser == null) {
                        dlg.publishStatus("Getting User...");
                        curUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.USERCODE);
                    }
                    if (curBranch == null) {
                        dlg.publishStatus("Getting Branch...");
                        curBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                    }
                    if (curCompany == null) {
                        dlg.publishStatus("Getting Company...");
                        curCompany = myDB.getSysCompany(GENESIS.CurrentProfile.CO);
                    }
                    // The warehouse code is the user's DEFWH, or branch parameter 1 when the user
                    // has none or was not found. The lookup uses the session branch, while a
                    // missing warehouse is created locally under the current profile's company and
                    // branch with that code.
                    if (curWH == null) {
                        dlg.publishStatus("Getting Warehouse...");
                        String DEFAULT_WH = "";
                        if (curUser != null) {
                            DEFAULT_WH = curUser.DEFWH;
                        }
                        if (DEFAULT_WH.isEmpty()) {
                            DEFAULT_WH = Utils.Number_Map_String(GENESIS.BR_Param, 1);
                        }
                        curWH = myDB.getSysWH(GENESIS.CurrentProfile.CO, session.BRANCH, DEFAULT_WH);
                        if (curWH == null) {
                            curWH = new SYSWH();
                            curWH.CO = GENESIS.CurrentProfile.CO;
                            curWH.Branch = GENESIS.CurrentProfile.BRANCH;
                            curWH.WH = DEFAULT_WH;
                            myDB.updateSysWH(curWH);
                        }
                    }
                    if (curUser != null) {
                        // The till is the user's default till in the current profile's company and
                        // branch. With no user, curPOSTill stays as it was, which is initially
                        // null.
                        curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
                    }
                    // Code 0 tells onNext to go on to RefreshMethod.
                    rtnActionResult.put(0, "0");
                    rtnActionResult.put(1, "Supplier payment screen loaded");
                    return rtnActionResult;
                } else {
                    rtnActionResult.put(0, "E-0006");
                    rtnActionResult.put(1, "User session not found. Please log in again.");
                    return rtnActionResult;
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
                rtnActionResult.put(0, "E-0006");
                rtnActionResult.put(1, UserMessage.friendly(ex));
                return rtnActionResult;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> rtnResult) {
                        // Back on the main thread, the overlay is cleared before RefreshMethod
                        // runs or an error dialog is shown.
                        dlg.StatusView(false, "");
                        try {
                            String RESP_CODE = Utils.Number_Map_String(rtnResult, 0);
                            if (!RESP_CODE.isEmpty()) {
                                if (RESP_CODE.equalsIgnoreCase("0")) {
                                    RefreshMethod();
                                } else {
                                    String RESP_MSG = Utils.Number_Map_String(rtnResult, 1);
                                    // On a load failure, the error dialog's close handler ends the
                                    // screen with Status 1 and an empty DEBMaster under DEBMASTER.
                                    dlg.ErrorDialog(RESP_MSG, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Intent data = new Intent();
                                            data.putExtra("Status", "1");
                                            data.putExtra("DEBMASTER", new DEBMaster());
                                            curActivity.setResult(RESULT_OK, data);
                                            curActivity.finish();
                                        }
                                        @Override
                                        public void onError(Throwable er) {
                                        }
                                    });
                                }
                            } else {
                                String RESP_MSG = Utils.Number_Map_String(rtnResult, 1);
                                // An empty code only shows the message and leaves the screen open
                                // with nothing loaded.
                                dlg.ErrorDialog(RESP_MSG);
                            }
                        } catch (Exception ex) {
                            String msg = UserMessage.friendly(ex);
                            dlg.ErrorDialog(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Registered in a field initializer, which runs during construction, before the activity
     * reaches STARTED as registerForActivityResult requires. RefreshMethod uses it to start the
     * creditor picker.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The session is reloaded from storage after any child screen returns, and
                    // once more on RESULT_OK.
                    session = new LOCAL_SESSION(curActivity);
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent returnedData = result.getData();
                        Bundle returnBundle = null;
                        session = new LOCAL_SESSION(curActivity);
                        if (returnedData != null) {
                            returnBundle = returnedData.getExtras();
                        }
                        if (returnBundle != null) {
                            String status = "";
                            String message = "";
                            // Status and message default to empty strings, and MSG overrides
                            // Message when both are present.
                            if (returnBundle.containsKey("Status")) {
                                status = returnBundle.getString("Status");
                            }
                            if (returnBundle.containsKey("Message")) {
                                message = returnBundle.getString("Message");
                            }
                            if (returnBundle.containsKey("MSG")) {
                                message = returnBundle.getString("MSG");
                            }
                            // Status is lower-cased before matching. xx re-reads the extras and
                            // globals; x closes the screen; 0 shows an optional success message
                            // and adopts a returned CRDMASTER; paid shows the message and
                            // refreshes; 1 shows an error; done refreshes and opens the payment
                            // form; x-1 passes the message up as Status 0 and closes. Any other
                            // status does nothing here.
                            switch (Objects.requireNonNull(status).toLowerCase()) {
                                case "xx":
                                    DB_INI();
                                    break;
                                case "x":
                                    curActivity.finish();
                                    break;
                                case "0":
                                    if (!Objects.requireNonNull(message).isEmpty()) {
                                        dlg.SuccessDialog(message);
                                    }
                                    // Only a result carrying CRDMASTER changes the supplier; the
                                    // creditor picker's selection reaches RefreshMethod this way.
                                    if (returnBundle.containsKey("CRDMASTER")) {
                                        curSupplier = (CRDMaster) returnBundle.get("CRDMASTER");
                                        RefreshMethod();
                                    }
                                    break;
                                case "paid":
                                    if (!Objects.requireNonNull(message).isEmpty()) {
                                        dlg.SuccessDialog(message);
                                    }
                                    RefreshMethod();
                                    break;
                                case "1": //error
                                    if (!Objects.requireNonNull(message).isEmpty()) {
                                        dlg.ErrorDialog(message);
                                    }
                                    break;
                                case "done":
                                    RefreshMethod();
                                    // The refresh runs before the form opens, so the suggested
                                    // amount is based on the new balance.
                                    DocDone();
                                    break;
                                case "x-1":
                                    Intent data = new Intent();
                                    data.putExtra("Status", "0");
                                    data.putExtra("MSG", message);
                                    setResult(RESULT_OK, data);
                                    curActivity.finish();
                                    break;
                            }
                        }
                    }
                    dlg.StatusView(false, "");
                    // Whatever the result code, a screen that still has no supplier is closed, so
                    // cancelling the creditor picker ends this screen too.
                    if (curSupplier == null) {
                        Out();
                    }
                }
            });

    /**
     * Runs after a successful payment. When there is a payout (a cash payment), the cash drawer
     * opens first. Then, if system setting 911 is Y, a Receipt dialog offers No, Slip and Other;
     * otherwise the output options open straight away. The No and close buttons, printing and the
     * output options' callbacks call EndSale, which closes the screen with Status 0.
     */
    void PromptPrint(CRDTxan curDoc, POSPayout expenseDoc) {
        try {
            if (expenseDoc != null) {
                try {
                    // A drawer failure is swallowed, so the receipt prompt still appears.
                    TILL_UTIL.OpenDrawer_ACTION(curActivity, myPrinter);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            }

            // Old slips are dropped so that only this payment's slips can be printed.
            mySlips.clear();
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 911).equalsIgnoreCase("Y")) {
                GenesisDialog dlgPrint = new GenesisDialog(curActivity, Gravity.CENTER);
                dlgPrint.setContentView(R.layout.dialog_query);

                TextView title = (TextView) dlgPrint.findViewById(R.id.title);
                TextView txtMessage = (TextView) dlgPrint.findViewById(R.id.message);
                ImageButton btnClose = (ImageButton) dlgPrint.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> {
                    dlgPrint.dismiss();
                    EndSale();
                });

                Button btnYes = (Button) dlgPrint.findViewById(R.id.btnYes);
                Button btnNo = (Button) dlgPrint.findViewById(R.id.btnNo);
                Button btnMore = (Button) dlgPrint.findViewById(R.id.btnMore);

                btnNo.setOnClickListener(v -> {
                    dlgPrint.dismiss();
                    EndSale();
                });

                btnYes.setOnClickListener(v -> {
                    try {
                        // Slip prints both copies of each document and ends the screen whether
                        // printing reports success or error.
                        PrintingSale(curDoc, expenseDoc, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> rtnActionResult) {
                                EndSale();
                            }

                            @Override
                            public void onActionError(Throwable er) {
                                EndSale();
                            }
                        });
                    } catch (Exception ex) {
                        Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                    }
                    // The dialog closes as soon as printing starts; EndSale follows from the
                    // callback.
                    dlgPrint.dismiss();
                });

                btnMore.setOnClickListener(v -> {
                    try {
                        // Other opens the output picker, whose callback decides what the operator
                        // sees before EndSale.
                        PrintOptions(curDoc, expenseDoc, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> rtnActionResult) {
                                // Code 0 ends silently. Any other code, including an empty one,
                                // shows the message first and ends when that dialog closes or
                                // errors. The email form's close button reports code X with
                                // Cancelled, which lands in the non-zero branch.
                                String ActionErrorCode = Utils.Number_Map_String(rtnActionResult, 0);
                                String ActionErrorMsg = Utils.Number_Map_String(rtnActionResult, 1);
                                if (!ActionErrorCode.isEmpty()) {
                                    if (!ActionErrorCode.equalsIgnoreCase("0")) {
                                        curActivity.dlg.ErrorDialog(ActionErrorMsg, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                EndSale();
                                            }

                                            @Override
                                            public void onError(Throwable er) {
                                                EndSale();
                                            }
                                        });
                                    } else {
                                        EndSale();
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(ActionErrorMsg, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            EndSale();
                                        }

                                        @Override
                                        public void onError(Throwable er) {
                                            EndSale();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onActionError(Throwable er) {
                                // A null throwable skips the dialog and ends at once.
                                if (er != null) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(er), new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            EndSale();
                                        }

                                        @Override
                                        public void onError(Throwable er) {
                                            EndSale();
                                        }
                                    });
                                } else {
                                    EndSale();
                                }
                            }
                        });

                    } catch (Exception ex) {
                        // If the picker itself throws, a toast shows the reason and the screen
                        // ends.
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                        EndSale();
                    }
                    dlgPrint.dismiss();
                });

                btnNo.setText(getString(R.string.no));
                btnYes.setText(getString(R.string.slip));
                btnMore.setText(getString(R.string.other));
                btnMore.setVisibility(View.VISIBLE);

                btnNo.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.no_print_32), null, null);
                btnYes.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_32), null, null);
                btnMore.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.view_more_30), null, null);

                title.setText(Utils.fromHtml("Receipt"));
                txtMessage.setText(Utils.fromHtml("Do you want receipt <strong>Print-Out</strong>?"));
                dlgPrint.show();
            } else {
                // When setting 911 is not Y, the output picker opens directly, with the same
                // result handling as the Other button.
                PrintOptions(curDoc, expenseDoc, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> rtnActionResult) {
                        String ActionErrorCode = Utils.Number_Map_String(rtnActionResult, 0);
                        String ActionErrorMsg = Utils.Number_Map_String(rtnActionResult, 1);
                        if (!ActionErrorCode.isEmpty()) {
                            if (!ActionErrorCode.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(ActionErrorMsg, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        EndSale();
                                    }

                                    @Override
                                    public void onError(Throwable er) {
                                        EndSale();
                                    }
                                });
                            } else {
                                EndSale();
                            }
                        } else {
                            curActivity.dlg.ErrorDialog(ActionErrorMsg, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    EndSale();
                                }

                                @Override
                                public void onError(Throwable er) {
                                    EndSale();
                                }
                            });
                        }
                    }

                    @Override
                    public void onActionError(Throwable er) {
                        if (er != null) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(er), new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    EndSale();
                                }

                                @Override
                                public void onError(Throwable er) {
                                    EndSale();
                                }
                            });
                        } else {
                            EndSale();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Any failure while offering output still ends the screen through EndSale.
            ex.fillInStackTrace();
            EndSale();
        }
    }

    /**
     * Builds slip text on an io thread into mySlips: two copies of the payment slip and, for a
     * cash payment, two copies of the payout slip. It then hands them to PrintLoop and forwards
     * PrintLoop's result to actionCallback.
     */
    private void PrintingSale(CRDTxan curDoc, POSPayout expenseDoc, ActionListenerCallback actionCallback) {
        try {
            curActivity.dlg.StatusFullView(true, "Printing The Slip...");
            mySlips.clear();
            Observable.fromCallable(() -> {
                        SparseArray<String> rtnActionResult = new SparseArray<>();
                        try {
                            if (curDoc != null) {
                                // The curBranch field is replaced by the document's source branch,
                                // and later code in the class sees that value.
                                curBranch = myDB.getSysBranch(curDoc.CO, curDoc.SourceBranch);
                                for (int a = 0; a < 2; a++) {
                                    StringBuilder docBody = PrintUtil.CRDPayment_Slip(null, "N", curBranch, curDoc, curSupplier);
                                    // The _0 and _1 suffixes keep the two copies apart as map
                                    // keys; without them the second put would replace the first
                                    // and only one slip would print.
                                    String JOB_ID = curDoc.TxTp + curDoc.TxNo + curDoc.DocNo + "_" + a;
                                    mySlips.put(JOB_ID, docBody);
                                }
                            }
                            if (expenseDoc != null) {
                                SysBranch curBranch = myDB.getSysBranch(expenseDoc.CO, expenseDoc.BRANCH);
                                // The payout slip uses the branch and the till record for the
                                // payout's till number and cash-up number.
                                POSTillMaster curTill = myDB.getPOSTillMaster(expenseDoc.CO, expenseDoc.BRANCH, expenseDoc.TILLNO, expenseDoc.CASHUPNO);
                                for (int a = 0; a < 2; a++) {

                                    StringBuilder slip = PrintUtil.Expense_Slip(null, "",
                                            curBranch, curTill, expenseDoc);
                                    String JOB_ID = expenseDoc.TXTP + expenseDoc.DocNo + "_" + a;
                                    mySlips.put(JOB_ID, slip);
                                }
                            }
                            rtnActionResult.put(0, "0");
                            rtnActionResult.put(1, "Ready");
                            return rtnActionResult;
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                            // A build failure is reported as E-PRINT, but onNext does not read the
                            // result and prints whatever slips were added before the exception.
                            rtnActionResult.put(0, "E-PRINT");
                            rtnActionResult.put(1, "Exception: " + ex.getMessage());
                            return rtnActionResult;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> rtnResult) {
                            // Both onNext and onError go on to PrintLoop, so printing is attempted
                            // in either case.
                            dlg.StatusView(false, "");
                            PrintLoop(new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> rtnActionResult) {
                                    actionCallback.onActionComplete(rtnActionResult);
                                }

                                @Override
                                public void onActionError(Throwable er) {
                                    actionCallback.onActionError(er);
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            PrintLoop(new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> rtnActionResult) {
                                    actionCallback.onActionComplete(rtnActionResult);
                                }

                                @Override
                                public void onActionError(Throwable er) {
                                    actionCallback.onActionError(er);
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            // An exception while subscribing goes straight to the caller's error callback.
            actionCallback.onActionError(ex);
        }
    }

    /**
     * Closes the screen, returning Status 0 under RESULT_OK. The print, cancel and output paths in
     * PromptPrint all end here.
     */
    void EndSale() {
        try {
            Intent data = new Intent();
            data.putExtra("Status", "0");
            setResult(RESULT_OK, data);
            curActivity.finish();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Turns each mySlips entry into a print job for the slip printer, keyed by the entry's job id,
     * and sends the list to PrintUtil.PrintJobs on an io thread. The SparseArray result goes
     * unchanged to actionCallback on the main thread, and an exception thrown by that callback is
     * passed to its own onActionError.
     */
    private void PrintLoop(ActionListenerCallback actionCallback) {
        Observable.fromCallable(() -> {
                    // The printer is recreated only if the field is null.
                    if (myPrinter == null) myPrinter = new MyPrinter(curActivity);
                    List<MyPrintJob> printJobList = new ArrayList<>();
                    for (Map.Entry<String, StringBuilder> entry : mySlips.entrySet()) {
                        MyPrintJob printJob = new MyPrintJob();
                        printJob.JOB_ID = entry.getKey();
                        printJob.PRINT_BODY = entry.getValue().toString();
                        printJob.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                        printJobList.add(printJob);
                    }
                    return PrintUtil.PrintJobs(curActivity, myDB, printJobList);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(SparseArray<String> rtnResult) {
                        try {
                            actionCallback.onActionComplete(rtnResult);
                        } catch (Exception ex) {
                            actionCallback.onActionError(ex);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        actionCallback.onActionError(e);
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Shows a four-button output picker for a payment document. Slip prints through PrintingSale,
     * PDF generates and opens the file, eMail queues a mail trigger, and WhatsApp sends the PDF
     * through GenChatUtil's prepaid chat account. The last button shows only when system parameter
     * 197 is Y, and the picker's close button just dismisses it without a callback.
     */
    protected void PrintOptions(CRDTxan curDoc, POSPayout expenseDoc, ActionListenerCallback actionCallback) {
        try {
            GenesisDialog dlgPrint = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgPrint.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
            TextView title = (TextView) dlgPrint.findViewById(za.co.melsania.genesissystems.R.id.title);
            ImageButton btnClose = (ImageButton) dlgPrint.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                dlgPrint.dismiss();
            });

            Button btn1 = (Button) dlgPrint.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btn2 = (Button) dlgPrint.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btn3 = (Button) dlgPrint.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btn4 = (Button) dlgPrint.findViewById(za.co.melsania.genesissystems.R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.whatsapp_50), null, null);

            btn1.setOnClickListener(v -> {
                PrintingSale(curDoc, expenseDoc, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> rtnActionResult) {
                        actionCallback.onActionComplete(rtnActionResult);
                    }

                    @Override
                    public void onActionError(Throwable er) {
                        actionCallback.onActionError(er);
                    }
                });
                dlgPrint.dismiss();
            });

            // PDF runs on an io thread. A null file just clears the overlay, an opened file calls
            // no callback, and only failures reach actionCallback.onActionError.
            btn2.setOnClickListener(v -> {
                dlgPrint.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        SysBranch curBranch = myDB.getSysBranch(curDoc.CO, curDoc.SourceBranch);
                        // The supplier record is read again using the document's company, branch,
                        // account and period, shadowing the field.
                        CRDMaster curSupplier = ACCDB.getCRDMaster(curDoc.CO, curDoc.Branch, curDoc.Account, curDoc.AP);
                        return PrintUtil.GenerateCRDPayment_PDF(curActivity, curBranch, "", curSupplier, curDoc);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(File rtnResult) {
                                curActivity.dlg.StatusView(false, "");
                                if (rtnResult != null) {
                                    try {
                                        Utils.OpenPDF(curActivity, rtnResult);
                                    } catch (Exception ex) {
                                        actionCallback.onActionError(ex);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                actionCallback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });

            btn3.setOnClickListener(v -> {
                dlgPrint.dismiss();
                Email_Document(curDoc, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> rtnActionResult) {
                        actionCallback.onActionComplete(rtnActionResult);
                    }

                    @Override
                    public void onActionError(Throwable er) {
                        actionCallback.onActionError(er);
                    }
                });
            });

            btn4.setOnClickListener(v -> {
                dlgPrint.dismiss();
                WhatsApp_Document(curDoc, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> rtnActionResult) {
                        actionCallback.onActionComplete(rtnActionResult);
                    }

                    @Override
                    public void onActionError(Throwable er) {
                        actionCallback.onActionError(er);
                    }
                });
            });

            // The title shows the document's type and number, so curDoc must be non-null by this
            // point.
            String message = "Print <b>#" + curDoc.TxTp + "/" + curDoc.DocNo + "</b>";
            title.setText(Utils.fromHtml(message));
            dlgPrint.show();
        } catch (Exception ex) {
            actionCallback.onActionError(ex);
        }
    }

    /**
     * Opens a message form prefilled with the supplier's email, a subject containing the document
     * number and a stock body. Send validates the three fields, then on an io thread regenerates
     * the payment PDF and stores a MailTrigger pointing to it. The result and any error go to
     * actionCallback.
     */
    private void Email_Document(CRDTxan curDoc, ActionListenerCallback actionCallback) {
        try {
            // The supplier is reloaded from the document's own keys, so the email address comes
            // from the stored record for that account.
            CRDMaster curSupplier = ACCDB.getCRDMaster(curDoc.CO, curDoc.Branch, curDoc.Account, curDoc.AP);
            GenesisDialog dlgSend = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgSend.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);
            TextView title = (TextView) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView txtMessage = (TextView) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.message);

            ImageButton btnClose = (ImageButton) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                // Closing reports code X with Cancelled rather than an error, so callers treat it
                // like any other non-zero result.
                SparseArray<String> rtnActionResult = new SparseArray<>();
                rtnActionResult.put(0, "X");
                rtnActionResult.put(1, "Cancelled");
                actionCallback.onActionComplete(rtnActionResult);
                dlgSend.dismiss();
            });

            NoImeEditText txtTo = (NoImeEditText) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try {
                    // Each field opens the full keyboard bound to that field, and only code 0
                    // writes the typed text back.
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> rtnActionResult) {
                            String RESP_CODE = Utils.Number_Map_String(rtnActionResult, 0);
                            String RESP_MSG = Utils.Number_Map_String(rtnActionResult, 1);
                            String MSG = Utils.Number_Map_String(rtnActionResult, 2);
                            if (RESP_CODE.equalsIgnoreCase("0")) {
                                txtTo.setText(MSG);
                            } else {
                                curActivity.dlg.ErrorDialog(RESP_MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable er) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            NoImeEditText txtSubject = (NoImeEditText) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.txtSubject);
            TextInputLayout vwSubject = (TextInputLayout) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> rtnActionResult) {
                            String RESP_CODE = Utils.Number_Map_String(rtnActionResult, 0);
                            String RESP_MSG = Utils.Number_Map_String(rtnActionResult, 1);
                            String MSG = Utils.Number_Map_String(rtnActionResult, 2);
                            if (RESP_CODE.equalsIgnoreCase("0")) {
                                txtSubject.setText(MSG);
                            } else {
                                curActivity.dlg.ErrorDialog(RESP_MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable er) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            NoImeEditText txtMessageBody = (NoImeEditText) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessageBody.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessageBody, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> rtnActionResult) {
                            String RESP_CODE = Utils.Number_Map_String(rtnActionResult, 0);
                            String RESP_MSG = Utils.Number_Map_String(rtnActionResult, 1);
                            String MSG = Utils.Number_Map_String(rtnActionResult, 2);
                            if (RESP_CODE.equalsIgnoreCase("0")) {
                                txtMessageBody.setText(MSG);
                            } else {
                                curActivity.dlg.ErrorDialog(RESP_MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable er) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            Button btnSend = (Button) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.button);


            // The subject row is made visible for email; the WhatsApp form does not change its
            // visibility.
            vwSubject.setVisibility(View.VISIBLE);

            // The summary always shows the account, and adds date and reference lines only when
            // those fields are non-empty.
            StringBuilder builder = new StringBuilder();
            builder.append("Account: <b>");
            builder.append(curDoc.Account);
            builder.append("</b><br>");
            if (!curDoc.TranDate.isEmpty()) {
                builder.append("Date: <b>");
                builder.append(curDoc.TranDate);
                builder.append("</b><br>");
            }
            if (!curDoc.Reference.isEmpty()) {
                builder.append("Ref.: <b>");
                builder.append(curDoc.Reference);
                builder.append("</b><br>");
            }
            txtMessage.setText(Utils.fromHtml(builder.toString()));
            txtMessage.setVisibility(View.VISIBLE);

            txtTo.setText(curSupplier.Email);
            String SUBJECT = "Supplier Payment #" + curDoc.DocNo;
            // The branch is looked up once when the dialog opens and passed to the PDF generator
            // at send time.
            SysBranch curBranch = myDB.getSysBranch(curDoc.CO, curDoc.SourceBranch);
            txtSubject.setText(SUBJECT);
            txtMessageBody.setText("Please find attached document.");
            btnSend.setOnClickListener(v -> {
                String TO_MAIL = Objects.requireNonNull(txtTo.getText()).toString();
                String MESSAGE = Objects.requireNonNull(txtMessageBody.getText()).toString();
                String SUBJECT1 = Objects.requireNonNull(txtSubject.getText()).toString();
                // Checks run in the order to, subject, body. The first empty field gets an inline
                // error and the dialog stays open.
                if (TO_MAIL.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                    return;
                }
                if (SUBJECT1.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                    return;
                }
                if (MESSAGE.isEmpty()) {
                    txtMessageBody.setError("Please enter message body");
                    return;
                }
                curActivity.dlg.StatusView(true, "Generating file(s)...");
                Observable.fromCallable(() -> {
                    SparseArray<String> rtnActionResult = new SparseArray<>();
                    try {
                        //create mail trigger
                        MailTrigger mail = new MailTrigger();
                        // The mail trigger is a queued request: status 0, no tries yet and task
                        // INVOICE. It is keyed by the document's company, branch, type and number
                        // and stamped with the request user, date and time.
                        mail.CO = curDoc.CO;
                        mail.BRANCH = curDoc.Branch;
                        mail.TASK_ACTION = "";
                        mail.TRIES = 0;
                        mail.TASK = "INVOICE";
                        mail.MAIL_TO = TO_MAIL;
                        mail.MAIL_BODY = MESSAGE;
                        mail.MAIL_SUBJECT = SUBJECT1;
                        mail.TXTP = String.valueOf(curDoc.TxTp);
                        mail.DOCNO = String.valueOf(curDoc.DocNo);
                        mail.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        mail.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        mail.REQ_USER = GENESIS.CURRENT_USERCODE;
                        mail.STATUS = "0";
                        mail.STOCKCODE = "";
                        mail.LINKCODE = "";
                        mail.ACCOUNT = curDoc.Account;
                        // Any existing PDF named type_docno.pdf in GENESIS.PDF_DIR is deleted
                        // first, so the attachment is regenerated.
                        String doc_path_fileName = curDoc.TxTp + "_" + curDoc.DocNo + ".pdf";
                        File output_file = new File(GENESIS.PDF_DIR, doc_path_fileName);
                        try {
                            if (output_file.exists() == true) {
                                //delete the old one if exist
                                output_file.delete();
                            }
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                        }

                        output_file = PrintUtil.GenerateCRDPayment_PDF(curActivity, curBranch, "", curSupplier, curDoc);

                        if (output_file != null) {
                            // The attachment path is stored in PARAM_1 only when generation
                            // returned a file; otherwise the trigger is saved without one.
                            mail.PARAM_1 = output_file.getAbsolutePath();
                        }

                        // The result is code 0 when the trigger row was saved and X otherwise.
                        if (myDB.updateMailTrigger(mail)) {
                            rtnActionResult.put(0, "0");
                            rtnActionResult.put(1, "Mail Trigger Saved");
                        } else {
                            rtnActionResult.put(0, "X");
                            rtnActionResult.put(1, "Failed to create Mail trigger");
                        }
                        return rtnActionResult;
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        rtnActionResult.put(0, "X");
                        rtnActionResult.put(1, UserMessage.friendly(ex));
                        return rtnActionResult;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> rtnResult) {
                                curActivity.dlg.StatusView(false, "");
                                try {

                                    // Mail work is registered under a name built from the current
                                    // app id before the result is passed on, whatever the save
                                    // result was.
                                    Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                    actionCallback.onActionComplete(rtnResult);
                                } catch (Exception ex) {
                                    actionCallback.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                actionCallback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // The form closes as soon as the send starts.
                dlgSend.dismiss();
            });

            String message = "eMail <b>#" + curDoc.TxTp + "/" + curDoc.DocNo + "</b>";
            title.setText(Utils.fromHtml(message));
            dlgSend.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            actionCallback.onActionError(ex);
        }
    }

    /**
     * The same form set up for WhatsApp, prefilled with the supplier's cell phone and a stock
     * message, with no subject field. Send checks the prepaid chat account balance, regenerates
     * the payment PDF and sends it with the branch name, the number, a subject built from the
     * document number and the message.
     */
    private void WhatsApp_Document(CRDTxan curDoc, ActionListenerCallback actionCallback) {
        try {
            CRDMaster curSupplier = ACCDB.getCRDMaster(curDoc.CO, curDoc.Branch, curDoc.Account, curDoc.AP);
            GenesisDialog dlgSend = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgSend.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);
            TextView title = (TextView) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView txtMessage = (TextView) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.message);
            ImageButton btnClose = (ImageButton) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                SparseArray<String> rtnActionResult = new SparseArray<>();
                rtnActionResult.put(0, "X");
                rtnActionResult.put(1, "Cancelled");
                actionCallback.onActionComplete(rtnActionResult);
                dlgSend.dismiss();
            });

            NoImeEditText txtTo = (NoImeEditText) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> rtnActionResult) {
                            String RESP_CODE = Utils.Number_Map_String(rtnActionResult, 0);
                            String RESP_MSG = Utils.Number_Map_String(rtnActionResult, 1);
                            String MSG = Utils.Number_Map_String(rtnActionResult, 2);
                            if (RESP_CODE.equalsIgnoreCase("0")) {
                                txtTo.setText(MSG);
                            } else {
                                curActivity.dlg.ErrorDialog(RESP_MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable er) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            NoImeEditText txtMessageBody = (NoImeEditText) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessageBody.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessageBody, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> rtnActionResult) {
                            String RESP_CODE = Utils.Number_Map_String(rtnActionResult, 0);
                            String RESP_MSG = Utils.Number_Map_String(rtnActionResult, 1);
                            String MSG = Utils.Number_Map_String(rtnActionResult, 2);
                            if (RESP_CODE.equalsIgnoreCase("0")) {
                                txtMessageBody.setText(MSG);
                            } else {
                                curActivity.dlg.ErrorDialog(RESP_MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable er) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            Button btnSend = (Button) dlgSend.findViewById(za.co.melsania.genesissystems.R.id.button);
            StringBuilder builder = new StringBuilder();
            builder.append("Account: <b>");
            builder.append(curDoc.Account);
            builder.append("</b><br>");
            if (!curDoc.TranDate.isEmpty()) {
                builder.append("Date: <b>");
                builder.append(curDoc.TranDate);
                builder.append("</b><br>");
            }
            if (!curDoc.Reference.isEmpty()) {
                builder.append("Ref.: <b>");
                builder.append(curDoc.Reference);
                builder.append("</b><br>");
            }
            txtMessage.setText(Utils.fromHtml(builder.toString()));
            txtMessage.setVisibility(View.VISIBLE);


            txtTo.setText(curSupplier.CellPhone);
            txtMessageBody.setText("Please find attached document.");
            // Unlike the email form, the number and message are not checked for emptiness before
            // sending.
            btnSend.setOnClickListener(v -> {
                String TO_MAIL = Objects.requireNonNull(txtTo.getText()).toString();
                String MESSAGE = Objects.requireNonNull(txtMessageBody.getText()).toString();
                curActivity.dlg.StatusView(true, "Sending...");
                Observable.fromCallable(() -> {
                    SparseArray<String> rtnActionResult = new SparseArray<>();
                    try {
                        // Sending is refused without a current profile, or without a chat account
                        // whose ACCOUNT is non-empty.
                        if (GENESIS.CurrentProfile != null) {
                            genChatPrepaid myAccount = GenChatUtil.getAccount();
                            if (myAccount != null && !myAccount.ACCOUNT.isEmpty()) {
                                // The balance must cover two messages at the current rate. With
                                // CHAT_RATE 0.50, a BALANCE of 0.90 is refused because 0.40 <
                                // 0.50, while 1.00 goes through.
                                if (myAccount.BALANCE - myAccount.CHAT_RATE < myAccount.CHAT_RATE) {
                                    rtnActionResult.put(0, "E-0006");
                                    rtnActionResult.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                } else {
                                    String SUBJECT1 = "Supplier Payment #" + curDoc.DocNo;
                                    SysBranch curBranch = myDB.getSysBranch(curDoc.CO, curDoc.SourceBranch);

                                    String doc_path_fileName = curDoc.TxTp + "_" + curDoc.DocNo + ".pdf";
                                    File output_file = new File(GENESIS.PDF_DIR, doc_path_fileName);
                                    try {
                                        if (output_file.exists() == true) {
                                            //delete the old one if exist
                                            output_file.delete();
                                        }
                                    } catch (Exception ex) {
                                        ex.fillInStackTrace();
                                    }

                                    output_file = PrintUtil.GenerateCRDPayment_PDF(curActivity, curBranch, "", curSupplier, curDoc);

                                    // The send helper's SparseArray replaces the empty one and is
                                    // returned as is.
                                    rtnActionResult = GenChatUtil.SendPrepaidPDF(curBranch.BRName, TO_MAIL,
                                            SUBJECT1,
                                            MESSAGE, output_file);
                                }
                            } else {
                                rtnActionResult.put(0, "E-0006");
                                rtnActionResult.put(1, "Sorry, genChat Account not found!");
                            }
                        } else {
                            rtnActionResult.put(0, "E-0006");
                            rtnActionResult.put(1, "Sorry, App is Not Registered!");
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        rtnActionResult.put(0, "E-0006");
                        rtnActionResult.put(1, UserMessage.friendly(ex));
                        // Errors also set key 2 to an empty string, so callers reading it get an
                        // empty value.
                        rtnActionResult.put(2, "");
                    }
                    return rtnActionResult;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }
                            @Override
                            public void onNext(SparseArray<String> rtnResult) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    // The overlay is cleared before the result goes to
                                    // actionCallback, and an exception from that callback is
                                    // forwarded to its own error handler.
                                    actionCallback.onActionComplete(rtnResult);
                                } catch (Exception ex) {
                                    actionCallback.onActionError(ex);
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                actionCallback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // The form closes as soon as the send starts.
                dlgSend.dismiss();
            });

            String message = "WhatsApp <b>#" + curDoc.TxTp + "/" + curDoc.DocNo + "</b>";
            title.setText(Utils.fromHtml(message));
            dlgSend.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            actionCallback.onActionError(ex);
        }
    }

}
