/*
 * Shows SysSalesRep entries as item cards, each titled with the rep code in bold followed by the
 * name, with sales category and commission lines below. onBindViewHolder fills a card from the
 * list entry at the bound position. Tap and long press report that position to the ClickListener,
 * which must be set before any touch. addItem, removeItem and restoreItem change the list and
 * notify the adapter to match.
 */
package za.co.melsania.genesissystems.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysSalesRep;

public class RecyclerSalesRepsAdapter extends RecyclerView.Adapter<ItemCardHolder> {

    private final List<SysSalesRep> feedItemList;
    private ClickListener clickListener;
	boolean editable;

    public RecyclerSalesRepsAdapter(boolean editable, List<SysSalesRep> feedItemList) {
        this.feedItemList = feedItemList;
		this.editable = editable;
    }

    @Override
    public ItemCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with no parent drops the layout's root parameters, so full width and
        // wrap-content height are set by hand on the next line.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card,null);
		itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ItemCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemCardHolder holder, final int pos) {
		SysSalesRep fmt;
		try {
			fmt = feedItemList.get(pos);
			StringBuilder sb = new StringBuilder();
			// The Sales Category and Earn Comm. lines appear only when their values are non-empty.
			if (!fmt.SalesCategory.isEmpty()) {
				sb.append("Sales Category: <b>").append(fmt.SalesCategory).append("</b><br>");
			}
			if (!fmt.EarnComm.isEmpty()) {
				sb.append("Earn Comm.: <b>").append(fmt.EarnComm).append("</b><br>");
			}
			holder.txtTitle.setText(Utils.fromHtml("<b>" + fmt.RepCode + "</b> - " + fmt.RepName));
			holder.txtBody.setText(Utils.fromHtml(sb.toString()));

			// Returns false so the long press is not marked as consumed.
			holder.itemView.setOnLongClickListener(view -> {
				clickListener.onItemLongClick(view, pos);
				return false;
			});
			holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, pos));
		}catch (Exception e){
			e.fillInStackTrace();
		}

    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

	public void addItem(SysSalesRep b) {
		// Appends to the end and notifies that new last index.
		feedItemList.add(b);
		notifyItemInserted(feedItemList.size() - 1);
	}
	// method to remove a card view
	public void removeItem(int position) {
		// Rows from position onward are rebound so their captured positions match the shortened
		// list.
		feedItemList.remove(position);
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, feedItemList.size());
	}
	public void setOnClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
	// method to restore a deleted card view
	public void restoreItem(SysSalesRep item, int position) {
		// The position must be from 0 to the current size, or List.add throws
		// IndexOutOfBoundsException.
		feedItemList.add(position, item);
		notifyItemInserted(position);
	}
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
        void onEditClick(View v, int position);
        void onResetClick(View v, int position);
		void onDeleteClick(View v, int position);
    }

}
