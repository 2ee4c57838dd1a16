/*
 * Pulls master data, settings and recent transactions for the current company and branch from the
 * server's V2 web endpoints, and in two places from direct SQL queries, then writes them into the
 * local hub, stock and account stores. syncAll is the only public entry point: it prepares the
 * shared request body, works out the history window, calls the private sync steps in a fixed
 * order, and ends with duplicate cleanup and timestamp stamping. Most steps follow one pattern:
 * build the URL and query parameters, post MainPost, require CODE "0" and a RESULT array, convert
 * each row, fill a blank company from the session, and upsert it locally. Paged steps follow the
 * server's PAGE and TOTAL_PAGES values, and the instance fields MainPost, params and FullURL are
 * scratch state that every step overwrites, so two overlapping runs on one instance would clobber
 * each other's request state.
 */
package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.util.Log;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.CommonSysParams;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.POSCashier;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSVIPRewardDet;
import za.co.melsania.genesissystems.model.POSVIPRewardHdr;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKAltSuppliers;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SYSDIARY;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysNumbers;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPTxan;

/**
 * Holds the three local stores that every sync step writes to, plus request fields that each step
 * overwrites before use. syncAll is the only public method and it drives every private step in
 * order.
 */
public class SyncManager {

    /**
     * Log tag for the per-method catch blocks; some row-level failures inside loops log under
     * "IMPORT" instead, with a brace-wrapped label prefixed to the message.
     */
    private static final String TAG = "SyncManager";

    /**
     * Used only by syncDiary, which passes it to Utils.addEventToCalendar to write diary entries
     * into the device calendar.
     */
    private final Context context;
    /**
     * Hub store: receives company, branch, users, groups, parameters, access rights, system
     * numbers, diary entries, cashiers, tills and debtor areas, and gets the duplicate cleanup and
     * app-parameter stamps at the end of syncAll.
     */
    private final hubDB myDB;
    /**
     * Stock store: receives categories, departments, masters, prices, sizes, kits, alternative
     * codes, transactions, balances, daily stats and all promotion tables. Several steps wrap page
     * writes in its beginBatch/commitBatch/endBatch calls.
     */
    private final stockDB STKDB;
    /**
     * Account store: receives debtor and creditor masters, VIP members and their transaction
     * histories. The history steps call its delete methods before reloading, so history here is
     * replaced each run rather than only appended to.
     */
    private final accountDB ACCDB;

    /**
     * Rows per page for every paged request, sent as "pagemax" to the web API and used directly in
     * the SQL OFFSET/FETCH clauses. For example, 650 rows give ceil(650/300) = 3 pages: 300, 300
     * and 50 rows.
     */
    private final int PAGE_MAX = 300;
    /**
     * Request body posted by most steps. syncAll sets it once and clears it in its finally block.
     * syncSysParameters and the four access and parameter methods build their own body, because
     * they add keys such as usercodes or usergroups to it.
     */
    JSONObject MainPost;
    /**
     * Query parameters for the current request. Each request replaces the map with a new
     * ArrayListMultimap, because a multimap's put adds another value instead of replacing, so
     * reusing it would send two "page" values on page 2.
     */
    ListMultimap<String, String> params;
    /**
     * URL of the current request, rebuilt from API_URL before every call and cleared at the end of
     * syncAll.
     */
    String FullURL;
    /**
     * Built once, when the instance is created, from the server URL current at that moment. A
     * later change to GENESIS.connection.ServerURL is not seen by this instance.
     */
    final String API_URL = GENESIS.connection.ServerURL + "V2" ;

    /**
     * Keeps the context and the hub, stock and account stores that the sync steps write to.
     */
    public SyncManager(Context context, hubDB remote, documentDB doc, stockDB stk, accountDB acc) {
        this.context = context;
        this.myDB = remote;
        this.STKDB = stk;
        this.ACCDB = acc;
    }

    // ======================
    // PUBLIC API CALL
    // ======================
    public void syncAll() {
        // Any exception that a step does not catch itself lands in the catch below, which logs it
        // and skips every remaining step. The finally block clears the shared request fields in
        // both cases.
        try {
            // Captured once, so todayISO and both app-parameter stamps at the end of the run refer
            // to the same instant, the start of the sync.
            Date theDate = new Date();
            StringBuilder logCategory = new StringBuilder();
            StringBuilder logBody = new StringBuilder();

            // Both stay empty when no profile is loaded; in that case the guarded block below is
            // skipped and no step runs.
            String co, branch;

            // Formatted with the app-wide date format and handed to the promotion, VIP reward and
            // diary steps.
            String todayISO = GENESIS.dateFormat().format(theDate);
            // The company and branch of the active profile scope every request and fill rows whose
            // own company column comes back blank.
            if (GENESIS.CurrentProfile != null) {
                co = GENESIS.CurrentProfile.CO;
                branch = GENESIS.CurrentProfile.BRANCH;
            } else {
                co = "";
                branch = "";
            }

            // If building the main post object throws, the failure is only logged here, and the
            // steps below run with whatever MainPost then holds.
            try {
                //INITIALIZE WEB METHOD PARAMS
                MainPost = GENESIS.connection.getMainPostObject();

            } catch (Exception e) {
                e.fillInStackTrace();
                Log.e(TAG, "syncAll failed", e);
            }

            //Transactions
            int DayCount = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
            // Any value of 5 or less, including 0 or a negative number, falls back to 14. For
            // example, a setting of "3" gives 14 days and "30" stays 30.
            if (DayCount <= 5) {
                DayCount = 14;
            }
            // The cutoff moves back DayCount days from the current time; with DayCount 14 it lands
            // two weeks ago. The same Date is passed to the account-history and stock-transaction
            // steps.
            Date theStartDate = Utils.IncrementDay(new Date(), -1 * DayCount);
            // Setting 902 equal to "Y" (any case) turns on show_parent_items when stock masters
            // are fetched; any other value, including empty, sends "N".
            boolean show_parents = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 902).equalsIgnoreCase("Y");


            //DOWNLOAD GLOBAL DATA
            if (GENESIS.CurrentProfile != null) {
                //MAIN BUSINESS
                syncCompanyAndBranch(co, branch, logCategory, logBody);
                // Users must sync before syncParametersAndAccess, because that step reads the
                // local user and group tables to build the code lists it sends to the server.
                syncUsers(co, branch, logCategory, logBody);
                // "SYS" is passed as the module code. Inside, system parameters are fetched first,
                // and access rights follow only when local users or active groups exist.
                syncParametersAndAccess(co, branch, "SYS", logCategory, logBody);
                // System numbers are fetched in one unpaged request and written inside a hub
                // batch.
                syncSystemNumbers(co, branch, "SYS", logCategory, logBody);
                // Debtor masters are paged. Blank-company rows take the shared-branch debtor
                // company, not the session's.
                syncDebtors(co, branch, logCategory, logBody);
                // VIP members come from direct SQL, not a web endpoint; see syncVipMembers.
                syncVipMembers(co, branch, logCategory, logBody);
                syncCreditors(co, branch, logCategory, logBody);
                syncDebArea(co, branch, "SYS", logCategory, logBody);
                // Runs the debtor, VIP and creditor history syncs in that order, each removing
                // local history older than theStartDate before it downloads.
                syncAccountHistory(co, branch, "SYS", theStartDate, logCategory, logBody);

                //STOCK
                syncStockCategoriesAndDepartments(co, branch, logBody);
                // Categories and departments are fetched just before masters. Masters are then
                // sent the parent-item flag and "SYS" as the usercode.
                syncStockMaster(co, branch, "SYS", show_parents, logBody);
                syncStockSizes(co, branch, "SYS", logCategory, logBody);
                syncStockKits(co, branch, "SYS", logCategory, logBody);
                syncAlternativeStockData(co, branch, "SYS", logCategory, logBody);
                syncStockPrice(co, branch, "SYS", logBody);
                // Transactions since theStartDate. When setting 948 is "Y", this step may also
                // create empty stock balance rows.
                syncStockTransactions(co, branch, "SYS", theStartDate, logCategory, logBody);
                syncStockDailyStats(co, branch, "SYS", logCategory, logBody);
                // The four promotion and reward steps each fetch headers first and then details,
                // with only_active=Y on every request.
                syncStockPromotions(co, branch, "SYS", todayISO, logCategory, logBody);
                syncVariantPromotions(co, branch, "SYS", todayISO, logCategory, logBody);
                syncComboPromotions(co, branch, "SYS", todayISO, logCategory, logBody);
                syncVipRewards(co, branch, "SYS", todayISO, logCategory, logBody);

                // Cashier and till data is only needed by the point-of-sale modules, so it is
                // fetched only when CURRENT_MODULE is "POS" or "TIL" (any case).
                if (GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL")) {
                    syncCashiers(co, branch, "SYS", logCategory, logBody);
                    syncPosTills(co, branch, "SYS", logCategory, logBody);
                }

                // Diary entries are saved locally and also pushed to the device calendar one by
                // one.
                syncDiary(co, branch, "SYS", todayISO, logCategory, logBody);

                //=====================================================================================================================

                STKDB.deleteSTKVARIANT_Duplicates(co);
                // Duplicate cleanup runs only after every download above, so it sees all rows
                // written in this run. Kit masters are also deduplicated after each page inside
                // syncStockKits.
                STKDB.deleteSTKMasters_Duplicates(co, branch);
                STKDB.deleteSTKKitMaster_Duplicates(co, branch);

                // System parameters are deduplicated per company; the till master and till history
                // cleanups take no company or branch and act on the whole table.
                myDB.deleteSysParams_Duplicates(co);
                myDB.deletePOSTillMaster_Duplicates();

                myDB.deletePOSTillHistory_Duplicates();

                // App parameters 9 and 210 are stamped with the run's start time in DTO format.
                // They are reached only if no exception escaped the steps above, so a run that
                // aborts leaves the previous stamps in place.
                myDB.updateAppParam("SYS", "SYS", 9, GENESIS.DTO().format(theDate));
                myDB.updateAppParam("SYS", "SYS", 210, GENESIS.DTO().format(theDate));

                //LOAD SETTINGS
                GENESIS.connection.getSysCommonParameters(myDB);
            }

        }
        catch (Exception e){
            // Catches whatever escaped a step; the exception is only logged, and nothing is
            // reported back to the caller.
            Log.e(TAG, "Error in syncAll", e);

        }
        finally {
            // Dropping the shared request state means a later run starts clean; a later run
            // without a fresh MainPost would fail at its first request.
            params = null;
            FullURL = null;
            MainPost = null;
        }
    }


    ///======================================================== STOCK CONTRACT PROMOTION
    private void syncStockPromotions(
            String co,
            String branch,
            String COMODULE,
            String todayISO,
            StringBuilder logCategory,
            StringBuilder logBody
    ) {
        // Two independent paged passes, headers then details, each with its own counters and stop
        // flag. Any exception in either pass jumps to the catch at the end, so a header failure
        // also skips the details.
        try {
            // page and totalPages both start at 1, so the do-while always sends one request before
            // the server's real page count is known.
            int page = 1;
            int totalPages = 1;
            int totalRows = 0;
            // Set when the response is null, CODE is not "0", or RESULT is not an array. It ends
            // the loop and keeps the rows already committed.
            boolean sync_error;

            sync_error = false;

            // Loops until the page after the server's last page is reached or an error occurs.
            // With TOTAL_PAGES 3 it requests pages 1, 2 and 3, then page becomes 4 and the loop
            // stops.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKCPRHDR"
                );
                // A new map per page; see the params field for why it is not reused.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                // Limits the contract promotion headers to active ones.
                params.put("only_active", "Y");
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                // Global parameters are added last, after the paging keys, and the returned map
                // replaces params.
                params = GENESIS.connection.AddGlobalParams(params, false);

                // Posts MainPost as the body. A null result, such as a failed call, is treated as
                // an error and ends the loop.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // CODE "0" means success. The comparison ignores case, and a missing CODE
                    // takes the else branch and logs MESSAGE.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A successful reply whose RESULT is not an array, for example missing or
                        // an object, ends the loop silently, with nothing added to the logs.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals are overwritten by every page, so the summary line shows the
                            // last page's RESULT_TOTAL, not a sum of the rows written.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // The next page is derived from the page the server says it returned,
                            // not from the local counter, so the loop follows the server's
                            // numbering.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            STKDB.beginBatch();
                            // The commit runs only after every row of the page is written.
                            // endBatch in the finally block runs even when a row throws, and that
                            // exception then leaves through the method's catch.
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    // Gson's getAsJsonObject throws for an element that is not an
                                    // object, which ends the method through the outer catch rather
                                    // than skipping just that row.
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    if (json_row != null) {
                                        STKCPRHDR stkCPRHDR = JSONObjectConvert.JSON2STKCPRHDR(json_row);
                                        // Rows without a contract number are skipped silently.
                                        if (!stkCPRHDR.CPRNO.isEmpty()) {
                                            // Company and branch are filled together only when CO
                                            // is blank. A row that has a company keeps its own
                                            // branch, even a blank one.
                                            if (stkCPRHDR.CO.isEmpty()) {
                                                stkCPRHDR.CO = co;
                                                stkCPRHDR.Branch = branch;
                                            }
                                            STKDB.updateSTKCPRHDR(stkCPRHDR);
                                        }
                                    }
                                }
                                STKDB.commitBatch();
                            } finally {
                                STKDB.endBatch();
                            }

                            // Example: the server returns PAGE 2 of TOTAL_PAGES 2, so page becomes
                            // 3, the condition 3 <= 2 fails, and the loop ends.
                            page = currentPage + 1; // always increment after success
                        } else {
                            sync_error = true;
                        }
                    } else {
                        // The bracketed endpoint name tells the user which request the server
                        // message belongs to.
                        logBody.append("[STKCPRHDR]")
                                .append(ObjectJsonUtils.JSON_String(json, "MESSAGE"))
                                .append("<br/>");
                        // A rejected page stops the pass. Pages committed before it stay in the
                        // local store.
                        sync_error = true;
                    }
                } else {
                    // A null response stops the pass without any log entry.
                    sync_error = true;
                }

            } while (page <= totalPages && !sync_error);

            // Summary log after complete
            if (totalRows > 0) {
                // Written only when the server reported at least one row; an empty or failed first
                // page adds nothing.
                logCategory.append("Contract Promotion Headers <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }


            // Counters are reset so the detail pass starts at page 1, independent of how the
            // header pass ended.
            page = 1;
            totalPages = 1;
            totalRows = 0;
            // Reset so that a header failure does not stop the detail pass before its first
            // request.
            sync_error = false;

            // Same loop shape as the header pass, against the contract detail endpoint.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKCPRDET"
                );
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                params.put("only_active", "Y");
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // Each detail page reuses the same MainPost body; only the query string changes
                // between pages.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        // A non-array RESULT stops the detail pass without logging.
                        if (json.get("RESULT") instanceof JsonArray) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // Here page takes the server's page number directly and is incremented
                            // after the writes, which gives the same next page as currentPage + 1
                            // in the header pass.
                            page = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            STKDB.beginBatch();
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    // As in the header pass, a non-object element throws and ends
                                    // the whole method.
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    if (json_row != null) {
                                        STKCprDet txanDet = JSONObjectConvert.JSON2STKCPRDET(json_row);
                                        // Details are keyed by contract number, and rows without
                                        // one are skipped.
                                        if (!txanDet.CPRNO.isEmpty()) {
                                            // Only rows missing their company get the session
                                            // company and branch.
                                            if (txanDet.CO.isEmpty()) {
                                                txanDet.CO = co;
                                                txanDet.Branch = branch;
                                            }
                                            //LOCAL SAVE
                                            STKDB.updatePROMO_CONTRACT_PRICE(txanDet);
                                        }
                                    }
                                }
                                // One commit per page, so a failure on page 3 keeps pages 1 and 2.
                                STKDB.commitBatch();
                            } finally {
                                STKDB.endBatch();
                            }

                            // Moves to the page after the one the server returned.
                            page = page + 1; // always increment after success
                        } else {
                            sync_error = true;
                        }
                    } else {
                        // Logged with the detail endpoint's tag, separate from header messages.
                        logBody.append("[STKCPRDET]")
                                .append(ObjectJsonUtils.JSON_String(json, "MESSAGE"))
                                .append("<br/>");
                        // Stops the detail pass; the header summary has already been written.
                        sync_error = true;
                    }
                } else {
                    // A null detail response ends the pass silently.
                    sync_error = true;
                }
            } while (page <= totalPages && !sync_error);

            // Summary log after complete
            if (totalRows > 0) {
                // Reports the last page's RESULT_TOTAL for details, even if the pass stopped
                // early.
                logCategory.append("Contract Promotion Details <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }

        } catch(Exception e){
            // A thrown exception from either pass is only logged, and the logs get no summary for
            // a pass that threw.
            Log.e(TAG, "Error in syncStockPromotions", e);

        }
    }

    /// ======================================================== STOCK VARIANT PROMOTION
    private void syncVariantPromotions(
            String co,
            String branch,
            String COMODULE,
            String todayISO,
            StringBuilder logCategory,
            StringBuilder logBody
    ) {

        // Header pass then detail pass for variant promotions, in the same shape as the contract
        // promotions. An exception anywhere skips the rest of the method.
        try {
            int page = 1;
            int totalPages = 1;
            int totalRows = 0;
            // One flag per pass, reset before the detail pass starts.
            boolean sync_error = false;

            // Runs until the page after the server's last page is reached, or until a null
            // response, a non-zero CODE or a non-array RESULT.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKVARPROMHDR"
                );
                // A fresh multimap stops this page's "page" value from stacking on top of the
                // previous one.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                // Limits the variant promotion headers to active ones.
                params.put("only_active", "Y");
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // The body is the shared MainPost built at the start of syncAll.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // Anything other than CODE "0" logs MESSAGE and ends the pass.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends the pass with nothing logged.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Overwritten on every page, so the header summary uses the last
                            // page's totals.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // The server's own page number decides which page is requested next.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            STKDB.beginBatch();
                            // Commits per page, and endBatch runs even if a row conversion or
                            // write throws.
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    // Conversion failures throw out of the loop, not just past
                                    // this row.
                                    if (json_row != null) {
                                        PROMO_VARIANT_HDR stkCPRHDR = JSONObjectConvert.JSON2PROMO_VARIANT_HDR(json_row);
                                        // Variant promotion numbers must be positive; rows with 0
                                        // or a negative number are not saved.
                                        if (stkCPRHDR.VARIANTPROMO > 0) {
                                            // This table's branch field is BRANCH. It is filled
                                            // only together with a blank company.
                                            if (stkCPRHDR.CO.isEmpty()) {
                                                stkCPRHDR.CO = co;
                                                stkCPRHDR.BRANCH = branch;
                                            }
                                            STKDB.updatePROMO_VARIANT_HDR(stkCPRHDR);
                                        }
                                    }
                                }
                                STKDB.commitBatch();
                            } finally {
                                STKDB.endBatch();
                            }

                            // With TOTAL_PAGES 1, page becomes 2 after the first reply and the
                            // loop ends.
                            page = currentPage + 1; // always increment after success
                        } else {
                            sync_error = true;
                        }
                    } else {
                        // The tag separates header failures from detail failures in the error log.
                        logBody.append("[STKVARPROMHDR]")
                                .append(ObjectJsonUtils.JSON_String(json, "MESSAGE"))
                                .append("<br/>");
                        // A rejected page stops further header requests.
                        sync_error = true;
                    }
                } else {
                    // No log entry is made for a null response.
                    sync_error = true;
                }
            } while (page <= totalPages && !sync_error);

            // Summary log after complete
            if (totalRows > 0) {
                // Appears only when the server reported rows.
                logCategory.append("Variant Promotion Headers <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }

            //... DETAILS
            page = 1;
            totalPages = 1;
            totalRows = 0;
            sync_error = false;
            // Same loop against the variant detail endpoint.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKVARPROMDET"
                );
                // New query map for each detail page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                // Active rows only, as for the headers.
                params.put("only_active", "Y");
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // Uses the same shared MainPost body as the header pass.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs the server message under the detail tag.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends the detail pass silently.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals from the latest page feed the detail summary.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // The server's page number is the base for the next request.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            STKDB.beginBatch();
                            // One commit per detail page.
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    if (json_row != null) {
                                        PROMO_VARIANT_PRICE stkCPRHDR = JSONObjectConvert.JSON2PROMO_VARIANT_PRICE(json_row);
                                        // The same positive-number rule applies to variant prices
                                        // as to headers.
                                        if (stkCPRHDR.VARIANTPROMO > 0) {
                                            // A blank company takes the session company and
                                            // branch.
                                            if (stkCPRHDR.CO.isEmpty()) {
                                                stkCPRHDR.CO = co;
                                                stkCPRHDR.BRANCH = branch;
                                            }
                                            STKDB.updatePROMO_VARIANT_PRICE(stkCPRHDR);
                                        }
                                    }
                                }
                                STKDB.commitBatch();
                            } finally {
                                STKDB.endBatch();
                            }

                            // Moves to the page after the one the server returned.
                            page = currentPage + 1; // always increment after success
                        } else {
                            sync_error = true;
                        }
                    } else {
                        // The detail endpoint's tag precedes the server message.
                        logBody.append("[STKVARPROMDET]")
                                .append(ObjectJsonUtils.JSON_String(json, "MESSAGE"))
                                .append("<br/>");
                        // Stops further detail requests after a rejected page.
                        sync_error = true;
                    }
                } else {
                    // A null detail response ends the pass with nothing logged.
                    sync_error = true;
                }
            } while (page <= totalPages && !sync_error);

            // Summary log after complete
            if (totalRows > 0) {
                // Detail summary, written when the last page reported any rows.
                logCategory.append("Variant Promotion Details <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }

        } catch (Exception e){
            // Logs an exception from either pass. The header summary may already be in logCategory
            // by then.
            Log.e(TAG, "Error in syncVariantPromotions", e);

        }
    }

    ///======================================================== STOCK VIP
    private void syncVipRewards(
            String co,
            String branch,
            String COMODULE,
            String todayISO,
            StringBuilder logCategory,
            StringBuilder logBody
    ) {

        // VIP reward headers then details, each paged in the same way as the promotion steps.
        try {
            int page = 1;
            int totalPages = 1;
            int totalRows = 0;
            // Flag for the header pass; it is reset before the detail pass.
            boolean sync_error = false;

            // Runs until the page after the server's last page is reached, or until any failure.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/POSVIPREWARDHDR"
                );
                // A fresh multimap per page, so paging keys do not accumulate.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                // Only active reward headers are requested.
                params.put("only_active", "Y");
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // Posts the shared MainPost body.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs the message and stops the header pass.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT stops the pass silently.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals are taken from the most recent page.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // The next request follows the server's page number.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            STKDB.beginBatch();
                            // The batch is committed once per page and ended in finally.
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    if (json_row != null) {
                                        // Unlike the promotion steps, reward headers have no key
                                        // check here, so every converted row is written.
                                        POSVIPRewardHdr stkCPRHDR = JSONObjectConvert.JSON2POSVIPRewardHdr(json_row);
                                        // A blank company takes the session company and branch.
                                        if (stkCPRHDR.CO.isEmpty()) {
                                            stkCPRHDR.CO = co;
                                            stkCPRHDR.BRANCH = branch;
                                        }
                                        STKDB.updatePOSVIPRewardHdr(stkCPRHDR);
                                    }
                                }
                                STKDB.commitBatch();
                            } finally {
                                STKDB.endBatch();
                            }

                            // The next page is the server's page plus one.
                            page = currentPage + 1; // always increment after success
                        } else {
                            sync_error = true;
                        }
                    } else {
                        // Header failures are tagged POSVIPREWARDHDR.
                        logBody.append("[POSVIPREWARDHDR]")
                                .append(ObjectJsonUtils.JSON_String(json, "MESSAGE"))
                                .append("<br/>");
                        // Stops the header pass after a rejected page.
                        sync_error = true;
                    }
                } else {
                    // A null response stops the header pass silently.
                    sync_error = true;
                }
            } while (page <= totalPages && !sync_error);

            // Summary log after complete
            if (totalRows > 0) {
                // Written only when rows were reported.
                logCategory.append("VIP Rewards Headers <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }

            //... DETAILS
            page = 1;
            totalPages = 1;
            totalRows = 0;
            sync_error = false;
            // Same loop against the reward detail endpoint.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/POSVIPREWARDDET"
                );
                // New parameter map for each page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                // Active reward details only.
                params.put("only_active", "Y");
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // Body is again the shared MainPost.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs the server message under the detail tag.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends the detail pass.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Summary totals come from the latest detail page.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // The server's page number is the base for the next request.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            STKDB.beginBatch();
                            // Per-page batch for reward details.
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    if (json_row != null) {
                                        // As for headers, every detail row is written, with no key
                                        // filter.
                                        POSVIPRewardDet stkCPRHDR = JSONObjectConvert.JSON2POSVIPRewardDet(json_row);
                                        // Session company and branch fill rows missing a company.
                                        if (stkCPRHDR.CO.isEmpty()) {
                                            stkCPRHDR.CO = co;
                                            stkCPRHDR.BRANCH = branch;
                                        }
                                        STKDB.updatePOSVIPRewardDet(stkCPRHDR);
                                    }
                                }
                                STKDB.commitBatch();
                            } finally {
                                STKDB.endBatch();
                            }

                            // Moves to the page after the one the server returned.
                            page = currentPage + 1; // always increment after success
                        } else {
                            sync_error = true;
                        }
                    } else {
                        // Detail failures are tagged POSVIPREWARDDET.
                        logBody.append("[POSVIPREWARDDET]")
                                .append(ObjectJsonUtils.JSON_String(json, "MESSAGE"))
                                .append("<br/>");
                        // A rejected detail page ends the detail pass.
                        sync_error = true;
                    }
                } else {
                    // A null response ends the detail pass silently.
                    sync_error = true;
                }
            } while (page <= totalPages && !sync_error);

            // Summary log after complete
            if (totalRows > 0) {
                // Detail summary appears only when rows were reported.
                logCategory.append("VIP Rewards Details <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }

        } catch (Exception e){
            // Exceptions from either pass are logged under this method's name.
            Log.e(TAG, "Error in syncVipRewards", e);
        }
    }


    ///======================================================== STOCK COMBO PROMOTION
    private void syncComboPromotions(
            String co,
            String branch,
            String COMODULE,
            String todayISO,
            StringBuilder logCategory,
            StringBuilder logBody
    ) {

        // Combo promotion headers then details. These loops use hasMore flags (true means
        // continue) instead of an error flag, with the same stop conditions as the other promotion
        // steps.
        try {
            int page = 1;
            int totalPages = 1;
            int totalRows = 0;

            // --- COMBO HEADERS SYNC ---
            boolean hasMore = true;
            // Repeats while pages remain and no failure has cleared hasMore.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKCOMBOHDR"
                );
                // A new query map for each header page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                // Only active combo headers are requested.
                params.put("only_active", "Y");
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // The header request posts the shared MainPost.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // Anything other than CODE "0" goes to the message branch below.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends the pass without logging.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals are refreshed from every page.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // The server's page number drives the next request.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");


                            //SAVE TO LOCAL DB
                            STKDB.beginBatch();
                            // Rows of one page are committed together; endBatch always runs.
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    if (json_row != null) {
                                        PROMO_COMBO_HDR stkCPRHDR = JSONObjectConvert.JSON2PROMO_COMBO_HDR(json_row);
                                        // Headers without a combo number are skipped.
                                        if (!stkCPRHDR.COMBONO.isEmpty()) {
                                            // A blank company takes the session company and
                                            // branch.
                                            if (stkCPRHDR.CO.isEmpty()) {
                                                stkCPRHDR.CO = co;
                                                stkCPRHDR.BRANCH = branch;
                                            }
                                            STKDB.updatePROMO_COMBO_HDR(stkCPRHDR);
                                        }
                                    }
                                }
                                STKDB.commitBatch();
                            } finally {
                                STKDB.endBatch();
                            }

                            // With TOTAL_PAGES 2, page goes 1 → 2 → 3 and the loop ends after two
                            // requests.
                            page = currentPage + 1; // always increment after success
                        } else {
                            hasMore = false;
                        }
                    } else {
                        // The server message is logged with the header endpoint tag.
                        logBody.append("[STKCOMBOHDR]")
                                .append(ObjectJsonUtils.JSON_String(json, "MESSAGE"))
                                .append("<br/>");

                        // Ends the header pass after a rejected page.
                        hasMore = false;
                    }
                } else {
                    // A null response ends the header pass silently.
                    hasMore = false;
                }
            } while (page <= totalPages && hasMore);

            // Summary log after complete
            if (totalRows > 0) {
                // The header summary is written when rows were reported.
                logCategory.append("Combo Promotion Headers <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }

            // --- COMBO DETAILS SYNC ---
            page = 1;
            totalPages = 1;
            totalRows = 0;
            boolean hasMore2 = true;
            // Detail loop against the combo detail endpoint.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKCOMBODET"
                );
                // Fresh parameters for each detail page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                // Active combo details only.
                params.put("only_active", "Y");
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // The detail request also posts the shared MainPost.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs the message and ends the detail pass.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends the detail pass.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Detail totals come from the latest page.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // The server's page number is the base for the next request.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            STKDB.beginBatch();
                            // Per-page batch for combo prices.
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    if (json_row != null) {
                                        PROMO_COMBO_PRICE stkCPRDET = JSONObjectConvert.JSON2PROMO_COMBO_PRICE(json_row);
                                        // Detail rows need a combo number to be saved.
                                        if (!stkCPRDET.COMBONO.isEmpty()) {
                                            // Company and branch are filled only when the company
                                            // is blank.
                                            if (stkCPRDET.CO.isEmpty()) {
                                                stkCPRDET.CO = co;
                                                stkCPRDET.BRANCH = branch;
                                            }
                                            STKDB.updatePROMO_COMBO_PRICE(stkCPRDET);
                                        }
                                    }
                                }
                                STKDB.commitBatch();
                            } finally {
                                STKDB.endBatch();
                            }

                            // Moves to the page after the server's page.
                            page = currentPage + 1; // always increment after success
                        } else {
                            hasMore2 = false;
                        }
                    } else {
                        // Detail failures are tagged STKCOMBODET.
                        logBody.append("[STKCOMBODET]")
                                .append(ObjectJsonUtils.JSON_String(json, "MESSAGE"))
                                .append("<br/>");

                        // A rejected detail page ends the detail pass.
                        hasMore2 = false;
                    }
                } else {
                    // A null response ends the detail pass silently.
                    hasMore2 = false;
                }
            } while (page <= totalPages && hasMore2);

            // Summary log after complete
            if (totalRows > 0) {
                // The detail summary is written when rows were reported.
                logCategory.append("Combo Promotion Details <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }

        } catch (Exception e){
            // Any exception in either combo pass is logged here.
            Log.e(TAG, "Error in syncComboPromotions", e);
        }
    }



    //========================================================================================
    // PRIVATE SYNC PROCESSES
    //========================================================================================

    //======================================== COMPANY & BRANCH
    private void syncCompanyAndBranch(
            String co,
            String branch,
            StringBuilder logCategory,
            StringBuilder logBody
    ) {

        // Three unpaged requests in sequence: company, branches and shared branches. One exception
        // skips the rest, so a company failure also skips the branch data.
        try {
            //COMPANY
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-GET/COMPANY"
            );
            // Here global parameters are added before co_code; the code puts co_code into the map
            // that AddGlobalParams returns.
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co_code", co);

            // Unlike most steps, a company request with a non-zero CODE is skipped silently, with
            // no message in logBody.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
            if(json != null && ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {

                JsonElement KeyRes = json.get("RESULT");
                // Only an array RESULT is processed; any other shape leaves the company table
                // untouched.
                if ((KeyRes instanceof JsonArray)) {
                    JsonArray jarry = json.getAsJsonArray("RESULT");
                    //SAVE TO LOCAL DB
                    for (int i = 0; i < jarry.size(); i++) {

                        // A non-object element throws and skips the branch and shared-branch
                        // requests as well.
                        JsonObject json_row = jarry.get(i).getAsJsonObject();
                        if (json_row != null) {

                            SysCompany sysCO = JSONObjectConvert.JSON2COMPANY(json_row);
                            // Companies without a code are neither logged nor saved.
                            if(!sysCO.CO.isEmpty()){
                                // Each imported company adds its own HTML line with name and code
                                // to the category log.
                                logCategory.append("Company <strong>");
                                logCategory.append(sysCO.CONAME);
                                logCategory.append("(");
                                logCategory.append(sysCO.CO);
                                logCategory.append(")");
                                logCategory.append("</strong> Imported!<br/>");

                                //LOCAL SAVE
                                myDB.updateSysCompany(sysCO);
                            }
                        }
                    }
                }
            }


            //BRANCHES
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-GET/BRANCHES"
            );
            // Branches are requested for the session company and branch codes.
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co_code", co);
            params.put("branch_code", branch);

            // A separate variable holds this reply so the company reply above is not reused.
            JsonObject result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
            if(result != null) {
                // On failure, the server message goes to logBody without a tag.
                if (ObjectJsonUtils.JSON_String(result, "CODE").equalsIgnoreCase("0")) {

                    JsonElement KeyRes = result.get("RESULT");
                    // A non-array RESULT leaves the branch table untouched.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = result.getAsJsonArray("RESULT");
                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {

                            // Conversion errors here skip the shared-branch request that follows.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                SysBranch sysBR = JSONObjectConvert.JSON2BRANCH(json_row);
                                // Branch rows are kept only when they carry a company code.
                                if(!sysBR.CO.isEmpty()){
                                    // Each saved branch adds a line showing its name and
                                    // company/branch codes.
                                    logCategory.append("Branch <strong>");
                                    logCategory.append(sysBR.BRName);
                                    logCategory.append("(");
                                    logCategory.append(sysBR.CO);
                                    logCategory.append("/");
                                    logCategory.append(sysBR.Branch);
                                    logCategory.append(")");
                                    logCategory.append("</strong> Imported!<br/>");

                                    //LOCAL SAVE
                                    myDB.updateSysBranch(sysBR);
                                }
                            }
                        }
                    }
                } else {
                    // The message is logged without an endpoint tag, so it is told apart only by
                    // its position in the log.
                    logBody.append(ObjectJsonUtils.JSON_String(result, "MESSAGE")).append("<br/>");
                }
            }



            //SHARED BRANCHES
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-GET/SHAREDBRANCH"
            );
            // Shared-branch rows are requested with the keys "co" and "branch", not co_code and
            // branch_code.
            params = ArrayListMultimap.create();
            params.put("co", co);
            params.put("branch", branch);
            params = GENESIS.connection.AddGlobalParams(params, false);

            // A third reply variable, keeping this request separate from the branch reply.
            JsonObject result1 = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
            if(result1 != null) {
                // A non-zero CODE logs the message and ends this step.
                if (ObjectJsonUtils.JSON_String(result1, "CODE").equalsIgnoreCase("0")) {

                    JsonElement KeyRes = result1.get("RESULT");
                    // Only an array RESULT is written.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = result1.getAsJsonArray("RESULT");
                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {

                            // A non-object element throws to the catch, and the error is only
                            // written to the device log.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                SYSBRSHARE sysBR = JSONObjectConvert.JSON2SYSBRSHARE(json_row);
                                // Shared-branch rows without a company are skipped.
                                if(!sysBR.CO.isEmpty()){
                                    // Each saved row adds a line to the category log, prefixed
                                    // with the word "Branch".
                                    logCategory.append("Branch <strong>");
                                    logCategory.append(sysBR.BRANCH);
                                    logCategory.append("(");
                                    logCategory.append(sysBR.CO);
                                    logCategory.append("/");
                                    logCategory.append(sysBR.BRANCH);
                                    logCategory.append(")");
                                    logCategory.append("</strong> Imported!<br/>");

                                    //LOCAL SAVE
                                    myDB.updateSysBrShare(sysBR);
                                }
                            }
                        }
                    }

                } else {
                    // The server message for a failed shared-branch request is appended to
                    // logBody.
                    logBody.append(ObjectJsonUtils.JSON_String(result1, "MESSAGE")).append("<br/>");
                }
            }

        } catch (Exception e){
            // Catches any failure in the three requests; the logs show nothing for this error.
            Log.e(TAG, "Error in syncCompanyAndBranch", e);
        }
    }

    //======================================== USERS
    private void syncUsers(
            String co,
            String branch,
            StringBuilder logCategory,
            StringBuilder logBody
    ) {

        // Two unpaged requests: users, then user groups. The user rows are written inside a hub
        // batch, while the groups are written row by row.
        try {
            //USERS
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-AUTH/SYSUSERS"
            );
            // Global parameters are added before the filter keys; an empty keyword is sent with
            // the request.
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", co);
            params.put("branch", branch);
            params.put("keyword", "");

            // A null reply skips straight to the group request.
            JsonObject result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
            if(result != null) {
                // On failure the server message is appended without a trailing break.
                if (ObjectJsonUtils.JSON_String(result, "CODE").equalsIgnoreCase("0")) {

                    JsonElement KeyRes = result.get("RESULT");
                    // A non-array RESULT writes no users but still lets the group request run.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = result.getAsJsonArray("RESULT");
                        //SAVE TO LOCAL DB
                        myDB.beginBatch();
                        // The batch is ended in finally; the commit happens only after every user
                        // row has been written.
                        try {
                            for (int i = 0; i < jarry.size(); i++) {

                                // A non-object element throws out of the batch and skips the group
                                // request.
                                JsonObject json_row = jarry.get(i).getAsJsonObject();
                                if (json_row != null) {

                                    SysUser user = JSONObjectConvert.JSON2USER(json_row);
                                    // Users without a user code are skipped.
                                    if (!user.USERCODE.isEmpty()) {
                                        // A user with no default company gets the session company
                                        // and branch as defaults; a user with a company keeps its
                                        // own branch.
                                        if (user.DEFCO.isEmpty()) {
                                            user.DEFCO = co;
                                            user.DEFBRANCH = branch;
                                        }

                                        // Every saved user adds a line with name and code to the
                                        // category log.
                                        logCategory.append("User <strong>");
                                        logCategory.append(user.USERNAME);
                                        logCategory.append("(");
                                        logCategory.append(user.USERCODE);
                                        logCategory.append(")");
                                        logCategory.append("</strong> Imported!<br/>");

                                        //LOCAL SAVE
                                        myDB.updateSysUser(user);
                                    }
                                }
                                // Every 50 rows the batch yields, at i = 50, 100 and so on, never
                                // at 0. A 120-row reply yields twice.
                                if (i > 0 && i % 50 == 0) {
                                    myDB.yieldBatch();
                                }
                            }
                            // Commits the whole user list at once, after the loop.
                            myDB.commitBatch();
                        } finally {
                            myDB.endBatch();
                        }
                    }

                } else {
                    // The user request's server message goes to logBody.
                    logBody.append(ObjectJsonUtils.JSON_String(result, "MESSAGE"));
                }
            }


            //USERS GROUP
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-AUTH/SYSUSERGROUP"
            );
            // Groups are requested per company only; no branch key is sent.
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", co);
            params.put("keyword", "");

            // The group reply is kept in its own variable.
            JsonObject result1 = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
            if(result1 != null) {
                // A non-zero CODE logs the message with a break.
                if (ObjectJsonUtils.JSON_String(result1, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = result1.get("RESULT");
                    // A non-array RESULT leaves groups untouched.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = result1.getAsJsonArray("RESULT");
                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {

                            // A non-object element throws to the catch and is only written to the
                            // device log.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                SysUserGroup group = JSONObjectConvert.JSON2USERGROUP(json_row);
                                // Groups without a group code are skipped.
                                if(!group.USERGROUP.isEmpty()){
                                    // The company is always set to the session company, replacing
                                    // whatever the server returned.
                                    group.CO = co;
                                    // Each saved group adds its description and code to the
                                    // category log.
                                    logCategory.append("Usergroup <strong>");
                                    logCategory.append(group.GROUPDESC);
                                    logCategory.append("(");
                                    logCategory.append(group.USERGROUP);
                                    logCategory.append(")");
                                    logCategory.append("</strong> Imported!<br/>");

                                    //LOCAL SAVE
                                    myDB.updateSysUserGroup(group);
                                }
                            }
                        }
                    }

                } else {
                    // A failed group request logs its message with a break.
                    logBody.append(ObjectJsonUtils.JSON_String(result1, "MESSAGE")).append("<br/>");
                }
            }

        } catch (Exception e){
            // Any failure in the user or group requests is logged here, and whatever was committed
            // before it stays.
            Log.e(TAG, "Error in syncUsers", e);
        }
    }


    //======================================== PARAMETERS & ACCESS
    private void syncParametersAndAccess(
            String co,
            String branch,
            String moduleCode,
            StringBuilder logCategory,
            StringBuilder logBody
    ) {

        // Reads back the local tables that syncUsers just filled, so this step depends on running
        // after it in syncAll.
        try {
            // System parameters first. This call catches its own errors, so a failure there does
            // not stop the access syncs below.
            syncSysParameters(co, branch, logCategory, logBody);

            // Every local user is included, whichever company the user belongs to.
            List<SysUser> users = myDB.getSysUsers();
            JSONArray userCodes = new JSONArray();
            for (SysUser user : users) {
                userCodes.put(user.USERCODE);
            }
            // With no users, the user access and user parameter requests are not sent at all.
            if (userCodes.length() > 0) {
                syncUserAccess(co, branch, userCodes, logCategory, logBody);
                syncUserParameters(co, branch, userCodes, logCategory, logBody);
            }


            // Only active groups of the session company are sent for group access and parameters.
            List<SysUserGroup> sysUserGroup = myDB.getSysUserGroups_Active(co);
            JSONArray groupCodes = new JSONArray();
            for (SysUserGroup grp : sysUserGroup) {
                groupCodes.put(grp.USERGROUP);
            }
            // No active groups means no group requests.
            if (groupCodes.length() > 0) {
                syncUserGroupAccess(co, branch, groupCodes, logCategory, logBody);
                syncUserGroupParameters(co, branch, groupCodes, logCategory, logBody);
            }

            // The APP access template is read from the SYS/SYS/SYS scope and passed to
            // GenerateDefaultAccess for every active group.
            List<SysAccess> sysAccess = myDB.getSysUserGroupAccesses("SYS","SYS",  "SYS", "APP");
            // Runs even when the group requests above failed, using whatever access rows are now
            // stored.
            for (SysUserGroup grp : sysUserGroup) {
                Utils.GenerateDefaultAccess(myDB, co, branch, grp.USERGROUP, sysAccess);
            }

        } catch (Exception e){
            // An exception in reading users, groups or the template ends the step, and it is only
            // logged.
            Log.e(TAG, "Error in syncParametersAndAccess", e);
        }
    }


    /**
     * Fetches all system parameters in one unpaged request. APP-module rows go to the
     * app-parameter table and all other rows go to the system-parameter table. It builds its own
     * URL, parameters and body rather than using the shared fields.
     */
    private void syncSysParameters(
            String co,
            String branch,
            StringBuilder summary,
            StringBuilder errors
    ) {

        try {
            String url = Utils.CombineURL(
                    API_URL,
                    "LOCAL-GET/SYS-PARAMETERS"
            );
            // A local map that shadows the params field, so this request leaves the shared state
            // alone.
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            // endpoint-mem-reset=Y is sent only on this request.
            params.put("endpoint-mem-reset", "Y");
            params.put("co_code", co);
            params.put("branch_code", branch);

            // A freshly built body, independent of the MainPost set up in syncAll.
            JSONObject mainPost = GENESIS.connection.getMainPostObject();

            // A null reply ends the step silently.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(url, params, mainPost.toString());
            if(json != null) {
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement result = json.get("RESULT");
                    // A non-array RESULT writes nothing and adds no summary.
                    if (result instanceof JsonArray) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        for (int i = 0; i < jarry.size(); i++) {
                            // A non-object element throws, and the catch appends the exception's
                            // message to errors.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                String modCode = ObjectJsonUtils.JSON_String(json_row, "MODCODE");
                                int paramNo = ObjectJsonUtils.JSON_Int(json_row, "PARAMNO");
                                String paramValue = ObjectJsonUtils.JSON_String(json_row, "PARAMVALUE");
                                String paramName = ObjectJsonUtils.JSON_String(json_row, "PARAMNAME");


                                // APP rows never create new rows: they only update an app
                                // parameter that already exists locally.
                                if (modCode.equalsIgnoreCase("APP")) {
                                    // Parameter numbers listed in GENESIS.bad_app_param are
                                    // ignored completely.
                                    boolean bad_param = Arrays.stream(GENESIS.bad_app_param).anyMatch(x -> x == paramNo);
                                    if (!bad_param) {
                                        AppParam existing = myDB.getAppParam("SYS", "SYS", paramNo);
                                        // An app parameter is updated only when it already exists
                                        // and its IsSystem flag is not "Y" (any case). Missing or
                                        // system-flagged rows keep their local value.
                                        if (existing != null && !existing.IsSystem.equalsIgnoreCase("Y")) {
                                            myDB.updateAppParam("SYS", "SYS", paramNo, paramValue);
                                        }
                                    }
                                } else {
                                    // Non-APP rows keep the company and branch the server sends;
                                    // no session fallback is applied here.
                                    SysParameter param = new SysParameter();
                                    param.CO = ObjectJsonUtils.JSON_String(json_row, "CO");
                                    param.Branch = ObjectJsonUtils.JSON_String(json_row, "BRANCH");
                                    param.MODCODE = modCode;
                                    param.paramNO = paramNo;
                                    param.paramValue = paramValue;
                                    param.paramName = paramName;

                                    // Rows with parameter number 0 or less are discarded.
                                    if (param.paramNO > 0) {
                                        myDB.updateSysParameter(param);
                                    }
                                }
                            }
                        }

                        // The count is the array size, so rows skipped by the checks above are
                        // still counted as imported.
                        summary.append("System Parameters <strong>")
                                .append(jarry.size())
                                .append("</strong> Imported!<br/>");
                    }
                } else {
                    // A non-zero CODE adds the server message to errors.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                }
            }
        } catch (Exception ex) {
            // Unlike most steps, this one reports an exception's message to the user-facing error
            // log instead of the device log.
            errors.append(ex.getMessage()).append("<br/>");
        }
    }


    /**
     * Pages through access rights for the given user codes and writes them as per-user access. The
     * try is inside the loop, so an exception on one page records its message and stops further
     * pages.
     */
    private void syncUserAccess(
            String co,
            String branch,
            JSONArray userCodes,
            StringBuilder summary,
            StringBuilder errors
    ) {
        int page = 1;
        int totalPages = 1;
        int totalRows = 0;
        // Set by a null reply, a non-zero CODE, a non-array RESULT or an exception.
        boolean sync_error = false;

        // Runs until the page after the server's last page is reached, or until any error.
        do {
            try {
                String url = Utils.CombineURL(
                        API_URL,
                        "LOCAL-GET/USER-ACCESS"
                );
                // A local map per page; the shared params field is not touched.
                ListMultimap<String, String> params = ArrayListMultimap.create();
                params.put("co_code", co);
                params.put("branch_code", branch);
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                // Global parameters are added after the paging keys.
                params = GENESIS.connection.AddGlobalParams(params, false);

                // A fresh body per page, so the usercodes key is added exactly once to each
                // request.
                JSONObject mainPost = GENESIS.connection.getMainPostObject();
                // The whole user code list goes into the body on every page; paging applies to the
                // returned rows, not to the users sent.
                mainPost.put("usercodes", userCodes);

                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(url, params, mainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs the message and stops paging.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT stops paging without a message.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals from the latest page drive the loop and the summary.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            myDB.beginBatch();
                            // Per-page batch on the hub store; endBatch always runs.
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    if (json_row != null) {
                                        // Access rows always get the session company and branch,
                                        // whatever the server sends.
                                        SysAccess access = new SysAccess();
                                        access.CO = co;
                                        access.Branch = branch;
                                        access.MODCODE = ObjectJsonUtils.JSON_String(json_row, "MODCODE");
                                        access.USERCODE = ObjectJsonUtils.JSON_String(json_row, "USERCODE");
                                        // The group is left blank to mark a per-user access row.
                                        access.USERGROUP = "";
                                        access.AccessNO = ObjectJsonUtils.JSON_Int(json_row, "ACCESSNO");
                                        access.AccessValue = ObjectJsonUtils.JSON_String(json_row, "OPTIONS");

                                        // An empty OPTIONS value is stored as "N".
                                        if (access.AccessValue.isEmpty()) {
                                            access.AccessValue = "N";
                                        }
                                        // Rows with access number 0 or less are not saved.
                                        if (access.AccessNO > 0) {
                                            //LOCAL SAVE
                                            myDB.updateSysUserAccess(access, true);
                                        }
                                    }
                                    // Yields every 50 rows, at indices 50, 100, 150 and so on.
                                    if (i > 0 && i % 50 == 0) {
                                        myDB.yieldBatch();
                                    }
                                }
                                myDB.commitBatch();
                            } finally {
                                myDB.endBatch();
                            }

                            // Continues with the page after the one the server returned.
                            page = currentPage + 1; // always increment after success
                        } else {
                            sync_error = true;
                        }
                    } else {
                        // The server message goes to errors, untagged.
                        errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        sync_error = true;
                    }
                } else {
                    sync_error = true;
                }

            } catch(Exception inner){
                // An exception's message is added to errors, and paging stops.
                errors.append(inner.getMessage()).append("<br/>");
                sync_error = true;
            }
        } while (page <= totalPages && !sync_error);

        // Summary for the last page's RESULT_TOTAL, written only when it is positive.
        if (totalRows > 0) {
            summary.append("User Access <strong>")
                    .append(totalRows)
                    .append("</strong> Imported!<br/>");
        }
    }

    /**
     * Same paging and error rules as syncUserAccess, but for per-user parameter values.
     */
    private void syncUserParameters(
            String co,
            String branch,
            JSONArray userCodes,
            StringBuilder summary,
            StringBuilder errors
    ) {
        boolean sync_error = false;
        int page = 1;
        int totalPages = 1;
        // Holds the server's reported total, used only for the summary.
        int totalRows = 0;

        // Loops until the page after the server's last page is reached, or until a failure.
        do {
            try {
                String url = Utils.CombineURL(API_URL, "LOCAL-GET/USER-PARAMETERS");
                // A local parameter map per page.
                ListMultimap<String, String> params = ArrayListMultimap.create();
                params.put("co_code", co);
                params.put("branch_code", branch);
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // A fresh body per page, carrying the list of user codes.
                JSONObject mainPost = GENESIS.connection.getMainPostObject();
                mainPost.put("usercodes", userCodes);

                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(url,params, mainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs the message and ends paging.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends paging silently.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals are refreshed from each page.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            myDB.beginBatch();
                            // Parameter rows of a page are committed together.
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    if (json_row != null) {
                                        // Company and branch always come from the session; the
                                        // group stays blank because these are per-user values.
                                        SysParameter param = new SysParameter();
                                        param.CO = co;
                                        param.Branch = branch;
                                        param.MODCODE = ObjectJsonUtils.JSON_String(json_row, "MODCODE");
                                        param.USERCODE = ObjectJsonUtils.JSON_String(json_row, "USERCODE");
                                        param.USERGROUP = "";
                                        param.paramNO = ObjectJsonUtils.JSON_Int(json_row, "PARAMNO");
                                        param.paramValue = ObjectJsonUtils.JSON_String(json_row, "PARAMVALUE");

                                        // Parameter number 0 or below is ignored.
                                        if (param.paramNO > 0) {
                                            //LOCAL SAVE
                                            myDB.updateSysUserParam(param, true);
                                        }
                                    }
                                    // Yields at every 50th row after the first.
                                    if (i > 0 && i % 50 == 0) {
                                        myDB.yieldBatch();
                                    }
                                }
                                myDB.commitBatch();
                            } finally {
                                myDB.endBatch();
                            }
                            // Next page is the server's page plus one.
                            page = currentPage + 1; // always increment after success
                        } else {
                            sync_error = true;
                        }
                    } else {
                        // A rejected page's message goes to errors.
                        errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        sync_error = true;
                    }
                } else {
                    sync_error = true;
                }
            } catch(Exception inner){
                // An exception ends paging, and its message is recorded in errors.
                errors.append(inner.getMessage()).append("<br/>");
                sync_error = true;
            }
        } while (page <= totalPages && !sync_error);

        if (totalRows > 0) {
            // Reported only when the server gave a positive total.
            summary.append("User Parameters <strong>").append(totalRows).append("</strong> Imported!<br/>");
        }
    }


    /**
     * Pages through access rights for the given group codes and writes them as group access, with
     * the same stop rules as the per-user version.
     */
    private void syncUserGroupAccess(
            String co,
            String branch,
            JSONArray groupcodes,
            StringBuilder summary,
            StringBuilder errors
    ) {
        boolean sync_error = false;
        int page = 1;
        int totalPages = 1;
        // Used only for the summary line.
        int totalRows = 0;

        // Continues until the page after the server's last page is reached, or until any failure.
        do {
            try {
                String url = Utils.CombineURL(
                        API_URL,
                        "LOCAL-GET/USERGROUP-ACCESS"
                );
                // A local map per page.
                ListMultimap<String, String> params = ArrayListMultimap.create();
                params.put("co_code", co);
                params.put("branch_code", branch);
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // A fresh body per page, carrying the usergroups array.
                JSONObject mainPost = GENESIS.connection.getMainPostObject();
                mainPost.put("usergroups", groupcodes);

                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(url, params, mainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs the message and ends paging.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends paging silently.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // The latest page supplies both totals.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            myDB.beginBatch();
                            // Group access rows are committed once per page.
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    if (json_row != null) {
                                        // Session company and branch are always used; the user
                                        // code stays blank, marking a group-level row.
                                        SysAccess access = new SysAccess();
                                        access.CO = co;
                                        access.Branch = branch;
                                        access.MODCODE = ObjectJsonUtils.JSON_String(json_row, "MODCODE");
                                        access.USERCODE = "";
                                        access.USERGROUP = ObjectJsonUtils.JSON_String(json_row, "USERGROUP");
                                        // Unlike per-user access, group access also keeps the
                                        // access name sent by the server.
                                        access.AccessName = ObjectJsonUtils.JSON_String(json_row, "ACCESSNAME");
                                        access.AccessNO = ObjectJsonUtils.JSON_Int(json_row, "ACCESSNO");
                                        access.AccessValue = ObjectJsonUtils.JSON_String(json_row, "OPTIONS");
                                        // An empty OPTIONS value becomes "N".
                                        if (access.AccessValue.isEmpty()) {
                                            access.AccessValue = "N";
                                        }

                                        // Only positive access numbers are saved.
                                        if (access.AccessNO > 0) {
                                            //LOCAL SAVE
                                            myDB.updateSysUserGroupAccess(access, true);
                                        }
                                    }
                                    // Yields every 50 rows.
                                    if (i > 0 && i % 50 == 0) {
                                        myDB.yieldBatch();
                                    }
                                }
                                myDB.commitBatch();
                            } finally {
                                myDB.endBatch();
                            }
                            // Requests the page after the one returned.
                            page = currentPage + 1; // always increment after success
                        } else {
                            sync_error = true;
                        }
                    } else {
                        // The server message goes to errors.
                        errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        sync_error = true;
                    }
                } else {
                    sync_error = true;
                }
            } catch (Exception inner) {
                // An exception's message is added to errors, and paging stops.
                errors.append(inner.getMessage()).append("<br/>");
                sync_error = true;
            }
        } while (page <= totalPages && !sync_error);

        if (totalRows > 0) {
            // Summary of the last page's total, when positive.
            summary.append("Usergroup Access <strong>").append(totalRows).append("</strong> Imported!<br/>");
        }
    }

    /**
     * Pages through group-level parameter values and fills each row's name from the local
     * common-parameter table before saving.
     */
    private void syncUserGroupParameters(
            String co,
            String branch,
            JSONArray groupcodes,
            StringBuilder summary,
            StringBuilder errors
    ) {
        boolean sync_error = false;
        int page = 1;
        int totalPages = 1;
        // Holds RESULT_TOTAL for the summary.
        int totalRows = 0;

        // Loops until the page after the server's last page is reached, or until a failure.
        do {
            try {
                String url = Utils.CombineURL(
                        API_URL,
                        "LOCAL-GET/USERGROUP-PARAMETERS"
                );
                // New local map per page.
                ListMultimap<String, String> params = ArrayListMultimap.create();
                params.put("co_code", co);
                params.put("branch_code", branch);
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // A fresh body per page with the group codes.
                JSONObject mainPost = GENESIS.connection.getMainPostObject();
                mainPost.put("usergroups", groupcodes);

                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(url,params, mainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs the message and ends paging.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends paging silently.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals come from the latest page.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            myDB.beginBatch();
                            // Per-page batch for group parameters.
                            try {
                                for (int i = 0; i < jarry.size(); i++) {
                                    JsonObject json_row = jarry.get(i).getAsJsonObject();
                                    if (json_row != null) {
                                        // Company and branch come from the session, the user code
                                        // stays blank, and the name starts empty until the lookup
                                        // below.
                                        SysParameter param = new SysParameter();
                                        param.CO = co;
                                        param.Branch = branch;
                                        param.MODCODE = ObjectJsonUtils.JSON_String(json_row, "MODCODE");
                                        param.USERCODE = "";
                                        param.paramName = "";
                                        param.USERGROUP = ObjectJsonUtils.JSON_String(json_row, "USERGROUP");
                                        param.paramNO = ObjectJsonUtils.JSON_Int(json_row, "PARAMNO");
                                        param.paramValue = ObjectJsonUtils.JSON_String(json_row, "PARAMVALUE");

                                        // Only positive parameter numbers are looked up and saved.
                                        if (param.paramNO > 0) {
                                            // Take the parameter name from the common parameters
                                            try {
                                                // Looks up the name by type "U", the row's module
                                                // and its number.
                                                CommonSysParams common = myDB.getSysCommonParameter("U", param.MODCODE, param.paramNO);
                                                if (common != null) {
                                                    // With no matching common parameter, the name stays
                                                    // empty and the row is still saved.
                                                    param.paramName = common.PARMNAME;
                                                }
                                            } catch (Exception e) {
                                                // A failed lookup is only logged; the save below
                                                // still runs with the name it had.
                                                Log.e("IMPORT", "{COMMON-PARAMETERS}" + e.getMessage());
                                            }

                                            //DB SAVE
                                            myDB.updateSysUserGroupParam(param, true);
                                        }
                                    }
                                    // Yields at indices 50, 100 and so on.
                                    if (i > 0 && i % 50 == 0) {
                                        myDB.yieldBatch();
                                    }
                                }
                                myDB.commitBatch();
                            } finally {
                                myDB.endBatch();
                            }

                            // Next page is the server's page plus one.
                            page = currentPage + 1; // always increment after success
                        } else {
                            sync_error = true;
                        }
                    } else {
                        // A rejected page's message goes to errors.
                        errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        sync_error = true;
                    }
                } else {
                    sync_error = true;
                }
            } catch(Exception inner){
                // Exceptions stop paging and add their message to errors.
                errors.append(inner.getMessage()).append("<br/>");
                sync_error = true;
            }
        } while (page <= totalPages && !sync_error);

        if (totalRows > 0) {
            // Written only for a positive total.
            summary.append("Usergroup Parameters <strong>").append(totalRows).append("</strong> Imported!<br/>");
        }
    }




    //======================================== SYSTEM NUMBERS
    private void syncSystemNumbers(
            String co,
            String branch,
            String MODCODE,
            StringBuilder summary,
            StringBuilder errors
    ) {

        // One unpaged request for document numbering records, written inside a hub batch. Failed
        // local writes are listed one by one in errors.
        try {
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-GET/SYSTEM_NUMBERS"
            );
            // Uses the stkco/stkbranch keys like the stock endpoints, and adds global parameters
            // last.
            params = ArrayListMultimap.create();
            params.put("stkco", co);
            params.put("stkbranch", branch);
            params = GENESIS.connection.AddGlobalParams(params, false);

            // A null reply ends the step with nothing logged.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
            if(json != null) {
                // A non-zero CODE appends the server message to errors, with no trailing break.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = json.get("RESULT");
                    // Only an array RESULT is written, and the summary appears only in that case.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");

                        //SAVE TO LOCAL DB
                        myDB.beginBatch();
                        // Rows are committed together after the loop; endBatch runs even if one
                        // throws.
                        try {
                            for (int i = 0; i < jarry.size(); i++) {
                                JsonObject json_row = jarry.get(i).getAsJsonObject();
                                if (json_row != null) {
                                    SysNumbers sysNo = JSONObjectConvert.JSON2NUMBERS(json_row);
                                    // Rows without a transaction type are skipped.
                                    if (!sysNo.TxTp.isEmpty()) {

                                        // updateNumber returns false for a failed write; that
                                        // row's field code and type are added to errors, and the
                                        // loop goes on.
                                        if (!myDB.updateNumber(sysNo)) {
                                            errors.append("Failed Local Save <strong>");
                                            errors.append(sysNo.FieldCode);
                                            errors.append("(");
                                            errors.append(sysNo.TxTp);
                                            errors.append(")");
                                            errors.append("</strong>!<br/>");
                                        }
                                    }
                                }
                                // Yields every 50 rows, never at the first one.
                                if (i > 0 && i % 50 == 0) {
                                    myDB.yieldBatch();
                                }
                            }
                            myDB.commitBatch();
                        } finally {
                            myDB.endBatch();
                        }

                        // The count is the array size, including skipped and failed rows.
                        summary.append("System Numbers<strong>");
                        summary.append(jarry.size());
                        summary.append("</strong> Imported!<br/>");
                    }
                } else {
                    // The server message goes to errors as is.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE"));
                }
            }

        } catch (Exception e){
            // Exceptions are only logged, and errors gets nothing for them.
            Log.e(TAG, "Error in syncSystemNumbers", e);
        }
    }

    //======================================== DIARY
    private void syncDiary(String co,
                           String branch,
                           String moduleCode,
                           String todayISO,
                           StringBuilder summary,
                           StringBuilder errors) {

        // One unpaged request for diary entries. Each row is saved locally, then added to the
        // device calendar through the context.
        try{
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-GET/SYSDIARY"
            );
            // Global parameters first, then the company and branch keys.
            params = ArrayListMultimap.create();
            params = GENESIS.connection.AddGlobalParams(params, false);
            params.put("co", co);
            params.put("branch", branch);

            // A null reply ends the step silently.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
            if(json != null) {
                // A non-zero CODE adds the server message to errors.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = json.get("RESULT");
                    // A non-array RESULT writes nothing.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        //SAVE TO LOCAL DB
                        myDB.beginBatch();
                        // Rows are committed after the loop, and endBatch always runs.
                        try {
                            for (int i = 0; i < jarry.size(); i++) {

                                // A non-object element throws out of the batch, to the catch at
                                // the end.
                                JsonObject json_row = jarry.get(i).getAsJsonObject();
                                if (json_row != null) {
                                    SYSDIARY diary = JSONObjectConvert.JSON2SYSDIARY(json_row);
                                    // Entries with no company get the session company and branch.
                                    // There is no key check, so every converted row is saved.
                                    if (diary.CO.isEmpty()) {
                                        diary.CO = co;
                                        diary.BRANCH = branch;
                                    }

                                    // Saved before the calendar step, so a calendar failure does
                                    // not lose the entry.
                                    myDB.updateSYSDIARY(diary);

                                    //SYNC TO DEVICE CALENDAR
                                    try {
                                        // Both dates are parsed with the pattern yyyy/MM/dd; a
                                        // parse failure skips only this entry's calendar event.
                                        Date CRDate = Utils.String2Date("yyyy/MM/dd", diary.COMPLETEDATE);
                                        Date DDate = Utils.String2Date("yyyy/MM/dd", diary.DUEDATE);
                                        Utils.addEventToCalendar(context, myDB, CRDate, DDate, diary.TITLE, diary.NOTEPAD, diary.MODCODE);
                                    } catch (Exception ee) {
                                        // Calendar errors are logged per row and do not stop the
                                        // loop.
                                        Log.e("IMPORT", "{EVENTS}" + ee.getMessage());
                                    }
                                }
                                // Yields every 50 rows.
                                if (i > 0 && i % 50 == 0) {
                                    myDB.yieldBatch();
                                }
                            }
                            myDB.commitBatch();
                        } finally {
                            myDB.endBatch();
                        }

                        // Counts every row in the reply, including any whose calendar step failed.
                        summary.append("Diaries <strong>");
                        summary.append(jarry.size());
                        summary.append("</strong> Imported!<br/>");
                    }
                } else {
                    // The server message for a failed request goes to errors.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE"));
                }
            }
        }
        catch (Exception e){
            // Catches failures outside the per-row calendar block.
            Log.e(TAG, "Error in syncDiary", e);
        }
    }


    //======================================== STOCK TRANSACTIONS
    private void syncStockTransactions(String co,
                                  String branch,
                                  String moduleCode,
                                  Date startDate,
                                  StringBuilder summary,
                                  StringBuilder errors) {
        // Pages through stock transactions since the start date, filling a missing debit/credit
        // flag from the transaction type. Optionally it recalculates or creates a stock balance
        // for each row.
        try {
            int page = 1;
            int totalPages = 1;
            int totalRows = 0;
            // Cleared by a non-zero CODE, a null reply or a non-array RESULT.
            boolean hasMore = true;

            // Loops until the page after the server's last page is reached, or until hasMore is
            // false.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKTXAN-SUMMARY"
                );
                // A fresh map per page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                // The start date is sent in the app's date format as fromdate.
                params.put("fromdate", GENESIS.dateFormat().format(startDate));
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A failing CODE is handled first, so the success path below needs no extra
                    // nesting.
                    if (!ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        errors.append("[STKTXAN-SUMMARY]").append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        hasMore = false;
                        // In a do-while, continue jumps to the loop condition, which is false now
                        // that hasMore is false, so the loop ends.
                        continue;
                    }

                    JsonElement KeyRes = json.get("RESULT");
                    if ((KeyRes instanceof JsonArray)) {
                        // Only an array RESULT is processed.
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        // Totals are refreshed from each page.
                        totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                        totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                        // The next page is based on the server's page number.
                        int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                        // Setting 948 equal to "Y" turns on balance recalculation. It is read
                        // again on every page.
                        boolean calc_balance = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y");

                        //SAVE TO LOCAL DB
                        STKDB.beginBatch();
                        // Rows of one page are committed together, and endBatch always runs.
                        try{
                            for (int i = 0; i < jarry.size(); i++) {

                                JsonObject json_row = jarry.get(i).getAsJsonObject();
                                if (json_row != null) {

                                    // LINE is read from the raw row before conversion and decides
                                    // the OldTxan flag.
                                    String LINE = ObjectJsonUtils.JSON_String(json_row, "LINE");
                                    STKTxan txan = JSONObjectConvert.JSON2STOCKTXAN(json_row);
                                    // A transaction needs both a stock code and a warehouse to be
                                    // saved.
                                    if (!txan.STOCKCODE.isEmpty() && !txan.WH.isEmpty()) {
                                        // A blank company takes the session company and branch.
                                        if (txan.CO.isEmpty()) {
                                            txan.CO = co;
                                            txan.BRANCH = branch;
                                        }
                                        // A non-empty LINE marks the row as old ("Y"); an empty
                                        // LINE means "N".
                                        txan.OldTxan = LINE.isEmpty() ? "N" : "Y";

                                        // Fallback DRCR by transaction type
                                        if (txan.DRCR.isEmpty()) {
                                            // For outflow/cash/returns: credit
                                            if (txan.TXTP.equalsIgnoreCase("POSCSH") || txan.TXTP.equalsIgnoreCase("POSASL") || txan.TXTP.equalsIgnoreCase("STKRTD")) {
                                                // When DRCR is blank, types POSCSH, POSASL and
                                                // STKRTD are set to "C".
                                                txan.DRCR = "C";
                                                // For inventory receipt/refund: debit
                                            } else if (txan.TXTP.equalsIgnoreCase("STKGRV") || txan.TXTP.equalsIgnoreCase("POSCSR") || txan.TXTP.equalsIgnoreCase("POSART")) {
                                                // Types STKGRV, POSCSR and POSART are set to "D";
                                                // any other type keeps its blank DRCR.
                                                txan.DRCR = "D";
                                            }
                                        }

                                        //LOCAL SAVE
                                        STKDB.updateSTKTxan(txan);

                                        //CALC BALANCES
                                        if (calc_balance) {
                                            // A balance failure is logged per row and does not
                                            // undo or stop the transaction writes.
                                            try {
                                                // CalcSTKBalances runs for the row's company,
                                                // branch, stock code and warehouse; when it returns
                                                // null, an empty balance row is written for that
                                                // key.
                                                if (STKDB.CalcSTKBalances(txan.CO, txan.BRANCH, txan.STOCKCODE, txan.WH) == null) {
                                                    // The new balance carries only its key fields, with
                                                    // the session company and branch instead of the
                                                    // transaction's own.
                                                    STKBalance newBal = new STKBalance();
                                                    newBal.STOCKCODE = txan.STOCKCODE;
                                                    newBal.CO = co;
                                                    newBal.BRANCH = branch;
                                                    newBal.WH = txan.WH;

                                                    //LOCAL SAVE
                                                    STKDB.updateSTKBalance(newBal);
                                                }
                                            } catch (Exception e) {
                                                // Balance errors are logged under the IMPORT tag.
                                                Log.e("IMPORT", "{STKBALANCE}" + e.getMessage());
                                            }
                                        }
                                    }
                                }
                            }
                            // One commit per page of transactions.
                            STKDB.commitBatch();
                        } finally {
                            STKDB.endBatch();
                        }

                        // Moves to the page after the server's page.
                        page = currentPage + 1; // always increment after success

                    } else {
                        // A non-array RESULT ends paging with no message.
                        hasMore = false;
                    }
                } else {
                    // A null reply ends paging silently.
                    hasMore = false;
                }

            } while (page <= totalPages && hasMore);

            // Summary log after complete
            if (totalRows > 0) {
                // The summary uses the last page's RESULT_TOTAL.
                summary.append("Stock Transactions <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }

        } catch (Exception e){
            // An exception stops the remaining pages and is only logged.
            Log.e(TAG, "Error in syncStockTransactions", e);
        }
    }

    //======================================== STOCK DAILY STATS
    private void syncStockDailyStats(
            String co,
            String branch,
            String moduleCode,
            StringBuilder summary,
            StringBuilder errors) {

        // Pages through daily stock statistics. Rows are written one by one, with no batch around
        // them.
        int page = 1;
        int totalPages = 1;
        int totalRows = 0;
        // Cleared by any failure, which ends the loop.
        boolean hasMore = true;

        try{
            // Loops until the page after the server's last page is reached, or until a failure.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKDAILYSTATS"
                );
                // New parameter map for each page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs a tagged message first.
                    if (!ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        errors.append("[STKDAILYSTATS]").append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        hasMore = false;
                        // continue goes to the while test, and since hasMore is now false the loop
                        // ends.
                        continue;
                    }

                    JsonElement KeyRes = json.get("RESULT");
                    // Only an array RESULT is written.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        // Totals from the latest page.
                        totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                        totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                        // Server page number for the next request.
                        int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {
                            // A non-object element throws to the catch, leaving earlier rows
                            // written.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {
                                STKDailyStats stat = JSONObjectConvert.JSON2DAILYSTATS(json_row);
                                // Stats rows without a stock code are skipped.
                                if (!stat.StockCode.isEmpty()) {
                                    // A blank company takes the session company and branch.
                                    if (stat.CO.isEmpty()) {
                                        stat.CO = co;
                                        stat.Branch = branch;
                                    }

                                    //LOCAL SAVE
                                    STKDB.updateSTKDailyStats(stat, false);
                                }
                            }
                        }

                        // The next page follows the server's numbering.
                        page = currentPage + 1; // always increment after success

                    } else {
                        // A non-array RESULT ends paging.
                        hasMore = false;
                    }
                } else {
                    // A null reply ends paging silently.
                    hasMore = false;
                }

            } while (page <= totalPages && hasMore);

            // Summary log after complete
            if (totalRows > 0) {
                // Reported when the server gave a positive total.
                summary.append("Stock STKDAILYSTATS <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }
        } catch (Exception e){
            // Exceptions are logged, and pages written before them remain.
            Log.e(TAG, "Error in syncStockDailyStats", e);
        }
    }

    //======================================== STOCK MASTERS
    private void syncStockMaster(String co,
                                 String branch,
                                 String moduleCode,
                                 boolean showParents,
                                 StringBuilder errors) {

        // Pages through full stock masters. Rows are written one by one with no batch, and no
        // summary line is produced.
        try {
            int page = 1;
            int totalPages = 1;
            // Cleared by a null reply, a non-zero CODE or a non-array RESULT.
            boolean hasMore = true;

            // Loops until the page after the server's last page is reached, or until a failure.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/FULL-STKMASTERS"
                );
                // A fresh map per page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                // Sends Y or N from the parent-items setting read in syncAll.
                params.put("show_parent_items", showParents ? "Y" : "N");
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                // The module code passed in, "SYS" from syncAll, is sent as usercode.
                params.put("usercode", moduleCode);

                params = GENESIS.connection.AddGlobalParams(params, false);

                // Posts the shared MainPost body.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE goes to the message branch.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends paging silently.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Only the page count is read; this step keeps no row total.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            // The next page is based on the page the server reports.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            for (int i = 0; i < jarry.size(); i++) {
                                // A non-object element throws to the catch, leaving earlier rows
                                // written.
                                JsonObject json_row = jarry.get(i).getAsJsonObject();
                                if (json_row != null) {

                                    STKMaster stkMaster = JSONObjectConvert.JSON2STOCK(json_row);
                                    // Masters without a stock code are skipped.
                                    if (!stkMaster.STOCKCODE.isEmpty()) {
                                        // A blank company takes the session company and branch.
                                        if (stkMaster.CO.isEmpty()) {
                                            stkMaster.CO = co;
                                            stkMaster.BRANCH = branch;
                                        }

                                        //LOCAL SAVE
                                        STKDB.updateSTKMaster(stkMaster);
                                    }
                                }
                            }

                            // Next request is the page after the one returned.
                            page = currentPage + 1; // always increment after success

                        } else {
                            hasMore = false;
                        }
                    } else {
                        // The server message goes to errors with a break.
                        errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        hasMore = false;
                    }
                } else {
                    // A null reply ends paging silently.
                    hasMore = false;
                }
            } while (page <= totalPages && hasMore);
        } catch (Exception e){
            // Exceptions are logged and end the remaining pages.
            Log.e(TAG, "Error in syncStockMaster", e);
        }
    }

    //======================================== STOCK PRICE MASTERS
    private void syncStockPrice(String co,
                                 String branch,
                                 String moduleCode,
                                 StringBuilder errors) {
        // Paging state for stock prices; like the masters, this step writes rows one by one and
        // keeps no total.
        int page = 1;
        int totalPages = 1;
        boolean hasMore = true;

        // Everything below runs inside one try, so an exception on any page ends the step.
        try {
            // Loops until the page after the server's last page is reached, or until a failure.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKPRICE"
                );
                // New map per page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                // The module code is sent as usercode, as for stock masters.
                params.put("usercode", moduleCode);

                params = GENESIS.connection.AddGlobalParams(params, false);

                // Posts the shared body.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs the server message and ends paging.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends paging silently.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Page count from the latest reply.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            for (int i = 0; i < jarry.size(); i++) {
                                // A non-object element throws to the catch.
                                JsonObject json_row = jarry.get(i).getAsJsonObject();
                                if (json_row != null) {

                                    STKPrice stkPrice = JSONObjectConvert.JSON2STOCKPRICE(json_row);
                                    // Price rows without a price code are skipped.
                                    if (!stkPrice.PRICECODE.isEmpty()) {
                                        // A blank company takes the session company and branch.
                                        if (stkPrice.CO.isEmpty()) {
                                            stkPrice.CO = co;
                                            stkPrice.BRANCH = branch;
                                        }

                                        //LOCAL SAVE
                                        STKDB.updateSTKPrice(stkPrice);
                                    }
                                }
                            }

                            // Moves to the server's page plus one.
                            page = currentPage + 1; // always increment after success

                        } else {
                            hasMore = false;
                        }
                    } else {
                        // Untagged server message in errors.
                        errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        hasMore = false;
                    }
                } else {
                    // A null reply ends paging.
                    hasMore = false;
                }

            } while (page <= totalPages && hasMore);


        } catch (Exception e){
            // Logs the exception; pages already written stay.
            Log.e(TAG, "Error in syncStockPrice", e);
        }
    }

    //======================================== STOCK SIZES
    private void syncStockSizes(String co,
                                String branch,
                                String moduleCode,
                                StringBuilder summary,
                                StringBuilder errors) {
        // Paging state for stock sizes, which also keeps a total for the summary line.
        int page = 1;
        int totalPages = 1;
        int totalRows = 0;
        boolean hasMore = true;

        // One try around all pages.
        try {
            // Loops until the page after the server's last page is reached, or until a failure.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKMSTSIZES"
                );
                // Fresh map per page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // Posts the shared body.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE goes to the tagged message branch.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // Only an array RESULT is written.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals from the latest page.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // The server's page number decides the next request.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            for (int i = 0; i < jarry.size(); i++) {
                                // A non-object element throws to the catch.
                                JsonObject json_row = jarry.get(i).getAsJsonObject();
                                if (json_row != null) {

                                    STKMstSize stkMstSize = JSONObjectConvert.JSON2STOCKSIZE(json_row);
                                    // Sizes without a size code are skipped.
                                    if (!stkMstSize.SIZECODE.isEmpty()) {
                                        // A blank company takes the session company and branch.
                                        if (stkMstSize.CO.isEmpty()) {
                                            stkMstSize.CO = co;
                                            stkMstSize.BRANCH = branch;
                                        }

                                        //LOCAL SAVE
                                        STKDB.updateSTKMstSizes(stkMstSize);
                                    }
                                }
                            }

                            // Next page follows the server's number.
                            page = currentPage + 1; // always increment after success

                        } else {
                            hasMore = false;
                        }
                    } else {
                        // The message is tagged STKMSTSIZES.
                        errors.append("[STKMSTSIZES]").append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        hasMore = false;
                    }
                } else {
                    // A null reply ends paging silently.
                    hasMore = false;
                }

            } while (page <= totalPages && hasMore);

            // Summary log after complete
            if (totalRows > 0) {
                // Summary of the last page's total, when positive.
                summary.append("Stock Sizes <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }
        } catch (Exception e){
            // Exceptions are logged only.
            Log.e(TAG, "Error in syncStockSizes", e);
        }
    }

    //======================================== STOCK KIT MASTERS
    private void syncStockKits(String co,
                               String branch,
                               String moduleCode,
                               StringBuilder summary,
                               StringBuilder errors) {
        // Paging state for kit masters.
        int page = 1;
        int totalPages = 1;
        int totalRows = 0;
        boolean hasMore = true;

        // One try around all kit pages.
        try {
            // Loops until the page after the server's last page is reached, or until a failure.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKKITMASTER"
                );
                // New map per page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // Posts the shared body.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs a tagged message.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends paging.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals from the latest page.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // Server page number for the next request.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            for (int i = 0; i < jarry.size(); i++) {
                                // A non-object element throws to the catch.
                                JsonObject json_row = jarry.get(i).getAsJsonObject();
                                if (json_row != null) {

                                    STKKitMaster stkKitMaster = JSONObjectConvert.JSON2KITMST(json_row);
                                    // Kit rows without a stock code are skipped.
                                    if (!stkKitMaster.STOCKCODE.isEmpty()) {
                                        // A blank company takes the session company and branch.
                                        if (stkKitMaster.CO.isEmpty()) {
                                            stkKitMaster.CO = co;
                                            stkKitMaster.BRANCH = branch;
                                        }

                                        //LOCAL SAVE
                                        STKDB.updateSTKKitMaster(stkKitMaster);
                                    }
                                }
                            }

                            // Duplicates are removed after every page, not just once at the end,
                            // and syncAll runs the same cleanup again after all steps.
                            STKDB.deleteSTKKitMaster_Duplicates(co, branch);
                            // Next page is the server's page plus one.
                            page = currentPage + 1; // always increment after success

                        } else {
                            hasMore = false;
                        }
                    } else {
                        // The message is tagged STKKITMASTER.
                        errors.append("[STKKITMASTER]").append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        hasMore = false;
                    }
                } else {
                    // A null reply ends paging.
                    hasMore = false;
                }

            } while (page <= totalPages && hasMore);

            // Summary log after complete
            if (totalRows > 0) {
                // Summary of the last page's total.
                summary.append("Stock Kit Master <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }
        } catch (Exception e){
            // Exceptions are logged only.
            Log.e(TAG, "Error in syncStockKits", e);
        }
    }

    //======================================== STOCK ALT. STOCK DATA
    private void syncAlternativeStockData(String co,
                                    String branch,
                                    String moduleCode,
                                    StringBuilder summary,
                                    StringBuilder errors) {

        // Three paged passes: alternative barcodes, alternative stock codes and alternative
        // suppliers. One try covers all three, so an exception in the first pass skips the other
        // two.
        try {
            int page = 1;
            int totalPages = 1;
            int totalRows = 0;
            // Reset before each pass, so one pass's failure does not block the next.
            boolean hasMore = true;

            // Barcode pass: loops until the page after the server's last page is reached, or until
            // a failure.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKALTBARCODES"
                );
                // New map per page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // Posts the shared body.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs an untagged message.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends this pass.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals from the latest barcode page.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // Server page number for the next request.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            for (int i = 0; i < jarry.size(); i++) {
                                // A non-object element throws and skips the remaining passes.
                                JsonObject json_row = jarry.get(i).getAsJsonObject();
                                if (json_row != null) {

                                    STKAltBarcode sysNo = JSONObjectConvert.JSON2ALTBARCDOE(json_row);
                                    // Barcode rows need a barcode to be saved.
                                    if (!sysNo.BARCODE.isEmpty()) {
                                        // A blank company takes the session company and branch.
                                        if (sysNo.CO.isEmpty()) {
                                            sysNo.CO = co;
                                            sysNo.BRANCH = branch;
                                        }

                                        //LOCAL SAVE
                                        STKDB.updateSTKAltBarcodes(sysNo);
                                    }
                                }
                            }

                            // Next barcode page.
                            page = currentPage + 1; // always increment after success

                        } else {
                            hasMore = false;
                        }
                    } else {
                        // Unlike the other two passes, barcode failures are logged without a tag.
                        errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        hasMore = false;
                    }
                } else {
                    // A null reply ends the barcode pass.
                    hasMore = false;
                }
            } while (page <= totalPages && hasMore);

            // Summary log after complete
            if (totalRows > 0) {
                // Barcode summary, written when the server reported rows.
                summary.append("Stock Alt. Barcode <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }


            //... ALT STOCK CODES
            page = 1;
            totalPages = 1;
            totalRows = 0;
            hasMore = true;

            // Stock code pass: loops until the page after the server's last page is reached, or
            // until a failure.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKALTSTOCKCODES"
                );
                // New map per page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // Posts the shared body.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs a tagged message.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends this pass.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals from the latest page of this pass.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // Server page number for the next request.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            for (int i = 0; i < jarry.size(); i++) {
                                // A non-object element throws and skips the supplier pass.
                                JsonObject json_row = jarry.get(i).getAsJsonObject();
                                if (json_row != null) {

                                    STKAltStockCode sysNo = JSONObjectConvert.JSON2ALTCDOE(json_row);
                                    // Rows without an alternative code are skipped.
                                    if (!sysNo.ALTCODE.isEmpty()) {
                                        // A blank company takes the session company and branch.
                                        if (sysNo.CO.isEmpty()) {
                                            sysNo.CO = co;
                                            sysNo.BRANCH = branch;
                                        }

                                        //LOCAL SAVE
                                        STKDB.updateSTKAltStockCodes(sysNo);
                                    }
                                }
                            }

                            // Next stock code page.
                            page = currentPage + 1; // always increment after success

                        } else {
                            hasMore = false;
                        }
                    } else {
                        // The message is tagged STKALTSTOCKCODES.
                        errors.append("[STKALTSTOCKCODES]").append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        hasMore = false;
                    }
                } else {
                    // A null reply ends this pass.
                    hasMore = false;
                }
            } while (page <= totalPages && hasMore);

            // Summary log after complete
            if (totalRows > 0) {
                // Stock code summary, written when rows were reported.
                summary.append("Stock Alt. Stock code <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }


            //... ALT SUPPLIERS CODES
            page = 1;
            totalPages = 1;
            totalRows = 0;
            hasMore = true;

            // Supplier pass: loops until the page after the server's last page is reached, or
            // until a failure.
            do {
                FullURL = Utils.CombineURL(
                        API_URL,
                        "LOCAL-STOCK/STKALTSUPPLIERS"
                );
                // New map per page.
                params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
                params = GENESIS.connection.AddGlobalParams(params, false);

                // Posts the shared body.
                JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if(json != null) {
                    // A non-zero CODE logs a tagged message.
                    if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                        JsonElement KeyRes = json.get("RESULT");
                        // A non-array RESULT ends the pass.
                        if ((KeyRes instanceof JsonArray)) {
                            JsonArray jarry = json.getAsJsonArray("RESULT");
                            // Totals from the latest supplier page.
                            totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                            totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                            // Server page number for the next request.
                            int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                            //SAVE TO LOCAL DB
                            for (int i = 0; i < jarry.size(); i++) {
                                // A non-object element throws to the catch.
                                JsonObject json_row = jarry.get(i).getAsJsonObject();
                                if (json_row != null) {

                                    STKAltSuppliers sysNo = JSONObjectConvert.JSON2ALTSUPPLIER(json_row);
                                    // Supplier rows without a supplier code are skipped.
                                    if (!sysNo.SUPPCODE.isEmpty()) {
                                        // A blank company takes the session company and branch.
                                        if (sysNo.CO.isEmpty()) {
                                            sysNo.CO = co;
                                            sysNo.BRANCH = branch;
                                        }

                                        //LOCAL SAVE
                                        STKDB.updateSTKAltSuppliers(sysNo);
                                    }
                                }
                            }

                            // Next supplier page.
                            page = currentPage + 1; // always increment after success

                        } else {
                            hasMore = false;
                        }
                    } else {
                        // The message is tagged STKALTSUPPLIERS.
                        errors.append("[STKALTSUPPLIERS]").append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                        hasMore = false;
                    }
                } else {
                    // A null reply ends the pass.
                    hasMore = false;
                }
            } while (page <= totalPages && hasMore);

            // Summary log after complete
            if (totalRows > 0) {
                // Supplier summary, written when rows were reported.
                summary.append("Stock Alt. Suppliers <strong>")
                        .append(totalRows)
                        .append("</strong> Imported!<br/>");
            }
        } catch (Exception e){
            // Logs the exception that ended whichever pass was running.
            Log.e(TAG, "Error in syncAlternativeStockData", e);
        }
    }


    //======================================== STOCK CATEGORIES & DEPARTMENTS
    private void syncStockCategoriesAndDepartments(
            String co,
            String branch,
            StringBuilder errors
    ) {

        //.... STOCK CATEGORY0
        int page = 1;
        // Five paged passes in turn: category levels 0, 1 and 2, then departments and
        // sub-departments. There is no try/catch here, so an exception propagates to syncAll's
        // catch and skips every later sync step.
        int totalPages = 1;
        int totalRows = 0;
        // Cleared by a non-zero CODE, a null reply or a non-array RESULT, ending only the current
        // pass.
        boolean hasMore = true;

        // Level 0 pass: loops until the page after the server's last page is reached, or until a
        // failure.
        do {
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-STOCK/STKCATEGORY"
            );
            // New map per page.
            params = ArrayListMultimap.create();
            params.put("stkco", co);
            params.put("stkbranch", branch);
            // The same endpoint serves all three category levels, and the "no" key picks the
            // level.
            params.put("no", "0"); //Stock Category level
            params.put("page", String.valueOf(page));
            params.put("pagemax", String.valueOf(PAGE_MAX));
            params.put("pagination", "Y");
            params = GENESIS.connection.AddGlobalParams(params, false);

            // Posts the shared body.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject( FullURL, params, MainPost.toString());
            if (json != null ) {
                // A non-zero CODE logs the message and ends this pass.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = json.get("RESULT");
                    // A non-array RESULT ends this pass.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        // totalRows is filled here but produces no summary in this method.
                        totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                        totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                        // Server page number for the next request.
                        int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {
                            // A non-object element throws out of the method and aborts the rest of
                            // syncAll.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                STKCategory0 stkCat = JSONObjectConvert.JSON2STKCAT0_GENERIC(json_row);
                                // Level-0 rows need a category code.
                                if (!stkCat.Category0.isEmpty()) {
                                    // Only the company is filled here, because category rows take
                                    // no branch from the session.
                                    if (stkCat.CO.isEmpty()) {
                                        stkCat.CO = co;
                                    }

                                    //LOCAL SAVE
                                    STKDB.updateSTKCategory0(stkCat);
                                }
                            }
                        }

                        // Next level-0 page.
                        page = currentPage + 1; // always increment after success
                        // Already true on this path; the assignment has no effect.
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // The server message goes to errors with a break.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                    hasMore = false;
                }
            } else {
                // A null reply ends the pass.
                hasMore = false;
            }

        } while (page <= totalPages && hasMore);


        //.... STOCK CATEGORY1
        page = 1;
        totalPages = 1;
        totalRows = 0;
        hasMore = true;

        // Level 1 pass over the same endpoint.
        do {
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-STOCK/STKCATEGORY"
            );
            // New map per page.
            params = ArrayListMultimap.create();
            params.put("stkco", co);
            params.put("stkbranch", branch);
            // Selects category level 1.
            params.put("no", "1"); //Stock Category level
            params.put("page", String.valueOf(page));
            params.put("pagemax", String.valueOf(PAGE_MAX));
            params.put("pagination", "Y");
            params = GENESIS.connection.AddGlobalParams(params, false);

            // Posts the shared body.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject( FullURL, params, MainPost.toString());
            if (json != null ) {
                // A non-zero CODE logs the message and ends this pass.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = json.get("RESULT");
                    // A non-array RESULT ends this pass.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        // Totals from the latest level-1 page.
                        totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                        totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                        // Server page number for the next request.
                        int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {
                            // A non-object element throws out of the method.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                STKCategory1 stkCat = JSONObjectConvert.JSON2STKCAT1_GENERIC(json_row);
                                // Level-1 rows need a level-1 code.
                                if (!stkCat.Category1.isEmpty()) {
                                    // Only the company is filled in.
                                    if (stkCat.CO.isEmpty()) {
                                        stkCat.CO = co;
                                    }

                                    //LOCAL SAVE
                                    STKDB.updateSTKCategory1(stkCat);
                                }
                            }
                        }

                        // Next level-1 page.
                        page = currentPage + 1; // always increment after success
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // Untagged server message in errors.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                    hasMore = false;
                }
            } else {
                // A null reply ends the pass.
                hasMore = false;
            }

        } while (page <= totalPages && hasMore);


        //.... STOCK CATEGORY2
        page = 1;
        totalPages = 1;
        totalRows = 0;
        hasMore = true;

        // Level 2 pass over the same endpoint.
        do {
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-STOCK/STKCATEGORY"
            );
            // New map per page.
            params = ArrayListMultimap.create();
                params.put("stkco", co);
                params.put("stkbranch", branch);
                // Selects category level 2.
                params.put("no", "2"); //Stock Category level
                params.put("page", String.valueOf(page));
                params.put("pagemax", String.valueOf(PAGE_MAX));
                params.put("pagination", "Y");
            params = GENESIS.connection.AddGlobalParams(params, false);

            // Posts the shared body.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject( FullURL, params, MainPost.toString());
            if (json != null ) {
                // A non-zero CODE logs the message and ends this pass.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = json.get("RESULT");
                    // A non-array RESULT ends this pass.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        // Totals from the latest level-2 page.
                        totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                        totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                        // Server page number for the next request.
                        int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {
                            // A non-object element throws out of the method.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                STKCategory2 stkCat = JSONObjectConvert.JSON2STKCAT2_GENERIC(json_row);
                                // Level-2 rows need a level-2 code.
                                if (!stkCat.Category2.isEmpty()) {
                                    // Only the company is filled in.
                                    if (stkCat.CO.isEmpty()) {
                                        stkCat.CO = co;
                                    }

                                    //LOCAL SAVE
                                    STKDB.updateSTKCategory2(stkCat);
                                }
                            }
                        }

                        // Next level-2 page.
                        page = currentPage + 1; // always increment after success
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // Untagged server message in errors.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                    hasMore = false;
                }
            } else {
                // A null reply ends the pass.
                hasMore = false;
            }

        } while (page <= totalPages && hasMore);


        //.... STOCK DEPT
        page = 1;
        totalPages = 1;
        totalRows = 0;
        hasMore = true;

        // Department pass against its own endpoint, with no level key.
        do {
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-STOCK/STKDEPT"
            );
            // New map per page.
            params = ArrayListMultimap.create();
            params.put("stkco", co);
            params.put("stkbranch", branch);
            params.put("page", String.valueOf(page));
            params.put("pagemax", String.valueOf(PAGE_MAX));
            params.put("pagination", "Y");
            params = GENESIS.connection.AddGlobalParams(params, false);

            // Posts the shared body.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject( FullURL, params, MainPost.toString());
            if (json != null ) {
                // A non-zero CODE logs the message and ends this pass.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = json.get("RESULT");
                    // A non-array RESULT ends this pass.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        // Totals from the latest department page.
                        totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                        totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                        // Server page number for the next request.
                        int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {
                            // A non-object element throws out of the method.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                STKDEPT stkDEPT = JSONObjectConvert.JSON2STKDEPT(json_row);
                                // Departments need a department code.
                                if (!stkDEPT.DEPTCODE.isEmpty()) {
                                    // Only the company is filled in.
                                    if (stkDEPT.CO.isEmpty()) {
                                        stkDEPT.CO = co;
                                    }

                                    //LOCAL SAVE
                                    STKDB.updateSTKDEPT(stkDEPT);
                                }
                            }
                        }

                        // Next department page.
                        page = currentPage + 1; // always increment after success
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // Untagged server message in errors.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                    hasMore = false;
                }
            } else {
                // A null reply ends the pass.
                hasMore = false;
            }

        } while (page <= totalPages && hasMore);


        //.... STOCK SUB DEPT
        page = 1;
        totalPages = 1;
        totalRows = 0;
        hasMore = true;
        // Sub-department pass: loops until the page after the server's last page is reached, or
        // until a failure.
        do {
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-STOCK/STKSUBDEPT"
            );
            // New map per page.
            params = ArrayListMultimap.create();
            params.put("stkco", co);
            params.put("stkbranch", branch);
            params.put("page", String.valueOf(page));
            params.put("pagemax", String.valueOf(PAGE_MAX));
            params.put("pagination", "Y");
            params = GENESIS.connection.AddGlobalParams(params, false);

            // Posts the shared body.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject( FullURL, params, MainPost.toString());
            if (json != null ) {
                // A non-zero CODE logs the message and ends this pass.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = json.get("RESULT");
                    // A non-array RESULT ends the pass.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        // Totals from the latest page.
                        totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                        totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                        // Server page number for the next request.
                        int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {
                            // A non-object element throws out of the method.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                STKSUBDEPT subDEPT = JSONObjectConvert.JSON2STKSUBDEPT(json_row);
                                // Rows need a sub-department code.
                                if (!subDEPT.SUBDEPT.isEmpty()) {
                                    // Only the company is filled in.
                                    if (subDEPT.CO.isEmpty()) {
                                        subDEPT.CO = co;
                                    }

                                    //LOCAL SAVE
                                    STKDB.updateSTKSUBDEPT(subDEPT);
                                }
                            }
                        }

                        // Next sub-department page.
                        page = currentPage + 1; // always increment after success
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // Untagged server message in errors.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                    hasMore = false;
                }
            } else {
                // A null reply ends the last pass.
                hasMore = false;
            }

        } while (page <= totalPages && hasMore);
    }



    //======================================== SYNC DEBTORS
    private void syncDebtors(
            String co,
            String branch,
            StringBuilder summary,
            StringBuilder errors
    ) {

        // Pages through debtor masters with no try/catch, so an exception reaches syncAll's catch
        // and skips the later steps. No summary line is written; only failed local saves are
        // reported.
        int page = 1;
        int totalPages = 1;
        // Cleared by any failure, ending the loop.
        boolean hasMore = true;

        // Loops until the page after the server's last page is reached, or until a failure.
        do {
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-ACCOUNTS/DEBMASTER"
            );
            // New map per page.
            params = ArrayListMultimap.create();
            params.put("stkco", co);
            params.put("stkbranch", branch);
            params.put("page", String.valueOf(page));
            params.put("pagemax", String.valueOf(PAGE_MAX));
            params.put("pagination", "Y");
            params = GENESIS.connection.AddGlobalParams(params, false);

            // Posts the shared body.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject( FullURL, params, MainPost.toString());
            if (json != null ) {
                // A non-zero CODE logs the message and ends paging.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = json.get("RESULT");
                    // A non-array RESULT ends paging.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        // Only the page count is kept, because debtors produce no summary.
                        totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                        // Server page number for the next request.
                        int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {
                            // A non-object element throws out to syncAll.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                DEBMaster debMaster = JSONObjectConvert.JSON2DEBMASTER(json_row);
                                // Debtors without an account are skipped.
                                if (!debMaster.Account.isEmpty()) {
                                    // A blank company is filled from the shared-branch settings
                                    // (SHDEBCO and SHDEB), not from the session company and
                                    // branch.
                                    if (debMaster.CO.isEmpty()) {
                                        debMaster.CO = GENESIS.SHARE_BRANCH.SHDEBCO;
                                        debMaster.Branch = GENESIS.SHARE_BRANCH.SHDEB;
                                    }

                                    //LOCAL SAVE
                                    if (!ACCDB.updateDEBMaster(debMaster)) {
                                        errors.append("Failed Local Save <strong>");
                                        errors.append(debMaster.Name);
                                        errors.append("(");
                                        errors.append(debMaster.Account);
                                        errors.append(")");
                                        errors.append("</strong>!<br/>");
                                    }
                                }
                            }
                        }

                        // Next debtor page.
                        page = currentPage + 1; // always increment after success
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // Untagged server message in errors.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                    hasMore = false;
                }
            } else {
                // A null reply ends paging.
                hasMore = false;
            }

        } while (page <= totalPages && hasMore);
    }

    //======================================== SYNC VIP MEMBERS
    private void syncVipMembers(String co,
                                String branch,
                                StringBuilder summary,
                                StringBuilder errors) {

        // VIP members are read by direct SQL. An empty company means no WHERE clause, so every
        // member row in the table is counted and fetched.
        String filter = "";
        if(!co.isEmpty()) {
            // The company code is wrapped by Utils.QuotedStr before being joined into the SQL
            // text.
            filter = " WHERE [CO]=" + Utils.QuotedStr(co) + " ";
        }

        // A first query counts the rows, and the page count is derived from that count.
        JsonObject T0 = GENESIS.connection.GetSQLResultJson("SELECT COUNT([RecID]) AS 'TOT'  FROM [POSVIPMembers] WITH(NOLOCK)" + filter,"SYS", "");
        JsonArray jArr = null;
        int TOT = 0;
        // A failed or null count reply leaves TOT at 0, so no pages are requested.
        if(T0 != null && ObjectJsonUtils.JSON_String(T0, "CODE").equalsIgnoreCase("0")){
            jArr = T0.getAsJsonArray("RESULT");
            // An empty RESULT also gives 0.
            TOT = jArr.size() > 0 ? ObjectJsonUtils.JSON_Int(jArr.get(0).getAsJsonObject(), "TOT") :  0;
        }

        // Example: TOT 601 gives ceil(601/300) = 3 pages; TOT 0 gives 0 pages and the loop below
        // never runs.
        int totalPages = (int) Math.ceil((double) TOT / PAGE_MAX);
        // Unlike the web steps, a failed page does not stop the loop, and the next page is still
        // requested.
        for (int page = 1; page <= totalPages; page++) {

            // Ordering by RECID keeps the pages stable. For page 3 the SQL reads OFFSET (3-1)*300
            // ROWS, which skips 600 rows, then FETCH NEXT 300.
            String SQL = "SELECT *  FROM [POSVIPMembers] WITH(NOLOCK)" + filter
                    + " ORDER BY [RECID]" +
                    " OFFSET (" + page + "-1)*" + PAGE_MAX + " ROWS" +
                    " FETCH NEXT " + PAGE_MAX + " ROWS ONLY;";

            // Each page is a separate SQL call with the same "SYS" arguments as the count.
            JsonObject json = GENESIS.connection.GetSQLResultJson(SQL, "SYS", "");
            if(json != null) {
                // A non-zero CODE appends the message to errors, and the loop moves on to the next
                // page.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    // RESULT is read as an array with no type check; Gson throws if it is some
                    // other kind of element.
                    JsonArray jarry = json.getAsJsonArray("RESULT");
                    //SAVE TO LOCAL DB
                    for (int i = 0; i < jarry.size(); i++) {
                        // Rows are written one by one, with no batch.
                        JsonObject json_row = jarry.get(i).getAsJsonObject();
                        if (json_row != null) {

                            VIPMember member = JSONObjectConvert.JSON2VIPMEMBER(json_row);
                            // Members need a positive VIP number.
                            if (member.VIPNo > 0) {
                                // Only the company is filled; members take no branch from the
                                // session.
                                if (member.CO.isEmpty()) {
                                    member.CO = co;
                                }

                                //LOCAL SAVE
                                ACCDB.updateVIPMember(member);
                            }
                        }
                    }

                    // One summary line per page, so a 3-page sync adds three lines.
                    summary.append("VIP Members <strong>");
                    summary.append(jarry.size());
                    summary.append("</strong> Imported!<br/>");
                }
                else{
                    // The message goes to errors without a break.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE"));
                }
            }

        }

    }


    //======================================== SYNC CREDITORS
    private void syncCreditors(String co,
                               String branch,
                               StringBuilder summary,
                               StringBuilder errors) {

        // Pages through creditor masters with no try/catch; an exception ends syncAll's remaining
        // steps. Only failed saves are reported.
        int page = 1;
        int totalPages = 1;
        // Cleared by any failure, ending the loop.
        boolean hasMore = true;

        // Loops until the page after the server's last page is reached, or until a failure.
        do {
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-ACCOUNTS/CREDITORS"
            );
            // New map per page.
            params = ArrayListMultimap.create();
            params.put("stkco", co);
            params.put("stkbranch", branch);
            params.put("page", String.valueOf(page));
            params.put("pagemax", String.valueOf(PAGE_MAX));
            params.put("pagination", "Y");
            params = GENESIS.connection.AddGlobalParams(params, false);

            // Posts the shared body.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject( FullURL, params, MainPost.toString());
            if (json != null ) {
                // A non-zero CODE logs the message and ends paging.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = json.get("RESULT");
                    // A non-array RESULT ends paging.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        // Only the page count is kept; no summary is written.
                        totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                        // Server page number for the next request.
                        int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {
                            // A non-object element throws out to syncAll.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                CRDMaster debMaster = JSONObjectConvert.JSON2CRDMASTER(json_row);
                                // Creditors without an account are skipped.
                                if (!debMaster.Account.isEmpty()) {
                                    // Unlike debtors, a blank company takes the session company
                                    // and branch.
                                    if (debMaster.CO.isEmpty()) {
                                        debMaster.CO = co;
                                        debMaster.Branch = branch;
                                    }

                                    //LOCAL SAVE
                                    if (!ACCDB.updateCRDMaster(debMaster)) {
                                        errors.append("Failed Local Save <strong>");
                                        errors.append(debMaster.Name);
                                        errors.append("(");
                                        errors.append(debMaster.Account);
                                        errors.append(")");
                                        errors.append("</strong>!<br/>");
                                    }
                                }
                            }
                        }

                        // Next creditor page.
                        page = currentPage + 1; // always increment after success
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // Untagged server message in errors.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                    hasMore = false;
                }
            } else {
                // A null reply ends paging.
                hasMore = false;
            }

        } while (page <= totalPages && hasMore);
    }


    //======================================== SYNC ACCOUNTS TRANSACTIONS
    private void syncAccountHistory(String co,
                                    String branch,
                                    String moduleCode,
                                    Date startDate,
                                    StringBuilder summary,
                                    StringBuilder errors) {


        // Debtor, VIP and creditor history run in this order, each with the same start date and
        // module code. None of the three is wrapped in a try here, so an exception stops the ones
        // after it and the rest of syncAll.
        syncDebHistory(co, branch, moduleCode, startDate, summary, errors);
        syncVipHistory(co, branch, moduleCode, startDate, summary, errors);
        syncCrdHistory(co, branch, moduleCode, startDate, summary, errors);



    }

    //DEBTORS
    private void syncDebHistory(String co,
                               String branch,
                               String moduleCode,
                               Date startDate,
                               StringBuilder summary,
                               StringBuilder errors) {

        // The cutoff is formatted once with the app date format and sent as valid_history.
        String ValidHist = GENESIS.dateFormat().format(startDate);

        // Local debtor history older than the start date is deleted before any request, so it is
        // removed even if the download then fails.
        ACCDB.deleteDEBTxan_OldTXAN(co, branch, startDate);

        int page = 1;
        int totalPages = 1;
        int totalRows = 0;
        // Cleared by any failure, ending the loop.
        boolean hasMore = true;

        // Loops until the page after the server's last page is reached, or until a failure.
        do{
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-ACCOUNTS/DEBTXAN_SUMMARY"
            );
            // New map per page; this endpoint uses co/branch keys, not stkco/stkbranch.
            params = ArrayListMultimap.create();
            params.put("co", co);
            params.put("branch", branch);
            params.put("valid_history", ValidHist);
            params.put("page", String.valueOf(page));
            params.put("pagemax", String.valueOf(PAGE_MAX));
            params.put("pagination", "Y");
            params = GENESIS.connection.AddGlobalParams(params, false);

            // Posts the shared body.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject( FullURL, params, MainPost.toString());
            if (json != null ) {
                // A non-zero CODE logs a tagged message.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = json.get("RESULT");
                    // A non-array RESULT ends paging.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        // Totals from the latest page feed the summary.
                        totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                        totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                        // Server page number for the next request.
                        int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {
                            // A non-object element throws out of the method.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                // LINE is read from the raw row before conversion.
                                String LINE = ObjectJsonUtils.JSON_String(json_row, "LINE");
                                DEBTxan txan = JSONObjectConvert.JSON2DEBTXAN(json_row);
                                // Transactions without an account are skipped.
                                if (!txan.Account.isEmpty()) {
                                    // A blank company takes the session company and branch.
                                    if (txan.CO.isEmpty()) {
                                        txan.CO = co;
                                        txan.Branch = branch;
                                    }
                                    // A non-empty LINE marks the row as old ("Y").
                                    txan.OldTxan = LINE.isEmpty() ? "N" : "Y";

                                    //LOCAL SAVE
                                    if (!ACCDB.updateDEBTxan(txan)) {
                                        errors.append("Failed Local Save <strong>");
                                        errors.append(txan.recID);
                                        errors.append("(");
                                        errors.append(txan.Account);
                                        errors.append(")");
                                        errors.append("</strong>!<br/>");
                                    }
                                }
                            }
                        }

                        // Next page of debtor history.
                        page = currentPage + 1; // always increment after success
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // The message is tagged DEBTXAN_SUMMARY.
                    errors.append("[DEBTXAN_SUMMARY]").append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                    hasMore = false;
                }
            } else {
                // A null reply ends paging.
                hasMore = false;
            }

        } while (page <= totalPages && hasMore);


        // Summary log after complete
        if(totalRows > 0) {
            // Summary of the last page's total, when positive.
            summary.append("Debtor's Transactions <strong>")
                    .append(totalRows)
                    .append("</strong> Imported!<br/>");
        }
    }

    //VIP
    private void syncVipHistory(String co, String branch, String moduleCode, Date startDate, StringBuilder summary, StringBuilder errors) {


        // The cutoff is used both for deleting local rows and inside the SQL literals below.
        String ValidHist = GENESIS.dateFormat().format(startDate);

        // Rows older than the cutoff are removed locally first. Later, once every page has
        // downloaded, the whole local VIP history for the company and branch is deleted as well.
        ACCDB.deleteVIPTxan_OldTXAN(co, branch, startDate);

        // First part of the union: each individual VIP transaction, with an empty LINE so it is
        // stored as current ("N").
        String From2Clause = "( SELECT '' AS [LINE],T0.[CO], T0.[VIPNO], T0.[TRANDATE], T0.[TXTP], T0.[DETAILS], T0.[DOCNO], T0.[REFERENCE], T0.[DRCR], T0.[POINTS], T0.[DTODATE], T0.[DTOTIME], T0.[DTOUSER], T0.[DTOMACID], T0.[SOURCEBRANCH] FROM [POSVIPTxan] T0 WITH(NOLOCK) ";
        // Only transactions of members whose STATUS is not 'X' are included; a NULL status counts
        // as not 'X'.
        String Where2Clause = " WHERE EXISTS (SELECT 1 FROM [POSVIPMembers] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[VIPNO]=T0.[VIPNO] AND ISNULL(S0.[STATUS],'')<> 'X') ";
        // Current rows are those on or after the cutoff.
        Where2Clause += " AND T0.[TranDate]>=" + Utils.QuotedStr(ValidHist) + " ";
        // Company and source branch filters are added only when both are non-empty; otherwise all
        // companies and branches are included.
        if (!co.isEmpty() && !branch.isEmpty()) {
            Where2Clause += " AND T0.[CO]=" + Utils.QuotedStr(co) + " AND T0.[SourceBranch]=" + Utils.QuotedStr(branch) + " ";
        }
        // Closes the first part and links it to the next with UNION ALL.
        String Union2Clause = Where2Clause + ") UNION ALL";

        // Second part: one row per company, source branch and member, summing all credit points
        // before the cutoff, labeled 'CREDIT' and dated at the cutoff.
        String From3Clause = "(SELECT 'CREDIT' AS [LINE],T0.[CO], T0.[VIPNO], " + Utils.QuotedStr(ValidHist) + " AS [TRANDATE], '' AS [TXTP], 'OLD CREDIT' AS [DETAILS], 'OLD' AS [DOCNO], '' AS [REFERENCE], 'C' AS [DRCR], SUM(T0.[POINTS]) AS [POINTS], MAX(T0.[DTODATE]) AS [DTODATE], MAX(T0.[DTOTIME]) AS [DTOTIME] , '' AS [DTOUSER], '' AS [DTOMACID], T0.[SOURCEBRANCH] ";
        From3Clause += " FROM [POSVIPTxan] T0 WITH(NOLOCK) ";
        String Where3Clause = " WHERE EXISTS (SELECT 1 FROM [POSVIPMembers] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[VIPNO]=T0.[VIPNO] AND ISNULL(S0.[STATUS],'')<> 'X') ";
        // Only credit rows dated before the cutoff are summed.
        Where3Clause += " AND T0.[DRCR]='C' AND  T0.[TranDate]<" + Utils.QuotedStr(ValidHist) + " ";
        // The same company and branch filter as the first part.
        if (!co.isEmpty() && !branch.isEmpty()) {
            Where3Clause += " AND T0.[CO]=" + Utils.QuotedStr(co) + " AND T0.[SourceBranch]=" + Utils.QuotedStr(branch) + " ";
        }
        // Grouping by company, source branch and member gives one aggregated credit row for each.
        String Grouo3Clause = " GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[VIPNO] ";
        // Closes the credit part and links it to the debit part.
        String Union3Clause = Where3Clause + Grouo3Clause + ") UNION ALL";

        // Third part: the same roll-up for debit points, labeled 'DEBIT'. Example: a member with
        // credits 50 and 30 and a debit of 20 before the cutoff gets one CREDIT row of 80 and one
        // DEBIT row of 20.
        String From5Clause = "(SELECT 'DEBIT' AS [LINE],T0.[CO], T0.[VIPNO], " + Utils.QuotedStr(ValidHist) + " AS [TRANDATE], '' AS [TXTP], 'OLD DEBIT' AS [DETAILS], 'OLD' AS [DOCNO], '' AS [REFERENCE], 'D' AS [DRCR], SUM(T0.[POINTS]) AS [POINTS], MAX(T0.[DTODATE]) AS [DTODATE], MAX(T0.[DTOTIME]) AS [DTOTIME] , '' AS [DTOUSER], '' AS [DTOMACID], T0.[SOURCEBRANCH]  ";
        From5Clause += " FROM [POSVIPTxan] T0 WITH(NOLOCK) ";
        String Where5Clause = " WHERE EXISTS (SELECT 1 FROM [POSVIPMembers] S0 WITH (NOLOCK) WHERE S0.[CO]=T0.[CO] AND S0.[VIPNO]=T0.[VIPNO] AND ISNULL(S0.[STATUS],'')<> 'X') ";
        // Only debit rows dated before the cutoff are summed.
        Where5Clause += " AND T0.[DRCR]='D' AND  T0.[TranDate]<" + Utils.QuotedStr(ValidHist) + " ";
        // The same company and branch filter again.
        if (!co.isEmpty() && !branch.isEmpty()) {
            Where5Clause += " AND T0.[CO]=" + Utils.QuotedStr(co) + " AND T0.[SourceBranch]=" + Utils.QuotedStr(branch) + " ";
        }
        // Groups debit totals per company, source branch and member.
        String Grouo5Clause = " GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[VIPNO] ";
        // The last part has no UNION ALL after it.
        String Union5Clause = Where5Clause + Grouo5Clause + ") ";

        // The three parts become the common table expression ACC_TXAN, which both the count query
        // and the page query select from.
        String FullSQL_Part = " WITH ACC_TXAN AS ( ";
        FullSQL_Part += From2Clause;
        FullSQL_Part += Union2Clause;
        FullSQL_Part += From3Clause;
        FullSQL_Part += Union3Clause;
        FullSQL_Part += From5Clause;
        FullSQL_Part += Union5Clause;

        // Closes the CTE definition; a SELECT is appended next.
        FullSQL_Part += ")";
        // Counts all rows of the CTE, detail and rolled-up alike.
        String SQLCount = FullSQL_Part + " SELECT COUNT(1) AS 'TOT' FROM [ACC_TXAN] Z0 WITH(NOLOCK)";
        // Sent through GetSQLResultJsonBody with the caller's module code.
        JsonObject T0 = GENESIS.connection.GetSQLResultJsonBody(SQLCount, moduleCode, "");
        JsonArray jArr = null;
        int TOT = 0;
        // A failed count leaves TOT at 0, so there are no pages and no delete.
        if(T0 != null && ObjectJsonUtils.JSON_String(T0, "CODE").equalsIgnoreCase("0")){
            jArr = T0.getAsJsonArray("RESULT");
            TOT = jArr.size() > 0 ? ObjectJsonUtils.JSON_Int(jArr.get(0).getAsJsonObject(), "TOT") :  0;
        }

        // Example: TOT 301 gives 2 pages, OFFSET 0 then 300.
        int totalPages = (int) Math.ceil((double) TOT / PAGE_MAX);
        // Every page is collected before anything is written locally.
        List<JsonObject> pageResults = new ArrayList<>();
        for (int page = 1; page <= totalPages; page++) {
            // Ordering newest first, by trade date then save date and time, keeps the pages from
            // overlapping.
            String SQL = FullSQL_Part + " SELECT * FROM [ACC_TXAN] Z0 WITH(NOLOCK)"
                    + " ORDER BY Z0.[TRANDATE] DESC,Z0.[DTODATE] DESC, Z0.[DTOTIME] DESC " +
                    " OFFSET (" + page + "-1)*" + PAGE_MAX + " ROWS" +
                    " FETCH NEXT " + PAGE_MAX + " ROWS ONLY;";

            JsonObject pageJson = GENESIS.connection.GetSQLResultJsonBody(SQL, moduleCode, "");
            // A null page reply aborts the method before the delete, leaving local VIP history as
            // it was after the old-row delete.
            if (pageJson == null) {
                return;
            }
            // A failed page adds its message to errors and also returns before any delete.
            if (!ObjectJsonUtils.JSON_String(pageJson, "CODE").equalsIgnoreCase("0")) {
                errors.append(ObjectJsonUtils.JSON_String(pageJson, "MESSAGE"));
                return;
            }
            pageResults.add(pageJson);
        }

        // Reached only when every page succeeded. The full local history for the company and
        // branch is then cleared and rewritten from the collected pages.
        if (totalPages > 0) {
            ACCDB.deleteVIPTxan(co, branch);
        }

        // Writes the collected pages in order; each was already checked for CODE "0".
        for (JsonObject json : pageResults) {
            if(json != null){
                if(ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")){
                    // RESULT is read with no type check, as in syncVipMembers.
                    JsonArray jarry = json.getAsJsonArray("RESULT");
                    for (int i = 0; i < jarry.size(); i++) {
                        JsonObject json_row = jarry.get(i).getAsJsonObject();
                        if (json_row != null) {

                            // LINE is empty for detail rows and 'CREDIT' or 'DEBIT' for roll-ups.
                            String LINE = ObjectJsonUtils.JSON_String(json_row, "LINE");
                            VIPTxan txan = JSONObjectConvert.JSON2VIPTXAN(json_row);
                            // Rows need a positive VIP number.
                            if(txan.VIPNo > 0) {
                                // A blank company takes the session company, and the session
                                // branch goes to SourceBranch.
                                if (txan.CO.isEmpty()) {
                                    txan.CO = co;
                                    txan.SourceBranch = branch;
                                }
                                // Rolled-up rows become old ("Y") and detail rows become current
                                // ("N").
                                txan.OldTxan = LINE.isEmpty() ? "N" : "Y";

                                //LOCAL SAVE
                                ACCDB.updateVIPTxan(txan);
                            }
                        }
                    }

                    // One summary line per collected page.
                    summary.append("VIP Transactions <strong>");
                    summary.append(jarry.size());
                    summary.append("</strong> Imported!<br/>");
                }
                else{
                    // Reached only if a stored page somehow fails the CODE check.
                    errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE"));
                }
            }

        }
    }


    //CREDITORS
    private void syncCrdHistory( String co,
                               String branch,
                               String moduleCode,
                               Date startDate,
                               StringBuilder summary,
                               StringBuilder errors) {

        // Same flow as debtor history, for creditors: delete old rows, then page through the
        // summary endpoint.
        String ValidHist = GENESIS.dateFormat().format(startDate);

        // Old creditor history is deleted before downloading, whatever the download then returns.
        ACCDB.deleteCRDTxan_OldTXAN(co, branch, startDate);

        int page = 1;
        int totalPages = 1;
        int totalRows = 0;
        // Cleared by any failure.
        boolean hasMore = true;

        // Loops until the page after the server's last page is reached, or until a failure.
        do{
            FullURL = Utils.CombineURL(
                    API_URL,
                    "LOCAL-ACCOUNTS/CRDTXAN_SUMMARY"
            );
            // New map per page with the cutoff as valid_history.
            params = ArrayListMultimap.create();
            params.put("co", co);
            params.put("branch", branch);
            params.put("valid_history", ValidHist);
            params.put("page", String.valueOf(page));
            params.put("pagemax", String.valueOf(PAGE_MAX));
            params.put("pagination", "Y");
            params = GENESIS.connection.AddGlobalParams(params, false);

            // Posts the shared body.
            JsonObject json = GENESIS.connection.web.HttpRequestJsonObject( FullURL, params, MainPost.toString());
            if (json != null ) {
                // A non-zero CODE logs a tagged message.
                if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                    JsonElement KeyRes = json.get("RESULT");
                    // A non-array RESULT ends paging.
                    if ((KeyRes instanceof JsonArray)) {
                        JsonArray jarry = json.getAsJsonArray("RESULT");
                        // Totals from the latest page.
                        totalPages = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                        totalRows = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                        // Server page number for the next request.
                        int currentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");

                        //SAVE TO LOCAL DB
                        for (int i = 0; i < jarry.size(); i++) {
                            // A non-object element throws out of the method.
                            JsonObject json_row = jarry.get(i).getAsJsonObject();
                            if (json_row != null) {

                                // LINE decides whether the row is stored as old.
                                String LINE = ObjectJsonUtils.JSON_String(json_row, "LINE");
                                CRDTxan txan = JSONObjectConvert.JSON2CRDTXAN(json_row);
                                // Transactions without an account are skipped.
                                if (!txan.Account.isEmpty()) {
                                    // A blank company takes the session company and branch.
                                    if (txan.CO.isEmpty()) {
                                        txan.CO = co;
                                        txan.Branch = branch;
                                    }
                                    // A non-empty LINE gives "Y".
                                    txan.OldTxan = LINE.isEmpty() ? "N" : "Y";

                                    //LOCAL SAVE
                                    if (!ACCDB.updateCRDTxan(txan)) {
                                        errors.append("Failed Local Save <strong>");
                                        errors.append(txan.recID);
                                        errors.append("(");
                                        errors.append(txan.Account);
                                        errors.append(")");
                                        errors.append("</strong>!<br/>");
                                    }
                                }
                            }
                        }

                        // Next page of creditor history.
                        page = currentPage + 1; // always increment after success
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // The message is tagged CRDTXAN_SUMMARY.
                    errors.append("[CRDTXAN_SUMMARY]").append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                    hasMore = false;
                }
            } else {
                // A null reply ends paging.
                hasMore = false;
            }

        } while (page <= totalPages && hasMore);


        // Summary log after complete
        if(totalRows > 0) {
            // Summary of the last page's total, when positive.
            summary.append("Creditor's Transactions <strong>")
                    .append(totalRows)
                    .append("</strong> Imported!<br/>");
        }
    }

    //======================================== POS CASHIERS
    private void syncCashiers(
            String co,
            String branch,
            String moduleCode,
            StringBuilder summary,
            StringBuilder errors
    ) {

        // One unpaged request for cashiers with no try/catch; an exception reaches syncAll's
        // catch.
        FullURL = Utils.CombineURL(
                API_URL,
                "LOCAL-GET/POSCASHIERS"
        );
        // Global parameters first, then company, branch and this device's id as macid.
        params = ArrayListMultimap.create();
        params = GENESIS.connection.AddGlobalParams(params, false);
        params.put("co", co);
        params.put("branch", branch);
        params.put("macid", GENESIS.DEVICE_ID);

        // Posts the shared body.
        JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
        if(json != null) {
            // A non-zero CODE adds the message to errors without a break.
            if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                JsonElement KeyRes = json.get("RESULT");
                // Only an array RESULT is written.
                if ((KeyRes instanceof JsonArray)) {
                    JsonArray jarry = json.getAsJsonArray("RESULT");
                    //SAVE TO LOCAL DB
                    for (int i = 0; i < jarry.size(); i++) {
                        // A non-object element throws out to syncAll.
                        JsonObject json_row = jarry.get(i).getAsJsonObject();
                        if (json_row != null) {

                            POSCashier cashier = JSONObjectConvert.JSON2CASHIER(json_row);
                            // Cashiers without an employee number are skipped.
                            if(!cashier.EMPLNO.isEmpty()){

                                // Company and branch are always replaced with the session values.
                                cashier.CO = co;
                                cashier.BRANCH = branch;

                                //LOCAL SAVE
                                if (!myDB.updatePOSCashier(cashier)) {
                                    errors.append("Failed Local Save <strong>");
                                    errors.append(cashier.EMPLNAME);
                                    errors.append("(");
                                    errors.append(cashier.EMPLNO);
                                    errors.append(")");
                                    errors.append("</strong>!<br/>");
                                }
                            }
                        }
                    }

                    // The count is the array size, including skipped and failed rows.
                    summary.append("Cashiers <strong>");
                    summary.append(jarry.size());
                    summary.append("</strong> Imported!<br/>");
                }
            } else {
                // The server message goes to errors.
                errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE"));
            }
        }
    }

    //======================================== POS TILL
    private void syncPosTills(
            String co,
            String branch,
            String moduleCode,
            StringBuilder summary,
            StringBuilder errors
    ) {

        // One unpaged request for till masters with no try/catch.
        FullURL = Utils.CombineURL(
                API_URL,
                "LOCAL-GET/POSTILLMASTER"
        );
        // Global parameters first, then company and branch.
        params = ArrayListMultimap.create();
        params = GENESIS.connection.AddGlobalParams(params, false);
        params.put("co", co);
        params.put("branch", branch);

        // Posts the shared body.
        JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());

        if(json != null) {
            // A non-zero CODE adds the message to errors.
            if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                JsonElement KeyRes = json.get("RESULT");
                // Only an array RESULT is written.
                if ((KeyRes instanceof JsonArray)) {
                    JsonArray jarry = json.getAsJsonArray("RESULT");
                    //SAVE TO LOCAL DB
                    for (int i = 0; i < jarry.size(); i++) {
                        // A non-object element throws out to syncAll.
                        JsonObject json_row = jarry.get(i).getAsJsonObject();
                        if (json_row != null) {

                            POSTillMaster sysNo = JSONObjectConvert.JSON2TILL(json_row);
                            // Tills without a till number are skipped.
                            if(!sysNo.TILLNO.isEmpty()){
                                // A blank company takes the session company and branch.
                                if(sysNo.CO.isEmpty()){
                                    sysNo.CO = co;
                                    sysNo.Branch = branch;
                                }

                                //LOCAL SAVE
                                if (!myDB.updatePOSTillMaster(sysNo)) {
                                    errors.append("Failed Local Save <strong>");
                                    errors.append(sysNo.NAME);
                                    errors.append("(");
                                    errors.append(sysNo.TILLNO);
                                    errors.append(")");
                                    errors.append("</strong>!<br/>");
                                }
                            }
                        }
                    }

                    // Counts every returned till.
                    summary.append("Tills <strong>");
                    summary.append(jarry.size());
                    summary.append("</strong> Imported!<br/>");
                }
            } else {
                // The server message goes to errors.
                errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE"));
            }
        }
    }


    //======================================== DEBTOR AREAS
    private void syncDebArea(
            String co,
            String branch,
            String moduleCode,
            StringBuilder summary,
            StringBuilder errors
    ) {
        // One unpaged request for debtor areas with no try/catch; they are written to the hub
        // store, not the account store.
        FullURL = Utils.CombineURL(
                API_URL,
                "LOCAL-ACCOUNTS/DEBAREA"
        );
        // Company and branch keys come before the global parameters.
        params = ArrayListMultimap.create();
        params.put("co", co);
        params.put("branch", branch);
        params = GENESIS.connection.AddGlobalParams(params, false);

        // Posts the shared body.
        JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
        if(json != null) {
            // A non-zero CODE adds the message and a break to errors.
            if (ObjectJsonUtils.JSON_String(json, "CODE").equalsIgnoreCase("0")) {
                JsonElement KeyRes = json.get("RESULT");
                // Only an array RESULT is written.
                if ((KeyRes instanceof JsonArray)) {
                    JsonArray jarry = json.getAsJsonArray("RESULT");
                    //SAVE TO LOCAL DB
                    for (int i = 0; i < jarry.size(); i++) {
                        // A non-object element throws out to syncAll.
                        JsonObject json_row = jarry.get(i).getAsJsonObject();
                        if (json_row != null) {

                            DEBArea sysNo = JSONObjectConvert.JSON2DEBAREA(json_row);
                            // Areas without an area code are skipped.
                            if(!sysNo.AREA.isEmpty()){
                                // Only the company is filled in for areas.
                                if(sysNo.CO.isEmpty()){
                                    sysNo.CO = co;
                                }

                                //LOCAL SAVE
                                myDB.updateDEBArea(sysNo);
                            }
                        }
                    }

                    // The count is the array size, skipped rows included.
                    summary.append("Debtor Areas <strong>");
                    summary.append(jarry.size());
                    summary.append("</strong> Imported!<br/>");
                }
            } else {
                // The server message goes to errors, followed by a separate break.
                errors.append(ObjectJsonUtils.JSON_String(json, "MESSAGE"));
                errors.append("<br/>");
            }
        }
    }
}
