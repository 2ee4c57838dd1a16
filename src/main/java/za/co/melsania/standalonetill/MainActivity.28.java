package za.co.melsania.standalonetill;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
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
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

/**
 * Main till screen. This part holds the manual enrolment of a scanned code as a new stock item.
 */
public class MainActivity extends GlobalActivity {

    /**
     * Tax codes offered in the VAT spinner of the new-item dialog.
     */
    List<SysTax> TAXES = new ArrayList<>();

    TextView txtTitle;

    /**
     * Builds and shows the dialog that adds an unknown scanned code as a new local stock item. It
     * fills the supplier, department, category, brand and VAT lists, and on save writes the item
     * together with an optional opening stock adjustment.
     */
    void ManualEnrollment_CodeAdd(String enrolCode) {
        try {

            // An earlier dialog is closed before the reference is replaced, so only one new-stock
            // dialog is ever open.
            if(dialog_new!=null && dialog_new.isShowing()){
                dialog_new.dismiss();
            }

            /* STATUS */
            curActivity.dlg.StatusView(true, "New Item...");

            dialog_new = new GenesisDialog(curActivity, Gravity.CENTER, -1, -1);
            dialog_new.setContentView(R.layout.dialog_new_stock_local);

            TextView title = dialog_new.findViewById(R.id.title);
            TextInputEditText       txtPrice        = dialog_new.findViewById(R.id.txtPrice);
            TextInputEditText       txtCost         = dialog_new.findViewById(R.id.txtCost);
            TextInputEditText       txtDescription  = dialog_new.findViewById(R.id.txtDescription);
            TextInputEditText       txtUnits        = dialog_new.findViewById(R.id.txtUnits);
            TextInputEditText       txtCode         = dialog_new.findViewById(R.id.txtCode);
            Spinner                 spVAT           = dialog_new.findViewById(R.id.spVAT);
            TextInputEditText       txtOnHand       = dialog_new.findViewById(R.id.txtOnHand);
            Spinner                 spDepartment    = dialog_new.findViewById(R.id.spDepartment);
            Spinner                 spSubDepartment = dialog_new.findViewById(R.id.spSubDepartment);
            Spinner                 spCategory0     = dialog_new.findViewById(R.id.spCategory0);
            Spinner                 spCategory1     = dialog_new.findViewById(R.id.spCategory1);
            Spinner                 spCategory2     = dialog_new.findViewById(R.id.spCategory2);
            Spinner                 spBrand         = dialog_new.findViewById(R.id.spBrand);
            Spinner                 spSupplier      = dialog_new.findViewById(R.id.spSupplier);

            /* VAT */
            spVAT.setAdapter(new spVATadapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, TAXES));

            /* SUPPLIER */
            List<CRDMaster> suppliers = ACCDB.searchCRDMasters(false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[]{}, new String[]{}, Utils.String2Int(GENESIS.APFormat.format(new Date())), "", 0, 0);
            // The blank supplier at position 0 is selected by default and means "no supplier". On
            // save it is skipped because its Account is empty.
            suppliers.add(0, new CRDMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ""));
            spSupplier.setAdapter(new spCRDMasterAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, suppliers));

            /* DEPARTMENT */
            List<STKDEPT> DEPTS = STKDB.searchSTKDEPT(GENESIS.CurrentProfile.CO, "", 0, 0);
            // The blank department at the top means "none". Saving ignores any entry whose code is
            // empty.
            DEPTS.add(0, new STKDEPT(GENESIS.CurrentProfile.CO, ""));
            spDepartment.setAdapter(new spSTKDEPTAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, DEPTS));
            // Each change of department rebuilds the sub-department list for that department. The
            // sub-department choice therefore always belongs to the selected department, and any
            // earlier choice is dropped.
            spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        STKDEPT dept = (STKDEPT)spDepartment.getSelectedItem();
                        if (dept != null) {
                            List<STKSUBDEPT> SUBDEPTS = STKDB.searchSTKSUBDEPT(GENESIS.CurrentProfile.CO, dept.DEPTCODE, "", 0, 0);
                            SUBDEPTS.add(0, new STKSUBDEPT(GENESIS.CurrentProfile.CO, dept.DEPTCODE, ""));
                            spSTKSUBDEPTAdapter spSubDeptAdapter = new spSTKSUBDEPTAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, SUBDEPTS);
                            spSubDepartment.setAdapter(spSubDeptAdapter);
                        }
                    } catch (Exception e) {
                        // If sub-departments fail to load, the error is only logged and the
                        // sub-department spinner keeps its previous list.
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            /* CATEGORY0 */
            List<STKCategory0> category0s = STKDB.searchSTKCategory0(GENESIS.CurrentProfile.CO, "", 0, 0);
            category0s.add(0, new STKCategory0(GENESIS.CurrentProfile.CO, ""));
            spCategory0.setAdapter(new spSTKCategory0Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, category0s));
            // Category1 is filled only from here, and Category2 only from the Category1 listener.
            // Changing a higher level replaces the lists below it.
            spCategory0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        STKCategory0 cat = (STKCategory0) spCategory0.getSelectedItem();
                        if (cat != null) {
                            List<STKCategory1> category1s = STKDB.searchSTKCategory1(GENESIS.CurrentProfile.CO, cat.Category0, "", 0, 0);
                            category1s.add(0, new STKCategory1(GENESIS.CurrentProfile.CO, cat.Category0, ""));
                            spSTKCategory1Adapter spCategory1Adapter = new spSTKCategory1Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, category1s);
                            spCategory1.setAdapter(spCategory1Adapter);
                        }
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            /* CATEGORY1 */
            spCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        STKCategory1 cat = (STKCategory1)spCategory1.getSelectedItem();
                        if (cat != null) {
                            List<STKCategory2> category2s = STKDB.searchSTKCategory2(GENESIS.CurrentProfile.CO, cat.Category1, "", 0, 0);
                            category2s.add(0, new STKCategory2(GENESIS.CurrentProfile.CO, cat.Category1, ""));
                            spSTKCategory2Adapter spCategory2Adapter = new spSTKCategory2Adapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, category2s);
                            spCategory2.setAdapter(spCategory2Adapter);
                        }
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            /* BRANDS */
            List<STKBrand> brands = STKDB.searchSTKBrands(GENESIS.CurrentProfile.CO, "", 0, 0);
            brands.add(0, new STKBrand(GENESIS.CurrentProfile.CO, ""));
            spBrand.setAdapter(new spSTKBrandsAdapter(curActivity, za.co.melsania.genesissystems.R.layout.combo_item, za.co.melsania.genesissystems.R.id.txtTitle, brands));

            /* CLOSE BUTTON */
            ImageButton btnClose = dialog_new.findViewById(R.id.btnClose);
            // Closing discards everything entered; nothing is saved until the save button is
            // pressed.
            btnClose.setOnClickListener(view -> dialog_new.dismiss());

            /* SAVE BUTTON */
            Button btnSave = dialog_new.findViewById(R.id.button);
            btnSave.setOnClickListener(view -> {

                try {

                    /* NEW ITEM */
                    STKMaster new_item = new STKMaster();

                    double nOnHand = Utils.String2Int(Objects.requireNonNull(txtOnHand.getText()).toString());
                    SysTax    TAX       = (SysTax) spVAT.getSelectedItem();
                    String    STOCK     = Objects.requireNonNull(txtCode.getText()).toString();
                    String    DESC      = Objects.requireNonNull(txtDescription.getText()).toString();
                    int       UNITS     = Utils.String2Int(Objects.requireNonNull(txtUnits.getText()).toString());
                    double    PRICE_INCL = Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString());
                    double    COST_INCL  = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());

                    new_item.CO = GENESIS.CurrentProfile.CO;
                    new_item.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    new_item.STOCKTYPE = "N";
                    // When nothing is selected in the VAT spinner, for example when TAXES is
                    // empty, the item gets the fixed code "Z".
                    new_item.VATCODE = TAX != null ? TAX.taxCode : "Z";
                    // The scanned enrolment code becomes the item's barcode. The stock code is
                    // kept separate from it.
                    new_item.BARCODE = enrolCode;
                    new_item.SUPPCODE = "";

                    /* STOCK CODE */
                    new_item.STOCKCODE = STOCK;
                    if (new_item.STOCKCODE.isEmpty()) {
                        do {
                            // Leaving the code blank asks for generated numbers until one is found
                            // that no stock item in this company and branch uses yet.
                            new_item.STOCKCODE = myDB.GenerateDocNo(session.CO, session.BRANCH, "STKMST", "STK", 3000, "");
                        } while (STKDB.checkSTKMasterCode(new_item.CO, new_item.BRANCH, new_item.STOCKCODE));
                    }

                    txtCode.setError(null);
                    // Generated codes have already passed this check, so only a typed code can
                    // fail here. The return keeps the dialog open with every value still entered,
                    // so the user can change the code and save again.
                    if (STKDB.checkSTKMasterCode(new_item.CO, new_item.BRANCH, new_item.STOCKCODE)) {
                        txtCode.setError("Stock Code Already Exists!");
                        curActivity.dlg.ErrorDialog("Stock Code Already Exists!");

                        return;
                    }

                    /* DESC CODE */
                    new_item.DESCRIPTION1 = DESC;

                    /* UNITS */
                    new_item.UNITS = UNITS;

                    /* PRICES */
                    new_item.DEFAULT_INCL = PRICE_INCL;
                    new_item.LastCostIncl = COST_INCL;

                    /* DEPT */
                    STKDEPT DEPT = (STKDEPT) spDepartment.getSelectedItem();
                    // An empty code from the blank first entry leaves the item's department field
                    // as it was set on the new STKMaster. The same rule applies to each spinner
                    // below.
                    if (DEPT != null && !DEPT.DEPTCODE.isEmpty())
                        new_item.DEPTCODE = DEPT.DEPTCODE;

                    /* SUBDEPT */
                    STKSUBDEPT SUBDEPT = (STKSUBDEPT) spSubDepartment.getSelectedItem();
                    if (SUBDEPT != null && !SUBDEPT.SUBDEPT.isEmpty())
                        new_item.SUBDEPT = SUBDEPT.SUBDEPT;

                    /* CATEGORY0 */
                    STKCategory0 CAT0 = (STKCategory0) spCategory0.getSelectedItem();
                    if (CAT0 != null && !CAT0.Category0.isEmpty())
                        new_item.CATEGORY0 = CAT0.Category0;

                    /* CATEGORY1 */
                    STKCategory1 CAT1 = (STKCategory1) spCategory1.getSelectedItem();
                    if (CAT1 != null && !CAT1.Category1.isEmpty())
                        new_item.CATEGORY1 = CAT1.Category1;

                    /* CATEGORY2 */
                    STKCategory2 CAT2 = (STKCategory2) spCategory2.getSelectedItem();
                    if (CAT2 != null && !CAT2.Category2.isEmpty())
                        new_item.CATEGORY2 = CAT2.Category2;

                    /* BRANDS */
                    STKBrand BRAND = (STKBrand) spBrand.getSelectedItem();
                    if (BRAND != null && !BRAND.BrandID.isEmpty())
                        new_item.BRANDID = BRAND.BrandID;

                    /* SUPPLIER */
                    CRDMaster SUPPLIER = (CRDMaster) spSupplier.getSelectedItem();
                    if (SUPPLIER != null && !SUPPLIER.Account.isEmpty())
                        new_item.SUPPLIER = SUPPLIER.Account;

                    try {
                        // The stock item is saved before the adjustment that refers to its code.
                        // If the adjustment then fails, the item stays saved without opening
                        // stock, and the dialog stays open showing the error.
                        UpdateStock(new_item, "STKMST", false);
                        // An opening stock adjustment is written only for a positive quantity.
                        // Zero or a negative entry creates the item with no stock movement.
                        if(nOnHand>0.0){
                            STKDocHdr hdr = new STKDocHdr();
                            hdr.CO = GENESIS.CurrentProfile.CO;
                            hdr.BRANCH = GENESIS.CurrentProfile.BRANCH;
                            // Source and destination are the same branch and warehouse, so this is
                            // an adjustment in place and not a transfer.
                            hdr.FromBranch = hdr.BRANCH;
                            hdr.ToBranch = hdr.BRANCH;
                            hdr.FromWH = session.DEFWH;
                            // When the session has no default warehouse, the warehouse comes from
                            // entry 2 of the branch parameters.
                            if (hdr.FromWH.isEmpty())
                                hdr.FromWH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                            hdr.ToWH = hdr.FromWH;
                            hdr.TxTp = "STKADJ";
                            hdr.Details = "Stock Adjustment";
                            hdr.Status = "C";
                            hdr.StockTake = "N";
                            hdr.AdjReason = "STOCKITEM";
                            hdr.TranDate = GENESIS.dateFormat.format(new Date());
                            // The accounting period is taken from today's date in the same format
                            // used for the supplier search.
                            hdr.AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                            hdr.CreateDate = GENESIS.dateFormat.format(new Date());
                            hdr.CreateTime = GENESIS.timeFormat.format(new Date());
                            hdr.CreateUser = session.USERCODE;
                            hdr.CreateMacID = GENESIS.DEVICE_ID;
                            List<STKDocDet> docDets = new ArrayList<>();
                            STKDocDet det = new STKDocDet();
                            det.Quantity = nOnHand;
                            det.CO = hdr.CO;
                            det.BRANCH = hdr.BRANCH;
                            det.StockCode = new_item.STOCKCODE;
                            det.LinkCode = new_item.LINKCODE;
                            det.AdjustType = "A";
                            det.CaptureType = "A";
                            det.TxTp = "STKADD";
                            det.Status = "9";
                            det.VATCode = new_item.VATCODE;
                            det.VATRate = Utils.sld_GetVATRate(myDB, det.VATCode);
                            det.Description1 = new_item.DESCRIPTION1;
                            det.Description2 = new_item.DESCRIPTION2;
                            det.BarCode = new_item.BARCODE;
                            // The adjustment line is priced at the cost just entered. This matches
                            // the totals below.
                            det.Price = new_item.LastCostIncl;
                            det.CaptureQty = nOnHand;
                            det.Units = new_item.UNITS;
                            // The adjustment always has exactly one line.
                            det.LineNo = 1;
                            // Units below one become one, so LinkQty is never zero or negative.
                            // For example, quantity 5 with units 0 gives LinkQty 5, and quantity 5
                            // with units 12 gives 60.
                            if (det.Units <= 0)
                                det.Units = 1;
                            det.LinkQty = det.Quantity * det.Units;
                            det.Onhand = 0.0;
                            det.Onhand2 = 0.0;
                            det.LastCostExcl = new_item.LastCostExcl;
                            det.LastCostIncl = new_item.LastCostIncl;
                            // The opening stock is valued at the cost price, not the selling
                            // price. For example, cost 115.00 times quantity 2 gives TotalIncl
                            // 230.00.
                            det.TotalIncl = det.LastCostIncl * det.Quantity;
                            det.TotalExcl = Utils.CalculateExcl(det.TotalIncl, det.VATRate);
                            // VAT is taken as the difference, so TotalExcl plus TotalVAT always
                            // equals TotalIncl exactly.
                            det.TotalVAT = det.TotalIncl - det.TotalExcl;
                            det.AvgCostExcl = new_item.AvgCostExcl;
                            det.AvgCostIncl = new_item.AvgCostIncl;
                            det.SuppCode = new_item.SUPPCODE;
                            det.StockType = new_item.STOCKTYPE;
                            det.Sqmbox = new_item.SQMBOX;
                            det.RebAmnt = new_item.LastRebateExcl;
                            det.LineibtRebate = new_item.LastRebateExcl;
                            det.Rebavgamnt = new_item.AvgRebateExcl;
                            det.Virtualcard = new_item.VirtualCard;
                            det.IBTType = "N";
                            det.SizeItem = new_item.SIZEITEM;
                            det.SerialTrack = new_item.SERIALTRACK;
                            det.TileItem = new_item.TILEITEM;
                            det.TileBatchTrack = new_item.TileBatchTrack;

                            //Add line
                            docDets.add(det);

                            // The header totals copy the one detail line. They must become sums if
                            // more lines are ever added to docDets.
                            hdr.DetailLines = 1;
                            hdr.TotalIncl = det.TotalIncl;
                            hdr.TotalExcl = det.TotalExcl;
                            hdr.DocVAT = det.TotalVAT;
                            hdr.Reference = "NEW ITEM";

                            /* SAVE STOCK ADJUSTMENT */
                            documentUtil.SaveSTKDoc(myDB, documentDB.getInstance(curActivity), STKDB, hdr, docDets, session.USERCODE, Utils.String2Int(session.TILLNO));
                        }

                        /* DISMISS DIALOG */
                        dialog_new.dismiss();

                    } catch (Exception e) {
                        // The inner catch handles failures while saving. The outer catch handles
                        // failures while reading the form, such as a spinner item of the wrong
                        // type.
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }


                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            // The title shows the code that was scanned, which becomes the new item's barcode.
            title.setText(Utils.fromHtml("New Stock <b>(" + enrolCode + ")</b>"));
            // The code starts empty, so saving without touching it uses a generated stock code.
            txtCode.setText("");

            // The fields form a keyboard chain: code, description, units, price, cost, on hand.
            // Each accepted entry opens the next field's keyboard by clicking it.
            txtCode.setOnClickListener(view -> {
                try {

                    Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Actions) {

                            // The callback returns entry 0 as the status, entry 1 as the message
                            // and entry 2 as the text. Only status "0" accepts the text; any other
                            // status shows the message and leaves the field unchanged.
                            String retCode = Utils.Number_Map_String(Actions, 0);
                            String retMessage = Utils.Number_Map_String(Actions, 1);
                            String result = Utils.Number_Map_String(Actions, 2);

                            if (retCode.equalsIgnoreCase("0")) {
                                txtCode.setText(result);
                                txtDescription.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(retMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            txtDescription.setOnClickListener(view -> {
                try {

                    Utils.OpenFullKeyboard(curActivity, txtDescription, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Actions) {

                            String retCode = Utils.Number_Map_String(Actions, 0);
                            String retMessage = Utils.Number_Map_String(Actions, 1);
                            String result = Utils.Number_Map_String(Actions, 2);

                            if (retCode.equalsIgnoreCase("0")) {
                                txtDescription.setText(result);
                                txtUnits.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(retMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            txtUnits.setOnClickListener(view -> {
                try {
                    // The field's current value is passed in as the keyboard's starting value, so
                    // reopening a field edits what is already there.
                    Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtUnits.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtUnits.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Actions) {

                            String retCode = Utils.Number_Map_String(Actions, 0);
                            String retMessage = Utils.Number_Map_String(Actions, 1);
                            String result = Utils.Number_Map_String(Actions, 2);

                            if (retCode.equalsIgnoreCase("0")) {
                                txtUnits.setText(result);
                                txtPrice.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(retMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            txtPrice.setOnClickListener(view -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtPrice.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Actions) {

                            String retCode = Utils.Number_Map_String(Actions, 0);
                            String retMessage = Utils.Number_Map_String(Actions, 1);
                            String result = Utils.Number_Map_String(Actions, 2);

                            if (retCode.equalsIgnoreCase("0")) {
                                txtPrice.setText(result);
                                txtCost.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(retMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            txtCost.setOnClickListener(view -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtCost.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Actions) {

                            String retCode = Utils.Number_Map_String(Actions, 0);
                            String retMessage = Utils.Number_Map_String(Actions, 1);
                            String result = Utils.Number_Map_String(Actions, 2);

                            if (retCode.equalsIgnoreCase("0")) {
                                txtCost.setText(result);
                                txtOnHand.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(retMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            txtOnHand.setOnClickListener(view -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtOnHand.getHint()).toString(), true, Utils.String2Double(Objects.requireNonNull(txtOnHand.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Actions) {

                            String retCode = Utils.Number_Map_String(Actions, 0);
                            String retMessage = Utils.Number_Map_String(Actions, 1);
                            String result = Utils.Number_Map_String(Actions, 2);

                            if (retCode.equalsIgnoreCase("0")) {
                                // On hand is the last field in the chain, so no further keyboard
                                // is opened here.
                                txtOnHand.setText(result);
                            } else {
                                curActivity.dlg.ErrorDialog(retMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            dialog_new.show();

            // Entry starts at the description, not the code. The code stays blank, and so is
            // generated on save, unless the user taps it.
            txtDescription.performClick();

            /* STATUS */
            curActivity.dlg.StatusView(false, "");

        } catch (Exception e) {
            // Failures while building the dialog are only logged, and no message is shown to the
            // user.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }
}
