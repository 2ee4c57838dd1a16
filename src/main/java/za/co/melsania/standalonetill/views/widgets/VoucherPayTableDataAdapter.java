/*
 * Renders voucher payments as cells of a five-column table, building one styled single-line
 * TextView per cell from a TempPayments row. The columns are voucher number, expiry date, amount
 * with two decimals, status and branch; the status code is mapped to a word, and the branch code
 * is looked up through the hubDB handle given at construction. An exception while building a cell
 * turns that cell into a friendly error text. Each cell forwards clicks and long clicks, with its
 * row, column and record, to the listener set through setOnClickListener.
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
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.componets.tableview.TableDataAdapter;
import za.co.melsania.standalonetill.control.UserMessage;

public class VoucherPayTableDataAdapter extends TableDataAdapter<TempPayments> {

    /**
     * Padding is in pixels and text size in scaled pixels; the colour is black at alpha 0x99, so
     * text is partly transparent. Every cell shares these values.
     */
    private int paddingLeft = 10;
    private int paddingTop = 10;
    private int paddingRight = 10;
    private int paddingBottom = 10;
    private int textSize = 14;
    private int typeface = Typeface.NORMAL;
    private int textColor = 0x99000000;
    private int gravity = Gravity.START;
    /**
     * Used only for branch-name lookups in column 4.
     */
    private final hubDB myDB;
    public VoucherPayTableDataAdapter(Context context, List<TempPayments> data, hubDB myDB) {
        super(context, data);
        this.myDB =  myDB;
    }

    @Override
    public View getCellView(final int rowIndex, final int columnIndex, ViewGroup parentView) {
        final TempPayments voucherRow = getRowData(rowIndex);
        View renderedView = null;
        try {
            switch (columnIndex) {
                case 0:
                    renderedView = renderString(voucherRow.VOUCHERNO);
                    break;
                case 1:
                    renderedView = renderString(voucherRow.VOUCHEREXPDATE);
                    break;
                case 2:
                    renderedView = renderString(Utils.format2Decimal(voucherRow.AMOUNT));
                    break;
                case 3:
                    // Known codes match case-insensitively: "p" becomes Paid, "R" Reversed, "U"
                    // Un-Paid, "H" On Hold. Any other code, or an empty one, is shown as it
                    // stands, wrapped in bold tags.
                    String status = voucherRow.STATUS;
                    if(!voucherRow.STATUS.isEmpty()) {
                        switch (voucherRow.STATUS.toUpperCase()) {
                            case "P":
                                status = "Paid";
                                break;
                            case "R":
                                status = "Reversed";
                                break;
                            case "U":
                                status = "Un-Paid";
                                break;
                            case "H":
                                status = "On Hold";
                                break;
                        }
                    }
                    renderedView = renderString("<b>"+status+"</b>");
                    break;
                case 4:
                    // When no branch matches the company and branch code, the raw branch code is
                    // shown instead of the name.
                    SysBranch branch = myDB.getSysBranch(voucherRow.CO,voucherRow.VOUCHERBRANCH);
                    if(branch != null) {
                        renderedView = renderString(branch.BRName);
                    }else
                        renderedView = renderString(voucherRow.VOUCHERBRANCH);
                    break;
                default:
                    renderedView = renderString("");
                    break;
            }
        }catch (Exception ex){
            // Replacing the failed cell keeps renderedView non-null, so the listeners below can be
            // attached.
            renderedView = renderString(UserMessage.friendly(ex));
        }

        renderedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after the cells are built
                // still receives events.
                if(clickListener != null)
                    clickListener.onItemClick(v, rowIndex, columnIndex, voucherRow);
            }
        });

        renderedView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(clickListener != null)
                    clickListener.onItemLongClick(v, rowIndex, columnIndex, voucherRow);
                // Returning true consumes the long press, so it does not fall through to further
                // click handling.
                return true;
            }
        });

        return renderedView;
    }

    private View renderString(final String value) {
        final TextView textView = new TextView(getContext());
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Keeps the current font family and applies only the style flag.
        textView.setTypeface(textView.getTypeface(), typeface);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        try {
            // Text goes through Utils.fromHtml so tags such as the status bold markup are
            // rendered. If this throws IndexOutOfBoundsException, the view is returned without
            // that text and with default gravity.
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

    private ClickListener clickListener;

    public interface ClickListener {
        void onItemClick(View value, int rowIndex, int columnIndex, TempPayments temp);

        void onItemLongClick(View value, int rowIndex, int columnIndex, TempPayments temp);
    }
}
