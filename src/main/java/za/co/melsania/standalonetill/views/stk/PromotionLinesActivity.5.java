package za.co.melsania.standalonetill.views.stk;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.STKCprDetItemAdapter;

// Dialogs that delete a promotion line and that check or update the cost price of a stock item.
public class PromotionLinesActivity extends MyAppActivity {

    //region VARIABLES DECLARATION
    // Database helpers
    private stockDB STKDB;
    hubDB myDB;
    private String query = "";

    /**
     * The page reloaded after a delete; it starts at 1.
     */
    private int last_page = 1;

    private TextInputEditText edtWords;
    /**
     * The header whose company, branch and number key every promotion line looked up or created
     * here.
     */
    private STKCPRHDR CPRHDR;

    private MyAppActivity curActivity;

    private LOCAL_SESSION session;

    //endregion

    //region LOGIC

    void DeleteCPR(final STKCprDet det) {
        try {
            // This runs before the null check, so open actions are closed even when no line is
            // passed. A null line then shows nothing.
            CloseActions();
            if (det != null) {
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_query);

                final TextView title = (TextView) dialog.findViewById(R.id.title);
                final TextView message = (TextView) dialog.findViewById(R.id.message);

                final ImageButton button = (ImageButton) dialog.findViewById(R.id.btnClose);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
                final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The confirm dialog is closed before deleting, so on failure only the
                        // error dialog remains. The line is removed by its RecID.
                        if (!STKDB.deletePROMO_CONTRACT_PRICE(det.RecID)) {
                            dlg.ErrorDialog("Whoops, the promotion line could not be deleted. Please try again.");
                        } else {
                            // The trigger is raised against the promotion header (CPRHDR) by
                            // CPRNO, not the deleted line, and only after a successful delete.
                            myDB.createAppTrigger(det.CO, det.Branch, "CPRHDR", "UPDATE", "STKCPR", det.CPRNO, "", "", "", "", "");
                            // Reloads the page last shown rather than returning to the first.
                            RefreshMethod(last_page);
                        }
                    }
                });

                btnNo.setText( "[No]");
                btnYes.setText( "[Yes]");

                title.setText(Utils.fromHtml( "Remove Promotion Line"));
                message.setText(Utils.fromHtml( "Are you sure you want to delete promotion line <strong>" + det.DESCRIPTION1 + "</strong>?"));

                dialog.show();
            }
        } catch (Exception e) {
            // The status view is cleared before reporting, so a failure while building the dialog
            // does not leave it showing.
            curActivity.dlg.StatusView(false,"");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Starts editing promotion lines for one stock item. Access slot 78 of the STK rights decides
     * the path: "Y" for the user or the supervisor opens cost entry, "S" for the user asks a
     * supervisor to sign in first, and anything else falls to the missing-cost question below.
     */
    void ValidateCostCPR(final STKMaster temp) {
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y")
                || Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("S")) {
            if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("Y")
                    && !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y")) {
                if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 78).equalsIgnoreCase("S")) {
                    GENESIS.SupervisorSignIn(this, myDB, "", "STK", 78, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            // Result slot 0 is "0" when sign-in succeeds; slot 1 holds the reason
                            // shown on failure.
                            if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                // Re-entering only when the supervisor flag in slot 78 is now "Y"
                                // sends the next call into the cost-entry branch. If sign-in
                                // succeeds without that flag, nothing further happens and no
                                // message is shown.
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 78).equalsIgnoreCase("Y")) {
                                    ValidateCostCPR(temp);
                                }
                                //GOT ACCESS
                            } else {
                                //NO ACCESS
                                dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                    // The status view is hidden as soon as sign-in is started, without waiting for
                    // its result.
                    curActivity.dlg.StatusFullView(false, "");
                } else {
                    String message = "You Don't Have Access Rights For Task<br/><h2>Access Error</h2>";
                    message += "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>";
                    message += "Usercode: <strong>" + session.USERCODE + "</strong><br/>";
                    message += "Module: <strong>" + "78" + "</strong><br/>";
                    message += "Number: <strong>" + "28" + "</strong><br/>";
                    dlg.ErrorDialog(message);
                    curActivity.dlg.StatusFullView(false, "");
                }
            } else {
                // This branch is reached directly when the user or supervisor holds "Y" in slot
                // 78, and again through the re-entry after a successful supervisor sign-in. The
                // supervisor state is reset on both paths before the cost dialog opens.
                GENESIS.ResetSupervisor();
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_input);
                final TextView title = (TextView) dialog.findViewById(R.id.title);
                final TextView message = (TextView) dialog.findViewById(R.id.message);
                final TextInputLayout vwInput = (TextInputLayout) dialog.findViewById(R.id.vwInput);
                final TextInputEditText txtInput = (TextInputEditText) dialog.findViewById(R.id.txtInput);
                final ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.btnClose);
                ibClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final Button actionBtn = (Button) dialog.findViewById(R.id.button);

                title.setText(Utils.fromHtml("Update Cost Price"));
                message.setText(Utils.fromHtml("Stock Does Not have Cost Price.<br/><b>" + temp.DESCRIPTION1 + "</b><br/>Stock Code: <b>" + temp.STOCKCODE + "</b>"));
                message.setVisibility(View.VISIBLE);
                vwInput.setHint("Cost Incl.");

                actionBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // If the field text is null, requireNonNull throws and the catch below
                            // shows an error. The input dialog stays open because dismiss has not
                            // run yet.
                            double incl = Utils.String2Double(Objects.requireNonNull(txtInput.getText()).toString());
                            // With setting 983 at "Y", a cost above zero is required. Otherwise a
                            // zero or negative cost is accepted, and the flow goes on to the
                            // promotion lines without touching the stock master.
                            if (incl > 0 || !Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 983).equalsIgnoreCase("Y")) {
                                dialog.dismiss();
                                double vatRATE = Utils.sld_GetVATRate(myDB, temp.VATCODE);
                                // Only a positive cost is written back. The excl figure comes from
                                // the VAT rate of the item's VAT code, and the item is saved and
                                // flagged with an STKMST update trigger.
                                if (incl > 0) {
                                    temp.LastCostIncl = incl;
                                    temp.LastCostExcl = Utils.CalculateExcl(temp.LastCostIncl, vatRATE);
                                    STKDB.updateSTKMaster(temp);
                                    myDB.createAppTrigger(temp.CO, temp.BRANCH, "STKMST", "UPDATE", "STKMST", "", temp.STOCKCODE, temp.LINKCODE, temp.DESCRIPTION1, "N", "");
                                }
                                //                  PROCESS PROMO LINES
                                List<STKCprDet> Lines = STKDB.getPROMO_CONTRACT_PRICE(CPRHDR.CO, CPRHDR.Branch, CPRHDR.CPRNO, temp.STOCKCODE, temp.LINKCODE);
                                // Lines are looked up by the header's company, branch and
                                // promotion number plus the item's stock and link code. When any
                                // exist, the user picks one to edit or adds another.
                                if (!Lines.isEmpty()) {
                                    final GenesisDialog detaildialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                    detaildialog.setContentView(R.layout.dialog_list_add);

                                    final TextView title = (TextView) detaildialog.findViewById(R.id.title);
                                    final ListView lstResults = (ListView) detaildialog.findViewById(R.id.lstResults);
                                    final Button btnNewItem = (Button) detaildialog.findViewById(R.id.btnNewItem);
                                    final ImageButton ibClose = (ImageButton) detaildialog.findViewById(R.id.btnClose);

                                    ibClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            detaildialog.dismiss();
                                        }
                                    });

                                    btnNewItem.setText("New Promotion Line");
                                    // The adapter and the click handler share the same Lines list,
                                    // so a row position indexes straight into what is displayed.
                                    final STKCprDetItemAdapter adapter = new STKCprDetItemAdapter(curActivity, Lines);
                                    lstResults.setAdapter(adapter);
                                    adapter.setOnBtnClickListener((view, position) -> {
                                        try {
                                            STKCprDet item = Lines.get(position);
                                            if (item != null) {
                                                // Rows without a stock code are not opened. Any
                                                // exception from a row, including a null stock code,
                                                // is caught and dropped without a message.
                                                if (!item.STOCKCODE.isEmpty()) {
                                                    EditCPR(item);
                                                }
                                            }
                                        } catch (Exception ignored) {
                                            ignored.fillInStackTrace();
                                        }
                                    });
                                    btnNewItem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A new line starts from fixed defaults: a quantity
                                            // band of 1 to 99999, no free quantity, a free-per of
                                            // 1, the master's default selling prices and the
                                            // master's cost fields. Because temp was updated in
                                            // place above, a cost just entered is carried into the
                                            // new line.
                                            STKCprDet OBJ = new STKCprDet();
                                            OBJ.CO = CPRHDR.CO;
                                            OBJ.Branch = CPRHDR.Branch;
                                            OBJ.CPRNO = CPRHDR.CPRNO;
                                            OBJ.STOCKCODE = temp.STOCKCODE;
                                            OBJ.LINKCODE = temp.LINKCODE;
                                            OBJ.DESCRIPTION1 = temp.DESCRIPTION1;
                                            OBJ.FROMQTY = 1;
                                            OBJ.TOQTY = 99999;
                                            OBJ.FREEQTY = 0.0;
                                            OBJ.FREEPER = 1.0;
                                            OBJ.PRICEINCL = temp.DEFAULT_INCL;
                                            OBJ.PRICEEXCL = temp.DEFAULT_EXCL;
                                            OBJ.LastCostIncl = temp.LastCostIncl;
                                            OBJ.LASTCOSTEXCL = temp.LastCostExcl;
                                            OBJ.AvgCostIncl = temp.AvgCostIncl;
                                            OBJ.AVGCOSTEXCL = temp.AvgCostExcl;
                                            OBJ.BuyCostIncl = temp.BuyCostIncl;
                                            OBJ.BUYCOSTEXCL = temp.BuyCostExcl;
                                            OBJ.PRCODE = temp.PRICECODE;
                                            OBJ.VATCode = temp.VATCODE;
                                            OBJ.Units = temp.UNITS;
                                            EditCPR(OBJ);
                                        }
                                    });

                                    // The title shows the current search query, not the stock
                                    // item.
                                    title.setText(Utils.fromHtml("Stocks: <b>" + query + "</b>"));
                                    dlg.StatusView(false, "");
                                    detaildialog.show();
                                    // After the list opens, focus goes back to the activity's
                                    // search field.
                                    edtWords.requestFocus();
                                } else {
                                    // With no existing lines for this item, the list is skipped
                                    // and a new line opens with the same defaults as the New
                                    // Promotion Line button.
                                    STKCprDet OBJ = new STKCprDet();
                                    OBJ.CO = CPRHDR.CO;
                                    OBJ.Branch = CPRHDR.Branch;
                                    OBJ.CPRNO = CPRHDR.CPRNO;
                                    OBJ.STOCKCODE = temp.STOCKCODE;
                                    OBJ.LINKCODE = temp.LINKCODE;
                                    OBJ.DESCRIPTION1 = temp.DESCRIPTION1;
                                    OBJ.FROMQTY = 1;
                                    OBJ.TOQTY = 99999;
                                    OBJ.FREEQTY = 0.0;
                                    OBJ.FREEPER = 1.0;
                                    OBJ.PRICEINCL = temp.DEFAULT_INCL;
                                    OBJ.PRICEEXCL = temp.DEFAULT_EXCL;
                                    OBJ.LastCostIncl = temp.LastCostIncl;
                                    OBJ.LASTCOSTEXCL = temp.LastCostExcl;
                                    OBJ.AvgCostIncl = temp.AvgCostIncl;
                                    OBJ.AVGCOSTEXCL = temp.AvgCostExcl;
                                    OBJ.BuyCostIncl = temp.BuyCostIncl;
                                    OBJ.BUYCOSTEXCL = temp.BuyCostExcl;
                                    OBJ.PRCODE = temp.PRICECODE;
                                    OBJ.VATCode = temp.VATCODE;
                                    OBJ.Units = temp.UNITS;
                                    EditCPR(OBJ);
                                }
                            } else {
                                // The input dialog is left open so the user can enter a cost and
                                // try again.
                                dlg.ErrorDialog("Sorry, Cost Price Required");
                            }
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                });


                txtInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens the numeric keypad seeded with the current field value. On
                            // code "0" the typed value replaces the field text; any other code
                            // shows the returned message.
                            Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtInput.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(txtInput.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    final String code = Utils.Number_Map_String(result, 0);
                                    final String message = Utils.Number_Map_String(result, 1);
                                    final String input = Utils.Number_Map_String(result, 2);
                                    if (code.equalsIgnoreCase("0")) {
                                        txtInput.setText(input);
                                    } else {
                                        curActivity.dlg.ErrorDialog(message);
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
                    }
                });

                dialog.show();
                txtInput.requestFocus();
            }
        } else {
            // Cost price is mandatory in this setup: stop here
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 983).equalsIgnoreCase("Y")) {
                dlg.ErrorDialog("Sorry, Stock Does Not have Cost Price.");
                return;
            }
            // This path is reached only when slot 78 holds none of the accepted values and setting
            // 983 is not "Y".
            Log.e("NO_COST", "NO COST PRICE");
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_query);

            final TextView title = (TextView) dialog.findViewById(R.id.title);
            final TextView message = (TextView) dialog.findViewById(R.id.message);

            final ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.btnClose);
            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
            final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Continuing without a cost leaves the stock master untouched, so new lines
                    // take whatever cost values the master already holds.
                    List<STKCprDet> Lines = STKDB.getPROMO_CONTRACT_PRICE(CPRHDR.CO, CPRHDR.Branch, CPRHDR.CPRNO, temp.STOCKCODE, temp.LINKCODE);
                    if (!Lines.isEmpty()) {
                        final GenesisDialog detaildialog = new GenesisDialog(curActivity, Gravity.CENTER);
                        detaildialog.setContentView(R.layout.dialog_list_add);

                        final TextView title = (TextView) detaildialog.findViewById(R.id.title);
                        final ListView lstResults = (ListView) detaildialog.findViewById(R.id.lstResults);
                        final Button btnNewItem = (Button) detaildialog.findViewById(R.id.btnNewItem);
                        final ImageButton ibClose = (ImageButton) detaildialog.findViewById(R.id.btnClose);

                        ibClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                detaildialog.dismiss();
                            }
                        });

                        btnNewItem.setText("New Promotion Line");
                        final STKCprDetItemAdapter adapter = new STKCprDetItemAdapter(curActivity, Lines);
                        lstResults.setAdapter(adapter);
                        adapter.setOnBtnClickListener((view, position) -> {
                            try {
                                STKCprDet item = Lines.get(position);
                                if (item != null) {
                                    if (!item.STOCKCODE.isEmpty()) {
                                        EditCPR(item);
                                    }
                                }
                            } catch (Exception ignored) {
                                ignored.fillInStackTrace();
                            }
                        });
                        btnNewItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                STKCprDet OBJ = new STKCprDet();
                                OBJ.CO = CPRHDR.CO;
                                OBJ.Branch = CPRHDR.Branch;
                                OBJ.CPRNO = CPRHDR.CPRNO;
                                OBJ.STOCKCODE = temp.STOCKCODE;
                                OBJ.LINKCODE = temp.LINKCODE;
                                OBJ.DESCRIPTION1 = temp.DESCRIPTION1;
                                OBJ.FROMQTY = 1;
                                OBJ.TOQTY = 99999;
                                OBJ.FREEQTY = 0.0;
                                OBJ.FREEPER = 1.0;
                                OBJ.PRICEINCL = temp.DEFAULT_INCL;
                                OBJ.PRICEEXCL = temp.DEFAULT_EXCL;
                                OBJ.LastCostIncl = temp.LastCostIncl;
                                OBJ.LASTCOSTEXCL = temp.LastCostExcl;
                                OBJ.AvgCostIncl = temp.AvgCostIncl;
                                OBJ.AVGCOSTEXCL = temp.AvgCostExcl;
                                OBJ.BuyCostIncl = temp.BuyCostIncl;
                                OBJ.BUYCOSTEXCL = temp.BuyCostExcl;
                                OBJ.PRCODE = temp.PRICECODE;
                                OBJ.VATCode = temp.VATCODE;
                                OBJ.Units = temp.UNITS;
                                EditCPR(OBJ);
                            }
                        });


                        title.setText(Utils.fromHtml("Stocks: <b>" + query + "</b>"));
                        dlg.StatusView(false, "");
                        detaildialog.show();
                        edtWords.requestFocus();
                    } else {
                        STKCprDet OBJ = new STKCprDet();
                        OBJ.CO = CPRHDR.CO;
                        OBJ.Branch = CPRHDR.Branch;
                        OBJ.CPRNO = CPRHDR.CPRNO;
                        OBJ.STOCKCODE = temp.STOCKCODE;
                        OBJ.LINKCODE = temp.LINKCODE;
                        OBJ.DESCRIPTION1 = temp.DESCRIPTION1;
                        OBJ.FROMQTY = 1;
                        OBJ.TOQTY = 99999;
                        OBJ.FREEQTY = 0.0;
                        OBJ.FREEPER = 1.0;
                        OBJ.PRICEINCL = temp.DEFAULT_INCL;
                        OBJ.PRICEEXCL = temp.DEFAULT_EXCL;
                        OBJ.LastCostIncl = temp.LastCostIncl;
                        OBJ.LASTCOSTEXCL = temp.LastCostExcl;
                        OBJ.AvgCostIncl = temp.AvgCostIncl;
                        OBJ.AVGCOSTEXCL = temp.AvgCostExcl;
                        OBJ.BuyCostIncl = temp.BuyCostIncl;
                        OBJ.BUYCOSTEXCL = temp.BuyCostExcl;
                        OBJ.PRCODE = temp.PRICECODE;
                        OBJ.VATCode = temp.VATCODE;
                        OBJ.Units = temp.UNITS;
                        EditCPR(OBJ);
                    }
                }
            });

            btnNo.setText(getString(R.string.no));
            btnYes.setText(getString(R.string.yes));

            title.setText(Utils.fromHtml("Cost Missing"));
            message.setText(Utils.fromHtml("Do you want to continue with stock missing cost?"));

            dialog.show();
        }
    }


    //endregion
}
