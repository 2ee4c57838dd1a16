/*
 * Drives the picking of one order's pick slip on a till. SetupPage loads, on an io thread, the
 * slip number kept in the session together with its order, warehouse, sales rep, debtor and debtor
 * balance. RefreshMethod then lists the slip lines from the document database. Codes that are
 * typed, scanned or chosen in SelectStockActivity flow through ScanRecords and Add2Cart, and
 * quantity edits flow through EditItem or the row editor into ValidateTrolleyStock; successful
 * changes end in RefreshMethod re-reading the lines, so the database holds the truth and
 * resultItems is only a copy. Most handlers dereference curHEADER, ORDER and the flags set in
 * SetupPage, so they rely on SetupPage having loaded them first. Completion runs
 * CheckCompleteSlip, saves through DocumentUtil.SaveOrderPicking and clears the stored
 * CURRENT_PICKING_SLIP, then either closes or passes through PromptPrint to print, make a PDF,
 * queue an e-mail or send a message.
 */
package za.co.melsania.standalonetill.views.stk;

import static za.co.melsania.genesissystems.control.Utils.Number_Map_String;
import static za.co.melsania.genesissystems.control.Utils.String2Int;
import static za.co.melsania.genesissystems.control.Utils.fromHtml;
import static za.co.melsania.genesissystems.control.Utils.getColorHex;
import static za.co.melsania.standalonetill.control.UserMessage.friendly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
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
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.UIUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipDet_SUM;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItem_SUM;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItems;
import za.co.melsania.genesissystems.model.ORDPickSlipSerials;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.TerminalDisplayActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import za.co.melsania.standalonetill.views.widgets.RecyclerSlipLinesAdapter;
import za.co.melsania.standalonetill.views.widgets.StockItemAdapter2;

/**
 * Screen state lives in the fields below plus the inherited session, dlg, database handles (myDB,
 * STKDB, DOCDB, ACCDB), docUtil, curActivity, mySlips and disposables. Every Rx subscription in
 * this screen is added to disposables in its onSubscribe.
 */
public class PickTerminalActivity extends GlobalTerminal {
    Button btnDone, btnBack;
    Button btnEdit;
    /**
     * Debtor for the slip's account. SetupPage sets it either from ACCDB or, when no record
     * exists, by building one from the order and saving it. DocDone reads its CreditLimit, while
     * the e-mail and message paths look up their own copy.
     */
    private DEBMaster curDebtor;
    /**
     * Aged balance of curDebtor from ACCDB.GenerateDEBBalance. DocDone adds its eight buckets into
     * the amount already used. When it is null that amount stays 0, so the whole CreditLimit
     * counts as available.
     */
    DEBBalance curDEBBalance;
    VIPMember curVIPMember;
    private RecyclerView listDoc;
    /**
     * Branch switches read in SetupPage. CHECK_ONHAND (branch parameter 183 equal to Y) turns on
     * the on-hand test in ValidateTrolleyStock. VALIDATE_BARCODE (parameter 187) blocks tapping a
     * row to edit it, and makes a scanned slip item open EditItem instead of the inline quantity
     * box.
     */
    boolean CHECK_ONHAND = false, VALIDATE_BARCODE = false;
    private String query = "";
    /**
     * Slip lines as last read from DOCDB by RefreshMethod or CheckCompleteSlip. The adapter built
     * in RefreshMethod gets this same list, so row positions from its callbacks index straight
     * into it. DocDone passes it to SaveOrderPicking.
     */
    private List<ORDPickSlipDet> resultItems = new ArrayList<>();
    /**
     * Order header behind the slip, found in SetupPage by the slip's TxTp and DocNo. Its TotalIncl
     * decides the account test in DocDone. Its DocOrigin decides whether status and line updates
     * are posted through GenChatUtil.
     */
    private DOCHeader ORDER;
    /**
     * Pick slip header, loaded from the session's CURRENT_PICKING_SLIP. RefreshMethod closes the
     * screen when it is null, and DocMenu, DocDone, ScanRecords and Add2Cart all dereference it.
     */
    private ORDPickSlipHdr curHEADER;
    /**
     * Company parameter 76, set in SetupPage. DocDone never completes on account a slip whose
     * Account equals it, ignoring case.
     */
    String DEF_CASH_ACCOUNT = "";
    /**
     * Single result handler for every child screen launched here: the stock picker, kit picking
     * and serial capture. It reads Status and a message from the returned extras, with MSG taking
     * precedence over Message, and dispatches on the lower-cased status. Results that are not
     * RESULT_OK, or that carry no extras, are ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // The session is rebuilt before anything else so that values such as
            // CURRENT_PICKING_SLIP are read afresh after the child screen closes.
            session = new LOCAL_SESSION(curActivity);
            String status = "", msg = "";

            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                Bundle bundle = data != null ? data.getExtras() : null;
                if (bundle != null) {
                    if (bundle.containsKey("Status")) {
                        status = bundle.getString("Status");
                    }
                    if (bundle.containsKey("Message")) {
                        msg = bundle.getString("Message");
                    }
                    if (bundle.containsKey("MSG")) {
                        msg = bundle.getString("MSG");
                    }
                    // With no Status extra the status stays empty and matches no case, so the
                    // result does nothing.
                    switch (Objects.requireNonNull(status).toLowerCase()) {
                        case "x":
                            curActivity.finish();
                            break;
                        case "0":
                            // Status 0 reloads the header from the session's slip number. When
                            // that number is empty, the previous curHEADER is kept.
                            if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                                curHEADER = DOCDB.getORDPickSlipHdr(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, String2Int(session.CURRENT_PICKING_SLIP));
                            }
                            if (curHEADER != null) {
                                // A returned STKMASTER with a non-empty STOCKCODE is handled
                                // exactly like a scanned item and goes through Add2Cart, but only
                                // while a header is loaded.
                                if (bundle.containsKey("STKMASTER")) {
                                    STKMaster stkMaster = (STKMaster) bundle.get("STKMASTER");
                                    if (stkMaster != null && !stkMaster.STOCKCODE.isEmpty()) {
                                        Add2Cart(stkMaster);
                                    }
                                }
                            }
                            // Status 0 shows a success dialog only when a message came back, then
                            // redraws the slip either way.
                            if (!Objects.requireNonNull(msg).isEmpty()) dlg.SuccessDialog(msg);
                            RefreshMethod();
                            break;
                        case "1":
                            // Status 1 only shows the returned message. The slip is neither
                            // reloaded nor redrawn.
                            if (!Objects.requireNonNull(msg).isEmpty()) dlg.ErrorDialog(msg);

                            break;
                        // Status xx only re-runs the profile check in DB_INI.
                        case "xx":
                            DB_INI();
                            break;
                        // Status x-1 hands success and the message to this screen's own caller and
                        // closes it, so the child's outcome is passed up one more level.
                        case "x-1":
                            Intent intent = new Intent();
                            intent.putExtra("Status", "0");
                            intent.putExtra("MSG", msg);
                            setResult(Activity.RESULT_OK, intent);
                            curActivity.finish();
                            break;
                        case "paid":
                            if (!Objects.requireNonNull(msg).isEmpty()) dlg.SuccessDialog(msg);
                            RefreshMethod();
                            break;
                        // Status done redraws the lines first, so the completion dialog works
                        // against the latest database state.
                        case "done":
                            RefreshMethod();
                            DocDone();
                            break;
                    }
                }
            }
        }
    });

    /**
     * Binds the title bar. Done opens the completion dialog, and Back opens the suspend-or-cancel
     * dialog instead of leaving directly.
     */
    void loadHeader_Controls() {
        txtLogo = findViewById(R.id.txtHeader);
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(v -> {
            DocDone();
        });

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> Out());
    }

    /**
     * Binds the empty-state view that ShowRecords swaps with the list. A lookup failure is only
     * recorded in the exception's stack trace.
     */
    void loadEmpty_Controls() {
        try {
            EmptyView = findViewById(R.id.EmptyForm);
            MessageEmpty = findViewById(R.id.txtEmpty);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    // Toggles between the slip lines and the empty view
    private void ShowRecords(boolean show) {
        // The text is reset on every call. The focus request at the end puts the cursor back in
        // the stock code field, so the next scan or keystroke lands there.
        MessageEmpty.setText(fromHtml("No Record Found!!"));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
        edtStockcode.requestFocus();
    }

    /**
     * Wires three ways of entering a code: the hardware Enter or Search key, the scanner callback,
     * and the on-screen keyboard opened by tapping the field. All three end in ScanRecords or the
     * stock picker. SetupPage is called only at the end, so loading starts after every view it
     * touches has been bound.
     */
    void loadMain_Controls() {
        FloatingActionButton fab = findViewById(R.id.btnScanner);
        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);
        txtTotal = findViewById(R.id.txtTotal);
        txtSubTotal = findViewById(R.id.txtSubTotal);
        btnEdit = findViewById(R.id.btnEdit);

        // A RecyclerView shows nothing without a layout manager, so this must be set before
        // RefreshMethod attaches the adapter.
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // Edit opens the slip menu, whose only action is the resync.
        btnEdit.setOnClickListener(v -> DocMenu());

        edtStockcode.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter or Search triggers a lookup, so the matching key-up does
            // not search a second time. Returning true consumes the key so it is not inserted into
            // the field.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
                // The field is cleared before the search so the next scan starts from empty. The
                // code stays in query for the status text and for ScanRecords.
                edtStockcode.setText("");
                if (!query.isEmpty()) {
                    // A lone ? or . opens SelectStockActivity as a picker instead of searching.
                    // Its result comes back through launchActivity.
                    if (query.equalsIgnoreCase("?") || query.equalsIgnoreCase(".")) {
                        Intent intent = new Intent(curActivity, SelectStockActivity.class);
                        intent.putExtra("USERCODE", session.USERCODE);
                        intent.putExtra("SELECTABLE", true);
                        intent.putExtra("SHOW_COSTS", true);
                        intent.putExtra("PRICECODE", PRICECODE);
                        launchActivity.launch(intent);
                    } else {
                        dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                        ScanRecords(query);
                    }
                }
                return true;
            }
            return false;
        });

        // The floating button starts the external scanner, as the volume keys do in
        // dispatchKeyEvent.
        fab.setOnClickListener(v -> OpenScanner());

        // Scanner callback. The unit of measure it supplies is not used, and an empty barcode is
        // ignored.
        setOnScanListener((barcode, UOM) -> {
            query = barcode;
            edtStockcode.setText("");
            if (!query.isEmpty()) {
                dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                ScanRecords(query);
            }
        });

        // Tapping the field opens the full on-screen keyboard. Its response holds the status at
        // key 0, a message at key 1 and the typed text at key 2, the same layout every
        // ActionListenerCallback in this screen reads.
        edtStockcode.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtStockcode, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String status = Utils.Number_Map_String(response, 0);
                        String msg = Utils.Number_Map_String(response, 1);
                        String results = Utils.Number_Map_String(response, 2);

                        if (status.equalsIgnoreCase("0")) {
                            query = results;
                            if (!query.isEmpty()) {
                                if (query.equalsIgnoreCase("?") || query.equalsIgnoreCase(".")) {
                                    Intent intent = new Intent(curActivity, SelectStockActivity.class);
                                    intent.putExtra("USERCODE", session.USERCODE);
                                    intent.putExtra("SELECTABLE", true);
                                    intent.putExtra("PRICECODE", PRICECODE);
                                    intent.putExtra("SHOW_COSTS", true);
                                    launchActivity.launch(intent);
                                } else {
                                    dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                                    ScanRecords(query);
                                }
                                // The field is cleared after launching or searching, because the
                                // keyboard wrote its text into it.
                                edtStockcode.setText("");
                            }
                        } else {
                            dlg.ErrorDialog(msg);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        Toast.makeText(curActivity, friendly(e), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                // Keyboard errors surface as a toast and leave the field as it was.
                Toast.makeText(curActivity, friendly(e), Toast.LENGTH_LONG).show();
            }
        });

        SetupPage();
    }

    /**
     * Offers two ways to leave. The button labelled suspend (btnCancel) closes without touching
     * stored state, so CURRENT_PICKING_SLIP stays set. The button labelled cancel transaction
     * (btnChange) clears that key first. Neither path changes the slip records.
     */
    @Override
    public void Out() {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_query);
            TextView txtMsg = dialog.findViewById(R.id.title);
            TextView msg = dialog.findViewById(R.id.message);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btnChange = dialog.findViewById(R.id.btnYes);
            Button btnCancel = dialog.findViewById(R.id.btnNo);

            btnCancel.setOnClickListener(v -> {
                dialog.dismiss();
                curActivity.finish();
            });

            btnChange.setOnClickListener(v -> {
                try {
                    // Writes the same preferences file and key that DocDone clears on completion.
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background.
                    SharedPreferences sharedPref = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("CURRENT_PICKING_SLIP", "");
                    editor.apply();
                    session = new LOCAL_SESSION(curActivity);
                    curActivity.finish();
                } catch (Exception e) {
                    Toast.makeText(curActivity, friendly(e, "close this screen"), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            });

            // The labels swap the buttons' apparent meaning: btnCancel reads suspend and btnChange
            // reads cancel transaction.
            btnCancel.setText(getString(R.string.suspend));
            btnChange.setText(getString(R.string.cancel_trans));
            txtMsg.setText(fromHtml("Closing"));
            msg.setText(fromHtml("Select Closing Method:"));
            // Android raises a window error when a dialog is shown on a destroyed or inactive
            // activity, so the dialog is only shown while the activity is alive and its window is
            // active.
            if (!curActivity.isDestroyed() && curActivity.getWindow().isActive()) dialog.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Re-initialises the global GENESIS state when NeedsRestart reports that it is needed, using
     * the app id and module from the session, so the session must be built before this runs.
     * Without a profile the screen is finished; finish() only schedules the close, and the caller
     * keeps running after it.
     */
    void DB_INI() {
        Bundle bundle = getIntent().getExtras();
        //Re-Initialize if needed
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }
        if (GENESIS.CurrentProfile == null) {
            curActivity.finish();
        }
    }

    /**
     * Slip menu. The account, void and header buttons of the shared layout are hidden, and the
     * remaining button is relabelled as the resync action, which rebuilds the slip from the order
     * through ImportOrderPicking. The summary reads curHEADER, so when no header is loaded the
     * exception lands in the error dialog.
     */
    protected void DocMenu() {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_grvterminal_menu);
            TextView txtMsg = dialog.findViewById(R.id.title);
            TextView msg = dialog.findViewById(R.id.message);

            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            Button btnAccount = dialog.findViewById(R.id.btnAccount);
            Button btnVoid = dialog.findViewById(R.id.btnVoid);
            Button btnHeader = dialog.findViewById(R.id.btnHeader);

            btnAccount.setVisibility(View.GONE);
            btnVoid.setVisibility(View.GONE);
            btnHeader.setVisibility(View.GONE);

            // The layout's auto-enroll button is reused as the resync action.
            Button btnDelivery = dialog.findViewById(R.id.btnAutoEnroll);
            btnDelivery.setText(fromHtml("Re Sync<"));

            btnDelivery.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                    ImportOrderPicking();
                } catch (Exception e) {
                    Toast.makeText(curActivity, friendly(e), Toast.LENGTH_LONG).show();
                }
            });

            // The summary shows slip number, document number and account, as the completion dialog
            // does.
            msg.setText(fromHtml("Slip No: <b>" + curHEADER.PickSlipNo + "</b>" + "<br>Document No: <b>" + curHEADER.DocNo + "</b><br>" +
                    "Account: <b>" + curHEADER.Account + "</b>" +
                    "<br>"));
            msg.setVisibility(View.VISIBLE);
            txtMsg.setText(fromHtml("<b>Menu</b>"));
            dialog.show();
        } catch (Exception e) {
            dlg.ErrorDialog(friendly(e));
        }
    }

    /**
     * Completion dialog with three buttons. Complete (btnCard) saves the slip and goes to
     * PromptPrint. Complete(No Slip) (btnSplit) saves and closes without printing. The park button
     * (btnCash) is hidden, although its listener below is still wired.
     */
    protected void DocDone() {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_terminal_done);
            TextView txtMsg = dialog.findViewById(R.id.title);
            TextView msg = dialog.findViewById(R.id.message);
            String message;

            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btnCash = dialog.findViewById(R.id.btnPark);
            Button btnCard = dialog.findViewById(R.id.btnPay);
            Button btnSplit = dialog.findViewById(R.id.btnNoSlipPay);

            btnCash.setVisibility(View.GONE);

            btnSplit.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.double_tick_48), null, null);
            btnCard.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_48), null, null);
            btnCash.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.clock_48), null, null);

            btnSplit.setText(fromHtml("Complete(No Slip)"));
            btnCard.setText(fromHtml("Complete"));

            btnCard.setOnClickListener(v -> {
                // Both complete buttons first run CheckCompleteSlip, which also reloads
                // resultItems, so the save uses the lines as stored.
                double totalCreditLimit = 0.0;
                if (CheckCompleteSlip()) {
                    if (curDEBBalance != null)
                        totalCreditLimit = curDEBBalance.DCurr + curDEBBalance.D030 + curDEBBalance.D060 + curDEBBalance.D090 + curDEBBalance.D120 + curDEBBalance.D150 + curDEBBalance.D180 + curDEBBalance.DOver;
                    // Credit test: balance is CreditLimit minus the sum of the aging buckets.
                    // Example: CreditLimit 10000 with buckets totalling 7500 leaves a balance of
                    // 2500. An order with TotalIncl 2000 then gets Status 9 and ON_ACCOUNT true,
                    // while TotalIncl 3000 keeps Status 5 and ON_ACCOUNT false.
                    double balance = curDebtor.CreditLimit - totalCreditLimit;
                    boolean ON_ACCOUNT = false;
                    // Status 5 is the default. Only the credit test below raises it to 9.
                    curHEADER.Status = "5";
                    //Only non-cash accounts within their credit limit go on account
                    if (!curHEADER.Account.equalsIgnoreCase(DEF_CASH_ACCOUNT) && (balance >= ORDER.TotalIncl)) {
                        curHEADER.Status = "9";
                        ON_ACCOUNT = true;
                    }

                    // Serials and kit items of the whole slip are read here and saved together
                    // with the lines in one SaveOrderPicking call.
                    List<ORDPickSlipSerials> listSerials = DOCDB.getORDPickSlipSerials(curHEADER.CO, curHEADER.BRANCH, curHEADER.PickSlipNo);
                    List<ORDPickSlipKitItems> listKitItems = DOCDB.getORDPickSlipKitItems(curHEADER.CO, curHEADER.BRANCH, curHEADER.PickSlipNo);

                    SparseArray<String> response = docUtil.SaveOrderPicking(myDB, DOCDB, STKDB, ACCDB, ON_ACCOUNT, true, curPOSTill, curDebtor, curVIPMember, curWH, curRep, curHEADER, resultItems, listSerials, listKitItems, GENESIS.APP_VERSION, GENESIS.CURRENT_USERCODE, String2Int(session.TILLNO));

                    // On success the response also carries, at keys 2, 3 and 4, the values handed
                    // to GenChatUtil.PostOrderStatus. On failure key 1 holds the message shown,
                    // and the dialog stays open.
                    if (Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                        dialog.dismiss();
                        String SLIPTXTP = Number_Map_String(response, 2);
                        String DOCNO = Number_Map_String(response, 3);
                        String GC_SERVER_CODE = Number_Map_String(response, 4);
                        // The status post runs on an io thread. Any exception from it is swallowed
                        // and the callable still emits status 0, so a failed post never stops the
                        // completion.
                        Observable.fromCallable(() -> {
                            SparseArray<String> response1 = new SparseArray<>();
                            try {
                                if (ORDER.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                                    String chatMessage = "[" + session.USERNAME + "] is done picking your order";
                                    SysBranch branch = myDB.getSysBranch(ORDER.CO, ORDER.BRANCH);
                                    GenChatUtil.PostOrderStatus(branch, ORDER.DocOriginRef, "9", chatMessage, DOCNO, GC_SERVER_CODE, SLIPTXTP);
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();

                            }

                            try {
                                response1.put(0, "0");
                                response1.put(1, "Done");
                                return response1;
                            } catch (Exception e) {
                                response1.put(0, "E-0006");
                                response1.put(1, friendly(e));
                                return response1;
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> response) {
                                // Clears the stored slip so the next opening of this screen does
                                // not resume it, then rebuilds the session and goes to
                                // PromptPrint. Each of PromptPrint's outcomes finishes the screen,
                                // except the PDF choice inside PrintOptions.
                                SharedPreferences sharedPref = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("CURRENT_PICKING_SLIP", "");
                                editor.apply();
                                session = new LOCAL_SESSION(curActivity);
                                PromptPrint(curHEADER);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    } else {
                        // When the save fails, the completion dialog stays open so the user can
                        // try again or close it.
                        dlg.ErrorDialog(Number_Map_String(response, 1));
                    }

                }
            });

            // Same save as the Complete button. It differs only in the posted message and in
            // closing without a print prompt.
            btnSplit.setOnClickListener(v -> {
                if (CheckCompleteSlip()) {

                    double totalCreditLimit = 0.0;
                    if (curDEBBalance != null)
                        totalCreditLimit = curDEBBalance.DCurr + curDEBBalance.D030 + curDEBBalance.D060 + curDEBBalance.D090 + curDEBBalance.D120 + curDEBBalance.D150 + curDEBBalance.D180 + curDEBBalance.DOver;
                    double balance = curDebtor.CreditLimit - totalCreditLimit;
                    boolean ON_ACCOUNT = false;
                    curHEADER.Status = "5";
                    //Only non-cash accounts within their credit limit go on account
                    if (!curHEADER.Account.equalsIgnoreCase(DEF_CASH_ACCOUNT) && (balance >= ORDER.TotalIncl)) {
                        curHEADER.Status = "9";
                        ON_ACCOUNT = true;
                    }

                    List<ORDPickSlipSerials> listSerials = DOCDB.getORDPickSlipSerials(curHEADER.CO, curHEADER.BRANCH, curHEADER.PickSlipNo);
                    List<ORDPickSlipKitItems> listKitItems = DOCDB.getORDPickSlipKitItems(curHEADER.CO, curHEADER.BRANCH, curHEADER.PickSlipNo);

                    SparseArray<String> response = docUtil.SaveOrderPicking(myDB, DOCDB, STKDB, ACCDB, ON_ACCOUNT, true, curPOSTill, curDebtor, curVIPMember, curWH, curRep, curHEADER, resultItems, listSerials, listKitItems, GENESIS.APP_VERSION, GENESIS.CURRENT_USERCODE, String2Int(session.TILLNO));

                    if (Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                        dialog.dismiss();
                        String SLIPTXTP = Number_Map_String(response, 2);
                        String DOCNO = Number_Map_String(response, 3);
                        String GC_SERVER_CODE = Number_Map_String(response, 4);
                        Observable.fromCallable(() -> {
                            SparseArray<String> response1 = new SparseArray<>();
                            try {
                                if (ORDER.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                                    String chatMessage = "[" + session.USERNAME + "] has invoiced your order.";
                                    SysBranch branch = myDB.getSysBranch(ORDER.CO, ORDER.BRANCH);
                                    // Keys 0 and 1 of whatever PostOrderStatus returned are
                                    // overwritten below, so onNext always sees status 0.
                                    response1 = GenChatUtil.PostOrderStatus(branch, ORDER.DocOriginRef, "9", chatMessage, DOCNO, GC_SERVER_CODE, SLIPTXTP);
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();

                            }

                            try {
                                response1.put(0, "0");
                                response1.put(1, "Done");
                                return response1;
                            } catch (Exception e) {
                                response1.put(0, "E-0006");
                                response1.put(1, friendly(e));
                                return response1;
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> response) {
                                SharedPreferences sharedPref = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("CURRENT_PICKING_SLIP", "");
                                editor.apply();
                                // Unlike the Complete path, this one finishes without rebuilding
                                // the session or offering any output.
                                curActivity.finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    } else {
                        dlg.ErrorDialog(Number_Map_String(response, 1));
                    }
                }
            });

            // Park path. It marks the header Status X, saves it and queues an UPLOAD trigger for
            // task ORDPICK keyed by the slip number, then clears the stored slip and closes. If
            // the header save fails, only the error dialog appears.
            btnCash.setOnClickListener(v -> {
                //Save picking data
                curHEADER.Status = "X";
                if (DOCDB.updateORDPickSlipHdr(curHEADER, false)) {
                    //Create Server trigger
                    AppTrigger appTrigger = new AppTrigger();
                    appTrigger.CO = curHEADER.CO;
                    appTrigger.BRANCH = curHEADER.BRANCH;
                    appTrigger.TASK_ACTION = "UPLOAD";
                    appTrigger.TASK = "ORDPICK";
                    appTrigger.DOCNO = String.valueOf(curHEADER.PickSlipNo);
                    appTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                    appTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                    appTrigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                    appTrigger.STATUS = "0";
                    myDB.createAppTrigger(appTrigger);
                    SharedPreferences sharedPref = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("CURRENT_PICKING_SLIP", "");
                    editor.apply();
                    session = new LOCAL_SESSION(curActivity);
                    curActivity.finish();
                } else {
                    // The dialog is dismissed after either outcome.
                    dlg.ErrorDialog("Failed to park GRV");
                }
                dialog.dismiss();
            });
            // Summary of slip number, document number and account, shown above the buttons.
            message = "Slip No: <b>" + curHEADER.PickSlipNo + "</b>" + "<br>Document No: <b>" + curHEADER.DocNo + "</b><br>" +
                    "Account: <b>" + curHEADER.Account + "</b>" +
                    "<br>";

            txtMsg.setText(fromHtml("<b>Complete Picking</b>"));
            msg.setText(fromHtml(message));
            msg.setVisibility(View.VISIBLE);
            dialog.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            dlg.ErrorDialog(friendly(e));
        }
    }

    /**
     * Gatekeeper for completion: the first failing rule shows its message and returns false. The
     * rules, in order: the slip must have lines; for each line, PickQty must be non-zero; a
     * serial-tracked line needs exactly PickQty serials; every kit component needs a non-zero
     * PickQty; and unless branch parameter 185 is Y, PickQty plus AlreadyPicked must equal OrdQty.
     * Example: OrdQty 10, AlreadyPicked 4 and PickQty 5 fail with [10] Needed, but pass when
     * parameter 185 is Y.
     */
    boolean CheckCompleteSlip() {
        boolean CANCEL_BACKORDERS = Utils.Number_Map_String(GENESIS.BR_Param, 185).equalsIgnoreCase("Y");
        resultItems = DOCDB.getORDPickSlipDets(curHEADER.CO, curHEADER.BRANCH, curHEADER.PickSlipNo);
        if (resultItems.isEmpty()) {
            dlg.ErrorDialog("No Items Picked!");
            return false;
        } else {
            for (ORDPickSlipDet ordPickSlipDet : resultItems) {
                if (ordPickSlipDet.PickQty == 0) {
                    dlg.ErrorDialog("Item " + ordPickSlipDet.Description1 + " Is Not Picked!");
                    return false;
                }
                //*****SERIAL TRACKING
                if (ordPickSlipDet.SerialTrack.equalsIgnoreCase("Y")) {
                    // The serial count is compared with the double PickQty, so PickQty 3 needs
                    // exactly three serials, and a fractional quantity such as 2.5 can never
                    // match.
                    if (DOCDB.getORDPickSlipSerials(ordPickSlipDet.CO, ordPickSlipDet.BRANCH, ordPickSlipDet.PickSlipNo, ordPickSlipDet.StockCode, ordPickSlipDet.LinkCode).size() != ordPickSlipDet.PickQty) {
                        dlg.ErrorDialog("Item " + ordPickSlipDet.Description1 + "'s Serial Numbers Are Not Valid!");
                        return false;
                    }
                }
                //****KITS
                if (ordPickSlipDet.StockType.equalsIgnoreCase("K")) {
                    // Kit components are read per kit line, using that line's StockCode and
                    // LinkCode.
                    List<ORDPickSlipKitItems> ordPickSlipKitItems = DOCDB.getORDPickSlipKitItems(ordPickSlipDet.CO, ordPickSlipDet.BRANCH, ordPickSlipDet.PickSlipNo, ordPickSlipDet.StockCode, ordPickSlipDet.LinkCode);
                    for (ORDPickSlipKitItems kit : ordPickSlipKitItems) {
                        if (kit.PickQty == 0) {
                            dlg.ErrorDialog("Kit Item " + kit.Description1 + " Is Not Picked!");
                            return false;
                        }
                    }
                }
                //Check BackOrders
                if (!CANCEL_BACKORDERS) {
                    // Exact double equality is used, so for example 9.999 picked against 10
                    // ordered fails.
                    if ((ordPickSlipDet.PickQty + ordPickSlipDet.AlreadyPicked) != ordPickSlipDet.OrdQty) {
                        dlg.ErrorDialog("Item " + ordPickSlipDet.Description1 + " Not Fully Picked, [" + ordPickSlipDet.OrdQty + "] Needed!");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Keeps the customer-facing presentation on the display that DisplayUtils picks for CUSTOMER.
     * It creates the presentation the first time, recreates it when that display's id changes, and
     * dismisses it when no such display exists. With activate_secondary_screen off, nothing is
     * touched.
     */
    @Override
    public void updateDisplays() {
        // Show the customer display on the secondary screen when enabled.
        if (activate_secondary_screen) {
            Display[] displays = displayManager.getDisplays();
            Display display = DisplayUtils.getSystemDisplayOfType(myDB, displays, "CUSTOMER");
            if (display != null) {
                if (presentation == null) {
                    // Display it for the first time.
                    presentation = new TerminalDisplayActivity(this, display);
                    presentation.show();
                } else {
                    // If the presentation is already showing on the correct display, then update it.
                    // Otherwise, create a new presentation on the new display.
                    if (presentation.getDisplay().getDisplayId() != display.getDisplayId()) {
                        presentation.dismiss();
                        presentation = new TerminalDisplayActivity(this, display);
                        presentation.show();
                    }
                }
            } else {
                // When the customer display goes away, the presentation is dismissed and set to
                // null, so a later call creates a fresh one.
                if (presentation != null) {
                    presentation.dismiss();
                    presentation = null;
                }
            }
        }
    }

    void OpenScanner() {
        //********** 3RD PARTY SCANNER METHOD
        thirdPartyUtil.stopScanning();
        // Any running scan is stopped before a new one starts. The result is posted to the UI
        // thread before views are touched, and a null or empty code is ignored.
        thirdPartyUtil.scanCode(scan_result -> runOnUiThread(() -> {
            // Scanning is stopped again once a result arrives, so the scanner does not keep
            // reading.
            thirdPartyUtil.stopScanning();
            if (scan_result != null) {
                if (scan_result.code() != null && !scan_result.code().isEmpty()) {
                    query = scan_result.code();
                    edtStockcode.setText("");
                    dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                    ScanRecords(query);
                }
            }
        }));
    }

    /**
     * Central redraw, called after loading and after each successful change. It re-reads the lines
     * from DOCDB, sums PickQty into the total (item quantities, not money), updates the title, LCD
     * and customer display, and builds a new adapter. Example: lines with PickQty 2 and 3.5 show a
     * total of 5.5 and Lines: 2. Any exception returns Status 1 with its message to the caller and
     * closes the screen.
     */
    protected void RefreshMethod() {
        try {
            // A null header means that SetupPage, or a later reload after a child screen, found no
            // slip, so there is nothing to show.
            if (curHEADER == null) {
                curActivity.finish();
                return;
            }

            txtLogo.setText(fromHtml("Picking Order: <strong>#" + curHEADER.PickSlipNo + "</strong>"));
            UIUtils.StatusTextColor(curActivity, getColorHex(curActivity, R.color.colorGreen));
            txtLogo.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
            if (btnBack != null) btnBack.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
            if (btnEdit != null) btnEdit.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
            txtLogo.setTextColor(ContextCompat.getColor(curActivity, R.color.colorWhite));

            btnDone.setText(fromHtml("Complete Picking"));

            // Lines are re-read here so that saves and deletes from other paths, including the kit
            // and serial screens, show up.
            resultItems = DOCDB.getORDPickSlipDets(curHEADER.CO, curHEADER.BRANCH, curHEADER.PickSlipNo);
            double total = 0;
            for (ORDPickSlipDet ordLine : resultItems) {
                total += ordLine.PickQty;
            }
            txtTotal.setText(Utils.formatWeight(total));
            txtSubTotal.setText(fromHtml("Lines: <strong>" + resultItems.size() + "</strong>"));
            // The LCD line and the customer display show the same item total.
            curActivity.lcd.SetLCDTextLines(new String[]{"Items:", Utils.formatWeight(total)});
            if (presentation != null) {
                presentation.updateTotal(fromHtml(Utils.formatWeight(total)));
                presentation.updateTitle(fromHtml("Lines: <strong>" + resultItems.size() + "</strong> "));
                presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
            }

            //********** RecyclerView Adapter
            RecyclerSlipLinesAdapter adapter = new RecyclerSlipLinesAdapter(curActivity, resultItems, true, DOCDB);
            // A new adapter is built on every refresh from the same resultItems list, so the
            // positions given to the listeners below match the list they read.
            listDoc.setAdapter(adapter);
            //********* BUTTON CLICKS
            adapter.setOnDeleteClickListner((v, position) -> {
                // Delete removes one unit at a time through deleteItem. Rows with an empty
                // StockCode are ignored.
                try {
                    ORDPickSlipDet line = resultItems.get(position);
                    if (line != null) {
                        if (!line.StockCode.isEmpty()) {
                            deleteItem(line);
                        }
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            //********* RECORD CLICK
            adapter.setOnEditClickListner(new RecyclerSlipLinesAdapter.EditClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    ORDPickSlipDet line = resultItems.get(position);
                    if (line != null) {
                        // Rows of StockType H and rows without a StockCode are not editable. When
                        // VALIDATE_BARCODE is on, a tap only shows an error asking for a scan.
                        // Otherwise kit rows (K) open PickKitsActivity and all other rows open
                        // EditItem.
                        if (!line.StockCode.isEmpty() && !line.StockType.equalsIgnoreCase("H")) {
                            if (!VALIDATE_BARCODE) {
                                if (line.StockType.equalsIgnoreCase("K")) {
                                    Intent intent = new Intent(curActivity, PickKitsActivity.class);
                                    intent.putExtra("LINE", line);
                                    intent.putExtra("HEADER", curHEADER);
                                    launchActivity.launch(intent);
                                    return;
                                }
                                EditItem(line);
                            } else {
                                // Closing the error puts focus back in the code field, ready for
                                // the scan it asks for.
                                dlg.ErrorDialog("Scan Item Barcode!", new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onClose() {
                                        edtStockcode.requestFocus();
                                        edtStockcode.selectAll();
                                    }
                                });
                            }
                        }
                    }
                }

                // Inline quantity from the row. It is accepted when AlreadyPicked plus the new
                // quantity does not exceed OrdQty, then saved through ValidateTrolleyStock.
                // Example: with OrdQty 10 and AlreadyPicked 4, a quantity of 6 is accepted, while
                // 7 is rejected with 6 reported as needed.
                @Override
                public void onUpdateClick(View v, int position, float newQuantity) {
                    ORDPickSlipDet line = resultItems.get(position);
                    // The float is read back through its text, so 0.1 stays 0.1 and not 0.100000001.
                    double newQty = Double.parseDouble(String.valueOf(newQuantity));
                    if (line != null) {
                        if (!line.StockCode.isEmpty() && !line.StockType.equalsIgnoreCase("H")) {
                            // Only the order limit is checked here. Stock on hand is checked later
                            // in ValidateTrolleyStock, when that check is enabled.
                            if ((line.OrdQty - (line.AlreadyPicked + newQty)) >= 0) {
                                line.PickQty = newQty;
                                ValidateTrolleyStock(line);
                            } else {
                                dlg.ErrorDialog("Sorry, Only <b>" + Utils.formatDecimal((line.OrdQty - line.AlreadyPicked), 4) + "</b> Needed", new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onError(Throwable e) {
                                        edtStockcode.requestFocus();
                                    }

                                    @Override
                                    public void onClose() {
                                        edtStockcode.requestFocus();
                                    }
                                });
                            }
                        }
                    }
                }
            });

            // Shows the empty view when there are no lines, and returns focus to the stock code
            // field.
            ShowRecords(!resultItems.isEmpty());
            edtStockcode.findFocus();

        } catch (Exception ex) {
            ex.fillInStackTrace();
            // A failure is reported to the caller as Status 1 with the friendly message.
            Intent intent = new Intent();
            intent.putExtra("Status", "1");
            intent.putExtra("MSG", friendly(ex));
            setResult(Activity.RESULT_OK, intent);
            curActivity.finish();
        }
    }

    /**
     * Quantity dialog for one slip line. It shows the description, bin location and a pickable
     * figure, and lets the user change the quantity and bin location; on OK it saves through
     * ValidateTrolleyStock. The title shows LinkCode when it is set, otherwise StockCode.
     */
    protected void EditItem(final ORDPickSlipDet line) {
        try {
            if (line != null) {
                // Any open stock browser is closed first, so the two dialogs do not stack.
                if (dialog_browser != null) dialog_browser.dismiss();
                edtStockcode.setText("");
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_qty_pick);
                String msg = "";
                String stockCode = line.StockCode;
                if (line.LinkCode != null) {
                    if (!line.LinkCode.isEmpty()) stockCode = line.LinkCode;
                }

                msg += "<b>" + TextUtils.htmlEncode(line.Description1) + "</b><br>";

                TextView txtMsg = dialog.findViewById(R.id.title);
                TextInputEditText edtQty = dialog.findViewById(R.id.txtQty);
                TextInputEditText txtBinLocation = dialog.findViewById(R.id.txtBinLocation);
                TextView txtAvailable = dialog.findViewById(R.id.message);

                ImageButton btnQtyAdd = dialog.findViewById(R.id.btnQtyAdd);
                ImageButton btnQtyMinus = dialog.findViewById(R.id.btnQtyMinus);

                //check max remaining
                double RemainingOrdQty = line.OrdQty - line.AlreadyPicked;
                // Available stock is the warehouse Onhand divided by the line's Unit. When there
                // is no balance row, or the lookup fails, it stays 0.
                double availableQty = 0;
                try {
                    STKBalance stockBalance = STKDB.getSTKBalance(line.CO, line.BRANCH, line.StockCode, curHEADER.WH);
                    if (stockBalance != null) {
                        availableQty = stockBalance.Onhand / line.Unit;
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
                // Pickable is the smaller of what remains on the order and what is available.
                // Example: OrdQty 10, AlreadyPicked 4, Onhand 24 and Unit 12 give a remaining 6
                // and an available 2, so Pickable is 2. The OK button below only enforces the
                // remaining quantity, not this figure.
                double gqty = Math.min(RemainingOrdQty, availableQty);

                if (line.PickBinLoc != null) {
                    if (!line.PickBinLoc.isEmpty()) {
                        msg += "<br>Bin Location:<b>" + line.PickBinLoc + "</b><br>";
                    }
                }

                // The pickable figure is shown at four decimals, in blue.
                msg += "<h4>Pickable <b><font color='#0000ff'>**" + Utils.formatDecimal(gqty, 4) + "**</font></b></h4>";

                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(view -> dialog.dismiss());
                txtAvailable.setText(fromHtml(msg));

                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtQty, InputMethodManager.SHOW_IMPLICIT);
                Button btnAction = dialog.findViewById(R.id.button);
                Button btnSerials = dialog.findViewById(R.id.btnSerials);

                // The field starts from the current PickQty at four decimals and is fully selected
                // on focus, so typing replaces it.
                edtQty.setText(String.valueOf(Utils.formatDecimal(line.PickQty, 4)));
                edtQty.setSelectAllOnFocus(true);
                edtQty.setOnClickListener(view -> {
                    try {
                        // Tapping opens the number keyboard seeded with the current value. A
                        // negative result is replaced by 0, and a keyboard error is shown as a
                        // toast.
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtQty.getHint()).toString(), false, Utils.String2Double(Objects.requireNonNull(edtQty.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {
                                String status = Utils.Number_Map_String(response, 0);
                                String msg = Utils.Number_Map_String(response, 1);
                                String results = Utils.Number_Map_String(response, 2);

                                if (status.equalsIgnoreCase("0")) {
                                    Float Qty = Utils.String2Float(results);
                                    if (Qty >= 0) {
                                        edtQty.setText(results);
                                    } else {
                                        edtQty.setText("0");
                                    }
                                } else {
                                    Toast.makeText(curActivity, msg, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                Toast.makeText(curActivity, friendly(e), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception ex) {
                        Toast.makeText(curActivity, friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });

                // Serial capture is offered only for serial-tracked lines.
                if (line.SerialTrack.equalsIgnoreCase("Y")) btnSerials.setVisibility(View.VISIBLE);
                else btnSerials.setVisibility(View.GONE);

                txtBinLocation.setOnClickListener(v1 -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, txtBinLocation, false, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {
                                String status = Number_Map_String(response, 0);
                                String msg = Number_Map_String(response, 1);
                                String results = Number_Map_String(response, 2);
                                if (status.equalsIgnoreCase("0")) {
                                    txtBinLocation.setText(results);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {

                            }
                        });
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                });
                // The bin location starts from the line and is written back to PickBinLoc on OK,
                // so it is saved with the quantity.
                txtBinLocation.setText(line.PickBinLoc);
                txtAvailable.setText(fromHtml(msg));
                txtBinLocation.requestFocus();
                edtQty.selectAll();
                btnAction.setOnClickListener(view -> {
                    try {
                        // The text is parsed as double.
                        double newQty = Utils.String2Double(Objects.requireNonNull(edtQty.getText()).toString());
                        // The bin location is copied onto the line before the quantity check, so a
                        // rejected quantity still leaves the new bin location on the in-memory
                        // line.
                        line.PickBinLoc = Objects.requireNonNull(txtBinLocation.getText()).toString();
                        // Same rule as the inline editor: AlreadyPicked plus the new quantity may
                        // not exceed OrdQty. Example: with OrdQty 5 and AlreadyPicked 2, a
                        // quantity of 3 is accepted and 3.5 is rejected. On rejection the dialog
                        // stays open.
                        if ((line.OrdQty - (line.AlreadyPicked + newQty)) >= 0) {
                            line.PickQty = newQty;
                            ValidateTrolleyStock(line);
                            dialog.dismiss();
                        } else
                            dlg.ErrorDialog("Sorry, Only <b>" + Utils.formatDecimal((line.OrdQty - line.AlreadyPicked), 4) + "</b> Needed");
                    } catch (Exception e) {
                        // A parse or save error shows the message and closes the dialog.
                        dlg.ErrorDialog(friendly(e));
                        dialog.dismiss();
                    }
                });

                // Serial capture opens PickSerialsActivity for this line, and its result comes
                // back through launchActivity.
                btnSerials.setOnClickListener(view -> {
                    try {
                        Intent intent = new Intent(curActivity, PickSerialsActivity.class);
                        intent.putExtra("LINE", line);
                        launchActivity.launch(intent);
                    } catch (Exception e) {
                        dlg.ErrorDialog(friendly(e));
                        dialog.dismiss();
                    }
                });

                // The keyboard's Done action behaves like the OK button.
                edtQty.setOnEditorActionListener((TextView v, int actionId, KeyEvent keyEvent) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        btnAction.performClick();
                        return true;
                    }
                    return false;
                });

                //On Button Qtys
                btnQtyAdd.setOnClickListener(v -> {
                    // The plus and minus buttons step by one through a float, so the text becomes,
                    // for example, 3.0. Minus never goes below zero: from 0.5 the result -0.5 is
                    // dropped and the text stays as it was.
                    try {
                        Float qty = Utils.String2Float(Objects.requireNonNull(edtQty.getText()).toString()) + 1;
                        edtQty.setText(String.valueOf(qty));
                    } catch (Exception e) {
                        Toast.makeText(curActivity, friendly(e), Toast.LENGTH_LONG).show();
                        e.fillInStackTrace();
                    }
                });

                btnQtyMinus.setOnClickListener(v -> {
                    try {
                        float qty = Utils.String2Float(Objects.requireNonNull(edtQty.getText()).toString()) - 1;
                        if (qty >= 0) edtQty.setText(String.valueOf(qty));
                    } catch (Exception e) {
                        Toast.makeText(curActivity, friendly(e), Toast.LENGTH_LONG).show();
                        e.fillInStackTrace();
                    }
                });

                txtMsg.setText(fromHtml("CODE: " + TextUtils.htmlEncode(stockCode)));
                dialog.show();
            } else {
                dlg.ErrorDialog("Invalid Stock Selected");
            }
        } catch (Exception ex) {
            dlg.ErrorDialog(friendly(ex));
        } finally {
            // Clears the status overlay left by a scan, whichever branch ran.
            dlg.StatusView(false, "");
        }
    }

    /**
     * Lists several matching stock items in a reused dialog. The adapter is given the slip's
     * warehouse, and tapping an entry sends it to Add2Cart, which closes this dialog.
     */
    protected void StockBrowser(List<STKMaster> stkMasters, String searchText) {
        try {
            edtStockcode.setText("");
            // The dialog is created once and then reused; EditItem and Add2Cart dismiss it through
            // this field.
            if (dialog_browser == null) dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);

            dialog_browser.setContentView(R.layout.dialog_list);

            TextView txtMsg = dialog_browser.findViewById(R.id.title);

            ListView lstResults = dialog_browser.findViewById(R.id.lstResults);
            ImageButton btnClose = dialog_browser.findViewById(R.id.btnClose);

            btnClose.setOnClickListener(view -> dialog_browser.dismiss());

            StockItemAdapter2 adapter = new StockItemAdapter2(curActivity, myDB, STKDB, curHEADER.WH, stkMasters, true, true);
            lstResults.setAdapter(adapter);

            //******** RECORD-CLICK
            adapter.setOnBtnClickListener((v, position) -> {
                try {
                    Add2Cart(stkMasters.get(position));
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            //************

            txtMsg.setText(fromHtml("Stocks: <b>" + searchText + "</b>"));
            // The status overlay from ScanRecords is cleared before the list is shown.
            dlg.StatusView(false, "");
            dialog_browser.show();
            edtStockcode.requestFocus();
        } catch (Exception ex) {
            dlg.ErrorDialog(friendly(ex));
            dlg.StatusView(false, "");
            edtStockcode.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The find calls in the load methods need the layout set first. curActivity is assigned
        // early because almost every helper uses it. The session is built before DB_INI because
        // DB_INI reads APP_ID and APP_MODULE from it. The database handles and docUtil are created
        // before loadMain_Controls, because its SetupPage call uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_terminal);
        try {
            Binding();
            iniSunmiScanner();
            curActivity = PickTerminalActivity.this;
            //0. UTILS
            thirdPartyUtil = new ThirdPartyUtil(curActivity);
            //1. Get Session & Initialize...
            session = new LOCAL_SESSION(PickTerminalActivity.this);
            //2. DB_INI();
            DB_INI();
            //3. Initialize Global Handlers for DB And Print Utils
            myDB = hubDB.getInstance(curActivity);
            // The database handles come from getInstance calls and are shared by every background
            // task in this screen.
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            docUtil = new DocumentUtil();
            myPrinter = new MyPrinter(curActivity);
            //4. Check Secondary Display Settings
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            // System setting 904 equal to Y enables the secondary customer screen before the
            // display is set up.
            SetupSecondaryDisplay();
            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            // A failure here leaves the screen open, with an error dialog and whatever controls
            // had been bound.
            dlg.ErrorDialog(friendly(e));
            e.fillInStackTrace();
        }
    }

    /**
     * The volume keys act as a scan trigger. Both the press and the release are consumed, so the
     * system volume does not change, and the scanner opens on release only.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            int action = event.getAction();
            int keyCode = event.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_UP) {
                        OpenScanner();
                    }
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        } catch (Exception ex) {
            Toast.makeText(curActivity, friendly(ex), Toast.LENGTH_LONG).show();
            // After an error the event still goes to the normal key handling.
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Releases the scanner, closes the hub database, dismisses the customer display, unregisters
     * the display listener and closes the printers. Each try block is separate, so a failure in
     * one does not skip the others. Within the middle block, however, a failing close skips the
     * dismissal and the unregistering after it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (thirdPartyUtil != null) thirdPartyUtil.Release();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        try {
            myDB.close();
            if (presentation != null) {
                presentation.dismiss();
            }
            displayManager.unregisterDisplayListener(displayListener);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        try {
            if (myPrinter != null) myPrinter.closeAll();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    // ini
    private void SetupPage() {
        // Loads everything the screen needs on an io thread and reports a status code to onNext on
        // the main thread. Lookups run in this order: profile, parameters, till, slip header,
        // order, VIP member, warehouse, sales rep, debtor, debtor balance. The fields are written
        // on the io thread and first read once onNext runs. Status 0 leads to RefreshMethod; any
        // other code shows the message and then closes with Status 1.
        dlg.StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                // The global profile is initialised once more if needed. Without one the status is
                // X, and the screen closes after the message.
                if (GENESIS.CurrentProfile == null) {
                    GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                }
                if (GENESIS.CurrentProfile == null) {
                    response.put(0, "X");
                    response.put(1, "App Profile NOT FOUND");
                    return response;
                }

                // Parameters are read on every load, so changed branch or company settings take
                // effect whenever the screen opens.
                DEF_CASH_ACCOUNT = Number_Map_String(GENESIS.CO_Param, 76);
                VALIDATE_BARCODE = Utils.Number_Map_String(GENESIS.BR_Param, 187).equalsIgnoreCase("Y");
                CHECK_ONHAND = Number_Map_String(GENESIS.BR_Param, 183).equalsIgnoreCase("Y");

                //1. Check empty
                if (curPOSTill == null)
                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                //2. Document
                dlg.publishStatus("Loading Header...");
                // The slip number from the session is parsed with String2Int. An empty value
                // reports No Open Picking Slip Found.
                if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                    curHEADER = DOCDB.getORDPickSlipHdr(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, String2Int(session.CURRENT_PICKING_SLIP));

                    if (curHEADER != null) {
                        // A header record with slip number 0 is treated as not found.
                        if (curHEADER.PickSlipNo == 0) {
                            response.put(0, "E-0013");
                            response.put(1, "Slip Header[" + session.CURRENT_PICKING_SLIP + "] Record Was Not Found!!");
                            return response;
                        }

                        // The order is found by the slip's TxTp and DocNo. Its VIP number,
                        // warehouse, sales rep and account details drive the lookups and fallbacks
                        // below.
                        ORDER = DOCDB.getORDHeader_DOCNO(curHEADER.CO, curHEADER.BRANCH, curHEADER.TxTp, curHEADER.DocNo);
                        curVIPMember = ACCDB.getVIPMember(curHEADER.CO, ORDER.Vipno);
                        curWH = myDB.getSysWH(curHEADER.CO, curHEADER.BRANCH, curHEADER.WH);
                        // A missing warehouse record is created from the order's WH, with the code
                        // also used as the name. An update trigger is queued only when that save
                        // succeeds. The sales rep and the debtor follow the same pattern.
                        if (curWH == null) {
                            curWH = new SYSWH();
                            curWH.CO = curHEADER.CO;
                            curWH.Branch = curHEADER.BRANCH;
                            curWH.WH = ORDER.WH;
                            curWH.WHNAME = ORDER.WH;

                            if (myDB.updateSysWH(curWH)) {
                                myDB.createAppTrigger(curWH.CO, curWH.Branch, "WH", "UPDATE", "", curWH.WH, "", "", "", "", "");
                            }
                        }

                        curRep = myDB.getSalesRep(curHEADER.CO, curHEADER.BRANCH, ORDER.SalesRep);
                        if (curRep == null) {
                            curRep = new SysSalesRep();
                            curRep.CO = curHEADER.CO;
                            curRep.Branch = curHEADER.BRANCH;
                            curRep.RepCode = ORDER.SalesRep;
                            curRep.RepName = ORDER.SalesRep;
                            if (myDB.updateSalesRep(curRep)) {
                                myDB.createAppTrigger(curRep.CO, curRep.Branch, "SALEREP", "UPDATE", "", curRep.RepCode, "", "", "", "", "");
                            }
                        }

                        // The debtor is looked up by the slip's account and the order's AP. When
                        // none exists, one is built from the order's name, contact, numbers and
                        // delivery address, with status O and fixed flags, in the branch given by
                        // SHARE_BRANCH.SHDEB; it is then saved and queued for upload with its
                        // recID. Its balance is generated next, for the period obtained by
                        // formatting today with APFormat and parsing the result to an int.
                        curDebtor = ACCDB.getDEBMaster(curHEADER.CO, curHEADER.BRANCH, curHEADER.Account, ORDER.AP, "");
                        if (curDebtor == null) {
                            curDebtor = new DEBMaster();
                            curDebtor.CO = GENESIS.CurrentProfile.CO;
                            curDebtor.Branch = GENESIS.SHARE_BRANCH.SHDEB;
                            curDebtor.Account = ORDER.Account;
                            curDebtor.Name = ORDER.Name;
                            curDebtor.TradeName = ORDER.Name;
                            curDebtor.Contact = ORDER.Contact;
                            curDebtor.CellPhone = ORDER.CellPhone;
                            curDebtor.CORegNo = ORDER.RegNo;
                            curDebtor.VATNumber = ORDER.VATNumber;
                            curDebtor.BusAddress1 = ORDER.DeliveryAddress1;
                            curDebtor.BusAddress2 = ORDER.DeliveryAddress2;
                            curDebtor.BusAddress3 = ORDER.DeliveryAddress3;
                            curDebtor.BusAddress4 = ORDER.DeliveryAddress4;
                            curDebtor.Status = "O";
                            curDebtor.VATIndicator = ORDER.VATIndicator;
                            curDebtor.AllowPromo = "Y";
                            curDebtor.DebDeal = "N";
                            curDebtor.BEESInd = "N";
                            curDebtor.PreAuthInd = "N";
                            curDebtor.Salesrep = ORDER.SalesRep;
                            if (ACCDB.updateDEBMaster(curDebtor)) {
                                myDB.createAppTrigger(curDebtor.CO, curDebtor.Branch, "DEBTOR", "UPDATE", "", curDebtor.Account, "", "", "", String.valueOf(curDebtor.recID), "");
                            }
                        }
                        //Get balances
                        curDEBBalance = ACCDB.GenerateDEBBalance(curDebtor.CO, curDebtor.Branch, curDebtor.Account, String2Int(GENESIS.APFormat.format(new Date())));

                        if (ORDER != null) {
                            if (ORDER.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                                try {
                                    SysBranch branch = myDB.getSysBranch(ORDER.CO, ORDER.BRANCH);
                                    String MSG = "[" + session.USERNAME + "] is picking your order items.";
                                    GenChatUtil.PostOrderStatus(branch, ORDER.DocOriginRef, "I", MSG, "", "", "" + curHEADER.PickSlipNo);
                                } catch (Exception e) {
                                    e.fillInStackTrace();
                                }
                            }
                        }

                        response.put(0, "0");
                        response.put(1, "Done");
                    } else {
                        response.put(0, "E-0013");
                        response.put(1, "Slip Header[" + session.CURRENT_PICKING_SLIP + "] Record Was Not Found!!");
                        return response;
                    }
                } else {
                    // When the session holds no slip number at all, the same error code is
                    // reported as for a missing header.
                    response.put(0, "E-0013");
                    response.put(1, "No Open Picking Slip Found!!");
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, friendly(ex));
            }
            return response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            // An empty status only shows the message. Status 0 draws the slip. Any other status
            // shows the message and, when it is closed, returns Status 1 with an empty DEBMASTER
            // and finishes.
            @Override
            public void onNext(SparseArray<String> response) {
                dlg.StatusView(false, "");
                try {
                    String status = Number_Map_String(response, 0);
                    String msg = Number_Map_String(response, 1);
                    if (status.isEmpty()) {
                        dlg.ErrorDialog(msg);
                        return;
                    }

                    if (status.equalsIgnoreCase("0")) {
                        RefreshMethod();
                    } else {
                        dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onClose() {
                                Intent intent = new Intent();
                                intent.putExtra("Status", "1");
                                intent.putExtra("DEBMASTER", new DEBMaster());
                                curActivity.setResult(Activity.RESULT_OK, intent);
                                curActivity.finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(friendly(e));
                }
            }

            @Override
            public void onError(Throwable e) {
                dlg.ErrorDialog(friendly(e));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    // search stockcode
    private void ScanRecords(String Word) {
        // Searches stock masters that match Word on an io thread. One match goes straight to
        // Add2Cart, several open StockBrowser, and none shows a not-found message. Exceptions are
        // rethrown so that they reach onError instead of producing an empty list.
        dlg.StatusView(true, "Please Wait...");
        long START_TIME = System.currentTimeMillis();
        Observable.<List<STKMaster>>fromCallable(() -> {
            List<STKMaster> response = new ArrayList<>();
            try {
                dlg.publishStatus("Searching '" + Word + "'...");
                HashMap<String, String> stockAliases = new HashMap<>();

                // The lookup runs with the codes N, C, X and E, the price code, the session's
                // default warehouse, the slip's warehouse and an empty alias map.
                response = STKDB.searchSTKMasters(new String[]{"N", "C", "X", "E"}, false, true, false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE, session.DEFWH, curHEADER.WH, stockAliases, Word, new String[]{}, 0, 0);
            } catch (Exception ex) {
                ex.fillInStackTrace();
                throw ex;
            }

            return response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<STKMaster>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(List<STKMaster> response) {
                dlg.StatusView(false, "");
                try {
                    // A null list is treated as a lookup failure: the lines are hidden and the
                    // user is asked to refresh.
                    if (response == null) {
                        ShowRecords(false);
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog("Oops, that record could not be found.<br/><br/>Please refresh and try again.");
                        return;
                    }
                    response.size();
                    // Exactly one match is applied without asking.
                    if (response.size() == 1) {
                        STKMaster stkMaster = response.get(0);
                        Add2Cart(stkMaster);
                    } else if (response.size() > 1) {
                        StockBrowser(response, Word);
                        edtStockcode.requestFocus();
                    } else {
                        edtStockcode.setText("");
                        dlg.ErrorDialog("Sorry, Product[" + Word + "] Not Found!!");
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(friendly(e));
                } finally {
                    edtStockcode.requestFocus();
                }
            }

            // Search errors are shown, and focus returns to the code field when the dialog closes.
            @Override
            public void onError(Throwable e) {
                dlg.StatusView(false, "");
                dlg.ErrorDialog(friendly(e), new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onClose() {
                        edtStockcode.requestFocus();
                    }
                });
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Applies a chosen stock item to the slip. Items on hold (H), archived (X), or equal to the
     * reserved code in branch parameter 107 while parameter 101 is Y are refused. An accepted item
     * that is a slip line opens a quantity editor, one that is a kit component opens
     * PickKitsActivity, and anything else is reported as not on the slip.
     */
    private void Add2Cart(STKMaster SelectedItem) {
        // The stock browser is closed first, because this method is also its tap handler.
        if (dialog_browser != null) dialog_browser.dismiss();
        if (SelectedItem != null && !SelectedItem.STOCKCODE.isEmpty()) {
            boolean Status = true;
            // These checks do not return early, so an item that breaks more than one rule shows
            // more than one dialog.
            if (SelectedItem.STATUS.equalsIgnoreCase("H")) {
                edtStockcode.setText("");
                dlg.ErrorDialog("The Stock Item[" + SelectedItem.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                Status = false;
            }
            if (SelectedItem.STATUS.equalsIgnoreCase("X")) {
                edtStockcode.setText("");
                dlg.ErrorDialog("The Stock Item[" + SelectedItem.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                Status = false;
            }
            // The reserved code check only applies when branch parameter 101 is Y, and the
            // comparison ignores case.
            if (Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")) {
                if (Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(SelectedItem.STOCKCODE)) {
                    edtStockcode.setText("");
                    dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                    Status = false;
                }
            }

            if (Status) {
                // The slip line is matched by the header's keys plus the item's STOCKCODE and
                // LINKCODE, and the header fields are copied onto it before use.
                ORDPickSlipDet newRecord = DOCDB.getORDPickSlipDet(curHEADER.CO, curHEADER.BRANCH, curHEADER.PickSlipNo, curHEADER.TxTp, curHEADER.DocNo, SelectedItem.STOCKCODE, SelectedItem.LINKCODE);
                if (newRecord != null) {
                    newRecord.CO = curHEADER.CO;
                    newRecord.BRANCH = curHEADER.BRANCH;
                    newRecord.Account = curHEADER.Account;
                    newRecord.DocNo = curHEADER.DocNo;
                    newRecord.TxTp = curHEADER.TxTp;

                    double currentQuantity = newRecord.PickQty;
                    // The row is located in resultItems with indexOf and scrolled into view, so
                    // that the layout listener below can find its view holder.
                    final int rowIndex = resultItems.indexOf(newRecord);
                    listDoc.scrollToPosition(rowIndex);
                    edtStockcode.setText("");
                    if (!VALIDATE_BARCODE) {
                        //check max remaining
                        double RemainingOrdQty = newRecord.OrdQty - newRecord.AlreadyPicked;
                        double availableQty = 0;
                        try {
                            STKBalance stockBalance = STKDB.getSTKBalance(newRecord.CO, newRecord.BRANCH, newRecord.StockCode, curHEADER.WH);
                            if (stockBalance != null) {
                                availableQty = stockBalance.Onhand / newRecord.Unit;
                            }
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                        }
                        // MaxQty is the smaller of the remaining and the available quantity, as in
                        // EditItem. Example: remaining 3, Onhand 10 and Unit 4 give an available
                        // 2.5 and a MaxQty of 2.5, so the row's input opens. With MaxQty 0.5 the
                        // test below fails, but MaxQty is not 0, so nothing is shown. With MaxQty
                        // 0, which includes a fully picked line, the not-enough-stock message
                        // appears.
                        double MaxQty = Math.min(RemainingOrdQty, availableQty);

                        if ((MaxQty - 1) >= 0) {
                            // The row's input exists only after the scroll has been laid out, so
                            // the work waits for the next layout pass. The listener removes itself
                            // at once, because otherwise it would fire on every later layout.
                            listDoc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    listDoc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    // The holder is null when the row is still not on screen or
                                    // was not found in the list; then nothing happens.
                                    RecyclerView.ViewHolder viewHolder = listDoc.findViewHolderForAdapterPosition(rowIndex);
                                    if (viewHolder != null) {
                                        TextInputEditText txt_Qty = viewHolder.itemView.findViewById(R.id.txtQtyInput);
                                        if (txt_Qty != null) {
                                            txt_Qty.setEnabled(true);
                                            txt_Qty.performClick();
                                            txt_Qty.selectAll();
                                        }
                                    }
                                }
                            });
                        } else {
                            if (MaxQty == 0) {
                                dlg.ErrorDialog("Sorry, You Don't Have Enough Stock To Pick.");
                            }
                        }
                    } else {
                        // With barcode validation on, a scan of a slip item goes straight to the
                        // quantity dialog.
                        EditItem(newRecord);
                    }
                } else {
                    // The item is not a slip line, so kit components whose code matches the
                    // scanned item are looked up instead.
                    List<ORDPickSlipKitItems> ordPickSlipKitItems = DOCDB.getORDPickSlipKitItems(SelectedItem.CO, SelectedItem.BRANCH, curHEADER.PickSlipNo, SelectedItem.STOCKCODE, SelectedItem.LINKCODE);
                    if (!ordPickSlipKitItems.isEmpty()) {
                        //Scan item not found in SLIP, but is Kit item
                        for (ORDPickSlipKitItems orderItem : ordPickSlipKitItems) {
                            // The first component that is still short of its OrdQty and whose
                            // parent kit line exists gets one more unit and is saved.
                            // PickKitsActivity then opens with the parent line, the component and
                            // the header. Example: OrdQty 4 with PickQty 3 becomes PickQty 4.
                            double qtyRemaing = orderItem.OrdQty - orderItem.PickQty;
                            if (qtyRemaing > 0) {
                                ORDPickSlipDet ordPickSlipDet = DOCDB.getORDPickSlipDet(curHEADER.CO, curHEADER.BRANCH, curHEADER.PickSlipNo, curHEADER.TxTp, curHEADER.DocNo, orderItem.StockCode, orderItem.LinkCode);
                                if (ordPickSlipDet != null) {
                                    // Only components with an OrdQty of at least 1 are
                                    // incremented; the kit screen opens either way.
                                    if ((orderItem.OrdQty - 1) >= 0) {
                                        // Adds one to the component's PickQty and saves it before
                                        // opening PickKitsActivity.
                                        orderItem.PickQty = orderItem.PickQty + 1;
                                        DOCDB.updateORDPickSlipKitItems_ID(orderItem);
                                    }
                                    // Add DATA for Nested Recycler
                                    Intent intent = new Intent(curActivity, PickKitsActivity.class);
                                    intent.putExtra("LINE", ordPickSlipDet);
                                    intent.putExtra("LINE_KIT", orderItem);
                                    intent.putExtra("HEADER", curHEADER);
                                    launchActivity.launch(intent);
                                    edtStockcode.setText("");
                                    return;
                                }
                            }
                        }
                        //Over Scanning
                        ORDPickSlipKitItems orderItem = ordPickSlipKitItems.get(0);
                        // No component is both short and linked to an existing parent line. The
                        // first component's PickQty is set to 1, not increased, before the kit
                        // screen opens. Example: OrdQty 4 with PickQty 4 becomes PickQty 1.
                        ORDPickSlipDet ordPickSlipDet = DOCDB.getORDPickSlipDet(curHEADER.CO, curHEADER.BRANCH, curHEADER.PickSlipNo, curHEADER.TxTp, curHEADER.DocNo, orderItem.StockCode, orderItem.LinkCode);
                        if (ordPickSlipDet != null) {
                            if ((orderItem.OrdQty - 1) >= 0) {
                                orderItem.PickQty = 1;
                                DOCDB.updateORDPickSlipKitItems_ID(orderItem);
                            }
                            // Add DATA for Nested Recycler
                            Intent intent = new Intent(curActivity, PickKitsActivity.class);
                            intent.putExtra("LINE", ordPickSlipDet);
                            intent.putExtra("LINE_KIT", orderItem);
                            intent.putExtra("HEADER", curHEADER);
                            launchActivity.launch(intent);
                            edtStockcode.setText("");
                            return;
                        }
                    } else {
                        edtStockcode.setText("");
                        dlg.ErrorDialog("Sorry, Product[" + SelectedItem.DESCRIPTION1 + "] Is Not On The Picking Slip!!");
                        edtStockcode.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Saves an edited slip line after an optional stock check, on an io thread. The check runs
     * only when CHECK_ONHAND is set, the line is not of type K, M or S, and till parameter 96 is
     * Y. The line is then written with updateORDPickSlipDet_ID and, for GENCHAT orders, the picked
     * quantity is posted. onNext redraws in both outcomes, so a rejected quantity disappears and
     * the stored one shows again.
     */
    private void ValidateTrolleyStock(final ORDPickSlipDet result) {
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                if (CHECK_ONHAND
                        && !result.StockType.equalsIgnoreCase("K")
                        && !result.StockType.equalsIgnoreCase("M")
                        && !result.StockType.equalsIgnoreCase("S")) {

                    double STK_ONHAND = 0;
                    try {
                        STKBalance bal = STKDB.getSTKBalance(result.CO, result.BRANCH, result.StockCode, curHEADER.WH);
                        if (bal != null) {
                            // On-hand is converted into the line's unit. Example: Onhand 30 with
                            // Unit 12 gives 2.5. PickQty 3 is then rejected with You Can Only Pick
                            // followed by 2.5 at four decimals, and PickQty 2 is saved.
                            STK_ONHAND = bal.Onhand / result.Unit;
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    if (Number_Map_String(GENESIS.USER_TIL_Param, 96).equalsIgnoreCase("Y")) {
                        if (!result.StockType.equalsIgnoreCase("M") && !result.StockType.equalsIgnoreCase("S")) {
                            if (STK_ONHAND < result.PickQty) {
                                response.put(0, "E-0006");
                                response.put(1, "Sorry, You Don't Have Enough Stock To Pick.<br>You Can Only Pick <b>" + Utils.formatDecimal(STK_ONHAND, 4) + "</b>.");
                                return response;
                            }
                        }
                    }
                }

                //Update line
                DOCDB.updateORDPickSlipDet_ID(result);
                //Post Updates to SYSTEM DOCUMENT
                try {
                    // The line is already saved, so a failed post is ignored rather than undoing
                    // the update.
                    if (ORDER.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                        SysBranch branch = myDB.getSysBranch(ORDER.CO, ORDER.BRANCH);
                        GenChatUtil.PostOrderPickingLine(branch, ORDER.DocOriginRef, result.StockCode, result.LinkCode, result.PickQty, "" + curHEADER.PickSlipNo);
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                response.put(0, "0");
                response.put(1, "Done!!");
            } catch (Exception e) {
                e.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, friendly(e));
            }
            return response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> response) {
                dlg.StatusView(false, "");
                try {
                    // Status and message are read directly from keys 0 and 1, which every path of
                    // the callable fills.
                    String status = response.get(0);
                    String msg = response.get(1);

                    // Both outcomes redraw; the error case shows its message first.
                    if (status.equalsIgnoreCase("0")) {
                        RefreshMethod();
                    } else {
                        dlg.ErrorDialog(msg);
                        RefreshMethod();
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(friendly(e));
                }
            }

            @Override
            public void onError(Throwable e) {
                dlg.ErrorDialog(friendly(e));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Removes one unit from a line on an io thread. A PickQty above 1 is reduced by one and saved;
     * otherwise the row is deleted by RECID. Examples: 3 becomes 2 and 1.5 becomes 0.5, while 1 or
     * 0.5 deletes the line. Success redraws, and failure shows the message and refocuses the code
     * field.
     */
    void deleteItem(final ORDPickSlipDet line) {
        try {
            dlg.StatusView(true, "Deleting...");
            Observable.fromCallable(() -> {
                SparseArray<String> response = new SparseArray<>();
                try {
                    if (line.PickQty > 1) {
                        line.PickQty = line.PickQty - 1;
                        DOCDB.updateORDPickSlipDet_ID(line);
                    } else {
                        //delete current line
                        DOCDB.deleteORDPickSlipDet(line.RECID);
                    }
                    response.put(0, "0");
                    response.put(1, "Done");
                } catch (Exception e) {
                    e.fillInStackTrace();
                    response.put(0, "E-0006");
                    response.put(1, friendly(e));
                }
                return response;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(SparseArray<String> response) {
                    dlg.StatusView(false, "");
                    try {
                        String status = Number_Map_String(response, 0);
                        boolean pass = status.equalsIgnoreCase("0");
                        if (pass) {
                            RefreshMethod();
                        } else {
                            String msg = Number_Map_String(response, 1);
                            dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onError(Throwable e) {
                                    edtStockcode.requestFocus();
                                }

                                @Override
                                public void onClose() {
                                    edtStockcode.requestFocus();
                                }
                            });
                        }
                    } catch (Exception e) {
                        dlg.ErrorDialog(friendly(e), new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onError(Throwable e) {
                                edtStockcode.requestFocus();
                            }

                            @Override
                            public void onClose() {
                                edtStockcode.requestFocus();
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable e) {
                    dlg.ErrorDialog(friendly(e), new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onError(Throwable e) {
                            edtStockcode.requestFocus();
                        }

                        @Override
                        public void onClose() {
                            edtStockcode.requestFocus();
                        }
                    });
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (Exception ex) {
            dlg.ErrorDialog(friendly(ex));
        }
    }

    /**
     * Rebuilds the slip lines from the order's detail lines on an io thread and saves them with
     * SaveOrderPicking, after setting the header status to 0. An order line is skipped, with a
     * reason in ERROR_LOG, when its type is not allowed, its stock master is missing or its
     * on-hand is zero or less. Lines that are already fully picked are kept. If no line is kept,
     * the collected reasons are shown. The local CHECK_ONHAND and ORDER hide the fields of the
     * same names.
     */
    private void ImportOrderPicking() {
        dlg.StatusView(true, "Importing...");
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                ORDPickSlipDet_SUM ordLineSum;
                ORDPickSlipDet ordPickSlipDet;
                ORDPickSlipKitItem_SUM ordPickSlipKitItem_sum;
                ORDPickSlipKitItems ordPickSlipKitItems;

                // Shared branch data is reloaded when it is missing; its SHSTK value appears in
                // the error text.
                if (GENESIS.SHARE_BRANCH == null || GENESIS.SHARE_BRANCH.SHSTK == null || GENESIS.SHARE_BRANCH.SHSTK.isEmpty()) {
                    GENESIS.SHARE_BRANCH = myDB.getSysBrShare(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                }

                // Parameter 183 is read afresh here instead of from the field set in SetupPage.
                boolean CHECK_ONHAND = Utils.Number_Map_String(GENESIS.BR_Param, 183).equalsIgnoreCase("Y");

                DOCHeader ORDER = DOCDB.getORDHeader_DOCNO(curHEADER.CO, curHEADER.BRANCH, curHEADER.TxTp, curHEADER.DocNo);
                List<ORDPickSlipDet> itemsToPick = new ArrayList<>();
                List<ORDPickSlipSerials> itemsToPick_Serials = new ArrayList<>();
                List<ORDPickSlipKitItems> itemsToPick_Kit = new ArrayList<>();

                //*********** Get Items *************
                dlg.publishStatus("Getting Items...");
                // When the order has no detail lines, the import stops before touching the slip.
                List<DOCDetails> ordLines = DOCDB.getORDDetails(ORDER.CO, ORDER.BRANCH, ORDER.TXTP, ORDER.DocNo);
                if (ordLines.isEmpty()) {
                    response.put(0, "E-0001");
                    response.put(1, "No Details Found From Selected Order");
                    return response;
                }
                StringBuilder ERROR_LOG = new StringBuilder();
                for (DOCDetails line : ordLines) {
                    dlg.publishStatus("Getting Item[" + line.Description1 + "]...");
                    STKMaster stkMaster;
                    // The code used in messages is LinkCode when present, else StockCode.
                    String stockCode = line.LinkCode;
                    if (stockCode.isEmpty()) stockCode = line.StockCode;

                    // Unless till parameter 98 is Y, lines of type M and S are left out.
                    if (!Utils.Number_Map_String(GENESIS.USER_TIL_Param, 98).equalsIgnoreCase("Y")) {
                        if (line.StockType.equalsIgnoreCase("M") || line.StockType.equalsIgnoreCase("S")) {
                            ERROR_LOG.append("Item[").append(stockCode).append(" - ").append(line.Description1).append("] Is Not Allowed To Be Picked!<br/>");
                            continue;
                        }
                    }

                    // The stock master must exist for the line's StockCode and LinkCode; missing
                    // ones are logged and skipped.
                    stkMaster = STKDB.getSTKMaster(line.CO, line.BRANCH, line.StockCode, line.LinkCode);
                    if (stkMaster == null) {
                        ERROR_LOG.append("Item[").append(stockCode).append(" - ").append(line.Description1).append("] Is Not Found!<br/>");
                        continue;
                    }

                    //Get Item Sum
                    ordLineSum = DOCDB.GetPickSlipDet_SUM(ORDER.CO, ORDER.BRANCH, curHEADER.PickSlipNo, ORDER.TXTP, ORDER.DocNo, line.StockCode, line.LinkCode, line.Quantity);
                    // An existing slip line is reused when found, so a resync updates it rather
                    // than duplicating it. The sum of earlier picks for this order line becomes
                    // AlreadyPicked.
                    ordPickSlipDet = DOCDB.getORDPickSlipDet(ORDER.CO, ORDER.BRANCH, curHEADER.PickSlipNo, ORDER.TXTP, ORDER.DocNo, line.StockCode, line.LinkCode, line.Quantity);

                    if (ordPickSlipDet == null) ordPickSlipDet = new ORDPickSlipDet();
                    ordPickSlipDet.CO = curHEADER.CO;
                    ordPickSlipDet.BRANCH = curHEADER.BRANCH;
                    ordPickSlipDet.Account = curHEADER.Account;
                    ordPickSlipDet.DocNo = curHEADER.DocNo;
                    ordPickSlipDet.TxTp = curHEADER.TxTp;
                    ordPickSlipDet.SerialTrack = line.SerialTrack;
                    ordPickSlipDet.StockType = line.StockType;
                    ordPickSlipDet.StockCode = line.StockCode;
                    ordPickSlipDet.LinkCode = line.LinkCode;
                    ordPickSlipDet.Description1 = line.Description1;
                    ordPickSlipDet.Description2 = line.Description2;
                    ordPickSlipDet.OrdQty = line.Quantity;
                    ordPickSlipDet.Unit = line.Units;
                    try {
                        ordPickSlipDet.PickBinLoc = stkMaster.BINLOCATION;
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    // Without an earlier sum, AlreadyPicked keeps the value of the reused line, or
                    // the default of a new one.
                    if (ordLineSum != null)
                        ordPickSlipDet.AlreadyPicked = ordLineSum.PickQty;

                    // When nothing remains to pick, meaning OrdQty minus AlreadyPicked is zero or
                    // less, the line is kept without a stock check. For a kit, the component rows
                    // are rebuilt, and the parent's PickQty becomes the sum of the components'
                    // existing PickQty.
                    if (!((ordPickSlipDet.OrdQty - ordPickSlipDet.AlreadyPicked) > 0)) {
                        //Nothing left to pick: keep the line and rebuild its kit items
                        if (line.StockType.equalsIgnoreCase("K")) {
                            List<STKKitMaster> listKits = STKDB.searchSTKKitMaster(line.CO, line.BRANCH, line.StockCode, "", 0, 0);
                            double KIT_PICKED = 0;
                            for (STKKitMaster stkKitItem : listKits) {
                                //***** Get previously selected
                                ordPickSlipKitItem_sum = DOCDB.GetPickSlipKitItem_SUM(ORDER.CO, ORDER.BRANCH, curHEADER.PickSlipNo, ORDER.TXTP, ORDER.DocNo, line.StockCode, line.LinkCode, stkKitItem.KITSTOCKCODE, stkKitItem.KITLINKCODE, line.Quantity);

                                ordPickSlipKitItems = DOCDB.getORDPickSlipKitItems(ORDER.CO, ORDER.BRANCH, curHEADER.PickSlipNo, ORDER.TXTP, ORDER.DocNo, line.StockCode, line.LinkCode, stkKitItem.KITSTOCKCODE, stkKitItem.KITLINKCODE);
                                if (ordPickSlipKitItems == null) ordPickSlipKitItems = new ORDPickSlipKitItems();

                                ordPickSlipKitItems.CO = line.CO;
                                ordPickSlipKitItems.BRANCH = line.BRANCH;
                                ordPickSlipKitItems.TxTp = line.TXTP;
                                ordPickSlipKitItems.DocNo = line.DocNo;
                                ordPickSlipKitItems.StockCode = stkKitItem.STOCKCODE;
                                ordPickSlipKitItems.LinkCode = "";
                                ordPickSlipKitItems.KitStockCode = stkKitItem.KITSTOCKCODE;
                                ordPickSlipKitItems.KitLinkCode = stkKitItem.KITLINKCODE;
                                ordPickSlipKitItems.Description1 = stkKitItem.DESCRIPTION1;
                                // Example: a kit line with OrdQty 2 and a component with KITQTY 3
                                // gives the component an OrdQty of 6.
                                ordPickSlipKitItems.OrdQty = ordPickSlipDet.OrdQty * stkKitItem.KITQTY;
                                ordPickSlipKitItems.Unit = stkKitItem.KITUNITS;
                                if (ordPickSlipKitItem_sum != null)
                                    ordPickSlipKitItems.AlreadyPicked = ordPickSlipKitItem_sum.PickQty;

                                KIT_PICKED += ordPickSlipKitItems.PickQty;
                                itemsToPick_Kit.add(ordPickSlipKitItems);
                            }
                            // The parent kit line takes the component total as its PickQty and is
                            // saved at once, before the final save.
                            ordPickSlipDet.PickQty = KIT_PICKED;
                            DOCDB.updateORDPickSlipDet_ID(ordPickSlipDet);
                        }
                        itemsToPick.add(ordPickSlipDet);
                        continue;
                    }

                    // When the on-hand switch is off, and always for types K, M and S, the line is
                    // added with no stock check.
                    if (!CHECK_ONHAND || line.StockType.equalsIgnoreCase("K") || line.StockType.equalsIgnoreCase("M") || line.StockType.equalsIgnoreCase("S")) {
                        itemsToPick.add(ordPickSlipDet);
                        continue;
                    }

                    try {
                        // On-hand from the order line's warehouse, converted to the line's units,
                        // is stored in DEFAULT_ONHAND. If there is no balance row, the value the
                        // stock master already held stays.
                        STKBalance stockBalance = STKDB.getSTKBalance(ordPickSlipDet.CO, ordPickSlipDet.BRANCH, ordPickSlipDet.StockCode, line.Wh);
                        if (stockBalance != null) {
                            //Get Onhand
                            stkMaster.DEFAULT_ONHAND = stockBalance.Onhand / line.Units;
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    // Both branches reject a line whose on-hand is zero or less, since M and S
                    // lines have already left the loop at this point.
                    if (Utils.Number_Map_String(GENESIS.USER_TIL_Param, 96).equalsIgnoreCase("Y")) {
                        if (!line.StockType.equalsIgnoreCase("M") && !line.StockType.equalsIgnoreCase("S")) {
                            //Check stock only if item is a stockable type
                            if (stkMaster.DEFAULT_ONHAND <= 0) {

                                ERROR_LOG.append("Item[").append(stockCode).append(" - ").append(line.Description1).append("] Can Not Be Picked...<b>OnHand</b> Is <b>ZERO</b> or Less.<br/>");
                                ERROR_LOG.append("Branch:<strong>").append(GENESIS.SHARE_BRANCH.SHSTK).append("</strong><br/>Warehouse:<strong>").append(line.Wh).append("</strong>");
                                continue;
                            }
                        }
                    } else {
                        if (stkMaster.DEFAULT_ONHAND <= 0) {
                            ERROR_LOG.append("Item[").append(stockCode).append(" - ").append(line.Description1).append("] Can Not Be Picked...<b>OnHand</b> Is <b>ZERO</b> or Less.<br/>");
                            ERROR_LOG.append("Branch:<strong>").append(GENESIS.SHARE_BRANCH.SHSTK).append("</strong><br/>Warehouse:<strong>").append(line.Wh).append("</strong>");
                            continue;
                        }
                    }

                    //Check if there is nothing left to pick
                    if ((ordPickSlipDet.OrdQty - ordPickSlipDet.AlreadyPicked) <= 0) {
                        ERROR_LOG.append("Item[").append(stockCode).append(" - ").append(line.Description1).append("] Can Not Be Picked...<b>Nothing Left To be Picked</b>.<br/>");
                        continue;
                    }

                    itemsToPick.add(ordPickSlipDet);
                } // end for loop

                // No line can be picked; the message lists the collected reasons when there are
                // any.
                if (itemsToPick.isEmpty()) {
                    response.put(0, "E-0006");
                    response.put(1, "No Stock Found On The Order <b>Needing</b> Picking!<br/><br/>" + (!ERROR_LOG.toString().isEmpty() ? "The Following Are Reasons:<br/>" + ERROR_LOG : ""));
                    return response;
                }
                // Status 0 is set on the header before the save.
                curHEADER.Status = "0";
                dlg.publishStatus("Updating Order...");
                // The rebuild is saved with ON_ACCOUNT true and an empty serials list, together
                // with the rebuilt kit items.
                SparseArray<String> sparseArray = docUtil.SaveOrderPicking(myDB, DOCDB, STKDB, ACCDB, true, true, curPOSTill, curDebtor, curVIPMember, curWH, curRep, curHEADER, itemsToPick, itemsToPick_Serials, itemsToPick_Kit, GENESIS.APP_VERSION, GENESIS.CURRENT_USERCODE, String2Int(session.TILLNO));
                // A failed save is reported with the save's own message after a fixed prefix.
                if (Number_Map_String(sparseArray, 0).equalsIgnoreCase("0")) {
                    response.put(0, "0");
                    response.put(1, "Done");
                    return response;
                }
                response.put(0, "E-0001");
                response.put(1, "Failed To Create Picking Slip!!<br/>" + Number_Map_String(sparseArray, 1));
                return response;
            } catch (Exception ex) {
                ex.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, friendly(ex));
            }
            return response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> response) {
                dlg.StatusView(false, "");
                try {
                    String status = Number_Map_String(response, 0);
                    String msg = Number_Map_String(response, 1);

                    if (status.equalsIgnoreCase("0")) {
                        RefreshMethod();
                    } else {
                        dlg.ErrorDialog(msg);
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(friendly(e));
                }
            }

            @Override
            public void onError(Throwable e) {
                dlg.ErrorDialog(friendly(e));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Final step for a completed slip. When system setting 911 is Y, the user chooses between no
     * print, the slip, or the other options; otherwise PrintOptions opens straight away. Each
     * outcome of these choices, including closing, errors and cancellation, finishes the screen.
     * The only exception is the PDF choice in PrintOptions, which leaves its dialog open.
     */
    void PromptPrint(ORDPickSlipHdr hdr) {
        try {
            if (Number_Map_String(GENESIS.SYSTEM_SETTINGS, 911).equalsIgnoreCase("Y")) {
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_query);
                TextView txtMsg = dialog.findViewById(R.id.title);
                TextView msg = dialog.findViewById(R.id.message);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                // Closing the print question still finishes the screen, because the slip is
                // already saved.
                btnClose.setOnClickListener(view -> {
                    dialog.dismiss();
                    curActivity.finish();
                });

                Button btnYes = dialog.findViewById(R.id.btnYes);
                Button btnNo = dialog.findViewById(R.id.btnNo);
                Button btnMore = dialog.findViewById(R.id.btnMore);

                // No finishes without printing.
                btnNo.setOnClickListener(v -> {
                    dialog.dismiss();
                    curActivity.finish();
                });

                btnYes.setOnClickListener(v -> {
                    try {
                        PrintingSale(hdr, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {
                                String status = Number_Map_String(response, 0);
                                String msg = Number_Map_String(response, 1);

                                // Status 0 finishes at once. Any other status, or an empty one,
                                // first shows the message and finishes when it is closed.
                                if (!status.isEmpty()) {
                                    if (!status.equalsIgnoreCase("0")) {
                                        curActivity.dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onError(Throwable e) {
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onClose() {
                                                curActivity.finish();
                                            }
                                        });
                                    } else {
                                        curActivity.finish();
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                // A null error simply closes the screen.
                                if (e != null) {
                                    curActivity.dlg.ErrorDialog(friendly(e), new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }
                                    });
                                } else {
                                    curActivity.finish();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(curActivity, friendly(e), Toast.LENGTH_LONG).show();
                        curActivity.finish();
                    }
                    dialog.dismiss();
                });

                // Other opens PrintOptions, with the same result handling as the slip button.
                btnMore.setOnClickListener(v -> {
                    try {
                        PrintOptions(hdr, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {
                                String status = Number_Map_String(response, 0);
                                String msg = Number_Map_String(response, 1);

                                if (!status.isEmpty()) {
                                    if (!status.equalsIgnoreCase("0")) {
                                        curActivity.dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onError(Throwable e) {
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onClose() {
                                                curActivity.finish();
                                            }
                                        });
                                    } else {
                                        curActivity.finish();
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                if (e != null) {
                                    curActivity.dlg.ErrorDialog(friendly(e), new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }
                                    });
                                } else {
                                    curActivity.finish();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(curActivity, friendly(e), Toast.LENGTH_LONG).show();
                        curActivity.finish();
                    }
                    dialog.dismiss();
                });

                btnNo.setText(getString(R.string.no));
                btnYes.setText(getString(R.string.slip));
                btnMore.setText(getString(R.string.other));
                //*** PRINTING OPTIONS
                btnMore.setVisibility(View.VISIBLE);
                //***
                btnNo.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.no_print_32), null, null);
                btnYes.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_32), null, null);
                btnMore.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.view_more_30), null, null);
                txtMsg.setText(fromHtml("Receipt"));
                msg.setText(fromHtml("Do you want receipt <strong>Print-Out</strong>?"));

                dialog.show();

            } else {
                PrintOptions(hdr, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String status = Number_Map_String(response, 0);
                        String msg = Number_Map_String(response, 1);

                        if (!status.isEmpty()) {
                            if (!status.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onError(Throwable e) {
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onClose() {
                                        curActivity.finish();
                                    }
                                });
                            } else {
                                curActivity.finish();
                            }
                        } else {
                            curActivity.dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onError(Throwable e) {
                                    curActivity.finish();
                                }

                                @Override
                                public void onClose() {
                                    curActivity.finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        if (e != null) {
                            curActivity.dlg.ErrorDialog(friendly(e), new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onError(Throwable e) {
                                    curActivity.finish();
                                }

                                @Override
                                public void onClose() {
                                    curActivity.finish();
                                }
                            });
                        } else {
                            curActivity.finish();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            curActivity.finish();
        }
    }

    /**
     * Output choices for a pick slip: print the slip, open a PDF, queue an e-mail, or, when system
     * parameter 197 is Y, send through WhatsApp_Document. Closing reports status 0 to the
     * callback. Print, e-mail and message close this dialog and forward their outcome to the
     * callback, while PDF keeps the dialog open and never calls the callback.
     */
    protected void PrintOptions(ORDPickSlipHdr curDocHeader, final ActionListenerCallback callback) {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
            TextView txtMsg = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);

            ImageButton btnClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            // Closing reports status 0, which the callers treat as success before finishing.
            btnClose.setOnClickListener(view -> {
                dialog.dismiss();
                SparseArray<String> response = new SparseArray<>();
                response.put(0, "0");
                callback.onActionComplete(response);
            });

            Button btn1 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btn2 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btn3 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btn4 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);

            // The message button is shown only when system parameter 197 is Y.
            btn4.setVisibility(!Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.GONE : View.VISIBLE);

            btn1.setText(fromHtml("Slip"));
            btn2.setText(fromHtml("PDF"));
            btn3.setText(fromHtml("eMail"));
            btn4.setText(fromHtml("Whatsapp"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.whatsapp_50), null, null);

            // Slip printing reuses PrintingSale and forwards its outcome to the caller's callback.
            btn1.setOnClickListener(v -> {
                //Print MINI Slip
                PrintingSale(curDocHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        callback.onActionComplete(response);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
                dialog.dismiss();
            });

            btn2.setOnClickListener(v -> {
                //Print Document
                curActivity.dlg.StatusView(true, "Generating file...");
                // The PDF is built on an io thread from the branch, the order's debtor and the
                // slip lines. RxJava 3 does not let fromCallable emit null, so an exception or a
                // null file arrives in onError and the user sees Failed to generate file.
                Observable.fromCallable(() -> {
                    try {
                        SysBranch curBranch = myDB.getSysBranch(curDocHeader.CO, curDocHeader.BRANCH);
                        DOCHeader curOrder = DOCDB.getORDHeader_DOCNO(curDocHeader.CO, curDocHeader.BRANCH, curDocHeader.TxTp, curDocHeader.DocNo);
                        DEBMaster curDebtor = ACCDB.getDEBMaster(curDocHeader.CO, curDocHeader.BRANCH, curDocHeader.Account, curOrder.AP, "");
                        List<ORDPickSlipDet> listItems = DOCDB.getORDPickSlipDets(curDocHeader.CO, curDocHeader.BRANCH, curDocHeader.PickSlipNo);
                        return PrintUtil.GeneratePICKSLIP_PDF(curActivity, curBranch, "", curDebtor, curDocHeader, listItems);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    return null;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(File file) {
                        curActivity.dlg.StatusView(false, "");
                        if (file != null) {
                            try {
                                Utils.OpenPDF(curActivity, file);
                            } catch (Exception ex) {
                                dlg.ErrorDialog(friendly(ex));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        curActivity.dlg.StatusView(false, "");
                        dlg.ErrorDialog("Failed to generate file");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            });

            // E-mail and message both close this dialog before opening their own form.
            btn3.setOnClickListener(v -> {
                //eMail
                dialog.dismiss();
                Email_Document(curDocHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        callback.onActionComplete(response);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
            });

            btn4.setOnClickListener(v -> {
                //Whatsapp
                dialog.dismiss();
                WhatsApp_Document(curDocHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        callback.onActionComplete(response);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });

            });
            txtMsg.setText(fromHtml("Print <b>#" + curDocHeader.PickSlipNo + "</b>"));
            dialog.show();
        } catch (Exception e) {
            callback.onActionError(e);
        }
    }

    /**
     * Collects recipient, subject and body, then, on an io thread, regenerates the pick slip PDF
     * and saves a MailTrigger whose PARAM_1 holds the file path. The send itself is left to the
     * work registered with Utils.RegisterMailWork. The fields start from the debtor's Email,
     * Picking # followed by the slip number, and a fixed body.
     */
    private void Email_Document(ORDPickSlipHdr curDocHeader, final ActionListenerCallback callback) {
        try {
            DOCHeader curOrder = DOCDB.getORDHeader_DOCNO(curDocHeader.CO, curDocHeader.BRANCH, curDocHeader.TxTp, curDocHeader.DocNo);
            DEBMaster curDebtor = ACCDB.getDEBMaster(curDocHeader.CO, curDocHeader.BRANCH, curDocHeader.Account, curOrder.AP, "");

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);

            TextView txtMsg = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView dialogMsg = dialog.findViewById(za.co.melsania.genesissystems.R.id.message);
            ImageButton btnClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            NoImeEditText txtTo = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            NoImeEditText txtMsgBody = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            Button btnComplete = dialog.findViewById(za.co.melsania.genesissystems.R.id.button);
            NoImeEditText txtSubject = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtSubject);
            TextInputLayout VW_Subject = dialog.findViewById(za.co.melsania.genesissystems.R.id.vwSubject);

            // Closing reports status X with Cancelled, which PromptPrint shows as an error before
            // finishing.
            btnClose.setOnClickListener(view -> {
                SparseArray<String> response = new SparseArray<>();
                response.put(0, "X");
                response.put(1, "Cancelled");
                callback.onActionComplete(response);
                dialog.dismiss();
            });

            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String status = Number_Map_String(response, 0);
                            String msg = Number_Map_String(response, 1);
                            String results = Number_Map_String(response, 2);
                            if (status.equalsIgnoreCase("0")) {
                                txtTo.setText(results);
                            } else {
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            txtSubject.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String status = Number_Map_String(response, 0);
                            String msg = Number_Map_String(response, 1);
                            String results = Number_Map_String(response, 2);
                            if (status.equalsIgnoreCase("0")) {
                                txtSubject.setText(results);
                            } else {
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            txtMsgBody.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMsgBody, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String status = Number_Map_String(response, 0);
                            String msg = Number_Map_String(response, 1);
                            String results = Number_Map_String(response, 2);
                            if (status.equalsIgnoreCase("0")) {
                                txtMsgBody.setText(results);
                            } else {
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            VW_Subject.setVisibility(View.VISIBLE);
            String msg = "Account: <b>" + curDocHeader.Account + "</b><br>";
            if (!curDocHeader.DocNo.isEmpty()) {
                String color = getColorHex(curActivity, R.color.colorAccentText);
                msg += "Invoice No.: <font color=\'" + color + "\'><b>" + curDocHeader.DocNo + "</b></font><br>";
            }
            dialogMsg.setText(fromHtml(msg));
            dialogMsg.setVisibility(View.VISIBLE);
            // The recipient defaults to the Email of a debtor looked up here, separately from the
            // curDebtor field.
            txtTo.setText(curDebtor.Email);
            txtSubject.setText("Picking #" + curDocHeader.PickSlipNo);
            txtMsgBody.setText("Please find attached document.");

            btnComplete.setOnClickListener(view -> {
                String To = Objects.requireNonNull(txtTo.getText()).toString();
                String MSG_BODY = Objects.requireNonNull(txtMsgBody.getText()).toString();
                String MSG_Subject = Objects.requireNonNull(txtSubject.getText()).toString();
                // All three fields must be non-empty. The first empty one gets an error and the
                // dialog stays open.
                if (To.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                } else if (MSG_Subject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                } else if (MSG_BODY.isEmpty()) {
                    txtMsgBody.setError("Please enter message body");
                } else {
                    curActivity.dlg.StatusView(true, "Generating file(s)...");
                    Observable.fromCallable(() -> {
                        SparseArray<String> response = new SparseArray<>();
                        try {
                            MailTrigger trigger = new MailTrigger();
                            trigger.CO = curDocHeader.CO;
                            trigger.BRANCH = curDocHeader.BRANCH;
                            trigger.TASK_ACTION = "";
                            trigger.TRIES = 0;
                            trigger.TASK = "ORDER";
                            trigger.MAIL_TO = To;
                            trigger.MAIL_BODY = MSG_BODY;
                            trigger.MAIL_SUBJECT = MSG_Subject;
                            trigger.TXTP = "";
                            trigger.DOCNO = String.valueOf(curDocHeader.PickSlipNo);
                            trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                            trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                            trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                            trigger.STATUS = "0";
                            trigger.STOCKCODE = "";
                            trigger.LINKCODE = "";
                            trigger.ACCOUNT = curDocHeader.Account;

                            SysBranch curBranch = myDB.getSysBranch(curDocHeader.CO, curDocHeader.BRANCH);
                            List<ORDPickSlipDet> listItems = DOCDB.getORDPickSlipDets(curDocHeader.CO, curDocHeader.BRANCH, curDocHeader.PickSlipNo);
                            //***********
                            String Name = "PICK_" + curDocHeader.PickSlipNo + ".pdf";
                            // Any existing PDF of the same name is deleted first, so the
                            // attachment reflects the current lines.
                            File fileExist = new File(GENESIS.PDF_DIR, Name);
                            try {
                                if (fileExist.exists())
                                    fileExist.delete();
                            } catch (Exception ex) {
                                ex.fillInStackTrace();
                            }

                            File pdf_file = PrintUtil.GeneratePICKSLIP_PDF(curActivity, curBranch, fileExist.getPath(), curDebtor, curDocHeader, listItems);
                            // Without a file no trigger is saved, and the user is told.
                            if (pdf_file == null) {
                                response.put(0, "X");
                                response.put(1, "Whoops, the file could not be created. Please try again.");
                                return response;
                            }
                            trigger.PARAM_1 = pdf_file.getAbsolutePath();
                            //*****************
                            boolean pass = myDB.updateMailTrigger(trigger);
                            // Status 0 is returned only when updateMailTrigger reports the row
                            // saved.
                            if (pass) {
                                response.put(0, "0");
                                response.put(1, "Mail Trigger Saved");
                            } else {
                                response.put(0, "X");
                                response.put(1, "Failed to create Mail trigger");
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            response.put(0, "X");
                            response.put(1, friendly(e));
                        }

                        return response;
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> response) {
                            curActivity.dlg.StatusView(false, "");
                            try {
                                // Mail work is registered whatever status the callable returned;
                                // the callback then receives that status.
                                Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                callback.onActionComplete(response);
                            } catch (Exception ex) {
                                callback.onActionError(ex);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            callback.onActionError(e);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    // The dialog closes as soon as the work starts, without waiting for the
                    // result.
                    dialog.dismiss();
                }
            });

            txtMsg.setText(fromHtml("eMail <b>#" + curDocHeader.PickSlipNo + "</b>"));
            dialog.show();

        } catch (Exception ex) {
            ex.fillInStackTrace();
            callback.onActionError(ex);
        }
    }

    /**
     * Sends the pick slip PDF as a message to a phone number through GenChatUtil.SendPrepaidPDF,
     * after checking the prepaid account. The number starts from the debtor's CellPhone. Unlike
     * the e-mail form, nothing is validated before sending.
     */
    private void WhatsApp_Document(ORDPickSlipHdr curDocHeader, final ActionListenerCallback callback) {
        try {
            DOCHeader curOrder = DOCDB.getORDHeader_DOCNO(curDocHeader.CO, curDocHeader.BRANCH, curDocHeader.TxTp, curDocHeader.DocNo);
            DEBMaster curDebtor = ACCDB.getDEBMaster(curDocHeader.CO, curDocHeader.BRANCH, curDocHeader.Account, curOrder.AP, "");

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);

            TextView txtMsg = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView dialogMsg = dialog.findViewById(za.co.melsania.genesissystems.R.id.message);

            ImageButton btnClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(view -> {
                SparseArray<String> response = new SparseArray<>();
                response.put(0, "X");
                response.put(1, "Cancelled");
                callback.onActionComplete(response);
                dialog.dismiss();
            });

            NoImeEditText txtTo = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String status = Number_Map_String(response, 0);
                            String msg = Number_Map_String(response, 1);
                            String results = Number_Map_String(response, 2);
                            if (status.equalsIgnoreCase("0")) {
                                txtTo.setText(results);
                            } else {
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            NoImeEditText txtMsgBody = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMsgBody.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMsgBody, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String status = Number_Map_String(response, 0);
                            String msg = Number_Map_String(response, 1);
                            String results = Number_Map_String(response, 2);
                            if (status.equalsIgnoreCase("0")) {
                                txtMsgBody.setText(results);
                            } else {
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            Button btnComplete = dialog.findViewById(za.co.melsania.genesissystems.R.id.button);

            String msg = "Account: <b>" + curDocHeader.Account + "</b><br>";
            if (!curDocHeader.DocNo.isEmpty()) {
                String color = getColorHex(curActivity, R.color.colorAccentText);
                msg += "Invoice No.: <font color=\'" + color + "\'><b>" + curDocHeader.DocNo + "</b></font><br>";
            }
            dialogMsg.setText(fromHtml(msg));
            dialogMsg.setVisibility(View.VISIBLE);
            txtTo.setText(curDebtor.CellPhone);
            txtMsgBody.setText("Please find attached document.");

            btnComplete.setOnClickListener(view -> {
                String To = Objects.requireNonNull(txtTo.getText()).toString();
                String MSG_BODY = Objects.requireNonNull(txtMsgBody.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");
                Observable.fromCallable(() -> {
                    SparseArray<String> response = new SparseArray<>();
                    try {
                        // Checks run in order: a loaded profile, a prepaid account with a
                        // non-empty ACCOUNT, then enough balance. Each failure gives E-0006 with
                        // its own message.
                        if (GENESIS.CurrentProfile != null) {
                            genChatPrepaid chatPrepaid = GenChatUtil.getAccount();
                            if (chatPrepaid != null) {
                                if (!chatPrepaid.ACCOUNT.isEmpty()) {
                                    // The balance must cover the rate twice over. With CHAT_RATE
                                    // 0.5, BALANCE 1.0 passes (0.5 >= 0.5) and BALANCE 0.9 fails.
                                    if (chatPrepaid.BALANCE - chatPrepaid.CHAT_RATE >= chatPrepaid.CHAT_RATE) {
                                        String SUBJECT = "Picking #" + curDocHeader.PickSlipNo;

                                        //****** Post PDF *********
                                        SysBranch curBranch = myDB.getSysBranch(curDocHeader.CO, curDocHeader.BRANCH);
                                        List<ORDPickSlipDet> listItems = DOCDB.getORDPickSlipDets(curDocHeader.CO, curDocHeader.BRANCH, curDocHeader.PickSlipNo);
                                        //***********
                                        String Name = "PICK_" + curDocHeader.PickSlipNo + ".pdf";
                                        File fileExist = new File(GENESIS.PDF_DIR, Name);
                                        try {
                                            if (fileExist.exists())
                                                fileExist.delete();
                                        } catch (Exception ex) {
                                            ex.fillInStackTrace();
                                        }

                                        // The PDF is regenerated after any old one is deleted, as
                                        // in the e-mail path.
                                        File pdf_file = PrintUtil.GeneratePICKSLIP_PDF(curActivity, curBranch, fileExist.getPath(), curDebtor, curDocHeader, listItems);

                                        // The response from SendPrepaidPDF is passed to the
                                        // callback unchanged.
                                        response = GenChatUtil.SendPrepaidPDF(curBranch.BRName, To, SUBJECT, MSG_BODY, pdf_file);
                                    } else {
                                        response.put(0, "E-0006");
                                        response.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                    }
                                } else {
                                    response.put(0, "E-0006");
                                    response.put(1, "Sorry, genChat Account not found!");
                                }
                            } else {
                                response.put(0, "E-0006");
                                response.put(1, "Sorry, genChat Account not found!");
                            }
                        } else {
                            response.put(0, "E-0006");
                            response.put(1, "Sorry, App is Not Registered!");
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        response.put(0, "E-0006");
                        response.put(1, friendly(e));
                        response.put(2, "");
                    }
                    return response;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> response) {
                        try {
                            curActivity.dlg.StatusView(false, "");
                            callback.onActionComplete(response);
                        } catch (Exception e) {
                            callback.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                // The dialog closes immediately; the outcome arrives later through the callback.
                dialog.dismiss();
            });

            txtMsg.setText(fromHtml("WhatsApp <b>#" + curDocHeader.PickSlipNo + "</b>"));
            dialog.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            callback.onActionError(e);
        }
    }

    /**
     * Builds the slip text on an io thread and, on status 0, hands it to PrintLoop. mySlips is
     * cleared first, so only this slip is printed. When system setting 956 is Y, a small logo is
     * fetched from the server at height 100; if that fails, the slip prints without it. A null
     * header still reports Ready, with mySlips left empty.
     */
    private void PrintingSale(final ORDPickSlipHdr hdr, final ActionListenerCallback callback) {
        curActivity.dlg.StatusView(true, "Printing The Slip...");
        mySlips.clear();
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                if (hdr != null) {
                    Bitmap bmpLogo = null;
                    try {
                        if (Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                            String URL_LOG = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL";
                            URL_LOG += "?h=" + 100;
                            String URL = URL_LOG + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                            bmpLogo = Utils.getBitmapFromURL(URL);
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    // The slip text combines the branch, the order header, the slip header and the
                    // slip lines, all read fresh from the databases.
                    SysBranch branch = myDB.getSysBranch(hdr.CO, hdr.BRANCH);
                    DOCHeader ordHeader = DOCDB.getORDHeader_DOCNO(hdr.CO, hdr.BRANCH, hdr.TxTp, hdr.DocNo);
                    List<ORDPickSlipDet> listItems = DOCDB.getORDPickSlipDets(hdr.CO, hdr.BRANCH, hdr.PickSlipNo);
                    StringBuilder mySlip;
                    mySlip = PrintUtil.PICKING_Slip(bmpLogo, "N", branch, ordHeader, hdr, listItems);

                    // The key PICK_ followed by the slip number and _0 becomes the job id in
                    // PrintLoop.
                    mySlips.put("PICK_" + hdr.PickSlipNo + "_0", mySlip);
                }
                response.put(0, "0");
                response.put(1, "Ready");
            } catch (Exception e) {
                e.fillInStackTrace();
                // Failures while building the slip report E-PRINT, which callers show as an error.
                response.put(0, "E-PRINT");
                response.put(1, "Exception: " + e.getMessage());
            }
            return response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> response) {
                curActivity.dlg.StatusView(false, "");
                try {
                    String status = Number_Map_String(response, 0);
                    // Status 0 goes on to the actual printing; any other status is returned to the
                    // caller unchanged.
                    if (status.equalsIgnoreCase("0")) {
                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {
                                callback.onActionComplete(response);
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                callback.onActionError(e);
                            }
                        });
                    } else {
                        callback.onActionComplete(response);
                    }
                } catch (Exception e) {
                    callback.onActionError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Turns every entry of mySlips into a print job for the slip printer and runs them with
     * PrintUtil.PrintJobs on an io thread, forwarding the response to the callback. The printer
     * helper is created here if none exists yet.
     */
    private void PrintLoop(ActionListenerCallback callback) {
        Observable.fromCallable(() -> {
            if (myPrinter == null) myPrinter = new MyPrinter(curActivity);
            List<MyPrintJob> myPrintJobs = new ArrayList<>();
            MyPrintJob myPrintJob;

            for (Map.Entry<String, StringBuilder> entry : mySlips.entrySet()) {//Get All Possible Print-Slip
                myPrintJob = new MyPrintJob();
                myPrintJob.JOB_ID = entry.getKey();
                myPrintJob.PRINT_BODY = entry.getValue().toString();
                // Each job goes to the device code of the printer helper's SLIP_PRINTER.
                myPrintJob.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;

                myPrintJobs.add(myPrintJob);
            }
            // The response of PrintJobs is what the caller of PrintingSale finally receives.
            return PrintUtil.PrintJobs(curActivity, myDB, myPrintJobs);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> response) {
                try {
                    callback.onActionComplete(response);
                } catch (Exception e) {
                    callback.onActionError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
