package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SystemDisplay;

/**
 * Card list of the displays registered on this device, each with Edit and Delete buttons.
 */
public class RecyclerSystemDisplayAdapter extends RecyclerView.Adapter<ItemCardHolder> {

    private final List<SystemDisplay> feedItemList;
    private ClickListener clickListener;

    public RecyclerSystemDisplayAdapter(List<SystemDisplay> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public ItemCardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With no parent given, the XML width and height are not applied, so full-width,
        // wrap-height parameters are set here.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card, null);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ItemCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemCardHolder holder, final int pos) {
        try {
            SystemDisplay item = feedItemList.get(pos);
            StringBuilder sb = new StringBuilder();
            sb.append("Hardware ID: <b>").append(item.HARDWAREID).append("</b><br>");
            if (!item.TYPE.isEmpty()) {
                sb.append("Type: <b>").append(item.TYPE).append("</b><br>");
            }
            if (!item.ORIENTATION.isEmpty()) {
                sb.append("Orientation: <b>").append(item.ORIENTATION).append("</b><br>");
            }
            if (!item.DTO.isEmpty()) {
                sb.append("DTO: <b>").append(item.DTO).append("</b><br>");
            }

            // The title falls back to HARDWAREID when NAME is empty, as the delete prompt does.
            holder.txtTitle.setText(Utils.fromHtml("<b>" + (item.NAME.isEmpty() ? item.HARDWAREID : item.NAME) + "</b>"));
            holder.txtBody.setText(Utils.fromHtml(sb.toString()));

            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, pos));

            holder.btn1.setText("Edit");
            holder.btn1.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(holder.itemView.getContext(), R.drawable.edit), null, null, null);
            holder.btn1.setVisibility(View.VISIBLE);
            holder.btn1.setOnClickListener(view -> clickListener.onEditClick(view, pos));

            holder.btn2.setText("Delete");
            holder.btn2.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(holder.itemView.getContext(), R.drawable.remove_32), null, null, null);
            holder.btn2.setVisibility(View.VISIBLE);
            holder.btn2.setOnClickListener(view -> clickListener.onDeleteClick(view, pos));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * The display at position in the list given to the constructor.
     */
    public SystemDisplay getItem(int position) {
        return feedItemList.get(position);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);
        void onEditClick(View view, int position);
        void onDeleteClick(View view, int position);
    }
}
