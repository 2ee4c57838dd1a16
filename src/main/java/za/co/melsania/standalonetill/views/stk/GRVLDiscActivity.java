/*
 * Shows and edits the discount rows attached to one goods-received line, which arrives with its
 * header and transaction type in the launching intent. onCreate reads the extras, opens the
 * database singletons and builds the views. It then calls RefreshMethod, which recalculates the
 * line's total discount, writes the line back, and reloads the discount list and totals. EditItem
 * opens a dialog that previews a discount as it is typed. Saving or deleting a row calls
 * RefreshMethod again, so the stored line and the on-screen list always come from the same
 * recalculation.
 */
package za.co.melsania.standalonetill.views.stk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.UIUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import za.co.melsania.standalonetill.views.widgets.RecyclerGRVDDISCAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSysCodeMasterAdapter;

/**
 * Works on the single line in curLINE; every discount row it saves or deletes is keyed by that
 * line's company, branch, transaction type, GRV number, stock code and link code.
 */
public class GRVLDiscActivity extends GlobalTerminal {
    Button btnNew;
    /**
     * Header of the document the line belongs to; only its TAXINDICATOR is read here, to pick the
     * inclusive, exclusive or no-VAT rules.
     */
    private STKGRVHEAD curHEADER;
    /**
     * Line whose discounts are edited; it is changed in place and written back on every refresh.
     */
    private STKGRVDETL curLINE;
    /**
     * A value of -1 means the rate has not been read yet; updateDisplays reads it once from the
     * line's tax code and then reuses it.
     */
    private double cachedVatRate = -1.0;
    /**
     * Discount rows shown in the list, replaced wholesale by each RefreshMethod; the click handler
     * indexes into whatever list is current.
     */
    private List<STKGRVDDISC> resultItems = new ArrayList<>();
    private RecyclerView listDoc;

    /**
     * Binds the header label that RefreshMethod colours and fills, and wires the back button to
     * Out.
     */
    void loadHeader_Controls() {
        try {
            txtLogo = findViewById(R.id.txtHeader);
            Button btnBack = findViewById(R.id.btnBack);
            btnBack.setOnClickListener(view -> Out());
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Binds the empty-state view and its message; these must exist before RefreshMethod runs,
     * because it calls ShowRecords.
     */
    void loadEmpty_Controls() {
        try {
            EmptyView = findViewById(R.id.EmptyForm);
            MessageEmpty = findViewById(R.id.txtEmpty);
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Toggles between the list and the empty-state view; the message is set on every call, even
     * when the list is shown.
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
    }


    /**
     * Binds the list, the total labels and the New button, then performs the first refresh, so it
     * must run after the header and empty controls are bound.
     */
    void loadMain_Controls() {
        try {
            listDoc = findViewById(R.id.lstEvents);
            txtTotal = findViewById(R.id.txtTotal);
            txtSubTotal = findViewById(R.id.txtSubTotal);
            btnNew = findViewById(R.id.btnNew);
            // A plain vertical list; rows come from the adapter created in RefreshMethod.
            listDoc.setLayoutManager(new LinearLayoutManager(this));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            if (btnNew != null) {
                btnNew.setOnClickListener(view -> {
                    // A null item makes EditItem open the dialog in new-discount mode.
                    EditItem(null);
                });
            }
            // First load of the discount rows and totals.
            RefreshMethod();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Closes the screen without setting an activity result, unlike the error path in
     * RefreshMethod.
     */
    @Override
    public void Out() {
        curActivity.finish();
    }

    /**
     * Reads the transaction type, line and header from the intent extras, reinitialises the shared
     * GENESIS state when it reports a restart is needed, and closes the screen if there is no
     * current profile or line.
     */
    void DB_INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("TXTP")) {
                curTxTp = (SysTxTp) extras.get("TXTP");
            }
            if (extras.containsKey("LINE")) {
                curLINE = (STKGRVDETL) extras.get("LINE");
            }
            if (extras.containsKey("HEAD")) {
                curHEADER = (STKGRVHEAD) extras.get("HEAD");
            }
        }

        // GENESIS holds static state that can be lost while the app is in the background, so it is
        // rebuilt from the session before CurrentProfile is checked.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }

        if (GENESIS.CurrentProfile == null) {
            curActivity.finish();
            return;
        }

        // finish() only schedules the close and onCreate keeps running, which is why RefreshMethod
        // checks curLINE again before using it.
        if (curLINE == null) {
            curActivity.finish();
        }
    }

    /**
     * Recomputes the on-screen and external-display totals from resultItems and curLINE without
     * touching the database.
     */
    @Override
    public void updateDisplays() {
        try {
            // The first call looks up the VAT rate for the line's tax code; later calls reuse the
            // cached rate.
            if (cachedVatRate < 0) {
                cachedVatRate = Utils.sld_GetVATRate(myDB, curLINE.RECVTAXCODE);
            }

            // Sums the excl amounts of the listed rows, for example rows of 20.00 and 5.50 give
            // 25.50.
            double totalEx = 0;
            for (STKGRVDDISC item : resultItems) {
                totalEx += item.DiscountExcl;
            }

            // Shows the line's incl total next to its excl value, which Utils.CalculateExcl
            // derives from the cached rate.
            txtSubTotal.setText("Price Incl.: " + Utils.format2Decimal(curLINE.RECVTOTALINCL) + " | " +
                    "Price Excl.: " + Utils.format2Decimal(Utils.CalculateExcl(curLINE.RECVTOTALINCL, cachedVatRate))
            );
            txtTotal.setText(Utils.format2Decimal(totalEx) + " Excl.");

            // The customer-facing screen is used only when system setting 904 is Y (read in
            // onCreate) and a presentation was created.
            if (activate_secondary_screen) {
                try {
                    if (presentation != null) {
                        presentation.updateTotal(Utils.fromHtml(Utils.format2Decimal(totalEx) + " Excl."));

                        String count = "Lines: <strong>" + resultItems.size() + "</strong>";
                        presentation.updateTitle(Utils.fromHtml(count));

                        List<Spanned> list = new ArrayList<>();
                        // Shows at most the last three discount rows; with 5 rows, startIndex is 2
                        // and indices 2, 3 and 4 are shown.
                        int startIndex = Math.max(0, resultItems.size() - 3);
                        for (int i = startIndex; i < resultItems.size(); i++) {
                            STKGRVDDISC curInfo = resultItems.get(i);
                            list.add(Utils.fromHtml(curInfo.DESCRIPTION + " <strong>" + Utils.format2Decimal(curInfo.DiscountExcl) + "</strong>"));
                        }
                        presentation.updateLastLines(list);


                        // System setting 905 set to Y also pushes the GENESIS image URL to the
                        // secondary screen.
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
                            presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
                        }
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            }

            // The two LCD lines show the discount label and the summed excl total.
            curActivity.lcd.SetLCDTextLines(new String[]{"Discount:", Utils.format2Decimal(totalEx) + " Excl."});

            try {
                // The third-party display gets a three-line text: the stock description, the
                // discount total and the row count.
                String mViewMsg = "Stock :" + curLINE.DESCRIPTION1;
                mViewMsg = mViewMsg + "\nDiscount: " + Utils.format2Decimal(totalEx);
                mViewMsg = mViewMsg + "\nLines: " + resultItems.size();

                thirdPartyUtil.showLCDText(mViewMsg);

            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        } catch (Exception ef) {
            ef.fillInStackTrace();
        }
    }

    /**
     * Recalculates the line from its stored discounts, saves it, reloads the rows and rebuilds the
     * list. Any failure returns Status 1 with a readable message to the caller and closes the
     * screen.
     */
    protected void RefreshMethod() {
        try {
            if (curLINE == null) {
                curActivity.finish();
                return;
            }

            // STKRTD lines are titled and coloured red as a return, and every other type is titled
            // and coloured green as receiving; the status bar gets the same colour.
            if (curLINE.TXTP.equalsIgnoreCase("STKRTD")) {
                String text = "Discount Return: <strong>" + curLINE.DESCRIPTION1 + "</strong>";
                txtLogo.setText(Utils.fromHtml(text));
                UIUtils.StatusTextColor(curActivity, Utils.getColorHex(curActivity, R.color.colorRed));
                txtLogo.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                txtLogo.setTextColor(ContextCompat.getColor(curActivity, R.color.colorWhite));
            } else {
                String text = "Discount Receiving: <strong>#" + curLINE.DESCRIPTION1 + "</strong>";
                txtLogo.setText(Utils.fromHtml(text));
                UIUtils.StatusTextColor(curActivity, Utils.getColorHex(curActivity, R.color.colorGreen));
                txtLogo.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                txtLogo.setTextColor(ContextCompat.getColor(curActivity, R.color.colorWhite));
            }

            // Runs the document-level discount calculation on the line, with 0.0 as its third
            // argument, before the stored discounts are summed.
            DOCDB.CalcGRVDiscountLine(myDB, curLINE, 0.0);
            // The summed discount totals for this line come back in a map keyed by number.
            SparseArray<Double> resultSum = DOCDB.sagrv_Sum_LineDiscounts(curLINE.CO, curLINE.Branch, curLINE.TXTP, curLINE.GRVNO, curLINE.STOCKCODE, curLINE.LINKCODE);
            // A VAT-inclusive header (indicator I) takes entry 7 of the sums as the line discount;
            // every other indicator takes entry 6.
            boolean isVatInclusive = curHEADER.TAXINDICATOR.equalsIgnoreCase("I");
            if (isVatInclusive) {
                curLINE.RECVDISCOUNT = Utils.Number_Map_Double(resultSum, 7);
            } else {
                curLINE.RECVDISCOUNT = Utils.Number_Map_Double(resultSum, 6);
            }
            Log.d("LINE_DISCOUNT", "" + curLINE.RECVDISCOUNT);

            // The line total is recalculated after the discount is set, so that the row written
            // next carries the discounted totals.
            TILL_UTIL.CalculateLineTotal(curLINE, curHEADER, STKDB);
            DOCDB.updateSTKGRVDETL(curLINE);

            // Rows are re-read after the line is saved, so the list reflects what is stored rather
            // than any in-memory edits.
            resultItems = DOCDB.getSTKGRVDDISC(curLINE.CO, curLINE.Branch, curLINE.TXTP, curLINE.GRVNO, curLINE.STOCKCODE, curLINE.LINKCODE);
            updateDisplays();

            // A new adapter is created on each refresh; the click handler reads resultItems, which
            // is replaced on the same call, so a position maps to the list that is shown.
            RecyclerGRVDDISCAdapter adapter = new RecyclerGRVDDISCAdapter(resultItems);
            listDoc.setAdapter(adapter);
            adapter.setOnClickListner((view, position) -> {
                STKGRVDDISC curItem = resultItems.get(position);
                if (curItem != null) {
                    EditItem(curItem);
                }
            });
            ShowRecords(!resultItems.isEmpty());

        } catch (Exception ex) {
            ex.fillInStackTrace();
            // Status 1 with MSG is sent back with RESULT_OK, so the caller has to inspect Status
            // to detect the failure.
            Intent retData = new Intent();
            retData.putExtra("Status", "1");
            retData.putExtra("MSG", UserMessage.friendly(ex));
            setResult(Activity.RESULT_OK, retData);
            curActivity.finish();
        }
    }

    /**
     * Opens the add/edit dialog for a discount row; a null curItem means a new row. The dialog is
     * built in a post to the main looper, so the method returns before it appears.
     */
    protected void EditItem(STKGRVDDISC curItem) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Build and show the dialog on the main thread
        handler.post(() -> {
            try {
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_edit_grv_disc);
                final TextView title, lblNote;
                final TextInputEditText txtDiscountValue;
                final Spinner spType, spCode, spMethod;
                final Switch swtCosted;
                final View vwMethod;
                title = dialog.findViewById(R.id.title);
                txtDiscountValue = dialog.findViewById(R.id.txtDiscountValue);
                spType = dialog.findViewById(R.id.spType);
                spMethod = dialog.findViewById(R.id.spMethod);
                vwMethod = dialog.findViewById(R.id.vwMethod);
                spCode = dialog.findViewById(R.id.spCode);
                swtCosted = dialog.findViewById(R.id.swtCosted);
                lblNote = dialog.findViewById(R.id.lblNote);
                // The method selector row is hidden, so a save uses whatever spMethod holds: its
                // default, or the value set from an existing row below.
                vwMethod.setVisibility(View.GONE);
                Button Save, Delete;
                Save = dialog.findViewById(R.id.button);
                Delete = dialog.findViewById(R.id.buttonDel);

                ImageButton btnClose = dialog.findViewById(R.id.btnClose);

                btnClose.setOnClickListener(view -> dialog.dismiss());

                // Discount codes are the company's STKGRD system codes; if none are set up, a
                // single default DISCOUNT code is offered in memory.
                List<SysCodeMaster> codeResult = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO, "STKGRD");
                if (codeResult.isEmpty()) {
                    SysCodeMaster newCode = new SysCodeMaster(GENESIS.CurrentProfile.CO, "STKGRD", "DISCOUNT");
                    newCode.DESCRIPTION = "Default Discount";
                    codeResult.add(newCode);
                }
                // A blank code is inserted at position 0 as a "nothing chosen" entry; Save rejects
                // it because its CODE is empty.
                SysCodeMaster newItem = new SysCodeMaster(GENESIS.CurrentProfile.CO, "STKGRD", "");
                codeResult.add(0, newItem);

                spCode.setAdapter(new spSysCodeMasterAdapter(curActivity,
                        R.layout.combo_item,
                        R.id.txtTitle,
                        codeResult));

                // Tapping the value field opens the numeric keypad seeded with the current value;
                // a success result writes the entered value back and refreshes the preview note.
                txtDiscountValue.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtDiscountValue.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(txtDiscountValue.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                // The keypad result holds a status at key 0 (0 means success), a
                                // message at key 1 and the entered value at key 2.
                                String Status = Utils.Number_Map_String(data, 0);
                                String MSG = Utils.Number_Map_String(data, 1);
                                String CounterNo = Utils.Number_Map_String(data, 2);
                                if (Status.equalsIgnoreCase("0")) {
                                    txtDiscountValue.setText(CounterNo);
                                    StringBuilder message = new StringBuilder();
                                    try {
                                        // This preview repeats the calculation in the spType
                                        // listener below; both must change together to keep the
                                        // previews consistent.
                                        String lineType = Utils.StripCode(spType.getSelectedItem().toString());
                                        double lineValue = Utils.String2Float(Objects.requireNonNull(txtDiscountValue.getText()).toString());
                                        // The excl line value is price times quantity, rounded to
                                        // the line's cost decimals; for example 50.00 × 4 gives
                                        // 200.00.
                                        double lineTotalExLine = Utils.sg_RoundTo(curLINE.RECVPRICE * curLINE.RECVQTY, curLINE.CostDecimal);

                                        // An empty line tax code falls back to entry 9 of the
                                        // company parameters when the VAT rate is looked up.
                                        String vatCode = curLINE.RECVTAXCODE.isEmpty() ? Utils.Number_Map_String(GENESIS.CO_Param, 9) : curLINE.RECVTAXCODE;
                                        double vatRate = Utils.sld_GetVATRate(myDB, vatCode);

                                        double discountExcl, discountIncl;

                                        // Type P takes a percentage of the excl line value: 10 on
                                        // a 200.00 line gives a 20.00 discount.
                                        if (lineType.equalsIgnoreCase("P")) {
                                            discountExcl = Utils.sg_RoundTo(lineTotalExLine * (lineValue / 100), 2);
                                        } else {
                                            // Any other type is an amount. It is used as excl when
                                            // the header is VAT-exclusive (E); otherwise it is
                                            // treated as incl and converted to excl with the VAT
                                            // rate.
                                            boolean isVatExclusive = curHEADER.TAXINDICATOR.equalsIgnoreCase("E");

                                            if (isVatExclusive) {
                                                discountExcl = Utils.sg_RoundTo(lineValue, 2);
                                            } else {
                                                discountExcl = Utils.sg_RoundTo(Utils.CalculateExcl(lineValue, vatRate), 2);
                                            }
                                        }

                                        // A zero or negative discount shows only the old total.
                                        // Otherwise VAT is added unless the header indicator is N;
                                        // for example 20.00 at 15% gives 3.00 VAT and 23.00 incl.
                                        if (discountExcl > 0) {
                                            double vatAmount = 0;
                                            if (!curHEADER.TAXINDICATOR.equalsIgnoreCase("N")) {
                                                vatAmount = Utils.sg_RoundTo((vatRate / 100) * discountExcl, 2);
                                            }

                                            discountIncl = Utils.sg_RoundTo((discountExcl + vatAmount), 2);

                                            message.append("Discount Excl.: <b>").append(Utils.format2Decimal(discountExcl)).append("</b><br/>");
                                            message.append("Discount Incl.: <b>").append(Utils.format2Decimal(discountIncl)).append("</b><br/>");
                                            message.append("Old Total Incl.: <b>").append(Utils.format2Decimal(curLINE.RECVTOTALINCL)).append("</b><br/><br/>");
                                            // The new total is only a preview, the old incl total
                                            // less the incl discount; nothing is stored until
                                            // Save.
                                            message.append("New Total Incl.: <b>").append(Utils.format2Decimal(curLINE.RECVTOTALINCL - discountIncl)).append("</b><br/>");
                                        } else {
                                            message.append("Old Total Incl.: <b>").append(Utils.format2Decimal(curLINE.RECVTOTALINCL)).append("</b><br/>");
                                        }
                                    } catch (Exception ex) {
                                        ex.fillInStackTrace();
                                        Log.e("DISCOUNT", String.valueOf(ex.getMessage()));
                                    }
                                    lblNote.setText(Utils.fromHtml(message.toString()));

                                } else {
                                    dlg.ErrorDialog(MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable ex) {
                                Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception ex) {
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });

                // Recomputes the preview when the type changes, because the same value can mean a
                // percentage or an amount. Android also fires this once the spinner is laid out,
                // so an existing row gets a preview on opening.
                spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        StringBuilder message = new StringBuilder();
                        try {
                            String lineType = Utils.StripCode(spType.getSelectedItem().toString());
                            double lineValue = Utils.String2Float(Objects.requireNonNull(txtDiscountValue.getText()).toString());
                            double lineTotalExLine = Utils.sg_RoundTo(curLINE.RECVPRICE * curLINE.RECVQTY, curLINE.CostDecimal);

                            String vatCode = curLINE.RECVTAXCODE.isEmpty() ? Utils.Number_Map_String(GENESIS.CO_Param, 9) : curLINE.RECVTAXCODE;
                            double vatRate = Utils.sld_GetVATRate(myDB, vatCode);

                            double discountExcl, discountIncl;

                            if (lineType.equalsIgnoreCase("P")) {
                                discountExcl = Utils.sg_RoundTo(lineTotalExLine * (lineValue / 100), 2);
                            } else {
                                boolean isVatExclusive = curHEADER.TAXINDICATOR.equalsIgnoreCase("E");

                                if (isVatExclusive) {
                                    discountExcl = Utils.sg_RoundTo(lineValue, 2);
                                } else {
                                    discountExcl = Utils.sg_RoundTo(Utils.CalculateExcl(lineValue, vatRate), 2);
                                }
                            }

                            if (discountExcl > 0) {
                                double vatAmount = 0;
                                if (!curHEADER.TAXINDICATOR.equalsIgnoreCase("N")) {
                                    vatAmount = Utils.sg_RoundTo((vatRate / 100) * discountExcl, 2);
                                }
                                discountIncl = Utils.sg_RoundTo((discountExcl + vatAmount), 2);

                                message.append("Discount Excl.: <b>").append(Utils.format2Decimal(discountExcl)).append("</b><br/>");
                                message.append("Discount Incl.: <b>").append(Utils.format2Decimal(discountIncl)).append("</b><br/>");
                                message.append("Old Total Incl.: <b>").append(Utils.format2Decimal(curLINE.RECVTOTALINCL)).append("</b><br/><br/>");
                                message.append("New Total Incl.: <b>").append(Utils.format2Decimal(curLINE.RECVTOTALINCL - discountIncl)).append("</b><br/>");
                            } else {
                                message.append("Old Total Incl.: <b>").append(Utils.format2Decimal(curLINE.RECVTOTALINCL)).append("</b><br/>");
                            }
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                            Log.e("DISCOUNT", String.valueOf(ex.getMessage()));
                        }
                        lblNote.setText(Utils.fromHtml(message.toString()));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                // For an existing row, the dialog is filled from its stored value, costed flag,
                // type, method and code.
                if (curItem != null) {
                    txtDiscountValue.setText(Utils.formatDecimal(curItem.DISCVALUE));
                    swtCosted.setChecked(curItem.COSTED.equalsIgnoreCase("Y"));

                    // The type spinner is assumed to list the percentage type at position 0 and
                    // the V type at position 1; the method spinner likewise has R at position 1.
                    if (curItem.DISCTYPE.equalsIgnoreCase("V")) {
                        spType.setSelection(1);
                    } else {
                        spType.setSelection(0);
                    }
                    if (curItem.DISCMETHOD.equalsIgnoreCase("R")) {
                        spMethod.setSelection(1);
                    } else {
                        spMethod.setSelection(0);
                    }
                    // The stored code is found with indexOf, which relies on SysCodeMaster
                    // equality; no match yields -1.
                    spCode.setSelection(codeResult.indexOf(new SysCodeMaster(curItem.CO, "STKGRD", curItem.Code)));
                } else {
                    // A new row preselects the first real code after the blank entry, and is
                    // costed by default.
                    if (codeResult.size() > 1) {
                        spCode.setSelection(1);
                    }
                    swtCosted.setChecked(true);
                }

                // Delete is offered only for rows that already have a database id.
                if (curItem == null || curItem.recID <= 0) {
                    Delete.setVisibility(View.GONE);
                } else {
                    Delete.setVisibility(View.VISIBLE);
                }

                // Validates the value and code, fills a new or existing row from the line and the
                // dialog, calculates its amounts and saves it. On success the line is refreshed
                // and the dialog closes; a failed save leaves the dialog open.
                Save.setOnClickListener(view -> {
                    // An existing row is edited in place, so its fields change even if the save
                    // then fails.
                    STKGRVDDISC newLine = curItem;
                    try {
                        double discountValue = Utils.String2Float(Objects.requireNonNull(txtDiscountValue.getText()).toString());
                        SysCodeMaster code = (SysCodeMaster) spCode.getSelectedItem();

                        if (discountValue <= 0) {
                            dlg.ErrorDialog("Missing Discount Value");

                        } else if (code == null || code.CODE.isEmpty()) {
                            dlg.ErrorDialog("Missing Discount Code");
                        } else {

                            if (newLine == null) {
                                newLine = new STKGRVDDISC();
                                // A new row takes the next sequence number across the whole GRV
                                // document, not just this line: the last used number plus one.
                                newLine.SEQNO = DOCDB.lastSTKGRVDDIS_SEQ(curLINE.CO, curLINE.Branch, curLINE.TXTP, curLINE.GRVNO) + 1;
                            }

                            newLine.CO = curLINE.CO;
                            newLine.Branch = curLINE.Branch;
                            newLine.TXTP = curLINE.TXTP;
                            newLine.GRVNO = curLINE.GRVNO;
                            newLine.Account = curLINE.Account;
                            newLine.LINKCODE = curLINE.LINKCODE;
                            newLine.STOCKCODE = curLINE.STOCKCODE;
                            newLine.DESCRIPTION = code.DESCRIPTION;
                            newLine.Code = code.CODE;

                            // The GL account and sub-account come from the chosen code and are
                            // converted from text to numbers.
                            newLine.GLAccNo = Utils.String2Int(code.GLAccNo);
                            newLine.GLSubAccNo = Utils.String2Int(code.GLSUBACCNO);
                            newLine.DISCMETHOD = Utils.StripCode(spMethod.getSelectedItem().toString());
                            newLine.DISCTYPE = Utils.StripCode(spType.getSelectedItem().toString());
                            newLine.DISCVALUE = discountValue;
                            newLine.COSTED = swtCosted.isChecked() ? "Y" : "N";

                            // The row's excl and incl amounts are worked out from its type, value
                            // and the parent line under the header's tax rule before it is saved.
                            TILL_UTIL.CalcGRVDiscountLine(myDB, newLine, curLINE, curHEADER.TAXINDICATOR);

                            if (DOCDB.updateSTKGRVDDISC(newLine)) {
                                // The refresh comes before dismiss, so the line total and list are
                                // already updated when the dialog closes.
                                RefreshMethod();
                                dialog.dismiss();
                            } else {
                                dlg.ErrorDialog("Error Saving Discount");
                            }

                        }

                    } catch (Exception ex) {
                        // An exception shows the message and also closes the dialog, discarding
                        // the entered values.
                        this.dlg.ErrorDialog(UserMessage.friendly(ex));
                        dialog.dismiss();
                    }

                });
                // Deletes the stored row by id and then refreshes, so the line's discount total
                // drops by that row.
                Delete.setOnClickListener(view -> {
                    STKGRVDDISC newLine = curItem;
                    if (newLine != null && newLine.recID > 0) {
                        DOCDB.deleteSTKGRVDDISC(newLine.recID);
                        RefreshMethod();
                        dialog.dismiss();
                    }
                });

                if (curItem == null) {
                    title.setText(Utils.fromHtml("New Discount: "));
                } else {
                    title.setText(Utils.fromHtml("Edit: " + curItem.DESCRIPTION));
                }

                // Clears any busy indicator before the dialog appears.
                dlg.StatusView(false, "");

                dialog.show();
            } catch (Exception ex) {
                this.dlg.ErrorDialog(UserMessage.friendly(ex));
                dlg.StatusView(false, "");
            }
        });

        // Runs straight away on the calling thread, before the posted dialog is built.
        dlg.StatusView(false, "");
    }

    /**
     * Sets up the screen: binds views, creates the session, reads the extras, opens the database
     * singletons, printer and secondary display, then binds controls in the order RefreshMethod
     * needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grvldisc);

        try {
            Binding();
            iniSunmiScanner();

            // curActivity and session are set before DB_INI, which uses both to finish the screen
            // or reinitialise GENESIS.
            curActivity = this;
            session = new LOCAL_SESSION(curActivity);

            DB_INI();

            // The database singletons are opened after DB_INI and before loadMain_Controls, whose
            // RefreshMethod reads and writes through them.
            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);

            docUtil = new DocumentUtil();
            myPrinter = new MyPrinter(curActivity);

            // The secondary display is enabled only when system setting 904 is Y; updateDisplays
            // checks the same flag.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();

            // The empty and header controls are bound first, because loadMain_Controls refreshes
            // at once and uses them.
            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception ex) {
            this.dlg.ErrorDialog(UserMessage.friendly(ex));
            ex.fillInStackTrace();
        }
    }
}
