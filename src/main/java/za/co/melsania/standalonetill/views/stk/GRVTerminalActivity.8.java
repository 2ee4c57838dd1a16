package za.co.melsania.standalonetill.views.stk;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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

public class GRVTerminalActivity extends GlobalTerminal {


    /**
     * Header whose TAXINDICATOR decides whether the new item's VAT defaults to the zero rate.
     */
    private STKGRVHEAD curHEADER;


    /**
     * Tax rows behind the VAT spinner. indexOf relies on equals, so the zero-rate row from
     * getSysTax must match an element of this list for the pre-selection to land.
     */
    List<SysTax> TAXES;

    /**
     * Builds and shows a full-screen dialog that creates a stock item for the given barcode. On
     * save the item is passed to UpdateStock, and the dialog closes only if that call does not
     * throw. Blank spinner choices leave the matching fields of the item unset.
     */
    void ManualEnrollment_Code(String Barcode) {
        try {


            // The status view stays up while lists load from the database, and is cleared once the
            // dialog is shown.
            curActivity.dlg.StatusView(true, "New Item...");
            GenesisDialog sDialog;
            sDialog = new GenesisDialog(curActivity, Gravity.CENTER, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            sDialog.setContentView(R.layout.dialog_new_stock_local);

            TextView txtTitle = sDialog.findViewById(R.id.title);
            TextInputEditText txtSalesPrice = sDialog.findViewById(R.id.txtPrice);
            TextInputEditText txtCost = sDialog.findViewById(R.id.txtCost);
            TextInputEditText txtDescription = sDialog.findViewById(R.id.txtDescription);

            TextInputEditText txtUnits = sDialog.findViewById(R.id.txtUnits);
            TextInputEditText txtCode = sDialog.findViewById(R.id.txtCode);



            Spinner spVAT = sDialog.findViewById(R.id.spVAT);
            Spinner spDepartment = sDialog.findViewById(R.id.spDepartment);
            Spinner spSubDepartment = sDialog.findViewById(R.id.spSubDepartment);
            Spinner spCategory0 = sDialog.findViewById(R.id.spCategory0);
            Spinner spCategory1 = sDialog.findViewById(R.id.spCategory1);
            Spinner spCategory2 = sDialog.findViewById(R.id.spCategory2);
            Spinner spBrand = sDialog.findViewById(R.id.spBrand);
            Spinner spSupplier = sDialog.findViewById(R.id.spSupplier);


            spVAT.setAdapter(new spVATadapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, TAXES));

            try {
                // Pre-select zero tax unless the GRV header is inclusive or exclusive
                if(!curHEADER.TAXINDICATOR.equalsIgnoreCase("I")
                        &&!curHEADER.TAXINDICATOR.equalsIgnoreCase("E"))
                    spVAT.setSelection(TAXES.indexOf(myDB.getSysTax(0d)));

            }catch (Exception ex){
                // Any failure here, such as a null header or tax indicator, only skips the
                // pre-selection. The dialog still opens with the adapter's default VAT row.
                ex.fillInStackTrace();
            }



            // Suppliers are searched using today's date, formatted with APFormat and converted to
            // an int.
            List<CRDMaster>  CRDMasters = ACCDB.searchCRDMasters(false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[0],new String[0], Utils.String2Int(GENESIS.APFormat.format(new Date())), "", 0,0);
            // A blank supplier is inserted at index 0 so "none" can be chosen. Its empty Account
            // is skipped on save, which leaves SUPPLIER unset.
            CRDMasters.add(0,new CRDMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,""));
            spSupplier.setAdapter(new spCRDMasterAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, CRDMasters));


            List<STKDEPT> dept = STKDB.searchSTKDEPT(GENESIS.CurrentProfile.CO,"", 0, 0);
            // A blank department at index 0 lets the user pick no department. The save step
            // ignores empty codes for every spinner in this dialog.
            dept.add(0,new STKDEPT(GENESIS.CurrentProfile.CO,""));
            spDepartment.setAdapter(new spSTKDEPTAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, dept));

            // Picking a department rebuilds the sub-department list for that department, always
            // headed by a blank entry. A sub-department chosen earlier is therefore lost when the
            // department changes.
            spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        STKDEPT dept = (STKDEPT) spDepartment.getSelectedItem();
                        if (dept != null) {
                            List<STKSUBDEPT> SUBDEPTS = STKDB.searchSTKSUBDEPT(GENESIS.CurrentProfile.CO, dept.DEPTCODE, "", 0, 0);
                            SUBDEPTS.add(0, new STKSUBDEPT(GENESIS.CurrentProfile.CO, dept.DEPTCODE, ""));
                            spSTKSUBDEPTAdapter sp = new spSTKSUBDEPTAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, SUBDEPTS);
                            spSubDepartment.setAdapter(sp);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {


                }
            });

            List<STKCategory0> STKCategory0 = STKDB.searchSTKCategory0(GENESIS.CurrentProfile.CO,  "", 0, 0);
            STKCategory0.add(0,new STKCategory0(GENESIS.CurrentProfile.CO,""));
            spCategory0.setAdapter(new spSTKCategory0Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, STKCategory0));

            // This listener and the next form a chain. Category0 reloads Category1, and setting
            // Category1's adapter makes its own selection fire, which reloads Category2. Each
            // child list is filtered by its parent's code.
            spCategory0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        STKCategory0 master = (STKCategory0) spCategory0.getSelectedItem();
                        if (master != null) {
                            List<STKCategory1> children = STKDB.searchSTKCategory1(GENESIS.CurrentProfile.CO, master.Category0, "", 0, 0);
                            children.add(0, new STKCategory1(GENESIS.CurrentProfile.CO, master.Category0, ""));
                            spSTKCategory1Adapter sp = new spSTKCategory1Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, children);
                            spCategory1.setAdapter(sp);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {


                }
            });


            // This listener is attached before spCategory1 has an adapter. It starts firing once
            // the Category0 handler gives it a list.
            spCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        STKCategory1 master = (STKCategory1) spCategory1.getSelectedItem();
                        if (master != null) {
                            List<STKCategory2> children = STKDB.searchSTKCategory2(GENESIS.CurrentProfile.CO, master.Category1, "", 0, 0);
                            children.add(0, new STKCategory2(GENESIS.CurrentProfile.CO, master.Category1, ""));
                            spSTKCategory2Adapter sp = new spSTKCategory2Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, children);
                            spCategory2.setAdapter(sp);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {


                }
            });


            List<STKBrand> brands = STKDB.searchSTKBrands(GENESIS.CurrentProfile.CO, "", 0, 0);
            brands.add(0,new STKBrand(GENESIS.CurrentProfile.CO,""));
            spBrand.setAdapter(new spSTKBrandsAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, brands));



            ImageButton btnClose =  sDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                sDialog.dismiss();
            });


            Button button =  sDialog.findViewById(R.id.button);
            button.setOnClickListener(v -> {

                try {
                    SysTax vat = (SysTax) spVAT.getSelectedItem();
                    // An empty field still has non-null text. requireNonNull only throws if
                    // getText is null, and that exception is caught below and shown as an error
                    // with the dialog left open.
                    String  Code = Objects.requireNonNull(txtCode.getText()).toString();

                    String  Description = Objects.requireNonNull(txtDescription.getText()).toString();
                    int  Units = Utils.String2Int(Objects.requireNonNull(txtUnits.getText()).toString());
                    double SalesPrice = Utils.String2Double(Objects.requireNonNull(txtSalesPrice.getText()).toString());
                    double Costprice = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());

                    STKMaster newSTK = new  STKMaster();
                    newSTK.CO = GENESIS.CurrentProfile.CO;
                    newSTK.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    newSTK.STOCKTYPE = "N";
                    // With no VAT row selected, the item falls back to tax code "Z".
                    newSTK.VATCODE = vat != null ? vat.taxCode : "Z";
                    newSTK.BARCODE = Barcode;
                    // SUPPCODE is always blank here, while SUPPLIER may be filled from the
                    // supplier spinner below.
                    newSTK.SUPPCODE = "";
                    newSTK.STOCKCODE = Code;

                    // No code entered: generate one that is not yet in use
                    if(newSTK.STOCKCODE.isEmpty())
                    {
                        // Generate document numbers until one is not already used as a stock code
                        // for this company and branch. A do-while always draws at least one
                        // number.
                        do
                        {
                            newSTK.STOCKCODE = myDB.GenerateDocNo(session.CO, session.BRANCH, "STKMST", "STK", 30000, "");
                        }
                        while (STKDB.checkSTKMasterCode(newSTK.CO, newSTK.BRANCH,newSTK.STOCKCODE));
                    }
                    // Clear any earlier duplicate error first, so a corrected code no longer shows
                    // it.
                    txtCode.setError(null);
                    // This check runs for typed and generated codes alike. A duplicate returns
                    // before UpdateStock and dismiss, so the dialog stays open with the entered
                    // values for correction.
                    if(STKDB.checkSTKMasterCode(newSTK.CO, newSTK.BRANCH,newSTK.STOCKCODE)){
                        txtCode.setError("Stock Code Already Exists!");
                        curActivity.dlg.ErrorDialog("Stock Code Already Exists!");
                        return;
                    }




                    newSTK.DESCRIPTION1 = Description;
                    newSTK.UNITS = Units;
                    newSTK.DEFAULT_INCL = SalesPrice;
                    newSTK.LastCostIncl = Costprice;

                    // Each optional classification is copied only when a real, non-empty entry is
                    // selected.
                    STKDEPT deptcode = (STKDEPT) spDepartment.getSelectedItem();
                    if(deptcode != null && !deptcode.DEPTCODE.isEmpty())
                        newSTK.DEPTCODE = deptcode.DEPTCODE;

                    STKSUBDEPT subdeptcode  = (STKSUBDEPT) spSubDepartment.getSelectedItem();
                    if(subdeptcode != null && !subdeptcode.SUBDEPT.isEmpty())
                        newSTK.SUBDEPT = subdeptcode.SUBDEPT;

                    STKCategory0 cat0 = (STKCategory0) spCategory0.getSelectedItem();
                    if(cat0 != null && !cat0.Category0.isEmpty())
                        newSTK.CATEGORY0 = cat0.Category0;

                    STKCategory1 cat1 = (STKCategory1) spCategory1.getSelectedItem();
                    if(cat1 != null && !cat1.Category1.isEmpty())
                        newSTK.CATEGORY1 = cat1.Category1;

                    STKCategory2 cat2 = (STKCategory2) spCategory2.getSelectedItem();
                    if(cat2 != null && !cat2.Category2.isEmpty())
                        newSTK.CATEGORY2 = cat2.Category2;


                    STKBrand stkBrand = (STKBrand) spBrand.getSelectedItem();
                    if(stkBrand != null && !stkBrand.BrandID.isEmpty())
                        newSTK.BRANDID = stkBrand.BrandID;

                    CRDMaster crdMaster = (CRDMaster) spSupplier.getSelectedItem();
                    if(crdMaster != null && !crdMaster.Account.isEmpty())
                        newSTK.SUPPLIER = crdMaster.Account;

                    // dismiss follows UpdateStock, so a failed save keeps the dialog open and
                    // shows the error instead.
                    UpdateStock(true, newSTK, "STKMST", false);
                    sDialog.dismiss();

                } catch (Exception ex) {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });



            // The barcode is inserted into HTML and rendered bold in the title.
            txtTitle.setText(Utils.fromHtml("New Stock <b>(" + Barcode + ")</b>"));

            txtCode.setOnClickListener(v -> {
                try {


                    // Keyboard results arrive as a SparseArray: index 0 is the result code, where
                    // "0" means accepted, index 1 is the message and index 2 is the entered text.
                    // On success the next field's click handler runs. Entry moves from code to
                    // description, then units, sales price and cost.
                    Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Result) {
                            String rcode = Utils.Number_Map_String(Result, 0);
                            String rmsg = Utils.Number_Map_String(Result, 1);
                            String rdata = Utils.Number_Map_String(Result, 2);

                            if (rcode.equalsIgnoreCase("0")) {
                                txtCode.setText(rdata);
                                txtDescription.performClick();
                            } else {

                                curActivity.dlg.ErrorDialog(rmsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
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
                        public void onActionComplete(SparseArray<String> Result) {
                            String rcode = Utils.Number_Map_String(Result, 0);
                            String rmsg = Utils.Number_Map_String(Result, 1);
                            String rdata = Utils.Number_Map_String(Result, 2);

                            if (rcode.equalsIgnoreCase("0")) {
                                txtDescription.setText(rdata);
                                txtUnits.performClick();
                            } else {

                                curActivity.dlg.ErrorDialog(rmsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });


                } catch (Exception ex) {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });

            txtSalesPrice.setOnClickListener(v -> {
                try {


                    // The current field value is parsed and handed to the number keyboard as its
                    // starting value.
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtSalesPrice.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtSalesPrice.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Result) {
                            String rcode = Utils.Number_Map_String(Result, 0);
                            String rmsg = Utils.Number_Map_String(Result, 1);
                            String rdata = Utils.Number_Map_String(Result, 2);

                            if (rcode.equalsIgnoreCase("0")) {
                                txtSalesPrice.setText(rdata);
                                txtCost.performClick();
                            } else {

                                curActivity.dlg.ErrorDialog(rmsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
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
                        public void onActionComplete(SparseArray<String> Result) {
                            String rcode = Utils.Number_Map_String(Result, 0);
                            String rmsg = Utils.Number_Map_String(Result, 1);
                            String rdata = Utils.Number_Map_String(Result, 2);

                            if (rcode.equalsIgnoreCase("0")) {
                                // Cost is the last field in the entry chain, so acceptance moves
                                // focus nowhere.
                                txtCost.setText(rdata);

                            } else {

                                curActivity.dlg.ErrorDialog(rmsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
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
                        public void onActionComplete(SparseArray<String> Result) {
                            String rcode = Utils.Number_Map_String(Result, 0);
                            String rmsg = Utils.Number_Map_String(Result, 1);
                            String rdata = Utils.Number_Map_String(Result, 2);

                            if (rcode.equalsIgnoreCase("0")) {
                                txtUnits.setText(rdata);
                                txtSalesPrice.performClick();
                            } else {

                                curActivity.dlg.ErrorDialog(rmsg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });


                } catch (Exception ex) {

                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }

            });


            sDialog.show();
            curActivity.dlg.StatusView(false, "");


        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }

    }

   }
