/*
 * Lists the discount lines attached to one goods-received header passed in by the launching
 * screen, and lets the user add, edit or delete them through a dialog. onCreate reads the header
 * from the intent extras, opens the database helpers and wires the views, then RefreshMethod
 * recalculates the header's discount lines, reloads them, rebuilds the list and pushes totals to
 * the screen, customer display and LCD. The editor dialog previews the discount's effect on the
 * header total as the value or type changes. Saving or deleting a line calls RefreshMethod again
 * so list and totals follow the stored data.
 */
package za.co.melsania.standalonetill.views.stk;

import android.annotation.SuppressLint;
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
import za.co.melsania.genesissystems.model.STKGRVHDISC;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import za.co.melsania.standalonetill.views.widgets.RecyclerGRVHDISCAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSysCodeMasterAdapter;

/**
 * The screen depends on inherited state (curActivity, dlg, DOCDB, myDB, presentation and the
 * display fields), which onCreate fills in before any of the loaders run.
 */
public class GRVHDiscActivity extends GlobalTerminal {

    /**
     * Replaced by a fresh database read on every refresh; the list adapter's click handler indexes
     * into whichever list is current.
     */
    private List<STKGRVHDISC> resultItems = new ArrayList<>();
    /**
     * Header whose discounts are shown; taken from the "HEADER" extra, and its company, branch,
     * type and number key every discount query and save.
     */
    private STKGRVHEAD curHEADER;
    private RecyclerView listDoc;
    /**
     * Optional in the layout; when present it opens the editor with no line, which creates a new
     * discount.
     */
    Button btnNew;

    /**
     * Must run before loadMain_Controls, because RefreshMethod writes the title and colours into
     * txtLogo.
     */
    @SuppressLint("SetTextI18n")
    void loadHeader_Controls() {
        try {
            txtLogo = findViewById(R.id.txtHeader);
            Button btnBack = findViewById(R.id.btnBack);
            btnBack.setOnClickListener(view -> Out());
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Must run before loadMain_Controls, because RefreshMethod ends in ShowRecords, which uses
     * both of these views.
     */
    void loadEmpty_Controls() {
        try {
            EmptyView = findViewById(R.id.EmptyForm);
            MessageEmpty = findViewById(R.id.txtEmpty);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Shows the list when true and the empty panel otherwise; the empty message is set each time
     * so the panel always has text.
     */
    private void ShowRecords(boolean blnStatus) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));

        if (blnStatus) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the list's layout and animator before RefreshMethod attaches its adapter, then loads
     * the data once.
     */
    void loadMain_Controls() {
        try {
            listDoc = findViewById(R.id.lstEvents);

            txtTotal = findViewById(R.id.txtTotal);
            txtSubTotal = findViewById(R.id.txtSubTotal);

            btnNew = findViewById(R.id.btnNew);

            listDoc.setLayoutManager(new LinearLayoutManager(this));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            if (btnNew != null) {
                btnNew.setOnClickListener(view -> EditItem(null));
            }

            RefreshMethod();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void Out() {
        curActivity.finish();
    }

    /**
     * Reads the transaction type and header from the launching intent; the header is required, and
     * finish() here does not stop onCreate, so RefreshMethod checks for a null header again.
     */
    void DB_INI() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("TXTP")) {
                curTxTp = (SysTxTp) b.get("TXTP");
            }
            if (b.containsKey("HEADER")) {
                curHEADER = (STKGRVHEAD) b.get("HEADER");
            }
        }

        // Re-initialises the shared GENESIS state from the session when it reports a restart is
        // needed; this reads session, so onCreate creates the session first.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }

        if (GENESIS.CurrentProfile == null) {
            curActivity.finish();
            return;
        }

        if (curHEADER == null) {
            curActivity.finish();
        }

    }

    /**
     * Sums DiscountExcl over the loaded lines and shows that sum as the total, beside the header's
     * own incl/excl GRV totals, then mirrors it to the customer display and both LCD outputs.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void updateDisplays() {
        try {
            double TaxTotal = 0;

            for (STKGRVHDISC Line : resultItems
            ) {
                TaxTotal += Line.DiscountExcl;
            }

            double GRV_TOTAL;
            GRV_TOTAL = TaxTotal;

            txtSubTotal.setText("GRV: " + Utils.format2Decimal(curHEADER.GRVTOTALINCL) + " Incl. | " + Utils.format2Decimal(curHEADER.GRVTOTALEXCL) + " Excl.");
            txtTotal.setText(Utils.format2Decimal(GRV_TOTAL) + " Excl.");

            // Each external display block has its own try, so a failure there is swallowed and the
            // on-screen totals set above still stand.
            if (activate_secondary_screen) {
                try {
                    if (presentation != null) {
                        String totalOrder = Utils.format2Decimal(GRV_TOTAL) + " Excl.";
                        presentation.updateTotal(Utils.fromHtml(totalOrder));

                        String summary = "Lines: <strong>" + resultItems.size() + "</strong>";
                        presentation.updateTitle(Utils.fromHtml(summary));

                        List<Spanned> messages = new ArrayList<>();
                        int startIndex = Math.max(0, resultItems.size() - 3);

                        for (int i = startIndex; i < resultItems.size(); i++) {
                            STKGRVHDISC l = resultItems.get(i);
                            String lineNote = l.DESCRIPTION + " <strong>" + Utils.format2Decimal(l.DiscountExcl) + "</strong>";
                            messages.add(Utils.fromHtml(lineNote));
                        }

                        presentation.updateLastLines(messages);

                        // The image is sent only when system setting 905 is "Y".
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
                            presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            }

            // This call sits in the outer try, so if it throws, the third-party LCD text below is
            // skipped.
            curActivity.lcd.SetLCDTextLines(new String[]{"Discount:", Utils.format2Decimal(GRV_TOTAL) + " Excl."});

            try {

                String LCDText = "GRV #" + curHEADER.GRVNO;
                LCDText += "\n" + "Discount: " + Utils.format2Decimal(GRV_TOTAL) + " Excl.";
                LCDText += "\n" + "Lines: " + resultItems.size();

                thirdPartyUtil.showLCDText(LCDText);
            } catch (Exception e) {
                e
                        .fillInStackTrace();
            }

        } catch (Exception e) {
            e
                    .fillInStackTrace();
        }

    }

    /**
     * Rebuilds the whole screen from stored data; a null header ends the screen at once.
     */
    @SuppressLint("SetTextI18n")

    protected void RefreshMethod() {
        try {
            if (curHEADER == null) {
                curActivity.finish();
                return;
            }

            // Type "STKRTD" gets the red "Discount Return" banner and status colour; every other
            // type gets the green "Discount Receiving" one.
            if (curHEADER.TXTP.equalsIgnoreCase("STKRTD")) {
                txtLogo.setText(Utils.fromHtml("Discount Return: <strong>#" + curHEADER.GRVNO + "</strong>"));
                UIUtils.StatusTextColor(curActivity, Utils.getColorHex(curActivity, R.color.colorRed));
                txtLogo.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                txtLogo.setTextColor(ContextCompat.getColor(curActivity, R.color.colorWhite));

            } else {
                txtLogo.setText(Utils.fromHtml("Discount Receiving: <strong>#" + curHEADER.GRVNO + "</strong>"));
                UIUtils.StatusTextColor(curActivity, Utils.getColorHex(curActivity, R.color.colorGreen));
                txtLogo.setBackgroundColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                txtLogo.setTextColor(ContextCompat.getColor(curActivity, R.color.colorWhite));
            }

            // Recalculates the header's discount lines in the database before reading them, so the
            // loaded lines hold current amounts.
            DOCDB.CalcGRVDiscountLines(myDB, curHEADER, 0.0);
            resultItems = DOCDB.getSTKGRVHDISC(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO);
            updateDisplays();

            // A new adapter is built on each refresh; clicked positions map into the just-loaded
            // resultItems and open that line for editing.
            RecyclerGRVHDISCAdapter adapter = new RecyclerGRVHDISCAdapter(resultItems);
            listDoc.setAdapter(adapter);
            adapter.setOnClickListner((v, position) -> {
                STKGRVHDISC selected = resultItems.get(position);
                if (selected != null) {
                    EditItem(selected);
                }
            });

            ShowRecords(!resultItems.isEmpty());
        } catch (Exception e) {
            // Any failure while loading hands a result back with Status "1" and a readable
            // message, then closes the screen.
            e.fillInStackTrace();
            Intent intent = new Intent();
            intent.putExtra("Status", "1");
            intent.putExtra("MSG", UserMessage.friendly(e));
            setResult(RESULT_OK, intent);
            curActivity.finish();
        }

    }

    /**
     * Builds and shows the add/edit dialog for one line; a null curItem means a new line.
     */
    protected void EditItem(STKGRVHDISC curItem) {

        // The dialog is built in a block posted to the main looper, so it runs after this method
        // returns, while the StatusView call at the end of the method runs immediately.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_edit_grv_disc);

                TextView title = dialog.findViewById(R.id.title);
                TextInputEditText txtDiscountValue = dialog.findViewById(R.id.txtDiscountValue);
                Spinner spType = dialog.findViewById(R.id.spType);
                Spinner spMethod = dialog.findViewById(R.id.spMethod);
                View vwMethod = dialog.findViewById(R.id.vwMethod);
                Spinner spCode = dialog.findViewById(R.id.spCode);
                Switch swtCosted = dialog.findViewById(R.id.swtCosted);
                TextView lblNote = dialog.findViewById(R.id.lblNote);

                vwMethod.setVisibility(View.GONE);

                Button button = dialog.findViewById(R.id.button);
                Button buttonDel = dialog.findViewById(R.id.buttonDel);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);

                btnClose.setOnClickListener(v2 -> dialog.dismiss());

                // Discount codes come from the company's "STKGRD" code list; when none exist a
                // single "DISCOUNT" entry with a default description is offered instead.
                List<SysCodeMaster> lstData = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO, "STKGRD");
                if (lstData.isEmpty()) {
                    SysCodeMaster defaultCode = new SysCodeMaster(GENESIS.CurrentProfile.CO, "STKGRD", "DISCOUNT");
                    defaultCode.DESCRIPTION = "Default Discount";
                    lstData.add(defaultCode);
                }

                // A blank-code entry always sits at position 0; saving rejects it, so the user
                // must pick a real code.
                lstData.add(0, new SysCodeMaster(GENESIS.CurrentProfile.CO, "STKGRD", ""));

                spCode.setAdapter(new spSysCodeMasterAdapter(
                        curActivity, R.layout.combo_item, R.id.txtTitle, lstData));

                // Tapping the value field opens the numeric keyboard with the hint as title and
                // the current value as start; a missing hint or text makes requireNonNull throw,
                // which is caught and shown as a toast.
                txtDiscountValue.setOnClickListener(v -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtDiscountValue.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(txtDiscountValue.getText()).toString()), new ActionListenerCallback() {

                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                String NewQty;
                                String status = Utils.Number_Map_String(data, 0);
                                String MSG = Utils.Number_Map_String(data, 1);
                                NewQty = Utils.Number_Map_String(data, 2);
                                // The keyboard returns status at key 0, a message at key 1 and the
                                // entered value at key 2; only status "0" updates the field and
                                // preview, and other statuses show the message as an error.
                                if (status.equalsIgnoreCase("0")) {
                                    txtDiscountValue.setText(NewQty);
                                    StringBuilder txtDet = new StringBuilder();
                                    try {
                                        String DetailText;
                                        String discType = Utils.StripCode(spType.getSelectedItem().toString());
                                        double discAmount = Utils.String2Float(Objects.requireNonNull(txtDiscountValue.getText()).toString());
                                        // Percentage discounts are taken from the header's
                                        // exclusive GRV total, and the VAT rate comes from the
                                        // code held in company parameter 9.
                                        double gross = curHEADER.GRVTOTALEXCL;
                                        String VTCODE = Utils.Number_Map_String(GENESIS.CO_Param, 9);
                                        double VRATE = Utils.sld_GetVATRate(myDB, VTCODE);
                                        double disc_excl;
                                        double disc_incl;


                                        // Type "P" is a percentage: 10 on an exclusive total of
                                        // 500.00 gives 50.00. Otherwise the value is already
                                        // exclusive when the header's tax indicator is "E", or is
                                        // converted with Utils.CalculateExcl at the VAT rate.
                                        if (discType.equalsIgnoreCase("P")) {
                                            disc_excl = Utils.sg_RoundTo((discAmount / 100) * gross, 2);
                                        } else if (curHEADER.TAXINDICATOR.equalsIgnoreCase("E")) {
                                            disc_excl = Utils.sg_RoundTo((discAmount), 2);
                                        } else {
                                            disc_excl = Utils.sg_RoundTo(Utils.CalculateExcl(discAmount, VRATE), 2);
                                        }

                                        // Tax is zero when the indicator is "N", otherwise rounded
                                        // VRATE percent of the exclusive amount: at 15, 50.00
                                        // gives 7.50 tax and 57.50 inclusive, so an old total of
                                        // 575.00 becomes 517.50. A zero or negative result shows
                                        // only the old total.
                                        if (disc_excl > 0) {
                                            double disc_tax = (curHEADER.TAXINDICATOR.equalsIgnoreCase("N")) ? 0 : Utils.sg_RoundTo(((VRATE / 100) * disc_excl), 2);
                                            disc_incl = Utils.sg_RoundTo((disc_tax + disc_excl), 2);

                                            DetailText = "Discount Excl.: <b>" + Utils.format2Decimal(disc_excl) + "</b><br/>";
                                            DetailText += "Discount Incl.: <b>" + Utils.format2Decimal(disc_incl) + "</b><br/>";
                                            DetailText += "Old Total Incl.: <b>" + Utils.format2Decimal(curHEADER.GRVTOTALINCL) + "</b><br/><br/>";
                                            DetailText += "New Total Incl.: <b>" + Utils.format2Decimal(curHEADER.GRVTOTALINCL - disc_incl) + "</b><br/>";

                                        } else {
                                            DetailText = "Old Total Incl.: <b>" + Utils.format2Decimal(curHEADER.GRVTOTALINCL) + "</b><br/>";
                                        }

                                        txtDet.append(DetailText);
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                        Log.e("DISCOUNT", String.valueOf(e.getMessage()));
                                    }
                                    lblNote.setText(Utils.fromHtml(txtDet.toString()));
                                } else {
                                    dlg.ErrorDialog(MSG);
                                }

                            }

                            @Override
                            public void onActionError(Throwable throwable) {
                                Toast.makeText(curActivity, UserMessage.friendly(throwable), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }

                });

                // Changing the discount type repeats the same preview calculation using the value
                // already in the field.
                spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int myPos, long id) {
                        StringBuilder txtDet = new StringBuilder();
                        try {
                            String DetailText;
                            String discType = Utils.StripCode(spType.getSelectedItem().toString());
                            double discAmount = Utils.String2Float(Objects.requireNonNull(txtDiscountValue.getText()).toString());
                            double gross = curHEADER.GRVTOTALEXCL;
                            String VTCODE = Utils.Number_Map_String(GENESIS.CO_Param, 9);
                            double VRATE = Utils.sld_GetVATRate(myDB, VTCODE);
                            double disc_excl;
                            double disc_incl;


                            if (discType.equalsIgnoreCase("P")) {
                                disc_excl = Utils.sg_RoundTo((discAmount / 100) * gross, 2);
                            } else if (curHEADER.TAXINDICATOR.equalsIgnoreCase("E")) {
                                disc_excl = Utils.sg_RoundTo((discAmount), 2);
                            } else {
                                disc_excl = Utils.sg_RoundTo(Utils.CalculateExcl(discAmount, VRATE), 2);
                            }

                            if (disc_excl > 0) {
                                double disc_tax = (curHEADER.TAXINDICATOR.equalsIgnoreCase("N")) ? 0 : Utils.sg_RoundTo(((VRATE / 100) * disc_excl), 2);
                                disc_incl = Utils.sg_RoundTo((disc_tax + disc_excl), 2);

                                DetailText = "Discount Excl.: <b>" + Utils.format2Decimal(disc_excl) + "</b><br/>";
                                DetailText += "Discount Incl.: <b>" + Utils.format2Decimal(disc_incl) + "</b><br/>";
                                DetailText += "Old Total Incl.: <b>" + Utils.format2Decimal(curHEADER.GRVTOTALINCL) + "</b><br/><br/>";
                                DetailText += "New Total Incl.: <b>" + Utils.format2Decimal(curHEADER.GRVTOTALINCL - disc_incl) + "</b><br/>";

                            } else {
                                DetailText = "Old Total Incl.: <b>" + Utils.format2Decimal(curHEADER.GRVTOTALINCL) + "</b><br/>";
                            }

                            txtDet.append(DetailText);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            Log.e("DISCOUNT", String.valueOf(e.getMessage()));
                        }
                        lblNote.setText(Utils.fromHtml(txtDet.toString()));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // When editing, the stored value, costed flag and type are loaded first. Type "V"
                // selects position 1 and anything else position 0; method "R" likewise selects
                // position 1.
                if (curItem != null) {
                    txtDiscountValue.setText(Utils.formatDecimal(curItem.DISCVALUE));
                    swtCosted.setChecked(curItem.COSTED.equalsIgnoreCase("Y"));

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

                    // Finds the stored code by building a matching SysCodeMaster, so the match
                    // depends on how SysCodeMaster defines equality.
                    spCode.setSelection(lstData.indexOf(new SysCodeMaster(curItem.CO, "STKGRD", curItem.Code)));

                } else {
                    // After the default and blank entries are added the list always holds at least
                    // two items, so a new line starts on the first real code and is costed by
                    // default.
                    if (lstData.size() > 1) {
                        spCode.setSelection(1);
                    }
                    swtCosted.setChecked(true);
                }


                // Delete is offered only for a line already stored, shown by a positive recID.
                if (curItem != null && curItem.recID > 0) {
                    buttonDel.setVisibility(View.VISIBLE);
                } else {
                    buttonDel.setVisibility(View.GONE);
                }

                // Saving needs a positive value and a non-blank code; the checks return early and
                // leave the dialog open.
                button.setOnClickListener(v -> {
                    STKGRVHDISC editItem = curItem;
                    try {
                        double discAmount = Utils.String2Float(Objects.requireNonNull(txtDiscountValue.getText()).toString());
                        SysCodeMaster selCode = (SysCodeMaster) spCode.getSelectedItem();

                        if (discAmount <= 0) {
                            dlg.ErrorDialog("Missing Discount Value");
                            return;
                        }

                        if (selCode == null || selCode.CODE.isEmpty()) {
                            dlg.ErrorDialog("Missing Discount Code");
                            return;
                        }

                        // A new line takes the next sequence number after the header's last
                        // discount sequence.
                        if (editItem == null) {
                            editItem = new STKGRVHDISC();
                            editItem.SEQNO = DOCDB.lastSTKGRVHDIS_SEQ(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO) + 1;
                        }

                        editItem.CO = curHEADER.CO;
                        editItem.Branch = curHEADER.Branch;
                        editItem.TXTP = curHEADER.TXTP;
                        editItem.GRVNO = curHEADER.GRVNO;
                        editItem.Account = curHEADER.Account;
                        editItem.DESCRIPTION = selCode.DESCRIPTION;
                        editItem.Code = selCode.CODE;
                        editItem.GLAccNo = Utils.String2Int(selCode.GLAccNo);
                        editItem.GLSubAccNo = Utils.String2Int(selCode.GLSUBACCNO);
                        editItem.DISCMETHOD = Utils.StripCode(spMethod.getSelectedItem().toString());
                        editItem.DISCTYPE = Utils.StripCode(spType.getSelectedItem().toString());
                        editItem.DISCVALUE = discAmount;
                        editItem.COSTED = (swtCosted.isChecked()) ? "Y" : "N";

                        // Every key field is copied from the header and the code's description and
                        // GL accounts are copied before this calculation, so it runs on a fully
                        // keyed line.
                        TILL_UTIL.CalcGRVDiscountLine(myDB, editItem, curHEADER);

                        // Only a successful write refreshes the list and closes the dialog; a
                        // failed write keeps the dialog open with an error.
                        if (DOCDB.updateSTKGRVHDISC(editItem)) {
                            RefreshMethod();
                            dialog.dismiss();
                        } else {
                            dlg.ErrorDialog("Error Saving Discount");
                        }
                    } catch (Exception e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                        dialog.dismiss();
                    }
                });

                // Deletes by record id, then refreshes so the recalculated totals drop the removed
                // line before the dialog closes.
                buttonDel.setOnClickListener(v -> {
                    if (curItem != null && curItem.recID > 0) {

                        DOCDB.deleteSTKGRVHDISC(curItem.recID);
                        RefreshMethod();
                        dialog.dismiss();
                    }

                });

                if (curItem == null) {
                    title.setText(Utils.fromHtml("New Discount: "));
                } else {
                    title.setText(Utils.fromHtml("Edit: " + curItem.DESCRIPTION));
                }

                dlg.StatusView(false, "");
                dialog.show();

            } catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));
                dlg.StatusView(false, "");
            }
        });
        dlg.StatusView(false, "");
    }

    /**
     * Order matters here: curActivity and session must be set before DB_INI, and the database
     * helpers and display flag before loadMain_Controls, whose refresh uses DOCDB and reads
     * activate_secondary_screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grvhdisc);
        try {
            Binding();
            iniSunmiScanner();
            curActivity = this;

            session = new LOCAL_SESSION(this);
            DB_INI();

            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);

            docUtil = new DocumentUtil();
            myPrinter = new MyPrinter(curActivity);

            // System setting 904 set to "Y" turns on the secondary screen updates in
            // updateDisplays.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();

            // Empty and header views are bound first because loadMain_Controls ends by refreshing,
            // which writes to both.
            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
            e
                    .fillInStackTrace();
        }

    }
}
