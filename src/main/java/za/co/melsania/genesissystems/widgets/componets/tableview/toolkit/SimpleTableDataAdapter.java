package za.co.melsania.genesissystems.widgets.componets.tableview.toolkit;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.widgets.componets.tableview.TableDataAdapter;

/**
 * Rows of plain text: row r, column c shows data[r][c]. Values go through Utils.fromHtml, so the
 * bold and font tags the reports put in cells are drawn. Text size is in sp, paddings in pixels.
 */
public class SimpleTableDataAdapter extends TableDataAdapter<String[]> {

    private int paddingLeft = 20;
    private int paddingTop = 15;
    private int paddingRight = 20;
    private int paddingBottom = 15;
    private int textSize = 16;
    private int typeface = Typeface.NORMAL;
    private int textColor = 0x99000000;

    public SimpleTableDataAdapter(Context context, String[][] data) {
        super(context, data);
    }

    /**
     * A column past the end of its row, or a null value, gives an empty cell.
     */
    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        TextView textView = new TextView(getContext());
        String[] row = getRowData(rowIndex);
        String value = (row != null && columnIndex < row.length) ? row[columnIndex] : null;
        textView.setText(value != null ? Utils.fromHtml(value) : "");
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        textView.setTypeface(textView.getTypeface(), typeface);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        return textView;
    }
}
