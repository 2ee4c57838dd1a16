package za.co.melsania.genesissystems.control;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.TriggerHandler;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKAltSuppliers;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.STKCageMst;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKKitSales;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SysAudit;

/**
 * Pushes stock records to the server through ServiceTaskMqtt.MirrorPush, one handler per trigger
 * kind. Every handler shown returns true on every path that does not throw, so a missing record is
 * reported only through the trigger's RES_MSG and STATUS fields.
 */
public class StockTriggerHandler extends BaseTriggerHandler implements TriggerHandler {
    private final stockDB STKDB;
    private final hubDB myDB;

    /**
     * Builds and pushes the full SAVE_STKMASTER payload for one master. Every array key is always
     * present, even when it is empty. handleSTKALTCODEMqtt sends the same key set with most arrays
     * left empty.
     */
    private void mirrorSTKMaster(AppTrigger trigger, STKMaster stkMaster) throws Exception {
        Date now = new Date();
        int startBusday = Utils.String2Int(GENESIS.dayNoFormat.format(now));
        int startPeriod = Utils.String2Int(GENESIS.APFormat.format(now));
        // Collections.emptyList() is immutable, which is why the empty-lookup path below swaps in
        // a new ArrayList before adding to it.
        List<STKBalance> stkBalances = Collections.emptyList();

        // A TXTP of "N" (any case) skips the balance lookup, so "stkbalances" goes out as an empty
        // array.
        if (!trigger.TXTP.equalsIgnoreCase("N")) {
            stkBalances = STKDB.getSTKBalances(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);

            if (stkBalances.isEmpty()) {
                stkBalances = new ArrayList<>();
                // When no balances are stored, one is calculated from the master's DEFAULTWH, but
                // only for stock types listed in stockDB.balance_stock. For any other type the
                // array stays empty.
                if (Arrays.stream(stockDB.balance_stock).anyMatch(s -> s.equalsIgnoreCase(stkMaster.STOCKTYPE))) {
                    // The calculated balance uses the master's CO, BRANCH and STOCKCODE, while the
                    // stored lookup above uses the trigger's fields.
                    stkBalances.add(STKDB.CalcSTKBalances(stkMaster.CO, stkMaster.BRANCH, stkMaster.STOCKCODE, stkMaster.DEFAULTWH));
                }
            }
        }
        // Kit sales and daily stats are both queried with the period and business day taken from
        // the same "now", so the two lists use one point in time.
        List<STKKitSales> stkKitSales = STKDB.searchSTKKitSales(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, startPeriod, startBusday, "", 0, 0);
        List<STKDailyStats> stkDailyStats = STKDB.searchSTKDailyStats(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, startPeriod, startBusday, "", 0, 0);
        List<STKKitMaster> stkKitMasters = STKDB.searchSTKKitMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, "", 0, 0);
        List<STKPrice> stkPrices = STKDB.getSTKPrices(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
        List<STKAltBarcode> stkAltBarcodes = STKDB.getSTKAltBarcodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
        List<STKAltStockCode> stkAltStockCodes = STKDB.getSTKAltStockCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
        List<STKAltSuppliers> stkAltSuppliers = STKDB.getSTKAltSuppliers(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
        // The audits sent are those for the "STK" area matching this stock code and link code.
        List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

        String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKMASTER/";
        ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
        PARAMS.put("co", trigger.CO);
        PARAMS.put("branch", trigger.BRANCH);
        ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
        JSONObject jSONObject = GENESIS.connection.getMainPostObject();
        jSONObject.put("master", ObjectJsonUtils.getJSON(stkMaster));

        //audits
        JSONArray AuditsArr = new JSONArray();
        for (SysAudit audit : audits) {
            AuditsArr.put(ObjectJsonUtils.getJSON(audit));
        }
        jSONObject.put("audits", AuditsArr);

        //prices
        JSONArray PricesArr = new JSONArray();
        for (STKPrice iPrice : stkPrices) {
            PricesArr.put(ObjectJsonUtils.getJSON(iPrice));
        }
        jSONObject.put("prices", PricesArr);

        //Add BARCODES and STOCK CODES_ALT..
        //Add alternative barcodes
        JSONArray BarcodesArr = new JSONArray();
        for (STKAltBarcode iBarcode : stkAltBarcodes) {
            BarcodesArr.put(ObjectJsonUtils.getJSON(iBarcode));
        }
        jSONObject.put("barcodes", BarcodesArr);

        //Add alternative stock codes
        JSONArray StockCodesArr = new JSONArray();
        for (STKAltStockCode iStkAltStockCode : stkAltStockCodes) {
            StockCodesArr.put(ObjectJsonUtils.getJSON(iStkAltStockCode));
        }
        jSONObject.put("altstockcodes", StockCodesArr);

        //alt suppliers
        JSONArray AltSuppliersArr = new JSONArray();
        for (STKAltSuppliers iSupplier : stkAltSuppliers) {
            AltSuppliersArr.put(ObjectJsonUtils.getJSON(iSupplier));
        }
        jSONObject.put("altsuppliers", AltSuppliersArr);

        //balances
        JSONArray BalancesArr = new JSONArray();
        for (STKBalance iBalance : stkBalances) {
            BalancesArr.put(ObjectJsonUtils.getJSON(iBalance));
        }
        jSONObject.put("stkbalances", BalancesArr);

        //stock kit sales
        JSONArray KitSalesArr = new JSONArray();
        for (STKKitSales iKitSale : stkKitSales) {
            KitSalesArr.put(ObjectJsonUtils.getJSON(iKitSale));
        }
        jSONObject.put("stkkitsales", KitSalesArr);

        //stock daily stats
        JSONArray DayliStatsArr = new JSONArray();
        for (STKDailyStats iDayliStat : stkDailyStats) {
            DayliStatsArr.put(ObjectJsonUtils.getJSON(iDayliStat));
        }
        jSONObject.put("stkdailystats", DayliStatsArr);

        //stock kit masters
        JSONArray StkKitMastersArr = new JSONArray();
        for (STKKitMaster stkKitMaster : stkKitMasters) {
            StkKitMastersArr.put(ObjectJsonUtils.getJSON(stkKitMaster));
        }
        jSONObject.put("stkkitmasters", StkKitMastersArr);

        ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());
    }

    /**
     * Mirrors stock masters for save-type actions, and sends a removal for REMOVE or DELETE. Any
     * other action falls through to a plain true with the trigger left unchanged.
     */
    private boolean handleSTKMSTMqtt(AppTrigger trigger) throws Exception {
        if (isApplicableAction(trigger)) {
            Date now = new Date();

            // LINKCODE must not be null, because isEmpty is called on it directly. A non-empty
            // link code targets one master, and an empty one targets the whole family for the
            // stock code.
            if (!trigger.LINKCODE.isEmpty()) {
                STKMaster master = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

                // A missing master sets STATUS "2" and returns at once, so nothing is pushed.
                if (master == null) {
                    trigger.RES_MSG = "That record could not be found.";
                    trigger.STATUS = "2";
                    return true;
                }

                mirrorSTKMaster(trigger, master);
                // The single-master path returns here and never reaches markNotFound, so only the
                // family path sets the "Done"/"9" result.
                return true;

            } else {
                // Each family member gets its own push under the same trigger. An empty family
                // pushes nothing but is still marked "Done" below.
                List<STKMaster> stkMasters = STKDB.getSTKMasters_Family(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);
                for (STKMaster stkMaster : stkMasters) {
                    mirrorSTKMaster(trigger, stkMaster);
                }

            }
            markNotFound(trigger, now, "Done", "9");
            return true;
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKMASTER/";
            ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
            // The removal is keyed by stock code and link code in the query parameters. The body
            // carries only the audits.
            PARAMS.put("stockcode", trigger.STOCKCODE);
            PARAMS.put("linkcode", trigger.LINKCODE);
            PARAMS.put("co", trigger.CO);
            PARAMS.put("branch", trigger.BRANCH);
            ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
            JSONObject jSONObject = GENESIS.connection.getMainPostObject();

            //audits
            JSONArray AuditsArr = new JSONArray();
            for (SysAudit audit : audits) {
                AuditsArr.put(ObjectJsonUtils.getJSON(audit));
            }
            jSONObject.put("audits", AuditsArr);

            ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

            return true;
        }

        return true;
    }

    /**
     * Pushes a cage master with all of its items. The cage is looked up by the trigger's DOCNO,
     * and the items by the cage's own CAGECODE.
     */
    private boolean handleCAGEMSTMqtt(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) {
            return true;
        }
        STKCageMst cageMst = STKDB.getSTKCageMst(trigger.CO, trigger.BRANCH, trigger.DOCNO);

        if (cageMst == null) {
            trigger.RES_MSG = "That record could not be found.";
            trigger.STATUS = "2";
            return true;
        }

        // An empty filter map and the 0, 0 arguments are passed, so the item list is whatever the
        // browse returns for the cage code with no extra filter.
        List<STKCageItems> cageItems = STKDB.browserSTKCageItems(trigger.CO, trigger.BRANCH, cageMst.CAGECODE, new HashMap<>(), "", 0, 0);
        String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKCAGEMST/";
        ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
        // The query parameters take CO and BRANCH from GENESIS.CurrentProfile, not from the
        // trigger used for the lookup. The two can differ.
        PARAMS.put("co", GENESIS.CurrentProfile.CO);
        PARAMS.put("branch", GENESIS.CurrentProfile.BRANCH);
        PARAMS.put("cagecode", cageMst.CAGECODE);
        ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
        JSONObject jSONObject = GENESIS.connection.getMainPostObject();
        jSONObject.put("master", ObjectJsonUtils.getJSON(cageMst));

        //cage items
        JSONArray ItemsArr = new JSONArray();
        for (STKCageItems cageItem : cageItems) {
            ItemsArr.put(ObjectJsonUtils.getJSON(cageItem));
        }
        jSONObject.put("lines", ItemsArr);

        //push
        ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

        return true;
    }

    /**
     * Pushes one cage item, looked up by DOCNO, STOCKCODE and LINKCODE, sent under the "master"
     * key.
     */
    private boolean handleCAGEITMMqtt(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) {
            return true;
        }
        //lookup
        STKCageItems cageItem = STKDB.getSTKCageItem(trigger.CO, trigger.BRANCH, trigger.DOCNO, trigger.STOCKCODE, trigger.LINKCODE);

        if (cageItem == null) {
            trigger.RES_MSG = "That record could not be found.";
            trigger.STATUS = "2";
            return true;
        }

        String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKCAGEITEM/";
        ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
        // As with the cage master, CO and BRANCH come from the current profile rather than the
        // trigger.
        PARAMS.put("co", GENESIS.CurrentProfile.CO);
        PARAMS.put("branch", GENESIS.CurrentProfile.BRANCH);
        ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
        JSONObject jSONObject = GENESIS.connection.getMainPostObject();
        jSONObject.put("master", ObjectJsonUtils.getJSON(cageItem));

        //send
        ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

        return true;
    }

    /**
     * Pushes a new stock master to NEW_STKMASTER. Unlike mirrorSTKMaster, it also sends stock
     * transactions when TXTP is not "N".
     */
    private boolean handleNEWSTKMSTMqtt(AppTrigger trigger) throws Exception {
        if (isApplicableAction(trigger)) {
            Date now = new Date();
            int startBusday = Utils.String2Int(GENESIS.dayNoFormat.format(now));
            int startPeriod = Utils.String2Int(GENESIS.APFormat.format(now));
            // Only the single master named by the trigger's link code is sent, even though a
            // family import flag is passed along.
            STKMaster master = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            if (master == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }
            // Both lists start immutable. The balance list is replaced with an ArrayList before
            // anything is added to it.
            List<STKTxan> lastTxans = Collections.emptyList();
            List<STKBalance> stkBalances = Collections.emptyList();
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if (!trigger.TXTP.equalsIgnoreCase("N")) {
                lastTxans = STKDB.searchSTKTxan(false, trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, "", "", 0, 0);


                stkBalances = STKDB.getSTKBalances(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);

                if (stkBalances.isEmpty()) {
                    stkBalances = new ArrayList<>();
                    if (Arrays.stream(stockDB.balance_stock).anyMatch(s -> s.equalsIgnoreCase(master.STOCKTYPE))) {
                        stkBalances.add(STKDB.CalcSTKBalances(master.CO, master.BRANCH, master.STOCKCODE, master.DEFAULTWH));
                    }
                }
            }

            List<STKKitSales> stkKitSales = STKDB.searchSTKKitSales(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, startPeriod, startBusday, "", 0, 0);
            List<STKDailyStats> stkDailyStats = STKDB.searchSTKDailyStats(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, startPeriod, startBusday, "", 0, 0);
            List<STKKitMaster> stkKitMasters = STKDB.searchSTKKitMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, "", 0, 0);
            List<STKPrice> stkPrices = STKDB.getSTKPrices(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<STKAltBarcode> stkAltBarcodes = STKDB.getSTKAltBarcodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<STKAltStockCode> stkAltStockCodes = STKDB.getSTKAltStockCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            STKDB.getSTKAltSuppliers(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

            String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/NEW_STKMASTER/";
            ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
            PARAMS.put("co", trigger.CO);
            PARAMS.put("branch", trigger.BRANCH);
            // PARAM_1 is forwarded as "import_family" as it stands, with no check on its value.
            PARAMS.put("import_family", trigger.PARAM_1);
            ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
            JSONObject jSONObject = GENESIS.connection.getMainPostObject();
            jSONObject.put("master", ObjectJsonUtils.getJSON(master));

            //audits
            JSONArray AuditsArr = new JSONArray();
            for (SysAudit audit : audits) {
                AuditsArr.put(ObjectJsonUtils.getJSON(audit));
            }
            jSONObject.put("audits", AuditsArr);

            //prices
            JSONArray PricesArr = new JSONArray();
            for (STKPrice iPrice : stkPrices) {
                PricesArr.put(ObjectJsonUtils.getJSON(iPrice));
            }
            jSONObject.put("prices", PricesArr);

            //Add BARCODES and STOCK CODES_ALT..
            //Add alternative barcodes
            JSONArray BarcodesArr = new JSONArray();
            for (STKAltBarcode iBarcode : stkAltBarcodes) {
                BarcodesArr.put(ObjectJsonUtils.getJSON(iBarcode));
            }
            jSONObject.put("barcodes", BarcodesArr);

            //Add alternative stock codes
            JSONArray StockCodesArr = new JSONArray();
            for (STKAltStockCode iStkAltStockCode : stkAltStockCodes) {
                StockCodesArr.put(ObjectJsonUtils.getJSON(iStkAltStockCode));
            }
            jSONObject.put("altstockcodes", StockCodesArr);

            //balances
            JSONArray BalancesArr = new JSONArray();
            for (STKBalance iBalance : stkBalances) {
                BalancesArr.put(ObjectJsonUtils.getJSON(iBalance));
            }
            jSONObject.put("stkbalances", BalancesArr);

            //kit sales
            JSONArray KitSalesArr = new JSONArray();
            for (STKKitSales iKitSale : stkKitSales) {
                KitSalesArr.put(ObjectJsonUtils.getJSON(iKitSale));
            }
            jSONObject.put("stkkitsales", KitSalesArr);

            //daily Stats
            JSONArray DayliStatsArr = new JSONArray();
            for (STKDailyStats iDayliStat : stkDailyStats) {
                DayliStatsArr.put(ObjectJsonUtils.getJSON(iDayliStat));
            }
            jSONObject.put("stkdailystats", DayliStatsArr);

            //Kit masters
            JSONArray StkKitMastersArr = new JSONArray();
            for (STKKitMaster stkKitMaster : stkKitMasters) {
                StkKitMastersArr.put(ObjectJsonUtils.getJSON(stkKitMaster));
            }
            jSONObject.put("stkkitmasters", StkKitMastersArr);


            //Add transactions..
            JSONArray TxansArr = new JSONArray();
            for (STKTxan txan : lastTxans) {
                TxansArr.put(ObjectJsonUtils.getJSON(txan));
            }
            jSONObject.put("stktxans", TxansArr);

            ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

            // The STKFAM UPDATE follow-up trigger for this stock code is queued only after
            // MirrorPush returns. If the push throws, no follow-up is created.
            myDB.createAppTrigger(trigger.CO, trigger.BRANCH, "STKFAM", "UPDATE", "", "", trigger.STOCKCODE, "", "", "", "");

            // The removal here goes to REMOVE_STKQUICKSCAN, keyed by the trigger's ACCOUNT as
            // "menucode" together with the stock code and link code.
            return true;
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKQUICKSCAN/";
            ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
            PARAMS.put("menucode", trigger.ACCOUNT);
            PARAMS.put("stockcode", trigger.STOCKCODE);
            PARAMS.put("linkcode", trigger.LINKCODE);
            PARAMS.put("co", trigger.CO);
            PARAMS.put("branch", trigger.BRANCH);
            ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
            JSONObject jSONObject = GENESIS.connection.getMainPostObject();

            //audits
            JSONArray AuditsArr = new JSONArray();
            for (SysAudit audit : audits) {
                AuditsArr.put(ObjectJsonUtils.getJSON(audit));
            }
            jSONObject.put("audits", AuditsArr);

            ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

            return true;
        }

        return true;
    }

    /**
     * Alternate-code changes are pushed through the SAVE_STKMASTER endpoint. The master must
     * exist, or STATUS "2" is set and nothing is sent.
     */
    private boolean handleSTKALTCODEMqtt(AppTrigger trigger) throws Exception {
        if (isApplicableAction(trigger)) {
            STKMaster master = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            if (master == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            List<STKAltStockCode> stkAltStockCodes = STKDB.getSTKAltStockCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            //create json...
            String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKMASTER/";
            ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
            PARAMS.put("co", trigger.CO);
            PARAMS.put("branch", trigger.BRANCH);
            ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);

            JSONObject jSONObject = GENESIS.connection.getMainPostObject();
            jSONObject.put("master", ObjectJsonUtils.getJSON(master));
            JSONArray AuditsArr = new JSONArray();
            for (SysAudit audit : audits) {
                AuditsArr.put(ObjectJsonUtils.getJSON(audit));
            }
            jSONObject.put("audits", AuditsArr);

            // Only master, audits and altstockcodes carry data. The remaining keys are sent as
            // empty arrays so the payload has the same key set as mirrorSTKMaster.
            jSONObject.put("prices", new JSONArray());
            jSONObject.put("barcodes", new JSONArray());

            JSONArray StockCodesArr = new JSONArray();
            for (STKAltStockCode iStkAltStockCode : stkAltStockCodes) {
                StockCodesArr.put(ObjectJsonUtils.getJSON(iStkAltStockCode));
            }
            jSONObject.put("altstockcodes", StockCodesArr);

            jSONObject.put("altsuppliers", new JSONArray());
            jSONObject.put("stkbalances", new JSONArray());
            jSONObject.put("stkkitsales", new JSONArray());
            jSONObject.put("stkdailystats", new JSONArray());
            jSONObject.put("stkkitmasters", new JSONArray());

            ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

            return true;
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String URI = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKALTCODE/";
            ListMultimap<String, String> PARAMS = ArrayListMultimap.create();
            // The alternate code to remove comes from the trigger's DOCNO, alongside the stock
            // code and link code.
            PARAMS.put("code", trigger.DOCNO);
            PARAMS.put("stockcode", trigger.STOCKCODE);
            PARAMS.put("linkcode", trigger.LINKCODE);
            PARAMS.put("co", trigger.CO);
            PARAMS.put("branch", trigger.BRANCH);
            ListMultimap<String, String> PARAMS_GLOBAL = GENESIS.connection.AddGlobalParams(PARAMS, false);
            JSONObject jSONObject = GENESIS.connection.getMainPostObject();
            //audits..
            JSONArray AuditsArr = new JSONArray();
            for (SysAudit audit : audits) {
                AuditsArr.put(ObjectJsonUtils.getJSON(audit));
            }
            jSONObject.put("audits", AuditsArr);
            ServiceTaskMqtt.MirrorPush(trigger, URI, PARAMS_GLOBAL, jSONObject.toString());

            return true;
        }

        return true;
    }

}
