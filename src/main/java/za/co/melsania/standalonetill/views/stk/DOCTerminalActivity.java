/*
 * Runs a till screen that captures stock adjustment lines against one held stock document, then
 * completes, saves and sends it. onCreate opens the databases and wires the controls. SetupPage
 * loads the header named by the session's LOCAL_TXTP and LOCAL_DOCNO, and RefreshMethod rebuilds
 * the line list and totals from the document database. A scanned, typed or picked code goes
 * through ScanRecords, StockBrowser or the picker result to EditItem, whose quantity dialog hands
 * the line to ValidateTrolleyStock, which prices it with CalculateLineTotal, stores it and
 * refreshes. DocDone saves the document and clears the held-document keys, and PromptPrint then
 * offers slip, PDF, e-mail or WhatsApp output before the screen finishes. Most background work
 * runs on the RxJava io scheduler and returns a SparseArray with a status at key 0 ("0" for
 * success) and a message at key 1, which is handled on the main thread.
 */
package za.co.melsania.standalonetill.views.stk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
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
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import za.co.melsania.standalonetill.views.widgets.RecyclerTrolleyStockDetAdapter;
import za.co.melsania.standalonetill.views.widgets.StockItemAdapter2;

public class DOCTerminalActivity extends GlobalTerminal {
    /**
     * Holds the lines of the held document. ShowRecords swaps it with the empty view when the
     * document has no lines, and RefreshMethod gives it a new adapter on every reload.
     */
    private RecyclerView listDoc;
    /**
     * Set from system setting 900 in SetupPage, where "Y" turns it on. It is passed to each
     * RecyclerTrolleyStockDetAdapter that RefreshMethod creates, so a change only shows after the
     * next refresh.
     */
    private boolean ForceLineInput = false;
    private final boolean ForceValidateInputs = false;
    /**
     * Holds the last code taken from the Enter key, the on-screen keyboard, the scan listener or
     * OpenScanner. ScanRecords searches for it, except that from the Enter key and the keyboard a
     * lone "?" or "." opens the stock picker instead.
     */
    private String query = "";
    /**
     * Header of the held document. It stays null until SetupPage's background load finds it. The
     * scanning, editing, saving and refresh code reads its CO, BRANCH, TxTp, DocNo or FromWH, so
     * these actions assume the load has already succeeded.
     */
    private STKDocHdr curHEADER;
    /**
     * Lines of the held document as last read by RefreshMethod, which is the only place that
     * reassigns this list. Adapter callbacks index it by row position, DocDone sums it and Out
     * checks whether it is empty. Each store or delete therefore ends with a refresh to keep it in
     * step with the database and the list on screen.
     */
    private List<STKDocDet> resultItems = new ArrayList<>();

    /**
     * Binds the header caption and the Done and Back buttons. Done leads to DocDone's
     * confirm-and-save path, and Back leads to Out's suspend-or-cancel dialog.
     */
    void loadHeader_Controls()
    {
        this.txtLogo = findViewById(R.id.txtHeader);
        Button btnDone = findViewById(R.id.btnDone);
        Button btnBack= findViewById(R.id.btnBack);

        btnDone.setOnClickListener(v -> DocDone());
        btnBack.setOnClickListener(v -> Out());
    }

    /**
     * Looks up the empty-state view and its message text. This must run before the first
     * RefreshMethod, because ShowRecords dereferences both views. A lookup failure is swallowed,
     * and a later ShowRecords call would then throw inside RefreshMethod's try block.
     */
    void loadEmpty_Controls()
    {
        try
        {
            this.EmptyView = findViewById(R.id.EmptyForm);
            this.MessageEmpty = findViewById(R.id.txtEmpty);
        }catch(Exception ex)
        {
            ex.fillInStackTrace();
        }
    }

    /**
     * Shows the line list when isShow is true and the "No Record Found" view otherwise. The empty
     * message is reset on every call, so it never keeps text from elsewhere. Focus goes back to
     * the stock code field so the next scan or typed code lands there.
     */
    private void ShowRecords(boolean isShow)
    {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if(isShow)
        {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else
        {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
        edtStockcode.requestFocus();
    }

    /**
     * Binds the list, the totals and the stock code field, and installs handlers for Enter/Search,
     * hardware scans, the scan button and the on-screen keyboard. It ends by starting SetupPage,
     * so the header load begins only after every control that RefreshMethod later touches has been
     * bound.
     */
    void loadMain_Controls()
    {
        FloatingActionButton btnScanner = findViewById(R.id.btnScanner);
        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);
        // txtTotal and txtSubTotal are base-class fields. RefreshMethod fills them with the total
        // and the line and item counts.
        txtTotal= findViewById(R.id.txtTotal);
        txtSubTotal= findViewById(R.id.txtSubTotal);

        Button btnEdit = findViewById(R.id.btnEdit);

        // A vertical LinearLayoutManager must be set before the adapter assigned in RefreshMethod
        // can lay out any rows.
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        btnEdit.setOnClickListener(v -> DocMenu());

        //region Scanner
        edtStockcode.setOnKeyListener((v, keyCode, event) ->
        {
            // Handle ENTER or SEARCH on key-down only, so the action is not fired twice
            if(event.getAction()== KeyEvent.ACTION_DOWN && (keyCode==KeyEvent.KEYCODE_ENTER || keyCode==KeyEvent.KEYCODE_SEARCH))
            {
                // The typed text is read and the field cleared at once, so the next entry starts
                // from empty. trim drops surrounding whitespace, so a code entered with spaces
                // still matches.
                query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
                edtStockcode.setText("");

                // An empty Enter press starts nothing, but the key is still consumed below.
                if(!query.isEmpty())
                {
                    // A lone "?" or "." opens the stock picker instead of searching. Its result
                    // comes back through launchActivity, whose "0" case turns the chosen STKMaster
                    // into a document line. The picker is given the user code, SELECTABLE true,
                    // the price code and the header's FromWH, so curHEADER must already be loaded.
                    if(query.equalsIgnoreCase("?") || query.equalsIgnoreCase("."))
                    {
                        Intent openSelect = new Intent(curActivity, SelectStockActivity.class);
                        openSelect.putExtra("USERCODE", session.USERCODE);
                        openSelect.putExtra("SELECTABLE", true);
                        openSelect.putExtra("PRICECODE", PRICECODE);
                        openSelect.putExtra("WH", curHEADER.FromWH);
                        launchActivity.launch(openSelect);
                    }else {
                        // The status view is shown here and again inside ScanRecords. It is hidden
                        // in ScanRecords' onNext, so it stays up for the whole search.
                        dlg.StatusView(true, "Scanning <strong>"+query+"</strong>..");
                        ScanRecords(query);
                    }
                }

                // Returning true consumes Enter/Search, so the field gets no line break and no
                // other handler sees the key. Other keys return false and type normally.
                return true;
            }else
            {
                return false;
            }
        });

        // The floating button starts the same scan flow that the volume keys trigger in
        // dispatchKeyEvent.
        btnScanner.setOnClickListener(v -> OpenScanner());
        // Results from the base class's hardware scanner follow the same path as a typed code. The
        // one difference is that "?" and "." are searched for as they are rather than opening the
        // picker.
        setOnScanListener((data, source) ->
        {
            query = data;
            edtStockcode.setText("");
            if(!query.isEmpty())
            {
                dlg.StatusView(true, "Scanning <strong>"+query+"</strong>..");
                ScanRecords(query);
            }
        });

        // Tapping the field opens the app's full on-screen keyboard. Its result array holds a
        // status at key 0, a message at key 1 and the typed text at key 2.
        edtStockcode.setOnClickListener(v ->
        {

            try
            {
                Utils.OpenFullKeyboard(curActivity, edtStockcode, false, new ActionListenerCallback()
                {
                    @Override
                    public void onActionComplete(SparseArray<String> data)
                    {
                        String status = Utils.Number_Map_String(data, 0);
                        String messages = Utils.Number_Map_String(data, 1);
                        String Keys = Utils.Number_Map_String(data, 2);

                        // Only status "0" counts as entered text. Any other status shows the
                        // keyboard's own message in an error dialog.
                        if(status.equalsIgnoreCase("0"))
                        {
                            query = Keys;
                            if(!query.isEmpty())
                            {
                                // The same "?" or "." rule as the Enter key applies here, so
                                // keyboard entry can also open the picker.
                                if(query.equalsIgnoreCase("?") || query.equalsIgnoreCase("."))
                                {
                                    Intent openSelect = new Intent(curActivity, SelectStockActivity.class);
                                    openSelect.putExtra("USERCODE", session.USERCODE);
                                    openSelect.putExtra("SELECTABLE", true);
                                    openSelect.putExtra("PRICECODE", PRICECODE);
                                    openSelect.putExtra("WH", curHEADER.FromWH);
                                    launchActivity.launch(openSelect);
                                }else {

                                    dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                                    ScanRecords(query);
                                }
                                // Here the field is cleared after the code is dispatched, while
                                // the Enter path clears it first. Either way it is empty for the
                                // next entry.
                                edtStockcode.setText("");
                            }

                        }else {
                            dlg.ErrorDialog(messages);
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable) {

                        // Keyboard failures are shown as a long toast whose friendly wording is
                        // built around reading a barcode.
                        String m = UserMessage.friendly(throwable, "read that barcode");
                        Toast.makeText(curActivity, m, Toast.LENGTH_LONG).show();
                    }
                });

            }catch (Exception ex)
            {
                String m = UserMessage.friendly(ex, "read that barcode");
                Toast.makeText(curActivity, m, Toast.LENGTH_LONG).show();
            }
        });
        //endregion

        SetupPage();
    }

    /**
     * Closing asks whether to suspend or cancel the held document. The red unfinished-transaction
     * warning appears only when resultItems has lines, which is one reason the list must be kept
     * current.
     */
    @Override
    public void Out()
    {
        try
        {
            GenesisDialog dlg1 = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg1.setContentView(R.layout.dialog_query);
            TextView title = dlg1.findViewById(R.id.title);
            TextView msg = dlg1.findViewById(R.id.message);
            ImageButton btnClose = dlg1.findViewById(R.id.btnClose);

            btnClose.setOnClickListener(v -> dlg1.dismiss());

            Button btn1 = dlg1.findViewById(R.id.btnYes);
            Button btn2 = dlg1.findViewById(R.id.btnNo);

            // Suspend: leave the held document for later
            btn2.setOnClickListener(v ->
            {
                dlg1.dismiss();
                curActivity.finish();
            });

            // Cancel: clear the held document before closing
            btn1.setOnClickListener(v ->
            {
                try
                {
                    // Blanking LOCAL_DOCNO and LOCAL_TXTP in the preferences named after the app
                    // is what releases the held document. The session is recreated after apply, so
                    // it is built after the blank values are written.
                    SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                    editor.putString("LOCAL_DOCNO", "");
                    editor.putString("LOCAL_TXTP", "");
                    editor.apply();
                    session = new LOCAL_SESSION(curActivity);
                    curActivity.finish();
                }catch (Exception ex)
                {
                    // If clearing fails, the user sees a toast, the screen stays open and the
                    // document stays held.
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "close that window"), Toast.LENGTH_LONG).show();
                }
                dlg1.dismiss();
            });

            // The Yes button is labelled Cancel and the No button Suspend, matching the two
            // handlers above.
            btn2.setText(getString(R.string.suspend));
            btn1.setText(getString(R.string.cancel));

            title.setText(Utils.fromHtml("Closing"));
            if(resultItems.isEmpty())
            {
                msg.setText(Utils.fromHtml("Select Closing Method:"));
            }else
            {
                msg.setText(Utils.fromHtml("<h2><font color='#ff0000'>YOU HAVE UNFINISHED TRANSACTION</font></h2><br/><br/>Select Closing Method:"));
            }

            dlg1.show();
        }catch (Exception ex)
        {
            ex.fillInStackTrace();
        }
    }

    /**
     * Re-runs GENESIS initialisation with the session's app id and module when it reports that a
     * restart is needed, then reloads the local parameters. With no current profile the screen is
     * finished, because SetupPage and the searches read GENESIS.CurrentProfile. It is also reached
     * from the "xx" result of a launched screen.
     */
    void DB_INI()
    {
        if(GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }
        if(GENESIS.CurrentProfile==null)
        {
            curActivity.finish();
        }
    }

    /**
     * Totals the lines onto the header and asks for confirmation. Only on Yes is the header
     * stamped as authorised, saved with its lines, the held-document keys cleared and the print
     * prompt shown. The totals are written before the question, so answering No still leaves them
     * on curHEADER.
     */
    protected void DocDone()
    {
        try
        {
            double TotalIncl = 0,TotalExcl = 0, VAT = 0;


            // Only TotalIncl and TotalVAT are summed, and the excl figure is derived. For example,
            // lines of 115.00 incl with 15.00 VAT and 57.50 incl with 7.50 VAT give TotalIncl
            // 172.50, VAT 22.50 and TotalExcl 150.00. Each total is then rounded to 2 places.
            for(STKDocDet detail : resultItems)
            {
                TotalIncl = TotalIncl + detail.TotalIncl;
                VAT = VAT + detail.TotalVAT;
            }

            TotalExcl = TotalIncl - VAT;
            // DetailLines is the count of rows in resultItems. The e-mail and WhatsApp summaries
            // later show this value.
            curHEADER.DetailLines = resultItems.size();
            curHEADER.TotalIncl = Utils.sg_RoundTo(TotalIncl, 2);
            curHEADER.TotalExcl = Utils.sg_RoundTo(TotalExcl, 2);
            curHEADER.DocVAT = Utils.sg_RoundTo(VAT, 2);

            GenesisDialog dlg1 = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg1.setContentView(R.layout.dialog_query);
            TextView title = dlg1.findViewById(R.id.title);
            TextView msg = dlg1.findViewById(R.id.message);
            ImageButton btnClose = dlg1.findViewById(R.id.btnClose);

            // Closing the confirmation with the X button, like No, saves nothing.
            btnClose.setOnClickListener(v -> dlg1.dismiss());

            Button btn1 = dlg1.findViewById(R.id.btnYes);
            Button btn2 = dlg1.findViewById(R.id.btnNo);

            btn2.setOnClickListener(v -> dlg1.dismiss());

            btn1.setOnClickListener(v ->
            {
                try
                {
                    // Stamps authorisation with the current date and time in the GENESIS formats,
                    // the session user and the device id. Status "C" is the code that the e-mail
                    // and WhatsApp summaries show as AUTHORIZED.
                    curHEADER.AuthDate = GENESIS.dateFormat.format(new Date());
                    curHEADER.Authtime = GENESIS.timeFormat.format(new Date());
                    curHEADER.AuthUser = session.USERCODE;
                    curHEADER.AuthMacID = GENESIS.DEVICE_ID;
                    curHEADER.Status = "C";

                    //region save Document
                    SparseArray<String> response = docUtil.SaveSTKDoc(myDB, DOCDB, STKDB, curHEADER,
                            resultItems, session.USERCODE, Utils.String2Int(session.TILLNO));

                    // SaveSTKDoc gets the hub, document and stock databases, the header, the
                    // lines, the user and the till number as an int. Status "0" means saved. Any
                    // other status shows the message at key 1, and the document stays held.
                    if(Utils.Number_Map_String(response, 0).equalsIgnoreCase("0"))
                    {
                        //region Clear Held Document

                        SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                        // The held keys are cleared only after a successful save, so a failed save
                        // leaves them in place and SetupPage can load the same document again.
                        editor.putString("LOCAL_DOCNO", "");
                        editor.putString("LOCAL_TXTP", "");
                        editor.apply();
                        session = new LOCAL_SESSION(curActivity);
                        //endregion

                        //region Print Prompt
                        PromptPrint(curHEADER);
                        //endregion
                    }else
                    {
                        dlg.ErrorDialog(Utils.Number_Map_String(response, 1));
                    }
                    //endregion
                }catch (Exception ex) {
                    dlg.ErrorDialog(UserMessage.friendly(ex));
                }

                // The confirmation closes whether the save succeeded, failed or threw.
                dlg1.dismiss();

            });

            btn2.setText("[No]");
            btn1.setText("[Yes]");

            title.setText(Utils.fromHtml("Complete"));
            // The wording and labels are set after the handlers, just before the dialog is shown.
            msg.setText(Utils.fromHtml("Are you sure you want to complete transaction?"));

            dlg1.show();
        }catch (Exception ex)
        {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    void OpenScanner()
    {
        // Ensure no earlier scanner callbacks linger before we start another
        thirdPartyUtil.stopScanning();
        // Hop to the main thread before touching views.
        thirdPartyUtil.scanCode(result -> runOnUiThread(() -> {
            // Scanning is stopped once a result arrives. A null or empty code is ignored without a
            // message, and the field is left as it is.
            thirdPartyUtil.stopScanning();
            if (result != null && result.code() != null && !result.code().isEmpty()) {
                query = result.code();
                edtStockcode.setText("");
                dlg.StatusView(true, "Scanning <strong>" + query + "</strong>..");
                ScanRecords(query);
            }
        }));
    }

    /**
     * Rebuilds the screen from the document database: the header caption, a fresh line list for
     * curHEADER, the totals, the lcd text, and a new adapter with its row handlers. The save,
     * delete and picker paths end by calling it. If anything throws, the screen finishes with
     * Status "1" and the friendly message as its result.
     */
    protected void RefreshMethod()
    {
        try
        {
            // The caption shows the document number in bold, and its background is reset to the
            // top-bar colour on each refresh.
            String strHeader = "Document: <strong>#"+ curHEADER.DocNo + "</strong>";
            txtLogo.setText(Utils.fromHtml(strHeader));
            txtLogo.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorBackgroundTop));

            // Lines are matched on company, branch, TxTp and DocNo from the loaded header.
            resultItems = DOCDB.getSTKDocDets(curHEADER.CO, curHEADER.BRANCH, curHEADER.TxTp, curHEADER.DocNo);

            // Despite its name, curTotalIncl adds up each line's TotalExcl, which is why the
            // caption says "Excl.". For example, lines with TotalExcl 50 and 20 and quantities 4
            // and 1.5 show a total of 70 and 5.5 items, as formatted by formatDecimal and
            // formatWeight.
            double curTotalIncl = 0, curQty = 0;
            for(STKDocDet details : resultItems)
            {
                //region TotalExcl
                curTotalIncl = curTotalIncl + details.TotalExcl;
                //endregion

                //region Qty
                curQty = curQty + details.Quantity;
                //endregion

            }

            txtTotal.setText(Utils.fromHtml(Utils.formatDecimal(curTotalIncl) + " Excl."));
            txtSubTotal.setText(Utils.fromHtml("Lines: <strong>"+resultItems.size()+"</strong>"
                    +"  |  Items:  <strong>"+ Utils.formatWeight(curQty)+"</strong> "));

            //region LCD Section
            String[] LCD_TEXT = {"Total:", Utils.formatDecimal(curTotalIncl)};
            // The same total goes to the activity's lcd as two text lines, a label and the amount.
            curActivity.lcd.SetLCDTextLines(LCD_TEXT);
            //endregion

            RecyclerTrolleyStockDetAdapter mAdapter = new RecyclerTrolleyStockDetAdapter(curActivity, resultItems, ForceLineInput, false);
            // A new adapter is built on every refresh, so its handlers index the resultItems list
            // that was just loaded.
            listDoc.setAdapter(mAdapter);

            mAdapter.setOnItemClickListener(new RecyclerTrolleyStockDetAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    STKDocDet trolley = resultItems.get(position);
                    // Lines whose StockType is "H" cannot be opened for editing. Other lines with
                    // a stock code reopen EditItem with ForceInput true.
                    if(trolley != null && !trolley.StockCode.isEmpty())
                    {
                        if(!trolley.StockType.equalsIgnoreCase("H"))
                        {
                            EditItem(trolley, true);
                        }else
                        {
                            dlg.ErrorDialog("Item Cannot be Edited!!");
                        }

                    }

                }

                @Override
                public void onUpdateClick(View view, int position, double DocQty, int new_sequence) {
                    try
                    {
                        //region Update Stock Qty From Recycler
                        STKDocDet trolley = resultItems.get(position);
                        if(trolley != null && !trolley.StockCode.isEmpty())
                        {
                            // A quantity typed into the row replaces CaptureQty and reprices the
                            // line under its existing adjust type. A quantity of zero or less
                            // removes the line instead.
                            if(DocQty > 0)
                            {
                                trolley.CaptureQty = DocQty;

                                //region Re-Validate Trolley
                                ValidateTrolleyStock(trolley);
                                //endregion

                            }else {
                                //region Remove From Trolley
                                DeleteTrolley(trolley, true);
                                //endregion
                            }

                        }
                        //endregion

                    }catch (Exception ex)
                    {
                        ex.fillInStackTrace();
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                    }
                }

                @Override
                public void onDeleteClick(View view, int position) {
                    try
                    {

                        STKDocDet trolley = resultItems.get(position);

                        if(trolley != null && !trolley.StockCode.isEmpty())
                        {
                            // The row's delete control goes through DeleteTrolley, which reloads
                            // the list on success.
                            DeleteTrolley(trolley, false);

                        }
                    }catch (Exception ex)
                    {
                        ex.fillInStackTrace();
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                    }
                }

                @Override
                public void onInfoClick(View view, int position) {
                    try
                    {
                        STKDocDet trolley = resultItems.get(position);
                    }catch (Exception ex)
                    {
                        ex.fillInStackTrace();
                    }
                }

            });

            // An empty document shows the empty view, and ShowRecords also sends focus back to the
            // stock code field.
            ShowRecords(!resultItems.isEmpty());
            edtStockcode.findFocus();
        }catch (Exception ex)
        {
            ex.fillInStackTrace();
            // On failure the screen ends with Status "1" and MSG. These are the same extra keys
            // this class reads back from the screens it launches.
            Intent intentResult = new Intent();
            intentResult.putExtra("Status", "1");
            intentResult.putExtra("MSG", UserMessage.friendly(ex));
            setResult(RESULT_OK, intentResult);
            curActivity.finish();
        }
    }

    /**
     * Opens the quantity and adjust-type dialog for one line. First the stock balance for the
     * header's FromWH warehouse is read on the io thread and stored in Onhand divided by the
     * line's Units. For example, a balance of 24 with Units 6 shows OnHand 4. On Save the dialog
     * writes the quantity, adjust type and header keys into the line and passes it to
     * ValidateTrolleyStock.
     */
    protected void EditItem(STKDocDet stk_temp, boolean ForceInput)
    {

        dlg.StatusView(true, "Loading Item Details...");

        io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
            SparseArray<String> result = new SparseArray<>();
            try {
                // Fetch stock balance
                STKBalance stk_balance = STKDB.getSTKBalance(GENESIS.CurrentProfile.CO,
                        GENESIS.CurrentProfile.BRANCH, stk_temp.StockCode, curHEADER.FromWH);
                // With no balance row, Onhand keeps whatever value the line already had, for
                // example from an earlier edit.
                if (stk_balance != null) {
                    stk_temp.Onhand = stk_balance.Onhand / stk_temp.Units;
                }
                result.put(0, "0");
                result.put(1, "Item details loaded");
            } catch (Exception ex) {
                ex.fillInStackTrace();
                // Errors are caught inside the callable, so a failed balance read arrives in
                // onNext as status E-0006 with the exception text, not in onError.
                result.put(0, "E-0006");
                result.put(1, "Failed to load item details: " + ex.getMessage());
            }
            return result;
        })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) { disposables.add(d); }

                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull SparseArray<String> result) {
                        dlg.StatusView(false, "");

                        try {
                            String status = Utils.Number_Map_String(result, 0);
                            String message = Utils.Number_Map_String(result, 1);

                            // A missing status and a non-zero status are both shown as errors, and
                            // the dialog is never built.
                            if (status.isEmpty()) {
                                dlg.ErrorDialog(message);
                                return;
                            }

                            if (!status.equalsIgnoreCase("0")) {
                                dlg.ErrorDialog(message);
                                return;
                            }

                            // Build and show UI on main thread using Handler
                            new Handler(Looper.getMainLooper()).post(() -> {
                                try {
                                    if (stk_temp == null) {
                                        dlg.ErrorDialog("Invalid Stock Selected");
                                        dlg.StatusView(false, "");
                                        return;
                                    }

                                    final String stockcode = stk_temp.StockCode;
                                    // The title shows LinkCode when the line has one and StockCode
                                    // otherwise. Both the title and Description1 are HTML-escaped
                                    // because they are rendered through fromHtml.
                                    final String cur_code = (stk_temp.LinkCode != null && !stk_temp.LinkCode.isEmpty())
                                            ? stk_temp.LinkCode : stockcode;

                                    StringBuilder Small = new StringBuilder("<b>" + TextUtils.htmlEncode(stk_temp.Description1) + "</b>");
                                    // On-hand is shown in green when above zero and in red at zero
                                    // or below.
                                    if (stk_temp.Onhand > 0) {
                                        Small.append("<br/>OnHand: <font color='")
                                             .append(Utils.getColorHex(curActivity, R.color.colorGreen))
                                             .append("'><b>")
                                             .append(Utils.formatWeight(stk_temp.Onhand))
                                             .append("</b></font>");
                                    } else {
                                        Small.append("<br/>OnHand: <font color='")
                                             .append(Utils.getColorHex(curActivity, R.color.colorRed))
                                             .append("'><b>")
                                             .append(Utils.formatWeight(stk_temp.Onhand))
                                             .append("</b></font>");
                                    }

                                    // A fresh dialog is built on every call, so each line edit
                                    // starts with its own listeners and fields.
                                    GenesisDialog dlg1 = new GenesisDialog(curActivity, Gravity.CENTER);
                                    dlg1.setContentView(R.layout.dialog_qty_adjust);

                                    TextView title = dlg1.findViewById(R.id.title);
                                    final EditText txtQty = dlg1.findViewById(R.id.txtQty);
                                    final Spinner spAdjustType = dlg1.findViewById(R.id.spAdjustType);
                                    ImageButton btn_plus = dlg1.findViewById(R.id.btnQtyAdd);
                                    ImageButton btn_minus = dlg1.findViewById(R.id.btnQtyMinus);
                                    TextView msg = dlg1.findViewById(R.id.message);
                                    TextView msgAdjust = dlg1.findViewById(R.id.msgAdjust);
                                    ImageButton btnClose = dlg1.findViewById(R.id.btnClose);
                                    btnClose.setOnClickListener(v -> dlg1.dismiss());

                                    msg.setText(Utils.fromHtml(Small.toString()));

                                    Button btnSave = dlg1.findViewById(R.id.button);

                                    try {
                                        // The quantity starts at CaptureQty, or at 1 when the line
                                        // has none yet (0 or less). It is fully selected so the
                                        // first digit typed replaces it.
                                        txtQty.setText(Utils.formatWeight(stk_temp.CaptureQty <= 0.0 ? 1 : stk_temp.CaptureQty));
                                        txtQty.setSelectAllOnFocus(true);

                                        // The note under the spinner explains the chosen adjust
                                        // type with a worked example built from the current
                                        // on-hand and the typed quantity. The key is whatever
                                        // StripCode extracts from the selected item. "S", "A" and
                                        // "R" have notes, and any other key leaves a one-line
                                        // empty note.
                                        spAdjustType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                String StrKey = Utils.StripCode(spAdjustType.getSelectedItem().toString());

                                                double curQty = Utils.String2Double(txtQty.getText().toString());

                                                StringBuilder Strmessage = new StringBuilder();

                                                msgAdjust.setLines(1);
                                                switch (StrKey)
                                                {
                                                    // Subtract note: with on-hand 10 and quantity 3 it
                                                    // reads 10 - 3 = 7, and the note takes four lines.
                                                    case "S": //SUB
                                                        msgAdjust.setLines(4);
                                                        Strmessage.append("NOTE: New onhand will be  <b>");
                                                        Strmessage.append("OnHand - ");
                                                        Strmessage.append("Captured QTY</b>.");
                                                        Strmessage.append("<br/><br/>");
                                                        Strmessage.append(" e.g. <b>");
                                                        Strmessage.append(Utils.formatWeight(stk_temp.Onhand));
                                                        Strmessage.append("</b> - <b>");
                                                        Strmessage.append(Utils.formatWeight(curQty));
                                                        Strmessage.append("</b>");
                                                        Strmessage.append(" =  <b>");
                                                        Strmessage.append(Utils.formatWeight(stk_temp.Onhand - curQty));
                                                        Strmessage.append("</b> (will be added to Onhand)");
                                                        break;
                                                    // Add note: with on-hand 10 and quantity 3 it reads
                                                    // 10 + 3 = 13.
                                                    case "A": //ADD
                                                        msgAdjust.setLines(4);
                                                        Strmessage.append("NOTE: New onhand will be  <b>");
                                                        Strmessage.append("OnHand + ");
                                                        Strmessage.append("Captured QTY</b>.");
                                                        Strmessage.append("<br/><br/>");
                                                        Strmessage.append(" e.g. <b>");
                                                        Strmessage.append(Utils.formatWeight(stk_temp.Onhand));
                                                        Strmessage.append("</b> + <b>");
                                                        Strmessage.append(Utils.formatWeight(curQty));
                                                        Strmessage.append("</b>");
                                                        Strmessage.append(" =  <b>");
                                                        Strmessage.append(Utils.formatWeight(stk_temp.Onhand + curQty));
                                                        Strmessage.append("</b> (will be added to Onhand)");
                                                        break;
                                                    // Replace note: the quantity is the target on-hand,
                                                    // and the example shows the step needed to reach it.
                                                    // With on-hand 10 and quantity 3 it reads 10 - 7 =
                                                    // 3. With on-hand 2 and quantity 5 it reads 2 + 3 =
                                                    // 5. When the two are equal it takes the plus form
                                                    // with 0.
                                                    case "R": //REPLACE
                                                        msgAdjust.setLines(6);
                                                        Strmessage.append("NOTE: New onhand will be added with <b>");
                                                        Strmessage.append("QTY");
                                                        Strmessage.append("</b>.");
                                                        Strmessage.append(" If <b>");
                                                        Strmessage.append("OnHand");
                                                        Strmessage.append("</b> is less than <b>");
                                                        Strmessage.append("QTY");
                                                        Strmessage.append("</b>, then ");
                                                        Strmessage.append("<b>");
                                                        Strmessage.append("Captured QTY + OnHand");
                                                        Strmessage.append("</b>");
                                                        Strmessage.append(" will be added to Onhand else ");
                                                        Strmessage.append("<b>");
                                                        Strmessage.append("OnHand - Captured QTY");
                                                        Strmessage.append("</b>");
                                                        Strmessage.append(" will be subtracted from Onhand.");

                                                        if(stk_temp.Onhand > curQty) {
                                                            Strmessage.append("<br/><br/>");
                                                            Strmessage.append(" e.g. <b>");
                                                            Strmessage.append(Utils.formatWeight(stk_temp.Onhand));
                                                            Strmessage.append("</b> - <b>");
                                                            Strmessage.append(Utils.formatWeight(stk_temp.Onhand - curQty));
                                                            Strmessage.append("</b>");
                                                            Strmessage.append(" =  <b>");
                                                            Strmessage.append(Utils.formatWeight(curQty));
                                                            Strmessage.append("</b> (will be added to Onhand)");
                                                        }else
                                                        {
                                                            Strmessage.append("<br/><br/>");
                                                            Strmessage.append(" e.g. <b>");
                                                            Strmessage.append(Utils.formatWeight(stk_temp.Onhand));
                                                            Strmessage.append("</b> + <b>");
                                                            Strmessage.append(Utils.formatWeight(curQty - stk_temp.Onhand));
                                                            Strmessage.append("</b>");
                                                            Strmessage.append(" =  <b>");
                                                            Strmessage.append(Utils.formatWeight(curQty));
                                                            Strmessage.append("</b> (will be added to Onhand)");
                                                        }
                                                        break;

                                                }
                                                // The note is rendered as HTML, which is why the
                                                // figures are wrapped in bold tags.
                                                msgAdjust.setText(Utils.fromHtml(Strmessage.toString()));

                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }

                                        });

                                        // Preselects the spinner from the line's saved AdjustType:
                                        // "A" goes to position 1, "S" to 2, "U" to 3, and anything
                                        // else, including an empty type, to 0. The selection
                                        // listener is attached before this point, so a selection
                                        // event can fill the note.
                                        switch (stk_temp.AdjustType) {
                                            case "S":
                                                spAdjustType.setSelection(2);
                                                break;
                                            case "A":
                                                spAdjustType.setSelection(1);
                                                break;
                                            case "U":
                                                spAdjustType.setSelection(3);
                                                break;
                                            default:
                                                spAdjustType.setSelection(0);
                                        }

                                        // Selecting all again on every focus keeps replace-on-type
                                        // each time the field is revisited.
                                        txtQty.setOnFocusChangeListener((v, hasFocus) -> {
                                            if (hasFocus) {
                                                txtQty.selectAll();
                                            }
                                        });
                                    } catch (Exception ex) {
                                        // If setting up the fields fails, the dialog is never
                                        // shown and the status view is hidden.
                                        dlg.ErrorDialog(UserMessage.friendly(ex));
                                        dlg.StatusView(false, "");
                                        return;
                                    }

                                    // Tapping the quantity opens the numeric keyboard, whose
                                    // result holds a status, a message and the text at keys 0 to
                                    // 2. An accepted value replaces the field, and
                                    // refreshAdjustNote re-runs the spinner listener so the
                                    // example note matches the new quantity.
                                    View.OnClickListener qtyOnClick = v -> {
                                        try {
                                            Utils.OpenNumberKeyboard(curActivity, 18, "Enter Quantity", false, 0, new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> data) {
                                                    String status = Utils.Number_Map_String(data, 0);
                                                    String messages = Utils.Number_Map_String(data, 1);
                                                    String Keys = Utils.Number_Map_String(data, 2);

                                                    if (status.equalsIgnoreCase("0")) {
                                                        txtQty.setText(Keys);
                                                        refreshAdjustNote(spAdjustType);
                                                        String StrKey = Utils.StripCode(spAdjustType.getSelectedItem().toString());
                                                        double curQty = Utils.String2Double(txtQty.getText().toString());
                                                        msgAdjust.setLines(1);
                                                        switch (StrKey) {
                                                            case "S":
                                                                msgAdjust.setLines(4);
                                                                Utils.formatWeight(stk_temp.Onhand);
                                                                Utils.formatWeight(curQty);
                                                                Utils.formatWeight(stk_temp.Onhand - curQty);
                                                                break;
                                                            case "A":
                                                                msgAdjust.setLines(4);
                                                                Utils.formatWeight(stk_temp.Onhand);
                                                                Utils.formatWeight(curQty);
                                                                Utils.formatWeight(stk_temp.Onhand + curQty);
                                                                break;
                                                            case "R":
                                                                msgAdjust.setLines(6);
                                                                if(stk_temp.Onhand > curQty) {
                                                                    Utils.formatWeight(stk_temp.Onhand);
                                                                    Utils.formatWeight(stk_temp.Onhand - curQty);
                                                                    Utils.formatWeight(curQty);
                                                                }else
                                                                {
                                                                    Utils.formatWeight(stk_temp.Onhand);
                                                                    Utils.formatWeight(stk_temp.Onhand + curQty);
                                                                    Utils.formatWeight(curQty);
                                                                }
                                                                break;
                                                        }

                                                    } else {
                                                        // A keyboard status other than "0" leaves the
                                                        // quantity unchanged and shows the keyboard's
                                                        // message.
                                                        dlg.ErrorDialog(messages);
                                                    }
                                                }

                                                @Override
                                                public void onActionError(Throwable throwable) {
                                                    Toast.makeText(curActivity, UserMessage.friendly(throwable), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } catch (Exception ex) {
                                            Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                        }
                                    };

                                    txtQty.setOnClickListener(qtyOnClick);
                                    // Plus adds 1 to the parsed quantity and writes it back by
                                    // concatenating a double, so 1 becomes "2.0". The note is then
                                    // rebuilt for the new figure.
                                    btn_plus.setOnClickListener(v -> {
                                        try {
                                            String StrKey;
                                            double curQty;
                                            double curQty1 = Utils.String2Double(Objects.requireNonNull(txtQty.getText()).toString()) + 1;
                                            txtQty.setText(curQty1 + "");
                                            refreshAdjustNote(spAdjustType);

                                            StrKey = Utils.StripCode(spAdjustType.getSelectedItem().toString());
                                            curQty = Utils.String2Double(txtQty.getText().toString());
                                            msgAdjust.setLines(1);
                                            switch (StrKey) {
                                                case "S":
                                                    msgAdjust.setLines(4);
                                                    Utils.formatWeight(stk_temp.Onhand);
                                                    Utils.formatWeight(curQty);
                                                    Utils.formatWeight(stk_temp.Onhand - curQty);
                                                    break;
                                                case "A":
                                                    msgAdjust.setLines(4);
                                                    Utils.formatWeight(stk_temp.Onhand);
                                                    Utils.formatWeight(curQty);
                                                    Utils.formatWeight(stk_temp.Onhand + curQty);
                                                    break;
                                                case "R":
                                                    msgAdjust.setLines(6);
                                                    if(stk_temp.Onhand > curQty) {
                                                        Utils.formatWeight(stk_temp.Onhand);
                                                        Utils.formatWeight(stk_temp.Onhand - curQty);
                                                        Utils.formatWeight(curQty);
                                                    }else
                                                    {
                                                        Utils.formatWeight(stk_temp.Onhand);
                                                        Utils.formatWeight(stk_temp.Onhand + curQty);
                                                        Utils.formatWeight(curQty);
                                                    }
                                                    break;
                                            }
                                        } catch (Exception ex) {
                                            dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    });
                                    btn_minus.setOnClickListener(v -> {
                                        try {
                                            // Minus subtracts 1 only when the result stays at 0 or
                                            // above. For example, 0.5 would become -0.5, so the
                                            // field is left unchanged.
                                            double curQty1 = Utils.String2Double(Objects.requireNonNull(txtQty.getText()).toString()) - 1;
                                            if(curQty1>=0)
                                            {
                                                txtQty.setText(""+curQty1);
                                                refreshAdjustNote(spAdjustType);
                                                String StrKey = Utils.StripCode(spAdjustType.getSelectedItem().toString());
                                                double curQty = Utils.String2Double(txtQty.getText().toString());
                                                msgAdjust.setLines(1);
                                                switch (StrKey) {
                                                    case "S":
                                                        msgAdjust.setLines(4);
                                                        Utils.formatWeight(stk_temp.Onhand);
                                                        Utils.formatWeight(curQty);
                                                        Utils.formatWeight(stk_temp.Onhand - curQty);
                                                        break;
                                                    case "A":
                                                        msgAdjust.setLines(4);
                                                        Utils.formatWeight(stk_temp.Onhand);
                                                        Utils.formatWeight(curQty);
                                                        Utils.formatWeight(stk_temp.Onhand + curQty);
                                                        break;
                                                    case "R":
                                                        msgAdjust.setLines(6);
                                                        if(stk_temp.Onhand > curQty) {
                                                            Utils.formatWeight(stk_temp.Onhand);
                                                            Utils.formatWeight(stk_temp.Onhand - curQty);
                                                            Utils.formatWeight(curQty);
                                                        }else
                                                        {
                                                            Utils.formatWeight(stk_temp.Onhand);
                                                            Utils.formatWeight(stk_temp.Onhand + curQty);
                                                            Utils.formatWeight(curQty);
                                                        }
                                                        break;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    });

                                    msg.setText(Utils.fromHtml(Small.toString()));

                                    btnSave.setOnClickListener(v -> {
                                        try {
                                            // Save requires a quantity above 0, rounds it to
                                            // qty_decimal places and stores the spinner key as
                                            // both AdjustType and CaptureType. CO, BRANCH, DocNo,
                                            // AP and TranDate are copied from the header, so the
                                            // stored line belongs to the held document.
                                            double curQty = Utils.String2Double(txtQty.getText().toString());
                                            String StrKey = Utils.StripCode(spAdjustType.getSelectedItem().toString());

                                            if (curQty > 0) {
                                                stk_temp.CaptureQty = Utils.sg_RoundTo(curQty, qty_decimal);
                                                stk_temp.AdjustType = StrKey;
                                                stk_temp.CaptureType = StrKey;
                                                stk_temp.CO = curHEADER.CO;
                                                stk_temp.BRANCH = curHEADER.BRANCH;
                                                stk_temp.DocNo = curHEADER.DocNo;
                                                stk_temp.AP = curHEADER.AP;
                                                stk_temp.TranDate = curHEADER.TranDate;

                                                // The status view shown here is hidden by
                                                // ValidateTrolleyStock's onNext once the line is
                                                // priced.
                                                dlg.StatusView(true, "Re-Valuate Trolley");

                                                //region Re-Validate Trolley
                                                ValidateTrolleyStock(stk_temp);
                                                //endregion

                                                dlg1.dismiss();
                                            } else {
                                                // A zero, negative or unreadable quantity marks the
                                                // field with an error and keeps the dialog open.
                                                txtQty.setError("Please Enter Quantity..");
                                            }
                                        } catch (Exception ex) {
                                            dlg.ErrorDialog(UserMessage.friendly(ex));
                                            dlg1.dismiss();
                                        }
                                    });

                                    title.setText(Utils.fromHtml("CODE: " + TextUtils.htmlEncode(cur_code)));

                                    dlg.StatusView(false, "");
                                    // Closing the dialog puts focus back on the stock code field
                                    // for the next scan, and showing it raises the keyboard on the
                                    // quantity field.
                                    dlg1.setOnDismissListener(dialog -> edtStockcode.requestFocus());
                                    dlg1.setOnShowListener(dialog -> Utils.showKeyboardFrom(curActivity, txtQty));
                                    dlg1.show();
                                } catch (Exception ex) {
                                    dlg.ErrorDialog(UserMessage.friendly(ex));
                                    dlg.StatusView(false, "");
                                }
                            });
                        } catch (Exception ex) {
                            dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        // The callable traps its own exceptions into the status map, so this
                        // handler only sees failures outside that block.
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() { }
                });
    }

    /**
     * Lists several search matches in a dialog. The dialog object in dialog_browser is kept
     * between searches and refilled with setContentView each time. Picking a row applies the same
     * hold, archive and airtime checks as a single match, reuses or creates the document line,
     * closes the browser and opens EditItem.
     */
    @SuppressLint("InflateParams")
    protected void StockBrowser(List<STKMaster> tempRecords, final String SearchKey)
    {
        try
        {
            edtStockcode.setText("");

            if(dialog_browser == null)
            {
                dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
            }
            dialog_browser.setContentView(R.layout.dialog_list);

            TextView title = dialog_browser.findViewById(R.id.title);

            ListView lstData = dialog_browser.findViewById(R.id.lstResults);

            ImageButton btnClose = dialog_browser.findViewById(R.id.btnClose);

            btnClose.setOnClickListener(v -> dialog_browser.dismiss());

            // The adapter gets the hub and stock databases and the header's FromWH along with the
            // matches, so each row can be drawn for the document's warehouse.
            StockItemAdapter2 adapter = new StockItemAdapter2(curActivity, myDB, STKDB, curHEADER.FromWH, tempRecords, true, true);
            lstData.setAdapter(adapter);
            adapter.setOnBtnClickListener((itemView, Position) -> {
                try
                {
                    // The clicked position indexes the same tempRecords list the adapter was built
                    // from.
                    STKMaster selectedItem = tempRecords.get(Position);

                    if(selectedItem != null && !selectedItem.STOCKCODE.isEmpty())
                    {
                        // All three checks run one after another, so one item can raise more than
                        // one error dialog. Any failed check keeps the item out of the document.
                        boolean FullySelectable = true;

                        //region Item Active
                        if(selectedItem.STATUS.equalsIgnoreCase("H"))
                        {
                            edtStockcode.setText("");
                            dlg.ErrorDialog("The Stock Item["+ selectedItem.DESCRIPTION1 +"] is on HOLD. Cannot be Sold!!");
                            FullySelectable = false;
                        }

                        if(selectedItem.STATUS.equalsIgnoreCase("X"))
                        {
                            edtStockcode.setText("");
                            dlg.ErrorDialog("The Stock Item["+ selectedItem.DESCRIPTION1 +"] is ARCHIVED. Cannot be Sold!!");
                            FullySelectable = false;
                        }

                        // When branch parameter 101 is "Y", the code held in branch parameter 107
                        // is reserved for airtime sales. The comparison ignores case.
                        if(Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")
                                && Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(selectedItem.STOCKCODE))
                        {
                            edtStockcode.setText("");
                            dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                            FullySelectable = false;
                        }
                        //endregion

                        if(FullySelectable)
                        {
                            STKDocDet trolley = null;

                            //region Existing Document Line
                            if(!selectedItem.SCALEITEM.equalsIgnoreCase("Y"))
                            {
                                // Non-scale items reuse an existing line with the same stock and
                                // link code, so scanning one again edits that line instead of
                                // adding a second. Scale items skip this lookup and always get a
                                // new line from GetDocDetail.
                                trolley = DOCDB.getSTKDocDet(curHEADER.CO, curHEADER.BRANCH, curHEADER.TxTp, curHEADER.DocNo, selectedItem.STOCKCODE, selectedItem.LINKCODE);
                                if(trolley != null)
                                {
                                    @SuppressLint("Range") int recId = trolley.RecID;
                                }
                            }
                            //endregion

                            if(trolley == null)
                            {
                                //region Create Document Line
                                trolley = Utils.GetDocDetail(myDB, selectedItem);
                                //endregion
                            }

                            // The browser closes before the quantity dialog opens on top of the
                            // screen.
                            if (dialog_browser != null && dialog_browser.isShowing()) {
                                dialog_browser.dismiss();
                            }
                            EditItem(trolley, false);
                        }
                    }
                }
                catch (Exception ex)
                {
                    //region Handle Exception
                    ex.fillInStackTrace();
                    //endregion
                }
            });

            String strHeader = "Stocks: <b>"+ SearchKey +"</b>";
            title.setText(Utils.fromHtml(strHeader));

            // The status view started by ScanRecords is hidden once the list is ready.
            dlg.StatusView(false, "");
            dialog_browser.show();
            edtStockcode.requestFocus();
        }catch (Exception ex)
        {
            dlg.ErrorDialog(UserMessage.friendly(ex));
            dlg.StatusView(false, "");
            edtStockcode.requestFocus();
        }
    }

    /**
     * Builds the screen in dependency order. The session comes first so DB_INI can read its app id
     * and module. The database instances, the document util and the printer come next, and the
     * controls last, because loadMain_Controls ends by starting SetupPage, which reads DOCDB. A
     * failure in any step is reported in an error dialog, and the screen stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_docterminal);

        try {
            Binding();
            iniSunmiScanner();

            // curActivity is set before the helpers that receive it and before any handler that
            // uses it as a context.
            curActivity = this;
            thirdPartyUtil = new ThirdPartyUtil(curActivity);
            session = new LOCAL_SESSION(DOCTerminalActivity.this);
            DB_INI();
            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            docUtil = new DocumentUtil();
            myPrinter = new MyPrinter(curActivity);
            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
            ex.fillInStackTrace();
        }
    }

    /**
     * Volume up and down are used as a scan trigger. Both the press and the release are consumed,
     * so the volume never changes, and OpenScanner runs on the release only, giving one scan per
     * press.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys trigger the scanner.
        try {
            final int action = event.getAction();
            final int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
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

    /**
     * Releases the scanner and closes the hub and document databases. Each step has its own try,
     * so a failure in one still lets the next one run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try { if (thirdPartyUtil != null) thirdPartyUtil.Release(); } catch (Exception ex) { ex.fillInStackTrace(); }
        try { if (myDB != null) myDB.close(); } catch (Exception ex) { ex.fillInStackTrace(); }
        try { if (DOCDB != null) DOCDB.close(); } catch (Exception ex) { ex.fillInStackTrace(); }
    }

    /**
     * Loads the configuration and the held header on the io thread, then refreshes or ends the
     * screen on the main thread. The header key is the session's LOCAL_TXTP together with
     * LOCAL_DOCNO parsed as a long.
     */
    private void SetupPage() {
        //region By-Logic
        dlg.StatusView(true, "Loading Stock Document Screen...");
        Observable.fromCallable(() -> {
            SparseArray<String> result = new SparseArray<>();
            try {
                // Decimal places come from company parameters: 41 for selling prices, with 2 when
                // the value is 0 or less, and 40 for cost, with 5 when it is 0 or less. Cost
                // places control rounding of the money totals in CalculateLineTotal.
                sell_decimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
                if (sell_decimal <= 0) sell_decimal = 2;

                cost_decimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
                if (cost_decimal <= 0) cost_decimal = 5;

                // Quantity places come from company parameter 39 and are used as configured, with
                // no fallback.
                qty_decimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));

                ForceLineInput = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 900).equalsIgnoreCase("Y");

                dlg.publishStatus("Loading Header...");
                curHEADER = DOCDB.getSTKDocHdr(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.LOCAL_TXTP, Utils.String2Long(session.LOCAL_DOCNO));

                // A missing header, or one with DocNo 0, gives status E-0013 with a message naming
                // the document number.
                if (curHEADER == null || curHEADER.DocNo == 0) {
                    result.put(0, "E-0013");
                    result.put(1, "Document #" + session.LOCAL_DOCNO + " was not found. It may have been deleted or not yet created.");
                    return result;
                }

                result.put(0, "0");
                result.put(1, "Stock document loaded successfully");
            } catch (Exception ex) {
                ex.fillInStackTrace();
                result.put(0, "E-0006");
                result.put(1, UserMessage.friendly(ex));
            }
            return result;
        })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) { disposables.add(d); }

                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull SparseArray<String> result) {
                        dlg.StatusView(false, "");
                        try {
                            String status = Utils.Number_Map_String(result, 0);
                            String message = Utils.Number_Map_String(result, 1);

                            if (status.isEmpty()) {
                                dlg.ErrorDialog(message);
                                return;
                            }

                            // Success hands over to RefreshMethod, which needs the curHEADER set
                            // in the callable.
                            if (status.equalsIgnoreCase("0")) {
                                RefreshMethod();
                            } else {
                                // On any load failure, closing the error dialog ends the screen
                                // with Status "1" and an empty DEBMaster in the result.
                                dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        Intent intentResult = new Intent();
                                        intentResult.putExtra("Status", "1");
                                        intentResult.putExtra("DEBMASTER", new DEBMaster());
                                        curActivity.setResult(RESULT_OK, intentResult);
                                        curActivity.finish();
                                    }
                                    @Override
                                    public void onError(Throwable throwable) { }
                                });
                            }
                        } catch (Exception ex) {
                            dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() { }
                });
        //endregion
    }

    /**
     * Searches stock masters for Word on the io thread, using the current profile's company and
     * branch, the price code, the session's default warehouse and the header's FromWH. It then
     * acts on the number of matches: none shows Not Found, one goes straight through the item
     * checks to EditItem, and several open StockBrowser.
     */
    private void ScanRecords(String Word)
    {
        dlg.StatusView(true, "Searching Stock Items...");

        long start_time = System.currentTimeMillis();

        Observable.fromCallable(() ->
                {
                    List<STKMaster> result = new ArrayList<>();
                    try
                    {
                        // publishStatus is called from the io thread to update the status text
                        // while the search runs.
                        dlg.publishStatus("Searching '" + Word + "'...");
                        HashMap<String, String> params = new HashMap<>();
                        // A search exception is passed on to onError, which shows the error.
                        result = STKDB.searchSTKMasters(new String[]{ "N", "C", "X", "E", "K" }, false, false, false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                                PRICECODE, session.DEFWH, curHEADER.FromWH, params, Word, new String[]{}, 0, 0);

                    }catch (Exception ex)
                    {
                        ex.fillInStackTrace();
                        throw ex;
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKMaster>>() {
                               @Override
                               public void onSubscribe(Disposable d)
                               {
                                   disposables.add(d);
                               }
                               @Override
                               public void onNext(List<STKMaster> tempRecords)
                               {
                                   dlg.StatusView(false, "");
                                   try
                                   {
                                       // A null result is treated as a lookup failure, separate
                                       // from an empty list, and it also switches the screen to
                                       // the empty view.
                                       if(tempRecords == null)
                                       {
                                           ShowRecords(false);

                                           dlg.StatusView(false, "");

                                           dlg.ErrorDialog("Oops, that record could not be found.<br/><br/>Please refresh and try again.");

                                       }else if(tempRecords.size() == 1)
                                       {
                                           STKMaster selectedItem = tempRecords.get(0);

                                           if(selectedItem != null && !selectedItem.STOCKCODE.isEmpty())
                                           {
                                               // These rules match StockBrowser's row handler and
                                               // the picker result in launchActivity. A change to
                                               // one of them needs the same change in the other
                                               // two.
                                               boolean FullySelectable = true;

                                               //region Item Active
                                               if(selectedItem.STATUS.equalsIgnoreCase("H"))
                                               {
                                                   edtStockcode.setText("");
                                                   dlg.ErrorDialog("The Stock Item["+ selectedItem.DESCRIPTION1 +"] is on HOLD. Cannot be Sold!!");
                                                   FullySelectable = false;
                                               }

                                               if(selectedItem.STATUS.equalsIgnoreCase("X"))
                                               {
                                                   edtStockcode.setText("");
                                                   dlg.ErrorDialog("The Stock Item["+ selectedItem.DESCRIPTION1 +"] is ARCHIVED. Cannot be Sold!!");
                                                   FullySelectable = false;
                                               }

                                               if(Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")
                                                       && Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(selectedItem.STOCKCODE))
                                               {
                                                   edtStockcode.setText("");
                                                   dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                                   FullySelectable = false;
                                               }
                                               //endregion

                                               if(FullySelectable)
                                               {
                                                   STKDocDet trolley = null;

                                                   //region Existing Document Line
                                                   if(!selectedItem.SCALEITEM.equalsIgnoreCase("Y"))
                                                   {
                                                       // As in StockBrowser, a non-scale item with an
                                                       // existing line for this document is edited in
                                                       // place, and a scale item always gets a new line.
                                                       trolley = DOCDB.getSTKDocDet(curHEADER.CO, curHEADER.BRANCH, curHEADER.TxTp, curHEADER.DocNo, selectedItem.STOCKCODE, selectedItem.LINKCODE);
                                                       if(trolley != null)
                                                       {
                                                           @SuppressLint("Range") int recId = trolley.RecID;
                                                       }
                                                   }
                                                   //endregion

                                                   if(trolley == null)
                                                   {
                                                       //region Create Document Line
                                                       trolley = Utils.GetDocDetail(myDB, selectedItem);
                                                       //endregion
                                                   }

                                                   if (dialog_browser != null && dialog_browser.isShowing()) {
                                                       dialog_browser.dismiss();
                                                   }
                                                   EditItem(trolley, false);
                                               }
                                           }

                                       }else
                                       {
                                           // The single-match case was handled above, so here the
                                           // list holds either several matches, shown in the
                                           // browser, or none.
                                           if(tempRecords.size() > 1)
                                           {
                                               //region Browse Records
                                               StockBrowser(tempRecords, Word);
                                               //endregion

                                               edtStockcode.requestFocus();
                                           }else
                                           {
                                               edtStockcode.setText("");
                                               // The not-found message names the searched code and
                                               // clears the field for the next attempt.
                                               dlg.ErrorDialog("Sorry, Product["+ Word +"] Not Found!!");
                                           }
                                       }
                                   }catch (Exception ex)
                                   {
                                       //region Handle Exception
                                       dlg.ErrorDialog(UserMessage.friendly(ex));
                                       //endregion
                                   }

                                   // Focus returns to the stock code field after every outcome, so
                                   // the next scan or typed code goes there.
                                   edtStockcode.requestFocus();
                               }
                               @Override
                               public void onError(Throwable e)
                               {
                                   //region Handle Exception
                                   dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                                       @Override
                                       public void onClose()
                                       {
                                           edtStockcode.requestFocus();
                                       }

                                       @Override
                                       public void onError(Throwable throwable) {

                                       }
                                   });

                                   //endregion
                               }
                               @Override public void onComplete() {}
                           }
                );
    }

    /**
     * Prices one line on the io thread and stores it on the main thread. The line is tied to the
     * header's CO, BRANCH and DocNo, and CalculateLineTotal sets its quantity, TxTp and totals. On
     * status "0", updateSTKDocDet_ID writes the line and RefreshMethod reloads the list from the
     * database. This path serves both the dialog's Save and the row quantity update.
     */
    private void ValidateTrolleyStock(STKDocDet temp)
    {
        Observable.fromCallable(() ->
                {
                    SparseArray<String> result = new SparseArray<>();
                    try
                    {

                        temp.CO = curHEADER.CO;
                        temp.BRANCH = curHEADER.BRANCH;
                        temp.DocNo = curHEADER.DocNo;

                        //region Calculate Total
                        CalculateLineTotal(temp);
                        //endregion

                        result.put(0, "0");
                        result.put(1, "Item added to document");

                    }catch (Exception ex)
                    {
                        //region Handle Exception
                        ex.fillInStackTrace();
                        result.put(0, "E-0006");
                        result.put(1, "Failed to add item: " + ex.getMessage());
                        //endregion
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>()
                           {
                               @Override
                               public void onSubscribe(Disposable d)
                               {
                                   disposables.add(d);
                               }
                               @Override
                               public void onNext(SparseArray<String> result)
                               {
                                   dlg.StatusView(false, "");

                                   try
                                   {
                                       // Both keys are filled on every path of the callable, so
                                       // they are read directly here.
                                       String status = result.get(0);
                                       String message = result.get(1);
                                       if(status.equalsIgnoreCase("0"))
                                       {
                                           DOCDB.updateSTKDocDet_ID(temp);
                                           RefreshMethod();

                                       }else
                                       {
                                           dlg.ErrorDialog(message);
                                       }
                                   }catch (Exception ex)
                                   {
                                       //region Handle Exception
                                       dlg.ErrorDialog(UserMessage.friendly(ex));
                                       //endregion
                                   }
                               }
                               @Override
                               public void onError(Throwable e)
                               {
                                   //region Handle Exception
                                   dlg.ErrorDialog(UserMessage.friendly(e));
                                   //endregion
                               }
                               @Override public void onComplete() {}
                           }
                );
    }

    /**
     * Deletes the document line by its RecID on the io thread and reloads the list on success. A
     * failure shows the friendly message stored at key 1.
     */
    private void DeleteTrolley(STKDocDet det, boolean Re_Update)
    {
        //region Remove Document Line

        dlg.StatusView(true, "Removing Item from Document...");

        Observable.fromCallable(() ->
                {
                    SparseArray<String> result = null;
                    try
                    {
                        DOCDB.deleteSTKDocDet(det.RecID);
                        result = new SparseArray<>();
                        result.put(0, "0");
                    }catch (Exception ex)
                    {
                        ex.fillInStackTrace();
                        result = new SparseArray<>();
                        result.put(0, "E-0006");
                        result.put(1, UserMessage.friendly(ex));
                    }

                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>()
                           {
                               @Override
                               public void onSubscribe(Disposable d)
                               {
                                   disposables.add(d);
                               }
                               @Override
                               public void onNext(SparseArray<String> Map)
                               {
                                   dlg.StatusView(false, "");
                                   try
                                   {
                                       if(Map == null)
                                       {
                                           //region Error
                                           dlg.ErrorDialog("Whoops, the till got no answer back. Please try again.");
                                           dlg.StatusView(false, "");
                                           //endregion

                                       }else
                                       {
                                           String status = Utils.Number_Map_String(Map, 0);
                                           // Only status "0" reloads the list, so after a failed
                                           // delete the rows on screen still match the database.
                                           if(status.equalsIgnoreCase("0"))
                                           {
                                               dlg.StatusView(false, "");
                                               RefreshMethod();

                                           }else
                                           {
                                               String Message = Utils.Number_Map_String(Map, 1);
                                               dlg.ErrorDialog(Message);
                                               dlg.StatusView(false, "");
                                           }
                                       }
                                   }catch (Exception ex)
                                   {
                                       dlg.ErrorDialog(UserMessage.friendly(ex));
                                   }
                               }
                               @Override
                               public void onError(Throwable e)
                               {
                                   //region Handle Exception
                                   dlg.ErrorDialog(UserMessage.friendly(e));
                                   //endregion
                               }
                               @Override public void onComplete() {}
                           }
                );
        //endregion
    }

    /**
     * Turns the captured quantity into the stored movement: a non-negative Quantity with TxTp
     * STKADD or STKADC. It then derives the line's linked quantity and money totals. The switch is
     * on AdjustType as set by the dialog or loaded with the line.
     */
    void CalculateLineTotal(STKDocDet temp)
    {
        switch(temp.AdjustType)
        {
            // Subtract and add use the captured quantity as it is, under STKADC and STKADD
            // respectively.
            case "S":
                //region Subtract
                temp.Quantity = temp.CaptureQty;
                temp.TxTp = "STKADC";
                //endregion
                break;
            case "A":
                //region Add
                temp.Quantity = temp.CaptureQty;
                temp.TxTp = "STKADD";
                //endregion
                break;
            // Type "U" books the line's current Onhand as the quantity under STKADD, and
            // CaptureQty is not used.
            case "U":
                //region Replace Existing Onhand
                temp.Quantity = temp.Onhand;
                temp.TxTp = "STKADD";
                //endregion
                break;
            // Any other type, including the spinner's "R", treats CaptureQty as the target on-hand
            // and books the difference. On-hand 10 with capture 14 gives -4, so Quantity 4 under
            // STKADD. On-hand 10 with capture 6 gives Quantity 4 under STKADC. Equal values give 0
            // under STKADC.
            default:

                double temp_Qty = temp.Onhand - temp.CaptureQty;
                if(temp_Qty < 0)
                {
                    //region Adjust Add
                    temp.Quantity = temp_Qty * -1;
                    temp.TxTp = "STKADD";
                    //endregion
                }else {
                    //region Adjust Sub
                    temp.Quantity = temp_Qty;
                    temp.TxTp = "STKADC";
                    //endregion
                }

                break;
        }

        // Quantities are rounded to qty_decimal places and money to cost_decimal places. LinkQty
        // is Quantity times Units, for example 4 x 6 = 24, and TotalExcl is Price times Quantity,
        // for example 12.50 x 4 = 50.00. TotalIncl comes from CalculateIncl with the line's
        // VATRate, and TotalVAT is incl minus excl.
        temp.Quantity = Utils.sg_RoundTo(temp.Quantity, qty_decimal);
        temp.LinkQty = Utils.sg_RoundTo(temp.Quantity * temp.Units, qty_decimal);
        temp.TotalExcl = Utils.sg_RoundTo(temp.Price * temp.Quantity, cost_decimal);
        temp.TotalIncl = Utils.sg_RoundTo(Utils.CalculateIncl(temp.TotalExcl, temp.VATRate), cost_decimal);
        temp.TotalVAT = Utils.sg_RoundTo(temp.TotalIncl - temp.TotalExcl, cost_decimal);

    }

    //region Printing Section

    private void PrintingSale(final STKDocHdr hdr, final ActionListenerCallback callback)
    {
        // Builds the slip text on the io thread and hands it to PrintLoop. mySlips is cleared
        // first, so only this document's slip is queued. A preparation failure skips printing and
        // reports the E-PRINT map straight to the callback.
        curActivity.dlg.StatusView(true, "Printing The Slip...");
        mySlips.clear();

        Observable.fromCallable(() -> {

                    SparseArray<String> resultMap = new SparseArray<>();
                    try
                    {
                        if (hdr != null)
                        {
                            Bitmap logoBitmap = null;
                            try
                            {
                                // When system setting 956 is "Y", a small logo is fetched from the
                                // configured server using the current app id, client code, company
                                // and branch. If the fetch fails, the slip is still built, just
                                // without a logo.
                                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y"))
                                {
                                    String ApiServer = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                                    ApiServer = ApiServer + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co="
                                            + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                                    logoBitmap = Utils.getBitmapFromURL(ApiServer);
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.fillInStackTrace();
                            }
                            // The slip is built from the branch record, the header and its lines
                            // as stored in the database, with "3" passed as the last argument. It
                            // is stored under TxTp followed by DocNo, which PrintLoop uses as the
                            // job id.
                            StringBuilder Slip = PrintUtil.STKDOC_Slip(logoBitmap, myDB.getSysBranch(hdr.CO, hdr.BRANCH), hdr, DOCDB.getSTKDocDets(hdr.CO, hdr.BRANCH, hdr.TxTp, hdr.DocNo), "3");
                            mySlips.put(hdr.TxTp + hdr.DocNo, Slip);
                        }
                        resultMap.put(0, "0");
                        resultMap.put(1, "Document slip prepared, sending to printer...");
                    }
                    catch (Exception ex)
                    {
                        ex.fillInStackTrace();
                        resultMap.put(0, "E-PRINT");
                        resultMap.put(1, "Failed to prepare document print: " + ex.getMessage());
                    }

                    return resultMap;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d){ disposables.add(d); }

                    @Override
                    public void onNext(SparseArray<String> map)
                    {
                        curActivity.dlg.StatusView(false, "");
                        try
                        {
                            String status = Utils.Number_Map_String(map, 0);

                            // Status "0" sends the queued slips to the printer. Any other status
                            // goes straight back to the caller, so PromptPrint shows the failure
                            // and finishes.
                            if(status.equalsIgnoreCase("0"))
                            {
                                PrintLoop(new ActionListenerCallback()
                                {
                                    @Override
                                    public void onActionComplete(SparseArray<String> data)
                                    {
                                        callback.onActionComplete(data);

                                    }

                                    @Override
                                    public void onActionError(Throwable throwable)
                                    {
                                        callback.onActionError(throwable);
                                    }
                                });

                            }else
                            {
                                callback.onActionComplete(map);
                            }

                        }catch (Exception ex)
                        {
                            //region Handle Exception
                            callback.onActionError(ex);
                            //endregion
                        }
                    }
                    @Override
                    public void onError(Throwable e){
                        callback.onActionError(e);
                    }
                    @Override
                    public void onComplete() {}
                });
    }

    private void PrintLoop(ActionListenerCallback callback)
    {
        // Turns every entry in mySlips into a print job for the slip printer's device code and
        // sends the batch through PrintUtil.PrintJobs off the main thread. A printer helper is
        // created here if none exists yet.
        Observable.fromCallable(() ->
                {
                    if (myPrinter == null) {
                        myPrinter = new MyPrinter(curActivity);
                    }
                    List<MyPrintJob> printJobList = new ArrayList<>();
                    for (Map.Entry<String, StringBuilder> entry : mySlips.entrySet()) {
                        MyPrintJob printJob = new MyPrintJob();
                        printJob.JOB_ID = entry.getKey();
                        printJob.PRINT_BODY = entry.getValue().toString();
                        printJob.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                        printJobList.add(printJob);
                    }

                    return PrintUtil.PrintJobs(curActivity, myDB, printJobList);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d){ disposables.add(d); }

                    @Override
                    public void onNext(SparseArray<String> map)
                    {
                        try
                        {
                           // The map returned by PrintJobs reaches the callback unchanged, so its
                           // status decides whether PromptPrint finishes at once or shows an error
                           // first.
                           callback.onActionComplete(map);

                        }catch (Exception ex)
                        {
                            callback.onActionError(ex);
                        }
                    }
                    @Override
                    public void onError(Throwable e){
                        callback.onActionError(e);
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Handles output for a document that has just been saved. With system setting 911 "Y" it asks
     * whether to print a slip, skip printing or choose another output; otherwise it goes straight
     * to PrintOptions. The result handlers finish the screen, at once on status "0" or after
     * closing an error dialog.
     */
    void PromptPrint(final STKDocHdr hdr)
    {
        try
        {
            if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 911).equalsIgnoreCase("Y"))
            {
                GenesisDialog dlg1 = new GenesisDialog(curActivity, Gravity.CENTER);
                dlg1.setContentView(R.layout.dialog_query);
                TextView title = dlg1.findViewById(R.id.title);
                TextView msg = dlg1.findViewById(R.id.message);
                ImageButton btnClose = dlg1.findViewById(R.id.btnClose);
                // Closing the prompt counts as declining to print and finishes the screen, since
                // the document is already saved.
                btnClose.setOnClickListener(v ->
                {
                    dlg1.dismiss();
                    curActivity.finish();
                });
                Button btn1 = dlg1.findViewById(R.id.btnYes);
                Button btn2 = dlg1.findViewById(R.id.btnNo);
                Button btn3 = dlg1.findViewById(R.id.btnMore);
                btn2.setOnClickListener(v ->
                {
                    dlg1.dismiss();
                    curActivity.finish();
                });
                btn1.setOnClickListener(v ->
                {
                    try
                    {
                        PrintingSale(hdr, new ActionListenerCallback()
                        {
                            @Override
                            public void onActionComplete(SparseArray<String> data)
                            {
                                String status = Utils.Number_Map_String(data, 0);
                                String messages = Utils.Number_Map_String(data, 1);

                                // An empty status is treated as an error. Status "0" finishes the
                                // screen at once, and any other status shows the message and
                                // finishes once the dialog closes or reports an error.
                                if(!status.isEmpty())
                                {
                                    if(status.equalsIgnoreCase("0"))
                                    {
                                        curActivity.finish();
                                    }else
                                    {
                                        curActivity.dlg.ErrorDialog(messages, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose()
                                            {
                                                curActivity.finish();
                                            }

                                            @Override
							            	public void onError(Throwable throwable) {
                                                curActivity.finish();
                                            }
                                        });
                                    }

                                }else
                                {
                                    curActivity.dlg.ErrorDialog(messages, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose()
                                        {
                                            curActivity.finish();
                                        }

                                        @Override
							            public void onError(Throwable throwable) {
                                            curActivity.finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onActionError(Throwable throwable)
                            {
                                // A null throwable finishes the screen without a dialog. Otherwise
                                // its friendly text is shown first.
                                if(throwable != null)
                                {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable), new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose()
                                        {
                                            curActivity.finish();
                                        }

                                        @Override
							            	public void onError(Throwable throwable) {
                                            curActivity.finish();
                                        }
                                    });

                                }else{
                                    curActivity.finish();
                                }
                            }
                        });
                    }catch (Exception ex)
                    {
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                        curActivity.finish();
                    }
                    // The prompt is dismissed right after printing starts, and the outcome arrives
                    // later through the callback.
                    dlg1.dismiss();
                });
                btn3.setOnClickListener(v ->
                {
                    try
                    {
                        // Other opens the full output chooser with the same finish-on-result
                        // handling as the slip path.
                        PrintOptions(hdr, new ActionListenerCallback()
                        {
                            @Override
                            public void onActionComplete(SparseArray<String> data)
                            {
                                String status = Utils.Number_Map_String(data, 0);
                                String messages = Utils.Number_Map_String(data, 1);

                                if(!status.isEmpty())
                                {
                                    if(status.equalsIgnoreCase("0"))
                                    {
                                        curActivity.finish();
                                    }else
                                    {
                                        curActivity.dlg.ErrorDialog(messages, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose()
                                            {
                                                curActivity.finish();
                                            }

                                            @Override
							            	public void onError(Throwable throwable) {
                                                curActivity.finish();
                                            }
                                        });
                                    }

                                }else
                                {
                                    curActivity.dlg.ErrorDialog(messages, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose()
                                        {
                                            curActivity.finish();
                                        }

                                        @Override
							            public void onError(Throwable throwable) {
                                            curActivity.finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onActionError(Throwable throwable)
                            {
                                if(throwable != null)
                                {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable), new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose()
                                        {
                                            curActivity.finish();
                                        }

                                        @Override
							            	public void onError(Throwable throwable) {
                                            curActivity.finish();
                                        }
                                    });

                                }else{
                                    curActivity.finish();
                                }
                            }
                        });
                    }catch (Exception ex)
                    {
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                        curActivity.finish();
                    }
                    dlg1.dismiss();
                });

                btn2.setText(getString(R.string.no));
                btn1.setText(getString(R.string.slip));
                btn3.setText(getString(R.string.other));
                // The third button is made visible here for this prompt, with its label and icon
                // set alongside the other two.
                btn3.setVisibility(View.VISIBLE);

                btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.no_print_32), null, null);
                btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_32), null, null);
                btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.view_more_30), null, null);

                title.setText(Utils.fromHtml("Receipt"));
                msg.setText(Utils.fromHtml("Do you want receipt <strong>Print-Out</strong>?"));

                dlg1.show();
            }else
            {

                // Without the prompt setting, the output chooser opens directly.
                PrintOptions(hdr, new ActionListenerCallback()
                {
                    @Override
                    public void onActionComplete(SparseArray<String> data)
                    {

                        String status = Utils.Number_Map_String(data, 0);
                        String messages = Utils.Number_Map_String(data, 1);

                        if(!status.isEmpty())
                        {
                            if(status.equalsIgnoreCase("0"))
                            {
                                curActivity.finish();
                            }else
                            {
                                curActivity.dlg.ErrorDialog(messages, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose()
                                    {
                                        curActivity.finish();
                                    }

                                    @Override
							            	public void onError(Throwable throwable) {
                                        curActivity.finish();
                                    }
                                });
                            }

                        }else
                        {
                            curActivity.dlg.ErrorDialog(messages, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose()
                                {
                                    curActivity.finish();
                                }

                                @Override
							            	public void onError(Throwable throwable) {
                                    curActivity.finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable)
                    {
                        if(throwable != null)
                        {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable), new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose()
                                {
                                    curActivity.finish();
                                }

                                @Override
							            	public void onError(Throwable throwable) {
                                    curActivity.finish();
                                }
                            });

                        }else{
                            curActivity.finish();
                        }
                    }
                });
            }
        }catch (Exception ex)
        {
            ex.fillInStackTrace();
            curActivity.finish();
        }
    }

    /**
     * Offers Slip, PDF, e-mail and, when system parameter 197 is "Y", WhatsApp output for the
     * saved document, and reports the result through the callback. Closing reports status "0" with
     * "Done", which PromptPrint treats as success. Slip, e-mail and WhatsApp close this dialog and
     * forward their results. PDF leaves the dialog open and reports nothing, so another output can
     * still be chosen.
     */
    @SuppressLint("InflateParams")
    protected void PrintOptions(final STKDocHdr hdr, final ActionListenerCallback callback)
    {
        try
        {
            GenesisDialog dlg1 = new GenesisDialog(curActivity, Gravity.CENTER);
            // The layout, ids and drawables come from the genesissystems library's R, not this
            // app's R.
            dlg1.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);

            TextView title = dlg1.findViewById(za.co.melsania.genesissystems.R.id.title);

            ImageButton btnClose = dlg1.findViewById(za.co.melsania.genesissystems.R.id.btnClose);

            btnClose.setOnClickListener(v ->
            {
                SparseArray<String> results = new SparseArray<>();
                results.put(0, "0");
                results.put(1, "Done");
                callback.onActionComplete(results);
                dlg1.dismiss();
            });

            Button btn1 = dlg1.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btn2 = dlg1.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btn3 = dlg1.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btn4 = dlg1.findViewById(za.co.melsania.genesissystems.R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);

            btn4.setVisibility((Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y"))?View.VISIBLE:View.GONE);

            btn1.setText((Utils.fromHtml("Slip")));
            btn2.setText((Utils.fromHtml("PDF")));
            btn3.setText((Utils.fromHtml("eMail")));
            btn4.setText((Utils.fromHtml("Whatsapp")));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.whatsapp_50), null, null);

            btn1.setOnClickListener(v ->
            {
                PrintingSale(hdr, new ActionListenerCallback()
                {
                    @Override
                    public void onActionComplete(SparseArray<String> data)
                    {
                        callback.onActionComplete(data);
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        callback.onActionError(throwable);
                    }
                });
                dlg1.dismiss();
            });

            btn2.setOnClickListener(v ->
            {
                curActivity.dlg.StatusView(true,"Generating file...");
                // The PDF is generated from the branch and the stored lines with an empty path
                // argument and opened through Utils.OpenPDF. A null file becomes a
                // NullPointerException that RxJava 3 sends to onError, so a failed generation
                // shows "Failed to generate file".
                io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
                    File file;
                    try
                    {
                        SysBranch sysBranch = myDB.getSysBranch(hdr.CO, hdr.BRANCH);
                        List<STKDocDet> Lines = DOCDB.getSTKDocDets(hdr.CO, hdr.BRANCH, hdr.TxTp, hdr.DocNo);
                        file = PrintUtil.GenerateSTKDOC_PDF(curActivity, sysBranch, "", hdr, Lines);

                    }catch (Exception ex)
                    {
                        ex.fillInStackTrace();
                        file = null;
                    }
                    return file;
                })
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.rxjava3.core.Observer<File>()
                        {
                            @Override
                            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull io.reactivex.rxjava3.disposables.Disposable d)
                            {
                                disposables.add(d);
                            }
                            @Override
                            public void onNext(@io.reactivex.rxjava3.annotations.NonNull File file)
                            {
                                curActivity.dlg.StatusView(false, "");
                                if(file != null)
                                {
                                    try
                                    {
                                        Utils.OpenPDF(curActivity, file);
                                    }catch(Exception ex)
                                    {
                                        dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }
                            }
                            @Override
                            public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e)
                            {
                                dlg.ErrorDialog("Failed to generate file");
                            }
                            @Override
                            public void onComplete() {}
                        });

            });

            btn3.setOnClickListener(v ->
            {
                // The chooser closes before the e-mail form opens, and the form's result is
                // forwarded unchanged.
                dlg1.dismiss();
                Email_Document(hdr, new ActionListenerCallback()
                {
                    @Override
                    public void onActionComplete(android.util.SparseArray<String> data)
                    {
                        callback.onActionComplete(data);
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        callback.onActionError(throwable);
                    }
                });
            });
            btn4.setOnClickListener(v ->
            {
                dlg1.dismiss();
                WhatsApp_Document(hdr, new ActionListenerCallback()
                {
                    @Override
                    public void onActionComplete(android.util.SparseArray<String> data)
                    {
                        callback.onActionComplete(data);
                    }

                    @Override
                    public void onActionError(Throwable throwable)
                    {
                        callback.onActionError(throwable);
                    }
                });
            });

            String strTitle = "Print <b>#"+hdr.TxTp+"/"+hdr.DocNo+"</b>";
            title.setText(Utils.fromHtml(strTitle));

            dlg1.show();

        }catch (Exception ex)
        {
            callback.onActionError(ex);
        }
    }

    @SuppressLint("InflateParams")
    private void Email_Document(final STKDocHdr hdr, final ActionListenerCallback callback)
    {
        try
        {
            // Collects the recipient, subject and body for e-mailing the document, then queues a
            // mail trigger instead of sending directly. The recipient defaults to the branch
            // e-mail, the subject to the header's Details and the body to a fixed line, and each
            // field is edited through the full on-screen keyboard. Closing reports
            // "X"/"Cancelled", which PromptPrint shows as an error before finishing.
            SysBranch branch = myDB.getSysBranch(hdr.CO, hdr.BRANCH);
            GenesisDialog dlg1 = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg1.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);

            TextView title = dlg1.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView msg = dlg1.findViewById(za.co.melsania.genesissystems.R.id.message);
            ImageButton btnClose = dlg1.findViewById(za.co.melsania.genesissystems.R.id.btnClose);

            btnClose.setOnClickListener(v ->
            {
                SparseArray<String> results = new SparseArray<>();
                results.put(0, "X");
                results.put(1, "Cancelled");
                callback.onActionComplete(results);
                dlg1.dismiss();
            });

            final NoImeEditText txtTo = dlg1.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            txtTo.setOnClickListener(v ->
            {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback()
                    {
                        @Override
                        public void onActionComplete(SparseArray<String> data)
                        {

                            String status = Utils.Number_Map_String(data, 0);
                            String messages = Utils.Number_Map_String(data, 1);
                            String Keys = Utils.Number_Map_String(data, 2);

                            // Only keyboard status "0" replaces the field. Any other status shows
                            // the keyboard's message.
                            if(status.equalsIgnoreCase("0"))
                            {
                                txtTo.setText(Keys);
                            }else {
                                curActivity.dlg.ErrorDialog(messages);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {

                        }
                    });

                }catch (Exception ex)
                {
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText txtSubject = dlg1.findViewById(za.co.melsania.genesissystems.R.id.txtSubject);
            TextInputLayout vwSubject = dlg1.findViewById(za.co.melsania.genesissystems.R.id.vwSubject);
            txtSubject.setOnClickListener(v ->
            {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback()
                    {
                        @Override
                        public void onActionComplete(SparseArray<String> data)
                        {

                            String status = Utils.Number_Map_String(data, 0);
                            String messages = Utils.Number_Map_String(data, 1);
                            String Keys = Utils.Number_Map_String(data, 2);

                            if(status.equalsIgnoreCase("0"))
                            {
                                txtSubject.setText(Keys);
                            }else {
                                curActivity.dlg.ErrorDialog(messages);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {

                        }
                    });

                }catch (Exception ex)
                {
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText txtMessage = dlg1.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessage.setOnClickListener(v ->
            {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback()
                    {
                        @Override
                        public void onActionComplete(SparseArray<String> data)
                        {

                            String status = Utils.Number_Map_String(data, 0);
                            String messages = Utils.Number_Map_String(data, 1);
                            String Keys = Utils.Number_Map_String(data, 2);

                            if(status.equalsIgnoreCase("0"))
                            {
                                txtMessage.setText(Keys);
                            }else {
                                curActivity.dlg.ErrorDialog(messages);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {

                        }
                    });

                }catch (Exception ex)
                {
                    ex.fillInStackTrace();
                }
            });

            Button button = dlg1.findViewById(za.co.melsania.genesissystems.R.id.button);
            vwSubject.setVisibility(View.VISIBLE);

            // The summary lists the adjustment reason and the reference when present, the line
            // count, a readable status, and the authorisation stamp when AuthDate is set.
            StringBuilder smsHeader = new StringBuilder();

            //region Adjustment Reason
            if(!hdr.AdjReason.isEmpty())
            {
                smsHeader.append("Adj. Reason: <b>").append(hdr.AdjReason).append("</b><br>");
            }
            //endregion

            //region Reference
            if(!hdr.Reference.isEmpty())
            {
                smsHeader.append("Reference : <b>").append(hdr.Reference).append("</b><br>");
            }
            //endregion

            smsHeader.append("Line(s): <b>").append(hdr.DetailLines).append("</b>");
            String StrValue;
            // The status code is upper-cased first, so "c" also maps to AUTHORIZED. "0" and "O"
            // both read OPEN, and unknown codes are shown as stored.
            switch(hdr.Status.toUpperCase())
            {
                case "C":
                    StrValue = "AUTHORIZED";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "0":
                case "O":
                    StrValue = "OPEN";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "X":
                    StrValue = "PARKED";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "P":
                    StrValue = "PIN IMPORTED";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "V":
                    StrValue = "PIN VERIFIED";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "W":
                    StrValue = "WAITING PINS";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "R":
                    StrValue = "READY.Auth";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "S":
                    StrValue = "SCANNING";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "T":
                    StrValue = "SCAN DONE/OPEN";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                default:
                    smsHeader.append("<br>Status: <b>").append(hdr.Status).append("</b>");
                    break;
            }

            //region Authorize
            if(!hdr.AuthDate.isEmpty())
            {
                smsHeader.append("<br>Auth Time: <b>").append(hdr.AuthDate).append(" ").append(hdr.Authtime)
                        .append(" BY: ").append(hdr.AuthUser).append("</b><br>");
            }
            //endregion

            msg.setText(Utils.fromHtml(smsHeader.toString()));
            msg.setVisibility(View.VISIBLE);

            txtTo.setText(branch.BREmail);
            txtSubject.setText(hdr.Details);
            txtMessage.setText("Please find attached document.");

            button.setOnClickListener(v ->
            {
                String To = Objects.requireNonNull(txtTo.getText()).toString();
                String Body = Objects.requireNonNull(txtMessage.getText()).toString();
                String Subject = Objects.requireNonNull(txtSubject.getText()).toString();

                // Fields are checked in the order To, Subject, Body, and only the first empty one
                // gets an error. Nothing is queued until all three have text.
                if (To.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                } else if(Subject.isEmpty()){
                    txtSubject.setError("Please enter subject");
                } else if(Body.isEmpty()){
                    txtMessage.setError("Please enter message body");
                }else {

                    curActivity.dlg.StatusView(true,"Generating file(s)...");

                    io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
                        SparseArray<String> resultMap = new SparseArray<>();
                        try
                        {
                            // The trigger records task STKDOC with the document's TxTp and DocNo,
                            // the request date, time and user, status "0" and zero tries. The
                            // PDF's absolute path is stored in PARAM_1 below.
                            MailTrigger temp = new MailTrigger();
                            temp.CO = hdr.CO;
                            temp.BRANCH = hdr.BRANCH;
                            temp.TASK_ACTION = "";
                            temp.TRIES = 0;
                            temp.TASK = "STKDOC";
                            temp.MAIL_TO = To;
                            temp.MAIL_BODY = Body;
                            temp.MAIL_SUBJECT = Subject;
                            temp.TXTP = String.valueOf(hdr.TxTp);
                            temp.DOCNO = String.valueOf(hdr.DocNo);
                            temp.REQ_DATE = GENESIS.dateFormat.format(new Date());
                            temp.REQ_TIME = GENESIS.timeFormat.format(new Date());
                            temp.REQ_USER = GENESIS.CURRENT_USERCODE;
                            temp.STATUS = "0";
                            temp.STOCKCODE = "";
                            temp.LINKCODE = "";
                            temp.ACCOUNT = "";

                            List<STKDocDet> Lines = DOCDB.getSTKDocDets(hdr.CO, hdr.BRANCH, hdr.TxTp, hdr.DocNo);

                            // Any older PDF with the same name in the PDF directory is deleted
                            // first, so the attachment is built from the saved document. For
                            // example, document 42 of TxTp ABC is written as ABC_42.pdf.
                            final String MyFileName = hdr.TxTp + "_" + hdr.DocNo + ".pdf";
                            File file = new File(GENESIS.PDF_DIR, MyFileName);
                            try
                            {
                                if(file.exists())
                                {
                                    boolean isDeleted = file.delete();
                                }
                            }catch (Exception ex)
                            {
                                ex.fillInStackTrace();
                            }

                            // If the PDF could not be created, no trigger is stored and the X
                            // status explains why.
                            file = PrintUtil.GenerateSTKDOC_PDF(curActivity, branch, file.getPath(), hdr, Lines);

                            // Without a file no trigger is saved, and the user is told.
                            if(file == null)
                            {
                                resultMap.put(0, "X");
                                resultMap.put(1, "Whoops, the file could not be created. Please try again.");
                                return resultMap;
                            }
                            temp.PARAM_1 = file.getAbsolutePath();

                            // updateMailTrigger returning true means the trigger is stored; false
                            // gives status X with a failure message.
                            if(myDB.updateMailTrigger(temp))
                            {
                                resultMap.put(0, "0");
                                resultMap.put(1, "Mail Trigger Saved");

                            }else
                            {
                                resultMap.put(0, "X");
                                resultMap.put(1, "Failed to create Mail trigger");
                            }
                        }catch (Exception ex)
                        {
                            ex.fillInStackTrace();
                            resultMap.put(0, "X");
                            resultMap.put(1, UserMessage.friendly(ex));
                        }
                        return resultMap;
                    })
                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.rxjava3.core.Observer<SparseArray<String>>()
                            {
                                @Override
                                public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull io.reactivex.rxjava3.disposables.Disposable d){ disposables.add(d); }
                                @Override
                                public void onNext(@io.reactivex.rxjava3.annotations.NonNull SparseArray<String> response)
                                {
                                    curActivity.dlg.StatusView(false, "");
                                    try
                                    {
                                        // Mail work is registered under a name built from the
                                        // current app id whatever the trigger's status, and the
                                        // response then goes to the callback unchanged.
                                        Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                        callback.onActionComplete(response);

                                    }catch (Exception ex) {
                                        callback.onActionError(ex);
                                    }
                                }
                                @Override
                                public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e){
                                    callback.onActionError(e);
                                }
                                @Override
                                public void onComplete() {
                                }
                            });

                    // The form closes as soon as the work starts, and the outcome arrives through
                    // the callback.
                    dlg1.dismiss();
                }
            });

            String strTitle = "eMail <b>#"+hdr.TxTp+"/"+hdr.DocNo+"</b>";
            title.setText(Utils.fromHtml(strTitle));

            dlg1.show();

        }catch (Exception ex)
        {
            ex.fillInStackTrace();
            callback.onActionError(ex);
        }
    }

    @SuppressLint("InflateParams")
    private void WhatsApp_Document(final STKDocHdr hdr, final ActionListenerCallback callback)
    {
        try
        {
            // Sends the document PDF through the prepaid chat service. The recipient defaults to
            // the branch telephone and the message to a fixed line, and both are edited through
            // the full keyboard with its flag argument true. Closing reports "X"/"Cancelled" in
            // the same way as the e-mail form.
            SysBranch branch = myDB.getSysBranch(hdr.CO, hdr.BRANCH);
            GenesisDialog dlg1 = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg1.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);

            TextView title = dlg1.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView msg = dlg1.findViewById(za.co.melsania.genesissystems.R.id.message);
            ImageButton btnClose = dlg1.findViewById(za.co.melsania.genesissystems.R.id.btnClose);

            btnClose.setOnClickListener(v ->
            {
                SparseArray<String> results = new SparseArray<>();
                results.put(0, "X");
                results.put(1, "Cancelled");
                callback.onActionComplete(results);
                dlg1.dismiss();
            });

            final NoImeEditText txtTo = dlg1.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            txtTo.setOnClickListener(v ->
            {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback()
                    {
                        @Override
                        public void onActionComplete(SparseArray<String> data)
                        {

                            String status = Utils.Number_Map_String(data, 0);
                            String messages = Utils.Number_Map_String(data, 1);
                            String Keys = Utils.Number_Map_String(data, 2);

                            if (status.equalsIgnoreCase("0")) {
                                txtTo.setText(Keys);
                            } else {
                                curActivity.dlg.ErrorDialog(messages);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {

                        }
                    });

                }catch (Exception ex)
                {
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText txtMessage = dlg1.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessage.setOnClickListener(v ->
            {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback()
                    {
                        @Override
                        public void onActionComplete(SparseArray<String> data)
                        {

                            String status = Utils.Number_Map_String(data, 0);
                            String messages = Utils.Number_Map_String(data, 1);
                            String Keys = Utils.Number_Map_String(data, 2);

                            if(status.equalsIgnoreCase("0"))
                            {
                                txtMessage.setText(Keys);
                            }else {
                                curActivity.dlg.ErrorDialog(messages);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {

                        }
                    });

                }catch (Exception ex)
                {
                    ex.fillInStackTrace();
                }
            });

            Button button = dlg1.findViewById(za.co.melsania.genesissystems.R.id.button);

            StringBuilder smsHeader = new StringBuilder();

            //region Adjustment Reason
            if(!hdr.AdjReason.isEmpty())
            {
                smsHeader.append("Adj. Reason: <b>").append(hdr.AdjReason).append("</b><br>");
            }
            //endregion

            //region Reference
            if(!hdr.Reference.isEmpty())
            {
                smsHeader.append("Reference : <b>").append(hdr.Reference).append("</b><br>");
            }
            //endregion

            smsHeader.append("Line(s): <b>").append(hdr.DetailLines).append("</b>");
            String StrValue;
            // The summary uses the same status wording as the e-mail form.
            switch(hdr.Status.toUpperCase())
            {
                case "C":
                    StrValue = "AUTHORIZED";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "0":
                case "O":
                    StrValue = "OPEN";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "X":
                    StrValue = "PARKED";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "P":
                    StrValue = "PIN IMPORTED";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "V":
                    StrValue = "PIN VERIFIED";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "W":
                    StrValue = "WAITING PINS";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "R":
                    StrValue = "READY.Auth";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "S":
                    StrValue = "SCANNING";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                case "T":
                    StrValue = "SCAN DONE/OPEN";
                    smsHeader.append("<br>Status: <b>").append(StrValue).append("</b>");
                    break;
                default:
                    smsHeader.append("<br>Status: <b>").append(hdr.Status).append("</b>");
                    break;
            }

            //region Authorize
            if(!hdr.AuthDate.isEmpty())
            {
                smsHeader.append("<br>Auth Time: <b>").append(hdr.AuthDate).append(" ").append(hdr.Authtime)
                        .append(" BY: ").append(hdr.AuthUser).append("</b><br>");
            }
            //endregion

            msg.setText(Utils.fromHtml(smsHeader.toString()));
            msg.setVisibility(View.VISIBLE);

            txtTo.setText(branch.BRTel);
            txtMessage.setText("Please find attached document.");

            button.setOnClickListener(v ->
            {
                String To = Objects.requireNonNull(txtTo.getText()).toString();
                String Body = Objects.requireNonNull(txtMessage.getText()).toString();

                // The status view stays up until onNext hides it, just before the response is
                // passed on.
                curActivity.dlg.StatusView(true,"Sending...");

                Observable.fromCallable(() ->
                        {
                            SparseArray<String> resultMap = new SparseArray<>();
                            try
                            {

                                // With no current profile, or with no chat account holding a
                                // non-empty ACCOUNT, an E-0006 map explains why nothing was sent.
                                if (GENESIS.CurrentProfile != null)
                                {
                                    //region Check Account

                                    genChatPrepaid chatPrepaid = GenChatUtil.getAccount();
                                    if(chatPrepaid != null && !chatPrepaid.ACCOUNT.isEmpty())
                                    {
                                        // Sending needs the balance to cover two chat rates:
                                        // BALANCE minus CHAT_RATE must still be at least
                                        // CHAT_RATE. For example, a rate of 0.50 passes with a
                                        // balance of 1.00 and fails with 0.90.
                                        if((chatPrepaid.BALANCE - chatPrepaid.CHAT_RATE) >= chatPrepaid.CHAT_RATE)
                                        {
                                            //region Send
                                            String caption = branch.BRName;
                                            String mobile = To;
                                            String message = hdr.Details;

                                            final List<STKDocDet> lines = DOCDB.getSTKDocDets(hdr.CO, hdr.BRANCH, hdr.TxTp, hdr.DocNo);

                                            String MyFileName = hdr.TxTp + "_" + hdr.DocNo + ".pdf";
                                            File file = new File(GENESIS.PDF_DIR, MyFileName);
                                            try {
                                                if(file.exists())
                                                {
                                                    boolean isDeleted = file.delete();
                                                }
                                            }catch (Exception ex)
                                            {
                                                ex.fillInStackTrace();
                                            }
                                            file = PrintUtil.GenerateSTKDOC_PDF(curActivity, branch, file.getPath(), hdr, lines);
                                            // The PDF is rebuilt as TxTp_DocNo.pdf, as for e-mail,
                                            // then sent with the branch name as caption, the
                                            // header's Details as message and the typed text as
                                            // body. SendPrepaidPDF's map becomes the result.
                                            resultMap = GenChatUtil.SendPrepaidPDF(caption, mobile, message, Body, file);
                                            //endregion

                                        }else
                                        {
                                            resultMap.put(0, "E-0006");
                                            resultMap.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                            return resultMap;
                                        }

                                    }else
                                    {
                                        resultMap.put(0, "E-0006");
                                        resultMap.put(1, "Sorry, genChat Account not found!");
                                    }
                                    //endregion
                                } else
                                {
                                    resultMap.put(0, "E-0006");
                                    resultMap.put(1, "Sorry, App is Not Registered!");
                                }

                            } catch (Exception ex)
                            {
                                //region Handle Exception
                                ex.fillInStackTrace();
                                // An exception yields E-0006 with the friendly text, plus an empty
                                // entry at key 2.
                                resultMap.put(0, "E-0006");
                                resultMap.put(1, UserMessage.friendly(ex));
                                resultMap.put(2, "");
                                //endregion
                            }
                            return resultMap;
                        })
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.rxjava3.core.Observer<SparseArray<String>>()
                        {
                            @Override
                            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull io.reactivex.rxjava3.disposables.Disposable d){ disposables.add(d); }
                            @Override
                            public void onNext(@io.reactivex.rxjava3.annotations.NonNull SparseArray<String> response)
                            {
                                try
                                {
                                    curActivity.dlg.StatusView(false, "");
                                    callback.onActionComplete(response);

                                }catch (Exception ex) {
                                    callback.onActionError(ex);
                                }
                            }
                            @Override
                            public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e){
                                callback.onActionError(e);
                            }
                            @Override
                            public void onComplete() {
                            }
                        });

                // The form closes as soon as sending starts, and the outcome arrives through the
                // callback.
                dlg1.dismiss();
            });

            String strTitle = "WhatsApp <b>#"+hdr.TxTp+"/"+hdr.DocNo+"</b>";
            title.setText(Utils.fromHtml(strTitle));

            dlg1.show();

        }catch (Exception ex)
        {
            ex.fillInStackTrace();
            callback.onActionError(ex);
        }
    }

    /**
     * Re-runs the spinner's own selection listener for the current item, so the adjust note is
     * rebuilt from the typed quantity without changing the selection. With no listener it does
     * nothing.
     */
    private static void refreshAdjustNote(Spinner sp)
    {
        AdapterView.OnItemSelectedListener l = sp.getOnItemSelectedListener();
        if (l != null) l.onItemSelected(sp, sp.getSelectedView(), sp.getSelectedItemPosition(), sp.getSelectedItemId());
    }

    void DocMenu()
    {

    }

    //endregion

    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Handles results from screens started with launchActivity, such as the stock
                // picker. The session is recreated first. A RESULT_OK with extras is then routed
                // on the lower-cased Status, and other result codes or missing extras change
                // nothing further.
                @Override
                public void onActivityResult(ActivityResult result)
                {

                    //region Refresh
                    session = new LOCAL_SESSION(curActivity);
                    //endregion

                    Intent intentResult = result.getData();

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Bundle Data = (intentResult != null) ? intentResult.getExtras() : null;
                        if (Data != null) {
                            // Status and Message default to empty when absent, and MSG takes
                            // precedence over Message when both are present.
                            String Status = (Data.containsKey("Status")) ? Data.getString("Status") : "";
                            String Message = (Data.containsKey("Message")) ? Data.getString("Message") : "";
                            Message = (Data.containsKey("MSG")) ? Data.getString("MSG") : Message;

                            switch (Objects.requireNonNull(Status).toLowerCase()) {
                                // "x" finishes this screen.
                                case "x":
                                    //region Return User
                                    curActivity.finish();
                                    //endregion
                                    break;
                                // "0" with a STKMASTER item applies the same hold, archive and
                                // airtime checks and the same line reuse as ScanRecords, then
                                // opens EditItem. Any message is shown as a success and the list
                                // is refreshed.
                                case "0":
                                    STKDocDet stcDet = null;
                                    if(Data.containsKey("STKMASTER"))
                                    {
                                        STKMaster item = (STKMaster) Data.get("STKMASTER");
                                        if(item != null && !item.STOCKCODE.isEmpty())
                                        {
                                            boolean FullySelectable = true;

                                            //region Item Active
                                            if(item.STATUS.equalsIgnoreCase("H"))
                                            {
                                                edtStockcode.setText("");
                                                dlg.ErrorDialog("The Stock Item["+ item.DESCRIPTION1 +"] is on HOLD. Cannot be Sold!!");
                                                FullySelectable = false;
                                            }

                                            if(item.STATUS.equalsIgnoreCase("X"))
                                            {
                                                edtStockcode.setText("");
                                                dlg.ErrorDialog("The Stock Item["+ item.DESCRIPTION1 +"] is ARCHIVED. Cannot be Sold!!");
                                                FullySelectable = false;
                                            }

                                            if(Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y")
                                                    && Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(item.STOCKCODE))
                                            {
                                                edtStockcode.setText("");
                                                dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                                FullySelectable = false;
                                            }
                                            //endregion

                                            if(FullySelectable)
                                            {
                                                //region Existing Document Line
                                                if(!item.SCALEITEM.equalsIgnoreCase("Y"))
                                                {
                                                    stcDet = DOCDB.getSTKDocDet(curHEADER.CO, curHEADER.BRANCH, curHEADER.TxTp, curHEADER.DocNo, item.STOCKCODE, item.LINKCODE);
                                                    if(stcDet != null)
                                                    {
                                                        @SuppressLint("Range") int recId = stcDet.RecID;
                                                    }
                                                }
                                                //endregion

                                                if(stcDet == null)
                                                {
                                                    //region Create Document Line
                                                    stcDet = Utils.GetDocDetail(myDB, item);
                                                    //endregion
                                                }

                                                if (dialog_browser != null && dialog_browser.isShowing()) {
                                                    dialog_browser.dismiss();
                                                }
                                                EditItem(stcDet, false);
                                            }
                                        }
                                    }

                                    //region Success Operation
                                    if (!Objects.requireNonNull(Message).isEmpty())
                                    {
                                        dlg.SuccessDialog(Message);
                                    }
                                    RefreshMethod();
                                    break;
                                //endregion
                                case "1":
                                    //region Error Operation
                                    if (!Objects.requireNonNull(Message).isEmpty())
                                    {
                                        // "1" shows the returned message as an error and leaves
                                        // the document as it is.
                                        dlg.ErrorDialog(Message);
                                    }
                                    break;
                                //endregion
                                case "done":
                                    //region Done Operation
                                    RefreshMethod();
                                    // The refresh runs first, so DocDone totals the lines as they
                                    // are now stored.
                                    DocDone();
                                    break;
                                //endregion
                                case "x-1":
                                    //region Parked
                                    Intent intentResult2 = new Intent();
                                    // "x-1" passes Status "0" and the message up to this screen's
                                    // own caller, then closes.
                                    intentResult2.putExtra("Status", "0");
                                    intentResult2.putExtra("MSG", Message);
                                    setResult(RESULT_OK, intentResult2);
                                    curActivity.finish();
                                    break;
                                //endregion
                                case "xx":
                                    //region Restart
                                    DB_INI();
                                    // "xx" re-runs DB_INI, which may reinitialise GENESIS or
                                    // finish the screen.
                                    break;
                                //endregion
                                case "paid":
                                    //region Paid
                                    if (!Objects.requireNonNull(Message).isEmpty())
                                    {
                                        // "paid" shows any message as a success and refreshes the
                                        // lines.
                                        dlg.SuccessDialog(Message);
                                    }
                                    RefreshMethod();
                                    break;
                                //endregion
                            }
                        }
                    }
                }
            });

}
