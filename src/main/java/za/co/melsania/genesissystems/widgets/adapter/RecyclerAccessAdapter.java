/*
 * Binds SysAccess entries to ItemCardHolder cards for a RecyclerView. Each card shows a title
 * built from the access number and name, and an HTML body listing the module and the access
 * option. Taps, long presses and, when editable, the edit button are all forwarded to one
 * ClickListener with the row's position. addItem, removeItem and restoreItem change the shared
 * list in place and then notify the RecyclerView.
 */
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
import za.co.melsania.genesissystems.model.SysAccess;

public class RecyclerAccessAdapter extends RecyclerView.Adapter<ItemCardHolder>
{
    private final List<SysAccess> feedItemList;
    private ClickListener clickListener;
    /**
     * Fixed at construction; it decides whether btn1 is turned into an Edit button on every bind.
     */
    boolean editable;


    public RecyclerAccessAdapter(boolean editable, List<SysAccess> feedItemList) {
        this.feedItemList = feedItemList;
        this.editable = editable;
    }

    @NonNull
    @Override
    public ItemCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout parameters are dropped; the next
        // line gives it full width and content height instead.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_card, null);
        itemView.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ItemCardHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull ItemCardHolder holder, final int position) {
        try {
            // Each field below is bound on every call because holders are recycled.
            final SysAccess feedItem = feedItemList.get(position);

            StringBuilder desc = new StringBuilder();

            // A null or empty MODCODE or AccessValue leaves its line out of the
            // body.
            if (feedItem.MODCODE != null && !feedItem.MODCODE.isEmpty())
            {
                desc.append("Module: <b>")
                        .append(feedItem.MODCODE)
                        .append("</b>")
                        .append("<br>");
            }

            if (feedItem.AccessValue != null && !feedItem.AccessValue.isEmpty())
            {
                // The letter codes map to words, and anything else is shown as it is: "S" gives
                // "Option: <b>SUPERVISOR</b><br>", and "X" gives "Option: <b>X</b><br>".
                switch (feedItem.AccessValue)
                {
                    case "Y":
                       desc.append("Option: <b>")
                                .append("YES")
                                .append("</b>")
                                .append("<br>");
                       break;

                    case "S":
                        desc.append("Option: <b>")
                                .append("SUPERVISOR")
                                .append("</b>")
                                .append("<br>");
                        break;

                    case "N":
                        desc.append("Option: <b>")
                                .append("NO")
                                .append("</b>")
                                .append("<br>");
                        break;

                    default:
                        desc.append("Option: <b>")
                                .append(feedItem.AccessValue)
                                .append("</b>")
                                .append("<br>");
                        break;

                }
            }


            // For AccessNO 5 and AccessName "Reports", this gives "<b>#5</b>  Reports", a bold
            // number and then two spaces.
            String title = "<b>#" + feedItem.AccessNO + "</b>" + "  " + feedItem.AccessName;

            holder.txtTitle.setText(Utils.fromHtml(title));
            holder.txtBody.setText(Utils.fromHtml(desc.toString()));

            // clickListener must be set before the user interacts, since every handler calls it
            // without a null check.
            holder.itemView.setOnLongClickListener(view -> {
                clickListener.onItemLongClick(view, position);
                // Returning false leaves the long press unconsumed, so other handling of it can
                // still run.
                return false;
            });


            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, position));

            // When editable is false, btn1 is left as ItemCardHolder set it up.
            if (editable) {

                holder.btn1.setText("Edit");
                holder.btn1.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(holder.itemView.getContext(), R.drawable.edit), null, null, null);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setOnClickListener(view -> clickListener.onEditClick(view, position));
            }



        } catch (Exception e)
        {
            e.fillInStackTrace();
        }

    }


    @Override
    public int getItemCount() {return (null != feedItemList ? feedItemList.size() : 0);}


    public void addItem(SysAccess feedItem)
    {
        this.feedItemList.add(feedItem);
        // The new item is appended, so it is announced at the last index.
        notifyItemInserted(feedItemList.size() - 1);
    }

    public void removeItem(int position)
    {
        this.feedItemList.remove(position);
        notifyItemRemoved(position);
        // Rows from the removed position onward are rebound so their click lambdas capture the
        // new, shifted indices.
        notifyItemRangeChanged(position, feedItemList.size());
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onDeleteClick(View view, int position);
        void onEditClick(View view, int position);

        void onItemLongClick(View view, int position);
        void onItemClick(View item, int position);

    }

    /**
     * Inserts at a given index, for example to put back an item taken out by removeItem; only the
     * inserted row is announced to the RecyclerView.
     */
    public void restoreItem(SysAccess feedItem, int position)
    {
        feedItemList.add(position, feedItem);
        notifyItemInserted(position);
    }
}
