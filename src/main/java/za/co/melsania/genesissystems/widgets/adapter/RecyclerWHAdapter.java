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
import za.co.melsania.genesissystems.model.SYSWH;

/**
 * Card list of warehouses: the title is the bold WH code with its WHNAME, the body the branch,
 * address and contact lines. editable turns on the Edit button.
 */
public class RecyclerWHAdapter extends RecyclerView.Adapter<ItemCardHolder> {

    private final List<SYSWH> feedItemList;
    private ClickListener clickListener;
    boolean editable;

    public RecyclerWHAdapter(boolean editable, List<SYSWH> feedItemList) {
        this.feedItemList = feedItemList;
        this.editable = editable;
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
            SYSWH item = feedItemList.get(pos);
            StringBuilder sb = new StringBuilder();
            // Each line is added only when its field is non-empty; the fields must be non-null.
            if (!item.Branch.isEmpty()) {
                sb.append("Branch: <b>").append(item.Branch).append("</b><br>");
            }
            StringBuilder address = new StringBuilder();
            for (String line : new String[]{item.ADDRESS1, item.ADDRESS2, item.ADDRESS3, item.ADDRESS4, item.POSTCODE}) {
                if (!line.isEmpty()) {
                    if (address.length() > 0) address.append(", ");
                    address.append(line);
                }
            }
            if (address.length() > 0) {
                sb.append("Address: <b>").append(address).append("</b><br>");
            }
            if (!item.TELEPHONE.isEmpty()) {
                sb.append("Tel.: <b>").append(item.TELEPHONE).append("</b><br>");
            }
            if (!item.FAX.isEmpty()) {
                sb.append("Fax: <b>").append(item.FAX).append("</b><br>");
            }

            holder.txtTitle.setText(Utils.fromHtml("<b>" + item.WH + "</b> - " + item.WHNAME));
            holder.txtBody.setText(Utils.fromHtml(sb.toString()));

            // Returning false leaves the long press unhandled, so the plain click can still fire
            // on release.
            holder.itemView.setOnLongClickListener(view -> {
                clickListener.onItemLongClick(view, pos);
                return false;
            });
            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, pos));

            if (editable) {
                holder.btn1.setText("Edit");
                holder.btn1.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(holder.itemView.getContext(), R.drawable.edit), null, null, null);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setOnClickListener(view -> clickListener.onEditClick(view, pos));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
        void onEditClick(View view, int position);
        void onResetClick(View view, int position);
        void onDeleteClick(View view, int position);
    }
}
