/*
 * Runs the till screen on which stock is received from, or returned to, a supplier line by line
 * against a header in the local database. Every input path ends in the same stock checks and in
 * EditItem's dialog, whose save goes through ValidateTrolleyStock and then RefreshMethod, which
 * reloads lines and totals. The header, lines, supplier and transaction type are shared fields,
 * and the open document's number and type also sit in shared preferences as GRV_NO and GRV_TXTP.
 * onCreate binds views and databases before SetupPage loads the header in the background, and
 * DocDone parks the document or checks, saves and prints it.
 */
package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.util.Log;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import androidx.core.content.ContextCompat;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.UIUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.views.selects.SelectCreditorActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.adapter.spCRDMasterAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKBrandsAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory0Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory1Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory2Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKDEPTAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKSUBDEPTAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spVATadapter;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.views.StockViewActivity;
import za.co.melsania.standalonetill.views.selects.SelectDocumentActivity;
import za.co.melsania.standalonetill.views.widgets.GridQuickMenuAdapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerTrolleyGRVAdapter;
import za.co.melsania.standalonetill.views.widgets.StockItemAdapter2;
import za.co.melsania.genesissystems.widgets.adapter.SpSysWHAdapter;

/**
 * Fields used here without a declaration, such as dlg, session, myDB, STKDB, DOCDB, ACCDB,
 * edtStockcode, dialog_browser, mySlips and disposables, are inherited from GlobalTerminal. The
 * lifecycle entry point is onCreate, further down.
 */
public class GRVTerminalActivity extends GlobalTerminal {
    /**
     * Tax codes Z, S and C as loaded by SetupPage's background task. Until that task finishes this
     * is the empty list made in the constructor, so the VAT spinners of the manual enrollment
     * dialogs would show nothing.
     */
    List<SysTax> TAXES;
    Button btnDone;
    /**
     * Supplier of the open document. DB_INI sets it from the SUPPLIER extra, SetupPage replaces it
     * with the master for the header's account and period, and it is read by the authorise
     * supplier check, the menu's name fallback and the return import.
     */
    private CRDMaster curSUPPLIER;
    /**
     * Open document header. Every line lookup, save and discount sum keys on its CO, Branch, TXTP
     * and GRVNO, so it must be loaded by SetupPage or RefreshMethod before any line is added.
     */
    private STKGRVHEAD curHEADER;
    /**
     * Lines shown in the list and summed for the totals. RefreshMethod and AutoEnrollmentAll both
     * replace the whole list from the database rather than editing it, so adapter positions refer
     * to the list as of the last refresh.
     */
    private List<STKGRVDETL> resultItems;
    private final boolean ForceValidateInputs = false;
    /**
     * Taken from the UNALLOCATE extra. Only when it is false can SetupPage, finding no open
     * document for a return type that has a supplier, offer to import lines from an existing
     * document.
     */
    private boolean gHUnAllocated = true;
    private RecyclerView listDoc;
    private GridView lstMenu;
    private TextView txtGridEmpty;
    /**
     * Last text taken from the field, the hardware scanner or the camera. It is a field so the
     * keyboard callback and the lambdas can write to it.
     */
    private String query = "";
    private View EmptyGridForm;

    /**
     * Creates both lists empty, so neither is null before SetupPage and RefreshMethod replace
     * them.
     */
    public GRVTerminalActivity() {
        TAXES = new ArrayList<>();
        resultItems = new ArrayList<>();
    }

    /**
     * Binds the header caption and the two header buttons. The done button opens the completion
     * dialog and the back button asks how to leave.
     */
    void loadHeader_Controls() {
        txtLogo = findViewById(R.id.txtHeader);

        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(action -> DocDone());
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(action -> Out());
    }

    /**
     * Looks up the empty-state views. A failed lookup is swallowed here, and ShowGridRecords skips
     * its work when either of its two views is null.
     */
    void loadEmpty_Controls() {
        try {
            EmptyView = findViewById(R.id.EmptyForm);
            MessageEmpty = findViewById(R.id.txtEmpty);
            EmptyGridForm = findViewById(R.id.EmptyGridForm);
            txtGridEmpty = findViewById(R.id.txtGridEmpty);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Swaps the line list and the empty panel. The empty text is set on every call, so it is in
     * place before the panel shows.
     */
    private void ShowRecords(boolean Show) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (Show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);

        }

        // Focus goes back to the code field after each refresh, so typed or key-sent input goes
        // into it next.
        edtStockcode.requestFocus();
    }

    /**
     * Grid counterpart of ShowRecords. lstMenu is assigned only on tablets, and the only caller is
     * RefreshMenuGrid, whose body runs only on tablets.
     */
    private void ShowGridRecords(boolean Show) {
        if (txtGridEmpty != null && EmptyGridForm != null) {
            txtGridEmpty.setText(Utils.fromHtml("No Grid Menu!!"));
            if (Show) {
                lstMenu.setVisibility(View.VISIBLE);
                EmptyGridForm.setVisibility(View.GONE);
            } else {
                lstMenu.setVisibility(View.GONE);
                EmptyGridForm.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the main views and wires the input paths: Enter or Search key, on-screen keyboard,
     * hardware scan listener and camera button. It then starts SetupPage, which needs all of these
     * bound.
     */
    void loadMain_Controls() {
        FloatingActionButton btnScan = findViewById(R.id.btnScanner);
        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);
        txtTotal = findViewById(R.id.txtTotal);
        txtSubTotal = findViewById(R.id.txtSubTotal);
        Button btnMenu = findViewById(R.id.btnEdit);


        // The line list is a vertical RecyclerView. Its adapter is created anew on every
        // RefreshMethod.
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        btnMenu.setOnClickListener(v -> DocMenu());
        edtStockcode.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN is handled, so one Enter press, which sends a down and an up event,
            // starts one search. Returning true stops the key from reaching the default handling.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                // The field is read and cleared before the search starts, so a second scan
                // arriving during the search begins from an empty field.
                query = (Objects.requireNonNull(edtStockcode.getText())).toString().trim();
                edtStockcode.setText("");
                if (!query.isEmpty()) {
                    // A lone ? or . opens the stock picker instead of searching. The chosen item
                    // comes back through launchActivity under STKMASTER and passes the same checks
                    // as a scan.
                    if (query.equalsIgnoreCase("?") || query.equalsIgnoreCase(".")) {
                        Intent newForm = new Intent(curActivity, SelectStockActivity.class);
                        newForm.putExtra("USERCODE", session.USERCODE);
                        newForm.putExtra("SELECTABLE", true);
                        newForm.putExtra("SHOW_COSTS", true);
                        newForm.putExtra("PRICECODE", PRICECODE);
                        // The picker gets the open header's warehouse, so this path needs
                        // curHEADER to be loaded.
                        newForm.putExtra("WH", curHEADER.WH);
                        launchActivity.launch(newForm);
                    } else {
                        // Any other text is searched in the background by ScanRecords. The status
                        // view shown here is closed by ScanRecords' result handler.
                        dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                        ScanRecords(query);
                    }
                }
                return true;
            }
            return false;
        });

        // The floating button starts the camera scanner, the same path the volume keys take in
        // dispatchKeyEvent.
        btnScan.setOnClickListener(view -> OpenScanner());
        // The menu grid is only looked up and filled on tablets; elsewhere it is hidden, so the lines take its height.
        if (Utils.isTablet(curActivity)) {
            lstMenu = findViewById(R.id.lstMenu);
            RefreshMenuGrid();
        } else {
            findViewById(R.id.lstMenu).setVisibility(View.GONE);
        }

        // Barcode scanner input
        setOnScanListener((barcode, btn) -> {
            // Hardware scanner input bypasses the field, so only the barcode given by the listener
            // is searched. An empty barcode does nothing.
            query = barcode;
            edtStockcode.setText("");
            if (!query.isEmpty()) {
                dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                ScanRecords(query);
            }
        });

        // Tapping the field opens the app's full keyboard instead of the system one. Its result
        // uses the SparseArray convention found throughout this screen: slot 0 holds a code where
        // "0" means success, slot 1 a message and slot 2 the entered text.
        edtStockcode.setOnClickListener(view -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtStockcode, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> VALUES) {
                        String Code = Utils.Number_Map_String(VALUES, 0);
                        String Message = Utils.Number_Map_String(VALUES, 1);

                        // Any code other than "0" shows the slot 1 message as an error and leaves
                        // the field as it was.
                        if (Code.equalsIgnoreCase("0")) {
                            query = Utils.Number_Map_String(VALUES, 2);
                            if (!query.isEmpty()) {
                                if (query.equalsIgnoreCase("?") || query.equalsIgnoreCase(".")) {
                                    Intent newForm = new Intent(curActivity, SelectStockActivity.class);
                                    newForm.putExtra("USERCODE", session.USERCODE);
                                    newForm.putExtra("SELECTABLE", true);
                                    newForm.putExtra("PRICECODE", PRICECODE);
                                    newForm.putExtra("WH", curHEADER.WH);
                                    newForm.putExtra("SHOW_COSTS", true);
                                    launchActivity.launch(newForm);
                                } else {
                                    dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                                    ScanRecords(query);
                                }
                                // Cleared after the search or picker has started; the search
                                // already holds its own copy of the text in query.
                                edtStockcode.setText("");
                            }
                        } else
                            dlg.ErrorDialog(Message);
                    }

                    @Override
                    public void onActionError(Throwable Error) {
                        // Keyboard errors show as a toast rather than a dialog, so no status view
                        // is left open.
                        Toast.makeText(curActivity, UserMessage.friendly(Error, "read that barcode"), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                Toast.makeText(curActivity, UserMessage.friendly(e, "read that barcode"), Toast.LENGTH_LONG).show();
            }
        });

        // SetupPage comes last because its background result opens dialogs, fills the list and may
        // launch screens, and all of these use the views bound above.
        SetupPage();
    }

    /**
     * Offers two ways out. The button labelled with the suspend string just finishes and keeps
     * GRV_NO and GRV_TXTP in preferences, so the stored number remains for the next start. The
     * button labelled cancel transaction blanks both keys first. Neither one deletes the
     * document's rows from the database.
     */
    @Override
    public void Out() {
        try {
            final GenesisDialog dlgOut = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgOut.setContentView(R.layout.dialog_query);

            final TextView Title = dlgOut.findViewById(R.id.title);
            final TextView Message = dlgOut.findViewById(R.id.message);

            ImageButton btnClose = dlgOut.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(arg0 -> dlgOut.dismiss());

            Button btnYes = dlgOut.findViewById(R.id.btnYes);
            Button btnNo = dlgOut.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(view -> {
                dlgOut.dismiss();
                curActivity.finish();
            });

            btnYes.setOnClickListener(v -> {
                try {
                    // Both keys are blanked rather than removed. SetupPage treats an empty GRV_NO
                    // as meaning there is no open document.
                    SharedPreferences.Editor edit = getSharedPreferences(curActivity.getResources().getString(R.string.app_name),
                            MODE_PRIVATE).edit();
                    edit.putString("GRV_NO", "");
                    edit.putString("GRV_TXTP", "");
                    edit.apply();
                    // The session is rebuilt after the write, as it is at every other place in
                    // this screen that changes these keys.
                    session = new LOCAL_SESSION(curActivity);
                    curActivity.finish();
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e, "close that window"), Toast.LENGTH_LONG).show();
                }

                dlgOut.dismiss();
            });

            btnNo.setText(getString(R.string.suspend));
            btnYes.setText(getString(R.string.cancel_trans));

            Title.setText(Utils.fromHtml("Closing"));
            Message.setText(Utils.fromHtml("Select Closing Method:"));

            // The dialog is shown only while the activity is alive and its window is active, since
            // a dialog cannot be attached to a window that is gone.
            if (!curActivity.isDestroyed() && (curActivity.getWindow().isActive())) {
                dlgOut.show();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Reads the launch extras and makes sure the shared GENESIS state is ready. It runs from
     * onCreate before the databases are opened, and again when a child screen returns status xx.
     */
    void DB_INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra is optional. A missing one leaves its field as it was, so curTxTp and
            // curSUPPLIER may stay null until SetupPage loads them from the header.
            if (extras.containsKey("TXTP"))
                curTxTp = (SysTxTp) extras.get("TXTP");
            if (extras.containsKey("SUPPLIER"))
                curSUPPLIER = (CRDMaster) extras.get("SUPPLIER");
            if (extras.containsKey("UNALLOCATE"))
                gHUnAllocated = extras.getBoolean("UNALLOCATE");
        }

        // GENESIS holds process-wide state. When NeedsRestart reports it lost, it is set up again
        // from the session's app id and module, and the local parameters are reloaded.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }

        // Without a profile the screen closes. finish only schedules the close, so the rest of
        // onCreate still runs after this method returns.
        if (GENESIS.CurrentProfile == null) curActivity.finish();
    }


    /**
     * One result handler serves every child screen started here: stock picker, discount screens,
     * header editor, supplier picker, document picker and stock view. The child reports a Status
     * extra and a Message or MSG extra, and the status word chooses what happens next.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The session is rebuilt before anything else, so the GRV_NO check below reads
                    // current values.
                    session = new LOCAL_SESSION(curActivity);
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        Bundle extras = null;
                        if (data != null) {
                            extras = data.getExtras();
                        }

                        if (extras != null) {
                            String Status = "";
                            String Message = "";
                            if (extras.containsKey("Status"))
                                Status = extras.getString("Status");
                            if (extras.containsKey("Message"))
                                Message = extras.getString("Message");
                            // When MSG is present it wins over Message, because it is read last.
                            if (extras.containsKey("MSG"))
                                Message = extras.getString("MSG");

                            // Status defaults to an empty string, which matches no case, so a
                            // result that has extras but no Status does nothing.
                            switch (Objects.requireNonNull(Status).toLowerCase()) {
                                // Status 0 means success. The header is reloaded, then whichever
                                // record the child returned (stock item, supplier or document to
                                // import) is applied.
                                case "0":
                                    boolean PromptUser = true;

                                    // The header is read again from the database, so whatever the
                                    // database now holds replaces the in-memory copy.
                                    if (!session.GRV_NO.isEmpty())
                                        curHEADER = DOCDB.getSTKGRVHEAD(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.GRV_TXTP, session.GRV_NO);

                                    if (curHEADER != null) {
                                        // A stock item from the picker goes through the same
                                        // checks as in Add2Cart: on hold (H), archived (X), or
                                        // equal to the code in branch parameter 107 while
                                        // parameter 101 is Y. Each failing check shows its own
                                        // error, so one item can raise more than one.
                                        if (extras.containsKey("STKMASTER")) {
                                            final STKMaster selItem = (STKMaster) extras.get("STKMASTER");
                                            if (selItem != null && !selItem.STOCKCODE.isEmpty()) {
                                                if (selItem.STATUS.equalsIgnoreCase("H")) {
                                                    edtStockcode.setText("");
                                                    dlg.ErrorDialog("The Stock Item[" + selItem.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                                                    PromptUser = false;
                                                }
                                                if (selItem.STATUS.equalsIgnoreCase("X")) {
                                                    edtStockcode.setText("");
                                                    dlg.ErrorDialog("The Stock Item[" + selItem.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                                                    PromptUser = false;
                                                }

                                                if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")
                                                        && Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(selItem.STOCKCODE)) {
                                                    edtStockcode.setText("");
                                                    dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                                    PromptUser = false;
                                                }

                                                if (PromptUser) {
                                                    STKGRVDETL curDETL = null;
                                                    double curEXISTINGQTY = 0.0d;
                                                    // Scale items never merge with an existing line. For
                                                    // other items, the line already held for the same
                                                    // stock and link code is reused, so picking an item
                                                    // twice raises its quantity instead of adding a row.
                                                    if (!selItem.SCALEITEM.equalsIgnoreCase("Y")) {
                                                        curDETL = DOCDB.getSTKGRVDETL(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO, selItem.STOCKCODE, selItem.LINKCODE);
                                                        if (curDETL != null && curDETL.recID > 0)
                                                            curEXISTINGQTY = curDETL.RECVQTY;
                                                    }

                                                    if (curDETL == null)
                                                        curDETL = TILL_UTIL.GetTrolleyItem(myDB, selItem,
                                                                Utils.Number_Map_String(GENESIS.CO_Param, 3),
                                                                curHEADER.TAXINDICATOR,
                                                                curEXISTINGQTY);


                                                    // The quantity is raised by one before the dialog
                                                    // opens, so an existing line of 3 shows 4. Nothing
                                                    // is saved until the dialog's button is pressed.
                                                    curDETL.RECVQTY += 1;

                                                    // The quick menu or stock browser dialog, if still
                                                    // open, is closed so the quantity dialog is the only
                                                    // one on screen.
                                                    if (dialog_browser != null && dialog_browser.isShowing())
                                                        dialog_browser.dismiss();

                                                    EditItem(curDETL, false);
                                                }
                                            }
                                        }


                                        // A supplier from the creditor picker takes over the
                                        // header's company, branch, account and name in memory.
                                        // Document type and tax indicator fall back to stock
                                        // parameters 107 and 13 when the supplier leaves them
                                        // blank.
                                        if (extras.containsKey("CRDMASTER")) {
                                            final CRDMaster selRec = (CRDMaster) extras.get("CRDMASTER");
                                            if (selRec != null && !selRec.Account.isEmpty()) {
                                                curHEADER.CO = selRec.CO;
                                                curHEADER.Branch = selRec.Branch;
                                                curHEADER.Account = selRec.Account;
                                                curHEADER.Name = selRec.Name;
                                                curHEADER.DOCTYPE = selRec.GRVDocType;
                                                if (curHEADER.DOCTYPE.isEmpty())
                                                    curHEADER.DOCTYPE = Utils.Number_Map_String(GENESIS.STK_Param, 107);

                                                curHEADER.TAXINDICATOR = selRec.GRVVATInd;
                                                if (curHEADER.TAXINDICATOR.isEmpty())
                                                    curHEADER.TAXINDICATOR = Utils.Number_Map_String(GENESIS.STK_Param, 13);
                                            }
                                        }

                                    }


                                    // A document from the document picker is imported instead. The
                                    // return skips the message and refresh below, because
                                    // ImportReturnDocument refreshes the screen when its save
                                    // finishes.
                                    if (extras.containsKey("STKGRVHEAD")) {
                                        final STKGRVHEAD selRec = (STKGRVHEAD) extras.get("STKGRVHEAD");
                                        if (selRec != null && !selRec.GRVNO.isEmpty()) {
                                            ImportReturnDocument(selRec);
                                            return;
                                        }
                                    }

                                    if (!Objects.requireNonNull(Message).isEmpty())
                                        dlg.SuccessDialog(Message);

                                    // Every successful result ends by reloading lines and totals,
                                    // so anything a child changed in the database shows on screen.
                                    RefreshMethod();
                                    break;

                                // Status 1 only shows the message, if there is one; the screen and
                                // the document stay as they were.
                                case "1":
                                    //Show Error
                                    if (!Objects.requireNonNull(Message).isEmpty())
                                        dlg.ErrorDialog(Message);
                                    break;

                                // Status x-1 passes success and the message up to whatever started
                                // this screen, then closes it.
                                case "x-1": //Back Out Method
                                    Intent intentExit = new Intent();
                                    intentExit.putExtra("Status", "0");
                                    intentExit.putExtra("MSG", Message);
                                    setResult(RESULT_OK, intentExit);

                                    curActivity.finish();
                                    break;

                                // Status x closes the screen without setting a result.
                                case "x":
                                    curActivity.finish();
                                    break;

                                // Status xx runs the start-up checks again, which can close the
                                // screen when no profile is found.
                                case "xx":
                                    DB_INI();
                                    break;

                                // Status paid shows the message and refreshes, like status 0 when
                                // no record is returned.
                                case "paid":
                                    if (!Objects.requireNonNull(Message).isEmpty())
                                        dlg.SuccessDialog(Message);
                                    RefreshMethod();
                                    break;

                                // DocDone only opens the completion dialog, so the user still
                                // chooses between parking and authorising.
                                case "done":
                                    // Refresh, then finish the document
                                    RefreshMethod();
                                    DocDone();
                                    break;
                            }
                        }
                    } else {
                        // A cancelled or failed child still triggers a refresh, so the list
                        // matches the database after returning.
                        RefreshMethod();
                    }
                }
            });

    /*
     * Goods-received terminal: document menu dialog (warehouse, header, discount,
     * account, delete and auto-enrollment actions) and the quick-menu grid.
     */

    protected void DocMenu() {
        // Builds the document menu in separate try blocks. A failure to find the dialog's views or
        // to set button visibility aborts with an error. A failure in the warehouse spinner or the
        // name fallback is swallowed, and the rest of the menu is still built.
        GenesisDialog dialog;
        TextView lblTitle, lblText;
        Button btnInvoice, btnVoid, btnDiscount, btnAutoEnroll, btnAccount;
        Spinner spWH;
        try {
            dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_grvterminal_menu);
            lblTitle = dialog.findViewById(R.id.title);
            lblText = dialog.findViewById(R.id.message);
            ImageButton btnMenu = dialog.findViewById(R.id.btnClose);
            btnMenu.setOnClickListener(view -> dialog.dismiss());
            btnAccount = dialog.findViewById(R.id.btnAccount);
            btnVoid = dialog.findViewById(R.id.btnVoid);
            btnInvoice = dialog.findViewById(R.id.btnHeader);
            btnAutoEnroll = dialog.findViewById(R.id.btnAutoEnroll);
            btnDiscount = dialog.findViewById(R.id.btnDocDiscounts);
            spWH = dialog.findViewById(R.id.spWH);
            TextView lblWH = dialog.findViewById(R.id.lblWH);
            View vwWH = dialog.findViewById(R.id.vwWH);
            lblWH.setText("Warehouse");
            vwWH.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
            return;
        }
        try {
            // With setting 948 on, non-admin users only get their own warehouse
            List<SYSWH> resultsWH = new ArrayList<>();
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {
                if (!session.USERGROUP.equalsIgnoreCase("ADM")) {
                    resultsWH.add(0, new SYSWH(session.DEFWH, "My Warehouse(" + session.DEFWH + ")"));
                } else {
                    resultsWH = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                }
            } else {
                resultsWH = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            }
            // When no warehouse is available, a single Default entry is made from the session's
            // default warehouse, else branch parameter 2, else 01. With both blank, the spinner
            // shows one entry, Default, with code 01.
            if (resultsWH.isEmpty()) {
                SYSWH cur = new SYSWH();
                cur.WHNAME = "Default";
                cur.WH = session.DEFWH;
                if (cur.WH.isEmpty()) {
                    cur.WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                }
                if (cur.WH.isEmpty()) {
                    cur.WH = "01";
                }
                resultsWH.add(cur);
            }
            spWH.setAdapter(new SpSysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, resultsWH));
            // Each selection writes the warehouse into the header and saves it straight away. The
            // completion dialog, by contrast, only changes the header in memory until park or
            // authorise.
            spWH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        SYSWH selectedProfile = (SYSWH) spWH.getSelectedItem();
                        if (selectedProfile != null) {
                            curHEADER.WH = selectedProfile.WH;
                        }
                        DOCDB.updateSTKGRVHEAD(curHEADER, false);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Selects the header's current warehouse by equality with a SYSWH built from that
            // code. List.indexOf returns -1 when nothing matches.
            spWH.setSelection(resultsWH.indexOf(new SYSWH(curHEADER.WH, "")));
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }
        try {
            // The delete, edit-header and account buttons appear only for documents whose status
            // is X (parked), O (open) or the digit 0. Other statuses, such as C for authorised,
            // hide them.
            if (curHEADER != null && (curHEADER.GRVSTATUS.equalsIgnoreCase("X") || (curHEADER.GRVSTATUS.equalsIgnoreCase("0") || curHEADER.GRVSTATUS.equalsIgnoreCase("O")))) {
                btnVoid.setVisibility(View.VISIBLE);
                btnInvoice.setVisibility(View.VISIBLE);
                btnAccount.setVisibility(View.VISIBLE);
            } else {
                btnVoid.setVisibility(View.GONE);
                btnInvoice.setVisibility(View.GONE);
                btnAccount.setVisibility(View.GONE);
            }
            btnInvoice.setText("Edit\nInvoice");
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
            return;
        }

        // A header without a name takes the supplier's name. When there is no supplier the
        // exception is swallowed and the name stays blank.
        try {
            if (curHEADER.Name.isEmpty()) {
                curHEADER.Name = curSUPPLIER.Name;
            }
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }

        try {
            String lblValues;
            // Return documents hide header edit, account change and auto-enrollment. Their text
            // shows the return number without a supplier document number.
            if (curHEADER.TXTP.equalsIgnoreCase("STKRTD")) {
                btnInvoice.setVisibility(View.GONE);
                btnAccount.setVisibility(View.GONE);
                btnAutoEnroll.setVisibility(View.GONE);
                btnVoid.setText("Delete\nDocument");
                lblValues = "Return No: <b>" + curHEADER.GRVNO + "</b><br>" +
                        "Account: <b>" + curHEADER.Account + " [" + curHEADER.Name + "]</b><br>";
            } else {
                btnVoid.setText("Delete\nDocument");
                lblValues = "Receiving No: <b>" + curHEADER.GRVNO + "</b><br>" +
                        "Document No: <b>" + curHEADER.DocNo + "</b><br>" +
                        "Account: <b>" + curHEADER.Account + " [" + curHEADER.Name + "]</b><br>";
            }

            // Before the discount screen opens, the header totals are rebuilt from the lines: the
            // inclusive total is the sum of line inclusive totals, and the exclusive total is that
            // sum less line tax. Lines of 230 with 30 tax and 115 with 15 tax give 345 and 300.
            // The totals travel in the intent and are not saved here.
            btnDiscount.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    double Sales_aTotalExcl = 0;
                    double Sales_aTotalIncl = 0;
                    for (STKGRVDETL d : resultItems) {
                        Sales_aTotalIncl += d.RECVTOTALINCL;
                        Sales_aTotalExcl += d.RECVTOTALINCL - d.RECVTAX;
                    }
                    curHEADER.GRVTOTALEXCL = (Sales_aTotalExcl);
                    curHEADER.GRVTOTALINCL = (Sales_aTotalIncl);
                    Intent i = new Intent(curActivity, GRVHDiscActivity.class);
                    i.putExtra("HEADER", curHEADER);
                    i.putExtra("TXTP", curTxTp);
                    launchActivity.launch(i);
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "open the GRV discount"), Toast.LENGTH_LONG).show();
                }
            });

            // The supplier picker starts on the current supplier. Its choice comes back as
            // CRDMASTER and is applied in launchActivity.
            btnAccount.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    Intent iM = new Intent(curActivity, SelectCreditorActivity.class);
                    iM.putExtra("RECORD", curSUPPLIER);
                    launchActivity.launch(iM);
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "select that supplier account"), Toast.LENGTH_LONG).show();
                }
            });

            // The header editor gets the header and the transaction type. Its result triggers a
            // header reload in launchActivity.
            btnInvoice.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    Intent iM = new Intent(curActivity, NewGRVActivity.class);
                    iM.putExtra("HEADER", curHEADER);
                    iM.putExtra("TXTP", curTxTp);
                    launchActivity.launch(iM);
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "open the GRV header"), Toast.LENGTH_LONG).show();
                }
            });

            // Deletes the document after checking its status again. On success a DELETE trigger
            // for STKGRV is queued with today's date, time and user, the preference keys are
            // cleared, and the caller gets status 0 before the screen closes.
            btnVoid.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    if (curHEADER != null && (curHEADER.GRVSTATUS.equalsIgnoreCase("X") || curHEADER.GRVSTATUS.equalsIgnoreCase("0") || curHEADER.GRVSTATUS.equalsIgnoreCase("O"))) {
                        if (DOCDB.deleteSTKGRVHEAD(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO)) {
                            AppTrigger appTrigger = new AppTrigger();
                            appTrigger.CO = curHEADER.CO;
                            appTrigger.BRANCH = curHEADER.Branch;
                            appTrigger.TASK_ACTION = "DELETE";
                            appTrigger.TASK = "STKGRV";
                            appTrigger.TXTP = curHEADER.TXTP;
                            appTrigger.DOCNO = curHEADER.GRVNO;
                            appTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                            appTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                            appTrigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                            appTrigger.STATUS = "0";
                            myDB.createAppTrigger(appTrigger);

                            SharedPreferences mSettings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putString("GRV_NO", "");
                            editor.putString("GRV_TXTP", "");
                            editor.apply();
                            session = new LOCAL_SESSION(curActivity); // refresh the local session
                            Intent result = new Intent();
                            result.putExtra("Status", "0");
                            result.putExtra("MSG", "");
                            setResult(RESULT_OK, result);
                            curActivity.finish();
                        } else {
                            dlg.ErrorDialog("Failed to delete GRV");
                        }
                    } else {
                        dlg.ErrorDialog("Invalid GRV");
                    }
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "delete that GRV"), Toast.LENGTH_LONG).show();
                }
            });

            btnAutoEnroll.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    AutoEnrollmentAll(true);
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "start auto-enrollment"), Toast.LENGTH_LONG).show();
                }
            });

            switch (curHEADER.TAXINDICATOR) {
                case "E":
                    lblValues += "<b>Prices should not have VAT</b>.<br/>";
                    break;
                case "I":
                    lblValues += "<b>Prices should be with VAT</b>.<br/>";
                    break;
                default:
                    lblValues += "<b>VAT is not used or calculated</b><br/>";
                    break;
            }

            lblText.setText(Utils.fromHtml(lblValues));
            lblText.setVisibility(View.VISIBLE);
            lblTitle.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Fills the tablet's side grid with top-level quick-scan items for the session's default
     * warehouse. A menu entry without a stock code opens its submenu dialog. Any other entry loads
     * its stock in the background and passes the same checks as a scan.
     */
    void RefreshMenuGrid() {
        try {
            if (Utils.isTablet(curActivity)) {
                final List<STKQuickScan> DOCMENU = STKDB.searchSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH, "", 0, 0);
                GridQuickMenuAdapter gridAdapter = new GridQuickMenuAdapter(curActivity, DOCMENU);
                lstMenu.setAdapter(gridAdapter);
                lstMenu.setOnItemClickListener((adapterView, view, i, l) -> {
                    try {
                        final STKQuickScan item = gridAdapter.getItem(i);
                        if (item != null) {
                            if (item.ITEMTYPE.equalsIgnoreCase("M") && item.STOCKCODE.isEmpty()) {
                                openQuickMenu(item.MENUCODE);
                            } else {
                                dlg.StatusView(true, "Loading Stock Item...");
                                // RxJava 3's fromCallable treats a null return as an error. A
                                // stock found neither locally nor on the server therefore comes
                                // back as an empty STKMaster, which onNext ignores because its
                                // code is blank.
                                Observable.fromCallable(() -> {
                                    STKMaster master = new STKMaster();
                                    try {
                                        dlg.publishStatus("Searching '" + item.STOCKCODE + "'...");
                                        // The local lookup runs first. The server is asked only
                                        // when the local lookup finds nothing and a network is
                                        // connected.
                                        master = STKDB.getSTKMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE, session.DEFWH, curHEADER.WH, item.STOCKCODE, item.LINKCODE);
                                        if (master == null) {
                                            if (Utils.isNetworkConnected(curActivity)) {
                                                master = serverSTKConnection.SearchStkMaster(STKDB, item.STOCKCODE, item.LINKCODE);
                                            }
                                            if (master == null) {
                                                return new STKMaster();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.fillInStackTrace();
                                        throw ex;
                                    }
                                    return master;
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<STKMaster>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Each subscription is kept in disposables alongside the
                                        // screen's other subscriptions.
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(STKMaster master) {
                                        dlg.StatusView(false, "");
                                        if (master != null) {
                                            boolean canProcess = true;
                                            try {
                                                if (!master.STOCKCODE.isEmpty()) {
                                                    if (master.STATUS.equalsIgnoreCase("H")) {
                                                        edtStockcode.setText("");
                                                        canProcess = false;
                                                        dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                                                    }
                                                    if (master.STATUS.equalsIgnoreCase("X")) {
                                                        edtStockcode.setText("");
                                                        canProcess = false;
                                                        dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                                                    }
                                                    if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y") && Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(master.STOCKCODE)) {
                                                        edtStockcode.setText("");
                                                        canProcess = false;
                                                        dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                                    }
                                                    if (canProcess) {
                                                        final STKGRVDETL d;
                                                        double selected_QTY = 0;
                                                        // Same merge rule as the picker path: scale items
                                                        // always start a new line, and other items reuse the
                                                        // line for the same stock and link code.
                                                        if (!master.SCALEITEM.equalsIgnoreCase("Y")) {
                                                            d = DOCDB.getSTKGRVDETL(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO, master.STOCKCODE, master.LINKCODE);
                                                            if (d != null && d.recID > 0) {
                                                                selected_QTY = d.RECVQTY;
                                                            }
                                                        } else d = null;
                                                        STKGRVDETL i = d != null ? d : TILL_UTIL.GetTrolleyItem(myDB, master, Utils.Number_Map_String(GENESIS.CO_Param, 3), curHEADER.TAXINDICATOR, selected_QTY);

                                                        i.RECVQTY += 1;

                                                        if (dialog_browser != null && dialog_browser.isShowing()) {
                                                            dialog_browser.dismiss();
                                                        }
                                                        EditItem(i, false);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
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
                        } else {
                            curActivity.dlg.ErrorDialog("Invalid Quick Menu");
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                });
                // When the warehouse has no quick-scan items, the empty-grid panel shows instead
                // of the grid.
                ShowGridRecords(!DOCMENU.isEmpty());
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Recomputes the figures on screen, on the LCD and on the secondary display from the current
     * lines and the header's discount lines. RefreshMethod calls it after every reload.
     */
    @Override
    public void updateDisplays() {

        try {

            Double totalDISC = 0.00;
            Double total = 0.00;
            Double totalQty = 0.00;
            Double subTotal = 0.00;
            // Line sums: the total from RECVTOTAL, the quantity from RECVQTY, and the subtotal as
            // inclusive total less tax. The subtotal is the exclusive value the header discounts
            // are recalculated against.
            for (STKGRVDETL dd : resultItems) {
                total += dd.RECVTOTAL;
                totalQty += dd.RECVQTY;
                subTotal += (dd.RECVTOTALINCL - dd.RECVTAX);
            }

            //check Disc Lines
            DOCDB.CalcGRVDiscountLines(myDB, curHEADER, subTotal);

            // The discount lines are recalculated first, so these sums reflect the current
            // subtotal. Which sums count depends on the tax indicator: slots 4 and 1 for inclusive
            // headers, slots 3 and 0 otherwise. With a total of 345 and those slots summing to 20,
            // the screen shows 325.00.
            SparseArray<Double> DiscountMap = DOCDB.sagrv_Sum_Discounts(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO);
            Double discountOtherEx = Utils.Number_Map_Double(DiscountMap, 4);
            Double discountOtherIn = Utils.Number_Map_Double(DiscountMap, 1);
            if (curHEADER.TAXINDICATOR.equalsIgnoreCase("I"))
                totalDISC = discountOtherEx + discountOtherIn;
            else
                totalDISC = (Utils.Number_Map_Double(DiscountMap, 3) + Utils.Number_Map_Double(DiscountMap, 0));

            txtTotal.setText(Utils.format2Decimal(total - totalDISC));
            txtSubTotal.setText(Utils.fromHtml("Discount: <strong>" + Utils.format2Decimal(totalDISC) + "</strong>  | Lines: <strong>" + resultItems.size() + "</strong>  |  Items:  <strong>" + Utils.formatWeight(totalQty) + "</strong> "));

            //Update LCD
            String totDue = Utils.format2Decimal(total - totalDISC);

            // The LCD gets two lines: a label and the amount due.
            curActivity.lcd.SetLCDTextLines(new String[]{"Total:", totDue});

            // presentation exists only when a secondary display was set up; otherwise everything
            // for it is skipped.
            if (presentation != null) {
                presentation.updateTotal(Utils.fromHtml(Utils.format2Decimal(total - totalDISC)));
                presentation.updateTitle(Utils.fromHtml("Discount: <strong>" + Utils.format2Decimal(totalDISC) + "</strong>  | Lines: <strong>" + resultItems.size() + "</strong>  |  Items:  <strong>" + Utils.formatWeight(totalQty) + "</strong> "));

                // Display the last 3 entered items
                List<Spanned> lastThreeItems = new ArrayList<>();
                // The loop starts three from the end, or at 0 for shorter lists, so 5 lines show
                // items 2 to 4 and 2 lines show both. Descriptions are HTML-encoded because the
                // text is parsed as HTML.
                for (int i = Math.max(0, resultItems.size() - 3); i < resultItems.size(); i++) {
                    STKGRVDETL item = resultItems.get(i);
                    lastThreeItems.add(Utils.fromHtml(Utils.formatWeight(item.RECVQTY) + " x " + TextUtils.htmlEncode(item.DESCRIPTION1) + " <strong>" + Utils.format2Decimal(item.RECVTOTAL) + "</strong>"));
                }
                presentation.updateLastLines(lastThreeItems);
                presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
            }

        } catch (
                Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Shows quick-scan items in the shared dialog_browser: the top level for an empty code,
     * otherwise the submenu's items. Picking a submenu calls this method again, which replaces the
     * dialog's content in place, so nested menus stay in one dialog.
     */
    void openQuickMenu(String SubmenuCode) {
        try {
            List<STKQuickScan> items;

            if (SubmenuCode.isEmpty()) {
                items = STKDB.searchSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH, "", 0, 0);
            } else {
                items = STKDB.searchSTKQuickScanSubMenu(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH, SubmenuCode, "", 0, 0);
            }

            // dialog_browser is shared with StockBrowser. It is created once, and its content view
            // is replaced on each use.
            if (dialog_browser == null)
                dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);

            dialog_browser.setContentView(R.layout.dialog_quick_menu);

            TextView heading = (TextView) dialog_browser.findViewById(R.id.title);
            GridView lviewList = (GridView) dialog_browser.findViewById(R.id.lstEvents);
            ImageButton btnCancel = (ImageButton) dialog_browser.findViewById(R.id.btnClose);
            btnCancel.setOnClickListener(v -> dialog_browser.dismiss());

            GridQuickMenuAdapter adapter = new GridQuickMenuAdapter(curActivity, items);
            lviewList.setAdapter(adapter);
            lviewList.setOnItemClickListener((parent, view, position, id) -> {

                try {
                    final STKQuickScan item = adapter.getItem(position);

                    if (item != null) {

                        // A menu entry opens its submenu and returns; anything else is treated as
                        // stock.
                        if (item.ITEMTYPE.equalsIgnoreCase("M") && item.STOCKCODE.isEmpty()) {
                            openQuickMenu(item.MENUCODE);
                            return;
                        }

                        dlg.StatusView(true, "Loading Stock Item...");

                        Observable.fromCallable(() -> {

                                    STKMaster pSourceRecord = new STKMaster();
                                    try {
                                        dlg.publishStatus("Searching '" + item.STOCKCODE + "'...");
                                        pSourceRecord = STKDB.getSTKMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE, session.DEFWH, curHEADER.WH, item.STOCKCODE, item.LINKCODE);
                                        //not found locally: try the server when online
                                        if (pSourceRecord == null) {
                                            if (Utils.isNetworkConnected(curActivity))
                                                pSourceRecord = serverSTKConnection.SearchStkMaster(STKDB, item.STOCKCODE, item.LINKCODE);
                                            // An empty STKMaster is returned instead of null when
                                            // nothing is found, because fromCallable in RxJava 3
                                            // does not accept null.
                                            if (pSourceRecord == null)
                                                return new STKMaster();
                                        }
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                        throw e;
                                    }

                                    return pSourceRecord;

                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<STKMaster>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(STKMaster pSourceRecord) {

                                        dlg.StatusView(false, "");

                                        try {
                                            if (pSourceRecord != null && !pSourceRecord.STOCKCODE.isEmpty()) {

                                                boolean isValid = true;

                                                //STATUS
                                                if (pSourceRecord.STATUS.equalsIgnoreCase("H")) {
                                                    isValid = false;
                                                    edtStockcode.setText("");
                                                    dlg.ErrorDialog("The Stock Item[" + pSourceRecord.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                                                }

                                                //STATUS
                                                if (pSourceRecord.STATUS.equalsIgnoreCase("X")) {
                                                    edtStockcode.setText("");
                                                    isValid = false;
                                                    dlg.ErrorDialog("The Stock Item[" + pSourceRecord.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                                                }

                                                //Airtime Code
                                                if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y") && Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(pSourceRecord.STOCKCODE)) {
                                                    edtStockcode.setText("");
                                                    isValid = false;
                                                    dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                                }

                                                // Stops here if any check failed; every failing
                                                // check has already shown its error.
                                                if (isValid) {
                                                    //Non-scale items reuse an existing line; scale items always get a new one
                                                    STKGRVDETL itemDd = null;

                                                    double curQty = 0.0;
                                                    if (!pSourceRecord.SCALEITEM.equalsIgnoreCase("Y")) {
                                                        itemDd = DOCDB.getSTKGRVDETL(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO, pSourceRecord.STOCKCODE, pSourceRecord.LINKCODE);
                                                        if (itemDd != null && itemDd.recID > 0)
                                                            curQty = itemDd.RECVQTY;
                                                    }

                                                    if (itemDd == null) {
                                                        itemDd = TILL_UTIL.GetTrolleyItem(myDB, pSourceRecord, Utils.Number_Map_String(GENESIS.CO_Param, 3), curHEADER.TAXINDICATOR, curQty);
                                                    }
                                                    // The quantity rises by one before the dialog opens,
                                                    // so an existing line of 2 shows 3. The line is
                                                    // still unsaved.
                                                    itemDd.RECVQTY++;
                                                    if (dialog_browser != null && dialog_browser.isShowing())
                                                        dialog_browser.dismiss();
                                                    EditItem(itemDd, false);
                                                }
                                            }
                                            //Close dialog
                                            try {
                                                if (dialog_browser != null && dialog_browser.isShowing())
                                                    dialog_browser.dismiss();
                                            } catch (Exception e) {
                                                e.fillInStackTrace();
                                            }
                                        } catch (Exception e) {
                                            dlg.ErrorDialog(UserMessage.friendly(e));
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
                        curActivity.dlg.ErrorDialog("Invalid Quick Menu");
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            // The heading names the submenu code when there is one.
            if (SubmenuCode.isEmpty())
                heading.setText(Utils.fromHtml("Quick Menu"));
            else
                heading.setText(Utils.fromHtml("Quick Menu: <strong>" + SubmenuCode + "</strong>"));

            // Hides any status view left over from the previous menu level before the dialog
            // appears.
            dlg.StatusView(false, "");
            dialog_browser.show();
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }


	/**
	 * Opens the completion dialog with three actions: park, authorise and print, and authorise
	 * without a slip. A warehouse spinner lets the user change the header's warehouse, and each
	 * action reads the spinner again before it saves.
	 */
	protected void DocDone()
    {
        try
        {
            final GenesisDialog diaComplete = new GenesisDialog(curActivity, Gravity.CENTER);
            diaComplete.setContentView(R.layout.dialog_terminal_done);
            TextView lblTitle = (TextView) diaComplete.findViewById(R.id.title);
            TextView lblInfo = (TextView) diaComplete.findViewById(R.id.message);
            ImageButton btnClose = (ImageButton) diaComplete.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    diaComplete.dismiss();
                }
            });

            Button btnPark = (Button) diaComplete.findViewById(R.id.btnPark);
            Button btnAuthorize = (Button) diaComplete.findViewById(R.id.btnPay);
            Button btnAuthorizeNoSlip = (Button) diaComplete.findViewById(R.id.btnNoSlipPay);
            Spinner spWH = (Spinner) diaComplete.findViewById(R.id.spWH);
            TextView lblWH = (TextView) diaComplete.findViewById(R.id.lblWH);
            View fillWH = diaComplete.findViewById(R.id.vwWH);
            lblWH.setText("Warehouse");
            fillWH.setVisibility(View.VISIBLE);

            btnPark.setVisibility(View.VISIBLE);

            btnAuthorizeNoSlip.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.double_tick_48), null, null);
            btnAuthorize.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_48), null, null);
            btnPark.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.clock_48), null, null);

            btnAuthorizeNoSlip.setText(Utils.fromHtml("Authorize(No Slip)"));
            btnAuthorize.setText(Utils.fromHtml("Authorize"));

            // Start Warehouse Drop Down Logic
            try {

                List<SYSWH> sysWHs = new ArrayList<>();

                if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {
                    sysWHs = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                } else {
                    // Allowed to View Own Warehouse
                    if (!session.USERGROUP.equalsIgnoreCase("ADM")) {
                        sysWHs.add(0, new SYSWH(session.DEFWH, "My Warehouse(" + session.DEFWH + ")"));
                    } else {
                        sysWHs = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH); // All Warehouses
                    }
                }

                // As in DocMenu, an empty warehouse list gets one Default entry from the session's
                // warehouse, branch parameter 2 or 01.
                if (sysWHs.isEmpty()) {
                    SYSWH defWH = new SYSWH();
                    defWH.WHNAME = "Default";
                    defWH.WH = session.DEFWH;
                    if (defWH.WH.isEmpty())
                        defWH.WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                    if (defWH.WH.isEmpty())
                        defWH.WH = "01";
                    sysWHs.add(defWH);
                }

                SpSysWHAdapter adapter = new SpSysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, sysWHs);
                spWH.setAdapter(adapter);
                // The selection is set before the listener is attached, and the listener only
                // updates the header in memory. Nothing is saved until an action runs.
                spWH.setSelection(sysWHs.indexOf(new SYSWH(curHEADER.WH, "")));
                spWH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        SYSWH curWh = (SYSWH) spWH.getSelectedItem();
                        if (curWh != null) {
                            curHEADER.WH = curWh.WH;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
            // End Warehouse Drop Down Logic

            btnPark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parking sets status X and saves only the header; the lines were saved one by
                    // one as they were edited. An UPLOAD trigger is queued for the document, and
                    // the keys are cleared so the next start does not reopen it.
                    curHEADER.GRVSTATUS = "X";

                    SYSWH curWh = (SYSWH) spWH.getSelectedItem();
                    if (curWh != null) {
                        curHEADER.WH = curWh.WH;
                    }

                    if (DOCDB.updateSTKGRVHEAD(curHEADER, false)) {
                        AppTrigger trig = new AppTrigger();
                        trig.CO = curHEADER.CO;
                        trig.BRANCH = curHEADER.Branch;
                        trig.TASK_ACTION = "UPLOAD";
                        trig.TASK = "STKGRV";
                        trig.TXTP = curHEADER.TXTP;
                        trig.DOCNO = curHEADER.GRVNO;
                        trig.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        trig.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        trig.REQ_USER = GENESIS.CURRENT_USERCODE;
                        trig.STATUS = "0";
                        myDB.createAppTrigger(trig);

                        SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("GRV_NO", "");
                        editor.putString("GRV_TXTP", "");
                        editor.apply();

                        session = new LOCAL_SESSION(curActivity);
                        curActivity.finish();
                    } else {
                        // When the header save fails, only the error is shown; the dialog still
                        // closes below.
                        dlg.ErrorDialog("Failed to park GRV");
                    }
                    diaComplete.dismiss();
                }
            });

            // Authorises the document. Line totals, discounts and stock checks are recomputed here
            // from the lines. Then invoice tolerance is checked, the header is stamped, and
            // SaveGRV writes the header and lines before printing is offered.
            btnAuthorize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try
                    {
                        SYSWH curWh = (SYSWH) spWH.getSelectedItem();
                        if (curWh != null) {
                            curHEADER.WH = curWh.WH;
                        }

                        // An empty document returns early and leaves the completion dialog open.
                        if (resultItems.isEmpty())
                        {
                            dlg.ErrorDialog("There is nothing to save yet.");
                            return;
                        }

                        // Problems for all lines are gathered first and shown together, so one
                        // attempt lists every unknown or mismatched stock item.
                        StringBuilder warnings = new StringBuilder();

                        double grvtotal_excl = 0;
                        double grvtotal_incl = 0;
                        double grvtotal_taxctl = 0;

                        for (STKGRVDETL item : resultItems)
                        {
                            // Each line starts from received price times quantity. The header's
                            // tax indicator decides whether that amount is treated as inclusive or
                            // exclusive.
                            double linetotal_incl = item.RECVPRICE * item.RECVQTY;
                            double linetotal_excl = linetotal_incl;

                            // For indicator N no VAT is worked out, so the inclusive and exclusive
                            // totals stay equal and unrounded.
                            if (!curHEADER.TAXINDICATOR.equalsIgnoreCase("N"))
                            {
                                if (curHEADER.TAXINDICATOR.equalsIgnoreCase("I"))
                                {
                                    // Inclusive prices: price 115, quantity 2 and rate 15 give 230
                                    // inclusive and 230 / 1.15 = 200 exclusive. Both are passed
                                    // through sg_RoundTo with the line's CostDecimal.
                                    linetotal_excl = linetotal_incl / (1 + item.TAXRATE / 100.0);
                                    linetotal_excl = Utils.sg_RoundTo(linetotal_excl, item.CostDecimal);
                                    linetotal_incl = Utils.sg_RoundTo(linetotal_incl, item.CostDecimal);
                                }
                                else
                                {
                                    // Exclusive prices: price 100, quantity 2 and rate 15 give 200
                                    // exclusive and 200 x 1.15 = 230 inclusive.
                                    linetotal_incl = linetotal_excl * (1 + item.TAXRATE / 100.0);
                                    linetotal_excl = Utils.sg_RoundTo(linetotal_excl, item.CostDecimal);
                                    linetotal_incl = Utils.sg_RoundTo(linetotal_incl, item.CostDecimal);
                                }
                            }

                            // The line's discount rows are recalculated against its exclusive
                            // total before their sums are read, so the sums reflect the current
                            // quantity and price.
                            DOCDB.CalcGRVDiscountLine(myDB, item, linetotal_excl);

                            SparseArray<Double> sumPrevDiscount = DOCDB.sagrv_Sum_LineDiscounts(item.CO, item.Branch, item.TXTP, item.GRVNO, item.STOCKCODE, item.LINKCODE);
                            // Slots 7 and 6 of the line discount sums are taken off the inclusive
                            // and exclusive totals. After the two lines below, Perc_Disc holds the
                            // net inclusive line value and Val_Disc the net exclusive one. With
                            // 230 and 200 and slots of 11.50 and 10, the line adds 218.50
                            // inclusive, 190 exclusive and 28.50 tax.
                            double Perc_Disc = Utils.Number_Map_Double(sumPrevDiscount, 7);
                            double Val_Disc = Utils.Number_Map_Double(sumPrevDiscount, 6);

                            // Adjust Totals
                            Perc_Disc = linetotal_incl - Perc_Disc;
                            Val_Disc = linetotal_excl - Val_Disc;
                            grvtotal_excl += Val_Disc;
                            grvtotal_incl += Perc_Disc;
                            grvtotal_taxctl += Perc_Disc - Val_Disc;

                            STKMaster curSTK = null;

                            // The stock master is looked up by stock and link code, then by
                            // barcode, then by supplier code with the line's account. The last two
                            // lookups pass the fixed argument 01 and the session's default
                            // warehouse.
                            if (!item.STOCKCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster(item.CO, item.Branch, item.STOCKCODE, item.LINKCODE);

                            if (curSTK == null && !item.BARCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster_Barcode(item.CO, item.Branch, "01", session.DEFWH, item.WH, item.BARCODE);

                            if (curSTK == null && !item.SUPPCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster_Suppcode(item.CO, item.Branch, "01", session.DEFWH, item.WH, item.Account, item.SUPPCODE);

                            // A line whose stock cannot be found adds a warning, and any warning
                            // blocks authorisation.
                            if (curSTK == null) {
                                warnings.append("Stock[<b>");
                                warnings.append(item.DESCRIPTION1).append("</b>");
                                warnings.append("] Not Found!<br/>");
                            } else {
                                // When stock parameter 143 is Y, a line whose stock belongs to
                                // another supplier is flagged, unless the current supplier allows
                                // cross orders.
                                if (Utils.Number_Map_String(GENESIS.STK_Param, 143).equalsIgnoreCase("Y")) {
                                    /* Apply Supplier Check */

                                    if (!curSTK.SUPPLIER.equalsIgnoreCase(curSUPPLIER.Account)) {
                                        if (!curSUPPLIER.CROSSORDER.equalsIgnoreCase("Y")) {
                                            warnings.append("Stock[<b>");
                                            warnings.append(item.DESCRIPTION1).append("</b>");
                                            warnings.append("] has different Supplier to Current Supplier[");
                                            warnings.append(curSTK.SUPPLIER);
                                            warnings.append(" != ");
                                            warnings.append(curSUPPLIER.Account);
                                            warnings.append("]!<br/>");
                                        }
                                    }
                                }
                            }
                        }

                        // Any warning stops here, before the header is stamped or anything is
                        // saved. The dialog closes and the document stays open.
                        if (!warnings.toString().isEmpty())
                        {
                            dlg.ErrorDialog(warnings.toString());
                            diaComplete.dismiss();
                            return;
                        }

                        // The header totals are the line sums rounded to 2 places.
                        curHEADER.GRVTOTALINCL = Utils.sg_RoundTo(grvtotal_incl, 2);
                        curHEADER.GRVTOTALEXCL = Utils.sg_RoundTo(grvtotal_excl, 2);
                        curHEADER.GRVTAX = Utils.sg_RoundTo(grvtotal_taxctl, 2);

                        // The header-level discount rows are recalculated against the rounded
                        // exclusive total, then summed.
                        DOCDB.CalcGRVDiscountLines(myDB, curHEADER, curHEADER.GRVTOTALEXCL);

                        SparseArray<Double> sumDiscount = DOCDB.sagrv_Sum_Discounts(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO);
                        double Ord_Price_Excl = Utils.Number_Map_Double(sumDiscount, 0);
                        double Ord_Price_Incl = Utils.Number_Map_Double(sumDiscount, 1);
                        double Ord_Tax = Utils.Number_Map_Double(sumDiscount, 2);
                        double Ord_Disc_Excl = Utils.Number_Map_Double(sumDiscount, 3);
                        double Ord_Disc_Incl = Utils.Number_Map_Double(sumDiscount, 4);
                        double Ord_Disc_Tax = Utils.Number_Map_Double(sumDiscount, 5);

                        // Slots 0 to 2 and slots 3 to 5 are added pairwise, and the combined
                        // inclusive amount becomes the header discount. With slots 0, 1 and 2 at
                        // 10, 11.50 and 1.50 and slots 3 to 5 at zero, totals of 300, 345 and 45
                        // become 290, 333.50 and 43.50.
                        Ord_Price_Excl = Ord_Price_Excl + Ord_Disc_Excl;
                        Ord_Price_Incl = Ord_Price_Incl + Ord_Disc_Incl;
                        Ord_Tax = Ord_Tax + Ord_Disc_Tax;

                        curHEADER.GRVDISCOUNT = Ord_Price_Incl;
                        curHEADER.GRVTOTALEXCL = curHEADER.GRVTOTALEXCL - Ord_Price_Excl;
                        curHEADER.GRVTOTALINCL = curHEADER.GRVTOTALINCL - Ord_Price_Incl;
                        curHEADER.GRVTAX = curHEADER.GRVTAX - Ord_Tax;

                        // Returns skip the tolerance check. Receipts are compared with the
                        // supplier invoice total held in DOCTOTALINCL.
                        if (!curHEADER.TXTP.equalsIgnoreCase("STKRTD")) {
                            // Two variances are checked, one with and one without the header
                            // discount added back. Authorisation stops only when both exceed stock
                            // parameter 105 as a percentage. With invoice 1000, received 970,
                            // discount 20 and tolerance 2, 30 is 3.09 percent of 970 but 10 is
                            // 1.00 percent of 1000, so it passes.
                            double total_variance = Utils.sg_RoundTo(curHEADER.DOCTOTALINCL - curHEADER.GRVTOTALINCL, 2);
                            double total_variance_disc = Utils.sg_RoundTo(curHEADER.DOCTOTALINCL - (curHEADER.GRVTOTALINCL + curHEADER.GRVDISCOUNT), 2);
                            if (total_variance < 0)
                                total_variance = total_variance * -1;
                            if (total_variance_disc < 0)
                                total_variance_disc = total_variance_disc * -1;
                            double total_variance_perc = Utils.sg_RoundTo(total_variance / curHEADER.GRVTOTALINCL * 100, 2);
                            double total_variance_disc_perc = Utils.sg_RoundTo(total_variance_disc / curHEADER.DOCTOTALINCL * 100, 2);
                            double total_variance_max = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 105));

                            if (total_variance_perc > total_variance_max && total_variance_disc_perc > total_variance_max) {
                                String errStr = "Cannot Authorise GRV - Tolerance Error<br/><br/>GRV Received :<b>"
                                        + Utils.format2Decimal(curHEADER.GRVTOTALINCL) + "</b><br/>Invoice Received :<b>"
                                        + Utils.format2Decimal(curHEADER.DOCTOTALINCL) + "</b><br/>Variance :<b>"
                                        + Utils.format2Decimal(total_variance) + "</b><br/>Variance % :<b>"
                                        + Utils.format2Decimal(total_variance_perc) + "</b><br/>Tolerance % :<b>"
                                        + Utils.format2Decimal(total_variance_max) + "</b> (Stock Parameter <b>105</b>)<br/>";
                                dlg.ErrorDialog(errStr);
                                diaComplete.dismiss();
                                return;
                            }
                        }

                        // Stamping happens only after every check has passed. Post date and
                        // authorise date are the same day, time, user and device are recorded, and
                        // the status is set to C.
                        curHEADER.POSTDATE = curHEADER.AUTHDATE = GENESIS.dateFormat.format(new Date());
                        curHEADER.AUTHTIME = GENESIS.timeFormat.format(new Date());
                        curHEADER.AUTHUSER = session.USERCODE;
                        curHEADER.AUTHMACID = GENESIS.DEVICE_ID;
                        curHEADER.GRVSTATUS = "C";
                        // DETAILLINES records how many lines were in memory at authorisation.
                        curHEADER.DETAILLINES = resultItems.size();

                        // A header without a warehouse takes the session's default.
                        if (curHEADER.WH == null || curHEADER.WH.isEmpty())
                            curHEADER.WH = session.DEFWH;

                        // The supplier master is read again with period 0 for SaveGRV, separately
                        // from curSUPPLIER.
                        CRDMaster curCRD = ACCDB.getCRDMaster(curHEADER.CO,  curHEADER.Branch, curHEADER.Account, 0);

                        // This check compares the net GRVTOTALEXCL with zero.
                        // Returning here skips the dismiss, so the dialog stays open.
                        if (curHEADER.GRVTOTALEXCL < 0) {
                            dlg.ErrorDialog("Sorry, GRV Value Cannot be ZERO!!");
                            return;
                        }

                        // Save Header And Details
                        SparseArray<String> mapResult = docUtil.SaveGRV(myDB, DOCDB, STKDB, ACCDB, curCRD, GENESIS.TILL_PROFILE.TillNo, curHEADER, resultItems, session.USERCODE, Utils.String2Int(session.TILLNO));
                        // SaveGRV reports success as "0" in slot 0; otherwise slot 1 holds the
                        // message, which is shown while the document stays open. On success the
                        // keys are cleared and the session rebuilt before PromptPrint, whose
                        // outcomes all close the screen.
                        if (Utils.Number_Map_String(mapResult, 0).equalsIgnoreCase("0")) {
                            SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("GRV_NO", "");
                            editor.putString("GRV_TXTP", "");
                            editor.apply();

                            session = new LOCAL_SESSION(curActivity);
                            PromptPrint(curHEADER);
                        } else {
                            dlg.ErrorDialog(Utils.Number_Map_String(mapResult, 1));
                        }
                    }
                    catch (Exception e)
                    {
                        e.fillInStackTrace();
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    // The early returns for an empty list and for a negative exclusive total skip
                    // this dismiss, so the dialog stays open in those two cases.
                    diaComplete.dismiss();
                }
            });

            // Authorises with the same checks as the button above, but closes the screen after
            // saving instead of offering a slip or other output.
            btnAuthorizeNoSlip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try
                    {
                        SYSWH curWh = (SYSWH) spWH.getSelectedItem();
                        if (curWh != null) {
                            curHEADER.WH = curWh.WH;
                        }

                        // As above, a document with nothing to save leaves the dialog open.
                        if (resultItems.isEmpty())
                        {
                            dlg.ErrorDialog("There is nothing to save yet.");
                            return;
                        }

                        StringBuilder warnings = new StringBuilder();

                        double grvtotal_excl = 0;
                        double grvtotal_incl = 0;
                        double grvtotal_taxctl = 0;

                        for (STKGRVDETL item : resultItems)
                        {
                            double linetotal_incl = item.RECVPRICE * item.RECVQTY;
                            double linetotal_excl = linetotal_incl;

                            if (!curHEADER.TAXINDICATOR.equalsIgnoreCase("N"))
                            {
                                if (curHEADER.TAXINDICATOR.equalsIgnoreCase("I"))
                                {
                                    linetotal_excl = linetotal_incl / (1 + item.TAXRATE / 100.0);
                                    linetotal_excl = Utils.sg_RoundTo(linetotal_excl, item.CostDecimal);
                                    linetotal_incl = Utils.sg_RoundTo(linetotal_incl, item.CostDecimal);
                                }
                                else
                                {
                                    // For an E header, price 50, quantity 3 and rate 15 give 150
                                    // exclusive and 172.50 inclusive before discounts.
                                    linetotal_incl = linetotal_excl * (1 + item.TAXRATE / 100.0);
                                    linetotal_excl = Utils.sg_RoundTo(linetotal_excl, item.CostDecimal);
                                    linetotal_incl = Utils.sg_RoundTo(linetotal_incl, item.CostDecimal);
                                }
                            }

                            // Line discounts follow the same recalculate-then-sum order as the
                            // slip path.
                            DOCDB.CalcGRVDiscountLine(myDB, item, linetotal_excl);

                            SparseArray<Double> sumPrevDiscount = DOCDB.sagrv_Sum_LineDiscounts(item.CO, item.Branch, item.TXTP, item.GRVNO, item.STOCKCODE, item.LINKCODE);
                            double Perc_Disc = Utils.Number_Map_Double(sumPrevDiscount, 7);
                            double Val_Disc = Utils.Number_Map_Double(sumPrevDiscount, 6);

                            // Adjust Totals
                            Perc_Disc = linetotal_incl - Perc_Disc;
                            Val_Disc = linetotal_excl - Val_Disc;
                            grvtotal_excl += Val_Disc;
                            grvtotal_incl += Perc_Disc;
                            grvtotal_taxctl += Perc_Disc - Val_Disc;

                            STKMaster curSTK = null;

                            // Same three-step stock lookup; a line found by none of the lookups is
                            // reported instead of saved.
                            if (!item.STOCKCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster(item.CO, item.Branch, item.STOCKCODE, item.LINKCODE);

                            if (curSTK == null && !item.BARCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster_Barcode(item.CO, item.Branch, "01", session.DEFWH, item.WH, item.BARCODE);

                            if (curSTK == null && !item.SUPPCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster_Suppcode(item.CO, item.Branch, "01", session.DEFWH, item.WH, item.Account, item.SUPPCODE);

                            if (curSTK == null) {
                                warnings.append("Stock[<b>");
                                warnings.append(item.DESCRIPTION1).append("</b>");
                                warnings.append("] Not Found!<br/>");
                            } else {
                                if (Utils.Number_Map_String(GENESIS.STK_Param, 143).equalsIgnoreCase("Y")) {
                                    /* Apply Supplier Check */

                                    if (!curSTK.SUPPLIER.equalsIgnoreCase(curSUPPLIER.Account)) {
                                        if (!curSUPPLIER.CROSSORDER.equalsIgnoreCase("Y")) {
                                            warnings.append("Stock[<b>");
                                            warnings.append(item.DESCRIPTION1).append("</b>");
                                            warnings.append("] has different Supplier to Current Supplier[");
                                            warnings.append(curSTK.SUPPLIER);
                                            warnings.append(" != ");
                                            warnings.append(curSUPPLIER.Account);
                                            warnings.append("]!<br/>");
                                        }
                                    }
                                }
                            }
                        }

                        // Warnings close the dialog and keep the document open for correction.
                        if (!warnings.toString().isEmpty())
                        {
                            dlg.ErrorDialog(warnings.toString());
                            diaComplete.dismiss();
                            return;
                        }

                        curHEADER.GRVTOTALINCL = Utils.sg_RoundTo(grvtotal_incl, 2);
                        curHEADER.GRVTOTALEXCL = Utils.sg_RoundTo(grvtotal_excl, 2);
                        curHEADER.GRVTAX = Utils.sg_RoundTo(grvtotal_taxctl, 2);

                        // The header's discount rows are worked out from the rounded exclusive
                        // total, exactly as in the slip path.
                        DOCDB.CalcGRVDiscountLines(myDB, curHEADER, curHEADER.GRVTOTALEXCL);

                        SparseArray<Double> sumDiscount = DOCDB.sagrv_Sum_Discounts(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO);
                        double Ord_Price_Excl = Utils.Number_Map_Double(sumDiscount, 0);
                        double Ord_Price_Incl = Utils.Number_Map_Double(sumDiscount, 1);
                        double Ord_Tax = Utils.Number_Map_Double(sumDiscount, 2);
                        double Ord_Disc_Excl = Utils.Number_Map_Double(sumDiscount, 3);
                        double Ord_Disc_Incl = Utils.Number_Map_Double(sumDiscount, 4);
                        double Ord_Disc_Tax = Utils.Number_Map_Double(sumDiscount, 5);

                        Ord_Price_Excl = Ord_Price_Excl + Ord_Disc_Excl;
                        Ord_Price_Incl = Ord_Price_Incl + Ord_Disc_Incl;
                        Ord_Tax = Ord_Tax + Ord_Disc_Tax;

                        curHEADER.GRVDISCOUNT = Ord_Price_Incl;
                        curHEADER.GRVTOTALEXCL = curHEADER.GRVTOTALEXCL - Ord_Price_Excl;
                        curHEADER.GRVTOTALINCL = curHEADER.GRVTOTALINCL - Ord_Price_Incl;
                        curHEADER.GRVTAX = curHEADER.GRVTAX - Ord_Tax;

                        // With invoice 500, received 500 and no discount, both percentages are 0
                        // and the check passes. With invoice 500, received 450 and no discount,
                        // they are 11.11 and 10.00, which fails any tolerance below 10.
                        if (!curHEADER.TXTP.equalsIgnoreCase("STKRTD")) {
                            double total_variance = Utils.sg_RoundTo(curHEADER.DOCTOTALINCL - curHEADER.GRVTOTALINCL, 2);
                            double total_variance_disc = Utils.sg_RoundTo(curHEADER.DOCTOTALINCL - (curHEADER.GRVTOTALINCL + curHEADER.GRVDISCOUNT), 2);
                            if (total_variance < 0)
                                total_variance = total_variance * -1;
                            if (total_variance_disc < 0)
                                total_variance_disc = total_variance_disc * -1;
                            double total_variance_perc = Utils.sg_RoundTo(total_variance / curHEADER.GRVTOTALINCL * 100, 2);
                            double total_variance_disc_perc = Utils.sg_RoundTo(total_variance_disc / curHEADER.DOCTOTALINCL * 100, 2);
                            double total_variance_max = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 105));

                            if (total_variance_perc > total_variance_max && total_variance_disc_perc > total_variance_max) {
                                String errStr = "Cannot Authorise GRV - Tolerance Error<br/><br/>GRV Received :<b>"
                                        + Utils.format2Decimal(curHEADER.GRVTOTALINCL) + "</b><br/>Invoice Received :<b>"
                                        + Utils.format2Decimal(curHEADER.DOCTOTALINCL) + "</b><br/>Variance :<b>"
                                        + Utils.format2Decimal(total_variance) + "</b><br/>Variance % :<b>"
                                        + Utils.format2Decimal(total_variance_perc) + "</b><br/>Tolerance % :<b>"
                                        + Utils.format2Decimal(total_variance_max) + "</b> (Stock Parameter <b>105</b>)<br/>";
                                dlg.ErrorDialog(errStr);
                                diaComplete.dismiss();
                                return;
                            }
                        }

                        curHEADER.POSTDATE = curHEADER.AUTHDATE = GENESIS.dateFormat.format(new Date());
                        curHEADER.AUTHTIME = GENESIS.timeFormat.format(new Date());
                        curHEADER.AUTHUSER = session.USERCODE;
                        curHEADER.AUTHMACID = GENESIS.DEVICE_ID;
                        curHEADER.GRVSTATUS = "C";
                        curHEADER.DETAILLINES = resultItems.size();

                        if (curHEADER.WH == null || curHEADER.WH.isEmpty())
                            curHEADER.WH = session.DEFWH;

                        CRDMaster curCRD = ACCDB.getCRDMaster(curHEADER.CO,  curHEADER.Branch, curHEADER.Account, 0);

                        // A negative exclusive total stops before the save, and this return also
                        // skips the dismiss at the end of the handler.
                        if (curHEADER.GRVTOTALEXCL < 0) {
                            dlg.ErrorDialog("Sorry, GRV Value Cannot be ZERO!!");
                            return;
                        }

                        // Save Header And Details
                        SparseArray<String> mapResult = docUtil.SaveGRV(myDB, DOCDB, STKDB, ACCDB, curCRD, GENESIS.TILL_PROFILE.TillNo, curHEADER, resultItems, session.USERCODE, Utils.String2Int(session.TILLNO));
                        // On success the keys are cleared and the screen closes at once; no print
                        // prompt follows.
                        if (Utils.Number_Map_String(mapResult, 0).equalsIgnoreCase("0")) {
                            SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("GRV_NO", "");
                            editor.putString("GRV_TXTP", "");
                            editor.apply();

                            session = new LOCAL_SESSION(curActivity);
                            curActivity.finish();
                        } else {
                            dlg.ErrorDialog(Utils.Number_Map_String(mapResult, 1));
                        }
                    }
                    catch (Exception e)
                    {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    diaComplete.dismiss();
                }
            });

            // Set up the dialog message
            String msg  = "";

            // The dialog's text and title depend on the type: returns show the return number, and
            // receipts add the supplier's document number.
            if (curHEADER.TXTP.equalsIgnoreCase("STKRTD")) {
                msg += "Return No: <b>" + curHEADER.GRVNO + "</b><br>";
                msg += "Account: <b>" + curHEADER.Account + " [" + curHEADER.Name + "]</b><br>";
                lblTitle.setText(Utils.fromHtml("<b>Complete Return</b>"));
            } else {
                msg += "Receiving No: <b>" + curHEADER.GRVNO + "</b><br>";
                msg += "Document No: <b>" + curHEADER.DocNo + "</b><br>";
                msg += "Account: <b>" + curHEADER.Account + " [" + curHEADER.Name + "]</b><br>";
                lblTitle.setText(Utils.fromHtml("<b>Complete Receiving</b>"));
            }

            switch (curHEADER.TAXINDICATOR) {
                case "E":
                    msg += "<b>Prices should not have VAT</b>.<br/>";
                    break;
                case "I":
                    msg += "<b>Prices should be with VAT</b>.<br/>";
                    break;
                default:
                    msg += "<b>VAT is not used or calculated</b><br/>";
                    break;
            }

            lblInfo.setText(Utils.fromHtml(msg));
            lblInfo.setVisibility(View.VISIBLE);
            diaComplete.show();
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Starts the camera scanner, stopping any previous scan first so that only one runs. The
     * result is handled on the main thread, because handling it opens dialogs and starts a search.
     */
    void OpenScanner() {
        thirdPartyUtil.stopScanning();
        thirdPartyUtil.scanCode(result -> {
            runOnUiThread(() -> {
                // Only process if scan was NOT cancelled
                thirdPartyUtil.stopScanning();
                if (result != null) {
                    if (result.code() != null && !result.code().isEmpty()) {
                        query = result.code();
                        edtStockcode.setText("");
                        dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                        ScanRecords(query);
                    }
                }
           });
        });
    }

    /**
     * Reloads the screen from the database: the header if none is held, then caption and colours,
     * lines, totals and a fresh list adapter. It runs after every save, delete, child result and
     * import, and closes the screen when the header cannot be found.
     */
    protected void RefreshMethod() {
        try {
            if (curHEADER == null) {
                curHEADER = DOCDB.getSTKGRVHEAD(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.GRV_TXTP, session.GRV_NO);
            }
            if (curHEADER == null) {
                // Without a header nothing on this screen can work, so closing the error dialog,
                // or an error in it, finishes the activity.
                dlg.ErrorDialog("Document Header Missing", new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        GRVTerminalActivity.this.curActivity.finish();
                    }
                    @Override
                    public void onError(Throwable e) {
                        GRVTerminalActivity.this.curActivity.finish();
                    }
                });
            } else {

                // Build the account caption
                String accName;
                // The account is shown once when it equals the name, ignoring case. Otherwise name
                // Supplies with account S001 reads Supplies[S001].
                if (curHEADER.Name.equalsIgnoreCase(curHEADER.Account)) {
                    accName = curHEADER.Name;
                } else {
                    accName = curHEADER.Name + "[" + curHEADER.Account + "]";
                }

                // Returns are shown in red and receipts in green, on both the caption and the
                // status bar, and the done button is relabelled to match.
                if (curHEADER.TXTP.equalsIgnoreCase("STKRTD")) {
                    txtLogo.setText(Utils.fromHtml(accName + "'s Stock Return: <strong>#" + curHEADER.GRVNO + "</strong>"));
                    UIUtils.StatusTextColor(curActivity, Utils.getColorHex(curActivity, R.color.colorRed));
                    txtLogo.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                    txtLogo.setTextColor(ContextCompat.getColor(curActivity, R.color.colorWhite));
                    btnDone.setText(Utils.fromHtml("Complete Return"));
                } else {
                    txtLogo.setText(Utils.fromHtml(accName + "'s Stock Receiving: <strong>#" + curHEADER.GRVNO + "</strong>"));
                    UIUtils.StatusTextColor(curActivity, Utils.getColorHex(curActivity, R.color.colorGreen));
                    txtLogo.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                    txtLogo.setTextColor(ContextCompat.getColor(curActivity, R.color.colorWhite));
                    btnDone.setText(Utils.fromHtml("Complete Receiving"));
                }

                // Get Trolley items
                resultItems = DOCDB.getSTKGRVDETLs(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO);
                // resultItems has just been replaced with the lines read from the database, so the
                // totals below and the adapter's positions use this reload.
                updateDisplays();

                // Set Up Recycler View
                RecyclerTrolleyGRVAdapter adapter = new RecyclerTrolleyGRVAdapter(curActivity, STKDB, resultItems, curHEADER.TAXINDICATOR, ForceLineInput, false);
                // A new adapter is built on every refresh, with the header's tax indicator and the
                // ForceLineInput setting.
                listDoc.setAdapter(adapter);
                adapter.setOnItemClickListener(new RecyclerTrolleyGRVAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                            STKGRVDETL temp = resultItems.get(position);
                            if (temp != null) {
                                // Lines of stock type H cannot be edited.
                                if (!temp.STOCKTYPE.equalsIgnoreCase("H")) {
                                    EditItem(temp, true);
                                } else {
                                    dlg.ErrorDialog("Item Cannot be Edited!!");
                                }
                            }
                    }
                    // An inline quantity change above 0 sets the quantity, then recalculates and
                    // saves the line. A change to 0 or less deletes the line. Lines without a
                    // stock code are ignored.
                    @Override
                    public void onUpdateClick(View view, int position, double num, int numPos) {
                        try {
                            STKGRVDETL data = resultItems.get(position);
                            if (data != null) {
                                if (data.STOCKCODE.isEmpty()) {
                                    return;
                                }
                                if (num > 0) {
                                    data.RECVQTY = num;
                                    ValidateTrolleyStock(data);
                                }else {
                                    DeleteTrolley(data, true);
                                }
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    @Override
                    public void onDeleteClick(View view, int position) {
                        try {
                            STKGRVDETL data = resultItems.get(position);
                            if (data != null) {
                                if (data.STOCKCODE.isEmpty()) {
                                    return;
                                }
                                DeleteTrolley(data, false);
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    @Override
                    public void onInfoClick(View view, int position) {
                        // The info action tries to link the line to stock found on the server.
                        try {
                            STKGRVDETL data = resultItems.get(position);
                            AutoEnrollment(data);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }
                });

                ShowRecords(!resultItems.isEmpty());
                edtStockcode.findFocus();

            }
        } catch (Exception e) {
            // Any error while reloading is logged and shown, and closing the dialog finishes the
            // activity, as with a missing header.
            Log.e("RefreshMethod", String.valueOf(e.getMessage()));
            dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                @Override
                public void onClose() {
                    GRVTerminalActivity.this.curActivity.finish();
                }
                @Override
                public void onError(Throwable e) {
                    GRVTerminalActivity.this.curActivity.finish();
                }
            });
        }
    }

    /**
     * Tries to find stock for one line on the server and link the line to it. Stock from the
     * general stock master is enrolled through the import dialog; other found stock is saved
     * directly. When nothing is found, a line without a barcode opens manual entry, and a line
     * with a barcode gets a message asking for the stock to be ranged from GLOBAL.
     */
    void AutoEnrollment(STKGRVDETL DELT) {
    // Search by stock code, supplier code, then barcode (falling back to GSM)
    if(serverSTKConnection==null) serverSTKConnection = new ServerSTKConnection();
    if(DELT!=null){
        curActivity.dlg.StatusView(true, "Looking For Stock <strong>" + DELT.DESCRIPTION1 + "</strong>");
        Observable.fromCallable(() -> {
            STKMaster master = null;
            try {
                // License validation is switched off, and a blank user code is replaced by T, for
                // the server calls. Both process-wide values are put back after the searches.
                String stPrev = GENESIS.API_LICENSE_SKIP;

                GENESIS.API_LICENSE_SKIP = "Y"; // Disable LICENSE Validation
                String STOCKUSER = GENESIS.CURRENT_USERCODE;
                if (GENESIS.CURRENT_USERCODE.isEmpty()) {
                    GENESIS.CURRENT_USERCODE = "T";
                }

                // Each search runs only when the earlier ones found nothing and the line has the
                // code that search needs.
                if (!DELT.STOCKCODE.isEmpty()) {
                    master = serverSTKConnection.SearchStkMaster(STKDB, DELT.STOCKCODE, DELT.LINKCODE);
                }

                if (master==null) {
                    if (!DELT.SUPPCODE.isEmpty()) {
                        master = serverSTKConnection.SearchStkMasterSuppcode(STKDB, DELT.SUPPCODE, DELT.Account);
                    }
                }

                if (master == null && !DELT.BARCODE.isEmpty()){
                    master = serverSTKConnection.SearchStkMaster(DELT.BARCODE, PRICECODE);
                    if (master == null) {
                        master = serverSTKConnection.SearchGSMMaster(DELT.BARCODE, PRICECODE);
                        if(master!=null) {master.GSM = true;}
                    }
                }

                if (master != null) {
                    // A received price above 0 becomes the last exclusive cost, and the inclusive
                    // cost is worked out from the stock's VAT code.
                    if (DELT.RECVPRICE>0) {
                        double vatRate = Utils.sld_GetVATRate(myDB, master.VATCODE);
                        master.LastCostExcl = DELT.RECVPRICE;
                        master.LastCostIncl = Utils.CalculateIncl(master.LastCostExcl, vatRate);
                    }
                }

                GENESIS.API_LICENSE_SKIP = stPrev; // Restore Server Status
                GENESIS.CURRENT_USERCODE = STOCKUSER;
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return master;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<STKMaster>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(STKMaster master) {
                curActivity.dlg.StatusView(false,"");
                try {
                    if (master != null) {
                        // Found stock is moved to the current company and branch. The line takes
                        // its stock code, link code, barcode and description and is saved before
                        // enrollment starts, so the line stays linked even if the enrollment
                        // dialog is cancelled.
                        master.CO = GENESIS.CurrentProfile.CO;
                        master.BRANCH = GENESIS.CurrentProfile.BRANCH;
                        DELT.STOCKCODE = master.STOCKCODE;
                        DELT.LINKCODE = master.LINKCODE;
                        DELT.BARCODE = master.BARCODE;
                        DELT.DESCRIPTION1 = master.DESCRIPTION1;
                        DOCDB.updateSTKGRVDETL_ID(DELT);

                        // If New Stock Enroll
                        if (master.GSM) {
                            // General stock master items go through the import dialog, where
                            // price, cost and opening stock can be set; other stock is saved
                            // directly.
                            NewStock(false, master);
                        } else {
                            UpdateStock(false, master, "STKMST",false);
                        }
                    } else {
                        if (DELT.BARCODE.isEmpty()) {
                            ManualEnrollment(DELT);
                        } else {
                            dlg.ErrorDialog("Please range stock from GLOBAL");
                        }
                    }
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(Throwable e) {
                curActivity.dlg.StatusView(false,"");
                // A failed search is handled the same way as a search that found nothing.
                if (DELT.BARCODE.isEmpty()) {
                    ManualEnrollment(DELT);
                }else {
                    dlg.ErrorDialog("Please range stock from GLOBAL");
                }
            }
            @Override
            public void onComplete() {
            }
        });
    }
}

    // Enrolls every stock item of the current goods received voucher, creating or updating
    // stock masters and prices as needed, and then reports the outcome to the user.
    private void AutoEnrollmentAll(boolean show_success) {

        //#################################### INIT OBJECTS #####################################
        if (serverSTKConnection == null) {
            serverSTKConnection = new ServerSTKConnection();
        }
        //#######################################################################################

        curActivity.dlg.StatusView(true, "Looking For Stocks...");
        // Enrols, in the background, every line of the document whose stock is not on the local
        // file. For each such line it searches the server, fills defaults, gives new stock a
        // generated code, saves master, price and trigger, and links the line. Problems are
        // gathered into one message, and slot 0 of the result is 0 for success and X otherwise.
        Observable.fromCallable(() -> {
            //FIRE OFF ASYNC REQUEST............................
            SparseArray<String> retArray = new SparseArray<>();
            String tempStkMstLicenseGate;
            String tempDocCode;

            StringBuilder customMessage_Server = new StringBuilder();


            try {

                // The lines are read afresh from the database on the background thread, replacing
                // the shared list.
                resultItems = DOCDB.getSTKGRVDETLs(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO);

                // A document without lines ends at once with success and an empty message, so no
                // dialog appears.
                if (resultItems.isEmpty()) {
                    retArray.put(0, "0");
                    retArray.put(1, ""); //INFO MESSAGE>>>
                    return retArray;//end prematurely, no point to keep going..
                }


                //LET US LOGIN USING THE SYSTEM USER..........................................
                tempStkMstLicenseGate = GENESIS.API_LICENSE_SKIP;//remember
                tempDocCode = GENESIS.CURRENT_USERCODE;//remember

                //we force SYSTEM, if not yet supplied...
                GENESIS.API_LICENSE_SKIP = "Y";
                if (GENESIS.CURRENT_USERCODE.isEmpty()) {
                    GENESIS.CURRENT_USERCODE = "T";
                }
                //END SYSTEM USER LOGIN.........................................................


                for (STKGRVDETL aParsedItem : resultItems) {

                    STKMaster aSTKMaster = null;
                    // Null entries are skipped.
                    if (aParsedItem == null) {
                        continue;
                    }
                    //############ SAVE STOCK MASTER ###############################################
                    //#############################################################################
                    //ALREADY ON THE LOCAL STOCK FILE > SKIP...>>
                    if (!aParsedItem.STOCKCODE.isEmpty()) {
                        // A line already matched on the local stock file needs nothing more.
                        aSTKMaster = STKDB.getSTKMaster(aParsedItem.CO, aParsedItem.Branch, aParsedItem.STOCKCODE, aParsedItem.LINKCODE);
                        if (aSTKMaster != null) {
                            continue;
                        }
                    }


                    //NO MATCH, CONNECT TO SEVER AND SEE IF REALLY NO INFO............................
                    if (!aParsedItem.STOCKCODE.isEmpty()) {
                        aSTKMaster = serverSTKConnection.SearchStkMaster(STKDB, aParsedItem.STOCKCODE, aParsedItem.LINKCODE);
                    }

                    //WE PROBE BY THE SUPPLIER CODE, VERY LIKELY TO FIND A TRULY UNKNOWN ITEM........
                    if (aSTKMaster == null && !aParsedItem.SUPPCODE.isEmpty()) {
                        aSTKMaster = serverSTKConnection.SearchStkMasterSuppcode(STKDB, aParsedItem.SUPPCODE, aParsedItem.Account);
                    }

                    //NO RECORDS,A DEEPER LEVEL WE ATTEMPT CHECK ON THE BARCODE, LAST ATTEMPT............
                    if (aSTKMaster == null && !aParsedItem.BARCODE.isEmpty()) {
                        //////////////// HERE WE CONNECT TO THE SERVER /////////////////////////////
                        //#################################################################
                        aSTKMaster = serverSTKConnection.SearchStkMaster(aParsedItem.BARCODE, PRICECODE);

                        //on failure ... we try again on General Stock Master
                        if (aSTKMaster == null) {
                            aSTKMaster = serverSTKConnection.SearchGSMMaster(aParsedItem.BARCODE, PRICECODE);

                            if(aSTKMaster != null) {
                                aSTKMaster.GSM = true;
                            }
                        }
                    }


                        //let us complete the basics in order to save this thing...........................
                    if (aSTKMaster != null) {
                        aSTKMaster.CO = GENESIS.CurrentProfile.CO;//alway attach to current company, not originial
                        aSTKMaster.BRANCH = GENESIS.CurrentProfile.BRANCH;//alway attach to current company, not originial

                        //calculate VAT RATE.........................
                        //###################################################
                        double rateVAT;
                        rateVAT = Utils.sld_GetVATRate(myDB, aSTKMaster.VATCODE);

                        //the default cost from VOUCHER.................
                        aSTKMaster.LastCostExcl = aParsedItem.RECVPRICE;
                        // The cost comes from the document: the received price becomes the last
                        // exclusive cost, and the inclusive cost is worked out with the stock's
                        // VAT rate.
                        aSTKMaster.LastCostIncl = Utils.CalculateIncl(aSTKMaster.LastCostExcl, rateVAT);

                        //LETS SET some defaults here....
                        //##################################
                        if (aSTKMaster.UNITS <= 0) {
                            aSTKMaster.UNITS = 1;
                        }
                        if (aSTKMaster.PACKSIZE.isEmpty()) {
                            aSTKMaster.PACKSIZE = "EACH";
                        }
                        if (aSTKMaster.DESCRIPTION1.isEmpty()) {
                            aSTKMaster.DESCRIPTION1 = "Unknown Product";
                        }


                        //WE ONLY GENERATE THIS IF THIS ITEM WAS NOT YET SAVED BEFORE?
                        //########################
                        if (aSTKMaster.STOCKCODE.isEmpty()) {

                            // Stock without a code is new. It is made sellable, purchasable, held
                            // in inventory and allowed a negative quantity; it gets 5 decimal
                            // places for cost, 2 for selling and 0 for quantity, and a generated
                            // code.
                            aSTKMaster.SALEITEM = "Y";
                            aSTKMaster.NegativeQty = "Y";
                            aSTKMaster.PURCHASEITEM = "Y";
                            aSTKMaster.INVENTORYITEM = "Y";
                            aSTKMaster.ChangeSelling = "Y";
                            if(aSTKMaster.IntegrationFlags.isEmpty()) {
                                aSTKMaster.IntegrationFlags = "NNNNNNNNNNNNNNY";
                            }

                            aSTKMaster.COSTDECIMAL = 5;
                            aSTKMaster.SELLDECIMAL = 2;
                            aSTKMaster.QTYDECIMAL = 0;

                            // Codes are drawn from GenerateDocNo until one is not already on the
                            // stock file, so a generated code does not clash with an existing
                            // master.
                            while (true) {

                                //KEEP VERIFYING UNTIL UNIQUE ENOUGH....................
                                //##########################################################
                                aSTKMaster.STOCKCODE = myDB.GenerateDocNo(aSTKMaster.CO, aSTKMaster.BRANCH, "STKMST", "STK", 30000, "");

                                if (!STKDB.checkSTKMasterCode(aSTKMaster.CO, aSTKMaster.BRANCH, aSTKMaster.STOCKCODE)) {
                                    break;
                                }

                            } // loop until DOCNO is unique
                        }//end stockcode exist check..................

                        //#################################################################
                        //WE RESET THE BUYING COST, BLAME EVERYTHING ON THE LAST-COST..........
                        //#################################################################
                        if (aSTKMaster.AvgCostIncl == 0) {
                            // A zero average cost takes the last inclusive cost. The exclusive
                            // average, buy and list costs are then derived with the VAT rate.
                            aSTKMaster.AvgCostIncl = aSTKMaster.LastCostIncl;
                        }
                        aSTKMaster.AvgCostExcl = (Utils.CalculateExcl(aSTKMaster.AvgCostIncl, rateVAT));
                        aSTKMaster.BuyCostExcl = (Utils.CalculateExcl(aSTKMaster.BuyCostIncl, rateVAT));
                        aSTKMaster.ListCostExcl = (Utils.CalculateExcl(aSTKMaster.ListCostIncl, rateVAT));

                        //to help prevent invalid entry.....
                        if (aSTKMaster.SELLDECIMAL <= 2) {
                            // Selling decimals below 2 are raised to 2.
                            aSTKMaster.SELLDECIMAL = 2;
                        }

                        if (!aSTKMaster.STOCKCODE.isEmpty()) {
                            //WE PULL THE PRICE FROM THE LOCAL PRICING FIRST.....................
                            //########################################################
                            List<STKPrice> startPRICEs = STKDB.getSTKPrices(aSTKMaster.CO, aSTKMaster.BRANCH, aSTKMaster.STOCKCODE, aSTKMaster.LINKCODE, PRICECODE);
                            STKPrice aSTKPrice = null;
                            if (!startPRICEs.isEmpty()) {
                                aSTKPrice = startPRICEs.get(0);
                            }
                            if (aSTKPrice == null) {
                                aSTKPrice = new STKPrice();
                            }

                            //.........DATE.........................
                            if (aSTKPrice.FROMDATE.isEmpty()) {
                                aSTKPrice.FROMDATE = GENESIS.dateFormat.format(new Date());
                            }
                            if (aSTKPrice.PriceRule.isEmpty()) {
                                aSTKPrice.PriceRule = "I";
                            }
                            if (aSTKPrice.Rounding.isEmpty()) {
                                aSTKPrice.Rounding = "0";
                            }


                            //we need to set this bad boy.........................
                            aSTKPrice.CO = aSTKMaster.CO;
                            aSTKPrice.BRANCH = aSTKMaster.BRANCH;
                            aSTKPrice.STOCKCODE = aSTKMaster.STOCKCODE;
                            aSTKPrice.LINKCODE = aSTKMaster.LINKCODE;
                            aSTKPrice.PRICECODE = PRICECODE;//use global price code...


                            //copy from the stock master..........
                            aSTKPrice.INCL = Utils.sg_RoundTo(aSTKMaster.DEFAULT_INCL, aSTKMaster.SELLDECIMAL);
                            aSTKPrice.EXCL = Utils.sg_RoundTo(aSTKMaster.DEFAULT_EXCL, aSTKMaster.SELLDECIMAL);


                            //optional description
                            if (aSTKPrice.DESCRIPTION.isEmpty()) {
                                aSTKPrice.DESCRIPTION = "DEFAULT PRICE";
                            }

                            if (aSTKMaster.UNITS <= 0) {
                                aSTKMaster.UNITS = 1;
                            }
                            // CalculateSTKPrice works the price through with the VAT rate and the
                            // last inclusive cost. The saves then run in the order master, price,
                            // trigger, line. A failure appends a message for that line and skips
                            // its later steps, and the loop moves on to the next line.
                            Utils.CalculateSTKPrice(aSTKPrice, rateVAT, aSTKMaster.LastCostIncl);


                            //##################SAVE STKMST###########################################
                            if (!STKDB.updateSTKMaster(aSTKMaster)) {
                                customMessage_Server.append("[").append(aParsedItem.DESCRIPTION1).append("]Failed To Save Stock File!<br>");
                            }//on error.................
                            else {//hook up the item.................
                                //PRICE..................
                                if (!STKDB.updateSTKPrice(aSTKPrice)) {
                                    customMessage_Server.append("[").append(aParsedItem.DESCRIPTION1).append("]Failed To Save Stock Price!<br>");
                                } else {

                                    // ###### ATTACH APP TRIGGER FOR SYNC LATER ######
                                    //#############################################################
                                    if (aSTKMaster.GSM) {
                                        // Stock from the general master is queued under NEWSTKMST,
                                        // and other stock under STKMST.
                                        if (!myDB.createAppTrigger(aSTKMaster.CO, aSTKMaster.BRANCH, "NEWSTKMST", "UPDATE", "STKMST", "", aSTKMaster.STOCKCODE, aSTKMaster.LINKCODE, aSTKMaster.DESCRIPTION1, "N", "")) {
                                            customMessage_Server.append("[").append(aParsedItem.DESCRIPTION1).append("]Failed To enrollment Trigger!<br>");
                                            continue;//skip...
                                        }
                                    } else {
                                        if (!myDB.createAppTrigger(aSTKMaster.CO, aSTKMaster.BRANCH, "STKMST", "UPDATE", "STKMST", "", aSTKMaster.STOCKCODE, aSTKMaster.LINKCODE, aSTKMaster.DESCRIPTION1, "N", "")) {
                                            customMessage_Server.append("[").append(aParsedItem.DESCRIPTION1).append("]Failed To enrollment Trigger!<br>");
                                            continue;//skip...
                                        }
                                    }
                                    ///#######################################################################

                                    //WE MUST RESET TO AVOID DUPLICATE ENTRIES..................
                                    aParsedItem.STOCKCODE = aSTKMaster.STOCKCODE;
                                    aParsedItem.LINKCODE = aSTKMaster.LINKCODE;
                                    aParsedItem.BARCODE = aSTKMaster.BARCODE;
                                    aParsedItem.DESCRIPTION1 = aSTKMaster.DESCRIPTION1;
                                    // The line's new stock link is written to the database with
                                    // updateSTKGRVDETL_ID.
                                    DOCDB.updateSTKGRVDETL_ID(aParsedItem);
                                }
                            }
                        }//stockcode missing.............
                        else {
                            // A master left without a code is reported with its barcode and
                            // description.
                            customMessage_Server.append("Stock Code Missing:").append("<br>");
                            customMessage_Server.append("Barcode: <b>").append(aParsedItem.BARCODE).append("</b><br>");
                            customMessage_Server.append("Description: <b>").append(aParsedItem.DESCRIPTION1).append("</b><br>");
                            customMessage_Server.append("***********************").append("<br><br>");
                        }

                    }//stock not found................
                    else {
                        // Lines not found on the server are listed with their barcode and
                        // description for the user.
                        customMessage_Server.append("Stock Not Found From GLOBAL:").append("<br>");
                        customMessage_Server.append("Barcode: <b>").append(aParsedItem.BARCODE).append("</b><br>");
                        customMessage_Server.append("Description: <b>").append(aParsedItem.DESCRIPTION1).append("</b><br>");
                        customMessage_Server.append("***********************").append("<br><br>");
                    }
                }//end loop


                //LAST THING FOR NOW, revert back the login...
                GENESIS.API_LICENSE_SKIP = tempStkMstLicenseGate;//remember
                GENESIS.CURRENT_USERCODE = tempDocCode;//remember


                //POPULATE SERVER MESSAGES..................................
                if (customMessage_Server.toString().isEmpty()) {
                    // No collected messages means every line was either enrolled or already known.
                    retArray.put(0, "0");
                    retArray.put(1, "Auto-enroll completed successfully"); //INFO MESSAGE>>>
                    return retArray;
                }
                //ELSE>>>> RETURN OUR ERRORS.............
                //##################################
                retArray.put(0, "X");
                retArray.put(1, customMessage_Server.toString()); //INFO MESSAGE>>>
                return retArray;


            } catch (Exception e) {
                // An exception returns X with a friendly message, which onNext shows like any
                // other error.
                e.fillInStackTrace();
                retArray.put(0, "X");
                retArray.put(1, UserMessage.friendly(e)); //INFO MESSAGE>>>
                return retArray;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> callBackResult) {
                        //SHUTDOWN THE STATUS DISPLAY INDICATOR>>>
                        curActivity.dlg.StatusView(false, "");

                        try {
                            String errorMessage;
                            String infoMessage;
                            // show_success is false when this runs from SetupPage, so opening the
                            // screen shows only errors, not the success note.
                            if (callBackResult != null) {
                                errorMessage = Utils.Number_Map_String(callBackResult, 0);
                                infoMessage = Utils.Number_Map_String(callBackResult, 1);

                                if (errorMessage.equalsIgnoreCase("0")) {

                                    if (!infoMessage.isEmpty() && show_success) {
                                        curActivity.dlg.SuccessDialog(infoMessage);
                                    }
                                } else {//we have an error....

                                    curActivity.dlg.ErrorDialog(false, infoMessage, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                        }

                                        @Override
                                        public void onError(Throwable tr) {
                                        }
                                    });
                                }

                                //REFRESH LIST>>>
                                RefreshMethod();

                                //submit any outstanding triggers
                                Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

                            } else {
                                // A null result gets a general error message.
                                curActivity.dlg.ErrorDialog("Whoops, the GRV could not be processed and the system did not say why. Please try again - if it keeps happening, contact your administrator.");
                            }
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        //SHUTDOWN THE STATUS DISPLAY INDICATOR>>>
                        curActivity.dlg.StatusView(false, "");
                        // An error from the stream closes the status view and shows a short
                        // failure message; the list is not refreshed.
                        curActivity.dlg.ErrorDialog("Failed to enroll all...");
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }


    /**
     * Lets the user enter a new local stock item for a line that has no known stock, with a
     * selling price suggested from the line's cost. Saving creates the stock master, links the
     * line to it, saves the line, then saves the stock through UpdateStock, which refreshes the
     * list after its success dialog.
     */
    void ManualEnrollment(STKGRVDETL stkgrvdetl) {
        try {
            curActivity.dlg.StatusView(true,"New Item...");
            GenesisDialog genesisDialog = new GenesisDialog(curActivity, Gravity.CENTER,-1,-1);
            genesisDialog.setContentView(R.layout.dialog_new_stock_local);
            TextView title = genesisDialog.findViewById(R.id.title);
            TextInputEditText txtPrice = genesisDialog.findViewById(R.id.txtPrice);
            TextInputEditText txtCost = genesisDialog.findViewById(R.id.txtCost);
            TextInputEditText txtDescription = genesisDialog.findViewById(R.id.txtDescription);
            TextInputEditText txtUnits = genesisDialog.findViewById(R.id.txtUnits);
            TextInputEditText txtCode = genesisDialog.findViewById(R.id.txtCode);

            Spinner spVAT = genesisDialog.findViewById(R.id.spVAT);
            Spinner spDepartment = genesisDialog.findViewById(R.id.spDepartment);
            Spinner spSubDepartment = genesisDialog.findViewById(R.id.spSubDepartment);
            Spinner spCategory0 = genesisDialog.findViewById(R.id.spCategory0);
            Spinner spCategory1 = genesisDialog.findViewById(R.id.spCategory1);
            Spinner spCategory2 = genesisDialog.findViewById(R.id.spCategory2);
            Spinner spBrand = genesisDialog.findViewById(R.id.spBrand);
            Spinner spSupplier = genesisDialog.findViewById(R.id.spSupplier);

            txtCode.setText(stkgrvdetl.STOCKCODE);

            txtUnits.setText(String.valueOf(stkgrvdetl.UNITS));
            txtDescription.setText(stkgrvdetl.DESCRIPTION1);
            // The cost starts from the invoice price and falls back to the received price when
            // that is 0.
            double CostPrice = stkgrvdetl.INVPRICE;
            double vatrate = stkgrvdetl.TAXRATE;

            if (CostPrice == 0) {
                CostPrice = stkgrvdetl.RECVPRICE;
            }

            if (CostPrice == 0) {
                CostPrice = stkgrvdetl.RECVPRICE;
            }

            double ExclCost = CostPrice;
            // For lines whose tax indicator is I, the cost is made exclusive: 115 at 15 percent
            // gives 115 / 1.15 = 100.
            if (stkgrvdetl.TAXINDICATOR.equalsIgnoreCase("I")){
                ExclCost = Utils.sg_RoundTo(CostPrice / (((vatrate)/100) + 1), 2);
            }

            double InclPrice = ExclCost;

            // Stock parameters 193, 195, 196 and 199 supply the pricing method, markup, gross
            // profit and rounding. When none applies, the suggested price is the exclusive cost.
            String Price_Behavior = Utils.Number_Map_String(GENESIS.STK_Param, 193);

            double Price_MARKUP_MARGIN = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 195));
            double Price_MARKUP_GP = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 196));

            String Price_Rounding = Utils.Number_Map_String(GENESIS.STK_Param, 199);

            // Selling price from markup (M) or gross profit (G) parameters, VAT added on top
            if (Price_Behavior.equalsIgnoreCase("M") && Price_MARKUP_MARGIN > 0) {
                // Markup example: cost 100 and markup 30 give 130, plus 15 percent VAT of 19.50,
                // for a price of 149.50.
                InclPrice = Utils.sg_RoundTo(ExclCost * ((100 + Price_MARKUP_MARGIN) / 100), 2);
                InclPrice = InclPrice + Utils.sg_RoundTo((InclPrice * vatrate / 100), 2);
            }

            // Gross profit example: cost 100 and GP 20 give 100 / 80 x 100 = 125, plus 15 percent
            // VAT of 18.75, for a price of 143.75.
            if (Price_Behavior.equalsIgnoreCase("G") && Price_MARKUP_GP > 0) {
                InclPrice = Utils.sg_RoundTo((ExclCost / (100 - Price_MARKUP_GP) * 100), 2);
                InclPrice = InclPrice + Utils.sg_RoundTo((InclPrice * vatrate / 100), 3);
            }

            // Unless parameter 199 is 0, the price is rounded to 2 places and passed through
            // sld_Price_Rounding with that rule.
            if (!Price_Rounding.equalsIgnoreCase("0")) {
                double Excl_Price = Utils.sg_RoundTo(InclPrice, 2);
                InclPrice = Utils.sld_Price_Rounding(Excl_Price, Price_Rounding);
                Utils.sg_RoundTo((InclPrice / (((vatrate) / 100) + 1)), 2);

            }

            // The cost field shows the cost before VAT removal, and the price field shows the
            // suggested selling price.
            txtCost.setText(Utils.formatDecimal(CostPrice));
            txtPrice.setText(Utils.formatDecimal(InclPrice));

            spVAT.setAdapter(new spVATadapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, TAXES));
            try {

                if (!curHEADER.TAXINDICATOR.equalsIgnoreCase("I") && !curHEADER.TAXINDICATOR.equalsIgnoreCase("E"))
                    spVAT.setSelection(TAXES.indexOf(myDB.getSysTax(0d)));
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            // Suppliers for the current accounting period, with a blank first entry that leaves
            // the stock without a supplier.
            List<CRDMaster> SUPPLIERS = ACCDB.searchCRDMasters(false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[0], new String[0], Utils.String2Int(GENESIS.APFormat.format(new Date())), "",0,0);
            SUPPLIERS.add(0, new CRDMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ""));
            spSupplier.setAdapter(new spCRDMasterAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, SUPPLIERS));

            // The department, category and brand lists each get a blank first entry meaning none.
            List<STKDEPT> DEPTS = STKDB.searchSTKDEPT(GENESIS.CurrentProfile.CO, "",0,0);
            DEPTS.add(0, new STKDEPT(GENESIS.CurrentProfile.CO, ""));
            spDepartment.setAdapter(new spSTKDEPTAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, DEPTS));
            // Choosing a department reloads the subdepartments for it, each time with a blank
            // first entry. Categories 0, 1 and 2 cascade the same way below.
            spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        STKDEPT selectedCRD = (STKDEPT) spDepartment.getSelectedItem();
                        if (selectedCRD != null) {
                            List<STKSUBDEPT> SUBDEPTS = STKDB.searchSTKSUBDEPT(GENESIS.CurrentProfile.CO, selectedCRD.DEPTCODE, "",0,0);
                            SUBDEPTS.add(0, new STKSUBDEPT(GENESIS.CurrentProfile.CO, selectedCRD.DEPTCODE, ""));
                            spSTKSUBDEPTAdapter myAdapter = new spSTKSUBDEPTAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, SUBDEPTS);
                            spSubDepartment.setAdapter(myAdapter);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            List<STKCategory0> CATEGORY0List = STKDB.searchSTKCategory0(GENESIS.CurrentProfile.CO, "",0,0);
            CATEGORY0List.add(0, new STKCategory0(GENESIS.CurrentProfile.CO, ""));
            spSTKCategory0Adapter myAdapter_Category0 = new spSTKCategory0Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, CATEGORY0List);
            spCategory0.setAdapter(myAdapter_Category0);
            spCategory0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        STKCategory0 selectedCRD = (STKCategory0) spCategory0.getSelectedItem();
                        if (selectedCRD != null) {
                            List<STKCategory1> CATEGORY1List = STKDB.searchSTKCategory1(GENESIS.CurrentProfile.CO, selectedCRD.Category0, "",0,0);
                            CATEGORY1List.add(0, new STKCategory1(GENESIS.CurrentProfile.CO, selectedCRD.Category0, ""));
                            spSTKCategory1Adapter myAdapter_Category1 = new spSTKCategory1Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, CATEGORY1List);
                            spCategory1.setAdapter(myAdapter_Category1);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        STKCategory1 selectedCRD = (STKCategory1) spCategory1.getSelectedItem();
                        if (selectedCRD != null) {
                            List<STKCategory2> CATEGORY2List = STKDB.searchSTKCategory2(GENESIS.CurrentProfile.CO, selectedCRD.Category1, "",0,0);
                            CATEGORY2List.add(0, new STKCategory2(GENESIS.CurrentProfile.CO, selectedCRD.Category1, ""));
                            spSTKCategory2Adapter myAdapter_Category2 = new spSTKCategory2Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, CATEGORY2List);
                            spCategory2.setAdapter(myAdapter_Category2);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            List<STKBrand> BrandList = STKDB.searchSTKBrands(GENESIS.CurrentProfile.CO, "",0,0);
            BrandList.add(0, new STKBrand(GENESIS.CurrentProfile.CO, ""));
            spSTKBrandsAdapter myAdapter_BRANDS = new spSTKBrandsAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, BrandList);
            spBrand.setAdapter(myAdapter_BRANDS);

            ((ImageButton) genesisDialog.findViewById(R.id.btnClose)).setOnClickListener(v -> genesisDialog.dismiss());
            ((Button) genesisDialog.findViewById(R.id.button)).setOnClickListener(v -> {
                try {
                    SysTax selectedTax = (SysTax) spVAT.getSelectedItem();
                    // Code, description, units, price and cost are read from the fields as text
                    // and converted with the app's String2Int and String2Double.
                    String STOCKCODE = Objects.requireNonNull(txtCode.getText()).toString();
                    String DESCRIPTION1 = Objects.requireNonNull(txtDescription.getText()).toString();
                    int UNITS = Utils.String2Int(Objects.requireNonNull(txtUnits.getText()).toString());
                    double DEFAULT_PRICE = Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString());
                    double Dealer_Price = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());

                    STKMaster Stock_Master = new STKMaster();
                    Stock_Master.CO = GENESIS.CurrentProfile.CO;
                    Stock_Master.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    Stock_Master.STOCKTYPE = "N";
                    // Without a selected tax, the stock gets VAT code Z.
                    Stock_Master.VATCODE = selectedTax != null ? selectedTax.taxCode : "Z";
                    Stock_Master.BARCODE = stkgrvdetl.BARCODE;
                    Stock_Master.SUPPCODE = stkgrvdetl.SUPPCODE;
                    Stock_Master.STOCKCODE = STOCKCODE;

                    // A blank code is replaced by generated codes until one is unused. A typed
                    // code that already exists is refused below, with an error on the field.
                    if (Stock_Master.STOCKCODE.isEmpty())
                        do {

                            Stock_Master.STOCKCODE = myDB.GenerateDocNo(session.CO, session.BRANCH, "STKMST", "STK", 30000, "");
                        } while (STKDB.checkSTKMasterCode(Stock_Master.CO, Stock_Master.BRANCH, Stock_Master.STOCKCODE));

                    txtCode.setError(null);

                    if (STKDB.checkSTKMasterCode(Stock_Master.CO, Stock_Master.BRANCH, Stock_Master.STOCKCODE)) {
                        txtCode.setError("Stock Code Already Exists!");
                        curActivity.dlg.ErrorDialog("Stock Code Already Exists!");
                        return;
                    }
                    Stock_Master.DESCRIPTION1 = DESCRIPTION1;
                    Stock_Master.UNITS = UNITS;
                    Stock_Master.DEFAULT_INCL = DEFAULT_PRICE;
                    Stock_Master.LastCostIncl = Dealer_Price;

                    // The line takes the new stock code, link code, barcode and description, so
                    // the document refers to the new item.
                    stkgrvdetl.STOCKCODE = Stock_Master.STOCKCODE;
                    stkgrvdetl.LINKCODE = Stock_Master.LINKCODE;
                    stkgrvdetl.BARCODE = Stock_Master.BARCODE;
                    stkgrvdetl.DESCRIPTION1 = Stock_Master.DESCRIPTION1;

                    // Each classification is copied only when a real entry is chosen, not the
                    // blank first one.
                    STKDEPT selectedDept = (STKDEPT) spDepartment.getSelectedItem();
                    if (selectedDept != null)
                        if (!selectedDept.DEPTCODE.isEmpty()) {
                            Stock_Master.DEPTCODE = selectedDept.DEPTCODE;
                        }

                    STKSUBDEPT selectedSubDept = (STKSUBDEPT) spSubDepartment.getSelectedItem();
                    if (selectedSubDept != null)
                        if (!selectedSubDept.SUBDEPT.isEmpty()) {
                            Stock_Master.SUBDEPT = selectedSubDept.SUBDEPT;
                        }


                    STKCategory0 selectedCategory0 = (STKCategory0) spCategory0.getSelectedItem();
                    if (selectedCategory0 != null)
                        if (!selectedCategory0.Category0.isEmpty()) {
                            Stock_Master.CATEGORY0 = selectedCategory0.Category0;
                        }

                    STKCategory1 selectedCategory1 = (STKCategory1) spCategory1.getSelectedItem();
                    if (selectedCategory1 != null)
                        if (!selectedCategory1.Category1.isEmpty()) {
                            Stock_Master.CATEGORY1 = selectedCategory1.Category1;
                        }

                    STKCategory2 selectedCategory2 = (STKCategory2) spCategory2.getSelectedItem();
                    if (selectedCategory2 != null)
                        if (!selectedCategory2.Category2.isEmpty()) {
                            Stock_Master.CATEGORY2 = selectedCategory2.Category2;
                        }

                    STKBrand selectedBrand = (STKBrand) spBrand.getSelectedItem();
                    if (selectedBrand != null)
                        if (!selectedBrand.BrandID.isEmpty()) {
                            Stock_Master.BRANDID = selectedBrand.BrandID;
                        }

                    CRDMaster selectedSupplier = (CRDMaster) spSupplier.getSelectedItem();
                    if (selectedSupplier != null)
                        if (!selectedSupplier.Account.isEmpty()) {
                            Stock_Master.SUPPLIER = selectedSupplier.Account;
                        }


                    // The line is saved first, then the stock. UpdateStock reports its own errors
                    // and shows the success dialog, after which the list reloads.
                    DOCDB.updateSTKGRVDETL_ID(stkgrvdetl);
                    UpdateStock(false, Stock_Master, "STKMST", false);

                    // The dialog closes once UpdateStock returns, whether or not its saves
                    // succeeded.
                    genesisDialog.dismiss();
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            title.setText(Utils.fromHtml("New Local Stock"));

            // The entry fields chain through the app keyboards: code, description, units, price,
            // then cost. Each successful entry opens the next field with performClick, and cost
            // ends the chain.
            txtCode.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String resultCode = Utils.Number_Map_String(data, 0);
                            String resultMessage = Utils.Number_Map_String(data, 1);
                            String finalResult = Utils.Number_Map_String(data, 2);
                            if (resultCode.equalsIgnoreCase("0")) {
                                txtCode.setText(finalResult);
                                txtDescription.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(resultMessage);
                            }
                        }


                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            txtDescription.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDescription, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String resultCode = Utils.Number_Map_String(data, 0);
                            String resultMessage = Utils.Number_Map_String(data, 1);
                            String finalResult = Utils.Number_Map_String(data, 2);
                            if (resultCode.equalsIgnoreCase("0")) {
                                txtDescription.setText(finalResult);
                                txtUnits.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(resultMessage);
                            }
                        }


                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            txtPrice.setOnClickListener(v -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtPrice.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String resultCode = Utils.Number_Map_String(data, 0);
                            String resultMessage = Utils.Number_Map_String(data, 1);
                            String finalResult = Utils.Number_Map_String(data, 2);
                            if (resultCode.equalsIgnoreCase("0")) {
                                txtPrice.setText(finalResult);
                                txtCost.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(resultMessage);
                            }
                        }


                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            txtCost.setOnClickListener(v -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtCost.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String resultCode = Utils.Number_Map_String(data, 0);
                            String resultMessage = Utils.Number_Map_String(data, 1);
                            String finalResult = Utils.Number_Map_String(data, 2);
                            if (resultCode.equalsIgnoreCase("0")) {
                                txtCost.setText(finalResult);

                            } else {
                                curActivity.dlg.ErrorDialog(resultMessage);
                            }
                        }


                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            txtUnits.setOnClickListener(v -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtUnits.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtUnits.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String resultCode = Utils.Number_Map_String(data, 0);
                            String resultMessage = Utils.Number_Map_String(data, 1);
                            String finalResult = Utils.Number_Map_String(data, 2);
                            if (resultCode.equalsIgnoreCase("0")) {
                                txtUnits.setText(finalResult);
                                txtPrice.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(resultMessage);
                            }
                        }


                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            genesisDialog.show();
            curActivity.dlg.StatusView(false,"");
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Same new-stock dialog, opened by CheckGlobal for a barcode found neither locally nor on the
     * server. There is no line to link: the saved stock carries the barcode and is added to the
     * document once its success dialog is closed.
     */
    void ManualEnrollment_Code(String Barcode) {
        try {


            curActivity.dlg.StatusView(true, "New Item...");
            GenesisDialog sDialog;
            // This dialog fills the screen.
            sDialog = new GenesisDialog(curActivity, Gravity.CENTER, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            sDialog.setContentView(R.layout.dialog_new_stock_local);

            TextView txtTitle = sDialog.findViewById(R.id.title);
            TextInputEditText txtSalesPrice = sDialog.findViewById(R.id.txtPrice);
            TextInputEditText txtCost = sDialog.findViewById(R.id.txtCost);
            TextInputEditText txtDescription = sDialog.findViewById(R.id.txtDescription);

            TextInputEditText txtUnits = sDialog.findViewById(R.id.txtUnits);
            TextInputEditText txtCode = sDialog.findViewById(R.id.txtCode);



            Spinner spVAT = sDialog.findViewById(R.id.spVAT);
            Spinner spDepartment = sDialog.findViewById(R.id.spDepartment);
            Spinner spSubDepartment = sDialog.findViewById(R.id.spSubDepartment);
            Spinner spCategory0 = sDialog.findViewById(R.id.spCategory0);
            Spinner spCategory1 = sDialog.findViewById(R.id.spCategory1);
            Spinner spCategory2 = sDialog.findViewById(R.id.spCategory2);
            Spinner spBrand = sDialog.findViewById(R.id.spBrand);
            Spinner spSupplier = sDialog.findViewById(R.id.spSupplier);


            spVAT.setAdapter(new spVATadapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, TAXES));

            try {
                // Pre-select zero tax unless the GRV header is inclusive or exclusive
                if(!curHEADER.TAXINDICATOR.equalsIgnoreCase("I")
                        &&!curHEADER.TAXINDICATOR.equalsIgnoreCase("E"))
                    spVAT.setSelection(TAXES.indexOf(myDB.getSysTax(0d)));

            }catch (Exception ex){
                ex.fillInStackTrace();
            }



            // The supplier, department, category and brand lists are built as in ManualEnrollment,
            // each with a blank first entry.
            List<CRDMaster>  CRDMasters = ACCDB.searchCRDMasters(false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[0],new String[0], Utils.String2Int(GENESIS.APFormat.format(new Date())), "", 0,0);
            CRDMasters.add(0,new CRDMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,""));
            spSupplier.setAdapter(new spCRDMasterAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, CRDMasters));


            List<STKDEPT> dept = STKDB.searchSTKDEPT(GENESIS.CurrentProfile.CO,"", 0, 0);
            dept.add(0,new STKDEPT(GENESIS.CurrentProfile.CO,""));
            spDepartment.setAdapter(new spSTKDEPTAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, dept));

            spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        STKDEPT dept = (STKDEPT) spDepartment.getSelectedItem();
                        if (dept != null) {
                            List<STKSUBDEPT> SUBDEPTS = STKDB.searchSTKSUBDEPT(GENESIS.CurrentProfile.CO, dept.DEPTCODE, "", 0, 0);
                            SUBDEPTS.add(0, new STKSUBDEPT(GENESIS.CurrentProfile.CO, dept.DEPTCODE, ""));
                            spSTKSUBDEPTAdapter sp = new spSTKSUBDEPTAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, SUBDEPTS);
                            spSubDepartment.setAdapter(sp);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {


                }
            });

            List<STKCategory0> STKCategory0 = STKDB.searchSTKCategory0(GENESIS.CurrentProfile.CO,  "", 0, 0);
            STKCategory0.add(0,new STKCategory0(GENESIS.CurrentProfile.CO,""));
            spCategory0.setAdapter(new spSTKCategory0Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, STKCategory0));

            spCategory0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        STKCategory0 master = (STKCategory0) spCategory0.getSelectedItem();
                        if (master != null) {
                            List<STKCategory1> children = STKDB.searchSTKCategory1(GENESIS.CurrentProfile.CO, master.Category0, "", 0, 0);
                            children.add(0, new STKCategory1(GENESIS.CurrentProfile.CO, master.Category0, ""));
                            spSTKCategory1Adapter sp = new spSTKCategory1Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, children);
                            spCategory1.setAdapter(sp);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {


                }
            });


            spCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        STKCategory1 master = (STKCategory1) spCategory1.getSelectedItem();
                        if (master != null) {
                            List<STKCategory2> children = STKDB.searchSTKCategory2(GENESIS.CurrentProfile.CO, master.Category1, "", 0, 0);
                            children.add(0, new STKCategory2(GENESIS.CurrentProfile.CO, master.Category1, ""));
                            spSTKCategory2Adapter sp = new spSTKCategory2Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, children);
                            spCategory2.setAdapter(sp);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {


                }
            });


            List<STKBrand> brands = STKDB.searchSTKBrands(GENESIS.CurrentProfile.CO, "", 0, 0);
            brands.add(0,new STKBrand(GENESIS.CurrentProfile.CO,""));
            spBrand.setAdapter(new spSTKBrandsAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, brands));



            ImageButton btnClose =  sDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                sDialog.dismiss();
            });


            Button button =  sDialog.findViewById(R.id.button);
            button.setOnClickListener(v -> {

                try {
                    SysTax vat = (SysTax) spVAT.getSelectedItem();
                    String  Code = Objects.requireNonNull(txtCode.getText()).toString();

                    String  Description = Objects.requireNonNull(txtDescription.getText()).toString();
                    int  Units = Utils.String2Int(Objects.requireNonNull(txtUnits.getText()).toString());
                    double SalesPrice = Utils.String2Double(Objects.requireNonNull(txtSalesPrice.getText()).toString());
                    double Costprice = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());

                    STKMaster newSTK = new  STKMaster();
                    newSTK.CO = GENESIS.CurrentProfile.CO;
                    newSTK.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    newSTK.STOCKTYPE = "N";
                    newSTK.VATCODE = vat != null ? vat.taxCode : "Z";
                    newSTK.BARCODE = Barcode;
                    // Stock entered from a bare barcode has no supplier code.
                    newSTK.SUPPCODE = "";
                    newSTK.STOCKCODE = Code;

                    // No code entered: generate one that is not yet in use
                    if(newSTK.STOCKCODE.isEmpty())
                    {
                        do
                        {
                            newSTK.STOCKCODE = myDB.GenerateDocNo(session.CO, session.BRANCH, "STKMST", "STK", 30000, "");
                        }
                        while (STKDB.checkSTKMasterCode(newSTK.CO, newSTK.BRANCH,newSTK.STOCKCODE));
                    }
                    // Clears any earlier error before the duplicate check; a typed code that
                    // already exists stops the save.
                    txtCode.setError(null);
                    if(STKDB.checkSTKMasterCode(newSTK.CO, newSTK.BRANCH,newSTK.STOCKCODE)){
                        txtCode.setError("Stock Code Already Exists!");
                        curActivity.dlg.ErrorDialog("Stock Code Already Exists!");
                        return;
                    }




                    newSTK.DESCRIPTION1 = Description;
                    newSTK.UNITS = Units;
                    newSTK.DEFAULT_INCL = SalesPrice;
                    newSTK.LastCostIncl = Costprice;

                    STKDEPT deptcode = (STKDEPT) spDepartment.getSelectedItem();
                    if(deptcode != null && !deptcode.DEPTCODE.isEmpty())
                        newSTK.DEPTCODE = deptcode.DEPTCODE;

                    STKSUBDEPT subdeptcode  = (STKSUBDEPT) spSubDepartment.getSelectedItem();
                    if(subdeptcode != null && !subdeptcode.SUBDEPT.isEmpty())
                        newSTK.SUBDEPT = subdeptcode.SUBDEPT;

                    STKCategory0 cat0 = (STKCategory0) spCategory0.getSelectedItem();
                    if(cat0 != null && !cat0.Category0.isEmpty())
                        newSTK.CATEGORY0 = cat0.Category0;

                    STKCategory1 cat1 = (STKCategory1) spCategory1.getSelectedItem();
                    if(cat1 != null && !cat1.Category1.isEmpty())
                        newSTK.CATEGORY1 = cat1.Category1;

                    STKCategory2 cat2 = (STKCategory2) spCategory2.getSelectedItem();
                    if(cat2 != null && !cat2.Category2.isEmpty())
                        newSTK.CATEGORY2 = cat2.Category2;


                    STKBrand stkBrand = (STKBrand) spBrand.getSelectedItem();
                    if(stkBrand != null && !stkBrand.BrandID.isEmpty())
                        newSTK.BRANDID = stkBrand.BrandID;

                    CRDMaster crdMaster = (CRDMaster) spSupplier.getSelectedItem();
                    if(crdMaster != null && !crdMaster.Account.isEmpty())
                        newSTK.SUPPLIER = crdMaster.Account;

                    // With add2cart set to true, UpdateStock passes the new item to Add2Cart after
                    // its success dialog, which opens the quantity dialog for it.
                    UpdateStock(true, newSTK, "STKMST", false);
                    sDialog.dismiss();

                } catch (Exception ex) {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });



            txtTitle.setText(Utils.fromHtml("New Stock <b>(" + Barcode + ")</b>"));

            txtCode.setOnClickListener(v -> {
                try {


                    Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Result) {
                            String rcode = Utils.Number_Map_String(Result, 0);
                            String rmsg = Utils.Number_Map_String(Result, 1);
                            String rdata = Utils.Number_Map_String(Result, 2);

                            if (rcode.equalsIgnoreCase("0")) {
                                txtCode.setText(rdata);
                                txtDescription.performClick();
                            } else {

                                curActivity.dlg.ErrorDialog(rmsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });


                } catch (Exception ex) {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });


            txtDescription.setOnClickListener(v -> {
                try {


                    Utils.OpenFullKeyboard(curActivity, txtDescription, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Result) {
                            String rcode = Utils.Number_Map_String(Result, 0);
                            String rmsg = Utils.Number_Map_String(Result, 1);
                            String rdata = Utils.Number_Map_String(Result, 2);

                            if (rcode.equalsIgnoreCase("0")) {
                                txtDescription.setText(rdata);
                                txtUnits.performClick();
                            } else {

                                curActivity.dlg.ErrorDialog(rmsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });


                } catch (Exception ex) {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });

            txtSalesPrice.setOnClickListener(v -> {
                try {


                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtSalesPrice.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtSalesPrice.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Result) {
                            String rcode = Utils.Number_Map_String(Result, 0);
                            String rmsg = Utils.Number_Map_String(Result, 1);
                            String rdata = Utils.Number_Map_String(Result, 2);

                            if (rcode.equalsIgnoreCase("0")) {
                                txtSalesPrice.setText(rdata);
                                txtCost.performClick();
                            } else {

                                curActivity.dlg.ErrorDialog(rmsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });


                } catch (Exception ex) {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });


            txtCost.setOnClickListener(v -> {
                try {


                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtCost.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Result) {
                            String rcode = Utils.Number_Map_String(Result, 0);
                            String rmsg = Utils.Number_Map_String(Result, 1);
                            String rdata = Utils.Number_Map_String(Result, 2);

                            if (rcode.equalsIgnoreCase("0")) {
                                txtCost.setText(rdata);

                            } else {

                                curActivity.dlg.ErrorDialog(rmsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });


                } catch (Exception ex) {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });


            txtUnits.setOnClickListener(v -> {
                try {


                    Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtUnits.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtUnits.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Result) {
                            String rcode = Utils.Number_Map_String(Result, 0);
                            String rmsg = Utils.Number_Map_String(Result, 1);
                            String rdata = Utils.Number_Map_String(Result, 2);

                            if (rcode.equalsIgnoreCase("0")) {
                                txtUnits.setText(rdata);
                                txtSalesPrice.performClick();
                            } else {

                                curActivity.dlg.ErrorDialog(rmsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });


                } catch (Exception ex) {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });


            sDialog.show();
            curActivity.dlg.StatusView(false, "");


        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }

    }


    /** NEW STOCK ITEM **/
    @SuppressLint("NonConstantResourceId")
    void NewStock(boolean add2cart, STKMaster stock) {

        // Shows the import dialog for stock found on the server, mainly general stock master
        // items. Confirming posts an optional opening stock adjustment, stores the item's
        // alternative barcodes from the server, then saves the stock through UpdateStock under the
        // NEWSTKMST trigger key. The dialog is held in dialog_new so UpdateStock can close it
        // after saving.
        dialog_new = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog_new.setContentView(R.layout.dialog_new_stock);

        TextView title = dialog_new.findViewById(R.id.title);
        TextView message = dialog_new.findViewById(R.id.message);
        TextInputEditText txtPrice = dialog_new.findViewById(R.id.txtPrice);
        TextInputEditText txtCost = dialog_new.findViewById(R.id.txtCost);
        TextInputEditText txtOnHand = dialog_new.findViewById(R.id.txtOnHand);
        // The switch's state becomes the StockAllowAll flag in UpdateStock's trigger.
        Switch swtIncludeFam = dialog_new.findViewById(R.id.swtIncludeFam);

        ImageButton btnClose = dialog_new.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_new.dismiss());

        Button button = dialog_new.findViewById(R.id.button);

        if (stock!=null){

            StringBuilder build = new StringBuilder();

            build.append("Stock Code: <b>").append(TextUtils.htmlEncode(stock.STOCKCODE)).append("</b><br>");

            if (!stock.LINKCODE.isEmpty())
                build.append("Link Code: <b>").append(TextUtils.htmlEncode(stock.LINKCODE)).append("</b><br>");

            if (!stock.BARCODE.isEmpty())
                build.append("Barcode: <b>").append(TextUtils.htmlEncode(stock.BARCODE)).append("</b><br>");

            build.append("<b>").append(TextUtils.htmlEncode(stock.DESCRIPTION1)).append("</b>");

            message.setText(Utils.fromHtml(build.toString()));

            // Price and cost start from the server record's default inclusive price and last
            // inclusive cost.
            txtPrice.setText(Utils.formatDecimal(stock.DEFAULT_INCL));
            txtCost.setText(Utils.formatDecimal(stock.LastCostIncl));
        }

        button.setOnClickListener(v ->{
            try {

                // The values are read on the main thread before the background work starts. Price
                // and cost are applied to the record only after the server step succeeds.
                int edtOnHand = Utils.String2Int(Objects.requireNonNull(txtOnHand.getText()).toString());
                double edtPrice = Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString());
                double edtCost = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());

                curActivity.dlg.StatusView(true,"Importing Stock...");

                Observable.fromCallable(()->{

                    SparseArray<String> data = new SparseArray<>();

                    try {

                        GENESIS.API_LICENSE_SKIP = "Y";

                        String URL;
                        JSONObject params;
                        String co = GENESIS.CurrentProfile.CO.toUpperCase();
                        String branch = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                        if (stock!=null){

                            //Adjust The Stock UP
                            if (edtOnHand>0){

                                // An on-hand quantity above 0 posts a completed STKADJ document
                                // with one STKADD line. It raises stock by that quantity at the
                                // warehouse in branch parameter 2, valued at the last inclusive
                                // cost.
                                STKDocHdr hdr = new STKDocHdr();
                                hdr.CO = GENESIS.CurrentProfile.CO;
                                hdr.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                hdr.FromBranch = hdr.BRANCH;
                                hdr.ToBranch =  hdr.BRANCH;
                                hdr.FromWH = Utils.Number_Map_String(GENESIS.BR_Param,2);
                                hdr.ToWH =  hdr.FromWH;
                                hdr.TxTp = "STKADJ";
                                hdr.Details = "Stock Adjustment";
                                hdr.Status = "C";
                                hdr.StockTake = "N";
                                hdr.AdjReason = "STOCKITEM";
                                hdr.TranDate = GENESIS.dateFormat.format(new Date());
                                hdr.AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                                hdr.CreateDate = GENESIS.dateFormat.format(new Date());
                                hdr.CreateTime = GENESIS.timeFormat.format(new Date());
                                hdr.CreateUser = session.USERCODE;
                                hdr.CreateMacID = GENESIS.DEVICE_ID;

                                List<STKDocDet> details_local = new ArrayList<>();

                                STKDocDet det = new STKDocDet();
                                det.Quantity = edtOnHand;
                                det.CO = hdr.CO;
                                det.BRANCH = hdr.BRANCH;
                                det.StockCode = stock.STOCKCODE;
                                det.LinkCode = stock.LINKCODE;
                                det.AdjustType = "A";
                                det.CaptureType = "A";
                                det.TxTp = "STKADD";
                                det.Status = "9";
                                det.VATCode = stock.VATCODE;
                                det.VATRate = Utils.sld_GetVATRate(myDB,det.VATCode);
                                det.Description1 = stock.DESCRIPTION1;
                                det.Description2 = stock.DESCRIPTION2;
                                det.BarCode = stock.BARCODE;
                                det.Price = stock.LastCostIncl;
                                det.CaptureQty = edtOnHand;
                                det.Units = stock.UNITS;
                                det.LineNo = 1;
                                // Units below 1 count as 1, and LinkQty is quantity times units: 5
                                // at 1 unit gives 5, and 5 at 6 units gives 30.
                                if (det.Units<=0) det.Units = 1;
                                det.LinkQty = det.Quantity * det.Units;
                                det.Onhand = 0.0;
                                det.Onhand2 = 0.0;
                                det.LastCostExcl = stock.LastCostExcl;
                                det.LastCostIncl = stock.LastCostIncl;
                                // Line value: a cost of 11.50 times 5 gives 57.50 inclusive; the
                                // exclusive and VAT parts are derived with the stock's VAT rate.
                                det.TotalIncl = det.LastCostIncl * det.Quantity;
                                det.TotalExcl = Utils.CalculateExcl(det.TotalIncl,det.VATRate);
                                det.TotalVAT = det.TotalIncl - det.TotalExcl;
                                det.AvgCostExcl = stock.AvgCostExcl;
                                det.AvgCostIncl = stock.AvgCostIncl;
                                det.SuppCode = stock.SUPPCODE;
                                det.StockType = stock.STOCKTYPE;
                                det.Sqmbox = stock.SQMBOX;
                                det.RebAmnt = stock.LastRebateExcl;
                                det.LineibtRebate = stock.LastRebateExcl;
                                det.Rebavgamnt = stock.AvgRebateExcl;
                                det.Virtualcard = stock.VirtualCard;
                                det.IBTType = "N";
                                det.SizeItem = stock.SIZEITEM;
                                det.SerialTrack = stock.SERIALTRACK;
                                det.TileItem = stock.TILEITEM;
                                det.TileBatchTrack = stock.TileBatchTrack;

                                details_local.add(det);

                                hdr.DetailLines = 1;
                                hdr.TotalIncl = det.TotalIncl;
                                hdr.TotalExcl = det.TotalExcl;
                                hdr.DocVAT =  det.TotalVAT;
                                hdr.Reference = "NEW ITEM";

                                //Save It
                                docUtil.SaveSTKDoc(myDB,documentDB.getInstance(curActivity),STKDB,hdr,details_local, session.USERCODE, Utils.String2Int(session.TILLNO));
                            }

                            // Alternative barcodes for this stock are requested from the server's
                            // LOCAL-STOCK/STKALTBARCODES endpoint, up to 1000 in a single page.
                            URL = GENESIS.connection.ServerURL + "V2";

                            params = GENESIS.connection.getMainPostObject();

                            URL = Utils.CombineURL(URL, "LOCAL-STOCK/STKALTBARCODES");

                            ListMultimap<String, String> params_request = ArrayListMultimap.create();
                            params_request.put("stkco", co);
                            params_request.put("stkbranch",branch);
                            params_request.put("stockcode",stock.STOCKCODE);
                            params_request.put("linkcode",stock.LINKCODE);
                            params_request.put("page",String.valueOf(1));
                            params_request.put("pagemax",String.valueOf(1000));
                            params_request.put("pagination","N");

                            params_request = GENESIS.connection.AddGlobalParams(params_request,false);

                            JsonObject response_object = GENESIS.connection.web.HttpRequestJsonObject(URL,params_request,params.toString());

                            if (response_object!=null){

                                // Only CODE 0 with a RESULT array stores anything. Each row that
                                // has a barcode is saved under the current company and branch,
                                // upper-cased as they were sent.
                                if (ObjectJsonUtils.JSON_String(response_object,"CODE").equalsIgnoreCase("0")){

                                    if (response_object.get("RESULT") instanceof JsonArray){

                                        JsonArray data_map = response_object.getAsJsonArray("RESULT");

                                        for (int i=0;i<data_map.size();i++) {

                                            JsonObject object = data_map.get(i).getAsJsonObject();

                                            if (object!=null) {

                                                STKAltBarcode stock_barcode = JSONObjectConvert.JSON2ALTBARCDOE(object);

                                                if (!stock_barcode.BARCODE.isEmpty()) {

                                                    stock_barcode.CO = co;
                                                    stock_barcode.BRANCH = branch;

                                                    STKDB.updateSTKAltBarcodes(stock_barcode);
                                                }
                                            }
                                        }

                                        int count = data_map.size();
                                    }
                                }else{
                                    String server_message = ObjectJsonUtils.JSON_String(response_object,"MESSAGE");
                                }
                            }

                            // This step reports success even when the server returned nothing or
                            // an error code. Only an exception or a null stock fails it.
                            data.append(0,"0");
                            data.append(1,"Done");

                        }else{
                            data.append(0,"X");
                            data.append(1,"Whoops, Stock Not Found From Global...Contact Administrator!");

                        }

                    }catch (Exception e){
                        e.fillInStackTrace();

                        data.append(0,"EX");
                        data.append(1, UserMessage.friendly(e));
                    }

                    return data;

                }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposables.add(d);
                        }

                        @SuppressLint("CheckResult")
                        @Override
                        public void onNext(@NonNull SparseArray<String> data) {

                            curActivity.dlg.StatusView(false,"");

                            try {

                                String response_code = Utils.Number_Map_String(data,0);
                                String response_message = Utils.Number_Map_String(data,1);

                                // On success the edited price and cost are put on the record, and
                                // a record without a description is refused before saving.
                                if (response_code.equalsIgnoreCase("0")) {

                                    if (stock!=null){

                                        stock.CO = GENESIS.CurrentProfile.CO;
                                        stock.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                        stock.DEFAULT_INCL = edtPrice;
                                        stock.LastCostIncl = edtCost;

                                        if (stock.DESCRIPTION1.isEmpty()) {

                                            curActivity.dlg.ErrorDialog("Whoops, Stock Description Missing!");
                                        }else{

                                            UpdateStock(add2cart,stock,"NEWSTKMST",swtIncludeFam.isChecked());
                                        }

                                    }else{
                                        curActivity.dlg.ErrorDialog("Whoops, Stock Not Found From Global...Contact Administrator!");
                                    }

                                }else{

                                    curActivity.dlg.ErrorDialog(response_message);
                                }

                            }catch (Exception e){

                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // A stream error only closes the status view.
                            curActivity.dlg.StatusView(false,"");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

            }catch (Exception e){

                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

        });

        title.setText(Utils.fromHtml("Import Stock"));

        txtPrice.setOnClickListener(v->{
            try {

                Utils.OpenNumberKeyboard(curActivity,18,Objects.requireNonNull(txtPrice.getHint()).toString(),true,
                        Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {

                                String action_code = Utils.Number_Map_String(data,0);
                                String action_message = Utils.Number_Map_String(data,1);
                                String action_data = Utils.Number_Map_String(data,2);

                                if (action_code.equalsIgnoreCase("0")){

                                    txtPrice.setText(action_data);

                                }else{
                                    curActivity.dlg.ErrorDialog(action_message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {

                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });

            }catch (Exception e){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        txtCost.setOnClickListener(v->{
            try {

                Utils.OpenNumberKeyboard(curActivity,18,Objects.requireNonNull(txtCost.getHint()).toString(),true,
                        Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {

                        String action_code = Utils.Number_Map_String(data,0);
                        String action_message = Utils.Number_Map_String(data,1);
                        String action_data = Utils.Number_Map_String(data,2);

                        if (action_code.equalsIgnoreCase("0")){

                            txtCost.setText(action_data);

                        }else{
                            curActivity.dlg.ErrorDialog(action_message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {

                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

            }catch (Exception e){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        txtOnHand.setOnClickListener(v->{
            try {

                Utils.OpenNumberKeyboard(curActivity,18,Objects.requireNonNull(txtOnHand.getHint()).toString(),true,
                        Utils.String2Double(Objects.requireNonNull(txtOnHand.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {

                                String action_code = Utils.Number_Map_String(data,0);
                                String action_message = Utils.Number_Map_String(data,1);
                                String action_data = Utils.Number_Map_String(data,2);

                                if (action_code.equalsIgnoreCase("0")){

                                    txtOnHand.setText(action_data);

                                }else{
                                    curActivity.dlg.ErrorDialog(action_message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {

                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });

            }catch (Exception e){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        dialog_new.show();

        // When there is no selling price above 0, the price keypad opens at once.
        if (stock!=null)
            if (stock.DEFAULT_INCL<=0.0) txtPrice.performClick();
    }

    /**
     * Saves a stock master, its price for the current price code and a sync trigger, then confirms
     * and refreshes. keyCode is the trigger key (STKMST or NEWSTKMST), StockAllowAll becomes the
     * trigger's Y or N flag, and add2cart passes the item to Add2Cart after the success dialog.
     */
    @SuppressLint("CheckResult")
    void UpdateStock(boolean add2cart,STKMaster STK, String keyCode, boolean StockAllowAll) {

        // Company and branch come from the session here, not from the current profile as elsewhere
        // in this screen.
        STK.CO = session.CO;
        STK.BRANCH = session.BRANCH;

        // Defaults: units below 1 become 1 and a blank pack size becomes EACH; a blank description
        // stops the save.
        if (STK.UNITS<=0) STK.UNITS = 1;
        if (STK.PACKSIZE.isEmpty()) STK.PACKSIZE = "EACH";

        //**************************** check stock fields ************************************/
        if (STK.DESCRIPTION1.isEmpty()){
            curActivity.dlg.ErrorDialog("Whoops, Stock Description Missing!");
            return;
        }

        double VATRATE = Utils.sld_GetVATRate(myDB,STK.VATCODE);
        // A blank code marks new stock, which gets the same flags and decimals as in
        // AutoEnrollmentAll and a generated, unused code.
        if (STK.STOCKCODE.isEmpty()) {
            STK.SALEITEM = "Y";
            STK.NegativeQty = "Y";
            STK.PURCHASEITEM = "Y";
            STK.INVENTORYITEM = "Y";
            STK.ChangeSelling = "Y";
            if (STK.IntegrationFlags.isEmpty()) {
                STK.IntegrationFlags="NNNNNNNNNNNNNNY";
            }
            STK.COSTDECIMAL = 5;
            STK.SELLDECIMAL = 2;
            STK.QTYDECIMAL = 0;

            do {
                STK.STOCKCODE = myDB.GenerateDocNo(session.CO, session.BRANCH, "STKMST", "STK",30000,"");
            } while (STKDB.checkSTKMasterCode(STK.CO,STK.BRANCH,STK.STOCKCODE));

        }

        // A zero average cost takes the last inclusive cost. Every exclusive cost is then derived
        // from its inclusive value with the VAT rate, so the inclusive costs are the inputs.
        if (STK.AvgCostIncl==0) {
            STK.AvgCostIncl = STK.LastCostIncl;
        }
        STK.AvgCostExcl = Utils.CalculateExcl(STK.AvgCostIncl,VATRATE);
        STK.LastCostExcl = Utils.CalculateExcl(STK.LastCostIncl,VATRATE);
        STK.BuyCostExcl = Utils.CalculateExcl(STK.BuyCostIncl,VATRATE);
        STK.ListCostExcl = Utils.CalculateExcl(STK.ListCostIncl,VATRATE);

        //*************************** set decimal amount ************************************/
        if (STK.SELLDECIMAL <= 2) {
            // Selling decimals of 0 or 1 become 2; 3 or more stay as they are.
            STK.SELLDECIMAL = 2;
        }
        String PRICETYPE = PRICECODE;
        if (!STK.STOCKCODE.isEmpty()) {

            List<STKPrice> tmpPrices = STKDB.getSTKPrices(STK.CO,STK.BRANCH,STK.STOCKCODE,STK.LINKCODE,PRICECODE);

            STKPrice STP = null;
            if (!tmpPrices.isEmpty())
                STP = tmpPrices.get(0);

            if (STP==null)
                STP = new STKPrice();

            if (STP.FROMDATE.isEmpty())
                STP.FROMDATE = GENESIS.dateFormat.format(new Date());

            if (STP.PriceRule.isEmpty())
                STP.PriceRule = "I";

            if (STP.Rounding.isEmpty())
                STP.Rounding = "0";

            STP.CO = STK.CO;
            STP.BRANCH = STK.BRANCH;
            STP.STOCKCODE = STK.STOCKCODE;
            STP.LINKCODE = STK.LINKCODE;
            STP.PRICECODE = PRICETYPE;
            // The default inclusive and exclusive prices are taken with the stock's selling
            // decimals, before CalculateSTKPrice applies the VAT rate and last cost.
            STP.INCL = Utils.sg_RoundTo(STK.DEFAULT_INCL,STK.SELLDECIMAL);
            STP.EXCL = Utils.sg_RoundTo(STK.DEFAULT_EXCL,STK.SELLDECIMAL);

            if (STP.DESCRIPTION.isEmpty())
                STP.DESCRIPTION = "DEFAULT PRICE";

            if (STK.UNITS<=0)
                STK.UNITS = 1;

            Utils.CalculateSTKPrice(STP,VATRATE,STK.LastCostIncl);

            // The saves run master, then price, then trigger. The first failure shows its error
            // and stops, so the later steps do not run.
            if (STKDB.updateSTKMaster(STK)) {

                if (!STKDB.updateSTKPrice(STP)){

                    curActivity.dlg.ErrorDialog("Failed To Save Stock Price!");
                    return;
                }

            }else{
                curActivity.dlg.ErrorDialog("Failed To Save Stock File!");
                return;
            }

            //global trigger
            if (!myDB.createAppTrigger(STK.CO,STK.BRANCH,keyCode,"UPDATE","STKMST", "",
                    STK.STOCKCODE,STK.LINKCODE, STK.DESCRIPTION1,
                    StockAllowAll ? "Y" : "N","")){

                curActivity.dlg.ErrorDialog("Failed To Save Trigger!");
                return;
            }

            // The import dialog, if NewStock opened one, is closed once everything is saved.
            if (dialog_new!=null){
                dialog_new.dismiss();
            }

            StringBuilder message = new StringBuilder();

            if (keyCode.equalsIgnoreCase("NEWSTKMST")){
                message.append("New Stock Save As Follows:<br><br>");
            }else{
                message.append("Stock Saved As Follows:<br><br>");
            }

            message.append("Stock code: <b>").append(STK.STOCKCODE).append("</b>");

            if (!STK.DESCRIPTION1.isEmpty())
                message.append("<br>Description: <b>").append(STK.DESCRIPTION1).append("</b>");

            // Adding to the document and refreshing both wait until the user closes the success
            // dialog; both callbacks do the same.
            curActivity.dlg.SuccessDialog(message.toString(), new DialogUtils.DialogListenerCallback() {
                @Override
                public void onClose() {

                    if (add2cart){
                        Add2Cart(STK);
                    }
                    RefreshMethod();
                }

                @Override
                public void onError(Throwable e) {

                    if (add2cart){
                        Add2Cart(STK);
                    }
                    RefreshMethod();
                }
            });

            // Queues the server work that sends pending triggers.
            Utils.RegisterOnceServerWork(curActivity,"ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

        }else{
            curActivity.dlg.ErrorDialog("Stock Code Missing!");
        }
    }


    /**
     * Opens the quantity, price and discount dialog for a line. The body is posted to the main
     * looper so background callbacks can call this method. The dialog's text shows selling price,
     * markup, GP and on-hand. The save button writes discount, price and quantity back to the line
     * and hands it to ValidateTrolleyStock, which saves and refreshes.
     */
    protected void EditItem(final STKGRVDETL stkgrvdetl, boolean Readonly) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (stkgrvdetl == null) {
                    dlg.ErrorDialog("Invalid Stock Selected");
                    dlg.StatusView(false, "");
                    return;
                }

                final String StockCode = stkgrvdetl.STOCKCODE;
                // The dialog title shows the link code when the line has one, otherwise the stock
                // code.
                final String StockCodeDisplay = (stkgrvdetl.LINKCODE != null && !stkgrvdetl.LINKCODE.isEmpty()) ? stkgrvdetl.LINKCODE : StockCode;
                STKMaster stkmaster = null;

                StringBuilder sb = new StringBuilder("<b>" + TextUtils.htmlEncode(stkgrvdetl.DESCRIPTION1) + "</b><br>");
                // The master is read for the line's warehouse, which is passed as both warehouse
                // arguments.
                stkmaster = STKDB.getSTKMaster(stkgrvdetl.CO, stkgrvdetl.Branch, PRICECODE, stkgrvdetl.WH, stkgrvdetl.WH, stkgrvdetl.STOCKCODE, stkgrvdetl.LINKCODE);

                if(stkmaster != null){
                    // For stock types in BALANCE_STOCK_SET, the on-hand balance is recalculated
                    // for the line's warehouse and stored before it is shown.
                    if(stockDB.BALANCE_STOCK_SET.contains(stkmaster.STOCKTYPE.toUpperCase())) {
                        STKBalance bal = STKDB.CalcSTKBalances(stkmaster.CO, stkmaster.BRANCH, stkmaster.STOCKCODE, stkgrvdetl.WH);
                        STKDB.updateSTKBalance(bal);
                        stkmaster.DEFAULT_ONHAND = bal.Onhand;
                    }

                    double cost = stkmaster.LastCostExcl;

                    // When company parameter 3 is A, margins are based on average cost; otherwise
                    // on last exclusive cost.
                    if (Utils.Number_Map_String(GENESIS.CO_Param, 3).equalsIgnoreCase("A"))
                        cost = stkmaster.AvgCostExcl;

                    double profit = stkmaster.DEFAULT_EXCL - cost;
                    // Markup is profit over cost and GP is profit over selling price, each 0 when
                    // its base or the profit is 0. Selling 150 and cost 100 give 50 percent markup
                    // and about 33.3 percent GP before rounding.
                    double markUp = ((cost > 0 && profit != 0) ? Utils.sg_RoundTo((profit / cost)*100, 2) : 0.0);
                    double gp = ((stkmaster.DEFAULT_EXCL > 0 && profit != 0) ? Utils.sg_RoundTo((profit / stkmaster.DEFAULT_EXCL)*100, -2) : 0.0);

                    sb.append("Selling Price: <b>")
                            .append(Utils.format2Decimal(stkmaster.DEFAULT_INCL))
                            .append("</b><br>")
                            .append("Markup : <b>")
                            .append(Utils.format2Decimal(markUp))
                            .append("%</b><br>")
                            .append("GP : <b>")
                            .append(Utils.format2Decimal(gp))
                            .append("%</b><br>")
                            .append("OnHand: <b>")
                            .append(Utils.format2Decimal(stkmaster.DEFAULT_ONHAND))
                            .append("</b><br>");
                }

                GenesisDialog genesisDialog = new GenesisDialog(curActivity, Gravity.CENTER);
                genesisDialog.setContentView(R.layout.dialog_qty_box);
                final TextView lblStock = genesisDialog.findViewById(R.id.title);
                final EditText txtQty = genesisDialog.findViewById(R.id.txtQty);
                final EditText txtBox = genesisDialog.findViewById(R.id.txtBox);
                final ImageButton btnAddBox = genesisDialog.findViewById(R.id.btnBoxAdd);
                final ImageButton btnMinusBox = genesisDialog.findViewById(R.id.btnBoxMinus);
                final ImageButton btnAddQty = genesisDialog.findViewById(R.id.btnQtyAdd);
                final ImageButton btnMinusQty = genesisDialog.findViewById(R.id.btnQtyMinus);
                final View vwBox = genesisDialog.findViewById(R.id.vwBox);
                final TextView msg = genesisDialog.findViewById(R.id.message);
                final TextInputEditText txtNotes = genesisDialog.findViewById(R.id.edtNotes);
                final TextInputEditText txtDescription = genesisDialog.findViewById(R.id.edtDesc);
                final TextInputLayout vwPrice = genesisDialog.findViewById(R.id.vwPrice);
                final TextInputEditText txtPrice = genesisDialog.findViewById(R.id.edtPrice);
                final TextInputEditText txtDisc = genesisDialog.findViewById(R.id.edtDiscountValue);
                final Spinner cboDiscType = genesisDialog.findViewById(R.id.spDiscountType);
                final View vwNotes = genesisDialog.findViewById(R.id.vwNotes);
                final View vwDescription = genesisDialog.findViewById(R.id.vwDesc);
                final View vwDiscount = genesisDialog.findViewById(R.id.vwDiscount);
                final View vwDiscountType = genesisDialog.findViewById(R.id.vwDiscType);
                final TextView lblDisc = genesisDialog.findViewById(R.id.lblDisc);

                // The price field is labelled inclusive or exclusive from the header's tax
                // indicator, matching how authorisation reads RECVPRICE.
                if(curHEADER.TAXINDICATOR.equalsIgnoreCase("I")){
                    vwPrice.setHint("Cost Price Incl.");
                }else{
                    vwPrice.setHint("Cost Price Excl.");
                }

                //Discounts
                cboDiscType.setSelection(1);
                // The discount type is fixed to the second entry and its row hidden, so only the
                // amount is entered here.
                vwDiscountType.setVisibility(View.GONE);
                final ImageButton btnClose = genesisDialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(view -> genesisDialog.dismiss());
                msg.setText(Utils.fromHtml(sb.toString()));

                final Button button = (Button) genesisDialog.findViewById(R.id.button);
                final Button btnInfo = (Button) genesisDialog.findViewById(R.id.btnInfo);

                // The View button, which opens the stock record, appears only when user stock
                // access slot 1 is Y or S.
                if (btnInfo != null) {
                    if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 1).equalsIgnoreCase("Y") ||
                            Utils.Number_Map_String(GENESIS.USER_STK_Access, 1).equalsIgnoreCase("S")) {
                        btnInfo.setVisibility(View.VISIBLE);
                        btnInfo.setText(Utils.fromHtml("View"));
                        btnInfo.setOnClickListener(view -> {
                            STKMaster master1 = STKDB.getSTKMaster(stkgrvdetl.CO, stkgrvdetl.Branch, stkgrvdetl.STOCKCODE, stkgrvdetl.LINKCODE);

                            if(master1 != null){
                                Intent stkView = new Intent(curActivity, StockViewActivity.class);
                                stkView.putExtra("STKMASTER", master1);
                                launchActivity.launch(stkView);
                            }
                        });
                    } else {
                        btnInfo.setVisibility(View.GONE);
                    }
                }

                txtDisc.setText(Utils.formatDecimal(stkgrvdetl.RECVDISCOUNT));
                txtDescription.setText(stkgrvdetl.DESCRIPTION1);

                txtDescription.setOnClickListener(view -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, txtDescription, false, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String errCode = Utils.Number_Map_String(result, 0);
                                String errMsg = Utils.Number_Map_String(result, 1);
                                String actResult = Utils.Number_Map_String(result, 2);

                                if (errCode.equalsIgnoreCase("0")) {
                                    txtNotes.setText(actResult);
                                } else {
                                    dlg.ErrorDialog(errMsg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });

                vwNotes.setVisibility(View.GONE);
                // Only the discount row is shown; the notes, box and description rows are hidden.
                vwDiscount.setVisibility(View.VISIBLE);
                vwBox.setVisibility(View.GONE);
                vwDescription.setVisibility(View.GONE);
                lblDisc.setText("Price Discount");

                // Tapping the discount field saves price and quantity, with the discount reset to
                // 0, through ValidateTrolleyStock, then opens the line discount screen with the
                // line, header and type. That screen's result reloads the screen through
                // launchActivity.
                txtDisc.setOnClickListener(view -> {
                    try {
                        stkgrvdetl.RECVDISCOUNT = 0.0;
                        stkgrvdetl.TAXINDICATOR = curHEADER.TAXINDICATOR;
                        stkgrvdetl.RECVPRICE = Utils.String2Float(txtPrice.getText().toString());
                        stkgrvdetl.RECVQTY = Utils.String2Float(txtQty.getText().toString());

                        ValidateTrolleyStock(stkgrvdetl);
                        Intent valuateDisc = new Intent(curActivity, GRVLDiscActivity.class);
                        valuateDisc.putExtra("LINE", stkgrvdetl);
                        valuateDisc.putExtra("HEAD", curHEADER);
                        valuateDisc.putExtra("TXTP", curTxTp);
                        launchActivity.launch(valuateDisc);
                        genesisDialog.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });

                txtPrice.setText(Utils.formatDecimal(stkgrvdetl.RECVPRICE));
                txtPrice.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, txtPrice.getHint().toString(), false, Utils.String2Float(txtPrice.getText().toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String errCode = Utils.Number_Map_String(result, 0);
                                String errMsg = Utils.Number_Map_String(result, 1);
                                String actResult = Utils.Number_Map_String(result, 2);

                                if (errCode.equalsIgnoreCase("0")) {
                                    txtPrice.setText(actResult);
                                } else {
                                    dlg.ErrorDialog(errMsg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });

                // A line with quantity 0 or less shows 1 as its starting quantity.
                txtQty.setText(Utils.formatWeight((stkgrvdetl.RECVQTY <= 0) ? 1.0 : stkgrvdetl.RECVQTY));
                txtQty.setSelectAllOnFocus(true);

                txtQty.setOnFocusChangeListener((view, hasFocus) -> {
                    if (hasFocus) {
                        txtQty.selectAll();
                    }
                });

                txtQty.setOnClickListener(view -> {
                    try {
                        // The quantity keypad opens from 0 rather than from the current value.
                        Utils.OpenNumberKeyboard(curActivity, 18, "Enter Quantity", false, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String errCode = Utils.Number_Map_String(result, 0);
                                String errMsg = Utils.Number_Map_String(result, 1);
                                String actResult = Utils.Number_Map_String(result, 2);

                                if (errCode.equalsIgnoreCase("0")) {
                                    txtQty.setText(actResult);
                                } else {
                                    dlg.ErrorDialog(errMsg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });

                // Plus adds 1 to the typed quantity, so 2.5 becomes 3.5.
                btnAddQty.setOnClickListener(view -> {
                    try {
                        double qty = Utils.String2Float(txtQty.getText().toString());
                        qty += 1;
                        txtQty.setText(String.valueOf(qty));
                    } catch (Exception e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                btnMinusQty.setOnClickListener(view -> {
                    try {
                        double qty = Utils.String2Float(txtQty.getText().toString());

                        // Minus stops at 0: 1 becomes 0, and 0.5 stays because 0.5 - 1 is below 0.
                        if ((qty - 1) >= 0) {
                            txtQty.setText(String.valueOf(qty - 1));
                        }
                    } catch (Exception e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                txtBox.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 10, "Enter Box", false, Utils.String2Float(txtBox.getText().toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String errCode = Utils.Number_Map_String(result, 0);
                                String errMsg = Utils.Number_Map_String(result, 1);
                                String actResult = Utils.Number_Map_String(result, 2);

                                if (errCode.equalsIgnoreCase("0")) {
                                    txtBox.setText(actResult);
                                } else {
                                    dlg.ErrorDialog(errMsg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                });

                btnAddBox.setOnClickListener(view -> {
                    try {
                        double qty = Utils.String2Float(txtBox.getText().toString());
                        qty += 1;
                        txtBox.setText(String.valueOf(qty));
                    } catch (Exception e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                btnMinusBox.setOnClickListener(view -> {
                    try {
                        double qty = Utils.String2Float(txtBox.getText().toString());

                        if ((qty - 1) >= 0) {
                            txtBox.setText(String.valueOf(qty - 1));
                        }
                    } catch (Exception e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                msg.setText(Utils.fromHtml(sb.toString()));
                final GenesisDialog dialog = genesisDialog;

                //Assign Values and Show Dialog
                lblStock.setText(Utils.fromHtml("CODE: " + TextUtils.htmlEncode(StockCodeDisplay)));
                // Save parses discount, price and quantity from the fields into the line. A
                // quantity of 0 or less keeps the dialog open with an error on the field.
                button.setOnClickListener(view -> {
                    try {
                        double disc = Utils.String2Float(txtDisc.getText().toString());
                        Utils.StripCode(cboDiscType.getSelectedItem().toString());

                        stkgrvdetl.RECVDISCOUNT = disc;
                        stkgrvdetl.RECVPRICE = Utils.String2Float(txtPrice.getText().toString());
                        stkgrvdetl.RECVQTY = Utils.String2Float(txtQty.getText().toString());

                        if (stkgrvdetl.RECVQTY > 0) {
                            dlg.StatusView(true, "Re-Valuate Trolley");
                            // The status view shown here is closed by ValidateTrolleyStock's
                            // result handler.
                            ValidateTrolleyStock(stkgrvdetl);
                            dialog.dismiss();
                        } else {
                            txtQty.setError("Please Enter Quantity!");
                        }
                    } catch (Exception ex) {
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                        dialog.dismiss();
                    }
                });

                dlg.StatusView(false, "");
                // However the dialog is closed, focus returns to the code field.
                dialog.setOnDismissListener(dialogInterface -> edtStockcode.requestFocus());
                dialog.show();
            } catch (Exception ex) {
                dlg.ErrorDialog(UserMessage.friendly(ex));
                dlg.StatusView(false, "");
            }
        });

        // Runs before the posted block, since post only queues it, and clears any status view the
        // caller left showing.
        dlg.StatusView(false, "");
    }

    /**
     * Lists several stock matches in the shared browser dialog. Each item's button runs Add2Cart,
     * which closes this dialog when the item passes its checks.
     */
    protected void StockBrowser(final List<STKMaster> stocks, String group) {
        try {
            edtStockcode.setText("");

            if (dialog_browser == null) {
                dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
            }

            dialog_browser.setContentView(R.layout.dialog_list);
            final TextView lblStock = dialog_browser.findViewById(R.id.title);
            final ListView lv = dialog_browser.findViewById(R.id.lstResults);
            final ImageButton btnClose = dialog_browser.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog_browser.dismiss());

            //Init Adapter
            final StockItemAdapter2 itemadapter = new StockItemAdapter2(curActivity, myDB, STKDB, curHEADER.WH, stocks, true, true);
            lv.setAdapter(itemadapter);

            //Events
            itemadapter.setOnBtnClickListener((view, position) -> {
                try {
                    STKMaster stkmaster = stocks.get(position);
                    Add2Cart(stkmaster);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            lblStock.setText(Utils.fromHtml("Stocks: <b>" + group + "</b>"));

            //Assign Values and Show Dialog
            dlg.StatusView(false, "");
            dialog_browser.show();
            edtStockcode.requestFocus();
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
            dlg.StatusView(false, "");
            edtStockcode.requestFocus();
        }
    }

    /**
     * Order matters here. Views are bound, and curActivity and the session set, before DB_INI
     * reads the session. The databases are opened before the controls, and loadMain_Controls runs
     * last because it starts SetupPage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grvterminal);

        try{
            Binding();
            iniSunmiScanner();
            curActivity = this;
            thirdPartyUtil = new ThirdPartyUtil(curActivity);
            session = new LOCAL_SESSION(this);

            DB_INI();
            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            docUtil = new DocumentUtil();
            myPrinter = new MyPrinter(curActivity);
            //Secondary Display
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            // System setting 904 set to Y turns on the secondary display that updateDisplays
            // writes to.
            SetupSecondaryDisplay();

            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();
        }catch (Exception e){
            // Any setup failure is shown, and the screen stays open in whatever state it reached.
            dlg.ErrorDialog(UserMessage.friendly(e));
            e.fillInStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            int action = event.getAction();
            int keyCode = event.getKeyCode();

            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                if (action == KeyEvent.ACTION_UP) {
                    OpenScanner();
                }
                return true;
            }

            return super.dispatchKeyEvent(event);
        } catch (Exception ex) {
            Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{
            if(thirdPartyUtil != null){
                thirdPartyUtil.Release();
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }

        try {
           myDB.close();
           if (presentation != null) {
               presentation.dismiss();
           }

           displayManager.unregisterDisplayListener(displayListener);
        }catch (Exception e){
            e.fillInStackTrace();
        }

        try{
            if(myPrinter != null){
                myPrinter.closeAll();
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }


    /**
     * Set on the background thread in SetupPage from system setting 900, and passed to each new
     * list adapter.
     */
    private boolean ForceLineInput= false;

    /**
     * Loads the open document in the background. Slot 0 of the result decides what follows: 0
     * loads the lines, 2 offers an import for a return, and E-0013 or E-0006 show an error that
     * closes the screen. An empty code just shows the message.
     */
    private void SetupPage()
	{
		dlg.StatusView(true, "Loading GRV Screen...");
		
		final Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
			SparseArray<String> itemResult = new SparseArray<>();
			//Run You Heavy Task here
			try {
				// A lost GENESIS profile is initialised again; if it is still missing, the screen
				// cannot go on.
				if (GENESIS.CurrentProfile == null) {
					GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
				}

				if (GENESIS.CurrentProfile == null) {
					itemResult.put(0, "X");
					itemResult.put(1, "App Profile NOT FOUND");
					return itemResult;
				}


				// Settings and tax codes are read here so they are ready before the lines are
				// shown.
				ForceLineInput = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 900).equalsIgnoreCase("Y");

				TAXES= myDB.getSysTAXes(new String[] {"Z","S","C"});	
				
				dlg.publishStatus("Loading Header...");
				// A stored GRV_NO must match a header that has a number. Otherwise the screen
				// reports the document not found and closes.
				if(!session.GRV_NO.isEmpty()) {
					curHEADER = DOCDB.getSTKGRVHEAD(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.GRV_TXTP, session.GRV_NO);
					if(curHEADER == null || curHEADER.GRVNO == null || curHEADER.GRVNO.isEmpty())
					{
						itemResult.put(0, "E-0013");
						itemResult.put(1, "GRV #" + session.GRV_NO + " was not found. It may have been deleted or not yet created.");
						return itemResult;
					}

					// The transaction type and supplier are taken from the loaded header,
					// replacing any launch extras.
					curTxTp = myDB.getSysTxtp("STK", curHEADER.TXTP);
					curSUPPLIER = ACCDB.getCRDMaster(curHEADER.CO, curHEADER.Branch, curHEADER.Account, curHEADER.AP);

					itemResult.put(0, "0");
					itemResult.put(1, "GRV loaded successfully");
					return itemResult;
				} else if(!gHUnAllocated && (curSUPPLIER != null) && (curTxTp != null) && (curTxTp.TxTp.equalsIgnoreCase("STKRTD")))
				{
					// With no open document, a return type, a supplier and UNALLOCATE false, the
					// user is offered an import from an existing document.
					itemResult.put(0, "2");
					itemResult.put(1, "No open GRV found. Would you like to import from an existing GRV?");
					return itemResult;
				} else {
					itemResult.put(0, "E-0013");
					itemResult.put(1, "No open GRV found. Please create a new GRV to continue.");
					return itemResult;
				}


			} catch (Exception e) {

				e.fillInStackTrace();
				itemResult.put(0, "E-0006");
				itemResult.put(1, UserMessage.friendly(e));
				return itemResult;
			} 
			
		});
			
		// Run on a background thread
		observable.subscribeOn(Schedulers.io())
		// Be notified on the main thread
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Observer<SparseArray<String>>() {
		                 
			     @Override
			     public void onSubscribe(@NonNull Disposable d) {

					disposables.add(d);

				}
		                 
		                @Override
		                public void onNext(@NonNull SparseArray<String> itemResult) {
							
							// The status view from the start is closed whatever the result.
							dlg.StatusView(false, "");
							
							try {

								String key = Utils.Number_Map_String(itemResult, 0);
								String message = Utils.Number_Map_String(itemResult, 1);

								if(key.isEmpty())
									dlg.ErrorDialog(message);
								else if(key.equalsIgnoreCase("0"))
								{
									// Receipts first enrol unknown stock from the server quietly,
									// which refreshes the screen when done; other types refresh at
									// once.
									if(curHEADER.TXTP.equalsIgnoreCase("STKGRV"))
                                        AutoEnrollmentAll(false);
                                    else
                                        RefreshMethod();
								}
								else if(key.equalsIgnoreCase("2"))
                                {
									// The document picker opens on the supplier's GRVs. A chosen
									// document comes back as STKGRVHEAD and is imported in
									// launchActivity.
									Intent intent = new Intent(curActivity, SelectDocumentActivity.class);
									intent.putExtra("USERCODE", session.USERCODE);
									intent.putExtra("SHOW_RESET", true);
									intent.putExtra("ACCOUNT", curSUPPLIER.Account);
									intent.putExtra("DOC_TYPE", "GRV");
									launchActivity.launch(intent);

                                }

								else
                                {
                                    // Errors close the screen after the dialog, returning status 1
                                    // with an empty DEBMaster to the caller.
                                    dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
											Intent returnIntent = new Intent();
											returnIntent.putExtra("Status", "1");
											returnIntent.putExtra("DEBMASTER", new DEBMaster());
											curActivity.setResult(Activity.RESULT_OK, returnIntent);

											curActivity.finish();
                                        }

										@Override
										public void onError(Throwable e) {

										}
                                    });
                                }

							} catch (Exception e) {
								
								dlg.ErrorDialog(UserMessage.friendly(e));
								
							}

		                }
		                 
		                @Override
		                public void onError(@NonNull Throwable e) {
		                		
		                	// A stream error shows the message but leaves the screen open.
		                	dlg.ErrorDialog(UserMessage.friendly(e));
		                }
		                 
		                @Override
		                public void onComplete() {
		                }
		});


    }

    /**
     * Copies the lines and line discounts of an existing document into the current document,
     * creating a new header from the supplier when none is open. The header is saved with the
     * lines through SaveGRV, the discounts are copied afterwards, and the document is stored in
     * preferences as the open one before the screen refreshes.
     */
    private void ImportReturnDocument(STKGRVHEAD oldHeader)
    {
    	if(oldHeader != null) {
			dlg.StatusView(true, "Importing Return Document...");

			final Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
				SparseArray<String> errorResult = new SparseArray<>();

				//Run You Heavy Task here
				try {

					dlg.publishStatus("Getting Lines...");

					List<STKGRVDETL> OldDetls= DOCDB.getSTKGRVDETLs(
							oldHeader.CO, oldHeader.Branch, oldHeader.TXTP, oldHeader.GRVNO);

					// A new header takes its company and branch from the supplier and its type
					// from the current transaction type. curSUPPLIER and curTxTp must be set, as
					// they are when SetupPage offers the import.
					if((curHEADER == null) || curHEADER.GRVNO.isEmpty()) {
						curHEADER = new STKGRVHEAD();

						curHEADER.CO = curSUPPLIER.CO;
						curHEADER.Branch = curSUPPLIER.Branch;
						curHEADER.TXTP = curTxTp.TxTp;
					}



					// Each old line is moved to the current document's number and type in memory;
					// the old rows stay as they were.
					for(STKGRVDETL gd : OldDetls)
					{
						gd.GRVNO = curHEADER.GRVNO;
						gd.TXTP = curHEADER.TXTP;

						DOCDB.getSTKGRVDDISC(oldHeader.CO, oldHeader.Branch,
								oldHeader.TXTP, oldHeader.GRVNO,
								gd.STOCKCODE, gd.LINKCODE);

					}

					//----- Header details -----
					//get info from supplier master record
					curHEADER.Account = curSUPPLIER.Account;
					// The header's name, document type and tax indicator come from the supplier,
					// with stock parameters 107 and 13 as fallbacks for the last two.
					curHEADER.Name = curSUPPLIER.Name;
					curHEADER.DOCTYPE = curSUPPLIER.GRVDocType;

					if(curHEADER.DOCTYPE.isEmpty())
						curHEADER.DOCTYPE = Utils.Number_Map_String(GENESIS.STK_Param, 107);

					curHEADER.TAXINDICATOR = curSUPPLIER.GRVVATInd;
					if(curHEADER.TAXINDICATOR.isEmpty())
						curHEADER.TAXINDICATOR = Utils.Number_Map_String(GENESIS.STK_Param, 13);

					// Warehouse: the session default, else stock parameter 104, else branch
					// parameter 2. When all are blank, the header keeps its own.
					String s = session.DEFWH;
					if(s.isEmpty())
						s = Utils.Number_Map_String(GENESIS.STK_Param, 104);

					if(s.isEmpty())
						s = Utils.Number_Map_String(GENESIS.BR_Param, 2);

					if(!s.isEmpty())
						curHEADER.WH = s;

					// The create stamps are set only once, when the header has no create date.
					if(curHEADER.CREATEDATE.isEmpty())
					{
						curHEADER.CREATEDATE = GENESIS.dateFormat.format(new Date());
						curHEADER.CREATETIME = GENESIS.timeFormat.format(new Date());
						curHEADER.CREATEUSER = session.USERCODE;
						curHEADER.CREATEMACID = GENESIS.DEVICE_ID;
					}
					// The due and invoice dates copy the document date.
					curHEADER.DUEDATE = curHEADER.INVDATE = curHEADER.DOCDATE;
					// A header without a GRV date gets today's date and status O (open).
					if(curHEADER.GRVDATE.isEmpty())
					{
						curHEADER.GRVDATE = GENESIS.dateFormat.format(new Date());
						curHEADER.GRVSTATUS = "O";
					}

					// Company and branch are finally set from the current profile, overriding the
					// supplier's.
					curHEADER.CO = GENESIS.CurrentProfile.CO;
					curHEADER.Branch = GENESIS.CurrentProfile.BRANCH;

					SparseArray<String> saveResult = docUtil.SaveGRV(
							myDB, DOCDB, STKDB, ACCDB,
							curSUPPLIER,
							GENESIS.TILL_PROFILE.TillNo,
							curHEADER,
							OldDetls, // line items taken over from the old document
							session.USERCODE,
							Utils.String2Int(session.TILLNO));

					// When the save fails, SaveGRV's result is returned unchanged, so its message
					// is what the user sees before the screen closes.
					String _error_num= Utils.Number_Map_String(saveResult, 0);

					// Discounts are copied only after a successful save, under the header's number
					// as it stands after SaveGRV.
					if(_error_num.equalsIgnoreCase("0")) {
						//copy discounts
						for(STKGRVDETL d : OldDetls)
						{

							List<STKGRVDDISC> ODISCs = DOCDB.getSTKGRVDDISC(oldHeader.CO, oldHeader.Branch,
									oldHeader.TXTP, oldHeader.GRVNO,
									d.STOCKCODE, d.LINKCODE);

							for(STKGRVDDISC o : ODISCs)
							{
								o.GRVNO = curHEADER.GRVNO;
								o.TXTP = curHEADER.TXTP;
								DOCDB.updateSTKGRVDDISC(o);
							}

						}


						// The imported document becomes the open one in preferences, with process
						// type GRV.
						SharedPreferences MyWorkbook = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), Context.MODE_PRIVATE);
						SharedPreferences.Editor WorkbookEditor = MyWorkbook.edit();
						WorkbookEditor.putString("GRV_NO", curHEADER.GRVNO);
						WorkbookEditor.putString("GRV_TXTP", curHEADER.TXTP);
						WorkbookEditor.putString("PROCESS_TYPE", "GRV");

						WorkbookEditor.apply();

						errorResult.put(0, "0");
						errorResult.put(1, "Done");
						return errorResult;
					}
					else
						return saveResult;
					

				} catch (Exception e) {
					errorResult.put(0, "E-0006");
					errorResult.put(1,UserMessage.friendly(e));
					return errorResult;
				}
				
			});

			// Run on a background thread
			observable.subscribeOn(Schedulers.io())
					// Be notified on the main thread
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<SparseArray<String>>() {

						@Override
						public void onSubscribe(@NonNull Disposable d) {

							disposables.add(d);

						}

						@Override
						public void onNext(@NonNull SparseArray<String> errorResult) {

							dlg.StatusView(false, "");

							try {

								String key = Utils.Number_Map_String(errorResult, 0);
								String message = Utils.Number_Map_String(errorResult, 1);

								if (key.isEmpty())
									dlg.ErrorDialog(message);
								else if (key.equalsIgnoreCase("0")) {
									// curHEADER now holds the imported document, so RefreshMethod
									// shows it without reloading the header.
									RefreshMethod();
								} else {

									dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
										@Override
										public void onClose() {
											Intent returnIntent = new Intent();
											returnIntent.putExtra("Status", "1");
											returnIntent.putExtra("DEBMASTER", new DEBMaster());
											curActivity.setResult(Activity.RESULT_OK, returnIntent);

											curActivity.finish();
										}

										@Override
										public void onError(Throwable e) {

										}

									});
								}

							} catch (Exception e) {

								dlg.ErrorDialog(UserMessage.friendly(e));
							}

						}

						@Override
						public void onError(@NonNull Throwable e) {

							dlg.ErrorDialog(UserMessage.friendly(e));
						}

						@Override
						public void onComplete() {
						}
					});

		}
    	else
		{
			// A null document shows an error and leaves the screen as it is.
			dlg.ErrorDialog("Document Number Missing!",  new DialogUtils.DialogListenerCallback() {
				@Override
				public void onClose() {

				}

				@Override
				public void onError(Throwable e) {

				}
			});
		}
		
    }
	 
	/**
	 * Searches the local stock masters for the text in the background and routes the result: one
	 * match goes to Add2Cart, several go to StockBrowser, and none leads to a server lookup when
	 * the text is numeric, otherwise to an error.
	 */
	private void ScanRecords(final String Word) {
		    	
		dlg.StatusView(true, "Searching Stock Items...");

		// start a timer . .. 
		long start_time= System.currentTimeMillis();
		
		final Observable<List<STKMaster>> observable = Observable.fromCallable(() -> {
			
			List<STKMaster> RECS= new ArrayList<>();
			
			//Run You Heavy Task here
			try {

				dlg.publishStatus("Searching '" + Word + "'...");

				HashMap<String, String> attributes= new HashMap<>();

				// Stock types N, C, X and E are searched for the current company, branch and price
				// code and the header's warehouse, with no attribute filters and no paging.
				RECS = STKDB.searchSTKMasters(new String[] {"N","C","X","E"},
							false,  false, false, 
							GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
							PRICECODE, session.DEFWH,  curHEADER.WH,
							attributes, Word, new String[] {}, 0, 0);
			
			} catch (Exception e) {
				
				e.fillInStackTrace();
				throw e;

			} 
			
			// A search exception is passed on to onError, which shows the error.
			return RECS;
			
		});
			
		// Run on a background thread
		observable.subscribeOn(Schedulers.io())
		// Be notified on the main thread
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Observer<List<STKMaster>>() {

			@Override
			public void onSubscribe(@NonNull Disposable d) {

				disposables.add(d);

			}

			@Override
			public void onNext(@NonNull List<STKMaster> RECS) {
				dlg.StatusView(false, "");
				try {

					if(RECS == null) {
						
						ShowRecords(false);						
						dlg.StatusView(false, "");
						dlg.ErrorDialog(
								"Oops, that record could not be found." +
										"<br/><br/>" +
										"Please refresh and try again.");
					} 
					else if(RECS.size()==1)
					{
						STKMaster stk = RECS.get(0);
						Add2Cart(stk);
						
					} 
					else if(RECS.size()>1)
					{
						StockBrowser(RECS, Word);
						edtStockcode.requestFocus();
					} 
					else
					{

						edtStockcode.setText("");
						
						if(Word.isEmpty()) {
							dlg.ErrorDialog(
									"Sorry, Product[" + Word + "] Not Found!!");
						} 
						else  if(Utils.isNumber(Word))
						{
                            // Text that Utils.isNumber accepts is treated as a barcode and looked
                            // up on the server by CheckGlobal.
                            CheckGlobal(Word);
						}
						else
						{
							
							dlg.ErrorDialog(
									"Sorry, Product[" + Word + "] Not Found!!");
						}
					}
					
				} catch (Exception e) {
					dlg.ErrorDialog(UserMessage.friendly(e));
				}
				
				// Focus returns to the code field after every outcome, ready for the next scan.
				edtStockcode.requestFocus();
			}

			@Override
			public void onError(@NonNull Throwable e) {

				// Search failures are shown, and focus returns to the field when the dialog
				// closes.
				dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
					@Override
					public void onClose() {

						edtStockcode.requestFocus();

					}

					@Override
					public void onError(Throwable e) {

					}
				});
			}

			@Override
			public void onComplete() {
			}
		});
			
    }

    /**
     * Checks a stock item and opens the quantity dialog for it, reusing the document's existing
     * line for non-scale stock. Nothing is saved until that dialog's button is pressed.
     */
    private void Add2Cart(STKMaster stk)
    {
        // A null item, or one without a code, is ignored without a message.
        if(stk == null || stk.STOCKCODE.isEmpty())
            return;

	    boolean ready_to_add= true;
	    
	    double buyQty= 0;
	    
	    // The three checks (on hold, archived, and the reserved code from branch parameters 101
	    // and 107) each show their own error and block the add.
	    if(stk.STATUS.equalsIgnoreCase("H"))
	    {
	    	ready_to_add= false;
	    	
	    	edtStockcode.setText("");
	    	dlg.ErrorDialog(
	    			"The Stock Item[" + stk.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
	    	
	    }
	    
	    if(stk.STATUS.equalsIgnoreCase("X"))
	    {
	    	ready_to_add= false;
	    	
	    	edtStockcode.setText("");
	    	dlg.ErrorDialog(
	    			"The Stock Item[" + stk.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
	    }
	    
	    if(Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y"))
	    {
	    	if(Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(
	    																stk.STOCKCODE))
	    	{
	    		ready_to_add= false;
	    		
	    		edtStockcode.setText("");
	    		dlg.ErrorDialog(
	    				"This Item Code is reserved for AIRTIME Sales ONLY");
	    	}
	    }
	    
	    if(ready_to_add)
	    {

			STKGRVDETL line_item= null;
	    	if(stk.SCALEITEM.equalsIgnoreCase("Y") == false)
	    	{
		    	// already in our cart ?
		    	line_item = DOCDB.getSTKGRVDETL(
						curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO,
		    										stk.STOCKCODE, stk.LINKCODE); // get by unique ID
		    	
		    	if(line_item != null && line_item.recID > 0)
		    		buyQty = line_item.RECVQTY;
	    	}

	    	if(line_item == null)
				line_item= TILL_UTIL.GetTrolleyItem(myDB, stk, Utils.Number_Map_String(
																GENESIS.CO_Param, 3),
		        											curHEADER.TAXINDICATOR, buyQty);
				// This runs for both a new and an existing line, since the if above covers only
				// the assignment: an existing line of 4 shows 5.
				line_item.RECVQTY += 1.0; // add one to the received quantity
	    	
	    	// The line takes the header's account.
	    	line_item.Account = curHEADER.Account;
	    	
	    	//---- clear the search list if this view is visible ----
	    	if(dialog_browser != null && dialog_browser.isShowing()) {
				dialog_browser.dismiss();
			}
	    	
	    	EditItem(line_item, false);
	    	
	    }// eligible to add
    }


    /**
     * Looks a barcode up on the server, first on the stock master and then on the general stock
     * master. Found general stock opens the import dialog, and other found stock is saved at once;
     * both are then added to the document. When nothing is found, or on an error, manual entry
     * opens for the barcode.
     */
    void CheckGlobal(String Barcode){
        curActivity.dlg.StatusView(true,"Looking For Stock <strong>" + Barcode + "</strong>");
        Observable.fromCallable(() -> {
            STKMaster tmp = null;
            // The process-wide license skip and user code are saved before the search and restored
            // in finally, whatever the search does.
            String ApiSkip = GENESIS.API_LICENSE_SKIP;
            String Usercode = GENESIS.CURRENT_USERCODE;
            try{
                //skip the API license check while searching
                GENESIS.API_LICENSE_SKIP = "Y";
                if (Usercode.isEmpty()) GENESIS.CURRENT_USERCODE = "T";
                tmp = serverSTKConnection.SearchStkMaster(Barcode,PRICECODE);
                if (tmp== null){
                    tmp = serverSTKConnection.SearchGSMMaster(Barcode,PRICECODE);
                    tmp.GSM = true;
                }
            }catch (Exception e){
                e.fillInStackTrace();
            }finally {
                //restore the API license skip and user code
                GENESIS.API_LICENSE_SKIP = ApiSkip;
                GENESIS.CURRENT_USERCODE = Usercode;
            }
            return tmp;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<STKMaster>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(STKMaster tmpStkMaster) {
                        STKMaster stkMaster = tmpStkMaster;
                        String Barcode01 = Barcode;
                        curActivity.dlg.StatusView(false,"");
                        try {
                            if (tmpStkMaster == null){
                                // No record from the server opens manual entry for the barcode.
                                ManualEnrollment_Code(Barcode01);
                                return;
                            }
                            stkMaster.CO = GENESIS.CurrentProfile.CO;
                            stkMaster.BRANCH = GENESIS.CurrentProfile.BRANCH;
                            // The scanned barcode is put on the record, so the saved stock carries
                            // the code that was scanned.
                            stkMaster.BARCODE = Barcode01;
                            if (tmpStkMaster.GSM){
                                NewStock(true,stkMaster);
                            }else{
                                UpdateStock(true,stkMaster,"STKMST",false);
                            }
                        }catch (Exception e){
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        curActivity.dlg.StatusView(false,"");
                        // An error in the stream also falls back to manual entry.
                        ManualEnrollment_Code(Barcode);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fills a line's document fields from the header and recalculates its totals in the
     * background, then saves the line and reloads the screen on the main thread. A failure shows
     * an error, and the line is not written.
     */
    private void ValidateTrolleyStock(STKGRVDETL temp){
        Observable.fromCallable(() -> {
            SparseArray<String> Result = new SparseArray<>();
            try {
                //fill the line from the GRV header
                temp.CO = curHEADER.CO;
                temp.Branch = curHEADER.Branch;
                temp.TXTP = curHEADER.TXTP;
                temp.GRVNO = curHEADER.GRVNO;
                temp.TAXINDICATOR = curHEADER.TAXINDICATOR;
                temp.GRVDATE = curHEADER.GRVDATE;
                temp.ReturnLine = "N";
                if (temp.TileItem == null || temp.TileItem.isEmpty()) temp.TileItem = "N";
                // When the header has no order number, the order line number is reset to 0.
                if(curHEADER.ORDERNO == 0)temp.OrderLineNo = 0;
                temp.AP = curHEADER.AP;
                // Invoice price and quantity default to the received ones when they are not above
                // 0: received 3 at 12.00, with both at 0, gives invoice 3 at 12.00.
                if(temp.INVPRICE <= 0)temp.INVPRICE = temp.RECVPRICE;
                if(temp.INVQTY <= 0)temp.INVQTY = temp.RECVQTY;

                //recalculate net, tax vat
                TILL_UTIL.CalculateLineTotal(temp,curHEADER,STKDB);

                Result.put(0,"0");
                Result.put(1,"Done!!");
            }catch (Exception e){
                e.fillInStackTrace();
                Result.put(0,"E-0006");
                Result.put(1,UserMessage.friendly(e));
            }
            return Result;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> stringSparseArray) {
                        dlg.StatusView(false,"");
                        try {
                            // Only result "0" leads to the line save and refresh; any other code
                            // shows the message from slot 1.
                            String resultCode = stringSparseArray.get(0);
                            String msg = stringSparseArray.get(1);
                            if (resultCode.equalsIgnoreCase("0")){
                                //save the line
                                DOCDB.updateSTKGRVDETL_ID(temp);
                                //refresh
                                RefreshMethod();
                            }else {
                                //show error
                                dlg.ErrorDialog(msg);
                            }
                        }catch (Exception e){
                            dlg.ErrorDialog(UserMessage.friendly(e));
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
     * Deletes a line by its record id in the background, then reloads the screen. An error shows
     * the message from slot 1.
     */
    private void DeleteTrolley(STKGRVDETL temp,boolean update){
        dlg.StatusView(true,"Removing Item from GRV...");
        Observable.fromCallable(() -> {
            SparseArray<String> Result = new SparseArray<>();
            try {
                //remove the line
                DOCDB.deleteSTKGRVDETL(temp.recID);
                Result.put(0,"0");
            }catch (Exception e){
                e.fillInStackTrace();
                Result.put(0,"E-0006");
                Result.put(1,UserMessage.friendly(e));
            }
            return Result;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> stringSparseArray) {
                        dlg.StatusView(false,"");
                        try {
                            if (stringSparseArray == null){
                                dlg.ErrorDialog("Whoops, the till got no answer back. Please try again.");
                                dlg.StatusView(false,"");
                                return;
                            }
                            String resultCode = Utils.Number_Map_String(stringSparseArray,0);
                            if (resultCode.equalsIgnoreCase("0")){
                                //refresh trolley
                                dlg.StatusView(false,"");
                                RefreshMethod();
                            }else{
                                //show error
                                dlg.ErrorDialog(Utils.Number_Map_String(stringSparseArray,1));
                                dlg.StatusView(false,"");
                            }
                        }catch (Exception e){
                            dlg.ErrorDialog(UserMessage.friendly(e));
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
     * Runs after authorisation. When system setting 911 is Y, the user is asked about a slip (No,
     * Slip or Other); otherwise the output options open at once. Every path, success or failure,
     * ends by closing the screen.
     */
    void PromptPrint(STKGRVHEAD Doc){
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,911).equalsIgnoreCase("Y")) {
                GenesisDialog newTransaction = new GenesisDialog(curActivity, Gravity.CENTER);
                newTransaction.setContentView(R.layout.dialog_query);
                TextView title = (TextView) newTransaction.findViewById(R.id.title);
                TextView message = (TextView) newTransaction.findViewById(R.id.message);
                ImageButton btnClose = (ImageButton) newTransaction.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(view -> {
                    newTransaction.dismiss();
                    curActivity.finish();
                });
                Button btnYes = (Button) newTransaction.findViewById(R.id.btnYes);
                Button btnNo = (Button) newTransaction.findViewById(R.id.btnNo);
                Button btnMore = (Button) newTransaction.findViewById(R.id.btnMore);
                // No closes the screen without printing; the document is already saved by this
                // point.
                btnNo.setOnClickListener(v -> {
                    newTransaction.dismiss();
                    curActivity.finish();
                });
                btnYes.setOnClickListener(v -> {
                    try {
                        PrintingSale(Doc, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> $Result) {
                                String resultCode = Utils.Number_Map_String($Result, 0);
                                String resultMsg = Utils.Number_Map_String($Result, 1);
                                // An empty result code is treated as a failure, and its message is
                                // shown before the screen closes.
                                if (!resultCode.isEmpty()) {
                                    if (!resultCode.equalsIgnoreCase("0")) {
                                        curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                curActivity.finish();
                                            }
                                        });
                                    } else {
                                        //success
                                        curActivity.finish();
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                if (e != null) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }
                                    });
                                } else {
                                    curActivity.finish();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                        curActivity.finish();
                    }
                    newTransaction.dismiss();
                });
                // Other opens the full options list, and its outcome closes the screen the same
                // way.
                btnMore.setOnClickListener(v -> {
                    try {
                        PrintOptions(Doc, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> $Result) {
                                String resultCode = Utils.Number_Map_String($Result, 0);
                                String resultMsg = Utils.Number_Map_String($Result, 1);
                                if (!resultCode.isEmpty()) {
                                    if (!resultCode.equalsIgnoreCase("0")) {
                                        curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                curActivity.finish();
                                            }
                                        });
                                    } else {
                                        //success
                                        curActivity.finish();
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                if (e != null) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }
                                    });
                                } else {
                                    curActivity.finish();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                        curActivity.finish();
                    }

                    newTransaction.dismiss();
                });
                btnNo.setText(this.getString(R.string.no));
                btnYes.setText(this.getString(R.string.slip));
                btnMore.setText(this.getString(R.string.other));
                btnMore.setVisibility(View.VISIBLE);
                btnNo.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.no_print_32), null, null);
                btnYes.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_32), null, null);
                btnMore.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.view_more_30), null, null);
                title.setText(Utils.fromHtml("Receipt"));
                message.setText(Utils.fromHtml("Do you want receipt <strong>Print-Out</strong>?"));
                newTransaction.show();
            }else{
                //no prompt, go straight to the print options
                PrintOptions(Doc, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> $Result) {
                        String resultCode = Utils.Number_Map_String($Result, 0);
                        String resultMsg = Utils.Number_Map_String($Result, 1);
                        if (!resultCode.isEmpty()) {
                            if (!resultCode.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        curActivity.finish();
                                    }
                                });
                            } else {
                                //success
                                curActivity.finish();
                            }
                        } else {
                            curActivity.dlg.ErrorDialog(resultMsg, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    curActivity.finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    curActivity.finish();
                                }
                            });

                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        if (e != null) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    curActivity.finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    curActivity.finish();
                                }
                            });
                        } else {
                            curActivity.finish();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.fillInStackTrace();
            curActivity.finish();
        }
    }


    /**
     * Offers slip, PDF, e-mail and, when system parameter 197 is Y, WhatsApp. Slip, e-mail and
     * WhatsApp forward their outcome to the callback. PDF opens the file and leaves this dialog
     * open without calling back.
     */
    protected void PrintOptions(STKGRVHEAD stkgrvhead, ActionListenerCallback callback) {
        try {
            // This local dlg hides the inherited dlg inside this method, so the inherited one is
            // reached as curActivity.dlg or GRVTerminalActivity.this.dlg.
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
            TextView dialogTitle = dlg.findViewById(za.co.melsania.genesissystems.R.id.title);
            ImageButton dialogButton = dlg.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            dialogButton.setOnClickListener(v -> {
                dlg.dismiss();
                // Closing the options counts as success with code 0, so PromptPrint closes the
                // screen.
                SparseArray<String> result = new SparseArray<>();
                result.put(0, "0");
                callback.onActionComplete(result);
            });

            Button btn1 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btn2 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btn3 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btn4 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn4);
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
                PrintingSale(stkgrvhead, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> status) {
                        callback.onActionComplete(status);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);
                    }
                });

                dlg.dismiss();
            });

            btn2.setOnClickListener(v -> {
                curActivity.dlg.StatusView(true, "Generating file...");

                // The PDF is built from the branch, supplier, header and lines, all read again
                // from the database. A failure returns null, which RxJava 3 turns into onError and
                // the failure message.
                Observable.fromCallable(() -> {

                            try {
                                SysBranch sysBranch = myDB.getSysBranch(stkgrvhead.CO, stkgrvhead.Branch);
                                CRDMaster crdMaster = ACCDB.getCRDMaster(stkgrvhead.CO, stkgrvhead.Branch, stkgrvhead.Account, stkgrvhead.AP);
                                List<STKGRVDETL> grvdetLs = DOCDB.getSTKGRVDETLs(stkgrvhead.CO, stkgrvhead.Branch, stkgrvhead.TXTP, stkgrvhead.GRVNO);
                                return PrintUtil.GenerateGRV_PDF(curActivity, sysBranch, "", crdMaster, stkgrvhead, grvdetLs);
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                return null;
                            }

                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull File file) {
                                curActivity.dlg.StatusView(false, "");

                                if (file != null) {
                                    try {
                                        Utils.OpenPDF(curActivity, file);
                                    } catch (Exception e) {
                                        GRVTerminalActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                GRVTerminalActivity.this.dlg.ErrorDialog("Failed to generate file");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            });

            btn3.setOnClickListener(v -> {
                dlg.dismiss();

                Email_Document(stkgrvhead, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> status) {
                        callback.onActionComplete(status);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);
                    }
                });
            });

            btn4.setOnClickListener(v -> {
                dlg.dismiss();

                WhatsApp_Document(stkgrvhead, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> status) {
                        callback.onActionComplete(status);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);

                    }
                });

            });


            dialogTitle.setText(Utils.fromHtml("Print <b>#" + stkgrvhead.TXTP + "/" + stkgrvhead.GRVNO + "</b>"));

            dlg.show();
        } catch (Exception e) {
            callback.onActionError(e);
        }
    }



    /**
     * Queues the document as a PDF e-mail. The dialog is prefilled with the supplier's address, a
     * subject chosen by type and a default body. Sending checks the fields, writes the PDF, saves
     * a mail trigger pointing at it and registers the mail work. Closing reports X, Cancelled.
     */
    private void Email_Document(STKGRVHEAD stkgrvhead, ActionListenerCallback callback) {
        try {
            CRDMaster crdMaster = ACCDB.getCRDMaster(stkgrvhead.CO, stkgrvhead.Branch, stkgrvhead.Account, stkgrvhead.AP);
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);
            TextView dialogTitle = dlg.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView textView2 = dlg.findViewById(za.co.melsania.genesissystems.R.id.message);
            ImageButton dialogButton = dlg.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            dialogButton.setOnClickListener(v -> {
                SparseArray<String> result = new SparseArray<>();
                result.put(0, "X");
                result.put(1, "Cancelled");

                callback.onActionComplete(result);

                dlg.dismiss();
            });

            NoImeEditText txtTo = dlg.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            txtTo.setOnClickListener(v -> {

                try {

                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String result = Utils.Number_Map_String(status, 0);
                            String error = Utils.Number_Map_String(status, 1);
                            String data = Utils.Number_Map_String(status, 2);

                            if (result.equalsIgnoreCase("0")) {
                                txtTo.setText(data);
                            } else {
                                curActivity.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });

                } catch (Exception e) {
                    e.fillInStackTrace();
                }

            });

            NoImeEditText txtSubject = dlg.findViewById(za.co.melsania.genesissystems.R.id.txtSubject);
            TextInputLayout vwSubject = dlg.findViewById(za.co.melsania.genesissystems.R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {

                try {

                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String result = Utils.Number_Map_String(status, 0);
                            String error = Utils.Number_Map_String(status, 1);
                            String data = Utils.Number_Map_String(status, 2);

                            if (result.equalsIgnoreCase("0")) {
                                txtSubject.setText(data);
                            } else {
                                curActivity.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });

                } catch (Exception e) {
                    e.fillInStackTrace();
                }

            });

            NoImeEditText txtMessage = dlg.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {

                try {

                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String result = Utils.Number_Map_String(status, 0);
                            String error = Utils.Number_Map_String(status, 1);
                            String data = Utils.Number_Map_String(status, 2);

                            if (result.equalsIgnoreCase("0")) {
                                txtMessage.setText(data);
                            } else {
                                curActivity.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });

                } catch (Exception e) {
                    e.fillInStackTrace();
                }

            });

            Button button = dlg.findViewById(za.co.melsania.genesissystems.R.id.button);
            vwSubject.setVisibility(View.VISIBLE);
            String message = "";
            String colorHex;

            StringBuilder sb = new StringBuilder();

            // The summary shown above the fields gives: the type, in green for receipts or red for
            // returns; the account; invoice details when present; the line count; the total that
            // matches the tax indicator, with + for receipts and - otherwise; the status; and the
            // authorisation.
            if (stkgrvhead.TXTP.equalsIgnoreCase("STKGRV")) {
                colorHex = Utils.getColorHex(curActivity, R.color.colorGreen);
                sb.append("Type: <font color='").append(colorHex).append("'><b>Receiving</b></font><br>");
            } else if (stkgrvhead.TXTP.equalsIgnoreCase("STKRTD")) {
                colorHex = Utils.getColorHex(curActivity, R.color.colorRed);
                sb.append("Type: <font color='").append(colorHex).append("'><b>Return</b></font><br>");
            }

            sb.append("Account: <b>").append(stkgrvhead.Account).append("</b><br>");
            if (!stkgrvhead.DocNo.isEmpty()) {
                colorHex = Utils.getColorHex(curActivity, R.color.colorAccentText);
                sb.append("Invoice No.: <font color='").append(colorHex).append("'><b>").append(stkgrvhead.DocNo).append("</b></font><br>");
            }
            if (!stkgrvhead.DOCDATE.isEmpty())
                sb.append("Invoice Date: <b>").append(stkgrvhead.DOCDATE).append("</b><br>");
            if (!stkgrvhead.DOCREFERENCE.isEmpty())
                sb.append("Invoice Ref.: <b>").append(stkgrvhead.DOCREFERENCE).append("</b><br>");
            sb.append("Line(s): <b>").append(stkgrvhead.DETAILLINES).append("</b>");

            if (stkgrvhead.TAXINDICATOR.equalsIgnoreCase("E")) {
                sb.append("<br>Total Excl.: <b>").append(stkgrvhead.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(stkgrvhead.GRVTOTALEXCL)).append("</b>");
            } else {
                sb.append("<br>Total Incl.: <b>").append(stkgrvhead.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(stkgrvhead.GRVTOTALINCL)).append("</b>");
            }


            // Status letters are shown as words; unknown ones appear as stored.
            switch (stkgrvhead.GRVSTATUS.toUpperCase()) {
                case "C":
                    sb.append("<br>Status: <b>AUTHORIZED</b>");
                    break;
                case "O":
                    sb.append("<br>Status: <b>OPEN</b>");
                    break;
                case "X":
                    sb.append("<br>Status: <b>PARKED</b>");
                    break;
                case "W":
                    sb.append("<br>Status: <b>WAITING PINS</b>");
                    break;
                case "P":
                    sb.append("<br>Status: <b>PIN IMPORTED</b>");
                    break;
                case "V":
                    sb.append("<br>Status: <b>PIN VERIFIED</b>");
                    break;
                case "R":
                    sb.append("<br>Status: <b>READY.Auth</b>");
                    break;
                case "S":
                    sb.append("<br>Status: <b>SCANNING</b>");
                    break;
                case "T":
                    sb.append("<br>Status: <b>SCAN DONE/OPEN</b>");
                    break;
                default:
                    sb.append("<br>Status: <b>").append(stkgrvhead.GRVSTATUS).append("</b>");
                    break;
            }

            if (!stkgrvhead.AUTHDATE.isEmpty())
                sb.append("<br>Auth Time: <b>").append(stkgrvhead.AUTHDATE).append(" ").append(stkgrvhead.AUTHTIME).append(" BY: ").append(stkgrvhead.AUTHUSER).append("</b><br>");

            textView2.setText(Utils.fromHtml(sb.toString()));

            textView2.setVisibility(View.VISIBLE);

            // The To field starts with the supplier's e-mail address.
            txtTo.setText(crdMaster.Email);
            message = "GRV #" + stkgrvhead.GRVNO;
            if (stkgrvhead.TXTP.equalsIgnoreCase("STKGRV")) {
                message = "Receiving #" + stkgrvhead.GRVNO;
            } else if (stkgrvhead.TXTP.equalsIgnoreCase("STKRTD")) {
                message = "Stock Return #" + stkgrvhead.GRVNO;
            }
            txtSubject.setText(message);
            txtMessage.setText("Please find attached document.");

            button.setOnClickListener(v -> {
                String to = Objects.requireNonNull(txtTo.getText()).toString();
                String body = Objects.requireNonNull(txtMessage.getText()).toString();
                String subject = Objects.requireNonNull(txtSubject.getText()).toString();

                // To, subject and body must all be filled. The first empty one gets a field error,
                // and the dialog stays open.
                if (to.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                    return;
                }

                if (subject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                    return;
                }

                if (body.isEmpty()) {
                    txtMessage.setError("Please enter message body");
                    return;
                }

                curActivity.dlg.StatusView(true, "Generating file(s)...");

                Observable.fromCallable(() -> {

                            SparseArray<String> result = new SparseArray<>();

                            try {
                                MailTrigger mailTrigger = new MailTrigger();
                                mailTrigger.CO = stkgrvhead.CO;
                                mailTrigger.BRANCH = stkgrvhead.Branch;
                                mailTrigger.TASK_ACTION = "";
                                mailTrigger.TRIES = 0;
                                mailTrigger.TASK = "GRV";
                                mailTrigger.MAIL_TO = to;
                                mailTrigger.MAIL_BODY = body;
                                mailTrigger.MAIL_SUBJECT = subject;
                                mailTrigger.TXTP = String.valueOf(stkgrvhead.TXTP);
                                mailTrigger.DOCNO = String.valueOf(stkgrvhead.GRVNO);
                                mailTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                mailTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                mailTrigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                                mailTrigger.STATUS = "0";
                                mailTrigger.STOCKCODE = "";
                                mailTrigger.LINKCODE = "";
                                mailTrigger.ACCOUNT = stkgrvhead.Account;

                                SysBranch sysBranch = myDB.getSysBranch(stkgrvhead.CO, stkgrvhead.Branch);
                                List<STKGRVDETL> grvdetLs = DOCDB.getSTKGRVDETLs(stkgrvhead.CO, stkgrvhead.Branch, stkgrvhead.TXTP, stkgrvhead.GRVNO);
                                // The file is named from type and number, so STKGRV and 123 give
                                // STKGRV_123.pdf. Any old file of that name is deleted first.
                                String filename = stkgrvhead.TXTP + "_" + stkgrvhead.GRVNO + ".pdf";
                                File pdfFile = new File(GENESIS.PDF_DIR, filename);

                                try {
                                    if (pdfFile.exists()) {
                                        pdfFile.delete();
                                    }
                                } catch (Exception e) {
                                    e.fillInStackTrace();
                                }

                                File invFile = PrintUtil.GenerateGRV_PDF(curActivity, sysBranch, pdfFile.getPath(), crdMaster, stkgrvhead, grvdetLs);
                                // Without a file no trigger is saved, and the user is told.
                                if (invFile == null) {
                                    result.put(0, "X");
                                    result.put(1, "Whoops, the file could not be created. Please try again.");
                                    return result;
                                }
                                // The trigger is saved with the PDF's path in PARAM_1. When no
                                // file was made, no trigger is saved.
                                mailTrigger.PARAM_1 = invFile.getAbsolutePath();

                                boolean isSaved = myDB.updateMailTrigger(mailTrigger);
                                if (isSaved) {
                                    result.put(0, "0");
                                    result.put(1, "Mail Trigger Saved");
                                } else {
                                    result.put(0, "X");
                                    result.put(1, "Failed to create Mail trigger");
                                }

                            } catch (Exception e) {
                                e.fillInStackTrace();
                                result.put(0, "X");
                                result.put(1, UserMessage.friendly(e));
                            }

                            return result;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> result) {
                                curActivity.dlg.StatusView(false, "");

                                try {
                                    // The mail work is registered before the result is passed on,
                                    // whatever the result code.
                                    Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

                                    callback.onActionComplete(result);
                                } catch (Exception e) {
                                    callback.onActionError(e);
                                }

                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                callback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                // The dialog closes as soon as the work starts; the result arrives through the
                // callback.
                dlg.dismiss();
            });

            dialogTitle.setText(Utils.fromHtml("eMail <b>#" + stkgrvhead.TXTP + "/" + stkgrvhead.GRVNO + "</b>"));

            dlg.show();
        } catch (Exception e) {
            e.fillInStackTrace();

            callback.onActionError(e);
        }
    }

    //region >> Common Functions
    private void WhatsApp_Document(STKGRVHEAD myGRV, ActionListenerCallback Response) {
        // Sends the document as a PDF by WhatsApp through the genChat prepaid account. The dialog
        // is prefilled with the supplier's cell phone and a default message. Sending checks the
        // account and its balance, writes the PDF and passes SendPrepaidPDF's result to the
        // callback. Closing reports X, Cancelled.
        try {

            CRDMaster myCrd = ACCDB.getCRDMaster(myGRV.CO, myGRV.Branch, myGRV.Account, myGRV.AP);

            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);

            final TextView title = dlg.findViewById(za.co.melsania.genesissystems.R.id.title);

            final TextView txtDets = dlg.findViewById(za.co.melsania.genesissystems.R.id.message);

            final ImageButton btnClose = dlg.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(view -> {
                SparseArray<String> CompleteResult = new SparseArray<>();
                CompleteResult.put(0, "X");
                CompleteResult.put(1, "Cancelled");

                Response.onActionComplete(CompleteResult);

                dlg.dismiss();
            });

            final NoImeEditText txtTo = dlg.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> CompleteResult) {
                            String ErrorNumber = Utils.Number_Map_String(CompleteResult, 0);
                            String ErrorMessage = Utils.Number_Map_String(CompleteResult, 1);
                            String DialogResult = Utils.Number_Map_String(CompleteResult, 2);

                            if (ErrorNumber.equalsIgnoreCase("0")) {
                                txtTo.setText(DialogResult);
                            } else {
                                curActivity.dlg.ErrorDialog(ErrorMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText txtMessage = dlg.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> CompleteResult) {
                            String ErrorNumber = Utils.Number_Map_String(CompleteResult, 0);
                            String ErrorMessage = Utils.Number_Map_String(CompleteResult, 1);
                            String DialogResult = Utils.Number_Map_String(CompleteResult, 2);

                            if (ErrorNumber.equalsIgnoreCase("0")) {
                                txtMessage.setText(DialogResult);
                            } else {
                                curActivity.dlg.ErrorDialog(ErrorMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            final Button button = dlg.findViewById(za.co.melsania.genesissystems.R.id.button);

            StringBuilder sb = new StringBuilder();

            if (myGRV.TXTP.equalsIgnoreCase("STKGRV")) {
                String myGreen = Utils.getColorHex(curActivity, R.color.colorGreen);
                sb.append("Type: ")
                        .append("<font color='").append(myGreen).append("'>")
                        .append("<b>").append("Receiving").append("</b>")
                        .append("</font>")
                        .append("<br>");
            } else if (myGRV.TXTP.equalsIgnoreCase("STKRTD")) {
                String myRed = Utils.getColorHex(curActivity, R.color.colorRed);
                sb.append("Type: ")
                        .append("<font color='").append(myRed).append("'>")
                        .append("<b>").append("Return").append("</b>")
                        .append("</font>")
                        .append("<br>");
            }

            sb.append("Account: ")
                    .append("<b>").append(myGRV.Account).append("</b>")
                    .append("<br>");

            if (!myGRV.DocNo.isEmpty()) {
                String myGreen = Utils.getColorHex(curActivity, R.color.colorAccentText);
                sb.append("Invoice No.: ")
                        .append("<font color='").append(myGreen).append("'>")
                        .append("<b>").append(myGRV.DocNo).append("</b>")
                        .append("</font>")
                        .append("<br>");
            }

            if (!myGRV.DOCDATE.isEmpty()) {
                sb.append("Invoice Date: ")
                        .append("<b>").append(myGRV.DOCDATE).append("</b>")
                        .append("<br>");
            }

            if (!myGRV.DOCREFERENCE.isEmpty()) {
                sb.append("Invoice Ref.: ")
                        .append("<b>").append(myGRV.DOCREFERENCE).append("</b>")
                        .append("<br>");
            }

            sb.append("Line(s): ")
                    .append("<b>").append(myGRV.DETAILLINES).append("</b>");

            if (myGRV.TAXINDICATOR.equalsIgnoreCase("E")) {
                sb.append("<br>Total Excl.: ")
                        .append("<b>").append(myGRV.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(myGRV.GRVTOTALEXCL)).append("</b>");
            } else {
                sb.append("<br>Total Incl.: ")
                        .append("<b>").append(myGRV.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(myGRV.GRVTOTALINCL)).append("</b>");
            }

            // Same status wording as the e-mail summary.
            switch (myGRV.GRVSTATUS.toUpperCase()) {
                case "S":
                    sb.append("<br>Status: ")
                            .append("<b>").append("SCANNING").append("</b>");
                    break;

                case "T":
                    sb.append("<br>Status: ")
                            .append("<b>").append("SCAN DONE/OPEN").append("</b>");
                    break;

                case "W":
                    sb.append("<br>Status: ")
                            .append("<b>").append("WAITING PINS").append("</b>");
                    break;

                case "V":
                    sb.append("<br>Status: ")
                            .append("<b>").append("PIN VERIFIED").append("</b>");
                    break;

                case "O":
                    sb.append("<br>Status: ")
                            .append("<b>").append("OPEN").append("</b>");
                    break;

                case "P":
                    sb.append("<br>Status: ")
                            .append("<b>").append("PIN IMPORTED").append("</b>");
                    break;

                case "C":
                    sb.append("<br>Status: ")
                            .append("<b>").append("AUTHORIZED").append("</b>");
                    break;

                case "R":
                    sb.append("<br>Status: ")
                            .append("<b>").append("READY.Auth").append("</b>");
                    break;

                case "X":
                    sb.append("<br>Status: ")
                            .append("<b>").append("PARKED").append("</b>");
                    break;

                default:
                    sb.append("<br>Status: ")
                            .append("<b>").append(myGRV.GRVSTATUS).append("</b>");
                    break;

            }

            if (!myGRV.AUTHDATE.isEmpty()) {
                sb.append("<br>Auth Time: ")
                        .append("<b>").append(myGRV.AUTHDATE).append(" ").append(myGRV.AUTHTIME)
                        .append(" BY: ").append(myGRV.AUTHUSER)
                        .append("</b>")
                        .append("<br>");
            }

            txtDets.setText(Utils.fromHtml(sb.toString()));
            txtDets.setVisibility(View.VISIBLE);

            txtTo.setText(myCrd.CellPhone);
            txtMessage.setText("Please find attached document.");

            button.setOnClickListener(v -> {

                String DocTo = Objects.requireNonNull(txtTo.getText()).toString();
                String DocReference = Objects.requireNonNull(txtMessage.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");

                Observable.fromCallable(() -> {
                    //Let do some work in the thread
                    SparseArray<String> CompleteResult = new SparseArray<>();

                    try {

                        // The document name sent with the file depends on the type: Receiving #,
                        // Stock Return #, or GRV # for any other type.
                        String DocName = "GRV #" + myGRV.GRVNO;
                        if (myGRV.TXTP.equalsIgnoreCase("STKGRV")) {
                            DocName = "Receiving #" + myGRV.GRVNO;
                        } else if (myGRV.TXTP.equalsIgnoreCase("STKRTD")) {
                            DocName = "Stock Return #" + myGRV.GRVNO;
                        }

                        if (GENESIS.CurrentProfile != null) {

                            genChatPrepaid myChat = GenChatUtil.getAccount();

                            if (myChat != null && !myChat.ACCOUNT.isEmpty()) {

                                // The balance must cover the rate twice. With rate 1.50 and
                                // balance 2.80, 1.30 is left, below 1.50, so nothing is sent; a
                                // balance of 3.00 leaves 1.50 and sends.
                                if (myChat.BALANCE - myChat.CHAT_RATE < myChat.CHAT_RATE) {
                                    CompleteResult.put(0, "E-0006");
                                    CompleteResult.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                } else {

                                    SysBranch myBranch = myDB.getSysBranch(myGRV.CO, myGRV.Branch);
                                    List<STKGRVDETL> GRVDetails = DOCDB.getSTKGRVDETLs(myGRV.CO, myGRV.Branch, myGRV.TXTP, myGRV.GRVNO);

                                    String GRVSlip_FileNae = myGRV.TXTP + "_" + myGRV.GRVNO + ".pdf";

                                    File tmpFile = new File(GENESIS.PDF_DIR, GRVSlip_FileNae);

                                    try {
                                        if (tmpFile.exists()) {
                                            tmpFile.delete();
                                        }
                                    } catch (Exception ex) {
                                        ex.fillInStackTrace();
                                    }

                                    File PDF_FILE = PrintUtil.GenerateGRV_PDF(curActivity, myBranch, tmpFile.getPath(), myCrd, myGRV, GRVDetails);

                                    // SendPrepaidPDF's result becomes the callback result as it
                                    // is.
                                    CompleteResult = GenChatUtil.SendPrepaidPDF(myBranch.BRName, DocTo, DocName, DocReference, PDF_FILE);
                                }
                            } else {
                                CompleteResult.put(0, "E-0006");
                                CompleteResult.put(1, "Sorry, genChat Account not found!");
                            }
                        } else {
                            CompleteResult.put(0, "E-0006");
                            CompleteResult.put(1, "Sorry, App is Not Registered!");
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        CompleteResult.put(0, "E-0006");
                        CompleteResult.put(1, UserMessage.friendly(e));
                        CompleteResult.put(2, "");
                    }

                    return CompleteResult;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> Response2) {

                                try {
                                    curActivity.dlg.StatusView(false, "");

                                    Response.onActionComplete(Response2);

                                } catch (Exception e) {
                                    Response.onActionError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Response.onActionError(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                // Closes at once; the send carries on in the background.
                dlg.dismiss();
            });

            title.setText(Utils.fromHtml("WhatsApp <b>#" + myGRV.TXTP + "/" + myGRV.GRVNO + "</b>"));
            dlg.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            Response.onActionError(e);
        }
    }

    //endregion

    private void PrintingSale(STKGRVHEAD currentGRV, ActionListenerCallback Response) {
        // Prints the document's slip. The slip text is built in the background into mySlips, which
        // is cleared first so only this document prints. When system setting 956 is Y, a small
        // logo is fetched from the server; if that fails, the slip prints without it.
        curActivity.dlg.StatusView(true, "Printing The Slip...");

        mySlips.clear();

        Observable.fromCallable(() -> {
            SparseArray<String> CompleteResult = new SparseArray<>();

            try {
                if (currentGRV != null) {

                    Bitmap myBMP = null;

                    try {
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                            // Create bitmap from URL
                            String LogoImage = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                            LogoImage += "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;

                            myBMP = Utils.getBitmapFromURL(LogoImage);
                        }
                    } catch (Exception BMX) {
                        BMX.fillInStackTrace();
                    }

                    SysBranch myBranch = myDB.getSysBranch(currentGRV.CO, currentGRV.Branch);
                    List<STKGRVDETL> GRVDetails = DOCDB.getSTKGRVDETLs(currentGRV.CO, currentGRV.Branch, currentGRV.TXTP, currentGRV.GRVNO);
                    StringBuilder WP_T = PrintUtil.GRV_Slip(myBMP, "N", myBranch, currentGRV, GRVDetails, "3");
                    // One slip is stored under type, number and _0, for example STKGRV123_0.
                    mySlips.put(currentGRV.TXTP + currentGRV.GRVNO + "_0", WP_T);
                }

                CompleteResult.put(0, "0");
                CompleteResult.put(1, "GRV slip prepared, sending to printer...");
            } catch (Exception e) {
                e.fillInStackTrace();
                CompleteResult.put(0, "E-PRINT");
                CompleteResult.put(1, "Failed to prepare GRV print: " + e.getMessage());
            }

            return CompleteResult;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> CompleteResult) {
                        curActivity.dlg.StatusView(false, "");

                        try {
                            // Only a prepared slip is sent to the printer; an error code goes to
                            // the callback without printing.
                            if (Utils.Number_Map_String(CompleteResult, 0).equalsIgnoreCase("0")) {
                                PrintLoop(new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> CompleteResult) {
                                        Response.onActionComplete(CompleteResult);
                                    }

                                    @Override
                                    public void onActionError(Throwable e) {
                                        Response.onActionError(e);
                                    }
                                });
                            } else {
                                Response.onActionComplete(CompleteResult);
                            }
                        } catch (Exception e) {
                            Response.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Turns every slip in mySlips into a print job for the slip printer, prints them through
     * PrintUtil.PrintJobs in the background and passes the result to the callback. The printer is
     * created here if onCreate's one is missing.
     */
    private void PrintLoop(ActionListenerCallback Response) {
        Observable.fromCallable(() -> {
            if (myPrinter == null) {
                myPrinter = new MyPrinter(curActivity);
            }

            List<MyPrintJob> Jobs = new ArrayList<>();

            for (Map.Entry<String, StringBuilder> entry : mySlips.entrySet()) {
                MyPrintJob job = new MyPrintJob();
                job.JOB_ID = entry.getKey();
                job.PRINT_BODY = entry.getValue().toString();
                job.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                Jobs.add(job);
            }

            return PrintUtil.PrintJobs(curActivity, myDB, Jobs);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> Response2) {
                try {
                    Response.onActionComplete(Response2);
                } catch (Exception e) {
                    Response.onActionError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                Response.onActionError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
