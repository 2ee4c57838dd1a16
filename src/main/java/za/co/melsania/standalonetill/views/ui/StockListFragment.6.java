package za.co.melsania.standalonetill.views.ui;

import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

// This file shows part of the StockListFragment class. This part saves a stock master record,
// fills in its default values and price, writes the related trigger, and then refreshes the list.
// Members used here but declared elsewhere in the class:
//   private void RefreshMethod(int page, boolean ignore_new)
public class StockListFragment extends CoreFragment {
    GenesisDialog dialog_new;
    int last_page  = 1;
    String PRICECODE;

    /**
     * Saves in a fixed order: stock master, then price, then trigger. Each failure shows an error
     * and returns, but anything already written stays saved.
     */
    void UpdateStock(STKMaster record, String trigger_action, boolean alternative){
        // Company and branch always come from the session, overriding what the caller set.
        record.CO = session.CO;
        record.BRANCH = session.BRANCH;

        if(record.UNITS <= 0){ record.UNITS = 1; }
        if(record.PACKSIZE.isEmpty()){ record.PACKSIZE = "EACH"; }

        if(record.DESCRIPTION1.isEmpty()){
            // The unit and pack size defaults are already set on the record, but nothing is saved.
            curActivity.dlg.ErrorDialog("Whoops, Stock Description Missing!");return;
        }


        double vat = Utils.sld_GetVATRate(myDB, record.VATCODE);

        if(record.STOCKCODE.isEmpty()){
            record.SALEITEM = "Y";record.NegativeQty = "Y";
            record.PURCHASEITEM = "Y";record.INVENTORYITEM = "Y";
            record.ChangeSelling = "Y";

            if(record.IntegrationFlags.isEmpty()){record.IntegrationFlags = "NNNNNNNNNNNNNNY";}

            int r = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
            if(r <= 0){r = 2;}

            int c = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
            if(c <= 0){c = 5;}

            int q = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));
            if(q <= 0){q = 5;}


            record.SELLDECIMAL = r;record.COSTDECIMAL = c;record.QTYDECIMAL = q;

            do {
                // Generates codes until one is not already in use for this company and branch.
                record.STOCKCODE = myDB.GenerateDocNo(session.CO, session.BRANCH, "STKMST", "STK", 1000, "");
            }while(STKDB.checkSTKMasterCode(record.CO, record.BRANCH,record.STOCKCODE));
        }

        // Zero average cost takes the last cost before the exclusive amounts are derived from it.
        if(record.AvgCostIncl == 0){record.AvgCostIncl= record.LastCostIncl;}

        record.AvgCostExcl = Utils.CalculateExcl(record.AvgCostIncl, vat);
        record.LastCostExcl = Utils.CalculateExcl(record.LastCostIncl, vat);
        record.BuyCostExcl = Utils.CalculateExcl(record.BuyCostIncl, vat);
        record.ListCostExcl = Utils.CalculateExcl(record.ListCostIncl, vat);

        // These values are read again on every save, so they overwrite the decimals of existing
        // records too. A missing or non-positive parameter falls back to the default.
        int r = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
        if(r <= 0){r = 2;}

        int c = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
        if(c <= 0){c = 5;}

        int q = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));
        if(q <= 0){q = 5;}


        record.SELLDECIMAL = r;record.COSTDECIMAL = c;record.QTYDECIMAL = q;
        // Selling decimals are never below 2. For example, a parameter value of 1 still gives 2.
        if(record.SELLDECIMAL <= 2){record.SELLDECIMAL = 2;}


        if(!record.STOCKCODE.isEmpty()){

            List<STKPrice> prices = STKDB.getSTKPrices(record.CO, record.BRANCH, record.STOCKCODE, record.LINKCODE, PRICECODE);
            STKPrice price = null;
            // Only the first matching price is used. With none, a new price starts from its empty
            // defaults.
            if(!prices.isEmpty()){price = prices.get(0);}
            if(price == null){price = new STKPrice();}



            if(price.FROMDATE.isEmpty()){price.FROMDATE = GENESIS.dateFormat.format(new Date());}
            if(price.PriceRule.isEmpty()){price.PriceRule = "I";}
            if(price.Rounding.isEmpty()){price.Rounding = "0";}

            price.CO = record.CO;price.BRANCH = record.BRANCH;price.STOCKCODE = record.STOCKCODE;
            // Prices are rounded to the selling decimals before CalculateSTKPrice runs.
            price.LINKCODE = record.LINKCODE;price.PRICECODE = PRICECODE;price.INCL = Utils.sg_RoundTo(record.DEFAULT_INCL, record.SELLDECIMAL);
            price.EXCL = Utils.sg_RoundTo(record.DEFAULT_EXCL, record.SELLDECIMAL);


            if(price.DESCRIPTION.isEmpty()){price.DESCRIPTION = "DEFAULT PRICE";}

            if(record.UNITS <= 0){record.UNITS = 1;}

            Utils.CalculateSTKPrice(price, vat, record.LastCostIncl);

            if(!STKDB.updateSTKMaster(record)){
                curActivity.dlg.ErrorDialog("Failed To Save Stock File!");return;
            }


            if(!STKDB.updateSTKPrice(price)){
                curActivity.dlg.ErrorDialog("Failed To Save Stock Price!");return;
            }



            if(!myDB.createAppTrigger(record.CO, record.BRANCH, trigger_action, "UPDATE", "STKMST", "", record.STOCKCODE, record.LINKCODE, record.DESCRIPTION1, alternative?"Y":"N","")){
                curActivity.dlg.ErrorDialog("Failed To Save Trigger!");return;
            }


            if(trigger_action.equalsIgnoreCase("NEWSTKMST")){
                StringBuilder msg = new StringBuilder("New Stock Save As Follows:<br><br>Stock code: <b>").append(record.STOCKCODE).append("</b>");
                if(!record.DESCRIPTION1.isEmpty()){msg.append("<br>Description: <b>").append(record.DESCRIPTION1).append("</b>");}
                curActivity.dlg.SuccessDialog(msg.toString());
            }else{
                StringBuilder msg = new StringBuilder("Stock Saved As Follows:<br><br>Stock code: <b>").append(record.STOCKCODE).append("</b>");
                if(!record.DESCRIPTION1.isEmpty()){msg.append("<br>Description: <b>").append(record.DESCRIPTION1).append("</b>");}
                curActivity.dlg.SuccessDialog(msg.toString());
            }


            if(dialog_new != null){dialog_new.dismiss(); }


            RefreshMethod(last_page,true);

            /** ONCE OFF SERVER TASK*/
            Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);



        }else{
            // Reached only when code generation gives back an empty code.
            curActivity.dlg.ErrorDialog("Stock Code Missing!");
        }
    }

}
