package za.co.melsania.standalonetill.views;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.SpSysWHAdapter;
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

public class StockViewActivity extends MyAppActivity {
    private MyAppActivity curActivity=null;

    private STKMaster STOCK;
    private LOCAL_SESSION session;
    hubDB myDB;
    stockDB stockDB_2;
    GenesisDialog dialog_;
    accountDB ACCDB;

    // Opens the edit-details dialog for the current stock item and saves the changes back.
    void actEditDetails()
    {
        CloseActions();

        // Task 84 of the STK module may be opened only when the user or the signed-in supervisor
        // has access "Y". A user with "S" may ask for a supervisor override. Any other value ends
        // with an access error.
        if(!Utils.Number_Map_String(GENESIS.USER_STK_Access,84).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access,84).equalsIgnoreCase("Y")){
            if(Utils.Number_Map_String(GENESIS.USER_STK_Access,84).equalsIgnoreCase("S")){
                // The sign-in reports back through the callback, so this call returns at once. On
                // success the callback re-enters this method, which opens the dialog.
                GENESIS.SupervisorSignIn(StockViewActivity.this , myDB, "", "STK", 84, null, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        // A response code of "0" means the sign-in succeeded. Index 1 carries the
                        // failure text.
                        if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                            if(Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access,84).equalsIgnoreCase("Y")){
                                // The recursive call runs the access check again. It passes only
                                // if the supervisor who signed in has "Y" for task 84. Otherwise
                                // nothing happens and no message is shown.
                                actEditDetails();
                            }
                        } else {
                            dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(response, 1)));
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {

                    }
                });
                // The status overlay is cleared on both refusal paths so the screen is not left
                // blocked.
                curActivity.dlg.StatusFullView(false,"");
                return;
            }else {
                // The error lists the user group, user code, module and task number, so a refused
                // user can say which right is missing.
                String msg = ("<h2>Access Error</h2>" +
                        "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                        "Module: <strong>" + "STK" + "</strong><br/>" +
                        "Number: <strong>" + "84" + "</strong><br/>");

                String html = ("You Don't Have Access Rights For Task<br/>" + msg);
                dlg.ErrorDialog(html);
                curActivity.dlg.StatusFullView(false,"");
                return;
            }
        }

        // This is reached only after the access check has passed, either directly or through the
        // recursive call after a supervisor sign-in.
        GENESIS.ResetSupervisor();

        // The dialog object is kept between calls. setContentView below replaces its views each
        // time, so every view lookup and listener that follows is bound fresh.
        if(dialog_==null) {
            dialog_ = new GenesisDialog(curActivity, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog_.setContentView(za.co.melsania.standalonetill.R.layout.dialog_edit_stock);

        TextView title = (TextView) dialog_.findViewById(za.co.melsania.standalonetill.R.id.title);

        TextInputEditText txtBarcode = (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtBarcode);
        TextInputEditText txtDesc= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtDesc);
        TextInputEditText txtVariant= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtVariant);
        TextInputEditText txtPackSize= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtPackSize);
        TextInputEditText txtUnits= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtUnits);
        TextInputEditText txtWeight= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtWeight);
        TextInputEditText txtMinQty= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtMinQty);
        TextInputEditText txtMaxQty= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtMaxQty);

        TextInputEditText txtQuantityDecimal= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtQuantityDecimal);
        TextInputEditText txtCostDecimal= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtCostDecimal);
        TextInputEditText txtSellDecimal= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtSellDecimal);

        TextInputEditText txtCasePall= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtCasePall);
        TextInputEditText txtPackCase= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtPackCase);
        TextInputEditText txtSingles= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtSingles);
        TextInputEditText txtPalletQuantity= (TextInputEditText) dialog_.findViewById(za.co.melsania.standalonetill.R.id.txtPalletQuantity);

        Spinner spStatus = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spStatus);
        Spinner spVAT = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spVAT);

        Spinner spDepartment = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spDepartment);
        Spinner spSubDepartment = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spSubDepartment);
        Spinner spCategory0 = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spCategory0);
        Spinner spCategory1 = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spCategory1);
        Spinner spCategory2 = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spCategory2);
        Spinner spBrand = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spBrand);
        Spinner spSupplier = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spSupplier);

        Spinner spScaleType = (Spinner) dialog_.findViewById(za.co.melsania.standalonetill.R.id.spScaleType);
        Spinner spDefWH = (Spinner) dialog_.findViewById(R.id.spDefWH);

        View vwScaleType = (View) dialog_.findViewById(za.co.melsania.standalonetill.R.id.vwScaleType);
        Switch swtScaleItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtScaleItem);
        Switch swtNegativeQty = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtNegativeQty);
        Switch swtFabricItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtFabricItem);
        Switch swtWeightedItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtWeightedItem);
        Switch swtAllowReturns = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtAllowReturns);
        Switch swtSaleItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtSALEITEM);
        Switch swtTileItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtTILEITEM);
        Switch swtSizeItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtSIZEITEM);
        Switch swtDispatchItem = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtDispatchItem);
        Switch swtSellBelowCost = (Switch) dialog_.findViewById(za.co.melsania.standalonetill.R.id.swtSellBelowCost);

        ImageButton btnClose = (ImageButton) dialog_.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_.dismiss());

        LinearLayout tabGeneral = (LinearLayout)dialog_. findViewById(za.co.melsania.standalonetill.R.id.tabGeneral);
        LinearLayout tabCategories = (LinearLayout) dialog_.findViewById(za.co.melsania.standalonetill.R.id.tabCategories);
        LinearLayout tabStock = (LinearLayout) dialog_.findViewById(za.co.melsania.standalonetill.R.id.tabStock);

        TabLayout tabLayout = (TabLayout) dialog_.findViewById(za.co.melsania.standalonetill.R.id.tabLayout);

        // The tab order here must match the positions 0, 1 and 2 tested in onTabSelected.
        // Reordering the tabs means changing both places.
        tabLayout.addTab(tabLayout.newTab().setText("General"));
        tabLayout.addTab(tabLayout.newTab().setText("Categories"));
        tabLayout.addTab(tabLayout.newTab().setText("Stock"));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabGeneral.setVisibility(tab.getPosition()==0?View.VISIBLE:View.GONE);
                tabCategories.setVisibility(tab.getPosition()==1?View.VISIBLE:View.GONE);
                tabStock.setVisibility(tab.getPosition()==2?View.VISIBLE:View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        List<SYSWH> syswHList = new ArrayList<>();
        // When system setting 948 is not "Y", every warehouse of the current company and branch is
        // offered. When it is "Y", only the ADM group keeps the full list; other users see just
        // their own default warehouse. Where the full list is used, a leading "All" entry with an
        // empty code is added.
        if(!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {
            syswHList = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            syswHList.add(0, new SYSWH("", "All"));
        }else{
            if(!session.USERGROUP.equalsIgnoreCase("ADM")) {
                syswHList.add(0, new SYSWH(session.DEFWH, "My Warehouse(" + session.DEFWH + ")"));
            }else{
                syswHList = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                syswHList.add(0, new SYSWH("", "All"));
            }
        }

        spDefWH.setAdapter(new SpSysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, syswHList));

        // The item's current default warehouse is added if it is missing, so a restricted user
        // editing an item stored under another warehouse still sees that code selected rather than
        // losing it.
        SYSWH dflt = new SYSWH(STOCK.DEFAULTWH, STOCK.DEFAULTWH);

        if (!syswHList.contains(dflt)) {
            syswHList.add(dflt);
        }

        int pos = syswHList.indexOf(dflt);
        spDefWH.setSelection(pos);

        txtBarcode.setOnClickListener(v -> {
            try {
                // The keyboard callbacks for these text fields share one response layout: index 0
                // is the code, where "0" means accepted; index 1 is the message; index 2 is the
                // entered text. Only an accepted result replaces the field.
                Utils.OpenFullKeyboard(curActivity, txtBarcode, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code = Utils.Number_Map_String(response, 0);
                        String message = Utils.Number_Map_String(response, 1);
                        String data = Utils.Number_Map_String(response, 2);

                        if (code.equalsIgnoreCase("0")) {
                            txtBarcode.setText(data);
                        } else {
                            curActivity.dlg.ErrorDialog(message);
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

        txtDesc.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code = Utils.Number_Map_String(response, 0);
                        String message = Utils.Number_Map_String(response, 1);
                        String data = Utils.Number_Map_String(response, 2);

                        if (code.equalsIgnoreCase("0")) {
                            txtDesc.setText(data);
                        } else {
                            curActivity.dlg.ErrorDialog(message);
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

        txtVariant.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtVariant, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code = Utils.Number_Map_String(response, 0);
                        String message = Utils.Number_Map_String(response, 1);
                        String data = Utils.Number_Map_String(response, 2);

                        if (code.equalsIgnoreCase("0")) {
                            txtVariant.setText(data);
                        } else {
                            curActivity.dlg.ErrorDialog(message);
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

        txtPackSize.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtPackSize, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code = Utils.Number_Map_String(response, 0);
                        String message = Utils.Number_Map_String(response, 1);
                        String data = Utils.Number_Map_String(response, 2);

                        if (code.equalsIgnoreCase("0")) {
                            txtPackSize.setText(data);
                        } else {
                            curActivity.dlg.ErrorDialog(message);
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
                // The numeric keyboard opens with the field's hint as its caption and the field's
                // current value as the starting number. The second argument is 10 for the units
                // and pack-quantity fields and 18 for weight, min/max and the decimal fields.
                Utils.OpenNumberKeyboard(curActivity,10,txtUnits.getHint().toString() ,true,Utils.String2Float(txtUnits.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtUnits.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtCasePall.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,10,txtCasePall.getHint().toString() ,true,Utils.String2Float(txtCasePall.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtCasePall.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtPackCase.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,10,txtPackCase.getHint().toString() ,true,Utils.String2Float(txtPackCase.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtPackCase.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtSingles.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,10,txtSingles.getHint().toString() ,true,Utils.String2Float(txtSingles.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtSingles.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtPalletQuantity.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,10,txtPalletQuantity.getHint().toString() ,true,Utils.String2Float(txtPalletQuantity.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtPalletQuantity.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtWeight.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtWeight.getHint().toString() ,true,Utils.String2Float(txtWeight.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtWeight.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtMinQty.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtMinQty.getHint().toString() ,true,Utils.String2Float(txtMinQty.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtMinQty.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtMaxQty.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtMaxQty.getHint().toString() ,true,Utils.String2Float(txtMaxQty.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtMaxQty.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }

                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtQuantityDecimal.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtQuantityDecimal.getHint().toString() ,true,Utils.String2Float(txtQuantityDecimal.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtQuantityDecimal.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtCostDecimal.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtCostDecimal.getHint().toString() ,true,Utils.String2Float(txtCostDecimal.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtCostDecimal.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        txtSellDecimal.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity,18,txtSellDecimal.getHint().toString() ,true,Utils.String2Float(txtSellDecimal.getText().toString()), new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response) {
                        String code=Utils.Number_Map_String(response,0);
                        String message=Utils.Number_Map_String(response,1);
                        String data=Utils.Number_Map_String(response,2);

                        if(code.equalsIgnoreCase("0")){
                            txtSellDecimal.setText(data);
                        }else{
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });
            }catch(Exception ex){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        // Fields are filled after their listeners are attached. Setting the text does not open a
        // keyboard, because the listeners respond only to clicks.
        Button button = (Button) dialog_.findViewById(za.co.melsania.standalonetill.R.id.button);

        txtBarcode.setText(STOCK.BARCODE);
        txtDesc.setText(STOCK.DESCRIPTION1);
        txtVariant.setText(STOCK.VARIANT);
        txtPackSize.setText(STOCK.PACKSIZE);
        // formatWeight is used for every numeric field, including those stored as whole numbers.
        txtUnits.setText(Utils.formatWeight(STOCK.UNITS));
        txtCasePall.setText(Utils.formatWeight(STOCK.CasePall));
        txtPackCase.setText(Utils.formatWeight(STOCK.PackCase));
        txtSingles.setText(Utils.formatWeight(STOCK.Singles));
        txtPalletQuantity.setText(Utils.formatWeight(STOCK.PalletQuantity));
        txtWeight.setText(Utils.formatWeight(STOCK.WEIGHT));
        txtMinQty.setText(Utils.formatWeight(STOCK.MinQty));
        txtMaxQty.setText(Utils.formatWeight(STOCK.MaxQty));
        txtQuantityDecimal.setText(Utils.formatWeight(STOCK.QTYDECIMAL));
        txtCostDecimal.setText(Utils.formatWeight(STOCK.COSTDECIMAL));
        txtSellDecimal.setText(Utils.formatWeight(STOCK.SELLDECIMAL));

        // This listener is registered before setChecked below, so loading an item with SCALEITEM
        // "Y" shows the scale-type row. If the stored value leaves the switch unchanged, no event
        // fires and the row keeps its layout visibility.
        swtScaleItem.setOnCheckedChangeListener((buttonView, isChecked) -> vwScaleType.setVisibility(isChecked?View.VISIBLE:View.GONE));


        swtNegativeQty.setChecked(STOCK.NegativeQty.equalsIgnoreCase("Y"));
        swtScaleItem.setChecked(STOCK.SCALEITEM.equalsIgnoreCase("Y"));
        swtFabricItem.setChecked(STOCK.FABRICITEM.equalsIgnoreCase("Y"));
        swtWeightedItem.setChecked(STOCK.WEIGHTEDITEM.equalsIgnoreCase("Y"));
        swtAllowReturns.setChecked(STOCK.ALLOWRETURNS.equalsIgnoreCase("Y"));
        swtSaleItem.setChecked(STOCK.SALEITEM.equalsIgnoreCase("Y"));
        swtTileItem.setChecked(STOCK.TILEITEM.equalsIgnoreCase("Y"));
        swtSizeItem.setChecked(STOCK.SIZEITEM.equalsIgnoreCase("Y"));
        swtDispatchItem.setChecked(STOCK.DISPATCHITEM.equalsIgnoreCase("Y"));
        swtSellBelowCost.setChecked(STOCK.SellBelowCost.equalsIgnoreCase("Y"));

        // Each scale-type code maps to a spinner position, so this order must match the spinner's
        // entries. Saving reads the code back from the selected entry's text through StripCode. An
        // unknown code selects position 0, the same as "N".
        switch(STOCK.SCALETYPE) {
            case "N":
                spScaleType.setSelection(0);
                break;
            case "P":
                spScaleType.setSelection(1);
                break;
            case "Q":
                spScaleType.setSelection(2);
                break;
            case "R":
                spScaleType.setSelection(3);
                break;
            case "W":
                spScaleType.setSelection(4);
                break;
            case "S":
                spScaleType.setSelection(5);
                break;
            case "V":
                spScaleType.setSelection(6);
                break;
            case "U":
                spScaleType.setSelection(7);
                break;
            default:
                spScaleType.setSelection(0);
                break;

        }

        // Only status "X" selects the second entry. Any other stored status shows the first.
        if(STOCK.STATUS.equalsIgnoreCase("X")){
            spStatus.setSelection(1);
        }else{
            spStatus.setSelection(0);
        }

        // Only tax codes Z, S and C are offered, with a blank entry at index 0.
        List<SysTax> sysTaxes=myDB.getSysTAXes(new String[]{"Z","S","C"});
        sysTaxes.add(0,new SysTax(""));
        spVATadapter sp1=new spVATadapter(curActivity,R.layout.combo_item,R.id.txtTitle,sysTaxes);
        spVAT.setAdapter(sp1);
        int posTax = sysTaxes.indexOf(new SysTax(STOCK.VATCODE));
        spVAT.setSelection(posTax);

        // The supplier list follows the same pattern as the department, category and brand lists
        // below. A blank entry goes at index 0. If the item's stored code is not in the search
        // result and is not empty, it is appended so it stays selectable.
        List<CRDMaster> suppliers= ACCDB.searchCRDMasters(false,GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,new String[]{},new String[]{},Utils.String2Int(GENESIS.APFormat.format(new Date())),"",0,0);
        suppliers.add(0,new CRDMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,""));
        int curSupplier=suppliers.indexOf(new CRDMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,STOCK.SUPPLIER));
        if(curSupplier<0 && !STOCK.SUPPLIER.isEmpty()){
            suppliers.add(new CRDMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,STOCK.SUPPLIER));
            curSupplier=suppliers.indexOf(new CRDMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,STOCK.SUPPLIER));
        }
        spCRDMasterAdapter sp2=new spCRDMasterAdapter(curActivity,R.layout.combo_item,R.id.txtTitle,suppliers);
        spSupplier.setAdapter(sp2);
        spSupplier.setSelection(curSupplier);

        List<STKDEPT> stkdept=stockDB_2.searchSTKDEPT(GENESIS.CurrentProfile.CO,"",0,0);
        stkdept.add(0,new STKDEPT(GENESIS.CurrentProfile.CO,""));
        int curDept=stkdept.indexOf(new STKDEPT(GENESIS.CurrentProfile.CO,STOCK.DEPTCODE));
        if(curDept<0 && !STOCK.DEPTCODE.isEmpty()){
            stkdept.add(new STKDEPT(GENESIS.CurrentProfile.CO,STOCK.DEPTCODE));
            curDept=stkdept.indexOf(new STKDEPT(GENESIS.CurrentProfile.CO,STOCK.DEPTCODE));
        }
        spSTKDEPTAdapter sp3=new spSTKDEPTAdapter(curActivity,R.layout.combo_item,R.id.txtTitle,stkdept);
        spDepartment.setAdapter(sp3);
        // Each department selection rebuilds the sub-department list for that department. The
        // item's stored SUBDEPT is kept selected, appended under the chosen department if it is
        // absent. Any exception leaves the sub-department spinner with its previous list.
        spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    STKDEPT department = (STKDEPT) spDepartment.getSelectedItem();
                    if (department != null) {
                        List<STKSUBDEPT> stkSUBDEPTS = stockDB_2.searchSTKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, "", 0, 0);
                        stkSUBDEPTS.add(0, new STKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, ""));
                        int curSub = stkSUBDEPTS.indexOf(new STKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, STOCK.SUBDEPT));
                        if (curSub < 0 && !STOCK.SUBDEPT.isEmpty()) {
                            stkSUBDEPTS.add(new STKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, STOCK.SUBDEPT));
                            curSub = stkSUBDEPTS.indexOf(new STKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, STOCK.SUBDEPT));
                        }
                        spSTKSUBDEPTAdapter spsub = new spSTKSUBDEPTAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, stkSUBDEPTS);
                        spSubDepartment.setAdapter(spsub);
                        spSubDepartment.setSelection(curSub);
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The selection is set after the listener is attached, so the first department shown also
        // fills the sub-department spinner.
        spDepartment.setSelection(curDept);

        List<STKCategory0> stkCategory0 = stockDB_2.searchSTKCategory0(GENESIS.CurrentProfile.CO, "", 0, 0);
        stkCategory0.add(0,new STKCategory0(GENESIS.CurrentProfile.CO,""));
        int curCat0 = stkCategory0.indexOf(new STKCategory0(GENESIS.CurrentProfile.CO, STOCK.CATEGORY0));
        if(curCat0<0 && !STOCK.CATEGORY0.isEmpty()){
            stkCategory0.add(new STKCategory0(GENESIS.CurrentProfile.CO, STOCK.CATEGORY0));
            curCat0 = stkCategory0.indexOf(new STKCategory0(GENESIS.CurrentProfile.CO, STOCK.CATEGORY0));
        }
        spSTKCategory0Adapter spSTKCategory0Adapter = new spSTKCategory0Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, stkCategory0);
        spCategory0.setAdapter(spSTKCategory0Adapter);
        // Category 0 drives category 1, which in turn drives category 2, each rebuilt the same way
        // as the sub-department list.
        spCategory0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    STKCategory0 category0 = (STKCategory0) spCategory0.getSelectedItem();
                    if (category0 != null) {
                        List<STKCategory1> stkCategory1 = stockDB_2.searchSTKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, "", 0, 0);
                        stkCategory1.add(0, new STKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, ""));
                        int curCat1 = stkCategory1.indexOf(new STKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, STOCK.CATEGORY1));
                        if (curCat1 < 0 && !STOCK.CATEGORY1.isEmpty()) {
                            stkCategory1.add(new STKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, STOCK.CATEGORY1));
                            curCat1 = stkCategory1.indexOf(new STKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, STOCK.CATEGORY1));
                        }
                        spSTKCategory1Adapter spsub = new spSTKCategory1Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, stkCategory1);
                        spCategory1.setAdapter(spsub);
                        spCategory1.setSelection(curCat1);
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // This listener must be attached before category 0 is selected below. Otherwise the first
        // category 1 list, set by the category 0 listener, would not fill category 2.
        spCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    STKCategory1 category1 = (STKCategory1) spCategory1.getSelectedItem();
                    if (category1 != null) {
                        List<STKCategory2> stkCategory2 = stockDB_2.searchSTKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, "", 0, 0);
                        stkCategory2.add(0, new STKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, ""));
                        int curCat2 = stkCategory2.indexOf(new STKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, STOCK.CATEGORY2));
                        if (curCat2 < 0 && !STOCK.CATEGORY2.isEmpty()) {
                            stkCategory2.add(new STKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, STOCK.CATEGORY2));
                            curCat2 = stkCategory2.indexOf(new STKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, STOCK.CATEGORY2));
                        }
                        spSTKCategory2Adapter spsub = new spSTKCategory2Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, stkCategory2);
                        spCategory2.setAdapter(spsub);
                        spCategory2.setSelection(curCat2);
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selecting category 0 last starts the chain category 0 → category 1 → category 2 once
        // every listener is in place.
        spCategory0.setSelection(curCat0);

        List<STKBrand> stkBrands=stockDB_2.searchSTKBrands(GENESIS.CurrentProfile.CO,"",0,0);
        stkBrands.add(0,new STKBrand(GENESIS.CurrentProfile.CO,""));
        int curBrand=stkBrands.indexOf(new STKBrand(GENESIS.CurrentProfile.CO,STOCK.BRANDID));
        if(curBrand<0 && !STOCK.BRANDID.isEmpty()){
            stkBrands.add(new STKBrand(GENESIS.CurrentProfile.CO,STOCK.BRANDID));
            curBrand=stkBrands.indexOf(new STKBrand(GENESIS.CurrentProfile.CO,STOCK.BRANDID));
        }
        spSTKBrandsAdapter sp8=new spSTKBrandsAdapter(curActivity,R.layout.combo_item,R.id.txtTitle,stkBrands);
        spBrand.setAdapter(sp8);
        spBrand.setSelection(curBrand);

        button.setOnClickListener(v -> {
            try {
                // The scale type comes from the text of the selected spinner entry. An item that
                // is not a scale item is always saved as "N", whatever the spinner shows.
                String scale=Utils.StripCode(spScaleType.getSelectedItem().toString());
                if(!swtScaleItem.isChecked()){scale="N";}

                // For department, sub-department, categories, brand, supplier and VAT, a blank
                // selection keeps the item's existing value. Choosing the blank entry therefore
                // never clears these fields.
                STKDEPT department = (STKDEPT) spDepartment.getSelectedItem();
                if (department != null) {
                    if(!department.DEPTCODE.isEmpty()) {
                        STOCK.DEPTCODE = department.DEPTCODE;
                    }
                }

                STKSUBDEPT subdept = (STKSUBDEPT) spSubDepartment.getSelectedItem();
                if (subdept != null) {
                    if(!subdept.SUBDEPT.isEmpty()) {
                        STOCK.SUBDEPT = subdept.SUBDEPT;
                    }
                }

                STKCategory0 category0 = (STKCategory0) spCategory0.getSelectedItem();
                if (category0 != null) {
                    if(!category0.Category0.isEmpty()) {
                        STOCK.CATEGORY0 = category0.Category0;
                    }
                }

                STKCategory1 category1 = (STKCategory1) spCategory1.getSelectedItem();
                if (category1 != null) {
                    if(!category1.Category1.isEmpty()) {
                        STOCK.CATEGORY1 = category1.Category1;
                    }
                }

                STKCategory2 category2 = (STKCategory2) spCategory2.getSelectedItem();
                if (category2 != null) {
                    if(!category2.Category2.isEmpty()) {
                        STOCK.CATEGORY2 = category2.Category2;
                    }
                }

                STKBrand brand= (STKBrand) spBrand.getSelectedItem();
                if (brand != null) {
                    if(!brand.BrandID.isEmpty()) {
                        STOCK.BRANDID = brand.BrandID;
                    }
                }

                CRDMaster supplier= (CRDMaster) spSupplier.getSelectedItem();
                if (supplier != null) {
                    if(!supplier.Account.isEmpty()) {
                        STOCK.SUPPLIER = supplier.Account;
                    }
                }

                SysTax sysTax= (SysTax) spVAT.getSelectedItem();
                if (sysTax != null) {
                    if(!sysTax.taxCode.isEmpty()) {
                        STOCK.VATCODE = sysTax.taxCode;
                    }
                }

                // Each audit row is written before the field is overwritten, because it records
                // the old value next to the new one. Moving an assignment above its audit call
                // would log the new value as both. The audit rows use the description as it was
                // before this save.
                if(!STOCK.STATUS.equalsIgnoreCase(Utils.StripCode(spStatus.getSelectedItem().toString()))){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"STATUS","STATUS",STOCK.STATUS,Utils.StripCode(spStatus.getSelectedItem().toString()));
                }

                STOCK.STATUS=Utils.StripCode(spStatus.getSelectedItem().toString());
                // An empty status code is saved as "A".
                if(STOCK.STATUS.isEmpty()){STOCK.STATUS="A";}

                if(!STOCK.BARCODE.equalsIgnoreCase(txtBarcode.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"BARCODE","BARCODE",STOCK.BARCODE,txtBarcode.getText().toString());
                }

                STOCK.BARCODE=txtBarcode.getText().toString();

                if(!STOCK.DESCRIPTION1.equalsIgnoreCase(txtDesc.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"Description1","Description Line 1",STOCK.DESCRIPTION1,txtDesc.getText().toString());
                }

                STOCK.DESCRIPTION1=txtDesc.getText().toString();
                STOCK.VARIANT=txtVariant.getText().toString();

                if(!STOCK.PACKSIZE.equalsIgnoreCase(txtPackSize.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"PACKSIZE","PACKSIZE",STOCK.PACKSIZE,txtPackSize.getText().toString());
                }

                STOCK.PACKSIZE=txtPackSize.getText().toString();

                // Units are compared and stored as whole numbers. Weight, MinQty and MaxQty are
                // compared as doubles and stored through String2Float.
                if(STOCK.UNITS!=Utils.String2Int(txtUnits.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"UNITS","Units",""+STOCK.UNITS,""+Utils.String2Int(txtUnits.getText().toString()),Double.valueOf(STOCK.UNITS),Double.valueOf(Utils.String2Double(txtUnits.getText().toString())));
                }

                STOCK.UNITS=Utils.String2Int(txtUnits.getText().toString());

                if(STOCK.WEIGHT!=Utils.String2Double(txtWeight.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"WEIGHT","WEIGHT",""+STOCK.WEIGHT,""+Utils.String2Double(txtWeight.getText().toString()),Double.valueOf(STOCK.WEIGHT),Double.valueOf(Utils.String2Double(txtWeight.getText().toString())));
                }

                STOCK.WEIGHT=Utils.String2Float(txtWeight.getText().toString());

                if(STOCK.MinQty!=Utils.String2Double(txtMinQty.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"MinQty","MinQty",""+STOCK.MinQty,""+Utils.String2Double(txtMinQty.getText().toString()),Double.valueOf(STOCK.MinQty),Double.valueOf(Utils.String2Double(txtMinQty.getText().toString())));
                }

                STOCK.MinQty=Utils.String2Float(txtMinQty.getText().toString());

                if(STOCK.MaxQty!=Utils.String2Double(txtMaxQty.getText().toString())){
                    myDB.createSysAudit(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,"STK","STKMSU","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,"MaxQty","MaxQty",""+STOCK.MaxQty,""+Utils.String2Double(txtMaxQty.getText().toString()),Double.valueOf(STOCK.MaxQty),Double.valueOf(Utils.String2Double(txtMaxQty.getText().toString())));
                }

                STOCK.MaxQty=Utils.String2Float(txtMaxQty.getText().toString());

                // The decimal-place and pack-quantity fields are parsed as whole numbers and are
                // not audited.
                STOCK.SELLDECIMAL=Utils.String2Int(txtSellDecimal.getText().toString());
                STOCK.COSTDECIMAL=Utils.String2Int(txtCostDecimal.getText().toString());
                STOCK.QTYDECIMAL=Utils.String2Int(txtQuantityDecimal.getText().toString());

                STOCK.CasePall=Utils.String2Int(txtCasePall.getText().toString());
                STOCK.PackCase=Utils.String2Int(txtPackCase.getText().toString());
                STOCK.Singles=Utils.String2Int(txtSingles.getText().toString());
                STOCK.PalletQuantity=Utils.String2Int(txtPalletQuantity.getText().toString());

                STOCK.SCALEITEM=swtScaleItem.isChecked()?"Y":"N";;
                STOCK.NegativeQty=swtNegativeQty.isChecked()?"Y":"N";;
                STOCK.FABRICITEM=swtFabricItem.isChecked()?"Y":"N";;
                STOCK.WEIGHTEDITEM=swtWeightedItem.isChecked()?"Y":"N";;
                STOCK.ALLOWRETURNS=swtAllowReturns.isChecked()?"Y":"N";;
                STOCK.SALEITEM=swtSaleItem.isChecked()?"Y":"N";;
                STOCK.TILEITEM=swtTileItem.isChecked()?"Y":"N";;
                STOCK.SIZEITEM=swtSizeItem.isChecked()?"Y":"N";;
                STOCK.DISPATCHITEM=swtDispatchItem.isChecked()?"Y":"N";;
                STOCK.SellBelowCost=swtSellBelowCost.isChecked()?"Y":"N";;

                STOCK.SCALETYPE=scale;

                // Units of 0 or below become 1. A sell decimal of 2 or less becomes 2, so 0 → 2
                // and 3 stays 3. An empty pack size becomes "EACH".
                if(STOCK.UNITS<=0){STOCK.UNITS=1;}
                if(STOCK.SELLDECIMAL<=2){STOCK.SELLDECIMAL=2;}
                if(STOCK.PACKSIZE.isEmpty()){STOCK.PACKSIZE="EACH";}
                // The description is checked only after the fields above have been copied into
                // STOCK and any audit rows written. On this return the dialog stays open and
                // nothing is saved to the database.
                if(STOCK.DESCRIPTION1.isEmpty()){
                    dlg.ErrorDialog("Whoops, Description Is Required!");
                    return;
                }

                // Unlike the spinners above, the warehouse is always taken from the selection.
                // Choosing "All" stores its empty code as the default warehouse.
                if(spDefWH.getSelectedItem()!=null) {
                    SYSWH syswh = (SYSWH) spDefWH.getSelectedItem();
                    if (syswh != null) {
                        STOCK.DEFAULTWH = syswh.WH;
                    }
                }

                // Only after a successful save does it record the app trigger, close the dialog,
                // update the quick-menu copies of the item, register the one-off server work for
                // this app ID and reload the page. On failure the dialog stays open with the
                // user's edits.
                Boolean saved=stockDB_2.updateSTKMaster(STOCK);
                if(saved){
                    myDB.createAppTrigger(STOCK.CO,STOCK.BRANCH,"STKMST","UPDATE","STKMST","",STOCK.STOCKCODE,STOCK.LINKCODE,STOCK.DESCRIPTION1,String.valueOf(STOCK.DEFAULT_INCL),String.valueOf(STOCK.LastCostIncl));
                    dialog_.dismiss();
                    stockDB_2.updateQuickMenuStocks(STOCK);
                    Utils.RegisterOnceServerWork(curActivity,"ONCE_GENESIS-SYSTEMS-"+GENESIS.CURRENT_APPID);
                    SetupPage();
                }else{
                    dlg.ErrorDialog("Whoops, failed to save stock!");
                }

            }catch(Exception ex){
                dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        title.setText(Utils.fromHtml("Edit Details:"));

        // The status overlay is cleared just before the dialog is shown, since every path that
        // reaches here has passed the access check.
        dlg.StatusView(false,"");

        dialog_.show();
    }

}
