package za.co.melsania.standalonetill.views.ui;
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
import java.util.Date;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Stock list screen. last_page records the page to reload after an import.
 */
public class StockListFragment extends CoreFragment {

    /**
     * Starts at 1 so a refresh before any paging loads the first page.
     */
    int last_page = 1;
    String WH;
    private final CompositeDisposable disposables = new CompositeDisposable();
    String PRICECODE;

    /**
     * Pulls one stock item and its related tables from the server into the local database. The
     * tables are prices, sizes, kits, alternate barcodes and codes, transaction summary and daily
     * stats. Then it recalculates balances and shows the outcome.
     */
    void actImportRecordStock(final STKMaster StockModel) {
        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                // Key 0 holds the result code and key 1 the message. Key 2 is set only in the
                // exception branch. Codes used: "0" for success, "X" for collected server errors,
                // and "E-0006" for early exits and exceptions.
                SparseArray<String> results = new SparseArray<>();
                try {
                    // With no profile there is no company or branch to send. The import stops
                    // before any request is made.
                    if (GENESIS.CurrentProfile == null) {
                        results.put(0, "E-0006");
                        results.put(1, "Sorry, App is Not Registered!");
                        return results;
                    } else {
                        String API_LIC_SKIP = GENESIS.API_LICENSE_SKIP;
                        // The licence-skip flag is forced to "Y" for the duration of the import.
                        // The previous value is saved first so it can be put back once the
                        // requests are done.
                        GENESIS.API_LICENSE_SKIP = "Y";
                        String Static_Company = GENESIS.CurrentProfile.CO.toUpperCase();
                        String Static_Branch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                        // Every endpoint in this import sits under the "V2" path of the server
                        // URL.
                        final String PATH = GENESIS.connection.ServerURL + "V2";
                        // The same post body is sent with every request in this import.
                        final JSONObject MainObj = GENESIS.connection.getMainPostObject();
                        ListMultimap<String, String> getParam1;
                        JsonObject jResponse;
                        String URL;
                        StringBuilder error = new StringBuilder();
                        // The network check runs on the worker thread after the status view is
                        // shown. A missing connection returns "E-0006" without touching the
                        // database.
                        if (!Utils.isNetworkConnected(curActivity)) {
                            results.put(0, "E-0006");
                            results.put(1, "Sorry, No Network Connection Found!");
                            return results;
                        }
                        // HistoryDays comes from the system setting under key 250. It sets both
                        // the transaction fromdate and the window passed to sumSTKTxan. For
                        // example, 90 gives a FromDate 90 days before today.
                        int HistoryDays = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
                        Date FromDate = Utils.IncrementDay(new Date(), HistoryDays * -1);
                        URL = Utils.CombineURL(PATH, "LOCAL-STOCK/FULL-STKMASTERS");
                        getParam1 = ArrayListMultimap.create();
                        getParam1.put("stkco", Static_Company);
                        getParam1.put("stkbranch", Static_Branch);
                        getParam1.put("stockcode", StockModel.STOCKCODE);
                        // page 1 with pagemax 1000 and pagination "N" asks for everything in a
                        // single request. No loop fetches further pages.
                        getParam1.put("page", String.valueOf(1));
                        getParam1.put("pagemax", String.valueOf(1000));
                        getParam1.put("pagination", "N");
                        // AddGlobalParams returns the map to use, so its result replaces getParam1
                        // rather than the map being changed in place.
                        getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                        jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                        // A null response adds nothing to error. Only a reply whose CODE is not
                        // "0" is reported. The same holds for every child request below.
                        if (jResponse != null) {
                            String CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                            if (CODE.equalsIgnoreCase("0")) {
                                if (jResponse.get("RESULT") instanceof JsonArray) {
                                    JsonArray StockArry = jResponse.getAsJsonArray("RESULT");
                                    for (int iIndex = 0; iIndex < StockArry.size(); iIndex++) {
                                        JsonObject eDoc = StockArry.get(iIndex).getAsJsonObject();
                                        if (eDoc != null) {
                                            STKMaster StockRcd = JSONObjectConvert.JSON2STOCK(eDoc);
                                            // Records with an empty STOCKCODE are skipped, along
                                            // with all their child tables.
                                            if (!StockRcd.STOCKCODE.isEmpty()) {
                                                // CO and BRANCH are filled from the profile only
                                                // when CO is blank. A record that already carries a
                                                // CO keeps its own BRANCH, even if that branch is
                                                // blank.
                                                if (StockRcd.CO.isEmpty()) {
                                                    StockRcd.CO = Static_Company;
                                                    StockRcd.BRANCH = Static_Branch;
                                                }
                                                // The master and its quick-menu entry are written
                                                // before any child table, so the child rows are
                                                // stored after their master exists locally.
                                                STKDB.updateSTKMaster(StockRcd);
                                                STKDB.updateQuickMenuStocks(StockRcd);

                                                //----------------------------------STKPRICE----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKPRICE");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                // A null child response is passed over, and the
                                                // import moves on to the next table.
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKPrice PRICE = JSONObjectConvert.JSON2STOCKPRICE(eDoc);
                                                                    if (!PRICE.PRICECODE.isEmpty()) {
                                                                        if (PRICE.CO.isEmpty()) {
                                                                            PRICE.CO = Static_Company;
                                                                            PRICE.BRANCH = Static_Branch;
                                                                        }
                                                                        STKDB.updateSTKPrice(PRICE);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // Price errors are appended without a section tag,
                                                        // the same as barcode and master errors.
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKPRICE----------------------------------------------
                                                //----------------------------------STKMSTSIZES----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKMSTSIZES");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKMstSize SIZE = JSONObjectConvert.JSON2STOCKSIZE(eDoc);
                                                                    if (!SIZE.SIZECODE.isEmpty()) {
                                                                        if (SIZE.CO.isEmpty()) {
                                                                            SIZE.CO = Static_Company;
                                                                            SIZE.BRANCH = Static_Branch;
                                                                        }
                                                                        STKDB.updateSTKMstSizes(SIZE);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // The section tag goes before the server message so
                                                        // the error dialog shows which table failed.
                                                        error.append("[STKMSTSIZES]");
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKMSTSIZES----------------------------------------------
                                                //----------------------------------STKKITMASTER----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKKITMASTER");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKKitMaster KIT = JSONObjectConvert.JSON2KITMST(eDoc);
                                                                    if (!KIT.STOCKCODE.isEmpty()) {
                                                                        if (KIT.CO.isEmpty()) {
                                                                            KIT.CO = Static_Company;
                                                                            KIT.BRANCH = Static_Branch;
                                                                        }
                                                                        // Kit rows are kept when their STOCKCODE is set.
                                                                        // They are sent once per master record returned.
                                                                        STKDB.updateSTKKitMaster(KIT);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        error.append("[STKKITMASTER]");
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKKITMASTER----------------------------------------------
                                                //----------------------------------STKALTBARCODES----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKALTBARCODES");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKAltBarcode BARCODE = JSONObjectConvert.JSON2ALTBARCDOE(eDoc);
                                                                    // Alternate barcodes without a barcode value are
                                                                    // skipped.
                                                                    if (!BARCODE.BARCODE.isEmpty()) {
                                                                        if (BARCODE.CO.isEmpty()) {
                                                                            BARCODE.CO = Static_Company;
                                                                            BARCODE.BRANCH = Static_Branch;
                                                                        }
                                                                        STKDB.updateSTKAltBarcodes(BARCODE);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKALTBARCODES----------------------------------------------
                                                //----------------------------------STKALTSTOCKCODES----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKALTSTOCKCODES");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKAltStockCode ALTCODE = JSONObjectConvert.JSON2ALTCDOE(eDoc);
                                                                    if (!ALTCODE.ALTCODE.isEmpty()) {
                                                                        if (ALTCODE.CO.isEmpty()) {
                                                                            ALTCODE.CO = Static_Company;
                                                                            ALTCODE.BRANCH = Static_Branch;
                                                                        }
                                                                        STKDB.updateSTKAltStockCodes(ALTCODE);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        error.append("[STKALTSTOCKCODES]");
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKALTSTOCKCODES----------------------------------------------
                                                //----------------------------------STKTXAN----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKTXAN-SUMMARY");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                // Only the transaction summary is filtered by date.
                                                // It sends FromDate, which is HistoryDays before
                                                // today.
                                                getParam1.put("fromdate", GENESIS.dateFormat.format(FromDate));
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    // LINE is read from the raw JSON before conversion.
                                                                    // OldTxan is "Y" whenever the server sent a
                                                                    // non-empty LINE, and "N" otherwise.
                                                                    String LINE = ObjectJsonUtils.JSON_String(eDoc, "LINE");
                                                                    STKTxan TXAN = JSONObjectConvert.JSON2STOCKTXAN(eDoc);
                                                                    // A transaction is stored only when it has both a
                                                                    // stock code and a warehouse. Rows missing either
                                                                    // are dropped without an error.
                                                                    if (!TXAN.STOCKCODE.isEmpty() && !TXAN.WH.isEmpty()) {
                                                                        if (TXAN.CO.isEmpty()) {
                                                                            TXAN.CO = Static_Company;
                                                                            TXAN.BRANCH = Static_Branch;
                                                                        }
                                                                        TXAN.OldTxan = LINE.isEmpty() ? "N" : "Y";
                                                                        // Derive debit/credit from the transaction type when it is missing
                                                                        if (TXAN.DRCR.isEmpty()) {
                                                                            if (TXAN.TXTP.equalsIgnoreCase("POSCSH") || TXAN.TXTP.equalsIgnoreCase("POSASL") || TXAN.TXTP.equalsIgnoreCase("STKRTD")) {
                                                                                TXAN.DRCR = "C";
                                                                            } else if (TXAN.TXTP.equalsIgnoreCase("STKGRV") || TXAN.TXTP.equalsIgnoreCase("POSCSR") || TXAN.TXTP.equalsIgnoreCase("POSART")) {
                                                                                TXAN.DRCR = "D";
                                                                            }
                                                                        }
                                                                        STKDB.updateSTKTxan(TXAN);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        error.append("[STKTXAN-SUMMARY]");
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKTXAN----------------------------------------------
                                                //--------------------------------------STKDAILYSTATS----------------------------------------------
                                                URL = Utils.CombineURL(PATH, "LOCAL-STOCK/STKDAILYSTATS");
                                                getParam1 = ArrayListMultimap.create();
                                                getParam1.put("stkco", Static_Company);
                                                getParam1.put("stkbranch", Static_Branch);
                                                getParam1.put("stockcode", StockRcd.STOCKCODE);
                                                getParam1.put("linkcode", StockRcd.LINKCODE);
                                                getParam1.put("page", String.valueOf(1));
                                                getParam1.put("pagemax", String.valueOf(1000));
                                                getParam1.put("pagination", "N");
                                                getParam1 = GENESIS.connection.AddGlobalParams(getParam1, false);
                                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(URL, getParam1, MainObj.toString());
                                                if (jResponse != null) {
                                                    CODE = ObjectJsonUtils.JSON_String(jResponse, "CODE");
                                                    if (CODE.equalsIgnoreCase("0")) {
                                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                                            JsonArray XArry = jResponse.getAsJsonArray("RESULT");
                                                            for (int i = 0; i < XArry.size(); i++) {
                                                                eDoc = XArry.get(i).getAsJsonObject();
                                                                if (eDoc != null) {
                                                                    STKDailyStats STK = JSONObjectConvert.JSON2DAILYSTATS(eDoc);
                                                                    if (!STK.StockCode.isEmpty()) {
                                                                        if (STK.CO.isEmpty()) {
                                                                            STK.CO = Static_Company;
                                                                            STK.Branch = Static_Branch;
                                                                        }
                                                                        // Daily stats are written only for rows that have a
                                                                        // stock code.
                                                                        STKDB.updateSTKDailyStats(STK, false);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        error.append("[STKDAILYSTATS]");
                                                        error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                                        error.append("<br/>");
                                                    }
                                                }
                                                //--------------------------------------STKDAILYSTATS----------------------------------------------
                                                //--------------------------------------STKBALANCES----------------------------------------------
                                                if (stockDB.BALANCE_STOCK_SET.contains(StockRcd.STOCKTYPE.toUpperCase())) {
                                                    STKDB.CalcSTKBalances(StockRcd.CO, StockRcd.BRANCH, StockRcd.STOCKCODE, StockRcd.DEFAULTWH);
                                                    // The branch warehouse under key 1 of BR_Param gets
                                                    // a second calculation only when it differs from the
                                                    // item's DEFAULTWH, ignoring case. This way the same
                                                    // warehouse is never calculated twice.
                                                    if (!Utils.Number_Map_String(GENESIS.BR_Param, 1).equalsIgnoreCase(StockRcd.DEFAULTWH)) {
                                                        STKDB.CalcSTKBalances(StockRcd.CO, StockRcd.BRANCH, StockRcd.STOCKCODE, Utils.Number_Map_String(GENESIS.BR_Param, 1));
                                                    }
                                                }
                                                //--------------------------------------STKBALANCES----------------------------------------------
                                            }
                                        }
                                    }
                                }
                            } else {
                                error.append(ObjectJsonUtils.JSON_String(jResponse, "MESSAGE"));
                                error.append("<br/>");
                            }
                        }
                        // This puts back the licence-skip value saved before the requests started.
                        GENESIS.API_LICENSE_SKIP = API_LIC_SKIP;
                        // Cleanup runs only when no request added a message to error. A single
                        // failing child call for any item skips duplicate removal and the
                        // transaction summing for the whole import. The result code is then "X",
                        // with the collected messages joined.
                        if (error.toString().isEmpty()) {
                            // Duplicates are removed after all items are written, using the
                            // profile's company and branch rather than each record's own CO.
                            STKDB.deleteSTKMasters_Duplicates(Static_Company, Static_Branch);
                            STKDB.deleteSTKKitMaster_Duplicates(Static_Company, Static_Branch);
                            // Transactions are summed over the same HistoryDays window that was
                            // used to fetch them.
                            STKDB.sumSTKTxan(Static_Company, Static_Branch, HistoryDays);
                            results.put(0, "0");
                            results.put(1, "Done");
                        } else {
                            results.put(0, "X");
                            results.put(1, error.toString());
                        }
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    // Any exception inside the import becomes an "E-0006" result, so onNext shows
                    // it rather than onError.
                    results.put(0, "E-0006");
                    results.put(1, UserMessage.friendly(ex));
                    results.put(2, "");
                }
                return results;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription is kept in disposables so it can be disposed
                            // together with the fragment's other work.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> response) {
                            boolean ERROR;
                            String CODE;
                            String MSG;
                            try {
                                // The status view is hidden first, so any later dialog is not
                                // shown behind it.
                                curActivity.dlg.StatusView(false, "");
                                CODE = Utils.Number_Map_String(response, 0);
                                MSG = Utils.Number_Map_String(response, 1);
                                // An empty code has no success or failure meaning. It is shown as
                                // an error with whatever message came back.
                                if (CODE.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(MSG);
                                    return;
                                }
                                // Any code other than "0", including "X" and "E-0006", counts as
                                // an error.
                                ERROR = !CODE.equalsIgnoreCase("0");
                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                return;
                            }
                            try {
                                if (!ERROR) {
                                    // The list reloads only after a successful import, and only
                                    // once the success dialog has closed or failed.
                                    curActivity.dlg.SuccessDialog(MSG, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            // last_page keeps the user on the page they were
                                            // viewing instead of jumping back to the first page.
                                            RefreshMethod(last_page, true);
                                        }

                                        @Override
                                        public void onError(Throwable err) {
                                            RefreshMethod(last_page, true);
                                        }
                                    });
                                } else {
                                    curActivity.dlg.ErrorDialog(MSG);
                                }
                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // This is reached only for exceptions that escape the callable.
                            // Exceptions inside the import are already turned into a result.
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ex) {
            // This catches failures while the chain is being built, before anything runs on the io
            // scheduler.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

}
