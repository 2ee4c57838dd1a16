package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class GRVTerminalActivity extends GlobalTerminal {
    List<SysTax> TAXES;
    Button btnDone;
    private CRDMaster curSUPPLIER;
    private STKGRVHEAD curHEADER;
    private List<STKGRVDETL> resultItems;
    private final boolean ForceValidateInputs = false;
    private boolean gHUnAllocated = true;
    private boolean ForceLineInput;
    private RecyclerView listDoc;
    private GridView lstMenu;
    private TextView txtGridEmpty;
    private String query = "";
    private View EmptyGridForm;

    /**
     * Both lists start empty rather than null, so code that reads them before loading does not
     * need null checks.
     */
    public GRVTerminalActivity() {
        TAXES = new ArrayList<>();
        resultItems = new ArrayList<>();
    }

    void loadHeader_Controls() {
        txtLogo = findViewById(R.id.txtHeader);

        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(action -> DocDone());
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(action -> Out());
    }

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

    private void ShowRecords(boolean Show) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (Show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);

        }

        // Focus returns to the stock code field whether or not records are shown, so the next scan
        // lands there.
        edtStockcode.requestFocus();
    }

    private void ShowGridRecords(boolean Show) {
        // Does nothing when the layout has no grid empty-state views.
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

    void loadMain_Controls() {
        FloatingActionButton btnScan = findViewById(R.id.btnScanner);
        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);
        txtTotal = findViewById(R.id.txtTotal);
        txtSubTotal = findViewById(R.id.txtSubTotal);
        Button btnMenu = findViewById(R.id.btnEdit);


        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        btnMenu.setOnClickListener(v -> DocMenu());
        edtStockcode.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down of Enter or Search is handled. It is consumed even when the field is
            // empty, and every other key passes through.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                query = (Objects.requireNonNull(edtStockcode.getText())).toString().trim();
                // The field is cleared before the lookup, so a second Enter cannot resend the same
                // code.
                edtStockcode.setText("");
                if (!query.isEmpty()) {
                    // "?" or "." opens the stock picker instead of a lookup. This needs curHEADER
                    // to be loaded, because its warehouse is passed on.
                    if (query.equalsIgnoreCase("?") || query.equalsIgnoreCase(".")) {
                        Intent newForm = new Intent(curActivity, SelectStockActivity.class);
                        newForm.putExtra("USERCODE", session.USERCODE);
                        newForm.putExtra("SELECTABLE", true);
                        newForm.putExtra("SHOW_COSTS", true);
                        newForm.putExtra("PRICECODE", PRICECODE);
                        newForm.putExtra("WH", curHEADER.WH);
                        launchActivity.launch(newForm);
                    } else {
                        dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                        ScanRecords(query);
                    }
                }
                return true;
            }
            return false;
        });

        btnScan.setOnClickListener(view -> OpenScanner());
        // The menu grid is only looked up and filled on tablets.
        if (Utils.isTablet(curActivity)) {
            lstMenu = findViewById(R.id.lstMenu);
            RefreshMenuGrid();
        }

        // Barcode scanner input
        setOnScanListener((barcode, btn) -> {
            query = barcode;
            edtStockcode.setText("");
            if (!query.isEmpty()) {
                dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                ScanRecords(query);
            }
        });

        edtStockcode.setOnClickListener(view -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtStockcode, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> VALUES) {
                        String Code = Utils.Number_Map_String(VALUES, 0);
                        String Message = Utils.Number_Map_String(VALUES, 1);

                        // Code "0" means the keyboard returned input at index 2; any other code
                        // shows the message at index 1.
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
                                // The field is only cleared when something was entered.
                                edtStockcode.setText("");
                            }
                        } else
                            dlg.ErrorDialog(Message);
                    }

                    @Override
                    public void onActionError(Throwable Error) {
                        Toast.makeText(curActivity, UserMessage.friendly(Error, "read that barcode"), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                Toast.makeText(curActivity, UserMessage.friendly(e, "read that barcode"), Toast.LENGTH_LONG).show();
            }
        });

        SetupPage();
    }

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
            // Suspend closes without clearing the stored GRV number, so the document can be
            // resumed later.
            btnNo.setOnClickListener(view -> {
                dlgOut.dismiss();
                curActivity.finish();
            });

            // Cancel clears the stored GRV number and type, then rebuilds the session so it no
            // longer points at this document.
            btnYes.setOnClickListener(v -> {
                try {
                    SharedPreferences.Editor edit = getSharedPreferences(curActivity.getResources().getString(R.string.app_name),
                            MODE_PRIVATE).edit();
                    edit.putString("GRV_NO", "");
                    edit.putString("GRV_TXTP", "");
                    // apply() updates the in-memory preferences at once, so the session built on
                    // the next line already sees the cleared values.
                    edit.apply();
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

            // The dialog is only shown while the activity is alive and its window is active.
            // Showing it on a destroyed activity would fail.
            if (!curActivity.isDestroyed() && (curActivity.getWindow().isActive())) {
                dlgOut.show();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    void DB_INI() {
        // Every extra is optional, and a missing key keeps the field's default; gHUnAllocated
        // stays true.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("TXTP"))
                curTxTp = (SysTxTp) extras.get("TXTP");
            if (extras.containsKey("SUPPLIER"))
                curSUPPLIER = (CRDMaster) extras.get("SUPPLIER");
            if (extras.containsKey("UNALLOCATE"))
                gHUnAllocated = extras.getBoolean("UNALLOCATE");
        }

        // Reinitializes and reloads parameters when the shared state needs a restart, before the
        // profile is checked.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }

        // finish() only schedules closing, so code after a DB_INI call keeps running with a null
        // profile.
        if (GENESIS.CurrentProfile == null) curActivity.finish();
    }


    /**
     * Registered as a field initializer, so the launcher exists before the activity reaches
     * STARTED, which registerForActivityResult requires.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The session is rebuilt first so that GRV_NO and GRV_TXTP reflect anything
                    // the child activity stored before returning.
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
                            // When both are present, "MSG" overrides "Message".
                            if (extras.containsKey("MSG"))
                                Message = extras.getString("MSG");

                            // Only the statuses listed below do anything; any other value falls
                            // through silently. Status stays "" when the key is absent, but a key
                            // mapped to null makes requireNonNull throw.
                            switch (Objects.requireNonNull(Status).toLowerCase()) {
                                case "0":
                                    boolean PromptUser = true;

                                    // The header is only reloaded when a GRV number is stored;
                                    // otherwise the header already in memory is kept, and it may
                                    // still be null.
                                    if (!session.GRV_NO.isEmpty())
                                        curHEADER = DOCDB.getSTKGRVHEAD(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.GRV_TXTP, session.GRV_NO);

                                    if (curHEADER != null) {
                                        if (extras.containsKey("STKMASTER")) {
                                            final STKMaster selItem = (STKMaster) extras.get("STKMASTER");
                                            if (selItem != null && !selItem.STOCKCODE.isEmpty()) {
                                                // These checks do not stop at the first match. An
                                                // item that fails more than one shows more than one
                                                // error, and any failure stops the item from being
                                                // added.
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

                                                // This applies only when branch parameter 101 is "Y"
                                                // and branch parameter 107 holds this exact stock
                                                // code.
                                                if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")
                                                        && Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(selItem.STOCKCODE)) {
                                                    edtStockcode.setText("");
                                                    dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                                    PromptUser = false;
                                                }

                                                if (PromptUser) {
                                                    STKGRVDETL curDETL = null;
                                                    double curEXISTINGQTY = 0.0d;
                                                    // Scale items never merge into an existing line.
                                                    // Each selection builds a fresh line with an
                                                    // existing quantity of 0.
                                                    if (!selItem.SCALEITEM.equalsIgnoreCase("Y")) {
                                                        curDETL = DOCDB.getSTKGRVDETL(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO, selItem.STOCKCODE, selItem.LINKCODE);
                                                        // Only a stored row (recID > 0) contributes its
                                                        // received quantity. A non-null row with recID 0 is
                                                        // still used as is, so no new line is built.
                                                        if (curDETL != null && curDETL.recID > 0)
                                                            curEXISTINGQTY = curDETL.RECVQTY;
                                                    }

                                                    if (curDETL == null)
                                                        curDETL = TILL_UTIL.GetTrolleyItem(myDB, selItem,
                                                                Utils.Number_Map_String(GENESIS.CO_Param, 3),
                                                                curHEADER.TAXINDICATOR,
                                                                curEXISTINGQTY);


                                                    // Each selection adds exactly one unit; an existing
                                                    // line with RECVQTY 3 is opened for editing at 4.
                                                    curDETL.RECVQTY += 1;

                                                    // The browser dialog is closed before the edit
                                                    // dialog opens, so the two are not stacked.
                                                    if (dialog_browser != null && dialog_browser.isShowing())
                                                        dialog_browser.dismiss();

                                                    EditItem(curDETL, false);
                                                }
                                            }
                                        }


                                        // Picking a supplier overwrites the header's supplier
                                        // fields in memory. A blank GRV doc type or VAT indicator
                                        // on the supplier falls back to stock parameters 107 and
                                        // 13.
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


                                    // This is checked even when no header was loaded. Importing
                                    // returns early, so the success message and the refresh below
                                    // are skipped for this path.
                                    if (extras.containsKey("STKGRVHEAD")) {
                                        final STKGRVHEAD selRec = (STKGRVHEAD) extras.get("STKGRVHEAD");
                                        if (selRec != null && !selRec.GRVNO.isEmpty()) {
                                            ImportReturnDocument(selRec);
                                            return;
                                        }
                                    }

                                    if (!Objects.requireNonNull(Message).isEmpty())
                                        dlg.SuccessDialog(Message);

                                    RefreshMethod();
                                    break;

                                case "1":
                                    //Show Error
                                    if (!Objects.requireNonNull(Message).isEmpty())
                                        dlg.ErrorDialog(Message);
                                    break;

                                // Passes a status of "0" and the child's message up to this
                                // activity's own caller, then closes.
                                case "x-1": //Back Out Method
                                    Intent intentExit = new Intent();
                                    intentExit.putExtra("Status", "0");
                                    intentExit.putExtra("MSG", Message);
                                    setResult(RESULT_OK, intentExit);

                                    curActivity.finish();
                                    break;

                                case "x":
                                    curActivity.finish();
                                    break;

                                // Re-running DB_INI can finish this activity if no current profile
                                // is available.
                                case "xx":
                                    DB_INI();
                                    break;

                                case "paid":
                                    if (!Objects.requireNonNull(Message).isEmpty())
                                        dlg.SuccessDialog(Message);
                                    RefreshMethod();
                                    break;

                                // The refresh runs first so DocDone works on the current lines.
                                case "done":
                                    // Refresh, then finish the document
                                    RefreshMethod();
                                    DocDone();
                                    break;
                            }
                        }
                    } else {
                        // Cancelled or failed results still refresh the view.
                        RefreshMethod();
                    }
                }
            });

}
