package za.co.melsania.standalonetill.views.ui;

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
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Fragment for importing stock items into the local till, with an optional opening on-hand
 * adjustment.
 */
public class StockListFragment extends CoreFragment {

    GenesisDialog dialog_new;
    TemplateStore mTEMPLATE;
    /* Async Observers */
    private final CompositeDisposable disposables = new CompositeDisposable();
    final DocumentUtil documentUtil = new DocumentUtil();



    /* Shows the import dialog for a stock item: optionally posts an on-hand adjustment and fetches its alternative barcodes */
    void NewStock(STKMaster stock) {

        /* Check Max Records */
        if(mTEMPLATE != null && mTEMPLATE.MaxStock != 0) {
            int records = STKDB.Total_STKMasters(0, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", new String[0]);
            // Blocks only when the count is strictly above MaxStock, and a MaxStock of 0 means no
            // limit. With MaxStock 100, 100 records still pass and 101 are refused.
            if (mTEMPLATE.MaxStock < records) {
                curActivity.dlg.ErrorDialog("Maximum Records Reached!");
                return;
            }
        }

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
        Button btnOK = dialog_new.findViewById(R.id.button);

        // With a null stock the dialog opens with blank fields, and OK returns the "X" error from
        // the background step.
        if(stock != null){
            StringBuilder info = new StringBuilder();
            info.append("Stock Code: <b>").append(stock.STOCKCODE).append("</b>").append("<br>");
            // LINKCODE, BARCODE and DESCRIPTION1 are dereferenced directly, so a non-null stock
            // must carry non-null strings in these fields.
            if(!stock.LINKCODE.isEmpty()){
                info.append("Link Code: <b>").append(stock.LINKCODE).append("</b>").append("<br>");
            }
            if(!stock.BARCODE.isEmpty()){
                info.append("Barcode: <b>").append(stock.BARCODE).append("</b>").append("<br>");
            }
            info.append("<b>").append(stock.DESCRIPTION1).append("</b>");
            message.setText(Utils.fromHtml(info.toString()));

            txtPrice.setText(Utils.formatDecimal(stock.DEFAULT_INCL));
            txtCost.setText(Utils.formatDecimal(stock.LastCostIncl));
        }

        btnOK.setOnClickListener(view -> {


            try {

                // The on-hand quantity goes through String2Int, unlike price and cost which use
                // String2Double. Values are read once per OK press and captured by the background
                // callable and onNext.
                double YieldQty = Utils.String2Int(Objects.requireNonNull(txtOnHand.getText()).toString());
                double vPrice = Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString());
                double vCost = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());

                curActivity.dlg.StatusView(true, "Importing Stock...");
                // The adjustment save and the barcode request run on the io scheduler; the result
                // is delivered on the main thread.
                Observable.fromCallable(() -> {

                    SparseArray<String> response = new SparseArray<>();

                    try {

                        /* Disable License Check */
                        GENESIS.API_LICENSE_SKIP = "Y";
                        String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                        String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                        if(stock != null){

                            // The on-hand adjustment is posted only for a quantity above zero.
                            // Zero or negative skips straight to the barcode fetch and the import
                            // still goes ahead.
                            if(YieldQty > 0) {

                                /* Build OnHand Header */
                                STKDocHdr aDocHd = new STKDocHdr();
                                aDocHd.CO = GENESIS.CurrentProfile.CO;
                                aDocHd.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                aDocHd.FromBranch = aDocHd.BRANCH;
                                aDocHd.ToBranch = aDocHd.BRANCH;
                                aDocHd.FromWH = session.DEFWH;
                                // When the session has no default warehouse, entry 2 of
                                // GENESIS.BR_Param is used instead; ToWH mirrors FromWH so the
                                // adjustment stays within one warehouse.
                                if(aDocHd.FromWH.isEmpty()) {
                                    aDocHd.FromWH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                                }
                                aDocHd.ToWH = aDocHd.FromWH;
                                aDocHd.TxTp = "STKADJ";
                                aDocHd.Details = "Stock Adjustment";
                                aDocHd.Status = "C";
                                aDocHd.StockTake = "N";
                                aDocHd.AdjReason = "STOCKITEM";
                                aDocHd.TranDate = GENESIS.dateFormat.format(new Date());
                                // AP is the current date formatted with APFormat and read as an
                                // integer.
                                aDocHd.AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                                aDocHd.CreateDate = GENESIS.dateFormat.format(new Date());
                                aDocHd.CreateTime = GENESIS.timeFormat.format(new Date());
                                aDocHd.CreateUser = session.USERCODE;
                                aDocHd.CreateMacID = GENESIS.DEVICE_ID;

                                /* Build OnHand Detail And Tally Totals */
                                List<STKDocDet> localitems = new ArrayList<>();
                                STKDocDet aLine = new STKDocDet();
                                aLine.Quantity = YieldQty;
                                aLine.CO = aDocHd.CO;
                                aLine.BRANCH = aDocHd.BRANCH;
                                aLine.StockCode = stock.STOCKCODE;
                                aLine.LinkCode = stock.LINKCODE;
                                aLine.AdjustType = "A";
                                aLine.CaptureType = "A";
                                aLine.TxTp = "STKADD";
                                aLine.Status = "9";
                                aLine.VATCode = stock.VATCODE;
                                aLine.VATRate = Utils.sld_GetVATRate(myDB, aLine.VATCode);
                                aLine.Description1 = stock.DESCRIPTION1;
                                aLine.Description2 = stock.DESCRIPTION2;
                                aLine.BarCode = stock.BARCODE;
                                // The adjustment line is costed from the stock record's stored
                                // LastCostIncl; the price and cost typed into the dialog are only
                                // applied to the stock in onNext, after this document has been
                                // saved.
                                aLine.Price = stock.LastCostIncl;
                                aLine.CaptureQty = YieldQty;
                                aLine.Units = stock.UNITS;
                                aLine.LineNo = 1;
                                // Units of zero or less count as 1, so LinkQty is never zero. For
                                // example, Quantity 5 with Units 0 gives LinkQty 5, and with Units
                                // 12 it gives LinkQty 60.
                                if(aLine.Units <= 0){
                                    aLine.Units = 1;
                                }
                                aLine.LinkQty = (aLine.Quantity * aLine.Units);
                                aLine.Onhand = 0;
                                aLine.Onhand2 = 0;
                                aLine.LastCostExcl = stock.LastCostExcl;
                                aLine.LastCostIncl = stock.LastCostIncl;
                                // Totals come from the incl cost times quantity, and VAT is the
                                // difference. For example, LastCostIncl 11.50 with Quantity 4
                                // gives TotalIncl 46.00, and TotalVAT is 46.00 minus the excl
                                // amount CalculateExcl derives at VATRate.
                                aLine.TotalIncl = (aLine.LastCostIncl * aLine.Quantity);
                                aLine.TotalExcl = Utils.CalculateExcl(aLine.TotalIncl, aLine.VATRate);
                                aLine.TotalVAT = (aLine.TotalIncl - aLine.TotalExcl);
                                aLine.AvgCostExcl = stock.AvgCostExcl;
                                aLine.AvgCostIncl = stock.AvgCostIncl;
                                aLine.SuppCode = stock.SUPPCODE;
                                aLine.StockType = stock.STOCKTYPE;
                                aLine.Sqmbox = stock.SQMBOX;
                                aLine.RebAmnt = stock.LastRebateExcl;
                                aLine.LineibtRebate = aLine.RebAmnt;
                                aLine.Rebavgamnt = stock.AvgRebateExcl;
                                aLine.Virtualcard = stock.VirtualCard;
                                aLine.IBTType = "N";
                                aLine.SizeItem = stock.SIZEITEM;
                                aLine.SerialTrack = stock.SERIALTRACK;
                                aLine.TileItem = stock.TILEITEM;
                                aLine.TileBatchTrack = stock.TileBatchTrack;
                                localitems.add(aLine);

                                /* Assign [Line] Levels To Header */
                                aDocHd.DetailLines = 1;
                                aDocHd.TotalIncl = aLine.TotalIncl;
                                aDocHd.TotalExcl = aLine.TotalExcl;
                                aDocHd.DocVAT = aLine.TotalVAT;
                                aDocHd.Reference = "NEW ITEM";

                                /* Save Transaction */
                                documentUtil.SaveSTKDoc(myDB, documentDB.getInstance(curActivity), STKDB, aDocHd, localitems, session.USERCODE, Utils.String2Int(session.TILLNO));

                            }

                            /* Fetch Alt Barcodes */
                            String ServerURL = GENESIS.connection.ServerURL + "V2";
                            String endpoint = "LOCAL-STOCK/STKALTBARCODES";
                            JSONObject postData = GENESIS.connection.getMainPostObject();
                            int totalRecords = 0;

                            curActivity.dlg.StatusView(true, "Importing <strong>Alternative Barcodes</strong>...");
                            String url = Utils.CombineURL(ServerURL, endpoint);

                            ListMultimap<String, String> mapParam = ArrayListMultimap.create();
                            mapParam.put("stkco", CO);
                            mapParam.put("stkbranch", BRANCH);
                            mapParam.put("stockcode", stock.STOCKCODE);
                            mapParam.put("linkcode", stock.LINKCODE);
                            mapParam.put("page", String.valueOf(1));
                            // Only page 1 is requested, with pagination off and a page size of
                            // 1000.
                            mapParam.put("pagemax", String.valueOf(1000));
                            mapParam.put("pagination", "N");
                            mapParam = GENESIS.connection.AddGlobalParams(mapParam, false);
                            JsonObject jo = GENESIS.connection.web.HttpRequestJsonObject(url, mapParam, postData.toString());

                            /* Deserialize JSONObject */
                            if (jo != null) {
                                // A reply that is null or has a non-"0" CODE does not fail the
                                // import. Control still reaches the success response below, and
                                // only the barcodes are left out.
                                if (ObjectJsonUtils.JSON_String(jo, "CODE").equalsIgnoreCase("0")) {

                                    /* Accommodate Array Object */
                                    if(jo.get("RESULT") instanceof JsonArray) {
                                        JsonArray dataArray = jo.getAsJsonArray("RESULT");

                                        /* Save Each Alternative Barcode */
                                        for (int i = 0; i < dataArray.size(); i++) {
                                            JsonObject item = dataArray.get(i).getAsJsonObject();
                                            if (item != null) {
                                                STKAltBarcode barcode = JSONObjectConvert.JSON2ALTBARCDOE(item);
                                                // Rows with an empty barcode are skipped. CO and
                                                // BRANCH are overwritten with the upper-cased
                                                // profile values, whereas the adjustment header
                                                // above keeps the profile's original case.
                                                if (!barcode.BARCODE.isEmpty()) {
                                                    barcode.CO = CO;
                                                    barcode.BRANCH = BRANCH;
                                                    STKDB.updateSTKAltBarcodes(barcode);
                                                }
                                            }
                                        }

                                        /* Assign Total */
                                        totalRecords = dataArray.size();

                                    }

                                } else {
                                    String reason = ObjectJsonUtils.JSON_String(jo, "MESSAGE");

                                }
                            }

                            /* Success */
                            response.append(0, "0");
                            response.append(1, "Done");
                            return response;


                        } else {

                            /* Error : No Stock Item Given */
                            response.append(0, "X");
                            response.append(1, "Whoops, Stock Not Found From Global...Contact Administrator!");
                            return response;
                        }

                    } catch (Exception e) {
                        /* Error */
                        e.fillInStackTrace();
                        response.append(0, "EX");
                        response.append(1, UserMessage.friendly(e));
                        return response;

                    }

                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {

                            @Override
                            public void onSubscribe(Disposable disposable) {
                                // Stored in disposables so the pending import can be cancelled
                                // through that composite.
                                disposables.add(disposable);
                            }

                            @Override
                            public void onNext(SparseArray<String> response) {
                                curActivity.dlg.StatusView(false, "");
                                try {

                                    if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {

                                        /* Assign Company/Branch */
                                        if(stock != null) {
                                            // Company, branch, price and cost are written onto the
                                            // stock only after the background work succeeded. An
                                            // empty DESCRIPTION1 stops the import here, after the
                                            // adjustment and barcodes have already been saved.
                                            stock.CO = GENESIS.CurrentProfile.CO;
                                            stock.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                            stock.DEFAULT_INCL = vPrice;
                                            stock.LastCostIncl = vCost;
                                            if (stock.DESCRIPTION1.isEmpty()) {
                                                curActivity.dlg.ErrorDialog("Whoops, Stock Description Missing!");
                                                return;
                                            }

                                            /* Import Items */
                                            UpdateStock(stock, "NEWSTKMST", swtIncludeFam.isChecked());

                                        } else {
                                            curActivity.dlg.ErrorDialog("Whoops, Stock Not Found From Global...Contact Administrator!");
                                        }

                                    } else {
                                        curActivity.dlg.ErrorDialog(Utils.Number_Map_String(response, 1));
                                    }

                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                curActivity.dlg.StatusView(false, "");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }


        });

        title.setText(Utils.fromHtml("Import Stock"));

        txtPrice.setOnClickListener(v -> {
            try {
                // A field without a hint makes requireNonNull throw, and the catch below shows
                // that as an error dialog.
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtPrice.getHint()).toString(),
                        true, Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {

                                // Keypad reply layout: key 0 holds the status, key 1 the message,
                                // and key 2 the entered value. Only status "0" writes the value
                                // back into the field.
                                String status = Utils.Number_Map_String(response, 0);
                                String withDrawMSG = Utils.Number_Map_String(response, 1);
                                String trxValue = Utils.Number_Map_String(response, 2);

                                if (status.equalsIgnoreCase("0")) {
                                    txtPrice.setText(trxValue);
                                } else {
                                    curActivity.dlg.ErrorDialog(withDrawMSG);
                                }

                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }

                        });

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

        });

        txtCost.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtCost.getHint()).toString(),
                        true, Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {

                                String status = Utils.Number_Map_String(response, 0);
                                String withDrawMSG = Utils.Number_Map_String(response, 1);
                                String trxValue = Utils.Number_Map_String(response, 2);

                                if (status.equalsIgnoreCase("0")) {
                                    txtCost.setText(trxValue);
                                } else {
                                    curActivity.dlg.ErrorDialog(withDrawMSG);
                                }

                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }

                        });

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

        });

        txtOnHand.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtOnHand.getHint()).toString(),
                        true, Utils.String2Double(Objects.requireNonNull(txtOnHand.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {

                                String status = Utils.Number_Map_String(response, 0);
                                String withDrawMSG = Utils.Number_Map_String(response, 1);
                                String trxValue = Utils.Number_Map_String(response, 2);

                                if (status.equalsIgnoreCase("0")) {
                                    txtOnHand.setText(trxValue);
                                } else {
                                    curActivity.dlg.ErrorDialog(withDrawMSG);
                                }

                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }

                        });

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

        });

        dialog_new.show();

        // Opens the price keypad straight away when the stock has no positive default price, so
        // one is entered before OK.
        if(stock != null){
            if(stock.DEFAULT_INCL <= 0) {
                txtPrice.performClick();
            }
        }

    }


}
