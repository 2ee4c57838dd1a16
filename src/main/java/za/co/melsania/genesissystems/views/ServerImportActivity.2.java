package za.co.melsania.genesissystems.views;

import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.adapter.SpAppProfiles;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Shows an import checklist for the current app, turns the ticked labels into the opt* flags and
 * then starts server_import() with them.
 */
public class ServerImportActivity extends CoreActivity {
    TextView lblSubTitle;

    /**
     * Each flag stands for one checklist label. Every confirmation resets all of them to false
     * before applying the ticks, so a flag is true only if its label was ticked in the latest
     * dialog.
     */
    boolean optCompanyAndBranches,optUsers,optParametersAndAccess,optDebtors,optDebtorHistory,optCreditors,optCreditorHistory;
    boolean optCashiers, optSalesReps, optDocuments, optTax,optGL,optVIP,optGLHistory,optVIPHistory;
    boolean optStocks,optStockHistory,optWarehouse,optStockQuickMenu,optTransactionTypes,optTenders,optCardDevices,optCodeMaster,optFleet,optTillMasters;
    /**
     * This is kept across prompts. It sets the default tick for every item not in
     * import_items_ignores, and the Select All button flips it.
     */
    private boolean isAllChecked = true;
    private String[] import_items;
    /**
     * Labels in this list always start unticked, whatever isAllChecked is. They can still be
     * ticked by hand or by Select All.
     */
    private String[] import_items_ignores;
    /**
     * Index i matches import_items[i] and list position i. PromptOptions recreates it each time,
     * so ticks never carry over from an earlier dialog.
     */
    private boolean[] checked_imports;
    boolean remove_old_data=false;
    private String CO,BRANCH;
    boolean busy_importing=false;
    /**
     * This is set to true only when OK is long-pressed and to false on a normal tap. Nothing else
     * in the import choice differs between the two.
     */
    private boolean mem_reset;

    /**
     * Builds and shows the checklist dialog. It does nothing but report an error while
     * busy_importing is set.
     */
    void PromptOptions(){
        // Stops a second import from being configured while one is running.
        if(busy_importing)
        {
            dlg.ErrorDialog("An import is already running.");
            return;
        }
        // Sized from import_items so that every list position has a slot.
        checked_imports = new boolean[import_items.length];
        // Hides the full-screen status view so it does not cover the dialog. The same call is
        // repeated after show() and in the show listener.
        curActivity.dlg.StatusFullView(false,"");
        GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_import_check);
        TextView titleTV = dialog.findViewById(R.id.title);
        ListView list = dialog.findViewById(R.id.listViewChecklist);
        ImageButton close = dialog.findViewById(R.id.btnClose);
        Spinner spProfiles = dialog.findViewById(R.id.spProfiles);
        View vwProfiles = dialog.findViewById(R.id.vwProfiles);
        close.setOnClickListener(v -> dialog.dismiss());

        Switch switch_remove_old_data = dialog.findViewById(R.id.swtCheck);
        Button ok = dialog.findViewById(R.id.btnOk);
        Button selectAll = dialog.findViewById(R.id.btnSelectAll);
        ok.setOnClickListener(v -> {
            AppProfile selectedProfile;
            // The spinner choice becomes the global current profile. If nothing is selected (for
            // example when there are no profiles), the earlier GENESIS.CurrentProfile is kept.
            selectedProfile = (AppProfile) spProfiles.getSelectedItem();
            if(selectedProfile!=null)
                GENESIS.CurrentProfile = selectedProfile;

            if(GENESIS.CurrentProfile!=null){
                String currProfileCo = GENESIS.CurrentProfile.CO;
                String currProfileBranch = GENESIS.CurrentProfile.BRANCH;
                String currProfileName = GENESIS.CurrentProfile.Name;
                // The branch is appended only when CO is not empty. For example, Name "Main", CO
                // "01" and BRANCH "02" give "Main[02]", while an empty CO leaves just "Main".
                if(!currProfileCo.isEmpty())
                    currProfileName+="["+currProfileBranch+"]";
                lblSubTitle.setText(Utils.fromHtml("Import: <strong>"+currProfileName+"</strong>"));
            }else{
                lblSubTitle.setText(Utils.fromHtml("Imports"));
            }
            dialog.dismiss();
            // A short tap always clears mem_reset. The long-press handler below sets it instead.
            mem_reset=false;
            // Clears every flag so that an item ticked in an earlier run and unticked now is not
            // imported again.
            optCompanyAndBranches=false;
            optUsers=false;
            optParametersAndAccess=false;
            optDebtors=false;
            optDebtorHistory=false;
            optCreditors =false;
            optCreditorHistory =false;
            optStocks=false;
            optStockHistory=false;
            optWarehouse=false;
            optStockQuickMenu=false;
            optTransactionTypes=false;
            optTax=false;
            optTenders =false;
            optCardDevices =false;
            optCodeMaster =false;
            optSalesReps=false;
            optCashiers=false;
            optTillMasters=false;
            optGL =false;
            optGLHistory =false;
            optVIP =false;
            optVIPHistory =false;
            optDocuments=false;
            optFleet=false;

            // Labels are matched by exact text, ignoring case, so renaming an entry in
            // import_items silently stops its flag from being set. "Sales Reps." must keep its
            // trailing full stop. Each `continue` stops at the first match, and a ticked label
            // that matches nothing sets no flag.
            for(int i=0;i<checked_imports.length;i++){
                if(checked_imports[i]){
                    if(import_items[i].equalsIgnoreCase("Company And Branches"))
                    {
                        optCompanyAndBranches=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Users"))
                    {
                        optUsers=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Parameters And Access"))
                    {
                        optParametersAndAccess=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Debtors"))
                    {
                        optDebtors=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Debtor History"))
                    {
                        optDebtorHistory=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("GL"))
                    {
                        optGL=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("GL History"))
                    {
                        optGLHistory=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("VIP"))
                    {
                        optVIP=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("VIP History"))
                    {
                        optVIPHistory=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Documents"))
                    {
                        optDocuments=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Creditors"))
                    {
                        optCreditors =true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Creditor History"))
                    {
                        optCreditorHistory =true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Stocks"))
                    {
                        optStocks=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Stock History"))
                    {
                        optStockHistory=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Warehouse"))
                    {
                        optWarehouse=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Stock Quick Menu"))
                    {
                        optStockQuickMenu=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Transaction Types"))
                    {
                        optTransactionTypes=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Tax"))
                    {
                        optTax=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Fleet Masters"))
                    {
                        optFleet=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Tenders"))
                    {
                        optTenders =true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Card Devices"))
                    {
                        optCardDevices =true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Code Master"))
                    {
                        optCodeMaster =true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Sales Reps."))
                    {
                        optSalesReps=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Cashiers"))
                    {
                        optCashiers=true;
                        continue;
                    }
                    if(import_items[i].equalsIgnoreCase("Till Masters"))
                    {
                        optTillMasters=true;
                        continue;
                    }
                }
            }
            // The switch is read only here, at confirmation time, after the flags are set and just
            // before the import starts.
            remove_old_data=switch_remove_old_data.isChecked();
            server_import();
        });

        // This does the same as the tap handler, except that it sets mem_reset to true. Keep the
        // two handlers in step when adding an import item.
        ok.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppProfile selectedProfile;
                selectedProfile = (AppProfile) spProfiles.getSelectedItem();
                if(selectedProfile!=null)
                    GENESIS.CurrentProfile = selectedProfile;

                if(GENESIS.CurrentProfile!=null){
                    String currProfileCo = GENESIS.CurrentProfile.CO;
                    String currProfileBranch = GENESIS.CurrentProfile.BRANCH;
                    String currProfileName = GENESIS.CurrentProfile.Name;
                    if(!currProfileCo.isEmpty())
                        currProfileName+="["+currProfileBranch+"]";
                    lblSubTitle.setText(Utils.fromHtml("Import: <strong>"+currProfileName+"</strong>"));
                }else{
                    lblSubTitle.setText(Utils.fromHtml("Imports"));
                }
                dialog.dismiss();
                // This is the only place mem_reset becomes true.
                mem_reset=true;
                optCompanyAndBranches=false;
                optUsers=false;
                optParametersAndAccess=false;
                optDebtors=false;
                optDebtorHistory=false;
                optCreditors =false;
                optCreditorHistory =false;
                optStocks=false;
                optStockHistory=false;
                optWarehouse=false;
                optStockQuickMenu=false;
                optTransactionTypes=false;
                optTax=false;
                optTenders =false;
                optCardDevices =false;
                optCodeMaster =false;
                optSalesReps=false;
                optCashiers=false;
                optTillMasters=false;
                optGL =false;
                optGLHistory =false;
                optVIP =false;
                optVIPHistory =false;
                optDocuments=false;
                optFleet=false;

                for(int i=0;i<checked_imports.length;i++){
                    if(checked_imports[i]){
                        if(import_items[i].equalsIgnoreCase("Company And Branches"))
                        {
                            optCompanyAndBranches=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Users"))
                        {
                            optUsers=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Parameters And Access"))
                        {
                            optParametersAndAccess=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Debtors"))
                        {
                            optDebtors=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Debtor History"))
                        {
                            optDebtorHistory=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("GL"))
                        {
                            optGL=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("GL History"))
                        {
                            optGLHistory=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("VIP"))
                        {
                            optVIP=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("VIP History"))
                        {
                            optVIPHistory=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Documents"))
                        {
                            optDocuments=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Creditors"))
                        {
                            optCreditors =true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Creditor History"))
                        {
                            optCreditorHistory =true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Stocks"))
                        {
                            optStocks=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Stock History"))
                        {
                            optStockHistory=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Warehouse"))
                        {
                            optWarehouse=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Stock Quick Menu"))
                        {
                            optStockQuickMenu=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Transaction Types"))
                        {
                            optTransactionTypes=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Tax"))
                        {
                            optTax=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Fleet Masters"))
                        {
                            optFleet=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Tenders"))
                        {
                            optTenders =true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Card Devices"))
                        {
                            optCardDevices =true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Code Master"))
                        {
                            optCodeMaster =true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Sales Reps."))
                        {
                            optSalesReps=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Cashiers"))
                        {
                            optCashiers=true;
                            continue;
                        }
                        if(import_items[i].equalsIgnoreCase("Till Masters"))
                        {
                            optTillMasters=true;
                            continue;
                        }
                    }
                }
                remove_old_data=switch_remove_old_data.isChecked();
                server_import();
                // Returning true consumes the long press, so the tap handler does not also run and
                // start a second import.
                return true;
            }
        });

        // Only profiles of the current app are offered.
        List<AppProfile> mAppProfiles = myDB.getAppProfiles(GENESIS.CURRENT_APPID);
        // Setup adapter for appProfiles
        spProfiles.setAdapter(new SpAppProfiles(
                curActivity,
                R.layout.combo_item,
                R.id.txtTitle,
                mAppProfiles
        ));

        // With one profile or none, the picker is hidden. Selecting position 0 makes the single
        // profile the one the OK handlers pick up.
        if(mAppProfiles.size()>1){
            // multiple profiles
            vwProfiles.setVisibility(View.VISIBLE);
        } else {
            // single profile
            spProfiles.setSelection(0);
            vwProfiles.setVisibility(View.GONE);
        }

        list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, import_items));
        // This keeps checked_imports in step with the list's own tick state. The OK handlers read
        // the array, not the ListView.
        list.setOnItemClickListener((arg0, arg1, position, arg3) ->
                checked_imports[position] = !checked_imports[position]
        );
        titleTV.setText(Utils.fromHtml("Import Checklist"));

        selectAll.setOnClickListener(v -> {
            // This flips the shared state and applies it to every row, including the ignored ones
            // that start unticked.
            isAllChecked = !isAllChecked;
            for(int x=0;x<checked_imports.length;x++){
                checked_imports[x]=isAllChecked;
                list.setItemChecked(x, isAllChecked);
            }
            selectAll.setText(isAllChecked?"Deselect All":"Select All");
        });

        // Sets the starting ticks in both the array and the ListView, so the two agree before the
        // first tap.
        for(int x=0;x<checked_imports.length;x++) {
            // Ignored items start unchecked
            String what = import_items[x];
            // Ignore entries are compared with the labels ignoring case.
            boolean exists = Arrays.stream(import_items_ignores).anyMatch(((s)-> {
                return s.equalsIgnoreCase(what);
            }));

            if (exists) {
                checked_imports[x] = false;
                list.setItemChecked(x, false);
                continue;
            }
            checked_imports[x] = isAllChecked;
            list.setItemChecked(x, isAllChecked);
        }
        // The button offers the opposite of the current state: "Deselect All" while isAllChecked
        // is true.
        selectAll.setText(isAllChecked?"Deselect All":"Select All");

        // Hides the status view again once the dialog is on screen, in case it was shown between
        // the earlier call and display.
        dialog.setOnShowListener(dialog1 -> {
            curActivity.dlg.StatusFullView(false,"");
        });
        dialog.show();
        curActivity.dlg.StatusFullView(false,"");
    }
}
