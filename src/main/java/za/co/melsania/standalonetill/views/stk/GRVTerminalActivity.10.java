package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.StockViewActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import za.co.melsania.standalonetill.views.widgets.StockItemAdapter2;

/**
 * Terminal screen for building a GRV document. It edits received lines, browses stock, lets the
 * volume keys open the scanner and drives an optional secondary display. Shared fields such as
 * dlg, STKDB and edtStockcode come from GlobalTerminal.
 */
public class GRVTerminalActivity extends GlobalTerminal {
    /**
     * Must be set before EditItem or StockBrowser runs, because both read its TAXINDICATOR or WH
     * without a null check.
     */
    private STKGRVHEAD curHEADER;

    /**
     * Launches the stock view and line discount screens. Their results come back through this
     * launcher, not through the edit dialog.
     */
    protected final ActivityResultLauncher<Intent> launchActivity;

    /**
     * Opens the quantity, price and discount dialog for one GRV line. Readonly is not consulted
     * here. The line object is changed in place by the dialog's buttons.
     */
    protected void EditItem(final STKGRVDETL stkgrvdetl, boolean Readonly) {
        // Building and showing the dialog is posted to the main looper, so callers on any thread
        // still touch views on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // A null line shows an error, clears the status view and opens no dialog.
                if (stkgrvdetl == null) {
                    dlg.ErrorDialog("Invalid Stock Selected");
                    dlg.StatusView(false, "");
                    return;
                }

                final String StockCode = stkgrvdetl.STOCKCODE;
                // The link code is shown when present, but the line's STOCKCODE is still what gets
                // looked up and saved.
                final String StockCodeDisplay = (stkgrvdetl.LINKCODE != null && !stkgrvdetl.LINKCODE.isEmpty()) ? stkgrvdetl.LINKCODE : StockCode;
                STKMaster stkmaster = null;

                StringBuilder sb = new StringBuilder("<b>" + stkgrvdetl.DESCRIPTION1 + "</b><br>");
                // The line's warehouse is passed for both warehouse arguments.
                stkmaster = STKDB.getSTKMaster(stkgrvdetl.CO, stkgrvdetl.Branch, PRICECODE, stkgrvdetl.WH, stkgrvdetl.WH, stkgrvdetl.STOCKCODE, stkgrvdetl.LINKCODE);

                if(stkmaster != null){
                    // Only stock types in BALANCE_STOCK_SET get their balance recalculated and
                    // stored before display. For other types the on-hand figure comes straight
                    // from the master.
                    if(stockDB.BALANCE_STOCK_SET.contains(stkmaster.STOCKTYPE.toUpperCase())) {
                        STKBalance bal = STKDB.CalcSTKBalances(stkmaster.CO, stkmaster.BRANCH, stkmaster.STOCKCODE, stkgrvdetl.WH);
                        STKDB.updateSTKBalance(bal);
                        stkmaster.DEFAULT_ONHAND = bal.Onhand;
                    }

                    double cost = stkmaster.LastCostExcl;

                    // Company parameter position 3 set to "A" bases margins on average cost
                    // instead of last cost.
                    if (Utils.Number_Map_String(GENESIS.CO_Param, 3).equalsIgnoreCase("A"))
                        cost = stkmaster.AvgCostExcl;

                    double profit = stkmaster.DEFAULT_EXCL - cost;
                    // Markup is profit over cost. For example, a price of 150 excl. on a cost of
                    // 100 gives 50 / 100 = 50.00%. A zero cost gives 0 instead of dividing by
                    // zero.
                    double markUp = ((cost > 0 && profit != 0) ? Utils.sg_RoundTo((profit / cost)*100, 2) : 0.0);
                    // GP is profit over selling price, so the same numbers give 50 / 150, about
                    // 33.3% before rounding. A zero price gives 0.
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

                // The header's tax indicator changes only the hint. The typed price is stored on
                // the line as entered.
                if(curHEADER.TAXINDICATOR.equalsIgnoreCase("I")){
                    vwPrice.setHint("Cost Price Incl.");
                }else{
                    vwPrice.setHint("Cost Price Excl.");
                }

                //Discounts
                cboDiscType.setSelection(1);
                // The discount type is fixed at position 1 and its selector hidden, so the user
                // can change only the discount value.
                vwDiscountType.setVisibility(View.GONE);
                final ImageButton btnClose = genesisDialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(view -> genesisDialog.dismiss());
                msg.setText(Utils.fromHtml(sb.toString()));

                final Button button = (Button) genesisDialog.findViewById(R.id.button);
                final Button btnInfo = (Button) genesisDialog.findViewById(R.id.btnInfo);

                if (btnInfo != null) {
                    // Position 1 of the user's stock access must be "Y" or "S" for the View button
                    // to appear.
                    if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 1).equalsIgnoreCase("Y") ||
                            Utils.Number_Map_String(GENESIS.USER_STK_Access, 1).equalsIgnoreCase("S")) {
                        btnInfo.setVisibility(View.VISIBLE);
                        btnInfo.setText(Utils.fromHtml("View"));
                        btnInfo.setOnClickListener(view -> {
                            // Re-reads the master by company, branch and codes only, without price
                            // code or warehouse.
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
                vwDiscount.setVisibility(View.VISIBLE);
                vwBox.setVisibility(View.GONE);
                vwDescription.setVisibility(View.GONE);
                lblDisc.setText("Price Discount");

                // Tapping the discount field writes the current price and quantity into the line
                // and resets its discount to 0. It then revalues the trolley, hands the line to
                // the discount screen and closes this dialog. The fields are set before the intent
                // is built so the discount screen starts from the values just entered.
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
                        // The keyboard opens pre-filled with the current price, and its hint is
                        // reused as the keyboard title.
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

                // A line with zero or negative quantity opens showing 1.
                txtQty.setText(Utils.formatWeight((stkgrvdetl.RECVQTY <= 0) ? 1.0 : stkgrvdetl.RECVQTY));
                txtQty.setSelectAllOnFocus(true);

                txtQty.setOnFocusChangeListener((view, hasFocus) -> {
                    if (hasFocus) {
                        txtQty.selectAll();
                    }
                });

                txtQty.setOnClickListener(view -> {
                    try {
                        // Unlike the price keyboard, the quantity keyboard always starts from 0
                        // instead of the current value.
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

                        // The minus button never takes the quantity below zero. At 0.5, for
                        // example, the result would be -0.5, so the value stays at 0.5.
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

                        // The same floor of zero applies to the box count.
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
                lblStock.setText(Utils.fromHtml("CODE: " + StockCodeDisplay));
                // Confirming saves discount, price and quantity to the line and revalues the
                // trolley only when the quantity is above zero. Otherwise the dialog stays open
                // with an error on the quantity field. Any exception shows an error and closes the
                // dialog.
                button.setOnClickListener(view -> {
                    try {
                        double disc = Utils.String2Float(txtDisc.getText().toString());
                        Utils.StripCode(cboDiscType.getSelectedItem().toString());

                        stkgrvdetl.RECVDISCOUNT = disc;
                        stkgrvdetl.RECVPRICE = Utils.String2Float(txtPrice.getText().toString());
                        stkgrvdetl.RECVQTY = Utils.String2Float(txtQty.getText().toString());

                        if (stkgrvdetl.RECVQTY > 0) {
                            dlg.StatusView(true, "Re-Valuate Trolley");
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
                // However the dialog closes, focus returns to the stock code input so the next
                // scan lands there.
                dialog.setOnDismissListener(dialogInterface -> edtStockcode.requestFocus());
                dialog.show();
            } catch (Exception ex) {
                dlg.ErrorDialog(UserMessage.friendly(ex));
                dlg.StatusView(false, "");
            }
        });

        // This runs immediately, before the posted dialog is built, so the status view is cleared
        // even while the dialog is still pending.
        dlg.StatusView(false, "");
    }

    /**
     * Shows a list of stock for one group. Tapping a row's button adds that item to the cart. The
     * browser dialog is created once and reused, but its content is reset on every call so the
     * list reflects the given stocks.
     */
    protected void StockBrowser(final List<STKMaster> stocks, String group) {
        try {
            // The stock code input is cleared first so a browse does not leave the last search
            // text behind.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grvterminal);

        // Setup errors show a message but do not close the activity, so later calls may find
        // fields still null.
        try{
            Binding();
            iniSunmiScanner();
            curActivity = this;
            thirdPartyUtil = new ThirdPartyUtil(curActivity);
            session = new LOCAL_SESSION(this);

            // DB_INI runs before the database singletons are fetched.
            DB_INI();
            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            docUtil = new DocumentUtil();
            myPrinter = new MyPrinter(curActivity);
            //Secondary Display
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();

            // Controls are loaded in this order: empty state, header, then main.
            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();
        }catch (Exception e){
            dlg.ErrorDialog(UserMessage.friendly(e));
            e.fillInStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            int action = event.getAction();
            int keyCode = event.getKeyCode();

            // Both volume keys are always consumed, so they never change the volume. The scanner
            // opens once, on key release, not on key press.
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                if (action == KeyEvent.ACTION_UP) {
                    OpenScanner();
                }
                return true;
            }

            return super.dispatchKeyEvent(event);
        } catch (Exception ex) {
            Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
            // If handling fails, the event falls back to default dispatch after the message is
            // shown.
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each release sits in its own try block, so one failure does not skip the others.
        try{
            if(thirdPartyUtil != null){
                thirdPartyUtil.Release();
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }

        try {
           // If closing the database throws, the presentation and the display listener in this
           // block are left as they are.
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
}
