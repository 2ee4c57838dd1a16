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

/**
 * Sortable table of voucher TempPayments with five fixed columns, in the order that
 * VoucherPayTableDataAdapter renders them: voucher number, expiry date, amount, status and branch.
 */
public class SortableVoucherPayTableView extends SortableTableView<TempPayments> {

    public SortableVoucherPayTableView(Context context) {
        this(context, null);
    }

    public SortableVoucherPayTableView(Context context, AttributeSet attributes) {
        // Falls back to the platform list view style.
        this(context, attributes, android.R.attr.listViewStyle);
    }

    public SortableVoucherPayTableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes, styleAttributes);
        try {
            // Header order must match column indexes 0 to 4 in the weight model below and in the
            // row data.
            SimpleTableHeaderAdapter headerAdapter = new SimpleTableHeaderAdapter(context, "Voucher", "Expires", "Amount", "Status", "Branch");
            headerAdapter.setTextSize(14);
            headerAdapter.setPaddingBottom(10);
            headerAdapter.setPaddingTop(10);
            headerAdapter.setPaddingLeft(5);
            headerAdapter.setPaddingRight(5);
            headerAdapter.setTextColor(ContextCompat.getColor(context, R.color.colorTextBtn));
            setHeaderAdapter(headerAdapter);
            setHeaderSortStateViewProvider(SortStateViewProviders.brightArrows());
            //set custom column settings
            final TableColumnWeightModel columnModel = new TableColumnWeightModel(5);
            columnModel.setColumnWeight(0, 3);
            columnModel.setColumnWeight(1, 2);
            columnModel.setColumnWeight(2, 2);
            columnModel.setColumnWeight(3, 2);
            columnModel.setColumnWeight(4, 2);
            setColumnModel(columnModel);
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }
}
