package za.co.melsania.standalonetill;

import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {

    /**
     * Checks a stock item, fills in its decimals and prices, saves the item
     * and its default price, and reports the result to the user.
     */
    void UpdateStock(STKMaster STK, String workType, boolean showMsg) {
        STK.CO = session.CO;
        STK.BRANCH = session.BRANCH;
        if (STK.UNITS <= 0)
            STK.UNITS = 1;
        if (STK.PACKSIZE.isEmpty())
            STK.PACKSIZE = "EACH";

        // This check returns before any code is generated or anything is saved.
        if (STK.DESCRIPTION1.isEmpty()) {
            curActivity.dlg.ErrorDialog("Whoops, Stock Description Missing!");
            return;
        }

        double caseVatRate = Utils.sld_GetVATRate(myDB, STK.VATCODE);
        // An empty stock code marks a new item, which gets flags, decimals and a generated code.
        boolean newStock = STK.STOCKCODE.isEmpty();
        int Decimals = 5;


        if (newStock) {
            STK.SALEITEM = "Y";
            STK.NegativeQty = "Y";
            STK.PURCHASEITEM = "Y";
            STK.INVENTORYITEM = "Y";
            STK.ChangeSelling = "Y";

            if (STK.IntegrationFlags.isEmpty())
                STK.IntegrationFlags = "NNNNNNNNNNNNNNY";


            int CASE_SellDecimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
            int CASE_CostDecimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
            int CASE_QtyDecimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));

            if (CASE_SellDecimal <= 0)
                CASE_SellDecimal = 2;

            if (CASE_CostDecimal <= 0)
                CASE_CostDecimal = 5;

            if (CASE_QtyDecimal <= 0)
                CASE_QtyDecimal = 5;

            STK.SELLDECIMAL = CASE_SellDecimal;
            STK.COSTDECIMAL = CASE_CostDecimal;
            STK.QTYDECIMAL = CASE_QtyDecimal;

            // Generate stock codes until one is found that is not yet in use
            do {
                STK.STOCKCODE = myDB.GenerateDocNo(session.CO, session.BRANCH, "STKMST", "STK", 30000, "");
            } while (STKDB.checkSTKMasterCode(STK.CO, STK.BRANCH, STK.STOCKCODE));
        }

        // A zero average cost falls back to the last cost before the VAT-exclusive costs are
        // derived.
        if (STK.AvgCostIncl == 0) {
            STK.AvgCostIncl = STK.LastCostIncl;
        }

        STK.AvgCostExcl = Utils.CalculateExcl(STK.AvgCostIncl, caseVatRate);
        STK.LastCostExcl = Utils.CalculateExcl(STK.LastCostIncl, caseVatRate);
        STK.BuyCostExcl = Utils.CalculateExcl(STK.BuyCostIncl, caseVatRate);
        STK.ListCostExcl = Utils.CalculateExcl(STK.ListCostIncl, caseVatRate);

        // The decimals are re-read here for every item, so existing items also take the company
        // settings, overwriting what the new-item branch set. Values of zero or less fall back to
        // 2 for selling and 5 for cost and quantity.
        int CASE_SellDecimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
        int CASE_CostDecimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
        int CASE_QtyDecimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));

        if (CASE_SellDecimal <= 0)
            CASE_SellDecimal = 2;

        if (CASE_CostDecimal <= 0)
            CASE_CostDecimal = 5;

        if (CASE_QtyDecimal <= 0)
            CASE_QtyDecimal = Decimals;

        STK.SELLDECIMAL = CASE_SellDecimal;
        STK.COSTDECIMAL = CASE_CostDecimal;
        STK.QTYDECIMAL = CASE_QtyDecimal;

        // Selling prices keep at least two decimals, so a setting of 1 is raised to 2.
        if (STK.SELLDECIMAL <= 2)
            STK.SELLDECIMAL = 2;

        if (STK.STOCKCODE.isEmpty()) {
            curActivity.dlg.ErrorDialog("Stock Code Missing!");
            return;
        }

        // Only the first matching price is used. If none exists, a new default price record is
        // built.
        List<STKPrice> PRC = STKDB.getSTKPrices(STK.CO, STK.BRANCH, STK.STOCKCODE, STK.LINKCODE, PRICECODE);
        STKPrice P = null;
        if (!PRC.isEmpty())
            P = PRC.get(0);
        if (P == null)
            P = new STKPrice();
        if (P.FROMDATE.isEmpty())
            P.FROMDATE = GENESIS.dateFormat.format(new Date());
        if (P.PriceRule.isEmpty())
            P.PriceRule = "I";
        if (P.Rounding.isEmpty()) {
            P.Rounding = "0";
        }

        P.CO = STK.CO;
        P.BRANCH = STK.BRANCH;
        P.STOCKCODE = STK.STOCKCODE;
        P.LINKCODE = STK.LINKCODE;
        P.PRICECODE = PRICECODE;

        // Both prices are rounded to the selling decimals, so 12.3456 with 2 decimals becomes
        // 12.35.
        P.INCL = Utils.sg_RoundTo(STK.DEFAULT_INCL, STK.SELLDECIMAL);
        P.EXCL = Utils.sg_RoundTo(STK.DEFAULT_EXCL, STK.SELLDECIMAL);

        if (P.DESCRIPTION.isEmpty())
            P.DESCRIPTION = "DEFAULT PRICE";

        if (STK.UNITS <= 0)
            STK.UNITS = 1;

        Utils.CalculateSTKPrice(P, caseVatRate, STK.LastCostIncl);

        // The master, the price and the trigger are saved in that order. A failure shows an error
        // and returns without undoing the earlier saves.
        if (!STKDB.updateSTKMaster(STK)) {
            curActivity.dlg.ErrorDialog("Failed To Save Stock File!");
            return;
        }

        if (!STKDB.updateSTKPrice(P)) {
            curActivity.dlg.ErrorDialog("Failed To Save Stock Price!");
            return;
        }

        // showMsg is passed to the trigger as "Y" or "N".
        if (!myDB.createAppTrigger(STK.CO, STK.BRANCH, workType, "UPDATE", "STKMST", "", STK.STOCKCODE, STK.LINKCODE, STK.DESCRIPTION1, showMsg ? "Y" : "N", "")) {
            curActivity.dlg.ErrorDialog("Failed To Save Trigger!");
            return;
        }

        // The dialog is closed only after every save succeeds, so after a failure it stays open.
        if (dialog_new != null)
            dialog_new.dismiss();

        StringBuilder msg = new StringBuilder();

        if (workType.equalsIgnoreCase("NEWSTKMST"))
            msg.append("New Stock Save As Follows:<br><br>");
        else
            msg.append("Stock Saved As Follows:<br><br>");

        msg.append("Stock code: <b>");
        msg.append(STK.STOCKCODE);
        msg.append("</b>");

        if (!STK.DESCRIPTION1.isEmpty()) {
            msg.append("<br>Description: <b>");
            msg.append(STK.DESCRIPTION1);
            msg.append("</b>");
        }

        curActivity.dlg.SuccessDialog(msg.toString());
        Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
        return;
    }
}
