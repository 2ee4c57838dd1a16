package za.co.melsania.standalonetill.views.stk;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import java.util.Date;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class PromotionLinesActivity extends MyAppActivity {
    private MyAppActivity curActivity;
    private LOCAL_SESSION session;
    private PROMO_COMBO_HDR COMBOHDR;
    hubDB myDB;
    private stockDB STKDB;
    GenesisDialog dialogEdit;


    /**
     * Opens the edit dialog for one combo line. Saving recomputes the line's costs, totals and
     * share of the combo price, then writes it back.
     */
    void EditCOMBO(final PROMO_COMBO_PRICE PROMO_COMBO_PRICE) {
        try {
            // Open actions are closed before the null check, so they close even when there is
            // nothing to edit.
            CloseActions();
            if (PROMO_COMBO_PRICE == null) {
                return;
            }

            dialogEdit = new GenesisDialog(curActivity, 17);
            dialogEdit.setContentView(R.layout.dialog_edit_combo_promotion_line);

            final TextView title = dialogEdit.findViewById(R.id.title);
            final ImageButton btnClose = dialogEdit.findViewById(R.id.btnClose);
            final Button button = dialogEdit.findViewById(R.id.button);
            final TextInputEditText txtDesc = dialogEdit.findViewById(R.id.txtDesc);
            txtDesc.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {

                        @Override
                        public void onActionComplete(SparseArray<String> Params) {
                            final String lType = Utils.Number_Map_String(Params, 0);
                            final String lMessage = Utils.Number_Map_String(Params, 1);
                            final String lDatum = Utils.Number_Map_String(Params, 2);

                            // Keyboard callbacks report "0" in slot 0 on success, with the entered
                            // text in slot 2. Any other type carries a message in slot 1.
                            if (lType.equalsIgnoreCase("0")) {
                                txtDesc.setText(lDatum);
                            } else {
                                curActivity.dlg.ErrorDialog(lMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });


            final TextInputEditText txtQty = dialogEdit.findViewById(R.id.txtQty);
            txtQty.setOnClickListener(v -> {
                try {
                    // The field's hint is the keyboard prompt, so a missing hint makes
                    // requireNonNull throw, and the catch below reports it.
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtQty.getHint()).toString(), true,
                            0,
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> Params) {
                                    final String lType = Utils.Number_Map_String(Params, 0);
                                    final String lMessage = Utils.Number_Map_String(Params, 1);
                                    final String lDatum = Utils.Number_Map_String(Params, 2);

                                    if (lType.equalsIgnoreCase("0")) {
                                        txtQty.setText(lDatum);
                                    } else {
                                        curActivity.dlg.ErrorDialog(lMessage);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            btnClose.setOnClickListener(v -> dialogEdit.dismiss());

            double lQty = PROMO_COMBO_PRICE.QUANTITY;
            txtQty.setText(String.valueOf(lQty));

            // The field shows the variant name, or the description when the variant name is empty.
            // VARIANTNAME must not be null here, or isEmpty throws and the outer catch reports it.
            String lDesc = PROMO_COMBO_PRICE.VARIANTNAME.isEmpty() ? PROMO_COMBO_PRICE.DESCRIPTION : PROMO_COMBO_PRICE.VARIANTNAME;
            txtDesc.setText(lDesc);
            button.setOnClickListener(v -> {
                try {
                    final String VAT_MASTER_ID = Utils.Number_Map_String(GENESIS.CO_Param, 9);
                    final double DefaultVat = Utils.sld_GetVATRate(myDB, VAT_MASTER_ID);

                    String UOM_Control = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                    // An empty branch UOM setting falls back to "01" for the stock lookup.
                    if (UOM_Control.isEmpty()) {
                        UOM_Control = "01";
                    }
                    String lLocation = session.DEFWH;
                    // An empty session default warehouse falls back to branch parameter 2. The
                    // same location is passed as both location arguments.
                    if (lLocation.isEmpty()) {
                        lLocation = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                    }

                    PROMO_COMBO_PRICE.CO = GENESIS.CurrentProfile.CO;
                    PROMO_COMBO_PRICE.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    // The quantity is read back from the text field, so a value typed or picked on
                    // the keyboard replaces the one loaded from the line.
                    PROMO_COMBO_PRICE.QUANTITY = Utils.String2Float(Objects.requireNonNull(txtQty.getText()).toString());
                    try {

                        // Lines without a stock code are looked up by variant code, and the rest
                        // by stock and link code. When no stock master is found, the line keeps
                        // the prices it already carries.
                        if (PROMO_COMBO_PRICE.STOCKCODE.isEmpty()) {
                            STKMaster stk = STKDB.getSTKMaster_variantcode(PROMO_COMBO_PRICE.CO, PROMO_COMBO_PRICE.BRANCH, UOM_Control, lLocation, lLocation, PROMO_COMBO_PRICE.VARIANTCODE);
                            if (stk != null) {
                                PROMO_COMBO_PRICE.DEFSELLINCL = stk.DEFAULT_INCL;
                                PROMO_COMBO_PRICE.DEFSELLEXCL = stk.DEFAULT_EXCL;
                                PROMO_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                                PROMO_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;
                            }
                        } else {
                            STKMaster stk = STKDB.getSTKMaster(PROMO_COMBO_PRICE.CO, PROMO_COMBO_PRICE.BRANCH, UOM_Control, lLocation, lLocation, PROMO_COMBO_PRICE.STOCKCODE, PROMO_COMBO_PRICE.LINKCODE);
                            if (stk != null) {
                                PROMO_COMBO_PRICE.DEFSELLINCL = stk.DEFAULT_INCL;
                                PROMO_COMBO_PRICE.DEFSELLEXCL = stk.DEFAULT_EXCL;
                                PROMO_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                                PROMO_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;
                            }
                        }
                        // Each total is the unit value times the edited quantity, rounded to 2
                        // places. For example, a cost of 3.456 times 2 gives 6.912, stored as
                        // 6.91. The totals must be computed before PERCOFTOTAL, which reads
                        // TOTALEXCL.
                        PROMO_COMBO_PRICE.TOTCOSTEXCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.COSTEXCL * PROMO_COMBO_PRICE.QUANTITY, 2);
                        PROMO_COMBO_PRICE.TOTCOSTINCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.COSTINCL * PROMO_COMBO_PRICE.QUANTITY, 2);
                        PROMO_COMBO_PRICE.TOTALEXCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.DEFSELLEXCL * PROMO_COMBO_PRICE.QUANTITY, 2);
                        PROMO_COMBO_PRICE.TOTALINCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.DEFSELLINCL * PROMO_COMBO_PRICE.QUANTITY, 2);
                        // The line's share of the combo, as a percentage of the header's default
                        // excl selling total, rounded to 2 places. For example, a TOTALEXCL of
                        // 25.00 against a header DEFSELLEXCL of 80.00 gives 31.25. If the header
                        // total is 0, the double division yields Infinity or NaN rather than
                        // throwing.
                        PROMO_COMBO_PRICE.PERCOFTOTAL = (PROMO_COMBO_PRICE.TOTALEXCL / COMBOHDR.DEFSELLEXCL) * 100;
                        PROMO_COMBO_PRICE.PERCOFTOTAL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.PERCOFTOTAL, 2);
                        // The header's promotional excl price is split by the rounded percentage,
                        // so each line's SELLEXCL follows the 2-place share. For example, 31.25%
                        // of a header SELLEXCL of 60.00 gives 18.75.
                        PROMO_COMBO_PRICE.SELLEXCL = COMBOHDR.SELLEXCL * (PROMO_COMBO_PRICE.PERCOFTOTAL / 100);
                        PROMO_COMBO_PRICE.SELLEXCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.SELLEXCL, 2);
                        // Incl is derived from the rounded excl using the company default VAT rate
                        // (CO_Param 9), not the stock item's own VAT code.
                        PROMO_COMBO_PRICE.SELLINCL = Utils.CalculateIncl(PROMO_COMBO_PRICE.SELLEXCL, DefaultVat);
                        PROMO_COMBO_PRICE.SELLINCL = Utils.sg_RoundTo(PROMO_COMBO_PRICE.SELLINCL, 2);
                        // An existing cost override flag is kept, and only a null or empty one is
                        // set to "N".
                        if (PROMO_COMBO_PRICE.CostOverride == null || PROMO_COMBO_PRICE.CostOverride.isEmpty()) {
                            PROMO_COMBO_PRICE.CostOverride = "N";
                        }
                        // These stamp the change with the current date, time, user and device
                        // before saving.
                        PROMO_COMBO_PRICE.DTODATE = GENESIS.dateFormat.format(new Date());
                        PROMO_COMBO_PRICE.DTOTIME = GENESIS.timeFormat.format(new Date());
                        PROMO_COMBO_PRICE.DTOUSER = GENESIS.CURRENT_USERCODE;
                        PROMO_COMBO_PRICE.DTOMACID = GENESIS.DEVICE_ID;
                        boolean lStat = STKDB.updatePROMO_COMBO_PRICE_ID(PROMO_COMBO_PRICE);
                        // The header is recalculated only after a successful save. The dialog
                        // closes whether or not the save worked.
                        if (lStat) {
                            RecalculateHeader();
                        } else {
                            curActivity.dlg.ErrorDialog("Failed to update promotion line");
                        }

                        dialogEdit.dismiss();
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final String lDescription = PROMO_COMBO_PRICE.VARIANTNAME;
            title.setText(Utils.fromHtml("Edit Promotion Line: " + lDescription));
            dialogEdit.show();
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Asks for confirmation, then deletes the combo line by RECID and recalculates the header on
     * success.
     */
    void DeleteCOMBO(final PROMO_COMBO_PRICE promo_COMBO_PRICE) {
        try {
            CloseActions();

            if (promo_COMBO_PRICE == null) {
                return;
            }
            // This local dialog shadows the field of the same name, so the edit dialog held by
            // EditCOMBO is left untouched.
            GenesisDialog dialogEdit = new GenesisDialog(curActivity, 17);
            dialogEdit.setContentView(R.layout.dialog_query);

            final TextView title = dialogEdit.findViewById(R.id.title);
            final TextView message = dialogEdit.findViewById(R.id.message);
            final ImageButton btnYesNoClose = dialogEdit.findViewById(R.id.btnClose);
            btnYesNoClose.setOnClickListener(v -> dialogEdit.dismiss());
            final Button btnConfirm = dialogEdit.findViewById(R.id.btnYes);
            final Button btnCancel = dialogEdit.findViewById(R.id.btnNo);
            btnCancel.setOnClickListener(v -> dialogEdit.dismiss());
            btnConfirm.setOnClickListener(v -> {
                // The dialog is dismissed before the delete, so it closes even if the delete
                // fails.
                dialogEdit.dismiss();
                boolean lStat = STKDB.deletePROMO_COMBO_PRICE(promo_COMBO_PRICE.RECID);
                if (lStat) {
                    RecalculateHeader();
                } else {
                    dlg.ErrorDialog("Whoops, the promotion line could not be deleted. Please try again.");
                }
            });
            btnCancel.setText("[No]");
            btnConfirm.setText("[Yes]");

            title.setText(Utils.fromHtml("Remove Promotion Line"));
            message.setText(Utils.fromHtml("Are you sure you want to delete promotion line <strong>" + promo_COMBO_PRICE.VARIANTNAME + "</strong>?"));
            dialogEdit.show();
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }


    /**
     * Handles stock with no cost price when it is added to the combo. A user or supervisor holding
     * "Y" for module 78 may enter a cost. A user holding "S" must first pass a supervisor sign-in.
     * Everyone else is refused when setting 983 is "Y", and otherwise asked whether to continue
     * without a cost.
     */
    void ValidateCostCombo(final STKMaster stk) {
        // access rights for editing cost prices (module 78)
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("S")) {
            // Reached only when neither access map holds "Y".
            if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y")) {
                if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("S")) {

                    GENESIS.SupervisorSignIn(this, myDB,
                            "",
                            "STK", 78, null,
                            new ActionListenerCallback() {

                                @Override
                                public void onActionComplete(SparseArray<String> Params) {
                                    final String lType = Utils.Number_Map_String(Params, 0);
                                    final String lDetailId = Utils.Number_Map_String(Params, 1);
                                    if (lType.equalsIgnoreCase("0")) {
                                        // After sign-in the method re-enters itself and takes the
                                        // cost-entry path only if the supervisor map now holds
                                        // "Y". Otherwise nothing further happens.
                                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y")) {
                                            ValidateCostCombo(stk);
                                        }
                                    } else {
                                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(lDetailId));
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {
                                }
                            });
                    curActivity.dlg.StatusFullView(false, "");
                    return;
                } else {
                    final String lMessage = "You Don't Have Access Rights For Task<br/><h2>Access Error</h2>" +
                            "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                            "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                            "Module: <strong>78</strong><br/>" +
                            "Number: <strong>28</strong><br/>";
                    dlg.ErrorDialog(lMessage);
                    curActivity.dlg.StatusFullView(false, "");
                    return;
                }
            }

            // The supervisor rights are reset once access has passed, before the cost dialog
            // opens.
            GENESIS.ResetSupervisor();
            GenesisDialog dialogEdit = new GenesisDialog(curActivity, 17);
            dialogEdit.setContentView(R.layout.dialog_input);

            final TextView title = dialogEdit.findViewById(R.id.title);
            final TextView message = dialogEdit.findViewById(R.id.message);
            TextInputLayout text_input_layout = dialogEdit.findViewById(R.id.vwInput);

            final TextInputEditText txtInput = dialogEdit.findViewById(R.id.txtInput);

            final ImageButton imageButton = dialogEdit.findViewById(R.id.btnClose);
            imageButton.setOnClickListener(v -> dialogEdit.dismiss());
            final Button btnContinue = dialogEdit.findViewById(R.id.button);
            message.setVisibility(View.VISIBLE);
            message.setText(Utils.fromHtml("Stock Does Not have Cost Price.<br/><b>" + stk.DESCRIPTION1 + "</b><br/>Stock Code: <b>" + stk.STOCKCODE + "</b>"));
            text_input_layout.setHint("Cost Incl.");

            btnContinue.setOnClickListener(v -> {
                try {
                    final String lInput = Objects.requireNonNull(txtInput.getText()).toString();
                    double lCost = Utils.String2Double(lInput);

                    // A cost of zero or less blocks continuing only when setting 983 is "Y".
                    // Otherwise the line is built with the stock's existing cost.
                    if (lCost <= 0) {
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 983).equalsIgnoreCase("Y")) {
                            dlg.ErrorDialog("Sorry, Cost Price Required");
                            return;
                        }
                    }

                    dialogEdit.dismiss();


                    final double lDefaultVatRate = Utils.sld_GetVATRate(myDB, stk.VATCODE);
                    // Only a positive cost is written to the stock master. The excl cost is
                    // derived from the entered incl using the stock's own VAT code.
                    if (lCost > 0) {
                        stk.LastCostIncl = lCost;
                        stk.LastCostExcl = Utils.CalculateExcl(stk.LastCostIncl, lDefaultVatRate);

                        STKDB.updateSTKMaster(stk);
                        // Records the stock master update as an app trigger keyed by stock and
                        // link code.
                        myDB.createAppTrigger(stk.CO,
                                stk.BRANCH,
                                "STKMST",
                                "UPDATE",
                                "STKMST",
                                "",
                                stk.STOCKCODE, stk.LINKCODE, stk.DESCRIPTION1, "N", "");
                    }

                    // An existing line for this stock and link code in the same combo is reused,
                    // with its cost refreshed from the stock master. A new line starts at quantity
                    // 1 with the stock's default prices. Neither path writes the line here: it is
                    // saved only from the edit dialog's button.
                    PROMO_COMBO_PRICE promo_COMBO_PRICE = STKDB.getPROMO_COMBO_PRICE(COMBOHDR.CO, COMBOHDR.BRANCH, COMBOHDR.COMBONO, stk.STOCKCODE, stk.LINKCODE);

                    if (promo_COMBO_PRICE != null) {

                        promo_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                        promo_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;
                        EditCOMBO(promo_COMBO_PRICE);
                        return;
                    }

                    promo_COMBO_PRICE = new PROMO_COMBO_PRICE();
                    promo_COMBO_PRICE.CO = COMBOHDR.CO;
                    promo_COMBO_PRICE.BRANCH = COMBOHDR.BRANCH;
                    promo_COMBO_PRICE.COMBONO = COMBOHDR.COMBONO;
                    promo_COMBO_PRICE.STOCKCODE = stk.STOCKCODE;
                    promo_COMBO_PRICE.LINKCODE = stk.LINKCODE;
                    promo_COMBO_PRICE.DESCRIPTION = stk.DESCRIPTION1;
                    promo_COMBO_PRICE.QUANTITY = 1;
                    promo_COMBO_PRICE.DEFSELLINCL = stk.DEFAULT_INCL;
                    promo_COMBO_PRICE.DEFSELLEXCL = stk.DEFAULT_EXCL;
                    promo_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                    promo_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;

                    EditCOMBO(promo_COMBO_PRICE);
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            title.setText(Utils.fromHtml("Update Cost Price"));
            txtInput.setOnClickListener(v -> {
                try {

                    // The keyboard opens preloaded with the value already in the field.
                    Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtInput.getHint()).toString(), false,
                            Utils.String2Float(Objects.requireNonNull(txtInput.getText()).toString()),
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> Params) {
                                    final String lType = Utils.Number_Map_String(Params, 0);
                                    final String lMessage = Utils.Number_Map_String(Params, 1);
                                    final String lDatum = Utils.Number_Map_String(Params, 2);

                                    if (lType.equalsIgnoreCase("0")) {
                                        txtInput.setText(lDatum);
                                    } else {
                                        curActivity.dlg.ErrorDialog(lMessage);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            dialogEdit.show();
            txtInput.requestFocus();
        } else {
            // no access to set a cost: either refuse or ask to continue without a cost price
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 983).equalsIgnoreCase("Y")) {
                // With setting 983 set to "Y", stock without a cost cannot be added when the user
                // has no cost access.
                dlg.ErrorDialog("Sorry, Stock Does Not have Cost Price.");
                return;
            }
            Log.e("NO_COST", "NO COST PRICE");
            GenesisDialog dialogQuery = new GenesisDialog(curActivity, 17);
            dialogQuery.setContentView(R.layout.dialog_query);

            final TextView title = dialogQuery.findViewById(R.id.title);
            final TextView message = dialogQuery.findViewById(R.id.message);
            final ImageButton btnYesNoClose = dialogQuery.findViewById(R.id.btnClose);
            btnYesNoClose.setOnClickListener(v -> dialogQuery.dismiss());
            final Button btnConfirm = dialogQuery.findViewById(R.id.btnYes);
            final Button btnCancel = dialogQuery.findViewById(R.id.btnNo);
            btnCancel.setOnClickListener(v -> dialogQuery.dismiss());
            // Continuing copies the stock's current cost fields into the line unchanged.
            btnConfirm.setOnClickListener(v -> {
                dialogQuery.dismiss();
                PROMO_COMBO_PRICE promo_COMBO_PRICE = STKDB.getPROMO_COMBO_PRICE(COMBOHDR.CO, COMBOHDR.BRANCH, COMBOHDR.COMBONO, stk.STOCKCODE, stk.LINKCODE);

                if (promo_COMBO_PRICE != null) {
                    promo_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                    promo_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;
                    EditCOMBO(promo_COMBO_PRICE);
                    return;
                }

                promo_COMBO_PRICE = new PROMO_COMBO_PRICE();
                promo_COMBO_PRICE.CO = COMBOHDR.CO;
                promo_COMBO_PRICE.BRANCH = COMBOHDR.BRANCH;
                promo_COMBO_PRICE.COMBONO = COMBOHDR.COMBONO;
                promo_COMBO_PRICE.STOCKCODE = stk.STOCKCODE;
                promo_COMBO_PRICE.LINKCODE = stk.LINKCODE;
                promo_COMBO_PRICE.DESCRIPTION = stk.DESCRIPTION1;
                promo_COMBO_PRICE.QUANTITY = 1;
                promo_COMBO_PRICE.DEFSELLINCL = stk.DEFAULT_INCL;
                promo_COMBO_PRICE.DEFSELLEXCL = stk.DEFAULT_EXCL;
                promo_COMBO_PRICE.COSTINCL = stk.LastCostIncl;
                promo_COMBO_PRICE.COSTEXCL = stk.LastCostExcl;

                EditCOMBO(promo_COMBO_PRICE);
            });
            btnCancel.setText(getString(R.string.no));
            btnConfirm.setText(getString(R.string.yes));

            title.setText(Utils.fromHtml("Cost Missing"));
            message.setText(Utils.fromHtml("Do you want to continue with stock missing cost?"));
            dialogQuery.show();
        }
    }


}
