package za.co.melsania.genesissystems.control;

import android.util.Log;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.TriggerHandler;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.STKCageMst;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKTxan;

/**
 * Trigger handler for stock work. Each handler returns true once it has dealt with the trigger,
 * and records the outcome on the trigger itself: STATUS "9" for success, "5" for failure in stock
 * sync, and "2" for a missing cage record.
 */
public class StockTriggerHandler extends BaseTriggerHandler implements TriggerHandler {
    private final stockDB STKDB;
    private final hubDB myDB;
    private final ServerSTKConnection serverSTKConnection;

    /**
     * Pulls one stock master and its related tables from the server into the local stock database.
     * It always returns true, so the caller must read trigger.STATUS for the outcome. Exceptions
     * are caught here and recorded as status "5" rather than passed on.
     */
    private boolean handleSTKFAM(AppTrigger trigger) throws Exception {
        // One timestamp is taken before any network call, so every outcome branch stamps the same
        // response date and time. That time is when handling started, not when it finished.
        Date now = new Date();

        String ResponseDate = GENESIS.dateFormat.format(now);
        String ResponseTime = GENESIS.timeFormat.format(now);


        try {
            String ServerURL = GENESIS.connection.ServerURL + "V2";
            // The same post body is sent as the request body on all eight requests made below.
            JSONObject MainPostObject = GENESIS.connection.getMainPostObject();

            // These trigger-level company and branch values are used for every child request and
            // as defaults for child rows, whatever company the server returns on the master.
            String CO = trigger.CO;
            String BRANCH = trigger.BRANCH;


            //	@API:/V2/LOCAL-STOCK/FULL-STKMASTERS + Query Parameters {stkco,stkbranch,stockcode,page,pagemax,pagination}
            if (trigger.TASK_ACTION.equals("UPDATE") || trigger.TASK_ACTION.equals("INSERT")) {
                // An empty stock code ends with status "5" and "Missing Stock Code". A null
                // STOCKCODE throws instead and lands in the catch block.
                if (!trigger.STOCKCODE.isEmpty()) {
                    // System setting 250 is a day count, negated so IncrementDay moves backwards.
                    // For example, a setting of "30" gives -30, so fromDate is 30 days before
                    // today. It is used only as the fromdate of the transaction summary request.
                    int BarcodeDays = (Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250)) * -1);
                    Date fromDate = Utils.IncrementDay(new Date(), BarcodeDays);

                    String MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/FULL-STKMASTERS");
                    Log.d("STKFAM", MainURL);
                    ListMultimap<String, String> PostValues = ArrayListMultimap.create();
                    PostValues.put("stkco", trigger.CO);
                    PostValues.put("stkbranch", trigger.BRANCH);
                    PostValues.put("stockcode", trigger.STOCKCODE);
                    // Only page 1 is requested, with up to 1000 rows and pagination "N". This
                    // method never asks for a second page, of the master or of any child table
                    // below.
                    PostValues.put("page", String.valueOf(1));
                    PostValues.put("pagemax", String.valueOf(1000));
                    PostValues.put("pagination", "N");
                    // AddGlobalParams returns the map to send, so the result must be assigned back
                    // rather than discarded.
                    PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                    JsonObject JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                    if (JsonResult != null) {
                        Log.d("STKFAM", "RESULT: " + JsonResult);
                        // Success is a CODE of "0", compared as text ignoring case. Any other code
                        // sends the trigger to the branch that stores the server MESSAGE with
                        // status "5".
                        if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                            // When RESULT is missing or not an array, nothing is saved, yet the
                            // trigger still ends as "Saved" with status "9". An empty array
                            // behaves the same.
                            if (JsonResult.get("RESULT") instanceof JsonArray) {
                                JsonArray Results = JsonResult.getAsJsonArray("RESULT");

                                for (int i = 0; i < Results.size(); i++) {
                                    // With Gson, an array element that is not an object throws
                                    // here. The catch then marks the trigger "5", but any rows
                                    // already written stay in the local database.
                                    JsonObject JObj = Results.get(i).getAsJsonObject();
                                    if (JObj != null) {
                                        STKMaster stkMaster = JSONObjectConvert.JSON2STOCK(JObj);

                                        // Server rows without a stock code are skipped, together
                                        // with all their child requests.
                                        if (!stkMaster.STOCKCODE.isEmpty()) {
                                            // CO and BRANCH are filled together, and only when CO
                                            // is blank. A row that has a CO but a blank BRANCH
                                            // keeps the blank BRANCH. The same rule applies to
                                            // every child table below.
                                            if (stkMaster.CO.isEmpty()) {
                                                stkMaster.CO = trigger.CO;
                                                stkMaster.BRANCH = trigger.BRANCH;
                                            }

                                            // The master row and its quick menu entry are written
                                            // before any child table is fetched. A later failure
                                            // therefore leaves the master already updated.
                                            STKDB.updateSTKMaster(stkMaster);
                                            STKDB.updateQuickMenuStocks(stkMaster);

                                            //	@API:/V2/LOCAL-STOCK/STKPRICE + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKPRICE");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            // JsonResult is overwritten here. The success or
                                            // failure of the trigger was already decided by the
                                            // master response at the CODE check, so child
                                            // responses never change it.
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            // A null child response, or a CODE other than "0",
                                            // skips this table only. The trigger still ends with
                                            // status "9".
                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                STKPrice stkPrice = JSONObjectConvert.JSON2STOCKPRICE(JObj);

                                                                // Price rows without a price code are not stored.
                                                                if (!stkPrice.PRICECODE.isEmpty()) {
                                                                    if (stkPrice.CO.isEmpty()) {
                                                                        stkPrice.CO = CO;
                                                                        stkPrice.BRANCH = BRANCH;
                                                                    }

                                                                    STKDB.updateSTKPrice(stkPrice);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKMSTSIZES + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKMSTSIZES");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                STKMstSize stkMstSize = JSONObjectConvert.JSON2STOCKSIZE(JObj);

                                                                // Size rows without a size code are not stored.
                                                                if (!stkMstSize.SIZECODE.isEmpty()) {
                                                                    if (stkMstSize.CO.isEmpty()) {
                                                                        stkMstSize.CO = CO;
                                                                        stkMstSize.BRANCH = BRANCH;
                                                                    }

                                                                    STKDB.updateSTKMstSizes(stkMstSize);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKKITMASTER + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKKITMASTER");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                STKKitMaster stkKitMaster = JSONObjectConvert.JSON2KITMST(JObj);

                                                                // Kit rows without a stock code are not stored.
                                                                if (!stkKitMaster.STOCKCODE.isEmpty()) {
                                                                    if (stkKitMaster.CO.isEmpty()) {
                                                                        stkKitMaster.CO = CO;
                                                                        stkKitMaster.BRANCH = BRANCH;
                                                                    }

                                                                    STKDB.updateSTKKitMaster(stkKitMaster);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKALTBARCODES + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKALTBARCODES");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                STKAltBarcode stkAltBarcode = JSONObjectConvert.JSON2ALTBARCDOE(JObj);

                                                                // Alternate barcode rows without a barcode are not
                                                                // stored.
                                                                if (!stkAltBarcode.BARCODE.isEmpty()) {
                                                                    if (stkAltBarcode.CO.isEmpty()) {
                                                                        stkAltBarcode.CO = CO;
                                                                        stkAltBarcode.BRANCH = BRANCH;
                                                                    }

                                                                    STKDB.updateSTKAltBarcodes(stkAltBarcode);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKALTSTOCKCODES + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKALTSTOCKCODES");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                STKAltStockCode stkAltStockCode = JSONObjectConvert.JSON2ALTCDOE(JObj);

                                                                // Alternate stock code rows without an alternate
                                                                // code are not stored.
                                                                if (!stkAltStockCode.ALTCODE.isEmpty()) {
                                                                    if (stkAltStockCode.CO.isEmpty()) {
                                                                        stkAltStockCode.CO = CO;
                                                                        stkAltStockCode.BRANCH = BRANCH;
                                                                    }

                                                                    STKDB.updateSTKAltStockCodes(stkAltStockCode);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKTXAN-SUMMARY + Query Parameters {stkco,stkbranch,fromdate,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKTXAN-SUMMARY");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            // Only this request carries a date limit: transactions
                                            // from fromDate onwards, formatted with the app's
                                            // shared date format.
                                            PostValues.put("fromdate", GENESIS.dateFormat.format(fromDate));
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());

                                            if (JsonResult != null) {
                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {

                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray JSONList = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < JSONList.size(); j++) {
                                                            JObj = JSONList.get(j).getAsJsonObject();
                                                            if (JObj != null) {
                                                                // LINE is read from the raw JSON before conversion,
                                                                // because it only decides the OldTxan flag. A row
                                                                // that carries a LINE is flagged "Y", one without it
                                                                // "N".
                                                                String Line = ObjectJsonUtils.JSON_String(JObj, "LINE");
                                                                STKTxan stkTxan = JSONObjectConvert.JSON2STOCKTXAN(JObj);

                                                                // Transactions need both a stock code and a
                                                                // warehouse; rows missing either are dropped.
                                                                if (!stkTxan.STOCKCODE.isEmpty() && !stkTxan.WH.isEmpty()) {
                                                                    if (stkTxan.CO.isEmpty()) {
                                                                        stkTxan.CO = CO;
                                                                        stkTxan.BRANCH = BRANCH;
                                                                    }

                                                                    stkTxan.OldTxan = Line.isEmpty() ? "N" : "Y";

                                                                    // A debit/credit flag from the server is kept as is.
                                                                    // Only a blank one is derived from the transaction
                                                                    // type, ignoring case: POSCSH, POSASL and STKRTD
                                                                    // give "C", and STKGRV, POSCSR and POSART give "D".
                                                                    // Any other type leaves DRCR blank.
                                                                    if (stkTxan.DRCR.isEmpty()) {
                                                                        if (stkTxan.TXTP.equalsIgnoreCase("POSCSH") || stkTxan.TXTP.equalsIgnoreCase("POSASL")
                                                                                || stkTxan.TXTP.equalsIgnoreCase("STKRTD")) {
                                                                            stkTxan.DRCR = "C";
                                                                        } else if (stkTxan.TXTP.equalsIgnoreCase("STKGRV") || stkTxan.TXTP.equalsIgnoreCase("POSCSR")
                                                                                || stkTxan.TXTP.equalsIgnoreCase("POSART")) {
                                                                            stkTxan.DRCR = "D";
                                                                        }
                                                                    }

                                                                    STKDB.updateSTKTxan(stkTxan);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }

                                            //	@API:/V2/LOCAL-STOCK/STKDAILYSTATS + Query Parameters {stkco,stkbranch,stockcode,linkcode,page,pagemax,pagination}
                                            MainURL = Utils.CombineURL(ServerURL, "LOCAL-STOCK/STKDAILYSTATS");
                                            PostValues = ArrayListMultimap.create();
                                            PostValues.put("stkco", CO);
                                            PostValues.put("stkbranch", BRANCH);
                                            PostValues.put("stockcode", stkMaster.STOCKCODE);
                                            PostValues.put("linkcode", stkMaster.LINKCODE);
                                            PostValues.put("page", String.valueOf(1));
                                            PostValues.put("pagemax", String.valueOf(1000));
                                            PostValues.put("pagination", "N");
                                            PostValues = GENESIS.connection.AddGlobalParams(PostValues, false);
                                            JsonResult = GENESIS.connection.web.HttpRequestJsonObject(MainURL, PostValues, MainPostObject.toString());
                                            if (JsonResult != null) {

                                                if (ObjectJsonUtils.JSON_String(JsonResult, "CODE").equalsIgnoreCase("0")) {
                                                    if (JsonResult.get("RESULT") instanceof JsonArray) {
                                                        JsonArray ResultArray = JsonResult.getAsJsonArray("RESULT");

                                                        for (int j = 0; j < ResultArray.size(); j++) {
                                                            JObj = ResultArray.get(j).getAsJsonObject();

                                                            if (JObj != null) {
                                                                STKDailyStats stkDailyStat = JSONObjectConvert.JSON2DAILYSTATS(JObj);

                                                                // Daily stats use StockCode and Branch, in different
                                                                // letter case from the other models.
                                                                if (!stkDailyStat.StockCode.isEmpty()) {
                                                                    if (stkDailyStat.CO.isEmpty()) {
                                                                        stkDailyStat.CO = CO;
                                                                        stkDailyStat.Branch = BRANCH;
                                                                    }

                                                                    STKDB.updateSTKDailyStats(stkDailyStat, false);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                                                }
                                            }


                                        }
                                    }
                                }
                            }

                            // Reached whenever the master response had CODE "0", even if some or
                            // all child requests failed or returned nothing.
                            trigger.RES_DATE = ResponseDate;
                            trigger.RES_TIME = ResponseTime;
                            trigger.RES_USER = "SYS";
                            trigger.RES_MSG = "Saved";
                            trigger.STATUS = "9";

                            return true;
                        } else {
                            // The server's own MESSAGE is stored as the response text, so it may
                            // be empty if the server sent none.
                            String JSONResponseMessage = ObjectJsonUtils.JSON_String(JsonResult, "MESSAGE");
                            trigger.RES_DATE = ResponseDate;
                            trigger.RES_TIME = ResponseTime;
                            trigger.RES_USER = "SYS";
                            trigger.RES_MSG = JSONResponseMessage;
                            trigger.STATUS = "5";
                            return true;
                        }
                    } else {
                        // No response at all from the master request is recorded as "Failed".
                        trigger.RES_DATE = ResponseDate;
                        trigger.RES_TIME = ResponseTime;
                        trigger.RES_USER = "SYS";
                        trigger.RES_MSG = "Failed";
                        trigger.STATUS = "5";
                        return true;
                    }
                } else {
                    trigger.RES_DATE = ResponseDate;
                    trigger.RES_TIME = ResponseTime;
                    trigger.RES_USER = "SYS";
                    trigger.RES_MSG = "Missing Stock Code";
                    trigger.STATUS = "5";
                    return true;
                }
            } else {
                // Only the exact, case-sensitive actions "UPDATE" and "INSERT" are handled. A null
                // TASK_ACTION throws and is recorded by the catch block.
                trigger.RES_DATE = ResponseDate;
                trigger.RES_TIME = ResponseTime;
                trigger.RES_USER = "SYS";
                trigger.RES_MSG = "That action is not available.";
                trigger.STATUS = "5";
                return true;
            }
        } catch (Exception ex) {
            // Any rows saved before the exception are not rolled back. RES_MSG is null when the
            // exception carries no message.
            trigger.RES_DATE = ResponseDate;
            trigger.RES_TIME = ResponseTime;
            trigger.RES_USER = "SYS";
            trigger.RES_MSG = ex.getMessage();
            trigger.STATUS = "5";
            return true;
        }
    }

    /**
     * Hands the work to the stock database, which is given the hub database as well. No response
     * fields or status are set on this trigger here. It returns true unless GenerateUpdateTrigger
     * throws.
     */
    private boolean handleFORCEUPD(AppTrigger trigger) throws Exception {
        STKDB.GenerateUpdateTrigger(myDB, trigger.CO, trigger.BRANCH);
        return true;
    }

    /**
     * Uploads one cage header and its items to the server. Actions that are not applicable are
     * treated as handled, with the trigger left unchanged.
     */
    private boolean handleCAGEMST(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) return true;

        // DOCNO is used as the lookup key for the cage header.
        STKCageMst cageMst = STKDB.getSTKCageMst(trigger.CO, trigger.BRANCH, trigger.DOCNO);

        // A missing header sets only the message and status "2". The response date, time and user
        // are left as they were.
        if (cageMst == null) {
            trigger.RES_MSG = "That record could not be found.";
            trigger.STATUS = "2";
            return true;
        }

        // Items are selected by the header's cage code, with the remaining arguments left empty or
        // zero.
        List<STKCageItems> cageItems = STKDB.browserSTKCageItems(trigger.CO, trigger.BRANCH, cageMst.CAGECODE, new HashMap<>(), "", 0, 0);
        // The upload uses the company and branch of the current profile, not those of the trigger.
        // The server reply and the current time then go into the trigger's response fields.
        updateTriggerResponse(trigger,
                serverSTKConnection.UpdateSTKCageMst(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, cageMst, cageItems),
                new Date());
        return true;
    }
}
