package za.co.melsania.standalonetill.views;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;

// Close till screen: view lookups, click handlers and the background import that pulls
// sales and till data from the server.
@SuppressWarnings("Convert2Lambda")
public class CloseTillActivity extends MyAppActivity {

    // ================================================================
    // ACTIVITY VIEWS
    // ================================================================
    private MyAppActivity curActivity;
    hubDB myDB;
    documentDB DOCDB;
    /**
     * The till and cashup being closed. Its TILLNO, CASHUPNO, CO and Branch key every import in
     * the Fix Till Values handler, and it is replaced after a successful recalculation.
     */
    private POSTillMaster curPOSTill;

    private View vwTillValues;
    
    private TextInputEditText edtCashupNo, edtTillNo, edtLastDoc, edtName, edtOpenTime, edtOpenFloat, edtCashAmount, edtCreditCardsAmount, edtVoucherAmount;
    private TextInputEditText edtTransfersAmount, edtChequeAmount, edtTender1Amount, edtTender2Amount, edtTender3Amount,edtTender4Amount, edtCloseFloat, edtWalletAmount;
    private TextInputEditText edtExpense_in, edtExpense_out, edtAccountSales, edtAccountReturn, edtCashReturn, edtAccountPayment, edtRoundingDown, edtRoundingUP,edtCashback;
    private TextInputEditText edt1Rand, edt10Cents, edt20Cents, edt50Cents, edt2Rands, edt5Rands, edt10Rands, edt20Rands, edt50Rands, edt100Rands, edt200Rands;
    private TextInputEditText edtCardsCount, edtChequesCount, edtTransferCount, edtTender1Count, edtTender2Count, edtTender3Count,edtTender4Count, edtVoucherCount, edtWalletCount, edtVoidCount, edtPickUp;
    private TextInputEditText edtCashCount, edtPayout;
    private TextInputLayout vw1Rand, vw10Cents, vw20Cents, vw50Cents, vw2Rands, vw5Rands, vw10Rands, vw20Rands, vw50Rands, vw100Rands, vw200Rands, vwCashback;
    private TextInputLayout vwCashCount, vwTender1Count, vwTender2Count, vwTender3Count,vwTender4Count;
    private View vwCashAmount, vwCreditCardsAmount, vwVoucherAmount, vwPayout, vwChequeAmount, vwTransfersAmount, vwWalletAmount, vwVoidCount, vwRoundingUP, vwRoundingDown, vwCashReturn, vwAccountPayment;
    private TextView lblTotalCount, lblTotalDif;
    private View vwAccountReturn, vwAccountSales, vwExpense_out, vwExpense_in, vwPickUp, vwTender1Amount, vwTender2Amount, vwTender3Amount,vwTender4Amount, vwLastDoc;
    private TextView vwNetworkStatus;

    // Printer
    private MyPrinter myPrinter;

    /**
     * Holds the subscription of the background import started by the Fix Till Values button.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Binds every view of the close-till layout and wires the button and count-field handlers. It
     * calls SetupPage() only at the end, so SetupPage can rely on every field being found and
     * every listener attached.
     */
    void loadMain_Controls(){

        final Button btnOK              = findViewById(za.co.melsania.standalonetill.R.id.btnOk);
        final Button btnResetCounts     = findViewById(za.co.melsania.standalonetill.R.id.btnResetCounts);
        final Button btnAutoFillCounts  = findViewById(za.co.melsania.standalonetill.R.id.btnAutoFillCounts);
        final Button btnOpenCashBox  = findViewById(za.co.melsania.standalonetill.R.id.btnOpenCashBox);
        final Button btnFixTillValues  = findViewById(za.co.melsania.standalonetill.R.id.btnFixTillValues);
        final Button btnTillValue  = findViewById(za.co.melsania.standalonetill.R.id.btnTillValues);

        // Opening the drawer gives no result back to the screen. Any exception from
        // TILL_UTIL.OpenDrawer_ACTION is caught here and nothing is shown to the user.
        btnOpenCashBox.setOnClickListener(v -> {
            // Open Cash Box
            try {
                TILL_UTIL.OpenDrawer_ACTION(curActivity, myPrinter);

            } catch (Exception e) {
                // fillInStackTrace only refreshes the exception's own trace. The error is neither
                // logged nor shown.
                e.fillInStackTrace();
            }
        });

        // Re-imports this till's cashup from the server on an io thread, then recalculates the
        // local till master on the main thread. The status dialog is opened here and closed in
        // onNext.
        btnFixTillValues.setOnClickListener(v -> {
            // Fix Till Values
            try {

                curActivity.dlg.StatusView(true,"Please wait...");

                //Background work here
                Observable.fromCallable(() -> {
                    // Result read by onNext. Key 0 is the code: "0" for success, "X" for one or
                    // more save or server errors, and "E-0006" for no connection, no registration
                    // or an exception. Key 1 is the HTML message. Key 2 is set only in the catch
                    // block.
                    SparseArray<String> ret=new SparseArray<>();

                    try {
                        // Both checks return before the license flag is touched, so nothing global
                        // changes when the import cannot start.
                        if (!Utils.isNetworkConnected(curActivity)) {
                            String msg = "Sorry, we are unable to connect to our server!<br><br>Try again later";
                            ret.put(0,"E-0006");
                            ret.put(1,msg);
                            return ret;
                        }

                        // Checked before CurrentProfile.CO and BRANCH are read below, which would
                        // otherwise throw.
                        if (GENESIS.CurrentProfile==null){
                            //Check current Profile
                            String msg = "Sorry, App is Not Registered!";
                            ret.put(0,"E-0006");
                            ret.put(1,msg);
                            return ret;
                        }

                        // GENESIS.API_LICENSE_SKIP is forced to "Y" for the requests below. The
                        // previous value is kept here and written back once the pickups import has
                        // run.
                        String OLD_API_LICENSE_SKIP = GENESIS.API_LICENSE_SKIP;

                        GENESIS.API_LICENSE_SKIP="Y";

                        //Create Params
                        String CO=GENESIS.CurrentProfile.CO.toUpperCase();
                        // CO and Br come from the registered profile, upper-cased. They go into
                        // every paged request and fill rows that arrive with a blank CO. The
                        // payout and pickup queries use curPOSTill.CO and Branch instead.
                        String Br=GENESIS.CurrentProfile.BRANCH.toUpperCase();
                        // Rows requested per page, sent as "pagemax" and also shown in the status
                        // text.
                        int page_max=2000;
                        StringBuilder strErr=new StringBuilder();
                        StringBuilder strOK=new StringBuilder();
                        String URL_TO_USE;
                        ListMultimap<String, String> otherparams;

                        // Every endpoint below is combined onto this base, so the sales headers
                        // come from ServerURL + "V2" combined with "LOCAL-STOCK/DOCHEADER".
                        String loginURL = GENESIS.connection.ServerURL + "V2";
                        GENESIS.connection.getMainPostObject();

                        // Total_Pages starts at 1 so each do/while sends at least one request. The
                        // real page count only arrives with the first response.
                        int Total_Pages=1;
                        boolean bError=false;
                        int total_result=0;
                        int page=1;

                        // Sales
                        curActivity.dlg.StatusView(true,"Importing <strong>Sales</strong>...");

                        //Sales
                        do{
                            // Shows text such as "Sales [2/5]*2000". The "/total" part appears
                            // only once a response has reported more than one page.
                            curActivity.dlg.StatusView(true,"Importing <strong>Sales ["+page+ (Total_Pages>1?"/"+Total_Pages:"") +"]*"+page_max+"</strong>...");

                            URL_TO_USE=Utils.CombineURL(loginURL,"LOCAL-STOCK/DOCHEADER");
                            // A fresh multimap for every request, so no parameter from the
                            // previous page is carried over.
                            otherparams=ArrayListMultimap.create();
                            otherparams.put("tillno",curPOSTill.TILLNO);
                            otherparams.put("cashupnumber",String.valueOf(curPOSTill.CASHUPNO));
                            otherparams.put("co",CO);
                            otherparams.put("branch",Br);
                            otherparams.put("page",String.valueOf(page));
                            otherparams.put("pagemax",String.valueOf(page_max));
                            otherparams.put("pagination","Y");
                            otherparams=GENESIS.connection.AddGlobalParams(otherparams,false);

                            JsonObject JsObj=GENESIS.connection.web.HttpRequestJsonObject(URL_TO_USE,otherparams,"");

                            // A null response stops this table without adding any error text. A
                            // CODE other than "0" adds the server MESSAGE under a [DOCHEADER] tag
                            // and also stops the loop.
                            if (JsObj!=null){
                                if (ObjectJsonUtils.JSON_String(JsObj,"CODE").equalsIgnoreCase("0")){
                                    //Has result?
                                    if (JsObj.get("RESULT") instanceof JsonArray){
                                        JsonArray theResults=JsObj.getAsJsonArray("RESULT");
                                        // TOTAL_PAGES and RESULT_TOTAL are re-read from every
                                        // page, so the count reported after the loop is the one
                                        // from the last page received.
                                        Total_Pages=ObjectJsonUtils.JSON_Int(JsObj,"TOTAL_PAGES");
                                        total_result=ObjectJsonUtils.JSON_Int(JsObj,"RESULT_TOTAL");
                                        int currentPage=ObjectJsonUtils.JSON_Int(JsObj,"PAGE");
                                        //Save Locally
                                        for (int i=0;i<theResults.size();i++){
                                            JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                            if (item_obj!=null){
                                                // Save Locally
                                                DOCHeader item=JSONObjectConvert.JSON2DOCHEAD(item_obj);
                                                //Fix co/branch?
                                                if (item.CO.isEmpty()){
                                                    // Only a blank CO triggers the fill, and CO and
                                                    // BRANCH are set together. A row that has a CO but a
                                                    // blank BRANCH keeps its blank BRANCH.
                                                    item.CO=CO;
                                                    item.BRANCH=Br;
                                                }
                                                boolean blnSaved= DOCDB.updateDOCHeader(item,true);
                                                // A failed local save is recorded by document number
                                                // but stops neither the loop nor the paging. Only a
                                                // server-side failure ends the table.
                                                if (!blnSaved){
                                                    strErr.append("Failed Local Save Sale <strong>").append(item.DocNo).append("</strong>!<br/>");
                                                }
                                            }//end of item post
                                        }
                                        // Paging follows the server's PAGE, not the local counter.
                                        // With PAGE 3 and TOTAL_PAGES 3, page becomes 4 and the
                                        // loop ends.
                                        page=currentPage+1;
                                    }

                                }else{
                                    bError=true;
                                    strErr.append("[DOCHEADER]").append(ObjectJsonUtils.JSON_String(JsObj,"MESSAGE")).append("<br/>");
                                }
                            }else{
                                bError=true;
                            }

                        }while (page<=Total_Pages && !bError);

                        // Nothing is reported for a table whose RESULT_TOTAL was 0.
                        if (total_result>0){
                            strOK.append("Sales <strong>").append(total_result).append("</strong> Imported!<br/>");
                        }

                        // Counters and the error flag are reset so each table is imported on its
                        // own. A failed sales import does not stop the lines, serials, imports or
                        // sizes from being requested, and the errors keep accumulating in strErr.
                        page=1;
                        Total_Pages=1;
                        total_result=0;
                        bError=false;

                        //Sales Line(s)
                        do{
                            curActivity.dlg.StatusView(true,"Importing <strong>Sale Line(s) ["+page+ (Total_Pages>1?"/"+Total_Pages:"") +"]*"+page_max+"</strong>...");

                            // Same paging, co/branch fill and error rules as the sales headers,
                            // against LOCAL-STOCK/DOCDETAILS. Each line is saved with
                            // updateDOCDetails.
                            URL_TO_USE=Utils.CombineURL(loginURL,"LOCAL-STOCK/DOCDETAILS");
                            otherparams=ArrayListMultimap.create();
                            otherparams.put("tillno",curPOSTill.TILLNO);
                            otherparams.put("cashupnumber",String.valueOf(curPOSTill.CASHUPNO));
                            otherparams.put("co",CO);
                            otherparams.put("branch",Br);
                            otherparams.put("page",String.valueOf(page));
                            otherparams.put("pagemax",String.valueOf(page_max));
                            otherparams.put("pagination","Y");
                            otherparams=GENESIS.connection.AddGlobalParams(otherparams,false);

                            JsonObject JsObj=GENESIS.connection.web.HttpRequestJsonObject(URL_TO_USE,otherparams,"");

                            if (JsObj!=null){
                                if (ObjectJsonUtils.JSON_String(JsObj,"CODE").equalsIgnoreCase("0")){
                                    //Has result?
                                    if (JsObj.get("RESULT") instanceof JsonArray){
                                        JsonArray theResults=JsObj.getAsJsonArray("RESULT");
                                        Total_Pages=ObjectJsonUtils.JSON_Int(JsObj,"TOTAL_PAGES");
                                        total_result=ObjectJsonUtils.JSON_Int(JsObj,"RESULT_TOTAL");
                                        int currentPage=ObjectJsonUtils.JSON_Int(JsObj,"PAGE");
                                        //Save Locally
                                        for (int i=0;i<theResults.size();i++){
                                            JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                            if (item_obj!=null){
                                                // Save Locally
                                                DOCDetails item=JSONObjectConvert.JSON2DOCDET(item_obj);
                                                //Fix co/branch?
                                                if (item.CO.isEmpty()){
                                                    item.CO=CO;
                                                    item.BRANCH=Br;
                                                }
                                                boolean blnSaved= DOCDB.updateDOCDetails(item);
                                                if (!blnSaved){
                                                    strErr.append("Failed Local Save  Line <strong>").append(item.DocNo).append("</strong>!<br/>");
                                                }
                                            }//end of item post
                                        }
                                        page=currentPage+1;
                                    }

                                }else{
                                    bError=true;
                                    strErr.append("[DOCDETAILS]").append(ObjectJsonUtils.JSON_String(JsObj,"MESSAGE")).append("<br/>");
                                }
                            }else{
                                bError=true;
                            }

                        }while (page<=Total_Pages && !bError);

                        if (total_result>0){
                            strOK.append("Sale Line(s) <strong>").append(total_result).append("</strong> Imported!<br/>");
                        }

                        // Reset again so the serials import starts from page 1 whatever happened
                        // to the lines.
                        page=1;
                        Total_Pages=1;
                        total_result=0;
                        bError=false;

                        //Sales Serial(s)
                        do{
                            curActivity.dlg.StatusView(true,"Importing <strong>Sale Serials(s) ["+page+ (Total_Pages>1?"/"+Total_Pages:"") +"]*"+page_max+"</strong>...");

                            // Same rules for serial rows (TempSerials). Server errors are tagged
                            // [DOCSERIALS].
                            URL_TO_USE=Utils.CombineURL(loginURL,"LOCAL-STOCK/DOCSERIALS");
                            otherparams=ArrayListMultimap.create();
                            otherparams.put("tillno",curPOSTill.TILLNO);
                            otherparams.put("cashupnumber",String.valueOf(curPOSTill.CASHUPNO));
                            otherparams.put("co",CO);
                            otherparams.put("branch",Br);
                            otherparams.put("page",String.valueOf(page));
                            otherparams.put("pagemax",String.valueOf(page_max));
                            otherparams.put("pagination","Y");
                            otherparams=GENESIS.connection.AddGlobalParams(otherparams,false);

                            JsonObject JsObj=GENESIS.connection.web.HttpRequestJsonObject(URL_TO_USE,otherparams,"");

                            if (JsObj!=null){
                                if (ObjectJsonUtils.JSON_String(JsObj,"CODE").equalsIgnoreCase("0")){
                                    //Has result?
                                    if (JsObj.get("RESULT") instanceof JsonArray){
                                        JsonArray theResults=JsObj.getAsJsonArray("RESULT");
                                        Total_Pages=ObjectJsonUtils.JSON_Int(JsObj,"TOTAL_PAGES");
                                        total_result=ObjectJsonUtils.JSON_Int(JsObj,"RESULT_TOTAL");
                                        int currentPage=ObjectJsonUtils.JSON_Int(JsObj,"PAGE");
                                        //Save Locally
                                        for (int i=0;i<theResults.size();i++){
                                            JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                            if (item_obj!=null){
                                                // Save Locally
                                                TempSerials item=JSONObjectConvert.JSON2DOCSERIALS(item_obj);
                                                //Fix co/branch?
                                                if (item.CO.isEmpty()){
                                                    item.CO=CO;
                                                    item.BRANCH=Br;
                                                }
                                                boolean blnSaved= DOCDB.updateDOCSerials(item);
                                                if (!blnSaved){
                                                    strErr.append("Failed Local Save Line <strong>").append(item.DOCNO).append("</strong>!<br/>");
                                                }
                                            }//end of item post
                                        }
                                        page=currentPage+1;
                                    }

                                }else{
                                    bError=true;
                                    strErr.append("[DOCSERIALS]").append(ObjectJsonUtils.JSON_String(JsObj,"MESSAGE")).append("<br/>");
                                }
                            }else{
                                bError=true;
                            }

                        }while (page<=Total_Pages && !bError);

                        if (total_result>0){
                            strOK.append("Sale Serials(s) <strong>").append(total_result).append("</strong> Imported!<br/>");
                        }

                        page=1;
                        Total_Pages=1;
                        total_result=0;
                        bError=false;

                        //Sales Imports
                        do{
                            curActivity.dlg.StatusView(true,"Importing <strong>Import(s) ["+page+ (Total_Pages>1?"/"+Total_Pages:"") +"]*"+page_max+"</strong>...");

                            // Same rules for DOCIMPORTS rows. Server errors are tagged
                            // [DOCIMPORTS].
                            URL_TO_USE=Utils.CombineURL(loginURL,"LOCAL-STOCK/DOCIMPORTS");
                            otherparams=ArrayListMultimap.create();
                            otherparams.put("tillno",curPOSTill.TILLNO);
                            otherparams.put("cashupnumber",String.valueOf(curPOSTill.CASHUPNO));
                            otherparams.put("co",CO);
                            otherparams.put("branch",Br);
                            otherparams.put("page",String.valueOf(page));
                            otherparams.put("pagemax",String.valueOf(page_max));
                            otherparams.put("pagination","Y");
                            otherparams=GENESIS.connection.AddGlobalParams(otherparams,false);

                            JsonObject JsObj=GENESIS.connection.web.HttpRequestJsonObject(URL_TO_USE,otherparams,"");

                            if (JsObj!=null){
                                if (ObjectJsonUtils.JSON_String(JsObj,"CODE").equalsIgnoreCase("0")){
                                    //Has result?
                                    if (JsObj.get("RESULT") instanceof JsonArray){
                                        JsonArray theResults=JsObj.getAsJsonArray("RESULT");
                                        Total_Pages=ObjectJsonUtils.JSON_Int(JsObj,"TOTAL_PAGES");
                                        total_result=ObjectJsonUtils.JSON_Int(JsObj,"RESULT_TOTAL");
                                        int currentPage=ObjectJsonUtils.JSON_Int(JsObj,"PAGE");
                                        //Save Locally
                                        for (int i=0;i<theResults.size();i++){
                                            JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                            if (item_obj!=null){
                                                // Save Locally
                                                DOCImports item=JSONObjectConvert.JSON2DOCIMPORTS(item_obj);
                                                //Fix co/branch?
                                                if (item.CO.isEmpty()){
                                                    item.CO=CO;
                                                    item.BRANCH=Br;
                                                }
                                                boolean blnSaved= DOCDB.updateDOCImports(item);
                                                if (!blnSaved){
                                                    strErr.append("Failed Local Save Line <strong>").append(item.DOCNO).append("</strong>!<br/>");
                                                }
                                            }//end of item post
                                        }
                                        page=currentPage+1;
                                    }

                                }else{
                                    bError=true;
                                    strErr.append("[DOCIMPORTS]").append(ObjectJsonUtils.JSON_String(JsObj,"MESSAGE")).append("<br/>");
                                }
                            }else{
                                bError=true;
                            }

                        }while (page<=Total_Pages && !bError);

                        if (total_result>0){
                            strOK.append("Import(s) <strong>").append(total_result).append("</strong> Imported!<br/>");
                        }

                        page=1;
                        Total_Pages=1;
                        total_result=0;
                        bError=false;

                        //Sales Sizes
                        do{
                            curActivity.dlg.StatusView(true,"Importing <strong>Size(s) ["+page+ (Total_Pages>1?"/"+Total_Pages:"") +"]*"+page_max+"</strong>...");

                            // Same rules for DOCSIZES rows, the last of the paged tables.
                            URL_TO_USE=Utils.CombineURL(loginURL,"LOCAL-STOCK/DOCSIZES");
                            otherparams=ArrayListMultimap.create();
                            otherparams.put("tillno",curPOSTill.TILLNO);
                            otherparams.put("cashupnumber",String.valueOf(curPOSTill.CASHUPNO));
                            otherparams.put("co",CO);
                            otherparams.put("branch",Br);
                            otherparams.put("page",String.valueOf(page));
                            otherparams.put("pagemax",String.valueOf(page_max));
                            otherparams.put("pagination","Y");
                            otherparams=GENESIS.connection.AddGlobalParams(otherparams,false);

                            JsonObject JsObj=GENESIS.connection.web.HttpRequestJsonObject(URL_TO_USE,otherparams,"");

                            if (JsObj!=null){
                                if (ObjectJsonUtils.JSON_String(JsObj,"CODE").equalsIgnoreCase("0")){
                                    //Has result?
                                    if (JsObj.get("RESULT") instanceof JsonArray){
                                        JsonArray theResults=JsObj.getAsJsonArray("RESULT");
                                        Total_Pages=ObjectJsonUtils.JSON_Int(JsObj,"TOTAL_PAGES");
                                        total_result=ObjectJsonUtils.JSON_Int(JsObj,"RESULT_TOTAL");
                                        int currentPage=ObjectJsonUtils.JSON_Int(JsObj,"PAGE");
                                        //Save Locally
                                        for (int i=0;i<theResults.size();i++){
                                            JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                            if (item_obj!=null){
                                                // Save Locally
                                                DOCSizes item=JSONObjectConvert.JSON2DOCSIZE(item_obj);
                                                //Fix co/branch?
                                                if (item.CO.isEmpty()){
                                                    item.CO=CO;
                                                    item.BRANCH=Br;
                                                }
                                                boolean blnSaved= DOCDB.updateDOCSizes(item);
                                                if (!blnSaved){
                                                    strErr.append("Failed Local Save Line <strong>").append(item.DOCNO).append("</strong>!<br/>");
                                                }
                                            }//end of item post
                                        }
                                        page=currentPage+1;
                                    }

                                }else{
                                    bError=true;
                                    strErr.append("[DOCSIZES]").append(ObjectJsonUtils.JSON_String(JsObj,"MESSAGE")).append("<br/>");
                                }
                            }else{
                                bError=true;
                            }

                        }while (page<=Total_Pages && !bError);

                        if (total_result>0){
                            strOK.append("Size(s) <strong>").append(total_result).append("</strong> Imported!<br/>");
                        }

                        //Payouts
                        curActivity.dlg.StatusView(true,"Importing <strong>Payouts</strong>...");

                        // Payouts come from a single SQL query through GetSQLResultJson, not
                        // paged. The query is filtered by the till's CO, Branch, TILLNO and cashup
                        // number.
                        String Payout_Sql="SELECT T0.[CO], T0.[BRANCH], T0.[TILLNO], T0.[DOCNO], T0.[TXTP], T0.[PAYOUTCODE], T0.[PAYDATE], T0.[PAYTIME], T0.[PAYEE], T0.[DETAILS], T0.[REFERENCE], T0.[SUPERVISOR], T0.[AMOUNT], T0.[VATAMOUNT], T0.[GLACNO], T0.[SAPGLACNO], T0.[DTODATE], T0.[DTOTIME], T0.[DTOUSER], T0.[DTOMACID], T0.[CashupNo], T0.[GRVNo]  FROM [POSPAYOUTS] T0  WITH(NOLOCK)  WHERE T0.[CO]="+ Utils.QuotedStr(curPOSTill.CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(curPOSTill.Branch)+" ";
                        Payout_Sql=Payout_Sql + "AND T0.[TILLNO]="+Utils.QuotedStr(curPOSTill.TILLNO)+" ";
                        Payout_Sql=Payout_Sql + "AND T0.[CashupNo]="+Utils.QuotedStr(Long.valueOf(curPOSTill.CASHUPNO))+" ";

                        // A null response, a CODE other than "0" or a non-array RESULT is passed
                        // over here without adding anything to strErr or strOK.
                        JsonObject jsObj2= GENESIS.connection.GetSQLResultJson(Payout_Sql, GENESIS.CURRENT_USERCODE,"");
                        if (jsObj2!=null){
                            if (ObjectJsonUtils.JSON_String(jsObj2,"CODE").equalsIgnoreCase("0")){
                                if (jsObj2.get("RESULT") instanceof JsonArray){
                                    JsonArray theResults=jsObj2.getAsJsonArray("RESULT");
                                    for (int i=0;i<theResults.size();i++){
                                        JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                        if (item_obj!=null){
                                            // Save Payout Locally
                                            POSPayout item=JSONObjectConvert.JSON2POSPAYOUT(item_obj);

                                            // Each payout adjusts the totals of the open till
                                            // master with its own CO, BRANCH, TILLNO and CASHUPNO.
                                            // If no open master matches, the till history record
                                            // is adjusted instead. If neither exists, only the
                                            // payout row is saved.
                                            POSTillMaster target_posTillMasters= myDB.getPOSTillMaster(item.CO,item.BRANCH,item.TILLNO,item.CASHUPNO);
                                            if (target_posTillMasters!=null) {
                                                //Update values
                                                if (item.TXTP.equalsIgnoreCase("POSDBR")) {
                                                    // POSDBR rows move money the opposite way from other
                                                    // payouts. With AMOUNT 50, POSDBR gives PAYOUTS -50
                                                    // and CASH +50, and any other TXTP gives PAYOUTS +50
                                                    // and CASH -50.
                                                    target_posTillMasters.PAYOUTS -= item.AMOUNT;
                                                    target_posTillMasters.CASH += item.AMOUNT;
                                                } else {
                                                    target_posTillMasters.PAYOUTS += item.AMOUNT;
                                                    target_posTillMasters.CASH -= item.AMOUNT;
                                                }
                                                myDB.updatePOSTillMaster(target_posTillMasters);
                                            }else {
                                                //History
                                                POSTillMaster target_posTillHistory= myDB.getPOSTillHistory(item.CO,item.BRANCH,item.TILLNO,item.CASHUPNO);
                                                if (target_posTillHistory!=null) {
                                                    //Update values
                                                    if (item.TXTP.equalsIgnoreCase("POSDBR")) {
                                                        // Same sign rule as for the open master.
                                                        target_posTillHistory.PAYOUTS -= item.AMOUNT;
                                                        target_posTillHistory.CASH += item.AMOUNT;
                                                    } else {
                                                        target_posTillHistory.PAYOUTS += item.AMOUNT;
                                                        target_posTillHistory.CASH -= item.AMOUNT;
                                                    }
                                                    myDB.updatePOSTillHistory(target_posTillHistory);
                                                }
                                            }

                                            // The payout row is stored whether or not a master or
                                            // history record was found.
                                            DOCDB.updatePOSPayouts(item,true);

                                        }//end of item
                                    }//End of payouts
                                    // Added whenever RESULT is an array, even an empty one. After
                                    // a successful payout query the "nothing found" message can no
                                    // longer appear.
                                    strOK.append("Payouts updated.");
                                }
                            }
                        }

                        //Get POSTillPickups
                        String pickup_sql="SELECT T0.[RECID], T0.[CO], T0.[BRANCH], T0.[TILLNO], T0.[CASHUPNO], T0.[PICKUPDATE], T0.[PICKUPTIME], T0.[CASH], T0.[CHEQUES], T0.[CREDITCARDS], T0.[VOUCHERS], T0.[TRANSFERS], T0.[TENDERAMOUNT1], T0.[TENDERAMOUNT2], T0.[TENDERAMOUNT3], T0.[TENDERAMOUNT4], T0.[CASHOFFICETILL], T0.[DTODATE], T0.[DTOTIME], T0.[DTOUSER], T0.[DTOMACID], T0.[COFTILLNO], T0.[PICKUPNOTES], T0.[PICKUPCOINS], T0.[WALLETS]  FROM [POSTILLPICKUPS] T0  WITH(NOLOCK)  WHERE T0.[CO]="+ Utils.QuotedStr(curPOSTill.CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(curPOSTill.Branch)+" ";
                        pickup_sql=pickup_sql + " AND T0.[TILLNO]="+Utils.QuotedStr(curPOSTill.TILLNO)+" ";
                        pickup_sql=pickup_sql + " AND T0.[CASHUPNO]="+Utils.QuotedStr(Long.valueOf(curPOSTill.CASHUPNO))+" ";

                        jsObj2= GENESIS.connection.GetSQLResultJson(pickup_sql, GENESIS.CURRENT_USERCODE,"");
                        if (jsObj2!=null){
                            if (ObjectJsonUtils.JSON_String(jsObj2,"CODE").equalsIgnoreCase("0")){
                                if (jsObj2.get("RESULT") instanceof JsonArray){
                                    JsonArray theResults=jsObj2.getAsJsonArray("RESULT");
                                    // Local pickups for this cashup are deleted only when the
                                    // server returned at least one row, so an empty result leaves
                                    // the local rows as they are. The server rows are then
                                    // inserted one by one in their place.
                                    if (!theResults.isEmpty()){
                                        //Clean old records
                                        myDB.deletePOSTillPickup(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO);
                                    }
                                    //Insert Record(s)
                                    for (int i=0;i<theResults.size();i++){
                                        JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                        if (item_obj!=null){
                                            // Save Pickup Locally
                                            POSTillPickup item=JSONObjectConvert.JSON2POSPICKUP(item_obj);
                                            myDB.updatePOSTillPickup(item);
                                        }//end of item
                                    }//End of lines
                                    // As with the payouts, this is added even when no pickup rows
                                    // came back.
                                    strOK.append("Pick Ups Updated.");
                                }
                            }
                        }

                        GENESIS.API_LICENSE_SKIP=OLD_API_LICENSE_SKIP;

                        // Any error text takes precedence. Code "X" carries only strErr, and the
                        // success lines gathered in strOK are not shown.
                        if (strErr.toString().isEmpty()){
                            //Done
                            ret.put(0,"0");
                            if (strOK.toString().isEmpty()){
                                //nothing found to import
                                ret.put(1,"Done, nothing Found To Imported");
                            }else{
                                ret.put(1,strOK.toString());
                            }
                        }else{
                            //was errors
                            ret.put(0,"X");
                            ret.put(1, strErr.toString());
                        }

                        return ret;

                    } catch (Exception e) {
                        // fillInStackTrace logs nothing. The user sees only the friendly text
                        // under code "E-0006".
                        e.fillInStackTrace();
                        String msg = UserMessage.friendly(e);
                        ret.put(0,"E-0006");
                        ret.put(1,msg);
                        ret.put(2,"");
                    }

                    return ret;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            // The subscription is kept in disposables so it can be disposed
                            // together with this activity's other subscriptions.
                            @Override public void onSubscribe(Disposable d) { disposables.add(d);}
                            @Override public void onNext(SparseArray<String> response) {
                                try {
                                    //Clean Before Us
                                    curActivity.dlg.StatusView(false,"");

                                    String trans_code=Utils.Number_Map_String(response,0);
                                    String message=Utils.Number_Map_String(response,1);

                                    // An empty code is shown as an error, the same as any code
                                    // other than "0".
                                    if (trans_code.isEmpty()){
                                        //Empty code means an error
                                        curActivity.dlg.ErrorDialog(message);
                                        return;
                                    }

                                    if (trans_code.equalsIgnoreCase("0")){
                                        //OK
                                        //Reload Header
                                        POSTillMaster master= myDB.recalcPOSTillMasters(curPOSTill.CO,curPOSTill.Branch,curPOSTill.TILLNO,curPOSTill.CASHUPNO,DOCDB,true);
                                        // recalcPOSTillMasters rebuilds the master from the
                                        // documents just imported. curPOSTill is replaced only
                                        // when a record comes back, so a null result keeps the
                                        // previous values on screen.
                                        if (master!=null){
                                            curPOSTill=master;
                                        }
                                        dlg.SuccessDialog("Till closed successfully.");
                                        // Runs after curPOSTill has been replaced, so the screen
                                        // shows the recalculated figures.
                                        RefreshWindow();
                                    }else{
                                        curActivity.dlg.ErrorDialog(message);
                                    }

                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }
                            // Reached only for errors that escape the callable's own try block.
                            @Override public void onError(Throwable e) {curActivity.dlg.ErrorDialog(UserMessage.friendly(e));}
                            @Override public void onComplete() {}
                        });

            } catch (Exception e) {
                // Catches failures while opening the status dialog or setting up the subscription.
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        btnTillValue.setOnClickListener(v -> {
            // Show Till Value Control
            try {
                // As with the drawer button, a failure here is caught and not shown.
                DocOptions(curPOSTill);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        });

        btnAutoFillCounts.setOnClickListener(v -> AutoFillCount());

        // get Labels
        vwTillValues=findViewById(za.co.melsania.standalonetill.R.id.vwTillValues);
        lblTotalCount = findViewById(za.co.melsania.standalonetill.R.id.lblTotalCount);
        lblTotalDif = findViewById(za.co.melsania.standalonetill.R.id.lblTotalDif);

        edtTillNo = findViewById(za.co.melsania.standalonetill.R.id.edtTillNo);
        edtName= findViewById(za.co.melsania.standalonetill.R.id.edtName);
        edtCashupNo = findViewById(za.co.melsania.standalonetill.R.id.edtCashupNo);
        edtOpenTime = findViewById(za.co.melsania.standalonetill.R.id.edtOpenTime);
        edtLastDoc = findViewById(za.co.melsania.standalonetill.R.id.edtLastDoc);
        vwLastDoc = findViewById(za.co.melsania.standalonetill.R.id.vwLastDoc);
        edtOpenFloat = findViewById(za.co.melsania.standalonetill.R.id.edtOpenFloat);
        edtCashAmount = findViewById(za.co.melsania.standalonetill.R.id.edtCashAmount);
        edtCreditCardsAmount = findViewById(za.co.melsania.standalonetill.R.id.edtCreditCardsAmount);
        edtVoucherAmount = findViewById(za.co.melsania.standalonetill.R.id.edtVoucherAmount);
        edtTransfersAmount = findViewById(za.co.melsania.standalonetill.R.id.edtTransfersAmount);
        edtWalletAmount = findViewById(za.co.melsania.standalonetill.R.id.edtWalletAmount);
        edtChequeAmount = findViewById(za.co.melsania.standalonetill.R.id.edtChequeAmount);
        edtTender1Amount = findViewById(za.co.melsania.standalonetill.R.id.edtTender1Amount);
        edtTender2Amount = findViewById(za.co.melsania.standalonetill.R.id.edtTender2Amount);
        edtTender3Amount = findViewById(za.co.melsania.standalonetill.R.id.edtTender3Amount);
        edtTender4Amount = findViewById(za.co.melsania.standalonetill.R.id.edtTender4Amount);
        edtCloseFloat = findViewById(za.co.melsania.standalonetill.R.id.edtCloseFloat);

        edt1Rand = findViewById(za.co.melsania.standalonetill.R.id.edt1Rand);
        edt10Cents = findViewById(za.co.melsania.standalonetill.R.id.edt10Cents);
        edt20Cents = findViewById(za.co.melsania.standalonetill.R.id.edt20Cents);
        edt50Cents = findViewById(za.co.melsania.standalonetill.R.id.edt50Cents);
        edt2Rands = findViewById(za.co.melsania.standalonetill.R.id.edt2Rands);
        edt5Rands = findViewById(za.co.melsania.standalonetill.R.id.edt5Rands);
        edt10Rands = findViewById(za.co.melsania.standalonetill.R.id.edt10Rands);
        edt20Rands = findViewById(za.co.melsania.standalonetill.R.id.edt20Rands);
        edt50Rands = findViewById(za.co.melsania.standalonetill.R.id.edt50Rands);
        edt100Rands = findViewById(za.co.melsania.standalonetill.R.id.edt100Rands);
        edt200Rands = findViewById(za.co.melsania.standalonetill.R.id.edt200Rands);
        edtCashCount =  findViewById(za.co.melsania.standalonetill.R.id.edtCashCount);

        vw1Rand = findViewById(za.co.melsania.standalonetill.R.id.vw1Rand);
        vw10Cents = findViewById(za.co.melsania.standalonetill.R.id.vw10Cents);
        vw20Cents = findViewById(za.co.melsania.standalonetill.R.id.vw20Cents);
        vw50Cents = findViewById(za.co.melsania.standalonetill.R.id.vw50Cents);
        vw2Rands = findViewById(za.co.melsania.standalonetill.R.id.vw2Rands);
        vw5Rands = findViewById(za.co.melsania.standalonetill.R.id.vw5Rands);
        vw10Rands = findViewById(za.co.melsania.standalonetill.R.id.vw10Rands);
        vw20Rands = findViewById(za.co.melsania.standalonetill.R.id.vw20Rands);
        vw50Rands = findViewById(za.co.melsania.standalonetill.R.id.vw50Rands);
        vw100Rands = findViewById(za.co.melsania.standalonetill.R.id.vw100Rands);
        vw200Rands = findViewById(za.co.melsania.standalonetill.R.id.vw200Rands);
        vwCashCount =  findViewById(za.co.melsania.standalonetill.R.id.vwCashCount);
        vwCashback =  findViewById(za.co.melsania.standalonetill.R.id.vwCashback);

        edtPickUp = findViewById(za.co.melsania.standalonetill.R.id.edtPickUp);
        edtPayout = findViewById(za.co.melsania.standalonetill.R.id.edtPayout);
        edtExpense_in = findViewById(za.co.melsania.standalonetill.R.id.edtExpense_in);
        edtExpense_out = findViewById(za.co.melsania.standalonetill.R.id.edtExpense_out);
        edtAccountSales = findViewById(za.co.melsania.standalonetill.R.id.edtAccountSales);
        edtAccountReturn = findViewById(za.co.melsania.standalonetill.R.id.edtAccountReturn);
        edtCashReturn = findViewById(za.co.melsania.standalonetill.R.id.edtCashReturn);
        edtAccountPayment = findViewById(za.co.melsania.standalonetill.R.id.edtAccountPayment);
        edtCashback = findViewById(za.co.melsania.standalonetill.R.id.edtCashback);

        vwPickUp=findViewById(za.co.melsania.standalonetill.R.id.vwPickUp);
        vwPayout=findViewById(za.co.melsania.standalonetill.R.id.vwPayout);
        vwExpense_in=findViewById(za.co.melsania.standalonetill.R.id.vwExpense_in);
        vwExpense_out=findViewById(za.co.melsania.standalonetill.R.id.vwExpense_out);
        vwAccountSales=findViewById(za.co.melsania.standalonetill.R.id.vwAccountSales);
        vwAccountReturn=findViewById(za.co.melsania.standalonetill.R.id.vwAccountReturn);
        vwCashReturn=findViewById(za.co.melsania.standalonetill.R.id.vwCashReturn);
        vwAccountPayment=findViewById(za.co.melsania.standalonetill.R.id.vwAccountPayment);

        vwCashAmount=findViewById(za.co.melsania.standalonetill.R.id.vwCashAmount);
        vwCreditCardsAmount=findViewById(za.co.melsania.standalonetill.R.id.vwCreditCardsAmount);
        vwVoucherAmount=findViewById(za.co.melsania.standalonetill.R.id.vwVoucherAmount);
        vwTransfersAmount=findViewById(za.co.melsania.standalonetill.R.id.vwTransfersAmount);
        vwWalletAmount=findViewById(za.co.melsania.standalonetill.R.id.vwWalletAmount);
        vwChequeAmount=findViewById(za.co.melsania.standalonetill.R.id.vwChequeAmount);
        vwTender1Amount=findViewById(za.co.melsania.standalonetill.R.id.vwTender1Amount);
        vwTender2Amount=findViewById(za.co.melsania.standalonetill.R.id.vwTender2Amount);
        vwTender3Amount=findViewById(za.co.melsania.standalonetill.R.id.vwTender3Amount);
        vwTender4Amount=findViewById(za.co.melsania.standalonetill.R.id.vwTender4Amount);
        vwRoundingDown=findViewById(za.co.melsania.standalonetill.R.id.vwRoundingDown);
        vwRoundingUP=findViewById(za.co.melsania.standalonetill.R.id.vwRoundingUP);
        vwVoidCount=findViewById(za.co.melsania.standalonetill.R.id.vwVoidCount);

        edtRoundingDown = findViewById(za.co.melsania.standalonetill.R.id.edtRoundingDown);
        edtRoundingUP = findViewById(za.co.melsania.standalonetill.R.id.edtRoundingUP);
        edtVoidCount = findViewById(za.co.melsania.standalonetill.R.id.edtVoidCount);

        edtCardsCount = findViewById(za.co.melsania.standalonetill.R.id.edtCardsCount);
        edtChequesCount = findViewById(za.co.melsania.standalonetill.R.id.edtChequesCount);
        edtVoucherCount = findViewById(za.co.melsania.standalonetill.R.id.edtVoucherCount);
        edtTransferCount = findViewById(za.co.melsania.standalonetill.R.id.edtTransferCount);
        edtWalletCount = findViewById(za.co.melsania.standalonetill.R.id.edtWalletCount);
        edtTender1Count = findViewById(za.co.melsania.standalonetill.R.id.edtTender1Count);
        edtTender2Count = findViewById(za.co.melsania.standalonetill.R.id.edtTender2Count);
        edtTender3Count = findViewById(za.co.melsania.standalonetill.R.id.edtTender3Count);
        edtTender4Count = findViewById(za.co.melsania.standalonetill.R.id.edtTender4Count);

        vwTender1Count =  findViewById(za.co.melsania.standalonetill.R.id.vwTender1Count);
        vwTender2Count =  findViewById(za.co.melsania.standalonetill.R.id.vwTender2Count);
        vwTender3Count =  findViewById(za.co.melsania.standalonetill.R.id.vwTender3Count);
        vwTender4Count =  findViewById(za.co.melsania.standalonetill.R.id.vwTender4Count);

        // vwNetworkStatus is looked up through the shared library's R class, unlike the other
        // views here, which use the standalonetill R.
        vwNetworkStatus=findViewById(R.id.vwNetworkStatus);

        btnResetCounts.setOnClickListener(v -> ResetCounts());

        btnOK.setOnClickListener(v -> CloseTill());

        // Every count and denomination field below follows this pattern. A tap opens the number
        // keyboard, titled with the field's hint and seeded with its current value. On code "0"
        // the entered value (key 2) replaces the field text and ReCalc() refreshes the totals. Any
        // other code shows key 1 as an error. This handler writes to edtCardsCount.
        View.OnClickListener evt_CHECK_AMOUNT=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Objects.requireNonNull throws when the field has no hint or text, and the
                    // catch below turns that into a toast.
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtCardsCount.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edtCardsCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtCardsCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtCardsCount.setOnClickListener(evt_CHECK_AMOUNT);

        // Writes to edtVoucherCount.
        View.OnClickListener evt_COUNT_AMOUNT=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtVoucherCount.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtVoucherCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtVoucherCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtVoucherCount.setOnClickListener(evt_COUNT_AMOUNT);

        // Writes to edtChequesCount.
        View.OnClickListener evt_COUNT_VOIDS=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtChequesCount.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtChequesCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtChequesCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtChequesCount.setOnClickListener(evt_COUNT_VOIDS);

        // Writes to edtTransferCount.
        View.OnClickListener evt_COUNT_TRANSFERS=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtTransferCount.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtTransferCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtTransferCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtTransferCount.setOnClickListener(evt_COUNT_TRANSFERS);

        // Writes to edtWalletCount.
        View.OnClickListener evt_COUNT_WALLET=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtWalletCount.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtWalletCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtWalletCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtWalletCount.setOnClickListener(evt_COUNT_WALLET);

        View.OnClickListener evt_COUNT_TENDER_1=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtTender1Count.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtTender1Count.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtTender1Count.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtTender1Count.setOnClickListener(evt_COUNT_TENDER_1);

        View.OnClickListener evt_COUNT_TENDER_2=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtTender2Count.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtTender2Count.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtTender2Count.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtTender2Count.setOnClickListener(evt_COUNT_TENDER_2);

        View.OnClickListener evt_COUNT_TENDER_3=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtTender3Count.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtTender3Count.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtTender3Count.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtTender3Count.setOnClickListener(evt_COUNT_TENDER_3);

        View.OnClickListener evt_COUNT_TENDER_4=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtTender4Count.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtTender4Count.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtTender4Count.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtTender4Count.setOnClickListener(evt_COUNT_TENDER_4);

        // The closing float is entered through the same keyboard, and ReCalc() runs after every
        // change.
        View.OnClickListener evt_CHECK_FLOAT_VAL=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtCloseFloat.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edtCloseFloat.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtCloseFloat.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtCloseFloat.setOnClickListener(evt_CHECK_FLOAT_VAL);

        View.OnClickListener evt_CHECK_10_CENT=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt10Cents.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt10Cents.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt10Cents.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt10Cents.setOnClickListener(evt_CHECK_10_CENT);

        View.OnClickListener evt_CHECK_20_CENT=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt20Cents.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt20Cents.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt20Cents.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt20Cents.setOnClickListener(evt_CHECK_20_CENT);

        View.OnClickListener evt_CHECK_50_CENT=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt50Cents.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt50Cents.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt50Cents.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt50Cents.setOnClickListener(evt_CHECK_50_CENT);

        View.OnClickListener evt_CHECK_1_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt1Rand.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt1Rand.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt1Rand.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt1Rand.setOnClickListener(evt_CHECK_1_RAND);

        View.OnClickListener evt_CHECK_2_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt2Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt2Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt2Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt2Rands.setOnClickListener(evt_CHECK_2_RAND);

        View.OnClickListener evt_CHECK_5_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt5Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt5Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt5Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt5Rands.setOnClickListener(evt_CHECK_5_RAND);

        View.OnClickListener evt_CHECK_10_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt10Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt10Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt10Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt10Rands.setOnClickListener(evt_CHECK_10_RAND);

        View.OnClickListener evt_CHECK_20_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt20Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt20Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt20Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt20Rands.setOnClickListener(evt_CHECK_20_RAND);

        View.OnClickListener evt_CHECK_50_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt50Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt50Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt50Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt50Rands.setOnClickListener(evt_CHECK_50_RAND);

        View.OnClickListener evt_CHECK_100_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt100Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt100Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt100Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt100Rands.setOnClickListener(evt_CHECK_100_RAND);

        View.OnClickListener evt_CHECK_200_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt200Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt200Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt200Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt200Rands.setOnClickListener(evt_CHECK_200_RAND);

        // The total cash count can also be typed directly, besides the per-denomination fields
        // above.
        View.OnClickListener evt_CHECK_CASH_COINS=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtCashCount.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edtCashCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtCashCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtCashCount.setOnClickListener(evt_CHECK_CASH_COINS);

        // Runs last, after every view is bound and every listener is set.
        SetupPage();
    }
}
