package za.co.melsania.standalonetill.views;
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

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * This activity views one stock item, held in STOCK, and can re-import that item's records from
 * the server.
 */
public class StockViewActivity extends MyAppActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private STKMaster STOCK;
    List<STKBalance> balance = new ArrayList<>();
    stockDB stockDB_2;
    private MyAppActivity curActivity = null;

    /**
     * This method re-imports data for STOCK.STOCKCODE in a fixed order: masters, prices, sizes,
     * kits, alternative barcodes, alternative stock codes, transactions and daily stats. It then
     * summarises transactions and recalculates balances. Each section is paged in blocks of 1000.
     * importAll chooses batch creation over row-by-row updates where a section supports it. The
     * work runs on the io scheduler, and the result is shown on the main thread.
     */
    void actImportRecord(final boolean importAll) {

        CloseActions();

        try {
            curActivity.dlg.StatusView(true, "Please wait...");

            Observable.fromCallable(() -> {


                // The result array is the only thing passed back from the background work.
                SparseArray<String> rltArr = new SparseArray<>();
                try {

                    if (GENESIS.CurrentProfile == null) {
                        // "E-0006" is used for the not-registered case, for no network and for
                        // exceptions. The receiver treats it like any other non-"0" code.
                        rltArr.put(0, "E-0006");
                        rltArr.put(1, "Sorry, App is Not Registered!");
                        return rltArr;
                    }

                    String oldSkipAction = GENESIS.API_LICENSE_SKIP;
                    // The flag stays at "Y" for every request below. It is put back to the saved
                    // value only where the code reaches the end of the import. The early returns
                    // and the catch block leave it unchanged.
                    GENESIS.API_LICENSE_SKIP = "Y";

                    String stkco = GENESIS.CurrentProfile.CO.toUpperCase();
                    String stkbranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();


                    Date CustSyncDateFrom;

                    int TransactionHistory = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
                    // Setting 250 is the number of days of transaction history. Values of 2 or
                    // less, including a missing or non-numeric setting if String2Int gives 0, are
                    // raised to 3.
                    if (TransactionHistory <= 2) { //fetch latest 3 days
                        TransactionHistory = 3;
                    }
                    // A worked case: with the setting at 7, the start date is seven days before
                    // now. With the setting at 1, it is three days before now.
                    CustSyncDateFrom = Utils.IncrementDay(new Date(), -1 * TransactionHistory);

                    StringBuilder errorStringBuilder = new StringBuilder();
                    StringBuilder rltStringBuilder = new StringBuilder();

                    String strURL = GENESIS.connection.ServerURL + "V2";
                    GENESIS.connection.getMainPostObject();
                    String strMethod = "";
                    JsonObject apiRequest;

                    // The page size is also written as a literal 1000 in every status text, so a
                    // change here has to be made in both places.
                    String pageMax = String.valueOf(1000);
                    int CPage = 1;
                    boolean ImportError = false;
                    int totalPages = CPage;
                    int RecordsFound = 0;
                    boolean pagination = true;

                    //do check for connection
                    Boolean mConnected = Utils.isNetworkConnected(curActivity);
                    // The network check comes after the registration check, so an unregistered app
                    // reports that first.
                    if (!mConnected) {
                        rltArr.put(0, "E-0006");
                        rltArr.put(1, "Sorry, No Network Connection Found!");
                        return rltArr;
                    }



                    if (true) {
                        //STOCK MASTER
                        do {

                            // On the first pass totalPages is still 1, so the text reads
                            // "[1]*1000". Once a reply gives 5 pages, the second pass reads
                            // "[2/5]*1000".
                            dlg.StatusView(true, "Importing <strong>Stocks[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");


                            strMethod = "LOCAL-STOCK/FULL-STKMASTERS";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        // TOTAL_PAGES, RESULT_TOTAL and PAGE are taken from every
                                        // reply. The last reply before the loop ends decides the
                                        // count reported to the user.
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");

                                        List<STKMaster> lastItems = new ArrayList<>();
                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                STKMaster itm = JSONObjectConvert.JSON2STOCK(item);

                                                // Rows whose key field is empty are dropped without
                                                // an error.
                                                if (!itm.STOCKCODE.isEmpty()) {

                                                    // When CO is empty, both CO and BRANCH take the
                                                    // profile values. A row that has a CO keeps its own
                                                    // BRANCH, even if that BRANCH is empty.
                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    // On a full import, rows are gathered and created in
                                                    // one batch per page. Otherwise each row is updated
                                                    // on its own as it is read.
                                                    if (importAll) {
                                                        lastItems.add(itm);
                                                    } else {
                                                        stockDB_2.updateSTKMaster(itm);
                                                    }

                                                }


                                            }

                                        }// end loop
                                        // The batch is created once per page, so a failure on a
                                        // later page keeps the pages already created.
                                        if (importAll) {
                                            stockDB_2.createSTKMasters(lastItems);
                                        }

                                        // CPage is set to the server's PAGE and then moved one
                                        // past it, so the server's page number drives the paging,
                                        // not the local counter. For example, PAGE 1 with
                                        // TOTAL_PAGES 3 gives CPage 2 and the loop goes on. PAGE 3
                                        // gives 4, which is past 3, so the loop stops. A reply
                                        // with TOTAL_PAGES 0 also stops after one pass.
                                        CPage++;

                                    }
                                } else {
                                    errorStringBuilder.append("[FULL-STKMASTERS]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                // A null response ends this section's loop but adds nothing to
                                // errorStringBuilder. Only failures the server reports in CODE and
                                // MESSAGE reach the final message, so the overall result can still
                                // be "0".
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);


                        // RecordsFound is the server's RESULT_TOTAL, not the number of rows saved.
                        // Rows skipped for an empty key are still counted.
                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stocks <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }



                    if (true) {

                        //STOCK PRICES
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Stock Prices[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");

                            strMethod = "LOCAL-STOCK/STKPRICE";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");

                                        List<STKPrice> lastItems = new ArrayList<>();
                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                STKPrice itm = JSONObjectConvert.JSON2STOCKPRICE(item);

                                                if (!itm.PRICECODE.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    if (importAll) {
                                                        lastItems.add(itm);
                                                    } else {
                                                        stockDB_2.updateSTKPrice(itm);
                                                    }

                                                }


                                            }

                                        }// end loop
                                        if (importAll) {
                                            stockDB_2.createSTKPrice(lastItems);
                                        }


                                        CPage++;

                                    }
                                } else {
                                    errorStringBuilder.append("[STKPRICE]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);





                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stock Prices <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }




                    if (true) {

                        //STOCK SIZES
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Stock Sizes[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");

                            strMethod = "LOCAL-STOCK/STKMSTSIZES";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                STKMstSize itm = JSONObjectConvert.JSON2STOCKSIZE(item);

                                                if (!itm.SIZECODE.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    // Sizes are always updated row by row, even on a
                                                    // full import.
                                                    stockDB_2.updateSTKMstSizes(itm);

                                                }


                                            }

                                        }// end loop

                                        CPage++;

                                    }
                                } else {
                                    errorStringBuilder.append("[STKMSTSIZES]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);





                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stock Sizes <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }






                    if (true) {

                        //STOCK KITS
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Stock Kit Master[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");


                            strMethod = "LOCAL-STOCK/STKKITMASTER";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                STKKitMaster itm = JSONObjectConvert.JSON2KITMST(item);

                                                if (!itm.STOCKCODE.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    // Kit masters are always updated row by row, even on
                                                    // a full import.
                                                    stockDB_2.updateSTKKitMaster(itm);

                                                }


                                            }

                                        }// end loop

                                        CPage++;

                                    }
                                } else {
                                    errorStringBuilder.append("[STKKITMASTER]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);





                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stock Kits <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }


                    }




                    if (true) {

                        //ALT BARCODE
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Alternative Barcodes[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");


                            strMethod = "LOCAL-STOCK/STKALTBARCODES";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        List<STKAltBarcode> lastItems = new ArrayList<>();
                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                STKAltBarcode itm = JSONObjectConvert.JSON2ALTBARCDOE(item);

                                                if (!itm.BARCODE.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    if (importAll) {
                                                        lastItems.add(itm);
                                                    } else {
                                                        stockDB_2.updateSTKAltBarcodes(itm);
                                                    }

                                                }


                                            }

                                        }// end loop
                                        if (importAll) {
                                            stockDB_2.createSTKAltBarcodes(lastItems);
                                        }

                                        CPage++;

                                    }
                                } else {
                                    errorStringBuilder.append("[STKALTBARCODES]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);




                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Alternative Barcodes <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }





                    if (true) {

                        //ALT STOCK CODES
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Alternative Stock Codes[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");


                            strMethod = "LOCAL-STOCK/STKALTSTOCKCODES";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        List<STKAltStockCode> lastItems = new ArrayList<>();
                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                STKAltStockCode itm = JSONObjectConvert.JSON2ALTCDOE(item);

                                                if (!itm.ALTCODE.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    if (importAll) {
                                                        lastItems.add(itm);
                                                    } else {
                                                        stockDB_2.updateSTKAltStockCodes(itm);
                                                    }

                                                }


                                            }

                                        }// end loop
                                        if (importAll) {
                                            stockDB_2.createSTKAltStockCodes(lastItems);
                                        }

                                        CPage++;

                                    }
                                } else {
                                    errorStringBuilder.append("[STKALTSTOCKCODES]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);






                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Alternative Stock Codes<strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }




                    if (true) {

                        //STOCK TRANSACTIONS
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {


                            Log.d("HISTORY-DATE", GENESIS.dateFormat.format(CustSyncDateFrom));
                            dlg.publishStatus("Importing <strong>Stock Transactions[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");

                            strMethod = "LOCAL-STOCK/STKTXAN-SUMMARY";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);
                            // Only the transaction request is limited by date. Every other section
                            // asks for all rows of this stock code.
                            Params.put("fromdate", GENESIS.dateFormat.format(CustSyncDateFrom));

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");

                            // Only a full import asks the server to reset with mem-reset. A
                            // partial import sends the same request without it.
                            if (importAll) {
                                Params.put("mem-reset", "Y");
                            }

                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        double SliceBalance = ObjectJsonUtils.JSON_Double(apiRequest, "BALANCE");

                                        Log.d("BALANCE", "" + SliceBalance);

                                        // This delete runs on every page that comes back with a
                                        // RESULT array, before that page's rows are saved. It uses
                                        // STOCK.CO and STOCK.BRANCH rather than the upper-cased
                                        // profile values that the rows below fall back to.
                                        stockDB_2.deleteSTKTxan(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE);

                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                String old_txan = ObjectJsonUtils.JSON_String(item, "LINE");

                                                STKTxan itm = JSONObjectConvert.JSON2STOCKTXAN(item);

                                                // A transaction is saved only when it has both a
                                                // stock code and a warehouse, because the balance
                                                // step below is keyed by the warehouse.
                                                if (!itm.STOCKCODE.isEmpty() && !itm.WH.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.BRANCH = stkbranch;
                                                    }

                                                    // OldTxan is "Y" when the server row carries a LINE
                                                    // value and "N" when that value is empty.
                                                    itm.OldTxan = old_txan.isEmpty() ? "N" : "Y";


                                                    // DRCR is filled only when the server leaves it
                                                    // empty. POSCSH, POSASL and STKRTD become "C", and
                                                    // STKGRV, POSCSR and POSART become "D". Any other
                                                    // type keeps an empty DRCR.
                                                    if (itm.DRCR.isEmpty()) {
                                                        if (itm.TXTP.equalsIgnoreCase("POSCSH") || itm.TXTP.equalsIgnoreCase("POSASL") || itm.TXTP.equalsIgnoreCase("STKRTD")) {
                                                            itm.DRCR = "C";//credit
                                                        } else if (itm.TXTP.equalsIgnoreCase("STKGRV") || itm.TXTP.equalsIgnoreCase("POSCSR") || itm.TXTP.equalsIgnoreCase("POSART")) {
                                                            itm.DRCR = "D";//debit
                                                        }
                                                    }

                                                    stockDB_2.updateSTKTxan(itm);

                                                    // balance failures are only logged, the import goes on
                                                    try {
                                                        // Setting 948 must be exactly "Y", in any case, for
                                                        // balances to be checked per transaction row. Any
                                                        // other value skips this step.
                                                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {

                                                            // When no balance comes back for this code and
                                                            // warehouse, an empty balance row is written so that
                                                            // one exists. Its CO and BRANCH come from the
                                                            // profile, not from the row.
                                                            if (stockDB_2.CalcSTKBalances(itm.CO, itm.BRANCH, itm.STOCKCODE, itm.WH) == null) {
                                                                STKBalance balance = new STKBalance();
                                                                balance.STOCKCODE = itm.STOCKCODE;
                                                                balance.CO = stkco;
                                                                balance.BRANCH = stkbranch;
                                                                balance.WH = itm.WH;

                                                                stockDB_2.updateSTKBalance(balance);
                                                            }

                                                        }
                                                    } catch (Exception ex) {

                                                        // Balance errors are logged only. The row has
                                                        // already been saved and the import goes on.
                                                        Log.e("IMPORT", "{STKBALANCE}" + ex.getMessage());

                                                    }


                                                }


                                            }

                                        }// end loop


                                        CPage++;

                                    }
                                } else {
                                    errorStringBuilder.append("[STKTXAN-SUMMARY]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);



                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stock Transactions <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }


                    if (true) {

                        //STK DAILY STATS
                        CPage = 1;
                        totalPages = CPage;
                        RecordsFound = 0;
                        ImportError = false;
                        do {

                            dlg.StatusView(true, "Importing <strong>Stock Daily Stats[" + CPage + (totalPages > 1 ? ("/" + totalPages) : "") + "]*" + 1000 + "</strong>...");


                            strMethod = "LOCAL-STOCK/STKDAILYSTATS";

                            String methodURL = Utils.CombineURL(strURL, strMethod);


                            ListMultimap<String, String> Params = ArrayListMultimap.create();
                            Params.put("stkco", stkco);
                            Params.put("stkbranch", stkbranch);
                            Params.put("stockcode", STOCK.STOCKCODE);

                            Params.put("page", String.valueOf(CPage));
                            Params.put("pagemax", pageMax);
                            Params.put("pagination", pagination ? "Y" : "N");


                            Params = GENESIS.connection.AddGlobalParams(Params, false);

                            apiRequest = GENESIS.connection.web.HttpRequestJsonObject(methodURL, Params, "");


                            if (apiRequest != null) {
                                if (ObjectJsonUtils.JSON_String(apiRequest, "CODE").equalsIgnoreCase("0")) {
                                    if (apiRequest.get("RESULT") instanceof JsonArray) {

                                        JsonArray JsonResults = apiRequest.getAsJsonArray("RESULT");

                                        totalPages = ObjectJsonUtils.JSON_Int(apiRequest, "TOTAL_PAGES");
                                        RecordsFound = ObjectJsonUtils.JSON_Int(apiRequest, "RESULT_TOTAL");
                                        CPage = ObjectJsonUtils.JSON_Int(apiRequest, "PAGE");


                                        List<STKDailyStats> lastItems = new ArrayList<>();
                                        for (int li = 0; li < JsonResults.size(); li++) {

                                            JsonObject item = JsonResults.get(li).getAsJsonObject();

                                            if (item != null) {

                                                STKDailyStats itm = JSONObjectConvert.JSON2DAILYSTATS(item);

                                                if (!itm.StockCode.isEmpty()) {

                                                    if (itm.CO.isEmpty()) {
                                                        itm.CO = stkco;
                                                        itm.Branch = stkbranch;
                                                    }

                                                    if (importAll) {
                                                        lastItems.add(itm);
                                                    } else {
                                                        stockDB_2.updateSTKDailyStats(itm, false);
                                                    }

                                                }


                                            }

                                        }// end loop
                                        // Daily stats follow the same batch rule as the other list
                                        // sections. The false passed to the per-row update is used
                                        // only outside a full import.
                                        if (importAll) {
                                            stockDB_2.createSTKDailyStats(lastItems);
                                        }

                                        CPage++;

                                    }
                                } else {
                                    errorStringBuilder.append("[STKDAILYSTATS]");
                                    errorStringBuilder.append(ObjectJsonUtils.JSON_String(apiRequest, "MESSAGE"));
                                    errorStringBuilder.append("<br/>");
                                    ImportError = true;
                                }

                            } else {
                                ImportError = true;
                            }

                        } while ((CPage <= totalPages) && !ImportError);





                        if (RecordsFound > 0) {
                            rltStringBuilder.append("Stock Daily Stats <strong>");
                            rltStringBuilder.append(RecordsFound);
                            rltStringBuilder.append("</strong> Imported!<br/>");
                        }

                    }



                    // This runs after every section, whatever their errors. It gets the same day
                    // count that set fromdate, so it is always at least 3.
                    stockDB_2.sumSTKTxanSTK(stkco, stkbranch, STOCK.STOCKCODE, TransactionHistory);


                    // Balances are recalculated only for stock types in BALANCE_STOCK_SET,
                    // compared in upper case. The default warehouse is always recalculated.
                    if (stockDB.BALANCE_STOCK_SET.contains(STOCK.STOCKTYPE.toUpperCase())) {

                        //recalculate balances for the default and branch warehouses
                        stockDB_2.CalcSTKBalances(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, STOCK.DEFAULTWH);
                        // Branch parameter 1 is recalculated as well, but only when it differs
                        // from the default warehouse, so the same warehouse is not recalculated
                        // twice.
                        if (!Utils.Number_Map_String(GENESIS.BR_Param, 1).equalsIgnoreCase(STOCK.DEFAULTWH)) {
                            stockDB_2.CalcSTKBalances(STOCK.CO, STOCK.BRANCH, STOCK.STOCKCODE, Utils.Number_Map_String(GENESIS.BR_Param, 1));
                        }


                    }


                    // This restores the value saved before the import, so the flag returns to what
                    // it was and is not forced to any fixed value.
                    GENESIS.API_LICENSE_SKIP = oldSkipAction;


                    // Success depends only on whether any server error text was collected.
                    // Imported counts and error text are never returned together.
                    if (errorStringBuilder.toString().isEmpty()) {
                        rltArr.put(0, "0");
                        if (rltStringBuilder.toString().isEmpty()) {
                            // An empty result text with no errors means every section reported
                            // zero records or nothing at all.
                            rltArr.put(1, "Done, nothing Found To Imported");
                        } else {
                            rltArr.put(1, rltStringBuilder.toString());
                        }
                        return rltArr;
                    } else {
                        // "X" marks errors reported by the server. Its message joins every failing
                        // section, each tagged with its endpoint name.
                        rltArr.put(0, "X");
                        rltArr.put(1, errorStringBuilder.toString());
                        return rltArr;
                    }


                } catch (Exception ex) {
                    ex.fillInStackTrace();

                    // Any exception ends the whole import. The message at index 1 is made readable
                    // for the user, and index 2 is set to empty.
                    rltArr.put(0, "E-0006");
                    rltArr.put(1, UserMessage.friendly(ex));
                    rltArr.put(2, "");


                }


                return rltArr;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription is added to the activity's CompositeDisposable.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> rslt) {
                            try {
                                curActivity.dlg.StatusView(false, "");

                                // Index 0 holds the result code and index 1 holds the text. Both
                                // are read through Number_Map_String.
                                String Response_Code = Utils.Number_Map_String(rslt, 0);
                                String RltMessage = Utils.Number_Map_String(rslt, 1);

                                // An empty code and any code other than "0" both show the error
                                // dialog. Only "0" shows success.
                                if (Response_Code.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(RltMessage);
                                } else if (Response_Code.equalsIgnoreCase("0")) {


                                    // The page is rebuilt after the success dialog, whether it
                                    // closes normally or with an error.
                                    curActivity.dlg.SuccessDialog(RltMessage, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            SetupPage();
                                        }

                                        @Override
                                        public void onError(Throwable ex) {
                                            SetupPage();
                                        }
                                    });


                                } else {
                                    curActivity.dlg.ErrorDialog(RltMessage);
                                }


                            } catch (Exception ex) {
                                // An exception while the outcome is being shown is turned into an
                                // error dialog.
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                        }
                    });


        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }


    }


}
