/*
 * Adapts a list of STKCategory1 records into doc_item_card rows for a RecyclerView, one card per
 * record. onCreateViewHolder builds an empty card, onBindViewHolder fills its title and HTML body
 * from the record at that position, and getItemCount sizes the list from the same list. Button
 * taps are forwarded to a ClickListener, which has to be supplied through setOnClickListener
 * before a tap reaches one.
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
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.standalonetill.R;

public class RecyclerSTKCAT1Adapter extends RecyclerView.Adapter<DocItemCardHolder> {
    private ClickListener clickListener;
    /**
     * Held by reference, so after the caller changes this list it must notify the adapter to keep
     * counts and positions in step.
     */
    private final List<STKCategory1> feedItemList;

    public RecyclerSTKCAT1Adapter(List<STKCategory1> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public DocItemCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout's own root params are dropped; the next line
        // gives the card full width and content height instead.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_item_card, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new DocItemCardHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull DocItemCardHolder holder, final int position) {
        try {
            STKCategory1 order = feedItemList.get(position);
            // For example, Description "Bread" with Category0 "10" gives "<b>Bread</b><br/>Parent
            // Code <b>10</b>"; an empty Category0 leaves only the bold description.
            String bottomLine = "<b>" + order.Description + "</b>";
            if (!order.Category0.isEmpty()) {
                bottomLine += "<br/>Parent Code <b>" + order.Category0 + "</b>";
            }
            // Cleared explicitly so no text from the layout or from an earlier bind of this
            // recycled holder remains.
            holder.edtBottomLine.setText("");
            holder.edtBody.setText(Utils.fromHtml(bottomLine));
            holder.edtTitle.setText(Utils.fromHtml(order.Category1));
            holder.btnPrint.setText("Stocks");
            holder.btnPrint.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.scan_stock_32), null, null);
            // Each lambda captures the position from this bind, so the listener receives that
            // index until the row is bound again.
            holder.btnPrint.setOnClickListener(view -> clickListener.onItemClick(view,position));
            holder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view,position));
            holder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view,position));
            // Every action view is hidden here, so the listeners above fire only if other code
            // makes these buttons visible.
            holder.vwAction.setVisibility(View.GONE);
            holder.btnEdit.setVisibility(View.GONE);
            holder.btnPrint.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onEditClick(View view, int position);

        void onDeleteClick(View view, int position);
    }

    public void setOnClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }
}
