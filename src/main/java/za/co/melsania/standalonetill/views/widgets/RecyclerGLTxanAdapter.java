/*
 * Shows a list of GLGAccTxans transactions as record_card rows and passes taps on a row or its
 * delete, edit and options buttons to one ClickListener, along with the row position.
 * onCreateViewHolder inflates and sizes each card. onBindViewHolder fills the card's name and
 * description with HTML text built from the item at that position, and getItemCount sets the row
 * count. The adapter reads the caller's list directly on every call. setOnClickListener must be
 * called before any bound row is touched, because every handler calls the listener without
 * checking it.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.GLGAccTxans;
import za.co.melsania.standalonetill.R;

public class RecyclerGLTxanAdapter extends RecyclerView.Adapter<RecordHolder> {

    /**
     * The list passed to the constructor, used as given without copying; it may be null, and
     * getItemCount then reports no rows.
     */
    private final List<GLGAccTxans> feedItemList;
    private ClickListener clickListener;

    public RecyclerGLTxanAdapter(List<GLGAccTxans> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout's own root parameters, so the explicit
        // full-width, wrap-height LayoutParams set below are what size the card.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.record_card, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(lp);

        return new RecordHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecordHolder holder, final int position) {

        try {
            // DrCr, TxTp, DocNo, Remarks, Account, Ref1 and Ref2 are all called on without null
            // checks, so each must be non-null; otherwise the catch below leaves the card half
            // filled.
            GLGAccTxans item = feedItemList.get(position);

            // Credits are shown in green, everything else in red
            Context context = holder.itemView.getContext();
            // The same hex string is used for the Details title and for the Amount below, so the
            // two always share a colour.
            String color = Utils.getColorHex(context,
                    item.DrCr.equalsIgnoreCase("C") ? R.color.colorGreen : R.color.colorRed);

            holder.lblName.setText(Utils.fromHtml("<font color='" + color + "'>"
                    + item.Details + "</font>"));

            // Each optional line is written only when its field is non-empty and ends in a break;
            // for example, TxTp "INV" with every other field blank gives just one TXTP line.
            StringBuilder strb = new StringBuilder();
            if (!item.TxTp.isEmpty()) {
                strb.append("TXTP: <strong>");
                strb.append(item.TxTp);
                strb.append("</strong><br/>");
            }
            if (!item.DocNo.isEmpty()) {
                strb.append("DocNo: <strong>");
                strb.append(item.DocNo);
                strb.append("</strong><br/>");
            }
            // GLTrace is numeric, so a zero or negative value leaves the line out.
            if (item.GLTrace > 0) {
                strb.append("GL Trace: <strong>");
                strb.append(item.GLTrace);
                strb.append("</strong><br/>");
            }
            if (!item.Remarks.isEmpty()) {
                strb.append("Remarks: <strong>");
                strb.append(item.Remarks);
                strb.append("</strong><br/>");
            }
            if (!item.Account.isEmpty()) {
                strb.append("Account: <strong>");
                strb.append(item.Account);
                strb.append("</strong><br/>");
            }

            if (!item.Ref1.isEmpty()) {
                strb.append("Ref #1: <strong>");
                strb.append(item.Ref1);
                strb.append("</strong><br/>");
            }
            if (!item.Ref2.isEmpty()) {
                strb.append("Ref #2: <strong>");
                strb.append(item.Ref2);
                strb.append("</strong><br/>");
            }
            // A blank line separates the optional block from Amount only if some optional line was
            // written; with all fields blank and GLTrace 0 the text starts directly at Amount.
            if (!strb.toString().isEmpty())
                strb.append("<br/>");

            strb.append("Amount: <font color='");
            strb.append(color);
            strb.append("'><strong>");
            // The sign is chosen separately from the colour: "D" gives "-" in red, and "C" gives
            // "+" in green.
            strb.append(item.DrCr.equalsIgnoreCase("D") ? "-" : "+");
            strb.append(Utils.format2Decimal(item.Amount));
            strb.append("</strong></font><br/>");

            strb.append("Trans. Date: <strong>");
            strb.append(item.TranDate);
            strb.append("</strong><br/>");

            strb.append("DTO Time: <strong>");
            strb.append(item.DTODate);
            strb.append(" ");
            strb.append(item.DTOTime);
            strb.append("</strong>");

            holder.textDesc.setText(Utils.fromHtml(strb.toString()));

            holder.itemView.setOnLongClickListener(view -> {
                clickListener.onItemLongClick(view, position);
                return false;
            });

            // The listener's boolean goes back to the view; returning true consumes the long press
            // so that no ordinary click follows on release.
            holder.itemView.setOnLongClickListener((view) -> clickListener.onItemLongClick(view, position));

            // The position is the index captured at bind time, so it matches the list only until
            // items move and the row is rebound.
            holder.itemView.setOnClickListener((view) -> clickListener.onItemClick(view, position));

            holder.btnDelete.setOnClickListener((view) -> clickListener.onDeleteClick(view, position));

            holder.btnEdit.setOnClickListener((view) -> clickListener.onEditClick(view, position));

            holder.btnOptions.setOnClickListener((view) -> clickListener.onOptionsClick(view, position));

        } catch (Exception e) {
            // fillInStackTrace only records the stack inside the exception; nothing is logged or
            // shown, so a failed bind leaves no trace.
            e.fillInStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(final ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Every callback gets the touched view and the bind-time position; the value returned by
     * onItemLongClick decides whether the long press is consumed.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int pos);

        void onDeleteClick(View view, int pos);

        void onEditClick(View view, int pos);

        void onOptionsClick(View view, int pos);
    }
}
