package za.co.melsania.standalonetill.views.stk;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.widgets.adapter.spCRDMasterAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKBrandsAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory0Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory1Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory2Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKDEPTAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKSUBDEPTAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spVATadapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;

/**
 * Goods-received terminal. This section creates stock items for received lines entered by hand.
 */
public class GRVTerminalActivity extends GlobalTerminal {

    /**
     * The GRV header being received against. Its tax indicator decides the default VAT selection
     * for new items.
     */
    private STKGRVHEAD curHEADER;

    /**
     * Taxes shown in the VAT spinner. The zero-rate default is found by its position in this list.
     */
    List<SysTax> TAXES;
    /**
     * Opens a dialog that builds a new local stock item from a received line. It pre-fills the
     * code, units, description, cost and a proposed selling price from the line and the stock
     * pricing parameters. On save it stores the item and points the line at it.
     */
    void ManualEnrollment(STKGRVDETL stkgrvdetl) {
        try {
            // The busy indicator stays up while the lists load, and is cleared once the dialog is
            // shown.
            curActivity.dlg.StatusView(true,"New Item...");
            GenesisDialog genesisDialog = new GenesisDialog(curActivity, Gravity.CENTER,-1,-1);
            genesisDialog.setContentView(R.layout.dialog_new_stock_local);
            TextView title = genesisDialog.findViewById(R.id.title);
            TextInputEditText txtPrice = genesisDialog.findViewById(R.id.txtPrice);
            TextInputEditText txtCost = genesisDialog.findViewById(R.id.txtCost);
            TextInputEditText txtDescription = genesisDialog.findViewById(R.id.txtDescription);
            TextInputEditText txtUnits = genesisDialog.findViewById(R.id.txtUnits);
            TextInputEditText txtCode = genesisDialog.findViewById(R.id.txtCode);

            Spinner spVAT = genesisDialog.findViewById(R.id.spVAT);
            Spinner spDepartment = genesisDialog.findViewById(R.id.spDepartment);
            Spinner spSubDepartment = genesisDialog.findViewById(R.id.spSubDepartment);
            Spinner spCategory0 = genesisDialog.findViewById(R.id.spCategory0);
            Spinner spCategory1 = genesisDialog.findViewById(R.id.spCategory1);
            Spinner spCategory2 = genesisDialog.findViewById(R.id.spCategory2);
            Spinner spBrand = genesisDialog.findViewById(R.id.spBrand);
            Spinner spSupplier = genesisDialog.findViewById(R.id.spSupplier);

            txtCode.setText(stkgrvdetl.STOCKCODE);

            txtUnits.setText(String.valueOf(stkgrvdetl.UNITS));
            txtDescription.setText(stkgrvdetl.DESCRIPTION1);
            double CostPrice = stkgrvdetl.INVPRICE;
            double vatrate = stkgrvdetl.TAXRATE;

            // A zero invoice price falls back to the received price, so the cost and markup are
            // based on whatever price the line actually carries.
            if (CostPrice == 0) {
                CostPrice = stkgrvdetl.RECVPRICE;
            }

            if (CostPrice == 0) {
                CostPrice = stkgrvdetl.RECVPRICE;
            }

            double ExclCost = CostPrice;
            // An "I" tax indicator marks the cost as VAT-inclusive, so VAT is divided back out to
            // two decimals before any markup. For example, 115.00 at a 15% rate gives 115.00 /
            // 1.15 = 100.00.
            if (stkgrvdetl.TAXINDICATOR.equalsIgnoreCase("I")){
                ExclCost = Utils.sg_RoundTo(CostPrice / (((vatrate)/100) + 1), 2);
            }

            double InclPrice = ExclCost;

            // The pricing behaviour, markup, GP and rounding come from the numbered stock
            // parameters. Changing those entries changes every proposed price.
            String Price_Behavior = Utils.Number_Map_String(GENESIS.STK_Param, 193);

            double Price_MARKUP_MARGIN = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 195));
            double Price_MARKUP_GP = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 196));

            String Price_Rounding = Utils.Number_Map_String(GENESIS.STK_Param, 199);

            // Selling price from markup (M) or gross profit (G) parameters, VAT added on top
            if (Price_Behavior.equalsIgnoreCase("M") && Price_MARKUP_MARGIN > 0) {
                // Markup adds a percentage to the exclusive cost, then VAT is added on top. For
                // example, a cost of 100.00 with a 30% markup gives 130.00, and 15% VAT adds
                // 19.50, for 149.50.
                InclPrice = Utils.sg_RoundTo(ExclCost * ((100 + Price_MARKUP_MARGIN) / 100), 2);
                InclPrice = InclPrice + Utils.sg_RoundTo((InclPrice * vatrate / 100), 2);
            }

            if (Price_Behavior.equalsIgnoreCase("G") && Price_MARKUP_GP > 0) {
                // Gross profit treats the cost as the remaining share of the selling price. For
                // example, a cost of 100.00 at a 20% GP gives 100 / 80 * 100 = 125.00, and 15% VAT
                // adds 18.75, for 143.75.
                InclPrice = Utils.sg_RoundTo((ExclCost / (100 - Price_MARKUP_GP) * 100), 2);
                InclPrice = InclPrice + Utils.sg_RoundTo((InclPrice * vatrate / 100), 3);
            }

            // The rounding rule from the stock parameters is applied unless that parameter is "0".
            if (!Price_Rounding.equalsIgnoreCase("0")) {
                double Excl_Price = Utils.sg_RoundTo(InclPrice, 2);
                InclPrice = Utils.sld_Price_Rounding(Excl_Price, Price_Rounding);
                Utils.sg_RoundTo((InclPrice / (((vatrate) / 100) + 1)), 2);

            }

            // The cost field shows the cost as received, which may include VAT, not the exclusive
            // figure used for pricing.
            txtCost.setText(Utils.formatDecimal(CostPrice));
            txtPrice.setText(Utils.formatDecimal(InclPrice));

            spVAT.setAdapter(new spVATadapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, TAXES));
            try {

                // When the header's tax indicator is neither "I" nor "E", the VAT spinner defaults
                // to the zero-rate tax. Any lookup failure is swallowed so the dialog still opens.
                if (!curHEADER.TAXINDICATOR.equalsIgnoreCase("I") && !curHEADER.TAXINDICATOR.equalsIgnoreCase("E"))
                    spVAT.setSelection(TAXES.indexOf(myDB.getSysTax(0d)));
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            List<CRDMaster> SUPPLIERS = ACCDB.searchCRDMasters(false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[0], new String[0], Utils.String2Int(GENESIS.APFormat.format(new Date())), "",0,0);
            // The blank supplier at index 0 lets the item be saved without a supplier. The save
            // step skips an empty account.
            SUPPLIERS.add(0, new CRDMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ""));
            spSupplier.setAdapter(new spCRDMasterAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, SUPPLIERS));

            List<STKDEPT> DEPTS = STKDB.searchSTKDEPT(GENESIS.CurrentProfile.CO, "",0,0);
            DEPTS.add(0, new STKDEPT(GENESIS.CurrentProfile.CO, ""));
            spDepartment.setAdapter(new spSTKDEPTAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, DEPTS));
            // Android also fires this for the spinner's initial selection, which fills the
            // sub-department list for the blank department. Each change rebuilds the list, so a
            // sub-department chosen earlier is lost.
            spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        STKDEPT selectedCRD = (STKDEPT) spDepartment.getSelectedItem();
                        if (selectedCRD != null) {
                            List<STKSUBDEPT> SUBDEPTS = STKDB.searchSTKSUBDEPT(GENESIS.CurrentProfile.CO, selectedCRD.DEPTCODE, "",0,0);
                            SUBDEPTS.add(0, new STKSUBDEPT(GENESIS.CurrentProfile.CO, selectedCRD.DEPTCODE, ""));
                            spSTKSUBDEPTAdapter myAdapter = new spSTKSUBDEPTAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, SUBDEPTS);
                            spSubDepartment.setAdapter(myAdapter);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            List<STKCategory0> CATEGORY0List = STKDB.searchSTKCategory0(GENESIS.CurrentProfile.CO, "",0,0);
            CATEGORY0List.add(0, new STKCategory0(GENESIS.CurrentProfile.CO, ""));
            spSTKCategory0Adapter myAdapter_Category0 = new spSTKCategory0Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, CATEGORY0List);
            spCategory0.setAdapter(myAdapter_Category0);
            // The Category1 spinner has no adapter until this runs. Its own listener then fills
            // Category2, so the three lists cascade in order.
            spCategory0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        STKCategory0 selectedCRD = (STKCategory0) spCategory0.getSelectedItem();
                        if (selectedCRD != null) {
                            List<STKCategory1> CATEGORY1List = STKDB.searchSTKCategory1(GENESIS.CurrentProfile.CO, selectedCRD.Category0, "",0,0);
                            CATEGORY1List.add(0, new STKCategory1(GENESIS.CurrentProfile.CO, selectedCRD.Category0, ""));
                            spSTKCategory1Adapter myAdapter_Category1 = new spSTKCategory1Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, CATEGORY1List);
                            spCategory1.setAdapter(myAdapter_Category1);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        STKCategory1 selectedCRD = (STKCategory1) spCategory1.getSelectedItem();
                        if (selectedCRD != null) {
                            // Category2 is looked up by the Category1 code alone. The Category0
                            // choice does not narrow it further.
                            List<STKCategory2> CATEGORY2List = STKDB.searchSTKCategory2(GENESIS.CurrentProfile.CO, selectedCRD.Category1, "",0,0);
                            CATEGORY2List.add(0, new STKCategory2(GENESIS.CurrentProfile.CO, selectedCRD.Category1, ""));
                            spSTKCategory2Adapter myAdapter_Category2 = new spSTKCategory2Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, CATEGORY2List);
                            spCategory2.setAdapter(myAdapter_Category2);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            List<STKBrand> BrandList = STKDB.searchSTKBrands(GENESIS.CurrentProfile.CO, "",0,0);
            BrandList.add(0, new STKBrand(GENESIS.CurrentProfile.CO, ""));
            spSTKBrandsAdapter myAdapter_BRANDS = new spSTKBrandsAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, BrandList);
            spBrand.setAdapter(myAdapter_BRANDS);

            ((ImageButton) genesisDialog.findViewById(R.id.btnClose)).setOnClickListener(v -> genesisDialog.dismiss());
            ((Button) genesisDialog.findViewById(R.id.button)).setOnClickListener(v -> {
                try {
                    SysTax selectedTax = (SysTax) spVAT.getSelectedItem();
                    // A null field text throws here. The outer catch turns that into an error
                    // dialog, so nothing is saved.
                    String STOCKCODE = Objects.requireNonNull(txtCode.getText()).toString();
                    String DESCRIPTION1 = Objects.requireNonNull(txtDescription.getText()).toString();
                    int UNITS = Utils.String2Int(Objects.requireNonNull(txtUnits.getText()).toString());
                    // Price and cost are taken from the fields as the user left them, not from the
                    // proposed values. Units are parsed as an integer.
                    double DEFAULT_PRICE = Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString());
                    double Dealer_Price = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());

                    STKMaster Stock_Master = new STKMaster();
                    Stock_Master.CO = GENESIS.CurrentProfile.CO;
                    Stock_Master.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    Stock_Master.STOCKTYPE = "N";
                    // "Z" is used as the VAT code when no tax is selected in the spinner.
                    Stock_Master.VATCODE = selectedTax != null ? selectedTax.taxCode : "Z";
                    Stock_Master.BARCODE = stkgrvdetl.BARCODE;
                    Stock_Master.SUPPCODE = stkgrvdetl.SUPPCODE;
                    Stock_Master.STOCKCODE = STOCKCODE;

                    // A blank code gets a generated one. The loop keeps generating until the code
                    // is not already on file for this company and branch.
                    if (Stock_Master.STOCKCODE.isEmpty())
                        do {

                            Stock_Master.STOCKCODE = myDB.GenerateDocNo(session.CO, session.BRANCH, "STKMST", "STK", 30000, "");
                        } while (STKDB.checkSTKMasterCode(Stock_Master.CO, Stock_Master.BRANCH, Stock_Master.STOCKCODE));

                    // Any earlier error is cleared, so a message left on the field reflects only
                    // this attempt.
                    txtCode.setError(null);

                    // This check is only reached with a generated code that is known to be unused,
                    // or with a code the user typed. So only a typed code that already exists is
                    // rejected, and the dialog stays open for correction.
                    if (STKDB.checkSTKMasterCode(Stock_Master.CO, Stock_Master.BRANCH, Stock_Master.STOCKCODE)) {
                        txtCode.setError("Stock Code Already Exists!");
                        curActivity.dlg.ErrorDialog("Stock Code Already Exists!");
                        return;
                    }
                    Stock_Master.DESCRIPTION1 = DESCRIPTION1;
                    Stock_Master.UNITS = UNITS;
                    Stock_Master.DEFAULT_INCL = DEFAULT_PRICE;
                    Stock_Master.LastCostIncl = Dealer_Price;

                    // Copy the new item's identity back onto the received line so that the line
                    // refers to the created stock item.
                    stkgrvdetl.STOCKCODE = Stock_Master.STOCKCODE;
                    stkgrvdetl.LINKCODE = Stock_Master.LINKCODE;
                    stkgrvdetl.BARCODE = Stock_Master.BARCODE;
                    stkgrvdetl.DESCRIPTION1 = Stock_Master.DESCRIPTION1;

                    STKDEPT selectedDept = (STKDEPT) spDepartment.getSelectedItem();
                    // Every list gets a blank first entry. Choosing it leaves the master field
                    // unset instead of storing an empty code.
                    if (selectedDept != null)
                        if (!selectedDept.DEPTCODE.isEmpty()) {
                            Stock_Master.DEPTCODE = selectedDept.DEPTCODE;
                        }

                    STKSUBDEPT selectedSubDept = (STKSUBDEPT) spSubDepartment.getSelectedItem();
                    if (selectedSubDept != null)
                        if (!selectedSubDept.SUBDEPT.isEmpty()) {
                            Stock_Master.SUBDEPT = selectedSubDept.SUBDEPT;
                        }


                    STKCategory0 selectedCategory0 = (STKCategory0) spCategory0.getSelectedItem();
                    if (selectedCategory0 != null)
                        if (!selectedCategory0.Category0.isEmpty()) {
                            Stock_Master.CATEGORY0 = selectedCategory0.Category0;
                        }

                    STKCategory1 selectedCategory1 = (STKCategory1) spCategory1.getSelectedItem();
                    if (selectedCategory1 != null)
                        if (!selectedCategory1.Category1.isEmpty()) {
                            Stock_Master.CATEGORY1 = selectedCategory1.Category1;
                        }

                    STKCategory2 selectedCategory2 = (STKCategory2) spCategory2.getSelectedItem();
                    if (selectedCategory2 != null)
                        if (!selectedCategory2.Category2.isEmpty()) {
                            Stock_Master.CATEGORY2 = selectedCategory2.Category2;
                        }

                    STKBrand selectedBrand = (STKBrand) spBrand.getSelectedItem();
                    if (selectedBrand != null)
                        if (!selectedBrand.BrandID.isEmpty()) {
                            Stock_Master.BRANDID = selectedBrand.BrandID;
                        }

                    CRDMaster selectedSupplier = (CRDMaster) spSupplier.getSelectedItem();
                    if (selectedSupplier != null)
                        if (!selectedSupplier.Account.isEmpty()) {
                            Stock_Master.SUPPLIER = selectedSupplier.Account;
                        }


                    // The GRV line is written before the stock master. If UpdateStock throws, the
                    // line already carries the new code, and the error is shown with the dialog
                    // still open.
                    DOCDB.updateSTKGRVDETL_ID(stkgrvdetl);
                    // The stock master is written only after every optional field has been
                    // resolved from the spinners.
                    UpdateStock(false, Stock_Master, "STKMST", false);

                    genesisDialog.dismiss();
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            title.setText(Utils.fromHtml("New Local Stock"));

            // Each field's keyboard moves on to the next one when it succeeds: code, description,
            // units, price, then cost, which ends the chain. Result slot 0 holds the status ("0"
            // means success), slot 1 a message, and slot 2 the entered value.
            txtCode.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String resultCode = Utils.Number_Map_String(data, 0);
                            String resultMessage = Utils.Number_Map_String(data, 1);
                            String finalResult = Utils.Number_Map_String(data, 2);
                            if (resultCode.equalsIgnoreCase("0")) {
                                txtCode.setText(finalResult);
                                txtDescription.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(resultMessage);
                            }
                        }


                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            txtDescription.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDescription, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String resultCode = Utils.Number_Map_String(data, 0);
                            String resultMessage = Utils.Number_Map_String(data, 1);
                            String finalResult = Utils.Number_Map_String(data, 2);
                            if (resultCode.equalsIgnoreCase("0")) {
                                txtDescription.setText(finalResult);
                                txtUnits.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(resultMessage);
                            }
                        }


                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            txtPrice.setOnClickListener(v -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtPrice.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String resultCode = Utils.Number_Map_String(data, 0);
                            String resultMessage = Utils.Number_Map_String(data, 1);
                            String finalResult = Utils.Number_Map_String(data, 2);
                            if (resultCode.equalsIgnoreCase("0")) {
                                txtPrice.setText(finalResult);
                                txtCost.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(resultMessage);
                            }
                        }


                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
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
                        public void onActionComplete(SparseArray<String> data) {
                            String resultCode = Utils.Number_Map_String(data, 0);
                            String resultMessage = Utils.Number_Map_String(data, 1);
                            String finalResult = Utils.Number_Map_String(data, 2);
                            if (resultCode.equalsIgnoreCase("0")) {
                                // Cost is the last field in the keyboard chain, so nothing is
                                // opened after it.
                                txtCost.setText(finalResult);

                            } else {
                                curActivity.dlg.ErrorDialog(resultMessage);
                            }
                        }


                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            txtUnits.setOnClickListener(v -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtUnits.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtUnits.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String resultCode = Utils.Number_Map_String(data, 0);
                            String resultMessage = Utils.Number_Map_String(data, 1);
                            String finalResult = Utils.Number_Map_String(data, 2);
                            if (resultCode.equalsIgnoreCase("0")) {
                                txtUnits.setText(finalResult);
                                txtPrice.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(resultMessage);
                            }
                        }


                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            genesisDialog.show();
            curActivity.dlg.StatusView(false,"");
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }
}
