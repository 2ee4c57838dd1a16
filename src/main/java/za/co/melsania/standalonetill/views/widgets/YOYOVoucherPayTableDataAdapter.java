/*
 * Renders payment records as cells of a six-column table, one styled single-line TextView per cell
 * built from a TempPayments row. The columns show the transaction id, session id, ID number,
 * amount with two decimals, cheque name field and EMV application label; any other column index
 * gets an empty cell. A cell whose value fails to render shows a friendly error text instead. Each
 * cell passes clicks and long clicks, with its row, column and record, to the listener set through
 * setOnClickListener.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.componets.tableview.TableDataAdapter;
import za.co.melsania.standalonetill.control.UserMessage;

public class YOYOVoucherPayTableDataAdapter extends TableDataAdapter<TempPayments> {

    /**
     * Padding is in pixels and text size in scaled pixels; the colour is black at alpha 0x99,
     * giving partly transparent text. Every cell shares these values.
     */
    private int paddingLeft = 10;
    private int paddingTop = 10;
    private int paddingRight = 10;
    private int paddingBottom = 10;
    private int textSize = 14;
    private int typeface = Typeface.NORMAL;
    private int textColor = 0x99000000;
    private int gravity = Gravity.START;
    public YOYOVoucherPayTableDataAdapter(Context context, List<TempPayments> data) {
        super(context, data);
    }

    @Override
    public View getCellView(final int rowIndex, final int columnIndex, ViewGroup parentView) {
        final TempPayments temp = getRowData(rowIndex);
        View renderedView = null;
        try {
            switch (columnIndex) {
                case 0:
                    // Concatenating with an empty string turns the id into text whatever its type,
                    // and a null object becomes "null" rather than throwing.
                    renderedView = renderString(""+temp.CCTxanID);
                    break;
                case 1:
                    renderedView = renderString(temp.CCSessionID);
                    break;
                case 2:
                    renderedView = renderString(temp.IDNO);
                    break;
                case 3:
                    renderedView = renderString(Utils.format2Decimal(temp.AMOUNT));
                    break;
                case 4:
                    renderedView = renderString(temp.CHEQNAME);
                    break;
                case 5:
                    renderedView = renderString(temp.CCEMVAppLabel);
                    break;
                default:
                    renderedView = renderString("");
                    break;
            }
        }catch (Exception ex){
            // The error text replaces only this cell; the row's other cells still render, because
            // each cell is built by its own call.
            renderedView = renderString(UserMessage.friendly(ex));
        }

        renderedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked on each click, so cells built before a listener is set still report to
                // it once it is set.
                if(clickListener != null)
                    clickListener.onItemClick(v, rowIndex, columnIndex, temp);
            }
        });

        renderedView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(clickListener != null)
                    clickListener.onItemLongClick(v, rowIndex, columnIndex, temp);
                // True marks the long press as handled, so no further handling follows for it.
                return true;
            }
        });

        return renderedView;
    }

    private View renderString(final String value) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        textView.setTypeface(textView.getTypeface(), typeface);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        try {
            // HTML markup in a value is rendered, not shown as text; an IndexOutOfBoundsException
            // here leaves the view without text and with default gravity.
            textView.setText(Utils.fromHtml(value));
            textView.setGravity(gravity);
        }catch (IndexOutOfBoundsException ibe){
            ibe.fillInStackTrace();
        }
        return textView;
    }

    /**
     * Sets the listener for clicks and long clicks on table cells.
     *
     * @param clickListener the listener to notify
     */
    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Null until setOnClickListener is called; until then, clicks on cells are ignored.
     */
    private ClickListener clickListener;

    public interface ClickListener {
        void onItemClick(View value, int rowIndex, int columnIndex, TempPayments temp);

        void onItemLongClick(View value, int rowIndex, int columnIndex, TempPayments temp);
    }
}
