package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysTender;

/**
 * Card list of tender types that the user orders by dragging: swapItems moves a row one place up
 * or down in the list it was given.
 */
public class RecyclerTenderTypeAdapter extends RecyclerView.Adapter<ItemCardHolder> {

    private final List<SysTender> feedItemList;

    public RecyclerTenderTypeAdapter(List<SysTender> feedItemList) {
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
    public void onBindViewHolder(@NonNull ItemCardHolder holder, int pos) {
        try {
            SysTender item = feedItemList.get(pos);
            StringBuilder sb = new StringBuilder();
            if (item.TenderForm != null && !item.TenderForm.isEmpty()) {
                sb.append("Form: <b>").append(item.TenderForm).append("</b><br>");
            }
            if (item.GLACNO != null && !item.GLACNO.isEmpty()) {
                sb.append("GL Account: <b>").append(item.GLACNO).append("</b><br>");
            }
            holder.txtTitle.setText(Utils.fromHtml("<b>" + item.TENDERTYPE + "</b> - " + item.TENDERDESC));
            holder.txtBody.setText(Utils.fromHtml(sb.toString()));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Swaps the rows at fromPosition and toPosition in the caller's list; the drag callers pass
     * neighbouring positions only.
     */
    public void swapItems(int fromPosition, int toPosition) {
        Collections.swap(feedItemList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }
}
