package za.co.melsania.standalonetill.views.stk;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;

/**
 * Terminal screen that imports a stock item into the local store: an optional opening stock
 * adjustment, its alternate barcodes from the server, then the stock master, default price and a
 * sync trigger.
 */
public class GRVTerminalActivity extends GlobalTerminal {

    /** NEW STOCK ITEM **/
    @SuppressLint("NonConstantResourceId")
    void NewStock(boolean add2cart, STKMaster stock) {

        dialog_new = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog_new.setContentView(R.layout.dialog_new_stock);

        TextView title = dialog_new.findViewById(R.id.title);
        TextView message = dialog_new.findViewById(R.id.message);
        TextInputEditText txtPrice = dialog_new.findViewById(R.id.txtPrice);
        TextInputEditText txtCost = dialog_new.findViewById(R.id.txtCost);
        TextInputEditText txtOnHand = dialog_new.findViewById(R.id.txtOnHand);
        Switch swtIncludeFam = dialog_new.findViewById(R.id.swtIncludeFam);

        ImageButton btnClose = dialog_new.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_new.dismiss());

        Button button = dialog_new.findViewById(R.id.button);

        if (stock!=null){

            StringBuilder build = new StringBuilder();

            build.append("Stock Code: <b>").append(stock.STOCKCODE).append("</b><br>");

            if (!stock.LINKCODE.isEmpty())
                build.append("Link Code: <b>").append(stock.LINKCODE).append("</b><br>");

            if (!stock.BARCODE.isEmpty())
                build.append("Barcode: <b>").append(stock.BARCODE).append("</b><br>");

            build.append("<b>").append(stock.DESCRIPTION1).append("</b>");

            message.setText(Utils.fromHtml(build.toString()));

            txtPrice.setText(Utils.formatDecimal(stock.DEFAULT_INCL));
            txtCost.setText(Utils.formatDecimal(stock.LastCostIncl));
        }

        button.setOnClickListener(v ->{
            try {

                // The fields are read here on the main thread, so the background callable works
                // only with these captured numbers and never touches the views.
                int edtOnHand = Utils.String2Int(Objects.requireNonNull(txtOnHand.getText()).toString());
                double edtPrice = Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString());
                double edtCost = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());

                // The status view stays up until onNext or onError hides it.
                curActivity.dlg.StatusView(true,"Importing Stock...");

                // The result map holds a code at key 0 and a message at key 1: "0" means done, "X"
                // means no stock was given, and "EX" means an exception was caught. Because
                // exceptions are caught inside, failures arrive through onNext and not onError.
                Observable.fromCallable(()->{

                    SparseArray<String> data = new SparseArray<>();

                    try {

                        GENESIS.API_LICENSE_SKIP = "Y";

                        String URL;
                        JSONObject params;
                        String co = GENESIS.CurrentProfile.CO.toUpperCase();
                        String branch = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                        if (stock!=null){

                            //Adjust The Stock UP
                            if (edtOnHand>0){

                                STKDocHdr hdr = new STKDocHdr();
                                hdr.CO = GENESIS.CurrentProfile.CO;
                                hdr.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                hdr.FromBranch = hdr.BRANCH;
                                hdr.ToBranch =  hdr.BRANCH;
                                hdr.FromWH = Utils.Number_Map_String(GENESIS.BR_Param,2);
                                hdr.ToWH =  hdr.FromWH;
                                hdr.TxTp = "STKADJ";
                                hdr.Details = "Stock Adjustment";
                                hdr.Status = "C";
                                hdr.StockTake = "N";
                                hdr.AdjReason = "STOCKITEM";
                                hdr.TranDate = GENESIS.dateFormat.format(new Date());
                                hdr.AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                                hdr.CreateDate = GENESIS.dateFormat.format(new Date());
                                hdr.CreateTime = GENESIS.timeFormat.format(new Date());
                                hdr.CreateUser = session.USERCODE;
                                hdr.CreateMacID = GENESIS.DEVICE_ID;

                                List<STKDocDet> details_local = new ArrayList<>();

                                STKDocDet det = new STKDocDet();
                                det.Quantity = edtOnHand;
                                det.CO = hdr.CO;
                                det.BRANCH = hdr.BRANCH;
                                det.StockCode = stock.STOCKCODE;
                                det.LinkCode = stock.LINKCODE;
                                det.AdjustType = "A";
                                det.CaptureType = "A";
                                det.TxTp = "STKADD";
                                det.Status = "9";
                                det.VATCode = stock.VATCODE;
                                det.VATRate = Utils.sld_GetVATRate(myDB,det.VATCode);
                                det.Description1 = stock.DESCRIPTION1;
                                det.Description2 = stock.DESCRIPTION2;
                                det.BarCode = stock.BARCODE;
                                // The line is valued at the stock's stored LastCostIncl. The cost
                                // typed in the dialog is applied only later, in onNext, so it does
                                // not affect this document.
                                det.Price = stock.LastCostIncl;
                                det.CaptureQty = edtOnHand;
                                det.Units = stock.UNITS;
                                det.LineNo = 1;
                                // A Units value of zero or less counts as 1. For example, Quantity
                                // 5 with Units 12 gives LinkQty 60, and with Units 0 it gives 5.
                                if (det.Units<=0) det.Units = 1;
                                det.LinkQty = det.Quantity * det.Units;
                                det.Onhand = 0.0;
                                det.Onhand2 = 0.0;
                                det.LastCostExcl = stock.LastCostExcl;
                                det.LastCostIncl = stock.LastCostIncl;
                                // For example, LastCostIncl 11.50 times Quantity 4 gives TotalIncl
                                // 46.00. TotalVAT is then whatever remains after CalculateExcl
                                // takes out the rate for VATCode.
                                det.TotalIncl = det.LastCostIncl * det.Quantity;
                                det.TotalExcl = Utils.CalculateExcl(det.TotalIncl,det.VATRate);
                                det.TotalVAT = det.TotalIncl - det.TotalExcl;
                                det.AvgCostExcl = stock.AvgCostExcl;
                                det.AvgCostIncl = stock.AvgCostIncl;
                                det.SuppCode = stock.SUPPCODE;
                                det.StockType = stock.STOCKTYPE;
                                det.Sqmbox = stock.SQMBOX;
                                det.RebAmnt = stock.LastRebateExcl;
                                det.LineibtRebate = stock.LastRebateExcl;
                                det.Rebavgamnt = stock.AvgRebateExcl;
                                det.Virtualcard = stock.VirtualCard;
                                det.IBTType = "N";
                                det.SizeItem = stock.SIZEITEM;
                                det.SerialTrack = stock.SERIALTRACK;
                                det.TileItem = stock.TILEITEM;
                                det.TileBatchTrack = stock.TileBatchTrack;

                                details_local.add(det);

                                // The header totals copy the single line, so DetailLines must stay
                                // at 1 while only one detail is added.
                                hdr.DetailLines = 1;
                                hdr.TotalIncl = det.TotalIncl;
                                hdr.TotalExcl = det.TotalExcl;
                                hdr.DocVAT =  det.TotalVAT;
                                hdr.Reference = "NEW ITEM";

                                //Save It
                                docUtil.SaveSTKDoc(myDB,documentDB.getInstance(curActivity),STKDB,hdr,details_local, session.USERCODE, Utils.String2Int(session.TILLNO));
                            }

                            // Barcodes are fetched for every found stock, whether or not an
                            // adjustment was saved.
                            URL = GENESIS.connection.ServerURL + "V2";

                            params = GENESIS.connection.getMainPostObject();

                            URL = Utils.CombineURL(URL, "LOCAL-STOCK/STKALTBARCODES");

                            ListMultimap<String, String> params_request = ArrayListMultimap.create();
                            params_request.put("stkco", co);
                            params_request.put("stkbranch",branch);
                            params_request.put("stockcode",stock.STOCKCODE);
                            params_request.put("linkcode",stock.LINKCODE);
                            params_request.put("page",String.valueOf(1));
                            // This asks for one page of up to 1000 rows with pagination off, so
                            // barcodes past the first 1000 are not requested.
                            params_request.put("pagemax",String.valueOf(1000));
                            params_request.put("pagination","N");

                            params_request = GENESIS.connection.AddGlobalParams(params_request,false);

                            JsonObject response_object = GENESIS.connection.web.HttpRequestJsonObject(URL,params_request,params.toString());

                            if (response_object!=null){

                                // Barcodes are stored only when CODE is "0" and RESULT is an
                                // array. Any other response, or a null one, stores nothing, and
                                // the import still ends with code "0".
                                if (ObjectJsonUtils.JSON_String(response_object,"CODE").equalsIgnoreCase("0")){

                                    if (response_object.get("RESULT") instanceof JsonArray){

                                        JsonArray data_map = response_object.getAsJsonArray("RESULT");

                                        for (int i=0;i<data_map.size();i++) {

                                            JsonObject object = data_map.get(i).getAsJsonObject();

                                            if (object!=null) {

                                                STKAltBarcode stock_barcode = JSONObjectConvert.JSON2ALTBARCDOE(object);

                                                // Rows without a barcode are skipped. Company and
                                                // branch are overwritten with the current profile's
                                                // upper-cased values before each row is saved.
                                                if (!stock_barcode.BARCODE.isEmpty()) {

                                                    stock_barcode.CO = co;
                                                    stock_barcode.BRANCH = branch;

                                                    STKDB.updateSTKAltBarcodes(stock_barcode);
                                                }
                                            }
                                        }

                                        int count = data_map.size();
                                    }
                                }else{
                                    String server_message = ObjectJsonUtils.JSON_String(response_object,"MESSAGE");
                                }
                            }

                            data.append(0,"0");
                            data.append(1,"Done");

                        }else{
                            data.append(0,"X");
                            data.append(1,"Whoops, Stock Not Found From Global...Contact Administrator!");

                        }

                    }catch (Exception e){
                        e.fillInStackTrace();

                        data.append(0,"EX");
                        data.append(1, UserMessage.friendly(e));
                    }

                    return data;

                }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposables.add(d);
                        }

                        @SuppressLint("CheckResult")
                        @Override
                        public void onNext(@NonNull SparseArray<String> data) {

                            curActivity.dlg.StatusView(false,"");

                            try {

                                String response_code = Utils.Number_Map_String(data,0);
                                String response_message = Utils.Number_Map_String(data,1);

                                if (response_code.equalsIgnoreCase("0")) {

                                    if (stock!=null){

                                        // The edited price and cost go onto the object only after
                                        // the background work succeeds. UpdateStock saves these
                                        // values, and the session's company and branch then
                                        // replace the ones set here.
                                        stock.CO = GENESIS.CurrentProfile.CO;
                                        stock.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                        stock.DEFAULT_INCL = edtPrice;
                                        stock.LastCostIncl = edtCost;

                                        if (stock.DESCRIPTION1.isEmpty()) {

                                            curActivity.dlg.ErrorDialog("Whoops, Stock Description Missing!");
                                        }else{

                                            UpdateStock(add2cart,stock,"NEWSTKMST",swtIncludeFam.isChecked());
                                        }

                                    }else{
                                        curActivity.dlg.ErrorDialog("Whoops, Stock Not Found From Global...Contact Administrator!");
                                    }

                                }else{

                                    curActivity.dlg.ErrorDialog(response_message);
                                }

                            }catch (Exception e){

                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // This only clears the status view.
                            curActivity.dlg.StatusView(false,"");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

            }catch (Exception e){

                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

        });

        title.setText(Utils.fromHtml("Import Stock"));

        txtPrice.setOnClickListener(v->{
            try {

                // The keypad opens with the field's current value. On code "0" the field text is
                // replaced with the returned data, and any other code shows its message.
                Utils.OpenNumberKeyboard(curActivity,18,Objects.requireNonNull(txtPrice.getHint()).toString(),true,
                        Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {

                                String action_code = Utils.Number_Map_String(data,0);
                                String action_message = Utils.Number_Map_String(data,1);
                                String action_data = Utils.Number_Map_String(data,2);

                                if (action_code.equalsIgnoreCase("0")){

                                    txtPrice.setText(action_data);

                                }else{
                                    curActivity.dlg.ErrorDialog(action_message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {

                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });

            }catch (Exception e){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        txtCost.setOnClickListener(v->{
            try {

                Utils.OpenNumberKeyboard(curActivity,18,Objects.requireNonNull(txtCost.getHint()).toString(),true,
                        Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {

                        String action_code = Utils.Number_Map_String(data,0);
                        String action_message = Utils.Number_Map_String(data,1);
                        String action_data = Utils.Number_Map_String(data,2);

                        if (action_code.equalsIgnoreCase("0")){

                            txtCost.setText(action_data);

                        }else{
                            curActivity.dlg.ErrorDialog(action_message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {

                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

            }catch (Exception e){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        txtOnHand.setOnClickListener(v->{
            try {

                Utils.OpenNumberKeyboard(curActivity,18,Objects.requireNonNull(txtOnHand.getHint()).toString(),true,
                        Utils.String2Double(Objects.requireNonNull(txtOnHand.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {

                                String action_code = Utils.Number_Map_String(data,0);
                                String action_message = Utils.Number_Map_String(data,1);
                                String action_data = Utils.Number_Map_String(data,2);

                                if (action_code.equalsIgnoreCase("0")){

                                    txtOnHand.setText(action_data);

                                }else{
                                    curActivity.dlg.ErrorDialog(action_message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {

                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });

            }catch (Exception e){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        dialog_new.show();

        // This runs after show() so the dialog is already visible. It opens the price keypad at
        // once when the item has no positive default price.
        if (stock!=null)
            if (stock.DEFAULT_INCL<=0.0) txtPrice.performClick();
    }

    /**
     * Saves the stock master, then its default price, then an app trigger, and shows a success
     * dialog. Any failed save shows an error and returns, leaving dialog_new open. An empty stock
     * code gets a newly generated one.
     */
    @SuppressLint("CheckResult")
    void UpdateStock(boolean add2cart,STKMaster STK, String keyCode, boolean StockAllowAll) {

        // Company and branch always come from the session, overwriting whatever the caller set.
        STK.CO = session.CO;
        STK.BRANCH = session.BRANCH;

        if (STK.UNITS<=0) STK.UNITS = 1;
        if (STK.PACKSIZE.isEmpty()) STK.PACKSIZE = "EACH";

        //**************************** check stock fields ************************************/
        if (STK.DESCRIPTION1.isEmpty()){
            curActivity.dlg.ErrorDialog("Whoops, Stock Description Missing!");
            return;
        }

        double VATRATE = Utils.sld_GetVATRate(myDB,STK.VATCODE);
        // An empty stock code marks a new item: it gets these default flags and decimals, and then
        // a generated code.
        if (STK.STOCKCODE.isEmpty()) {
            STK.SALEITEM = "Y";
            STK.NegativeQty = "Y";
            STK.PURCHASEITEM = "Y";
            STK.INVENTORYITEM = "Y";
            STK.ChangeSelling = "Y";
            if (STK.IntegrationFlags.isEmpty()) {
                STK.IntegrationFlags="NNNNNNNNNNNNNNY";
            }
            STK.COSTDECIMAL = 5;
            STK.SELLDECIMAL = 2;
            STK.QTYDECIMAL = 0;

            // Keeps generating codes until one is not already in STKMaster for this company and
            // branch.
            do {
                STK.STOCKCODE = myDB.GenerateDocNo(session.CO, session.BRANCH, "STKMST", "STK",30000,"");
            } while (STKDB.checkSTKMasterCode(STK.CO,STK.BRANCH,STK.STOCKCODE));

        }

        // A zero average cost takes the last cost. All excluding costs are derived from the
        // including ones using the rate for VATCODE.
        if (STK.AvgCostIncl==0) {
            STK.AvgCostIncl = STK.LastCostIncl;
        }
        STK.AvgCostExcl = Utils.CalculateExcl(STK.AvgCostIncl,VATRATE);
        STK.LastCostExcl = Utils.CalculateExcl(STK.LastCostIncl,VATRATE);
        STK.BuyCostExcl = Utils.CalculateExcl(STK.BuyCostIncl,VATRATE);
        STK.ListCostExcl = Utils.CalculateExcl(STK.ListCostIncl,VATRATE);

        //*************************** set decimal amount ************************************/
        if (STK.SELLDECIMAL <= 2) {
            STK.SELLDECIMAL = 2;
        }
        String PRICETYPE = PRICECODE;
        // The error branch is reached only if the stock code is still empty at this point.
        if (!STK.STOCKCODE.isEmpty()) {

            // The first stored price for PRICECODE is reused, so its stored FROMDATE, PriceRule,
            // Rounding and DESCRIPTION are kept. Defaults fill only the empty ones.
            List<STKPrice> tmpPrices = STKDB.getSTKPrices(STK.CO,STK.BRANCH,STK.STOCKCODE,STK.LINKCODE,PRICECODE);

            STKPrice STP = null;
            if (!tmpPrices.isEmpty())
                STP = tmpPrices.get(0);

            if (STP==null)
                STP = new STKPrice();

            if (STP.FROMDATE.isEmpty())
                STP.FROMDATE = GENESIS.dateFormat.format(new Date());

            if (STP.PriceRule.isEmpty())
                STP.PriceRule = "I";

            if (STP.Rounding.isEmpty())
                STP.Rounding = "0";

            STP.CO = STK.CO;
            STP.BRANCH = STK.BRANCH;
            STP.STOCKCODE = STK.STOCKCODE;
            STP.LINKCODE = STK.LINKCODE;
            STP.PRICECODE = PRICETYPE;
            STP.INCL = Utils.sg_RoundTo(STK.DEFAULT_INCL,STK.SELLDECIMAL);
            STP.EXCL = Utils.sg_RoundTo(STK.DEFAULT_EXCL,STK.SELLDECIMAL);

            if (STP.DESCRIPTION.isEmpty())
                STP.DESCRIPTION = "DEFAULT PRICE";

            if (STK.UNITS<=0)
                STK.UNITS = 1;

            Utils.CalculateSTKPrice(STP,VATRATE,STK.LastCostIncl);

            // The master is saved before the price. If the price save fails, the master stays
            // saved and the method returns.
            if (STKDB.updateSTKMaster(STK)) {

                if (!STKDB.updateSTKPrice(STP)){

                    curActivity.dlg.ErrorDialog("Failed To Save Stock Price!");
                    return;
                }

            }else{
                curActivity.dlg.ErrorDialog("Failed To Save Stock File!");
                return;
            }

            //global trigger
            if (!myDB.createAppTrigger(STK.CO,STK.BRANCH,keyCode,"UPDATE","STKMST", "",
                    STK.STOCKCODE,STK.LINKCODE, STK.DESCRIPTION1,
                    StockAllowAll ? "Y" : "N","")){

                curActivity.dlg.ErrorDialog("Failed To Save Trigger!");
                return;
            }

            // The import dialog closes only after every save has succeeded.
            if (dialog_new!=null){
                dialog_new.dismiss();
            }

            StringBuilder message = new StringBuilder();

            if (keyCode.equalsIgnoreCase("NEWSTKMST")){
                message.append("New Stock Save As Follows:<br><br>");
            }else{
                message.append("Stock Saved As Follows:<br><br>");
            }

            message.append("Stock code: <b>").append(STK.STOCKCODE).append("</b>");

            if (!STK.DESCRIPTION1.isEmpty())
                message.append("<br>Description: <b>").append(STK.DESCRIPTION1).append("</b>");

            // Adding to the cart and refreshing happen whether the success dialog closes normally
            // or reports an error.
            curActivity.dlg.SuccessDialog(message.toString(), new DialogUtils.DialogListenerCallback() {
                @Override
                public void onClose() {

                    if (add2cart){
                        Add2Cart(STK);
                    }
                    RefreshMethod();
                }

                @Override
                public void onError(Throwable e) {

                    if (add2cart){
                        Add2Cart(STK);
                    }
                    RefreshMethod();
                }
            });

            // This runs right after the success dialog is shown, without waiting for it to close.
            // The work name is built from the current app id.
            Utils.RegisterOnceServerWork(curActivity,"ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

        }else{
            curActivity.dlg.ErrorDialog("Stock Code Missing!");
        }
    }

}
