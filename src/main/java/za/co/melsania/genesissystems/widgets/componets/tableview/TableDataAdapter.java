package za.co.melsania.genesissystems.widgets.componets.tableview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.melsania.genesissystems.widgets.componets.tableview.model.TableColumnWeightModel;

/**
 * Rows of a SortableTableView. A subclass draws one cell at a time in getCellView; this adapter lays
 * the cells of a row side by side, each as wide as its column's weight allows.
 */
public abstract class TableDataAdapter<T> extends ArrayAdapter<T> {

    private final List<T> data;
    private TableColumnWeightModel columnModel = new TableColumnWeightModel(0);

    /**
     * The list is kept by reference, so sorting the table reorders the caller's list.
     */
    protected TableDataAdapter(Context context, List<T> data) {
        super(context, 0, data);
        this.data = data;
    }

    /**
     * The array is copied into a list of its own.
     */
    protected TableDataAdapter(Context context, T[] data) {
        this(context, new ArrayList<>(Arrays.asList(data)));
    }

    /**
     * The view of the cell at rowIndex and columnIndex.
     */
    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    public T getRowData(int rowIndex) {
        return getItem(rowIndex);
    }

    /**
     * The rows in the order shown.
     */
    public List<T> getData() {
        return data;
    }

    void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
    }

    /**
     * Rows are rebuilt on every call, so a cell view may carry its own listeners.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            View cell = getCellView(position, column, row);
            if (cell == null) {
                cell = new View(getContext());
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, columnModel.getColumnWeight(column)));
        }
        return row;
    }
}
