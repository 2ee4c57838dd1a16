/*
 * Shows stock take headers (STKSTakeHead) as doc_item_card rows. The title is the batch number and
 * details, the body is an HTML summary of status, count method, the three values and batch date,
 * and the bottom line repeats the batch date. A constructor flag picks the mode: in select-only
 * mode the action bar is hidden and a tap anywhere on the card selects it. Otherwise the three
 * text areas select the row, and the delete button appears only for open batches. All taps go to
 * the ClickListener given to setOnClickListner, which must be set before rows are used.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.standalonetill.R;

public class RecyclerSTKTAKEHDRAdapter extends RecyclerView.Adapter<DocItemCardHolder> {
    private final List<STKSTakeHead> feedItemList;
    private final boolean select_only;
    private ClickListener clickListener;

    public RecyclerSTKTAKEHDRAdapter(List<STKSTakeHead> feederItems, boolean select_only) {
        this.feedItemList = feederItems;
        this.select_only = select_only;
    }

    @NonNull
    @Override
    public DocItemCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View doc_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_item_card, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        doc_item.setLayoutParams(layoutParams);
        return new DocItemCardHolder(doc_item);
    }

    @Override
    public void onBindViewHolder(@NonNull DocItemCardHolder holder, int position) {
        try {
            STKSTakeHead feederItem = feedItemList.get(position);

            StringBuilder strMsg = new StringBuilder();
            // Status is matched upper-cased, so "c" shows as Counting, and an unknown code such as
            // "Z" is shown raw as "Status: <b>Z</b>".
            switch (feederItem.Status.toUpperCase()) {
                case "O": strMsg.append("Status: <b>OPEN</b><br>"); break;
                case "C": strMsg.append("Status: <b>Counting</b><br>"); break;
                case "P": strMsg.append("Status: <b>Pending Adjustment</b><br>"); break;
                case "A": strMsg.append("Status: <b>Adjusted (Closed)</b><br>"); break;
                case "X": strMsg.append("Status: <b>Deleted</b><br>"); break;
                default: strMsg.append("Status: <b>").append(feederItem.Status).append("</b><br>"); break;
            }
            // Only "B", in either case, counts as Bulk Count; any other value, including an empty
            // one, shows Manual.
            if (feederItem.CountMthd.equalsIgnoreCase("B"))
                strMsg.append("<br>Count Method: <b>Bulk Count</b>");
            else
                strMsg.append("<br>Count Method: <b>Manual</b>");

            // The count, stock and adjust values all go through Utils.format2Decimal so the three
            // lines line up in the same two-decimal form.
            strMsg.append("<br>Count Value: <b>").append(Utils.format2Decimal(feederItem.CountValue)).append("</b>");
            strMsg.append("<br>Stock Value: <b>").append(Utils.format2Decimal(feederItem.StockValue)).append("</b>");
            strMsg.append("<br>Adjust Value: <b>").append(Utils.format2Decimal(feederItem.AdjustValue)).append("</b>");
            strMsg.append("<br>Batch Date: <b>").append(feederItem.BatchDate).append("</b>");
            holder.edtBottomLine.setText(Utils.fromHtml("<b>" + feederItem.BatchDate + "</b> "));
            holder.edtBody.setText(Utils.fromHtml(strMsg.toString()));

            holder.edtTitle.setText(Utils.fromHtml(feederItem.BatchNo + " - <b>" + feederItem.Details + "<b>"));

            if (select_only) {
                holder.vwAction.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));
            } else {
                holder.vwAction.setVisibility(View.VISIBLE);
                holder.edtBottomLine.setOnClickListener(v -> clickListener.onItemClick(v, position));
                holder.edtBody.setOnClickListener(v -> clickListener.onItemClick(v, position));
                holder.edtTitle.setOnClickListener(v -> clickListener.onItemClick(v, position));
                // Delete is hidden first and shown again only for status "0" or "O" in either
                // case. This way a holder recycled from an open batch never keeps its delete
                // button on a batch in another state.
                holder.btnDelete.setVisibility(View.GONE);
                if ( (feederItem.Status.equalsIgnoreCase("0")) ||
                        (feederItem.Status.equalsIgnoreCase("O")) )
                    holder.btnDelete.setVisibility(View.VISIBLE);
            }

            // Print, edit and delete are wired in both modes and report the position captured when
            // this row was bound.
            holder.btnPrint.setOnClickListener(v -> clickListener.onPrintClick(v, position));
            holder.btnEdit.setOnClickListener(v -> clickListener.onEditClick(v, position));
            holder.btnDelete.setOnClickListener(v -> clickListener.onDeleteClick(v, position));
        } catch (Exception ex) {
            // Binding errors, such as a null Status or CountMthd, are caught so the rest of the
            // list still draws.
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        if (feedItemList != null)
            return feedItemList.size();
        else
            return 0;
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onPrintClick(View view, int position);

        void onEditClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
