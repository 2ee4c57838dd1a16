/*
 * Adapts a list of STKCategory2 records into doc_item_card rows for a RecyclerView, one card per
 * record. onCreateViewHolder builds an empty card, onBindViewHolder writes the Category2 code as
 * title and an HTML body with the description and parent Category1 code, and getItemCount sizes
 * the list. Taps are forwarded to a ClickListener set through setOnClickListener, although binding
 * hides every action button.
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
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.standalonetill.R;

public class RecyclerSTKCAT2Adapter extends RecyclerView.Adapter<DocItemCardHolder> {
    private ClickListener clickListener;
    /**
     * Held by reference, so the adapter must be notified after the caller changes this list.
     */
    private final List<STKCategory2> feedItemList;

    public RecyclerSTKCAT2Adapter(List<STKCategory2> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public DocItemCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent the layout's root params are lost, so the next line sets full width
        // and wrap-content height.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_item_card, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new DocItemCardHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull DocItemCardHolder holder, final int position) {
        try {
            STKCategory2 order = feedItemList.get(position);
            // For example, Description "Milk" with Category1 "20" gives "<b>Milk</b><br/>Parent
            // Code <b>20</b>"; an empty Category1 drops the parent line.
            String bottomLine = "<b>" + order.Description + "</b>";
            if (!order.Category1.isEmpty()) {
                bottomLine += "<br/>Parent Code <b>" + order.Category1 + "</b>";
            }
            // Reset so a recycled holder shows no leftover bottom text.
            holder.edtBottomLine.setText("");
            holder.edtBody.setText(Utils.fromHtml(bottomLine));
            holder.edtTitle.setText(Utils.fromHtml(order.Category2));
            holder.btnPrint.setText("Stocks");
            holder.btnPrint.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.scan_stock_32), null, null);
            // The captured position is the one from this bind; the listener gets that index until
            // the row is rebound.
            holder.btnPrint.setOnClickListener(view -> clickListener.onItemClick(view,position));
            holder.btnEdit.setOnClickListener(view -> clickListener.onEditClick(view,position));
            holder.btnDelete.setOnClickListener(view -> clickListener.onDeleteClick(view,position));
            // Hiding all four action views means the listeners above only matter if something
            // re-shows these buttons.
            holder.vwAction.setVisibility(View.GONE);
            holder.btnEdit.setVisibility(View.GONE);
            holder.btnPrint.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
        } catch (Exception ex) {
            // Caught so one bad record does not stop the list from binding; the card may stay
            // partly filled.
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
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
