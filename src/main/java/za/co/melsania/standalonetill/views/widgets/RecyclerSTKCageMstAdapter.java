/*
 * Adapts a list of STKCageMst records into select_card_grid cards with three action buttons.
 * onBindViewHolder writes the CAGECODE and description as an HTML title and the NETPRINTER and
 * CAGETYPE values as the body. It wires the card and the "Items" button to onItemClick, "Edit" to
 * onEditClick and "Delete" to onDeleteClick. getItemCount sizes the list, and setOnClickListner
 * must supply the ClickListener before taps arrive.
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
import za.co.melsania.genesissystems.model.STKCageMst;
import za.co.melsania.standalonetill.R;

public class RecyclerSTKCageMstAdapter extends RecyclerView.Adapter<SelectCardButtonsHolder> {
    private ClickListener clickListener;
    /**
     * Held by reference, so the adapter must be notified after the caller changes this list.
     */
    private final List<STKCageMst> feedItemList;

    public RecyclerSTKCageMstAdapter(List<STKCageMst> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public SelectCardButtonsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Without a parent the layout's root params are dropped, so full width and content height
        // are set on the next line.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_card_grid, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new SelectCardButtonsHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectCardButtonsHolder holder, final int position) {
        try {
            STKCageMst order = feedItemList.get(position);
            // For example, NETPRINTER "P1" and CAGETYPE "T" give "Printer: <b>P1</b><br>Type:
            // <b>T</b>"; the values are inserted into the markup without HTML encoding.
            String body = "Printer: <b>"+order.NETPRINTER+"</b><br>Type: <b>"+order.CAGETYPE+"</b>";
            holder.txtTitle.setText(Utils.fromHtml("<b>"+order.CAGECODE+"</b>"+" - "+order.DESCRIPTION));
            holder.txtBody.setText(Utils.fromHtml(body));
            // Emptied so no text from a recycled holder lingers on the right.
            holder.txtBodyRight.setText(Utils.fromHtml(""));
            // Both the card and btn1 call onItemClick, so the view argument is the only way to
            // tell them apart.
            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view,position));
            holder.btn1.setText("Items");
            holder.btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(holder.itemView.getContext(), R.drawable.scan_stock_32), null, null);
            // Visibility is set on every bind because this holder type may arrive with its buttons
            // hidden.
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
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onEditClick(View view, int position);

        void onDeleteClick(View view, int position);
    }

    public void setOnClickListner(ClickListener clickListener){
        this.clickListener = clickListener;
    }
}
