/*
 * Drives a screen for creating or editing a report template: pick a database and base table, then
 * build columns, filters, joins, group-by and order-by as removable chips in flex containers. The
 * chips are the working state, and their text is what gets saved: comma-joined strings for
 * columns, grouping and ordering, and JSON array text for filters and joins. Available fields come
 * from running SELECT * on the base table and on each joined table and reading the cursor column
 * names, prefixed T0 or the join's prefix. onCreate must bind views and open the databases before
 * loadMain_Controls, which wires every listener and finally calls LoadReport.
 */
package za.co.melsania.genesissystems.views;

import android.content.ClipData;
import android.content.ClipDescription;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.core.widget.NestedScrollView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Extends CoreActivity, which supplies curActivity, dlg, myDB, ACCDB, STKDB, DOCDB, imgLogo and
 * Out() used throughout. onCreate assigns curActivity and the four database handles before any
 * method here queries them.
 */
public class EditReportTemplateActivity extends CoreActivity {
    /**
     * Table names for the selected database, set by the spDatabase listener from GetTables. One
     * adapter over this list backs both listTables and spBaseTable, and the join picker reads it
     * by position; it stays null until that listener first runs.
     */
    List<String> tables;
    /**
     * Qualified column names such as T0.CODE or T1.NAME, rebuilt by RefreshFields. The field
     * pickers and the listFields drag source both index into this member by list position at the
     * moment of the tap.
     */
    List<String> fields;
    Spinner spDatabase;
    Spinner spBaseTable;
    TextInputEditText txtCode;
    TextInputEditText txtName;
    TextInputEditText txtDescription;
    ListView listFields;
    ListView listTables;

    /**
     * Each section pairs a scroll view, which is the drop and tap target, with a FlexboxLayout
     * holding its chips. The chip text inside these layouts is the only copy of the section's
     * data, and SaveTemplate reads it back from there.
     */
    NestedScrollView dropColumns;
    FlexboxLayout containerColumns;

    NestedScrollView dropFilters;
    FlexboxLayout containerFilters;

    NestedScrollView dropGroup;
    FlexboxLayout containerGroup;

    NestedScrollView dropJoins;
    FlexboxLayout containerJoins;

    NestedScrollView dropOrders;
    FlexboxLayout containerOrders;

    Button btnClearColumns;
    Button btnClearFilters;
    Button btnClearGroups;
    Button btnClearJoins;
    Button btnClearOrders;
    /**
     * Template being edited, taken from the intent extra. Null means a new template until
     * SaveTemplate creates one; while it is set, the database listener also uses its BASE_TABLE to
     * reselect the base table.
     */
    private ReportTemplate TEMPLATE;
    private TextView txtHeader;
    View hdrColumns;
    View hdrFilters;
    View hdrGroupBy;
    View hdrJoins;
    View hdrOrderBy;

    String PARAM1,LABEL_PARAM1;
    String PARAM2,LABEL_PARAM2;
    String PARAM3,LABEL_PARAM3;
    String PARAM4,LABEL_PARAM4;
    String PARAM5,LABEL_PARAM5;

    /**
     * Reads the optional TEMPLATE extra; without it the screen works in new-template mode. It
     * passes curActivity to GENESIS.ini, so onCreate assigns curActivity before calling here.
     */
    void DB_INI(){
        Bundle extras = getIntent().getExtras();
        if (extras !=null){
            if (extras.containsKey("TEMPLATE")){
                TEMPLATE = (ReportTemplate) extras.get("TEMPLATE");
            }
        }
        if(GENESIS.NeedsRestart()) GENESIS.ini(curActivity,GENESIS.CURRENT_APPID,GENESIS.CURRENT_MODULE);
    }
    /**
     * Fills the form from TEMPLATE, or, for a new template, clears the parameter slots to empty
     * strings. It runs last in loadMain_Controls, so every container and listener already exists.
     * It also replaces the app-name header text set earlier by loadHeader_Controls.
     */
    void LoadReport(){
        if(TEMPLATE != null){
            txtHeader.setText(Utils.fromHtml("Edit Report Template: "+ TEMPLATE.NAME));

            PARAM1 = TEMPLATE.PARAM1;
            PARAM2 = TEMPLATE.PARAM2;
            PARAM3 = TEMPLATE.PARAM3;
            PARAM4 = TEMPLATE.PARAM4;
            PARAM5 = TEMPLATE.PARAM5;

            LABEL_PARAM1 = TEMPLATE.LABEL_PARAM1;
            LABEL_PARAM2 = TEMPLATE.LABEL_PARAM2;
            LABEL_PARAM3 = TEMPLATE.LABEL_PARAM3;
            LABEL_PARAM4 = TEMPLATE.LABEL_PARAM4;
            LABEL_PARAM5 = TEMPLATE.LABEL_PARAM5;

            txtCode.setText(TEMPLATE.CODE);
            // The code can't be changed on an existing template. The txtCode click listener
            // returns early while the field is disabled, so the keyboard never opens for it.
            txtCode.setEnabled(false);
            txtName.setText(TEMPLATE.NAME);
            txtDescription.setText(TEMPLATE.DESCRIPTION);
            // Positions assume spDatabase lists STOCK, ACCOUNT, DOCUMENT and CORE in that order;
            // any other value leaves the spinner as it is. A changed selection fires the
            // spDatabase listener, which loads the tables and reselects BASE_TABLE. A null
            // DATABASE makes the switch throw, which ends loadMain_Controls and lands in
            // onCreate's catch.
            switch (TEMPLATE.DATABASE){
                case "STOCK":spDatabase.setSelection(0);break;
                case "ACCOUNT":spDatabase.setSelection(1);break;
                case "DOCUMENT":spDatabase.setSelection(2);break;
                case "CORE":spDatabase.setSelection(3);break;
            }
            // Stored lists are comma-separated chip texts. Empty pieces are skipped, so
            // "T0.CODE,,T0.NAME" gives two chips. An empty COLUMNS splits to a single empty
            // string, which adds nothing.
            String[] COLUMNS = TEMPLATE.COLUMNS.split(",");
            containerColumns.removeAllViews();
            for (String item: COLUMNS) {
                if(!item.isEmpty()) AddField(containerColumns,item);
            }
            String[] GROUP = TEMPLATE.GROUP_BY.split(",");
            containerGroup.removeAllViews();
            for (String item: GROUP) {
                if(!item.isEmpty()) AddField(containerGroup,item);
            }

            // Order-by chips loaded here go through AddField, so they show text such as "T0.CODE
            // DESC" and have a delete button but no tap action. Chips made in EditOrderBy reopen
            // that editor when tapped.
            String[] ORDER = TEMPLATE.ORDER_BY.split(",");
            containerOrders.removeAllViews();
            for (String item: ORDER) {
                if(!item.isEmpty()) AddField(containerOrders,item);
            }

            // Filters are stored as a JSON array of objects. Each object's toString becomes the
            // chip text, which getArrayFromLayout later parses back. If the array text fails to
            // parse, the error is logged and no filter chips appear, since the container was
            // already cleared.
            containerFilters.removeAllViews();
            try {
                JSONArray filters = new JSONArray(TEMPLATE.FILTERS);
                for (int i = 0; i < filters.length(); i++) {
                    JSONObject filter = filters.getJSONObject(i);
                    if(filter != null){
                        View filterView = LayoutInflater.from(this).inflate(R.layout.report_field, containerFilters, false);
                        TextView txtField = filterView.findViewById(R.id.txtField);
                        TextView btnDelete = filterView.findViewById(R.id.btnDelete);

                        txtField.setText(filter.toString());

                        // Deleting asks for confirmation first; Yes removes only this chip from
                        // containerFilters, and No or the close button just dismiss the dialog.
                        btnDelete.setOnClickListener(v -> {
                            GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
                            genesis.setContentView(R.layout.dialog_query);
                            // Custom Android Allert Dialog Title
                            TextView title = genesis.findViewById(R.id.title);
                            TextView message = genesis.findViewById(R.id.message);
                            // Close Button
                            ImageButton btnClose = genesis.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(vn -> {
                                genesis.dismiss();
                            });
                            // Yes/No Listeners
                            Button btnYes = genesis.findViewById(R.id.btnYes);
                            Button btnNo = genesis.findViewById(R.id.btnNo);
                            btnNo.setOnClickListener(vn -> {
                                genesis.dismiss();
                            });
                            btnYes.setOnClickListener(vn -> {
                                try{
                                    containerFilters.removeView(filterView);
                                }catch (Exception e){}
                                genesis.dismiss();
                            });
                            btnNo.setText(getString(R.string.no));
                            btnYes.setText(getString(R.string.yes));
                            title.setText(Utils.fromHtml("Delete Filter"));
                            message.setText(Utils.fromHtml("Are you sure you want to delete Filter?"));
                            genesis.show();
                        });
                        // Tapping the chip opens the editor on this object. Confirming there
                        // replaces this chip with one built from the dialog values.
                        txtField.setOnClickListener(v -> EditFilter(filter,containerFilters,filterView));
                        containerFilters.addView(filterView); // Add the view to the FlexboxLayout
                    }
                }
            }catch (Exception e){
                Log.e("SQL_REPORT_FILTERS",e.getMessage());
                e.fillInStackTrace();
            }
            // Joins load the same way as filters: each join object becomes a chip whose text is
            // its JSON. GetFields and nextJoinPrefix read these chips back, so the objects need
            // their table and table_prefix keys.
            containerJoins.removeAllViews();
            try {
                JSONArray joins = new JSONArray(TEMPLATE.JOINS);
                for (int i = 0; i < joins.length(); i++) {
                    JSONObject join = joins.getJSONObject(i);

                    if(join != null){
                        View joinView = LayoutInflater.from(this).inflate(R.layout.report_field, containerJoins, false);
                        TextView txtField = joinView.findViewById(R.id.txtField);
                        TextView btnDelete = joinView.findViewById(R.id.btnDelete);

                        txtField.setText(join.toString());

                        btnDelete.setOnClickListener(v -> {
                            GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
                            genesis.setContentView(R.layout.dialog_query);
                            // Custom Android Allert Dialog Title
                            TextView title = genesis.findViewById(R.id.title);
                            TextView message = genesis.findViewById(R.id.message);
                            // Close Button
                            ImageButton btnClose = genesis.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(vn -> {
                                genesis.dismiss();
                            });
                            // Yes/No Listeners
                            Button btnYes = genesis.findViewById(R.id.btnYes);
                            Button btnNo = genesis.findViewById(R.id.btnNo);
                            btnNo.setOnClickListener(vn -> {
                                genesis.dismiss();
                            });
                            btnYes.setOnClickListener(vn -> {
                                try{
                                    containerJoins.removeView(joinView);
                                }catch (Exception e){}
                                genesis.dismiss();
                            });
                            btnNo.setText(getString(R.string.no));
                            btnYes.setText(getString(R.string.yes));
                            title.setText(Utils.fromHtml("Delete Join"));
                            message.setText(Utils.fromHtml("Are you sure you want to delete Join?"));
                            genesis.show();
                        });
                        // As with filters, confirming the editor replaces this chip and re-lists
                        // the fields.
                        txtField.setOnClickListener(v -> EditJoin(join,containerJoins,joinView));
                        containerJoins.addView(joinView); // Add the view to the FlexboxLayout
                    }
                }
            }catch (Exception e){
                Log.e("SQL_REPORT_JOINS",e.getMessage());
                e.fillInStackTrace();
            }
        }else{
            // A new template starts with an editable code and empty parameter slots. Because every
            // PARAMn is empty, the first filter that uses @n finds that slot's input enabled and
            // claims it when confirmed.
            txtHeader.setText(Utils.fromHtml("New Report Template"));
            txtCode.setEnabled(true);

            PARAM1 = "";
            PARAM2 = "";
            PARAM3 = "";
            PARAM4 = "";
            PARAM5 = "";

            LABEL_PARAM1 = "";
            LABEL_PARAM2 = "";
            LABEL_PARAM3 = "";
            LABEL_PARAM4 = "";
            LABEL_PARAM5 = "";
        }

    }
    /**
     * Wires the shared header: the power button calls Out() and the logo opens the about screen;
     * NetStatus is called once imgLogo has been found. The header text set here is the app name,
     * which LoadReport later replaces.
     */
    @Override
    public void loadHeader_Controls() {
        // Systems Buttons
        ImageButton btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
        btnPower.setOnClickListener(v -> Out());
        //Display LOGO
        imgLogo = findViewById(R.id.imgLogo);
        NetStatus();
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity,""));
    }
    /**
     * Tap alternative to dragging a field onto the filter area. It lists the current fields and
     * starts a new filter with type "=" and an empty value, opening EditFilter on it. The filter
     * only becomes a chip when that editor is confirmed.
     */
    void ManualAddFilters(){
        GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
        genesis.setContentView(R.layout.dialog_select_object);
        // Close Button
        ImageButton btnClose = genesis.findViewById(R.id.btnClose);
        // Custom Android Allert Dialog Title
        TextView title = genesis.findViewById(R.id.title);
        TextView message = genesis.findViewById(R.id.message);
        ListView lstResults = genesis.findViewById(R.id.lstResults);

        title.setText(Utils.fromHtml("Available Fields"));
        message.setText(Utils.fromHtml("Please Select <b>Field</b>"));

        btnClose.setOnClickListener(vn -> {
            genesis.dismiss();
        });
        lstResults.setAdapter(new ArrayAdapter<>(
                curActivity,
                android.R.layout.simple_list_item_1,
                fields
        ));
        // The picked entry is read from the fields member at click time. A null or empty name
        // shows an error and leaves the picker open; an exception is shown the same way.
        lstResults.setOnItemClickListener((parent, view, position, id) -> {
            String FIELD = fields.get(position);
            try{
                if(FIELD == null || FIELD.isEmpty()) {
                    dlg.StatusFullView(false,"");
                    dlg.ErrorDialog("This record is not valid.");
                    return;
                }


                JSONObject join_obj = new JSONObject();
                join_obj.put("type","=");
                join_obj.put("field",FIELD);
                join_obj.put("value","");
                EditFilter(join_obj,containerFilters);
                genesis.dismiss();
            } catch (Exception e) {
                dlg.StatusFullView(false,"");
                dlg.ErrorDialog(e.getMessage());
            }

        });

        genesis.show();
    }
    /**
     * Same field picker as for filters, but the chosen name goes to EditOrderBy. It has no sort
     * word, so that dialog starts on ASC.
     */
    void ManualAddOrderBy(){
        GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
        genesis.setContentView(R.layout.dialog_select_object);
        // Close Button
        ImageButton btnClose = genesis.findViewById(R.id.btnClose);
        // Custom Android Allert Dialog Title
        TextView title = genesis.findViewById(R.id.title);
        TextView message = genesis.findViewById(R.id.message);
        ListView lstResults = genesis.findViewById(R.id.lstResults);

        title.setText(Utils.fromHtml("Available Fields"));
        message.setText(Utils.fromHtml("Please Select <b>Field</b>"));

        btnClose.setOnClickListener(vn -> {
            genesis.dismiss();
        });
        lstResults.setAdapter(new ArrayAdapter<>(
                curActivity,
                android.R.layout.simple_list_item_1,
                fields
        ));
        lstResults.setOnItemClickListener((parent, view, position, id) -> {
            String FIELD = fields.get(position);
            try{
                if(FIELD == null || FIELD.isEmpty()) {
                    dlg.StatusFullView(false,"");
                    dlg.ErrorDialog("This record is not valid.");
                    return;
                }

                EditOrderBy(FIELD,containerOrders);
                genesis.dismiss();
            } catch (Exception e) {
                dlg.StatusFullView(false,"");
                dlg.ErrorDialog(e.getMessage());
            }

        });

        genesis.show();
    }
    /**
     * Lists the tables of the selected database. A pick builds a LEFT join with an empty ON clause
     * and opens EditJoin. The joins are read before the new chip exists, so the prefix is chosen
     * only from joins already on screen.
     */
    void ManualAddJoins(){
        GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
        genesis.setContentView(R.layout.dialog_select_object);
        // Close Button
        ImageButton btnClose = genesis.findViewById(R.id.btnClose);
        // Custom Android Allert Dialog Title
        TextView title = genesis.findViewById(R.id.title);
        TextView message = genesis.findViewById(R.id.message);
        ListView lstResults = genesis.findViewById(R.id.lstResults);

        title.setText(Utils.fromHtml("System Tables"));
        message.setText(Utils.fromHtml("Please Select <b>Table</b>"));

        btnClose.setOnClickListener(vn -> {
            genesis.dismiss();
        });
        lstResults.setAdapter(new ArrayAdapter<>(
                curActivity,
                android.R.layout.simple_list_item_1,
                tables
        ));
        lstResults.setOnItemClickListener((parent, view, position, id) -> {
            String TABLE = tables.get(position);
            try{
                if(TABLE == null || TABLE.isEmpty()) {
                    dlg.StatusFullView(false,"");
                    dlg.ErrorDialog("This record is not valid.");
                    return;
                }

                JSONArray joins = getArrayFromLayout(containerJoins);

                JSONObject join_obj = new JSONObject();
                join_obj.put("type","LEFT");
                join_obj.put("table",TABLE);
                // The base table is always T0 in GetFields, so a new join takes the lowest "T"
                // number from 1 up that no join chip uses as its prefix.
                join_obj.put("table_prefix",nextJoinPrefix(joins));
                join_obj.put("on","");
                EditJoin(join_obj,containerJoins);
                genesis.dismiss();
            } catch (Exception e) {
                dlg.StatusFullView(false,"");
                dlg.ErrorDialog(e.getMessage());
            }

        });

        genesis.show();
    }
    /**
     * Picking a field adds it straight to the columns as a chip, with no editor. No duplicate
     * check is made, so the same field can appear more than once.
     */
    void ManualAddColumns(){
        GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
        genesis.setContentView(R.layout.dialog_select_object);
        // Close Button
        ImageButton btnClose = genesis.findViewById(R.id.btnClose);
        // Custom Android Allert Dialog Title
        TextView title = genesis.findViewById(R.id.title);
        TextView message = genesis.findViewById(R.id.message);
        ListView lstResults = genesis.findViewById(R.id.lstResults);

        title.setText(Utils.fromHtml("Available Fields"));
        message.setText(Utils.fromHtml("Please Select <b>Field</b>"));

        btnClose.setOnClickListener(vn -> {
            genesis.dismiss();
        });
        lstResults.setAdapter(new ArrayAdapter<>(
                curActivity,
                android.R.layout.simple_list_item_1,
                fields
        ));
        lstResults.setOnItemClickListener((parent, view, position, id) -> {
            String FIELD = fields.get(position);
            try{
                if(FIELD == null || FIELD.isEmpty()) {
                    dlg.StatusFullView(false,"");
                    dlg.ErrorDialog("This record is not valid.");
                    return;
                }
                AddField(containerColumns,FIELD);
                genesis.dismiss();
            } catch (Exception e) {
                dlg.StatusFullView(false,"");
                dlg.ErrorDialog(e.getMessage());
            }

        });

        genesis.show();

    }
    /**
     * Works like ManualAddColumns, but the chosen field goes into the group-by container.
     */
    void ManualAddGroup(){
        GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
        genesis.setContentView(R.layout.dialog_select_object);
        // Close Button
        ImageButton btnClose = genesis.findViewById(R.id.btnClose);
        // Custom Android Allert Dialog Title
        TextView title = genesis.findViewById(R.id.title);
        TextView message = genesis.findViewById(R.id.message);
        ListView lstResults = genesis.findViewById(R.id.lstResults);

        title.setText(Utils.fromHtml("Available Fields"));
        message.setText(Utils.fromHtml("Please Select <b>Field</b>"));

        btnClose.setOnClickListener(vn -> {
            genesis.dismiss();
        });
        lstResults.setAdapter(new ArrayAdapter<>(
                curActivity,
                android.R.layout.simple_list_item_1,
                fields
        ));
        lstResults.setOnItemClickListener((parent, view, position, id) -> {
            String FIELD = fields.get(position);
            try{
                if(FIELD == null || FIELD.isEmpty()) {
                    dlg.StatusFullView(false,"");
                    dlg.ErrorDialog("This record is not valid.");
                    return;
                }
                AddField(containerGroup,FIELD);
                genesis.dismiss();
            } catch (Exception e) {
                dlg.StatusFullView(false,"");
                dlg.ErrorDialog(e.getMessage());
            }

        });

        genesis.show();
    }
    /**
     * Finds the views, then attaches clear, pick, drag, drop and keyboard listeners, fills the
     * field list and loads the template. RefreshFields and the drop listeners need the spinners
     * and all containers already found. LoadReport must run last so that its spinner selections
     * reach the listeners set above.
     */
    void loadMain_Controls() {
        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(v -> SaveTemplate());

        spDatabase = findViewById(R.id.spDatabase);
        spBaseTable = findViewById(R.id.spBaseTable);
        txtCode = findViewById(R.id.txtCode);
        txtName = findViewById(R.id.txtName);
        txtDescription = findViewById(R.id.txtDescription);

        listFields = findViewById(R.id.listFields);
        listTables = findViewById(R.id.listTables);

        dropColumns = findViewById(R.id.dropColumns);
        containerColumns = findViewById(R.id.containerColumns);
        hdrColumns = findViewById(R.id.hdrColumns);

        dropFilters = findViewById(R.id.dropFilters);
        containerFilters = findViewById(R.id.containerFilters);
        hdrFilters = findViewById(R.id.hdrFilters);

        dropGroup= findViewById(R.id.dropGroup);
        containerGroup = findViewById(R.id.containerGroup);
        hdrGroupBy = findViewById(R.id.hdrGroupBy);
        btnClearGroups = findViewById(R.id.btnClearGroupBy);
        // Clearing asks for confirmation; Yes empties the whole group-by container. The order-by,
        // joins and columns clear buttons below follow the same pattern for their own containers.
        btnClearGroups.setOnClickListener(v -> {
            GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
            genesis.setContentView(R.layout.dialog_query);
            // Custom Android Allert Dialog Title
            TextView title = genesis.findViewById(R.id.title);
            TextView message = genesis.findViewById(R.id.message);
            // Close Button
            ImageButton btnClose = genesis.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(vn -> {
                genesis.dismiss();
            });
            // Yes/No Listeners
            Button btnYes = genesis.findViewById(R.id.btnYes);
            Button btnNo = genesis.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(vn -> {
                genesis.dismiss();
            });
            btnYes.setOnClickListener(vn -> {
                try{
                    containerGroup.removeAllViews();
                }catch (Exception e){
                    Log.e("REPORT",e.getMessage());
                }
                genesis.dismiss();
            });
            btnNo.setText(getString(R.string.no));
            btnYes.setText(getString(R.string.yes));
            title.setText(Utils.fromHtml("Clear Group By"));
            message.setText(Utils.fromHtml("Are you sure you want to clear all Group By?"));
            genesis.show();
        });

        hdrJoins = findViewById(R.id.hdrJoins);
        dropJoins = findViewById(R.id.dropJoins);
        containerJoins = findViewById(R.id.containerJoins);

        dropOrders = findViewById(R.id.dropOrder);
        containerOrders = findViewById(R.id.containerOrder);
        hdrOrderBy = findViewById(R.id.hdrOrderBy);
        btnClearOrders = findViewById(R.id.btnClearOrder);
        btnClearOrders.setOnClickListener(v -> {
            GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
            genesis.setContentView(R.layout.dialog_query);
            // Custom Android Allert Dialog Title
            TextView title = genesis.findViewById(R.id.title);
            TextView message = genesis.findViewById(R.id.message);
            // Close Button
            ImageButton btnClose = genesis.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(vn -> {
                genesis.dismiss();
            });
            // Yes/No Listeners
            Button btnYes = genesis.findViewById(R.id.btnYes);
            Button btnNo = genesis.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(vn -> {
                genesis.dismiss();
            });
            btnYes.setOnClickListener(vn -> {
                try{
                    containerOrders.removeAllViews();
                }catch (Exception e){
                    Log.e("REPORT",e.getMessage());
                }
                genesis.dismiss();
            });
            btnNo.setText(getString(R.string.no));
            btnYes.setText(getString(R.string.yes));
            title.setText(Utils.fromHtml("Clear Order By"));
            message.setText(Utils.fromHtml("Are you sure you want to clear all Order By?"));
            genesis.show();
        });

        btnClearJoins = findViewById(R.id.btnClearJoins);
        btnClearJoins.setOnClickListener(v -> {
            GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
            genesis.setContentView(R.layout.dialog_query);
            // Custom Android Allert Dialog Title
            TextView title = genesis.findViewById(R.id.title);
            TextView message = genesis.findViewById(R.id.message);
            // Close Button
            ImageButton btnClose = genesis.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(vn -> {
                genesis.dismiss();
            });
            // Yes/No Listeners
            Button btnYes = genesis.findViewById(R.id.btnYes);
            Button btnNo = genesis.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(vn -> {
                genesis.dismiss();
            });
            btnYes.setOnClickListener(vn -> {
                try{
                    containerJoins.removeAllViews();
                }catch (Exception e){
                    Toast.makeText(curActivity,"Error: "+e.getMessage(),Toast.LENGTH_LONG).show();
                }
                genesis.dismiss();
            });
            btnNo.setText(getString(R.string.no));
            btnYes.setText(getString(R.string.yes));
            title.setText(Utils.fromHtml("Clear Joins"));
            message.setText(Utils.fromHtml("Are you sure you want to clear all joins?"));
            genesis.show();
        });
        // The header, the drop area and the chip container all open the same picker, so a tap
        // anywhere in a section adds an item. Columns, group-by, order-by and filters are wired
        // the same way below.
        hdrJoins.setOnClickListener(v -> {
            ManualAddJoins();
        });
        dropJoins.setOnClickListener(v -> {
            ManualAddJoins();
        });
        containerJoins.setOnClickListener(v -> {
            ManualAddJoins();
        });


        btnClearColumns = findViewById(R.id.btnClearColumns);
        btnClearColumns.setOnClickListener(v -> {
            GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
            genesis.setContentView(R.layout.dialog_query);
            // Custom Android Allert Dialog Title
            TextView title = genesis.findViewById(R.id.title);
            TextView message = genesis.findViewById(R.id.message);
            // Close Button
            ImageButton btnClose = genesis.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(vn -> {
                genesis.dismiss();
            });
            // Yes/No Listeners
            Button btnYes = genesis.findViewById(R.id.btnYes);
            Button btnNo = genesis.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(vn -> {
                genesis.dismiss();
            });
            btnYes.setOnClickListener(vn -> {
                try{
                    containerColumns.removeAllViews();
                }catch (Exception e){
                    Log.e("REPORT",e.getMessage());
                }
                genesis.dismiss();
            });
            btnNo.setText(getString(R.string.no));
            btnYes.setText(getString(R.string.yes));
            title.setText(Utils.fromHtml("Clear Columns"));
            message.setText(Utils.fromHtml("Are you sure you want to clear all Columns?"));
            genesis.show();
        });
        dropColumns.setOnClickListener(v -> {
            ManualAddColumns();
        });
        containerColumns.setOnClickListener(v -> {
            ManualAddColumns();
        });
        hdrColumns.setOnClickListener(v -> {
            ManualAddColumns();
        });


        dropGroup.setOnClickListener(v -> {
            ManualAddGroup();
        });
        containerGroup.setOnClickListener(v -> {
            ManualAddGroup();
        });
        hdrGroupBy.setOnClickListener(v -> {
            ManualAddGroup();
        });


        dropOrders.setOnClickListener(v -> {
            ManualAddOrderBy();
        });
        containerOrders.setOnClickListener(v -> {
            ManualAddOrderBy();
        });
        hdrOrderBy.setOnClickListener(v -> {
            ManualAddOrderBy();
        });


        dropFilters.setOnClickListener(v -> {
            ManualAddFilters();
        });
        containerFilters.setOnClickListener(v -> {
            ManualAddFilters();
        });
        hdrFilters.setOnClickListener(v -> {
            ManualAddFilters();
        });

        // Choosing a database loads its fixed table list into listTables and spBaseTable, which
        // share one adapter. For an existing template it then selects BASE_TABLE; indexOf gives -1
        // when that table isn't in the list. Errors are swallowed, so on failure the previous
        // lists stay in place.
        spDatabase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // Fetch Tables
                    String table_type = parent.getItemAtPosition(position).toString();


                    tables = GetTables(table_type);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_list_item_1, tables);
                    // Display in ListView

                    listTables.setAdapter(adapter);
                    spBaseTable.setAdapter(adapter);

                    try{
                        if(TEMPLATE != null) spBaseTable.setSelection(tables.indexOf(TEMPLATE.BASE_TABLE));
                    }catch (Exception e){e.fillInStackTrace();}
                }catch (Exception e){e.fillInStackTrace();}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A long press starts a drag whose clip carries the table name as plain text, labelled
        // "table". The drop listeners read only the text, not the label, so whatever is dropped
        // becomes that section's item.
        listTables.setOnItemLongClickListener((parent, view, position, id) -> {
            ClipData.Item item = new ClipData.Item(tables.get(position));
            ClipData dragData = new ClipData(
                    "table",
                    new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                    item
            );

            view.startDragAndDrop(dragData, new View.DragShadowBuilder(view), null, 0);
            return true;
        });
        // Fields drag the same way, with the label "field". Dropping onto columns or group-by adds
        // the text directly; dropping onto filters, order-by or joins opens the matching editor.
        listFields.setOnItemLongClickListener((parent, view, position, id) -> {
            ClipData.Item item = new ClipData.Item(fields.get(position));
            ClipData dragData = new ClipData(
                    "field",
                    new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                    item
            );

            view.startDragAndDrop(dragData, new View.DragShadowBuilder(view), null, 0);
            return true;
        });

        // Builds the first field list from the spinners' current selection. Join chips are only
        // loaded afterwards by LoadReport, so at this point only T0 columns can be listed.
        RefreshFields();
        setDropListener(dropColumns,containerColumns);
        setDropListener(dropGroup,containerGroup);
        setDropListenerFilters(dropFilters);
        setDropListenerOrderBy(dropOrders);
        setDropListenerJoin(dropJoins);

        // Each base-table change rebuilds the field list, so the pickers and listFields show the
        // selected base table's columns plus those of the current join chips.
        spBaseTable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RefreshFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the app's keyboard on the field. The callback's slot 0 is compared with "0": on a
        // match, slot 2 becomes the field text; otherwise the message in slot 1 is shown as an
        // error. The name and description inputs and the dialog inputs follow the same pattern.
        txtCode.setOnClickListener(v -> {
            try{
                if(!txtCode.isEnabled()) return;
                Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> status) {
                        String ERR = Utils.Number_Map_String(status,0);
                        String MSG = Utils.Number_Map_String(status,1);
                        String TEXT = Utils.Number_Map_String(status,2);
                        if(ERR.equalsIgnoreCase("0")){
                            txtCode.setText(TEXT);
                        }else{
                            curActivity.dlg.ErrorDialog(MSG);
                        }
                    }

                    @Override
                    public void onActionError(Throwable t) {
                        curActivity.dlg.ErrorDialog(t.getMessage());
                    }
                });
            }catch (Exception e){
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
        });
        txtName.setOnClickListener(v -> {
            try{
                if(!txtName.isEnabled()) return;
                Utils.OpenFullKeyboard(curActivity, txtName, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> status) {
                        String ERR = Utils.Number_Map_String(status,0);
                        String MSG = Utils.Number_Map_String(status,1);
                        String TEXT = Utils.Number_Map_String(status,2);
                        if(ERR.equalsIgnoreCase("0")){
                            txtName.setText(TEXT);
                        }else{
                            curActivity.dlg.ErrorDialog(MSG);
                        }
                    }

                    @Override
                    public void onActionError(Throwable t) {
                        curActivity.dlg.ErrorDialog(t.getMessage());
                    }
                });
            }catch (Exception e){
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
        });
        txtDescription.setOnClickListener(v -> {
            try{
                if(!txtDescription.isEnabled()) return;
                Utils.OpenFullKeyboard(curActivity, txtDescription, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> status) {
                        String ERR = Utils.Number_Map_String(status,0);
                        String MSG = Utils.Number_Map_String(status,1);
                        String TEXT = Utils.Number_Map_String(status,2);
                        if(ERR.equalsIgnoreCase("0")){
                            txtDescription.setText(TEXT);
                        }else{
                            curActivity.dlg.ErrorDialog(MSG);
                        }
                    }

                    @Override
                    public void onActionError(Throwable t) {
                        curActivity.dlg.ErrorDialog(t.getMessage());
                    }
                });
            }catch (Exception e){
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
        });

        LoadReport();
    }
    /**
     * Copies the form and chip contents into TEMPLATE, writes it with updateReportTemplate,
     * records an app trigger and leaves the screen once the success dialog closes. Fixed values
     * mark it as a non-system mobile grid report. Values are assigned before each check, so a
     * failed check returns with TEMPLATE already partly updated.
     */
    void SaveTemplate(){
        if(TEMPLATE == null) TEMPLATE = new ReportTemplate();

        TEMPLATE.CO = GENESIS.CurrentProfile.CO;
        TEMPLATE.BRANCH = GENESIS.CurrentProfile.BRANCH;

        TEMPLATE.PLATFORM = "MOBILE";
        TEMPLATE.STYLE = "GRID";
        TEMPLATE.IsSystem = "N";

        TEMPLATE.PARAM1 = PARAM1;
        TEMPLATE.PARAM2 = PARAM2;
        TEMPLATE.PARAM3 = PARAM3;
        TEMPLATE.PARAM4 = PARAM4;
        TEMPLATE.PARAM5 = PARAM5;

        TEMPLATE.LABEL_PARAM1 = LABEL_PARAM1;
        TEMPLATE.LABEL_PARAM2 = LABEL_PARAM2;
        TEMPLATE.LABEL_PARAM3 = LABEL_PARAM3;
        TEMPLATE.LABEL_PARAM4 = LABEL_PARAM4;
        TEMPLATE.LABEL_PARAM5 = LABEL_PARAM5;

        // An empty code or name stops the save with an error dialog; the description may be empty.
        TEMPLATE.CODE = txtCode.getText().toString();
        if(TEMPLATE.CODE.isEmpty()) {
            dlg.ErrorDialog("Please enter a template code.");
            return;
        }
        TEMPLATE.NAME = txtName.getText().toString();
        if(TEMPLATE.NAME.isEmpty()) {
            dlg.ErrorDialog("Please enter a template name.");
            return;
        }

        TEMPLATE.DESCRIPTION = txtDescription.getText().toString();

        // getSelectedItem gives the spinner's text. These are the same strings that GetFields and
        // GetTables switch on and that LoadReport maps back to spinner positions.
        TEMPLATE.DATABASE = spDatabase.getSelectedItem().toString();
        if(TEMPLATE.DATABASE.isEmpty()) {
            dlg.ErrorDialog("Please select a database for the template.");
            return;
        }

        TEMPLATE.BASE_TABLE = spBaseTable.getSelectedItem().toString();
        if(TEMPLATE.BASE_TABLE.isEmpty()) {
            dlg.ErrorDialog("Please select a base table for the template.");
            return;
        }

        // Columns, grouping and ordering are saved as chip texts joined by commas in screen order;
        // for example, order chips "T0.CODE ASC" and "T1.NAME DESC" give "T0.CODE ASC,T1.NAME
        // DESC". Filters and joins are saved as JSON array text. LoadReport splits and parses
        // these same formats.
        TEMPLATE.COLUMNS = getFieldsFromLayout(containerColumns);
        TEMPLATE.GROUP_BY = getFieldsFromLayout(containerGroup);
        TEMPLATE.ORDER_BY = getFieldsFromLayout(containerOrders);
        TEMPLATE.FILTERS = getArrayFromLayout(containerFilters).toString();
        TEMPLATE.JOINS = getArrayFromLayout(containerJoins).toString();

        // Only a true result counts as saved. The trigger is created after the update succeeds,
        // and the screen closes through Out() when the success dialog closes; a false result keeps
        // the screen open with an error.
        if(myDB.updateReportTemplate(TEMPLATE)){
            myDB.createAppTrigger(
                    TEMPLATE.CO,
                    TEMPLATE.BRANCH,
                    "REPORT",
                    "UPDATE",
                    "",
                    TEMPLATE.CODE,
                    "",
                    "",
                    "",
                    TEMPLATE.CODE,
                    ""
            );

            dlg.SuccessDialog("Template saved.", new DialogUtils.DialogListenerCallback() {
                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onClose() {
                    Out();
                }
            });
        }else{
            dlg.ErrorDialog("Couldn't save the template. Please try again.");
        }

    }
    /**
     * Lists every column a report can use. It runs SELECT * on the base table and on each join
     * chip's table in the database chosen in spDatabase, and reads the cursor's column names. Base
     * columns get the prefix T0 and join columns the join's prefix, so base STKMaster plus a T1
     * join on STKPrice list T0 names, then T1 names. An unknown database gives an empty list.
     */
    List<String> GetFields(){
        List<String> fields = new ArrayList<>();
        try {
            String db = spDatabase.getSelectedItem().toString();

            switch (db){
                case "ACCOUNT":
                    // Only column names are read, and the cursor is closed right after. If the
                    // base query fails, the outer catch returns whatever was collected so far,
                    // here an empty list.
                    String ACCOUNT_SQL = "SELECT * FROM "+spBaseTable.getSelectedItem().toString();
                    Cursor acc_cursor = ACCDB.RunReport(ACCOUNT_SQL);
                    String[] acc_columns = acc_cursor.getColumnNames();
                    for (String column : acc_columns) {
                        fields.add(("T0."+column));
                    }
                    acc_cursor.close();

                    // Join chips are read in screen order. The whole loop sits in one try, so a
                    // join whose table query fails, or whose object lacks the table or
                    // table_prefix key (getString throws), stops the remaining joins from being
                    // listed.
                    JSONArray ACC_joins = getArrayFromLayout(containerJoins);

                    try {
                        // Iterate through each JSON object in the array
                        for (int i = 0; i < ACC_joins.length(); i++) {
                            JSONObject JOIN = ACC_joins.getJSONObject(i);
                            if (JOIN != null) {
                                String table_name = JOIN.getString("table");
                                String table_prefix = JOIN.getString("table_prefix");
                                // An empty prefix falls back to T plus the join's 1-based
                                // position, so an unnamed second join becomes T2. nextJoinPrefix
                                // applies the same fallback when it counts the prefixes in use, so
                                // the two agree.
                                if(table_prefix.isEmpty()) table_prefix = "T"+(i+1);
                                String ACCOUNT_SQL_J = "SELECT * FROM "+table_name;
                                Cursor acc_cursor_j = ACCDB.RunReport(ACCOUNT_SQL_J);
                                String[] acc_columns_j = acc_cursor_j.getColumnNames();
                                for (String column : acc_columns_j) {
                                    fields.add((table_prefix+"."+column));
                                }
                                acc_cursor_j.close();
                            }
                        }
                    }catch (Exception e){
                        Log.e("SQL_REPORT_JOINS",e.getMessage());
                        e.fillInStackTrace();
                    }
                    break;
                // Same steps as the ACCOUNT case, run against STKDB.
                case "STOCK":
                    String STOCK_SQL = "SELECT * FROM "+spBaseTable.getSelectedItem().toString();
                    Cursor stk_cursor = STKDB.RunReport(STOCK_SQL);
                    String[] stk_columns = stk_cursor.getColumnNames();
                    for (String column : stk_columns) {
                        fields.add(("T0."+column));
                    }
                    stk_cursor.close();

                    JSONArray STK_joins = getArrayFromLayout(containerJoins);

                    try {
                        for (int i = 0; i < STK_joins.length(); i++) {
                            JSONObject JOIN = STK_joins.getJSONObject(i);
                            if (JOIN != null) {
                                String table_name = JOIN.getString("table");
                                String table_prefix = JOIN.getString("table_prefix");
                                if(table_prefix.isEmpty()) table_prefix = "T"+(i+1);
                                String STOCK_SQL_J = "SELECT * FROM "+table_name;
                                Cursor stk_cursor_j = STKDB.RunReport(STOCK_SQL_J);
                                String[] stk_columns_j = stk_cursor_j.getColumnNames();
                                for (String column : stk_columns_j) {
                                    fields.add((table_prefix+"."+column));
                                }
                                stk_cursor_j.close();
                            }
                        }
                    }catch (Exception e){
                        Log.e("SQL_REPORT_JOINS",e.getMessage());
                        e.fillInStackTrace();
                    }
                    break;
                // Same steps as the ACCOUNT case, run against DOCDB.
                case "DOCUMENT":
                    String DOCUMENT_SQL = "SELECT * FROM "+spBaseTable.getSelectedItem().toString();
                    Cursor doc_cursor = DOCDB.RunReport(DOCUMENT_SQL);
                    String[] doc_columns = doc_cursor.getColumnNames();
                    for (String column : doc_columns) {
                        fields.add(("T0."+column));
                    }
                    doc_cursor.close();

                    JSONArray DOC_joins = getArrayFromLayout(containerJoins);

                    try {
                        for (int i = 0; i < DOC_joins.length(); i++) {
                            JSONObject JOIN = DOC_joins.getJSONObject(i);
                            if (JOIN != null) {
                                String table_name = JOIN.getString("table");
                                String table_prefix = JOIN.getString("table_prefix");
                                if(table_prefix.isEmpty()) table_prefix = "T"+(i+1);
                                String DOCUMENT_SQL_J = "SELECT * FROM "+table_name;
                                Cursor doc_cursor_j = DOCDB.RunReport(DOCUMENT_SQL_J);
                                String[] doc_columns_j = doc_cursor_j.getColumnNames();
                                for (String column : doc_columns_j) {
                                    fields.add((table_prefix+"."+column));
                                }
                                doc_cursor_j.close();
                            }
                        }
                    }catch (Exception e){
                        Log.e("SQL_REPORT_JOINS",e.getMessage());
                        e.fillInStackTrace();
                    }
                    break;
                // Same steps as the ACCOUNT case, run against myDB.
                case "CORE":
                    String CORE_SQL = "SELECT * FROM "+spBaseTable.getSelectedItem().toString();
                    Cursor core_cursor = myDB.RunReport(CORE_SQL);
                    String[] core_columns = core_cursor.getColumnNames();
                    for (String column : core_columns) {
                        fields.add(("T0."+column));
                    }
                    core_cursor.close();

                    JSONArray CORE_joins = getArrayFromLayout(containerJoins);

                    try {
                        for (int i = 0; i < CORE_joins.length(); i++) {
                            JSONObject JOIN = CORE_joins.getJSONObject(i);
                            if (JOIN != null) {
                                String table_name = JOIN.getString("table");
                                String table_prefix = JOIN.getString("table_prefix");
                                if(table_prefix.isEmpty()) table_prefix = "T"+(i+1);

                                String CORE_SQL_J = "SELECT * FROM "+table_name;
                                Cursor core_cursor_j = myDB.RunReport(CORE_SQL_J);
                                String[] core_columns_j = core_cursor_j.getColumnNames();
                                for (String column : core_columns_j) {
                                    fields.add(( table_prefix+"."+column));
                                }
                                core_cursor_j.close();
                            }
                        }
                    }catch (Exception e){
                        Log.e("SQL_REPORT_JOINS",e.getMessage());
                        e.fillInStackTrace();
                    }
                    break;
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }

        return fields;
    }
    /**
     * Recomputes fields and gives listFields a new adapter. It is called after a base-table
     * change, after a join or order-by is confirmed, and once during setup. Picker dialogs already
     * open keep the adapter they were built with.
     */
    void RefreshFields(){
        fields = GetFields();
        // Create an ArrayAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                fields
        );

        // Set the adapter to the ListView
        listFields.setAdapter(adapter);
    }
    /**
     * Returns the fixed table list for a database name; no database query is made. Arrays.asList
     * lists are fixed-size, and callers only read them. An unknown name returns the empty
     * ArrayList created above.
     */
    List<String> GetTables(String type){
        List<String> tables = new ArrayList<>();

        try {
            switch(type){
                case "ACCOUNT":
                    tables = Arrays.asList(
                            "DEBMaster",
                            "DEBMstAltReps",
                            "DEBPreAuth",
                            "DEBContacts",
                            "DEBTxan",
                            "DEBBalance",
                            "VIPMember",
                            "VIPTxan",
                            "VIPCategory",
                            "POSVIPProgress",
                            "POSVIPProgressSub",
                            "CRDMaster",
                            "CRDContacts",
                            "CRDTxan",
                            "CRDBalance"
                    );
                    break;
                case "CORE":
                    tables = Arrays.asList(
                            "SysUser",
                            "SysCardDevices",
                            "SysTender",
                            "POSTillMaster",
                            "POSTillHistory",
                            "POSTillPickups"
                    );
                    break;
                case "DOCUMENT":
                    tables = Arrays.asList(
                            "DOCHeader",
                            "DOCDeliveryTasks",
                            "DOCDetails",
                            "DOCPayments",
                            "DOCImports",
                            "DOCSizes",
                            "DOCSerials",
                            "ParkDOCHeader",
                            "ParkDOCDetails",
                            "ParkDOCImports",
                            "ParkDOCSizes",
                            "ParkDOCSerials",
                            "ORDHeader",
                            "ORDDetails",
                            "ORDImports",
                            "ORDSizes",
                            "ORDSerials",
                            "POSVoucher",
                            "STKGRVHEAD",
                            "STKGRVDETL",
                            "STKGRVDDISC",
                            "STKGRVDAvgCosts",
                            "STKGRVDPrice",
                            "STKGRVHCHG",
                            "STKGRVHSUPP",
                            "STKGRVHINV",
                            "STKGLOG",
                            "POSPayouts",
                            "PURORDHDR",
                            "PURORDDET",
                            "STKDocHdr",
                            "STKDocDet",
                            "STKSTakeHead",
                            "STKSTakeCounts",
                            "STKSTakeSummary",
                            "STKPAGES",
                            "POSVIPDocs",
                            "POSTillPickUps",
                            "ORDPickSlipHdr",
                            "ORDPickSlipDet",
                            "ORDPickSlipSerials",
                            "ORDPickSlipKitItems"
                    );
                    break;
                case "STOCK":
                    tables = Arrays.asList(
                            "STKMaster",
                            "STKPrice",
                            "STKMstSizes",
                            "STKBalance",
                            "STKTxan",
                            "STKKitMaster",
                            "STKKitSales",
                            "STKCategory0",
                            "STKCategory1",
                            "STKCategory2",
                            "STKBrands",
                            "STKDEPT",
                            "STKSUBDEPT",
                            "STKAltBarcodes",
                            "STKAltStockCodes",
                            "STKAltSuppliers",
                            "STKQuickScanSubMenu",
                            "STKQuickScan",
                            "STKVARIANT",
                            "STKAdjReasons",
                            "SysCPRHdr",
                            "POSVIPRewardHdr",
                            "SysComboHdr",
                            "SysVariantHdr",
                            "SysVariantDet",
                            "SysContactDet",
                            "SysComboPrices",
                            "POSVIPRewardDet"
                    );
                    break;
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }

        return tables;
    }
    /**
     * Returning true for every drag event, including ACTION_DRAG_STARTED, tells Android this view
     * accepts the drag; otherwise ACTION_DROP would not be delivered to it. On a drop, the text
     * becomes the table of a new LEFT join and EditJoin opens. The chip is only added when that
     * editor is confirmed.
     */
    private void setDropListenerJoin(View dropTarget) {
        dropTarget.setOnDragListener((v, event) -> {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    try {
                        String data = event.getClipData().getItemAt(0).getText().toString();
                        JSONArray joins = getArrayFromLayout(containerJoins);

                        JSONObject join_obj = new JSONObject();
                        join_obj.put("type","LEFT");
                        join_obj.put("table",data);
                        join_obj.put("table_prefix",nextJoinPrefix(joins));
                        join_obj.put("on","");
                        EditJoin(join_obj,containerJoins);
                    }catch (Exception e){
                        e.fillInStackTrace();
                    }
                    break;
            }
            return true;
        });
    }
    /**
     * A dropped field opens EditFilter with type "=" and an empty value, just as ManualAddFilters
     * does.
     */
    private void setDropListenerFilters(View dropTarget) {
        dropTarget.setOnDragListener((v, event) -> {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    try {
                        String data = event.getClipData().getItemAt(0).getText().toString();
                        JSONObject join_obj = new JSONObject();
                        join_obj.put("type","=");
                        join_obj.put("field",data);
                        join_obj.put("value","");
                        EditFilter(join_obj,containerFilters);
                    }catch (Exception e){
                        e.fillInStackTrace();
                    }
                    break;
            }
            return true;
        });
    }
    /**
     * A dropped field opens EditOrderBy. The drag text is a bare field name, so the dialog starts
     * on ASC.
     */
    private void setDropListenerOrderBy(View dropTarget) {
        dropTarget.setOnDragListener((v, event) -> {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    try {
                        String data = event.getClipData().getItemAt(0).getText().toString();
                        EditOrderBy(data,containerOrders);
                    }catch (Exception e){
                        e.fillInStackTrace();
                    }
                    break;
            }
            return true;
        });
    }
    /**
     * Used for both columns and group-by: the dropped text is added directly as a chip in the
     * container passed in, whatever the parameter's name suggests.
     */
    private void setDropListener(View dropTarget, FlexboxLayout containerGroup) {
        dropTarget.setOnDragListener((v, event) -> {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    String data = event.getClipData().getItemAt(0).getText().toString();
                    AddField(containerGroup,data);
                    break;
            }
            return true;
        });
    }
    List<Integer> GetParameters(String VALUE){
        // Define a regular expression pattern to capture the number after '@'
        Pattern pattern = Pattern.compile("@(\\d+)");
        Matcher matcher = pattern.matcher(VALUE);

        // List to store the captured numbers
        List<Integer> numbers = new ArrayList<>();

        // Use group(1) to capture the number after '@'
        while (matcher.find()) {
            numbers.add(Integer.parseInt(matcher.group(1))); // Add captured number to the list
        }

        return numbers;
    }
    /**
     * Opens the filter editor for a new filter. With no chip to replace, the confirmed chip is
     * appended.
     */
    void EditFilter(JSONObject join_obj,FlexboxLayout containerJoins) {
        EditFilter(join_obj,containerJoins,null);
    }
    private void EditFilter(JSONObject join_obj,FlexboxLayout containerJoins,View oldView) {
        try {
            GenesisDialog genesis = new GenesisDialog(curActivity, Gravity.CENTER);
            genesis.setContentView(R.layout.dlg_edit_filter_value);
            // Custom Android Allert Dialog Title
            TextView title = genesis.findViewById(R.id.title);
            TextView message = genesis.findViewById(R.id.message);
            // Close Button
            ImageButton btnClose = genesis.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> genesis.dismiss());
            TextInputEditText txtValue = genesis.findViewById(R.id.txtValue);

            TextInputLayout vwParam1 = genesis.findViewById(R.id.vwParam1);
            TextInputEditText txtParam1 = genesis.findViewById(R.id.txtParam1);

            TextInputLayout vwParam2 = genesis.findViewById(R.id.vwParam2);
            TextInputEditText txtParam2 = genesis.findViewById(R.id.txtParam2);

            TextInputLayout vwParam3 = genesis.findViewById(R.id.vwParam3);
            TextInputEditText txtParam3 = genesis.findViewById(R.id.txtParam3);

            TextInputLayout vwParam4 = genesis.findViewById(R.id.vwParam4);
            TextInputEditText txtParam4 = genesis.findViewById(R.id.txtParam4);

            TextInputLayout vwParam5 = genesis.findViewById(R.id.vwParam5);
            TextInputEditText txtParam5 = genesis.findViewById(R.id.txtParam5);

            Spinner spType = genesis.findViewById(R.id.spType);

            Button button = genesis.findViewById(R.id.button);
            // Entering a value re-checks which placeholders it contains and applies the same show
            // and disable rules as when the dialog opens. Inputs already shown by earlier text are
            // not hidden again.
            txtValue.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtValue, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String ERR = Utils.Number_Map_String(status, 0);
                            String MSG = Utils.Number_Map_String(status, 1);
                            String TEXT = Utils.Number_Map_String(status, 2);
                            if (ERR.equalsIgnoreCase("0")) {
                                txtValue.setText(TEXT);
                                // Evaluate parameters
                                List<Integer> PARAMS = GetParameters(TEXT);
                                // Show the parameter fields in use
                                txtParam1.setEnabled(true);
                                txtParam2.setEnabled(true);
                                txtParam3.setEnabled(true);
                                txtParam4.setEnabled(true);
                                txtParam5.setEnabled(true);
                                for (int PARAM:PARAMS) {
                                    switch (PARAM){
                                        case 1:vwParam1.setVisibility(View.VISIBLE); if(PARAM1 != null && !PARAM1.isEmpty() && !PARAM1.equalsIgnoreCase(ObjectJsonUtils.JSON_String(join_obj,"field"))) txtParam1.setEnabled(false); break;
                                        case 2:vwParam2.setVisibility(View.VISIBLE); if(PARAM2 != null && !PARAM2.isEmpty() && !PARAM2.equalsIgnoreCase(ObjectJsonUtils.JSON_String(join_obj,"field"))) txtParam2.setEnabled(false); break;
                                        case 3:vwParam3.setVisibility(View.VISIBLE); if(PARAM3 != null && !PARAM3.isEmpty() && !PARAM3.equalsIgnoreCase(ObjectJsonUtils.JSON_String(join_obj,"field"))) txtParam3.setEnabled(false); break;
                                        case 4:vwParam4.setVisibility(View.VISIBLE); if(PARAM4 != null && !PARAM4.isEmpty() && !PARAM4.equalsIgnoreCase(ObjectJsonUtils.JSON_String(join_obj,"field"))) txtParam4.setEnabled(false); break;
                                        case 5:vwParam5.setVisibility(View.VISIBLE); if(PARAM5 != null && !PARAM5.isEmpty() && !PARAM5.equalsIgnoreCase(ObjectJsonUtils.JSON_String(join_obj,"field"))) txtParam5.setEnabled(false); break;
                                    }
                                }
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {
                            curActivity.dlg.ErrorDialog(t.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            // The value is set after the click listener is attached. setText doesn't fire a click,
            // so the keyboard opens only when the user taps.
            txtValue.setText(ObjectJsonUtils.JSON_String(join_obj,"value"));

            // A disabled parameter input ignores taps. A slot owned by another field therefore
            // keeps its label here, even though it is shown.
            txtParam1.setOnClickListener(v -> {
                try{
                    if(!txtParam1.isEnabled()) return;
                    Utils.OpenFullKeyboard(curActivity, txtParam1, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String ERR = Utils.Number_Map_String(status,0);
                            String MSG = Utils.Number_Map_String(status,1);
                            String TEXT = Utils.Number_Map_String(status,2);
                            if(ERR.equalsIgnoreCase("0")){
                                txtParam1.setText(TEXT);
                            }else{
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {
                            curActivity.dlg.ErrorDialog(t.getMessage());
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            txtParam2.setOnClickListener(v -> {
                try{
                    if(!txtParam2.isEnabled()) return;
                    Utils.OpenFullKeyboard(curActivity, txtParam2, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String ERR = Utils.Number_Map_String(status,0);
                            String MSG = Utils.Number_Map_String(status,1);
                            String TEXT = Utils.Number_Map_String(status,2);
                            if(ERR.equalsIgnoreCase("0")){
                                txtParam2.setText(TEXT);
                            }else{
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {
                            curActivity.dlg.ErrorDialog(t.getMessage());
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            txtParam3.setOnClickListener(v -> {
                try{
                    if(!txtParam3.isEnabled()) return;
                    Utils.OpenFullKeyboard(curActivity, txtParam3, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String ERR = Utils.Number_Map_String(status,0);
                            String MSG = Utils.Number_Map_String(status,1);
                            String TEXT = Utils.Number_Map_String(status,2);
                            if(ERR.equalsIgnoreCase("0")){
                                txtParam3.setText(TEXT);
                            }else{
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {
                            curActivity.dlg.ErrorDialog(t.getMessage());
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            txtParam4.setOnClickListener(v -> {
                try{
                    if(!txtParam4.isEnabled()) return;
                    Utils.OpenFullKeyboard(curActivity, txtParam4, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String ERR = Utils.Number_Map_String(status,0);
                            String MSG = Utils.Number_Map_String(status,1);
                            String TEXT = Utils.Number_Map_String(status,2);
                            if(ERR.equalsIgnoreCase("0")){
                                txtParam4.setText(TEXT);
                            }else{
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {
                            curActivity.dlg.ErrorDialog(t.getMessage());
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            txtParam5.setOnClickListener(v -> {
                try{
                    if(!txtParam5.isEnabled()) return;
                    Utils.OpenFullKeyboard(curActivity, txtParam5, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String ERR = Utils.Number_Map_String(status,0);
                            String MSG = Utils.Number_Map_String(status,1);
                            String TEXT = Utils.Number_Map_String(status,2);
                            if(ERR.equalsIgnoreCase("0")){
                                txtParam5.setText(TEXT);
                            }else{
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {
                            curActivity.dlg.ErrorDialog(t.getMessage());
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });

            // Each input starts with the slot's current label. There is one label per slot across
            // all filters, so a label confirmed here is the one saved for that @n.
            txtParam1.setText(LABEL_PARAM1);
            txtParam2.setText(LABEL_PARAM2);
            txtParam3.setText(LABEL_PARAM3);
            txtParam4.setText(LABEL_PARAM4);
            txtParam5.setText(LABEL_PARAM5);

            //Evaluate parameters
            List<Integer> PARAMS= GetParameters(ObjectJsonUtils.JSON_String(join_obj,"value"));
            // Show the parameter fields in use
            txtParam1.setEnabled(true);
            txtParam2.setEnabled(true);
            txtParam3.setEnabled(true);
            txtParam4.setEnabled(true);
            txtParam5.setEnabled(true);
            // Slots referenced in the stored value are shown. An input is disabled when its slot
            // already belongs to a different field, compared ignoring case. With PARAM1 "T0.DATE"
            // and this filter on "T0.CODE" with value "@1", vwParam1 shows but txtParam1 is
            // disabled; on "t0.date" it stays editable.
            for (int PARAM:PARAMS) {
                switch (PARAM){
                    case 1:
                        vwParam1.setVisibility(View.VISIBLE);
                        if(PARAM1 != null && !PARAM1.isEmpty() && !PARAM1.equalsIgnoreCase(ObjectJsonUtils.JSON_String(join_obj,"field"))) txtParam1.setEnabled(false);
                        break;
                    case 2:
                        vwParam2.setVisibility(View.VISIBLE);
                        if(PARAM2 != null && !PARAM2.isEmpty() && !PARAM2.equalsIgnoreCase(ObjectJsonUtils.JSON_String(join_obj,"field"))) txtParam2.setEnabled(false);
                        break;
                    case 3:
                        vwParam3.setVisibility(View.VISIBLE);
                        if(PARAM3 != null && !PARAM3.isEmpty() && !PARAM3.equalsIgnoreCase(ObjectJsonUtils.JSON_String(join_obj,"field"))) txtParam3.setEnabled(false);
                        break;
                    case 4:
                        vwParam4.setVisibility(View.VISIBLE);
                        if(PARAM4 != null && !PARAM4.isEmpty() && !PARAM4.equalsIgnoreCase(ObjectJsonUtils.JSON_String(join_obj,"field"))) txtParam4.setEnabled(false);
                        break;
                    case 5:
                        vwParam5.setVisibility(View.VISIBLE);
                        if(PARAM5 != null && !PARAM5.isEmpty() && !PARAM5.equalsIgnoreCase(ObjectJsonUtils.JSON_String(join_obj,"field"))) txtParam5.setEnabled(false);
                        break;
                }
            }
            // The plain operator and its HTML-escaped form select the same entry, e.g. "<=" and
            // "&lt;=" both pick position 2. These positions assume spType lists =, <, <=, >, >=,
            // IN, LIKE, START_WITH, END_WITH in that order. An unknown type leaves the spinner at
            // its layout default.
            switch (ObjectJsonUtils.JSON_String(join_obj,"type")){
                case "=":spType.setSelection(0);break;
                case "<":
                case "&lt;":spType.setSelection(1);break;
                case "<=":
                case "&lt;=":spType.setSelection(2);break;
                case ">":
                case "&gt;":spType.setSelection(3);break;
                case ">=":
                case "&gt;=":spType.setSelection(4);break;
                case "IN":spType.setSelection(5);break;
                case "LIKE":spType.setSelection(6);break;
                case "START_WITH":spType.setSelection(7);break;
                case "END_WITH":spType.setSelection(8);break;
            }

            // Confirming builds the saved filter from the spinner text as type ("=" if empty), the
            // original field, and the typed value.
            button.setOnClickListener(v -> {
                try {
                    String type = spType.getSelectedItem().toString();
                    if(type.isEmpty()) type = "=";

                    JSONObject join_obj_a = new JSONObject();
                    join_obj_a.put("type",type);
                    join_obj_a.put("field",ObjectJsonUtils.JSON_String(join_obj,"field"));
                    join_obj_a.put("value",txtValue.getText().toString());

                    // Each placeholder in the typed value claims its slot for this filter's field
                    // and takes that input's text as its label. A value "@1 AND @2" on T0.DATE
                    // sets PARAM1 and PARAM2 to T0.DATE. Placeholders outside 1 to 5 change
                    // nothing.
                    for (int PARAM:GetParameters(txtValue.getText().toString())) {
                        switch (PARAM){
                            case 1:PARAM1=ObjectJsonUtils.JSON_String(join_obj,"field");LABEL_PARAM1 = txtParam1.getText().toString(); break;
                            case 2:PARAM2=ObjectJsonUtils.JSON_String(join_obj,"field");LABEL_PARAM2 = txtParam2.getText().toString(); break;
                            case 3:PARAM3=ObjectJsonUtils.JSON_String(join_obj,"field");LABEL_PARAM3 = txtParam3.getText().toString(); break;
                            case 4:PARAM4=ObjectJsonUtils.JSON_String(join_obj,"field");LABEL_PARAM4 = txtParam4.getText().toString(); break;
                            case 5:PARAM5=ObjectJsonUtils.JSON_String(join_obj,"field");LABEL_PARAM5 = txtParam5.getText().toString(); break;
                        }
                    }

                    // The chip is built in the layout that was passed in, which for filters is
                    // containerFilters. Its text is the new object's JSON, which
                    // getArrayFromLayout parses back.
                    View filterView = LayoutInflater.from(this).inflate(R.layout.report_field, containerJoins, false);
                    TextView txtField = filterView.findViewById(R.id.txtField);
                    TextView btnDelete = filterView.findViewById(R.id.btnDelete);

                    txtField.setText(join_obj_a.toString());

                    btnDelete.setOnClickListener(vn -> {
                        GenesisDialog genesis2 = new GenesisDialog(curActivity, Gravity.CENTER);
                        genesis2.setContentView(R.layout.dialog_query);
                        // Custom Android Allert Dialog Title
                        TextView title2 = genesis2.findViewById(R.id.title);
                        TextView message2 = genesis2.findViewById(R.id.message);
                        // Close Button
                        ImageButton btnClose2 = genesis2.findViewById(R.id.btnClose);
                        btnClose2.setOnClickListener(vn2 -> {
                            genesis2.dismiss();
                        });
                        // Yes/No Listeners
                        Button btnYes2 = genesis2.findViewById(R.id.btnYes);
                        Button btnNo2 = genesis2.findViewById(R.id.btnNo);
                        btnNo2.setOnClickListener(vn2 -> {
                            genesis2.dismiss();
                        });
                        btnYes2.setOnClickListener(vn2 -> {
                            try {
                                containerJoins.removeView(filterView);
                            } catch (Exception e) {
                            }
                            genesis2.dismiss();
                        });
                        btnNo2.setText(getString(R.string.no));
                        btnYes2.setText(getString(R.string.yes));
                        title2.setText(Utils.fromHtml("Delete Filter"));
                        message2.setText(Utils.fromHtml("Are you sure you want to delete Filter?"));
                        genesis2.show();
                    });
                    // Tapping this chip reopens the editor with the values just confirmed.
                    // Confirming again replaces this chip with one built from the dialog.
                    txtField.setOnClickListener(vn -> EditFilter(join_obj_a, containerJoins, filterView));
                    addOrReplaceChip(containerJoins, filterView, oldView); // Add the view to the FlexboxLayout
                }catch (Exception e){Toast.makeText(curActivity,"Error: "+e.getMessage(),Toast.LENGTH_LONG).show();}
                // The dialog closes even when building the chip failed, after the error toast; in
                // that case the old chip stays as it was.
                genesis.dismiss();
            });

            title.setText(Utils.fromHtml("Edit Filter"));
            message.setText(Utils.fromHtml("Field: <b>" + ObjectJsonUtils.JSON_String(join_obj, "field") + "</b>"));
            message.setVisibility(View.VISIBLE);
            genesis.show(); // Show the dialog
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
    /**
     * Opens the join editor for a new join. With no chip to replace, the confirmed chip is
     * appended.
     */
    void EditJoin(JSONObject join_obj,FlexboxLayout containerJoins) {
        EditJoin(join_obj,containerJoins,null);
    }
    /**
     * Dialog for a join's type, prefix and ON clause; the table comes fixed from the given object.
     * Confirming builds a new object and chip, puts it in oldView's place or appends it, then
     * refreshes the fields so the join's columns become pickable under its prefix.
     */
    private void EditJoin(JSONObject join_obj,FlexboxLayout containerJoins,View oldView) {
        try {
            GenesisDialog genesis = new GenesisDialog(curActivity, Gravity.CENTER);
            genesis.setContentView(R.layout.dlg_edit_joins);
            // Custom Android Allert Dialog Title
            TextView title = genesis.findViewById(R.id.title);
            TextView message = genesis.findViewById(R.id.message);
            // Close Button
            ImageButton btnClose = genesis.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> genesis.dismiss());
            TextInputEditText txtOn = genesis.findViewById(R.id.txtOn);
            TextInputEditText txtPrefix = genesis.findViewById(R.id.txtPrefix);
            Spinner spType = genesis.findViewById(R.id.spType);
            Button button = genesis.findViewById(R.id.button);
            txtOn.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtOn, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String ERR = Utils.Number_Map_String(status, 0);
                            String MSG = Utils.Number_Map_String(status, 1);
                            String TEXT = Utils.Number_Map_String(status, 2);
                            if (ERR.equalsIgnoreCase("0")) {
                                txtOn.setText(TEXT);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {
                            curActivity.dlg.ErrorDialog(t.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            txtOn.setText(ObjectJsonUtils.JSON_String(join_obj,"on"));
            txtPrefix.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtPrefix, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String ERR = Utils.Number_Map_String(status, 0);
                            String MSG = Utils.Number_Map_String(status, 1);
                            String TEXT = Utils.Number_Map_String(status, 2);
                            if (ERR.equalsIgnoreCase("0")) {
                                txtPrefix.setText(TEXT);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {
                            curActivity.dlg.ErrorDialog(t.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });
            txtPrefix.setText(ObjectJsonUtils.JSON_String(join_obj,"table_prefix"));

            // Positions assume spType lists LEFT, RIGHT, INNER and FULL in that order; any other
            // type keeps the layout's default selection.
            switch (ObjectJsonUtils.JSON_String(join_obj,"type")){
                case "LEFT":spType.setSelection(0);break;
                case "RIGHT":spType.setSelection(1);break;
                case "INNER":spType.setSelection(2);break;
                case "FULL":spType.setSelection(3);break;
            }

            // The prefix is saved as typed, even when empty; GetFields and nextJoinPrefix then
            // fall back to T plus the join's position. Chips elsewhere that already name columns
            // with the old prefix keep their text.
            button.setOnClickListener(v -> {

                try {
                    JSONObject join_obj_a = new JSONObject();
                    join_obj_a.put("type",spType.getSelectedItem().toString());
                    join_obj_a.put("table",ObjectJsonUtils.JSON_String(join_obj,"table"));
                    join_obj_a.put("table_prefix",txtPrefix.getText().toString());
                    join_obj_a.put("on",txtOn.getText().toString());

                    View filterView = LayoutInflater.from(this).inflate(R.layout.report_field, containerJoins, false);
                    TextView txtField = filterView.findViewById(R.id.txtField);
                    TextView btnDelete = filterView.findViewById(R.id.btnDelete);

                    txtField.setText(join_obj_a.toString());

                    btnDelete.setOnClickListener(vn -> {
                        GenesisDialog genesis2 = new GenesisDialog(curActivity, Gravity.CENTER);
                        genesis2.setContentView(R.layout.dialog_query);
                        // Custom Android Allert Dialog Title
                        TextView title2 = genesis2.findViewById(R.id.title);
                        TextView message2 = genesis2.findViewById(R.id.message);
                        // Close Button
                        ImageButton btnClose2 = genesis2.findViewById(R.id.btnClose);
                        btnClose2.setOnClickListener(vn2 -> {
                            genesis2.dismiss();
                        });
                        // Yes/No Listeners
                        Button btnYes = genesis2.findViewById(R.id.btnYes);
                        Button btnNo = genesis2.findViewById(R.id.btnNo);
                        btnNo.setOnClickListener(v2 -> {
                            genesis2.dismiss();
                        });
                        btnYes.setOnClickListener(vn2 -> {
                            try {
                                containerJoins.removeView(filterView);
                            } catch (Exception e) {
                            }
                            genesis2.dismiss();
                        });
                        btnNo.setText(getString(R.string.no));
                        btnYes.setText(getString(R.string.yes));
                        title2.setText(Utils.fromHtml("Delete Join"));
                        message2.setText(Utils.fromHtml("Are you sure you want to delete join?"));
                        genesis2.show();
                    });
                    txtField.setOnClickListener(vn -> EditJoin(join_obj_a, containerJoins, filterView));
                    addOrReplaceChip(containerJoins, filterView, oldView); // Add the view to the FlexboxLayout
                    // Runs after the chip is in place, so GetFields reads the updated join list.
                    RefreshFields();
                }catch (Exception e){Toast.makeText(curActivity,"Error: "+e.getMessage(),Toast.LENGTH_LONG).show();}
                genesis.dismiss();
            });

            title.setText(Utils.fromHtml("Edit Join"));
            message.setText(Utils.fromHtml("Table: <b>" + ObjectJsonUtils.JSON_String(join_obj, "table") + "</b>"));
            message.setVisibility(View.VISIBLE);
            genesis.show(); // Show the dialog
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
    /**
     * Dialog that picks ASC or DESC for a field. Reopened from a chip, the text already ends in a
     * sort word. Confirming appends a chip with the field, a space and the spinner text, then
     * refreshes the field list.
     */
    void EditOrderBy(String field,FlexboxLayout containerOrders) {
        try {
            GenesisDialog genesis = new GenesisDialog(curActivity, Gravity.CENTER);
            genesis.setContentView(R.layout.dlg_order_query);
            // Custom Android Allert Dialog Title
            TextView title = genesis.findViewById(R.id.title);
            TextView message = genesis.findViewById(R.id.message);
            // Close Button
            ImageButton btnClose = genesis.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> genesis.dismiss());
            Spinner spType = genesis.findViewById(R.id.spType);
            Button button = genesis.findViewById(R.id.button);

            // "T0.CODE DESC" splits into T0.CODE and DESC and selects position 1, while plain
            // "T0.CODE" stays on ASC. The split is on single spaces, so "T0.CODE  DESC" gives an
            // empty sort word and leaves the spinner at its default.
            String[] order_by = field.trim().split(" ");
            if(order_by.length > 1) field = order_by[0];
            String sort = "ASC";
            if(order_by.length > 1){
                sort = order_by[1];
            }
            switch (sort){
                case "ASC":spType.setSelection(0);break;
                case "DESC":spType.setSelection(1);break;
            }

            // The lambdas need an effectively final copy, because field may have been reassigned
            // above.
            String finalField = field;
            button.setOnClickListener(v -> {
                try {
                    String SQL = finalField+" "+spType.getSelectedItem().toString();

                    View filterView = LayoutInflater.from(this).inflate(R.layout.report_field, containerOrders, false);
                    TextView txtField = filterView.findViewById(R.id.txtField);
                    TextView btnDelete = filterView.findViewById(R.id.btnDelete);

                    txtField.setText(SQL);

                    btnDelete.setOnClickListener(vn -> {
                        GenesisDialog genesis2 = new GenesisDialog(curActivity, Gravity.CENTER);
                        genesis2.setContentView(R.layout.dialog_query);
                        // Custom Android Allert Dialog Title
                        TextView title2 = genesis2.findViewById(R.id.title);
                        TextView message2 = genesis2.findViewById(R.id.message);
                        // Close Button
                        ImageButton btnClose2 = genesis2.findViewById(R.id.btnClose);
                        btnClose2.setOnClickListener(vn2 -> {
                            genesis2.dismiss();
                        });
                        // Yes/No Listeners
                        Button btnYes = genesis2.findViewById(R.id.btnYes);
                        Button btnNo = genesis2.findViewById(R.id.btnNo);
                        btnNo.setOnClickListener(v2 -> {
                            genesis2.dismiss();
                        });
                        btnYes.setOnClickListener(vn2 -> {
                            try {
                                containerOrders.removeView(filterView);
                            } catch (Exception e) {
                            }
                            genesis2.dismiss();
                        });
                        btnNo.setText(getString(R.string.no));
                        btnYes.setText(getString(R.string.yes));
                        title2.setText(Utils.fromHtml("Delete Join"));
                        message2.setText(Utils.fromHtml("Are you sure you want to delete join?"));
                        genesis2.show();
                    });
                    txtField.setOnClickListener(vn -> EditOrderBy(SQL,containerOrders));
                    containerOrders.addView(filterView); // Add the view to the FlexboxLayout
                    RefreshFields();
                }catch (Exception e){Toast.makeText(curActivity,"Error: "+e.getMessage(),Toast.LENGTH_LONG).show();}
                genesis.dismiss();
            });

            title.setText(Utils.fromHtml("Edit Order By"));
            message.setText(Utils.fromHtml("Field: <b>" + field + "</b>"));
            message.setVisibility(View.VISIBLE);
            genesis.show(); // Show the dialog
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
    /**
     * Appends one chip showing the text, with a delete button that asks for confirmation before
     * removing it from this container. It is used for columns, group-by, dropped fields and the
     * lists loaded by LoadReport.
     */
    void AddField(FlexboxLayout group,String field){
        // Inflate the new field layout
        View fieldView = LayoutInflater.from(this).inflate(R.layout.report_field, group, false);
        TextView txtField = fieldView.findViewById(R.id.txtField);
        TextView btnDelete = fieldView.findViewById(R.id.btnDelete);

        txtField.setText(field);

        btnDelete.setOnClickListener(v -> {
            GenesisDialog genesis = new GenesisDialog(curActivity,Gravity.CENTER);
            genesis.setContentView(R.layout.dialog_query);
            // Custom Android Allert Dialog Title
            TextView title = genesis.findViewById(R.id.title);
            TextView message = genesis.findViewById(R.id.message);
            // Close Button
            ImageButton btnClose = genesis.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(vn -> {
                genesis.dismiss();
            });
            // Yes/No Listeners
            Button btnYes = genesis.findViewById(R.id.btnYes);
            Button btnNo = genesis.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(vn -> {
                genesis.dismiss();
            });
            btnYes.setOnClickListener(vn -> {
                try{
                    group.removeView(fieldView);
                }catch (Exception e){}
                genesis.dismiss();
            });
            btnNo.setText(getString(R.string.no));
            btnYes.setText(getString(R.string.yes));
            title.setText(Utils.fromHtml("Delete Field"));
            message.setText(Utils.fromHtml("Are you sure you want to delete Field?"));
            genesis.show();
        });

        group.addView(fieldView); // Add the view to the FlexboxLayout
    }
    /**
     * Joins the chip texts in child order with commas and no spaces. An empty container gives an
     * empty string, which LoadReport reads back as no chips. A chip text that contains a comma
     * comes back as several chips after a reload.
     */
    private String getFieldsFromLayout(FlexboxLayout layout) {
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            try{
                View fieldView = layout.getChildAt(i);
                TextView txtField = fieldView.findViewById(R.id.txtField);
                if (fields.length() > 0) {
                    fields.append(",");
                }
                fields.append(txtField.getText().toString());
            }catch (Exception e){e.fillInStackTrace();}

        }
        return fields.toString();
    }
    /**
     * Parses each chip's text as a JSON object, in child order; a chip whose text isn't a JSON
     * object is logged and left out. It runs during editing, for GetFields and the join prefixes,
     * as well as on save.
     */
    private JSONArray getArrayFromLayout(FlexboxLayout layout) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < layout.getChildCount(); i++) {
            try{
                View fieldView = layout.getChildAt(i);
                TextView txtField = fieldView.findViewById(R.id.txtField);
                JSONObject field = new JSONObject(txtField.getText().toString());
                array.put(field);
            }catch (Exception e){
                Log.e("JSON_ERROR",e.getMessage());
            }

        }
        return array;
    }


    /**
     * Puts the chip at oldView's index so an edited filter or join keeps its place; editing the
     * second of three joins keeps it second. With no oldView, or one already deleted while the
     * editor was open, indexOfChild gives -1 and the chip is appended.
     */
    private void addOrReplaceChip(FlexboxLayout layout, View chip, View oldView) {
        int index = oldView == null ? -1 : layout.indexOfChild(oldView);
        if (index < 0) {
            layout.addView(chip);
            return;
        }
        layout.removeViewAt(index);
        layout.addView(chip, index);
    }
    /**
     * Gathers the prefixes in use, upper-cased, with the same T-plus-position fallback as
     * GetFields for empty ones, then returns the lowest free T1, T2 and so on. Prefixes T1 and t3
     * give T2. A single join with an empty prefix counts as T1, so the next is T2. Custom prefixes
     * such as A never block a T number.
     */
    private String nextJoinPrefix(JSONArray joins) {
        List<String> used = new ArrayList<>();
        for (int i = 0; i < joins.length(); i++) {
            JSONObject join = joins.optJSONObject(i);
            String prefix = join == null ? "" : join.optString("table_prefix");
            if (prefix.isEmpty()) prefix = "T" + (i + 1);
            used.add(prefix.toUpperCase());
        }
        int n = 1;
        while (used.contains("T" + n)) n++;
        return "T" + n;
    }

    /**
     * Sets the layout and binds the global controls, then initialises in a set order. curActivity
     * comes before DB_INI, which passes it to GENESIS.ini, and the database handles come before
     * loadMain_Controls, since GetFields queries them. Any exception in this block shows as a
     * toast and skips the remaining setup steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_report_template); // Layout Screen
        try{
            Binding(); // Bind Global controls to Java
            curActivity = this; // Load Event Engine
            DB_INI();
            myDB = hubDB.getInstance(this);
            ACCDB = accountDB.getInstance(this);
            STKDB = stockDB.getInstance(this);
            DOCDB = documentDB.getInstance(this);
            // Look for secondary screen status
            activate_secondary_screen = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,904).equalsIgnoreCase("Y")); // Check if Feature is turned on
            SetupSecondaryDisplay();

            loadHeader_Controls(); // Load Header Controls
            loadMain_Controls();
        } catch (Exception e) {
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
        try{
            // On Android 13 and later, the back gesture goes through OnBackInvokedDispatcher, so
            // it is routed to Out() here.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,()->Out());
            }
        }catch (Exception e){e.fillInStackTrace();}
        // Sits outside the first try, so it runs even when setup failed.
        IniStatus(); // Setup Status Handler
    }
}
