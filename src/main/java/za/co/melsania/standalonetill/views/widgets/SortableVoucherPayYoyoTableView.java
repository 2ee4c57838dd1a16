/*
 * Sortable table of TempPayments rows with six titled, weighted columns and styled headers. The
 * shorter constructors fall through to the three-argument one, defaulting to the list view style.
 * The row data adapter and sort comparators are not set here. Any setup failure is swallowed,
 * leaving the base class defaults.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.componets.tableview.SortableTableView;
import za.co.melsania.genesissystems.widgets.componets.tableview.model.TableColumnWeightModel;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableHeaderAdapter;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SortStateViewProviders;
import za.co.melsania.standalonetill.R;

public class SortableVoucherPayYoyoTableView extends SortableTableView<TempPayments> {

    public SortableVoucherPayYoyoTableView(Context context) {
        this(context, null);
    }

    public SortableVoucherPayYoyoTableView(Context context, AttributeSet attributes) {
        // Default style when only attributes are given, as happens when the view is inflated from
        // XML.
        this(context, attributes, android.R.attr.listViewStyle);
    }

    public SortableVoucherPayYoyoTableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes, styleAttributes);
        try {
            // The order of these titles fixes column indices 0 to 5, which the weight model below
            // relies on.
            SimpleTableHeaderAdapter headerAdapter = new SimpleTableHeaderAdapter(context, "VSP", "Id", "wiCode", "Amount", "Campaign", "Name");
            headerAdapter.setTextSize(14);
            headerAdapter.setPaddingBottom(10);
            headerAdapter.setPaddingTop(10);
            headerAdapter.setPaddingLeft(5);
            headerAdapter.setPaddingRight(5);
            headerAdapter.setTextColor(ContextCompat.getColor(context, R.color.colorTextBtn));
            setHeaderAdapter(headerAdapter);
            // Draws arrows on the headers to show the current sort direction.
            setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());
            //set custom column settings
            final TableColumnWeightModel columnModel = new TableColumnWeightModel(6);
            columnModel.setColumnWeight(0, 2);
            columnModel.setColumnWeight(1, 3);
            columnModel.setColumnWeight(2, 3);
            columnModel.setColumnWeight(3, 2);
            columnModel.setColumnWeight(4, 2);
            columnModel.setColumnWeight(5, 2);
            setColumnModel(columnModel);
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }
}
