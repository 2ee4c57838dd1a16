package za.co.melsania.standalonetill.views;

import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.stk.KitItemsActivity;
import za.co.melsania.standalonetill.views.stk.SplitCodesActivity;
import za.co.melsania.standalonetill.views.ui.STKTransactionsActivity;

public class StockViewActivity extends MyAppActivity {

    hubDB myDB;
    stockDB stockDB_2;
    private STKMaster STOCK;
    private LOCAL_SESSION session;
    private String cost_parameter = "A";
    private MyAppActivity curActivity = null;
    double VATRATE = 0.00;

    void actDeletePrice(final STKPrice old_price) {
        // Task 72 is allowed outright when either the user's or the supervisor's STK access map
        // holds "Y" for it.
        if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 72).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 72).equalsIgnoreCase("Y")) {
            GENESIS.ResetSupervisor();

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_query);

            TextView title = dialog.findViewById(R.id.title);
            TextView message = dialog.findViewById(R.id.message);

            ImageButton closeButton = dialog.findViewById(R.id.btnClose);
            closeButton.setOnClickListener(v -> dialog.dismiss());

            final Button btnYes = dialog.findViewById(R.id.btnYes);
            final Button btnNo = dialog.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(v -> dialog.dismiss());
            btnYes.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                    // The price row is deleted before the audit and trigger rows are written. The
                    // audit logs the old INCL against 0, so a failure after the delete leaves the
                    // price gone without its audit, and the toast reports it.
                    stockDB_2.deleteSTKPrice(old_price.RECID);
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STK", "STKPRC", old_price.PRICECODE, old_price.STOCKCODE, old_price.LINKCODE, old_price.DESCRIPTION, "SELLPRICE", "Remove Selling Price (INCL) PR/Code: " + old_price.PRICECODE, "Previous Price : " + Utils.format2Decimal(old_price.INCL), "Updated Price : " + Utils.format2Decimal(0.0F), Double.valueOf(old_price.INCL), Double.valueOf(0.0));
                    myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKPRICE", "DELETE", "", old_price.PRICECODE, old_price.STOCKCODE, old_price.LINKCODE, "", "", "");

                    RefreshPrices();

                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                }
            });
            btnNo.setText(za.co.melsania.standalonetill.R.string.no);
            btnYes.setText(za.co.melsania.standalonetill.R.string.yes);
            title.setText(Utils.fromHtml("Delete"));

            message.setText(Utils.fromHtml("Are you sure you want to delete Price <b>" + old_price.PRICECODE + " - " + old_price.DESCRIPTION + "</b>?"));

            dialog.show();
        } else {
            // "S" means the user may do task 72 only after a supervisor signs in. On success this
            // method runs again so the supervisor's access is checked once more.
            if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 72).equalsIgnoreCase("S")) {
                GENESIS.SupervisorSignIn(this, myDB, "", "STK", 72, null, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        // Result slot 0 holds "0" on success. Otherwise slot 1 carries the error
                        // text shown to the user.
                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 72).equalsIgnoreCase("Y"))
                                actDeletePrice(old_price);
                        } else {
                            dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                    }
                });
                curActivity.dlg.StatusFullView(false, "");
            } else {
                String sAccessError = "You Don't Have Access Rights For Task<br/>" + "<h2>Access Error</h2>" + "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" + "Usercode: <strong>" + session.USERCODE + "</strong><br/>" + "Module: <strong>STK</strong><br/>" + "Number: <strong>72</strong><br/>";
                dlg.ErrorDialog(sAccessError);
                curActivity.dlg.StatusFullView(false, "");
            }
        }
    }

    // Fills in the missing EXCL/INCL/MUP/GP values of a price from the chosen cost basis and VAT rate.
    STKPrice CalcPrice(STKPrice ONEPRICE) {
        // Changes the given price in place and returns it, or null if anything throws. Sources are
        // used in this order: INCL, then EXCL, then MUP, then GP.
        try {
            double cost = 0.00;

            // Any cost parameter other than L, A, S or B leaves cost at 0. Then MUP and GP cannot
            // build a price and MUP is not recalculated.
            if (cost_parameter.equalsIgnoreCase("L"))
                cost = STOCK.LastCostExcl;
            if (cost_parameter.equalsIgnoreCase("A"))
                cost = STOCK.AvgCostExcl;
            if (cost_parameter.equalsIgnoreCase("S"))
                cost = STOCK.ListCostExcl;
            if (cost_parameter.equalsIgnoreCase("B"))
                cost = STOCK.BuyCostExcl;

            double gp_foot = 100.00;

            // A positive INCL always replaces EXCL. With VAT at 15, INCL 115 gives EXCL 100.
            if (ONEPRICE.INCL > 0)
                ONEPRICE.EXCL = Utils.sg_RoundTo(ONEPRICE.INCL / ((VATRATE / 100) + 1), STOCK.SELLDECIMAL);

            if (ONEPRICE.EXCL > 0 && ONEPRICE.INCL == 0)
                ONEPRICE.INCL = Utils.sg_RoundTo(ONEPRICE.EXCL * ((VATRATE / 100) + 1), STOCK.SELLDECIMAL);

            if (ONEPRICE.EXCL == 0 && ONEPRICE.INCL == 0 && ONEPRICE.MUP > 0) {
                // Markup is applied to cost. Cost 50 with MUP 40 gives EXCL 70.
                ONEPRICE.EXCL = cost * (((ONEPRICE.MUP + 100) / 100));
                ONEPRICE.EXCL = Utils.sg_RoundTo(ONEPRICE.EXCL, 2);
                ONEPRICE.INCL = Utils.sg_RoundTo(ONEPRICE.EXCL * ((VATRATE / 100) + 1), STOCK.SELLDECIMAL);
            }

            if (ONEPRICE.EXCL == 0 && ONEPRICE.INCL == 0 && ONEPRICE.MUP == 0 && ONEPRICE.GP > 0) {
                // The GP margin is taken on the selling price. Cost 60 with GP 40 gives 60 / 60 *
                // 100 = EXCL 100.
                ONEPRICE.EXCL = cost / (gp_foot - ONEPRICE.GP) * 100;
                ONEPRICE.EXCL = Utils.sg_RoundTo(ONEPRICE.EXCL, 2);
                ONEPRICE.INCL = Utils.sg_RoundTo(ONEPRICE.EXCL * ((VATRATE / 100) + 1), STOCK.SELLDECIMAL);
            }

            // INCL goes through the price-rounding rule, and then EXCL is rebuilt from it so that
            // both agree with the rounded shelf price.
            ONEPRICE.INCL = Utils.sld_Price_Rounding(Utils.sg_RoundTo(ONEPRICE.INCL, 2), ONEPRICE.Rounding);
            ONEPRICE.EXCL = Utils.sg_RoundTo(ONEPRICE.INCL / ((VATRATE / 100) + 1), STOCK.SELLDECIMAL);

            double gross_profit = ONEPRICE.EXCL - cost;

            // MUP and GP are recalculated from the final EXCL. When gross profit is exactly 0 they
            // keep their entered values. Cost 50 with EXCL 70 gives MUP 40 and GP 28.57.
            if (cost > 0 && gross_profit != 0)
                ONEPRICE.MUP = Utils.sg_RoundTo(gross_profit / cost * 100, STOCK.SELLDECIMAL);

            if (gross_profit != 0 && ONEPRICE.EXCL > 0)
                ONEPRICE.GP = Utils.sg_RoundTo(gross_profit / ONEPRICE.EXCL * 100, STOCK.SELLDECIMAL);

            return ONEPRICE;
        } catch (Exception e) {
            return null;
        }
    }

    void ViewSTKTxan() {
        // Each view closes the open actions first and passes the current item under "STKMASTER".
        CloseActions();
        Intent intent = new Intent(curActivity, STKTransactionsActivity.class);
        intent.putExtra("STKMASTER", STOCK);
        launchActivity.launch(intent);
    }

    void ViewSTKSplits() {
        CloseActions();
        Intent intent = new Intent(curActivity, SplitCodesActivity.class);
        intent.putExtra("STKMASTER", STOCK);
        launchActivity.launch(intent);
    }

    void ViewSTKKits() {
        CloseActions();
        Intent intent = new Intent(curActivity, KitItemsActivity.class);
        intent.putExtra("STKMASTER", STOCK);
        launchActivity.launch(intent);
    }
}
