/*
 * Shows POSCashier rows in item_card cards, with the employee number in bold as the title and the
 * employee name as the body. A tap or long press sends the row position to the ClickListener set
 * through setOnClickListener, which must be set before interaction because it is called without a
 * null check.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.POSCashier;
import za.co.melsania.genesissystems.widgets.adapter.ItemCardHolder;
import za.co.melsania.standalonetill.R;

public class RecyclerCashiersAdapter extends RecyclerView.Adapter<ItemCardHolder> {
    private final List<POSCashier> feedItemList;
    private ClickListener clickListener;
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }


    public RecyclerCashiersAdapter(List<POSCashier> feedItemList){
        this.feedItemList = feedItemList;
    }

    @Override
    public ItemCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_card, null);
        // Inflating with a null parent drops the XML root params, so full width and content height
        // are set here.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemCardHolder( view);
    }

    @Override
    public void onBindViewHolder(ItemCardHolder holder,final int i) {
        try{
            // An out-of-range index throws and is caught below, leaving the card as it was.
            final POSCashier item = feedItemList.get(i);

            // EMPLNO is concatenated directly, so any value, including one that is not text,
            // becomes the title text.
            holder.txtTitle.setText(Utils.fromHtml("<b>" + item.EMPLNO +  "</b>"));
            holder.txtBody.setText(Utils.fromHtml(item.EMPLNAME));

            // Because false is returned, the long press is not consumed and a click may follow it.
            holder.itemView.setOnLongClickListener(v -> {
                clickListener.onItemLongClick(v, i);
                return false;
            });
            holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, i));
        }catch (Exception e){
            // The failure is swallowed, and the adapter goes on binding the other rows.
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
