package za.co.melsania.genesissystems.views;

import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDContact;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBMstAddresses;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.POSVIPProgress;
import za.co.melsania.genesissystems.model.POSVIPProgressSub;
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
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKMstSplitCode;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.STKVARIANT;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.model.VIPCategory;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPTxan;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;

/**
 * Pulls accounts, stock, promotions and parameters from the server into the local databases, page
 * by page. Shared fields hold the paging state, so only one import may run at a time.
 */
public class ServerImportActivity extends CoreActivity {
    /**
     * Captured when the instance is created, so the skip value can be put back once the import
     * finishes.
     */
    final String OLD_SKIP = GENESIS.API_LICENSE_SKIP;
    StringBuilder import_errors, import_success;
    final String API_URL;
    JsonArray RESULT;
    JsonObject obj_result;
    JsonObject jsonObj;
    /**
     * Sent as pagemax on every paged request. The status text assumes pages of 1000 rows.
     */
    final String PAGE_MAX_STR;
    /**
     * page_no, TOTAL_PAGES, RESULT_TOTAL and has_erros are reset at the start of every section and
     * shared by all of them.
     */
    int page_no;
    int TOTAL_PAGES;
    /**
     * RESULT_TOTAL is the server's total for the section, taken from the last page read. It is not
     * the number of rows saved locally.
     */
    int RESULT_TOTAL;
    /**
     * Set when a response is missing or its CODE is not "0". It stops only the current section's
     * loop, and the next section resets it.
     */
    boolean has_erros;
    ListMultimap<String, String> params;
    private String CO, BRANCH;
    JSONObject MainPost;
    String FullURL;
    String mainPostBody;
    /**
     * Any value of 2 or less is raised to 3 when the import starts.
     */
    int old_days;
    /**
     * Cutoff date sent as valid_history or fromdate, and passed to the deletes of old
     * transactions.
     */
    final Date VALID_HISTORY;
    /**
     * remove_old_data switches between wiping tables and bulk inserting, and updating row by row.
     */
    boolean remove_old_data, close_after_import;
    boolean optVIP, optCreditors, optCreditorHistory, optDebtors, optDebtorHistory, optStocks, optWarehouse, optStockHistory, optStockQuickMenu, optVIPHistory;
    private TextView lblInfo;
    /**
     * Holds the import subscription so it can be disposed with the activity.
     */
    private final CompositeDisposable disposables;
    /**
     * True from the start of the import until onNext or onError runs.
     */
    boolean busy_importing;
    /**
     * Read when the import ends to choose the warning dialog.
     */
    boolean has_errors;

    /**
     * Runs the whole import on an IO thread and returns a code and message in a SparseArray. Key 0
     * is the code: "0" for success, "E-0006" for a failed precheck, "X" for missing parameters or
     * tills. Key 1 is the message and key 2 the time taken.
     */
    private void server_import() {
        busy_importing = true;
        // Raises 0, 1 or 2 to 3. For example old_days 1 becomes 3, while 5 stays 5.
        if (old_days <= 2) {
            old_days = 3;
        }
        try {
            // A failure here is swallowed. MainPost keeps its earlier value, and it is used only
            // by the parameter restore request.
            MainPost = GENESIS.connection.getMainPostObject();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // Shown on the calling thread before the background work starts. onNext and onError hide
        // it again.
        dlg.StatusFullView(true, "Please wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> result = new SparseArray<>();
            dlg.publishStatus("Starting...");
            // Set again inside the callable, so the flag is true on the worker thread as well.
            busy_importing = true;
            // Without a profile nothing is fetched. The precheck code goes into key 0 and onNext
            // shows it as an error.
            if (GENESIS.CurrentProfile == null) {
                result.put(0, "E-0006");
                result.put(1, "This app is not registered.");
                return result;
            }

            // Measured in nanoseconds and turned into readable text at the end. For example
            // 83,000,000,000 ns is 83 seconds.
            long start_time = System.nanoTime();
            GENESIS.connection.getSysCommonParameters(myDB);

            //CHECK INTERNET CONNECTION
            if (!Utils.isNetworkConnected(curActivity)) {
                // The network check comes after the common parameters call, so that call runs even
                // when offline.
                result.put(0, "E-0006");
                result.put(1, "No network connection. Please check your connection and try again.");
                return result;
            }
            // Store, users and parameters are imported before the company and branch codes are
            // checked, so these three calls run even when both codes are blank.
            import_Store();
            import_Users();
            import_Parameters();

            //CHECK CO
            if (CO.isEmpty()) {
                result.put(0, "E-0006");
                result.put(1, "Please enter a company code.");
                return result;
            }
            // A blank branch stops the import before any share settings are saved.
            if (BRANCH.isEmpty()) {
                result.put(0, "E-0006");
                result.put(1, "Please enter a branch code.");
                return result;
            }
            // Share settings decide which company and branch own debtor, creditor, stock and VIP
            // data. When none are stored, every share points at this company and branch.
            GENESIS.SHARE_BRANCH = myDB.getSysBrShare(CO, BRANCH);
            if (GENESIS.SHARE_BRANCH == null) {
                GENESIS.SHARE_BRANCH = new SYSBRSHARE();
                GENESIS.SHARE_BRANCH.CO = CO;
                GENESIS.SHARE_BRANCH.BRANCH = BRANCH;
                GENESIS.SHARE_BRANCH.SHSTK = BRANCH;
                GENESIS.SHARE_BRANCH.SHCRD = BRANCH;
                GENESIS.SHARE_BRANCH.SHDEB = BRANCH;
                GENESIS.SHARE_BRANCH.SHGLG = BRANCH;
                GENESIS.SHARE_BRANCH.SHPUR = BRANCH;
                GENESIS.SHARE_BRANCH.SHVIP = BRANCH;
                GENESIS.SHARE_BRANCH.SHSTKCO = CO;
                GENESIS.SHARE_BRANCH.SHCRDCO = CO;
                GENESIS.SHARE_BRANCH.SHDEBCO = CO;
                GENESIS.SHARE_BRANCH.SHGLGCO = CO;
                GENESIS.SHARE_BRANCH.SHPURCO = CO;
                GENESIS.SHARE_BRANCH.SHVIPCO = CO;
            }
            // Blank share fields in a stored record fall back the same way: branch shares to
            // BRANCH and company shares to CO.
            if (GENESIS.SHARE_BRANCH.SHSTK.isEmpty())
                GENESIS.SHARE_BRANCH.SHSTK = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHCRD.isEmpty())
                GENESIS.SHARE_BRANCH.SHCRD = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHDEB.isEmpty())
                GENESIS.SHARE_BRANCH.SHDEB = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHGLG.isEmpty())
                GENESIS.SHARE_BRANCH.SHGLG = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHPUR.isEmpty())
                GENESIS.SHARE_BRANCH.SHPUR = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHVIP.isEmpty())
                GENESIS.SHARE_BRANCH.SHVIP = BRANCH;
            if (GENESIS.SHARE_BRANCH.SHSTKCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHSTKCO = CO;
            if (GENESIS.SHARE_BRANCH.SHCRDCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHCRDCO = CO;
            if (GENESIS.SHARE_BRANCH.SHDEBCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHDEBCO = CO;
            if (GENESIS.SHARE_BRANCH.SHGLGCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHGLGCO = CO;
            if (GENESIS.SHARE_BRANCH.SHPURCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHPURCO = CO;
            if (GENESIS.SHARE_BRANCH.SHVIPCO.isEmpty())
                GENESIS.SHARE_BRANCH.SHVIPCO = CO;
            // Saved every run, whether the record was loaded or created, so the filled-in defaults
            // persist.
            myDB.updateSysBrShare(GENESIS.SHARE_BRANCH);

            //DEBTORS
            import_errors = new StringBuilder();
            import_success = new StringBuilder();
            // Debtor, VIP and their history sections are skipped when the current module is STK.
            // Creditors run in every module.
            if (!GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK")) {
                if (optDebtors) {
                    // Masters and areas are cleared only on a full replace. Pre-auths are never
                    // cleared here, and contacts and addresses are cleared below regardless.
                    if (remove_old_data) {
                        ACCDB.deleteDEBMaster();
                        myDB.clearDEBArea();
                    }
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    // The do-while always sends page 1 at least once. It continues while page_no
                    // is within TOTAL_PAGES and no error was flagged.
                    do {
                        // The counter shows "[n/total]" only once the server has reported more
                        // than one page. For example page 3 of 12 shows "[3/12]*1000", and the
                        // first request shows "[1]".
                        dlg.publishStatus("Importing <strong>Debtors [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBMASTER");
                        // A fresh multimap per request, because AddGlobalParams returns the map
                        // that is then used, and reusing it would repeat keys.
                        params = ArrayListMultimap.create();
                        // Debtor masters, warehouses and all stock endpoints take stkco and
                        // stkbranch. The other account endpoints take co and branch.
                        params.put("stkco", CO);
                        params.put("stkbranch", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            // Only CODE "0" counts as success. Any other code records MESSAGE
                            // under the endpoint tag and stops this section.
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    // Paging values come from the response. page_no is set to the
                                    // server's PAGE and then incremented, so it follows what the
                                    // server says it returned.
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj != null) {
                                            DEBMaster row = JSONObjectConvert.JSON2DEBMASTER(jsonObj);
                                            // Rows with an empty account are ignored and not
                                            // reported.
                                            if (!row.Account.isEmpty()) {
                                                if (row.CO.isEmpty()) {
                                                    // Debtors with no CO take the shared debtor company
                                                    // and branch (SHDEBCO/SHDEB) set up above. Every
                                                    // other section falls back to the import's own CO
                                                    // and BRANCH instead.
                                                    row.CO = GENESIS.SHARE_BRANCH.SHDEBCO;
                                                    row.Branch = GENESIS.SHARE_BRANCH.SHDEB;
                                                }
                                                // Failed saves are reported by name and account but
                                                // do not stop the loop.
                                                if (!ACCDB.updateDEBMaster(row))
                                                    import_errors.append("Failed Local Save <strong>").append(row.Name).append("(").append(row.Account).append(")").append("</strong>!<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBMASTER]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            // A null response stops the section without adding any text to
                            // import_errors.
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    // Success text is added only when the server reported a total above zero, so
                    // an empty table gives no success line.
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtors<strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //DEBTOR AREAS
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>Debtor's Areas [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBAREA");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        DEBArea row = JSONObjectConvert.JSON2DEBAREA(jsonObj);
                                        if (!row.AREA.isEmpty()) {
                                            // Areas without a company take CO. There is no branch
                                            // to fill.
                                            if (row.CO.isEmpty())
                                                row.CO = CO;

                                            if (!myDB.updateDEBArea(row))
                                                import_errors.append("Failed Local Save <strong>").append(row.DESCRIPTION).append("(").append(row.AREA).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                    page_no++;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBAREA]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtor's Area <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //DEBTORS PREAUTH
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>Debtor's Pre-Auths [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBPREAUTH");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        DEBPreAuth row = JSONObjectConvert.JSON2DEBPREAUTH(jsonObj);
                                        if (!row.Account.isEmpty()) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.Branch = BRANCH;
                                            }
                                            // Pre-auth, contact and address saves ignore the
                                            // returned value, so local failures are never
                                            // reported.
                                            ACCDB.updateDEBPreAuth(row);
                                        }
                                    }
                                    page_no++;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBPREAUTH]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtor's PreAuth <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //DEBTOR CONTACTS
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    // Debtor contacts are cleared every time this section runs, whatever
                    // remove_old_data says, because rows are then re-inserted one by one. If the
                    // first page fails, the table stays empty until the next import.
                    ACCDB.deleteDEBContacts();
                    do {
                        dlg.publishStatus("Importing <strong>Debtor's Contacts [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBCONTACTS");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        DEBContact row = JSONObjectConvert.JSON2DEBCONTACT(jsonObj);
                                        if (!row.Account.isEmpty()) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.Branch = BRANCH;
                                            }
                                            ACCDB.updateDEBContact(row);
                                        }
                                    }
                                    page_no++;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBCONTACTS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtor's Contacts <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //DEBTORS ADDRESS
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    // Debtor addresses follow the same full-replace rule as contacts: all rows are
                    // removed before the first request, whatever remove_old_data says.
                    ACCDB.deleteDEBMstAddresses();
                    do {
                        dlg.publishStatus("Importing <strong>Debtor's Address [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBMSTADDRESS");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        DEBMstAddresses row = JSONObjectConvert.JSON2DEBMSTADDRESS(jsonObj);
                                        if (!row.Account.isEmpty()) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.Branch = BRANCH;
                                            }
                                            ACCDB.updateDEBMstAddresses(row);
                                        }
                                    }
                                    page_no++;
                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBMSTADDRESS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtor's Address <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                }

                //VIP
                if (optVIP) {
                    // Members and categories are cleared only on a full replace. Progress levels
                    // and sub-levels are never cleared here.
                    if (remove_old_data) {
                        ACCDB.deleteVIPMember();
                        ACCDB.deleteVIPCategory();
                    }
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;

                    //VIP MEMBER
                    do {
                        dlg.publishStatus("Importing <strong>VIP's Members [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/VIPMEMBER");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        // The VIP sections send valid_history. The server uses it to limit the
                        // rows returned.
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        VIPMember row = JSONObjectConvert.JSON2VIPMEMBER(jsonObj);
                                        // Members and VIP transactions are keyed on a positive
                                        // VIPNo. A zero or negative number is skipped silently.
                                        if (row.VIPNo > 0) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.SourceBranch = BRANCH;
                                            }
                                            if (!ACCDB.updateVIPMember(row)) {
                                                import_errors.append("Failed Local Save <strong>").append(row.Name).append("(").append(row.VIPNo).append(")").append("</strong>!<br/>");
                                            } else {
                                                // Each saved member, category or progress level adds
                                                // its own line to the success text, on top of the
                                                // section total.
                                                import_success.append("VIP Member <b>").append(row.VIPNo).append("</b> updated.<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                }
                            } else {
                                // A failed or unreadable VIP response ends the loop with page_no 2
                                // and TOTAL_PAGES 0 rather than setting has_erros, so the loop
                                // exits because 2 > 0. Nothing is added to import_errors, and the
                                // next VIP section still runs.
                                page_no = 2; //skip
                                TOTAL_PAGES = 0;
                            }
                        } else {
                            // With no response at all the VIP loop exits the same way, with no
                            // error text recorded. RESULT_TOTAL keeps whatever the last good page
                            // set, so a failure on page 3 of 5 still reports the server total from
                            // page 2.
                            page_no = 2; //skip
                            TOTAL_PAGES = 0;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("VIP's Member <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //VIP CATEGORIES
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>VIP's Categories [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/VIPCATEGORY");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        VIPCategory row = JSONObjectConvert.JSON2VIPCAT(jsonObj);
                                        if (!row.VIPCatCode.isEmpty()) {
                                            if (row.CO.isEmpty())
                                                row.CO = CO;

                                            if (!ACCDB.updateVIPCategory(row))
                                                import_errors.append("Failed Local Save <strong>").append(row.Description).append("(").append(row.VIPCatCode).append(")").append("</strong>!<br/>");
                                            else {
                                                import_success.append("VIP Category <b>").append(row.VIPCatCode).append("</b> updated.<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                }
                            } else {
                                page_no = 2; //skip
                                TOTAL_PAGES = 0;
                            }
                        } else {
                            page_no = 2; //skip
                            TOTAL_PAGES = 0;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("VIP's Category <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //VIP PROGRESS
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>VIP's Progress [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/VIPPROGRESS");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        POSVIPProgress row = JSONObjectConvert.JSON2VIPPROGRESSLEVEL(jsonObj);
                                        if (!row.Code.isEmpty()) {
                                            if (row.CO.isEmpty())
                                                row.CO = CO;

                                            if (!ACCDB.updatePOSVIPProgress(row))
                                                import_errors.append("Failed Local Save <strong>").append(row.Description).append("(").append(row.Code).append(")").append("</strong>!<br/>");
                                            else {
                                                import_success.append("VIP Progress Level <b>").append(row.Code).append("</b> updated.<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                }
                            } else {
                                page_no = 2; //skip
                                TOTAL_PAGES = 0;
                            }
                        } else {
                            page_no = 2; //skip
                            TOTAL_PAGES = 0;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("VIP's Progress <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                    //VIP PROGRESS SUB
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>VIP's Progress Subs [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/VIPPROGRESSSUB");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        POSVIPProgressSub row = JSONObjectConvert.JSON2VIPPROGRESSSUB(jsonObj);
                                        if (!row.Code.isEmpty()) {
                                            if (row.CO.isEmpty())
                                                row.CO = CO;

                                            if (!ACCDB.updatePOSVIPProgressSub(row))
                                                import_errors.append("Failed Local Save <strong>").append(row.Description).append("(").append(row.Code).append(")").append("</strong>!<br/>");
                                            else {
                                                import_success.append("VIP Progress Sub Level <b>").append(row.Code).append("</b> updated.<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                }
                            } else {
                                page_no = 2; //skip
                                TOTAL_PAGES = 0;
                            }
                        } else {
                            page_no = 2; //skip
                            TOTAL_PAGES = 0;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("VIP's Progress Sub <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                } else {
                    // Added when VIP is not selected. Nothing is added when debtors are not
                    // selected.
                    import_success.append("Skip Imported!<br/>");
                }
            }
            //CREDITORS
            if (optCreditors) {
                // Only creditor masters are cleared on a full replace. Contacts are always cleared
                // below.
                if (remove_old_data) {
                    ACCDB.deleteCRDMaster();
                }
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Creditors [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/CREDITORS");
                    params = ArrayListMultimap.create();
                    params.put("co", CO);
                    params.put("branch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    CRDMaster row = JSONObjectConvert.JSON2CRDMASTER(jsonObj);
                                    if (!row.Account.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        if (!ACCDB.updateCRDMaster(row))
                                            import_errors.append("Failed Local Save <strong>").append(row.Name).append("(").append(row.Account).append(")").append("</strong>!<br/>");
                                    }
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[CREDITORS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Creditor <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //CREDITOR CONTACTS
                ACCDB.deleteCRDContacts();
                // Creditor contacts are always wiped before being fetched again, independent of
                // remove_old_data. A failed request leaves the table empty.
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Creditor Contacts [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/CRDCONTACTS");
                    params = ArrayListMultimap.create();
                    params.put("co", CO);
                    params.put("branch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    CRDContact row = JSONObjectConvert.JSON2CRDCONTACT(jsonObj);
                                    if (!row.Account.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        ACCDB.updateCRDContact(row);
                                    }
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[CRDCONTACTS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Creditor Contacts <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else {
                import_success.append("Skip Imported!<br/>");
            }

            if (!GENESIS.CURRENT_MODULE.equalsIgnoreCase("STK")) {
                //DEBTORS TXANs
                if (optDebtorHistory) {
                    // A full replace clears balances as well as transactions. Otherwise only
                    // transactions older than VALID_HISTORY for this CO and BRANCH are removed
                    // before new ones are fetched.
                    if (remove_old_data) {
                        ACCDB.deleteDEBBalance();
                        ACCDB.deleteDEBTxan();
                    } else {
                        ACCDB.deleteDEBTxan_OldTXAN(CO, BRANCH, VALID_HISTORY);
                    }
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>Debtor's Transactions [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        // The transaction sections use the summary endpoints with the same paging
                        // and cutoff parameters.
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/DEBTXAN_SUMMARY");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        String line = ObjectJsonUtils.JSON_String(jsonObj, "LINE");
                                        DEBTxan row = JSONObjectConvert.JSON2DEBTXAN(jsonObj);
                                        if (!row.Account.isEmpty()) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.Branch = BRANCH;
                                            }
                                            // OldTxan is "Y" whenever the server row has a
                                            // non-empty LINE field and "N" otherwise. For example,
                                            // LINE "4" gives "Y" and a missing LINE gives "N". The
                                            // same rule is used for VIP, creditor and stock
                                            // transactions.
                                            row.OldTxan = line.isEmpty() ? "N" : "Y";
                                            if (!ACCDB.updateDEBTxan(row)) {
                                                import_errors.append("Failed Local Save <strong>").append(row.recID).append("(").append(row.Account).append(")").append("</strong>!<br/>");
                                            }
                                        }
                                    }
                                    page_no++;

                                }
                            } else {
                                has_erros = true;
                                import_errors.append("[DEBTXAN_SUMMARY]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            has_erros = true;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("Debtor's Transactions <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                } else {
                    import_success.append("Skip Imported!<br/>");
                }

                //VIP TXANs
                if (optVIPHistory) {
                    // VIP history has no balance table. Without a full replace, only transactions
                    // older than VALID_HISTORY are removed.
                    if (remove_old_data) {
                        ACCDB.deleteVIPTxan();
                    } else {
                        ACCDB.deleteVIPTxan_OldTXAN(CO, BRANCH, VALID_HISTORY);
                    }
                    page_no = 1;
                    TOTAL_PAGES = 1;
                    RESULT_TOTAL = 0;
                    has_erros = false;
                    do {
                        dlg.publishStatus("Importing <strong>VIP's Transactions [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                        FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/VIPTXAN_SUMMARY");
                        params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                        params.put("page", String.valueOf(page_no));
                        params.put("pagemax", PAGE_MAX_STR);
                        params.put("pagination", "Y");
                        params = GENESIS.connection.AddGlobalParams(params, false);
                        obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                        if (obj_result != null) {
                            if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                                if (obj_result.get("RESULT") instanceof JsonArray) {
                                    RESULT = obj_result.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                    RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                    page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                    for (int i = 0; i < RESULT.size(); i++) {
                                        jsonObj = RESULT.get(i).getAsJsonObject();
                                        if (jsonObj == null)
                                            continue;

                                        String line = ObjectJsonUtils.JSON_String(jsonObj, "LINE");
                                        VIPTxan row = JSONObjectConvert.JSON2VIPTXAN(jsonObj);
                                        if (row.VIPNo > 0) {
                                            if (row.CO.isEmpty()) {
                                                row.CO = CO;
                                                row.SourceBranch = BRANCH;
                                            }
                                            row.OldTxan = line.isEmpty() ? "N" : "Y";
                                            if (!ACCDB.updateVIPTxan(row)) {
                                                import_errors.append("Failed Local Save <strong>").append(row.RecID).append("(").append(row.VIPNo).append(")").append("</strong>!<br/>");
                                            }
                                        }
                                    }
                                    page_no++;
                                }
                            } else {
                                page_no = 2; //skip
                                TOTAL_PAGES = 0;
                            }
                        } else {
                            page_no = 2; //skip
                            TOTAL_PAGES = 0;
                        }
                    } while (page_no <= TOTAL_PAGES && !has_erros);
                    if (RESULT_TOTAL > 0)
                        import_success.append("VIP's Transactions <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
                } else {
                    import_success.append("Skip Imported!<br/>");
                }
            }

            //CREDITORS TXAN
            if (optCreditorHistory) {
                // Creditor balances are cleared only on a full replace, in the same pattern as
                // debtors.
                if (remove_old_data) {
                    ACCDB.deleteCRDBalance();
                    ACCDB.deleteCRDTxan();
                } else {
                    ACCDB.deleteCRDTxan_OldTXAN(CO, BRANCH, VALID_HISTORY);
                }
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Creditor's Transactions [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/CRDTXAN_SUMMARY");
                    params = ArrayListMultimap.create();
                    params.put("co", CO);
                    params.put("branch", BRANCH);
                    params.put("valid_history", GENESIS.dateFormat.format(VALID_HISTORY));
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    String line = ObjectJsonUtils.JSON_String(jsonObj, "LINE");
                                    CRDTxan row = JSONObjectConvert.JSON2CRDTXAN(jsonObj);
                                    if (!row.Account.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        row.OldTxan = line.isEmpty() ? "N" : "Y";
                                        if (!ACCDB.updateCRDTxan(row)) {
                                            import_errors.append("Failed Local Save <strong>").append(row.recID).append("(").append(row.Account).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[CRDTXAN_SUMMARY]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Creditor's Transactions <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else {
                import_success.append("Skip Imported!<br/>");
            }
            // Stage 3 reports the account sections. Both builders are then started again for the
            // stock stage.
            StatusUpdate(3, import_errors.toString(), import_success.toString());


            //WAREHOUSE
            import_errors = new StringBuilder();
            // Warehouse failures add MESSAGE with no endpoint tag, unlike most account sections.
            import_success = new StringBuilder();
            if (optWarehouse) {
                // Warehouses are cleared only on a full replace and are always saved row by row.
                if (remove_old_data)
                    myDB.clearSysWH();
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Warehouse [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-GET/WH");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    SYSWH row = JSONObjectConvert.JSON2WH(jsonObj);
                                    if (!row.WH.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        if (!myDB.updateSysWH(row))
                                            import_errors.append("Failed Local Save <strong>").append(row.WHNAME).append("(").append(row.WH).append(")").append("</strong>!<br/>");
                                    }
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Warehouse <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else
                import_success.append("Skip Imported!<br/>");

            //STOCK MASTERS
            if (optStocks) {
                // A full replace clears masters, prices, barcodes, categories, departments, brands
                // and the promotion tables up front. Sizes, splits, kits, sub-departments,
                // variants, alternate codes, suppliers and reward tables are not cleared here.
                if (remove_old_data) {
                    STKDB.deleteSTKMaster();
                    STKDB.deleteSTKPrice();
                    STKDB.deleteSTKAltBarcodes();
                    STKDB.deleteSTKCategory0s();
                    STKDB.deleteSTKCategory1s();
                    STKDB.deleteSTKCategory2s();
                    STKDB.deleteSTKDEPTs();
                    STKDB.deleteSTKBrands();
                    STKDB.clearSTKCPRHDR();
                    STKDB.clearPROMO_CONTRACT_PRICE();
                    STKDB.clearPROMO_COMBO_HDR();
                    STKDB.clearPROMO_COMBO_PRICE();
                    STKDB.clearPROMO_VARIANT_HDR();
                    STKDB.clearPROMO_VARIANT_PRICE();
                    STKDB.clearPROMO_CONTRACT_SUPPLIER();
                }
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stocks[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/FULL-STKMASTERS");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKMaster> stocks = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKMaster row = JSONObjectConvert.JSON2STOCK(jsonObj);
                                    if (!row.STOCKCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        // Bulk mode builds the whole page in memory and writes it
                                        // once, after all rows are parsed. In update mode each row
                                        // is written as soon as it is parsed.
                                        if (remove_old_data)
                                            stocks.add(row);
                                        else
                                            STKDB.updateSTKMaster(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKMasters(stocks);
                                    // Stock masters are bulk-created per page when replacing data.
                                    // Duplicates for CO and BRANCH are removed after each page, so
                                    // a stock code sent on two pages keeps only one local row.
                                    STKDB.deleteSTKMasters_Duplicates(CO, BRANCH);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Master <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK PRICEs
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Price[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKPRICE");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKPrice> stocks = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKPrice row = JSONObjectConvert.JSON2STOCKPRICE(jsonObj);
                                    // Prices are keyed on PRICECODE. Rows without one are ignored.
                                    if (!row.PRICECODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            stocks.add(row);
                                        else
                                            STKDB.updateSTKPrice(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKPrice(stocks);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Price <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK MST SIZEs
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Master Sizes[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKMSTSIZES");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKMstSize row = JSONObjectConvert.JSON2STOCKSIZE(jsonObj);
                                    if (!row.SIZECODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        // Sizes, splits and kit masters are always updated row by
                                        // row, even on a full replace.
                                        STKDB.updateSTKMstSizes(row);
                                    }
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKMSTSIZES]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Sizes <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK MST SPLIT CODEs
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Splits[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKSPLITS");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKMstSplitCode row = JSONObjectConvert.JSON2STOCKSPLIT(jsonObj);
                                    // Split codes must be positive to be saved.
                                    if (row.SplitCode > 0) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        STKDB.updateSTKMstSplitCodes(row);
                                    }
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKSPLITS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Splits <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK KIT MASTER
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Kit Master[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKKITMASTER");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKKitMaster row = JSONObjectConvert.JSON2KITMST(jsonObj);
                                    if (!row.STOCKCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        STKDB.updateSTKKitMaster(row);
                                    }
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKKITMASTER]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Kit Master <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK ALT BARCODE
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Alt. Barcodes[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKALTBARCODES");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKAltBarcode> stocks = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKAltBarcode row = JSONObjectConvert.JSON2ALTBARCDOE(jsonObj);
                                    if (!row.BARCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            stocks.add(row);
                                        else
                                            STKDB.updateSTKAltBarcodes(row);
                                    }
                                }
                                // On a full replace each page's barcodes are bulk-created after
                                // the page is parsed.
                                if (remove_old_data)
                                    STKDB.createSTKAltBarcodes(stocks);
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Alt. Barcode <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK ALT CODE
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Alt. Stock Codes[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKALTSTOCKCODES");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKAltStockCode> stocks = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKAltStockCode row = JSONObjectConvert.JSON2ALTCDOE(jsonObj);
                                    if (!row.ALTCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            stocks.add(row);
                                        else
                                            STKDB.updateSTKAltStockCodes(row);
                                    }
                                }
                                if (remove_old_data)
                                    STKDB.createSTKAltStockCodes(stocks);
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKALTSTOCKCODES]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Alt. Stock code <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK ALT SUPPLIER
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Alt. Suppliers[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKALTSUPPLIERS");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {

                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKAltSuppliers> stocks = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKAltSuppliers row = JSONObjectConvert.JSON2ALTSUPPLIER(jsonObj);
                                    if (!row.SUPPCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            stocks.add(row);
                                        else
                                            STKDB.updateSTKAltSuppliers(row);
                                    }
                                }
                                if (remove_old_data)
                                    STKDB.createSTKAltSuppliers(stocks);
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKALTSUPPLIERS]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Alt. Suppliers <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //CATEGORY0
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Category #0 [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCATEGORY");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    // The same endpoint serves all three category levels, chosen by "no" = 0, 1 or
                    // 2.
                    params.put("no", "0");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKCategory0> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKCategory0 row = JSONObjectConvert.JSON2STKCAT0_GENERIC(jsonObj);
                                    if (!row.Category0.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            // Categories, departments, sub-departments, brands and
                                            // variants fill only CO. The server's branch value is
                                            // kept.
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            // Duplicate filtering relies on the model's equals via
                                            // contains. It only compares rows inside the current
                                            // page's list, so a category repeated on a later page
                                            // is still passed to createSTKCategory0s.
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKCategory0(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKCategory0s(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Category #0 <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //CATEGORY1
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Category #1 [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCATEGORY");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("no", "1");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKCategory1> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKCategory1 row = JSONObjectConvert.JSON2STKCAT1_GENERIC(jsonObj);
                                    if (!row.Category1.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKCategory1(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKCategory1s(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Category #1 <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //CATEGORY2
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Category #2 [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCATEGORY");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("no", "2");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKCategory2> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKCategory2 row = JSONObjectConvert.JSON2STKCAT2_GENERIC(jsonObj);
                                    if (!row.Category2.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKCategory2(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKCategory2s(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Category #2 <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKDEPT
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Departments [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKDEPT");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKDEPT> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKDEPT row = JSONObjectConvert.JSON2STKDEPT(jsonObj);
                                    if (!row.DEPTCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKDEPT(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKDEPTs(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Department <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKSUBDEPT
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Sub Departments [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKSUBDEPT");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKSUBDEPT> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKSUBDEPT row = JSONObjectConvert.JSON2STKSUBDEPT(jsonObj);
                                    if (!row.SUBDEPT.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKSUBDEPT(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKSUBDEPTs(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Sub Department <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK BRANDs
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Brands[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKBRAND");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKBrand> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKBrand row = JSONObjectConvert.JSON2STKBRAND(jsonObj);
                                    if (!row.BrandID.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row)) {
                                                rows.add(row);
                                            }
                                        } else {
                                            STKDB.updateSTKBrands(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKBrands(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Brands <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK VARIANTs
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Variants[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKVARIANT");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKVARIANT> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKVARIANT row = JSONObjectConvert.JSON2STKVARIANT(jsonObj);
                                    if (!row.VARIANTCODE.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                        }
                                        if (remove_old_data) {
                                            if (!rows.contains(row))
                                                rows.add(row);
                                        } else {
                                            STKDB.updateSTKVARIANT(row);
                                        }
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKVARIANT(rows);
                                    // Variants get the same per-page duplicate cleanup as stock
                                    // masters, but keyed on CO only, not CO and BRANCH.
                                    STKDB.deleteSTKVARIANT_Duplicates(CO);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Variants <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKCPRHDR
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Contract Promotion Headers [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCPRHDR");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    // Promotion and reward requests ask only for active rows with only_active "Y".
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKCPRHDR> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKCPRHDR row = JSONObjectConvert.JSON2STKCPRHDR(jsonObj);
                                    if (!row.CPRNO.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updateSTKCPRHDR(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createSTKCPRHDR(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKCPRHDR]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Contract Promotion Headers <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKCPRDET
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Contract Promotion Details [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCPRDET");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKCprDet> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKCprDet row = JSONObjectConvert.JSON2STKCPRDET(jsonObj);
                                    if (!row.CPRNO.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.Branch = BRANCH;
                                        }
                                        // Contract promotion details are stored through the
                                        // contract price methods.
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updatePROMO_CONTRACT_PRICE(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createPROMO_CONTRACT_PRICE(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKCPRDET]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Contract Promotion Details <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKVARPROMHDR
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Variant Promotion Headers [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKVARPROMHDR");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<PROMO_VARIANT_HDR> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    PROMO_VARIANT_HDR row = JSONObjectConvert.JSON2PROMO_VARIANT_HDR(jsonObj);
                                    // Variant promotion headers and prices are keyed on a positive
                                    // VARIANTPROMO.
                                    if (row.VARIANTPROMO > 0) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updatePROMO_VARIANT_HDR(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createPROMO_VARIANT_HDR(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKVARPROMHDR]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Variant Promotion Headers <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKVARPROMDET
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Variant Promotion Details [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKVARPROMDET");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<PROMO_VARIANT_PRICE> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    PROMO_VARIANT_PRICE row = JSONObjectConvert.JSON2PROMO_VARIANT_PRICE(jsonObj);
                                    if (row.VARIANTPROMO > 0) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updatePROMO_VARIANT_PRICE(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createPROMO_VARIANT_PRICE(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKVARPROMDET]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Variant Promotion Details <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //POSVIPREWARDHDR
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>VIP Rewards Headers [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/POSVIPREWARDHDR");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<POSVIPRewardHdr> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    POSVIPRewardHdr row = JSONObjectConvert.JSON2POSVIPRewardHdr(jsonObj);
                                    // Reward headers and details have no key check, so every row
                                    // received is saved.
                                    if (row.CO.isEmpty()) {
                                        row.CO = CO;
                                        row.BRANCH = BRANCH;
                                    }
                                    if (remove_old_data)
                                        rows.add(row);
                                    else
                                        STKDB.updatePOSVIPRewardHdr(row);
                                }
                                if (remove_old_data) {
                                    STKDB.createPOSVIPRewardHdr(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[POSVIPREWARDHDR]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("VIP Rewards Headers <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //POSVIPREWARDDET
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>VIP Rewards Details [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/POSVIPREWARDDET");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<POSVIPRewardDet> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    POSVIPRewardDet row = JSONObjectConvert.JSON2POSVIPRewardDet(jsonObj);
                                    if (row.CO.isEmpty()) {
                                        row.CO = CO;
                                        row.BRANCH = BRANCH;
                                    }
                                    if (remove_old_data)
                                        rows.add(row);
                                    else
                                        STKDB.updatePOSVIPRewardDet(row);
                                }
                                if (remove_old_data) {
                                    STKDB.createPOSVIPRewardDet(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[POSVIPREWARDDET]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("VIP Rewards Details <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKCOMBOHDR
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Combo Promotion Headers [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCOMBOHDR");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<PROMO_COMBO_HDR> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    PROMO_COMBO_HDR row = JSONObjectConvert.JSON2PROMO_COMBO_HDR(jsonObj);
                                    if (!row.COMBONO.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updatePROMO_COMBO_HDR(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createPROMO_COMBO_HDR(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKCOMBOHDR]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Combo Promotion Headers <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STKCOMBODET
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Combo Promotion Details [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKCOMBODET");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("only_active", "Y");
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<PROMO_COMBO_PRICE> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    PROMO_COMBO_PRICE row = JSONObjectConvert.JSON2PROMO_COMBO_PRICE(jsonObj);
                                    if (!row.COMBONO.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        if (remove_old_data)
                                            rows.add(row);
                                        else
                                            STKDB.updatePROMO_COMBO_PRICE(row);
                                    }
                                }
                                if (remove_old_data) {
                                    STKDB.createPROMO_COMBO_PRICE(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKCOMBODET]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Combo Promotion Details <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else {
                import_success.append("Skip Imported!<br/>");
            }


            //STKTXAN
            if (optStockHistory) {
                if (remove_old_data) {
                    STKDB.deleteSTKTxan();
                } else {
                    // Without a full replace, stock transactions older than VALID_HISTORY for CO
                    // and BRANCH are removed first.
                    STKDB.deleteSTKTxan_OldTXAN(CO, BRANCH, VALID_HISTORY);
                }
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Transactions[" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKTXAN-SUMMARY");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    // The stock summary takes the cutoff as fromdate, not valid_history.
                    params.put("fromdate", GENESIS.dateFormat.format(VALID_HISTORY));
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                List<STKTxan> rows = new ArrayList<>();
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    String line = ObjectJsonUtils.JSON_String(jsonObj, "LINE");
                                    STKTxan row = JSONObjectConvert.JSON2STOCKTXAN(jsonObj);
                                    // A stock transaction needs both a stock code and a warehouse.
                                    // Otherwise it is skipped, with no balance check.
                                    if (!row.STOCKCODE.isEmpty() && !row.WH.isEmpty()) {
                                        if (row.CO.isEmpty()) {
                                            row.CO = CO;
                                            row.BRANCH = BRANCH;
                                        }
                                        row.OldTxan = line.isEmpty() ? "N" : "Y";
                                        if (row.DRCR.isEmpty()) {
                                            // DRCR is filled only when the server left it blank.
                                            // POSCSH, POSASL and STKRTD become credit "C". STKGRV,
                                            // POSCSR and POSART become debit "D". Any other TXTP
                                            // keeps an empty DRCR.
                                            if (row.TXTP.equalsIgnoreCase("POSCSH") || row.TXTP.equalsIgnoreCase("POSASL") || row.TXTP.equalsIgnoreCase("STKRTD")) {
                                                row.DRCR = "C";
                                            } else if (row.TXTP.equalsIgnoreCase("STKGRV") || row.TXTP.equalsIgnoreCase("POSCSR") || row.TXTP.equalsIgnoreCase("POSART")) {
                                                row.DRCR = "D";
                                            }
                                        }
                                        if (remove_old_data) {
                                            rows.add(row);
                                        } else {
                                            STKDB.updateSTKTxan(row);
                                        }
                                        //UPDATE BALANCE
                                        try {
                                            // The balance row is only touched when system setting
                                            // 948 reads "Y". Any other value, or a missing one,
                                            // skips the whole balance check for every transaction
                                            // row.
                                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {
                                                // CalcSTKBalances is keyed by the row's own CO and
                                                // BRANCH, which may differ from the import's CO and
                                                // BRANCH when the server sent them. A null result
                                                // means no balance exists yet for that stock code
                                                // and warehouse.
                                                STKBalance check = STKDB.CalcSTKBalances(row.CO, row.BRANCH, row.STOCKCODE, row.WH);
                                                if (check == null) {
                                                    //CREATE NEW
                                                    STKBalance balance = new STKBalance();
                                                    // The new balance row carries only its key fields.
                                                    // CO and BRANCH come from the import and not from
                                                    // the row, so a row for another branch gets a
                                                    // balance created under this branch.
                                                    balance.STOCKCODE = row.STOCKCODE;
                                                    balance.CO = CO;
                                                    balance.BRANCH = BRANCH;
                                                    balance.WH = row.WH;
                                                    STKDB.updateSTKBalance(balance);
                                                }
                                            }
                                        } catch (Exception stkbalanceEx) {
                                            // Balance failures are caught per row, so one bad row
                                            // is only logged and the transaction import carries on
                                            // with the next row. Nothing is added to import_errors
                                            // for it.
                                            Log.e("IMPORT", "{STKBALANCE}" + stkbalanceEx.getMessage());
                                        }
                                    }
                                }
                                // On a full replace the page's transactions are bulk-inserted only
                                // after the balance checks above have run.
                                if (remove_old_data) {
                                    STKDB.createSTKTxan(rows);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKTXAN-SUMMARY]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Transactions <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else {
                import_success.append("Skip Imported!<br/>");
            }

            //STOCK QUICK SCAN
            if (optStockQuickMenu) {
                // Quick scans and their sub menus are cleared only on a full replace and are
                // always updated row by row.
                if (remove_old_data) {
                    STKDB.deleteSTKQuickScan();
                    STKDB.deleteSTKQuickScanSubMenus();
                }
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Quick Scans [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKQUICKSCAN");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    STKQuickScan row = JSONObjectConvert.JSON2QUICKSCAN(jsonObj);
                                    // Quick scan rows have no key check, so every row is saved.
                                    if (row.CO.isEmpty()) {
                                        row.CO = CO;
                                        row.BRANCH = BRANCH;
                                    }
                                    STKDB.updateSTKQuickScan(row, false);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKQUICKSCAN]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Quick Scans <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");

                //STOCK QUICK SCAN SUBMENU
                page_no = 1;
                TOTAL_PAGES = 1;
                RESULT_TOTAL = 0;
                has_erros = false;
                do {
                    dlg.publishStatus("Importing <strong>Stock Quick Scan Sub Menu  [" + page_no + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*1000</strong>...");
                    FullURL = Utils.CombineURL(API_URL, "LOCAL-STOCK/STKQUICKSCANSUBMENU");
                    params = ArrayListMultimap.create();
                    params.put("stkco", CO);
                    params.put("stkbranch", BRANCH);
                    params.put("page", String.valueOf(page_no));
                    params.put("pagemax", PAGE_MAX_STR);
                    params.put("pagination", "Y");
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, mainPostBody);
                    if (obj_result != null) {
                        if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                            if (obj_result.get("RESULT") instanceof JsonArray) {
                                RESULT = obj_result.getAsJsonArray("RESULT");
                                TOTAL_PAGES = ObjectJsonUtils.JSON_Int(obj_result, "TOTAL_PAGES");
                                RESULT_TOTAL = ObjectJsonUtils.JSON_Int(obj_result, "RESULT_TOTAL");
                                page_no = ObjectJsonUtils.JSON_Int(obj_result, "PAGE");
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    // Sub menu rows use the same converter as quick scans but go
                                    // to the sub menu table.
                                    STKQuickScan row = JSONObjectConvert.JSON2QUICKSCAN(jsonObj);
                                    if (row.CO.isEmpty()) {
                                        row.CO = CO;
                                        row.BRANCH = BRANCH;
                                    }
                                    STKDB.updateSTKQuickScanSubMenu(row, false);
                                }
                                page_no++;
                            }
                        } else {
                            has_erros = true;
                            import_errors.append("[STKQUICKSCANSUBMENU]").append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                        }
                    } else {
                        has_erros = true;
                    }
                } while (page_no <= TOTAL_PAGES && !has_erros);
                if (RESULT_TOTAL > 0)
                    import_success.append("Stock Quick Scan Sub Menu <strong>").append(RESULT_TOTAL).append("</strong> Imported!<br/>");
            } else {
                import_success.append("Skip Imported!<br/>");
            }

            // Stage 4 reports the stock sections. The builders are then reset for the remaining
            // imports reported in stage 5.
            StatusUpdate(4, import_errors.toString(), import_success.toString());
            import_errors = new StringBuilder();
            import_success = new StringBuilder();
            import_OTHERS();
            import_SVM();
            import_TIL_DATA();
            import_Documents();
            // After stage 5 the import also fetches GenChat shops and the RabbitMQ master,
            // restores API_LICENSE_SKIP to the value captured when the activity was created, and
            // then removes duplicate tills.
            StatusUpdate(5, import_errors.toString(), import_success.toString());

            //GENCHAT SHOPS
            GENESIS.connection.CheckGenChatShops(myDB, GENESIS.CurrentProfile.ServerCode);

            //RABBITMQ
            GENESIS.connection.getSysRabbitMQMaster(myDB);


            //RESET SKIP TYPE
            GENESIS.API_LICENSE_SKIP = OLD_SKIP;

            //REMOVE DUPLICATES
            myDB.deletePOSTillMaster_Duplicates();
            // Till master and till history duplicates are removed here, after import_TIL_DATA has
            // written them.
            myDB.deletePOSTillHistory_Duplicates();

            //UPDATE APP PARAMETERS
            myDB.updateAppParam("SYS", "SYS", 9, GENESIS.DTO.format(new Date()));
            // SYSTEM_SETTINGS is read again straight after app param 9 is set to the current time,
            // so the cached array holds the new value.
            GENESIS.SYSTEM_SETTINGS = myDB.getAppParamArray("SYS", "SYS");

            //REMOVE DUPLICATES
            myDB.deleteSysParams_Duplicates(GENESIS.CurrentProfile.CO);
            // Stock master and kit master duplicates are removed a second time, here for the
            // profile's CO and BRANCH. These may differ from the CO and BRANCH entered for this
            // import.
            STKDB.deleteSTKMasters_Duplicates(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            STKDB.deleteSTKKitMaster_Duplicates(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);

            // The till count is taken before the parameters are reloaded, using the profile's CO
            // and BRANCH rather than the entered codes. It is only checked when no parameter
            // restore was needed.
            int total_tills = myDB.Total_POSTillMasters(2, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[]{});
            //UPDATE ALL PARAMs
            GENESIS.SYS_Param = myDB.getSysParams(CO, BRANCH, "SYS");
            // All parameter caches are rebuilt from the local database so the checks below see
            // what the import just wrote. The company set uses an empty branch and module, and the
            // branch set uses an empty module.
            GENESIS.CO_Param = myDB.getSysParams(CO, "", "");
            GENESIS.BR_Param = myDB.getSysParams(CO, BRANCH, "");
            GENESIS.DEB_Param = myDB.getSysParams(CO, BRANCH, "DEB");
            GENESIS.STK_Param = myDB.getSysParams(CO, BRANCH, "STK");
            GENESIS.POS_Param = myDB.getSysParams(CO, BRANCH, "POS");
            GENESIS.APP_Param = myDB.getSysParams(CO, BRANCH, "APP");
            GENESIS.GLG_Param = myDB.getSysParams(CO, BRANCH, "GLG");
            GENESIS.SYSTEM_SETTINGS = myDB.getAppParamArray("SYS", "SYS");

            //RESTORE PARAMETERS
            if (GENESIS.BR_Param.size() == 0 || GENESIS.SYSTEM_SETTINGS.size() == 0 || GENESIS.CO_Param.size() == 0) {
                // The restore runs when the branch, company or app parameter sets are still empty
                // after the import. It uses MainPost, not mainPostBody, as the request body.
                curActivity.dlg.publishStatus("Restoring <strong>Shop Parameters</strong>...");
                FullURL = Utils.CombineURL(API_URL, "GET-APPSTORE/SHOP-PARAMETERS");
                params = ArrayListMultimap.create();
                // Here the global params are added before co_code and branch_code, the reverse of
                // every paged request above. The multimap keeps both orders as separate entries.
                params = GENESIS.connection.AddGlobalParams(params, false);
                params.put("co_code", CO);
                params.put("branch_code", BRANCH);
                obj_result = GENESIS.connection.web.HttpRequestJsonObject(FullURL, params, MainPost.toString());
                if (obj_result != null) {
                    if (ObjectJsonUtils.JSON_String(obj_result, "CODE").equalsIgnoreCase("0")) {
                        if (obj_result.get("RESULT") instanceof JsonArray) {
                            RESULT = obj_result.getAsJsonArray("RESULT");
                            if (!RESULT.isEmpty()) {
                                for (int i = 0; i < RESULT.size(); i++) {
                                    jsonObj = RESULT.get(i).getAsJsonObject();
                                    if (jsonObj == null)
                                        continue;

                                    String mod = ObjectJsonUtils.JSON_String(jsonObj, "MODCODE");
                                    int paramNo = ObjectJsonUtils.JSON_Int(jsonObj, "PARAMNO");
                                    String paramValue = ObjectJsonUtils.JSON_String(jsonObj, "PARAMVALUE");
                                    String paramName = ObjectJsonUtils.JSON_String(jsonObj, "PARAMNAME");

                                    // APP rows are written only into app parameters that already
                                    // exist locally and whose number is not in
                                    // GENESIS.bad_app_param. Unknown APP numbers are dropped, not
                                    // created.
                                    if (mod.equalsIgnoreCase("APP")) {
                                        // A paramNo listed in GENESIS.bad_app_param is never
                                        // overwritten from the server.
                                        if (Arrays.stream(GENESIS.bad_app_param).noneMatch(x -> x == paramNo)
                                                && myDB.getAppParam("SYS", "SYS", paramNo) != null) {
                                            myDB.updateAppParam("SYS", "SYS", paramNo, paramValue);
                                        }
                                    } else {
                                        SysParameter param = new SysParameter();
                                        param.CO = ObjectJsonUtils.JSON_String(jsonObj, "CO");
                                        param.Branch = ObjectJsonUtils.JSON_String(jsonObj, "BRANCH");
                                        param.MODCODE = mod;
                                        param.paramNO = paramNo;
                                        param.paramValue = paramValue;
                                        param.paramName = paramName;
                                        // Other modules' rows need a positive PARAMNO. A missing
                                        // or zero number is skipped, and the row's CO and BRANCH
                                        // come straight from the server.
                                        if (param.paramNO > 0)
                                            myDB.updateSysParameter(param);
                                    }
                                }
                                // The count shown is the number of rows received, including the
                                // APP rows that were filtered out and the rows with PARAMNO 0.
                                import_success.append("System Parameters <strong>").append(RESULT.size()).append("</strong> Imported!<br/>");
                                //RELOAD APP PARAMETER
                                GENESIS.SYSTEM_SETTINGS = myDB.getAppParamArray("SYS", "SYS");
                                GENESIS.SYS_Param = myDB.getSysParams(CO, BRANCH, "SYS");
                                GENESIS.CO_Param = myDB.getSysParams(CO, "", "");
                                GENESIS.BR_Param = myDB.getSysParams(CO, BRANCH, "");
                                GENESIS.DEB_Param = myDB.getSysParams(CO, BRANCH, "DEB");
                                GENESIS.STK_Param = myDB.getSysParams(CO, BRANCH, "STK");
                                GENESIS.POS_Param = myDB.getSysParams(CO, BRANCH, "POS");
                                GENESIS.APP_Param = myDB.getSysParams(CO, BRANCH, "APP");
                                GENESIS.GLG_Param = myDB.getSysParams(CO, BRANCH, "GLG");
                            } else {
                                // An empty list adds this error but leaves the caches as they
                                // were, so the recheck below fails.
                                import_errors.append("No Shop Parameters Found<br/>");
                            }
                        }
                    } else {
                        import_errors.append(ObjectJsonUtils.JSON_String(obj_result, "MESSAGE")).append("<br/>");
                    }
                } else {
                    // With no response the caches are not reloaded and the recheck decides the
                    // outcome.
                    import_errors.append("[NETWORK-CONNECTION-ERROR] No Shop Parameters Found<br/>");
                }
                // The same three sets are checked again after the restore attempt. If any is still
                // empty the import ends with code "X" and a message listing each empty set.
                if (GENESIS.BR_Param.size() == 0 || GENESIS.SYSTEM_SETTINGS.size() == 0 || GENESIS.CO_Param.size() == 0) {
                    String msg;
                    // The message starts with the branch line only when branch parameters are
                    // empty. The company and app lines are added after it, so all three failures
                    // can appear in one message.
                    if (GENESIS.BR_Param.size() == 0) {
                        msg = "<b>No Working Parameters Imported</b>:<br><br>Branch Parameters Cannot Be Empty<br/>";
                    } else {
                        msg = "<b>No Working Parameters Imported</b>:<br><br>";
                    }
                    if (GENESIS.CO_Param.size() == 0)
                        msg += "Company Parameters Cannot Be Empty<br/>";
                    if (GENESIS.SYSTEM_SETTINGS.size() == 0)
                        msg += "App Parameters Cannot Be Empty<br/>";
                    result.put(0, "X");
                    result.put(1, msg);
                    return result;
                }
            } else {
                //TILL MASTER
                if (total_tills <= 0) {
                    // The till check runs only when no parameter restore was needed. POS and TIL
                    // modules need at least one till. Other modules finish with zero tills.
                    if (GENESIS.CURRENT_MODULE.equalsIgnoreCase("POS") || GENESIS.CURRENT_MODULE.equalsIgnoreCase("TIL")) {
                        result.put(0, "X");
                        result.put(1, "No Till(s) Found");
                        return result;
                    }
                }
            }

            // This is a nanosecond difference, despite the name, and NanoToHumanTime is given
            // nanoseconds.
            long ms = System.nanoTime() - start_time;
            result.put(0, "0");
            result.put(1, "Done");
            result.put(2, Utils.NanoToHumanTime(ms));
            // Success returns code "0" even when sections failed. Those failures only appear in
            // the StatusUpdate text.
            return result;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposing the activity's disposables cancels delivery of the result.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> result) {
                        // The full status view is hidden before any dialog is shown.
                        curActivity.dlg.StatusFullView(false, "");
                        String code = Utils.Number_Map_String(result, 0);
                        String info = Utils.Number_Map_String(result, 1);
                        String time_taken = Utils.Number_Map_String(result, 2);
                        // An empty code is shown as an error with whatever message came back.
                        if (!code.isEmpty()) {
                            if (code.equalsIgnoreCase("0")) {
                                // has_errors chooses between the warning dialog and the success
                                // dialog. It is a different field from has_erros, which only
                                // controls the paging loops.
                                if (has_errors) {
                                    dlg.WarningDialog(true, "Import completed, but some records had issues.<br/><br/><small>Time taken <b>" + time_taken + "</b></small>", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                        }

                                        @Override
                                        public void onError(Throwable message) {
                                        }
                                    });
                                } else {
                                    dlg.SuccessDialog(true, "Import complete.<br/><br/><small>Time taken <b>" + time_taken + "</b></small>", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            // close_after_import only takes effect on the plain
                                            // success path. The warning dialog and the error
                                            // dialogs always leave the activity open.
                                            if (close_after_import)
                                                Out();
                                        }

                                        @Override
                                        public void onError(Throwable message) {
                                            if (close_after_import)
                                                Out();
                                        }
                                    });
                                }
                            } else {
                                dlg.ErrorDialog(info + "<br/><br/><small>Time taken <b>" + time_taken + "</b></small>");
                            }
                        } else {
                            dlg.ErrorDialog(info + "<br/><br/><small>Time taken <b>" + time_taken + "</b></small>");
                        }
                        // The label is updated on every result, success or not, with the time
                        // taken.
                        lblInfo.setText(Utils.fromHtml("<small>Last time taken <b>" + time_taken + "</b></small>"));
                        // The flag is cleared only after the dialog has been shown.
                        busy_importing = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        busy_importing = false;
                        // An exception thrown inside the import is only logged. No dialog is
                        // shown, so the user sees just the status view close.
                        Log.e("IMPORT", "{SERVER_IMPORT}" + e.getMessage());
                        curActivity.dlg.StatusFullView(false, "");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

}
