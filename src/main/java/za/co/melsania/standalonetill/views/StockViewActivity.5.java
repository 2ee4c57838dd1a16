package za.co.melsania.standalonetill.views;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Stock detail screen: dialogs for adding alternative barcodes and alternative stock codes to the
 * loaded STOCK item, and for editing its cost prices.
 */
public class StockViewActivity extends MyAppActivity {
    private MyAppActivity curActivity = null;
    GenesisDialog dialog_;
    /**
     * While this stays at 0.00, the cost dialogs accept a keyboard entry only for items whose
     * VATCODE is "Z".
     */
    double VATRATE = 0.00;
    hubDB myDB;
    stockDB stockDB_2;
    private STKMaster STOCK;

    /**
     * Shows a dialog to link a new alternative barcode to STOCK. STOCK must already be loaded,
     * because its description and keys are read immediately.
     */
    void actNewAltBarcode() {
        CloseActions();
        // One dialog instance is shared by all actions. Each action replaces its layout and
        // rebinds every listener, so handlers from an earlier action do not carry over.
        if (dialog_ == null) {
            dialog_ = new GenesisDialog(curActivity, Gravity.CENTER);
        }
        StringBuilder MsgDesc = new StringBuilder();
        MsgDesc.append("<b>").append(STOCK.DESCRIPTION1).append("</b><br>");
        // The view lookups below depend on this layout having been set first. Before this call,
        // findViewById would search the previous action's layout.
        dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_change_barcode);
        TextView title = dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);
        TextInputEditText txtCode = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtCode);
        TextView message = dialog_.findViewById(za.co.melsania.standalonetill.R.id.message);

        ImageButton btnClose = dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_.dismiss());

        message.setText(Utils.fromHtml(MsgDesc.toString()));
        Button btnSubmit = dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);
        message.setText(Utils.fromHtml(MsgDesc.toString()));
        // The editor is filled from the on-screen keyboard rather than by typing.
        txtCode.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                    public void onActionComplete(SparseArray<String> msg) {
                        String result = Utils.Number_Map_String(msg, 0);
                        String resultwhy = Utils.Number_Map_String(msg, 1);
                        String resultdata = Utils.Number_Map_String(msg, 2);

                        // A result of "0" means the keyboard completed. Index 1 holds the reason
                        // for failure and index 2 holds the entered text.
                        if (result.equalsIgnoreCase("0")) {
                            txtCode.setText(resultdata);
                            // Accepting the keyboard submits straight away, so no second tap is
                            // needed.
                            btnSubmit.performClick();
                        } else {
                            curActivity.dlg.ErrorDialog(resultwhy);
                        }
                    }

                    public void onActionError(Throwable msg) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(msg));
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        btnSubmit.setOnClickListener(view -> {
            try {
                STKAltBarcode barCode = new STKAltBarcode();
                // The new barcode takes its company, branch, stock code and link code from STOCK,
                // not from the current profile.
                barCode.CO = STOCK.CO;
                barCode.BRANCH = STOCK.BRANCH;
                // A null editor text throws here. The catch below then reports it and closes the
                // dialog.
                barCode.BARCODE = Objects.requireNonNull(txtCode.getText()).toString();
                barCode.STOCKCODE = STOCK.STOCKCODE;
                barCode.LINKCODE = STOCK.LINKCODE;
                barCode.DESCRIPTION1 = STOCK.DESCRIPTION1;

                if (stockDB_2.updateSTKAltBarcodes(barCode)) {
                    dialog_.dismiss();
                    // This trigger is raised only after a successful save. It uses the current
                    // profile's company and branch.
                    myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKALTBAR", "UPDATE",
                            "", barCode.BARCODE, barCode.STOCKCODE, barCode.LINKCODE, "", "", "");
                    RefreshBarcodes();

                } else
                    dlg.ErrorDialog("Whoops, Failed to save barcode");

            } catch (final Exception ex) {
                dlg.ErrorDialog(UserMessage.friendly(ex));
                dialog_.dismiss();
            }
        });

        String dTitle = "New Barcode:";
        String finalDTitle = dTitle;
        title.setText(Utils.fromHtml(finalDTitle));
        dlg.StatusView(false, "");
        dialog_.show();
    }

    /**
     * Same flow as actNewAltBarcode, but the entered text is saved as an alternative stock code.
     * It reuses the barcode layout.
     */
    void actNewAltStockCode() {
        CloseActions();
        if (dialog_ == null) {
            dialog_ = new GenesisDialog(curActivity, Gravity.CENTER);
        }
        StringBuilder MsgDesc = new StringBuilder();
        MsgDesc.append("<b>").append(STOCK.DESCRIPTION1).append("</b><br>");
        dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_change_barcode);
        TextView title = dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);
        TextInputEditText txtCode = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtCode);
        TextView message = dialog_.findViewById(za.co.melsania.standalonetill.R.id.message);
        ImageButton btnClose = dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_.dismiss());

        message.setText(Utils.fromHtml(MsgDesc.toString()));
        Button btnSubmit = dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);
        txtCode.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                    public void onActionComplete(SparseArray<String> msg) {
                        String result = Utils.Number_Map_String(msg, 0);
                        String resultwhy = Utils.Number_Map_String(msg, 1);
                        String resultdata = Utils.Number_Map_String(msg, 2);

                        if (result.equalsIgnoreCase("0")) {
                            txtCode.setText(resultdata);
                            btnSubmit.performClick();
                        } else
                            curActivity.dlg.ErrorDialog(resultwhy);
                    }

                    public void onActionError(Throwable msg) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(msg));
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        message.setText(Utils.fromHtml(MsgDesc.toString()));
        btnSubmit.setOnClickListener(view -> {
            try {
                STKAltStockCode altCode = new STKAltStockCode();
                altCode.CO = STOCK.CO;
                altCode.BRANCH = STOCK.BRANCH;
                altCode.ALTCODE = Objects.requireNonNull(txtCode.getText()).toString();
                altCode.STOCKCODE = STOCK.STOCKCODE;
                altCode.LINKCODE = STOCK.LINKCODE;
                altCode.DESCRIPTION1 = STOCK.DESCRIPTION1;

                if (stockDB_2.updateSTKAltStockCodes(altCode)) {
                    dialog_.dismiss();
                    // This trigger is raised only after a successful save. It uses the current
                    // profile's company and branch.
                    myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKALTCODE", "UPDATE",
                            "", altCode.ALTCODE, altCode.STOCKCODE, altCode.LINKCODE, "", "", "");
                    RefreshAltCodes();

                } else
                    dlg.ErrorDialog("Whoops, Failed to save alternative code");

            } catch (final Exception ex) {
                dlg.ErrorDialog(UserMessage.friendly(ex));
                dialog_.dismiss();
            }
        });

        String dTitle = "New Alternative Code:";
        String finalDTitle = dTitle;
        title.setText(Utils.fromHtml(finalDTitle));
        dlg.StatusView(false, "");
        dialog_.show();
    }


    /**
     * Lets the user pick one of four cost types, edit its incl/excl pair, and save it to STOCK
     * with an audit entry.
     */
    void actChangeCost() {
        CloseActions();
        if (dialog_ == null) {
            dialog_ = new GenesisDialog(curActivity, Gravity.CENTER);
        }
        StringBuilder MsgDesc = new StringBuilder();
        MsgDesc.append("<b>").append(STOCK.DESCRIPTION1).append("</b><br>");
        dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_change_price);
        TextView title = dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);
        TextInputEditText txtIncl = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtIncl);
        TextInputEditText txtExcl = dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtExcl);


        TextView lblpricecode = dialog_.findViewById(za.co.melsania.standalonetill.R.id.lblPriceCode);
        Spinner spnpricecode = dialog_.findViewById(za.co.melsania.standalonetill.R.id.spPriceCode);
        TextView message = dialog_.findViewById(za.co.melsania.standalonetill.R.id.message);
        lblpricecode.setText("Cost Type");

        ImageButton btnClose = dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_.dismiss());

        message.setText(Utils.fromHtml(MsgDesc.toString()));
        Button button = dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);
        message.setText(Utils.fromHtml(MsgDesc.toString()));

        // The switch cases below match the leading letter of each entry. An entry added here needs
        // its own case in both switches, or selecting it does nothing.
        final String[] arrayCosts = {"B - BUY COST", "C - LAST COST", "S - SUPPLIER LIST COST", "A - AVERAGE COST"};
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayCosts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnpricecode.setAdapter(adapter);
        // The spinner also reports its initial selection, so the fields open showing the first
        // entry's (buy) costs.
        spnpricecode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id_code) {
                String costType = arrayCosts[position];
                if (costType != null) {
                    switch (Utils.StripCode(costType)) {
                        case "A":
                            txtIncl.setText(Utils.formatDecimal(STOCK.AvgCostIncl));
                            txtExcl.setText(Utils.formatDecimal(STOCK.AvgCostExcl));
                            break;
                        case "B":
                            txtIncl.setText(Utils.formatDecimal(STOCK.BuyCostIncl));
                            txtExcl.setText(Utils.formatDecimal(STOCK.BuyCostExcl));
                            break;
                        case "C":
                            txtIncl.setText(Utils.formatDecimal(STOCK.LastCostIncl));
                            txtExcl.setText(Utils.formatDecimal(STOCK.LastCostExcl));
                            break;
                        case "S":
                            txtIncl.setText(Utils.formatDecimal(STOCK.ListCostIncl));
                            txtExcl.setText(Utils.formatDecimal(STOCK.ListCostExcl));
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        txtIncl.setOnClickListener(v -> {
            try {
                // The entered incl value recalculates excl from VATRATE. Both fields are then
                // rewritten together so they stay paired.
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtIncl.getHint()).toString(), true,
                        Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), new ActionListenerCallback() {
                            public void onActionComplete(SparseArray<String> msg) {
                                String result = Utils.Number_Map_String(msg, 0);
                                String resultwhy = Utils.Number_Map_String(msg, 1);
                                String resultdata = Utils.Number_Map_String(msg, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    // When VATRATE is 0.00 and the item is not code "Z", the
                                    // entered value is dropped and both fields keep their old
                                    // text.
                                    if (VATRATE != 0.00 || STOCK.VATCODE.equalsIgnoreCase("Z")) {
                                        double incl = Utils.String2Float(resultdata);
                                        double excl = Utils.CalculateExcl(incl, VATRATE);
                                        txtIncl.setText(Utils.formatDecimal(incl));
                                        txtExcl.setText(Utils.formatDecimal(excl));
                                    }

                                } else
                                    curActivity.dlg.ErrorDialog(resultwhy);

                            }

                            public void onActionError(Throwable msg) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(msg));
                            }
                        });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtExcl.setOnClickListener(v -> {
            try {
                // This mirrors the incl handler: the entered excl value recalculates incl.
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtExcl.getHint()).toString(), true,
                        Utils.String2Float(Objects.requireNonNull(txtExcl.getText()).toString()), new ActionListenerCallback() {
                            public void onActionComplete(SparseArray<String> msg) {
                                String result = Utils.Number_Map_String(msg, 0);
                                String resultwhy = Utils.Number_Map_String(msg, 1);
                                String resultdata = Utils.Number_Map_String(msg, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    if (VATRATE != 0.00 || STOCK.VATCODE.equalsIgnoreCase("Z")) {
                                        double excl = Utils.String2Float(resultdata);
                                        double incl = Utils.CalculateIncl(excl, VATRATE);
                                        txtExcl.setText(Utils.formatDecimal(excl));
                                        txtIncl.setText(Utils.formatDecimal(incl));
                                    }
                                } else
                                    curActivity.dlg.ErrorDialog(resultwhy);
                            }

                            public void onActionError(Throwable msg) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(msg));
                            }
                        });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        button.setOnClickListener(view -> {
            try {
                // The save reads whichever cost type is currently selected. The values in the
                // fields are written to that type, even if they were loaded under another type.
                String selectedCost1 = (String) spnpricecode.getSelectedItem();
                if (selectedCost1 != null) {
                    double Incl = Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString());
                    double Excl = Utils.String2Float(Objects.requireNonNull(txtExcl.getText()).toString());

                    switch (Utils.StripCode(selectedCost1)) {
                        case "A":
                            // An audit row is written only when the excl cost changes, using exact
                            // double comparison. A change to incl alone is saved without an audit
                            // row.
                            if (STOCK.AvgCostExcl != Excl) {
                                myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKMSU",
                                        "", STOCK.STOCKCODE, STOCK.LINKCODE, STOCK.DESCRIPTION1,
                                        "AvgCostExcl", "Avg Cost Excl", "Old Cost:" + Utils.format2Decimal(STOCK.AvgCostExcl),
                                        "New Cost:" + Utils.format2Decimal(Excl), STOCK.AvgCostExcl, Excl);
                            }
                            // STOCK is updated in memory here, before the database save below.
                            STOCK.AvgCostExcl = Excl;
                            STOCK.AvgCostIncl = Incl;
                            break;
                        case "B":
                            if (STOCK.BuyCostExcl != Excl) {
                                myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKMSU",
                                        "", STOCK.STOCKCODE, STOCK.LINKCODE, STOCK.DESCRIPTION1,
                                        "BuyCostExcl", "Buy Cost Excl", "Old Cost:" + Utils.format2Decimal(STOCK.BuyCostExcl),
                                        "New Cost:" + Utils.format2Decimal(Excl), STOCK.BuyCostExcl, Excl);
                            }
                            STOCK.BuyCostExcl = Excl;
                            STOCK.BuyCostIncl = Incl;
                            break;
                        case "C":
                            if (STOCK.LastCostExcl != Excl) {
                                myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKMSU",
                                        "", STOCK.STOCKCODE, STOCK.LINKCODE, STOCK.DESCRIPTION1,
                                        "LastCostExcl", "Last Cost Excl", "Old Cost:" + Utils.format2Decimal(STOCK.LastCostExcl),
                                        "New Cost:" + Utils.format2Decimal(Excl), STOCK.LastCostExcl, Excl);
                            }
                            STOCK.LastCostExcl = Excl;
                            STOCK.LastCostIncl = Incl;
                            break;
                        case "S":
                            if (STOCK.ListCostExcl != Excl) {
                                myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKMSU",
                                        "", STOCK.STOCKCODE, STOCK.LINKCODE, STOCK.DESCRIPTION1,
                                        "ListCostExcl", "List Cost Excl", "Old Cost:" + Utils.format2Decimal(STOCK.ListCostExcl),
                                        "New Cost:" + Utils.format2Decimal(Excl), STOCK.ListCostExcl, Excl);
                            }
                            STOCK.ListCostExcl = Excl;
                            STOCK.ListCostIncl = Incl;
                            break;
                    }

                    // All cost types are saved through a full STKMaster update.
                    if (stockDB_2.updateSTKMaster(STOCK)) {
                        // Whichever cost type was edited, the trigger always carries DEFAULT_INCL
                        // and LastCostIncl.
                        myDB.createAppTrigger(STOCK.CO, STOCK.BRANCH, "STKMST", "UPDATE", "STKMST",
                                "", STOCK.STOCKCODE, STOCK.LINKCODE, STOCK.DESCRIPTION1,
                                String.valueOf(STOCK.DEFAULT_INCL), String.valueOf(STOCK.LastCostIncl));
                        dialog_.dismiss();
                        RefreshPrices();

                    } else
                        dlg.ErrorDialog("Whoops, Failed to save cost");

                    // Closes the dialog whether or not the save succeeded. On success it has
                    // already been dismissed.
                    dialog_.dismiss();
                } else
                    dlg.ErrorDialog("Please Select Valid Cost Type");

            } catch (final Exception ex) {
                // Any exception, including a null text from the inputs, is reported and then the
                // dialog is closed.
                dlg.ErrorDialog(UserMessage.friendly(ex));
                dialog_.dismiss();
            }
        });

        String dTitle = "Change Cost:";
        String finalDTitle = dTitle;
        title.setText(Utils.fromHtml(finalDTitle));
        // Clears any status indicator before the dialog appears.
        dlg.StatusView(false, "");
        dialog_.show();
    }
}
