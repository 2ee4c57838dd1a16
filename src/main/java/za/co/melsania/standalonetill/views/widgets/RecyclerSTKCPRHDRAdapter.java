/*
 * Adapts a list of STKCPRHDR records into select_card_grid cards with three action buttons.
 * onBindViewHolder writes the CPRNO and description as an HTML title and the status and date range
 * as the body. It wires the whole card and the "Items" button to onItemClick, "Edit" to
 * onEditClick and "Delete" to onDeleteClick. getItemCount sizes the list, and a ClickListener must
 * be set through setOnClickListner before any tap reaches a callback.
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
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.standalonetill.R;

public class RecyclerSTKCPRHDRAdapter extends RecyclerView.Adapter<SelectCardButtonsHolder> {
    private ClickListener clickListener;
    /**
     * Held by reference, so the adapter must be notified whenever the caller changes this list.
     */
    private final List<STKCPRHDR> feedItemList;

    public RecyclerSTKCPRHDRAdapter(List<STKCPRHDR> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public SelectCardButtonsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params on the next line are what make the card
        // fill the row width.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_card_grid, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new SelectCardButtonsHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectCardButtonsHolder holder, final int position) {
        try {
            STKCPRHDR order = feedItemList.get(position);
            // For example, Status "A", FROMDATE "d1" and TODATE "d2" give three bold lines:
            // "Status Code: A", "From: d1" and "To: d2".
            String txtBrief = "Status Code: <b>"+order.Status+"</b><br/>From: <b>"+order.FROMDATE+"</b><br>To: <b>"+order.TODATE+"</b>";
            holder.txtTitle.setText(Utils.fromHtml("<b>"+order.CPRNO+"</b>"+" - "+order.DESCRIPTION));
            holder.txtBody.setText(Utils.fromHtml(txtBrief));
            // Cleared so a recycled holder shows nothing on the right side.
            holder.txtBodyRight.setText(Utils.fromHtml(""));
            // The card itself and btn1 both call onItemClick, so a listener can tell them apart
            // only by the view argument.
            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view,position));
            holder.btn1.setText("Items");
            holder.btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.scan_stock_32), null, null);
            // Visibility is set on each bind because the buttons may be hidden in the shared
            // layout or by another binding of this holder type.
            holder.btn1.setVisibility(View.VISIBLE);
            holder.btn1.setOnClickListener(view -> clickListener.onItemClick(view,position));
            holder.btn2.setText("Edit");
            holder.btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.edit_32), null, null);
            holder.btn2.setVisibility(View.VISIBLE);
            holder.btn2.setOnClickListener(view -> clickListener.onEditClick(view,position));
            holder.btn3.setText("Delete");
            holder.btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.remove_32), null, null);
            holder.btn3.setVisibility(View.VISIBLE);
            holder.btn3.setOnClickListener(view -> clickListener.onDeleteClick(view,position));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    /**
     * Every callback receives the tapped view and the adapter position captured when the card was
     * bound.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);

        void onEditClick(View view, int position);

        void onDeleteClick(View view, int position);
    }

    public void setOnClickListner(ClickListener clickListener){
        this.clickListener = clickListener;
    }
}
