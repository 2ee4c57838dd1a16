package za.co.melsania.genesissystems.widgets.componets.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import za.co.melsania.genesissystems.widgets.componets.tableview.model.TableColumnWeightModel;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableHeaderAdapter;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SortStateViewProviders;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SortStateViewProviders.SortState;

/**
 * A table: a header row above a scrolling list of data rows, both laid out by the same column
 * weights.
 */
public class SortableTableView<T> extends LinearLayout {

    private final LinearLayout headerView;
    private final ListView bodyView;
    private final SwipeRefreshLayout swipeRefresh;

    private TableColumnWeightModel columnModel;
    private SimpleTableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;
    private SortStateViewProviders.SortStateViewProvider sortStateViewProvider = SortStateViewProviders.plainArrows();

    public SortableTableView(Context context) {
        this(context, null);
    }

    public SortableTableView(Context context, AttributeSet attributes) {
        this(context, attributes, android.R.attr.listViewStyle);
    }

    public SortableTableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes, styleAttributes);
        setOrientation(VERTICAL);

        headerView = new LinearLayout(context);
        headerView.setOrientation(HORIZONTAL);
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bodyView = new ListView(context);
        swipeRefresh = new SwipeRefreshLayout(context);
        swipeRefresh.addView(bodyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Swipe-to-refresh redraws the rows from the adapter's data; it is off until enabled.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(() -> {
            if (dataAdapter != null) dataAdapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        });
        addView(swipeRefresh, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets an equal weight for count columns, replacing any column model.
     */
    public void setColumnCount(int count) {
        setColumnModel(new TableColumnWeightModel(count));
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
        if (dataAdapter != null) {
            dataAdapter.setColumnModel(columnModel);
            dataAdapter.notifyDataSetChanged();
        }
        renderHeader();
    }

    public void setHeaderAdapter(SimpleTableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        if (dataAdapter != null) {
            dataAdapter.setColumnModel(columnModel());
            dataAdapter.notifyDataSetChanged();
        }
        renderHeader();
    }

    public void setHeaderSortStateViewProvider(SortStateViewProviders.SortStateViewProvider provider) {
        this.sortStateViewProvider = provider;
        renderHeader();
    }

    /**
     * Shows the adapter's rows.
     */
    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
        dataAdapter.setColumnModel(columnModel());
        bodyView.setAdapter(dataAdapter);
        renderHeader();
    }

    public void setSwipeToRefreshEnabled(boolean enabled) {
        swipeRefresh.setEnabled(enabled);
    }

    /**
     * The column model set, else one weight per header title.
     */
    private TableColumnWeightModel columnModel() {
        if (columnModel != null) return columnModel;
        return new TableColumnWeightModel(headerAdapter != null ? headerAdapter.getColumnCount() : 0);
    }

    private void renderHeader() {
        headerView.removeAllViews();
        if (headerAdapter == null) return;
        TableColumnWeightModel model = columnModel();
        for (int column = 0; column < model.getColumnCount(); column++) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(HORIZONTAL);
            cell.setGravity(Gravity.CENTER_VERTICAL);
            cell.addView(headerAdapter.getHeaderView(column, cell), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            String mark = sortStateViewProvider != null ? sortStateViewProvider.getSortMark(SortState.NOT_SORTABLE) : "";
            if (!mark.isEmpty()) {
                TextView markView = new TextView(getContext());
                markView.setText(mark);
                int color = sortStateViewProvider.getMarkColor();
                markView.setTextColor(color != 0 ? color : headerAdapter.getTextColor());
                markView.setPadding(0, 0, 10, 0);
                cell.addView(markView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            headerView.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, model.getColumnWeight(column)));
        }
    }
}
