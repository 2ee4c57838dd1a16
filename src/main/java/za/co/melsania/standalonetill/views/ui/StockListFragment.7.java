package za.co.melsania.standalonetill.views.ui;

import android.util.Log;
import android.util.SparseArray;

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
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKAltSuppliers;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKMstSplitCode;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * This fragment imports the stock tables for the current profile's company and branch from the
 * server into the local database, page by page. It then reports one combined result in a dialog.
 */
public class StockListFragment extends CoreFragment{
    String WH,PRICECODE;
    sysimgDB imgDB;
    /**
     * This holds the import subscription added in onSubscribe.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The import runs ten sections in a fixed order: masters, prices, sizes, splits, kit masters,
     * alternate barcodes, alternate stock codes, alternate suppliers, transactions and daily
     * stats. Duplicate cleanup follows. Each section pages through its own endpoint, and a failed
     * section stops itself only.
     */
    void actImportRecord(){
        try {

            // The wait overlay is shown before the background work starts and is hidden at the
            // start of onNext.
            curActivity.dlg.StatusView(true,"Please wait...");
            // The callable does the network and database work on an IO thread. The result is
            // delivered on the main thread, where the dialogs are shown.
            Observable
                    .fromCallable(() -> {
                        // The result keys are 0 for the status ("0" success, "X" server messages,
                        // "E-0006" precondition or exception), 1 for the message text, and 2, set
                        // only on exception, to an empty string.
                        SparseArray<String> result = new SparseArray<>();
                        try {
                            // The network check comes before the registration check. Both return
                            // "E-0006" with their own text before anything is cleared or imported.
                            if (!Utils.isNetworkConnected(curActivity)) {
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, Not Network Connection Found!");
                                return result;
                            }
                            if (GENESIS.CurrentProfile == null) {
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, App is Not Registered!");
                                return result;
                            }

                            // The license-skip flag is saved here and put back after the duplicate
                            // cleanup. Every request in between runs with it set to "Y".
                            String restore_skip=GENESIS.API_LICENSE_SKIP;
                            GENESIS.API_LICENSE_SKIP="Y";
                            // CO and BRANCH are uppercased once, then sent with every request and
                            // copied into records that arrive without a company. The duplicate
                            // cleanup at the end uses the profile values as stored, not these
                            // uppercased copies.
                            String CO=GENESIS.CurrentProfile.CO.toUpperCase();
                                String BRANCH=GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            StringBuilder MSG=new StringBuilder();
                            StringBuilder MSG2=new StringBuilder();
                            // "V2" is appended to ServerURL with no separator added, so any
                            // separator has to already end ServerURL. For example, ".../api/"
                            // becomes ".../api/V2".
                            String PostURL=new StringBuilder().append(GENESIS.connection.ServerURL).append("V2").toString();

                            // One post body is built here and sent unchanged with every page of
                            // every section.
                            JSONObject postObject=GENESIS.connection.getMainPostObject();
                            // This is always true here, so every run clears the stock images
                            // first.
                            boolean isFullImport=true;
                            // Setting 250 is a day count for the transaction window. Values of 2
                            // or less become 3, and the count is then negated so IncrementDay
                            // steps back from today. For example, "30" gives -30, so fromdate is
                            // 30 days before now, and "1" gives -3.
                            int oneMonth=Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,250));
                            if(oneMonth<=2){
                                oneMonth=3;
                            }
                            oneMonth=oneMonth*-1;
                            Date imp_fromDate=Utils.IncrementDay(new Date(),oneMonth);

                            // This runs before any page is requested, so the stock images stay
                            // cleared even if every later request fails.
                            if(isFullImport){
                                //DELETE IMAGES
                                imgDB.clearSTKImages();
                            }

                            // The if(true) blocks only create a scope, so each section can
                            // redeclare total, page, pageMax and its other locals under the same
                            // names.
                            if(true){
                                // total holds the RESULT_TOTAL of the last accepted page, not a
                                // count of rows written here.
                                int total=0;
                                int page=1;
                                // pageMax starts at 1 so the first page is always requested. The
                                // real page count comes from the first response's TOTAL_PAGES.
                                int pageMax=1;
                                String resURL="";
                                boolean isError=false;
                                // The page size is sent as pagemax. TOTAL_PAGES is taken from the
                                // server as given and not recomputed from it.
                                int PERPAGE=1000;
                                // The loop stops once page passes the server's page count, on a
                                // non-zero CODE, or on a null response.
                                while (page<=pageMax && isError==false){

                                    // This shows progress as, for example, "Stocks[1]*1000" on the
                                    // first page, before the page count is known, and
                                    // "Stocks[2/3]*1000" after it.
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stocks[").append(page)
                                            .append(pageMax>1?"/"+pageMax:"")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/FULL-STKMASTERS");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    // The query list is reassigned because AddGlobalParams returns
                                    // the list that is then sent.
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    // A null response ends this section only, and the later
                                    // sections still run. It adds nothing to MSG, so a null
                                    // response alone does not make the final status "X".
                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        // CODE is compared with "0" as a string, ignoring case.
                                        // Any other value stops this section and appends the
                                        // server MESSAGE to MSG.
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            // Only an array RESULT is processed. The page counters
                                            // and total are updated only inside this branch.
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax=ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total=ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                // The next page number comes from the server's PAGE
                                                // echo plus one, not from the local counter. For
                                                // example, PAGE=2 with TOTAL_PAGES=3 requests page 3
                                                // next, and PAGE=3 with TOTAL_PAGES=3 ends the loop.
                                                page=ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    // getAsJsonObject throws on an element that is not
                                                    // an object. That ends the whole import through the
                                                    // outer catch with "E-0006", not just this section.
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKMaster sql_record = JSONObjectConvert.JSON2STOCK(dataObject);
                                                        // Rows with an empty stock code are skipped.
                                                        if (!sql_record.STOCKCODE.isEmpty()) {
                                                            // Only rows with an empty company get the profile's
                                                            // company and branch. A row that has a company keeps
                                                            // its own branch.
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            // Rows are written one at a time as pages arrive, so
                                                            // rows from earlier pages remain if a later page
                                                            // fails.
                                                            STKDB.updateSTKMaster(sql_record);
                                                        }
                                                    }
                                                }
                                                page++;
                                            }
                                        } else {
                                            // The server message is collected here, and any text
                                            // in MSG makes the final status "X". This section adds
                                            // no tag in front of its message, unlike most later
                                            // sections.
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError=true;
                                        }
                                    }else{
                                        isError=true;
                                    }
                                }
                                // The count is reported only when the server gave a positive
                                // total.
                                if(total>0){
                                    MSG2.append("Stock Master <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }


                            // The price section follows the same paging rules as the masters
                            // section, and its rows are keyed by PRICECODE.
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Price[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKPRICE");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKPrice sql_record = JSONObjectConvert.JSON2STOCKPRICE(dataObject);
                                                        // Price rows with an empty price code are skipped.
                                                        if (!sql_record.PRICECODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKPrice(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            }
                                        } else {
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Price <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }
                            // The sizes section follows the same paging rules, and its rows are
                            // keyed by SIZECODE.
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Master Sizes[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKMSTSIZES");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKMstSize sql_record = JSONObjectConvert.JSON2STOCKSIZE(dataObject);
                                                        if (!sql_record.SIZECODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKMstSizes(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            }
                                        } else {
                                            // The tag names the failing section inside the
                                            // combined message.
                                            MSG.append("[STKMSTSIZES]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Sizes <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }
                            // The splits section follows the same paging rules, and its rows are
                            // keyed by the numeric SplitCode.
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Splits[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKSPLITS");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKMstSplitCode sql_record = JSONObjectConvert.JSON2STOCKSPLIT(dataObject);
                                                        // A split code of 0 or less is treated as missing,
                                                        // and the row is skipped.
                                                        if (sql_record.SplitCode > 0) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKMstSplitCodes(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            }
                                        } else {
                                            MSG.append("[STKSPLITS]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Splits <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }
                             // The kit master section follows the same paging rules, and its rows
                             // are keyed by STOCKCODE.
                             if(true){
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Kit Master[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKKITMASTER");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKKitMaster sql_record = JSONObjectConvert.JSON2KITMST(dataObject);
                                                        if (!sql_record.STOCKCODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKKitMaster(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            }
                                        } else {
                                            MSG.append("[STKKITMASTER]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Kit Master <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }
                            // The alternate barcode section follows the same paging rules, and its
                            // rows are keyed by BARCODE.
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Alt. Barcodes[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKALTBARCODES");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKAltBarcode sql_record = JSONObjectConvert.JSON2ALTBARCDOE(dataObject);
                                                        if (!sql_record.BARCODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKAltBarcodes(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            }
                                        } else {
                                            // This section's message carries no tag, like the
                                            // masters and prices sections.
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Alt. Barcode <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }

                            // The alternate stock code section follows the same paging rules, and
                            // its rows are keyed by ALTCODE.
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Alt. Stock Codes[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKALTSTOCKCODES");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKAltStockCode sql_record = JSONObjectConvert.JSON2ALTCDOE(dataObject);
                                                        if (!sql_record.ALTCODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKAltStockCodes(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            }
                                        } else {
                                            MSG.append("[STKALTSTOCKCODES]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Alt. Stock code <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }

                            // The alternate supplier section follows the same paging rules, and
                            // its rows are keyed by SUPPCODE.
                            if (true) {
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Alt. Suppliers[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKALTSUPPLIERS");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKAltSuppliers sql_record = JSONObjectConvert.JSON2ALTSUPPLIER(dataObject);
                                                        if (!sql_record.SUPPCODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            STKDB.updateSTKAltSuppliers(sql_record);
                                                        }
                                                    }
                                                }

                                                page++;
                                            }
                                        } else {
                                            MSG.append("[STKALTSUPPLIERS]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Alt. Suppliers <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }

                            // The transaction summary is the only section limited by date. It uses
                            // imp_fromDate computed from setting 250 above.
                            if(true){
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Transactions[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKTXAN-SUMMARY");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    // The date is formatted with GENESIS.dateFormat, the same
                                    // value for every page of this section.
                                    query_params.put("fromdate", GENESIS.dateFormat.format(imp_fromDate));
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        // LINE is read from the raw JSON, not from the
                                                        // converted record. A non-empty LINE marks the row
                                                        // with OldTxan "Y", and an empty or missing LINE
                                                        // marks it "N".
                                                        String LN=ObjectJsonUtils.JSON_String(dataObject,"LINE");
                                                        STKTxan sql_record = JSONObjectConvert.JSON2STOCKTXAN(dataObject);
                                                        // The warehouse defaults to "01" before the stock
                                                        // code check, so the balance step below always gets
                                                        // a non-empty warehouse.
                                                        if(sql_record.WH.isEmpty()){
                                                            sql_record.WH="01";
                                                        }
                                                        if (!sql_record.STOCKCODE.isEmpty()) {
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.BRANCH=BRANCH;
                                                            }
                                                            sql_record.OldTxan=LN.isEmpty()?"N":"Y";
                                                            // DRCR is derived only when the server sent none.
                                                            // Transaction types outside both lists keep an empty
                                                            // DRCR.
                                                            if(sql_record.DRCR.isEmpty()){
                                                                // Derive debit/credit from the transaction type
                                                                if(sql_record.TXTP.equalsIgnoreCase("POSCSH") ||
                                                                        sql_record.TXTP.equalsIgnoreCase("POSASL") ||
                                                                                sql_record.TXTP.equalsIgnoreCase("STKRTD")){
                                                                    sql_record.DRCR="C";
                                                                }else if(sql_record.TXTP.equalsIgnoreCase("STKGRV") ||
                                                                        sql_record.TXTP.equalsIgnoreCase("POSCSR") ||
                                                                        sql_record.TXTP.equalsIgnoreCase("POSART")
                                                                ){
                                                                    sql_record.DRCR="D";
                                                                }
                                                            }
                                                            // The transaction is written before the balance
                                                            // step, so CalcSTKBalances already includes this
                                                            // row.
                                                            STKDB.updateSTKTxan(sql_record);
                                                            // Balance failures are only logged. They neither
                                                            // stop the import nor add to MSG, so the final
                                                            // status can still be "0".
                                                            try{
                                                                // Setting 948 is re-read for every transaction row.
                                                                // Only "Y", in any case, turns on the balance work.
                                                                String DAT=Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,948);
                                                                if(DAT.equalsIgnoreCase("Y")){
                                                                    STKBalance sql_bal=null;
                                                                    sql_bal=STKDB.CalcSTKBalances(sql_record.CO,sql_record.BRANCH,sql_record.STOCKCODE,sql_record.WH);
                                                                    // When no balance comes back, a new balance row is
                                                                    // stored with only its key fields set. CO and BRANCH
                                                                    // come from the uppercased profile values, not from
                                                                    // the transaction record.
                                                                    if(sql_bal==null){
                                                                        sql_bal=new STKBalance();
                                                                        sql_bal.STOCKCODE=sql_record.STOCKCODE;
                                                                        sql_bal.CO=CO;
                                                                        sql_bal.BRANCH=BRANCH;
                                                                        sql_bal.WH=sql_record.WH;
                                                                        STKDB.updateSTKBalance(sql_bal);
                                                                    }
                                                                }
                                                            }catch(Exception ex){
                                                                Log.e("IMPORT", "{STKBALANCE}" + ex.getMessage());
                                                            }
                                                        }
                                                    }
                                                }

                                                page++;
                                            }
                                        } else {
                                            MSG.append("[STKTXAN-SUMMARY]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Transactions <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }


                            // The daily stats section follows the same paging rules. Its model
                            // spells the key fields StockCode and Branch.
                            if(true){
                                int total = 0;
                                int page = 1;
                                int pageMax = 1;
                                String resURL = "";
                                boolean isError = false;
                                int PERPAGE = 1000;
                                while (page <= pageMax && isError == false) {
                                    curActivity.dlg.publishStatus(new StringBuilder().append("Importing <strong>Stock Daily Stats[").append(page)
                                            .append(pageMax > 1 ? "/" + pageMax : "")
                                            .append("]*").append(PERPAGE)
                                            .append("</strong>...").toString());

                                    resURL = Utils.CombineURL(PostURL, "LOCAL-STOCK/STKDAILYSTATS");
                                    ListMultimap<String, String> query_params = ArrayListMultimap.create();
                                    query_params.put("stkco", CO);
                                    query_params.put("stkbranch", BRANCH);
                                    query_params.put("page", String.valueOf(page));
                                    query_params.put("pagemax", String.valueOf(PERPAGE));
                                    query_params.put("pagination", "Y");
                                    query_params = GENESIS.connection.AddGlobalParams(query_params, false);

                                    JsonObject jsonObject = GENESIS.connection.web.HttpRequestJsonObject(resURL, query_params, postObject.toString());
                                    if (jsonObject != null) {
                                        if (ObjectJsonUtils.JSON_String(jsonObject, "CODE").equalsIgnoreCase("0")) {
                                            if (jsonObject.get("RESULT") instanceof JsonArray) {
                                                JsonArray arrData = jsonObject.getAsJsonArray("RESULT");
                                                pageMax = ObjectJsonUtils.JSON_Int(jsonObject, "TOTAL_PAGES");
                                                total = ObjectJsonUtils.JSON_Int(jsonObject, "RESULT_TOTAL");
                                                page = ObjectJsonUtils.JSON_Int(jsonObject, "PAGE");
                                                List<Integer> listInserted = new ArrayList<>();
                                                int count = arrData.size();
                                                for (int i = 0; i < count; i++) {
                                                    JsonObject dataObject = arrData.get(i).getAsJsonObject();
                                                    if (dataObject != null) {
                                                        STKDailyStats sql_record = JSONObjectConvert.JSON2DAILYSTATS(dataObject);
                                                        // Rows with an empty StockCode are skipped.
                                                        if(!sql_record.StockCode.isEmpty()){
                                                            if (sql_record.CO.isEmpty()) {
                                                                sql_record.CO=CO;
                                                                sql_record.Branch=BRANCH;
                                                            }
                                                            STKDB.updateSTKDailyStats(sql_record,false);
                                                        }

                                                    }
                                                }

                                                page++;
                                            }
                                        } else {
                                            MSG.append("[STKDAILYSTATS]");
                                            MSG.append(ObjectJsonUtils.JSON_String(jsonObject, "MESSAGE"));
                                            MSG.append("<br/>");
                                            isError = true;
                                        }
                                    } else {
                                        isError = true;
                                    }
                                }
                                if (total > 0) {
                                    MSG2.append("Stock Daily Stats <strong>");
                                    MSG2.append(total);
                                    MSG2.append("</strong> Imported!<br/>");
                                }
                            }

                            // Duplicates are removed once, after all sections, and only for stock
                            // masters and kit masters. A failure here is swallowed and does not
                            // affect the reported status.
                            try{
                                STKDB.deleteSTKMasters_Duplicates(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH);
                                STKDB.deleteSTKKitMaster_Duplicates(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH);
                            }catch (Exception ex2){
                                ex2.fillInStackTrace();
                            }
                            // The license-skip flag is restored only after all requests and the
                            // cleanup have run.
                            GENESIS.API_LICENSE_SKIP=restore_skip;
                            // Any server message gives status "X" and only those messages; the
                            // success counts in MSG2 are then dropped. Otherwise the status is "0"
                            // with the counts, or the fallback text when no section reported a
                            // positive total.
                            String values = MSG.toString();
                            if(values.isEmpty()){
                                result.put(0, "0");
                                values=MSG2.toString();
                                if(values.isEmpty()){
                                    values="Done, nothing Found To Imported";
                                }
                                result.put(1, values);
                            }else{
                                result.put(0, "X");
                                result.put(1, values);
                            }

                        } catch (Exception ex) {
                            // Any exception in the import body, including one from a single bad
                            // row, ends every remaining section. The status becomes "E-0006" with
                            // a friendly message, and key 2 is set to an empty string.
                            ex.fillInStackTrace();
                            result.put(0, "E-0006");
                            result.put(1, UserMessage.friendly(ex));
                            result.put(2, "");
                        }
                        return result;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> values) {
                            // The overlay is hidden first, so it is gone before any dialog opens.
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String RESULT_ID = Utils.Number_Map_String(values, 0);
                                String RESULT_MSG = Utils.Number_Map_String(values, 1);
                                // An empty status is shown as an error with whatever message came
                                // back.
                                if (RESULT_ID.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(RESULT_MSG);
                                } else {
                                    // Only status "0" counts as success. "X" and "E-0006" both
                                    // open the error dialog.
                                    boolean result = RESULT_ID.equalsIgnoreCase("0");
                                    if (result) {
                                        curActivity.dlg.SuccessDialog(RESULT_MSG, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                // The list refreshes whether the success dialog
                                                // closes normally or reports an error.
                                                RefreshMethod(1,true);
                                            }

                                            @Override
                                            public void onError(Throwable msg) {
                                                RefreshMethod(1,true);
                                            }
                                        });
                                    } else {
                                        curActivity.dlg.ErrorDialog(RESULT_MSG);
                                    }
                                }
                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            // This catches failures raised on the calling thread while showing the overlay or
            // building the subscription, not failures inside the import itself.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }
}
