/*
 * Runs the till screen where a cashier takes a payment from one debtor account or reverses an
 * earlier payment. On creation it reads the till, user, account and transaction type from the
 * launching intent and opens the local databases. SetupPage then loads the remaining session
 * objects on an IO thread, and RefreshMethod shows the balance, the open-to-buy figure and the
 * account's transactions. A payment is built in DocDone, handed to PayTerminalActivity through
 * launchActivity and saved in SaveDocument when the terminal returns it; a reversal picked from
 * the list is built and saved at once in ReversePayment. Both routes end in PromptPrint, which
 * offers slip, PDF, email or WhatsApp output before EndSale clears the working state and closes
 * the screen. Background steps report through a SparseArray whose key 0 holds a code ("0" for
 * success) and key 1 a message, and each subscription joins one CompositeDisposable that onDestroy
 * disposes.
 */
package za.co.melsania.standalonetill.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.model.TrolleyImports;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.views.selects.SelectDebtorActivity;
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
import za.co.melsania.standalonetill.views.widgets.RecyclerDEBTxanAdapter;

/**
 * Extends MyAppActivity, whose inherited dlg helper supplies the StatusView, publishStatus,
 * ErrorDialog and SuccessDialog calls used throughout; callbacks reach it as curActivity.dlg or
 * DebtorPaymentActivity.this.dlg, which point at the same object once onCreate has set
 * curActivity.
 */
public class DebtorPaymentActivity extends MyAppActivity {
    /**
     * Starts as DEBPMT, may be replaced by the TXTP_CODE extra in DB_INI, and falls back to DEBPMT
     * when that extra is empty. The value DEBPMR, compared without regard to case, switches
     * DocDone, RefreshMethod and SaveDocument to reversal wording and to the reversed credit/debit
     * settings; any other value is handled as a payment.
     */
    String TXTP_CODE = "DEBPMT";
    /**
     * Document being posted. DocDone and ReversePayment each replace it with a fresh header,
     * PayDocument completes it before it goes to PayTerminalActivity, launchActivity swaps in the
     * DOCHEADER the terminal sends back, and a successful reversal sets it back to null.
     */
    DOCHeader curDocument;
    /**
     * Database helpers are taken as singletons in onCreate and closed in onDestroy. The background
     * callables use them off the main thread, while ReversePayment and RefreshMethod call them on
     * the main thread.
     */
    private hubDB myDB;
    private MyPrinter myPrinter;
    private documentDB DOCDB;
    private stockDB STKDB;
    private accountDB ACCDB;
    /**
     * The till, user group and user may arrive as intent extras in DB_INI. SetupPage loads
     * whichever of them, and of branch, company, rep and warehouse, is still null, so these fields
     * are only complete after its background step has finished.
     */
    private SysUser curUser;
    private POSTillMaster curPOSTill;
    private SysBranch curBranch;
    private SysCompany curCompany;
    private SysUserGroup curUserGroup;
    private SysSalesRep curRep;
    private SYSWH curWH;
    /**
     * Transaction type handed in by the caller. DocDone reassigns it from the database, or from a
     * default it creates there, before each payment, so the intent value only lasts until the
     * first DocDone.
     */
    private SysTxTp curTxTp;
    private DocumentUtil docUtil;
    /**
     * Account being paid. It comes only from the ACCOUNT extra or from a DEBMASTER result of
     * SelectDebtorActivity; while it is null, RefreshMethod opens that selector, and after any
     * child result the screen closes if it is still null.
     */
    private DEBMaster curDebtor;
    private TextView MessageEmpty;
    private View EmptyView;
    ThirdPartyUtil thirdPartyUtil;
    /**
     * Cashier code written into DTOUser and passed on as TILLUSER. SetupPage sets it from the
     * session user code and appends the till number when that code is shorter than two characters,
     * so user "A" on till "03" becomes "A03".
     */
    private String TillUser;
    private DisplayManager.DisplayListener displayListener;
    private DisplayManager displayManager;
    /**
     * Presentation on the customer display, or null when none is shown. SetupSecondaryDisplay
     * keeps at most one alive, and onDestroy dismisses it.
     */
    private TerminalDisplayActivity presentation;
    private RecyclerView listDoc;
    private TextView txtTotal,txtSubTotal,txtHeader;
    /**
     * Cut-the-receipt dialog built by PrintLoop. It is held in a field so that its close and OK
     * listeners can dismiss the instance that is showing.
     */
    private GenesisDialog dialog_view;
    /**
     * SetupPage resets this to false. When it is true, PrintLoop shows a cut-the-receipt prompt
     * after a successful print and reports success only once that prompt is dismissed.
     */
    private boolean ASK_TO_CUT_SLIP;
    private SQLliteDB sDB;
    /**
     * Aged balance of the current debtor. RefreshMethod, SaveDocument and ReversePayment refresh
     * it, RefreshMethod sums its buckets into CURRENT_BALANCE, and PrintingSale prints it on the
     * slip.
     */
    private DEBBalance curDEBBalance;
    /**
     * Slips waiting to print, keyed by job id. The LinkedHashMap keeps insertion order, so
     * PrintLoop sends two copies of the sale slip first and the voucher slips after them.
     * PromptPrint and PrintingSale clear it before each new document.
     */
    final LinkedHashMap<String, StringBuilder> mySlips = new LinkedHashMap<>();
    Button btnDone;
    /**
     * Overwritten in onCreate from system setting 904 before SetupSecondaryDisplay reads it, so
     * the initial true only matters if that lookup throws.
     */
    private boolean activate_secondary_screen= true;
    private LOCAL_SESSION session;
    /**
     * Holds every Rx subscription made here. onDestroy disposes it first, so no result callback
     * reaches views or closed databases after the screen is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set to this at the start of onCreate's try block. Everything that passes it as a Context,
     * including DB_INI's call to GENESIS.ini, must run after that assignment.
     */
    private MyAppActivity curActivity=null;
    /**
     * Sum of the debtor's aging buckets, shown as the total and used as the default amount in the
     * payment dialog. If GenerateDEBBalance returns null, the previous value stays in place.
     */
    private double CURRENT_BALANCE = 0;
    /**
     * Captured once when the activity is constructed. DocDone and ReversePayment take the
     * accounting period and their first set of dates from it, while the payment button and the
     * reversal save stamp times with a new Date at the moment of posting.
     */
    final Date TODAY_DATE = new Date();

    /**
     * Shows the customer presentation only when the secondary screen is enabled. It registers a
     * listener that calls updateDisplays on any display change, then looks for the display of type
     * CUSTOMER through DisplayUtils. With a display found and nothing shown it creates a
     * presentation; with one shown on a different display it dismisses and rebuilds it; with no
     * display it dismisses any presentation and clears the field. A presentation already on the
     * right display is left alone.
     */
    void SetupSecondaryDisplay() {
        if (this.activate_secondary_screen) {
            this.displayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = this.displayManager.getDisplays();
            this.displayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int i) {
                    DebtorPaymentActivity.this.updateDisplays();
                }

                @Override
                public void onDisplayRemoved(int i) {
                    DebtorPaymentActivity.this.updateDisplays();
                }

                @Override
                public void onDisplayChanged(int i) {
                    DebtorPaymentActivity.this.updateDisplays();
                }
            };
            // A null handler makes the callbacks run on the calling thread's looper, here the main
            // thread. onDestroy unregisters the same listener object.
            this.displayManager.registerDisplayListener(this.displayListener, null);
            Display customerDisplay = DisplayUtils.getSystemDisplayOfType(this.myDB, displays, "CUSTOMER");
            TerminalDisplayActivity terminalDisplayActivity = this.presentation;
            if (customerDisplay != null) {
                if (terminalDisplayActivity == null) {
                    TerminalDisplayActivity terminalDisplayActivity2 = new TerminalDisplayActivity(this, customerDisplay);
                    this.presentation = terminalDisplayActivity2;
                    terminalDisplayActivity2.show();
                } else if (terminalDisplayActivity.getDisplay().getDisplayId() != customerDisplay.getDisplayId()) {
                    this.presentation.dismiss();
                    TerminalDisplayActivity terminalDisplayActivity3 = new TerminalDisplayActivity(this, customerDisplay);
                    this.presentation = terminalDisplayActivity3;
                    terminalDisplayActivity3.show();
                }
            } else if (terminalDisplayActivity != null) {
                terminalDisplayActivity.dismiss();
                this.presentation = null;
            }
        }
    }

    /**
     * Binds the title, the Done button and the Back button. btnDone is kept in a field because
     * RefreshMethod relabels it as Post Payment or Post Reversal depending on TXTP_CODE.
     */
    void loadHeader_Controls() {
        this.txtHeader = (TextView) this.findViewById(R.id.txtHeader);
        Button button = (Button) this.findViewById(R.id.btnDone);
        this.btnDone = button;
        button.setOnClickListener(view -> DocDone());
        ((Button) this.findViewById(R.id.btnBack)).setOnClickListener(view -> Out());
    }

    /**
     * Finds the empty-state view and its message. The picture is loaded only when system setting
     * 905 is Y. Any failure is caught here, so a missing view or a failed image load does not stop
     * onCreate from binding the other controls.
     */
    void loadEmpty_Controls() {
        try {
            this.EmptyView = this.findViewById(R.id.EmptyForm);
            this.MessageEmpty = (TextView) this.findViewById(R.id.txtEmpty);
            ImageView imageView = (ImageView) this.findViewById(R.id.imgEmpty);
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
                Utils.DisplayImage(this.curActivity, GENESIS.Full_IMAGE_URL_360, imageView);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Toggles between the transaction list and the empty view. With show false, for example when
     * searchDEBTxans returns no rows, the list is hidden and the empty message is shown. Either
     * way the status overlay is hidden.
     */
    private void ShowRecords(boolean show) {
        this.MessageEmpty.setText(Utils.fromHtml("No transactions found."));
        if (show) {
            this.listDoc.setVisibility(View.VISIBLE);
            this.EmptyView.setVisibility(View.GONE);
        } else {
            this.listDoc.setVisibility(View.GONE);
            this.EmptyView.setVisibility(View.VISIBLE);
        }
        this.dlg.StatusView(false, "");
    }

    /**
     * Sets up the transaction list and then calls SetupPage, which starts the background load.
     * onCreate calls this after loadEmpty_Controls and loadHeader_Controls because the
     * RefreshMethod that follows the load writes to txtHeader, btnDone and EmptyView.
     */
    void loadMain_Controls() {
        this.listDoc = (RecyclerView) this.findViewById(R.id.lstEvents);
        this.txtTotal = (TextView) this.findViewById(R.id.txtTotal);
        this.txtSubTotal = (TextView) this.findViewById(R.id.txtSubTotal);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        this.listDoc.setLayoutManager(mLayoutManager);
        this.listDoc.setItemAnimator(new DefaultItemAnimator());
        this.SetupPage();
    }

    /**
     * Closes the screen without setting a result. The Back button, onBackPressed and
     * launchActivity (when no debtor is chosen) all lead here; exceptions from finish are
     * swallowed.
     */
    void Out() {
        try {
            this.curActivity.finish();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Copies the known extras from the launching intent into fields; a missing key leaves its
     * field as it was, to be filled by SetupPage or, for the debtor, by SelectDebtorActivity. It
     * is also called again when a child returns Status "xx", and then it re-reads this activity's
     * own intent, not the child's result.
     */
    void DB_INI() {
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("POSTILL")) {
                this.curPOSTill = (POSTillMaster) bundle.get("POSTILL");
            }
            if (bundle.containsKey("USERGROUP")) {
                this.curUserGroup = (SysUserGroup) bundle.get("USERGROUP");
            }
            if (bundle.containsKey("USER")) {
                this.curUser = (SysUser) bundle.get("USER");
            }
            if (bundle.containsKey("ACCOUNT")) {
                this.curDebtor = (DEBMaster) bundle.get("ACCOUNT");
            }
            if (bundle.containsKey("TXTP")) {
                this.curTxTp = (SysTxTp) bundle.get("TXTP");
            }
            if (bundle.containsKey("TXTP_CODE")) {
                this.TXTP_CODE = bundle.getString("TXTP_CODE", "");
            }
        }

        // getString falls back to "" when the key is present but not a string, so both an absent
        // code and an empty one end up as DEBPMT.
        if (this.TXTP_CODE == null || this.TXTP_CODE.isEmpty()) {
            this.TXTP_CODE = "DEBPMT";
        }
        
        // Reinitialises the shared GENESIS state from the session's app id and module, which
        // requires session to be built before this method runs, as onCreate does.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(this.curActivity, this.session.APP_ID, this.session.APP_MODULE);
            GENESIS.LoadLocalParameters(this.curActivity);
        }
    }

    /**
     * Prepares a new payment and opens the amount dialog. It looks up the transaction type for
     * module DEB and TXTP_CODE, creating and storing a default when none exists, then builds a
     * fresh DOCHeader from the till, branch, debtor, rep and warehouse. Those objects must all be
     * loaded; a null among them throws and ends in the error dialog at the bottom. The document is
     * only posted once the user confirms an amount greater than zero.
     */
    protected void DocDone() {
        try {
            // The assignment inside the condition replaces any transaction type passed in the
            // intent with the database row for TXTP_CODE.
            if ((this.curTxTp = this.myDB.getSysTxtp("DEB", this.TXTP_CODE)) == null) {
                this.curTxTp = new SysTxTp();
                this.curTxTp.TxTp = this.TXTP_CODE;
                // DEBPMR gets DrCr C and the reversal description; every other code gets DrCr D.
                // The header's own DrCr is set separately below and runs the other way: D for a
                // reversal, C for a payment.
                final boolean equalsIgnoreCase = this.TXTP_CODE.equalsIgnoreCase("DEBPMR");
                final SysTxTp curTxTp = this.curTxTp;
                if (equalsIgnoreCase) {
                    curTxTp.DrCr = "C";
                    this.curTxTp.ModCode = "DEB";
                    this.curTxTp.TxTpDesc = "CUSTOMER PAYMENT REVERSAL";
                    this.curTxTp.ApplyTax = "Y";
                    this.curTxTp.ALLOWDISCOUNT = "Y";
                    this.curTxTp.AllowGL = "Y";
                    this.curTxTp.TxTpType = "";
                } else {
                    curTxTp.DrCr = "D";
                    this.curTxTp.ModCode = "DEB";
                    this.curTxTp.TxTpDesc = "CUSTOMER PAYMENT";
                    this.curTxTp.ApplyTax = "Y";
                    this.curTxTp.ALLOWDISCOUNT = "Y";
                    this.curTxTp.AllowGL = "Y";
                    this.curTxTp.TxTpType = "";
                }
                // Storing the default means the next getSysTxtp lookup for this code finds a row
                // and skips this block.
                this.myDB.updateSysTxtp(this.curTxTp);
            }

            this.curDocument = new DOCHeader();
            this.curDocument.TXTP = this.curTxTp.TxTp;
            this.curDocument.TillNo = this.curPOSTill.TILLNO;
            this.curDocument.Account = this.curDebtor.Account;
            this.curDocument.BRANCH = this.curBranch.Branch;
            this.curDocument.SourceBranch = this.curBranch.Branch;
            this.curDocument.DispatchBranch = "";
            this.curDocument.CO = this.curBranch.CO;
            this.curDocument.CashUpnumber = this.curPOSTill.CASHUPNO;
            // set dates
            try {
                // The accounting period is the date formatted with GENESIS.APFormat and parsed to
                // an int. The try keeps a format failure from aborting the document; the date
                // fields then keep their defaults.
                this.curDocument.AP = Utils.String2Int(GENESIS.APFormat.format(TODAY_DATE));
                this.curDocument.PaymentDate = GENESIS.dateFormat.format(TODAY_DATE);
                this.curDocument.TranDate = GENESIS.dateFormat.format(TODAY_DATE);
                this.curDocument.TranTime = GENESIS.timeFormat.format(TODAY_DATE);
            } catch (Exception e2) {
                e2.fillInStackTrace();
            }
            // An account with no VAT indicator is recorded with "I".
            final boolean isEmpty = this.curDebtor.VATIndicator.isEmpty();
            final DOCHeader curDocument = this.curDocument;
            if (isEmpty) {
                this.curDocument.VATIndicator = "I";
            } else {
                this.curDocument.VATIndicator = this.curDebtor.VATIndicator;
            }
            this.curDocument.Name = this.curDebtor.Name;
            this.curDocument.Address1 = this.curBranch.BRPostAddress1;
            this.curDocument.Address2 = this.curBranch.BRPostAddress2;
            this.curDocument.Address3 = this.curBranch.BRPostAddress3;
            this.curDocument.Address4 = this.curBranch.BRPostAddress4;
            this.curDocument.Contact = this.curDebtor.Contact;
            this.curDocument.Telephone = this.curDebtor.Telephone;
            this.curDocument.CellPhone = this.curDebtor.CellPhone;
            this.curDocument.Fax = this.curDebtor.Fax;
            this.curDocument.VATNumber = this.curDebtor.VATNumber;
            this.curDocument.SalesRep = this.curRep.RepCode;
            this.curDocument.WH = this.curWH.WH;
            this.curDocument.ScanUser = "";
            this.curDocument.ScanDate = "";
            this.curDocument.ScanTime = "";
            this.curDocument.Reference = "";
            this.curDocument.BaseRef = "";
            this.curDocument.BaseType = "";
            this.curDocument.Notes = "";
            this.curDocument.DeliveryMethod = "";
            this.curDocument.DeliveryDate = GENESIS.dateFormat.format(TODAY_DATE);
            this.curDocument.DeliveryAddress1 = this.curDebtor.BusAddress1;
            this.curDocument.DeliveryAddress2 = this.curDebtor.BusAddress2;
            this.curDocument.DeliveryAddress3 = this.curDebtor.BusAddress3;
            this.curDocument.DeliveryAddress4 = this.curDebtor.BusAddress4;
            this.curDocument.Dispatch = "N";
            this.curDocument.OnlineAccount = "N";
            // Details also become the dialog title, and DrCr here is set against the transaction
            // type's DrCr above.
            if (TXTP_CODE.equalsIgnoreCase("DEBPMR")) {
                curDocument.Details = "CUSTOMER PAYMENT REVERSAL";
                this.curDocument.DrCr = "D";
            } else {
                curDocument.Details = "CUSTOMER PAYMENT";
                this.curDocument.DrCr = "C";
            }
            this.curDocument.DTOMacID = Utils.getMAC_Address(this.curActivity);
            this.curDocument.DTOUser = this.TillUser;
            this.curDocument.DTOTime = GENESIS.timeFormat.format(TODAY_DATE);
            this.curDocument.DTODate = GENESIS.dateFormat.format(TODAY_DATE);
            // Payments carry no detail lines, so the line count and all the deposit, paid and term
            // figures start at zero.
            this.curDocument.DetailLines = 0;
            this.curDocument.CashUpnumber = this.curPOSTill.CASHUPNO;
            this.curDocument.CashUpdate = "";
            this.curDocument.CashUptime = "";
            this.curDocument.UField1 = "";
            this.curDocument.UField2 = "";
            this.curDocument.UField3 = "";
            this.curDocument.UField4 = "";
            this.curDocument.UnAllocated = "N";
            this.curDocument.ReturnInvoice = "";
            this.curDocument.Version = Utils.getMyVersion(this.curActivity);
            this.curDocument.Deposit = 0.0;
            this.curDocument.Paid = 0.0;
            this.curDocument.RefInv = "";
            this.curDocument.OrderBy = "";
            this.curDocument.PurchaseOrder = "";
            this.curDocument.TermDays = 0;
            this.curDocument.Status = "0";
            this.curDocument.PrintCount = 0;
            this.curDocument.SBO_TimeStamp = "";
            this.curDocument.EODDate = "";
            this.curDocument.SAPDocNo = "";
            this.curDocument.ServerStatus = "N";

            this.curDocument.InUse = "N";
            final GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_deb_payment);
            final TextView txtTitle = dialog.findViewById(R.id.title);
            final TextView txtMsg = dialog.findViewById(R.id.message);
            ((ImageButton) dialog.findViewById(R.id.btnClose)).setOnClickListener(view -> dialog.dismiss());
            final EditText txtAmount = dialog.findViewById(R.id.txtAmount);
            final Button button2 = dialog.findViewById(R.id.button);
            // The amount box starts at the current balance, so the cashier can settle the full
            // account by confirming; a balance of 1250.5 shows as that figure through
            // Utils.formatDecimal.
            txtAmount.setText(Utils.formatDecimal(CURRENT_BALANCE));
            // Confirm handler: restamps the date, time and device fields with a new Date, clears
            // PaymentDate, and copies the entered amount into every total. FinalTotal is TotalIncl
            // minus DocDiscount, which nothing here sets. With 250 entered and DocDiscount 0,
            // FinalTotal is 250, so PayDocument runs and the dialog closes; with 0 entered,
            // FinalTotal is 0 and the error shows while the dialog stays open.
            button2.setOnClickListener(view -> {
                final Date TODAY_DATE = new Date();
                DebtorPaymentActivity.this.curDocument.PaymentDate = "";
                DebtorPaymentActivity.this.curDocument.TranDate = GENESIS.dateFormat.format(TODAY_DATE);
                DebtorPaymentActivity.this.curDocument.TranTime = GENESIS.timeFormat.format(TODAY_DATE);
                DebtorPaymentActivity.this.curDocument.DTOMacID = Utils.getMAC_Address(DebtorPaymentActivity.this.curActivity);
                DebtorPaymentActivity.this.curDocument.DTOUser = DebtorPaymentActivity.this.TillUser;
                DebtorPaymentActivity.this.curDocument.DTODate = GENESIS.dateFormat.format(TODAY_DATE);
                DebtorPaymentActivity.this.curDocument.DTOTime = GENESIS.timeFormat.format(TODAY_DATE);
                // The text goes through String2Float and then Utils.sg_RoundTo with 2 before it
                // becomes TotalIncl.
                DebtorPaymentActivity.this.curDocument.TotalIncl = Utils.sg_RoundTo(Utils.String2Float(txtAmount.getText().toString()), 2);
                DebtorPaymentActivity.this.curDocument.TotalExcl = DebtorPaymentActivity.this.curDocument.TotalIncl;
                DebtorPaymentActivity.this.curDocument.Profit = DebtorPaymentActivity.this.curDocument.TotalIncl;
                DebtorPaymentActivity.this.curDocument.ManProfit = DebtorPaymentActivity.this.curDocument.TotalIncl;
                DebtorPaymentActivity.this.curDocument.FinalTotal = DebtorPaymentActivity.this.curDocument.TotalIncl - DebtorPaymentActivity.this.curDocument.DocDiscount;
                if (DebtorPaymentActivity.this.curDocument.FinalTotal > 0.0) {
                    DebtorPaymentActivity.this.PayDocument();
                    dialog.dismiss();
                } else {
                    DebtorPaymentActivity.this.dlg.ErrorDialog("Whoops, you can not pay ZERO Amount!");
                }
            });
            // Tapping the amount opens the on-screen number pad seeded with the current value. A
            // result with code "0" writes the value back and clicks the confirm button, so
            // accepting on the pad posts the payment straight away; any other code shows its
            // message.
            txtAmount.setOnClickListener(v -> {
                try {
                    Utils.OpenNumberKeyboard(DebtorPaymentActivity.this.curActivity, 18, txtAmount.getHint().toString(), false, Utils.String2Float(Objects.requireNonNull(txtAmount.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            final String code = Utils.Number_Map_String(results, 0);
                            final String error = Utils.Number_Map_String(results, 1);
                            final String value = Utils.Number_Map_String(results, 2);
                            if (code.equalsIgnoreCase("0")) {
                                txtAmount.setText(value);
                                button2.performClick();
                            } else {
                                DebtorPaymentActivity.this.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            Toast.makeText(DebtorPaymentActivity.this.curActivity, UserMessage.friendly(throwable,"open the payment screen"), Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e3) {
                    Toast.makeText(DebtorPaymentActivity.this.curActivity, UserMessage.friendly(e3,"open the payment screen"), Toast.LENGTH_LONG).show();
                }
            });
            // The dialog body shows the till, cashier, account and name so the cashier can check
            // them before posting.
            txtMsg.setText(Utils.fromHtml("Till No / Cashier: <b>" + this.curDocument.TillNo + " / " + this.curPOSTill.NAME + "</b><br>Account: <b>" + this.curDocument.Account + " [" + this.curDocument.Name + "]</b><br>"));
            txtMsg.setVisibility(View.VISIBLE);
            txtTitle.setText(Utils.fromHtml("<b>" + this.curDocument.Details + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            this.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Finishes the header on an IO thread and then hands it to the payment terminal. The document
     * number is generated only when DocNo is empty or starts with "-", and the header fields are
     * copied again from the current session objects. On the main thread a code "0" launches
     * PayTerminalActivity with every context object; its answer returns through launchActivity,
     * where a DOCHEADER result leads to SaveDocument.
     */
    private void PayDocument() {
        try {
            this.dlg.StatusView(true, "Preparing Payment...");
            Observable.fromCallable(() -> {
                final SparseArray<String> results = new SparseArray<>();
                try {
                    final String Version = Utils.getMyVersion(curActivity);
                    final Date TODAY_DATE = new Date();
                    if (curDocument.DocNo.isEmpty() || curDocument.DocNo.startsWith("-")) {
                        // An empty number from GenerateDocNo leaves DocNo unchanged rather than
                        // blanking it.
                        final String DocNo = myDB.GenerateDocNo(curDocument.CO, curDocument.BRANCH, TXTP_CODE, curDocument.TillNo, curDebtor.GroupCode, curDocument.Cash);
                        if (!DocNo.isEmpty()) {
                            curDocument.DocNo = DocNo;
                        }
                    }
                    // These fields are set again from the live session objects because they may
                    // have changed since DocDone built the header, for example after the debtor
                    // was reselected.
                    curDocument.TillNo = curPOSTill.TILLNO;
                    curDocument.Account = curDebtor.Account;
                    curDocument.CashUpnumber = curPOSTill.CASHUPNO;
                    curDocument.Version = Version;
                    curDocument.Name = curDebtor.Name;
                    curDocument.Address1 = curBranch.BRPostAddress1;
                    curDocument.Address2 = curBranch.BRPostAddress2;
                    curDocument.Address3 = curBranch.BRPostAddress3;
                    curDocument.Address4 = curBranch.BRPostAddress4;
                    curDocument.Contact = curDebtor.Contact;
                    curDocument.Telephone = curDebtor.Telephone;
                    curDocument.CellPhone = curDebtor.CellPhone;
                    curDocument.Fax = curDebtor.Fax;
                    curDocument.VATNumber = curDebtor.VATNumber;
                    curDocument.SalesRep = curRep.RepCode;
                    curDocument.WH = curWH.WH;
                    curDocument.DeliveryDate = GENESIS.dateFormat.format(TODAY_DATE);
                    curDocument.DeliveryAddress1 = curDebtor.BusAddress1;
                    curDocument.DeliveryAddress2 = curDebtor.BusAddress2;
                    curDocument.DeliveryAddress3 = curDebtor.BusAddress3;
                    curDocument.DeliveryAddress4 = curDebtor.BusAddress4;
                    curDocument.Deposit = 0;
                    curDocument.Paid = 0;
                    curDocument.Status = "0";
                    curDocument.ServerStatus = "N";
                    curDocument.InUse = "N";
                    curDocument.ServerDate = "";
                    curDocument.ServerTime = "";

                    results.put(0, "0");
                    results.put(1, "Payment document prepared");
                } catch (Exception e) {
                    // A failure while preparing does not reach onError; it becomes code E-0006
                    // with the exception message and is shown by onNext.
                    results.put(0, "E-0006");
                    results.put(1, "Failed to prepare payment: " + e.getMessage());
                }
                return results;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull SparseArray<String> results) {
                    DebtorPaymentActivity.this.dlg.StatusView(false, "");
                    try {
                        final String code = Utils.Number_Map_String(results, 0);
                        final String error = Utils.Number_Map_String(results, 1);

                        // An empty code and any code other than "0" both end in the error dialog
                        // showing key 1.
                        if (!code.isEmpty()) {
                            if (code.equalsIgnoreCase("0")) {
                                final Intent intent = new Intent(DebtorPaymentActivity.this.curActivity, PayTerminalActivity.class);
                                intent.putExtra("POSTILL", DebtorPaymentActivity.this.curPOSTill);
                                intent.putExtra("USERGROUP", DebtorPaymentActivity.this.curUserGroup);
                                intent.putExtra("USER", DebtorPaymentActivity.this.curUser);
                                intent.putExtra("ACCOUNT", DebtorPaymentActivity.this.curDebtor);
                                intent.putExtra("REP", DebtorPaymentActivity.this.curRep);
                                intent.putExtra("WH", DebtorPaymentActivity.this.curWH);
                                intent.putExtra("TXTP", DebtorPaymentActivity.this.curTxTp);
                                intent.putExtra("DOCUMENT", DebtorPaymentActivity.this.curDocument);
                                intent.putExtra("BRANCH", DebtorPaymentActivity.this.curBranch);
                                intent.putExtra("COMPANY", DebtorPaymentActivity.this.curCompany);
                                intent.putExtra("TILLUSER", DebtorPaymentActivity.this.TillUser);
                                // Launched through the shared launcher, so the terminal's result
                                // is handled by the launchActivity callback below and not in this
                                // method.
                                DebtorPaymentActivity.this.launchActivity.launch(intent);
                            } else {
                                DebtorPaymentActivity.this.dlg.ErrorDialog(error);
                            }
                        } else {
                            DebtorPaymentActivity.this.dlg.ErrorDialog(error);
                        }
                    } catch (Exception e) {
                        DebtorPaymentActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    DebtorPaymentActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Saves a document that came back from the payment terminal. On an IO thread it blanks a DocNo
     * that is empty or starts with "-", loads the temporary payments stored under the old number,
     * and calls SaveSale with empty line, serial, import and size lists. On failure, code other
     * than "0" or an exception, DocNo is put back to the old value. On the main thread a
     * successful save reloads the stored header and leads into PromptPrint.
     */
    private void SaveDocument(final @NonNull DOCHeader myDOC) {
        try {
            this.dlg.StatusView(true, "Saving Payment to Server...");
            Observable.fromCallable(() -> {
                SparseArray<String> results = new SparseArray<>();
                // The number is captured before it may be blanked, because the temporary payments
                // are filed under it and it is restored if the save fails.
                final String OLD_DOCNO = myDOC.DocNo;
                try {
                    final String Version = Utils.getMyVersion(curActivity);
                    if (myDOC.DocNo.isEmpty() || myDOC.DocNo.startsWith("-")) {
                        myDOC.DocNo = "";
                    }
                    myDOC.SourceBranch = myDOC.BRANCH;

                    // Payments are read with OLD_DOCNO, not myDOC.DocNo, since the latter may have
                    // just been set to "".
                    final List<TempPayments> tempPayments = DOCDB.getDOCPayments(myDOC.CO,myDOC.BRANCH,myDOC.TXTP,OLD_DOCNO);

                    results = docUtil.SaveSale(true, myDB, DOCDB, STKDB, ACCDB, curDebtor, myDOC, new ArrayList<TrolleyItem>(), tempPayments, new ArrayList<TempSerials>(), new ArrayList<TrolleyImports>(), new ArrayList<DOCSizes>(), curDebtor.GroupCode, 0L, "N", Version, session.USERCODE);

                    if (!Utils.Number_Map_String(results, 0).equalsIgnoreCase("0")) {
                        //update back to temp must be a problem
                        myDOC.DocNo = OLD_DOCNO;
                    }
                    //update balance if needed
                    curDEBBalance = ACCDB.GenerateDEBBalance(curDebtor.CO, curDebtor.Branch, curDebtor.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                } catch (Exception e) {
                    e.fillInStackTrace();
                    // Exceptions become code E-0006 with a friendly message, so onNext shows them
                    // as an error dialog.
                    results.put(0, "E-0006");
                    results.put(1, UserMessage.friendly(e));
                    //update back to temp must be error
                    myDOC.DocNo = OLD_DOCNO;
                }
                return results;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull SparseArray<String> results) {
                    DebtorPaymentActivity.this.dlg.StatusView(false, "");
                    try {
                        final String code = Utils.Number_Map_String(results, 0);
                        final String error = Utils.Number_Map_String(results, 1);
                        if (!code.isEmpty()) {
                            if (code.equalsIgnoreCase("0")) {
                                // The saved header is reloaded by the DocNo the document holds
                                // after SaveSale, so the slip shows stored totals such as
                                // TenderChange. A missing header makes the next line throw, and
                                // the catch shows the error.
                                DOCHeader mMDoc = DebtorPaymentActivity.this.DOCDB.getDOCHeader_DOCNO(myDOC.CO, myDOC.BRANCH, myDOC.TXTP, myDOC.DocNo);
                                // The balance is read for the accounting period of the saved
                                // document rather than for today.
                                DebtorPaymentActivity.this.curDEBBalance = ACCDB.getDEBBalance(curDebtor.CO, curDebtor.Branch, curDebtor.Account, mMDoc.AP);
                                final StringBuilder Message = new StringBuilder();
                                final StringBuilder speech_message = new StringBuilder();
                                // Change is added only when positive. For TenderChange 20.5 the
                                // on-screen message gets the amount through formatDecimal, and the
                                // spoken message gets it in words with the unit Rand.
                                if (mMDoc.TenderChange > 0) {
                                    Message.append("<h1>Change: ").append(Utils.formatDecimal(mMDoc.TenderChange)).append("</h1><br/>");
                                    speech_message.append("<h1>Change: ").append(Utils.getMoneyIntoWords(mMDoc.TenderChange, "Rand")).append("</h1><br/>");
                                }
                                // The closing text follows TXTP_CODE, so a screen opened for
                                // DEBPMR reports a reversal.
                                if (DebtorPaymentActivity.this.TXTP_CODE.equalsIgnoreCase("DEBPMR")) {
                                    Message.append("Reversal is done!");
                                } else {
                                    Message.append("Thanks For Paying Your Account!");
                                }

                                final List<DOCDetails> myDocDetails = DebtorPaymentActivity.this.DOCDB.getDOCDetails(myDOC.CO, myDOC.BRANCH, myDOC.TXTP, myDOC.DocNo);
                                final List<POSVoucher> myVouchers = DebtorPaymentActivity.this.DOCDB.getDocPOSVoucher(myDOC.CO, myDOC.BRANCH, myDOC.TXTP, myDOC.DocNo);
                                // PromptPrint only opens its dialog and returns, so RefreshMethod
                                // updates the balance and list behind the print dialog rather than
                                // after printing.
                                DebtorPaymentActivity.this.PromptPrint(Message.toString(), speech_message.toString(), mMDoc, myDocDetails, myVouchers);
                                DebtorPaymentActivity.this.RefreshMethod();
                            } else {
                                DebtorPaymentActivity.this.dlg.ErrorDialog(error);
                            }
                        } else {
                            DebtorPaymentActivity.this.dlg.ErrorDialog(error);
                        }
                    } catch (Exception e) {
                        DebtorPaymentActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    DebtorPaymentActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Loads or reloads the screen for the current debtor. Without a debtor it opens
     * SelectDebtorActivity and returns; without a rep it finishes with Status "1" and a message.
     * Otherwise it rebuilds the balance, sets the header, totals and open-to-buy figure, and fills
     * the list with the account's transactions. Any exception also finishes the screen, with
     * Status "1" and a friendly message.
     */
    protected void RefreshMethod() {
        try {
            if (this.curDebtor == null) {
                // Only the till and user group are passed; a DEBMASTER in the selector's result
                // sets curDebtor and calls this method again.
                final Intent myIntent = new Intent(this.curActivity, SelectDebtorActivity.class);
                myIntent.putExtra("POSTILL", this.curPOSTill);
                myIntent.putExtra("USERGROUP", this.curUserGroup);
                this.launchActivity.launch(myIntent);
                return;
            } else if (this.curRep == null) {
                //show error
                final Intent intent = new Intent();
                intent.putExtra("Status", "1");
                intent.putExtra("MSG", "Please Select Valid Rep.");
                // RESULT_OK is used even for this failure; the caller reads Status "1" and the MSG
                // text to tell it apart.
                this.setResult(Activity.RESULT_OK, intent);
                this.curActivity.finish();
            } else {
                this.curDEBBalance = ACCDB.GenerateDEBBalance(this.curDebtor.CO, this.curDebtor.Branch, this.curDebtor.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                if (this.curDEBBalance != null) {
                    // The current amount plus each aged bucket. DCurr 100, D030 50 and the others
                    // 0 give 150.
                    this.CURRENT_BALANCE = this.curDEBBalance.DCurr + this.curDEBBalance.D030 + this.curDEBBalance.D060 + this.curDEBBalance.D090 + this.curDEBBalance.D120 + this.curDEBBalance.D150 + this.curDEBBalance.D180 + this.curDEBBalance.DOver;
                }

                // Credit left is the limit minus the balance, floored at zero: a limit of 5000
                // with a balance of 3200 gives 1800, and a balance of 6000 gives -1000, which
                // shows as 0.
                double OPEN_TO_BUY = this.curDebtor.CreditLimit - this.CURRENT_BALANCE;
                if (OPEN_TO_BUY < 0) {
                    OPEN_TO_BUY = 0;
                }
                if (TXTP_CODE.equalsIgnoreCase("DEBPMR")) {
                    this.txtHeader.setText(Utils.fromHtml(this.curDebtor.Name + "'s Payment Reversal"));
                    btnDone.setText(Utils.fromHtml("Post Reversal"));
                }else{
                    this.txtHeader.setText(Utils.fromHtml(this.curDebtor.Name + "'s Payments"));
                    btnDone.setText(Utils.fromHtml("Post Payment"));
                }
                this.txtTotal.setText(Utils.format2Decimal(this.CURRENT_BALANCE));
                this.txtSubTotal.setText(Utils.fromHtml("Open to buy <strong>"+
                        Utils.format2Decimal(OPEN_TO_BUY)+"</strong> "));

                // Transactions are looked up by the profile's company and this debtor's account;
                // the list object is kept for the click handler to index by position.
                final List<DEBTxan> last_payments = ACCDB.searchDEBTxans(true, GENESIS.CurrentProfile.CO, this.curDebtor.Account, new String[]{}, "", 0, 0, 1, 10);
                final RecyclerDEBTxanAdapter adapter = new RecyclerDEBTxanAdapter(this.myDB, last_payments);
                this.listDoc.setAdapter(adapter);
                adapter.setOnClickListener(new RecyclerDEBTxanAdapter.ClickListener() {
                    @Override
                    public void onItemClick(final View v, final int position) {
                        // The adapter's position indexes the same list it was built from; rows
                        // that are null are ignored.
                        final DEBTxan curData = last_payments.get(position);
                        if (curData != null) {
                            try {
                                DebtorPaymentActivity.this.DocOptions(curData);
                            } catch (Exception e) {
                                DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        }
                    }

                    @Override
                    public void onDeleteClick(final View v, final int position) {
                    }

                    @Override
                    public void onEditClick(final View v, final int position) {
                    }

                    @Override
                    public boolean onItemLongClick(final View v, final int position) {
                        return false;
                    }

                    @Override
                    public void onOptionsClick(final View v, final int position) {
                    }
                });

                // An empty result switches to the empty view with its "No transactions found."
                // message.
                ShowRecords(!last_payments.isEmpty());
                this.dlg.StatusView(false, "");
            }
        } catch (Exception e1) {
            e1.fillInStackTrace();
            final Intent intent2 = new Intent();
            intent2.putExtra("Status", "1");
            intent2.putExtra("MSG", UserMessage.friendly(e1));
            this.setResult(Activity.RESULT_OK, intent2);
            this.curActivity.finish();
        }
        // Runs on the rep-missing, normal and failed paths; the select-debtor branch returns
        // before reaching it and leaves the overlay to launchActivity.
        this.dlg.StatusView(false, "");
    }

    /**
     * Opens the actions for a tapped transaction, but only when its type is DEBPMT or DEBPMX,
     * compared without regard to case; taps on other types do nothing. Re-Print appears only when
     * the document header is still in the local store, Reversal always appears, and the remaining
     * buttons are hidden.
     */
    protected void DocOptions(DEBTxan curData) {
        try {
            if (curData != null && curData.TxTp != null && Arrays.stream(new String[]{"DEBPMT", "DEBPMX"}).anyMatch(s -> s.equalsIgnoreCase(curData.TxTp))) {
                final GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
                dialog.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
                final TextView txtTitle = (TextView) dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
                ((ImageButton) dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose)).setOnClickListener(view -> dialog.dismiss());
                Button btn1 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn1);
                Button btn2 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn2);
                Button btn3 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn3);
                Button btn4 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn4);
                // The header may be absent locally, and then Re-Print stays hidden, so
                // PrintOptions_Document is never given a null document from here.
                DOCHeader curDoc = DOCDB.getDOCHeader_DOCNO(curData.CO, curData.Branch, curData.TxTp, curData.DocNo);

                if (curDoc != null) {
                    btn1.setVisibility(View.VISIBLE);
                }else{
                    btn1.setVisibility(View.GONE);
                }
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.GONE);
                btn4.setVisibility(View.GONE);

                btn1.setText(Utils.fromHtml("Re-Print"));
                btn2.setText(Utils.fromHtml("Reversal"));
                btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(DebtorPaymentActivity.this.curActivity, R.drawable.send_to_print_50), null, null);
                btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(DebtorPaymentActivity.this.curActivity, R.drawable.open_link_50), null, null);

                // Re-print keeps quiet on code "0" and shows an error for any other or empty code.
                // The actions dialog closes as soon as the print choices open.
                btn1.setOnClickListener(view -> {
                    PrintOptions_Document(curDoc, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            final String code = Utils.Number_Map_String(results, 0);
                            final String message = Utils.Number_Map_String(results, 1);
                            if (!code.isEmpty()) {
                                if (!code.equalsIgnoreCase("0")) {
                                    DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(message);
                                }
                            } else {
                                DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                        }
                    });
                    dialog.dismiss();
                });

                // The actions dialog closes whether or not ReversePayment throws; an exception is
                // reported through an error dialog.
                btn2.setOnClickListener(view -> {
                    try {
                        ReversePayment(curData);
                    } catch (ActivityNotFoundException anfe) {
                        DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog("Whoops, No Map Application Found");
                    } catch (Exception e) {
                        DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog("Whoops, failed to open location");
                        e.fillInStackTrace();
                    }
                    dialog.dismiss();
                });

                txtTitle.setText(Utils.fromHtml("<b>[" + curData.DocNo + "] " + curData.Details + "</b>"));
                dialog.show();
            }
        } catch (Exception e) {
            this.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Asks for confirmation and, on YES, posts a DEBPMR document for the transaction's amount.
     * Unlike a payment it does not visit the payment terminal: the transaction type is built in
     * memory, the number is generated, and SaveSale runs on the main thread with no payments or
     * lines. A successful save reloads the header, offers printing without detail lines or
     * vouchers, refreshes the screen and clears curDocument; a failed one shows the returned
     * message.
     */
    void ReversePayment(final @NonNull DEBTxan curTxan) {
        final GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
        dialog.setContentView(za.co.melsania.genesissystems.R.layout.dialog_query);
        final TextView txtTitle = (TextView) dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
        final TextView txtMsg = (TextView) dialog.findViewById(za.co.melsania.genesissystems.R.id.message);
        ((ImageButton) dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose)).setOnClickListener(view -> dialog.dismiss());
        final Button button2 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnYes);
        final Button button3 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnNo);
        button3.setOnClickListener(view -> dialog.dismiss());
        button2.setOnClickListener(view -> {
            try {
                dialog.dismiss();
                // Only its TxTp value is read below; this type is neither looked up in nor written
                // to the database.
                final SysTxTp reversalTxTp = new SysTxTp();
                reversalTxTp.TxTp = "DEBPMR";
                reversalTxTp.DrCr = "C";
                reversalTxTp.ModCode = "DEB";
                reversalTxTp.TxTpDesc = "CUSTOMER PAYMENT REVERSAL";
                reversalTxTp.ApplyTax = "Y";
                reversalTxTp.ALLOWDISCOUNT = "Y";
                reversalTxTp.AllowGL = "Y";
                reversalTxTp.TxTpType = "";

                this.curDocument = new DOCHeader();
                this.curDocument.TXTP = reversalTxTp.TxTp;
                this.curDocument.TillNo = this.curPOSTill.TILLNO;
                this.curDocument.Account = this.curDebtor.Account;
                this.curDocument.BRANCH = this.curBranch.Branch;
                this.curDocument.SourceBranch = this.curBranch.Branch;
                this.curDocument.DispatchBranch = "";
                this.curDocument.CO = this.curBranch.CO;
                this.curDocument.CashUpnumber = this.curPOSTill.CASHUPNO;
                // set dates
                try {
                    // As in DocDone, the accounting period and the first date stamps come from the
                    // screen's opening time held in TODAY_DATE.
                    this.curDocument.AP = Utils.String2Int(GENESIS.APFormat.format(TODAY_DATE));
                    this.curDocument.PaymentDate = GENESIS.dateFormat.format(TODAY_DATE);
                    this.curDocument.TranDate = GENESIS.dateFormat.format(TODAY_DATE);
                    this.curDocument.TranTime = GENESIS.timeFormat.format(TODAY_DATE);
                } catch (Exception e2) {
                    e2.fillInStackTrace();
                }
                final boolean isEmpty = this.curDebtor.VATIndicator.isEmpty();
                if (isEmpty) {
                    this.curDocument.VATIndicator = "I";
                } else {
                    this.curDocument.VATIndicator = this.curDebtor.VATIndicator;
                }
                this.curDocument.Name = this.curDebtor.Name;
                this.curDocument.Address1 = this.curBranch.BRPostAddress1;
                this.curDocument.Address2 = this.curBranch.BRPostAddress2;
                this.curDocument.Address3 = this.curBranch.BRPostAddress3;
                this.curDocument.Address4 = this.curBranch.BRPostAddress4;
                this.curDocument.Contact = this.curDebtor.Contact;
                this.curDocument.Telephone = this.curDebtor.Telephone;
                this.curDocument.CellPhone = this.curDebtor.CellPhone;
                this.curDocument.Fax = this.curDebtor.Fax;
                this.curDocument.VATNumber = this.curDebtor.VATNumber;
                this.curDocument.SalesRep = this.curRep.RepCode;
                this.curDocument.WH = this.curWH.WH;
                this.curDocument.ScanUser = "";
                this.curDocument.ScanDate = "";
                this.curDocument.ScanTime = "";
                this.curDocument.Reference = "";
                this.curDocument.BaseRef = "";
                this.curDocument.BaseType = "";
                this.curDocument.Notes = "";
                this.curDocument.DeliveryMethod = "";
                this.curDocument.DeliveryDate = GENESIS.dateFormat.format(TODAY_DATE);
                this.curDocument.DeliveryAddress1 = this.curDebtor.BusAddress1;
                this.curDocument.DeliveryAddress2 = this.curDebtor.BusAddress2;
                this.curDocument.DeliveryAddress3 = this.curDebtor.BusAddress3;
                this.curDocument.DeliveryAddress4 = this.curDebtor.BusAddress4;
                this.curDocument.Dispatch = "N";
                this.curDocument.OnlineAccount = "N";

                this.curDocument.Details = "CUSTOMER PAYMENT REVERSAL";
                // The header is a debit, the opposite of the C given to the payment header in
                // DocDone.
                this.curDocument.DrCr = "D";

                this.curDocument.DTOMacID = Utils.getMAC_Address(this.curActivity);
                this.curDocument.DTOUser = this.TillUser;
                this.curDocument.DTOTime = GENESIS.timeFormat.format(TODAY_DATE);
                this.curDocument.DTODate = GENESIS.dateFormat.format(TODAY_DATE);
                this.curDocument.DetailLines = 0;
                this.curDocument.CashUpnumber = this.curPOSTill.CASHUPNO;
                this.curDocument.CashUpdate = "";
                this.curDocument.CashUptime = "";
                this.curDocument.UField1 = "";
                this.curDocument.UField2 = "";
                this.curDocument.UField3 = "";
                this.curDocument.UField4 = "";
                this.curDocument.UnAllocated = "N";
                this.curDocument.ReturnInvoice = "";
                this.curDocument.Version = Utils.getMyVersion(this.curActivity);
                this.curDocument.Deposit = 0.0;
                this.curDocument.Paid = 0.0;
                this.curDocument.RefInv = "";
                this.curDocument.OrderBy = "";
                this.curDocument.PurchaseOrder = "";
                this.curDocument.TermDays = 0;
                this.curDocument.Status = "0";
                this.curDocument.PrintCount = 0;
                this.curDocument.SBO_TimeStamp = "";
                this.curDocument.EODDate = "";
                this.curDocument.SAPDocNo = "";
                this.curDocument.ServerStatus = "N";

                this.curDocument.InUse = "N";

                // The date and device stamps are set a second time from TODAY_DATE just before the
                // amount is taken.
                this.curDocument.PaymentDate = "";
                this.curDocument.TranDate = GENESIS.dateFormat.format(TODAY_DATE);
                this.curDocument.TranTime = GENESIS.timeFormat.format(TODAY_DATE);
                this.curDocument.DTOMacID = Utils.getMAC_Address(this.curActivity);
                this.curDocument.DTOUser = this.TillUser;
                this.curDocument.DTODate = GENESIS.dateFormat.format(TODAY_DATE);
                this.curDocument.DTOTime = GENESIS.timeFormat.format(TODAY_DATE);
                // The amount reversed is the transaction's Amount. With Amount 300 and DocDiscount
                // 0, FinalTotal is 300 and the save goes ahead; a zero or negative Amount reaches
                // the error at the end.
                this.curDocument.TotalIncl = curTxan.Amount;
                this.curDocument.TotalExcl = this.curDocument.TotalIncl;
                this.curDocument.Profit = this.curDocument.TotalIncl;
                this.curDocument.ManProfit = this.curDocument.TotalIncl;
                this.curDocument.FinalTotal = this.curDocument.TotalIncl - this.curDocument.DocDiscount;
                if (this.curDocument.FinalTotal > 0.0) {
                    // A new Date shadows the field, so the delivery date below uses the moment of
                    // confirmation.
                    final Date TODAY_DATE = new Date();
                    if (this.curDocument.DocNo.isEmpty() || this.curDocument.DocNo.startsWith("-")) {
                        final String DocNo = myDB.GenerateDocNo(this.curDocument.CO, this.curDocument.BRANCH, this.curDocument.TXTP, this.curDocument.TillNo, curDebtor.GroupCode, this.curDocument.Cash);
                        if (!DocNo.isEmpty()) {
                            this.curDocument.DocNo = DocNo;
                        }
                    }
                    this.curDocument.TillNo = curPOSTill.TILLNO;
                    this.curDocument.Account = curDebtor.Account;
                    this.curDocument.CashUpnumber = curPOSTill.CASHUPNO;
                    // The version here comes from GENESIS.APP_VERSION, while DocDone and
                    // PayDocument use Utils.getMyVersion.
                    this.curDocument.Version = GENESIS.APP_VERSION;
                    this.curDocument.Name = curDebtor.Name;
                    this.curDocument.Address1 = curBranch.BRPostAddress1;
                    this.curDocument.Address2 = curBranch.BRPostAddress2;
                    this.curDocument.Address3 = curBranch.BRPostAddress3;
                    this.curDocument.Address4 = curBranch.BRPostAddress4;
                    this.curDocument.Contact = curDebtor.Contact;
                    this.curDocument.Telephone = curDebtor.Telephone;
                    this.curDocument.CellPhone = curDebtor.CellPhone;
                    this.curDocument.Fax = curDebtor.Fax;
                    this.curDocument.VATNumber = curDebtor.VATNumber;
                    this.curDocument.SalesRep = curRep.RepCode;
                    this.curDocument.WH = curWH.WH;
                    this.curDocument.DeliveryDate = GENESIS.dateFormat.format(TODAY_DATE);
                    this.curDocument.DeliveryAddress1 = curDebtor.BusAddress1;
                    this.curDocument.DeliveryAddress2 = curDebtor.BusAddress2;
                    this.curDocument.DeliveryAddress3 = curDebtor.BusAddress3;
                    this.curDocument.DeliveryAddress4 = curDebtor.BusAddress4;
                    this.curDocument.Deposit = 0;
                    this.curDocument.Paid = 0;
                    this.curDocument.Status = "0";
                    this.curDocument.ServerStatus = "N";
                    this.curDocument.InUse = "N";
                    this.curDocument.ServerDate = "";
                    this.curDocument.ServerTime = "";

                    this.curDocument.SourceBranch = this.curDocument.BRANCH;
                    // Runs on the calling main thread, unlike SaveDocument, which saves on an IO
                    // thread.
                    final SparseArray<String> results = docUtil.SaveSale(true, myDB, this.DOCDB, this.STKDB, this.ACCDB, curDebtor, this.curDocument, new ArrayList<TrolleyItem>(), new ArrayList<TempPayments>(), new ArrayList<TempSerials>(), new ArrayList<TrolleyImports>(), new ArrayList<DOCSizes>(), curDebtor.GroupCode, 0, "N", GENESIS.APP_VERSION, session.USERCODE);
                    // Rebuilt before the result is checked, so the balance is current on both the
                    // success and the failure path.
                    this.curDEBBalance = this.ACCDB.GenerateDEBBalance(curDebtor.CO, curDebtor.Branch, curDebtor.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                    final String code = Utils.Number_Map_String(results, 0);
                    final String error = Utils.Number_Map_String(results, 1);
                    if (!code.isEmpty()) {
                        if (code.equalsIgnoreCase("0")) {
                            // The stored header supplies TenderChange for the message and AP for
                            // the balance lookup.
                            final DOCHeader mMDoc = DebtorPaymentActivity.this.DOCDB.getDOCHeader_DOCNO(this.curDocument.CO, this.curDocument.BRANCH, this.curDocument.TXTP, this.curDocument.DocNo);
                            this.curDEBBalance = this.ACCDB.getDEBBalance(curDebtor.CO, curDebtor.Branch, curDebtor.Account, mMDoc.AP);

                            final StringBuilder Message = new StringBuilder();
                            final StringBuilder speech_message = new StringBuilder();
                            if (mMDoc.TenderChange > 0) {
                                Message.append("<h1>Change: ").append(Utils.formatDecimal(mMDoc.TenderChange)).append("</h1><br/>");
                                speech_message.append("<h1>Change: ").append(Utils.getMoneyIntoWords(mMDoc.TenderChange, "Rand")).append("</h1><br/>");
                            }

                            Message.append("Reversal is done!");
                            final List<DOCDetails> myDocDetails = new ArrayList<>();
                            final List<POSVoucher> myVouchers = new ArrayList<>();
                            // Empty detail and voucher lists mean any slip printed here carries
                            // the header only.
                            DebtorPaymentActivity.this.PromptPrint(Message.toString(), speech_message.toString(), mMDoc, myDocDetails, myVouchers);
                            DebtorPaymentActivity.this.RefreshMethod();
                            // The return skips the error call below; a non-"0" code falls through
                            // to show its message.
                            this.curDocument = null;
                            return ;
                        }
                        DebtorPaymentActivity.this.dlg.ErrorDialog(error);
                    } else {
                        DebtorPaymentActivity.this.dlg.ErrorDialog(error);
                    }
                } else {
                    DebtorPaymentActivity.this.dlg.ErrorDialog("Whoops, you can not pay ZERO Amount!");
                }
            } catch (Exception ex) {
                // Any exception in the confirm handler is shown as a toast with its raw message,
                // not through the friendly wrapper.
                Toast.makeText(this.curActivity, ("Error: " + ex.getMessage()), Toast.LENGTH_LONG).show();
            }
        });
        button3.setText("[NO]");
        button2.setText("[YES]");
        txtTitle.setText(Utils.fromHtml("Reversal!"));
        txtMsg.setText(Utils.fromHtml("Are You Sure You Want To Do Reversal of the Transaction: <b>[" + curTxan.DocNo + "] " + curTxan.Details + "</b>?"));
        dialog.show();
    }

    /**
     * Output choices for reprinting an existing document. Slip prints the header without detail
     * lines or vouchers; PDF loads rep, branch, till, debtor and details on an IO thread and opens
     * the file; eMail and WhatsApp hand over to their dialogs. WhatsApp is shown only when
     * parameter 197 is Y, and the fifth button is hidden. Results and errors go to the listener;
     * the close button only dismisses, without calling it.
     */
    protected void PrintOptions_Document(final DOCHeader myDOC,final ActionListenerCallback listener) {
        try {
            final GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
            final TextView txtTitle = (TextView) dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            ((ImageButton) dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose)).setOnClickListener(view -> dialog.dismiss());
            final Button btn1 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            final Button btn2 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            final Button btn3 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            final Button btn4 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn4);
            final Button btn5 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn5);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn5.setVisibility(View.GONE);
            btn3.setVisibility(View.VISIBLE);
            if (Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y")) {
                btn4.setVisibility(View.VISIBLE);
            } else {
                btn4.setVisibility(View.GONE);
            }
            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(this.curActivity, za.co.melsania.genesissystems.R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(this.curActivity, za.co.melsania.genesissystems.R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(this.curActivity, za.co.melsania.genesissystems.R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(this.curActivity, za.co.melsania.genesissystems.R.drawable.whatsapp_50), null, null);
            btn1.setOnClickListener(view -> {
                // Empty lists are passed, so the reprinted slip is built from the header alone.
                DebtorPaymentActivity.this.PrintingSale(myDOC, new ArrayList<>(), new ArrayList<>(), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        listener.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        listener.onActionError(throwable);
                    }
                });
                dialog.dismiss();
            });
            btn2.setOnClickListener(view -> {
                dialog.dismiss();
                DebtorPaymentActivity.this.curActivity.dlg.StatusView(true, "Generating file...");
                // Failures inside the callable are logged and turned into null instead of being
                // thrown.
                Observable.fromCallable(() -> {
                    try {
                        final SysSalesRep MysalesRep = myDB.getSalesRep(myDOC.CO, myDOC.BRANCH, myDOC.SalesRep);
                        final SysBranch MyBranch = myDB.getSysBranch(myDOC.CO, myDOC.SourceBranch);
                        final POSTillMaster MyTill = myDB.getPOSTillMaster(myDOC.CO, myDOC.BRANCH, myDOC.TillNo);
                        final DEBMaster MyDebtor = ACCDB.getDEBMaster(myDOC.CO, myDOC.BRANCH, myDOC.Account, myDOC.AP, "");
                        final List<DOCDetails> myDocDetails = DOCDB.getDOCDetails(myDOC.CO, myDOC.BRANCH, myDOC.TXTP, myDOC.DocNo);
                        return PrintUtil.GenerateDocheader_PDF(DebtorPaymentActivity.this.curActivity, MyBranch, "", MyTill, MyDebtor, MysalesRep, myDOC, myDocDetails);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull File pdfFile) {
                        DebtorPaymentActivity.this.curActivity.dlg.StatusView(false, "");
                        try {
                            // A file is opened in the viewer and reported as "0"/"Done"; without
                            // one the listener gets code X and a retry message.
                            if (pdfFile != null) {
                                Utils.OpenPDF(DebtorPaymentActivity.this.curActivity, pdfFile);
                                SparseArray<String> results = new SparseArray<>();
                                results.put(0, "0");
                                results.put(1, "Done");
                                listener.onActionComplete(results);
                            } else {
                                SparseArray<String> results = new SparseArray<>();
                                results.put(0, "X");
                                results.put(1, "Whoops, the file could not be created. Please try again.");
                                listener.onActionComplete(results);
                            }
                        } catch (Exception e) {
                            listener.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The overlay is hidden before the error is passed on, so a failed PDF
                        // does not leave the spinner up.
                        DebtorPaymentActivity.this.curActivity.dlg.StatusView(false, "");
                        listener.onActionError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            });
            btn3.setOnClickListener(view -> {
                dialog.dismiss();
                Email_Document(myDOC, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        listener.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        listener.onActionError(throwable);
                    }
                });
            });
            btn4.setOnClickListener(view -> {
                dialog.dismiss();
                WhatsApp_Document(myDOC, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        listener.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        listener.onActionError(throwable);
                    }
                });
            });

            // The title names the document as type/number, for example DEBPMT/123.
            txtTitle.setText(Utils.fromHtml("Print <b>#" + myDOC.TXTP + "/" + myDOC.DocNo + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            listener.onActionError(ex);
        }
    }

    /**
     * Lifecycle entry point. The order matters: curActivity and session must exist before DB_INI,
     * the databases before SetupSecondaryDisplay reads its display setting, and loadMain_Controls
     * comes last because it starts the background load whose result drives the UI. Any exception
     * is shown in an error dialog and the screen stays open.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_debtor_payment);

        try {
            Binding();

            this.curActivity = this;
            this.session = new LOCAL_SESSION(this);
            this.DB_INI();

            this.sDB = SQLliteDB.getInstance(this.curActivity);
            this.myDB = hubDB.getInstance(this.curActivity);
            this.STKDB = stockDB.getInstance(this.curActivity);
            this.DOCDB = documentDB.getInstance(this.curActivity);
            this.ACCDB = accountDB.getInstance(this.curActivity);
            this.docUtil = new DocumentUtil();
            this.thirdPartyUtil = new ThirdPartyUtil(this.curActivity);

            myPrinter = new MyPrinter(this.curActivity);
            // System setting 904 must be Y for the customer display to be used.
            this.activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            this.SetupSecondaryDisplay();
            this.loadEmpty_Controls();
            this.loadHeader_Controls();
            this.loadMain_Controls();
        } catch (Exception e) {
            this.dlg.ErrorDialog(UserMessage.friendly(e));
            e.fillInStackTrace();
        }
    }

    /**
     * Back goes through Out, which finishes without setting a result.
     */
    @Override
    public void onBackPressed() {
        this.Out();
    }

    /**
     * Disposing the subscriptions first keeps pending callbacks from reaching closed databases or
     * dead views. The closes share one try, so an exception skips the rest of that block; the
     * third-party helper and the printer have their own blocks and are still released. When the
     * secondary screen is off, displayManager is null and the unregister call lands in the catch,
     * but as the last step it skips nothing.
     */
    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();

        try {
            this.myDB.close();
            this.sDB.close();
            this.STKDB.close();
            this.ACCDB.close();
            this.DOCDB.close();
            if (this.presentation != null) {
                this.presentation.dismiss();
            }
            this.displayManager.unregisterDisplayListener(this.displayListener);
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        try {
            if (this.thirdPartyUtil != null) {
                this.thirdPartyUtil.Release();
            }
        } catch (Exception e2) {
            e2.fillInStackTrace();
        }

        try {
            if (this.myPrinter != null) {
                this.myPrinter.closeAll();
            }
        } catch (Exception e3) {
            e3.fillInStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // onResume also runs straight after onCreate, so the helper made there is released and
        // replaced at once.
        super.onResume();
        // Recreated on every resume. The previous helper is released first.
        try {
            if (this.thirdPartyUtil != null) {
                this.thirdPartyUtil.Release();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        this.thirdPartyUtil = new ThirdPartyUtil(this.curActivity);
        updateDisplays();
        Utils.ForceGC();
    }

    /**
     * Loads the session objects on an IO thread while a status overlay shows progress. It fails
     * straight away when the session has no user code; otherwise it fills only the fields that are
     * still null, from GENESIS.CurrentProfile and the session. On code "0" the main thread calls
     * RefreshMethod; on another code the error dialog, once closed, finishes the screen with
     * Status "1" and an empty DEBMaster.
     */
    private void SetupPage() {
        dlg.StatusView(true, "Loading Debtor Payment Screen...");

        Observable.fromCallable(() -> {
            final SparseArray<String> results = new SparseArray<>();
            try {
                if (session.USERCODE.isEmpty()) {
                    results.put(0, "E-0006");
                    results.put(1, "User session not found. Please log in again.");
                } else {
                    // Cleared on each load, so PrintLoop skips the cut-the-receipt prompt unless
                    // something sets it again.
                    this.ASK_TO_CUT_SLIP = false;
                    if (this.curPOSTill == null) {
                        dlg.publishStatus("Getting Till Master...");
                        this.curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                    }

                    if (this.curUserGroup == null) {
                        dlg.publishStatus("Getting User Group...");
                        this.curUserGroup = this.myDB.getSysUserGroup(GENESIS.CurrentProfile.CO, session.USERGROUP);
                    }

                    if (this.curUser == null) {
                        dlg.publishStatus("Getting User...");
                        this.curUser = this.myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.USERCODE);
                    }

                    if (this.TillUser == null || this.TillUser.isEmpty()) {
                        this.TillUser = session.USERCODE;
                        // Short user codes get the till number appended; with no till loaded, the
                        // code is used as it is.
                        if (this.curPOSTill != null && this.TillUser.length() < 2) {
                            this.TillUser += this.curPOSTill.TILLNO;
                        }
                    }

                    if (this.curBranch == null) {
                        dlg.publishStatus("Getting Branch...");
                        this.curBranch = this.myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                    }


                    if (this.curCompany == null) {
                        dlg.publishStatus("Getting Company...");
                        this.curCompany = this.myDB.getSysCompany(GENESIS.CurrentProfile.CO);
                    }

                    if (this.curRep == null) {
                        dlg.publishStatus("Getting Sales Rep...");
                        // Needs curUser; a null user makes this throw, and the load fails with
                        // E-0006.
                        this.curRep = this.myDB.getSalesRep(GENESIS.CurrentProfile.CO, session.BRANCH, this.curUser.DEFSALESREP);
                        if (this.curRep == null) {
                            // If the rep is not stored locally, the server connection is asked
                            // next; if that also finds none, a minimal local rep is created below.
                            this.curRep = GENESIS.connection.GetSaleRep(this.myDB, this.curUser.DEFSALESREP);
                        }
                        if (this.curRep == null) {
                            //just set a local rep
                            this.curRep = new SysSalesRep();
                            this.curRep.CO = GENESIS.CurrentProfile.CO;
                            this.curRep.Branch = GENESIS.CurrentProfile.BRANCH;
                            this.curRep.RepCode = this.curUser.DEFSALESREP;

                            // Storing the created rep means the next load finds it locally.
                            this.myDB.updateSalesRep(this.curRep);
                        }
                    }

                    if (this.curWH == null) {
                        dlg.publishStatus("Getting Warehouse...");
                        String DefaultWH = "";
                        if (this.curUser != null) {
                            DefaultWH = this.curUser.DEFWH;
                        }
                        // Warehouse choice order: the user's default warehouse, then entry 1 of
                        // the branch parameters, and if no row exists for that code a new
                        // warehouse record with it is stored.
                        if (DefaultWH.isEmpty()) {
                            DefaultWH = Utils.Number_Map_String(GENESIS.BR_Param, 1);

                        }
                        this.curWH = this.myDB.getSysWH(GENESIS.CurrentProfile.CO, session.BRANCH, DefaultWH);
                        if (this.curWH == null) {
                            this.curWH = new SYSWH();
                            this.curWH.CO = GENESIS.CurrentProfile.CO;
                            this.curWH.Branch = GENESIS.CurrentProfile.BRANCH;
                            this.curWH.WH = DefaultWH;

                            this.myDB.updateSysWH(this.curWH);
                        }
                    }

                    results.put(0, "0");
                    results.put(1, "Screen loaded successfully");
                }
            } catch (Exception e) {
                // The failure is returned as E-0006, so onNext shows it and the close handler ends
                // the screen.
                e.fillInStackTrace();
                results.put(0, "E-0006");
                results.put(1, "Failed to load payment screen: " + e.getMessage());
            }
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SparseArray<String> results) {
                DebtorPaymentActivity.this.dlg.StatusView(false, "");
                try {
                    final String code = Utils.Number_Map_String(results, 0);
                    if (!code.isEmpty()) {
                        if (code.equalsIgnoreCase("0")) {
                            DebtorPaymentActivity.this.RefreshMethod();
                        } else {
                            // Closing this error finishes the screen, since it cannot work without
                            // the loaded objects.
                            final String error = Utils.Number_Map_String(results, 1);
                            DebtorPaymentActivity.this.dlg.ErrorDialog(error, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    final Intent intent = new Intent();
                                    intent.putExtra("Status", "1");
                                    intent.putExtra("DEBMASTER", new DEBMaster());
                                    DebtorPaymentActivity.this.curActivity.setResult(Activity.RESULT_OK, intent);
                                    DebtorPaymentActivity.this.curActivity.finish();
                                }

                                @Override
                                public void onError(Throwable throwable) {

                                }
                            });
                        }
                    } else {
                        final String error = Utils.Number_Map_String(results, 1);
                        DebtorPaymentActivity.this.dlg.ErrorDialog(error);
                    }
                } catch (Exception e) {
                    DebtorPaymentActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                DebtorPaymentActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, which
     * registerForActivityResult requires. It handles results from both SelectDebtorActivity and
     * PayTerminalActivity. Only RESULT_OK results with extras are examined; the Status value,
     * lower-cased, selects the action, and MSG overrides Message when both are present. After any
     * result the overlay is hidden, and the screen closes if there is still no debtor.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // refresh session here
            DebtorPaymentActivity.this.session = new LOCAL_SESSION(DebtorPaymentActivity.this.curActivity);
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                // The session is rebuilt because the child screen may have changed the stored
                // session values.
                DebtorPaymentActivity.this.session = new LOCAL_SESSION(DebtorPaymentActivity.this.curActivity);
                Bundle bundle = null;
                if (data != null) {
                    bundle = data.getExtras();
                }

                if (bundle != null) {
                    String MSG_CODE = "";
                    String MSG = "";
                    if (bundle.containsKey("Status")) {
                        MSG_CODE = bundle.getString("Status");
                    }

                    if (bundle.containsKey("Message")) {
                        MSG = bundle.getString("Message");
                    }

                    if (bundle.containsKey("MSG")) {
                        MSG = bundle.getString("MSG");
                    }

                    // A missing Status leaves MSG_CODE as "" and falls to the default case, which
                    // does nothing.
                    switch (Objects.requireNonNull(MSG_CODE).toLowerCase()) {
                        case "0":
                            if (!Objects.requireNonNull(MSG).isEmpty()) {
                                DebtorPaymentActivity.this.dlg.SuccessDialog(MSG);
                            }

                            // A chosen debtor replaces the current one and reloads the screen for
                            // it.
                            if (bundle.containsKey("DEBMASTER")) {
                                DebtorPaymentActivity.this.curDebtor = (DEBMaster) bundle.get("DEBMASTER");
                                DebtorPaymentActivity.this.RefreshMethod();
                            }
                            // The payment terminal returns the finished header with CODE and
                            // DOCHEADER; only then is it saved.
                            if (bundle.containsKey("CODE") && bundle.containsKey("DOCHEADER")) {
                                DebtorPaymentActivity.this.curDocument = (DOCHeader) bundle.get("DOCHEADER");
                                if (DebtorPaymentActivity.this.curDocument != null) {
                                    //save to server in task
                                    DebtorPaymentActivity.this.SaveDocument(DebtorPaymentActivity.this.curDocument);
                                }
                            }
                            break;
                        case "1":
                            if (!Objects.requireNonNull(MSG).isEmpty()) {
                                DebtorPaymentActivity.this.dlg.ErrorDialog(MSG);
                            }
                            break;
                        // Refreshes the balance and then opens the amount dialog again for a
                        // further payment.
                        case "done":
                            // refresh current amount
                            DebtorPaymentActivity.this.RefreshMethod();
                            //prompt user next sale
                            DebtorPaymentActivity.this.DocDone();
                            break;
                        case "x":
                            DebtorPaymentActivity.this.curActivity.finish();
                            break;
                        // Passes Status "0" and the message up to this screen's caller and closes.
                        case "x-1":
                            final Intent intent = new Intent();
                            intent.putExtra("Status", "0");
                            intent.putExtra("MSG", MSG);
                            DebtorPaymentActivity.this.setResult(Activity.RESULT_OK, intent);
                            DebtorPaymentActivity.this.curActivity.finish();
                            break;
                        case "xx":
                            //need to reset
                            DebtorPaymentActivity.this.DB_INI();
                            break;
                        // Shows the message, then reloads so the new balance and transaction
                        // appear.
                        case "paid":
                            if (!Objects.requireNonNull(MSG).isEmpty()) {
                                DebtorPaymentActivity.this.dlg.SuccessDialog(MSG);
                            }
                            //refresh page payment received
                            DebtorPaymentActivity.this.RefreshMethod();

                            break;
                        default:
                            break;
                    }
                }
            }
            DebtorPaymentActivity.this.dlg.StatusView(false, "");
            if (DebtorPaymentActivity.this.curDebtor == null) {
                DebtorPaymentActivity.this.Out();
            }
        }
    });

    /**
     * Decides how the receipt is produced and always ends in EndSale. With system setting 911 not
     * Y it goes straight to PrintOptions; otherwise it asks Slip, No or Other. No and Slip both
     * open the cash drawer, Slip with an extra true flag, and Other opens PrintOptions. Every
     * branch, including errors and the close button, calls EndSale with complete equal to
     * TenderChange > 0, so the success dialog appears only when change is due.
     */
    void PromptPrint(final String Message, final String speech_message,final @NonNull DOCHeader myDOC,final List<DOCDetails> myDocDetails,final List<POSVoucher> myVouchers) {
        try {
            this.mySlips.clear();
            if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 911).equalsIgnoreCase("Y")) {
                // Closing PrintOptions reports code X with "Cancelled", so the cashier sees that
                // text as an error and EndSale runs when it is closed.
                this.PrintOptions(myDOC, myDocDetails, myVouchers, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        final String code = Utils.Number_Map_String(results, 0);
                        final String error = Utils.Number_Map_String(results, 1);
                        if (!code.isEmpty()) {
                            if (code.equalsIgnoreCase("0")) {
                                // Only code "0" goes to EndSale without an error dialog in
                                // between.
                                DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                            } else {
                                DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(error, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                    }
                                });
                            }
                        } else {
                            DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(error, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                }
                            });
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        // A null throwable skips the dialog and ends the sale at once.
                        if (throwable != null) {
                            DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable), new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                }
                            });
                        } else {
                            DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                        }
                    }
                });
            } else {
                final GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_query);
                final TextView txtTitle = (TextView) dialog.findViewById(R.id.title);
                final TextView txtMsg = (TextView) dialog.findViewById(R.id.message);
                ((ImageButton) dialog.findViewById(R.id.btnClose)).setOnClickListener(view -> {
                    dialog.dismiss();
                    DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                });
                final Button button = dialog.findViewById(R.id.btnYes);
                final Button button2 = dialog.findViewById(R.id.btnNo);
                final Button button3 = dialog.findViewById(R.id.btnMore);
                button2.setOnClickListener(view -> {
                    dialog.dismiss();
                    // Declining the print still opens the drawer before the sale ends.
                    TILL_UTIL.OpenDrawer_ACTION(DebtorPaymentActivity.this.curActivity, myPrinter);
                    DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                });
                button.setOnClickListener(view -> {
                    try {
                        // The drawer is opened before the slip is built, and the sale ends
                        // whatever the printing result.
                        TILL_UTIL.OpenDrawer_ACTION(DebtorPaymentActivity.this.curActivity, myPrinter, true);
                        DebtorPaymentActivity.this.PrintingSale(myDOC, myDocDetails, myVouchers, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results) {
                                DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                            }

                            @Override
                            public void onActionError(Throwable throwable) {
                                DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                            }
                        });
                    } catch (Exception e) {
                        DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                    }
                    // The dialog is dismissed after PrintingSale has been started, which only
                    // queues background work, so the printing continues after the dialog has gone.
                    dialog.dismiss();
                });
                button3.setOnClickListener(view -> {
                    try {
                        DebtorPaymentActivity.this.PrintOptions(myDOC, myDocDetails, myVouchers, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results) {
                                final String code = Utils.Number_Map_String(results, 0);
                                final String error = Utils.Number_Map_String(results, 1);
                                if (!code.isEmpty()) {
                                    if (code.equalsIgnoreCase("0")) {
                                        DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                    } else {
                                        DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(error, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                            }
                                        });
                                    }
                                } else {
                                    DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(error, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onActionError(Throwable throwable) {
                                if (throwable != null) {
                                    DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable), new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                        }
                                    });
                                } else {
                                    DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                                }
                            }
                        });
                    } catch (Exception e2) {
                        // A failure to open the options still ends the sale, after a toast.
                        Toast.makeText(DebtorPaymentActivity.this.curActivity, UserMessage.friendly(e2), Toast.LENGTH_LONG).show();
                        DebtorPaymentActivity.this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
                    }
                    dialog.dismiss();
                });
                button2.setText(getString(R.string.no));
                button.setText(getString(R.string.slip));
                button3.setText(getString(R.string.other));
                button3.setVisibility(View.VISIBLE);

                button2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(this.curActivity, R.drawable.no_print_32), null, null);
                button.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(this.curActivity, R.drawable.print_32), null, null);
                button3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(this.curActivity, R.drawable.view_more_30), null, null);

                txtTitle.setText(Utils.fromHtml("Receipt"));
                txtMsg.setText(Utils.fromHtml("Do you want receipt <strong>Print-Out</strong>?"));
                dialog.show();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            this.EndSale(myDOC.TenderChange > 0, Message, speech_message);
        }
    }

    /**
     * Builds slip text on an IO thread and hands it to PrintLoop. When system setting 956 is Y it
     * first fetches the company logo; it then adds two copies of the sale slip and one slip per
     * voucher to mySlips. It also overwrites the shared curBranch with the document's source
     * branch, which DocDone and ReversePayment read next time. A non-"0" build result goes
     * straight to the listener; on onError, PrintLoop still prints whatever was added before the
     * failure.
     */
    private void PrintingSale(final @NonNull DOCHeader myDOC, final List<DOCDetails> myDocDetails, final List<POSVoucher> myVouchers, @NonNull final ActionListenerCallback listener) {
        try {
            this.curActivity.dlg.StatusFullView(true, "Printing The Slip...");
            this.mySlips.clear();

            if (myPrinter == null) {
                myPrinter = new MyPrinter(this.curActivity);
            }
            Observable.fromCallable(() -> {
                final SparseArray<String> results = new SparseArray<>();
                try {
                    //prep logo here; a failed logo download does not stop the printing
                    Bitmap company_logo = null;
                    try {
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                            // The logo is requested from the server URL with the app id, a height
                            // of 100, and the profile's server code, company and branch.
                            String initial_url = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                            String my_image_url = initial_url + ("&client=" + GENESIS.CurrentProfile.ServerCode) + ("&co=" + GENESIS.CurrentProfile.CO) + ("&branch=" + GENESIS.CurrentProfile.BRANCH);
                            company_logo = Utils.getBitmapFromURL(my_image_url);
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    //get the slips
                    if (myDOC != null) {
                        this.curBranch = this.myDB.getSysBranch(myDOC.CO, myDOC.SourceBranch);
                        // Two copies, keyed by type, number and copy index: document DEBPMT 123
                        // gives keys DEBPMT123_0 and DEBPMT123_1.
                        for (int i = 0; i < 2; i++) {
                            StringBuilder Slip = PrintUtil.Sale_Slip(this.myDB, this.ACCDB, this.STKDB, company_logo, "N", myDOC, myDocDetails, this.curPOSTill, this.curBranch, this.curDebtor, this.curDEBBalance, myPrinter.SLIP_PRINTER.COM_TYPE);
                            mySlips.put(myDOC.TXTP + myDOC.DocNo + "_" + i, Slip);
                        }

                        if (!myVouchers.isEmpty()) {
                            for (POSVoucher myVoucher : myVouchers) {
                                //voucher slip
                                StringBuilder voucherSlip = PrintUtil.Voucher_Slip(company_logo, myVoucher);
                                // Voucher keys include the voucher number, so each voucher gets
                                // its own job and vouchers on the same document do not overwrite
                                // one another.
                                mySlips.put("VOUCHER_" + myDOC.TXTP + myDOC.DocNo + "_" + myVoucher.VOUCHERNO, voucherSlip);
                            }
                        }
                    }
                    results.put(0, "0");
                    results.put(1, "Ready");
                } catch (Exception e) {
                    e.fillInStackTrace();
                    results.put(0, "E-PRINT");
                    results.put(1, "Exception: " + e.getMessage());
                }
                return results;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull SparseArray<String> results) {
                    DebtorPaymentActivity.this.dlg.StatusView(false, "");
                    // Only a code of "0" goes on to print; anything else is passed to the listener
                    // unchanged.
                    if (!Utils.Number_Map_String(results, 0).equalsIgnoreCase("0")) {
                        listener.onActionComplete(results);
                        return;
                    }
                    DebtorPaymentActivity.this.PrintLoop(new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            listener.onActionComplete(results);
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            listener.onActionError(throwable);
                        }
                    });
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    DebtorPaymentActivity.this.PrintLoop(new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            listener.onActionComplete(results);
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            listener.onActionError(throwable);
                        }
                    });
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            e.fillInStackTrace();
            listener.onActionError(e);
        }
    }

    private void updateDisplays() {

    }

    /**
     * Closes out the transaction: blanks the working keys in the app-named shared preferences,
     * rebuilds the session, and empties the trolley tables. With complete true, the message (or a
     * thank-you default when it is empty) is shown with its spoken text, and the screen finishes
     * with Status "0" only when that dialog closes; otherwise it finishes with Status "0" at once.
     * Exceptions are swallowed, leaving the screen open.
     */
    void EndSale(boolean complete, final String Message, final String speech_message) {
        try {
            final SharedPreferences mPrefs = this.getSharedPreferences(this.curActivity.getResources().getString(R.string.app_name), 0);
            final SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putString("WORK_TYPE", "");
            prefsEditor.putString("WORK_DOCNO", "");
            prefsEditor.putString("WORK_TXTP", "");
            prefsEditor.putString("TEMP_Account", "");
            prefsEditor.putString("CURRENT_DOCNO", "");
            prefsEditor.putString("CURRENT_TXTP", "");
            prefsEditor.putString("ACCOUNT", "");
            // apply writes the preferences asynchronously, while the new LOCAL_SESSION is created
            // on the very next line.
            prefsEditor.apply();
            this.session = new LOCAL_SESSION(this.curActivity);
            this.sDB.clearTrolley();
            this.sDB.clearTrolleySub();
            this.sDB.clearTrolleyImports();
            if (complete) {
                this.dlg.SuccessDialog(true, (Message.isEmpty() ? "Thanks For Paying Your Account" : Message), speech_message, new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        final Intent intent = new Intent();
                        intent.putExtra("Status", "0");
                        DebtorPaymentActivity.this.setResult(Activity.RESULT_OK, intent);
                        DebtorPaymentActivity.this.curActivity.finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
            } else {
                final Intent intent = new Intent();
                intent.putExtra("Status", "0");
                this.setResult(Activity.RESULT_OK, intent);
                this.curActivity.finish();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Turns mySlips into print jobs in map order, all addressed to the slip printer, and sends
     * them in one PrintUtil.PrintJobs call on an IO thread. With no slips it reports "0"/"Done"
     * without printing. On success and with ASK_TO_CUT_SLIP set, a cut-the-receipt dialog is shown
     * and success is reported from its dismiss listener; in every other case the print result goes
     * straight to the listener.
     */
    private void PrintLoop(@NonNull ActionListenerCallback listener) {
        Observable.fromCallable(() -> {
            if (myPrinter == null) {
                myPrinter = new MyPrinter(this.curActivity);
            }
            final List<MyPrintJob> myJobs = new ArrayList<>();
            for (Map.Entry<String, StringBuilder> entry : this.mySlips.entrySet()) {
                final MyPrintJob JOB = new MyPrintJob();
                JOB.JOB_ID = entry.getKey();
                // Every job goes to the same slip printer device, the vouchers included.
                JOB.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                JOB.PRINT_BODY = entry.getValue().toString();

                myJobs.add(JOB);
            }
            SparseArray<String> results = new SparseArray<>();
            if (!myJobs.isEmpty()) {
                // print all the bulk
                results = PrintUtil.PrintJobs(this.curActivity, this.myDB, myJobs);
            } else {
                results.put(0, "0");
                results.put(1, "Done");
            }
            
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SparseArray<String> results) {
                try {
                    final String code = Utils.Number_Map_String(results, 0);
                    if (code.equalsIgnoreCase("0")) {
                        if (DebtorPaymentActivity.this.ASK_TO_CUT_SLIP) {
                            DebtorPaymentActivity.this.dialog_view = new GenesisDialog(DebtorPaymentActivity.this.curActivity, Gravity.CENTER);
                            DebtorPaymentActivity.this.dialog_view.setContentView(za.co.melsania.genesissystems.R.layout.dialog_icon_button1);
                            final TextView message = DebtorPaymentActivity.this.dialog_view.findViewById(za.co.melsania.genesissystems.R.id.message);
                            final TextView title_question = DebtorPaymentActivity.this.dialog_view.findViewById(za.co.melsania.genesissystems.R.id.title);
                            final ImageButton close = DebtorPaymentActivity.this.dialog_view.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
                            final Button button = DebtorPaymentActivity.this.dialog_view.findViewById(za.co.melsania.genesissystems.R.id.btnYes);
                            button.setText(DebtorPaymentActivity.this.getString(R.string.ok));
                            close.setOnClickListener(view -> DebtorPaymentActivity.this.dialog_view.dismiss());
                            button.setOnClickListener(view -> DebtorPaymentActivity.this.dialog_view.dismiss());

                            title_question.setText(Utils.fromHtml("Receipt!!"));
                            message.setText(Utils.fromHtml("Please Cut The Receipt!!"));

                            // Both the OK button and the close button dismiss, so this listener
                            // reports success no matter which is used.
                            dialog_view.setOnDismissListener(di -> {
                                //just making sure it passes
                                final SparseArray<String> results_ = new SparseArray<>();
                                results_.put(0, "0");
                                results_.put(1, "Done");
                                listener.onActionComplete(results_);
                            });
                            DebtorPaymentActivity.this.dialog_view.show();
                        } else {
                            listener.onActionComplete(results);
                        }
                    } else {
                        // A failed print is still reported through onActionComplete, so callers
                        // read the code to tell it apart.
                        listener.onActionComplete(results);
                    }
                } catch (Exception e) {
                    listener.onActionError(e);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                listener.onActionError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Output choices after a sale or reversal. Unlike PrintOptions_Document, Slip prints with the
     * given detail lines and vouchers, and the close button reports code X "Cancelled" to the
     * listener so the caller can move on. PDF is built on an IO thread from the given details;
     * eMail and WhatsApp hand over to their dialogs; WhatsApp appears only when parameter 197 is
     * Y.
     */
    protected void PrintOptions(final DOCHeader myDOC, final List<DOCDetails> myDocDetails, final List<POSVoucher> myVouchers, final ActionListenerCallback listener) {
        try {
            final GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
            final TextView txtTitle = (TextView) dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            ((ImageButton) dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose)).setOnClickListener(view -> {
                dialog.dismiss();
                final SparseArray<String> results = new SparseArray<>();
                results.put(0, "X");
                results.put(1, "Cancelled");
                listener.onActionComplete(results);
            });
            final Button btn1 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            final Button btn2 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            final Button btn3 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            final Button btn4 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            // Parameter 197 controls whether the WhatsApp option is offered.
            if (Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y")) {
                btn4.setVisibility(View.VISIBLE);
            } else {
                btn4.setVisibility(View.GONE);
            }
            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(this.curActivity, za.co.melsania.genesissystems.R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(this.curActivity, za.co.melsania.genesissystems.R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(this.curActivity, za.co.melsania.genesissystems.R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(this.curActivity, za.co.melsania.genesissystems.R.drawable.whatsapp_50), null, null);

            btn1.setOnClickListener(view -> {
                // The dialog is dismissed right after printing starts; PrintingSale reports back
                // later through the listener.
                DebtorPaymentActivity.this.PrintingSale(myDOC, myDocDetails, myVouchers, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        listener.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        listener.onActionError(throwable);
                    }
                });
                dialog.dismiss();
            });
            btn2.setOnClickListener(view -> {
                dialog.dismiss();
                DebtorPaymentActivity.this.curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        final SysSalesRep MysalesRep = DebtorPaymentActivity.this.myDB.getSalesRep(myDOC.CO, myDOC.BRANCH, myDOC.SalesRep);
                        final SysBranch MyBranch = DebtorPaymentActivity.this.myDB.getSysBranch(myDOC.CO, myDOC.SourceBranch);
                        final POSTillMaster MyTill = DebtorPaymentActivity.this.myDB.getPOSTillMaster(myDOC.CO, myDOC.BRANCH, myDOC.TillNo);
                        final DEBMaster MyDebtor = DebtorPaymentActivity.this.ACCDB.getDEBMaster(myDOC.CO, myDOC.BRANCH, myDOC.Account, myDOC.AP, "");
                        // Details come from the caller instead of being reloaded, so a reversal's
                        // PDF has no lines.
                        return PrintUtil.GenerateDocheader_PDF(DebtorPaymentActivity.this.curActivity, MyBranch, "", MyTill, MyDebtor, MysalesRep, myDOC, myDocDetails);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {//this will be called as soon as the process starts
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull File pdfFile) {
                        DebtorPaymentActivity.this.curActivity.dlg.StatusView(false, "");
                        if (pdfFile != null) {
                            try {
                                Utils.OpenPDF(DebtorPaymentActivity.this.curActivity, pdfFile);
                                SparseArray<String> results = new SparseArray<>();
                                results.put(0, "0");
                                results.put(1, "Done");
                                listener.onActionComplete(results);
                            } catch (Exception e) {
                                listener.onActionError(e);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        DebtorPaymentActivity.this.curActivity.dlg.StatusView(false, "");
                        listener.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                        //called when complete
                    }
                });
            });
            btn3.setOnClickListener(view -> {
                dialog.dismiss();
                Email_Document(myDOC, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        listener.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        listener.onActionError(throwable);
                    }
                });
            });
            btn4.setOnClickListener(view -> {
                dialog.dismiss();
                WhatsApp_Document(myDOC, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        listener.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        listener.onActionError(throwable);
                    }
                });
            });
            txtTitle.setText(Utils.fromHtml("Print <b>#" + myDOC.TXTP + "/" + myDOC.DocNo + "</b>"));
            dialog.show();
        } catch (Exception ex) {
                listener.onActionError(ex);
        }
    }

    /**
     * Queues the document for email instead of sending it. The dialog is prefilled with the
     * debtor's email address, a title chosen from the document type, and a default body; each
     * field is edited with the on-screen keyboard. On send, an IO step rebuilds the PDF and stores
     * a MailTrigger pointing at it; the main thread then registers the mail work and reports the
     * result. Closing the dialog reports code X "Cancelled".
     */
    private void Email_Document(DOCHeader myDoc, @NonNull ActionListenerCallback listener) {
        try {
            // The debtor is reloaded for the document's own company, branch, account and period,
            // so the address belongs to the document's account.
            final DEBMaster myDeb = this.ACCDB.getDEBMaster(myDoc.CO, myDoc.BRANCH, myDoc.Account, myDoc.AP, "");
            final GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);

            final TextView txtTitle = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            final TextView txtMsg = dialog.findViewById(za.co.melsania.genesissystems.R.id.message);
            ((ImageButton) dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose)).setOnClickListener(view -> {
                final SparseArray<String> results = new SparseArray<>();
                results.put(0, "X");
                results.put(1, "Cancelled");
                listener.onActionComplete(results);
                dialog.dismiss();
            });
            final NoImeEditText txtTo = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(DebtorPaymentActivity.this.curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            final String code = Utils.Number_Map_String(results, 0);
                            final String error = Utils.Number_Map_String(results, 1);
                            final String value = Utils.Number_Map_String(results, 2);
                            if (code.equalsIgnoreCase("0")) {
                                txtTo.setText(value);
                            } else {
                                DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            final NoImeEditText txtSubject = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtSubject);
            final TextInputLayout vwSubject = dialog.findViewById(za.co.melsania.genesissystems.R.id.vwSubject);
            txtSubject.setOnClickListener(view -> {

                try {
                    Utils.OpenFullKeyboard(DebtorPaymentActivity.this.curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            final String code = Utils.Number_Map_String(results, 0);
                            final String error = Utils.Number_Map_String(results, 1);
                            final String value = Utils.Number_Map_String(results, 2);
                            if (code.equalsIgnoreCase("0")) {
                                txtSubject.setText(value);
                            } else {
                                DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            final NoImeEditText txtMessage = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(DebtorPaymentActivity.this.curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            final String code = Utils.Number_Map_String(results, 0);
                            final String error = Utils.Number_Map_String(results, 1);
                            final String value = Utils.Number_Map_String(results, 2);
                            if (code.equalsIgnoreCase("0")) {
                                txtMessage.setText(value);
                            } else {
                                DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            final Button button = dialog.findViewById(za.co.melsania.genesissystems.R.id.button);

            vwSubject.setVisibility(View.VISIBLE);
            StringBuilder msg = new StringBuilder();
            msg.append("Account: <b>").append(myDoc.Account).append("</b><br>");
            // Date and reference lines are added only when present; the line count is always
            // shown.
            if (!myDoc.TranDate.isEmpty()) {
                msg.append("Date: <b>").append(myDoc.TranDate).append("</b><br>");
            }
            if (!myDoc.Reference.isEmpty()) {
                msg.append("Ref.: <b>").append(myDoc.Reference).append("</b><br>");
            }
            msg.append("Line(s): <b>").append(myDoc.DetailLines).append("</b>");

            txtMsg.setText(Utils.fromHtml(msg.toString()));
            txtMsg.setVisibility(View.VISIBLE);
            txtTo.setText(myDeb.Email);

            final SysBranch mybranch = DebtorPaymentActivity.this.myDB.getSysBranch(myDoc.CO, myDoc.SourceBranch);
            String doc_title = "Receipt #" + myDoc.DocNo;
            // Subject: payment and cash types get "TAX Invoice  #" when the branch has a VAT
            // number, "Invoice  #" when that number is empty, and "Invoice #" when the branch or
            // its VAT number is missing. DEBSOR gives Order and DEBQOT Quotation; any other type,
            // such as DEBPMR, keeps "Receipt #" followed by the number.
            if (myDoc.TXTP.equalsIgnoreCase("POSCSH") || myDoc.TXTP.equalsIgnoreCase("POSASL") || myDoc.TXTP.equalsIgnoreCase("DEBPMX") || myDoc.TXTP.equalsIgnoreCase("DEBPMT")) {
                if (mybranch != null && mybranch.BRVATNo != null) {
                    doc_title = (mybranch.BRVATNo.isEmpty() ? "Invoice  #" : "TAX Invoice  #") + myDoc.DocNo;
                } else {
                    doc_title = "Invoice #" + myDoc.DocNo;
                }
            } else if (myDoc.TXTP.equalsIgnoreCase("DEBSOR")) {
                doc_title = "Order #" + myDoc.DocNo;
            } else if (myDoc.TXTP.equalsIgnoreCase("DEBQOT")) {
                doc_title = "Quotation #" + myDoc.DocNo;
            }
            txtSubject.setText(doc_title);
            txtMessage.setText("Please find attached document.");
            button.setOnClickListener(view -> {
                final String to_address = Objects.requireNonNull(txtTo.getText()).toString();
                final String my_message = Objects.requireNonNull(txtMessage.getText()).toString();
                final String my_subject = Objects.requireNonNull(txtSubject.getText()).toString();

                // Checks run in order and stop at the first empty field, which gets an inline
                // error while the dialog stays open.
                if (to_address.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                } else if (my_subject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                } else if (my_message.isEmpty()) {
                    txtMessage.setError("Please enter message body");
                } else {
                    DebtorPaymentActivity.this.curActivity.dlg.StatusView(true, "Generating file(s)...");
                    Observable.fromCallable(() -> {
                        SparseArray<String> results = new SparseArray<>();
                        try {
                            final MailTrigger trigger = new MailTrigger();
                            trigger.CO = myDoc.CO;
                            trigger.BRANCH = myDoc.BRANCH;
                            trigger.TASK_ACTION = "";
                            trigger.TRIES = 0;
                            // The trigger is filed under task INVOICE with status "0" and no tries
                            // yet, and it carries the document's type, number and account.
                            trigger.TASK = "INVOICE";
                            trigger.MAIL_TO = to_address;
                            trigger.MAIL_BODY = my_message;
                            trigger.MAIL_SUBJECT = my_subject;
                            trigger.TXTP = String.valueOf(myDoc.TXTP);
                            trigger.DOCNO = String.valueOf(myDoc.DocNo);
                            trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                            trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                            trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                            trigger.STATUS = "0";
                            trigger.STOCKCODE = "";
                            trigger.LINKCODE = "";
                            trigger.ACCOUNT = myDoc.Account;
                            File MyFile = null;
                            final SysSalesRep MysalesRep = DebtorPaymentActivity.this.myDB.getSalesRep(myDoc.CO, myDoc.BRANCH, myDoc.SalesRep);
                            final POSTillMaster MyTill = DebtorPaymentActivity.this.myDB.getPOSTillMaster(myDoc.CO, myDoc.BRANCH, myDoc.TillNo);
                            final List<DOCDetails> myDocDetails = DebtorPaymentActivity.this.DOCDB.getDOCDetails(myDoc.CO, myDoc.BRANCH, myDoc.TXTP, myDoc.DocNo);
                            // The PDF path is fixed per document, for example DEBPMT_123.pdf in
                            // GENESIS.PDF_DIR, and any older file is deleted first so the
                            // attachment is freshly built.
                            String fileName = myDoc.TXTP + "_" + myDoc.DocNo + ".pdf";
                            File output_file = new File(GENESIS.PDF_DIR, fileName);
                            try {
                                if (output_file.exists()) {
                                    output_file.delete();
                                }
                            } catch (Exception ex) {
                                ex.fillInStackTrace();
                            }
                            MyFile = PrintUtil.GenerateDocheader_PDF(DebtorPaymentActivity.this.curActivity, mybranch, output_file.getPath(), MyTill, myDeb, MysalesRep, myDoc, myDocDetails);
                            // Without a file no trigger is saved, and the user is told.
                            if (MyFile == null) {
                                results.put(0, "X");
                                results.put(1, "Whoops, the file could not be created. Please try again.");
                                return results;
                            }
                            // The trigger points at the file through PARAM_1, so the generated
                            // file must stay in place until the mail is sent.
                            trigger.PARAM_1 = MyFile.getAbsolutePath();
                            if (DebtorPaymentActivity.this.myDB.updateMailTrigger(trigger)) {
                                results.put(0, "0");
                                results.put(1, "Mail Trigger Saved");
                            } else {
                                results.put(0, "X");
                                results.put(1, "Failed to create Mail trigger");
                            }
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                            results.put(0, "X");
                            results.put(1, UserMessage.friendly(ex));

                        }
                        return results;
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {//this will be called as soon as the process starts
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> results) {
                            DebtorPaymentActivity.this.curActivity.dlg.StatusView(false, "");
                            try {
                                // Mail work is registered whatever the result code, before the
                                // listener is told.
                                Utils.RegisterMailWork(DebtorPaymentActivity.this.curActivity, ("MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID));
                                listener.onActionComplete(results);
                            } catch (Exception e2) {
                                listener.onActionError(e2);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            DebtorPaymentActivity.this.curActivity.dlg.StatusView(false, "");
                            listener.onActionError(e);
                        }

                        @Override
                        public void onComplete() {
                            //called when complete
                        }
                    });
                    // The dialog closes as soon as the background step starts; its outcome reaches
                    // the caller through the listener only.
                    dialog.dismiss();
                }
            });

            txtTitle.setText(Utils.fromHtml("eMail <b>#" + myDoc.TXTP + "/" + myDoc.DocNo + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            listener.onActionError(ex);
        }
    }

    /**
     * Sends the document as a PDF over WhatsApp through the prepaid chat account. The recipient
     * defaults to the debtor's cell phone and the body to a stock line; unlike email, nothing
     * checks that they are filled. On an IO thread it needs a registered profile, a chat account
     * with a non-empty ACCOUNT and enough balance, then builds the PDF and returns the result of
     * GenChatUtil.SendPrepaidPDF unchanged.
     */
    private void WhatsApp_Document(final @NonNull DOCHeader myDoc,final @NonNull ActionListenerCallback listener) {
        try {
            final DEBMaster myDeb = this.ACCDB.getDEBMaster(myDoc.CO, myDoc.BRANCH, myDoc.Account, myDoc.AP, "");
            final GenesisDialog dialog = new GenesisDialog(this.curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);

            final TextView txtTitle = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            final TextView txtMsg = dialog.findViewById(za.co.melsania.genesissystems.R.id.message);
            ((ImageButton) dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose)).setOnClickListener(view -> {
                final SparseArray<String> results = new SparseArray<>();
                results.put(0, "X");
                results.put(1, "Cancelled");
                listener.onActionComplete(results);
                dialog.dismiss();
            });
            final NoImeEditText txtTo = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(DebtorPaymentActivity.this.curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            final String code = Utils.Number_Map_String(results, 0);
                            final String error = Utils.Number_Map_String(results, 1);
                            final String value = Utils.Number_Map_String(results, 2);
                            if (code.equalsIgnoreCase("0")) {
                                txtTo.setText(value);
                            } else {
                                DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText txtMessage = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(DebtorPaymentActivity.this.curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            final String code = Utils.Number_Map_String(results, 0);
                            final String error = Utils.Number_Map_String(results, 1);
                            final String value = Utils.Number_Map_String(results, 2);
                            if (code.equalsIgnoreCase("0")) {
                                txtMessage.setText(value);
                            } else {
                                DebtorPaymentActivity.this.curActivity.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            final Button button = dialog.findViewById(za.co.melsania.genesissystems.R.id.button);
            StringBuilder msg = new StringBuilder();
            msg.append("Account: <b>").append(myDoc.Account).append("</b><br>");
            if (!myDoc.TranDate.isEmpty()) {
                msg.append("Date: <b>").append(myDoc.TranDate).append("</b><br>");
            }
            if (!myDoc.Reference.isEmpty()) {
                msg.append("Ref.: <b>").append(myDoc.Reference).append("</b><br>");
            }
            msg.append("Line(s): <b>").append(myDoc.DetailLines).append("</b>");

            txtMsg.setText(Utils.fromHtml(msg.toString()));
            txtMsg.setVisibility(View.VISIBLE);
            // The debtor's cell phone is the default recipient.
            txtTo.setText(myDeb.CellPhone);
            txtMessage.setText("Please find attached document.");
            button.setOnClickListener(view -> {
                final String to_address = Objects.requireNonNull(txtTo.getText()).toString();
                final String my_message = Objects.requireNonNull(txtMessage.getText()).toString();
                DebtorPaymentActivity.this.curActivity.dlg.StatusView(true, "Sending...");

                Observable.fromCallable(() -> {
                    final SparseArray<String> results = new SparseArray<>();
                    try {
                        if (GENESIS.CurrentProfile != null) {
                            final genChatPrepaid myAccount = GenChatUtil.getAccount();
                            if (myAccount != null && !myAccount.ACCOUNT.isEmpty()) {
                                // Sending needs the balance left after one message to still cover
                                // one more, so at least twice the rate. With rate 0.5 a balance of
                                // 0.9 leaves 0.4 and is refused, while 1.0 leaves exactly 0.5 and
                                // is allowed.
                                if ((myAccount.BALANCE - myAccount.CHAT_RATE) < myAccount.CHAT_RATE) {
                                    results.put(0, "E-0006");
                                    results.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                    return results;
                                } else {
                                    File MyFile = null;
                                    final SysBranch mybranch = DebtorPaymentActivity.this.myDB.getSysBranch(myDoc.CO, myDoc.SourceBranch);
                                    // The title follows the same rules as the email subject and
                                    // becomes the caption sent with the file.
                                    String doc_title = "Receipt #" + myDoc.DocNo;
                                    if (myDoc.TXTP.equalsIgnoreCase("POSCSH") || myDoc.TXTP.equalsIgnoreCase("POSASL") || myDoc.TXTP.equalsIgnoreCase("DEBPMX") || myDoc.TXTP.equalsIgnoreCase("DEBPMT")) {
                                        if (mybranch != null && mybranch.BRVATNo != null) {
                                            doc_title = (mybranch.BRVATNo.isEmpty() ? "Invoice  #" : "TAX Invoice  #") + myDoc.DocNo;
                                        } else {
                                            doc_title = "Invoice #" + myDoc.DocNo;
                                        }
                                    } else if (myDoc.TXTP.equalsIgnoreCase("DEBSOR")) {
                                        doc_title = "Order #" + myDoc.DocNo;
                                    } else if (myDoc.TXTP.equalsIgnoreCase("DEBQOT")) {
                                        doc_title = "Quotation #" + myDoc.DocNo;
                                    }
                                    final SysSalesRep MysalesRep = DebtorPaymentActivity.this.myDB.getSalesRep(myDoc.CO, myDoc.BRANCH, myDoc.SalesRep);
                                    final POSTillMaster MyTill = DebtorPaymentActivity.this.myDB.getPOSTillMaster(myDoc.CO, myDoc.BRANCH, myDoc.TillNo);
                                    final List<DOCDetails> myDocDetails = DebtorPaymentActivity.this.DOCDB.getDOCDetails(myDoc.CO, myDoc.BRANCH, myDoc.TXTP, myDoc.DocNo);
                                    String fileName = myDoc.TXTP + "_" + myDoc.DocNo + ".pdf";
                                    File output_file = new File(GENESIS.PDF_DIR, fileName);
                                    try {
                                        if (output_file.exists()) {
                                            output_file.delete();
                                        }
                                    } catch (Exception ex) {
                                        ex.fillInStackTrace();
                                    }
                                    MyFile = PrintUtil.GenerateDocheader_PDF(DebtorPaymentActivity.this.curActivity, mybranch, output_file.getPath(), MyTill, myDeb, MysalesRep, myDoc, myDocDetails);

                                    //try to send message
                                    if (mybranch != null) {
                                        // The send uses the branch name as sender name; with no
                                        // branch found, nothing is sent and the empty results fall
                                        // through, so the listener sees an empty code.
                                        return GenChatUtil.SendPrepaidPDF(mybranch.BRName, to_address, doc_title, my_message, MyFile);
                                    }
                                }
                            } else {
                                results.put(0, "E-0006");
                                results.put(1, "Sorry, genChat Account not found!");
                                return results;
                            }
                        } else {
                            // Without a current profile no send is attempted, and this message is
                            // returned.
                            results.put(0, "E-0006");
                            results.put(1, "Sorry, App is Not Registered!");
                        }
                    } catch (Exception e2) {
                        e2.fillInStackTrace();
                        results.put(0, "E-0006");
                        results.put(1, UserMessage.friendly(e2));
                        // Key 2 is set to "" so callers reading a third value get an empty string.
                        results.put(2, "");
                    }
                    return results;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> results) {
                        try {
                            DebtorPaymentActivity.this.curActivity.dlg.StatusView(false, "");
                            // Whatever the send returned is passed on as it stands, so its own
                            // code and message decide what the caller shows.
                            listener.onActionComplete(results);
                        } catch (Exception e) {
                            listener.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        listener.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                        //called when complete
                    }
                });
                // The dialog closes once sending starts; progress shows in the status overlay
                // until onNext hides it.
                dialog.dismiss();
            });

            txtTitle.setText(Utils.fromHtml("WhatsApp <b>#" + myDoc.TXTP + "/" + myDoc.DocNo + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            listener.onActionError(ex);
        }
    }

}
