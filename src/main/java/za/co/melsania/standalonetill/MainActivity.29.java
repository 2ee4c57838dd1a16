package za.co.melsania.standalonetill;

import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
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
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {

    /**
     * Asks whether to create local stock for a barcode the server did not return. Only Yes goes on
     * to ManualEnrollment_CodeAdd; No and Close just dismiss.
     */
    void ManualEnrollment_Code(String stockbarcode) {
        String msg = "";
        try {
            msg += "It seems like Global does not have stock with barcode <b>";
            msg += stockbarcode;
            // The barcode is placed inside HTML that Utils.fromHtml renders, so any markup in it
            // is rendered too.
            msg += "</b>.<br/><h4>Do you like to create local Stock?</h4>";

            // dialog_query is one shared field, and the button handlers dismiss whatever it holds
            // when clicked. An open query dialog is closed before the field is replaced so it is
            // not left on screen.
            if (dialog_query != null && dialog_query.isShowing()) {
                dialog_query.dismiss();
            }
            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_query.setContentView(R.layout.dialog_query);

            TextView title = (TextView) dialog_query.findViewById(R.id.title);
            TextView message = (TextView) dialog_query.findViewById(R.id.message);
            ImageButton btnClose = (ImageButton) dialog_query.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                dialog_query.dismiss();
            });

            Button btnYes = (Button) dialog_query.findViewById(R.id.btnYes);
            Button btnNo = (Button) dialog_query.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(v -> {
                dialog_query.dismiss();
            });
            btnYes.setOnClickListener(v -> {
                try {
                    ManualEnrollment_CodeAdd(stockbarcode);
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                }
                dialog_query.dismiss();
            });
            btnNo.setText(getString(R.string.no));
            btnYes.setText(getString(R.string.yes));
            title.setText(Utils.fromHtml("Looking For Stock"));
            message.setText(Utils.fromHtml(msg));
            dialog_query.show();

        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Shows the import dialog, filled from theStock when it is not null. On confirm, in the
     * background, it saves a stock adjustment for the entered on-hand quantity, then stores
     * alternate barcodes from the server. Back on the main thread it applies the edited price and
     * cost and calls UpdateStock. With a null theStock the fields stay blank and confirm reports
     * the stock as not found.
     */
    void NewStock(STKMaster theStock) {
        try {
            // This closes dialog_browser; dialog_new is replaced below without being dismissed.
            if (dialog_browser != null && dialog_browser.isShowing()) {
                dialog_browser.dismiss();
            }
            dialog_new = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_new.setContentView(R.layout.dialog_new_stock);

            TextView title = (TextView) dialog_new.findViewById(R.id.title);
            TextView message = (TextView) dialog_new.findViewById(R.id.message);
            TextInputEditText txtPrice = (TextInputEditText) dialog_new.findViewById(R.id.txtPrice);
            TextInputEditText txtCost = (TextInputEditText) dialog_new.findViewById(R.id.txtCost);
            TextInputEditText txtOnHand = (TextInputEditText) dialog_new.findViewById(R.id.txtOnHand);
            Switch swtIncludeFam = (Switch) dialog_new.findViewById(R.id.swtIncludeFam);

            ImageButton btnClose = (ImageButton) dialog_new.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                dialog_new.dismiss();
            });

            Button btnNewCode = (Button) dialog_new.findViewById(R.id.button);
            if (theStock != null) {
                StringBuilder msg = new StringBuilder();
                msg.append("Stock Code: <b>");
                msg.append(theStock.STOCKCODE);
                msg.append("</b><br>");
                // LINKCODE and BARCODE must not be null here. Empty ones are left out of the
                // message.
                if(!theStock.LINKCODE.isEmpty()) {
                    msg.append("Link Code: <b>");
                    msg.append(theStock.LINKCODE);
                    msg.append("</b><br>");
                }
                if(!theStock.BARCODE.isEmpty()) {
                    msg.append("Barcode: <b>");
                    msg.append(theStock.BARCODE);
                    msg.append("</b><br>");
                }
                msg.append("<b>").append(theStock.DESCRIPTION1).append("</b>");
                message.setText(Utils.fromHtml(msg.toString()));
                txtPrice.setText(Utils.formatDecimal(theStock.DEFAULT_INCL));
                txtCost.setText(Utils.formatDecimal(theStock.LastCostIncl));
            }
            btnNewCode.setOnClickListener(v -> {
                try {
                    // The three values are read once at click time and captured by the background
                    // lambda and onNext. Edits made after this click do not reach this import. A
                    // null getText throws and is caught below as an error dialog.
                    double qty = Utils.String2Int(Objects.requireNonNull(txtOnHand.getText()).toString());
                    double sellingprice = Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString());
                    double lastcost = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());

                    // This status view is hidden again in onNext or onError.
                    curActivity.dlg.StatusView(true, "Importing Stock...");

                    // Result contract read by onNext: key 0 is the code ("0" success, "X" no
                    // stock, "EX" exception) and key 1 is the message.
                    Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
                        SparseArray<String> diCall = new SparseArray<>();
                        try {
                            GENESIS.API_LICENSE_SKIP = "Y";
                            STKDocHdr newStockDoc;
                            // The upper-cased company and branch are used for the barcode request
                            // and the stored barcodes. The adjustment document uses the profile
                            // values as they are.
                            String dbco = GENESIS.CurrentProfile.CO.toUpperCase();
                            String dbbranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            if (theStock != null) {
                                // An adjustment document is written only for a positive quantity.
                                // Zero or a negative value skips to the barcode download.
                                if (qty > 0) {
                                    newStockDoc = new STKDocHdr();

                                    newStockDoc.CO = GENESIS.CurrentProfile.CO;
                                    newStockDoc.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                    newStockDoc.FromBranch = newStockDoc.BRANCH;
                                    newStockDoc.ToBranch = newStockDoc.BRANCH;
                                    newStockDoc.FromWH = session.DEFWH;
                                    // When the session has no default warehouse, entry 2 of
                                    // GENESIS.BR_Param is used. session.DEFWH must not be null.
                                    if (newStockDoc.FromWH.isEmpty()) {
                                        newStockDoc.FromWH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                                    }
                                    // Source and target branch and warehouse are the same, so the
                                    // stock is adjusted in place rather than moved.
                                    newStockDoc.ToWH = newStockDoc.FromWH;
                                    newStockDoc.TxTp = "STKADJ";
                                    newStockDoc.Details = "Stock Adjustment";
                                    newStockDoc.Status = "C";
                                    newStockDoc.StockTake = "N";
                                    newStockDoc.AdjReason = "STOCKITEM";
                                    newStockDoc.TranDate = GENESIS.dateFormat.format(new Date());
                                    newStockDoc.AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                                    newStockDoc.CreateDate = GENESIS.dateFormat.format(new Date());
                                    newStockDoc.CreateTime = GENESIS.timeFormat.format(new Date());
                                    newStockDoc.CreateUser = session.USERCODE;
                                    newStockDoc.CreateMacID = GENESIS.DEVICE_ID;

                                    List<STKDocDet> stockDetails = new ArrayList<>();

                                    STKDocDet old = new STKDocDet();
                                    old.Quantity = qty;

                                    old.CO = newStockDoc.CO;
                                    old.BRANCH = newStockDoc.BRANCH;
                                    old.StockCode = theStock.STOCKCODE;
                                    old.LinkCode = theStock.LINKCODE;
                                    old.AdjustType = "A";
                                    old.CaptureType = "A";
                                    old.TxTp = "STKADD";
                                    old.Status = "9";
                                    old.VATCode = theStock.VATCODE;
                                    old.VATRate = Utils.sld_GetVATRate(myDB, old.VATCode);
                                    old.Description1 = theStock.DESCRIPTION1;
                                    old.Description2 = theStock.DESCRIPTION2;
                                    old.BarCode = theStock.BARCODE;

                                    // The line is valued at theStock's stored last cost, not the
                                    // cost typed in the dialog. The typed cost is applied only in
                                    // onNext. Example: qty 5 at LastCostIncl 11.50 gives TotalIncl
                                    // 57.50.
                                    old.Price = theStock.LastCostIncl;
                                    old.CaptureQty = qty;
                                    old.Units = theStock.UNITS;
                                    old.LineNo = 1;
                                    // Units is raised to at least 1 so LinkQty is never zero or
                                    // negative. qty 3 with Units 0 gives LinkQty 3; with Units 12
                                    // it gives 36.
                                    if (old.Units <= 0) {
                                        old.Units = 1;
                                    }
                                    old.LinkQty = old.Quantity * old.Units;

                                    old.Onhand = 0;
                                    old.Onhand2 = 0;

                                    old.LastCostExcl = theStock.LastCostExcl;
                                    old.LastCostIncl = theStock.LastCostIncl;
                                    old.TotalIncl = old.LastCostIncl * old.Quantity;
                                    old.TotalExcl = Utils.CalculateExcl(old.TotalIncl, old.VATRate);
                                    // VAT is taken as the difference, so TotalExcl + TotalVAT
                                    // always equals TotalIncl.
                                    old.TotalVAT = old.TotalIncl - old.TotalExcl;
                                    old.AvgCostExcl = theStock.AvgCostExcl;
                                    old.AvgCostIncl = theStock.AvgCostIncl;

                                    old.SuppCode = theStock.SUPPCODE;
                                    old.StockType = theStock.STOCKTYPE;
                                    old.Sqmbox = theStock.SQMBOX;
                                    old.RebAmnt = theStock.LastRebateExcl;
                                    old.LineibtRebate = theStock.LastRebateExcl;
                                    old.Rebavgamnt = theStock.AvgRebateExcl;
                                    old.Virtualcard = theStock.VirtualCard;
                                    old.IBTType = "N";
                                    old.SizeItem = theStock.SIZEITEM;
                                    old.SerialTrack = theStock.SERIALTRACK;
                                    old.TileItem = theStock.TILEITEM;
                                    old.TileBatchTrack = theStock.TileBatchTrack;

                                    stockDetails.add(old);

                                    // The header totals copy the single line. DetailLines must
                                    // match the size of stockDetails.
                                    newStockDoc.DetailLines = 1;
                                    newStockDoc.TotalIncl = old.TotalIncl;
                                    newStockDoc.TotalExcl = old.TotalExcl;
                                    newStockDoc.DocVAT = old.TotalVAT;
                                    newStockDoc.Reference = "NEW ITEM";

                                    // The document is saved before the barcode download. If the
                                    // download throws, the document stays saved, but the result is
                                    // "EX" and UpdateStock is not called.
                                    documentUtil.SaveSTKDoc(myDB, documentDB.getInstance(curActivity), STKDB, newStockDoc, stockDetails, session.USERCODE, Utils.String2Int(session.TILLNO));
                                }
                                // ===== Download secondary barcodes
                                String serviceuri = GENESIS.connection.ServerURL + "V2";
                                JSONObject postParams = GENESIS.connection.getMainPostObject();
                                String endpoint = "LOCAL-STOCK/STKALTBARCODES";
                                String url = Utils.CombineURL(serviceuri, endpoint);
                                // Requests page 1 of up to 1000 rows, with pagination set to "N".
                                ListMultimap<String, String> parameter = ArrayListMultimap.create();
                                parameter.put("stkco", dbco);
                                parameter.put("stkbranch", dbbranch);
                                parameter.put("stockcode", theStock.STOCKCODE);
                                parameter.put("linkcode", theStock.LINKCODE);
                                parameter.put("page", String.valueOf(1));
                                parameter.put("pagemax", String.valueOf(1000));
                                parameter.put("pagination", "N");
                                ListMultimap<String, String> header = null;
                                // The request header is built from these parameters plus the
                                // global ones added by AddGlobalParams.
                                header = GENESIS.connection.AddGlobalParams(parameter, false);

                                JsonObject stkAltBarcodes = GENESIS.connection.web.HttpRequestJsonObject(url, header, postParams.toString());
                                // A null response or a CODE other than "0" leaves the alternate
                                // barcodes untouched, and the import still reports success.
                                if (stkAltBarcodes != null) {
                                    String code = ObjectJsonUtils.JSON_String(stkAltBarcodes, "CODE");
                                    if (code.equalsIgnoreCase("0")) {
                                        // Only an array RESULT is processed; any other shape is
                                        // ignored.
                                        if (stkAltBarcodes.get("RESULT") instanceof JsonArray) {
                                            JsonArray result = stkAltBarcodes.getAsJsonArray("RESULT");
                                            for (int i = 0; i < result.size(); i++) {
                                                JsonObject alt_details = result.get(i).getAsJsonObject();
                                                if (alt_details != null) {
                                                    STKAltBarcode alt = JSONObjectConvert.JSON2ALTBARCDOE(alt_details);
                                                    // Rows with an empty barcode are skipped. The stored
                                                    // rows always take the upper-cased profile company
                                                    // and branch, whatever the server sent.
                                                    if (!alt.BARCODE.isEmpty()) {
                                                        alt.CO = dbco;
                                                        alt.BRANCH = dbbranch;
                                                        STKDB.updateSTKAltBarcodes(alt);
                                                    }
                                                }
                                            }
                                            int found_count = result.size();
                                        }
                                    } else {
                                        ObjectJsonUtils.JSON_String(stkAltBarcodes, "MESSAGE");
                                    }
                                }

                                // This point is reached whether or not any barcodes were stored.
                                diCall.append(0, "0");
                                diCall.append(1, "Done");
                            } else {
                                diCall.append(0, "X");
                                diCall.append(1, "Whoops, Stock Not Found From Global...Contact Administrator!");
                            }
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                            diCall.append(0, "EX");
                            diCall.append(1, UserMessage.friendly(Objects.requireNonNull(ex)));
                        }
                        return diCall;
                    });
                    // The work runs on the io scheduler, and results come back on the main thread,
                    // where the dialogs are touched. The subscription is kept in disposables.
                    observable.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(SparseArray<String> mappedData) {
                                    curActivity.dlg.StatusView(false, "");
                                    try {
                                        String ERROR_CODE = Utils.Number_Map_String(mappedData, 0);
                                        String ERROR_MESSAGE = Utils.Number_Map_String(mappedData, 1);
                                        // Only a "0" code applies the user's price and cost. Any
                                        // other code shows its message from key 1.
                                        if (ERROR_CODE.equalsIgnoreCase("0")) {
                                            if (theStock != null) {
                                                theStock.CO = GENESIS.CurrentProfile.CO;
                                                theStock.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                                // The edited selling price and cost go only to the
                                                // master record passed to UpdateStock, not to the
                                                // saved adjustment line.
                                                theStock.DEFAULT_INCL = sellingprice;
                                                theStock.LastCostIncl = lastcost;
                                                // An empty description stops UpdateStock. Any
                                                // adjustment document and barcodes from the
                                                // background step are already saved at this point.
                                                if (theStock.DESCRIPTION1.isEmpty()) {
                                                    curActivity.dlg.ErrorDialog("Whoops, Stock Description Missing!");
                                                } else {
                                                    // The include-family switch is read when the result
                                                    // arrives, not when confirm was clicked.
                                                    UpdateStock(theStock, "NEWSTKMST", swtIncludeFam.isChecked());
                                                }
                                            } else {
                                                curActivity.dlg.ErrorDialog("Whoops, Stock Not Found From Global...Contact Administrator!");
                                            }
                                        } else {
                                            curActivity.dlg.ErrorDialog(ERROR_MESSAGE);
                                        }
                                    } catch (Exception ex) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Only the status view is cleared here. Errors from the
                                    // callable itself arrive through onNext instead.
                                    curActivity.dlg.StatusView(false, "");
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            title.setText(Utils.fromHtml("Import Stock"));
            txtPrice.setOnClickListener(v -> {
                try {
                    // Opens the number keyboard seeded with the field's current value. The reply
                    // holds the code at key 0, the message at key 1 and the entered value at key
                    // 2. The value is written back only on code "0".
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtPrice.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String ERROR_CODE = Utils.Number_Map_String(response, 0);
                            String ERROR_MESSAGE = Utils.Number_Map_String(response, 1);
                            String VALUE = Utils.Number_Map_String(response, 2);
                            if (ERROR_CODE.equalsIgnoreCase("0")) {
                                txtPrice.setText(VALUE);
                            } else {
                                curActivity.dlg.ErrorDialog(ERROR_MESSAGE);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex1) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex1));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            txtCost.setOnClickListener(v -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtCost.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String ERROR_CODE = Utils.Number_Map_String(response, 0);
                            String ERROR_MESSAGE = Utils.Number_Map_String(response, 1);
                            String VALUE = Utils.Number_Map_String(response, 2);
                            if (ERROR_CODE.equalsIgnoreCase("0")) {
                                txtCost.setText(VALUE);
                            } else {
                                curActivity.dlg.ErrorDialog(ERROR_MESSAGE);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex1) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex1));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            txtOnHand.setOnClickListener(v -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtOnHand.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtOnHand.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String ERROR_CODE = Utils.Number_Map_String(response, 0);
                            String ERROR_MESSAGE = Utils.Number_Map_String(response, 1);
                            String VALUE = Utils.Number_Map_String(response, 2);
                            if (ERROR_CODE.equalsIgnoreCase("0")) {
                                txtOnHand.setText(VALUE);
                            } else {
                                curActivity.dlg.ErrorDialog(ERROR_MESSAGE);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex1) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex1));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            dialog_new.show();
            // When the stock has no selling price, the price keyboard opens at once after the
            // dialog is shown.
            if (theStock != null && theStock.DEFAULT_INCL <= 0) {
                txtPrice.performClick();
            }
        } catch (Exception ex) {
            // A failure while building this dialog is only logged; no message is shown to the
            // user.
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }
}
