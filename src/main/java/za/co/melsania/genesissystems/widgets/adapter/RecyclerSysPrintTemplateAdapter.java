package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysPrintTemplate;

/**
 * Grid of label print templates. Each tile has a Preview button; Delete shows only for templates
 * that are not system templates. The screen's edit handler does nothing with a template, so no
 * tile button calls onEditClick; templates are made and changed through the screen's own dialogs.
 */
public class RecyclerSysPrintTemplateAdapter extends RecyclerView.Adapter<GridItemCardHolder> {

    private final List<SysPrintTemplate> feedItemList;
    private ClickListener clickListener;

    public RecyclerSysPrintTemplateAdapter(List<SysPrintTemplate> feedItemList) {
        this.feedItemList = feedItemList;
    }

    @NonNull
    @Override
    public GridItemCardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent keeps item_card's layout params, which the grid holder
        // resizes.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card, viewGroup, false);
        return new GridItemCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GridItemCardHolder holder, final int pos) {
        try {
            SysPrintTemplate item = feedItemList.get(pos);
            StringBuilder sb = new StringBuilder();
            sb.append("Code: <b>").append(item.CODE).append("</b><br>");
            if (item.TYPE != null && !item.TYPE.isEmpty()) {
                sb.append("Type: <b>").append(item.TYPE).append("</b><br>");
            }
            // The label size is stored in centimetres.
            sb.append("Size: <b>").append(Utils.format2Decimal(item.CM_X)).append(" x ")
                    .append(Utils.format2Decimal(item.CM_Y)).append(" cm</b><br>");
            if (item.DENSITY != null && !item.DENSITY.isEmpty()) {
                sb.append("Density: <b>").append(item.DENSITY).append("</b><br>");
            }
            sb.append("System: <b>").append(item.IsSystem ? "YES" : "NO").append("</b>");

            holder.txtTitle.setText(Utils.fromHtml("<b>" + item.DESCRIPTION + "</b>"));
            holder.txtBody.setText(Utils.fromHtml(sb.toString()));

            // A tap on the tile or on Preview opens the preview of the template.
            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, pos));
            holder.btn1.setText("Preview");
            holder.btn1.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(holder.itemView.getContext(), R.drawable.folder_open_32), null, null, null);
            holder.btn1.setVisibility(View.VISIBLE);
            holder.btn1.setOnClickListener(view -> clickListener.onItemClick(view, pos));

            // System templates are never deleted, so they get no Delete button; the button is
            // reset on every bind because holders are recycled.
            holder.btn4.setVisibility(View.GONE);
            if (!item.IsSystem) {
                holder.btn4.setText("Delete");
                holder.btn4.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(holder.itemView.getContext(), R.drawable.remove_32), null, null, null);
                holder.btn4.setVisibility(View.VISIBLE);
                holder.btn4.setOnClickListener(view -> clickListener.onDeleteClick(view, pos));
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View buttonView, int position);
        void onEditClick(View buttonView, int position);
        void onDeleteClick(View buttonView, int position);
    }
}
